/*
 * Bean pairing an Image with its Links; both are null until set.
 */
package net.raldarel.common.servlets;

class Upload {
	
	private Image image;
	private Links links;
	public Upload() {
		super();
	}
	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}
	public Links getLinks() {
		return links;
	}
	public void setLinks(Links links) {
		this.links = links;
	}
	
	
}
