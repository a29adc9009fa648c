package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Component;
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
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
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
 * Lists the entries of one supplier invoice, one row per job, with room, description, amount and
 * nominal code. Edits stay in the model until save; deletions reach the database at once.
 */
class SupplierInvoiceEntry extends JPanel {

	// Parent frame and object
	private Object parent;
	private JFrame parentFrame;

	private long supplierID;

	private long supplierInvoiceID;

	// Default nominal code
	private String defaultNominalCode = "";

	// Table model
	private SupplierInvoiceEntryModel supplierInvoiceEntryModel = new SupplierInvoiceEntryModel();

	// Table
	private JTable supplierInvoiceEntryTable;
	private JScrollPane supplierInvoiceEntryScrollPane;

	// Table sort details
	private int sortColumn = 0;
	/**
	 * Appended straight into the order-by clause; the header handler only ever sets asc or desc.
	 */
	private String sortDirection = "asc";

	// Last key event
	private KeyEvent lastKeyEvent;
	private ChooseJob chooseJob;
	private String helpPage = "SupplierInvoices.html";
	private String helpPageLink = "SupplierInvoiceDetails.html";

	SupplierInvoiceEntry(Object parent, JFrame parentFrame) {

		supplierInvoiceEntryTable = new JTable(supplierInvoiceEntryModel);
		supplierInvoiceEntryScrollPane = new JScrollPane(supplierInvoiceEntryTable);

		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();

		// Layout details
		setLayout(new BorderLayout(0, 5));

		add(setupControlPanel(), BorderLayout.NORTH);
		add(supplierInvoiceEntryScrollPane, BorderLayout.CENTER);

	}

	// Method to set up the control panel
	private JPanel setupControlPanel() {

		JButton addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				add();
			}
		});

		JButton deleteButton = new JButton(Images.deleteIcon);
		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					delete();
				} catch (Exception ex) {
					// Display an error message dialog
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);

		buttonPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

		return buttonPanel;

	}

	// Method to set up the results table
	private void resultsTable() {

		// Set the preferred viewport size of the table
		supplierInvoiceEntryTable.setPreferredScrollableViewportSize(new Dimension(850, 400));

		// Set the column sizes
		setColumnSizes();

		// Set the column cell renderers and editors
		setColumnCells();

		// Hide the horizontal lines
		supplierInvoiceEntryTable.setShowHorizontalLines(false);

		// Increase the row height
		supplierInvoiceEntryTable.setRowHeight(supplierInvoiceEntryTable.getRowHeight() * 2);

		// Set up sorting by header click
		JTableHeader th = supplierInvoiceEntryTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = supplierInvoiceEntryTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = supplierInvoiceEntryTable.convertColumnIndexToModel(viewColumn);
				// column is -1 when the click falls past the last column. Clicking the sort column
				// again flips the direction; a new column always starts ascending.
				if (e.getClickCount() == 1 && column != -1) {
					// Update sort direction
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					sortColumn = column;

					// Re-query
					find();
				}
			}
		});

	}

	private void setColumnSizes() {

		TableColumn column = null;
		column = supplierInvoiceEntryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(70);

		column = supplierInvoiceEntryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(120);

		column = supplierInvoiceEntryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(170);

		column = supplierInvoiceEntryTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(150);

		column = supplierInvoiceEntryTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(210);

		column = supplierInvoiceEntryTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(80);

		column = supplierInvoiceEntryTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(50);

	}

	private void setColumnCells() {

		// Set the header renderer
		TableCellRenderer headerRenderer = supplierInvoiceEntryTable
			.getTableHeader()
			.getDefaultRenderer();
		// The header renderer is shared by all columns, so this tooltip and centring apply to
		// every header.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Supplier Invoice Entries");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		// Setup the reference column - renderer only
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Job reference (CRN)");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		supplierInvoiceEntryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Setup the customer column - renderer only
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Customer name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		supplierInvoiceEntryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Setup the address column - renderer only
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Job address");
		supplierInvoiceEntryTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

		// Setup the job's room column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Room");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		supplierInvoiceEntryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		final JobRoomCellEditor roomEditor = new JobRoomCellEditor();
		roomEditor.getComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// Tab and Shift-Tab cycle only through the editable columns 3 to 6 (room,
				// description, amount, nominal code), wrapping from 6 back to 3. The event is
				// consumed so the table's own Tab handling does not also move the selection.
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					// Consume this key event
					ke.consume();

					// Process the tab key event
					// Shift-tab ?
					if (lastKeyEvent.isShiftDown()) {
						editCell(supplierInvoiceEntryTable.getSelectedRow(), 6);
					} else
						editCell(supplierInvoiceEntryTable.getSelectedRow(), 4);

					lastKeyEvent = null;
				}
			}
		});
		supplierInvoiceEntryTable.getColumnModel().getColumn(3).setCellEditor(roomEditor);

		// Setup the description column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Description");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		supplierInvoiceEntryTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		TextField description = new TextField();
		CellEditor editor = new CellEditor(description);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					// Consume this key event
					ke.consume();

					// Process the tab key event
					// Shift-tab ?
					if (lastKeyEvent.isShiftDown()) {
						editCell(supplierInvoiceEntryTable.getSelectedRow(), 3);
					} else
						editCell(supplierInvoiceEntryTable.getSelectedRow(), 5);

					lastKeyEvent = null;
				}
			}
		});
		supplierInvoiceEntryTable.getColumnModel().getColumn(4).setCellEditor(editor);

		// Setup the amount column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		supplierInvoiceEntryTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		AmountField amount = new AmountField();
		amount.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(amount);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					// Consume this key event
					ke.consume();

					// Process the tab key event
					// Shift-tab ?
					if (lastKeyEvent.isShiftDown()) {
						editCell(supplierInvoiceEntryTable.getSelectedRow(), 4);
					} else
						editCell(supplierInvoiceEntryTable.getSelectedRow(), 6);

					lastKeyEvent = null;
				}
			}
		});
		supplierInvoiceEntryTable.getColumnModel().getColumn(5).setCellEditor(editor);

		// Setup the nominal code column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Nominal code");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		supplierInvoiceEntryTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

		TextField nominalCode = new TextField();
		editor = new CellEditor(nominalCode);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					// Consume this key event
					ke.consume();

					// Process the tab key event
					// Shift-tab ?
					if (lastKeyEvent.isShiftDown()) {
						editCell(supplierInvoiceEntryTable.getSelectedRow(), 5);
					} else
						editCell(supplierInvoiceEntryTable.getSelectedRow(), 3);

					lastKeyEvent = null;
				}
			}
		});
		supplierInvoiceEntryTable.getColumnModel().getColumn(6).setCellEditor(editor);

		// Set the default header height
		JTableHeader header = supplierInvoiceEntryTable.getTableHeader();
		// 32 pixels leaves room for the two-line Nominal Code header.
		header.setPreferredSize(new Dimension(header.getWidth(), 32));

	}

	// Method to scroll to the specified row
	private void scrollRowToVisible(int row) {

		// Puts the row's top edge at the top of the viewport rather than scrolling the minimum
		// distance.
		JViewport viewport = supplierInvoiceEntryScrollPane.getViewport();
		Rectangle rect = supplierInvoiceEntryTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();

	}

	// Method to start editing a cell
	private void editCell(final int row, final int column) {

		// Deferred so that editing starts after the current event has finished being processed.
		// Column 3 uses the room combo box. Every other column's editor is cast to
		// DefaultCellEditor, so another editor type there would fail.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				supplierInvoiceEntryTable.editCellAt(row, column);
				supplierInvoiceEntryTable.requestFocus();
				if (column == 3) {
					((JobRoomCellEditor) supplierInvoiceEntryTable.getCellEditor(row, column))
						.getComponent()
						.requestFocus();
				} else {
					((DefaultCellEditor) supplierInvoiceEntryTable.getCellEditor(row, column))
						.getComponent()
						.requestFocus();
				}
			}
		});

	}

	// Calls the parent's setNetAmount method via reflection
	private void setNetAmount() throws Exception {

		// The parent must have a public no-argument setNetAmount; the null parameter and argument
		// arrays select and call that form. An exception thrown inside the parent's method is
		// unwrapped and rethrown as the original exception.
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method setNetAmountMethod = parent
				.getClass()
				.getMethod("setNetAmount", parameterTypes);
			setNetAmountMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}

	}

	// Method to inform this class that the dialog has been closed
	public void dialogClosed() {
	}

	// Method to set the supplier
	public void setSupplier(long supplierID) {

		this.supplierID = supplierID;

		// Set the default nominal code
		String query = " select QuickFileDefaultNominalCode" + " from   tblSupplier"
			+ " where  ID = "
			+ this.supplierID;
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			// If the supplier is not found, the previous default nominal code is kept. A NULL code
			// becomes empty. The default only applies to rows added afterwards.
			if (resultSet.next()) {
				defaultNominalCode = resultSet.getString(1);
				if (defaultNominalCode != null) {
					defaultNominalCode = defaultNominalCode.trim();
				} else
					defaultNominalCode = "";
			}
			resultSet.close();
		} catch (Exception ex) {
			// Display an error message dialog
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	// Method to initialise data structures
	public void init() {
	}

	// Method to clear the details in the panel
	public void clear() {

		supplierInvoiceEntryModel.clear();
		setColumnSizes();
		setColumnCells();

	}

	// Method to find details based on the key information
	public void find(long supplierInvoiceID, long supplierID) {

		// The invoice ID must be set before find(), because the model's query filters on it.
		this.supplierInvoiceID = supplierInvoiceID;

		// Find the supplier
		this.supplierID = supplierID;

		// Set the default nominal code
		String query = " select QuickFileDefaultNominalCode" + " from   tblSupplier"
			+ " where  ID = "
			+ this.supplierID;
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				defaultNominalCode = resultSet.getString(1);
				if (defaultNominalCode != null) {
					defaultNominalCode = defaultNominalCode.trim();
				} else
					defaultNominalCode = "";
			}
			resultSet.close();
		} catch (Exception ex) {
			// Display an error message dialog
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// Now find the details
		find();

	}

	// Method to display records based on the current search criteria
	public void find() {

		// Set the wait cursors
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		supplierInvoiceEntryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Errors are shown rather than thrown, so the cursors below are always restored.
		try {
			// Query database
			supplierInvoiceEntryModel.executeQuery();

			// Set the column sizes and cells
			setColumnSizes();
			setColumnCells();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// If we've found no records, then clear all component contents
		if (supplierInvoiceEntryModel.getRowCount() < 1) {
			supplierInvoiceEntryModel.clear();
			supplierInvoiceEntryModel.clear();
			setColumnSizes();
			setColumnCells();
		} else {
			supplierInvoiceEntryTable.addRowSelectionInterval(0, 0);
			supplierInvoiceEntryTable.requestFocus();
		}

		// Reset the cursors
		parentFrame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		supplierInvoiceEntryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

	}

	// Method to add details
	public void add() {

		// Only one job chooser is kept; a previous one is closed before another opens.
		if (chooseJob != null)
			chooseJob.close();

		// Are we editing ?
		if (supplierInvoiceEntryTable.isEditing()) {
			if (supplierInvoiceEntryTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) supplierInvoiceEntryTable.getCellEditor()).stopCellEditing();
			}
			if (supplierInvoiceEntryTable.getCellEditor() instanceof JobRoomCellEditor) {
				((JobRoomCellEditor) supplierInvoiceEntryTable.getCellEditor()).stopCellEditing();
			}
		}

		// Choose new job details
		try {
			chooseJob = new ChooseJob(this, parentFrame, "(3,5,8,9,6)");
		} catch (Exception ex) {
			// Display an error message dialog
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	// Method to show the job details
	public void showJob(Long jobID) {

		String reference = null;
		String customerName = null;
		String jobAddress = null;

		// Find the details
		String query = " select tblJob.Reference,"
			+ "        tblCustomer.Salutation,"
			+ "        tblCustomer.Forenames,"
			+ "        tblCustomer.Surname,"
			+ "        tblAddress.Line1,"
			+ "        tblAddress.Line2,"
			+ "        tblAddress.Line3,"
			+ "        tblAddress.Town,"
			+ "        tblAddress.County,"
			+ "        tblAddress.Postcode,"
			+ "        tblAddress.Country"
			+ " from   (tblJob left join tblCustomer on     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on     tblAddress.ID = tblJob.AddressID"
			+ " where  tblJob.ID = "
			+ jobID;
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				reference = resultSet.getString(1);
				String customerSalutation = resultSet.getString(2);
				String customerForenames = resultSet.getString(3);
				String customerSurname = resultSet.getString(4);
				String addressLine1 = resultSet.getString(5);
				String addressLine2 = resultSet.getString(6);
				String addressLine3 = resultSet.getString(7);
				String addressTown = resultSet.getString(8);
				String addressCounty = resultSet.getString(9);
				String addressPostcode = resultSet.getString(10);
				String addressCountry = resultSet.getString(11);

				// Remove any leading and trailing spaces
				if (reference != null)
					reference = reference.trim();
				if (customerSalutation != null)
					customerSalutation = customerSalutation.trim();
				if (customerForenames != null)
					customerForenames = customerForenames.trim();
				if (customerSurname != null)
					customerSurname = customerSurname.trim();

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

				// Format the customer name and job address nicely
				customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
				jobAddress = Params.formatAddress(
					addressLine1,
					addressLine2,
					addressLine3,
					addressTown,
					addressCounty,
					addressPostcode,
					addressCountry);

			}
			resultSet.close();
		} catch (Exception ex) {
			// Display an error message dialog
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The new row goes just below the selected one, or at 0 in an empty table. Example: with
		// row 2 selected the new row is 3. With rows present but none selected, getSelectedRow
		// gives -1, so the row goes at 0.
		int rowId = 0;
		if (supplierInvoiceEntryModel.getRowCount() > 0) {
			rowId = supplierInvoiceEntryTable.getSelectedRow();
			rowId++;
		}

		// Add a new record
		supplierInvoiceEntryModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();
		supplierInvoiceEntryTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		// Populate the fields
		supplierInvoiceEntryModel.setKeyValueAt(jobID, rowId, 1);
		supplierInvoiceEntryModel.setValueAt(reference, rowId, 0);
		supplierInvoiceEntryModel.setValueAt(customerName, rowId, 1);
		supplierInvoiceEntryModel.setValueAt(jobAddress, rowId, 2);

		editCell(rowId, 0);

	}

	// Method to inform this class that the choose job dialog has been closed
	public void chooseJobClosed() {
	}

	// Method to save details
	public void save(long supplierInvoiceID, long supplierID) throws Exception {

		// Store the supplier details
		this.supplierInvoiceID = supplierInvoiceID;
		// Stored first because every statement in the model's save uses supplierInvoiceID.
		this.supplierID = supplierID;

		// Save the details
		save();

	}

	// Method to save details
	public void save() throws Exception {

		// Are we editing ?
		if (supplierInvoiceEntryTable.isEditing()) {
			if (supplierInvoiceEntryTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) supplierInvoiceEntryTable.getCellEditor()).stopCellEditing();
			}
			if (supplierInvoiceEntryTable.getCellEditor() instanceof JobRoomCellEditor) {
				((JobRoomCellEditor) supplierInvoiceEntryTable.getCellEditor()).stopCellEditing();
			}
		}

		try {
			supplierInvoiceEntryModel.save();
		} catch (Exception e) {
			throw e;
		}

		// Re-set the column sizes and cells
		setColumnSizes();
		setColumnCells();

	}

	// Method to delete details
	public void delete() throws Exception {

		// Are we editing ?
		if (supplierInvoiceEntryTable.isEditing()) {
			if (supplierInvoiceEntryTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) supplierInvoiceEntryTable.getCellEditor()).stopCellEditing();
			}
			if (supplierInvoiceEntryTable.getCellEditor() instanceof JobRoomCellEditor) {
				((JobRoomCellEditor) supplierInvoiceEntryTable.getCellEditor()).stopCellEditing();
			}
		}

		int option = JOptionPane
			.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// 0 is the Yes option; any other answer, including closing the dialog, cancels.
		if (option != 0)
			return;

		int rowId = 0;

		// When nothing is selected this throws, after the user has already confirmed.
		if (supplierInvoiceEntryTable.getSelectedRowCount() > 0) {
			rowId = supplierInvoiceEntryTable.getSelectedRow();

			// Delete all the selected records
			int[] selectRows = supplierInvoiceEntryTable.getSelectedRows();
			// Rows are removed from the highest selected index down, so the indexes still to be
			// deleted are not shifted. Example: with rows 1 and 3 selected, row 3 goes first;
			// deleting row 1 first would move the old row 3 to index 2.
			for (int i = supplierInvoiceEntryTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];

				try {
					supplierInvoiceEntryModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}

				// After each deletion the row above the removed one is selected, or row 0 when the
				// first row was removed. Nothing is selected once the table is empty.
				if (supplierInvoiceEntryModel.getRowCount() > 0) {
					supplierInvoiceEntryTable.clearSelection();
					if (rowId == 0)
						supplierInvoiceEntryTable.addRowSelectionInterval(0, 0);
					else
						supplierInvoiceEntryTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		} else
			throw new Exception("No Row Selected");

	}

	// Method to display the help page for this panel
	public void help(String helpURL) {

		new Help(parentFrame, helpURL);

	}

	// Method to determine whether the current details have been modified or not
	public boolean modified() {

		return supplierInvoiceEntryModel.modified();

	}

	// Method to return the total net amount of the current details
	public float getTotalNetAmount() {

		return supplierInvoiceEntryModel.getTotalNetAmount();

	}

	// Method to return a vector of quickfile purchase lines for the current details
	public Vector<QuickFilePurchaseLine> getQuickFileEntries(float vatRate) {

		return supplierInvoiceEntryModel.getQuickFileEntries(vatRate);

	}

	// Supplier invoice entry table model
	class SupplierInvoiceEntryModel extends AbstractTableModel {

		// Array of column names
		String[] columnNames = {
			"<html><div align=center><small>Reference</small></div></html>",
			"<html><div align=center><small>Customer</small></div></html>",
			"<html><div align=center><small>Address</small></div></html>",
			"<html><div align=center><small>Room</small></div></html>",
			"<html><div align=center><small>Description</small></div></html>",
			"<html><div align=center><small>Amount</small></div></html>",
			"<html><div align=center><small>Nominal<br>Code</small></div></html>"};

		// Vector of entry data vectors
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		// Vector of entry key vectors
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		// Vector of modified rows
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public SupplierInvoiceEntryModel() {
		}

		/**
		 * Reloads the current invoice's entries, replacing rows, keys and modified flags together
		 * so the three stay index-aligned.
		 */
		public void executeQuery() throws Exception {

			// Set up the data vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			// Set up the modified rows vector
			modifiedRows = new Vector<Integer>();

			LightAmountField netAmount = new LightAmountField();
			netAmount.setAmountFormat(Params.amountFormat);

			// The room join matches both the job and the entry's RoomID, so a RoomID of 0 shows as
			// no room. All the joins are left joins, so an entry without a job still appears.
			String query = " select tblSupplierInvoiceEntry.ID,"
				+ "        tblJob.ID,"
				+ "        tblJob.Reference,"
				+ "        tblCustomer.Salutation,"
				+ "        tblCustomer.Forenames,"
				+ "        tblCustomer.Surname,"
				+ "        tblAddress.Line1,"
				+ "        tblAddress.Line2,"
				+ "        tblAddress.Line3,"
				+ "        tblAddress.Town,"
				+ "        tblAddress.County,"
				+ "        tblAddress.Postcode,"
				+ "        tblAddress.Country,"
				+ "        tblJobRoom.Name,"
				+ "        tblSupplierInvoiceEntry.Description,"
				+ "        tblSupplierInvoiceEntry.NetAmount,"
				+ "        tblSupplierInvoiceEntry.QuickFileNominalCode"
				+ " from   (((tblSupplierInvoiceEntry left join tblJob on     tblJob.ID = tblSupplierInvoiceEntry.JobID) left join tblCustomer on     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on     tblAddress.ID = tblJob.AddressID) left join tblJobRoom on     tblJobRoom.JobID = tblJob.ID and    tblJobRoom.ID = tblSupplierInvoiceEntry.RoomID"
				+ " where  tblSupplierInvoiceEntry.SupplierInvoiceID = "
				+ supplierInvoiceID;
			// sortColumn is a model column index, and each one maps to its own order-by column.
			// Customer sorts by surname and address by first line.
			if (sortColumn == 0)
				query += " order by tblJob.Reference " + sortDirection;
			if (sortColumn == 1)
				query += " order by tblCustomer.Surname " + sortDirection;
			if (sortColumn == 2)
				query += " order by tblAddress.Line1 " + sortDirection;
			if (sortColumn == 3)
				query += " order by tblJobRoom.Name " + sortDirection;
			if (sortColumn == 4)
				query += " order by tblSupplierInvoiceEntry.Description " + sortDirection;
			if (sortColumn == 5)
				query += " order by tblSupplierInvoiceEntry.NetAmount " + sortDirection;
			if (sortColumn == 6)
				query += " order by tblSupplierInvoiceEntry.QuickFileNominalCode " + sortDirection;

			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next()) {
					// The entry ID is kept as an Integer and the job ID as a Long, the types the
					// rest of the class casts them back to. A NULL job ID reads as 0.
					int ID = resultSet.getInt(1);
					long jobID = resultSet.getLong(2);
					String reference = resultSet.getString(3);
					String customerSalutation = resultSet.getString(4);
					String customerForenames = resultSet.getString(5);
					String customerSurname = resultSet.getString(6);
					String addressLine1 = resultSet.getString(7);
					String addressLine2 = resultSet.getString(8);
					String addressLine3 = resultSet.getString(9);
					String addressTown = resultSet.getString(10);
					String addressCounty = resultSet.getString(11);
					String addressPostcode = resultSet.getString(12);
					String addressCountry = resultSet.getString(13);
					String roomName = resultSet.getString(14);
					String description = resultSet.getString(15);
					netAmount.setAmount(resultSet.getFloat(16));
					String quickFileNominalCode = resultSet.getString(17);

					// Remove any leading or trailing spaces
					if (reference != null)
						reference = reference.trim();
					if (customerSalutation != null)
						customerSalutation = customerSalutation.trim();
					if (customerForenames != null)
						customerForenames = customerForenames.trim();
					if (customerSurname != null)
						customerSurname = customerSurname.trim();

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

					if (description != null && !description.equals(""))
						description = description.trim();

					if (quickFileNominalCode != null)
						quickFileNominalCode = quickFileNominalCode.trim();

					// Format the customer name and job address nicely
					String customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
					String jobAddress = Params.formatAddress(
						addressLine1,
						addressLine2,
						addressLine3,
						addressTown,
						addressCounty,
						addressPostcode,
						addressCountry);

					// Add in all the required elements to the data vector
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(reference);
					newRow.addElement(customerName);
					newRow.addElement(jobAddress);
					newRow.addElement(roomName);
					newRow.addElement(description);
					// The amount is stored as formatted text, the same form the amount editor
					// produces.
					newRow.addElement(netAmount.getText());
					newRow.addElement(quickFileNominalCode);
					rows.addElement(newRow);

					// Add in the record key and job ID
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(ID));
					newKey.addElement(new Long(jobID));
					keys.addElement(newKey);

				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}

			try {
				// A null event makes JTable treat this as a structure change and rebuild its
				// columns from the model, dropping widths, renderers and editors. That is why
				// setColumnSizes and setColumnCells are run again after every query, clear and
				// insert.
				fireTableChanged(null);
			} catch (Exception e) {
			}

		}

		// Method to clear the model
		public void clear() {

			// Set up the data vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			// Set up the modified rows vector
			modifiedRows = new Vector<Integer>();

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}

		}

		// Method to add a row to the model
		public void addRow(int rowId) {

			// Increase the value of all modifiedRows beyond this one
			for (int i = 0; i < modifiedRows.size(); i++) {
				// modifiedRows holds model row indexes, so every flagged index at or after the
				// insert point moves down one to stay on the same row. Example: flags {2, 5} with
				// an insert at 3 become {2, 6}.
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row + 1), i);
			}

			// Add a new row element to the data vector
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(defaultNominalCode);
			// Rows and keys are inserted at the same index, so the two vectors stay aligned by
			// row. The nominal code starts as the supplier's default.
			rows.insertElementAt(newRow, rowId);

			// Add a new key element to the data vector
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			// Key column 0 is the entry ID and column 1 the job ID. A null entry ID is how
			// checkDBRow recognises a row that has never been saved.
			keys.insertElementAt(newKey, rowId);

			// Flag the new row as modified
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}

		}

		// Method to delete a row from the model
		public void deleteRow(int rowId) throws Exception {

			// Only rows already in the database are deleted there, and this happens at once rather
			// than at save. An unsaved row is dropped from the model alone. The delete matches
			// both the invoice and the entry ID.
			try {
				// Remove the row from the database
				if (checkDBRow(rowId)) {
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

					// Delete the record from the database
					String delete = " delete from tblSupplierInvoiceEntry"
						+ " where  SupplierInvoiceID = "
						+ supplierInvoiceID
						+ " and    ID = "
						+ ID;
					DatabaseManager.executeUpdate("db_statement", delete);
				}
			} catch (Exception e) {
				throw e;
			}

			// Remove any modified elements for this row
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			// Decrease the value of all modifiedRows beyond this one
			for (int i = 0; i < modifiedRows.size(); i++) {
				// This mirrors addRow: flags after the removed row move up by one. Example: flags
				// {2, 6} with row 3 deleted become {2, 5}.
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row - 1), i);
			}

			// Remove the selected element from the data vector
			rows.removeElementAt(rowId);

			// Remove the selected element from the key vector
			keys.removeElementAt(rowId);

			try {
				setNetAmount();
			} catch (Exception e) {
			}

			// The parent's net amount is refreshed after the row has gone from the model, and
			// failures are ignored.
			fireTableRowsDeleted(rowId, rowId);

		}

		// Method to save the modified rows
		public void save() throws Exception {

			// The update string
			String saveStatement = "";

			LightAmountField netAmount = new LightAmountField();
			netAmount.setAmountFormat(Params.amountFormat);

			// Loop through the modified rows
			// Save the details to the database
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();

				// Description is mandatory
				if ((String) getValueAt(rowId, 4) == null || ((String) getValueAt(rowId, 4)).equals("")) {
					throw new Exception("Enter a description");
				}

				// Amount is mandatory
				if ((String) getValueAt(rowId, 5) == null || ((String) getValueAt(rowId, 5)).equals("")) {
					throw new Exception("Enter an amount");
				}

				// Every flagged row must hold a Long job ID in key column 1, since it is unboxed
				// here.
				long jobID = ((Long) getKeyValueAt(rowId, 1)).longValue();
				String room = (String) getValueAt(rowId, 3);
				String description = (String) getValueAt(rowId, 4);
				try {
					netAmount.setAmount((String) getValueAt(rowId, 5));
				} catch (Exception e) {
				}
				String quickFileNominalCode = (String) getValueAt(rowId, 6);

				if (description != null) {
					description = "'" + StringManager.SQLStringFormat(description) + "'";
				}
				// A null nominal code stays null and is concatenated as the word null, so the
				// column is written as SQL NULL.
				if (quickFileNominalCode != null) {
					quickFileNominalCode = "'" + StringManager.SQLStringFormat(quickFileNominalCode) + "'";
				}

				// Need to find the Room ID
				int roomID = 0;
				if (room != null && !room.equals("")) {

					// Format the room name for inclusion in the database statement
					room = "'" + StringManager.SQLStringFormat(room) + "'";

					String query = " select ID" + " from   tblJobRoom" + " where  JobID = "
						+ jobID
						+ " and    Name = "
						+ room;

					try {
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
						while (resultSet.next()) {
							roomID = resultSet.getInt(1);
						}
						resultSet.close();
					} catch (Exception ex) {
						throw ex;
					}

				}

				int ID = 0;

				try {
					if (checkDBRow(rowId)) {
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

						saveStatement = " update tblSupplierInvoiceEntry"
							+ " set    JobID = "
							+ jobID
							+ ",\t RoomID = "
							+ roomID
							+ ","
							+ "        Description = "
							+ description
							+ ","
							+ "        NetAmount = "
							+ netAmount.getAmount()
							+ ","
							+ "        QuickFileNominalCode = "
							+ quickFileNominalCode
							+ " where  SupplierInvoiceID = "
							+ supplierInvoiceID
							+ " and    ID = "
							+ ID;

						DatabaseManager.executeUpdate("db_statement", saveStatement);
					} else {
						try {
							// Find the next free ID
							ID = getID();

							// Set the new key value in the model
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}

						saveStatement = " insert into tblSupplierInvoiceEntry"
							+ "   (SupplierInvoiceID,"
							+ "    ID,"
							+ "    JobID,"
							+ "    RoomID,"
							+ "    Description,"
							+ "    NetAmount,"
							+ "    QuickFileNominalCode)"
							+ " values ("
							+ supplierInvoiceID
							+ ","
							+ ID
							+ ","
							+ jobID
							+ ","
							+ roomID
							+ ","
							+ description
							+ ","
							+ netAmount.getAmount()
							+ ","
							+ quickFileNominalCode
							+ ")";

						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				} catch (Exception e) {
					throw e;
				}

			}

			// Re-set up the modified rows vector
			modifiedRows = new Vector<Integer>();

		}

		// Method to check whether the current row is in the database or not
		private boolean checkDBRow(int rowId) throws Exception {

			boolean DBrecord = false;

			// Check the unique ID
			if (getKeyValueAt(rowId, 0) != null) {

				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

				try {
					// Try to find this record in the database
					String query = " select 0" + " from   tblSupplierInvoiceEntry" + " where  SupplierInvoiceID = "
						+ supplierInvoiceID
						+ " and    ID = "
						+ ID;
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (Exception ex) {
					throw ex;
				}

			}

			return DBrecord;

		}

		// Method to find the next ID for the supplier invoice
		public int getID() throws Exception {

			int ID = 0;

			// Entry IDs are numbered per invoice. MAX over no rows is SQL NULL, which getInt reads
			// as 0, so the first entry gets ID 1. With IDs 1, 2 and 5 the next is 6.
			String query = " select MAX(ID)" + " from   tblSupplierInvoiceEntry" + " where  SupplierInvoiceID = "
				+ supplierInvoiceID;
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next()) {
					ID = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}

			ID++;

			return ID;

		}

		// Methods required for table to work well
		public int getColumnCount() {

			return columnNames.length;

		}

		public int getRowCount() {

			return rows.size();

		}

		public String getColumnName(int column) {

			if (columnNames[column] != null) {
				return columnNames[column];
			} else
				return "";

		}

		public Class getColumnClass(int column) {

			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			if (column == 3)
				return String.class;
			if (column == 4)
				return String.class;
			if (column == 5)
				return String.class;
			if (column == 6)
				return String.class;

			return Object.class;

		}

		public boolean isCellEditable(int row, int column) {

			// Reference and customer come from the chosen job and cannot be edited in the table.
			if (column == 0 || column == 1)
				return false;
			return true;

		}

		public Object getKeyValueAt(int aRow, int aColumn) {

			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);

		}

		public Object getValueAt(int aRow, int aColumn) {

			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);

		}

		public void setKeyValueAt(Object value, int row, int column) {

			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);

		}

		public void setValueAt(Object value, int row, int column) {

			// Add this row to the modified rows vector
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			// The amount column always holds formatted text. The typed value is parsed and
			// replaced by the field's own formatting. On a parse error a dialog is shown and the
			// old value is kept.
			if (column == 5) {
				// Validate the amount field
				try {
					LightAmountField netAmount = new LightAmountField();
					netAmount.setAmountFormat(Params.amountFormat);
					netAmount.setAmount((String) value);
					value = netAmount.getText();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

			// Tells the parent to refresh its net amount once the new amount is in the row. Any
			// failure, including a parent without setNetAmount, is ignored.
			if (column == 5) {
				try {
					setNetAmount();
				} catch (Exception e) {
				}
			}

		}

		// Method to calculate net amount
		public float getTotalNetAmount() {

			// Rows whose amount text cannot be parsed are skipped rather than failing the total.
			float totalNetAmount = 0;
			LightAmountField netAmount = new LightAmountField();
			netAmount.setAmountFormat(Params.amountFormat);

			// Loop through the rows
			for (int i = 0; i < rows.size(); i++) {

				try {
					netAmount.setAmount((String) getValueAt(i, 5));
				} catch (Exception e) {
					continue;
				}

				totalNetAmount = totalNetAmount + netAmount.getAmount();

			}

			return totalNetAmount;

		}

		// Method to return a vector of purchase invoice lines
		// based on the current set of supplier invoice entries
		public Vector<QuickFilePurchaseLine> getQuickFileEntries(float vatRate) {

			Vector<QuickFilePurchaseLine> invoiceLines = new Vector<QuickFilePurchaseLine>();

			LightAmountField netAmount = new LightAmountField();
			netAmount.setAmountFormat(Params.amountFormat);

			// Loop through the rows
			for (int rowId = 0; rowId < rows.size(); rowId++) {

				String description = (String) getValueAt(rowId, 4);
				try {
					netAmount.setAmount((String) getValueAt(rowId, 5));
				} catch (Exception e) {
				}
				String quickFileNominalCode = (String) getValueAt(rowId, 6);

				// A missing description or nominal code becomes an empty string, so each row still
				// yields a line. Every line gets the same VAT rate.
				if (description != null) {
					description = description.trim();
				} else
					description = "";
				if (quickFileNominalCode != null) {
					quickFileNominalCode = quickFileNominalCode.trim();
				} else
					quickFileNominalCode = "";

				// Create a new invoice line
				invoiceLines.addElement(
					new QuickFilePurchaseLine(
						description,
						quickFileNominalCode,
						netAmount.getAmount(),
						vatRate));

			}

			return invoiceLines;

		}

		// Method to indicate whether details have been modified or not
		public boolean modified() {

			// True while any row has been added or edited since the last load, clear or save.
			// Deletions are written at once and do not count.
			if (modifiedRows.isEmpty())
				return false;
			return true;

		}

	}

	// Job room editor
	class JobRoomCellEditor implements TableCellEditor {

		JComboBox rooms;

		// Where the listeners are stored
		protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();

		public JobRoomCellEditor() {
			rooms = new JComboBox();
		}

		// Fill the combo box with the rooms of the job on this row
		public Component getTableCellEditorComponent(
			JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {

			// Find the current job ID
			long jobID = ((Long) supplierInvoiceEntryModel.getKeyValueAt(row, 1)).longValue();

			// The list is rebuilt from the job's rooms each time editing starts. The leading blank
			// entry lets the room be cleared. A failed query leaves only the blank entry. The
			// row's key column 1 must hold a Long job ID.
			rooms.removeAllItems();
			rooms.addItem("");

			// Find the rooms for this job
			String query = " select Name" + " from   tblJobRoom" + " where  JobID = " + jobID;
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next()) {
					String name = resultSet.getString(1);
					if (name != null) {
						rooms.addItem(name.trim());
					}
				}
				resultSet.close();
			} catch (Exception e) {
			}

			// Select the current room
			rooms.setSelectedItem((String) value);

			return rooms;

		}

		public Component getComponent() {

			return rooms;

		}

		public Object getCellEditorValue() {

			return rooms.getSelectedItem();

		}

		public boolean isCellEditable(EventObject eo) {

			return true;

		}

		public boolean shouldSelectCell(EventObject eo) {

			return true;

		}

		/**
		 * Always accepts the current combo selection.
		 */
		public boolean stopCellEditing() {

			fireEditingStopped();
			return true;

		}

		public void cancelCellEditing() {

			fireEditingCanceled();

		}

		public void addCellEditorListener(CellEditorListener cel) {

			listeners.addElement(cel);

		}

		public void removeCellEditorListener(CellEditorListener cel) {

			listeners.removeElement(cel);

		}

		protected void fireEditingCanceled() {

			ChangeEvent ce = new ChangeEvent(rooms);
			for (int i = listeners.size() - 1; i >= 0; i -= 1) {
				listeners.elementAt(i).editingCanceled(ce);
			}

		}

		protected void fireEditingStopped() {

			ChangeEvent ce = new ChangeEvent(rooms);
			for (int i = listeners.size() - 1; i >= 0; i -= 1) {
				listeners.elementAt(i).editingStopped(ce);
			}

		}

	}

}
