/*
 * A concrete FTPFile that returns null or zero for every FTP setting, so the S3 tests can save and
 * load stored files with no FTP server configured.
 */
package net.raldarel.common.data;

import javax.persistence.Entity;

/** An FTPFile without an FTP server, for the stored-file tests. */
@Entity
public class S3TestFile extends FTPFile {
    public S3TestFile() {
    }

    public S3TestFile(String path, String fileName) {
        super(path, fileName);
    }

    public String getFTPServer() {
        return null;
    }

    public int getFTPPort() {
        return 0;
    }

    public String getFTPUser() {
        return null;
    }

    public String getFTPPassword() {
        return null;
    }
}
