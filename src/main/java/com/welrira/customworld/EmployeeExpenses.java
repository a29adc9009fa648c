/*
 * Shows one employee's expense records (date, description, amount) in an editable table and keeps
 * them in step with the tblExpense table through SQL built in the inner model. Callers load rows
 * with find(long), edit them through the cell editors, then call save(long) or save() to write
 * every added or edited row. Add and delete work on the selected rows, and delete removes stored
 * rows from the database at once. The model keeps three parallel structures: row values, row keys
 * and the indices of rows changed since the last load or save. Operations that refresh the whole
 * model rebuild the table's columns, so the panel then reapplies widths, renderers and editors.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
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

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A toolbar with add and delete buttons sits above a scrolling table; the model and table are
 * built in the field initialisers, so they exist before the constructor configures them.
 */
class EmployeeExpenses extends JPanel {
	private Object parent;
	private JFrame parentFrame;
	/**
	 * The employee whose expenses are queried and who is written into inserted rows; find(long)
	 * and save(long) set it.
	 */
	private long employeeID;

	private EmployeeExpensesModel employeeExpensesModel = new EmployeeExpensesModel();
	private javax.swing.JTable employeeExpensesTable = new JTable(employeeExpensesModel);
	private javax.swing.JScrollPane employeeExpensesScrollPane = new javax.swing.JScrollPane(employeeExpensesTable);

	/**
	 * The model column used in the order by clause, and its direction; header clicks change both,
	 * and loading starts ascending by date.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	/**
	 * A new picker replaces this one each time setColumnCells runs.
	 */
	private JDatePicker datePicker;
	/**
	 * The key event an editor's Tab listener is handling; it is reset to null once the Tab has
	 * been acted on.
	 */
	private KeyEvent lastKeyEvent;

	EmployeeExpenses(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		// Columns are configured before the table is placed in the layout; the EmptyBorder leaves
		// 200 pixels free on the right.
		resultsTable();
		setLayout(new BorderLayout(0, 0));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(employeeExpensesScrollPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 200));
	}

	// **********************************************************************************
	private JPanel setupControlPanel() {
		JButton addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				add();
			}
		});

		JButton deleteButton = new JButton(Images.deleteIcon);
		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Delete errors, including the no-selection case, are shown in a dialog here
				// instead of being passed further up.
				try {
					delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}		
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);
		buttonPanel.setBorder(new EmptyBorder(0, 0, 5, 0));

		return buttonPanel;
	}

	// **********************************************************************************
	private void resultsTable() {
		employeeExpensesTable.setPreferredScrollableViewportSize(new Dimension(500, 300));
		setColumnSizes();
		setColumnCells();
		employeeExpensesTable.setShowHorizontalLines(false);
		javax.swing.table.JTableHeader tableHeader = employeeExpensesTable.getTableHeader();
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = employeeExpensesTable.getColumnModel();
				// Converts the click position to a view column and then to a model column, so
				// sorting follows model order even if the user has dragged columns.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = employeeExpensesTable.convertColumnIndexToModel(viewColumn);
				// A value of -1 means the click missed every column; only single clicks sort.
				if (e.getClickCount() == 1 && column != -1) {
					// find() reloads from the database and resets the changed-row list, so unsaved
					// edits would be lost; answering No cancels the sort.
					if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
						return;
					}
					// Clicking the current sort column flips the direction, and any other column
					// starts at asc. For example, a second click on Amount gives order by
					// ExpenseAmount desc, and a following click on Date gives order by ExpenseDate
					// asc.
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
					find();
				}
			}
		});
	}

	// **********************************************************************************
	private void setColumnSizes() {
		TableColumn column = null;
		// These widths are reapplied after every column rebuild, because a rebuild drops them.
		column = employeeExpensesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = employeeExpensesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(340);
		column = employeeExpensesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
	}

	// *****************************************************
	private void setColumnCells() {
		// column header renderer
		javax.swing.table.TableCellRenderer headerRenderer = employeeExpensesTable.getTableHeader().getDefaultRenderer();
		// The tooltip and centring are applied only when the header's default renderer is a
		// DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Employee Expenses");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// date column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("Date");
		dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		employeeExpensesTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);
		// commitEdit fills in a month or year that the typed entry left unset, taking it from
		// Params.getCurrentDate(), so a partial entry is completed; any failure is ignored and the
		// normal commit still runs.
		datePicker = new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {		
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));		
					} catch (Exception ex) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {		
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));		
					} catch (Exception ex) {
					}
				}				
				super.commitEdit();				
			}
		};		
		datePicker.setDateFormat(DateFormat.SHORT);	
		datePicker.setEditable(true);
		datePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// Tab is consumed so focus does not leave the table; editing then moves to another
				// column of the same row, to column 0 with Shift held and to column 2 without.
				if (ke != null && ke.getKeyChar() == '\t' ) {
					ke.consume();
					if(lastKeyEvent.isShiftDown()) {
						editCell(employeeExpensesTable.getSelectedRow(), 0);
					} else {
						editCell(employeeExpensesTable.getSelectedRow(), 2);
					}
					lastKeyEvent = null;
				} 
			}
		});
		// The picker is wrapped as the table editor for the Date column.
		TableCellEditor dateEditor = JDatePicker.createTableCellEditor(datePicker);
		employeeExpensesTable.getColumnModel().getColumn(0).setCellEditor(dateEditor);		
				
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		employeeExpensesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		TextField description = new TextField();
		CellEditor editor = new CellEditor(description);		
		// A single click starts editing instead of the usual double click.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t' ) {
					ke.consume();
					if(lastKeyEvent.isShiftDown()) {
						editCell(employeeExpensesTable.getSelectedRow(), 0);
					} else {
						editCell(employeeExpensesTable.getSelectedRow(), 2);
					}
					lastKeyEvent = null;
				} 
			}
		});
		employeeExpensesTable.getColumnModel().getColumn(1).setCellEditor(editor);	
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		employeeExpensesTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		AmountField amount = new AmountField();
		amount.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(amount);		
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// From Amount, Tab wraps to Date on the same row and Shift+Tab goes back to
				// Description; the row itself never changes.
				if (ke != null && ke.getKeyChar() == '\t' ) {
					ke.consume();
					if(lastKeyEvent.isShiftDown()) {
						editCell(employeeExpensesTable.getSelectedRow(), 1);
					} else {
						editCell(employeeExpensesTable.getSelectedRow(), 0);
					}
					lastKeyEvent = null;
				} 
			}
		});
		employeeExpensesTable.getColumnModel().getColumn(2).setCellEditor(editor);
	}

	// *****************************************************
	private void scrollRowToVisible(int row) {
		JViewport viewport = employeeExpensesScrollPane.getViewport();
		// Puts the row's top-left corner at the viewport origin, so the row shows at the top of
		// the view when the view can scroll that far.
		Rectangle rect = employeeExpensesTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	// *****************************************************
	private void editCell(final int row, final int column) {
		// Deferred to the event queue, so it runs after the current key or editing event has
		// finished; the cast requires the cell's editor to be a DefaultCellEditor.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				employeeExpensesTable.editCellAt(row, column);
				employeeExpensesTable.requestFocus();
				((javax.swing.DefaultCellEditor) employeeExpensesTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}
	
	// *****************************************************
	public void dialogClosed() {
	}
	
	// *****************************************************
	public void init() {
	}	

	// *****************************************************
	public void clear() {
		// The model's clear fires a null table event, which makes JTable rebuild its columns, so
		// widths, renderers and editors must be set again.
		employeeExpensesModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	// *****************************************************
	public void find(long employeeID) {
		// Records the employee before loading, because the query reads this field.
		this.employeeID = employeeID;
		find();
	}

	// *****************************************************
	public void find() {
		// The wait cursor is set on the frame, the panel and the header, so it shows wherever the
		// pointer is.
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		employeeExpensesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// A query error is reported in a dialog, and the method carries on with whatever rows
			// the model holds.
			employeeExpensesModel.executeQuery();
			setColumnSizes();
			setColumnCells();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// With no rows there is nothing to select; otherwise the first row is selected, because
		// the column rebuild cleared the selection.
		if (employeeExpensesModel.getRowCount() < 1) {
			employeeExpensesModel.clear();
			employeeExpensesModel.clear();
			setColumnSizes();
			setColumnCells();
		} else {
			employeeExpensesTable.addRowSelectionInterval(0, 0);
			employeeExpensesTable.requestFocus();
		}
		// These lines are also reached when the query failed, since that error was caught above.
		parentFrame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		employeeExpensesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	// *****************************************************
	public void add() {
		// stop cell editing
		if (employeeExpensesTable.isEditing() && employeeExpensesTable.getCellEditor() instanceof javax.swing.DefaultCellEditor) {
			((javax.swing.DefaultCellEditor) employeeExpensesTable.getCellEditor()).stopCellEditing();
		}
		// new row
		int rowId = 0;
		// The new row goes just below the first selected row, or at the top when nothing is
		// selected. For example, with row 2 selected the blank row becomes row 3.
		if (employeeExpensesTable.getSelectedRowCount() > 0) {
			rowId = employeeExpensesTable.getSelectedRow();
			rowId++;
		}
		employeeExpensesModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// The row is selected again because the column rebuild from addRow cleared the selection.
		employeeExpensesTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		// Editing opens on the new row's Date cell.
		editCell(rowId, 0);
	}

	// *****************************************************
	public void save(long employeeID) throws Exception {
		// Records the employee first, because insert statements write this field.
		this.employeeID = employeeID;
		save();
	}
	
	// *****************************************************
	public void save() throws Exception {
		// stop cell editing
		if (employeeExpensesTable.isEditing() && employeeExpensesTable.getCellEditor() instanceof DefaultCellEditor) {
			((DefaultCellEditor) employeeExpensesTable.getCellEditor()).stopCellEditing();
		}
		// Any validation or database error is passed on to the caller, and the column reset below
		// then does not happen.
		try {
			employeeExpensesModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}

	// *****************************************************
	public void delete() throws Exception { 
		// stop cell editing
		if (employeeExpensesTable.isEditing() && employeeExpensesTable.getCellEditor() instanceof DefaultCellEditor) {
			((DefaultCellEditor) employeeExpensesTable.getCellEditor()).stopCellEditing();
		}
		// Nothing is removed, from the table or the database, unless the user answers Yes.
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;
		// remove selected row from model
		int rowId = 0;
		// getSelectedRows returns ascending indices, so walking it backwards removes the highest
		// rows first and the lower indices still point at the same rows. For example, the
		// selection [1,3,4] is deleted as 4, then 3, then 1.
		if (employeeExpensesTable.getSelectedRowCount() > 0) {
			rowId = employeeExpensesTable.getSelectedRow();
			int[] selectRows = employeeExpensesTable.getSelectedRows();
			// delete from bottom up to avoid reordering rows
			for (int i = employeeExpensesTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				// model remove
				try {
					employeeExpensesModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// reset selection
				if (employeeExpensesModel.getRowCount() > 0) {
					employeeExpensesTable.clearSelection();
					if (rowId == 0) {
						employeeExpensesTable.addRowSelectionInterval(0, 0);
					} else {
						employeeExpensesTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		}
		else throw new Exception("No Row Selected");
	}

	// *****************************************************
	public boolean modified() {
		return employeeExpensesModel.modified();
	}

	// ********************************************************************************
	class EmployeeExpensesModel extends AbstractTableModel {
		/**
		 * The array order is the display order and the index used by every column check in this
		 * model.
		 */
		String[] columnNames = { "Date", "Description", "Amount" }; // column display order

		/**
		 * Each entry holds three values for one table row: a Date, the description text and the
		 * formatted amount text.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Holds the database ID at the same index as its row in rows, or null for a row not yet
		 * inserted.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Indices of rows added or edited since the last load or save; modified() and save() read
		 * it.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public EmployeeExpensesModel() {
		}

		// *****************************************************
		public void executeQuery() throws Exception {
			// **********************************************************************
			rows = new Vector<Vector<Object>>();
			// All three structures are replaced together, so the changed-row list never points
			// into the old rows.
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			LightDateField expensesDate = new LightDateField();
			expensesDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField amount = new LightAmountField();
			amount.setAmountFormat(Params.amountFormat);
			// Selects the current employee's expenses; the order by clause follows sortColumn and
			// sortDirection.
			String query = " select ID,        " +
			"ExpenseDate,        " +
			"Description,        " +
			"ExpenseAmount " +
			"from   tblExpense " +
			"where  EmployeeID = " + employeeID;
			if (sortColumn == 0) {
				query = query + " order by ExpenseDate " + sortDirection;
			}			
			if (sortColumn == 1) {
				query = query + " order by Description " + sortDirection;
			}	
			if (sortColumn == 2) {
				query = query + " order by ExpenseAmount " + sortDirection;
			}
			// **********************************************************************
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next()) {
					long ID = resultSet.getLong(1);
					expensesDate.setDate(resultSet.getDate(2));
					String description = resultSet.getString(3);
					amount.setAmount(resultSet.getFloat(4));
					if (description != null) {
						description = description.trim();
					}
					Vector<Object> newRow = new Vector<Object>();
					// Empty text from the date field marks a missing date, which is stored as null
					// so the renderer shows a blank cell.
					if (expensesDate.getText().equals("")) {
						newRow.addElement(null);
					} else {
						newRow.addElement(expensesDate.getDate().getTime());
					}
					newRow.addElement(description);
					// The amount is stored as formatted text, matching the String column class and
					// what setValueAt stores.
					newRow.addElement(amount.getText());
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(ID));
					keys.addElement(newKey);
				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}
			try {
				// A null event makes JTable treat the change as a structure change, so it rebuilds
				// the columns and clears the selection; any exception is ignored.
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		// *****************************************************
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		// *****************************************************
		public void addRow(int rowId) {
			// update modifiedRow index
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			// add the new row
			Vector<Object> newRow = new Vector<Object>();
			// The blank row has null date, description and amount, which save() rejects until each
			// is filled in.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			// update keys
			Vector<Object> newKey = new Vector<Object>();
			// A null key marks the row as not yet stored, so checkDBRow returns false and save()
			// inserts it.
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			// add modified row
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		// *****************************************************
		public void deleteRow(int rowId) throws Exception {
			try {
				// delete from database
				if (checkDBRow(rowId)) {
					long ID = (Long) getKeyValueAt(rowId, 0);
					// **********************************************************************
					String delete = " delete from tblExpense where  ID = " + ID;
					// **********************************************************************
					DatabaseManager.executeUpdate("db_statement", delete);
				}
			} catch (Exception e) {
				throw e;
			}
			// remove from modified if necessary
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			// update modifiedRow index
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			// remove from model, updates rows and keys vectors ... row is removed from
			// jTable by having deleted it from model
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// Unlike the null event, a rows-deleted event keeps the table's columns, so delete
			// does not reset renderers.
			fireTableRowsDeleted(rowId, rowId);
		}

		// *****************************************************
		public void save() throws Exception {
			LightDateField expensesDate = new LightDateField();
			expensesDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField amount = new LightAmountField();
			amount.setAmountFormat(Params.amountFormat);
			String saveStatement = "";
			// Rows are handled in the order they were marked, not table order. The first row that
			// fails a check stops the save with its message; rows handled before it are already
			// written, and modifiedRows stays as it was.
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				
				if ((java.util.Date) getValueAt(rowId, 0) == null) {
					throw new Exception("Enter a date");
				}
				if ((String) getValueAt(rowId, 1) == null || ((String) getValueAt(rowId, 1)).equals("")) {
					throw new Exception("Enter a description");
				}
				if ((String) getValueAt(rowId, 2) == null || ((String) getValueAt(rowId, 2)).equals("")) {
					throw new Exception("Enter an amount");
				}

				// Conversion errors are ignored here, because the checks above only confirm that
				// each value is present.
				try {
					expensesDate.setDate((java.util.Date) getValueAt(rowId, 0));
				} catch (Exception e) {
				}
				String description = (String) getValueAt(rowId, 1);
				try {
					amount.setAmount((String) getValueAt(rowId, 2));
				} catch (Exception e) {
				}

				if (description != null) {
					// The description is passed through StringManager.SQLStringFormat and then
					// wrapped in quotes to form an SQL literal.
					description = "'" + StringManager.SQLStringFormat(description) + "'";
				}
			
				long ID = 0;	
				
				try {
					// Uses an update when the row's ID is already in tblExpense, and an insert
					// otherwise.
					if (checkDBRow(rowId)) {
						ID = (Long) getKeyValueAt(rowId, 0);
						// **********************************************************************
						saveStatement = " update tblExpense set    " +
						"ExpenseDate = " + expensesDate.getDBDate() + "," +
						"        Description = " + description + "," +
						"        ExpenseAmount = " + amount.getAmount() + " " +
						"where  ID = " + ID;
						// **********************************************************************
						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (Exception ex) {
							throw ex;
						}
					} else {
						// get a primary key if needed
						try {
							// The new ID goes into keys at once, so later saves update this row
							// instead of inserting it again.
							ID = IDGenerator.getID("tblExpense", "ID");
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						// **********************************************************************
						saveStatement = " insert into tblExpense   " +
						"(ID,    EmployeeID,    " +
						"ExpenseDate,    " +
						"Description,    " +
						"ExpenseAmount) " +
						"values (" + 
						ID + "," + 
						employeeID + "," +
						expensesDate.getDBDate() + "," + 
						description + "," + 
						amount.getAmount() + 
						")";
						// **********************************************************************
						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (Exception ex) {
                            throw ex;
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			// Reached only when every changed row has been written, and it clears the list that
			// modified() reports.
			modifiedRows = new Vector<Integer>();
		}

		// *****************************************************
		private boolean checkDBRow(int rowId) throws Exception {
			// A null key means the row was never inserted, so no query runs and the result is
			// false; otherwise one query checks that the ID still exists.
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				long ID = (Long) getKeyValueAt(rowId, 0);
		        try {
		            String query = " select 0 from   tblExpense where  ID = " + ID;
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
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

		// *****************************************************
		// AbstractTableModel methods
		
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
		 * Column 0 reports Date to match the values stored there; amounts are kept as formatted
		 * text, so column 2 reports String.
		 */
		public Class getColumnClass(int column) {
			if (column == 0)
				return java.util.Date.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			return Object.class;
		}

		/**
		 * Every cell can be edited, including rows loaded from the database.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		// *********************************************
		public Object getKeyValueAt(int aRow, int aColumn) {
			// Each key vector holds only the ID, so callers pass column 0.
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

		public void setValueAt(Object value, int row, int column) {
			// The row is marked as changed before any check, so even a rejected amount makes
			// modified() return true.
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			// An amount is parsed and replaced by the field's formatted text. On a parse error the
			// message is shown, the editor reopens on the same cell and the old value stays.
			if (column == 2) {
				LightAmountField amount = new LightAmountField();
				amount.setAmountFormat(Params.amountFormat);
				try {
					amount.setAmount((String) value);
					value = amount.getText();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}

	// ********************************************************************************
	class DateRenderer extends DefaultTableCellRenderer {
		DateFormat formatter;

		public DateRenderer() {
			super();
			setVerticalAlignment(SwingConstants.TOP);
		}

		public void setValue(Object value) {
			// The formatter is created on first use with the default locale's default date style;
			// a null value shows as an empty cell.
			if (formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}

}
