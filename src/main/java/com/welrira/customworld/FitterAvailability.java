/*
 * Shows fitter availability records from the database in a paged, sortable and editable Swing
 * table, and writes the user's changes back with insert, update and delete statements. The outer
 * panel builds a fitter filter combo, the table and a back/forward navigation bar, and keeps the
 * sort column and direction that header clicks change. find() asks the inner table model to build
 * a select query and a count query from the filter and sort state, then load a first page of up to
 * 50 rows. Each later page reruns the query and skips the rows already passed. The model keeps the
 * page's display rows, a parallel vector of primary keys, and a list of edited row indexes that
 * save() turns into SQL. init() must run after construction so that the fitter name and ID lists
 * used by the filter, the fitter editor and the name-to-ID lookup are filled.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that owns the model, the table and the navigation buttons; the inner model reads this
 * panel's fitter, sortColumn, sortDirection and navigateLabel fields directly, so those fields are
 * shared state between view and model.
 */
class FitterAvailability extends JPanel {

    /**
     * Created with the panel and never replaced, so the table, the navigation listeners and find()
     * all work on this one instance.
     */
    private FitterAvailabilityModel fitterAvailabilityModel = new FitterAvailabilityModel();
    /**
     * Columns are created automatically from the model's 17 column names, which is why
     * setColumnSizes can address columns 0 to 16 before any data is loaded.
     */
    private JTable fitterAvailabilityTable = new JTable( fitterAvailabilityModel );
    /**
     * scrollRowToVisible moves this pane's viewport to bring a newly added row into view.
     */
    private JScrollPane fitterAvailabilityTableScrollPane = new JScrollPane( fitterAvailabilityTable );
    /**
     * Created in setupNavigationPanel, which the constructor calls, so it is null until then;
     * find() and clear() later change its visibility and enabled state.
     */
    private JButton navigateBack;
    private JButton navigateForward;
    /**
     * Its text is rewritten by the model after every page load, for example "Records 51 to 100 [of
     * 130]".
     */
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index used to pick the ORDER BY field in executeQuery; 0, the default, sorts by
     * surname.
     */
    private int sortColumn = 0;
    /**
     * Holds "asc" or "desc" and is appended as-is after the ORDER BY column.
     */
    private String sortDirection = "asc";
    /**
     * Filter combo; index 0 is always the blank entry added by getFitters, and that index means no
     * fitter filter.
     */
    private JComboBox fitter = new JComboBox();
    /**
     * Parallel to fitterNames: the ID at index i belongs to the name at index i, and index 0 pairs
     * ID 0 with the blank name.
     */
    private Vector fitterIDs = new Vector();
    /**
     * Formatted names in the same order as the filter combo's items; it also backs the combo used
     * as the fitter cell editor.
     */
    private Vector fitterNames = new Vector();
    /**
     * Rebuilt on every setColumnCells call and used as the editor for column 1; editCell focuses
     * it directly when column 1 is edited.
     */
    private JDatePicker fromDatePicker;
    /**
     * Rebuilt on every setColumnCells call and used as the editor for column 2; editCell focuses
     * it directly when column 2 is edited.
     */
    private JDatePicker toDatePicker;
    /**
     * Set by each editor key listener on every key press and set back to null once a Tab press has
     * been handled.
     */
    private KeyEvent lastKeyEvent;

    /**
     * Builds the layout only; no database work happens until init() or find() runs.
     */
    FitterAvailability() {

        // Call add methods for panels
        JPanel filterPanel = setupFilterPanel();
        // Runs before the navigation panel is built because it only needs the table, whose columns
        // already exist from the model.
        resultsTable();
        // Creates navigateBack and navigateForward, which every later find() and page change
        // relies on being non-null.
        JPanel navigationPanel = setupNavigationPanel();

        // Add filter and results panels
        Box workBox = Box.createVerticalBox();
        Box filterBox = Box.createHorizontalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        // Add filter, results, and navigation panels
        filterBox.add( filterPanel );
        detailBox.add( fitterAvailabilityTableScrollPane );
        navigationBox.add( navigationPanel );
        workBox.add( Box.createVerticalStrut( 10 ) );
        workBox.add( filterBox );
        workBox.add( Box.createVerticalStrut( 10 ) );
        workBox.add( detailBox );
        workBox.add( Box.createVerticalStrut( 5 ) );
        workBox.add( navigationBox );
        add( workBox );

    }

    /**
     * Styles the shared fitter combo, which stays empty until getFitters fills it, and places it
     * after a label in a left-aligned row with no gaps.
     */
    private JPanel setupFilterPanel() {

        // Set combo font and background
        fitter.setEditable( false );
        fitter.setBackground( Color.white );
        fitter.setFont( fitter.getFont().deriveFont( Font.PLAIN ) );

        // Add filter inputs to panel
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        filterPanel.add( new JLabel( "Fitter: " ) );
        filterPanel.add( fitter );

        return filterPanel;
    }

    /**
     * Sizes the table, installs column widths, renderers and editors, and hooks header clicks to a
     * database re-sort.
     */
    private void resultsTable() {

        // Set table to use most of display
        fitterAvailabilityTable.setPreferredScrollableViewportSize( new Dimension( 860, 450 ) );

        // Set column names and widths
        setColumnSizes();

        // Set column cells
        setColumnCells();

        // Set no horizontal lines
        fitterAvailabilityTable.setShowHorizontalLines( false );

        // Add listener for sorting columns
        JTableHeader th = fitterAvailabilityTable.getTableHeader();
        // Sorting is done by the database: a click only updates sortColumn and sortDirection and
        // then reruns find(), which starts again at the first page.
        th.addMouseListener( new MouseAdapter() {

            public void mouseClicked( MouseEvent e ) {

                TableColumnModel columnModel = fitterAvailabilityTable.getColumnModel();
                // getColumnIndexAtX gives -1 for a point past the last column, and the model
                // conversion keeps -1, so the check below ignores such clicks.
                int viewColumn = columnModel.getColumnIndexAtX( e.getX() );
                int column = fitterAvailabilityTable.convertColumnIndexToModel( viewColumn );
                // A double click also delivers a first event with a click count of 1, so it
                // toggles once; the second event, with count 2, is ignored.
                if ( e.getClickCount() == 1 && column != -1 ) {
                    // Clicking the current sort column flips the direction; clicking another
                    // column starts it ascending. Example: column 1 asc, click column 1 gives
                    // desc, then click column 3 gives column 3 asc.
                    if ( column == sortColumn ) {
                        if ( sortDirection.equals( "asc" ) ) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    // Reloads page one with the new ORDER BY, which discards the current page's
                    // rows after Params.navigation.saveModifications() has been consulted.
                    find();
                }

            }

        } );

    }

    /**
     * Builds two 22 by 22 icon buttons, both disabled at first; find() later shows them and
     * enables forward when more rows exist.
     */
    private JPanel setupNavigationPanel() {

        navigateBack = new JButton( Images.backIcon );
        navigateForward = new JButton( Images.forwardIcon );
        navigateBack.setToolTipText( "Previous group of records" );
        navigateForward.setToolTipText( "Next group of records" );
        navigateBack.setPreferredSize( new Dimension( 22, 22 ) );
        navigateForward.setPreferredSize( new Dimension( 22, 22 ) );
        navigateBack.setEnabled( false );
        navigateForward.setEnabled( false );
        navigateLabel.setFont( navigateLabel.getFont().deriveFont( Font.PLAIN ) );
        navigateLabel.setForeground( Color.black );

        // Add button listeners
        navigateBack.addActionListener( new ActionListener() {

            // Loads the previous page, then reapplies column setup, because loading a page fires a
            // structure change that makes the table rebuild its columns and drop their widths,
            // renderers and editors.
            public void actionPerformed( ActionEvent ae ) {

                try{
                    // Show waiting cursor
                    navigateBack.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

                    // Get previous record set
                    fitterAvailabilityModel.previousRecordSet();

                    // Revert cursor
                    navigateBack.setCursor( Cursor.getDefaultCursor() );

                    // Set column sizes and cell renderers
                    setColumnSizes();
                    // Renderers and editors must be installed again on the freshly created column
                    // objects; without this the pickers and check box renderers disappear after
                    // paging.
                    setColumnCells();

                    // Select first row
                    fitterAvailabilityTable.addRowSelectionInterval( 0, 0 );

                    // Request focus so key events can be captured
                    fitterAvailabilityTable.requestFocus();

                    // Check availability of extra matching records
                    if ( fitterAvailabilityModel.getFirstRecordSetRow() == 1 ) {
                        navigateBack.setEnabled( false );
                    } else {
                        navigateBack.setEnabled( true );
                    }
                    // Forward stays usable only while the model has not seen the end of the
                    // query's rows.
                    if ( fitterAvailabilityModel.getEndOfRecords() ) {
                        navigateForward.setEnabled( false );
                    }else {
                        navigateForward.setEnabled( true );
                    }
                } catch ( Exception e ) {
                    // Any failure from the database, the paging or the selection is reported in a
                    // dialog instead of propagating out of the event handler.
                    JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
                }
            }

        } );
        navigateForward.addActionListener( new ActionListener() {

            // Mirror of the back handler: loads the next page, reapplies column setup, selects the
            // first row and recomputes both buttons' enabled states.
            public void actionPerformed( ActionEvent ae ) {

                try{
                    // Show waiting cursor
                    navigateForward.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

                    // Get next record set
                    fitterAvailabilityModel.nextRecordSet();

                    // Revert cursor
                    navigateForward.setCursor( Cursor.getDefaultCursor() );

                    // Set column sizes and cell renderers
                    setColumnSizes();
                    setColumnCells();

                    // Select first row
                    fitterAvailabilityTable.addRowSelectionInterval( 0, 0 );

                    // Request focus so key events can be captured
                    fitterAvailabilityTable.requestFocus();

                    // Check availability of extra matching records
                    if ( fitterAvailabilityModel.getFirstRecordSetRow() == 1 ) {
                        navigateBack.setEnabled( false );
                    } else {
                        navigateBack.setEnabled( true );
                    }
                    if ( fitterAvailabilityModel.getEndOfRecords() ) {
                        navigateForward.setEnabled( false );
                    }else {
                        navigateForward.setEnabled( true );
                    }
                } catch ( Exception e ) {
                    JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
                }
            }

        } );

        // Add label and buttons to panel
        JPanel navLabelPanel = new JPanel();
        // The label sits left and the buttons right, each in its own flow panel with no gaps.
        navLabelPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        navLabelPanel.add( navigateLabel );
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) );
        navButtonPanel.add( navigateBack );
        navButtonPanel.add( navigateForward );
        JPanel navPanel = new JPanel();
        // Two equal grid columns split the bar in half between label and buttons; the zero row
        // count lets the grid add rows as needed.
        navPanel.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        navPanel.add( navLabelPanel );
        navPanel.add( navButtonPanel );

        return navPanel;
    }

    /**
     * Must run after every model structure change, because the table then recreates its columns at
     * default widths; it assumes exactly 17 columns and fails on fewer.
     */
    private void setColumnSizes() {

        // Declare a column object
        TableColumn column = null;

        // Set preferred column widths - set by content of columns
        column = fitterAvailabilityTable.getColumnModel().getColumn( 0 );
        // The fitter name column is widest at 140, the two date columns get 80, and each of the 14
        // half-day flag columns gets 40.
        column.setPreferredWidth( 140 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 1 );
        column.setPreferredWidth( 80 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 2 );
        column.setPreferredWidth( 80 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 3 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 4 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 5 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 6 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 7 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 8 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 9 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 10 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 11 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 12 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 13 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 14 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 15 );
        column.setPreferredWidth( 40 );
        column = fitterAvailabilityTable.getColumnModel().getColumn( 16 );
        column.setPreferredWidth( 40 );

        // And give header some height
        JTableHeader header = fitterAvailabilityTable.getTableHeader();
        // A 32-pixel header leaves room for the two-line HTML column names such as Mon above AM;
        // the current width is kept.
        header.setPreferredSize( new Dimension( header.getWidth(), 32 ) );

    }

    /**
     * Installs renderers and editors on the current column objects and builds new date pickers and
     * a new fitter editor each time, so it must follow every structure change, just like
     * setColumnSizes.
     */
    private void setColumnCells() {

        // Declare a renderer object
        TableCellRenderer renderer;

        // Set column header renderer
        renderer = fitterAvailabilityTable.getTableHeader().getDefaultRenderer();
        if ( renderer instanceof DefaultTableCellRenderer ) {
            ( ( DefaultTableCellRenderer )renderer ).setToolTipText( "Fitter Availability" );
            ( ( DefaultTableCellRenderer )renderer ).setHorizontalAlignment( SwingConstants.CENTER );
        }

        // Fitter column uses a combo box
        MyDefaultCellRenderer renderer0 = new MyDefaultCellRenderer();
        renderer0 = new MyDefaultCellRenderer();
        renderer0.setToolTipText( "Fitter" );
        renderer0.setHorizontalAlignment( SwingConstants.LEFT );
        // Column 0 shows the plain fitter name, left aligned.
        fitterAvailabilityTable.getColumnModel().getColumn( 0 ).setCellRenderer( renderer0 );
        // This local combo hides the filter combo field of the same name; it is built from
        // fitterNames, so it offers the names loaded by the last getFitters call, including the
        // blank entry.
        JComboBox fitter = new JComboBox( fitterNames );
        ComboBoxCellEditor comboEditor = new ComboBoxCellEditor( fitter );
        // Tab handling cycles editing through the first three columns: Tab goes from fitter to
        // From, and Shift+Tab goes from fitter back to To.
        comboEditor.addKeyListener( new KeyAdapter() {

            public void keyPressed( KeyEvent ke ) {

                lastKeyEvent = ke;
                // The Tab key is consumed so normal focus traversal does not also move focus away
                // from the table.
                if ( ke != null && ke.getKeyChar() == '\t' ) {
                    ke.consume();
                    // lastKeyEvent is the same event as ke at this point, so this reads the Shift
                    // state of the current Tab press.
                    if ( lastKeyEvent.isShiftDown() ) {
                        editCell( fitterAvailabilityTable.getSelectedRow(), 2 );
                    } else {
                        editCell( fitterAvailabilityTable.getSelectedRow(), 1 );
                    }
                    lastKeyEvent = null;
                }

            }

        } );

        // Set renderer and editor
        fitterAvailabilityTable.getColumnModel().getColumn( 0 ).setCellEditor( comboEditor );

        //Date column uses a date-picker
        DateRenderer dateRenderer1 = new DateRenderer();
        dateRenderer1.setToolTipText( "From date" );
        dateRenderer1.setHorizontalAlignment( SwingConstants.CENTER );
        // Empty From cells show as blank text; filled ones are formatted by DateRenderer.
        fitterAvailabilityTable.getColumnModel().getColumn( 1 ).setCellRenderer( dateRenderer1 );
        // Default a missing month and year to the current date on commit
        fromDatePicker = new JDatePicker() {

            public void commitEdit() {

                // Only fields that the picker's date model reports as unset are filled from
                // Params.getCurrentDate(); any error while doing so is ignored and the normal
                // commit still runs.
                if ( !dateModel.isSet( Calendar.MONTH ) ) {
                    try {
                        dateModel.set( Calendar.MONTH, Params.getCurrentDate().get( Calendar.MONTH ) );
                    } catch ( Exception e ) {
                    }
                }
                if ( !dateModel.isSet( Calendar.YEAR ) ) {
                    try {
                        dateModel.set( Calendar.YEAR, Params.getCurrentDate().get( Calendar.YEAR ) );
                    } catch ( Exception e ) {
                    }
                }
                // The parent commit runs last, so it sees the completed date.
                super.commitEdit();

            }

        };
        // The editor parses and shows dates in the short style, while DateRenderer shows cells in
        // the default style.
        fromDatePicker.setDateFormat( DateFormat.SHORT );
        fromDatePicker.setEditable( true );
        fromDatePicker.addKeyListener( new KeyAdapter() {

            // From column Tab order: Tab goes on to To, and Shift+Tab goes back to fitter.
            public void keyPressed( KeyEvent ke ) {

                lastKeyEvent = ke;
                if ( ke != null && ke.getKeyChar() == '\t' ) {
                    ke.consume();
                    if ( lastKeyEvent.isShiftDown() ) {
                        editCell( fitterAvailabilityTable.getSelectedRow(), 0 );
                    } else {
                        editCell( fitterAvailabilityTable.getSelectedRow(), 2 );
                    }
                    lastKeyEvent = null;
                }

            }

        } );
        // Wrapping the picker as the column editor means that editing column 1 shows this picker,
        // which is why editCell can focus fromDatePicker directly.
        TableCellEditor dateEditor = JDatePicker.createTableCellEditor( fromDatePicker );
        fitterAvailabilityTable.getColumnModel().getColumn( 1 ).setCellEditor( dateEditor );

        //Date column uses a date-picker
        DateRenderer dateRenderer2 = new DateRenderer();
        dateRenderer2.setToolTipText( "To date" );
        dateRenderer2.setHorizontalAlignment( SwingConstants.CENTER );
        fitterAvailabilityTable.getColumnModel().getColumn( 2 ).setCellRenderer( dateRenderer2 );
        // Default a missing month and year to the current date on commit
        toDatePicker = new JDatePicker() {

            public void commitEdit() {

                if ( !dateModel.isSet( Calendar.MONTH ) ) {
                    try {
                        dateModel.set( Calendar.MONTH, Params.getCurrentDate().get( Calendar.MONTH ) );
                    } catch ( Exception e ) {
                    }
                }
                if ( !dateModel.isSet( Calendar.YEAR ) ) {
                    try {
                        dateModel.set( Calendar.YEAR, Params.getCurrentDate().get( Calendar.YEAR ) );
                    } catch ( Exception e ) {
                    }
                }
                super.commitEdit();

            }

        };
        toDatePicker.setDateFormat( DateFormat.SHORT );
        toDatePicker.setEditable( true );
        toDatePicker.addKeyListener( new KeyAdapter() {

            // To column Tab order wraps round: Tab returns to fitter, and Shift+Tab goes back to
            // From.
            public void keyPressed( KeyEvent ke ) {

                lastKeyEvent = ke;
                if ( ke != null && ke.getKeyChar() == '\t' ) {
                    ke.consume();
                    if ( lastKeyEvent.isShiftDown() ) {
                        editCell( fitterAvailabilityTable.getSelectedRow(), 1 );
                    } else {
                        editCell( fitterAvailabilityTable.getSelectedRow(), 0 );
                    }
                    lastKeyEvent = null;
                }

            }

        } );
        // The shared variable is reused for the To editor; column 1 already holds its own editor,
        // so that one is unaffected.
        dateEditor = JDatePicker.createTableCellEditor( toDatePicker );
        fitterAvailabilityTable.getColumnModel().getColumn( 2 ).setCellEditor( dateEditor );

        // MonAM column uses check box renderer
        CheckBoxRenderer renderer3 = new CheckBoxRenderer();
        renderer3.setToolTipText( "Available on monday AM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 3 ).setCellRenderer( renderer3 );

        // MonPM column uses check box renderer
        CheckBoxRenderer renderer4 = new CheckBoxRenderer();
        renderer4.setToolTipText( "Available on monday PM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 4 ).setCellRenderer( renderer4 );

        // TueAM column uses check box renderer
        CheckBoxRenderer renderer5 = new CheckBoxRenderer();
        renderer5.setToolTipText( "Available on tuesday AM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 5 ).setCellRenderer( renderer5 );

        // TuePM column uses check box renderer
        CheckBoxRenderer renderer6 = new CheckBoxRenderer();
        renderer6.setToolTipText( "Available on tuesday PM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 6 ).setCellRenderer( renderer6 );

        // WedAM column uses check box renderer
        CheckBoxRenderer renderer7 = new CheckBoxRenderer();
        renderer7.setToolTipText( "Available on wednesday AM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 7 ).setCellRenderer( renderer7 );

        // WedPM column uses check box renderer
        CheckBoxRenderer renderer8 = new CheckBoxRenderer();
        renderer8.setToolTipText( "Available on wednesday PM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 8 ).setCellRenderer( renderer8 );

        // ThuAM column uses check box renderer
        CheckBoxRenderer renderer9 = new CheckBoxRenderer();
        renderer9.setToolTipText( "Available on thursday AM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 9 ).setCellRenderer( renderer9 );

        // ThuPM column uses check box renderer
        CheckBoxRenderer renderer10 = new CheckBoxRenderer();
        renderer10.setToolTipText( "Available on thursday PM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 10 ).setCellRenderer( renderer10 );

        // FriAM column uses check box renderer
        CheckBoxRenderer renderer11 = new CheckBoxRenderer();
        renderer11.setToolTipText( "Available on friday AM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 11 ).setCellRenderer( renderer11 );

        // FriPM column uses check box renderer
        CheckBoxRenderer renderer12 = new CheckBoxRenderer();
        renderer12.setToolTipText( "Available on friday PM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 12 ).setCellRenderer( renderer12 );

        // SatAM column uses check box renderer
        CheckBoxRenderer renderer13 = new CheckBoxRenderer();
        renderer13.setToolTipText( "Available on saturday AM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 13 ).setCellRenderer( renderer13 );

        // SatPM column uses check box renderer
        CheckBoxRenderer renderer14 = new CheckBoxRenderer();
        renderer14.setToolTipText( "Available on saturday PM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 14 ).setCellRenderer( renderer14 );

        // SunAM column uses check box renderer
        CheckBoxRenderer renderer15 = new CheckBoxRenderer();
        renderer15.setToolTipText( "Available on sunday AM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 15 ).setCellRenderer( renderer15 );

        // SunPM column uses check box renderer
        CheckBoxRenderer renderer16 = new CheckBoxRenderer();
        renderer16.setToolTipText( "Available on sunday PM" );
        fitterAvailabilityTable.getColumnModel().getColumn( 16 ).setCellRenderer( renderer16 );

    }

    private void scrollRowToVisible( int row ) {

        // Places the row's first cell at the top-left of the visible area, spacing included, and
        // then repaints the whole frame.
        JViewport viewport = fitterAvailabilityTableScrollPane.getViewport();
        Rectangle rect = fitterAvailabilityTable.getCellRect( row, 0, true );
        viewport.setViewPosition( rect.getLocation() );
        Params.frame.repaint();

    }

    /**
     * Selects the given row, starts editing the given column and puts keyboard focus into that
     * column's editor component.
     */
    private void editCell( final int row, final int column ) {

        // Defer until pending events have been processed
        EventQueue.invokeLater( new Runnable() {

            public void run() {

                // Clearing first leaves only the target row selected, since
                // addRowSelectionInterval adds to any existing selection.
                fitterAvailabilityTable.clearSelection();
                fitterAvailabilityTable.addRowSelectionInterval( row, row );
                fitterAvailabilityTable.editCellAt( row, column );
                fitterAvailabilityTable.requestFocus();
                // Each column kind has its own editor type: the combo editor for column 0, the two
                // pickers for the dates, and the table's default Boolean editor for the flag
                // columns.
                if ( column == 0 ) {
                    ( ( ComboBoxCellEditor )fitterAvailabilityTable.getCellEditor( row, column ) ).getComponent().requestFocus();
                } else if ( column == 1 ) {
                    fromDatePicker.requestFocus();
                } else if ( column == 2 ) {
                    toDatePicker.requestFocus();
                } else {
                    ( ( DefaultCellEditor )fitterAvailabilityTable.getCellEditor( row, column ) ).getComponent().requestFocus();
                }

            }

        } );

    }

    /**
     * Reverse of getFitterID: finds the ID's position in fitterIDs and returns the name at the
     * same position; an ID not in the list gives index -1, and elementAt then throws.
     */
    private String getFitterName( Integer fitterID ) {

        // Get combo box item matching the passed fitter ID
        String fitterName = null;
        // indexOf compares with equals, so an Integer holding the same value matches even when it
        // is a different object.
        int i = fitterIDs.indexOf( fitterID );
        fitterName = ( String )fitterNames.elementAt( i );
        return fitterName;

    }

    /**
     * Looks up the name's position in fitterNames and returns the ID at the same index; an unknown
     * name, or the blank entry, gives 0.
     */
    private int getFitterID( String fitterName ) {

        // Get fitter ID from the passed fitter name
        Integer fitterID = new Integer( 0 );
        // Get list position matching the passed fitter name
        int i = fitterNames.indexOf( fitterName );
        if ( i >= 0 ) {
            fitterID = ( Integer )fitterIDs.elementAt( i );
        }
        return fitterID.intValue();

    }

    /**
     * Reloads the fitter lists from the employee table, keeping the filter combo, fitterIDs and
     * fitterNames aligned index for index.
     */
    private void getFitters() throws Exception {

        // Get all ids and fitternames
        fitter.removeAllItems();
        fitterIDs.removeAllElements();
        fitterNames.removeAllElements();
        // Add a blank entry
        fitter.addItem( "" );
        fitterIDs.addElement( new Integer( 0 ) );
        fitterNames.addElement( "" );

        // Selects employees whose Department equals 3, ordered by forenames then surname, which
        // fixes the order of the combo items.
        String query = " select ID,"
        + "\t Forenames,"
        + "        Surname from"
        + "\t tblEmployee where "
        + " Department = 3 order by Forenames,Surname";

        try {
            ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
            while ( resultSet.next() ) {
                int fitterID = resultSet.getInt( 1 );
                String forenames = resultSet.getString( 2 );
                String surname = resultSet.getString( 3 );
                // Trimming removes padding around the stored names; a null part stays null and is
                // passed to formatName as is.
                if ( forenames != null ) {
                    forenames = forenames.trim();
                }
                if ( surname != null ) {
                    surname = surname.trim();
                }
                // Built with the same formatName call that loadRecordSet uses, so names in table
                // rows match combo items exactly, which getFitterID needs when saving.
                String fitterName =
                Params.formatName( "", forenames, surname );
                fitter.addItem( fitterName );
                fitterIDs.addElement( new Integer( fitterID ) );
                fitterNames.addElement( fitterName );
            }
            resultSet.close();
        } catch ( Exception ex ) {
            throw ex;
        }
        // Keeps the width the combo computed for its longest item but fixes its height at 20
        // pixels.
        fitter.setPreferredSize( new Dimension( ( int )fitter.getPreferredSize().getWidth(), 20 ) );

    }

    /**
     * Must be called once the panel is built; a failure while loading fitters is reported, and
     * find() still runs without a fitter filter.
     */
    public void init() {

        // Populate fitter combo and load records
        try {
            getFitters();
        } catch ( Exception ex ) {
            JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }
        find();

    }

    /**
     * Selecting index 0 picks the blank entry, so the next find() returns every fitter; this
     * throws while the combo is still empty.
     */
    public void clearFilter() {

        // Clear filter input values
        fitter.setSelectedIndex( 0 );

    }

    /**
     * Empties the in-memory table without touching the database, then reapplies column setup
     * because clear() fires a structure change.
     */
    public void clear() {

        // Clear filter and table
        clearFilter();
        fitterAvailabilityModel.clear();
        setColumnSizes();
        setColumnCells();

        // Hide result set navigation buttons
        navigateBack.setVisible( false );
        navigateForward.setVisible( false );
        navigateLabel.setVisible( false );

    }

    /**
     * Runs the model's query for the current filter and sort, reapplies column setup, then shows
     * or hides the navigation controls depending on whether any rows came back.
     */
    public void find() {

        // The wait cursor is set on the frame, the panel and the header separately, since each can
        // show its own cursor.
        Params.frame.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        fitterAvailabilityTable.getTableHeader().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));

        // Get new model and update view
        try {
            // A query failure is reported and the method carries on with whatever rows the model
            // now holds.
            fitterAvailabilityModel.executeQuery();
        } catch ( Exception e ) {
            JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

        // Reset column widths and cell values
        setColumnSizes();
        setColumnCells();

        // Check if records found
        if ( fitterAvailabilityModel.getRowCount() < 1 ) {

            // Clear table
            fitterAvailabilityModel.clear();
            fitterAvailabilityModel.clear();
            setColumnSizes();
            setColumnCells();

            // Hide result set navigation buttons
            navigateBack.setVisible( false );
            navigateForward.setVisible( false );
            navigateLabel.setVisible( false );

            // Status text goes to the shared Params.navigation object instead of this panel.
            Params.navigation.setStatus( "No matching entries found" );
        } else {

            // Select first row
            fitterAvailabilityTable.addRowSelectionInterval( 0, 0 );

            // Request focus so key events can be captured
            fitterAvailabilityTable.requestFocus();

            // Show result set navigation buttons
            navigateBack.setVisible( true );
            navigateForward.setVisible( true );
            navigateLabel.setVisible( true );

            // Set disabled if all matches are displayed
            navigateBack.setEnabled( false );
            if ( !fitterAvailabilityModel.getEndOfRecords() ) {
                navigateForward.setEnabled( true );
            }

        }

        // Restores the three cursors that were set to wait at the start.
        Params.frame.setCursor( Cursor.getDefaultCursor() );
        setCursor( Cursor.getDefaultCursor() );
        fitterAvailabilityTable.getTableHeader().setCursor( Cursor.getDefaultCursor() );

    }

    /**
     * Inserts an empty row under the selected row, or at the top when nothing is selected, and
     * starts editing its fitter cell.
     */
    public void add() {

        // Stop editing
        if ( fitterAvailabilityTable.isEditing() ) {
            ( ( DefaultCellEditor )fitterAvailabilityTable.getCellEditor() ).stopCellEditing();
        }

        // Get selected row to tie insert row position
        int rowId = 0;
        // Example: with row 4 selected the new row goes in at 5; with no selection it goes in at
        // 0.
        if ( fitterAvailabilityTable.getSelectedRowCount() > 0 ) {

            rowId = fitterAvailabilityTable.getSelectedRow();
            // Insert below a selected row
            rowId++;
        }

        // Add new row
        fitterAvailabilityModel.addRow( rowId );

        // Reset column widths and cell values
        setColumnSizes();
        // The insert fired a structure change, which also cleared the selection, so columns are
        // set up again and the new row is then selected alone.
        setColumnCells();

        // Select the inserted row
        fitterAvailabilityTable.addRowSelectionInterval( rowId, rowId );

        // Ensure row is visible
        scrollRowToVisible( rowId );

        // Start input from first field
        editCell( rowId, 0 );

    }

    /**
     * Writes every modified row to the database through the model; any failure propagates to the
     * caller with the remaining edits still marked.
     */
    public void save() throws Exception {

        // Stop editing
        if ( fitterAvailabilityTable.isEditing() ) {
            ( ( DefaultCellEditor )fitterAvailabilityTable.getCellEditor() ).stopCellEditing();
        }

        // Save new table model
        try {
            fitterAvailabilityModel.save();
        } catch ( Exception e ) {
            throw e;
        }

        // Reset column widths
        setColumnSizes();
        setColumnCells();

    }

    /**
     * Deletes every selected row from the model, and from the database when the row is stored
     * there, then selects a row near the last one deleted.
     */
    public void delete() throws Exception {

        // Stop editing
        if ( fitterAvailabilityTable.isEditing() ) {
            ( ( DefaultCellEditor )fitterAvailabilityTable.getCellEditor() ).stopCellEditing();
        }

        // Get selected row to delete
        int rowId = 0;
        if ( fitterAvailabilityTable.getSelectedRowCount() > 0 ) {
            rowId = fitterAvailabilityTable.getSelectedRow();

            // Get the selected rows
            int[] selectRows = fitterAvailabilityTable.getSelectedRows();

            // Delete each row selected, working backwards in array so deletes happen from last row to first
            for( int i = fitterAvailabilityTable.getSelectedRowCount() - 1; i >= 0; i-- ) {
                rowId = selectRows[i];

                // Delete the selected row
                try {
                    // A database failure propagates at once; rows already deleted stay deleted and
                    // the rest stay in the table.
                    fitterAvailabilityModel.deleteRow( rowId );
                } catch ( Exception e ) {
                    throw e;
                }

                // The row before the deleted one is selected, or row 0 when the first row was
                // deleted, as long as any rows remain.
                if ( fitterAvailabilityModel.getRowCount() > 0 ) {
                    // Clear previous and select the row preceding deleted row
                    fitterAvailabilityTable.clearSelection();
                    if ( rowId == 0 ) {
                        fitterAvailabilityTable.addRowSelectionInterval( 0, 0 );
                    } else {
                        fitterAvailabilityTable.addRowSelectionInterval( rowId - 1, rowId - 1 );
                    }
                }
            }
        } else {
            // Thrown when nothing is selected so the caller can report it.
            throw new Exception( "No Row Selected" );
        }

    }

    /**
     * Reports whether unsaved edits exist; an exception while checking also counts as modified, so
     * the caller leans towards asking about the changes.
     */
    public boolean modified() {

        // Check cancel on exit required
        boolean modified = false;
        try {
            if ( fitterAvailabilityModel.modified() ) {
                modified = true;
            }
        } catch ( Exception ex ) {
            modified = true;
        }
        return modified;

    }

    // This table tableModel is based on AbstractTableModel
    class FitterAvailabilityModel extends AbstractTableModel {

        /**
         * Full select with filter and ORDER BY, kept so every page change can run it again from
         * the start.
         */
        String query;
        /**
         * Same joins and filter as query but with no ordering; it yields only the total used in
         * the navigation label.
         */
        String countQuery;
        /**
         * Shared by every query in the model, including checkDBRow, and reassigned each time a
         * query runs.
         */
        ResultSet resultSet;
        /**
         * Seventeen HTML headers fix the column count; the line break in the half-day headers is
         * why the header is made 32 pixels high.
         */
        String[] columnNames = { "<html><div align=center>Fitter</div></html>",
        "<html><div align=center>From</div></html>",
        "<html><div align=center>To</div></html>",
        "<html><div align=center>Mon<br>AM</div></html>",
        "<html><div align=center>Mon<br>PM</div></html>",
        "<html><div align=center>Tue<br>AM</div></html>",
        "<html><div align=center>Tue<br>PM</div></html>",
        "<html><div align=center>Wed<br>AM</div></html>",
        "<html><div align=center>Wed<br>PM</div></html>",
        "<html><div align=center>Thu<br>AM</div></html>",
        "<html><div align=center>Thu<br>PM</div></html>",
        "<html><div align=center>Fri<br>AM</div></html>",
        "<html><div align=center>Fri<br>PM</div></html>",
        "<html><div align=center>Sat<br>AM</div></html>",
        "<html><div align=center>Sat<br>PM</div></html>",
        "<html><div align=center>Sun<br>AM</div></html>",
        "<html><div align=center>Sun<br>PM</div></html>" };
        /**
         * Each element is a Vector of 17 cells in column order: the name String, two date cells
         * that may be null, then 14 Booleans.
         */
        Vector rows = new Vector();
        /**
         * Parallel to rows; each element is a one-item Vector holding the record's Long ID, or
         * null for a row added but not yet saved.
         */
        Vector keys = new Vector();
        /**
         * Integer indexes of rows edited or added since the last load or save; addRow and
         * deleteRow shift them so they keep pointing at the same rows.
         */
        Vector modifiedRows = new Vector();
        /**
         * True once the query has no rows beyond the current page; reset by executeQuery and
         * previousRecordSet.
         */
        boolean endOfRecords = false;
        /**
         * One-based number of the first record on the current page. Example: the second page of 50
         * has firstRecordSetRow 51.
         */
        int firstRecordSetRow = 1;
        /**
         * One-based number of the last record on the current page, or 0 before any page is loaded;
         * nextRecordSet skips this many rows.
         */
        int lastRecordSetRow = 0;
        /**
         * Total from the count query, shown after "of" in the navigation label.
         */
        int numRecords = 0;
        /**
         * Rows on the current page, used by previousRecordSet to work out how far back to go.
         */
        int numCurrentSetRows = 0;
        /**
         * Page size: each page holds at most 50 rows.
         */
        int numRecordSetRows = 50;

        public FitterAvailabilityModel() {
        }

        /**
         * Builds the select and count queries from the current filter and sort, reads the total,
         * resets paging to the start and loads the first page.
         */
        public void executeQuery() throws Exception {

            String whereClause = null;

            query = " select tblFitterAvailability.ID,"
            + "\t tblEmployee.Forenames,"
            + "\t tblEmployee.Surname, "
            + "       tblFitterAvailability.FromDate, "
            + "       tblFitterAvailability.ToDate, "
            + "       tblFitterAvailability.AvailableMonAM, "
            + "       tblFitterAvailability.AvailableMonPM, "
            + "       tblFitterAvailability.AvailableTueAM, "
            + "       tblFitterAvailability.AvailableTuePM, "
            + "       tblFitterAvailability.AvailableWedAM, "
            + "       tblFitterAvailability.AvailableWedPM, "
            + "       tblFitterAvailability.AvailableThuAM, "
            + "       tblFitterAvailability.AvailableThuPM, "
            + "       tblFitterAvailability.AvailableFriAM, "
            + "       tblFitterAvailability.AvailableFriPM, "
            + "       tblFitterAvailability.AvailableSatAM, "
            + "       tblFitterAvailability.AvailableSatPM, "
            + "       tblFitterAvailability.AvailableSunAM, "
            + "       tblFitterAvailability.AvailableSunPM "
            + "from   tblFitterAvailability "
            + "left join tblEmployee on "
            + "    tblEmployee.ID = tblFitterAvailability.EmployeeID";
            countQuery = " select count(*) "
            + "from   tblFitterAvailability "
            + "left join tblEmployee on "
            + "    tblEmployee.ID = tblFitterAvailability.EmployeeID";

            // Set where clause for filter criteria
            if ( fitter.getSelectedIndex() > 0 ) {
                if ( whereClause == null ) {
                    whereClause = " where tblFitterAvailability.EmployeeID = " + getFitterID( ( String )fitter.getSelectedItem() );
                } else {
                    whereClause = whereClause + " and tblFitterAvailability.EmployeeID = " + getFitterID( ( String )fitter.getSelectedItem() );
                }
            }
            // The same WHERE clause goes on both queries, so the count matches the rows that the
            // select pages through.
            if ( whereClause != null ) {
                query = query + whereClause;
                countQuery = countQuery + whereClause;
            }

            // Sort by selected column
            if ( sortColumn == 0 ) {
                query = query + " order by tblEmployee.Surname " + sortDirection;
            }
            if ( sortColumn == 1 ) {
                query = query + " order by tblFitterAvailability.FromDate " + sortDirection;
            }
            if ( sortColumn == 2 ) {
                query = query + " order by tblFitterAvailability.ToDate " + sortDirection;
            }
            if ( sortColumn == 3 ) {
                query = query + " order by tblFitterAvailability.AvailableMonAM " + sortDirection;
            }
            if ( sortColumn == 4 ) {
                query = query + " order by tblFitterAvailability.AvailableMonPM " + sortDirection;
            }
            if ( sortColumn == 5 ) {
                query = query + " order by tblFitterAvailability.AvailableTueAM " + sortDirection;
            }
            if ( sortColumn == 6 ) {
                query = query + " order by tblFitterAvailability.AvailableTuePM " + sortDirection;
            }
            if ( sortColumn == 7 ) {
                query = query + " order by tblFitterAvailability.AvailableWedAM " + sortDirection;
            }
            if ( sortColumn == 8 ) {
                query = query + " order by tblFitterAvailability.AvailableWedPM " + sortDirection;
            }
            if ( sortColumn == 9 ) {
                query = query + " order by tblFitterAvailability.AvailableThuAM " + sortDirection;
            }
            if ( sortColumn == 10 ) {
                query = query + " order by tblFitterAvailability.AvailableThuPM " + sortDirection;
            }
            if ( sortColumn == 11 ) {
                query = query + " order by tblFitterAvailability.AvailableFriAM " + sortDirection;
            }
            if ( sortColumn == 12 ) {
                query = query + " order by tblFitterAvailability.AvailableFriPM " + sortDirection;
            }
            if ( sortColumn == 13 ) {
                query = query + " order by tblFitterAvailability.AvailableSatAM " + sortDirection;
            }
            if ( sortColumn == 14 ) {
                query = query + " order by tblFitterAvailability.AvailableSatPM " + sortDirection;
            }
            if ( sortColumn == 15 ) {
                query = query + " order by tblFitterAvailability.AvailableSunAM " + sortDirection;
            }
            if ( sortColumn == 16 ) {
                query = query + " order by tblFitterAvailability.AvailableSunPM " + sortDirection;
            }

            // Get total number of records to show
            try {
                getNumRecords();
            } catch ( Exception ex ) {
                JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
            }

            // Reset first row and rewind resultset
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;

            // Get the first set of records
            try {
                // nextRecordSet can also return without loading when
                // Params.navigation.saveModifications() returns false.
                nextRecordSet();
            } catch ( Exception e ) {
                throw e;
            }

        }

        /**
         * Stores the first column of the count query's first row in numRecords; if no row comes
         * back, the old total is kept.
         */
        public void getNumRecords() throws Exception {

            // Count the matching records
            try {
                resultSet = DatabaseManager.executeQuery( "db_statement", countQuery );
                if ( resultSet.next() ) {
                    numRecords = resultSet.getInt( 1 );
                }
                resultSet.close();
            } catch ( Exception ex ) {
                throw ex;
            }

        }

        /**
         * Loads the page after the current one by running the full query again and skipping every
         * row already shown, since no result set stays open between pages.
         */
        public void nextRecordSet() throws Exception {

            // If at end of result set or modifications callback fails return
            if ( endOfRecords ) {
                return;
            }
            // The check comes before the vectors are replaced, so a refusal leaves the current
            // rows and their unsaved edits in place.
            if ( !Params.navigation.saveModifications() ) {
                return;
            }

            // Initialise vectors
            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector();

            // Open result set
            try {
                resultSet = DatabaseManager.executeQuery( "db_statement", query );
            } catch ( Exception ex ) {
                throw ex;
            }

            // Skip to next set of records
            if ( lastRecordSetRow > 0 ) {
                firstRecordSetRow = 1;
                while ( firstRecordSetRow <= lastRecordSetRow ) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            // Load the next set of records
            try {
                // loadRecordSet continues from the skip position and raises lastRecordSetRow by
                // the number of rows it reads.
                loadRecordSet();
            } catch ( Exception e ) {
                throw e;
            }
            resultSet.close();

        }

        /**
         * Loads the page before the current one by running the query again and skipping to the
         * start of that page.
         */
        public void previousRecordSet() throws Exception {

            // If at first record or modifications callback fails return
            if ( firstRecordSetRow == 1 ) {
                return;
            }
            // As in nextRecordSet, a refusal from Params.navigation.saveModifications() leaves the
            // current page and its edits untouched.
            if ( !Params.navigation.saveModifications() ) {
                return;
            }

            // Initialise vectors
            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector();

            // Open result set
            try {
                resultSet = DatabaseManager.executeQuery( "db_statement", query );
            } catch ( Exception ex ) {
                throw ex;
            }

            // Skip to previous set of records
            if ( firstRecordSetRow > 1 ) {
                // Moving back always leaves rows after the new page, so the end flag is cleared
                // and forward becomes available again.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Skips lastRecordSetRow minus the current page's rows minus one page size.
                // Example: showing records 101 to 130 (30 rows), it skips 130 - 80 = 50 rows, so
                // records 51 to 100 load next.
                while ( firstRecordSetRow <= lastRecordSetRow - ( numCurrentSetRows + numRecordSetRows ) ) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow is set to the count of skipped rows so that loadRecordSet's
                // increments end on the new page's last record.
                lastRecordSetRow = lastRecordSetRow - ( numCurrentSetRows + numRecordSetRows );
            }

            // Load the previous set of records
            try {
                loadRecordSet();
            } catch ( Exception e ) {
                throw e;
            }
            resultSet.close();

        }

        /**
         * Reads up to one page of rows from the current result set position into new display rows
         * and keys, sets the end flag, fires a structure change and updates the navigation label.
         */
        private void loadRecordSet() throws Exception {

            // Declare column string values
            LightDateField fromDate = new LightDateField();
            LightDateField toDate = new LightDateField();

            // Set date display format
            fromDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
            toDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );

            long ID;
            String fitterForenames;
            String fitterSurname;
            String fitterName;
            String availableMonAMStr;
            String availableMonPMStr;
            String availableTueAMStr;
            String availableTuePMStr;
            String availableWedAMStr;
            String availableWedPMStr;
            String availableThuAMStr;
            String availableThuPMStr;
            String availableFriAMStr;
            String availableFriPMStr;
            String availableSatAMStr;
            String availableSatPMStr;
            String availableSunAMStr;
            String availableSunPMStr;
            boolean availableMonAM;
            boolean availableMonPM;
            boolean availableTueAM;
            boolean availableTuePM;
            boolean availableWedAM;
            boolean availableWedPM;
            boolean availableThuAM;
            boolean availableThuPM;
            boolean availableFriAM;
            boolean availableFriPM;
            boolean availableSatAM;
            boolean availableSatPM;
            boolean availableSunAM;
            boolean availableSunPM;

            // Only the per-page count restarts at zero; lastRecordSetRow carries on from the skip
            // position so it ends on the page's last record number.
            numCurrentSetRows = 0;
            // Load records up to number of rows in a record set
            for ( int row = 0; row < numRecordSetRows; row++ ) {

                // Stop if no more records
                if ( !resultSet.next() ) {

                    // Running out of rows before the page is full marks the end, which disables
                    // forward.
                    endOfRecords = true;
                    break;
                }

                // Column positions follow the select list: 1 is the ID, 2 and 3 the name parts, 4
                // and 5 the dates, and 6 to 19 the half-day flags from Monday AM to Sunday PM.
                ID = resultSet.getLong( 1 );
                fitterForenames = resultSet.getString( 2 );
                fitterSurname = resultSet.getString( 3 );
                fromDate.setDate( resultSet.getDate( 4 ) );
                toDate.setDate( resultSet.getDate( 5 ) );
                availableMonAMStr = resultSet.getString( 6 );
                availableMonPMStr = resultSet.getString( 7 );
                availableTueAMStr = resultSet.getString( 8 );
                availableTuePMStr = resultSet.getString( 9 );
                availableWedAMStr = resultSet.getString( 10 );
                availableWedPMStr = resultSet.getString( 11 );
                availableThuAMStr = resultSet.getString( 12 );
                availableThuPMStr = resultSet.getString( 13 );
                availableFriAMStr = resultSet.getString( 14 );
                availableFriPMStr = resultSet.getString( 15 );
                availableSatAMStr = resultSet.getString( 16 );
                availableSatPMStr = resultSet.getString( 17 );
                availableSunAMStr = resultSet.getString( 18 );
                availableSunPMStr = resultSet.getString( 19 );

                // Trimmed the same way as in getFitters so that the formatted name matches a combo
                // item exactly.
                if ( fitterForenames != null ) {
                    fitterForenames = fitterForenames.trim();
                }
                if ( fitterSurname != null ) {
                    fitterSurname = fitterSurname.trim();
                }
                fitterName =
                Params.formatName( "", fitterForenames, fitterSurname );
                availableMonAM = false;
                availableMonPM = false;
                availableTueAM = false;
                availableTuePM = false;
                availableWedAM = false;
                availableWedPM = false;
                availableThuAM = false;
                availableThuPM = false;
                availableFriAM = false;
                availableFriPM = false;
                availableSatAM = false;
                availableSatPM = false;
                availableSunAM = false;
                availableSunPM = false;

                // Only the exact text "T" means available; null, "F" and any other value, even a
                // lower-case "t", leave the flag false.
                if ( availableMonAMStr != null ) {
                    if ( availableMonAMStr.equals( "T" ) ) {
                        availableMonAM = true;
                    }
                }
                if ( availableMonPMStr != null ) {
                    if ( availableMonPMStr.equals( "T" ) ) {
                        availableMonPM = true;
                    }
                }
                if ( availableTueAMStr != null ) {
                    if ( availableTueAMStr.equals( "T" ) ) {
                        availableTueAM = true;
                    }
                }
                if ( availableTuePMStr != null ) {
                    if ( availableTuePMStr.equals( "T" ) ) {
                        availableTuePM = true;
                    }
                }
                if ( availableWedAMStr != null ) {
                    if ( availableWedAMStr.equals( "T" ) ) {
                        availableWedAM = true;
                    }
                }
                if ( availableWedPMStr != null ) {
                    if ( availableWedPMStr.equals( "T" ) ) {
                        availableWedPM = true;
                    }
                }
                if ( availableThuAMStr != null ) {
                    if ( availableThuAMStr.equals( "T" ) ) {
                        availableThuAM = true;
                    }
                }
                if ( availableThuPMStr != null ) {
                    if ( availableThuPMStr.equals( "T" ) ) {
                        availableThuPM = true;
                    }
                }
                if ( availableFriAMStr != null ) {
                    if ( availableFriAMStr.equals( "T" ) ) {
                        availableFriAM = true;
                    }
                }
                if ( availableFriPMStr != null ) {
                    if ( availableFriPMStr.equals( "T" ) ) {
                        availableFriPM = true;
                    }
                }
                if ( availableSatAMStr != null ) {
                    if ( availableSatAMStr.equals( "T" ) ) {
                        availableSatAM = true;
                    }
                }
                if ( availableSatPMStr != null ) {
                    if ( availableSatPMStr.equals( "T" ) ) {
                        availableSatPM = true;
                    }
                }
                if ( availableSunAMStr != null ) {
                    if ( availableSunAMStr.equals( "T" ) ) {
                        availableSunAM = true;
                    }
                }
                if ( availableSunPMStr != null ) {
                    if ( availableSunPMStr.equals( "T" ) ) {
                        availableSunPM = true;
                    }
                }

                // Set new row details to show in the table
                Vector newRow = new Vector();
                newRow.addElement( fitterName );
                // A date field with empty text is stored as null, which DateRenderer shows as a
                // blank cell; otherwise the field's date value is stored.
                if ( fromDate.getText().equals( "" ) ) {
                    newRow.addElement( null );
                } else {
                    newRow.addElement( fromDate.getDate().getTime() );
                }
                if ( toDate.getText().equals( "" ) ) {
                    newRow.addElement( null );
                } else {
                    newRow.addElement( toDate.getDate().getTime() );
                }
                newRow.addElement( new Boolean( availableMonAM ) );
                newRow.addElement( new Boolean( availableMonPM ) );
                newRow.addElement( new Boolean( availableTueAM ) );
                newRow.addElement( new Boolean( availableTuePM ) );
                newRow.addElement( new Boolean( availableWedAM ) );
                newRow.addElement( new Boolean( availableWedPM ) );
                newRow.addElement( new Boolean( availableThuAM ) );
                newRow.addElement( new Boolean( availableThuPM ) );
                newRow.addElement( new Boolean( availableFriAM ) );
                newRow.addElement( new Boolean( availableFriPM ) );
                newRow.addElement( new Boolean( availableSatAM ) );
                newRow.addElement( new Boolean( availableSatPM ) );
                newRow.addElement( new Boolean( availableSunAM ) );
                newRow.addElement( new Boolean( availableSunPM ) );
                rows.addElement( newRow );

                // Set new row for the primary keys
                Vector newKey = new Vector();
                newKey.addElement( new Long( ID ) );
                keys.addElement( newKey );

                numCurrentSetRows++;
                // Each loaded row advances the one-based number of the page's last record.
                lastRecordSetRow++;
            }

            // Reading one row past a full page detects the end early. Example: with exactly 100
            // matches, the second page fills to 100, this next() fails and forward is disabled
            // instead of leading to an empty page.
            if ( !endOfRecords && !resultSet.next() ) {
                endOfRecords = true;
            }

            try {
                // A null event makes the table treat the change as a structure change, rebuilding
                // columns and clearing the selection, which is why callers reapply column setup;
                // exceptions from listeners are ignored.
                fireTableChanged( null );
            } catch ( Exception e ) {
            }

            // Update navigation label
            navigateLabel.setText( "Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]" );

        }

        /**
         * Empties rows, keys and edit marks in memory only; the paging counters are left as they
         * are.
         */
        public void clear() {

            rows = new Vector();
            keys = new Vector();
            modifiedRows = new Vector();
            try {
                fireTableChanged( null );
            } catch ( Exception e ) {
            }

        }

        /**
         * Inserts a blank row at rowId, shifting the recorded edit indexes so they still name the
         * same rows, and marks the new row as modified so save() inserts it.
         */
        public void addRow( int rowId ) {

            // Shift modified row indexes at or after the new row
            for ( int i = 0; i < modifiedRows.size(); i++ ) {
                int row = ( ( Integer )modifiedRows.elementAt( i ) ).intValue();
                if ( row >= rowId ) {
                    // Update existing rows that will follow the new row
                    modifiedRows.setElementAt( new Integer( row + 1 ), i );
                }
            }

            // Set initial values in the new row
            Vector newRow = new Vector();
            // Null fitter and dates with every flag false; save() refuses the row until a fitter
            // is chosen.
            newRow.addElement( null );
            newRow.addElement( null );
            newRow.addElement( null );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            newRow.addElement( new Boolean( false ) );
            rows.insertElementAt( newRow, rowId );

            // Set initial values in the new row for keys
            Vector newKey = new Vector();
            // A null key marks the row as not yet in the database, so checkDBRow returns false and
            // save() inserts the row with a new ID.
            newKey.addElement( null );
            keys.insertElementAt( newKey, rowId );

            // Add row key to list of rows not yet saved to DB
            if ( modifiedRows.indexOf( new Integer( rowId ) ) < 0 ) {
                modifiedRows.addElement( new Integer( rowId ) );
            }

            try {
                // Fired as a structure change, so the caller must reapply column setup.
                fireTableChanged( null );
            } catch ( Exception e ) {
            }

        }

        /**
         * Removes one row from the page, first deleting its database record when checkDBRow
         * confirms that the record exists; a row that was never saved is removed from memory only.
         */
        public void deleteRow( int rowId ) throws Exception {

            try {
                // Database errors propagate before any in-memory change, so on failure the row
                // stays in the table and in the edit list.
                if ( checkDBRow( rowId ) ) {
                    // Get record ID
                    long ID = ( ( Long )getKeyValueAt( rowId, 0 ) ).longValue();
                    // Delete record
                    String delete =
                    " delete from tblFitterAvailability where "
                    + " ID = " + ID;
                    try {
                        DatabaseManager.executeUpdate( "db_statement", delete );
                    } catch ( Exception ex ) {
                        throw ex;
                    }
                }
            } catch ( Exception e ) {
                throw e;
            }

            // Remove row key from list of rows not yet saved to DB
            if ( modifiedRows.indexOf( new Integer( rowId ) ) >= 0 ) {
                modifiedRows.remove( new Integer( rowId ) );
            }

            // Amend modified row indexes after the deleted row
            for ( int i = 0; i < modifiedRows.size(); i++ ) {
                int row = ( ( Integer )modifiedRows.elementAt( i ) ).intValue();
                if ( row > rowId ) {
                    // Move following rows up by one
                    modifiedRows.setElementAt( new Integer( row - 1 ), i );
                }
            }

            // Do deletes
            rows.removeElementAt( rowId );
            keys.removeElementAt( rowId );
            // A rows-deleted event keeps the existing columns, so unlike a structure change it
            // needs no column setup afterwards.
            fireTableRowsDeleted( rowId, rowId );

        }

        /**
         * Writes each row in modifiedRows to the database in the order the rows were marked,
         * updating records that exist and inserting new ones with fresh IDs, then clears the edit
         * list.
         */
        public void save() throws Exception {

            // Declare column string values
            LightDateField fromDate = new LightDateField();
            LightDateField toDate = new LightDateField();

            // Set date display format
            fromDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
            toDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );

            // Flags are written as quoted SQL literals 'T' or 'F', the same codes that
            // loadRecordSet reads back.
            String availableMonAM = "'F'";
            String availableMonPM = "'F'";
            String availableTueAM = "'F'";
            String availableTuePM = "'F'";
            String availableWedAM = "'F'";
            String availableWedPM = "'F'";
            String availableThuAM = "'F'";
            String availableThuPM = "'F'";
            String availableFriAM = "'F'";
            String availableFriPM = "'F'";
            String availableSatAM = "'F'";
            String availableSatPM = "'F'";
            String availableSunAM = "'F'";
            String availableSunPM = "'F'";
            String saveStatement = "";

            int rowId;
            String fitterName;
            boolean availableMonAMBool;
            boolean availableMonPMBool;
            boolean availableTueAMBool;
            boolean availableTuePMBool;
            boolean availableWedAMBool;
            boolean availableWedPMBool;
            boolean availableThuAMBool;
            boolean availableThuPMBool;
            boolean availableFriAMBool;
            boolean availableFriPMBool;
            boolean availableSatAMBool;
            boolean availableSatPMBool;
            boolean availableSunAMBool;
            boolean availableSunPMBool;
            long employeeID;
            long ID;

            // Do updates to non-saved rows
            for ( int row = 0; row < modifiedRows.size(); row++ ) {
                // The list holds row indexes on the current page, kept in step by addRow,
                // deleteRow and setValueAt.
                rowId = ( ( Integer )modifiedRows.elementAt( row ) ).intValue();

                // Check valid entry
                if ( ( String )getValueAt( rowId, 0 ) == null || ( ( String )getValueAt( rowId, 0 ) ).equals( "" ) ) {
                    throw new Exception( "Select a fitter" );
                }
                fitterName = ( String )getValueAt( rowId, 0 );

                // Set date from the column value
                try {
                    // Any exception from setDate is ignored and saving carries on with the row.
                    fromDate.setDate( ( Date )getValueAt( rowId, 1 ) );
                } catch ( Exception e ) {
                }

                // Set date from the column value
                try {
                    toDate.setDate( ( Date )getValueAt( rowId, 2 ) );
                } catch ( Exception e ) {
                }

                // These casts rely on every flag cell holding a Boolean, which addRow,
                // loadRecordSet and the Boolean check box editor all provide.
                availableMonAMBool = ( ( Boolean )getValueAt( rowId, 3 ) ).booleanValue();
                availableMonPMBool = ( ( Boolean )getValueAt( rowId, 4 ) ).booleanValue();
                availableTueAMBool = ( ( Boolean )getValueAt( rowId, 5 ) ).booleanValue();
                availableTuePMBool = ( ( Boolean )getValueAt( rowId, 6 ) ).booleanValue();
                availableWedAMBool = ( ( Boolean )getValueAt( rowId, 7 ) ).booleanValue();
                availableWedPMBool = ( ( Boolean )getValueAt( rowId, 8 ) ).booleanValue();
                availableThuAMBool = ( ( Boolean )getValueAt( rowId, 9 ) ).booleanValue();
                availableThuPMBool = ( ( Boolean )getValueAt( rowId, 10 ) ).booleanValue();
                availableFriAMBool = ( ( Boolean )getValueAt( rowId, 11 ) ).booleanValue();
                availableFriPMBool = ( ( Boolean )getValueAt( rowId, 12 ) ).booleanValue();
                availableSatAMBool = ( ( Boolean )getValueAt( rowId, 13 ) ).booleanValue();
                availableSatPMBool = ( ( Boolean )getValueAt( rowId, 14 ) ).booleanValue();
                availableSunAMBool = ( ( Boolean )getValueAt( rowId, 15 ) ).booleanValue();
                availableSunPMBool = ( ( Boolean )getValueAt( rowId, 16 ) ).booleanValue();

                employeeID = 0;
                if ( fitterName != null ) {
                    // The name is turned back into an ID through the lists loaded by getFitters; a
                    // name no longer in the list saves as employee ID 0.
                    employeeID = getFitterID( fitterName );
                }

                // Each literal is reset to 'F' for every row so a true flag from the previous row
                // does not carry over.
                availableMonAM = "'F'";
                if ( availableMonAMBool ) {
                    availableMonAM = "'T'";
                }
                availableMonPM = "'F'";
                if ( availableMonPMBool ) {
                    availableMonPM = "'T'";
                }
                availableTueAM = "'F'";
                if ( availableTueAMBool ) {
                    availableTueAM = "'T'";
                }
                availableTuePM = "'F'";
                if ( availableTuePMBool ) {
                    availableTuePM = "'T'";
                }
                availableWedAM = "'F'";
                if ( availableWedAMBool ) {
                    availableWedAM = "'T'";
                }
                availableWedPM = "'F'";
                if ( availableWedPMBool ) {
                    availableWedPM = "'T'";
                }
                availableThuAM = "'F'";
                if ( availableThuAMBool ) {
                    availableThuAM = "'T'";
                }
                availableThuPM = "'F'";
                if ( availableThuPMBool ) {
                    availableThuPM = "'T'";
                }
                availableFriAM = "'F'";
                if ( availableFriAMBool ) {
                    availableFriAM = "'T'";
                }
                availableFriPM = "'F'";
                if ( availableFriPMBool ) {
                    availableFriPM = "'T'";
                }
                availableSatAM = "'F'";
                if ( availableSatAMBool ) {
                    availableSatAM = "'T'";
                }
                availableSatPM = "'F'";
                if ( availableSatPMBool ) {
                    availableSatPM = "'T'";
                }
                availableSunAM = "'F'";
                if ( availableSunAMBool ) {
                    availableSunAM = "'T'";
                }
                availableSunPM = "'F'";
                if ( availableSunPMBool ) {
                    availableSunPM = "'T'";
                }

                ID = 0;
                try {
                    // checkDBRow picks update or insert: a row with a key found in the table is
                    // updated, and anything else is inserted.
                    if ( checkDBRow( rowId ) ) {

                        //Update the database
                        ID = ( ( Long )getKeyValueAt( rowId, 0 ) ).longValue();
                        // Every column is rewritten from the row's current cells, whichever cell
                        // was edited; the text from getDBDate is placed directly as the date
                        // value.
                        saveStatement =
                        " update tblFitterAvailability set"
                        + "    EmployeeID = " + employeeID
                        + ",\t FromDate = " + fromDate.getDBDate()
                        + ",\t ToDate = " + toDate.getDBDate()
                        + ",\t AvailableMonAM = " + availableMonAM
                        + ",\t AvailableMonPM = " + availableMonPM
                        + ",\t AvailableTueAM = " + availableTueAM
                        + ",\t AvailableTuePM = " + availableTuePM
                        + ",\t AvailableWedAM = " + availableWedAM
                        + ",\t AvailableWedPM = " + availableWedPM
                        + ",\t AvailableThuAM = " + availableThuAM
                        + ",\t AvailableThuPM = " + availableThuPM
                        + ",\t AvailableFriAM = " + availableFriAM
                        + ",\t AvailableFriPM = " + availableFriPM
                        + ",\t AvailableSatAM = " + availableSatAM
                        + ",\t AvailableSatPM = " + availableSatPM
                        + ",\t AvailableSunAM = " + availableSunAM
                        + ",\t AvailableSunPM = " + availableSunPM
                        + " where\t ID = " + ID;
                        DatabaseManager.executeUpdate( "db_statement", saveStatement );
                    } else {

                        // Insert into database - get key properties from ID object
                        try {
                            // IDGenerator supplies the new primary key, which is stored in the
                            // row's key before the insert runs, so a later save or delete of this
                            // row finds it by ID.
                            ID = IDGenerator.getID( "tblFitterAvailability", "ID" );
                            setKeyValueAt( new Long( ID ), rowId, 0 );
                        } catch ( Exception e ) {
                            throw e;
                        }

                        saveStatement =
                        " insert into tblFitterAvailability "
                        + "  (ID, "
                        + "   EmployeeID, "
                        + "   FromDate, "
                        + "   ToDate, "
                        + "   AvailableMonAM, "
                        + "   AvailableMonPM, "
                        + "   AvailableTueAM, "
                        + "   AvailableTuePM, "
                        + "   AvailableWedAM, "
                        + "   AvailableWedPM, "
                        + "   AvailableThuAM, "
                        + "   AvailableThuPM, "
                        + "   AvailableFriAM, "
                        + "   AvailableFriPM, "
                        + "   AvailableSatAM, "
                        + "   AvailableSatPM, "
                        + "   AvailableSunAM, "
                        + "   AvailableSunPM) "
                        + "values ("
                        + ID + ","
                        + employeeID + ","
                        + fromDate.getDBDate() + ","
                        + toDate.getDBDate() + ","
                        + availableMonAM + ","
                        + availableMonPM + ","
                        + availableTueAM + ","
                        + availableTuePM + ","
                        + availableWedAM + ","
                        + availableWedPM + ","
                        + availableThuAM + ","
                        + availableThuPM + ","
                        + availableFriAM + ","
                        + availableFriPM + ","
                        + availableSatAM + ","
                        + availableSatPM + ","
                        + availableSunAM + ","
                        + availableSunPM + ")";
                        // If this insert fails, the key is already set but no record exists, so on
                        // the next save checkDBRow finds nothing and the row is inserted again
                        // with another new ID.
                        DatabaseManager.executeUpdate( "db_statement", saveStatement );
                    }
                } catch ( Exception e ) {
                    // Any failure leaves modifiedRows as it was, so every marked row, including
                    // those already written, is written again on the next save; rows that were
                    // inserted are then updated by their stored IDs.
                    throw e;
                }

            } // end for

            // Reset rows that require updating
            modifiedRows = new Vector();

        }

        /**
         * A row whose key is null returns false without a query; otherwise it asks the table for a
         * record with the row's ID and returns true when at least one comes back.
         */
        private boolean checkDBRow( int rowId ) throws Exception {

            // Returns true if the row refers to a record on the database
            // First check if the data object was generated by a new row being added to the table
            boolean DBrecord = false;
            if ( getKeyValueAt( rowId, 0 ) != null ) {
                long ID = ( ( Long )getKeyValueAt( rowId, 0 ) ).longValue();
                // See if existing row is on DB
                try {
                    // Check whether a matching ID exists
                    String query =
                    " select 0 "
                    + "from   tblFitterAvailability "
                    + "where  ID = " + ID;
                    // Reassigns the shared resultSet field, so it should not be called while
                    // another model query is reading that field.
                    resultSet = DatabaseManager.executeQuery( "db_statement", query );
                    if ( resultSet.next() ) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch ( Exception ex ) {
                    throw ex;
                }
            }

            return DBrecord;

        }

        /**
         * Read by the navigation handlers: a value of 1 means there is no earlier page.
         */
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
         * Returns the total matching records from the count query, not the page size.
         */
        public int getNumRecordSetRows() {

            return numRecords;

        }

        /**
         * Read by the navigation handlers and find() to decide whether forward is enabled.
         */
        public boolean getEndOfRecords() {

            return endOfRecords;

        }

        public int getColumnCount() {

            // Always 17, fixed by columnNames.
            return columnNames.length;

        }

        public int getRowCount() {

            return rows.size();

        }

        public String getColumnName( int column ) {

            if ( columnNames[column] != null ) {
                return columnNames[column];
            }
            return "";

        }

        /**
         * The class reported for each column lets the table pick defaults where no renderer or
         * editor was installed, such as the Boolean check box editor for columns 3 to 16; other
         * indexes report Object.
         */
        public Class getColumnClass( int column ) {

            if ( column == 0 ) {
                return String.class;
            }
            if ( column == 1 ) {
                return Date.class;
            }
            if ( column == 2 ) {
                return Date.class;
            }
            if ( column == 3 ) {
                return Boolean.class;
            }
            if ( column == 4 ) {
                return Boolean.class;
            }
            if ( column == 5 ) {
                return Boolean.class;
            }
            if ( column == 6 ) {
                return Boolean.class;
            }
            if ( column == 7 ) {
                return Boolean.class;
            }
            if ( column == 8 ) {
                return Boolean.class;
            }
            if ( column == 9 ) {
                return Boolean.class;
            }
            if ( column == 10 ) {
                return Boolean.class;
            }
            if ( column == 11 ) {
                return Boolean.class;
            }
            if ( column == 12 ) {
                return Boolean.class;
            }
            if ( column == 13 ) {
                return Boolean.class;
            }
            if ( column == 14 ) {
                return Boolean.class;
            }
            if ( column == 15 ) {
                return Boolean.class;
            }
            if ( column == 16 ) {
                return Boolean.class;
            }
            return Object.class;

        }

        public boolean isCellEditable( int row, int column ) {

            // Every cell can be edited, including the fitter and date columns.
            return true;

        }

        public Object getValueAt( int aRow, int aColumn ) {

            // Throws for a row or column index outside the current page, as Vector.elementAt does.
            Vector row = ( Vector )rows.elementAt( aRow );
            return row.elementAt( aColumn );

        }

        public Object getKeyValueAt( int aRow, int aColumn ) {

            Vector key = ( Vector )keys.elementAt( aRow );
            return key.elementAt( aColumn );

        }

        /**
         * Marks the row as modified before storing the value, so any edit, even one that writes
         * back the same value, makes save() write the whole row.
         */
        public void setValueAt( Object value, int row, int column ) {

            // Add row key to list of rows not yet saved to DB
            if ( modifiedRows.indexOf( new Integer( row ) ) < 0 ) {
                modifiedRows.addElement( new Integer( row ) );
            }

            Vector dataRow = ( Vector )rows.elementAt( row );
            dataRow.setElementAt( value, column );
            // A single-cell event keeps the existing columns, so no column setup is needed after
            // an edit.
            fireTableCellUpdated( row, column );

        }

        /**
         * Changes the hidden key only and fires no event, since keys are never displayed.
         */
        public void setKeyValueAt( Object value, int row, int column ) {

            Vector keyRow = ( Vector )keys.elementAt( row );
            keyRow.setElementAt( value, column );

        }

        /**
         * True when any row is marked for saving.
         */
        public boolean modified() {

            // Check rows not yet saved to DB exist
            if ( modifiedRows.isEmpty() ) {
                return false;
            }
            return true;

        }
    }

    // Render to show label text vertically aligned at top
    class DateRenderer extends DefaultTableCellRenderer {

        /**
         * Created on first use with the default date style of the default locale and then reused
         * for every cell this renderer paints.
         */
        java.text.DateFormat formatter;
        public DateRenderer() {
            super();
            // Top alignment keeps the date level with the first line when rows are taller than one
            // line.
            setVerticalAlignment( SwingConstants.TOP );
        }
        public void setValue( Object value ) {

            if ( formatter == null ) {
                formatter = java.text.DateFormat.getDateInstance();
            }
            // Null renders as an empty cell; any other value is formatted, so it must be a type
            // the DateFormat can format.
            setText( ( value == null ) ? "" : formatter.format( value ) );

        }

    }

    // Move the calendar back to the nearest preceding Monday
    private static Calendar getMonday( Calendar c ) {

        // Steps back one day at a time and changes the passed calendar itself, returning the same
        // object. Example: a Thursday moves back three days, while a Monday is returned unchanged.
        while ( c.get( Calendar.DAY_OF_WEEK ) != Calendar.MONDAY ) {
            c.add( Calendar.DATE, -1 );
        }

        return c;
    }

}
