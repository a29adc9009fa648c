/*
 * Builds a list of jobs that are reserved fittings and were reserved between two dates, then
 * previews a report over it. The constructor loads the designers into the combo and parallel
 * vectors, then builds and shows the dialog. Print runs previewReport, which validates the dates
 * and removes the rows of the previous run. It then takes a new reportID, and getReportData fills
 * tblReservedFittingReport under that ID. The report call receives the same reportID, the dates,
 * the commission flag and the designer ID. The rows stay in the table until the next run or until
 * the dialog closes, when deleteReportData removes them.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintReservedFittingsByDesigner{
	
	private JDatePicker fromDate, toDate;
	/**
	 * Index i of this combo matches index i of designerIDs and designerNames. Index 0 is the blank
	 * entry with ID 0, which means all designers.
	 */
	private JComboBox designer = new JComboBox();
	/**
	 * Starts unticked. Its state is only passed on to the report as a boolean.
	 */
	private JCheckBox showCommission = new JCheckBox("", false);
	
	/** dialog */
	private EscapeDialog dialog;

	private JButton print = new JButton("Print");
	/**
	 * Parallel lists filled by getDesigners: Integer employee IDs and the names built by
	 * Params.formatName.
	 */
	private Vector designerIDs, designerNames;
	
	/** report ID of the rows in tblReservedFittingReport */
	private long reportID;
	
	/**
	 * Constructor
	 *
	 */
	public PrintReservedFittingsByDesigner() {
		designerIDs = new Vector();
		designerNames = new Vector();
		// A load failure is shown over Params.frame and the dialog is still shown. The blank entry
		// added first is kept.
		try {
			getDesigners();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "Reserved Fittings By Designer", false);
		
		//remove the report rows when the dialog closes
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				deleteReportData();
			}
			public void windowClosed(WindowEvent e) {
				deleteReportData();
			}
		});
		
		//from date
		fromDate = new JDatePicker() {
			// Before the typed text commits, any unset month or year is taken from
			// Params.getCurrentDate(). Errors from it are ignored.
			public void commitEdit() {
				if(!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if(!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		fromDate.setPreferredSize(new Dimension(110, 21));
		fromDate.setEditable(true);
		
		//to date
		toDate = new JDatePicker() {
			// Same month and year completion as the from date.
			public void commitEdit() {
				if(!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if(!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		toDate.setPreferredSize(new Dimension(110, 21));
		toDate.setEditable(true);
		
		//designer combo
		designer.setEditable(false);
		designer.setBackground(Color.white);
		designer.setFont(designer.getFont().deriveFont(Font.PLAIN));

		/** print button */
		print.setMnemonic('S');
		
		/** add action listeners to buttons */
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					previewReport();
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		//default dates
		Calendar from = Calendar.getInstance();
		from.set(Calendar.DATE, 1);
		fromDate.setSelectedDate(from.getTime());
		Calendar to = Calendar.getInstance();
		// The to date is the last day of the current month: day 1, plus one month, minus one day.
		// In a 30-day month that is day 30.
		to.set(Calendar.DATE, 1);
		to.add(Calendar.MONTH, 1);
		to.add(Calendar.DATE, -1);
		toDate.setSelectedDate(to.getTime());

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		datePanel.add(fromDate);
		
		datePanel.add(new JLabel("    to: "));
		
		datePanel.add(toDate);
		
		datePanel.add(new JLabel("    "));
		datePanel.add(print);
		
		JPanel designerPanel = new JPanel();
		designerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		designerPanel.add(designer);
		
		JPanel showCommissionPanel = new JPanel();
		showCommissionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		showCommissionPanel.add(showCommission);
		
		JPanel labelsPanel = new JPanel();
		// Rows pair by index with fieldsPanel: dates, commission check box, designer combo. Both
		// grids must keep three rows in the same order.
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel.add(new JLabel("Reserved from: "));
		labelsPanel.add(new JLabel("Show commission: "));
		labelsPanel.add(new JLabel("Designer: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(showCommissionPanel);
		fieldsPanel.add(designerPanel);
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);
		
		detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// The size is only used for the centred location. A dialog taller than the screen is
		// centred as if it were half the screen high.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}

		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	private void getDesigners() throws Exception {
		// The combo and both vectors are cleared together so their indexes cannot drift apart on a
		// reload.
		designer.removeAllItems();
		designerIDs.removeAllElements();
		designerNames.removeAllElements();

		// The blank entry goes in before the query so that it stays at index 0 with ID 0 even if
		// the query fails.
		designer.addItem("");
		designerIDs.addElement(new Integer(0));
		designerNames.addElement("");

		// Build query
		String query = " select ID,"
                   + "\t Forenames, "
				   + "       Surname from"
				   + "\t tblEmployee"
				   + " where "
				   + " Department = 1 order by Forenames,Surname";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next()) {
				int ID = resultSet.getInt(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				if(forenames != null) {
					forenames = forenames.trim();
				}
				if(surname != null) {
					surname = surname.trim();
				}
				// The same formatted string goes into the combo and the names vector, so
				// getDesignerID can match what the combo shows.
				String designerName = Params.formatName("", forenames, surname);
				designer.addItem(designerName);
				designerIDs.addElement(new Integer(ID));
				designerNames.addElement(designerName);
			}
			resultSet.close();
		}
		catch (Exception ex) {
			throw ex;
		}
		// The combo is at least 100 wide and 20 high. For example, a preferred width of 90 becomes
		// 100.
		int width = (int)designer.getPreferredSize().getWidth(); 
		if(width < 100) {
			width = 100;
		}
		designer.setPreferredSize(new Dimension(width, 20));
	}
	/**
	 * @param designerName
	 * @return designerID, 0 if not found
	 */
	private int getDesignerID(String designerName) {
		int designerID = 0;
		// The first equal name wins. Two designers whose formatted names are the same both resolve
		// to the earlier ID, and the blank entry resolves to 0.
		for(int i=0; i < designerNames.size(); i++) {
			if(designerName.equals(designerNames.elementAt(i))){
				designerID = ((Integer)designerIDs.elementAt(i)).intValue();
				break;
			}
		}
		return designerID;		
	}
	
	/**
	 * @throws Exception
	 */
	private void previewReport() throws Exception {
		// Only empty date text is refused. The empty picker gets focus, and the Print listener
		// shows the message.
		if(fromDate.getSelectedDateAsText().equals("")) {
			fromDate.requestFocus();
			throw new Exception("Enter a from date");
		}
		if(toDate.getSelectedDateAsText().equals("")) {
			toDate.requestFocus();
			throw new Exception("Enter a to date");
		}
		// Resolved before any rows are written, because getReportData and the report call both use
		// this ID.
		int designerID = getDesignerID((String)designer.getSelectedItem());

		// replace the rows of the previous run (if any)
		deleteReportData();
		reportID = IDGenerator.getID("tblReservedFittingReport", "ReportID");
		getReportData(designerID);

		// call crystal report
		Params.crystalReport.runReservedFittingsByDesignerReport(reportID, fromDate.getSelectedDate(), toDate.getSelectedDate(), showCommission.isSelected(), designerID, CrystalReport.PREVIEW_REPORT, "");
	}	
	
	/**
	 * Fills tblReservedFittingReport with one row for each job that is a reserved
	 * fitting (of the chosen designer) and was reserved between the dates.
	 * FittingDate is the reserved fitting date of the job. CreatedDate is the day
	 * the job was made a reserved fitting: the last change of the job type to
	 * "Reserved fitting" in the job audit trail, else the day the job was created
	 * (its first audit trail entry).
	 * @param designerID 0 for all designers
	 * @throws Exception
	 */
	private void getReportData(int designerID) throws Exception {
		LightDateField fittingDate = new LightDateField();
		fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		LightDateField createdDate = new LightDateField();
		createdDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		// Audit descriptions containing this text, "to: " followed by the reserved fitting type
		// name, mark a change of the job into that type.
		String reservedType = "to: " + Job.types[Job.type_RESERVED_FITTING];
		// A row number within this report. It is incremented only for inserted rows, so skipped
		// jobs leave no gaps: 1, 2, 3 and so on.
		int ID = 0;
		String query = " select ID,"
				   + "        ReservedFittingDate"
				   + " from   tblJob"
				   + " where  Type = " + Job.type_RESERVED_FITTING;
		if(designerID > 0) {
			query += " and    DesignerEmployeeID = " + designerID;
		}
		query += " order by ID";
		try {
			// The outer result set uses db_statement2, while the audit query uses db_statement3
			// and the inserts use db_statement. These names must stay distinct, because all three
			// statements are in use inside this loop.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			while(resultSet.next()) {
				long jobID = resultSet.getLong(1);
				fittingDate.setDate(resultSet.getDate(2));

				// when the job was reserved
				Timestamp created = null;
				Timestamp reserved = null;
				String query2 = " select ChangeDateTime,"
						    + "        ChangeDescription"
						    + " from   tblJobAuditTrail"
						    + " where  JobID = " + jobID
						    + " order by ChangeDateTime";
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3", query2);
				// Rows come in ChangeDateTime order. created keeps the first timestamp, and
				// reserved is overwritten on each match, so it ends on the latest change into
				// reserved fitting.
				while(resultSet2.next()) {
					Timestamp changeDateTime = resultSet2.getTimestamp(1);
					String changeDescription = resultSet2.getString(2);
					if(created == null) {
						created = changeDateTime;
					}
					if(changeDescription != null && changeDescription.indexOf(reservedType) >= 0) {
						reserved = changeDateTime;
					}
				}
				resultSet2.close();
				// With no matching change, the job's first audit entry stands in as the
				// reservation time. A job with no audit rows at all is skipped.
				if(reserved == null) {
					reserved = created;
				}
				if(reserved == null) {
					continue;
				}
				Calendar reservedDay = dayOf(reserved);
				// Both sides are cut to whole days, so the range includes both end days. A job
				// reserved at 15:30 on the to date is still inside: its day equals the to day,
				// which is not after it.
				if(reservedDay.before(dayOf(fromDate.getSelectedDate())) || reservedDay.after(dayOf(toDate.getSelectedDate()))) {
					continue;
				}
				createdDate.setDate(reservedDay);

				ID++;
				String saveStatement = " insert into tblReservedFittingReport"
								 + "   (ReportID,"
								 + "    ID,"
								 + "    JobID,"
								 + "    FittingDate,"
								 + "    CreatedDate) values ("
								 + reportID + ","
								 + ID + ","
								 + jobID + ","
								 + fittingDate.getDBDate() + ","
								 + createdDate.getDBDate() + ")";
				DatabaseManager.executeUpdate("db_statement", saveStatement);
			}
			resultSet.close();
			// A single commit covers all inserts of this run. Any failure rolls back instead, and
			// the original exception is then rethrown to previewReport.
			DatabaseManager.commit("db");
		}
		catch (Exception ex) {
			try {
				DatabaseManager.rollback("db");
			} catch (Exception ex2) {
			}
			throw ex;
		}
	}
	
	/**
	 * @param date
	 * @return the day of the date, time cleared
	 */
	private Calendar dayOf(java.util.Date date) {
		// Uses the default time zone of Calendar.getInstance(). Two timestamps on the same local
		// day give equal results, so before and after compare days only.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
	
	/**
	 * Deletes the report rows of the last run
	 */
	private void deleteReportData() {
		// reportID is 0 before the first Print, so nothing is deleted then. Errors in the delete
		// or the commit are ignored, because this also runs while the window closes.
		if(reportID != 0) {
			try {
				String delete = " delete from tblReservedFittingReport"
							  + " where  ReportID = " + reportID;
				DatabaseManager.executeUpdate("db_statement", delete);
				DatabaseManager.commit("db");
			} catch (Exception ex) {
			}
		}
	}
}
