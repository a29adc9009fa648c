/*
 * Runs a supplier editing window: a Supplier panel inside a JFrame with Ok and Cancel buttons,
 * opened blank through add() or for an existing record through find(). Saving goes through the
 * panel's save(), then commits or rolls back the "db" transaction. The result is reported back to
 * the parent object by calling its supplierSaved or supplierAdded method reflectively. The mode
 * and checkModified fields are shared by the window listener, the button handlers and the save
 * paths, and decide which callback runs and whether closing asks to save.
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
import javax.swing.border.EmptyBorder;

public class SupplierDetails {
	/**
	 * The mode picks the parent callback after a save: supplierAdded in add mode, supplierSaved in
	 * view mode.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;

	/**
	 * Any object can be the parent, but getMethod only finds public methods, so its class must
	 * declare public methods with the exact names and boxed parameter types looked up below.
	 */
	private Object parent;
	private JFrame dialog;
	/**
	 * createDialog replaces these instances before attaching listeners, so only the replacements
	 * are shown.
	 */
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");

	private Supplier supplierDetails;

	/**
	 * Holds 0 until the first save in add mode, then the value returned by the panel's save().
	 */
	private long supplierID = 0;
	/**
	 * Row position in the parent, passed to supplierSaved and previousRecord/nextRecord;
	 * actionSave replaces it with the row returned by supplierAdded.
	 */
	private int rowID = 0;

	private byte mode;

	/**
	 * Cleared just before every dispose that follows a declined or unneeded save, so the
	 * windowClosed event that dispose triggers does not prompt a second time.
	 */
	private boolean checkModified = true;

	public SupplierDetails(Object parent) {
		this.parent = parent;
	}

	/**
	 * Builds a new window on every call, whereas find reuses an existing one.
	 */
	public void add() {
		rowID = 0;
		supplierID = 0;

		mode = mode_ADD;
		checkModified = true;

		createDialog();

		// The panel is cleared first so no values from an earlier record remain when it enters add
		// state.
		supplierDetails.clear();
		supplierDetails.add();

		dialog.setVisible(true);
	}

	/**
	 * The enablePrevious and enableNext flags go straight to the panel's find.
	 */
	public void find(int rowID, long supplierID,
			boolean enablePrevious, boolean enableNext) throws Exception {
		this.rowID = rowID;
		this.supplierID = supplierID;

		mode = mode_VIEW;
		checkModified = true;

		if(dialog == null) {
			createDialog();
		}

		supplierDetails.find(this.supplierID, enablePrevious, enableNext);

		dialog.setVisible(true);
	}

	private void createDialog() {
		dialog = new JFrame("Supplier Details");
		okay = new JButton("Ok");
		cancel = new JButton("Cancel");
		dialog.setIconImage(Images.iconImage);
		// Closing does nothing by itself; windowClosing decides whether to dispose, so a failed
		// save after answering Yes leaves the window open with the error shown.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// supplier details
		supplierDetails = new Supplier(this, dialog);
		// Must run after the Supplier panel is constructed, because it delegates to it.
		init();

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				supplierDetails.requestFocus();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Yes saves and closes through okayAction; No, or no changes, clears checkModified
				// and disposes.
				if(checkModified) {
					if(modified()) {
						int option = JOptionPane.showConfirmDialog(dialog,
								"Do you want to save the changes made",
								"Save Changes", JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);

						if(option == JOptionPane.YES_OPTION) {
							okayAction();
						} else {
							checkModified = false;

							dialog.dispose();
						}
					} else {
						checkModified = false;

						dialog.dispose();
					}
				}
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// Mirrors windowClosing, and is a no-op whenever checkModified was cleared before
				// dispose.
				if(checkModified) {
					if(modified()) {
						int option = JOptionPane.showConfirmDialog(dialog,
								"Do you want to save the changes made",
								"Save Changes", JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);

						if(option == JOptionPane.YES_OPTION) {
							okayAction();
						} else {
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

		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				okayAction();
			}
		});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Unlike the window events, Cancel checks for changes without consulting
				// checkModified.
				if(modified()) {
					int option = JOptionPane.showConfirmDialog(dialog,
							"Do you want to save the changes made",
							"Save Changes", JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);

					if(option == JOptionPane.YES_OPTION) {
						okayAction();
					} else {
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

		dialog.getContentPane().add(supplierDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// pack runs before the sizes are read, so the centring below uses the laid-out size.
		dialog.pack();

		// getLocation returns a new Point, so translating it does not move the main frame.
		Point point = Params.frame.getLocation();

		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();

		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();

		// Example: a frame 800x600 at (100,50) and a dialog 400x300 give offsets 200 and 150,
		// placing the dialog at (300,200).
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);

		point.translate(translateX, translateY);

		dialog.setLocation(point);
	}

	private void init() {
		supplierDetails.init();
	}

	private boolean modified() {
		boolean modifiedFlag = false;

		if(supplierDetails.modified()) {
			modifiedFlag = true;
		}

		return modifiedFlag;
	}

	/**
	 * The window is disposed only when the save and the parent callback both succeed; otherwise
	 * the error message is shown and the edits stay open.
	 */
	private void okayAction() {
		try {
			save();

			if(mode == mode_VIEW) {
				supplierSaved();
			}

			if(mode == mode_ADD) {
				supplierAdded();
			}

			dialog.dispose();
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Saves without closing. After the first save in add mode, the returned row is kept and the
	 * mode switches to view, so later saves go through supplierSaved instead of adding again.
	 * Errors propagate to the caller.
	 */
	public void actionSave() throws Exception {
		try {
			save();

			if(mode == mode_VIEW) {
				supplierSaved();
			}

			if(mode == mode_ADD) {
				rowID = supplierAdded();

				mode = mode_VIEW;
			}
		} catch(Exception ex) {
			throw ex;
		}
	}

	/**
	 * The panel's save must succeed before commit; any failure rolls back, and an error from the
	 * rollback is swallowed so the original exception is the one rethrown.
	 */
	private void save() throws Exception {
		try {
			supplierID = supplierDetails.save();

			// commit the transaction
			DatabaseManager.commit("db");
		} catch(Exception ex) {
			// rollback the transaction
			try{ DatabaseManager.rollback("db"); } catch(Exception e) {}

			// throw the exception
			throw ex;
		}
	}

	public void supplierSaved() throws Exception {
		String name = supplierDetails.getName();

        String address = Params.formatAddress(supplierDetails.getAddress().getLine1(), supplierDetails.getAddress().getLine2(),
        		supplierDetails.getAddress().getLine3(), supplierDetails.getAddress().getTown(), supplierDetails.getAddress().getCounty(),
        		supplierDetails.getAddress().getPostcode(), supplierDetails.getAddress().getCountry());

        String phoneNumber = supplierDetails.getPhoneNumber();
		String emailAddress = supplierDetails.getEmailAddress();

		// Example: phone "0123" and email "a@b" give "Tel: 0123\nEmail:   a@b"; email alone gives
		// "Email:   a@b"; neither gives an empty string.
		String contactDetails = "";

		if(phoneNumber != null && !phoneNumber.equals("")) {
			if(!contactDetails.equals("")) {
				contactDetails += "\n";
			}
			contactDetails += "Tel: " + phoneNumber;
		}

		if(emailAddress != null && !emailAddress.equals("")) {
			if(!contactDetails.equals("")) {
				contactDetails += "\n";
			}
			contactDetails += "Email:   " + emailAddress;
		}

		try {
			// getMethod matches these boxed types exactly, so a parent method declared with int or
			// long parameters would not be found.
			Class[] parameterTypes = { Integer.class, Long.class, String.class, String.class, String.class };
			Object[] arguments = { new Integer(rowID), new Long(supplierID), name, address, contactDetails };

			Method supplierSavedMethod = parent.getClass().getMethod("supplierSaved", parameterTypes);
			supplierSavedMethod.invoke(parent, arguments);
		} catch(NoSuchMethodException e) {
			throw new Exception("No supplierSaved method found");
		} catch(IllegalAccessException e) {
			throw new Exception("The supplierSaved method could not be accessed");
		} catch(InvocationTargetException e) {
			// Rethrows the exception the parent's method threw rather than the reflective wrapper.
			throw (Exception)e.getCause();
		}
	}

	public int supplierAdded() throws Exception {
		String name = supplierDetails.getName();

        String address = Params.formatAddress(supplierDetails.getAddress().getLine1(), supplierDetails.getAddress().getLine2(),
        		supplierDetails.getAddress().getLine3(), supplierDetails.getAddress().getTown(), supplierDetails.getAddress().getCounty(),
        		supplierDetails.getAddress().getPostcode(), supplierDetails.getAddress().getCountry());

        String phoneNumber = supplierDetails.getPhoneNumber();
		String emailAddress = supplierDetails.getEmailAddress();

		String contactDetails = "";

		if(phoneNumber != null && !phoneNumber.equals("")) {
			if(!contactDetails.equals("")) {
				contactDetails += "\n";
			}
			contactDetails += "Tel: " + phoneNumber;
		}

		if(emailAddress != null && !emailAddress.equals("")) {
			if(!contactDetails.equals("")) {
				contactDetails += "\n";
			}
			contactDetails += "Email:   " + emailAddress;
		}

		try {
			Class[] parameterTypes = { Long.class, String.class, String.class, String.class };
			Object[] arguments = { new Long(supplierID), name, address, contactDetails };

			Method supplierAddedMethod = parent.getClass().getMethod("supplierAdded", parameterTypes);
			// The parent's supplierAdded must return an Integer row position, which the cast and
			// intValue rely on.
			Integer rowId = (Integer)supplierAddedMethod.invoke(parent, arguments);

			return rowId.intValue();
		} catch(NoSuchMethodException e) {
			throw new Exception("No supplierAdded method found");
		} catch(IllegalAccessException e) {
			throw new Exception("The supplierAdded method could not be accessed");
		} catch(InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/**
	 * With null parameter types, the lookup targets a no-argument dialogClosed; lookup and
	 * invocation failures are printed, not thrown.
	 */
	@SuppressWarnings("unused")
	private void dialogClosed() {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		} catch(NoSuchMethodException e) {
			e.printStackTrace();
		} catch(IllegalAccessException e) {
			e.printStackTrace();
		} catch(InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes this window and the current rowID to the parent. Lookup and access errors propagate
	 * as they are, and an exception from inside the parent's method is unwrapped before
	 * rethrowing.
	 */
	public void previousRecord() throws Exception {
		try {
			Class[] parameterTypes = { SupplierDetails.class, Integer.class };
			Object[] arguments = { this, new Integer(rowID) };

			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		} catch(NoSuchMethodException e) {
			throw e;
		} catch(IllegalAccessException e) {
			throw e;
		} catch(InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Same calling pattern as previousRecord, targeting the parent's nextRecord method.
	 */
	public void nextRecord() throws Exception {
		try {
			Class[] parameterTypes = { SupplierDetails.class, Integer.class };
			Object[] arguments = { this, new Integer(rowID) };

			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		} catch(NoSuchMethodException e) {
			throw e;
		} catch(IllegalAccessException e) {
			throw e;
		} catch(InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}
}
