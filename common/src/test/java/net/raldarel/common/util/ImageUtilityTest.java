/*
 * Checks ImageUtility on PNG and JPEG bytes drawn in memory with a red left half and a blue right
 * half. Crops, flips and rotations therefore show up as a known colour at a known pixel. Helpers
 * read results back through ImageIO and through ImageUtility's own dimension reader. The tests
 * cover file-name checks, resizing, cropping, rotating, colour changes, colour-space detection,
 * DPI read from a convert process, and classpath loading.
 */
package net.raldarel.common.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Runs ImageMagick's convert through im4java on images made here. */
public class ImageUtilityTest {

	static final int RED = 0xff0000, BLUE = 0x0000ff;

	/** Left half red, right half blue. */
	static byte[] image(int width, int height, String format) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Columns below width / 2 are red: for a width of 1000, columns 0 to 499 are red
				// and 500 to 999 blue.
				image.setRGB(x, y, x < width / 2 ? RED : BLUE);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	private static BufferedImage read(byte[] bytes) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(bytes));
	}

	private static String size(byte[] bytes) throws Exception {
		Integer[] dimensions = ImageUtility.getImageDimensions(new ByteArrayInputStream(bytes));
		// Index 0 holds the width and index 1 the height.
		return dimensions[0] + "x" + dimensions[1];
	}

	private static int rgb(byte[] bytes, int x, int y) throws Exception {
		// getRGB returns ARGB with an opaque alpha byte; the mask drops it so results compare with
		// RED and BLUE.
		return read(bytes).getRGB(x, y) & 0xffffff;
	}

	@Test
	public void acceptsImageFileNames() {
		assertTrue(ImageUtility.isValidImageFile("a.jpg"));
		// Extensions match in any letter case.
		assertTrue(ImageUtility.isValidImageFile("b.PNG"));
		assertTrue(ImageUtility.isValidImageFile("c.gif"));
		assertTrue(ImageUtility.isValidImageFile("d.Jpg"));
		assertFalse(ImageUtility.isValidImageFile("e.pdf"));
	}

	@Test
	public void resizesCropsAndRotates() throws Exception {
		byte[] png = image(1000, 600, "png");
		byte[] processed = ImageUtility.processImage(png);
		assertEquals("png", ImageUtility.getImageType(new ByteArrayInputStream(processed)));
		assertEquals("1000x600", size(processed));
		// Bytes no ImageIO reader can decode give null, not an exception.
		assertNull(ImageUtility.processImage("not an image".getBytes()));
		assertThrows(IOException.class, () -> size("not an image".getBytes()));

		// Zero bounds give null instead of an image.
		assertNull(ImageUtility.sizeImage(png, 0, 0));
		byte[] sized = ImageUtility.sizeImage(png, 300, 200);
		// The 1000x600 image is scaled by one fifth, which keeps its 5:3 ratio.
		assertEquals("200x120", size(sized));
		assertEquals("png", ImageUtility.getImageType(new ByteArrayInputStream(sized)));

		// 50 pixels are trimmed from each side, so the colours meet at 450.
		byte[] wide = ImageUtility.cropImage(png, 1.5f);
		assertEquals("900x600", size(wide));
		assertEquals(RED, rgb(wide, 449, 300));
		assertEquals(BLUE, rgb(wide, 450, 300));
		// With the width kept, a 1.5 ratio needs a height of 1000 / 1.5 = 666.67, cut to 666.
		assertEquals("1000x666", size(ImageUtility.cropImage(image(1000, 800, "png"), 1.5f)));

		// A 100x50 piece taken from x 450, y 10: its column 49 is source column 499, the last red
		// one.
		byte[] piece = ImageUtility.cropImage(png, 100, 50, 450, 10);
		assertEquals("100x50", size(piece));
		assertEquals(RED, rgb(piece, 49, 0));
		assertEquals(BLUE, rgb(piece, 50, 0));

		byte[] rotated = ImageUtility.rotateImage(png, 90);
		assertEquals("600x1000", size(rotated));
		// A 90 degree turn moves the red left half to the top rows and the blue half to the
		// bottom.
		assertEquals(RED, rgb(rotated, 300, 0));
		assertEquals(BLUE, rgb(rotated, 300, 999));
	}

	@Test
	public void changesColours() throws Exception {
		byte[] png = image(200, 100, "png");
		// Negating red gives cyan.
		assertEquals(0x00ffff, rgb(ImageUtility.negate(png), 0, 0));
		// A horizontal mirror puts the blue half at column 0.
		assertEquals(BLUE, rgb(ImageUtility.flop(png), 0, 0));
		byte[] sharpened = ImageUtility.unsharpen(png, 1.5);
		assertEquals("200x100", size(sharpened));
		assertEquals(RED, rgb(sharpened, 0, 0));

		byte[] jpeg = image(200, 100, "jpg");
		assertEquals(ImageUtility.RGB, ImageUtility.getImageColorMode(jpeg));
		// A JPEG written by ImageIO reads as RGB; after conversion the same check reports CMYK.
		assertEquals(ImageUtility.CMYK, ImageUtility.getImageColorMode(ImageUtility.convertColorSpace(jpeg, ImageUtility.CMYK)));
	}

	@Test
	public void readsDpiAndClasspathFiles() throws Exception {
		// convert draws a 20x10 red image and writes it to its standard output as a JPEG with 300
		// pixels per inch.
		Process convert = new ProcessBuilder("convert", "-size", "20x10", "xc:red", "-units", "PixelsPerInch",
				"-density", "300", "jpg:-").start();
		assertEquals(300, ImageUtility.getImageDPI(convert.getInputStream().readAllBytes()));

		try (InputStream in = getClass().getClassLoader().getResourceAsStream("AddressAbbreviations.xls")) {
			assertArrayEquals(in.readAllBytes(), ImageUtility.getFileAsBytes("AddressAbbreviations.xls"));
		}
	}
}
