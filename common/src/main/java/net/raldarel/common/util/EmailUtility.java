/*
 * Sends HTML email over SMTP with authenticated connections, either as a plain HTML body or as
 * HTML followed by file attachments. Messages are built from a Session holding only the port and
 * auth flag. The host and credentials are passed to Transport.connect when sending. The attachment
 * path turns byte arrays into typed data sources, builds a multipart with one part per file,
 * inserts the HTML part in front, adds the addresses, and then calls sendMessage. Both paths log
 * MessagingException rather than throwing it and report the outcome as a boolean.
 */
package net.raldarel.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import net.raldarel.common.ValidationUtility;

import org.apache.log4j.Logger;

public class EmailUtility 
{
	private static Logger log = Logger.getLogger(EmailUtility.class);
	
	public static final String SMTP_AUTH = "mail.smtp.auth";
    public static final String SMTP = "smtp";
	
    /**
     * Returns true only when the message was sent and the transport also closed without error. Any
     * MessagingException is logged and yields false. Both recipients and ccs must be non-null
     * lists, though either may be empty.
     */
    public static boolean sendHtmlEmail (String host,
            						     String username,
		                                 String password,
		                                 String port,
		                                 String replyTo,
		                                 String from,
		                                 List<String> recipients,
		                                 List<String> ccs,
		                                 String subject,
		                                 String html)
    {
    	boolean successful = false;

    	Transport transport = null;
    	
    	Properties props = new Properties();
    	
    	props.put(SMTP_AUTH, "true");
    	props.put("mail.smtp.port", port);
    	
    	try
    	{
    		// No authenticator is given; the credentials are supplied to connect further down
    		// instead.
    		Session session = Session.getInstance(props, null);
    		
    		MimeMessage msg = createMimeMessage(session,
    				                            subject,
    				                            html);
    		
    		for (String recipient : recipients)
    		{
    			msg.addRecipient(Message.RecipientType.TO, 
    		                     new InternetAddress(recipient));
    		}
    		
    		for (String cc : ccs)
    		{
    			msg.addRecipient(Message.RecipientType.CC, 
    					         new InternetAddress(cc));
    		}
    		
    		msg.addFrom(new InternetAddress[] {new InternetAddress(from)});
    		
    		// Reply-To is set only when it differs from the sender, since mail clients reply to
    		// From when Reply-To is absent.
    		if(replyTo != null && !replyTo.equals(from))
    		{
    			msg.setReplyTo(new InternetAddress[] { new InternetAddress(replyTo)});
    		}
    		// Overwrites the date and subject already set in createMimeMessage, so the sent date
    		// reflects the moment just before sending.
    		msg.setSentDate(new Date());
    		msg.setSubject(subject);    		
    		
    		transport = session.getTransport(SMTP);
    		
    		transport.connect(host,
		                      username,
		                      password);
    		// getAllRecipients collects the TO and CC addresses added above.
    		transport.sendMessage(msg, msg.getAllRecipients());
    		
    		successful = true;
    	}
    	catch (NoSuchProviderException e) 
    	{
			log.error(e);
		}
    	catch (MessagingException e) 
    	{
			log.error(e);
		}
    	finally
    	{
    	  try
    	  {
    		if (transport != null)
    		{
    			transport.close();
    		}
    	  }
    	  catch (MessagingException e) 
      	  {
      			log.error(e);
      			// A failed close turns the result to false even after a successful send.
      			successful = false;
      	  }
    	}
    	
    	return successful;
    }   
    
    /**
     * Builds a message whose whole body is the HTML as UTF-8 text/html. On MessagingException it
     * logs the error and returns null, or a partly built message if the failure came after
     * construction.
     */
    private static MimeMessage 
            createMimeMessage(Session session,
    	                      String subject,
            	             String html)
    {
    	MimeMessage msg = null;

    	try 
    	{
    		msg = new MimeMessage(session);
    		msg.setSentDate(new Date());
    		msg.setSubject(subject);
    		msg.setContent(html, "text/html; charset=utf-8");
    		// Updates the message headers to match the content just set.
    		msg.saveChanges();
    	} 
    	catch (MessagingException e) 
    	{
    		log.error(e);
    	} 

    	return msg;
    }    
    
	/**
	 * files and fileNames are parallel lists matched by index, so fileNames needs at least as many
	 * entries as files. Returns false if an address is malformed, else the same success flag as
	 * sendMessage.
	 */
	public static boolean sendHtmlEmailWithAttachments(String host,
                                                       String username,
                                                       String password,
                                                       String port,
                                                       String replyTo,
                                                       String from,
                                                       List<String> recipients,
                                                       List<String> ccs,
                                                       String subject,
                                                       String html,
                                                       List<byte[]> files,
                                                       List<String> fileNames)
	{
		Properties props = new Properties();
		
		props.put(SMTP_AUTH, "true");
		props.put("mail.smtp.port", port);
		
		Session session = Session.getInstance(props);

	    List<ByteArrayDataSource> dataSources = new ArrayList<ByteArrayDataSource>();

		// Each file is paired with the name at the same index, and the name alone picks the
		// content type.
		for (int i = 0; i < files.size(); i++) 
		{
			byte[] file = files.get(i);

			String fileName = fileNames.get(i);
			
			// Any name containing ".pdf" anywhere gets the PDF type. Every other file gets the
			// generic binary type.
			if (fileName.contains(".pdf")) 
			{
				dataSources.add(new ByteArrayDataSource(file, "application/pdf"));
			} 
			else
			{
				dataSources.add(new ByteArrayDataSource(file, "application/octet-stream"));
			}
		}
			
	    MimeMessage msg = createMessageWithAttachments(dataSources,
	    		                                       fileNames,
                                                       subject,
                                                       html,
                                                       session);

	    try
	    {
	      for (String recipient : recipients)
	      {    
	    	msg.addRecipient(Message.RecipientType.TO, 
	    			         new InternetAddress(recipient));
	      }
	      
	      for (String cc : ccs)
	      {
	    	msg.addRecipient(Message.RecipientType.CC, 
		                     new InternetAddress(cc));
	      }
	      
	      msg.addFrom(new InternetAddress[] {new InternetAddress(from)});
	      
	      // Unlike sendHtmlEmail, Reply-To is set whenever it is non-null, even when it equals
	      // from.
	      if (replyTo != null)
	      {
	    	msg.setReplyTo(new InternetAddress[] { new InternetAddress(replyTo)});
	      }
	    }
	    catch (MessagingException e)
	    {
	    	// A malformed address stops the send, so no recipient or header goes missing.
	    	log.error(e, e);
	    	return false;
	    }

		return sendMessage(session,
		                   msg,
		                   host,
		                   username,
		                   password,
		                   SMTP);
	}	

	/**
	 * Opens a transport for the given protocol, connects with the host and credentials, and sends
	 * to every recipient already on the message. It returns true only if both the send and the
	 * close succeed, logging any failure instead of throwing.
	 */
	public static boolean sendMessage(Session session,
                                      MimeMessage msg,
                                      String host,
                                      String username,
                                      String password,
                                      String protocol)
	{
    	boolean successful = false;

		Transport transport = null;

    	try
    	{
    		transport = session.getTransport(protocol);    		
    		transport.connect(host,
                              username,
                              password);
    		transport.sendMessage(msg, msg.getAllRecipients());
    		
    		successful = true;
    	}
    	catch (NoSuchProviderException e)
    	{
			log.error(e, e);
		}
    	catch (MessagingException e) 
    	{
			log.error(e, e);
		}
    	finally
    	{
		  try
    	  {
		    if (transport != null)
		    {
		      transport.close();
		    }
    	  }
		  catch (MessagingException e)
		  {
			log.error(e, e);
			// A close failure overrides an earlier success, as in sendHtmlEmail.
			successful = false;
		  }
    	}
    	
    	return successful;
	}
	
	/**
	 * Builds the attachment message first, then takes back its multipart through getContent, which
	 * returns the multipart set there, so the HTML part added to it becomes part of the same
	 * message. Failures are logged and return null or the message as built so far.
	 */
	public static MimeMessage 
	               createMessageWithAttachments(List<ByteArrayDataSource> data,
	                                            List<String> fileNames,
		                                        String subject,
		                                        String html,
		                                        Session session)
	{		
		MimeMessage msg = null;

		try
		{
			msg = createMessageWithAttachments(data,
                                               fileNames,
                                               subject,
                                               session);

			Multipart multipart = (Multipart)msg.getContent();
			
	        MimeBodyPart mbp = new MimeBodyPart();
	        mbp.setContent(html, "text/html; charset=utf-8"); 
            
	        // Index 0 puts the HTML body ahead of every attachment.
	        multipart.addBodyPart(mbp, 0);
			
			// Saved again so the headers account for the added HTML part.
			msg.saveChanges();
		}
		catch (MessagingException e)
		{
			log.error(e, e);
		} 
		catch (IOException e) 
		{
			log.error(e, e);
		} 

		return msg;
	}
	
	/**
	 * Creates one body part per data source in list order, named from fileNames at the same index.
	 * A null or empty name leaves the part without a file name or transfer-encoding header.
	 * fileNames needs at least as many entries as data.
	 */
	public static MimeMessage 
	              createMessageWithAttachments(List<ByteArrayDataSource> data,
	                                           List<String> fileNames,
		                                       String subject,
		                                       Session session)
	                                        
	{		
		MimeMessage msg = null;

		try 
		{
		  MimeMultipart multipart = new MimeMultipart();
			
		  msg = new MimeMessage(session);
		  msg.setSentDate(new Date());
		  msg.setSubject(subject);
			
		  for (int i = 0; i < data.size(); i++) 
		  {
			ByteArrayDataSource dataSource = data.get(i);
			String fileName = fileNames.get(i);	
			
		    MimeBodyPart mbp = new MimeBodyPart();				
		    mbp.setDataHandler(new DataHandler(dataSource));
	        
		    if (fileName != null && fileName.length() > 0) 
		    {
		      mbp.setFileName(fileName);
		      // Only named parts are forced to base64 transfer encoding.
		      mbp.setHeader("Content-Transfer-Encoding", "base64");
		    }

		    multipart.addBodyPart(mbp);
		  }

		  msg.setContent(multipart);
		  msg.saveChanges();
		} 
		catch (MessagingException e)
		{
		  log.error(e, e);
		}
		return msg;
	}
	
   /**
    * Delegates the parsing of the address string to ValidationUtility.
    */
   public static List<String> getEmailList (String emailString)
   {
      return ValidationUtility.getEmailList(emailString);
   }
}
