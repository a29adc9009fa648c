/*
 * Shows one employee record in its own window beside an Ok/Cancel column, and reports saves back
 * to the owner object that created it. add() opens a fresh window for a new record, and find()
 * reuses the window to show an existing one; both set the mode, row and id that later saves rely
 * on. save() commits or rolls back the "db" connection. employeeSaved() or employeeAdded() then
 * build display strings and call same-named public methods on the owner by reflection. The close,
 * Cancel and Ok paths share the checkModified flag, so the save prompt is skipped once the user
 * has discarded changes or there was nothing to save.
 */
package com.welrira.customworld;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class EmployeeDetails {
	/**
	 * The mode picks which owner callback runs after a save: ADD reports a new row, VIEW updates
	 * an existing one.
	 */
	private static final byte mode_ADD  = 0;
	private static final byte mode_VIEW = 1;

	/**
	 * The owner is reached only by reflection, so its class must declare the public callback
	 * methods used below with exactly the boxed parameter types given.
	 */
	private Object     parent;
	private JFrame     dialog;

	private JButton    okay   = new JButton("Ok");
	private JButton    cancel = new JButton("Cancel");

	private Employee   employeeDetails;

	/**
	 * This is 0 while adding and is replaced by the id that Employee.save() returns.
	 */
	private long       employeeID = 0;
	private int        rowID      = 0;           // Row in the parent's table affected by changes
	private byte       mode;

	/**
	 * This is cleared just before dispose() so that the windowClosed event fired by dispose() does
	 * not ask about saving again.
	 */
	private boolean    checkModified = true;


	public EmployeeDetails(Object parent) {
		this.parent = parent;
	}


	/**
	 * A new window is built on every call. The Employee panel is cleared and then put into add
	 * state before the window is shown.
	 */
	public void add() {
		rowID = 0;
		employeeID = 0;
		mode = mode_ADD;
		checkModified = true;

		createDialog();
		employeeDetails.clear();
		employeeDetails.add();

		dialog.setVisible(true);
	}


	/**
	 * The window is built only on the first call, so later calls reuse the same panel and just
	 * load another id into it. The enable flags are passed on to the panel for its previous/next
	 * navigation.
	 */
	public void find(int rowID, long employeeID, boolean enablePrevious, boolean enableNext) throws Exception {
		this.rowID = rowID;
		this.employeeID = employeeID;
		mode = mode_VIEW;
		checkModified = true;

		if (dialog == null)
			createDialog();

		employeeDetails.find(this.employeeID, enablePrevious, enableNext);
		dialog.setVisible(true);
	}


	private void createDialog() {
		dialog = new JFrame("Employee Details");
		dialog.setIconImage(Images.iconImage);
		// Closing is handled by the listener below, so the window only goes away after the
		// unsaved-changes check.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		employeeDetails = new Employee(this, dialog);
		init();

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				employeeDetails.requestFocus();
			}

			public void windowClosing(WindowEvent e) {
				// Prompt for saving unsaved changes before the window goes away
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						// On YES, okayAction() disposes the window only if the save succeeds; if
						// it fails, the window stays open with an error message.
						if (option == JOptionPane.YES_OPTION)
							okayAction();
						else {
							checkModified = false;
							dialog.dispose();
						}
					} else {
						checkModified = false;
						dialog.dispose();
					}
				}
			}

			public void windowClosed(WindowEvent e) {
				// Prompt for saving unsaved changes before the window goes away
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
							okayAction();
						else {
							checkModified = false;
							dialog.dispose();
						}
					} else {
						checkModified = false;
						dialog.dispose();
					}
				}
			}
		});

		// The buttons are fields that outlive each JFrame made by add(). Without the
		// listener-count guard, every later add() would attach another listener, and one click
		// would run okayAction() several times.
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		if (okay.getActionListeners().length == 0)
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				okayAction();
			}
		});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		if (cancel.getActionListeners().length == 0)
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (modified()) {
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION)
						okayAction();
					else {
						checkModified = false;
						dialog.dispose();
					}
				} else {
					checkModified = false;
					dialog.dispose();
				}
			}
		});

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cancelPanel.add(cancel);

		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(employeeDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		// This centres the dialog over the main frame using integer halves. For example, a 800x600
		// frame at (100,50) and a 400x300 dialog give an offset of (200,150), so the dialog is
		// placed at (300,200).
		Point point  = Params.frame.getLocation();
		int   frameHeight   = Params.frame.getHeight();
		int   frameWidth    = Params.frame.getWidth();
		int   dialogHeight  = dialog.getHeight();
		int   dialogWidth   = dialog.getWidth();
		int   translateX    = (frameWidth / 2) - (dialogWidth / 2);
		int   translateY    = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}


	private void init() {
		employeeDetails.init();
	}


	/**
	 * Whether anything changed is decided entirely by the Employee panel.
	 */
	private boolean modified() {
		boolean modifiedFlag = false;
		if (employeeDetails.modified())
			modifiedFlag = true;
		return modifiedFlag;
	}


	/**
	 * Used by Ok and by YES in the prompts. The window is disposed only after the save and the
	 * owner callback both succeed; any exception is shown to the user and leaves the window open.
	 */
	private void okayAction() {
		try {
			save();
			if (mode == mode_VIEW)
				employeeSaved();
			if (mode == mode_ADD)
				employeeAdded();
			dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Unlike okayAction(), this keeps the window open and passes errors to the caller. After the
	 * first save of a new record, it stores the owner's returned row and switches to VIEW, so
	 * later saves update that row instead of adding another.
	 */
	public void actionSave() throws Exception {
		try {
			save();
			if (mode == mode_VIEW)
				employeeSaved();
			if (mode == mode_ADD) {
				rowID = employeeAdded();
				mode = mode_VIEW;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}


	private void save() throws Exception {
		try {
			// The panel writes the record and returns its id, which the owner callbacks then
			// receive.
			employeeID = employeeDetails.save();
			DatabaseManager.commit("db");
		} catch (Exception ex) {
			// A failure during rollback is ignored so that the original save exception is the one
			// that propagates.
			try {
				DatabaseManager.rollback("db");
			} catch (Exception exc) {
			}
			throw ex;
		}
	}


	public void employeeSaved() throws Exception {
		String department   = employeeDetails.getDepartment();
		String employeeName = employeeDetails.getName();
		String jobTitle     = employeeDetails.getJobTitle();
		String address      = Params.formatAddress(employeeDetails.getAddress().getLine1(), employeeDetails.getAddress().getLine2(), employeeDetails.getAddress().getLine3(),
		                                           employeeDetails.getAddress().getTown(), employeeDetails.getAddress().getCounty(), employeeDetails.getAddress().getPostcode(),
		                                           employeeDetails.getAddress().getCountry());
		String phoneNumber  = employeeDetails.getPhoneNumber();
		String mobileNumber = employeeDetails.getMobileNumber();
		String emailAddress = employeeDetails.getEmailAddress();
		// The contact text lists only non-empty values, separated by newlines. For example, phone
		// "123", no mobile and email "a@b" give "Phone: 123\nEmail:   a@b".
		String contactDetails = "";
		if (phoneNumber != null && !phoneNumber.equals("")) {
			if (!contactDetails.equals(""))
				contactDetails += "\n";
			contactDetails += "Phone: " + phoneNumber;
		}
		if (mobileNumber != null && !mobileNumber.equals("")) {
			if (!contactDetails.equals(""))
				contactDetails += "\n";
			contactDetails += "Mobile: " + mobileNumber;
		}
		if (emailAddress != null && !emailAddress.equals("")) {
			if (!contactDetails.equals(""))
				contactDetails += "\n";
			contactDetails += "Email:   " + emailAddress;
		}

		try {
			// getMethod matches only a public method with exactly these boxed types, so an owner
			// method declared with int or long parameters would not be found.
			Class[]  parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class, String.class, String.class};
			Object[] arguments      = {new Integer(rowID), new Long(employeeID), department, employeeName, jobTitle, address, contactDetails};
			Method   employeeSavedMethod  = parent.getClass().getMethod("employeeSaved", parameterTypes);
			employeeSavedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No employeeSaved method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The employeeSaved method could not be accessed");
		} catch (InvocationTargetException e) {
			// Exceptions thrown inside the owner's method are unwrapped so that the caller sees
			// the owner's own message.
			throw (Exception)e.getCause();
		}
	}


	public int employeeAdded() throws Exception {
		String department   = employeeDetails.getDepartment();
		String employeeName = employeeDetails.getName();
		String jobTitle     = employeeDetails.getJobTitle();
		String address      = Params.formatAddress(employeeDetails.getAddress().getLine1(), employeeDetails.getAddress().getLine2(), employeeDetails.getAddress().getLine3(),
		                                           employeeDetails.getAddress().getTown(), employeeDetails.getAddress().getCounty(), employeeDetails.getAddress().getPostcode(),
		                                           employeeDetails.getAddress().getCountry());
		String phoneNumber  = employeeDetails.getPhoneNumber();
		String mobileNumber = employeeDetails.getMobileNumber();
		String emailAddress = employeeDetails.getEmailAddress();
		String contactDetails = "";
		if (phoneNumber != null && !phoneNumber.equals("")) {
			if (!contactDetails.equals(""))
				contactDetails += "\n";
			contactDetails += "Phone: " + phoneNumber;
		}
		if (mobileNumber != null && !mobileNumber.equals("")) {
			if (!contactDetails.equals(""))
				contactDetails += "\n";
			contactDetails += "Mobile: " + mobileNumber;
		}
		if (emailAddress != null && !emailAddress.equals("")) {
			if (!contactDetails.equals(""))
				contactDetails += "\n";
			contactDetails += "Email:   " + emailAddress;
		}

		try {
			Class[]  parameterTypes = {Long.class, String.class, String.class, String.class, String.class, String.class};
			Object[] arguments      = {new Long(employeeID), department, employeeName, jobTitle, address, contactDetails};
			Method   employeeAddedMethod  = parent.getClass().getMethod("employeeAdded", parameterTypes);
			// The owner must return the table row it created; that row becomes rowID for later
			// VIEW saves.
			Integer  rowId = (Integer)employeeAddedMethod.invoke(parent, arguments);
			return rowId.intValue();
		} catch (NoSuchMethodException e) {
			throw new Exception("No employeeAdded method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The employeeAdded method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}


	private void dialogClosed() {
		try {
			Class[]  parameterTypes = null;
			Object[] arguments      = null;
			Method   dialogClosedMethod  = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Passes this instance and the current row to the owner's previousRecord. Unlike the save
	 * callbacks, lookup and access failures are rethrown unchanged rather than reworded.
	 */
	public void previousRecord() throws Exception {
		try {
			Class[]  parameterTypes = {EmployeeDetails.class, Integer.class};
			Object[] arguments      = {this, new Integer(rowID)};
			Method   previousRecordMethod  = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}


	/**
	 * This mirrors previousRecord(), using the owner's nextRecord method with the same parameter
	 * types.
	 */
	public void nextRecord() throws Exception {
		try {
			Class[]  parameterTypes = {EmployeeDetails.class, Integer.class};
			Object[] arguments      = {this, new Integer(rowID)};
			Method   nextRecordMethod  = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}
}
