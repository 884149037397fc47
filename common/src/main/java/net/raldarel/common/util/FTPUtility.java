package net.raldarel.common.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * Utility for common FTP functions 
 *
 */
public class FTPUtility {
	
	/** The logger for this class. */
	private static Logger log = Logger.getLogger(FTPUtility.class);

	/**
	 * Uploader for FTP file
	 * @param server
	 * @param port
	 * @param user
	 * @param pass
	 * @param file - byte Array representing file
	 * @param path - path with folders separated by "/" Example: /application/forms/
	 * @param fileName
	 * @param verify - flag to turn on/off verification
	 * @return
	 */
	public static boolean uploadFile(String server, int port, String user, String pass, byte[] file, String path, String fileName, boolean verify ){
		// Returns true only when the store completes and, with verify set, a re-downloaded copy
		// matches byte for byte. Any IOException, including one from logout or disconnect, makes
		// the result false.
		boolean success = false;	
		FTPClient ftpClient = new FTPClient();
		  
		try{
			// Timeouts are in milliseconds, so 1000 * 30 = 30,000 ms. They are set before connect,
			// which applies them to the control socket.
			ftpClient.setConnectTimeout(1000 * 30);			//30 seconds
			ftpClient.setDefaultTimeout(1000 * 30);
			ftpClient.setDataTimeout(1000 * 30);  
	        ftpClient.connect(server, port);
			ftpClient.login(user, pass);
			ftpClient.enterLocalPassiveMode();

	        // Binary type keeps FTP from translating line endings, which the byte-for-byte check
	        // below depends on.
	        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		        
	        int reply = ftpClient.getReplyCode();

	        // A non-positive reply is only logged. The steps below still run and fail on their
	        // own.
	        if(!FTPReply.isPositiveCompletion(reply)){
	          log.error("FTP server " + server + " refused connection.");
	        }

		    // does the path exist?
		    createRequiredDirectories(ftpClient, path);

		    //does the file name exist, if so delete it.
		    for (FTPFile f : ftpClient.listFiles(path)){
		    	if(fileName.equals(f.getName()))
		    	{
		    		log.warn("File " + path + fileName + " already exists. Deleting.");
		    		// The path and name are joined directly, so the path must end with "/", as in
		    		// /application/forms/.
		    		ftpClient.deleteFile(path+fileName);
		    		// The listing holds a name once, so the first match is the only one.
		    		break;
		    	}
		    }

            // The buffer is reused for the verification read below.
            byte[] buf = new byte[4096];
            ByteArrayInputStream bais = new ByteArrayInputStream(file);

	        // storeFileStream returns null when the server refuses the store. Success then stays
	        // false and verification is skipped.
	        OutputStream outputStream = ftpClient.storeFileStream(path + fileName);

            if (outputStream != null) {	
	            int bytesRead = 0;  
            	while (true) {
                    if ((bytesRead = bais.read(buf)) == -1) {
                        break;
                    }
                    outputStream.write(buf, 0, bytesRead);
            	}

                // The stream must be closed before completePendingCommand, which reads the
                // server's final reply for this transfer. Called while the stream is open, it
                // would wait on a transfer that has not ended.
                outputStream.flush();
                outputStream.close();
                
	            success = ftpClient.completePendingCommand();
	        }      

            boolean filesMatch = false;
            boolean retrievedFile = false;
            
            if(success && verify){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

	            // The pending reply of the store has already been read above, so the same
	            // connection can start a second transfer.
	            InputStream inputStream = ftpClient.retrieveFileStream(path + fileName);

	            if (inputStream != null) {
		            int bytesRead = 0;  
	            	while (true) {
	                    if ((bytesRead = inputStream.read(buf)) == -1) {
	                        break;
	                    }
	                    baos.write(buf, 0, bytesRead);               
	            	}

	                inputStream.close();
	                // Its result is not checked. Only the byte comparison decides the outcome.
	                ftpClient.completePendingCommand();
	                
                	retrievedFile = true;
	            }
	            
	            if(retrievedFile){
	            	//check to make sure the files match
	            	filesMatch = verifyFiles(file, baos.toByteArray());
	            	
	            	if(!filesMatch){
	            		log.error("Unable to verify file " + fileName);
	            	}
	            }else{
	            	log.error("Unable to retrieve file " + fileName);
	            }
	            
	            // With verify on, success means the file was read back and matched.
	            success = (retrievedFile && filesMatch);
	        }
		}catch(IOException e){
		  log.warn(e, e);
		  success = false;
		}finally{
		  try{
			if (ftpClient.isConnected()){
			  try{
			    ftpClient.logout();
			  }finally{
			    ftpClient.disconnect();
			  }
			}  
		  }catch (IOException e){
		    log.warn(e, e);
		    success = false;
		  }  
		}
	
		return success;
	}
	
	/**
	 * Verifies the path exists.  If not creates directory and changes to it. 
	 * @param ftpClient
	 * @param path
	 * @throws IOException
	 */
	private static void createRequiredDirectories(FTPClient ftpClient, String path) throws IOException{
	  // "/application/forms/" splits into "", "application", "forms". The trailing empty string is
	  // dropped and the leading one is skipped below. Each name is entered relative to the
	  // directory reached so far, so the order matters. The walk starts at root, not at the login's
	  // home directory.
	  String [] directories = path.split("/");
	  ftpClient.changeWorkingDirectory("/");
	  	
	  for(String directory : directories){
	    if(!"".equals(directory)){
	      if(!ftpClient.changeWorkingDirectory(directory)){    //if the directory does not exist then create it.
	        boolean created = ftpClient.makeDirectory(directory);
	        
	        try{
	        	// If the server's reply to the change is malformed, the walk restarts from root
	        	// with the whole path. Every such failure triggers one more restart.
	        	created = (created && ftpClient.changeWorkingDirectory(directory));
	        }catch(MalformedServerReplyException e){
	        	log.warn("Failed to Change to Working Directory *" + directory + "* when creating path " + path);
	        	ftpClient.changeWorkingDirectory("/");	//reset to root
	        	createRequiredDirectories(ftpClient, path);
	        	return;
	        }

	        // A directory that cannot be created or entered stops the walk. The caller still goes
	        // on with the upload.
	        if(!created){
	          log.error("Failed to Create/Change to directory " + directory);
	          break;
	        }
	      }
	    }
	  }
	  
	  // The walk always ends at root, so later commands using path + fileName do not depend on
	  // where it stopped.
	  ftpClient.changeWorkingDirectory("/");	//reset to root
	}
	
	/**
	 * Checks to see if a file exists
	 * @param ftpClient
	 * @param path
	 * @param fileName
	 * @return true if file exists.
	 * @throws IOException
	 */
	private static boolean doesFileExist(FTPClient ftpClient, String path, String fileName) throws IOException{
		// The name must match a listing entry exactly, including case.
		boolean fileExists = false;

	    //does file name exist
	    for (FTPFile f : ftpClient.listFiles(path)){
		    if(fileName.equals(f.getName())){
		    	fileExists = true;
		    	break;
		    }
	    } 
	    
	    return fileExists;
	}

	/**
	 * Verifies that two files match byte for byte.
	 * @param file1
	 * @param file2
	 * @return
	 */
	private static boolean verifyFiles(byte[] file1, byte[] file2){
		// After a length mismatch, match is false and the loop does not run. Two empty arrays
		// match.
		boolean match = true;
		
		if(file1.length != file2.length){
			match =  false;
		}
		
		for(int i=0; i< file1.length && match; i++){
			byte f1 = file1[i];
			byte f2 = file2[i];

			if(f1 != f2){
				match = false;
				break;
			}
		}
		
		return match;
	}
	
	/**
	 * Downloads a file from FTP
	 * @param server
	 * @param port
	 * @param user
	 * @param pass
	 * @param path - path with folders separated by "/" Example: /application/forms/
	 * @param fileName
	 * @return
	 */
	public static byte[] downloadFile(String server, int port, String user, String pass, String path, String fileName){
		// Every failure returns an empty array: refused login, missing file, null stream or
		// IOException. A caller cannot tell these apart from an empty file. An IOException during
		// the read returns the bytes read so far.
		FTPClient ftpClient = new FTPClient();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try{
			ftpClient.setConnectTimeout(1000 * 30);			//30 seconds
			ftpClient.setDefaultTimeout(1000 * 30);
			ftpClient.setDataTimeout(1000 * 30);  
	        ftpClient.connect(server, port);
			ftpClient.login(user, pass);
			ftpClient.enterLocalPassiveMode();

	        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		        
	        int reply = ftpClient.getReplyCode();

	        if(!FTPReply.isPositiveCompletion(reply)){
	          log.error("FTP server " + server + " refused connection.");
	        }else{
	        	
	        	//check to make sure file exists first
	        	if(doesFileExist(ftpClient, path, fileName)){
	        		InputStream inputStream = ftpClient.retrieveFileStream(path + fileName);
	        		
		            byte[] buf = new byte[4096];
		            
		            if(inputStream != null){
		        		//read in bytes from FTP to memory
		        		int bytesRead = 0;
		        		while (true) {
		        			if ((bytesRead = inputStream.read(buf)) == -1) {
		        				break;
		        			}
		        			baos.write(buf, 0, bytesRead);
		        		}
		        		
		        		inputStream.close();
		        		
		        		//finish the pending transfer command; a refused retrieve has none
		        		ftpClient.completePendingCommand();
		            }else{
		            	log.error("Unable to retrieve " + path + fileName);
		            }
	        	}else{
	            	log.error("File " + path + fileName + " does not exist");	        		
	        	}
	        }
		}catch(IOException e){
		  log.warn(e, e);
		}finally{
		  try{
			if (ftpClient.isConnected()){
			  try{
			    ftpClient.logout();
			  }finally{
			    ftpClient.disconnect();
			  }
			}  
		  }catch(IOException e){
		    log.warn(e, e);
		  }  
		}
	
		return baos.toByteArray();		
	}
	
	/**
	 * Upload file to SFTP
	 * @param host
	 * @param port
	 * @param file - byte Array representing file
	 * @param fileName
	 * @return
	 */
	public static boolean uploadSFTPFile(String host, int port, String username, String password, byte[] file, String fileName) {
		// There is no path parameter, so fileName resolves against the SFTP session's starting
		// directory. The file is always read back and compared. There is no verify flag.
		boolean success = false;
	    JSch ssh = null;
	    Session session = null;
	    Channel channel = null;
	    ChannelSftp sftp = null;
	      
        byte[] buf = new byte[4096];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        boolean filesMatch = false;
        boolean retrievedFile = false;
	        
		try{
			ssh = new JSch();
			ssh.setKnownHosts("~/.ssh/known_hosts");
	        session = ssh.getSession (username, host, port);
	        session.setPassword (password);
	        session.connect ();
	        channel = session.openChannel("sftp");
	        channel.connect();
		        
	        sftp = (ChannelSftp) channel;
	        		  
	        // put overwrites an existing file with the same name by default.
	        sftp.put(new ByteArrayInputStream(file), fileName);

	        InputStream inputStream = sftp.get(fileName);
	        
            if (inputStream != null) {	
	            int bytesRead = 0;  
            	while ((bytesRead = inputStream.read(buf)) != -1) {
                    baos.write(buf, 0, bytesRead);
                }

            	inputStream.close();
            
            	retrievedFile = true;
	        }
	            
	        if(retrievedFile){
	            	//check to make sure the files match
            	filesMatch = verifyFiles(file, baos.toByteArray());
	            	
            	if(!filesMatch){
            		log.error("Unable to verify file " + fileName);
            	}
	        }else{
	           	log.error("Unable to retrieve file " + fileName);
	        }
	            
	        success = (retrievedFile && filesMatch);			  
		}catch(JSchException e){
			log.error(e, e);
		}catch(SftpException e){
			log.error(e, e);
		}catch(IOException e){
			log.error(e, e);
		}finally{
			// The channel is closed before the session that carries it.
			if (channel != null) {
				channel.disconnect();
			}
			if (session != null) {
				session.disconnect();
			}
		}	
		
		return success;
	}
	
	/**
	 * Deletes a file from FTP
	 * @param server
	 * @param port
	 * @param user
	 * @param pass
	 * @param path - path with folders separated by "/" Example: /application/forms/
	 * @param fileName
	 * @return
	 */
	public static boolean deleteFile(String server, int port, String user, String pass, String path, String fileName){
		// Returns true when the name appears in the listing of path and the server deletes it.
		boolean success = false;
		FTPClient ftpClient = new FTPClient();
		
		try{
			ftpClient.setConnectTimeout(1000 * 30);			//30 seconds
			ftpClient.setDefaultTimeout(1000 * 30);
			ftpClient.setDataTimeout(1000 * 30);  
	        ftpClient.connect(server, port);
			ftpClient.login(user, pass);
			ftpClient.enterLocalPassiveMode();

	        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		        
	        int reply = ftpClient.getReplyCode();

	        if(!FTPReply.isPositiveCompletion(reply)){
	          log.error("FTP server " + server + " refused connection.");
	        }

	    	// has the file been uploaded
		    for (FTPFile f : ftpClient.listFiles(path)){
		    	if(fileName.equals(f.getName())){
		    		log.info("File " + path + fileName + " exists. Deleting.");
		    		success = ftpClient.deleteFile(path + fileName);
		    		break;
		    	}
		    }
		    
		}catch(IOException e){
		  log.warn(e, e);
		  success = false;
		}finally{
		  try{
			if (ftpClient.isConnected()){
			  try{
			    ftpClient.logout();
			  }finally{
			    ftpClient.disconnect();
			  }
			}  
		  }catch (IOException e){
		    log.warn(e, e);
		    success = false;
		  }  
		}
		
		return success;
	}	
}
