/*
 * Maintains range colours in a Swing panel, where each row pairs a range from tblRange with a
 * colour name stored in tblRangeColour. The outer panel builds a range filter combo, a two-column
 * table and back/forward paging buttons, and passes filter, sort and paging actions to the inner
 * table model. The model builds the SQL, reads one page of up to 50 rows, and holds the displayed
 * values, their database keys and the indices of edited rows. init should run before queries or
 * edits, because range names are turned into IDs through the lists it fills. Add, save and delete
 * first stop any active cell edit so the typed value reaches the model, and paging asks
 * Params.navigation to save pending changes before the page is replaced.
 */
package com.welrira.customworld;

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
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that owns the filter, the table and the navigation controls, and keeps them in step with
 * the inner model after every reload, edit or page change.
 */
class RangeColour extends JPanel
{
	private RangeColourModel rangeColourModel = new RangeColourModel();
	private JTable rangeColourTable = new JTable(rangeColourModel);
	private JScrollPane rangeColourTableScrollPane = new JScrollPane(rangeColourTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	/**
	 * Model column the query orders by (0 is range name, 1 is colour name), paired with the
	 * direction text appended to the ORDER BY clause.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	
	private JComboBox range = new JComboBox();
	
	/**
	 * Holds the key event being handled by a cell editor's Tab handling; it is reset to null once
	 * the Tab has been processed.
	 */
	private KeyEvent lastKeyEvent;
	
	/**
	 * Lowest selected view row, kept up to date by the selection listener; it becomes -1 when the
	 * selection is empty.
	 */
	private int selectedRow = 0;
	
	/**
	 * Parallel lists indexed like the range combo items: index 0 is the blank 'no filter' entry
	 * with ID 0, and later entries come from tblRange in name order.
	 */
	private Vector<Integer> rangeIDs = new Vector<Integer>();
	private Vector<String> rangeNames = new Vector<String>();
	
	/**
	 * The panel lays out the filter row, the table and the navigation row in a vertical box with
	 * 5-pixel gaps; resultsTable must run before the table's scroll pane is added so the columns
	 * are configured.
	 */
	RangeColour()
	{
		JPanel filterPanel = setupFilterPanel();
			
		resultsTable();
	
		JPanel navigationPanel = setupNavigationPanel();
		
		Box workBox = Box.createVerticalBox();
		
		Box filterBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		filterBox.add(filterPanel);
		
		detailBox.add(rangeColourTableScrollPane);
		
		navigationBox.add(navigationPanel);
		
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		add(workBox);
	}
	
	/**
	 * Any selection change in the range combo reruns find, so choosing a range reloads the table
	 * from its first page with the new filter.
	 */
	private JPanel setupFilterPanel()
	{
		range.setEditable(false);
		range.setBackground(Color.white);
		range.setFont(range.getFont().deriveFont(Font.PLAIN));

		range.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					find();
				}
			}
		);
		
		JPanel filterPanel = new JPanel();
                filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
				
		filterPanel.add(new JLabel("Range:"));
		filterPanel.add(range);
		
		return filterPanel;
	}
	
	private void resultsTable()
	{
		rangeColourTable.setPreferredScrollableViewportSize(new Dimension(500, 390));
		setColumnSizes();
		setColumnCells();
		
		rangeColourTable.setShowHorizontalLines(false);
			
		// Only the lowest selected index is tracked; multi-row selections are read directly from
		// the table where they matter, as in delete.
		rangeColourTable.getSelectionModel().addListSelectionListener
		(		
			new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				}
			}
		);
		
		JTableHeader th = rangeColourTable.getTableHeader();
		th.addMouseListener
		(
			new MouseAdapter()
			{
				// Clicking the column already sorted toggles asc/desc, while clicking another
				// column starts it ascending; find then reloads from the first page. A click
				// outside any column gives -1 and is ignored.
				public void mouseClicked(MouseEvent e)
				{
					TableColumnModel columnModel = rangeColourTable.getColumnModel();
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = rangeColourTable.convertColumnIndexToModel(viewColumn);
					if(e.getClickCount() == 1 && column != -1) 
					{
						if(column == sortColumn)
						{
							if(sortDirection.equals("asc"))
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}
						else
						{
							sortDirection = "asc";
						}
						sortColumn = column;
						find();
					}
				}
			}
		);
	}
	
	private JPanel setupNavigationPanel()
	{
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both buttons start disabled; find and the button handlers enable them according to the
		// model's page position and end-of-records flag.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		navigateBack.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// The page change reloads the model with a null change event, so column
						// widths, renderers and editors are reapplied and the first row reselected
						// afterwards.
						rangeColourModel.previousRecordSet();
						navigateBack.setCursor(Cursor.getDefaultCursor());
						setColumnSizes();
						setColumnCells();
						rangeColourTable.addRowSelectionInterval(0, 0);
						rangeColourTable.requestFocus();
						
						// Back is only useful when the current page does not start at record 1,
						// and Forward only until the model reports the last row has been read.
						if(rangeColourModel.getFirstRecordSetRow() == 1)
							navigateBack.setEnabled(false);
						else
							navigateBack.setEnabled(true);
						
						if(rangeColourModel.getEndOfRecords())
							navigateForward.setEnabled(false);
						else
							navigateForward.setEnabled(true);
					}
					catch(Exception e)
					{
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		
		navigateForward.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						rangeColourModel.nextRecordSet();
						navigateForward.setCursor(Cursor.getDefaultCursor());
						setColumnSizes();
						setColumnCells();
						rangeColourTable.addRowSelectionInterval(0, 0);
						rangeColourTable.requestFocus();
						
						if(rangeColourModel.getFirstRecordSetRow() == 1)
							navigateBack.setEnabled(false);
						else
							navigateBack.setEnabled(true);
						
						if(rangeColourModel.getEndOfRecords())
							navigateForward.setEnabled(false);
						else
							navigateForward.setEnabled(true);
					}
					catch(Exception e)
					{
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
	}
	
	/**
	 * Called after every full model reload, because a null table-changed event makes JTable
	 * rebuild its columns and drop the preferred widths set here.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		
		column = rangeColourTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
		
		column = rangeColourTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(250);
	}
	
	/**
	 * Reinstalls renderers and editors on both columns; like the widths, these are lost whenever
	 * JTable recreates its columns after a structure change.
	 */
	private void setColumnCells()
	{
		TableCellRenderer headerRenderer = rangeColourTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer) 
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Range Colours");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
	
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Range");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		rangeColourTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		// The range editor offers the names from rangeNames, so its choices match the entries
		// getRangeID can resolve to IDs.
		DropdownCellEditor rangeCellEditor = new DropdownCellEditor(rangeNames);
		rangeCellEditor.getComponent().setFont(rangeCellEditor.getComponent().getFont().deriveFont(11.0f));

		rangeCellEditor.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					lastKeyEvent = ke;
					// Tab is consumed so focus traversal does not take it, and editing jumps to
					// the colour column of the same row.
					if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
					{
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(rangeColourTable.getSelectedRow(), 1);
						else
							editCell(rangeColourTable.getSelectedRow(), 1);
						lastKeyEvent = null;			
					}
				}
			}
		);	
		rangeColourTable.getColumnModel().getColumn(0).setCellEditor(rangeCellEditor);
		 
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Range colour");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		rangeColourTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		 
		TextField rangeColour = new TextField();
		rangeColour.setFont(rangeColour.getFont().deriveFont(11.0f));
		CellEditor editor = new CellEditor(rangeColour);
		editor.setClickCountToStart(1);

		// Tab in the colour editor moves editing back to the range column of the same row.
		editor.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					lastKeyEvent = ke;
					if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB)
					{
						ke.consume();
						if(lastKeyEvent.isShiftDown())
							editCell(rangeColourTable.getSelectedRow(), 0);
						else
							editCell(rangeColourTable.getSelectedRow(), 0);
						lastKeyEvent = null;			
					}
				}
			}
		);	
		
		rangeColourTable.getColumnModel().getColumn(1).setCellEditor(editor);
	}
	
	/**
	 * Moves the viewport so the row's top-left cell sits at the top of the visible area, for
	 * example showing a row just inserted by add.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = rangeColourTableScrollPane.getViewport();

		Rectangle rect = rangeColourTable.getCellRect(row, 0, true);
		
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/**
	 * Deferred with invokeLater so the new edit starts after the current key event or model change
	 * has been fully processed. The cast on column 1 requires the editor installed by
	 * setColumnCells to be a DefaultCellEditor at runtime.
	 */
	private void editCell(final int row, final int column)
	{
		EventQueue.invokeLater(
			new Runnable()
			{
				public void run()
				{
					rangeColourTable.editCellAt(row, column);
					rangeColourTable.requestFocus();
					if(column == 0)							
						((DropdownCellEditor)rangeColourTable.getCellEditor(row, column)).getComponent().requestFocus();
					else
						((DefaultCellEditor)rangeColourTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		);
	}

	/**
	 * Refills the combo and both parallel lists from tblRange, keeping one blank first entry so
	 * index 0 always means no range filter.
	 */
	private void getRanges() throws Exception
	{
		int rangeID;
		String rangeName;
		
		range.removeAllItems();
		rangeIDs.removeAllElements();
		rangeNames.removeAllElements();
		
		range.addItem("");
		rangeIDs.addElement(new Integer(0));
		rangeNames.addElement("");

		String query = " select ID,"
					+	"\t Name"
					+	" from"
					+	"\t tblRange"
					+	" order by Name";

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next())
			{
				rangeID = resultSet.getInt(1);
				rangeName = resultSet.getString(2);
				// Names are trimmed so they compare equal to the trimmed names the model loads and
				// the dropdown editor stores.
				if(rangeName != null)
					rangeName = rangeName.trim();

				range.addItem(rangeName);
				rangeIDs.addElement(new Integer(rangeID));
				rangeNames.addElement(rangeName);
			}
			resultSet.close();
		}
		catch(Exception ex)
		{
			throw ex;
		}
		
		// The combo is kept at least 100 pixels wide and 21 high, so an empty or short range list
		// still leaves a usable control.
		int width = (int)range.getPreferredSize().getWidth();
		if(width < 100)
			width = 100;
		range.setPreferredSize(new Dimension(width, 21));	
	}
	
	/**
	 * Linear search returning the ID at the first name match, or 0 when no entry matches; with
	 * duplicate names only the first ID is used. The name passed must be non-null, which
	 * setValueAt checks before calling.
	 */
	private int getRangeID(String rangeName)
	{
		int rangeID = 0;
		
		for(int i = 0; i < rangeNames.size(); i++)
		{
			if(rangeName.equals(rangeNames.elementAt(i)))
			{
				rangeID = rangeIDs.elementAt(i).intValue();
				break;
			}
		}
		
		return rangeID;
	}
	
	/**
	 * A failure loading ranges is reported in a dialog, but find still runs so the table shows
	 * unfiltered data.
	 */
	public void init()
	{
		try
		{
			getRanges();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		find();
	}
	
	public void clearFilter()
	{
		range.setSelectedIndex(0);
	}
	
	/**
	 * Empties the table and hides all navigation controls without querying the database.
	 */
	public void clear()
	{
		clearFilter();
		
		rangeColourModel.clear();
		setColumnSizes();
		setColumnCells();
		
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	/**
	 * Shows the wait cursor on the frame, the panel and the header while the model reruns its
	 * count and first-page queries.
	 */
	public void find()
	{
                Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               	rangeColourTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try
		{
			rangeColourModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		
		// With no rows the navigation controls are hidden and the status bar reports no matches;
		// otherwise the first row is selected and Back is disabled, since a fresh query always
		// starts at record 1.
		if(rangeColourModel.getRowCount() < 1)
		{
			rangeColourModel.clear();
			
			rangeColourModel.clear();
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			rangeColourTable.addRowSelectionInterval(0, 0);
			rangeColourTable.requestFocus();
			
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			
			navigateBack.setEnabled(false);
			if(!rangeColourModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
                setCursor(Cursor.getDefaultCursor());
                rangeColourTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
        }
	
	/**
	 * Stopping the active edit first commits the value being typed before rows shift under it.
	 */
	public void add()
	{
		if(rangeColourTable.isEditing())
		{
			if(rangeColourTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)rangeColourTable.getCellEditor()).stopCellEditing();
			if(rangeColourTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)rangeColourTable.getCellEditor()).stopCellEditing();
		}
	
		// The new row goes just below the selection, for example at index 5 when row 4 is
		// selected, or at the top when nothing is selected; editing then starts in its range
		// column.
		int rowId = 0;
		if(rangeColourTable.getSelectedRowCount() > 0)
		{
			rowId = rangeColourTable.getSelectedRow();
			rowId++;
		}
		rangeColourModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		rangeColourTable.addRowSelectionInterval(rowId, rowId);
		
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}
	
	/**
	 * Stops editing so the value in the open editor is stored and its row is marked modified
	 * before the model writes modified rows to the database.
	 */
	public void save() throws Exception
	{
		if(rangeColourTable.isEditing())
		{
			if(rangeColourTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)rangeColourTable.getCellEditor()).stopCellEditing();
			if(rangeColourTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)rangeColourTable.getCellEditor()).stopCellEditing();
		}
		
		try
		{
			rangeColourModel.save();
		}
		catch(Exception e)
		{
			throw e;
		}
		
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * Selected rows are deleted from last to first so lower indices stay valid as rows are
	 * removed; with rows 2 and 5 selected, row 5 goes first, then row 2.
	 */
	public void delete() throws Exception
	{
		if(rangeColourTable.isEditing())
		{
			if(rangeColourTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)rangeColourTable.getCellEditor()).stopCellEditing();
			if(rangeColourTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)rangeColourTable.getCellEditor()).stopCellEditing();
		}
		
		int rowId = 0;
		if(rangeColourTable.getSelectedRowCount() > 0)
		{
			rowId = rangeColourTable.getSelectedRow();
			
			int[] selectRows = rangeColourTable.getSelectedRows();
			for(int i = rangeColourTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try
				{
					rangeColourModel.deleteRow(rowId);
				}
				catch(Exception e)
				{
					throw e;
				}
		
				// After each deletion the row above the deleted one is selected, or row 0 when the
				// first row was deleted, so a row stays selected while any remain.
				if(rangeColourModel.getRowCount() > 0)
				{
					rangeColourTable.clearSelection();
					if(rowId == 0)
						rangeColourTable.addRowSelectionInterval(0, 0);
					else
						rangeColourTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		}
		else
		{
			// Throws when no row is selected, so the caller is told there is nothing to delete.
			throw new Exception("No Row Selected");
		}
	}
	
	public boolean modified()
	{
		return rangeColourModel.modified();
	}
	
	/**
	 * Table model for the current page; each index of rows has a matching entry in keys, and
	 * modifiedRows holds the indices of rows with unsaved edits.
	 */
	class RangeColourModel extends AbstractTableModel  
	{
		/**
		 * SQL built by executeQuery and reused as-is by each page change, so paging keeps the
		 * filter and sort in force when it was built.
		 */
		String query;
		
		String countQuery;
		
		ResultSet resultSet;
			
		String[] columnNames = { "Range", "Range Colour" };

		/**
		 * Each row holds range name then colour name; each key holds the tblRangeColour ID then
		 * the tblRange ID, both null for a row not yet saved.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		
		Vector<Integer> modifiedRows = new Vector<Integer>();
		
		/**
		 * Paging state: firstRecordSetRow is the 1-based number of the page's first record,
		 * lastRecordSetRow counts records read through the end of the page, numRecords is the
		 * total from the count query, and numRecordSetRows is the page size of 50.
		 */
		boolean endOfRecords = false;
		
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;
		
		public RangeColourModel()
		{
		}

		/**
		 * Builds the data and count queries from the filter and sort, counts the matches, resets
		 * paging to the start and loads the first page. The left join from tblRangeColour keeps
		 * colours whose range is missing, shown with a null range name.
		 */
		public void executeQuery() throws Exception
		{
			String whereClause = null;
			
			query			= " select tblRange.ID,"
							+ "        tblRange.Name,"
							+ "        tblRangeColour.ID,"
							+ "        tblRangeColour.Name"
							+	" from   tblRangeColour"
							+ " left join tblRange on"		
							+	"\t tblRange.ID = tblRangeColour.RangeID";
	
			countQuery		= " select count(*)"
								+	" from   tblRangeColour"
							+ " left join tblRange on"		
							+	"     tblRange.ID = tblRangeColour.RangeID";
							
			// Index 0 is the blank entry, so a range filter is only added when a real range is
			// selected, using its ID from getRangeID.
			if(range.getSelectedIndex() > 0)
			{
				if(whereClause == null)
					whereClause = " where\t tblRangeColour.RangeID = "
							+ getRangeID((String)range.getSelectedItem());
				else
					whereClause = whereClause
							+ " and"	
							+ "    tblRangeColour.RangeID = "
							+ getRangeID((String)range.getSelectedItem());
			}
			
			if(whereClause != null)
			{
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}
			
			if(sortColumn == 0) 
				query = query + " order by tblRange.Name " + sortDirection;
			if(sortColumn == 1) 
				query = query + " order by tblRangeColour.Name " + sortDirection;
				
			// A failed count is only reported; the page still loads, and the label shows the
			// previous total.
			try
			{
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Resetting the position before nextRecordSet makes it skip nothing and load from the
			// first record.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			
			try
			{
				nextRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}	
		}
		
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if(resultSet.next())
					numRecords = resultSet.getInt(1);					
				resultSet.close();
			}
			catch(Exception ex)
			{
				throw ex;
			}
		}
		
		/**
		 * Runs the whole query again and skips the records already read, so the page starts right
		 * after the current one. For example, with lastRecordSetRow at 50, 50 records are skipped
		 * and firstRecordSetRow ends at 51.
		 */
		public void nextRecordSet() throws Exception
		{
			if(endOfRecords)
				return;
				
			// When Params.navigation.saveModifications returns false the current page and its
			// unsaved edits are kept unchanged.
			if(!Params.navigation.saveModifications())
				return;
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			modifiedRows = new Vector<Integer>();
			
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch(Exception ex)
			{
				throw ex;
			}
			
			if(lastRecordSetRow > 0)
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
		 * Steps back one page by rerunning the query and skipping to the start of the previous
		 * page. With records 101 to 130 showing (last 130, 30 current rows), 130 minus 80 gives 50
		 * records skipped, so records 51 to 100 load next.
		 */
		public void previousRecordSet() throws Exception
		{
			if(firstRecordSetRow == 1)
				return;
				
			if(!Params.navigation.saveModifications())
				return;
				
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			modifiedRows = new Vector<Integer>();
			
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch(Exception ex)
			{
				throw ex;
			}
			
			// Moving back always leaves records after this page, so the end flag is cleared for
			// the Forward button.
			if(firstRecordSetRow > 1)
			{
				endOfRecords = false;
				
				firstRecordSetRow = 1;
				
				while(firstRecordSetRow <= 
					(lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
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
		 * Reads up to 50 rows from the open result set, counts the rows read in numCurrentSetRows
		 * and adds them to lastRecordSetRow, then refreshes the table and the navigation label.
		 */
		private void loadRecordSet() throws Exception
		{
			numCurrentSetRows = 0;
			for(int row = 0; row < numRecordSetRows; row++)
			{
				if(!resultSet.next())
				{
					endOfRecords = true;
					break;
				}
				
				int rangeID = resultSet.getInt(1);
				String rangeName = resultSet.getString(2);
				int rangeColourID = resultSet.getInt(3);
				String rangeColourName = resultSet.getString(4);
				
				if(rangeName != null)
					rangeName = rangeName.trim();
				if(rangeColourName != null)
					rangeColourName = rangeColourName.trim();
					
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(rangeName);
				newRow.addElement(rangeColourName);
				rows.addElement(newRow);
				
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(rangeColourID));
				newKey.addElement(new Integer(rangeID));
				keys.addElement(newKey);
				
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// When a full page of 50 was read, reading one more row shows whether any records
			// remain, so Forward is disabled right on the last full page rather than after an
			// empty one.
			if(numCurrentSetRows == numRecordSetRows && !resultSet.next())
				endOfRecords = true;
			
			try
			{
				// A null event makes JTable treat the whole model as changed and recreate its
				// columns, which is why callers reapply column sizes and cells after loading.
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
			
			// The label reads, for example, 'Records 51 to 100 [of 130]', where the last figure is
			// the total from the count query.
			navigateLabel.setText("Records "
				+ getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
		/**
		 * Drops all rows, keys and pending edits locally; nothing is written to the database.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			modifiedRows = new Vector<Integer>();
			
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
		}
		
		/**
		 * Indices of modified rows at or after the insert point shift up by one so they still
		 * refer to the same rows, and the new blank row is itself marked modified so save inserts
		 * it.
		 */
		public void addRow(int rowId)
		{
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int row = (modifiedRows.elementAt(i)).intValue();
				if(row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}
			
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			
			rows.insertElementAt(newRow, rowId);
			
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			
			keys.insertElementAt(newKey, rowId);
		
			if(modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
					
			try
			{
				fireTableChanged(null);
			}
			catch(Exception e)
			{
			}
		}
		
		/**
		 * A row that exists in tblRangeColour is deleted there only if no tblJobRoomRange row
		 * references its ID; otherwise an exception names the colour and the row stays. A row
		 * never saved is only removed from the model.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				if(checkDBRow(rowId))
				{	
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
					String name = (String)getValueAt(rowId, 1);
					if(name != null)
						name = name.trim();
						
					boolean assigned = false;
					String query = " select 0"
								+	" from   tblJobRoomRange"
								+	" where  RangeColourID = " + ID;
					try
					{
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
						if(resultSet.next())
							assigned = true;
						resultSet.close();
					}
					catch(Exception ex)
					{
						throw ex;
					}
					if(assigned)
						throw new Exception("Range colour '" + name + "' has been assigned to one or more job room(s)");
						
					String delete = " delete from tblRangeColour"
								+	" where  ID = " + ID;	
					try
					{
						DatabaseManager.executeUpdate("db_statement", delete);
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
			
			// The deleted row's index is dropped from modifiedRows and later indices shift down by
			// one, mirroring addRow.
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int row = (modifiedRows.elementAt(i)).intValue();
				if(row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}
			
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			
			// A rows-deleted event, unlike the null event, leaves the existing columns, renderers
			// and editors in place.
			fireTableRowsDeleted(rowId, rowId);
		}
		
		/**
		 * Writes each modified row in turn, checking first that it has a range and a colour name.
		 * A failing row throws, leaving modifiedRows intact; rows processed before it have already
		 * been written.
		 */
		public void save() throws Exception
		{
			String saveStatement = "";
			
			for(int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = (modifiedRows.elementAt(row)).intValue();
				if((String)getValueAt(rowId, 0) == null
					|| ((String)getValueAt(rowId, 0)).equals(""))
				{
					throw new Exception("Select a range");
				}
				if((String)getValueAt(rowId, 1) == null
					|| ((String)getValueAt(rowId, 1)).equals(""))
				{
					throw new Exception("Enter a range colour");
				}							
				// The range ID comes from the key set by setValueAt when the range column was
				// edited, so an unrecognised range name is saved as ID 0.
				int rangeID = ((Integer)getKeyValueAt(rowId, 1)).intValue();
				String name = (String)getValueAt(rowId, 1);
				if(name != null)
					name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
				
				int ID = 0;
				try
				{
					// Rows whose key ID exists in tblRangeColour are updated; others get a new ID
					// from IDGenerator, stored in the key so a later save updates rather than
					// inserts.
					if(checkDBRow(rowId))
					{
						ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
						saveStatement = " update tblRangeColour"
								+	" set    RangeID = " + rangeID + ","
								+	"\t Name = " + name
								+	" where\t ID = " + ID;
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
					else
					{
						try
						{
							ID = (int)IDGenerator.getID("tblRangeColour", "ID");
							setKeyValueAt(new Integer(ID), rowId, 0);
						}
						catch(Exception e)
						{
							throw e;
						}				
							
						saveStatement = " insert into tblRangeColour"
									+ "   (ID,"
									+ "    RangeID,"
									+ "    Name)"
									+ " values ("
									+		ID			+ ","
									+		rangeID		+ ","
									+		name		+ ")";
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}
			
			modifiedRows = new Vector<Integer>();
		}
		
		/**
		 * Returns false for a row whose key ID is null, as for rows created by addRow, and
		 * otherwise asks the database whether that ID still exists. It reuses the model's shared
		 * result set field.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			
			if(getKeyValueAt(rowId, 0) != null)
			{
				int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
				
				try
				{
					String query = " select 0"
								+ " from   tblRangeColour"
								+ " where  ID = " + ID;
					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if(resultSet.next())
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
     * Returns the total number of matching records from the count query, not the page size.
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
			if(columnNames[column] != null) 
			{
				return columnNames[column];
			} 
			else 
			{
				return "";
			}
		}

		public Class getColumnClass(int column)
		{
			if(column == 0) 
				return String.class;
			if(column == 1) 
				return String.class;
			return Object.class;
		}

		/**
		 * Every cell is editable, so both columns always open their editors.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector row = (Vector)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector key = (Vector)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Storing a value marks the row modified; changing the range name also stores its tblRange
		 * ID as key column 1, which is 0 for a null or unknown name.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if(modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));
		
			Vector dataRow = (Vector)rows.elementAt(row);			
			dataRow.setElementAt(value, column);
	
			fireTableCellUpdated(row, column);
			
			if(column == 0)
			{
				int rangeID = 0;
				if(getValueAt(row, 0) != null)
					rangeID = getRangeID((String)getValueAt(row, 0));
				setKeyValueAt(new Integer(rangeID), row, 1);
			}
		}
		
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector keyRow = (Vector)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		
		/**
		 * True when any row on the current page has unsaved edits; page changes and clear reset
		 * the list, and a complete save empties it.
		 */
		public boolean modified()
		{
			if(modifiedRows.isEmpty())
				return false;
			else
				return true;
		}
	}
}
