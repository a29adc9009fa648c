package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ImageTableHeaderRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *  The fitting appointment rooms screen.
 *
 */
class FittingAppointmentRooms extends JPanel
{
	// parent object.
	private Object                            parent               = null;
	private JFrame                            parentFrame          = null;
	// rooms part of the table.
	private FittingAppointmentRoomsModel      fittingAppointmentRoomsModel    = new FittingAppointmentRoomsModel();
	private JTable                            fittingAppointmentRoomsTable    = new JTable( fittingAppointmentRoomsModel );
	private JScrollPane                       fittingAppointmentRoomsTablePane
		= new JScrollPane( fittingAppointmentRoomsTable );
	// appointment/job variables.
	private long                              appointmentID                 = 0;
	private long                              jobID                         = 0;
	private boolean                           constructed          = false;
	private boolean                           selectAll            = false; 	
	private boolean                           updateable           = true;

	/**
	 *  Constructor for the fitting appointment rooms panel.
	 *
	 *  @param  parent  the parent of this panel.
	 *  @param  parentFrame  the frame used for dialogs.
	 */
	FittingAppointmentRooms( Object parent, JFrame parentFrame )
	{
		// set the parent.
		this.parent = parent;

		this.parentFrame = parentFrame;

		// setup the results table.
		resultsTable();

		// construct the panel by adding the rooms table.
		setLayout( new BorderLayout( 0, 0 ) );
		add( fittingAppointmentRoomsTablePane, BorderLayout.CENTER );

		// now, note that we've constructed the panel.
		constructed = true;

	}

	/**
	 *  Method to setup the results table.
	 */
	private void resultsTable()
	{
		// The viewport width of 330 matches the column widths 30 + 150 + 150.
		fittingAppointmentRoomsTable.setPreferredScrollableViewportSize( new Dimension( 330, 80 ) );

		// set the column sizes.
		setColumnSizes();

		// set the column cells.
		setColumnCells();

		// double the row height.
		fittingAppointmentRoomsTable.setRowHeight( fittingAppointmentRoomsTable.getRowHeight() * 2 );

		// add an event handler to the table header.
		JTableHeader th = fittingAppointmentRoomsTable.getTableHeader();

		// add the mouse listener.
		th.addMouseListener( new MouseAdapter()
		{
			// mouse clicked handler.
			public void mouseClicked( MouseEvent e )
			{
				// get column model for the table.
				TableColumnModel columnModel = fittingAppointmentRoomsTable.getColumnModel();

                // get the view index of the column pressed.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX() );

                // convert the column index to the model index.
                int column = fittingAppointmentRoomsTable.convertColumnIndexToModel( viewColumn );

                // if single button clicked.
				if( e.getClickCount() == 1 )
				{
					// toggle the select all flag.
					if( column == 0 )
					{
						// toggle the select all flag.
						selectAll = ( selectAll ) ? false : true;

						// now, select all rooms.
						for( int row = 0; row < fittingAppointmentRoomsModel.getRowCount(); row++ )
						{
							// set the selected flag.
							fittingAppointmentRoomsModel.setValueAt( new Boolean( selectAll ), row, 0 );
						}

						// if all rooms are now selected.
						if( selectAll )
						{
							// get the column renderer.
							ImageTableHeaderRenderer col0Renderer = (ImageTableHeaderRenderer)fittingAppointmentRoomsTable.getColumnModel().getColumn(0).getHeaderRenderer();

							// set the de-select all icon.
							col0Renderer.setImage( Images.uncheckedIcon );

							// set the tooltip text.
							col0Renderer.setToolTipText( "De-select all" );
						}
						else
						{
							// get the column renderer.
							ImageTableHeaderRenderer col0Renderer = (ImageTableHeaderRenderer)fittingAppointmentRoomsTable.getColumnModel().getColumn(0).getHeaderRenderer();

							// set the select all icon.
							col0Renderer.setImage( Images.checkedIcon );

							// set the tooltip text.
							col0Renderer.setToolTipText( "Select all" );
						}
					}
				}
			}
		});
	}

	/**
	 *  Method to set the column sizes of the rooms table.
	 */
	private void setColumnSizes()
	{
		// setup the columns
		TableColumn column = null;

		// column 0
		column = fittingAppointmentRoomsTable.getColumnModel().getColumn( 0 );
		column.setPreferredWidth( 30 );

		// column 1
		column = fittingAppointmentRoomsTable.getColumnModel().getColumn( 1 );
		column.setPreferredWidth( 150 );

		// column 2
		column = fittingAppointmentRoomsTable.getColumnModel().getColumn( 2 );
		column.setPreferredWidth( 150 );

		// lastly, set the header height of the table to 20.
		JTableHeader header = fittingAppointmentRoomsTable.getTableHeader();
		header.setPreferredSize( new Dimension( header.getWidth(), 20 ) );
	}

	/** 
	 *  Method to set the column cell defaults.
	 */
	private void setColumnCells()
	{
		// check if all rooms are selected.
		if( selectAll )
		{
			// set the column renderer.
			ImageTableHeaderRenderer col0Renderer = new ImageTableHeaderRenderer( Images.uncheckedIcon );

			// set the tooltip text.
			col0Renderer.setToolTipText( "De-select all" );

			// set the header renderer.
			fittingAppointmentRoomsTable.getColumnModel().getColumn(0).setHeaderRenderer( col0Renderer );
		}
		else
		{
			// set the column renderer.
			ImageTableHeaderRenderer col0Renderer = new ImageTableHeaderRenderer( Images.checkedIcon );

			// set the tooltip text.
			col0Renderer.setToolTipText( "Select all" );

			// set the header renderer.
			fittingAppointmentRoomsTable.getColumnModel().getColumn(0).setHeaderRenderer( col0Renderer );
		}

		// get the column header renderer.
		TableCellRenderer headerRenderer = fittingAppointmentRoomsTable.getTableHeader().getDefaultRenderer();

		// align the text on the column headers.
		if( headerRenderer instanceof DefaultTableCellRenderer )
		{
			// set the tooltip.
			((DefaultTableCellRenderer)headerRenderer).setToolTipText( "Room(s)" );
			// set the centre alignment
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment( JLabel.CENTER );
		}

		// the select column.
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		// set the tooltip.
		checkBoxRenderer.setToolTipText( "Select room" );
		// set the default cell renderer.
		fittingAppointmentRoomsTable.getColumnModel().getColumn(0).setCellRenderer( checkBoxRenderer );

		// the room name column.
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		// set the tooltip.
		renderer.setToolTipText( "Room name" );
		// set the left allignment on the cell.
		renderer.setHorizontalAlignment( JLabel.LEFT );
		// set the default cell renderer.
		fittingAppointmentRoomsTable.getColumnModel().getColumn(1).setCellRenderer( renderer );

		// the fitter column.
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer( false, false );
		// set the tooltip.
		multiLineRenderer.setToolTipText( "Fitter(s)" );
		// set the default cell renderer.
		fittingAppointmentRoomsTable.getColumnModel().getColumn(2).setCellRenderer( multiLineRenderer );
		// set the default cell editor.
		MultiLineCellEditor editor = new MultiLineCellEditor( parentFrame, "Fitter(s)", false, false );
		// add a mouse listener to the fitters editor.
		editor.addMouseListener( new MouseAdapter()
		{
			// mouse click performed.
			public void mouseClicked( MouseEvent e )
			{
				// if it was a double click of the mouse button.
				if( e.getClickCount() == 2 )
				{
					// display the fitters dialog.
					getFitters( fittingAppointmentRoomsTable.getSelectedRow() );
				}
			}
		});
		// now, set the editor.
		fittingAppointmentRoomsTable.getColumnModel().getColumn(2).setCellEditor( editor );
	}

	/**
	 *  Method to get the fitters to display.
	 */
	private void getFitters( int rowId )
	{
		Vector<Long> fitterIDs = new Vector<Long>();
		Vector<String> fitterNames = new Vector<String>();
		LightDateTimeField appointmentDateTime = new LightDateTimeField();
		appointmentDateTime.setDisplayFormat( Params.dateTimeFormat, Params.dateDelimiter,
			Params.timeDelimiter, Params.dateTimeDBFormat );
		LightDateField appointmentDt = new LightDateField();
		LightDateField appointmentStartDate = new LightDateField();
		LightDateField appointmentEndDate = new LightDateField();
		appointmentDt.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
		appointmentStartDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
		appointmentEndDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
		String query = " select AppointmentDateTime, " +
					   "        Duration, " +
					   "        IncludeSaturday, " +
					   "        IncludeSunday " +
					   "from   tblAppointment " +
					   "where  ID = " +
					   appointmentID;
		try
		{
			// The appointment is read from the database, so the fitter list reflects the saved
			// date and duration rather than unsaved edits on the parent.
			ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
			// read the retrieved appointment.
			if( resultSet.next() )
			{
				appointmentDateTime.setDateTime( resultSet.getTimestamp( 1 ) );
				float appointmentDuration = resultSet.getFloat( 2 );
				String inclSaturday = resultSet.getString( 3 );
				String inclSunday   = resultSet.getString( 4 );
				boolean includeSaturday = false;
				// Only the exact value "T" means the weekend day is included. Null or any other
				// value excludes it.
				if( inclSaturday != null && inclSaturday.equals("T") )
				{
					includeSaturday = true;
				}
				boolean includeSunday = false;
				if( inclSunday != null && inclSunday.equals("T") )
				{
					includeSunday = true;
				}
				// set the appointment date/time.
				appointmentDt.setDate( appointmentDateTime.getDateTime() );
				String appointmentAMPM = "";
				if( appointmentDateTime.getDateTime().get(Calendar.AM_PM) == Calendar.AM )
				{
					appointmentAMPM = "AM";
				}
				if( appointmentDateTime.getDateTime().get(Calendar.AM_PM) == Calendar.PM )
				{
					appointmentAMPM = "PM";
				}
				// now, calculate all the period times.
				int numHalfDays = (int)(appointmentDuration / 0.5F);
				// Each pass uses up one half-day, so a duration of 1.5 gives 3 passes. The start
				// date is taken on the first pass and the end date on every pass, so it ends as
				// the date of the last half-day. For example, Friday PM for 1.0 days with weekends
				// excluded gives Fri PM and Mon AM, so the start is Friday and the end is Monday.
				for( int i = 0; i < numHalfDays; i++ )
				{
					// set the appointment start date.
					if( i == 0 )
					{
						try
						{
							appointmentStartDate.setDate( appointmentDt.getText() );
						}
						catch( Exception e )
						{
						}
					}
					// set the appointment end date.
					try
					{
						appointmentEndDate.setDate( appointmentDt.getText() );
					}
					catch( Exception e )
					{
					}

					// check the ampm.
					if( appointmentAMPM.equals("AM") )
					{
						appointmentAMPM = "PM";
					}
					else
					{
						// the next day.
						Calendar c = appointmentDt.getDate();
						c.add( Calendar.DAY_OF_MONTH, 1 );
						if( c.get( Calendar.DAY_OF_WEEK ) == Calendar.SATURDAY && ! includeSaturday )
						{
							c.add( Calendar.DAY_OF_MONTH, 1 );
						}
						if( c.get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY && ! includeSunday )
						{
							c.add( Calendar.DAY_OF_MONTH, 1 );
						}
						// set the date field.
						appointmentDt.setDate( c );
						appointmentAMPM = "AM";
					}
				}
			}
			resultSet.close();
		}
		catch( Exception ex )
		{
			JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
			return;
		}

		// Only employees employed for the whole span are offered: they must have started by the
		// first day and not left before the last day. A null date counts as open-ended.
		query = " select ID, " +
				"\t Forenames, " +
				"        Surname " +
				"from\t tblEmployee " +
				"where  Department = 3 " +
				"and    (CommencementDate is null or CommencementDate <= " +
				appointmentStartDate.getDBQueryDate() + ") " +
				"and    (LeavingDate is null or LeavingDate >= " +
				appointmentEndDate.getDBQueryDate() + ") " +
				"order by Forenames,Surname";

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
			while( resultSet.next() )
			{
				long fitterID = resultSet.getLong( 1 );
				String forenames = resultSet.getString( 2 );
				String surname = resultSet.getString( 3 );
				// trim the strings.
				if( forenames != null )
				{
					forenames = forenames.trim();
				}
				if( surname != null )
				{
					surname = surname.trim();
				}
				// set the fitter name.
				String fitterName = Params.formatName( "", forenames, surname );
				// store the fitter ids and names.
				fitterIDs.addElement( new Long( fitterID ) );
				fitterNames.addElement( fitterName );
			}
			resultSet.close();
		}
		catch( Exception ex )
		{
			JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
			return;
		}

		// now, display the dialog to select the fitters.
		EscapeDialog dialog = new EscapeDialog( parentFrame, "Fitters", true );
		// the list box.
		JList fittersList = new JList( fitterNames );
		// the fitters scroll pane.
		JScrollPane fittersPane = new JScrollPane( fittersList );

		JButton okay = new JButton( "Ok" );

		// The scroll pane is kept at least 100 x 100 so that a short or empty list still gives a
		// usable dialog.
		int height = (int)fittersPane.getPreferredSize().getHeight();
		int width = (int)fittersPane.getPreferredSize().getWidth();

		if( height < 100 ) height = 100;
		if( width < 100 ) width = 100;

		fittersPane.setPreferredSize( new Dimension( width, height ));
		okay.setMnemonic('O');

		okay.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				dialog.dispose();
			}
		});

		// now, lay out the fitters dialog.
		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		dialogPanel.setLayout( layout );
		constraints.anchor = GridBagConstraints.NORTH;

		layout.setConstraints( fittersPane, constraints );
		dialogPanel.add( fittersPane );

		constraints.insets = new Insets( 5, 10, 0, 0 );
		layout.setConstraints( okay, constraints );
		dialogPanel.add( okay );

		dialogPanel.setBorder( new EmptyBorder(5, 5, 5, 10) );

		dialog.getContentPane().setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
		dialog.getContentPane().add( dialogPanel );
		dialog.setIconImage( Images.iconImage );
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// A dialog taller than the screen is cut to half the screen height, and one wider than the
		// screen to the screen width, before it is centred.
		if( dialogSize.height > screenSize.height )
		{
			dialogSize.height = screenSize.height / 2;
		}
		if( dialogSize.width > screenSize.width )
		{
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation( (screenSize.width - dialogSize.width) / 2,
							(screenSize.height - dialogSize.height) / 2 );
		// The dialog is modal, so this call blocks until it is closed. The list selection is read
		// only after that.
		dialog.setVisible( true );

		// if no fitters were selected
		if( fittersList.getSelectedIndices().length == 0 )
		{
			return;
		}

		Vector<Long> selectedFitterIDs = new Vector<Long>();
		Vector<String> selectedFitterNames = new Vector<String>();

		// now, build the list of fitters
		String fitters = "";

		// The selected indices point into fitterIDs and fitterNames, which were filled in step, so
		// the same index gives a matching ID and name. Names are joined with newlines for the
		// multi-line cell.
		for( int i = 0; i < fittersList.getSelectedIndices().length; i++ )
		{
			int row = fittersList.getSelectedIndices()[i];
			Long fitterID = fitterIDs.elementAt( row );
			String fitterName = fitterNames.elementAt( row );

			selectedFitterIDs.addElement( fitterID );
			selectedFitterNames.addElement( fitterName );

			if( ! fitters.equals("") )
			{
				fitters += "\n";
			}
			fitters += fitterName;
		}

		// set the selection and the fitters
		fittingAppointmentRoomsModel.setValueAt( new Boolean( true )     , rowId, 0 );
		fittingAppointmentRoomsModel.setValueAt( fitters           		 , rowId, 2 );
		// set the key value for the fitters
		fittingAppointmentRoomsModel.setKeyValueAt( selectedFitterIDs    , rowId, 1 );

		// check if any fitters are on holiday
		try
		{
			for( int i = 0; i < selectedFitterIDs.size(); i++ )
			{
				long fitterID = selectedFitterIDs.elementAt( i ).longValue();
				String fitterName = selectedFitterNames.elementAt( i );
				// The holiday check covers whole calendar days, weekends included, using the
				// parent's current date and duration. The duration is rounded up, so 1.5 days
				// checks the start date and the day after it.
				int duration = (int)Math.ceil( getAppointmentDuration() );
				LightDateField appointmentFromDate       = new LightDateField();
				LightDateField appointmentToDate         = new LightDateField();
				LightDateField appointmentDate         = new LightDateField();
				appointmentFromDate.setDisplayFormat( Params.dateFormat,
													  Params.dateDelimiter,
													  Params.dateDBFormat );
				appointmentToDate.setDisplayFormat( Params.dateFormat,
													  Params.dateDelimiter,
													  Params.dateDBFormat );
				appointmentDate.setDisplayFormat( Params.dateFormat,
													  Params.dateDelimiter,
													  Params.dateDBFormat );
				appointmentFromDate.setDate( getAppointmentDate() );
				appointmentToDate.setDate( getAppointmentDate() );
				if( duration > 1 )
				{
					Calendar c = appointmentToDate.getDate();

					// add the number of days to the calendar.
					c.add( Calendar.DAY_OF_MONTH, (duration - 1) );
					// now, update the ToDate.
					appointmentToDate.setDate( c );
				}
				appointmentDate.setDate( appointmentFromDate.getDate() );

				// Each fitter gets at most one warning, at the first holiday day found. Warnings
				// do not undo the selection.
				for( ;; )
				{
					boolean onHoliday = false;
					query = " select 0 " +
							"from   tblHoliday " +
							"where  EmployeeID = " + fitterID + " " +
							"and    FromDate <= " + appointmentDate.getDBQueryDate() + " " +
							"and    ToDate >= " + appointmentDate.getDBQueryDate();

					ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
					if( resultSet.next() )
					{
						onHoliday = true;
					}
					resultSet.close();

					// if the fitter is on holiday, warn once and move to the next fitter.
					if( onHoliday )
					{
						JOptionPane.showMessageDialog( parentFrame,
													   fitterName + " is on holiday on " + appointmentDate.getText(),
													   "Warning",
													   JOptionPane.WARNING_MESSAGE );
						break;
					}

					// now, increment the appointment date.
					Calendar c = appointmentDate.getDate();
					c.add( Calendar.DAY_OF_MONTH, 1 );
					appointmentDate.setDate( c );

					if( appointmentDate.getDate().after( appointmentToDate.getDate() ) )
					{
						break;
					}
				}
			}

			// signal that the fitters have changed.
			fittersChanged();
		}
		catch( Exception ex )
		{
			JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
		}
	}

	/**
	 *  Method to get the appointment dates for a given fitter.
	 */
	private Vector<DiaryAppointmentDate> getFitterAppointmentDates( LightDateField appointmentDate, long fitterID ) throws Exception
	{
		Vector<DiaryAppointmentDate> appointmentDates = new Vector<DiaryAppointmentDate>();
		// appointment detail.
		LightDateTimeField fromDatetime = new LightDateTimeField();
		LightDateTimeField toDatetime = new LightDateTimeField();
		fromDatetime.setDisplayFormat( Params.dateTimeFormat,
									   Params.dateDelimiter,
									   Params.timeDelimiter,
									   Params.dateTimeDBFormat );
		toDatetime.setDisplayFormat( Params.dateTimeFormat,
									 Params.dateDelimiter,
									 Params.timeDelimiter,
									 Params.dateTimeDBFormat );

		// The search window runs from 14 days before to 14 days after the given date.
		Calendar  from = Calendar.getInstance();
		from.setTime( appointmentDate.getDate().getTime() );
		from.set( Calendar.HOUR, 0 );
		from.set( Calendar.MINUTE, 0 );
		from.set( Calendar.SECOND, 0 );
		from.set( Calendar.MILLISECOND, 0 );
		from.add( Calendar.DAY_OF_MONTH, -14 );
		Calendar  to = Calendar.getInstance();
		to.setTime( appointmentDate.getDate().getTime() );
		to.set( Calendar.HOUR, 23 );
		to.set( Calendar.MINUTE, 59 );
		to.set( Calendar.SECOND, 59 );
		to.set( Calendar.MILLISECOND, 0 );
		to.add( Calendar.DAY_OF_MONTH, 14 );

		fromDatetime.setDateTime( from );
		toDatetime.setDateTime( to );

		LightDateTimeField appointmentDateTime = new LightDateTimeField();
		appointmentDateTime.setDisplayFormat( Params.dateTimeFormat,
											  Params.dateDelimiter,
											  Params.timeDelimiter,
											  Params.dateTimeDBFormat );
		float appointmentDuration        = 0;
		String appointmentAMPM = "";

		// The query excludes this appointment and every appointment of this job, so the job's own
		// bookings never count as clashes. The subquery keeps only appointments that have a room
		// with this fitter assigned.
		String query = " select ID, " +
					   "        AppointmentDateTime, " +
					   "        Duration " +
					   "from   tblAppointment " +
					   "where  ID != " + this.appointmentID + " " +
					   "and    JobID != " + this.jobID + " " +
					   "and    Type = " + 1 + " " +
					   "and    AppointmentDateTime between " + fromDatetime.getDBQueryDateTime() + " " +
					   "                            and " + toDatetime.getDBQueryDateTime() + " " +
					   "and    ID in " +
					   "   (select DISTINCT tblAppointmentJobRoom.AppointmentID " +
					   "   from   tblAppointmentJobRoom, " +
					   "          tblJobRoom, " +
					   "          tblJobRoomFitter " +
					   "   where tblAppointmentJobRoom.JobID = tblJobRoom.JobID " +
					   "   and   tblAppointmentJobRoom.RoomID = tblJobRoom.ID " +
					   "   and   tblJobRoomFitter.JobID = tblJobRoom.JobID " +
					   "   and   tblJobRoomFitter.RoomID = tblJobRoom.ID " +
					   "   and   tblJobRoomFitter.FitterEmployeeID = " + fitterID + ") " +
					   "order by AppointmentDateTime";

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
			// read all retrieved appointments.
			while( resultSet.next() )
			{
				resultSet.getLong( 1 );
				appointmentDateTime.setDateTime( resultSet.getTimestamp( 2 ) );
				appointmentDuration = resultSet.getFloat( 3 );
				// set the appointment date/time.
				appointmentDate.setDate( appointmentDateTime.getDateTime().getTime() );
				if( appointmentDateTime.getDateTime().get(Calendar.AM_PM) == Calendar.AM )
				{
					appointmentAMPM = "AM";
				}
				else if( appointmentDateTime.getDateTime().get(Calendar.AM_PM) == Calendar.PM )
				{
					appointmentAMPM = "PM";
				}
				// now, calculate all the period times.
				int numHalfDays = (int)(appointmentDuration / 0.5F);
				// Each appointment is expanded into one entry per half-day, starting from its own
				// AM/PM. For example, 1.0 days from Tuesday PM gives Tue PM and Wed AM.
				for( int i = 0; i < numHalfDays; i++ )
				{
					// store the appointment date.
					appointmentDates.addElement( new DiaryAppointmentDate( appointmentDate.getText(), appointmentAMPM ) );
					// check the ampm.
					if( appointmentAMPM.equals("AM") )
					{
						appointmentAMPM = "PM";
					}
					else
					{
						// the next day.
						Calendar c = appointmentDate.getDate();
						c.add( Calendar.DAY_OF_MONTH, 1 );
						appointmentDate.setDate( c );
						appointmentAMPM = "AM";
					}
				}
			}
			resultSet.close();
		}
		catch( Exception ex )
		{
			throw ex;
		}
		return appointmentDates;
	}

	/**
	 *  Method to call the callback method for fitters changed on the parent.
	 */
	private void fittersChanged() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			// getMethod finds public methods only, so the parent must expose a public no-argument
			// fittersChanged. A null parameter array is treated as no parameters.
			Method fittersChangedMethod = parent.getClass().getMethod("fittersChanged", parameterTypes );

			fittersChangedMethod.invoke( parent, arguments );
		}
		catch( NoSuchMethodException e )
		{
			throw e;
		}
		catch( IllegalAccessException e )
		{
			throw e;
		}
		catch( InvocationTargetException e )
		{
			// The reflective wrapper is unwrapped so callers see the parent's own exception and
			// message.
			throw (Exception)e.getCause();
		}
	}

	/**
	 *  Method to call the callback method for appointment date.
	 */
	private String getAppointmentDate() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			// The parent must provide a public no-argument getAppointmentDate returning a String
			// in the date display format.
			Method getAppointmentDateMethod = parent.getClass().getMethod("getAppointmentDate", parameterTypes );

			return (String)getAppointmentDateMethod.invoke( parent, arguments );
		}
		catch( NoSuchMethodException e )
		{
			throw e;
		}
		catch( IllegalAccessException e )
		{
			throw e;
		}
		catch( InvocationTargetException e )
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 *  Method to call the callback method for appointment duration.
	 */
	private float getAppointmentDuration() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method getAppointmentDurationMethod = parent.getClass().getMethod("getAppointmentDuration", parameterTypes );

			// The parent's getAppointmentDuration must return a Float, or this cast fails.
			return ((Float)getAppointmentDurationMethod.invoke( parent, arguments )).floatValue();
		}
		catch( NoSuchMethodException e )
		{
			throw e;
		}
		catch( IllegalAccessException e )
		{
			throw e;
		}
		catch( InvocationTargetException e )
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 *  Method to call the callback method for appointment including Saturday.
	 */
	private boolean getAppointmentInclSaturday() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method getAppointmentInclSaturdayMethod = parent.getClass().getMethod("getAppointmentInclSaturday", parameterTypes );

			return ((Boolean)getAppointmentInclSaturdayMethod.invoke( parent, arguments )).booleanValue();
		}
		catch( NoSuchMethodException e )
		{
			throw e;
		}
		catch( IllegalAccessException e )
		{
			throw e;
		}
		catch( InvocationTargetException e )
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 *  Method to call the callback method for appointment including Sunday.
	 */
	private boolean getAppointmentInclSunday() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method getAppointmentInclSundayMethod = parent.getClass().getMethod("getAppointmentInclSunday", parameterTypes );

			return ((Boolean)getAppointmentInclSundayMethod.invoke( parent, arguments )).booleanValue();
		}
		catch( NoSuchMethodException e )
		{
			throw e;
		}
		catch( IllegalAccessException e )
		{
			throw e;
		}
		catch( InvocationTargetException e )
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 *  Method that is called upon entry to this panel.
	 */
	public void init()
	{
	}

	/**
	 *  Method to clear the fitting appointment rooms table.
	 */
	public void clear()
	{
		// clear the table.
		fittingAppointmentRoomsModel.clear();

		// set the column sizes.
		setColumnSizes();
		setColumnCells();
	}

	/**
	 *  Method to execute query for the selected appointment.
	 *
	 *  @param  appointmentID  appointment id to find.
	 *  @param  jobID  job id to find.
	 */
	public void find( long appointmentID, long jobID )
	{
		// store the appointment/job id.
		this.appointmentID = appointmentID;
		this.jobID = jobID;

		try
		{
			// get the model to execute the query.
			fittingAppointmentRoomsModel.executeQuery();
		}
		catch( Exception e )
		{
			JOptionPane.showMessageDialog( Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
		}

		// set the columns and cell defaults on the table.
		setColumnSizes();
		setColumnCells();
	}

	/**
	 *  Method to develop save statement.
	 *
	 *  @param  appointmentID  appointment id to save.
	 *  @param  jobID  job id to save.
	 *  @param  appointmentDate  appointment date.
	 *  @param  appointmentAMPM  appointment am/pm.
	 *  @param  duration  job duration.
	 *  @param  includeSaturday  include Saturday.
	 *  @param  includeSunday  include Sunday.
	 */
	public void save( long appointmentID, long jobID, String appointmentDate, String appointmentAMPM,
					  float duration, boolean includeSaturday, boolean includeSunday ) throws Exception
	{
		// store the appointment/job id.
		this.appointmentID = appointmentID;
		this.jobID = jobID;

		try
		{
			// save the appointment/job.
			fittingAppointmentRoomsModel.save( appointmentDate, appointmentAMPM, duration, includeSaturday, includeSunday );
		}
		catch( Exception e )
		{
			// Save failures, including fitter conflicts, are passed to the caller unchanged.
			throw e;
		}

		// set the columns and cell defaults on the table.
		setColumnSizes();
		setColumnCells();
	}

	/**
	 *  Method to determine whether the data has been modified.
	 *
	 *  @return  true if modified, false otherwise.
	 */
	public boolean modified()
	{
		return fittingAppointmentRoomsModel.modified();
	}

	/**
	 *  Method to return the fitter ids for this appointment/job.
	 */
	public Vector<Long> getFitterIDs()
	{
		return fittingAppointmentRoomsModel.getFitterIDs();
	}

	public void setUpdateable( boolean updateable )
	{
		this.updateable = updateable;
	}

	/**
	 *  The fitting appointment rooms model class.
	 *
	 */
	class FittingAppointmentRoomsModel extends AbstractTableModel
	{
		// column that store the column names.
		public String[] columnNames = { " ",
									    "Room(s)",
									    "Fitter(s)" };
		// rows that store the data values.
		private Vector<Vector<Object>> rows  = new Vector<Vector<Object>>();
		/**
		 * Keeps the hidden key data in parallel with rows, one entry per row at the same index.
		 */
		private Vector<Vector<Object>> keys  = new Vector<Vector<Object>>();

		// rows that were modified.
		Vector<Integer> modifiedRows = new Vector<Integer>();

		// weekend inclusion used when checking fitter conflicts.
		private boolean conflictInclSaturday = true;
		private boolean conflictInclSunday = true;

		/**
		 *  Default constructor for model.
		 */
		public FittingAppointmentRoomsModel()
		{
		}

		/**
		 *  Method to load the rooms and fitters for the job.
		 */
		public void executeQuery() throws Exception
		{
			// clear all the rows.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Reloads the whole table for jobID. Both ID fields must be set before this runs.
			String query = " select ID, " +
						   "        Name " +
						   "from   tblJobRoom " +
						   "where  JobID = " + jobID + " " +
						   "order by Name";
			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery( "db_statement", query );
				while( resultSet.next() )
				{
					int roomID = resultSet.getInt( 1 );
					String roomName = resultSet.getString( 2 );
					// set the selected flag.
					boolean selected = false;
					Vector<Long> selectedFitterIDs = new Vector<Long>();
					String fitters = "";
					// check if the appointment/job room selection already exists.
					String query2 = " select 0 " +
									"from   tblAppointmentJobRoom " +
									"where  AppointmentID = " + appointmentID + " " +
									"and    JobID = " + jobID + " " +
									"and    RoomID = " + roomID;
					// Per-room queries use a second statement name while the outer room result set
					// is still being read.
					ResultSet resultSet2 = DatabaseManager.executeQuery( "db_statement2", query2 );

					if( resultSet2.next() )
					{
						selected = true;
					}
					resultSet2.close();
					// get the fitters for the room.
					query2 = " select tblEmployee.ID, " +
							 "        tblEmployee.Forenames, " +
							 "        tblEmployee.Surname " +
							 "from   tblJobRoomFitter," +
							 "\t tblEmployee " +
							 "where  tblEmployee.ID = tblJobRoomFitter.FitterEmployeeID " +
							 "and    tblJobRoomFitter.JobID = " + jobID + " " +
							 "and    tblJobRoomFitter.RoomID = " + roomID + " " +
							 "order by tblEmployee.Surname";
					resultSet2 = DatabaseManager.executeQuery( "db_statement2", query2 );

					while( resultSet2.next() )
					{
						long fitterID = resultSet2.getLong( 1 );
						String forenames = resultSet2.getString( 2 );
						String surname = resultSet2.getString( 3 );
						// trim the strings.
						if( forenames != null )
						{
							forenames = forenames.trim();
						}
						if( surname != null )
						{
							surname = surname.trim();
						}
						// set the fitter name.
						String fitterName = Params.formatName( "", forenames, surname );
						// add the id to the vector.
						selectedFitterIDs.addElement( new Long( fitterID ) );
						// add the fitter to the list.
						if( ! fitters.equals("") )
						{
							fitters += "\n";
						}
						fitters += fitterName;
					}
					resultSet2.close();

					// declare a row vector to hold data.
					Vector<Object> newRow = new Vector<Object>();
					// store the room data in the rows.
					newRow.addElement( new Boolean( selected ) );
					newRow.addElement( roomName );
					newRow.addElement( fitters );
					// add the elements to the master table vector.
					rows.addElement( newRow );

					// create a key vector.
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement( new Integer( roomID ) );
					newKey.addElement( selectedFitterIDs );
					// add this key entry to the keys vector.
					keys.addElement( newKey );
				}
				resultSet.close();
			}
			catch( Exception ex )
			{
				throw ex;
			}

			// signal the view that the table is complete.
			try
			{
				// Firing with a null event makes JTable treat this as a full structure change and
				// rebuild its columns from the model. That throws away the widths, renderers and
				// editor set on the columns, which is why every caller re-runs setColumnSizes and
				// setColumnCells afterwards.
				fireTableChanged( null );
			}
			catch( Exception e )
			{
			}
		}

		/**
		 *  Method to clear the fitting appointment rooms table.
		 */
		public void clear()
		{
			// clear all the rows.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// signal the view that the table has changed.
			try
			{
				fireTableChanged( null );
			}
			catch( Exception e )
			{
			}
		}

		/**
		 *  Method to delete a row in the fitting appointment rooms table.
		 *
		 *  @param  rowId  the row to delete.
		 */
		public void deleteRow( int rowId ) throws Exception
		{
		}

		/**
		 *  Method to check that the appointment/job do not conflict
		 *  with other existing appointments.
		 */
		public void checkFitterConflict( LightDateField appointmentDate, String appointmentAMPM, float appointmentDuration ) throws Exception
		{
			// appointment detail.
			Vector<DiaryAppointmentDate> appointmentDates = new Vector<DiaryAppointmentDate>();
			// The start date is captured before the walk below advances appointmentDate, so the
			// search window is centred on the first day.
			String startDate = appointmentDate.getText();

			// now, calculate all the period times.
			int numHalfDays = (int)(appointmentDuration / 0.5F);
			// The same half-day walk as the save, without the holiday skip, builds the list of
			// date/AM-PM slots this appointment will occupy.
			for( int i = 0; i < numHalfDays; i++ )
			{
				// store the appointment date.
				appointmentDates.addElement( new DiaryAppointmentDate( appointmentDate.getText(), appointmentAMPM ) );
				// check the ampm.
				if( appointmentAMPM.equals("AM") )
				{
					appointmentAMPM = "PM";
				}
				else
				{
					// the next day.
					Calendar c = appointmentDate.getDate();
					c.add( Calendar.DAY_OF_MONTH, 1 );
					if( c.get( Calendar.DAY_OF_WEEK ) == Calendar.SATURDAY && ! conflictInclSaturday )
					{
						c.add( Calendar.DAY_OF_MONTH, 1 );
					}
					if( c.get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY && ! conflictInclSunday )
					{
						c.add( Calendar.DAY_OF_MONTH, 1 );
					}
					appointmentDate.setDate( c );
					appointmentAMPM = "AM";
				}
			}

			// check each room row.
			for( int rowId = 0; rowId < rows.size(); rowId++ )
			{
				// get the selected flag and fitter ids.
				boolean selected = ((Boolean)getValueAt( rowId, 0 )).booleanValue();
				Vector<Long> selectedFitterIDs = (Vector<Long>)getKeyValueAt( rowId, 1 );
				// Unselected rows, and selected rows with no fitters, are never checked for
				// conflicts.
				if( selected )
				{
					// if this room is selected, then check for conflicts
					// for all fitters.
					for( int fitter = 0; fitter < selectedFitterIDs.size(); fitter++ )
					{
						long fitterID = selectedFitterIDs.elementAt( fitter ).longValue();
						// get all fitter appointments within 2 weeks either side.
						LightDateField windowDate = new LightDateField();
						windowDate.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
						windowDate.setDate( startDate );
						Vector<DiaryAppointmentDate> otherAppointmentDates = getFitterAppointmentDates( windowDate, fitterID );
						// check for conflicts.
						boolean conflict = false;
						for( int i = 0; i < appointmentDates.size(); i++ )
						{
							// get this appointment.
							DiaryAppointmentDate appDate = appointmentDates.elementAt( i );
							// check against all the other appointments on this days.
							for( int j = 0; j < otherAppointmentDates.size(); j++ )
							{
								// get this appointment.
								DiaryAppointmentDate otherAppDate = otherAppointmentDates.elementAt( j );
								// check if the dates are equal.
								if( otherAppDate.getDate().equals( appDate.getDate() ) &&
									otherAppDate.getAMPM().equals( appDate.getAMPM() ) )
								{
									conflict = true;
									break;
								}
							}
						}
						// if there is a conflict, then throw an exception.
						if( conflict )
						{
							String fitterName = "";
							String query = " select Forenames, " +
								   "        Surname " +
								   "from   tblEmployee " +
								   "where  ID = " + fitterID;
							try
							{
								ResultSet resultSet2 = DatabaseManager.executeQuery( "db_statement2", query );
								if( resultSet2.next() )
								{
									String forenames = resultSet2.getString( 1 );
									String surname   = resultSet2.getString( 2 );
									// trim the strings.
									if( forenames != null )
									{
										forenames = forenames.trim();
									}
									if( surname != null )
									{
										surname = surname.trim();
									}
									// set the fitter name.
									fitterName = Params.formatName( "", forenames, surname );
								}
								resultSet2.close();
							}
							catch( Exception ex )
							{
								throw ex;
							}
							// The first fitter found in conflict stops the check. The exception
							// carries the fitter's name so the caller can show it.
							throw new Exception( "This appointment conflicts with another appointment for fitter: " + fitterName );
						}
					}
				}
			}
		}

		/**
		 *  Method to check if any selected fitter is on holiday.
		 */
		private boolean fitterOnHoliday( Calendar cal ) throws Exception
		{
			boolean onHoliday = false;
			LightDateField date = new LightDateField();
			date.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
			date.setDate( cal );

			// Returns true as soon as any fitter in any selected row has a holiday covering the
			// date. Unselected rows are never checked.
			for( int rowId = 0; rowId < rows.size(); rowId++ )
			{
				// get the selected flag and fitter ids.
				boolean selected = ((Boolean)getValueAt( rowId, 0 )).booleanValue();
				Vector<Long> selectedFitterIDs = (Vector<Long>)getKeyValueAt( rowId, 1 );

				// if this room is selected, then check the holidays
				// for all fitters.
				if( selected )
				{
					for( int fitter = 0; fitter < selectedFitterIDs.size(); fitter++ )
					{
						long fitterID = selectedFitterIDs.elementAt( fitter ).longValue();
						// Holiday ranges are inclusive at both ends.
						String query = " select 0 " +
							   "from   tblHoliday " +
							   "where  EmployeeID = " + fitterID + " " +
							   "and    FromDate <= " + date.getDBQueryDate() + " " +
							   "and    ToDate >= " + date.getDBQueryDate();
						try
						{
							ResultSet resultSet = DatabaseManager.executeQuery( "db_statement2", query );
							if( resultSet.next() )
							{
								// the fitter is on holiday on this date.
								onHoliday = true;
							}
							else
							{
								resultSet.close();
								continue;
							}
						}
						catch( Exception ex )
						{
							throw ex;
						}
						break;
					}
					if( onHoliday )
					{
						break;
					}
				}
			}
			return onHoliday;
		}

		/**
		 *  Method to get the last fitting date for the fitting.
		 */
		private String getLastAppointmentDate( String appointmentDt, String appointmentAMPM,
									  		   float duration, boolean includeSaturday, boolean includeSunday ) throws Exception
		{
			String lastAppointmentDate = "";
			LightDateField lastFittingDate       = new LightDateField();
			lastFittingDate.setDisplayFormat( Params.dateFormat,
											  Params.dateDelimiter,
											  Params.dateDBFormat );
			LightDateField appointmentDate       = new LightDateField();
			appointmentDate.setDisplayFormat( Params.dateFormat,
											  Params.dateDelimiter,
											  Params.dateDBFormat );

			appointmentDate.setDate( appointmentDt );

			// now, calculate all the period times.
			int numHalfDays = (int)(duration / 0.5F);
			// Each pass uses up one half-day. AM moves to PM on the same day, and PM moves to the
			// next morning, skipping excluded weekend days and one day if a selected fitter is on
			// holiday. For example, Friday AM with a duration of 1.5 and weekends excluded gives
			// Fri AM, Fri PM, Mon AM, so the result is Monday. The cast truncates, so a duration
			// of 1.25 gives 2 half-days.
			for( int i = 0; i < numHalfDays; i++ )
			{
				// set the last fitting date.
				lastFittingDate.setDate( appointmentDate.getText() );

				if( appointmentAMPM.equals("AM") )
				{
					appointmentAMPM = "PM";
				}
				else
				{
					// the next day.
					Calendar c = (Calendar)appointmentDate.getDate().clone();
					c.add( Calendar.DAY_OF_MONTH, 1 );

					// Saturday is tested before Sunday so that stepping past an excluded Saturday
					// lands on Sunday and is tested again. Swapping the two checks would let
					// Sunday through.
					if( c.get( Calendar.DAY_OF_WEEK ) == Calendar.SATURDAY && ! includeSaturday )
					{
						c.add( Calendar.DAY_OF_MONTH, 1 );
					}
					if( c.get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY && ! includeSunday )
					{
						c.add( Calendar.DAY_OF_MONTH, 1 );
					}
					// Only a single extra day is added, and the day it lands on is not re-tested
					// for a weekend or holiday.
					if( fitterOnHoliday( c ) )
					{
						c.add( Calendar.DAY_OF_MONTH, 1 );
					}
					// update the appointment date.
					appointmentDate.setDate( c );
					appointmentAMPM = "AM";
				}
			}

			// now, return the last appointment date.
			lastAppointmentDate = lastFittingDate.getText();

			return lastAppointmentDate;
		}

		/**
		 *  Method to develop save statement.
		 */
		public void save( String appointmentDt, String appointmentAMPM,
						  float duration, boolean includeSaturday, boolean includeSunday ) throws Exception
		{
			// declare the date fields.
			LightDateField appointmentDate          = new LightDateField();
			LightDateField lastAppointmentDate      = new LightDateField();
			appointmentDate.setDisplayFormat( Params.dateFormat,
											  Params.dateDelimiter,
											  Params.dateDBFormat );
			lastAppointmentDate.setDisplayFormat( Params.dateFormat,
											  Params.dateDelimiter,
											  Params.dateDBFormat );
			appointmentDate.setDate( appointmentDt );
			// The last date is worked out from the current rows, so fitter holidays on the
			// selected rooms can push it one day later per clash.
			lastAppointmentDate.setDate( getLastAppointmentDate( appointmentDt, appointmentAMPM,
									  		   					 duration, includeSaturday, includeSunday ) );

			String saveStatement = "";

			try
			{
				// verify that the fitter(s) are available.
				conflictInclSaturday = includeSaturday;
				conflictInclSunday = includeSunday;
				// The conflict check runs before the first delete, so a conflicting fitter aborts
				// the save with nothing written.
				checkFitterConflict( appointmentDate, appointmentAMPM, duration );

				// set the appointment date.
				appointmentDate.setDate( appointmentDt );

				// reset the appointment/job rooms.
				saveStatement = " delete from tblAppointmentJobRoom " +
								"where  AppointmentID = " + appointmentID;
				// Every room link for this appointment is removed and only the selected rows are
				// re-inserted. A row that is no longer selected loses its link, but its tblJobRoom
				// dates and fitters are left as they were.
				DatabaseManager.executeUpdate( "db_statement", saveStatement );

				// update the room details.
				for( int rowId = 0; rowId < rows.size(); rowId++ )
				{
					// get the appointment room data.
					boolean selected = ((Boolean)getValueAt( rowId, 0 )).booleanValue();
					int roomID = ((Integer)getKeyValueAt( rowId, 0 )).intValue();
					Vector<Long> selectedFitterIDs = (Vector<Long>)getKeyValueAt( rowId, 1 );
					// if this room has been selected for this appointment.
					if( selected )
					{
						saveStatement = " insert into tblAppointmentJobRoom " +
							   			"  (AppointmentID, " +
							   			"   JobID, " +
							   			"   RoomID) " +
							   			"values (" + appointmentID + "," +
							   					   jobID + "," +
							   					   roomID + ")";

						DatabaseManager.executeUpdate( "db_statement", saveStatement );

						saveStatement = " update tblJobRoom set " +
										"    FittingDate = " + appointmentDate.getDBDate() + "," +
										"        NumberOfFittingDays = " + duration + "," +
										"        LastFittingDate = " + lastAppointmentDate.getDBDate() + " " +
										"where  JobID = " + jobID + " " +
										"and    ID = " + roomID;

						DatabaseManager.executeUpdate( "db_statement", saveStatement );

						// reset the fitters in the database.
						saveStatement = " delete from tblJobRoomFitter " +
										"where  JobID = " + jobID + " " +
										"and    RoomID = " + roomID;
						// The room's fitter list is replaced wholesale: delete all fitters, then
						// insert one row per ID in the key vector. An empty vector leaves the room
						// with no fitters.
						DatabaseManager.executeUpdate( "db_statement", saveStatement );

						for( int i = 0; i < selectedFitterIDs.size(); i++ )
						{
							// get the fitter id.
							long fitterID = selectedFitterIDs.elementAt( i ).longValue();
							// now, save the fitter.
							saveStatement =  " insert into tblJobRoomFitter " +
											 "  (JobID, " +
											 "   RoomID, " +
											 "   FitterEmployeeID) " +
											 "values (" + jobID + "," +
											 	    roomID + "," +
											 		fitterID + ")";
							DatabaseManager.executeUpdate( "db_statement", saveStatement );
						}
					}
				}
			}
			catch( Exception ex )
			{
				throw ex;
			}
			// reset the modified rows.
			this.modifiedRows = new Vector<Integer>();
		}

		/**
		 * Method to return the number of columns.
		 */
		public int getColumnCount() { return columnNames.length; }

   		/**
   		 * Method to return the number of rows.
   		 */
		public int getRowCount() { return rows.size(); }

	   /**
		 * Method to return the column name.
		 */
	  	public String getColumnName( int column )
		{
			if( columnNames[column] != null )
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}

		/**
		 * Method to return the column class.
		 */
	    public Class getColumnClass( int column )
		{
			// Boolean for column 0 lets JTable supply its default check-box editor.
			if( column == 0 )
			{
				return Boolean.class;
			}
			else if( column == 1 )
			{
				return String.class;
			}
			else if( column == 2 )
			{
				return String.class;
			}
			return Object.class;
		}

		/**
		 * Method to return whether the cell at row, column index is editable or not.
		 */
	    public boolean isCellEditable( int row, int column )
		{
			// Only the select and fitter columns can be edited, and only while updateable. Room
			// names are always read-only.
			if( column == 0 || column == 2 )
			{
				return updateable;
			}
			return false;
		}

	    /**
		 * Method to return the value at aRow, aColumn index.
		 */
	    public Object getValueAt( int aRow, int aColumn )
		{
			Vector<Object> row = rows.elementAt( aRow );
	        return row.elementAt( aColumn );
	    }

		/**
		 * Method to set the value at a row, column index.
		 *
		 * @param value the value to set.
		 * @param row the row index.
		 * @param column the column index.
		 */
	    public void setValueAt( Object value, int row, int column )
		{
			// Each row is recorded once, on any set, even if the value is unchanged. A select-all
			// click therefore marks every row as modified.
			if( modifiedRows.indexOf( new Integer( row ) ) < 0 )
			{
				modifiedRows.addElement( new Integer( row ) );
			}

			Vector<Object> dataRow = rows.elementAt( row );
	        dataRow.setElementAt( value, column );
	        fireTableCellUpdated( row, column );
	    }

		/**
		 * Method to return the key value at aRow, aColumn index.
		 */
	    public Object getKeyValueAt( int aRow, int aColumn )
		{
			Vector<Object> key = keys.elementAt( aRow );
	        return key.elementAt( aColumn );
	    }

		/**
		 * Method to set the key value at a row, column index.
		 *
		 * @param value the value to set.
		 * @param row the row index.
		 * @param column the column index.
		 */
	    public void setKeyValueAt( Object value, int row, int column )
		{
			// Key changes neither fire an event nor mark the row modified. Callers pair them with
			// a setValueAt on the same row.
			Vector<Object> keyRow = keys.elementAt( row );
	        keyRow.setElementAt( value, column );
	    }

		/**
		 * Method to determine whether the data has been modified.
		 *
		 * @return true if modified, false otherwise.
		 */
		public boolean modified()
		{
			if( modifiedRows.isEmpty() )
			{
				return false;
			}
			return true;
		}

	    /**
		 * Method to return the fitters that have been selected
		 * for this job.
		 */
		public Vector<Long> getFitterIDs()
		{
			// Returns each fitter ID once across all rows, whether selected or not, in the order
			// first seen. For example, rows with fitters [5,7] and [7,9] give [5,7,9].
			Vector<Long> fitterIDs = new Vector<Long>();

			// go through all the rows.
			for( int row = 0; row < rows.size(); row++ )
			{
				Vector<Long> selectedFitterIDs = (Vector<Long>)getKeyValueAt( row, 1 );

				for( int i = 0; i < selectedFitterIDs.size(); i++ )
				{
					// the fitter id.
					Long fitterID = selectedFitterIDs.elementAt( i );
					// now, check if the fitter is in the  vector yet.
					boolean exists = false;
					for( int j = 0; j < fitterIDs.size(); j++ )
					{
						if( fitterID.equals( fitterIDs.elementAt( j ) ) )
						{
							exists = true;
							break;
						}
					}
					// if the id isn't already in the list, then add it.
					if( ! exists )
					{
						fitterIDs.addElement( fitterID );
					}
				}
			}
			return fitterIDs;
		}
	}

	/**
	 *  The DiaryAppointment Date class.
	 *
	 */
	class DiaryAppointmentDate
	{
		private String appointmentDate = null;
		private String appointmentAMPM = null;

		/**
		 *  The default constructor.
		 */
		DiaryAppointmentDate()
		{
		}

		/**
		 *  The constructor.
		 */
		DiaryAppointmentDate( String appointmentDate, String appointmentAMPM )
		{
			this.appointmentDate = appointmentDate;
			this.appointmentAMPM = appointmentAMPM;
		}

		/**
		 *  Method to return the appointment date.
		 */
		public String getDate()
		{
			return appointmentDate;
		}

		/**
		 *  Method to return the appointment am/pm.
		 */
		public String getAMPM()
		{
			return appointmentAMPM;
		}
	}
}
