/*
 * Shows user logon activity rows (user ID, user name, logon time) read by an SQL query, in pages
 * of up to 50 records, with back and forward buttons and a "Records x to y [of n]" label. Clicking
 * a column header sets sortColumn and sortDirection, which the inner model reads to build the
 * ORDER BY clause before find() reloads from record 1. The model re-runs the whole query for every
 * page and steps the cursor past earlier records, so paging depends on the same ordering each
 * time. Deleting selected rows removes the matching activity records from the database and
 * releases job locks held by those user IDs.
 */
package com.welrira.customworld;

import com.welrira.textfields.DateTimeField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class LoggedOnUsers extends JPanel {

	/**
	 * The inner model reads sortColumn and sortDirection and writes navigateLabel directly, so
	 * these fields are shared state with it.
	 */
	private LoggedOnUsersModel loggedOnUsersModel = new LoggedOnUsersModel();
	private JTable loggedOnUsersTable = new JTable(loggedOnUsersModel);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index 0 to 2; executeQuery adds an ORDER BY only for these three values.
	 */
	private int sortColumn = 0;
	/**
	 * Appended verbatim to the SQL; the header listener only ever sets "asc" or "desc".
	 */
	private String sortDirection = "asc";

	/**
	 * The table stays empty until init() or find() runs the query.
	 */
	LoggedOnUsers() {

		JScrollPane resultsPane = resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		Box workBox, resultsBox, navigationBox;

		workBox = Box.createVerticalBox();
		resultsBox = Box.createHorizontalBox();
		navigationBox = Box.createHorizontalBox();

		resultsBox.add(resultsPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(50));
		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		add(workBox);

	}

	private JScrollPane resultsTable() {

		JScrollPane scrollpane = new JScrollPane(loggedOnUsersTable);
		// 400 wide matches the preferred column widths 80 + 200 + 120 set in setColumnSizes.
		loggedOnUsersTable.setPreferredScrollableViewportSize(new Dimension(400, 350));

		// Widths and renderers are applied again after every load because JTable treats
		// fireTableChanged(null) as a structure change and rebuilds its columns.
		setColumnSizes();
		setColumnCells();

		// Don't show horizontal gridlines
		loggedOnUsersTable.setShowHorizontalLines(false);

		JTableHeader tableHeader = loggedOnUsersTable.getTableHeader();
		// A single click on the current sort column flips the direction, and a click on another
		// column sorts it ascending; e.g. sorted by User ID asc, clicking User ID gives desc, then
		// clicking Logged On gives Logon asc.
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = loggedOnUsersTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = loggedOnUsersTable.convertColumnIndexToModel(viewColumn);
				// The -1 check skips clicks that land on no column.
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					sortColumn = column;
					// Re-queries with the new order and returns to the first page.
					find();
				}
			}
		});

		return scrollpane;

	}

	private JPanel setupNavigationPanel() {

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both buttons start disabled; find() and the button handlers set them from the model's
		// paging state.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Does nothing when the page already starts at record 1.
					loggedOnUsersModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					// The reload cleared the selection, so the first row is selected again.
					loggedOnUsersTable.addRowSelectionInterval(0, 0);
					loggedOnUsersTable.requestFocus();
					// Back is usable only when the page does not start at record 1.
					if (loggedOnUsersModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					// Forward is disabled once the model found no record past this page.
					if (loggedOnUsersModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					loggedOnUsersModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					loggedOnUsersTable.addRowSelectionInterval(0, 0);
					loggedOnUsersTable.requestFocus();
					if (loggedOnUsersModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (loggedOnUsersModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Zero rows and two columns give two equal halves: the label on the left, the buttons on
		// the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Preferred widths 80, 200 and 120 for ID, name and logon time.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = loggedOnUsersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = loggedOnUsersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(200);
		column = loggedOnUsersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(120);
	}

	/**
	 * Renderers are created afresh on each call because rebuilt columns lose the previous ones;
	 * the header renderer gets a tooltip and centred text.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = loggedOnUsersTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Logged-on Users");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User ID");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		loggedOnUsersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		loggedOnUsersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date-time of logon");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		loggedOnUsersTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

	}

	/**
	 * Loads the first page using the current sort settings.
	 */
	public void init() {
		find();
	}

	public void clear() {
		loggedOnUsersModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Shows a wait cursor on the frame, this panel and the header while querying, and restores all
	 * three at the end, even when the query failed.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		loggedOnUsersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			loggedOnUsersModel.executeQuery();
			setColumnSizes();
			setColumnCells();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// With no rows the navigation controls are hidden; otherwise they are shown, row 0 is
		// selected and Back is disabled because the page starts at record 1.
		if (loggedOnUsersModel.getRowCount() < 1) {
			loggedOnUsersModel.clear();
			loggedOnUsersModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		} else {
			loggedOnUsersTable.addRowSelectionInterval(0, 0);
			loggedOnUsersTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!loggedOnUsersModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		loggedOnUsersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Deletes every selected row, throwing "No Row Selected" if none is selected, and passes on
	 * the first failure from the model.
	 */
	public void delete() throws Exception {
		int rowId = 0;
		if (loggedOnUsersTable.getSelectedRowCount() > 0) {
			rowId = loggedOnUsersTable.getSelectedRow();
			int[] selectRows = loggedOnUsersTable.getSelectedRows();
			// Walks the selection from the highest index down so removing a row does not shift
			// rows still to delete; e.g. with rows 2 and 5 selected, row 5 goes first.
			for (int i = loggedOnUsersTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					loggedOnUsersModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each removal the row above the deleted one is selected, or row 0 when the
				// top row was deleted.
				if (loggedOnUsersModel.getRowCount() > 0) {
					loggedOnUsersTable.clearSelection();
					if (rowId == 0)
						loggedOnUsersTable.addRowSelectionInterval(0, 0);
					else
						loggedOnUsersTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * Holds one page of records: rows holds the display values and keys holds each row's logon
	 * time as a Calendar at the same index, which deleteRow uses to find the record.
	 */
	class LoggedOnUsersModel extends AbstractTableModel {

		// Table data
		String[] columnNames = { "User ID", "User Name", "Logged On" };
		/**
		 * rows and keys are always replaced or changed together, keeping equal lengths.
		 */
		Vector<Vector> rows = new Vector<Vector>();
		Vector<Object> keys = new Vector<Object>();

		// Query string
		String query;

		// Query result set
		ResultSet resultSet;

		// Record set scrolling controls
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow is the 1-based number of the first record on the page,
		 * lastRecordSetRow that of the last record loaded, 0 before any load.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		/**
		 * Total records counted by getNumRecords, shown after "of" in the label.
		 */
		int numRecords = 0;
		/**
		 * Rows on the current page, and the page size of 50.
		 */
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;

		// Functional Methods

		public LoggedOnUsersModel() {
		}

		/**
		 * Builds the query, counts all records, resets paging to before record 1 and loads the
		 * first page; a failed count is only reported, while a failed page load is thrown.
		 */
		public void executeQuery() throws Exception {

			query = " select tblUser.UserID, " + "       tblUser.UserName," + "	 tblUserActivity.Logon "
					+ "from   tblUserActivity "
					+ "left join tblUser on" + "	 tblUser.UserID = tblUserActivity.UserID";

			if (sortColumn == 0)
				query += " order by tblUser.UserID " + sortDirection;
			if (sortColumn == 1)
				query += " order by tblUser.UserName " + sortDirection;
			if (sortColumn == 2)
				query += " order by tblUserActivity.Logon " + sortDirection;
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			firstRecordSetRow = 1;
			lastRecordSetRow = 0;

			endOfRecords = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Counts by running the query and stepping through every row.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
				numRecords = 0;
				while (resultSet.next()) {
					numRecords++;
				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * Re-runs the query and skips the lastRecordSetRow records already shown; e.g. after the
		 * first page (last = 50) it skips 50, firstRecordSetRow becomes 51 and loading records 51
		 * to 100 raises last to 100.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords) {
				return;
			}
			rows = new Vector<Vector>();
			keys = new Vector<Object>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}
			// On the first load last is 0, so nothing is skipped and firstRecordSetRow stays 1.
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Moves back by the current page plus one full page; e.g. showing 101 to 130 (last = 130,
		 * current = 30) it skips 130 - 80 = 50 records, sets first to 51 and last to 50, then
		 * loading raises last to 100.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) {
				return;
			}
			rows = new Vector<Vector>();
			keys = new Vector<Object>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}
			if (firstRecordSetRow > 1) {
				// Cleared so Forward works again after returning from the last page.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the current cursor position, trims the text
		 * values and formats the logon time through one reused DateTimeField.
		 */
		private void loadRecordSet() throws Exception {

			DateTimeField logon = new DateTimeField();
			logon.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				// The result ran out before a full page, so this is the last page.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);
				logon.setDateTime(resultSet.getTimestamp(3));
				// Cloned so each key is a separate Calendar object from the one the reused field
				// returns.
				Calendar copyCalendar = (Calendar) logon.getDateTime().clone();

				if (userID != null)
					userID = userID.trim();
				if (userName != null)
					userName = userName.trim();

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(userID);
				newRow.addElement(userName);
				newRow.addElement(logon.getText());
				rows.addElement(newRow);
				keys.addElement(copyCalendar);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page, one more row is tried to learn if any remain; e.g. with exactly
			// 50 records the first page ends with Forward disabled.
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;
			try {
				// A null event makes the JTable rebuild its columns, which is why callers reapply
				// widths and renderers.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// E.g. "Records 51 to 100 [of 130]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		public void clear() {
			rows = new Vector<Vector>();
			keys = new Vector<Object>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Deletes the activity record matching the row's user ID and logon time, then clears
		 * LockedByUser on every job locked by that user ID, then removes the row from the model;
		 * if either statement throws, the row stays in the model.
		 */
		public void deleteRow(int rowId) throws Exception {

			DateTimeField logon = new DateTimeField();
			logon.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			String userID = (String) getValueAt(rowId, 0);
			// The key is the Calendar stored for this row by loadRecordSet.
			logon.setDateTime((Calendar) getKeyValueAt(rowId));

			// Quotes are doubled so the ID can be embedded in the SQL literals below
			if (userID != null)
				userID = userID.trim().replace("'", "''");

			// -------------------------
			// Delete the user activity
			// -------------------------

			String delete = " delete from tblUserActivity " + "where  UserID = '" + userID + "' " + "and    Logon = " + logon.getDBQueryDateTime();
			// The logon time is embedded in the SQL in the form getDBQueryDateTime returns.
			try {
				DatabaseManager.executeUpdate("db_statement", delete);
			} catch (Exception ex) {
				throw ex;
			}

			// ---------------------------------
			// Unlock any logged on user's jobs
			// ---------------------------------

			String unlock = " update tblJob " + "set    LockedByUser = 'F', " + "       LockedByUserID = null " + "where  LockedByUserID = '" + userID + "'";
			try {
				DatabaseManager.executeUpdate("db_statement", unlock);
			} catch (Exception ex) {
				throw ex;
			}

			// -----------------------------------
			// Remove the row from the data model
			// -----------------------------------

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// Unlike fireTableChanged(null), this keeps the table's columns, so no width or
			// renderer reset is needed.
			fireTableRowsDeleted(rowId, rowId);
		}

		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		/**
		 * Returns numRecords, the total count from the last query, not the page size.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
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
			} else {
				return "";
			}
		}

		/**
		 * All three columns hold text; the logon time is already formatted.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			} else if (column == 1) {
				return String.class;
			} else if (column == 2) {
				return String.class;
			} else {
				return Object.class;
			}
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public Object getKeyValueAt(int aRow) {
			return keys.elementAt(aRow);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Changes only the in-memory row; nothing is written to the database, and isCellEditable
		 * keeps the table from editing cells.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
		}
	}
}
