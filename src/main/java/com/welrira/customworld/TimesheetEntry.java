/*
 * Shows and edits the entries of one timesheet in a twelve-column Swing table backed by the inner
 * TimesheetEntryModel, which loads rows from tblTimesheetEntry joined to job, customer, address
 * and room data and writes changed rows back as inserts or updates. The owner sets the timesheet
 * and employee through find or save, and starts new rows with add, which creates a ChooseJob;
 * showJob then inserts a row filled from the chosen job. Edits to the four time columns or lunch
 * minutes recompute work and travel hours and, by reflection, ask the parent object to refresh its
 * totals. Each model reload fires a structure change, so column sizes, renderers and editors are
 * reapplied afterwards, and Tab keys in the editors move editing round the editable columns in a
 * loop.
 */
package com.welrira.customworld;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel holding a button bar over the scrolling table; the parent object passed in receives the
 * total-hours callbacks and needs public no-argument setTotalWorkHours and setTotalTravelHours
 * methods for them to succeed.
 */
class TimesheetEntry extends JPanel {
    // Times
    public static final String[] times = {
			"",
			"07:00","07:30","08:00","08:30","09:00","09:30",
			"10:00","10:30","11:00","11:30","12:00","12:30",
			"13:00","13:30","14:00","14:30","15:00","15:30",
			"16:00","16:30","17:00","17:30","18:00","18:30",
			"19:00","19:30","20:00","20:30","21:00","21:30","22:00"
			};

    // Table components
    private Object parent;
    /**
     * Owner of every dialog shown here, and the window whose cursor find switches to a wait cursor
     * during a query.
     */
    private JFrame parentFrame;
    /**
     * Employee whose holiday and sickness records are checked when an entry date is set; set by
     * setEmployee, find(long, long) or save(long, long).
     */
    private long employeeID;
    /**
     * Scopes every select, insert, update and delete on tblTimesheetEntry to one timesheet; entry
     * IDs are unique only within it, as getID shows.
     */
    private long timesheetID;
    /**
     * Holds the row data, the hidden keys and the modified-row list; the table and scroll pane are
     * built around this one instance at construction.
     */
    private TimesheetEntryModel timesheetEntryModel = new TimesheetEntryModel();
    private JTable timesheetEntryTable = new JTable(timesheetEntryModel);
    /**
     * scrollRowToVisible moves this pane's viewport to show a newly added row.
     */
    private JScrollPane timesheetEntryScrollPane = new JScrollPane(timesheetEntryTable);
    /**
     * Model column index whose database field orders the next query; 0 sorts by entry date.
     */
    private int sortColumn = 0;
    /**
     * Either asc or desc, appended as is to the order by clause; clicking the same header again
     * toggles it.
     */
    private String sortDirection = "asc";
    /**
     * Kept as a field so editCell can give the picker focus directly when the date column starts
     * editing.
     */
    private JDatePicker datePicker;
    /**
     * Set by each editor key listener on a key press and cleared once a Tab has been handled.
     */
    private KeyEvent lastKeyEvent;

    // Other components
    private ChooseJob chooseJob;

    private String helpPage = "Timesheets.html";
    private String helpPageLink = "TimesheetDetails.html";

    //**********************************************************************************************
    TimesheetEntry(Object parent, JFrame parentFrame) {
	super();

	// parent is kept as a plain Object; the total-hours methods are looked up on it by reflection
	// each time they are called.
	this.parent = parent;
	this.parentFrame = parentFrame;

	// Set up the table
	resultsTable();

	// Set up the display panel
	setLayout(new BorderLayout(0,5));
	// Buttons sit above the table with the 5-pixel vertical gap of the BorderLayout, and the table
	// fills the rest.
	add(setupControlPanel(), BorderLayout.NORTH);
	add(timesheetEntryScrollPane, BorderLayout.CENTER);
    }

    //**********************************************************************************************
    private JPanel setupControlPanel() {
	// Table Control panel
	JButton addButton = new JButton(Images.addIcon);
	// Both size limits are set so the icon button stays square at 22 by 22 pixels inside the
	// FlowLayout.
	addButton.setMaximumSize(new Dimension(22,22));
	addButton.setPreferredSize(new Dimension(22,22));
	addButton.setToolTipText("Add record");
	addButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// A new record starts by choosing a job; the row itself only appears when showJob is
		// called.
		add();
	    }
        });

	JButton deleteButton = new JButton(Images.deleteIcon);
	deleteButton.setMaximumSize(new Dimension(22,22));
	deleteButton.setPreferredSize(new Dimension(22,22));
	deleteButton.setToolTipText("Delete record");
	deleteButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// delete signals a missing selection and database errors by throwing; both are shown here
		// as an error dialog.
		try {
		    delete();
		}
		catch (Exception ex) {
		    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}
	    }
        });

	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
	buttonPanel.add(addButton);
	buttonPanel.add(deleteButton);
	// A 5-pixel top border separates the buttons from the panel edge.
	buttonPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

	return buttonPanel;
    }

    //**********************************************************************************************
    private void resultsTable() {
	// Set up the table
	timesheetEntryTable.setPreferredScrollableViewportSize(new Dimension(960, 400));
	setColumnSizes(); 	// Set the column sizes
	setColumnCells();   	// Set the column cell editors and renderers

	// Table properties
	timesheetEntryTable.setShowHorizontalLines(false);
	// Rows are twice the default height so the multi-line address renderer has room for more than
	// one line.
	timesheetEntryTable.setRowHeight(timesheetEntryTable.getRowHeight()*2);

	// Apply a listener for the table header (setting the Sort property)
	JTableHeader th = timesheetEntryTable.getTableHeader();
	// Header clicks set the sort: clicking the current sort column flips its direction, clicking
	// another column sorts it ascending, and then find reloads from the database. Example: sorted
	// on Date ascending, a click on Date gives descending, and a click on Start Work then gives
	// StartTime ascending.
	th.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		TableColumnModel columnModel = timesheetEntryTable.getColumnModel();
		// The click position is mapped to a view column and then to a model column, so sorting
		// picks the right field even after the user drags columns into another order.
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = timesheetEntryTable.convertColumnIndexToModel(viewColumn);
		// Clicks that miss every column give -1 and are ignored; only events with a click count of
		// 1 trigger a sort.
		if (e.getClickCount() == 1 && column != -1) {
		    // find replaces every row and the modified list with fresh database data, so pending
		    // edits are lost; the user is asked first only when the model holds modified rows.
		    if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			return;
		    if (column == sortColumn) {
			if (sortDirection.equals("asc"))
			    sortDirection = "desc";
			else
			    sortDirection = "asc";
		    }
		    else
			sortDirection = "asc";
		    // The new sort column is stored before find so executeQuery builds its order by clause
		    // from it.
		    sortColumn = column;
		    find();
		}
	    }
	});
    }

    //**********************************************************************************************
    // setColumnSizes() method sets the column sizes
    private void setColumnSizes() {
	TableColumn column = null;

	// Preferred widths total 960 (80+70+120+220+110+4×60+3×40), the same as the preferred viewport
	// width set in resultsTable.
	column = timesheetEntryTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(80);

	column = timesheetEntryTable.getColumnModel().getColumn(1);
	column.setPreferredWidth(70);

	column = timesheetEntryTable.getColumnModel().getColumn(2);
	column.setPreferredWidth(120);

	column = timesheetEntryTable.getColumnModel().getColumn(3);
	column.setPreferredWidth(220);

	column = timesheetEntryTable.getColumnModel().getColumn(4);
	column.setPreferredWidth(110);

	column = timesheetEntryTable.getColumnModel().getColumn(5);
	column.setPreferredWidth(60);

	column = timesheetEntryTable.getColumnModel().getColumn(6);
	column.setPreferredWidth(60);

	column = timesheetEntryTable.getColumnModel().getColumn(7);
	column.setPreferredWidth(60);

	column = timesheetEntryTable.getColumnModel().getColumn(8);
	column.setPreferredWidth(60);

	column = timesheetEntryTable.getColumnModel().getColumn(9);
	column.setPreferredWidth(40);

	column = timesheetEntryTable.getColumnModel().getColumn(10);
	column.setPreferredWidth(40);

	column = timesheetEntryTable.getColumnModel().getColumn(11);
	column.setPreferredWidth(40);

	JTableHeader header = timesheetEntryTable.getTableHeader();
	// A 32-pixel header leaves room for the two-line column names built with <br> in the model.
	header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    //**********************************************************************************************
    // setColumnCells() method sets the column cell editors and renderers
    private void setColumnCells() {
	DefaultTableCellRenderer renderer;
	CellEditor numberEditor;

	// Column headers
	TableCellRenderer headerRenderer = timesheetEntryTable.getTableHeader().getDefaultRenderer();
        // Only a DefaultTableCellRenderer header renderer gets the centred alignment and tooltip;
        // a renderer of any other type is left as it is.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Timesheet Entries");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

	// Date column
	MyDefaultCellRenderer dRenderer = new MyDefaultCellRenderer();
	// DateRenderer extends DefaultTableCellRenderer, which is a JLabel, so the casts that follow
	// hold; it formats the Date held in column 0.
	TableCellRenderer dateRenderer = new DateRenderer();
	((JLabel)dateRenderer).setToolTipText("Date");
	((JLabel)dateRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	timesheetEntryTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);

	// The picker is subclassed so a partly typed date is completed before it is committed to the
	// cell.
	datePicker = new JDatePicker() {
	    public void commitEdit() {
		// dateModel is the picker's own model; a month or year left unset by the typed text is
		// taken from Params.getCurrentDate, and a failure there is ignored so the commit still
		// runs.
		if (!dateModel.isSet(Calendar.MONTH)) {
		    try {
			dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
		    }
		    catch (Exception ex) {
		    }
		}
		if (!dateModel.isSet(Calendar.YEAR)) {
		    try {
			dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
		    }
		    catch (Exception ex) {
		    }
		}
		// The library commit runs after the gaps are filled, so it sees a complete date.
		super.commitEdit();
	    }
	};
	// Short date style is used for the text typed and shown inside the picker while editing.
	datePicker.setDateFormat(DateFormat.SHORT);
	datePicker.setEditable(true);
	// Tab in the date editor jumps to Room (4) and Shift+Tab to Lunch mins (9), skipping the
	// read-only columns 1 to 3; together the listeners form the loop 0, 4, 5, 6, 7, 8, 9 and back
	// to 0.
	datePicker.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		// Consuming the Tab stops the default focus traversal, so editCell alone decides which
		// cell edits next on the selected row.
		if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
		    ke.consume();
		    if (lastKeyEvent.isShiftDown() && true)
			editCell(timesheetEntryTable.getSelectedRow(), 9);
		    else
			editCell(timesheetEntryTable.getSelectedRow(), 4);
		    lastKeyEvent = null;
		}
            }
        });
	// The table editor is built around this single picker instance, which is why editCell can
	// focus datePicker for column 0.
	TableCellEditor dateEditor = JDatePicker.createTableCellEditor(datePicker);
	timesheetEntryTable.getColumnModel().getColumn(0).setCellEditor(dateEditor);

	// Reference column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Job reference (CRN)");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	// Columns 1 to 3 get renderers only; the model marks them read-only because showJob fills them
	// from the chosen job.
	timesheetEntryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

	// Customer column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Customer name");
	renderer.setHorizontalAlignment(SwingConstants.LEFT);
	timesheetEntryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

	// Address column
	MultiLineCellRenderer dpRenderer = new MultiLineCellRenderer(false, false);
	// The address text from Params.formatAddress is shown through a multi-line renderer, which
	// relies on the doubled row height set in resultsTable.
	dpRenderer.setToolTipText("Job address");
	timesheetEntryTable.getColumnModel().getColumn(3).setCellRenderer(dpRenderer);

	// Room column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Room");
	renderer.setHorizontalAlignment(SwingConstants.LEFT);
	timesheetEntryTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

	// JobRoomCellEditor reloads the room list for the row's job every time editing starts; Tab
	// here goes on to Left Home (5) and Shift+Tab back to Date (0).
	JobRoomCellEditor roomEditor = new JobRoomCellEditor();
	roomEditor.getComponent().addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
		    ke.consume();
		    if (lastKeyEvent.isShiftDown() && true)
			editCell(timesheetEntryTable.getSelectedRow(), 0);
		    else
			editCell(timesheetEntryTable.getSelectedRow(), 5);
		    lastKeyEvent = null;
		}
            }
        });
	timesheetEntryTable.getColumnModel().getColumn(4).setCellEditor(roomEditor);

	// Time Left Home column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Time left home");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	timesheetEntryTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

	// Each time column gets its own list, combo box and editor built from times: a leading empty
	// string that clears the time, then 31 half-hour slots from 07:00 to 22:00.
	TextFieldList<String> list1 = new TextFieldList<String>(times);
	JComboBox comboBox1 = new JComboBox<String>(times);
	// The auto-complete field supplied by the TextFieldList becomes the combo's editor;
	// setEditable(true) is needed because a JComboBox only shows and uses its editor when
	// editable.
	AutoCompleteComboBoxEditor autoCompleteEditor1 = new AutoCompleteComboBoxEditor(list1, comboBox1);
	// Editor and combo fonts are both derived at 11 points so typed and listed times match in
	// size.
	autoCompleteEditor1.setFont(autoCompleteEditor1.getFont().deriveFont(11.0F));
	comboBox1.setEditor(autoCompleteEditor1);
	comboBox1.setEditable(true);
	comboBox1.setFont(comboBox1.getFont().deriveFont(11.0F));
	// ComboBoxCellEditor adapts the configured combo box to the table's cell editor interface.
	ComboBoxCellEditor cbCellEditor1 = new ComboBoxCellEditor(comboBox1);
	// The key listener goes on the auto-complete field, where key presses arrive: Tab moves to
	// Start Work (6), Shift+Tab back to Room (4).
	autoCompleteEditor1.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
		    ke.consume();
		    if (lastKeyEvent.isShiftDown() && true)
			editCell(timesheetEntryTable.getSelectedRow(), 4);
		    else
			editCell(timesheetEntryTable.getSelectedRow(), 6);
		    lastKeyEvent = null;
		}
            }
        });
	timesheetEntryTable.getColumnModel().getColumn(5).setCellEditor(cbCellEditor1);

	// Start Time column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Start time");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	timesheetEntryTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

	TextFieldList<String> list2 = new TextFieldList<String>(times);
	JComboBox comboBox2 = new JComboBox<String>(times);
	AutoCompleteComboBoxEditor autoCompleteEditor2 = new AutoCompleteComboBoxEditor(list2, comboBox2);
	autoCompleteEditor2.setFont(autoCompleteEditor2.getFont().deriveFont(11.0F));
	comboBox2.setEditor(autoCompleteEditor2);
	comboBox2.setEditable(true);
	comboBox2.setFont(comboBox2.getFont().deriveFont(11.0F));
	ComboBoxCellEditor cbCellEditor2 = new ComboBoxCellEditor(comboBox2);
	// Start Work: Tab goes to Finish Work (7), Shift+Tab to Left Home (5).
	autoCompleteEditor2.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
		    ke.consume();
		    if (lastKeyEvent.isShiftDown() && true)
			editCell(timesheetEntryTable.getSelectedRow(), 5);
		    else
			editCell(timesheetEntryTable.getSelectedRow(), 7);
		    lastKeyEvent = null;
		}
            }
        });
	timesheetEntryTable.getColumnModel().getColumn(6).setCellEditor(cbCellEditor2);

	// Finish Time column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Finish time");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	timesheetEntryTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

	TextFieldList<String> list3 = new TextFieldList<String>(times);
	JComboBox comboBox3 = new JComboBox<String>(times);
	AutoCompleteComboBoxEditor autoCompleteEditor3 = new AutoCompleteComboBoxEditor(list3, comboBox3);
	autoCompleteEditor3.setFont(autoCompleteEditor3.getFont().deriveFont(11.0F));
	comboBox3.setEditor(autoCompleteEditor3);
	comboBox3.setEditable(true);
	comboBox3.setFont(comboBox3.getFont().deriveFont(11.0F));
	ComboBoxCellEditor cbCellEditor3 = new ComboBoxCellEditor(comboBox3);
	// Finish Work: Tab goes to Arrived Home (8), Shift+Tab to Start Work (6).
	autoCompleteEditor3.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
		    ke.consume();
		    if (lastKeyEvent.isShiftDown() && true)
			editCell(timesheetEntryTable.getSelectedRow(), 6);
		    else
			editCell(timesheetEntryTable.getSelectedRow(), 8);
		    lastKeyEvent = null;
		}
            }
        });
	timesheetEntryTable.getColumnModel().getColumn(7).setCellEditor(cbCellEditor3);

	// Time Arrived Home column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Time arrived home");
	renderer.setHorizontalAlignment(SwingConstants.CENTER);
	timesheetEntryTable.getColumnModel().getColumn(8).setCellRenderer(renderer);

	TextFieldList<String> list4 = new TextFieldList<String>(times);
	JComboBox comboBox4 = new JComboBox<String>(times);
	AutoCompleteComboBoxEditor autoCompleteEditor4 = new AutoCompleteComboBoxEditor(list4, comboBox4);
	autoCompleteEditor4.setFont(autoCompleteEditor4.getFont().deriveFont(11.0F));
	comboBox4.setEditor(autoCompleteEditor4);
	comboBox4.setEditable(true);
	comboBox4.setFont(comboBox4.getFont().deriveFont(11.0F));
	ComboBoxCellEditor cbCellEditor4 = new ComboBoxCellEditor(comboBox4);
	// Arrived Home: Tab goes to Lunch mins (9), Shift+Tab to Finish Work (7).
	autoCompleteEditor4.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
		    ke.consume();
		    if (lastKeyEvent.isShiftDown() && true)
			editCell(timesheetEntryTable.getSelectedRow(), 7);
		    else
			editCell(timesheetEntryTable.getSelectedRow(), 9);
		    lastKeyEvent = null;
		}
            }
        });
	timesheetEntryTable.getColumnModel().getColumn(8).setCellEditor(cbCellEditor4);

	// Lunch mins column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Number of minutes taken for lunch");
	renderer.setHorizontalAlignment(SwingConstants.RIGHT);
	timesheetEntryTable.getColumnModel().getColumn(9).setCellRenderer(renderer);

	// Lunch minutes are typed into a NumberField wrapped by the shared CellEditor class.
	NumberField lunchMinutes = new NumberField();
	numberEditor = new CellEditor(lunchMinutes);
	// Editing starts on a single click rather than needing a double click.
	numberEditor.setClickCountToStart(1);
	// Lunch mins closes the loop: Tab wraps back to Date (0) on the same row and Shift+Tab returns
	// to Arrived Home (8).
	numberEditor.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent ke) {
		lastKeyEvent = ke;
		if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
		    ke.consume();
		    if (lastKeyEvent.isShiftDown() && true)
			editCell(timesheetEntryTable.getSelectedRow(), 8);
		    else
			editCell(timesheetEntryTable.getSelectedRow(), 0);
		    lastKeyEvent = null;
		}
            }
        });
	timesheetEntryTable.getColumnModel().getColumn(9).setCellEditor(numberEditor);

	// Work hours column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Number of work hours");
	renderer.setHorizontalAlignment(SwingConstants.RIGHT);
	// Work and Travel hours get renderers only; setValueAt fills them from the time columns.
	timesheetEntryTable.getColumnModel().getColumn(10).setCellRenderer(renderer);

	// Travel hours column
	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Number of travel hours");
	renderer.setHorizontalAlignment(SwingConstants.RIGHT);
	timesheetEntryTable.getColumnModel().getColumn(11).setCellRenderer(renderer);
    }

    //**********************************************************************************************
    private void scrollRowToVisible(int row) {
	JViewport viewport = timesheetEntryScrollPane.getViewport();
	// The rectangle of the row's first cell gives its top-left corner, and the viewport is moved
	// so that corner becomes the top of the visible area.
	Rectangle rect = timesheetEntryTable.getCellRect(row, 0, true);
	viewport.setViewPosition(rect.getLocation());
	// Params.frame, not this panel, is repainted after the scroll.
	Params.frame.repaint();
    }

    /**
     * Starts editing the given cell later on the event thread, after the current key or action
     * event has finished, then moves keyboard focus into the editor component so typing goes
     * straight into it. Column 0 focuses the shared datePicker; the other branches cast the
     * column's editor to the type they expect, so a new editable column needs a matching branch
     * here.
     */
    private void editCell(final int row, final int column) {
	EventQueue.invokeLater(new Runnable() {
	    public void run() {
		// Every column passed in by this class is editable in the model, so editCellAt installs
		// the editor before focus is requested.
		timesheetEntryTable.editCellAt(row, column);
		timesheetEntryTable.requestFocus();
		if (column == 0) {
		    datePicker.requestFocus();
		}
		else if (column == 4) {
		    ((JobRoomCellEditor)timesheetEntryTable.getCellEditor(row, column)).getComponent().requestFocus();
		}
		else if (column == 5 || column == 6 || column == 7 || column == 8) {
		    ((DropdownCellEditor)timesheetEntryTable.getCellEditor(row, column)).getComponent().requestFocus();
		}
		else {
		    ((DefaultCellEditor)timesheetEntryTable.getCellEditor(row, column)).getComponent().requestFocus();
		}
	    }
	});
    }

    //***********************************************************************************************************
    //***********************************************************************************************************
    private void setTotalWorkHours() throws Exception {
	// Calls a public no-argument setTotalWorkHours on whatever object was passed as parent, looked
	// up on its runtime class; null parameter types and arguments are treated by reflection as
	// empty, matching a method with no parameters.
	try {
	    Class[] parameterTypes = null;
	    Object[] arguments = null;
	    Method setTotalWorkHoursMethod = parent.getClass().getMethod("setTotalWorkHours", parameterTypes);
	    setTotalWorkHoursMethod.invoke(parent, arguments);
	}
	catch (NoSuchMethodException e) {
	    // A parent without a public method of that name surfaces as NoSuchMethodException or
	    // IllegalAccessException; both model callers catch and ignore them.
	    throw e;
	}
	catch (IllegalAccessException e) {
	    throw e;
	}
	catch (InvocationTargetException e) {
	    // An exception thrown inside the parent's method arrives wrapped; its cause is rethrown so
	    // callers see the original error.
	    throw (Exception)e.getCause();
	}
    }

    //***********************************************************************************************************
    private void setTotalTravelHours() throws Exception {
	// Same reflective call as setTotalWorkHours, for the parent's travel total.
	try {
	    Class[] parameterTypes = null;
	    Object[] arguments = null;
	    Method setTotalTravelHoursMethod = parent.getClass().getMethod("setTotalTravelHours", parameterTypes);
	    setTotalTravelHoursMethod.invoke(parent, arguments);
	}
	catch (NoSuchMethodException e) {
	    throw e;
	}
	catch (IllegalAccessException e) {
	    throw e;
	}
	catch (InvocationTargetException e) {
	    throw (Exception)e.getCause();
	}
    }

    //**********************************************************************************************
    public void dialogClosed() {
    }

    //**********************************************************************************************
    public void setEmployee(long employeeID) {
	// Only stores the ID; it is read when a date is entered, for the holiday and sickness checks.
	this.employeeID = employeeID;
    }

    //**********************************************************************************************
    public void init() {
    }

    //**********************************************************************************************
    public void clear() {
	// Clear the data model and assign it to the table
	timesheetEntryModel.clear();

	// Clearing the model fires a structure change, after which JTable rebuilds its columns from
	// the model, so widths, renderers and editors must be set again.
	setColumnSizes(); 	// Set the column sizes
	setColumnCells();   	// Set the column cell editors and renderers
    }

    //**********************************************************************************************
    public void find(long timesheetID, long employeeID) {
	// Both IDs are stored before the query, since executeQuery and the date checks read them from
	// the fields.
	this.timesheetID = timesheetID;
	this.employeeID = employeeID;
	// Find the results
	find();
    }

    //**********************************************************************************************
    public void find() {
	// Set the mouse cursor
	parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	// The wait cursor goes on the frame, this panel and the table header, and all three are reset
	// at the end whether or not the query failed, since the error is caught and shown here.
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	timesheetEntryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	// Execute a search
	try {
	    timesheetEntryModel.executeQuery();
	    // executeQuery ends with a structure change, so the column settings are reapplied after
	    // it.
	    setColumnSizes(); 	// Set the column sizes
	    setColumnCells(); 	// Set the column cell editors and renderers
	}
	catch (Exception e) {
	    JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
			  "Error", JOptionPane.ERROR_MESSAGE);
	}
	// An empty result, or a query that failed before any row was added, leaves the model cleared;
	// otherwise the first row is selected.
	if (timesheetEntryModel.getRowCount() < 1) {
	    timesheetEntryModel.clear();
	    // Clear the data model and assign it to the table
	    timesheetEntryModel.clear();
	    setColumnSizes(); 	// Set the column sizes
	    setColumnCells();   // Set the column cell editors and renderers
	}
	else {
	    // Select the first row in the table
	    timesheetEntryTable.addRowSelectionInterval(0,0);
	    // The table takes focus so arrow keys and Tab act on the selected first row straight away.
	    timesheetEntryTable.requestFocus();
	}

	// Reset the mouse cursor
	parentFrame.setCursor(Cursor.getDefaultCursor());
	setCursor(Cursor.getDefaultCursor());
	timesheetEntryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Closes any ChooseJob left open by an earlier add, commits the cell being edited, and creates
     * a new ChooseJob with this panel as its owner; the row itself is inserted by showJob, not
     * here.
     */
    public void add() {
	if (chooseJob != null) {
	    chooseJob.close();
	}

	// Stopping the active editor stores its pending value through the model's setValueAt before a
	// new row shifts the row indexes; only editors of the three checked types are stopped.
	if (timesheetEntryTable.isEditing()) {
	    // Stop the editor
	    if (timesheetEntryTable.getCellEditor() instanceof DefaultCellEditor) {
		((DefaultCellEditor)timesheetEntryTable.getCellEditor()).stopCellEditing();
	    }
	    if (timesheetEntryTable.getCellEditor() instanceof JobRoomCellEditor) {
		((JobRoomCellEditor)timesheetEntryTable.getCellEditor()).stopCellEditing();
	    }
	    if (timesheetEntryTable.getCellEditor() instanceof DropdownCellEditor) {
		((DropdownCellEditor)timesheetEntryTable.getCellEditor()).stopCellEditing();
	    }
	}
	try {
	    // The quoted list string is passed to ChooseJob unchanged; its effect is decided there.
	    chooseJob = new ChooseJob(this, parentFrame, "(1,3,6,8,9,5)");
	}
	catch (Exception ex) {
	    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
    }

    //**********************************************************************************************
    public void showJob(Long jobID) {
	// Looks up the job's reference, customer name parts and address lines with one left-joined
	// query, so a job lacking a customer or address still returns a row, with nulls in those
	// fields.
	String reference = null;
	String customerSalutation, customerForenames, customerSurname;
	String addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry;
	String customerName = null;
	String jobAddress = null;

	String query = " select tblJob.Reference, " +
		       "        tblCustomer.Salutation, " +
		       "        tblCustomer.Forenames, " +
		       "        tblCustomer.Surname, " +
		       "        tblAddress.Line1, " +
		       "        tblAddress.Line2, " +
		       "        tblAddress.Line3, " +
		       "        tblAddress.Town, " +
		       "        tblAddress.County, " +
		       "        tblAddress.Postcode, " +
		       "        tblAddress.Country " +
		       "from   (tblJob left join tblCustomer on " +
		       "    	        tblCustomer.ID = tblJob.CustomerID) left join tblAddress on " +
		       "        tblAddress.ID = tblJob.AddressID " +
		       "where  tblJob.ID = " + jobID;
	try {
	    ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
	    // Only the first row is read; if the job ID matches nothing, all values stay null and an
	    // empty-looking row is still added.
	    if (resultSet.next()) {
		reference = resultSet.getString(1);
		customerSalutation = resultSet.getString(2);
		customerForenames = resultSet.getString(3);
		customerSurname = resultSet.getString(4);
		addressLine1 = resultSet.getString(5);
		addressLine2 = resultSet.getString(6);
		addressLine3 = resultSet.getString(7);
		addressTown = resultSet.getString(8);
		addressCounty = resultSet.getString(9);
		addressPostcode = resultSet.getString(10);
		addressCountry = resultSet.getString(11);

		// Database text may carry padding, so each non-null value is trimmed before formatting;
		// the address checks also skip empty strings, which trim would leave unchanged anyway.
		if (reference != null) {
		    reference = reference.trim();
		}
		if (customerSalutation != null) {
		    customerSalutation = customerSalutation.trim();
		}
		if (customerForenames != null) {
		    customerForenames = customerForenames.trim();
		}
		if (customerSurname != null) {
		    customerSurname = customerSurname.trim();
		}
		if (addressLine1 != null && !addressLine1.equals("")) {
		    addressLine1 = addressLine1.trim();
		}
		if (addressLine2 != null && !addressLine2.equals("")) {
		    addressLine2 = addressLine2.trim();
		}
		if (addressLine3 != null && !addressLine3.equals("")) {
		    addressLine3 = addressLine3.trim();
		}
		if (addressTown != null && !addressTown.equals("")) {
		    addressTown = addressTown.trim();
		}
		if (addressCounty != null && !addressCounty.equals("")) {
		    addressCounty = addressCounty.trim();
		}
		if (addressPostcode != null && !addressPostcode.equals("")) {
		    addressPostcode = addressPostcode.trim();
		}
		if (addressCountry != null && !addressCountry.equals("")) {
		    addressCountry = addressCountry.trim();
		}
		// Params.formatName and Params.formatAddress build the single strings shown in the
		// Customer and Address columns.
		customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
		jobAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);
	    }
	    resultSet.close();
	}
	catch (Exception ex) {
	    // On a database error the method returns and no row is added.
	    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    return;
	}

	// The new row goes just below the selected row: with rows 0 to 4 and row 2 selected it becomes
	// row 3. An empty model gives row 0, and rows with none selected also give 0, because
	// getSelectedRow returns -1.
	int rowId = 0;
	if (timesheetEntryModel.getRowCount() > 0) {
	    rowId = timesheetEntryTable.getSelectedRow();
	    rowId ++;
	}
	// addRow shifts the modified-row indexes at and after rowId before inserting, then fires a
	// structure change, which is why the columns are reconfigured straight after.
	timesheetEntryModel.addRow(rowId);
	setColumnSizes(); 	// Set the column sizes
	setColumnCells(); 	// Set the column cell editors and renderers
	timesheetEntryTable.addRowSelectionInterval(rowId, rowId);
	// Scrolling happens after the row exists so its cell rectangle is known.
	scrollRowToVisible(rowId);
	// The job ID goes into hidden key index 1, where save and JobRoomCellEditor read it; it is set
	// before editing starts because the room editor unboxes it.
	timesheetEntryModel.setKeyValueAt(jobID, rowId, 1);
	// These calls mark the row modified and fire cell updates; columns 1 to 3 lie outside 5 to 9,
	// so no hours are recalculated.
	timesheetEntryModel.setValueAt(reference, rowId, 1);
	timesheetEntryModel.setValueAt(customerName, rowId, 2);
	timesheetEntryModel.setValueAt(jobAddress, rowId, 3);
	// Editing opens on the new row's date, from where Tab leads through room, times and lunch
	// minutes.
	editCell(rowId, 0);
    }

    //**********************************************************************************************
    public void chooseJobClosed() {
    }

    //**********************************************************************************************
    public void save(long timesheetID, long employeeID) throws Exception {
	// Both IDs are stored first because inserts, updates and getID read them from the fields.
	this.timesheetID = timesheetID;
	this.employeeID = employeeID;
	// Save the records
	save();
    }

    //**********************************************************************************************
    public void save() throws Exception {
	// Commits the value being typed so it is in the model before the modified rows are written.
	if (timesheetEntryTable.isEditing()) {
	    // Stop the editor
	    if (timesheetEntryTable.getCellEditor() instanceof DefaultCellEditor) {
		((DefaultCellEditor)timesheetEntryTable.getCellEditor()).stopCellEditing();
	    }
	    if (timesheetEntryTable.getCellEditor() instanceof JobRoomCellEditor) {
		((JobRoomCellEditor)timesheetEntryTable.getCellEditor()).stopCellEditing();
	    }
	   if (timesheetEntryTable.getCellEditor() instanceof DropdownCellEditor) {
		((DropdownCellEditor)timesheetEntryTable.getCellEditor()).stopCellEditing();
	    }
	}

	try {
	    // The model throws on the first row missing a date, start or finish time, or on a database
	    // error; the message reaches the caller unchanged.
	    timesheetEntryModel.save();
	}
	catch (Exception e) {
	    throw e;
	}
	// The column settings are reapplied after saving, as after every other model operation here.
	setColumnSizes(); 	// Set the column sizes
	setColumnCells(); 	// Set the column cell editors and renderers
    }

    //**********************************************************************************************
    public void delete() throws Exception {
	// Commits any open edit first so the row indexes and values used below are current.
	if (timesheetEntryTable.isEditing()) {
	    // Stop the editor
	    if (timesheetEntryTable.getCellEditor() instanceof DefaultCellEditor) {
		((DefaultCellEditor)timesheetEntryTable.getCellEditor()).stopCellEditing();
	    }
	    if (timesheetEntryTable.getCellEditor() instanceof JobRoomCellEditor) {
		((JobRoomCellEditor)timesheetEntryTable.getCellEditor()).stopCellEditing();
	    }
	    if (timesheetEntryTable.getCellEditor() instanceof DropdownCellEditor) {
		((DropdownCellEditor)timesheetEntryTable.getCellEditor()).stopCellEditing();
	    }
	}

	// Confirmation for the delete
	int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	// Any answer other than Yes, including closing the dialog, leaves every row in place.
	if (option != JOptionPane.YES_OPTION)
	    return;

	// Delete the records
	int rowId = 0;
	// Without a selected row the method throws, and the Delete button's handler shows that
	// message.
	if (timesheetEntryTable.getSelectedRowCount() > 0) {
	    rowId = timesheetEntryTable.getSelectedRow();
	    // Row indexes are captured before deleting and walked from last to first, so removing a
	    // later row never shifts an earlier index still to be deleted: with rows 1 and 3 selected,
	    // row 3 goes first and row 1 keeps its index.
	    int[] selectRows = timesheetEntryTable.getSelectedRows();
	    for (int i = timesheetEntryTable.getSelectedRowCount()-1;i >= 0;i--) {
		rowId = selectRows[i];
		try {
		    timesheetEntryModel.deleteRow(rowId);
		}
		catch (Exception e) {
		    throw e;
		}
		// After each removal one row is selected: the one above the deleted row, or row 0 when the
		// first row was deleted.
		if (timesheetEntryModel.getRowCount() > 0) {
		    // Select the required row in the table
		    timesheetEntryTable.clearSelection();
		    if (rowId == 0)
			timesheetEntryTable.addRowSelectionInterval(0,0);
		    else
			timesheetEntryTable.addRowSelectionInterval(rowId-1,rowId-1);
		}
	    }
	}
	else {
	    // No row selected
	    throw new Exception("No Row Selected");
	}
    }

    //**********************************************************************************************
    public void help(String helpURL) {
	// Display the Help window
	new Help(parentFrame, helpURL);
    }

    //**********************************************************************************************
    public boolean modified() {
	// True while any added or edited row has not been written by save; the header click handler
	// uses it to confirm before sorting.
	return timesheetEntryModel.modified();
    }

    //**********************************************************************************************
    //**********************************************************************************************
    public float getTotalWorkHours() {
	// Sums the Work Hrs column across all rows, saved or not.
	return timesheetEntryModel.getTotalWorkHours();
    }

    //**********************************************************************************************
    public float getTotalTravelHours() {
	// Sums the Travel Hrs column across all rows, saved or not.
	return timesheetEntryModel.getTotalTravelHours();
    }

    //**********************************************************************************************
    //**********************************************************************************************
    // TimesheetEntryModel class
    // The table model
    class TimesheetEntryModel extends AbstractTableModel {
	/**
	 * Names use HTML so they can be centred and broken onto two lines; getColumnCount is this
	 * array's length of 12, which every row vector must match.
	 */
	String[] columnNames = {"<html><div align=center>Date</div></html>",
				"<html><div align=center>Reference</div></html>",
				"<html><div align=center>Customer</div></html>",
				"<html><div align=center>Address</div></html>",
				"<html><div align=center>Room</div></html>",
				"<html><div align=center>Left<br>Home</div></html>",
				"<html><div align=center>Start<br>Work</div></html>",
				"<html><div align=center>Finish<br>Work</div></html>",
				"<html><div align=center>Arrived<br>Home</div></html>",
				"<html><div align=center>Lunch<br>Mins</div></html>",
				"<html><div align=center>Work<br>Hrs</div></html>",
				"<html><div align=center>Travel<br>Hrs</div></html>"};
	/**
	 * One 12-element Vector per table row in model column order: a Date in column 0, then strings
	 * or null for the rest.
	 */
	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	/**
	 * Parallel to rows: element 0 is the tblTimesheetEntry ID (Integer, null until first saved)
	 * and element 1 the job ID (Long); rows and keys are always inserted and removed at the same
	 * index.
	 */
	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
	/**
	 * Row indexes that save must write, held without duplicates; addRow and deleteRow shift them,
	 * and save, clear and executeQuery empty the list.
	 */
	Vector<Integer> modifiedRows = new Vector<Integer>();

	//*******************************************************************************************
	public TimesheetEntryModel() {
	    super();
	}

	//*******************************************************************************************
	public void executeQuery() throws Exception {
	    // Fresh vectors replace the old ones, dropping all unsaved edits and the modified list
	    // before the query runs.
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    modifiedRows = new Vector<Integer>();

	    // These field objects are reused for every fetched row to turn database date, time and
	    // number values into the text stored in the model.
	    LightDateField entryDate = new LightDateField();
	    entryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    LightDateTimeField leftHomeTime = new LightDateTimeField();
	    LightDateTimeField startTime = new LightDateTimeField();
	    LightDateTimeField finishTime = new LightDateTimeField();
	    LightDateTimeField arrivedHomeTime = new LightDateTimeField();
	    leftHomeTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	    startTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	    finishTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	    arrivedHomeTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	    LightNumberField lunchMinutes = new LightNumberField();
	    LightAmountField numWorkHours = new LightAmountField();
	    LightAmountField numTravelHours = new LightAmountField();

	    // Left joins keep an entry even when its job, customer, address or room is missing; the
	    // room must match both the job and the entry's RoomID, so a RoomID with no room of that
	    // job yields a null room name.
	    String query = " select tblTimesheetEntry.ID, " +
			   "        tblTimesheetEntry.EntryDate, " +
			   "        tblJob.ID, " +
			   "        tblJob.Reference, " +
			   "        tblCustomer.Salutation, " +
			   "        tblCustomer.Forenames, " +
			   "        tblCustomer.Surname, " +
			   "        tblAddress.Line1, " +
			   "        tblAddress.Line2, " +
			   "        tblAddress.Line3, " +
			   "        tblAddress.Town, " +
			   "        tblAddress.County, " +
			   "        tblAddress.Postcode, " +
			   "        tblAddress.Country, " +
			   "        tblJobRoom.Name, " +
			   "        tblTimesheetEntry.TimeLeftHome, " +
			   "        tblTimesheetEntry.StartTime, " +
			   "        tblTimesheetEntry.FinishTime, " +
			   "        tblTimesheetEntry.TimeArrivedHome, " +
			   "        tblTimesheetEntry.LunchMinutes, " +
			   "        tblTimesheetEntry.WorkHours, " +
			   "        tblTimesheetEntry.TravelHours " +
			   "from   (((tblTimesheetEntry left join tblJob on " +
			   "    	        tblJob.ID = tblTimesheetEntry.JobID) left join tblCustomer on " +
			   "                tblCustomer.ID = tblJob.CustomerID) left join tblAddress on " +
			   "  	        tblAddress.ID = tblJob.AddressID) left join tblJobRoom on " +
			   "                tblJobRoom.JobID = tblJob.ID and " +
			   "		tblJobRoom.ID = tblTimesheetEntry.RoomID " +
			   "where  tblTimesheetEntry.TimesheetID = " + timesheetID;

	    // sortColumn selects exactly one order by clause; Customer sorts by surname and Address by
	    // its first line, and an index outside 0 to 11 adds no clause.
	    if (sortColumn == 0) {
		query = query + " order by tblTimesheetEntry.EntryDate " + sortDirection;
	    }
	    if (sortColumn == 1) {
		query = query + " order by tblJob.Reference " + sortDirection;
	    }
	    if (sortColumn == 2) {
		query = query + " order by tblCustomer.Surname " + sortDirection;
	    }
	    if (sortColumn == 3) {
		query = query + " order by tblAddress.Line1 " + sortDirection;
	    }
	    if (sortColumn == 4) {
		query = query + " order by tblJobRoom.Name " + sortDirection;
	    }
	    if (sortColumn == 5) {
		query = query + " order by tblTimesheetEntry.TimeLeftHome " + sortDirection;
	    }
	    if (sortColumn == 6) {
		query = query + " order by tblTimesheetEntry.StartTime " + sortDirection;
	    }
	    if (sortColumn == 7) {
		query = query + " order by tblTimesheetEntry.FinishTime " + sortDirection;
	    }
	    if (sortColumn == 8) {
		query = query + " order by tblTimesheetEntry.TimeArrivedHome " + sortDirection;
	    }
	    if (sortColumn == 9) {
		query = query + " order by tblTimesheetEntry.LunchMinutes " + sortDirection;
	    }
	    if (sortColumn == 10) {
		query = query + " order by tblTimesheetEntry.WorkHours " + sortDirection;
	    }
	    if (sortColumn == 11) {
		query = query + " order by tblTimesheetEntry.TravelHours " + sortDirection;
	    }

	    int ID;
	    long jobID;
	    String reference;
	    String customerSalutation, customerForenames, customerSurname;
	    String addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry;
	    String roomName;
	    String customerName, jobAddress;
	    Vector<Object> newRow, newKey;
	    try {
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		while (resultSet.next()) {
		    // Values are read by position, so the select list and these indexes must change
		    // together.
		    ID = resultSet.getInt(1);
		    entryDate.setDate(resultSet.getDate(2));
		    jobID = resultSet.getLong(3);
		    reference = resultSet.getString(4);
		    customerSalutation = resultSet.getString(5);
		    customerForenames = resultSet.getString(6);
		    customerSurname = resultSet.getString(7);
		    addressLine1 = resultSet.getString(8);
		    addressLine2 = resultSet.getString(9);
		    addressLine3 = resultSet.getString(10);
		    addressTown = resultSet.getString(11);
		    addressCounty = resultSet.getString(12);
		    addressPostcode = resultSet.getString(13);
		    addressCountry = resultSet.getString(14);
		    roomName = resultSet.getString(15);
		    leftHomeTime.setDateTime(resultSet.getTimestamp(16));
		    startTime.setDateTime(resultSet.getTimestamp(17));
		    finishTime.setDateTime(resultSet.getTimestamp(18));
		    arrivedHomeTime.setDateTime(resultSet.getTimestamp(19));
		    // getInt and getFloat return 0 for SQL NULL, so a missing lunch or hours value loads
		    // as zero.
		    lunchMinutes.setNumber(resultSet.getInt(20));
		    numWorkHours.setAmount(resultSet.getFloat(21));
		    numTravelHours.setAmount(resultSet.getFloat(22));

		    if (reference != null) {
			reference = reference.trim();
		    }
		    if (customerSalutation != null) {
			customerSalutation = customerSalutation.trim();
		    }
		    if (customerForenames != null) {
			customerForenames = customerForenames.trim();
		    }
		    if (customerSurname != null) {
			customerSurname = customerSurname.trim();
		    }
		    if (addressLine1 != null && !addressLine1.equals("")) {
			addressLine1 = addressLine1.trim();
		    }
		    if (addressLine2 != null && !addressLine2.equals("")) {
			addressLine2 = addressLine2.trim();
		    }
		    if (addressLine3 != null && !addressLine3.equals("")) {
			addressLine3 = addressLine3.trim();
		    }
		    if (addressTown != null && !addressTown.equals("")) {
			addressTown = addressTown.trim();
		    }
		    if (addressCounty != null && !addressCounty.equals("")) {
			addressCounty = addressCounty.trim();
		    }
		    if (addressPostcode != null && !addressPostcode.equals("")) {
			addressPostcode = addressPostcode.trim();
		    }
		    if (addressCountry != null && !addressCountry.equals("")) {
			addressCountry = addressCountry.trim();
		    }
		    customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
		    jobAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);

		    // Add the row into the data
		    newRow = new Vector<Object>();
		    // An empty display text from the date field stands for a null database date and is
		    // stored as null; otherwise a Date is stored, which getColumnClass and the casts in
		    // save expect.
		    if (entryDate.getText().equals("")) {
			newRow.addElement(null);
		    }
		    else {
			newRow.addElement(entryDate.getDate().getTime());
		    }
		    newRow.addElement(reference);
		    newRow.addElement(customerName);
		    newRow.addElement(jobAddress);
		    newRow.addElement(roomName);
		    if (leftHomeTime.getText().equals("")) {
			newRow.addElement(null);
		    }
		    else {
			// Hour and minute are each passed through StringManager.padStringLeft with width 2 and
			// '0' and joined by a colon, the same shape as the entries of times used by the combo
			// editors.
			newRow.addElement(StringManager.padStringLeft(""+leftHomeTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0')+":"+StringManager.padStringLeft(""+leftHomeTime.getDateTime().get(Calendar.MINUTE),2,'0'));
		    }
		    if (startTime.getText().equals("")) {
			newRow.addElement(null);
		    }
		    else {
			newRow.addElement(StringManager.padStringLeft(""+startTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0')+":"+StringManager.padStringLeft(""+startTime.getDateTime().get(Calendar.MINUTE),2,'0'));
		    }
		    if (finishTime.getText().equals("")) {
			newRow.addElement(null);
		    }
		    else {
			newRow.addElement(StringManager.padStringLeft(""+finishTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0')+":"+StringManager.padStringLeft(""+finishTime.getDateTime().get(Calendar.MINUTE),2,'0'));
		    }
		    if (arrivedHomeTime.getText().equals("")) {
			newRow.addElement(null);
		    }
		    else {
			newRow.addElement(StringManager.padStringLeft(""+arrivedHomeTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0')+":"+StringManager.padStringLeft(""+arrivedHomeTime.getDateTime().get(Calendar.MINUTE),2,'0'));
		    }
		    // Lunch and hours columns hold display text, not numbers; setValueAt, save and the
		    // totals parse them back through the Light field classes.
		    newRow.addElement(lunchMinutes.getText());
		    newRow.addElement(numWorkHours.getText());
		    newRow.addElement(numTravelHours.getText());
		    rows.addElement(newRow);
		    // Add the key into the keys
		    newKey = new Vector<Object>();
		    // The ID is boxed as Integer because checkDBRow, deleteRow and save cast key 0 to
		    // Integer; the job ID is boxed as Long for the casts in save and the room editor.
		    newKey.addElement(new Integer(ID));
		    newKey.addElement(new Long(jobID));
		    keys.addElement(newKey);
		}
		resultSet.close();
	    }
	    catch (Exception ex) {
		throw ex;
	    }
	    // Notify the table model that the structure has changed
	    try {
		// A null event makes JTable treat this as a structure change, rebuilding its columns and
		// clearing its selection; callers reapply column settings afterwards.
		fireTableChanged(null);
	    }
	    catch (Exception e) {
	    }
	}

	//*******************************************************************************************
	public void clear() {
	    // Drops all rows, keys and pending modifications without touching the database.
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    modifiedRows = new Vector<Integer>();
	    // Notify the table model that the structure has changed
	    try {
		fireTableChanged(null);
	    }
	    catch (Exception e) {
	    }
	}

	//*******************************************************************************************
	public void addRow(int rowId) {
	    // Inserts an empty row with null keys at rowId. Modified indexes at or after rowId move
	    // down by one first: with modifiedRows {2, 5}, addRow(3) gives {2, 6} and then adds 3.
	    int row;
	    // Amend the values in all modified rows
	    for (int i = 0; i < modifiedRows.size(); i++) {
		row = modifiedRows.elementAt(i).intValue();
		if (row >= rowId)
		    modifiedRows.setElementAt(new Integer(row+1), i);
	    }

	    // Add a default row into the model
	    Vector<Object> newRow = new Vector<Object>();
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    newRow.addElement(null);
	    // rowId may run from 0 to the current row count; a larger value makes Vector throw
	    // ArrayIndexOutOfBoundsException.
	    rows.insertElementAt(newRow, rowId);
	    // Add the key into the keys
	    Vector<Object> newKey = new Vector<Object>();
	    // Both keys start null; a null ID is how checkDBRow knows the row is not yet in the
	    // database.
	    newKey.addElement(null);
	    newKey.addElement(null);
	    keys.insertElementAt(newKey, rowId);
	    // Stored the row id as being added
	    if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
		modifiedRows.addElement(new Integer(rowId));
	    }
	    // Notify the table model that the structure has changed
	    try {
		fireTableChanged(null);
	    }
	    catch (Exception e) {
	    }
	}

	//*******************************************************************************************
	public void deleteRow(int rowId) throws Exception {
	    // Delete the record in the database
	    try {
		// The database delete runs only for a row whose ID is set and still found in this
		// timesheet; a row added but never saved is removed from memory only. A database failure
		// is rethrown before the model changes, leaving the row in place.
		if (checkDBRow(rowId)) {
		    int ID = (Integer)getKeyValueAt(rowId, 0);
		    String delete = " delete from tblTimesheetEntry " +
				    " where  TimesheetID = " + timesheetID +
		    		    " and    ID = " + ID;
		    DatabaseManager.executeUpdate("db_statement", delete);
		}
	    }
	    catch (Exception e) {
		throw e;
	    }

	    int row;
	    // Remove the row id as a modified row if it is
	    if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
		// Passing an Integer object selects Vector.remove(Object), which removes that value; an
		// int argument would remove by position instead.
		modifiedRows.remove(new Integer(rowId));
	    }
	    // Amend the values in all modified rows
	    for (int i = 0; i < modifiedRows.size(); i++) {
		row = modifiedRows.elementAt(i).intValue();
		if (row > rowId)
		    modifiedRows.setElementAt(new Integer(row-1), i);
	    }

	    // Remove the row from the model
	    rows.removeElementAt(rowId);
	    keys.removeElementAt(rowId);

	    // Set the total hours
	    try {
		// The parent's totals are refreshed once the row is gone; failures, including a parent
		// without these methods, are ignored.
		setTotalWorkHours();
		setTotalTravelHours();
	    }
	    catch (Exception e) {
	    }

	    // Notify the table model that a row has been deleted
	    fireTableRowsDeleted(rowId, rowId);
	}

	//*******************************************************************************************
	public void save() throws Exception {
	    // Writes each modified row, in the order its index was recorded, as an update when
	    // checkDBRow finds it and as an insert otherwise. Rows are written one at a time, so when
	    // a later row fails validation or its database call, earlier rows are already stored and
	    // modifiedRows is not reset.
	    LightDateField entryDate = new LightDateField();
	    entryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    LightDateTimeField leftHomeTime = new LightDateTimeField();
	    LightDateTimeField startTime = new LightDateTimeField();
	    LightDateTimeField finishTime = new LightDateTimeField();
	    LightDateTimeField arrivedHomeTime = new LightDateTimeField();
	    leftHomeTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	    startTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	    finishTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	    arrivedHomeTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	    LightNumberField lunchMinutes = new LightNumberField();
	    LightAmountField numWorkHours = new LightAmountField();
	    LightAmountField numTravelHours = new LightAmountField();

	    int rowId;
	    String saveStatement = "";

	    for (int row = 0;row < modifiedRows.size();row++) {
		rowId = modifiedRows.elementAt(row).intValue();
		// Date, start and finish are required; left home, arrived home, room and lunch may be
		// empty.
		if ((Date)getValueAt(rowId, 0) == null) {
		    throw new Exception("Enter a date");
		}
		if ((String)getValueAt(rowId, 6) == null || ((String)getValueAt(rowId, 6)).equals("")) {
		    throw new Exception("Select a start time");
		}
		if ((String)getValueAt(rowId, 7) == null || ((String)getValueAt(rowId, 7)).equals("")) {
		    throw new Exception("Select a finish time");
		}

		// The job ID key is unboxed here, so every saved row needs one; showJob sets it for each
		// added row.
		long jobID = (Long)getKeyValueAt(rowId, 1);
		// Exceptions while loading the date, lunch and hours fields are caught and ignored, and
		// the fields keep what they held before.
		try {
		    entryDate.setDate((Date)getValueAt(rowId, 0));
		}
		catch (Exception e) {
		}
		String room = (String)getValueAt(rowId, 4);
		String leftHomeTm = (String)getValueAt(rowId, 5);
		String startTm = (String)getValueAt(rowId, 6);
		String finishTm = (String)getValueAt(rowId, 7);
		String arrivedHomeTm = (String)getValueAt(rowId, 8);
		try {
		    lunchMinutes.setNumber((String)getValueAt(rowId, 9));
		}
		catch (Exception e) {
		}
		try {
		    numWorkHours.setAmount((String)getValueAt(rowId, 10));
		}
		catch (Exception e) {
		}
		try {
		    numTravelHours.setAmount((String)getValueAt(rowId, 11));
		}
		catch (Exception e) {
		}
		// The left-home field is emptied first so that, if the second call fails, for example with
		// no time chosen, an empty value is saved rather than the previous row's time.
		try {
		    leftHomeTime.setDateTime("");
		    leftHomeTime.setDateTime(entryDate.getText() + " " + leftHomeTm + ":00");
		}
		catch (Exception e) {
		}
		// Start and finish need no reset, as the checks above guarantee a time for both.
		try {
		    startTime.setDateTime(entryDate.getText() + " " + startTm + ":00");
		}
		catch (Exception e) {
		}
		try {
		    finishTime.setDateTime(entryDate.getText() + " " + finishTm + ":00");
		}
		catch (Exception e) {
		}
		try {
		    // Arrived home is reset first for the same reason as left home.
		    arrivedHomeTime.setDateTime("");
		    arrivedHomeTime.setDateTime(entryDate.getText() + " " + arrivedHomeTm + ":00");
		}
		catch (Exception e) {
		}

		// roomID stays 0 when no room is chosen or the name matches no room of this job; if
		// several rooms share the name, the last one returned wins.
		int roomID = 0;
		if (room != null && !room.equals("")) {
		    // The name is passed through StringManager.SQLStringFormat and wrapped in quotes
		    // before it goes into the query text.
		    room = "'" + StringManager.SQLStringFormat(room) + "'";
		    // Get the room ID
		    String query = " select ID " +
				   " from   tblJobRoom " +
				   " where  JobID = " + jobID + " " +
				   " and    Name = " + room;
		    try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
			    roomID = resultSet.getInt(1);
			}
			resultSet.close();
		    }
		    catch (Exception ex) {
			throw ex;
		    }
		}

		int ID = 0;
		try {
		    // checkDBRow decides between update and insert, so a row whose ID was set but whose
		    // record has since gone is written as an update that changes nothing.
		    if (checkDBRow(rowId)) {
			ID = (Integer)getKeyValueAt(rowId, 0);
			// Update an existing record
			saveStatement = " update tblTimesheetEntry " +
					" set    EntryDate = " + entryDate.getDBDate() + ", " +
					"        JobID = " + jobID + ", " +
					"	 RoomID = " + roomID + ", " +
					"        TimeLeftHome = " + leftHomeTime.getDBDateTime() + ", " +
					"        StartTime = " + startTime.getDBDateTime() + ", " +
					"        FinishTime = " + finishTime.getDBDateTime() + ", " +
					"        TimeArrivedHome = " + arrivedHomeTime.getDBDateTime() + ", " +
					"        LunchMinutes = " + lunchMinutes.getNumber() + ", " +
					"        WorkHours = " + numWorkHours.getAmount() + ", " +
					"        TravelHours = " + numTravelHours.getAmount() + " " +
					" where  TimesheetID = " + timesheetID + " " +
					" and    ID = " + ID;
			DatabaseManager.executeUpdate("db_statement", saveStatement);
		    }
		    else {
			// Insert a new record
			// Get an ID
			try {
			    // A new ID is one more than the current maximum in this timesheet and is stored in
			    // the key at once, so the next save of the same row finds it and updates instead
			    // of inserting.
			    ID = getID();
			    setKeyValueAt(new Integer(ID), rowId, 0);
			}
			catch (Exception e) {
			    throw e;
			}
			// Save the record in the database
			saveStatement = " insert into tblTimesheetEntry (" +
					"        TimesheetID,    " +
					"	 ID,    " +
					"	 EntryDate,    " +
					"	 JobID,    " +
					"	 RoomID,    " +
					"	 TimeLeftHome,    " +
					"	 StartTime,    " +
					"	 FinishTime,    " +
					"	 TimeArrivedHome,    " +
					"	 LunchMinutes,    " +
					"	 WorkHours,    " +
					"	 TravelHours) values (" +
					timesheetID + "," +
					ID + "," +
					entryDate.getDBDate() + "," +
					jobID + "," +
					roomID + "," +
					leftHomeTime.getDBDateTime() + "," +
					startTime.getDBDateTime() + "," +
					finishTime.getDBDateTime() + "," +
					arrivedHomeTime.getDBDateTime() + "," +
					lunchMinutes.getNumber() + "," +
					numWorkHours.getAmount() + "," +
					numTravelHours.getAmount() + ")";
			DatabaseManager.executeUpdate("db_statement", saveStatement);
		    }
		}
		catch (Exception e) {
		    throw e;
		}
	    }
	    // Reset the modified rows
	    modifiedRows = new Vector<Integer>();
	}

	//*******************************************************************************************
	private boolean checkDBRow(int rowId) throws Exception {
	    // True only when key 0 is set and a tblTimesheetEntry row with that ID exists in this
	    // timesheet; a null key returns false without a query.
	    boolean DBrecord = false;
	    if (getKeyValueAt(rowId, 0) != null) {
		// Check if the record exists in the database
		int ID = (Integer)getKeyValueAt(rowId, 0);
		try {
		    String query = " select 0 " +
				   " from   tblTimesheetEntry " +
				   " where  TimesheetID = " + timesheetID +
				   " and    ID = " + ID;
		    ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		    if (resultSet.next()) {
			DBrecord = true;
		    }
		    resultSet.close();
		}
		catch (Exception ex) {
		    throw ex;
		}
	    }
	    return DBrecord;
	}

	//*******************************************************************************************
	public int getID() throws Exception {
	    // Returns MAX(ID) + 1 for the current timesheet. With no entries MAX gives SQL NULL,
	    // getInt reads it as 0 and the result is 1; with IDs 1, 2 and 5 the result is 6.
	    int ID = 0;
	    String query = " select MAX(ID) " +
			   " from   tblTimesheetEntry " +
			   " where  TimesheetID = " + timesheetID;
	    try {
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		if (resultSet.next()) {
		    ID = resultSet.getInt(1);
		}
		resultSet.close();
	    }
	    catch (Exception ex) {
		throw ex;
	    }
	    ID++;
	    return ID;
	}

	//*******************************************************************************************
	// Methods required by TableModel interface
	public int getColumnCount() {
	    // Fixed at 12, matching the length of every row vector and the columns configured in
	    // setColumnCells.
	    return columnNames.length;
	}

	public int getRowCount() {
	    return rows.size();
	}

	public String getColumnName(int column) {
	    if (columnNames[column] != null) {
		return columnNames[column];
	    }
	    else {
		return "";
	    }
	}

	/**
	 * Column 0 reports Date, matching the Date values stored there; every other column reports
	 * String.
	 */
	public Class getColumnClass(int column) {
	    if (column == 0) {
		return java.util.Date.class;
	    }
	    if (column == 1) {
		return String.class;
	    }
	    if (column == 2) {
		return String.class;
	    }
	    if (column == 3) {
		return String.class;
	    }
	    if (column == 4) {
		return String.class;
	    }
	    if (column == 5) {
		return String.class;
	    }
	    if (column == 6) {
		return String.class;
	    }
	    if (column == 7) {
		return String.class;
	    }
	    if (column == 8) {
		return String.class;
	    }
	    if (column == 9) {
		return String.class;
	    }
	    if (column == 10) {
		return String.class;
	    }
	    if (column == 11) {
		return String.class;
	    }
	    return Object.class;
	}

	/**
	 * Reference, customer and address come from the chosen job and work and travel hours are
	 * computed, so only date, room, the four times and lunch minutes can be edited.
	 */
	public boolean isCellEditable(int row, int column) {
	    if (column == 1 || column == 2 || column == 3 || column == 10 || column == 11)
		return false;
	    else
		return true;
	}

	// Key value for a row and column
	public Object getKeyValueAt(int aRow, int aColumn) {
	    // Index 0 is the entry ID and index 1 the job ID; a row index past the end makes Vector
	    // throw ArrayIndexOutOfBoundsException.
	    Vector<Object> key = keys.elementAt(aRow);
	    return key.elementAt(aColumn);
	}

	// Value for a row and column
	public Object getValueAt(int aRow, int aColumn) {
	    Vector<Object> row = rows.elementAt(aRow);
	    return row.elementAt(aColumn);
	}

	public void setKeyValueAt(Object value, int row, int column) {
	    // Changes a key without marking the row modified or firing an event, since keys are never
	    // shown.
	    Vector<Object> keyRow = keys.elementAt(row);
	    keyRow.setElementAt(value, column);
	}

	// Set a value for a row and column
	public void setValueAt(Object value, int row, int column) {
	    // The row is recorded as modified before any check, so it stays in the list even when a
	    // date is rejected.
	    if (modifiedRows.indexOf(new Integer(row)) < 0) {
		modifiedRows.addElement(new Integer(row));
	    }

	    // A new date is checked against the employee's holiday and sickness records; if either
	    // matches, or the lookup fails, the message is shown and the value is not stored.
	    if (column == 0) {
		try {
		    LightDateField entryDate = new LightDateField();
		    entryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		    entryDate.setDate((Date)value);
		    checkHoliday(entryDate);
		    checkSickness(entryDate);
		}
		catch (Exception ex) {
		    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
				  "Error", JOptionPane.ERROR_MESSAGE);
		    return;
		}
	    }

	    Vector<Object> dataRow = rows.elementAt(row);
	    dataRow.setElementAt(value, column);
	    // Only the changed cell is repainted; the hour columns fire their own updates when they
	    // are set.
	    fireTableCellUpdated(row, column);

	    // Calculate hours
	    if (column == 5 || column == 6 || column == 7 || column == 8 || column == 9) {
		// Changing any time or lunch minutes recomputes both hour columns from the whole row,
		// using the entry date, or Params.getCurrentDate when none is set yet, to build full
		// date-times.
		LightDateField entryDate = new LightDateField();
		entryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		LightDateTimeField leftHomeTime = new LightDateTimeField();
		LightDateTimeField startTime = new LightDateTimeField();
		LightDateTimeField finishTime = new LightDateTimeField();
		LightDateTimeField arrivedHomeTime = new LightDateTimeField();
		leftHomeTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		startTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		finishTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		arrivedHomeTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		LightNumberField lunchMinutes = new LightNumberField();
		LightAmountField numWorkHours = new LightAmountField();
		LightAmountField numTravelHours = new LightAmountField();

		try {
		    if (getValueAt(row, 0) == null) {
			entryDate.setDate(Params.getCurrentDate());
		    }
		    else {
			entryDate.setDate((Date)getValueAt(row, 0));
		    }
		}
		catch (Exception e) {
		}
		String leftHomeTm = (String)getValueAt(row, 5);
		String startTm = (String)getValueAt(row, 6);
		String finishTm = (String)getValueAt(row, 7);
		String arrivedHomeTm = (String)getValueAt(row, 8);
		try {
		    lunchMinutes.setNumber((String)getValueAt(row, 9));
		}
		catch (Exception e) {
		}
		// A null time empties the matching field, so its text is empty and the hour calculations
		// skip it.
		if (leftHomeTm != null) {
		    try {
			leftHomeTime.setDateTime(entryDate.getText() + " " + leftHomeTm + ":00");
		    }
		    catch (Exception e) {
		    }
		}
		else {
		    try {
			leftHomeTime.setDateTime("");
		    }
		    catch (Exception e) {
		    }
		}
		if (startTm != null) {
		    try {
			startTime.setDateTime(entryDate.getText() + " " + startTm + ":00");
		    }
		    catch (Exception e) {
		    }
		}
		else {
		    try {
			startTime.setDateTime("");
		    }
		    catch (Exception e) {
		    }
		}
		if (finishTm != null) {
		    try {
			finishTime.setDateTime(entryDate.getText() + " " + finishTm + ":00");
		    }
		    catch (Exception e) {
		    }
		}
		else {
		    try {
			finishTime.setDateTime("");
		    }
		    catch (Exception e) {
		    }
		}
		if (arrivedHomeTm != null) {
		    try {
			arrivedHomeTime.setDateTime(entryDate.getText() + " " + arrivedHomeTm + ":00");
		    }
		    catch (Exception e) {
		    }
		}
		else {
		    try {
			arrivedHomeTime.setDateTime("");
		    }
		    catch (Exception e) {
		    }
		}
		// Work hours need start and finish: finish minus start minus lunch minutes. Example: 08:00
		// to 17:00 with 30 lunch minutes gives 9 minus 0.5, that is 8.5, before Params.round.
		if (!startTime.getText().equals("") && !finishTime.getText().equals("")) {
		    numWorkHours.setAmount(getTimeDiff(startTime.getDateTime(), finishTime.getDateTime(), lunchMinutes.getNumber()));
		}
		// Travel hours need all four times: start minus left home, plus arrived home minus finish.
		// Leaving 07:30, starting 08:00, finishing 17:00 and arriving 17:30 gives 0.5 plus 0.5,
		// that is 1.0.
		if (!leftHomeTime.getText().equals("") && !startTime.getText().equals("")
			&& !finishTime.getText().equals("") && !arrivedHomeTime.getText().equals("")) {
		    numTravelHours.setAmount((getTimeDiff(leftHomeTime.getDateTime(), startTime.getDateTime(), 0) + getTimeDiff(finishTime.getDateTime(), arrivedHomeTime.getDateTime(), 0)));
		}
		// Writing columns 10 and 11 goes back through setValueAt, which fires their updates; those
		// columns lie outside 5 to 9, so the recursion stops after one level. A field left unset
		// by a missing time is written as its text as it stands.
		setValueAt(numWorkHours.getText(), row, 10);
		setValueAt(numTravelHours.getText(), row, 11);
		// The parent's totals are refreshed after this row's hours change; any failure is ignored.
		try {
		    setTotalWorkHours();
		    setTotalTravelHours();
		}
		catch (Exception e) {
		}
	    }
	}

	//**********************************************************************************************
	public float getTotalWorkHours() {
	    // Adds up column 10 of every row, saved or not, by parsing each text through one
	    // LightAmountField.
	    float totalWorkHours = 0;
	    LightAmountField numWorkHours = new LightAmountField();

	    for (int i = 0;i < rows.size();i++) {
		try {
		    numWorkHours.setAmount((String)getValueAt(i, 10));
		}
		catch (Exception e) {
		}
		totalWorkHours += numWorkHours.getAmount();
	    }

	    return totalWorkHours;
	}

	//**********************************************************************************************
	public float getTotalTravelHours() {
	    // Adds up column 11 of every row in the same way as getTotalWorkHours.
	    float totalTravelHours = 0;
	    LightAmountField numTravelHours = new LightAmountField();

	    for (int i = 0;i < rows.size();i++) {
		try {
		    numTravelHours.setAmount((String)getValueAt(i, 11));
		}
		catch (Exception e) {
		}
		totalTravelHours = totalTravelHours + numTravelHours.getAmount();
	    }

	    return totalTravelHours;
	}

	//*******************************************************************************************
	public boolean modified() {
	    // Any recorded row index, whether from an added row or an edited cell, counts as a
	    // modification.
	    if (modifiedRows.isEmpty())
		return false;
	    else
		return true;
	}

	//**********************************************************************************************
	private float getTimeDiff(Calendar start, Calendar finish, double offsetMins) {
	    // Set the seconds and milli seconds to zero
	    start.set(Calendar.SECOND, 0);
	    // Seconds and milliseconds are zeroed on both calendars so the difference is a whole
	    // number of minutes.
	    start.set(Calendar.MILLISECOND, 0);
	    finish.set(Calendar.SECOND, 0);
	    finish.set(Calendar.MILLISECOND, 0);
	    // rnd is passed to Params.round with the hour difference and depends on the minutes: 0
	    // when both share the same minute and there is no offset, 1 when they share it with an
	    // offset or both fall on :00 or :30, and 2 otherwise. Examples: 08:00 to 17:00 gives 0;
	    // the same with 30 lunch minutes gives 1; 08:00 to 16:30 gives 1; 08:15 to 16:40 gives 2.
	    int rnd = 2;
	    if (start.get(Calendar.MINUTE) == finish.get(Calendar.MINUTE)) {
		if (offsetMins != 0) {
		    rnd = 1;
		}
		else {
		    rnd = 0;
		}
	    }
	    else if ((start.get(Calendar.MINUTE) == 0 || start.get(Calendar.MINUTE) == 30) && (finish.get(Calendar.MINUTE) == 0 || finish.get(Calendar.MINUTE) == 30)) {
		rnd = 1;
	    }
	    float timeDiff = 0;
	    if (offsetMins > 0) {
		// Milliseconds divided by 3,600,000 give hours, and the offset in minutes divided by 60 is
		// subtracted; only a positive offset reaches this branch.
		timeDiff = (float)Params.round(((finish.getTimeInMillis()-start.getTimeInMillis())/3600000.0) - (offsetMins/60.0), rnd);
	    }
	    else {
		timeDiff = (float)Params.round(((finish.getTimeInMillis()-start.getTimeInMillis())/3600000.0), rnd);
	    }

	    return timeDiff;
	}

	//**********************************************************************************************
	private void checkHoliday(LightDateField entryDate) throws Exception {
	    // Check that an employee is not on holiday on a given date
	    boolean onHoliday = false;
	    // A holiday matches when the entry date falls inside its FromDate to ToDate range, both
	    // ends included; any match raises an exception whose message setValueAt shows.
	    String query = " select 0 " +
			   " from   tblHoliday " +
			   " where  EmployeeID = " + employeeID +
			   " and    FromDate <= " + entryDate.getDBQueryDate() +
			   " and    ToDate >= " + entryDate.getDBQueryDate();
	    try {
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
		if (resultSet.next()) {
		    onHoliday = true;
		}
		resultSet.close();
	    }
	    catch (Exception ex) {
		throw ex;
	    }
	    if (onHoliday) {
		throw new Exception("The employee is on holiday on " + entryDate.getText());
	    }
	}

	//**********************************************************************************************
	private void checkSickness(LightDateField entryDate) throws Exception {
	    // Check that an employee is not ill on a given date
	    boolean sick = false;
	    // Sickness is recorded per day, so only an exact SicknessDate match rejects the entry
	    // date.
	    String query = " select 0 " +
			   " from   tblSickness " +
			   " where  EmployeeID = " + employeeID +
			   " and    SicknessDate = " + entryDate.getDBQueryDate();
	    try {
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
		if (resultSet.next()) {
		    sick = true;
		}
		resultSet.close();
	    }
	    catch (Exception ex) {
		throw ex;
	    }
	    if (sick) {
		throw new Exception("The employee was off sick on " + entryDate.getText());
	    }
	}
    }

    //**********************************************************************************************
    //**********************************************************************************************
    // JobRoomCellEditor class
    // Defines an editor for the room column
    class JobRoomCellEditor implements TableCellEditor {
	/**
	 * One combo box serves every room edit; its items are rebuilt each time editing starts.
	 */
	JComboBox rooms;
	// The listeners that are attracted by the editor
	protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();

	//**********************************************************************************************
	public JobRoomCellEditor() {
	    rooms = new JComboBox<String>();
	}

	//**********************************************************************************************
	// This method is called to set up the editor appropriate to the current cell.
	//---------
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
	    // The job ID comes from the row's hidden key, so the list offers only rooms of that row's
	    // job; the key must be set or the unboxing fails.
	    long jobID = (Long)timesheetEntryModel.getKeyValueAt(row, 1);

	    rooms.removeAllItems();

	    // An empty first item lets the user clear the room, which save then stores as roomID 0.
	    rooms.addItem("");
	    // Retreive a list of room names from the database
	    String query = " select Name " +
			   " from   tblJobRoom " +
			   " where  JobID = " + jobID;
	    // A failed lookup is ignored and leaves only the empty item in the list.
	    try {
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		while (resultSet.next()) {
		    String name = resultSet.getString(1);
		    if (name != null) {
			rooms.addItem(name.trim());
		    }
		}
		resultSet.close();
	    }
	    catch (Exception e) {
	    }

	    // The current cell value is shown as selected; a name missing from the list leaves the
	    // empty first item selected.
	    rooms.setSelectedItem((String)value);

	    return rooms;
	}

	public Component getComponent() {
	    return rooms;
	}

	//**********************************************************************************************
	// This method is needed to retrieve the modified editor value
	//---------
	public Object getCellEditorValue() {
	    // JTable reads this value when editing stops and stores it through the model's setValueAt.
	    return rooms.getSelectedItem();
	}

	//**********************************************************************************************
	public boolean isCellEditable(EventObject eo) {
	    return true;
	}

	//**********************************************************************************************
	public boolean shouldSelectCell(EventObject eo) {
	    return true;
	}

	//**********************************************************************************************
	public boolean stopCellEditing() {
	    // Always accepts the value: listeners are told editing stopped and true is returned.
	    fireEditingStopped();
	    return true;
	}

	//**********************************************************************************************
	public void cancelCellEditing() {
	    fireEditingCanceled();
	}

	//**********************************************************************************************
	public void addCellEditorListener(CellEditorListener cel) {
	    listeners.addElement(cel);
	}

	//**********************************************************************************************
	public void removeCellEditorListener(CellEditorListener cel) {
	    listeners.removeElement(cel);
	}

	//**********************************************************************************************
	protected void fireEditingCanceled() {
	    ChangeEvent ce = new ChangeEvent(rooms);
	    // Listeners are notified from last registered to first, with the combo box as the event
	    // source; fireEditingStopped does the same.
	    for (int i = listeners.size()-1;i >= 0;i--) {
		listeners.elementAt(i).editingCanceled(ce);
	    }
	}

	//**********************************************************************************************
	protected void fireEditingStopped() {
	    ChangeEvent ce = new ChangeEvent(rooms);
	    for (int i = listeners.size()-1;i >= 0;i--) {
		listeners.elementAt(i).editingStopped(ce);
	    }
	}
    }

    //**********************************************************************************************
    //**********************************************************************************************
    // DateRenderer class
    class DateRenderer extends DefaultTableCellRenderer {
	/**
	 * Created on first use from DateFormat.getDateInstance, the default locale's medium date
	 * style, and reused after that.
	 */
	DateFormat formatter;

	public DateRenderer() {
	    // Top alignment keeps the date on the first line of the double-height row.
	    setVerticalAlignment(JLabel.TOP);
	}

	public void setValue(Object value) {
	    if (formatter==null) {
		formatter = DateFormat.getDateInstance();
	    }
	    // A null value, as in a newly added row, renders as empty text.
	    setText((value == null) ? "" : formatter.format(value));
	}
    }

    //**********************************************************************************************
    //**********************************************************************************************
    // AutoCompleteComboBoxEditor class
    class AutoCompleteComboBoxEditor implements ComboBoxEditor {
        /**
         * Supplies the auto-complete text field that this editor hands to the combo box.
         */
        private TextFieldList list;
        private JComboBox cb;

	//*******************************************************************************************
	AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
	    super();
	    list = lst;
	    cb = chkbox;
	    // Item changes from the list are received but not acted on.
	    list.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		}
	    });
	}

	//*******************************************************************************************
	public Component getEditorComponent() {
	    // The combo box shows this field as its editor, so typing happens in it.
	    return (Component)list.getAutoCompleteField();
	}

	//*******************************************************************************************
	public void addActionListener(ActionListener l) {
	    (list.getAutoCompleteField()).addActionListener(l);
	}

	/**
	 * Not part of ComboBoxEditor; setColumnCells uses it to attach the Tab handling to the field
	 * that receives key presses.
	 */
	public void addKeyListener(KeyListener l) {
	    (list.getAutoCompleteField()).addKeyListener(l);
	}

	//*******************************************************************************************
	public void removeActionListener(ActionListener l) {
        }

	//*******************************************************************************************
	public void selectAll() {
	    /*
	     * Do nothing!!!!
	     */
	}

	//*******************************************************************************************
	public void setItem(Object item) {
	    (list.getAutoCompleteField()).setText((String)item);
	}

	//*******************************************************************************************
	public Object getItem() {
	    // The item is whatever text the field holds, whether or not it is one of the list's
	    // entries.
	    return (list.getAutoCompleteField()).getText();
	}

        public Font getFont() {
	    // Font calls go to the field, which is how setColumnCells shrinks the typed text to 11
	    // points.
	    return (list.getAutoCompleteField()).getFont();
        }

        public void setFont(Font f) {
	    (list.getAutoCompleteField()).setFont(f);
        }
    }
}
