/*
 * Shows a Swing frame for writing and sending one email, sent either through Outlook or over SMTP
 * depending on a constructor flag. The constructor loads the standard letter list from the
 * database and, for Outlook, the account list over COM, then builds the frame; callers then use
 * the setters to prefill fields and call getParameters to show it. Picking a standard letter
 * rebuilds the body from the letter text plus the user's signature. On Send the fields are
 * validated and packed into a SendEmailParameters object, which is passed by reflection to the
 * parent's sendEmail method, and the frame closes only if that call succeeds.
 */
package com.welrira.customworld;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

class EmailParameterDialog implements KeyListener{
	/**
	 * Shared by all instances; it adds or removes the From row and changes the grid row counts in
	 * createDialog, and while false the From text can only be set through setFromList.
	 */
	private static boolean editableFromList = false;
	/**
	 * The object whose public sendEmail(SendEmailParameters) method is looked up by reflection in
	 * send.
	 */
	private Object parent = null;
	private boolean useOutlook = true;			// Whether to use Outlook rather than SMTP
	/**
	 * Customer, job and appointment IDs stay 0 unless set; they are passed to the standard letter
	 * text lookup whenever a letter is picked.
	 */
	private long customerID = 0;
	private long jobID = 0;
	private long appointmentID = 0;
	/**
	 * Built by okayEvent just before sending and reset to null by cancelEvent.
	 */
	private SendEmailParameters parameters = null;
	private JFrame dialog;
	private String fromName = "";
	private TextField fromList = new TextField(38);
	private TextField toList = new TextField(38);
	private TextField ccList = new TextField(38);
	private TextField bccList = new TextField(38);
	private TextField subject = new TextField(38);
	private JComboBox importanceType = new JComboBox(Params.emailImportanceTypes);
	private JComboBox outlookAccount = new JComboBox();
	private JComboBox standardLetter = new JComboBox();
	private HTMLEditor message;
	private EmailMessageAttachments messageAttachments = new EmailMessageAttachments();
	private JButton addAttachment = new JButton(Images.addIcon);
	private JButton deleteAttachment = new JButton(Images.deleteIcon);
	private JButton okay = new JButton("Send");
	private JButton cancel = new JButton("Cancel");
	/**
	 * The four vectors form two parallel pairs: entry i of standardLetterIDs and
	 * standardLetterNames describe combo item i, and likewise for the Outlook accounts, with a
	 * blank placeholder at index 0 of each.
	 */
	private Vector standardLetterIDs = new Vector();
	private Vector standardLetterNames = new Vector();
	private Vector outlookAccounts = new Vector();
	private Vector outlookAccountNames = new Vector();
	
	// Constructor
	EmailParameterDialog(Object parent, boolean useOutlook){
		super();
		this.parent = parent;
		this.useOutlook = useOutlook;
		// Loading stops at the first exception, so a failed letter query also skips the Outlook
		// account load, yet the frame is still built with whatever lists were filled.
		try{
			getStandardLetters();
			if(useOutlook){
				if(Params.outlookApplication == null){
					// The Outlook connection is created once and kept in Params, so later dialogs
					// reuse it.
					Params.outlookApplication = new Outlook();
				}
				getOutlookAccounts(Params.outlookApplication.getApplicationDispatch());
			}
		}catch(Exception exception){
		}
		createDialog();
	}
	
	// Ask for input from the user
	public void getParameters(){
		dialog.setVisible(true);
	}
	
	// Build the dialog
	private void createDialog(){
		dialog = new JFrame("Send An Email");
		dialog.setIconImage(Images.iconImage);
		// Once the frame opens, focus goes to To when it is empty and otherwise to Subject, since
		// a prefilled recipient usually means the subject is next.
		dialog.addWindowListener(new WindowAdapter(){
			public void windowOpened(WindowEvent e){
				if(toList.getText().equals("")){
					toList.requestFocus();
				}else{
					subject.requestFocus();
				}
			}
		});
		message = new HTMLEditor();
		message.setPreferredSize(new Dimension(800, 370));
		if(useOutlook){
			importanceType.setEditable(false);
			importanceType.setPreferredSize(new Dimension(80, 20));
			importanceType.setMaximumSize(new Dimension(80, 20));
			outlookAccount.setEditable(false);
			outlookAccount.setBackground(Color.white);
			outlookAccount.setFont(outlookAccount.getFont().deriveFont(Font.PLAIN));
			outlookAccount.setPreferredSize(new Dimension(
				(int)outlookAccount.getPreferredSize().getWidth(), 20)
			);
		}
		standardLetter.setEditable(false);
		standardLetter.setBackground(Color.white);
		standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
		standardLetter.setPreferredSize(new Dimension(
			(int)standardLetter.getPreferredSize().getWidth(), 20)
		);
		// Selecting a letter, including through setStandardLetter, replaces the whole body, so the
		// customer, job and appointment IDs must be set before a letter is chosen.
		standardLetter.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try{
					int standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());
					setMessage(StandardLetterDetails.getStandardLetterText(standardLetterID, customerID, jobID, appointmentID));
				}catch(Exception exception){
					JOptionPane.showMessageDialog(dialog, exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		okay.setMnemonic('S');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// The wait cursor is set on the button before the send runs on the event thread.
				okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				okayEvent();
			}
		});
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				cancelEvent();
			}
		});
		addAttachment.setPreferredSize(new Dimension(22, 22));
		addAttachment.setToolTipText("Add attachment(s)");
		addAttachment.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				JFileChooser fc = new JFileChooser();
				fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose Attachment File(s)");
				fc.setApproveButtonMnemonic('O');
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(true);
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
				if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION){
					messageAttachments.addAttachments(fc.getSelectedFiles());
				}
			}
		});
		deleteAttachment.setPreferredSize(new Dimension(22, 22));
		deleteAttachment.setToolTipText("Delete attachment(s)");
		deleteAttachment.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try{
					messageAttachments.delete();
				}catch(Exception exception){
					JOptionPane.showMessageDialog(dialog, exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Every focusable control gets this key listener so Escape and Alt+F1 work wherever the
		// focus is.
		okay.addKeyListener(this);
		cancel.addKeyListener(this);
		addAttachment.addKeyListener(this);
		deleteAttachment.addKeyListener(this);
		fromList.addKeyListener(this);
		toList.addKeyListener(this);
		ccList.addKeyListener(this);
		bccList.addKeyListener(this);
		subject.addKeyListener(this);
		if(useOutlook){
			importanceType.addKeyListener(this);
			outlookAccount.addKeyListener(this);
		}
		standardLetter.addKeyListener(this);
		message.addKeyListener(this);
		messageAttachments.addKeyListener(this);
		JPanel fromListPanel = new JPanel();
		fromListPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fromListPanel.add(fromList);
		JPanel toListPanel = new JPanel();
		toListPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toListPanel.add(toList);
		JPanel ccListPanel = new JPanel();
		ccListPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		ccListPanel.add(ccList);
		JPanel bccListPanel = new JPanel();
		bccListPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		bccListPanel.add(bccList);
		JPanel subjectPanel = new JPanel();
		subjectPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subjectPanel.add(subject);
		JPanel importancePanel = new JPanel();
		importancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		importancePanel.add(importanceType);
		// The Outlook account selector shares the Importance row, so it is only shown when that
		// row is added for Outlook.
		importancePanel.add(new JLabel("    Outlook account: ")); 
		importancePanel.add(outlookAccount); 
		JPanel standardLetterPanel = new JPanel();
		standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		standardLetterPanel.add(standardLetter);
		JPanel labelPanel = new JPanel();
		// Row counts follow the labels added below: To, CC, BCC, Subject and Standard letter give
		// 5, plus one for From when editable and one for Importance with Outlook; for example,
		// Outlook without an editable From gives 6. Labels and fields use the same count so their
		// rows line up.
		if(editableFromList){
			if(useOutlook){
				labelPanel.setLayout(new GridLayout(7, 0, 0, 7));
			}else{
				labelPanel.setLayout(new GridLayout(6, 0, 0, 7));
			}
		}else{
			if(useOutlook){
				labelPanel.setLayout(new GridLayout(6, 0, 0, 7));
			}else{
				labelPanel.setLayout(new GridLayout(5, 0, 0, 7));
			}
		}
		if(editableFromList){
			labelPanel.add(new JLabel("From: ")); 
		}
		labelPanel.add(new JLabel("To: ")); 
		labelPanel.add(new JLabel("CC: ")); 
		labelPanel.add(new JLabel("BCC: ")); 
		labelPanel.add(new JLabel("Subject: ")); 
		if(useOutlook){
			labelPanel.add(new JLabel("Importance: ")); 
		}
		labelPanel.add(new JLabel("Standard letter: ")); 
		JPanel fieldPanel = new JPanel();
		if(editableFromList){
			if(useOutlook){
				fieldPanel.setLayout(new GridLayout(7, 0, 0, 3));
			}else{
				fieldPanel.setLayout(new GridLayout(6, 0, 0, 3));
			}
		}else{
			if(useOutlook){
				fieldPanel.setLayout(new GridLayout(6, 0, 0, 3));
			}else{
				fieldPanel.setLayout(new GridLayout(5, 0, 0, 3));
			}
		}
		if(editableFromList){
			fieldPanel.add(fromListPanel); 
		}
		fieldPanel.add(toListPanel); 
		fieldPanel.add(ccListPanel); 
		fieldPanel.add(bccListPanel); 
		fieldPanel.add(subjectPanel); 
		if(useOutlook){
			fieldPanel.add(importancePanel); 
		}
		fieldPanel.add(standardLetterPanel); 
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelPanel); 
		detailPanel.add(fieldPanel); 
		JPanel attachmentControlPanel = new JPanel();
		attachmentControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
		attachmentControlPanel.add(addAttachment);
		attachmentControlPanel.add(deleteAttachment);
		JPanel attachmentPanel = new JPanel();
		attachmentPanel.setLayout(new BorderLayout());
		attachmentPanel.add(attachmentControlPanel, BorderLayout.WEST);
		attachmentPanel.add(messageAttachments, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		// Blank labels fill the rows under the two buttons so Send and Cancel keep the height of
		// one grid row at the top.
		if(editableFromList){
			buttonPanel.setLayout(new GridLayout(6, 0, 0, 5));
		}else{
			buttonPanel.setLayout(new GridLayout(5, 0, 0, 5));
		}
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		buttonPanel.add(new JLabel());
		buttonPanel.add(new JLabel());
		buttonPanel.add(new JLabel());
		if(editableFromList){
			buttonPanel.add(new JLabel());
		}
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(5, 5));
		topPanel.add(detailPanel, BorderLayout.CENTER);
		topPanel.add(buttonPanel, BorderLayout.EAST);
		topPanel.add(attachmentPanel, BorderLayout.SOUTH);
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout(0, 5));
		dialogPanel.add(topPanel, BorderLayout.NORTH);
		dialogPanel.add(message, BorderLayout.CENTER);
		dialogPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		dialog.pack();
		// Only the copy returned by getSize is clamped, and it feeds just the centering; the frame
		// itself is not resized.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if(dialogSize.height > screenSize.height){
			dialogSize.height = screenSize.height / 2;
		}
		if(dialogSize.width > screenSize.width){
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation(
			(screenSize.width - dialogSize.width) / 2,
			(screenSize.height - dialogSize.height) / 2
		);
	}
	
	// Build the toolbar
	private JToolBar getToolbar(){
		JButton help = new JButton(Images.screenHelpIcon);
		help.setPreferredSize(new Dimension(22, 22));
		help.setMaximumSize(new Dimension(22, 22));
		help.setToolTipText("Help using this screen");
		help.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				help();
			}
		});
		JToolBar toolBar = new JToolBar();
		toolBar.add(help);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		toolBar.setFloatable(false);
		return toolBar;
	}
	
	// Get the name of a standard letter
	private String getStandardLetterName(Integer standardLetterID){
		String standardLetterName = null;
		// Integer.equals compares by value, so a new Integer with the same number finds the stored
		// entry.
		int i = standardLetterIDs.indexOf(standardLetterID);
		standardLetterName = (String)standardLetterNames.elementAt(i);
		return standardLetterName;
	}
	
	// Get the ID of a standard letter
	private int getStandardLetterID(String standardLetterName){
		Integer standardLetterID = null;
		// Names are matched exactly after the trimming done at load; with duplicate names the
		// first match wins, so its ID is returned.
		int i = standardLetterNames.indexOf(standardLetterName);
		if(i >= 0){
			standardLetterID = (Integer)standardLetterIDs.elementAt(i);
		}
		return standardLetterID;
	}
	
	// Get all standard letters
	private void getStandardLetters() throws Exception{
		// All three lists are cleared and refilled in step, with a blank entry and ID 0 at index
		// 0, so a combo index is also an index into both vectors.
		standardLetter.removeAllItems();
		standardLetterIDs.removeAllElements();
		standardLetterNames.removeAllElements();
		standardLetter.addItem("");
		standardLetterIDs.addElement(new Integer(0));
		standardLetterNames.addElement("");
		String query = " select ID," +
			"\t Name from" +
			"\t tblStandardLetter " +
			"order by Name";
		try{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next()){
				int standardLetterID = resultSet.getInt(1);
				String standardLetterName = resultSet.getString(2);
				if(standardLetterName != null){
					// Names are trimmed before storing so later lookups by the displayed text
					// match; a null name is stored as null.
					standardLetterName = standardLetterName.trim();
				}
				standardLetter.addItem(standardLetterName);
				standardLetterIDs.addElement(new Integer(standardLetterID));
				standardLetterNames.addElement(standardLetterName);
			}
			resultSet.close();
		}catch(Exception exception){
			throw exception;
		}
	}
	
	// Get the Dispatch for an Outlook Account
	private Dispatch getOutlookAccount(String outlookAccountName){
		Dispatch outlookAccount = null;
		int i = outlookAccountNames.indexOf(outlookAccountName);
		if(i >= 0){
			outlookAccount = (Dispatch)outlookAccounts.elementAt(i);
		}
		return outlookAccount;
	}
	
	// Get all Outlook Accounts
	private void getOutlookAccounts(Dispatch application){
		outlookAccount.removeAllItems();
		outlookAccounts.removeAllElements();
		outlookAccountNames.removeAllElements();
		outlookAccount.addItem("");
		// The placeholder maps the blank choice to a null Dispatch, so leaving the account blank
		// passes null to SendEmailParameters.
		outlookAccounts.addElement(null);
		outlookAccountNames.addElement("");
		// Walks Application.Session.Accounts over COM; if the session or accounts object is
		// missing, only the blank placeholder stays in the list.
		Dispatch namespaceDispatch = application.invokeGetter("Session").getDispatch();
		if(namespaceDispatch == null){
			return;
		}
		Dispatch accountsDispatch = namespaceDispatch.invokeGetter("Accounts").getDispatch();
		if(accountsDispatch == null){
			return;
		}
		int accountCount = accountsDispatch.invokeGetter("Count").getInt();
		// The COM Accounts collection is indexed from 1 to Count, not from 0.
		for(int i = 1; i <= accountCount; i++){
			Dispatch accountDispatch = accountsDispatch.invokeMethod("Item", new Variant[]{
				ComUtil.createVariant(accountsDispatch, i)
			}).getDispatch();
			if(accountDispatch != null){
				String displayName = accountDispatch.invokeGetter("DisplayName").getString();
				accountDispatch.invokeGetter("SmtpAddress").getString();
				accountDispatch.invokeGetter("UserName").getString();
				outlookAccount.addItem(displayName);
				outlookAccounts.addElement(accountDispatch);
				outlookAccountNames.addElement(displayName);
			}
		}
	}
	
	// Process the OK button event
	private void okayEvent(){
		// The From check uses the global Params.useOutlookEmail setting, not this dialog's
		// useOutlook flag, and only moves focus to From when that row is shown.
		if(Params.useOutlookEmail && fromList.getText().equals("")){
			JOptionPane.showMessageDialog(dialog, "No from address has been set up", "Error", JOptionPane.ERROR_MESSAGE);
			if(editableFromList){
				fromList.requestFocus();
			}
			return;
		}
		if(toList.getText().equals("")){
			JOptionPane.showMessageDialog(dialog, "Please enter a recipient", "Error", JOptionPane.ERROR_MESSAGE);
			toList.requestFocus();
			return;
		}
		if(subject.getText().equals("")){
			// Answering Yes returns to the subject field; answering No continues and sends with an
			// empty subject.
			int option = JOptionPane.showConfirmDialog(
				dialog,
				"No subject has been entered, do you want to enter one before sending the email",
				"Warning",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE
			);
			if(option == JOptionPane.YES_OPTION){
				subject.requestFocus();
				return;
			}
		}
		Vector attachments = messageAttachments.getAttachments();
		String standardLetterName = "";
		// Index 0 is the blank placeholder, so only a real letter choice puts its name in the
		// parameters.
		if(standardLetter.getSelectedIndex() > 0){
			standardLetterName = (String)standardLetter.getSelectedItem();
		}
		// The constructor without an attachments argument is used when there is nothing attached,
		// and the one with attachments otherwise.
		if(attachments == null || attachments.isEmpty()){
			parameters = new SendEmailParameters(
				fromName,
				fromList.getText(),
				toList.getText(),
				ccList.getText(),
				bccList.getText(),
				subject.getText(),
				message.getText(),
				importanceType.getSelectedIndex(),
				standardLetterName,
				useOutlook,
				getOutlookAccount((String)outlookAccount.getSelectedItem())
			);
		}else{
			parameters = new SendEmailParameters(
				fromName,
				fromList.getText(),
				toList.getText(),
				ccList.getText(),
				bccList.getText(),
				subject.getText(),
				message.getText(),
				attachments,
				importanceType.getSelectedIndex(),
				standardLetterName,
				useOutlook,
				getOutlookAccount((String)outlookAccount.getSelectedItem())
			);
		}
		// The frame closes only after sendEmail returns normally; on failure the error is shown
		// and the user's input stays in place for another try.
		try{
			send();
			dialog.dispose();
		}catch(Exception exception){
			JOptionPane.showMessageDialog(dialog, exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// Process the CANCEL button event
	private void cancelEvent(){
		// Cancel clears parameters before closing; the Escape key in keyPressed closes without
		// doing this.
		parameters = null;
		dialog.dispose();
	}
	
	// Send the email
	private void send() throws Exception{
		try{
			Class[] parameterTypes = {SendEmailParameters.class};
			Object[] arguments = {parameters};
			// getMethod only finds a public method with exactly this name and one
			// SendEmailParameters argument on the parent's runtime class; otherwise
			// NoSuchMethodException reaches okayEvent and is shown as an error.
			Method sendEmailMethod = parent.getClass().getMethod("sendEmail", parameterTypes);
			sendEmailMethod.invoke(parent, arguments);
		}catch(NoSuchMethodException exception){
			throw exception;
		}catch(IllegalAccessException exception){
			throw exception;
		}catch(InvocationTargetException exception){
			// Unwraps the exception thrown inside sendEmail, so the user sees its own message
			// rather than the reflection wrapper's.
			throw (Exception)exception.getCause();
		}
	}
	
	// Set the customer ID associated with the email
	public void setCustomerID(long customerID){
		this.customerID = customerID;
	}
	
	// Set the job ID associated with the email
	public void setJobID(long jobID){
		this.jobID = jobID;
	}
	
	// Set the appointment ID associated with the email
	public void setAppointmentID(long appointmentID){
		this.appointmentID = appointmentID;
	}
	
	// Set the name to be included in the from address
	public void setFromName(String fromName){
		this.fromName = fromName;
	}
	
	// Set the from address of the email
	public void setFromList(String fromList){
		this.fromList.setText(fromList);
	}
	
	// Set the list of recipients of the email
	public void setToList(String toList){
		this.toList.setText(toList);
	}
	
	// Set the list of CCs of the email
	public void setCCList(String ccList){
		this.ccList.setText(ccList);
	}
	
	// Set the list of BCCs of the email
	public void setBCCList(String bccList){
		this.bccList.setText(bccList);
	}
	
	// Set the subject of the email
	public void setSubject(String subject){
		this.subject.setText(subject);
	}
	
	// Set the standard letter
	public void setStandardLetter(String standardLetterName){
		// Choosing an item fires the combo's action listener, which loads that letter's text into
		// the body.
		standardLetter.setSelectedItem(standardLetterName);
	}
	
	// Set the body of the email
	public void setMessage(String message) throws Exception{
		String mailSignature = null;
		// With Outlook, a new mail item is created in the Outbox and its HTML body, which holds
		// the default signature once the inspector is opened, is used as the template.
		if(useOutlook){
			Outlook outlookApplication = new Outlook();
			OutlookFolder outbox = outlookApplication.getDefaultFolder(FolderType.OUTBOX);
			OutlookMail mail = (OutlookMail)outbox.createItem(ItemType.MAIL);
			// Opening the inspector makes Outlook insert the default signature
			mail.getInspector();
			mailSignature = mail.getHTMLBody();
		}else{
			// With SMTP, the signature is read from the current user's row in tblUserEmail; with
			// no row, the signature stays null and the message is shown as passed.
			String query = " select SMTPEmailSignature from " +
				"  tblUserEmail where  UserID = '" + String.valueOf(Params.userID).replace("'", "''") + "'";
			try{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if(resultSet.next()){
					mailSignature = resultSet.getString(1);
				}
				resultSet.close();
			}catch(Exception exception){
				throw exception;
			}
		}
		if(mailSignature != null && ! mailSignature.equals("")){
			int ind = 0;
			String currBody = mailSignature;
			// Finds the opening body tag in lower case, then in upper case, and moves past its
			// closing ">". For "<html><body><p>Sig</p></body></html>" the tag starts at 6, ">" is
			// at 11, so ind becomes 12 and the message text goes right after "<body>", above the
			// signature.
			int index = currBody.indexOf("<body");
			if(index < 0){
				index = currBody.indexOf("<BODY");
				ind = index;
			}else{
				ind = index;
			}
			// If neither tag is found the search starts from the beginning, so insertion lands
			// after the first ">" in the string, or at position 0 when there is none.
			ind = currBody.indexOf(">", ind);
			if(++ind >= 0){
				// A separate editor parses the message so that only its body content, not its own
				// html and head, is put into the signature document.
				HTMLEditor messageViewer = new HTMLEditor();
				messageViewer.setText(message);
				message =
					currBody.substring(0, ind) +
					messageViewer.getBodyText() +
					currBody.substring(ind);
			}
		}
		this.message.setText(message);
		this.message.setCaretPosition(0);
	}
	
	// Set the signature in the HTML body
	public void setSignature(String signature, boolean hr){
		// When the signature is a full HTML document, only the text between the end of its body
		// tag and "</body" is kept; otherwise it is used as given.
		int from = signature.indexOf("<body");
		if(from >= 0){
			from = signature.indexOf(">", from);
			from++;
			int to = signature.indexOf("</body", from);
			signature = signature.substring(from, to);
		}else{
			from = 0;
		}
		String emailMessage = message.getText();
		StringBuffer buf = new StringBuffer(emailMessage);
		// The signature goes right after the message's opening body tag, or at the very start when
		// there is none, so it appears above the existing text. For example, "<body>Hi" becomes
		// "<body><br><br>Sig<hr>Hi" when hr is true.
		int i = buf.indexOf("<body");
		if(i >= 0){
			i = buf.indexOf(">", i);
			i++;
		}else{
			i = 0;
		}
		if(hr){
			buf.insert(i, "<br><br>" + signature + "<hr>");
		}else{
			buf.insert(i, "<br><br>" + signature);
		}
		emailMessage = buf.toString();
		message.setText(emailMessage);
		message.setCaretPosition(0);
	}
	
	// Set the list of attachments of the email
	public void setAttachments(Vector<File> attachments){
		// A null list is ignored, so any attachments already added are kept.
		if(attachments != null){
			messageAttachments.addAttachments(attachments);
		}
	}
	
	// Set the importance type
	public void setImportanceType(int importanceType){
		// The index must be a valid position in Params.emailImportanceTypes; it is sent on as the
		// importance value.
		this.importanceType.setSelectedIndex(importanceType);
	}
	
	// Call up the help for the screen
	public void help(){
		Params.navigation.showHelpPage(dialog, "SendEmail.html");
	}
	
	// Define the required behaviour from the user's key presses
	public void keyPressed(KeyEvent ke){
		// Builds a KeyStroke from the code and modifiers so each shortcut can be compared with one
		// equals call.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);
		if(keyStroke.equals(escape)){
			// Escape disposes the frame directly, leaving parameters as they were rather than
			// calling cancelEvent.
			dialog.dispose();
		}
		if(keyStroke.equals(altF1)){
			help();
		}
	}
	
	// Define the required behaviour from the user's key presses (not used)
	public void keyTyped(KeyEvent ke){
	}
	
	// Define the required behaviour from the user's key presses (not used)
	public void keyReleased(KeyEvent ke){
	}
}
