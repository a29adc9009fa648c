/*
 * Shows a Swing panel listing upcoming birthdays and company-vehicle road tax, M.O.T. and service
 * dates for current employees, within a chosen number of months from today. Changing the spinner
 * or clicking a column header calls find(), which runs RemindersModel.executeQuery. That method
 * reads employees and vehicles from the database, keeps dates up to the cutoff as DueItem objects,
 * sorts them by sortColumn and sortDirection, and rebuilds the parallel rows and keys vectors. A
 * double-click or Enter opens EmployeeDetails for the row's employee ID, and employeeSaved writes
 * the name back and commits. The email button builds one reminder message from the selected rows
 * of a single employee.
 */
package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class Reminders extends JPanel {
	private RemindersModel	remindersModel		= new RemindersModel();
	private JTable			remindersTable		= new JTable(remindersModel);
	private JScrollPane		remindersTableScrollPane = new JScrollPane(remindersTable);

	/**
	 * Model column index used by executeQuery to choose a comparator; the header click listener
	 * updates it together with sortDirection.
	 */
	private int				sortColumn			= 0;	// default sort column - first column
	private String			sortDirection		= "asc"; // possible values are "asc" or "desc"

	private KeyEvent		lastKeyEvent;
	/**
	 * Both rows are updated on every selection event, so previousSelectedRow always holds the row
	 * that was selected before the latest change.
	 */
	private int				selectedRow			= 0;
	private int				previousSelectedRow	= 0;

	private JSpinner		reminderMonths;
	private JButton			emailEmployee;

	Reminders() {
		JPanel filterPanel = setupFilterPanel();
		resultsTable();

		setLayout(new BorderLayout(0, 10));
		add(filterPanel, BorderLayout.NORTH);
		add(remindersTableScrollPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(10, 5, 5, 5));

	}

	/**
	 * The spinner allows 1 to 12 months in steps of 1 and starts at 1. Every value change calls
	 * find(), so each spinner click runs a new database query.
	 */
	private JPanel setupFilterPanel() {
		Integer value = new Integer(1);
		Integer min = new Integer(1);
		Integer max = new Integer(12);
		Integer step = new Integer(1);
		SpinnerNumberModel reminderMonthsModel = new SpinnerNumberModel(value, min, max, step);
		reminderMonths = new JSpinner(reminderMonthsModel);
		reminderMonths.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				find();
			}
		});

		emailEmployee = new JButton("Email Employee");
		emailEmployee.setMnemonic('M');
		emailEmployee.setToolTipText("Email a reminder to the employee");
		emailEmployee.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The cursor is reset in both the normal path and the catch block; otherwise a
				// failed send would leave the button showing the wait cursor.
				try {
					emailEmployee.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					emailEmployee();

					emailEmployee.setCursor(Cursor.getDefaultCursor());
				}
				catch (Exception ex) {
					emailEmployee.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Due within: "));
		filterPanel.add(reminderMonths);
		filterPanel.add(new JLabel(" month(s)     "));
		filterPanel.add(emailEmployee);

		return filterPanel;
	}

	private void resultsTable() {
		remindersTable.setPreferredScrollableViewportSize(new Dimension(380, 295));
		remindersTableScrollPane.setPreferredSize(new Dimension(390, 350));

		setColumnSizes();
		setColumnCells();

		remindersTable.setShowHorizontalLines(false);

		JTableHeader th = remindersTable.getTableHeader();

		// Clicking the column that is already sorted flips its direction, and clicking a different
		// column starts that column ascending. For example, with sortColumn 0 ascending, a click
		// on "Item Due" gives column 1 ascending, and a second click gives column 1 descending.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				TableColumnModel columnModel = remindersTable.getColumnModel();
				//compute column index for x position clicked
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				//get its model counterpart
				int column = remindersTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) {
							sortDirection = "desc";
						}
						else {
							sortDirection = "asc";
						}
					}
					else {
						sortDirection = "asc";
					}

					sortColumn = column;

					find();
				}
			}
		});

		remindersTable.getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						previousSelectedRow = selectedRow;
						selectedRow = ((ListSelectionModel) e.getSource())
								.getMinSelectionIndex();
					}
				});

		remindersTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				// The first click of a double-click has already fired the selection listener, so
				// selectedRow is the row that was clicked.
				if (e.getClickCount() == 2) {
					//double-clicked
					try {
						remindersTable.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						employeeDetails(selectedRow);
						remindersTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		remindersTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// JTable's own Enter binding moves the selection down one row before keyTyped
				// runs, so previousSelectedRow is the row the user was on when pressing Enter.
				if (ke.getKeyChar() == '\n') {
					//enter was pressed
					try {
						remindersTable.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						employeeDetails(previousSelectedRow);
						remindersTable.setCursor(Cursor.getDefaultCursor());
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

	}

	/**
	 * Indices 0 to 2 match the model's three columns (date, item, employee). The widths must be
	 * reapplied whenever JTable rebuilds its columns.
	 */
	private void setColumnSizes() {
		TableColumn column = null;

		column = remindersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = remindersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(100);
		column = remindersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(200);
	}

	/**
	 * Each column gets its own renderer instance because tooltip and alignment are stored on the
	 * renderer; a single shared renderer would end up with the last column's settings everywhere.
	 * The header renderer is shared by all header cells, so its tooltip and centring apply to
	 * every column.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = remindersTable.getTableHeader()
				.getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Reminders");
			((DefaultTableCellRenderer) headerRenderer)
					.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Due date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		remindersTable.getColumnModel().getColumn(0)
				.setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Item due");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		remindersTable.getColumnModel().getColumn(1)
				.setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Employee");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		remindersTable.getColumnModel().getColumn(2)
				.setCellRenderer(renderer);
	}

	//non-component specific methods
	private void scrollRowToVisible(int row) {
		// Moves the viewport so the row's top-left corner is at the top of the visible area, then
		// repaints the whole frame.
		JViewport viewport = remindersTableScrollPane.getViewport();
		Rectangle rect = remindersTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * getMinSelectionIndex reports -1 when nothing is selected, so negative rows fall back to row
	 * 0. On an empty table the key lookup throws, and the calling listener shows that exception as
	 * an error dialog.
	 */
	private void employeeDetails(int rowID) throws Exception {
		if (rowID < 0)
			rowID = 0;

		// Key rows hold the employee ID as a Long in column 0, which is set by executeQuery.
		long employeeID = ((Long) remindersModel.getKeyValueAt(rowID,
				0)).longValue();

		try {
			EmployeeDetails employeeDetails = new EmployeeDetails(this);
			employeeDetails.find(rowID, employeeID, false, false);
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Only the employee name in column 2 is updated, in place, and the query is not run again. The
	 * other arguments are not used here, and the row keeps its position even if the new name would
	 * sort differently.
	 */
	public void employeeSaved(Integer rowId, Long employeeID, String department,
			String employeeName, String jobTitle, String address, String contactDetails)
			throws Exception {
		//update the employee name
		remindersModel.setValueAt(employeeName, rowId.intValue(),
				2);

		save();
	}

	private void emailEmployee() throws Exception {
		// The first pass checks that every selected row has the same employee ID, with 0 meaning
		// no ID seen yet. For example, rows with IDs 7, 7, 9 throw when the third row is reached.
		int[] selectedRows = remindersTable.getSelectedRows();

		long currEmployeeID = 0;
		for (int i = 0; i < selectedRows.length; i++) {
			int rowID = selectedRows[i];
			long employeeID = ((Long) remindersModel.getKeyValueAt(rowID,
					0)).longValue();
			if (currEmployeeID != 0 && employeeID != currEmployeeID) {
				throw new Exception("All selected rows must be for the same employee");
			}
			currEmployeeID = employeeID;
		}

		//variables for sending email
		String emailFromName = null;
		String emailFromList = null;
		String emailToList = null;
		String emailSubject = null;
		String emailMessage = null;
		int importanceType = 0;

		LightDateField dueDate = new LightDateField();
		dueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
				Params.dateDBFormat);

		try {
			String query = " select EmailAddress" + " from   tblEmployee"
					+ " where  ID = "
					+ currEmployeeID;

			// If no employee row matches, emailToList stays null.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				emailToList = resultSet.getString(1);
			}
			resultSet.close();

			boolean useOutlook = true;
			// The Outlook connection is created once and kept in Params for later clicks. Any
			// failure while creating it or reading the current user switches useOutlook off
			// instead of aborting.
			try{
				if(Params.outlookApplication == null){
					Params.outlookApplication = new Outlook();
				}

				emailFromName = Params.outlookApplication.getCurrentUser().getName();
				emailFromList = Params.outlookApplication.getCurrentUser().getName();
			}catch(Exception ex){
				useOutlook = false;
			}

			emailSubject = "Item Due Reminder";
			// Outlook messages use HTML line breaks, and the fallback text uses newline
			// characters.
			if(useOutlook){
				emailMessage = "Hi,<br>Please find below item(s) that are coming up for renewal.<br><br>";
			}else{
				emailMessage = "Hi,\nPlease find below item(s) that are coming up for renewal.\n\n";
			}

			// Appends one line per selected row, built from that row's item label and its due date
			// re-formatted through the dueDate field.
			for (int i = 0; i < selectedRows.length; i++) {
				int rowID = selectedRows[i];
				long employeeID = ((Long) remindersModel.getKeyValueAt(rowID,
						0)).longValue();

				try {
					dueDate.setDate((String) remindersModel.getValueAt(rowID,
							0));
				}
				catch (Exception e) {
					//do nothing since we always want an email to be sent whether a date exists or not
				}

				String itemDue = (String) remindersModel.getValueAt(rowID,
						1);

				if(useOutlook){
					emailMessage += itemDue + " on: " + dueDate.getText() + "<br>";
				}else{
					emailMessage += itemDue + " on: " + dueDate.getText() + "<br>";
				}
			}

			if(useOutlook){
				SendEmail.sendOutlookMsg(emailToList, null, null, emailSubject,
						emailMessage, importanceType, null, true);
			}
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * find() calls this before querying, so a filter check added here that throws is shown in the
	 * error dialog and skips executeQuery.
	 */
	private void checkFilter() throws Exception {
	}

	//implemented methods
	public void init() {
		find();
		reminderMonths.requestFocus();
	}

	public void clearFilter() {
		//		This is taken care of by JSpinner automatically
	}

	/**
	 * Clearing the model rebuilds the JTable columns, so widths and renderers must be applied
	 * again afterwards.
	 */
	public void clear() {
		clearFilter();

		remindersModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Wait cursors are set on the frame, the panel and the header, and reset at the end on both
	 * the success and error paths. A query error is reported in a dialog, and the method then
	 * carries on with the row-count check.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		remindersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {

			checkFilter();

			remindersModel.executeQuery();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}

		// The model fires a null change event, which JTable treats as a structure change that
		// recreates its columns and clears the selection. This loses the custom widths and
		// renderers, so they are reapplied here.
		setColumnSizes();
		setColumnCells();

		if (remindersModel.getRowCount() < 1) {
			//no rows were returned
			remindersModel.clear();

			remindersModel.clear();
			setColumnSizes();
			setColumnCells();

			Params.navigation.setStatus("No matching entries found");
		}
		else {
			//rows were returned
			remindersTable.addRowSelectionInterval(0, 0);
			remindersTable.requestFocus();
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		remindersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * When the commit fails, a rollback is attempted and any rollback error is ignored, so the
	 * caller receives the original commit exception.
	 */
	public void save() throws Exception {
		try {
			DatabaseManager.commit("db");
		}
		catch (Exception ex) {
			try {
				DatabaseManager.rollback("db");
			}
			catch (Exception e) {
			}
			throw ex;
		}
	}

	/**
	 * Cells are never editable, so this panel never reports unsaved changes.
	 */
	public boolean modified() {
		return false;
	}

	public void dialogClosed() {
		requestFocus();
	}

	//inner classes
	/*
	 * The JTable Model.
	 *
	 */
	class RemindersModel extends AbstractTableModel {
		/**
		 * rows and keys are parallel: index i of keys holds the employee ID for display row i.
		 * Every method that adds or removes rows changes both vectors at the same index.
		 */
		String[]		columnNames	= { "Due Date", "Item Due", "Employee" };
		Vector<Vector<Object>>	rows			= new Vector<Vector<Object>>();//for data
		Vector<Vector<Object>>	keys			= new Vector<Vector<Object>>();//for keys

		public RemindersModel() {
		}

		/**
		 * The cutoff is today plus the spinner's month count; for example, a 3-month setting on
		 * the 15th of January gives the 15th of April. A date is kept when it is not after the
		 * cutoff, so vehicle dates that have already passed are listed as well.
		 */
		public void executeQuery() throws Exception {
			String query = "";

			ResultSet resultSet = null;

			//read all due items into a list
			//then sort this list according to the required field

			int numMonths = ((Integer) reminderMonths.getValue()).intValue();

			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			LightDateField dueDate = new LightDateField();
			dueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			dueDate.setDate(Params.getCurrentDate());
			dueDate.getDate().add(Calendar.MONTH, numMonths);

			LightDateField dateOfBirth = new LightDateField();
			dateOfBirth.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);

			LightDateField roadTaxDueDate = new LightDateField();
			roadTaxDueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			LightDateField motDueDate = new LightDateField();
			motDueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			LightDateField nextServiceDate = new LightDateField();
			nextServiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);

			Vector<DueItem> dueItems = new Vector<DueItem>();

			try {
				// The left join keeps employees who have no vehicle, with null vehicle dates. Only
				// employees with no leaving date, or one after today, are read.
				query = " select tblEmployee.ID,"
						+ "\t tblEmployee.Salutation,"
						+ "\t tblEmployee.Forenames,"
						+ "\t tblEmployee.Surname,"
						+ "\t tblEmployee.DateOfBirth,"
						+ "\t tblCompanyVehicle.TaxExpiryDate,"
						+ "\t tblCompanyVehicle.MOTExpiryDate,"
						+ "\t tblCompanyVehicle.NextServiceDate"
						+ " from   tblEmployee"
						+ " left join tblCompanyVehicle on"
						+ "     tblCompanyVehicle.ID = tblEmployee.CompanyVehicleID"
						+ " where  (tblEmployee.LeavingDate is null"
						+ " or tblEmployee.LeavingDate > " + today.getDBQueryDate() + ")";
				resultSet = DatabaseManager.executeQuery("db_statement", query);

				//for each employee add to vector if the dates are within the filter
				while (resultSet.next()) {
					long employeeID = resultSet.getLong(1);
					String salutation = resultSet.getString(2);
					String forenames = resultSet.getString(3);
					String surname = resultSet.getString(4);
					dateOfBirth.setDate(resultSet.getDate(5));
					roadTaxDueDate.setDate(resultSet.getDate(6));
					motDueDate.setDate(resultSet.getDate(7));
					nextServiceDate.setDate(resultSet.getDate(8));

					String employeeName = Params.formatName(salutation, forenames, surname);
					//date of birth
					if (dateOfBirth.getDate() != null) {
						Calendar cal = dateOfBirth.getDate();
						cal.set(Calendar.YEAR, today.getDate().get(Calendar.YEAR));
						if (cal.before(today.getDate())) {
							cal.add(Calendar.YEAR, 1);
						}
						dateOfBirth.setDate(cal);
					}
					if (dateOfBirth.getDate() != null
							&& !dateOfBirth.getDate().after(dueDate.getDate())) {
						dueItems.addElement(new DueItem(dateOfBirth.getDate(), "Birthday",
								employeeID, employeeName));
					}
					//road tax
					if (roadTaxDueDate.getDate() != null
							&& !roadTaxDueDate.getDate().after(dueDate.getDate())) {
						dueItems.addElement(new DueItem(roadTaxDueDate.getDate(),
								"Road Tax", employeeID, employeeName));
					}
					//mot
					if (motDueDate.getDate() != null
							&& !motDueDate.getDate().after(dueDate.getDate())) {
						dueItems.addElement(new DueItem(motDueDate.getDate(), "M.O.T.",
								employeeID, employeeName));
					}
					//next service date
					if (nextServiceDate.getDate() != null
							&& !nextServiceDate.getDate().after(dueDate.getDate())) {
						dueItems.addElement(new DueItem(nextServiceDate.getDate(),
								"Service", employeeID, employeeName));
					}
				}
				resultSet.close();
			}
			catch (Exception ex) {
				throw ex;
			}

			// Arrays.sort on objects is stable, so items that compare equal keep the order in
			// which the database returned them.
			Object[] dueItemArray = dueItems.toArray();
			if (sortColumn == 0) {
				//due date				
				if (sortDirection.equals("asc")) {
					//sort in ascending order
					Arrays.sort(dueItemArray, new Comparator() {
						public int compare(Object o1, Object o2) {
							if (((DueItem) o1).getDueDate().after(((DueItem) o2).getDueDate())) {
								return 1;
							}
							else if (((DueItem) o1).getDueDate().before(((DueItem) o2).getDueDate())) {
								return -1;
							}
							else {
								return 0;
							}
						}
					});
				}
				else {
					//sort in descending order
					Arrays.sort(dueItemArray, new Comparator() {
						public int compare(Object o1, Object o2) {
							if (((DueItem) o1).getDueDate().after(((DueItem) o2).getDueDate())) {
								return -1;
							}
							else if (((DueItem) o1).getDueDate().before(((DueItem) o2).getDueDate())) {
								return 1;
							}
							else {
								return 0;
							}
						}
					});
				}
			}

			if (sortColumn == 1) {
				//item due				
				if (sortDirection.equals("asc")) {
					//sort in ascending order
					Arrays.sort(dueItemArray, new Comparator() {
						public int compare(Object o1, Object o2) {							

							// Comparison is by String.compareTo, which is case-sensitive.
							// Ascending order of the four labels is Birthday, M.O.T., Road Tax,
							// Service because B < M < R < S.
							return ((DueItem) o1).getItemDue()
									.compareTo(((DueItem) o2).getItemDue());
						}
					});
				}
				else {
					//sort in descending order
					Arrays.sort(dueItemArray, new Comparator() {
						public int compare(Object o1, Object o2) {
							// Descending order negates the ascending comparison instead of
							// swapping the arguments.
							return -((DueItem) o1).getItemDue()
									.compareTo(((DueItem) o2).getItemDue());
						}
					});
				}
			}

			if (sortColumn == 2) {
				//employee				
				if (sortDirection.equals("asc")) {
					//sort in ascending order
					Arrays.sort(dueItemArray, new Comparator() {
						public int compare(Object o1, Object o2) {							
							return ((DueItem) o1).getEmployeeName()
									.compareTo(((DueItem) o2).getEmployeeName());
						}
					});
				}
				else {
					//sort in descending order
					Arrays.sort(dueItemArray, new Comparator() {
						public int compare(Object o1, Object o2) {
							return -((DueItem) o1).getEmployeeName()
									.compareTo(((DueItem) o2).getEmployeeName());
						}
					});
				}
			}

			//reset vectors	
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			// The dueDate field is reused only to format each item's Calendar as display text.
			// Text values are trimmed, and the employee ID is boxed as a Long key that
			// employeeDetails and emailEmployee cast back.
			for (int i = 0; i < dueItemArray.length; i++) {
				DueItem dueItem = (DueItem) dueItemArray[i];
				dueDate.setDate(dueItem.getDueDate());
				String itemDue = dueItem.getItemDue();
				long employeeID = dueItem.getEmployeeID();
				String employeeName = dueItem.getEmployeeName();

				if (itemDue != null)
					itemDue = itemDue.trim();
				if (employeeName != null)
					employeeName = employeeName.trim();

				//record
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(dueDate.getText());
				newRow.addElement(itemDue);
				newRow.addElement(employeeName);
				rows.addElement(newRow);

				//key
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(employeeID));
				keys.addElement(newKey);
			}

			try {
				// A null event is passed on to JTable as a full structure change, which is why
				// callers reapply column sizes and renderers afterwards.
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
		}

		public void clear() {
			//reset vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try {
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
		}

		/**
		 * Inserts an all-null row and an all-null key at the same index so the two vectors stay
		 * aligned. rowId may equal the current size to append; a larger index throws.
		 */
		public void addRow(int rowId) {
			//record
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			//insert record
			rows.insertElementAt(newRow, rowId);

			//key
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			//insert key at the same position as its record
			keys.insertElementAt(newKey, rowId);

			try {
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
		}

		/**
		 * Removes the row and its key together, then sends a single-row delete event instead of a
		 * full table change.
		 */
		public void deleteRow(int rowId) throws Exception {
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			}
			else {
				return "";
			}
		}

		/**
		 * All three columns report String because the due date is stored as preformatted text.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			else if (column == 1) {
				return String.class;
			}
			else if (column == 2) {
				return String.class;
			}
			else {
				return Object.class;
			}
		}

		public boolean isCellEditable(int row, int column) {
			//disable editing of cells
			return false;
		}

		/**
		 * Key rows have a single element, so only column 0 is valid.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * JTable never calls this, since no cell is editable; employeeSaved calls it directly.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
		}
	}

	/**
	 *
	 * This is a bean for a due item
	 *
	 */
	class DueItem {
		/**
		 * One reminder: its due Calendar, item label, employee ID and display name. The
		 * comparators in executeQuery sort on these getters.
		 */
		private Calendar	dueDate;
		private String		itemDue;
		private long		employeeID;
		private String		employeeName;

		DueItem() {
		}

		DueItem(Calendar dueDate, String itemDue, long employeeID, String employeeName) {
			this.dueDate = dueDate;
			this.itemDue = itemDue;
			this.employeeID = employeeID;
			this.employeeName = employeeName;
		}

		public void setDueDate(Calendar dueDate) {
			this.dueDate = dueDate;
		}

		public void setItemDue(String itemDue) {
			this.itemDue = itemDue;
		}

		public void setEmployeeID(long employeeID) {
			this.employeeID = employeeID;
		}

		public void setEmployeeName(String employeeName) {
			this.employeeName = employeeName;
		}

		public Calendar getDueDate() {
			return this.dueDate;
		}

		public String getItemDue() {
			return this.itemDue;
		}

		public long getEmployeeID() {
			return this.employeeID;
		}

		public String getEmployeeName() {
			return this.employeeName;
		}
	}
}
