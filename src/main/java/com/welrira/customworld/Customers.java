/*
 * Provides a customer search panel with three rows of filter controls, a paged four-column results
 * table and back and forward buttons. Filter values and the clicked sort column are turned into an
 * SQL where clause and order by, which the inner table model adds to a row query and a count
 * query. The model then loads one page of up to 50 rows at a time. Each page change re-runs the
 * whole query and skips the rows already passed. A double-click or Enter on a row opens a
 * CustomerDetails dialog, which calls back through customerAdded, customerSaved, previousRecord
 * and nextRecord to keep the table in step. init should run before find and clearFilter, because
 * it fills the postcode and source lists that the filters and the source ID lookup read.
 */
package com.welrira.customworld;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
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
import java.io.File;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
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
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements KeyListener so that Enter typed in any filter field triggers a search through
 * Params.navigation. The table model is an inner class, so it reads the filter controls and sort
 * state of its enclosing instance directly.
 */
class Customers extends JPanel implements KeyListener
{	
	/**
	 * Choices for the Sold filter; the blank entry at index 0 means no filter.
	 */
	public static String[] booleanValues = { "", "Yes", "No" };
	/**
	 * Matches the position of "Yes" in booleanValues, so picking "Yes" gives selected index 1,
	 * which equals this value.
	 */
	public static int booleanValue_YES = 1;
	public static int booleanValue_NO = 2;
	
	/**
	 * Holds only the current page of results; every data change goes through it and the table
	 * listens to it.
	 */
	private CustomersModel customersModel = new CustomersModel();
	private JTable customersTable = new JTable(customersModel);
	private JScrollPane customersTableScrollPane = new JScrollPane(customersTable);
	
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	private TextField accountNumber = new TextField(5);
	private TextField forenames = new TextField(10);
	private TextField surname = new TextField(10);
	private AutoCompleteComboBox postcode = new AutoCompleteComboBox(new Vector());
	private JComboBox appointmentSource = new JComboBox();
	private JCheckBox hasRecommended = new JCheckBox(" Has recommended", false);
	private JCheckBox wasRecommended = new JCheckBox(" Was recommended", false);
	private JDatePicker appointmentDateFrom;
	private JDatePicker appointmentDateTo;
	private JComboBox soldJob = new JComboBox(booleanValues);
	private JButton exportToCSV = new JButton("Export");
	
	/**
	 * Model column index used to choose the order by field in executeQuery; 0 sorts by account
	 * number.
	 */
	private int sortColumn = 0;
	/**
	 * Appended as-is to the order by clause; the header listener only ever sets "asc" or "desc".
	 */
	private String sortDirection = "asc";
	private KeyEvent lastKeyEvent;
	/**
	 * Tracks the selection's lowest index, which becomes -1 when nothing is selected;
	 * customerDetails clamps that to row 0.
	 */
	private int selectedRow = 0;
	/**
	 * The Enter handlers open this row, not selectedRow, because the table's own Enter binding
	 * moves the selection down on key press before keyTyped arrives.
	 */
	private int previousSelectedRow = 0;
	
	/**
	 * Parallel to appointmentSourceNames and to the items of the appointmentSource combo: entry i
	 * in each refers to the same source, and entry 0 is the blank choice with ID 0.
	 */
	private Vector<Integer> appointmentSourceIDs = new Vector<Integer>();
	private Vector<String> appointmentSourceNames = new Vector<String>();
	
	/**
	 * Sets up the table before the navigation panel and layout; no data is loaded here, since init
	 * and find do that later.
	 */
	Customers()
	{
		resultsTable();
		
		JPanel navigationPanel = setupNavigationPanel();
		
		setLayout(new BorderLayout(0, 10));
		add(filterPanel(), BorderLayout.NORTH);
		add(customersTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10,5,5,5));
	}
	
	/**
	 * Configures the filter controls, wires export and Enter-to-search, and lays the controls out
	 * in three left-aligned rows.
	 */
	private JPanel filterPanel()
	{
		exportToCSV.setPreferredSize(new Dimension(70, 21));
		exportToCSV.setToolTipText("Export all selected customers to CSV");
		exportToCSV.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						exportToCSV();
					}
					catch (Exception ex)
					{
						// Export failures, including database errors, are shown as a dialog rather
						// than propagated out of the event thread.
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		
		postcode.setEditable(true);
		postcode.setBackground(Color.white);
		postcode.setFont(postcode.getFont().deriveFont(Font.PLAIN));
		// Non-strict mode lets the user type a postcode fragment that is not in the list; the
		// query uses the combo's selected item, typed or picked.
		postcode.setStrict(false);
		
		appointmentSource.setEditable(false);
		appointmentSource.setBackground(Color.white);
		appointmentSource.setFont(appointmentSource.getFont().deriveFont(Font.PLAIN));
		
		// Before committing a typed date, fills in any missing month or year from
		// Params.getCurrentDate, so a date typed without month or year resolves to the current
		// month and year. Failures while filling are ignored so the normal commit still runs.
		appointmentDateFrom = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
					catch (Exception e) {}
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
					catch (Exception e) {}
				}
				super.commitEdit();
			}
		};
		appointmentDateFrom.setPreferredSize(new Dimension(110, 21));
		appointmentDateFrom.setEditable(true);
		// Starts with no date so the picker's text is empty, which executeQuery treats as no lower
		// bound.
		appointmentDateFrom.setSelectedDate(null);
		
		// Same completion of a partial date as the from picker, applied to the upper bound.
		appointmentDateTo = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
					catch (Exception e) {}
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
					catch (Exception e) {}
				}
				super.commitEdit();
			}
		};
		appointmentDateTo.setPreferredSize(new Dimension(110, 21));
		appointmentDateTo.setEditable(true);
		// An empty to-date leaves the range open at the top.
		appointmentDateTo.setSelectedDate(null);
		
		soldJob.setEditable(false);
		soldJob.setBackground(Color.white);
		soldJob.setFont(soldJob.getFont().deriveFont(Font.PLAIN));
		
		// Each filter control reports keys to this panel, whose keyTyped starts a search when
		// Enter is typed.
		accountNumber.addKeyListener(this);
		forenames.addKeyListener(this);
		surname.addKeyListener(this);
		postcode.addKeyListener(this);
		appointmentSource.addKeyListener(this);
		appointmentDateFrom.addKeyListener(this);
		appointmentDateTo.addKeyListener(this);
		soldJob.addKeyListener(this);
		
		JPanel filterPanel1 = new JPanel();
		filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel1.add(new JLabel(" Account number: "));
		filterPanel1.add(accountNumber);
		filterPanel1.add(new JLabel("     Name: "));
		filterPanel1.add(forenames);
		filterPanel1.add(new JLabel("  "));
		filterPanel1.add(surname);
		filterPanel1.add(new JLabel("     Postcode: "));
		filterPanel1.add(postcode);
		filterPanel1.add(new JLabel("          "));
		filterPanel1.add(exportToCSV);
		
		JPanel filterPanel2 = new JPanel();
		filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel2.add(new JLabel(" Design appointment from: "));
		filterPanel2.add(appointmentDateFrom);
		filterPanel2.add(new JLabel("  To: "));
		filterPanel2.add(appointmentDateTo);
		filterPanel2.add(new JLabel("    Sold: "));
		filterPanel2.add(soldJob);
		filterPanel2.add(new JLabel("     Source: "));
		filterPanel2.add(appointmentSource);
		
		JPanel filterPanel3 = new JPanel();
		filterPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel3.add(hasRecommended);
		filterPanel3.add(wasRecommended);
		
		JPanel filterPanel = new JPanel();
		// Three grid rows of equal height with 5 pixels between them: text filters with export,
		// date, sold and source filters, then the two recommendation checkboxes.
		filterPanel.setLayout(new GridLayout(3, 0, 0, 5));
		filterPanel.add(filterPanel1);
		filterPanel.add(filterPanel2);
		filterPanel.add(filterPanel3);
		
		return(filterPanel);
	}

	/**
	 * Sets the table's size and look, installs column widths and renderers, and wires sorting,
	 * selection tracking and opening a customer from the keyboard or mouse.
	 */
	private void resultsTable()
	{
		customersTable.setPreferredScrollableViewportSize(new Dimension(700, 265));
		customersTableScrollPane.setPreferredSize(new Dimension(710, 320));
		
		setColumnSizes();
		setColumnCells();
		
		customersTable.setShowHorizontalLines(false);
		// Four standard rows high, so a contact cell with all four lines (home, work, mobile,
		// email) fits without clipping.
		customersTable.setRowHeight(customersTable.getRowHeight() * 4);
		
		JTableHeader th = customersTable.getTableHeader();
		// A single header click on the column already sorted flips between asc and desc; a click
		// on any other column sorts it asc. Either way find reloads from the first page. For
		// example, two clicks on Name give surname ascending, then descending.
		th.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					TableColumnModel columnModel = customersTable.getColumnModel();
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = customersTable.convertColumnIndexToModel(viewColumn);
					// getColumnIndexAtX returns -1 for a click past the last column, and the
					// conversion keeps it at -1, so such clicks are ignored.
					if (e.getClickCount() == 1 && column != -1)
					{
						if (column == Customers.this.sortColumn)
						{
							if (Customers.this.sortDirection.equals("asc")) { Customers.this.sortDirection = "desc"; }
							else { Customers.this.sortDirection = "asc"; }
						}
						else
						{
							Customers.this.sortDirection = "asc";
						}
						Customers.this.sortColumn = column;
						find();
					}
            	}
            });
	
		customersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
                public void valueChanged(ListSelectionEvent e)
                {
					Customers.this.previousSelectedRow = Customers.this.selectedRow;
					// The source is the table's selection model; the old value is kept before it
					// is overwritten so the Enter handler can still reach the row that was
					// selected before Enter moved the selection.
					Customers.this.selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                }
			});
		
		customersTable.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// A double-click anywhere in a row opens that row's customer; errors, such as
					// an empty table, are reported in a dialog.
					if (e.getClickCount() == 2)
					{
						try
						{
							customerDetails(Customers.this.selectedRow);
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		
		// Enter on the table opens the row that was selected before Enter moved the selection.
		customersTable.addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent ke)
				{
					if (ke.getKeyChar() == '\n')
					{
						try
						{
							customerDetails(Customers.this.previousSelectedRow);
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
	}
	
	/**
	 * Builds the footer: a record-range label on the left, and back and forward buttons on the
	 * right. The buttons start disabled until a page is loaded.
	 */
	private JPanel setupNavigationPanel()
	{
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
				 
		// Loads the previous page, restores column settings lost when the model fires a full table
		// change, selects the first row, and sets each button's enabled state from the new paging
		// position.
		navigateBack.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						customersModel.previousRecordSet();
						navigateBack.setCursor(Cursor.getDefaultCursor());
						
						setColumnSizes();
						setColumnCells();
						
						// Needs at least one row on the page; the paging calls reload a page of up
						// to 50 rows.
						customersTable.addRowSelectionInterval(0, 0);
						customersTable.requestFocus();
						
						// Back is only possible when the page does not start at record 1.
						if (customersModel.getFirstRecordSetRow() == 1) { navigateBack.setEnabled(false); }
						else { navigateBack.setEnabled(true); }
						if (customersModel.getEndOfRecords()) { navigateForward.setEnabled(false); }
						else { navigateForward.setEnabled(true); }
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		
		// Loads the next page and updates the buttons the same way as the back handler.
		navigateForward.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						customersModel.nextRecordSet();
						navigateForward.setCursor(Cursor.getDefaultCursor());
						
						setColumnSizes();
						setColumnCells();
						
						customersTable.addRowSelectionInterval(0, 0);
						customersTable.requestFocus();
						
						// After a forward move the first row is past 1, so back becomes enabled;
						// forward stays enabled only while more records remain.
						if (customersModel.getFirstRecordSetRow() == 1) { navigateBack.setEnabled(false); }
						else { navigateBack.setEnabled(true); }
						if (customersModel.getEndOfRecords()) { navigateForward.setEnabled(false); }
						else { navigateForward.setEnabled(true); }
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
				
		return(navPanel);
	}
	
	/**
	 * Preferred widths of 80 + 150 + 250 + 220 add up to 700 pixels, the viewport width set in
	 * resultsTable. These must be reapplied after each full model change because the table then
	 * rebuilds its columns.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		
		column = customersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = customersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(150);
		column = customersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(250);
		column = customersTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(220);
	}
	
	/**
	 * Installs tooltips and renderers for all four columns, and multi-line editors for the
	 * editable Address and Contact columns. Like the widths, these are lost whenever the model
	 * fires a full table change, so callers reapply them.
	 */
	private void setColumnCells()
	{
		// The header renderer is shared by all columns, so a single "Customers" tooltip and
		// centred header text apply to the whole header.
		TableCellRenderer headerRenderer = customersTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Customers");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		// This first instance is replaced before it is used; columns 2 and 3 each get their own
		// renderer below.
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;
		
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Account number");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		customersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Name");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		customersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Address");
		customersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		// Columns 2 and 3 are editable in the model, so a click there can land in this editor
		// instead of the table. The editor therefore gets the same double-click and Enter handlers
		// as the table, so opening a customer still works.
		editor = new MultiLineCellEditor(Params.frame, "Address", false, false);
		editor.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						try
						{
							customerDetails(Customers.this.selectedRow);
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		editor.addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent ke)
				{
					if (ke.getKeyChar() == '\n')
					{
						try
						{
							// Uses previousSelectedRow for the same reason as the table's Enter
							// handler.
							customerDetails(Customers.this.previousSelectedRow);
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		customersTable.getColumnModel().getColumn(2).setCellEditor(editor);
		
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Contact details");
		customersTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);
		editor.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						try
						{
							customerDetails(Customers.this.selectedRow);
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		editor.addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent ke)
				{
					if (ke.getKeyChar() == '\n')
					{
						try
						{
							customerDetails(Customers.this.previousSelectedRow);
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		customersTable.getColumnModel().getColumn(3).setCellEditor(editor);
	}
	
	/**
	 * Scrolls so that the top of the given row sits at the top of the viewport, rather than just
	 * bringing it into view, then repaints the frame.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = customersTableScrollPane.getViewport();
		Rectangle rect = customersTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());      
		Params.frame.repaint();
	}
	
	/**
	 * Fills the postcode combo with a leading blank entry, then each distinct postcode prefix
	 * found on addresses of jobs that have a Type 0 appointment.
	 */
	private void getPostcodes() throws Exception
	{
		Vector<String> postcodes = new Vector<String>();
		
		postcodes.addElement("");
		
		// The left joins keep every Type 0 appointment, and the not-null test then drops those
		// with no job, no address or no postcode.
		String query =
			" select DISTINCT tblAddress.Postcode" +
			" from" +
			"\t (tblAppointment" +
			" left join tblJob on" +
			"     tblJob.ID = tblAppointment.JobID)" +
			" left join tblAddress on" +
			"     tblAddress.ID = tblJob.AddressID" +
			" where" +
			"  tblAppointment.Type = 0" +
			" and" +
			"    tblAddress.Postcode is not null";
		
		try
		{        
			int idx;
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next())
			{
				String postcode = resultSet.getString(1);
				if (postcode != null)
				{
					// Keeps only the text before the first space and adds each result once. For
					// example, "AB1 2CD" and "AB1 9XY" both reduce to a single "AB1" entry, which
					// later matches by substring in the postcode filter.
					postcode = postcode.trim();
					idx = postcode.indexOf(" ");
					if (idx >= 0) { postcode = postcode.substring(0, idx); }
					if (postcodes.indexOf(postcode) < 0) { postcodes.addElement(postcode); }
				}	
			}
			resultSet.close();
		}
		catch (Exception ex) { throw ex; }
		
		this.postcode.setDataList(postcodes);
		
		// Keeps the combo at least 100 pixels wide and forces its height to 20 to line up with the
		// other filter controls.
		int width = (int) this.postcode.getPreferredSize().getWidth();
		if (width < 100) { width = 100; }
		this.postcode.setPreferredSize(new Dimension(width, 20));
	}
	
	/**
	 * Rebuilds the source combo and both lookup vectors together so their indices stay aligned.
	 * Index 0 is the blank choice with ID 0, followed by sources in name order.
	 */
	private void getAppointmentSources() throws Exception
	{
		appointmentSource.removeAllItems();
		appointmentSourceIDs.removeAllElements();
		appointmentSourceNames.removeAllElements();
		
		appointmentSource.addItem("");
		appointmentSourceIDs.addElement(new Integer(0));
		appointmentSourceNames.addElement("");
		
		String query =
			" select ID," +
			"\t Name" +
			" from" +
			"\t tblAppointmentSource" +
			" order by Name";
		
		try
		{	
			int appointmentSourceID;
			String appointmentSourceName;
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next())
			{
				appointmentSourceID = resultSet.getInt(1);
				appointmentSourceName = resultSet.getString(2);
				// Null names are kept as null in all three lists so positions still line up.
				if (appointmentSourceName != null)
				{
					appointmentSourceName = appointmentSourceName.trim();
				}
				
				appointmentSource.addItem(appointmentSourceName);
				appointmentSourceIDs.addElement(new Integer(appointmentSourceID));
				appointmentSourceNames.addElement(appointmentSourceName);	
			}
			resultSet.close();
		}
		catch (Exception ex) { throw ex; }
		
		appointmentSource.setPreferredSize(new Dimension((int) appointmentSource.getPreferredSize().getWidth(), 20));
	}
	
	/**
	 * Looks up a name by ID through the parallel vectors; indexOf compares Integer values with
	 * equals, so any Integer of the same value matches.
	 */
	private String getAppointmentSourceName(Integer appointmentSourceID)
	{
		String appointmentSourceName = null;
		
		int i = appointmentSourceIDs.indexOf(appointmentSourceID);
		appointmentSourceName = appointmentSourceNames.elementAt(i);
		
		return(appointmentSourceName);
	}
	
	/**
	 * Looks up an ID by name through the parallel vectors. The blank name maps to ID 0, and if two
	 * sources share a name the first one in name order wins.
	 */
	private int getAppointmentSourceID(String appointmentSourceName)
	{
		Integer appointmentSourceID = null;
		
		int i = appointmentSourceNames.indexOf(appointmentSourceName);
		if (i >= 0) { appointmentSourceID = appointmentSourceIDs.elementAt(i); }
		
		return(appointmentSourceID.intValue());
	}
	
	/**
	 * Returns the lowercased text after the last dot, so "List.CSV" gives "csv". It returns null
	 * when there is no dot, when the name starts with its only dot (".csv"), or when the name ends
	 * in a dot.
	 */
	private String getExtension(File f)
	{
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');
		
		if (i > 0 && i < s.length() - 1) { ext = s.substring(i+1).toLowerCase(); }
		return(ext);
	}
	
	// Doubles single quotes so the value can be embedded in an SQL string literal
	private static String escapeSQL(String value)
	{
		// Passing null through lets callers escape optional values; for example, it's becomes
		// it''s.
		if (value == null) { return(value); }
		return(value.replace("'", "''"));
	}
	
	/**
	 * Asks for a target file, limited to single files with a CSV filter. It then passes a snapshot
	 * of every filter, the sort column and direction, and the chosen file to a new
	 * ExportCustomersToCSV.
	 */
	private void exportToCSV() throws Exception
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Choose An Export File");
		fc.setApproveButtonMnemonic('O');
		
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);

		fc.setFileFilter(new CSVFileFilter());
		
		if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION)
		{
			String extension = getExtension(fc.getSelectedFile());
			// A name without an extension, such as "customers", becomes "customers.csv"; a name
			// with any other extension is kept unchanged.
			if (extension == null || extension.equals(""))
			{
				File f = new File(fc.getSelectedFile().getPath() + ".csv");
				fc.setSelectedFile(f);
			}
			
			// The sold value is passed as the raw combo index (0 none, 1 yes, 2 no), and the
			// source as its ID, where 0 means any.
			new ExportCustomersToCSV
				(
					this.accountNumber.getText(),
					this.forenames.getText(),
					this.surname.getText(),
					(String) this.postcode.getSelectedItem(),
					getAppointmentSourceID((String) this.appointmentSource.getSelectedItem()),
					this.appointmentDateFrom.getSelectedDateAsText(),
					this.appointmentDateTo.getSelectedDateAsText(),
					this.soldJob.getSelectedIndex(),
					this.hasRecommended.isSelected(),
					this.wasRecommended.isSelected(),
					this.sortColumn,
					this.sortDirection,
					fc.getSelectedFile()
				);
		}
	}
	
	/**
	 * Opens a details dialog for a page row. It reads the customer ID from the model's key column
	 * and disables previous on row 0 and next on the last row of the current page. For example, on
	 * a full page of 50 rows, row 49 has next disabled.
	 */
	private void customerDetails(int rowID) throws Exception
	{
		// A selection of -1 (nothing selected) falls back to the first row.
		if (rowID < 0) { rowID = 0; }
		long customerID = ((Long)customersModel.getKeyValueAt(rowID, 0)).longValue();
		boolean enablePrevious = true;
		boolean enableNext = true;
		
		if (rowID == 0) { enablePrevious = false; }
		if (rowID == customersModel.getRowCount()-1) { enableNext = false; }
		
		try
		{
			CustomerDetails customerDetails = new CustomerDetails(this);
			customerDetails.find(rowID, customerID, enablePrevious, enableNext);
		}
		catch (Exception e) { throw e; }
	}
	
	/**
	 * Inserts a new row just after the current selection, or at row 0 with none, fills its key and
	 * cells, selects it, and scrolls to it. It returns the row index so the dialog can later pass
	 * it to customerSaved. For example, with row 4 selected the new row becomes row 5.
	 */
	public Integer customerAdded(Long customerID, String accountNumber, String customerName, String address, String contactDetails) throws Exception
	{
		int rowId = 0;
		if (customersTable.getSelectedRowCount() > 0) { rowId = customersTable.getSelectedRow(); rowId++; }
		// addRow fires a full table change, which rebuilds the columns and clears the selection,
		// so the column setup and selection are applied again afterwards.
		customersModel.addRow(rowId);
		
		setColumnSizes();
		setColumnCells();
		
		// The key is set before the visible cells so the row counts as a stored customer for
		// checkDBRow and the details navigation.
		customersModel.setKeyValueAt(customerID, rowId, 0);
		customersModel.setValueAt(accountNumber, rowId, 0);
		customersModel.setValueAt(customerName, rowId, 1);
		customersModel.setValueAt(address, rowId, 2);
		customersModel.setValueAt(contactDetails, rowId, 3);

		customersTable.addRowSelectionInterval(rowId, rowId);

		scrollRowToVisible(rowId);
		
		save();
		
		return(new Integer(rowId));
	}
	
	/**
	 * Overwrites the four visible cells of a row in place with values from the details dialog.
	 * Each setValueAt fires only a cell update, so the column setup survives.
	 */
	public void customerSaved(Integer rowId, Long customerID, String accountNumber, String customerName, String address, String contactDetails) throws Exception
	{
		customersModel.setValueAt(accountNumber, rowId.intValue(), 0);
		customersModel.setValueAt(customerName, rowId.intValue(), 1);
		customersModel.setValueAt(address, rowId.intValue(), 2);
		customersModel.setValueAt(contactDetails, rowId.intValue(), 3);
			
		save();
	}
	
	/**
	 * Moves the selection and the open dialog up one row. Next stays enabled because the row just
	 * left lies below. For example, from row 1 the dialog moves to row 0 with previous disabled.
	 */
	public void previousRecord(CustomerDetails details, Integer rowIdParam) throws Exception
	{
		int rowId = rowIdParam.intValue() - 1;
		
		customersTable.clearSelection();
		customersTable.addRowSelectionInterval(rowId, rowId);
		
		long ID = ((Long)customersModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enablePrevious = true;
		if (rowId == 0) { enablePrevious = false; }
		details.find(rowId, ID, enablePrevious, true);
	}
	
	/**
	 * Moves the selection and the open dialog down one row, disabling next once the last row of
	 * the page is reached.
	 */
	public void nextRecord(CustomerDetails details, Integer rowIdParam) throws Exception
	{
		int rowId = rowIdParam.intValue() + 1;
		
		customersTable.clearSelection();
		customersTable.addRowSelectionInterval(rowId, rowId);
		
		long ID = ((Long)customersModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enableNext = true;
		if (rowId == customersModel.getRowCount()-1) { enableNext = false; }
		details.find(rowId, ID, true, enableNext);
	}
	
	public void keyPressed(KeyEvent ke) {}
	public void keyReleased(KeyEvent ke) {}
	/**
	 * Enter in a filter field goes through Params.navigation.actionFind, not straight to find.
	 */
	public void keyTyped(KeyEvent ke)
	{
		if (ke.getKeyChar() == '\n')
		{		
			Params.navigation.actionFind();
		}
	}
	
	/**
	 * Fills the postcode and source lists, then runs the first search; a failure while filling the
	 * lists is shown, but the search still runs.
	 */
	public void init()
	{
		try { getPostcodes(); getAppointmentSources(); }
		catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		
		find();
	}
	
	/**
	 * Index 0 of both combos is the blank entry added by getPostcodes and getAppointmentSources.
	 * Setting index 0 on an empty combo throws, so init must have filled them first.
	 */
	public void clearFilter()
	{
		accountNumber.setText("");
		forenames.setText("");
		surname.setText("");
		postcode.setSelectedIndex(0);
		appointmentSource.setSelectedIndex(0);
		appointmentDateFrom.setSelectedDate(null);
		appointmentDateTo.setSelectedDate(null);
		soldJob.setSelectedIndex(0);
		hasRecommended.setSelected(false);
		wasRecommended.setSelected(false);
	}
	
	/**
	 * Resets the filters, empties the table and hides the navigation footer without running a
	 * query.
	 */
	public void clear()
	{
		clearFilter();
		customersModel.clear();
		
		setColumnSizes();
		setColumnCells();
		
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	/**
	 * Runs the current filters through the model and updates the table and footer. Wait cursors
	 * are set on the frame, the panel and the header, and are reset at the end even after a query
	 * error.
	 */
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		customersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try
		{
			customersModel.executeQuery();
		}
		catch (Exception e)
		{
			// A query error is reported, and the table is then updated from whatever rows the
			// model holds.
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		setColumnSizes();
		setColumnCells();
		
		// With no matches, the footer is hidden and the status line reports it; otherwise the
		// first row is selected and back is disabled, since a new search starts on the first page.
		if (customersModel.getRowCount() < 1)
		{
			customersModel.clear();
			
			customersModel.clear();
			setColumnSizes();
			setColumnCells();
			
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			customersTable.addRowSelectionInterval(0, 0);
			customersTable.requestFocus();
			
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			
			navigateBack.setEnabled(false);
			
			// Forward is enabled only when loadRecordSet found more rows beyond the first page.
			if (!customersModel.getEndOfRecords()) { navigateForward.setEnabled(true); }
		}
		
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		customersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Commits any cell edit in progress before opening a blank details dialog, so typed text is
	 * not lost. Both editor types used by the table are handled.
	 */
	public void add()
	{
		if(customersTable.isEditing())
		{
			if(customersTable.getCellEditor() instanceof DefaultCellEditor) { ((DefaultCellEditor)customersTable.getCellEditor()).stopCellEditing(); }
			if(customersTable.getCellEditor() instanceof MultiLineCellEditor) { ((MultiLineCellEditor)customersTable.getCellEditor()).stopCellEditing(); }
		}
		
		CustomerDetails customerDetails = new CustomerDetails(this);
		customerDetails.add();
	}
	
	/**
	 * Selects a row and starts editing one cell, deferred through the event queue so it runs after
	 * the current event has been handled.
	 */
	private void editCell(final int row, final int column)
	{
		EventQueue.invokeLater
			(
				new Runnable()
				{
					public void run()
					{
						customersTable.clearSelection();
						customersTable.addRowSelectionInterval(row, row);
					
						customersTable.editCellAt(row, column);
						customersTable.requestFocus();
					
						((DefaultCellEditor)customersTable.getCellEditor(row, column)).getComponent().requestFocus();
					}
				}
			);
	}
	
	/**
	 * Has no body; customerAdded and customerSaved call it after changing the table.
	 */
	public void save()
		throws Exception
	{
	}
	
	/**
	 * Deletes every selected row, from the highest index down, so the indices still to be
	 * processed do not shift. For example, with rows 2 and 5 selected, row 5 goes first, then row
	 * 2. After each deletion the row above is selected, or row 0 if row 0 was deleted.
	 */
	public void delete()
		throws Exception
	{
		if(customersTable.isEditing())
		{
			if(customersTable.getCellEditor() instanceof DefaultCellEditor) { ((DefaultCellEditor)customersTable.getCellEditor()).stopCellEditing(); }
			if(customersTable.getCellEditor() instanceof MultiLineCellEditor) { ((MultiLineCellEditor)customersTable.getCellEditor()).stopCellEditing(); }
		}
		
		int rowId = 0;
		if (customersTable.getSelectedRowCount() > 0)
		{		
			rowId = customersTable.getSelectedRow();
			int selectRows[] = customersTable.getSelectedRows();
			
			for (int i=customersTable.getSelectedRowCount()-1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try
				{ 
					customersModel.deleteRow(rowId); 
				}
				catch (Exception e) { throw e; }
				
				if (customersModel.getRowCount() > 0)
				{
					customersTable.clearSelection();
					if (rowId == 0) { customersTable.addRowSelectionInterval(0, 0); }
					else { customersTable.addRowSelectionInterval(rowId-1, rowId-1); }
				}
			}
		}
		else
		{
			// With nothing selected the call fails with "No Row Selected" instead of deleting
			// anything.
			throw new Exception("No Row Selected");
		}
	}
	
	/**
	 * Reports no pending edits, so callers that check for unsaved changes never need to prompt
	 * here.
	 */
	public boolean modified() { return(false); }
	
	public void dialogClosed() { requestFocus(); }
	
	public void refreshRows() throws Exception
	{
	}
	
	/**
	 * Holds one page of results as two parallel vectors: rows holds the four display strings, and
	 * keys holds the customer ID as a Long in column 0. The paging fields record where the page
	 * sits in the full result.
	 */
	class CustomersModel extends AbstractTableModel
	{
		/**
		 * Full row query with filters and order by, re-run for every page change.
		 */
		String query;
		/**
		 * Same joins and where clause as query, used only for the total shown in the footer label.
		 */
		String countQuery;
		ResultSet resultSet;
		
		String columnNames[] = { "Account No.", "Name", "Address", "Contact Details" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		
		boolean endOfRecords = false;
		
		/**
		 * One-based position of the page's first record in the full result.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Number of result rows consumed through the end of the current page; 0 means nothing has
		 * been read yet.
		 */
		int lastRecordSetRow = 0;
		int numRecords = 0;
		/**
		 * Rows on the current page, which can be fewer than the page size on the last page;
		 * previousRecordSet uses it to step back correctly.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size in rows.
		 */
		int numRecordSetRows = 50;
		
		public CustomersModel()
		{}
		
		/**
		 * Builds the row and count queries from the filter controls and sort state, counts the
		 * matches, resets paging, and loads the first page.
		 */
		public void executeQuery()
			throws Exception
		{
			query =
				" select tblCustomer.ID," +
				"\t     tblCustomer.AccountNumber," +
				"\t     tblCustomer.Salutation," +
				"\t     tblCustomer.Forenames," +
				"\t     tblCustomer.Surname," +
				"        tblAddress.Line1," +
				"        tblAddress.Line2," +
				"        tblAddress.Line3," +
				"        tblAddress.Town," +
				"        tblAddress.County," +
				"        tblAddress.Postcode," +
				"        tblAddress.Country," +
				"\t     tblCustomer.PhoneNumberHome," +
				"\t     tblCustomer.PhoneNumberWork," +
				"\t     tblCustomer.MobileNumber," +
				"\t     tblCustomer.EmailAddress" +
				" from" +
				"   tblCustomer" +
				" left join tblAddress on" +
				"     tblAddress.ID = tblCustomer.AddressID";
			
			countQuery =
				" select count(*)" +
				" from" +
				"   tblCustomer" +
				" left join tblAddress on" +
				"     tblAddress.ID = tblCustomer.AddressID";
			
			// Stays null until a filter applies. The first filter starts the clause with " where"
			// and each later one adds " and", so any combination of filters joins correctly.
			String whereClause = null;
			
			// Text filters match anywhere in the field using like '%value%'. For example, account
			// number 12 matches A120 and 9123.
			if (!Customers.this.accountNumber.getText().equals(""))
			{
				if (whereClause == null) { whereClause = " where tblCustomer.AccountNumber like '%" + escapeSQL(Customers.this.accountNumber.getText()) + "%'"; }
				else { whereClause += " and tblCustomer.AccountNumber like '%" + escapeSQL(Customers.this.accountNumber.getText()) + "%'"; }
			}
			if (!Customers.this.forenames.getText().equals(""))
			{
				if (whereClause == null) { whereClause = " where tblCustomer.Forenames like '%" + escapeSQL(Customers.this.forenames.getText()) + "%'"; }
				else { whereClause += " and tblCustomer.Forenames like '%" + escapeSQL(Customers.this.forenames.getText()) + "%'"; }
			}
			if (!Customers.this.surname.getText().equals(""))
			{
				if (whereClause == null) { whereClause = " where tblCustomer.Surname like '%" + escapeSQL(Customers.this.surname.getText()) + "%'"; }
				else { whereClause += " and tblCustomer.Surname like '%" + escapeSQL(Customers.this.surname.getText()) + "%'"; }
			}
			// The selected item may be null or text typed freely into the non-strict combo; either
			// way it is matched as a substring.
			if (Customers.this.postcode.getSelectedItem() != null && !((String) Customers.this.postcode.getSelectedItem()).equals(""))
			{
				if (whereClause == null) { whereClause = " where tblAddress.Postcode like '%" + escapeSQL((String) Customers.this.postcode.getSelectedItem()) + "%'"; }
				else { whereClause += " and tblAddress.Postcode like '%" + escapeSQL((String) Customers.this.postcode.getSelectedItem()) + "%'"; }
			}
			
			// Index 0 is the blank choice. Any other source keeps customers who have a job with a
			// Type 0 appointment, other than a revisit, from that source.
			if (Customers.this.appointmentSource.getSelectedIndex() > 0)
			{
				String subQuery =
					"select JobID from tblAppointment where " +
					"Type = 0 and " +
					"ReVisit <> 'T' and " +
					"AppointmentSourceID = " + Customers.this.getAppointmentSourceID((String)Customers.this.appointmentSource.getSelectedItem());
				
				if (whereClause == null) { whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))"; }
				else { whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))"; }
			}
			
			// Date bounds are stretched to whole days: the from date starts at 00:00:00 and the to
			// date ends at 23:59:59. The sold condition is added inside the same job subquery, so
			// it applies to the same jobs whose appointments fall in the date range.
			if (!Customers.this.appointmentDateFrom.getSelectedDateAsText().equals(""))
			{
				LightDateTimeField fromDateTime = new LightDateTimeField();
				fromDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
				fromDateTime.setDateTime(Customers.this.appointmentDateFrom.getSelectedDateAsText() + " 00:00:00");
				
				String subQuery =
					"select JobID from tblAppointment where Type = 0 " +
					"and ReVisit <> 'T'";
				
				if (!Customers.this.appointmentDateTo.getSelectedDateAsText().equals(""))
				{
					LightDateTimeField toDateTime = new LightDateTimeField();
					toDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
					toDateTime.setDateTime(Customers.this.appointmentDateTo.getSelectedDateAsText() + " 23:59:59");
				
					// between includes both ends, so appointments created at any time on the to
					// date are included.
					subQuery += " and CreatedDateTime between " + fromDateTime.getDBQueryDateTime() + " and " + toDateTime.getDBQueryDateTime();
				}
				else
				{
					subQuery += " and CreatedDateTime >= " + fromDateTime.getDBQueryDateTime();
				}
				
				if (Customers.this.soldJob.getSelectedIndex() != 0)
				{
					if (Customers.this.soldJob.getSelectedIndex() == booleanValue_YES) // YES
					{
						if (whereClause == null) { whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is not null)"; }
						else { whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is not null)"; }
					}
					else if (Customers.this.soldJob.getSelectedIndex() == booleanValue_NO) // NO
					{
						if (whereClause == null) { whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is null)"; }
						else { whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is null)"; }
					}
				}
				else
				{
					if (whereClause == null) { whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))"; }
					else { whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))"; }
				}
			}
			else if (!Customers.this.appointmentDateTo.getSelectedDateAsText().equals(""))
			{
				LightDateTimeField toDateTime = new LightDateTimeField();
				toDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
				toDateTime.setDateTime(Customers.this.appointmentDateTo.getSelectedDateAsText() + " 23:59:59");
				
				String subQuery =
					"select JobID from tblAppointment where Type = 0 " +
					"and ReVisit <> 'T' and CreatedDateTime <= " + toDateTime.getDBQueryDateTime();
				
				if (Customers.this.soldJob.getSelectedIndex() != 0)
				{
					if (Customers.this.soldJob.getSelectedIndex() == booleanValue_YES) // YES
					{
						if (whereClause == null) { whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is not null)"; }
						else { whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is not null)"; }
					}
					else if (Customers.this.soldJob.getSelectedIndex() == booleanValue_NO) // NO
					{
						if (whereClause == null) { whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is null)"; }
						else { whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is null)"; }
					}
				}
				else
				{
					if (whereClause == null) { whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))"; }
					else { whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))"; }
				}
			}
			
			else if (Customers.this.soldJob.getSelectedIndex() != 0)
			{
				String subQuery =
					"select JobID from tblAppointment where Type = 0 " +
					"and ReVisit <> 'T'";
				// Only index 1 (Yes) or 2 (No) can reach this point, because index 0 skips the
				// branch.
				String saleCondition = (Customers.this.soldJob.getSelectedIndex() == booleanValue_YES) ? " and SaleDate is not null" : " and SaleDate is null";
				
				if (whereClause == null) { whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ")" + saleCondition + ")"; }
				else { whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ")" + saleCondition + ")"; }
			}
			
			// Keeps customers whose ID appears as the recommender on some Type 0 appointment.
			if (Customers.this.hasRecommended.isSelected())
			{
				String subQuery = "select RecommendedByCustomerID from tblAppointment where Type = 0 and RecommendedByCustomerID <> 0";
				
				if (whereClause == null) { whereClause = " where tblCustomer.ID in (" + subQuery + ")"; }
				else { whereClause += " and tblCustomer.ID in (" + subQuery + ")"; }
			}
			// Keeps customers who own a job whose Type 0 appointment names a non-zero recommender.
			if (Customers.this.wasRecommended.isSelected())
			{
				String subQuery = "select JobID from tblAppointment where Type = 0 and RecommendedByCustomerID <> 0";
				
				if (whereClause == null) { whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))"; }
				else { whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))"; }
			}
			
			// The same clause goes on both queries, so the count matches the rows the row query
			// can return.
			if (whereClause != null)
			{
				query += whereClause;
				countQuery += whereClause;
			}
			
			// Only columns 0 to 2 map to a sort field. The Name column sorts by surname, not by
			// the formatted name shown, and any other column leaves the order to the database.
			if (Customers.this.sortColumn == 0) { query += " order by tblCustomer.AccountNumber " + Customers.this.sortDirection; }
			if (Customers.this.sortColumn == 1) { query += " order by tblCustomer.Surname " + Customers.this.sortDirection; }
			if (Customers.this.sortColumn == 2) { query += " order by tblAddress.Line1 " + Customers.this.sortDirection; }
			
			// A failed count is shown but does not stop the page load; numRecords then keeps its
			// previous value.
			try { getNumRecords(); }
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// Resetting lastRecordSetRow to 0 and clearing endOfRecords makes nextRecordSet skip
			// nothing and read from the first row.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			
			endOfRecords = false;
				
			try
			{
				nextRecordSet();
			}
			catch (Exception e) { throw e; }	
		}
		
		/**
		 * Stores the count from countQuery in numRecords; if the query returns no row, the old
		 * value is kept.
		 */
		public void getNumRecords()
			throws Exception
		{
			try
			{	
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				
				if (resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}	
				
				resultSet.close();
			}
			catch (Exception ex) { throw ex; }
		}
		
		/**
		 * Loads the page after the current one by re-running the full query and skipping the
		 * lastRecordSetRow rows already shown. It does nothing at the end of the records, or when
		 * Params.navigation.saveModifications returns false. For example, after the first full
		 * page lastRecordSetRow is 50; the loop skips 50 rows, leaving firstRecordSetRow at 51,
		 * and loadRecordSet reads rows 51 to 100, raising lastRecordSetRow to 100.
		 */
		public void nextRecordSet()
			throws Exception
		{
			if (endOfRecords) { return; }
			
			if (!Params.navigation.saveModifications()) { return; }
			
			// New vectors, not cleared ones, are assigned before the load so the old page is fully
			// replaced.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);						
			}
			catch (Exception ex) { throw ex; }
					
			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			
			try { loadRecordSet(); }
			catch (Exception e) { throw e; }
			
			resultSet.close();
		}
		
		/**
		 * Loads the page before the current one. It re-runs the query and skips to
		 * lastRecordSetRow minus the rows on the current page minus one page size. With first 101,
		 * last 120 and 20 current rows, it skips 120 - 70 = 50 rows, sets last to 50, and reloads
		 * rows 51 to 100. From the second page (last 100, 50 current rows) it skips 0 rows and
		 * reloads rows 1 to 50.
		 */
		public void previousRecordSet()
			throws Exception
		{
			if (firstRecordSetRow == 1) { return; }
			
			if (!Params.navigation.saveModifications()) { return; }
			
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);						
			}
			catch (Exception ex) { throw ex; }
					
			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;
				
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// lastRecordSetRow now equals the number of skipped rows; loadRecordSet adds the
				// rows it reads back onto it.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}
			
			try { loadRecordSet(); }
			catch (Exception e) { throw e; }
			
			resultSet.close();
		}
		
		/**
		 * Reads up to one page of rows from the open result set, trims and formats each one into
		 * the four display strings, and records the customer ID as its key. It then refreshes the
		 * table and the footer label.
		 */
		private void loadRecordSet() throws Exception
		{
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (resultSet.next())
				{
					long ID = resultSet.getLong(1);
					String accountNumber = resultSet.getString(2);
					String salutation = resultSet.getString(3);
					String forenames = resultSet.getString(4);
					String surname = resultSet.getString(5);
					String addressLine1 = resultSet.getString(6);
					String addressLine2 = resultSet.getString(7);
					String addressLine3 = resultSet.getString(8);
					String addressTown = resultSet.getString(9);
					String addressCounty = resultSet.getString(10);
					String addressPostcode = resultSet.getString(11);
					String addressCountry = resultSet.getString(12);
					String phoneNumberHome = resultSet.getString(13);
					String phoneNumberWork = resultSet.getString(14);
					String mobileNumber = resultSet.getString(15);
					String emailAddress = resultSet.getString(16);
					
					if (accountNumber != null) { accountNumber = accountNumber.trim(); }
					if (salutation != null) { salutation = salutation.trim(); }
					if (forenames != null) { forenames = forenames.trim(); }
					if (surname != null) { surname = surname.trim(); }
					if (addressLine1 != null && !addressLine1.equals("")) { addressLine1 = addressLine1.trim(); }
					if (addressLine2 != null && !addressLine2.equals("")) { addressLine2 = addressLine2.trim(); }
					if (addressLine3 != null && !addressLine3.equals("")) { addressLine3 = addressLine3.trim(); }
					if (addressTown != null && !addressTown.equals("")) { addressTown = addressTown.trim(); }
					if (addressCounty != null && !addressCounty.equals("")) { addressCounty = addressCounty.trim(); }
					if (addressPostcode != null && !addressPostcode.equals("")) { addressPostcode = addressPostcode.trim(); }
					if (addressCountry != null && !addressCountry.equals("")) { addressCountry = addressCountry.trim(); }
					if (phoneNumberHome != null) { phoneNumberHome = phoneNumberHome.trim(); }
					if (phoneNumberWork != null) { phoneNumberWork = phoneNumberWork.trim(); }
					if (mobileNumber != null) { mobileNumber = mobileNumber.trim(); }
					if (emailAddress != null) { emailAddress = emailAddress.trim(); }
					
					// The name and address layouts come from Params.formatName and
					// Params.formatAddress; the multi-line renderer on the Address column shows
					// whatever line breaks they produce.
					String customerName = Params.formatName(salutation, forenames, surname);
					String customerAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);
					
					// One line per non-empty value in the order home, work, mobile, email. For
					// example, a customer with only home and mobile numbers gets two lines: "Home:
					// ..." then "Mobile: ...".
					String contactDetails = "";
					if (phoneNumberHome != null && !phoneNumberHome.equals(""))
					{
						if (!contactDetails.equals("")) { contactDetails += "\n"; }
						contactDetails += "Home: " + phoneNumberHome;
					}
					if (phoneNumberWork != null && !phoneNumberWork.equals(""))
					{
						if (!contactDetails.equals("")) { contactDetails += "\n"; }
						contactDetails += "Work: " + phoneNumberWork;
					}
					if (mobileNumber != null && !mobileNumber.equals(""))
					{
						if (!contactDetails.equals("")) { contactDetails += "\n"; }
						contactDetails += "Mobile: " + mobileNumber;
					}
					if (emailAddress != null && !emailAddress.equals(""))
					{
						if (!contactDetails.equals("")) { contactDetails += "\n"; }
						contactDetails += "Email:   " + emailAddress;
					}
					
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(accountNumber);
					newRow.addElement(customerName);
					newRow.addElement(customerAddress);
					newRow.addElement(contactDetails);
					rows.addElement(newRow);
					
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(ID));
					keys.addElement(newKey);
					
					numCurrentSetRows++;
					
					// Advances with each row read, so it marks the end of the current page in the
					// full result.
					lastRecordSetRow++;	
				}
				else
				{
					// A short page means the result has run out, so forward navigation is turned
					// off.
					endOfRecords = true;
					break;
				}
			}
			
			// After a full page, one more row is read just to see if any remain. Consuming that
			// row does no harm, because the result set is closed and the next page re-runs the
			// query.
			if (!endOfRecords && !resultSet.next()) { endOfRecords = true; }
			
			// A null event tells the table that everything changed, so it rebuilds its columns and
			// clears the selection; this is why callers reapply widths, renderers and selection.
			try { fireTableChanged(null); } // notify everyone that we have a new table.
			catch (Exception e) { }
			
			// getNumRecordSetRows returns numRecords, the total from the count query; for example,
			// the second full page of 120 matches reads "Records 51 to 100 [of 120]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
		/**
		 * Empties the page without touching the paging counters or the footer label.
		 */
		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
						
			try { fireTableChanged(null); } // notify everyone that we have a new table.
			catch (Exception e) { }
		}
		
		/**
		 * Inserts a blank row and a null key at the given index. The null key makes checkDBRow
		 * treat the row as not yet stored until customerAdded sets the ID.
		 */
		public void addRow(int rowId)
		{
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			
			try { fireTableChanged(null); } // notify everyone that we have a new table.
			catch (Exception e) { }
		}
		
		/**
		 * Deletes the customer from the database through Customer.deleteCustomer, but only if the
		 * key is found in tblCustomer, and then removes the row from both vectors. If the database
		 * delete throws, the row stays in the table.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				if (checkDBRow(rowId))
				{
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					
					try {	Customer.deleteCustomer(ID); }
					catch (Exception ex) { throw ex; }
				}
			}
			catch (Exception e) { throw e; }
			
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			
			fireTableRowsDeleted(rowId, rowId);
		}
		
		/**
		 * Reports whether the row's key matches an existing tblCustomer ID; a null key returns
		 * false without querying.
		 */
		private boolean checkDBRow(int rowId)
			throws Exception
		{
			boolean DBrecord = false;
			
			if (getKeyValueAt(rowId, 0) != null)
			{
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				
				try
				{
					String query =
						" select 0" +
						" from" +
						"   tblCustomer" +
						" where" +
						"  ID = "+ID;
					
					resultSet = DatabaseManager.executeQuery("db_statement", query);
									
					if (resultSet.next())
					{
						DBrecord = true;
					}
					
					resultSet.close();
				}
				catch (Exception ex) { throw ex; }
			}
			
			return(DBrecord);
		}
		
		/**
		 * These getters feed the navigation buttons and the footer label; getNumRecordSetRows
		 * returns the total match count, not the page size.
		 */
		public int getFirstRecordSetRow() { return(firstRecordSetRow); }
		public int getLastRecordSetRow() { return(lastRecordSetRow); }
		public int getNumCurrentSetRows() { return(numCurrentSetRows); }
		public int getNumRecordSetRows() { return(numRecords); }
		public boolean getEndOfRecords() { return(endOfRecords); }
	
		public int getColumnCount() { return columnNames.length; }
		public int getRowCount() { return rows.size(); }
		public String getColumnName(int column) { if (columnNames[column] != null) { return columnNames[column]; } else { return ""; }
		}
		public Class getColumnClass(int column)
		{
			if (column == 0) { return String.class; }
			if (column == 1) { return String.class; }
			if (column == 2) { return String.class; }
			if (column == 3) { return String.class; }
			return Object.class;
		}
		
		/**
		 * Only Address and Contact Details are editable, which is what routes clicks in those
		 * columns to the multi-line editors.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (column != 0 && column != 1) { return true; }
			return false;
		}
		
		/**
		 * Only column 0, the customer ID, exists in each key row; an index past the page size
		 * throws.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> whichKey = keys.elementAt(aRow);
			return whichKey.elementAt(aColumn);
		}
		
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> whichRow = rows.elementAt(aRow);
			return whichRow.elementAt(aColumn);
		}
		
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> curKeyRow = keys.elementAt(row);
			curKeyRow.setElementAt(value, column);
		}
		
		/**
		 * Fires a single-cell update, not a full table change, so column widths, renderers and
		 * selection are kept.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			Vector<Object> curRow = rows.elementAt(row);
			
			curRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
	
	/**
	 * Used by the export file chooser: directories are always accepted so the user can browse, and
	 * files are shown only when getExtension gives "csv", which it lowercases, so ".CSV" also
	 * matches.
	 */
	public class CSVFileFilter extends FileFilter
	{
		public boolean accept(File f) 	
		{
			if (f.isDirectory()) { return true; }
			String extension = getExtension(f);
			
			if (extension != null)
			{
				if (extension.equals("csv")) { return true; }
				else { return false; }
			}
			// Files with no usable extension are hidden from the list.
			return false;
		}
		
		public String getDescription() { return("CSV Files (*.csv)"); }
	}
}
