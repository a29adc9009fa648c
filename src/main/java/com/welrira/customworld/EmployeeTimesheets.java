/*
 * Shows one employee's timesheets in a four-column, read-only table and opens a TimesheetDetails
 * window to add, view or step through them. find(long) stores employeeID, and the model's
 * executeQuery uses it with the shared sortColumn and sortDirection to rebuild two parallel
 * vectors: display strings in rows and the database ID in keys. Header clicks change the sort and
 * query again. TimesheetDetails gets this panel and reports back through timesheetAdded,
 * timesheetSaved, previousRecord and nextRecord, using model row indexes. Until find(long) or
 * save(long) runs, employeeID is 0.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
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

class EmployeeTimesheets extends JPanel {

   private Object parent;
   private JFrame parentFrame;
   private long employeeID;

   private EmployeeTimesheetsModel employeeTimesheetsModel = new EmployeeTimesheetsModel();
   private JTable employeeTimesheetsTable = new JTable(employeeTimesheetsModel);
   private JScrollPane employeeTimesheetsTableScrollPane = new JScrollPane(employeeTimesheetsTable);

   /**
    * Model column index that drives the ORDER BY in executeQuery. Column 1 adds no ORDER BY,
    * because the week number is computed in Java rather than read from the table.
    */
   private int sortColumn = 0;
   /**
    * Appended as-is to the SQL. The header listener only ever sets "asc" or "desc".
    */
   private String sortDirection = "desc";

   /**
    * Kept current by the selection listener. getMinSelectionIndex gives -1 when nothing is
    * selected.
    */
   private int selectedRow = 0;
   /**
    * The value selectedRow held before the last selection event. The Enter-key handler uses it
    * because JTable's default Enter binding moves the selection down on key press, before keyTyped
    * runs.
    */
   private int previousSelectedRow  = 0;


   EmployeeTimesheets(Object parent, JFrame parentFrame) {

      this.parent = parent;
      this.parentFrame = parentFrame;
		
      resultsTable();
      setLayout(new BorderLayout(0,5));
      add(setupControlPanel(), BorderLayout.NORTH);
      add(employeeTimesheetsTableScrollPane, BorderLayout.CENTER);
      // The 400-pixel right inset keeps the table narrow within a wide parent.
      setBorder(new EmptyBorder(5,5,5,400));
   }
    
   private JPanel setupControlPanel() {

      JButton addButton = new JButton(Images.addIcon);
      addButton.setMaximumSize(new Dimension(22, 22));
      addButton.setPreferredSize(new Dimension(22, 22));
      addButton.setToolTipText("Add record");
      addButton.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                     add();
            }
      });

      JButton deleteButton = new JButton(Images.deleteIcon);
      deleteButton.setMaximumSize(new Dimension(22, 22));
      deleteButton.setPreferredSize(new Dimension(22, 22));
      deleteButton.setToolTipText("Delete record");
      deleteButton.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try { 
                  delete(); 
               } catch (Exception ex) {
                  // Delete failures, including "No Row Selected", end up here as an error dialog.
                  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
      });

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
      buttonPanel.add(addButton);
      buttonPanel.add(deleteButton);
      buttonPanel.setBorder(new EmptyBorder(5,0,0,0));
        
      return buttonPanel;
   }

   private void resultsTable() {

      employeeTimesheetsTable.setPreferredScrollableViewportSize(new Dimension(300, 100));
      employeeTimesheetsTableScrollPane.setPreferredSize(new Dimension(310, 155));
      setColumnSizes();
      setColumnCells();
      employeeTimesheetsTable.setShowHorizontalLines(false);

      JTableHeader th = employeeTimesheetsTable.getTableHeader();
      th.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            // Converts the click position to a model index so the sort stays correct if columns
            // are dragged into a new order.
            TableColumnModel columnModel = employeeTimesheetsTable.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = employeeTimesheetsTable.convertColumnIndexToModel(viewColumn);
            if(e.getClickCount() == 1 && column != -1) {
               // Clicking the current sort column toggles the direction, and clicking a new column
               // starts ascending. Example: column 0 desc, click column 0, gives asc; click column
               // 2, gives TotalWorkHours asc.
               if (column == sortColumn) {
                  if (sortDirection.equals("asc"))
                     sortDirection = "desc";
                  else
                     sortDirection = "asc";
               } else {
                  sortDirection = "asc";
               }  
               sortColumn = column;
               find();
            }
         }
      });

      employeeTimesheetsTable.getSelectionModel().addListSelectionListener(
         new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               previousSelectedRow = selectedRow;
               selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
         }      
      });

      employeeTimesheetsTable.addMouseListener(
         new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               // By the second click, the first click has already updated selectedRow through the
               // selection listener.
               if (e.getClickCount() == 2) {
                  try {
                     employeeTimesheetsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     timesheetDetails(selectedRow);
                     employeeTimesheetsTable.setCursor(Cursor.getDefaultCursor());
                  } catch (Exception ex) {
                     JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                  }
               }
            }
         });
  
      employeeTimesheetsTable.addKeyListener(
			new KeyAdapter() {
				public void keyTyped(KeyEvent ke) {
					// 0x0A is the line-feed character, which Swing reports as the key char for
					// Enter.
					if (ke.getKeyChar() == 0x0A) {
						try {
                     employeeTimesheetsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     timesheetDetails(previousSelectedRow);
                     employeeTimesheetsTable.setCursor(Cursor.getDefaultCursor());
					   } catch (Exception ex) {
                     JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                  }
               }
            }
         });
   }

   /**
    * Preferred widths for columns 0 to 3. This runs after every fireTableChanged(null), because
    * JTable rebuilds its columns on that event and drops earlier widths.
    */
   private void setColumnSizes() {

      TableColumn column = null;
      column = employeeTimesheetsTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(80);
      column = employeeTimesheetsTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(60);
      column = employeeTimesheetsTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(80);
      column = employeeTimesheetsTable.getColumnModel().getColumn(3);
      column.setPreferredWidth(80);
   }

   /**
    * Gives each column its own renderer so each one can carry its own tooltip and alignment. Like
    * the widths, these must be set again after each column rebuild.
    */
   private void setColumnCells() {
      
      TableCellRenderer headerRenderer = employeeTimesheetsTable.getTableHeader().getDefaultRenderer();
      if(headerRenderer instanceof DefaultTableCellRenderer) {
         ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Employee Timesheets");
         ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);         
      }

      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Week commencing");
      renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
      employeeTimesheetsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Week number");
      renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
      employeeTimesheetsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Total work hours");
      renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
      employeeTimesheetsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Total travel hours");
      renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
      employeeTimesheetsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
   }

   private void scrollRowToVisible(int row) {

      JViewport viewport = employeeTimesheetsTableScrollPane.getViewport();
      // Places the row's top-left corner at the top of the viewport.
      Rectangle rect = employeeTimesheetsTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }

   private void timesheetDetails(int rowID) throws Exception {
      // An empty selection gives -1, so the index is clamped to the first row. On an empty model,
      // the key lookup below then throws, and the calling listener shows that in an error dialog.
      if (rowID < 0)
         rowID = 0;

      long timesheetID = ((Long)employeeTimesheetsModel.getKeyValueAt(rowID, 0)).longValue();
      boolean enablePrevious = true;
      boolean enableNext = true;
      // Example with 5 rows: row 0 disables Previous, row 4 disables Next, and row 2 enables both.
      if (rowID == 0)
         enablePrevious = false;
      if (rowID == employeeTimesheetsModel.getRowCount() - 1)
         enableNext = false;
      try {
         TimesheetDetails timesheetDetails = new TimesheetDetails(this);
         timesheetDetails.find(employeeID, rowID, timesheetID, enablePrevious, enableNext);
      } catch (Exception e) {
         throw e;
      }
   }

   public Integer timesheetAdded(Long timesheetID, 
                                 String employeeName, 
                                 String department, 
                                 String weekCommencing, 
                                 String weekNumber, 
                                 String totalWorkHours, 
                                 String totalTravelHours) throws Exception {
      // The new row goes just below the selected row, or at the top if nothing is selected.
      // Example: selected row 3 gives rowId 4.
      int rowId = 0;
      if (employeeTimesheetsTable.getSelectedRowCount() > 0) {
         rowId = employeeTimesheetsTable.getSelectedRow();
         rowId++;
      }
      // addRow fires a structure change, which clears the selection and rebuilds the columns. That
      // is why sizes and renderers are set again and only the new row ends up selected.
      employeeTimesheetsModel.addRow(rowId);
      setColumnSizes();
      setColumnCells();
      // The key is set without firing an event because keys are never displayed.
      employeeTimesheetsModel.setKeyValueAt(timesheetID, rowId, 0);
      employeeTimesheetsModel.setValueAt(weekCommencing, rowId, 0);
      employeeTimesheetsModel.setValueAt(weekNumber, rowId, 1);
      employeeTimesheetsModel.setValueAt(totalWorkHours, rowId, 2);
      employeeTimesheetsModel.setValueAt(totalTravelHours, rowId, 3);

      employeeTimesheetsTable.addRowSelectionInterval(rowId, rowId);
      scrollRowToVisible(rowId);
      save();
      // The returned index is the same kind of Integer row index that timesheetSaved,
      // previousRecord and nextRecord accept.
      return new Integer(rowId);
   }

   public void timesheetSaved(Integer rowId, 
                              Long timesheetID, 
                              String employeeName, 
                              String department, 
                              String weekCommencing, 
                              String weekNumber, 
                              String totalWorkHours, 
                              String totalTravelHours) throws Exception {

      // Only the displayed cells change and the row's key stays as it is. Each setValueAt fires
      // its own cell update.
      employeeTimesheetsModel.setValueAt(weekCommencing, rowId, 0);
      employeeTimesheetsModel.setValueAt(weekNumber, rowId, 1);
      employeeTimesheetsModel.setValueAt(totalWorkHours, rowId, 2);
      employeeTimesheetsModel.setValueAt(totalTravelHours, rowId, 3);

      save();
   }

   public void previousRecord(TimesheetDetails details, Integer rowIdParam) throws Exception {

      int rowId = rowIdParam.intValue();
      // Expects rowIdParam of at least 1. Next is always enabled because the step comes from a
      // later row. Example: rowIdParam 1 selects row 0 with Previous disabled.
      rowId--;
      employeeTimesheetsTable.clearSelection();
      employeeTimesheetsTable.addRowSelectionInterval(rowId, rowId);
      long ID = ((Long)employeeTimesheetsModel.getKeyValueAt(rowId, 0)).longValue();

      boolean enablePrevious = true;
      if (rowId == 0) 
         enablePrevious = false;

      details.find(rowId, ID, enablePrevious, true);
   }

   public void nextRecord(TimesheetDetails details, Integer rowIdParam) throws Exception {

      int rowId = rowIdParam.intValue();
      // Expects rowIdParam below the last index. Example with 5 rows: rowIdParam 3 selects row 4
      // and disables Next.
      rowId++;
      employeeTimesheetsTable.clearSelection();
      employeeTimesheetsTable.addRowSelectionInterval(rowId, rowId);
      long ID = ((Long)employeeTimesheetsModel.getKeyValueAt(rowId, 0)).longValue();

      boolean enableNext = true;
      if (rowId == employeeTimesheetsModel.getRowCount() - 1)
         enableNext = false;

      details.find(rowId, ID, true, enableNext);
   }

   public void init() {
   }

   public void clearFilter() {
   }

   public void clear() {
      employeeTimesheetsModel.clear();
      setColumnSizes();
      setColumnCells();
   }

   public void find(long employeeID) {
      this.employeeID = employeeID;
      find();
   }

   public void find() {

      // The wait cursor is shown on the main frame, this panel and the header while the query
      // runs. All three are reset at the end.
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      employeeTimesheetsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      try {
         // executeQuery swaps in empty vectors before querying, so a failed query leaves the model
         // empty. The row-count branch below then fires the change.
         employeeTimesheetsModel.executeQuery();
      } catch (Exception e) {
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
      }
      setColumnSizes();
      setColumnCells();

      if (employeeTimesheetsModel.getRowCount() < 1) {
         employeeTimesheetsModel.clear();
         employeeTimesheetsModel.clear();
         setColumnSizes();
         setColumnCells();
      } else {
         // Selects the first row and focuses the table so keyboard actions work on it right away.
         employeeTimesheetsTable.addRowSelectionInterval(0, 0);
         employeeTimesheetsTable.requestFocus();
      }

      Params.frame.setCursor(Cursor.getDefaultCursor());
      setCursor(Cursor.getDefaultCursor());
      employeeTimesheetsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
   }

   public void add() {
      // Passes this panel so the details window can report the new timesheet back through
      // timesheetAdded.
      TimesheetDetails timesheetDetails = new TimesheetDetails(this);
      timesheetDetails.add(employeeID);
   }

   public void save(long employeeID) throws Exception {
      this.employeeID = employeeID;
      save();
   }

   public void save() throws Exception {
   }

   public void delete() throws Exception {

      int option = JOptionPane.showConfirmDialog(parentFrame, 
          "Delete the selected record(s)", 
           "Delete", 
           JOptionPane.YES_NO_OPTION, 
           JOptionPane.QUESTION_MESSAGE);
      // 0 is JOptionPane.YES_OPTION. Any other answer, including closing the dialog, cancels the
      // delete.
      if (option == 0) { // 0=yes 1=no
      } else {
         return;
      }

      int rowId = 0;
      if (employeeTimesheetsTable.getSelectedRowCount() > 0) {
         rowId = employeeTimesheetsTable.getSelectedRow();
         int[] selectRows = employeeTimesheetsTable.getSelectedRows();
         // Selected rows are deleted from the last to the first so that earlier indexes don't
         // shift. Example: with rows 2 and 5 selected, row 5 goes first; if row 2 went first, row
         // 5 would become row 4.
         for (int i = employeeTimesheetsTable.getSelectedRowCount()-1;i >= 0;i--) {
            rowId = selectRows[i];
            try {
               employeeTimesheetsModel.deleteRow(rowId);
            } catch (Exception e) {
               throw e;
            }
            // After each removal, the row above (or row 0) is selected, so the table keeps one
            // selected row while rows remain.
            if (employeeTimesheetsModel.getRowCount() > 0) {
               employeeTimesheetsTable.clearSelection();
               if (rowId == 0)
                  employeeTimesheetsTable.addRowSelectionInterval(0, 0);
               else
                  employeeTimesheetsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
            }
         }
      } else {
         throw new Exception("No Row Selected");
      }
   }

   public boolean modified() {
      return false;
   }

   /**
    * Two index-aligned vectors make up the model. rows holds the four display strings, and keys
    * holds a one-element vector with the Long database ID, or null for a row not yet saved. Every
    * change updates both vectors at the same index.
    */
   class EmployeeTimesheetsModel extends AbstractTableModel {

      String[] columnNames = {  "Week Commencing", 
                                "Week No.", 
                                "Total Work Hours", 
                                "Total Travel Hours"};
                                            
      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
      Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

      public EmployeeTimesheetsModel() {
      }

      public void executeQuery() throws Exception {

         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
		
         // One formatter per value is reused for every row. Its getText result is copied into the
         // row right away, so the reuse is harmless.
         LightDateField weekStartDate = new LightDateField();
         weekStartDate.setDisplayFormat(Params.dateFormat,
                                        Params.dateDelimiter,
                                        Params.dateDBFormat);

         LightAmountField totalWorkHours = new LightAmountField();
         LightAmountField totalTravelHours = new LightAmountField();
         totalWorkHours.setAmountFormat(Params.hoursFormat);
         totalTravelHours.setAmountFormat(Params.hoursFormat);

         String query=
            " select ID,"+
            "\t     WeekStartDate,"+
            "\t     TotalWorkHours,"+
            "\t     TotalTravelHours" +
            " from   tblTimesheet" +
            " where  EmployeeID = " + employeeID;

         if (sortColumn == 0)
            query += " order by WeekStartDate " + sortDirection;
         if (sortColumn == 2)
            query += " order by TotalWorkHours " + sortDirection;
         if (sortColumn == 3)
            query += " order by TotalTravelHours " + sortDirection;

         try {
            ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);
            while(resultSet.next()) {

               long ID = resultSet.getLong(1); 
             
               weekStartDate.setDate(resultSet.getDate(2));
               totalWorkHours.setAmount(resultSet.getFloat(3));
               totalTravelHours.setAmount(resultSet.getFloat(4));
               // The week number comes from WEEK_OF_YEAR of the stored start date and is never
               // read from the database.
               int weekNumber =  weekStartDate.getDate().get(Calendar.WEEK_OF_YEAR);

               Vector<Object> newRow = new Vector<Object>();
               newRow.addElement(weekStartDate.getText());
               newRow.addElement(""+weekNumber);
               newRow.addElement(totalWorkHours.getText());
               newRow.addElement(totalTravelHours.getText());
               rows.addElement(newRow);

               Vector<Object> newKey = new Vector<Object>();
               newKey.addElement(new Long(ID));
               keys.addElement(newKey);
            }
            resultSet.close();
         } catch(Exception ex) {
            throw ex;
         }
         try {
             // A null event makes JTable treat this as a structure change: it rebuilds the columns
             // and clears the selection.
             fireTableChanged(null);
         } catch(Exception ex) {
         }
      }

      public void clear() {
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         try {
            fireTableChanged(null);
         } catch(Exception e) {
         }
      }

      /**
       * rowId may equal the row count, which appends the row. Example: 3 rows with row 2 selected
       * gives rowId 3, a new last row.
       */
      public void addRow(int rowId) {

         Vector<Object> newRow = new Vector<Object>();
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         rows.insertElementAt(newRow, rowId);

         Vector<Object> newKey = new Vector<Object>();
         newKey.addElement(null);
         keys.insertElementAt(newKey, rowId);

         try {
            fireTableChanged(null);
         } catch(Exception e) {
         }
      }

      public void deleteRow(int rowId) throws Exception {
         try {
            // The database record is deleted only when checkDBRow finds the ID in tblTimesheet. If
            // Timesheet.deleteTimesheet throws, the exception leaves before the model is touched,
            // so the row stays.
            if (checkDBRow(rowId)) {
               long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
               try {
                  Timesheet.deleteTimesheet(ID);
               } catch (Exception ex) {
                  throw ex;
               }
            }
         } catch (Exception e) {
            throw e;
         }
         rows.removeElementAt(rowId);
         keys.removeElementAt(rowId);
         fireTableRowsDeleted(rowId,rowId);
      }

      /**
       * A null key returns false without a query. Otherwise "select 0" returns a row only when
       * that ID exists.
       */
      private boolean checkDBRow(int rowId) throws Exception {
         boolean DBrecord = false;
         if (getKeyValueAt(rowId, 0) != null) {
            long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
            try {
               String query=
                  " select 0"+
                  " from   tblTimesheet"+
                  " where  ID = " + ID;
               ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);
               if (resultSet.next()) 
                  DBrecord = true;
               resultSet.close();
            } catch(Exception ex) {
               throw ex;
            }
         }
         return(DBrecord);
      }

      public int getColumnCount() {
         return columnNames.length;
      }
 
      public int getRowCount() {
         return rows.size();
      }

      public String getColumnName(int column) {
         if (columnNames[column] != null)
            return columnNames[column];
         else
            return "";
      }
  
      /**
       * Every column is String because the values are already formatted text.
       */
      public Class getColumnClass(int column) {
         if (column == 0) 
            return String.class;
         else if (column == 1) 
            return String.class;
         else if (column == 2) 
            return String.class;
         else if (column == 3)
            return String.class;
         return Object.class;
      }

      public boolean isCellEditable(int row, int column) {
         // Editing happens only through TimesheetDetails, never in the cells.
         return false;
      }

      /**
       * Column 0 is the only valid key column, since each key vector holds a single element.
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

      public void setValueAt(Object value, int row, int column) {
         Vector<Object> dataRow = rows.elementAt(row);
         dataRow.setElementAt(value, column);
         fireTableCellUpdated(row, column);
      }
   }
}
