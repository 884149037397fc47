package net.raldarel.common.data;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

import net.raldarel.common.ValidationUtility;

import org.apache.log4j.Logger;

/**
 * An image implementation of the LOBWrapper
 * This entity has a JPA OneToMany field to keep track of altered images.
 *
 */
@Entity
public class ImageWrapper extends LOBWrapper {

	private static final long serialVersionUID = -6754484346388215067L;
	private static Logger log = Logger.getLogger(ImageWrapper.class);
	
	private String fileName;
	private Date dateCreated;
	
	@OneToMany(targetEntity=ImageWrapper.class, cascade=CascadeType.ALL)
	private Map<String, ImageWrapper> alteredImages;
	
	/**
	 * Default constructor
	 */
	public ImageWrapper(){
		this.setDateCreated(new Date());
	}

	/**
	 * Constructor
	 * 
	 * @param file - a byte array holding file data
	 * @param fileName - the name of the file (used to determine file extension)
	 */
	public ImageWrapper( byte[] file, String fileName){
		super(file);
		this.setFileName(fileName);
		this.setDateCreated(new Date());
	}
	
	/**
	 * Constructor that also sets whether public access is allowed
	 * 
	 * @param file - a byte array holding file data
	 * @param fileName - the name of the file (used to determine file extension)
	 * @param allowPublicAccess
	 */
	public ImageWrapper( byte[] file, String fileName, boolean  allowPublicAccess){
		super(file, allowPublicAccess, fileName);
		this.setFileName(fileName);
		this.setDateCreated(new Date());
	}

	/**
	 * @return the alteredImages
	 */
	public Map<String, ImageWrapper> getAlteredImages() {
		if(alteredImages==null){
			alteredImages = new HashMap<String, ImageWrapper>();
		}
		return alteredImages;
	}

	/**
	 * @param alteredImages the alteredImages to set
	 */
	public void setAlteredImages(Map<String, ImageWrapper> alteredImages) {
		this.alteredImages = alteredImages;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * @return - the date this imageWrapper was created
	 */
	public Date getDateCreated() {
		return dateCreated;
	}

	/**
	 * @param dateCreated - the date to set this image wrapper's creation date to
	 */
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
	
	/**
	 * @return - the file extension of the saved file
	 */
	@Override
	protected String getFileExtension(){
		String fileExtension = "";
		if(ValidationUtility.isValidString(this.getFileName())){
			fileExtension = this.getFileName().split("\\.")[
			                                                this.getFileName().split("\\.").length - 1];
			fileExtension = fileExtension.equals(this.getFileName())?"":   "." + fileExtension;
		}
		return fileExtension;
	}

	/**
	 * Sets the filename, saves the file and also "cleans" the altered images
	 */
	@Override
	public void saveFile(byte[] file, String fileName){
		this.setFileName(fileName);
		super.saveFile(file, fileName);
		this.getAlteredImages().clear();
	}
	
	@Override
	public void saveFile(byte[] file){
		super.saveFile(file, getFileName());
		this.getAlteredImages().clear();
	}
}
