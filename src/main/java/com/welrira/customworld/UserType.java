package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import java.sql.ResultSet;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class UserType extends JPanel
{
	//============================================================================================================================================
	// Class variables
	private UserTypeModel userTypeModel;
	private JTable userTypeTable;
	private JScrollPane userTypeTableScrollPane;
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel;
	private int sortColumn;
	private String sortDirection;

	//============================================================================================================================================
	// User Type class constructor
	UserType()
	{
		super();

		// Initialise the class variables
		this.userTypeModel = new UserTypeModel();
		this.userTypeTable = new JTable(this.userTypeModel);
		this.userTypeTableScrollPane = new JScrollPane(this.userTypeTable);
		this.navigateLabel = new JLabel();
		// Start sorted by name, ascending.
		this.sortColumn = 0;
		this.sortDirection = "asc";

		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		// Create work area panels
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		// Add the details panel to the work area
		detailBox.add(this.userTypeTableScrollPane);

		// Add the navigation panel to the work area panel
		navigationBox.add(navigationPanel);

		// Add work area details and navigation panels to the work area
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		// Add the details panel to the user type panel
		add(workBox);
	}

	//============================================================================================================================================
	// User Type class functions
	private void resultsTable()
	{
		this.userTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
		setColumnSizes();
		setColumnCells();
		this.userTypeTable.setShowHorizontalLines(false);

		JTableHeader th = this.userTypeTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = UserType.this.userTypeTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = UserType.this.userTypeTable.convertColumnIndexToModel(viewColumn);

				// Clicking the sorted column again flips its direction. Clicking another column
				// sorts it ascending. Either way find reloads from the first set.
				if(e.getClickCount() == 1 && column != -1)
				{
					if(column == UserType.this.sortColumn)
					{
						if(UserType.this.sortDirection.equals("asc"))
							UserType.this.sortDirection = "desc";
						else
							UserType.this.sortDirection = "asc";
					}
					else
					{
						UserType.this.sortDirection = "asc";
					}
					UserType.this.sortColumn = column;
					UserType.this.find();
				}
			}
		});
	}

	private JPanel setupNavigationPanel()
	{
		this.navigateBack = new JButton(Images.backIcon);
		this.navigateForward = new JButton(Images.forwardIcon);

		// Set up the navigation controls
		this.navigateBack.setToolTipText("Previous group of records");
		this.navigateForward.setToolTipText("Next group of records");
		this.navigateBack.setPreferredSize(new Dimension(22, 22));
		this.navigateForward.setPreferredSize(new Dimension(22, 22));
		this.navigateBack.setEnabled(false);
		this.navigateForward.setEnabled(false);

		// Set up the navigation label
		this.navigateLabel.setFont(this.navigateLabel.getFont().deriveFont(Font.PLAIN));
		this.navigateLabel.setForeground(Color.black);

		// Set up the back navigation button
		this.navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					UserType.this.navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					UserType.this.userTypeModel.previousRecordSet();
					UserType.this.navigateBack.setCursor(Cursor.getDefaultCursor());
					UserType.this.setColumnSizes();
					UserType.this.setColumnCells();
					UserType.this.userTypeTable.addRowSelectionInterval(0, 0);
					UserType.this.userTypeTable.requestFocus();

					// Enable or disable the back button depending on whether the currently displayed set is the first record set or not
					if(UserType.this.userTypeModel.getFirstRecordSetRow() == 1)
						UserType.this.navigateBack.setEnabled(false);
					else
						UserType.this.navigateBack.setEnabled(true);

					if(UserType.this.userTypeModel.getEndOfRecords())
						UserType.this.navigateForward.setEnabled(false);
					else
						UserType.this.navigateForward.setEnabled(true);
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Set up the forward navigation button
		this.navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					UserType.this.navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					UserType.this.userTypeModel.nextRecordSet();
					UserType.this.navigateForward.setCursor(Cursor.getDefaultCursor());
					UserType.this.setColumnSizes();
					UserType.this.setColumnCells();
					UserType.this.userTypeTable.addRowSelectionInterval(0, 0);
					UserType.this.userTypeTable.requestFocus();

					// Enable or disable the back button depending on whether the currently displayed set is the first record set or not
					if(UserType.this.userTypeModel.getFirstRecordSetRow() == 1)
						UserType.this.navigateBack.setEnabled(false);
					else
						UserType.this.navigateBack.setEnabled(true);

					if(UserType.this.userTypeModel.getEndOfRecords())
						UserType.this.navigateForward.setEnabled(false);
					else
						UserType.this.navigateForward.setEnabled(true);
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(this.navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(this.navigateBack);
		navButtonPanel.add(this.navigateForward);

		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return(navPanel);
	}

	private void setColumnSizes()
	{
		TableColumn column = this.userTypeTable.getColumnModel().getColumn(0);

		column.setPreferredWidth(250);
	}

	private void setColumnCells()
	{
		TableCellRenderer headerRenderer = this.userTypeTable.getTableHeader().getDefaultRenderer();

		if(headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("User Types");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User type name");
		renderer.setHorizontalAlignment(JLabel.LEFT);

		this.userTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Use a text field for the cell editor
		TextField userType = new TextField();
		userType.setFont(userType.getFont().deriveFont(11F));
		CellEditor editor = new CellEditor(userType);
		editor.setClickCountToStart(1);
		this.userTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	private void scrollRowToVisible(int row)
	{
		JViewport viewport = this.userTypeTableScrollPane.getViewport();
		Rectangle rect = this.userTypeTable.getCellRect(row, 0, true);
		// Puts the cell's top-left corner at the top of the viewport, so the new row shows as the
		// first visible row.
		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	private void editCell(final int row, final int column)
	{
		// Deferred so the edit starts after the table has handled the events from addRow. The cast
		// relies on the column 0 editor being a DefaultCellEditor.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				UserType.this.userTypeTable.editCellAt(row, column);
				UserType.this.userTypeTable.requestFocus();
				((DefaultCellEditor)UserType.this.userTypeTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	public void init()
	{
		find();
	}

	public void clear()
	{
		this.userTypeModel.clear();

		setColumnSizes();
		setColumnCells();

		this.navigateBack.setVisible(false);
		this.navigateForward.setVisible(false);
		this.navigateLabel.setVisible(false);
	}

	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.userTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			this.userTypeModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// Check if any records are found
		if(this.userTypeModel.getRowCount() < 1)
		{
			this.userTypeModel.clear();
			this.userTypeModel.clear();
			setColumnSizes();
			setColumnCells();

			// Hide the navigation controls and set the status message
			this.navigateBack.setVisible(false);
			this.navigateForward.setVisible(false);
			this.navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// Select the first row of the results
			this.userTypeTable.addRowSelectionInterval(0, 0);
			this.userTypeTable.requestFocus();

			this.navigateBack.setVisible(true);
			this.navigateForward.setVisible(true);
			this.navigateLabel.setVisible(true);
			// A fresh query always starts at the first set. Forward is enabled only if more rows
			// follow.
			this.navigateBack.setEnabled(false);

			if(!this.userTypeModel.getEndOfRecords())
				this.navigateForward.setEnabled(true);
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		this.userTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add()
	{
		// Stop any current editing
		if(this.userTypeTable.isEditing())
			((DefaultCellEditor)this.userTypeTable.getCellEditor()).stopCellEditing();

		// Find the insertion row - the row after the selected row, or the first row
		int rowId = 0;
		if(this.userTypeTable.getSelectedRowCount() > 0)
		{
			rowId = this.userTypeTable.getSelectedRow();
			rowId++;
		}

		// Add the new row
		this.userTypeModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();

		// Select the new row
		this.userTypeTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	public void save() throws Exception
	{
		// Stop any current editing
		if(this.userTypeTable.isEditing())
			((DefaultCellEditor)this.userTypeTable.getCellEditor()).stopCellEditing();

		try
		{
			this.userTypeModel.save();
		}
		catch(Exception e)
		{
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}

	public void delete() throws Exception
	{
		// Stop any current editing
		if(this.userTypeTable.isEditing())
			((DefaultCellEditor)this.userTypeTable.getCellEditor()).stopCellEditing();

		// Find the last selected row
		int rowId = 0;
		if(this.userTypeTable.getSelectedRowCount() > 0)
		{
			rowId = this.userTypeTable.getSelectedRow();
			int selectRows[] = this.userTypeTable.getSelectedRows();

			// For each of the rows that are highlighted, from the highest value row to the lowest, delete them
			for(int i=this.userTypeTable.getSelectedRowCount() - 1; i>=0; i--)
			{
				rowId = selectRows[i];
				try
				{
					this.userTypeModel.deleteRow(rowId);
				}
				catch(Exception e)
				{
					throw e;
				}

				// Highlight the appropriate row
				if(this.userTypeModel.getRowCount() > 0)
				{
					this.userTypeTable.clearSelection();
					if(rowId == 0)
						this.userTypeTable.addRowSelectionInterval(0, 0);
					else
						this.userTypeTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified()
	{
		return(this.userTypeModel.modified());
	}

	//============================================================================================================================================
//	 User Type Table model
	class UserTypeModel extends AbstractTableModel
	{
		// Model variables
		String query;
		String countQuery;
		ResultSet resultSet;
		String columnNames[] = {"Name"};
		/**
		 * rows, keys and modifiedRows are indexed by the row within the current set only. rows and
		 * keys must stay the same length and in the same order.
		 */
		Vector<Vector<Object>> rows;
		Vector<Vector<Object>> keys;
		/**
		 * Row indexes waiting to be saved, each listed once. They must be shifted whenever a row
		 * is inserted or removed above them.
		 */
		Vector<Integer> modifiedRows;
		boolean endOfRecords;
		int firstRecordSetRow;
		int lastRecordSetRow;
		int numRecords;
		int numCurrentSetRows;
		int numRecordSetRows;

		//====================================================================================================================================
		// User Type Table model constructor
		public UserTypeModel()
		{
			super();
			this.rows = new Vector<Vector<Object>>();
			this.keys = new Vector<Vector<Object>>();
			this.modifiedRows = new Vector<Integer>();
			this.endOfRecords = false;
			this.firstRecordSetRow = 1;
			this.lastRecordSetRow = 0;
			this.numRecords = 0;
			this.numCurrentSetRows = 0;
			// Page size. Each set holds at most 50 rows.
			this.numRecordSetRows = 50;
		}

		//====================================================================================================================================
		// User Type Table model functions
		public void executeQuery() throws Exception
		{
			String whereClause = null;

			this.query = " select ID,        Name" +
					   " from   tblUserType";
			this.countQuery = " select count(*)" +
					   		  " from   tblUserType";

			// Add ordering
			if(UserType.this.sortColumn == 0)
				this.query += " order by Name " + UserType.this.sortDirection;

			try
			{
				// A failed count is reported but does not stop paging. The label then shows the
				// previous numRecords.
				getNumRecords();
			}
			catch(Exception ex)
			{
	    		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Reset the paging so the rerun query starts again from the first set.
			this.firstRecordSetRow = 1;
			this.lastRecordSetRow = 0;
			this.endOfRecords = false;

			// Get the first record set
			try
			{
				nextRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
		}

		public void getNumRecords() throws Exception
		{
			try
			{
				this.resultSet = DatabaseManager.executeQuery("db_statement", this.countQuery);
				if(this.resultSet.next())
					this.numRecords = this.resultSet.getInt(1);

				this.resultSet.close();
			}
			catch(Exception ex)
			{
				throw ex;
			}
		}

		public void nextRecordSet() throws Exception
		{
			// If no more records then do nothing
			if(this.endOfRecords)
				return;

			// First check for any unsaved modifications that could be lost and optionally save any changes
			if(!Params.navigation.saveModifications())
				return;

			// Clear all rows and keys vectors
			this.rows = new Vector<Vector<Object>>();
			this.keys = new Vector<Vector<Object>>();
			this.modifiedRows = new Vector<Integer>();

			try
			{
				// Run the query to get the ResultSet
				this.resultSet = DatabaseManager.executeQuery("db_statement", this.query);
			}
			catch(Exception ex)
			{
				throw ex;
			}

			// If we are not on the first record set, move forward to the first row of the next record set
			if(this.lastRecordSetRow > 0)
			{
				this.firstRecordSetRow = 1;
				while(this.firstRecordSetRow <= this.lastRecordSetRow)
				{
					this.resultSet.next();
					this.firstRecordSetRow++;
				}
			}

			// Load the current record set
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}

			// Close the result set
			this.resultSet.close();
		}

		public void previousRecordSet() throws Exception
		{
			// If already on first record set then do nothing
			if(this.firstRecordSetRow == 1)
				return;

			// First check for any unsaved modifications that could be lost and optionally save any changes
			if(!Params.navigation.saveModifications())
				return;

			// Clear all rows and keys vectors
			this.rows = new Vector<Vector<Object>>();
			this.keys = new Vector<Vector<Object>>();
			this.modifiedRows = new Vector<Integer>();
			try
			{
				// Run the query to get the ResultSet
				this.resultSet = DatabaseManager.executeQuery("db_statement", this.query);
			}
			catch(Exception ex)
			{
				throw ex;
			}

			// If we are not on the first record set, move forward to the first row of the required record set
			if(this.firstRecordSetRow > 1)
			{
				this.endOfRecords = false;
				this.firstRecordSetRow = 1;
				// From the second set (rows 51 to 100) the bound is 100 - (50 + 50) = 0, so
				// nothing is skipped and the first set is loaded again.
				while(this.firstRecordSetRow <= (this.lastRecordSetRow - (this.numCurrentSetRows + this.numRecordSetRows)))
				{
					this.resultSet.next();
					this.firstRecordSetRow++;
				}
				this.lastRecordSetRow -= (this.numCurrentSetRows + this.numRecordSetRows);
			}
			// Load the current record set
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}

			// Close the result set
			this.resultSet.close();
		}

		private void loadRecordSet() throws Exception
		{
			this.numCurrentSetRows = 0;

			// Loop through result set until we reach the end of records or the end of the current Record Set
			for(int row=0; row<this.numRecordSetRows; row++)
			{
				if(this.resultSet.next())
				{
					// Get the key
					long ID = this.resultSet.getLong(1);

					// Get the user type
					String name = this.resultSet.getString(2);

					// Trim the user type if present
					if(name != null)
						name = name.trim();

					// Add the user type to the rows Vector
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(name);
					this.rows.addElement(newRow);

					// Add key values to the keys vector
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(ID));
					this.keys.addElement(newKey);

					this.numCurrentSetRows++;
					this.lastRecordSetRow++;
				}
				else
				{
					this.endOfRecords = true;
					break;
				}
			}
			// A full set does not show whether more rows follow, so one extra row is read. If it
			// is absent, the forward button is disabled. Example: with exactly 100 records, the
			// second set fills 50 rows and this read fails.
			if(!this.endOfRecords && !this.resultSet.next())
				this.endOfRecords = true;
			try
			{
				// JTable treats a null event as a structure change. It clears the selection and
				// rebuilds the columns from the model, which drops the widths, renderers and
				// editor. That is why callers call setColumnSizes and setColumnCells again and
				// reselect row 0.
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}

			// Set the navigation label
			UserType.this.navigateLabel.setText("Records " + getFirstRecordSetRow() +
												" to " + getLastRecordSetRow() +
												" [of " + getNumRecordSetRows() + "]");
		}

		public void clear()
		{
			// Clear the rows vector
			this.rows = new Vector<Vector<Object>>();

			// Clear the keys vector
			this.keys = new Vector<Vector<Object>>();

			// Clear the modified rows vector
			this.modifiedRows = new Vector<Integer>();

			try
			{
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
		}

		public void addRow(int rowId)
		{
			// Check the modified rows vector.  For any rows greater or equal to the new row add 1.
			for(int i=0; i<this.modifiedRows.size(); i++)
			{
				int row = this.modifiedRows.elementAt(i);
				if(row >= rowId)
					this.modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			// Add a new empty row data to the table
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			this.rows.insertElementAt(newRow, rowId);

			// Add a new empty key to the table
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			this.keys.insertElementAt(newKey, rowId);

			// Add a new entry in the modified rows vector
			if(this.modifiedRows.indexOf(new Integer(rowId)) < 0)
				this.modifiedRows.addElement(new Integer(rowId));

			try
			{
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
		}

		public void deleteRow(int rowId) throws Exception
		{
			String delete = "";

			try
			{
				// Check if the row is in the database
				if(checkDBRow(rowId))
				{
					// Read the key values from the currently selected row
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					String name = (String)getValueAt(rowId, 0);
					if(name != null)
						name = name.trim();

					// Check if any users have been assigned this user type
					boolean assigned = false;
					String query = " select 0" +
								   " from   tblUser" +
								   " where  UserTypeID = " + ID;
					try
					{
					 	ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

					 	if(resultSet.next())
					 		assigned = true;

					 	resultSet.close();
					}
					catch(Exception ex)
					{
						throw ex;
					}

					// Both reference checks run before the delete. If either check finds a match,
					// the exception leaves the row in the table and in the database.
					if(assigned)
						throw new Exception("User type '" + name + "' has been assigned to one or more users");

					// Check if any menu access permissions have been assigned this user type
					query = " select 0" +
							" from\t tblMenuAccess" +
					   		" where  UserType = " + ID;
					try
					{
					 	ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

					 	if(resultSet.next())
					 		assigned = true;

					 	resultSet.close();
					}
					catch(Exception ex)
					{
						throw ex;
					}

					if(assigned)
						throw new Exception("User type '" + name + "' has been assigned one or more menu access rules");

					// Delete the user type
					delete = " delete from tblUserType" +
							 " where  ID = " + ID;
					try
					{
						DatabaseManager.executeUpdate("db_statement", delete);
					}
					catch(Exception ex)
					{
						throw ex;
					}
				}

			}
			catch(Exception e)
			{
				throw e;
			}

			// Delete any entry of this row in the modified database rows vector
			if(this.modifiedRows.indexOf(new Integer(rowId)) >= 0)
				this.modifiedRows.remove(new Integer(rowId));

			// Now we have deleted the row
			// Loop through the modified rows vector.  For any rows greater than this row subtract 1
			for(int i=0; i<this.modifiedRows.size(); i++)
			{
				int row = this.modifiedRows.elementAt(i);
				if(row > rowId)
					this.modifiedRows.setElementAt(new Integer(row - 1), i);
			}

			// Remove the data in the row and the key
			this.rows.removeElementAt(rowId);
			this.keys.removeElementAt(rowId);

			fireTableRowsDeleted(rowId, rowId);
		}

		public void save() throws Exception
		{
			String saveStatement = "";

			// Loop through the modified database rows vector and save any data
			for(int row=0; row<this.modifiedRows.size(); row++)
			{
				int rowId = this.modifiedRows.elementAt(row);

				if((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
					throw new Exception("Enter a name");

				String name = (String)getValueAt(rowId, 0);
				if(name != null)
					name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

				long ID = 0;

				try
				{
					// Check if the row is in the database
					if(checkDBRow(rowId))
					{
						// If the row is already in the DB then read the key values from the currently
						// selected row and update the user type
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
						saveStatement = " update tblUserType" +
								  		" set    Name = " + name +
								  		" where\t ID = " + ID;
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
					else
					{
						// It is a new row so generate an ID and insert the new user type
						try
						{
							// The key is stored before the insert runs, so a repeated save of this
							// row finds it through checkDBRow and updates it.
							ID = IDGenerator.getID("tblUserType", "ID");
							setKeyValueAt(new Long(ID), rowId, 0);
						}
						catch(Exception e)
						{
							throw e;
						}

						saveStatement = " insert into tblUserType" +
										"   (ID,    Name)" +
										" values (" + ID + "," + name + ")";
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}
			// Reset only after every pending row has been written.
			this.modifiedRows = new Vector<Integer>();
		}

		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;

			// A null key marks a row added in the table but not yet inserted.
			if(getKeyValueAt(rowId, 0) != null)
			{
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

				// Check if the ID is in the database
				try
				{
					String query = " select 0" +
								   " from   tblUserType" +
								   " where  ID = " + ID;

					this.resultSet = DatabaseManager.executeQuery("db_statement", query);

					if(this.resultSet.next())
						DBrecord = true;

					this.resultSet.close();
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}

			return(DBrecord);
		}

		public int getFirstRecordSetRow()
		{
			return(this.firstRecordSetRow);
		}

		public int getLastRecordSetRow()
		{
			return(this.lastRecordSetRow);
		}

		public int getNumCurrentSetRows()
		{
			return(this.numCurrentSetRows);
		}

		public int getNumRecordSetRows()
		{
			return(this.numRecords);
		}

		public boolean getEndOfRecords()
		{
			return(this.endOfRecords);
		}

		public int getColumnCount()
		{
			return(this.columnNames.length);
		}

		public int getRowCount()
		{
			return(this.rows.size());
		}

		public String getColumnName(int column)
		{
			if(this.columnNames[column] != null)
			{
				return(this.columnNames[column]);
			}
			else
			{
				return("");
			}
		}

		public Class getColumnClass(int column)
		{
			if(column == 0)
				return(String.class);

			return(Object.class);
		}

		public boolean isCellEditable(int row, int column)
		{
			return(true);
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector row = (Vector)this.rows.elementAt(aRow);
			return(row.elementAt(aColumn));
		}

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector key = (Vector)this.keys.elementAt(aRow);
			return(key.elementAt(aColumn));
		}

		public void setValueAt(Object value, int row, int column)
		{
			// Record the row the first time it is edited. Later edits to the same row add nothing.
			if(this.modifiedRows.indexOf(new Integer(row)) < 0)
				this.modifiedRows.addElement(new Integer(row));

			Vector dataRow = (Vector)this.rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector keyRow = (Vector)this.keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified()
		{
			// Check the modified rows vector
			if(this.modifiedRows.isEmpty())
				return(false);
			else
				return(true);
		}
	}
	// End of User Type Table model
	//============================================================================================================================================

	//============================================================================================================================================
	// End of User Type class functions
}
//==============================================================================================================================================
// End of User Type class
