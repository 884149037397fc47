/*
 * Checks PdfUtility on PDFs built from ImageUtilityTest's two-colour images. The tests cover one
 * page per image, rotation in 90 degree steps, joining files, rendering a page back to an image,
 * Code 128 barcodes and compression through Ghostscript. PdfReader counts pages and reads page
 * sizes and rotations.
 */
package net.raldarel.common.util;

import static org.junit.Assert.*;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;

import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;

public class PdfUtilityTest {

	private static String size(PdfReader reader, int page) {
		// Page sizes are cast to int, so a 300 by 200 page reads "300x200".
		return (int) reader.getPageSize(page).getWidth() + "x" + (int) reader.getPageSize(page).getHeight();
	}

	private static byte[] concat(byte[]... pdfs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each byte array becomes its own input stream; concatPDFs writes the joined document to
		// out.
		PdfUtility.concatPDFs(Arrays.asList(Arrays.stream(pdfs).map(ByteArrayInputStream::new)
				.toArray(ByteArrayInputStream[]::new)), out);
		return out.toByteArray();
	}

	@Test
	public void buildsRotatesJoinsAndRendersPdfs() throws Exception {
		byte[] onePage = PdfUtility.imageToPdf(ImageUtilityTest.image(300, 200, "png"));
		PdfReader reader = new PdfReader(onePage);
		assertEquals(1, reader.getNumberOfPages());
		// The page takes the image's pixel size as its own size.
		assertEquals("300x200", size(reader, 1));

		byte[] rotated = PdfUtility.rotatePdf(onePage);
		assertEquals(90, new PdfReader(rotated).getPageRotation(1));
		// Each call adds 90 degrees to the page rotation.
		assertEquals(180, new PdfReader(PdfUtility.rotatePdf(rotated)).getPageRotation(1));

		byte[] twoPages = concat(PdfUtility.imageToPdf(ImageUtilityTest.image(100, 150, "png")), onePage);
		// onePage followed by twoPages gives pages of 300x200, 100x150 and 300x200.
		PdfReader three = new PdfReader(concat(onePage, twoPages));
		assertEquals(3, three.getNumberOfPages());
		assertEquals("300x200", size(three, 1));
		assertEquals("100x150", size(three, 2));
		assertEquals("300x200", size(three, 3));

		// pdfToImage renders the first page, the 100x150 one.
		BufferedImage page = ImageIO.read(new ByteArrayInputStream(PdfUtility.pdfToImage(concat(twoPages), "png")));
		assertEquals(100, page.getWidth());
		assertEquals(150, page.getHeight());
	}

	@Test
	public void barcodeIsAJpeg() throws Exception {
		byte[] barcode = PdfUtility.getBarcode("ABC123", 2, 50, new Font("SansSerif", Font.PLAIN, 12));
		assertEquals("JPEG", ImageUtility.getImageType(new ByteArrayInputStream(barcode)));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(barcode));
		assertTrue(image.getWidth() > 100 && image.getHeight() > 50);
		// Code 128 can't encode an empty text: the logged failure leaves an empty result
		assertEquals(0, PdfUtility.getBarcode("", 2, 50, new Font("SansSerif", Font.PLAIN, 12)).length);
	}

	@Test
	public void compressPdfRunsGhostscript() throws Exception {
		Field tempFile = PdfUtility.class.getDeclaredField("TEMP_FILE");
		tempFile.setAccessible(true);
		// The directory of the private TEMP_FILE path is created before compressPDF runs.
		new File((String) tempFile.get(null)).getParentFile().mkdirs();

		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 300; y++) {
				// Red follows x, green follows y and blue (x * y) % 256, so neighbouring pixels
				// differ and the embedded image is large enough for compression to show.
				image.setRGB(x, y, (x * 255 / 400) << 16 | (y * 255 / 300) << 8 | (x * y) % 256);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		byte[] pdf = PdfUtility.imageToPdf(png.toByteArray());

		byte[] compressed = PdfUtility.compressPDF(pdf);
		assertTrue(compressed.length < pdf.length / 4);
		// Ghostscript writes an %%Invocation line near the start of its output, showing it made
		// the file.
		assertTrue(new String(compressed, 0, 100, "ISO-8859-1").contains("%%Invocation: gs "));
		assertEquals(1, new PdfReader(compressed).getNumberOfPages());

		byte[] small = PdfUtility.imageToPdf(ImageUtilityTest.image(10, 10, "png"));
		// A small PDF comes back byte for byte unchanged.
		assertArrayEquals(small, PdfUtility.compressPDF(small));
	}
}
