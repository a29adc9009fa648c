/*
 * Shows the rows of tblSecondFitType in a one-column editable JTable, fifty at a time, with back
 * and forward buttons and sorting by a header click. The inner model builds the count and data
 * queries and loads one page into the parallel vectors rows and keys. It tracks edited or inserted
 * rows by their position in modifiedRows, and save() and delete() turn those positions into SQL
 * updates, inserts and deletes. Every full model refresh rebuilds the table's columns, so the
 * panel reapplies column width, renderer and editor afterwards. The model also reads the panel's
 * sort fields and writes its navigation label, so panel and model share state both ways.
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

//  Second Fit Type.
class SecondFitType extends JPanel
{
    /**
     * Being an inner class instance, the model reads sortColumn and sortDirection and sets
     * navigateLabel directly.
     */
    private SecondFitTypeModel secondFitTypeModel;
    private JTable secondFitTypeTable;
    private JScrollPane secondFitTypeTableScrollPane;

    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel  navigateLabel;

    /**
     * Model column index of the sort column, and "asc" or "desc", which executeQuery appends
     * verbatim to the ORDER BY clause.
     */
    private int sortColumn;
    private String sortDirection;


    SecondFitType()
    {
        // The model, table, scroll pane and label must exist before resultsTable and
        // setupNavigationPanel, which configure and wire them.
        secondFitTypeModel = new SecondFitTypeModel();
        secondFitTypeTable = new JTable(secondFitTypeModel);
        secondFitTypeTableScrollPane = new JScrollPane(secondFitTypeTable);
        navigateLabel = new JLabel();
        sortColumn = 0;
        sortDirection = "asc";

        resultsTable();

        JPanel navigationPanel = setupNavigationPanel();

        // Vertical layout: a 30 pixel gap, the table row, a 5 pixel gap, then the label and button
        // row.
        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        detailBox.add(secondFitTypeTableScrollPane);
        navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        add(workBox);
    }


    private void resultsTable()
    {
        // The 250 pixel viewport width matches the single column's preferred width set in
        // setColumnSizes.
        secondFitTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

        setColumnSizes();
        setColumnCells();
        secondFitTypeTable.setShowHorizontalLines( false );

        JTableHeader th = secondFitTypeTable.getTableHeader();
        // Header clicks drive sorting; each accepted click re-runs find(), so the table reloads
        // from its first page.
        th.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = secondFitTypeTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = secondFitTypeTable.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX gives -1 when the click lands right of the last column, so
                // such clicks are ignored; double clicks are ignored too.
                if(e.getClickCount() == 1 && column != -1)
                {
                    // Clicking the sorted column again flips its direction (asc to desc, desc to
                    // asc); a different column always starts ascending.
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


    private JPanel setupNavigationPanel()
    {
        navigateBack = new JButton( Images.backIcon );
        navigateForward = new JButton( Images.forwardIcon );

        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));

        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // The wait cursor shows on the button only while the model re-runs its query
                    // and skips to the earlier page.
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    secondFitTypeModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();
                    // The model's full refresh clears the table selection, so the first row of the
                    // new page is selected again here.
                    secondFitTypeTable.addRowSelectionInterval(0, 0);
                    secondFitTypeTable.requestFocus();

                    // firstRecordSetRow is 1 only on the first page, so Back is disabled there and
                    // enabled on any later page.
                    if(secondFitTypeModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);

                    // endOfRecords is set once loadRecordSet runs out of rows or peeks past a full
                    // page and finds none, so Forward is disabled on the last page.
                    if(secondFitTypeModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch(Exception e)
                {
                    // A failure leaves the table on whatever the model last loaded and reports the
                    // exception message in a dialog.
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Mirrors the Back handler except that it asks the model for the following
                    // page.
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    secondFitTypeModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();
                    secondFitTypeTable.addRowSelectionInterval(0, 0);
                    secondFitTypeTable.requestFocus();

                    if(secondFitTypeModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);

                    if(secondFitTypeModel.getEndOfRecords())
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
        // Two equal grid cells: the record range label on the left and the buttons right-aligned
        // in the right cell.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }


    /**
     * Must run after every fireTableChanged(null) in the model, because JTable treats a null event
     * as a structure change and recreates its columns with default widths.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;

        // The model has exactly one column, so index 0 is the only column to size.
        column = secondFitTypeTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
    }


    private void setColumnCells()
    {
        //  Set select column header renderer - for header tool tips.
        TableCellRenderer headerRenderer = secondFitTypeTable.getTableHeader().getDefaultRenderer();
        // The header's default renderer is shared by all header cells, so setting its tool tip and
        // alignment on each call just repeats the same settings.
        if(headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Second Fit Types");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        //  Set second fit type col renderer - for dataset cells.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Second fit type");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        secondFitTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        //  Set second fit type col editor.
        TextField secondFitType = new TextField();
        CellEditor editor = new CellEditor(secondFitType);
        // A single click starts editing instead of the default double click.
        editor.setClickCountToStart(1);
        secondFitTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }


    private void scrollRowToVisible(int row)
    {
        JViewport viewport = secondFitTypeTableScrollPane.getViewport();
        // Passing true includes cell spacing, so the rectangle's top-left is the row's top edge;
        // setting the view there scrolls that row to the top of the viewport.
        Rectangle rect = secondFitTypeTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }


    //  editCell - editCellAt does not always work directly when a row has just been added.
    private void editCell(final int row, final int column)
    {
        // Deferring to the event queue lets the table finish handling the model's structure change
        // before editing begins.
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                secondFitTypeTable.editCellAt(row, column);
                secondFitTypeTable.requestFocus();
                ((DefaultCellEditor)(secondFitTypeTable.getCellEditor(row, column))).getComponent().requestFocus();
            }
        });
    }


    //  Inits the model for the table.
    public void init()
    {
        // The first find() runs with the constructor's defaults: column 0, ascending.
        find();
    }


    //  Clear the table.
    public void clear()
    {
        // Empties the model without touching the database; the navigation controls are hidden
        // rather than disabled so nothing suggests pages exist.
        secondFitTypeModel.clear();

        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }


    //  Fill the table.
    public void find()
    {
        // Wait cursors are set on the frame, this panel and the header so each of them shows it
        // while the queries run.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        secondFitTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            // A query failure is only reported; the code below still runs and, with no rows
            // loaded, takes the empty branch.
            secondFitTypeModel.executeQuery();
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // An empty result hides paging controls and reports through the shared navigation status
        // line instead of a dialog.
        if(secondFitTypeModel.getRowCount() < 1)
        {
            secondFitTypeModel.clear();

            secondFitTypeModel.clear();

            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            // Row 0 is selected because the refresh cleared any selection; Back is disabled since
            // this is always the first page after a query.
            secondFitTypeTable.addRowSelectionInterval(0, 0);
            secondFitTypeTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            navigateBack.setEnabled(false);
            // Forward is enabled only when more rows exist beyond the first fifty; for example
            // with 30 matching rows loadRecordSet has already set endOfRecords.
            if(!secondFitTypeModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        secondFitTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }


    //  Add a second fit type. Add a new row to the model and then move the editor there.
    public void add()
    {
        // Stopping the editor first commits the typed value to its current row, before addRow
        // shifts row positions and would leave it applied to the wrong row.
        if(secondFitTypeTable.isEditing())
            ( (DefaultCellEditor)( secondFitTypeTable.getCellEditor())).stopCellEditing();

        //  Determine where to insert the new row.
        int rowId = 0;
        // The new row goes just below the topmost selected row (getSelectedRow returns the lowest
        // selected index), for example at 4 when row 3 is selected; with no selection it goes to
        // the top at 0.
        if(secondFitTypeTable.getSelectedRowCount() > 0)
        {
            rowId = secondFitTypeTable.getSelectedRow();
            ++rowId;
        }

        //  Insert the row.
        secondFitTypeModel.addRow(rowId);

        // addRow fires a full refresh, which also clears the selection, so only the new row ends
        // up selected below.
        setColumnSizes();
        setColumnCells();

        //  Highlight the new row and scroll it into view.
        secondFitTypeTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        // Editing starts on the new row's only column so the user can type a name at once.
        editCell(rowId, 0);
    }


    //  Save all modified second fit types.
    public void save()
    throws Exception
    {
        // Committing the open editor first makes its value reach setValueAt, which marks the row
        // for saving.
        if(secondFitTypeTable.isEditing())
            ((DefaultCellEditor)(secondFitTypeTable.getCellEditor())).stopCellEditing();

        try
        {
            secondFitTypeModel.save();
        }
        catch(Exception e)
        {
            throw e;
        }

        // The model's save fires no table events, so this reapplication only repeats the current
        // column settings.
        setColumnSizes();
        setColumnCells();
    }


    //  Delete selected 2nd fit type.
    public void delete()
    throws Exception
    {
        //  Stop editing - otherwise when delete is selected whilst editing the current cell,
        //  the value for the current cell will be reinstated immediately after the second fit type record is deleted.
        if(secondFitTypeTable.isEditing())
            ((DefaultCellEditor)(secondFitTypeTable.getCellEditor())).stopCellEditing();

        //  Check if any rows are selected.
        int rowId = 0;
        // Deleting a row whose editor was just stopped still works because the committed value
        // lives in the model row being removed.
        if(secondFitTypeTable.getSelectedRowCount() > 0)
        {
            rowId = secondFitTypeTable.getSelectedRow();

            int[] selectRows = secondFitTypeTable.getSelectedRows();
            // Rows are deleted from the highest index down so each removal leaves the indexes
            // still waiting in selectRows unchanged; selecting rows 2 and 5 deletes 5 first, then
            // 2.
            for(int i = secondFitTypeTable.getSelectedRowCount() - 1; i >= 0; i--)
            {
                rowId = selectRows[i];
                try
                {
                    // If one row cannot be deleted, for example because an appointment uses it,
                    // the exception ends the loop, and rows already deleted stay deleted.
                    secondFitTypeModel.deleteRow(rowId);
                }
                catch(Exception e)
                {
                    throw e;
                }

                //  Select the next row in the table.
                if(secondFitTypeModel.getRowCount() > 0)
                {
                    // Selection moves to the row just above the deleted one, or to row 0 when the
                    // first row was deleted.
                    secondFitTypeTable.clearSelection();
                    if(rowId == 0)
                        secondFitTypeTable.addRowSelectionInterval(0, 0);
                    else
                        secondFitTypeTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }
            }
        }
        else
            throw new Exception("No Row Selected");
    }


    //  Check if any modified second fit types exist.
    public boolean modified()
    {
        // True while any inserted or edited row in the current page is unsaved.
        return secondFitTypeModel.modified();
    }


    //  Model to hold second fit types.
    class SecondFitTypeModel extends AbstractTableModel
    {
        /**
         * Both queries are rebuilt on every executeQuery; nextRecordSet and previousRecordSet
         * re-run query from the start each time.
         */
        String query;
        String countQuery;
        /**
         * One result set field is shared by paging, counting and checkDBRow, and each of them
         * closes it after use.
         */
        ResultSet resultSet;
        String[] columnNames = {"Second Fit Type"};
        /**
         * rows and keys run in parallel: index i in rows holds the displayed name and index i in
         * keys holds that row's database ID, or null for a row not yet inserted.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Holds row positions, not IDs, so addRow and deleteRow must shift entries whenever rows
         * move.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        boolean endOfRecords = false;
        /**
         * firstRecordSetRow and lastRecordSetRow are 1-based positions in the full ordered result;
         * lastRecordSetRow also counts every row loaded so far, and paging resets it to the new
         * page's last row.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        /**
         * Number of rows in the current page, at most numRecordSetRows (50); previousRecordSet
         * uses it to step back.
         */
        int numCurrentSetRows = 0;
        int numRecordSetRows = 50;


        public SecondFitTypeModel()
        {
        }


        //  Get second fit types for the query string.
        public void executeQuery()
        throws Exception
        {
            String whereClause = null;

            query = " select ID," +
                    "        Name" +
                    " from   tblSecondFitType";
            countQuery = " select count(*)" +
                         " from   tblSecondFitType";

            //  Sort column.
            if(sortColumn == 0)
            {
                // columnNames has one entry, so every header click yields 0 and the query is
                // always ordered by Name.
                query = query + " order by Name " + sortDirection;
            }

            //  Reset record set settings. count rows, move to the first set of (50) rows.
            try
            {
                // A failed count is shown but does not stop loading; numRecords then keeps its
                // previous value for the label.
                getNumRecords();
            }
            catch(Exception ex)
            {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Resetting the counters makes nextRecordSet skip no rows and load the first page,
            // even if the previous query had reached its end.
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


        //  Get the number of records for the query.
        public void getNumRecords()
        throws Exception
        {
            try
            {
                // The count reads only the first column of the first row; if no row comes back,
                // numRecords is left unchanged.
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

                if(resultSet.next())
                    numRecords = resultSet.getInt(1);

                resultSet.close();
            }
            catch(Exception ex)
            {
                throw ex;
            }
        }


        //  Get a set of records to return.
        public void nextRecordSet()
        throws Exception
        {
            // Paging stops at once when there are no further rows, and also when the shared
            // navigation refuses to save or discard pending changes.
            if(endOfRecords) return;
            if(!Params.navigation.saveModifications()) return;

            // Pending modified marks are dropped together with the page, since the new page's
            // positions refer to different records.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try
            {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch(Exception ex)
            {
                throw ex;
            }

            //  Go to the first row of the next record set.
            if(lastRecordSetRow > 0)
            {
                // The cursor is advanced past all rows shown so far; with lastRecordSetRow 50 it
                // calls next() 50 times and leaves firstRecordSetRow at 51.
                firstRecordSetRow = 1;
                while(firstRecordSetRow <= lastRecordSetRow)
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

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


        //  Get a set of records to return.
        public void previousRecordSet()
        throws Exception
        {
            // On the first page there is nothing earlier to load.
            if(firstRecordSetRow == 1) return;
            if(!Params.navigation.saveModifications()) return;

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try
            {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch(Exception ex)
            {
                throw ex;
            }

            //  Go to the first row of the previous record set.
            if(firstRecordSetRow > 1)
            {
                // Moving back always leaves rows after the new page, so the end flag is cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Steps back one full page plus the current page; from rows 101 to 120 (20 rows)
                // it skips 120 - (20 + 50) = 50 rows, so firstRecordSetRow becomes 51 and 51 to
                // 100 reload.
                while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // From rows 51 to 100 the target is 100 - (50 + 50) = 0, nothing is skipped,
                // firstRecordSetRow is 1, and loadRecordSet counts lastRecordSetRow back up to 50.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }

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


        //  Loads the next (50) rows from the current dataset.
        // Keys has to match Data or the table will display the contents of the wrong key.
        private void loadRecordSet()
        throws Exception
        {
            numCurrentSetRows = 0;
            // Reads at most numRecordSetRows rows from the cursor's current position; hitting the
            // end early marks endOfRecords.
            for(int row = 0; row < numRecordSetRows; row++)
            {
                if(!resultSet.next())
                {
                    endOfRecords = true;
                    break;
                }

                long ID = resultSet.getLong(1);
                String name = resultSet.getString(2);
                // Names are trimmed, so trailing padding from the column never shows in the table;
                // a null name stays null.
                if(name != null)
                    name = name.trim();

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                rows.addElement(newRow);

                Vector<Object> newKey = new Vector<Object>();
                // The key is added in the same iteration as the row, keeping rows and keys the
                // same length and in the same order.
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // After a full page one more next() checks for a further row, so a result of exactly
            // 50 rows also ends with Forward disabled; the cursor position no longer matters
            // because the set is closed afterwards.
            if(!endOfRecords && !resultSet.next())
                endOfRecords = true;

            try
            {
                // A null event makes JTable treat this as a structure change and clear its
                // selection, which is why callers reapply column settings and reselect a row.
                fireTableChanged(null);
            }
            catch(Exception e){}

            // The bracketed figure is getNumRecordSetRows, which returns the total from the count
            // query, so the label reads for example "Records 51 to 100 [of 120]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
                                  getLastRecordSetRow() + " [of " +
                                  getNumRecordSetRows() + "]");
        }


        //  Clear second fit type details.
        public void clear()
        {
            // Replacing the vectors also forgets unsaved edits; nothing is written to the
            // database.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try
            {
                fireTableChanged(null);
            }
            catch(Exception e){}
        }


        //  Methods to support editing.

        //  Add a row to the model.
        public void addRow(int rowId)
        {
            //  Adjust the row indexes of modified rows.
            //  If the new row is inserted above a row that is already marked as modified,
            //  then the mark has to be shifted down.
            for(int i = 0; i < modifiedRows.size(); i++)
            {
                int row = (modifiedRows.elementAt(i)).intValue();
                // Marks at or below the insertion point move down by one: with marks {2, 5} and an
                // insert at 3 they become {2, 6}, then 3 is added.
                if(row >= rowId)
                    modifiedRows.setElementAt(new Integer(row + 1), i);
            }

            //  Insert new empty record into table.
            Vector<Object> newRow = new Vector<Object>();
            // A null name makes save() reject the row until a name is typed.
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            //  Insert new null key for record.
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            // The null key keeps checkDBRow false for this row, so save() inserts it instead of
            // updating.
            keys.insertElementAt(newKey, rowId);

            //  Mark row as modified.
            if(modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));

            try
            {
                // The full refresh rebuilds the table's columns and clears its selection, which
                // add() then repairs.
                fireTableChanged(null);
            }
            catch(Exception e){}
        }


        //  Delete a second fit type from the model.
        //  If the table has just been filled, then the selected row index has to be passed in.
        public void deleteRow(int rowId)
        throws Exception
        {
            //  If the row exists in the db, then delete the row in the db.
            try
            {
                // Rows with a null key or an ID no longer present in the table skip the database
                // steps and are only removed from the model.
                if(checkDBRow(rowId))
                {
                    //  The row definitely exists in the db.
                    long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                    String name = (String)getValueAt(rowId, 0);
                    if(name != null)
                        name = name.trim();

                    //  Check for appointments that reference the second fit type.
                    boolean assigned = false;
                    // Any matching appointment row is enough to block the delete; the select
                    // returns a constant since only existence matters.
                    String query = " select 0" +
                                   " from   tblAppointment" +
                                   " where  SecondFitTypeID = " + ID;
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

                    // The exception leaves the row, its key and its modified mark in the model
                    // untouched.
                    if(assigned)
                        throw new Exception("Second fit type '" + name + "' has been assigned to one or more appointment(s)");

                    String delete = " delete from tblSecondFitType" +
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

            //  If the row is marked as modified, then remove the mark.
            if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
                modifiedRows.remove(new Integer(rowId));

            //  Reset row indexes in modified rows.
            //  If a row above the current row is marked, then the index has to be adjusted down - 1.
            for(int i = 0; i < modifiedRows.size(); i++)
            {
                // Marks below the deleted row move up by one: with {1, 4, 6} and row 4 deleted, 4
                // is removed and 6 becomes 5, giving {1, 5}.
                int row = (modifiedRows.elementAt(i)).intValue();
                if(row > rowId)
                    modifiedRows.setElementAt(new Integer(row - 1), i);
            }

            //  Delete row and key from the table.
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // A row-deleted event, unlike a null event, keeps the table's columns, renderer and
            // editor in place.
            fireTableRowsDeleted(rowId, rowId);
        }


        //  Saves changes to the table.
        public void save()
        throws Exception
        {
            String saveStatement = "";
            // Rows are written in the order they were marked, one statement each; an exception
            // stops the loop with earlier rows already written.
            for(int row = 0; row < modifiedRows.size(); row++)
            {
                // The blank check runs on the untrimmed value, so it rejects only a null or empty
                // name.
                int rowId = modifiedRows.elementAt(row).intValue();

                //  Check that name is not blank.
                if(((String)getValueAt(rowId, 0)) == null || ((String)getValueAt(rowId, 0)).equals(""))
                    throw new Exception("Please enter a second fit type");

                String name = (String)getValueAt(rowId, 0);
                // The trimmed name passes through StringManager.SQLStringFormat and is wrapped in
                // single quotes to form the SQL literal.
                if(name != null)
                    name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

                long ID = 0;

                try
                {
                    // An existing database row is updated by its key; otherwise a new ID is
                    // generated and inserted.
                    if(checkDBRow(rowId))
                    {
                        //  Update the already existing row.
                        ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                        saveStatement = " update tblSecondFitType" +
                                        " set    Name = " + name +
                                        " where	 ID = " + ID;
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
                    else
                    {
                        //  Insert row in database.
                        try
                        {
                            ID = IDGenerator.getID("tblSecondFitType", "ID");
                            // The new ID is stored in keys before the insert, so after a
                            // successful insert a later save or delete treats the row as existing.
                            setKeyValueAt(new Long(ID), rowId, 0);
                        }
                        catch(Exception e)
                        {
                            throw e;
                        }

                        //  Insert statement.
                        saveStatement = " insert into tblSecondFitType" +
                                        "   (ID," +
                                        "    Name)" +
                                        " values (" +
                                        ID + "," +
                                        name + ")";
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
                } 
                catch (Exception e)
                {
                    throw e;
                }
            }

            // Marks are cleared only after every row succeeds; after a failure all marks remain
            // and those rows are written again on the next save.
            modifiedRows = new Vector<Integer>();
        }


        //  Check if a second fit type exists in the db.
        private boolean checkDBRow(int rowId)
        throws Exception
        {
            boolean DBrecord = false;

            // A null key means the row was added in the table and never inserted, so no query is
            // run.
            if(getKeyValueAt(rowId, 0) != null )
            {
                long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                //  Check that 2nd fit type does exist in the db.
                try
                {
                    String query = " select 0" +
                                   " from   tblSecondFitType" +
                                   " where  ID = " + ID;
                    // Reuses the model's shared resultSet field and closes it before returning.
                    resultSet = DatabaseManager.executeQuery("db_statement", query);

                    if(resultSet.next())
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


        //  Methods for the record set.

        //  Get the first row in the record set.
        public int getFirstRecordSetRow()
        {
            return firstRecordSetRow;
        }


        //  Get the last row in the record set.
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
            // Returns the total row count from countQuery, not the page size numRecordSetRows.
            return numRecords;
        }


        public boolean getEndOfRecords()
        {
            return endOfRecords;
        }


        //  Methods required by the TableModel interface.
        @Override
        public int getColumnCount()
        {
            return columnNames.length;
        }


        @Override
        public int getRowCount()
        {
            return rows.size();
        }


        @Override
        public String getColumnName(int column)
        {
            if(columnNames[column] != null)
                return columnNames[column];
            else
                return "";
        }


        @Override
        public Class getColumnClass(int column)
        {
            // Column 0 holds the trimmed String names; Object is returned for any other index.
            if(column == 0)
                return String.class;
            else
                return Object.class;
        }


        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Every cell is editable, and any edit goes through setValueAt and marks its row for
            // saving.
            return true;
        }


        @Override
        public Object getValueAt(int aRow, int aColumn)
        {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }


        //  Return a key value from the Keys Vector.
        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }


        @Override
        public void setValueAt(Object value, int row, int column)
        {
            // The indexOf check keeps each row position in modifiedRows at most once, however
            // often the row is edited.
            if(modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // A single-cell event leaves the table's columns untouched, unlike the full refreshes
            // elsewhere in the model.
            fireTableCellUpdated(row, column);
        }


        //  Set a key value in the Keys Vector. Called from Save.
        public void setKeyValueAt(Object value, int row, int column)
        {
            // Fires no event because keys are never displayed.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }


        //  Returns true if any records have been modified or added.
        public boolean modified()
        {
            // Any marked row, whether newly added or edited, counts as unsaved.
            if(modifiedRows.isEmpty())
                return false;
            else
                return true;
        }
    }//  End of table model - SecondFitTypeModel.

//  End of Second fit type.
}
