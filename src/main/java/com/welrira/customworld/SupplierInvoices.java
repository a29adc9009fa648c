/*
 * Shows supplier invoices from the database in a sortable table, in pages of 50, filtered by
 * supplier and by an invoice date range. Changing a date or clicking a column header calls find,
 * which has the inner model build SQL from the filter widgets and the sort fields, count the
 * matches and load the first page. The back and forward buttons move between pages. Double-click
 * or Enter opens a details view for the selected row, and that view calls back into
 * supplierInvoiceAdded, supplierInvoiceSaved, previousRecord and nextRecord to keep the table in
 * step. The inner model reads the outer panel's filter controls, sort fields and supplier lookup
 * vectors directly, so they form shared state.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.util.Calendar;
import java.util.Vector;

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
 * Also acts as a key listener on the supplier combo box, so pressing Enter there runs the
 * application-wide find action.
 */
class SupplierInvoices extends JPanel implements KeyListener {

	
	/**
	 * Holds the current page of rows together with the database ID of each row. The table below is
	 * built on this model, so the model must be created first.
	 */
	private SupplierInvoicesModel	supplierInvoicesModel = new SupplierInvoicesModel();
	private JTable					supplierInvoicesTable = new JTable(supplierInvoicesModel);
	private JScrollPane				supplierInvoicesTableScrollPane = new JScrollPane(supplierInvoicesTable);
		
	private JButton					navigateBack;
	private JButton					navigateForward;
	private JLabel					navigateLabel = new JLabel();
	
	private JComboBox 				supplier = new JComboBox();	
	private JDatePicker				invoiceDateFrom;
	private JDatePicker				invoiceDateTo;
	
	/**
	 * Model column index used for ORDER BY. By default it sorts on PO reference (3), descending.
	 * Header clicks change this field, and executeQuery reads it.
	 */
	private int						sortColumn = 3;
	private String					sortDirection = "desc";	
	/**
	 * Both are updated by the selection listener. previousSelectedRow keeps the row that was
	 * selected just before the latest selection change, which the Enter handler relies on.
	 */
	private int						selectedRow = 0;
	private int						previousSelectedRow = 0;
	
	/**
	 * Parallel lists that line up index for index with the supplier combo items. Index 0 is always
	 * the blank entry with ID 0, so combo index N maps to supplierIDs[N] and supplierNames[N].
	 */
	private Vector					supplierIDs = new Vector(); 
	private Vector					supplierNames = new Vector(); 
	

	/**
	 * Sets up the table before the navigation panel. The navigation panel's button handlers and
	 * find() expect the table columns and renderers to be in place.
	 */
	SupplierInvoices() {
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		setLayout(new BorderLayout(0, 10));
		add(filterPanel(), BorderLayout.NORTH);
		add(supplierInvoicesTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));
	}
	
	
	/**
	 * Builds the filter row. Each date picker reruns find() as soon as its selection changes. The
	 * supplier combo only triggers a search through Enter, which goes to keyTyped.
	 */
	private JPanel filterPanel() {

		supplier.addKeyListener(this);
		supplier.setEditable(false);
		supplier.setBackground(Color.white);
		supplier.setFont(supplier.getFont().deriveFont(Font.PLAIN));
		supplier.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});

		// Before the typed text is committed, any month or year the user left out is filled in
		// from the application's current date. For example, typing only a day gives that day in
		// the current month and year. If filling in a field fails, that field is left unset and
		// the commit still goes ahead.
		invoiceDateFrom = new JDatePicker() {
			public void commitEdit() {
				if (dateModel.isSet(Calendar.MONTH) == false) { 
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				
				if (dateModel.isSet(Calendar.YEAR) == false) { 
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				
				super.commitEdit();
			}
		};
		invoiceDateFrom.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged (DateSelectionEvent e) {
				find();
			}
		});
		invoiceDateFrom.setPreferredSize(new Dimension(110, 21));
		invoiceDateFrom.setEditable(true);

		// Same completion of a partial date as the from picker, applied to the upper bound of the
		// range.
		invoiceDateTo = new JDatePicker() {
			public void commitEdit() {
				if (dateModel.isSet(Calendar.MONTH) == false) { 
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				
				if (dateModel.isSet(Calendar.YEAR) == false) { 
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				
				super.commitEdit();
			}
		};
		invoiceDateTo.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged (DateSelectionEvent e) {
				find();
			}
		});
		invoiceDateTo.setPreferredSize(new Dimension(110, 21));
		invoiceDateTo.setEditable(true);
				
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(new JLabel("Supplier: "));
		filterPanel.add(supplier);
		filterPanel.add(new JLabel("    Invoice date: "));
		filterPanel.add(invoiceDateFrom);
		filterPanel.add(new JLabel("    to: "));
		filterPanel.add(invoiceDateTo);

		return filterPanel;
	}
	
	
	/**
	 * Wires the table's behaviour: header clicks to sort, selection tracking, and double-click or
	 * Enter to open details.
	 */
	private void resultsTable() {
		supplierInvoicesTable.setPreferredScrollableViewportSize(new Dimension(740, 265));  
		supplierInvoicesTableScrollPane.setPreferredSize(new Dimension(750, 320));
		
		setColumnSizes();
		setColumnCells();

		//Turn off horizontal lines
		supplierInvoicesTable.setShowHorizontalLines(false);
        
		//Listen for column header mouse clicks
        JTableHeader th = supplierInvoicesTable.getTableHeader();
		// A single click on a header sorts by that model column. Clicking the current sort column
		// flips asc and desc; clicking another column starts at asc. For example, with sortColumn
		// 3 "desc", clicking column 3 gives "asc", and clicking column 0 gives column 0 "asc". An
		// index of -1 means the click missed every column and is ignored.
		th.addMouseListener(new MouseAdapter() {
	        public void mouseClicked(MouseEvent e) {
	          TableColumnModel columnModel = supplierInvoicesTable.getColumnModel();
	          int viewColumn = columnModel.getColumnIndexAtX(e.getX());
	          int column = supplierInvoicesTable.convertColumnIndexToModel(viewColumn);
	          if (e.getClickCount() == 1 && column != -1) {
	        	  if (column == sortColumn) {
	        		  if (sortDirection.equals("asc")) {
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
	      });
		

		//Ask to be notified of selection changes.
		ListSelectionModel rowSM = supplierInvoicesTable.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
				// getMinSelectionIndex returns -1 when nothing is selected. supplierInvoiceDetails
				// turns that into row 0.
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
		
		
		supplierInvoicesTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						supplierInvoiceDetails(selectedRow);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex
								.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		
		// JTable's default Enter binding moves the selection down on key press, before keyTyped
		// fires. So the row the user was on is found in previousSelectedRow, not in selectedRow.
		supplierInvoicesTable.addKeyListener(new KeyAdapter () {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						supplierInvoiceDetails(previousSelectedRow);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex
								.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}
	
	
	/**
	 * Both buttons start disabled. find() and the paging handlers enable them from the model's
	 * paging state.
	 */
	private JPanel setupNavigationPanel() {
		
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		// Loads the previous page, then reapplies column setup because a full table change
		// rebuilds the columns. It selects the first row and sets each button's state: back is off
		// on the first page, forward is off once the end of the results has been reached.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {		
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// If the model declines to page (already on page one, or unsaved changes are
					// not saved), the rows stay as they were and the button states below are
					// recomputed from the unchanged model.
					supplierInvoicesModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					supplierInvoicesTable.addRowSelectionInterval(0, 0);
					supplierInvoicesTable.requestFocus();
					if (supplierInvoicesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);						
					}
					if (supplierInvoicesModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);						
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e
							.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Mirror of the back handler. It loads the next page and recomputes both buttons from the
		// model's first-row and end-of-records state.
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					supplierInvoicesModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					supplierInvoicesTable.addRowSelectionInterval(0, 0);
					supplierInvoicesTable.requestFocus();
					if (supplierInvoicesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);						
					}
					if (supplierInvoicesModel.getEndOfRecords() == true) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);						
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e
							.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);
		
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel; 
	}
	
	
	/**
	 * Must be called again after each fireTableChanged(null). JTable treats a null event as a
	 * structure change and recreates its columns from the model, which drops these widths. The
	 * indices are model columns 0 to 5 in the order of columnNames.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = supplierInvoicesTable.getColumnModel().getColumn(0); 
		column.setPreferredWidth(150);
		column = supplierInvoicesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
		column = supplierInvoicesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
		column = supplierInvoicesTable.getColumnModel().getColumn(3); 
		column.setPreferredWidth(80);
		column = supplierInvoicesTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(270);
		column = supplierInvoicesTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(80);
	}
	
	
	/**
	 * Reinstalls per-column renderers for the same reason as setColumnSizes. The header renderer
	 * is shared by every column, so its tooltip and centring apply to all headers.
	 */
	private void setColumnCells() {

		TableCellRenderer renderer = supplierInvoicesTable.getTableHeader().getDefaultRenderer();
		if (renderer instanceof DefaultTableCellRenderer) {
	    	((DefaultTableCellRenderer)renderer).setToolTipText("Supplier Invoices");
			((DefaultTableCellRenderer)renderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
			
		}
		MyDefaultCellRenderer dtcr;

		dtcr = new MyDefaultCellRenderer();
		dtcr.setToolTipText("Supplier");
		dtcr.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		supplierInvoicesTable.getColumnModel().getColumn(0).setCellRenderer(dtcr);
		
		dtcr = new MyDefaultCellRenderer();
		dtcr.setToolTipText("Invoice number");
		dtcr.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		supplierInvoicesTable.getColumnModel().getColumn(1).setCellRenderer(dtcr);
		
		dtcr = new MyDefaultCellRenderer();
		dtcr.setToolTipText("Invoice date");
		dtcr.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		supplierInvoicesTable.getColumnModel().getColumn(2).setCellRenderer(dtcr);
		
		dtcr = new MyDefaultCellRenderer();
		dtcr.setToolTipText("PO reference");
		dtcr.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		supplierInvoicesTable.getColumnModel().getColumn(3).setCellRenderer(dtcr);
		
		dtcr = new MyDefaultCellRenderer();
		dtcr.setToolTipText("Description");
		dtcr.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		supplierInvoicesTable.getColumnModel().getColumn(4).setCellRenderer(dtcr);
		
		dtcr = new MyDefaultCellRenderer();
		dtcr.setToolTipText("Invoice amount");
		dtcr.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		supplierInvoicesTable.getColumnModel().getColumn(5).setCellRenderer(dtcr);

	}


	private void scrollRowToVisible(int row) {
	    JViewport viewport = supplierInvoicesTableScrollPane.
	        getViewport();
	    // Moves the viewport so the row's top-left corner is at the top of the visible area,
	    // rather than scrolling just far enough to reveal it.
	    Rectangle rect = supplierInvoicesTable.getCellRect(row, 0, true);
	    viewport.setViewPosition(rect.getLocation());
	    Params.frame.repaint();
	}
	
	
	/**
	 * Reverse lookup from ID to name through the parallel supplier vectors.
	 */
	private String getSupplierName(Integer supplierID) {
		String supplierName = null;
		
		int i = supplierIDs.indexOf(supplierID);
		supplierName = (String)supplierNames.elementAt(i); 

		return supplierName;
	}

	
	/**
	 * Looks up a name through the parallel vectors. With duplicate names, indexOf returns the
	 * first match, so the first supplier's ID is used. A name that is not found leaves supplierID
	 * null.
	 */
	private int getSupplierID(String supplierName) {
		Integer supplierID = null;
		
		int i = supplierNames.indexOf(supplierName);
		if (i >= 0) {
			supplierID = (Integer)supplierIDs.elementAt(i); 
		}

		return supplierID;
	}

	
	/**
	 * Rebuilds the combo box and both lookup vectors together so their indices stay aligned. The
	 * blank entry is added first, so a selected index of 0 means no supplier filter. Names are
	 * trimmed before storing, which means the combo text and supplierNames match exactly.
	 */
	private void getSuppliers() throws Exception {
		
		supplier.removeAllItems();
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();

		supplier.addItem("");
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");
		
		String query = " select ID,\t " +
					   "Name from\t tblSupplier order by Name";
		
		try {

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				
				int supplierID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2);
				
				if (supplierName != null) {
					supplierName = supplierName.trim();
				}

				supplier.addItem(supplierName);
				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);

			}
			
			resultSet.close();
			
			
		} catch (Exception ex) {
			throw ex;
		}
		
		// Keeps the width computed from the loaded names but fixes the height at 20 pixels.
		supplier.setPreferredSize(new Dimension((int)supplier.getPreferredSize().getWidth(), 20));
	}

	
	/**
	 * Opens a details view for a row on the current page. Previous and next are disabled at the
	 * page edges: row 0 has no previous, and row getRowCount()-1 has no next. Navigation in the
	 * details view therefore never crosses into another page.
	 */
	private void supplierInvoiceDetails(int rowID) throws Exception { 

		if (rowID < 0) {
			rowID = 0;
		}
		
		long supplierInvoiceID = ((Long)supplierInvoicesModel.getKeyValueAt(rowID, 0)).longValue();
		
		boolean enablePrevious = true;
		boolean enableNext = true;

		if (rowID == 0) {
			enablePrevious = false;
		}
		if (rowID == supplierInvoicesModel.getRowCount() - 1) {
			enableNext = false;
		}

		try {
			SupplierInvoiceDetails supplierInvoiceDetails = new SupplierInvoiceDetails(this);
			supplierInvoiceDetails.find(rowID, supplierInvoiceID, enablePrevious, enableNext);
		} catch (Exception e) {
			throw e;
		}
	}

	
	/**
	 * Called by the details view after an insert. It puts a new row just below the current
	 * selection, or at the top when nothing is selected. For example, with row 4 selected the
	 * invoice goes in at row 5. It returns that index so later saves can update the same row.
	 */
	public Integer supplierInvoiceAdded(Long supplierInvoiceID, String supplier, String invoiceNumber, String invoiceDate, String poReference, String description, String invoiceAmount) throws Exception {
		
		int rowID = 0;
		if (supplierInvoicesTable.getSelectedRowCount() > 0) {
			rowID = supplierInvoicesTable.getSelectedRow();
			rowID++;
		}
		
		// Add an empty row, then fill it in
		supplierInvoicesModel.addRow(rowID);
		setColumnSizes();
		setColumnCells();

		// The key is set before the display values. setKeyValueAt fires no event, while each
		// setValueAt repaints its cell.
		supplierInvoicesModel.setKeyValueAt(supplierInvoiceID, rowID, 0);
		supplierInvoicesModel.setValueAt(supplier, rowID, 0);
		supplierInvoicesModel.setValueAt(invoiceNumber, rowID, 1);
		supplierInvoicesModel.setValueAt(invoiceDate, rowID, 2);
		supplierInvoicesModel.setValueAt(poReference, rowID, 3);
		supplierInvoicesModel.setValueAt(description, rowID, 4);
		supplierInvoicesModel.setValueAt(invoiceAmount, rowID, 5);

		
		supplierInvoicesTable.addRowSelectionInterval(rowID, rowID);
		scrollRowToVisible(rowID);

		save();
		
		return new Integer(rowID);
	}

	
	/**
	 * Called by the details view after an edit. It overwrites the six display cells of the given
	 * row. The stored key is not touched.
	 */
	public void supplierInvoiceSaved(Integer rowID, Long supplierInvoiceID, String supplier, String invoiceNumber, String invoiceDate, String poReference, String description, String invoiceAmount) throws Exception {
		
		supplierInvoicesModel.setValueAt(supplier, rowID.intValue(), 0);
		supplierInvoicesModel.setValueAt(invoiceNumber, rowID.intValue(), 1);
		supplierInvoicesModel.setValueAt(invoiceDate, rowID.intValue(), 2);
		supplierInvoicesModel.setValueAt(poReference, rowID.intValue(), 3);
		supplierInvoicesModel.setValueAt(description, rowID.intValue(), 4);
		supplierInvoicesModel.setValueAt(invoiceAmount, rowID.intValue(), 5);
		
		save();
	}
	
	
	/**
	 * Steps the details view back one row and moves the table selection to match. The caller must
	 * not pass row 0, because row -1 does not exist in the model. Next stays enabled because the
	 * row just left is below.
	 */
	public void previousRecord(
			SupplierInvoiceDetails details, 
			Integer rowID) throws Exception {
		
		rowID = new Integer(rowID.intValue() - 1);
		
		supplierInvoicesTable.clearSelection();
		supplierInvoicesTable.addRowSelectionInterval(rowID.intValue(), rowID.intValue());
		long ID = ((Long)supplierInvoicesModel.getKeyValueAt(rowID.intValue(), 0)).longValue();
		
		boolean enablePrevious = true;
		
		if (rowID.intValue() == 0) {
			enablePrevious = false;
		}
		details.find(
				rowID.intValue(), 
				ID, 
				enablePrevious, 
				true);
	}
	
	
	/**
	 * Steps the details view forward one row. Previous stays enabled, and next is disabled when
	 * the new row is the last on the page, for example row 49 of a full 50-row page.
	 */
	public void nextRecord(
			SupplierInvoiceDetails details, 
			Integer rowID) throws Exception {
		
		rowID = new Integer(rowID.intValue() + 1);
		
		supplierInvoicesTable.clearSelection();
		supplierInvoicesTable.addRowSelectionInterval(rowID.intValue(), rowID.intValue());
		long ID = ((Long)supplierInvoicesModel.getKeyValueAt(rowID.intValue(), 0)).longValue();
		
		boolean enableNext = true;

		if (rowID.intValue() == supplierInvoicesModel.getRowCount() - 1) {
			enableNext = false;
		}
		details.find(
				rowID.intValue(),
				ID, 
				true, 
				enableNext);
	}
	
	
	public void keyPressed(KeyEvent ke) {
	}

	public void keyReleased(KeyEvent ke) {
	}
	
	/**
	 * Bound only to the supplier combo box. Enter there starts the application-wide find action
	 * instead of calling find() directly.
	 */
	public void keyTyped(KeyEvent ke) {
		if (ke.getKeyChar() == '\n') {
			Params.navigation.actionFind();
		}
	}
	
	
	/**
	 * Prepares the screen for use: reload the suppliers, reset the filters, then run an unfiltered
	 * search. If loading suppliers fails, an error is shown and the search still runs with
	 * whatever suppliers the combo holds.
	 */
	public void init() {

		try {
			getSuppliers();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex
					.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		clearFilter();
		find();
	}

	
	public void clearFilter() {
		
		// Index 0 is the blank supplier entry, and null dates make getSelectedDateAsText empty, so
		// executeQuery adds no WHERE condition for them.
		supplier.setSelectedIndex(0);
		invoiceDateFrom.setSelectedDate(null);
		invoiceDateTo.setSelectedDate(null);
	}

	
	public void clear() {
		
		clearFilter();

		supplierInvoicesModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	
	/**
	 * Reloads from the first page using the current filters and sort order. A query error is
	 * reported, and the table still shows whatever the model holds afterwards. The wait cursor is
	 * set on the frame, the panel and the header so it shows wherever the mouse is.
	 */
	public void find() {
		
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		supplierInvoicesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
		
			supplierInvoicesModel.executeQuery();
			
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e
					.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		
		// With no matches the paging controls are hidden and the status line explains why.
		// Otherwise the first row is selected, since the full table change cleared the selection.
		// Back starts disabled because this is always the first page.
		if (supplierInvoicesModel.getRowCount() < 1) {
			supplierInvoicesModel.clear();
			supplierInvoicesModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			supplierInvoicesTable.addRowSelectionInterval(0, 0);
			supplierInvoicesTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			
			navigateBack.setEnabled(false);
			if (supplierInvoicesModel.getEndOfRecords() == false) {
				navigateForward.setEnabled(true);
			} else {
				navigateForward.setEnabled(false);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		supplierInvoicesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	
	/**
	 * Any cell edit in progress is stopped before the details view opens in add mode, so the edit
	 * is not lost.
	 */
	public void add() {
		
		if (supplierInvoicesTable.isEditing()) {
			((DefaultCellEditor)supplierInvoicesTable.getCellEditor()).stopCellEditing();
		}

		SupplierInvoiceDetails supplierInvoiceDetails = new SupplierInvoiceDetails(this);
		supplierInvoiceDetails.add();
	}


	/**
	 * Deferred with invokeLater so the selection and editor start only after the current event has
	 * finished, and focus then lands in the editor component.
	 */
	private void editCell(final int row, final int column) {
				
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				supplierInvoicesTable.clearSelection();
				supplierInvoicesTable.addRowSelectionInterval(row, row);
				supplierInvoicesTable.editCellAt(row, column);
				supplierInvoicesTable.requestFocus();
				((DefaultCellEditor)supplierInvoicesTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
		
	}
	
	
	public void save() throws Exception {
	}

	
	/**
	 * Deletes every selected row, walking from the highest selected index down, so removing a row
	 * never shifts the indices of rows still to be deleted. For example, with rows 2 and 5
	 * selected, row 5 goes first, then row 2. After each removal the row above it is selected, or
	 * row 0 when the deleted row was at the top. With nothing selected, an exception is thrown for
	 * the caller to report.
	 */
	public void delete() throws Exception {
		
		if (supplierInvoicesTable.isEditing()) {
			((DefaultCellEditor)supplierInvoicesTable.getCellEditor()).stopCellEditing();
		}

		int rowID = 0;
		if (supplierInvoicesTable.getSelectedRowCount() > 0) {
			rowID = supplierInvoicesTable.getSelectedRow();
			
			int [] selectRows = supplierInvoicesTable.getSelectedRows();
			
			for (int i = supplierInvoicesTable.getSelectedRowCount()-1; i >= 0; i--) {
				rowID = selectRows[i];
				
				try { 
					supplierInvoicesModel.deleteRow(rowID);
				} catch (Exception ex) {
					throw ex;
				}

				if (supplierInvoicesModel.getRowCount() > 0) {
					supplierInvoicesTable.clearSelection();
					if (rowID == 0) {
						supplierInvoicesTable.addRowSelectionInterval(0, 0);
					} else {
						supplierInvoicesTable.addRowSelectionInterval(rowID-1, rowID-1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	
	public void refreshRows() throws Exception {

	}

	

	public boolean modified() {
		
		return false;
	}
	

	public void dialogClosed() {
		
		requestFocus();						
	}
	
	
	
	/**
	 * Holds one page of query results: rows holds six display strings per row and keys holds a
	 * one-element list with the invoice ID, both at the same index. It also tracks where the page
	 * sits in the full ordered result set.
	 */
	class SupplierInvoicesModel extends AbstractTableModel {
		
		String query;
		String countQuery;
		ResultSet resultSet;
		String columnNames[] = { "Supplier", 
								 "Invoice No", 
								 "Date", 
								 "PO Reference", 
								 "Description", 
								 "Amount"};
		Vector rows = new Vector();
		Vector keys = new Vector();

		/**
		 * Paging state. firstRecordSetRow and lastRecordSetRow are 1-based positions in the full
		 * result, for example 51 and 100 for the second page. numRecordSetRows is the page size,
		 * numCurrentSetRows is how many rows the current page holds, and numRecords is the total
		 * count.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;

		
		public SupplierInvoicesModel() {
		}
		
		
		/**
		 * Rebuilds both SQL strings from the outer panel's filter controls and sort fields,
		 * refreshes the total count, resets paging to the start and loads the first page. The
		 * count query gets the same WHERE clause but no ORDER BY.
		 */
		public void executeQuery() throws Exception {
			
			query = " select tblSupplierInvoice.ID,\t " +
					"    tblSupplier.Name,\t " +
					"    tblSupplierInvoice.InvoiceNumber,\t " +
					"    tblSupplierInvoice.InvoiceDate,\t " +
					"    tblSupplierInvoice.POReference,\t " +
					"    tblSupplierInvoice.Description,\t " +
					"    tblSupplierInvoice.InvoiceAmount" +
					" from   tblSupplierInvoice" +
					" left join tblSupplier on " +
					"    tblSupplier.ID = tblSupplierInvoice.SupplierID";

			countQuery = " select count(*)" +
						" from   tblSupplierInvoice" +
						" left join tblSupplier on " +
						"    tblSupplier.ID = tblSupplierInvoice.SupplierID";
						
			String whereClause = null;
			
			// Index 0 is the blank supplier entry, so only a real selection adds a supplier
			// condition.
			if (supplier.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where tblSupplier.ID = " + getSupplierID((String)supplier.getSelectedItem());
				} else {
					whereClause += " and tblSupplier.ID = " + getSupplierID((String)supplier.getSelectedItem());
				}
			}

			// Date filtering has three cases: both dates give a BETWEEN on the invoice date, only
			// a from date gives >=, and only a to date gives <=. The dates are converted to the
			// database's date form through LightDateField.
			if (!invoiceDateFrom.getSelectedDateAsText().equals("")) {
				LightDateField fromDate = new LightDateField();
				fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				fromDate.setDate(invoiceDateFrom.getSelectedDate());

				if(!invoiceDateTo.getSelectedDateAsText().equals("")) {
					LightDateField toDate = new LightDateField();
					toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					toDate.setDate(invoiceDateTo.getSelectedDate());

					if (whereClause == null) {
						whereClause = " where tblSupplierInvoice.InvoiceDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate(); 
					} else {
						whereClause += " and tblSupplierInvoice.InvoiceDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate();
					}
				} else {
					if (whereClause == null) {
						whereClause = " where tblSupplierInvoice.InvoiceDate >= " + fromDate.getDBQueryDate();
					} else {
						whereClause += " and tblSupplierInvoice.InvoiceDate >= " + fromDate.getDBQueryDate();
					}
				}
			} else {
				if(!invoiceDateTo.getSelectedDateAsText().equals("")) {
					LightDateField toDate = new LightDateField();
					toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					toDate.setDate(invoiceDateTo.getSelectedDate());

					if (whereClause == null) {
						whereClause = " where tblSupplierInvoice.InvoiceDate <= " + toDate.getDBQueryDate();
					} else {
						whereClause += " and tblSupplierInvoice.InvoiceDate <= " + toDate.getDBQueryDate();
					}
				}
			}
			
			if (whereClause != null ) {
				query += whereClause;
				countQuery += whereClause;
			}

			
			// Supplier name
			if (sortColumn == 0) {
				query += " order by tblSupplier.Name " + sortDirection; 
		    }

			// Invoice number
			if (sortColumn == 1) {
				query += " order by tblSupplierInvoice.InvoiceNumber " + sortDirection;
			}

			// Invoice date
			if (sortColumn == 2) {
				query += " order by tblSupplierInvoice.InvoiceDate " + sortDirection; 
		    }

			// PO Reference
			if (sortColumn == 3) {
				query += " order by tblSupplierInvoice.POReference " + sortDirection;
			}

			// Description
			if (sortColumn == 4) {
				query += " order by tblSupplierInvoice.Description " + sortDirection;
			}

			// Invoice amount
			if (sortColumn == 5) {
				query += " order by tblSupplierInvoice.InvoiceAmount " + sortDirection; 
		    }

			// A failed count is reported and the load still goes ahead. numRecords then keeps its
			// previous value, which appears in the "[of N]" label.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex
						.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// These reset values make nextRecordSet skip nothing and start loading at result row
			// 1.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
			
				nextRecordSet();
				
			} catch (Exception e) {
				throw e;
			}
		}
		
		
		public void getNumRecords() throws Exception {
			
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}
		}
		
		
		/**
		 * Runs the full query again and advances the cursor past every row already paged through,
		 * then loads up to the next 50. The skip loop leaves firstRecordSetRow at
		 * lastRecordSetRow+1. For example, after rows 1 to 50 it skips 50 rows and the new page
		 * starts at 51. It does nothing at the end of the results, or when pending changes are not
		 * saved.
		 */
		public void nextRecordSet() throws Exception {
		
			if (endOfRecords) {
				return;
			}

			if (Params.navigation.saveModifications() == false) {
				return;
			}

			rows = new Vector();
			keys = new Vector();
			
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}

			// Skip the rows already shown
			if (lastRecordSetRow > 0) {
				for (firstRecordSetRow = 1; 
					 firstRecordSetRow <= lastRecordSetRow; 
					 firstRecordSetRow++) {
					resultSet.next();
				}
			}

			try {

				loadRecordSet();
				
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		
		/**
		 * Runs the query again and skips to the start of the page before the current one. The skip
		 * count is lastRecordSetRow minus (current page size plus 50). For example, showing 101 to
		 * 120 gives 120 - (20 + 50) = 50 rows skipped, so the page loads 51 to 100. Showing 51 to
		 * 100 gives 0 rows skipped, so the page loads 1 to 50.
		 */
		public void previousRecordSet() throws Exception {
		
			if (firstRecordSetRow == 1) {
				return;
			}

			if (Params.navigation.saveModifications() == false) {
				return;
			}

			rows = new Vector();
			keys = new Vector();
			
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}

			// Skip to the start of the previous record set
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				for (firstRecordSetRow = 1; 
					 firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
					 firstRecordSetRow++) {
					resultSet.next();
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			try {

				loadRecordSet();
				
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}
		
		
		/**
		 * Reads up to 50 rows from the open cursor into fresh vectors and advances
		 * lastRecordSetRow for each row read. One date field and one amount field are reused to
		 * format every row. Only their text is stored, so each row gets its own string.
		 */
		private void loadRecordSet() throws Exception {
		
			LightDateField invoiceDate = new LightDateField();
			invoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField invoiceAmount = new LightAmountField();
			invoiceAmount.setAmountFormat(Params.amountFormat);
			
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				// A short page means the results ran out, so forward paging must stop.
				if (resultSet.next() == false) {
					endOfRecords = true;
					break;
				}
				
				long ID = resultSet.getLong(1);
				String supplier = resultSet.getString(2);
				String invoiceNumber = resultSet.getString(3);
				invoiceDate.setDate(resultSet.getDate(4));
				String poReference = resultSet.getString(5);
				String description = resultSet.getString(6);
				invoiceAmount.setAmount(resultSet.getFloat(7));

				if (supplier != null) {
					supplier = supplier.trim();
				}
				if (invoiceNumber != null) {
					invoiceNumber = invoiceNumber.trim();
				}
				if (poReference != null) {
					poReference = poReference.trim();					
				}
				if (description != null) {
					description = description.trim();
				}

				
				Vector newRow = new Vector();
				
				newRow.addElement(supplier);
				newRow.addElement(invoiceNumber);
				newRow.addElement(invoiceDate.getText());
				newRow.addElement(poReference);
				newRow.addElement(description);
				newRow.addElement(invoiceAmount.getText());

				rows.addElement(newRow);
				
				Vector newKey = new Vector();
				newKey.addElement(new Long(ID));

				keys.addElement(newKey);
				
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// A full page may still be the last one. Reading one row ahead settles it. The extra
			// row read is not kept, because the cursor is closed and the next page runs the query
			// again from the start.
			if (numCurrentSetRows == numRecordSetRows && resultSet.next() == false) {
				endOfRecords = true;
			}
			try {
				// A null event makes JTable rebuild its columns and clear its selection, which is
				// why callers reapply column setup and row selection afterwards.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// The label shows the page's 1-based range and the total count, for example "Records
			// 51 to 100 [of 230]".
			navigateLabel.setText("Records " + (getFirstRecordSetRow()) + " to "
					+ (getLastRecordSetRow()) + " [of "
					+ (getNumRecordSetRows()) + "]");
		}
		
		
		public void clear() {

			rows = new Vector();
			keys = new Vector();
			
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		
		/**
		 * Inserts a placeholder row and a null key at the same index so the two vectors stay
		 * aligned. The caller fills in the values afterwards. A null key also marks the row as not
		 * yet stored, which checkDBRow relies on.
		 */
		public void addRow(int rowID) {
			
			Vector newRow = new Vector();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);

			rows.insertElementAt(newRow, rowID);
			
			Vector newKey = new Vector();
			newKey.addElement(null);					

			keys.insertElementAt(newKey, rowID);
			
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		
		/**
		 * Deletes the invoice from the database first, and only when it exists there. A failure
		 * throws before the local row is removed, so the table still shows the row. It fires a
		 * row-level deletion rather than a full change, so column widths and renderers survive.
		 */
		public void deleteRow(int rowID) throws Exception {
			
			try {
	
				if (checkDBRow(rowID) == true) {
					long ID = ((Long)getKeyValueAt(rowID, 0)).longValue();
					
					try {
		 				SupplierInvoice.deleteSupplierInvoice(ID);
					} catch (Exception ex) {
						throw ex;
					}
				}
				
			} catch (Exception e) {
				throw e;
			}

			rows.removeElementAt(rowID);
			keys.removeElementAt(rowID);
			
			fireTableRowsDeleted(rowID, rowID);
		}
		

		/**
		 * Returns true only when the row has a key and a row with that ID is found in the invoice
		 * table. Rows with a null key count as not stored and are never queried.
		 */
		private boolean checkDBRow(int rowID) throws Exception {
			
			boolean DBrecord = false;
			
			if (getKeyValueAt(rowID, 0) != null) {
				long ID = ((Long)getKeyValueAt(rowID, 0)).longValue();
				
				try {
					String query = " select 0" +
								   " from   tblSupplierInvoice" +
								   " where  ID = " + ID;
	
					resultSet = DatabaseManager.executeQuery("db_statement", query);
	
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
		
		
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		
		/**
		 * Returns the total match count from the count query, not the page size.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}

	
		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		
		public int getColumnCount() {
			return columnNames.length;
		}

		
		public int getRowCount() {
			return rows.size();
		}

		
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		
		public Class getColumnClass(int column) {
			
			if (column == 0) {
				return String.class;
			} else if (column == 1) {
				return String.class;
			} else if (column == 2) {
				return String.class;
			} else if (column == 3) {
				return String.class;
			} else if (column == 4) {
				return String.class;
			} else if (column == 5) {
				return String.class;
			} else {
				return Object.class;
			}
		}

		
		/**
		 * The table is read-only. All changes go through the details view and the setValueAt and
		 * setKeyValueAt calls from the outer panel.
		 */
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		
		/**
		 * Keys are kept apart from the display values, so the ID never appears as a column but can
		 * still be read for any row index.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector key = (Vector) keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		
		public Object getValueAt(int aRow, int aColumn) {
			Vector row = (Vector) rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		
		/**
		 * Fires no table event, because keys are never displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column) {

			Vector keyRow = null;

			keyRow = (Vector) keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		
		public void setValueAt(Object value, int row, int column) {

			Vector dataRow = (Vector) rows.elementAt(row);

			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

	}

}
