/*
 * Read-only panel that lists one employee's activity in a five-column table (date, activity,
 * details, hours, amount). find stores the employee ID, which every query of the inner table model
 * reads. It then calls executeQuery, which rebuilds the row list from seven loaders: appointments,
 * fittings, sales, timesheet entries, sickness, holidays and expenses. The list is then sorted by
 * the shared sortColumn and sortDirection, which header clicks change. Every change to the model
 * fires a whole-table change, so callers reapply the column widths and renderers afterwards.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/*
---------------------------------------------------------------------
This class is the read-only "Activity" tab of the employee details:
everything recorded against the employee, newest first, in one list:
the appointments allocated to the employee, the fitting appointments
of the rooms the employee fits, the jobs sold as designer, the
timesheet entries, sickness, holidays and expenses.
---------------------------------------------------------------------
*/

class EmployeeActivity
extends JPanel {

	// Params variables
	//
	private JFrame parentFrame; // for the cursor
	/**
	 * Read by every query of the model, so it must be set before executeQuery runs. find sets it
	 * first.
	 */
	private long employeeID;

	// Table controls
	//
	private EmployeeActivityModel employeeActivityModel = new EmployeeActivityModel();
	private JTable employeeActivityTable = new JTable(employeeActivityModel);
	private JScrollPane employeeActivityScrollPane = new JScrollPane(employeeActivityTable);

	// Sorting variables: by date, newest first, or by the column clicked
	//
	private int sortColumn = 0;
	/**
	 * Holds "asc" or "desc". The comparator negates its result only for "desc". With sortColumn 0
	 * the initial order is newest date first.
	 */
	private String sortDirection = "desc";


	// Constructor
	//
	EmployeeActivity( Object parent, JFrame parentFrame ) {
		// set params
		this.parentFrame = parentFrame;

		// setup results table details
		resultsTable();

		// apply some layout managers
		setLayout( new BorderLayout(0,0) );
		add( employeeActivityScrollPane, BorderLayout.CENTER );

		setBorder( new EmptyBorder( 5,5,5,5 ) );
	}


	// Standard method to build results table
	//
	private void resultsTable() {
		employeeActivityTable.setPreferredScrollableViewportSize( new Dimension(600,300) );

		setColumnSizes();
		setColumnCells();

		employeeActivityTable.setShowHorizontalLines( false );
		// Reordering is off, so view and model column indexes stay equal. setColumnSizes and
		// setColumnCells can then address columns 0 to 4 directly.
		employeeActivityTable.getTableHeader().setReorderingAllowed( false );

		// sort on the column clicked
		JTableHeader th = employeeActivityTable.getTableHeader();
		th.addMouseListener(
				new MouseAdapter()
				{
					public void mouseClicked( MouseEvent e )
					{
						TableColumnModel columnModel = employeeActivityTable.getColumnModel( );
						// A click right of the last column gives -1. convertColumnIndexToModel
						// passes negative indexes through unchanged, so the -1 check below ignores
						// it.
						int viewColumn = columnModel.getColumnIndexAtX( e.getX( ) );
						int column = employeeActivityTable.convertColumnIndexToModel( viewColumn );

						if( e.getClickCount() == 1 && column != -1 )
						{
							// Clicking the current sort column toggles its direction, and any
							// other column starts ascending. For example, Hours then Hours again
							// gives descending hours, and Date after that gives oldest first.
							if ( column == sortColumn ) {
								if ( sortDirection.equals("asc") ) {
									sortDirection = "desc";
								} else {
									sortDirection = "asc";
								}
							} else {
								sortDirection = "asc";
							}

							sortColumn = column;

							// sort fires a change with a null event, which JTable treats as a
							// structure change and rebuilds its columns from the model. That
							// discards the widths and renderers, so both are set again.
							employeeActivityModel.sort();
							setColumnSizes();
							setColumnCells();
						}
					}
				}
		);
	}


	// Standard method to set column sizes
	//
	private void setColumnSizes() {
		TableColumn column = null;

		column = employeeActivityTable.getColumnModel().getColumn( 0 );
		column.setPreferredWidth( 110 );

		column = employeeActivityTable.getColumnModel().getColumn( 1 );
		column.setPreferredWidth( 110 );

		column = employeeActivityTable.getColumnModel().getColumn( 2 );
		column.setPreferredWidth( 300 );

		column = employeeActivityTable.getColumnModel().getColumn( 3 );
		column.setPreferredWidth( 60 );

		column = employeeActivityTable.getColumnModel().getColumn( 4 );
		column.setPreferredWidth( 70 );
	}


	// Standard method to set cell details
	//
	private void setColumnCells() {
		// The shared header renderer gets a tooltip and centred titles when it is a
		// DefaultTableCellRenderer.
		TableCellRenderer headerRenderer = employeeActivityTable.getTableHeader().getDefaultRenderer();

		if ( headerRenderer instanceof DefaultTableCellRenderer ) {
			( (DefaultTableCellRenderer)headerRenderer ).setToolTipText( "Employee Activity" );
			( (DefaultTableCellRenderer)headerRenderer ).setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
		}

		MyDefaultCellRenderer renderer;

		// Each column gets its own renderer for its tooltip and alignment: numbers right, text
		// left, dates centred.
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Date" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
		employeeActivityTable.getColumnModel().getColumn( 0 ).setCellRenderer( renderer );

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Activity" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.LEFT );
		employeeActivityTable.getColumnModel().getColumn( 1 ).setCellRenderer( renderer );

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Details" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.LEFT );
		employeeActivityTable.getColumnModel().getColumn( 2 ).setCellRenderer( renderer );

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Hours" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.RIGHT );
		employeeActivityTable.getColumnModel().getColumn( 3 ).setCellRenderer( renderer );

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Amount" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.RIGHT );
		employeeActivityTable.getColumnModel().getColumn( 4 ).setCellRenderer( renderer );
	}


	// Standard method for once window is opened
	//
	public void init() {
		setColumnSizes();
		setColumnCells();
	}


	// Standard method to clear screen
	//
	public void clear() {
		// Resets the ID as well as the rows, and reapplies the column setup because the model's
		// clear rebuilds the columns.
		employeeID = 0;
		employeeActivityModel.clear();

		setColumnSizes();
		setColumnCells();
	}


	// Standard method to find the activity of the given employee
	//
	public void find( long employeeID ) throws Exception {
		this.employeeID = employeeID;

		// The wait cursor is shown on both frame and panel. The finally block restores both even
		// when a query throws. The exception then propagates and the column setup below is
		// skipped.
		parentFrame.setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );
		setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );

		try {
			// An ID of 0 or less empties the table instead of querying.
			if ( employeeID > 0 ) {
				employeeActivityModel.executeQuery();
			} else {
				employeeActivityModel.clear();
			}
		} finally {
			parentFrame.setCursor( java.awt.Cursor.getDefaultCursor() );
			setCursor( java.awt.Cursor.getDefaultCursor() );
		}

		setColumnSizes();
		setColumnCells();
	}


	// One line of activity
	//
	class Activity {
		/**
		 * dateTime drives date sorting and is null for undated rows; date is the displayed text.
		 * Every loader passes hours and amount as text, "" when there is none.
		 */
		Calendar dateTime;
		String date;
		String activity;
		String details;
		String hours;
		String amount;

		Activity( Calendar dateTime, String date, String activity, String details, String hours, String amount ) {
			this.dateTime = dateTime;
			this.date = date;
			this.activity = activity;
			// Null details become "", so the text comparison in sort never meets null there.
			this.details = (details == null) ? "" : details;
			this.hours = hours;
			this.amount = amount;
		}

		/**
		 * Any column past 3 returns the amount, matching the five entries of columnNames.
		 */
		Object getValue( int column ) {
			switch ( column ) {
				case 0: return date;
				case 1: return activity;
				case 2: return details;
				case 3: return hours;
				default: return amount;
			}
		}
	}


	// Standard table model functions
	//
	class EmployeeActivityModel
	extends AbstractTableModel {
		String[] columnNames = {
				"Date",
				"Activity",
				"Details",
				"Hours",
				"Amount"
		};

		/**
		 * Replaced, never cleared in place, by executeQuery and clear.
		 */
		Vector<Activity> rows = new Vector<Activity>();

		// standard query function (fills table)
		//
		public void executeQuery() throws Exception {
			// Each loader appends to the fresh list in turn. The final sort applies the current
			// sortColumn and sortDirection, so a reload keeps the user's chosen order.
			rows = new Vector<Activity>();

			getAppointments();
			getFittingAppointments();
			getSales();
			getTimesheetEntries();
			getSickness();
			getHolidays();
			getExpenses();

			sort();
		}

		// Appointments allocated to the employee
		private void getAppointments() throws Exception {
			LightDateTimeField appointmentDateTime = newDateTimeField();
			LightAmountField duration = newHoursField();
			// Formats the time prefix added to an appointment's details, e.g. "2:30 PM  " followed
			// by the job details.
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat( "h:mm a" );

			// Left joins keep appointments that have no job, customer or address. Their details
			// then come out empty.
			String query = " select tblAppointment.AppointmentDateTime," +
					"        tblAppointment.Type," +
					"        tblAppointment.Duration," +
					"        tblJob.Reference," +
					"        tblCustomer.Salutation," +
					"        tblCustomer.Forenames," +
					"        tblCustomer.Surname," +
					"        tblAddress.Town" +
					" from   ((tblAppointment left join tblJob on" +
					"     tblJob.ID = tblAppointment.JobID) left join tblCustomer on" +
					"     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on" +
					"     tblAddress.ID = tblJob.AddressID" +
					" where  tblAppointment.AllocatedToEmployeeID = " + employeeID;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

				while ( resultSet.next() ) {
					appointmentDateTime.setDateTime( resultSet.getTimestamp(1) );
					int type = resultSet.getInt(2);
					float hours = resultSet.getFloat(3);
					String details = jobDetails( resultSet.getString(4), resultSet.getString(5), resultSet.getString(6), resultSet.getString(7), resultSet.getString(8) );

					String appointmentType = "Appointment";
					// A type outside Appointment.appointmentTypes gives the plain "Appointment"
					// label instead of an index error.
					if ( type >= 0 && type < Appointment.appointmentTypes.length ) {
						appointmentType = Appointment.appointmentTypes[type] + " appointment";
					}

					Calendar dateTime = null;
					String date = "";
					// Empty field text stands for a null timestamp. Such a row gets no date, no
					// time prefix and a null dateTime, and compareDates sorts it before every
					// dated row.
					if ( !appointmentDateTime.getText().equals("") ) {
						dateTime = appointmentDateTime.getDateTime();
						date = dateText( dateTime );
						details = dateTimeFormat.format( dateTime.getTime() ) + "  " + details;
					}

					String hoursText = "";
					// A zero or negative duration leaves the hours cell blank. The column sort
					// then reads it as 0.
					if ( hours > 0 ) {
						duration.setAmount( hours );
						hoursText = duration.getText();
					}

					rows.addElement( new Activity( dateTime, date, appointmentType, details, hoursText, "" ) );
				}

				resultSet.close();
			} catch ( Exception ex ) {
				throw ex;
			}
		}

		// Fitting appointments of the rooms the employee fits
		private void getFittingAppointments() throws Exception {
			LightDateTimeField appointmentDateTime = newDateTimeField();
			Vector<Long> appointmentIDs = new Vector<Long>();
			Vector<Activity> fittings = new Vector<Activity>();

			// Returns one row per room of each Type 1 appointment, labelled "Fitting" here, on a
			// room the employee fits. Appointments allocated to the employee are excluded because
			// getAppointments already lists them.
			String query = " select tblAppointment.ID," +
					"        tblAppointment.AppointmentDateTime," +
					"        tblJob.Reference," +
					"        tblCustomer.Salutation," +
					"        tblCustomer.Forenames," +
					"        tblCustomer.Surname," +
					"        tblAddress.Town," +
					"        tblJobRoom.Name" +
					" from   (((((tblAppointment inner join tblAppointmentJobRoom on" +
					"     tblAppointmentJobRoom.AppointmentID = tblAppointment.ID) inner join tblJobRoomFitter on" +
					"     tblJobRoomFitter.JobID = tblAppointmentJobRoom.JobID and" +
					"     tblJobRoomFitter.RoomID = tblAppointmentJobRoom.RoomID) left join tblJobRoom on" +
					"     tblJobRoom.JobID = tblAppointmentJobRoom.JobID and" +
					"     tblJobRoom.ID = tblAppointmentJobRoom.RoomID) left join tblJob on" +
					"     tblJob.ID = tblAppointmentJobRoom.JobID) left join tblCustomer on" +
					"     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on" +
					"     tblAddress.ID = tblJob.AddressID" +
					" where  tblAppointment.Type = 1" +
					" and    tblJobRoomFitter.FitterEmployeeID = " + employeeID +
					" and    (tblAppointment.AllocatedToEmployeeID is null or tblAppointment.AllocatedToEmployeeID <> " + employeeID + ")" +
					" order by tblAppointment.ID";

			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

				while ( resultSet.next() ) {
					long appointmentID = resultSet.getLong(1);
					appointmentDateTime.setDateTime( resultSet.getTimestamp(2) );
					String details = jobDetails( resultSet.getString(3), resultSet.getString(4), resultSet.getString(5), resultSet.getString(6), resultSet.getString(7) );
					String roomName = resultSet.getString(8);
					if ( roomName != null ) roomName = roomName.trim();

					// appointmentIDs and fittings share indexes, so a repeated appointment ID
					// finds its earlier line. For example, rooms Kitchen then Bathroom give
					// details ending " - Kitchen, Bathroom".
					int i = appointmentIDs.indexOf( new Long( appointmentID ) );
					if ( i >= 0 ) {
						// another room of the same appointment
						if ( roomName != null && !roomName.equals("") ) {
							fittings.elementAt( i ).details += ", " + roomName;
						}
						continue;
					}

					Calendar dateTime = null;
					String date = "";
					if ( !appointmentDateTime.getText().equals("") ) {
						dateTime = appointmentDateTime.getDateTime();
						date = dateText( dateTime );
					}

					if ( roomName != null && !roomName.equals("") ) {
						details += " - " + roomName;
					}

					appointmentIDs.addElement( new Long( appointmentID ) );
					fittings.addElement( new Activity( dateTime, date, "Fitting", details, "", "" ) );
				}

				resultSet.close();
			} catch ( Exception ex ) {
				throw ex;
			}

			// Fittings are added only after every room has been merged, so each appointment gives
			// one line.
			rows.addAll( fittings );
		}

		// Jobs sold by the employee as designer
		private void getSales() throws Exception {
			LightDateField saleDate = newDateField();
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat( Params.amountFormat );

			// Unsold jobs, those without a SaleDate, are left out.
			String query = " select tblJob.SaleDate," +
					"        tblJob.TotalPrice," +
					"        tblJob.Reference," +
					"        tblCustomer.Salutation," +
					"        tblCustomer.Forenames," +
					"        tblCustomer.Surname," +
					"        tblAddress.Town" +
					" from   (tblJob left join tblCustomer on" +
					"     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on" +
					"     tblAddress.ID = tblJob.AddressID" +
					" where  tblJob.DesignerEmployeeID = " + employeeID +
					" and    tblJob.SaleDate is not null";

			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

				while ( resultSet.next() ) {
					saleDate.setDate( resultSet.getDate(1) );
					totalPrice.setAmount( resultSet.getFloat(2) );
					String details = jobDetails( resultSet.getString(3), resultSet.getString(4), resultSet.getString(5), resultSet.getString(6), resultSet.getString(7) );

					// The job's total price goes in the Amount column, formatted with
					// Params.amountFormat.
					rows.addElement( new Activity( dateOf( saleDate ), saleDate.getText(), "Sale", details, "", totalPrice.getText() ) );
				}

				resultSet.close();
			} catch ( Exception ex ) {
				throw ex;
			}
		}

		// Timesheet entries
		private void getTimesheetEntries() throws Exception {
			LightDateField entryDate = newDateField();
			LightAmountField workHours = newHoursField();

			String query = " select tblTimesheetEntry.EntryDate," +
					"        tblTimesheetEntry.WorkHours," +
					"        tblJob.Reference," +
					"        tblCustomer.Salutation," +
					"        tblCustomer.Forenames," +
					"        tblCustomer.Surname," +
					"        tblAddress.Town" +
					" from   (((tblTimesheetEntry inner join tblTimesheet on" +
					"     tblTimesheet.ID = tblTimesheetEntry.TimesheetID) left join tblJob on" +
					"     tblJob.ID = tblTimesheetEntry.JobID) left join tblCustomer on" +
					"     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on" +
					"     tblAddress.ID = tblJob.AddressID" +
					" where  tblTimesheet.EmployeeID = " + employeeID;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

				while ( resultSet.next() ) {
					entryDate.setDate( resultSet.getDate(1) );
					workHours.setAmount( resultSet.getFloat(2) );
					String details = jobDetails( resultSet.getString(3), resultSet.getString(4), resultSet.getString(5), resultSet.getString(6), resultSet.getString(7) );

					rows.addElement( new Activity( dateOf( entryDate ), entryDate.getText(), "Timesheet", details, workHours.getText(), "" ) );
				}

				resultSet.close();
			} catch ( Exception ex ) {
				throw ex;
			}
		}

		// Sickness
		private void getSickness() throws Exception {
			LightDateField sicknessDate = newDateField();
			LightAmountField sicknessHours = newHoursField();

			String query = " select SicknessDate," +
					"        TotalSicknessHours" +
					" from   tblSickness" +
					" where  EmployeeID = " + employeeID;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

				while ( resultSet.next() ) {
					sicknessDate.setDate( resultSet.getDate(1) );
					sicknessHours.setAmount( resultSet.getFloat(2) );

					// Sickness rows have no details, only the total sickness hours.
					rows.addElement( new Activity( dateOf( sicknessDate ), sicknessDate.getText(), "Sickness", "", sicknessHours.getText(), "" ) );
				}

				resultSet.close();
			} catch ( Exception ex ) {
				throw ex;
			}
		}

		// Holidays and bank holidays
		private void getHolidays() throws Exception {
			LightDateField fromDate = newDateField();
			LightDateField toDate = newDateField();

			String query = " select FromDate," +
					"        ToDate," +
					"        HolidayType" +
					" from   tblHoliday" +
					" where  EmployeeID = " + employeeID;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

				while ( resultSet.next() ) {
					fromDate.setDate( resultSet.getDate(1) );
					toDate.setDate( resultSet.getDate(2) );
					int holidayType = resultSet.getInt(3);

					String activity = "Holiday";
					// HolidayType 1 is labelled "Bank holiday" and any other value "Holiday".
					if ( holidayType == 1 ) {
						activity = "Bank holiday";
					}

					String details = "";
					// The formatted dates are compared, so a one-day holiday shows no details. A
					// longer one shows "Until" and its end date, for example "Until" followed by
					// the formatted ToDate.
					if ( !toDate.getText().equals("") && !toDate.getText().equals( fromDate.getText() ) ) {
						details = "Until " + toDate.getText();
					}

					rows.addElement( new Activity( dateOf( fromDate ), fromDate.getText(), activity, details, "", "" ) );
				}

				resultSet.close();
			} catch ( Exception ex ) {
				throw ex;
			}
		}

		// Expenses
		private void getExpenses() throws Exception {
			LightDateField expenseDate = newDateField();
			LightAmountField expenseAmount = new LightAmountField();
			expenseAmount.setAmountFormat( Params.amountFormat );

			String query = " select ExpenseDate," +
					"        Description," +
					"        ExpenseAmount" +
					" from   tblExpense" +
					" where  EmployeeID = " + employeeID;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

				while ( resultSet.next() ) {
					expenseDate.setDate( resultSet.getDate(1) );
					String description = resultSet.getString(2);
					expenseAmount.setAmount( resultSet.getFloat(3) );

					// A null description stays null here and becomes "" in the Activity
					// constructor.
					if ( description != null ) description = description.trim();

					rows.addElement( new Activity( dateOf( expenseDate ), expenseDate.getText(), "Expense", description, "", expenseAmount.getText() ) );
				}

				resultSet.close();
			} catch ( Exception ex ) {
				throw ex;
			}
		}

		// Order the rows on the sort column; dates by date and time
		public void sort() {
			// Column 0 compares Calendars, Hours and Amount compare parsed numbers, and other
			// columns compare text case-insensitively. Text ties are broken newest date first, but
			// "desc" negates the whole result, so descending Activity puts ties oldest first.
			Collections.sort( rows, new Comparator<Activity>() {
				public int compare( Activity a1, Activity a2 ) {
					int result;

					if ( sortColumn == 0 ) {
						result = compareDates( a1.dateTime, a2.dateTime );
					} else if ( sortColumn == 3 || sortColumn == 4 ) {
						result = Float.compare( number( (String)a1.getValue( sortColumn ) ), number( (String)a2.getValue( sortColumn ) ) );
					} else {
						result = ((String)a1.getValue( sortColumn )).compareToIgnoreCase( (String)a2.getValue( sortColumn ) );
						if ( result == 0 ) result = -compareDates( a1.dateTime, a2.dateTime );
					}

					if ( sortDirection.equals("desc") ) {
						result = -result;
					}
					return result;
				}
			} );

			try {
				// The null event makes the JTable rebuild its columns. Callers of sort therefore
				// reapply column sizes and renderers.
				fireTableChanged( null );
			} catch(Exception e) {}
		}

		/**
		 * Nulls sort before any date, so undated rows come first ascending and last descending.
		 */
		private int compareDates( Calendar c1, Calendar c2 ) {
			if ( c1 == null && c2 == null ) return 0;
			if ( c1 == null ) return -1;
			if ( c2 == null ) return 1;
			return c1.compareTo( c2 );
		}

		/**
		 * Blank text counts as 0, and so does text the amount field cannot parse, so every row
		 * stays comparable.
		 */
		private float number( String text ) {
			if ( text == null || text.equals("") ) return 0;
			LightAmountField amount = new LightAmountField();
			amount.setAmountFormat( Params.amountFormat );
			try {
				amount.setAmount( text );
			} catch ( Exception e ) {
				return 0;
			}
			return amount.getAmount();
		}

		// standard method to clear the table
		public void clear() {
			rows = new Vector<Activity>();

			try {
				this.fireTableChanged( null );
			} catch(Exception e) {}
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName( int column ) {
			if ( columnNames[column] != null ) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		/**
		 * Every column is reported as String, so all values are shown as formatted text and
		 * numeric ordering comes only from the model's own sort.
		 */
		public Class getColumnClass( int column ) {
			return String.class;
		}

		/**
		 * The tab is read-only: no cell can be edited.
		 */
		public boolean isCellEditable( int row, int column ) {
			return false;
		}

		public Object getValueAt( int aRow, int aColumn ) {
			return rows.elementAt( aRow ).getValue( aColumn );
		}
	}


	/*-----------------------------------------------
	-- Private utilities
	-----------------------------------------------*/
	private LightDateField newDateField() {
		LightDateField date = new LightDateField();
		date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		return date;
	}

	private LightDateTimeField newDateTimeField() {
		LightDateTimeField dateTime = new LightDateTimeField();
		dateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		return dateTime;
	}

	private LightAmountField newHoursField() {
		LightAmountField hours = new LightAmountField();
		hours.setAmountFormat( Params.hoursFormat );
		return hours;
	}

	/**
	 * A blank date field gives a null Calendar, which the date sort places before every dated row.
	 */
	private Calendar dateOf( LightDateField date ) {
		if ( date.getText().equals("") ) return null;
		return date.getDate();
	}

	/**
	 * Reduces an appointment's date and time to date-only text so the Date column matches the
	 * other rows. The time goes into the details instead.
	 */
	private String dateText( Calendar dateTime ) {
		LightDateField date = newDateField();
		date.setDate( dateTime );
		return date.getText();
	}

	// "CRN: reference  Name, Town"
	private String jobDetails( String reference, String salutation, String forenames, String surname, String town ) {
		if ( reference != null ) reference = reference.trim();
		if ( salutation != null ) salutation = salutation.trim();
		if ( forenames != null ) forenames = forenames.trim();
		if ( surname != null ) surname = surname.trim();
		if ( town != null ) town = town.trim();

		String details = "";
		if ( reference != null && !reference.equals("") ) {
			details = "CRN: " + reference + "  ";
		}

		String name = Params.formatName( salutation, forenames, surname );
		if ( name != null ) {
			details += name.trim();
		}

		if ( town != null && !town.equals("") ) {
			details += ", " + town;
		}

		return details.trim();
	}
}
