/*
 * Shows a modal dialog that lists exported files, given either as a vector or as a single file, in
 * a table with name and size columns. Double-clicking a row or pressing the Open toolbar button
 * opens the selected file with the desktop's default application. createDialog builds the toolbar
 * and table, fills the model from fileList through init, then packs, centres over Params.frame and
 * shows the dialog, so the constructors block until it closes. The model keeps two vectors kept in
 * step, one of display rows and one of File keys with the same row index, which open uses to map
 * the selection back to a file.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

// exportedFile list
class ExportedFileList {
  private EscapeDialog dialog;
  
  private ExportedFileListModel exportedFileListModel = new ExportedFileListModel();
  private JTable exportedFileListTable = new JTable(exportedFileListModel);
  
  /**
   * Holds the caller's vector itself, not a copy; the single-file constructor wraps its file in a
   * new one.
   */
  private Vector<File> fileList;
  
  ExportedFileList(Vector<File> fileList) {
  	this.fileList = fileList;
    createDialog();
  }
  
  ExportedFileList(File file) {
   	this.fileList = new Vector<File>();
   	fileList.addElement(file);
    createDialog();
  }

  private void createDialog() {
    dialog = new EscapeDialog(Params.frame, "Exported Files", true);
    dialog.addWindowListener(new WindowAdapter(){
      public void windowOpened(WindowEvent e){
        exportedFileListTable.requestFocus();
      }
    });
    
    JToolBar toolbar = createToolBar();
    JScrollPane resultsPane = resultsTable();

    init();

    dialog.getContentPane().add(toolbar, BorderLayout.NORTH);
    dialog.getContentPane().add(resultsPane, BorderLayout.CENTER);
    dialog.pack();

    Point point = Params.frame.getLocation();
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();

    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();

    // Centres the dialog over the main frame; for example, a 1000-wide frame and a 500-wide dialog
    // give an offset of 250 from the frame's left edge.
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);

    point.translate(translateX, translateY);
    dialog.setLocation(point);
    dialog.setVisible(true);
  }
  
  private JToolBar createToolBar() {
    JButton openButton = new JButton(Images.openIcon);
    openButton.setMaximumSize(new Dimension(22, 22));
    openButton.setPreferredSize(new Dimension(22, 22));
    openButton.setToolTipText("Open");
    openButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        open();
      }
    });
    
    JToolBar toolBar = new JToolBar();

    toolBar.addSeparator(new Dimension(5, 0));
    toolBar.add(openButton);

    toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
    toolBar.setFloatable(false);
    
    return toolBar;
  }
  
  private JScrollPane resultsTable() {
    JScrollPane scrollpane = new JScrollPane(exportedFileListTable);
    exportedFileListTable.setPreferredScrollableViewportSize(new Dimension(480, 350));

    setColumnSizes();
    setColumnCells();
    
    exportedFileListTable.setShowHorizontalLines(false);

    exportedFileListTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if(e.getClickCount() == 2)
          open();
      }
    });

    return scrollpane;
  }
  
  /**
   * Called again after every model change, because firing a change with a null event makes the
   * JTable rebuild its columns and lose their widths and renderers.
   */
  private void setColumnSizes() {
    TableColumn column = null;

    column = exportedFileListTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(400);

    column = exportedFileListTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(80);
  }
  
  private void setColumnCells() {
    TableCellRenderer headerRenderer = exportedFileListTable.getTableHeader().getDefaultRenderer();
    
    // Header tooltip is set only when the look and feel's header renderer is a
    // DefaultTableCellRenderer.
    if(headerRenderer instanceof DefaultTableCellRenderer) // set tool tip text
      ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Exported Files");

    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

    renderer = new DefaultTableCellRenderer();
    renderer.setToolTipText("Exported file name");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    exportedFileListTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    renderer = new DefaultTableCellRenderer();
    renderer.setToolTipText("File size");
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    exportedFileListTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
  }
  
  // open
  private void open() {
    // The table has no sorter, so the selected view row is also the index into the key vector,
    // whose column 0 holds the File.
    File exportFile = (File) exportedFileListModel.getKeyValueAt(exportedFileListTable.getSelectedRow(), 0);

    try {
      Desktop.getDesktop().open(exportFile);
    } catch(Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  public void init() {
    find();
  }

  public void clear() {
    exportedFileListModel.clear();
    setColumnSizes();
    setColumnCells();
  }
  
  public void find() {
    try {
      exportedFileListModel.listFiles();
    } catch(Exception e) {
      JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    setColumnSizes();
    setColumnCells(); 
    
    // With no files, the model is cleared, columns are reset, and a status message is posted
    // instead of selecting a row.
    if(exportedFileListModel.getRowCount() < 1)
    {
      exportedFileListModel.clear();
      exportedFileListModel.clear();
      setColumnSizes();
      setColumnCells();
      Params.navigation.setStatus("No matching entries found");
    }
    else {
      // Selecting the first row lets Open or Enter act at once without clicking.
      exportedFileListTable.addRowSelectionInterval(0, 0);
      exportedFileListTable.requestFocus();
    }

    dialog.pack();
  }

  class ExportedFileListModel extends AbstractTableModel {
    String[] columnNames = {"Filename", "Size"};
    Vector<Vector> rows = new Vector<Vector>();
    Vector<Vector> keys = new Vector<Vector>();

    public ExportedFileListModel() {
    }

    /**
     * Appends rows without resetting, so it relies on being called once on a fresh model. Sizes
     * round up: 500 bytes shows "500", 1500 bytes gives 1.46 and shows "2KB", and 2,000,000 bytes
     * gives 1953.1 KB, which is 1024 or more, so it becomes 1.91 and shows "2MB".
     */
    public void listFiles() throws Exception {
    	String size = null;
    	double fsize = 0;
	  	for(int row = 0; row < fileList.size(); row++) {
	  		File exportFile = fileList.elementAt(row);
		    String filename = exportFile.getName();
		    
		    long fileSize = exportFile.length();
		    if(fileSize < 1024)
		      size = "" + fileSize;
		    else {
		      fsize = (double) fileSize / (double) 1024;
		      fileSize = (long) Math.ceil(fsize);
		      if(fileSize < 1024)
		        size = fileSize + "KB";
		      else {
		        fsize /= (double) 1024;
        		fileSize = (long) Math.ceil(fsize);
        		size = fileSize + "MB";
		      }
		    }
	        
	        Vector<Object> newRow = new Vector<Object>();
	        newRow.addElement(filename);
	        newRow.addElement(size);
	        rows.addElement(newRow);
	        
	        Vector<Object> newKey = new Vector<Object>();
        	newKey.addElement(exportFile);
        	keys.add(newKey);
	  	}

      try {
        // A null event makes the table treat the whole structure as changed.
        fireTableChanged(null);
      } catch(Exception e) { }
    }
    
    public void clear() {
      // New vectors replace the old ones, so rows and keys stay the same length.
      rows = new Vector<Vector>();
      keys = new Vector<Vector>();
      
      try {
        fireTableChanged(null);
      } catch(Exception e) { }
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      return rows.size();
    }

    public String getColumnName(int column) {
      if(columnNames[column] != null)
        return columnNames[column];
      else
        return "";
    }
    
    public Class getColumnClass(int column) {
      if(column == 0)
        return String.class;
      else if(column == 1)
        return String.class;
      else
        return Object.class;
    }

    public boolean isCellEditable(int row, int column) {
      return false;
    }

    /**
     * Returns the File stored for the given row; column 0 is the only key column.
     */
    public Object getKeyValueAt(int aRow, int aColumn) {
      Vector key = keys.elementAt(aRow);
      return key.elementAt(aColumn);
    }
    
    public Object getValueAt(int aRow, int aColumn) {
      Vector row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    /**
     * Updates only the display row; the matching File in keys is left as it was.
     */
    public void setValueAt(Object value, int row, int column) {
      Vector dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }
  }
}
