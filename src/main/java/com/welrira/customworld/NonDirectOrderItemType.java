/*
 * Shows the rows of tblNonDirectOrderItemType in a one-column editable table, 50 records per page,
 * and writes additions, edits and deletions back through DatabaseManager. The panel owns the
 * table, its scroll pane and the back/forward paging controls. The inner model holds the current
 * page in parallel row and key vectors, plus a list of edited row indices. find() runs the count
 * and select queries and loads the first page; the arrow buttons move between pages; a header
 * click changes the sort and calls find() again. After each reload the model fires a null change
 * event, so the panel re-applies the column width, renderer and editor every time.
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
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The constructor only builds the components. No query runs until init() or find() is called, so
 * the table starts empty and both arrows start disabled.
 */
class NonDirectOrderItemType extends JPanel {

    /**
     * The model is a non-static inner class, so it reads this panel's sortColumn and sortDirection
     * and writes its navigateLabel directly.
     */
    private NonDirectOrderItemTypeModel nonDirectOrderItemTypeModel = new NonDirectOrderItemTypeModel();
    private JTable nonDirectOrderItemTypeTable = new JTable(nonDirectOrderItemTypeModel);
    private JScrollPane nonDirectOrderItemTypeTableScrollPane = new JScrollPane(nonDirectOrderItemTypeTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Holds the model index of the sorted column. sortDirection holds the keyword "asc" or "desc",
     * which executeQuery appends to the SQL as it stands; only column 0 adds an order by.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";

    NonDirectOrderItemType() {
        resultsTable();
        // setup navigation panel
        JPanel navigationPanel = setupNavigationPanel();
        // layout ui
        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();
        detailBox.add(nonDirectOrderItemTypeTableScrollPane);
        navigationBox.add(navigationPanel);
        // The 30-pixel strut leaves space above the table, and the 5-pixel strut separates the
        // table from the paging row.
        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);
        add(workBox);
    }

    private void resultsTable() {
        // The 250-pixel viewport width matches the 250-pixel preferred width that setColumnSizes
        // gives the single column.
        nonDirectOrderItemTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
        setColumnSizes();
        setColumnCells();
        nonDirectOrderItemTypeTable.setShowHorizontalLines(false);
        JTableHeader th = nonDirectOrderItemTypeTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = nonDirectOrderItemTypeTable.getColumnModel();
                // getColumnIndexAtX gives -1 for a click past the last column, and
                // convertColumnIndexToModel passes a negative index through unchanged, so the
                // check below ignores such clicks.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = nonDirectOrderItemTypeTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // For example, clicking column 0 while it sorts "asc" flips it to "desc" and a
                    // second click flips it back; clicking a different column always restarts at
                    // "asc".
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    find();
                }
            }
        });
    }

    private JPanel setupNavigationPanel() {
        // set up source arrows used for paging queries
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        // disable arrow buttons
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        // set font display
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
        // source back button listener
        navigateBack.addActionListener(new ActionListener() {

            public void actionPerformed(
                    ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // A reload rebuilds the table columns and clears the selection. The column
                    // setup below is therefore re-applied and row 0 is reselected. Back stays
                    // enabled only while the page does not start at record 1, and forward only
                    // while more records remain.
                    nonDirectOrderItemTypeModel.previousRecordSet();

                    navigateBack.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();
                    nonDirectOrderItemTypeTable.addRowSelectionInterval(0, 0);
                    nonDirectOrderItemTypeTable.requestFocus();
                    if (nonDirectOrderItemTypeModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (nonDirectOrderItemTypeModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // source next button listener
        navigateForward.addActionListener(new ActionListener() {

            public void actionPerformed(
                    ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // Same sequence as the back handler. If the model already reached the end of
                    // the records, nextRecordSet returns without reloading.
                    nonDirectOrderItemTypeModel.nextRecordSet();

                    navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();
                    nonDirectOrderItemTypeTable.addRowSelectionInterval(0, 0);
                    nonDirectOrderItemTypeTable.requestFocus();
                    if (nonDirectOrderItemTypeModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (nonDirectOrderItemTypeModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // navigation sub panel
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);
        // navigation sub panel
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
        // main navigation panel
        JPanel navPanel = new JPanel();
        // The zero-row, two-column grid gives the label and the arrows equal halves of one row:
        // the label is left-aligned in the left half, and the arrows are right-aligned in the
        // right half.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        return navPanel;
    }

    /**
     * The model has exactly one column, so column 0 is the only column to size.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        // name column
        column = nonDirectOrderItemTypeTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
    }

    private void setColumnCells() {
        // The default header renderer is shared by every header cell, so the tooltip and centering
        // apply to the whole header. The instanceof check skips this step when the look and feel
        // supplies another renderer type.
        TableCellRenderer headerRenderer = nonDirectOrderItemTypeTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText(
                    "Non-Direct Order Item Types");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(
                    SwingConstants.CENTER);
        }
        // name column
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText(
                "Non-direct order item type");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        nonDirectOrderItemTypeTable.getColumnModel().getColumn(0).setCellRenderer(
                renderer);
        // A new text field and editor are built on each call because each reload replaces the
        // column objects, which drops the previous editor.
        TextField nonDirectOrderItemType = new TextField();
        CellEditor editor = new CellEditor(nonDirectOrderItemType);
        // With a click count of 1, a single click starts editing the cell.
        editor.setClickCountToStart(1);
        nonDirectOrderItemTypeTable.getColumnModel().getColumn(
                0).setCellEditor(editor);
    }

    private void scrollRowToVisible(int row) {
        JViewport viewport = nonDirectOrderItemTypeTableScrollPane.getViewport();
        // The rectangle of the row's first cell, including spacing, is moved to the viewport's
        // top-left corner, so the row appears at the top of the visible area.
        Rectangle rect = nonDirectOrderItemTypeTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    private void editCell(final int row, final int column) {
        // defer editing to the event queue
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                nonDirectOrderItemTypeTable.editCellAt(row, column);
                // Focus is then moved to the editor's own component so typing goes into the cell.
                // The cast relies on the editor set in setColumnSizes' companion setColumnCells
                // being a DefaultCellEditor.
                nonDirectOrderItemTypeTable.requestFocus();
                ((javax.swing.DefaultCellEditor) nonDirectOrderItemTypeTable.
                        getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    public void init() {
        find();
    }

    /**
     * The navigation controls are hidden rather than disabled; find() makes them visible again
     * once a query returns rows.
     */
    public void clear() {
        // clear data contents
        nonDirectOrderItemTypeModel.clear();
        setColumnSizes();
        setColumnCells();
        // make navigation buttons invisible
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    public void find() {
        // The wait cursor also goes on the header, because header clicks are one of the ways this
        // method is triggered.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        nonDirectOrderItemTypeTable.getTableHeader().setCursor(
                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // A query failure is shown in a dialog, and the method then continues with whatever
            // rows the model holds.
            nonDirectOrderItemTypeModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // An empty result clears the model, hides paging, and reports the outcome through the
        // status line of Params.navigation.
        if (nonDirectOrderItemTypeModel.getRowCount() < 1) {
            nonDirectOrderItemTypeModel.clear();
            // clear data contents
            nonDirectOrderItemTypeModel.clear();
            setColumnSizes();
            setColumnCells();
            // make navigation buttons invisible
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            // The null change event fired by the load has cleared the selection, so the first row
            // is selected again here.
            nonDirectOrderItemTypeTable.addRowSelectionInterval(0,
                    0);
            nonDirectOrderItemTypeTable.requestFocus();
            // make navigation buttons visible
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // disable source previous button
            navigateBack.setEnabled(false);
            // enable source next button if not end of records
            if (nonDirectOrderItemTypeModel.getEndOfRecords() == false) {
                navigateForward.setEnabled(true);
            }
        }
        // Restores the three cursors that were set to wait at the start of the method.
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        nonDirectOrderItemTypeTable.getTableHeader().setCursor(Cursor.
                getDefaultCursor());
    }

    public void add() {
        // Stopping the edit first commits any typed text into the model before row indices shift.
        if (nonDirectOrderItemTypeTable.isEditing()) {
            ((DefaultCellEditor) nonDirectOrderItemTypeTable.getCellEditor()).
                    stopCellEditing();
        }
        int rowId = 0;
        // The new row goes directly after the selected row, or at the top when nothing is
        // selected; for example, with row 3 selected, rowId becomes 4.
        if (nonDirectOrderItemTypeTable.getSelectedRowCount() > 0) {
            rowId = nonDirectOrderItemTypeTable.getSelectedRow();
            // make the new row come after any selected row
            rowId++;
        }
        // add an empty row at position rowId
        nonDirectOrderItemTypeModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        // put cursor on added row by default
        nonDirectOrderItemTypeTable.addRowSelectionInterval(rowId,
                rowId);
        // The new row is scrolled to the top of the view and editing starts in its only cell.
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    public void save() throws Exception {
        // Stopping the edit commits the typed text through setValueAt, so that row is in the
        // model's modified list before saving.
        if (nonDirectOrderItemTypeTable.isEditing()) {
            ((javax.swing.DefaultCellEditor) nonDirectOrderItemTypeTable.
                    getCellEditor()).stopCellEditing();
        }
        try {
            // Exceptions from the model, such as a blank name, propagate to the caller.
            nonDirectOrderItemTypeModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    public void delete() throws Exception {
        if (nonDirectOrderItemTypeTable.isEditing()) {
            ((javax.swing.DefaultCellEditor) nonDirectOrderItemTypeTable.
                    getCellEditor()).stopCellEditing();
        }
        // rowId is reassigned for each deleted row, so after the loop it holds the lowest deleted
        // index.
        int rowId = 0;
        if (nonDirectOrderItemTypeTable.getSelectedRowCount() > 0) {
            rowId = nonDirectOrderItemTypeTable.getSelectedRow();
            // The selection is copied before the loop because clearSelection and
            // addRowSelectionInterval inside the loop change it. The loop bound is also read only
            // once.
            int selectRows[] = nonDirectOrderItemTypeTable.getSelectedRows();
            // delete selected rows starting with highest row number
            for (int rowIndex = nonDirectOrderItemTypeTable.getSelectedRowCount() - 1; rowIndex >= 0; rowIndex--) {
                // remove the selected row
                rowId = selectRows[rowIndex];
                try {
                    // For example, with rows 2 and 5 selected, row 5 is deleted first and row 4
                    // selected, then row 2 is deleted and row 1 selected. Deleting from the
                    // highest index keeps the remaining indices valid.
                    nonDirectOrderItemTypeModel.deleteRow(rowId);
                } catch (Exception e) {
                    // A failure stops the loop. Rows deleted before the failure stay removed from
                    // both the model and the database.
                    throw e;
                }
                // When the last row is removed, nothing is selected.
                if (nonDirectOrderItemTypeModel.getRowCount() > 0) {
                    // reselect the appropriate row
                    nonDirectOrderItemTypeTable.clearSelection();
                    if (rowId == 0) {
                        nonDirectOrderItemTypeTable.addRowSelectionInterval(0,
                                0);
                    } else {
                        nonDirectOrderItemTypeTable.addRowSelectionInterval(rowId -
                                1, rowId - 1);
                    }
                }
            }
        } else {
            // Delete with no selection is reported to the caller as an exception.
            throw new Exception("No Row Selected");
        }
    }

    public boolean modified() {
        // Returns true while any row has been edited or added since the last save or page load.
        // Deleting a saved row writes straight to the database and does not count as a
        // modification.
        return nonDirectOrderItemTypeModel.modified();
    }

    /**
     * Table model for one page of results. Its row indices always refer to the current page,
     * starting at 0.
     */
    class NonDirectOrderItemTypeModel extends AbstractTableModel {

        /**
         * Built by executeQuery and reused by every page change, so all pages share the same sort
         * order.
         */
        String query, countQuery;
        ResultSet resultSet;
        String columnNames[] = {"Non-Direct Order Item Type"};
        /**
         * rows and keys are parallel: index i in both holds the displayed name and the database ID
         * of the same row. A null key marks a row that has not been saved yet.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Page indices of rows edited or added since the last save or page load; each index is
         * listed at most once.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        boolean endOfRecords = false;
        /**
         * 1-based position of the current page's first record within the ordered result.
         */
        int firstRecordSetRow = 1;
        /**
         * Number of records read up to the end of the current page, which is also the 1-based
         * position of its last record; 0 means nothing has been read yet.
         */
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size: loadRecordSet reads at most this many rows per page.
         */
        int numRecordSetRows = 50;

        public NonDirectOrderItemTypeModel() {
        }

        public void executeQuery() throws Exception {
            String whereClause = null;
            // form sql select
            query =
                    " select ID," +
                    "        Name " +
                    "from   tblNonDirectOrderItemType";
            // form sql count
            countQuery =
                    " select count(*) " +
                    "from   tblNonDirectOrderItemType";
            // form order by clause
            if (sortColumn == 0) {
                // The count query gets no order by; only the select needs one.
                query +=
                        " order by Name " + sortDirection;
            }
            // get the number of records
            // for displaying on navigation panel
            try {
                // A failure of the count query is shown in a dialog rather than rethrown, so the
                // first page still loads.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
            // get first record set
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
               nextRecordSet();
            } catch (Exception e) {
               throw e;
            }
        }

        public void getNumRecords() throws Exception {
            // get the number of results from query
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
                if (resultSet.next()) {
                    // If the count query returns no row, numRecords keeps its previous value.
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (Exception ex) {
                throw ex;
            }
        }

        public void nextRecordSet() throws Exception {
            if (endOfRecords) {
                return;
            }
            // If Params.navigation.saveModifications() returns false, the current page and its
            // pending edits are left as they are.
            if (!Params.navigation.saveModifications()) {
                return;
            }
            // Fresh vectors discard the current page, including its list of edited rows.
            rows=new Vector<Vector<Object>>();
            keys=new Vector<Vector<Object>>();
            modifiedRows=new Vector<Integer>();
            // create jdbc resultSet
            try {
                // The select is re-run from the start for every page, and the earlier rows are
                // skipped by stepping the cursor.
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (Exception ex) {
                throw ex;
            }
            // advance to firstRecordSetRow
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            try {
               loadRecordSet();
            } catch (Exception e) {
               throw e;
            }
            resultSet.close();
        }

        public void previousRecordSet() throws Exception {
            if (firstRecordSetRow == 1) {
                return;
            }
            if (!Params.navigation.saveModifications()) {
                return;
            }
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // create jdbc resultSet
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (Exception ex) {
                throw ex;
            }
            // advance to properly positioned first record set row
            if (firstRecordSetRow > 1) {
                // Going back means later records exist, so endOfRecords is cleared. Continuing the
                // example on the third page (first 101, last 120, current 20 rows): the skip limit
                // is 120 − (20 + 50) = 50, so firstRecordSetRow ends at 51. lastRecordSetRow
                // becomes 50, and loadRecordSet reads 51 to 100, raising it back to 100.
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow -
                       (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }
            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            resultSet.close();
        }

        private void loadRecordSet() throws Exception {
            // Reads up to numRecordSetRows rows from the resultSet's current position, counting
            // each one into both numCurrentSetRows and lastRecordSetRow.
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                // A short page means the result is exhausted, so forward paging stops here.
                if (resultSet.next() == false) {
                    endOfRecords = true;
                    break;
                }
                long ID = resultSet.getLong(1);
                String name = resultSet.getString(2);
                if (name != null) {
                    name = name.trim();
                }
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                rows.addElement(newRow);
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);
                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // After a full page, one extra row is probed to learn whether another page exists. For
            // example, with exactly 50 records the probe fails, so forward is disabled on the
            // first page. The probed row is not kept; the next page re-skips from the start.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }
            // notify observers that table has changed
            try {
               // A null event makes JTable treat the change as a structure change. It rebuilds its
               // columns from the model and clears the selection, which is why the panel
               // re-applies column setup and reselects rows after each load.
               fireTableChanged(null);
            } catch (Exception e) {}
            // set up navigation label
            navigateLabel.setText("Records " +
                    getFirstRecordSetRow() + " to " +
                    getLastRecordSetRow() + " [of " +
                    getNumRecordSetRows() + "]");
        }

        /**
         * Empties the page data only. The paging counters and the navigation label keep their
         * values.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // notify observers that table has changed
            try {
               fireTableChanged(null);
            } catch (Exception e) {}
        }

        public void addRow(int rowId) {
            // increment modifiedRows entries higher than rowId
            for (int i = 0; i < modifiedRows.size(); i++) {
                // Saved indices at or after the insertion point move down one so they still point
                // at their rows. For example, [2, 5] with an insert at 3 becomes [2, 6], and then
                // 3 is added.
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }
            Vector<Object> newRow = new Vector<Object>();
            // The new row has a null name and a null key. The null key makes checkDBRow false, so
            // save inserts the row instead of updating it.
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            if ((modifiedRows.indexOf(new Integer(rowId))) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }
            // notify observers that table has changed
            try {
               fireTableChanged(null);
            } catch (Exception e) {}
        }

        public void deleteRow(int rowId) throws Exception  {
            try {
                // Only rows whose key exists in the database need the reference check and a
                // database delete. Unsaved rows are just removed from the page.
                if (checkDBRow(rowId)) {
                    // row in database, check if order items exist
                    long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                    String name = (String)getValueAt(rowId, 0);
                    if (name != null) {
                        name = name.trim();
                    }
                    // See if any non-direct order items have been assigned
                    // this non-direct order item type !!
                    boolean assigned = false;
                    // Any row in tblNonDirectOrderItem that references this ID blocks the
                    // deletion.
                    String query =
                          " select 0 " +
                          "from   tblNonDirectOrderItem " +
                          "where  NonDirectOrderItemTypeID = " + ID;
                    // create jdbc resultSet
                    try {
                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                        if (resultSet.next()) {
                            assigned = true;
                        }
                        resultSet.close();
                    } catch (Exception ex) {
                        throw ex;
                    }
                    // When the type is referenced, the exception names it and nothing is deleted
                    // from either the database or the page.
                    if (assigned) {
                        // cannot delete this non-direct order item type !!
                        // throw a message and stop deletion
                        throw new Exception("Non-direct order item type '" +
                                name + "' has been assigned to one or more non-direct order item(s)");
                    }
                    // delete row from database
                    String delete =
                              " delete " +
                              "from tblNonDirectOrderItemType " +
                              "where  ID = " + ID;
                    try {
                        // Removes the record from tblNonDirectOrderItemType using its key.
                        DatabaseManager.executeUpdate("db_statement", delete);
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception e) {
                throw e;
            }
            // delete modifiedRows entry
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                modifiedRows.remove(new Integer(rowId));
            }
            // decrement modifiedRows entries higher than rowId
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }
            // delete table row
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // A row-deleted event keeps the existing columns, unlike the null event used on
            // reload.
            fireTableRowsDeleted(rowId, rowId);
        }

        public void save() throws Exception {
            String saveStatement = "";
            // Writes each listed row in list order.
            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();
                // A blank name stops the save. Rows written earlier in the loop stay written, and
                // modifiedRows is kept. A new row inserted before the failure already has its key
                // set, so a retry updates it rather than inserting it again.
                if ((String) getValueAt(rowId, 0) == null ||
                    ((String) getValueAt(rowId, 0)).equals("")) {
                    throw new Exception(
                            "Please enter a non-direct order item type");
                }
                String name = (String) getValueAt(rowId, 0);
                if (name != null) {
                    // The trimmed name goes through StringManager.SQLStringFormat and is wrapped
                    // in single quotes to form the SQL literal.
                    name = "'" + StringManager.SQLStringFormat(name.trim()) +
                           "'";
                }
                long ID =0;
                try {
                    // An existing key found in the table means update; otherwise the row gets a
                    // new ID and is inserted.
                    if (checkDBRow(rowId)) {
                        // existing record
                        ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                        // update database record
                        saveStatement =
                                " update tblNonDirectOrderItemType set    Name = " + name + " where\t ID = " + ID;
                        DatabaseManager.
                                        executeUpdate("db_statement", saveStatement);
                    } else {
                        // new record
                        try {
                            ID = IDGenerator.getID("tblNonDirectOrderItemType","ID");
                            // The key is stored before the insert, so later saves and deletes
                            // treat the row as existing.
                            setKeyValueAt(new Long(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }
                        saveStatement =
                                " insert into tblNonDirectOrderItemType " +
                                "  (ID,"
                                + "    Name)" +
                                " values (" + ID + "," +
                                name + ")";
                        DatabaseManager.
                                executeUpdate("db_statement", saveStatement);
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            // The list is cleared only after every listed row has been written without error.
            modifiedRows = new Vector<Integer>();
        }

        private boolean checkDBRow(int rowId) throws Exception {
            // check if row exists in database
            boolean DBrecord = false;
            // A null key means the row was never saved, so false is returned without a query.
            // Otherwise the row counts as saved only if a record with that ID is found.
            if (getKeyValueAt(rowId, 0) != null) {
                long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                try {
                    // Select the non-direct order item type record
                    String query =
                               " select 0 " +
                               "from   tblNonDirectOrderItemType " +
                               "where  ID = " + ID;
                    // create jdbc resultSet
                    resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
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
         * Returns the total record count from the count query, which the navigation label shows
         * after "of".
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
            // Counts only the rows on the current page, not the whole result.
            return rows.size();
        }

        public String getColumnName(int column) {
            // Returns an empty string for a null entry; an index outside the single column throws.
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            }
            return Object.class;
        }

        public boolean isCellEditable(int row, int column) {
            // Every cell is editable, and each edit goes through setValueAt, which marks the row
            // as modified.
            return true;
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = (rows.elementAt(aRow));
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = (keys.elementAt(aRow));
            return key.elementAt(aColumn);
        }

        public void setValueAt(Object value, int row, int column) {
            // Records the row once, so repeated edits do not add duplicate entries. The
            // cell-updated event leaves the columns intact.
            if ((modifiedRows.indexOf(new Integer(row))) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        public void setKeyValueAt(Object value, int row, int column) {
            // Keys are not shown in the table, so no event is fired, and the row is not marked as
            // modified.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified() {
            // Reports whether modifiedRows holds any entries.
            if (modifiedRows.isEmpty()) {
                return false;
            }
            return true;
        }

    }

}
