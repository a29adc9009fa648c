/*
 * Shows and edits a paged, sortable, one-column table of folder paths kept in the
 * tblJobDocumentFolder database table. The outer panel builds the add and delete buttons, the
 * table and the back/forward navigation bar. The inner table model reruns its SQL query on every
 * page move, skips the rows already passed and loads up to 50 rows into parallel row and key
 * vectors. Edits, added rows and chosen directories are tracked by row index in modifiedRows and
 * written only by save, while delete removes database rows at once. The model reads the panel's
 * sort fields and sets its navigation label, and after each fireTableChanged(null) the panel has
 * to reapply column width, renderer and editor.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class JobDocumentFolder extends JPanel {

	/**
	 * The model is created first because the table and scroll pane fields below are built from it
	 * in declaration order.
	 */
	private JobDocumentFolderModel jobDocumentFolderModel = new JobDocumentFolderModel();
	private JTable jobDocumentFolderTable = new JTable(jobDocumentFolderModel);
	private JScrollPane jobDocumentFolderTableScrollPane = new JScrollPane(jobDocumentFolderTable);

	// Sort order
	private int sortColumn = 0;
	/**
	 * Model column to sort on, and the SQL keyword added to the order by clause; a header click
	 * flips the direction when the same column is clicked again and resets it to asc otherwise.
	 */
	private String sortDirection = "asc";

	// Navigation
	private JButton navigateBack, navigateForward;
	/**
	 * Shows the record range of the current page; the model's loadRecordSet sets its text.
	 */
	private JLabel navigateLabel = new JLabel();

	/**
	 * setupNavigationPanel creates the back and forward buttons that find and clear later use, so
	 * the constructor must run before either of them is called.
	 */
	JobDocumentFolder() {
		// Set up results table
		resultsTable();

		setLayout(new BorderLayout(0, 10));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(jobDocumentFolderTableScrollPane, BorderLayout.CENTER);
		add(setupNavigationPanel(), BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));

	}

	/**
	 * Delete errors, such as having no row selected, are shown in a dialog rather than passed on.
	 */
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
				try {
					delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));

		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);

		return buttonPanel;
	}

	/**
	 * Besides the column setup, installs the header listener that turns a single click into a sort
	 * change followed by a full reload through find.
	 */
	private void resultsTable() {
		// Set up the table
		jobDocumentFolderTable.setPreferredScrollableViewportSize(new Dimension(500, 200));

		// set the column sizes initially
		setColumnSizes();

		// set the column cell types
		setColumnCells();

		jobDocumentFolderTable.setShowHorizontalLines(false);

		// add the sort to the table header
		JTableHeader th = jobDocumentFolderTable.getTableHeader();

		th.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = jobDocumentFolderTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// The x position is mapped to a view column and then to a model column, so sorting
				// follows the right data if columns are moved; -1 means the click hit no column.
				int column = jobDocumentFolderTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					sortColumn = column;
					find();
				}
			}
		});
	}

	/**
	 * Both page buttons start disabled until find enables them. Each handler asks the model for
	 * the next or previous page, reapplies column setup because the model fires a full table
	 * change, and selects the first row. It then enables back only when the page does not start at
	 * record 1, and forward only while endOfRecords is false.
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

					jobDocumentFolderModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					// The full table change cleared the selection, so the first row of the new
					// page is selected again.
					jobDocumentFolderTable.addRowSelectionInterval(0, 0);
					jobDocumentFolderTable.requestFocus();

					// For example, moving forward from records 1 to 50 leaves firstRecordSetRow at
					// 51, so back becomes enabled.
					if (jobDocumentFolderModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (jobDocumentFolderModel.getEndOfRecords())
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

					jobDocumentFolderModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					jobDocumentFolderTable.addRowSelectionInterval(0, 0);
					jobDocumentFolderTable.requestFocus();

					if (jobDocumentFolderModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if (jobDocumentFolderModel.getEndOfRecords())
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
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Must be rerun after each full table change, because the table then rebuilds its columns and
	 * the width is lost.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = jobDocumentFolderTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(500);
	}

	/**
	 * Like setColumnSizes, it has to follow every fireTableChanged(null), since the rebuilt column
	 * no longer has the left-aligned renderer or the one-click text field editor.
	 */
	private void setColumnCells() {
		// Center header column text & set header tooltip text
		TableCellRenderer headerRenderer = jobDocumentFolderTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Job Document Folders");
			((DefaultTableCellRenderer) headerRenderer)
					.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Job document folder");
		renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
		jobDocumentFolderTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField jobDocumentFolder = new TextField();

		CellEditor editor = new CellEditor(jobDocumentFolder);
		editor.setClickCountToStart(1);
		jobDocumentFolderTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	/**
	 * Puts the row's top-left corner at the top of the visible area rather than scrolling only as
	 * far as needed, then repaints the main frame.
	 */
	private void scrollRowToVisible(int row) {

		JViewport viewport = jobDocumentFolderTableScrollPane.getViewport();
		Rectangle rect = jobDocumentFolderTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	/**
	 * Starts editing on the event queue after pending events have run, then focuses the editor
	 * component; the cast requires that cell's editor to be a DefaultCellEditor.
	 */
	private void editCell(final int row, final int column) {

		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				jobDocumentFolderTable.editCellAt(row, column);
				jobDocumentFolderTable.requestFocus();
				((DefaultCellEditor) jobDocumentFolderTable.getCellEditor(row, column)).getComponent()
						.requestFocus();
			}
		});
	}

	public void init() {
		find();
	}

	/**
	 * Empties the model and hides the navigation controls; the buttons are null until the
	 * constructor has built the navigation panel.
	 */
	public void clear() {
		jobDocumentFolderModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Reloads from page one with the current sort. A query error is shown in a dialog, but the
	 * code after it still runs, so the view is reset and the wait cursors are removed.
	 */
	public void find() {
		// Select busy cursor
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		jobDocumentFolderTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			jobDocumentFolderModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// No data
		if (jobDocumentFolderModel.getRowCount() < 1) {
			jobDocumentFolderModel.clear();
			jobDocumentFolderModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		}
		// We have some results
		else {
			// Back stays disabled because a fresh query always starts at record 1; forward is
			// switched on only when endOfRecords is false.
			jobDocumentFolderTable.addRowSelectionInterval(0, 0);
			jobDocumentFolderTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
			if (!jobDocumentFolderModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}

		// Select default cursor
		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		jobDocumentFolderTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Any open edit is committed first so its value is not lost when rows shift. A directory
	 * chooser opened at the working directory lets the user pick one folder, whose path becomes a
	 * new row; cancelling adds nothing.
	 */
	public void add() {
		if (jobDocumentFolderTable.isEditing()) {
			((DefaultCellEditor) jobDocumentFolderTable.getCellEditor()).stopCellEditing();
		}

		final JFileChooser fc = new JFileChooser();

		fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory");
		fc.setApproveButtonMnemonic('O');

		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setMultiSelectionEnabled(false);

		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

		int returnVal = fc.showDialog(Params.frame, "Ok");

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Get the selected directory
			File dir = fc.getSelectedFile();
			// Add a row holding the directory path
			add(dir.getPath());
		}
	}

	/**
	 * Inserts a blank row just below the selected row, or at index 0 when nothing is selected,
	 * then sets its value through the model so the row is marked modified. With row 3 selected,
	 * the new row gets index 4 and the old rows from 4 on move down one.
	 */
	private void add(String folderName) {
		// Insert a new row
		int rowId = 0;

		// Insert new row after current row
		if (jobDocumentFolderTable.getSelectedRowCount() > 0) {
			rowId = jobDocumentFolderTable.getSelectedRow();
			rowId++;
		}

		jobDocumentFolderModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// Selection comes after the column setup because the model's full change event clears it.
		jobDocumentFolderTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		jobDocumentFolderModel.setValueAt(folderName, rowId, 0);
	}

	/**
	 * Commits any open cell edit so the typed value reaches the model before the model writes
	 * modified rows; a failure is passed on to the caller.
	 */
	public void save() throws Exception {

		if (jobDocumentFolderTable.isEditing()) {
			((DefaultCellEditor) jobDocumentFolderTable.getCellEditor()).stopCellEditing();
		}

		try {
			jobDocumentFolderModel.save();
		} catch (Exception e) {
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes every selected row from the highest index down, so removing one row does not shift
	 * the indices of rows still to be deleted. After each removal the row above is selected, or
	 * row 0 when the first row went. With no selection it throws.
	 */
	public void delete() throws Exception {
		if (jobDocumentFolderTable.isEditing()) {
			((DefaultCellEditor) jobDocumentFolderTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;
		int[] selectRows;

		if (jobDocumentFolderTable.getSelectedRowCount() > 0) {
			rowId = jobDocumentFolderTable.getSelectedRow();
			selectRows = jobDocumentFolderTable.getSelectedRows();

			// The start index is computed once, before the loop changes the selection, and
			// selectRows holds the indices taken beforehand.
			for (int i = jobDocumentFolderTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					jobDocumentFolderModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				if (jobDocumentFolderModel.getRowCount() > 0) {
					jobDocumentFolderTable.clearSelection();
					if (rowId == 0)
						jobDocumentFolderTable.addRowSelectionInterval(0, 0);
					else
						jobDocumentFolderTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * True while any row has been added or edited since the last page load, clear or save.
	 */
	public boolean modified() {
		return jobDocumentFolderModel.modified();
	}

	/**
	 * Holds one page of folder values in rows and the matching database IDs in keys, both indexed
	 * by table row. modifiedRows lists the row indices to write on save, and new rows keep a null
	 * key until save assigns one.
	 */
	class JobDocumentFolderModel extends AbstractTableModel {

		String query, countQuery;
		ResultSet resultSet = null;

		String[] columnNames = { "Job Document Folder" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		boolean endOfRecords = false;
		/**
		 * 1-based positions, in the full ordered result, of the first and last records on the
		 * page; both drive the skip counts in nextRecordSet and previousRecordSet.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		/**
		 * numRecords is the total from the count query, numCurrentSetRows the number of rows on
		 * this page and numRecordSetRows the page size.
		 */
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;

		public JobDocumentFolderModel() {
		}

		// Build sql query
		public void executeQuery() throws Exception {

			// Only sort column 0 adds an order by. The count runs first to fill numRecords for the
			// label, and a count failure is shown in a dialog but does not stop the load.
			query = " select ID, " + "       JobDocumentFolder " + "from   tblJobDocumentFolder";

			countQuery = " select count(*) " + "from   tblJobDocumentFolder";

			// Order
			if (sortColumn == 0)
				query += " order by JobDocumentFolder " + sortDirection;

			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// reset nav parms
			firstRecordSetRow = 1;
			// With lastRecordSetRow at 0 and endOfRecords false, nextRecordSet skips nothing and
			// loads page one.
			lastRecordSetRow = 0;
			endOfRecords = false;

			// Build vectors
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Stores the single count value; if no row comes back, numRecords keeps its previous
		 * value.
		 */
		public void getNumRecords() throws Exception {

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);

				// Free up resources
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * Does nothing at the end of the records or when saveModifications returns false.
		 * Otherwise the query is rerun and lastRecordSetRow rows are skipped; after records 1 to
		 * 50 it skips 50, firstRecordSetRow becomes 51 and loading raises lastRecordSetRow to 100.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords)
				return;

			// Save updates on current screen
			if (!Params.navigation.saveModifications())
				return;

			// The vectors are replaced, which drops the old page's rows, keys and modified
			// indices.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}

			// Get to the last record printed on the current screen
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			// Build vectors
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			// Free up resources
			resultSet.close();
		}

		/**
		 * Going back from record 1 is a no-op. The skip count is lastRecordSetRow minus this
		 * page's rows and one page size: with records 101 to 120 shown, 120 - (20 + 50) = 50 rows
		 * are skipped, firstRecordSetRow becomes 51, lastRecordSetRow is set to 50 and loading
		 * raises it to 100.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1)
				return;

			// Save updates on current screen
			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}

			// Move back to the previous screen
			if (firstRecordSetRow > 1) {
				// A previous page always has records after it, so endOfRecords is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow) - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			// Build vectors
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			// Free up resources
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the cursor's position, trimming folder text,
		 * storing each ID as a Long key and adding one to lastRecordSetRow per row. Running out of
		 * rows sets endOfRecords. After a full page one more row is probed, so exactly 50 records
		 * give endOfRecords true after page one.
		 */
		private void loadRecordSet() throws Exception {

			long ID;
			String jobDocumentFolder;
			Vector<Object> newRow, newKey;

			numCurrentSetRows = 0;

			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				ID = resultSet.getLong(1);
				jobDocumentFolder = resultSet.getString(2);
				if (jobDocumentFolder != null)
					jobDocumentFolder = jobDocumentFolder.trim();

				// Create a new row
				newRow = new Vector<Object>();

				newRow.addElement(jobDocumentFolder);

				rows.addElement(newRow);

				newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}

			// A full set may be the last one
			if (!endOfRecords && numCurrentSetRows == numRecordSetRows && !resultSet.next())
				endOfRecords = true;

			try {
				// A null event tells the JTable the whole structure changed, so it rebuilds its
				// columns and clears the selection; callers therefore reapply column setup and
				// reselect a row.
				fireTableChanged(null);
			} catch (Exception e) {
			}

			// The bracketed figure is numRecords, the total from the count query, which
			// getNumRecordSetRows returns.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of "
					+ getNumRecordSetRows() + "]");
		}

		/**
		 * Drops all rows, keys and pending modifications without touching the database or the
		 * paging counters.
		 */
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
		 * Indices in modifiedRows at or after rowId are shifted up one so they still point to the
		 * same rows, then the new index is recorded. For example, modified rows {2, 5} with an
		 * insert at 3 become {2, 6, 3}.
		 */
		public void addRow(int rowId) {
			Vector<Object> newRow, newKey;

			// Update modified rows
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			// Add the row
			newRow = new Vector<Object>();
			newRow.addElement(null);

			rows.insertElementAt(newRow, rowId);

			newKey = new Vector<Object>();
			newKey.addElement(null);

			keys.insertElementAt(newKey, rowId);

			// Mark added row as modified
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			// Fire event
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * The database delete runs only when checkDBRow finds the row's ID there, so an unsaved
		 * new row is only dropped from memory. Its index leaves modifiedRows and larger indices
		 * move down one: {1, 4, 6} after deleting row 4 becomes {1, 5}.
		 */
		public void deleteRow(int rowId) throws Exception {
			String delete;

			try {
				if (checkDBRow(rowId)) {
					long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

					delete = " delete from tblJobDocumentFolder " + "where  ID = " + ID;

					try {
						DatabaseManager.executeUpdate("db_statement", delete);
					} catch (Exception ex) {
						throw ex;
					}
				}
			} catch (Exception e) {
				throw e;
			}

			// Update modified rows
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// A rows-deleted event keeps the table's columns, so no column setup is needed
			// afterwards.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * An empty or null value stops the save with a message. Text is trimmed, passed through
		 * StringManager.SQLStringFormat and quoted; a row already in the database is updated by
		 * ID, and any other row gets a new ID from IDGenerator and is inserted. modifiedRows is
		 * cleared only after every row succeeds, so after a failure all indices remain pending.
		 */
		public void save() throws Exception {
			String saveStatement = "";

			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = (modifiedRows.elementAt(row)).intValue();

				if (getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals(""))
					throw new Exception("Please enter a job document folder");

				String jobDocumentFolder = (String) getValueAt(rowId, 0);
				if (jobDocumentFolder != null)
					jobDocumentFolder = "'" + StringManager.SQLStringFormat(jobDocumentFolder.trim()) + "'";

				// Check if row exists in database (it was read from database)
				long ID = 0L;

				try {
					if (checkDBRow(rowId)) {
						ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update tblJobDocumentFolder set " + "   JobDocumentFolder = "
								+ jobDocumentFolder + " " + "where\t ID = " + ID;
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					} else {
						try {
							ID = IDGenerator.getID("tblJobDocumentFolder", "ID");
							// The key is stored before the insert, so later saves and deletes can
							// find this row by ID.
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}

						saveStatement = " insert into tblJobDocumentFolder " + "  (ID, " + "   JobDocumentFolder) "
								+ "values (" + ID + "," + jobDocumentFolder + ")";

						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				} catch (Exception e) {
					throw e;
				}
			}

			modifiedRows = new Vector<Integer>();
		}

		/**
		 * True only when the row has a non-null key and a row with that ID is found; rows added in
		 * this session have a null key and skip the query. It reuses the shared resultSet field.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			String query;

			// Check if row exists in database (it was read from database)
			if (getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

				try {
					query = " select 0 " + "from   tblJobDocumentFolder " + "where  ID = " + ID;

					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next())
						DBrecord = true;

					// Free up resources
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
		 * Returns the total record count, not the page size.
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

		/**
		 * A null column name is shown as an empty header.
		 */
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else
				return "";
		}

		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;

			return Object.class;
		}

		/**
		 * Every cell can be edited in place.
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
		 * Records the row as modified before storing the value, so any edit, including one made by
		 * add, is written by the next save; repeated edits of a row are listed once.
		 */
		public void setValueAt(Object value, int row, int column) {
			// Add row to modified vector
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);

			fireTableCellUpdated(row, column);
		}

		/**
		 * Keys are not displayed, so no table event is fired.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty())
				return false;

			return true;
		}
	}
}
