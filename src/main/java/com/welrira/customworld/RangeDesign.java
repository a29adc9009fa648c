package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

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
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Range Design panel
 */
class RangeDesign extends JPanel {
    // Resultset table models
    private RangeDesignModel rangeDesignModel = new RangeDesignModel();
    private JTable rangeDesignTable = new JTable(rangeDesignModel);

    private JScrollPane rangeDesignTableScrollPane = new JScrollPane(rangeDesignTable);

    // Navigation Panel components
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();

    // Sort and filter components
    private int sortColumn = 0;
    private String sortDirection = "asc";
    private JComboBox<String> range = new JComboBox<String>();

    // Last key event of a cell editor and currently selected row
    private KeyEvent lastKeyEvent;
    private int selectedRow = 0;

    // Range lookup lists
    private Vector<Integer> rangeIDs = new Vector<Integer>();
    private Vector<String> rangeNames = new Vector<String>();

    /**
     * Main JPanel constructor<br>
     * Create the filter, results table and navigation components.
     */
    RangeDesign() {
        JPanel filterPanel = null;
        JPanel navigationPanel = null;
        Box workBox, filterBox, detailBox, navigationBox;

        // Frame components
        filterPanel = setupFilterPanel();
        resultsTable();
        navigationPanel = setupNavigationPanel();

        // Frame Layout
        workBox = Box.createVerticalBox();
        filterBox = Box.createHorizontalBox();
        detailBox = Box.createHorizontalBox();
        navigationBox = Box.createHorizontalBox();
        
        filterBox.add(filterPanel);
        detailBox.add(rangeDesignTableScrollPane);
        navigationBox.add(navigationPanel);
        
        workBox.add(filterBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);
        
        add(workBox);
    }

    /**
     * Set and layout filter components
     * 
     * @return The filter JPanel
     */
    private JPanel setupFilterPanel() {
        JPanel filterPanel = null;

        // Range filter displays
        range.setEditable(false);
        range.setBackground(java.awt.Color.white);
        range.setFont(range.getFont().deriveFont(Font.PLAIN));

        range.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                find();
                }
            }
        );

        // Layout the filter panel
        filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        filterPanel.add(new JLabel("Range:"));
        filterPanel.add(range);

        return filterPanel;
    }

    /**
     * Set and layout results table
     */
    private void resultsTable() {
        rangeDesignTable.setPreferredScrollableViewportSize(new Dimension(500,
                390));

        // Set column widths, cell renderers, and editors
        setColumnSizes();
        setColumnCells();
        rangeDesignTable.setShowHorizontalLines(false);

        // Remember the selected row
        rangeDesignTable.getSelectionModel().addListSelectionListener(
                new javax.swing.event.ListSelectionListener() {
                    public void valueChanged(
                            javax.swing.event.ListSelectionEvent e) {
                        // This stores the lowest selected row, or -1 when the selection is empty.
                        selectedRow = (
                                (javax.swing.ListSelectionModel) e.getSource()
                        ).getMinSelectionIndex();
                    }
                }
        );

        // Sort by the clicked column header
        JTableHeader th = rangeDesignTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = rangeDesignTable
                        .getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = rangeDesignTable
                        .convertColumnIndexToModel(viewColumn);
                // Clicks outside any column give -1 and are ignored. The same column toggles the
                // direction, and a new column starts ascending.
                if (e.getClickCount() == 1 && column != -1) {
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
    }

    /**
     * Set and layout navigation panel
     * 
     * @return Navigation JPanel
     */
    private JPanel setupNavigationPanel() {
        // Navigation components
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);

        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));

        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(java.awt.Color.black);

        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                    rangeDesignModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();

                    rangeDesignTable.addRowSelectionInterval(0, 0);
                    rangeDesignTable.requestFocus();

                    // Enable or disable the navigation buttons
                    if (rangeDesignModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);

                    if (rangeDesignModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                    rangeDesignModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();
                    setColumnCells();

                    rangeDesignTable.addRowSelectionInterval(0, 0);
                    rangeDesignTable.requestFocus();

                    // Enable or disable the navigation buttons
                    if (rangeDesignModel.getFirstRecordSetRow() == 1)
                        navigateBack.setEnabled(false);
                    else
                        navigateBack.setEnabled(true);

                    if (rangeDesignModel.getEndOfRecords())
                        navigateForward.setEnabled(false);
                    else
                        navigateForward.setEnabled(true);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Layout navigation panel
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        return navPanel;
    }

    /**
     * Set column sizes
     */
    private void setColumnSizes() {
        TableColumn column = null;

        // Range
        column = rangeDesignTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);

        // Range Design
        column = rangeDesignTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(250);
    }

    /**
     * Set column cell renderers and editors
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = rangeDesignTable.getTableHeader()
                .getDefaultRenderer();
        // The header renderer is shared by all columns, so this tooltip and centring apply to
        // every header cell.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Range Designs");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        MyDefaultCellRenderer renderer = null;

        // Range column
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Range");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        rangeDesignTable.getColumnModel().
                getColumn(0).setCellRenderer(renderer);
        final DropdownCellEditor rangeCellEditor
                = new DropdownCellEditor(rangeNames);
        rangeCellEditor.getComponent().setFont(
        		rangeCellEditor.getComponent().getFont().deriveFont(11.0f));
        rangeCellEditor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                // Key char 9 is Tab. It is consumed so JTable does not move the cell itself, and
                // editing jumps to the other column of the same row. With only two columns both
                // branches go to column 1.
                if (ke != null && ke.getKeyChar() == 9) {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown()) {
                        // Edit previous column
                        editCell(rangeDesignTable.getSelectedRow(), 1);
                    } else {
                        // Edit next column
                        editCell(rangeDesignTable.getSelectedRow(), 1);
                    }
                    lastKeyEvent = null;
                }
            }
        });

        rangeDesignTable.getColumnModel().
                getColumn(0).setCellEditor(rangeCellEditor);

        // Range Design column
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Range design");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        rangeDesignTable.getColumnModel().
                getColumn(1).setCellRenderer(renderer);

        TextField rangeDesign = new TextField();
        rangeDesign.setFont(rangeDesign.getFont().deriveFont(11.0f));
        CellEditor editor = new CellEditor(rangeDesign);
        editor.setClickCountToStart(1); // allow edit to start with single click
        editor.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent ke) {
                        lastKeyEvent = ke;
                        // Same Tab handling as the range editor, jumping back to column 0.
                        if (ke != null && ke.getKeyChar() == 9) {
                            ke.consume();

                            if (lastKeyEvent.isShiftDown()) {
                                // Edit previous column
                                editCell(rangeDesignTable.getSelectedRow(), 0);
                            } else {
                                // Edit next column
                                editCell(rangeDesignTable.getSelectedRow(), 0);
                            }
                            lastKeyEvent = null;
                        }
                    }
                }
        );

        rangeDesignTable.getColumnModel().
                getColumn(1).setCellEditor(editor);
    }

    /**
     * Scroll row into view
     * 
     * @param row
     *            Row index to scroll to
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = rangeDesignTableScrollPane.getViewport();
        Rectangle rect = rangeDesignTable.getCellRect(row, 0, true);
        // The cell's top-left corner becomes the viewport origin, so the row is scrolled to the
        // top.
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }

    /**
     * Edit a cell
     * 
     * @param row
     *            Row index to edit
     * @param column
     *            Column index to edit
     */
    private void editCell(final int row, final int column) {
        // The edit is started on a later event so it runs after the current key event or model
        // change has finished.
        EventQueue.invokeLater(
                new Runnable() {
                    public void run() {
                        rangeDesignTable.editCellAt(row, column);
                        rangeDesignTable.requestFocus();

                        // Column 0 must hold a DropdownCellEditor and column 1 a DefaultCellEditor
                        // subclass, or this cast throws ClassCastException.
                        if (column == 0) {
                            ((DropdownCellEditor)rangeDesignTable.getCellEditor(row,
                                        column)).
                                        getComponent().requestFocus();
                        } else {
                            ((DefaultCellEditor)rangeDesignTable.getCellEditor(row,
                                        column)).
                                        getComponent().requestFocus();
                        }
                    }
                }
        );
    }

    /**
     * Get ranges and fill filter drop down list
     * 
     * @throws Exception
     */
    private void getRanges() throws Exception {
        range.removeAllItems();
        rangeIDs.removeAllElements();
        rangeNames.removeAllElements();

        // Index 0 of the combo box and both lookup vectors is a blank entry with ID 0. The three
        // lists stay index-aligned, so index i of the combo box matches rangeIDs and rangeNames at
        // i.
        range.addItem("");
        rangeIDs.addElement(new Integer(0));
        rangeNames.addElement("");

        String query = " select ID," +
        		"\t Name" +
        		" from" +
        		"\t tblRange" +
        		" order by Name";

        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            while (resultSet.next()) {
                int rangeID = resultSet.getInt(1);
                String rangeName = resultSet.getString(2);
                if (rangeName != null)
                    rangeName = rangeName.trim();

                range.addItem(rangeName);
                rangeIDs.addElement(new Integer(rangeID));
                rangeNames.addElement(rangeName);
            }
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }

        // The combo box is kept at least 100 pixels wide and 21 high however short the range names
        // are.
        int width = (int)range.getPreferredSize().getWidth();
        if (width < 100)
            width = 100;

        range.setPreferredSize(new Dimension(width, 21));
    }

    /**
     * Get rangeID from rangeName
     * 
     * @param rangeName
     *            Range name
     * 
     * @return RangeID
     */
    private int getRangeID(String rangeName) {
        // Returns 0 when no range has this name. With duplicate names the first in name order
        // wins.
        int rangeID = 0;

        for (int i = 0; i < rangeNames.size(); i++) {
            if (rangeName.equals(rangeNames.elementAt(i))) {
                rangeID = rangeIDs.elementAt(i).intValue();
                break;
            }
        }

        return rangeID;
    }

    /**
     * RangeDesign initialization - load ranges and find records
     */
    public void init() {
        // Fill ranges
        try {
            // A failure to load ranges is reported, and the unfiltered search still runs.
            getRanges();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Find all records
        find();
    }

    /**
     * Clear filter: Reset the range selection
     */
    public void clearFilter() {
        // Index 0 is the blank no-filter entry. On a list not yet filled by getRanges,
        // setSelectedIndex(0) throws IllegalArgumentException.
        range.setSelectedIndex(0);
    }

    /**
     * Clear all entered variables and table
     */
    public void clear() {
        clearFilter();

        // Clear resultset table model
        rangeDesignModel.clear();

        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Find RangeDesign records
     */
    public void find() {
        // Filter resultset with search conditions
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        rangeDesignTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            rangeDesignModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // Display first row or display status
        if (rangeDesignModel.getRowCount() < 1) {
            rangeDesignModel.clear();

            // Clear resultset table model
            rangeDesignModel.clear();

            setColumnSizes();
            setColumnCells();

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);

            Params.navigation.setStatus("No matching entries found");
        } else {
            rangeDesignTable.addRowSelectionInterval(0, 0);
            rangeDesignTable.requestFocus();

            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);

            // The first page is always shown after a search, so Back starts disabled.
            navigateBack.setEnabled(false);
            if (!rangeDesignModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        rangeDesignTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Add a new RangeDesign row - edit new row
     */
    public void add() {
        // Stop any pending edit
        if (rangeDesignTable.isEditing()) {
            if (rangeDesignTable.getCellEditor() instanceof DropdownCellEditor)
                ((DropdownCellEditor)rangeDesignTable.getCellEditor()).stopCellEditing();

            if (rangeDesignTable.getCellEditor() instanceof DefaultCellEditor)
                ((DefaultCellEditor)rangeDesignTable.getCellEditor()).stopCellEditing();
        }

        // The new row goes just below the selected row, or at the top when nothing is selected.
        int rowId = 0;
        if (rangeDesignTable.getSelectedRowCount() > 0) {
            // Row exists, use next row
            rowId = rangeDesignTable.getSelectedRow();
            rowId++;
        }

        rangeDesignModel.addRow(rowId);

        setColumnSizes();
        setColumnCells();

        // Select and scroll to row
        rangeDesignTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);

        // Start editing range column
        editCell(rowId, 0);
    }

    /**
     * Save RangeDesign entries
     * 
     * @throws Exception
     */
    public void save() throws Exception {
        // Stop any pending edit
        if (rangeDesignTable.isEditing()) {
            if (rangeDesignTable.getCellEditor() instanceof DropdownCellEditor)
                ((DropdownCellEditor)rangeDesignTable.getCellEditor())
                        .stopCellEditing();

            if (rangeDesignTable.getCellEditor() instanceof DefaultCellEditor)
                ((DefaultCellEditor)rangeDesignTable.getCellEditor())
                        .stopCellEditing();
        }

        // Save rows
        try {
            rangeDesignModel.save();
        } catch (Exception e) {
            throw e;
        }

        setColumnSizes();
        setColumnCells();
    }

    /**
     * Delete the selected RangeDesign rows
     * 
     * @throws Exception
     */
    public void delete() throws Exception {
        // Stop any pending edit
        if (rangeDesignTable.isEditing()) {
            if (rangeDesignTable.getCellEditor() instanceof DropdownCellEditor)
                ((DropdownCellEditor)rangeDesignTable.getCellEditor())
                        .stopCellEditing();

            if (rangeDesignTable.getCellEditor() instanceof DefaultCellEditor)
                ((DefaultCellEditor)rangeDesignTable.getCellEditor())
                        .stopCellEditing();
        }

        int rowId = 0;

        if (rangeDesignTable.getSelectedRowCount() > 0) {
            rowId = rangeDesignTable.getSelectedRow();

            // Delete rows
            int[] selectRows = rangeDesignTable.getSelectedRows();
            // Rows are deleted from the highest selected index down so the lower indices in
            // selectRows stay valid after each removal. A failure stops the loop, and rows already
            // deleted stay deleted.
            for (int i = rangeDesignTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];

                try {
                    rangeDesignModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }

                // Reset row and column selection
                if (rangeDesignModel.getRowCount() > 0) {
                    rangeDesignTable.clearSelection();
                    // After each removal the selection moves to the row above, or stays on row 0.
                    if (rowId == 0)
                        rangeDesignTable.addRowSelectionInterval(0, 0);
                    else
                        rangeDesignTable.addRowSelectionInterval(
                                rowId - 1, rowId - 1);
                }
            }
        } else {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * Check if resultset has changed
     * 
     * @return Boolean: True if result has changed
     */
    public boolean modified() {
        return rangeDesignModel.modified();
    }

    /**
     * RangeDesign resultset model and database access
     */
    class RangeDesignModel extends AbstractTableModel {
        String query, countQuery;
        ResultSet resultSet;

        String columnNames[] = {"Range",
                "Range Design"};

        /**
         * rows holds [range name, design name] and keys holds [design ID, range ID] per displayed
         * row. Both are indexed alike, so every insert and removal must touch both.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        Vector<Integer> modifiedRows = new Vector<Integer>();

        // Record set variables
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size. firstRecordSetRow and lastRecordSetRow are 1-based positions in the full
         * result, and lastRecordSetRow is 0 before any page is loaded.
         */
        int numRecordSetRows = 50;

        /**
         * Constructor
         */
        public RangeDesignModel() {
        }

        /**
         * Create view and execute query for first record set
         * 
         * @throws Exception
         */
        public void executeQuery() throws Exception {
            String whereClause = null;

            query = " select tblRange.ID," +
                    "        tblRange.Name," +
                    "        tblRangeDesign.ID," +
                    "        tblRangeDesign.Name" +
                    " from " +
                    "  tblRangeDesign" +
                    " left join tblRange on" +
                    "\t tblRange.ID = tblRangeDesign.RangeID";

            countQuery = " select count(*)" +
                    " from " +
                    "  tblRangeDesign" +
                    " left join tblRange on " +
                    "    tblRange.ID = tblRangeDesign.RangeID";

            // Filter by range
            if (range.getSelectedIndex() > 0) {
                if (whereClause == null)
                    whereClause = " where\t tblRangeDesign.RangeID = " +
                    		getRangeID((String) range.getSelectedItem());
                else
                    whereClause += " and    tblRangeDesign.RangeID = " +
                    		getRangeID((String) range.getSelectedItem());
            }

            // The same filter goes into the count query so the total in the navigation label
            // matches the paged rows.
            if (whereClause != null) {
                query += whereClause;
                countQuery += whereClause;
            }

            // Sort by Range
            if (sortColumn == 0)
                query += " order by tblRange.Name " + sortDirection;

            // Sort by Range Design
            if (sortColumn == 1)
                query += " order by tblRangeDesign.Name " + sortDirection;

            // Get the number of records
            try {
                // A failed count is reported but paging goes on, and the label keeps the previous
                // total.
                getNumRecords();
            } catch (java.lang.Exception ex) {
                JOptionPane.showMessageDialog(Params.frame,
                        ex.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }

            // Reset view variables
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;

            // Next record set
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * Get the number of records in result set
         * 
         * @throws Exception
         */
        public void getNumRecords() throws Exception {
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

                // numRecords keeps its previous value if the count returns no row.
                if (resultSet.next())
                    numRecords = resultSet.getInt(1);

                resultSet.close();
            } catch (Exception ex) {
                throw ex;
            }
        }

        /**
         * Display next record set from resultset
         * 
         * @throws Exception
         */
        public void nextRecordSet() throws Exception {
            if (endOfRecords)
                return;

            // If the user declines or fails to save pending edits, the current page is kept. The
            // row vectors below are replaced, so unsaved edits would otherwise be lost.
            if (!Params.navigation.saveModifications())
                return;

            // New vectors are assigned rather than cleared, so the old page's rows, keys and
            // modified indices all go at once.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (Exception ex) {
                throw ex;
            }

            // The result set is reopened, and the lastRecordSetRow rows already shown are skipped.
            // After rows 1 to 50, it skips 50 and firstRecordSetRow becomes 51. On the first page
            // lastRecordSetRow is 0, and firstRecordSetRow stays 1.
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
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
         * Display previous record set from resultset
         * 
         * @throws Exception
         */
        public void previousRecordSet() throws Exception {
            if (firstRecordSetRow == 1)
                return;

            if (!Params.navigation.saveModifications())
                return;

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            } catch (Exception ex) {
                throw ex;
            }

            // Each reload reruns the query and skips rows, so the previous page starts after
            // skipping lastRecordSetRow - (numCurrentSetRows + 50) rows. For example, if rows 101
            // to 120 are shown (last 120, current 20), it skips 50, so the page is 51 to 100.
            if (firstRecordSetRow > 1) {
                // Moving back always leaves at least the page just left ahead, so the end flag is
                // cleared.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // When the bound is zero or negative, as when going back from rows 51 to 100, no
                // rows are skipped and the page starts at row 1.
                while (firstRecordSetRow
                        <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // This leaves lastRecordSetRow at the row before the new page, because
                // loadRecordSet adds one per loaded row. In the example above, 120 - 70 = 50, and
                // loading 50 rows brings it back to 100.
                lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();
        }

        /**
         * Load table rows from resultset
         * 
         * @throws Exception
         */
        private void loadRecordSet() throws Exception {
            numCurrentSetRows = 0;

            // Load current record set into rows
            for (int row = 0; row < numRecordSetRows; row++) {
                // Fewer than 50 rows remain, so this page is the last one.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }

                int rangeID = resultSet.getInt(1);
                String rangeName = resultSet.getString(2);
                int rangeDesignID = resultSet.getInt(3);
                String rangeDesignName = resultSet.getString(4);

                if (rangeName != null)
                    rangeName = rangeName.trim();
                
                if (rangeDesignName != null)
                    rangeDesignName = rangeDesignName.trim();

                // Add attributes
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(rangeName);
                newRow.addElement(rangeDesignName);
                rows.addElement(newRow);

                // ... and add the database IDs as a key vector
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Integer(rangeDesignID));
                newKey.addElement(new Integer(rangeID));
                keys.addElement(newKey);

                numCurrentSetRows += 1;
                lastRecordSetRow += 1;
            }

            // A full set may be the last one: check if any record follows
            if (!endOfRecords && !resultSet.next())
                endOfRecords = true;

            try {
                // Passing a null event makes JTable treat this as a full structure change. It
                // clears the selection and, with auto-created columns, rebuilds every TableColumn.
                // That discards the widths, renderers and editors, which is why callers run
                // setColumnSizes and setColumnCells and reselect row 0 after each reload.
                // Exceptions from listeners are swallowed.
                this.fireTableChanged(null);
            } catch (Exception e) {
            }

            // Update the navigation label with the current record range
            navigateLabel.setText("Records " +
                    getFirstRecordSetRow() + " to " +
                    getLastRecordSetRow() + " [of " +
                    getNumRecordSetRows() + "]");
        }

        /**
         * Clear resultset table model
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                this.fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Add a new RangeDesign row
         * 
         * @param rowId
         *            Row index to add row
         */
        public void addRow(int rowId) {
            int row;

            // Pending indices at or after the insert point shift up by one before the insert so
            // they keep pointing at the same rows.
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId)
                    modifiedRows.setElementAt(new Integer(row + 1), i);
            }

            // Generate a new row vector and add it to the rows
            Vector<Object> newRow = new Vector<Object>();
            // Both key elements start null so checkDBRow treats the row as new and save inserts
            // it.
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            // ... and add the database ID as a key vector
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));

            try {
                this.fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Delete RangeDesign row from database
         * 
         * @param rowId
         *            Row index to delete
         * 
         * @throws Exception
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                // Rows never saved are only removed from the grid. Saved rows are deleted from the
                // database first, unless tblJobRoomRange still refers to them.
                if (checkDBRow(rowId)) {
                    int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                    String name = (String) getValueAt(rowId, 1);
                    if (name != null)
                        name = name.trim();
                    
                    String query;
                    
                    // Check if it has been assigned to a job room
                    boolean assigned = false;
                    query = " select 0" +
                    		" from" +
                    		"   tblJobRoomRange" +
                    		" where" +
                    		"  RangeDesignID = " + ID;
                    try {
                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

                        if (resultSet.next())
                            assigned = true;

                        resultSet.close();
                    } catch (Exception ex) {
                        throw ex;
                    }
                    
                    if (assigned)
                        throw new Exception("Range design '" + name +
                                "' has been assigned to one or more job room(s)");
                    
                    String delete = " delete from" +
                    		" tblRangeDesign" +
                    		" where" +
                    		"  ID = " + ID;

                    try {
                        DatabaseManager.executeUpdate("db_statement", delete);
                    } catch (java.lang.Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception e) {
                throw e;
            }

            // Remove the row from the modified rows
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
                modifiedRows.remove(new Integer(rowId));

            int row;

            // Indices above the removed row shift down by one so they keep pointing at the same
            // rows.
            for (int i = 0; i < modifiedRows.size(); i++) {
                row = modifiedRows.elementAt(i).intValue();
                if (row > rowId)
                    modifiedRows.setElementAt(new Integer(row - 1), i);
            }

            // Remove the row and its keys
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Save rows to database
         * 
         * @throws Exception
         */
        public void save() throws Exception {
            String saveStatement = "";

            // Apply modifications to table rows.
            for (int row = 0; row < modifiedRows.size(); row++) {
                // Rows are validated and written one at a time. The first invalid or failing row
                // throws, and rows already written stay in the database. modifiedRows is then not
                // cleared, so those rows are written again on the next save.
                int rowId = modifiedRows.elementAt(row).intValue();

                // Check not NULL and not EMPTY column values
                if ((String) getValueAt(rowId, 0) == null ||
                        ((String) getValueAt(rowId, 0)).equals("")) {
                    throw new Exception("Select a range");
                }
                if ((String) getValueAt(rowId, 1) == null ||
                        ((String) getValueAt(rowId, 1)).equals("")) {
                    throw new Exception("Enter a range design");
                }

                // Key column 1 holds the range ID set by setValueAt when column 0 was edited. It
                // is 0 when the name matched no range.
                int rangeID = ((Integer)getKeyValueAt(rowId, 1)).intValue();
                String name = (String) getValueAt(rowId, 1);
                if (name != null)
                    name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

                // Create statement depending if a new or existing range design
                int ID = 0;

                try {
                    if (checkDBRow(rowId)) {
                        // Existing row - update
                        ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

                        saveStatement = " update tblRangeDesign" +
                                " set    RangeID = " + rangeID + "," +
                                "\t Name = " + name +
                                " where" +
                                "\t ID = " + ID;

                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    } else {
                        // New row - create an ID and insert row
                        try {
                            ID = (int)IDGenerator.getID("tblRangeDesign", "ID");
                            // The generated ID is stored in the key before the insert. If a later
                            // row in this save fails, this row is no longer new and a retry
                            // updates it instead of inserting it twice.
                            setKeyValueAt(new Integer(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }

                        saveStatement = " insert into tblRangeDesign" +
                                "   (ID," +
                                "    RangeID," +
                                "    Name) values (" + ID + "," +
                                rangeID + "," +
                                name + ")";
                        
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
                } catch (Exception e) {
                    throw e;
                }
            }

            // Clear modified rows vector after successful saves
            modifiedRows = new Vector<Integer>();
        }

        /**
         * Check if table row exists in database
         * 
         * @param rowId
         *            Row index to check
         * 
         * @return Boolean value if existing in database
         * 
         * @throws Exception
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;

            // A null key marks a row added in the grid. A key whose ID is no longer in
            // tblRangeDesign also counts as new, and save inserts it again with a fresh ID.
            if (getKeyValueAt(rowId, 0) != null) {
                int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

                try {
                    String query = " select 0" +
                    		" from" +
                    		"   tblRangeDesign" +
                    		" where" +
                    		"  ID = " + ID;

                    resultSet = DatabaseManager.executeQuery("db_statement", query);

                    if (resultSet.next())
                        DBrecord = true;

                    resultSet.close();
                } catch (Exception ex) {
                    throw ex;
                }
            }

            return DBrecord;
        }

        /**
         * Get first record displayed for current record set
         * 
         * @return Index of first record displayed
         */
        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        }

        /**
         * Get last record displayed for current record set
         * 
         * @return Index of last record displayed
         */
        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }

        /**
         * Get number of records displayed for current record set
         * 
         * @return Number of records in current record set
         */
        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }

        /**
         * Get total number of records in result set
         * 
         * @return Total number of records in result set
         */
        public int getNumRecordSetRows() {
            return numRecords;
        }

        /**
         * Check if end of result set reached
         * 
         * @return Boolean value if end of record set reached
         */
        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        /**
         * Get number of columns
         * 
         * @return Number of columns
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Get number of displayed rows
         * 
         * @return Number of displayed rows
         */
        public int getRowCount() {
            return rows.size();
        }

        /**
         * Get name of column
         * 
         * @param column
         *            Index of column
         * 
         * @return Column name
         */
        public String getColumnName(int column) {
            if (columnNames[column] != null)
                return columnNames[column];
            else
                return "";
        }

        /**
         * Get column object class
         * 
         * @param column
         *            Index of column
         * 
         * @return Column object class
         */
        public Class getColumnClass(int column) {
            if (column == 0)
                return String.class;
            if (column == 1)
                return String.class;

            return Object.class;
        }

        /**
         * Check if cell editable
         * 
         * @param row
         *            Row index
         * @param column
         *            Column index
         * 
         * @return Value if cell enabled for editing
         */
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        /**
         * Get value from table cell
         * 
         * @param aRow
         *            Row index
         * @param aColumn
         *            Column index
         * @return Cell value
         */
        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);

            return row.elementAt(aColumn);
        }

        /**
         * Get value used as a key
         * 
         * @param aRow
         *            Row index
         * @param aColumn
         *            Column index
         * 
         * @return Key value
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);

            return key.elementAt(aColumn);
        }

        /**
         * Set value to table cell
         * 
         * @param value
         *            Cell value
         * @param row
         *            Row index
         * @param column
         *            Column index
         */
        public void setValueAt(Object value, int row, int column) {
            // Update the modified rows vector if not yet flagged
            if (modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));

            // Change value and redraw the appropriate cell
            Vector<Object> dataRow = rows.elementAt(row);

            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);

            // Select range ID
            if (column == 0) {
                int rangeID = 0;

                if (getValueAt(row, 0) != null)
                    rangeID = getRangeID((String)getValueAt(row, 0));

                setKeyValueAt(new Integer(rangeID), row, 1);
            }
        }

        /**
         * Set value for use as a key
         * 
         * @param value
         *            Cell value
         * @param row
         *            Row value
         * @param column
         *            Column value
         */
        public void setKeyValueAt(Object value, int row, int column) {
            // Change value
            Vector<Object> keyRow = keys.elementAt(row);

            keyRow.setElementAt(value, column);
        }

        /**
         * Check if model has changed and requires a save
         * 
         * @return Boolean result if unsaved changes
         */
        public boolean modified() {
            // True while any row added or edited since the last load or save is still unsaved.
            if (modifiedRows.isEmpty())
                return false;
            else
                return true;
        }
    }
}
