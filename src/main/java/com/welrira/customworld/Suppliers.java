/*
 * A Swing panel that lists suppliers from the database 50 rows at a time, filtered by name and
 * postcode fields and sorted by clicking a column header. The inner table model builds SQL from
 * the outer panel's filter fields and sort state, counts the matches, and fills one page by
 * re-running the query and skipping the rows before it. It keeps a parallel vector of supplier IDs
 * alongside the displayed rows, and those IDs are what SupplierDetails is opened with.
 * SupplierDetails calls back into supplierAdded, supplierSaved, previousRecord and nextRecord to
 * keep the table in step with the record it shows. The constructor only builds the components;
 * init() must then run to issue the first query.
 */
package com.welrira.customworld;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.awt.event.KeyListener;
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
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that also acts as the KeyListener of the name and postcode fields, so Enter in either
 * field asks Params.navigation to run a find.
 */
class Suppliers 
	extends JPanel
	implements KeyListener
{
	/**
	 * The inner model reads name, postcode, sortColumn and sortDirection from this panel each time
	 * it builds a query, and it writes the paging label below.
	 */
	private SuppliersModel 			suppliersModel = new SuppliersModel();
	private JTable 					suppliersTable = new JTable(suppliersModel);
	private JScrollPane 			suppliersTableScrollPane = new JScrollPane(suppliersTable);

	/**
	 * Both buttons stay null until setupNavigationPanel runs in the constructor; find() and
	 * clear() rely on that having happened.
	 */
	private JButton					navigateBack;
	private JButton					navigateForward;
	/**
	 * Text is set by SuppliersModel.loadRecordSet after every page load.
	 */
	private JLabel					navigateLabel = new JLabel();

	private TextField				name =			new TextField(10);
	private FormattedTextField		postcode = 		new FormattedTextField(6);

	private int						sortColumn = 		0;
	/**
	 * Appended verbatim after "order by <column>", so it must stay "asc" or "desc".
	 */
	private String					sortDirection =		"asc";

	private KeyEvent				lastKeyEvent;
	/**
	 * Lowest selected index from the selection listener; it is -1 when the selection is empty,
	 * which supplierDetails maps to row 0.
	 */
	private int						selectedRow = 0;
	/**
	 * The selection before the latest change. JTable's Enter binding moves the selection down on
	 * key press, before keyTyped fires, so the Enter handlers open this row, the one the user was
	 * on.
	 */
	private int						previousSelectedRow = 0;

	
	/**
	 * Builds the table before the navigation panel and the filter panel after both; no query runs
	 * until init() is called.
	 */
	Suppliers()
	{
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
		setLayout(new BorderLayout(0,10));		
		add(filterPanel(), BorderLayout.NORTH);
		add(suppliersTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);	
		setBorder(new EmptyBorder(10,5,5,5));
	}
	
	private JPanel filterPanel()
	{
		// filter
		name.addKeyListener(this);
		postcode.addKeyListener(this);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		filterPanel.add(new JLabel(" Name: "));
		filterPanel.add(name);
		filterPanel.add(new JLabel("     Postcode: "));
		filterPanel.add(postcode);

		return filterPanel;
	}
	
	/**
	 * Sets table geometry, renderers and listeners once; the model's three columns must exist
	 * before setColumnSizes runs.
	 */
	private void resultsTable()
	{
		// results table
		suppliersTable.setPreferredScrollableViewportSize(new Dimension(620, 265));
		suppliersTableScrollPane.setPreferredSize(new Dimension(630, 320));
		setColumnSizes();
		setColumnCells();
		suppliersTable.setShowHorizontalLines(false);
		// Four standard row heights give the multi-line address and contact cells room to show
		// several lines.
		suppliersTable.setRowHeight(suppliersTable.getRowHeight() * 4);

		JTableHeader th = suppliersTable.getTableHeader();
		// A single header click re-queries from the first page: clicking the current sort column
		// flips asc/desc, and any other column starts ascending.
		th.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				TableColumnModel columnModel = suppliersTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = suppliersTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 for a click to the right of the last column, so such
				// clicks are ignored.
				if (e.getClickCount() == 1 && column != -1) 
				{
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
					find();
				}
			}
		});

		// Keeps selectedRow and previousSelectedRow up to date for the double-click and Enter
		// handlers.
		suppliersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});

		suppliersTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double-click opens the details dialog for the row that the first click
				// selected.
				if (e.getClickCount() == 2)
				{
					try
					{
						supplierDetails(selectedRow);
					}
					catch(Exception ex)
						{ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		});

		suppliersTable.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				// Enter opens previousSelectedRow, because by the time keyTyped arrives the
				// selection has already moved down one row.
				if (ke.getKeyChar() == '\n')
				{
					try
					{
						supplierDetails(previousSelectedRow);
					}
					catch(Exception ex)
						{ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		});
	}

	/**
	 * Builds the paging label and buttons. Both buttons start disabled, and find() enables forward
	 * when more rows exist.
	 */
	private JPanel setupNavigationPanel()
	{
		// navigation panel
		navigateBack =			new JButton(Images.backIcon);
		navigateForward =		new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet fires a table change with a null event, which makes JTable
					// rebuild its columns and clear the selection; that is why sizes, renderers
					// and the first-row selection are reapplied after it.
					suppliersModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					suppliersTable.addRowSelectionInterval(0, 0);
					suppliersTable.requestFocus();
					
					// firstRecordSetRow is the 1-based position of the page's first row in the
					// full result, so 1 means the first page and back has nowhere to go.
					if (suppliersModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (suppliersModel.getEndOfRecords() == true)
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e)
					{ JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});

		navigateForward.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Worked example: the first page holds rows 1 to 50. Here the model skips 50
					// rows, loads 51 to 100, and the label reads "Records 51 to 100 [of N]".
					suppliersModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					suppliersTable.addRowSelectionInterval(0, 0);
					suppliersTable.requestFocus();
					
					if (suppliersModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (suppliersModel.getEndOfRecords() == true)
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch(Exception e)
					{ JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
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
	 * Widths total 620, the viewport width set in resultsTable; the column model must already hold
	 * three columns.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = suppliersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(150);
		column = suppliersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(250);
		column = suppliersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(220);
	}
	
	/**
	 * Must run again after every null table event, because the rebuilt columns revert to default
	 * renderers and editors.
	 */
	private void setColumnCells()
	{
		// Header tooltip and centring are applied only if the header renderer is a
		// DefaultTableCellRenderer.
		TableCellRenderer headerRenderer = suppliersTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Suppliers");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}

		MultiLineCellRenderer multiLineRenderer =	new MultiLineCellRenderer();
		MultiLineCellEditor multiLineEditor =		null;
		MyDefaultCellRenderer defaultCellRenderer =	new MyDefaultCellRenderer();

		defaultCellRenderer.setToolTipText("Name");
		defaultCellRenderer.setHorizontalAlignment(JLabel.LEFT);
		suppliersTable.getColumnModel().getColumn(0).setCellRenderer(defaultCellRenderer);

		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Address");
		suppliersTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

		multiLineEditor = new MultiLineCellEditor(Params.frame,"Address",false,false);
		// Address and contact editors get the same double-click and Enter handling as the table,
		// so a cell in edit mode still opens the supplier details.
		multiLineEditor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					try
					{
						supplierDetails(selectedRow);
					}
					catch(Exception ex)
						{ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		});

		multiLineEditor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
					try
					{
						supplierDetails(previousSelectedRow);
					}
					catch(Exception ex)
						{ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		});

		suppliersTable.getColumnModel().getColumn(1).setCellEditor(multiLineEditor);

		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Contact details");
		suppliersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

		multiLineEditor = new MultiLineCellEditor(Params.frame,"Contact Details",false,false);
		multiLineEditor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					try
					{
						supplierDetails(selectedRow);
					}
					catch(Exception ex)
						{ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		});

		multiLineEditor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
					try
					{
						supplierDetails(previousSelectedRow);
					}
					catch(Exception ex)
						{ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		});

		suppliersTable.getColumnModel().getColumn(2).setCellEditor(multiLineEditor);
	}

	/**
	 * Scrolls by putting the top-left corner of the row's first cell at the viewport origin, then
	 * repaints the whole frame.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = suppliersTableScrollPane.getViewport();
		Rectangle rect = suppliersTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Opens a new SupplierDetails for the given row. The row's key must hold a Long supplier ID.
	 * Previous is disabled on row 0 and next on the last row; for example, with 3 rows, row 2
	 * opens with next disabled.
	 */
	private void supplierDetails(int rowID) throws Exception
	{
		// An empty selection leaves selectedRow at -1, which is treated as the first row.
		if (rowID < 0)
			rowID = 0;
		
		long supplierID = 0;
		supplierID = ((Long) suppliersModel.getKeyValueAt(rowID, 0)).longValue();
		boolean enablePrevious = true;
		boolean enableNext = true;
		if (rowID == 0)
			enablePrevious = false;
		if (rowID == suppliersModel.getRowCount()-1)
			enableNext = false;
		
		try
		{
			SupplierDetails supplierDetails = new SupplierDetails(this);
			supplierDetails.find(rowID, supplierID, enablePrevious, enableNext);
		}
		catch(Exception e)
			{ throw e; }
	}

	/**
	 * Inserts the new supplier just below the selected row, or at the top if nothing is selected
	 * (for example, with row 4 selected the new row goes in at 5), and returns that index.
	 */
	public Integer supplierAdded(Long supplierID, String name, String address, String contactDetails) throws Exception
	{
		int rowId = 0;
		if (suppliersTable.getSelectedRowCount() > 0)
		{
			rowId = suppliersTable.getSelectedRow();
			++rowId;
		}

		// addRow fires a null event, which rebuilds the columns and clears the selection, so sizes
		// and cells are reapplied before the values are written.
		suppliersModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		
		suppliersModel.setKeyValueAt(supplierID, rowId, 0);
		suppliersModel.setValueAt(name, rowId, 0);
		suppliersModel.setValueAt(address, rowId, 1);
		suppliersModel.setValueAt(contactDetails, rowId, 2);
		
		// The selection is empty after the rebuild, so this leaves only the new row selected.
		suppliersTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		
		save();

		return new Integer(rowId);
	}

	/**
	 * Updates the displayed cells of an existing row in place, locating it by rowId.
	 */
	public void supplierSaved(Integer rowId, Long supplierID, String name, String address, String contactDetails) throws Exception
	{
		suppliersModel.setValueAt(name, rowId.intValue(), 0);
		suppliersModel.setValueAt(address, rowId.intValue(), 1);
		suppliersModel.setValueAt(contactDetails, rowId.intValue(), 2);
		
		save();
	}

	/**
	 * Moves the selection one row up and reloads the open dialog with that row's ID. The caller
	 * must not be on row 0, which the disabled previous button in the dialog ensures.
	 */
	public void previousRecord(SupplierDetails details, Integer rowIdParam) throws Exception
	{
		int rowId = rowIdParam.intValue() - 1;
		suppliersTable.clearSelection();
		suppliersTable.addRowSelectionInterval(rowId,rowId);
		long ID = ((Long) suppliersModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enablePrevious = true;
		if (rowId == 0)
			enablePrevious = false;
		details.find(rowId, ID, enablePrevious, true);
	}

	/**
	 * Moves one row down. Previous is always enabled because the new row is at least 1, and next
	 * is disabled once the last row is reached.
	 */
	public void nextRecord(SupplierDetails details, Integer rowIdParam) throws Exception
	{
		int rowId = rowIdParam.intValue() + 1;
		suppliersTable.clearSelection();
		suppliersTable.addRowSelectionInterval(rowId,rowId);
		long ID = ((Long) suppliersModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enableNext = true;
		if (rowId == suppliersModel.getRowCount()-1)
			enableNext = false;
		details.find(rowId, ID, true, enableNext);
	}

	public void keyPressed(KeyEvent ke)
	{ }

	public void keyReleased(KeyEvent ke)
	{ }

	/**
	 * Enter in a filter field goes to Params.navigation.actionFind rather than calling find() here
	 * directly.
	 */
	public void keyTyped(KeyEvent ke)
	{
		if (ke.getKeyChar() == '\n')
			Params.navigation.actionFind();
	}

	/**
	 * Sets the postcode field's format style, then runs the first query with empty filters.
	 */
	public void init()
	{
		postcode.setFormatStyle((byte)0);
		find();
	}

	public void clearFilter()
	{
		name.setText("");
		postcode.setText("");
	}

	/**
	 * Empties the filters and the table and hides the paging controls until the next find.
	 */
	public void clear()
	{
		clearFilter();
		suppliersModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Runs the filtered, sorted query from the first page. Wait cursors are set on the frame, the
	 * panel and the header and restored at the end, even when the query fails.
	 */
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		suppliersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// A failed query is reported, and the method goes on with whatever rows the model holds.
		try
			{ suppliersModel.executeQuery(); }
		catch(Exception e)
			{ JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

		setColumnSizes();
		setColumnCells();
	
		// With no matches the paging controls are hidden and the status bar says so.
		if (suppliersModel.getRowCount() < 1)
		{
			suppliersModel.clear();
			suppliersModel.clear();
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// Selecting row 0 fires the selection listener, so selectedRow is 0 by the time the
			// single-match check below uses it.
			suppliersTable.addRowSelectionInterval(0,0);
			suppliersTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
			// Back is always disabled on the first page; forward is enabled only when the model
			// hasn't reached the end.
			if (!suppliersModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
	
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		suppliersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		
		// When the filters are not both blank and exactly one supplier matches, its details open
		// at once.
		if (suppliersModel.getRowCount() == 1)
		{
			if (!(name.getText().equals("") && postcode.getText().equals("")))
			{
				try
				{
					supplierDetails(selectedRow);
				}
				catch(Exception ex)
					{ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		}
	}

	/**
	 * Stops any cell edit first, so the edited value is committed to the model before the details
	 * dialog opens for a new supplier.
	 */
	public void add()
	{
		if (suppliersTable.isEditing())
		{
			if (suppliersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
			if (suppliersTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
		}

		SupplierDetails supplierDetails = new SupplierDetails(this);
		supplierDetails.add();
	}

	private void editCell(final int row, final int column)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				suppliersTable.clearSelection();
				suppliersTable.addRowSelectionInterval(row,row);
				suppliersTable.editCellAt(row,column);
				suppliersTable.requestFocus();
				((DefaultCellEditor) suppliersTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
	}
	
	public void save() throws Exception
	{
	}

	/**
	 * Deletes every selected row from the model (and from the database where the row exists there)
	 * and throws "No Row Selected" if nothing is selected.
	 */
	public void delete() throws Exception
	{
		if (suppliersTable.isEditing())
		{
			if (suppliersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
			if (suppliersTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
		}

		int rowId =	0;

		// delete selected rows
		//
		if (suppliersTable.getSelectedRowCount() > 0)
		{
			rowId = suppliersTable.getSelectedRow();

			// get selected rows
			int[] selectRows = suppliersTable.getSelectedRows();

			// Walks the selected indexes from last to first so each removal leaves the earlier
			// ones valid. For example, with rows 2 and 5 selected, 5 goes first; deleting 2 first
			// would shift 5 to 4.
			for (int i = suppliersTable.getSelectedRowCount()-1; i >= 0; --i)
			{
				rowId = selectRows[i];

				try
				{
					// do actual deletion of row here
					suppliersModel.deleteRow(rowId);
				}
				catch(Exception e)
					{ throw e; }
				
				// After each removal the row above the deleted one, or row 0, becomes the
				// selection.
				if (suppliersModel.getRowCount() > 0)
				{
					suppliersTable.clearSelection();
					if (rowId == 0)
						suppliersTable.addRowSelectionInterval(0,0);
					else
						suppliersTable.addRowSelectionInterval(rowId-1,rowId-1);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	public boolean modified()
	{
		return false;
	}
	
	/**
	 * Returns keyboard focus to this panel once a dialog has closed.
	 */
	public void dialogClosed()
	{
		requestFocus();
	}
	
	public void refreshRows() throws Exception
	{
	}
	
	/**
	 * Table model holding one page of suppliers. rows carries the three display strings and keys
	 * carries a one-element vector with the Long ID, both at the same index.
	 */
	class SuppliersModel 
		extends AbstractTableModel
	{
		/**
		 * Set together by executeQuery and sharing one where clause, so the count matches the rows
		 * that paging walks through.
		 */
		String						query, countQuery;
		ResultSet					resultSet;								
		String[]					columnNames =	{ "Name", "Address", "Contact Details" };
		/**
		 * Replaced, not cleared, on every page load; the table only sees the change through the
		 * null table event.
		 */
		Vector<Vector<Object>>		rows =			new Vector<Vector<Object>>();
		Vector<Vector<Object>>		keys =			new Vector<Vector<Object>>();
		
		/**
		 * True once the query has no row beyond the current page; it blocks nextRecordSet and
		 * disables the forward button.
		 */
		boolean						endOfRecords =				false;
		/**
		 * 1-based positions in the full result of the first and last rows loaded so far;
		 * lastRecordSetRow is 0 before any load.
		 */
		int							firstRecordSetRow =			1;
		int							lastRecordSetRow =			0;
		int							numRecords =				0;
		int							numCurrentSetRows =			0;
		/**
		 * Page size: the number of rows loadRecordSet reads per page.
		 */
		int							numRecordSetRows =			50;

		public SuppliersModel()
		{
		}
		
		/**
		 * Builds both queries from the filter fields and sort state, refreshes the total count,
		 * resets paging to before the first row and loads the first page.
		 */
		public void executeQuery() throws Exception
		{
			// The left join keeps suppliers that have no address row; their address columns come
			// back null.
			query =	" select tblSupplier.ID," +
					"\t     tblSupplier.Name," +
					"        tblAddress.Line1," +
					"        tblAddress.Line2," +
					"        tblAddress.Line3," +
					"        tblAddress.Town," +
					"        tblAddress.County," +
					"        tblAddress.Postcode," +
					"        tblAddress.Country," +
					"\t     tblSupplier.PhoneNumber," +
					"\t     tblSupplier.EmailAddress " +
					"from   tblSupplier " +
					"left join tblAddress " +
					"on     tblAddress.ID = tblSupplier.AddressID";

			countQuery =
					" select count(*) " +
					"from   tblSupplier " +
					"left join tblAddress " +
					"on     tblAddress.ID = tblSupplier.AddressID";

			String whereClause = null;

			// quotes in the filter text are doubled so they stay inside the SQL literal
			if (!name.getText().equals(""))
			{
				// The filter values are wrapped in % so LIKE matches them anywhere in the column,
				// and the two filters are joined with "and".
				if (whereClause == null)
					whereClause = " where tblSupplier.Name like '%" + name.getText().replace("'", "''") + "%'";
				else
					whereClause = whereClause + " and tblSupplier.Name like '%" + name.getText().replace("'", "''") + "%'";
			}

			if (!postcode.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where tblAddress.Postcode like '%" + postcode.getText().replace("'", "''") + "%'";
				else
					whereClause = whereClause + " and tblAddress.Postcode like '%" + postcode.getText().replace("'", "''") + "%'";
			}

			if (whereClause != null)
			{
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}

			// add order clause
			//
			if (sortColumn == 0)
				query = query + " order by tblSupplier.Name " + sortDirection;
			if (sortColumn == 1)
				query = query + " order by tblAddress.Line1 " + sortDirection;
			
			try
				{ getNumRecords(); }
			catch(Exception ex)
				{ JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
	
			// endOfRecords must be reset before nextRecordSet, which returns at once while it is
			// true.
			firstRecordSetRow =	1;
			lastRecordSetRow =	0;
			endOfRecords =		false;
			
			try
				{ nextRecordSet(); }
			catch(Exception e)
				{ throw e; }
		}
		
		/**
		 * Stores the total match count shown as "[of N]". When called from executeQuery a failure
		 * is reported there, and numRecords keeps its earlier value.
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet =		DatabaseManager.executeQuery("db_statement",countQuery);
				if (resultSet.next() == true)
					numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch(Exception ex)
				{ throw ex; }
		}
		
		/**
		 * Loads the page after the current one by re-running the query and stepping past the first
		 * lastRecordSetRow rows. It does nothing if already at the end or if
		 * Params.navigation.saveModifications returns false.
		 */
		public void nextRecordSet() throws Exception
		{
			if (endOfRecords == true)
				return;
				
			if (Params.navigation.saveModifications() == false)
				return;
				
			rows =	new Vector<Vector<Object>>();
			keys =	new Vector<Vector<Object>>();

			try
				{ resultSet = DatabaseManager.executeQuery("db_statement",query); }
			catch(Exception ex)
				{ throw ex; }

			// if not first record set, move cursor to starting row
			//
			if (lastRecordSetRow > 0)
			{
				// The loop leaves firstRecordSetRow one past lastRecordSetRow; for example, with
				// 50 rows shown it skips 50 and stops at 51.
				firstRecordSetRow =	1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					++firstRecordSetRow;
				}
			}
			
			try
				{ loadRecordSet(); }
			catch(Exception e)
				{ throw e; }
			
			resultSet.close();
		}
		
		/**
		 * Loads the page before the current one. It does nothing on the first page or if
		 * saveModifications returns false.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1)
				return;
				
			if (Params.navigation.saveModifications() == false)
				return;
				
			rows =	new Vector<Vector<Object>>();
			keys =	new Vector<Vector<Object>>();

			try
				{ resultSet = DatabaseManager.executeQuery("db_statement",query); }
			catch(Exception ex)
				{ throw ex; }

			// move cursor to starting row
			//
			if (firstRecordSetRow > 1)
			{
				endOfRecords =	false;
				firstRecordSetRow =	1;
				// Rewinds to the start of the previous page. For example, first 101, last 120, 20
				// rows shown: 120 - (20 + 50) = 50 rows are skipped, so the page starts at 51 and
				// lastRecordSetRow becomes 50, then grows back to 100.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows+numRecordSetRows))
				{
					resultSet.next();
					++firstRecordSetRow;
				}

				lastRecordSetRow -= (numCurrentSetRows+numRecordSetRows);
			}

			try
				{ loadRecordSet(); }
			catch(Exception e)
				{ throw e; }

			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the open result set, building the display strings
		 * and IDs and advancing lastRecordSetRow once per row.
		 */
		private void loadRecordSet() throws Exception
		{
			long				ID;
			String				name, addressLine1, addressLine2, addressLine3;
			String				addressTown, addressCounty, addressPostcode, addressCountry;
			String				phoneNumber, emailAddress;
			Vector<Object>		newRow, newKey;
			
			numCurrentSetRows = 0;
			
			for (int row = 0; row < numRecordSetRows; ++row)
			{
				// Running out of rows before the page is full marks the end of the records.
				if (resultSet.next() == false)
				{
					endOfRecords =	true;
					break;
				}
				
				ID =			resultSet.getLong(1);
				name =			resultSet.getString(2);
				addressLine1 =	resultSet.getString(3);
				addressLine2 =	resultSet.getString(4);
				addressLine3 =	resultSet.getString(5);
				addressTown =	resultSet.getString(6);
				addressCounty =		resultSet.getString(7);
				addressPostcode =	resultSet.getString(8);
				addressCountry =	resultSet.getString(9);
				phoneNumber =		resultSet.getString(10);
				emailAddress =		resultSet.getString(11);
				
				// Values that are null or empty are left as they are; any others are trimmed
				// before being formatted.
				if (name != null)
					name = name.trim();
				if (addressLine1 != null && !addressLine1.equals(""))
					addressLine1 = addressLine1.trim();
				if (addressLine2 != null && !addressLine2.equals(""))
					addressLine2 = addressLine2.trim();
				if (addressLine3 != null && !addressLine3.equals(""))
					addressLine3 = addressLine3.trim();
				if (addressTown != null && !addressTown.equals(""))
					addressTown = addressTown.trim();
				if (addressCounty != null && !addressCounty.equals(""))
					addressCounty = addressCounty.trim();
				if (addressPostcode != null && !addressPostcode.equals(""))
					addressPostcode = addressPostcode.trim();
				if (addressCountry != null && !addressCountry.equals(""))
					addressCountry = addressCountry.trim();
				if (phoneNumber != null)
					phoneNumber = phoneNumber.trim();
				if (emailAddress != null)
					emailAddress = emailAddress.trim();

				String supplierAddress =
					Params.formatAddress(addressLine1, addressLine2, addressLine3,
						addressTown, addressCounty, addressPostcode, addressCountry);

				// Phone and email go on separate lines only when both are present; with only one,
				// there is no leading newline.
				String contactDetails = "";

				if (phoneNumber != null && !phoneNumber.equals(""))
				{
					if (!contactDetails.equals(""))
						contactDetails += "\n";
					
					contactDetails += "Tel: " + phoneNumber;
				}
				
				if (emailAddress != null && !emailAddress.equals(""))
				{
					if (!contactDetails.equals(""))
						contactDetails += "\n";
	
					contactDetails += "Email:   " + emailAddress;
				}

				newRow = new Vector<Object>();
				newRow.addElement(name);
				newRow.addElement(supplierAddress);
				newRow.addElement(contactDetails);
				rows.addElement(newRow);
				
				newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				
				++numCurrentSetRows;
				++lastRecordSetRow;
			}

			// A full page might end exactly at the last row, so one extra row is read to decide;
			// for example, 50 matches give a full page and endOfRecords becomes true.
			if (numCurrentSetRows == numRecordSetRows && resultSet.next() == false)
				endOfRecords =	true;

			// A null event makes JTable rebuild its columns, which is why the panel reapplies
			// sizes and renderers after each load.
			try
				{ fireTableChanged(null); }
			catch (Exception e) 
				{ }
			
			// The "of" figure comes from getNumRecordSetRows, which returns the count query's
			// total.
			navigateLabel.setText("Records " + 
				getFirstRecordSetRow() + " to " +
				getLastRecordSetRow() + " [of " +
				getNumRecordSetRows() + "]");
		}

		/**
		 * Swaps in empty vectors and fires a full change; the paging counters are left untouched.
		 */
		public void clear()
		{
			rows =	new Vector<Vector<Object>>();
			keys =	new Vector<Vector<Object>>();
			try
				{ fireTableChanged(null); }
			catch (Exception e) 
				{ }
		}

		/**
		 * Inserts a row of three nulls and a null key at rowId, keeping the two vectors aligned;
		 * the caller fills them in afterwards.
		 */
		public void addRow(int rowId)
		{
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			
			rows.insertElementAt(newRow, rowId);
			
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			
			keys.insertElementAt(newKey, rowId);
			try
				{ fireTableChanged(null); }
			catch (Exception e) 
				{ }
		}

		/**
		 * Removes a row from the database and then from both vectors, firing a row-deleted event
		 * so the column setup is kept.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				// check row exists in the database
				//
				if (checkDBRow(rowId) == true)
				{
					// Supplier.deleteSupplier runs only when checkDBRow finds the ID; if it
					// throws, the row stays in the table.
					long ID =	((Long) getKeyValueAt(rowId, 0)).longValue();
					
					try
						{ Supplier.deleteSupplier(ID); }
					catch(Exception ex)
						{ throw ex; }
				}
			}
			catch(Exception e)
				{ throw e; }

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId,rowId);
		}

		/**
		 * Returns false for a row whose key is still null (added but not yet given an ID) and for
		 * an ID that tblSupplier no longer holds.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			
			if (getKeyValueAt(rowId, 0) != null)
			{
				long ID =	((Long) getKeyValueAt(rowId, 0)).longValue();
				
				try
				{
					String query = " select 0 from   tblSupplier where  ID = " + ID;
		
					resultSet =		DatabaseManager.executeQuery("db_statement",query);
					if (resultSet.next() == true)
						DBrecord = true;
					resultSet.close();
				}
				catch(Exception ex)
					{ throw ex; }
			}
			
			return DBrecord;
		}

		
		
		// record set statistics
		//
		public int getFirstRecordSetRow()
			{ return firstRecordSetRow; }
			
		public int getLastRecordSetRow()
			{ return lastRecordSetRow; }
			
		public int getNumCurrentSetRows()
			{ return numCurrentSetRows; }
			
		/**
		 * Returns the total count from the count query, not the page size.
		 */
		public int getNumRecordSetRows()
			{ return numRecords; }
		
		public boolean getEndOfRecords()
			{ return endOfRecords; }

		// model
		//
		public int getColumnCount()
			{ return columnNames.length; }

		public int getRowCount()
			{ return rows.size(); }

		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}

		public Class getColumnClass(int column)
		{
			if (column == 0)
				return String.class;
			else if (column == 1)
				return String.class;
			else if (column == 2)
				return String.class;
			else
				return Object.class;
		}

		/**
		 * Name is read-only; address and contact cells can be edited through the multi-line
		 * editors.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (column == 0)
				return false;
			else
				return true;
		}

		/**
		 * The key vectors have a single column, 0, holding the supplier ID as a Long.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * No event is fired because keys are never displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}
		
		public void setValueAt(Object value, int row, int column)
		{
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value,column);
			fireTableCellUpdated(row, column);
		}
	}
}
