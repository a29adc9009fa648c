/*
 * Shows an Appointment editor panel for one diary type in a centred JFrame with Ok, Cancel and
 * Delete buttons, used either to add a new appointment or to edit one found by id. The row and
 * column given by the caller are kept and sent back, with the saved or deleted appointment, to the
 * parent object through its appointmentSaved or deleteAppointment method, looked up by reflection.
 * Saving goes through the panel, then commits the "db" connection, or rolls it back on failure.
 * The checkModified flag is shared by the window listener and the button handlers so that a
 * deliberate close or save disposes the frame without a second unsaved-changes prompt.
 */
package com.welrira.customworld;

import com.welrira.utils.StringManager;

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
import java.sql.ResultSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AppointmentDetails {

	/**
	 * Any object. Its public appointmentSaved and deleteAppointment methods are found with
	 * getMethod, so their parameters must be exactly the boxed types listed in those calls.
	 */
	private Object parent;
	/**
	 * Index into Appointment.diaryTypes for the frame title; it also chooses which delete right
	 * init queries.
	 */
	private int diaryType;
	private JFrame dialog;

	/**
	 * These buttons are replaced in createDialog, and listeners are attached only to the
	 * replacements.
	 */
	private JButton okay = new JButton("Ok"); //$NON-NLS-1$
	private JButton cancel = new JButton("Cancel"); //$NON-NLS-1$
	private JButton delete = new JButton("Delete"); //$NON-NLS-1$

	private Appointment appointmentDetails;

	/**
	 * Zero for a new appointment until save stores the id returned by the panel.
	 */
	private long appointmentID = 0;
	private int row = 0;
	private int column = 0;

	/**
	 * True while closing the window should ask about unsaved changes. Each deliberate dispose
	 * clears it first, because windowClosed also fires after dispose and would otherwise ask
	 * again.
	 */
	private boolean checkModified = true;

	public AppointmentDetails(Object parent, int diaryType) {

		this.parent = parent;
		this.diaryType = diaryType;
	}

	/**
	 * Builds a new frame on every call, clears the panel and starts it on the given date.
	 */
	public void add(int row, int column, String date) {

		this.row = row;
		this.column = column;

		this.appointmentID = 0;

		createDialog();

		appointmentDetails.clear();
		appointmentDetails.add(date);

		dialog.setVisible(true);
	}

	/**
	 * Same as the other add, but also passes the AM/PM value, the row and the employee id to the
	 * panel.
	 */
	public void add(int row, int column, String date, String AMPM, long employeeID) {

		this.row = row;
		this.column = column;

		this.appointmentID = 0;

		createDialog();

		appointmentDetails.clear();
		appointmentDetails.add(date, AMPM, row, employeeID);

		dialog.setVisible(true);
	}

	/**
	 * Unlike add, this reuses an existing frame. An exception from the panel's find propagates
	 * before the frame is shown.
	 */
	public void find(int row, int column, long appointmentID) throws Exception {

		this.row = row;
		this.column = column;

		this.appointmentID = appointmentID;
		checkModified = true;

		if (dialog == null)
			createDialog();

		appointmentDetails.find(this.appointmentID);

		dialog.setVisible(true);
	}

	private void createDialog() {

		checkModified = true;
		okay = new JButton("Ok"); //$NON-NLS-1$
		cancel = new JButton("Cancel"); //$NON-NLS-1$
		delete = new JButton("Delete"); //$NON-NLS-1$

		// A diaryType outside the range of Appointment.diaryTypes throws here, before anything
		// else is built.
		dialog = new JFrame(Appointment.diaryTypes[diaryType] + " Appointment Details"); //$NON-NLS-1$
		dialog.setIconImage(Images.iconImage);
		// Closing is left entirely to the window listener below, which can keep the frame open.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// The panel must exist before init, because init ends by calling the panel's init.
		appointmentDetails = new Appointment(this, dialog, diaryType);
		init();

		dialog.addWindowListener(new WindowAdapter() {

			public void windowOpened(WindowEvent e) {
			}

			// Choosing Yes calls okayAction, which disposes only when saving and notifying both
			// succeed; otherwise the error is shown and the frame stays open.
			public void windowClosing(WindowEvent e) {

				if (checkModified) {

					if (modified()) {

						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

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

			// Acts only if the frame was disposed while checkModified was still true; every
			// dispose in this class clears the flag first.
			public void windowClosed(WindowEvent e) {

				if (checkModified) {

					if (modified()) {

						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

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

				// Cancel asks the same save question as closing the window, but ignores
				// checkModified.
				if (modified()) {

					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", //$NON-NLS-1$ //$NON-NLS-2$
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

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

		delete.setMnemonic('D');
		delete.setPreferredSize(new Dimension(80, 25));
		delete.setToolTipText("Delete/cancel the appointment"); //$NON-NLS-1$
		delete.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				// Nothing is deleted unless the user confirms.
				int option = JOptionPane.showConfirmDialog(dialog, "Delete/cancel the appointment", "Delete", //$NON-NLS-1$ //$NON-NLS-2$
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if (option == JOptionPane.YES_OPTION)
					deleteAction();
			}
		});

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		okayPanel.add(okay);

		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cancelPanel.add(cancel);

		JPanel deletePanel = new JPanel();
		deletePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		deletePanel.add(delete);

		// Ok and Cancel are 2 pixels apart, with a 10 pixel gap before Delete.
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(10));
		buttonBox.add(deletePanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(appointmentDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		// Centre the dialog over the main frame.
		Point point = Params.frame.getLocation();

		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();

		// Offsets from the main frame's top-left corner. For example, an 800x600 frame and a
		// 400x300 dialog give 400-200=200 and 300-150=150.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);

		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	/**
	 * Decides whether Delete is enabled, then lets the panel initialise itself.
	 */
	private void init() {

		boolean deleteAppointment = false;

		// With security off, or for user SYSTEM, delete is allowed without querying.
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) { //$NON-NLS-1$

			// The user id is escaped by StringManager.SQLStringFormat and quoted for inline use in
			// the query.
			String usrID = "'" + StringManager.SQLStringFormat(Params.userID) + "'"; //$NON-NLS-1$ //$NON-NLS-2$

			String query = " select"; //$NON-NLS-1$

			// Select the delete right matching the diary type.
			if (diaryType == Appointment.diaryType_DESIGN)
				query += " DeleteDesignAppointment"; //$NON-NLS-1$
			else if (diaryType == Appointment.diaryType_FITTING)
				query += " DeleteFittingAppointment"; //$NON-NLS-1$
			else if (diaryType == Appointment.diaryType_SURVEY_RECTIFICATION_TAKEOUT)
				query += " DeleteSurveyRectificationAppointment"; //$NON-NLS-1$

			query += " from   tblAccessRights where  UserID = " + usrID; //$NON-NLS-1$

			try {

				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query); //$NON-NLS-1$

				// Only the value "T" grants the right; no row, null or any other value leaves
				// delete disabled.
				if (resultSet.next()) {

					String deleteApp = resultSet.getString(1);

					if (deleteApp != null && deleteApp.equals("T")) //$NON-NLS-1$
						deleteAppointment = true;
					else
						deleteAppointment = false;
				}

				resultSet.close();

			} catch (Exception ex) {

				JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}

		} else
			deleteAppointment = true;

		// Fitting diaries in department 3 never allow delete, whatever the user's rights.
		if (diaryType == Appointment.diaryType_FITTING && Params.department == 3)
			delete.setEnabled(false);
		else
			delete.setEnabled(deleteAppointment);

		appointmentDetails.init();
	}

	private boolean modified() {

		boolean modifiedFlag = false;

		if (appointmentDetails.modified())
			modifiedFlag = true;

		return modifiedFlag;
	}

	/**
	 * Saves and then notifies the parent, and disposes only if both succeed. A failure shows the
	 * message and leaves the frame open, with checkModified unchanged.
	 */
	private void okayAction() {

		try {

			save();
			appointmentSaved();

			checkModified = false;
			dialog.dispose();

		} catch (Exception ex) {

			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * The panel is cleared and checkModified dropped before the parent is notified. If the parent
	 * call throws, the frame stays open and later closes will not ask about changes.
	 */
	private void deleteAction() {

		try {

			appointmentDetails.clear();
			checkModified = false;
			deleteAppointment();

			dialog.dispose();

		} catch (Exception ex) {

			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * Saves and notifies the parent without closing the frame; any failure goes to the caller.
	 */
	public void actionSave() throws Exception {

		try {

			save();
			appointmentSaved();

		} catch (Exception ex) {

			throw ex;
		}
	}

	/**
	 * Stores the id returned by the panel's save before committing, so appointmentSaved reports
	 * the new id of a newly added appointment. A rollback failure is ignored so that the original
	 * exception is the one rethrown.
	 */
	private void save() throws Exception {

		try {

			appointmentID = appointmentDetails.save();
			DatabaseManager.commit("db"); //$NON-NLS-1$

		} catch (Exception ex) {

			try {
				DatabaseManager.rollback("db"); //$NON-NLS-1$
			} catch (Exception e) {
			}

			throw ex;
		}
	}

	// Notifies the parent through its appointmentSaved method, found by reflection.
	public void appointmentSaved() throws Exception {

		try {

			// getMethod matches these classes exactly, so a parent method declared with int or
			// long parameters would not be found.
			Class[] parameterTypes = { Integer.class, Integer.class, Long.class, String.class, String.class, Integer.class, Integer.class };

			Object[] arguments = {

			new Integer(row), new Integer(column), new Long(appointmentID), appointmentDetails.getAppointmentDate(), appointmentDetails.getAppointmentSummary(),
					new Integer(appointmentDetails.getDesignerEmployeeID()), new Integer(appointmentDetails.getAppointmentColour())

			};

			Method appointmentSavedMethod = parent.getClass().getMethod("appointmentSaved", parameterTypes); //$NON-NLS-1$
			appointmentSavedMethod.invoke(parent, arguments);

		} catch (NoSuchMethodException e) {

			throw new Exception("No appointmentSaved method found"); //$NON-NLS-1$

		} catch (IllegalAccessException e) {

			throw new Exception("The appointmentSaved method could not be accessed"); //$NON-NLS-1$

		} catch (InvocationTargetException e) {

			// Unwraps the exception so that callers see the parent's own failure and message.
			throw (Exception) e.getCause();
		}
	}

	// Notifies the parent through its deleteAppointment method, found by reflection.
	public void deleteAppointment() throws Exception {

		try {

			// Sends the current appointmentID, which stays 0 if the appointment was never saved or
			// found.
			Class[] parameterTypes = { Integer.class, Integer.class, Long.class };

			Object[] arguments = { new Integer(row), new Integer(column), new Long(appointmentID) };

			Method deleteAppointmentMethod = parent.getClass().getMethod("deleteAppointment", parameterTypes); //$NON-NLS-1$
			deleteAppointmentMethod.invoke(parent, arguments);

		} catch (NoSuchMethodException e) {

			throw new Exception("No deleteAppointment method found"); //$NON-NLS-1$

		} catch (IllegalAccessException e) {

			throw new Exception("The deleteAppointment method could not be accessed"); //$NON-NLS-1$

		} catch (InvocationTargetException e) {

			throw (Exception) e.getCause();
		}
	}

	@SuppressWarnings("unused")
	private void dialogClosed() {

		try {

			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes); //$NON-NLS-1$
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
	 * Closes without any prompt. It must be called only after add or find has created the frame.
	 */
	public void cancelAppointment() {

		checkModified = false;
		dialog.dispose();
	}
}
