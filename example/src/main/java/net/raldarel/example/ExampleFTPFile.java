package net.raldarel.example;

import javax.persistence.Entity;

import net.raldarel.common.data.FTPFile;

/**
 * The example's stored file. It has no FTP server, so the connection details are empty.
 */
@Entity
public class ExampleFTPFile extends FTPFile {

	public ExampleFTPFile() {
		super();
	}

	public ExampleFTPFile(String path, String fileName) {
		super(path, fileName);
	}

	public String getFTPServer() {
		return "localhost";
	}

	public int getFTPPort() {
		return 21;
	}

	public String getFTPUser() {
		return "";
	}

	public String getFTPPassword() {
		return "";
	}
}
