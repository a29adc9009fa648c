/*
 * Shows and edits the range lines of one job room as a five-column table: range, design, colour,
 * price and over/under amount. Rows are read from tblJobRoomRange with their lookup names joined
 * in, are edited in place through combo box and amount editors, and are written back by save() as
 * updates or inserts. The inner model keeps the cell text, the database ID of each row and a list
 * of edited row indices. Each price or over/under edit pushes new totals to the parent object by
 * reflection. init() must load the lookup lists before rows are saved, because names are turned
 * back into IDs from them.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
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

/* Job "Rooms" tab Ranges table
 */
class JobRoomRange extends JPanel {

  // parent object
  private Object parent;
  /**
   * Frame that owns every error and confirm dialog here. The untyped parent object gets the totals
   * and must offer public setTotalPrice(Float) and setTotalOverUnderAmount(Float).
   */
  private JFrame parentFrame;
  
  // instance variables

  private long jobID;
  /**
   * jobID and roomID go into the where clause of every select, insert, update and delete, and into
   * inserts as the row's keys. find(long,int) and save(long,int) set both before they run.
   */
  private int roomID;
  /**
   * The model holds the row data and the edit tracking. The table and its scroll pane are built
   * over it at construction, so resultsTable() can set up columns that already exist.
   */
  private JobRoomRangeModel jobRoomRangeModel = new JobRoomRangeModel();
  private JTable jobRoomRangeTable = new JTable(jobRoomRangeModel);
  private JScrollPane jobRoomRangeTableScrollPane = new JScrollPane(jobRoomRangeTable);
  
  /**
   * Model column index (0 to 4) that executeQuery maps to an order by clause. Header clicks and
   * the direction string ("asc" or "desc") change it, and the direction is pasted straight into
   * the SQL.
   */
  private int sortColumn = 0;
  private String sortDirection = "asc";

  /**
   * Last non-negative lead of the selection, kept by the selection listener. previousSelectedRow
   * holds the value it had before the latest change.
   */
  private int selectedRow = 0;  
  private int previousSelectedRow = 0;
  /**
   * Key event being handled by a cell editor's Tab listener. It is set on every key press and
   * cleared to null once a Tab has moved editing.
   */
  private KeyEvent lastKeyEvent;

  // lookup information
  private Vector<Integer> rangeIDs = new Vector<Integer>();
  /**
   * Each list runs in parallel with its ID list: index i of the names matches index i of the IDs.
   * Index 0 is always a blank name with ID 0, so an empty choice maps to ID 0.
   */
  private Vector<String> rangeNames = new Vector<String>();
  private Vector<Integer> rangeDesignIDs = new Vector<Integer>();
  private Vector<String> rangeDesignNames = new Vector<String>();
  private Vector<Integer> rangeColourIDs = new Vector<Integer>();
  private Vector<String> rangeColourNames = new Vector<String>();
  
  /**
   * Set by setUpdateable together with the enabled state of the add and delete buttons.
   */
  private boolean updateable = true;
 
	// control panel
  private JButton addButton = new JButton(Images.addIcon);
  private JButton deleteButton = new JButton(Images.deleteIcon);
  
  /**
   * The table is set up before the panel lays out the button row above it and the scroll pane in
   * the centre. Lookup data is not loaded here; init() does that.
   */
  JobRoomRange(Object parent, JFrame parentFrame) {
  
    // initialise instance variables
    this.parent = parent;
    this.parentFrame = parentFrame;
    
  	// set up results table
    
    resultsTable();
        
    // set up panel
    
    setLayout(new BorderLayout(0,5));
    add(setupControlPanel(),BorderLayout.NORTH); 
    add(jobRoomRangeTableScrollPane, BorderLayout.CENTER);
    
    setBorder(new EmptyBorder(5,5,5,5));
        	   
  }  
  
  /**
   * Builds the 22x22 icon buttons. Any exception from add() or delete(), such as "No Row
   * Selected", is caught in the listener and shown as an error dialog over parentFrame.
   */
  private JPanel setupControlPanel() {
  
    // Add button
    addButton.setMaximumSize(new Dimension(22,22));
    addButton.setPreferredSize(new Dimension(22,22));
    addButton.setToolTipText("Add record");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          add();
        } catch(Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }); 
    
    // Delete button
    deleteButton.setMaximumSize(new Dimension(22,22));
    deleteButton.setPreferredSize(new Dimension(22,22));
    deleteButton.setToolTipText("Delete record");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          delete();
        } catch(Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });   
        
    // Button panel
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    buttonPanel.add(addButton);
    buttonPanel.add(deleteButton);
    
    return buttonPanel;
  
  }

  /**
   * Sets the viewport size and the column renderers and editors, and hooks header clicks to
   * re-sorting and row selection to the selectedRow tracking.
   */
  private void resultsTable() {
          
    // setup table columns
        
    jobRoomRangeTable.setPreferredScrollableViewportSize(new Dimension(560,150));
    setColumnSizes();
    setColumnCells();
      
    jobRoomRangeTable.setShowHorizontalLines(false);
          
    // set up table header
    
    JTableHeader th = jobRoomRangeTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = jobRoomRangeTable.getColumnModel();
        // The click's x position gives the view column, which is then turned into the model index
        // that sortColumn and executeQuery use. It is -1 when the click lands outside every
        // column.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = jobRoomRangeTable.convertColumnIndexToModel(viewColumn);
        if(e.getClickCount() == 1 && column != -1) {
          // find() reloads from the database and resets the modified row list, so unsaved edits
          // would be lost. The user must confirm first; any answer but Yes stops the sort.
          if(modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) return;
          // Clicking the current sort column flips the direction, and clicking another column
          // starts it ascending. For example, sorted on Range asc, a Range click gives desc, while
          // a Price click gives Price asc.
          if(column == sortColumn) {
            if(sortDirection.equals("asc")) sortDirection = "desc";
            else sortDirection = "asc";
          } else {
            sortDirection = "asc";
          }
          sortColumn = column;
          find();
        }
      }
    });
    
    // set up row selection handler

    jobRoomRangeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // A negative selectedRow is stored as 0 so previousSelectedRow always holds a valid index.
        if(selectedRow < 0) previousSelectedRow = 0;
        else previousSelectedRow = selectedRow;
        // getMinSelectionIndex is -1 when nothing is selected, and selectedRow then keeps its old
        // value.
        int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
        if(row >= 0) selectedRow = row;

      }
    });
    
  }

  /**
   * Preferred widths for the five columns. This must run again after every fireTableChanged(null),
   * because the table then rebuilds its columns and drops the widths.
   */
  private void setColumnSizes() {
  
    TableColumn column = null;
    
    column = jobRoomRangeTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(150);
    
    column = jobRoomRangeTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(150);  
    
    column = jobRoomRangeTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(100);  
    
    column = jobRoomRangeTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(80);
    
    column = jobRoomRangeTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(80);  

  }
  
  /**
   * Puts a renderer, tooltip and editor on each column. Like setColumnSizes, it is re-run after
   * each full model change, so every call builds fresh editors that list the current lookup data.
   */
  private void setColumnCells() {
  
    // The shared header renderer gets a centred alignment and one tooltip, but only when it is a
    // DefaultTableCellRenderer.
    TableCellRenderer headerRenderer = jobRoomRangeTable.getTableHeader().getDefaultRenderer();
    if(headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Job Room Ranges");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
    }
    
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    
    // range
    
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Range");
    renderer.setHorizontalAlignment(JLabel.LEFT);  
    jobRoomRangeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    // The range combo box is built over the rangeNames list that getRanges() fills, with its blank
    // first entry, so it offers every range in name order.
    RangeEditor rangeCellEditor = new RangeEditor(rangeNames);
    rangeCellEditor.getComponent().setFont(rangeCellEditor.getComponent().getFont().deriveFont(11f));
    // Each editor gets a Tab handler so editing moves across the row without leaving it. Tab goes
    // to the next column and Shift+Tab to the previous one, wrapping between the first and last
    // columns.
    rangeCellEditor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        // VK_TAB's code equals the tab character, so getKeyChar can be compared with it. The event
        // is consumed so the table's own Tab handling does not also move focus.
        if( ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) {
            // Shift+Tab on the first column wraps to the last one (4), keeping the same selected
            // row.
            editCell(jobRoomRangeTable.getSelectedRow(),4);
          } else {
            editCell(jobRoomRangeTable.getSelectedRow(),1);
          }
          lastKeyEvent = null;
        }
      } 
    });
    jobRoomRangeTable.getColumnModel().getColumn(0).setCellEditor(rangeCellEditor);
    
    // range design
    
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Range design");
    renderer.setHorizontalAlignment(JLabel.LEFT);  
    jobRoomRangeTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    // Design and colour editors take no fixed list: each one refills its combo box for the row's
    // range every time editing starts.
    RangeDesignEditor rangeDesignCellEditor = new RangeDesignEditor();
    rangeDesignCellEditor.getComponent().setFont(rangeDesignCellEditor.getComponent().getFont().deriveFont(11f));
    rangeDesignCellEditor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if( ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) {
            editCell(jobRoomRangeTable.getSelectedRow(),0);
          } else {
            editCell(jobRoomRangeTable.getSelectedRow(),2);
          }
          lastKeyEvent = null;
        }
      } 
    });
    jobRoomRangeTable.getColumnModel().getColumn(1).setCellEditor(rangeDesignCellEditor);
    
    // range colour
    
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Range colour");
    renderer.setHorizontalAlignment(JLabel.LEFT);  
    jobRoomRangeTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    RangeColourEditor rangeColourCellEditor = new RangeColourEditor();
    rangeColourCellEditor.getComponent().setFont(rangeColourCellEditor.getComponent().getFont().deriveFont(11f));
    rangeColourCellEditor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if( ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) {
            editCell(jobRoomRangeTable.getSelectedRow(),1);
          } else {
            editCell(jobRoomRangeTable.getSelectedRow(),3);
          }
          lastKeyEvent = null;
        }
      } 
    });
    jobRoomRangeTable.getColumnModel().getColumn(2).setCellEditor(rangeColourCellEditor);
    
    // price
    
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Price");
    renderer.setHorizontalAlignment(JLabel.RIGHT);  
    jobRoomRangeTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
    // Price and over/under use amount fields set to the shared Params.amountFormat, so typed
    // values match the text the model stores.
    AmountField price = new AmountField();
    price.setAmountFormat(Params.amountFormat);
    CellEditor editor = new CellEditor(price);
    // A single click starts editing these cells rather than the double click a default editor
    // needs.
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if( ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) {
            editCell(jobRoomRangeTable.getSelectedRow(),2);
          } else {
            editCell(jobRoomRangeTable.getSelectedRow(),4);
          }
          lastKeyEvent = null;
        }
      } 
    }); 
    jobRoomRangeTable.getColumnModel().getColumn(3).setCellEditor(editor);
    
    // over/under amount

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Over/under amount");
    renderer.setHorizontalAlignment(JLabel.RIGHT);  
    jobRoomRangeTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
    AmountField overUnder = new AmountField();
    overUnder.setAmountFormat(Params.amountFormat);
    editor = new CellEditor(overUnder);
    editor.setClickCountToStart(1);
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        lastKeyEvent = ke;
        if( ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
          ke.consume();
          if(lastKeyEvent.isShiftDown()) {
            editCell(jobRoomRangeTable.getSelectedRow(),3);
          } else {
            // Tab on the last column wraps back to column 0 of the same row.
            editCell(jobRoomRangeTable.getSelectedRow(),0);
          }
          lastKeyEvent = null;
        }
      } 
    }); 
    jobRoomRangeTable.getColumnModel().getColumn(4).setCellEditor(editor);
   
  }

  private void scrollRowToVisible(int row) {

    JViewport viewport = jobRoomRangeTableScrollPane.getViewport();
    // The row's rectangle in column 0, including the cell spacing. Moving the viewport to its
    // top-left corner puts that row at the top of the visible area.
    Rectangle rect = jobRoomRangeTable.getCellRect(row, 0, true);

    viewport.setViewPosition(rect.getLocation());
    Params.frame.repaint();

  }

  /**
   * Moves editing to a given cell. The row becomes the only selection, the editor opens, and
   * keyboard focus goes to the editor's component so typing goes straight into it.
   */
  private void editCell(final int row, final int column) {
    // This is deferred to the event queue so it runs after the current key event or value change
    // has finished. Tab handlers and setValueAt call it while an editor is still active or
    // stopping.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        jobRoomRangeTable.clearSelection();
        jobRoomRangeTable.addRowSelectionInterval(row,row);
        // editCellAt only opens the editor; the focus requests that follow are what let keys reach
        // it.
        jobRoomRangeTable.editCellAt(row, column);
        jobRoomRangeTable.requestFocus();
        if(column == 0 || column == 1 || column == 2) {
          ((DefaultCellEditor)jobRoomRangeTable.getCellEditor(row,column)).getComponent().requestFocus();
        } else {
          ((DefaultCellEditor)jobRoomRangeTable.getCellEditor(row,column)).getComponent().requestFocus();
        }
      } 
    });
  }

  /**
   * Reloads the full range lookup in name order, rebuilding both lists from scratch so repeated
   * calls do not duplicate entries. Database errors are passed on to init().
   */
  private void getRanges() throws Exception {

    rangeIDs.removeAllElements();
    rangeNames.removeAllElements();
    
    // The blank first entry lets a range be left unchosen in the combo box, and save() rejects
    // that blank as "Select a range".
    rangeIDs.addElement(new Integer(0));
    rangeNames.addElement("");
    
    String query = " select ID,"
                    + "\t Name"
                    + " from"
                    + "\t tblRange"
                    + " order by Name" ;
    
    try {
    
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

      while(resultSet.next()) {

        int rangeID = resultSet.getInt(1);
        String rangeName = resultSet.getString(2);
        // Names are trimmed here and in executeQuery alike, so a name read with a row matches its
        // lookup entry exactly when save() maps it back to an ID.
        if(rangeName != null) rangeName = rangeName.trim();
        
        rangeIDs.addElement(new Integer(rangeID));
        rangeNames.addElement(rangeName);
                  
      }
      
      resultSet.close();
    
    }
    catch(Exception ex) {
      throw ex;
    }
    
  }
  
  /**
   * Turns a displayed name back into its ID by a linear search of the parallel lists, where the
   * first match wins. For example, names ["", "Oak"] with IDs [0, 7] give 7 for "Oak", and 0 for
   * "" or any name not loaded.
   */
  private int getRangeID(String rangeName) {
  
    int rangeID = 0;
    
    for(int i=0;i<rangeNames.size();i++) {
      if(rangeName.equals(rangeNames.elementAt(i))) {
        rangeID = rangeIDs.elementAt(i).intValue();
        break;
      }
    }
    
    return rangeID;
  
  }

  
  /**
   * Loads every design across all ranges, not only one range's designs. save() uses this full list
   * to turn a chosen design name into an ID.
   */
  private void getRangeDesigns() throws Exception {

    rangeDesignIDs.removeAllElements();
    rangeDesignNames.removeAllElements();
    
    rangeDesignIDs.addElement(new Integer(0));
    rangeDesignNames.addElement("");
    
    String query = " select ID,"
                    + "\t Name"
                    + " from"
                    + "\t tblRangeDesign"
                    + " order by Name" ;
    
    try {
    
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

      while(resultSet.next()) {

        int rangeDesignID = resultSet.getInt(1);
        String rangeDesignName = resultSet.getString(2);
        if(rangeDesignName != null) rangeDesignName = rangeDesignName.trim();
        
        rangeDesignIDs.addElement(new Integer(rangeDesignID));
        rangeDesignNames.addElement(rangeDesignName);
                  
      }
      
      resultSet.close();
    
    }
    catch(Exception ex) {
      throw ex;
    }
    
  }
  
  /**
   * Same name-to-ID search as getRangeID, over the full design list. It gives 0 when the name is
   * not found.
   */
  private int getRangeDesignID(String rangeDesignName) {
  
    int rangeDesignID = 0;
    
    for(int i=0;i<rangeDesignNames.size();i++) {
      if(rangeDesignName.equals(rangeDesignNames.elementAt(i))) {
        rangeDesignID = rangeDesignIDs.elementAt(i).intValue();
        break;
      }
    }
    
    return rangeDesignID;
  
  }
  
  /**
   * Loads every colour across all ranges, with a blank entry and ID 0 first, for save()'s
   * name-to-ID mapping.
   */
  private void getRangeColours() throws Exception {

    rangeColourIDs.removeAllElements();
    rangeColourNames.removeAllElements();
    
    rangeColourIDs.addElement(new Integer(0));
    rangeColourNames.addElement("");
    
    String query = " select ID,"
                    + "\t Name"
                    + " from"
                    + "\t tblRangeColour"
                    + " order by Name" ;
    
    try {
    
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

      while(resultSet.next()) {

        int rangeColourID = resultSet.getInt(1);
        String rangeColourName = resultSet.getString(2);
        if(rangeColourName != null) rangeColourName = rangeColourName.trim();
        
        rangeColourIDs.addElement(new Integer(rangeColourID));
        rangeColourNames.addElement(rangeColourName);
                  
      }
      
      resultSet.close();
    
    }
    catch(Exception ex) {
      throw ex;
    }
    
  }
  
  /**
   * Name-to-ID search over the full colour list. It gives 0 when nothing matches.
   */
  private int getRangeColourID(String rangeColourName) {
  
    int rangeColourID = 0;
    
    for(int i=0;i<rangeColourNames.size();i++) {
      if(rangeColourName.equals(rangeColourNames.elementAt(i))) {
        rangeColourID = rangeColourIDs.elementAt(i).intValue();
        break;
      }
    }
    
    return rangeColourID;
  
  }
 
	/**
	 * Sends the model's current price total to the parent as a Float. Called after each price cell
	 * change, so the parent's total follows the edits.
	 */
	private void setTotalPrice() throws Exception {

    try {
      @SuppressWarnings("rawtypes")
      Class[] parameterTypes = {Float.class};
      Object[] arguments = {new Float(jobRoomRangeModel.getTotalPrice())};
      // getMethod finds only public methods, matched here on a single Float parameter. A parent
      // without one causes NoSuchMethodException, which the caller shows as an error.
      Method setTotalPriceMethod = parent.getClass().getMethod("setTotalPrice", parameterTypes);
      setTotalPriceMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException e) {
      throw e;
    }
    catch(IllegalAccessException e) {
      throw e;
    }
    catch(InvocationTargetException e) {
      // Passes on the exception thrown inside the parent's method itself, not the reflection
      // wrapper, so the dialog shows the real message.
      throw (Exception)e.getCause(); 
    }

	}
	
	/**
	 * Same reflective push as setTotalPrice, for the over/under total, run after each change in
	 * column 4.
	 */
	private void setTotalOverUnderAmount() throws Exception {

    try {
      @SuppressWarnings("rawtypes")
      Class[] parameterTypes = {Float.class};
      Object[] arguments = {new Float(jobRoomRangeModel.getTotalOverUnderAmount())};
      Method setTotalOverUnderAmountMethod = parent.getClass().getMethod("setTotalOverUnderAmount", parameterTypes);
      setTotalOverUnderAmountMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException e) {
      throw e;
    }
    catch(IllegalAccessException e) {
      throw e;
    }
    catch(InvocationTargetException e) {
      throw (Exception)e.getCause(); 
    }

	}

  /**
   * Enables or disables the add and delete buttons to match the flag.
   */
  public void setUpdateable(boolean updateable) {
    
    this.updateable = updateable;
    addButton.setEnabled(updateable);
    deleteButton.setEnabled(updateable);
  
  }
  
  /**
   * Loads the three lookup lists. It must run before editing or saving, since the range editor and
   * the name-to-ID mapping read them. A failure shows a dialog over Params.frame and leaves the
   * lists with whatever loaded so far.
   */
  public void init() {
    
    try {
      getRanges();
      getRangeDesigns();
      getRangeColours();
    } catch(Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  
  }  
  
  /**
   * Empties the table, then restores widths and editors that the full model change dropped.
   */
  public void clear() {
    jobRoomRangeModel.clear();
    setColumnSizes();
  	setColumnCells();
  }
  
  /**
   * Stores which job and room to show, then reloads.
   */
  public void find(long jobID, int roomID) {       	 
    this.jobID = jobID;
    this.roomID = roomID;
    find();
  }
        	 	 	 	    
  /**
   * Re-reads the rows with the current sort. Any failure is shown as a dialog rather than thrown.
   * The first row is selected afterwards when there is one, because the full model change cleared
   * the selection.
   */
  public void find() {
  	
    try {
      jobRoomRangeModel.executeQuery();
  	  setColumnSizes();
  	  setColumnCells();
    } catch (Exception e) {
	    JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    if(jobRoomRangeModel.getRowCount() > 0) {
      jobRoomRangeTable.addRowSelectionInterval(0,0); 
    }
    
  } 

  /**
   * Inserts a blank row just below the selected row, or at the top when nothing is selected, and
   * opens it for editing in the Range column. For example, with row 2 selected the new row becomes
   * row 3.
   */
  public void add() {
    
 		// complete any cell edits

		if(jobRoomRangeTable.isEditing()) {
      // Any open editor is stopped first so its pending value is stored through setValueAt before
      // rows shift. Once one editor stops, the table has no editor, so the later checks fall
      // through.
      if(jobRoomRangeTable.getCellEditor() instanceof DropdownCellEditor) {
        ((DropdownCellEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
			if(jobRoomRangeTable.getCellEditor() instanceof CellEditor) {
				((CellEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
			}
      if(jobRoomRangeTable.getCellEditor() instanceof RangeEditor) {
        ((RangeEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
      if(jobRoomRangeTable.getCellEditor() instanceof RangeDesignEditor) {
        ((RangeDesignEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
      if(jobRoomRangeTable.getCellEditor() instanceof RangeColourEditor) {
        ((RangeColourEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
		}
        
		int rowId = 0;
		
		if(jobRoomRangeTable.getSelectedRowCount() > 0) {	  
		  rowId = jobRoomRangeTable.getSelectedRow();
      rowId++;
		}
    
    // The model shifts stored modified row indices and marks the new row as modified, so save()
    // will insert it.
    jobRoomRangeModel.addRow(rowId);
    // addRow fires a full table change, which rebuilds the columns, so sizes and editors are
    // applied again before the new row is selected.
    setColumnSizes();
  	setColumnCells();
    
    jobRoomRangeTable.addRowSelectionInterval(rowId,rowId); 
    scrollRowToVisible(rowId);
    editCell(rowId,0);
        	 	
  }
  
  /**
   * The given job and room are stored first, because the model builds every statement from jobID
   * and roomID.
   */
  public void save(long jobID, int roomID) throws Exception {       	 
    this.jobID = jobID;
    this.roomID = roomID;
    save();
  }
        
  /**
   * Commits any open editor so its value is part of the save, then writes all modified rows.
   * Errors such as "Select a range" pass up to the caller.
   */
  private void save() throws Exception {

		// complete any cell edits
    
		if(jobRoomRangeTable.isEditing()) {
      if(jobRoomRangeTable.getCellEditor() instanceof DropdownCellEditor) {
        ((DropdownCellEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
			if(jobRoomRangeTable.getCellEditor() instanceof CellEditor) {
				((CellEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
			}
      if(jobRoomRangeTable.getCellEditor() instanceof RangeEditor) {
        ((RangeEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
      if(jobRoomRangeTable.getCellEditor() instanceof RangeDesignEditor) {
        ((RangeDesignEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
      if(jobRoomRangeTable.getCellEditor() instanceof RangeColourEditor) {
        ((RangeColourEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
		}
    
    // save the record
    
    try {
      jobRoomRangeModel.save();
    } catch(Exception e) {
	    throw e;
    }

    // Re-applied after the save, as with the other full refreshes.
    setColumnSizes();
  	setColumnCells();
    
  }

  /**
   * After confirmation, deletes each selected row from the table, and also from the database when
   * it was stored there. The confirm dialog comes before the selection check, so with no selection
   * the user confirms and then gets "No Row Selected".
   */
  public void delete() throws Exception {
    
    int option;
        
		// complete any cell edits
    
		if(jobRoomRangeTable.isEditing()) {
      if(jobRoomRangeTable.getCellEditor() instanceof DropdownCellEditor) {
        ((DropdownCellEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
			if(jobRoomRangeTable.getCellEditor() instanceof CellEditor) {
				((CellEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
			}
      if(jobRoomRangeTable.getCellEditor() instanceof RangeEditor) {
        ((RangeEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
      if(jobRoomRangeTable.getCellEditor() instanceof RangeDesignEditor) {
        ((RangeDesignEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
      if(jobRoomRangeTable.getCellEditor() instanceof RangeColourEditor) {
        ((RangeColourEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
		}
		
    option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    
    if(option != JOptionPane.YES_OPTION) return;
        
		int rowId = 0;
		
		if(jobRoomRangeTable.getSelectedRowCount() > 0) {	  
		  rowId = jobRoomRangeTable.getSelectedRow();

      // get index of selected rows
      int[] selectRows = jobRoomRangeTable.getSelectedRows();
      // Rows are removed from the highest index down so that lower indices stay valid. For
      // example, with rows 1 and 3 selected, row 3 goes first; removing row 1 first would move the
      // old row 3 to index 2. The selection is captured before the loop, so resetting it inside
      // does not change which rows are removed.
      for(int i=jobRoomRangeTable.getSelectedRowCount()-1;i>=0;i--) {
        rowId = selectRows[i];
        try {
          jobRoomRangeModel.deleteRow(rowId);
        } catch(Exception e) {
          throw e;
        }
        // After each removal the row just above is selected, or row 0 when the first row was
        // removed. Nothing is selected once the table is empty.
        if(jobRoomRangeModel.getRowCount() > 0) {
          jobRoomRangeTable.clearSelection();
  		    if(rowId == 0) 
            jobRoomRangeTable.addRowSelectionInterval(0,0);
          else 
            jobRoomRangeTable.addRowSelectionInterval((rowId-1),(rowId-1));				 
        }      
      }
            
		} else {
		  // Thrown to the button listener, which shows it as an error dialog.
		  throw new Exception("No Row Selected");
		} 
    
  }
      
  /**
   * True when any row has been added or edited since the last load or save.
   */
  public boolean modified() {  
    return jobRoomRangeModel.modified();
  }

  /**
   * Commits whatever cell editor is open, using the same single-stop chain as add, save and
   * delete. This lets a caller bring the model up to date before checking modified() or saving.
   */
  public void stopEditing() {
 		// complete any cell edits
		if(jobRoomRangeTable.isEditing()) {
      if(jobRoomRangeTable.getCellEditor() instanceof DropdownCellEditor) {
        ((DropdownCellEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
			if(jobRoomRangeTable.getCellEditor() instanceof CellEditor) {
				((CellEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
			}
      if(jobRoomRangeTable.getCellEditor() instanceof RangeEditor) {
        ((RangeEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
      if(jobRoomRangeTable.getCellEditor() instanceof RangeDesignEditor) {
        ((RangeDesignEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
      if(jobRoomRangeTable.getCellEditor() instanceof RangeColourEditor) {
        ((RangeColourEditor)jobRoomRangeTable.getCellEditor()).stopCellEditing();
      }
		}
  }
 

 	/**
 	 * Table model with three lists kept in step by row index: display values, database keys, and
 	 * indices of rows to write. Full reloads replace all three together. Inserts and deletes shift
 	 * the stored modified indices so they still point at the same rows.
 	 */
 	class JobRoomRangeModel extends AbstractTableModel {
 	   		  		  
      String query;
      String countQuery;  
      ResultSet resultSet;
      String[] columnNames = {"Range", "Design", "Colour", "Price", "Over/Under"};

      /**
       * Each row holds five display values in column order, and the amounts are stored as
       * formatted text. The key list at the same index holds one element: the tblJobRoomRange ID,
       * or null for a row not yet inserted.
       */
      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
      Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
      /**
       * Model row indices that save() must write. An index is added once, on the first edit of a
       * row or when a row is inserted.
       */
      Vector<Integer> modifiedRows = new Vector<Integer>();
      
      public JobRoomRangeModel() {}
			      	
      
      /**
       * Reloads all rows for the current job and room in the current sort order. Modified rows are
       * dropped, so any unsaved edits are discarded.
       */
      public void executeQuery() throws Exception {
      		
        // The lists are replaced before querying, so if the query fails the model holds no rows.
        rows = new Vector<Vector<Object>>();
        keys = new Vector<Vector<Object>>();
        modifiedRows = new Vector<Integer>();
        
        LightAmountField price = new LightAmountField();
        LightAmountField overUnderAmount = new LightAmountField();
        price.setAmountFormat(Params.amountFormat);
        overUnderAmount.setAmountFormat(Params.amountFormat);
      
        // Left joins keep rows whose range, design or colour ID has no lookup match. Those cells
        // come back null and show as empty.
        query = " select tblJobRoomRange.ID,"
                + "\t tblRange.Name,"
                + "\t tblRangeDesign.Name,"
                + "\t tblRangeColour.Name,"
                + "        tblJobRoomRange.Price,"
                + "        tblJobRoomRange.OverUnderAmount"
                + " from   ((tblJobRoomRange left join tblRange on"
                + "     tblRange.ID = tblJobRoomRange.RangeID) left join tblRangeDesign on"
                + "     tblRangeDesign.ID = tblJobRoomRange.RangeDesignID) left join tblRangeColour on"
                + "     tblRangeColour.ID = tblJobRoomRange.RangeColourID"
                + " where  tblJobRoomRange.JobID = " + jobID
                + " and    tblJobRoomRange.RoomID = " + roomID;
        
        // At most one order by is added, chosen by the model column index. Any other value leaves
        // the rows in database order.
        if(sortColumn == 0) query += " order by tblRange.Name " + sortDirection;
        if(sortColumn == 1) query += " order by tblRangeDesign.Name " + sortDirection;
        if(sortColumn == 2) query += " order by tblRangeColour.Name " + sortDirection;        
        if(sortColumn == 3) query += " order by tblJobRoomRange.Price " + sortDirection;
        if(sortColumn == 4) query += " order by tblJobRoomRange.OverUnderAmount " + sortDirection;


        try {
          resultSet = DatabaseManager.executeQuery("db_statement",query);
                
          while(resultSet.next()) {

            int ID = resultSet.getInt(1);
            String range = resultSet.getString(2);
            String design = resultSet.getString(3);
            String colour = resultSet.getString(4);
            // Amounts pass through a formatting field so the cell text matches what the editors
            // and setValueAt produce. An SQL NULL amount reads as 0 via getFloat.
            price.setAmount(resultSet.getFloat(5));
            overUnderAmount.setAmount(resultSet.getFloat(6));
           
            if(range != null) range = range.trim();
            if(design != null) design = design.trim();
            if(colour != null) colour = colour.trim();
            
            Vector<Object> newRow = new Vector<Object>();

            newRow.addElement(range);
            newRow.addElement(design);
            newRow.addElement(colour);
            newRow.addElement(price.getText());
            newRow.addElement(overUnderAmount.getText());
          
            rows.addElement(newRow);
            
            Vector<Object> newKey = new Vector<Object>();
            
            // The key keeps the database ID apart from the display row, and update and delete use
            // it as the match key.
            newKey.addElement(new Integer(ID));
                      
            keys.addElement(newKey);
                      
          }

          resultSet.close();
          
        }
        catch(Exception ex) {
          throw ex;
        }

				try {
          // A null event makes JTable treat this as a full structure change: it clears the
          // selection and rebuilds the columns, which is why callers re-apply sizes and editors.
          // Any exception from a listener is swallowed.
          fireTableChanged(null); 
				} catch (Exception e) {}
				
      }
      
      /**
       * Empties all three lists without touching the database.
       */
      public void clear() {

        rows = new Vector<Vector<Object>>();
        keys = new Vector<Vector<Object>>();
        modifiedRows = new Vector<Integer>();
        
				try {
          fireTableChanged(null); 
				} catch (Exception e) {}
      }
      
      /**
       * Inserts a blank row and null key at rowId, marking it for insert. Stored indices at or
       * after rowId move up by one first, so they keep pointing at the same rows.
       */
      public void addRow(int rowId) {      
        // update modified rows list
        for(int i=0;i<modifiedRows.size();i++) {
          int row = modifiedRows.elementAt(i).intValue();
          // For example, with modified rows [1, 3] and an insert at 2, the list becomes [1, 4];
          // the new row then adds 2, giving [1, 4, 2].
          if(row >= rowId) modifiedRows.setElementAt(new Integer(row+1),i);
        }        
        Vector<Object> newRow = new Vector<Object>();    
        newRow.addElement(null);  
        newRow.addElement(null);  
        newRow.addElement(null);  
        newRow.addElement(null);  
        newRow.addElement(null);        
        rows.insertElementAt(newRow,rowId);
        Vector<Object> newKey = new Vector<Object>();
        newKey.addElement(null);
        keys.insertElementAt(newKey,rowId);      
        if(modifiedRows.indexOf(new Integer(rowId)) < 0)
          modifiedRows.addElement(new Integer(rowId));
        
				try {
          fireTableChanged(null); 
				} catch (Exception e) {}
     }
  
     /**
      * Removes the row from the database first, when checkDBRow finds it saved, and then from the
      * model. If the database delete throws, the model is left as it was.
      */
     public void deleteRow(int rowId) throws Exception {
		            
		    // remove the database row if it exists
		    
		    try {
		      if(checkDBRow(rowId) == true) {
            int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();          
            String delete = " delete from tblJobRoomRange"
                            + " where  JobID = " + jobID
                            + " and    RoomID = " + roomID
                            + " and    ID = " + ID;
          
		        DatabaseManager.executeUpdate("db_statement",delete);        
		      }
		    } catch(Exception e) {
		      throw e;        			         
		    }

		    // if the row has been modified remove it from the modified rows list
	     
  	    if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
			    modifiedRows.remove(new Integer(rowId));
			    
			  // update modified rows list
			   
			  for(int i=0;i<modifiedRows.size();i++) {
			    // Drops the row's own index, then moves later stored indices down by one. For
			    // example, with modified rows [1, 3, 5], deleting row 3 gives [1, 5] and then [1,
			    // 4].
			    int row = modifiedRows.elementAt(i).intValue();
			    if(row > rowId) modifiedRows.setElementAt(new Integer(row-1),i);
          
			  } 	
        
        // Both lists lose the same index, so rows and keys stay aligned.
        rows.removeElementAt(rowId);
        
        keys.removeElementAt(rowId);
        
        // A row-level event, unlike the full change used elsewhere, so columns and their editors
        // survive the delete.
        fireTableRowsDeleted(rowId,rowId);
          
     }
  
     /**
      * Writes each modified row as an update when it exists in the database, or as an insert under
      * a new ID. The modified list is cleared only after every row succeeds. On an error, rows
      * already written stay written and the rest remain marked.
      */
     public void save() throws Exception {
             
      String saveStatement = "";

      LightAmountField price = new LightAmountField();
      LightAmountField overUnderAmount = new LightAmountField();
      price.setAmountFormat(Params.amountFormat);
      overUnderAmount.setAmountFormat(Params.amountFormat);
     
      
      // update the modified rows
      
      for(int row = 0; row < modifiedRows.size(); row++ ) {
      
         // Each entry is a model row index, so rows are written in the order they were first
         // changed, not in table order.
         int rowId = modifiedRows.elementAt(row).intValue();          

         // A range and a price are required. An empty string counts as missing, including the
         // blank combo box entry.
         if(((String)getValueAt(rowId,0)) == null || ((String)getValueAt(rowId,0)).equals("")) {
    			throw new Exception("Select a range");         
         }
         
         if(((String)getValueAt(rowId,3)) == null || ((String)getValueAt(rowId,3)).equals("")) {
    			throw new Exception("Enter a price");         
         }
      
         
         String range = (String)getValueAt(rowId,0);
         String design = (String)getValueAt(rowId,1);
         String colour = (String)getValueAt(rowId,2);

        try {
          // Each amount is reset to 0 before parsing, so unparseable text saves as 0 instead of
          // the previous row's value.
          price.setAmount(0f);
          price.setAmount(((String)getValueAt(rowId,3)));
        } catch(Exception e) { /*ignore*/ }
        try {            			
          overUnderAmount.setAmount(0f);
          overUnderAmount.setAmount(((String)getValueAt(rowId,4)));
        } catch(Exception e) { /*ignore*/ }
         
        // Names map back to IDs through the full lookup lists. A null or unknown name gives ID 0.
        int rangeID = 0;
        if(range != null) rangeID = getRangeID(range);
        
        int rangeDesignID = 0;
        if(design != null) rangeDesignID = getRangeDesignID(design);
                         
        int rangeColourID = 0;
        if(colour != null) rangeColourID = getRangeColourID(colour);
        
        // update or insert the row as necessary
        
        int ID = 0;

        try {
          // A row with a key that is found in the database is updated by job, room and ID. Every
          // other row is inserted.
          if(checkDBRow(rowId) == true) {         
            ID = ((Integer)getKeyValueAt(rowId,0)).intValue();          
            
              saveStatement = " update tblJobRoomRange"
            				        + " set    RangeID = " +  rangeID 
                          + ",        RangeDesignID = " + rangeDesignID 
                          + ",        RangeColourID = " + rangeColourID
            				        + ",        Price = " + price.getAmount() 
                          + ",\t OverUnderAmount = " + overUnderAmount.getAmount() 
          				        + " where  JobID = " + jobID
                          + " and    RoomID = " + roomID
          				        + " and    ID = " + ID;
                            
          DatabaseManager.executeUpdate("db_statement",saveStatement);
                 
          }
          else {
            
            try {
              // The new ID is stored in the key before the insert. Later saves then take the
              // update path, and a failed insert is re-tried, since checkDBRow finds no row for
              // that ID.
              ID = getID();
              setKeyValueAt(new Integer(ID),rowId,0);
            } catch(Exception e) {
              throw e;
            }
      
            // Inserts run one row at a time, so getID for the next new row already sees the
            // previous insert and IDs run on in sequence.
            saveStatement = " insert into tblJobRoomRange"
                            + "   (JobID,"
                            + "    RoomID,"
                            + "    ID,"
                            + "    RangeID,"
                            + "    RangeDesignID,"
                            + "    RangeColourID,"     
                            + "    Price,"
                            + "    OverUnderAmount)"
                            + " values ("
                            + jobID + ","
                            + roomID + ","
                            + ID + ","
                            + rangeID + ","
                            + rangeDesignID + ","
                            + rangeColourID + ","
                            + price.getAmount() + ","
                            + overUnderAmount.getAmount() + ")";
          DatabaseManager.executeUpdate("db_statement",saveStatement);
                 
          }    
        }
        catch(Exception e) {
           throw e;
        }         
      }
       
      // All writes succeeded, so nothing is pending until the next edit.
      modifiedRows = new Vector<Integer>();
    }
  
    /**
     * True only when the row has a key and a tblJobRoomRange row with that ID exists for this job
     * and room. A null key returns false without a query.
     */
    private boolean checkDBRow(int rowId) throws Exception {
         
      boolean DBrecord = false;
      if(getKeyValueAt(rowId,0) != null) {
        int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();

        try {
          String query = " select 0"
            			      + " from   tblJobRoomRange"
            			      + " where  JobID = " + jobID
                        + " and    RoomID = " + roomID
            			      + " and    ID = " + ID;
          resultSet = DatabaseManager.executeQuery("db_statement",query);
          if(resultSet.next())
            DBrecord = true;
          resultSet.close();
          
        }
        catch(Exception ex) {
           throw ex;
        }
      }
      return DBrecord;
    }
  
    /**
     * Next ID for this job and room: the highest stored ID plus one. For example, IDs 1, 2 and 4
     * give 5. With no rows, max is SQL NULL, which getInt reads as 0, so the result is 1.
     */
    private int getID() throws Exception {
    
      int ID = 0;

      String query = " select max(ID)"
                      + " from   tblJobRoomRange"
                      + " where  JobID = " + jobID
                      + " and    RoomID = " + roomID;
                      
      try {
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

        if(resultSet.next()) {
          ID = resultSet.getInt(1);              
        }
        resultSet.close();
        
      }
      catch(Exception ex) {
         throw ex;
      }
      
      ID ++;

      return ID;
    }

    public int getColumnCount() {
         return columnNames.length;
    }
    
    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int column) {
        if(columnNames[column] != null) {
            return columnNames[column];
        } else {
            return "";
        }    
    }

    /**
     * Every column is reported as String, matching the text stored for names and formatted
     * amounts.
     */
    public Class getColumnClass(int column) {
         if(column == 0) return String.class;
         if(column == 1) return String.class;
         if(column == 2) return String.class;         
         if(column == 3) return String.class;
         if(column == 4) return String.class;
         return Object.class;
    }

    /**
     * Every cell is editable, for new and stored rows alike.
     */
    public boolean isCellEditable(int row, int column) {
        return true;
    }


    /**
     * Returns the key element for a row; column 0 is the only key column.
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
       keyRow.setElementAt(value,column);
    }
    
    /**
     * Stores an edited cell value. The row is marked modified before any check, so it stays marked
     * even when the new amount is rejected. Changing the range clears design and colour, and
     * amount edits update the parent's totals.
     */
    public void setValueAt(Object value, int row, int column) {

      // record the row as modified

    	if(modifiedRows.indexOf(new Integer(row)) < 0) {
         // An index is recorded once, however many cells of the row are edited.
         modifiedRows.addElement(new Integer(row));
      }

      if(column == 0) {
         String range = (String)JobRoomRange.this.jobRoomRangeModel.getValueAt(row,0);
         // A different range makes the old design and colour invalid, so both are cleared through
         // setValueAt itself, which fires their cell updates.
         if(!value.equals(range)) {
            JobRoomRange.this.jobRoomRangeModel.setValueAt(null,row,1);
            JobRoomRange.this.jobRoomRangeModel.setValueAt(null,row,2);
         }
      }
      
			// Amount text is parsed and re-formatted, so the cell holds the standard form. For
			// example, typed text is stored as the field's getText() output, not as typed.
			if(column == 3 || column == 4) {
      	LightAmountField amount = new LightAmountField();
        amount.setAmountFormat(Params.amountFormat);				
				try {
          amount.setAmount(((String)value));
          value = amount.getText();
				} catch (Exception ex) {
		    	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          // On a parse error the cell keeps its old value and editing reopens on the same cell
          // after the dialog, so the user can correct it.
          editCell(row,column);
          return;
				}
			}			 
  	 
    	// The value is written in place and only this cell is repainted, so the columns and their
    	// editors are kept.
    	Vector<Object> dataRow = rows.elementAt(row);
    	dataRow.setElementAt(value,column);
      fireTableCellUpdated(row,column);
  	 
			// Totals are recomputed over all rows after the new value is stored. A parent error is
			// shown, not thrown, so the edit stands.
			if(column == 3) {
				try {
					setTotalPrice();
				}catch(Exception ex) {
		    	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			if(column == 4) {
				try {
					setTotalOverUnderAmount();
				}catch(Exception ex) {
		    	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
      
    }
 		     
    public boolean modified() {   
      if(modifiedRows.isEmpty()) {
        return false;
      } else {
        return true;
      }
    }

    /**
     * Sums the price text of every row. Blank or unparseable text counts as 0 because the field is
     * reset before each parse.
     */
    public float getTotalPrice() {

      float totalPrice = 0;
      
      LightAmountField price = new LightAmountField();
      price.setAmountFormat(Params.amountFormat);
      	              
      for(int i=0;i<rows.size();i++) {
      
      	try {
          // Reset so a failed parse adds 0 rather than the previous row's price.
          price.setAmount(0f);
          price.setAmount(((String)getValueAt(i,3)));
      	} catch(Exception e) { /*ignore*/ } 
        totalPrice += price.getAmount();   
      
      }
      
      return totalPrice;  
    }
		

    /**
     * Sums the over/under text of every row into a float total for the parent.
     */
    public float getTotalOverUnderAmount() {

      float totalOverUnderAmount = 0;
      
      LightAmountField overUnderAmount = new LightAmountField();
      overUnderAmount.setAmountFormat(Params.amountFormat);
      	              
      for(int i=0;i<rows.size();i++) {
      
      	try {
          overUnderAmount.setAmount(((String)getValueAt(i,4)));
      	} catch(Exception e) { /*ignore*/ } 
        totalOverUnderAmount += overUnderAmount.getAmount();   
      
      }
      
      return totalOverUnderAmount;  
    }
		
	}

  //inner class RangeEditor

  class RangeEditor extends DefaultCellEditor {

    /**
     * Combo box editor over the given name list. It selects the cell's current value when editing
     * starts and lets the Tab listener attach to the combo box itself.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    RangeEditor(Vector<String> values) {
  
      super(new JComboBox(values));

    }

    /**
     * Selecting the cell's value makes the combo box open on the current range. A value not in the
     * list is left to JComboBox's own handling.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      ((JComboBox)editorComponent).setSelectedItem(value);
      return editorComponent;
    }

    public void addKeyListener(KeyListener l) {
      ((JComboBox)editorComponent).addKeyListener(l);
    }

  }  

  //inner class RangeDesignEditor

  class RangeDesignEditor extends DefaultCellEditor {
        
    /**
     * Combo box editor whose items are reloaded on every edit to show only the designs of the
     * row's range.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    RangeDesignEditor() {
    
      // Starts with one null item; it is replaced the first time editing begins.
      super(new JComboBox(new Object[]{null}));
     
    }

    /**
     * The row's range name is mapped to its ID through the range lookup (0 when blank), the design
     * list is refilled, and then the current value is selected. A database error is shown and the
     * editor still opens.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      try {
        String range = (String)JobRoomRange.this.jobRoomRangeModel.getValueAt(row,0);
        int rangeID = 0;
        if(range != null) rangeID = getRangeID(range);
        getRangeDesigns(rangeID,(JComboBox)editorComponent);
        ((JComboBox)editorComponent).setSelectedItem(value);
      } catch(Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      } 
      return editorComponent;
    }

    /**
     * Fills the given combo box with the design names whose RangeID matches, in name order, after
     * a blank first item. With ID 0 this lists only designs stored under RangeID 0.
     */
    private void getRangeDesigns(int rangeID, JComboBox comboBox) throws Exception {

      comboBox.removeAllItems();
      
      // The blank item lets a design be cleared, and save() maps "" to design ID 0 through the
      // lookup placeholder.
      comboBox.addItem("");
      
      String query = " select Name"
                      + " from   tblRangeDesign"
                      + " where  RangeID = " + rangeID
                      + " order by Name" ;
          
      try {
      
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

        while(resultSet.next()) {

          String designName = resultSet.getString(1);
          if(designName != null) designName = designName.trim();
          
          comboBox.addItem(designName);
                    
        }
        
        resultSet.close();
      
      }
      catch(Exception ex) {
        throw ex;
      }
      
    }
    
    public void addKeyListener(KeyListener l) {
      ((JComboBox)editorComponent).addKeyListener(l);
    }

  }  

  //inner class RangeColourEditor

  class RangeColourEditor extends DefaultCellEditor {
        
    /**
     * Colour counterpart of RangeDesignEditor: its items are reloaded on each edit from the
     * colours of the row's range.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    RangeColourEditor() {
    
      super(new JComboBox(new Object[]{null}));
     
    }

    /**
     * Looks up the row's range ID, refills the colours and selects the current value. Errors are
     * shown, and the editor still opens.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      try {
        String range = (String)JobRoomRange.this.jobRoomRangeModel.getValueAt(row,0);
        int rangeID = 0;
        if(range != null) rangeID = getRangeID(range);
        getRangeColours(rangeID,(JComboBox)editorComponent);
        ((JComboBox)editorComponent).setSelectedItem(value);
      } catch(Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      } 
      return editorComponent;
    }

    /**
     * Lists colour names for one range ID in name order, after a blank item that maps back to
     * colour ID 0 when saved.
     */
    private void getRangeColours(int rangeID, JComboBox comboBox) throws Exception {

      comboBox.removeAllItems();
      
      comboBox.addItem("");
      
      String query = " select Name"
                      + " from   tblRangeColour"
                      + " where  RangeID = " + rangeID
                      + " order by Name" ;
          
      try {
      
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

        while(resultSet.next()) {

          String colourName = resultSet.getString(1);
          if(colourName != null) colourName = colourName.trim();
          
          comboBox.addItem(colourName);
                    
        }
        
        resultSet.close();
      
      }
      catch(Exception ex) {
        throw ex;
      }
      
    }
    
    /**
     * Lets the Tab handler in setColumnCells listen on the combo box, which is the component that
     * has focus while editing.
     */
    public void addKeyListener(KeyListener l) {
      ((JComboBox)editorComponent).addKeyListener(l);
    }

  }  

}
