/*
 * Abstract base entity for a stored file whose bytes go to S3 first, and into a database blob only
 * when the S3 save returns no key. saveFile writes the bytes, records the key or the blob, and
 * clears the path. downloadFile reads the blob, falls back to S3, and caches the bytes in the
 * transient file field. Subclasses supply the FTP server, port and credentials.
 */
package net.raldarel.common.data;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.raldarel.common.util.S3Utility;

import org.apache.log4j.Logger;
import org.hibernate.lob.BlobImpl;

@Entity
@Table(name = "ftpfile")
public abstract class FTPFile implements DBObject {
	private static Logger log = Logger.getLogger(FTPFile.class);

	
	@Id
	@GeneratedValue
	private long id;
	
	protected String path;	//path and fileName should only be used if adding a file (can't update)
	protected String fileName;
	protected Date dateCreated;
	/**
	 * Not persisted; it holds the bytes only while this object lives and is filled by saveFile or
	 * downloadFile.
	 */
	@Transient
	protected byte[] file;
	
	private String s3Key;
	private String s3Bucket;
	private String s3Profile = S3Utility.DEFAULT_CREDENTIALS_PROFILE;
	private boolean allowPublicAccess;
	
	@Column(length=10000000)
	private Blob lob;
	
	public FTPFile(){
		setDateCreated(new Date());
		setAllowPublicAccess(false);
	}

	/**
	 * Only this constructor assigns a fresh S3 key from S3Utility; an object built with the no-arg
	 * constructor reaches saveFile with whatever key was set, possibly null.
	 */
	public FTPFile(String path, String fileName){
		this();
		setPath(path);
		setFileName(fileName);
		setS3Key(S3Utility.getUuidFileNamePath());
	}
	
	public String getPath() {
		return path;
	}



	public void setPath(String path) {
		this.path = path;
	}
	
	public boolean saveFile() {
		return saveFile(getPath(), getFileName(), getFile());
	}
	
	public boolean saveFile(String path, String fileName, byte[] file) {
		boolean saved = false;
		this.file = file;
		setFileName(fileName);
//pushing it to S3, falling back to the db:
		s3Key = S3Utility.saveS3File(getS3Profile(), getS3Bucket(), file, getS3Key(), isAllowPublicAccess(), fileName);
		// The key returned by saveS3File replaces the stored one. A null key counts as failure, so
		// the bytes go into the blob instead; both branches set saved to true.
		if (getS3Key() == null) {
			log.error("Error Saving File to S3, saving to DB");
			setLob(new BlobImpl(file));
			saved = true;
		}
		else {
			saved = true;
			// Clearing the blob keeps a single copy; downloadFile reads the blob first, so a
			// leftover blob would shadow the S3 copy.
			setLob(null);
		}
		setPath(null); //no longer needed
		return saved;
	}
	
	public byte[] downloadFile(String path, String fileName) {
		byte[] file = null;
		// JDBC blob positions start at 1, so a 2,000-byte blob is read as getBytes(1, 2000), and
		// an empty or absent blob falls through to S3. An SQLException is logged and null is
		// returned.
		try {

//read from the db first, otherwise from S3
			file = getLob() != null && getLob().length() > 0 ? getLob().getBytes(1, (int)getLob().length()) : null;
			file = file == null ? downloadS3File() : file;
		} catch (SQLException e) {
			log.error(e, e);
		}
		setFile(file);
		return file;
	}

	/**
	 * Returns null without calling S3 unless both the bucket and the key are set.
	 */
	public byte[] downloadS3File() {
		return (getS3Bucket() != null && getS3Key() != null) ? S3Utility.getS3File(getS3Profile(), getS3Bucket(), getS3Key()) : null;
	}
	
	public byte[] downloadFile() {
		return downloadFile(getPath(), getFileName());
	}

	
	public abstract String getFTPServer();
	
	public abstract int getFTPPort();
	
	public abstract String getFTPUser();
	
	public abstract String getFTPPassword();

	

	public String getFileName() {
		return fileName;
	}



	public void setFileName(String fileName) {
		this.fileName = fileName;
	}



	public byte[] getFile() {
		return file;
	}



	public void setFile(byte[] file) {
		this.file = file;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getS3Key() {
		return s3Key;
	}

	public void setS3Key(String s3Key) {
		this.s3Key = s3Key;
	}

	public String getS3Bucket() {
		return s3Bucket;
	}

	public void setS3Bucket(String s3Bucket) {
		this.s3Bucket = s3Bucket;
	}

	public String getS3Profile() {
		return s3Profile;
	}

	public void setS3Profile(String s3Profile) {
		this.s3Profile = s3Profile;
	}

	public boolean isAllowPublicAccess() {
		return allowPublicAccess;
	}

	public void setAllowPublicAccess(boolean allowPublicAccess) {
		this.allowPublicAccess = allowPublicAccess;
	}

	public Blob getLob() {
		return lob;
	}

	public void setLob(Blob lob) {
		this.lob = lob;
	}
	
}
