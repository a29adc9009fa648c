/*
 * Shows, edits and stores the amendment rows of one job, held in tblJobAmendment under JobID and
 * ID. find(long) loads rows through the inner table model, which keeps display strings in rows,
 * database IDs in a parallel keys vector and the indexes of edited or inserted rows in
 * modifiedRows. Cell edits pass through setValueAt, which reformats dates and amounts and marks
 * the row; save(long) later writes each marked row as an update or an insert. Deletes reach the
 * database at once and are committed, and amount changes refresh the total shown under the table.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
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
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class JobAmendment extends JPanel {
	
	private Object parent;
	private JFrame parentFrame;
	/**
	 * Job whose amendments are shown; every query and statement the model builds filters on it, so
	 * find(long) or save(long) must set it first, and clear() resets it to 0.
	 */
	private long jobID;

	private JobAmendmentModel jobAmendmentModel = new JobAmendmentModel();
	private JTable jobAmendmentTable = new JTable(jobAmendmentModel);
	private JScrollPane jobAmendmentTableScrollPane = new JScrollPane(jobAmendmentTable);
	/**
	 * Written only by the selection listener, which keeps the last non-negative selected index
	 * here and the one before it in previousSelectedRow.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	/**
	 * Holds the key event being handled by a cell editor's listener and is reset to null once a
	 * tab has been handled.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * Model column index and "asc" or "desc", appended to the load query's order by clause; the
	 * default is Date descending, so the latest amendment comes first.
	 */
	private int sortColumn = 0;
	private String sortDirection = "desc";

	private JButton addButton = new JButton(Images.addIcon);
	private JButton deleteButton = new JButton(Images.deleteIcon);

	/**
	 * Sum of the Amount column, recomputed by the model's setTotalAmendmentAmount after loads,
	 * deletes and amount edits.
	 */
	private AmountField totalAmendmentAmount = new AmountField(8);

	/**
	 * Builds the table first so its columns exist before layout, then places the buttons above,
	 * the scrolling table in the middle and the total below; init() must still be called to give
	 * the total its amount format.
	 */
	JobAmendment(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();

		JPanel totalAmendmentAmountPanel = new JPanel();
		totalAmendmentAmountPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		totalAmendmentAmountPanel.add(new JLabel("Total: "));
		totalAmendmentAmountPanel.add(totalAmendmentAmount);

		setLayout(new BorderLayout(0, 5));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(jobAmendmentTableScrollPane, BorderLayout.CENTER);
		add(totalAmendmentAmountPanel, BorderLayout.SOUTH);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Both buttons show any exception thrown by add() or delete() in an error dialog built from
	 * the exception message.
	 */
	private JPanel setupControlPanel() {
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					add();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel.add(addButton);
		controlPanel.add(new JLabel(" "));
		controlPanel.add(deleteButton);
		return controlPanel;
	}

	private void resultsTable() {
		jobAmendmentTable.setPreferredScrollableViewportSize(new Dimension(850, 200));

		setColumnSizes();

		setColumnCells();

		jobAmendmentTable.setShowHorizontalLines(false);

		JTableHeader th = jobAmendmentTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = jobAmendmentTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = jobAmendmentTable.convertColumnIndexToModel(viewColumn);
				// Column is -1 when the click is past the last column. Clicking the sorted column
				// flips its direction, another column starts ascending: from Date desc, a click on
				// Date gives Date asc, then a click on Amount gives Amount asc; each click reloads
				// from the database.
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});

		jobAmendmentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (selectedRow < 0)
					previousSelectedRow = 0;
				else
					previousSelectedRow = selectedRow;
				// getMinSelectionIndex returns -1 for an empty selection, so selectedRow then
				// keeps its old value.
				int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
				if (row >= 0)
					selectedRow = row;
			}
		});
	}

	/**
	 * Widths 80, 670 and 100 add up to the 850-pixel viewport width. JTable rebuilds its columns
	 * on a null table change event, so this is called again after each such model change.
	 */
	private void setColumnSizes() {
		TableColumn column = null;

		column = jobAmendmentTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);

		column = jobAmendmentTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(670);

		column = jobAmendmentTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
	}

	/**
	 * Reinstalls renderers and editors, which a column rebuild discards. Tab moves editing along
	 * the same row from Date to Description to Amount and back to Date; Shift-Tab runs the other
	 * way, so Shift-Tab on Date goes to Amount.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = jobAmendmentTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Amendments");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// Each column gets its own renderer, with a tooltip and an alignment matching its content:
		// dates centred, text left, amounts right.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Amendment date");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		jobAmendmentTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		DateField amendmentDate = new DateField();
		amendmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		CellEditor editor = new CellEditor(amendmentDate);
		// A single click starts editing, rather than the double click a default editor needs.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// Consuming the tab stops the table's own tab handling, so only the deferred
				// editCell decides the next cell.
				if (ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell((jobAmendmentTable.getSelectedRow()), 2);
					} else {
						editCell((jobAmendmentTable.getSelectedRow()), 1);
					}
					lastKeyEvent = null;
				}
			}
		});
		jobAmendmentTable.getColumnModel().getColumn(0).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		jobAmendmentTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		TextField description = new TextField();
		editor = new CellEditor(description);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell((jobAmendmentTable.getSelectedRow()), 0);
					} else {
						editCell((jobAmendmentTable.getSelectedRow()), 2);
					}
					lastKeyEvent = null;
				}
			}
		});
		jobAmendmentTable.getColumnModel().getColumn(1).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Amendment amount");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		jobAmendmentTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		AmountField amendmentAmount = new AmountField();
		amendmentAmount.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(amendmentAmount);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell((jobAmendmentTable.getSelectedRow()), 1);
					} else {
						editCell((jobAmendmentTable.getSelectedRow()), 0);
					}
					lastKeyEvent = null;
				}
			}
		});
		jobAmendmentTable.getColumnModel().getColumn(2).setCellEditor(editor);
	}

	/**
	 * Moves the row's top-left corner to the viewport origin, which makes it the first visible
	 * row, then repaints the application frame.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = jobAmendmentTableScrollPane.getViewport();
		Rectangle rect = jobAmendmentTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Runs later on the event thread, after the current key or edit event has finished. It selects
	 * only the given row, starts editing and focuses the editor component; the cast needs every
	 * column's editor to be a DefaultCellEditor.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				jobAmendmentTable.clearSelection();
				jobAmendmentTable.addRowSelectionInterval(row, row);
				jobAmendmentTable.editCellAt(row, column);
				jobAmendmentTable.requestFocus();
				((DefaultCellEditor) jobAmendmentTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Only the buttons change; cells stay editable because the model reports every cell editable.
	 */
	public void setUpdateable(boolean updateable) {
		addButton.setEnabled(updateable);
		deleteButton.setEnabled(updateable);
	}

	public void init() {
		totalAmendmentAmount.setAmountFormat(Params.amountFormat);
	}

	/**
	 * Empties the model, which also zeroes the total, then reinstalls column settings lost in the
	 * rebuild the model's change event triggers.
	 */
	public void clear() {
		jobID = 0;
		jobAmendmentModel.clear();
		
		setColumnSizes();
		setColumnCells();
	}

	public void find(long jobID) {
		this.jobID = jobID;
		find();
	}

	/**
	 * Load errors are shown in a dialog rather than thrown. After a load the column settings are
	 * reapplied and, when rows exist, the first row is selected, since the rebuild cleared the
	 * selection.
	 */
	private void find() {
		try {
			jobAmendmentModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		if (jobAmendmentModel.getRowCount() < 1) {
			jobAmendmentModel.clear();
			
			jobAmendmentModel.clear();

			setColumnSizes();
			setColumnCells();
		} else {
			jobAmendmentTable.addRowSelectionInterval(0, 0);
			jobAmendmentTable.requestFocus();
		}
	}

	/**
	 * Stopping the edit first sends the typed value through setValueAt while row indexes still
	 * match, before the insert shifts them.
	 */
	public void add() throws Exception {
		if (jobAmendmentTable.isEditing()) {
			((DefaultCellEditor) jobAmendmentTable.getCellEditor()).stopCellEditing();
		}

		// The new row goes just after the selected one, or at the top when nothing is selected:
		// with row 2 selected it is inserted at index 3.
		int rowId = 0;
		if (jobAmendmentTable.getSelectedRowCount() > 0) // some rows selected
		{
			rowId = jobAmendmentTable.getSelectedRow();
			rowId++;
		}

		jobAmendmentModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();

		// The insert fires a full table change that clears the selection, so the new row is
		// selected again, scrolled into view and its Date cell opened.
		jobAmendmentTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		editCell(rowId, 0);
	}

	public void delete() throws Exception {
		if (jobAmendmentTable.isEditing()) {
			((DefaultCellEditor) jobAmendmentTable.getCellEditor()).stopCellEditing();
		}

		// The user must confirm before any row is removed; any answer but Yes changes nothing.
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;

		int rowId = 0;

		if (jobAmendmentTable.getSelectedRowCount() > 0) // some rows selected
		{
			rowId = jobAmendmentTable.getSelectedRow();
			int selectRows[] = jobAmendmentTable.getSelectedRows();

			// Deleting from the highest selected index down keeps the lower indexes in selectRows
			// valid. With rows 1 and 3 selected, 3 goes first and then 1; in ascending order,
			// deleting 1 would move old row 4 to index 3 and remove it instead.
			for (int i = (jobAmendmentTable.getSelectedRowCount() - 1); i >= 0; i--) {
				rowId = selectRows[i];
				try {
					jobAmendmentModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each deletion the row above the removed one is selected, or row 0 when the
				// top row went; a row-deleted event keeps the columns, so no setup is reapplied.
				if (jobAmendmentModel.getRowCount() > 0) {
					jobAmendmentTable.clearSelection();
					if (rowId == 0)
						jobAmendmentTable.addRowSelectionInterval(0, 0);
					else
						jobAmendmentTable.addRowSelectionInterval((rowId - 1), (rowId - 1));
				}
			}
			// The deletes are committed on the "db" connection; on failure a rollback is tried,
			// its own error ignored, and the commit error is shown.
			try {
				DatabaseManager.commit("db");
			} catch (Exception ce) {
				try {
					DatabaseManager.rollback("db");
				} catch (Exception rbe) {
				}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// Reported to the user by the delete button's handler as an error dialog.
			throw new Exception("No Row Selected");
		}
	}

	public void save(long jobID) throws Exception {
		this.jobID = jobID;
		save();
	}

	/**
	 * Stopping the edit first puts the value still in the editor into the model so it is written
	 * with the rest.
	 */
	private void save() throws Exception {
		if (jobAmendmentTable.isEditing()) {
			((DefaultCellEditor) jobAmendmentTable.getCellEditor()).stopCellEditing();
		}

		try {
			jobAmendmentModel.save();
		} catch (Exception e) {
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}

	public boolean modified() {
		return jobAmendmentModel.modified();
	}

	/**
	 * Table model whose three parallel vectors must stay index-aligned: rows, keys, and the row
	 * indexes in modifiedRows.
	 */
	class JobAmendmentModel extends AbstractTableModel {
		String[] columnNames = { "Date", "Description", "Amount" };

		/**
		 * Each row holds three display strings: formatted date, trimmed description and formatted
		 * amount.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * One-element vector per row holding the database ID, or null for a row not yet saved.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>(); // key: ID
																	// (unique
																	// within
																	// jobID)
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public JobAmendmentModel() {
		}

		/**
		 * Replaces all rows with a fresh load for jobID, turning each date and amount into display
		 * text through the Light fields, then recomputes the total and signals a full table
		 * change.
		 */
		public void executeQuery() throws Exception {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			LightDateField amendmentDate = new LightDateField();
			amendmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightAmountField amendmentAmount = new LightAmountField();
			amendmentAmount.setAmountFormat(Params.amountFormat);

			String query = " select ID, " + "        AmendmentDate, " + "        Description, "
					+ "        AmendmentAmount " + "from   tblJobAmendment " + "where  JobID = " + jobID;

			// For example, sortColumn 2 with "asc" appends "order by AmendmentAmount asc".
			if (sortColumn == 0)
				query += " order by AmendmentDate " + sortDirection;
			if (sortColumn == 1)
				query += " order by Description " + sortDirection;
			if (sortColumn == 2)
				query += " order by AmendmentAmount " + sortDirection;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next()) {
					// Columns are read by position, matching the order of the select list.
					int ID = resultSet.getInt(1);
					amendmentDate.setDate(resultSet.getDate(2));
					String description = resultSet.getString(3);
					amendmentAmount.setAmount(resultSet.getFloat(4));

					if (description != null)
						description = description.trim();

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(amendmentDate.getText());
					newRow.addElement(description);
					newRow.addElement(amendmentAmount.getText());
					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(ID));
					keys.addElement(newKey);
				}
				resultSet.close();

				setTotalAmendmentAmount();

			} catch (Exception ex) {
				throw ex;
			}

			// JTable treats a null event as a structure change: it clears the selection and
			// rebuilds the columns.
			try {
				fireTableChanged(null);
			} catch (Exception e1) {
			}
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			setTotalAmendmentAmount();
			
			try {
				fireTableChanged(null);
			} catch (Exception e1) {
			}
		}

		/**
		 * Modified indexes at or after rowId move up by one so they still name the same rows: with
		 * {1, 4}, addRow(2) gives {1, 5} and then adds 2.
		 */
		public void addRow(int rowId) {
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			// Three null cells and a null key; the null key is what makes save insert this row
			// instead of updating it.
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// After the shift no entry can equal rowId, so the new index is always added.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) // not already
																// there
			{
				modifiedRows.addElement(new Integer(rowId));
			}

			try {
				fireTableChanged(null);
			} catch (Exception e1) {
			}
		}

		/**
		 * Only a row that checkDBRow finds in the table is deleted there; an unsaved row is only
		 * dropped from memory. Modified indexes above rowId move down: with {1, 3, 5}, deleting 3
		 * gives {1, 4}.
		 */
		public void deleteRow(int rowId) throws Exception {
			String delete = null;
			try {
				if (checkDBRow(rowId)) {
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

					delete = " delete from tblJobAmendment " + "where  JobID = " + jobID + " "
							+ "and    ID = " + ID;
					DatabaseManager.executeUpdate("db_statement", delete);
				}
			} catch (Exception e) {
				throw e;
			}

			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) // already there
			{
				// The Integer argument selects Vector.remove(Object), removing that value rather
				// than the element at that position.
				modifiedRows.remove(new Integer(rowId));
			}

			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			setTotalAmendmentAmount();
			
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes every modified row and empties the list only after all statements succeed, so a
		 * failure leaves the rows marked for another try.
		 */
		public void save() throws Exception {
			int ID = 0;

			LightDateField amendmentDate = new LightDateField();
			amendmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightAmountField amendmentAmount = new LightAmountField();
			amendmentAmount.setAmountFormat(Params.amountFormat);

			String saveStatement = "";

			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();

				try {
					amendmentDate.setDate((String) getValueAt(rowId, 0));
				} catch (Exception ea) {
				}
				String description = (String) getValueAt(rowId, 1);
				try {
					amendmentAmount.setAmount((String) getValueAt(rowId, 2));
				} catch (Exception ea) {
				}

				// Description is quoted after SQLStringFormat; a null description concatenates as
				// the SQL literal null.
				if (description != null)
					description = "'" + StringManager.SQLStringFormat(description) + "'";

				ID = 0;
				try {
					// A row found in the table is updated by JobID and ID; otherwise it gets the
					// next ID, which is stored in its key so a later save updates it instead of
					// inserting it again.
					if (checkDBRow(rowId)) {
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
						
						saveStatement = " update tblJobAmendment set " 
								+ "    AmendmentDate = " + amendmentDate.getDBDate() + ", " 
								+ "        Description = " + description + ", "
								+ "	 AmendmentAmount = " + amendmentAmount.getAmount() + " " 
								+ "where  JobID = " + jobID + " " 
								+ "and    ID = " + ID;

						DatabaseManager.executeUpdate("db_statement", saveStatement);
					} else {
						try {
							ID = getID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}

						saveStatement = " insert into tblJobAmendment " + "  (JobID, " 
								+ "   ID, " 
								+ "   AmendmentDate, "
								+ "   Description, " 
								+ "   AmendmentAmount) values ("
								+ jobID + "," 
								+ ID + "," 
								+ amendmentDate.getDBDate() + "," 
								+ description + "," 
								+ amendmentAmount.getAmount() + ")";
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				} catch (Exception e) {
					throw e;
				}
			}

			modifiedRows = new Vector<Integer>();
		}

		/**
		 * A null key answers false with no query; otherwise the row counts as stored only if a
		 * record with this JobID and ID exists.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null) {
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

				try {
					String query = " select 0 " 
							+ "from   tblJobAmendment " 
							+ "where  JobID = " + jobID + " "
							+ "and    ID = " + ID;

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

		/**
		 * Next ID is the job's highest ID plus one: a max of 7 gives 8, and for a job with no rows
		 * MAX is NULL, which getInt reads as 0, so the first ID is 1.
		 */
		public int getID() throws Exception {
			int ID = 0;

			String query = " select MAX(ID) " 
					+ "from   tblJobAmendment " 
					+ "where JobID = " + jobID;
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next()) {
					ID = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}
			ID++;

			return ID;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}

		/**
		 * Every column reports String, matching the display strings the rows hold.
		 */
		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			return Object.class;
		}

		/**
		 * Cells stay editable whatever setUpdateable sets, since it only toggles the buttons.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}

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
		 * The row is marked modified before validation. Dates and amounts are reparsed and stored
		 * in display format; on a parse error a dialog is shown, the same cell is reopened and the
		 * stored value is left as it was.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) // not already there
			{
				modifiedRows.addElement(new Integer(row));
			}

			if (column == 0) {
				LightDateField amendmentDate = new LightDateField();
				amendmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				try {
					amendmentDate.setDate((String) value);
					value = amendmentDate.getText();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}
			
			if (column == 2) {
				LightAmountField amendmentAmount = new LightAmountField();
				amendmentAmount.setAmountFormat(Params.amountFormat);
				try {
					amendmentAmount.setAmount((String) value);
					value = amendmentAmount.getText();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);

			fireTableCellUpdated(row, column);
			
			// Only an Amount edit changes the total, so other columns skip the recount.
			if(column == 2)
				setTotalAmendmentAmount();

		}

		public boolean modified() {
			if (modifiedRows.isEmpty())
				return false;
			else
				return true;
		}

		/**
		 * Sums the Amount column by parsing each display string back into a number: amounts of 10
		 * and 5.5 give 15.5, which is written to the total field.
		 */
		private void setTotalAmendmentAmount() {
			float totalAmount = 0;
			
			LightAmountField amendmentAmount = new LightAmountField();
			amendmentAmount.setAmountFormat(Params.amountFormat);
			for (int i = 0; i < rows.size(); i++) {
				try {
					amendmentAmount.setAmount((String) getValueAt(i, 2));
				} catch (Exception e) {
				}
				totalAmount += amendmentAmount.getAmount();
			}
			
			totalAmendmentAmount.setAmount(totalAmount);
		}
	}
}
