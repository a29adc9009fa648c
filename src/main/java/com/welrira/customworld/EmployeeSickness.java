package com.welrira.customworld;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class EmployeeSickness
extends JPanel {
	/**
	 * The leading "" lets a time be cleared. save() rejects an empty time. Entries use the "HH:MM"
	 * form that executeQuery produces.
	 */
	public static final String[] times = {
		"",
		"07:00", "07:30",
		"08:00", "08:30",
		"09:00", "09:30",
		"10:00", "10:30",
		"11:00", "11:30",
		"12:00", "12:30",
		"13:00", "13:30",
		"14:00", "14:30",
		"15:00", "15:30",
		"16:00", "16:30",
		"17:00", "17:30",
		"18:00", "18:30",
		"19:00", "19:30",
		"20:00", "20:30",
		"21:00", "21:30",
		"22:00"
	};	

	// Params variables
	//
	private Object parent;		// notified by reflection when the total sickness hours change
	private JFrame parentFrame; // for dialogs and confirmation messages etc..
	private long employeeID;
	
	// Table controls
	//
	private EmployeeSicknessModel employeeSicknessModel = new EmployeeSicknessModel();
	private JTable employeeSicknessTable = new JTable(employeeSicknessModel);
	private JScrollPane employeeSicknessScrollPane = new JScrollPane(employeeSicknessTable);
	
	// Sorting variables
	//
	private int sortColumn = 0;
	private String sortDirection = "asc";
	
	// Cell editing variables
	//
	private JDatePicker datePicker;
	private KeyEvent lastKeyEvent;
	
	
	// Constructor
	//
	EmployeeSickness( Object parent, JFrame parentFrame ) {
		// set params
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		// setup results table details
		resultsTable();
		
		// apply some layout managers
		setLayout( new BorderLayout(0,0) );
		add( setupControlPanel(), BorderLayout.NORTH );
		add( employeeSicknessScrollPane, BorderLayout.CENTER );
		
		// The 400 px right inset keeps the table narrow within its container.
		setBorder( new EmptyBorder( 5,5,5,400 ) );
	}

	
	// Standard method to setup control panel
	//
	private JPanel setupControlPanel() {
		// create buttons
		final JButton addButton = new JButton( Images.addIcon );
		addButton.setMaximumSize( new Dimension( 22,22 ) );
		addButton.setPreferredSize( new Dimension( 22,22 ) );
		addButton.setToolTipText( "Add record" );
		addButton.addActionListener(
				new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent e) 
					{						
						add();
					}
				}
		);
		
		// create delete button
		final JButton deleteButton = new JButton( Images.deleteIcon );
		deleteButton.setMaximumSize( new Dimension( 22,22 ) );
		deleteButton.setPreferredSize( new Dimension( 22,22 ) );
		deleteButton.setToolTipText( "Delete record" );
		deleteButton.addActionListener(
				new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent e) 
					{						
						try {
							delete();
						} catch ( Exception ex ) {
							JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
						}
					}
				}
		);

		// create panel
		JPanel buttonPanel = new JPanel();
	    buttonPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 3,0 ) );
	    
	    // add buttons to panel
	    buttonPanel.add( addButton );
	    buttonPanel.add( deleteButton );
	    
		buttonPanel.setBorder( new EmptyBorder( 0,0,5,0 ) );

		// return panel
		return buttonPanel;
	}
	
	
	// Standard method to build results table
	//
	private void resultsTable() {
		// set table details
		employeeSicknessTable.setPreferredScrollableViewportSize( new Dimension(240,300) );
		
		// set column sizes
		setColumnSizes();

		// set cell details
		setColumnCells();

		// set default properties
		employeeSicknessTable.setShowHorizontalLines( false );
		
		// setup table header properties
		JTableHeader th = employeeSicknessTable.getTableHeader();
		th.addMouseListener( 
				new MouseAdapter() 
				{
					public void mouseClicked( MouseEvent e ) 
					{
						TableColumnModel columnModel = employeeSicknessTable.getColumnModel( );
						int viewColumn = columnModel.getColumnIndexAtX( e.getX( ) );
						int column = employeeSicknessTable.convertColumnIndexToModel( viewColumn );

						// convertColumnIndexToModel returns -1 for -1, which is what
						// getColumnIndexAtX gives for a click past the last column.
						if( e.getClickCount() == 1 && column != -1 ) 
						{
							// Sorting reloads from the database, which discards unsaved rows and
							// edits, so the user must confirm when anything is modified.
							if ( modified() && JOptionPane.showConfirmDialog( parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) != JOptionPane.YES_OPTION ) {
								return;
							}
							
							// Clicking the current sort column toggles the direction. A different
							// column always starts ascending.
							if ( column == sortColumn ) {
								if ( sortDirection.equals("asc") ) {
									sortDirection = "desc";
								} else {
									sortDirection = "asc";
								}
							} else {
								sortDirection = "asc";
							}
							
							sortColumn = column;

							find();
						}
					}
				}
		);		
	}
	
	
	// Standard method to set column sizes
	//
	private void setColumnSizes() {
		// set column widths
		TableColumn column = null;
		
		// first column
		column = employeeSicknessTable.getColumnModel().getColumn( 0 );
		column.setPreferredWidth( 80 );
		
		// second column
		column = employeeSicknessTable.getColumnModel().getColumn( 1 );
		column.setPreferredWidth( 80 );

		// third column
		column = employeeSicknessTable.getColumnModel().getColumn( 2 );
		column.setPreferredWidth( 80 );

		// fourth column
		column = employeeSicknessTable.getColumnModel().getColumn( 3 );
		column.setPreferredWidth( 80 );
	}
	
	
	// Standard method to set cell details
	//
	private void setColumnCells() {
		// apply a tooltip for the table header
		TableCellRenderer headerRenderer = employeeSicknessTable.getTableHeader().getDefaultRenderer();
		
		if ( headerRenderer instanceof DefaultTableCellRenderer ) {
			( (DefaultTableCellRenderer)headerRenderer ).setToolTipText( "Employee Sickness" );
			( (DefaultTableCellRenderer)headerRenderer ).setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
		}
		
		// cell renderer, reused per column
		MyDefaultCellRenderer renderer;
		
		// first column (Date)
		renderer = new MyDefaultCellRenderer();
		
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText( "Date" );
		dateRenderer.setHorizontalAlignment( DefaultTableCellRenderer.CENTER );

		employeeSicknessTable.getColumnModel().getColumn( 0 ).setCellRenderer( dateRenderer );
		
		// date editor, defaulting missing month and year to the current date
		datePicker = new JDatePicker(){
			@Override
			public void commitEdit() {
				// A date entered without a month or year takes them from the current date. If
				// setting them fails, they stay unset and the picker decides.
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
						lastKeyEvent = ke;
						
						// move to another column when tab is pressed
						if ( ke != null && ke.getKeyChar() == '\t' ) {
							// Tab is consumed so the default focus traversal does not move as
							// well. Focus goes to the chosen cell instead.
							ke.consume();
							
							// Move to the next cell
							if ( lastKeyEvent.isShiftDown() ) {	// backwards
								editCell( employeeSicknessTable.getSelectedRow(), 0 );
							} else { // forwards
								editCell( employeeSicknessTable.getSelectedRow(), 2 );
							}
							
							lastKeyEvent = null;
						}
					}
				}
		);
		TableCellEditor dateEditor = JDatePicker.createTableCellEditor( datePicker );

		employeeSicknessTable.getColumnModel().getColumn( 0 ).setCellEditor( dateEditor );

		// second column (From Time)
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "From time" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
		  
		employeeSicknessTable.getColumnModel().getColumn( 1 ).setCellRenderer( renderer );

		// time editor
		DropdownCellEditor fromTime = new DropdownCellEditor( times );
		fromTime.addKeyListener(
				new KeyAdapter() 
				{
					@Override
					public void keyPressed( KeyEvent ke ) {
						lastKeyEvent = ke;
						
						// move to another column when tab is pressed
						if ( ke != null && ke.getKeyChar() == '\t' ) {
							ke.consume();

							// Move to the next cell
							if ( lastKeyEvent.isShiftDown() ) {	// backwards
								editCell( employeeSicknessTable.getSelectedRow(), 0 );
							} else { // forwards
								editCell( employeeSicknessTable.getSelectedRow(), 2 );
							}

							lastKeyEvent = null;
						}
					}
				}
		);
		employeeSicknessTable.getColumnModel().getColumn( 1 ).setCellEditor( fromTime );

		// third column (To Time)
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "End time" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.CENTER );
		  
		employeeSicknessTable.getColumnModel().getColumn( 2 ).setCellRenderer( renderer );

		// time editor
		DropdownCellEditor endTime = new DropdownCellEditor( times );
		endTime.addKeyListener(
				new KeyAdapter() 
				{
					@Override
					public void keyPressed( KeyEvent ke ) {
						lastKeyEvent = ke;
						
						// move to another column when tab is pressed
						if ( ke != null && ke.getKeyChar() == '\t' ) {
							ke.consume();

							// Move to the next cell
							if ( lastKeyEvent.isShiftDown() ) {	// backwards
								editCell( employeeSicknessTable.getSelectedRow(), 1 );
							} else { // forwards
								// Tab forward from the last editable column wraps to the date
								// column of the same row.
								editCell( employeeSicknessTable.getSelectedRow(), 0 );
							}
							
							lastKeyEvent = null;
						}
					}
				}
		);
		employeeSicknessTable.getColumnModel().getColumn( 2 ).setCellEditor( endTime );

		// fourth column (Number of sickness hours)
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Number of sickness hours" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.RIGHT );
		  
		employeeSicknessTable.getColumnModel().getColumn( 3 ).setCellRenderer( renderer );
	}
	
	
	// Standard method to scroll specified row into view
	//
	private void scrollRowToVisible( int row ) {
		// Row 0 is placed at the top of the viewport by moving the view to the row's first cell.
		JViewport viewport = employeeSicknessScrollPane.getViewport();

		// This rectangle is relative to the table where the
		// northwest corner of cell (0,0) is always (0,0).
		Rectangle rect = employeeSicknessTable.getCellRect( row, 0, true );

		// Scroll the area into view
		viewport.setViewPosition( rect.getLocation() );
		Params.frame.repaint();
	}
	

	// Standard method to edit a cell
	//
	private void editCell( final int row, final int column ) {
		// Deferred until the current event and any model refresh are processed, so the editor is
		// opened on the updated table.
		EventQueue.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						employeeSicknessTable.editCellAt( row, column );
						
						employeeSicknessTable.requestFocus();
						// The date column's editor comes from JDatePicker.createTableCellEditor,
						// so focus goes to the picker itself. The other columns' editors are cast
						// to DefaultCellEditor to reach their component. Column 3 is never passed
						// here.
						if ( column == 0 ) {
							datePicker.requestFocus();
						} else {
							( (DefaultCellEditor)employeeSicknessTable.getCellEditor( row, column ) ).getComponent().requestFocus();
						}
					} // end of inner class run
				}
		);
	}
	
	
	// Standard method to notify the parent section that we need to calculate the total sickness hours
	//
	private void setTotalSicknessHours() throws Exception {
		// call parent method to set hours
		try {	// Method parameters
			Class[] parameterTypes = null; // set parameter(s) class
			Object[] arguments = null; // set method argument(s)
			Method setTotalSicknessHoursMethod; // create method object
			// The parent must expose a public no-argument setTotalSicknessHours. getMethod finds
			// public methods only.
			setTotalSicknessHoursMethod = parent.getClass().getMethod( "setTotalSicknessHours", parameterTypes );

			// invoke the method
			setTotalSicknessHoursMethod.invoke( parent, arguments );
		} catch ( NoSuchMethodException e ) {
			throw e;
		} catch ( IllegalAccessException e ) {
			throw e;
		} catch ( InvocationTargetException e ) {
			// The exception thrown inside the parent's method is rethrown in place of the
			// reflection wrapper.
			throw (Exception)e.getCause();
		}
	}
	
	
	// Standard method for once the dialog is closed
	//
	public void dialogClosed() { }
	
	
	// Standard method for once window is opened
	//
	public void init() { }

	
	// Standard method to clear screen
	//
	public void clear() {
		employeeSicknessModel.clear();
		
		setColumnSizes();
		setColumnCells();
	}
	
	
	// Standard method to find sickness details of the given employee
	//
	public void find( long employeeID ) {
		// set value
		this.employeeID = employeeID;
		
		find();
	}
	
	
	// Standard method to find employee sickness details
	//
	public void find() {
		// show cursor in progress until load finishes
		parentFrame.setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );
		setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );
		employeeSicknessTable.getTableHeader().setCursor( java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.WAIT_CURSOR ) );
		
		// A load error is shown and then execution continues, so the wait cursors are always
		// restored below.
		try { 
			employeeSicknessModel.executeQuery();
			
			// Reapplied after every reload because the model's full refresh drops the custom
			// widths, renderers and editors.
			setColumnSizes();
			setColumnCells();
		} catch ( Exception e ) {
			JOptionPane.showMessageDialog( parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
		}

		// check that we have results
		if ( employeeSicknessModel.getRowCount() < 1 ) {
			// With no rows, the model is emptied and the column setup reapplied after the refresh.
			employeeSicknessModel.clear();
			
			employeeSicknessModel.clear();
			
			setColumnSizes();
			setColumnCells();
		} else {
			// Row 0 is selected after a successful load.
			employeeSicknessTable.addRowSelectionInterval( 0,0 ); // Change the selection.
			employeeSicknessTable.requestFocus();
		}
		
		// restore cursor
		parentFrame.setCursor( java.awt.Cursor.getDefaultCursor() );
		setCursor( java.awt.Cursor.getDefaultCursor() );
		employeeSicknessTable.getTableHeader().setCursor( java.awt.Cursor.getDefaultCursor() );
	}
	
	
	// Standard method to add employee sickness detail
	//
	public void add() {
		// force acceptance
		if ( employeeSicknessTable.isEditing() ) {
			// Any open edit is committed first so its value is in the model and in modifiedRows
			// before row indices shift.
			if ( employeeSicknessTable.getCellEditor() instanceof DefaultCellEditor ) {
				( (DefaultCellEditor)employeeSicknessTable.getCellEditor() ).stopCellEditing();
			}
			
			if ( employeeSicknessTable.getCellEditor() instanceof DropdownCellEditor ) {
				( (DropdownCellEditor)employeeSicknessTable.getCellEditor() ).stopCellEditing();
			}		
		}

		// get first selected node
		int rowId = 0;
		// The new row goes directly below the selected row, or at the top when nothing is
		// selected.
		if( employeeSicknessTable.getSelectedRowCount() > 0 ) {
			rowId = employeeSicknessTable.getSelectedRow();
			
			// add new below 
			rowId+=1;
		}

		// insert the new row
		employeeSicknessModel.addRow( rowId );
		
		// addRow fired a full refresh, which cleared the selection and the column setup. Both are
		// restored here before editing starts.
		setColumnSizes();
		setColumnCells();
		
		employeeSicknessTable.addRowSelectionInterval( rowId,rowId ); // Change the selection.
		scrollRowToVisible( rowId );
		
		// set date cell in edit mode
		editCell( rowId, 0 );
	}
	
	
	// Standard method to save employee sickness details
	//
	public void save( long employeeID ) throws Exception {
		// set value
		this.employeeID = employeeID;
		
		save();
	}
	
	// Standard method to save employee sickness details
	//
	public void save() throws Exception {
		// force acceptance
		if ( employeeSicknessTable.isEditing() ) {
			// The pending edit is committed so the value being typed is included in the save.
			if ( employeeSicknessTable.getCellEditor() instanceof DefaultCellEditor ) {
				( (DefaultCellEditor)employeeSicknessTable.getCellEditor() ).stopCellEditing();
			}
			
			if ( employeeSicknessTable.getCellEditor() instanceof DropdownCellEditor ) {
				( (DropdownCellEditor)employeeSicknessTable.getCellEditor() ).stopCellEditing();
			}		
		}

		// save the results
		try {
			employeeSicknessModel.save();
		} catch ( Exception e ) {
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}
	
	
	// Standard method to delete records
	//
	public void delete() throws Exception {
		// force acceptance
		if ( employeeSicknessTable.isEditing() ) {
			// The pending edit is committed before any rows are removed so it cannot land on a
			// shifted row.
			if ( employeeSicknessTable.getCellEditor() instanceof DefaultCellEditor ) {
				( (DefaultCellEditor)employeeSicknessTable.getCellEditor() ).stopCellEditing();
			}
			
			if ( employeeSicknessTable.getCellEditor() instanceof DropdownCellEditor ) {
				( (DropdownCellEditor)employeeSicknessTable.getCellEditor() ).stopCellEditing();
			}		
		}
														
		// confirm deletion of record(s)
		int option = JOptionPane.showConfirmDialog( parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
		if ( option != JOptionPane.YES_OPTION ) {
			return;
		}

		// get first selected node
		int rowId = 0;
		if( employeeSicknessTable.getSelectedRowCount() > 0 ) {
			rowId = employeeSicknessTable.getSelectedRow();

			// loop through all selected rows
			int[] selectRows = employeeSicknessTable.getSelectedRows();
			// Rows are deleted from the last selected to the first so the indices still to be
			// deleted are not shifted. The selected indices and count are read before the
			// selection changes inside the loop.
			for( int i = employeeSicknessTable.getSelectedRowCount()-1; i >= 0; i-- ) {
				rowId = selectRows[i];

				// delete the row
				try {
					employeeSicknessModel.deleteRow( rowId );
				} catch ( Exception e ) {
					throw e;
				}

				// check that we still have results
				if ( employeeSicknessModel.getRowCount() > 0 ) {
					// fireTableRowsDeleted does not rebuild columns, so only the selection needs
					// restoring: row 0 or the row above the deleted one.
					employeeSicknessTable.clearSelection();

					// if we've deleted on the first row then select the first row else select the row before
					if ( rowId==0 ) {
						employeeSicknessTable.addRowSelectionInterval( 0,0 ); // Change the selection.
					} else {
						employeeSicknessTable.addRowSelectionInterval( rowId - 1,rowId - 1 ); // Change the selection.
					}
				}
			}
		} else {
			// Nothing is deleted when no row is selected. This is thrown after the user has
			// already confirmed.
			throw new Exception( "No Row Selected" );
		}
	}
	
	
	// Function to check if data has been modified
	//
	public boolean modified() {
		return employeeSicknessModel.modified();
	}
	
	
	// Function to return total number sickness hours
	//
	public float getTotalSicknessHours() {
		return employeeSicknessModel.getTotalSicknessHours();
	}
	
	
	// Standard table model functions
	//
	class EmployeeSicknessModel
	extends AbstractTableModel {
		String[] columnNames = {
				"Date",
				"From",
				"To",
				"Total Hours"
		};
		
		Vector<Vector<Object>> rows;				// vector of row vectors (data)
		Vector<Vector<Object>> keys;				// vector of row vectors (keys)
		Vector<Integer> modifiedRows;				// vector of modified rows

		// constructor
		public EmployeeSicknessModel() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
		}
		
		// standard query function (fills table)
		//
		public void executeQuery() throws Exception {
			// reload rows
			rows = new Vector<Vector<Object>>();
			// Replacing the vectors and modifiedRows discards unsaved edits. The header click asks
			// for confirmation before this happens.
			keys = new Vector<Vector<Object>>();

			// reset modified rows
			modifiedRows = new Vector<Integer>();
			
			// reuse db fields
			LightDateField sicknessDate = new LightDateField();
			sicknessDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			
			LightDateTimeField fromTime = new LightDateTimeField();
			LightDateTimeField toTime = new LightDateTimeField();
			fromTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
			toTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
			
			LightAmountField numSicknessHours = new LightAmountField();
			
			// specify query
			String query = " select ID, " +
					"       SicknessDate, " +
					"       FromTime, " +
					"       ToTime, " +
					"       TotalSicknessHours " +
					"from   tblSickness " + 
					"where  EmployeeID = " + employeeID;

			// check for sorting
			if ( sortColumn == 0 ) { // Date
				// sortColumn is the model column 0 to 3, and sortDirection is only ever "asc" or
				// "desc", as set by the header click handler.
				query += " order by SicknessDate " + sortDirection;
			}
			
			if ( sortColumn == 1 ) { // From Time
				query += " order by FromTime " + sortDirection;
			}

			if ( sortColumn == 2 ) { // To Time
				query += " order by ToTime " + sortDirection;
			}
			
			if ( sortColumn == 3 ) { // Total Sickness Hours
				query += " order by TotalSicknessHours " + sortDirection;
			}
			
			// execute query
			try {
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
									
				while (resultSet.next()) {
					long ID = resultSet.getLong(1);
					sicknessDate.setDate( resultSet.getDate(2) );
					fromTime.setDateTime( resultSet.getTimestamp(3) );
					toTime.setDateTime( resultSet.getTimestamp(4) );
					numSicknessHours.setAmount( resultSet.getFloat(5) );

					Vector<Object> newRow = new Vector<Object>();

					// Each row holds a Date or null, "HH:MM" or null twice, then the hours text.
					// The key row holds the Long ID.
					if (sicknessDate.getText().equals("") ) {
						newRow.addElement( null );
					} else {
						newRow.addElement( sicknessDate.getDate().getTime() );
					}
					
					if (fromTime.getText().equals("") ) {
						newRow.addElement( null );
					} else {
						// Hour and minute are zero-padded to "HH:MM", for example 9:05 becomes
						// "09:05". This matches the entries in times and the format save() appends
						// ":00" to.
						newRow.addElement( StringManager.padStringLeft(""+fromTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0') + 
								":" + StringManager.padStringLeft(""+fromTime.getDateTime().get(Calendar.MINUTE),2,'0') );
					}

					if (toTime.getText().equals("") ) {
						newRow.addElement( null );
					} else {
						newRow.addElement( StringManager.padStringLeft(""+toTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0') + 
								":" + StringManager.padStringLeft(""+toTime.getDateTime().get(Calendar.MINUTE),2,'0') );
					}
					
					newRow.addElement( numSicknessHours.getText() );
					
					// add row to array
					rows.addElement( newRow );
					
					// add key to table
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement( new Long(ID) );
					keys.addElement( newKey );
					
				}
				
				resultSet.close();
			} catch ( Exception ex ) {
				// throw the error up to be progressed accordingly
				throw ex;
			}

			// tell the model that the table has changed - can cause exception when 
			// called within a separate thread therefore try catch
			try {
				// A null event makes JTable treat this as a structure change, so it rebuilds its
				// columns and clears the selection. Callers therefore reapply column sizes,
				// renderers and editors afterwards.
				this.fireTableChanged( null );
			} catch(Exception e) {}
		}
		
		
		// standard method to clear the table
		public void clear() {
			// reload rows
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			// reset modified rows
			modifiedRows = new Vector<Integer>();
			
			// tell the model that the table has changed - can cause exception when 
			// called within a separate thread therefore try catch
			try {
				this.fireTableChanged( null );
			} catch(Exception e) {}
		}	
		
		
		// standard method to add a row to a table
		public void addRow( int rowId ) {
			// adjust other modified rows, at or after the new row, as they increment by one
			for( int i = 0; i < modifiedRows.size(); i++ ) { 
				// Indices at or after the insert point move up by one so each modified entry still
				// refers to the same row.
				int row = modifiedRows.elementAt( i ); 
				
				if ( row >= rowId ) {
					modifiedRows.setElementAt( new Integer( row + 1 ), i );
				}
			}
			
			// insert row at the position specified
			Vector<Object> newRow = new Vector<Object>();

			// One null per column: Date, From, To and Total Hours.
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			
			// add row to array
			rows.insertElementAt(newRow,rowId);
			
			// add key to table
			Vector<Object> newKey = new Vector<Object>();
			// A null key marks the row as not yet in the database. checkDBRow returns false for it
			// without querying.
			newKey.addElement(null);
			keys.insertElementAt(newKey,rowId);	

			// add to modified rows, if not already present!
			if ( modifiedRows.indexOf( new Integer( rowId ) ) < 0 ) {
				// A new row counts as modified, so save() inserts it even if no cell is edited.
				modifiedRows.addElement( new Integer( rowId ) );
			}
			
			// tell the model that the table has changed - can cause exception when 
			// called within a separate thread therefore try catch
			try {
				this.fireTableChanged( null );
			} catch(Exception e) {}

		}


		// standard method to delete a row from a table
		public void deleteRow(int rowId) throws Exception {
			// delete from db
			try {
				// Only rows already stored in the database are deleted there. A new, unsaved row
				// is only removed from the vectors.
				if ( checkDBRow( rowId ) ) {
					// get ID of row to be deleted
					long ID = (Long)getKeyValueAt(rowId, 0);
						
					String delete =	" delete from tblSickness " +
									" where  ID = " + ID;
						
					DatabaseManager.executeUpdate( "db_statement", delete );
				}
			} catch ( Exception e ) {
				throw e;
			}

			// remove modified record from array if it exists
			if ( modifiedRows.indexOf( new Integer( rowId )) >= 0 ) {
				// modifiedRows holds row indices, so the deleted index is dropped and later
				// indices move down by one to keep pointing at the same rows.
				modifiedRows.remove( new Integer( rowId ) );
			}

			// adjust other modified rows, after the deleted row, as they decrement by one
			for( int i = 0; i < modifiedRows.size(); i++ ) { 
				int row = modifiedRows.elementAt( i ); 
				
				if ( row > rowId ) {
					modifiedRows.setElementAt( new Integer( row - 1 ), i );
				}
			}

			// delete from vector list and refresh grid
			rows.removeElementAt( rowId );
			
			// delete key from table
			keys.removeElementAt( rowId );
			
			// tell the model that the rows have changed
			this.fireTableRowsDeleted( rowId, rowId );
		}
		
		
		// standard method to save changed data
		public void save() throws Exception {
			// reuse db fields
			LightDateField sicknessDate = new LightDateField();
			sicknessDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			
			LightDateTimeField fromTime = new LightDateTimeField();
			LightDateTimeField toTime = new LightDateTimeField();
			fromTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
			toTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
			
			LightAmountField numSicknessHours = new LightAmountField();

			// repeat for each sickness record modified
			String saveStatement = "";
			
			for( int row = 0; row < modifiedRows.size(); row++ ) {
				// The entries are row indices into rows and keys, each present once. modifiedRows
				// is reset only after every row is written, so a throw leaves it intact and a
				// retry writes the rows again.
				int rowId = modifiedRows.elementAt( row ).intValue();

				// perform some simple checks
				if ( (Date)getValueAt(rowId, 0) == null ) {
					// The first incomplete row stops the save. Rows written before it stay in the
					// database.
					throw new Exception( "Enter a date" );
				} 

				if ( (String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals("") ) {
					throw new Exception( "Enter a from time" );
				} 

				if ( (String)getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals("") ) {
					throw new Exception( "Enter a to time" );
				} 

				// set date
				try {
					sicknessDate.setDate( (Date)getValueAt(rowId, 0) );
				} catch(Exception e) {}
				
				// get time strings
				String fromTm = (String)getValueAt(rowId, 1);
				String toTm = (String)getValueAt(rowId, 2);

				// format total sickness hours
				try {
					numSicknessHours.setAmount( (String)getValueAt(rowId, 3) );
				} catch(Exception e) {}
				
				// The date text in display format, a space, "HH:MM" and ":00" form a date-time
				// such as "<date> 08:30:00" for parsing.
				try {
					// set from time 
					fromTime.setDateTime( sicknessDate.getText() + " " + fromTm + ":00" );
				} catch(Exception e) {}
					
				try {	
					// set to time 
					toTime.setDateTime( sicknessDate.getText() + " " + toTm + ":00" );
				} catch(Exception e) {}
				
				// save the record
				long ID = 0;
			
				try {
					// Insert or update is decided by asking the database, not by whether a key
					// exists. A row whose key was assigned but whose insert failed is inserted
					// again with a new ID.
					if ( checkDBRow( rowId ) ) {	// save the record using real key
						// get ID of record to be saved
						ID = (Long)getKeyValueAt(rowId, 0);
						
						saveStatement = " update tblSickness " + 
								"set    SicknessDate = " 
								+ sicknessDate.getDBDate() + "," +
								"        FromTime = " 
								+ fromTime.getDBDateTime() + "," +
								"        ToTime = "
								+ toTime.getDBDateTime() + "," + 
								"        TotalSicknessHours = " 
								+ numSicknessHours.getAmount() +
								" where  ID = " + ID;
						
						DatabaseManager.executeUpdate( "db_statement", saveStatement );
					} else {	// this row does not exist on the database
						// get ID 
						try {
							// The key is stored on the row before the insert runs, so later saves
							// of this row take the update branch.
							ID = IDGenerator.getID( "tblSickness", "ID" );
							
							// include new ID in table
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch ( Exception e ) {
							throw e;
						}
						
						saveStatement = " insert into tblSickness " +
						" (ID, " +
						"    EmployeeID, " +
						"    SicknessDate, " +
						"    FromTime, " +
						"    ToTime, " +
						"    TotalSicknessHours) " +
						" values (" + ID + "," + 
									 employeeID + "," + 
									 sicknessDate.getDBDate() + "," + 
									 fromTime.getDBDateTime() + "," + 
									 toTime.getDBDateTime() + "," + 
									 numSicknessHours.getAmount() + ")";
			
						DatabaseManager.executeUpdate( "db_statement", saveStatement );
					}
				} catch ( Exception e ) {
					throw e;
				}
			} 
			
			// reset modified rows
			modifiedRows = new Vector<Integer>();
		}
		
		
		// Function to check if the rowId exists on the db
		private boolean checkDBRow( int rowId ) throws Exception {
			boolean DBrecord = false;
			
			// look up the ID of the supplied row number
			if ( getKeyValueAt( rowId,0 ) != null ) {
				// A row with a key but no matching database record also returns false.
				long ID = (Long)getKeyValueAt( rowId,0 );

				// run query for the sickness record with this ID
				try {
					String query = " select 0 " +
					"from   tblSickness " +
					"where  ID = " + ID;

					ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );

					// check to see if the record exists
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

		public Class getColumnClass( int column ) {
			// setup date fields (Date)
			if ( column == 0 ) {
				return Date.class;
			}
			
			// setup drop down list fields 
			if ( column == 1 ) {
				return String.class;
			}
			
			if ( column == 2 ) {
				return String.class;
			}
			
			// setup regular text fields (Total Hours)
			if ( column == 3 ) {
				return String.class;
			}
			
			return Object.class;
		}

		public boolean isCellEditable( int row, int column ) {
			// certain fields cannot be edited here!
			if ( column == 3 ) {	// Total Hours
				// Total Hours is derived in setValueAt from the date and times, so it is never
				// typed in.
				return false;
			}

			// set all other fields to editable!
			return true;
		}
		

		public Object getKeyValueAt( int aRow, int aColumn ) {
			Vector<Object> key = keys.elementAt( aRow );
			return key.elementAt( aColumn );
		}
		
		
		public Object getValueAt( int aRow, int aColumn ) {
			Vector row = (Vector)rows.elementAt( aRow );
			return row.elementAt( aColumn );
		}

		
		public void setKeyValueAt( Object value, int row, int column ) {
			Vector<Object> keyRow = keys.elementAt( row );
			
			keyRow.setElementAt( value, column );
		}
		

		public void setValueAt( Object value, int row, int column ) {
			// The row index is recorded once so save() writes this row. Derived updates to column
			// 3 also land here.
			if ( modifiedRows.indexOf( new Integer( row ) ) < 0 ) {
				modifiedRows.addElement( new Integer( row ) );
			}
			
			Vector<Object> dataRow = rows.elementAt( row );

			// save new value to screen
			dataRow.setElementAt( value, column );

			// notify the table of the change
			fireTableCellUpdated( row, column );
			
			// Changing the date or either time recomputes Total Hours. The nested setValueAt call
			// for column 3 stops here because column 3 is not in this list.
			if ( column == 0 || column == 1 || column == 2 ) {
				// reuse db fields
				LightDateField sicknessDate = new LightDateField();
				sicknessDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				
				LightDateTimeField fromTime = new LightDateTimeField();
				LightDateTimeField toTime = new LightDateTimeField();
				fromTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
				toTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
				
				LightAmountField numSicknessHours = new LightAmountField();

				// set date
				try {
					// With no date yet, the current date is used so the times can still be parsed
					// and hours shown before a date is picked.
					if ( getValueAt( row,0 ) == null ) {
						sicknessDate.setDate( Params.getCurrentDate() );
					} else {
						sicknessDate.setDate( (Date)getValueAt( row,0) );
					}
				} catch(Exception e) {}

				// get time strings
				String fromTm = (String)getValueAt( row,1 );
				String toTm = (String)getValueAt( row,2 );

				// format from, to times 
				if ( fromTm != null ) {
					try {	// set from time 
						fromTime.setDateTime( sicknessDate.getText() + " " + fromTm + ":00" );
					} catch(Exception e) {}
				} else {
					try {	// clear from time 
						fromTime.setDateTime( "" );
					} catch(Exception e) {}
				}

				if ( toTm != null ) {
					try {	// set to time 
						toTime.setDateTime( sicknessDate.getText() + " " + toTm + ":00" );
					} catch(Exception e) {}
				} else {
					try {	// clear to time 
						toTime.setDateTime( "" );
					} catch(Exception e) {}
				}

				// format number of sickness hours
				if ( !fromTime.getText().equals("") && !toTime.getText().equals("") ) {
					// Hours are set only when both times parsed. Otherwise the newly created
					// amount field is written to column 3 as it stands.
					numSicknessHours.setAmount( getTimeDiff( fromTime.getDateTime(), toTime.getDateTime() ) );
				}

				setValueAt( numSicknessHours.getText(), row, 3 );
				
				// recalculate total sickness hours on parent details
				try {
					// Failures notifying the parent are ignored so cell editing still completes.
					setTotalSicknessHours();
				} catch ( Exception e ) {
				}
			}
		}
		
		
		// Function to return total number sickness hours
		//
		public float getTotalSicknessHours() {
			float totalSicknessHours = 0;
			
			// reuse db fields
			LightAmountField numSicknessHours = new LightAmountField();
			
			// loop through all rows
			for( int i = 0; i < rows.size(); i++ ) { 
				try {
					// The hours text of every row is summed, including unsaved rows.
					numSicknessHours.setAmount( (String)getValueAt( i, 3 ) );
				} catch(Exception e) {}
				
				totalSicknessHours += numSicknessHours.getAmount();
			}

			return totalSicknessHours;
		}		
		
		
		// function that checks if data has been modified
		public boolean modified() {
			if ( modifiedRows.isEmpty() ) {
				return false;
			} 
			
			return true;
		}	
		
		
		// hours between the two times, rounded to 0, 1 or 2 decimals depending on the minutes
		private float getTimeDiff( Calendar start, Calendar finish ) {
			// Seconds and milliseconds are zeroed on both calendars so only hours and minutes
			// count in the difference. This changes the Calendar objects passed in.
			start.set( Calendar.SECOND,0 );
			start.set( Calendar.MILLISECOND,0 );
			
			finish.set( Calendar.SECOND,0 );
			finish.set( Calendar.MILLISECOND,0 );

			// Two decimals by default. Equal minutes give whole hours. Both times on :00 or :30
			// give halves, so one decimal is enough.
			int rnd = 2;
			if ( start.get( Calendar.MINUTE ) == finish.get( Calendar.MINUTE ) ) {
				rnd = 0;
			} else if ( ( start.get( Calendar.MINUTE )==0 || start.get( Calendar.MINUTE )==30) &&
					(finish.get( Calendar.MINUTE )==0 || finish.get( Calendar.MINUTE )==30) ) {
				rnd = 1;
			}
			
			// Milliseconds between the two times divided by 3,600,000 gives hours, rounded to rnd
			// decimals. For example, 09:00 to 11:30 is 9,000,000 ms, which is 2.5 hours at one
			// decimal. 08:15 to 10:15 has equal minutes, so the result is 2 with no decimals.
			float timeDiff = Params.round( ((float)finish.getTimeInMillis() - start.getTimeInMillis()) / (1000 * 60 * 60), rnd ); 
			
			return timeDiff;
		}
	}


	// table cell renderer for date cells
	class DateRenderer 
	extends DefaultTableCellRenderer {
		DateFormat formatter;
		public DateRenderer() {
			super();
			setVerticalAlignment( DefaultTableCellRenderer.TOP );
		}
		public void setValue(Object value) {
			if (formatter == null) {
				// Created on first use with the default locale's date format. A null date renders
				// as empty text.
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}

}
