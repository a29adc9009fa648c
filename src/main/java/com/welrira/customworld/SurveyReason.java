/*
 * Shows the rows of tblSurveyReason in a one-column editable table, fifty rows at a time, and
 * writes added, edited and deleted names back through DatabaseManager. The outer panel turns
 * header clicks, the back and forward buttons and the public init, find, add, save, delete and
 * clear calls into calls on the inner SurveyReasonModel. After each of these it reapplies column
 * width, renderer and editor, because a full model reload makes JTable rebuild its columns. The
 * model keeps parallel rows and keys vectors, holding each row's name and database ID (null for
 * rows not yet stored), plus a list of row indices that need saving. Paging re-runs the whole
 * ordered query each time and skips forward to the page start, tracked by firstRecordSetRow,
 * lastRecordSetRow and endOfRecords, which also drive the button states.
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
 * SurveyReason program - specifies the reason the customer job was surveyed
 */
class SurveyReason extends JPanel {
    
    /**
     * Table model holding the survey reason rows
     */
    private SurveyReasonModel surveyReasonModel = new SurveyReasonModel();
    
    /**
     * Table containing survey reason info
     */
    private JTable surveyReasonTable = new JTable(surveyReasonModel);
    
    /**
     * Scrollpane for survey reason resultsTable
     */
    private JScrollPane surveyReasonTableScrollPane = new JScrollPane(surveyReasonTable);
    
    /**
     * Paging buttons; their enabled state is recomputed from the model's firstRecordSetRow and
     * endOfRecords after every page load.
     */
    private JButton navigateBack;
    private JButton navigateForward;
    /**
     * Shows the "Records x to y [of n]" text that loadRecordSet writes after each load.
     */
    private JLabel navigateLabel = new JLabel();
    
    /**
     * Model column the query is ordered by; executeQuery only adds an order clause when this is 0,
     * the Name column.
     */
    private int sortColumn = 0;
    /**
     * Only ever "asc" or "desc", because the header click handler sets no other value;
     * executeQuery appends it straight into the SQL.
     */
    private String sortDirection = "asc";
    
    /**
     * Constructor for the SurveyReason object
     */
    SurveyReason() {
        // The table and its header listener are set up first, so the layout below places fully
        // configured components.
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();
        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();
        detailBox.add(surveyReasonTableScrollPane);
        navigationBox.add(navigationPanel);
        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);
        add(workBox);
    }
    
    /**
     * Sets up results table
     */
    private void resultsTable() {
        // Set up table
        surveyReasonTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
        // Adjust column sizes
        setColumnSizes();
        // Adjust column cells
        setColumnCells();
        surveyReasonTable.setShowHorizontalLines(false);
        // Sort on column
        JTableHeader header = surveyReasonTable.getTableHeader();
        // A single click on a header re-sorts by that column and reloads from the first page
        // through find.
        header.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    TableColumnModel columnModel = surveyReasonTable.getColumnModel();
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = surveyReasonTable.convertColumnIndexToModel(viewColumn);
                    // A column index of -1 marks a click outside any column, so such clicks are
                    // ignored.
                    if (e.getClickCount() == 1 && column != -1) {
                        // Clicking the current sort column flips the direction, for example asc to
                        // desc and back; clicking a different column always starts at asc.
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
            }
        );
    }
    
    /**
     * Sets up navigation panel
     */
    private JPanel setupNavigationPanel() {
        // Both buttons start disabled; find and the handlers below enable them once the model
        // reports a page position.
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
        // Loads the previous fifty rows. previousRecordSet may first ask Params.navigation to save
        // pending edits, and it returns without change when that is declined or the first page is
        // already shown.
        navigateBack.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae)  {
                    try {
                        // The wait cursor is shown only on the clicked button while the query and
                        // row skipping run.
                        navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        surveyReasonModel.previousRecordSet();
                        navigateBack.setCursor(Cursor.getDefaultCursor());
                        // The page load fired a full table change, which rebuilt the columns, so
                        // width, renderer and editor must be set again.
                        setColumnSizes();
                        setColumnCells();
                        // The rebuild also cleared the selection, so the first row of the new page
                        // is selected and focused.
                        surveyReasonTable.addRowSelectionInterval(0,0);
                        surveyReasonTable.requestFocus();
                        // Back is enabled only when the page does not start at record 1; forward
                        // only while the model has not hit the end of the result.
                        if (surveyReasonModel.getFirstRecordSetRow() == 1) {
                            navigateBack.setEnabled(false);
                        } else {
                            navigateBack.setEnabled(true);
                        }
                        if (surveyReasonModel.getEndOfRecords()) {
                            navigateForward.setEnabled(false);
                        } else {
                            navigateForward.setEnabled(true);
                        }
                    } catch (Exception e) {
                        // Query or paging errors are shown to the user instead of propagating out
                        // of the event handler.
                        JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
        // Same steps as the back button, but loads the page after the current one; nextRecordSet
        // returns without change once endOfRecords is set.
        navigateForward.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae)  {
                    try {
                        navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        surveyReasonModel.nextRecordSet();
                        navigateForward.setCursor(Cursor.getDefaultCursor());
                        setColumnSizes();
                        setColumnCells();
                        surveyReasonTable.addRowSelectionInterval(0,0);
                        surveyReasonTable.requestFocus();
                        if (surveyReasonModel.getFirstRecordSetRow() == 1) {
                            navigateBack.setEnabled(false);
                        } else {
                            navigateBack.setEnabled(true);
                        }
                        if (surveyReasonModel.getEndOfRecords()) {
                            navigateForward.setEnabled(false);
                        } else {
                            navigateForward.setEnabled(true);
                        }
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        navLabelPanel.add(navigateLabel);
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
        JPanel navPanel = new JPanel();
        // Two equal grid cells: the record-count label on the left, the buttons right-aligned on
        // the right.
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        return navPanel;
    }
    
    /**
     * Adjusts column widths on results resultsTable
     */
    private void setColumnSizes() {
        // The model has one column, so only index 0 is sized.
        TableColumn column = null;
        column = surveyReasonTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250); // Name
    }
    
    /**
     * Adjusts read-mode, edit-mode and display of results resultsTable columns
     */
    private void setColumnCells() {
        // Set up table headers
        TableCellRenderer headerRenderer = surveyReasonTable.getTableHeader().getDefaultRenderer();
        // The header's tooltip and centring are applied only when the look and feel supplies a
        // DefaultTableCellRenderer.
        if(headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Survey Reasons");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        // Name
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Survey reason");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        surveyReasonTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        // Each call builds a fresh renderer and editor, because the previous ones were dropped
        // with the rebuilt column.
        TextField surveyReason = new TextField();
        CellEditor editor = new CellEditor(surveyReason);
        // Editing begins on the first click instead of the default double click.
        editor.setClickCountToStart(1);
        surveyReasonTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }
    
    /**
     * Moves the viewport so the given row's top-left corner is at the top of the visible area.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = surveyReasonTableScrollPane.getViewport();
        Rectangle rect = surveyReasonTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }
    
    /**
     * Puts a cell into edit mode and gives keyboard focus to its editor component so typing goes
     * straight into it.
     */
    private void editCell(final int row, final int column) {
        // Deferred to the event queue so it runs after the events already queued by the row
        // insert, selection and scroll have been processed.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                surveyReasonTable.editCellAt(row, column);
                // Focus goes to the table first and then to the editor's component; the cast
                // relies on the column's editor being a DefaultCellEditor.
                surveyReasonTable.requestFocus();
                ((DefaultCellEditor)surveyReasonTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }
    
    /**
     * Initialises & runs search.
     */
    public void init() {
        // Loads the first page using the current sort column and direction.
        find();
    }
    
    /**
     * Clears search.
     */
    public void clear() {
        // Empties the model and hides the paging controls; the model's page counters are left as
        // they were until the next find.
        surveyReasonModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }
    
    /**
     * Searches for records
     */
    public void find() {
        // Wait cursors are set on the frame, this panel and the header, and all three are reset at
        // the end even when the query failed.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        surveyReasonTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // A failed query is reported but does not stop the steps below, which then act on whatever
        // the model holds.
        try {
            surveyReasonModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();
        // An empty result hides the paging controls and reports through the shared navigation
        // status line.
        if (surveyReasonModel.getRowCount() < 1) {
            surveyReasonModel.clear();
            surveyReasonModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            // With rows present, the first row is selected and back is disabled, because a fresh
            // search always starts at record 1.
            surveyReasonTable.addRowSelectionInterval(0,0);
            surveyReasonTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            // Forward is enabled only when the model found more rows past this page.
            if (!surveyReasonModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            } 
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        surveyReasonTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Adds a new row
     */
    public void add() {
        // A cell still being edited is committed first, so its text reaches the model before the
        // rows shift.
        if (surveyReasonTable.isEditing())  {
            ((DefaultCellEditor)surveyReasonTable.getCellEditor()).stopCellEditing();
        }
        // The new row goes just after the selected row, or at the top when nothing is selected;
        // for example, with row 3 selected the new row becomes row 4.
        int rowId = 0;
        if (surveyReasonTable.getSelectedRowCount() > 0) {
            rowId = surveyReasonTable.getSelectedRow();
            rowId = rowId+1;
        }
        // addRow fires a full table change, which rebuilds the columns and clears the selection,
        // hence the steps that follow.
        surveyReasonModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        surveyReasonTable.addRowSelectionInterval(rowId, rowId);
        // Scroll row to visible & edit cell
        scrollRowToVisible(rowId);
        // The new row's only cell opens for editing straight away.
        editCell(rowId, 0);
    }
    
    /**
     * Saves records
     */
    public void save() throws Exception {
        // Commits an open edit so the value being typed is part of what the model saves.
        if (surveyReasonTable.isEditing())  {
            ((DefaultCellEditor)surveyReasonTable.getCellEditor()).stopCellEditing();
        }
        // Model errors, such as an empty name, pass up unchanged to the caller.
        try {
            surveyReasonModel.save();
        } catch (Exception e) {
             throw e;
        }
        setColumnSizes();
        setColumnCells();
    }
    
    /**
     * Deletes a record
     */
    public void delete() throws Exception {
        // Commits an open edit before rows are removed, so the edit is not applied to a shifted
        // row.
        if (surveyReasonTable.isEditing())  {
            ((DefaultCellEditor)surveyReasonTable.getCellEditor()).stopCellEditing();
        }
        int rowId = 0;
        if (surveyReasonTable.getSelectedRowCount() > 0) {
            rowId = surveyReasonTable.getSelectedRow();
            int[] selectRows = surveyReasonTable.getSelectedRows();
            // Selected rows are deleted from the highest index down, so removing one row never
            // shifts the indices still waiting in selectRows.
            for (int i = surveyReasonTable.getSelectedRowCount()-1; i >= 0; i--)  {
                rowId = selectRows[i];
                try {
                    // A failing delete, such as a reason still used by a job, stops the loop; rows
                    // deleted before it stay deleted.
                    surveyReasonModel.deleteRow(rowId);
                } catch (Exception e)  {
                     throw e;
                }
                // After each delete the row above the deleted one is selected, or row 0 when the
                // first row went; for example, deleting selected rows 2 and 5 selects 4, then 1.
                if (surveyReasonModel.getRowCount() > 0) {
                    surveyReasonTable.clearSelection();
                    if (rowId == 0) {
                        surveyReasonTable.addRowSelectionInterval(0, 0);
                    } else {
                        surveyReasonTable.addRowSelectionInterval(rowId-1, rowId-1);
                    }
                }
            }
        } else {
            // Deleting with no selection is reported as an error to the caller.
            throw new Exception("No Row Selected");
        }
    }
    
    /**
     * Checks if modified
     */
    public boolean modified() {
        // True while any row has been added or edited since the last load or save.
        return surveyReasonModel.modified();
    }
    
    
    // **************************************************************************
    // ******************************* SurveyReasonModel *******************************
    // **************************************************************************
    
    class SurveyReasonModel extends AbstractTableModel {

        /**
         * Built by executeQuery and reused unchanged by every page load until the next search.
         */
        String query;
        String countQuery;
        /**
         * Shared by the paging, count and row-check queries; each closes it before returning
         * normally.
         */
        ResultSet resultSet;
        String[] columnNames = {"Survey Reason"};
        /**
         * One single-element vector per visible row holding the trimmed name; kept index-aligned
         * with keys.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        /**
         * Database ID per row as a Long, or null for a row added in the table and not yet
         * inserted.
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Indices into rows that save must write; the indexOf checks before each add keep an index
         * from appearing twice.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        
        /**
         * Set once the query has no rows beyond the current page; it stops nextRecordSet and
         * disables the forward button.
         */
        boolean endOfRecords = false;
        
        /**
         * 1-based position in the full result of the current page's first row; a value of 1 stops
         * previousRecordSet.
         */
        int firstRecordSetRow = 1;
        /**
         * Count of query rows up to and including the last one loaded; nextRecordSet skips this
         * many rows to reach the next page.
         */
        int lastRecordSetRow = 0;
        int numRecords = 0; // Total num records
        int numCurrentSetRows = 0; // Total num rows returned in current recordset
        /**
         * Page size; also the step previousRecordSet uses to step back past two pages.
         */
        int numRecordSetRows = 50; // Total num rows per recordset
        
        /**
         * Constructor for the SurveyReasonModel object
         */
        public SurveyReasonModel() {}
        
        /**
         * Loads a resultset from the db & puts in a vector
         */
        public void executeQuery() throws Exception {
            String whereClause = null;
            // ID must be the first column and Name the second, because loadRecordSet reads them by
            // position.
            query = " select ID," +
                    "        Name" +
                    " from   tblSurveyReason";
            countQuery = " select count(*)" +
                         " from   tblSurveyReason";
            // Add sort criteria on results grid column
            if (sortColumn == 0)
                query = query + " order by Name " + sortDirection;
            // Get total num records
            try {
                // A failed count is shown but loading continues; numRecords then keeps its earlier
                // value.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // Preset record navigation indexes
            firstRecordSetRow = 1;
            // Counters return to the start so the nextRecordSet call below loads the first page.
            lastRecordSetRow = 0;
            // Reset endOfRecords
            endOfRecords = false;
            // Load recordset
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }
        
        /**
         * Gets total number of records (for SurveyReason navigation)
         */
        public void getNumRecords() throws Exception {
            try {
                // numRecords is only changed when the count query returns a row.
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (Exception ex) {
                throw ex;
            }
        }
        
        /**
         * Gets next recordset (for SurveyReason navigation)
         */
        public void nextRecordSet() throws Exception {
            // Return if at end of records
            if (endOfRecords)
                return;
            // Check for unsaved modifications & save?
            if (!Params.navigation.saveModifications())
                return;    
            // Reset rows, keys & modifiedRows vectors
            rows = new Vector<Vector<Object>>();
            // Clearing rows, keys and modifiedRows here drops the old page; this happens only
            // after saveModifications has allowed it.
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // Run query to load resultset
            try {
                // The full query runs again for every page, and the cursor is then advanced past
                // the rows already shown.
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (Exception ex) {
                throw ex;
            }
            // Position to last row of previous recordset
            if (lastRecordSetRow > 0) {
                // Move cursor to first row of next recordset
                firstRecordSetRow=1;
                // Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them; for
                // example, after the first page of 120 records, 50 rows are skipped and the page
                // starts at 51.
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            // Load next recordset
            try {
                loadRecordSet();
            } catch (Exception e) {
                 throw e;
            }
            // The extra next() in loadRecordSet used a row of this result set, which is harmless
            // because it is closed here and the query reruns on the next page.
            resultSet.close();
        }
        
        /**
         * Gets previous recordset (for SurveyReason navigation)
         */
        public void previousRecordSet() throws Exception {
            // Return if at start of records
            if (firstRecordSetRow == 1)
                return;
            // Check for unsaved modifications & save?
            if (!Params.navigation.saveModifications())
                return;    
            // Reset rows, keys & modifiedRows vectors
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // Run query to load resultset
            try {
                // As for the next page, the whole result is fetched again and walked from the top.
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (Exception ex) {
                throw ex;
            }
            // Position to last row before the previous recordset
            if (firstRecordSetRow > 1) {
                // Move cursor to first row of previous recordset
                endOfRecords = false;
                // Rows before the wanted page are skipped. The target is lastRecordSetRow minus
                // the current page size minus one full page: with records 101 to 120 shown, 120 -
                // (20 + 50) = 50 rows are skipped and the page starts at 51.
                firstRecordSetRow=1;
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow is set back to the row before the new page, so loadRecordSet's
                // count-up gives the right last row; in the example it becomes 50 and ends at 100.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }
            // Load previous recordset
            try {
                loadRecordSet();
            } catch (Exception e) {
                 throw e;
            }
            resultSet.close();
        }
        
        /**
         * Loads a recordset in SurveyReason forwards or backwards navigation
         */
        private void loadRecordSet() throws Exception {
            // Reads at most numRecordSetRows rows from the current cursor position, adding to rows
            // and keys in step and counting each one in both counters.
            numCurrentSetRows = 0;
            for (int row=0; row < numRecordSetRows; row++) {
                if (resultSet.next()) {
                    long ID = resultSet.getLong(1);
                    String name = resultSet.getString(2);
                    if (name != null)
                        name = name.trim();
                    // Put row in fixed vector
                    Vector<Object> newRow = new Vector<Object>();
                    // The trimmed name, or null when the column was null, becomes the row's only
                    // cell.
                    newRow.addElement(name);
                    rows.addElement(newRow);
                    // Key
                    Vector<Object> newKey = new Vector<Object>();
                    // The database ID goes into keys at the same index, which marks the row as
                    // already stored.
                    newKey.addElement(new Long(ID));
                    keys.addElement(newKey);
                    numCurrentSetRows++;
                    // Running absolute position of the last loaded row; it is what the paging
                    // skips are based on.
                    lastRecordSetRow++;
                } else {
                    // Fewer rows than a full page means the result is used up.
                    endOfRecords = true;
                    break;
                }
            }
            // When a page fills exactly, one more row is probed; with exactly 100 records the
            // second page sets endOfRecords, so forward is disabled instead of leading to an empty
            // page.
            if (!endOfRecords && !resultSet.next())
                endOfRecords = true;
            try {
                // A null event makes JTable treat the whole model as changed, rebuilding its
                // columns and clearing its selection.
                fireTableChanged(null);
            } catch (Exception e) {}
            // The bracketed figure is numRecords, the total from the count query, not the page
            // size.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow()
                    + " [of " + getNumRecordSetRows() + "]");
        }
        
        /**
         * Removes all entries from the results resultsTable
         */
        public void clear() {
            // Drops all rows, keys and pending changes without touching the page counters.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {}
        }
        
        /**
         * Adds a new row to the SurveyReason table
         */
        public void addRow(int rowId) {
            // Modified rows
            int row;
            // Stored indices at or after the insert point move up by one so they still point at
            // the same data; for example, [2, 5] with an insert at 3 becomes [2, 6].
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId)
                    modifiedRows.setElementAt(new Integer(row+1), i);  // Shift all rows >= inserted row
            }
            // Row
            Vector<Object> newRow = new Vector<Object>();
            // The new row starts with a null name, which save rejects until the user enters text.
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            // Key
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            // A null key marks the row as unsaved, so checkDBRow returns false and save inserts
            // it.
            keys.insertElementAt(newKey, rowId);
            // The new row is queued for saving; with the earlier example the list becomes [2, 6,
            // 3].
            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));
            try {
                fireTableChanged(null);  // Update table
            } catch (Exception e) {}
        }
        
        /**
         * Deletes a row from the SurveyReason table
         */
        public void deleteRow(int rowId) throws Exception {
            // Only rows that checkDBRow finds in tblSurveyReason touch the database; unsaved rows
            // are just removed from the model.
            try {
                // Check if saved to db yet 
                if (checkDBRow(rowId)) {
                    long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                    String name = (String)getValueAt(rowId, 0);
                    if (name != null)
                        name = name.trim();
                    // Check if survey reason assigned to job
                    boolean assigned = false;
                    // Any job row whose SurveyReasonID equals this ID blocks the delete.
                    String query = " select 0" +
                                   " from   tblJob" +
                                   " where  SurveyReasonID = " + ID;
                    try {
                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                        if (resultSet.next())
                            assigned = true;
                        resultSet.close();
                    } catch (Exception ex) {
                        throw ex;
                    }
                    if (!assigned) {
                        // Saved to db
                        String delete = " delete from tblSurveyReason" +
                                        " where  ID = " + ID;
                        try {
                            DatabaseManager.executeUpdate("db_statement", delete);
                        } catch (Exception ex) {
                            throw ex;
                        }
                    } else {
                        // The error names the trimmed reason so the user can see which row was
                        // refused; the model rows are left unchanged.
                        throw new Exception("Survey reason '" + name + "' has been assigned to one or more job(s)");
                    }
                }
            } catch (Exception e)  {
                throw e;
            }
            // Passing an Integer object selects Vector.remove(Object), so it removes the index
            // value itself, not the element at that position.
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
                modifiedRows.remove(new Integer(rowId));
            int row;
            // Stored indices after the removed row move down by one; for example, [1, 4, 6] with
            // row 4 deleted becomes [1, 5].
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = modifiedRows.elementAt(i).intValue();
                if (row > rowId)
                    modifiedRows.setElementAt(new Integer(row-1),i);  // Reset all rows > deleted row
            }
            // rows and keys are removed at the same index to keep them aligned.
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // Only this row's deletion is signalled, so JTable keeps the columns and selection for
            // the caller to adjust.
            fireTableRowsDeleted(rowId, rowId);
        }
        
        /**
         * Saves rows in the SurveyReason table
         * inserts/updates db & resets table
         */
        public void save() throws Exception {
            String saveStatement = "";
            int rowId;
            // Writes each queued row in list order; an exception stops the loop and leaves
            // modifiedRows as it was, so a retry saves every queued row again.
            for (int row = 0; row < modifiedRows.size(); row++){
                rowId = modifiedRows.elementAt(row).intValue();
                // Name
                if (((String)getValueAt(rowId, 0)) == null ||
                    ((String)getValueAt(rowId, 0)).equals("")) {
                	// A null or empty name aborts the save; rows written earlier in this loop stay
                	// written.
                	throw new Exception("Please enter a survey reason");
                }
                String name = (String)getValueAt(rowId, 0);
                // The trimmed name passes through StringManager.SQLStringFormat and is wrapped in
                // quotes before being placed in the SQL.
                if (name != null)
                    name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
                long ID = 0;
                try {
                    // Rows with a key that still exists in the table are updated; all others get a
                    // new ID and are inserted.
                    if (checkDBRow(rowId)) {
                        // Saved to db
                        ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                        saveStatement = " update tblSurveyReason set" +
                                        "    Name = " + name +
                                        " where	 ID = " + ID;
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    } else {
                        // Not saved to db
                        try {
                            // The new ID is stored as the row's key before the insert, so a later
                            // save of the same row finds it through checkDBRow and updates it.
                            ID = IDGenerator.getID("tblSurveyReason", "ID");
                            // Set key
                            Long newKey = new Long(ID);
                            setKeyValueAt(newKey, rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }
                        saveStatement = " insert into tblSurveyReason" +
                                        "   (ID," +
                                        "    Name)" +
                                        " values (" +
                                            ID + "," +
                                            name + ")";
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            // Reset modifiedRows
            modifiedRows = new Vector<Integer>();
        }
        
        /**
         * Checks if row exists in db
         */
        private boolean checkDBRow(int rowId) throws Exception {
            // Returns true only when the row has a key and a tblSurveyReason row with that ID
            // exists; a null key returns false without a query.
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                try {
                    String query = " select 0" +
                                   " from   tblSurveyReason" +
                                   " where  ID = " + ID;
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
        
        /**
         * Gets first recordset row (for SurveyReason navigation)
         */
        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        }
        
        /**
         * Gets last recordset row (for SurveyReason navigation)
         */
        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }
        
        /**
         * Gets num current set rows (for SurveyReason navigation)
         */
        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }
        
        /**
         * Gets total num records (for SurveyReason navigation)
         */
        public int getNumRecordSetRows() {
            // Returns the total record count from getNumRecords, despite the method's name.
            return numRecords;
        }
        
        /**
         * Gets endOfRecords - true/false (for SurveyReason navigation)
         */
        public boolean getEndOfRecords() {
            return endOfRecords;
        }
        
        /**
         * Gets number of columns
         */
        public int getColumnCount() {
            return columnNames.length;
        }
        
        /**
         * Gets number of rows
         */        
        public int getRowCount() {
            return rows.size();
        }
        
        /**
         * Get column name at model index
         */
        public String getColumnName(int column) {
            // A null column name is shown as an empty header.
            if (columnNames[column] != null)
                return columnNames[column];
            else
                return "";
        }
        
        /*
         * Gets column cell class type
         */
        public Class getColumnClass(int column) {
            // Declaring String for column 0 lets JTable choose string handling for the name cells.
            if (column == 0) // Name
                return String.class;
            else
                return Object.class;
        }
        
        /**
         * Sets cells editable
         */
        public boolean isCellEditable(int row, int column)  {
            // Every cell is editable, including existing names, whose edits become updates on
            // save.
            return true;
        }
        
        /**
         * Get cell value
         */
        public Object getValueAt(int aRow, int aColumn) {
            // Rows and keys are read by position; an index outside the current page throws from
            // Vector.elementAt.
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
        
        /**
         * Get cell key value
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
        
        /**
         * Set cell value
         */
        public void setValueAt(Object value, int row, int column) {
            // Any edit queues the row once for saving, even when the value did not actually
            // change.
            if (modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // Only the one cell is signalled, so the column setup and the selection stay in place.
            fireTableCellUpdated(row, column);
        }
        
        /**
         * Set cell key value (used for database id's)
         */
        public void setKeyValueAt(Object value, int row, int column) {
            // Changes only the key; it neither marks the row modified nor notifies the table,
            // because keys are never displayed.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }
        
        /**
         * Returns true if any rows in rows vector have been modified
         */
        public boolean modified() {
            // Pending work is judged purely by whether any row index is still queued in
            // modifiedRows.
            if (modifiedRows.isEmpty())
                return false;
            else
                return true;
        }
    }
}
