/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): a mail of the stand-in
 * mailbox, kept as one .eml (MIME) file read and written with JavaMail. A new mail is written to the mailbox when
 * it is sent (filed under Sent Items) or displayed (filed under Drafts); nothing is delivered.
 */
package com.moyosoft.connector.ms.outlook.mail;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentsCollection;
import com.moyosoft.connector.ms.outlook.attachment.OutlookAttachment;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.recipient.OutlookRecipient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

public class OutlookMail extends OutlookItem
{
	private static final Session SESSION = Session.getInstance(new Properties());

	private final Outlook application;
	private OutlookRecipient sender;
	private String to = "";
	private String cc = "";
	private String bcc = "";
	private String subject = "";
	private String htmlBody = "";
	private ImportanceType importance = ImportanceType.NORMAL;
	private Date receivedTime;
	private final List<OutlookAttachment> attachments = new ArrayList<OutlookAttachment>();

	// A new mail from the current user

	public OutlookMail(Outlook application)
	{
		this.application = application;
		sender = application.getCurrentUser();
	}

	// A mail read from a file of the mailbox

	public static OutlookMail read(Outlook application, File file) throws IOException, MessagingException
	{
		MimeMessage message;
		try (InputStream in = new BufferedInputStream(new FileInputStream(file)))
		{
			message = new MimeMessage(SESSION, in);
		}
		OutlookMail mail = new OutlookMail(application);
		mail.sender = null;
		InternetAddress[] from = addresses(message.getHeader("From", ","));
		if (from.length > 0)
		{
			String name = from[0].getPersonal();
			if (name == null || name.trim().equals(""))
				name = from[0].getAddress();
			mail.sender = new OutlookRecipient(name, from[0].getAddress());
		}
		mail.to = addressList(message.getHeader("To", ","));
		mail.cc = addressList(message.getHeader("Cc", ","));
		mail.bcc = addressList(message.getHeader("Bcc", ","));
		if (message.getSubject() != null)
			mail.subject = message.getSubject();
		mail.importance = importance(message);
		mail.receivedTime = message.getSentDate();
		if (mail.receivedTime == null)
			mail.receivedTime = new Date(file.lastModified());
		mail.htmlBody = null;
		String[] plainText = new String[1];
		mail.readPart(message, plainText);
		if (mail.htmlBody == null)
			mail.htmlBody = plainText[0] == null ? "" : "<html><body>" + htmlText(plainText[0]) + "</body></html>";
		return mail;
	}

	private static InternetAddress[] addresses(String header)
	{
		if (header == null || header.trim().equals(""))
			return new InternetAddress[0];
		try
		{
			return InternetAddress.parseHeader(header, false);
		}
		catch (MessagingException e)
		{
			return new InternetAddress[0];
		}
	}

	private static String addressList(String header)
	{
		StringBuilder list = new StringBuilder();
		for (InternetAddress address : addresses(header))
		{
			if (list.length() > 0)
				list.append("; ");
			list.append(address.toUnicodeString());
		}
		return list.toString();
	}

	private static ImportanceType importance(MimeMessage message) throws MessagingException
	{
		String importance = message.getHeader("Importance", null);
		if (importance != null)
		{
			if (importance.trim().equalsIgnoreCase("high"))
				return ImportanceType.HIGH;
			if (importance.trim().equalsIgnoreCase("low"))
				return ImportanceType.LOW;
			return ImportanceType.NORMAL;
		}
		String priority = message.getHeader("X-Priority", null);
		if (priority != null && priority.trim().length() > 0)
		{
			char level = priority.trim().charAt(0);
			if (level == '1' || level == '2')
				return ImportanceType.HIGH;
			if (level == '4' || level == '5')
				return ImportanceType.LOW;
		}
		return ImportanceType.NORMAL;
	}

	// The first HTML text is the body, the first plain text the body of a mail without HTML; other parts are
	// attachments. Parts are read from their data sources, so no content handlers are needed.

	private void readPart(Part part, String[] plainText) throws MessagingException, IOException
	{
		if (part.isMimeType("multipart/*"))
		{
			MimeMultipart multipart = new MimeMultipart(part.getDataHandler().getDataSource());
			for (int i = 0; i < multipart.getCount(); i++)
				readPart(multipart.getBodyPart(i), plainText);
			return;
		}
		String fileName = part.getFileName();
		if (fileName != null)
			fileName = MimeUtility.decodeText(fileName);
		boolean attachment = fileName != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
		if (!attachment && part.isMimeType("text/html") && htmlBody == null)
		{
			htmlBody = text(part);
			return;
		}
		if (!attachment && part.isMimeType("text/plain") && plainText[0] == null)
		{
			plainText[0] = text(part);
			return;
		}
		String contentId = part instanceof MimePart ? ((MimePart)part).getContentID() : null;
		if (contentId == null)
			contentId = "";
		contentId = contentId.trim();
		if (contentId.startsWith("<") && contentId.endsWith(">"))
			contentId = contentId.substring(1, contentId.length() - 1);
		if (fileName == null || fileName.trim().equals(""))
			fileName = contentId.equals("") ? "attachment" + (attachments.size() + 1) : contentId;
		attachments.add(new OutlookAttachment(fileName, contentId, bytes(part)));
	}

	private static byte[] bytes(Part part) throws MessagingException, IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = part.getInputStream())
		{
			in.transferTo(out);
		}
		return out.toByteArray();
	}

	private static String text(Part part) throws MessagingException, IOException
	{
		Charset charset = StandardCharsets.UTF_8;
		try
		{
			String name = new ContentType(part.getContentType()).getParameter("charset");
			if (name != null)
				charset = Charset.forName(MimeUtility.javaCharset(name));
		}
		catch (Exception e)
		{
		}
		return new String(bytes(part), charset);
	}

	private static String htmlText(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "\n")
				.replace("\n", "<br>\n");
	}

	@Override
	public ItemType getType()
	{
		return ItemType.MAIL;
	}

	// The automation object of the mail: SendUsingAccount sends the mail from one of the accounts

	public Dispatch getDispatch()
	{
		return new Dispatch("MailItem")
		{
			@Override
			public Variant invokeMethod(String name, Variant[] arguments)
			{
				// The account is taken here as the first argument of a method call. In Outlook's
				// object model, SendUsingAccount is a property of the mail that is set, not a
				// method.
				if (name.equals("SendUsingAccount"))
				{
					Dispatch account = arguments[0].getDispatch();
					sender = new OutlookRecipient(account.invokeGetter("DisplayName").getString(),
							account.invokeGetter("SmtpAddress").getString());
					return new Variant(null);
				}
				return super.invokeMethod(name, arguments);
			}
		};
	}

	// Opening the mail's inspector puts the user's default signature in an empty new mail

	public void getInspector()
	{
		File signature = new File(application.getMailboxFolder(), "signature.htm");
		if ((htmlBody == null || htmlBody.equals("")) && receivedTime == null && signature.isFile())
		{
			try
			{
				htmlBody = new String(Files.readAllBytes(signature.toPath()), StandardCharsets.UTF_8);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
	}

	public String getSenderName()
	{
		return sender == null ? "" : sender.getName();
	}

	public String getSenderEmailAddress()
	{
		return sender == null ? "" : sender.getAddress();
	}

	public String getTo()
	{
		return to;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public String getCC()
	{
		return cc;
	}

	public void setCC(String cc)
	{
		this.cc = cc;
	}

	public String getBCC()
	{
		return bcc;
	}

	public void setBCC(String bcc)
	{
		this.bcc = bcc;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getHTMLBody()
	{
		return htmlBody;
	}

	public void setHTMLBody(String htmlBody)
	{
		this.htmlBody = htmlBody;
	}

	public ImportanceType getImportance()
	{
		return importance;
	}

	public void setImportance(ImportanceType importance)
	{
		this.importance = importance;
	}

	public Date getReceivedTime()
	{
		return receivedTime;
	}

	public int getAttachmentsCount()
	{
		return attachments.size();
	}

	public AttachmentsCollection getAttachments()
	{
		return new AttachmentsCollection(attachments);
	}

	// The file's content is copied into the mail; its content id is its name, so that the body can show it
	// as "cid:<name>"

	public OutlookAttachment createAttachment(File file, AttachmentType type)
	{
		try
		{
			// The content id is set to the file name here, whereas Outlook gives an added
			// attachment no content id unless one is set on it. The AttachmentType argument is
			// ignored, unlike Outlook, where attaching by reference differs from attaching by
			// value.
			OutlookAttachment attachment = new OutlookAttachment(file.getName(), file.getName(),
					Files.readAllBytes(file.toPath()));
			attachments.add(attachment);
			return attachment;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Cannot attach " + file, e);
		}
	}

	/**
	 * Each call writes another copy under Sent Items, and the mail stays usable afterwards. In
	 * Outlook, a sent item is moved out of reach, so using the object after Send fails.
	 */
	public void send()
	{
		if (parse(to).length + parse(cc).length + parse(bcc).length == 0)
			throw new IllegalStateException("There must be at least one name in the To, Cc, or Bcc box.");
		file(FolderType.SENT_MAIL);
	}

	public void display()
	{
		// Outlook's Display opens the mail in a window for the user and does not save it itself.
		// Here no window opens, and each call writes another file under Drafts.
		file(FolderType.DRAFTS);
	}

	private static InternetAddress[] parse(String list)
	{
		if (list == null || list.trim().equals(""))
			return new InternetAddress[0];
		try
		{
			return InternetAddress.parse(list.replace(';', ','), false);
		}
		catch (MessagingException e)
		{
			throw new IllegalStateException("Outlook does not recognize the names " + list, e);
		}
	}

	private void file(FolderType folderType)
	{
		receivedTime = new Date();
		File directory = application.getDefaultFolder(folderType).getDirectory();
		try
		{
			MimeMessage message = toMessage();
			String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(receivedTime);
			File file = File.createTempFile("mail-" + stamp + "-", ".eml", directory);
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file)))
			{
				message.writeTo(out);
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Cannot file the mail in " + directory, e);
		}
		catch (MessagingException e)
		{
			throw new IllegalStateException("Cannot file the mail in " + directory, e);
		}
	}

	private MimeMessage toMessage() throws MessagingException, IOException
	{
		MimeMessage message = new MimeMessage(SESSION);
		if (sender != null)
			message.setFrom(new InternetAddress(sender.getAddress(), sender.getName(), "UTF-8"));
		message.setRecipients(Message.RecipientType.TO, parse(to));
		message.setRecipients(Message.RecipientType.CC, parse(cc));
		message.setRecipients(Message.RecipientType.BCC, parse(bcc));
		message.setSubject(subject, "UTF-8");
		message.setSentDate(receivedTime);
		if (importance == ImportanceType.HIGH)
		{
			message.setHeader("Importance", "high");
			message.setHeader("X-Priority", "1");
		}
		else if (importance == ImportanceType.LOW)
		{
			message.setHeader("Importance", "low");
			message.setHeader("X-Priority", "5");
		}

		DataHandler body = new DataHandler(new ByteArrayDataSource(htmlBody.getBytes(StandardCharsets.UTF_8),
				"text/html; charset=UTF-8"));
		if (attachments.isEmpty())
		{
			message.setDataHandler(body);
		}
		else
		{
			MimeMultipart multipart = new MimeMultipart("mixed");
			MimeBodyPart bodyPart = new MimeBodyPart();
			bodyPart.setDataHandler(body);
			multipart.addBodyPart(bodyPart);
			for (OutlookAttachment attachment : attachments)
			{
				String contentType = URLConnection.guessContentTypeFromName(attachment.getFileName());
				if (contentType == null)
					contentType = "application/octet-stream";
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.getContent(), contentType)));
				part.setFileName(attachment.getFileName());
				if (!attachment.getContentId().equals(""))
					part.setContentID("<" + attachment.getContentId() + ">");
				if (!attachment.getContentId().equals("") && htmlBody.contains("cid:" + attachment.getContentId()))
					part.setDisposition(Part.INLINE);
				else
					part.setDisposition(Part.ATTACHMENT);
				multipart.addBodyPart(part);
			}
			message.setContent(multipart);
		}
		message.saveChanges();
		return message;
	}
}
