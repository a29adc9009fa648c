/*
 * Sends mail either through a local Outlook instance over COM or through the current user's SMTP
 * settings stored in tblUserEmail. The three sendOutlookMsg overloads put their attachment
 * argument into one Vector form and call send. send reuses or creates the Outlook application held
 * in Params and builds the item in the outbox. It then turns local inline images into attached
 * cid: references, merges the body into the HTML Outlook reports, and sends or shows the item.
 * sendEmail does not use Outlook: it loads SMTP parameters keyed by Params.userID, passes them to
 * EmailClient, and turns any missing setting or failure into one Exception.
 */
package com.welrira.customworld;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.utils.FileManager;

import java.io.File;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * All methods are static; state kept between calls lives in Params, namely the Outlook instance
 * and the user ID.
 */
public class SendEmail
{
    // Send email using Outlook

    public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body, int importanceType, Dispatch outlookAccount, boolean display) throws Exception
    {
        try
        {
            // Passing null attachments makes send skip both of its attachment loops, since each
            // one checks for null first.
            send(to, cc, bcc, subject, body, null, importanceType, outlookAccount, display);
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body, String attachment, int importanceType, Dispatch outlookAccount, boolean display) throws Exception
    {
        Vector<String> attachments = new Vector<String>();

        // The single path goes into a Vector, so send sees the same form as in the list overload;
        // String elements are later attached by path.
        attachments.addElement(attachment);

        try
        {
            send(to, cc, bcc, subject, body, attachments, importanceType, outlookAccount, display);
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Elements may be File or String objects; send treats any element that is not a File as a
     * String path.
     */
    public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body, Vector attachments, int importanceType, Dispatch outlookAccount, boolean display) throws Exception
    {
        try
        {
            send(to, cc, bcc, subject, body, attachments, importanceType, outlookAccount, display);
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    public static void send(String to, String cc, String bcc, String subject, String body, Vector attachments, int importanceType, Dispatch outlookAccount, boolean display) throws Exception
    {
        try
        {
            // Created on first use and kept in Params, so later calls share one Outlook session.
            if (Params.outlookApplication == null)
                Params.outlookApplication = new Outlook();

            OutlookFolder outbox = Params.outlookApplication.getDefaultFolder(FolderType.OUTBOX);
			OutlookMail mail;

            mail = (OutlookMail)outbox.createItem(ItemType.MAIL);
            
            if (outlookAccount != null)
            {
                // The account is passed to the item's COM dispatch, so the mail goes through that
                // account rather than the profile default.
                mail.getDispatch().invokeMethod("SendUsingAccount", new Variant[] {ComUtil.createVariant(outlookAccount)});
            }

            // Add images as an attachment and set body to reference attachment
 
            int           index = 0;

            // Each pass handles one img tag and moves index forward, so the loop stops once no
            // further tag, src attribute or pair of double quotes is found after index.
            while (true)
            {    
                // The lowercase form is searched first; the uppercase form is tried only when no
                // lowercase tag remains after index.
                int ind = body.indexOf("<img", index);

                if (ind < 0)
                {
                    ind = body.indexOf("<IMG", index);

                    if (ind < 0)
                        break;
                }

                index = ind;
                // The attribute is searched from the tag start, and its value is taken between the
                // next two double quotes.
                ind = body.indexOf("src", index);

                if (ind < 0)
                {
                    ind = body.indexOf("SRC", index);

                    if (ind < 0)
                        break;
                }

                index = ind;
                index = body.indexOf("\"", index);
                if (index < 0)
                    break;
                // index now points at the first character of the src value, and end at its closing
                // quote.
                index++;
                    
                int end = body.indexOf("\"", index);
                if (end < 0)
                    break;
 
                String imageFilename = body.substring(index, end);
                if (imageFilename.startsWith("file://"))
                        imageFilename = imageFilename.substring(7);
                else if (imageFilename.startsWith("file:"))
                        imageFilename = imageFilename.substring(5);
 
                File imageFile = new File(imageFilename);

                // If the file is missing, the tag is left as it is and the next pass searches on
                // from the start of its value.
                if (imageFile.exists())
                {
                    // Create a copy of the image in the working directory to be attached to the email

                    File img = new File(System.getProperty("user.dir"), imageFile.getName());

                    // When a file with that name is already in the working directory, nothing is
                    // copied and the source file itself is attached; either way the name used for
                    // cid stays the same.
                    if (img.exists())
                        img = imageFile;
                    else
                    {
                        // The copy is a temporary file, so it is marked for deletion when the JVM
                        // exits.
                        img.deleteOnExit();
                        
                        FileManager.copyFile(imageFile, img);
                    }

                    // Update the body image location
                        
                    body = body.substring(0, index) + "cid:" + img.getName() + body.substring(end);
                        
                    // Add the attachment if a file with the same name has not already been added as an attachment
 
                    boolean attach = true;
 
                    // The value between the quotes is now cid:<name>. The check below stops the
                    // image from being attached twice when the caller also passes it as an
                    // attachment.
                    if (attachments != null && attachments.size() > 0)
                    {
                        for (int i=0; i<attachments.size(); i++)
                        {
                            String attachment = "";
 
                            // Only File elements are compared by name; String paths in the list
                            // are not checked, so those images may be attached twice.
                            if (attachments.elementAt(i) instanceof File)
                            {
                                File file = (File)attachments.elementAt(i);
                                    
                                if (file.getName().equals(img.getName()))
                                {
                                    attach = false;
                                    break;
                                }
                            }
                        }
                    }
 
                    if (attach)
                        mail.createAttachment(img, AttachmentType.BY_VALUE);
                }
            }
            
            // Append corporate signature
            
            // Retrieve inspector - initializes value of HTMLBody
            
            mail.getInspector();
            
            // Append default Body to default signature
            
            String mailSignature = mail.getHTMLBody();
            
            // Opening the inspector fills HTMLBody with Outlook's default content; an empty result
            // leaves body unchanged.
            if (mailSignature != null && !mailSignature.equals(""))
            {

                String currBody = mailSignature;
                // If neither tag case is present, ind is -1.
                int ind = currBody.indexOf("<body");
                
                if (ind < 0)
                    ind = currBody.indexOf("<BODY");
                
                index = ind;
                // With index -1, the search starts at position 0, so the text goes after the first
                // '>' in the HTML.
                index = currBody.indexOf(">", index);
                
                // indexOf never returns below -1, so this always holds; if there is no '>',
                // index+1 is 0 and the body is placed before the whole HTML.
                if (index + 1 >= 0)
                    body = currBody.substring(0, index+1) + "<br>" + body + currBody.substring(index + 1);
            }
            
            // The recipient strings go to Outlook unchanged; this method does not parse or check
            // them.
            mail.setTo(to);
            mail.setCC(cc);
            mail.setBCC(bcc);
            
            mail.setSubject(subject);
            // This body now holds the cid image references and any merged default HTML.
            mail.setHTMLBody(body);
            
            // Only 1 (high) and 2 (low) change the importance; any other value keeps the item's
            // default.
            if (importanceType == 1)
                mail.setImportance(ImportanceType.HIGH);

            if (importanceType == 2)
                mail.setImportance(ImportanceType.LOW);
            
            if (attachments != null && attachments.size() > 0)
                for (int i=0; i<attachments.size(); i++)
                {
                    String attachment = "";
                    
                    // File elements are attached by their path; every other element is cast to
                    // String.
                    if (attachments.elementAt(i) instanceof File)
                    {
                    	File file = (File)attachments.elementAt(i);
                        
                        attachment = file.getPath();
                    }
                    else
                        attachment = (String)attachments.elementAt(i);

                    mail.createAttachment(new File(attachment), AttachmentType.BY_VALUE);
                }

            // display opens the item for the user to edit instead of sending it straight away.
            if (display)
                mail.display();
            else
                mail.send();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    // If Outlook has not been selected to send emails then send mail
    // using the parameters in the tblUserEmail table

    public static void sendEmail(String to, String cc, String bcc, String subject, String body, Vector attachments) throws Exception
    {
        // Any setting not found stays null, and the flags stay false.
        String smtpEmailAddress = null;
        String smtpEmailName = null;
        String smtpHostname = null;
        String smtpPort = null;
        String smtpUsername = null;
        String smtpPassword = null;
        boolean smtpRequiresTLS = false;
        boolean smtpRequiresSSL = false;
        boolean smtpRequiresAuthentication = false;
        // Single quotes in the user ID are doubled so the value stays inside the SQL string
        // literal.
        String query =
                    " select SMTPEmailAddress," +
                    "        SMTPEmailName," +
                    "        SMTPHostname," +
                    "        SMTPPort," +
                    "        SMTPUsername," +
                    "        SMTPPassword," +
                    "        SMTPRequiresTLS," +
                    "        SMTPRequiresSSL," +
                    "        SMTPRequiresAuthentication" +
                    " from   tblUserEmail" +
                    " where  UserID = '" + String.valueOf(Params.userID).replace("'", "''") + "'";

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            
            // Only the first matching row is read. With no row, the address stays null and the
            // address error is reported below.
            if (resultSet.next())
            {
                smtpEmailAddress = resultSet.getString(1);
                smtpEmailName = resultSet.getString(2);
                smtpHostname = resultSet.getString(3);
                smtpPort = resultSet.getString(4);
                smtpUsername = resultSet.getString(5);
                smtpPassword = resultSet.getString(6);
                
                String smtpRequiresTLSStr = resultSet.getString(7);
                String smtpRequiresSSLStr = resultSet.getString(8);
                String smtpRequiresAuthenticationStr = resultSet.getString(9);
                                
                // Surrounding spaces are trimmed from each text value; null values stay null.
                if (smtpEmailAddress != null) smtpEmailAddress = smtpEmailAddress.trim();
                if (smtpEmailName != null) smtpEmailName = smtpEmailName.trim();
                if (smtpHostname != null) smtpHostname = smtpHostname.trim();
                if (smtpPort != null) smtpPort = smtpPort.trim();
                if (smtpUsername != null) smtpUsername = smtpUsername.trim();
                if (smtpPassword != null) smtpPassword = smtpPassword.trim();

                // A flag is on only for the exact value "T"; null or any other value leaves it
                // off.
                if (smtpRequiresTLSStr != null && smtpRequiresTLSStr.equals("T"))
                    smtpRequiresTLS = true;
                
                if (smtpRequiresSSLStr != null && smtpRequiresSSLStr.equals("T"))
                    smtpRequiresSSL = true;
                
                if (smtpRequiresAuthenticationStr != null && smtpRequiresAuthenticationStr.equals("T"))
                    smtpRequiresAuthentication = true;
            }
            
            resultSet.close();
        }
        catch(Exception ex)
        {
            throw ex;                    
        }

        boolean useUserEmailParameters = true;
        boolean emailSuccess = false;
        String emailSendErrorText = "";
        
        // The checks run in this order and report only the first missing value: address, host,
        // username, password. Port and display name may be null.
        if (smtpEmailAddress == null)
        {
            useUserEmailParameters = false;
            emailSendErrorText = "No outgoing email address found for the user";
        }
        else
        if (smtpHostname == null)
        {
            useUserEmailParameters = false;
            emailSendErrorText = "No outgoing mail server found for the user";
        }
        else
        if (smtpUsername == null)
        {
            useUserEmailParameters = false;
            emailSendErrorText = "No outgoing mail server username found for the user";
        }
        else
        if (smtpPassword == null)
        {
            useUserEmailParameters = false;
            emailSendErrorText = "No outgoing mail server password found for the user";
        }

        if (useUserEmailParameters)
        {
            try
            {
                // sendMessage reports success as a boolean; a false result without an exception
                // leaves the error text empty.
                emailSuccess = EmailClient.sendMessage(smtpHostname, smtpPort, 
                                                       smtpRequiresTLS, smtpRequiresSSL, smtpRequiresAuthentication,  
                                                       smtpUsername, smtpPassword, smtpEmailAddress, smtpEmailName, 
                                                       to, cc, bcc, subject, body, attachments);
            }
            catch(Exception ex)
            {
                // The exception is caught here so that its message ends up in the single exception
                // thrown below.
                emailSendErrorText = ex.getMessage();
            }
        }

        // This covers both a missing setting and a failed send, and the message always starts with
        // the same first line.
        if (!emailSuccess)
            throw new Exception("An error occured sending the email\n" +
                                "Email error: " + emailSendErrorText);
    }
}
