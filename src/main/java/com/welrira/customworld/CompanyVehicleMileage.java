/*
 * Shows and edits the mileage log of one company vehicle as a three-column table of date, mileage
 * and petrol purchased, backed by tblCompanyVehicleMileage. find loads rows for the current
 * companyVehicleID through the inner table model, in the chosen sort order. Cell edits stay in
 * memory and are recorded as modified row indices until save writes them as updates or inserts.
 * delete, by contrast, removes rows from the database at once. Many model changes fire a full
 * table change, which makes JTable rebuild its columns, so callers reapply column widths,
 * renderers and editors afterwards; mileage edits are reported to the owning object by calling its
 * setMileage method through reflection.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel with a small button bar above the scrollable table; it is driven by its owner through
 * find, save, delete and modified, and it calls back into that owner when a mileage changes.
 */
class CompanyVehicleMileage extends JPanel {

    /**
     * Owner whose public no-argument setMileage method is called by reflection after a mileage
     * cell is stored; being typed as Object, it can be any class that has such a method.
     */
    private Object                      parent;
    /**
     * Frame used as the parent of every dialog and given the wait cursor while find runs.
     */
    private JFrame                      parentFrame;
    /**
     * Vehicle key spliced into every select, insert, update and delete; find(long) and save(long)
     * set it before working.
     */
    private long                        companyVehicleID;
    private CompanyVehicleMileageModel  companyVehicleMileageModel = new CompanyVehicleMileageModel();
    private JTable                      companyVehicleMileageTable = new JTable(companyVehicleMileageModel);
    private JScrollPane                 companyVehicleMileageScrollPane = new JScrollPane(companyVehicleMileageTable);
    /**
     * Model column index that selects the ORDER BY column in executeQuery: 0 date, 1 mileage, 2
     * petrol.
     */
    private int                         sortColumn = 0;
    /**
     * Either "asc" or "desc", appended as-is to the ORDER BY clause.
     */
    private String                      sortDirection = "asc";
    /**
     * Date editor component, kept in a field so editCell can give it focus; each setColumnCells
     * call builds a new one.
     */
    private JDatePicker                 datePicker;
    /**
     * Last key press seen by the editor key listeners; it is set back to null once a Tab has been
     * handled.
     */
    private KeyEvent                    lastKeyEvent;


    /**
     * The table is configured before the panel is laid out. No rows load here; the owner must call
     * find or find(long) to fill the table.
     */
    CompanyVehicleMileage(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.resultsTable();
        this.setLayout(new BorderLayout(0, 0));
        this.add(this.setupControlPanel(), BorderLayout.NORTH);
        this.add(companyVehicleMileageScrollPane, BorderLayout.CENTER);
    }

    //
    //     P r i v a t e
    //

    private JPanel setupControlPanel() {
        // Add inserts a blank row just below the selected row, or at the top when nothing is
        // selected, and opens its date cell for editing.
        JButton addButton = new JButton(Images.addIcon);
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        addButton.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                add();
            }
        } );
        JButton deleteButton = new JButton(Images.deleteIcon);
        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete record");
        // Any exception from delete, including the "No Row Selected" case and database failures,
        // is shown as an error dialog instead of propagating.
        deleteButton.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                try {
                    delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        } );
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        return buttonPanel;
    }

    /**
     * Sets the viewport size, applies the column setup, and adds the header click handler that
     * drives sorting through sortColumn, sortDirection and find.
     */
    private void resultsTable() {
        companyVehicleMileageTable.setPreferredScrollableViewportSize(new Dimension(240, 250));
        setColumnSizes();
        setColumnCells();
        companyVehicleMileageTable.setShowHorizontalLines(false);
        JTableHeader th = companyVehicleMileageTable.getTableHeader();
        th.addMouseListener(new MouseAdapter () {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = companyVehicleMileageTable.getColumnModel();
                // The click position is converted to a model column, so sorting stays correct even
                // if the user has dragged columns into a different order.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = companyVehicleMileageTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    // Sorting reloads every row from the database and drops the in-memory edits,
                    // so the user must confirm when unsaved changes exist.
                    if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                        return;
                    }
                    // Clicking the current sort column flips its direction, and clicking another
                    // column starts it ascending; for example, sorted by date ascending, a click
                    // on Date gives date descending, and a click on Mileage then gives mileage
                    // ascending.
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        }
                        else {
                            sortDirection = "asc";
                        }
                    }
                    else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    find();
                }
            }
        } );
    }

    /**
     * Preferred widths are lost whenever JTable rebuilds its columns after a full table change, so
     * this runs again after each such change.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = companyVehicleMileageTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(80);
        column = companyVehicleMileageTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);
        column = companyVehicleMileageTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);
    }

    /**
     * Installs the renderers and editors for the three columns and their Tab handling; like the
     * widths, these belong to column objects that JTable replaces on a full table change, so every
     * reload, clear, add and save calls this again.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = companyVehicleMileageTable.getTableHeader().getDefaultRenderer();
        // The header renderer is only adjusted when it is a DefaultTableCellRenderer, because the
        // tooltip and alignment setters exist only on that type.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Company Vehicle Mileage");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        DateRenderer dateRenderer = new DateRenderer();
        dateRenderer.setToolTipText("Date");
        dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        companyVehicleMileageTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);
        // Before a typed date is committed, any month or year left unset in the picker's date
        // model is filled from Params.getCurrentDate(). Failures while filling are ignored, and
        // the commit then goes ahead with the model as it is.
        datePicker = new JDatePicker() {
            public void commitEdit() {
                if (!this.dateModel.isSet(Calendar.MONTH)) {
                    try {
                        this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) { ; }
                }
                if (!this.dateModel.isSet(Calendar.YEAR)) {
                    try {
                        this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) { ; }
                }
                super.commitEdit();
            }
        };
        datePicker.setDateFormat(DateFormat.SHORT);
        datePicker.setEditable(true);
        // Tab in the date editor moves to the petrol column of the same row, and Shift+Tab reopens
        // the date cell; the row is the table's selected row.
        datePicker.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // The Tab event is consumed so that JTable's own Tab handling does not also move
                // the selection after editCell has chosen the target cell.
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(companyVehicleMileageTable.getSelectedRow(), 0);
                    } else {
                        editCell(companyVehicleMileageTable.getSelectedRow(), 2);
                    }
                    lastKeyEvent = null;
                }
            }
        } );
        TableCellEditor dateEditor = JDatePicker.createTableCellEditor(datePicker);
        companyVehicleMileageTable.getColumnModel().getColumn(0).setCellEditor(dateEditor);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Mileage");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        companyVehicleMileageTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        // Mileage is edited in a NumberField wrapped in CellEditor, and a single click starts
        // editing; setValueAt later parses the text that is committed.
        NumberField mileage = new NumberField();
        CellEditor editor = new CellEditor(mileage);
        editor.setClickCountToStart(1);
        // Tab from mileage goes to the petrol column, and Shift+Tab goes back to the date column.
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(companyVehicleMileageTable.getSelectedRow(), 0);
                    } else {
                        editCell(companyVehicleMileageTable.getSelectedRow(), 2);
                    }
                    lastKeyEvent = null;
                }
            }
        } );
        companyVehicleMileageTable.getColumnModel().getColumn(1).setCellEditor(editor);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Petrol purchased");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        companyVehicleMileageTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        // Petrol is edited in an AmountField that uses the application amount format from Params,
        // the same format setValueAt and executeQuery use when they render amounts.
        AmountField petrolPurchased = new AmountField();
        petrolPurchased.setAmountFormat(Params.amountFormat);
        editor = new CellEditor(petrolPurchased);
        editor.setClickCountToStart(1);
        // Tab from petrol wraps round to the date column of the same row, and Shift+Tab goes back
        // to mileage.
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();
                    if (lastKeyEvent.isShiftDown()) {
                        editCell(companyVehicleMileageTable.getSelectedRow(), 1);
                    } else {
                        editCell(companyVehicleMileageTable.getSelectedRow(), 0);
                    }
                    lastKeyEvent = null;
                }
            }
        } );
        companyVehicleMileageTable.getColumnModel().getColumn(2).setCellEditor(editor);
    }

    /**
     * Moves the viewport so that the top-left corner of the row's first cell is at its origin,
     * which places the row at the top of the view, then repaints the whole application frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = companyVehicleMileageScrollPane.getViewport();
        Rectangle rect = companyVehicleMileageTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Editing starts on a later event-queue pass, so it happens after the current key, mouse or
     * model event has finished; otherwise the ending edit or the table's own handling could cancel
     * it.
     */
    private void editCell(int row, int column) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                companyVehicleMileageTable.editCellAt(row, column);
                companyVehicleMileageTable.requestFocus();
                // The date column's editor component is the shared datePicker, so it gets focus
                // directly; the other columns' editors are cast to DefaultCellEditor to reach the
                // text field inside them.
                if (column == 0) {
                    datePicker.requestFocus();
                } else {
                    ((DefaultCellEditor)companyVehicleMileageTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            }
         });
    }

    /**
     * Looks up a public setMileage method with no parameters on the owner's runtime class; a null
     * parameter-type array is treated by getMethod as an empty one. The method is invoked with no
     * arguments.
     */
    private void setMileage() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method setMileageMethod = parent.getClass().getMethod("setMileage", parameterTypes);
            setMileageMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            // A missing method or inaccessible method is passed on unchanged; the only caller,
            // setValueAt, discards any exception.
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            // The wrapper from reflection is unwrapped, so the caller receives the exception that
            // the owner's setMileage itself threw.
            throw (Exception)e.getCause();
        }
    }

    //
    //     P u b l i c
    //

    public void dialogClosed() {
    }

    public void init() {
    }

    /**
     * Empties the table in memory only, without touching the database, and then restores the
     * column setup that the full table change discarded.
     */
    public void clear() {
        this.companyVehicleMileageModel.clear();
        this.setColumnSizes();
        this.setColumnCells();
    }

    /**
     * Switches the panel to another vehicle and reloads, so later save and delete calls also act
     * on that vehicle's rows.
     */
    public void find(long companyVehicleID) {
        this.companyVehicleID = companyVehicleID;
        this.find();
    }

    /**
     * Reloads from the database with a wait cursor on the frame, the panel and the header; a query
     * error is shown as a dialog, and the method still goes on to reset the view and restore the
     * cursors.
     */
    public void find() {
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        companyVehicleMileageTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            this.companyVehicleMileageModel.executeQuery();
            this.setColumnSizes();
            this.setColumnCells();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
        // With no rows, or after a failed query, the model is reset to empty and the columns set
        // up again.
        if (this.companyVehicleMileageModel.getRowCount() < 1) {
            this.companyVehicleMileageModel.clear();
            this.companyVehicleMileageModel.clear();
            this.setColumnSizes();
            this.setColumnCells();
        }
        else {
            // The full table change has cleared the selection, so the first row is reselected;
            // this gives add and delete a row to work from.
            companyVehicleMileageTable.addRowSelectionInterval(0, 0);
            this.companyVehicleMileageTable.requestFocus();
        }
        parentFrame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        companyVehicleMileageTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * The row opens below the selection: with row 2 selected, the blank row becomes row 3, is
     * selected, scrolled to the top and opened in the date column. With nothing selected it goes
     * in at row 0.
     */
    public void add() {
        // An open editor is stopped first, so its value goes through setValueAt and into
        // modifiedRows before addRow shifts the row indices.
        if (companyVehicleMileageTable.isEditing() &&
            companyVehicleMileageTable.getCellEditor() instanceof DefaultCellEditor) {
            ((DefaultCellEditor)companyVehicleMileageTable.getCellEditor()).stopCellEditing();
        }
        int rowId = 0;
        if (companyVehicleMileageTable.getSelectedRowCount() > 0) {
            rowId = companyVehicleMileageTable.getSelectedRow();
            rowId++;
        }
        this.companyVehicleMileageModel.addRow(rowId);
        this.setColumnSizes();
        this.setColumnCells();
        companyVehicleMileageTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    /**
     * Sets the vehicle key before saving, so new rows are inserted under that vehicle; this
     * matters when the owner has just created the vehicle.
     */
    public void save(long companyVehicleID) throws Exception {
        this.companyVehicleID = companyVehicleID;
        this.save();
    }

    /**
     * An open edit is committed first, so its value is included in the save. Validation and
     * database errors from the model propagate to the caller, and the column setup is only
     * reapplied when the save succeeds.
     */
    public void save() throws Exception {
        if (companyVehicleMileageTable.isEditing() &&
            companyVehicleMileageTable.getCellEditor() instanceof DefaultCellEditor) {
            ((DefaultCellEditor)companyVehicleMileageTable.getCellEditor()).stopCellEditing();
        }
        try {
            this.companyVehicleMileageModel.save();
        } catch (Exception e) {
            throw e;
        }
        this.setColumnSizes();
        this.setColumnCells();
    }

    /**
     * Deletion asks for confirmation and then removes each selected row from the database at once,
     * without waiting for save; rows never saved are only dropped from memory.
     */
    public void delete() throws Exception {
        if (companyVehicleMileageTable.isEditing() &&
            companyVehicleMileageTable.getCellEditor() instanceof DefaultCellEditor) {
            ((DefaultCellEditor)companyVehicleMileageTable.getCellEditor()).stopCellEditing();
        }
        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)",
                                                   "Delete",
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
            return;
        }
        int rowId = 0;
        if (companyVehicleMileageTable.getSelectedRowCount() > 0) {
            rowId = companyVehicleMileageTable.getSelectedRow();
            int[] selectRows = companyVehicleMileageTable.getSelectedRows();
            // Rows are deleted from the highest index down, so removing one row does not shift the
            // positions of the selected rows still waiting, which were captured beforehand.
            for (int i=companyVehicleMileageTable.getSelectedRowCount()-1; i>=0; i--) {
                rowId = selectRows[i];
                try {
                    companyVehicleMileageModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // After each removal the selection moves to the row above the deleted one, or to
                // row 0 if the first row went; for example, deleting row 4 selects row 3. Nothing
                // is selected once the table is empty.
                if (companyVehicleMileageModel.getRowCount() > 0) {
                    companyVehicleMileageTable.clearSelection();
                    if (rowId == 0) {
                        companyVehicleMileageTable.addRowSelectionInterval(0, 0);
                    }
                    else {
                        companyVehicleMileageTable.addRowSelectionInterval(rowId-1, rowId-1);
                    }
                }
            }
        }
        else {
            // This message reaches the user through the delete button's error dialog.
            throw new Exception("No Row Selected");
        }
    }

    /**
     * True while any row has an edit or insert that has not been saved; the header sort handler
     * and the owner use this to warn before edits are discarded.
     */
    public boolean modified() {
        return this.companyVehicleMileageModel.modified();
    }

    /**
     * Highest mileage entered, including unsaved rows, as computed by the model.
     */
    public int getMileage() {
        return companyVehicleMileageModel.getMileage();
    }

    //
    //     I n n e r   C l a s s e s
    //

    class CompanyVehicleMileageModel extends AbstractTableModel {

        /**
         * Header texts; their order fixes the model indices that sortColumn, the renderers and
         * setValueAt all use.
         */
        String                      columnNames[] =
                                            {
                                                "Date",
                                                "Mileage",
                                                "Petrol"
                                            };
        /**
         * One vector per table row holding the entry date, the mileage text and the petrol text,
         * in column order.
         */
        Vector<Vector<Object>>      rows = new Vector<Vector<Object>>();
        /**
         * Parallel to rows: each element is a one-item vector with the database ID as an Integer,
         * or null for a row not yet inserted.
         */
        Vector<Vector<Object>>      keys = new Vector<Vector<Object>>();
        /**
         * Model row indices waiting to be saved; each index appears once, because each insertion
         * first checks indexOf, and addRow and deleteRow renumber the entries whenever rows shift.
         */
        Vector<Integer>             modifiedRows = new Vector<Integer>();

        public CompanyVehicleMileageModel() {
        }

        /**
         * Replaces rows, keys and modifiedRows with new vectors, so pending edits are dropped and,
         * if the query fails, the model is left empty.
         */
        public void executeQuery() throws Exception {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            LightDateField entryDate = new LightDateField();
            entryDate.setDisplayFormat(Params.dateFormat,
                                       Params.dateDelimiter,
                                       Params.dateDBFormat);
            LightNumberField mileage = new LightNumberField();
            LightAmountField petrolPurchased = new LightAmountField();
            petrolPurchased.setAmountFormat(Params.amountFormat);
            String query =
                " select ID," +
                "        EntryDate," +
                "        Mileage," +
                "        PetrolPurchased" +
                " from   tblCompanyVehicleMileage" +
                " where  CompanyVehicleID = " + companyVehicleID;
            // Only sort columns 0 to 2 add an ORDER BY clause; any other value leaves the row
            // order to the database.
            if (sortColumn == 0) {
                query +=
                    " order by EntryDate " + sortDirection;
            }
            if (sortColumn == 1) {
                query +=
                    " order by Mileage " + sortDirection;
            }
            if (sortColumn == 2) {
                query +=
                    " order by PetrolPurchased " + sortDirection;
            }
            try {
                // Each database value is passed through one of the light fields, so the cells hold
                // the same formatted text that the editors and setValueAt produce.
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                while (resultSet.next()) {
                    int ID = resultSet.getInt(1);
                    entryDate.setDate(resultSet.getDate(2));
                    mileage.setNumber(resultSet.getInt(3));
                    petrolPurchased.setAmount(resultSet.getFloat(4));
                    Vector<Object> newRow = new Vector<Object>();
                    // A date that formats to empty text is stored as null, and save rejects such a
                    // row with "Enter a date" if it is later edited.
                    if (entryDate.getText().equals("")) {
                        newRow.addElement(null);
                    } else {
                        // The stored value is what getDate().getTime() returns; save and the Date
                        // column class both expect it to be a Date.
                        newRow.addElement(entryDate.getDate().getTime());
                    }
                    newRow.addElement(mileage.getText());
                    newRow.addElement(petrolPurchased.getText());
                    rows.addElement(newRow);
                    Vector<Object> newKey = new Vector<Object>();
                    // The row's database ID is kept in keys at the same index, which lets update
                    // and delete find the record later.
                    newKey.addElement(new Integer(ID));
                    keys.addElement(newKey);
                }
                resultSet.close();
            } catch(Exception ex) {
                throw ex;
            }
            try {
                // JTable treats a null event as a full structure change: it clears the selection
                // and rebuilds its columns from the model, dropping the custom widths, renderers
                // and editors. Any exception from the listeners is ignored.
                fireTableChanged(null);
            } catch(Exception e) { ; }
        }

        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            } catch(Exception e) { ; }
        }

        /**
         * Renumbers the pending indices at or after the insertion point before inserting; for
         * example, with modifiedRows {2, 5}, inserting at 3 gives {2, 6, 3}. The new row has null
         * cells and a null key, so save will insert it.
         */
        public void addRow(int rowId) {
            for (int i=0; i<modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row+1), i);
                }
            }
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
               modifiedRows.addElement(new Integer(rowId));
            }
            try {
                fireTableChanged(null);
            } catch(Exception e) { ; }
        }

        /**
         * A row that exists in the database is deleted there first. If that fails, the exception
         * propagates and the row stays in memory.
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                if (checkDBRow(rowId)) {
                    int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
                    String delete =
                        " delete from tblCompanyVehicleMileage" +
                        " where  CompanyVehicleID = " + companyVehicleID +
                        " and    ID = " + ID;
                    DatabaseManager.executeUpdate("db_statement", delete);
                }
            } catch(Exception e) {
                throw e;
            }
            // Drops the deleted row from the pending list and moves later indices down by one; for
            // example, {1, 4, 6} becomes {1, 5} when row 4 is deleted.
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                modifiedRows.remove(new Integer(rowId));
            }
            for (int i=0; i<modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row-1), i);
                }
            }
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // Only a row-deletion event is fired, so JTable keeps its columns and the column setup
            // does not need to be reapplied.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Writes each pending row in turn: it is updated if its ID already exists for this
         * vehicle, otherwise it gets a new ID and is inserted.
         */
        public void save() throws Exception {
            LightDateField entryDate = new LightDateField();
            entryDate.setDisplayFormat(Params.dateFormat,
                                       Params.dateDelimiter,
                                       Params.dateDBFormat);
            LightNumberField mileage = new LightNumberField();
            LightAmountField petrolPurchased = new LightAmountField();
            petrolPurchased.setAmountFormat(Params.amountFormat);
            String saveStatement = "";
            for (int row=0; row<modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();
                // Validation runs row by row and throws at the first incomplete row. Rows
                // processed before it are already written, but modifiedRows is still intact, so a
                // later save writes them again, this time as updates.
                if ((Date)getValueAt(rowId, 0) == null) {
                    throw new Exception("Enter a date");
                }
                if ((String)getValueAt(rowId, 1) == null ||
                    ((String)getValueAt(rowId, 1)).equals("")) {
                    throw new Exception("Enter a mileage");
                }
                if ((String)getValueAt(rowId, 2) == null ||
                    ((String)getValueAt(rowId, 2)).equals("")) {
                    throw new Exception("Enter a petrol purchased amount");
                }
                try {
                    entryDate.setDate((Date)getValueAt(rowId, 0));
                } catch(Exception e) { ; }
                try {
                    mileage.setNumber((String)getValueAt(rowId, 1));
                } catch(Exception e) { ; }
                try {
                    petrolPurchased.setAmount((String)getValueAt(rowId, 2));
                } catch(Exception e) { ; }
                int ID = 0;
                try {
                    // checkDBRow decides between update and insert. A key that is set but no
                    // longer in the table, for example a row another user deleted, is inserted
                    // again with a fresh ID.
                    if (checkDBRow(rowId)) {
                        ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
                        saveStatement =
                            " update tblCompanyVehicleMileage set" +
                            "    EntryDate = " + entryDate.getDBDate() + "," +
                            "        Mileage = " + mileage.getNumber() + "," +
                            "        PetrolPurchased = " + petrolPurchased.getAmount() +
                            " where  CompanyVehicleID = " + companyVehicleID +
                            " and    ID = " + ID;
                        try {
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                        } catch(Exception ex) {
                            throw ex;
                        }
                    } else {
                        try {
                            // The new ID is one above the vehicle's current maximum and is stored
                            // in keys before the insert; after this, checkDBRow finds the row and
                            // later saves update it.
                            ID = getID();
                            setKeyValueAt(new Integer(ID), rowId, 0);
                        } catch(Exception e) {
                            throw e;
                        }
                        saveStatement =
                            " insert into tblCompanyVehicleMileage " +
                            "  (CompanyVehicleID," +
                            "    ID," +
                            "    EntryDate," +
                            "    Mileage," +
                            "    PetrolPurchased)" +
                            " values (" + companyVehicleID + "," +
                            ID + "," +
                            entryDate.getDBDate() + "," +
                            mileage.getNumber() + "," +
                            petrolPurchased.getAmount() + ")";
                        try {
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                        } catch(Exception ex) {
                            throw ex;
                        }
                    }
                } catch(Exception e) {
                    throw e;
                }
            }
            // The pending list is cleared only after every row has been written.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * Returns false without querying when the row has no key yet; otherwise it checks whether
         * the table holds that vehicle and ID.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
                try {
                    String query =
                        " select 0" +
                        " from   tblCompanyVehicleMileage" +
                        " where  CompanyVehicleID = " + companyVehicleID +
                        " and    ID = " + ID;
                    ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch(Exception ex) {
                    throw ex;
                }
            }
            return DBrecord;
        }

        /**
         * MAX over no rows yields SQL NULL, which getInt reads as 0, so a vehicle's first entry
         * gets ID 1; with IDs 1, 2 and 5 present the result is 6.
         */
        public int getID() throws Exception {
            int ID = 0;
            String query =
                " select MAX(ID)" +
                " from   tblCompanyVehicleMileage" +
                " where  CompanyVehicleID = " + companyVehicleID;
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next()) {
                    ID = resultSet.getInt(1);
                }
                resultSet.close();
            } catch(Exception ex) {
                throw ex;
            }
            ID = ID + 1;
            return ID;
        }

        public int getColumnCount () {
            return columnNames.length;
        }

        public int getRowCount () {
            return rows.size();
        }

        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        /**
         * The classes match the cell contents: date objects in column 0, and formatted text in the
         * mileage and petrol columns.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return Date.class;
            }
            if (column == 1) {
                return String.class;
            }
            if (column == 2) {
                return String.class;
            }
            return Object.class;
        }

        /**
         * Every cell is editable, so a click on any cell can open its editor.
         */
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        /**
         * aColumn indexes the key vector, and only index 0, the ID, is present.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * The row is marked modified before the value is checked, so a rejected entry still leaves
         * it pending.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
               modifiedRows.addElement(new Integer(row));
            }
            // Mileage text is parsed by LightNumberField and replaced by its formatted text. If
            // parsing fails, the user sees the error, the cell is reopened for editing, and the
            // old value stays.
            if (column == 1) {
                LightNumberField mileage = new LightNumberField();
                try {
                    mileage.setNumber((String)value);
                    value = mileage.getText();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                                                  "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);
                    return;
                }
            }
            // Petrol text goes through the same parse-and-reformat step using the application
            // amount format, with the same error handling and reopening of the cell.
            if (column == 2) {
                LightAmountField petrolPurchased = new LightAmountField();
                petrolPurchased.setAmountFormat(Params.amountFormat);
                try {
                    petrolPurchased.setAmount((String)value);
                    value = petrolPurchased.getText();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                                                  "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);
                    return;
                }
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
            // The owner is notified only after the new mileage is stored, so its setMileage sees
            // the updated value through getMileage; all errors from the callback are ignored.
            if (column == 1) {
                try {
                    setMileage();
                } catch (Exception e) { ; }
            }
        }

        /**
         * Returns the largest mileage over all rows by parsing each cell's text with one reused
         * field, and returns 0 when the table is empty.
         */
        public int getMileage() {
            int mileage = 0;
            LightNumberField miles = new LightNumberField();
            for (int i=0; i<rows.size(); i++) {
                try {
                    miles.setNumber((String)getValueAt(i, 1));
                } catch (Exception e) { ; }
                if (miles.getNumber() > mileage) {
                    mileage = miles.getNumber();
                }
            }
            return mileage;
        }

        /**
         * Any pending row counts, even a blank row added and never filled in.
         */
        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Renders the date column as text, top-aligned.
     */
    class DateRenderer extends DefaultTableCellRenderer {

        DateFormat formatter;

        public DateRenderer() {
            setVerticalAlignment(JLabel.TOP);
        }

        /**
         * Builds the formatter on first use, with DateFormat's default style for the default
         * locale; a null cell is shown as empty text.
         */
        public void setValue(Object value) {
            if (formatter == null) {
                formatter = DateFormat.getDateInstance();
            }
            setText((value == null) ? "" : formatter.format(value));
        }
    }

}
