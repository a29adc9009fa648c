/*
 * Shows one table row per action email step, with its label, its trigger text and the names of the
 * standard letters linked to it, and opens a detail view for a chosen row. find asks the inner
 * ActionEmailModel to run one query per action ID and rebuild its rows. It then re-applies the
 * column widths, renderers and editors, because a full model refresh makes the table rebuild its
 * columns. A double click or Enter on the table or in a cell editor calls actionEmailDetail.
 * actionEmailSaved writes a letter string back into a row and calls save.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class ActionEmail extends JPanel
{
	/**
	 * Values stored in tblActionEmail.ActionID; a value is not the display position, e.g.
	 * action_ASSIGN_DESIGNER is 10 but is shown as the second row.
	 */
	public static final int     action_DESIGN_APPOINTMENT  =  0 ;
	public static final int     action_ASSIGN_DESIGNER     = 10 ;
	public static final int     action_PROPOSAL_DRAWINGS   =  1 ;
	public static final int     action_FIRST_DEPOSIT       =  2 ;
	public static final int     action_INSTALLATION_DATE   =  3 ;
	public static final int     action_SECOND_DEPOSIT      =  4 ;
	public static final int     action_SECOND_FIT          =  5 ;
	public static final int     action_RECTIFICATION       =  6 ;
	public static final int     action_COMPLETION          =  7 ;
	public static final int     action_THANKYOU_FEEDBACK   =  8 ;
	public static final int     action_TAKE_OUT            =  9 ;

	/**
	 * Gives the row order: index i here pairs with actions[i] and actionTriggers[i], so the three
	 * arrays must keep the same length and order, since executeQuery walks actions.length and
	 * reads the other two with the same i.
	 */
	public static final int[]  actionIDs =
	{
		action_DESIGN_APPOINTMENT ,
		action_ASSIGN_DESIGNER    ,
		action_PROPOSAL_DRAWINGS  ,
		action_FIRST_DEPOSIT      ,
		action_INSTALLATION_DATE  ,
		action_SECOND_DEPOSIT     ,
		action_SECOND_FIT         ,
		action_RECTIFICATION      ,
		action_COMPLETION         ,
		action_THANKYOU_FEEDBACK  ,
		action_TAKE_OUT
	} ;

	public static final String[] actions =
	{
		"Design appointment / lead",
		"Assign a designer",
		"Proposal / drawings",
		"First deposit / invoice / live job",
		"Installation date",
		"Second deposit / invoice",
		"Second fit",
		"Additional work / rectification",
		"Completion",
		"Thank you / feedback",
		"Take out confirmation" 
	} ;

	/**
	 * Fixed text shown in the Trigger column; this class only displays it and runs nothing from
	 * it.
	 */
	private static final String[] actionTriggers =
	{
		"On saving a new design appointment",
		"On assigning a designer to the design appointment",
		"Payment received for the Deposit invoice",
		"Payment received for the Deposit invoice",
		"On saving a new fitting appointment",
		"28 days before fitting date",
		"On saving a new Survey / Rectification / Take out appointment with a type of 2nd fit",
		"Once a date is logged",
		"Job type change to Completed job",
		"Payment received for the Balance invoice",
		"On saving a new Survey / Rectification / Take out appointment with a type of Take out"
	} ;

	private Object           parent ;
	/**
	 * Owner of the error dialogs and of the detail view, and gets the wait cursor while queries
	 * run.
	 */
	private EscapeDialog     parentFrame ;

	private ActionEmailModel actionEmailModel = new ActionEmailModel() ;
	private JTable           actionEmailTable = new JTable( actionEmailModel ) ;
	private JScrollPane      actionEmailTableScrollPane = new JScrollPane( actionEmailTable ) ; 

	private KeyEvent         lastKeyEvent ;

	/**
	 * Kept in step by the selection listener: each change moves the current row into
	 * previousSelectedRow before storing the new one.
	 */
	private int              selectedRow = 0 ;
	private int              previousSelectedRow = 0 ;

	/**
	 * Builds and lays out the empty table only; init or find must run before any rows appear.
	 */
	ActionEmail( Object aParent, EscapeDialog aParentFrame )
	{
		parent = aParent ;
		parentFrame = aParentFrame ;

		resultsTable() ;

		setLayout( new BorderLayout( 0, 10 ) ) ;
		add( actionEmailTableScrollPane, "Center" ) ;
		setBorder( new EmptyBorder( 10, 5, 5, 5 ) ) ;
	}

	private void resultsTable()
	{
		actionEmailTable.setPreferredScrollableViewportSize( new Dimension( 800, 400 ) ) ;

		setColumnSizes() ;
		setColumnCells() ;

		actionEmailTable.setShowHorizontalLines( false ) ;
		// Three times the default height leaves room for the multi-line renderers to show wrapped
		// text.
		actionEmailTable.setRowHeight( actionEmailTable.getRowHeight() * 3 ) ;

		actionEmailTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent e )
			{
				previousSelectedRow = selectedRow ;
				// getMinSelectionIndex gives -1 when nothing is selected, which actionEmailDetail
				// turns into row 0.
				selectedRow = ( ( ListSelectionModel )e.getSource() ).getMinSelectionIndex() ;
			}
		} ) ;
		
		actionEmailTable.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				if( e.getClickCount() == 2 )
				{
					try
					{
						actionEmailDetail( selectedRow ) ;
					}
					catch( Exception ex )
					{
						JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE ) ;
					}
				} 
			}
		}) ;

		actionEmailTable.addKeyListener( new KeyAdapter()
		{
			public void keyTyped( KeyEvent ke )
			{
				// The table's default Enter binding moves the selection to the next row before
				// keyTyped arrives, so the row the user was on is now held in previousSelectedRow.
				if( ke.getKeyChar() == KeyEvent.VK_ENTER )
				{
					try
					{
						actionEmailDetail( previousSelectedRow ) ;
					}
					catch( Exception ex )
					{
						JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE ) ;
					}
				} 
			}
		}) ;
	} // End of ActionEmail.resultsTable

	/**
	 * 200 + 200 + 400 = 800, matching the 800-pixel preferred viewport width set in resultsTable.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null ;

		column = actionEmailTable.getColumnModel().getColumn( 0 ) ;
		column.setPreferredWidth( 200 ) ;

		column = actionEmailTable.getColumnModel().getColumn( 1 ) ;
		column.setPreferredWidth( 200 ) ;

		column = actionEmailTable.getColumnModel().getColumn( 2 ) ;
		column.setPreferredWidth( 400 ) ;
	} // End of ActionEmail.setColumnSizes

	/**
	 * Renderers and editors are attached to the current TableColumn objects, which the table
	 * replaces when the model fires a whole-table change, so this must run again after every
	 * reload, clear or save.
	 */
	private void setColumnCells()
	{
		// Various column cell settings
		// Set the header cell alignment
		TableCellRenderer headerRenderer = actionEmailTable.getTableHeader().getDefaultRenderer() ;
		// A look and feel may supply a header renderer of another class; the check then leaves the
		// header as it is.
		if( headerRenderer instanceof DefaultTableCellRenderer )
		{
			( ( DefaultTableCellRenderer )headerRenderer ).setToolTipText( "Action Emails" ) ;
			( ( DefaultTableCellRenderer )headerRenderer ).setHorizontalAlignment( DefaultTableCellRenderer.CENTER ) ;
		}

		MyDefaultCellRenderer defaultCenterRenderer = new MyDefaultCellRenderer();

		MultiLineCellRenderer multiLineCellRenderer = new MultiLineCellRenderer( false, false ) ;
		multiLineCellRenderer.setToolTipText( "Action" ) ;
		actionEmailTable.getColumnModel().getColumn( 0 ).setCellRenderer( multiLineCellRenderer ) ;

		// The editor listeners repeat the table's double-click and Enter handling, so the detail
		// view opens whether the event reaches the table or the open cell editor.
		MultiLineCellEditor multiLineCellEditor = new MultiLineCellEditor( Params.frame, "Action", false, false ) ;
		multiLineCellEditor.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				if ( e.getClickCount() == 2 )
				{
					try
					{
						// The cursor is reset on both the success and the error path, so a failed
						// lookup does not leave the table showing the wait cursor.
						actionEmailTable.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
						actionEmailDetail( selectedRow ) ;
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
					}
					catch( Exception ex )
					{
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
						JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE ) ;
					} 
				}
			}
		} ) ;
		multiLineCellEditor.addKeyListener( new KeyAdapter()
		{
			public void keyTyped( KeyEvent ke )
			{
				if( ke.getKeyChar() == KeyEvent.VK_ENTER )
				{
					try
					{
						actionEmailTable.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
						actionEmailDetail( previousSelectedRow ) ;
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
					}
					catch( Exception ex )
					{
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
						JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE ) ;
					} 
				}
			}
		} ) ;
		actionEmailTable.getColumnModel().getColumn( 0 ).setCellEditor( multiLineCellEditor ) ;

		// Each column gets its own renderer and editor instance, so each column shows its own
		// tooltip and editor title.
		multiLineCellRenderer = new MultiLineCellRenderer( false, false ) ;
		multiLineCellRenderer.setToolTipText( "Trigger" ) ;
		actionEmailTable.getColumnModel().getColumn( 1 ).setCellRenderer( multiLineCellRenderer ) ;

		multiLineCellEditor = new MultiLineCellEditor( Params.frame, "Trigger", false, false ) ;
		multiLineCellEditor.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				if ( e.getClickCount() == 2 )
				{
					try
					{
						actionEmailTable.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
						actionEmailDetail( selectedRow ) ;
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
					}
					catch( Exception ex )
					{
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
						JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE ) ;
					} 
				}
			}
		} ) ;
		multiLineCellEditor.addKeyListener( new KeyAdapter()
		{
			public void keyTyped( KeyEvent ke )
			{
				if( ke.getKeyChar() == KeyEvent.VK_ENTER )
				{
					try
					{
						actionEmailTable.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
						actionEmailDetail( previousSelectedRow ) ;
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
					}
					catch( Exception ex )
					{
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
						JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE ) ;
					} 
				}
			}
		} ) ;
		actionEmailTable.getColumnModel().getColumn( 1 ).setCellEditor( multiLineCellEditor ) ;

		multiLineCellRenderer = new MultiLineCellRenderer( false, false ) ;
		multiLineCellRenderer.setToolTipText( "Standard letter(s)" ) ;
		actionEmailTable.getColumnModel().getColumn( 2 ).setCellRenderer( multiLineCellRenderer ) ;

		multiLineCellEditor = new MultiLineCellEditor( Params.frame, "Standard Letter(s)", false, false ) ;
		multiLineCellEditor.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				if ( e.getClickCount() == 2 )
				{
					try
					{
						actionEmailTable.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
						actionEmailDetail( selectedRow ) ;
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
					}
					catch( Exception ex )
					{
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
						JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE ) ;
					} 
				}
			}
		} ) ;
		multiLineCellEditor.addKeyListener( new KeyAdapter()
		{
			public void keyTyped( KeyEvent ke )
			{
				if( ke.getKeyChar() == KeyEvent.VK_ENTER )
				{
					try
					{
						actionEmailTable.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
						actionEmailDetail( previousSelectedRow ) ;
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
					}
					catch( Exception ex )
					{
						actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
						JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE ) ;
					} 
				}
			}
		} ) ;
		actionEmailTable.getColumnModel().getColumn( 2 ).setCellEditor( multiLineCellEditor ) ;
	} // End of ActionEmail.setColumnCells

	/**
	 * Scrolls so that the row's top-left corner sits at the top of the viewport, then repaints the
	 * main frame.
	 */
	private void scrollRowToVisible( int rowIndex )
	{
		JViewport viewport = actionEmailTableScrollPane.getViewport() ;
		Rectangle rect = actionEmailTable.getCellRect( rowIndex, 0, true ) ;

		viewport.setViewPosition( rect.getLocation() ) ;
		Params.frame.repaint() ;
	} // End of ActionEmail.scrollRowToVisible

	/**
	 * A negative row is clamped to 0. With no rows loaded, the lookup of row 0 throws from the
	 * Vector, and the calling listener shows that message in an error dialog.
	 */
	private void actionEmailDetail( int currentRow ) throws Exception
	{
		if( currentRow < 0 )
			currentRow = 0 ;

		// The key vector holds the Integer action ID that executeQuery stored for the same index,
		// e.g. row 1 gives 10.
		int actionID = (( Integer )actionEmailModel.getKeyValueAt( currentRow, 0 )).intValue() ;
		String action = ( String )actionEmailModel.getValueAt( currentRow, 0 ) ;

		parentFrame.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
		actionEmailTable.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;

		try
		{
			// A new detail object is built for each request and given this panel, the row index,
			// the action ID and the label.
			ActionEmailDetails actionEmailDetails = new ActionEmailDetails( this, parentFrame ) ;
			actionEmailDetails.find( currentRow, actionID, action ) ;
		}
		catch( Exception e )
		{
			parentFrame.setCursor( Cursor.getDefaultCursor() ) ;
			// Rethrown so the calling listener can show the error dialog.
			throw e ;
		}

		parentFrame.setCursor( Cursor.getDefaultCursor() ) ;
		setCursor( Cursor.getDefaultCursor() ) ;
		actionEmailTable.setCursor( Cursor.getDefaultCursor() ) ;
	} // End of ActionEmail.actionEmailDetail

	/**
	 * setValueAt records the row in modifiedRows, and save then empties that list, so modified()
	 * is false afterwards; e.g. row 2 with "Intro, Follow up" gives modifiedRows [2] and then [].
	 */
	public void actionEmailSaved( Integer currentRow, Long actionID, String standardLetters ) throws Exception
	{
		try
		{
			// Set the standard letters value to avoid another query
			actionEmailModel.setValueAt( standardLetters, currentRow.intValue(), 2 ) ;
			save() ;
		}
		catch( Exception e )
		{
			parentFrame.setCursor( Cursor.getDefaultCursor() ) ;
			throw e ;
		}
	} // End of ActionEmail.actionEmailSaved

	/**
	 * Loads the table by running find.
	 */
	public void init()
	{
		find();
	} // End of ActionEmail.init

	public void clearFilter()
	{
	} // End of ActionEmail.clearFilter

	/**
	 * Empties the model and re-applies column settings, because the model's full refresh rebuilds
	 * the columns.
	 */
	public void clear()
	{
		clearFilter() ;

		actionEmailModel.clear() ;

		setColumnSizes() ;
		setColumnCells() ;
	} // End of ActionEmail.clear

	/**
	 * Query errors are shown in a dialog rather than thrown, and the method goes on with whatever
	 * rows the model holds.
	 */
	public void find()
	{
		parentFrame.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
		actionEmailTable.getTableHeader().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;

		try
		{
			actionEmailModel.executeQuery() ;
		}
		catch( Exception e )
		{
			JOptionPane.showMessageDialog( parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE ) ;
		}

		setColumnSizes() ;
		setColumnCells() ;

		// Reached only when the first query fails, because each action that succeeds adds a row
		// even when it has no letters.
		if( actionEmailModel.getRowCount() < 1 )
		{
			actionEmailModel.clear() ;
			setColumnSizes() ;
			setColumnCells() ;
			Params.navigation.setStatus( "No matching entries found" ) ;
		}
		else
		{
			// Selects the first row and focuses the table, so Enter and double click act on it at
			// once.
			actionEmailTable.addRowSelectionInterval( 0, 0 ) ;
			actionEmailTable.requestFocus() ;
		}

		parentFrame.setCursor( Cursor.getDefaultCursor() ) ;
		setCursor( Cursor.getDefaultCursor() ) ;
		actionEmailTable.getTableHeader().setCursor( Cursor.getDefaultCursor() ) ;
	} // End of ActionEmail.find

	public void add()
	{
	} // End of ActionEmail.add

	/**
	 * Queued with invokeLater so it runs after pending events; it selects only the given row,
	 * starts editing that cell and moves focus to the editor component.
	 */
	private void editCell( final int row, final int column )
	{
		EventQueue.invokeLater( new Runnable()
		{
			public void run()
			{
				actionEmailTable.clearSelection() ;
				actionEmailTable.addRowSelectionInterval( row, row ) ;
				actionEmailTable.editCellAt( row, column ) ;
				actionEmailTable.requestFocus() ;
				(( DefaultCellEditor)actionEmailTable.getCellEditor( row, column )).getComponent().requestFocus() ;
			}
		}) ;
	// End of ActionEmail.editCell
	}

	/**
	* Command to save any edits in the table.
	*
	*/
	public void save() throws Exception
	{
    	try
		{
			// The shown model's save only empties its modified-row list.
			actionEmailModel.save() ;
    	}
		catch( Exception e )
		{
			throw e ;
		}

		setColumnSizes() ;
		setColumnCells() ;
	// End of ActionEmail.save
    }

	public void delete() throws Exception
	{
	// End of ActionEmail.delete
    }

    /**
     * Determine if the model has edits.
     *
     */
    public boolean modified()
	{
		// True while any row has been changed through setValueAt since the last load, clear or
		// save.
		return actionEmailModel.modified() ;
	// End of ActionEmail.modified
    }

    // Model class for the main table
    class ActionEmailModel extends AbstractTableModel
	{
		/**
		 * Its length sets the column count to three, and the model column order is Action,
		 * Trigger, Standard Letter(s).
		 */
		String[] columnNames = { "Action", "Trigger", "Standard Letter(s)" } ;

	    // Holds the table data
	    Vector<Vector<Object>> rows = new Vector<Vector<Object>>() ;

		// Holds the primary keys for each table row
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>() ;

		/**
		 * Holds each edited row index once; executeQuery, clear and save replace it with an empty
		 * list.
		 */
		Vector<Integer>      modifiedRows = new Vector<Integer>() ; // Indexes of modified rows (edited/added/deleted rows)

        public ActionEmailModel()
		{
        }

        /**
         * Rebuilds rows and keys from scratch, issuing one query per action. The action ID is
         * joined into the SQL text as an int constant. The left join returns a null Name for a
         * link with no matching letter.
         */
        public void executeQuery() throws Exception
		{
			ResultSet resultSet     = null ;

			rows = new Vector<Vector<Object>>() ;
			keys = new Vector<Vector<Object>>() ;

			modifiedRows = new Vector<Integer>() ;

			String standardLetters ;
			String query ;
			String standardLetterName ;
			for( int i = 0 ; i < actions.length ; i++ )
			{
				standardLetters = "" ;

				query =
					" select tblStandardLetter.Name from " +
					"  tblActionEmail left join tblStandardLetter on " +
					"     tblStandardLetter.ID = tblActionEmail.StandardLetterID " +
					" where  tblActionEmail.ActionID = " + actionIDs[i] ;

				resultSet = DatabaseManager.executeQuery( "db_statement", query ) ;
				while( resultSet.next() )
				{
					standardLetterName = resultSet.getString( 1 ) ;
					// Null names from the left join and empty names are skipped, so an action with
					// no letters shows an empty string.
					if( standardLetterName != null && !standardLetterName.equals( "" ) )
					{
						// A separator is added only between names: " Intro " and "Follow up"
						// become "Intro, Follow up".
						if( ! standardLetters.equals( "" ) )
							standardLetters = standardLetters + ", " ;

						standardLetters = standardLetters + standardLetterName.trim() ;
					}
				}
				resultSet.close() ;
				resultSet = null ;

				Vector<Object> newRow = new Vector<Object>() ;
				newRow.addElement( actions[i] ) ;
				newRow.addElement( actionTriggers[i] ) ;
				newRow.addElement( standardLetters ) ;

				rows.addElement( newRow ) ;

				Vector<Object> newKey = new Vector<Object>() ;
				// The keys row has the same index as its data row, which getKeyValueAt relies on.
				newKey.addElement( new Integer( actionIDs[i] ) ) ;

				keys.addElement( newKey ) ;
			}

			// Notifies all listeners that the table's data has changed
			try
			{
				// A null event makes a JTable treat the change as a structure change and recreate
				// its columns, which is why callers re-apply column settings.
				fireTableChanged( null ) ;
			}
			catch( Exception e )
			{
			}
			// End of ActionEmailModel.executeQuery
		}

		public void clear()
		{
			rows = new Vector<Vector<Object>>() ;
			keys = new Vector<Vector<Object>>() ;

			modifiedRows = new Vector<Integer>() ;

			// Notifies all listeners that all cell values in the table's rows may have changed
			try
			{
				fireTableChanged( null ) ;
			}
			catch( Exception e )
			{
			}
			// End of ActionEmailModel.clear
		}

		public void addRow( int rowID )
		{
			// End of ActionEmailModel.addRow
		}

		public void deleteRow( int rowID ) throws Exception
		{
			// End of ActionEmailModel.deleteRow
		}

        /**
         * Save the table.
         *
         */
        public void save() throws Exception
		{
			// Clearing this list makes modified() return false.
			modifiedRows = new Vector<Integer>() ;
			// End of ActionEmailModel.save
		}

		public int getColumnCount()
		{
	    	return columnNames.length ;
		}

		public int getRowCount()
		{
	    	return rows.size() ;
		}

		public String getColumnName( int column )
		{
	    	// Only a null entry falls back to an empty name; a column index past the array still
	    	// throws.
	    	if( columnNames[column] != null )
				return columnNames[column] ;
	    	return "" ;
		}

		// Determines the default renderer/editor for each cell
		public Class getColumnClass( int column )
		{
			// Every model column reports String, so the table's default String handling applies
			// unless a column has its own renderer.
			if( column == 0 )
				return String.class ;
			if( column == 1 )
				return String.class ;
			if( column == 2 )
				return String.class ;
			return Object.class ;
		}

		public boolean isCellEditable( int row, int column )
		{
			// Every cell reports editable, so the custom column editors can receive double clicks
			// and Enter.
			return true ;
		}

		/**
		 * Column index 0 is the only key column that executeQuery fills.
		 */
		public Object getKeyValueAt( int aRow, int aColumn )
		{
			Vector<Object> key = keys.elementAt( aRow ) ;
			return key.elementAt( aColumn ) ;
		}

		public Object getValueAt( int aRow, int aColumn )
		{
			Vector<Object> row = rows.elementAt( aRow ) ;
			return row.elementAt( aColumn ) ;
		}

		// Set a new key value
		public void setKeyValueAt( Object value, int row, int column )
		{
			Vector<Object> keyRow = keys.elementAt( row ) ;
			keyRow.setElementAt( value, column ) ;
		}

		// Set the new data value
		public void setValueAt( Object value, int row, int column )
		{
			// indexOf compares Integer values with equals, so repeated edits to one row add it
			// only once.
			if( modifiedRows.indexOf( new Integer( row ) ) < 0 )
				modifiedRows.addElement( new Integer( row ) ) ;

			Vector<Object> dataRow = rows.elementAt( row ) ;
			dataRow.setElementAt( value, column ) ;

			// Fires a single-cell update, so only that cell redraws and the columns and their
			// settings stay in place.
			fireTableCellUpdated( row, column ) ;
			// End of ActionEmailModel.setValueAt
		}

		// Determine if the model has edits.
		public boolean modified()
		{
			// Empty means no edits since the last load, clear or save.
			if( modifiedRows.isEmpty() )
				return false ;

			return true ;
			// End of ActionEmailModel.modified
		}
	} // End of ActionEmailModel class
} // End of ActionEmail class
