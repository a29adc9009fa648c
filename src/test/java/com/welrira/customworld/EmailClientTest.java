/*
 * Checks one call of EmailClient.sendMessage from end to end. A GreenMail SMTP server is started
 * on a free port, and a text file written to a temporary folder is attached to an HTML message.
 * The message the server receives is then taken apart to check its subject, recipient, HTML body
 * and attachment.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

class EmailClientTest {

	@Test
	void htmlMessageWithAnAttachmentReachesTheSmtpServer(@TempDir Path folder) throws Exception {
		// dynamicPort() lets the server take a free port instead of 3025, so the port passed to
		// sendMessage is read back from getSmtp() once the server has started.
		GreenMail server = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		server.start();
		try {
			File invoice = Files.writeString(folder.resolve("Invoice 1001.txt"), "Invoice 1001: 250.00").toFile();
			Vector<String> attachments = new Vector<>();
			attachments.add(invoice.getPath());

			assertTrue(EmailClient.sendMessage("localhost", String.valueOf(server.getSmtp().getPort()), false, false, false,
					"", "", "office@customworld.example", "Custom World", "customer@customworld.example", null, null,
					"Your invoice", "<html><body><p>Please find your <b>invoice</b> attached.</p></body></html>",
					attachments));

			// Blocks for up to 5000 ms until one message has arrived; without it the array read
			// next could still be empty.
			assertTrue(server.waitForIncomingEmail(5000, 1));
			MimeMessage received = server.getReceivedMessages()[0];
			assertEquals("Your invoice", received.getSubject());
			assertEquals("customer@customworld.example",
					((InternetAddress) received.getRecipients(Message.RecipientType.TO)[0]).getAddress());
			// The raw content is re-read as a multipart from its data source. Two parts are
			// expected: the HTML body first, then the file under its own name with the space kept.
			MimeMultipart parts = new MimeMultipart(received.getDataHandler().getDataSource());
			assertEquals(2, parts.getCount());
			BodyPart body = parts.getBodyPart(0);
			assertTrue(body.isMimeType("text/html"));
			assertTrue(GreenMailUtil.getBody(body).contains("<b>invoice</b>"));
			BodyPart attachment = parts.getBodyPart(1);
			assertEquals("Invoice 1001.txt", attachment.getFileName());
			assertEquals("Invoice 1001: 250.00", new String(attachment.getInputStream().readAllBytes()));
		} finally {
			server.stop();
		}
	}
}
