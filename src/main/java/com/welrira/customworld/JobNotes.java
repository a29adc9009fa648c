/*
 * Shows the notes recorded against one job in a three-column table (date-time, user, notes) and
 * opens a detail form for a chosen note. The public find(long) stores the job ID, then the inner
 * model queries tblJobNote joined to tblUser, ordered by the column and direction picked through
 * header clicks. The model keeps display values and record IDs in two parallel vectors, so every
 * insert or removal must touch both at the same index. Each full model refresh makes JTable
 * rebuild its columns, so widths and renderers are reapplied after it. The detail form calls back
 * into jobNoteAdded, jobNoteSaved, previousRecord and nextRecord to keep the grid in step.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//======================================
class JobNotes extends JPanel {
//--------------------------------------

    private Object parent;
    private JFrame parentFrame;
    /**
     * Set by find(long) or save(long) and read by the model's queries and deletes, so it must be
     * set before find() runs.
     */
    private long jobID;
    
    // Results table setup
    private JobNotesModel jobNotesModel = new JobNotesModel();
    /**
     * Built from the model at field initialisation, so its columns already exist when the
     * constructor calls resultsTable().
     */
    private JTable jobNotesTable = new JTable(jobNotesModel);
    private JScrollPane jobNotesTableScrollPane = new JScrollPane(jobNotesTable);

    // Table sort state
    private int sortColumn = 0;
    /**
     * Starts as "desc" on column 0, so the first load lists the newest notes first; only "asc" or
     * "desc" is ever assigned here.
     */
    private String sortDirection = "desc";
    /**
     * Index from the selection model's getMinSelectionIndex, which is -1 when nothing is selected;
     * previousSelectedRow keeps the value it had before the last selection change.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;
    private boolean updateable = true;

//--------------------------------------
    JobNotes(Object parent, JFrame parentFrame) {
//--------------------------------------

        this.parent = parent;
        this.parentFrame = parentFrame;

        // Configures the table and its listeners before the scroll pane is placed in the panel.
        resultsTable();

        // The 10-pixel vertical gap has no visible effect while only the centre region is filled.
        setLayout(new BorderLayout(0, 10));
        add(jobNotesTableScrollPane, "Center");

        setBorder(new EmptyBorder(8, 8, 8, 8));
    }

//--------------------------------------
    private void resultsTable() {
//--------------------------------------

        jobNotesTable.setPreferredScrollableViewportSize(new Dimension(740, 100));

        // The 740-pixel viewport width matches the column widths 100 + 100 + 540 set in
        // setColumnSizes.
        jobNotesTableScrollPane.setPreferredSize(new Dimension(750, 155));

        setColumnSizes();
        setColumnCells();
        jobNotesTable.setShowHorizontalLines(false);

        // Triples the look-and-feel row height (for example 16 becomes 48) so several lines of a
        // note fit in one row.
        jobNotesTable.setRowHeight(jobNotesTable.getRowHeight()*3);

        JTableHeader th = jobNotesTable.getTableHeader();
        // Header clicks re-sort by re-running the database query, so sorting is done by SQL rather
        // than by a table row sorter.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = jobNotesTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = jobNotesTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Clicking the sorted column again flips its direction; for example a click on
                    // Date-Time while it is "desc" makes it "asc".
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        // A newly chosen column always starts ascending.
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    // Re-queries with the current jobID; rows, selection and column setup are all
                    // rebuilt.
                    find();
                }
            }
        });

        // Records the current and the prior selected row, because the Enter handler below needs
        // the row that was selected before JTable moved it.
        jobNotesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });

        jobNotesTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click opens the note under the current selection; exceptions from
                // loading the form are shown in a dialog rather than thrown out of the event.
                if (e.getClickCount() == 2) {		// Set up on double click
                    try {
                        jobNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        jobNoteDetails(selectedRow);
                        jobNotesTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        jobNotesTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {		// Set up on enter key
                    try {
                        jobNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // The previous row is used because JTable's default Enter action moves the
                        // selection down before keyTyped arrives, so previousSelectedRow is the
                        // row the user was on.
                        jobNoteDetails(previousSelectedRow);
                        jobNotesTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

//--------------------------------------
    private void setColumnSizes() {
//--------------------------------------
        TableColumn column = null;

        // Model columns 0 to 2 map to these views; the widths add up to 740, the viewport width.
        column = jobNotesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);

        column = jobNotesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(100);

        column = jobNotesTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(540);
    }

//--------------------------------------
    private void setColumnCells() {
//--------------------------------------

        TableCellRenderer defaultRenderer;
        MyDefaultCellRenderer renderer;

        // Header
        defaultRenderer = jobNotesTable.getTableHeader().getDefaultRenderer();
        // The header renderer is changed only when it is a DefaultTableCellRenderer, since some
        // look-and-feels supply other types.
        if (defaultRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)defaultRenderer).setToolTipText("Job Notes");
            ((DefaultTableCellRenderer)defaultRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }

        // Date-time
        renderer = new MyDefaultCellRenderer();
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Date-time");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        // Each column receives its own renderer instance so that its tooltip and alignment don't
        // leak into other columns.
        jobNotesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // User
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("User name");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        jobNotesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // Notes
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        // The notes column uses a multi-line renderer, which together with the tripled row height
        // lets long notes wrap.
        multiLineRenderer.setToolTipText("Notes");
        jobNotesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

        // Notes is the only editable column per isCellEditable, so clicks in it reach this editor
        // rather than the table.
        MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame, "Notes", false, false);
        // The editor receives the mouse clicks in the notes column, so it repeats the table's
        // double-click handling to open the detail form from there too.
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {		// Set up on double click
                    try {
                        jobNotesTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        jobNoteDetails(selectedRow);
                        jobNotesTable.setCursor(Cursor.getDefaultCursor());
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        jobNotesTable.getColumnModel().getColumn(2).setCellEditor(editor);
    }

//--------------------------------------
    private void scrollRowToVisible(int row) {
//--------------------------------------

	// Scroll to keep the current selected row visible

        JViewport viewport = jobNotesTableScrollPane.getViewport();

        // Takes the row's rectangle in column 0, including intercell spacing, whose top-left point
        // gives the row's vertical offset.
        Rectangle rect = jobNotesTable.getCellRect(row, 0, true);
        // Moving the view position to that point puts the row at the top of the viewport; for
        // example row 0 resets the scroll to the start.
        viewport.setViewPosition(rect.getLocation());

        // Repaints the whole application frame so the new scroll position and selection are drawn.
        Params.frame.repaint();
    }

//--------------------------------------
    private void jobNoteDetails(int rowID) throws Exception {
//--------------------------------------

        // Displays record
        // Params: rowID - table grid row index of the record

        if (rowID < 0) rowID = 0;	// Handle empty display
        // A row index of -1 (no selection) has been mapped to row 0, and the record ID is read
        // from the parallel keys vector, not from the visible cells.
        int ID = ((Integer)jobNotesModel.getKeyValueAt(rowID, 0)).intValue();

    // Enable previous and next buttons appropariately
        boolean enablePrevious = true;
        boolean enableNext = true;
        // Navigation flags come from the row's position; for example with 5 rows, row 0 disables
        // Previous and row 4 disables Next.
        if (rowID == 0) enablePrevious = false;
        if (rowID == jobNotesModel.getRowCount()-1) enableNext = false;

    // Throw up note details form
        try {
            // A new detail form is created on every call and given this panel so it can call the
            // navigation and save callbacks.
            JobNoteDetails jobNoteDetails = new JobNoteDetails(this, jobID);
            jobNoteDetails.find(rowID, ID, enablePrevious, enableNext);
        } catch (Exception e) {
            throw e;
        }
    }

//----------------------------------------
    public Integer jobNoteAdded(Integer ID,    // ID of the added record
                                String datetime,  // Date-time
                                String username,  // User name
                                String notes) throws Exception {  // Note
//----------------------------------------

        int rowId = 0;

    // Add an empty row to the grid
        jobNotesModel.addRow(rowId);
        // addRow fires a full table change that makes JTable recreate its columns, so widths and
        // renderers must be reapplied.
        setColumnSizes();
        setColumnCells();

    // Set up row values from the screen
        jobNotesModel.setKeyValueAt(ID, rowId, 0);

        // Each setValueAt fires a cell update, which redraws the cell without rebuilding columns.
        jobNotesModel.setValueAt(datetime, rowId, 0);
        jobNotesModel.setValueAt(username, rowId, 1);
        jobNotesModel.setValueAt(notes, rowId, 2);

        // Selection is set after the rebuild above, because the full table change clears the
        // selection.
        jobNotesTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);

        // Hands the grid state to save(); the returned row index is always 0 because new notes are
        // inserted at the top.
        save();

        // The detail form uses this index in later jobNoteSaved, previousRecord and nextRecord
        // calls.
        return new Integer(rowId);
    }

//-----------------------------------------
    public void jobNoteSaved(Integer rowId,  // Row number of the record
                             Integer ID,    // ID of the saved record
                             String datetime,  // Date-time
                             String username,  // User name
                             String notes) throws Exception {  // Note

//-----------------------------------------

        if (jobNotesModel.getRowCount() < 1) return;  // Empty results
    // Update grid row values from the screen
        jobNotesModel.setValueAt(datetime, rowId, 0);
        // Only display values change here; the key vector and the row order stay as they were, so
        // the rowId from the caller still addresses the same note.
        jobNotesModel.setValueAt(username, rowId, 1);
        jobNotesModel.setValueAt(notes, rowId, 2);
    }

//-----------------------------------------------------------
    public void previousRecord(JobNoteDetails details, Integer rowIdParam) throws Exception {
//-----------------------------------------------------------

        // rowIdParam	// Table grid row index of the record
        // details	// Details form from which called

        int rowId = rowIdParam.intValue();
    // Disable buttons appropariately
        rowId--;
        // Clearing first makes the stepped-to row the only selection, which also moves selectedRow
        // to it.
        jobNotesTable.clearSelection();
        // Requires rowIdParam to be at least 1; the form only offers Previous when enablePrevious
        // was true, which keeps the result at 0 or above.
        jobNotesTable.addRowSelectionInterval(rowId, rowId);
        int ID = ((Integer)jobNotesModel.getKeyValueAt(rowId, 0)).intValue();
        boolean enablePrevious = true;
        // Stepping to row 0 disables Previous; Next stays enabled because a row below the new one
        // always exists.
        if (rowId == 0) enablePrevious = false;
        details.find(rowId, ID, enablePrevious, true);
    }

//-----------------------------------------------------------
    public void nextRecord(JobNoteDetails details, Integer rowIdParam) throws Exception {
//-----------------------------------------------------------

        // rowIdParam	// Table grid row index of the record
        // details	// Details form from which called

        int rowId = rowIdParam.intValue();
    // Disable buttons appropariately
        rowId++;
        jobNotesTable.clearSelection();
        jobNotesTable.addRowSelectionInterval(rowId, rowId);
        int ID = ((Integer)jobNotesModel.getKeyValueAt(rowId, 0)).intValue();
        boolean enableNext = true;
        // With 3 rows and rowIdParam 1 the new row is 2, which is the last row, so Next is
        // disabled.
        if (rowId == jobNotesModel.getRowCount()-1) enableNext = false;

        details.find(rowId, ID, true, enableNext);
    }

//--------------------------------------
    public void setUpdateable(boolean updateable) {
//--------------------------------------

        this.updateable = updateable;
    }

//--------------------------------------
    public void init() {
//--------------------------------------

    }

//--------------------------------------
    public void clearFilter() {
//--------------------------------------

    }

//--------------------------------------
    public void clear() {
//--------------------------------------

	jobNotesModel.clear();
        setColumnSizes();
        setColumnCells();
    }

//--------------------------------------
    public void find(long jobID) {
//--------------------------------------

        this.jobID = jobID;
        // Stores the job before querying because the model builds its SQL from the jobID field of
        // this class.
        find();
    }

//--------------------------------------
    public void find() {
//--------------------------------------

        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Wait cursors go on the frame, the panel and the header, and are restored at the end
        // whatever the query outcome, since query errors are caught and shown instead of rethrown.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        jobNotesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // Replaces both model vectors and fires a full table change, which discards column
            // settings and the selection.
            jobNotesModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
	// Reapplies the widths and renderers lost when JTable rebuilt its columns from the model.
	setColumnSizes();
	setColumnCells();

	// With no results the grid is reset to empty; otherwise the first row is selected and the
	// table gets focus so that the Enter key works at once.
	if (jobNotesModel.getRowCount() < 1) {  // Clear the grid
	    jobNotesModel.clear();
	    jobNotesModel.clear();
	    setColumnSizes();
	    setColumnCells();
        } else {
            jobNotesTable.addRowSelectionInterval(0, 0);
            jobNotesTable.requestFocus();
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        jobNotesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

//--------------------------------------
    public void add() {
//--------------------------------------

        try {
            // Opens a detail form in add mode for the current job; a new note comes back through
            // jobNoteAdded.
            JobNoteDetails jobNoteDetails = new JobNoteDetails(this, jobID);
            jobNoteDetails.add();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

//--------------------------------------
    public void save(long jobID) throws Exception {
//--------------------------------------

	this.jobID = jobID;
	// Records the job ID before delegating so that any later query or delete targets it.
	save();
    }

//--------------------------------------
    public void save() throws Exception {
//--------------------------------------

    }

//--------------------------------------
    public void delete() throws Exception {  // Delete selected row(s)
//--------------------------------------

    // Confirm
        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Any answer other than Yes, including closing the dialog, leaves every row untouched.
        if (option != JOptionPane.YES_OPTION) return;

        int rowId = 0;
        // With no rows selected the method throws instead of deleting, and the caller has to show
        // the message.
        if (jobNotesTable.getSelectedRowCount() > 0) {  // Row(s) selected exist
            rowId = jobNotesTable.getSelectedRow();  // Save current single row selected
            // The selected indices are copied before the loop because the loop itself changes the
            // selection.
            int[] selectRows = jobNotesTable.getSelectedRows();  // Save selected rows
        // Loop for all selected rows
            for (int i = jobNotesTable.getSelectedRowCount()-1; i >= 0; i--) {
                // Works from the highest index down so that removing a row never shifts the rows
                // still to be deleted; for example [1, 3, 4] is deleted as 4, 3, then 1.
                rowId = selectRows[i];
                try {
                    // If the database delete fails, the exception stops the loop, and the rows
                    // already removed stay removed.
                    jobNotesModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
    // Reset selected rows
                if (jobNotesModel.getRowCount() > 0) {
                    jobNotesTable.clearSelection();
                    // Reselects the row above the deleted one, or row 0 when the top row was
                    // deleted, so a selection remains while rows are left.
                    if (rowId == 0) {
                        jobNotesTable.addRowSelectionInterval(0, 0);
                    } else {
                        jobNotesTable.addRowSelectionInterval(rowId-1, rowId-1);
                    }
                }
            }
        } else {
	    throw new Exception("No Row Selected");
        }
    }

//--------------------------------------
    public boolean modified() {
//--------------------------------------

        return false;
    }

//======================================
    class JobNotesModel extends AbstractTableModel {
//--------------------------------------

        String[] columnNames = {"Date-Time",
                                "User",
                                "Notes"};

        /**
         * Row i of rows holds the displayed cells; row i of keys holds a one-element vector with
         * that note's database ID, or null for a row not yet given an ID.
         */
        Vector <Vector <Object> > rows = new Vector<Vector<Object> >();
        Vector <Vector <Object> > keys = new Vector<Vector<Object> >();

//--------------------------------------
    public JobNotesModel() {
//--------------------------------------

    }

//--------------------------------------
    public void executeQuery() throws Exception {
//--------------------------------------

        ResultSet resultSet;
        String query;
        int ID;
        String username;
        String notes;

        // Fresh vectors are built so that a failed query leaves the model holding only the rows
        // read before the failure.
        rows = new Vector<Vector <Object> >();
        keys = new Vector<Vector<Object> >();

        // One formatter converts each timestamp to display text using the application's date-time
        // format and delimiters.
        LightDateTimeField noteDateTime = new LightDateTimeField();
        noteDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

        // The job filter is appended as a number from the long jobID field; the left join keeps
        // notes whose user is missing, giving a null user name.
        query = " select tblJobNote.ID, " +
                "       tblJobNote.NoteDateTime, " +
                "       tblUser.UserName, " +
                "       tblJobNote.Notes " +
                "from   tblJobNote " +
                "left join tblUser " +
                "on     tblUser.UserID = tblJobNote.NoteUserID " +
                "where  tblJobNote.JobID = "+jobID;

        // Model column indices 0 to 2 map to the SQL sort columns; any other value leaves the
        // results without an ORDER BY.
        if (sortColumn == 0) {  // Date-time
            query = query + " order by tblJobNote.NoteDateTime " + sortDirection;
        }
        if (sortColumn == 1) {  // User
            query = query + " order by tblUser.UserName " + sortDirection;
        }
        if (sortColumn == 2) {  // Note
            query = query + " order by tblJobNote.Notes " + sortDirection;
        }

        try {
            resultSet = DatabaseManager.executeQuery("db_statement", query);
        // Get list
            while (resultSet.next()) {
                ID = resultSet.getInt(1);
                // The formatter is reused for every row, so its text is read straight away into
                // the row vector before the next timestamp overwrites it.
                noteDateTime.setDateTime(resultSet.getTimestamp(2));
                username = resultSet.getString(3);
                notes = resultSet.getString(4);
                // Trimming removes padding that the database returns; null values from the left
                // join or empty notes are kept as null.
                if (username != null) username = username.trim();
                if (notes != null) notes = notes.trim();

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(noteDateTime.getText());
                newRow.addElement(username);
                newRow.addElement(notes);
                // The row and its key are appended together so that the two vectors stay
                // index-aligned.
                rows.addElement(newRow);
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Integer(ID));
                keys.addElement(newKey);
            }
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }
        try {
            // A null event makes JTable treat the whole structure as changed, which also redraws
            // an empty grid when no rows came back.
            fireTableChanged(null); // Refresh the table (for empty results set)
        } catch (Exception e) {
        }
    }

//--------------------------------------
    public void clear() {
//--------------------------------------

        rows = new Vector<Vector <Object> >();
        // Both vectors are replaced together to keep their sizes equal.
        keys = new Vector<Vector<Object> >();
        try {
            fireTableChanged(null); // Refresh the table (for empty results set)
        } catch (Exception e) {
        }
    }

//--------------------------------------
    public void addRow(int rowId) {
//--------------------------------------

        Vector<Object> newRow = new Vector<Object>();
        // A new row starts with three null cells, which the caller fills in with setValueAt
        // afterwards.
        newRow.addElement(null);
        newRow.addElement(null);
        newRow.addElement(null);
        rows.insertElementAt(newRow, rowId);
        Vector<Object> newKey = new Vector<Object>();
        // A null key marks the row as unsaved, which checkDBRow uses to skip the database lookup.
        newKey.addElement((Integer)null);
        keys.insertElementAt(newKey, rowId);
        try {
            fireTableChanged(null); // Refresh the table (for empty results set)
        } catch (Exception e) {
        }
    }

//--------------------------------------
    public void deleteRow(int rowId) throws Exception {
//--------------------------------------

        String delete;

        try {
            // A database delete is attempted only when the row's ID still exists for this job;
            // unsaved rows are only removed from the grid.
            if (checkDBRow(rowId)) {  // Record is in DB
                int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

                // Both JobID and ID restrict the delete, so a note belonging to another job is
                // never removed through this panel.
                delete = " delete from tblJobNote " +
                         "where  JobID = "+jobID+" "+
                         "and    ID = "+ID;
                DatabaseManager.executeUpdate("db_statement", delete);
            }
        } catch (Exception e) {
            throw e;
        }
        // Local removal happens only after the database step succeeds; a thrown exception leaves
        // the row in both vectors.
        rows.removeElementAt(rowId);
        keys.removeElementAt(rowId);
        // A row-deleted event keeps the existing columns, so unlike a full change it does not
        // require reapplying widths and renderers.
        fireTableRowsDeleted(rowId, rowId);
    }

//----------------------------------------
    private boolean checkDBRow(int rowId) throws Exception {  // Determines if row exists in the database
//----------------------------------------

        ResultSet resultSet;
        boolean DBrecord = false;
        int ID;

    // Check if empty (added) row
        if (getKeyValueAt(rowId, 0) == null) return false;
        // Reached only for rows with a non-null key, so the cast to Integer gets a real ID.
        ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
        try {
            // Selects a constant because only the existence of a matching row matters.
            String query = " select 0 " +
                           "from   tblJobNote " +
                           "where  JobID = "+jobID+" "+
                           "and    ID = "+ID;
            resultSet = DatabaseManager.executeQuery("db_statement", query);
            // Any matching row counts as present; an empty result means the note was already
            // removed from the database.
            if (resultSet.next()) DBrecord = true;
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }
        return DBrecord;
    }

//--------------------------------------
    public int getColumnCount() {
//--------------------------------------

        return columnNames.length;
    }

//--------------------------------------
    public int getRowCount() {
//--------------------------------------

        return rows.size();
    }

//--------------------------------------
    public String getColumnName(int column) {
//--------------------------------------

        if (columnNames[column] != null) {
            // A null entry in columnNames would show as an empty header rather than fail.
            return columnNames[column];
        } else {
            return "";
        }
    }

//--------------------------------------
    public Class getColumnClass(int column) {
//--------------------------------------

        // Date-time
        if (column == 0) {
            return String.class;
        }
        // User
        if (column == 1) {
            return String.class;
        }
        // Notes
        if (column == 2) {
            return String.class;
        }
        // All three columns hold display strings; Object is returned only for indices outside 0 to
        // 2.
        return Object.class;
    }

//--------------------------------------
    public boolean isCellEditable(int row, int column) {
//--------------------------------------

        if (column == 2) {
            // Only the notes column accepts edits, which routes clicks in it to the multi-line
            // editor.
            return true;
        } else {
            return false;
        }
    }

//--------------------------------------
    public Object getKeyValueAt(int aRow, int aColumn) {
//--------------------------------------

        Vector <Object>key = keys.elementAt(aRow);
        // Keys hold one element per row, so only column 0 is valid here.
        return(key.elementAt(aColumn));
    }

//--------------------------------------
    public Object getValueAt(int aRow, int aColumn) {
//--------------------------------------

        Vector <Object> row = rows.elementAt(aRow);
        return(row.elementAt(aColumn));
    }

//--------------------------------------
    public void setKeyValueAt(Object value, int row, int column) {
//--------------------------------------

        Vector <Object> keyRow = keys.elementAt(row);
        // No event is fired because keys are never displayed.
        keyRow.setElementAt(value, column);
    }

//--------------------------------------
    public void setValueAt(Object value, int row, int column) {
//--------------------------------------

        Vector <Object> dataRow = rows.elementAt(row);
        dataRow.setElementAt(value, column);
        // Redraws only that cell; unlike fireTableChanged(null) it leaves the column setup intact.
        fireTableCellUpdated(row, column);
    }

//--------------------------------------
    }  // class JobNotesModel
//--------------------------------------

//--------------------------------------
}  // class JobNotes
//--------------------------------------
