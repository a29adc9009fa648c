/*
 * A Swing panel that lists, adds, removes and opens the document files attached to one job, kept
 * in table tblJobDesign under JobID and ID. The inner table model holds three pieces of state that
 * share row indexes: display rows (date text, description, file name), key rows (database ID and
 * full File), and a list of edited row indexes that its save() writes back as updates or inserts.
 * Callers choose the job through find(long) or save(long), and add() opens its chooser in
 * defaultDesignFolder, which only init() sets. Header clicks re-run the query with a new sort
 * order but are refused while unsaved edits exist. Deleting removes rows from the database at once
 * and commits, while adding only marks rows for a later save.
 */
package com.welrira.customworld;

import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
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
import java.io.File;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class JobDesign extends JPanel {
	private Object parent;
	private JFrame parentFrame;

	/**
	 * Job whose records are shown; every query and statement filters on it, and clear() resets it
	 * to 0.
	 */
	private long jobID;

	private JobDesignModel jobDesignModel = new JobDesignModel();
	private JTable jobDesignTable = new JTable(jobDesignModel);
	private JScrollPane jobDesignTableScrollPane = new JScrollPane(jobDesignTable);
	/**
	 * Last non-negative selection index; the selection listener keeps it, and double-click and the
	 * Open button open this row's file.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;

	private KeyEvent lastKeyEvent;

	/**
	 * Model column index (0 Date, 1 Description, 2 Filename) that executeQuery maps to an ORDER BY
	 * column; sortDirection is appended to the SQL as "asc" or "desc".
	 */
	private int sortColumn = 0;
	private String sortDirection = "desc";

	private JButton addButton = new JButton(Images.addIcon);
	private JButton deleteButton = new JButton(Images.deleteIcon);
	private JButton openButton = new JButton("Open");

	/**
	 * Starting folder for the file chooser in add(); it is null until init() runs.
	 */
	private String defaultDesignFolder;

	JobDesign(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;

		// Columns, renderers, editors and listeners are set on the table before the scroll pane is
		// placed in the layout.
		resultsTable();

		setLayout(new BorderLayout(0, 5));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(jobDesignTableScrollPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	private JPanel setupControlPanel() {
		{
			addButton.setMaximumSize(new Dimension(22, 22));
			addButton.setPreferredSize(new Dimension(22, 22));
			addButton.setToolTipText("Add record");
			addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						add();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}

		{
			deleteButton.setMaximumSize(new Dimension(22, 22));
			deleteButton.setPreferredSize(new Dimension(22, 22));
			deleteButton.setToolTipText("Delete record");
			deleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						delete();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}

		{
			openButton.setMaximumSize(new Dimension(80, 22));
			openButton.setPreferredSize(new Dimension(80, 22));
			openButton.setToolTipText("Open the selected file");
			openButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The cursor is restored straight after the call because openSelectedFile
					// reports its own errors in a dialog instead of throwing.
					openButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					openSelectedFile();
					openButton.setCursor(Cursor.getDefaultCursor());
				}
			});
		}

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel.add(addButton);
		controlPanel.add(new JLabel(" "));
		controlPanel.add(deleteButton);
		controlPanel.add(new JLabel("     "));
		controlPanel.add(openButton);

		return controlPanel;
	}

	private void resultsTable() {
		jobDesignTable.setPreferredScrollableViewportSize(new Dimension(750, 200));
		setColumnSizes();
		setColumnCells();

		jobDesignTable.setShowHorizontalLines(false);

		JTableHeader th = jobDesignTable.getTableHeader();

		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = jobDesignTable.getColumnModel();
				// The x position maps to a view column and then to a model column, so sorting
				// still targets the right data if columns are dragged; -1 means the click hit no
				// column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = jobDesignTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// An open edit is stopped first so its value goes through setValueAt and
					// counts as a modification before the unsaved-changes check.
					if (jobDesignTable.isEditing())
						((DefaultCellEditor) jobDesignTable.getCellEditor()).stopCellEditing();
					if (jobDesignModel.modified()) {
						JOptionPane.showMessageDialog(parentFrame, "Save the changes before sorting", "Sort",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// Clicking Date again while it is "asc" gives "desc"; clicking a different
					// column always starts at "asc".
					if (column == sortColumn) {
						// Reverse the sort direction
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					sortColumn = column;
					// find() re-runs the query, which reads sortColumn and sortDirection.
					find();
				}
			}
		});

		jobDesignTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (selectedRow < 0)
					previousSelectedRow = 0;
				else
					previousSelectedRow = selectedRow;

				// getMinSelectionIndex is -1 when the selection is cleared; selectedRow then keeps
				// its last value, so the open actions still have a row after clearSelection calls.
				int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
				if (row >= 0)
					selectedRow = row;
			}
		});

		jobDesignTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The first click of a double-click already moved the selection, so selectedRow is
				// the clicked row here.
				if (e.getClickCount() == 2) {
					try {
						openFile(selectedRow);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	/**
	 * Column indexes follow the model order. This runs again after every fireTableChanged(null),
	 * because JTable treats a null event as a structure change and rebuilds its columns, losing
	 * widths.
	 */
	private void setColumnSizes() {
		TableColumn column = null;

		column = jobDesignTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80); // Date

		column = jobDesignTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(400); // Description

		column = jobDesignTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(270); // Filename
	}

	/**
	 * Like the widths, renderers and editors are lost when JTable rebuilds its columns, so every
	 * reload calls this again.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = jobDesignTable.getTableHeader().getDefaultRenderer();

		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Documents");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		// DateSent column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		jobDesignTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		DateField dateSent = new DateField();
		// The editor shows and parses dates in the application's display format, with
		// Params.dateDBFormat as the database form.
		dateSent.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		CellEditor editor = new CellEditor(dateSent);
		// A single click starts editing instead of the default double click.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					// Tab, with or without Shift, is consumed so JTable's own traversal does not
					// run, and editing moves to Description on the selected row.
					if (ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(jobDesignTable.getSelectedRow(), 1);
						else
							editCell(jobDesignTable.getSelectedRow(), 1);
						lastKeyEvent = null;
					}
				}
			}
		});
		jobDesignTable.getColumnModel().getColumn(0).setCellEditor(editor);

		// Description column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		jobDesignTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		TextField description = new TextField();

		editor = new CellEditor(description);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null) {
					// Tab from Description returns to Date, so Tab cycles between the two editable
					// columns; Filename is read-only.
					if (ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(jobDesignTable.getSelectedRow(), 0);
						else
							editCell(jobDesignTable.getSelectedRow(), 0);
						lastKeyEvent = null;
					}
				}
			}
		});
		jobDesignTable.getColumnModel().getColumn(1).setCellEditor(editor);

		// Filename column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Filename");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		jobDesignTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
	}

	private void scrollRowToVisible(int row) {
		JViewport viewport = jobDesignTableScrollPane.getViewport();
		// The view moves so the top-left of the row's first cell is at the viewport's origin, then
		// the main frame is repainted.
		Rectangle rect = jobDesignTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	private void editCell(int row, int column) {
		// Deferred with invokeLater so it runs after the current key or edit event ends; otherwise
		// the finishing editor could take focus back from the new one.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				jobDesignTable.clearSelection();
				jobDesignTable.addRowSelectionInterval(row, row);
				jobDesignTable.editCellAt(row, column);
				jobDesignTable.requestFocus();

				((DefaultCellEditor) jobDesignTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	private void openFile(int rowId) throws Exception {
		// The row is highlighted only when the table has rows; an empty table still reaches
		// getKeyValueAt below.
		if (jobDesignModel.getRowCount() > 0) {
			jobDesignTable.clearSelection();
			jobDesignTable.addRowSelectionInterval(rowId, rowId);
		}

		// Key column 1 holds the full File, while the visible Filename cell only has its name.
		File f = (File) jobDesignModel.getKeyValueAt(rowId, 1);

		try {
			// Desktop.open throws when the file does not exist or no application is associated
			// with it; the exception goes to the caller's dialog.
			Desktop.getDesktop().open(f);
		} catch (Exception e) {
			throw e;
		}
	}

	public void openSelectedFile() {
		// The guard keeps an empty table from reading selectedRow, which may still be 0.
		if (jobDesignModel.getRowCount() > 0) {
			try {
				openFile(selectedRow);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * rows and keys are kept index for index: rows holds [date text, description, file name], keys
	 * holds [Integer ID or null, File]. modifiedRows holds the indexes of rows changed since the
	 * last load or save.
	 */
	class JobDesignModel extends AbstractTableModel {
		String columnNames[] = { "Date", "Description", "Filename" };

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		Vector<Integer> modifiedRows = new Vector<Integer>();

		public JobDesignModel() {
		}

		public void executeQuery() throws Exception {
			// The three lists are replaced, so any unsaved edits are dropped on reload.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			LightDateField dateSent = new LightDateField();
			dateSent.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			String query = " select ID, "
					+ "       DateSent, "
					+ "       Description, "
					+ "       Filename "
					+ "from   tblJobDesign "
					+ "where  JobID = " + jobID;

			// For example sortColumn 1 with "asc" ends the query with "order by Description asc";
			// only values 0 to 2 add an ORDER BY.
			if (sortColumn == 0)
				query += " order by DateSent " + sortDirection;
			if (sortColumn == 1)
				query += " order by Description " + sortDirection;
			if (sortColumn == 2)
				query += " order by Filename " + sortDirection;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

				while(resultSet.next()) {
					int ID = resultSet.getInt(1);
					// One LightDateField is reused for every row; its text is read before the next
					// row overwrites it.
					dateSent.setDate(resultSet.getDate(2));
					String description = resultSet.getString(3);
					String filename = resultSet.getString(4);
					if (description != null) 
						description = description.trim();
					if (filename != null) 
						filename = filename.trim();

					// The full stored path stays in the key row, while only the last path part is
					// displayed: a stored "designs/plan.pdf" shows as "plan.pdf".
					File file = new File(filename);

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(dateSent.getText());
					newRow.addElement(description);
					newRow.addElement(file.getName());
					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(ID));
					newKey.addElement(file);
					keys.addElement(newKey);
				}
				resultSet.close();	
			} catch (Exception ex) {
				throw ex;
			}

			try {
				// A null event tells JTable the whole structure changed, which also clears its
				// selection.
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		public void addRow(int rowId) {
			// Recorded indexes at or after the insert point move up one before the insert:
			// modified {2, 5} with an insert at 3 becomes {2, 6}, and then 3 is added.
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			// A null ID marks a row not yet in the database; checkDBRow returns false for it
			// without querying.
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try {
				fireTableChanged(null);
			} catch (Exception e) {}
		}

		public void deleteRow(int rowId) throws Exception {
			try {
				// A row is deleted from the database only if its ID exists there; an unsaved row
				// is only removed from the lists.
				if (checkDBRow(rowId)) {
					int ID = (Integer) getKeyValueAt(rowId, 0);

					String delete = " delete from tblJobDesign "
							+ "where  JobID = " + jobID + " "
							+ "and    ID = " + ID;

					DatabaseManager.executeUpdate("db_statement", delete);
				}
			} catch (Exception e) {
				throw e;
			}

			// The deleted index is dropped and later ones shift down: modified {1, 4, 6} with row
			// 4 deleted becomes {1, 5}.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}

			// Both lists lose the same index, so display and key rows stay aligned.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Each recorded row becomes an UPDATE if its ID exists in the database, otherwise an
		 * INSERT with a new ID. Statements run in the order the rows were recorded.
		 */
		public void save() throws Exception {
			LightDateField dateSent = new LightDateField();
			dateSent.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			String saveStatement = "";

			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();

				// A date that fails to parse is passed over, so the date field keeps whatever it
				// held before.
				try {
					dateSent.setDate((String)getValueAt(rowId, 0));
				} catch(Exception e) {}

				String description = ((String) getValueAt(rowId, 1));

				File file = (File) getKeyValueAt(rowId, 1);
				String filename = file.getPath();

				// Text is escaped through SQLStringFormat and quoted; a null value stays null and
				// joins the SQL as the word null, which stores SQL NULL.
				if (description != null)
					description = "'" + StringManager.SQLStringFormat(description) + "'";
				if (filename != null)
					filename = "'" + StringManager.SQLStringFormat(filename) + "'";

				int ID = 0;

				try {
					if (checkDBRow(rowId)) {
						ID = (Integer) getKeyValueAt(rowId, 0);

						saveStatement = " update tblJobDesign "
								+ "set    DateSent = " + dateSent.getDBDate() + ", "
								+ "       Description = " + description + ",\t "
								+ "Filename = " + filename + " "
								+ "where  JobID = " + jobID + " "
								+ "and    ID = " + ID; 

						DatabaseManager.executeUpdate("db_statement", saveStatement);
					} else {
						try {
							// The new ID goes into the key row before the insert, so a later save
							// finds the row and updates it.
							ID = getID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}

						saveStatement = " insert into tblJobDesign "
								+ "  (JobID, "
								+ "   ID, "
								+ "   DateSent, "
								+ "   Description, "
								+ "   Filename) "
								+ "values (" + jobID + ","
								+ ID + ","
								+ dateSent.getDBDate() + ","
								+ description + ","
								+ filename + ")";

						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}

				} catch (Exception e) {
					throw e;
				}
			}
			// The list is reset only after every row has been written; if a statement throws,
			// modified() still reports true.
			modifiedRows = new Vector<Integer>();
		}

		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;

			// Rows with no ID skip the query and count as not stored.
			if (getKeyValueAt(rowId, 0) != null) {
				int ID = (Integer) getKeyValueAt(rowId, 0);

				try {
					String query = " select 0 "
							+ "from   tblJobDesign "
							+ "where  JobID = " + jobID + " "
							+ "and    ID = " + ID;

					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

					if (resultSet.next())
						DBrecord = true;

					resultSet.close();
				} catch(Exception ex) {
					throw ex;
				}
			}

			return DBrecord;
		}
		
		/**
		 * New IDs are one past the job's largest ID. With no rows, MAX gives SQL NULL, which
		 * getInt reads as 0, so the first ID is 1.
		 */
		public int getID() throws Exception {
			int ID = 0;
			
			String query = " select MAX(ID) "
					+ "from   tblJobDesign "
					+ "where  JobID = " + jobID;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

				if (resultSet.next())
					ID = resultSet.getInt(1);

				resultSet.close();
			} catch(Exception ex) {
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
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			else if (column == 1)
				return String.class;
			else if (column == 2)
				return String.class;
			else
				return Object.class;
		}

		/**
		 * Filename is read-only in the table; only add() sets it, by calling the model directly.
		 */
		public boolean isCellEditable(int row, int column) {
			if (column == 2)
				return false;
			else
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

		public void setValueAt(Object value, int row, int column) {
			// The row is recorded as modified before validation, even when a date is then
			// rejected.
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			if (column == 0) {
				LightDateField dateSent = new LightDateField();
				dateSent.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

				try {
					// A date is parsed and stored back in display form. On failure the message is
					// shown, the editor reopens on the same cell, and the old value stays.
					dateSent.setDate((String)value);
					value = dateSent.getText();
				} catch(Exception ex) {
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
			if (modifiedRows.isEmpty())
				return false;
			else
				return true;
		}
	}

	/**
	 * Reads the chooser folder from parameter row 1. A null column falls back to the working
	 * directory, and a missing row leaves the folder unset.
	 */
	public void init() {
		String query = " select DefaultDesignFolder "
				+ "from   tblParameters "
				+ "where  ID = 1";

		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next()) {
				defaultDesignFolder = resultSet.getString(1);
				if (defaultDesignFolder  != null)
					defaultDesignFolder = defaultDesignFolder.trim();
				else
					defaultDesignFolder = System.getProperty("user.dir");
			}

			resultSet.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Custom World - Export Database",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void clear() {
		// Resetting to job 0 and rebuilding the columns leaves an empty table ready for a new job.
		jobID = 0;
		jobDesignModel.clear();

		setColumnSizes();
		setColumnCells();
	}

	public void find(long jobID) {
		this.jobID = jobID;
		find();
	}

	private void find() {
		try {
			// A failed query is reported but does not stop the column setup, since the model may
			// already have fired a structure change.
			jobDesignModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		if (jobDesignModel.getRowCount() < 1) {
			jobDesignModel.clear();
			jobDesignModel.clear();

			setColumnSizes();
			setColumnCells();
		} else {
			// With rows present, the first row is selected, which also sets selectedRow to 0.
			jobDesignTable.addRowSelectionInterval(0, 0);
			jobDesignTable.requestFocus();
		}
	}
	
	public void add() throws Exception {
		if (jobDesignTable.isEditing())
			((DefaultCellEditor) jobDesignTable.getCellEditor()).stopCellEditing();

		JFileChooser fc = new JFileChooser();

		fc.setDialogTitle("Choose File");
		fc.setApproveButtonMnemonic('O');
		fc.setCurrentDirectory(new File(defaultDesignFolder));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);

		if (fc.showDialog(parentFrame, "Ok") == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();

			int rowId=0;

			// The new row goes just below the selected one, or at 0 with no selection: with row 2
			// selected it is inserted at 3.
			if (jobDesignTable.getSelectedRowCount() > 0) {
				rowId = jobDesignTable.getSelectedRow();
	
				rowId++;
			}
	
			LightDateField dateSent = new LightDateField();
			dateSent.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			dateSent.setDate(Params.getCurrentDate());

			// addRow records the row as modified, so it reaches the database only on a later save.
			jobDesignModel.addRow(rowId);
	
			jobDesignModel.setValueAt(dateSent.getText(), rowId, 0);
			// The model's setValueAt is called directly, so the read-only Filename column can
			// still be filled.
			jobDesignModel.setValueAt(file.getName(), rowId, 2);
			jobDesignModel.setKeyValueAt(file, rowId, 1);

			setColumnSizes();
			setColumnCells();

			// addRow's structure change cleared the selection, so only the new row is selected
			// here.
			jobDesignTable.addRowSelectionInterval(rowId, rowId);
	
			scrollRowToVisible(rowId);
			// Editing opens on Description so the user can describe the file straight away.
			editCell(rowId, 1);
		}
	}

	public void delete() throws Exception {
		if (jobDesignTable.isEditing())
			((DefaultCellEditor) jobDesignTable.getCellEditor()).stopCellEditing();
		
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;
		
		int rowId=0;

		if (jobDesignTable.getSelectedRowCount() > 0) {
			rowId = jobDesignTable.getSelectedRow();

			int[] selectRows = jobDesignTable.getSelectedRows();

			// Rows are deleted from last to first so earlier indexes stay valid: with rows 1 and 3
			// selected, 3 goes before 1.
			for (int i = jobDesignTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];

				try {
					jobDesignModel.deleteRow(rowId);
				} catch(Exception e) {
					throw e;
				}

				// After each deletion the row above becomes selected, or row 0 when the first row
				// was removed.
				if(jobDesignModel.getRowCount() > 0) {
					jobDesignTable.clearSelection();
					if (rowId == 0)
						jobDesignTable.addRowSelectionInterval(0,0);
					else
						jobDesignTable.addRowSelectionInterval(rowId-1,rowId-1);
				}
			}

			try {			
				// One commit covers all deleted rows; on failure it rolls back and reports instead
				// of throwing. An exception from deleteRow leaves the loop before the commit is
				// reached.
				DatabaseManager.commit("db");
			} catch (Exception ce) {
				try {
					DatabaseManager.rollback("db");
				} catch(Exception e){}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		} else
			throw new Exception("No Row Selected");
	}

	public void save(long jobID) throws Exception {
		// jobID is set first because inserts and existence checks in the model's save use it.
		this.jobID = jobID;

		save();
	}

	private void save() throws Exception {
		if (jobDesignTable.isEditing())
			((DefaultCellEditor) jobDesignTable.getCellEditor()).stopCellEditing();

		try {
			jobDesignModel.save();
		} catch (Exception e) {
			throw e;
		}

		// Columns are set up again after the write, as after the other operations that change the
		// table.
		setColumnSizes();
		setColumnCells();
	}

	public boolean modified() {
		return jobDesignModel.modified();
	}

	/**
	 * Disabling also disables Open, so a read-only panel cannot open files.
	 */
	public void setUpdateable(boolean updateable) {
		addButton.setEnabled(updateable);
		deleteButton.setEnabled(updateable);
		openButton.setEnabled(updateable);
	}
}
