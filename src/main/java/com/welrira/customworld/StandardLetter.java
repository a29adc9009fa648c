/*
 * Shows the rows of tblStandardLetter as a one-column, sortable Swing table of letter names, fifty
 * rows per page. The panel builds the table and a navigation strip with back and forward buttons.
 * The inner model runs the queries, keeps the visible page plus a parallel vector of ID keys, and
 * tracks which rows changed. Header clicks set the sort and call find, which reruns the query from
 * the first page; the buttons step pages through the model, then reapply the column settings and
 * the selection. A double-click or Enter opens a StandardLetterDetails for the selected row, and
 * that screen reports back through standardLetterAdded and standardLetterSaved.
 */
package com.welrira.customworld;

import com.welrira.utils.MyDefaultCellRenderer;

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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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

/**
 * Panel holding the table and the navigation strip; callers drive it through init, find, add,
 * save, delete, clear and modified.
 */
class StandardLetter extends JPanel
{
    /**
     * The model is created before the table so the table field below can be built on it.
     */
    private StandardLetterModel standardLetterModel = new StandardLetterModel();

    private JTable standardLetterTable = new JTable(standardLetterModel);

    private JScrollPane standardLetterTableScrollPane = new JScrollPane(standardLetterTable);

    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();

    /**
     * Model column index last clicked in the header; only 0 adds an ORDER BY clause in
     * executeQuery.
     */
    private int sortColumn = 0;
    /**
     * Holds either "asc" or "desc" and is appended straight into the SQL, so only these two values
     * may be stored.
     */
    private String sortDirection = "asc";

    private KeyEvent lastKeyEvent;

    /**
     * Lowest selected row as reported by the selection listener; it is -1 when nothing is
     * selected.
     */
    private int selectedRow = 0;
    /**
     * Selection before the latest change. The Enter handler uses it because JTable's default Enter
     * binding moves the selection down a row on key press, before keyTyped arrives, so this field
     * holds the row the user pressed Enter on.
     */
    private int previousSelectedRow = 0;

    /**
     * Builds the table first, then stacks it above the navigation strip, with a 20-pixel gap on
     * top and 5 pixels between them.
     */
    StandardLetter()
    {
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();

        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        detailBox.add(standardLetterTableScrollPane);

        navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(20));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        this.add(workBox);

        this.setBorder(new EmptyBorder(10, 5, 5, 5));
    }

    /**
     * Configures the table and attaches header sorting, selection tracking, double-click handling
     * and Enter handling.
     */
    private void resultsTable()
    {
        standardLetterTable.setPreferredScrollableViewportSize(new Dimension(400, 400));

        // Widths and renderers must be in place before the first display, and they are reapplied
        // after every model reload.
        setColumnSizes();
        setColumnCells();
        standardLetterTable.setShowHorizontalLines(false);

        JTableHeader tableHeader = standardLetterTable.getTableHeader();

        tableHeader.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = standardLetterTable.getColumnModel();
                // Maps the click's x-position to a view column, then to the model column, so a
                // dragged column still sorts the right field; -1 means the click missed every
                // column.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = standardLetterTable.convertColumnIndexToModel(viewColumn);

                if(e.getClickCount() == 1 && column != -1)
                {
                    // Clicking the current sort column flips the direction, and clicking another
                    // column starts ascending. For example, two clicks on column 0 starting from
                    // "asc" give "desc" and then "asc".
                    if(column == sortColumn)
                    {
                        if(sortDirection.equals("asc"))
                            sortDirection = "desc";
                        else sortDirection = "asc";
                    }
                    else sortDirection = "asc";

                    sortColumn = column;

                    // Reruns the query so the new order applies from the first page.
                    find();
                }
            }
        });

        standardLetterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                previousSelectedRow = selectedRow;
                // getMinSelectionIndex returns -1 when the selection is emptied, and
                // standardLetterDetail later clamps that to 0.
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });

        standardLetterTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only double clicks open the details; single clicks just select.
                if (e.getClickCount() == 2)
                {
                    try
                    {
                        // Any failure while loading the details is shown in an error dialog
                        // instead of leaving the event handler.
                        standardLetterDetail(selectedRow);
                    }
                    catch(Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        standardLetterTable.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent ke)
            {
                // Enter arrives here as the typed char '\n'.
                if(ke.getKeyChar() == '\n')
                {
                    try
                    {
                        standardLetterDetail(previousSelectedRow);
                    }
                    catch(Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Builds back and forward buttons plus a record-range label, split into two equal grid cells;
     * both buttons start disabled until find enables them.
     */
    private JPanel setupNavigationPanel()
    {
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

        navigateBack.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // May return without reloading if the first page is already shown or if
                    // pending modifications are not saved.
                    standardLetterModel.previousRecordSet();

                    navigateBack.setCursor(Cursor.getDefaultCursor());

                    // A whole-table change event from the model makes JTable recreate its columns,
                    // dropping widths, renderers and selection, so these are reapplied and row 0
                    // is reselected.
                    setColumnSizes();
                    setColumnCells();
                    standardLetterTable.addRowSelectionInterval(0,0);
                    standardLetterTable.requestFocus();

                    // Back stays enabled unless the page starts at record 1; forward is enabled
                    // unless the model reached the end of the results.
                    if(standardLetterModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else navigateBack.setEnabled(true);

                    if(standardLetterModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else navigateForward.setEnabled(true);
                }
                catch(Exception e)
                {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
             
        navigateForward.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // Loads the page after the last row shown, by skipping lastRecordSetRow rows
                    // from the start of a fresh query.
                    standardLetterModel.nextRecordSet();

                    navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();
                    standardLetterTable.addRowSelectionInterval(0,0);
                    standardLetterTable.requestFocus();

                    if(standardLetterModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else navigateBack.setEnabled(true);

                    if(standardLetterModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else navigateForward.setEnabled(true);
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
        // Zero rows lets the grid grow by rows; two columns put the label on the left and the
        // buttons on the right, at equal widths.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Only column 0 exists, and it gets a preferred width of 400, matching the viewport width.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;

        column = standardLetterTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(400);
    }

    private void setColumnCells()
    {
        // The header renderer is shared by all columns; the cast is guarded because the default
        // header renderer need not be a DefaultTableCellRenderer.
        TableCellRenderer headerRenderer = standardLetterTable.getTableHeader().getDefaultRenderer();

        if(headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Standard Letters");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Standard letter name");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        // The renderer is set per column and is lost whenever the table rebuilds its columns, so
        // this runs after every reload.
        standardLetterTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so the given row's top-left corner sits at the top of the visible area,
     * then repaints the main frame.
     */
    private void scrollRowToVisible(int row)
    {
        JViewport viewport = standardLetterTableScrollPane.getViewport();
        Rectangle rect = standardLetterTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }

    /**
     * Opens the details for one row; rowID is a table row index, and the ID comes from the model's
     * parallel key vector at that index.
     */
    private void standardLetterDetail(int rowID) throws Exception
    {
        // A -1 selection index, meaning nothing is selected, falls back to the first row.
        if(rowID < 0)
            rowID = 0;

        // Requires a non-null Long key at the row; rows inserted by addRow hold null until
        // setKeyValueAt fills them.
        long standardLetterID = (Long)standardLetterModel.getKeyValueAt(rowID, 0);

        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        standardLetterTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            // The details object receives this panel so it can call back standardLetterAdded or
            // standardLetterSaved.
            StandardLetterDetails standardLetterDetails = new StandardLetterDetails(this);

            standardLetterDetails.find(rowID, standardLetterID);
        }
        catch(Exception e)
        {
            // On failure the frame cursor is reset before the exception reaches the caller's error
            // dialog.
            Params.frame.setCursor(Cursor.getDefaultCursor());

            throw e;
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        standardLetterTable.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Each entry is a vector holding the ID (Long) followed by the name (String). Each letter is
     * inserted right after the first selected row, or at row 0 when nothing is selected. Because
     * addRow's whole-table event clears the selection and the new row is then selected, successive
     * letters land one after another: with row 3 selected, two letters go to rows 4 and 5.
     */
    public void standardLetterAdded(Vector<Vector<Object>> addedLetters) throws Exception
    {
        for(int i = 0; i < addedLetters.size(); i++)
        {
            Vector<Object> addedLetter = addedLetters.elementAt(i);

            long standardLetterID = (Long)addedLetter.elementAt(0);
            String standardLetterName = (String)addedLetter.elementAt(1);

            int rowId = 0;

            if(standardLetterTable.getSelectedRowCount() > 0)
            {
                rowId = standardLetterTable.getSelectedRow();
                rowId++;
            }

            // addRow marks the new row as modified and leaves a null name and key, which are
            // filled in just below.
            standardLetterModel.addRow(rowId);
            setColumnSizes();
            setColumnCells();

            // The key must be set here because standardLetterDetail reads it when the row is
            // opened.
            standardLetterModel.setKeyValueAt(new Long(standardLetterID), rowId, 0);
            standardLetterModel.setValueAt(standardLetterName, rowId, 0);

            standardLetterTable.addRowSelectionInterval(rowId, rowId);
            scrollRowToVisible(rowId);
        }

        // save clears the modified list, so the inserted rows no longer count as pending changes.
        save();
    }

    /**
     * Called after a letter is edited: setValueAt marks the row modified and repaints that cell,
     * then save clears the modified list.
     */
    public void standardLetterSaved(Integer rowId, Long standardLetterID, String standardLetterName) throws Exception
    {
        try
        {
            standardLetterModel.setValueAt(standardLetterName, rowId, 0);
            save();
        }
        catch(Exception e)
        {
            // Resets the frame cursor to the default before the exception propagates.
            Params.frame.setCursor(Cursor.getDefaultCursor());

            throw e;
        }
    }

    /**
     * Entry point that loads the first page using the current sort.
     */
    public void init()
    {
        find();
    }

    public void clearFilter()
    {

    }

    /**
     * Empties the model and hides the navigation controls; find shows them again when it gets
     * rows.
     */
    public void clear()
    {
        clearFilter();
        standardLetterModel.clear();
        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }
    
    /* Runs the query and refreshes the table and the navigation controls. */
    public void find()
    {
        // The wait cursor is set on the frame, the panel and the header, so header clicks show
        // progress too. Each is reset at the end even when the query fails, because that error is
        // caught and shown here.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        standardLetterTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            standardLetterModel.executeQuery();
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // With no rows, the navigation controls are hidden and a status message is shown instead.
        if(standardLetterModel.getRowCount() < 1)
        {
            standardLetterModel.clear();

            standardLetterModel.clear();

            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            // A fresh query starts on page one, so back is disabled; forward is enabled only when
            // more rows remain.
            standardLetterTable.addRowSelectionInterval(0,0);
            standardLetterTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            navigateBack.setEnabled(false);

            if(!standardLetterModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        standardLetterTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Finishes any cell edit in progress, then opens an empty details form for a new letter.
     */
    public void add()
    {
        // The cast assumes the active editor is a DefaultCellEditor.
        if(standardLetterTable.isEditing())
            ((DefaultCellEditor)standardLetterTable.getCellEditor()).stopCellEditing();

        StandardLetterDetails standardLetterDetails = new StandardLetterDetails(this);

        standardLetterDetails.add();
    }

    /**
     * invokeLater defers the work until current event processing is done; it then selects only the
     * target row, starts editing it and moves focus into the editor component.
     */
    private void editCell(final int row, final int column)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                standardLetterTable.clearSelection();
                standardLetterTable.addRowSelectionInterval(row, row);
                standardLetterTable.editCellAt(row, column);
                standardLetterTable.requestFocus();
                ((DefaultCellEditor)standardLetterTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    /**
     * Commits a pending cell edit, then has the model forget its modified rows; the column setup
     * is reapplied afterwards.
     */
    public void save() throws Exception
    {
        if(standardLetterTable.isEditing())
            ((DefaultCellEditor)standardLetterTable.getCellEditor()).stopCellEditing();

        try { standardLetterModel.save(); }
        catch(Exception e) { throw e; }

        setColumnSizes();
        setColumnCells();
    }

    /**
     * Deletes every selected row, working from the highest index down so the earlier indices in
     * selectRows stay valid as rows are removed. After each deletion the row above the removed one
     * is selected, or row 0 if the first row was removed; for example, deleting rows 2 and 5
     * leaves row 1 selected. Throws when nothing is selected.
     */
    public void delete() throws Exception
    {
        if(standardLetterTable.isEditing())
            ((DefaultCellEditor)standardLetterTable.getCellEditor()).stopCellEditing();

        int rowId = 0;
        if(standardLetterTable.getSelectedRowCount() > 0)
        {
            rowId = standardLetterTable.getSelectedRow();

            int []selectRows = standardLetterTable.getSelectedRows();

            for(int i = standardLetterTable.getSelectedRowCount() - 1; i >= 0; i--)
            {
                rowId = selectRows[i];

                try
                {
                    // deleteRow removes the database record only when the row has a key that still
                    // exists in tblStandardLetter; rows that were never saved are just dropped
                    // from the model.
                    standardLetterModel.deleteRow(rowId);
                }
                catch(Exception e)
                {
                    throw e;
                }

                if(standardLetterModel.getRowCount() > 0)
                {
                    standardLetterTable.clearSelection();
                    if(rowId == 0)
                        standardLetterTable.addRowSelectionInterval(0, 0);
                    else standardLetterTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }
            }
        }
        else throw new Exception("No Row Selected");
    }

    /**
     * True when any row on the current page has been inserted or changed since the last save.
     */
    public boolean modified()
    {
        return standardLetterModel.modified();
    }

    /**
     * Holds one page of results: rows carries the displayed names and keys holds the matching IDs
     * at the same indices, so the two vectors must be inserted into and removed from together.
     */
    class StandardLetterModel extends AbstractTableModel
    {
        /**
         * Page query, built in executeQuery and rerun from the start on every page change.
         */
        String query;
        String countQuery;

        /**
         * Shared by all queries in the model; each method closes it after reading.
         */
        ResultSet resultSet;

        String []columnNames = {"Standard Letter"};

        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        /**
         * Model row indices changed since the last save; they are shifted when rows are inserted
         * or deleted.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        /**
         * Set once the last result row has been loaded; it stops nextRecordSet and disables the
         * forward button.
         */
        boolean endOfRecords = false;

        /**
         * One-based result position of the first row on the current page.
         */
        int firstRecordSetRow = 1;
        /**
         * One-based result position of the last row loaded, which is also the number of rows to
         * skip to reach the next page.
         */
        int lastRecordSetRow = 0;
        /**
         * Total row count from countQuery, shown as the "of" figure in the label.
         */
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size; previousRecordSet steps back by this amount plus the size of the current
         * page.
         */
        int numRecordSetRows = 50;

        public StandardLetterModel()
        {

        }

        /**
         * Rebuilds both queries, refreshes the total count, resets the page counters and loads
         * page one; a count failure is only shown in a dialog, and the page still loads.
         */
        public void executeQuery() throws Exception
        {
            query = 
			   " select ID,\t Name" +
			   " from   tblStandardLetter";

            countQuery = 
			   " select count(*)" +
			   " from   tblStandardLetter";
            
			// Sort by the selected column in ascending/descending order.
			if(sortColumn == 0)
                query += " order by Name " + sortDirection;

            try
            {
                getNumRecords();
            }
            catch(Exception ex)
            {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            // A lastRecordSetRow of 0 makes nextRecordSet skip nothing, so loading starts at
            // result row 1.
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
         * Reads count(*) into numRecords; if the query yields no row, numRecords keeps its
         * previous value.
         */
        public void getNumRecords() throws Exception
        {
            try
            {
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

        /**
         * Reruns the query and moves past the lastRecordSetRow rows already shown. For example,
         * after rows 1 to 50 it skips 50 rows, leaving firstRecordSetRow at 51, and loadRecordSet
         * brings lastRecordSetRow to at most 100.
         */
        public void nextRecordSet() throws Exception
        {
            if(endOfRecords)
                return;

            // Pending edits must be saved or the page change is abandoned, because the vectors
            // below are replaced.
            if(!Params.navigation.saveModifications())
                return;

            // New vectors discard the old page and its modified-row list.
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

            if(lastRecordSetRow > 0)
            {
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
            catch(Exception e) { throw e; }

            resultSet.close();
        }

        /**
         * Reruns the query and rewinds by the current page plus one full page. For example, while
         * showing rows 101 to 120 (last 120, 20 current rows), it skips 120 - 70 = 50 rows, so
         * firstRecordSetRow ends at 51 and loading sets lastRecordSetRow to 100.
         */
        public void previousRecordSet() throws Exception
        {
            if(firstRecordSetRow == 1)
                return;

            if(!Params.navigation.saveModifications())
                return;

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

            if(firstRecordSetRow > 1)
            {
                // Going back leaves rows after this page, so the end flag is cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }

                // Sets lastRecordSetRow to the number of rows skipped, so loadRecordSet counts up
                // from there.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }

            try
            {
                loadRecordSet();
            }
            catch(Exception e) { throw e; }

            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows, trimming each name and storing each ID as a Long key,
         * and counts every row in both numCurrentSetRows and lastRecordSetRow. A short page sets
         * endOfRecords; a full page probes one more row to tell whether anything follows. It then
         * notifies the table and updates the label.
         */
        private void loadRecordSet() throws Exception
        {
            numCurrentSetRows = 0;

            for(int row = 0; row < numRecordSetRows; row++)
            {
                if(resultSet.next())
                {
                    long ID = resultSet.getLong(1);
                    String name = resultSet.getString(2);
                    if(name != null)
                        name = name.trim();

                    Vector<Object> newRow = new Vector<Object>();

                    newRow.addElement(name);

                    rows.addElement(newRow);

                    Vector<Object> newKey = new Vector<Object>();

                    newKey.addElement(new Long(ID));

                    keys.addElement(newKey);

                    numCurrentSetRows++;
                    lastRecordSetRow++;
                }
                else
                {
                    endOfRecords = true;
                    break;
                }
            }

            // Probe example: with exactly 50 results the first page fills, this next() returns
            // false, and the forward button is disabled.
            if(!endOfRecords && !resultSet.next())
                endOfRecords = true;

            // A null event tells JTable that the whole table changed.
            try { fireTableChanged(null); } catch(Exception e) { };
            // The "of" figure is numRecords, which getNumRecordSetRows returns.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Drops all rows, keys and modifications without touching the page counters or the
         * database.
         */
        public void clear()
        {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try { fireTableChanged(null); } catch(Exception e) { };
        }

        /**
         * Inserts an empty row and key at rowId, shifts later modified indices down by one and
         * marks the new row as modified. For example, modified rows [2,5] with an insert at 3
         * become [2,6,3].
         */
        public void addRow(int rowId)
        {
            for(int i = 0; i < modifiedRows.size(); i++)
            {
                int row = modifiedRows.elementAt(i).intValue();

                if(row >= rowId)
                    modifiedRows.setElementAt(new Integer(row + 1), i);
            }

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            if(modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));

            try { fireTableChanged(null); } catch(Exception e) { };
        }

        /**
         * Removes row rowId, first deleting the database record when checkDBRow finds it; a
         * database failure is rethrown before the model changes. The row's modified entry is
         * dropped and later indices shift up, so modified rows [1,4,6] become [1,5] when row 4 is
         * deleted.
         */
        public void deleteRow(int rowId) throws Exception
        {
            try
            {
                if(checkDBRow(rowId))
                {
                    long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                    String delete =
                           " delete from tblStandardLetter" +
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

            // The boxed Integer makes this call remove(Object), so it removes the value rather
            // than the element at that index.
            if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
                modifiedRows.remove(new Integer(rowId));

            for(int i = 0; i < modifiedRows.size(); i++)
            {
                int row = modifiedRows.elementAt(i).intValue();

                if(row > rowId)
                    modifiedRows.setElementAt(new Integer(row-1), i);
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            // Unlike other changes, this sends a row-deleted event, so the table keeps its
            // columns.
            fireTableRowsDeleted(rowId, rowId);
        }
          
        /**
         * Only clears the modified-row list; nothing is written to the database here.
         */
        public void save() throws Exception
        {
            modifiedRows = new Vector<Integer>();
        }

        /**
         * True only when the row's key is non-null and a tblStandardLetter row with that ID
         * exists.
         */
        private boolean checkDBRow(int rowId) throws Exception
        {
            boolean DBrecord = false;

            if(getKeyValueAt(rowId, 0) != null)
            {
                long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                try
                {
                    String query =
                           " select 0" +
                           " from   tblStandardLetter" +
                           " where  ID = " + ID;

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
         * Returns the total record count, not the page size.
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

        @Override
        public String getColumnName(int column)
        {
            if(columnNames[column] != null)
                return columnNames[column];
            else return "";
        }

        @Override
        public Class getColumnClass(int column)
        {
            if(column == 0)
                return String.class;
            else return Object.class;
        }

        /**
         * Cells are read-only in the table; names change only through setValueAt calls from the
         * panel.
         */
        @Override
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }

        /**
         * Keys share row indices with rows, and column 0 holds the Long ID.
         */
        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            Vector row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public void setKeyValueAt(Object value, int row, int column)
        {
            Vector keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * Records the row as modified once, then stores the value and repaints only that cell,
         * which leaves the column settings intact.
         */
        @Override
        public void setValueAt(Object value, int row, int column)
        {
            if(modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));

            Vector dataRow = (Vector)rows.elementAt(row);
            dataRow.setElementAt(value, column);

            fireTableCellUpdated(row, column);
        }

        public boolean modified()
        {
            if(modifiedRows.isEmpty())
                return false;
            else return true;
        }
    }
}
