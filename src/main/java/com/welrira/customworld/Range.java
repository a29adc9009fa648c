/*
 * Lets the user browse, sort, add, rename and delete the range names held in tblRange, shown as a
 * one-column editable table with paging controls below it. The outer panel turns header clicks,
 * button presses and the public find, add, save and delete calls into calls on the inner
 * RangeModel. After model refreshes it sets the column width, renderer and editor again, because a
 * full refresh rebuilds the table's columns. RangeModel reads fifty rows at a time by re-running
 * the same ordered query and skipping the rows already passed, and keeps names and IDs in parallel
 * vectors. Edited or inserted rows are tracked by index until save writes them, and paging first
 * asks Params.navigation to save them, staying put if that is refused. Call init or find before
 * paging, since find builds the queries the page buttons reuse.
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
 * Panel with the range table above a navigation strip that holds a "Records x to y [of n]" label
 * and back/forward buttons; every database action goes through the nested model.
 */
class Range extends JPanel
{
    /**
     * A single model instance is shared by the table, the header sort listener and the page
     * buttons; its rows vector is replaced on every page load.
     */
    private RangeModel          rangeModel = new RangeModel();
    
    private JTable              rangeTable         = new JTable( rangeModel );
    
    private JScrollPane         rangeTableScrollPane = new JScrollPane( rangeTable );
    
    private JButton             navigateBack;
    private JButton             navigateForward;
    
    private JLabel              navigateLabel      = new JLabel();
    
    /**
     * Model index of the column the query is ordered by; only column 0 exists, and executeQuery
     * adds an order by only when this is 0.
     */
    private int                 sortColumn         = 0;
    /**
     * Holds either "asc" or "desc" and is appended straight into the order by clause.
     */
    private String              sortDirection      = "asc";
    
    /**
     * The table and navigation strip are built first so the buttons exist before being laid out;
     * the 30-pixel strut pads the top and the 5-pixel strut separates the table from the buttons.
     * No data is loaded here; init or find does that.
     */
    Range()
    {
        this.resultsTable();   
        
        JPanel navigationPanel = this.setupNavigationPanel();
        
        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();
        
        detailBox.add( rangeTableScrollPane );
        
        navigationBox.add( navigationPanel );
        
        workBox.add( Box.createVerticalStrut( 30 ) );
        workBox.add( detailBox );
        workBox.add( Box.createVerticalStrut( 5 ) );
        workBox.add( navigationBox );
        
        add( workBox );
    }
    
    private void resultsTable()
    {
        // The 250 by 370 viewport fixes the visible area, so a 50-row page scrolls inside the
        // pane.
        rangeTable.setPreferredScrollableViewportSize( new Dimension( 250, 370 ) );
        
        this.setColumnSizes();
        this.setColumnCells();
        
        rangeTable.setShowHorizontalLines( false );
        
        JTableHeader th = rangeTable.getTableHeader();
        
        // Header clicks re-sort by querying the database again rather than sorting locally, so
        // every sort restarts at the first page.
        th.addMouseListener( new MouseAdapter() 
        {
            public void mouseClicked( MouseEvent e ) 
            {
                TableColumnModel columnModel = rangeTable.getColumnModel();
                
                // getColumnIndexAtX gives -1 for a click past the last column, and converting -1
                // to a model index still yields -1, which the test below rejects.
                int viewColumn = columnModel.getColumnIndexAtX( e.getX() );
                
                int column = rangeTable.convertColumnIndexToModel( viewColumn );
                
                // Only a click count of 1 acts: the second click of a double-click reports count 2
                // and is ignored, so a quick double-click toggles the direction once.
                if ( e.getClickCount() == 1 && column != -1 ) 
                {
                    // Clicking the column already sorted on flips the direction, e.g. asc to desc;
                    // clicking another column starts ascending.
                    if ( column == sortColumn )
                    {
                        if ( sortDirection.equals( "asc" ) )
                            sortDirection = "desc";
                        else
                            sortDirection = "asc";
                    }
                    else
                    {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    
                    // find runs executeQuery, which rebuilds the order by from the new sortColumn
                    // and sortDirection and resets paging to the first page.
                    find();
                }
            }
        });
    }
    
    private JPanel setupNavigationPanel()
    {
        navigateBack = new JButton( Images.backIcon );
        navigateForward = new JButton( Images.forwardIcon );
        
        navigateBack.setToolTipText( "Previous group of records" );
        navigateForward.setToolTipText( "Next group of records" );
        
        navigateBack.setPreferredSize( new Dimension( 22, 22 ) );
        navigateForward.setPreferredSize( new Dimension( 22, 22 ) );

        // Both buttons start disabled; find enables forward once it knows whether more pages
        // exist.
        navigateBack.setEnabled( false );
        navigateForward.setEnabled( false );
        
        navigateLabel.setFont( navigateLabel.getFont().deriveFont( Font.PLAIN ) );
        navigateLabel.setForeground( Color.black );
        
        navigateBack.addActionListener( new ActionListener() 
        {
            public void actionPerformed( ActionEvent ae ) 
            {
                try
                {
                    navigateBack.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                    
                    // previousRecordSet may return without loading anything, on the first page or
                    // when pending changes are not saved; the steps below then just refresh the
                    // current view.
                    rangeModel.previousRecordSet();
                    
                    navigateBack.setCursor( Cursor.getDefaultCursor() );
                    
                    // The model's full refresh rebuilds the table columns, so width, renderer and
                    // editor must be set again after each page load.
                    setColumnSizes();
                    setColumnCells();
                    
                    // The refresh also clears the table selection, so the first row is selected
                    // again to keep a row current for add and delete.
                    rangeTable.addRowSelectionInterval( 0, 0 );
                    rangeTable.requestFocus();
                    
                    // Button states follow the model: back only when the page does not start at
                    // record 1, forward only while rows remain after this page.
                    if ( rangeModel.getFirstRecordSetRow() == 1 )
                        navigateBack.setEnabled( false );
                    else
                        navigateBack.setEnabled( true );
                    
                    if ( rangeModel.getEndOfRecords() == true )
                        navigateForward.setEnabled( false );
                    else
                        navigateForward.setEnabled( true );
                }
                catch ( Exception e )
                {
                    JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
                }
            }
        });
        
        navigateForward.addActionListener( new ActionListener() 
        {
            public void actionPerformed( ActionEvent ae ) 
            {
                try
                {
                    navigateForward.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                    
                    // nextRecordSet skips the rows already shown and loads the next fifty, e.g.
                    // from records 1-50 to 51-100.
                    rangeModel.nextRecordSet();
                    
                    navigateForward.setCursor( Cursor.getDefaultCursor() );
                    
                    setColumnSizes();
                    setColumnCells();
                    
                    rangeTable.addRowSelectionInterval( 0, 0 );
                    rangeTable.requestFocus();
                    
                    if ( rangeModel.getFirstRecordSetRow() == 1 )
                        navigateBack.setEnabled( false );
                    else
                        navigateBack.setEnabled( true );
                    
                    if ( rangeModel.getEndOfRecords() == true )
                        navigateForward.setEnabled( false );
                    else
                        navigateForward.setEnabled( true );
                }
                catch ( Exception e )
                {
                    JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
                }
            }
        });
        
        // Label left-aligned in one grid cell and buttons right-aligned in the other; a GridLayout
        // of zero rows and two columns splits the width equally.
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        navLabelPanel.add( navigateLabel );
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) );
        navButtonPanel.add( navigateBack );
        navButtonPanel.add( navigateForward );
        JPanel navPanel = new JPanel();
        navPanel.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        navPanel.add( navLabelPanel );
        navPanel.add( navButtonPanel );
        
        return navPanel;
    }

    /**
     * Only column 0 exists; its width of 250 matches the viewport width, so the single column
     * fills it. Called after every full refresh, since rebuilt columns lose their width.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;

        column = rangeTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
    }
    
    /**
     * Renderer and editor are attached to column 0 each time this is called, because a full model
     * refresh replaces the column objects they were set on.
     */
    private void setColumnCells()
    {
        TableCellRenderer headerRenderer = rangeTable.getTableHeader().getDefaultRenderer();
        if ( headerRenderer instanceof DefaultTableCellRenderer )
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText( "Ranges" );
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment( JLabel.CENTER );
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText( "Range" );
        renderer.setHorizontalAlignment( JLabel.LEFT );
        rangeTable.getColumnModel().getColumn(0).setCellRenderer( renderer );

        TextField range = new TextField();
        CellEditor editor = new CellEditor( range );
        // Editing starts on a single click instead of the default double-click.
        editor.setClickCountToStart(1);
        rangeTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }
    
    /**
     * Moves the viewport so the row's top-left corner sits at the top of the view; add uses this
     * so the newly inserted row is shown.
     */
    private void scrollRowToVisible( int row )
    {
        JViewport viewport = rangeTableScrollPane.getViewport();
        Rectangle rect = rangeTable.getCellRect( row, 0, true );
        viewport.setViewPosition( rect.getLocation() );
        Params.frame.repaint();
    }
    
    /**
     * invokeLater runs this after the current event has finished, once the table has processed the
     * insertion and column rebuild; focus then goes to the editor's component so typing lands in
     * the cell.
     */
    private void editCell( final int row, final int column )
    {
        EventQueue.invokeLater( new Runnable() 
        {
            public void run() 
            {
                rangeTable.editCellAt( row, column );
                rangeTable.requestFocus();
                ( (DefaultCellEditor)rangeTable.getCellEditor(row, column) ).getComponent().requestFocus();
            }
        });
    }
    
    /**
     * First load, using whatever sort is currently set, ascending by name by default.
     */
    public void init()
    {
        this.find();
    }
    
    /**
     * Empties the table and hides the navigation without touching the database; pending
     * modifications are discarded.
     */
    public void clear()
    {
        rangeModel.clear();
        
        this.setColumnSizes();
        this.setColumnCells();
        
        navigateBack.setVisible( false );
        navigateForward.setVisible( false );
        navigateLabel.setVisible( false );
    }
    
    /**
     * Wait cursors on the frame, panel and header mark the database round-trip; a query error is
     * caught here, so all three are restored at the end either way. Example: 123 ranges load as
     * "Records 1 to 50 [of 123]" with back disabled and forward enabled.
     */
    public void find()
    {
        Params.frame.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        rangeTable.getTableHeader().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        
        try
        {
            rangeModel.executeQuery();
        }
        catch ( Exception e )
        {
            JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }
        
        this.setColumnSizes();
        this.setColumnCells();
        
        // With no rows loaded the navigation is hidden and the status line reports it, instead of
        // selecting a row.
        if ( rangeModel.getRowCount() < 1 )
        {
            rangeModel.clear();
            
            rangeModel.clear();
            this.setColumnSizes();
            this.setColumnCells();
            
            navigateBack.setVisible( false );
            navigateForward.setVisible( false );
            navigateLabel.setVisible( false );
            
            Params.navigation.setStatus( "No matching entries found" );
        }
        else
        {
            rangeTable.addRowSelectionInterval( 0, 0 );
            rangeTable.requestFocus();
            
            navigateBack.setVisible( true );
            navigateForward.setVisible( true );
            navigateLabel.setVisible( true );
            
            // A fresh query always starts at record 1, so there is no previous page; forward is
            // only ever enabled here, never disabled.
            navigateBack.setEnabled( false );
            
            if ( rangeModel.getEndOfRecords() != true )
                navigateForward.setEnabled( true );
        }
        
        Params.frame.setCursor( Cursor.getDefaultCursor() );
        this.setCursor( Cursor.getDefaultCursor() );
        rangeTable.getTableHeader().setCursor( Cursor.getDefaultCursor() );
    }
    
    public void add()
    {
        // Stopping the editor commits the text being typed into the model, so that row is marked
        // modified before the insert shifts indexes.
        if ( rangeTable.isEditing() )
            ( (DefaultCellEditor)rangeTable.getCellEditor() ).stopCellEditing();
        
        // The new row goes just below the selected row, or at the top when nothing is selected;
        // e.g. selected row 4 inserts at 5.
        int rowId = 0;
        
        if ( rangeTable.getSelectedRowCount() > 0 )
        {
            rowId = rangeTable.getSelectedRow();
            rowId++;
        }
        
        // The new row has a null name and a null ID and is marked modified, so save will insert
        // it.
        rangeModel.addRow( rowId );
        
        this.setColumnSizes();
        this.setColumnCells();
        
        rangeTable.addRowSelectionInterval( rowId, rowId );
        
        this.scrollRowToVisible( rowId );
        
        this.editCell( rowId, 0 );
    }
    
    public void save() throws Exception
    {
        // Commits any in-progress edit so it is part of what is saved.
        if ( rangeTable.isEditing() )
            ( (DefaultCellEditor)rangeTable.getCellEditor() ).stopCellEditing();
        
        try
        {
            // Errors, including "Please enter a range" for a blank name, go to the caller; the
            // modified list is kept, as the model clears it only after writing every row.
            rangeModel.save();
        }
        catch( Exception e )
        {
            throw e;
        }
        
        this.setColumnSizes();
        this.setColumnCells();
    }
    
    public void delete() throws Exception
    {
        // Commits any in-progress edit before rows are removed.
        if ( rangeTable.isEditing() )
            ( (DefaultCellEditor)rangeTable.getCellEditor() ).stopCellEditing();
        
        int rowId = 0;
        
        if ( rangeTable.getSelectedRowCount() > 0 )
        {
            rowId = rangeTable.getSelectedRow();
            
            // The selected indexes are copied before the loop, so clearing and resetting the
            // selection inside it does not change which rows are deleted.
            int[] selectRows = rangeTable.getSelectedRows();
            
            // Walks the selection from the highest index down, so removing a row does not shift
            // the indexes still to be deleted; e.g. selection {2, 5} deletes 5 then 2.
            for ( int i = ( rangeTable.getSelectedRowCount() -1 ); i >= 0; i-- )
            {
                rowId = selectRows[i];
                
                try
                {
                    // A range still used by job rooms throws here and ends the loop; rows at
                    // higher indexes already removed stay removed.
                    rangeModel.deleteRow( rowId );
                }
                catch( Exception e )
                {
                    throw e;
                }
                
                // After each removal the selection moves to the row above the deleted one, or to
                // the top when row 0 was deleted, so a row stays selected.
                if ( rangeModel.getRowCount() > 0 )
                {
                    rangeTable.clearSelection();
                    
                    if ( rowId == 0 )
                        rangeTable.addRowSelectionInterval( 0, 0 );
                    else
                        rangeTable.addRowSelectionInterval( rowId -1, rowId -1 );
                }
            }
        }
        else
        {
            throw new Exception( "No Row Selected" );
        }
    }
    
    /**
     * True while any row has edits or inserts not yet saved.
     */
    public boolean modified()
    {
        return rangeModel.modified();
    }

    /**
     * Table model backed by two parallel vectors: rows holds each row's visible name, and keys
     * holds the matching tblRange ID at the same index, null for unsaved rows. Both must stay the
     * same length; addRow and deleteRow change them together, and every page load replaces both.
     */
    class RangeModel extends AbstractTableModel 
    {
        /**
         * Built by executeQuery and reused by every page load, so the sort chosen at find time
         * holds while paging.
         */
        String query; 
        /**
         * Counts all rows, for the "[of n]" part of the label.
         */
        String countQuery; 
        

        /**
         * Shared by the count, paging and checkDBRow queries; each closes it before returning
         * normally.
         */
        ResultSet resultSet;
        
        String[] columnNames = {
                                "Range",
                               };
        
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        
        /**
         * Indexes into rows of entries edited or inserted since the last load or save; addRow and
         * deleteRow renumber them when rows shift.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        
        /**
         * Set once the query has no rows beyond the current page; drives the forward button.
         */
        boolean endOfRecords = false;
        
        /**
         * 1-based position, in the whole result, of the first row on the current page.
         */
        int firstRecordSetRow = 1;
        /**
         * Position of the last row loaded so far, 0 before any load; the next page starts right
         * after it.
         */
        int lastRecordSetRow = 0;
        int numRecords = 0;
        /**
         * Rows on the current page, at most numRecordSetRows; previousRecordSet needs it to step
         * back from a short last page.
         */
        int numCurrentSetRows = 0;
        /**
         * Page size.
         */
        int numRecordSetRows = 50;
        
        public RangeModel()
        {
        }
        
        /**
         * Builds both queries, reads the total count, resets the paging positions and loads the
         * first page.
         */
        public void executeQuery() 
            throws Exception
        {
            String whereClause = null;

            query =
                " select ID,        Name" +
                " from   tblRange"; 
            
            countQuery =
                " select count(*)" +
                " from   tblRange"; 

            // Only model column 0 exists, so a sort appends the Name column plus the direction,
            // e.g. " order by Name desc".
            if ( sortColumn == 0 )
                query = query + " order by Name " + sortDirection;
            
            // A failed count is reported but does not stop loading; numRecords keeps its previous
            // value.
            try
            {
                this.getNumRecords();
            }
            catch ( Exception ex )
            {
                JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
            }            
            
            // These must be reset before nextRecordSet: lastRecordSetRow of 0 makes it skip
            // nothing, and nextRecordSet leaves firstRecordSetRow as it is when it skips nothing.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            
            try
            {
                this.nextRecordSet();
            }
            catch ( Exception e )
            {
                throw e;
            }
        }
        
        /**
         * Runs the count query and stores its single value in numRecords; an empty result leaves
         * numRecords unchanged.
         */
        public void getNumRecords() 
            throws Exception
        {
            try
            {
                resultSet = DatabaseManager.executeQuery( "db_statement", countQuery );
                
                if ( resultSet.next() )
                    numRecords = resultSet.getInt( 1 );
                
                resultSet.close();
            }
            catch ( Exception ex )
            {
                throw ex;
            }
        }
        
        /**
         * Moves forward one page by running the full query again and stepping over the rows
         * already shown, since the result set is closed after each page.
         */
        public void nextRecordSet()
            throws Exception
        {
            // Already at the end, so nothing changes and the current rows stay.
            if ( endOfRecords == true ) return;
            
            // Pending edits would be lost when rows are replaced, so the navigation object is
            // asked to save them first; false leaves the page as it is.
            if ( Params.navigation.saveModifications() == false ) return;
            
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            
            modifiedRows = new Vector<Integer>();
            
            try
            {
                resultSet = DatabaseManager.executeQuery( "db_statement", query );
            }
            catch ( Exception ex )
            {
                throw ex;
            }
            
            // Skips lastRecordSetRow rows, leaving firstRecordSetRow one past them; after records
            // 1-50 the loop calls next 50 times and firstRecordSetRow ends at 51.
            if ( lastRecordSetRow > 0 )
            {
                firstRecordSetRow = 1;
                while ( firstRecordSetRow <= lastRecordSetRow )
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
        
            try
            {
                this.loadRecordSet();
            }
            catch ( Exception e )
            {
                throw e;
            }
            
            resultSet.close();
        }
        
        /**
         * Moves back one page. lastRecordSetRow - (numCurrentSetRows + numRecordSetRows) is the
         * count of rows before the previous page: on records 101-123 it is 123 - (23 + 50) = 50,
         * so 50 rows are skipped, firstRecordSetRow becomes 51 and loading brings lastRecordSetRow
         * back to 100.
         */
        public void previousRecordSet()
            throws Exception
        {
            // There is no page before the first.
            if ( firstRecordSetRow == 1 ) return;
            
            if ( Params.navigation.saveModifications() == false ) return;
            
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            
            modifiedRows = new Vector<Integer>();
            
            try
            {
                resultSet = DatabaseManager.executeQuery( "db_statement", query );
            }
            catch ( Exception ex )
            {
                throw ex;
            }
            
            if ( firstRecordSetRow > 1 )
            {
                // Going back always leaves rows after the page, so forward is possible again.
                endOfRecords = false;
                
                firstRecordSetRow = 1;
                while ( firstRecordSetRow <= lastRecordSetRow - ( numCurrentSetRows + numRecordSetRows ) )
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                
                // Rewinds the loaded-row counter to the skip point, so loadRecordSet's increments
                // end at the new page's last position; from records 51-100, 100 - (50 + 50) = 0
                // skips nothing and reloads 1-50.
                lastRecordSetRow = lastRecordSetRow - ( numCurrentSetRows + numRecordSetRows );
            } 
            
            try
            {
                this.loadRecordSet();
            }
            catch ( Exception e )
            {
                throw e;
            }
            
            resultSet.close();
        }
        
        /**
         * Reads up to numRecordSetRows rows from the open result set, trims each name, stores the
         * ID as a Long, and advances lastRecordSetRow by one per row read.
         */
        private void loadRecordSet()
            throws Exception
        {
            numCurrentSetRows = 0;
            
            for ( int row = 0; row < numRecordSetRows; row++ )
            {
                // Fewer rows than a full page means the query is exhausted.
                if ( ! resultSet.next() )
                {
                    endOfRecords = true;
                    break;
                }
                else
                {
                    long ID = resultSet.getLong( 1 );
                    String name = resultSet.getString( 2 );          if ( name != null ) name = name.trim();
                    
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement( name );
                    rows.addElement( newRow );
                    
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement( new Long( ID ) );
                    keys.addElement( newKey );
                    
                    numCurrentSetRows++;
                    lastRecordSetRow++;
                }
            }
            
            // A full page may end on the last row, so one extra next tells whether anything
            // follows; e.g. exactly 100 rows end on records 51-100 with forward disabled. The row
            // it reads is not used, since the next page runs the query again.
            if ( ! endOfRecords && ! resultSet.next() )
                endOfRecords = true;
            
            try
            {
                // JTable treats a null event as a change of structure, rebuilding its columns and
                // clearing the selection; the panel sets column settings and selection again after
                // each load.
                fireTableChanged(null);
            }
            catch ( Exception e )
            {
            }
            
            // Gives e.g. "Records 51 to 100 [of 123]"; the last figure is the total from the count
            // query.
            navigateLabel.setText( "Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]" );
        }
        
        /**
         * Drops all rows and pending modifications without touching the database.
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
            catch ( Exception e )
            {
            }
        }
        
        /**
         * Inserts an empty row at rowId, with a null name and a null ID, and marks it modified.
         * Modified indexes at or after rowId are first shifted up by one so they still point to
         * the same rows; e.g. {2, 5} with an insert at 3 becomes {2, 6, 3}.
         */
        public void addRow( int rowId )
        {
            for ( int i = 0; i < modifiedRows.size(); i++ )
            {
                int row = modifiedRows.elementAt( i ).intValue();
                
                if ( row >= rowId )
                    modifiedRows.setElementAt( new Integer( row + 1 ), i );
            }
            
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement( null );
            rows.insertElementAt( newRow, rowId );
            
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement( null );
            keys.insertElementAt( newKey, rowId );
  
            // Put in modified list if required.
            if ( modifiedRows.indexOf( new Integer( rowId ) ) < 0 )
                modifiedRows.addElement( new Integer( rowId ) );
            
            try
            {
                fireTableChanged(null);
            }
            catch ( Exception e )
            {
            }
        }
        
        /**
         * Removes a row, first deleting it from tblRange when it is already stored there; an
         * unsaved row is only dropped from the model. When tblJobRoomRange still references the
         * ID, an exception is thrown before anything changes.
         */
        public void deleteRow( int rowId )
            throws Exception
        {
            try
            {
                // checkDBRow is false for a row with a null ID or with an ID no longer in
                // tblRange.
                if ( this.checkDBRow( rowId ) )
                {
                    long ID = ( ( Long )getKeyValueAt( rowId, 0 ) ).longValue();
                    String name = ( String )getValueAt( rowId, 0 );          if ( name != null ) name = name.trim();
                    
                    // Check this range has not been assigned to any job rooms
                    boolean assigned = false;
                    String query =
                        " select 0" +
                        " from   tblJobRoomRange" + 
                        " where  RangeID = " + ID;
                        
                    try
                    {
                        ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
                        if ( resultSet.next() )
                        {
                            assigned = true;
                        }
                        resultSet.close();
                    }
                    catch ( Exception ex )
                    {
                        throw ex;
                    }
                    
                    if ( assigned )
                    {
                        throw new Exception( "Range '" + name + "' has been assigned to one or more job room(s)" );
                    }

                    String delete =
                        " delete" +
                        " from tblRange" + 
                        " where  ID = " + ID;    
                        
                    try
                    {
                        DatabaseManager.executeUpdate( "db_statement", delete );
                    }
                    catch ( Exception ex )
                    {
                        throw ex;
                    }
                }
            }
            catch ( Exception e )
            {
                throw e;
            }
            
            // Take out of modified list if required.
            if ( modifiedRows.indexOf( new Integer( rowId ) ) >= 0 )
                modifiedRows.remove( new Integer( rowId ) );
            
            // Indexes after the deleted row move down by one; e.g. {2, 4, 6} with row 4 deleted
            // becomes {2, 5}.
            for ( int i = 0; i < modifiedRows.size(); i++ )
            {
                int row = modifiedRows.elementAt( i ).intValue();
                
                if ( row > rowId )
                    modifiedRows.setElementAt( new Integer( row - 1 ), i );
            }
            
            rows.removeElementAt( rowId );
            keys.removeElementAt( rowId );
            
            // A rows-deleted event does not rebuild the columns, so the column settings survive
            // it.
            fireTableRowsDeleted( rowId, rowId );
        }
        
        /**
         * Writes each modified row: an update when checkDBRow finds its ID in tblRange, otherwise
         * an insert with a new ID from IDGenerator.
         */
        public void save() 
            throws Exception
        {
            String saveStatement = "";
            
            for ( int row = 0; row < modifiedRows.size(); row++ )
            {
                int rowId = modifiedRows.elementAt( row ).intValue();
                
                // A null or empty name stops the save at this row.
                if ( ( String )getValueAt( rowId, 0 ) == null || ( ( String )getValueAt( rowId, 0 ) ).equals( "" ) )
                    throw new Exception( "Please enter a range" );
                
                String name = ( String )getValueAt( rowId, 0 );          
                // The trimmed name is passed through StringManager.SQLStringFormat and wrapped in
                // single quotes to form the SQL literal.
                if ( name != null )  name = "'" + StringManager.SQLStringFormat( name.trim() ) + "'";
                
                long ID = 0;
                
                try
                {
                    if ( this.checkDBRow( rowId ) )
                    {
                        ID = ( ( Long )getKeyValueAt( rowId, 0 ) ).longValue();
                        
                        saveStatement = 
                            " update tblRange" +
                            " set    Name = " + name +
                            " where" +
                            "\t ID = " + ID;
                            
                        DatabaseManager.executeUpdate( "db_statement", saveStatement );
                    }
                    else
                    {
                        try
                        {
                            ID = IDGenerator.getID( "tblRange", "ID" );
                            
                            // Storing the new ID in keys makes the row count as stored, so a later
                            // save updates it instead of inserting it again.
                            setKeyValueAt( new Long( ID ), rowId, 0 );
                        }
                        catch ( Exception e )
                        {
                            throw e;
                        }
                        
                        saveStatement = 
                            " insert into tblRange" +
                            "   (ID,    Name)" +
                            " values (" +
                            ID + "," + name + ")";
                          
                        DatabaseManager.executeUpdate( "db_statement", saveStatement );
                    }
                }
                catch ( Exception e )
                {
                    throw e;
                }
            }
            
            // Cleared only after every row was written; an exception above leaves the list as it
            // was.
            modifiedRows = new Vector<Integer>();
        }
        
        /**
         * True only when the row has an ID and tblRange still holds a record with it; a null ID,
         * as on a newly added row, returns false without a query.
         */
        private boolean checkDBRow( int rowId ) 
            throws Exception
        {
            boolean DBrecord = false;
            
            if ( getKeyValueAt( rowId, 0 ) != null )
            {
                long ID = ( ( Long )getKeyValueAt( rowId, 0 ) ).longValue();
                
                try
                {
                    String query =
                        " select 0" +
                        " from   tblRange" + 
                        " where  ID = " + ID;
                        
                    resultSet = DatabaseManager.executeQuery( "db_statement", query );
                    
                    // If matching record then table row is one in DB
                    if ( resultSet.next() )
                        DBrecord = true;
                        
                    resultSet.close();
                }
                catch ( Exception ex )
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
        
        public String getColumnName( int column ) 
        {
            if ( columnNames[column] != null )
                return columnNames[column]; 
            else
                return "";
        }
        
        public Class getColumnClass( int column ) 
        {
            if ( column == 0 )
                return String.class;
            else
                return Object.class;
        }
        
        /**
         * Every cell is editable, so the editor set by setColumnCells opens on any row.
         */
        public boolean isCellEditable( int row, int column ) 
        {
            return true;
        }
        
        public Object getValueAt( int aRow, int aColumn ) 
        {
            Vector<Object> row = rows.elementAt( aRow );
            return row.elementAt( aColumn );
        }
        
        public Object getKeyValueAt( int aRow, int aColumn ) 
        {
            Vector<Object> key = keys.elementAt( aRow );
            return key.elementAt( aColumn );
        }
        
        /**
         * An edit marks its row modified once, skipping duplicates, before the value is stored and
         * the cell redrawn.
         */
        public void setValueAt( Object value, int row, int column ) 
        {
            if ( modifiedRows.indexOf( new Integer( row ) ) < 0 )
                modifiedRows.addElement( new Integer( row ) );
            
            Vector<Object> dataRow = rows.elementAt( row );
            dataRow.setElementAt( value, column );
            
            fireTableCellUpdated( row, column );
        }
        
        /**
         * Neither marks the row modified nor fires an event.
         */
        public void setKeyValueAt( Object value, int row, int column ) 
        {
            Vector<Object> keyRow = keys.elementAt( row );
            keyRow.setElementAt( value, column );
        }
        
        /**
         * True when at least one row is waiting to be saved.
         */
        public boolean modified() 
        {
            if ( modifiedRows.isEmpty() )
                return false;
            else
                return true;
        }
    }
}
