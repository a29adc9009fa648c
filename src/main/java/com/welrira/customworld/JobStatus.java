/*
 * Shows the names in tblJobStatus as a one-column editable Swing table, loaded in pages of 50
 * rows, and writes additions, edits and deletions back with SQL statements. The panel wires the
 * header clicks and the back/forward buttons to the inner table model, which keeps the rows, their
 * database IDs and a list of edited row indices. find() runs executeQuery, which counts the
 * records, resets paging and loads the first page through nextRecordSet and loadRecordSet. The
 * model reads the panel's sortColumn and sortDirection fields when it builds its query, and it
 * writes the panel's navigation label after each page load. Every page change first calls
 * Params.navigation.saveModifications(), and the page is only replaced when that call returns
 * true.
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
 * Panel holding the job status table and its paging controls; nothing is loaded until init() or
 * find() is called.
 */
class JobStatus extends JPanel {
    private JobStatusModel jobStatusModel = new JobStatusModel();
    private JTable jobStatusTable = new JTable(jobStatusModel);
    private JScrollPane jobStatusTableScrollPane = new JScrollPane(jobStatusTable);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    
    /**
     * Model column index to sort on; only column 0 produces an order by clause in executeQuery.
     */
    private int sortColumn = 0;
    /**
     * Appended as-is to the SQL order by clause, so it must stay either "asc" or "desc".
     */
    private String sortDirection = "asc";    

    /**
     * Stacks the table above the navigation row, with a 30 pixel gap on top and a 5 pixel gap
     * between them.
     */
    JobStatus() {
        resultsTable();

        JPanel navigationPanel = setupNavigationPanel();

        Box workBox = Box.createVerticalBox();

        Box detailBox = Box.createHorizontalBox();

        Box navigationBox = Box.createHorizontalBox();

        detailBox.add(jobStatusTableScrollPane);

        navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        add(workBox);
    }

    /**
     * A single click on a header toggles the direction when the same column is clicked again and
     * resets it to ascending for a new column, then reloads from the first page. For example, two
     * clicks on column 0 give "desc" and then "asc".
     */
    private void resultsTable() {
        jobStatusTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

        setColumnSizes();
        setColumnCells();

        jobStatusTable.setShowHorizontalLines(false);

        JTableHeader th = jobStatusTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = jobStatusTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // Converts the view index to the model index, so that moved columns still map to
                // the right sort column; -1 means the click missed every column.
                int column = jobStatusTable.convertColumnIndexToModel(viewColumn);

                if (e.getClickCount() == 1 && column != -1) {
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc"))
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
     * Both buttons start disabled and are enabled by find() once rows exist. Their handlers reload
     * a page and then recompute each button from the model's paging state.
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
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    jobStatusModel.previousRecordSet();
                    
                    navigateBack.setCursor(Cursor.getDefaultCursor());

                    // fireTableChanged(null) makes JTable rebuild its columns from the model,
                    // which drops the width, renderer and editor, so they are reapplied after
                    // every reload.
                    setColumnSizes();
                    setColumnCells();

                    // The full table change also clears the selection, so the first row of the new
                    // page is selected again.
                    jobStatusTable.addRowSelectionInterval(0, 0);
                    jobStatusTable.requestFocus();

                    // Back is disabled only on the first page (first row 1), and forward is
                    // disabled once the model has hit the end of the records.
                    if (jobStatusModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (jobStatusModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch(Exception e) {
                    // Database or paging errors are shown to the user rather than propagated out
                    // of the event handler.
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    jobStatusModel.nextRecordSet();

                    navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();

                    jobStatusTable.addRowSelectionInterval(0, 0);
                    jobStatusTable.requestFocus();

                    if (jobStatusModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);
                    if (jobStatusModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                }
                catch(Exception e) {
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
        // Two equal grid columns, with the record label on the left and the buttons on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Only one column exists; its 250 pixel width matches the viewport width set in resultsTable.
     */
    private void setColumnSizes() {
        TableColumn column = null;

        //Field 1 - Job status

        column = jobStatusTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
    }

    private void setColumnCells() {
        //Header
        TableCellRenderer headerRenderer = jobStatusTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Job Status");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        
        //Field 1 - Job status

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Job status");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        jobStatusTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        //Edittor Text field

        TextField jobStatus = new TextField();

        // Editing starts on a single click instead of the default double click.
        CellEditor editor = new CellEditor(jobStatus);
        editor.setClickCountToStart(1);

        jobStatusTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }

    /**
     * Moves the viewport so that the row's top-left corner is at the top of the visible area, then
     * repaints the frame.
     */
    private void scrollRowToVisible(int row) {
       JViewport viewport = jobStatusTableScrollPane.getViewport();
       Rectangle rect = jobStatusTable.getCellRect(row, 0, true);
       viewport.setViewPosition(rect.getLocation());

       Params.frame.repaint();
    }

    /**
     * Deferred with invokeLater so that it runs after the events queued by the insert and
     * selection change; the editor is cast to DefaultCellEditor to reach its component and give it
     * focus.
     */
    private void editCell(final int row, final int column)  {
        EventQueue.invokeLater(new Runnable() {
            public void run()  {
                jobStatusTable.editCellAt(row, column);
                jobStatusTable.requestFocus();
                ((DefaultCellEditor)jobStatusTable.getCellEditor(row, column)).getComponent().requestFocus();               
            }
        });
    }

    /**
     * Loads the first page using the current sort settings.
     */
    public void init() {
        find();
    }

    /**
     * Empties the table and hides the paging controls; the model's paging counters are left as
     * they are.
     */
    public void clear() {
        jobStatusModel.clear();

        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Wait cursors are set on the frame, the panel and the header for the duration of the query. A
     * query error is reported and the method then carries on with whatever rows the model holds.
     */
    public void find() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        jobStatusTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            jobStatusModel.executeQuery();
        }
        catch(Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // No rows: the table is emptied, the paging controls are hidden and a status message is
        // shown.
        if (jobStatusModel.getRowCount() < 1) {
            jobStatusModel.clear();
            jobStatusModel.clear();

            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            
            Params.navigation.setStatus("No matching entries found");
        }
        else {
            // Rows found: the paging controls are shown, back is disabled because executeQuery
            // always starts at the first page, and forward is enabled when more records remain.
            jobStatusTable.addRowSelectionInterval(0, 0);
            jobStatusTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            if (!jobStatusModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        jobStatusTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Any open edit is stopped first so its value goes through setValueAt before row indices
     * shift. The new row goes directly below the selected row, or at index 0 when nothing is
     * selected. For example, with row 3 selected, the new row is inserted at 4 and opened for
     * editing.
     */
    public void add() {
        if (jobStatusTable.isEditing())
            ((DefaultCellEditor)jobStatusTable.getCellEditor()).stopCellEditing();

        int rowId = 0;
        if (jobStatusTable.getSelectedRowCount() > 0) {
            rowId = jobStatusTable.getSelectedRow();
            rowId++;
        }

        jobStatusModel.addRow(rowId);

        setColumnSizes();
        setColumnCells();

        jobStatusTable.addRowSelectionInterval(rowId, rowId);

        scrollRowToVisible(rowId);

        editCell(rowId, 0);
    }

    /**
     * Commits any open edit so that the value being typed is included in the save; save errors are
     * passed on to the caller.
     */
    public void save() throws Exception {
        if (jobStatusTable.isEditing())
            ((DefaultCellEditor)jobStatusTable.getCellEditor()).stopCellEditing();

        try {
            jobStatusModel.save();
        }
        catch(Exception e) {
            throw e;
        }

        setColumnSizes();
        setColumnCells();
    }

    /**
     * Deletes the selected rows from last to first, so removing a higher index does not shift the
     * lower indices still waiting. For example, selecting rows 2 and 5 deletes 5 and then 2. After
     * each removal, the row above the deleted one, or row 0, is selected. A delete with nothing
     * selected throws "No Row Selected".
     */
    public void delete() throws Exception {
        if (jobStatusTable.isEditing())
            ((DefaultCellEditor)jobStatusTable.getCellEditor()).stopCellEditing();

        int rowId = 0;
        if (jobStatusTable.getSelectedRowCount() > 0) {
            rowId = jobStatusTable.getSelectedRow();
            int[] selectRows = jobStatusTable.getSelectedRows();
            for (int i = jobStatusTable.getSelectedRowCount() - 1;i>=0;i--) {
                rowId = selectRows[i];

                try {
                    jobStatusModel.deleteRow(rowId);
                }
                catch(Exception e) {
                    throw e;
                }

                if (jobStatusModel.getRowCount() > 0) {
                    jobStatusTable.clearSelection();

                    if (rowId == 0)
                        jobStatusTable.addRowSelectionInterval(0, 0);
                    else
                        jobStatusTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }
            }
        }
        else
            throw new Exception("No Row Selected");
    }

    public boolean modified() {
        return jobStatusModel.modified();
    }

    /**
     * Holds one page of rows in two parallel Vectors indexed by table row. Each element is a
     * one-element Vector: rows holds the Name and keys holds the ID as a Long, which is null for
     * rows not yet saved. modifiedRows holds the Integer indices of rows that need an insert or an
     * update on save.
     */
    class JobStatusModel extends AbstractTableModel {
        String query, countQuery;

        ResultSet resultSet;

        String[] columnNames = {"Job Status"};

        Vector rows = new Vector();
        Vector keys = new Vector();

        Vector modifiedRows = new Vector();

        boolean endOfRecords = false;

        /**
         * 1-based position in the query result of the first row on the current page.
         */
        int firstRecordSetRow = 1;
        /**
         * Number of result rows read up to the end of the current page, which is also the 1-based
         * position of its last row; 0 means no page has been loaded yet.
         */
        int lastRecordSetRow = 0;

        /**
         * Total record count from countQuery, shown in the label as "[of N]".
         */
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size used by loadRecordSet and by the back-step arithmetic in previousRecordSet.
         */
        int numRecordSetRows = 50;

        public JobStatusModel() {

        }

        /**
         * Builds the list and count queries, applying the sort only for column 0; the count query
         * has no order by. A count failure is reported and paging continues with the previous
         * count. The paging state is then reset and the first page is loaded.
         */
        public void executeQuery() throws Exception {
            String whereClause = null;

            query =  " select ID,        Name" +
                     " from   tblJobStatus";

            countQuery = " select count(*)" +
                         " from   tblJobStatus";

            if (sortColumn == 0) {
                query = query + " order by Name " + sortDirection;
            }

            try { getNumRecords(); }
            catch(Exception ex) {
              JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;

            try { nextRecordSet(); }
            catch (Exception e) { throw e; }
        }

        public void getNumRecords() throws Exception {
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
                if (resultSet.next())
                    numRecords = resultSet.getInt(1);
                resultSet.close();
            }
            catch(Exception ex) {
                throw ex;
            }
        }

        /**
         * Returns without change once the end has been reached or when the pending-changes prompt
         * does not allow leaving the page. The query is re-run from the start and the result set
         * is stepped past the current page before loading. For example, with last=50 the loop
         * calls next() 50 times and ends with first=51, so the next page covers rows 51 to 100.
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords)
                return;
            if (!Params.navigation.saveModifications())
                return;

            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector();

            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch(Exception ex) {
                throw ex;
            }

            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();

                    firstRecordSetRow++;
                }
            }

            try { loadRecordSet(); }
            catch (Exception e) { throw e; }

            resultSet.close();
        }

        /**
         * Re-runs the query and skips to the start of the previous page, which begins after last
         * minus (current page rows plus page size) rows. For example, with 120 records on page 3
         * (last=120, current=20), it skips 120-70=50 rows, sets first=51 and last=50, and the load
         * brings last to 100, giving rows 51 to 100. From page 2 (last=100, current=50) it skips 0
         * rows and sets last to 0.
         */
        public void previousRecordSet() throws Exception {
            if (firstRecordSetRow == 1)
                return;
            if (!Params.navigation.saveModifications())
                return;

            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector();

            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch(Exception ex) {
                throw ex;
            }

            if (firstRecordSetRow > 1) {
                endOfRecords = false;

                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }

                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }

            try { loadRecordSet(); }
            catch (Exception e) { throw e; }

            resultSet.close();
        }

        /**
         * Reads up to one page of rows, trimming each name and advancing lastRecordSetRow per row;
         * a short page marks the end of the records.
         */
        private void loadRecordSet() throws Exception {
            numCurrentSetRows = 0;
            for (int row = 0;row<numRecordSetRows;row++) {
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }

                long ID = resultSet.getLong(1);

                String name = resultSet.getString(2);
                if (name != null)
                    name = name.trim();

                Vector newRow = new Vector();
                newRow.addElement(name);

                rows.addElement(newRow);

                Vector newKey = new Vector();
                newKey.addElement(new Long(ID));

                keys.addElement(newKey);

                numCurrentSetRows++;
                lastRecordSetRow++;
            }

            // After a full page, one extra row is probed to detect the end. For example, with
            // exactly 100 records, page 2 fills all 50 rows, the probe fails, and forward gets
            // disabled.
            if (!endOfRecords && !resultSet.next())
                endOfRecords = true;

            try {
                fireTableChanged(null);
            }
            catch(Exception e) { }

            // Label text, for example "Records 51 to 100 [of 120]", where getNumRecordSetRows
            // returns the total count.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
                                  " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties the rows, keys and edit list; the paging counters are not reset.
         */
        public void clear() {
            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector();

            try {
                fireTableChanged(null);
            }
            catch(Exception e) { }
        }

        /**
         * Edited indices at or after the insert point move up by one so they still name the same
         * rows. For example, [2,5] with an insert at 3 becomes [2,6], and then 3 is added. The new
         * row has a null name and a null key, so save inserts it.
         */
        public void addRow(int rowId) {
            for (int i = 0;i < modifiedRows.size();i++) {
                int row = ((Integer)modifiedRows.elementAt(i)).intValue();
                if (row >= rowId)
                    modifiedRows.setElementAt(new Integer(row + 1), i);
            }

            Vector newRow = new Vector();
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector newKey = new Vector();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));

            try {
                fireTableChanged(null);
            }
            catch(Exception e) { }
        }

        /**
         * Only a row whose ID exists in tblJobStatus is deleted in the database, and only if no
         * tblJob row has that JobStatusID; otherwise an exception naming the status is thrown and
         * the row stays. Unsaved rows are simply removed from the model.
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                if (checkDBRow(rowId)) {
                    long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                    String name = (String)getValueAt(rowId, 0);
                    if (name != null)
                        name = name.trim();

                    //Check if Job Status is assigned to any job

                    boolean assigned = false;

                    String query =  " select 0" +
                                    " from   tblJob" +
                                    " where  JobStatusID = " + ID;

                    try {
                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                        if (resultSet.next())
                            assigned = true;
                        resultSet.close();
                    }
                    catch(Exception ex) {
                        throw ex;
                    }

                    if (assigned)
                        throw new Exception("Job status '" + name + "' has been assigned to one or more job(s)");

                    String delete = " delete from tblJobStatus" +
                                    " where  ID = " + ID;

                    try {
                        DatabaseManager.executeUpdate("db_statement", delete);
                    }
                    catch(Exception ex) {
                        throw ex;
                    }
                }
            }
            catch(Exception e) {
                throw e;
            }

            // Drops the deleted row from the edit list and moves higher indices down by one. For
            // example, [1,4] with row 2 deleted becomes [1,3].
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
                modifiedRows.remove(new Integer(rowId));

            for (int i = 0;i < modifiedRows.size();i++) {
                int row = ((Integer)modifiedRows.elementAt(i)).intValue();
                if (row > rowId)
                    modifiedRows.setElementAt(new Integer(row - 1), i);
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Writes each edited row in list order: an update when its ID exists in the table,
         * otherwise an insert with a new ID from IDGenerator. An empty or null name stops the loop
         * with an exception; rows written before that point keep their entries and are saved again
         * as updates next time. The list is cleared only after every row succeeds.
         */
        public void save() throws Exception {
            String saveStatement = "";

            for (int row = 0;row < modifiedRows.size();row++) {
                int rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

                if (((String)getValueAt(rowId, 0)) == null || ((String)getValueAt(rowId, 0)).equals(""))
                    throw new Exception("Please enter a job status");

                String name = (String)getValueAt(rowId, 0);
                if (name != null)
                    name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

                long ID = 0;

                try {
                    if (checkDBRow(rowId)) {
                        ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                        saveStatement = " update tblJobStatus" +
                                        " set    Name = " + name +
                                        " where	 ID = " + ID;

                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
                    else {
                        try {
                            ID = IDGenerator.getID("tblJobStatus", "ID");
                            // Stores the new ID in the key so that later saves and deletes find
                            // the row in the database.
                            setKeyValueAt(new Long(ID), rowId, 0);
                        }
                        catch(Exception e) {
                            throw e;
                        }

                        saveStatement = " insert into tblJobStatus" +
                                        "   (ID,    Name)" +
                                        " values (" + ID + "," + name + ")";

                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
                }
                catch(Exception e) {
                    throw e;
                }
            }

            modifiedRows = new Vector();
        }

        /**
         * Returns false without a query when the row has no key; otherwise it reports whether a
         * tblJobStatus row with that ID exists.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;

            if (getKeyValueAt(rowId, 0) != null) {
                long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                try {
                    String query =  " select 0" +
                                    " from   tblJobStatus" +
                                    " where  ID = " + ID;

                    resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if (resultSet.next())
                        DBrecord = true;
                    resultSet.close();
                }
                catch(Exception ex) {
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
         * Returns the total record count from countQuery, not the page size.
         */
        public int getNumRecordSetRows() {
            return numRecords;
        }

        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public String getColumnName(int column) {
            if (columnNames[column] != null)
                return columnNames[column];
             else
                return "";
        }

        @Override
        public Class getColumnClass(int column) {
            if (column == 0)
                return String.class;
            else
                return Object.class;
        }

        /**
         * Every cell can be edited.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        @Override
        public Object getValueAt(int aRow, int aColumn) {
            Vector row = (Vector)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector key = (Vector)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * Marks the row as edited on any set, even when the value is unchanged, so modified()
         * reports unsaved changes.
         */
        @Override
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));

            Vector dataRow = (Vector)rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Changes only the hidden key; it neither fires a table event nor marks the row as edited.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector keyRow = (Vector)keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * True while any row is waiting to be saved.
         */
        public boolean modified() {
            if (modifiedRows.isEmpty())
                return false;
            else
                return true;
        }
    }
}
