/*
 * Serves stored FTP files through the library's PDF servlet. Records are read from the example
 * pool, and getFTPFile supplies a fresh ExampleFTPFile for the servlet to work with.
 */
package net.raldarel.example;

import net.raldarel.common.data.FTPFile;
import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.servlets.GetFTPFileAsPDF;

public class FileAsPDF extends GetFTPFileAsPDF {
	private static final long serialVersionUID = 1L;

	protected PersistenceInterface getPersistenceInterface() {
		return new PersistenceInterface(Main.POOL);
	}

	protected FTPFile getFTPFile() {
		return new ExampleFTPFile();
	}
}
