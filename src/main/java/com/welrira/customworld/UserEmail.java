/*
 * Shows and edits one user's outgoing SMTP mail settings and HTML email signature, stored in the
 * tblUserEmail table under the user's ID. find(userID) records the ID, clears the form and fills
 * it from the matching row. save(userID) records the ID, then updates the row if one exists or
 * inserts one, commits, and rolls back on failure. modified() reads the row again and compares it
 * field by field with the form. The userID field and the widgets are the shared state, so find(),
 * save() and modified() without arguments act on the user last passed in, while the Test button
 * sends mail using the current unsaved form values.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * A settings screen behind ApplicationScreenInterface. Only find, save, clear and modified do real
 * work; init, clearFilter, add and delete have empty bodies.
 */
class UserEmail extends JPanel implements ApplicationScreenInterface {

    /**
     * Written only by find(String) and save(String). It stays null until one of them runs, and the
     * no-argument find, save and modified build their WHERE clause from it.
     */
    private String userID;

    //	SMTP email server settings
    private TextField smtpEmailAddress = new TextField(35);
    private TextField smtpEmailName = new TextField(20);
    private TextField smtpHostname = new TextField(25);
    /**
     * The port is held and stored as text; save writes it as a quoted string rather than a number.
     */
    private TextField smtpPort = new TextField(5);
    private TextField smtpUsername = new TextField(20);
    private JPasswordField smtpPassword = new JPasswordField(20);
    /**
     * Each checkbox maps to a column that holds "T" when ticked. find ticks a box only for an
     * exact "T", and save writes 'F' for any unticked box.
     */
    private JCheckBox smtpRequiresTLS = new JCheckBox("", false);
    private JCheckBox smtpRequiresSSL = new JCheckBox("", false);
    private JCheckBox smtpRequiresAuthentication = new JCheckBox("", false);
    private TextField smtpBCCEmailAddress = new TextField(35);
    // SMTP Email signature
    private HTMLViewer smtpEmailSignature = new HTMLViewer(Params.frame);

    /**
     * Lays out nine label rows beside nine field rows, with the Test button on the right and the
     * signature viewer filling the area below.
     */
    UserEmail() {
        //	SMTP Email buttons
        JButton editSMTPEmailSignature = new JButton("Edit");
        // Uses the application's small font size so the button fits its 50x20 preferred size.
        editSMTPEmailSignature.setFont(editSMTPEmailSignature.getFont().deriveFont(Params.applicationFontSizeSmall));
        editSMTPEmailSignature.setPreferredSize(new Dimension(50, 20));
        editSMTPEmailSignature.setToolTipText("Edit the email signature");
        editSMTPEmailSignature.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                editSMTPEmailSignature();
            }
        }); // end of addActionListener()
        JButton testEmail = new JButton("Test");
        testEmail.setPreferredSize(new Dimension(60, 22));
        testEmail.setToolTipText("Test the email settings");
        testEmail.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // actionPerformed runs on the Swing event thread, so the screen waits until
                    // sendTestEmail returns. The wait cursor is reset on both the success path and
                    // the failure path.
                    testEmail.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    sendTestEmail();
                    testEmail.setCursor(Cursor.getDefaultCursor());
                } catch (Exception ex) {
                    testEmail.setCursor(Cursor.getDefaultCursor());
                    // Any exception from the send, such as one raised by EmailClient, is reported
                    // only as its message in an error dialog.
                    JOptionPane.showMessageDialog(Params.frame,
                            ex.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }); // end of addActionListener()
        JPanel smtpEmailAddressPanel = new JPanel();
        smtpEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        smtpEmailAddressPanel.add(smtpEmailAddress);
        JPanel smtpEmailNamePanel = new JPanel();
        smtpEmailNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        smtpEmailNamePanel.add(smtpEmailName);
        JPanel smtpHostnamePanel = new JPanel();
        smtpHostnamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        smtpHostnamePanel.add(smtpHostname);
        // The port shares the hostname row, which is why ten inputs fit into nine label and field
        // rows.
        smtpHostnamePanel.add(new JLabel("    Port: "));
        smtpHostnamePanel.add(smtpPort);
        JPanel smtpUsernamePanel = new JPanel();
        smtpUsernamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        smtpUsernamePanel.add(smtpUsername);
        JPanel smtpPasswordPanel = new JPanel();
        smtpPasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        smtpPasswordPanel.add(smtpPassword);
        JPanel smtpRequiresTLSPanel = new JPanel();
        // The checkbox rows use zero horizontal gap, while the text rows use 5 pixels.
        smtpRequiresTLSPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        smtpRequiresTLSPanel.add(smtpRequiresTLS);
        JPanel smtpRequiresSSLPanel = new JPanel();
        smtpRequiresSSLPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        smtpRequiresSSLPanel.add(smtpRequiresSSL);
        JPanel smtpRequiresAuthenticationPanel = new JPanel();
        smtpRequiresAuthenticationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        smtpRequiresAuthenticationPanel.add(smtpRequiresAuthentication);
        JPanel smtpBCCEmailAddressPanel = new JPanel();
        smtpBCCEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        smtpBCCEmailAddressPanel.add(smtpBCCEmailAddress);
        // Create panel with the labels of the SMTP email fields
        JPanel labelsPanel = new JPanel();
        // Labels pair with fields only by row position, so this order must match the order in
        // which the row panels are added to fieldsPanel below.
        labelsPanel.setLayout(new GridLayout(9, 0, 0, 7));
        labelsPanel.add(new JLabel("Email address: "));
        labelsPanel.add(new JLabel("Name: "));
        labelsPanel.add(new JLabel("Outgoing mail server: "));
        labelsPanel.add(new JLabel("Username: "));
        labelsPanel.add(new JLabel("Password: "));
        labelsPanel.add(new JLabel("Requires TLS: "));
        labelsPanel.add(new JLabel("Requires SSL: "));
        labelsPanel.add(new JLabel("Requires authentication: "));
        labelsPanel.add(new JLabel("BCC all emails to: "));
        JPanel fieldsPanel = new JPanel();
        // Nine rows to match labelsPanel. A row added to one grid without a matching row in the
        // other shifts every label below it out of line.
        fieldsPanel.setLayout(new GridLayout(9, 0, 0, 0));
        fieldsPanel.add(smtpEmailAddressPanel);
        fieldsPanel.add(smtpEmailNamePanel);
        fieldsPanel.add(smtpHostnamePanel);
        fieldsPanel.add(smtpUsernamePanel);
        fieldsPanel.add(smtpPasswordPanel);
        fieldsPanel.add(smtpRequiresTLSPanel);
        fieldsPanel.add(smtpRequiresSSLPanel);
        fieldsPanel.add(smtpRequiresAuthenticationPanel);
        fieldsPanel.add(smtpBCCEmailAddressPanel);
        JPanel smtpDetailsPanel = new JPanel();
        // Places the label column and the field column side by side, both aligned left.
        smtpDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        smtpDetailsPanel.add(labelsPanel);
        smtpDetailsPanel.add(fieldsPanel);
        JPanel testEmailPanel = new JPanel();
        testEmailPanel.setLayout(new BorderLayout(0, 0));
        testEmailPanel.add(testEmail, BorderLayout.NORTH);
        // The 10-pixel left inset separates the Test button from the field column.
        testEmailPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(0, 0));
        detailsPanel.add(smtpDetailsPanel, BorderLayout.WEST);
        detailsPanel.add(testEmailPanel, BorderLayout.EAST);
        JPanel smtpEmailSignatureLabelPanel = new JPanel();
        smtpEmailSignatureLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        smtpEmailSignatureLabelPanel.add(new JLabel("Email signature: "));
        JPanel smtpEmailSignatureEditPanel = new JPanel();
        smtpEmailSignatureEditPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        smtpEmailSignatureEditPanel.add(editSMTPEmailSignature);
        JPanel emailSignatureTopPanel = new JPanel();
        // Two equal columns: the "Email signature" label on the left and the Edit button aligned
        // right.
        emailSignatureTopPanel.setLayout(new GridLayout(0, 2, 0, 0));
        emailSignatureTopPanel.add(smtpEmailSignatureLabelPanel);
        emailSignatureTopPanel.add(smtpEmailSignatureEditPanel);
        // The width of 5 is nominal because the CENTER region of a BorderLayout stretches to the
        // full width. The 300-pixel height is what sets the signature area's preferred size.
        smtpEmailSignature.setPreferredSize(new Dimension(5, 300));
        JPanel smtpEmailSignaturePanel = new JPanel();
        smtpEmailSignaturePanel.setLayout(new BorderLayout(0, 5));
        smtpEmailSignaturePanel.add(emailSignatureTopPanel, BorderLayout.NORTH);
        smtpEmailSignaturePanel.add(smtpEmailSignature, BorderLayout.CENTER);
        // A 10-pixel vertical gap separates the settings block from the signature block.
        setLayout(new BorderLayout(0, 10));
        add(detailsPanel, BorderLayout.NORTH);
        add(smtpEmailSignaturePanel, BorderLayout.CENTER);
    }

    private void editSMTPEmailSignature() {
        // The dialog starts with the current signature HTML, and whatever getText returns becomes
        // the new signature shown in the viewer.
        GetHTMLText getText = new GetHTMLText(Params.frame, "Email Signature");
        smtpEmailSignature.setText(getText.getText(smtpEmailSignature.getText()));
    }

    /**
     * Sends a message with the subject "Test email" using the current form values, not the saved
     * ones. The success dialog appears only when EmailClient.sendMessage returns true; a false
     * result shows nothing, and an exception goes up to the Test button's handler.
     */
    private void sendTestEmail() throws Exception {
        String message = "";
        Vector<File> attachments = null;
        // When a signature exists, the message text is spliced into the signature's HTML just
        // inside its body element.
        if (!smtpEmailSignature.getText().equals("")) {
            int ind;
            int index = 0;
            String currBody = smtpEmailSignature.getText();
            // Insert the message right after the opening body tag of the signature
            ind = currBody.indexOf("<body");
            if (ind < 0) {
                ind = currBody.indexOf("<BODY");
                index = ind;
            } else {
                index = ind;
            }
            // Finds the '>' that closes the body tag, and the increment then moves past it. For
            // "<html><body bgcolor=x>Sig</body></html>": ind is 6, the '>' is at 21, and index
            // becomes 22, so the message goes between "<body bgcolor=x>" and "Sig".
            index = currBody.indexOf(">", index);
            index++;
            if (index >= 0) {
                // A viewer with no parent frame is used only to pass the message through
                // getBodyText before the splice.
                HTMLViewer body = new HTMLViewer(null);
                body.setText(message);
                message = body.getBodyText();
                message = currBody.substring(0, index) + message + currBody.substring(index);
            }
        }

        // The password char array is converted to a String for the call, and the same address
        // field fills two argument positions. The attachments argument stays null.
        if (EmailClient.sendMessage(smtpHostname.getText(),
                smtpPort.getText(),
                smtpRequiresTLS.isSelected(),
                smtpRequiresSSL.isSelected(),
                smtpRequiresAuthentication.isSelected(),
                smtpUsername.getText(),
                String.valueOf(smtpPassword.getPassword()), smtpEmailAddress.getText(), smtpEmailName.getText(), smtpEmailAddress.getText(), null, null, "Test email", message, attachments)) {
            JOptionPane.showMessageDialog(Params.frame,
                    "A test email was sent succesfully",
                    "Test Email", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    /**
     * Nothing to prepare here; the constructor builds the widgets and find fills them.
     */
    public void init() {

    }

    /**
     * The clear filter method. This method isn't used in this class.
     *
     */
    public void clearFilter() {
    }

    /**
     * The clear method.
     *
     */
    public void clear() {
        //	Clear SMTP email server settings
        smtpEmailAddress.setText("");
        smtpEmailName.setText("");
        smtpHostname.setText("");
        smtpPort.setText("");
        smtpUsername.setText("");
        smtpPassword.setText("");
        // The boxes are unticked to match the 'F' that save writes when nothing is selected.
        smtpRequiresTLS.setSelected(false);
        smtpRequiresSSL.setSelected(false);
        smtpRequiresAuthentication.setSelected(false);
        smtpBCCEmailAddress.setText("");
        // The signature is cleared too, so a user with no row, or with a NULL signature, does not
        // inherit the previous text.
        smtpEmailSignature.setText("");
    }

    /**
     * The find method.
     *
     * @param userID - the users User ID
     */
    public void find(String userID) {
        // The ID is stored before loading so that later save() and modified() calls without
        // arguments target the same user.
        this.userID = userID;
        find();
    }

    /**
     * The find method.
     *
     */
    public void find() {
        ResultSet _resultset;
        // Clears first, so a user without a row sees an empty form instead of the previous user's
        // values.
        clear();
        // The order of the eleven columns fixes the getString indexes 1 to 11 used below, and
        // modified() repeats the same list in the same order.
        String query = " select SMTPEmailAddress,"
                + "        SMTPEmailName,"
                + "        SMTPHostname,"
                + "        SMTPPort,"
                + "        SMTPUsername,"
                + "        SMTPPassword,"
                + "        SMTPRequiresTLS,"
                + "        SMTPRequiresSSL,"
                + "        SMTPRequiresAuthentication,"
                + "        SMTPBCCEmailAddress,"
                + "        SMTPEmailSignature"
                + " from"
                + "\t tblUserEmail"
                + " where"
                + "\t UserID = '" + StringManager.SQLStringFormat(userID) + "'";
        try {
            // Run the query against the DBMS
            _resultset = DatabaseManager.executeQuery("db_statement", query);
            // If the select statement returned any rows, then get them
            if (_resultset.next()) {
                // These locals share the checkbox field names, which is why the boxes are reached
                // through this. further down.
                String smtpRequiresTLS;
                String smtpRequiresSSL;
                String smtpRequiresAuthentication;

                smtpEmailAddress.setText(_resultset.getString(1));
                smtpEmailName.setText(_resultset.getString(2));
                smtpHostname.setText(_resultset.getString(3));
                smtpPort.setText(_resultset.getString(4));
                smtpUsername.setText(_resultset.getString(5));
                smtpPassword.setText(_resultset.getString(6));
                smtpRequiresTLS = _resultset.getString(7);
                smtpRequiresSSL = _resultset.getString(8);
                smtpRequiresAuthentication = _resultset.getString(9);
                smtpBCCEmailAddress.setText(_resultset.getString(10));
                smtpEmailSignature.setText(_resultset.getString(11));
                // Stored values are trimmed before display, so "abc  " shows as "abc". modified()
                // trims the stored values the same way, which keeps a freshly loaded form from
                // counting as changed.
                if (!smtpEmailAddress.getText().equals("")) {
                    smtpEmailAddress.setText(smtpEmailAddress.getText().trim());
                }
                if (!smtpEmailName.getText().equals("")) {
                    smtpEmailName.setText(smtpEmailName.getText().trim());
                }
                if (!smtpHostname.getText().equals("")) {
                    smtpHostname.setText(smtpHostname.getText().trim());
                }
                if (!smtpPort.getText().equals("")) {
                    smtpPort.setText(smtpPort.getText().trim());
                }
                if (!smtpUsername.getText().equals("")) {
                    smtpUsername.setText(smtpUsername.getText().trim());
                }
                // The password is read back from the field as a String, trimmed, and written back.
                if (!String.valueOf(smtpPassword.getPassword()).equals("")) {
                    smtpPassword.setText(String.valueOf(smtpPassword.getPassword()).trim());
                }
                if (!smtpBCCEmailAddress.getText().equals("")) {
                    smtpBCCEmailAddress.setText(smtpBCCEmailAddress.getText().trim());
                }
                // Only an exact "T" ticks the box. A null, "F" or lowercase "t" leaves it
                // unticked.
                if (smtpRequiresTLS != null && smtpRequiresTLS.equals("T")) {
                    this.smtpRequiresTLS.setSelected(true);
                } else {
                    this.smtpRequiresTLS.setSelected(false);
                }
                if (smtpRequiresSSL != null && smtpRequiresSSL.equals("T")) {
                    this.smtpRequiresSSL.setSelected(true);
                } else {
                    this.smtpRequiresSSL.setSelected(false);
                }
                if (smtpRequiresAuthentication != null && smtpRequiresAuthentication.equals("T")) {
                    this.smtpRequiresAuthentication.setSelected(true);
                } else {
                    this.smtpRequiresAuthentication.setSelected(false);
                }
                // Moves the caret to the start so a long signature is shown from the top.
                smtpEmailSignature.setCaretPosition(0);
            }
            _resultset.close();
        } catch (Exception ex) {
            // Load errors are shown in a dialog and not rethrown. The form is left cleared or
            // partly filled.
            JOptionPane.showMessageDialog(Params.frame,
                    ex.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * This method can not be used in this class.
     *
     */
    public void add() {
    }

    /**
     * This method can not be used in this class.
     *
     */
    public void delete() throws Exception {
    }

    /**
     * The save method.
     *
     */
    public void save(String userID) throws Exception {
        // Stores the ID first so the save and any later modified() call use the same user.
        this.userID = userID;
        save();
    }

    /**
     * The save method.
     *
     */
    public void save() throws Exception {
        // These locals hold ready-made SQL literals, quotes included. One left null is
        // concatenated as the word null, so an empty hostname becomes "SMTPHostname = null", which
        // the database reads as NULL rather than ''.
        String smtpEmailAddress = null;
        String smtpEmailName = null;
        String smtpHostname = null;
        String smtpPort = null;
        String smtpUsername = null;
        String smtpPassword = null;
        // The flags default to the quoted literal 'F' and switch to 'T' only when the box is
        // ticked, so they are never NULL.
        String smtpRequiresTLS = "'F'";
        String smtpRequiresSSL = "'F'";
        String smtpRequiresAuthentication = "'F'";
        String smtpBCCEmailAddress = null;
        String smtpEmailSignature = null;

        // Only non-empty text is passed through SQLStringFormat and wrapped in single quotes; an
        // empty field stays NULL as described above.
        if (!this.smtpEmailAddress.getText().equals("")) {
            smtpEmailAddress = "'" + StringManager.SQLStringFormat(this.smtpEmailAddress.getText()) + "'";
        }
        if (!this.smtpEmailName.getText().equals("")) {
            smtpEmailName = "'" + StringManager.SQLStringFormat(this.smtpEmailName.getText()) + "'";
        }
        if (!this.smtpHostname.getText().equals("")) {
            smtpHostname = "'" + StringManager.SQLStringFormat(this.smtpHostname.getText()) + "'";
        }
        if (!this.smtpPort.getText().equals("")) {
            smtpPort = "'" + StringManager.SQLStringFormat(this.smtpPort.getText()) + "'";
        }
        if (!this.smtpUsername.getText().equals("")) {
            smtpUsername = "'" + StringManager.SQLStringFormat(this.smtpUsername.getText()) + "'";
        }
        // The password is written exactly as typed, with no trimming.
        if (!String.valueOf(this.smtpPassword.getPassword()).equals("")) {
            smtpPassword = "'" + StringManager.SQLStringFormat(String.valueOf(this.smtpPassword.getPassword())) + "'";
        }
        if (this.smtpRequiresTLS.isSelected()) {
            smtpRequiresTLS = "'T'";
        }
        if (this.smtpRequiresSSL.isSelected()) {
            smtpRequiresSSL = "'T'";
        }
        if (this.smtpRequiresAuthentication.isSelected()) {
            smtpRequiresAuthentication = "'T'";
        }
        if (!this.smtpBCCEmailAddress.getText().equals("")) {
            smtpBCCEmailAddress = "'" + StringManager.SQLStringFormat(this.smtpBCCEmailAddress.getText()) + "'";
        }
        if (!this.smtpEmailSignature.getText().equals("")) {
            smtpEmailSignature = "'" + StringManager.SQLStringFormat(this.smtpEmailSignature.getText()) + "'";
        }

        // Checks whether the user already has a row, which decides between update and insert.
        boolean update = false;
        // Selecting a constant is enough, because the code only tests whether any row comes back.
        String query = " select 0"
                + " from"
                + "\t tblUserEmail"
                + " where"
                + "\t UserID = '" + StringManager.SQLStringFormat(userID) + "'";
        try {
            ResultSet _resultset = DatabaseManager.executeQuery("db_statement", query);
            if (_resultset.next()) {
                update = true;
            }
            _resultset.close();
        } catch (SQLException ex) {
            // A failed check is rethrown with the SQLState and vendor error code added to the
            // message. No write has been attempted at this point.
            throw new Exception(ex.getMessage() + " ["
                    + ex.getSQLState() + "] Database error code:"
                    + ex.getErrorCode());
        }
        String saveStatement = "";
        if (update) {
            // The update rewrites all eleven columns, so emptied fields become NULL and unticked
            // boxes become 'F'.
            saveStatement = " update tblUserEmail"
                    + " set"
                    + "    SMTPEmailAddress = " + smtpEmailAddress + ","
                    + "        SMTPEmailName = " + smtpEmailName + ","
                    + "        SMTPHostname = " + smtpHostname + ","
                    + "        SMTPPort = " + smtpPort + ","
                    + "        SMTPUsername = " + smtpUsername + ","
                    + "        SMTPPassword = " + smtpPassword + ","
                    + "        SMTPRequiresTLS = " + smtpRequiresTLS + ","
                    + "        SMTPRequiresSSL = " + smtpRequiresSSL + ","
                    + "        SMTPRequiresAuthentication = " + smtpRequiresAuthentication + ","
                    + "        SMTPBCCEmailAddress = " + smtpBCCEmailAddress + ","
                    + "        SMTPEmailSignature = " + smtpEmailSignature
                    + " where "
                    + " UserID = '"
                    + StringManager.SQLStringFormat(userID) + "'";
        } else {
            // The column list and the values list must stay in the same order, with UserID first.
            saveStatement = " insert into tblUserEmail"
                    + "\t(UserID,"
                    + "    SMTPEmailAddress,"
                    + "    SMTPEmailName,"
                    + "    SMTPHostname,"
                    + "    SMTPPort,"
                    + "    SMTPUsername,"
                    + "    SMTPPassword,"
                    + "    SMTPRequiresTLS,"
                    + "    SMTPRequiresSSL,"
                    + "    SMTPRequiresAuthentication,"
                    + "    SMTPBCCEmailAddress,"
                    + "    SMTPEmailSignature)"
                    + " values"
                    + " ('" + StringManager.SQLStringFormat(userID) + "',"
                    + smtpEmailAddress + ","
                    + smtpEmailName + ","
                    + smtpHostname + ","
                    + smtpPort + ","
                    + smtpUsername + ","
                    + smtpPassword + ","
                    + smtpRequiresTLS + ","
                    + smtpRequiresSSL + ","
                    + smtpRequiresAuthentication + ","
                    + smtpBCCEmailAddress + ","
                    + smtpEmailSignature + ")";
        }
        try {
            // Run the statement against the DBMS
            DatabaseManager.executeUpdate("db_statement",
                    saveStatement);
            // Commits right after the single statement. On any failure a rollback is attempted,
            // its own SQLException is ignored, and the original error's message is rethrown to the
            // caller.
            DatabaseManager.commit("db");

        } catch (Exception ex) {
            try {
                DatabaseManager.rollback("db");
            } catch (SQLException e) {
            }
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * The modified method.
     *
     */
    public boolean modified() {
        // Returns true when any form value differs from the stored row, after applying the same
        // normalisation find uses.
        boolean modified = false;
        ResultSet _resultset;
        // These defaults stand in for a missing row, so a blank form for a user with no row counts
        // as unmodified.
        String smtpEmailAddress = "";
        String smtpEmailName = "";
        String smtpHostname = "";
        String smtpPort = "";
        String smtpUsername = "";
        String smtpPassword = "";
        boolean smtpRequiresTLS = false;
        boolean smtpRequiresSSL = false;
        boolean smtpRequiresAuthentication = false;
        String smtpBCCEmailAddress = "";
        String smtpEmailSignature = "";
        String query = " select SMTPEmailAddress,"
                + "        SMTPEmailName,"
                + "        SMTPHostname,"
                + "        SMTPPort,"
                + "        SMTPUsername,"
                + "        SMTPPassword,"
                + "        SMTPRequiresTLS,"
                + "        SMTPRequiresSSL,"
                + "        SMTPRequiresAuthentication,"
                + "        SMTPBCCEmailAddress,"
                + "        SMTPEmailSignature"
                + " from"
                + "\t tblUserEmail"
                + " where"
                + "\t UserID = '" + StringManager.SQLStringFormat(userID) + "'";
        try {
            // Run the query against the DBMS
            _resultset = DatabaseManager.executeQuery("db_statement", query);
            // If the select statement returned any rows, then get them
            if (_resultset.next()) {
                String smtpRequiresTLSStr;
                String smtpRequiresSSLStr;
                String smtpRequiresAuthenticationStr;

                smtpEmailAddress = _resultset.getString(1);
                smtpEmailName = _resultset.getString(2);
                smtpHostname = _resultset.getString(3);
                smtpPort = _resultset.getString(4);
                smtpUsername = _resultset.getString(5);
                smtpPassword = _resultset.getString(6);
                smtpRequiresTLSStr = _resultset.getString(7);
                smtpRequiresSSLStr = _resultset.getString(8);
                smtpRequiresAuthenticationStr = _resultset.getString(9);
                smtpBCCEmailAddress = _resultset.getString(10);
                smtpEmailSignature = _resultset.getString(11);
                // A NULL column becomes "" and other values are trimmed, matching what find shows
                // after clearing the form and loading the row.
                if (smtpEmailAddress != null) {
                    smtpEmailAddress = smtpEmailAddress.trim();
                } else {
                    smtpEmailAddress = "";
                }
                if (smtpEmailName != null) {
                    smtpEmailName = smtpEmailName.trim();
                } else {
                    smtpEmailName = "";
                }
                if (smtpHostname != null) {
                    smtpHostname = smtpHostname.trim();
                } else {
                    smtpHostname = "";
                }
                if (smtpPort != null) {
                    smtpPort = smtpPort.trim();
                } else {
                    smtpPort = "";
                }
                if (smtpUsername != null) {
                    smtpUsername = smtpUsername.trim();
                } else {
                    smtpUsername = "";
                }
                if (smtpPassword != null) {
                    smtpPassword = smtpPassword.trim();
                } else {
                    smtpPassword = "";
                }
                if (smtpBCCEmailAddress != null) {
                    smtpBCCEmailAddress = smtpBCCEmailAddress.trim();
                } else {
                    smtpBCCEmailAddress = "";
                }
                if (smtpEmailSignature != null) {
                    smtpEmailSignature = smtpEmailSignature.trim();
                } else {
                    smtpEmailSignature = "";
                }
                // A flag is true only for an exact "T", following the same rule find uses to tick
                // the boxes.
                if (smtpRequiresTLSStr != null && smtpRequiresTLSStr.equals("T")) {
                    smtpRequiresTLS = true;
                }
                if (smtpRequiresSSLStr != null && smtpRequiresSSLStr.equals("T")) {
                    smtpRequiresSSL = true;
                }
                if (smtpRequiresAuthenticationStr != null && smtpRequiresAuthenticationStr.equals("T")) {
                    smtpRequiresAuthentication = true;
                }
            }
            _resultset.close();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,
                    ex.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
            // On a query error the method shows a dialog and returns false, so the caller treats
            // the screen as unchanged.
            return (modified);
        }
        // Form text is compared as typed, without trimming, so adding a trailing space to "abc"
        // makes "abc " differ from the stored "abc" and counts as a change.
        if (!smtpEmailAddress.equals(this.smtpEmailAddress.getText())) {
            modified = true;
        }
        if (!smtpEmailName.equals(this.smtpEmailName.getText())) {
            modified = true;
        }
        if (!smtpHostname.equals(this.smtpHostname.getText())) {
            modified = true;
        }
        if (!smtpPort.equals(this.smtpPort.getText())) {
            modified = true;
        }
        if (!smtpUsername.equals(this.smtpUsername.getText())) {
            modified = true;
        }
        if (!smtpPassword.equals(String.valueOf(this.smtpPassword.getPassword()))) {
            modified = true;
        }
        if (smtpRequiresTLS != this.smtpRequiresTLS.isSelected()) {
            modified = true;
        }
        if (smtpRequiresSSL != this.smtpRequiresSSL.isSelected()) {
            modified = true;
        }
        if (smtpRequiresAuthentication != this.smtpRequiresAuthentication.isSelected()) {
            modified = true;
        }
        if (!smtpBCCEmailAddress.equals(this.smtpBCCEmailAddress.getText())) {
            modified = true;
        }
        // Only the signature is trimmed on both sides. find loads it untrimmed, and the stored
        // copy is trimmed above, so surrounding whitespace alone is not treated as an edit.
        if (!smtpEmailSignature.equals(this.smtpEmailSignature.getText().trim())) {
            modified = true;
        }
        // True when at least one of the eleven comparisons found a difference.
        return (modified);
    }
}
