/*
 * Lists the reinspection appointments of one job in a read-only two-column table, showing each
 * appointment's date and rectification type name as read from the database. find(long) stores the
 * job id and calls find(), which has the inner model re-run its query and then restores column
 * widths and renderers. Clicking a header changes the sort column or flips its direction and
 * queries again, so ordering is done by the database, not in memory. The model keeps a keys vector
 * parallel to its display rows, holding each row's appointment ID at the same index. A selection
 * listener tracks the current and previous selected row.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JFrame;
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

class JobRectifications extends JPanel{
  private Object parent;
  private JFrame parentFrame;
  /**
   * Concatenated into the query's where clause by executeQuery; clear() resets it to 0.
   */
  private long jobID;

  private JobRectificationsModel jobRectificationsModel = new JobRectificationsModel();
  private JTable jobRectificationsTable = new JTable(jobRectificationsModel);
  private JScrollPane jobRectificationsTableScrollPane = new JScrollPane(jobRectificationsTable);

  /**
   * Model column driving the order by: 0 orders by appointment date/time, 1 by rectification type
   * name, and any other value adds no order by; the start state is date descending.
   */
  private int sortColumn = 0;
  private String sortDirection = "desc";
  private int selectedRow = 0;
  private int previousSelectedRow = 0;
  
  JobRectifications(Object parent, JFrame parentFrame) {
    this.parent = parent;
    this.parentFrame = parentFrame;

    // Runs after the field initialisers, so the table already has its two columns for
    // setColumnSizes and setColumnCells to index.
    resultsTable();

    //build GUI
    setLayout(new BorderLayout(0,0));
    
    add(jobRectificationsTableScrollPane,BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
  }
  
  private void resultsTable(){
    jobRectificationsTable.setPreferredScrollableViewportSize(new Dimension(300, 60));
    setColumnSizes();
    setColumnCells();

    jobRectificationsTable.setShowHorizontalLines(false);

    JTableHeader th = jobRectificationsTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = jobRectificationsTable.getColumnModel();
        // getColumnIndexAtX gives -1 for a click right of the last column, and the conversion
        // passes -1 through, which the guard below ignores; converting to the model index keeps
        // sorting right if columns were dragged.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = jobRectificationsTable.convertColumnIndexToModel(viewColumn);
        if (e.getClickCount() == 1 && column != -1) {
          // Example: clicking Date while sorted by Date desc gives Date asc, and clicking Type
          // while sorted by Date gives Type asc.
          if (column == sortColumn){              
            if (sortDirection.equals("asc")){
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

    jobRectificationsTable.getSelectionModel()
      .addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            // The old row is saved before being overwritten; when the selection empties,
            // getMinSelectionIndex returns -1 and selectedRow keeps its last valid value.
            if (selectedRow < 0){
              previousSelectedRow = 0;
            } else {
              previousSelectedRow = selectedRow;
            }

            int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            if (row >= 0){
              selectedRow = row;
            }
          }
        }
    );
  }

  private void setColumnSizes(){
    //Set preferred column widths
    TableColumn column = null;
    //Date
    column = jobRectificationsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(90); 
    //Rectification type
    column = jobRectificationsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(210); 
  }
  
	private void setColumnCells() {
    // Set the header renderer for the columns in the table.
    TableCellRenderer headerRenderer = jobRectificationsTable.getTableHeader().getDefaultRenderer();
      // The header renderer is shared by all columns, so the tooltip and centring apply to every
      // header and are set only when it is a DefaultTableCellRenderer.
      if (headerRenderer instanceof DefaultTableCellRenderer) {
        ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Rectifications");
              ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        //Set the column cells alignment
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        //Date
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Rectification date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        jobRectificationsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        //Rectification type
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Rectification type");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        jobRectificationsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
  }

  private void scrollRowToVisible(int row){
    JViewport viewport = jobRectificationsTableScrollPane.getViewport();  
    // With spacing included, the rectangle's top-left becomes the viewport's top edge, putting the
    // row at the top of the visible area.
    Rectangle rect = jobRectificationsTable.getCellRect(row,0,true); 
    viewport.setViewPosition(rect.getLocation()); 
    Params.frame.repaint();
  }

  public void init(){
    
  }
  
  /**
   * The model's clear fires a null event that makes the table rebuild its columns, so widths and
   * renderers are set again afterwards.
   */
  public void clear(){
    jobID = 0;
    
    jobRectificationsModel.clear();
    
    setColumnSizes();
    setColumnCells();
  }
  
  public void find(long jobID){
    this.jobID = jobID;
      
    find();
  }
  
  public void find(){
    // On a query failure the message goes to an error dialog and the method carries on with
    // whatever rows the model holds.
    try{
    	jobRectificationsModel.executeQuery();
    } catch (Exception e){
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
    }
    
    // Re-applied because the model's null event rebuilds the table's columns, discarding widths
    // and renderers.
    setColumnSizes();
    setColumnCells();

    //If no rows returned, clear details
    if (jobRectificationsModel.getRowCount() < 1){
      //Clear details
      jobRectificationsModel.clear();

      jobRectificationsModel.clear();

      setColumnSizes();
      setColumnCells();
    } else {
      //Found records, select first line
      jobRectificationsTable.addRowSelectionInterval(0,0);
      jobRectificationsTable.requestFocus();
    } 
  }
  
  
  /**
   * rows and keys are parallel: index i of each belongs to the same appointment, and addRow and
   * deleteRow change both together to keep that alignment.
   */
  class JobRectificationsModel extends AbstractTableModel{
    String[] columnNames = {"Date", "Type"};
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
    
    public JobRectificationsModel(){
      super();
    }
    
    public void executeQuery() throws Exception{
      // Fresh vectors replace the old ones before the query runs, so each call starts from an
      // empty result.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
      
      // Only appointments whose Type column equals this value are listed.
      int reinspectionAppointment = 3;
      
      LightDateField rectificationDate = new LightDateField();
      rectificationDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      int ID = 0;
      String rectificationType = "";
      
      // The left join keeps appointments that have no rectification type; their Name is null, so
      // the Type cell is empty.
      String query = " select tblAppointment.ID, "
                   + "        tblAppointment.AppointmentDateTime, "
                   + "        tblRectificationType.Name "
                   + "from   tblAppointment "
                   + "left join tblRectificationType on "
                   + "     tblRectificationType.ID = tblAppointment.RectificationTypeID "
                   + "where  tblAppointment.JobID = " + jobID + " "
                   + "and    tblAppointment.Type = " + reinspectionAppointment; 

      if (sortColumn == 0){
        // sortDirection only ever holds "asc" or "desc", both set by the header listener.
        query = query + " order by tblAppointment.AppointmentDateTime " + sortDirection;
      }
      if (sortColumn == 1){
        query = query + " order by tblRectificationType.Name " + sortDirection;
      }
   
      try{
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
        while (resultSet.next()){
          ID = resultSet.getInt(1);
          // getDate returns only the date part of AppointmentDateTime, so the shown text has no
          // time.
          rectificationDate.setDate(resultSet.getDate(2));
          rectificationType = resultSet.getString(3);
          if (rectificationType != null){
            rectificationType = rectificationType.trim();
          }
          
          Vector<Object> newRow = new Vector<Object>();
          newRow.addElement(rectificationDate.getText());
          newRow.addElement(rectificationType);
          
          rows.addElement(newRow);  
          
          //Add the appointment ID as a key to this row
          Vector<Object> newKey = new Vector<Object>();
          newKey.addElement(new Integer(ID));
          keys.addElement(newKey);
        }
        resultSet.close();
      } catch (Exception e){
        // Rethrown so find() reports the message in its dialog.
        throw e;
      }        
      
      try{              
        // A null event makes a JTable treat the change as a new structure; anything thrown by
        // listeners is swallowed here.
        fireTableChanged(null);
      } catch (Exception e){
      }       
    }
    
    public void clear(){
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();
    
      try{              
        fireTableChanged(null);
      } catch (Exception e){
      }       
    }   

    /**
     * rowId must lie between 0 and the current row count, otherwise the insert throws; the new row
     * gets one null cell per column and a null key.
     */
    public void addRow(int rowId){
      Vector<Object> newRow = new Vector<Object>();
      for (int i = 0; i < columnNames.length; i++){
        newRow.addElement(null);
      }
      rows.insertElementAt(newRow, rowId);
      
      keys.insertElementAt(null, rowId);

      try{              
        fireTableChanged(null);
      } catch (Exception e){
      } 
    }
    
    public void deleteRow(int rowId) throws Exception{
      rows.removeElementAt(rowId);
      
      keys.removeElementAt(rowId);
      
      // A rows-deleted event, unlike the null event, leaves the table's columns, widths and
      // renderers in place.
      fireTableRowsDeleted(rowId,rowId);      
    }

    public int getColumnCount(){
      return columnNames.length;
    }

    public int getRowCount(){
      return rows.size();
    }

    public String getColumnName(int column){
      if (columnNames[column] != null) {
        return columnNames[column];
      } else {
        return "";
      }
    }

    /**
     * Both columns are String because dates are formatted into text during executeQuery.
     */
    public Class getColumnClass(int column){
      if (column == 0){
        return String.class;
      } else if (column == 1){
        return String.class;
      } else {
        return Object.class;
      }
    }

    public boolean isCellEditable(int row, int column){
        return false;
    }
    
    /**
     * Each key row holds a single element, the appointment ID as an Integer, so aColumn 0 is the
     * only valid column.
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
     * No event is fired, so the table shows the new value only on its next repaint; the table
     * never calls this for editing because isCellEditable returns false.
     */
    public void setValueAt(Object value, int row, int column) {
        Vector<Object> dataRow = rows.elementAt(row);
        dataRow.setElementAt(value, column);
    }
  }
}
