/*
 * Edits a standard letter, which is a name plus HTML letter text stored in tblStandardLetter, in a
 * non-modal dialog, and fills a stored letter's @-tokens with customer, job and appointment data.
 * A caller uses add() or find(), and each one builds fresh name and editor components in
 * createDialog() before loading data and showing the dialog. The token buttons insert placeholders
 * that getStandardLetterText(long, long, long, long) later replaces with real values. save()
 * inserts when standardLetterID is 0 and updates otherwise, then refreshes the
 * origName/origLetterText snapshot that modified() compares against. After a save the parent
 * object is notified by reflection through standardLetterSaved or standardLetterAdded, so it must
 * expose public methods with exactly those names and boxed parameter types.
 */
package com.welrira.customworld;

import io.github.geniot.jortho.SpellChecker;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class StandardLetterDetails {
	// Form constants
	private final static byte mode_ADD = 0;
	private final static byte mode_VIEW = 1;

	// Form variables
	private Object parent = null;
	private EscapeDialog dialog = null;

	// Form components
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	
	/**
	 * Created anew in createDialog(), so these are null until add() or find() has been called.
	 */
	private TextField standardLetterName;
	private HTMLEditor standardLetterText;
	
	private JButton copy = new JButton("Copy");
	private JButton spellCheck = new JButton("Spell Check");
	
	private JButton todaysDate = new JButton("Today's Date");
	private JButton userName = new JButton("User name");
	private JButton customerAccountNumber = new JButton("Account Number");
	private JButton customerName = new JButton("Name");
	private JButton customerLetterSalutation = new JButton("Salutation");
	private JButton customerAddress = new JButton("Address");
	private JButton customerTelephoneHome = new JButton("Tel - Home");
	private JButton customerTelephoneWork = new JButton("Tel - Work");
	private JButton customerMobile = new JButton("Mobile");
	private JButton customerEmailAddress = new JButton("Email");
	private JButton jobReference = new JButton("Reference");
	private JButton jobAddress = new JButton("Address");
	private JButton jobNumberOfRooms = new JButton("No. Rooms");
	private JButton jobTotalPrice = new JButton("Total Price");
	private JButton jobDesigner = new JButton("Designer");
	private JButton jobDesignerEmail = new JButton("Designer Email");
	private JButton jobLoanAgreementNumber = new JButton("Loan Agreement No.");
	private JButton appointmentDate = new JButton("Date");
	private JButton appointmentTime = new JButton("Time");

	// Form data
	private long standardLetterID = 0;
	private int rowID = 0;

	// Other variables
	private byte mode;
	/**
	 * Snapshot of the last loaded or saved values. modified() compares the live fields against
	 * these, so they must be refreshed after every successful save.
	 */
	private String origName = "";
	private String origLetterText = "";
	/**
	 * Holds one entry per letter inserted while this object is used, each a two-element Vector of
	 * the Long ID and the name at insert time. Copying several times adds several entries, and the
	 * whole list is handed to the parent.
	 */
	private Vector<Vector<Object>> standardLettersAdded = new Vector<Vector<Object>>();
	/**
	 * Once set false, the window listener stops prompting. This way the dispose() calls that
	 * follow a user's choice do not ask the save question a second time.
	 */
	private boolean checkModified = true;

	public StandardLetterDetails(Object parent) {
		this.parent = parent;
	}

	/**
	 * Resets both IDs so that the first save inserts a new row instead of updating one.
	 */
	public void add() {
		rowID = 0;
		standardLetterID = 0;
		mode = mode_ADD;
		createDialog();
		init();
		dialog.setVisible(true);
	}

	/**
	 * Loads an existing letter for editing. The dialog must be built first, because the name and
	 * editor components filled here are created in createDialog(). If no row matches, the fields
	 * and originals keep their prior values and the dialog still opens.
	 */
	public void find(int rowID, long standardLetterID) throws Exception {
		this.rowID = rowID;
		this.standardLetterID = standardLetterID;
		mode = mode_VIEW;
		createDialog();
		init();
		String query = " select Name, " +
					   "        LetterText " +
					   "from   tblStandardLetter " +
					   "where  ID = " + this.standardLetterID;
		try {
			// Find the details of the standard letter
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				standardLetterName.setText(resultSet.getString(1));
				standardLetterText.setText(resultSet.getString(2));
				// Trimming runs only on non-empty values; for example, a stored name " Welcome "
				// is shown as "Welcome".
				if (!standardLetterName.getText().equals("")) standardLetterName.setText(standardLetterName.getText().trim());
				if (!standardLetterText.getText().equals("")) standardLetterText.setText(standardLetterText.getText().trim());
				// The originals are read back from the components rather than from the result set.
				// That way modified() compares the editor's output with what it returned at load
				// time, and any rewriting done by the editor itself does not count as a change.
				origName = standardLetterName.getText();
				origLetterText = standardLetterText.getText();
			}
			resultSet.close();

		}
		catch (Exception ex) {
			throw ex;
		}

		// Moves the caret to the start so the editor opens at the top of the letter rather than
		// wherever setText left it.
		standardLetterText.setCaretPosition(0);
		dialog.setVisible(true);
	}

	/**
	 * Builds the form, its listeners and its layout. This must run before any field is read or
	 * written.
	 */
	private void createDialog() {		
		standardLetterName = new TextField(30);
		standardLetterText = new HTMLEditor();
		standardLetterText.setPreferredSize(new Dimension(800, 550));
		
		dialog = new EscapeDialog(Params.frame, "Standard Letter", false);
		// With DO_NOTHING_ON_CLOSE the close button does not hide the window by itself;
		// windowClosing decides whether to save, discard or stay open.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Puts the cursor in the name field as soon as the dialog appears.
				standardLetterName.requestFocus();
			}
			// Asks to save only when modified() reports a change. Yes goes through okayAction(),
			// which leaves the dialog open if a mandatory field is empty or the save or parent
			// callback fails. No, or no change at all, clears checkModified and disposes.
			public void windowClosing(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							okayAction();
						}
						else {
							checkModified = false;
							dialog.dispose();
						}
					}
					else {
						checkModified = false;
						dialog.dispose();
					}
				}
			}
			// Runs the same check when the window is closed while checkModified is still true.
			// After a successful okayAction() the originals already match the fields, so this path
			// finds no change and only clears the flag.
			public void windowClosed(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							okayAction();
						}
						else {
							checkModified = false;
							dialog.dispose();
						}
					}
					else {
						checkModified = false;
						dialog.dispose();
					}
				}
			}
		});
		
		// Copy saves the current letter and then turns the form into an unsaved copy; see copy().
		copy.setMnemonic('Y');
		copy.setPreferredSize(new Dimension(80, 22));
		copy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				copy();
			}
		});

		spellCheck.setPreferredSize(new Dimension(90, 22));
		spellCheck.setToolTipText("Spell check the standard letter");
		spellCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Spell checks whichever editing component the HTML editor reports as selected.
				SpellChecker.showSpellCheckerDialog(standardLetterText.getEditPanel().getSelectedEditorComponent(), null);
			}
		});

		okay.setPreferredSize(new Dimension(65, 22));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				okayAction();
			}
		});

		cancel.setPreferredSize(new Dimension(65, 22));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Offers the same three outcomes as closing the window: save through okayAction(),
				// discard the edits, or close directly when nothing changed.
				if (modified()) {
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION) {
						okayAction();
					}
					else {
						checkModified = false;
						dialog.dispose();
					}
				}
				else {
					checkModified = false;
					dialog.dispose();
				}
			}
		});

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
		cancelPanel.add(cancel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2,0,0,5));
		buttonPanel.add(okayPanel);
		buttonPanel.add(cancelPanel);

		// The struts separate the Ok/Cancel pair from the top edge and from the token panel
		// beneath it.
		Box controlBox = Box.createVerticalBox();
		controlBox.add(Box.createVerticalStrut(30));
		controlBox.add(buttonPanel);
		controlBox.add(Box.createVerticalStrut(40));
		controlBox.add(variablePanel());

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		// The control box sits at NORTH so the buttons stay at their preferred height at the top
		// instead of stretching down the side.
		controlPanel.add(controlBox, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		namePanel.add(new JLabel("Standard letter name: "));
		namePanel.add(standardLetterName);
		namePanel.add(new JLabel("  "));
		namePanel.add(copy);
		namePanel.add(new JLabel("  "));
		namePanel.add(spellCheck);
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(5,5));
		detailPanel.add(namePanel, BorderLayout.NORTH);
		// The editor sits in CENTER inside a scroll pane, so it takes any extra space and scrolls
		// long letters.
		detailPanel.add(new JScrollPane(standardLetterText), BorderLayout.CENTER);
		detailPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// pack() must run before the position is computed, because the dialog's width and height
		// are only known after packing.
		dialog.pack();

		// Set the position of the dialogue within the frame
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}
			
	/**
	 * Builds the token buttons. Each one inserts its @-token into the editor and returns focus to
	 * it so typing can continue. The tokens must be spelled exactly as getStandardLetterText
	 * replaces them, or they remain in the merged letter as literal text.
	 */
	private JPanel variablePanel() {
		todaysDate.setToolTipText("Add the current date");
		todaysDate.setPreferredSize(new Dimension(100, 22));
		todaysDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@Today");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		userName.setToolTipText("Add the user name");
		userName.setPreferredSize(new Dimension(100, 22));
		userName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@UserName");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		customerAccountNumber.setToolTipText("Add the customer's account number");
		customerAccountNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@AccountNumber");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		customerName.setToolTipText("Add the customer's name");		
		customerName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@CustomerName");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		customerLetterSalutation.setToolTipText("Add the customer's letter salutation");
		customerLetterSalutation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@LetterSalutation");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		customerAddress.setToolTipText("Add the customer's address");
		customerAddress.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@Address");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		customerTelephoneHome.setToolTipText("Add the customer's home telephone number");
		customerTelephoneHome.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@HomeTelephone");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		customerTelephoneWork.setToolTipText("Add the customer's work telephone number");
		customerTelephoneWork.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@WorkTelephone");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		customerMobile.setToolTipText("Add the customer's mobile number");
		customerMobile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@MobileNumber");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		customerEmailAddress.setToolTipText("Add the customer's email address");
		customerEmailAddress.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@Email");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		// The @JobReference token is filled with the job's old system CRN instead when the job has
		// one.
		jobReference.setToolTipText("Add the job reference (CRN)");
		jobReference.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@JobReference");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		jobAddress.setToolTipText("Add the job address");
		jobAddress.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@JobAddress");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		jobNumberOfRooms.setToolTipText("Add the number of rooms");
		jobNumberOfRooms.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@NumRooms");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		jobTotalPrice.setToolTipText("Add the total price");
		jobTotalPrice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@TotalPrice");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		jobDesigner.setToolTipText("Add the designer");
		jobDesigner.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@Designer");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		jobDesignerEmail.setToolTipText("Add the designer's email address");
		jobDesignerEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@DesignerEmail");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		jobLoanAgreementNumber.setToolTipText("Add the loan agreement number");
		jobLoanAgreementNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@LoanAgreementNo");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		appointmentDate.setToolTipText("Add the appointment date");
		appointmentDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@AppointmentDate");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		appointmentTime.setToolTipText("Add the appointment time");
		appointmentTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@AppointmentTime");
					standardLetterText.requestFocus();
				}
				catch (Exception ex) {}
			}
		});
		
		JPanel todaysDatePanel = new JPanel();
		todaysDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		todaysDatePanel.add(todaysDate);
		
		JPanel userNamePanel = new JPanel();
		userNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		userNamePanel.add(userName);
		
		// Today's date and the user name sit above the tabs, because they do not depend on any
		// customer, job or appointment.
		JPanel variablePanel1 = new JPanel();
		variablePanel1.setLayout(new GridLayout(2, 0, 0, 5));
		variablePanel1.add(todaysDatePanel);
		variablePanel1.add(userNamePanel);
		variablePanel1.setBorder(new EmptyBorder(0,7,5,5));
		
		// Each tab uses an eight-row grid, and blank labels fill the unused rows. This keeps
		// buttons on the Job and Appointment tabs the same height as on the full Customer tab.
		JPanel variablePanel2 = new JPanel();
		variablePanel2.setLayout(new GridLayout(8, 0, 0, 5));
		variablePanel2.add(customerAccountNumber);
		variablePanel2.add(customerName);
		variablePanel2.add(customerLetterSalutation);
		variablePanel2.add(customerAddress);
		variablePanel2.add(customerTelephoneHome);
		variablePanel2.add(customerTelephoneWork);
		variablePanel2.add(customerMobile);
		variablePanel2.add(customerEmailAddress);
		variablePanel2.setBorder(new EmptyBorder(5,5,5,5));
		
		JPanel variablePanel3 = new JPanel();
		variablePanel3.setLayout(new GridLayout(8, 0, 0, 5));
		variablePanel3.add(jobReference);
		variablePanel3.add(jobAddress);
		variablePanel3.add(jobNumberOfRooms);
		variablePanel3.add(jobTotalPrice);
		variablePanel3.add(jobDesigner);
		variablePanel3.add(jobDesignerEmail);
		variablePanel3.add(jobLoanAgreementNumber);
		variablePanel3.add(new JLabel(""));
		variablePanel3.setBorder(new EmptyBorder(5,5,5,5));
		
		JPanel variablePanel4 = new JPanel();
		variablePanel4.setLayout(new GridLayout(8, 0, 0, 5));
		variablePanel4.add(appointmentDate);
		variablePanel4.add(appointmentTime);
		variablePanel4.add(new JLabel(""));
		variablePanel4.add(new JLabel(""));
		variablePanel4.add(new JLabel(""));
		variablePanel4.add(new JLabel(""));
		variablePanel4.add(new JLabel(""));
		variablePanel4.add(new JLabel(""));
		variablePanel4.setBorder(new EmptyBorder(5,5,5,5));
		
		JTabbedPane variablePane = new JTabbedPane();
		variablePane.setTabPlacement(JTabbedPane.RIGHT);
		variablePane.add("Customer", variablePanel2);
		variablePane.add("Job", variablePanel3);
		variablePane.add("Appointment", variablePanel4);
		
		// Fixed tokens go at NORTH and the tabbed tokens at SOUTH of one panel, which
		// createDialog() places under the Ok/Cancel buttons.
		JPanel variablePanel = new JPanel();
		variablePanel.setLayout(new BorderLayout(0, 0));
		variablePanel.add(variablePanel1, BorderLayout.NORTH);
		variablePanel.add(variablePane, BorderLayout.SOUTH);
		
		return variablePanel;
	}
	
	private void init() {}

	/**
	 * Checks the two fields that save() needs. On the first empty one it moves focus there, shows
	 * an error and returns false. okayAction() and copy() both call it before saving, so through
	 * them save() is not reached with an empty name or text.
	 */
	private boolean checkMand() {
		if (standardLetterName.getText().equals("")) {
			standardLetterName.requestFocus();
			JOptionPane.showMessageDialog(Params.frame, "Enter a standard letter name", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (standardLetterText.getText().equals("")) {
			standardLetterText.requestFocus();
			JOptionPane.showMessageDialog(Params.frame, "Enter a standard letter text", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 *	Indicates if the details of the standard letter have been modified
	 *
	 *	 @return boolean - Indicates if the details of the standard letter have been modified
	 */
	private boolean modified() {
		boolean modifiedFlag = false;
		// Check if the details have been modified
		if (!standardLetterName.getText().equals(origName)) modifiedFlag = true;
		// Either difference counts, and the comparison is exact, so a change in whitespace alone
		// also reports the letter as modified.
		if (!standardLetterText.getText().equals(origLetterText)) modifiedFlag = true;
		return modifiedFlag;
	}

	/**
	 * Validates, saves, notifies the parent and only then disposes. An exception from save() or
	 * from the callback is shown, and the dialog stays open with its edits.
	 */
	private void okayAction() {
		if (checkMand()) {
			try {
				save();
				if (mode == mode_VIEW) standardLetterSaved();
				if (mode == mode_ADD) standardLetterAdded();
				dialog.dispose();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Saves the current letter, then detaches the form from it so the next save inserts a new row
	 * named "Copy of " plus the old name. For example, copying letter 12 "Welcome" leaves "Copy of
	 * Welcome" with ID 0, which Ok then inserts under a new ID.
	 */
	private void copy() {
		copy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (checkMand()) {
			try {
				save();
				// In VIEW mode the parent hears about the update to the original now. After the
				// switch to ADD, the final Ok reports the accumulated added list instead.
				if (mode == mode_VIEW) standardLetterSaved();
				standardLetterID = 0;
				standardLetterName.setText("Copy of " + standardLetterName.getText());
				// Emptying the originals makes modified() report the copy as changed, so closing
				// the dialog still prompts to save it.
				origName = "";
				origLetterText = "";
				mode = mode_ADD;
			}
			catch (Exception ex) {
				copy.setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		// Restores the normal cursor on every path, including a failed validation.
		copy.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Builds and runs one insert or update, then commits. An empty field stays a null reference,
	 * and concatenating it writes the word null into the statement, which SQL reads as NULL.
	 * Non-empty values are passed through StringManager.SQLStringFormat and wrapped in single
	 * quotes.
	 */
	private void save() throws Exception {
		String saveStatement = "";
		String standardLetterName = null;
		if (!this.standardLetterName.getText().equals("")) standardLetterName = "'" + StringManager.SQLStringFormat(this.standardLetterName.getText()) + "'";
		String standardLetterText = null;
		if (!this.standardLetterText.getText().equals("")) standardLetterText = "'" + StringManager.SQLStringFormat(this.standardLetterText.getText()) + "'";

		try {
			// ID 0 marks a letter without a row. A new ID is fetched from IDGenerator, and the
			// letter is recorded in standardLettersAdded before the insert statement is built.
			if (standardLetterID == 0) {
				// Get the new standard letter ID
				standardLetterID = IDGenerator.getID("tblStandardLetter", "ID");
				Vector<Object> addedLetter = new Vector<Object>();
				addedLetter.addElement(new Long(standardLetterID));
				addedLetter.addElement(this.standardLetterName.getText());
				standardLettersAdded.addElement(addedLetter);
				saveStatement = " insert into tblStandardLetter " +
								"  (ID, " +
								"   Name, " +
								"   LetterText) " +
								"values (" + standardLetterID + "," +
								standardLetterName + "," +
								standardLetterText + ")";
			}
			else {
				saveStatement = " update tblStandardLetter " +
								"set    Name = " + standardLetterName + ",\t " +
								"LetterText = " + standardLetterText +" " +
								"where  ID = " + standardLetterID;
			}

			// Update or insert the details of the standard letter
			DatabaseManager.executeUpdate("db_statement", saveStatement);
			// The originals are refreshed only after the commit returns, so a failed save leaves
			// modified() still reporting the edits.
			DatabaseManager.commit("db");
			origName = this.standardLetterName.getText();
			origLetterText = this.standardLetterText.getText();
		}
		catch (Exception ex) {
			try {
				// Any error from the rollback itself is ignored so that the caller receives the
				// original save failure.
				DatabaseManager.rollback("db");
			}
			catch (Exception e) {}
			throw ex;
		}
	}

	/**
	 * Call this method in the editor's parent object with the row, ID and name of the standard letter
	 */
	public void standardLetterSaved() throws Exception {

		try {
			// getMethod finds only public methods whose parameter types match exactly. The parent
			// must therefore declare standardLetterSaved(Integer, Long, String); a version taking
			// int, long and String would not be found.
			Class[] parameterTypes = {Integer.class, Long.class, String.class};
			Object[] arguments = {new Integer(rowID), new Long(standardLetterID), standardLetterName.getText()};
			Method standardLetterSavedMethod = parent.getClass().getMethod("standardLetterSaved", parameterTypes);
			standardLetterSavedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) {throw new Exception("No standardLetterSaved method found");}
		catch (IllegalAccessException e) {throw new Exception("The standardLetterSaved method could not be accessed");}
		catch (InvocationTargetException e) {throw (Exception) e.getCause();}
	}

	/**
	 * Call this method in the editor's parent object with a Vector of standard letters added
	 */
	public void standardLetterAdded() throws Exception {

		try {
			// The parent method must be public and take a java.util.Vector. It receives the list
			// of every letter inserted so far through this object.
			Class[] parameterTypes = {Vector.class};
			Object[] arguments = {standardLettersAdded};
			Method standardLetterAddedMethod = parent.getClass().getMethod("standardLetterAdded", parameterTypes);
			standardLetterAddedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) {throw new Exception("No standardLetterAdded method found");}
		catch (IllegalAccessException e) {throw new Exception("The standardLetterAdded method could not be accessed");}
		catch (InvocationTargetException e) {throw (Exception) e.getCause();}
	}
	
	
	/**
	 * Gets the text of the given standard letter
	 *
	 * @param standardLetterID long - The id of the standard letter
	 * @return String - The text of the standard letter
	 */
	public static String getStandardLetterText(long standardLetterID) throws Exception {
		// Returns "" when no row has the ID. It returns null when the row's LetterText is null,
		// since only a non-null value is trimmed.
		String standardLetterText = "";
		
		try {
			// Find the text of the standard letter
			String query = " select LetterText " +
			   			   "from   tblStandardLetter " +
			   			   "where  ID = " + standardLetterID;
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				standardLetterText = resultSet.getString(1);
				if (standardLetterText != null) standardLetterText = standardLetterText.trim();
			}
			resultSet.close();
		}
		catch (Exception ex) {
			throw ex;
		}
		
		return standardLetterText;
		
	}
	
	
	/**
	 * Gets the text of the given standard letter
	 *
	 * @param standardLetterID long - The id of the standard letter
	 * @param customerID long - The id of the customer
	 * @param jobID long - The id of the job
	 * @param appointmentID long - The id of the appointment
	 * @return String - The text of the standard letter
	 */
	public static String getStandardLetterText(long standardLetterID, long customerID, long jobID, long appointmentID) throws Exception {
		System.out.println("customerID:" + customerID + " jobID:" + jobID + " appointmentID:" + appointmentID);
		// Every value starts empty, so the token of any record that is missing or not requested is
		// replaced with nothing. A jobID or appointmentID of 0 or less counts as not requested.
		String standardLetterText = "";
		String today = "";
		String customerAccountNumber = "";
		String customerName = "";
		String letterSalutation = "";
		long customerAddressID = 0;
		String customerAddress = "";
		String customerTelephoneHome = "";
		String customerTelephoneWork = "";
		String customerMobile = "";
		String customerEmailAddress = "";
		String jobReference = "";
		String jobAddress = "";
		String numberOfRooms = "";
		String designerName = "";
		String designerEmailAddress = "";
		String loanAgreementNumber = "";
		// Formats the total price with Params.amountFormat, and its getText() supplies the
		// @TotalPrice value.
		LightAmountField totalPrice = new LightAmountField();
		LightDateTimeField appointmentDateTime = new LightDateTimeField();
		String appointmentDate = "";
		String appointmentTime = "";
		String oldSystemCRN = "";
		
		// Dates come out as the full weekday name, a two-digit day, the full month name and a
		// four-digit year. Times use a 12-hour clock with an AM/PM marker, such as 2:05 PM.
		SimpleDateFormat todayFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
		SimpleDateFormat appointmentDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
		SimpleDateFormat appointmentTimeFormat = new SimpleDateFormat("h:mm a");
		
		totalPrice.setAmountFormat(Params.amountFormat);
		
		try {
			// Get the current date
			today = todayFormat.format(Params.getCurrentDate().getTime());

			// Find the text of the standard letter
			String query = " select LetterText " +
			   			   "from   tblStandardLetter " +
			   			   "where  ID = " + standardLetterID;
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				standardLetterText = resultSet.getString(1);
				if (standardLetterText != null) standardLetterText = standardLetterText.trim();
			}
			resultSet.close();
			
			// Find the details of the customer
			query = " select AccountNumber, " +
					"		 Salutation, " +
					"		 Forenames, " +
					"		 Surname, " +
					"		 LetterSalutation, " +
					"		 AddressID, " +
					"		 PhoneNumberHome, " +
					"		 PhoneNumberWork, " +
					"		 MobileNumber, " +
					"		 EmailAddress " +
					"from   tblCustomer " +
					"where  ID = " + customerID;
			resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				customerAccountNumber = resultSet.getString(1);
				String salutation = resultSet.getString(2);
				String forenames = resultSet.getString(3);
				String surname = resultSet.getString(4);
				letterSalutation = resultSet.getString(5);
				customerAddressID = resultSet.getLong(6);
				customerTelephoneHome = resultSet.getString(7);
				customerTelephoneWork = resultSet.getString(8);
				customerMobile = resultSet.getString(9);
				customerEmailAddress = resultSet.getString(10);

				// Each nullable customer column becomes "", so the later replacements do not
				// insert the word null for these tokens.
				if (customerAccountNumber != null) customerAccountNumber = customerAccountNumber.trim(); else customerAccountNumber = "";
				if (salutation != null) salutation = salutation.trim(); else salutation = "";
				if (forenames != null) forenames = forenames.trim(); else forenames = "";
				if (surname != null) surname = surname.trim(); else surname = "";
				if (letterSalutation != null) letterSalutation = letterSalutation.trim(); else letterSalutation = "";
				if (customerTelephoneHome != null) customerTelephoneHome = customerTelephoneHome.trim(); else customerTelephoneHome = "";
				if (customerTelephoneWork != null) customerTelephoneWork = customerTelephoneWork.trim(); else customerTelephoneWork = "";
				if (customerMobile != null) customerMobile = customerMobile.trim(); else customerMobile = "";
				if (customerEmailAddress != null) customerEmailAddress = customerEmailAddress.trim(); else customerEmailAddress = "";

				// The name built from salutation, forenames and surname is what @CustomerName
				// becomes.
				customerName = Params.formatName(salutation, forenames, surname);
			}
			resultSet.close();
			
			// Get the address
			query = " select Line1, " +
					"		 Line2, " +
					"		 Line3, " +
					"		 Town, " +
					"		 County, " +
					"		 Postcode, " +
					"		 Country " +
					"from   tblAddress " +
					"where  ID = " + customerAddressID;
			// When no customer row was found, customerAddressID is still 0 and this query looks up
			// address ID 0.
			resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				String line1 = resultSet.getString(1);
				String line2 = resultSet.getString(2);
				String line3 = resultSet.getString(3);
				String town = resultSet.getString(4);
				String county = resultSet.getString(5);
				String postcode = resultSet.getString(6);
				String country = resultSet.getString(7);

				if (line1 != null) line1 = line1.trim();
				// Every part after the first gets a leading <br> so the address breaks across
				// lines in the HTML letter. A null part stays null and is passed to formatAddress
				// as null.
				if (line2 != null) line2 = "<br>" + line2.trim();
				if (line3 != null) line3 = "<br>" + line3.trim();
				if (town != null) town = "<br>" + town.trim();
				if (county != null) county = "<br>" + county.trim();
				if (postcode != null) postcode = "<br>" + postcode.trim();
				if (country != null) country = "<br>" + country.trim();

				customerAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
			}
			resultSet.close();
			
			// Find the details of the job
			if (jobID > 0) {
				query = " select tblJob.Reference, " +
						"        tblAddress.Line1, " +
						"		tblAddress.Line2, " +
						"		tblAddress.Line3, " +
						"		tblAddress.Town, " +
						"		tblAddress.County, " +
						"		tblAddress.Postcode, " +
						"		tblAddress.Country, " +
						"        tblJob.NumberOfRooms, " +
						"        tblEmployee.Forenames, " +
						"        tblEmployee.Surname, " +
						"        tblEmployee.EmailAddress, " +
						"        tblJob.TotalPrice, " +
						"        tblJob.OldSystemCRN, " +
						"        tblJob.LoanAgreementNumber " +
						"from   (tblJob left join tblAddress on " +
						"         tblAddress.ID = tblJob.AddressID) left join tblEmployee on " +
						"         tblEmployee.ID = tblJob.DesignerEmployeeID " +
						"where  tblJob.ID = " + jobID;
				resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next()) {
					jobReference = resultSet.getString(1);
					String line1 = resultSet.getString(2);
					String line2 = resultSet.getString(3);
					String line3 = resultSet.getString(4);
					String town = resultSet.getString(5);
					String county = resultSet.getString(6);
					String postcode = resultSet.getString(7);
					String country = resultSet.getString(8);
					int numRooms = resultSet.getInt(9);
					String designerForenames = resultSet.getString(10);
					String designerSurname = resultSet.getString(11);
					designerEmailAddress = resultSet.getString(12);
					// getFloat gives 0 for a NULL total price, so the formatted amount of zero is
					// used.
					totalPrice.setAmount(resultSet.getFloat(13));
					oldSystemCRN = resultSet.getString(14);
					loanAgreementNumber = resultSet.getString(15);

					if (jobReference != null) jobReference = jobReference.trim(); else jobReference = "";
					if (line1 != null) line1 = line1.trim();
					if (line2 != null) line2 = "<br>" + line2.trim();
					if (line3 != null) line3 = "<br>" + line3.trim();
					if (town != null) town = "<br>" + town.trim();
					if (county != null) county = "<br>" + county.trim();
					if (postcode != null) postcode = "<br>" + postcode.trim();
					if (country != null) country = "<br>" + country.trim();
					if (designerForenames != null) designerForenames = designerForenames.trim(); else designerForenames = "";
					if (designerSurname != null) designerSurname = designerSurname.trim(); else designerSurname = "";
					if (designerEmailAddress != null) designerEmailAddress = designerEmailAddress.trim(); else designerEmailAddress = "";
					if (oldSystemCRN != null) oldSystemCRN = oldSystemCRN.trim(); else oldSystemCRN = "";
					if (loanAgreementNumber != null) loanAgreementNumber = loanAgreementNumber.trim(); else loanAgreementNumber = "";

					jobAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
					if (numRooms > 0) numberOfRooms = "" + numRooms;
					// An empty salutation is passed so the designer's name is built from forenames
					// and surname alone.
					designerName = Params.formatName("", designerForenames, designerSurname);
				}
				resultSet.close();
			}
			
			// Find the appointment date and time
			if (appointmentID > 0) {
				query = " select AppointmentDateTime " +
		    			"from   tblAppointment " +
		    			"where  ID = " + appointmentID;
				System.out.println(query);
				resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next()) {
					// Both the appointment date and time are formatted from this one timestamp.
					appointmentDateTime.setDateTime(resultSet.getTimestamp(1));
					appointmentDate = appointmentDateFormat.format(appointmentDateTime.getDateTime().getTime());
					appointmentTime = appointmentTimeFormat.format(appointmentDateTime.getDateTime().getTime());
				}
				resultSet.close();
			}
		}
		catch (Exception ex) {
			throw ex;
		}
		
		// If an old system CRN exists then display this in the place
		// of the job's reference (CRN)
		if (oldSystemCRN != null && !oldSystemCRN.equals("")) jobReference = oldSystemCRN;
		
		// Replace any variables with the appropriate values
		standardLetterText = StringManager.replaceString(standardLetterText, "@Today", today);
		// A null user name is replaced with "" so the token is removed rather than filled with the
		// word null.
		if (Params.userName != null)
			standardLetterText = StringManager.replaceString(standardLetterText, "@UserName", Params.userName);
		else
			standardLetterText = StringManager.replaceString(standardLetterText, "@UserName", "");
		standardLetterText = StringManager.replaceString(standardLetterText, "@AccountNumber", customerAccountNumber);
		standardLetterText = StringManager.replaceString(standardLetterText, "@CustomerName", customerName);
		standardLetterText = StringManager.replaceString(standardLetterText, "@LetterSalutation", letterSalutation);
		standardLetterText = StringManager.replaceString(standardLetterText, "@Address", customerAddress);
		standardLetterText = StringManager.replaceString(standardLetterText, "@HomeTelephone", customerTelephoneHome);
		standardLetterText = StringManager.replaceString(standardLetterText, "@WorkTelephone", customerTelephoneWork);
		standardLetterText = StringManager.replaceString(standardLetterText, "@MobileNumber", customerMobile);
		standardLetterText = StringManager.replaceString(standardLetterText, "@Email", customerEmailAddress);
		standardLetterText = StringManager.replaceString(standardLetterText, "@JobReference", jobReference);
		standardLetterText = StringManager.replaceString(standardLetterText, "@JobAddress", jobAddress);
		standardLetterText = StringManager.replaceString(standardLetterText, "@NumRooms", numberOfRooms);
		// @DesignerEmail is replaced before @Designer because @Designer is the start of
		// @DesignerEmail. Replacing the shorter token first would turn every @DesignerEmail into
		// the designer's name followed by Email.
		standardLetterText = StringManager.replaceString(standardLetterText, "@DesignerEmail", designerEmailAddress);
		standardLetterText = StringManager.replaceString(standardLetterText, "@Designer", designerName);
		standardLetterText = StringManager.replaceString(standardLetterText, "@LoanAgreementNo", loanAgreementNumber);
		standardLetterText = StringManager.replaceString(standardLetterText, "@TotalPrice", totalPrice.getText());
		standardLetterText = StringManager.replaceString(standardLetterText, "@AppointmentDate", appointmentDate);
		standardLetterText = StringManager.replaceString(standardLetterText, "@AppointmentTime", appointmentTime);
		
		return standardLetterText;
	}
	    	
}
