/*
 * Loads each secret whose name starts with the current environment prefix from AWS Secrets Manager
 * into a map from secret name to that secret's key/value pairs, and serves single values from it
 * through a lazily created instance. Every getter goes through getPasswords, which refetches the
 * whole map when none is cached or the cached copy is older than the refresh interval.
 * pullSecretsMap lists the secret names, getSecret fetches each value, and jsonToMap flattens its
 * JSON text. The prefix comes from the shared credentials profile name, and every client here uses
 * that profile and one fixed region.
 */
package net.raldarel.common.util;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.services.secretsmanager.AWSSecretsManager;
import com.amazonaws.services.secretsmanager.AWSSecretsManagerClientBuilder;
import com.amazonaws.services.secretsmanager.model.DecryptionFailureException;
import com.amazonaws.services.secretsmanager.model.GetSecretValueRequest;
import com.amazonaws.services.secretsmanager.model.GetSecretValueResult;
import com.amazonaws.services.secretsmanager.model.InternalServiceErrorException;
import com.amazonaws.services.secretsmanager.model.InvalidParameterException;
import com.amazonaws.services.secretsmanager.model.InvalidRequestException;
import com.amazonaws.services.secretsmanager.model.ListSecretsRequest;
import com.amazonaws.services.secretsmanager.model.ListSecretsResult;
import com.amazonaws.services.secretsmanager.model.ResourceNotFoundException;
import com.amazonaws.services.secretsmanager.model.SecretListEntry;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.raldarel.common.encryption.ISGPBEInitializer;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.joda.time.DateTime;

public class PasswordManager {

	private static Logger log = Logger.getLogger(PasswordManager.class);

	private static PasswordManager instance;

	/**
	 * Keyed by full secret name, such as the prefix plus "/database"; each inner map holds that
	 * secret's top-level JSON fields. The whole map is replaced on each refresh and is never
	 * edited in place.
	 */
	private Map<String, Map<String, String>> passwords;

	private static final String DEFAULT_USER = "postgres";

	private static final String DEFAULT_REGION = "us-east-1";

	/**
	 * getPasswords synchronizes on this object, so concurrent callers that find the cache stale
	 * trigger one fetch between them rather than one each.
	 */
	private Object lock = new Object();

	/**
	 * Set after every refresh attempt, even one that produced a null map.
	 */
	private Date lastUpdated = null;

	/**
	 * Age in minutes after which getPasswords refetches. It is private and never reassigned here,
	 * so it stays 30.
	 */
	private static int CACHE_UPDATE_INTERVAL_MINUTES = 30;
	/**
	 * Each secret name is the environment prefix plus a path; under the production profile this
	 * one becomes "prod/openexchangerate". All of them are computed once, when the class loads.
	 */
	private static final String SECRET_NAME_OPEN_EXCHANGE_RATE = getEnvironmentPrefix() + "/openexchangerate";
	private static final String SECRET_NAME_SENDGRID = getEnvironmentPrefix() + "/sendgrid";
	private static final String SECRET_NAME_MANDRILL = getEnvironmentPrefix() + "/mandrill";
	private static final String SECRET_NAME_DOCUSIGN = getEnvironmentPrefix() + "/docusign";
	private static final String SECRET_NAME_GATHERUP = getEnvironmentPrefix() + "/gatherup";
	private static final String SECRET_NAME_API_GOOGLE = getEnvironmentPrefix() + "/api/google";
	private static final String SECRET_NAME_DATABASE = getEnvironmentPrefix() + "/database";
	private static final String SECRET_NAME_RECALLCHEK_AUTHORIZE = getEnvironmentPrefix() + "/recallchek/authorize";
	private static final String SECRET_NAME_1YEAR_AUTHORIZE_RWS = getEnvironmentPrefix() + "/1year/authorize/rws";
	private static final String SECRET_NAME_PBE = getEnvironmentPrefix() + "/pbe";
	private static final String SECRET_NAME_PRIORITYLAB = getEnvironmentPrefix() + "/prioritylab";

	/**
	 * Field names inside individual secrets, read after the secret name has selected the inner
	 * map.
	 */
	private static final String SECRET_KEY_AUTHNET_LOGIN = "x_login";
	private static final String SECRET_KEY_AUTHNET_TRANSACTION_KEY = "x_tran_key";
	private static final String SECRET_KEY_GOOGLE_MAPS = "maps";
	private static final String SECRET_KEY_GATHERUP_CLIENT_ID = "clientId";
	private static final String SECRET_KEY_GATHERUP_PRIVATE_KEY = "privateKey";
	private static final String SECRET_KEY_DOCUSIGN_USERNAME = "Username";
	private static final String SECRET_KEY_DOCUSIGN_PASSWORD = "Password";
	private static final String SECRET_KEY_DOCUSIGN_INTEGRATOR_KEY = "IntegratorKey";

	private static final String SECRET_NAME_KEY = "key";
	private static final String SECRET_NAME_SECRET = "secret";

	/**
	 * The only database names getAuthorizeNetCredentials accepts; any other name gets null
	 * credentials.
	 */
	private static final String DB_RECALLS = "recalls";
	private static final String DB_RWS = "rws";

	private static final String ENV_PROD = "prod";
	private static final String ENV_SANDBOX = "sandbox";

	/**
	 * Builds a new lookup table on each call and maps the credentials profile name to "prod" or
	 * "sandbox". Any other profile returns null, so the prefixed names above begin with the text
	 * "null".
	 */
	private static String getEnvironmentPrefix() {
		Map<String, String> prefixesByProfile = new HashMap<String, String>();
		prefixesByProfile.put("recallchek.com", ENV_PROD);
		prefixesByProfile.put("sandbox-rwsa", ENV_SANDBOX);
		return prefixesByProfile.get(S3Utility.DEFAULT_CREDENTIALS_PROFILE);
	}

	private PasswordManager() {
	}

	/**
	 * Creates the instance on first use; no secrets are fetched until a getter is called.
	 */
	public static PasswordManager getInstance() {
		if (instance == null) {
			instance = new PasswordManager();
		}
		return instance;
	}

	/**
	 * Reads the field whose name is ISGPBEInitializer.VALIDATION_WORD from the prefix + "/pbe"
	 * secret.
	 */
	public String getPBEPassword() {
		return getPasswords().get(SECRET_NAME_PBE).get(ISGPBEInitializer.VALIDATION_WORD);
	}

	/**
	 * Returns the database secret's whole inner map, or null if that secret was not loaded.
	 */
	public Map<String, String> getDatabaseCredentials() {
		return getPasswords().get(SECRET_NAME_DATABASE);
	}

	public Map<String, String> getPriorityLabCredentials() {
		return getPasswords().get(SECRET_NAME_PRIORITYLAB);
	}

	public String getPriorityLabAPIKey() {
		return getPriorityLabCredentials().get(SECRET_NAME_KEY);
	}

	public String getPriorityLabAPISecret() {
		return getPriorityLabCredentials().get(SECRET_NAME_SECRET);
	}

	/**
	 * database chooses which payment-credential secret is read; entity appears only in the error
	 * log.
	 */
	public String getLogin(String database, String entity) {
		return getAuthorizeNetCredentials(database, entity).get(SECRET_KEY_AUTHNET_LOGIN);
	}

	public String getTransactionKey(String database, String entity) {
		return getAuthorizeNetCredentials(database, entity).get(SECRET_KEY_AUTHNET_TRANSACTION_KEY);
	}

	/**
	 * The comparison is case-sensitive. db may be null, because equals is called on the constant.
	 */
	private Map<String, String> getAuthorizeNetCredentials(String db, String entity) {
		if (DB_RECALLS.equals(db)) {
			return getRecallChekAuthorizeNetCredentials();
		} else if (DB_RWS.equals(db)) {
			return get1YearAuthorizeNetRWSCredentials();
		} else {
			log.error("No Authorize.net Credentials associated with db " + db + " and entity " + entity);
			return null;
		}
	}

	private Map<String, String> getRecallChekAuthorizeNetCredentials() {
		return getPasswords().get(SECRET_NAME_RECALLCHEK_AUTHORIZE);
	}

	private Map<String, String> get1YearAuthorizeNetRWSCredentials() {
		return getPasswords().get(SECRET_NAME_1YEAR_AUTHORIZE_RWS);
	}

	public String getGoogleMapsAPIKey() {
		return getGoogleAPIKeys().get(SECRET_KEY_GOOGLE_MAPS);
	}

	private Map<String, String> getGoogleAPIKeys() {
		return getPasswords().get(SECRET_NAME_API_GOOGLE);
	}

	public String getGatherUpClientId() {
		return getGatherUpKeys().get(SECRET_KEY_GATHERUP_CLIENT_ID);
	}

	public String getGatherUpPrivateKey() {
		return getGatherUpKeys().get(SECRET_KEY_GATHERUP_PRIVATE_KEY);
	}

	private Map<String, String> getGatherUpKeys() {
		return getPasswords().get(SECRET_NAME_GATHERUP);
	}

	public String getDocusignUsername() {
		return getDocusignKeys().get(SECRET_KEY_DOCUSIGN_USERNAME);
	}

	public String getDocusignPassword() {
		return getDocusignKeys().get(SECRET_KEY_DOCUSIGN_PASSWORD);
	}

	public String getDocusignIntegratorKey() {
		return getDocusignKeys().get(SECRET_KEY_DOCUSIGN_INTEGRATOR_KEY);
	}

	private Map<String, String> getDocusignKeys() {
		return getPasswords().get(SECRET_NAME_DOCUSIGN);
	}

	/**
	 * These three getters each read the field "secret" from their own prefixed secret.
	 */
	public String getMandrillAPIKey() {
		return getPasswords().get(SECRET_NAME_MANDRILL).get(SECRET_NAME_SECRET);
	}

	public String getSendGridAPIKey() {
		return getPasswords().get(SECRET_NAME_SENDGRID).get(SECRET_NAME_SECRET);
	}

	public String getOpenExchangeRateAPIKey() {
		return getPasswords().get(SECRET_NAME_OPEN_EXCHANGE_RATE).get(SECRET_NAME_SECRET);
	}

	/**
	 * Refreshes at most once per interval. With 30 minutes, a map loaded at minute 0 is reused at
	 * minute 29 and refetched on the first call after minute 30. A null result from a failed fetch
	 * is retried on the next call because passwords is null. The field is read after the lock is
	 * released, so a caller gets whichever map is current at that moment.
	 */
	private Map<String, Map<String, String>> getPasswords() {
		synchronized (getLock()) {
			if (passwords == null || lastUpdated == null) {
				passwords = pullSecretsMap();
				lastUpdated = new Date();
			} else if (new DateTime(getLastUpdated()).plusMinutes(CACHE_UPDATE_INTERVAL_MINUTES).toDate()
			        .before(new Date())) {
				passwords = pullSecretsMap();
				lastUpdated = new Date();
			}
		}

		return passwords;
	}

	/**
	 * Lists the secrets and fetches each one that matches the prefix. Any exception discards the
	 * whole result and returns null, including one that getSecret rethrows for a single secret.
	 */
	private Map<String, Map<String, String>> pullSecretsMap() {
		try {
			Map<String, Map<String, String>> secretsMap = new HashMap<String, Map<String, String>>();
			final AWSCredentialsProvider credentialsProvider = new ProfileCredentialsProvider(
			        S3Utility.DEFAULT_CREDENTIALS_PROFILE);

			AWSSecretsManager client = AWSSecretsManagerClientBuilder.standard().withCredentials(credentialsProvider)
			        .withRegion(DEFAULT_REGION).build();

			ListSecretsRequest listSecretsRequest = new ListSecretsRequest();
			ListSecretsResult listSecretsResult = null;
			// Only this single page of at most 100 entries is requested, so secrets beyond it are
			// not loaded.
			listSecretsRequest.setMaxResults(100);
			listSecretsResult = client.listSecrets(listSecretsRequest);
			for (SecretListEntry entry : listSecretsResult.getSecretList()) {
				String secretName = entry.getName();
				Map<String, String> secret = null;
				// Skips other environments' secrets; for example, a "sandbox/..." name is ignored
				// when the prefix is "prod".
				if (!secretName.startsWith(getEnvironmentPrefix()))
					continue;
				secret = getSecret(entry.getName());
				secretsMap.put(entry.getName(), secret);
			}
			return secretsMap;
		} catch (Exception e) {
			log.error(e, e);
			return null;
		}
	}

	/**
	 * Builds its own client on each call, so a refresh creates one client for the listing plus one
	 * for each matching secret.
	 */
	private Map<String, String> getSecret(String secretName) {
		final AWSCredentialsProvider credentialsProvider = new ProfileCredentialsProvider(
		        S3Utility.DEFAULT_CREDENTIALS_PROFILE);
		AWSSecretsManager client = AWSSecretsManagerClientBuilder.standard().withCredentials(credentialsProvider)
		        .withRegion(DEFAULT_REGION).build();
		// We rethrow the exception by default.
		String secret = null;
		GetSecretValueRequest getSecretValueRequest = new GetSecretValueRequest().withSecretId(secretName);
		GetSecretValueResult getSecretValueResult = null;
		try {
			getSecretValueResult = client.getSecretValue(getSecretValueRequest);
		} catch (DecryptionFailureException e) {
			// Secrets Manager can't decrypt the protected secret text using the
			// provided KMS key.
			throw e;
		} catch (InternalServiceErrorException e) {
			// An error occurred on the server side.
			throw e;
		} catch (InvalidParameterException e) {
			// You provided an invalid value for a parameter.
			throw e;
		} catch (InvalidRequestException e) {
			// You provided a parameter value that is not valid for the current
			// state of the resource.
			throw e;
		} catch (ResourceNotFoundException e) {
			// We can't find the resource that you asked for.
			throw e;
		}

		// Depending on whether the secret is a string or binary, one of these
		// fields will be populated.
		if (getSecretValueResult.getSecretString() != null) {
			secret = getSecretValueResult.getSecretString();
		} else {
			// Binary secrets are not decoded, so secret stays null and the secret gets no fields.
			log.error("Cannot Decode Binary Secret " + secretName);
		}
		// A binary secret stores an empty map rather than null, so its getters return null fields
		// instead of failing on a missing secret.
		return (secret != null) ? jsonToMap(secret) : new HashMap<String, String>();
	}

	/**
	 * Copies each top-level field as a string. If the text is not valid JSON, the error is logged
	 * and the method returns whatever pairs were added before it, often none.
	 */
	private Map<String, String> jsonToMap(String json) {
		Map<String, String> nvps = new HashMap<String, String>();
		JSONObject jsonObject = null;
		Iterator keys = null;
		try {
			jsonObject = new JSONObject(json);
			keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String value = jsonObject.getString(key);
				nvps.put(key, value);
			}
		} catch (JSONException e) {
			log.error(e, e);
		}
		return nvps;
	}

	/**
	 * Setting this to null forces a refetch on the next getter call.
	 */
	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public Object getLock() {
		return lock;
	}

	/**
	 * Replacing the lock leaves any thread already inside getPasswords holding the old monitor.
	 */
	public void setLock(Object lock) {
		this.lock = lock;
	}

}
