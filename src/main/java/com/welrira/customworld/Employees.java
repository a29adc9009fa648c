/*
 * Shows employee records from the database in a sortable, filterable Swing table, loaded in pages
 * of 50 rows. Changing the filter bar or clicking a column header leads to find, which has the
 * inner EmployeesModel build SQL from the outer filter widgets and sort fields, run it, and fill
 * parallel row and key vectors one page at a time. Every full reload of the model rebuilds the
 * table's columns, so setColumnSizes and setColumnCells must run again afterwards. Double-click or
 * Enter on a row opens an EmployeeDetails view for that row's employee ID, and the public
 * employeeAdded, employeeSaved, previousRecord and nextRecord methods keep the table in step with
 * it.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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

/**
 * Implements KeyListener so the department box and both name fields can share keyTyped below,
 * where Enter starts a search.
 */
class Employees
    extends JPanel
    implements KeyListener
{
    /**
     * The model reads department, forenames, surname, showExStaff, sortColumn and sortDirection
     * from this panel each time it builds its query.
     */
    private EmployeesModel employeesModel = new EmployeesModel();
    private JTable         employeesTable = new JTable(employeesModel);
    private JScrollPane    employeesTableScrollPane =
        new JScrollPane(employeesTable);
    
    private JButton        navigateBack;
    private JButton        navigateForward;
    private JLabel         navigateLabel = new JLabel();
    
    /**
     * The combo index doubles as the department code: executeQuery compares it with
     * tblEmployee.Department, and loadRecordSet maps the stored code back through
     * Params.departments. Index 0 therefore means no department filter.
     */
    private JComboBox      department = new JComboBox(Params.departments);
    private TextField      forenames = new TextField(10);
    private TextField      surname = new TextField(10);
    private JCheckBox      showExStaff = new JCheckBox(" Show ex-staff", false);
    
    private int            sortColumn = 0;
    private String         sortDirection = "asc";
    
    private KeyEvent       lastKeyEvent;
    
    /**
     * selectedRow is the lowest selected index, or -1 when the selection is empty.
     * previousSelectedRow keeps the value selectedRow had before the latest selection event.
     */
    private int            selectedRow = 0;    
    private int            previousSelectedRow = 0;    
    
    /**
     * resultsTable runs first to configure the table and its listeners. setupNavigationPanel
     * creates the paging buttons that find and clear use, so those methods can only be called once
     * the constructor has finished.
     */
    Employees()
    {
        resultsTable();
        
        JPanel navigationPanel = setupNavigationPanel();
        
	setLayout(new BorderLayout(0,10));
        add(filterPanel(),"North");
	add(employeesTableScrollPane,"Center");
	add(navigationPanel,"South");
	setBorder(new EmptyBorder(10,5,5,5));
    }
    
    private JPanel filterPanel()
    {
        department.addKeyListener(this);
        department.setEditable(false);
        department.setPreferredSize(new Dimension(
            (int) department.getPreferredSize().getWidth(),
            20)); 
        department.setBackground(Color.white);
	department.setFont(department.getFont().
	    deriveFont(Font.PLAIN));
	// Choosing a department reruns the search at once, whereas the name fields wait for Enter in
	// keyTyped.
	department.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ae)
	    {
	        Params.navigation.actionFind();
	    }
	});

	forenames.addKeyListener(this);
	surname.addKeyListener(this);
	
	// Ticking or clearing the ex-staff box also reruns the search, because it adds or drops the
	// LeavingDate condition.
	showExStaff.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ae)
	    {
	        Params.navigation.actionFind();
	    }
	});
	
        JPanel filterPanel = new JPanel();
	filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	filterPanel.add(new JLabel(" Department: "));
	filterPanel.add(department);
	filterPanel.add(new JLabel("     Name: "));
	filterPanel.add(forenames);
	filterPanel.add(new JLabel("  "));
	filterPanel.add(surname);
	filterPanel.add(new JLabel("  "));
	filterPanel.add(showExStaff);
	return filterPanel;
    }
    
    private void resultsTable()
    {
        employeesTable.setPreferredScrollableViewportSize(new Dimension
	    (680,265));
	employeesTableScrollPane.setPreferredSize(new Dimension
            (690,320));
	setColumnSizes();
	setColumnCells();
	employeesTable.setShowHorizontalLines(false);
	// Triple height makes room for multi-line cells, such as a name with its job title or an
	// address over several lines.
	employeesTable.setRowHeight(employeesTable.getRowHeight()*3);
        
        JTableHeader th =
    	    employeesTable.getTableHeader();

        // The header click maps the x position to a view column and then to a model column, so the
        // choice still holds if columns are dragged. A click on the current column flips the
        // direction; a click on another column starts ascending. For example, clicking Name twice
        // from the default gives "surname asc" and then "surname desc". find then reloads from the
        // first page.
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
            	TableColumnModel columnModel =
                    employeesTable.getColumnModel();
            	int viewColumn = columnModel.
                    getColumnIndexAtX(e.getX());
            	int column =
                    employeesTable.convertColumnIndexToModel(viewColumn);
            
            	// getColumnIndexAtX returns -1 when the click falls past the last column, and such
            	// clicks are ignored.
            	if (e.getClickCount() == 1 && column != -1)
            	{
                    if (column == sortColumn)
                    {
                	if (sortDirection.equals("asc"))
                	{
                	    sortDirection = "desc";
                	}
                	else
                	{
                	    sortDirection = "asc";
                	}
                    }
                    else
                    {
                       	sortDirection = "asc";
                    }
                    sortColumn = column;
                    find();
            	}
            }
        });
	
	employeesTable.getSelectionModel().addListSelectionListener(
	    new ListSelectionListener()
	    {
		public void valueChanged(ListSelectionEvent e)
		{
		    // The old value is kept before it is overwritten, so the Enter handlers can still
		    // reach the row that was selected before JTable's own Enter action moved the selection
		    // down a row.
		    previousSelectedRow = selectedRow;
		    selectedRow =
		    ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
		}
	    }
	);

        employeesTable.addMouseListener(new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		// The first click of a double-click has already changed the selection, so selectedRow
		// names the row that was clicked.
		if (e.getClickCount() == 2)
		{
		    try
		    {
		        employeesTable.setCursor(Cursor.getPredefinedCursor(
			    Cursor.WAIT_CURSOR));
		        
		        employeeDetails(selectedRow);
		        
		        employeesTable.setCursor(Cursor.getDefaultCursor());
		    }
		    catch (Exception ex)
		    {
		        employeesTable.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame,
			    ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});
	
	employeesTable.addKeyListener(new KeyAdapter()
	{
	    public void keyTyped(KeyEvent ke)
	    {
		if (ke.getKeyChar() == '\n')
		{
		    try
		    {
		        employeesTable.setCursor(Cursor.getPredefinedCursor(
			    Cursor.WAIT_CURSOR));
		        
		        // By the time keyTyped sees Enter, JTable's default Enter binding has moved the
		        // selection to the next row, so previousSelectedRow is the row the user was on.
		        employeeDetails(previousSelectedRow);
		        
		        employeesTable.setCursor(Cursor.getDefaultCursor());
		    }
		    catch (Exception ex)
		    {
		        employeesTable.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame,
			    ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});
    }
    
    private JPanel setupNavigationPanel()
    {
	navigateBack = new JButton(Images.backIcon);
	navigateForward = new JButton(Images.forwardIcon);
	navigateBack.setToolTipText("Previous group of records");
	navigateForward.setToolTipText("Next group of records");
	navigateBack.setPreferredSize(new Dimension(22,22));
	navigateForward.setPreferredSize(new Dimension(22,22));
	// Both buttons start disabled, and find and the page handlers enable them according to the
	// model's position in the result set.
	navigateBack.setEnabled(false);
	navigateForward.setEnabled(false);
	navigateLabel.setFont
	    (navigateLabel.getFont().deriveFont(Font.PLAIN));
	navigateLabel.setForeground(Color.black);
	
	navigateBack.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ae)
	    {
		try
		{
		    navigateBack.setCursor
			(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    
		    // previousRecordSet runs the query again and fires a full table change, so column
		    // widths and renderers have to be reapplied and row 0 selected afresh.
		    employeesModel.previousRecordSet();
		    
		    navigateBack.setCursor
			(Cursor.getDefaultCursor());

		    setColumnSizes();
		    setColumnCells();
		    employeesTable.addRowSelectionInterval(0,0);
		    employeesTable.requestFocus();
		    
		    // Back stays usable unless the page now starts at record 1; forward stays usable
		    // unless the model reached the end of the result set.
		    if (employeesModel.getFirstRecordSetRow() == 1)
		    {
			navigateBack.setEnabled(false);
		    }
		    else
		    {
			navigateBack.setEnabled(true);
		    }
		    
		    if (employeesModel.getEndOfRecords())
		    {
			navigateForward.setEnabled(false);
		    }
		    else
		    {
			navigateForward.setEnabled(true);
		    }
		}
		catch(Exception e)
		{
		    JOptionPane.showMessageDialog(Params.frame,
			e.getMessage(),
			"Error",
			JOptionPane.ERROR_MESSAGE);
		}
	    }
	});
	
	navigateForward.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ae)
	    {
		try
		{
		    navigateForward.setCursor
			(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    
		    // nextRecordSet returns without change if the end was already reached or pending edits
		    // were not saved, and the button states below are still recomputed from the model.
		    employeesModel.nextRecordSet();
		    
		    navigateForward.setCursor
			(Cursor.getDefaultCursor());
		    
		    setColumnSizes();
		    setColumnCells();
		    employeesTable.addRowSelectionInterval(0,0);
		    employeesTable.requestFocus();
		    
		    if (employeesModel.getFirstRecordSetRow() == 1)
		    {
			navigateBack.setEnabled(false);
		    }
		    else
		    {
			navigateBack.setEnabled(true);
		    }
		    
		    if (employeesModel.getEndOfRecords())
		    {
			navigateForward.setEnabled(false);
		    }
		    else
		    {
			navigateForward.setEnabled(true);
		    }
		}
		catch(Exception e)
		{
		    JOptionPane.showMessageDialog(Params.frame,
			e.getMessage(),
			"Error",
			JOptionPane.ERROR_MESSAGE);
		}
	    }
	});
	
	JPanel navLabelPanel = new JPanel();
	navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	navLabelPanel.add(navigateLabel);
	
	JPanel navButtonPanel = new JPanel();
	navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
	navButtonPanel.add(navigateBack);
	navButtonPanel.add(navigateForward);
	
	JPanel navPanel = new JPanel();
	// A two-column grid gives the record label the left half of the bar and the paging buttons the
	// right half.
	navPanel.setLayout(new GridLayout(0,2,0,0));
	navPanel.add(navLabelPanel);
	navPanel.add(navButtonPanel);
	
	return navPanel;
    }
    
    /**
     * Indices 0 to 3 address the column model that JTable rebuilds after each full model change,
     * and that rebuild drops these widths. So this must run after every reload.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;
        column = employeesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(80);
        column = employeesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(200);
        column = employeesTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(200);
	column = employeesTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(200);
    }
   
    /**
     * Installs a multi-line renderer and editor on each of the four columns and centres the shared
     * header renderer. Like setColumnSizes, it has to be repeated after each column rebuild, or
     * the cells fall back to single-line defaults.
     */
    private void setColumnCells()
    {

        TableCellRenderer headerRenderer = 
            employeesTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText(
                "Employees");
            ((DefaultTableCellRenderer)headerRenderer).
		setHorizontalAlignment(SwingConstants.CENTER);
        }
	
	MultiLineCellRenderer multiLineRenderer =
            new MultiLineCellRenderer();
        MultiLineCellEditor multiLineEditor = null;
        
	multiLineRenderer = new MultiLineCellRenderer(false,false);
	multiLineRenderer.setToolTipText("Department");
	employeesTable.getColumnModel().getColumn(0).setCellRenderer
	    (multiLineRenderer);
	multiLineEditor = new MultiLineCellEditor(Params.frame,
	    "Department",false,false);
	// Each editor gets the same double-click and Enter handling as the table. This is because the
	// model marks every cell editable, so a gesture may reach the active editor instead of the
	// table itself.
	multiLineEditor.addMouseListener(new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		if (e.getClickCount() == 2)
		{
		    try
		    {
		        employeesTable.setCursor(Cursor.getPredefinedCursor(
			    Cursor.WAIT_CURSOR));
		        
		        employeeDetails(selectedRow);
		        
		        employeesTable.setCursor(Cursor.getDefaultCursor());
		    }
		    catch (Exception ex)
		    {
		        employeesTable.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame,
			    ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});
	multiLineEditor.addKeyListener(new KeyAdapter()
	{
	    public void keyTyped(KeyEvent ke)
	    {
		if (ke.getKeyChar() == '\n')
		{
		    try
		    {
		        employeesTable.setCursor(Cursor.getPredefinedCursor(
			    Cursor.WAIT_CURSOR));
		        
		        employeeDetails(previousSelectedRow);
		        
		        employeesTable.setCursor(Cursor.getDefaultCursor());
		    }
		    catch (Exception ex)
		    {
		        employeesTable.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame,
			    ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});
	
        employeesTable.getColumnModel().getColumn(0).setCellEditor
            (multiLineEditor);
        
	multiLineRenderer = new MultiLineCellRenderer(false,false);
	multiLineRenderer.setToolTipText("Name, job title");
	employeesTable.getColumnModel().getColumn(1).setCellRenderer
	    (multiLineRenderer);
	multiLineEditor = new MultiLineCellEditor(Params.frame,
	    "Name, job title",false,false);
	multiLineEditor.addMouseListener(new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		if (e.getClickCount() == 2)
		{
		    try
		    {
		        employeesTable.setCursor(Cursor.getPredefinedCursor(
			    Cursor.WAIT_CURSOR));
		        
		        employeeDetails(selectedRow);
		        
		        employeesTable.setCursor(Cursor.getDefaultCursor());
		    }
		    catch (Exception ex)
		    {
		        employeesTable.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame,
			    ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});
	multiLineEditor.addKeyListener(new KeyAdapter()
	{
	    public void keyTyped(KeyEvent ke)
	    {
		if (ke.getKeyChar() == '\n')
		{
		    try
		    {
		        employeesTable.setCursor(Cursor.getPredefinedCursor(
			    Cursor.WAIT_CURSOR));
		        
		        employeeDetails(previousSelectedRow);
		        
		        employeesTable.setCursor(Cursor.getDefaultCursor());
		    }
		    catch (Exception ex)
		    {
		        employeesTable.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame,
			    ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});

        employeesTable.getColumnModel().getColumn(1).setCellEditor
            (multiLineEditor);

	multiLineRenderer = new MultiLineCellRenderer(false,false);
	multiLineRenderer.setToolTipText("Address");
	employeesTable.getColumnModel().getColumn(2).setCellRenderer
	    (multiLineRenderer);
	multiLineEditor = new MultiLineCellEditor(Params.frame,
	    "Address",false,false);
	multiLineEditor.addMouseListener(new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		if (e.getClickCount() == 2)
		{
		    try
		    {
		        employeesTable.setCursor(Cursor.getPredefinedCursor(
			    Cursor.WAIT_CURSOR));
		        
		        employeeDetails(selectedRow);
		        
		        employeesTable.setCursor(Cursor.getDefaultCursor());
		    }
		    catch (Exception ex)
		    {
		        employeesTable.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame,
			    ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});
	multiLineEditor.addKeyListener(new KeyAdapter()
	{
	    public void keyTyped(KeyEvent ke)
	    {
		if (ke.getKeyChar() == '\n')
		{
		    try
		    {
		        employeesTable.setCursor(Cursor.getPredefinedCursor(
			    Cursor.WAIT_CURSOR));
		        
		        employeeDetails(previousSelectedRow);
		        
		        employeesTable.setCursor(Cursor.getDefaultCursor());
		    }
		    catch (Exception ex)
		    {
		        employeesTable.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame,
			    ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});
	
        employeesTable.getColumnModel().getColumn(2).setCellEditor
            (multiLineEditor);

	multiLineRenderer = new MultiLineCellRenderer(false,false);
	multiLineRenderer.setToolTipText("Contact details");
	employeesTable.getColumnModel().getColumn(3).setCellRenderer
	    (multiLineRenderer);
	multiLineEditor = new MultiLineCellEditor(Params.frame,
	    "Contact Details",false,false);
	multiLineEditor.addMouseListener(new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		if (e.getClickCount() == 2)
		{
		    try
		    {
		        employeesTable.setCursor(Cursor.getPredefinedCursor(
			    Cursor.WAIT_CURSOR));
		        
		        employeeDetails(selectedRow);
		        
		        employeesTable.setCursor(Cursor.getDefaultCursor());
		    }
		    catch (Exception ex)
		    {
		        employeesTable.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame,
			    ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});
	multiLineEditor.addKeyListener(new KeyAdapter()
	{
	    public void keyTyped(KeyEvent ke)
	    {
		if (ke.getKeyChar() == '\n')
		{
		    try
		    {
		        employeesTable.setCursor(Cursor.getPredefinedCursor(
			    Cursor.WAIT_CURSOR));
		        
		        employeeDetails(previousSelectedRow);
		        
		        employeesTable.setCursor(Cursor.getDefaultCursor());
		    }
		    catch (Exception ex)
		    {
		        employeesTable.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(Params.frame,
			    ex.getMessage(),
			    "Error",
			    JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	});
	
        employeesTable.getColumnModel().getColumn(3).setCellEditor
            (multiLineEditor);
    }
    
    /**
     * Moves the viewport so the top edge of the row's first cell lines up with the top of the
     * view, then repaints the whole frame.
     */
    private void scrollRowToVisible(int row)
    {
	JViewport viewport = employeesTableScrollPane.getViewport();
	Rectangle rect = employeesTable.getCellRect(row, 0, true);
	viewport.setViewPosition(rect.getLocation());
	Params.frame.repaint();
    }
    
    /**
     * Opens a details view for one row of the current page, looking up the employee ID in the key
     * vector at the same index.
     */
    private void employeeDetails(int rowID)
        throws Exception
    {
	// getMinSelectionIndex gives -1 when nothing is selected, and that falls back to the first
	// row.
	if (rowID < 0) rowID = 0;
        
	long employeeID =
	    ((Long) employeesModel.getKeyValueAt(rowID,0)).longValue();
	
        boolean enablePrevious = true;
	boolean enableNext = true;
	
	// Row indexes count within the current page. On a full page of 50, row 0 disables "previous"
	// and row 49 disables "next", even if other pages hold more records.
	if (rowID == 0) enablePrevious = false;
	if (rowID == employeesModel.getRowCount()-1) enableNext = false;
	
	try
        {
	    // A new details object is built for each request, with this panel passed to it.
	    EmployeeDetails employeeDetails = new EmployeeDetails(this);

            employeeDetails.find(rowID,employeeID,enablePrevious,enableNext);
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
//  Called when a new employee is added ...
    public Integer employeeAdded(Long employeeID,
				    String department,
				    String employeeName,
				    String jobTitle,
				    String address,
				    String contactDetails)
        throws Exception
    {
	// The new row goes just below the current selection, or at row 0 if nothing is selected. For
	// example, with row 3 selected the new row becomes row 4, and the old row 4 onwards shift down
	// by one.
	int rowId = 0;
	
	if (employeesTable.getSelectedRowCount() > 0)
	{
    	    rowId = employeesTable.getSelectedRow();
	    rowId++;
	}
	
	// addRow fires a full table change, so sizes and renderers are reapplied before the empty
	// cells are filled.
	employeesModel.addRow(rowId);
	setColumnSizes();
	setColumnCells();
	
	// The key is stored first so the row has its employee ID. setKeyValueAt fires no event,
	// because keys are never displayed.
	employeesModel.setKeyValueAt(employeeID,rowId,0);
	
	employeesModel.setValueAt(department,rowId,0);
	// Column 1 holds the name and job title on two lines, in the same form that loadRecordSet
	// builds.
	employeesModel.setValueAt(employeeName + "\n" + jobTitle,rowId,1);
	employeesModel.setValueAt(address,rowId,2);
	employeesModel.setValueAt(contactDetails,rowId,3);
	
	// addRowSelectionInterval adds to any existing selection instead of replacing it.
	employeesTable.addRowSelectionInterval(rowId,rowId);
	scrollRowToVisible(rowId);
	
        save();
        // The returned index is a position within the current page, the same form that
        // employeeSaved, previousRecord and nextRecord take as rowId.
        return new Integer(rowId);
    }

// Called when an employee is saved ...
    public void employeeSaved(Integer rowId,
				 Long employeeID,
				 String department,
				 String employeeName,
				 String jobTitle,
				 String address,
				 String contactDetails)
        throws Exception
    {
	// Only the displayed cells are updated here, each firing its own cell event; the key vector
	// keeps the ID stored when the row was added or loaded.
	employeesModel.setValueAt(department,rowId.intValue(),0);
	employeesModel.setValueAt(employeeName + "\n" + jobTitle,rowId.intValue(),1);
	employeesModel.setValueAt(address,rowId.intValue(),2);
	employeesModel.setValueAt(contactDetails,rowId.intValue(),3);
	
	save();
    }
  
//  Called when previous record button clicked on employee details ...
    public void previousRecord(EmployeeDetails details,Integer rowIdParam)
        throws Exception
    {
        // rowIdParam must be at least 1, otherwise getKeyValueAt fails on index -1. At row 0 the
        // previous button is passed as disabled.
        int rowId = rowIdParam.intValue() - 1;
        
        // The selection is cleared first so that exactly the new row stays selected.
        employeesTable.clearSelection();
        employeesTable.addRowSelectionInterval(rowId,rowId);
        
        long ID = ((Long) employeesModel.getKeyValueAt(rowId,0)).longValue();
    
        boolean enablePrevious = true;
	
	if (rowId == 0) enablePrevious = false;
	
	details.find(rowId,ID,enablePrevious,true);
    }
 
//  Called when next record button clicked on employee details ...
    public void nextRecord(EmployeeDetails details,Integer rowIdParam)
        throws Exception
    {
	// rowIdParam must be below the last row of the page, or getKeyValueAt fails past the end.
	// "Next" is disabled when the new row is the last one.
	int rowId = rowIdParam.intValue() + 1;
	
	employeesTable.clearSelection();
	employeesTable.addRowSelectionInterval(rowId,rowId);
	
        long ID = ((Long) employeesModel.getKeyValueAt(rowId,0)).longValue();
        
	boolean enableNext = true;
	
	if (rowId == employeesModel.getRowCount()-1) enableNext = false;
	
	details.find(rowId,ID,true,enableNext);
    }
 
    public void keyPressed(KeyEvent ke)
    {
    }

    public void keyReleased(KeyEvent ke)
    {           
    }

    public void keyTyped(KeyEvent ke)
    {
	// Enter in the department box or either name field starts a search through the application's
	// navigation object.
	if (ke.getKeyChar() == '\n')
	{
	    Params.navigation.actionFind();
	}
    }

    public void init()
    {
        find();
    }

    public void clearFilter()
    {
	// Index 0 is the entry with no department filter, so the next search covers every department.
	department.setSelectedIndex(0);
	forenames.setText("");
	surname.setText("");
	showExStaff.setSelected(false);
    }
    
    /**
     * Empties the filter and the table, and hides the paging controls until a search finds rows
     * again.
     */
    public void clear()
    {
	clearFilter();
	employeesModel.clear();
	setColumnSizes();
	setColumnCells();
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
    }
    
    /**
     * Shows a wait cursor on the frame, the panel and the header while the query runs. Every path
     * through this method restores the default cursor before it can open a details view.
     */
    public void find()
    {
	Params.frame.setCursor
	    (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	setCursor
	    (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	employeesTable.getTableHeader().setCursor
	    (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	// A query error is shown in a dialog, and the method goes on with whatever rows the model now
	// holds.
	try
	{
	    employeesModel.executeQuery();
	}
	catch(Exception e)
	{
	    JOptionPane.showMessageDialog(Params.frame,
    					e.getMessage(),
    					"Error",
    					JOptionPane.ERROR_MESSAGE);
	}
        
	setColumnSizes();
	setColumnCells();
	
	// With no matches, the paging bar is hidden and the status line says so.
	if (employeesModel.getRowCount() < 1)
    	{
	    employeesModel.clear();
	    employeesModel.clear();
	    setColumnSizes();
	    setColumnCells();
	    navigateBack.setVisible(false);
	    navigateForward.setVisible(false);
	    navigateLabel.setVisible(false);
	    Params.navigation.setStatus("No matching entries found");
	}
    	else 
    	{
	    // The first row is selected and focused so that Enter or the arrow keys act on the table
	    // straight away.
	    employeesTable.addRowSelectionInterval(0,0);
	    employeesTable.requestFocus();
	    navigateBack.setVisible(true);
	    navigateForward.setVisible(true);
	    navigateLabel.setVisible(true);
	    
	    // executeQuery always starts at record 1, so back is disabled. Forward is enabled when
	    // more records remain after this page.
	    navigateBack.setEnabled(false);
    
	    if (!employeesModel.getEndOfRecords())
	    {
		navigateForward.setEnabled(true);
            }
    	}
     
	Params.frame.setCursor
	    (Cursor.getDefaultCursor());

	setCursor
	    (Cursor.getDefaultCursor());
	employeesTable.getTableHeader().setCursor
	    (Cursor.getDefaultCursor());

// If we have 1 record (and a filter) then get details this record ...	
	if (employeesModel.getRowCount() == 1 &&
		(department.getSelectedIndex() > 0 ||
		!forenames.getText().equals("") ||
		!surname.getText().equals("")))
	{
	    // Ticking ex-staff alone does not count as a filter for this auto-open. selectedRow is 0
	    // here, because row 0 was just selected above.
	    try
	    {
	        employeeDetails(selectedRow);
	    }
	    catch (Exception ex)
  	    {
	        JOptionPane.showMessageDialog(Params.frame,
    					ex.getMessage(),
    					"Error",
    					JOptionPane.ERROR_MESSAGE);
	    }
	}
    }
    
    public void add()
    {
	// Any open cell edit is stopped before the add dialog opens, and both editor types are
	// checked.
	if (employeesTable.isEditing())
	{
	    if (employeesTable.getCellEditor() instanceof DefaultCellEditor)
	    {
		((DefaultCellEditor) employeesTable.
		    getCellEditor()).stopCellEditing();
	    }
	    if (employeesTable.getCellEditor() instanceof MultiLineCellEditor)
	    {
		((MultiLineCellEditor) employeesTable.
		    getCellEditor()).stopCellEditing();
	    }
	}
	
	EmployeeDetails employeeDetails = new EmployeeDetails(this);
	employeeDetails.add();
    }
    
    /**
     * invokeLater defers the selection, the start of the edit and the focus requests until the
     * current event has been handled.
     */
    private void editCell(final int row,final int column)
    {
	EventQueue.invokeLater(new Runnable()
	{
	    public void run()
	    {
		employeesTable.clearSelection();
		employeesTable.addRowSelectionInterval(row,row);
		employeesTable.editCellAt(row,column);
		employeesTable.requestFocus();
		((DefaultCellEditor) employeesTable.getCellEditor(row,column)).
		    getComponent().requestFocus();
	    }
	});
    }
    
    public void save()
        throws Exception
    {
    }
    
    /**
     * Removes every selected row from the table, and from the database where the row exists there,
     * then selects the row above the last one removed.
     */
    public void delete()
        throws Exception
    {
	if (employeesTable.isEditing())
	{
	    if (employeesTable.getCellEditor() instanceof DefaultCellEditor)
	    {
		((DefaultCellEditor) employeesTable.
		    getCellEditor()).stopCellEditing();
	    }
	    if (employeesTable.getCellEditor() instanceof MultiLineCellEditor)
	    {
		((MultiLineCellEditor) employeesTable.
		    getCellEditor()).stopCellEditing();
	    }
	}
	
	int rowId = 0;
	if (employeesTable.getSelectedRowCount() > 0)
	{
    	    rowId = employeesTable.getSelectedRow();

	    int[] selectRows = employeesTable.getSelectedRows();

	    // Rows are removed from the highest index down, so earlier removals don't shift rows still
	    // to be removed. With rows 2 and 5 selected, row 5 goes first and then row 2.
	    for (int i = employeesTable.getSelectedRowCount()-1; i >= 0; i--)
	    {
		rowId = selectRows[i];

		try
		{
		    // If the database delete fails, the exception leaves before the row is removed, so the
		    // table still matches the database.
		    employeesModel.deleteRow(rowId);
		}
		catch (Exception e)
		{
		    throw e;
		}

		// After each removal the row above is selected, or row 0 when the removed row was the
		// first.
		if (employeesModel.getRowCount() > 0)
	        {
		    employeesTable.clearSelection();
		    if (rowId == 0)
		    {
			employeesTable.addRowSelectionInterval(0,0);
		    }
		    else
		    {
			employeesTable.addRowSelectionInterval(rowId-1,rowId-1);
		    }
		}
	    }
	}
	else
	{
	    // With nothing selected, the method throws this exception instead of deleting anything.
	    throw new Exception("No Row Selected");
	}
    }
    
    public boolean modified()
    {
	return false;
    }
    
    public void dialogClosed()
    {

	requestFocus();
    }
    
    public void refreshRows()
	throws Exception
    {
    }
    
    /**
     * Table model for one page of query results. rows holds the four display strings of each
     * record, and keys holds the employee ID at the same index.
     */
    class EmployeesModel
	extends AbstractTableModel
    {
	/**
	 * Both strings are rebuilt by executeQuery for each search and then reused unchanged by every
	 * page move.
	 */
	String             query;
	String             countQuery;
	
	ResultSet          resultSet;
	
	String[]           columnNames = { "Department",
					   "Name",
					   "Address",
					   "Contact Details" };
	
	/**
	 * rows and keys must stay the same length and in the same order. Every insert and removal
	 * touches both.
	 */
	Vector<Vector<Object>>  rows = new Vector<Vector<Object>>();
	Vector<Vector<Object>>  keys = new Vector<Vector<Object>>();

	/**
	 * firstRecordSetRow is the 1-based number of the first record on the page, and
	 * lastRecordSetRow the number of the last record shown. numCurrentSetRows is the size of this
	 * page, numRecordSetRows the page size of 50, and numRecords the total from the count query.
	 */
	boolean            endOfRecords = false;

	int                firstRecordSetRow = 1;
	int                lastRecordSetRow = 0;

	int                numRecords = 0;
	int                numCurrentSetRows = 0;
	int                numRecordSetRows = 50;
	
	public EmployeesModel()
	{
	}
	
	/**
	 * Builds the data query and the matching count query from the filter bar and sort fields,
	 * counts the matches, then loads the first page.
	 */
	public void executeQuery()
            throws Exception
	{
	    query = " select tblEmployee.ID," +
                    "\t     tblEmployee.Department," +
                    "\t     tblEmployee.Salutation," +
                    "\t     tblEmployee.Forenames," +
                    "\t     tblEmployee.Surname," +
                    "\t     tblEmployee.JobTitle," +
                    "        tblAddress.Line1," +
                    "        tblAddress.Line2," +
                    "        tblAddress.Line3," +
                    "        tblAddress.Town," +
                    "        tblAddress.County," +
                    "        tblAddress.Postcode," +
                    "        tblAddress.Country," +
                    "\t     tblEmployee.PhoneNumber," +
                    "\t     tblEmployee.MobileNumber," +
                    "\t     tblEmployee.EmailAddress" +
                    " from   tblEmployee" +
                    " left join tblAddress on" +
                    "     tblAddress.ID = tblEmployee.AddressID";
	        
	        countQuery = " select count(*)" +
                    " from   tblEmployee" +
                    " left join tblAddress on" +
                    "     tblAddress.ID = tblEmployee.AddressID";
        
        //  Form query criteria ...
                String whereClause = null;
        
                // whereClause stays null until a condition is added: the first condition opens
                // with " where" and later ones with " and". For example, department 2, surname
                // Smith and ex-staff unticked give " where tblEmployee.Department = 2 and
                // tblEmployee.Surname like '%Smith%' and tblEmployee.LeavingDate is null".
                if (department.getSelectedIndex() > 0)
                {
    		if (whereClause == null)
    		{
    		    whereClause = " where tblEmployee.Department = " + 
                            department.getSelectedIndex();
    		}
    		else
    		{
    		    whereClause = whereClause + " and tblEmployee.Department = " 
                            + department.getSelectedIndex();
    		}
	        }
                
    	        if (!forenames.getText().equals(""))
		{
		    // Quotes are doubled so names such as O'Neil stay inside the literal
		    if (whereClause == null)
		    {
		        whereClause = " where tblEmployee.Forenames like '%" + 
                            forenames.getText().replace("'", "''") + "%'";
		    }
		    else
		    {
    			whereClause = whereClause + " and tblEmployee.Forenames like '%" 
                            + forenames.getText().replace("'", "''") + "%'";
		    }
		}
    		if (!surname.getText().equals(""))
		{
		    if (whereClause == null)
		    {
		        whereClause = " where tblEmployee.Surname like '%" + 
                            surname.getText().replace("'", "''") + "%'";
		    }
		    else
		    {
			whereClause = whereClause + " and tblEmployee.Surname like '%" 
                            + surname.getText().replace("'", "''") + "%'";
		    }
		}

		if (!showExStaff.isSelected())
		{
		    if (whereClause == null)
		    {
		        whereClause =
			    " where tblEmployee.LeavingDate is null";
		    }
		    else
		    {
			whereClause = whereClause +
			    " and tblEmployee.LeavingDate is null";
		    }
		}
	    
            //  Add criteria to queries and order by columns ...
            if (whereClause != null)
            {
                // Both queries get the same criteria, so the total shown in the label counts
                // exactly the rows that paging walks through.
                query = query + whereClause;
                countQuery = countQuery + whereClause;
            }
	  	
	    // Only the data query is ordered, because the count does not depend on order.
	    if (sortColumn == 0)
	    {
		query = query + " order by tblEmployee.Department " +
                    sortDirection;
	    }
	    if (sortColumn == 1)
	    {
		query = query + " order by tblEmployee.Surname " +
                    sortDirection;
	    }
	    if (sortColumn == 2)
	    {
		query = query + " order by tblAddress.Line1 " + sortDirection;
	    }

    	    // If counting fails, a dialog shows the error, numRecords keeps its previous value,
    	    // and paging still goes ahead.
    	    try
            {
		getNumRecords();
            }
            catch (Exception ex)
            {
        	JOptionPane.showMessageDialog(Params.frame,
    					ex.getMessage(),
    					"Error",
    					JOptionPane.ERROR_MESSAGE);
            }
	    // The counters are reset before nextRecordSet so that it loads from record 1 without
	    // skipping anything.
	    firstRecordSetRow = 1;
	    lastRecordSetRow = 0;
	    endOfRecords = false;
	    
	    try
            {
		nextRecordSet();
            }
            catch (Exception e)
            {
		throw e;
            }
	}
	
	/**
	 * Runs countQuery and stores the single count value in numRecords.
	 */
	public void getNumRecords()
	    throws Exception
	{
	    try
	    {
		resultSet =
		    DatabaseManager.executeQuery("db_statement", countQuery);

		if (resultSet.next())
		{
		    numRecords = resultSet.getInt(1);
				    
		}

		resultSet.close();
	    }
	    catch (Exception ex)
	    {
		throw ex;
	    }
	}
	
	/**
	 * Loads the page after the current one, or the first page after executeQuery has reset the
	 * counters.
	 */
	public void nextRecordSet()
	    throws Exception
	{
	    if (endOfRecords)
	    {
		return;
	    }
	    
	    // If pending changes are not saved, the method returns and the current page stays as it
	    // is.
	    if (!Params.navigation.saveModifications())
	    {
		return;
	    }

	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    
	    try
	    {
		// The whole query runs again for every page, and earlier rows are skipped by reading past
		// them.
		resultSet =
		    DatabaseManager.executeQuery("db_statement", query);
	    }
	    catch (Exception ex)
	    {
		throw ex;
	    }

	    // Skip past the rows already shown
	    if (lastRecordSetRow > 0)
	    {
		// The loop skips records 1 to lastRecordSetRow and leaves firstRecordSetRow one past them.
		// For example, after a first page of 50, it skips 50 rows and the page starts at record
		// 51.
		firstRecordSetRow = 1;
		while (firstRecordSetRow <= lastRecordSetRow)
		{
		    resultSet.next();
		    firstRecordSetRow++;
		}
	    }
	    
	    try
	    {
		loadRecordSet();
	    }
	    catch (Exception e)
	    {
		throw e;
	    }

	    resultSet.close();
	}
	
		/**
		 * Moves back one page by running the query again and skipping to the start of the earlier
		 * page.
		 */
		public void previousRecordSet()
			throws Exception
	{
	    if (firstRecordSetRow == 1)
	    {
		return;
	    }
            
	    if (!Params.navigation.saveModifications())
	    {
		return;
	    }

	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    
	    try
	    {
		resultSet = DatabaseManager.executeQuery("db_statement", query);
	    }
	    catch (Exception ex)
	    {
		throw ex;
	    }

	    if (firstRecordSetRow > 1)
	    {
		endOfRecords = false;
		firstRecordSetRow = 1;
		// The loop skips every record before the earlier page: the current page's size plus one
		// full page back from the last record shown. For example, with 120 records shown to 120 on
		// a last page of 20, it skips 120-(20+50)=50 rows, sets lastRecordSetRow to 50, and the
		// load then shows records 51 to 100.
		while(firstRecordSetRow <= lastRecordSetRow
			-(numCurrentSetRows+numRecordSetRows))
		{
		    resultSet.next();
		    firstRecordSetRow++;
		}
		lastRecordSetRow -= (numCurrentSetRows+numRecordSetRows);
	    }
	    
	    try
	    {
		loadRecordSet();
	    }
	    catch (Exception e)
	    {
		throw e;
	    }
	    
	    resultSet.close();
	}
	
	/**
	 * Reads up to numRecordSetRows records from the open result set into rows and keys. It
	 * advances lastRecordSetRow once per record and sets endOfRecords when no rows remain.
	 */
	private void loadRecordSet()
	    throws Exception
	{
	    numCurrentSetRows = 0;

	    for (int row = 0;row < numRecordSetRows;row++)
	    {
		if (resultSet.next())
		{
                    long     ID = resultSet.getLong(1);
                    // Inside this block, the locals department, forenames and surname hide the
                    // outer panel's filter fields of the same names.
                    int      department = resultSet.getInt(2);
		    
                    String   salutation = resultSet.getString(3);
		    String   forenames = resultSet.getString(4);
		    String   surname = resultSet.getString(5);
		    String   jobTitle = resultSet.getString(6);
	    	    
		    String   addressLine1 = resultSet.getString(7);
		    String   addressLine2 = resultSet.getString(8);
		    String   addressLine3 = resultSet.getString(9);
		    String   addressTown = resultSet.getString(10);
		    String   addressCounty = resultSet.getString(11);
		    String   addressPostcode = resultSet.getString(12);
		    String   addressCountry = resultSet.getString(13);
		    
		    String   phoneNumber = resultSet.getString(14);
		    String   mobileNumber = resultSet.getString(15);
		    String   emailAddress = resultSet.getString(16);

		    if (salutation != null)
                    {
			salutation = salutation.trim();
                    }
		    if (forenames != null)
                    {
			forenames = forenames.trim();
                    }
		    if (surname != null)
                    {
                    	surname = surname.trim();
                    }
		    if (jobTitle != null)
                    {
			jobTitle = jobTitle.trim();
                    }
                    else
                    {
			// A missing job title becomes an empty string, otherwise joining it with the name
			// would show the text "null" on the second line.
			jobTitle = "";
                    }
		    // Address parts are trimmed only when present and non-empty, and nulls are passed on
		    // as they are to Params.formatAddress.
		    if ((addressLine1 != null) && (!addressLine1.equals("")))
                    {
			addressLine1 = addressLine1.trim();
                    }
		    if ((addressLine2 != null) && (!addressLine2.equals("")))
                    {
			addressLine2 = addressLine2.trim();
                    }
		    if ((addressLine3 != null) && (!addressLine3.equals("")))
                    {
			addressLine3 = addressLine3.trim();
                    }
		    if ((addressTown != null) && (!addressTown.equals("")))
                    {
			addressTown = addressTown.trim();
                    }
		    if ((addressCounty != null) && (!addressCounty.equals("")))
                    {
			addressCounty = addressCounty.trim();
                    }
		    if ((addressPostcode != null) && (!addressPostcode.equals("")))
                    {
			addressPostcode = addressPostcode.trim();
                    }
		    if ((addressCountry != null) && (!addressCountry.equals("")))
                    {
			addressCountry = addressCountry.trim();
                    }
		    if (phoneNumber != null)
                    {
			phoneNumber = phoneNumber.trim();
                    }
		    if (mobileNumber != null)
                    {
			mobileNumber = mobileNumber.trim();
                    }
		    if (emailAddress != null)
                    {
			emailAddress = emailAddress.trim();
                    }
		    
		    String employeeName = Params.formatName
		    	(salutation,forenames,surname);
		    
		    String employeeAddress = Params.formatAddress
		    	(addressLine1,
			addressLine2,
			addressLine3,
			addressTown,
			addressCounty,
			addressPostcode,
			addressCountry);
		    
		    // Contact lines are joined with newlines, skipping empty values. A phone number and an
		    // email with no mobile give "Phone: ..." followed by "Email:   ..." on the next line.
		    String contactDetails = "";
		    
		    if (phoneNumber != null && !phoneNumber.equals(""))
                    {
			if (!contactDetails.equals(""))
			{
			    contactDetails += "\n";
			}
			contactDetails += "Phone: " + phoneNumber;
                    }
		    if (mobileNumber != null && !mobileNumber.equals(""))
                    {
			if (!contactDetails.equals(""))
			{
			    contactDetails += "\n";
			}
			contactDetails += "Mobile: " + mobileNumber;
                    }
		    if (emailAddress != null && !emailAddress.equals(""))
                    {
			if (!contactDetails.equals(""))
			{
			    contactDetails += "\n";
			}

			contactDetails += "Email:   " + emailAddress;
                    }

		    Vector<Object> newRow = new Vector<Object>();
                    // The stored department code is used directly as an index into
                    // Params.departments.
                    newRow.addElement(Params.departments[department]);
		    newRow.addElement(employeeName + "\n" + jobTitle);
		    newRow.addElement(employeeAddress);
		    newRow.addElement(contactDetails);
		    rows.addElement(newRow);
		    
		    Vector<Object> newKey = new Vector<Object>();
                    // The employee ID is kept in the key vector at the same index as its display
                    // row, for detail lookups and deletes.
                    newKey.addElement(new Long(ID));
    		    keys.addElement(newKey);
    		    
		    numCurrentSetRows++;
		    lastRecordSetRow++;
		}
		else
		{
		    endOfRecords = true;
		    break;
		}
	    }

	    // When a full page was read, one more row is read to check whether any records remain. So
	    // with exactly 100 matches, the second page already sets endOfRecords and forward becomes
	    // disabled.
	    if (!endOfRecords && !resultSet.next())
	    {
		endOfRecords = true;
	    }

            try
            {
	        // A null event is treated by JTable as a full structure change. This rebuilds the
	        // columns, which is why callers reapply sizes and renderers.
	        fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
	    // For example, the second page of 120 matches reads "Records 51 to 100 [of 120]".
	    navigateLabel.setText("Records " + getFirstRecordSetRow()
        	+ " to " + getLastRecordSetRow()
		+ " [of " + getNumRecordSetRows() + "]");
	}

	/**
	 * Only the row and key vectors are emptied here; the paging counters are reset by the next
	 * executeQuery.
	 */
	public void clear()
	{
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    try
            {
	        fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
	}
	
	/**
	 * Inserts a blank display row and a null key at rowId. A row keeps the null key until
	 * setKeyValueAt sets one, and checkDBRow treats such a row as not yet stored.
	 */
	public void addRow(int rowId)
	{
	    Vector<Object> newRow = new Vector<Object>();
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    rows.insertElementAt(newRow, rowId);
	    
	    Vector<Object> newKey = new Vector<Object>();
	    newKey.addElement(null);
	    keys.insertElementAt(newKey,rowId);

            try
            {
	        fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
	}
	
	/**
	 * Deletes the employee from the database only if checkDBRow finds the row stored there. The
	 * local row is removed only after that delete has succeeded.
	 */
	public void deleteRow(int rowId)
	    throws Exception
	{
	    try
	    {
		if (checkDBRow(rowId))
		{
		    long ID =
			((Long) getKeyValueAt(rowId,0)).longValue();

		    try
		    {
			Employee.deleteEmployee(ID);
		    }
		    catch (Exception ex)
		    {
			throw ex;
		    }
		}
	    }
	    catch (Exception e)
	    {
		throw e;
	    }
	    rows.removeElementAt(rowId);
	    keys.removeElementAt(rowId);
	    fireTableRowsDeleted(rowId,rowId);
	}
	
	/**
	 * A row counts as stored when it has a non-null key and the employee table has a record with
	 * that ID.
	 */
	private boolean checkDBRow(int rowId)
	    throws Exception
	{
	    boolean DBrecord = false;
	    
	    if (getKeyValueAt(rowId,0) != null)
	    {
		long ID =
                    ((Long) getKeyValueAt(rowId,0)).longValue();
        	    
		try
		{	    
		    String query =
			" select 0" +
			" from   tblEmployee" +
			" where  ID = " + ID;
		    
		    resultSet =
			DatabaseManager.executeQuery("db_statement", query);
		    
		    if (resultSet.next())
		    {
			DBrecord = true;
		    }
		    
		    resultSet.close();
		}
		catch (Exception ex)
		{
		    throw ex;
		}
	    }
	    
	    return DBrecord;
	}
	
	public int getFirstRecordSetRow()
	{
	    return firstRecordSetRow;
	}
    
	public int getLastRecordSetRow()
	{
	    return lastRecordSetRow;
	}

	public int getNumCurrentSetRows()
	{
	    return numCurrentSetRows;
	}
    
	/**
	 * Returns the total match count from the count query, not the page size.
	 */
	public int getNumRecordSetRows()
	{
	    return numRecords;
	}
	
	public boolean getEndOfRecords()
	{
	    return endOfRecords;
	}

	public int getColumnCount()
	{
	    return columnNames.length;
	}
	
	public int getRowCount()
	{
	    return rows.size();
	}

	public String getColumnName(int column)
	{
	    if (columnNames[column] != null)
	    {
		return columnNames[column];
	    }
	    else
	    {
		return "";
	    }
	}
	
	public Class getColumnClass(int column)
	{
	    if (column == 0)
	    {
		return String.class;
	    }
	    if (column == 1)
	    {
		return String.class;
	    }
	    if (column == 2)
	    {
		return String.class;
	    }
	    if (column == 3)
	    {
		return String.class;
	    }

	    return Object.class;
	}
	
	/**
	 * Every cell reports itself editable, so a click or key on a cell reaches the multi-line
	 * editors and their detail-opening handlers.
	 */
	public boolean isCellEditable(int row, int column)
	{
	    return true;
	}

	public Object getKeyValueAt(int aRow, int aColumn)
	{
	    Vector<Object> key = keys.elementAt(aRow);
	    return key.elementAt(aColumn);
	}
	
	public Object getValueAt(int aRow, int aColumn)
	{
	    Vector<Object> row = rows.elementAt(aRow);
	    return row.elementAt(aColumn);
	}
	
	/**
	 * No table event is fired, because key values are never displayed.
	 */
	public void setKeyValueAt(Object value, int row, int column)
	{
	   	Vector<Object> keyRow = keys.elementAt(row);
	   	keyRow.setElementAt(value, column);
	}
	
	/**
	 * Replaces one display cell and repaints only that cell, leaving the column setup untouched.
	 */
	public void setValueAt(Object value, int row, int column)
	{
	   	Vector<Object> dataRow = rows.elementAt(row);
	   	dataRow.setElementAt(value, column);
		fireTableCellUpdated(row,column);
	}
    }
}
