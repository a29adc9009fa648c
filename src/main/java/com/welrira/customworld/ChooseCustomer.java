/*
 * Shows a customer search dialog in which name, email and postcode filters feed an SQL query, and
 * the matches are listed fifty at a time in a two-column name and address table. The inner table
 * model builds the query from the filter fields and the current sort, counts the matches, then
 * pages through them by re-running the query and skipping rows already shown, keeping each row's
 * customer ID in a parallel list. Find, clear, sort clicks and the back and forward buttons all go
 * through the model and then re-apply column widths and cell renderers, because each reload
 * rebuilds the table's columns. When the user picks a row with Ok, Enter or a double click, or
 * customerAdded() is called, the customer ID is passed by reflection to a public
 * showCustomer(Long) method on the parent object and the dialog is disposed. The outer class is
 * the single key listener attached to fields, buttons, table and cell editors, so the same
 * shortcuts work wherever focus is.
 */
package com.welrira.customworld;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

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
 * Acts as the shared KeyListener for every focusable part of the dialog; keyPressed handles the
 * Ctrl and Alt shortcuts and keyTyped handles Enter and Escape.
 */
class ChooseCustomer implements KeyListener
{
    /**
     * Receiver of the chosen customer: showCustomer() looks up a public method named showCustomer
     * taking a Long on this object's runtime class and invokes it.
     */
    private Object parent;
    /**
     * Frame the dialog is centred on and the owner of error message boxes; find() also sets its
     * cursor while a query runs.
     */
    private JFrame parentFrame;
    /**
     * When false, the Create button is left out of the button panel and an empty label holds its
     * grid slot.
     */
    private boolean enableCreate = false;
    private EscapeDialog dialog;
    private ChooseCustomerModel chooseCustomerModel = new ChooseCustomerModel();
    private JTable chooseCustomerTable = new JTable(chooseCustomerModel);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index the results are ordered by: 0 orders by surname then forenames, 1 by the
     * first address line, and any other value adds no ORDER BY.
     */
    private int sortColumn = 0;
    /**
     * Either "asc" or "desc", appended as it stands to the ORDER BY clause.
     */
    private String sortDirection = "asc";
    private FormattedTextField forenames = new FormattedTextField(10);
    private FormattedTextField surname = new FormattedTextField(10);
    private TextField emailAddress = new TextField(20);
    private FormattedTextField postcode = new FormattedTextField(6);
    private JButton okay;
    private JButton create;
    /**
     * ID of the customer being returned; it is set just before each showCustomer() call, which
     * reads it.
     */
    private long customerID;
    /**
     * Last non-negative row index reported by the table's selection model; Ok and double clicks
     * pick this row.
     */
    private int selectedRow = 0;
    /**
     * Row that was selected before the most recent selection change; keyTyped uses it for Enter
     * pressed in the table.
     */
    private int previousSelectedRow = 0;

    /**
     * Uses the application's main frame from Params as the dialog owner; the dialog is built and
     * shown before the constructor returns.
     */
    ChooseCustomer(Object parent, boolean enableCreate)
    {
        this.parent = parent;
        this.parentFrame = Params.frame;
        this.enableCreate = enableCreate;
        // Create the dialog
        createDialog();
    }

    /**
     * Same as the two-argument constructor but with an explicit owner frame, which is also used
     * for centring, cursors and error boxes.
     */
    ChooseCustomer(Object parent, JFrame parentFrame, boolean enableCreate)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.enableCreate = enableCreate;
        // Create the dialog
        createDialog();
    }

    /**
     * Builds the toolbar, filter, results and navigation panels before init() runs, because init()
     * calls find(), which reads the Ok and navigation buttons these steps create. Packing comes
     * before centring so the dialog's real size is known when the offsets are worked out.
     */
    private void createDialog()
    {
        // Create the dialog
        dialog = new EscapeDialog(parentFrame, "Customers", false);

        // Runs after the dialog becomes visible, so focus ends in the forenames field even though
        // find() moved it to the table when rows were found.
        dialog.addWindowListener(
            new WindowAdapter()
            {
                public void windowOpened(WindowEvent e)
                {
                    forenames.requestFocus();
                }
            }
        );

        // Create a tool bar
        JToolBar toolBar = createToolBar();
        // Create a panel for the filters
        JPanel filterPanel = setupFilterPanel();
        // Create a scrollpane for the results
        JScrollPane resultsPane = resultsTable();
        // Create a panel for the navigate buttons
        JPanel navigationPanel = setupNavigationPanel();
        // Initialise data fields
        init();

        // Stacks the filter row, the results table and the navigation row vertically with 10 and 5
        // pixel gaps.
        Box workBox = Box.createVerticalBox();
        Box filterBox = Box.createHorizontalBox();
        Box resultsBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        filterBox.add(filterPanel);
        resultsBox.add(resultsPane);
        navigationBox.add(navigationPanel);

        workBox.add(filterBox);
        workBox.add(Box.createVerticalStrut(10));
        workBox.add(resultsBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        JPanel workPanel = new JPanel();
        workPanel.add(workBox);
        workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

        dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
        dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
        dialog.pack();

        // Position the Dialog in the centre of the main frame
        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Offsets from the frame's top-left corner that centre the dialog: a frame 800 by 600 at
        // (100, 50) and a dialog 500 by 450 give offsets 150 and 75, placing the dialog at (250,
        // 125). A dialog larger than the frame gets negative offsets.
        int translateX = frameWidth/2 - dialogWidth/2;
        int translateY = frameHeight/2 - dialogHeight/2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);

        dialog.setVisible(true);
    }

    /**
     * Three 22-pixel icon buttons, Clear and Find together, then a gap, then Clear filter; each
     * also gets the key listener so the shortcuts work while a button has focus.
     */
    private JToolBar createToolBar()
    {
        JButton clearButton = new JButton(Images.clearIcon);
        clearButton.setPreferredSize(new Dimension(22, 22));
        clearButton.setToolTipText("Clear");
        clearButton.addKeyListener(this);
        clearButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    clear();
                }
            }
        );

        JButton clearFilterButton = new JButton(Images.clearFilterIcon);
        clearFilterButton.setPreferredSize(new Dimension(22, 22));
        clearFilterButton.setToolTipText("Clear filter");
        clearFilterButton.addKeyListener(this);
        clearFilterButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    clearFilter();
                }
            }
        );

        JButton findButton = new JButton(Images.findIcon);
        findButton.setPreferredSize(new Dimension(22, 22));
        findButton.setToolTipText("Find");
        findButton.addKeyListener(this);
        findButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    find();
                }
            }
        );

        JToolBar toolBar = new JToolBar();
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolBar.add(clearButton);
        toolBar.add(findButton);
        toolBar.addSeparator(new Dimension(10, 0));
        toolBar.add(clearFilterButton);
        toolBar.setFloatable(false);
        toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));

        return toolBar;
    }

    /**
     * Builds the labelled filter fields and the Ok and Create buttons; Ok starts disabled and only
     * find() enables it, when the query returns rows.
     */
    private JPanel setupFilterPanel()
    {
        okay = new JButton("Ok");
        okay.setMnemonic('O');
        okay.setEnabled(false);
        okay.setToolTipText("Accept the currently selected customer");
        okay.setPreferredSize(new Dimension(65, 25));
        okay.addKeyListener(this);
        okay.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // With an empty table there is no key to read, so Ok just closes the dialog
                    // without notifying the parent.
                    if (chooseCustomerModel.getRowCount() > 0)
                    {
                        customerID = chooseCustomerModel.getKeyValueAt(selectedRow);
                        showCustomer();
                    }

                    dialog.dispose();
                }
            }
        );

        create = new JButton("Create");
        create.setMnemonic('C');
        create.setToolTipText("Create a new customer");
        create.setPreferredSize(new Dimension(65, 25));
        create.addKeyListener(this);
        create.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    createCustomer();
                }
            }
        );

        // Typing in any filter field goes through keyPressed and keyTyped, so Ctrl+F searches and
        // Enter picks the selected row from there as well.
        forenames.addKeyListener(this);
        surname.addKeyListener(this);
        emailAddress.addKeyListener(this);
        postcode.addKeyListener(this);

        JPanel buttonPanel = new JPanel();
        // Three grid rows with at most two components, so the third row stays empty below the
        // buttons.
        buttonPanel.setLayout(new GridLayout(3, 0, 0, 5));
        buttonPanel.add(okay);
        if (enableCreate)
        {
            buttonPanel.add(create);
        }
        else
        {
            // Empty label for the sake of layout
            buttonPanel.add(new JLabel());
        }
        buttonPanel.setBorder(new EmptyBorder(0, 80, 0, 0));

        //------------------------------------------------------------------------------------

        JPanel customerNamePanel = new JPanel();
        customerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        customerNamePanel.add(forenames);
        customerNamePanel.add(new JLabel("  "));
        customerNamePanel.add(surname);

        //------------------------------------------------------------------------------------

        JPanel emailAddressPanel = new JPanel();
        emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        emailAddressPanel.add(emailAddress);

        //------------------------------------------------------------------------------------

        JPanel postcodePanel = new JPanel();
        postcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        postcodePanel.add(postcode);

        //------------------------------------------------------------------------------------

        JPanel labelsPanel = new JPanel();
        // Labels and fields are separate three-row grids laid side by side, so the label order
        // here must match the field order in fieldsPanel.
        labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
        labelsPanel.add(new JLabel("Name: "));
        labelsPanel.add(new JLabel("Email: "));
        labelsPanel.add(new JLabel("Postcode: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
        fieldsPanel.add(customerNamePanel);
        fieldsPanel.add(emailAddressPanel);
        fieldsPanel.add(postcodePanel);

        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel.add(labelsPanel);
        filterPanel.add(fieldsPanel);
        filterPanel.add(buttonPanel);

        return filterPanel;
    }

    /**
     * Wraps the table in a scroll pane and installs its sizing, renderers, sorting on header
     * clicks, selection tracking and double-click choice.
     */
    private JScrollPane resultsTable()
    {
        JScrollPane scrollpane = new JScrollPane(chooseCustomerTable);
        chooseCustomerTable.setPreferredScrollableViewportSize(new Dimension(450, 350));
        // Column widths must be set after the model has been set
        setColumnSizes();
        // Define custom cell renderers and editors
        setColumnCells();

        chooseCustomerTable.setShowHorizontalLines(false);
        // Doubles the default row height, giving each row the height of two text lines.
        chooseCustomerTable.setRowHeight(chooseCustomerTable.getRowHeight() * 2);

        JTableHeader th = chooseCustomerTable.getTableHeader();
        th.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TableColumnModel columnModel = chooseCustomerTable.getColumnModel();
                    // Maps the click's x position to a view column and then to a model column, so
                    // sorting follows the model index even if columns are dragged; -1 means the
                    // click missed every column.
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = chooseCustomerTable.convertColumnIndexToModel(viewColumn);

                    // Ignore the click if the column is not found
                    if (e.getClickCount() == 1 && column != -1)
                    {
                        // Clicking the current sort column flips the direction and clicking
                        // another column sorts it ascending; two clicks on Address give ascending
                        // and then descending by first address line.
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
                        // Execute the query
                        find();
                    }
                }
            }
        );

        // Tracks the current and previous selected row on every selection change.
        chooseCustomerTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Save the previous selected row, this is used by keyboard handling in the table
                    if (selectedRow < 0)
                    {
                        previousSelectedRow = 0;
                    }
                    else
                    {
                        previousSelectedRow = selectedRow;
                    }
                    // Takes the lowest selected index; -1 arrives when the selection is emptied
                    // and is ignored, so selectedRow keeps the last real row.
                    int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                    if (row >= 0)
                    {
                        selectedRow = row;
                    }
                }
            }
        );

        chooseCustomerTable.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // A double click returns the row recorded by the selection listener, which the
                    // first click of the pair has already selected.
                    if (e.getClickCount() == 2)
                    {
                        customerID = chooseCustomerModel.getKeyValueAt(selectedRow);
                        showCustomer();
                        dialog.dispose();
                    }
                }
            }
        );

        // The table shares the key listener, so Enter, Escape and the shortcuts work while it has
        // focus.
        chooseCustomerTable.addKeyListener(this);

        return scrollpane;
    }

    /**
     * Builds the record-range label and the back and forward page buttons, both disabled until
     * find() or a page move enables them.
     */
    private JPanel setupNavigationPanel()
    {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // Loads the previous 50 rows, restores the column settings the reload discarded, selects
        // the first row and sets each button from the model's paging state: back only if the page
        // does not start at record 1, forward only if more records remain.
        navigateBack.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    try
                    {
                        navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        chooseCustomerModel.previousRecordSet();
                        navigateBack.setCursor(Cursor.getDefaultCursor());

                        setColumnSizes();
                        setColumnCells();
                        // Row 0 is selected so Ok, Enter and double click have a defined row on
                        // the new page.
                        chooseCustomerTable.addRowSelectionInterval(0, 0);
                        chooseCustomerTable.requestFocus();

                        if (chooseCustomerModel.getFirstRecordSetRow() == 1)
                        {
                            navigateBack.setEnabled(false);
                        }
                        else
                        {
                            navigateBack.setEnabled(true);
                        }
                        if (chooseCustomerModel.getEndOfRecords())
                        {
                            navigateForward.setEnabled(false);
                        }
                        else
                        {
                            navigateForward.setEnabled(true);
                        }
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
                                                      "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );

        // Mirror of the back button for the next 50 rows; a model error is shown in a message box
        // and leaves the buttons as they were.
        navigateForward.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    try
                    {
                        navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        chooseCustomerModel.nextRecordSet();
                        navigateForward.setCursor(Cursor.getDefaultCursor());

                        setColumnSizes();
                        setColumnCells();
                        chooseCustomerTable.addRowSelectionInterval(0, 0);
                        chooseCustomerTable.requestFocus();

                        if (chooseCustomerModel.getFirstRecordSetRow() == 1)
                        {
                            navigateBack.setEnabled(false);
                        }
                        else
                        {
                            navigateBack.setEnabled(true);
                        }
                        if (chooseCustomerModel.getEndOfRecords())
                        {
                            navigateForward.setEnabled(false);
                        }
                        else
                        {
                            navigateForward.setEnabled(true);
                        }
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
                                                      "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );

        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        // Two equal columns, the record label on the left and the page buttons pushed to the
        // right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Column 0 holds names and column 1 addresses; these widths are lost whenever the model fires
     * a change with a null event, because the table then rebuilds its columns, so every reload
     * calls this again.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;
        column = chooseCustomerTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
        column = chooseCustomerTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(300);
    }

    /**
     * Installs the header renderer and the cell renderers and editors for both columns; like the
     * widths, they live on column objects the table recreates after each full model change, so
     * callers re-run this after every reload.
     */
    private void setColumnCells()
    {
        // Set the cell renderer for the header
        TableCellRenderer headerRenderer = chooseCustomerTable.getTableHeader().getDefaultRenderer();
        // Only a DefaultTableCellRenderer header renderer takes the tooltip and centring; any
        // other renderer is left unchanged.
        if (headerRenderer instanceof DefaultTableCellRenderer == true)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Customers");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }
        // Set the cell renderer and editor for the customer name
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
        MultiLineCellEditor editor = null;
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Customer name");
        chooseCustomerTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
        // Cells are editable, so the table can open this editor on a name cell; it gets the same
        // double-click choice and key listener as the table itself.
        editor = new MultiLineCellEditor(parentFrame, "Customer Name", false, false);
        editor.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2)
                    {
                        customerID = chooseCustomerModel.getKeyValueAt(selectedRow);
                        showCustomer();
                        dialog.dispose();
                    }
                }
            }
        );
        editor.addKeyListener(this);
        chooseCustomerTable.getColumnModel().getColumn(0).setCellEditor(editor);

        // Set the cell renderer and editor for the customer address
        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Customer address");
        chooseCustomerTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
        // Same editor set-up for the address column, with its own title.
        editor = new MultiLineCellEditor(parentFrame, "Customer Address", false, false);
        editor.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2)
                    {
                        customerID = chooseCustomerModel.getKeyValueAt(selectedRow);
                        showCustomer();
                        dialog.dispose();
                    }
                }
            }
        );
        editor.addKeyListener(this);
        chooseCustomerTable.getColumnModel().getColumn(1).setCellEditor(editor);
    }

    /**
     * Calls showCustomer(Long) on the parent by reflection, passing customerID boxed as a Long.
     * getMethod finds only public methods, including inherited ones, so a parent without one fails
     * with NoSuchMethodException; that and any exception from the parent's method are printed and
     * not rethrown, so callers go on to dispose the dialog either way.
     */
    private void showCustomer()
    {
        try
        {
            // Call the showCustomer() method
            Class[] parameterTypes = {Long.class};
            Object[] arguments = {new Long(customerID)};
            Method showCustomerMethod = parent.getClass().getMethod("showCustomer", parameterTypes);
            // An exception thrown inside the parent's method arrives wrapped in
            // InvocationTargetException.
            showCustomerMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes this chooser to a new CustomerDetails and calls its add(); the dialog is not closed
     * here.
     */
    private void createCustomer()
    {
        // Create an instance of CustomerDetails
        CustomerDetails customerDetails = new CustomerDetails(this);
        customerDetails.add();
    }

    /**
     * Takes the ID of a newly added customer, forwards it to the parent through showCustomer() and
     * closes the chooser; the account number, name, address and contact details are not used, and
     * the method returns 0 whenever it completes.
     */
    public Integer customerAdded(Long customerID, String accountNumber,
                                 String customerName, String address,
                                 String contactDetails) throws Exception
    {
        this.customerID = customerID;
        showCustomer();
        dialog.dispose();

        return 0;
    }

    /**
     * Matches the pressed key plus modifiers against four shortcuts: Ctrl+F runs find(), Ctrl+L
     * clear(), Ctrl+G clearFilter(), and Alt+F1 opens the Customer help page for this dialog.
     */
    public void keyPressed(KeyEvent ke)
    {
        // Building a KeyStroke from the event makes equals() compare key code and modifiers
        // together, so Ctrl+Shift+F, for example, does not match Ctrl+F.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());

        KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);
        KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
        KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK);
        KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

        if (keyStroke.equals(ctrlF))
        {
            find();
        }
        if (keyStroke.equals(ctrlL))
        {
            clear();
        }
        if (keyStroke.equals(ctrlG))
        {
            clearFilter();
        }
        if (keyStroke.equals(altF1))
        {
            Params.navigation.showHelpPage(dialog, "Customer.html");
        }
    }

    public void keyReleased(KeyEvent ke)
    {
    }

    /**
     * Handles Enter and Escape from any component carrying this listener; Enter picks a row only
     * when the table has rows, while Escape closes the dialog in every case.
     */
    public void keyTyped(KeyEvent ke)
    {
        if (chooseCustomerModel.getRowCount() > 0)
        {
            int rowID = selectedRow;

            // In the table, JTable's own Enter handling moves the selection down a row before this
            // typed event arrives, so the row the user was on is the previous one; from other
            // components the current selection is used.
            if (ke.getSource() instanceof JTable == true)
            {
                rowID = previousSelectedRow;
            }
            if (rowID < 0)
            {
                rowID = 0;
            }

            if (ke.getKeyChar() == '\n')
            {
                customerID = chooseCustomerModel.getKeyValueAt(rowID);
                showCustomer();
                dialog.dispose();
            }
        }

        // The Escape character closes the dialog whether or not any rows are listed.
        if (ke.getKeyChar() == '\u001b')
        {
            dialog.dispose();
        }
    }

    /**
     * Sets the filter fields' format styles, runs a search with the filter fields as they stand so
     * the dialog opens with a first page of results, then asks for focus on the forenames field.
     */
    public void init()
    {
        forenames.setFormatStyle((byte) 2);
        surname.setFormatStyle((byte) 2);
        postcode.setFormatStyle((byte) 0);

        find();

        forenames.requestFocus();
    }

    /**
     * Empties the four filter fields only; the listed results stay until the next find() or
     * clear().
     */
    public void clearFilter()
    {
        forenames.setText("");
        surname.setText("");
        emailAddress.setText("");
        postcode.setText("");
    }

    /**
     * Resets the dialog: disables Ok, empties the filters and the table, re-applies the column
     * settings lost by the model change and hides the paging label and buttons.
     */
    public void clear()
    {
        okay.setEnabled(false);
        clearFilter();
        // Clear the model
        chooseCustomerModel.clear();
        setColumnSizes();
        setColumnCells();
        // Adjust the label and navigation buttons
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Runs the query for the current filters and sort, then updates the table and controls. A
     * query error is shown in a message box and processing goes on with whatever rows the model
     * then holds, so the wait cursors set first are still reset at the end.
     */
    public void find()
    {
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        chooseCustomerTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Reset the table
        try
        {
            chooseCustomerModel.executeQuery();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
                                          "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Position columns and cells
        setColumnSizes();
        setColumnCells();

        // Adjust labels, navigation buttons and other objects
        if (chooseCustomerModel.getRowCount() < 1)
        {
            // No data returned, clear the table
            chooseCustomerModel.clear();
            chooseCustomerModel.clear();
            setColumnSizes();
            setColumnCells();

            // Adjust labels, navigation buttons and Ok button
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            okay.setEnabled(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            // Set the focus in the data table
            chooseCustomerTable.addRowSelectionInterval(0, 0);
            chooseCustomerTable.requestFocus();

            // Adjust labels, navigation buttons and Ok button
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // A new search starts at record 1, so back is disabled; forward is enabled only when
            // the first page did not reach the end of the matches.
            navigateBack.setEnabled(false);
            if (chooseCustomerModel.getEndOfRecords() == false)
            {
                navigateForward.setEnabled(true);
            }

            // Enable the Ok button
            okay.setEnabled(true);
        }

        // Cursors return to normal before the final pack, which resizes the dialog to fit the new
        // label text and content.
        parentFrame.setCursor(Cursor.getDefaultCursor());
        dialog.setCursor(Cursor.getDefaultCursor());
        chooseCustomerTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

        // Make certain the dialog has adjusted to the content
        dialog.pack();
    }

    /**
     * Disposes the dialog if it has been created, so the chooser can be closed from outside.
     */
    public void close()
    {
        if (dialog != null)
        {
            dialog.dispose();
        }
    }

    /**
     * Table model holding one page of search results, with paging counters that number records
     * from 1. It reads the outer class's filter fields, sort settings and navigation label
     * directly.
     */
    class ChooseCustomerModel extends AbstractTableModel
    {
        /**
         * query and countQuery are rebuilt by executeQuery() and reused by every page move;
         * resultSet is the open result that loadRecordSet() reads from.
         */
        String query;
        String countQuery;
        ResultSet resultSet;

        String[] columnNames = {"Name",
                                "Address"};

        /**
         * Parallel lists: keys at index i holds the customer ID behind rows at index i; both are
         * replaced with empty lists before each page load or clear.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Long> keys = new Vector<Long>();

        /**
         * Set when a page load runs out of rows or reaches numRecords; nextRecordSet() then does
         * nothing.
         */
        boolean endOfRecords = false;
        /**
         * 1-based number of the first record on the current page.
         */
        int firstRecordSetRow = 1;
        /**
         * 1-based number of the last record loaded, 0 before any page; page moves skip rows of the
         * re-run query based on it.
         */
        int lastRecordSetRow = 0;
        int numRecords = 0;
        /**
         * Rows on the current page, fewer than numRecordSetRows on a short last page;
         * previousRecordSet() needs it to step back the right distance.
         */
        int numCurrentSetRows = 0;
        /**
         * Page size: each load reads at most 50 rows.
         */
        int numRecordSetRows = 50;

        public ChooseCustomerModel()
        {
        }

        // Escape single quotes so filter text cannot break out of the SQL string literal
        private String quote(String text)
        {
            // For example, a surname filter O'Neil becomes O''Neil inside the LIKE pattern.
            return text.replace("'", "''");
        }

        /**
         * Rebuilds both queries from the filter fields and sort settings, refreshes the total
         * count, resets paging and loads the first page. Each non-empty field adds a LIKE '%text%'
         * condition joined with and, so surname Smi and postcode AB1 match customers whose surname
         * contains Smi and whose postcode contains AB1. The left join keeps customers with no
         * address row; their address columns come back null.
         */
        public void executeQuery() throws Exception
        {
            query = " select tblCustomer.ID," +
                    "\t     tblCustomer.Salutation," +
                    "\t     tblCustomer.Forenames," +
                    "\t     tblCustomer.Surname," +
                    "        tblAddress.Line1," +
                    "\t     tblAddress.Line2," +
                    "\t     tblAddress.Line3," +
                    "\t     tblAddress.Town," +
                    "\t     tblAddress.County," +
                    "\t     tblAddress.Postcode," +
                    "\t     tblAddress.Country" +
                    " from   tblCustomer left join tblAddress on" +
                    "     tblAddress.ID = tblCustomer.AddressID";

            countQuery = " select count(*)" +
                         " from   tblCustomer left join tblAddress on" +
                         "     tblAddress.ID = tblCustomer.AddressID";

            String whereClause = null;

            if (!forenames.getText().equals(""))
            {
                if (whereClause == null)
                {
                    whereClause = " where tblCustomer.Forenames like '%" + quote(forenames.getText()) + "%'";
                }
                else
                {
                    whereClause += " and tblCustomer.Forenames like '%" + quote(forenames.getText()) + "%'";
                }
            }

            if (!surname.getText().equals(""))
            {
                if (whereClause == null)
                {
                    whereClause = " where tblCustomer.Surname like '%" + quote(surname.getText()) + "%'";
                }
                else
                {
                    whereClause += " and tblCustomer.Surname like '%" + quote(surname.getText()) + "%'";
                }
            }

            if (!emailAddress.getText().equals(""))
            {
                if (whereClause == null)
                {
                    whereClause = " where tblCustomer.EmailAddress like '%" + quote(emailAddress.getText()) + "%'";
                }
                else
                {
                    whereClause += " and tblCustomer.EmailAddress like '%" + quote(emailAddress.getText()) + "%'";
                }
            }

            if (!postcode.getText().equals(""))
            {
                if (whereClause == null)
                {
                    whereClause = " where tblAddress.Postcode like '%" + quote(postcode.getText()) + "%'";
                }
                else
                {
                    whereClause += " and tblAddress.Postcode like '%" + quote(postcode.getText()) + "%'";
                }
            }

            if (whereClause != null)
            {
                query += whereClause;
                // The count query gets the same WHERE clause but no ORDER BY, so it counts exactly
                // the rows the paged query returns.
                countQuery += whereClause;
            }

            if (sortColumn == 0)
            {
                // Surname ties are broken by forenames, with the same direction applied to both.
                query += " order by tblCustomer.Surname " + sortDirection + ", tblCustomer.Forenames " + sortDirection;
            }
            if (sortColumn == 1)
            {
                query += " order by tblAddress.Line1 " + sortDirection;
            }

            // A failed count is reported but does not stop the search; numRecords then keeps its
            // earlier value, which feeds the end-of-records check and the total in the label.
            try
            {
                getNumRecords();
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                                              "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Reset so nextRecordSet() skips no rows and loads records 1 to 50.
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
         * Reads the single count(*) value into numRecords; if the result has no row, numRecords is
         * left unchanged.
         */
        public void getNumRecords() throws Exception
        {
            try
            {
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

                if (resultSet.next())
                {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            }
            catch(Exception ex)
            {
                throw ex;
            }
        }

        /**
         * Loads the page after the current one by re-running the query and skipping the
         * lastRecordSetRow records already shown. With 120 matches, the first call loads 1 to 50,
         * the next skips 50 rows and loads 51 to 100, and the next skips 100 and loads 101 to 120,
         * where the result runs out and endOfRecords is set.
         */
        public void nextRecordSet() throws Exception
        {
            if (endOfRecords == true)
            {
                return;
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();

            try
            {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch (Exception ex)
            {
                throw ex;
            }

            // The skip loop doubles as the counter: it ends with firstRecordSetRow one past the
            // last skipped record, which is the number of the first record on the new page.
            if (lastRecordSetRow > 0)
            {
                firstRecordSetRow = 1;
                while(firstRecordSetRow <= lastRecordSetRow)
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            try
            {
                loadRecordSet();
            }
            catch(Exception e)
            {
                throw e;
            }

            resultSet.close();
        }

        /**
         * Loads the page before the current one by re-running the query and skipping everything up
         * to it. From records 101 to 120, with 20 rows on the page, it skips 120 - (20 + 50) = 50
         * rows, sets lastRecordSetRow to 50 and loads records 51 to 100. It returns at once when
         * the page already starts at record 1.
         */
        public void previousRecordSet() throws Exception
        {
            if (firstRecordSetRow == 1)
            {
                return;
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();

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
                // Stepping back means more records follow, so the end flag is cleared before
                // loading.
                endOfRecords = false;
                firstRecordSetRow = 1;
                while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow moves back to the last record before the new page;
                // loadRecordSet() then adds one for each row it loads.
                lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
            }

            try
            {
                loadRecordSet();
            }
            catch(Exception e)
            {
                throw e;
            }

            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the open resultSet, formatting name and address
         * into a new table row and storing the ID at the same index in keys. Address parts that
         * are null become empty strings before formatting, while salutation, forenames and surname
         * stay null if the database returns null.
         */
        private void loadRecordSet() throws Exception
        {
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++)
            {
                // Running out before a full page means the last record has been read.
                if (!resultSet.next())
                {
                    endOfRecords = true;
                    break;
                }

                // Column numbers follow the select list in executeQuery(): ID, salutation,
                // forenames, surname, then the seven address columns.
                long customerID = resultSet.getLong(1);
                String salutation = resultSet.getString(2);
                String forenames = resultSet.getString(3);
                String surname = resultSet.getString(4);
                String line1 = resultSet.getString(5);
                String line2 = resultSet.getString(6);
                String line3 = resultSet.getString(7);
                String town = resultSet.getString(8);
                String county = resultSet.getString(9);
                String postcode = resultSet.getString(10);
                String country = resultSet.getString(11);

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
                if (line1 != null)
                {
                    line1 = line1.trim();
                }
                else
                {
                    line1 = "";
                }
                if (line2 != null)
                {
                    line2 = line2.trim();
                }
                else
                {
                    line2 = "";
                }
                if (line3 != null)
                {
                    line3 = line3.trim();
                }
                else
                {
                    line3 = "";
                }
                if (town != null)
                {
                    town = town.trim();
                }
                else
                {
                    town = "";
                }
                if (county != null)
                {
                    county = county.trim();
                }
                else
                {
                    county = "";
                }
                if (postcode != null)
                {
                    postcode = postcode.trim();
                }
                else
                {
                    postcode = "";
                }
                if (country != null)
                {
                    country = country.trim();
                }
                else
                {
                    country = "";
                }

                String name = Params.formatName(salutation, forenames, surname);
                String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                newRow.addElement(address);
                rows.addElement(newRow);
                // Also the key field
                keys.addElement(new Long(customerID));

                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // Also ends paging when the loaded records reach the counted total, so a page ending
            // exactly on the last record disables forward without another fetch; with exactly 50
            // matches the first page sets the flag.
            if (lastRecordSetRow >= numRecords)
            {
                endOfRecords = true;
            }
            try
            {
                // A null event makes the table rebuild its columns and reload every row, which is
                // why callers re-apply column sizes and cells after each load.
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
            // Shows text such as Records 51 to 100 [of 120]; getNumRecordSetRows() returns the
            // total count, not the page size.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties the table without touching the paging counters or the queries.
         */
        public void clear()
        {
            // Create Vectors to hold the data
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();

            try
            {
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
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
         * Returns numRecords, the total number of matches.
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

        // The column renderers are based on the class type of the object returned by getValueAt()
        public Class getColumnClass(int column)
        {
            if (column == 0)
            {
                return String.class;
            }
            else if (column == 1)
            {
                return String.class;
            }
            else
            {
                return Object.class;
            }
        }

        /**
         * Every cell reports editable so the table can open the multi-line editors set in
         * setColumnCells(); setValueAt() stores any edited value back into the row.
         */
        public boolean isCellEditable(int row, int column)
        {
            return true;        // Allow the cell to be edited
        }

        public Long getKeyValueAt(int aRow)
        {
            // The index is a table row on the current page; one outside the page makes Vector
            // throw ArrayIndexOutOfBoundsException.
            return keys.elementAt(aRow);
        }

        public void setKeyValueAt(Long value, int row)
        {
            keys.setElementAt(value, row);
        }

        // This method must be implemented since it determines what is shown in the table
        public Object getValueAt(int aRow, int aColumn)
        {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public void setValueAt(Object value, int row, int column)
        {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // Notifies only that cell, so the columns are not rebuilt by an edit.
            fireTableCellUpdated(row, column);
        }
    }
}
