/*
 * Shows a non-modal dialog for picking a job, with filter fields and a sortable results table
 * paged fifty rows at a time from the database, and hands the chosen job back to the caller. The
 * constructors build the whole dialog at once. createDialog creates the toolbar, filter, table and
 * navigation widgets before init runs the first find, because find touches all of them. find has
 * the inner ChooseJobModel rebuild its SQL from the filter fields and sort state and load the
 * first page, and the navigation buttons page through the results. Accepting a row by Ok, Enter or
 * double-click stores its key in jobID and calls a public showJob(Long) on the parent object by
 * reflection; closing the window calls the parent's public no-argument chooseJobClosed the same
 * way.
 */
package com.welrira.customworld;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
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
 * Registered as the key listener on every filter field, toolbar button, the Ok button, the table
 * and the cell editors, so the same shortcuts, Enter and Escape work wherever the focus is.
 */
class ChooseJob implements
	KeyListener
{
	//	Parent
	private Object parent;
	
	//	Frame
	private JFrame parentFrame;
	
	//	Allowable job types
	private String jobTypes;
	
	//	Dialog
	private EscapeDialog dialog;
	
	//	Table
	private ChooseJobModel chooseJobModel = new ChooseJobModel();
	/**
	 * The model fires null change events, which JTable treats as a structure change and answers by
	 * rebuilding its columns, so setColumnSizes and setColumnCells are rerun after every reload.
	 */
	private JTable chooseJobTable = new JTable(chooseJobModel);
	
	/**
	 * Both navigation buttons start disabled; find and the paging handlers enable them according
	 * to the model's position.
	 */
	private JButton navigateBack;
	private JButton navigateForward;
	/**
	 * The model sets this text after each page load, for example "Records 51 to 100 [of 230]".
	 */
	private JLabel navigateLabel = new JLabel();
	
	//	Sorting
	private int sortColumn = 0;
	/**
	 * Model column index and direction for the order by clause. A header click on the current
	 * column flips asc and desc; a click on another column selects it with asc.
	 */
	private String sortDirection = "asc";
	
	//	Filter fields
	private TextField reference = new TextField(5);
	/**
	 * init gives these three fields format styles; their text is matched as substrings in the SQL
	 * filter.
	 */
	private FormattedTextField customerForenames = new FormattedTextField(10);
	private FormattedTextField customerSurname = new FormattedTextField(10);
	private TextField customerEmailAddress = new TextField(20);
	private FormattedTextField postcode = new FormattedTextField(6);
	
	//	Buttons
	private JButton okay;
	
	//	Selected job
	private long jobID;
	/**
	 * Index within the current page of the row last selected; selection events that leave nothing
	 * selected do not change it.
	 */
	private int selectedRow = 0;
	/**
	 * Row selected before the latest selection change, used when Enter is typed on the table.
	 */
	private int previousSelectedRow = 0;

    //	Class constructors
    ChooseJob(Object parent, String jobTypes)
    {
    	// parentFrame is used to centre the dialog and as the owner of error messages and the cell
    	// editors.
    	this.parent = parent;
    	this.parentFrame = Params.frame;
    	this.jobTypes = jobTypes;
    	createDialog();
    }

    //	Class constructors
    ChooseJob(Object parent, JFrame parentFrame, String jobTypes)
    {
    	this.parent = parent;
    	this.parentFrame = parentFrame;
    	this.jobTypes = jobTypes;
    	createDialog();
    }

	/**
	 * The dialog is created first because find sets its cursor and packs it. The buttons, fields
	 * and table must also exist before init, since its find enables, hides and selects them;
	 * setVisible comes last, after the first page is loaded and the dialog is sized.
	 */
	private void createDialog()
	{
	    //	Set up dialog
	    dialog = new EscapeDialog(parentFrame, "Jobs", false);
		// Once the window opens, focus moves to the forenames field. A close request from the
		// window frame reports back to the parent through chooseJobClosed.
		dialog.addWindowListener(new WindowAdapter() {
		public void windowOpened(WindowEvent e) {
				dialog.requestFocus();
				customerForenames.requestFocus();
			}
			
		public void windowClosing(WindowEvent e) {
				chooseJobClosed();
			}
		});
		
		//	Create toolbar
		JToolBar toolBar = createToolBar();
		
		//	Create filter panel
		JPanel filterPanel = setupFilterPanel();
		
		//	Create results table
		JScrollPane resultsPane = resultsTable();
		
		//	Create navigation panel
		JPanel navigationPanel = setupNavigationPanel();
		
		//	Initialise the data
		init();
		
		//	Create work panel
		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box resultsBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		//	Add components to the sub panels
		filterBox.add(filterPanel);
		resultsBox.add(resultsPane);
		navigationBox.add(navigationPanel);
		
		//	Add boxes to the work panel
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		//	Create main panel
		JPanel workPanel = new JPanel();
		workPanel.add(workBox);
		workPanel.setBorder(new EmptyBorder(0,10,0,10));
	    
	    //	Add components to the dialog
		dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
	    dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
	    
	    //	Size the dialog
	    dialog.pack();
	    
		//	Properties of host frame
		Point point = parentFrame.getLocation();
	    // Centres the dialog over the frame. With a frame at (100,50) sized 800x600 and a packed
	    // dialog of 600x500, the offset is (400-300, 300-250) = (100,50), which places the dialog
	    // at (200,100). A dialog larger than the frame gets a negative offset and starts above or
	    // to the left of the frame.
	    int frameHeight = parentFrame.getHeight();
	    int frameWidth = parentFrame.getWidth();
	
		//	Properties of dialog
	    int dialogHeight = dialog.getHeight();
	    int dialogWidth = dialog.getWidth();
	
	    // Set center location within frame
	    int translateX = (frameWidth / 2) - (dialogWidth / 2);
	    int translateY = (frameHeight / 2) - (dialogHeight / 2);
		
		//	Set the location relavative to the frame
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		
		//	Display the dialog
	    dialog.setVisible(true);
	}
	
    /**
     * Builds a non-floating toolbar of three 22x22 icon buttons wired to clear, find and
     * clearFilter; each button also takes this class's key listener.
     */
    private JToolBar createToolBar()
    {
		//	Create toolbar buttons
		JButton clearButton = new JButton(Images.clearIcon);
		clearButton.setPreferredSize(new Dimension(22,22));
		clearButton.setToolTipText("Clear");
		clearButton.addKeyListener(this);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear();
			}
		});
		
		JButton clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22,22));
		clearFilterButton.setToolTipText("Clear filter");
		clearFilterButton.addKeyListener(this);
		clearFilterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearFilter();
			}
		});
		
		JButton findButton = new JButton(Images.findIcon);
		findButton.setPreferredSize(new Dimension(22,22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener(this);
		findButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				find();
			}
		});
		

	    //	Create toolbar
	    JToolBar toolBar = new JToolBar();
	    toolBar.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	    toolBar.add(clearButton);
	    toolBar.add(findButton);
	    toolBar.addSeparator(new Dimension(10, 0));
	    toolBar.add(clearFilterButton);
	    toolBar.setFloatable(false);
	    toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
	    
	    return toolBar;
    }
    
	private JPanel setupFilterPanel()
	{
		//	Create buttons
		okay = new JButton("Ok");
		okay.setMnemonic('O');
		// Ok stays disabled until find has loaded at least one row.
		okay.setEnabled(false);
		okay.setToolTipText("Accept the currently selected job");
		okay.setPreferredSize(new Dimension(65,25));
		okay.addKeyListener(this);
		okay.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				// With no rows there is no key to read, so Ok then only closes the dialog.
				// Otherwise the selected row's key is passed to the parent before the dialog is
				// disposed.
				if(chooseJobModel.getRowCount() > 0)
					{
						jobID = chooseJobModel.getKeyValueAt(selectedRow);
						showJob();
					}
				dialog.dispose();
			}
		});
		
		//	Reference field
		reference.addKeyListener(this);
		
		//	Customer name
		customerForenames.addKeyListener(this);
		customerSurname.addKeyListener(this);
		
		//	Customer email
		customerEmailAddress.addKeyListener(this);
		
		//	Postcode field
		postcode.addKeyListener(this);

		//	Create okay button panel
    	JPanel okayButtonPanel = new JPanel();
		okayButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		okayButtonPanel.add(okay);
		okayButtonPanel.setBorder(new EmptyBorder(0, 100, 60, 0));
		
		//	Reference field
		JPanel referencePanel = new JPanel();
		referencePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		referencePanel.add(reference);
		
		//	Customer name
		JPanel customerNamePanel = new JPanel();
		customerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		customerNamePanel.add(customerForenames);
		customerNamePanel.add(new JLabel("  "));
		customerNamePanel.add(customerSurname);
		
		//	Customer email address
		JPanel customerEmailAddressPanel = new JPanel();
		customerEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		customerEmailAddressPanel.add(customerEmailAddress);
		
		//	Postcode field
		JPanel postcodePanel = new JPanel();
		postcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		postcodePanel.add(postcode);

	    //	Create labels	
        JPanel labelsPanel = new JPanel();
        // The label grid and the field grid both have four rows, so each label lines up with the
        // field panel in the same position; the labels use a 7-pixel vertical gap against the
        // fields' 3.
        labelsPanel.setLayout(new GridLayout(4,0,0,7));
        labelsPanel.add(new JLabel("Reference (CRN): "));
        labelsPanel.add(new JLabel("Customer name: "));
        labelsPanel.add(new JLabel("Customer email: "));
        labelsPanel.add(new JLabel("Postcode: "));
  	
	    //	Create fields
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(4,0,0,3));
        fieldsPanel.add(referencePanel);
        fieldsPanel.add(customerNamePanel);
        fieldsPanel.add(customerEmailAddressPanel);
        fieldsPanel.add(postcodePanel);
        
        //	Filter panel
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        filterPanel.add(labelsPanel);
        filterPanel.add(fieldsPanel);
        filterPanel.add(okayButtonPanel);
	
		return filterPanel;
	}
	
	/**
	 * Wraps the table in a scroll pane and doubles the row height for the multi-line cells. It
	 * then attaches header sorting, selection tracking, double-click acceptance and key handling.
	 */
	private JScrollPane resultsTable()
	{
		//	Set up the table
        JScrollPane scrollpane = new JScrollPane(chooseJobTable);
        chooseJobTable.setPreferredScrollableViewportSize(new Dimension(530,350));
		setColumnSizes();
        setColumnCells();
        chooseJobTable.setShowHorizontalLines(false);
        chooseJobTable.setRowHeight(chooseJobTable.getRowHeight() * 2);
        
        //	Add mouse listener to header
        JTableHeader th = chooseJobTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = chooseJobTable.getColumnModel();
				// The click's x position is mapped to a view column and then to a model column, so
				// sorting follows the model index even if columns are dragged. A result of -1
				// means the click fell outside every column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
    			int column = chooseJobTable.convertColumnIndexToModel(viewColumn);
    			if(e.getClickCount() == 1 && column != -1)
    			{
					if(column == sortColumn)
					{
						if(sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";
					
					sortColumn = column;
					// find reruns the query from the first page in the new order.
					find();
    			}
			}
		});
        
        //	Add a listener for row selection
        chooseJobTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
		// previousSelectedRow is captured before selectedRow changes, with a negative value stored
		// as 0. getMinSelectionIndex returns -1 when the selection is empty, for example after a
		// reload, and selectedRow then keeps its old value.
		public void valueChanged(ListSelectionEvent e){
				
				//	Deal with no selection
				if(selectedRow < 0)
					previousSelectedRow = 0;
				else
					previousSelectedRow = selectedRow;
				
				//	Handle table selection
    			int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
    			if(row >= 0)
    				selectedRow = row;
			}
		});

        //	Add a listener for double-clicking a table row
        chooseJobTable.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
				// Catches double-clicks on the read-only reference column. The row comes from
				// selectedRow, which the selection listener has already updated from the click.
				if(e.getClickCount() == 2)
					{
						jobID = chooseJobModel.getKeyValueAt(selectedRow);
						showJob();
						dialog.dispose();
					}
			}
		});

        //	Add a listener for key-presses on the table
        chooseJobTable.addKeyListener(this);

        //	Return to calling method
		return scrollpane;
	}
	
	/**
	 * Builds the record label and the back and forward buttons on a two-column grid. Each button
	 * loads a page through the model, then reapplies the columns, selects the first row and sets
	 * both buttons' enabled state from the model's position.
	 */
	private JPanel setupNavigationPanel()
	{
		//	Create buttons
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
	
		//	Set tooltips
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
	
		//	Set preferred sizes
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
	
		//	Disable initially
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
	
		//	Set font
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
	
		//	Add listeners for button pressess
		navigateBack.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
				try{
					
					//	Display an hourglass
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					//	Navigate back
					chooseJobModel.previousRecordSet();
					
					//	Reset cursor
					navigateBack.setCursor(Cursor.getDefaultCursor());
					
					//	Refresh the table
					setColumnSizes();
					setColumnCells();
					chooseJobTable.addRowSelectionInterval(0,0);
					chooseJobTable.requestFocus();
					
					//	Enable or disable buttons as required
					if(chooseJobModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
						
					if(chooseJobModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
						
					}catch (Exception e) {
						JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
	
		// Mirrors the back handler using nextRecordSet, which returns without reloading once the
		// end of the records is reached.
		navigateForward.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
				try{
				
					//	Display an hourglass
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
					//	Navigate forward
					chooseJobModel.nextRecordSet();
				
					//	Reset cursor
					navigateForward.setCursor(Cursor.getDefaultCursor());
					
					//	Refresh the table
					setColumnSizes();
					setColumnCells();
					chooseJobTable.addRowSelectionInterval(0,0);
					chooseJobTable.requestFocus();
				
					//	Enable or disable buttons as required
					if(chooseJobModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					
					if(chooseJobModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
					
				}catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		);
	
		//  Create navigation panel
    	JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        navLabelPanel.add(navigateLabel);
		
		//  Create navigation panel
    	JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
		
		//	Create a panel to hold the buttons
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}
	
    /**
     * Sets preferred widths for reference, name and address to 80, 150 and 300 pixels. All three
     * columns must exist, so this runs after each reload has rebuilt them.
     */
    private void setColumnSizes()
    {
    	TableColumn column = null;
        column = chooseJobTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(80);
        column = chooseJobTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(150);
        column = chooseJobTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(300);
    }
    
    /**
     * Reapplies header styling, the per-column renderers and the editors for the name and address
     * columns; it must follow every model change that rebuilds the columns.
     */
    private void setColumnCells()
    {
        //	Set header renderer so we can use tooltip
        TableCellRenderer headerRenderer = chooseJobTable.getTableHeader().getDefaultRenderer();
        // The header's default renderer is shared by all header cells, so the "Jobs" tooltip and
        // the centring apply to every heading. Any other renderer type is left as it is.
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
        	((DefaultTableCellRenderer)headerRenderer).setToolTipText("Jobs");
        	((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }
        
        //  Create a generic renderer instance
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
        
        //  Create a generic editor instance
        MultiLineCellEditor editor = null;

        //  Create a default renderer instance
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Reference (CRN)");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        chooseJobTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        //  Column 1 - Customer name
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Customer name");
        chooseJobTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

        // Columns 1 and 2 are editable in the model, so clicks there can reach the editor. The
        // editor therefore repeats the double-click acceptance and takes the key listener, so
        // Enter, Escape and the shortcuts still work while it has focus.
        editor = new MultiLineCellEditor(parentFrame, "Customer Name", false, false);
        editor.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2)
				{
					jobID = chooseJobModel.getKeyValueAt(selectedRow);
					showJob();
					dialog.dispose();
				}
			}
		});
        editor.addKeyListener(this);
        chooseJobTable.getColumnModel().getColumn(1).setCellEditor(editor);

        //  Column 2 - Job address
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Job address");
        chooseJobTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

        editor = new MultiLineCellEditor(parentFrame, "Job Address", false, false);
        editor.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2)
				{
					jobID = chooseJobModel.getKeyValueAt(selectedRow);
					showJob();
					dialog.dispose();
				}
			}
		});
        editor.addKeyListener(this);
        chooseJobTable.getColumnModel().getColumn(2).setCellEditor(editor);
    }
    
	/**
	 * Looks up a public showJob taking a Long on the parent's runtime class and invokes it with
	 * jobID. getMethod matches parameter types exactly, so the parent's method must take the boxed
	 * Long, not a primitive long. Lookup and invocation failures are printed, not thrown, so the
	 * callers still go on to dispose the dialog.
	 */
	private void showJob()
	{
	    try{
	    	Class[] parameterTypes = {Long.class};
		    Object[] arguments = {new Long(jobID)};
		    Method showJobMethod = parent.getClass().getMethod("showJob", parameterTypes);
		    showJobMethod.invoke(parent, arguments);
	    } catch(NoSuchMethodException e) {
			e.printStackTrace();
		} catch(IllegalAccessException e) {
			e.printStackTrace();
		} catch(InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same reflective pattern for a public no-argument chooseJobClosed; a null
	 * parameter-type array means the method takes no parameters.
	 */
	private void chooseJobClosed()
	{
	    try{
	    	Class[] parameterTypes = null;
		    Object[] arguments = null;
		    Method chooseJobClosedMethod = parent.getClass().getMethod("chooseJobClosed", parameterTypes);
		    chooseJobClosedMethod.invoke(parent, arguments);
	    } catch(NoSuchMethodException e) {
			e.printStackTrace();
		} catch(IllegalAccessException e) {
			e.printStackTrace();
		} catch(InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	//	Doubles single quotes so filter text can be embedded in a SQL string literal
	private static String escapeSql(String value)
	{
		// For example it's becomes it''s, which inside the quoted '%...%' pattern still matches
		// the original text.
		return value.replace("'", "''");
	}
	
	//	Keypress in filter fields
    public void keyPressed(KeyEvent ke) {
    	// Builds a KeyStroke from the pressed key and its modifier mask and compares it with four
    	// shortcuts: Ctrl+F runs find, Ctrl+L clears everything, Ctrl+G clears only the filter and
    	// Alt+F1 opens the help page. A stroke with extra modifiers, such as Ctrl+Shift+F, matches
    	// none of them.
    	KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
    	KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);
    	KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
    	KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK);
    	KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);
    	if (keyStroke.equals(ctrlF))
    		find();
    	if (keyStroke.equals(ctrlL))
    		clear();
    	if (keyStroke.equals(ctrlG))
    		clearFilter();
    	if (keyStroke.equals(altF1))
    		Params.navigation.showHelpPage(dialog, "Job.html");
    }
    	
    //	Keyreleases not needed
    public void keyReleased(KeyEvent ke) {}
    	
	//	Accept the selected job on enter, close the dialog on escape
    public void keyTyped(KeyEvent ke)
    {
        // Enter accepts a row only when the page has rows. Escape is checked outside that test, so
        // it closes the dialog even when the table is empty.
        if(chooseJobModel.getRowCount() > 0)
        {
	        int rowID = selectedRow;
	        
	        //	Detemine source of keypress
	        if(ke.getSource() instanceof JTable)
	        {
                // When the key comes from the table, the table's own Enter handling may already
                // have moved the selection down a row before keyTyped runs, so the row selected
                // before that move is used.
                rowID = previousSelectedRow;
			}
	    
	    	//	Deal with no selection (shouldn't be needed)
	        if(rowID < 0)
	        	rowID = 0;

	    	// Enter and Escape arrive here as typed characters, so they are compared by key char;
	    	// VK_ENTER and VK_ESCAPE have the same values as the newline and escape characters.
	    	if (ke.getKeyChar() == KeyEvent.VK_ENTER)
	    	{
				//Get the id selected by the user
				jobID = chooseJobModel.getKeyValueAt(rowID);
				showJob();
				dialog.dispose();
	    	}
        }			
    	if (ke.getKeyChar() == KeyEvent.VK_ESCAPE)
    		dialog.dispose();
    }
    
    //	Initialise form
	public void init()
	{	
		//	Set formatting styles
		customerForenames.setFormatStyle((byte) 2);
		// The format style codes are passed to the fields as given. find then loads the first page
		// with an empty filter, so every job of the allowed types is listed.
		customerSurname.setFormatStyle((byte) 2);
		postcode.setFormatStyle((byte) 0);

    	//	Get all records
    	find();

    	//	Put focus on reference field
        reference.requestFocus();
	}
	
	//	Clear filter
	public void clearFilter()
	{
		//	Reset filter
		reference.setText("");
		// Only empties the fields; the table keeps its rows until the next find.
		customerForenames.setText("");
		customerSurname.setText("");
		customerEmailAddress.setText("");
		postcode.setText("");
	}
		
	//	Clear data
	public void clear()
	{	
		//	Disable button
		okay.setEnabled(false);
		
		//	Reset filter
		clearFilter();

		//	Clear the table
		chooseJobModel.clear();
		
		//	Set column sizes and cells
		setColumnSizes();
		// Widths and renderers are reapplied because the model's clear fires a null change event,
		// which rebuilds the columns.
		setColumnCells();
		
		//	Hide navigation
		navigateBack.setVisible(false);
		// Navigation is hidden rather than disabled; find shows it again once rows are found.
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	//	Execute query
	public void find()
	{		
		//	Display shourglass
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor is set on the frame, the dialog and the header so it shows wherever the
		// pointer is during the query. The query's exception is caught below, so the reset at the
		// end of find still runs after an error.
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		chooseJobTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		//	Execute the query and handle any exceptions
		try{
			// A failed query is reported but not rethrown, so the code below works on whatever
			// rows the model then holds.
			chooseJobModel.executeQuery();
		}catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
			
		//	(Re)set column sizes and cells
		setColumnSizes();
		setColumnCells();
		
		//	Deal with no records found
		if(chooseJobModel.getRowCount() < 1)
		{	
			chooseJobModel.clear();
			chooseJobModel.clear();
			
			//	Set column sizes and cells
			setColumnSizes();
			setColumnCells();
			
			//	Disable buttons
			navigateBack.setVisible(false);
			// With no rows, navigation is hidden, Ok is disabled and the message goes to the
			// application's status line.
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			okay.setEnabled(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			//	Select the first row
			chooseJobTable.addRowSelectionInterval(0,0);
			chooseJobTable.requestFocus();
			
			//	Enable/disable buttons
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// The first page is showing, so back is disabled; forward is enabled here only when
			// more rows remain.
			navigateBack.setEnabled(false);
			if(!chooseJobModel.getEndOfRecords())
				navigateForward.setEnabled(true);
			okay.setEnabled(true);
		}
		
		//	Reset cursor
		parentFrame.setCursor(Cursor.getDefaultCursor());
		dialog.setCursor(Cursor.getDefaultCursor());
		chooseJobTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		
		//	Set size of dialog
		dialog.pack();
	}
	
	//	Close dialog
	public void close()
	{
		// dispose releases the window without raising windowClosing, so chooseJobClosed is not
		// invoked from this path.
		if (dialog != null)
			dialog.dispose();
	}
	
	//	Define custom table model
    class ChooseJobModel extends AbstractTableModel {

        //	Query's
    	String query;
    	/**
    	 * query is the paged row query with its order by; countQuery shares its joins and where
    	 * clause but has no ordering, so its count matches the number of rows the query returns.
    	 */
    	String countQuery;
    	/**
    	 * Shared by getNumRecords and both paging methods; each opens its own result here and
    	 * closes it before returning normally.
    	 */
    	ResultSet resultSet;
    	
    	//	Column headings
		String columnNames[] = {
		                        "Reference",
		                        "Customer Name",
		                        "Job Address",
					};

		//	Table data and keys
		Vector<Vector<Object>> rows = new Vector<>();
		/**
		 * keys holds the job ID for each row at the same index. loadRecordSet adds to both Vectors
		 * together, so they stay the same length.
		 */
		Vector<Long> keys = new Vector<>();

		//	Control information
		boolean endOfRecords = false;
		/**
		 * 1-based positions, in the full ordered result, of the first and last rows on the current
		 * page; lastRecordSetRow is 0 before any page has loaded.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		
		/**
		 * numRecords is the total from the count query; numCurrentSetRows is the number of rows on
		 * the current page.
		 */
		int numRecords = 0;
		int numCurrentSetRows = 0;
		
		/**
		 * Page size: at most 50 rows are loaded per page.
		 */
		int numRecordSetRows = 50;
 	
		public ChooseJobModel() { }
 	
		//	Query the database
		public void executeQuery()
			throws Exception {
			
			// The left joins keep jobs that have no customer or address; for those jobs the
			// customer and address columns come back null, which loadRecordSet handles.
			query =    " select tblJob.ID, " +
			       "       tblJob.Reference, " +
        		   "	   tblCustomer.Salutation, " +
        		   "	   tblCustomer.Forenames, " +
        		   "	   tblCustomer.Surname, " +
        		   "       tblAddress.Line1, " +
        		   "	   tblAddress.Line2, " +
        		   "	   tblAddress.Line3, " +
        		   "	   tblAddress.Town, " +
        		   "	   tblAddress.County, " +
        		   "	   tblAddress.Postcode, " +
        		   "	   tblAddress.Country " +
        		   "from   (tblJob " +
        		   "left join tblCustomer on " +
        		   "    tblCustomer.ID = tblJob.CustomerID) " +
        		   "left join tblAddress on " +
        		   "    tblAddress.ID = tblJob.AddressID";

			countQuery =    " select count(*) " +
        		   		    "from   (tblJob " +
        		   		    "left join tblCustomer on " +
        		   		    "    tblCustomer.ID = tblJob.CustomerID) " +
        		   		    "left join tblAddress on " +
        		   		    "    tblAddress.ID = tblJob.AddressID";

			//	Construct filters
			String whereClause = null;
			// jobTypes is appended as it is after "in", so it must already be a bracketed SQL list
			// such as ('A','B').
			if(jobTypes != null  && !jobTypes.equals(""))
			{
				if(whereClause == null)
		  			whereClause = " where tblJob.Type in " + jobTypes;
				else
		  			whereClause += " and tblJob.Type in " + jobTypes;
			}

			// Each non-empty field adds a substring match joined with "and", so every filled field
			// must match. The first filter found opens the where clause.
			if(!reference.getText().equals(""))
			{
				if(whereClause == null)
		  			whereClause = " where tblJob.Reference like '%" + escapeSql(reference.getText()) + "%'";
				else
		  			whereClause += " and tblJob.Reference like '%" + escapeSql(reference.getText()) + "%'";
			}

			if(!customerForenames.getText().equals(""))
			{
				if(whereClause == null)
		  			whereClause = " where tblCustomer.Forenames like '%" + escapeSql(customerForenames.getText()) + "%'";
				else
		  			whereClause += " and tblCustomer.Forenames like '%" + escapeSql(customerForenames.getText()) + "%'";
			}
			
			if(!customerSurname.getText().equals(""))
			{
				if(whereClause == null)
		  			whereClause = " where tblCustomer.Surname like '%" + escapeSql(customerSurname.getText()) + "%'";
				else
		  			whereClause += " and tblCustomer.Surname like '%" + escapeSql(customerSurname.getText()) + "%'";
			}
			
			if(!customerEmailAddress.getText().equals(""))
			{
				if(whereClause == null)
		  			whereClause = " where tblCustomer.EmailAddress like '%" + escapeSql(customerEmailAddress.getText()) + "%'";
				else
		  			whereClause += " and tblCustomer.EmailAddress like '%" + escapeSql(customerEmailAddress.getText()) + "%'";
			}

			if(!postcode.getText().equals(""))
			{
				if(whereClause == null)
		  			whereClause = " where tblAddress.Postcode like '%" + escapeSql(postcode.getText()) + "%'";
				else
		  			whereClause += " and tblAddress.Postcode like '%" + escapeSql(postcode.getText()) + "%'";
			}

			//	Add the where clause to query and count query
			if(whereClause != null)
			{
				// The same where clause goes on both queries, so the total reflects the filter.
				query += whereClause;
				countQuery += whereClause;
			}
	    
			//	Add the order by clause to query
			if(sortColumn == 0)
				query += " order by tblJob.Reference " + sortDirection;
				
			// The name column sorts by surname, then forenames, both in the same direction.
			if(sortColumn == 1)
				query += " order by tblCustomer.Surname " + sortDirection +
						 ", tblCustomer.Forenames " + sortDirection;
	    
			// The address column sorts by its first line only.
			if(sortColumn == 2)
				query += " order by tblAddress.Line1 " + sortDirection;
	    
			//	Get the number of records
		    try{
		    	// A failed count is shown but not rethrown, so the page still loads; numRecords
		    	// then keeps its earlier value.
		    	getNumRecords();
		    }catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		    }
			
			//	Reset record set position
			firstRecordSetRow = 1;
			// Resetting to before row 1, with endOfRecords false, makes nextRecordSet load the
			// first page instead of returning early.
			lastRecordSetRow = 0;
			endOfRecords = false;

			//	Next record set
		    try{
				nextRecordSet();
			}catch (Exception e) {
				throw e;
	    	}
		}
	
		//	Get the number of records
		public void getNumRecords()
			throws Exception {
	    
			try	{
				// The count query returns a single row whose first column becomes numRecords.
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
    		
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
    		
				resultSet.close();
    			
			}catch (Exception ex) {
				throw ex;
			}
		}
    
		//	Load next record set
		public void nextRecordSet()
			throws Exception {

			// Once the end has been reached there is nothing more to load, so the current page
			// stays as it is.
			if(endOfRecords)
				return;
    	
			//	Initialise the arrays
			rows = new Vector<>();
			keys = new Vector<>();
    	
	    	try{
				// The full query runs again from the start for every page, and the wanted page is
				// reached by stepping over the earlier rows with next().
				resultSet = DatabaseManager.executeQuery("db_statement", query);
	    	}catch (Exception ex) {
	    		throw ex;
	    	}
	    		
			//	Set cursor to top of last rocord set
			if(lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				// Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them. After a
				// first page of 50 it skips 50 and firstRecordSetRow ends at 51; loadRecordSet
				// then brings lastRecordSetRow to 100.
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;	    	
				}
			}
	    	
			try{
				loadRecordSet();
			}catch (Exception e) {
				throw e;
	    	}
            
			//	Close the result set
			resultSet.close();
		}    			
    		
		//	Load previous record set
		public void previousRecordSet()
			throws Exception {

			// Already on the first page, so there is nothing to go back to.
			if(firstRecordSetRow == 1)
				return;
    	
			//	Initialise the arrays
			rows = new Vector<>();
			keys = new Vector<>();
    	
	    	try{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
	    	}catch (Exception ex) {
	    		throw ex;
	    	}
	    		
			//	Set cursor to top of last rocord set - numRecordRows
			if(firstRecordSetRow > 1)
			{
				// Going back always leaves rows after the new page, so the end-of-records flag is
				// cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Steps to the start of the previous page. On rows 101 to 120 (lastRecordSetRow
				// 120, numCurrentSetRows 20) the bound is 120-(20+50)=50, so 50 rows are skipped,
				// firstRecordSetRow becomes 51 and lastRecordSetRow 50, and loading shows 51 to
				// 100. On rows 51 to 100 the bound is 0, nothing is skipped and the page becomes 1
				// to 50.
				while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;	    	
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
	    	
			try{
				loadRecordSet();
			}catch (Exception e) {
				throw e;
	    	}
            
			//	Close the result set
			resultSet.close();
		}    			
		
		//	Load a record set
		private void loadRecordSet()
			throws Exception {
    			
			//	Set current rows to zero
			numCurrentSetRows = 0;
	    	    	
			//	Loop through record set populating the arrays
			for (int row = 0; row < numRecordSetRows; row++)
			{
				// A missing row before the page is full marks the end of the records and stops the
				// loop.
				if(resultSet.next())
				{
					//	Retrieve the data from the result set
		    		long jobID = resultSet.getLong(1);
		    		// Column indexes follow the select list: 1 is the job ID, 2 the reference, 3
		    		// to 5 the customer name parts and 6 to 12 the address parts.
		    		String reference = resultSet.getString(2);

		    		String customerSalutation = resultSet.getString(3);
		    		String customerForenames = resultSet.getString(4);
		    		String customerSurname = resultSet.getString(5);
		    		
		    		String line1 = resultSet.getString(6);
		    		String line2 = resultSet.getString(7);
		    		String line3 = resultSet.getString(8);
		    		String town = resultSet.getString(9);
		    		String county = resultSet.getString(10);
		    		String postcode = resultSet.getString(11);
		    		String country = resultSet.getString(12);

					//	Trim data
					if(customerSalutation != null)
						customerSalutation = customerSalutation.trim();
					// Name parts stay null when null, while the address parts below become empty
					// strings; both sets go to the Params formatters as they are.
					if(customerForenames != null)
						customerForenames = customerForenames.trim();
					if(customerSurname != null)
						customerSurname = customerSurname.trim();
					
					if(line1 != null)
						line1 = line1.trim();
					else
						line1 = "";
					
					if(line2 != null)
						line2 = line2.trim();
					else
						line2 = "";
					
					if(line3 != null)
						line3 = line3.trim();
					else
						line3 = "";
					
					if(town != null)
						town = town.trim();
					else
						town = "";
					
					if(county != null)
						county = county.trim();
					else
						county = "";
					
					if(postcode != null)
						postcode = postcode.trim();
					else
						postcode = "";
					
					if(country != null)
						country = country.trim();
					else
						country = "";
					
					//	Format the customer name
					String customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
					
					//	Format the address
					String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

					//	Construct new row
					Vector<Object> newRow = new Vector<>();
					// Cells are in column order: reference, formatted name, formatted address.
					newRow.addElement(reference);
					newRow.addElement(customerName);
					newRow.addElement(address);
					// lastRecordSetRow grows with each row added, so after the loop it holds the
					// position of the page's last row.
					rows.addElement(newRow);
					
					//	Store the key
		    		keys.addElement(new Long(jobID));
		    		
		    		//	Increment count of job rows in set
		    		numCurrentSetRows++;
		    		
					//	Increment count of job rows
					lastRecordSetRow++;
				}
				else
				{
					//	Set end of records flag
					endOfRecords = true;
					break;
				}
			}
							
			//	A full set with no further row is the end of the records
			if(numCurrentSetRows == numRecordSetRows && !resultSet.next())
				endOfRecords = true;

			//	Notify table listeners that data has changed
			try{
				// A null event makes JTable rebuild its columns, which is why callers reapply
				// widths and renderers afterwards. Any exception thrown by a listener is ignored.
				fireTableChanged(null);
			}catch (Exception e) {
			}

			//	Set navigation label
			navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()
							+" [of "+getNumRecordSetRows()+"]");
		}
		
		//	Clear the records
		public void clear() {
			// Empties the page but leaves the position counters, the total and the end-of-records
			// flag as they were.
			rows = new Vector<>();
			keys = new Vector<>();
			
			//	Clear displayed data
			try{
				fireTableChanged(null);
			}catch (Exception e) {
			}
		}
		
		//	Getters for current record positions and totals
		public int getFirstRecordSetRow()		{	return firstRecordSetRow;	}
		public int getLastRecordSetRow()		{	return lastRecordSetRow;	}
		public int getNumCurrentSetRows()		{	return numCurrentSetRows;	}
		/**
		 * Returns the total from the count query, not the page size; the navigation label shows it
		 * as the "of" figure.
		 */
		public int getNumRecordSetRows()		{	return numRecords;			}
		
		//	Getter for end of records flag
		public boolean getEndOfRecords()		{	return endOfRecords;		}
		
		public int getColumnCount() {				return columnNames.length;	}

		public int getRowCount() {					return rows.size();			}

		public String getColumnName(int column){
  			if (columnNames[column] != null) {
				return columnNames[column];
  			}
  			else {
				return "";
  			}
		}

		/**
		 * All three columns hold String; any other index gives Object.
		 */
		public Class getColumnClass(int column) {
			if(column == 0)
				return String.class;
			if(column == 1)
				return String.class;
			if(column == 2)
				return String.class;

			return Object.class;
			
		}
	
		/**
		 * Reference is read-only. Name and address cells are editable, so clicks on them go
		 * through the multi-line editors set in setColumnCells.
		 */
		public boolean isCellEditable(int row, int column){
			if(column == 0)
				return false;
			return true;
		}

		//	Methods to set and get database key on a row basis
		public Long getKeyValueAt(int aRow){
		    // aRow is an index within the current page, from 0 to getRowCount()-1; any other index
		    // throws ArrayIndexOutOfBoundsException.
		    return keys.elementAt(aRow);
		}
		
		public void setKeyValueAt(Long value, int row){
		    keys.setElementAt(value, row);
		}
		
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Changes only the in-memory row and notifies the table for that one cell; nothing here
		 * writes to the database.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
    }
}
