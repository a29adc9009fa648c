/*
 * Shows the rows of tblRectificationType in a one-column editable JTable, fifty records per page,
 * and writes additions, edits and deletions back through DatabaseManager. The outer panel handles
 * layout, header-click sorting, the paging buttons and the add, save and delete actions. The inner
 * RectificationTypeModel builds the SQL, loads one page and keeps the display values, the ID keys
 * and the list of unsaved row indexes in step. Every search or page change reruns the full query
 * and skips forward to the start of the page instead of holding a result set open. Because the
 * model reports a whole-table change after loading, the panel reapplies column width, renderer and
 * editor after each load or reset.
 */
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
 * Editable list panel; callers are expected to call init() or find() to fill it, and save() before
 * leaving when modified() reports unsaved rows.
 */
class RectificationType extends JPanel
{
    private RectificationTypeModel rectificationTypeModel = new RectificationTypeModel();
    private JTable rectificationTypeTable = new JTable(rectificationTypeModel);
    private JScrollPane rectificationTypeTableScrollPane = new JScrollPane(rectificationTypeTable);

    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel  navigateLabel = new JLabel();

    /**
     * Model index of the column the query sorts by; only column 0 exists, so only 0 produces an
     * ORDER BY clause.
     */
    private int    sortColumn = 0;
    /**
     * Appended as-is to the SQL ORDER BY clause, so it must only ever hold "asc" or "desc", which
     * the header click handler guarantees.
     */
    private String sortDirection = "asc";

    RectificationType() 
    {
    	// Configures the table and its header listener before the scroll pane is placed in the
    	// layout.
    	resultsTable();
    	
    	// create navigation panel
    	JPanel navigationPanel = setupNavigationPanel();

		// setup box layout manager
		Box workBox = Box.createVerticalBox();
		// The table and the navigation row each get their own horizontal box so they stack cleanly
		// inside the vertical work box.
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
	    	
		// add components to work box
		detailBox.add(rectificationTypeTableScrollPane);
		navigationBox.add(navigationPanel);
	    	
	    // fill the vertical work box with additional components
		// to achieve spacings and margins
		workBox.add(Box.createVerticalStrut(30));
		// Gives a 30 pixel top margin, then the table, a 5 pixel gap, and the navigation row below
		// it.
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
	    	
	    // add vertical work box to the panel
		add(workBox);
    }
    
    private void resultsTable()
    {
		// The 250 pixel viewport width matches the preferred width that setColumnSizes gives the
		// single column.
		rectificationTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
		
		setColumnSizes();
		setColumnCells();
		
		rectificationTypeTable.setShowHorizontalLines(false);
		
		// create a mouse listener to recognize the mouse clicks on the table header
		JTableHeader th = rectificationTypeTable.getTableHeader();
		
	    // Clicking a header cell re-sorts by that column and reruns the search from the first
	    // page.
	    th.addMouseListener(new MouseAdapter() 
	    {
	    	@Override
	        public void mouseClicked(MouseEvent e) 
	    	{
	    		TableColumnModel columnModel = rectificationTypeTable.getColumnModel();
	    		
	    		// Translates the click x position into a view column, then into a model column, so
	    		// sorting still works if columns are dragged into a different order.
	    		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
	    		
	    		int column = rectificationTypeTable.convertColumnIndexToModel(viewColumn);
	    		
	    		// A click that lands outside any column gives -1 and is ignored; double clicks are
	    		// also ignored.
	    		if (e.getClickCount() == 1 && column != -1) 
	    		{
	    			// Clicking the current sort column flips between asc and desc, for example asc
	    			// becomes desc; clicking a different column always starts at asc.
	    			if (column == sortColumn) 
	    			{
	    				if (sortDirection.equals("asc"))
	    					sortDirection = "desc";
	    				else
	    					sortDirection = "asc";
	    			}
	    			else 
	    			{
	    				// first click of a new sort column
	    				sortDirection = "asc"; 
	    			}
	    			
	    			// Set only after the comparison above, which needs the previous sort column.
	    			sortColumn = column; 
	    			
	    			// re-execute the search criteria
	    			find();
	    		}
	        }
	    });
    }
    
	// create navigation panel and button
	private JPanel setupNavigationPanel() 
	{
		// Both buttons start disabled; find() and the page handlers enable them once it is known
		// whether earlier or later pages exist.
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
    	
    	// Loads the page before the current one, then reapplies column setup because the model's
    	// full-table change event rebuilds the table columns.
    	navigateBack.addActionListener(new ActionListener() 
    	{
    	    public void actionPerformed(ActionEvent ae) 
    	    {
    	      try
    	      {
    	    	navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	    	
    	        // May return without changing anything, either on the first page or when pending
    	        // edits are not saved by Params.navigation.
    	        rectificationTypeModel.previousRecordSet();
    	        
    	        navigateBack.setCursor(Cursor.getDefaultCursor());
    	        
    	        setColumnSizes();
    	        setColumnCells();
    	        
    	        // Puts the selection on the first row of the freshly loaded page so keyboard focus
    	        // has a target.
    	        rectificationTypeTable.addRowSelectionInterval(0, 0);
    	        rectificationTypeTable.requestFocus();
    	        
			    // Back is available on every page whose first record is not record 1.
			    if (rectificationTypeModel.getFirstRecordSetRow() == 1)
			    	navigateBack.setEnabled(false);
			    else
    	    	  	navigateBack.setEnabled(true);
    	    	
    	    	if (rectificationTypeModel.getEndOfRecords())
			    	navigateForward.setEnabled(false);
			    else
    	    	  	navigateForward.setEnabled(true);
    	      } 
    	      catch (Exception e)
    	      {
    			// sql error
    			javax.swing.JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
    	      }
    	    }
    	});
    	
    	// Mirror of the back handler: loads the next page and refreshes the column setup and the
    	// button states.
    	navigateForward.addActionListener(new ActionListener() 
    	{
    	    public void actionPerformed(ActionEvent ae) 
    	    {
    	      try
    	      {
    	    	navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	    	
    	        rectificationTypeModel.nextRecordSet();
    	        
    	        navigateForward.setCursor(Cursor.getDefaultCursor());
    	        
    	        setColumnSizes();
    	        setColumnCells();
    	        
    	        rectificationTypeTable.addRowSelectionInterval(0, 0);
    	        rectificationTypeTable.requestFocus();
    	        
			    if (rectificationTypeModel.getFirstRecordSetRow() == 1)
			    	navigateBack.setEnabled(false);
			    else
    	    	  	navigateBack.setEnabled(true);
    	    	
    	    	// Forward stays enabled until loadRecordSet has found that no rows follow the
    	    	// current page.
    	    	if (rectificationTypeModel.getEndOfRecords())
			    	navigateForward.setEnabled(false);
			    else
    	    	  	navigateForward.setEnabled(true);
    	      } 
    	      catch (Exception e)
    	      {
    			// sql error
    			javax.swing.JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
    	      }
    	    }
    	});
    	
    	// The label sits left and the two buttons sit right, with the grid layout splitting the
    	// row into two equal halves.
    	JPanel navLabelPanel = new JPanel();
    	navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);
		
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}
    
   	/**
   	 * Reapplied after each load because a full-table change makes the JTable recreate its columns,
   	 * which drops the preferred width.
   	 */
   	private void setColumnSizes()
   	{
   		TableColumn column = null;
   		
   		column = rectificationTypeTable.getColumnModel().getColumn(0);
   		column.setPreferredWidth(250);
   	}
   	
   	private void setColumnCells()
   	{
   		// center the column header text
   		TableCellRenderer headerRenderer = rectificationTypeTable.getTableHeader().getDefaultRenderer();
   		
   		// The header renderer comes from the look and feel, so it is only styled when it is a
   		// DefaultTableCellRenderer.
   		if (headerRenderer instanceof DefaultTableCellRenderer)
   		{
               ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Rectification Types");
   			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
   		}
   		
   		// A new renderer and editor are installed each time, since recreated columns lose the ones
   		// set before.
   		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();   		
   		renderer.setToolTipText("Rectification type");
   		renderer.setHorizontalAlignment(JLabel.LEFT);
   		
   		rectificationTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
   		
   		TextField rectificationType = new TextField();
   		CellEditor editor = new CellEditor(rectificationType);
   		// Editing starts on a single click instead of the default double click.
   		editor.setClickCountToStart(1);
   		rectificationTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);
   	}
   	
   	/**
   	 * Moves the viewport so the top-left corner of the given row is at the top of the visible
   	 * area, which works for rows above or below the current view.
   	 */
   	private void scrollRowToVisible(int row)
   	{
   		JViewport viewport = rectificationTypeTableScrollPane.getViewport();
   		Rectangle rect = rectificationTypeTable.getCellRect(row, 0, true);
   		viewport.setViewPosition(rect.getLocation());
   		Params.frame.repaint();
   	}
   	
	/**
	 * Deferred with invokeLater so editing begins after the table has processed the pending row
	 * insertion and selection changes.
	 */
	private void editCell(final int row, final int column)
	{
	 	EventQueue.invokeLater(new Runnable() 
		{
	 		public void run() 
			{
	 			// Focus goes to the table and then to the editor component itself so typed keys
	 			// reach the text field; the cast expects the column's editor to be a
	 			// DefaultCellEditor.
	 			rectificationTypeTable.editCellAt(row, column);
	 			rectificationTypeTable.requestFocus();
	 			(((javax.swing.DefaultCellEditor)rectificationTypeTable.getCellEditor(
	 					row, column)).getComponent()).requestFocus();
			}
		});
	}
	
   	/**
   	 * Entry point used to fill the panel for the first time.
   	 */
   	public void init() 
   	{
   		find();
   	}
    
   	/**
   	 * Empties the model and hides the paging controls, leaving an empty table with its column
   	 * setup restored.
   	 */
   	public void clear() 
   	{
   		rectificationTypeModel.clear();
   		
   		setColumnSizes();
   		setColumnCells();
   		
   		navigateBack.setVisible(false);
   		navigateForward.setVisible(false);
   		navigateLabel.setVisible(false);
   	}
    
   	/**
   	 * Runs the query from the first page with the current sort and updates the paging controls to
   	 * match the result.
   	 */
   	public void find() 
   	{	
   		// The wait cursor is set on the frame, the panel and the header separately, because each
   		// component shows its own cursor while the pointer is over it.
   		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   		rectificationTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   		
    	try
		{
    		// A query error is shown in a dialog and the method carries on, so the row count test
    		// below decides what the user sees.
    		rectificationTypeModel.executeQuery();
		} 
		catch (Exception e)
		{
			// sql error
			javax.swing.JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
		} 
    		
   		setColumnSizes();
   		setColumnCells();
   		
		// With no rows the paging controls are hidden and the status line reports that nothing was
		// found.
		if (rectificationTypeModel.getRowCount() < 1)
		{
			// no result
			rectificationTypeModel.clear();
			
			rectificationTypeModel.clear();
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// select the first row
			rectificationTypeTable.addRowSelectionInterval(0, 0);
	   		// Back is always disabled here because a new search starts at record 1; forward is
	   		// enabled only when more records follow.
	   		rectificationTypeTable.requestFocus();
		
			navigateBack.setVisible(true);
	   		navigateForward.setVisible(true);
	   		navigateLabel.setVisible(true);
		
	   		navigateBack.setEnabled(false);
	
	   		if (!rectificationTypeModel.getEndOfRecords())
	   			navigateForward.setEnabled(true);
		}
		
   		// The cursors are restored in both outcomes, since query errors are caught above instead
   		// of leaving the method.
   		Params.frame.setCursor(Cursor.getDefaultCursor());
   		this.setCursor(Cursor.getDefaultCursor());
   		rectificationTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
   	}
   	
   	/**
   	 * Inserts an empty row directly below the selected row, or at the top when nothing is
   	 * selected, then opens it for editing.
   	 */
   	public void add() 
	{
		// stop editing to commit the typed values
		if (rectificationTypeTable.isEditing())
			((DefaultCellEditor)rectificationTypeTable.getCellEditor()).stopCellEditing();
		
		int rowId = 0;
		
		if (rectificationTypeTable.getSelectedRowCount() > 0)
		{
			// get row number of selection
			rowId = rectificationTypeTable.getSelectedRow();	
			// With row 3 selected the new row goes in at index 4; with no selection rowId stays 0.
			rowId = rowId + 1;
		}
		
		// The model shifts the indexes of unsaved rows at or after rowId before inserting, so they
		// keep pointing at the same data.
		rectificationTypeModel.addRow(rowId);
		
		setColumnSizes();
		setColumnCells();
		
		rectificationTypeTable.addRowSelectionInterval(rowId, rowId);
		// Scrolls so the new row is visible even when it lands outside the current view.
		scrollRowToVisible(rowId);
		
		editCell(rowId, 0);
	}
	
	/**
	 * Any database or validation error from the model is passed on to the caller; column setup is
	 * only reapplied after a successful save.
	 */
	public void save() throws Exception
	{			
		// stop editing to commit the typed values
		if (rectificationTypeTable.isEditing())
			((DefaultCellEditor)rectificationTypeTable.getCellEditor()).stopCellEditing();

    	try
		{
    		rectificationTypeModel.save();
		} 
		catch (Exception e)
		{
			throw e;
		} 
    		
   		setColumnSizes();
   		setColumnCells();
	}
	
	/**
	 * Deletes every selected row and leaves the row before the last deleted one selected; throws
	 * when nothing is selected.
	 */
	public void delete() throws Exception
	{				
		// stop editing to commit the typed values
		if (rectificationTypeTable.isEditing())
			((DefaultCellEditor)rectificationTypeTable.getCellEditor()).stopCellEditing();
			
		int rowId = 0;
		
		// check if there is actually a selection which can be deleted
		if (rectificationTypeTable.getSelectedRowCount() > 0)
		{
			// get row number of leading selection
			rowId = rectificationTypeTable.getSelectedRow();
		
			// The selected indexes are copied once before the loop, because the selection is
			// changed after each deletion.
			int[] selectRows = rectificationTypeTable.getSelectedRows();

			// delete all selected rows
			// delete must start at the end, otherwise the
			// row numbers change with every deletion
			for (int i = rectificationTypeTable.getSelectedRowCount()-1; i >= 0; i--)
			{
				// Walking from the highest index down keeps the lower indexes valid: with rows 2
				// and 5 selected, row 5 is deleted first, so row 2 still means the same row.
				rowId = selectRows[i];
				
				try
				{
					// A failure, such as a type still used by appointments, stops the loop; rows
					// already deleted in this call stay deleted.
					rectificationTypeModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
				
				// The selection is only set when rows remain, since selecting in an empty table
				// would have nothing to select.
				if (rectificationTypeModel.getRowCount() > 0)
				{
					// remove the current selection
					rectificationTypeTable.clearSelection();
					
					// select the row preceding the deleted one
					if (rowId == 0)
						rectificationTypeTable.addRowSelectionInterval(0, 0);
					else
						rectificationTypeTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
		}		
		else
		{
			// no row selected
			throw new Exception("No Row Selected");
		}
	}
	
	public boolean modified()
	{
		return rectificationTypeModel.modified();
	}
	
    /**
     * Holds one page of rows in memory, tracks where that page sits in the full result and writes
     * changes back to tblRectificationType.
     */
    class RectificationTypeModel extends AbstractTableModel
    {
    	/**
    	 * Rebuilt by executeQuery and rerun by each page move, so the current sort stays in effect
    	 * while paging.
    	 */
    	String   	query;  
    	String   	countQuery;  
    	ResultSet 	resultSet;
        
        String[] columnNames = {"Rectification Type"};

        /**
         * Parallel to keys: index i in rows holds the displayed name and index i in keys holds
         * that row's ID, or null for a row that is not yet saved.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>(); 

        /**
         * Table row indexes of rows that were added or edited since the last save or load; each
         * index appears at most once.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        boolean endOfRecords = false;
        /**
         * 1-based position in the full result of the first row on this page; 1 means the first
         * page.
         */
        int firstRecordSetRow = 1;
        /**
         * 1-based position of the last row loaded so far, or 0 before anything is loaded; the next
         * page starts just after it.
         */
        int lastRecordSetRow = 0;
        int numRecords = 0;
        /**
         * Number of rows on the current page, which is below the page size only on the last page.
         */
        int numCurrentSetRows = 0;
        /**
         * Page size; each load reads at most this many rows.
         */
        int numRecordSetRows = 50;
         
        public RectificationTypeModel() 
        {
        }

        /**
         * Builds both SQL strings from the current sort, refreshes the total count and loads the
         * first page.
         */
        public void executeQuery() throws Exception
        {   
			String        whereClause = null;
                
		        query =   " select ID, "
                        + "       Name "
                        + "from   tblRectificationType";
			
		        countQuery =   " select count(*) "
                             + "from   tblRectificationType";

			// With sortColumn 0 and "desc" the query ends in "order by Name desc".
			if (sortColumn == 0)
		        query = query + " order by Name " + sortDirection;
                        
            try
            {
            	// A count failure is only shown to the user; the page load below still runs and
            	// the label then shows the previous total.
            	getNumRecords();
            }
            catch (Exception e)
            {
            	// sql error
            	javax.swing.JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            }
            
            // Resetting these makes nextRecordSet treat the load as the first page and skip no
            // rows.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            	            
		    try
		    {
		    	nextRecordSet();
		    }
		    catch (Exception e)
		    {
		    	throw e;
		    }        
        }
        
        /**
         * Stores the row total from countQuery in numRecords, which the navigation label shows; if
         * the query returns no row the old value is kept.
         */
        public void getNumRecords() throws Exception
        {
        	try
		    {
	        	resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
	        	
	        	if (resultSet.next())
		        	numRecords = resultSet.getInt(1);
	        	resultSet.close();
		    }
		    catch (Exception e)
		    {
			    throw e;
		    }
        }
        
        /**
         * Loads the page that follows the last loaded row by rerunning the query and stepping past
         * the rows already shown.
         */
        public void nextRecordSet() throws Exception
        {
        	// Once endOfRecords is set there is no later page, so the request is ignored.
        	if (endOfRecords) return; 
        	
        	// save updated entries if there are any
        	if (!Params.navigation.saveModifications()) return;
        	
        	// Fresh vectors drop the old page, and the unsaved row list is cleared with it;
        	// saveModifications above is expected to have written it already.
        	rows = new Vector<Vector<Object>>();
        	keys = new Vector<Vector<Object>>();
        	
        	modifiedRows = new Vector<Integer>();
        	
        	try 
	        {
	            resultSet = DatabaseManager.executeQuery("db_statement", query);
	        }
	        catch (Exception e)
	        {
	        	throw e;
	        }
	        
		    // scroll to the start of the next record set
        	if (lastRecordSetRow > 0)
        	{
        		// Steps the cursor forward lastRecordSetRow times and ends with firstRecordSetRow
        		// one past it: with lastRecordSetRow 50 the loop runs 50 times and the new page
        		// starts at record 51.
        		firstRecordSetRow = 1;
        		
        		while (firstRecordSetRow <= lastRecordSetRow)
				{
        			resultSet.next();
					firstRecordSetRow++;
				}
        	}
        	
        	try
        	{
        		// Extends lastRecordSetRow by the number of rows read, for example from 50 to 100
        		// for a full page.
        		loadRecordSet();   			
        	}
        	catch (Exception e)
		    {
			    throw e;
		    }
        	
        	resultSet.close();
        }
        
        /**
         * Loads the page before the current one by rerunning the query and skipping to the start
         * of that page.
         */
        public void previousRecordSet() throws Exception
        {
        	// Already on the first page, so there is nothing earlier to load.
        	if (firstRecordSetRow == 1) return; 
        	
        	// save updated entries if there are any
        	if (!Params.navigation.saveModifications()) return;
        	
        	rows = new Vector<Vector<Object>>();
        	keys = new Vector<Vector<Object>>();
        	
        	modifiedRows = new Vector<Integer>();
    		
	        try 
	        {
	            resultSet = DatabaseManager.executeQuery("db_statement", query);
	        }
	        catch (Exception e)
	        {
	        	throw e;
	        }
	        
    		// Going back always leaves at least one page ahead, so endOfRecords is cleared.
    		if (firstRecordSetRow > 1)
    		{
    			endOfRecords = false;
    			
    			firstRecordSetRow = 1;
    			// The skip target is lastRecordSetRow minus the current page size minus one full
    			// page: with records 101 to 123 shown it is 123 - (23 + 50) = 50, so the cursor
    			// skips 50 rows and the page starts at 51.
    			while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
    				resultSet.next();
					firstRecordSetRow++;
				}
    			
    			// Rewinds lastRecordSetRow to the row before the new page, for example 50, so
    			// loadRecordSet counts up to 100.
    			lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
    		}
        	
        	try
        	{
        		loadRecordSet();
	        }
	        catch (Exception e)
	        {
	        	throw e;
	        }
	        
	        resultSet.close();
    	}
    	
       	/**
       	 * Reads up to numRecordSetRows rows from the current cursor position into rows and keys,
       	 * and updates the counters and the navigation label.
       	 */
       	private void loadRecordSet() throws Exception
    	{
       		numCurrentSetRows = 0;
	   		    		
	        // load next set of records
	        for (int row = 0; row < numRecordSetRows; row++)
		    {
		    	// A short read means the result is used up, so this is the last page.
		    	if (!resultSet.next()) 
	        	{
	        		// end of all result set records
	        		endOfRecords = true;
	        		break;
	        	}
	        		
	        	// key values
	        	long ID = resultSet.getLong(1);
	        	
	        	String name = resultSet.getString(2);
				// Names are trimmed on load; a null name stays null.
				if (name != null) name = name.trim();
				
	        	Vector<Object> newRow = new Vector<Object>();
	        	newRow.addElement(name);
	        	rows.addElement(newRow);
	        	
                Vector<Object> newKey = new Vector<Object>();
	        	// The ID is kept apart from the displayed name so it is never edited but is still
	        	// there for update and delete statements.
	        	newKey.addElement(new Long(ID));
	        	keys.addElement(newKey);
	        	
	        	numCurrentSetRows++;
				// Each row read moves the last-loaded position on by one; this counter carries the
				// paging across calls.
				lastRecordSetRow = lastRecordSetRow + 1;
	        }
	        
	        // a full record set may have been the last one
	        if (!endOfRecords && !resultSet.next())
	        	endOfRecords = true;
        	
        	try 
	        {
	            // A null event makes JTable treat the change as a structure change and rebuild its
	            // columns, which is why the panel reapplies column setup after loading.
	            fireTableChanged(null);
	        }
	        catch (Exception e)
	        {}
        	
        	// set the navigation label text 
		    RectificationType.this.navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " 
		    		+ getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    	}
        
        /**
         * Empties the page and the unsaved row list without touching the database or the paging
         * counters.
         */
        public void clear()
        {        	
        	rows = new Vector<Vector<Object>>();        	
        	keys = new Vector<Vector<Object>>();        	
        	modifiedRows = new Vector<Integer>();
        	
    		try 
    		{
	            fireTableChanged(null);
    		}
    		catch (Exception e)
    		{}
        }
        
        /**
         * Inserts an empty unsaved row at rowId and marks it as modified so the next save inserts
         * it.
         */
        public void addRow(int rowId)
        {
        	// adjust row number if row had been inserted before a modified one
        	for (int i = 0; i < modifiedRows.size(); i++)
        	{
        		int row = modifiedRows.elementAt(i).intValue();
        		
        		// Unsaved rows at or after the insert point move down one: with unsaved rows 0 and
        		// 3, inserting at 2 gives 0 and 4, and then 2 is added.
        		if (row >= rowId)
        			modifiedRows.setElementAt(new Integer(row + 1), i);
        	}
        	
        	// add new row to the table model
        	Vector<Object> newRow = new Vector<Object>();
        	// Both the name and the key start as null; the null key is what later marks the row as
        	// not yet stored in the database.
        	newRow.addElement(null);
        	rows.insertElementAt(newRow, rowId);
        	
        	Vector<Object> newKey = new Vector<Object>();
        	newKey.addElement(null);
        	keys.insertElementAt(newKey, rowId);

        	if (modifiedRows.indexOf(new Integer(rowId)) < 0)
        		modifiedRows.addElement(new Integer(rowId));
        	
        	try 
	        {
	            fireTableChanged(null);
	        }
	        catch (Exception e)
	        {}
        }
        
        /**
         * Removes one row from the page, and from the database first when the row is already
         * stored there.
         */
        public void deleteRow(int rowId) throws Exception
        {            
        	try 
	        {
            	// only rows stored in the database have to be deleted there
            	if (checkDBRow(rowId))
            	{
            		// key values
            		long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
            		
            		// Read only to name the rectification type in the error message when it is
            		// still in use.
            		String name = (String)getValueAt(rowId, 0);
             		if (name != null) name = name.trim();
            		
            		// check if rectification entry had been assigned
            		boolean assigned = false;
            		
               		// Any appointment that references this ID blocks the delete; the query only
               		// tests whether such a row exists.
               		String query = " select 0 "
                        		 + "from   tblAppointment "
                        		 + "where  RectificationTypeID = " + ID;
               		
               		try
        	        {
                    	ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                    	
                    	if (resultSet.next())
                    		assigned = true;
                        
                    	resultSet.close();
        	        }
        	        catch (Exception e)
        	        {
        	        	throw e;
        	        }
        	        
        	        // Throwing here leaves both the database row and the table row untouched.
        	        if (assigned)
        	        	// inform that the data could not be deleted
        	        	throw new Exception("Rectification type '" + name + "' has been assigned to one or more appointment(s)");
            		
            		String delete = " delete from tblRectificationType "
		                		  + "where  ID = " + ID;
            		
	            	try
		        	{
	            		// Runs only for stored rows; a row that was never saved is simply dropped
	            		// from memory.
	            		DatabaseManager.executeUpdate("db_statement", delete);
		        	}
		        	catch (Exception e)
		        	{
		        		throw e;
		        	}
	        	}
	        }
	        catch (Exception e)
	        {
	        	throw e;
	        }
        	
	        // adjust row number if row before a modified one had been deleted
        	if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
        		modifiedRows.remove(new Integer(rowId));
        		
        	for (int i = 0; i < modifiedRows.size(); i++)
        	{
        		int row = modifiedRows.elementAt(i).intValue();
        		
        		if (row > rowId)
        			modifiedRows.setElementAt(new Integer(row - 1), i);
        	}
        	
        	rows.removeElementAt(rowId);
        	keys.removeElementAt(rowId);
        	
        	// Unlike a full-table change, this row event keeps the table's columns, so no column
        	// setup has to be reapplied.
        	fireTableRowsDeleted(rowId,rowId);
        }
        
        /**
         * Writes each unsaved row, updating rows that already exist in the database and inserting
         * new ones; the unsaved list is cleared only if every row succeeds.
         */
        public void save() throws Exception
        {
			String saveStatement = "";
			
			// save all modified rows to the database
	        for (int row = 0; row < modifiedRows.size(); row++)
			{
	        	// get row number of modified row
	        	int rowId = modifiedRows.elementAt(row).intValue();
	        	
	        	// check for entry
	        	if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
	        	{
		        	// An empty name stops the whole save; rows written earlier in this loop stay
		        	// written and remain in the unsaved list.
		        	throw new Exception("Please enter a rectification type");
	        	}
	        	else
	        	{
	        		String name = (String)getValueAt(rowId, 0);
					// The trimmed name goes through StringManager.SQLStringFormat and is wrapped
					// in single quotes to form the SQL string literal.
					if (name != null) name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
			
					long ID = 0;
					
					try 
					{
		            	// update if the record already exists on the database
		            	if (checkDBRow(rowId))
		            	{
		            		// Existing rows keep their ID and only their name is updated.
		            		ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
		            		
		            		saveStatement = " update tblRectificationType "
										  + "set    Name = " + name
										  + " where\t ID = " + ID;
		            	
		            		DatabaseManager.executeUpdate("db_statement", saveStatement);
		            	}
		            	else
		            	{
		            		// get an ID from the key generator table
		            		try
		            		{
		            			// New rows get their ID from IDGenerator, which is stored in keys
		            			// at once so that the next save updates the row instead of
		            			// inserting it again.
		            			ID = IDGenerator.getID("tblRectificationType", "ID");
		    	            	setKeyValueAt(new Long(ID), rowId, 0);
				        	}
				        	catch (Exception e)
				        	{
				        		throw e;
				        	}
				        	
		            		// the record is not in the database - insert
		            		saveStatement = " insert into tblRectificationType "
		            					  + "  (ID, "
		            					  + "   Name) "
		            					  + "values (" + ID + "," + name + ")";

		            		DatabaseManager.executeUpdate("db_statement", saveStatement);
		            	}
		        	}
		        	catch (Exception e)
		        	{
		        		throw e;
		        	}
	        	}
			}
	        
		    // Reached only when no row threw, so the saved state now matches the table.
		    modifiedRows = new Vector<Integer>();
		}
        
       	/**
       	 * A row counts as stored when its key is non-null and the ID is still found in
       	 * tblRectificationType; new rows with a null key return false without any query.
       	 */
       	private boolean checkDBRow(int rowId) throws Exception
       	{
           	boolean DBrecord = false;
           	
           	// check if the record already exists on the database
           	if (getKeyValueAt(rowId, 0) != null)
           	{
           		long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
           		
           		try
    	        {
           			String query = " select 0 "
                        		 + "from   tblRectificationType "
                        		 + "where  ID = " + ID;
                   	
                	resultSet = DatabaseManager.executeQuery("db_statement", query);
                    	
                	if (resultSet.next())
                    	DBrecord = true;
                    	
                	resultSet.close();
    	        }
    	        catch (Exception e)
    	        {
    	        	throw e;
    	        }
           	}	 
           	
           	return DBrecord;
       	}
       	
     	public int getFirstRecordSetRow() { return firstRecordSetRow; } 
    	
     	public int getLastRecordSetRow() { return lastRecordSetRow; } 
    	
     	public int getNumCurrentSetRows() { return numCurrentSetRows; } 
    	
     	/**
     	 * Returns the total from the count query, not the page size; the navigation label shows it
     	 * as the "of" figure.
     	 */
     	public int getNumRecordSetRows() { return numRecords; } 
     	
     	public boolean getEndOfRecords() { return endOfRecords; } 
       	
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
      		if (columnNames[column] != null)
      			return columnNames[column];
      		else
      			return "";
      	}

      	public Class getColumnClass(int column) 
      	{
      		if (column == 0)
      			return String.class;
      		else 
      			return Object.class;
      	}

      	/**
      	 * Every cell is editable; editing goes through setValueAt, which records the row as
      	 * unsaved.
      	 */
      	public boolean isCellEditable(int row, int column) 
      	{
      		return true;
      	}

      	/**
      	 * Reads the name vector for the row; an index outside the page throws from
      	 * Vector.elementAt.
      	 */
      	public Object getValueAt(int aRow, int aColumn) 
      	{
      		Vector<Object> row = rows.elementAt(aRow);
      		return row.elementAt(aColumn);
      	}
      	
		/**
		 * Same layout as getValueAt but reads the parallel keys vector, whose single column holds
		 * the ID.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) 
		{
      		Vector<Object> key = keys.elementAt(aRow);
      		return key.elementAt(aColumn);
      	}

      	/**
      	 * Marks the row as unsaved once, however often it is edited, before storing the new value.
      	 */
      	public void setValueAt(Object value, int row, int column) 
      	{
      		if (modifiedRows.indexOf(new Integer(row)) < 0)
        		modifiedRows.addElement(new Integer(row));
      		
      		Vector<Object> dataRow = rows.elementAt(row);
      		dataRow.setElementAt(value, column);
      		
   			// inform the view of the changed data
      		fireTableCellUpdated(row, column);
      	}

       	/**
       	 * Changes only the hidden key and fires no event, since keys are never shown.
       	 */
       	public void setKeyValueAt(Object value, int row, int column) 
      	{
      		Vector<Object> keyRow = keys.elementAt(row);
      		keyRow.setElementAt(value, column);
      	}

       	/**
       	 * True while at least one row has been added or edited since the last successful save,
       	 * load or clear.
       	 */
       	public boolean modified()
        {
        	if (modifiedRows.isEmpty())
        		return false;
        	else
        		return true;
        }
    }    
}
