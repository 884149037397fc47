/*
 * Entity that wraps a file's bytes, kept in S3 when the upload returns a key and otherwise in a
 * database blob. saveFile writes and caches the bytes; getFileBytes returns the cache or loads
 * from the blob, then from S3. With TABLE_PER_CLASS, each subclass gets its own table carrying
 * these columns.
 */
package net.raldarel.common.data;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Transient;

import net.raldarel.common.util.S3Utility;

import org.apache.log4j.Logger;
import org.hibernate.lob.BlobImpl;

@Entity
@Inheritance(strategy=InheritanceType.TABLE_PER_CLASS)
public class LOBWrapper implements Serializable {
	private static final long serialVersionUID = 2866971306634705029L;
	private static Logger log = Logger.getLogger(LOBWrapper.class);
		
	@Id
	@GeneratedValue
	private long id;
	
	@Column(length=10000000)
	private Blob lob;
	
	@Transient
	private byte[] transientFileBytes;
	
	private String s3Key = null;
	/**
	 * Every new wrapper starts with this bucket; call setS3Bucket before saveFile, since the
	 * constructors that take bytes upload at once.
	 */
	private String s3Bucket = "assets.example";
	private String s3Profile = S3Utility.DEFAULT_CREDENTIALS_PROFILE;
	
	private boolean allowPublicAccess;
	private Date dateModified = null;
	
	public LOBWrapper(){
		setAllowPublicAccess(false);
	}

	public LOBWrapper(byte[] file){
		setAllowPublicAccess(false);
		saveFile(file);
	}
	
	/**
	 * Sets the access flag before saving so that the upload call receives it.
	 */
	public LOBWrapper(byte[] file, boolean allowPublicAccess, String fileName){
		setAllowPublicAccess(allowPublicAccess);
		saveFile(file, fileName);
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	private Blob getLob() {
		return lob;
	}

	public void saveFile(byte[] file) {
		saveFile(file, null);
	}
	
	/**
	 * The current s3Key is passed in and replaced by the returned one. On a null result the bytes
	 * go to the blob and public access is reset; on success the blob is cleared, so reads don't
	 * return stale blob bytes.
	 */
	public void saveFile(byte[] file, String fileName) {
		transientFileBytes = file;
	//pushing it to S3, falling back to the db
		s3Key = S3Utility.saveS3File(getS3Profile(), getS3Bucket(), file, s3Key, isAllowPublicAccess(), fileName);
		if (s3Key == null) {
			log.error("Error Saving File to S3");
			lob = new BlobImpl(file);
			setAllowPublicAccess(false); //public access only applies to files stored in S3
		}
		else {
			lob = null;
		}
		setDateModified(new Date());
		setTransientFileBytes(file);

	}

	protected String getFileExtension() {
		return "";
	}
	
	/**
	 * Returns the cached bytes if present. Otherwise it reads the blob at 1-based positions, then
	 * S3 only if a key exists. A null result is not cached, so the next call tries again; an
	 * SQLException is logged and leaves the bytes null.
	 */
	public byte[] getFileBytes() {
		if (transientFileBytes == null) {
			try {
				transientFileBytes = (getLob() != null && getLob().length() > 0 ? getLob().getBytes(1, (int)getLob().length()) : null);
			//not in the db, reading from S3
				transientFileBytes = transientFileBytes == null && getS3Key() != null ? S3Utility.getS3File(getS3Profile(), getS3Bucket(), getS3Key()) : transientFileBytes;
			} catch (SQLException e) {
				log.error(e, e);
			}
		}
		return transientFileBytes;
	}
	
	public String getObjectUrl() {
		return S3Utility.getObjectUrl(getS3Bucket(), getS3Key());
	}

	public byte[] getTransientFileBytes() {
		return transientFileBytes;
	}

	public void setTransientFileBytes(byte[] transientFileBytes) {
		this.transientFileBytes = transientFileBytes;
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

	public Date getDateModified() {
		return dateModified;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	public boolean isAllowPublicAccess() {
		return allowPublicAccess;
	}

	public void setAllowPublicAccess(boolean allowPublicAccess) {
		this.allowPublicAccess = allowPublicAccess;
	}
}
