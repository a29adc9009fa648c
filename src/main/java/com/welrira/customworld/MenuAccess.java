/*
 * Shows, for the user type picked in a combo box, the menu item paths stored in tblMenuAccess, 50
 * rows per page, and lets rows be added, saved or deleted. Changing the user type or clicking the
 * header calls find, which asks the inner table model to count the matching rows and load the
 * first page. Each page change runs the query again, skips past the rows already shown and reads
 * the next block, while firstRecordSetRow, lastRecordSetRow and endOfRecords decide which
 * navigation buttons are enabled. New rows come from a MenuAccessAssignment window through add and
 * accessAssigned, are tracked in modifiedRows and written by save as an update or an insert. The
 * model reads the panel's sortColumn, sortDirection, combo selection and userTypeIDs, so
 * userTypeIDs must stay aligned by index with the combo items.
 */
package com.welrira.customworld;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class MenuAccess extends JPanel
{
	/**
	 * The inner model reads this panel's combo box and sort fields directly when it builds its
	 * SQL.
	 */
	private MenuAccessModel menuAccessModel = new MenuAccessModel();
	private JTable menuAccessTable = new JTable(menuAccessModel);
	private JScrollPane menuAccessTableScrollPane = new JScrollPane(menuAccessTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index used for ordering, with sortDirection appended to the SQL as given, so it
	 * must stay "asc" or "desc".
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	private JComboBox userType = new JComboBox();
	/**
	 * Holds the database ID for each combo item at the same index; the selected index is used to
	 * look up the UserType value in every statement.
	 */
	private Vector<Integer> userTypeIDs = new Vector<Integer>();

	/**
	 * Stays null until add opens a window; find, add, delete and clear close it before they change
	 * the rows.
	 */
	private MenuAccessAssignment menuAccessAssignment;

	/*---------------------------------------------------------------
	Constructor for the MenuAccess class
	---------------------------------------------------------------*/

	MenuAccess()
	{
		// resultsTable is called here because the table and its scroll pane must be set up before
		// the scroll pane is added to detailBox below.
		JPanel userTypesPanel = setupUserTypesPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box userTypesBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		userTypesBox.add(userTypesPanel);
		detailBox.add(menuAccessTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(30));
		workBox.add(userTypesBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		// A centred FlowLayout keeps workBox at its preferred size instead of stretching it to
		// fill the panel.
		setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		add(workBox);
	}

	/*---------------------------------------------------------------
	Setup panel with user types
	---------------------------------------------------------------*/

	private JPanel setupUserTypesPanel()
	{
		userType.setEditable(false);
		userType.setPreferredSize(new Dimension(150,22));
		userType.setBackground(Color.white);
		userType.setFont(userType.getFont().deriveFont(Font.PLAIN));
		// Any selection change reloads from the first page for the newly selected type.
		userType.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae)
		{
			find();
		}});

		JPanel userTypesPanel = new JPanel();
		userTypesPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		userTypesPanel.add(new JLabel("User type: "));
		userTypesPanel.add(userType);
		return userTypesPanel;
	}

	/*---------------------------------------------------------------
	Setup the table with scroller and add mouse listener for sorting
	---------------------------------------------------------------*/

	private void resultsTable()
	{
		menuAccessTable.setPreferredScrollableViewportSize(new Dimension(500,350));
		// Widths and renderers are applied again after each full model reload, because the table
		// rebuilds its columns when it gets the null change event the model fires.
		setColumnSizes();
		setColumnCells();
		menuAccessTable.setShowHorizontalLines(false);

		// Add event listener to table header
		JTableHeader th = menuAccessTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = menuAccessTable.getColumnModel();
				// getColumnIndexAtX gives -1 when the click lands beyond the last column, and
				// conversion keeps it -1, so the check below ignores such clicks.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = menuAccessTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the current sort column flips its direction, for example asc to
					// desc; clicking another column starts it at asc.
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
			} });
	}

	/*---------------------------------------------------------------
	Setup navigation buttons and labels
	---------------------------------------------------------------*/

	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		// Both buttons stay disabled until find or a page move works out which directions have
		// records.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae)
		{
			try {
				navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				menuAccessModel.previousRecordSet();
				navigateBack.setCursor(Cursor.getDefaultCursor());
				setColumnSizes();
				setColumnCells();
				// The first row is selected again after the reload because the null change event
				// clears the table's selection.
				menuAccessTable.addRowSelectionInterval(0,0);
				menuAccessTable.requestFocus();
				// firstRecordSetRow is the 1-based number of the first record shown, so a value of
				// 1 means the first page is showing and there is nothing to go back to.
				if (menuAccessModel.getFirstRecordSetRow() == 1) {
					navigateBack.setEnabled(false);
				} else {
					navigateBack.setEnabled(true);
				}
				// endOfRecords is set by loadRecordSet when the query has no rows beyond this
				// page.
				if (menuAccessModel.getEndOfRecords() == true) {
					navigateForward.setEnabled(false);
				} else {
					navigateForward.setEnabled(true);
				}
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}});

		navigateForward.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae)
		{
			try {
				navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				menuAccessModel.nextRecordSet();
				navigateForward.setCursor(Cursor.getDefaultCursor());
				setColumnSizes();
				setColumnCells();
				menuAccessTable.addRowSelectionInterval(0,0);
				menuAccessTable.requestFocus();
				if (menuAccessModel.getFirstRecordSetRow() == 1) {
					navigateBack.setEnabled(false);
				} else {
					navigateBack.setEnabled(true);
				}
				if (menuAccessModel.getEndOfRecords() == true) {
					navigateForward.setEnabled(false);
				} else {
					navigateForward.setEnabled(true);
				}
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Zero rows and two columns split the width evenly, with the record label on the left and
		// the buttons on the right.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}

	/*---------------------------------------------------------------
	Define the preferred width of the table columns
	---------------------------------------------------------------*/

	private void setColumnSizes()
	{
		TableColumn column = null;

		// The model has one column, so only index 0 is sized.
		column = menuAccessTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(500);
	}

	/*---------------------------------------------------------------
	Define the table cell attributes
	---------------------------------------------------------------*/

	private void setColumnCells()
	{
		// The header renderer is shared by every header cell, so this tooltip and centring apply
		// to the whole header.
		TableCellRenderer headerRenderer = menuAccessTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Menu Access");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		// A new renderer is built on each call because the rebuilt column has lost the one set
		// before.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Menu item path");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		menuAccessTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	}

	private void scrollRowToVisible(int row)
	{
		JViewport viewport = menuAccessTableScrollPane.getViewport();
		// The row's rectangle in column 0 gives its top edge; moving the viewport there puts that
		// row at the top of the visible area.
		Rectangle rect = menuAccessTable.getCellRect(row,0,true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/*---------------------------------------------------------------
	Get the user types
	---------------------------------------------------------------*/

	private void getUserTypes() throws Exception
	{
		// The ID list and the combo items are rebuilt together so that their indexes keep
		// matching.
		userTypeIDs = new Vector<Integer>();
		userType.removeAllItems();
		String query =
			" select ID,\t\t" +
			" Name from\t" +
			" tblUserType" ;
		ResultSet resultSet2;
		try {
			resultSet2 = DatabaseManager.executeQuery("db_statement2",query);
			while (resultSet2.next()) {
				int userTypeID = resultSet2.getInt(1);
				String userTypeName = resultSet2.getString(2);
				if (userTypeName != null) userTypeName = userTypeName.trim();
				// The ID is stored before the name is added, so if adding the first item selects
				// it and runs find, the ID for that index already exists.
				userTypeIDs.addElement(new Integer(userTypeID));
				userType.addItem(userTypeName);
			}
			resultSet2.close();
		}
		catch (Exception ex) { throw ex; }
	}

	/*---------------------------------------------------------------
	Initialise the interface panel
	---------------------------------------------------------------*/

	public void init()
	{
		// A failure here is only reported, and the item count below then decides whether the
		// editing actions are enabled.
		try {
			getUserTypes();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// With no user types there is no UserType to store against, so add, delete and save are
		// switched off.
		if (userType.getItemCount() == 0) {
			Params.navigation.addAction.setEnabled(false);
			Params.navigation.deleteAction.setEnabled(false);
			Params.navigation.saveAction.setEnabled(false);
		}
		else {
			Params.navigation.addAction.setEnabled(true);
			Params.navigation.deleteAction.setEnabled(true);
			Params.navigation.saveAction.setEnabled(true);
			find();
		}
	}

	/*---------------------------------------------------------------
	Clear the table
	---------------------------------------------------------------*/

	public void clear()
	{
		if (menuAccessAssignment != null) {
			// Close the assignment window
			menuAccessAssignment.close();
		}
		menuAccessModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/*---------------------------------------------------------------
	Find
	---------------------------------------------------------------*/

	public void find()
	{
		if (menuAccessAssignment != null) {
			// Close the assignment window
			menuAccessAssignment.close();
		}
		// With no items the selected index is -1, and the model's userTypeIDs.elementAt(-1) would
		// throw.
		if (userType.getItemCount() == 0) {
			return;
		}
		// The wait cursor goes on the frame, the panel and the header, and it is reset at the end
		// even when the query fails because the catch does not return.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		menuAccessTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			menuAccessModel.executeQuery();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// An empty result hides all navigation and reports it in the status bar instead of showing
		// an empty page with live buttons.
		if (menuAccessModel.getRowCount() < 1) {
			menuAccessModel.clear();
			menuAccessModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else {
			// Selecting row 0 gives accessAssigned and delete a position to work from.
			menuAccessTable.addRowSelectionInterval(0,0);
			menuAccessTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// executeQuery always restarts at the first page, so back is disabled and forward is
			// enabled only when more rows exist.
			navigateBack.setEnabled(false);
			if (menuAccessModel.getEndOfRecords() == false) {
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		menuAccessTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/*---------------------------------------------------------------
	Get assigned menu items
	---------------------------------------------------------------*/

	public void add()
	{
		if (menuAccessAssignment != null) {
			// Close the assignment window
			menuAccessAssignment.close();
		}
		if (userType.getItemCount() == 0) {
			return;
		}
		menuAccessAssignment = new MenuAccessAssignment(this);
	}

	/*---------------------------------------------------------------
	Menu assigned
	---------------------------------------------------------------*/

	public void accessAssigned()
	{
		// Without a selection, new rows go in at the top; otherwise they go just below the first
		// selected row, so with row 3 selected, three assignments land at rows 4, 5 and 6.
		int rowId = 0;
		// Each element is a Vector of menu name, menu item name and the "|"-separated path, in
		// that order.
		Vector menuAssignments = menuAccessAssignment.getMenuAssignments();
		if (menuAccessTable.getSelectedRowCount() > 0) {
			// Row(s) selected
			rowId = menuAccessTable.getSelectedRow();
			// Add new rows below the first selected row
			rowId++;
		}
		for (int i=0; i < menuAssignments.size(); i++) {
			// addRow inserts an empty row, moves later entries in modifiedRows down by one and
			// marks the new row for saving.
			menuAccessModel.addRow(rowId);
			Vector menuAssignment = (Vector)menuAssignments.elementAt(i);
			String menuName = (String)menuAssignment.elementAt(0);
			String menuItemName = (String)menuAssignment.elementAt(1);
			String menuItemPath = (String)menuAssignment.elementAt(2);
			// The raw names and path go into the key row, which the SQL uses; only the formatted
			// path is shown.
			menuAccessModel.setKeyValueAt(menuName,rowId,0);
			menuAccessModel.setKeyValueAt(menuItemName,rowId,1);
			menuAccessModel.setKeyValueAt(menuItemPath,rowId,2);
			// setValueAt also marks the row as modified, but the index check stops a duplicate
			// since addRow already added it.
			menuAccessModel.setValueAt(menuAccessModel.formatMenuPath(menuItemPath),rowId,0);
			setColumnSizes();
			setColumnCells();
			rowId++;
		}
	}

	/*---------------------------------------------------------------
	Save
	---------------------------------------------------------------*/

	public void save() throws Exception
	{
		try {
			// If save throws, the menu bar is not rebuilt and the exception reaches the caller.
			menuAccessModel.save();
		}
		catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
		// Update the menus enabled status (in case they were modified)
		Params.navigation.createMenuBar();
		// Saved access rows can change which menu items are enabled, so the bar is rebuilt and put
		// back on the frame.
		Params.navigation.refreshEnabledActions();
		Params.frame.setJMenuBar(Params.navigation.getMenuBar());
		Params.frame.setVisible(true);
	}

	/*---------------------------------------------------------------
	Delete
	---------------------------------------------------------------*/

	public void delete() throws Exception
	{
		if (menuAccessAssignment != null) {
			// Close the assignment window
			menuAccessAssignment.close();
		}
		if (userType.getItemCount() == 0) {
			return;
		}
		// Nothing is deleted without a user type, because the delete SQL needs the selected ID.
		int rowId = 0;
		// Delete row
		if (menuAccessTable.getSelectedRowCount() > 0) {
			rowId = menuAccessTable.getSelectedRow();
			// Delete the selected rows in reverse order
			int[] selectRows = menuAccessTable.getSelectedRows();
			for (int i=menuAccessTable.getSelectedRowCount()-1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					// deleteRow removes a stored row from the database at once, not at the next
					// save.
					menuAccessModel.deleteRow(rowId);
				}
				catch (Exception e) {
					throw e;
				}
				if (menuAccessModel.getRowCount() > 0) {
					// selectRows was copied before the loop, so changing the selection here does
					// not change which rows are deleted.
					menuAccessTable.clearSelection();
					// After each removal the selection moves to the row above the deleted one, or
					// stays on row 0.
					if (rowId == 0) {
						menuAccessTable.addRowSelectionInterval(0,0);
					}
					else {
						menuAccessTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
			}
			// Update the menus enabled status (in case they were modified)
			Params.navigation.createMenuBar();
			Params.navigation.refreshEnabledActions();
			Params.frame.setJMenuBar(Params.navigation.getMenuBar());
			Params.frame.setVisible(true);
		}
		else {
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified()
	{
		// True while any added row is still unsaved.
		return (menuAccessModel.modified());
	}

	/*---------------------------------------------------------------
	Table model
	---------------------------------------------------------------*/

	class MenuAccessModel extends AbstractTableModel
	{
		/**
		 * Kept as fields because each page move runs the query again instead of holding one result
		 * set open.
		 */
		String query;
		String countQuery;
		ResultSet resultSet;

		// Column names
		String[] columnNames = {
			"Menu Item"
		};

		/**
		 * rows holds the one displayed cell per row; keys holds menu name, menu item name and raw
		 * path at the same index, so the two must always grow and shrink together.
		 */
		Vector<Vector> rows = new Vector<Vector>();
		Vector<Vector> keys = new Vector<Vector>();
		/**
		 * Indexes into rows that save must write; addRow and deleteRow shift these indexes when
		 * rows move.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based record numbers of the page;
		 * lastRecordSetRow is 0 before anything is loaded.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size; numRecords is the total from the count query.
		 */
		int numRecordSetRows = 50;

		public MenuAccessModel()
		{
		}

		public void executeQuery() throws Exception
		{
			query =
				" select MenuName," +
				"        MenuItemName,\t" +
				" MenuItemPath from" +
				"   tblMenuAccess" +
				" where\t" +
				" UserType = " + userTypeIDs.elementAt(userType.getSelectedIndex()).intValue();
			countQuery =
				" select count(*) from" +
				"   tblMenuAccess" +
				" where" +
				"  UserType = " + userTypeIDs.elementAt(userType.getSelectedIndex()).intValue();
			// Only column 0 sets an order; any other sort column leaves the order to the database.
			if (sortColumn == 0) {
				query = query + " order by MenuItemPath " + sortDirection;
			}
			try {
				// A failed count is only reported, so numRecords keeps its old value and paging
				// still goes ahead.
				getNumRecords();
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// These values make nextRecordSet skip nothing and load from the first row.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
		}

		public void getNumRecords() throws Exception
		{
			try {
				resultSet = DatabaseManager.executeQuery("db_statement",countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (Exception ex) { throw ex; }
		}

		public void nextRecordSet() throws Exception
		{
			if (endOfRecords == true) return;
			// If saving pending changes is declined or fails, the current page and its
			// modifications are kept.
			if (!Params.navigation.saveModifications()) return;
			rows = new Vector<Vector>();
			keys = new Vector<Vector>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement",query);
			}
			catch (Exception ex) {
				throw ex;
			}
			// Moves the cursor past every row already shown; with lastRecordSetRow 50 it calls
			// next 50 times, leaving firstRecordSetRow at 51, and loadRecordSet then reads rows 51
			// to 100.
			if (lastRecordSetRow > 0) {
				// Skip to the next record set
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		public void previousRecordSet() throws Exception
		{
			// Already on the first page, so nothing is reloaded.
			if (firstRecordSetRow == 1) return;
			if (!Params.navigation.saveModifications()) return;
			rows = new Vector<Vector>();
			keys = new Vector<Vector>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement",query);
			}
			catch (Exception ex) {
				throw ex;
			}
			// Skip to the previous record set
			if (firstRecordSetRow > 1) {
				// Going back means rows exist after the new page, so forward must be allowed
				// again.
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Skips to just before the previous page. Showing 101 to 150 (last 150, current
				// 50) skips 50 rows and loads 51 to 100; showing 101 to 120 skips 120-70=50 as
				// well; showing 51 to 100 skips none and loads 1 to 50.
				while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows+numRecordSetRows);
			}
			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		private void loadRecordSet() throws Exception
		{
			// lastRecordSetRow is not reset here; it carries on from the skip position and counts
			// up as each row is read.
			numCurrentSetRows = 0;
			for (int row=0; row < numRecordSetRows; ++row) {
				if (resultSet.next()) {
					String menuName = resultSet.getString(1);
					String menuItemName = resultSet.getString(2);
					String menuItemPath = resultSet.getString(3);
					if (menuName != null) menuName = menuName.trim();
					if (menuItemName != null) menuItemName = menuItemName.trim();
					if (menuItemPath != null) menuItemPath = menuItemPath.trim();

					Vector<Object> newRow = new Vector<Object>();
					// The display value is the formatted path; the raw path stays in keys for the
					// SQL.
					newRow.addElement(formatMenuPath(menuItemPath)); // menu item path
					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(menuName);
					newKey.addElement(menuItemName);
					newKey.addElement(menuItemPath);
					keys.addElement(newKey);
					numCurrentSetRows++;
					lastRecordSetRow++;
				}
				else {
					// A short page means the query has no more rows.
					endOfRecords = true;
					break;
				}
			}
			// A full page needs one more read to find the end; with exactly 100 matches, the
			// second page is full and this read fails, so forward is disabled.
			if (numCurrentSetRows == numRecordSetRows && !resultSet.next()) endOfRecords = true;
			try {
				// A null event tells the table that the whole model changed, so it rebuilds its
				// columns and clears its selection.
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
			// getNumRecordSetRows returns the total count, giving text such as "Records 51 to 100
			// [of 130]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		private String formatMenuPath(String menuItemPath)
		{
			// Format the menu item path for display e.g. Bookkeeping->Account Journal Entries->General Ledger Accounts->Maintain->Enter New Record
			String formattedPath = "";
			if (menuItemPath != null) {
				// StringTokenizer skips empty tokens, so "A||B" gives "A->B" and "|A|" gives "A";
				// a null or all-separator path gives "".
				StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath,"|");
				while (menuItemPathTokenizer.hasMoreTokens()) {
					String menuItemPart = menuItemPathTokenizer.nextToken();
					if (!formattedPath.equals("")) formattedPath += "->";
					formattedPath += menuItemPart;
				}
			}
			return formattedPath;
		}

		private String escapeQuotes(String value)
		{
			// Double single quotes so the value can be embedded in an SQL string literal
			return value == null ? null : value.replace("'", "''");
		}

		/**
		 * Only the row data is emptied; paging counters stay as they were until the next
		 * executeQuery.
		 */
		public void clear()
		{
			rows = new Vector<Vector>();
			keys = new Vector<Vector>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
		}

		public void addRow(int rowId)
		{
			// If rows have been inserted after the selected rowID, increase their row id's in the modifiedRows vector
			for (int i=0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1),i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			// A null display value marks the row as not yet filled; checkDBRow skips the database
			// lookup for such rows.
			newRow.addElement(null); // menu item path
			rows.insertElementAt(newRow,rowId);

			Vector<Object> newKey = new Vector<Object>();;
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey,rowId);
			// The new row is marked so that save inserts it.
			if (this.modifiedRows.indexOf(new Integer(rowId)) < 0) this.modifiedRows.addElement(new Integer(rowId));
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {
			}
		}

		public void deleteRow(int rowId) throws Exception
		{
			// If row exists in the database, delete it
			try {
				// Only rows found in the database for this user type, menu name and item name get
				// a delete statement; unsaved rows are just removed from the lists.
				if (checkDBRow(rowId)) {
					String menuName = (String)getKeyValueAt(rowId,0);
					String menuItemName = (String)getKeyValueAt(rowId,1);
					if (menuName != null) menuName = menuName.trim();
					if (menuItemName != null) menuItemName = menuItemName.trim();
					String delete =
						" delete from" +
						" tblMenuAccess where" +
						"  UserType = " + userTypeIDs.elementAt(userType.getSelectedIndex()).intValue() + " and" +
						"    MenuName = '" + escapeQuotes(menuName) + "' and" +
						"    MenuItemName = '" + escapeQuotes(menuItemName) + "'";
					try {
						DatabaseManager.executeUpdate("db_statement",delete);
					}
					catch (Exception ex) { throw ex; }
				}
			}
			catch (Exception e) {
				throw e;
			}
			// If row exists in modifiedRows vector, remove it
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
			// If any rows appear after the deleted row, reduce their rowIds in the modifiedRows vector
			for (int i=0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1),i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deleted event keeps the table's columns, so column widths and renderers do not
			// need to be set again.
			fireTableRowsDeleted(rowId,rowId);
		}

		public void save() throws Exception
		{
			String saveStatement = new String();;
			// Only validate modifiedRows
			for (int row=0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				// A blank display value means no menu item was chosen for the row.
				if (((String)getValueAt(rowId,0) == null) ||
					((String)getValueAt(rowId,0)).equals("")) {
					throw new Exception("Select a menu item");
				}
				String menuName = (String)getKeyValueAt(rowId,0);
				String menuItemName = (String)getKeyValueAt(rowId,1);
				String menuItemPath = (String)getKeyValueAt(rowId,2);
				if (menuName != null) menuName = menuName.trim();
				if (menuItemName != null) menuItemName = menuItemName.trim();
				if (menuItemPath != null) menuItemPath = menuItemPath.trim();
				try {
					// An existing row for the same type, menu name and item name only gets its
					// path updated; otherwise a new row is inserted.
					if (checkDBRow(rowId)) {
						saveStatement =
							" update tblMenuAccess set" +
							"    MenuItemPath = '" + escapeQuotes(menuItemPath) + "'" +
							" where" +
							"  UserType = " + userTypeIDs.elementAt(userType.getSelectedIndex()).intValue() + " and" +
							"\t MenuName = '" + escapeQuotes(menuName) + "' and" +
							"\t MenuItemName = '" + escapeQuotes(menuItemName) + "'";
						DatabaseManager.executeUpdate("db_statement",saveStatement);
					}
					else {
						saveStatement =
							" insert into tblMenuAccess" +
							"\t(UserType," +
							"\t MenuName," +
							"\t MenuItemName," +
							"\t MenuItemPath)" +
							"  values ("+ userTypeIDs.elementAt(userType.getSelectedIndex()).intValue() + "," +
							"'" + escapeQuotes(menuName) + "'," +
							"'" + escapeQuotes(menuItemName) + "'," +
							"'" + escapeQuotes(menuItemPath) + "')";
						DatabaseManager.executeUpdate("db_statement",saveStatement);
					}
				}
				catch (Exception e) {
					throw e;
				}
			}
			// Cleared only after every pending row was written.
			modifiedRows = new Vector<Integer>();
		}

		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			// A row with a null display value has never been filled, so it cannot be in the
			// database and no query is run.
			if (getValueAt(rowId,0) != null) {
				String menuName = (String)getKeyValueAt(rowId,0);
				String menuItemName = (String)getKeyValueAt(rowId,1);
				if (menuName != null) menuName = menuName.trim();
				if (menuItemName != null) menuItemName = menuItemName.trim();
				String query =
					" select 0 from" +
					"   tblMenuAccess" +
					" where" +
					"  UserType = " + userTypeIDs.elementAt(userType.getSelectedIndex()).intValue() + " and" +
					"\t MenuName = '" + escapeQuotes(menuName) + "' and" +
					"\t MenuItemName = '" + escapeQuotes(menuItemName) + "'";
				try {
					resultSet = DatabaseManager.executeQuery("db_statement",query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				}
				catch (Exception ex) { throw ex; }
			}
			return DBrecord;
		}

		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		/**
		 * Returns the total from the count query, not the page size.
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}

		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public String getColumnName(int column)
		{
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column)
		{
			if (column == 0) {
				return String.class;
			}
			else {
				return Object.class;
			}
		}

		public boolean isCellEditable(int row, int column)
		{
			// No cells are editable - data changed via assignment window
			return false;
		}

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value,int row, int column)
		{
			Vector keyRow = keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column)
		{
			// Add a entry to the modifiedRows list if need be
			if (this.modifiedRows.indexOf(new Integer(row)) < 0) this.modifiedRows.addElement(new Integer(row));
			Vector dataRow = rows.elementAt(row);
			dataRow.setElementAt(value,column);
			fireTableCellUpdated(row,column);
		}

		public boolean modified()
		{
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}
}
