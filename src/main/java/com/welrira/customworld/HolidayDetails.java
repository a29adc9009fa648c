/*
 * Opens a holiday-entry window for one employee and holiday year, and reports results back to a
 * parent object through public methods found by reflection. find stores the context, builds the
 * window on the first call only and reuses it afterwards, then loads the record into a Holiday
 * panel. Ok saves, commits the "db" connection and calls the parent's holidaySaved with the row ID
 * and days taken. Closing or Cancel first asks whether to save when the panel reports changes.
 * Previous and next navigation is passed to the parent together with this object and the row ID.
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
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class HolidayDetails {
	
	private Object parent;
	
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
		
	/**
	 * The editing panel that owns the fields; loading, change tracking, saving and the days-taken
	 * count are all passed on to it.
	 */
	private Holiday holidayDetails;
	
	private long employeeID = 0;
	private String employeeName = "";
	private int holidayYearID = 0;
	private String holidayYear = "";
	private Calendar holidayYearFrom;
	private Calendar holidayYearTo;
	
	/**
	 * The caller's row for this record, sent back unchanged to holidaySaved, previousRecord and
	 * nextRecord so the parent can update or move from that row.
	 */
	private int rowID = 0;
	
	/**
	 * Set back to true by every find; the close handlers set it to false just before dispose, so
	 * windowClosed, which dispose triggers, does not ask about saving a second time.
	 */
	private boolean checkModified = true;
	
	public HolidayDetails (Object parentObject) {
		// Setup parameters
		parent = parentObject;
	}
	
	/**
	 * Can be called again on the open window, for example when moving between records: the window
	 * is created only while dialog is null, and each later call loads the new record into the same
	 * Holiday panel.
	 */
	public void find (int rowID, long employeeID, String employeeName, int holidayYearID, String holidayYear, Calendar holidayYearFrom, Calendar holidayYearTo, boolean enablePrevious, boolean enableNext) throws Exception {
		
		this.rowID = rowID;
		this.employeeID = employeeID;
		this.employeeName = employeeName;
		
		this.holidayYearID = holidayYearID;
		this.holidayYear = holidayYear;
		this.holidayYearFrom = holidayYearFrom;
		this.holidayYearTo = holidayYearTo;
	
		if (dialog == null) {
			createDialog();
		}
		
		holidayDetails.find(this.employeeID,this.employeeName,this.holidayYearID,this.holidayYear,this.holidayYearFrom,this.holidayYearTo,enablePrevious,enableNext);
		
		checkModified = true;
		
		dialog.setVisible(true);
	}
	
	private void createDialog () {
		dialog = new JFrame("Holiday Details");
		dialog.setIconImage(Images.iconImage);
	
		// The window closes only through an explicit dispose, which lets windowClosing ask about
		// unsaved changes first.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		holidayDetails = new Holiday(this,dialog);

		this.init();

		dialog.addWindowListener(
			new WindowAdapter () {
				public void windowOpened (WindowEvent e) {
					holidayDetails.requestFocus();
				}

				// With changes, Yes runs okayAction, which keeps the window open if saving fails;
				// No, or no changes at all, disposes it without saving.
				public void windowClosing (WindowEvent e) {
					if (checkModified) {
						if(modified()) {
							int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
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
				
				public void windowClosed (WindowEvent e) {
					if (checkModified) {
						if(modified()) {
							int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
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
			}
		);
		
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80,25));
		okay.addActionListener(
			new ActionListener () {
				public void actionPerformed (ActionEvent ae) {
					okayAction();
				}
			}
		);
		
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80,25));
		cancel.addActionListener(
			new ActionListener () {
				public void actionPerformed (ActionEvent ae) {
					// Cancel asks the same save question as closing the window, so answering Yes
					// here saves as Ok would.
					if(modified()) {
						int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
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
		);
		
		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		okayPanel.add(okay);
		
		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		cancelPanel.add(cancel);
		
		// Position controls on panel
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox,BorderLayout.NORTH);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));

		dialog.getContentPane().add(holidayDetails,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
		
		dialog.pack();
		
		Point point = Params.frame.getLocation();
		
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		// Centres the window over Params.frame: a 800×600 frame with a 400×300 window gives an
		// offset of 200,150 from the frame's corner.
		int translateX = (frameWidth/2) - (dialogWidth/2);
		int translateY = (frameHeight/2) - (dialogHeight/2);
		
		point.translate(translateX,translateY);
		
		dialog.setLocation(point);
	}
	
	private void init () {
		holidayDetails.init();
	}
	
	private boolean modified () {
		boolean modifiedFlag = false;
		if (holidayDetails.modified()) {
			modifiedFlag = true;
		}
		return modifiedFlag;
	}
	
	/**
	 * Disposes only after both the save and the parent's update succeed; any failure shows its
	 * message and leaves the window open with the edits intact.
	 */
	private void okayAction() {
		try {
			this.save();
			
			this.holidaySaved();
			
			dialog.dispose();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Performs the same save and parent update as Ok but leaves the window open and lets the
	 * caller handle any error.
	 */
	public void actionSave () throws Exception {
		try {
			this.save();
			
			this.holidaySaved();
		}
		catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * The Holiday panel writes within the "db" transaction; on failure the rollback's own errors
	 * are ignored so that the original exception is the one rethrown.
	 */
	private void save () throws Exception {
		// Save holiday details
		try {
			holidayDetails.save();
			DatabaseManager.commit("db");
		}
		catch (Exception ex) {
			try { DatabaseManager.rollback("db"); } catch (Exception e2) {}
			throw ex;
		}
	}
	
	/**
	 * The parent must declare a public holidaySaved(Integer, Integer), since getMethod matches
	 * these boxed types exactly and will not find int parameters. The days taken are read from the
	 * panel before the call, after the save.
	 */
	public void holidaySaved () throws Exception {
		int daysTaken = holidayDetails.getDaysTaken();
		try {
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = Integer.class;
			parameterTypes[1] = Integer.class;
		
			Object[] arguments = new Object[2];
			arguments[0] = new Integer(rowID);
			arguments[1] = new Integer(daysTaken);
		
			Method holidaySavedMethod = parent.getClass().getMethod("holidaySaved",parameterTypes);
		
			holidaySavedMethod.invoke(parent,arguments);
		}
		catch (java.lang.NoSuchMethodException e) {
			throw new Exception("No holidaySaved method found");
		}
		catch (java.lang.IllegalAccessException e) {
			throw new Exception("The holidaySaved method could not be accessed");
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			// Passes on the exception that the parent's method threw instead of the reflection
			// wrapper around it.
			throw (Exception)e.getCause();
		}
	}
	
	private void dialogClosed() {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",parameterTypes);
			
			dialogClosedMethod.invoke(parent,arguments);
		}
		catch (java.lang.NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (java.lang.IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The parent needs a public previousRecord(HolidayDetails, Integer); it gets this window and
	 * the current row ID, and can call find again to load the other record into this window.
	 * Reflection errors are rethrown as they are.
	 */
	public void previousRecord () throws Exception {
		try {
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = HolidayDetails.class;
			parameterTypes[1] = Integer.class;
		
			Object[] arguments = new Object[2];
			arguments[0] = this;
			arguments[1] = new Integer(rowID);
		
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
		
			previousRecordMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) {
			throw (e);
		}
		catch (IllegalAccessException e) {
			throw (e);
		}
		catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Works like previousRecord, calling the parent's nextRecord(HolidayDetails, Integer) with
	 * this window and the row ID.
	 */
	public void nextRecord () throws Exception {
		try {
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = HolidayDetails.class;
			parameterTypes[1] = Integer.class;
		
			Object[] arguments = new Object[2];
			arguments[0] = this;
			arguments[1] = new Integer(rowID);
		
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
		
			nextRecordMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) {
			throw (e);
		}
		catch (IllegalAccessException e) {
			throw (e);
		}
		catch (InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}
	
}
