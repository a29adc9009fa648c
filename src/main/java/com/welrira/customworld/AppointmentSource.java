/*
 * Shows the rows of tblAppointmentSource as a one-column editable table, 50 rows at a time, and
 * writes inserts, updates and deletes back through DatabaseManager. The inner table model keeps
 * the current page in two parallel vectors, names for display and IDs as keys, plus a list of row
 * indexes edited since the last save. Every page move re-runs the full query, skips the rows
 * already passed and loads the next batch. The panel owns the navigation buttons, label and sort
 * state, which the model reads and writes directly; callers drive it through init or find, add,
 * save, delete, clear and modified. After each full table refresh the panel reapplies column
 * width, renderer and editor, because the JTable rebuilds its columns.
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
 * Panel holding the table above a navigation bar; find and the page buttons use Params.frame and
 * Params.navigation, so both must be set before they run.
 */
class AppointmentSource extends JPanel
{
    /**
     * Created before the table on the next line, which is built on it; as a non-static inner class
     * the model reads sortColumn and sortDirection and writes navigateLabel of this panel.
     */
    private AppointmentSourceModel appointmentSourceModel = new AppointmentSourceModel();
    private JTable appointmentSourceTable = new JTable(appointmentSourceModel);
 
    private JScrollPane appointmentSourceTableScrollPane = new JScrollPane(appointmentSourceTable);
    /**
     * Created in setupNavigationPanel, so the constructor must have run it before find, clear or a
     * page change touches them.
     */
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();

    /**
     * Model column index last chosen by a header click; executeQuery adds an order by clause only
     * while it is 0, which is the single column.
     */
    private int sortColumn = 0; // the column to sort
    /**
     * Appended as-is to the SQL order by clause, so only the two values the header handler sets,
     * asc and desc, may be stored here.
     */
    private String sortDirection = "asc"; // sort (asc)ending or (desc)ending

    /**
     * Builds the table first, then the navigation bar, and stacks them vertically with a 30 pixel
     * gap above and 5 pixels between; no data is loaded until init or find is called.
     */
    AppointmentSource() 
    {
        // Table
        resultsTable();

        // Navigation
        JPanel navigationPanel = setupNavigationPanel();
    
        // Build screen
        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();
    
        detailBox.add(appointmentSourceTableScrollPane);
        navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        add(workBox);
    }

    private void resultsTable()
    {
        // Asks for a 250 by 370 pixel view, matching the 250 pixel column width set just below.
        appointmentSourceTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
        // resize columns
        setColumnSizes();
        // cell renderers and editors for the columns
        setColumnCells();

        // Set table look
        appointmentSourceTable.setShowHorizontalLines(false);

        // Sort when any column header is clicked
        JTableHeader th = appointmentSourceTable.getTableHeader();
        // A single click on a header re-queries from the first page: clicking the current sort
        // column flips its direction, e.g. asc becomes desc, while clicking another column starts
        // at asc.
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = appointmentSourceTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // getColumnIndexAtX gives -1 when the click lies past the last column, and
                // convertColumnIndexToModel passes a negative index through, so the -1 test below
                // drops such clicks.
                int column = appointmentSourceTable.convertColumnIndexToModel(viewColumn);

                if (e.getClickCount() == 1 && column != -1) 
                {
                    if (column == sortColumn) 
                    {
                        // toggle sort direction
                        if (sortDirection.equals("asc"))
                            sortDirection = "desc";
                        else
                            sortDirection = "asc";
                    }
                    else 
                    {
                        // default sort direction
                        sortDirection = "asc";
                    }
                    // Stored before find so executeQuery sees the new column and direction.
                    sortColumn = column;
                    find();
                }
            }
        });
    }
  
    /**
     * Both buttons start disabled; find enables them to match the loaded page, and each handler
     * re-evaluates both after moving.
     */
    private JPanel setupNavigationPanel()
    {
        // Navigation buttons
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        // initial in-active state
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
    
        // Initial label
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // Loads the previous page, then reselects the first row and sets each button: back stays
        // usable unless the page now starts at record 1, forward unless the model has seen the
        // last record.
        navigateBack.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent ae) 
            {
                try
                {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // Leaves the page unchanged when already on the first page or when
                    // Params.navigation.saveModifications returns false; the button states below
                    // are still recomputed from the model.
                    appointmentSourceModel.previousRecordSet();
  
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The page load fires a null table change, which makes JTable rebuild its
                    // columns and drop the selection, so width, renderer, editor and the first-row
                    // selection are put back here.
                    setColumnSizes();
                    setColumnCells();
                    // Position at first row
                    appointmentSourceTable.addRowSelectionInterval(0, 0);
                    appointmentSourceTable.requestFocus();
 
                    if (appointmentSourceModel.getFirstRecordSetRow() == 1)
                       navigateBack.setEnabled(false);
                    else
                       navigateBack.setEnabled(true);

                    if (appointmentSourceModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch (Exception e)
                {
                    // Any failure in the reload or in restoring the view is reported in a dialog
                    // on the main frame rather than passed on.
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                         "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Mirror of the back handler for the next page; nextRecordSet returns at once when
        // endOfRecords is already set.
        navigateForward.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent ae) 
            {
                try
                {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    appointmentSourceModel.nextRecordSet();
  
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    // Position at first row
                    appointmentSourceTable.addRowSelectionInterval(0, 0);
                    appointmentSourceTable.requestFocus();
 
                    if (appointmentSourceModel.getFirstRecordSetRow() == 1)
                       navigateBack.setEnabled(false);
                    else
                       navigateBack.setEnabled(true);

                    if (appointmentSourceModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                         "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Navigation label panel
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        // Navigation button bar
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        // Panel to hold label and button bar
        JPanel navPanel = new JPanel();
        // Zero rows means any number of rows; two columns split the bar into equal halves, label
        // on the left and buttons pushed right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Column 0 is the whole table; called after every full model refresh because the rebuilt
     * column loses its width.
     */
    private void setColumnSizes() 
    {
        TableColumn column = null;
        column = appointmentSourceTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
    }

    private void setColumnCells() 
    {
        // The header's shared default renderer is changed only when it is a
        // DefaultTableCellRenderer, which gives it a tooltip and centred text.
        TableCellRenderer headerRenderer = appointmentSourceTable.getTableHeader().getDefaultRenderer();

        if (headerRenderer instanceof DefaultTableCellRenderer) 
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Appointment Sources");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // appointmentSource look
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Appointment source");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        // Fresh renderer and editor objects are made on each call, since the column objects they
        // were attached to may have been replaced.
        appointmentSourceTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // appointmentSource edit
        TextField appointmentSource = new TextField();
        CellEditor editor = new CellEditor(appointmentSource);
        // One click is enough to start editing a name instead of the usual double click.
        editor.setClickCountToStart(1);
        appointmentSourceTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }

    /**
     * Moves the viewport so the row's top-left corner is at the top of the visible area, as far as
     * the scroll range allows; the frame repaint makes the move show at once.
     */
    private void scrollRowToVisible(int row)
    {
        JViewport viewport = appointmentSourceTableScrollPane.getViewport();
        Rectangle rect = appointmentSourceTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
     }
 
     /**
      * Editing is deferred to the event queue so it starts after the pending selection and refresh
      * events; the editor is cast to DefaultCellEditor, so the column's editor must be one, and
      * its component gets focus so typing goes straight into the new cell.
      */
     private void editCell(final int row, final int column)
     {
        EventQueue.invokeLater(new Runnable()
        {
           public void run()
           {
               appointmentSourceTable.editCellAt(row, column);
               appointmentSourceTable.requestFocus();
               ((DefaultCellEditor)appointmentSourceTable.getCellEditor(row, column)).getComponent().requestFocus();
           }
        });
     }

    /**
     * Loads the first page using the current sort state.
     */
    public void init() 
    {
        find();
    }

    /**
     * Empties the table without touching the database and hides the navigation controls until a
     * find loads rows again.
     */
    public void clear()
    {
        appointmentSourceModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }
    
    /**
     * Runs the query from the first page, with a wait cursor on the frame, this panel and the
     * header for the duration; a query error is shown in a dialog and the view is still rebuilt
     * from whatever rows the model holds.
     */
    public void find() 
    {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        appointmentSourceTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            appointmentSourceModel.executeQuery();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // An empty result empties the model, hides the navigation controls and reports the status
        // through Params.navigation.
        if (appointmentSourceModel.getRowCount() < 1)
        {
            appointmentSourceModel.clear();
            appointmentSourceModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else
        { 
            // Selects and focuses the first row; back is disabled because a fresh query always
            // starts at record 1.
            appointmentSourceTable.addRowSelectionInterval(0, 0);
            appointmentSourceTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);

            // Forward is enabled when loadRecordSet did not reach the end, e.g. 120 matching rows
            // give a first page of 50 with more to come, while exactly 50 rows set the end flag.
            if (!appointmentSourceModel.getEndOfRecords())
               navigateForward.setEnabled(true);
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        appointmentSourceTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Inserts a blank row just below the selected one, or at the top when nothing is selected, and
     * opens it for editing; e.g. with row 3 selected the new row gets index 4.
     */
    public void add() 
    {
        // if in edit mode, save before continuing
        if (appointmentSourceTable.isEditing())
           ((DefaultCellEditor)appointmentSourceTable.getCellEditor()).stopCellEditing();

        int rowId = 0;
        // getSelectedRow gives the lowest selected index when several rows are selected.
        if (appointmentSourceTable.getSelectedRowCount() > 0)
        {
           rowId = appointmentSourceTable.getSelectedRow();
           rowId++;
        }

        // addRow fires a full table change that rebuilds the columns and clears the selection,
        // hence the column setup and reselection that follow.
        appointmentSourceModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        
        // New row number should have changed
        appointmentSourceTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }
    
    /**
     * Commits any open edit and writes all modified rows; a failure propagates to the caller with
     * the unsaved rows still marked as modified.
     */
    public void save() throws Exception
    {
        // Save the row first, if editing
        if (appointmentSourceTable.isEditing())
            ((DefaultCellEditor)appointmentSourceTable.getCellEditor()).stopCellEditing();
  
        try 
        {
            appointmentSourceModel.save();
        }
        catch (Exception e) 
        {
            throw e;
        }

        // Reset in case columns exchanged
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Deletes every selected row, from the database where it exists there and from the model,
     * moving the selection to the row above each removed one; throws when nothing is selected.
     */
    public void delete() throws Exception
    {
        // Save the row first, if editing
        if (appointmentSourceTable.isEditing())
           ((DefaultCellEditor)appointmentSourceTable.getCellEditor()).stopCellEditing();

        int rowId = 0;
        int[] selectedRows;
        if (appointmentSourceTable.getSelectedRowCount() > 0)
        {
           rowId = appointmentSourceTable.getSelectedRow();
           // The indexes are captured once, before any deletion, so the loop uses the original
           // positions.
           selectedRows = appointmentSourceTable.getSelectedRows();

           // Delete from bottom up
           for (int i = appointmentSourceTable.getSelectedRowCount() - 1; i >= 0; i--) 
           { 
              // Working from the highest index down keeps the lower captured indexes valid: with
              // rows 2 and 5 selected, deleting 2 first would shift 5 to 4.
              rowId = selectedRows[i];

              try
              {
                 // A failure, such as a source still used by an appointment, ends the loop; higher
                 // rows already removed stay removed and lower selected rows are kept.
                 appointmentSourceModel.deleteRow(rowId);
              }
              catch (Exception e)
              {
                  throw e;
              }

              // Post delete, reset selections
              if (appointmentSourceModel.getRowCount() > 0)
              {
                 // E.g. deleting row 4 leaves row 3 selected, and deleting row 0 leaves the new
                 // row 0 selected.
                 appointmentSourceTable.clearSelection();
                 if (rowId == 0)
                   // First row
                   appointmentSourceTable.addRowSelectionInterval(0, 0);
                 else
                   appointmentSourceTable.addRowSelectionInterval(rowId - 1, rowId - 1);
              }
           }
        }
        else
           throw new Exception("No Row Selected");
    }                        

    /**
     * True while any row has been edited or added since the last load, clear or save.
     */
    public boolean modified()
    {
        return appointmentSourceModel.modified();
    }

    /**
     * Holds one page of rows in memory: rows[i] has the name for table row i and keys[i] its
     * database ID, null for a row not yet inserted, while modifiedRows lists the table indexes
     * that save must write.
     */
    class AppointmentSourceModel extends AbstractTableModel 
    {
        // SQL
        String query;
        /**
         * Built by executeQuery; the page methods re-run query, so executeQuery must have run
         * before them.
         */
        String countQuery;
        /**
         * Shared cursor reused by the count query, the page queries and checkDBRow; each use
         * closes it after reading.
         */
        ResultSet resultSet;
    
        // Column names
        String[] columnNames = { "Appointment Source" };
        // Data array
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        // Key array
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        // Modified rows
        Vector<Integer> modifiedRows = new Vector<Integer>();
    
        /**
         * Set once a load runs out of rows; a new executeQuery or a move to the previous page
         * clears it.
         */
        boolean endOfRecords = false;
        /**
         * 1-based position in the whole result of the first row on the current page.
         */
        int firstRecordSetRow = 1; 
        /**
         * 1-based position of the last row loaded so far, 0 before any load; nextRecordSet skips
         * rows up to it.
         */
        int lastRecordSetRow = 0;  
        /**
         * Total from the count query, shown as the figure after 'of' in the label.
         */
        int numRecords = 0;        
        /**
         * Rows loaded into the current page, at most numRecordSetRows.
         */
        int numCurrentSetRows = 0; 
        int numRecordSetRows = 50; // This is set for the number of rows retrieved for each "flick" !
  
        public AppointmentSourceModel() 
        {
           // Default constructor
        }
  
        /**
         * Rebuilds both SQL strings from the sort state, refreshes the total and loads the first
         * page; a count failure is only reported, leaving the previous total in the label.
         */
        public void executeQuery() throws Exception
        {
          String whereClause = null;
      
          query = " select ID, " + "       Name" + " from   tblAppointmentSource";
      
          countQuery = " select count(*)" + " from   tblAppointmentSource";

          // Sorting
          if (sortColumn == 0)
              // ID not available to user as sort column
              query += " order by " + "Name " + sortDirection;

          // Get total of all records, for simple navigation (flick) 
          try
          {
             getNumRecords();
          }
          catch (Exception ex)
          {
             JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
          }

          // Resetting to 1 and 0 makes nextRecordSet skip nothing and start from the first row.
          firstRecordSetRow = 1; 
          lastRecordSetRow = 0;
          endOfRecords = false;
          
          try
          {
              // Load first few rows
              nextRecordSet();
          }
          catch (Exception e)
          {  
              throw e;
          }
        }
    
        /**
         * Stores the count from the first row of countQuery in numRecords; if no row comes back
         * the old value stays.
         */
        public void getNumRecords() throws Exception 
        {
           try 
           {
              // Get the database cursor for count
              resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
  
              if (resultSet.next())
                 numRecords = resultSet.getInt(1);
  
              resultSet.close();
           }
           catch (Exception ex) 
           {
              throw ex;
           }
        }
    
        /**
         * Loads the page after the one shown by re-running the full query and stepping past the
         * first lastRecordSetRow rows; does nothing at the end or when
         * Params.navigation.saveModifications returns false.
         */
        public void nextRecordSet() throws Exception
        {
           if (endOfRecords)
               return;
    
           // Save and reset modifications first
           if (!Params.navigation.saveModifications())
              return;
  
           // The old page is discarded only after pending edits were handled above.
           rows = new Vector<Vector<Object>>();
           keys = new Vector<Vector<Object>>();
           modifiedRows = new Vector<Integer>();
    
           // Create the database cursor
           try 
           {
              resultSet = DatabaseManager.executeQuery("db_statement", query);
           }
           catch (Exception ex)
           {
               throw ex;
           }
           
           // Move to the next set of rows
           if (lastRecordSetRow > 0) 
           {
              firstRecordSetRow = 1;
              // Ends with firstRecordSetRow one past the skipped rows, e.g. lastRecordSetRow 50
              // skips 50 rows and leaves 51, so the page reads as records 51 onward.
              while (firstRecordSetRow <= lastRecordSetRow) 
              {
                resultSet.next();
                firstRecordSetRow++;
              }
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
         * Loads the page before the one shown, again by re-running the query, returning at once
         * when the current page starts at record 1.
         */
        public void previousRecordSet() throws Exception
        {
           if (firstRecordSetRow == 1)
              return;
    
           // Save and reset modifications first
           if (!Params.navigation.saveModifications())
              return;

           rows = new Vector<Vector<Object>>();
           keys = new Vector<Vector<Object>>();
           modifiedRows = new Vector<Integer>();
    
           // Create the database cursor
           try 
           {
              resultSet = DatabaseManager.executeQuery("db_statement", query);
           }
           catch (Exception ex)
           {
              throw ex;
           }

           // Move to the previous set of rows
           if (firstRecordSetRow > 1)
           {
              // Moving back always leaves records after this page, so the end flag is cleared.
              endOfRecords = false;
              firstRecordSetRow = 1; // always reset first
              // Skips to the start of the prior page by taking the current page and one full page
              // off lastRecordSetRow, e.g. showing 101 to 120 gives 120 - (20 + 50) = 50 skipped
              // rows and a reload of 51 to 100; from 51 to 100 it skips 0 and shows 1 to 50.
              while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) 
              {
                 resultSet.next();
                 firstRecordSetRow++;
              }
              // lastRecordSetRow then equals the number of skipped rows, so loadRecordSet counts
              // on from there.
              lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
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
         * Reads up to numRecordSetRows rows from the open cursor into rows and keys, advancing
         * lastRecordSetRow by one per row, then refreshes the table and the 'Records x to y [of
         * n]' label.
         */
        private void loadRecordSet() throws Exception
        {
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) 
            {
                if (!resultSet.next()) 
                {
                   endOfRecords = true;
                   break;
                }
    
                // Rows and Keys
                long ID = resultSet.getLong(1);
                // Names are stored trimmed; a null name stays null.
                String name = resultSet.getString(2);
                if (name != null)
                    name = name.trim();
    
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                // Populate the data vector
                rows.addElement(newRow);
                
                Vector<Object> newKey = new Vector<Object>();
                // Key vectors hold a Long ID, which checkDBRow, deleteRow and save cast back.
                newKey.addElement(new Long(ID));
                // Populate the key vector
                keys.addElement(newKey);
                
                numCurrentSetRows++;
                lastRecordSetRow++;
            }

            // A full set may still be the last one
            if (numCurrentSetRows == numRecordSetRows && !resultSet.next())
                endOfRecords = true;

            // Show the new subset of rows
            try 
            {
               // A null event makes JTable treat the change as a structure change, so callers
               // reapply column settings and selection afterwards.
               fireTableChanged(null);
            }
            catch (Exception e) 
            {
               // Ignore - can get null pointer here, if no parent
            }
    
            // Show results range
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + 
                                  " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties rows, keys and the modification list without touching the database or the paging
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
           {
              // Ignore - can get null pointer here, if no parent
           }
        }
    
        /**
         * Inserts a row with null name and null key at rowId, shifting later rows down; the null
         * key later makes save insert it rather than update.
         */
        public void addRow(int rowId) 
        {
           // Update for new row position
           for (int i = 0; i < modifiedRows.size(); i++) 
           {
                // Renumber rows after new
                int row = modifiedRows.elementAt(i).intValue();
                // Entries at or past the insertion point move down one, e.g. modified row 4
                // becomes 5 when a row is inserted at 4, so they still point at the same data.
                if (row >= rowId)
                   modifiedRows.setElementAt(new Integer(row + 1), i);
           }
    
           // Add row to data and key vectors
           Vector<Object> newRow = new Vector<Object>();
           newRow.addElement(null);
           rows.insertElementAt(newRow, rowId);
           Vector<Object> newKey = new Vector<Object>();
           newKey.addElement(null);
           keys.insertElementAt(newKey, rowId);

           // Add to modified vector for later update processing
           if (modifiedRows.indexOf(new Integer(rowId)) < 0)
               modifiedRows.addElement(new Integer(rowId));

           // Refresh in memory image of table
           try 
           {
              fireTableChanged(null);
           }
           catch (Exception e) 
           {
              // Ignore - can get null pointer here, if no parent
           }    
        }
           
        /**
         * Removes the row at rowId; a row found in tblAppointmentSource is first checked against
         * tblAppointment and deleted from the database, while a row never saved is only dropped
         * from memory.
         */
        public void deleteRow(int rowId) throws Exception
        {  
            // Get key value for delete statement
            try
            {
                if (checkDBRow(rowId)) // Is it in the database?
                {
                    long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                    String name = (String) getValueAt(rowId, 0);
                    if (name != null)
                        name = name.trim();
    
                    // Check for existence in related tables
                    boolean assigned = false;
                    // Any row in tblAppointment with this ID blocks the delete, with the name in
                    // the message.
                    String query = " select 0" + 
                                   " from   tblAppointment" +
                                   " where  AppointmentSourceID = " + ID;
                    try
                    {
                       ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                       if (resultSet.next())
                           assigned = true;
                       resultSet.close();
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                       
                    if (assigned)
                       throw new Exception("Appointment source '" + name + "' has been assigned to one or more appointment(s)");
    
                    // Delete from database
                    String delete = " delete from tblAppointmentSource" + " where  ID = " + ID;
  
                    try 
                    {
                       DatabaseManager.executeUpdate("db_statement", delete);
                    }
                    catch (Exception ex) 
                    {
                        throw ex;
                    }
                }
            }
            catch (Exception e) 
            {
                throw e;
            }
            
            // Update delete from modified vector
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) 
                // No longer in list
                modifiedRows.remove(new Integer(rowId));

            // The remove above is given an Integer object, so Vector removes that value rather
            // than the element at index rowId; entries past the deleted row then shift up one.
            for (int i = 0; i < modifiedRows.size(); i++) 
            {
                // Renumber rows following for later update processing
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId)
                   modifiedRows.setElementAt(new Integer(row - 1), i);
            }

            // Refresh the in memory image
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // Only the deleted row is reported, so unlike the full refreshes elsewhere the table
            // keeps its columns.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Writes each modified row as an update when checkDBRow finds its ID in the table, else as
         * an insert under a new ID from IDGenerator, then clears the list; an empty name throws
         * before the remaining rows are written, leaving the list as it was.
         */
        public void save() throws Exception
        {
           String saveStatement = "";

           for (int row = 0; row < modifiedRows.size(); row++) 
           {
                int rowId = modifiedRows.elementAt(row).intValue();

                // Name cannot be empty
                if ((String) getValueAt(rowId, 0) == null || 
                    ((String) getValueAt(rowId, 0)).equals(""))
                   throw new Exception("Please enter an appointment source");

                String name = (String) getValueAt(rowId, 0);
                // The trimmed name is passed through StringManager.SQLStringFormat and wrapped in
                // single quotes for direct use in the statement text.
                if (name != null)
                    name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

                long ID = 0;

                try 
                {
                   if (checkDBRow(rowId)) 
                   {
                      // Write update to database
                      ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                      saveStatement = " update tblAppointmentSource" + 
                                      " set    Name = " + name +
                                      " where\t ID = " + ID;
                      try
                      {
                          DatabaseManager.executeUpdate("db_statement", saveStatement);
                      }
                      catch (Exception ex) 
                      {
                           throw ex;
                      }
                    }
                    else 
                    {
                       try
                       {
                           ID = IDGenerator.getID("tblAppointmentSource", "ID");
                           // The new ID is stored in the key vector before the insert, so once the
                           // insert succeeds a later save of this row updates it instead of
                           // inserting again.
                           setKeyValueAt(new Long(ID), rowId, 0);
                       }
                       catch (Exception e)
                       {
                           throw e;
                       }

                       // Write insert to database
                       saveStatement = " insert into tblAppointmentSource" +
                                       "   (ID," +
                                       "    Name)" +
                                       " values (" +
                                       ID + "," +
                                       name + ")";
                       try 
                       {
                           DatabaseManager.executeUpdate("db_statement", saveStatement);
                       } 
                       catch (Exception ex) 
                       {
                           throw ex;
                       }
                   }
               }
               catch (Exception e) 
               {
                   throw e;
               }
          }

          // Modifications are now saved, so clear
          modifiedRows = new Vector<Integer>();
        }    

        /**
         * True only when the row has a key and a select by that ID returns a row; a null key
         * answers false without a query.
         */
        private boolean checkDBRow(int rowId) throws Exception 
        {
           boolean DBrecord = false;

           if (getKeyValueAt(rowId, 0) != null) 
           {
              long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
 
              // Does it exist in DB
              try
              {
                  String query = " select 0" + 
                                 " from   tblAppointmentSource" +
                                 " where  ID = " + ID;
                  resultSet = DatabaseManager.executeQuery("db_statement", query);
                  if (resultSet.next())
                     DBrecord = true;

                  resultSet.close();
              }
              catch (Exception ex)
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
         * Returns the total record count, not the page size, which the label shows after 'of'.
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
            if (columnNames[column] != null) 
                return columnNames[column];
            else 
                return "";
        }
    
        /**
         * Column 0 reports String, so JTable uses string handling for it; there is no other
         * column.
         */
        public Class<?> getColumnClass(int column) 
        {
            if (column == 0) 
                return String.class;
            else 
                return Object.class;
        }
    
        /**
         * Every cell is editable; edits arrive through setValueAt.
         */
        public boolean isCellEditable(int row, int column) 
        {
            return true;
        }
    
        public Object getValueAt(int aRow, int aColumn) 
        {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
    
        public Object getKeyValueAt(int aRow, int aColumn) 
        {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
    
        /**
         * Records the row as modified once, however many times it is edited, then stores the value
         * and repaints just that cell.
         */
        public void setValueAt(Object value, int row, int column) 
        {
            // Maintain modifications row vector
            if (modifiedRows.indexOf(new Integer(row)) < 0) 
                modifiedRows.addElement(new Integer(row));
    
            // Set the edited data
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
    
        /**
         * Changes only the key, without marking the row modified or notifying the table, since
         * keys are not shown.
         */
        public void setKeyValueAt(Object value, int row, int column) 
        {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }
    
        public boolean modified() 
        {
            if (modifiedRows.isEmpty())
                return false;
            else
                return true;
        }
    }
}
