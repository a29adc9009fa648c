/*
 * Shows non-direct order items (type, name, unit cost) from the database in an editable Swing
 * table, fifty rows per page, with a type filter, header-click sorting and back/forward paging.
 * The outer panel owns the widgets, and the inner table model owns the row values, their database
 * keys and the set of modified row indices. find() and the navigation buttons call the model,
 * which rebuilds its SQL, reloads a page and updates the record label. init() must run before the
 * filter, add or save are used, because it fills the type lists that filtering and type-ID lookups
 * read. Edits mark rows modified; save() writes them as updates or inserts, and delete() refuses
 * items already linked to jobs.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Stacks three horizontal boxes in one vertical box: the filter row, the scrolling table and the
 * navigation row, with 5-pixel struts between them.
 */
class NonDirectOrderItem extends JPanel {

    /**
     * The model is created before the table so the table is bound to it from the start; every
     * reload goes through this one instance.
     */
    private NonDirectOrderItemModel nonDirectOrderItemModel = new NonDirectOrderItemModel();
    private JTable nonDirectOrderItemTable = new JTable(nonDirectOrderItemModel);
    /**
     * Kept as a field because scrollRowToVisible moves this scroll pane's viewport directly.
     */
    private JScrollPane nonDirectOrderItemTableScrollPane = new JScrollPane(nonDirectOrderItemTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();

    /**
     * Model column index of the current sort; executeQuery maps 0, 1 and 2 to the type name, item
     * name and cost ORDER BY columns.
     */
    private int sortColumn = 0;
    /**
     * Appended as-is after the ORDER BY column, so it must hold only "asc" or "desc"; the header
     * listener toggles between exactly these two.
     */
    private String sortDirection = "asc";

    /**
     * Filter dropdown whose index 0 is the blank entry meaning "all types"; any other index adds a
     * WHERE clause on the matching type ID.
     */
    private JComboBox nonDirectOrderItemType = new JComboBox();
    
    /**
     * Written by each editor's key listener, read back for the Shift state, and reset to null once
     * a Tab has been handled.
     */
    private KeyEvent lastKeyEvent;
    
    /**
     * Holds the lowest selected index from the selection listener; getMinSelectionIndex gives -1
     * when nothing is selected.
     */
    private int selectedRow = 0;

    /**
     * Parallel lists: the ID at index i belongs to the name at index i, and index 0 is always the
     * pair 0 and "" added first by getNonDirectOrderItemTypes.
     */
    private Vector<Integer> nonDirectOrderItemTypeIDs = new Vector();          
    private Vector<String> nonDirectOrderItemTypeNames = new Vector();   
    
    NonDirectOrderItem() {
        // The filter panel and table are set up before the navigation panel; the navigation
        // buttons exist only after setupNavigationPanel, so find() must not run before
        // construction ends.
        JPanel filterPanel = setupFilterPanel();
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();

        Box workBox = Box.createVerticalBox();
        Box filterBox = Box.createHorizontalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        filterBox.add(filterPanel);
        detailBox.add(nonDirectOrderItemTableScrollPane);
        navigationBox.add(navigationPanel);

        workBox.add(filterBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        add(workBox);

    }

    private JPanel setupFilterPanel() {
        // The dropdown starts empty; getNonDirectOrderItemTypes fills it later.
        nonDirectOrderItemType.setEditable(false);
        nonDirectOrderItemType.setBackground(Color.white);
        nonDirectOrderItemType.setFont(nonDirectOrderItemType.getFont().deriveFont(Font.PLAIN));
        // Every action on the filter dropdown re-runs the query from the first page, so choosing a
        // type filters at once.
        nonDirectOrderItemType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                find();
            }
        });

        JPanel filterPanel = new JPanel();
        // Left-aligned flow with a 5-pixel gap between the label and the dropdown and no vertical
        // gap.
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        filterPanel.add(new JLabel("Item type:"));
        filterPanel.add(nonDirectOrderItemType);

        return filterPanel;

    }

    /**
     * Sets the table's preferred size, installs column widths, renderers and editors, tracks the
     * selection, and turns header clicks into sorted re-queries.
     */
    private void resultsTable() {
        nonDirectOrderItemTable.setPreferredScrollableViewportSize(new Dimension(580, 390));
        setColumnSizes();
        setColumnCells();

        nonDirectOrderItemTable.setShowHorizontalLines(false);

        // Only records the selection; the action methods read the table's own selection instead.
        nonDirectOrderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });
        
        JTableHeader th = nonDirectOrderItemTable.getTableHeader();

        // Sorting is done in SQL: a click sets sortColumn and sortDirection and calls find(),
        // which reloads page one in the new order.
        th.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = nonDirectOrderItemTable.getColumnModel();
                // getColumnIndexAtX gives -1 for a click right of the last column, and converting
                // -1 keeps it negative, so the column != -1 test ignores such clicks.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = nonDirectOrderItemTable.convertColumnIndexToModel(viewColumn);

                // Only single clicks sort; the second event of a double click has a click count of
                // 2 and is ignored, so it does not flip the direction back.
                if ((e.getClickCount() == 1) && (column != -1)) {
                    // Example: with sortColumn 1 ascending, clicking column 1 again gives
                    // descending, while clicking column 2 gives column 2 ascending.
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }

                    } else {
                        sortDirection = "asc";
                    }

                    // Assigned after the comparison above so the toggle compares against the
                    // previously sorted column.
                    sortColumn = column;
                    find();
                }
            }
        });
    }

    /**
     * Builds the record label and the back/forward buttons; both buttons stay disabled until
     * find() loads a page that allows paging.
     */
    private JPanel setupNavigationPanel() {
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

        // Loads the previous page of fifty, then sets the button states from the model's new
        // position.
        navigateBack.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    nonDirectOrderItemModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    
                    // Each page load fires a table change with a null event, which makes JTable
                    // rebuild its columns and clear the selection, so widths, renderers and
                    // editors are reinstalled and row 0 is reselected.
                    setColumnSizes();
                    setColumnCells();

                    nonDirectOrderItemTable.addRowSelectionInterval(0, 0);
                    nonDirectOrderItemTable.requestFocus();

                    // firstRecordSetRow is 1 only on the first page, so Back is disabled there;
                    // Forward follows the model's end-of-records flag.
                    if (nonDirectOrderItemModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }

                    if (nonDirectOrderItemModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    // Any failure from loading or selecting is shown as a dialog rather than
                    // passed on.
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }

            }
        });

        // Same steps as the back handler, but loads the following page.
        navigateForward.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    nonDirectOrderItemModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    
                    setColumnSizes();
                    setColumnCells();

                    nonDirectOrderItemTable.addRowSelectionInterval(0, 0);
                    nonDirectOrderItemTable.requestFocus();

                    if (nonDirectOrderItemModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }

                    if (nonDirectOrderItemModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }

            }
        });

        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        // Two equal grid cells: the record label on the left half and the right-aligned buttons on
        // the right half.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /*
    ---------------------------------------------------------------------
    All TableColumn sizes for the resultsTable are set in this method.
    ---------------------------------------------------------------------
    */
    private void setColumnSizes() {
        // Indices 0 to 2 must exist in the column model; this runs after every null-event table
        // change because those changes recreate the columns at default widths.
        TableColumn column = null;

        column = nonDirectOrderItemTable.getColumnModel().getColumn(0);        
        column.setPreferredWidth(250);
        column = nonDirectOrderItemTable.getColumnModel().getColumn(1);        
        column.setPreferredWidth(250);
        column = nonDirectOrderItemTable.getColumnModel().getColumn(2);        
        column.setPreferredWidth(80);
    }
    
    /*
    ---------------------------------------------------------------------
    All TableCell renderers and editors for the resultsTable are set in this method.
    ---------------------------------------------------------------------
    */
    private void setColumnCells() {
        // Installs new renderer and editor objects on every call, since the columns they were
        // attached to may have been recreated.
        DropdownCellEditor nonDirectOrderItemTypeCellEditor;
        TableCellRenderer headerRenderer = nonDirectOrderItemTable.getTableHeader().getDefaultRenderer();

        // The tooltip and centring are applied only when the header's default renderer is a
        // DefaultTableCellRenderer; otherwise the header keeps its own look.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Non Direct Order Items");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }


        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

        renderer.setToolTipText("Item type");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        nonDirectOrderItemTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        
        // The item type column edits through a dropdown built from nonDirectOrderItemTypeNames,
        // whose first entry is the blank name.
        nonDirectOrderItemTypeCellEditor = new DropdownCellEditor(nonDirectOrderItemTypeNames);
        nonDirectOrderItemTypeCellEditor.getComponent().
                setFont(nonDirectOrderItemTypeCellEditor.getComponent().getFont().
                deriveFont((float) 11.0));

        // Tab and Shift+Tab are caught here and passed to editCell to open another column of the
        // selected row for editing.
        nonDirectOrderItemTypeCellEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {

                lastKeyEvent = ke;

                if (ke != null) {
                    // Comparing the key char with VK_TAB works because the Tab character and the
                    // VK_TAB code are both 9.
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        // Consuming the event stops the table's own Tab handling, so only the
                        // editCell call below moves the editing position.
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(nonDirectOrderItemTable.getSelectedRow(), 1);
                        } else {
                            editCell(nonDirectOrderItemTable.getSelectedRow(), 2);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });

        nonDirectOrderItemTable.getColumnModel().getColumn(0).
                setCellEditor(nonDirectOrderItemTypeCellEditor);


        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Item name");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        nonDirectOrderItemTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        TextField nonDirectOrderItem = new TextField();
        nonDirectOrderItem.setFont(nonDirectOrderItem.getFont().deriveFont((float)11.0));
        
        CellEditor editor = new CellEditor(nonDirectOrderItem);
        editor.setClickCountToStart(1);

        // From the name column, Shift+Tab opens the item type column and Tab opens the unit cost
        // column.
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {

                lastKeyEvent = ke;

                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(nonDirectOrderItemTable.getSelectedRow(), 0);
                        } else {
                            editCell(nonDirectOrderItemTable.getSelectedRow(), 2);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });

        nonDirectOrderItemTable.getColumnModel().getColumn(1).
                setCellEditor(editor);


        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Item unit cost");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        nonDirectOrderItemTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        // The cost editor formats with Params.amountFormat, the same format setValueAt and
        // loadRecordSet use, so edited and loaded costs look alike.
        AmountField cost = new AmountField();
        cost.setAmountFormat(Params.amountFormat);
        cost.setFont(cost.getFont().deriveFont((float)11.0));
        
        editor = new CellEditor(cost);
        editor.setClickCountToStart(1);

        // From the cost column, Shift+Tab goes back to the name column and Tab wraps round to the
        // item type column.
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {

                lastKeyEvent = ke;

                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(nonDirectOrderItemTable.getSelectedRow(), 1);
                        } else {
                            editCell(nonDirectOrderItemTable.getSelectedRow(), 0);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });

        nonDirectOrderItemTable.getColumnModel().getColumn(2).
                setCellEditor(editor);

    }

    /*
    ---------------------------------------------------------------------
    This method scrolls the view so that the given row is at its top.
    ---------------------------------------------------------------------
    */
    private void scrollRowToVisible(int row) {
        // getCellRect with spacing included gives the row's top-left point in table coordinates,
        // and putting the viewport there brings that row to the top of the view.
        JViewport viewport = nonDirectOrderItemTableScrollPane.getViewport();
        Rectangle rect = nonDirectOrderItemTable.getCellRect(row, 0, true);

        viewport.setViewPosition(rect.getLocation());
        // The whole frame is repainted so the scrolled table and its surroundings are redrawn
        // together.
        Params.frame.repaint();
    }

    /*
    ---------------------------------------------------------------------
    This method puts a cell in the resultsTable into edit mode and focuses its editor.
    ---------------------------------------------------------------------
    */
    private void editCell(final int row, final int column) {
        // Deferred with invokeLater so it runs after the current key or action event and after the
        // editor that is open finishes, before the next editor opens.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // editCellAt starts the editor, but keyboard focus must also be moved into the
                // editor's component so typing goes straight into the cell.
                nonDirectOrderItemTable.editCellAt(row, column);
                nonDirectOrderItemTable.requestFocus();
               
                // Column 0 uses a DropdownCellEditor and the other columns a DefaultCellEditor,
                // hence the two casts to reach the component.
                if(column == 0){
                    ((DropdownCellEditor)nonDirectOrderItemTable.getCellEditor(row, column)).getComponent().requestFocus();
                } else {
                    ((DefaultCellEditor)nonDirectOrderItemTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            }
        });
    }

    /*
    ---------------------------------------------------------------------
    This method retrieves all non-direct order item types, from the database, and places them in:

    nonDirectOrderItemType: displayed as filter dropdown options
    nonDirectOrderItemTypeIDs: stored for reference and cross-matching with names - ID sent to database
    nonDirectOrderItemTypeNames: displayed as resultsTable dropdown options
    ---------------------------------------------------------------------
    */
    private void getNonDirectOrderItemTypes() throws Exception {
        // All three lists are cleared together so their indices stay matched when they are
        // refilled.
        nonDirectOrderItemType.removeAllItems();
        nonDirectOrderItemTypeIDs.removeAllElements();
        nonDirectOrderItemTypeNames.removeAllElements();

        // The blank first entry acts as "no filter" in the dropdown and as "no type" in the table
        // editor; its ID of 0 is what getNonDirectOrderItemTypeID returns for "".
        nonDirectOrderItemType.addItem(""); 
        nonDirectOrderItemTypeIDs.addElement(new Integer(0));
        nonDirectOrderItemTypeNames.addElement("");
       
        // Ordered by name so the dropdown lists types alphabetically after the blank entry.
        String query = " select ID," +
                "\t Name from" +
                "\t tblNonDirectOrderItemType" +
                " order by Name";

        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            while (resultSet.next()) {
                int nonDirectOrderItemTypeID = resultSet.getInt(1);
                String nonDirectOrderItemTypeName = resultSet.getString(2);
                
                // Names are trimmed on load so they compare equal to the trimmed type names that
                // loadRecordSet puts in table rows; a null name is kept as null.
                if (nonDirectOrderItemTypeName != null) {
                    nonDirectOrderItemTypeName = nonDirectOrderItemTypeName.trim();
                }

                nonDirectOrderItemType.addItem(nonDirectOrderItemTypeName); 
                nonDirectOrderItemTypeIDs.addElement(new Integer(nonDirectOrderItemTypeID));
                nonDirectOrderItemTypeNames.addElement(nonDirectOrderItemTypeName);
            }

            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }

        // The dropdown is given at least 100 pixels of width and a fixed 21-pixel height, so a
        // list holding only short names still has a usable width.
        int width = (int) nonDirectOrderItemType.getPreferredSize().getWidth();

        if (width < 100) {
            width = 100;
        }

        nonDirectOrderItemType.setPreferredSize(new Dimension(width, 21));
    }

    /*
    ---------------------------------------------------------------------
    This method returns the ID of a specified non-direct order item type.
    ---------------------------------------------------------------------
    */
    private int getNonDirectOrderItemTypeID(String nonDirectOrderItemTypeName) {
        // Linear search of the parallel lists; the first matching name wins, so duplicate names
        // resolve to the earlier ID, and a name not found gives 0.
        int nonDirectOrderItemTypeID = 0;

        for (int i = 0; i < nonDirectOrderItemTypeNames.size(); i++) {

            // equals is called on the argument, so callers must pass a non-null name; setValueAt
            // checks for null before calling.
            if (nonDirectOrderItemTypeName.equals(nonDirectOrderItemTypeNames.elementAt(i))) {
                nonDirectOrderItemTypeID = nonDirectOrderItemTypeIDs.elementAt(i).intValue();
                break;
            }
        }

        return nonDirectOrderItemTypeID;
    }
    
    /*
    ---------------------------------------------------------------------
    Loads the item types and runs the initial query.
    ---------------------------------------------------------------------
    */
    public void init() {
        try {
            // A failure here is reported, but find() still runs so the table loads even without a
            // type list.
            getNonDirectOrderItemTypes();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        find();
    }

    /*
    ---------------------------------------------------------------------
    Filter field is reset in this method.
    ---------------------------------------------------------------------
    */
    public void clearFilter() {
        // Index 0 is the blank "all types" entry, so this needs getNonDirectOrderItemTypes to have
        // run; setting the selection also fires the dropdown's action listener and so runs find().
        nonDirectOrderItemType.setSelectedIndex(0);
    }

    /*
    ---------------------------------------------------------------------
    This method gets the Work class ready for a filter to be specified.
    ---------------------------------------------------------------------
    */
    public void clear() {
        // Resets the filter and then empties the model, so the table ends up blank even though the
        // filter change runs a query first.
        clearFilter();
        nonDirectOrderItemModel.clear();

        setColumnSizes();
        setColumnCells();

        // The navigation controls are hidden while no results are shown; find() shows them again
        // when rows are loaded.
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /*
    ---------------------------------------------------------------------
    This method initialises an query and retrieves the first record set.
    ---------------------------------------------------------------------
    */
    public void find() {
        // The wait cursor is set on the frame, this panel and the table header, and all three are
        // reset at the end whether the query succeeded or not.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        nonDirectOrderItemTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A query failure is shown as a dialog, and the method then goes on with whatever rows the
        // model holds.
        try {
            nonDirectOrderItemModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        
            // Reinstalled because executeQuery ends in a null-event table change that rebuilds the
            // columns.
            setColumnSizes();
            setColumnCells();

        // With no rows the navigation controls are hidden and the status line says nothing
        // matched.
        if (nonDirectOrderItemModel.getRowCount() < 1) {
            nonDirectOrderItemModel.clear();

            nonDirectOrderItemModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");
        } else {

            // Row 0 is selected and the table takes focus so the keyboard works at once on the
            // first result.
            nonDirectOrderItemTable.addRowSelectionInterval(0, 0);
            nonDirectOrderItemTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            // A new query always starts at page one, so Back is disabled; Forward is enabled only
            // if more records follow.
            navigateBack.setEnabled(false);

            if (!nonDirectOrderItemModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        nonDirectOrderItemTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /*
    ---------------------------------------------------------------------
    This method is used to add a new resultsTable row and have it ready to be edited.
    ---------------------------------------------------------------------
    */
    public void add() {
        // Any open editor is stopped first so its value is committed to the row it belongs to
        // before the insert shifts row indices.
        if (nonDirectOrderItemTable.isEditing()) {
            if (nonDirectOrderItemTable.getCellEditor() instanceof DropdownCellEditor) {
                ((DropdownCellEditor)nonDirectOrderItemTable.getCellEditor()).stopCellEditing();
            }
            if (nonDirectOrderItemTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor)nonDirectOrderItemTable.getCellEditor()).stopCellEditing();
            }
        }

        // The new row goes just below the selected row, or at the top when nothing is selected;
        // for example, with row 3 selected it is inserted at index 4.
        int rowId = 0;

        if (nonDirectOrderItemTable.getSelectedRowCount() > 0) {
            rowId = nonDirectOrderItemTable.getSelectedRow();
            rowId++;
        }

        nonDirectOrderItemModel.addRow(rowId);

        // addRow fires a null-event change, which rebuilds the columns and clears the selection,
        // so both are set up again before the new row is selected, scrolled to and opened at the
        // item type column.
        setColumnSizes();
        setColumnCells();
        nonDirectOrderItemTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    /*
    ---------------------------------------------------------------------
    This method is used to save modified, or inserted resultsTable rows to the database.
    ---------------------------------------------------------------------
    */
    public void save() throws Exception {
        // Stopping the editor pushes the pending value through setValueAt, so the cell being
        // edited is saved along with the other modified rows.
        if (nonDirectOrderItemTable.isEditing()) {
            if (nonDirectOrderItemTable.getCellEditor() instanceof DropdownCellEditor) {
                ((DropdownCellEditor)nonDirectOrderItemTable.getCellEditor()).stopCellEditing();
            }

            if (nonDirectOrderItemTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor)nonDirectOrderItemTable.getCellEditor()).stopCellEditing();
            }
        }

        try {
            nonDirectOrderItemModel.save();
        } catch (Exception e) {
            throw e;
        }

        // The model's save does not fire a table change, so these calls only reinstall the same
        // column settings.
        setColumnSizes();
        setColumnCells();
    }

    /*
    ---------------------------------------------------------------------
    This method is used to delete inserted, or in-database resultsTable rows from the database.
    ---------------------------------------------------------------------
    */
    public void delete() throws Exception {
        // Stops the open editor first so it cannot write into a row that is about to be removed.
        if (nonDirectOrderItemTable.isEditing()) {
            if (nonDirectOrderItemTable.getCellEditor() instanceof DropdownCellEditor) {
                ((DropdownCellEditor)nonDirectOrderItemTable.getCellEditor()).stopCellEditing();
            }
            if (nonDirectOrderItemTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor)nonDirectOrderItemTable.getCellEditor()).stopCellEditing();
            }
        }

        int rowId = 0;

        if (nonDirectOrderItemTable.getSelectedRowCount() > 0) {
            rowId = nonDirectOrderItemTable.getSelectedRow();
            int selectedRows[] = nonDirectOrderItemTable.getSelectedRows();

            // Selected rows are removed from the highest index down, so each removal leaves the
            // lower indices still waiting in selectedRows unchanged; for example, with rows 2 and
            // 5 selected, row 5 is removed before row 2.
            for (int i = nonDirectOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectedRows[i];

                try {
                    // Any failure, such as an item already used by a job, stops the loop; rows
                    // with higher indices have already been removed by then.
                    nonDirectOrderItemModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }

                // After each removal the selection moves to the row just above the removed one, or
                // stays on row 0, as long as any rows are left.
                if (nonDirectOrderItemModel.getRowCount() > 0) {
                    nonDirectOrderItemTable.clearSelection();

                    if (rowId == 0) {
                        nonDirectOrderItemTable.addRowSelectionInterval(0, 0);
                    } else {
                        nonDirectOrderItemTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            // With nothing selected the caller gets an exception instead of a silent no-op.
            throw new Exception("No Row Selected");
        }
    }

    /*
    ---------------------------------------------------------------------
    This method returns true if any unsaved changes exist.
    ---------------------------------------------------------------------
    */
    public boolean modified() {
        return nonDirectOrderItemModel.modified();
    }

    /*=====================================================================
    Table Model-------------------------------------------------------------------
    =====================================================================*/

    class NonDirectOrderItemModel extends AbstractTableModel {

        /**
         * Holds the current page as two parallel lists: rows has the shown values (type name, item
         * name, formatted cost), and keys has [item ID, type ID] for the same index. modifiedRows
         * lists the indices of rows that save must write.
         */
        String query;
        String countQuery;
        ResultSet resultSet;
        String[] columnNames = {"Item Type",
            "Name",
            "Unit Cost"};
        /**
         * Every row holds three values, all strings or null, so it matches the three column names.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Row indices with no duplicates, because each add is guarded by indexOf; addRow and
         * deleteRow shift them so they keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector();
        /**
         * Paging state: firstRecordSetRow and lastRecordSetRow are 1-based positions of the page's
         * first and last rows in the full result, with lastRecordSetRow 0 before any load;
         * numRecords is the total from countQuery, numCurrentSetRows the rows on this page, and
         * numRecordSetRows the page size.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 50;

        public NonDirectOrderItemModel() {
        }

        /**
         * Builds the page query and a matching count query from the filter and sort settings,
         * fetches the total, resets paging to the start and loads the first page.
         */
        public void executeQuery() throws Exception {
            String whereClause = null;

            // The left join keeps items whose type row is missing; for those the type name is null
            // and getInt returns 0 for the type ID.
            query = " select tblNonDirectOrderItemType.ID, " +
                    "       tblNonDirectOrderItemType.Name, " +
                    "       tblNonDirectOrderItem.ID, " +
                    "       tblNonDirectOrderItem.Name, " +
                    "       tblNonDirectOrderItem.Cost" +
                    " from " +
                    "  tblNonDirectOrderItem" +
                    " left join tblNonDirectOrderItemType on" +
                    "\t tblNonDirectOrderItemType.ID = tblNonDirectOrderItem.NonDirectOrderItemTypeID";

            countQuery = " select count(*) from " +
                    "  tblNonDirectOrderItem" +
                    " left join tblNonDirectOrderItemType on" +
                    "     tblNonDirectOrderItemType.ID = tblNonDirectOrderItem.NonDirectOrderItemTypeID";
            
            // Index 0 is the blank entry, so a filter is added only for a real type; its ID is
            // found by name and placed in the SQL as an integer.
            if (nonDirectOrderItemType.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" +
                            "\t tblNonDirectOrderItem.NonDirectOrderItemTypeID = " + getNonDirectOrderItemTypeID((String)(nonDirectOrderItemType.getSelectedItem()));
                } else {
                    whereClause = whereClause +
                            " and" +
                            "    tblNonDirectOrderItem.NonDirectOrderItemTypeID = " + getNonDirectOrderItemTypeID((String)(nonDirectOrderItemType.getSelectedItem()));
                }
            }
            
            // The same WHERE clause goes on both queries so the total in the record label counts
            // only the filtered rows.
            if (whereClause != null) {
                query = query + whereClause;
                countQuery = countQuery + whereClause;
            }
            
            //the order of whereClause and query is important
            if (sortColumn == 0) {
                query = query + " order by tblNonDirectOrderItemType.Name " + sortDirection;
            }
            if (sortColumn == 1) {
                query = query + " order by tblNonDirectOrderItem.Name " + sortDirection;
            }
            if (sortColumn == 2) {
                query = query + " order by tblNonDirectOrderItem.Cost " + sortDirection;
            }
            
            // A count failure is only reported; numRecords then keeps its previous value, and
            // loading the rows still goes ahead.
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Reset to the state before any page is loaded, so nextRecordSet takes its first-page
            // branch and starts at row 1.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;

            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }
        
        /**
         * Reads the single count row into numRecords; if no row comes back, the old value stays.
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }

                resultSet.close();
            } catch (Exception ex) {
                throw ex;
            }
        }

        /**
         * Re-runs the whole query and skips forward with next() past every row already shown, then
         * loads the next page. Example with 120 records: after page one lastRecordSetRow is 50, so
         * 50 rows are skipped, firstRecordSetRow becomes 51, and the load moves lastRecordSetRow
         * to 100.
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords) {
                return;
            }

            // Unsaved edits are offered to Params.navigation first; if that returns false the page
            // and its pending edits are left as they are.
            if (!Params.navigation.saveModifications()) {
                return;
            }

            // Fresh lists drop the old page, including its modified-row indices, since those
            // indices would not fit the new page.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector();

            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (Exception ex) {
                throw ex;
            }

            // On the first page lastRecordSetRow is 0 and nothing is skipped; the loop leaves
            // firstRecordSetRow at lastRecordSetRow + 1.
            if (lastRecordSetRow > 0) {
                // not the first record set
                firstRecordSetRow = 1;        // skip through all previous records
                
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            
            resultSet.close();
        }

        /**
         * Goes back one page by re-running the query and skipping to the start of the page before
         * the current one. Example with 120 records on the last page (rows 101 to 120): it skips
         * 120 - (20 + 50) = 50 rows, sets lastRecordSetRow to 50, and the load then shows rows 51
         * to 100.
         */
        public void previousRecordSet() throws Exception {
            // Already on the first page, so there is nothing to go back to.
            if (firstRecordSetRow == 1) {
                return;
            }

            if (!Params.navigation.saveModifications()) {
                return;
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector();

            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (Exception ex) {
                throw ex;
            }

            if (firstRecordSetRow > 1) {
                // this is not the first time loadRecordSet() is called
                endOfRecords = false;
                firstRecordSetRow = 1;        // skip through all previous records
                
                // The bound is the last row of the page before the one to load: the current page
                // size plus one full page taken from lastRecordSetRow; from the second page this
                // is 0, so nothing is skipped.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }

                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }
            
            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the open resultSet at its current position,
         * adding each one's values and keys and moving lastRecordSetRow forward one per row.
         */
        private void loadRecordSet() throws Exception {
            // Costs pass through an amount field so the table holds them as text in
            // Params.amountFormat, the same form setValueAt stores after an edit.
            LightAmountField cost = new LightAmountField();
            cost.setAmountFormat(Params.amountFormat);
            
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                if (resultSet.next()) {
                    int nonDirectOrderItemTypeID = resultSet.getInt(1);
                    String nonDirectOrderItemTypeName = resultSet.getString(2);
                    int nonDirectOrderItemID = resultSet.getInt(3);
                    String nonDirectOrderItemName = resultSet.getString(4);
                    cost.setAmount(resultSet.getFloat(5));
                    
                    if (nonDirectOrderItemTypeName != null) {
                        nonDirectOrderItemTypeName = nonDirectOrderItemTypeName.trim();
                    }
                    if (nonDirectOrderItemName != null) {
                        nonDirectOrderItemName = nonDirectOrderItemName.trim();
                    }
                    
                    Vector<Object> newRow = new Vector<Object>();
                    
                    newRow.addElement(nonDirectOrderItemTypeName);
                    newRow.addElement(nonDirectOrderItemName);
                    newRow.addElement(cost.getText());
                    
                    rows.addElement(newRow);

                    // Key order is [item ID, type ID]: deleteRow and checkDBRow read index 0, and
                    // save reads index 1 as the type.
                    Vector<Object> newKey = new Vector<Object>();
                    
                    newKey.addElement(new Integer(nonDirectOrderItemID));
                    newKey.addElement(new Integer(nonDirectOrderItemTypeID));
                    
                    keys.addElement(newKey);

                    numCurrentSetRows++;
                    lastRecordSetRow++;
                } else {
                    // Running out of rows before the page is full means this is the last page.
                    endOfRecords = true;
                    break;
                } 
            }

            // A full page needs one more next() to tell whether anything follows; for example,
            // with exactly 100 records the second page fills and this check sets endOfRecords, so
            // Forward is disabled.
            if (numCurrentSetRows == numRecordSetRows && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                // A null event makes JTable treat the whole table as changed and recreate its
                // columns, which is why callers reinstall widths, renderers and editors after each
                // load.
                fireTableChanged(null);
            } catch (Exception e) {
            }
            
            // getNumRecordSetRows returns numRecords, the filtered total, so the label reads, for
            // example, "Records 51 to 100 [of 120]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
                                    getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties the page and pending edits but leaves the paging counters unchanged; the
         * null-event change again rebuilds the table's columns.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector();

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
            
        }

        /**
         * Inserts an empty row at rowId and marks it modified; its keys start as null, so
         * checkDBRow reports it as not in the database and save inserts it.
         */
        public void addRow(int rowId) {
            int row;

            // Modified indices at or after the insert point move up one so they still name the
            // same rows; for example, [2, 5] with an insert at 3 becomes [2, 6], and then 3 is
            // added.
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = modifiedRows.elementAt(i).intValue();

                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            Vector<Object> newRow = new Vector();

            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector();   

            newKey.addElement(null);
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Removes the row from the page and, when it already exists in the database, first refuses
         * if any job references the item and otherwise deletes it there.
         */
        public void deleteRow(int rowId) throws Exception {
            int ID;
            String name;
            // This local query hides the model's paging query field, so the SQL used for paging
            // stays untouched.
            String query;
            String delete;

            try {
                // Rows never saved have no database record, so they are only removed from the
                // page.
                if (checkDBRow(rowId)) {
                    ID = ((Integer) this.getKeyValueAt(rowId, 0)).intValue();
                    name = (String) this.getValueAt(rowId, 1);

                    if (name != null) {
                        name = name.trim();
                    }

                    boolean assigned = false;
                    query = " select 0 from  " +
                            " tblJobNonDirectOrderItem" +
                            " where " +
                            " NonDirectOrderItemID = " + ID;

                    try {
                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

                        if (resultSet.next()) {
                            assigned = true;
                        }

                        resultSet.close();
                    } catch (Exception ex) {
                        throw ex;
                    }

                    // An item linked to any job in tblJobNonDirectOrderItem is kept, and the
                    // message names the item.
                    if (assigned) {
                        throw new Exception("Non-direct order item '" + name + "' has been assigned to one or more job(s)");
                    }

                    delete = " delete from tblNonDirectOrderItem" +
                            " where " +
                            " ID = " + ID;

                    try {
                        DatabaseManager.executeUpdate("db_statement", delete);
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception e) {
                throw e;
            }

            // The Integer object is passed so Vector.remove removes that value rather than the
            // element at position rowId.
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                modifiedRows.remove(new Integer(rowId));
            }

            int row;

            // Indices above the removed row move down one; for example, [1, 4, 6] with row 4
            // removed becomes [1, 5].
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = modifiedRows.elementAt(i).intValue();

                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            // A row-deleted event, unlike the null event, keeps the table's columns, so no column
            // setup is needed after a delete.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Writes each modified row in list order, updating rows whose item ID is in the database
         * and inserting the rest under a newly generated ID. The first row that fails a check
         * throws; rows written before it stay in modifiedRows, and since an ID is now stored in
         * their keys, saving again updates them instead of inserting them twice.
         */
        public void save() throws Exception {
            int ID, nonDirectOrderItemTypeID, rowId;
            String saveStatement = "", name;
            LightAmountField cost = new LightAmountField();
            cost.setAmountFormat(Params.amountFormat);
            
            for (int row = 0; row < modifiedRows.size(); row++) {
                rowId = modifiedRows.elementAt(row).intValue();

                // The checks run in column order, so a row missing several values reports the item
                // type first, then the name, then the cost.
                if (this.getValueAt(rowId, 0) == null || ((String) this.getValueAt(rowId, 0)).equals("")) {
                    throw new Exception("Select an item type");
                } else if (this.getValueAt(rowId, 1) == null || ((String) this.getValueAt(rowId, 1)).equals("")) {
                    throw new Exception("Enter a name");
                } else if (this.getValueAt(rowId, 2) == null || ((String) this.getValueAt(rowId, 2)).equals("")) {
                    throw new Exception("Enter a unit cost");
                }

                // The type ID comes from the key list, which setValueAt updates whenever the type
                // column changes, not from a name lookup here.
                nonDirectOrderItemTypeID = ((Integer) this.getKeyValueAt(rowId, 1)).intValue();
                name = (String) this.getValueAt(rowId, 1);
                
                try{
                    cost.setAmount((String) this.getValueAt(rowId, 2));
                } catch (Exception e) {}

                if (name != null) {
                    // The trimmed name is passed through StringManager.SQLStringFormat and wrapped
                    // in single quotes because it is joined straight into the SQL text.
                    name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
                }

                ID = 0;

                try {
                    if (checkDBRow(rowId)) {
                        ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

                        saveStatement = " update tblNonDirectOrderItem set" +
                                "    NonDirectOrderItemTypeID = " + nonDirectOrderItemTypeID + "," +
                                "\t Name = " + name + "," +
                                "        Cost = " + cost.getAmount() +
                                " where" +
                                "\t ID = " + ID;

                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    } else {
                        try {
                            // The new ID is stored in the row's key before the insert, so later
                            // updates and deletes find the row by it.
                            ID = (int) IDGenerator.getID("tblNonDirectOrderItem", "ID");
                            setKeyValueAt(new Integer(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }

                        saveStatement = " insert into tblNonDirectOrderItem" + "" +
                                "   (ID," +
                                "    NonDirectOrderItemTypeID," +
                                "    Name," +
                                "    Cost)" +
                                " values (" +
                                ID + "," +
                                nonDirectOrderItemTypeID + "," +
                                name + "," +
                                cost.getAmount() +
                                ")";

                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
                } catch (Exception e) {
                    throw e;
                }
            }

            // Cleared only after every row has been written without an exception.
            modifiedRows = new Vector();
        }

     /**
      * True only when the row has an item ID and a row with that ID is found in
      * tblNonDirectOrderItem; a null key returns false without running a query.
      */
     private boolean checkDBRow(int rowId) throws Exception {
            int ID;
            String query;
            boolean DBrecord = false;
            ID = 0;

            if (this.getKeyValueAt(rowId, 0) != null) {
                ID = ((Integer) this.getKeyValueAt(rowId, 0)).intValue();

                try {
                    query = " select 0 from   tblNonDirectOrderItem where " + " ID = " + ID;
                    resultSet = DatabaseManager.executeQuery("db_statement", query);
                    
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    
                    resultSet.close();
                } catch (Exception ex) {
                    throw ex;
                }
            }

            return DBrecord;
        }

        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        }

        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }

        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }

        /**
         * Returns numRecords, the total count from countQuery, not the page size.
         */
        public int getNumRecordSetRows() {
            return numRecords;
        }

        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        /**
         * Every column is String, including cost, which is held as formatted text.
         */
        @Override
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            } else if (column == 1) {
                return String.class;
            } else if (column == 2) {
                return String.class;
            }

            return Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        @Override
        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);

            return row.elementAt(aColumn);
        }

        /**
         * Column 0 is the item ID and column 1 the item type ID; rows added by addRow hold null in
         * both until they are set.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);

            return key.elementAt(aColumn);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // The row is marked modified before the cost check, so a rejected cost still marks it.
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            // A cost is parsed and stored as its formatted text; if parsing fails, an error is
            // shown, the cell keeps its old value and the cost editor reopens on the same cell.
            if (column == 2) {
                LightAmountField cost = new LightAmountField();
                cost.setAmountFormat(Params.amountFormat);

                try{
                    cost.setAmount((String) value);
                    value = cost.getText();
                } catch(Exception ex){
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);

                    return;
                }
            }
            
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);

            // Only this cell is repainted, so the columns are kept and no column setup is needed
            // after an edit.
            fireTableCellUpdated(row, column);
            
            // Changing the type name also updates the type ID in the key list; a blank or null
            // name stores 0, which save never uses because it rejects a blank type first.
            if(column == 0) {
                int nonDirectOrderItemTypeID = 0;
                
                if (getValueAt(row, 0) != null) {
                    nonDirectOrderItemTypeID = getNonDirectOrderItemTypeID((String)getValueAt(row, 0));
                }
                
                setKeyValueAt(new Integer(nonDirectOrderItemTypeID), row, 1);
            }            
        }

        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);

            keyRow.setElementAt(value, column);
        }

        /**
         * True when any row index is waiting to be saved.
         */
        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
    }

}
