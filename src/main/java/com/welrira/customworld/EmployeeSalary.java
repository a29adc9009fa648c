/*
 * Shows and edits one employee's salary history as a two-column table of effective dates and
 * amounts, backed by tblEmployeeSalary rows that are identified by EmployeeID and ID. The outer
 * panel owns the table, an add/delete button bar and header-click sorting, while the inner model
 * keeps parallel rows and keys vectors plus a list of touched row indices. find loads the rows for
 * the current employeeID, each edit or insertion records its row index in modifiedRows, and save
 * writes only those rows: an update when the key matches a stored row, an insert with a fresh ID
 * otherwise. Column widths, renderers and editors are reapplied after loading, clearing, adding
 * and saving.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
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
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Holds the employee whose salary rows are shown and the sort state that the model's executeQuery
 * turns into an order by clause.
 */
class EmployeeSalary extends JPanel {

  private Object                parent;

  /**
   * Owner window for dialogs, and one of the three components given the wait cursor during find.
   */
  private JFrame                parentFrame;

  /**
   * Every select, update, insert and delete in the model filters by this value; find(long) and
   * save(long) set it before running.
   */
  private long                  employeeID;

  /**
   * The model is created first because the table below is built on it, and the scroll pane wraps
   * that table; scrollRowToVisible moves this scroll pane's viewport.
   */
  private EmployeeSalaryModel   employeeSalaryModel = new EmployeeSalaryModel();
  private JTable                employeeSalaryTable = new JTable(employeeSalaryModel);
  private JScrollPane           employeeSalaryScrollPane = new JScrollPane(employeeSalaryTable);

  /**
   * Model column index used for ordering: 0 orders by EffectiveDate, 1 by SalaryAmount, and any
   * other value leaves the query unordered.
   */
  private int                   sortColumn = 0;       // 0-Date
  /**
   * Appended verbatim to the order by clause; the header click handler only ever sets it to "asc"
   * or "desc".
   */
  private String                sortDirection = "desc";

  /**
   * Kept in a field so editCell can hand focus straight to the date editor.
   */
  private JDatePicker           datePicker;
  /**
   * Last key pressed in either cell editor; reset to null once a tab has been handled.
   */
  private KeyEvent              lastKeyEvent;

  // ***************************************************************************

  EmployeeSalary(Object parent, JFrame parentFrame) {
    this.parent = parent;
    this.parentFrame = parentFrame;

    // Column setup and the header listener go on the already constructed table before the button
    // bar is placed above the scrolling table.
    resultsTable();

    setLayout(new BorderLayout(0, 0));
    add(setupControlPanel(), BorderLayout.NORTH);
    add(employeeSalaryScrollPane, BorderLayout.CENTER);
  }

  // ***************************************************************************

  private JPanel setupControlPanel() {

    // Fixed 22 by 22 size keeps the icon buttons square inside the flow layout.
    JButton addButton = new JButton(Images.addIcon);
    addButton.setMaximumSize(new Dimension(22, 22));
    addButton.setPreferredSize(new Dimension(22, 22));
    addButton.setToolTipText("Add record");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        add();
      }
    });

    JButton deleteButton = new JButton(Images.deleteIcon);
    deleteButton.setMaximumSize(new Dimension(22, 22));
    deleteButton.setPreferredSize(new Dimension(22, 22));
    deleteButton.setToolTipText("Delete record");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // delete throws when nothing is selected or the database call fails; the message is shown
        // here instead of escaping the event handler.
        try {
          delete();
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JPanel buttonPanel = new JPanel();
    // Left aligned with a 3 pixel gap between buttons; the empty border adds 5 pixels below to
    // separate the bar from the table.
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    buttonPanel.add(addButton);
    buttonPanel.add(deleteButton);
    buttonPanel.setBorder(new EmptyBorder(0, 0, 5, 0));

    return buttonPanel;
  }

  // ***************************************************************************

  private void resultsTable() {

    // Asks for a 240 by 150 pixel visible area when the layout sizes the scroll pane.
    employeeSalaryTable.setPreferredScrollableViewportSize(new Dimension(240, 150));
    setColumnSizes();
    setColumnCells();
    employeeSalaryTable.setShowHorizontalLines(false);

    JTableHeader th = employeeSalaryTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Converts the click's x position to a view column and then to a model column, so sorting
        // follows the column under the mouse even after columns are dragged.
        TableColumnModel columnModel = employeeSalaryTable.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = employeeSalaryTable.convertColumnIndexToModel(viewColumn);

        // getColumnIndexAtX gives -1 when the click lands past the last column, so such clicks are
        // ignored.
        if (e.getClickCount() == 1 && column != -1) {
          // Sorting reloads from the database and discards the model's contents, so unsaved edits
          // need a Yes; No or closing the dialog aborts the sort.
          if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
          }
          // Clicking the current sort column flips direction, a different column starts ascending;
          // e.g. with Date sorted desc a click on Date gives asc, and a following click on Salary
          // gives sortColumn 1, asc.
          if (column == sortColumn) {
            if (sortDirection.equals("asc")) {
              sortDirection = "desc";
            } else {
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
    });
  }

  // ***************************************************************************

  private void setColumnSizes() {

    TableColumn column = null;

    // Both columns get a preferred width of 80 pixels; the code expects the model's two columns to
    // exist.
    column = employeeSalaryTable.getColumnModel().getColumn(0);   // date
    column.setPreferredWidth(80);
    column = employeeSalaryTable.getColumnModel().getColumn(1);   // amount
    column.setPreferredWidth(80);
  }

  // ***************************************************************************

  private void setColumnCells() {

    // The header's default renderer draws every header cell, so the tooltip and centering apply to
    // both column titles.
    TableCellRenderer headerRenderer = employeeSalaryTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Employee Salary");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }

    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

    // Column 0 - Date

    DateRenderer dateRenderer = new DateRenderer();
    dateRenderer.setToolTipText("Effective date");
    dateRenderer.setHorizontalAlignment(JLabel.CENTER);
    employeeSalaryTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);

    // Before committing a typed date, a month or year missing from the edited value is filled in
    // from Params.getCurrentDate, so a partial entry lands in the current month and year.
    datePicker =  new JDatePicker() {

      @Override
        public void commitEdit() {
          if (! dateModel.isSet(Calendar.MONTH)) {
            try {
              dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
            }
            catch (Exception e){
              // field not set or uninitialized
            }
          }

          if (! dateModel.isSet(Calendar.YEAR)) {
            try {
              dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
            }
            catch (Exception e){
              // field not set or uninitialized
            }
          }

          // Runs after the defaults are filled in so the committed value includes them.
          super.commitEdit();
        }
      };
      // Uses the short DateFormat style for showing and typing dates in the editor.
      datePicker.setDateFormat(DateFormat.SHORT);
      datePicker.setEditable(true);
      // Tab is consumed so focus stays in the table: plain tab moves editing to the salary column
      // of the selected row, shift+tab reopens the date column.
      datePicker.addKeyListener(new KeyAdapter() {
        @Override
          public void keyPressed(KeyEvent ke) {
            lastKeyEvent = ke;
            if (ke != null && ke.getKeyChar()== KeyEvent.VK_TAB) {
              ke.consume();
              if (lastKeyEvent.isShiftDown()) {
                editCell(employeeSalaryTable.getSelectedRow(), 0);
              } else {
                editCell(employeeSalaryTable.getSelectedRow(), 1);
              }
              lastKeyEvent = null;
            }
          }
        });

    // Wraps the picker in a table cell editor so column 0 edits through it.
    TableCellEditor dateEditor = JDatePicker.createTableCellEditor(datePicker);
    employeeSalaryTable.getColumnModel().getColumn(0).setCellEditor(dateEditor);

    // Column 1 - Salary amount

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Salary");
    renderer.setHorizontalAlignment(JLabel.RIGHT);
    employeeSalaryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    // Editing component for amounts, formatted with Params.amountFormat.
    AmountField salaryAmount = new AmountField();
    salaryAmount.setAmountFormat(Params.amountFormat);

    CellEditor editor  = new CellEditor(salaryAmount);
    // A single click starts editing a salary cell.
    editor.setClickCountToStart(1);
    // Tab and shift+tab are both consumed here and both send editing to the date column of the
    // selected row.
    editor.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if (ke != null && ke.getKeyChar()== KeyEvent.VK_TAB) {
          ke.consume();
          if (lastKeyEvent.isShiftDown()) {
            editCell(employeeSalaryTable.getSelectedRow(), 0);
          } else {
            editCell(employeeSalaryTable.getSelectedRow(), 0);
          }
          lastKeyEvent = null;
        }
      }
    });
    employeeSalaryTable.getColumnModel().getColumn(1).setCellEditor(editor);
  }

  // ***************************************************************************

  private void scrollRowToVisible(int row) {
    // Puts the top-left corner of the row's first cell at the viewport origin, so the row becomes
    // the top visible line when the table can scroll that far; the main frame is then repainted.
    JViewport viewport = employeeSalaryScrollPane.getViewport();
    Rectangle rect = employeeSalaryTable.getCellRect(row, 0, true);
    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();
  }

  // ***************************************************************************

  private void editCell(int row, int column ) {

    // Trick to cause edit control to request focus

    EventQueue.invokeLater(new Runnable() {
      public void run() {
        employeeSalaryTable.editCellAt(row, column);
        employeeSalaryTable.requestFocus();
        if (column == 0) {
          datePicker.requestFocus();
        } else {
          ((DefaultCellEditor)employeeSalaryTable.getCellEditor(row, column)).getComponent().requestFocus();
        }
      }
    });
  }

  // ***************************************************************************

  public void init() {
  }

  // ***************************************************************************

  public void clear() {
    // The model's clear fires a null change event, which makes the table rebuild its columns, so
    // widths, renderers and editors have to be set again.
    employeeSalaryModel.clear();
    setColumnSizes();
    setColumnCells();
  }

  // ***************************************************************************

  public void find(long employeeID) {
     // Stores the employee, then reloads with the current sort order.
     this.employeeID = employeeID;
     find();
  }

  // ***************************************************************************

  public void find() {
    // Wait cursor on the frame, the panel and the header for the duration of the query; errors are
    // caught below so the reset at the end is reached.
    parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    employeeSalaryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      employeeSalaryModel.executeQuery();
      setColumnSizes();
      setColumnCells();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // With no rows the model is reset and columns rebuilt; otherwise the first row is selected and
    // the table takes focus so keyboard navigation starts there.
    if (employeeSalaryModel.getRowCount() < 1) {
      employeeSalaryModel.clear();
      employeeSalaryModel.clear();
      setColumnSizes();
      setColumnCells();
    }
    else {
      employeeSalaryTable.addRowSelectionInterval(0, 0);
      employeeSalaryTable.requestFocus();
    }

    parentFrame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    employeeSalaryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  // ***************************************************************************

  public void add() {

    // Commits an open edit first so the typed value is stored in the row it belongs to before rows
    // shift.
    if (employeeSalaryTable.isEditing() && employeeSalaryTable.getCellEditor() instanceof DefaultCellEditor) {
      ((DefaultCellEditor)employeeSalaryTable.getCellEditor()).stopCellEditing();
    }

    // The new row goes just below the selected row, or at the top when nothing is selected; e.g.
    // with row 2 selected it is inserted at 3, and with several rows selected getSelectedRow gives
    // the lowest index.
    int rowId = 0;

    if (employeeSalaryTable.getSelectedRowCount() > 0) {
      rowId = employeeSalaryTable.getSelectedRow();
      rowId++;
    }

    employeeSalaryModel.addRow(rowId);

    setColumnSizes();
    setColumnCells();

    // Selects the new row, scrolls it into view and opens its date cell for editing.
    employeeSalaryTable.addRowSelectionInterval(rowId, rowId);
    scrollRowToVisible(rowId);
    editCell( rowId, 0);  // Edit date
  }

  // ***************************************************************************

  public void save(long employeeID) throws Exception {
     // Points the model's statements at the given employee before writing.
     this.employeeID = employeeID;
     save();
  }
  // ***************************************************************************

  public void save() throws Exception {

    // Commits an open edit so its row is in modifiedRows and its value is stored before the model
    // reads them.
    if (employeeSalaryTable.isEditing() && employeeSalaryTable.getCellEditor() instanceof DefaultCellEditor) {
      ((DefaultCellEditor)employeeSalaryTable.getCellEditor()).stopCellEditing();
    }

    // A failure from the model reaches the caller unchanged, and the column setup below is then
    // skipped.
    try {
      employeeSalaryModel.save();
    }
    catch (Exception e) {
      throw e;
    }
    setColumnSizes();
    setColumnCells();
  }

  // ***************************************************************************

  public void delete() throws Exception {

    if (employeeSalaryTable.isEditing() && employeeSalaryTable.getCellEditor() instanceof DefaultCellEditor) {
      ((DefaultCellEditor)employeeSalaryTable.getCellEditor()).stopCellEditing();
    }

    // Asks first; anything but Yes leaves both the model and the database untouched.
    int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (option != JOptionPane.YES_OPTION) return;

    int rowId = 0;

    // Selected rows are removed from the highest index down, so each removal leaves the indices
    // still to be removed unchanged; e.g. selected rows {1, 3} are deleted as 3, then 1.
    if (employeeSalaryTable.getSelectedRowCount() > 0) {
      rowId = employeeSalaryTable.getSelectedRow();
      int[] selectRows = employeeSalaryTable.getSelectedRows();

      for (int i = employeeSalaryTable.getSelectedRowCount()-1; i >= 0; i--) {
        rowId = selectRows[i];
        try {
          // A database error ends the loop; rows already removed stay removed.
          employeeSalaryModel.deleteRow(rowId);
        }
        catch (Exception e) {
          throw e;
        }

        // After each removal the selection moves to the row above the removed one, or to row 0 if
        // the first row went; deleting 3 then 1 ends with row 0 selected.
        if (employeeSalaryModel.getRowCount() > 0) {
          employeeSalaryTable.clearSelection();
          if (rowId == 0) {
            employeeSalaryTable.addRowSelectionInterval(0, 0);
          }
          else {
            employeeSalaryTable.addRowSelectionInterval(rowId - 1, rowId - 1);
          }
        }
      }
    }
    else {
      // Message shown by the delete button's handler.
      throw new Exception("No Row Selected");
    }
  }

  // ***************************************************************************

  public boolean modified() {
    // True while any row has been added or edited since the last load, clear or save.
    return employeeSalaryModel.modified();
  }

  // ***************************************************************************
  // ****** EmployeeSalaryModel Class **************************************
  // ***************************************************************************

  class EmployeeSalaryModel extends AbstractTableModel {

    /**
     * Header titles; the table's column count comes from the length of this array.
     */
    String[] columnNames  = {"Date", "Salary"};
    /**
     * rows and keys are parallel: index i in both describes the same table row, and the key holds
     * the database ID at index 0, or null for a row not yet inserted. modifiedRows stores row
     * indices, not IDs, so every insertion or deletion must shift them.
     */
    Vector<Vector<Object>>  rows,            // rows[0..](columnNames)
             keys;            // keys[0..](1(ID))
    Vector<Integer> modifiedRows;

    // ***********************************************************************

    public EmployeeSalaryModel() {
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();
    }

    // ***********************************************************************

    public void executeQuery() throws Exception {
      // Fresh vectors drop any pending edits and marks from the previous load.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      // Helpers that turn database values into display text using the Params formats.
      LightDateField effectiveDate = new LightDateField();
      effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      LightAmountField salaryAmount = new LightAmountField();
      salaryAmount.setAmountFormat(Params.amountFormat);

      int ID;

      // Filtered by the current employeeID; the order by clause is appended below according to
      // sortColumn and sortDirection.
      String query = " select ID," +
        "        EffectiveDate," +
        "        SalaryAmount" +
        " from   tblEmployeeSalary" +
        " where  EmployeeID = " + employeeID;

      if (sortColumn == 0) {
       query = query + " order by EffectiveDate " + sortDirection;
      }

      if (sortColumn == 1) {
       query = query + " order by SalaryAmount " + sortDirection;
      }

      try {
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
        while (resultSet.next()) {
          ID = resultSet.getInt(1);
          effectiveDate.setDate(resultSet.getDate(2));

          salaryAmount.setAmount(resultSet.getFloat(3));

          Vector<Object> newRow = new Vector<Object>();

          // An empty formatted date means no date, stored as null; otherwise the value from
          // getDate().getTime() is stored, which save later reads back as a Date.
          if (effectiveDate.getText().equals("")) {
            newRow.addElement(null);
          }
          else {
            newRow.addElement(effectiveDate.getDate().getTime());
          }

          // Salary is kept as formatted text, matching the String class reported for column 1.
          newRow.addElement(salaryAmount.getText());

          rows.addElement(newRow);

          Vector<Object> newKey = new Vector<Object>();
          newKey.addElement(new Integer(ID));
          keys.addElement(newKey);
        }
        resultSet.close();
      }
      catch (Exception ex) {
        throw ex;
      }

      try {
        // A null event makes the table treat this as a structure change and rebuild its columns,
        // which is why callers reapply setColumnSizes and setColumnCells; listener exceptions are
        // ignored.
        fireTableChanged(null);
      }
      catch (Exception e) {
      }
    }

    // ***********************************************************************

    public void clear() {
      // Drops all rows, keys and modification marks and rebuilds the table the same way as a
      // reload.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      modifiedRows = new Vector<Integer>();

      try {
        fireTableChanged(null);
      }
      catch (Exception e) {
      }
    }

    // ***********************************************************************

    public void addRow(int rowId) {

      int row;

      // Indices at or after the insertion point move up by one so they still point at their rows;
      // e.g. modified {1, 4} with an insert at 2 becomes {1, 5}, then 2 is added.
      for (int i = 0; i < modifiedRows.size(); i++) {
        row = modifiedRows.elementAt(i).intValue();
        if (row >= rowId) {
          modifiedRows.setElementAt(new Integer(row + 1), i);
        }
      }

      // The new row starts with a blank date and salary, and its null key marks it as not stored,
      // so save inserts it.
      Vector<Object> newRow = new Vector<Object>();
      newRow.addElement(null);
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);

      // Keys must stay aligned with rows
      Vector<Object> newKey = new Vector<Object>();
      newKey.addElement(null);
      keys.insertElementAt(newKey, rowId);

      // Marked as modified so save checks it; until it is filled in or deleted, save stops with
      // "Enter a date".
      if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
        modifiedRows.addElement(new Integer(rowId));
      }

      try {
        fireTableChanged(null);
      }
      catch (Exception e) {
      }
    }

    // ***************************************************************************

    public void deleteRow(int rowId) throws Exception {

      try {
        // Only rows whose key matches a stored record are deleted from the database; unsaved rows
        // are simply dropped from the model.
        if (checkDBRow(rowId)) {

          int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

          String delete = " delete from tblEmployeeSalary" +
          " where  EmployeeID = " + employeeID +
          " and    ID = " + ID;

          DatabaseManager.executeUpdate("db_statement", delete);
        }
      }
      catch (Exception e) {
        throw e;
      }

      // Removes the mark by value, then moves higher indices down by one; e.g. modified {1, 3, 5}
      // with row 3 deleted becomes {1, 4}.
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
        modifiedRows.remove(new Integer(rowId));
      }

      int row;

      for (int i = 0; i < modifiedRows.size(); i++) {
        row = modifiedRows.elementAt(i).intValue();
        if (row > rowId) {
          modifiedRows.setElementAt(new Integer(row - 1), i);
        }
      }

      // Both vectors lose the same index to stay aligned; a row deletion event keeps the table's
      // columns, so renderers need no reset.
      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);
      fireTableRowsDeleted(rowId, rowId);
    }

    // ***********************************************************************

    public void save() throws Exception {
      // Each modified row is validated and written in turn; the first failure throws and leaves
      // modifiedRows as it was, so the next save retries them all.
      LightDateField effectiveDate = new LightDateField();
      effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      LightAmountField salaryAmount = new LightAmountField();
      salaryAmount.setAmountFormat(Params.amountFormat);

      String saveStatement = "";
      int rowId, ID;

      for (int row = 0; row < modifiedRows.size(); row++) {
        rowId = modifiedRows.elementAt(row).intValue();

        // Blank cells stop the save with a message naming the missing field.
        if ((Date)getValueAt(rowId, 0) == null) {
          throw new Exception("Enter a date");
        }

        if ((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals("")) {
          throw new Exception("Enter a salary amount");
        }

        // Errors from the helpers are ignored here; amounts were already parsed when setValueAt
        // accepted them.
        try { effectiveDate.setDate((Date)getValueAt(rowId, 0)); } catch (Exception e){}
        try { salaryAmount.setAmount((String)getValueAt(rowId, 1)); } catch (Exception e){}

        ID = 0;

        try {
          // A key found in the table for this employee means update; otherwise the row gets a new
          // ID and is inserted.
          if (checkDBRow(rowId)) {

            ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

            saveStatement = " update tblEmployeeSalary" +
            " set    EffectiveDate = " + effectiveDate.getDBDate() + "," +
            "        SalaryAmount = " + salaryAmount.getAmount() +
            " where  EmployeeID = " + employeeID +
            " and    ID = " + ID;
            DatabaseManager.executeUpdate("db_statement", saveStatement);
          }
          else {

            try {
              // The ID is stored in the key before the insert, so after a successful insert the
              // row is recognized as stored and later saves update it.
              ID = getID();
              setKeyValueAt(new Integer(ID), rowId, 0);
            }
            catch (Exception e) {
              throw e;
            }

            saveStatement = " insert into tblEmployeeSalary" +
            "   (EmployeeID," +
            "    ID," +
            "    EffectiveDate," +
            "    SalaryAmount)" +
            " values (" +
            employeeID + "," +
            ID + "," +
            effectiveDate.getDBDate() + "," +
            salaryAmount.getAmount() + ")";
            DatabaseManager.executeUpdate("db_statement", saveStatement);
          }
        }
        catch (Exception e) {
          throw e;
        }
      }
      // Cleared only after every modified row has been written.
      modifiedRows = new Vector<Integer>();
    }

    // ***********************************************************************

    private boolean checkDBRow(int rowId) throws Exception {
      // A null key returns false without querying; otherwise true when a record with this employee
      // and ID exists.
      boolean DBrecord = false;
      if (getKeyValueAt(rowId, 0) != null) {
        int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
        try {
          String query = " select 0" +
            " from   tblEmployeeSalary" +
            " where  EmployeeID = " + employeeID +
            " and    ID = " + ID;
          ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

          if (resultSet.next()) {
            DBrecord = true;
          }
          resultSet.close();
        }
        catch (Exception ex) {
          throw ex;
        }
      }
      return DBrecord;
    }

    // ***********************************************************************

    public int getID() throws Exception {
      // Next ID is the employee's highest ID plus one; with no rows MAX gives SQL NULL, getInt
      // returns 0, and the result is 1. With a highest ID of 7 it returns 8.
      int ID = 0;

      String query = " select MAX(ID)" +
      " from   tblEmployeeSalary" +
      " where  EmployeeID = " + employeeID;

      try {
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
        if (resultSet.next()) {
          ID = resultSet.getInt(1);
        }
        resultSet.close();
      }
      catch (Exception ex) {
        throw ex;
      }
      ID++;
      return ID;
    }

    // ***********************************************************************
    // **** Override some of AbstractTableModel's methods  *****
    // ***********************************************************************

    public int getColumnCount() {
      return columnNames.length;
    }

    // ***********************************************************************

    public int getRowCount() {
      return rows.size();
    }

    // ***********************************************************************

    public String getColumnName(int column) {
      // A null title is shown as an empty header.
      if (columnNames[column] != null) {
        return columnNames[column];
      }
      else {
        return "";
      }
    }

    // ***********************************************************************

    public Class getColumnClass(int column) {
      // Matches what executeQuery and setValueAt store: a Date in column 0 and formatted text in
      // column 1.
      if (column == 0) return java.util.Date.class;    // Date
      if (column == 1) return java.lang.String.class;  // Salary amount
      return new Object().getClass();
    }

    // ***********************************************************************

    public boolean isCellEditable(int row, int column) {
      // Every cell is editable, including rows loaded from the database.
      return true;
    }

    // ***********************************************************************
    // **** Methods for setting and retrieving contents of tables and keys. *****
    // ***********************************************************************

    public Object getKeyValueAt(int aRow, int aColumn) {
      // Vector.elementAt throws ArrayIndexOutOfBoundsException for a row or column outside the
      // stored range.
      Vector<Object> key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }

    // ***********************************************************************

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    // ***********************************************************************

    public void setKeyValueAt(Object value, int row, int column) {
      Vector<Object> keyRow = keys.elementAt(row);
      keyRow.setElementAt(value, column);
    }

    // ***********************************************************************

    public void setValueAt(Object value, int row, int column) {

      // Any edit marks the row, including one whose amount is rejected below.
      if (modifiedRows.indexOf(new Integer(row)) < 0) {
        modifiedRows.addElement(new Integer(row));
      }

      // Salary text is parsed and reformatted, so the cell always holds text in
      // Params.amountFormat; on a parse error the message is shown, the old value stays and
      // editing reopens on the cell.
      if (column == 1) {
         LightAmountField salaryAmount = new LightAmountField();
         salaryAmount.setAmountFormat(Params.amountFormat);

         try {
           salaryAmount.setAmount((String)value);
           value = salaryAmount.getText();
         }
         catch (Exception ex) {
           JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
           editCell(row, column);
           return;
         }
      }

      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      // A single-cell event repaints the cell without rebuilding columns.
      fireTableCellUpdated(row, column);
    }

    // ***********************************************************************

    public boolean modified() {
      // True when at least one row index is recorded.
      if (modifiedRows.isEmpty()) {
        return false;
      }
      else {
        return true;
      }
    }
  }

  // ***************************************************************************
  // ************* DateRenderer Class ****************************************
  // ***************************************************************************

  class DateRenderer extends DefaultTableCellRenderer {

    /**
     * Created on first use by setValue with the default date style, and reused afterwards.
     */
    DateFormat formatter;

    public DateRenderer() {
      // Date text sits at the top of the cell.
      setVerticalAlignment(JLabel.TOP);
    }

    public void setValue(Object value) {
      if (formatter == null) {
        formatter = DateFormat.getDateInstance();
      }
      // A null date shows as empty text instead of being passed to the formatter.
      setText((value == null) ? "" : formatter.format(value));
    }
  }

  // ***************************************************************************

}
