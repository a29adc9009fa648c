/*
 * Shows one stored email from the tblEmail table in a Swing panel and lets the user reply to it,
 * reply to all or forward it. readEmail loads the row and its attachment filenames, builds an HTML
 * header and an importance banner, fills the body viewer, enables the three toolbar buttons and
 * caches the header fields. email() later quotes those cached fields into a draft that it hands to
 * EmailParameterDialog together with the loaded attachments. sendEmail sends through Outlook or
 * the JavaMail path and, when the last button pressed was reply or reply-all, reports the sent
 * mail to the parent object by reflection. clear() hides and empties everything again, and the
 * buttons stay disabled until readEmail finds a row.
 */
package com.welrira.customworld;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightDateTimeField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class EmailReadingPane extends JPanel implements HyperlinkListener {
   /**
    * The three codes are stored in emailType by email() and read back by sendEmail; because a byte
    * field starts at 0, emailType equals the reply code until a button is first pressed.
    */
   private static final byte emailType_REPLY    = 0;
   private static final byte emailType_REPLYALL = 1;
   private static final byte emailType_FORWARD  = 2;
 
   // The object whose contactEmailSent() method is called when a reply is sent
   private Object parent;
   /**
    * Set to the loaded email's ID by readEmail and back to 0 by clear().
    */
   private long myID;
   /**
    * Customer the shown email belongs to; passed to EmailParameterDialog and, boxed as a Long,
    * first in the arguments for the parent's contactEmailSent.
    */
   private long customerID;
   private JPanel emailStatusPanel       = new JPanel();
   private JLabel emailStatusLabel      = new JLabel();
   private JEditorPane emailStatusDetails = new JEditorPane();
   private JEditorPane emailHeader       = new JEditorPane();
   private HTMLViewer  emailBody;
   /**
    * The three buttons start disabled and are enabled only once readEmail finds a row; clear()
    * disables them again.
    */
   private JButton     reply             = new JButton(Images.emailReplyIcon);
   private JButton     replyAll          = new JButton(Images.emailReplyAllIcon);
   private JButton     forward           = new JButton(Images.emailForwardIcon);
   /**
    * These cached values are written at the end of readEmail, trimmed and with null turned into
    * empty text, and are what email() quotes into a reply or forward; they stay null until
    * readEmail has run.
    */
   private String emailFromList;
   private String emailToList;
   private String emailCCList;
   private String emailSubject;
   private String emailSentDate;
   private String emailMessage;
   /**
    * Files of the loaded email, resolved against the working directory; emptied at the start of
    * each readEmail and handed to the dialog on every reply, reply-all or forward.
    */
   private Vector<File> attachments = new Vector<File>();
   /**
    * Set by email() from the pressed button and read by sendEmail to decide whether the sent mail
    * is reported to the parent; each later press overwrites it.
    */
   private byte emailType;

   //********************************************************************************
   // CONSTRUCTOR SECTION
   //********************************************************************************
   EmailReadingPane(Object parent) {
      // The parent is used only through reflection in contactEmailSent, so any object fits here as
      // long as it has the matching public method by the time a reply is sent.
      this.parent = parent;

      // Initialise the email header pane and define a plain html content
      emailHeader.setContentType("text/html");
      // BorderLayout stretches North and Center components across the full width, so the 50 pixel
      // width is overridden and the 120 pixel height is what shapes the header area.
      emailHeader.setPreferredSize(new Dimension(50,120));

      // The viewer gets Params.frame, the same window used as owner of every error dialog in this
      // class.
      emailBody = new HTMLViewer(Params.frame);
 
      emailBody.setPreferredSize(new Dimension(50,100));
      emailBody.setScrollPaneBorder(new LineBorder(Color.white,5));
 
      emailStatusDetails.setContentType("text/html");
      emailStatusDetails.setEditable(false);

      // Make the panels' text non-editable
      emailHeader.setEditable(false);
      emailBody.setEditable(false);

      // Add a hyperlink listener to all editor pane
      emailStatusDetails.addHyperlinkListener(this);
      // The body viewer gets no listener here, so only links in the status banner and the header,
      // such as the attachment links readEmail writes, reach hyperlinkUpdate.
      emailHeader.addHyperlinkListener(this);

      // Change the border of the status label
      emailStatusLabel.setBorder(new EmptyBorder(0,5,0,0));

      // Define the status panel
      emailStatusPanel.setBackground(new Color(192,192,192));
      // Icon label on the left, HTML text filling the rest; this grey matches the bgcolor #C0C0C0
      // written into the status HTML by readEmail.
      emailStatusPanel.setLayout(new BorderLayout(0,0));

      // Add all components to the panel
      emailStatusPanel.add(emailStatusLabel,"West");
      // "West" and BorderLayout.CENTER are both the layout's own constraint strings, so mixing the
      // two forms places the components as usual.
      emailStatusPanel.add(emailStatusDetails,BorderLayout.CENTER);

      // Set the status panel frame
      emailStatusPanel.setBorder(new LineBorder(Color.white,5));

      // Add status and header panes into one panel
      JPanel topPanel = new JPanel();
      // The status panel sits above the header; when readEmail hides it because no importance
      // notice applies, the header moves up into its place.
      topPanel.setLayout(new BorderLayout(0,0));
      topPanel.add(emailStatusPanel,"North");
      topPanel.add(emailHeader,BorderLayout.CENTER);
 
      // Assemble the whole email pane
      JPanel emailPanel = new JPanel();
      emailPanel.setBackground(new Color(163, 162, 187));
      emailPanel.setLayout(new BorderLayout());
      emailPanel.add(topPanel,"North");
      emailPanel.add(emailBody,BorderLayout.CENTER);

      this.setLayout(new BorderLayout());
      this.add(getToolbar(),"North");
      this.add(emailPanel,BorderLayout.CENTER);

      // The same border is set again by readEmail after clear() has removed it, so the frame shows
      // only while an email is displayed.
      this.setBorder(new CompoundBorder(new EmptyBorder(6,6,6,6),new LineBorder(Color.black)));
   }

   //*******************************************************************************
   // This method assembles the toolbar buttons
   //*******************************************************************************
   private JToolBar getToolbar() {

      // Define the reply action button
      reply.setPreferredSize(new Dimension(22, 22));
      // Setting the maximum as well as the preferred size keeps each button at 22 by 22 pixels
      // inside the toolbar.
      reply.setMaximumSize(new Dimension(22, 22));
      reply.setToolTipText("Reply");
      reply.setEnabled(false);
      reply.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            try {
               // The wait cursor set here is reset by the last lines of email(); any exception
               // that email() throws is shown with its message in the dialog below.
               reply.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               email(emailType_REPLY);
            }
            catch (Exception ex) {
               JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
         }
      });
 
      // Define the reply all action button
      replyAll.setPreferredSize(new Dimension(22, 22));
      replyAll.setMaximumSize(new Dimension(22, 22));
      replyAll.setToolTipText("Reply All");
      replyAll.setEnabled(false);
      replyAll.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            try {
               replyAll.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               email(emailType_REPLYALL);
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
        }
      });

      // Define the forward action button
      forward.setPreferredSize(new Dimension(22, 22));
      forward.setMaximumSize(new Dimension(22, 22));
      forward.setToolTipText("Forward");
      forward.setEnabled(false);
      forward.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            try {
               forward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               // Same pattern as reply; the code passed decides in email() which recipients and
               // subject prefix the draft gets.
               email(emailType_FORWARD);
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      // Define the toolbar and add the buttons
      JToolBar toolBar = new JToolBar();
      toolBar.add(reply);
      toolBar.add(replyAll);
      toolBar.add(forward);
      // Not floatable, so the buttons cannot be dragged out of the pane.
      toolBar.setFloatable(false);

      return toolBar;
   }

   //*******************************************************************************
   // This method prepares a reply, reply-all or forward of the current email
   //*******************************************************************************
   private void email(byte type) throws Exception {
      // Stored first, so sendEmail, which runs later, knows which button started the draft even if
      // a step further down throws.
      emailType = type;
      String emailName = "";
      String emailAddress = "";
      boolean useOutlook = true;
      // Outlook is tried only when Params.useOutlookEmail is set; the Outlook object is created
      // once and kept in Params for later calls. If creating it or reading the current user
      // throws, the stack trace is printed and the dialog is told not to use Outlook.
      if (Params.useOutlookEmail) {
         try {
            if (Params.outlookApplication == null) {
               Params.outlookApplication = new Outlook();
            }
            // Both the sender name and the sender list passed to the dialog are taken from the
            // current Outlook user's name.
            emailName = Params.outlookApplication.getCurrentUser().getName();
            emailAddress = Params.outlookApplication.getCurrentUser().getName();
         }
         catch (Exception ex) {
            ex.printStackTrace();
            useOutlook = false;
         }
      }
      else {
         useOutlook = false;
      }

      // Assemble the new email message copying in details from the email being replied
      String originalMessageDetails = "<br><br><hr><b>From:&nbsp;</b>" + escapeHtml(emailFromList) + "<br>" +
                                      "<b>Sent:&nbsp;</b>" + escapeHtml(emailSentDate) + "<br>" +
                                      "<b>To:&nbsp;</b>" + escapeHtml(emailToList) + "<br>";
      // Every quoted header value goes through escapeHtml so that characters such as < show as
      // text; the CC line is added only when the cached CC list is non-empty.
      if (!emailCCList.equals("")) {
         originalMessageDetails += "<b>CC:&nbsp;</b>" + escapeHtml(emailCCList) + "<br>";
      }
      originalMessageDetails += "<b>Subject:&nbsp;</b>" + escapeHtml(emailSubject) + "<br>";

      // Find the location where to insert the original message details
      StringBuffer buf = new StringBuffer(emailMessage);
      // Places the quoted block right after the opening body tag. For "<html><body
      // bgcolor=x>Hello", "<body" is found at 6, the next ">" at 21, and i becomes 22, so the
      // block lands just before "Hello". Without "<body" the block goes to the very start, and if
      // "<body" has no later ">", indexOf returns -1 and the increment also gives 0.
      int i = buf.indexOf("<body");
      if (i >= 0) {
         i = buf.indexOf(">", i);
         ++i;
      }
      else {
         i = 0;
      }

      // Update the message with the new message
      buf.insert(i,originalMessageDetails);
      // This local hides the emailMessage field, so the cached body stays unchanged and each
      // button press quotes the original message afresh.
      String emailMessage = buf.toString();

      // Define the email message to be the reply of the current email and change
      // the subject to start with Re:
      String emailTo = "";
      if (type == emailType_REPLY || type == emailType_REPLYALL) {
         // Reply and reply-all address only the original sender list; the original To list is not
         // copied, reply-all adds just the original CC list, and forward leaves To empty.
         emailTo = emailFromList;
      }
      EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this,useOutlook);
      emailParameterDialog.setCustomerID(customerID);
      emailParameterDialog.setFromName(emailName);
      emailParameterDialog.setFromList(emailAddress);
      emailParameterDialog.setToList(emailTo);
      if (type == emailType_REPLYALL) {
         emailParameterDialog.setCCList(emailCCList);
      }
      emailParameterDialog.setMessage(emailMessage);
 
      // Define the subject of the email
      if (type == emailType_REPLY || type == emailType_REPLYALL) {
         // The prefix test is case sensitive: "Meeting" becomes "RE: Meeting", "RE: Meeting" stays
         // as it is, and "Re: Meeting" becomes "RE: Re: Meeting". Forward applies the same rule
         // with "FW:".
         if (!emailSubject.startsWith("RE:")) {
            emailParameterDialog.setSubject("RE: " + emailSubject);
         }
         else {
            emailParameterDialog.setSubject(emailSubject);
         }
      }
      if (type == emailType_FORWARD) {
         if (!emailSubject.startsWith("FW:")) {
            emailParameterDialog.setSubject("FW: " + emailSubject);
         }
         else {
            emailParameterDialog.setSubject(emailSubject);
         }
      }
 
      // Attachments
      emailParameterDialog.setAttachments(attachments);
 
      // Get parameters
      emailParameterDialog.getParameters();

      // Reset cursors
      reply.setCursor(Cursor.getDefaultCursor());
      replyAll.setCursor(Cursor.getDefaultCursor());
      forward.setCursor(Cursor.getDefaultCursor());
   }
 
   //*******************************************************************************
   // The init() method needs no initialisation
   //*******************************************************************************
   public void init() { }

   //*******************************************************************************
   // The clear() method clears and makes all components invisible
   //*******************************************************************************
   public void clear() {
      // Returns the pane to its empty state; readEmail reverses each of these steps once it finds
      // a row.
      myID = 0;
      
      // Hide all panels and clear their texts
      emailStatusPanel.setVisible(false);
      emailHeader.setText("");
      emailBody.setText("");
      emailHeader.setVisible(false);
      emailBody.setVisible(false);
 
      // Disable all buttons
      reply.setEnabled(false);
      replyAll.setEnabled(false);
      forward.setEnabled(false);

      // Remove the pane border
      setBorder(null);
   }

   //*******************************************************************************
   // The readEmail() method assembles the email header pane with details of from,
   // to, sent date, subject, cc and attachments
   //*******************************************************************************
   public void readEmail(long emailID, long customerID) throws Exception {
      // The attachment list is cleared before the query, so no files of a previously read email
      // stay listed whatever the query returns.
      myID = emailID;
      this.customerID = customerID;

      // Drop the attachments of any previously read email
      this.attachments.removeAllElements();
 
      String   fromList   = "";
      String   toList     = "";
      String   ccList     = "";
      String   subject    = "";
      LightDateTimeField dateSent = new LightDateTimeField();
      String   messageContentType = "";
      String   message    = "";
      // This local flag hides the attachments field, which is why the Vector is reached through
      // this.attachments in this method.
      boolean  attachments = false;
      int      importanceType = 0;

      // Set the correct date and time formats
      dateSent.setDisplayFormat(Params.dateTimeFormat,
                                Params.dateDelimiter,
                                Params.timeDelimiter,
                                Params.dateTimeDBFormat);

      // Get the email details from the database
      String query = " select" +
                        " FromList," +
                        "\t ToList," +
                        "\t CCList," +
                        "\t Subject," +
                        "\t SentReceivedDate," +
                        "\t MessageContentType," +
                        "\t MessageText," +
                        "\t Attachments," +
                        "\t Importance" +
                     " from" +
                        "\t tblEmail" +
                     " where" +
                        "\t ID = " + emailID;
 
      try {
         // The attachment query below uses a different statement name from this one while this
         // result set is still being read.
         ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

         // With no row for the ID, none of the panes or buttons change, yet the cached fields at
         // the end are still overwritten with empty strings and the date field's text.
         if (resultSet.next()) {
            // Assemble header
            fromList   = resultSet.getString(1);
            toList     = resultSet.getString(2);
            ccList     = resultSet.getString(3);
            subject    = resultSet.getString(4);
            dateSent.setDateTime(resultSet.getTimestamp(5));
            messageContentType = resultSet.getString(6);
            message    = resultSet.getString(7);
            String attach = resultSet.getString(8);
            importanceType = resultSet.getInt(9);

            // Check if there are attachments
            if (attach != null && attach.equals("T")) {
               // Only the exact value "T" marks attachments; null, "t" or any other text means
               // none and the second query is skipped.
               attachments = true;
            }
            else {
               attachments = false;
            }

            // If there are attachments, update email details with attachments filenames
            String attachmentFiles = "";
            if (attachments) {
               String query2 = " select" +
                                  " Filename" +
                               " from" +
                                  "   tblEmailAttachment" +
                               " where" +
                                  "  EmailID = " + emailID;
               ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
 
               while (resultSet2.next()) {
                  String filename = resultSet2.getString(1);
                  // Stored filenames are resolved against the working directory from user.dir; the
                  // same File is both added to the list and linked in the header.
                  File f = new File(System.getProperty("user.dir"),filename);
                  this.attachments.addElement(f);
                  // Links after the first are separated by two non-breaking spaces.
                  if (!attachmentFiles.equals("")) {
                     attachmentFiles += "&nbsp;&nbsp;";
                  }
                  // The href is "file:" followed by the escaped path; hyperlinkUpdate strips that
                  // prefix again to open the file.
                  attachmentFiles += "<a href=\"file:" + escapeHtml(f.getPath()) + "\" style=\"font:Arial;color:blue;text-decoration:underline\">" + escapeHtml(f.getName()) + "</a>";
               }
               resultSet2.close();
            }

            // Remove all souronding white spaces and null values that may be in the fields
            if (fromList != null) {
               // Null becomes an empty string here, so the CC checks in this method and in email()
               // can call string methods on the cached values.
               fromList = fromList.trim();
            }
            else {
               fromList = "";
            }
            if (toList != null) {
               toList = toList.trim();
            }
            else {
               toList = "";
            }
            if (ccList != null) {
               ccList = ccList.trim();
            }
            else {
               ccList = "";
            }
            if (subject != null) {
               subject = subject.trim();
            }
            else {
               subject = "";
            }
            if (message != null) {
               message = message.trim();
            }
            else {
               message = "";
            }

            // If there are any status messages then display this section otherwise hide it
            String emailStatusText = "";

            // Show if high or low importance email
            if (importanceType == 1) {   // High
               // Importance 1 adds the high notice and 2 the low one; any other value leaves the
               // text empty and the status panel hidden.
               if (!emailStatusText.equals("")) {
                  emailStatusText += "<br>";
               }
               emailStatusText += "This message was sent with High importance.";
            }
            else if (importanceType == 2) {   // Low
               if (!emailStatusText.equals("")) {
                  emailStatusText += "<br>";
               }
               emailStatusText += "This message was sent with Low importance.";
            }

            // If status has any text show it
            if (!emailStatusText.equals("")) {
               // The label, the details pane and the HTML body colour are all set to the panel's
               // grey.
               emailStatusPanel.setVisible(true);
               emailStatusLabel.setBackground(new Color(192,192,192));
               emailStatusDetails.setBackground(new Color(192,192,192));
               emailStatusLabel.setIcon(Images.infoIcon);
               emailStatusDetails.setText("<html><head></head>" +
                                         "<body bgcolor=\"#C0C0C0\">" +
                                         "<font face=\"System\" size=\"2\">" + emailStatusText + "</font></body></html>");
            }
            else {
               emailStatusPanel.setVisible(false);
            }

            // Define header
            String messageHeaderHTML = "" +
"     <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">" +
"       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">From:&nbsp;</font></b></td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">" + escapeHtml(fromList) + "</font></td></tr>" +
"       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">Sent:&nbsp;</font></b></td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">" + escapeHtml(dateSent.getText()) + "</font></td></tr>" +
"       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">To:&nbsp;</font></b></td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">" + escapeHtml(toList) + "</font></td></tr>";
            // As in the quoted block of email(), the CC row appears only when the trimmed CC list
            // is non-empty.
            if (!ccList.equals("")) {
               messageHeaderHTML += "" +
"       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">CC:&nbsp;</font></b></td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">" + escapeHtml(ccList) + "</font></td></tr>";
             }
             messageHeaderHTML += "" +
"       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">Subject:&nbsp;</font></b></td><td><font face=\"Arial\" size=\"4\" color=\"#313E75\">" + escapeHtml(subject) + "</font></td></tr>";
 
            // Update message header with attachments if any
            if (attachments) {
               // attachmentFiles already holds finished links with escaped parts, so it is
               // appended without further escaping.
               messageHeaderHTML += "" +
"       <tr><td><b><font face=\"Arial\" size=\"4\" color=\"#313E75\">Attachments:&nbsp;</font></b></td><td>" + attachmentFiles + "</td></tr>";
            }
             // Complete the header with a separator
             messageHeaderHTML += "" +
"     </table><hr>";

            // Find the location where to insert the header details
            StringBuffer buf = new StringBuffer(emailHeader.getText());
            // The new header replaces everything between the end of the opening body tag and
            // "</body" in the pane's current text, so a previous email's header is overwritten
            // rather than stacked. With "<html><body>old</body></html>", from is 12 and to is 15,
            // and "old" gives way to the new table.
            int from = buf.indexOf("<body");
            if (from >= 0) {
               from = buf.indexOf(">", from);
               ++from;
            }
            else {
               from = 0;
            }

            // Find the end of the body so that any previous header is replaced
            int to = 0;
            to = buf.indexOf("</body");
 
            // Update the message with the message header
            buf.replace(from,to,messageHeaderHTML);
            String emailMessageHeader = buf.toString();
 
            // Update the pane with the new header
            emailHeader.setText(emailMessageHeader);
            // The body is set as stored and is not passed through escapeHtml, so HTML in
            // MessageText is rendered by the viewer.
            emailBody.setText(message);
 
            // Show all panels
            emailHeader.setVisible(true);
            emailBody.setVisible(true);

            // Enable all buttons
            reply.setEnabled(true);
            replyAll.setEnabled(true);
            forward.setEnabled(true);

            // Add the pane border
            setBorder(new CompoundBorder(new EmptyBorder(6,6,6,6),new LineBorder(Color.black)));
         }
         resultSet.close();
      }
      catch (Exception ex) {
         throw ex;
      }
 
      // Assign private fields
      emailFromList   = fromList;
      emailToList     = toList;
      emailCCList     = ccList;
      emailSubject    = subject;
      emailSentDate   = dateSent.getText();
      emailMessage    = message;
   }
 
   //*******************************************************************************
   // Encodes plain text for inclusion in html
   //*******************************************************************************
   private static String escapeHtml(String text) {
      // Replaces the five HTML-special characters with entities and copies the rest; null gives an
      // empty string. For example, A <b> & 'c' becomes A &lt;b&gt; &amp; &#39;c&#39;.
      if (text == null) {
         return "";
      }
      StringBuilder sb = new StringBuilder(text.length());
      for (int k = 0; k < text.length(); k++) {
         char c = text.charAt(k);
         switch (c) {
            case '&':  sb.append("&amp;");  break;
            case '<':  sb.append("&lt;");   break;
            case '>':  sb.append("&gt;");   break;
            case '"':  sb.append("&quot;"); break;
            case '\'': sb.append("&#39;");  break;
            default:   sb.append(c);
         }
      }
      return sb.toString();
   }

   //*******************************************************************************
   // Capture hyperlink events
   //*******************************************************************************
   public void hyperlinkUpdate(HyperlinkEvent le) {
      // Only activation events are handled; entered and exited events are ignored.
      if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
         // The test looks for "http:" anywhere in the link text, so a link starting "https:" does
         // not match and falls to the last branch; a match opens the system browser.
         if (le.getDescription().indexOf("http:") != -1) {
            try {
               Desktop.getDesktop().browse(new URL(le.getDescription()).toURI());
            }
            catch (Exception ex) {
               JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
         }
         else if (le.getDescription().indexOf("file:") != -1) {
            try {
               // The first five characters, "file:", are cut off and the rest is opened with the
               // desktop's default program, which fits the attachment links built by readEmail.
               Desktop.getDesktop().open(new File(le.getDescription().substring("file:".length())));
            }
            catch (Exception ex) {
               JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
         }
         else {
            // Any other link text is handed to DisplayHTMLPage with the main frame.
            new DisplayHTMLPage(Params.frame, le.getDescription());
         }
      }
   }
 
   //********************************************************************************
   // The sendEmail() method sends the email and if it is a reply it links it to the
   // customer when the email was being replied
   //********************************************************************************
   public void sendEmail(SendEmailParameters parameters) throws Exception {

      // Request the focus for this pane
      requestFocus();

      // A null argument ends the call without sending anything; requestFocus above has still run.
      if (parameters == null) {
         return;
      }

      // These locals share names with the fields filled by readEmail and hide them, so everything
      // below works only on the values from the parameters.
      String emailFromName = null;
      String emailFromList = null;
      String emailToList = null;
      String emailCCList = null;
      String emailBCCList = null;
      String emailSubject = null;
      String emailMessage = null;
      Vector emailAttachments = null;
      int importanceType = 0;
      String standardLetterName = "";
      boolean useOutlook = false;
      Dispatch outlookAccount = null;

      emailFromName = parameters.getFromName();
      emailFromList = parameters.getFromList();
      emailToList = parameters.getToList();
      emailCCList = parameters.getCCList();
      emailBCCList = parameters.getBCCList();
      emailSubject = parameters.getSubject();
      emailMessage = parameters.getMessage();
      emailAttachments = parameters.getAttachments();
      importanceType = parameters.getImportanceType();
      standardLetterName = parameters.getStandardLetterName();
      useOutlook = parameters.getUseOutlook();
      outlookAccount = parameters.getOutlookAccount();

      // If any of the parameters is null, assign an empty string
      if (emailFromName == null) {emailFromName = "";}
      // Missing text values become empty strings; attachments, account and standard letter name
      // are passed on as received.
      if (emailFromList == null) {emailFromList = "";}
      if (emailToList == null) {emailToList = "";}
      if (emailCCList == null) {emailCCList = "";}
      if (emailBCCList == null) {emailBCCList = "";}
      if (emailSubject == null) {emailSubject = "";}
      if (emailMessage == null) {emailMessage = "";}

      // Use Outlook if selected by the user
      if (useOutlook) {
         // The Outlook overload without attachments is used when the list is null or empty,
         // otherwise the one that takes them; the last argument is false in both calls.
         if (emailAttachments == null || emailAttachments.isEmpty()) {
            SendEmail.sendOutlookMsg(emailToList,emailCCList,emailBCCList,emailSubject,emailMessage,importanceType,outlookAccount,false);
         }
         else {
            SendEmail.sendOutlookMsg(emailToList,emailCCList,emailBCCList,emailSubject,emailMessage,emailAttachments,importanceType,outlookAccount,false);
         }
       }

       // Use JavaMail
       else {
         // The JavaMail path takes no importance or account and receives the attachments
         // unchanged, possibly null.
         SendEmail.sendEmail(emailToList,emailCCList,emailBCCList,emailSubject,emailMessage,emailAttachments);
      }
 
      // If it is either reply or reply-all then link this email to the customer
      if (emailType == emailType_REPLY || emailType == emailType_REPLYALL) {
         // emailType is whatever the last email() call stored, so a forward is never reported to
         // the parent.
         contactEmailSent(emailToList,emailCCList,emailBCCList,emailFromList,emailSubject,emailMessage,emailAttachments,importanceType,standardLetterName);
      }
   }

   /**
    * Calls the parent's public contactEmailSent with the customer ID first; getMethod matches
    * parameter classes exactly, so the parent must declare the Long and Integer wrapper types, not
    * long and int, in this same order.
    */
   public void contactEmailSent(String emailToList, String emailCCList, String emailBCCList,
                                String emailFromList, String emailSubject, String emailMessage,
                                Vector emailAttachments, int importanceType, String standardLetterName)
                                throws Exception {
      //**************************************************************************
      // Use reflection to call contactEmailSent() on the parent passing the
      // parameters
      //**************************************************************************
      try {
         // Get the list of parameters used by the method
         Class[] parameterTypes = new Class[] {Long.class, String.class, String.class, String.class, String.class, String.class, String.class, Vector.class, Integer.class, String.class};
         Object[] arguments = new Object[] {new Long(customerID), emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, new Integer(importanceType), standardLetterName};
         // Lookup and access failures become plain exceptions with a short message; an exception
         // thrown inside the parent's method is unwrapped and rethrown, so callers see the
         // original error.
         Method contactEmailSentMethod = parent.getClass().getMethod("contactEmailSent",parameterTypes);
         contactEmailSentMethod.invoke(parent,arguments);
      }
      catch (NoSuchMethodException e) {
         throw new Exception("No contactEmailSent method found");
      }
      // If the method could not be accessed
      catch (IllegalAccessException e) {
         throw new Exception("The contactEmailSent method could not be accessed");
      }
      // Exception thrown when method called throws an exception
      catch (InvocationTargetException e) {
         throw (Exception)e.getCause();
      }
   }
}
