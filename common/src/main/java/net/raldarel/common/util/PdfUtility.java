/*
 * Static helpers that transform PDF and image bytes: rotating pages, wrapping one image as a
 * one-page PDF, joining PDFs, making Code 128 barcode images, rendering a first page to an image,
 * and shrinking a PDF with an external gs command. compressPDF writes the input to a UUID-named
 * temp file, runs the command through executeCommand, reads the result back with getFile and
 * deletes both files with rm. It falls back to the original bytes whenever a step fails. The
 * methods share no state apart from the logger.
 */
package net.raldarel.common.util;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeException;
import net.sourceforge.barbecue.BarcodeFactory;
import net.sourceforge.barbecue.BarcodeImageHandler;
import net.sourceforge.barbecue.output.OutputException;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfUtility {

	private static Logger log = Logger.getLogger(PdfUtility.class);

	private static final String FILE_WILD_CARD = "$UUID";
	/**
	 * A new UUID replaces $UUID on each call, so concurrent compressions use separate files. The
	 * directory must exist and be writable, or writeFile fails.
	 */
	private static final String TEMP_FILE = "/usr/local/recallchek/pdf/$UUID.pdf";
	private static final String CONVERTED_TEMP_FILE = "/usr/local/recallchek/pdf/$UUID_converted.pdf";
	
	private static final String INPUT_FILE = "$INPUT_FILE";
	private static final String OUTPUT_FILE = "$OUTPUT_FILE";
	/**
	 * Runtime.exec(String) splits this command on whitespace without a shell, so the substituted
	 * paths must contain no spaces; the UUID-based names have none.
	 */
	private static final String PDF_COMPRESS_COMMAND = "gs -dNOPAUSE -dBATCH -sDEVICE=pdfwrite -dCompatibilityLevel=1.7 -sNAME=screen -sOutputFile=$OUTPUT_FILE $INPUT_FILE";

	/**
	 * Adds 90 degrees to each page's current rotation without wrapping it, so a page at 270
	 * becomes 360. Pages are numbered from 1. The stamper's close writes the output into baos, so
	 * it must come before toByteArray.
	 */
	public static byte[] rotatePdf(byte[] pdf) throws IOException, DocumentException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		PdfReader reader = new PdfReader(pdf);
		int n = reader.getNumberOfPages();
		for (int i = 1; i <= n; i++) {
			int rot = reader.getPageRotation(i);
			PdfDictionary pageDict = reader.getPageN(i);
			pageDict.put(PdfName.ROTATE, new PdfNumber(rot + 90));
		}
		PdfStamper stamper = new PdfStamper(reader, baos);
		stamper.close();
		reader.close();

		return baos.toByteArray();
	}

	public static byte[] imageToPdf(byte[] imageBytes) throws IOException, DocumentException {

		Image image = Image.getInstance(imageBytes);
		Rectangle size = new Rectangle(image.getWidth(), image.getHeight());
		Document document = new Document(size);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PdfWriter writer = null;
		PdfContentByte under = null;

		try {

			writer = PdfWriter.getInstance(document, baos);
			document.open();
			document.newPage();

			image.setAbsolutePosition(0, 0);

			under = writer.getDirectContent();
			// The matrix (page width, 0, 0, page height, 0, 0) scales the image to fill the page
			// from its lower-left corner, and true embeds it inline.
			under.addImage(image, writer.getPageSize().getWidth(), 0, 0, writer.getPageSize().getHeight(), 0, 0, true);

			document.close();

		} catch (DocumentException e) {
			// The error is logged and passed on, so no partial PDF is returned.
			log.error(e, e);
			throw e;
		}

		return baos.toByteArray();
	}

	/**
	 * All readers are created before the writer, so an unreadable input fails before any output is
	 * started. Exceptions are printed and swallowed, and outputStream is closed on every path. The
	 * caller never sees an error but can still read the ByteArrayOutputStream after it is closed.
	 */
	public static void concatPDFs(List<ByteArrayInputStream> streamOfPDFFiles, ByteArrayOutputStream outputStream) {

		Document document = new Document();
		try {

			List<PdfReader> readers = new ArrayList<PdfReader>();
			Iterator<ByteArrayInputStream> iteratorPDFs = streamOfPDFFiles.iterator();

			// Create Readers for the pdfs.
			while (iteratorPDFs.hasNext()) {
				InputStream pdf = iteratorPDFs.next();
				PdfReader pdfReader = new PdfReader(pdf);
				readers.add(pdfReader);
			}
			// Create a writer for the outputstream
			PdfWriter writer = PdfWriter.getInstance(document, outputStream);

			document.open();
			PdfContentByte cb = writer.getDirectContent(); // Holds the PDF
			// data

			PdfImportedPage page;
			Rectangle rectangle;
			int pageOfCurrentReaderPDF = 0;
			Iterator<PdfReader> iteratorPDFReader = readers.iterator();

			// Loop through the PDF files and add to the output.
			while (iteratorPDFReader.hasNext()) {
				PdfReader pdfReader = iteratorPDFReader.next();

				// Create a new page in the target for each source page.
				while (pageOfCurrentReaderPDF < pdfReader.getNumberOfPages()) {
					pageOfCurrentReaderPDF++;
					page = writer.getImportedPage(pdfReader, pageOfCurrentReaderPDF);
					// The size applies only to pages started afterwards, so it must be set before
					// newPage; this gives each output page its source page's dimensions.
					rectangle = new Rectangle(page.getWidth(), page.getHeight());
					// Set the width and height from the source page.
					document.setPageSize(rectangle);
					// Start a new page
					document.newPage();
					page = writer.getImportedPage(pdfReader, pageOfCurrentReaderPDF);
					cb.addTemplate(page, 0, 0);
				}
				pageOfCurrentReaderPDF = 0;
			}
			outputStream.flush();
			document.close();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (document.isOpen())
				document.close();
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Encodes the text as Code 128 and prints it as the label; width and height set the bar width
	 * and bar height. The PNG goes to a discarded stream and only the JPEG bytes are returned. On
	 * a barcode or output error, the bytes written so far are returned, possibly none.
	 */
	public static byte[] getBarcode(String toBarcode, int width, int height, Font font) {
		Barcode barcode = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {

			barcode = BarcodeFactory.createCode128(toBarcode);

			barcode.setBarHeight(height);
			barcode.setBarWidth(width);
			barcode.setLabel(toBarcode);
			barcode.setFont(font);
			BarcodeImageHandler.writePNG(barcode, new ByteArrayOutputStream());

			BarcodeImageHandler.writeJPEG(barcode, baos);
		} catch (BarcodeException e) {
			log.error(e, e);
		} catch (OutputException e) {
			log.error(e, e);
		}
		return baos.toByteArray();
	}

	/**
	 * Returns the input array itself if the temp file can't be written, if the command can't be
	 * started, or if the result is missing, empty or not smaller. Both names share one UUID u,
	 * giving u.pdf and u_converted.pdf.
	 */
	public static byte[] compressPDF(byte[] pdf) {
		byte[] compressedPDF = pdf;
		String uuid = UUID.randomUUID().toString();
		String tempFileName = getFileName(uuid, TEMP_FILE);
		String convertedTempFileName = getFileName(uuid, CONVERTED_TEMP_FILE);
		
		
		String pdfCompressCommand = getPDFCompressCommand(PDF_COMPRESS_COMMAND, tempFileName, convertedTempFileName);
		if (!writeFile(pdf, tempFileName)) {
			removeFile(tempFileName);
			return compressedPDF;
		}

		if (!executeCommand(pdfCompressCommand)) {
			removeFile(tempFileName);
			return compressedPDF;
		}

		compressedPDF = getFile(pdf, convertedTempFileName);
		
		removeFile(tempFileName);
		removeFile(convertedTempFileName);
		
		// Sizes use integer division by 1000, so 1499 bytes logs as 1KB.
		log.info("Compressing: Original file: " + pdf.length/1000 + "KB Compressed File: " + compressedPDF.length/1000 + "KB");

		return compressedPDF;
	}

	private static String getPDFCompressCommand(String command, String inputFile, String outputFile) {
		return command.replace(INPUT_FILE, inputFile).replace(OUTPUT_FILE, outputFile);

	}

	/**
	 * The result of rm is ignored, so a failed deletion does not stop the caller.
	 */
	private static void removeFile(String fileName) {
		executeCommand("rm " + fileName);

	}

	/**
	 * Returns true once the process has started and its standard output has reached end of stream;
	 * draining that output keeps the child from blocking on a full pipe. The exit status is not
	 * read.
	 */
	private static boolean executeCommand(String cmd) {
		boolean success = false;
		Process p = null;
		BufferedReader stdInput = null;
		String line = null;

		try {
			p = Runtime.getRuntime().exec(cmd);
			stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while ((line = stdInput.readLine()) != null) {
				// ignore
			}
			success = true;
		} catch (IOException e) {
			log.error(e, e);
		} finally {
			IOUtils.closeQuietly(stdInput);
			if (p != null) {
				IOUtils.closeQuietly(p.getErrorStream());
				IOUtils.closeQuietly(p.getOutputStream());
			}
		}
		return success;
	}

	private static byte[] getFile(byte[] file, String fileName) {
		FileInputStream fis = null;
		byte[] tempFile = null;
		try {
			fis = new FileInputStream(fileName);
			tempFile = IOUtils.toByteArray(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			log.error(e, e);
		} catch (IOException e) {
			log.error(e, e);
		} finally {
			IOUtils.closeQuietly(fis);
		}

		// Keeps the original unless the converted file is non-empty and strictly smaller. For
		// example, 500000 original bytes against 520000 converted returns the original, and a
		// missing file does too.
		return (tempFile == null || tempFile.length == 0 || tempFile.length >= file.length) ? file : tempFile;
	}

	private static boolean writeFile(byte[] file, String fileName) {
		boolean successful = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			IOUtils.write(file, fos);
			successful = true;
			fos.close();
		} catch (IOException e) {
			log.error(e, e);
		} finally {
			IOUtils.closeQuietly(fos);
		}

		return successful;
	}

	private static String getFileName(String uuid, String staticFileName) {
		return staticFileName.replace(FILE_WILD_CARD, uuid);
	}

	/**
	 * Renders only the first page at the default resolution. fileFormat is an ImageIO format name
	 * such as "png". On an IOException, for example bytes that are not a PDF, it returns null.
	 */
	public static byte[] pdfToImage(byte[] file, String fileFormat) {
		// doc is closed in the finally block on success and on the null-returning error path
		// alike.
		PDDocument doc = null;
		PDFRenderer renderer = null;
		BufferedImage image = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			doc = PDDocument.load(file);
			renderer = new PDFRenderer(doc);
			image = renderer.renderImage(0);
			// If ImageIO has no writer for fileFormat, write returns false and writes nothing, so
			// an empty array is returned rather than null.
			ImageIO.write(image, fileFormat, baos);
		} catch (IOException e) {
			log.error(e, e);
			return null;
		} finally {
			IOUtils.closeQuietly(doc);
		}
		return baos.toByteArray();
	}
}
