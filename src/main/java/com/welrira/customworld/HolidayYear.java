/*
 * Shows the rows of table tblHolidayYear (description, from date, to date) in an editable Swing
 * table, loaded fifty at a time, and writes inserts, updates and deletes back with SQL statements.
 * The outer panel owns the JTable, the back and forward buttons and the date-picker editors, while
 * the inner table model runs the queries and holds the current page plus the indices of rows
 * changed since the last save. Header clicks set sortColumn and sortDirection, which the model
 * reads to build its ORDER BY when find() calls executeQuery. Paging goes through nextRecordSet
 * and previousRecordSet, which re-run the full query and skip rows to reach the wanted page.
 * Because the model reports reloads with a null change event, the panel reapplies column widths,
 * renderers and editors after each one.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The public methods init, clear, find, add, save, delete and modified are the entry points; save
 * and delete pass exceptions on to their caller, while find and the paging buttons show errors in
 * a message dialog.
 */
class HolidayYear extends JPanel {
	private HolidayYearModel holidayYearModel = new HolidayYearModel();
	private JTable holidayYearTable = new JTable(holidayYearModel);
	private JScrollPane holidayYearTableScrollPane = new JScrollPane(holidayYearTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column used for ORDER BY; it starts on the from-date column in descending order, so
	 * the first find() lists the latest from dates first.
	 */
	private int sortColumn = 1;
	private String sortDirection = "desc";

	/**
	 * Shared by the three Tab key listeners: each stores the event, reads its Shift state from it
	 * and sets it back to null once the edit has moved.
	 */
	private KeyEvent lastKeyEvent;

	private JDatePicker fromDatePicker;
	private JDatePicker toDatePicker;

	HolidayYear() {
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		detailBox.add(holidayYearTableScrollPane);
		navigationBox.add(navigationPanel);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		add(workBox);
	}

	/**
	 * Sets up the table's size, columns and header sorting; the header listener is added once
	 * here, while column settings are reapplied after every reload.
	 */
	private void resultsTable() {
		holidayYearTable.setPreferredScrollableViewportSize(new Dimension(300, 420));
		setColumnSizes();
		setColumnCells();
		holidayYearTable.setShowHorizontalLines(false);
		JTableHeader th = holidayYearTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = holidayYearTable.getColumnModel();
				// The x position is turned into a view column and then a model column, so sorting
				// follows the model index even if the user has dragged columns; a click outside
				// any column gives -1 and is ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = holidayYearTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the sorted column again flips its direction, for example desc to
					// asc; clicking another column always starts ascending.
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) {
							sortDirection = "desc";
						} else {
							sortDirection = "asc";
						}
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					// find() re-runs the query with the new ORDER BY and returns to the first
					// page.
					find();
				}
			}
		});
	}

	/**
	 * Both buttons start disabled; find() and the button handlers enable them from the model's
	 * paging state.
	 */
	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The model may return without loading, when already on the first page or when
					// Params.navigation.saveModifications() returns false.
					holidayYearModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The model fired a null change event, which makes JTable rebuild its columns
					// and clear the selection, so widths, renderers, editors and the row selection
					// are set again.
					setColumnSizes();
					setColumnCells();
					holidayYearTable.addRowSelectionInterval(0, 0);
					holidayYearTable.requestFocus();
					// Back is enabled unless the page starts at record 1; forward is enabled
					// unless the model has reached the last record.
					if (holidayYearModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (holidayYearModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					holidayYearModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					holidayYearTable.addRowSelectionInterval(0, 0);
					holidayYearTable.requestFocus();
					if (holidayYearModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (holidayYearModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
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
		// Two equal grid cells: the record label fills the left half and the buttons sit at the
		// right of the right half.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/**
	 * Preferred widths in pixels for model columns 0 to 2; they have to be reapplied after each
	 * column rebuild.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = holidayYearTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(140);
		column = holidayYearTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
		column = holidayYearTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
	}

	private void setColumnCells() {
		// The header's default renderer is shared by all columns, so its tooltip and centring
		// apply to every header cell.
		TableCellRenderer headerRenderer = holidayYearTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Holiday Years");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		holidayYearTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField description = new TextField();
		CellEditor editor = new CellEditor(description);
		editor.setClickCountToStart(1);
		// Tab moves from the description to the from date and Shift-Tab to the to date; the key is
		// consumed so the table does not also handle it.
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(holidayYearTable.getSelectedRow(), 2);
					} else {
						editCell(holidayYearTable.getSelectedRow(), 1);
					}
					lastKeyEvent = null;
				}
			}
		});
		holidayYearTable.getColumnModel().getColumn(0).setCellEditor(editor);
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("From date");
		dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		holidayYearTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
		// If the user types only a day, commitEdit fills the missing month and year from
		// Params.getCurrentDate(); failures there are ignored so super.commitEdit still runs.
		fromDatePicker = new JDatePicker() {
			// missing month and year default to the current date
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		fromDatePicker.setDateFormat(3);
		fromDatePicker.setEditable(true);
		// The library wraps the picker as a table cell editor; the Tab listener is added to the
		// picker itself.
		TableCellEditor dateEditor = JDatePicker.createTableCellEditor(fromDatePicker);
		fromDatePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// From the from-date column, Tab goes to the to date and Shift-Tab back to the
				// description, so the three listeners cycle through the row's columns.
				if (ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(holidayYearTable.getSelectedRow(), 0);
					} else {
						editCell(holidayYearTable.getSelectedRow(), 2);
					}
					lastKeyEvent = null;
				}
			}
		});
		holidayYearTable.getColumnModel().getColumn(1).setCellEditor(dateEditor);
		dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("To date");
		dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		holidayYearTable.getColumnModel().getColumn(2).setCellRenderer(dateRenderer);
		// Same month and year defaulting as the from-date picker.
		toDatePicker = new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		toDatePicker.setDateFormat(3);
		toDatePicker.setEditable(true);
		dateEditor = JDatePicker.createTableCellEditor(toDatePicker);
		toDatePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// From the to-date column, Tab wraps to the description and Shift-Tab goes to the
				// from date.
				if (ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(holidayYearTable.getSelectedRow(), 1);
					} else {
						editCell(holidayYearTable.getSelectedRow(), 0);
					}
					lastKeyEvent = null;
				}
			}
		});
		holidayYearTable.getColumnModel().getColumn(2).setCellEditor(dateEditor);
	}

	/**
	 * Sets the viewport origin to the row's top-left corner, placing the row at the top of the
	 * visible area as far as scrolling allows.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = holidayYearTableScrollPane.getViewport();
		Rectangle rect = holidayYearTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Editing is started later on the event queue so it begins after the current key or action
	 * event has finished being handled.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				holidayYearTable.editCellAt(row, column);
				holidayYearTable.requestFocus();
				// Date columns send focus to their picker, the component that takes input; the
				// description column reaches its text field through the editor cast to
				// DefaultCellEditor.
				if (column == 1) {
					fromDatePicker.requestFocus();
				} else if (column == 2) {
					toDatePicker.requestFocus();
				} else
					((DefaultCellEditor) holidayYearTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void init() {
		find();
	}

	public void clearFilter() {
	}

	/**
	 * Empties the model and hides the navigation controls until the next find().
	 */
	public void clear() {
		clearFilter();
		holidayYearModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Shows a wait cursor on the frame, this panel and the header while the query runs; a query
	 * error is shown in a dialog and the method carries on with whatever rows the model holds.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		holidayYearTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			holidayYearModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		;
		setColumnSizes();
		setColumnCells();
		// With no rows the navigation controls are hidden and the status bar reports that nothing
		// matched.
		if (holidayYearModel.getRowCount() < 1) {
			holidayYearModel.clear();
			holidayYearModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			holidayYearTable.addRowSelectionInterval(0, 0);
			holidayYearTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// executeQuery always loads the first page, so back starts disabled.
			navigateBack.setEnabled(false);
			if (!holidayYearModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		holidayYearTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Inserts a blank row below the selected row and starts editing its description.
	 */
	public void add() {
		// Pending edits are committed first so the typed value lands in its row before the row
		// indices shift.
		if (holidayYearTable.isEditing()) {
			((DefaultCellEditor) holidayYearTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		// With row 3 selected the new row goes in at index 4; with no selection it goes in at
		// index 0.
		if (holidayYearTable.getSelectedRowCount() > 0) {
			rowId = holidayYearTable.getSelectedRow();
			rowId++;
		}
		holidayYearModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		holidayYearTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	public void save() throws Exception {
		if (holidayYearTable.isEditing()) {
			((DefaultCellEditor) holidayYearTable.getCellEditor()).stopCellEditing();
		}
		try {
			holidayYearModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes every selected row, removing stored rows from the database, and throws when nothing
	 * is selected.
	 */
	public void delete() throws Exception {
		if (holidayYearTable.isEditing()) {
			((DefaultCellEditor) holidayYearTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if (holidayYearTable.getSelectedRowCount() > 0) {
			rowId = holidayYearTable.getSelectedRow();
			int[] selectRows = holidayYearTable.getSelectedRows();
			// Rows are removed from the highest index down, so earlier deletions do not shift rows
			// still to be removed; with rows 2 and 5 selected, 5 goes first, then 2.
			for (int i = holidayYearTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					holidayYearModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each removal the row above the deleted one is selected, or row 0 when the
				// first row was removed.
				if (holidayYearModel.getRowCount() > 0) {
					holidayYearTable.clearSelection();
					if (rowId == 0) {
						holidayYearTable.addRowSelectionInterval(0, 0);
					} else {
						holidayYearTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return holidayYearModel.modified();
	}

	/**
	 * Holds one page of records: rows and keys are parallel vectors with the same index, and
	 * modifiedRows lists the indices of rows that save() must write.
	 */
	class HolidayYearModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = {"Description", "From Date", "To Date"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Each key vector has one element, the record's ID, which stays null for a row added but
		 * not yet saved.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Indices into rows, kept in step with inserts and deletes by addRow and deleteRow.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based record positions of the current page;
		 * lastRecordSetRow of 0 means nothing has been loaded yet.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size used by loadRecordSet and by the step back in previousRecordSet.
		 */
		int numRecordSetRows = 50;
		public HolidayYearModel() {
		}

		public void executeQuery() throws Exception {
			// The ORDER BY clause comes from the outer panel's sortColumn and sortDirection; a
			// sortColumn outside 0 to 2 leaves the query unsorted.
			query = " select ID, " + "       Description, " + "       FromDate, " + "       ToDate from " + "  tblHolidayYear";
			countQuery = " select count(*) from " + "  tblHolidayYear";
			if (sortColumn == 0)
				query += " order by Description " + sortDirection;
			if (sortColumn == 1)
				query += " order by FromDate " + sortDirection;
			if (sortColumn == 2)
				query += " order by ToDate " + sortDirection;
			try {
				// A failed count is shown in a dialog but loading still goes ahead, keeping the
				// previous numRecords.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resetting these counters makes nextRecordSet load from the first record instead of
			// skipping past the current page.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		public void getNumRecords() throws Exception {
			try {
				// numRecords keeps its old value if the count query returns no row.
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}
			;
		}

		public void nextRecordSet() throws Exception {
			if (endOfRecords) {
				return;
			}
			// The current page is replaced, so unsaved changes are handed to
			// Params.navigation.saveModifications() first; a false result leaves the page as it
			// was.
			if (!Params.navigation.saveModifications()) {
				return;
			}
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}
			;
			// skip the rows already shown
			if (lastRecordSetRow > 0) {
				// With lastRecordSetRow at 50, the loop advances the result set 50 rows and leaves
				// firstRecordSetRow at 51, the first record of the new page.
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

		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) {
				return;
			}
			if (!Params.navigation.saveModifications()) {
				return;
			}
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}
			;
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Steps back one page from the current end: on records 51 to 100 the target is 100
				// - (50 + 50) = 0, so nothing is skipped and the load starts at record 1; on a
				// short last page of 101 to 120 the target is 120 - (20 + 50) = 50, so the page
				// reloads as 51 to 100.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the open result set into rows and keys, advancing
		 * lastRecordSetRow one per row.
		 */
		private void loadRecordSet() throws Exception {
			int ID;
			String description;
			LightDateField fromDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateField toDate = new LightDateField();
			toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				ID = resultSet.getInt(1);
				description = resultSet.getString(2);
				fromDate.setDate(resultSet.getDate(3));
				toDate.setDate(resultSet.getDate(4));
				// Descriptions are trimmed on load; a null description stays null.
				if (description != null) {
					description = description.trim();
				}
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(description);
				// An empty formatted date becomes a null cell, which DateRenderer shows as blank.
				if (fromDate.getText().equals("")) {
					newRow.addElement(null);
				} else {
					newRow.addElement(fromDate.getDate().getTime());
				}
				if (toDate.getText().equals("")) {
					newRow.addElement(null);
				} else {
					newRow.addElement(toDate.getDate().getTime());
				}
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
				// endOfRecords is also set when the count is reached, so with exactly 100 records
				// the second full page disables forward without needing an empty third page.
				if (lastRecordSetRow == numRecords) {
					endOfRecords = true;
				}
			}
			try {
				// A null event is treated by JTable as a structure change, rebuilding the columns;
				// this is why callers reapply column settings.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// Produces text such as "Records 51 to 100 [of 120]", where the last number is the
			// total from the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Recorded row indices at or after the insert point move down one: inserting at 2 turns
		 * modified rows 1 and 3 into 1 and 4, and the new row 2 is then marked modified.
		 */
		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Deletes the database record only when checkDBRow finds it, so an unsaved row is just
		 * dropped from the page.
		 */
		public void deleteRow(int rowId) throws Exception {
			int ID;
			String delete;
			try {
				if ((checkDBRow(rowId))) {
					ID = (Integer) getKeyValueAt(rowId, 0);
					delete = " delete from tblHolidayYear" + " where  ID = " + ID;
					try {
						DatabaseManager.executeUpdate("db_statement", delete);
					} catch (Exception ex) {
						throw ex;
					}
				}
			} catch (Exception e) {
				throw e;
			}
			// The deleted row stops being marked modified and later marked indices move up one, so
			// rows 2 and 5 become 2 and 4 after deleting row 3.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each row listed in modifiedRows as an update or an insert, then clears the list.
		 */
		public void save() throws Exception {
			int row;
			int rowId;
			int ID;
			String description;
			String saveStatement;
			LightDateField fromDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateField toDate = new LightDateField();
			toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			saveStatement = "";
			for (row = 0; row < modifiedRows.size(); row++) {
				rowId = (modifiedRows.elementAt(row)).intValue();
				// Checks description, from date and to date in that order and throws on the first
				// missing value; rows earlier in the list have already been written by then and
				// stay marked until a save succeeds.
				if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals("")) {
					throw new Exception("Enter a description");
				} else if ((Date) getValueAt(rowId, 1) == null) {
					throw new Exception("Enter a from date");
				} else if ((Date) getValueAt(rowId, 2) == null) {
					throw new Exception("Enter a to date");
				}
				description = (String) getValueAt(rowId, 0);
				try {
					fromDate.setDate((Date) getValueAt(rowId, 1));
				} catch (Exception e) {
				}
				;
				try {
					toDate.setDate((Date) getValueAt(rowId, 2));
				} catch (Exception e) {
				}
				;
				if (description != null) {
					description = "'" + StringManager.SQLStringFormat(description.trim()) + "'";
				}
				ID = 0;
				try {
					// A row whose ID is found in the table is updated; any other row gets an
					// insert.
					if ((checkDBRow(rowId))) {
						ID = (Integer) getKeyValueAt(rowId, 0);
						saveStatement = " update tblHolidayYear set " + "   Description = " + description + ", " + "       FromDate = " + fromDate.getDBDate() + ", " + "       ToDate = " + toDate.getDBDate() + " where\t ID = " + ID;
						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (Exception e) {
							throw e;
						}
					} else {
						try {
							// The new ID is stored in keys before the insert, so a later save of
							// this row finds it and takes the update branch.
							ID = (int) IDGenerator.getID("tblHolidayYear", "ID");
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						saveStatement = " insert into tblHolidayYear " + "  (ID, " + "   Description, " + "   FromDate, " + "   ToDate) values " + "(" + ID + "," + description + "," + fromDate.getDBDate() + "," + toDate.getDBDate() + ")";
						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (Exception e) {
							throw e;
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			// The list is reset only after every marked row was written without an exception.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Returns true only when the row has a non-null ID and a query finds that ID in
		 * tblHolidayYear.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			int ID;
			boolean DBrecord;
			String query;
			DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				ID = (Integer) getKeyValueAt(rowId, 0);
				try {
					query = " select 0 from " + "  tblHolidayYear where " + " ID = " + ID;
					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (Exception ex) {
					throw ex;
				}
			}
			return DBrecord;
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
		 * Returns the total record count from the count query, not the page size.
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

		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			} else if (column == 1) {
				return Date.class;
			} else if (column == 2) {
				return Date.class;
			} else {
				return Object.class;
			}
		}

		/**
		 * Every cell is editable, including the dates, which use the pickers set up in
		 * setColumnCells.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Each edited row index is recorded once, so save() writes the row one time however many
		 * cells changed.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(Integer.valueOf(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Shows date cells with the default locale's date format, aligned to the top of the cell.
	 */
	class DateRenderer extends DefaultTableCellRenderer {
		DateFormat formatter;

		public DateRenderer() {
			setVerticalAlignment(JLabel.TOP);
		}

		public void setValue(Object value) {
			// The formatter is created on first use and reused; a null value renders as empty
			// text.
			if (formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}
}
