/*
 * Shows, edits and stores the payments made against one job invoice in a three-column Swing table
 * (date paid, amount paid, payment method). The inner table model loads rows from
 * tblJobInvoicePayment for the current jobID and invoiceID. Callers point the panel at an invoice
 * through find or save. Edits, additions and deletions record row indexes in the model's
 * modifiedRows list, which save walks to issue updates or inserts. Deletes are committed together,
 * and each inserted row is committed after its own insert. When Params.enableQuickFile is set,
 * inserts and deletes are mirrored through the QuickFile class, and the client ID is fetched by
 * reflection from the parent object.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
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
import java.text.SimpleDateFormat;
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

class JobInvoicePayments extends JPanel
{
	/* Payment methods combo */
	public final static String[] paymentMethods = 
	{
		"",                        // 0 - Null
		"Cash",                    // 1
		"Credit/Debit card",       // 2
		"Cheque",                  // 3
		"Online banking",          // 4
		"Bartercard",              // 5
		"Barclays Loan"            // 6
	};
	
	/**
	 * Parallel to paymentMethods by index: save sends the entry at the stored method number as the
	 * method code to QuickFile.createInvoicePayment, so this array must keep the same length and
	 * order as paymentMethods.
	 */
	public final static String[] quickFilePaymentMethods =
	{
		"",             // 0 - Null
		"CASH",         // 1
		"MASCRE",       // 2
		"CHEQUE",       // 3
		"BACS",         // 4
		"CHIP",         // 5
		"CHIP"          // 6
	};

	/**
	 * Also indexed by the stored payment method number and sent alongside the method code. For
	 * example, method 3 sends entry 3 of both this array and quickFilePaymentMethods.
	 */
	public final static String[] quickFileBankNominalCodes =
	{
		"",             // 0 - Null
		"1230",         // 1
		"1203",         // 2
		"1208",         // 3
		"1204",         // 4
		"1202",         // 5
		"1209"          // 6
	};

	/**
	 * Used only through reflection, to call a public no-argument getQuickFileClientID, so any type
	 * offering that method works here.
	 */
	private Object parent;
	/**
	 * Owner of every message and confirm dialog here, and passed on to ProcessActionEmail.
	 */
	private EscapeDialog parentFrame;
	
	/**
	 * Together with invoiceID, this forms the where clause of every select, insert, update and
	 * delete. It is set by find or save and reset to zero by clear.
	 */
	private long jobID;
	private long invoiceID;
	/**
	 * When this is null or empty, save creates no QuickFile payment for new rows.
	 */
	private String quickFileInvoiceID;
	/**
	 * Compared with "Deposit" and "Balance" when save inserts a row, so it must be non-null before
	 * a save that adds payments.
	 */
	private String invoiceType;
	
	private JobInvoicePaymentsModel jobInvoicePaymentsModel = new JobInvoicePaymentsModel();
	private JTable jobInvoicePaymentsTable = new JTable(jobInvoicePaymentsModel);
	private JScrollPane jobInvoicePaymentsTableScrollPane = new JScrollPane(jobInvoicePaymentsTable);
	/**
	 * The selection listener keeps the last non-negative lead selection index here, and the value
	 * it held before in previousSelectedRow (0 if that was negative).
	 */
	private int selectedRow = 0;
	private int previousSelectedRow  = 0;
	/**
	 * The key event being handled by a cell editor listener; it is set back to null once a Tab has
	 * been redirected.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * Model column index that executeQuery turns into an order by clause. The direction string is
	 * appended as is, and the default is paid date, newest first.
	 */
	private int sortColumn = 0;
	private String sortDirection = "desc";

	private JButton addButton = new JButton(Images.addIcon);
	private JButton deleteButton = new JButton(Images.deleteIcon);
	/**
	 * Read-only running total, refreshed from getTotalPaidAmount after loads, deletions and amount
	 * edits.
	 */
	private AmountField totalPaidAmount = new AmountField(7);
	
	/**
	 * Read by isCellEditable for every cell, and mirrored onto the add and delete buttons by
	 * setUpdateable.
	 */
	private boolean updateable = true;

	/**
	 * Configures the table first, then lays out the buttons above it and the total below it. No
	 * rows are loaded until find is called.
	 */
	JobInvoicePayments(Object parent, EscapeDialog parentFrame)
	{	
		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();
		
		setLayout(new BorderLayout(0, 5));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(jobInvoicePaymentsTableScrollPane, BorderLayout.CENTER);
		add(setupTotalPanel(), BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5, 5, 0, 5));
	}
	
	private JPanel setupControlPanel()
	{
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Exceptions from add are shown in an error dialog instead of escaping the
					// event thread.
					try{ add(); }
					catch(Exception ex){ JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		);

		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Errors such as "No Row Selected" or a failed database delete surface in this
					// dialog.
					try{ delete(); }
					catch(Exception ex){ JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		controlPanel.add(addButton);
		controlPanel.add(new JLabel(" "));
		controlPanel.add(deleteButton);
		
		return controlPanel;
	}

	private JPanel setupTotalPanel()
	{
		totalPaidAmount.setEditable(false);

		JPanel totalPanel = new JPanel();
		totalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalPanel.add(new JLabel("Total paid: "));
		totalPanel.add(totalPaidAmount);
		totalPanel.setBorder(new EmptyBorder(0, 20, 0, 0));

		return totalPanel;
	}

	/**
	 * Sets sizes, renderers and editors, and wires header clicks to re-sorting and row selection
	 * to the selectedRow bookkeeping.
	 */
	private void resultsTable()
	{
		jobInvoicePaymentsTable.setPreferredScrollableViewportSize(new Dimension(250, 100));
		jobInvoicePaymentsTableScrollPane.setPreferredSize(new Dimension(260, 155));
		
		setColumnSizes();
		setColumnCells();

		jobInvoicePaymentsTable.setShowHorizontalLines(false);
				
		JTableHeader th = jobInvoicePaymentsTable.getTableHeader();
		th.addMouseListener(
			new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					TableColumnModel columnModel = jobInvoicePaymentsTable.getColumnModel();
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = jobInvoicePaymentsTable.convertColumnIndexToModel(viewColumn);

					// Index -1 means the click fell outside every column. Clicking the current
					// sort column flips its direction, while another column starts ascending. For
					// example, with the default date/desc, a click on Date Paid gives asc; a click
					// on Amount Paid then gives column 1 asc. find reloads with the new order.
					if(e.getClickCount() == 1 && column != -1){
						if(column == sortColumn){
							if(sortDirection.equals("asc"))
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
			}
		);

		jobInvoicePaymentsTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					if(selectedRow < 0)
						previousSelectedRow = 0;
					else
						previousSelectedRow = selectedRow;
						
					// getMinSelectionIndex returns -1 when nothing is selected, in which case
					// selectedRow keeps its previous value.
					int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
					if(row >= 0)
						selectedRow = row;
				}
			}
		);
	}

	/**
	 * Preferred widths for the three columns. They are re-applied after each full model change
	 * because the table rebuilds its columns then.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = jobInvoicePaymentsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);  // Paid date

		column = jobInvoicePaymentsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(70);  // Paid amount

		column = jobInvoicePaymentsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100); // Payment method
    }

	/**
	 * Installs per-column renderers and editors. Tab in any editor moves right across the same
	 * row, wrapping from the method column back to the date column; Shift+Tab moves left the same
	 * way.
	 */
	private void setColumnCells()
	{
		// The header's default renderer is shared, so the tooltip and centring apply to all three
		// headers.
		TableCellRenderer headerRenderer = jobInvoicePaymentsTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer){
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Invoices");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date paid");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		jobInvoicePaymentsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		DateField paidDate = new DateField();
		// Uses the same Params date formats as the model's LightDateField, so edited text parses
		// the same way in setValueAt.
		paidDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		CellEditor editor = new CellEditor(paidDate);
		editor.setClickCountToStart(1);
		editor.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					lastKeyEvent = ke;

					if(ke != null){
						// The Tab key char matches VK_TAB. Consuming the event stops the table's
						// own focus traversal, and Shift+Tab from the date column wraps to the
						// method column.
						if(ke.getKeyChar() == KeyEvent.VK_TAB){
							ke.consume();
							
							if(lastKeyEvent.isShiftDown())
								editCell(jobInvoicePaymentsTable.getSelectedRow(), 2);
							else
								editCell(jobInvoicePaymentsTable.getSelectedRow(), 1);
								
							lastKeyEvent = null;
						}
					}
				}
			}
		);
		jobInvoicePaymentsTable.getColumnModel().getColumn(0).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Paid amount");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		jobInvoicePaymentsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		AmountField paidAmount = new AmountField();
		paidAmount.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(paidAmount);
		editor.setClickCountToStart(1);
		editor.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					lastKeyEvent = ke;

					if(ke != null){
						// From the amount column, Tab goes to the method column and Shift+Tab back
						// to the date column.
						if(ke.getKeyChar() == KeyEvent.VK_TAB){
							ke.consume();
							
							if(lastKeyEvent.isShiftDown())
								editCell(jobInvoicePaymentsTable.getSelectedRow(), 0);
							else
								editCell(jobInvoicePaymentsTable.getSelectedRow(), 2);
								
							lastKeyEvent = null;
						}
					}
				}
			}
		);
		jobInvoicePaymentsTable.getColumnModel().getColumn(1).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Payment method");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		jobInvoicePaymentsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		DropdownCellEditor paymentMethod = new DropdownCellEditor(paymentMethods);
		// The dropdown uses an 11-point derivation of its current font.
		paymentMethod.getComponent().setFont(paymentMethod.getComponent().getFont().deriveFont(11.0f));
		paymentMethod.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					lastKeyEvent = ke;

					if(ke != null){
						// From the method column, Tab wraps to the date column of the same row and
						// Shift+Tab goes to the amount column; Tab never changes rows.
						if(ke.getKeyChar() == KeyEvent.VK_TAB){
							ke.consume();

							if(lastKeyEvent.isShiftDown())
								editCell(jobInvoicePaymentsTable.getSelectedRow(), 1);
							else
								editCell(jobInvoicePaymentsTable.getSelectedRow(), 0);
								
							lastKeyEvent = null;
						}
					}
				}
			}
		);
		jobInvoicePaymentsTable.getColumnModel().getColumn(2).setCellEditor(paymentMethod);

		JTableHeader header = jobInvoicePaymentsTable.getTableHeader ();
	    // Keeps the current header width and sets a 32-pixel height for the HTML column titles.
	    header.setPreferredSize(new Dimension (header.getWidth(),32));
	}

	/**
	 * Places the row's top-left corner at the viewport origin rather than merely bringing the row
	 * into view, then repaints the main frame.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = jobInvoicePaymentsTableScrollPane.getViewport();
		Rectangle rect = jobInvoicePaymentsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Runs later on the event queue, so the key or action event that triggered it, including the
	 * editor that received the Tab, finishes first. It selects only the given row, starts editing
	 * the cell and moves focus into the editor component.
	 */
	private void editCell(final int row, final int column)
	{
		EventQueue.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					jobInvoicePaymentsTable.clearSelection();
					jobInvoicePaymentsTable.addRowSelectionInterval(row, row);
						
					jobInvoicePaymentsTable.editCellAt(row, column);
					jobInvoicePaymentsTable.requestFocus();
					// The method column uses a DropdownCellEditor; the other columns' editors are
					// cast to DefaultCellEditor, which the installed CellEditor instances must be.
					if(column == 2)
						((DropdownCellEditor)jobInvoicePaymentsTable.getCellEditor(row, column)).getComponent().requestFocus();
					else
						((DefaultCellEditor)jobInvoicePaymentsTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		);
	}
	
	
	/**
	 * getMethod finds public methods, including inherited ones, and null parameter types mean no
	 * arguments. An InvocationTargetException is unwrapped, so the caller sees the exception
	 * thrown by the parent's own method.
	 */
	private String getQuickFileClientID() throws Exception
	{
		try{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getQuickFileClientIDMethod = parent.getClass().getMethod("getQuickFileClientID", parameterTypes);
			return (String)getQuickFileClientIDMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e){ throw e; }
		catch(IllegalAccessException e){ throw e; }
		catch(InvocationTargetException e){ throw (Exception)e.getCause(); }
	}

	/**
	 * Controls both cell editing through isCellEditable and the add and delete buttons.
	 */
	public void setUpdateable(boolean updateable)
	{
		this.updateable = updateable;

		addButton.setEnabled(updateable);
		deleteButton.setEnabled(updateable);
	}

	/**
	 * Applies the configured amount format to the total field.
	 */
	public void init()
	{
		totalPaidAmount.setAmountFormat(Params.amountFormat);
	}
	
	/**
	 * Resets the invoice keys and empties the model; invoiceType is left as it was. Setting an
	 * empty amount blanks the total, and any error from that is ignored.
	 */
	public void clear()
	{
		jobID = 0;
		invoiceID = 0;
		quickFileInvoiceID = null;

		try{ totalPaidAmount.setAmount(""); }
		catch(Exception e){}

		jobInvoicePaymentsModel.clear();

		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * Stores the invoice identity used by all later queries, then reloads the table.
	 */
	public void find(long jobID, int invoiceID, String quickFileInvoiceID, String invoiceType)
	{
		this.jobID = jobID;
		this.invoiceID = invoiceID;
		this.quickFileInvoiceID = quickFileInvoiceID;
		this.invoiceType = invoiceType;

		find();
	}
	
	/**
	 * A query failure is reported but not rethrown; executeQuery has already reset the model, so
	 * the table then holds only the rows read before the failure.
	 */
	private void find()
	{
		try{ jobInvoicePaymentsModel.executeQuery(); }
		catch(Exception e){ JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		
		setColumnSizes();
		setColumnCells();

		// With no rows, the model is emptied and the columns are set up again; otherwise the first
		// row is selected and the table takes focus.
		if(jobInvoicePaymentsModel.getRowCount() < 1)
		{
			jobInvoicePaymentsModel.clear();
			
			jobInvoicePaymentsModel.clear();
			
			setColumnSizes();
			setColumnCells();
		}
		else
		{
			jobInvoicePaymentsTable.addRowSelectionInterval(0, 0);
			jobInvoicePaymentsTable.requestFocus();
		}
	}

	/**
	 * Inserts a blank row after the selected one, or at index 0 when nothing is selected. For
	 * example, with row 2 selected the new row becomes row 3. Editing then starts in its date
	 * column.
	 */
	public void add() throws Exception
	{
		// Stopping an active edit first pushes the typed value through setValueAt before row
		// indexes shift. Two checks are needed because the table uses two kinds of editor.
		if(jobInvoicePaymentsTable.isEditing()){
			if(jobInvoicePaymentsTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)jobInvoicePaymentsTable.getCellEditor()).stopCellEditing();
			if(jobInvoicePaymentsTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)jobInvoicePaymentsTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;
		if(jobInvoicePaymentsTable.getSelectedRowCount() > 0)
		{
			rowId = jobInvoicePaymentsTable.getSelectedRow();
			rowId++;
		}

		// addRow fires a full change, which rebuilds the columns, so sizes and editors are
		// installed again before selecting the new row.
		jobInvoicePaymentsModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();
		
		jobInvoicePaymentsTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		
		editCell(rowId, 0);
	}

	public void delete() throws Exception
	{
		if(jobInvoicePaymentsTable.isEditing()){
			if(jobInvoicePaymentsTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)jobInvoicePaymentsTable.getCellEditor()).stopCellEditing();
			if(jobInvoicePaymentsTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)jobInvoicePaymentsTable.getCellEditor()).stopCellEditing();
		}

		// 0 is YES_OPTION; No or closing the dialog leaves everything unchanged.
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(option != 0)
			return;

		int rowId = 0;
		if(jobInvoicePaymentsTable.getSelectedRowCount() > 0)
		{
			rowId = jobInvoicePaymentsTable.getSelectedRow();

			int[] selectRows = jobInvoicePaymentsTable.getSelectedRows();

			// getSelectedRows is ascending, so walking it backwards deletes the highest index
			// first and earlier removals never shift rows still to be deleted. For example,
			// selection {1,3} deletes 3, then 1.
			for(int i = jobInvoicePaymentsTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];

				try{ jobInvoicePaymentsModel.deleteRow(rowId); }
				catch(Exception e){ throw e; }
				
				// After each removal the selection moves to the row above, or stays at row 0. The
				// loop keeps using the saved index array, not the live selection.
				if(jobInvoicePaymentsModel.getRowCount() > 0)
				{
					jobInvoicePaymentsTable.clearSelection();
					if(rowId == 0)
						jobInvoicePaymentsTable.addRowSelectionInterval(0, 0);
					else
						jobInvoicePaymentsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
			
			// One commit covers all database deletes. On failure it rolls back and shows a
			// message, and the method then returns normally.
			try{ DatabaseManager.commit("db"); }
			catch(Exception ce)
			{
				try{ DatabaseManager.rollback("db"); }
				catch(Exception e){}
				
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else
			throw new Exception("No Row Selected");
	}

	/**
	 * Stores the invoice identity the rows belong to before writing, so new rows are inserted
	 * under these keys.
	 */
	public void save(long jobID, int invoiceID, String quickFileInvoiceID, String invoiceType) throws Exception
	{
		this.jobID = jobID;
		this.invoiceID = invoiceID;
		this.quickFileInvoiceID = quickFileInvoiceID;
		this.invoiceType = invoiceType;
		
		save();
	}

	/**
	 * Stops any active edit so the pending cell value reaches the model before validation, then
	 * re-applies the column setup.
	 */
	private void save() throws Exception
	{
		if(jobInvoicePaymentsTable.isEditing()){
			if(jobInvoicePaymentsTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)jobInvoicePaymentsTable.getCellEditor()).stopCellEditing();
			if(jobInvoicePaymentsTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)jobInvoicePaymentsTable.getCellEditor()).stopCellEditing();
		}
		
		try{ jobInvoicePaymentsModel.save(); }
		catch(Exception e){ throw e; }
		
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * True while any row index is tracked as changed since the last load or successful save.
	 */
	public boolean modified()
	{
		return jobInvoicePaymentsModel.modified();
	}

	/**
	 * Holds display strings in rows, and a parallel keys list with [ID, QuickFilePaymentID] for
	 * each row; index i in one list belongs to index i in the other. modifiedRows lists the row
	 * indexes that save must write, and addRow and deleteRow shift it to stay aligned.
	 */
	class JobInvoicePaymentsModel extends AbstractTableModel
	{
		/**
		 * HTML titles give small, centred header text.
		 */
		String[] columnNames =
			{
				"<html><div align=center><small>Date Paid</small></div></html>",
				"<html><div align=center><small>Amount Paid</small></div></html>",
				"<html><div align=center><small>Payment Method</small></div></html>"
			};

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

	   	Vector<Integer> modifiedRows = new Vector<Integer>();
		
		public JobInvoicePaymentsModel(){}

		/**
		 * Replaces all three lists, so unsaved edits are discarded. Database values are converted
		 * to display text through the same Light field formats used for editing. A sortColumn
		 * outside 0 to 2 adds no order by.
		 */
		public void executeQuery() throws Exception
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
		   	modifiedRows = new Vector<Integer>();

			LightDateField paidDate = new LightDateField();
			paidDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightAmountField paidAmount = new LightAmountField();
			paidAmount.setAmountFormat(Params.amountFormat);
			
			String query = " select ID, " + 
						   "        PaidDate, " + 
						   "        PaidAmount, " + 
						   "        PaymentMethod, " + 
						   "        QuickFilePaymentID ";

			query +=       "from   tblJobInvoicePayment ";

			query +=       "where  JobID = " + jobID + " and ";
			query +=       "       InvoiceID = " + invoiceID;
			
			if(sortColumn == 0)
				query += " order by PaidDate " + sortDirection;
				
			if(sortColumn == 1)
				query += " order by PaidAmount " + sortDirection;

			if(sortColumn == 2)
				query += " order by PaymentMethod " + sortDirection;

			try{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while(resultSet.next())
				{
					int ID = resultSet.getInt(1);
					
					paidDate.setDate(resultSet.getDate(2));
					paidAmount.setAmount(resultSet.getFloat(3));

					// The stored number indexes paymentMethods directly, so it must lie between 0
					// and 6.
					int paymentMethod = resultSet.getInt(4);
					// Trimmed when present; null stays null and means the row has no QuickFile
					// payment.
					String quickFilePaymentID = resultSet.getString(5);
					if(quickFilePaymentID != null)
						quickFilePaymentID = quickFilePaymentID.trim();
					
					/* Add to data vector */
					Vector<Object> newRow = new Vector<Object>();
	
					newRow.addElement(paidDate.getText());
					newRow.addElement(paidAmount.getText());
					newRow.addElement(paymentMethods[paymentMethod]);
					
					rows.addElement(newRow);
					
					Vector<Object> newKey = new Vector<Object>();
	
					newKey.addElement(new Integer(ID));
					newKey.addElement(quickFilePaymentID);
					
					keys.addElement(newKey);
				}
				resultSet.close();
			}
			catch(Exception ex){ throw ex; }

			// The total is recalculated from the freshly loaded rows before the table is notified.
			totalPaidAmount.setAmount(getTotalPaidAmount());

			// A null event is treated by JTable as a full structure change: it clears the
			// selection and rebuilds the columns, which is why callers re-apply column settings.
			try{ fireTableChanged(null); }
			catch(Exception e){}
		}

		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

		   	modifiedRows = new Vector<Integer>();

			try{ fireTableChanged(null); }
			catch(Exception e){}
		}

		/**
		 * Shifts tracked indexes at or after the insertion point up by one, so they still name the
		 * same rows. For example, {1,3} with an insert at 2 becomes {1,4}, and 2 is then added.
		 * The null key ID makes checkDBRow false, so save inserts this row.
		 */
		public void addRow(int rowId)
		{
			for(int i = 0; i < modifiedRows.size(); i++){
				int row = modifiedRows.elementAt(i).intValue();
				
				if(row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}
			
			Vector<Object> newRow = new Vector<Object>();

			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();

			newKey.addElement(null);
			newKey.addElement(null);
			
			keys.insertElementAt(newKey, rowId);

			// The index check keeps each row listed once.
			if(modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
			
			try{ fireTableChanged(null); }
			catch(Exception e){}
		}
		
		/**
		 * Issues a database delete only when the row exists in the table; an unsaved new row is
		 * just dropped from memory. No commit happens here, since delete commits afterwards. An
		 * exception leaves the row in the model.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try{
				if(checkDBRow(rowId)){
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
					String quickFilePaymentID = ((String)getKeyValueAt(rowId, 1));
					
					String delete = " delete from tblJobInvoicePayment " + 
									"where  JobID = " + jobID + " and " + 
									"       InvoiceID = " + invoiceID + " and " + 
									"       ID = " + ID;
					DatabaseManager.executeUpdate("db_statement", delete);

					if(Params.enableQuickFile){
						if(quickFilePaymentID != null && !quickFilePaymentID.equals(""))
							QuickFile.deleteInvoicePayment(quickFilePaymentID);
					}
				}
			}
			catch(Exception e){ throw e; }
			
			// Passing an Integer selects remove(Object), which removes by value rather than by
			// position.
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0)		
				modifiedRows.remove(new Integer(rowId));
			
			// Indexes above the deleted row move down by one. For example, {2,5} with row 2
			// deleted becomes {4}.
			for(int i = 0; i < modifiedRows.size(); i++){
                int row = modifiedRows.elementAt(i).intValue();
                if(row > rowId)
                    modifiedRows.setElementAt(new Integer(row - 1), i);
            }
			
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			try{ totalPaidAmount.setAmount(getTotalPaidAmount()); }
			catch(Exception e){}

			// A rows-deleted event keeps the existing columns, unlike the full change used
			// elsewhere.
			fireTableRowsDeleted(rowId, rowId);
		}
		
		/**
		 * Writes each tracked row in list order. A row missing a value throws with a user-facing
		 * message, and rows earlier in the list have already been written by then. Deposit and
		 * balance emails are triggered only after every row has succeeded.
		 */
		public void save() throws Exception
		{
			LightDateField paidDate = new LightDateField();
			paidDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightAmountField paidAmount = new LightAmountField();
			paidAmount.setAmountFormat(Params.amountFormat);

			boolean depositPaid = false;
			boolean balancePaid = false;
			
			String saveStatement = "";
			for(int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = modifiedRows.elementAt(row).intValue();

				// Checks the display strings; null or empty means the user has not filled in the
				// cell.
				if(((String)getValueAt(rowId, 0)) == null || ((String)getValueAt(rowId, 0)).equals(""))
					throw new Exception("Enter a paid date");

				if(((String)getValueAt(rowId, 1)) == null || ((String)getValueAt(rowId, 1)).equals(""))
					throw new Exception("Enter an amount paid");

				if(((String)getValueAt(rowId, 2)) == null || ((String)getValueAt(rowId, 2)).equals(""))
					throw new Exception("Select a payment method");

				// Parse errors are swallowed here; values that reached the model through
				// setValueAt were already parsed once.
				try{ paidDate.setDate((String)getValueAt(rowId, 0)); }
				catch(Exception e){}

				try{ paidAmount.setAmount((String)getValueAt(rowId, 1)); }
				catch(Exception e){}
				
				// Maps the label back to its array index; a label that matches nothing leaves 0.
				String paymentMeth = (String)getValueAt(rowId, 2);
				int paymentMethod = 0;
				if(paymentMeth != null){
					for(int i = 0; i < paymentMethods.length; i++){
						if(paymentMeth.equals(paymentMethods[i])){
							paymentMethod = i;
							break;
						}
					}
				}
				
				/* Execute statement */
				int ID = 0;

				try{
					// A row already in the table is updated; any other row gets a new ID and is
					// inserted.
					if(checkDBRow(rowId)){
						ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

						saveStatement = " update tblJobInvoicePayment set " +
										"    PaidDate = " + paidDate.getDBDate() + ", " +
										"	 PaidAmount = " + paidAmount.getAmount() + ", " +
										"    PaymentMethod = " + paymentMethod + " " +
										"where  JobID = " + jobID + " and " +
										"       InvoiceID = " + invoiceID + " and " +
										"       ID = " + ID;
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
					else{
						try{
							// Storing the new ID in the key makes a later save of this row update
							// it instead of inserting it again.
							ID = getID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						}
						catch(Exception e){ throw e; }
						
						saveStatement = " insert into tblJobInvoicePayment " +
										"  (JobID, " + 
										"   InvoiceID, " + 
										"   ID, " + 
										"   PaidDate, " + 
										"   PaidAmount, " + 
										"   PaymentMethod) values (" +
										jobID + "," +
										invoiceID + "," +
										ID + "," +
										paidDate.getDBDate() + "," +
										paidAmount.getAmount() + "," +
										paymentMethod + ")";
						DatabaseManager.executeUpdate("db_statement", saveStatement);
						
						// The flags are set only for newly inserted rows with a positive amount.
						if(invoiceType.equals("Deposit") && paidAmount.getAmount() > 0)
							depositPaid = true;

						if(invoiceType.equals("Balance") && paidAmount.getAmount() > 0)
							balancePaid = true;
						
						// QuickFile is used only when it is enabled and the invoice has a
						// QuickFile ID. The paid date is sent as yyyy-MM-dd text.
						if(Params.enableQuickFile){
							if(quickFileInvoiceID != null && !quickFileInvoiceID.equals("")){
								String quickFilePaymentMethod = quickFilePaymentMethods[paymentMethod];
								String quickFileBankNominalCode = quickFileBankNominalCodes[paymentMethod];
								
								try{
									SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
									String quickFilePaymentID =
										QuickFile.createInvoicePayment
										(
											getQuickFileClientID(),
											quickFileInvoiceID,
											dateFormat.format(paidDate.getDate().getTime()),
											paidAmount.getAmount(),
											quickFilePaymentMethod,
											quickFileBankNominalCode
										);

									// The returned ID is kept in key column 1 so deleteRow can
									// remove the QuickFile payment later.
									setKeyValueAt(quickFilePaymentID, rowId, 1);
									
									// The ID is quoted and escaped through
									// StringManager.SQLStringFormat; a null ID concatenates as the
									// word null and so writes SQL NULL.
									if(quickFilePaymentID != null)
										quickFilePaymentID = "'" + StringManager.SQLStringFormat(quickFilePaymentID) + "'";

									saveStatement = " update tblJobInvoicePayment set " +
													"    QuickFilePaymentID = " + quickFilePaymentID + " " +
													"where  JobID = " + jobID + " and " +
													"       InvoiceID = " + invoiceID + " and " +
													"       ID = " + ID;
									DatabaseManager.executeUpdate("db_statement", saveStatement);
								}
								catch(Exception ex){ throw ex; }
							}
						}
	
						// Each inserted row is committed on its own, after its QuickFile link is
						// stored. A failed commit rolls back and rethrows.
						try{ DatabaseManager.commit("db"); }
						catch(Exception ex){
							try{ DatabaseManager.rollback("db"); }
							catch(Exception e){}
							
							throw ex;
						}
					}
				}
				catch(Exception e){
					// Any failure rolls back and rethrows, leaving modifiedRows untouched so this
					// row and those after it stay tracked.
					try{ DatabaseManager.rollback("db"); }
					catch(Exception e1){}
					
					throw e;
				}
			}
			
            // Reached only when every tracked row succeeded.
            modifiedRows = new Vector<Integer>();

			// At least one positive deposit payment inserted in this save triggers the two deposit
			// actions; a balance payment triggers the feedback action.
			if(depositPaid){
				/* Process actions */
		        new ProcessActionEmail(0, jobID, 0, ActionEmail.action_PROPOSAL_DRAWINGS, parentFrame);
            	new ProcessActionEmail(0, jobID, 0, ActionEmail.action_FIRST_DEPOSIT, parentFrame);
            }
            
            if(balancePaid){
				/* Process actions */
		        new ProcessActionEmail(0, jobID, 0, ActionEmail.action_THANKYOU_FEEDBACK, parentFrame);
            }
		}
		
		/**
		 * True only when the row has a non-null key ID and a matching record exists for the
		 * current job and invoice.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			if(getKeyValueAt(rowId, 0) != null){
				int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

				try{
					String query = " select 0 " +
								   "from   tblJobInvoicePayment " +
								   "where  JobID = " + jobID + " and " +
								   "       InvoiceID = " + invoiceID + " and " +
								   "       ID = " + ID;

					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					
					if(resultSet.next())
						DBrecord = true;
	
					resultSet.close();
				} 
				catch(Exception ex){ throw ex; }
			}
	
			return DBrecord;
		}

		/**
		 * MAX(ID) over an empty set is SQL NULL, which getInt reads as 0, so the first payment
		 * gets ID 1. Existing IDs 1, 2 and 5 give 6.
		 */
		public int getID() throws Exception
		{
			int ID = 0;

			String query = " select MAX(ID) " +
						   "from   tblJobInvoicePayment " + 
						   "where  JobID = " + jobID + " and " + 
						   "       InvoiceID = " + invoiceID;
			try{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				
				if(resultSet.next())
					ID = resultSet.getInt(1);
				
				resultSet.close();
			} 
			catch(Exception ex){ throw ex; }

			ID++;
			return ID;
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
				return columnNames[column];
			else
				return "";
		}

		public Class getColumnClass(int column)
		{
			if(column == 0)
				return String.class;

			if(column == 1)
				return String.class;

			if(column == 2)
				return String.class;
			
			return Object.class;
		}

		/**
		 * Every cell shares the panel-wide updateable flag.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return updateable;
		}
		
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = (Vector)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = (Vector)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector keyRow = (Vector)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		
		/**
		 * The row is marked modified before validation, so a rejected entry still leaves it
		 * tracked. Date and amount text is normalised through the Light fields; a parse failure
		 * shows the error, reopens the editor and keeps the old value.
		 */
		public void setValueAt(Object value, int row, int column)
		{
           	if(modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));
				
			if(column == 0){
				LightDateField date = new LightDateField();
				date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

				try{
					date.setDate((String)value);
					value = date.getText();
				}
				catch(Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}
			
			if(column == 1){
				LightAmountField paidAmount = new LightAmountField();
				paidAmount.setAmountFormat(Params.amountFormat);
				
				try{
					paidAmount.setAmount((String)value);
					value = paidAmount.getText();
				}
				catch(Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}

			// Stores the normalised text; method labels are stored exactly as chosen.
			Vector<Object> dataRow = (Vector)rows.elementAt(row);
			dataRow.setElementAt(value, column);
	
			fireTableCellUpdated(row, column);

			// The total changes only when an amount changes.
			if(column == 1){
				try{ totalPaidAmount.setAmount(getTotalPaidAmount()); }
				catch(Exception e){}
			}
		}

		public boolean modified()
		{
			if(modifiedRows.isEmpty())
				return false;

			return true;
		}

		/**
		 * Sums the amount column by re-parsing each row's display text with the configured amount
		 * format, returning a float.
		 */
		public float getTotalPaidAmount()
		{
			float totalPaidAmount = 0;
			
			LightAmountField paidAmount = new LightAmountField();
			paidAmount.setAmountFormat(Params.amountFormat);
			
			// Each row's parse error is swallowed, and the field's current amount is added to the
			// sum.
			for(int row = 0; row < rows.size(); row++){
				try{ paidAmount.setAmount((String)getValueAt(row, 1)); }
	            catch(Exception e){}
	            
				totalPaidAmount += paidAmount.getAmount();
			}
			
			return totalPaidAmount;
		}
	}
}
