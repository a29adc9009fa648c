/*
 * Builds a MIME message from SMTP settings, recipient lists, an HTML body and file attachments,
 * then delivers it in one blocking call. sendMessage works out the port and session properties
 * first. It then rewrites local image sources in the body into content-ID references, nests the
 * body and its images in a related multipart, and wraps that with any attachments in a mixed
 * multipart, using the simplest structure that fits. No state is kept between calls.
 */
package com.welrira.customworld;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

// Sends an HTML email through an SMTP server (JavaMail)

public class EmailClient
{
    /**
     * Group 1 is the img tag up to and including the opening quote of src, group 2 a double-quoted
     * source beginning "file:", and group 3 the closing quote. Matching ignores case;
     * single-quoted sources and other schemes are not matched.
     */
    private static final Pattern IMAGE_SOURCE = Pattern.compile("(?i)(<img\\b[^>]*?\\bsrc\\s*=\\s*\")(file:[^\"]*)(\")");

    // Attachments are file paths (String) or Files. Recipient lists are separated by ";" or ",".
    // Images of the body read from files ("file:" sources) are sent with the message.

    public static boolean sendMessage(String host, String port,
                                      boolean requiresTLS, boolean requiresSSL, boolean requiresAuthentication,
                                      String username, String password, String fromAddress, String fromName,
                                      String to, String cc, String bcc, String subject, String htmlBody,
                                      Vector<?> attachments) throws Exception
    {
        if (host == null || host.trim().equals(""))
            throw new Exception("No outgoing mail server given");

        // Without an explicit port, implicit SSL defaults to 465 and everything else, including
        // STARTTLS, to 25. A port that is not a whole number raises an exception instead of
        // falling back.
        int portNumber = requiresSSL ? 465 : 25;
        if (port != null && !port.trim().equals(""))
        {
            try
            {
                portNumber = Integer.parseInt(port.trim());
            }
            catch (NumberFormatException ex)
            {
                throw new Exception("Invalid outgoing mail server port: " + port);
            }
        }

        Properties properties = new Properties();
        properties.put("mail.smtp.host", host.trim());
        properties.put("mail.smtp.port", String.valueOf(portNumber));
        properties.put("mail.smtp.auth", String.valueOf(requiresAuthentication));
        properties.put("mail.smtp.connectiontimeout", "30000");
        properties.put("mail.smtp.timeout", "60000");
        properties.put("mail.smtp.writetimeout", "60000");
        // STARTTLS is made mandatory, so the send fails rather than going out unencrypted when the
        // server does not offer it. Both secure modes also check the server's host name against
        // its certificate.
        if (requiresTLS)
        {
            properties.put("mail.smtp.starttls.enable", "true");
            properties.put("mail.smtp.starttls.required", "true");
            properties.put("mail.smtp.ssl.checkserveridentity", "true");
        }
        if (requiresSSL)
        {
            properties.put("mail.smtp.ssl.enable", "true");
            properties.put("mail.smtp.ssl.checkserveridentity", "true");
        }
        Session session = Session.getInstance(properties);

        MimeMessage message = new MimeMessage(session);
        if (fromName != null && !fromName.trim().equals(""))
            message.setFrom(new InternetAddress(fromAddress.trim(), fromName.trim(), "UTF-8"));
        else
            message.setFrom(new InternetAddress(fromAddress.trim()));
        // A blank list gives null from addresses, and setting null removes that header, so an
        // empty To, Cc or Bcc leaves no empty header.
        message.setRecipients(Message.RecipientType.TO, addresses(to));
        message.setRecipients(Message.RecipientType.CC, addresses(cc));
        message.setRecipients(Message.RecipientType.BCC, addresses(bcc));
        message.setSubject(subject == null ? "" : subject, "UTF-8");
        message.setSentDate(new Date());

        // The body, with its images as related parts

        if (htmlBody == null)
            htmlBody = "";
        Vector<MimeBodyPart> images = new Vector<MimeBodyPart>();
        StringBuffer body = new StringBuffer();
        Matcher matcher = IMAGE_SOURCE.matcher(htmlBody);
        while (matcher.find())
        {
            String imageFilename = matcher.group(2);
            if (imageFilename.startsWith("file://"))
                imageFilename = imageFilename.substring(7);
            else
                imageFilename = imageFilename.substring(5);
            File imageFile = new File(imageFilename);
            String source = matcher.group(2);
            if (imageFile.isFile())
            {
                // The counter keeps IDs unique within one message and the timestamp varies them
                // between sends, so the second image gets "image2.<millis>@customworld". In angle
                // brackets, the same ID becomes the part's Content-ID.
                String contentID = "image" + (images.size() + 1) + "." + System.currentTimeMillis() + "@customworld";
                MimeBodyPart image = new MimeBodyPart();
                image.setDataHandler(new DataHandler(new FileDataSource(imageFile)));
                image.setFileName(imageFile.getName());
                image.setContentID("<" + contentID + ">");
                image.setDisposition(Part.INLINE);
                images.addElement(image);
                source = "cid:" + contentID;
            }
            // quoteReplacement stops "$" and "\" in the tag from being read as group references.
            // appendReplacement first copies the text between the previous match and this tag into
            // body.
            matcher.appendReplacement(body, Matcher.quoteReplacement(matcher.group(1) + source + matcher.group(3)));
        }
        matcher.appendTail(body);

        MimeBodyPart htmlPart = new MimeBodyPart();
        htmlPart.setDataHandler(new DataHandler(new ByteArrayDataSource(body.toString().getBytes(StandardCharsets.UTF_8),
                                                                        "text/html; charset=UTF-8")));
        MimeBodyPart bodyPart = htmlPart;
        MimeMultipart related = null;
        // The HTML part goes first in the related multipart, making it the root part that the cid:
        // references are resolved against.
        if (images.size() > 0)
        {
            related = new MimeMultipart("related");
            related.addBodyPart(htmlPart);
            for (int i=0; i<images.size(); i++)
                related.addBodyPart(images.elementAt(i));
            bodyPart = new MimeBodyPart();
            bodyPart.setContent(related);
        }

        // The attachments

        MimeMultipart mixed = new MimeMultipart("mixed");
        mixed.addBodyPart(bodyPart);
        if (attachments != null)
        {
            for (int i=0; i<attachments.size(); i++)
            {
                Object attachment = attachments.elementAt(i);
                if (attachment == null)
                    continue;
                // Any entry that is not a File is turned into a path with toString, and null
                // entries are skipped. A path that is not an existing file aborts the whole send
                // before anything is transmitted.
                File file = attachment instanceof File ? (File)attachment : new File(attachment.toString());
                if (!file.isFile())
                    throw new Exception("Attachment not found: " + file.getPath());
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(new FileDataSource(file)));
                part.setFileName(file.getName());
                part.setDisposition(Part.ATTACHMENT);
                mixed.addBodyPart(part);
            }
        }

        // A count of one means no attachments were added. Plain HTML then becomes the message's
        // own content, and a body with images becomes the related multipart; the mixed wrapper is
        // used only with attachments.
        if (mixed.getCount() == 1 && related == null)
            message.setDataHandler(htmlPart.getDataHandler());
        else if (mixed.getCount() == 1)
            message.setContent(related);
        else
            message.setContent(mixed);
        message.saveChanges();

        Transport transport = session.getTransport("smtp");
        try
        {
            // Credentials are passed only when authentication is on. The finally block closes the
            // connection even when connecting or sending throws.
            if (requiresAuthentication)
                transport.connect(host.trim(), portNumber, username, password);
            else
                transport.connect(host.trim(), portNumber, null, null);
            transport.sendMessage(message, message.getAllRecipients());
        }
        finally
        {
            transport.close();
        }
        return true;
    }

    /**
     * Parses a recipient list in non-strict mode after turning each ";" into ",", so names split
     * by either separator parse alike. A null, blank or empty result gives null.
     */
    private static InternetAddress[] addresses(String list) throws Exception
    {
        if (list == null || list.trim().equals(""))
            return null;
        InternetAddress[] addresses = InternetAddress.parse(list.replace(';', ','), false);
        return addresses.length == 0 ? null : addresses;
    }
}
