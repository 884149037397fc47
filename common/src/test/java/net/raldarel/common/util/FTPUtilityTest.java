/*
 * Runs FTPUtility against servers on the loopback address: an Apache FtpServer on a free port with
 * one user allowed to write, and an Apache SSHD server for SFTP. Each test starts its own server
 * with its root in a TemporaryFolder, calls upload, download or delete, and checks the files on
 * disk. Failures show as false or an empty array, not as exceptions. The FTP tests also cover a
 * login that lands outside the root and commands the server refuses; the SFTP test covers host key
 * checking against a known_hosts file.
 */
package net.raldarel.common.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FTPUtilityTest {

	/**
	 * A fresh folder for each test, removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Port 0 lets the system choose a free port; the chosen port is read from the listener after
	 * the server starts. The home folder is the server's "/" for this user.
	 */
	private static FtpServerFactory factory(File home) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// WritePermission is needed for the upload and delete calls to succeed.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		return factory;
	}

	@Test
	public void ftpUploadDownloadDelete() throws Exception {
		File home = tmp.newFolder("ftp");
		FtpServerFactory factory = factory(home);
		FtpServer server = factory.createServer();
		server.start();
		try {
			int port = factory.getListener("default").getPort();
			// 10000 bytes of 7, then a short array with CR, LF and -1 bytes, to check that
			// transfers keep bytes as they are.
			byte[] first = new byte[10000];
			Arrays.fill(first, (byte) 7);
			byte[] second = {0, 10, 13, 10, -1};
			// Where "/app/forms/f.bin" lands under the server home.
			File stored = new File(home, "app/forms/f.bin");

			// The missing directories are created, and the second upload replaces the file so it
			// equals the shorter array with no leftover tail.
			assertTrue(FTPUtility.uploadFile("127.0.0.1", port, "ftpuser", "secret", first, "/app/forms/", "f.bin", true));
			assertArrayEquals(first, Files.readAllBytes(stored.toPath()));
			assertTrue(FTPUtility.uploadFile("127.0.0.1", port, "ftpuser", "secret", second, "/app/forms/", "f.bin", true));
			assertArrayEquals(second, Files.readAllBytes(stored.toPath()));

			assertArrayEquals(second, FTPUtility.downloadFile("127.0.0.1", port, "ftpuser", "secret", "/app/forms/", "f.bin"));
			// A missing file and a wrong password both give an empty array.
			assertEquals(0, FTPUtility.downloadFile("127.0.0.1", port, "ftpuser", "secret", "/app/forms/", "g.bin").length);
			assertEquals(0, FTPUtility.downloadFile("127.0.0.1", port, "ftpuser", "wrong", "/app/forms/", "f.bin").length);

			assertTrue(FTPUtility.deleteFile("127.0.0.1", port, "ftpuser", "secret", "/app/forms/", "f.bin"));
			assertFalse(stored.exists());
			// Deleting the file again gives false because it is already gone.
			assertFalse(FTPUtility.deleteFile("127.0.0.1", port, "ftpuser", "secret", "/app/forms/", "f.bin"));
		} finally {
			server.stop();
		}
	}

	// Login lands in /home, not the root; the server refuses to send or delete locked.bin.
	// The limit is under FTPUtility's 30 s timeout, so waiting for a reply that never comes fails.
	@Test(timeout = 20000)
	public void ftpHomeNotRootAndRefusals() throws Exception {
		File root = tmp.newFolder("root");
		// The user's root has a home subfolder, where login lands, and locked.bin sits at the
		// root.
		new File(root, "home").mkdir();
		File locked = new File(root, "locked.bin");
		Files.write(locked.toPath(), new byte[] {1});
		FtpServerFactory factory = factory(root);
		// After login the ftplet moves the session to /home; for RETR or DELE of locked.bin it
		// replies 550 and skips the command.
		factory.setFtplets(new HashMap<>(Collections.singletonMap("t", new DefaultFtplet() {
			public FtpletResult onLogin(FtpSession s, FtpRequest r) throws FtpException {
				s.getFileSystemView().changeWorkingDirectory("/home");
				return null;
			}
			public FtpletResult beforeCommand(FtpSession s, FtpRequest r) throws FtpException, IOException {
				if (!r.getCommand().matches("RETR|DELE") || !r.getArgument().endsWith("locked.bin"))
					return super.beforeCommand(s, r);
				s.write(new DefaultFtpReply(550, "Refused"));
				return FtpletResult.SKIP;
			}
		})));
		FtpServer server = factory.createServer();
		server.start();
		try {
			int port = factory.getListener("default").getPort();
			// The absolute path /app/ resolves from the root, not from /home, so the file lands at
			// root/app.
			assertTrue(FTPUtility.uploadFile("127.0.0.1", port, "ftpuser", "secret", new byte[] {5}, "/app/", "f.bin", true));
			assertTrue(new File(root, "app/f.bin").exists());
			// A refused delete gives false and the file stays; a refused download gives an empty
			// array.
			assertFalse(FTPUtility.deleteFile("127.0.0.1", port, "ftpuser", "secret", "/", "locked.bin"));
			assertTrue(locked.exists());
			assertEquals(0, FTPUtility.downloadFile("127.0.0.1", port, "ftpuser", "secret", "/", "locked.bin").length);
		} finally {
			server.stop();
		}
	}

	// JSch waits without limit on a server that does not answer.
	@Test(timeout = 60000)
	public void sftpUploadChecksHostKey() throws Exception {
		// The SFTP file root and a home folder whose .ssh/known_hosts the client reads.
		Path root = tmp.newFolder("sftp").toPath();
		File home = tmp.newFolder("home");
		// itext brings an old Bouncy Castle that SSHD would pick up and fail on.
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
		// Generates the host key on first use; the same key is loaded again below for known_hosts.
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(keys);
		// Only sftpuser with the password secret can log in.
		sshd.setPasswordAuthenticator((u, p, s) -> "sftpuser".equals(u) && "secret".equals(p));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Sets the SFTP root to the temp folder, so up.txt is written there.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sshd.start();
		// Keeps the real user.home and points it at the temp home, so the client reads this
		// known_hosts; it is restored in finally.
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		try {
			int port = sshd.getPort();
			byte[] data = "sftp bytes\n".getBytes();

			// No known_hosts entry: strict checking refuses the server.
			assertFalse(FTPUtility.uploadSFTPFile("127.0.0.1", port, "sftpuser", "secret", data, "up.txt"));
			assertFalse(Files.exists(root.resolve("up.txt")));

			// The entry uses the "[host]:port key" form, which known_hosts uses for a non-default
			// port.
			PublicKey key = keys.loadKeys(null).iterator().next().getPublic();
			File ssh = new File(home, ".ssh");
			ssh.mkdir();
			Files.write(new File(ssh, "known_hosts").toPath(),
					("[127.0.0.1]:" + port + " " + PublicKeyEntry.toString(key) + "\n").getBytes());

			// Once the key is known, the same upload succeeds and the bytes arrive unchanged.
			assertTrue(FTPUtility.uploadSFTPFile("127.0.0.1", port, "sftpuser", "secret", data, "up.txt"));
			assertArrayEquals(data, Files.readAllBytes(root.resolve("up.txt")));
		} finally {
			System.setProperty("user.home", userHome);
			// Stops the server at once, without waiting for open sessions.
			sshd.stop(true);
		}
	}
}
