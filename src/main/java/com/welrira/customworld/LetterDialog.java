/*
 * Shows a Swing window for writing a letter in an HTML editor, which can start from a standard
 * letter chosen from those in tblStandardLetter. The constructor loads the letter list and then
 * builds the window; the caller sets the customer, job and appointment IDs and can preset the text
 * before calling createLetter to show it. Choosing a standard letter fills the editor with that
 * letter's text for the current IDs. Print sends the body to a report preview. Save passes the
 * chosen letter name and the full text to the parent's public letterCreated(String, String) method
 * through reflection and then closes the window.
 */
package com.welrira.customworld;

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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

class LetterDialog implements KeyListener {

	/**
	 * Receives the finished letter, so its class must declare a public letterCreated(String,
	 * String) method, because getMethod only finds public methods.
	 */
	private Object parent;
	/**
	 * The three IDs stay 0 unless set, and they are read each time a standard letter is chosen, so
	 * they must be set before the window is shown.
	 */
	private long customerID = 0;
	private long jobID = 0;
	private long appointmentID = 0;
	private JFrame dialog;
	private JButton print;
	private JComboBox standardLetter = new JComboBox();
	private JCheckBox includeHeader = new JCheckBox(" Include header", false);
	private HTMLEditor letterText;
	private JButton okay = new JButton("Save");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Parallel to standardLetterNames and to the combo entries, index for index, with the blank
	 * entry and ID 0 at index 0, so a combo position or name maps straight to its ID.
	 */
	private Vector<Integer> standardLetterIDs = new Vector<>();
	private Vector<String> standardLetterNames = new Vector<>();

	LetterDialog(Object parent) {

		this.parent = parent;
		// Load the letter names from the database.
		try {
			// This runs before createDialog adds the combo's action listener, so adding items here
			// does not trigger a template load. If the query fails, the combo keeps only the
			// entries added before the failure.
			getStandardLetters();
		} catch(Exception e) {}

		// Create the letter dialog.
		createDialog();

	}

	public void createLetter() {

		dialog.setVisible(true);

	}

	private void createDialog() {

		// Create the dialog.
		dialog = new JFrame("Send A Letter");
		dialog.setIconImage(Images.iconImage);

		JPanel dialogPanel;
		JPanel standardLetterPanel;
		JPanel detailPanel;
		JPanel topPanel;
		JPanel buttonPanel;

		dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent e) {

				// Puts the caret after any preset text and gives the editor focus as soon as the
				// window opens.
				letterText.setCaretPosition(letterText.getText().length());
				letterText.requestFocus();

			}
		});

		// The letter panel needs to be defined here first in order that it is
		// available when the dialog size is calculated below.
		letterText = new HTMLEditor();
		letterText.setPreferredSize(new Dimension(800, 550));

		// Standard letter combo box.
		standardLetter.setEditable(false);
		standardLetter.setBackground(Color.white);
		standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
		// Keeps the combo's natural width but fixes its height at 21 pixels.
		standardLetter.setPreferredSize(new Dimension((int) standardLetter.getPreferredSize().getWidth(), 21));

		standardLetter.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				try {
					int standardLetterID = getStandardLetterID((String) standardLetter.getSelectedItem());
					// Replaces whatever is in the editor with the selected letter's text for the
					// current customer, job and appointment. Any failure is shown in an error box
					// and the editor keeps its text.
					setMessage(StandardLetterDetails.getStandardLetterText(standardLetterID, customerID, jobID, appointmentID));
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

			}
		});

		// Print button.
		print = new JButton("Print");
		print.setPreferredSize(new Dimension(80, 25));
		print.setMnemonic('P');
		print.setToolTipText("Print the letter");
		print.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				try {
					String letterTxt = letterText.getBodyText();
					// Adds a line break after each paragraph for the report; for example
					// "<p>A</p><p>B</p>" becomes "<p>A</p><br/><p>B</p><br/>".
					letterTxt = letterTxt.replaceAll("</p>", "</p><br/>");

					Params.crystalReport.runStandardLetterReport(letterTxt, includeHeader.isSelected(), CrystalReport.PREVIEW_REPORT, "");
					if(dialog != null) {
						dialog.requestFocus();
					}
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

			}
		});

		// Save button.
		okay.setMnemonic('S');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				// The wait cursor is set before the save runs. If the save throws, the window
				// stays open with an error box.
				okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				okayEvent();

			}
		});

		// Cancel button.
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				cancelEvent();

			}
		});

		// Add the keyboard listeners.
		okay.addKeyListener(this);
		cancel.addKeyListener(this);
		standardLetter.addKeyListener(this);
		letterText.addKeyListener(this);

		standardLetterPanel = new JPanel();
		standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		standardLetterPanel.add(new JLabel("Standard letter: "));
		standardLetterPanel.add(standardLetter);
		standardLetterPanel.add(new JLabel("  "));
		standardLetterPanel.add(includeHeader);
		standardLetterPanel.add(new JLabel("  "));
		standardLetterPanel.add(print);

		detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout());
		detailPanel.add(standardLetterPanel, BorderLayout.CENTER);

		buttonPanel = new JPanel();
		// Two rows, so Save sits above Cancel with 5 pixels between them.
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(5, 5));
		topPanel.add(detailPanel, BorderLayout.CENTER);
		topPanel.add(buttonPanel, BorderLayout.EAST);

		dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout(0, 5));
		dialogPanel.add(topPanel, BorderLayout.NORTH);
		dialogPanel.add(letterText, BorderLayout.CENTER);
		dialogPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);

		// Locate this screen in the centre of the desktop.
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// This adjusts only the numbers used for placement and does not resize the window. For
		// example, on a 768-pixel-high screen an 800-pixel-high window is placed as if it were 384
		// high, giving y = (768 - 384) / 2 = 192.
		if(dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if(dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		// Centres the window; for example, a 900x700 window on a 1920x1080 screen goes to (510,
		// 190).
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

	}

	private JToolBar getToolbar() {

		JButton help = new JButton(Images.screenHelpIcon);
		help.setPreferredSize(new Dimension(22, 22));
		help.setMaximumSize(new Dimension(22, 22));
		help.setToolTipText("Help using this screen");
		help.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				help();

			}
		});

		JToolBar toolBar = new JToolBar();
		toolBar.add(help);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		toolBar.setFloatable(false);
		return toolBar;
	}

	private String getStandardLetterName(Integer standardLetterID) {

		String standardLetterName = null;
		// Looks up the name at the same index that the ID has in the parallel vector.
		int i = standardLetterIDs.indexOf(standardLetterID);
		standardLetterName = standardLetterNames.elementAt(i);
		return standardLetterName;

	}

	private int getStandardLetterID(String standardLetterName) {

		Integer standardLetterID = null;
		// The name's index in standardLetterNames gives the matching ID at the same index in
		// standardLetterIDs. The blank name gives ID 0.
		int i = standardLetterNames.indexOf(standardLetterName);
		if(i >= 0) {
			standardLetterID = standardLetterIDs.elementAt(i);
		}
		return standardLetterID;

	}

	private void getStandardLetters() throws Exception {

		// Clears the combo and both vectors together so their indexes stay aligned, then puts the
		// blank "no letter" entry first.
		standardLetter.removeAllItems();
		standardLetterIDs.removeAllElements();
		standardLetterNames.removeAllElements();
		standardLetter.addItem("");
		standardLetterIDs.addElement(new Integer(0));
		standardLetterNames.addElement("");

		ResultSet resultSet;
		String query = " select ID," + "\t Name" + " from" + "\t tblStandardLetter" + " order by" + " Name";
		try {
			resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next()) {
				int standardLetterID = resultSet.getInt(1);
				String standardLetterName = resultSet.getString(2);
				if(standardLetterName != null) {
					// Names are trimmed before they are stored, so the combo and the name vector
					// hold identical strings and the lookup by name matches.
					standardLetterName = standardLetterName.trim();
				}

				// Add the entry to the combo.
				standardLetter.addItem(standardLetterName);

				// Add the details to the vectors.
				standardLetterIDs.addElement(new Integer(standardLetterID));
				standardLetterNames.addElement(standardLetterName);
			}
			resultSet.close();
		} catch(Exception ex) {
			throw ex;
		} 

	}

	private void okayEvent() {

		try {
			letterCreated();
			dialog.dispose();
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	private void cancelEvent() {

		dialog.dispose();

	}

	private void letterCreated() throws Exception {

		// The letter name is the standard letter selected, if any, or nothing if
		// not.
		String standardLetterName = "";
		// Index 0 is the blank entry, so the letter name passed on stays empty unless a real
		// standard letter is selected.
		if(standardLetter.getSelectedIndex() > 0) {
			standardLetterName = (String) standardLetter.getSelectedItem();
		}

		// Pass the letter back to the parent's letterCreated(String, String) method.
		try {
			Class[] parameterTypes = { String.class, String.class };
			// Passes the full editor text, unlike Print, which uses only the body.
			Object[] arguments = { standardLetterName, letterText.getText() };
			Method letterCreatedMethod = parent.getClass().getMethod("letterCreated", parameterTypes);
			letterCreatedMethod.invoke(parent, arguments);
		} catch(NoSuchMethodException e) {
			throw new Exception("No letterCreated method found");
		} catch(IllegalAccessException e) {
			throw new Exception("The letterCreated method could not be accessed");
		} catch(InvocationTargetException e) {
			// Rethrows the parent's own exception so its message appears in the error box in
			// okayEvent.
			throw (Exception) e.getCause();
		}

	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public void setAppointmentID(long appointmentID) {
		this.appointmentID = appointmentID;
	}

	/**
	 * Resets the caret to the start of the text so a long letter shows from the top.
	 */
	public void setMessage(String letterText) {
		this.letterText.setText(letterText);
		this.letterText.setCaretPosition(0);
	}

	public void help() {
	}

	@Override
	public void keyPressed(KeyEvent ke) {

		// Builds a KeyStroke from the key code and modifiers so it can be compared with the Escape
		// and Alt+F1 strokes.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

		if(keyStroke.equals(escape)) {
			// Escape closes the window without calling letterCreated, the same as Cancel.
			dialog.dispose();
		}
		if(keyStroke.equals(altF1)) {
			help();
		}

	}

	@Override
	public void keyReleased(KeyEvent ke) {
	}

	@Override
	public void keyTyped(KeyEvent ke) {
	}
}
