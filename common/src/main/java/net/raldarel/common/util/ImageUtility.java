package net.raldarel.common.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.im4java.core.ConvertCmd;
import org.im4java.core.IM4JavaException;
import org.im4java.core.IMOperation;
import org.im4java.process.Pipe;

/**
 * This class provides methods to perform manipulation on images.
 */
public class ImageUtility {

	private static Logger log = Logger.getLogger(ImageUtility.class);
	
	public static final String CMYK = "CMYK";
	public static final String RGB = "RGB";
	
	/**
	 * Guards the ImageMagick runs in resizeImage, rotateImage and both cropImage methods. negate,
	 * flop, unsharpen and convertColorSpace run without it.
	 */
	private static Object imageMagickLock = new Object();
	
	public static final int INVALID_DPI_THRESHOLD = 5;
	
	/**
	 * Returns whether the file with the specified filename is a valid jpg, jpeg, png, or gif file
	 * @param filename	name of the file to check
	 * @return	true if the file is valid, false otherwise
	 */
	public static boolean isValidImageFile(String filename) {
		// Only the name's end counts, in any case, so ".Jpg" is accepted. A null name throws.
		String name = filename.toLowerCase();
		if(!name.endsWith(".jpg") && !name.endsWith(".jpeg")
				&& !name.endsWith(".png") && !name.endsWith(".gif")) return false;
		else return true;
	}
	
	/**
	 * Re-encodes the provided image bytes in their detected format,
	 * falling back to jpg when the format can't be determined.
	 * @param imageBytes	the original image bytes
	 * @return	the re-encoded byte array representing the original image
	 */
	public static byte[] processImage(byte[] imageBytes) {
		ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
		try {
			String fileType = getImageType(bais);
			// getImageType returns null when no ImageIO reader recognizes the bytes.
			fileType = (fileType != null) ? fileType : "jpg";
			// getImageType consumed the stream, so a fresh one over the same bytes is needed
			// before decoding.
			bais.close();
			//reset the input stream
			bais = new ByteArrayInputStream(imageBytes);
			
			BufferedImage image = ImageIO.read(bais);
			// Null when no ImageIO reader can decode the bytes.
			if(image == null) return null;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(image, fileType, baos);
			return baos.toByteArray();
		} catch (IOException e) {
			log.error(e,e);
		} 
		// Reached only after an IOException; bytes that can't be decoded also give null above.
		return null;
	}
	
	/**
	 * Determines what image type the given byte array input stream represents
	 * @param bais	byte array input stream of the image to be examined
	 * @return	the string image type
	 */
	public static String getImageType(ByteArrayInputStream bais) {
		String formatName = null;
		try (ImageInputStream iis = ImageIO.createImageInputStream(bais)) {
			// Only the first matching reader is used to name the format.
			Iterator iter = ImageIO.getImageReaders(iis);
			if(iter.hasNext()) {
				ImageReader reader = (ImageReader) iter.next();
				reader.setInput(iis);
				formatName = reader.getFormatName();
			}
		} catch (IOException e) {
			log.error(e,e);
		}
		// Null when no reader matches or reading fails.
		return formatName;
	}
	
	/**
	 * Gets the dimensions of an image passed in as a ByteArrayInputStream
	 * @param bais	ByteArrayInputStream of the passed-in image
	 * @return	A two-integer array containing the width and the height of the image respectively
	 * @throws IOException
	 */
	public static Integer[] getImageDimensions(ByteArrayInputStream bais) throws IOException {
		
		// ImageIO.read returns null when no reader recognizes the data.
		BufferedImage image = ImageIO.read(bais);
		if (image == null) throw new IOException("No ImageIO reader can decode the image");
		int width = image.getWidth();
		int height = image.getHeight();

		return new Integer[]{width, height};
	}
	
	/**
	 * Scales the dimensions of an image and returns the scaled image
	 * @param imageBytes	the bytes of the image to be scaled
	 * @param maxHeight	the maximum height the new image can be
	 * @param maxWidth	the maximum width the new image can be
	 * @return	the byte array of the newly sized image
	 */
	public static byte[] sizeImage(byte[] imageBytes, int maxHeight, int maxWidth) {
		// Returns null when both limits are zero or ImageMagick fails. Note the argument order:
		// height and width arrive here but are passed on as width then height.
		if(maxHeight == 0 && maxWidth == 0) return null;
		else return resizeImage(imageBytes, maxWidth, maxHeight);
	}
	
	/**
	 * Uses ImageMagick to resize given image
	 * @param image	byte array of the image to resize
	 * @param width	new width
	 * @param height	new height
	 * @return	the byte array of the new resized image
	 */
	private static byte[] resizeImage(byte[] image, int width, int height) {
		ByteArrayOutputStream baos = null;
		byte[] newImage = null;
		
		synchronized (imageMagickLock) {
			ConvertCmd cmd = new ConvertCmd();
			IMOperation op = new IMOperation();
			baos = new ByteArrayOutputStream();
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(image);
				Pipe pipeIn = new Pipe(bais, null);
				Pipe pipeOut = new Pipe(null, baos);
				// The first "-" reads the image from standard input through pipeIn. The second,
				// added after the operation, writes the result to standard output through pipeOut.
				// The operation must sit between them.
				op.addImage("-");
				op.resize(width, height);
				op.addImage("-");
				cmd.setInputProvider(pipeIn);
				cmd.setOutputConsumer(pipeOut);
				cmd.run(op);
				bais.close();
				newImage = baos.toByteArray();
			} 
			catch (IOException e) {
				log.error(e,e);
			} 
			catch (InterruptedException e) {
				log.error(e,e);
			} 
			catch (IM4JavaException e) {
				log.error(e,e);
			}
		}
		// Null if ImageMagick fails.
		return newImage;
	}
	
	/**
	 * Returns the color mode of an image
	 */
	public static String getImageColorMode(byte[] photo)
	{
		// Stays empty when Sanselan cannot read the image.
		String imageColorMode = "";
		try {
			imageColorMode = Sanselan.getImageInfo(photo).getColorTypeDescription();
		} catch (ImageReadException e) {
				log.warn(e,e);
		} catch (IOException e) {
			log.error(e,e);
		}
		return imageColorMode;
		
	}
	/**
	 * Returns the DPI of an image as reported by the file metadata,
	 * or 0 if the metadata can't be read
	 */
	public static int getImageDPI(byte[] photo)
	{
		int dpi = 0;
		try {
			// Only the horizontal DPI is reported. It remains 0 on any read failure.
			dpi = Sanselan.getImageInfo(photo).getPhysicalWidthDpi();
			log.info("Image DPI - " + dpi);
		} catch (ImageReadException e) {
				log.warn(e,e);
		} catch (IOException e) {
			log.error(e,e);
		}
		return dpi;
		
	}
	/**
	 * This method crops an image to fit the aspect ratio of the canvas
	 * of the design, removing the centered excess outside of those
	 * dimensions
	 */
	public static byte[] cropImage(byte[] photo, float aspectRatio) {
		// Null is returned if any step fails.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		synchronized (imageMagickLock) {
			ConvertCmd cmd = new ConvertCmd();
			IMOperation op = new IMOperation();
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(photo);
				Pipe pipeIn = new Pipe(bais, null);
				Pipe pipeOut = new Pipe(null, baos);
				
				//Get image dimensions from Sanselan library
	            int width = Sanselan.getImageInfo(photo).getWidth();
	            int height = Sanselan.getImageInfo(photo).getHeight();
	            
	            //Calculates new desired image dimensions from aspect ratio
	            float adjustedHeightFloat = width/aspectRatio;
	            float adjustedWidthFloat = height *aspectRatio;
	            
	            int adjustedHeight = (int) adjustedHeightFloat;
	            int adjustedWidth = (int) adjustedWidthFloat;
	            
	            //find difference between desired dimensions and actual dimensions
	            int heightDifference = height - adjustedHeight;
	            int widthDifference = width - adjustedWidth;
	            
	            //if the adjusted height is taller than the photo,
	            //adjust the width as specified in the canvas ratio
	            int subtractHeight = 0;
	            int subtractWidth = 0;
	            // The ratio-matched height exceeds the photo, so keep the full height and trim
	            // width instead. For 1000x600 at 1.5 the crop is 900x600 with 50 trimmed from the
	            // left.
	            if (heightDifference < 0)
	            {
	            	adjustedHeight = height;
	            	// The offset is half the excess rounded down, so a 101-pixel excess gives 50
	            	// on the left and 51 on the right.
	            	if (widthDifference % 2 == 0)
		            {
	            		subtractWidth = widthDifference/2;
		            }
		            else
		            {
		            	 subtractWidth = ((widthDifference-1)/2);
		            }
	            }
	            else
	            {
		            // The photo is taller than the ratio needs, so keep the full width. For
		            // 1000x800 at 1.5 the crop is 1000x666 starting 67 pixels down.
		            adjustedWidth = width;
		            if (heightDifference % 2 == 0)
		            {
		            	subtractHeight = heightDifference/2;
		            
		            }
		            else
		            {
		            	subtractHeight = ((heightDifference-1)/2);
		            }
	            	
	            }
	            op.addImage("-");
	            // Arguments are width, height, then the x and y offset of the top-left corner.
	            op.crop(adjustedWidth, adjustedHeight, subtractWidth, subtractHeight);
				op.addImage("-");
				cmd.setInputProvider(pipeIn);
				cmd.setOutputConsumer(pipeOut);
				cmd.run(op);
				bais.close();
				return baos.toByteArray();
			} catch (IOException e) {
				// Failures here go to standard error, not the class logger, and null is returned.
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IM4JavaException e) {
				e.printStackTrace();
			} catch (ImageReadException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Crops the supplied image to the given parameters.
	 * @return	gives the byte array of the cropped image as a result of the cropping operation
	 */
	public static byte[] cropImage(byte[] photo, int width, int height, int x, int y) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		synchronized (imageMagickLock) {
			ConvertCmd cmd = new ConvertCmd();
			IMOperation op = new IMOperation();
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(photo);
				Pipe pipeIn = new Pipe(bais, null);
				Pipe pipeOut = new Pipe(null, baos);
				op.addImage("-");
				// x and y are the offsets of the crop's top-left corner in the source image.
				op.crop(width, height, x, y);
				op.addImage("-");
				cmd.setInputProvider(pipeIn);
				cmd.setOutputConsumer(pipeOut);
				cmd.run(op);
				bais.close();
				return baos.toByteArray();
			} 
			catch (IOException e) {
				log.error(e,e);
			} 
			catch (InterruptedException e) {
				log.error(e,e);
			} 
			catch (IM4JavaException e) {
				log.error(e,e);
			}
		}
		return null;
	}
	
	/**
	 * Rotates the supplied image the number of degrees specified and returns the 
	 * rotated image as a byte array
	 * @param photo	byte array of the photo to rotate (original photo bytes)
	 * @param degrees	number of degrees to rotate the image
	 * @return	the byte array of the new rotated image
	 */
	public static byte[] rotateImage(byte[] photo, double degrees) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		synchronized (imageMagickLock) {
			ConvertCmd cmd = new ConvertCmd();
			IMOperation op = new IMOperation();
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(photo);
				Pipe pipeIn = new Pipe(bais, null);
				Pipe pipeOut = new Pipe(null, baos);
				op.addImage("-");
				// Degrees are passed straight to ImageMagick's rotate option.
				op.rotate(degrees);
				op.addImage("-");
				cmd.setInputProvider(pipeIn);
				cmd.setOutputConsumer(pipeOut);
				cmd.run(op);
				bais.close();
				return baos.toByteArray();
			} catch (IOException e) {
				log.error(e,e);
			} catch (InterruptedException e) {
				log.error(e,e);
			} catch (IM4JavaException e) {
				log.error(e,e);
			}
		}
		return null;
	}
	
	/**
	 * Inverts the colors of a given image
	 * @param photo	the byte array of the image to modify
	 * @return	the byte array of the negated image
	 */
	public static byte[] negate(byte[] photo) {
		ConvertCmd cmd = new ConvertCmd();
		IMOperation op = new IMOperation();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(photo);
			Pipe pipeIn = new Pipe(bais, null);
			Pipe pipeOut = new Pipe(null, baos);
			op.addImage("-");
			op.negate();
			op.addImage("-");
			cmd.setInputProvider(pipeIn);
			cmd.setOutputConsumer(pipeOut);
			cmd.run(op);
			bais.close();
			return baos.toByteArray();
		} catch (IOException e) {
			log.error(e,e);
		} catch (InterruptedException e) {
			log.error(e,e);
		} catch (IM4JavaException e) {
			log.error(e,e);
		}
		return null;
	}
	
	/**
	 * Mirrors the supplied image horizontally and returns the mirrored image
	 * @param photo	byte array of the image to mirror
	 * @return	the byte array of the mirrored image
	 */
	public static byte[] flop(byte[] photo) {
		ConvertCmd cmd = new ConvertCmd();
		IMOperation op = new IMOperation();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(photo);
			Pipe pipeIn = new Pipe(bais, null);
			Pipe pipeOut = new Pipe(null, baos);
			op.addImage("-");
			op.flop();
			op.addImage("-");
			cmd.setInputProvider(pipeIn);
			cmd.setOutputConsumer(pipeOut);
			cmd.run(op);
			bais.close();
			return baos.toByteArray();
		} catch (IOException e) {
			log.error(e,e);
		} catch (InterruptedException e) {
			log.error(e,e);
		} catch (IM4JavaException e) {
			log.error(e,e);
		}
		return null;
	}
	
	/**
	 * Sharpens an image using an unsharp mask
	 * @param photo	byte array of the image
	 * @param amount	strength of the sharpening
	 * @return	the byte array of the sharpened image
	 */
	public static byte[] unsharpen(byte[] photo, Double amount) {
		ConvertCmd cmd = new ConvertCmd();
		IMOperation op = new IMOperation();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Fixed radius of 3 with sigma its square root, about 1.732. A threshold of 0.0 sharpens
		// every pixel regardless of contrast.
		Double radius = 3.0;
		Double sigma = Math.sqrt(radius);
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(photo);
			Pipe pipeIn = new Pipe(bais, null);
			Pipe pipeOut = new Pipe(null, baos);
			op.addImage("-");
			op.unsharp(radius, sigma, amount, 0.0);
			op.addImage("-");
			cmd.setInputProvider(pipeIn);
			cmd.setOutputConsumer(pipeOut);
			cmd.run(op);
			bais.close();
			return baos.toByteArray();
		} catch (IOException e) {
			log.error(e,e);
		} catch (InterruptedException e) {
			log.error(e,e);
		} catch (IM4JavaException e) {
			log.error(e,e);
		}
		return null;
	}
	
	/**
	 * Converts the colorspace of a ByteArray representing an image to the supplied colorspace.
	 * @param photo	in byte[] format
	 * @param colorSpace	the string describing the new colorspace to use
	 * @return	the new image in byte[] format
	 */
	public static byte[] convertColorSpace(byte[] photo, String colorSpace) {
		ConvertCmd cmd = new ConvertCmd();
		IMOperation op = new IMOperation();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(photo);
			Pipe pipeIn = new Pipe(bais, null);
			Pipe pipeOut = new Pipe(null, baos);
			op.addImage("-");
			// The name is passed unchecked to ImageMagick's colorspace option, for example the
			// CMYK or RGB constants.
			op.colorspace(colorSpace);
			op.addImage("-");
			cmd.setInputProvider(pipeIn);
			cmd.setOutputConsumer(pipeOut);
			cmd.run(op);
			bais.close();
			return baos.toByteArray();
		} catch (IOException e) {
			log.error(e,e);
		} catch (InterruptedException e) {
			log.error(e,e);
		} catch (IM4JavaException e) {
			log.error(e,e);
		}
		return null;
	}

	/**
	 * Reads a file from the classpath and returns a byte array representation of it
	 * @param fileName	name of file to return
	 * @return	the byte array representation of the file
	 */
	public static byte[] getFileAsBytes(String fileName) {
		byte[] bytes = null;
		try {
			// The resource must exist and resolve to a plain file on disk. A missing name throws a
			// NullPointerException, and a resource inside a jar cannot be turned into a File.
			File file = new File(Thread.currentThread().getContextClassLoader().getResource(fileName).toURI());
			FileInputStream fis = new FileInputStream(file);
			try {
				long length = file.length();

				// The array is sized from the file length; a shorter read throws.
				bytes = IOUtils.toByteArray(fis, length);
			} finally {
				fis.close();
			}
		} catch (URISyntaxException e) {
			log.error(e,e);
		} catch (FileNotFoundException e) {
			log.error(e,e);
		} catch (IOException e) {
			log.error(e,e);
		}
		// Null if the file could not be located or read.
		return bytes;
	}
}
