/*
 * Shows the fitter employees assigned to one room of a job in a one-column table, with icon
 * buttons to add and delete them. find(jobID, roomID) records the keys and has the inner model
 * reload its rows; add works out the fitting's date span from the room's fitting date and half-day
 * duration and offers a list of department 3 employees employed across that span. Chosen fitters
 * become unsaved rows that save(jobID, roomID) inserts, while delete removes stored rows at once
 * and commits. The panel and its inner model share jobID, roomID, the sort state and deletedRows,
 * and the model builds its SQL from them, so the keys must be set before it queries or saves.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class JobRoomFitter extends JPanel {
  
  private Object parent;

  /**
   * Owner window for the error message boxes and for the fitter selection dialog.
   */
  private JFrame parentFrame;

  /**
   * Set only by the public find and save; read by add's queries and by every SQL statement the
   * model builds, so it is zero until one of those has run.
   */
  private long jobID;

  private int roomID;

  private JobRoomFitterModel jobRoomFitterModel = new JobRoomFitterModel();

  private JTable jobRoomFitterTable = new JTable(jobRoomFitterModel);

  private JScrollPane jobRoomFitterTablePane = new JScrollPane(
      jobRoomFitterTable);

  /**
   * Toggled by header clicks; the model adds an order by Surname only while this is 0, so the
   * default listing is ascending by surname.
   */
  private int sortColumn = 0;

  private String sortDirection = "asc";

  /**
   * Set by the model when a stored row is deleted and reset by clear and save, so modified() stays
   * true after a delete even with no pending inserts.
   */
  private boolean deletedRows = false;

  private boolean updateable = true;

  private JButton addButton = new JButton(Images.addIcon);

  private JButton deleteButton = new JButton(Images.deleteIcon);

  // Constructor
  JobRoomFitter(Object parent, JFrame parentFrame) {

    this.parent = parent;

    this.parentFrame = parentFrame;

    // Configures widths, renderers and the header sort listener before the scroll pane holding the
    // table is placed in the centre.
    resultsTable();

    setLayout(new BorderLayout(0, 5));

    add(setupControlPanel(), BorderLayout.NORTH);

    add(jobRoomFitterTablePane, BorderLayout.CENTER);

    setBorder(new EmptyBorder(5, 5, 5, 5)); // some space around edges

  } // end of constructor

  /**
   * Builds a left-aligned row of two 22x22 icon buttons; add reports its own errors, while
   * anything delete throws, including "No Row Selected", is shown here.
   */
  private JPanel setupControlPanel() {

    addButton.setMaximumSize(new Dimension(22, 22));
    addButton.setPreferredSize(new Dimension(22, 22));
    addButton.setToolTipText("Add record");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        add();
      }
    });

    deleteButton.setMaximumSize(new Dimension(22, 22));
    deleteButton.setPreferredSize(new Dimension(22, 22));
    deleteButton.setToolTipText("Delete record");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          delete();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Create Control Panel
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    controlPanel.add(addButton);
    controlPanel.add(deleteButton);

    return controlPanel;

  } // setupControlPanel

  private void resultsTable() {

    // Set up Table

    jobRoomFitterTable.setPreferredScrollableViewportSize(new Dimension(190,
        60));
    jobRoomFitterTablePane.setPreferredSize(new Dimension(200, 95));
    setColumnSizes();
    setColumnCells();
    jobRoomFitterTable.setShowHorizontalLines(false);

    JTableHeader th = jobRoomFitterTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() { // start listener
          public void mouseClicked(MouseEvent e) {

            TableColumnModel jobRoomFitterTableModel = jobRoomFitterTable
                .getColumnModel();
            // getColumnIndexAtX returns -1 for a click past the last column, which the check below
            // skips.
            int viewColumn = jobRoomFitterTableModel.getColumnIndexAtX(e.getX());
            int column = jobRoomFitterTable
                .convertColumnIndexToModel(viewColumn);

            // A double click delivers a click count of 1 and then 2, so only its first click
            // changes the sort. Example: with Fitter sorted asc, a click flips to desc and
            // refetches; a second click flips back to asc; any other column starts at asc.
            if (e.getClickCount() == 1 && column != -1) {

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
            } // if (column != -1
          } // end mouseClicked
        }); // end of listener

  } // end of resultsTable

  /**
   * Called after every full model refresh because a table change event with no details makes
   * JTable rebuild its columns, dropping this width and the renderers.
   */
  private void setColumnSizes() {
    TableColumn column = null;

    column = jobRoomFitterTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(190); // Fitter
  } // end of setColumnSizes

  private void setColumnCells() {

    // Set the alignment of the column headings

    TableCellRenderer headerRenderer = jobRoomFitterTable.getTableHeader()
        .getDefaultRenderer();
    // The header renderer depends on the look and feel; when it is not a DefaultTableCellRenderer
    // the tooltip and centring are skipped.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Fitters");
      ((DefaultTableCellRenderer) headerRenderer)
          .setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    }

    // Fitter
    MyDefaultCellRenderer renderer0 = new MyDefaultCellRenderer();
    renderer0.setToolTipText("Fitter");
    renderer0.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
    jobRoomFitterTable.getColumnModel().getColumn(0).setCellRenderer(renderer0);

  } // setColumnCells

  /**
   * Moves the viewport so the row's top-left corner is at the top of the view, as far as the
   * scroll range allows.
   */
  private void scrollRowToVisible(int row) {
    JViewport viewS = jobRoomFitterTablePane.getViewport();
    Rectangle rect = jobRoomFitterTable.getCellRect(row, 0, true);
    viewS.setViewPosition(rect.getLocation());
  }

  // Need set Updateable routine
  public void setUpdateable(boolean updateable) {
    // Only the button states gate edits; add and delete are reached only through these buttons.
    this.updateable = updateable;
    addButton.setEnabled(updateable);
    deleteButton.setEnabled(updateable);
  }

  public void init() {

  } // init

  // Need clear routine
  public void clear() {

    // The model's clear fires a full change event, so the column setup is reapplied, and
    // deletedRows is reset so modified() reports false.
    jobRoomFitterModel.clear();
    setColumnSizes();
    setColumnCells();
    deletedRows = false;

  } // end of clear

  // Need find routine
  public void find(long jobID, int roomID) {
    // The keys are stored before the reload because the model's query reads them.
    this.jobID = jobID;
    this.roomID = roomID;
    find();
  }

  private void find() {
    try {
      // executeQuery resets the rows first, so after a failure the table may hold only the rows
      // read before the error.
      jobRoomFitterModel.executeQuery();
      setColumnSizes();
      setColumnCells();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);

    }

    // An empty result resets the model and columns; otherwise the first row is selected so delete
    // has a target without a click.
    if (jobRoomFitterModel.getRowCount() < 1) {
      jobRoomFitterModel.clear();
      jobRoomFitterModel.clear();
      setColumnSizes();
      setColumnCells();
    } else {
      jobRoomFitterTable.addRowSelectionInterval(0, 0);
      jobRoomFitterTable.requestFocus();
    }

  } // end of find

  // Need add routine
  private void add() {

    // fitterIDs and fitterNames are parallel: the list index picked in the dialog indexes both.
    long fitterID = 0L;
    String fitterName = null;
    Vector<Long> fitterIDs = new Vector<Long>();
    Vector<String> fitterNames = new Vector<String>();

    // Find number of days duration of fitting

    LightDateField fittingDate = new LightDateField();
    fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
        Params.dateDBFormat);

    LightDateField fittingDt = new LightDateField();
    LightDateField fittingStartDate = new LightDateField();
    LightDateField fittingEndDate = new LightDateField();
    fittingDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
        Params.dateDBFormat);
    fittingStartDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
        Params.dateDBFormat);
    fittingEndDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
        Params.dateDBFormat);

    // Reads the room's fitting date and its duration in days, which may be fractional in half
    // days.
    String query = " select FittingDate, "
        + "       NumberOfFittingDays "
        + "from   tblJobRoom "
        + "where  JobID = " + jobID + " " + "and    ID = " + roomID;
    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      if (resultSet.next()) {
        fittingDt.setDate(resultSet.getDate(1));
        float fittingDuration = resultSet.getFloat(2);

        // Cycle through number of half days for fitting computing start and
        // end dates ignoring weekends

        boolean includeSaturday = false;
        boolean includeSunday = false;
        String appointmentAMPM = "AM";
        // The duration is counted in half days and any remainder is dropped: 1.5 gives 3, 1.2
        // gives 2, and below 0.5 the loop never runs, leaving the start and end dates empty.
        int numHalfDays = (int) (fittingDuration / 0.5F);
        // The fitting is taken to start in the morning. Example for 1.5 days from Monday: half 0
        // sets start and end to Monday AM; half 1 keeps Monday PM then steps to Tuesday; half 2
        // sets end to Tuesday AM, so the span is Monday to Tuesday.
        for (int i = 0; i < numHalfDays; i++) {
          if (i == 0) {
            try {
              // A date that cannot be parsed is ignored here, leaving the field empty, which later
              // drops that bound from the employee query.
              fittingStartDate.setDate(fittingDt.getText());
            } catch (Exception e1) {
            }
          }
          try {
            fittingEndDate.setDate(fittingDt.getText());
          } catch (Exception e1) {
          }
          if (appointmentAMPM.equals("AM")) {
            appointmentAMPM = "PM";
          } else {
            Calendar c = fittingDt.getDate();
            c.add(Calendar.DATE, 1);
            // The Saturday check runs before the Sunday check, so stepping from a Friday afternoon
            // lands on Saturday, then Sunday, then Monday.
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                && includeSaturday == false)
              c.add(Calendar.DATE, 1);
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                && includeSunday == false)
              c.add(Calendar.DATE, 1);
            fittingDt.setDate(c);
            appointmentAMPM = "AM";
          }
        }
      }
      resultSet.close();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    // An empty start or end date leaves only the is null test in its clause, so only employees
    // with no commencement or leaving date pass it; a filled date also admits those who started by
    // the first day or leave on or after the last.
    query = " select ID,	"
        + " Forenames, "
        + "       Surname "
        + "from	 tblEmployee "
        + "where  Department = 3 "
        + "and    (CommencementDate is null"
        + (fittingStartDate.getText().equals("") ? "" : " or CommencementDate <= " + fittingStartDate.getDBQueryDate())
        + ") "
        + "and    (LeavingDate is null"
        + (fittingEndDate.getText().equals("") ? "" : " or LeavingDate >= " + fittingEndDate.getDBQueryDate())
        + ") "
        + "order by Forenames,Surname";
    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      while (resultSet.next()) {
        fitterID = resultSet.getLong(1);
        String forenames = resultSet.getString(2);
        String surname = resultSet.getString(3);
        if (forenames != null)
          forenames = forenames.trim();
        if (surname != null)
          surname = surname.trim();

        // Names are trimmed before formatting so padded database values do not carry spaces into
        // the list.
        fitterName = Params.formatName("", forenames, surname);

        fitterIDs.addElement(new Long(fitterID));
        fitterNames.addElement(fitterName);
      }
      resultSet.close();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    EscapeDialog dialog = new EscapeDialog(parentFrame, "Fitters", true);

    JList fitters = new JList(fitterNames);
    JScrollPane fittersPane = new JScrollPane(fitters);
    JButton okay = new JButton("Ok");

    // Fit fitterPane object to table
    int height = (int) fittersPane.getPreferredSize().getHeight();
    int width = (int) fittersPane.getPreferredSize().getWidth();
    if (height < 100)
      height = 100;
    if (width < 100)
      width = 100;
    fittersPane.setPreferredSize(new Dimension(width, height));

    okay.setMnemonic('O');
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Ok only closes the dialog; the selection is read once setVisible below returns.
        dialog.dispose();
      }
    });

    JPanel dialogPanel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    dialogPanel.setLayout(layout);
    constraints.anchor = GridBagConstraints.NORTH;
    layout.setConstraints(fittersPane, constraints);
    dialogPanel.add(fittersPane);
    constraints.insets = new Insets(5, 10, 0, 0);
    layout.setConstraints(okay, constraints);
    dialogPanel.add(okay);
    dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

    dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    dialog.getContentPane().add(dialogPanel);
    dialog.setIconImage(Images.iconImage);
    dialog.pack();

    // Centre Window on Screen

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // getSize returns a new Dimension, so the clamping below affects only placement. Example: a
    // 1200 pixel tall dialog on a 1080 pixel screen is placed as if 540 tall, at y = 270.
    Dimension dialogSize = dialog.getSize();
    if (dialogSize.height > screenSize.height)
      dialogSize.height = screenSize.height / 2;
    if (dialogSize.width > screenSize.width)
      dialogSize.width = screenSize.width;
    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
        (screenSize.height - dialogSize.height) / 2);

    dialog.setVisible(true);

    // Nothing is added when the dialog is closed with no fitter selected.
    if (fitters.getSelectedIndices().length == 0)
      return;

    // Several fitters may be picked at once; each is handled in list order.
    for (int i = 0; i < fitters.getSelectedIndices().length; i++) {
      int row = fitters.getSelectedIndices()[i];
      fitterID = fitterIDs.elementAt(row);
      fitterName = fitterNames.elementAt(row);

      // Has fitter already been added
      int rowId = 0;

      // Compares against the table's live key vector, so a fitter already in the table, saved or
      // not, is not added twice.
      if (jobRoomFitterModel.getKeys().indexOf(fitterID) < 0) {
        rowId = 0;
        // With no selected row, as in an empty table, the new row goes first; otherwise it goes
        // just below the selected row, e.g. row 2 selected inserts at 3.
        if (jobRoomFitterTable.getSelectedRowCount() > 0) {
          rowId = jobRoomFitterTable.getSelectedRow();
          // insert after current row
          rowId++;
        }

        // addRow fires a full change event, which clears the table selection, so after each insert
        // only the new row is selected and the next pick goes directly below it.
        jobRoomFitterModel.addRow(rowId);

        // The key must be set before save, which reads it for the insert; setValueAt then marks
        // the row again, which is harmless as duplicates are not recorded.
        jobRoomFitterModel.setKeyValueAt(new Long(fitterID), rowId);
        jobRoomFitterModel.setValueAt(fitterName, rowId, 0);
        setColumnSizes();
        setColumnCells();
        jobRoomFitterTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
      }
    } // end of for
  } // end of add

  // Need save routine
  public void save(long jobID, int roomID) throws Exception {
    // The keys are stored first because the model's insert statements read them.
    this.jobID = jobID;
    this.roomID = roomID;
    save();
  }

  private void save() throws Exception {

    try {
      // Exceptions propagate to the caller unchanged; the column setup and deletedRows are reset
      // only after a successful save.
      jobRoomFitterModel.save();
    } catch (Exception e) {
      throw e;
    }
    setColumnSizes();
    setColumnCells();
    deletedRows = false;
  } // End of save

  // Need delete routine
  private void delete() throws Exception {

    // Which row to delete

    int rowId = 0;
    if (jobRoomFitterTable.getSelectedRowCount() > 0) {
      rowId = jobRoomFitterTable.getSelectedRow();

      // Save selected items
      int[] selectRows = jobRoomFitterTable.getSelectedRows();

      // Deletes from the highest selected index down so removing a row does not shift the indexes
      // still to be processed. Example: rows 1 and 3 selected delete 3 then select 2, then delete
      // 1 and select 0.
      for (int i = jobRoomFitterTable.getSelectedRowCount() - 1; i >= 0; i--) {
        rowId = selectRows[i];
        try {
          jobRoomFitterModel.deleteRow(rowId);
        } catch (Exception e) {
          throw e;
        }

        // Reselect item

        if (jobRoomFitterModel.getRowCount() > 0) {
          // The reselection does not change which rows are deleted, since the indexes were copied
          // into selectRows beforehand.
          jobRoomFitterTable.clearSelection();
          if (rowId == 0) {
            jobRoomFitterTable.addRowSelectionInterval(0, 0);
          } else {
            jobRoomFitterTable.addRowSelectionInterval(rowId - 1, rowId - 1);
          }

        }
      } // end of for

      // Commit Transaction
      try {
        // Runs after all deletes; if the commit fails, a rollback is attempted, its own error
        // ignored, and a message shown without rethrowing, while the rows stay removed from the
        // table.
        DatabaseManager.commit("db");
      } catch (Exception ce) {
        try {
          DatabaseManager.rollback("db");
        } catch (Exception e) {
        }
        JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error",
            JOptionPane.ERROR_MESSAGE);
      }

    } else
      throw new Exception("No Row Selected");
  } // End of delete

  public boolean modified() {
    // True while any added row is unsaved or a stored row was deleted since the last clear or
    // save.
    return jobRoomFitterModel.modified();
  }

  public String getFitters() {
    // Newline-separated fitter names in table order, or an empty string when the table is empty.
    return jobRoomFitterModel.getFitters();
  }

  /**
   * Holds the table rows and their employee IDs as parallel vectors indexed by table row, plus
   * modifiedRows, the indexes of added rows not yet inserted. It reads the outer jobID, roomID and
   * sort state and sets the outer deletedRows.
   */
  class JobRoomFitterModel extends AbstractTableModel {
    String query;

    /**
     * Shared by executeQuery and checkDBRow, each of which replaces it.
     */
    ResultSet resultSet;

    String[] columnNames = { "Fitter" };

    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

    Vector<Long> keys = new Vector<Long>();

    Vector<Integer> modifiedRows = new Vector<Integer>();

    public JobRoomFitterModel() {

    }

    // Major Table Routines

    public void executeQuery() throws Exception {

      // Generate Vector of Vectors to contain row elements
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Long>();
      modifiedRows = new Vector<Integer>();

      query = " select tblEmployee.ID, "
          + "       tblEmployee.Forenames, "
          + "       tblEmployee.Surname "
          + "from   tblJobRoomFitter,"
          + "	     tblEmployee "
          + "where  tblEmployee.ID = tblJobRoomFitter.FitterEmployeeID "
          + "and    tblJobRoomFitter.JobID = " + jobID + " "
          + "and    tblJobRoomFitter.RoomID = " + roomID;

      // sortDirection is only ever "asc" or "desc", so it can be appended directly.
      if (sortColumn == 0)
        query += " order by tblEmployee.Surname " + sortDirection;

      try {
        resultSet = DatabaseManager.executeQuery("db_statement", query);
        while (resultSet.next()) {
          long fitterID = resultSet.getLong(1);
          String forenames = resultSet.getString(2);
          String surname = resultSet.getString(3);
          if (forenames != null)
            forenames = forenames.trim();
          if (surname != null)
            surname = surname.trim();
          String fitterName = Params.formatName("", forenames, surname);

          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(fitterName);
          rows.addElement(newRow);
          keys.addElement(new Long(fitterID));
        }
        resultSet.close();
        // Run empty event to refresh the table cells
        try {
          // A null event makes JTable treat the whole table as changed and rebuild its columns,
          // which is why callers reapply widths and renderers; listener errors are ignored.
          fireTableChanged(null);
        } catch (Exception e) {
        }
      } catch (Exception ex) {
        throw ex;
      }
    } // end of executeQuery

    public void clear() {

      rows = new Vector<Vector<Object>>();
      keys = new Vector<Long>();
      modifiedRows = new Vector<Integer>();
      try {
        fireTableChanged(null);
      } catch (Exception e) {
      }

    } // end of clear

    public void addRow(int rowId) {

      // Shifts recorded indexes at or above the insert point before inserting. Example:
      // modifiedRows [2, 5] with an insert at 3 becomes [2, 6], then 3 is added, giving [2, 6, 3].
      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = (modifiedRows.elementAt(i)).intValue();
        if (row >= rowId)
          modifiedRows.setElementAt(new Integer(row + 1), i);
      }

      Vector<Object> newRow = new Vector<Object>();
      // The new row starts with a null cell and a null key; the caller fills both.
      newRow.addElement(null);
      rows.insertElementAt(newRow, rowId);
      keys.insertElementAt(null, rowId);

      if (modifiedRows.indexOf(new Integer(rowId)) < 0)
        modifiedRows.addElement(new Integer(rowId));
      try {
        fireTableChanged(null);
      } catch (Exception e) {
      }
    } // end of addRow

    public void deleteRow(int rowId) throws Exception {

      try {
        // Only a row already stored for this job and room is deleted from the database; an unsaved
        // row is just dropped from the table. checkDBRow returns false for a null key, so the key
        // is only unboxed when present.
        if (checkDBRow(rowId)) {
          long fitterID = getKeyValueAt(rowId);
          String delete = " delete from tblJobRoomFitter "
              + "where  JobID = " + jobID + " " + "and    RoomID = " + roomID
              + " " + "and    FitterEmployeeID = " + fitterID;
          DatabaseManager.executeUpdate("db_statement", delete);

          deletedRows = true;
        }
      } catch (Exception e) {
        throw e;
      }

      // Drops the row's own index, then shifts higher indexes down. Example: [2, 6, 3] deleting
      // row 3 becomes [2, 6], then [2, 5].
      if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
        modifiedRows.remove(new Integer(rowId));

      for (int i = 0; i < modifiedRows.size(); i++) {
        int row = (modifiedRows.elementAt(i)).intValue();
        if (row > rowId)
          modifiedRows.setElementAt(new Integer(row - 1), i);
      }

      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);

      // A specific row event keeps the table's columns, so no column setup is reapplied after a
      // delete.
      fireTableRowsDeleted(rowId, rowId);

    } // end of delete

    public void save() throws Exception {

      String saveStatement = "";
      long fitterID = 0;

      for (int row = 0; row < modifiedRows.size(); row++) {

        int rowId = (modifiedRows.elementAt(row)).intValue();
        // The key is unboxed to long, so a row added without a key would throw a
        // NullPointerException here.
        fitterID = getKeyValueAt(rowId);

        try {
          // Rows already stored are skipped, so a retry after a failed save does not insert them
          // twice.
          if (checkDBRow(rowId) == false) {
            saveStatement = " insert into tblJobRoomFitter   "
                + "(JobID, "
                + "   RoomID, "
                + "   FitterEmployeeID) "
                + "values ("
                + jobID
                + ","
                + roomID
                + ","
                + fitterID
                + ")";
            DatabaseManager.executeUpdate("db_statement", saveStatement);

          }
        } catch (Exception e) {
          throw e;
        }
      } // end of for

      // Reached only when every insert succeeded; on an exception the list is kept, so modified()
      // stays true and a later save reprocesses it.
      modifiedRows = new Vector<Integer>();

    } // end of save

    private boolean checkDBRow(int rowId) throws Exception {

      // Check whether the fitter in this row is already stored for the room

      boolean DBrecord = false;

      // A null key returns false without querying.
      if (getKeyValueAt(rowId) != null) {
        long fitterID = getKeyValueAt(rowId);
        try {
          // Any returned row means the job, room and fitter combination is already stored.
          String query = " select 0 from   tblJobRoomFitter "
              + "where  JobID = " + jobID + " " + "and    RoomID = "
              + roomID + " " + "and    FitterEmployeeID = " + fitterID;
          resultSet = DatabaseManager.executeQuery("db_statement", query);
          if (resultSet.next()) {
            DBrecord = true;
          }
          resultSet.close();
        } catch (Exception ex) {
          throw ex;
        }
      } // end of getKeyValueAt

      return DBrecord;

    } // end of checkDBRow

    // Table routines

    public int getColumnCount() {
      return (columnNames.length);
    }

    public int getRowCount() {
      return rows.size();
    }

    public String getColumnName(int column) {
      // A null heading is shown as an empty string.
      if (columnNames[column] != null) {
        return columnNames[column];
      } else {
        return "";
      }
    }

    public Class getColumnClass(int column) {

      if (column == 0)
        return (String.class);
      else
        return (Object.class);

    } // getColumnClass

    /**
     * Cells are read-only; rows change only through the add and delete buttons.
     */
    public boolean isCellEditable(int row, int column) {
      return false;
    }

    public Object getValueAt(int aRow, int aColumn) {
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    public Long getKeyValueAt(int aRow) {
      return keys.elementAt(aRow);
    }

    public void setValueAt(Object value, int row, int column) {

      // Any value set through this marks the row for insertion on the next save.
      if (modifiedRows.indexOf(new Integer(row)) < 0)
        modifiedRows.addElement(new Integer(row));

      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);

    }
    
    public void setKeyValueAt(Long value, int row) {
      // Unlike setValueAt, this fires no event and does not mark the row as modified.
      keys.setElementAt(value, row);
    }

    public boolean modified() {
      if (modifiedRows.isEmpty() && deletedRows == false)
        return false;
      else
        return true;
    } // end of modified

    public Vector<Long> getKeys() {
      // Returns the live vector, not a copy; add reads it for its duplicate check.
      return keys;
    }

    public String getFitters() {

      String fitter;
      String fitters = "";

      for (int i = 0; i < rows.size(); i++) {
        // A row whose name was never set is a null cell, which string concatenation appends as
        // "null".
        fitter = (String) getValueAt(i, 0);
        if (fitters.equals("") == false
            )
          fitters += "\n";
        fitters += fitter;
      }

      return fitters;
    } // end of getFitters

  } // end of JobRoomFitterModel

} // end of JobRoomFitter
