/*
 * Shows one employee's holiday bookings for a holiday year in a four-column table, and lets the
 * user add, edit and delete them before saving. find() stores the employee and the year bounds in
 * fields, and HolidayModel.executeQuery reads those fields to load the bookings. Each edit goes
 * through HolidayModel.setValueAt, which records the changed row index and works out the day
 * counts again for every row. Deletions are queued as database IDs. save() checks every changed
 * row first, then writes the deletions, updates and inserts. The previous and next buttons call
 * the parent object by method name through reflection, saving first when anything has changed.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/*
---------------------------------------------------------------------
This class is the panel of the holiday details window: the holiday
bookings (tblHoliday) of one employee in one holiday year. Bookings
are added, changed and deleted here; the number of days taken is
read by HolidayDetails and written back to tblEmployeeHolidayYear.
Holiday type 1 is a bank holiday, type 2 an ordinary holiday. Only
ordinary holidays count as days taken: Monday to Friday, inside the
holiday year, and not on one of the employee's bank holidays.
---------------------------------------------------------------------
*/

class Holiday
extends JPanel {
	/**
	 * Labels indexed by holiday type number, so holidayTypes[BANK_HOLIDAY] and
	 * holidayTypes[HOLIDAY] are the exact strings stored in the Type cells. getHolidayType
	 * compares cells against these strings, so the two labels must stay distinct.
	 */
	private static final String[] holidayTypes = {
		"",
		"Bank holiday",
		"Holiday"
	};

	/**
	 * Type numbers as stored in the HolidayType column; on load, any value other than 1 is treated
	 * as 2.
	 */
	private static final int BANK_HOLIDAY = 1;
	private static final int HOLIDAY = 2;

	// Params variables
	//
	private Object parent;		// HolidayDetails: save, previous and next employee
	private JFrame parentFrame; // for dialogs and confirmation messages etc..

	/**
	 * Set by find() and read by the model's query, save and day counting, so find() must run
	 * before any load or save.
	 */
	private long employeeID = 0;
	private String employeeName = "";
	private String holidayYear = "";
	/**
	 * Bounds of the holiday year; either may be null, and then the query, the save check and the
	 * day count skip the year limits.
	 */
	private Calendar yearFrom;
	private Calendar yearTo;

	// Header controls
	//
	private JLabel employeeNameLabel = new JLabel(" ");
	private JLabel holidayYearLabel = new JLabel(" ");
	/**
	 * Shows the total from HolidayModel.getDaysTaken, formatted by LightNumberField; showDaysTaken
	 * refreshes it after a load, delete or edit.
	 */
	private JLabel daysTakenLabel = new JLabel("0");
	private JButton previous = new JButton( Images.upIcon );
	private JButton next = new JButton( Images.downIcon );

	// Table controls
	//
	private HolidayModel holidayModel = new HolidayModel();
	/**
	 * The table shares holidayModel, so model events rebuild or repaint this table directly.
	 */
	private JTable holidayTable = new JTable(holidayModel);
	private JScrollPane holidayScrollPane = new JScrollPane(holidayTable);

	// Cell editing variables
	//
	private JDatePicker fromDatePicker;
	/**
	 * Both pickers are kept as fields so editCell can move keyboard focus into the right editor
	 * after starting an edit.
	 */
	private JDatePicker toDatePicker;
	private DropdownCellEditor typeEditor;


	// Constructor
	//
	Holiday( Object parent, JFrame parentFrame ) {
		// set params
		this.parent = parent;
		this.parentFrame = parentFrame;

		// setup results table details
		resultsTable();

		// apply some layout managers
		setLayout( new BorderLayout(0,5) );
		add( setupHeaderPanel(), BorderLayout.NORTH );
		add( holidayScrollPane, BorderLayout.CENTER );

		setBorder( new EmptyBorder( 5,5,5,5 ) );
	}


	// Employee, year and days taken, with the previous/next employee buttons
	//
	private JPanel setupHeaderPanel() {
		// The navigation and edit buttons are fixed at 22x22 so the icons keep a square size
		// inside their grid and flow layouts.
		previous.setPreferredSize( new Dimension( 22,22 ) );
		previous.setMaximumSize( new Dimension( 22,22 ) );
		previous.setToolTipText( "Previous employee" );
		previous.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						try {
							// moveRecord may save first, so a failed validation or database error
							// arrives here and is shown in a dialog; the move is then not made.
							moveRecord( "previousRecord" );
						} catch ( Exception ex ) {
							JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
						}
					}
				}
		);

		next.setPreferredSize( new Dimension( 22,22 ) );
		next.setMaximumSize( new Dimension( 22,22 ) );
		next.setToolTipText( "Next employee" );
		next.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						try {
							moveRecord( "nextRecord" );
						} catch ( Exception ex ) {
							JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
						}
					}
				}
		);

		// create add button
		final JButton addButton = new JButton( Images.addIcon );
		addButton.setMaximumSize( new Dimension( 22,22 ) );
		addButton.setPreferredSize( new Dimension( 22,22 ) );
		addButton.setToolTipText( "Add a holiday" );
		addButton.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// add() does not throw, so this listener has no error dialog.
						add();
					}
				}
		);

		// create delete button
		final JButton deleteButton = new JButton( Images.deleteIcon );
		deleteButton.setMaximumSize( new Dimension( 22,22 ) );
		deleteButton.setPreferredSize( new Dimension( 22,22 ) );
		deleteButton.setToolTipText( "Delete the selected holiday(s)" );
		deleteButton.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						try {
							// delete() throws when no row is selected, and that message is shown
							// to the user.
							delete();
						} catch ( Exception ex ) {
							JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
						}
					}
				}
		);

		employeeNameLabel.setForeground( Color.black );
		holidayYearLabel.setForeground( Color.black );
		daysTakenLabel.setForeground( Color.black );

		JPanel labelsPanel = new JPanel();
		// The captions and the values sit in two separate three-row grids with the same gap, so
		// each caption lines up with its value.
		labelsPanel.setLayout( new GridLayout( 3,0,0,5 ) );
		labelsPanel.add( new JLabel( "Employee: " ) );
		labelsPanel.add( new JLabel( "Holiday year: " ) );
		labelsPanel.add( new JLabel( "Days taken: " ) );
		labelsPanel.setBorder( new EmptyBorder( 0,0,0,10 ) );

		JPanel employeePanel = new JPanel();
		employeePanel.setLayout( new FlowLayout( FlowLayout.LEFT,0,0 ) );
		employeePanel.add( employeeNameLabel );

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout( new GridLayout( 3,0,0,5 ) );
		fieldsPanel.add( employeePanel );
		fieldsPanel.add( holidayYearLabel );
		fieldsPanel.add( daysTakenLabel );

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout( new FlowLayout( FlowLayout.LEFT,0,0 ) );
		detailsPanel.add( labelsPanel );
		detailsPanel.add( fieldsPanel );

		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout( new GridLayout( 2,0,0,2 ) );
		navigationPanel.add( previous );
		navigationPanel.add( next );

		JPanel navigationBorderPanel = new JPanel();
		navigationBorderPanel.setLayout( new BorderLayout() );
		navigationBorderPanel.add( navigationPanel, BorderLayout.NORTH );

		JPanel topPanel = new JPanel();
		topPanel.setLayout( new BorderLayout() );
		topPanel.add( detailsPanel, BorderLayout.CENTER );
		topPanel.add( navigationBorderPanel, BorderLayout.EAST );

		// create panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 3,0 ) );

		// add buttons to panel
		buttonPanel.add( addButton );
		buttonPanel.add( deleteButton );

		buttonPanel.setBorder( new EmptyBorder( 5,0,0,0 ) );

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout( new BorderLayout() );
		headerPanel.add( topPanel, BorderLayout.NORTH );
		headerPanel.add( buttonPanel, BorderLayout.SOUTH );

		return headerPanel;
	}


	// Standard method to build results table
	//
	private void resultsTable() {
		// set table details
		holidayTable.setPreferredScrollableViewportSize( new Dimension(360,250) );

		// set column sizes
		setColumnSizes();

		// set cell details
		setColumnCells();

		// set default properties
		holidayTable.setShowHorizontalLines( false );
		// Columns cannot be dragged, because the tab handling and the column setup address the
		// columns by fixed index 0 to 3.
		holidayTable.getTableHeader().setReorderingAllowed( false );
	}


	// Standard method to set column sizes
	//
	private void setColumnSizes() {
		TableColumn column = null;

		// The indexes follow HolidayModel.columnNames: From, To, Type, No. Days.
		column = holidayTable.getColumnModel().getColumn( 0 );
		column.setPreferredWidth( 90 );

		column = holidayTable.getColumnModel().getColumn( 1 );
		column.setPreferredWidth( 90 );

		column = holidayTable.getColumnModel().getColumn( 2 );
		column.setPreferredWidth( 100 );

		column = holidayTable.getColumnModel().getColumn( 3 );
		column.setPreferredWidth( 70 );
	}


	// Date editor, defaulting missing month and year to the current date,
	// moving to the given columns when tab is pressed
	//
	private JDatePicker createDatePicker( final int previousColumn, final int nextColumn ) {
		// A picker subclass whose commitEdit fills in a missing month or year before the normal
		// commit. For example, typing only a day takes the month and year from
		// Params.getCurrentDate.
		JDatePicker datePicker = new JDatePicker(){
			@Override
			public void commitEdit() {
				// A failure to read or set the current date is ignored, and the commit then goes
				// ahead with whatever the model holds.
				if (!dateModel.isSet( Calendar.MONTH )) {
					try {
						dateModel.set( Calendar.MONTH, Params.getCurrentDate().get( Calendar.MONTH ) );
					} catch (Exception e) {}
				}
				if (!dateModel.isSet( Calendar.YEAR )) {
					try {
						dateModel.set( Calendar.YEAR, Params.getCurrentDate().get( Calendar.YEAR ) );
					} catch (Exception e) {}
				}
				// Called only after the defaults are set, so the committed value always includes
				// them when they could be read.
				super.commitEdit();
			}
		};

		datePicker.setDateFormat( DateFormat.SHORT );
		datePicker.setEditable( true );
		datePicker.addKeyListener(
				new KeyAdapter()
				{
					@Override
					public void keyPressed( KeyEvent ke ) {
						// move to another column when tab is pressed
						if ( ke != null && ke.getKeyChar() == '\t' ) {
							// The tab key is consumed so the table's own focus traversal does not
							// also act; editCell then starts the edit in the chosen column of the
							// selected row.
							ke.consume();

							if ( ke.isShiftDown() ) {	// backwards
								editCell( holidayTable.getSelectedRow(), previousColumn );
							} else { // forwards
								editCell( holidayTable.getSelectedRow(), nextColumn );
							}
						}
					}
				}
		);

		return datePicker;
	}


	// Standard method to set cell details
	//
	private void setColumnCells() {
		// apply a tooltip for the table header
		TableCellRenderer headerRenderer = holidayTable.getTableHeader().getDefaultRenderer();

		// The header renderer can only be styled when it is the standard DefaultTableCellRenderer;
		// otherwise the header keeps its look.
		if ( headerRenderer instanceof DefaultTableCellRenderer ) {
			( (DefaultTableCellRenderer)headerRenderer ).setToolTipText( "Holidays" );
			( (DefaultTableCellRenderer)headerRenderer ).setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
		}

		// first column (From date)
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText( "First day of the holiday" );
		dateRenderer.setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
		holidayTable.getColumnModel().getColumn( 0 ).setCellRenderer( dateRenderer );

		// Tab order is From -> To -> Type -> From within the same row. From goes back to column 2
		// and forward to 1; To goes back to 0 and forward to 2.
		fromDatePicker = createDatePicker( 2, 1 );
		TableCellEditor fromDateEditor = JDatePicker.createTableCellEditor( fromDatePicker );
		holidayTable.getColumnModel().getColumn( 0 ).setCellEditor( fromDateEditor );

		// second column (To date)
		dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText( "Last day of the holiday" );
		dateRenderer.setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
		holidayTable.getColumnModel().getColumn( 1 ).setCellRenderer( dateRenderer );

		toDatePicker = createDatePicker( 0, 2 );
		TableCellEditor toDateEditor = JDatePicker.createTableCellEditor( toDatePicker );
		holidayTable.getColumnModel().getColumn( 1 ).setCellEditor( toDateEditor );

		// third column (Type)
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Holiday or bank holiday" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.LEFT );
		holidayTable.getColumnModel().getColumn( 2 ).setCellRenderer( renderer );

		// The dropdown offers only the two real labels, so a cell edited here always holds one of
		// the strings getHolidayType recognizes.
		typeEditor = new DropdownCellEditor( new String[] { holidayTypes[HOLIDAY], holidayTypes[BANK_HOLIDAY] } );
		typeEditor.addKeyListener(
				new KeyAdapter()
				{
					@Override
					public void keyPressed( KeyEvent ke ) {
						// move to another column when tab is pressed
						if ( ke != null && ke.getKeyChar() == '\t' ) {
							ke.consume();

							if ( ke.isShiftDown() ) {	// backwards
								// From Type, shift-tab returns to To (column 1), and tab wraps
								// round to From (column 0) of the same row.
								editCell( holidayTable.getSelectedRow(), 1 );
							} else { // forwards
								editCell( holidayTable.getSelectedRow(), 0 );
							}
						}
					}
				}
		);
		holidayTable.getColumnModel().getColumn( 2 ).setCellEditor( typeEditor );

		// fourth column (Number of days)
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Number of days taken" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.RIGHT );
		holidayTable.getColumnModel().getColumn( 3 ).setCellRenderer( renderer );
	}


	// Standard method to scroll specified row into view
	//
	private void scrollRowToVisible( int row ) {
		// Moves the viewport so the row's top-left corner becomes the view position, which puts
		// the row at the top as far as scrolling allows.
		JViewport viewport = holidayScrollPane.getViewport();
		Rectangle rect = holidayTable.getCellRect( row, 0, true );
		viewport.setViewPosition( rect.getLocation() );
		repaint();
	}


	// Standard method to edit a cell
	//
	private void editCell( final int row, final int column ) {
		// A negative row means nothing is selected (getSelectedRow returns -1), so no edit is
		// started.
		if ( row < 0 ) return;

		// Deferred to the event queue so the edit starts after the current key or action event has
		// finished, when the previous editor has closed.
		EventQueue.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						holidayTable.editCellAt( row, column );

						// Focus goes to the table first and then to the editor component, so typed
						// keys reach the picker or dropdown instead of the table.
						holidayTable.requestFocus();
						if ( column == 0 ) {
							fromDatePicker.requestFocus();
						} else if ( column == 1 ) {
							toDatePicker.requestFocus();
						} else {
							typeEditor.getComponent().requestFocus();
						}
					}
				}
		);
	}


	// Accept the value of the cell being edited
	//
	private void stopEditing() {
		// Commits the value in an open editor into the model through setValueAt, so add, delete,
		// save and navigation all act on the edited value.
		if ( holidayTable.isEditing() && holidayTable.getCellEditor() != null ) {
			holidayTable.getCellEditor().stopCellEditing();
		}
	}


	// Save if needed, then ask HolidayDetails for the previous or next employee
	//
	private void moveRecord( String methodName ) throws Exception {
		// Editing is stopped first so modified() sees the committed change and the save includes
		// it.
		stopEditing();

		try {
			// The parent is reached only by method name, so it must provide public no-argument
			// methods actionSave, previousRecord and nextRecord.
			if ( modified() ) {
				Method actionSaveMethod = parent.getClass().getMethod( "actionSave", (Class[])null );
				actionSaveMethod.invoke( parent, (Object[])null );
			}

			Method moveMethod = parent.getClass().getMethod( methodName, (Class[])null );
			moveMethod.invoke( parent, (Object[])null );
		} catch ( NoSuchMethodException e ) {
			throw e;
		} catch ( IllegalAccessException e ) {
			throw e;
		} catch ( InvocationTargetException e ) {
			// The reflective call wraps any exception thrown by the parent; rethrowing the cause
			// lets the button's dialog show the parent's own message.
			throw (Exception)e.getCause();
		}
	}


	// Standard method for once window is opened
	//
	public void init() {
		// Applies the column widths, renderers and editors again to the table's current columns.
		setColumnSizes();
		setColumnCells();
	}


	// Find the holidays of the employee in the holiday year
	//
	public void find( long employeeID, String employeeName, int holidayYearID, String holidayYear,
			Calendar yearFrom, Calendar yearTo, boolean enablePrevious, boolean enableNext ) throws Exception {
		// Null names are stored as empty strings so the labels and error messages never show the
		// text "null".
		this.employeeID = employeeID;
		this.employeeName = (employeeName == null) ? "" : employeeName;
		this.holidayYear = (holidayYear == null) ? "" : holidayYear;
		this.yearFrom = yearFrom;
		this.yearTo = yearTo;

		LightDateField fromDate = new LightDateField();
		LightDateField toDate = new LightDateField();
		fromDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		toDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		if ( yearFrom != null ) fromDate.setDate( yearFrom );
		if ( yearTo != null ) toDate.setDate( yearTo );

		employeeNameLabel.setText( this.employeeName );
		holidayYearLabel.setText( this.holidayYear + "   (" + fromDate.getText() + " - " + toDate.getText() + ")" );

		previous.setEnabled( enablePrevious );
		next.setEnabled( enableNext );

		// Any open edit is cancelled rather than committed, so a half-typed value is not written
		// into the rows about to be replaced.
		if ( holidayTable.isEditing() && holidayTable.getCellEditor() != null ) {
			holidayTable.getCellEditor().cancelCellEditing();
		}

		// show cursor in progress until load finishes
		parentFrame.setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );
		// The finally block restores both cursors, whether the query succeeds or throws.
		setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );

		try {
			holidayModel.executeQuery();
		} catch ( Exception e ) {
			throw e;
		} finally {
			parentFrame.setCursor( java.awt.Cursor.getDefaultCursor() );
			setCursor( java.awt.Cursor.getDefaultCursor() );
		}

		// executeQuery fires a table change with a null event; JTable treats that as a structure
		// change and rebuilds its columns. Widths, renderers and editors must then be applied
		// again.
		setColumnSizes();
		setColumnCells();
		showDaysTaken();

		// The first holiday is selected so add() inserts after it and the keyboard has a current
		// row.
		if ( holidayModel.getRowCount() > 0 ) {
			holidayTable.addRowSelectionInterval( 0,0 );
		}
	}


	// Standard method to add a holiday
	//
	public void add() {
		stopEditing();

		int rowId = 0;
		// getSelectedRow gives the lowest selected index, so the new row goes just below it; with
		// no selection it goes at the end. For example, with row 2 selected the new row is row 3.
		if( holidayTable.getSelectedRowCount() > 0 ) {
			rowId = holidayTable.getSelectedRow() + 1;
		} else {
			rowId = holidayModel.getRowCount();
		}

		// addRow also fires a null table change, which rebuilds the columns; that is why the
		// column setup is applied again straight after.
		holidayModel.addRow( rowId );

		setColumnSizes();
		setColumnCells();

		holidayTable.clearSelection();
		holidayTable.addRowSelectionInterval( rowId,rowId );
		scrollRowToVisible( rowId );

		// Editing starts in the From column, so the user can type the first date at once.
		editCell( rowId, 0 );
	}


	// Standard method to delete the selected holidays
	//
	public void delete() throws Exception {
		stopEditing();

		// An empty selection is reported as an exception, which the delete button shows in a
		// dialog.
		if( holidayTable.getSelectedRowCount() <= 0 ) {
			throw new Exception( "No Row Selected" );
		}

		// Anything other than Yes, including closing the dialog, leaves the rows unchanged.
		int option = JOptionPane.showConfirmDialog( parentFrame, "Delete the selected holiday(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
		if ( option != JOptionPane.YES_OPTION ) {
			return;
		}

		int rowId = 0;
		int[] selectRows = holidayTable.getSelectedRows();
		// Rows are deleted from the highest index down, so each removal leaves the lower indexes
		// still to be deleted unchanged. When the loop ends, rowId holds the lowest deleted index.
		for( int i = selectRows.length - 1; i >= 0; i-- ) {
			rowId = selectRows[i];
			holidayModel.deleteRow( rowId );
		}

		holidayTable.clearSelection();
		// Selection moves to the row just above the lowest deleted one. For example, deleting rows
		// 2, 3 and 5 from seven rows leaves four, and min(2 - 1, 3) = 1 is selected. Deleting from
		// row 0 selects the new first row.
		if ( holidayModel.getRowCount() > 0 ) {
			if ( rowId == 0 ) {
				holidayTable.addRowSelectionInterval( 0,0 );
			} else {
				rowId = Math.min( rowId - 1, holidayModel.getRowCount() - 1 );
				holidayTable.addRowSelectionInterval( rowId,rowId );
			}
		}

		showDaysTaken();
	}


	// Save the holidays; HolidayDetails commits
	//
	public void save() throws Exception {
		// The model's save writes to the database without committing; the parent decides when to
		// commit.
		stopEditing();

		holidayModel.save();

		setColumnSizes();
		setColumnCells();
	}


	// Function to check if data has been modified
	//
	public boolean modified() {
		// An open editor counts as a change even before its value reaches the model, so navigation
		// saves it.
		if ( holidayTable.isEditing() ) {
			return true;
		}
		return holidayModel.modified();
	}


	// Number of holiday days taken in the holiday year
	//
	public int getDaysTaken() {
		return holidayModel.getDaysTaken();
	}


	@Override
	public void requestFocus() {
		holidayTable.requestFocus();
	}


	private void showDaysTaken() {
		LightNumberField daysTaken = new LightNumberField();
		daysTaken.setNumber( holidayModel.getDaysTaken() );
		daysTakenLabel.setText( daysTaken.getText() );
	}


	// Standard table model functions
	//
	class HolidayModel
	extends AbstractTableModel {
		/**
		 * The order of these columns matches the index layout of each row vector in rows.
		 */
		String[] columnNames = {
				"From",
				"To",
				"Type",
				"No. Days"
		};

		/**
		 * Each row holds From (Date or null), To (Date or null), the Type label and the formatted
		 * day count.
		 */
		Vector<Vector<Object>> rows;				// vector of row vectors (data)
		/**
		 * Parallel to rows, one entry per row: a one-element vector holding the tblHoliday ID, or
		 * null for a row not yet inserted.
		 */
		Vector<Vector<Object>> keys;				// vector of row vectors (keys)
		/**
		 * Table row indexes, not IDs; addRow and deleteRow shift them so they keep pointing at the
		 * same rows as rows are inserted and removed.
		 */
		Vector<Integer> modifiedRows;				// vector of modified rows
		/**
		 * IDs of loaded rows removed from the table; their database rows are deleted only on save.
		 */
		Vector<Long> deletedIDs;					// holidays to delete on save

		// constructor
		public HolidayModel() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			deletedIDs = new Vector<Long>();
		}

		// standard query function (fills table)
		//
		public void executeQuery() throws Exception {
			// Reloading replaces all four lists, which discards any unsaved edits and pending
			// deletions.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			deletedIDs = new Vector<Long>();

			LightDateField fromDate = new LightDateField();
			LightDateField toDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			toDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

			LightDateField holidayYearFrom = new LightDateField();
			LightDateField holidayYearTo = new LightDateField();
			holidayYearFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			holidayYearTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

			// the holidays overlapping the holiday year
			String query = " select ID, " +
					"       FromDate, " +
					"       ToDate, " +
					"       HolidayType " +
					"from   tblHoliday " +
					"where  EmployeeID = " + employeeID;

			// Selects bookings that overlap the year: starting on or before its last day and
			// ending on or after its first day. A booking running from the last week of one year
			// into the next is therefore loaded into both years.
			if ( yearFrom != null && yearTo != null ) {
				holidayYearFrom.setDate( yearFrom );
				holidayYearTo.setDate( yearTo );

				query += " and    FromDate <= " + holidayYearTo.getDBQueryDate() +
						 " and    ToDate >= " + holidayYearFrom.getDBQueryDate();
			}

			query += " order by FromDate, ToDate";

			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

				while (resultSet.next()) {
					long ID = resultSet.getLong(1);
					fromDate.setDate( resultSet.getDate(2) );
					toDate.setDate( resultSet.getDate(3) );
					int holidayType = resultSet.getInt(4);

					// Any stored type other than 1 is shown and later saved as an ordinary
					// holiday.
					if ( holidayType != BANK_HOLIDAY ) {
						holidayType = HOLIDAY;
					}

					Vector<Object> newRow = new Vector<Object>();

					// A date field whose text is empty after setDate is stored as null, which save
					// later rejects for that row.
					if ( fromDate.getText().equals("") ) {
						newRow.addElement( null );
					} else {
						newRow.addElement( fromDate.getDate().getTime() );
					}

					if ( toDate.getText().equals("") ) {
						newRow.addElement( null );
					} else {
						newRow.addElement( toDate.getDate().getTime() );
					}

					newRow.addElement( holidayTypes[holidayType] );
					newRow.addElement( "" );

					rows.addElement( newRow );

					// The key row is added in step with the data row, so both lists keep the same
					// index for each holiday.
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement( new Long(ID) );
					keys.addElement( newKey );
				}

				resultSet.close();
			} catch ( Exception ex ) {
				throw ex;
			}

			// Day counts depend on all rows, because bank holidays reduce the ordinary holidays,
			// so they are worked out only after the whole result has been read.
			setNumberOfDays();

			try {
				// A null event makes the JTable rebuild its columns, so the caller must apply the
				// column setup again.
				this.fireTableChanged( null );
			} catch(Exception e) {}
		}


		// standard method to add a row to a table
		public void addRow( int rowId ) {
			// adjust other modified rows, at or after the new row, as they increment by one
			for( int i = 0; i < modifiedRows.size(); i++ ) {
				// For example, with modified rows {1, 4} and a new row at 3, row 4 becomes 5 and
				// row 1 stays as it is.
				int row = modifiedRows.elementAt( i );

				// Rows at the insert index move down too, because the new row takes that index.
				if ( row >= rowId ) {
					modifiedRows.setElementAt( new Integer( row + 1 ), i );
				}
			}

			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement( null );
			newRow.addElement( null );
			newRow.addElement( holidayTypes[HOLIDAY] );
			newRow.addElement( "" );
			rows.insertElementAt( newRow, rowId );

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement( null );
			keys.insertElementAt( newKey, rowId );

			// The new row is marked as modified so save inserts it even if the user never edits
			// it; save then rejects it while its dates are empty.
			if ( modifiedRows.indexOf( new Integer( rowId ) ) < 0 ) {
				modifiedRows.addElement( new Integer( rowId ) );
			}

			try {
				// A null event rebuilds the table's columns, which add() handles by applying the
				// column setup again.
				this.fireTableChanged( null );
			} catch(Exception e) {}
		}


		// standard method to delete a row from a table; the database row goes on save
		public void deleteRow( int rowId ) {
			// Only rows that already exist in the database have an ID to delete; unsaved rows are
			// simply dropped.
			if ( getKeyValueAt( rowId, 0 ) != null ) {
				deletedIDs.addElement( (Long)getKeyValueAt( rowId, 0 ) );
			}

			// The deleted row's own entry is removed before the shift, so it is never moved onto a
			// neighbouring row's index.
			if ( modifiedRows.indexOf( new Integer( rowId ) ) >= 0 ) {
				modifiedRows.remove( new Integer( rowId ) );
			}

			// adjust other modified rows, after the deleted row, as they decrement by one
			for( int i = 0; i < modifiedRows.size(); i++ ) {
				int row = modifiedRows.elementAt( i );

				// For example, deleting row 2 with modified rows {1, 3, 5} leaves {1, 2, 4}.
				if ( row > rowId ) {
					modifiedRows.setElementAt( new Integer( row - 1 ), i );
				}
			}

			// Both vectors lose the same index, so rows and keys stay aligned.
			rows.removeElementAt( rowId );
			keys.removeElementAt( rowId );

			// Removing a bank holiday can raise the day counts of other ordinary holidays, so all
			// rows are counted again.
			setNumberOfDays();

			this.fireTableRowsDeleted( rowId, rowId );
		}


		// standard method to save changed data
		public void save() throws Exception {
			LightDateField fromDate = new LightDateField();
			LightDateField toDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			toDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

			// check the rows first
			for( int row = 0; row < modifiedRows.size(); row++ ) {
				// Every changed row is checked before anything is written, so one bad row stops
				// the save before any delete, update or insert runs. The bad row is selected so
				// the user can see it.
				int rowId = modifiedRows.elementAt( row ).intValue();

				Date from = (Date)getValueAt( rowId, 0 );
				Date to = (Date)getValueAt( rowId, 1 );

				if ( from == null ) {
					selectRow( rowId );
					throw new Exception( "Enter the date the holiday starts" );
				}

				if ( to == null ) {
					selectRow( rowId );
					throw new Exception( "Enter the date the holiday ends" );
				}

				fromDate.setDate( from );
				toDate.setDate( to );

				// A holiday that starts and ends on the same day passes this check; only an end
				// strictly before the start fails.
				if ( toDate.getDate().before( fromDate.getDate() ) ) {
					selectRow( rowId );
					throw new Exception( "The holiday ends (" + toDate.getText() + ") before it starts (" + fromDate.getText() + ")" );
				}

				// The booking must overlap the holiday year. For a year from 1 April to 31 March,
				// a booking from 20 to 25 March of the year before ends before the start and is
				// refused.
				if ( yearFrom != null && yearTo != null &&
						( toDate.getDate().before( startOfDay( yearFrom ) ) || fromDate.getDate().after( startOfDay( yearTo ) ) ) ) {
					selectRow( rowId );
					throw new Exception( "The holiday " + fromDate.getText() + " - " + toDate.getText() + " is not in the holiday year " + holidayYear );
				}
			}

			// designers have their appointment configuration adjusted
			boolean designer = false;
			// A department value of 1 marks the employee as a designer, and for designers each
			// saved holiday is also passed to AppointmentConfiguration.
			String query = " select Department " +
					"from   tblEmployee " +
					"where  ID = " + employeeID;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

				if ( resultSet.next() ) {
					designer = ( resultSet.getInt(1) == 1 );
				}

				resultSet.close();
			} catch ( Exception ex ) {
				throw ex;
			}

			// deleted holidays
			for( int i = 0; i < deletedIDs.size(); i++ ) {
				long ID = deletedIDs.elementAt( i ).longValue();

				// Appointment configuration rows that refer to the holiday are deleted before the
				// holiday itself.
				String delete = " delete from tblAppointmentConfiguration " +
								" where  HolidayID = " + ID;

				DatabaseManager.executeUpdate( "db_statement", delete );

				delete = " delete from tblHoliday " +
						 " where  ID = " + ID;

				DatabaseManager.executeUpdate( "db_statement", delete );
			}

			// new and changed holidays
			String saveStatement = "";

			for( int row = 0; row < modifiedRows.size(); row++ ) {
				int rowId = modifiedRows.elementAt( row ).intValue();

				fromDate.setDate( (Date)getValueAt( rowId, 0 ) );
				toDate.setDate( (Date)getValueAt( rowId, 1 ) );
				int holidayType = getHolidayType( rowId );

				long ID = 0;

				try {
					// A row with an ID is updated only when that ID still exists in tblHoliday;
					// otherwise it is inserted under a newly generated ID.
					if ( checkDBRow( rowId ) ) {	// save the record using real key
						ID = (Long)getKeyValueAt( rowId, 0 );

						saveStatement = " update tblHoliday " +
								"set    HolidayType = " + holidayType + "," +
								"       FromDate = " + fromDate.getDBDate() + "," +
								"       ToDate = " + toDate.getDBDate() +
								" where  ID = " + ID;

						DatabaseManager.executeUpdate( "db_statement", saveStatement );
					} else {	// this row does not exist on the database
						// The new ID comes from IDGenerator, not from the database insert, so it
						// is known before the insert runs.
						ID = IDGenerator.getID( "tblHoliday", "ID" );

						saveStatement = " insert into tblHoliday " +
								" (ID, " +
								"    EmployeeID, " +
								"    HolidayType, " +
								"    FromDate, " +
								"    ToDate) " +
								" values (" + ID + "," +
											 employeeID + "," +
											 holidayType + "," +
											 fromDate.getDBDate() + "," +
											 toDate.getDBDate() + ")";

						DatabaseManager.executeUpdate( "db_statement", saveStatement );

						// The new ID is stored in the row's key so that a later save updates this
						// row instead of inserting it again.
						setKeyValueAt( new Long(ID), rowId, 0 );
					}

					// Runs for both new and updated rows, passing the saved dates and ID.
					if ( designer ) {
						AppointmentConfiguration.holiday( employeeID, fromDate.getDate(), toDate.getDate(), ID );
					}
				} catch ( Exception e ) {
					throw e;
				}
			}

			// reset modified rows
			modifiedRows = new Vector<Integer>();
			// The lists are cleared only after every write has succeeded; if any write throws,
			// they still hold the pending work.
			deletedIDs = new Vector<Long>();
		}


		/**
		 * Selects and scrolls to the row that failed validation, before save throws its message.
		 */
		private void selectRow( int rowId ) {
			holidayTable.clearSelection();
			holidayTable.addRowSelectionInterval( rowId, rowId );
			scrollRowToVisible( rowId );
		}


		// Function to check if the rowId exists on the db
		private boolean checkDBRow( int rowId ) throws Exception {
			// Returns false for a row with no key, and for a key whose row is no longer in
			// tblHoliday.
			boolean DBrecord = false;

			if ( getKeyValueAt( rowId,0 ) != null ) {
				long ID = (Long)getKeyValueAt( rowId,0 );

				try {
					String query = " select 0 " +
					"from   tblHoliday " +
					"where  ID = " + ID;

					ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

					if( resultSet.next() ) {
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
		 * Any cell text other than the bank holiday label, including a blank one, counts as an
		 * ordinary holiday.
		 */
		private int getHolidayType( int rowId ) {
			if ( holidayTypes[BANK_HOLIDAY].equals( getValueAt( rowId, 2 ) ) ) {
				return BANK_HOLIDAY;
			}
			return HOLIDAY;
		}


		// Work out the number of days of each holiday: Monday to Friday, inside
		// the holiday year; an ordinary holiday does not use up the bank holidays
		private void setNumberOfDays() {
			// For each row, counts Monday-to-Friday days from From to To, inclusive, clipped to
			// the holiday year, and stores the count as formatted text in column 3.
			LightNumberField numberOfDays = new LightNumberField();

			for( int rowId = 0; rowId < rows.size(); rowId++ ) {
				Vector<Object> dataRow = rows.elementAt( rowId );
				Date from = (Date)dataRow.elementAt( 0 );
				Date to = (Date)dataRow.elementAt( 1 );

				// A row missing either date shows no count, and getDaysTaken skips it when the
				// text cannot be parsed.
				if ( from == null || to == null ) {
					dataRow.setElementAt( "", 3 );
					continue;
				}

				int days = 0;
				// Only ordinary holidays skip bank holiday days; a bank holiday row counts all its
				// weekdays.
				boolean holiday = ( getHolidayType( rowId ) == HOLIDAY );

				Calendar day = Calendar.getInstance();
				day.setTime( from );
				day = startOfDay( day );

				Calendar lastDay = Calendar.getInstance();
				lastDay.setTime( to );
				lastDay = startOfDay( lastDay );

				// Clipping can push the first day past the last one, and then the loop runs zero
				// times and the count is 0.
				if ( yearFrom != null && day.before( startOfDay( yearFrom ) ) ) {
					day = startOfDay( yearFrom );
				}
				if ( yearTo != null && lastDay.after( startOfDay( yearTo ) ) ) {
					lastDay = startOfDay( yearTo );
				}

				// Both calendars are at midnight, so the inclusive comparison works on whole days.
				// For example, Monday to the next Sunday gives 5 weekdays, or 4 if an ordinary
				// holiday overlaps a bank holiday on the Monday.
				while ( !day.after( lastDay ) ) {
					int dayOfWeek = day.get( Calendar.DAY_OF_WEEK );

					if ( dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY ) {
						// A day inside any bank holiday row, including an overlapping one, is not
						// counted for an ordinary holiday.
						if ( !holiday || !onBankHoliday( day ) ) {
							days++;
						}
					}

					day.add( Calendar.DAY_OF_MONTH, 1 );
				}

				numberOfDays.setNumber( days );
				dataRow.setElementAt( numberOfDays.getText(), 3 );
			}
		}


		/**
		 * Scans every bank holiday row of this employee with both dates set; the caller passes a
		 * day already set to midnight.
		 */
		private boolean onBankHoliday( Calendar day ) {
			for( int rowId = 0; rowId < rows.size(); rowId++ ) {
				if ( getHolidayType( rowId ) != BANK_HOLIDAY ) continue;

				Date from = (Date)getValueAt( rowId, 0 );
				Date to = (Date)getValueAt( rowId, 1 );
				if ( from == null || to == null ) continue;

				Calendar bankHolidayFrom = Calendar.getInstance();
				bankHolidayFrom.setTime( from );
				Calendar bankHolidayTo = Calendar.getInstance();
				bankHolidayTo.setTime( to );

				// Inclusive on both ends: a day equal to the bank holiday's first or last day
				// counts as inside it.
				if ( !day.before( startOfDay( bankHolidayFrom ) ) && !day.after( startOfDay( bankHolidayTo ) ) ) {
					return true;
				}
			}

			return false;
		}


		/**
		 * Works on a clone, so the caller's calendar, including yearFrom and yearTo, is never
		 * changed.
		 */
		private Calendar startOfDay( Calendar date ) {
			Calendar day = (Calendar)date.clone();
			day.set( Calendar.HOUR_OF_DAY, 0 );
			day.set( Calendar.MINUTE, 0 );
			day.set( Calendar.SECOND, 0 );
			day.set( Calendar.MILLISECOND, 0 );
			return day;
		}


		// Days taken: the days of the ordinary holidays
		public int getDaysTaken() {
			// Adds up column 3 of ordinary holiday rows only; bank holiday rows are left out of
			// the total.
			int daysTaken = 0;
			LightNumberField numberOfDays = new LightNumberField();

			for( int rowId = 0; rowId < rows.size(); rowId++ ) {
				if ( getHolidayType( rowId ) != HOLIDAY ) continue;

				// Text that LightNumberField cannot parse is skipped rather than failing the whole
				// total.
				try {
					numberOfDays.setNumber( (String)getValueAt( rowId, 3 ) );
				} catch(Exception e) {
					continue;
				}

				daysTaken += numberOfDays.getNumber();
			}

			return daysTaken;
		}


		// function that checks if data has been modified
		public boolean modified() {
			// True when any row is marked as changed or any loaded row is waiting to be deleted.
			return !( modifiedRows.isEmpty() && deletedIDs.isEmpty() );
		}


		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName( int column ) {
			if ( columnNames[column] != null ) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		/**
		 * Date for the two date columns and String for the others; the explicit renderers set on
		 * the columns do the actual display.
		 */
		public Class getColumnClass( int column ) {
			if ( column == 0 || column == 1 ) {
				return Date.class;
			}

			return String.class;
		}

		public boolean isCellEditable( int row, int column ) {
			// the number of days is worked out
			if ( column == 3 ) {
				return false;
			}

			return true;
		}

		/**
		 * Column is always 0 here, because each key row holds only the ID.
		 */
		public Object getKeyValueAt( int aRow, int aColumn ) {
			Vector<Object> key = keys.elementAt( aRow );
			return key.elementAt( aColumn );
		}

		public Object getValueAt( int aRow, int aColumn ) {
			Vector<Object> row = rows.elementAt( aRow );
			return row.elementAt( aColumn );
		}

		public void setKeyValueAt( Object value, int row, int column ) {
			Vector<Object> keyRow = keys.elementAt( row );
			keyRow.setElementAt( value, column );
		}

		public void setValueAt( Object value, int row, int column ) {
			// Each set marks the row as changed, even when the new value equals the old one.
			if ( modifiedRows.indexOf( new Integer( row ) ) < 0 ) {
				modifiedRows.addElement( new Integer( row ) );
			}

			Vector<Object> dataRow = rows.elementAt( row );

			// a new holiday of one day ends when it starts
			if ( column == 0 && value != null && dataRow.elementAt( 1 ) == null ) {
				// With no end date yet, the start date is copied to the end, so a new booking
				// becomes a one-day holiday.
				dataRow.setElementAt( value, 1 );
			}

			dataRow.setElementAt( value, column );

			// recalculate the number of days and days taken
			setNumberOfDays();
			// All rows are repainted, because a changed bank holiday can alter the counts of other
			// rows.
			fireTableRowsUpdated( 0, rows.size() - 1 );
			showDaysTaken();
		}
	}


	// table cell renderer for date cells
	class DateRenderer
	extends DefaultTableCellRenderer {
		/**
		 * Created on first use with the default locale's medium date style, and then reused for
		 * every cell.
		 */
		DateFormat formatter;
		public DateRenderer() {
			super();
		}
		public void setValue(Object value) {
			// A null date shows as an empty cell instead of the text "null".
			if (formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}

}
