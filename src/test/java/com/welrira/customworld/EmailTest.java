/*
 * Tests the program's e-mail jobs end to end: saving a user's SMTP settings, e-mailing a customer,
 * e-mailing an invoice, replying and forwarding, action e-mails, reminders, and importing inbox
 * mail into contact history. SMTP mail goes to a GreenMail server on a free local port, whose
 * address program writes into the SYSTEM user's tblUserEmail row. With Params.useOutlookEmail set,
 * the tests instead read .eml files from the Sent Items, Drafts and Inbox folders under the folder
 * named by the customworld.outlook.folder property. click and clickAndAnswer queue button clicks
 * on the event thread, and clickAndAnswer also closes the message boxes that follow. received and
 * parts turn each mail back into a javax.mail message and reduce it to its body and attachment
 * names.
 */
package com.welrira.customworld;

import static com.welrira.customworld.CustomersTest.addCustomer;
import static com.welrira.customworld.CustomersTest.button;
import static com.welrira.customworld.CustomersTest.call;
import static com.welrira.customworld.CustomersTest.closeWindows;
import static com.welrira.customworld.CustomersTest.components;
import static com.welrira.customworld.CustomersTest.get;
import static com.welrira.customworld.CustomersTest.queryInt;
import static com.welrira.customworld.CustomersTest.showCustomer;
import static com.welrira.customworld.CustomersTest.type;
import static com.welrira.customworld.CustomersTest.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** The e-mail jobs, by SMTP to a local mail server and through the Outlook stand-in's mailbox folder. */
class EmailTest {

	/**
	 * Started once in program and stopped in stop; its mailboxes are purged before each test so
	 * that received sees only that test's mail.
	 */
	private static GreenMail smtp;

	@TempDir
	static Path folder;

	@BeforeAll
	static void program() throws Exception {
		TestDatabase.start();
		CustomersTest.startProgram();
		// Port 0 lets the server take any free port; smtp.getSmtp().getPort() gives the real port
		// used below.
		smtp = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// The sending user's outgoing mail settings, as User Email saves them
		TestDatabase.execute(" delete from tblUserEmail where UserID = 'SYSTEM'");
		TestDatabase.execute(" insert into tblUserEmail (UserID, SMTPEmailAddress, SMTPEmailName, SMTPHostname, SMTPPort, SMTPRequiresTLS, SMTPRequiresSSL,"
				+ " SMTPRequiresAuthentication, SMTPUsername, SMTPPassword) values ('SYSTEM', 'office@customworld.example', 'Custom World', 'localhost', '"
				+ smtp.getSmtp().getPort() + "', 'F', 'F', 'F', 'office', 'secret')");
		// Sent and imported attachments are copied under this temp directory, into a subfolder per
		// e-mail ID.
		Params.attachmentDirectory = Files.createDirectories(folder.resolve("Attachments")).toString();
		System.setProperty("customworld.outlook.folder", folder.resolve("Outlook").toString());
		System.setProperty("customworld.outlook.user", "Office <office@customworld.example>");
		System.setProperty("customworld.outlook.accounts", "Custom World <office@customworld.example>;Sales <sales@customworld.example>");
	}

	@AfterAll
	static void stop() {
		smtp.stop();
	}

	@BeforeEach
	void smtpByDefault() throws Exception {
		// Closing the leftover windows first keeps a dialog from an earlier test from being found
		// by its title.
		closeWindows();
		Params.userID = "SYSTEM";
		// SMTP sending is the default again here because one test switches the mail-folder mode
		// on.
		Params.useOutlookEmail = false;
		Params.outlookApplication = null;
		smtp.purgeEmailFromAllMailboxes();
	}

	@AfterEach
	void close() throws Exception {
		// Reset after each test as well, so a failing test does not leave the mail-folder mode on
		// for the rest.
		Params.useOutlookEmail = false;
		closeWindows();
	}

	// ----- driving the dialogs -----

	/** Clicks a button on the event thread, as a user does, without waiting for what it opens. */
	static void click(JButton button) {
		// invokeLater leaves the test thread free while a modal dialog opened by the click is
		// showing.
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Clicks a button on the event thread as a user does and closes the message boxes its action shows until the action
	 * ends, giving them as "title: message" (a message closed first by another watcher is not given).
	 */
	static List<String> clickAndAnswer(JButton button) throws Exception {
		// Set in a finally block on the event thread, so the loop below ends even when the action
		// throws.
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean(false);
		SwingUtilities.invokeLater(() -> {
			try {
				button.doClick();
			} finally {
				done.set(true);
			}
		});
		List<String> messages = new ArrayList<>();
		List<Window> answered = new ArrayList<>();
		// Runs up to 600 rounds of 50 ms (about 30 seconds). A modal box keeps doClick from
		// returning, so the loop must close each one before done can be set.
		for (int i = 0; i < 600 && !done.get(); i++) {
			for (Window window : Window.getWindows()) {
				// answered stops a window that is already being disposed from being recorded again
				// in a later round.
				if (window instanceof Dialog && window.isShowing() && !answered.contains(window)) {
					List<JOptionPane> panes = components((Container) window, JOptionPane.class);
					// Dialogs without a JOptionPane, such as the e-mail dialog itself, are left
					// open.
					if (panes.isEmpty()) continue;
					answered.add(window);
					// Recorded as the title, then ": ", then the message, for example "Error:
					// Please enter a recipient".
					messages.add(((Dialog) window).getTitle() + ": " + panes.get(0).getMessage());
					SwingUtilities.invokeLater(window::dispose);
				}
			}
			Thread.sleep(50);
		}
		// Fails if the action is still running after all the rounds.
		assertTrue(done.get(), "the action did not end");
		return messages;
	}

	/** Sends every e-mail dialog showing. */
	static void sendAll() throws Exception {
		for (Window window : Window.getWindows()) {
			// The e-mail dialog is a Frame titled "Send An Email", not a Dialog.
			if (window.isShowing() && window instanceof java.awt.Frame && "Send An Email".equals(((java.awt.Frame) window).getTitle())) {
				for (java.awt.event.WindowListener listener : window.getWindowListeners()) {
					// The listener is an inner class of EmailParameterDialog, and its this$0 field
					// refers back to the dialog object.
					if (listener.getClass().getEnclosingClass() == EmailParameterDialog.class) send((EmailParameterDialog) get(listener, "this$0"));
				}
			}
		}
	}

	/** Sends the e-mail of the dialog: no error may be shown. */
	static void send(EmailParameterDialog dialog) throws Exception {
		// Every box shown must start with "Email: The email has been sent"; a send that shows no
		// box at all also passes.
		List<String> messages = clickAndAnswer((JButton) get(dialog, "okay"));
		for (String message : messages) assertTrue(message.startsWith("Email: The email has been sent"), message);
	}

	/** The e-mail dialog showing, and the object behind it. */
	static EmailParameterDialog emailDialog() throws Exception {
		Window window = window("Send An Email");
		for (java.awt.event.WindowListener listener : window.getWindowListeners()) {
			if (listener.getClass().getEnclosingClass() == EmailParameterDialog.class) return (EmailParameterDialog) get(listener, "this$0");
		}
		throw new AssertionError("no e-mail dialog");
	}

	static MimeMessage received(String subject) throws Exception {
		// Waits up to 10 seconds for at least one mail, so the wanted subject must be among those
		// already received by then.
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		for (jakarta.mail.internet.MimeMessage message : smtp.getReceivedMessages()) {
			// GreenMail gives jakarta.mail messages while these tests use javax.mail. The whole
			// message text is turned into bytes with ISO-8859-1, which maps each char from 0 to
			// 255 to one byte, and then parsed again.
			if (subject.equals(message.getSubject())) return parse(GreenMailUtil.getWholeMessage(message).getBytes("ISO-8859-1"));
		}
		throw new AssertionError("no mail " + subject);
	}

	static MimeMessage parse(byte[] mail) throws Exception {
		// The empty-Properties session is used only to parse the message, not to send anything.
		return new MimeMessage(Session.getInstance(new Properties()), new java.io.ByteArrayInputStream(mail));
	}

	static MimeMessage parse(File mail) throws Exception {
		try (InputStream input = new FileInputStream(mail)) {
			return new MimeMessage(Session.getInstance(new Properties()), input);
		}
	}

	/** The HTML body and the names of the attachments of a mail. */
	static List<String> parts(MimeMessage message) throws Exception {
		// Within a multipart, an attachment gives its file name, a nested multipart gives the
		// content of its first part, and any other part gives its content as text. A single-part
		// mail gives just its content, so index 0 is the body whenever the body comes first.
		List<String> parts = new ArrayList<>();
		Object content = message.getContent();
		if (content instanceof MimeMultipart) {
			MimeMultipart multipart = (MimeMultipart) content;
			for (int i = 0; i < multipart.getCount(); i++) {
				MimeBodyPart part = (MimeBodyPart) multipart.getBodyPart(i);
				if (part.getFileName() != null) parts.add(part.getFileName());
				else if (part.getContent() instanceof MimeMultipart) parts.add(String.valueOf(((MimeMultipart) part.getContent()).getBodyPart(0).getContent()));
				else parts.add(String.valueOf(part.getContent()));
			}
		} else {
			parts.add(String.valueOf(content));
		}
		return parts;
	}

	static long customerWithEmail(String forenames, String surname, String postcode, String email) throws Exception {
		// Adds the customer through a new Customers window with a fixed street and phone number.
		return addCustomer(new Customers(), forenames, surname, "1 Mail Street", postcode, "01224 200000", email);
	}

	static long standardLetter(long id, String name, String text) throws Exception {
		// Name and text are placed in the SQL inside quotes, so neither may contain a single
		// quote.
		TestDatabase.execute(" insert into tblStandardLetter (ID, Name, LetterText) values (" + id + ", '" + name + "', '" + text + "')");
		return id;
	}

	// ----- the jobs -----

	@Test
	void userEmailSettingsAreSavedAndTheTestEmailArrives() throws Exception {
		// A separate MAILTEST user keeps these settings from changing the SYSTEM row that the
		// other tests send through.
		TestDatabase.execute(" insert into tblUser (UserID, UserName, Password, UserTypeID, Department, EmployeeID) values ('MAILTEST', 'Mail Test', 'x', 0, 3, 0)");
		UserEmail settings = new UserEmail();
		type(settings, "smtpEmailAddress", "designer@customworld.example");
		type(settings, "smtpEmailName", "Designer");
		type(settings, "smtpHostname", "localhost");
		type(settings, "smtpPort", String.valueOf(smtp.getSmtp().getPort()));
		type(settings, "smtpUsername", "designer");
		type(settings, "smtpPassword", "secret");
		settings.save("MAILTEST");
		// Committing on "db" lets the second UserEmail read back what was saved.
		DatabaseManager.commit("db");

		UserEmail shown = new UserEmail();
		shown.find("MAILTEST");
		assertEquals("localhost", ((javax.swing.text.JTextComponent) get(shown, "smtpHostname")).getText());
		assertEquals(String.valueOf(smtp.getSmtp().getPort()), ((javax.swing.text.JTextComponent) get(shown, "smtpPort")).getText());
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.add(shown);
		// Every box the Test button shows must be the success message.
		for (String message : clickAndAnswer(button(shown, "Test"))) assertEquals("Test Email: A test email was sent succesfully", message);
		MimeMessage test = received("Test email");
		// The test mail goes to the user's own address, sent under the name Designer.
		assertEquals("designer@customworld.example", ((InternetAddress) test.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		assertEquals("Designer", ((InternetAddress) test.getFrom()[0]).getPersonal());
		frame.dispose();
	}

	/** E-mails the customer from Customer Details with a standard letter and an attachment; gives the dialog before Send. */
	static EmailParameterDialog emailCustomer(String surname, String letterName, File attachment) throws Exception {
		Customer customer = showCustomer(surname);
		// Opens the e-mail dialog the way the Customer Details action does.
		call(customer, "emailCustomer");
		EmailParameterDialog dialog = emailDialog();
		((JComboBox<?>) get(dialog, "standardLetter")).setSelectedItem(letterName);
		type(dialog, "subject", "Your kitchen design");
		((EmailMessageAttachments) get(dialog, "messageAttachments")).addAttachments(new File[] {attachment});
		return dialog;
	}

	@Test
	void customerIsEmailedByLetterAndAttachmentOverSmtp() throws Exception {
		long id = customerWithEmail("Ailsa", "Merganser", "MG1 1AA", "ailsa@customer.example");
		// The letter ID is 940000 plus the customer ID, so it differs between runs; @CustomerName
		// is filled with forenames then surname.
		standardLetter(940000 + id, "Merganser design", "<p>Dear @CustomerName,</p><p>Your design is ready.</p>");
		File plan = Files.writeString(folder.resolve("plan-" + id + ".txt"), "Kitchen plan").toFile();
		send(emailCustomer("Merganser", "Merganser design", plan));

		MimeMessage mail = received("Your kitchen design");
		assertEquals("ailsa@customer.example", ((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		List<String> parts = parts(mail);
		assertTrue(parts.get(0).contains("Dear Ailsa Merganser,"), parts.get(0));
		assertEquals(plan.getName(), parts.get(1));

		// The e-mail is found through its contact-history row of type 1. The checks then cover the
		// tblEmail row, the copy of the attachment under attachmentDirectory/emailID, and one
		// attachment row.
		int emailID = queryInt(" select EmailID from tblContactHistory where CustomerID = " + id + " and ContactType = 1");
		assertEquals(1, queryInt(" select count(*) from tblEmail where ID = " + emailID + " and Subject = 'Your kitchen design' and Attachments = 'T'"));
		assertTrue(new File(Params.attachmentDirectory, emailID + File.separator + plan.getName()).isFile());
		assertEquals(1, queryInt(" select count(*) from tblEmailAttachment where EmailID = " + emailID));
	}

	@Test
	void aSendTheMailServerRefusesKeepsTheComposedEmail() throws Exception {
		customerWithEmail("Morven", "Smew", "SM3 3CC", "morven@customer.example");
		int closedPort;
		// Binds a free port and closes it straight away, so nothing is listening there and the
		// connection is refused.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The finally block below puts the real port back, so later tests can send again.
		TestDatabase.execute(" update tblUserEmail set SMTPPort = '" + closedPort + "' where UserID = 'SYSTEM'");
		try {
			call(showCustomer("Smew"), "emailCustomer");
			EmailParameterDialog dialog = emailDialog();
			type(dialog, "subject", "Your fitting date");
			List<String> messages = clickAndAnswer((JButton) get(dialog, "okay"));
			// The first box must be titled Error, and afterwards the dialog must still show with
			// the subject the user typed.
			assertTrue(messages.get(0).startsWith("Error: "), messages.toString());
			assertEquals("Your fitting date", ((JTextComponent) get(emailDialog(), "subject")).getText());
		} finally {
			TestDatabase.execute(" update tblUserEmail set SMTPPort = '" + smtp.getSmtp().getPort() + "' where UserID = 'SYSTEM'");
		}
	}

	@Test
	void customerIsEmailedThroughOutlook() throws Exception {
		long id = customerWithEmail("Eilidh", "Goosander", "GO2 2BB", "eilidh@customer.example");
		standardLetter(950000 + id, "Goosander design", "<p>Dear @CustomerName,</p><p>Your design is ready.</p>");
		File plan = Files.writeString(folder.resolve("elevations-" + id + ".txt"), "Elevations").toFile();
		// Switches to the mail-folder mode; the @AfterEach method switches it back off.
		Params.useOutlookEmail = true;
		EmailParameterDialog dialog = emailCustomer("Goosander", "Goosander design", plan);
		((JComboBox<?>) get(dialog, "outlookAccount")).setSelectedItem("Sales");
		((JComboBox<?>) get(dialog, "importanceType")).setSelectedIndex(1);
		send(dialog);

		// Every file in Sent Items is parsed and the one addressed to this customer is kept, since
		// the folder may hold mail from other tests.
		File[] sent = folder.resolve("Outlook").resolve("Sent Items").toFile().listFiles();
		MimeMessage mail = null;
		for (File file : sent) {
			MimeMessage message = parse(file);
			if ("eilidh@customer.example".equals(((InternetAddress) message.getRecipients(Message.RecipientType.TO)[0]).getAddress())) mail = message;
		}
		assertEquals("Your kitchen design", mail.getSubject());
		assertEquals("sales@customworld.example", ((InternetAddress) mail.getFrom()[0]).getAddress());
		assertEquals("high", mail.getHeader("Importance", null));
		List<String> parts = parts(mail);
		assertTrue(parts.get(0).contains("Dear Eilidh Goosander,"), parts.get(0));
		assertTrue(parts.contains(plan.getName()), parts.toString());
		assertEquals(1, queryInt(" select count(*) from tblContactHistory where CustomerID = " + id + " and ContactType = 1"));
	}

	/** The parent of the invoices panel, as Job is. */
	public static class InvoiceJob {
		/**
		 * Gives JobInvoices the customer ID and e-mail address; save and refreshContactHistory do
		 * nothing.
		 */
		private final long customerID;
		private final String email;

		InvoiceJob(long customerID, String email) {
			this.customerID = customerID;
			this.email = email;
		}

		public void save() {
		}

		public Long getCustomerID() {
			return customerID;
		}

		public String getCustomerEmailAddress() {
			return email;
		}

		public void refreshContactHistory() {
		}
	}

	@Test
	void invoiceIsEmailedWithItsPdf() throws Exception {
		long id = customerWithEmail("Innes", "Smewfield", "SM3 3CC", "innes@customer.example");
		// The job ID is 960000 plus the customer ID; the invoice number becomes "INV" plus the
		// customer ID.
		long jobID = 960000 + id;
		TestDatabase.execute(" insert into tblJob (ID, CustomerID) values (" + jobID + ", " + id + ")");
		TestDatabase.execute(" insert into tblJobInvoice (JobID, ID, InvoiceNumber, InvoiceType, InvoicePercentage, InvoiceAmount) values ("
				+ jobID + ", 1, 'INV" + id + "', 'Deposit', 25, 1250)");
		// The report object is created only when no earlier test has made one.
		if (Params.crystalReport == null) Params.crystalReport = new CrystalReport();
		JobInvoices invoices = new JobInvoices(new InvoiceJob(id, "innes@customer.example"), Params.frame);
		invoices.find(jobID);
		call(invoices, "emailInvoice");
		send(emailDialog());

		MimeMessage mail = received("Invoice INV" + id);
		assertEquals("innes@customer.example", ((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		// Part 0 is the body and part 1 is the PDF, named "Invoice", then the invoice number, then
		// ".pdf".
		MimeBodyPart pdf = (MimeBodyPart) parts.getBodyPart(1);
		assertEquals("InvoiceINV" + id + ".pdf", pdf.getFileName());
		// PDFBox pulls the text out of the attached PDF so its contents can be checked.
		try (org.apache.pdfbox.pdmodel.PDDocument document = org.apache.pdfbox.pdmodel.PDDocument.load(pdf.getInputStream())) {
			String text = new org.apache.pdfbox.text.PDFTextStripper().getText(document);
			assertTrue(text.contains("Invoice"), text);
			assertTrue(text.contains("InvoiceID = 1"), text);
		}
	}

	/** A mail received from the customer, kept in contact history as an import keeps it. */
	static void receivedEmail(long customerID, long emailID) throws Exception {
		// A tblEmail row as the import keeps received mail: from the customer, with a partner in
		// CC and an HTML body.
		TestDatabase.execute(" insert into tblEmail (ID, FromList, ToList, CCList, BCCList, Subject, MessageContentType, Attachments, Importance, MessageText) values ("
				+ emailID + ", 'morven@customer.example', 'office@customworld.example', 'partner@customer.example', '', 'Worktop colours', 'text/html', 'F', 0,"
				+ " '<html><body><p>Could we see the oak worktops?</p></body></html>')");
		// ContactType 1 with MadeOrReceived 2 marks it as a received e-mail, while the sent mails
		// counted later have MadeOrReceived 1.
		TestDatabase.execute(" insert into tblContactHistory (CustomerID, ID, ContactDateTime, ContactType, MadeOrReceived, UserID, ContactNotes, EmailID) values ("
				+ customerID + ", 1, CURRENT_TIMESTAMP, 1, 2, 'SYSTEM', 'Worktop colours', " + emailID + ")");
	}

	@Test
	void receivedEmailIsRepliedToRepliedToAllAndForwarded() throws Exception {
		long id = customerWithEmail("Morven", "Shovelerson", "SH4 4DD", "morven@customer.example");
		receivedEmail(id, 970000 + id);
		Customer customer = showCustomer("Shovelerson");
		ContactHistory history = (ContactHistory) get(customer, "contactHistory");
		// contactDetail is private, so it is invoked by reflection with (byte) 0 and 0; the
		// reading pane is then read from the history's details field.
		java.lang.reflect.Method view = ContactHistory.class.getDeclaredMethod("contactDetail", byte.class, int.class);
		view.setAccessible(true);
		view.invoke(history, (byte) 0, 0);
		EmailReadingPane pane = (EmailReadingPane) get(get(history, "details"), "emailMessageDetails");

		// click rather than clickAndAnswer, because the reply opens the e-mail dialog, which
		// emailDialog then waits for.
		click((JButton) get(pane, "reply"));
		EmailParameterDialog reply = emailDialog();
		// A reply's subject is the original's with "RE: " in front.
		assertEquals("RE: Worktop colours", ((javax.swing.text.JTextComponent) get(reply, "subject")).getText());
		send(reply);
		MimeMessage mail = received("RE: Worktop colours");
		assertEquals("morven@customer.example", ((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		assertTrue(parts(mail).get(0).contains("Could we see the oak worktops?"));
		// The reply adds one sent entry to the customer's contact history.
		assertEquals(1, queryInt(" select count(*) from tblContactHistory where CustomerID = " + id + " and ContactType = 1 and MadeOrReceived = 1"));

		// The reply-all mail has the same subject as the reply, so the mailbox is purged first or
		// received could return the earlier mail.
		smtp.purgeEmailFromAllMailboxes();
		click((JButton) get(pane, "replyAll"));
		EmailParameterDialog replyAll = emailDialog();
		send(replyAll);
		mail = received("RE: Worktop colours");
		// Reply-all keeps the original CC address.
		assertEquals("partner@customer.example", ((InternetAddress) mail.getRecipients(Message.RecipientType.CC)[0]).getAddress());

		smtp.purgeEmailFromAllMailboxes();
		click((JButton) get(pane, "forward"));
		EmailParameterDialog forward = emailDialog();
		// A forward starts with no recipient, so one is typed in.
		type(forward, "toList", "fitter@customworld.example");
		send(forward);
		// A forward is not linked to the customer, so no message follows it
		mail = received("FW: Worktop colours");
		assertEquals("fitter@customworld.example", ((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		// Still two entries: the forward added none.
		assertEquals(2, queryInt(" select count(*) from tblContactHistory where CustomerID = " + id + " and ContactType = 1 and MadeOrReceived = 1"));
	}

	@Test
	void designAppointmentAndDepositRaiseActionEmails() throws Exception {
		long id = customerWithEmail("Calum", "Eiderton", "EI5 5EE", "calum@customer.example");
		long jobID = 980000 + id;
		TestDatabase.execute(" insert into tblJob (ID, CustomerID) values (" + jobID + ", " + id + ")");
		// Two action rows, ActionID 0 and 1, each with its own standard letter whose ID equals the
		// action row's ID.
		TestDatabase.execute(" insert into tblActionEmail (ID, ActionID, StandardLetterID, EmailSubject) values (" + jobID + ", 0, "
				+ standardLetter(jobID, "Eiderton appointment", "<p>Dear @CustomerName, your design appointment is booked.</p>") + ", 'Eiderton design appointment')");
		TestDatabase.execute(" insert into tblActionEmail (ID, ActionID, StandardLetterID, EmailSubject) values (" + (jobID + 1) + ", 1, "
				+ standardLetter(jobID + 1, "Eiderton deposit", "<p>Dear @CustomerName, thank you for your deposit.</p>") + ", 'Eiderton deposit received')");

		// As Appointment does on saving a new design appointment, and JobInvoicePayments on a deposit
		// (each rule of the action pre-fills an e-mail of its own)
		new ProcessActionEmail(0, jobID, 0, 0, Params.frame);
		// Sends whatever e-mail dialogs the action opened.
		sendAll();
		new ProcessActionEmail(0, jobID, 0, 1, Params.frame);
		sendAll();

		// Waits for both mails before checking either, since received only waits for the first.
		assertTrue(smtp.waitForIncomingEmail(10000, 2));
		assertTrue(parts(received("Eiderton design appointment")).get(0).contains("Dear Calum Eiderton, your design appointment is booked."));
		assertTrue(parts(received("Eiderton deposit received")).get(0).contains("Dear Calum Eiderton, thank you for your deposit."));
		// ContactNotes is cast to varchar(200) before LIKE, and only the start of the note is
		// matched.
		assertEquals(1, queryInt(" select count(*) from tblContactHistory where CustomerID = " + id
				+ " and cast(ContactNotes as varchar(200)) like 'Eiderton appointment email sent to the customer%'"));
		assertEquals(1, queryInt(" select count(*) from tblContactHistory where CustomerID = " + id
				+ " and cast(ContactNotes as varchar(200)) like 'Eiderton deposit email sent to the customer%'"));
		// The action rows are removed so they cannot fire during later tests.
		TestDatabase.execute(" delete from tblActionEmail where ID in (" + jobID + ", " + (jobID + 1) + ")");
	}

	@Test
	void employeeReminderIsPutInOutlook() throws Exception {
		java.util.Calendar taxDue = Params.getCurrentDate();
		// A tax expiry 10 days ahead should put the vehicle's employee on the reminders list.
		taxDue.add(java.util.Calendar.DATE, 10);
		TestDatabase.execute(" insert into tblCompanyVehicle (ID, TaxExpiryDate) values (990001, '" + new java.sql.Date(taxDue.getTimeInMillis()) + "')");
		TestDatabase.execute(" insert into tblEmployee (ID, Forenames, Surname, EmailAddress, CompanyVehicleID) values (990001, 'Fergus', 'Pochardson',"
				+ " 'fergus@customworld.example', 990001)");
		Reminders reminders = new Reminders();
		reminders.init();
		JTable table = (JTable) get(reminders, "remindersTable");
		int row = -1;
		for (int i = 0; i < table.getRowCount(); i++) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				// Keeps the last row in which any column mentions the employee's surname.
				if (String.valueOf(table.getValueAt(i, column)).contains("Pochardson")) row = i;
			}
		}
		assertTrue(row >= 0, "no reminder for the employee");
		table.setRowSelectionInterval(row, row);
		// The reminder e-mail is written to the Drafts folder rather than sent.
		call(reminders, "emailEmployee");

		File[] drafts = folder.resolve("Outlook").resolve("Drafts").toFile().listFiles();
		// Exactly one draft is expected, so the Drafts folder must hold nothing else.
		assertEquals(1, drafts.length);
		MimeMessage mail = parse(drafts[0]);
		assertEquals("Item Due Reminder", mail.getSubject());
		assertEquals("fergus@customworld.example", ((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
	}

	/** A mail as it lands in the mailbox's Inbox. */
	static void inboxMail(String name, String from, String subject, String body, File attachment) throws Exception {
		// The session serves only to build the message; nothing is sent.
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(new InternetAddress(from));
		message.setRecipients(Message.RecipientType.TO, "office@customworld.example");
		message.setSubject(subject);
		message.setSentDate(new java.util.Date());
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart html = new MimeBodyPart();
		// The HTML body is declared as UTF-8 so the import reads it as HTML text.
		html.setContent(body, "text/html; charset=UTF-8");
		multipart.addBodyPart(html);
		if (attachment != null) {
			MimeBodyPart part = new MimeBodyPart();
			part.attachFile(attachment);
			multipart.addBodyPart(part);
		}
		message.setContent(multipart);
		// saveChanges fills in headers such as Message-ID and the content types before the message
		// is written.
		message.saveChanges();
		File inbox = folder.resolve("Outlook").resolve("Inbox").toFile();
		inbox.mkdirs();
		// The mail is written as a file into the Inbox folder, which is created if it is missing.
		try (FileOutputStream output = new FileOutputStream(new File(inbox, name))) {
			message.writeTo(output);
		}
	}

	@Test
	void twoInboxEmailsAreImportedIntoContactHistory() throws Exception {
		long id = customerWithEmail("Shona", "Wigeonby", "WI6 6FF", "shona@customer.example");
		File photo = Files.writeString(folder.resolve("kitchen-photo.txt"), "photo").toFile();
		// Mail a comes from the customer under a display name, b from the bare address with an
		// attachment, and c from someone else.
		inboxMail("a-" + id + ".eml", "Shona Wigeonby <shona@customer.example>", "Measurements", "<html><body><p>The room is 4m by 3m.</p></body></html>", null);
		inboxMail("b-" + id + ".eml", "shona@customer.example", "Photo of the kitchen", "<html><body><p>Photo attached.</p></body></html>", photo);
		inboxMail("c-" + id + ".eml", "someone@else.example", "Unrelated", "<html><body><p>Other.</p></body></html>", null);
		Customer customer = showCustomer("Wigeonby");
		ContactHistory history = (ContactHistory) get(customer, "contactHistory");

		// In the Import Email dialog, as soon as it opens: the customer's mails are listed; both are chosen
		int[] listed = { -1 };
		// The import dialog is modal and opens during the click, so a global AWT listener handles
		// it as soon as it opens.
		java.awt.event.AWTEventListener chooser = event -> {
			if (event.getID() == java.awt.event.WindowEvent.WINDOW_OPENED && event.getSource() instanceof Dialog
					&& ((Dialog) event.getSource()).getTitle().endsWith("Import Email")) {
				Container dialog = (Container) event.getSource();
				JTable table = components(dialog, JTable.class).get(0);
				listed[0] = table.getRowCount();
				// Selects every listed mail before pressing Ok.
				table.setRowSelectionInterval(0, table.getRowCount() - 1);
				button(dialog, "Ok").doClick();
			}
		};
		// Only window events reach the listener, and the finally block removes it again.
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(chooser, java.awt.AWTEvent.WINDOW_EVENT_MASK);
		try {
			// The button on the right of the Contact History tab's button bar
			clickAndAnswer(button(history, "Import Emails ..."));
		} finally {
			java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(chooser);
		}
		// Only the two mails from the customer's address must be listed; the unrelated one is left
		// out.
		assertEquals(2, listed[0]);
		// Polls for up to 10 seconds until both contact-history rows exist.
		for (int i = 0; i < 100 && queryInt(" select count(*) from tblContactHistory where CustomerID = " + id) < 2; i++) Thread.sleep(100);

		assertEquals(2, queryInt(" select count(*) from tblContactHistory where CustomerID = " + id + " and ContactType = 1 and MadeOrReceived = 2"));
		int photoEmail = queryInt(" select ID from tblEmail where Subject = 'Photo of the kitchen'");
		assertEquals(1, queryInt(" select count(*) from tblEmailAttachment where EmailID = " + photoEmail));
		// The photo is copied under attachmentDirectory into the subfolder named after its e-mail
		// ID.
		assertTrue(new File(Params.attachmentDirectory, photoEmail + File.separator + "kitchen-photo.txt").isFile());
		assertEquals(1, queryInt(" select count(*) from tblEmail where Subject = 'Measurements' and cast(MessageText as varchar(500)) like '%The room is 4m by 3m.%'"));
		assertEquals(1, queryInt(" select count(*) from tblContactHistory where CustomerID = " + id
				+ " and cast(ContactNotes as varchar(200)) like 'Email received from the customer%Photo of the kitchen%'"));
		// Running an empty task on the event thread flushes the queued work, so the
		// contact-history table has been refreshed before it is counted.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(2, ((JTable) get(history, "contactHistoryTable")).getRowCount());
	}

	@Test
	void emailWithNoRecipientIsRefused() throws Exception {
		customerWithEmail("Lachlan", "Scaupley", "SC7 7GG", "lachlan@customer.example");
		Customer customer = showCustomer("Scaupley");
		call(customer, "emailCustomer");
		EmailParameterDialog dialog = emailDialog();
		type(dialog, "subject", "No one to send to");
		// The user clears the customer's address
		type(dialog, "toList", "");
		// Every box must be the recipient error, and the send must stop there.
		for (String message : clickAndAnswer((JButton) get(dialog, "okay"))) assertEquals("Error: Please enter a recipient", message);
		// The dialog stays open so the user can add an address.
		assertTrue(window("Send An Email").isShowing());
		// Mailboxes are purged before each test, so no mail at all may have reached the server.
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
