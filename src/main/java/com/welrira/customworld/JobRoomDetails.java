/*
 * Wraps a JobRoom panel in a window with Ok and Cancel buttons, either to add a new room to one
 * job or to view and edit an existing one. add() and find() set the mode and the row and room IDs,
 * build the window and show it. Ok, Cancel and closing the window all go through modified() and
 * okayAction(). A save stores the room ID returned by the panel, then reports the panel's values
 * to the parent object by reflection, through jobRoomSaved or jobRoomAdded. Previous and next
 * navigation are also passed to the parent by reflection.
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
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class JobRoomDetails {

	/**
	 * The mode decides which parent callback okayAction and actionSave call after a save.
	 */
	private final static byte mode_ADD = 0;
	private final static byte mode_VIEW = 1;

	/**
	 * Can be any object; it must declare public methods whose names and exact boxed parameter
	 * types match the getMethod lookups below.
	 */
	private Object parent;
	private long jobID;

	// Controls
	private JFrame dialog;
	/**
	 * The buttons live as long as this object, while the window can be rebuilt by createDialog, so
	 * the listeners are attached only once (see the guards below).
	 */
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");

	private JobRoom jobRoomDetails;

	// Data
	private int jobRoomID = 0;
	/**
	 * The parent's row position for this room; it stays 0 in add mode until actionSave gets a row
	 * back from jobRoomAdded.
	 */
	private int rowID = 0;

	private byte mode;
	/**
	 * Cleared before a deliberate dispose, so windowClosed, which dispose triggers, does not ask
	 * about saving a second time.
	 */
	private boolean checkModified = true;

	public JobRoomDetails(Object parent, long jobID) {
		this.parent = parent;
		this.jobID = jobID;
	}

	/**
	 * Always builds a new window, unlike find, which reuses the existing one when moving between
	 * records.
	 */
	public void add() {
		jobRoomID = 0;
		rowID = 0;
		mode = mode_ADD;
		checkModified = true;

		createDialog();

		jobRoomDetails.add();

		dialog.setVisible(true);
	}

	public void find(int rowID, int jobRoomID, boolean enablePrevious, boolean enableNext) throws Exception {
		this.rowID = rowID;
		this.jobRoomID = jobRoomID;
		mode = mode_VIEW;
		checkModified = true;

		// Repeated find calls, as when paging through records, reuse the same window.
		if (dialog == null)
			createDialog();

		jobRoomDetails.find(this.jobRoomID, enablePrevious, enableNext);

		dialog.setVisible(true);
	}

	private void createDialog() {
		// Create dialog
		dialog = new JFrame("Room Details");

		// Set Icon for Window
		dialog.setIconImage(Images.iconImage);

		// Closing is left to windowClosing, so unsaved changes can be offered for saving before
		// the window goes.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// Attach WindowListener to dialog
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				jobRoomDetails.requestFocus();
			}

			public void windowClosing(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
								"Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION)
							okayAction();
						else {
							jobRoomDetails.clear();

							checkModified = false;

							dialog.dispose();
						}
					} else {
						checkModified = false;

						dialog.dispose();
					}
				}
			}

			// The paths that decline saving or find no changes clear checkModified before
			// disposing, so this does nothing for them. After okayAction the flag is still true,
			// so it then depends on what modified() returns.
			public void windowClosed(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
								"Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION)
							okayAction();
						else {
							jobRoomDetails.clear();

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

		// Create job room details panel
		jobRoomDetails = new JobRoom(this, dialog);
		jobRoomDetails.setJobID(jobID);
		jobRoomDetails.init();

		// Create buttons
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		// createDialog can run more than once on these same buttons, and a second listener would
		// save twice on one click.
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
				// Cancel only discards without asking when nothing changed; answering Yes saves
				// and closes instead.
				if (modified()) {
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
							"Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.YES_OPTION)
						okayAction();
					else {
						jobRoomDetails.clear();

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

		// Create control panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Add job room details panel and control panel
		dialog.getContentPane().add(jobRoomDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		// Centre the dialog over the main frame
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

	private void init() {
	}

	/**
	 * Changes are tracked only by the panel; this window holds no editable state of its own.
	 */
	private boolean modified() {
		boolean modified = false;

		if (jobRoomDetails.modified())
			modified = true;

		return modified;
	}

	/**
	 * The window is disposed only if the save and the parent callback both succeed; any exception
	 * keeps it open and shows its message.
	 */
	private void okayAction() {
		try {
			save();

			if (mode == mode_VIEW)
				jobRoomSaved();

			if (mode == mode_ADD)
				jobRoomAdded();

			dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Saves without closing. In add mode it keeps the row returned by the parent and switches to
	 * view mode, so a later save updates that row through jobRoomSaved instead of adding it again.
	 */
	public void actionSave() throws Exception {
		try {
			save();

			if (mode == mode_VIEW)
				jobRoomSaved();

			if (mode == mode_ADD) {
				rowID = jobRoomAdded();

				mode = mode_VIEW;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * An SQLException is rethrown as a plain Exception whose message adds the SQL state in
	 * brackets and the vendor error code, so okayAction's dialog shows them.
	 */
	private void save() throws Exception {
		try {
			// Save the job room details
			jobRoomID = jobRoomDetails.save();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * getMethod matches the exact types, so the parent must declare these ten boxed parameters in
	 * this order. A parent method taking int or boolean primitives is not found and gives "No
	 * jobRoomSaved method found". An exception thrown inside the parent is unwrapped and rethrown.
	 */
	public void jobRoomSaved() throws Exception {
		try {
			// Call the jobRoomSaved method in the parent class
			Class<?>[] parameterTypes = new Class<?>[] { Integer.class, Integer.class, String.class, String.class,
					String.class, String.class, String.class, Boolean.class, String.class, String.class };
			Object[] arguments = new Object[] { new Integer(rowID), new Integer(jobRoomID),
					jobRoomDetails.getName(), jobRoomDetails.getDescription(),
					jobRoomDetails.getPrice(), jobRoomDetails.getOverUnderAmount(),
					jobRoomDetails.getFittingDate(), new Boolean(jobRoomDetails.getFittingDateConfirmed()),
					jobRoomDetails.getNumberOfFittingDays(), jobRoomDetails.getFitters() };

			Method jobRoomSavedMethod = parent.getClass().getMethod("jobRoomSaved", parameterTypes);
			jobRoomSavedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex) {
			throw new Exception("No jobRoomSaved method found");
		} catch (IllegalAccessException ex) {
			throw new Exception("The jobRoomSaved method could not be accessed");
		} catch (InvocationTargetException ex) {
			throw (Exception) ex.getCause();
		}
	}

	/**
	 * Same as jobRoomSaved but without the row ID, since the row does not exist yet. The parent
	 * must return an Integer row, which is unboxed to the int result.
	 */
	public int jobRoomAdded() throws Exception {
		try {
			// Call the jobRoomAdded method in the parent class
			Class<?>[] parameterTypes = new Class<?>[] { Integer.class, String.class, String.class, String.class,
					String.class, String.class, Boolean.class, String.class, String.class };
			Object[] arguments = new Object[] { new Integer(jobRoomID), jobRoomDetails.getName(),
					jobRoomDetails.getDescription(), jobRoomDetails.getPrice(),
					jobRoomDetails.getOverUnderAmount(), jobRoomDetails.getFittingDate(),
					new Boolean(jobRoomDetails.getFittingDateConfirmed()), jobRoomDetails.getNumberOfFittingDays(),
					jobRoomDetails.getFitters() };

			Method jobRoomAddedMethod = parent.getClass().getMethod("jobRoomAdded", parameterTypes);
			Integer rowId = (Integer) jobRoomAddedMethod.invoke(parent, arguments);
			return rowId;
		} catch (NoSuchMethodException ex) {
			throw new Exception("No jobRoomAdded method found");
		} catch (IllegalAccessException ex) {
			throw new Exception("The jobRoomAdded method could not be accessed");
		} catch (InvocationTargetException ex) {
			throw (Exception) ex.getCause();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void dialogClosed() {
		try {
			// Call the dialogClosed method in the parent class
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		}
	}

	public void dialogClosed(Byte taskModeParam, Integer rowParam) {}

	@SuppressWarnings({ "unchecked", "rawtypes" })
    public void previousRecord() throws Exception {
		try {
			// Call the previousRecord method in the parent class
			Class[] parameterTypes = new Class[] { JobRoomDetails.class, Integer.class };
			Object[] arguments = new Object[] { this, new Integer(rowID) };

			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex) {
			throw ex;
		} catch (IllegalAccessException ex) {
			throw ex;
		} catch (InvocationTargetException ex) {
			throw (Exception) ex.getCause();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
    public void nextRecord() throws Exception {
		try {
			// Call the nextRecord method in the parent class
			Class[] parameterTypes = new Class[] { JobRoomDetails.class, Integer.class };
			Object[] arguments = new Object[] { this, new Integer(rowID) };

			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex) {
			throw ex;
		} catch (IllegalAccessException ex) {
			throw ex;
		} catch (InvocationTargetException ex) {
			throw (Exception) ex.getCause();
		}
	}

	/**
	 * Only Ok and the panel are switched, so Cancel stays usable. It needs the panel, which is
	 * null until createDialog has run.
	 */
	public void setUpdateable(boolean updateable) {

		okay.setEnabled(updateable);
		jobRoomDetails.setUpdateable(updateable);
	}
}
