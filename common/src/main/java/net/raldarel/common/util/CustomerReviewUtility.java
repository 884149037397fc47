/*
 * Talks to a customer review web service whose base address comes from a system property,
 * defaulting to GatherUp. Each request is a POST of form parameters signed with a SHA-256 hash
 * built by generateHash from a private key. The signed map is built in a fixed order, hashed, and
 * then sent through HttpUtil. The JSON reply counts as successful only when its errorCode is "0".
 * getFeedback returns a map from feedback id to recommend value, and submitCustomerReview
 * registers a customer and returns a CustomerReview carrying the service's customer id.
 */
package net.raldarel.common.util;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.raldarel.common.FormatUtility;
import net.raldarel.common.data.CustomerReview;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class CustomerReviewUtility 
{
	private static Logger log = Logger.getLogger(CustomerReviewUtility.class);

	/**
	 * Read once when the class loads, like the client id. The key only feeds the hash and is never
	 * put into the sent parameters.
	 */
	private final static String PRIVATE_KEY = 
			                                  PasswordManager.getInstance().getGatherUpPrivateKey();
    private final static String CLIEN_ID_VALUE = 
    		                                  PasswordManager.getInstance().getGatherUpClientId();
    private final static String BUSINESS_ID_VALUE = "<BUSINESS_ID>";
    /**
     * System property naming the review service's base address, in place of the GatherUp one.
     */
    public final static String HOST_PROPERTY = "net.raldarel.customerreview.baseUrl";
    /**
     * Resolved once at class loading, so setting the property afterwards does not change the
     * address this class uses.
     */
    private final static String HOST = System.getProperty(HOST_PROPERTY, "https://app.gatherup.com");
    private final static String PATH = "/api/customer/create";
    private final static String FEEDBACK_PATH = "/api/feedbacks/get";
    
	private final static String BUSINESS_ID = 
																"businessId"; 
	private final static String CLIENT_ID = 
																"clientId"; 
	private final static String CUSTOMER_CUSTOM_ID = 
																"customerCustomId"; 
	private final static String CUSTOMER_EMAIL = 
                                                                "customerEmail"; 
	private final static String CUSTOMER_FIRST_NAME = 
																"customerFirstName"; 
	private final static String CUSTOMER_JOB_ID = 
                                                                "customerJobId"; 
	private final static String CUSTOMER_LAST_NAME = 
    															"customerLastName"; 
	private final static String HASH = 
    															"hash"; 
	private final static String SEND_FEEDBACK_REQUEST = 
    															"sendFeedbackRequest"; 
	
	private final static String FROM = "from";
	private final static String TO = "to";
	private final static String FEEDBACK_ID = "feedbackId";
	private final static String RECOMMEND = "recommend";
    private final static String COUNT = "count";
    
    private final static String ERROR_CODE = "errorCode";
    private final static String CUSTOMER_ID = "customerId";
    private final static String ERROR_MESSAGE = "errorMessage";
    
	/**
	 * Concatenates the private key with every key and value in the map's iteration order, skipping
	 * the hash entry, and returns the hex SHA-256 of that string. For example, key K and a map
	 * holding clientId=7 and an empty hash give the SHA-256 of "KclientId7". Callers pass a
	 * LinkedHashMap, so the order signed is the order of the puts.
	 */
	private static String generateHash (String privateKey,
			                           Map<String, String> parameters)
	{
		String hash = privateKey;
		
	    for (Map.Entry<String, String> entry : parameters.entrySet()) 
	    {
	    	if (HASH.equals(entry.getKey()))
	    	{
	    		continue;
	    	}
	    	
	        hash += entry.getKey() + entry.getValue();
	    }

	    hash = DigestUtils.sha256Hex(hash);
	    
	    return hash;
	}
	
	public static Map<String, String> getFeedback(Date from,
                                                  Date to)
	{
		Map<String, String> feedback = null;
		
		// The order of the puts below fixes both the signed string and the order of the sent
		// fields.
		Map<String, String> parameters = new LinkedHashMap<>();
	    // Setting the parameters
		String hash = "";
	    parameters.put(CLIENT_ID, CLIEN_ID_VALUE);
	    parameters.put(FROM, FormatUtility.getDateyyyyMMddString(from));
	    // The empty placeholder reserves the hash slot between from and to. Re-putting an existing
	    // key in a LinkedHashMap keeps its position, so the real hash later lands in the same
	    // place.
	    parameters.put(HASH, hash);
	    parameters.put(TO, FormatUtility.getDateyyyyMMddString(to));
	    
	    hash = generateHash (PRIVATE_KEY,
                             parameters);
	    
	    parameters.put(HASH, hash);
	    
	    String response = HttpUtil.postWebPage(HOST, null, FEEDBACK_PATH, parameters);
        
	    JSONObject jsonObject = null;
	    
        try
        {
            jsonObject = new JSONObject(response);
            
            // A non-"0" errorCode logs the service's errorMessage and leaves the result null. A
            // reply that isn't JSON, or lacks these fields, throws JSONException and also returns
            // null.
            if ("0".equals(jsonObject.getString(ERROR_CODE)))
            {
        	   // Parses the raw response a second time through the private overload.
        	   feedback = getFeedback(response);
            }
            else
            {
            	log.error("Could not retrieve feedback: " + jsonObject.getString(ERROR_MESSAGE));
            }
        }
        catch (JSONException e)
        {
            log.error(e, e);
        }
	    
        return feedback;
	}
	
	/**
	 * Reads count, then the flat keys feedbackId1..feedbackIdN and recommend1..recommendN, mapping
	 * each id to its recommend value. For example, count "2" reads feedbackId1/recommend1 and
	 * feedbackId2/recommend2. A repeated id keeps the last value. A non-integer count throws
	 * NumberFormatException, which the public getFeedback does not catch.
	 */
	private static Map<String, String> getFeedback (String jsonResponse)
	throws JSONException
	{
	    Map<String, String> feedback = new HashMap<>();
		
		JSONObject jsonObject = new JSONObject(jsonResponse);
		
		int count = Integer.parseInt(jsonObject.getString(COUNT));
		for (int i = 1; i <= count; i++)
		{
		  String feedbackId = jsonObject.getString(FEEDBACK_ID + i),
		         recommend = jsonObject.getString(RECOMMEND + i);
		  
		  feedback.put(feedbackId, recommend);
		}
		
		return feedback;
	}
	
    public static CustomerReview submitCustomerReview (String customerEmail,
    		                                           String customerCustomId,
    		                                           String customerFirstName,
                                                       String customerJobId,
                                                       String customerLastName)
    {
		// Insertion order matters here because it is the order generateHash signs.
		Map<String, String> parameters = new LinkedHashMap<>();
		
		String sendFeedbackRequest = "1";
		String hash = "";
		
		String confirmation = null;
        CustomerReview customerReview = null;
		
	    // Setting the parameters
	    parameters.put(BUSINESS_ID, BUSINESS_ID_VALUE);
	    parameters.put(CLIENT_ID, CLIEN_ID_VALUE);
	    parameters.put(CUSTOMER_CUSTOM_ID, customerCustomId);
	    parameters.put(CUSTOMER_EMAIL, customerEmail);
	    parameters.put(CUSTOMER_FIRST_NAME, customerFirstName);
	    parameters.put(CUSTOMER_JOB_ID, customerJobId);
	    parameters.put(CUSTOMER_LAST_NAME, customerLastName);
	    // Same placeholder as in getFeedback, so the real hash keeps this slot when it is put
	    // again.
	    parameters.put(HASH, hash);
	    parameters.put(SEND_FEEDBACK_REQUEST, sendFeedbackRequest);
	    
	    hash = generateHash (PRIVATE_KEY,
                             parameters);
	    
	    parameters.put(HASH, hash);

	    String response = HttpUtil.postWebPage(HOST, null, PATH, parameters);
	    
        JSONObject jsonObject = null;
        
        try
        {
            jsonObject = new JSONObject(response);
            
            if ("0".equals(jsonObject.getString(ERROR_CODE)))
            {
               // The service's customerId becomes the review's confirmation.
               confirmation = jsonObject.getString(CUSTOMER_ID);
            }
            else
            {
            	log.warn("Could not submit review for " + customerCustomId + " - " + customerJobId +
            	         ": " + jsonObject.getString(ERROR_MESSAGE));
            }
        }
        catch (JSONException e)
        {
            log.error(e, e);
        }
        
        // Only a successful reply yields a CustomerReview, with the full create address recorded
        // as the review site. Every failure returns null.
        if (confirmation != null)
        {
          customerReview = new CustomerReview();
          customerReview.setConfirmation(confirmation);
          customerReview.setReviewSite(HOST + PATH);
        }
        
        return customerReview;
    }
}
