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

/**
 * Provides property type input and maintenance facilities
 *
 */
class PropertyType extends JPanel
{
	// Input components
	private PropertyTypeModel propertyTypeModel = new PropertyTypeModel();
	private JTable propertyTypeTable = new JTable(propertyTypeModel);
	private JScrollPane propertyTypeTableScrollPane = new JScrollPane(propertyTypeTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	// Sort order
	private int sortColumn = 0;
	private String sortDirection = "asc";
	
	/**
	 * Constructor
	 */
	PropertyType()
	{
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
		// Set up main panel layout
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		// Add components to detail panel
		detailBox.add(propertyTypeTableScrollPane);
		
		// Add components to navigation panel
		navigationBox.add(navigationPanel);
		
		// Add components to main panel
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		// Add main panel to this
		add(workBox);
	}
	
	/**
	 * Create a table to display a list of entered property types
	 */
	private void resultsTable()
	{
		propertyTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
		setColumnSizes();
		setColumnCells();
		propertyTypeTable.setShowHorizontalLines(false);
		
		// Get table header
		JTableHeader tableHeader = propertyTypeTable.getTableHeader();
		// Add mouse listener for the table header column
		tableHeader.addMouseListener(new MouseAdapter()
		{
			// Sort when the mouse button is clicked
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = propertyTypeTable.getColumnModel();
				// getColumnIndexAtX returns -1 for a click beyond the last column. Such clicks are
				// ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = propertyTypeTable.convertColumnIndexToModel(viewColumn);
				if(e.getClickCount() == 1 && column != -1)
				{
					// A click on the current sort column reverses the direction. A click on
					// another column starts ascending. find then reloads from the first set.
					if(column == sortColumn)
					{
						if(sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";
					sortColumn = column;
					
					find();	
				}
			}
		});			
	}
	
	/**
	 * Sets up the panel containing the buttons to access previous and next record sets
	 * @return JPanel
	 */
	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		// Fetch and display previous record set
		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					propertyTypeModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
				
					// Selecting row 0 requires the reloaded set to hold at least one row.
					propertyTypeTable.addRowSelectionInterval(0, 0);
					propertyTypeTable.requestFocus();
					// Back is available only when the displayed set does not start at row 1.
					if(propertyTypeModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if(propertyTypeModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	
		// Fetch and display next record set
		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					propertyTypeModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
				
					propertyTypeTable.addRowSelectionInterval(0, 0);
					propertyTypeTable.requestFocus();
					if(propertyTypeModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					if(propertyTypeModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e)
				{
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
	 * Sets the size of the table columns
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = propertyTypeTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}
	
	/**
	 * Defines renderers and editors for the table cells in each column
	 */
	private void setColumnCells()
	{
		// Set property type column heading
		TableCellRenderer headerRenderer = propertyTypeTable.getTableHeader().getDefaultRenderer();
		// The header's default renderer depends on the look and feel, so it is adjusted only when
		// it is a DefaultTableCellRenderer.
		if(headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Property Types");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		// Define property type column cells
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Property type");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		propertyTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		TextField propertyType = new TextField();
		CellEditor editor = new CellEditor(propertyType);
		// A single click starts editing.
		editor.setClickCountToStart(1);
		(propertyTypeTable.getColumnModel().getColumn(0)).setCellEditor(editor);
	}
	
	/**
	 * Ensure a table row is in view
	 * @param row
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = propertyTypeTableScrollPane.getViewport();
		// The view moves so the new row's cell is at the top-left of the viewport.
		Rectangle rect = propertyTypeTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/**
	 * Ensure cell is in edit mode
	 * @param row
	 * @param column
	 */
	private void editCell(final int row, final int column)
	{
		// Ensure cell is in edit mode once pending events are processed
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// editCellAt runs after pending events, so the table has processed the model
				// change and the recreated editor before editing starts.
				propertyTypeTable.editCellAt(row, column);
				propertyTypeTable.requestFocus();
				((DefaultCellEditor) propertyTypeTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}
	
	/**
	 * Initialise
	 */
	public void init()
	{	
		find();
	}

	/**
	 * Clear results table
	 */
	public void clear()
	{
		propertyTypeModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	/**
	 * Search of property types
	 */
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		propertyTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Execute the query
		try
		{
			propertyTypeModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		setColumnSizes();
		setColumnCells();
		
		// Display the first record set
		if(propertyTypeModel.getRowCount() < 1)
		{
			propertyTypeModel.clear();
			propertyTypeModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			propertyTypeTable.addRowSelectionInterval(0, 0);
			propertyTypeTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// The first set always starts at row 1, so Back starts disabled.
			navigateBack.setEnabled(false);

			if(propertyTypeModel.getEndOfRecords() == false)
				navigateForward.setEnabled(true);
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		propertyTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}
	
	public void add()
	{
		// Stop cell editor
		if(propertyTypeTable.isEditing())
			((DefaultCellEditor) propertyTypeTable.getCellEditor()).stopCellEditing();

		// The new row goes directly below the selected row, or at the top when nothing is
		// selected.
		int rowId = 0;
		if(propertyTypeTable.getSelectedRowCount() > 0)
		{
			rowId = propertyTypeTable.getSelectedRow();
			rowId++;
		}
		
		// Insert row
		propertyTypeModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		
		// Select and scroll to new row
		propertyTypeTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		
		// Ensure cell is in edit mode
		editCell(rowId, 0);
	}
	
	/**
	 * Save property types
	 * @throws Exception
	 */
	public void save() throws Exception
	{
		// Stop cell editor so the edited value is saved
		if(propertyTypeTable.isEditing())
			((DefaultCellEditor) propertyTypeTable.getCellEditor()).stopCellEditing();

		try
		{
			propertyTypeModel.save();
		}
		catch(Exception e)
		{
			throw e;
		}

		// Redraw table
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * Delete selected property types
	 * @throws Exception
	 */
	public void delete() throws Exception
	{
		// Stop cell editor
		if(propertyTypeTable.isEditing())
			((DefaultCellEditor) propertyTypeTable.getCellEditor()).stopCellEditing();

		int rowId = 0;
		if(propertyTypeTable.getSelectedRowCount() > 0)
		{
			rowId = propertyTypeTable.getSelectedRow();
			// Delete the selected rows starting from bottom
			int[] selectRows = propertyTypeTable.getSelectedRows();
			// Rows are removed from the highest selected index down, so the indexes still to be
			// processed stay valid. With rows 1, 3 and 4 selected, the order is 4, 3, 1.
			for(int i = propertyTypeTable.getSelectedRowCount() - 1; i >= 0; i--)
			{	
				rowId = selectRows[i];
				
				// Delete selected row
				try
				{
					// An exception ends the loop, but rows already processed stay deleted, because
					// deleteRow removes saved rows from the database at once.
					propertyTypeModel.deleteRow(rowId);
				}
				catch(Exception e)
				{
					throw e;
				}
	
				if(propertyTypeModel.getRowCount() > 0)
				{
					// Ensure another entry is selected
					propertyTypeTable.clearSelection();
					if(rowId == 0)
					{
						// Retain selection on first row
						propertyTypeTable.addRowSelectionInterval(0,0);
					}
					else
					{
						// Select the preceding row
						propertyTypeTable.addRowSelectionInterval(rowId - 1,rowId - 1);			
					}			
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	public boolean modified()
	{
		return propertyTypeModel.modified();
	}
	
	/**
	 * Property types table model
	 * 
	 */
	class PropertyTypeModel extends AbstractTableModel
	{
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames =
		{
			"Property Type"
		};
		/**
		 * rows and keys are parallel by index. keys holds the tblPropertyType ID, or null for a
		 * row not yet saved. modifiedRows holds indexes into the current set and must be shifted
		 * whenever a row is inserted or removed.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;
		
		/**
		 * Constructor
		 */
		public PropertyTypeModel()
		{
		}
			
		/**
		 * Execute search and obtain number of records found
		 * @throws Exception
		 */
		public void executeQuery() throws Exception
		{
			String whereClause = null;

			query = " select ID,"
				+ "        Name"
				+ " from   tblPropertyType";

			countQuery = " select count(*)"
				+ " from   tblPropertyType";

			// Only "asc" or "desc" can reach sortDirection, so only those two words are appended
			// to the SQL.
			if(sortColumn == 0)
				query += " order by Name " + sortDirection;
				
			// Obtain total number of matching records
			try
			{
				// A failed count is reported, but the first set is still fetched, and numRecords
				// keeps its previous value.
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// Fetch first set of matching records
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try
			{
				nextRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		
		/**
		 * Obtain the total number of matching records
		 * @throws Exception
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				// If the count query returns no row, numRecords is left unchanged.
				if(resultSet.next() == true)
					numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch(Exception ex)
			{
				throw ex;
			}
		}
		
		/**
		 * Obtain next group of records
		 * @throws Exception
		 */
		public void nextRecordSet() throws Exception
		{
			// Return if all records accessed
			if(endOfRecords == true)
				return;
	
			// Return if current modifications not saved
			if(Params.navigation.saveModifications() == false)
				return;
				
			// Clear table models
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
	
			try
			{
				// Execute query again
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch(Exception ex)
			{
				throw ex;
			}

			// Skip records previously displayed
			if(lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}
	
			// Display next group of records
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
			resultSet.close();
		}
		
		/**
		 * Obtain previous group of records
		 * @throws Exception
		 */
		public void previousRecordSet() throws Exception
		{
			// Return if first record set currently displayed
			if(firstRecordSetRow == 1)
				return;

			// Return if current modifications not saved
			if(Params.navigation.saveModifications() == false)
				return;
			
			// Clear table models
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
	
			try
			{
				// Execute query again
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch(Exception ex)
			{
				throw ex;
			}

			// Skip records preceding the previous group
			if(firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				// The skip count steps back one full set from the first row currently shown.
				// Showing rows 101 to 130 (lastRecordSetRow 130, numCurrentSetRows 30) skips 130 -
				// (30 + 50) = 50 rows, so loadRecordSet then shows rows 51 to 100.
				while(firstRecordSetRow <= lastRecordSetRow - ( numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow must drop by the same amount before loading, because
				// loadRecordSet adds one per row fetched, giving 50 + 50 = 100 in the example.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
	
			// Display previous group of records
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
			resultSet.close();
		}
				
		/**
		 * Load and display a set of records
		 * @throws Exception
		 */
		private void loadRecordSet() throws Exception
		{
			// Fetch records
			numCurrentSetRows = 0;

			for(int row = 0; row < numRecordSetRows; row++)
			{
				if(resultSet.next() == false)
				{
					endOfRecords = true;
					break;
				}
				
				// Fetch property type details
				long ID = resultSet.getLong(1);
				String name = resultSet.getString(2);
				if(name != null)
					name = name.trim();
										
				// Add row details to table model
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++; 
				lastRecordSetRow++;
			}

			// A full set may have been the last one
			if(numCurrentSetRows == numRecordSetRows && resultSet.next() == false)
				endOfRecords = true;

			// Display table model
			try
			{
				// JTable treats a null event as a structure change: it rebuilds its columns and
				// clears the selection. That is why every reload is followed by setColumnSizes,
				// setColumnCells and a fresh row selection.
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}

			// The bracketed figure is numRecords, the total from countQuery, not the set size.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
		/**
		 * Clear display
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Display table model
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
		}
		
		/**
		 * Add empty row for data entry
		 * @param rowId
		 */
		public void addRow(int rowId)
		{
			// Adjust modified rows to allow for the new row
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if(row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			// Insert empty row into display
			Vector<Object> newRow = new Vector<Object>();
			// The null key makes checkDBRow return false, so save inserts this row with a new ID.
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			
			// Add new row to modified rows list
			if(modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
	
			// Display table model
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
		}
		
		/**
		 * Delete property type immediately
		 * @param rowId
		 * @throws Exception
		 */
		public void deleteRow(int rowId) throws Exception
		{
			// If row has previously been entered to the database then delete it immediately
			try
			{			
				// Only rows whose key exists on the database are deleted there, and a row
				// referenced by tblJob is refused. Unsaved rows are only removed from the display.
				if(checkDBRow(rowId) == true)
				{
					// Fetch property type details
					long ID = (Long) getKeyValueAt(rowId, 0); 
					String name = (String) getValueAt(rowId, 0);
					if(name != null)
						name = name.trim();
					
					// Check if property type currently used by one or more jobs
					boolean assigned = false;
					ResultSet resultSet;
					String query = " select 0"
						+ " from   tblJob"
						+ " where  PropertyTypeID = " + ID;
					try
					{
						resultSet = DatabaseManager.executeQuery("db_statement", query);
						if(resultSet.next() == true)
							assigned = true;
						resultSet.close();
					}
					catch(Exception ex)
					{
						throw ex;
					}

					if(assigned == true)
					{
						throw new Exception("Property type '" + name + "' has been assigned to one or more job(s)");
					}
					else
					{
						// Delete property type immediately
						String delete = " delete from tblPropertyType"
							+ " where  ID = " + ID;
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
			}
			catch(Exception e)
			{
				throw e;
			}
			
			// Remove row from modified rows list
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
	
			// Adjust modified rows to allow for the deleted row
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if(row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}
		
			// Remove deleted row from display
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}
		
		/**
		 * Save new and modified property types
		 * @throws Exception
		 */
		public void save() throws Exception
		{
			String saveStatement = "";

			// Save property types modified
			for(int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = modifiedRows.elementAt(row).intValue();
				
				// Check property type name present
				if(((String) getValueAt(rowId, 0)) == null || ((String) getValueAt(rowId, 0)).equals(""))
					throw new Exception("Please enter a property type");
				
				// Fetch property type details
				String name = (String) getValueAt(rowId, 0);
				if(name != null)
					name = '\'' + StringManager.SQLStringFormat(name.trim()) + '\'';
				long ID = 0;
				
				try
				{
					// Determine if property type already exists on database
					if(checkDBRow(rowId) == true)
					{
						// Update existing entry
						ID = (Long) getKeyValueAt(rowId, 0);

						saveStatement = " update tblPropertyType"
							+ " set    Name = " + name
							+ " where	 ID = " + ID;

						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
					else
					{
						// Generate a unique property type ID
						try
						{
							ID = IDGenerator.getID("tblPropertyType", "ID");
							// The new ID is stored in the row's key, so a retry after a later
							// failure updates this row rather than inserting it twice.
							setKeyValueAt(new Long(ID), rowId, 0);
						}
						catch(Exception e)
						{
							throw e;
						}
						
						// Insert new entry
						saveStatement = " insert into tblPropertyType"
							+ "   (ID,"
							+ "    Name)"
							+ " values"
							+ " (" + ID
							+ "," + name + ")";

							DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}

			// The list is cleared only after every modified row has been written.
			modifiedRows = new Vector<Integer>();
		}
		
		/**
		 * Determine if row has previously been entered to the database
		 * @param rowId
		 * @return boolean
		 * @throws Exception
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
						
			// A null key returns false without a query. A key whose row is no longer on the
			// database also returns false, so save inserts it under a new ID.
			if(getKeyValueAt(rowId, 0) != null)
			{
				// Fetch property type details
				long ID = (Long) getKeyValueAt(rowId, 0);
				
				try
				{
					// Check whether property type currently exists on database
					String query = " select 0"
						+ " from   tblPropertyType"
						+ " where  ID = " + ID;

					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if(resultSet.next() == true)
						DBrecord = true;
					
					resultSet.close();
				}
				catch(Exception ex)
				{
					throw ex;
				}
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
	
		public int getNumRecordSetRows()
		{
			return numRecords;
		}
		
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}
		
		/**
		 * Get the number of columns in the results table
		 * @return int
		 */
		public int getColumnCount()
		{
			return columnNames.length;
		}

		/**
		 * Get the number of rows in the results table
		 * @return int
		 */
		public int getRowCount()
		{
			return rows.size();
		}
		
		/**
		 * Get the name of the column at columnIndex
		 */
		public String getColumnName(int column)
		{
			// A null column name is shown as an empty heading.
			if(columnNames[column] != null)
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}
		
		/**
		 * Get the class of the cell values in the column
		 */
		public Class getColumnClass(int column)
		{
			if(column == 0)
			{
				return String.class;
			}
			else
			{
				return Object.class;
			}
		}
			
		/**
		 * Returns true if the cell at rowIndex and columnIndex is editable.
		 * Otherwise, setValueAt() on the cell will not change the value of that cell.
		 */
		public boolean isCellEditable(int row, int column)
		{
			// Every cell accepts edits, so setValueAt marks the row modified.
			return true;
		}

		/**
		 * Return the value for the cell at columnIndex and rowIndex
		 * @param aRow
		 * @param aColumn
		 * @return Object
		 */
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		/**
		 * Return the key value for the cell at columnIndex and rowIndex
		 * @param aRow
		 * @param aColumn
		 * @return Object
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		/**
		 * Set the value for the cell at columnIndex and rowIndex
		 * @param value
		 * @param row
		 * @param column
		 */
		public void setValueAt(Object value, int row, int column)
		{
			// Add row to modified rows list
			if(modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));
			
			// Update display row
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);		
			
			fireTableCellUpdated(row, column);
		}
		
		/**
		 * Sets the key value for the cell at rowIndex and columnIndex
		 * @param value
		 * @param row
		 * @param column
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified()
		{
			// True when any row has been added or edited since the set was loaded or saved.
			if(modifiedRows.isEmpty())
				return false;
			else
				return true;
		}
	}
}
