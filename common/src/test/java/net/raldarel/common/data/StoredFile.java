/*
 * A concrete FTPFile with fixed local server settings, so the abstract base can be saved and
 * loaded as an entity in the stored-file tests.
 */
package net.raldarel.common.data;

import javax.persistence.Entity;

/** A concrete FTPFile for the tests. */
@Entity
public class StoredFile extends FTPFile {
	public StoredFile() {
	}

	public StoredFile(String path, String fileName) {
		super(path, fileName);
	}

	public String getFTPServer() { return "localhost"; }
	public int getFTPPort() { return 21; }
	public String getFTPUser() { return "user"; }
	public String getFTPPassword() { return "password"; }
}
