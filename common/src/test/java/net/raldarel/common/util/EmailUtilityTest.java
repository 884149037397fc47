/*
 * Each test starts a GreenMail SMTP server on a free port with the account me/secret, sends mail
 * through EmailUtility, and reads what arrived from GreenMail's in-memory mailboxes. The server is
 * stopped after each test, so every test starts with empty mailboxes. The checks cover the To, Cc
 * and Reply-To handling, the HTML body, attachment parts with their names and bytes, and the false
 * result when login fails, the server is down or an address is invalid.
 */
package net.raldarel.common.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class EmailUtilityTest {

	private GreenMail mail;
	private String port;

	@Before
	public void start() {
		// dynamicPort takes a free port, which is read after start and kept as a string because
		// the sender takes the port as text.
		mail = new GreenMail(ServerSetup.SMTP.dynamicPort());
		mail.start();
		// Senders must log in with these credentials; a wrong password is refused.
		mail.setUser("me@localhost", "me", "secret");
		port = String.valueOf(mail.getSmtp().getPort());
	}

	@After
	public void stop() {
		mail.stop();
	}

	/** The messages in one mailbox, which GreenMail makes for each recipient. */
	private MimeMessage[] inbox(String email) throws Exception {
		// Looks up the user for the address and turns its stored messages into MimeMessages in
		// arrival order.
		return mail.getManagers().getImapHostManager().getInbox(mail.getUserManager().getUserByEmail(email))
				.getMessages().stream().map(m -> m.getMimeMessage()).toArray(MimeMessage[]::new);
	}

	@Test
	public void sendHtmlEmailReachesToAndCc() throws Exception {
		// Arguments are host, user, password, port, reply-to, from, to list, cc list, subject and
		// HTML body.
		assertTrue(EmailUtility.sendHtmlEmail("127.0.0.1", "me", "secret", port, "help@localhost", "me@localhost",
				Arrays.asList("to@localhost"), Arrays.asList("cc@localhost"), "Hello", "<b>Hi</b>"));
		// The To and the Cc recipient each get the same subject, HTML content and Reply-To header.
		for (String box : new String[] {"to@localhost", "cc@localhost"}) {
			MimeMessage m = inbox(box)[0];
			assertEquals("Hello", m.getSubject());
			assertTrue(m.isMimeType("text/html"));
			assertEquals("<b>Hi</b>", m.getContent());
			assertEquals("help@localhost", m.getHeader("Reply-To", null));
		}

		// Reply-To equal to the sender is left out.
		assertTrue(EmailUtility.sendHtmlEmail("127.0.0.1", "me", "secret", port, "me@localhost", "me@localhost",
				Arrays.asList("to@localhost"), Arrays.<String>asList(), "Again", "<i>x</i>"));
		// Index 1 is the second message in that mailbox.
		assertNull(inbox("to@localhost")[1].getHeader("Reply-To"));

		// A failed login returns false instead of throwing, and nothing is delivered: the mailbox
		// still holds two messages.
		assertFalse(EmailUtility.sendHtmlEmail("127.0.0.1", "me", "wrong", port, null, "me@localhost",
				Arrays.asList("to@localhost"), Arrays.<String>asList(), "No", "x"));
		assertEquals(2, inbox("to@localhost").length);
		// With the server stopped, the failed connection also gives false.
		mail.stop();
		assertFalse(EmailUtility.sendHtmlEmail("127.0.0.1", "me", "secret", port, null, "me@localhost",
				Arrays.asList("to@localhost"), Arrays.<String>asList(), "No", "x"));
	}

	@Test
	public void sendHtmlEmailWithAttachments() throws Exception {
		// getEmailList splits on commas and semicolons and drops the spaces around each address.
		List<String> to = EmailUtility.getEmailList("to@localhost, two@localhost;three@localhost");
		assertEquals(Arrays.asList("to@localhost", "two@localhost", "three@localhost"), to);
		byte[] pdf = "%PDF-1.4 test".getBytes();
		// These bytes include 0 and -1, so the attachment must carry raw binary unchanged.
		byte[] txt = {1, 2, 3, 0, -1};
		assertTrue(EmailUtility.sendHtmlEmailWithAttachments("127.0.0.1", "me", "secret", port, null,
				"me@localhost", to, Arrays.<String>asList(), "Files", "<p>See files</p>",
				Arrays.asList(pdf, txt), Arrays.asList("report.pdf", "data.bin")));

		MimeMessage m = inbox("three@localhost")[0];
		assertEquals("Files", m.getSubject());
		Multipart mp = (Multipart) m.getContent();
		// Three parts: the HTML body first, then the attachments in list order; a .pdf name gives
		// application/pdf and the .bin name gives application/octet-stream.
		assertEquals(3, mp.getCount());
		assertTrue(mp.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<p>See files</p>", mp.getBodyPart(0).getContent());
		BodyPart p = mp.getBodyPart(1);
		assertTrue(p.isMimeType("application/pdf"));
		assertEquals("report.pdf", p.getFileName());
		assertArrayEquals(pdf, p.getInputStream().readAllBytes());
		p = mp.getBodyPart(2);
		assertTrue(p.isMimeType("application/octet-stream"));
		assertEquals("data.bin", p.getFileName());
		assertArrayEquals(txt, p.getInputStream().readAllBytes());
	}

	@Test
	public void attachmentsMailWithBadAddressIsNotSent() throws Exception {
		// One bad Cc address makes the whole send return false, and the server receives no message
		// at all.
		assertFalse(EmailUtility.sendHtmlEmailWithAttachments("127.0.0.1", "me", "secret", port, null, "me@localhost",
				Arrays.asList("to@localhost"), Arrays.asList("not an address"), "Bad", "x",
				Arrays.<byte[]>asList(), Arrays.<String>asList()));
		assertEquals(0, mail.getReceivedMessages().length);
	}
}
