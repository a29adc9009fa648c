/*
 * Swing panel that lists, edits, pages through and saves the email rows (a standard letter plus an
 * email subject) stored in tblActionEmail for one action ID. init loads the standard letter name
 * and ID lists, then find runs the inner model's executeQuery, which counts the matching rows and
 * loads the first page of up to 50 through nextRecordSet and loadRecordSet. Cell edits go through
 * setValueAt into the parallel rows and keys vectors, with changed row indices tracked in
 * modifiedRows until save(int) writes them as updates or inserts; delete removes rows from the
 * database at once. Every model reload fires a full table change, so setColumnSizes and
 * setColumnCells are re-run after each one. Header clicks change sortColumn and sortDirection and
 * requery, and the navigation buttons move between pages.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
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

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Holds the actionID that every query, insert and the model's ORDER BY depend on; callers pass it
 * in through find(int) or save(int).
 */
class ActionEmailStandardLetter extends JPanel
{
	private Object parent;
	private EscapeDialog parentFrame;
	
	private int actionID = 0;
	
	private ActionEmailStandardLetterModel actionEmailStandardLetterModel = new ActionEmailStandardLetterModel();
	private JTable actionEmailStandardLetterTable = new JTable(actionEmailStandardLetterModel);
	private JScrollPane actionEmailStandardLetterTableScrollPane = new JScrollPane(actionEmailStandardLetterTable);
	
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	/**
	 * Model column index used for ORDER BY (0 is letter name, 1 is email subject) and the SQL
	 * direction text "asc" or "desc" appended after it.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	
	/**
	 * Set at the start of each editor key handler and cleared once a Tab has been handled.
	 */
	private KeyEvent lastKeyEvent;
	
	/**
	 * Parallel lists filled by getStandardLetters: the name at index i belongs to the ID at index
	 * i, and index 0 is always the blank entry with ID 0.
	 */
	private Vector<Integer> standardLetterIDs = new Vector<Integer>();
	private Vector<String> standardLetterNames = new Vector<String>();

	/**
	 * The results table must be set up before the panel is laid out, since resultsTable sizes the
	 * columns and attaches the renderers, editors and header listener.
	 */
	ActionEmailStandardLetter(Object parent, EscapeDialog parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		// setup the results table
		resultsTable();
		
		setLayout(new BorderLayout(0,10));

		add(setupControlPanel(),"North");
		add(actionEmailStandardLetterTableScrollPane,"Center");
		add(setupNavigationPanel(),"South");
		
		setBorder(new EmptyBorder(10,5,5,5));
	}
	
	private JPanel setupControlPanel()
	{
		JButton addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22,22));
		addButton.setPreferredSize(new Dimension(22,22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				add();
			}
		});
		
		JButton deleteButton = new JButton(Images.deleteIcon);
		deleteButton.setMaximumSize(new Dimension(22,22));
		deleteButton.setPreferredSize(new Dimension(22,22));
		deleteButton.setToolTipText("Delete record");
		// Errors from delete, such as "No Row Selected" or a failed database delete, are shown in
		// a dialog instead of being passed on.
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					delete();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);
		
		return buttonPanel;
	}
	
	/**
	 * Gives the table its preferred viewport size, first column setup and a header click listener
	 * that re-sorts through the database.
	 */
	private void resultsTable()
	{
		// sizes the results table columns to fit the frame size
		actionEmailStandardLetterTable.setPreferredScrollableViewportSize(new Dimension(800,390));
		setColumnSizes();
		setColumnCells();
		actionEmailStandardLetterTable.setShowHorizontalLines(false);
		
		// set up the sort listener
		JTableHeader th = actionEmailStandardLetterTable.getTableHeader();
		// Clicking the column already sorted flips between asc and desc; clicking another column
		// sorts it ascending. For example, two clicks on "Email Subject" give asc, then desc. Each
		// click reloads from the first page.
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = actionEmailStandardLetterTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = actionEmailStandardLetterTable.convertColumnIndexToModel(viewColumn);

				// getColumnIndexAtX returns -1 when the click lands past the last column, so such
				// clicks are ignored.
				if (e.getClickCount() == 1 && column != -1)
				{
					// set sort order
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";
					
					sortColumn = column;
					
					// execute the query and load the table
					find();
				}
			}
		});
	}
	
	/**
	 * Builds the bottom strip: the "Records x to y [of n]" label on the left and the back and
	 * forward page buttons on the right, both disabled until find decides their state.
	 */
	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		// set up the button listeners
		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// get previous group of records
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet may return without reloading when already on the first
					// page or when Params.navigation.saveModifications returns false.
					actionEmailStandardLetterModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The reload fired a full table change, which rebuilds the columns, so widths,
					// renderers and editors are set again.
					setColumnSizes();
					setColumnCells();
					actionEmailStandardLetterTable.addRowSelectionInterval(0,0);
					actionEmailStandardLetterTable.requestFocus();

					// Back is enabled only when the loaded page does not start at record 1.
					if (actionEmailStandardLetterModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					
					// Forward is enabled only while loadRecordSet has found more rows after this
					// page.
					if (actionEmailStandardLetterModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// get next group of records
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					actionEmailStandardLetterModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					actionEmailStandardLetterTable.addRowSelectionInterval(0,0);
					actionEmailStandardLetterTable.requestFocus();

					if (actionEmailStandardLetterModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					
					if (actionEmailStandardLetterModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}
	
	/**
	 * Both columns get a preferred width of 400 each time the columns are rebuilt.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		
		// Standard Letter
		column = actionEmailStandardLetterTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(400);
		
		// email subject
		column = actionEmailStandardLetterTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(400);
	}
	
	/**
	 * Installs header tooltip and alignment, a renderer for each column, the dropdown editor for
	 * column 0 and the text editor for column 1, and their Tab key handlers.
	 */
	private void setColumnCells()
	{
		// set up the column renderers and editors
		
		TableCellRenderer headerRenderer = actionEmailStandardLetterTable.getTableHeader().getDefaultRenderer();
		// Changes the table header's default renderer, so all header cells share the tooltip and
		// centering.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Standard Letter(s)");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Standard letter");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		actionEmailStandardLetterTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// dropdown editor, list of standard letters
		DropdownCellEditor standardLetterCellEditor = new DropdownCellEditor(standardLetterNames);
		// The editor is built on the same standardLetterNames Vector instance that
		// getStandardLetters refills. Either Tab direction consumes the key and starts editing
		// column 1 of the selected row.
		standardLetterCellEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
				{
					ke.consume();
					
					if (lastKeyEvent.isShiftDown())
					{
						// shift + tab, edit previous cell
						editCell(actionEmailStandardLetterTable.getSelectedRow(),1);
					}
					else
						// tab, edit next cell
						editCell(actionEmailStandardLetterTable.getSelectedRow(),1);
					
					lastKeyEvent = null;
				}
			}
		});
		actionEmailStandardLetterTable.getColumnModel().getColumn(0).setCellEditor(standardLetterCellEditor);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Email subject");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		actionEmailStandardLetterTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		// text field editor, email subject
		TextField emailSubject = new TextField();
		// The subject editor starts on a single click. Either Tab direction consumes the key and
		// starts editing column 0 of the selected row.
		CellEditor editor = new CellEditor(emailSubject);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
				{
					ke.consume();

					if (lastKeyEvent.isShiftDown())
					{
						// shift + tab, edit previous cell
						editCell(actionEmailStandardLetterTable.getSelectedRow(),0);
					}
					else
						// tab, edit next cell
						editCell(actionEmailStandardLetterTable.getSelectedRow(),0);
				
					lastKeyEvent = null;
				}
			}
		});
		actionEmailStandardLetterTable.getColumnModel().getColumn(1).setCellEditor(editor);
	}
	
	/**
	 * Moves the viewport so the top-left corner of the row's first cell sits at the view origin,
	 * then repaints the main frame.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = actionEmailStandardLetterTableScrollPane.getViewport();
		Rectangle rect = actionEmailStandardLetterTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Editing starts in a later event-queue task, so it runs after the key event or table change
	 * being handled now has finished.
	 */
	private void editCell(int row,int column)
	{
		// After editCellAt, keyboard focus is passed to the editor's component; column 0's editor
		// is cast to DropdownCellEditor and any other column's to DefaultCellEditor.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				actionEmailStandardLetterTable.editCellAt(row ,column);
				actionEmailStandardLetterTable.requestFocus();
				
				// set focus to the editor in this cell
				if (column == 0)
					((DropdownCellEditor)actionEmailStandardLetterTable.getCellEditor(row,column)).getComponent().requestFocus();
				else
					((DefaultCellEditor)actionEmailStandardLetterTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
        });
	}
	
	/**
	 * Reloads both letter lists from tblStandardLetter ordered by name, trimming each name. Query
	 * errors are passed on to the caller.
	 */
	private void getStandardLetters() throws Exception
	{
		standardLetterIDs.removeAllElements();
		standardLetterNames.removeAllElements();
		
		// add blank
		standardLetterIDs.addElement(new Integer(0));
		// A blank name is listed first so a cell can be reset to no letter, which maps to ID 0.
		standardLetterNames.addElement("");
		
		String query =
			" select ID,\t" +
			" Name from\t" +
			" tblStandardLetter" +
			" order by Name";
		
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			
			while (resultSet.next())
			{
				int standardLetterID = resultSet.getInt(1);
				String standardLetterName = resultSet.getString(2);
			
				if (standardLetterName != null)
					standardLetterName = standardLetterName.trim();
				
				standardLetterIDs.addElement(new Integer(standardLetterID));
				standardLetterNames.addElement(standardLetterName);
			}
			
			resultSet.close();
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Linear search by exact name match; returns 0 when no name matches, the same ID as the blank
	 * entry. The caller must pass a non-null name, because equals is called on it.
	 */
	private int getStandardLetterID(String standardLetterName)
	{
		int standardLetterID = 0;
		for (int i = 0; i < standardLetterNames.size(); i++)
		{
			if (standardLetterName.equals(standardLetterNames.elementAt(i)))
			{
				standardLetterID = standardLetterIDs.elementAt(i).intValue();
				break;
			}
		}
		
		return standardLetterID;
	}
	
	////////////////////////////////////////////////////////
	//
	// The AL methods
	//
	////////////////////////////////////////////////////////

	public void init()
	{
		// The letter lists are loaded before find so the dropdown and name-to-ID lookups hold the
		// current letters; a failure here is shown, but find still runs.
		try
		{
			getStandardLetters();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
		}
		
		find();
	}
	
	public void clearFilter()
	{
	}
	
	/**
	 * Resets actionID to 0, empties the model and hides the navigation controls without querying
	 * the database.
	 */
	public void clear()
	{
		clearFilter();
		
		actionID = 0;
		
		actionEmailStandardLetterModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	/**
	 * Sets the action whose emails are loaded, then reloads from the first page with the current
	 * sort.
	 */
	public void find(int actionID)
	{
		this.actionID = actionID;
		find();
	}
	
	/**
	 * Shows wait cursors on the frame, panel and header while the query runs, and restores the
	 * default cursors at the end.
	 */
	private void find()
	{
		// get the data and load the table
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		actionEmailStandardLetterTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// execute the query and load the results
		try
		{
			// A query failure is shown in a dialog and the method goes on with whatever rows the
			// model holds.
			actionEmailStandardLetterModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();
		
		// show appropriate buttons
		if (actionEmailStandardLetterModel.getRowCount() < 1)
		{
			// With no rows, the navigation controls are hidden and the status bar reports that
			// nothing matched.
			actionEmailStandardLetterModel.clear();
			actionEmailStandardLetterModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// select the first row
			actionEmailStandardLetterTable.addRowSelectionInterval(0,0);
			// With rows present, row 0 is selected, the navigation is shown, back is disabled
			// because this is the first page, and forward is enabled only if more records follow.
			actionEmailStandardLetterTable.requestFocus();
			
			// show the navigation buttons
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// initial button state
			navigateBack.setEnabled(false);
			
			if (!actionEmailStandardLetterModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		actionEmailStandardLetterTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Inserts a blank row just below the selected row, or at row 0 when nothing is selected;
	 * selecting row 2, for example, inserts at 3. The new row is selected, scrolled into view and
	 * opened for editing in column 0.
	 */
	public void add()
	{
		// Any edit in progress is committed to the model first, so its value lands on the right
		// row before the indices shift.
		if (actionEmailStandardLetterTable.isEditing())
		{
			// stop editing
			if (actionEmailStandardLetterTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)actionEmailStandardLetterTable.getCellEditor()).stopCellEditing();
			
			if (actionEmailStandardLetterTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)actionEmailStandardLetterTable.getCellEditor()).stopCellEditing();
		}

		// get the selected row if any
		int rowId = 0;
		if (actionEmailStandardLetterTable.getSelectedRowCount() > 0)
		{
			rowId = actionEmailStandardLetterTable.getSelectedRow();
			rowId++;
		}
		
		// add the row
		actionEmailStandardLetterModel.addRow(rowId);
		
		// addRow fires a full table change, which rebuilds the columns, so sizes and cell setup
		// are redone before the new row is selected.
		setColumnSizes();
		setColumnCells();
		actionEmailStandardLetterTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		
		editCell(rowId,0);
	}
	
	/**
	 * Stores the action ID that new rows are inserted under, then saves the modified rows.
	 */
	public void save(int actionID) throws Exception
	{
		this.actionID = actionID;
		save();
	}
	
	private void save() throws Exception
	{
		// The open editor is stopped first so its value is in the model before the modified rows
		// are written.
		if (actionEmailStandardLetterTable.isEditing())
		{
			// stop editing
			if (actionEmailStandardLetterTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)actionEmailStandardLetterTable.getCellEditor()).stopCellEditing();
			
			if (actionEmailStandardLetterTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)actionEmailStandardLetterTable.getCellEditor()).stopCellEditing();
		}
		
		try
		{
			actionEmailStandardLetterModel.save();
		}
		catch(Exception e)
		{
			throw e;
		}
		
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * Deletes every selected row from the model and, for rows already in the database, from
	 * tblActionEmail. Throws "No Row Selected" when nothing is selected.
	 */
	public void delete() throws Exception
	{
		if (actionEmailStandardLetterTable.isEditing())
		{
			// stop editing
			if (actionEmailStandardLetterTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)actionEmailStandardLetterTable.getCellEditor()).stopCellEditing();
			
			if (actionEmailStandardLetterTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)actionEmailStandardLetterTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;
		
		if (actionEmailStandardLetterTable.getSelectedRowCount() > 0)
		{
			rowId = actionEmailStandardLetterTable.getSelectedRow();
			
			int rows[] = actionEmailStandardLetterTable.getSelectedRows();
			
			// Rows are removed from the highest selected index down, so lower indices still point
			// at the same rows. For example, with rows 1 and 3 selected, row 3 goes first, then
			// row 1.
			for (int i = actionEmailStandardLetterTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = rows[i];

				// delete the row
				try
				{
					actionEmailStandardLetterModel.deleteRow(rowId);
				}
				catch(Exception e)
				{
					throw e;
				}
				
				// maintain the selected rows
				if (actionEmailStandardLetterModel.getRowCount() > 0)
				{
					// After each removal the selection moves to the row above the deleted one, or
					// to row 0 when row 0 was removed, as long as rows remain.
					actionEmailStandardLetterTable.clearSelection();
					
					if (rowId == 0)
						actionEmailStandardLetterTable.addRowSelectionInterval(0,0);
					else
						actionEmailStandardLetterTable.addRowSelectionInterval(rowId - 1,rowId - 1);
				}
			}
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}
	
	/**
	 * True while at least one row has been added or edited since the last load, clear or save.
	 */
	public boolean modified()
	{
		return actionEmailStandardLetterModel.modified();
	}
	
	/**
	 * Column 0 of every loaded row joined with ", ", for example "Letter A, Letter B".
	 */
	public String getLetters()
	{
		return actionEmailStandardLetterModel.getLetters();
	}
	
	
	
	// The email standard letter model
	
	class ActionEmailStandardLetterModel extends AbstractTableModel
	{
		/**
		 * The data query, count query and a single shared resultSet field reused by getNumRecords,
		 * nextRecordSet, previousRecordSet and checkDBRow.
		 */
		String query;
		String countQuery;
		ResultSet resultSet;
		
		String[] columnNames = { "Standard Letter", "Email Subject" };
		
		/**
		 * rows holds the visible values per row (letter name, email subject). keys holds, at the
		 * same index, the tblActionEmail ID as a Long and the standard letter ID as an Integer;
		 * both keys are null on rows added in the grid.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		
		/**
		 * Indices of rows that save must write. They are kept in step when rows are inserted or
		 * deleted.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		
		boolean endOfRecords = false;
		
		/**
		 * Paging state, 1-based: firstRecordSetRow and lastRecordSetRow bound the page on screen,
		 * numRecords is the total from the count query, and numRecordSetRows is the page size of
		 * 50.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;
		
		public ActionEmailStandardLetterModel()
		{
		}
		
		/**
		 * Rebuilds both queries for the current actionID, adds an ORDER BY for the chosen column
		 * and direction, refreshes the total count and loads the first page.
		 */
		public void executeQuery() throws Exception
		{
			// build the data and count queries
			query =
				" select tblActionEmail.ID," +
				"        tblStandardLetter.ID," +
				"        tblStandardLetter.Name," +
				"        tblActionEmail.EmailSubject" +
				" from   tblActionEmail left join tblStandardLetter on\t" +
				" tblStandardLetter.ID = tblActionEmail.StandardLetterID" +
				" where  tblActionEmail.ActionID = " + actionID;

			countQuery =
				" select count(*)" +
				" from   tblActionEmail left join tblStandardLetter on" +
				"     tblStandardLetter.ID = tblActionEmail.StandardLetterID" +
				" where  tblActionEmail.ActionID = " + actionID;

			if (sortColumn == 0)
				query += " order by tblStandardLetter.Name " + sortDirection;

			if (sortColumn == 1)
				query += " order by tblActionEmail.EmailSubject " + sortDirection;
			
			// get the number of records to be retrieved
			try
			{
				// A failed count is shown in a dialog and loading continues with the previous
				// count.
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// set flag to load first record set
			firstRecordSetRow = 1;
			// Resetting these makes nextRecordSet skip no rows, so it loads from the first record.
			lastRecordSetRow = 0;
			endOfRecords = false;
			
			// load the record set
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
		 * Reads the single count(*) value into numRecords; if the result has no row, numRecords
		 * keeps its old value.
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement",countQuery);

				if (resultSet.next())
					numRecords = resultSet.getInt(1);

				resultSet.close();
			}
			catch(Exception ex)
			{
				throw ex;
			}
		}
		
		/**
		 * Reruns the full query and skips past the rows already shown. With 120 records, after
		 * page 1 lastRecordSetRow is 50; this call skips 50 rows, leaving firstRecordSetRow at 51,
		 * and loads rows 51 to 100.
		 */
		public void nextRecordSet() throws Exception
		{
			// already at end of records, return
			if (endOfRecords)
				return;
			
			// ask to save any pending modifications
			if (!Params.navigation.saveModifications())
				return;
			
			// clear the container vectors
			rows = new Vector<Vector<Object>>();
			// The containers are replaced only after the save prompt allows it, so a declined
			// prompt leaves the current page untouched.
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			// execute the query
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement",query);
			}
			catch(Exception ex)
			{
				throw ex;
			}
			
			// skip to the correct record
			if (lastRecordSetRow > 0)
			{
				// The loop counts firstRecordSetRow up from 1 while stepping the cursor, so it
				// ends at lastRecordSetRow + 1, the first row of the new page.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			
			// load the result set
			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
			
			resultSet.close();
		}
		
		/**
		 * Reruns the query and steps back by the current page plus one full page. With rows 101 to
		 * 120 on screen (last 120, current 20), it skips 120 - (20 + 50) = 50 rows, sets
		 * lastRecordSetRow to 50 and loads rows 51 to 100.
		 */
		public void previousRecordSet() throws Exception
		{
			// already at first record, return
			if (firstRecordSetRow == 1)
				return;

			// ask to save any pending modifications
			if (!Params.navigation.saveModifications())
				return;
			
			// clear the container vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			// execute the query
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement",query);
			}
			catch(Exception ex)
			{
				throw ex;
			}
			
			// skip to the correct record
			if (firstRecordSetRow > 1)
			{
				// Moving back always leaves records after the page, so the end flag is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			
			// load the result set
			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}
			
			resultSet.close();
		}
		
		/**
		 * Reads up to 50 rows from the current cursor into rows and keys, counting each in
		 * numCurrentSetRows and lastRecordSetRow.
		 */
		private void loadRecordSet() throws Exception
		{
			// Load the data into the containers for use by the AbstractTableModel
			
			numCurrentSetRows = 0;
			
			// Running out of rows sets endOfRecords. When a full page is read, one more next()
			// checks whether anything remains, so a total of exactly 50 still ends with forward
			// disabled.
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				// A left join with no matching letter gives a null name, and getInt returns 0 for
				// the null letter ID.
				long ID = resultSet.getLong(1);
				int standardLetterID = resultSet.getInt(2);
				String standardLetterName = resultSet.getString(3);
				String emailSubject = resultSet.getString(4);

				if (standardLetterName != null)
					standardLetterName = standardLetterName.trim();
				
				if (emailSubject != null)
					emailSubject = emailSubject.trim();
				
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(standardLetterName); 
				newRow.addElement(emailSubject); 
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				newKey.addElement(new Integer(standardLetterID));
				
				keys.addElement(newKey);
				
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			
			// full set loaded, check whether any records remain
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;
			
			// A null event makes the JTable treat this as a structure change, which rebuilds its
			// columns; exceptions from listeners are discarded.
			try
			{
				fireTableChanged(null); // notify everyone that we have a new table.
			}
			catch (Exception e) {}
			
			// set up label
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
		/**
		 * Empties the rows, keys and modified list without touching the paging counters.
		 */
		public void clear()
		{
			// clear the containers
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			try
			{
				fireTableChanged(null); // notify everyone that we have a new table.
			}
			catch (Exception e) {}
		}
		
		/**
		 * Inserts an empty row at rowId and records it as modified so save will insert it.
		 */
		public void addRow(int rowId)
		{
			// update the modified rows if needed
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				// Modified indices at or after the insert point move down by one. For example,
				// with {2,5} and an insert at 3, the list becomes {2,6}, and then 3 is added.
				int row = modifiedRows.elementAt(i).intValue();

				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}
			
			// add row to grid
			Vector<Object> newRow = new Vector<Object>();
			// Null keys make checkDBRow return false, so save takes the insert path for this row.
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// add to modified if new
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
			
			try
			{
				fireTableChanged(null); // notify everyone that we have a new table.
			}
			catch (Exception e) {}

		}
		
		/**
		 * Deletes the row from tblActionEmail when its ID exists there, then drops it from the
		 * model. A database failure is thrown before any model change.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			// delete from the database if necessary
			try
			{
				if (checkDBRow(rowId))
				{
					long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
					
					String delete = " delete from tblActionEmail" +
						" where  ID = " + ID;
					
					try
					{
						DatabaseManager.executeUpdate("db_statement",delete);
					}
					catch(Exception ex)
					{
						throw ex;
					}
				}
			}
			catch(Exception e)
			{
				throw e;
			}

			// remove from modified if applicable
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			
			// update modified rows if needed
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				// Modified indices after the removed row move up by one. For example, {6,3} with
				// row 2 deleted becomes {5,2}.
				int row = modifiedRows.elementAt(i).intValue();

				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// Only this row is reported as deleted here, not a full table change.
			fireTableRowsDeleted(rowId, rowId);
		}
		
		/**
		 * Writes each modified row in list order as an update or an insert. The first row without
		 * a letter stops the loop with an exception; rows before it have already been written and
		 * the modified list is kept.
		 */
		public void save() throws Exception
		{
			String saveStatement;
			
			// save all modified rows
			for (int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = modifiedRows.elementAt(row).intValue();
				
				// Column 0 must hold a non-blank letter name; the blank dropdown entry counts as
				// empty.
				if ((String)getValueAt(rowId,0) == null || ((String)getValueAt(rowId,0)).equals(""))
					throw new Exception("Select a standard letter");
				
				// get the data for the insert/update
				int standardLetterID = (Integer)getKeyValueAt(rowId,1);

				// A non-null subject is trimmed, passed through StringManager.SQLStringFormat and
				// wrapped in single quotes. A null subject is concatenated as the text null.
				String emailSubject = (String)getValueAt(rowId,1);
				if (emailSubject != null)
					emailSubject = "'" + StringManager.SQLStringFormat(emailSubject.trim()) + "'";
				
				// check the current record
				long ID = 0;
				
				try
				{
					// if exists: update
					if (checkDBRow(rowId))
					{
						ID = ((Long)getKeyValueAt(rowId,0)).longValue();
						
						saveStatement =
							" update tblActionEmail set" +
							"    StandardLetterID = "+ standardLetterID +"," +
							"        EmailSubject = "+ emailSubject +
							" where" +
							"\t ID = " + ID;
						
						DatabaseManager.executeUpdate("db_statement",saveStatement);
					}
					else
					{
						// if new: insert, get ID
						try
						{
							// The new ID is written to key column 0 before the insert, so a later
							// save of the same row finds it and updates instead.
							ID = (int)IDGenerator.getID("tblActionEmail","ID");
							setKeyValueAt(new Long(ID),rowId,0);
						}
						catch(Exception e)
						{
							throw e;
						}
						
						saveStatement =
							" insert into tblActionEmail" +
							"   (ID," +
							"    ActionID," +
							"    StandardLetterID," +
							"    EmailSubject) values (" +
							ID + "," +
							actionID + "," +
							standardLetterID + "," +
							emailSubject + ")";
						
						DatabaseManager.executeUpdate("db_statement",saveStatement);
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}
			
			// clear modified rows
			modifiedRows = new Vector<Integer>();
		}
		
		/**
		 * True only when key column 0 holds an ID and a tblActionEmail row with that ID exists. A
		 * null key returns false without any query.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			
			if (getKeyValueAt(rowId,0) != null)
			{
				long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
				
				try
				{
					String query =
						" select 0" +
						" from   tblActionEmail" +
						" where  ID = " + ID;

					resultSet = DatabaseManager.executeQuery("db_statement",query);
					
					if (resultSet.next())
						DBrecord = true;
					
					resultSet.close();
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}
			
			return DBrecord;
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
		 * Returns the total from the count query, which the page label shows after "of".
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
				return columnNames[column];
			else
				return "";
		}

		/**
		 * Both defined columns hold String values.
		 */
		public Class getColumnClass(int column)
		{
			if (column == 0)
				return String.class;
			else
				if (column == 1)
					return String.class;
				
			return Object.class;
		}

		/**
		 * Every cell can be edited, in both columns.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Any edit marks the row as modified. Setting column 0 also looks up the letter's ID by
		 * name and stores it in key column 1, or 0 when the name is null or not found.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

			if (column == 0)
			{
				int standardLetterID = 0;
				
				if (getValueAt(row,0) != null)
					standardLetterID = getStandardLetterID((String)getValueAt(row,0));
				
				setKeyValueAt(new Integer(standardLetterID),row,1);
			}
		}
		
		/**
		 * Changes the key vector only and fires no table event, since keys are not displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}
		
		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return false;
			else
				return true;
		}
		
		public String getLetters()
		{
			String letters = "";
			
			for (int row = 0; row < rows.size(); row++)
			{
				String letter = (String)getValueAt(row,0);
				
				// A separator is added only once the text built so far is non-empty, and a null
				// letter is appended as the text null.
				if (!letters.equals(""))
					letters += ", ";
				
				letters += letter;
			}
			
			return letters;
		}
	}
}
