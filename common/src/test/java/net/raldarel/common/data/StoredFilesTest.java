/*
 * Checks how LOBWrapper, ImageWrapper and FTPFile subclasses store their bytes when the test pool
 * reaches no S3. They keep the bytes in the database blob, and loaded objects still hand them
 * back. The tests also cover how ImageWrapper takes its extension from the file name and empties
 * its altered images when a new file is saved, checked across separate sessions.
 */
package net.raldarel.common.data;

import static org.junit.Assert.*;

import net.raldarel.common.util.DatabaseRoutines;

import org.junit.Test;

/** With no S3 reachable the stored files keep their bytes in the database blob. */
public class StoredFilesTest {
	static final byte[] A = "first file".getBytes();
	static final byte[] B = "second file".getBytes();

	@Test
	public void lobAndImageWrappersFallBackToTheBlob() {
		PersistenceInterface pi = new PersistenceInterface("test");
		LOBWrapper lob = new LOBWrapper(A);
		// The public flag passed here does not show after construction: the image has no S3 key
		// and isAllowPublicAccess is false.
		ImageWrapper image = new ImageWrapper(A, "photo.v1.JPG", true);
		// An altered version under the key thumb, saved with the image and loaded back with it.
		image.getAlteredImages().put("thumb", new ImageWrapper(B, "thumb.png"));
		assertNull(image.getS3Key());
		assertFalse(image.isAllowPublicAccess());
		assertNotNull(image.getDateModified());
		assertTrue(pi.save(lob));
		assertTrue(pi.save(image));
		assertTrue(pi.close());

		pi = new PersistenceInterface("test");
		assertArrayEquals(A, ((LOBWrapper) DatabaseRoutines.getObjectById(pi, lob.getId(), LOBWrapper.class)).getFileBytes());
		ImageWrapper loaded = (ImageWrapper) DatabaseRoutines.getObjectById(pi, image.getId(), ImageWrapper.class);
		assertArrayEquals(A, loaded.getFileBytes());
		assertEquals("photo.v1.JPG", loaded.getFileName());
		// The extension is the text from the last dot, keeping the dot and the case, so
		// photo.v1.JPG gives .JPG.
		assertEquals(".JPG", loaded.getFileExtension());
		assertArrayEquals(B, loaded.getAlteredImages().get("thumb").getFileBytes());
		// Saving new bytes empties the altered images, and a name with no dot gives an empty
		// extension.
		loaded.saveFile(B, "plain");
		assertTrue(loaded.getAlteredImages().isEmpty());
		assertEquals("", loaded.getFileExtension());
		ImageWrapper png = new ImageWrapper(A, "a.png");
		// Saving with no name keeps the old name, so the extension stays .png.
		png.saveFile(B);
		assertEquals(".png", png.getFileExtension());
		// loaded is attached to this session, so this close commits its new bytes and name without
		// an explicit save.
		assertTrue(pi.close());

		pi = new PersistenceInterface("test");
		loaded = (ImageWrapper) DatabaseRoutines.getObjectById(pi, image.getId(), ImageWrapper.class);
		assertArrayEquals(B, loaded.getFileBytes());
		assertEquals("plain", loaded.getFileName());
		assertTrue(loaded.getAlteredImages().isEmpty());
		pi.close();
	}

	@Test
	public void ftpFileFallsBackToTheBlob() {
		StoredFile file = new StoredFile("in", "a.pdf");
		file.setS3Bucket("files");
		file.setFile(A);
		// saveFile with no arguments reports success even without S3, yet it leaves both the key
		// and the path null.
		assertTrue(file.saveFile());
		assertNull(file.getS3Key());
		assertNull(file.getPath());
		StoredFile renamed = new StoredFile();
		// The three-argument form sets the path, the name and the bytes on an empty file.
		assertTrue(renamed.saveFile("in", "b.doc", B));
		PersistenceInterface pi = new PersistenceInterface("test");
		pi.save(file);
		pi.save(renamed);
		pi.close();

		pi = new PersistenceInterface("test");
		// Loaded through the abstract type, so the lookup must find the StoredFile subclass.
		FTPFile loaded = (FTPFile) DatabaseRoutines.getObjectById(pi, file.getId(), FTPFile.class);
		assertArrayEquals(A, loaded.downloadFile());
		// When the bytes are in the blob, downloadFile and getFile return the same bytes.
		assertArrayEquals(A, loaded.getFile());
		assertEquals("a.pdf", loaded.getFileName());
		loaded = (FTPFile) DatabaseRoutines.getObjectById(pi, renamed.getId(), FTPFile.class);
		assertArrayEquals(B, loaded.downloadFile());
		assertEquals("b.doc", loaded.getFileName());
		pi.close();
	}
}
