/*
 * A Swing screen that lists tasks from the database in pages of 50 rows. The list is filtered by
 * date, user, job reference, customer name and closed status, and sorted by clicking a column
 * header. find() asks the inner TasksModel to build a select query and a count query straight from
 * the filter controls, and loadRecordSet then fills two parallel vectors: rows holds the six
 * visible cells and keys holds the hidden values for each task. Double-click or Enter opens a
 * TaskDetails dialog, which calls back saveDetails; that writes into both vectors and marks rows
 * modified, and TasksModel.save later inserts or updates each modified row in tblTask. The back
 * and forward buttons re-run the whole query and step over rows already seen, so paging depends on
 * the query returning rows in the same order each time.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// =========================================================================
// Class definition.
// =========================================================================

class Tasks extends JPanel implements ApplicationScreenInterface
{
	// ===============================================================
	// Variables.
	// ===============================================================
	
	// -------------------------------------------------------
	// Object variables.
	// -------------------------------------------------------
	
	// Task detail modes.

	public static final byte VIEW_TASK = 0;
	/**
	 * These two modes are passed to taskDetail and TaskDetails. taskDetail checks the row range
	 * only for VIEW_TASK, and saveDetails inserts an empty row only for CREATE_TASK.
	 */
	public static final byte CREATE_TASK = 1;

	// Panel controls.
	
	private TasksModel tasksModel = new TasksModel();
	/**
	 * The table displays only the model's rows vector. The parallel keys vector stays hidden and
	 * is reached through getKeyValueAt.
	 */
	private JTable tasksTable = new JTable(tasksModel);
	private JScrollPane tasksTableScrollPane = new JScrollPane(tasksTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * sortColumn is a model column index from 0 to 5, and executeQuery maps each value to its own
	 * order by clause. sortDirection is appended to the SQL as text, so it must only ever hold
	 * "asc" or "desc".
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	/**
	 * selectedRow follows the lowest selected index reported by the selection listener.
	 * previousSelectedRow keeps the value from before the latest selection event. The Enter
	 * handlers use it because the table's standard Enter action moves the selection down a row
	 * before keyTyped is delivered.
	 */
	private int selectedRow = 0;	// Select first row on table display.
	private int previousSelectedRow = 0;

	// Detail window object.
	
	private TaskDetails details;
	
	// Filter criteria controls.
	
	private JCheckBox applyDateFilter = new JCheckBox(" Tasks for:", true);
	private ButtonGroup dateGroup = new ButtonGroup();
	private JRadioButton dateToday = new JRadioButton(" Today", true);
	private JRadioButton dateThisWeek = new JRadioButton(" This week", false);
	private JRadioButton dateRange = new JRadioButton(" From: ", false);
	/**
	 * Item 0 of this combo is the empty entry that getUsers adds. A selected index of 0 (or -1
	 * when nothing is selected) adds no user condition to the query.
	 */
	private JComboBox user = new JComboBox();
	private TextField jobReference = new TextField(5);
	private TextField customerForenames = new TextField(10);
	private TextField customerSurname = new TextField(10);
	private JCheckBox showClosedTasks = new JCheckBox(" Show closed", false);
	/**
	 * The two date pickers are created inside setupFilterPanel1, after the radio-button listeners
	 * that refer to them are registered. Those listeners only run on later user actions, by which
	 * time both pickers exist.
	 */
	private JDatePicker dateFrom;
	private JDatePicker dateTo;

	// User lists.

	private Vector userIDs = new Vector();
	private Vector userNames = new Vector();
	
	// ===============================================================
	// Constructor methods.
	// ===============================================================

	// ---------------------------------------------------------------
	// Method:		Tasks.
	// Description: Constructor.
	// ---------------------------------------------------------------

	Tasks()
	{
		// The filter panels are built first because they create the date pickers. resultsTable
		// then configures the table that is already bound to the model, and the navigation panel
		// creates the paging buttons. No query runs here; init() loads the users and calls find.
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new GridLayout(2, 0, 0, 0));
		filterPanel.add(setupFilterPanel1());
		filterPanel.add(setupFilterPanel2());
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		// Setup control panel.
		
		setLayout(new BorderLayout(0, 10));
		add(filterPanel, BorderLayout.NORTH);
		add(tasksTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	// ===============================================================
	// Component setup methods.
	// ===============================================================

	// ---------------------------------------------------------------
	// Method:		setupFilterPanel1.
	// Description: Initialise filter panel 1.
	// ---------------------------------------------------------------

	private JPanel setupFilterPanel1()
	{
		// Choosing Today clears both pickers. executeQuery builds today's date from
		// Params.getCurrentDate in this case and does not read the pickers at all.
		dateToday.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (dateToday.isSelected())
				{
					dateFrom.setSelectedDate(null);
					dateTo.setSelectedDate(null);

				}
			}
		});

		dateThisWeek.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (dateThisWeek.isSelected())
				{
					try
					{
						// This steps back one day at a time until Sunday and forward until
						// Saturday. For example, on a Wednesday DAY_OF_WEEK is 4, so the from date
						// moves back 3 days to Sunday (1) and the to date moves forward 3 days to
						// Saturday (7). On a Sunday the from date stays put, and on a Saturday the
						// to date does. Any exception leaves the pickers as they were, and no
						// search is started from here.
						Calendar from = Params.getCurrentDate();
						while (from.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY)
						{
							from.add(Calendar.DATE, -1);
						}
						Calendar to = Params.getCurrentDate();
						while (to.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY)
						{
							to.add(Calendar.DATE, 1);
						}

						dateFrom.setSelectedDate(from.getTime());
						dateTo.setSelectedDate(to.getTime());
					}

					catch (Exception e1)
					{
					}
				}
			}
		});

		// Choosing From: leaves the pickers holding whatever they already contain. executeQuery
		// reads both of them whenever dateRange is selected.
		dateRange.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		});

		// commitEdit is overridden so that, when the month or year field of the picker's date
		// model has not been set, the current month or year is filled in before the normal commit
		// runs. A failure reading the current date is swallowed and leaves that field unset.
		dateFrom = new JDatePicker()
		{
			public void commitEdit()
			{
				if(!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e)
					{
					}
				}
				if(!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e)
					{
					}
				}
				super.commitEdit();
			}
		};
		dateFrom.setPreferredSize(new Dimension(100, 20));
		dateFrom.setEditable(true);

		// This is the same commitEdit override as for dateFrom; any change to one should be
		// matched in the other.
		dateTo = new JDatePicker()
		{
			public void commitEdit()
			{
				if(!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e)
					{
					}
				}
				if(!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e)
					{
					}
				}
				super.commitEdit();
			}
		};
		dateTo.setPreferredSize(new Dimension(100, 20));
		dateTo.setEditable(true);

		// Toggling the date filter enables or disables all five date controls together, then calls
		// find so the table follows the checkbox at once. The text fields and the closed checkbox
		// register no search listener here.
		applyDateFilter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)

			{
				if (applyDateFilter.isSelected())
				{
					dateToday.setEnabled(true);
					dateThisWeek.setEnabled(true);
					dateRange.setEnabled(true);
					dateFrom.setEnabled(true);
					dateTo.setEnabled(true);
				}

				else
				{
					dateToday.setEnabled(false);
					dateThisWeek.setEnabled(false);
					dateRange.setEnabled(false);
					dateFrom.setEnabled(false);
					dateTo.setEnabled(false);
				}

				find();
			}
		});

		// Setup display.

		dateGroup.add(dateToday);
		dateGroup.add(dateThisWeek);
		dateGroup.add(dateRange);
		user.setEditable(false);
		user.setBackground(Color.white);
		user.setFont(user.getFont().deriveFont(Font.PLAIN));

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(applyDateFilter);
		filterPanel.add(dateToday);
		filterPanel.add(dateThisWeek);
		filterPanel.add(dateRange);
		filterPanel.add(dateFrom);
		filterPanel.add(new JLabel("  to: "));
		filterPanel.add(dateTo);

		// The user combo is shown only when Params.securityEnabled is set. executeQuery still
		// reads it either way, and init selects the current user in it even when it is hidden.
		if (Params.securityEnabled)
		{
			filterPanel.add(new JLabel("    User: "));
			filterPanel.add(user);
		}

		filterPanel.add(new JLabel("    "));
		filterPanel.add(showClosedTasks);

		return filterPanel;
	}

	// ---------------------------------------------------------------
	// Method:		setupFilterPanel2.
	// Description: Initialise filter panel 2.
	// ---------------------------------------------------------------

	private JPanel setupFilterPanel2()
	{
		// This is the second filter row. Each non-empty text field here adds a like '%text%'
		// condition in executeQuery.
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Job reference: "));
		filterPanel.add(jobReference);
		filterPanel.add(new JLabel("    Job reference: "));
		filterPanel.add(jobReference);
		filterPanel.add(new JLabel("     Customer name: "));
		filterPanel.add(customerForenames);
		filterPanel.add(new JLabel("  "));
		filterPanel.add(customerSurname);

		return filterPanel;
	}

	// ---------------------------------------------------------------
	// Method:		resultsTable.
	// Description: Initialise results table.
	// ---------------------------------------------------------------

	private void resultsTable()
	{
		// The row height is tripled to fit the three-line job column that loadRecordSet builds
		// (reference, customer name, address). With the usual 16-pixel rows this gives 48 pixels.
		tasksTable.setPreferredScrollableViewportSize(new Dimension(710, 325));
		tasksTableScrollPane.setPreferredSize(new Dimension(720, 370));
		setColumnSizes();
		setColumnCells();
		tasksTable.setShowHorizontalLines(false);
		tasksTable.setRowHeight(tasksTable.getRowHeight() * 3);
		JTableHeader th = tasksTable.getTableHeader();

		// getColumnIndexAtX returns -1 for a click outside any column, and that case is ignored.
		// The view index is converted to a model index so that a dragged column still sorts by the
		// right field. Clicking the same column again flips between asc and desc, while a new
		// column starts at asc. find then re-queries from the first page, because sorting happens
		// in the SQL and not in the table.
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = tasksTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = tasksTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1)
				{
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc"))
						{
							sortDirection = "desc";
						}

						else
						{
							sortDirection = "asc";
						}
					}

					else
					{
						sortDirection = "asc";
					}

					sortColumn = column;
					find();
				}
			}
		});

		// getMinSelectionIndex returns -1 when the selection is cleared. taskDetail rejects -1 in
		// view mode, so no dialog opens.
		tasksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});

		// A double-click opens the row that is currently selected in view mode.
		tasksTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					taskDetail(VIEW_TASK, selectedRow);
				}
			}
		});

		// Enter opens previousSelectedRow, which is the row selected before the table's own Enter
		// handling moved the selection down.
		tasksTable.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
					taskDetail(VIEW_TASK, previousSelectedRow);
				}
			}
		});
	}

	// ---------------------------------------------------------------
	// Method:		setupNavigationPanel.
	// Description: Initialise navigation panel.
	// ---------------------------------------------------------------

	private JPanel setupNavigationPanel()
	{
		// Navigation bar.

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

		// After loading the previous page, the column setup is reapplied, because loadRecordSet
		// fires a null table event that makes JTable rebuild its columns. Back stays enabled
		// unless the page now starts at record 1, and forward unless the last record has been
		// reached. Any error is reported in a message box.
		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					tasksModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					tasksTable.addRowSelectionInterval(0, 0);
					tasksTable.requestFocus();

					// Enable navigation buttons.

					if (tasksModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					
					else
					{
						navigateBack.setEnabled(true);
					}

					if (tasksModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					
					else
					{
						navigateForward.setEnabled(true);
					}
				}

				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// This mirrors the back handler. After nextRecordSet, endOfRecords tells whether a further
		// page exists and so whether forward stays enabled.
		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					tasksModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					tasksTable.addRowSelectionInterval(0, 0);
					tasksTable.requestFocus();

					// Enable navigation buttons.

					if (tasksModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					
					else
					{
						navigateBack.setEnabled(true);
					}

					if (tasksModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					
					else
					{
						navigateForward.setEnabled(true);
					}
				}

				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// The label showing the record range sits on the left and the two buttons on the right,
		// each in one of two equal grid cells.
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

	// ---------------------------------------------------------------
	// Method:		setColumnSizes.
	// Description: Set the column sizes for a screen's results table.
	// ---------------------------------------------------------------

	private void setColumnSizes()
	{
		// The widths are set by model column: date 80, time 30, type 50, job 400, user 100 and
		// closed 50. These add up to 710, the width given to the viewport. This must be rerun
		// after every fireTableChanged(null), because JTable treats a null event as a structure
		// change and recreates its columns, dropping their widths and renderers.
		TableColumn column = null;
		column = tasksTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = tasksTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(30);
		column = tasksTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(50);
		column = tasksTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(400);
		column = tasksTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);
		column = tasksTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(50);
	}

	// ---------------------------------------------------------------
	// Method:		setColumnCells.
	// Description: Set the column cell types for a screen's results 
	//				table.
	// ---------------------------------------------------------------

	private void setColumnCells()
	{
		// The header renderer is shared by all columns, so it gets one tooltip and centred text.
		// The instanceof check is there because a look and feel may supply a different renderer
		// type.
		TableCellRenderer headerRenderer = tasksTable.getTableHeader().getDefaultRenderer();

		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Tasks");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;
		
		// Column 0: Task date. (string)

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date of task");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		// Column 1: Task time. (string)

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Time of task");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		// Column 2: Task type. (string)

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Type of task");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		// Column 3: Job details. (string: CRN, customer name, address)
		
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Job");
		tasksTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Job", false, false);
		editor.setFont(editor.getFont().deriveFont(11.0f));
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					taskDetail(VIEW_TASK, selectedRow);
				}
			}
		});
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
					taskDetail(VIEW_TASK, previousSelectedRow);
				}
			}
		});
		tasksTable.getColumnModel().getColumn(3).setCellEditor(editor);

		// Column 4: User assigned to task. (string)
		
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tasksTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		
		// Column 5: Task closure status. (boolean)

		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Closed");
		tasksTable.getColumnModel().getColumn(5).setCellRenderer(checkBoxRenderer);
	}

	// ---------------------------------------------------------------
	// Method:		getUserName.
	// Description: Get user name for a given user ID.
	//
	// Parameters	Description
	// ----------	-----------
	// userID		The user ID.
	// ---------------------------------------------------------------

	private String getUserName(String userID)
	{
		// A null ID is treated as the empty string, which matches index 0. An ID that is not in
		// the list gives "". For example, with IDs ["", "A1"] and names ["", "Ann"],
		// getUserName("A1") returns "Ann".
		String userName = "";

		if (userID == null)
		{
			userID = "";
		}

		int i = userIDs.indexOf(userID);

		if (i >= 0)
		{
			userName = (String) userNames.elementAt(i);
		}

		return userName;
	}

	// ---------------------------------------------------------------
	// Method:		getUserID.
	// Description: Get user ID for a given user name.
	//
	// Parameters	Description
	// ----------	-----------
	// userName		The user name.
	// ---------------------------------------------------------------

	private String getUserID(String userName)
	{
		// This is the reverse of getUserName. If two users share a name, indexOf returns the first
		// match, so the ID of the first one in UserName order is used.
		String userID = "";

		if (userName == null)
		{
			userName = "";
		}

		int i = userNames.indexOf(userName);

		if (i >= 0)
		{
			userID = (String) userIDs.elementAt(i);
		}

		return userID;
	}

	// ---------------------------------------------------------------
	// Method:		getUsers.
	// Description: Get system user details from the database.
	// ---------------------------------------------------------------

	private void getUsers() throws Exception
	{
		// The combo and both lists are cleared together so they stay aligned index for index. The
		// empty entry is seeded at index 0 before rows are loaded in UserName order.
		user.removeAllItems();
		userIDs.removeAllElements();
		userNames.removeAllElements();
		user.addItem("");
		userIDs.addElement("");
		userNames.addElement("");

		String query = " select UserID," + "\t UserName from" + "\t tblUser order by UserName";

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next())
			{
				// IDs and names are trimmed so that the combo's items and the lookups match the
				// lists exactly. Null values are stored as they are.
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);

				if (userID != null)
				{
					userID = userID.trim();
				}

				if (userName != null)
				{
					userName = userName.trim();
				}

				user.addItem(userName);
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}

			resultSet.close();
		}

		catch (Exception ex)
		{
			throw ex;
		}

		// The height is fixed at 21, while the width computed from the loaded names is kept. Any
		// query error has already propagated before this line runs.
		user.setPreferredSize(new Dimension((int) user.getPreferredSize().getWidth(), 21));
	}

	// ===============================================================
	// Utility methods.
	// ===============================================================

	// ---------------------------------------------------------------
	// Method:		taskDetail.
	// Description: Display task details window.
	//
	// Parameters	Description
	// ----------	-----------
	// mode			The setup mode (CREATE_TASK or VIEW_TASK).
	// rowId		The selected task row.
	// ---------------------------------------------------------------

	private void taskDetail(byte mode, int rowId)
	{
		// View mode needs a real row. A -1 from a cleared selection, or an index past the end,
		// returns without opening anything. Create mode skips this check.
		if (mode == VIEW_TASK && (rowId < 0 || rowId >= tasksModel.getRowCount()))
		{
			return;
		}

		// These field objects act as format converters. The displayed date string is parsed, then
		// its text is joined with the displayed time to parse the time. setShowDatePart(false)
		// limits the time field's text to the time part.
		LightDateField taskDate = new LightDateField();
		LightDateTimeField taskTime = new LightDateTimeField();
		taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		taskTime.setShowDatePart(false);

		if (details != null)
		{
			details.close();
		}

		// The row being opened is reselected, so the highlight matches the dialog even when it was
		// opened from the editor or by Enter.
		if (tasksModel.getRowCount() > 0)
		{
			tasksTable.clearSelection();
			tasksTable.addRowSelectionInterval(rowId, rowId);
		}

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		tasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (mode == VIEW_TASK)
		{
			// Values are read from both vectors. Keys 1 to 9 hold job ID, type, duration, user ID,
			// notes, reminder flag, reminder minutes, dismissed flag and notes history; display
			// columns 3 and 5 hold the job text and the closed flag. The casts rely on
			// loadRecordSet and saveDetails storing Long, Integer and Boolean objects. The task ID
			// in key 0 is not passed on; the row index identifies the task instead.
			long jobID = ((Long) tasksModel.getKeyValueAt(rowId, 1)).longValue();
			String jobDetails = (String) tasksModel.getValueAt(rowId, 3);
			int taskType = ((Integer) tasksModel.getKeyValueAt(rowId, 2)).intValue();

			try
			{
				// A parse failure is ignored, and the dialog then receives whatever the field
				// holds.
				taskDate.setDate((String) tasksModel.getValueAt(rowId, 0));
			}

			catch (Exception e)
			{
			}

			try
			{
				taskTime.setDateTime(taskDate.getText() + " " + (String) tasksModel.getValueAt(rowId, 1));
			}

			catch (Exception e)
			{
			}

			int taskDuration = ((Integer) tasksModel.getKeyValueAt(rowId, 3)).intValue();
			String userID = (String) tasksModel.getKeyValueAt(rowId, 4);
			boolean closed = ((Boolean) tasksModel.getValueAt(rowId, 5)).booleanValue();
			String taskNotes = (String) tasksModel.getKeyValueAt(rowId, 5);
			boolean reminder = ((Boolean) tasksModel.getKeyValueAt(rowId, 6)).booleanValue();
			int reminderValue = ((Integer) tasksModel.getKeyValueAt(rowId, 7)).intValue();
			boolean reminderDismissed = ((Boolean) tasksModel.getKeyValueAt(rowId, 8)).booleanValue();
			String taskNotesHistory = (String) tasksModel.getKeyValueAt(rowId, 9);
			// TaskDetails is given this screen, the mode and the row. It hands the mode and row
			// back through saveDetails(Byte, Integer) and dialogClosed.
			details = new TaskDetails(this, mode, rowId, Params.frame);
			details.viewDetails(jobID, jobDetails, taskType, taskDate.getDate(), taskTime.getDateTime(), taskDuration, userID, taskNotes, reminder, reminderValue, reminderDismissed, closed, taskNotesHistory);
		}

		else if (mode == CREATE_TASK)
		{
			// Create mode opens an empty dialog. The row passed is only handed back later; the
			// insert position is worked out in saveDetails.
			details = new TaskDetails(this, mode, rowId, Params.frame);
			details.addDetails();
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		tasksTable.setCursor(Cursor.getDefaultCursor());
	}

	// ===============================================================
	// Call-back methods to support TaskDetails dialog.
	// ===============================================================

	// ---------------------------------------------------------------
	// Method:		dialogClosed.
	// Description: Called by TaskDetails when its dialog is closed.
	// ---------------------------------------------------------------

	public void dialogClosed(Byte taskModeParam, Integer rowParam)
	{
		// The column setup is reapplied and the dialog reference dropped, so the next taskDetail
		// or add has no dialog to close.
		setColumnSizes();
		setColumnCells();
		details = null;
	}

	// ---------------------------------------------------------------
	// Method:		saveDetails.
	// Description: Called by TaskDetails to save its details.
	//
	// Parameters	Description
	// ----------	-----------
	// modeParam	The current setup mode (CREATE_TASK or VIEW_TASK).
	// rowParam		The selected task row.
	// ---------------------------------------------------------------

	public void saveDetails(Byte modeParam, Integer rowParam)
	{
		// This callback unwraps the boxed mode and row and reports any error in a message box
		// instead of passing it back to the dialog.
		byte mode = modeParam.byteValue();
		int row = rowParam.intValue();

		try
		{
			saveDetails(mode, row);
		}

		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	// ---------------------------------------------------------------
	// Method:		saveDetails.
	// Description: Get data from the TaskDetails dialog and save it.
	//				If the dialog requests a follow-up task, a further 
	//				row is added for it.
	//
	// Parameters	Description
	// ----------	-----------
	// mode			The current setup mode (CREATE_TASK or VIEW_TASK).
	// row			The selected task row.
	// ---------------------------------------------------------------

	private void saveDetails(byte mode, int row) throws Exception
	{
		// The dialog's date and time come back as strings. They are run through the same field
		// objects as in taskDetail, so the table shows them in the display format.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		tasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		LightDateField taskDate = new LightDateField();
		LightDateTimeField taskTime = new LightDateTimeField();
		taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		taskTime.setShowDatePart(false);

		long jobID = details.getJobID();
		String jobDetails = details.getJobDetails();
		int taskType = details.getTaskType();
		taskDate.setDate(details.getTaskDate());
		taskTime.setDateTime(details.getTaskTime());
		int taskDuration = details.getTaskDuration();
		String userID = details.getUserID();
		String userName = details.getUserName();
		String taskNotes = details.getTaskNotes();
		boolean reminder = details.getReminder();
		int reminderValue = details.getReminderValue();
		boolean reminderDismissed = details.getReminderDismissed();
		boolean closed = details.getClosed();
		String taskNotesHistory = details.getTaskNotesHistory();
		// rowId defaults to 0, so in create mode with no selection the new task goes to the top.
		// Otherwise it goes just below the selection. For example, with row 4 selected it is
		// inserted at 5, rows from 5 down shift by one, and addRow moves any modified indices of 5
		// or more up by one.
		int rowId = 0;

		// Insert new or update existing row.

		if (mode == CREATE_TASK)
		{
			if (tasksTable.getSelectedRowCount() > 0)
			{
				rowId = tasksTable.getSelectedRow();
				rowId++;
			}

			tasksModel.addRow(rowId);    // Insert empty row.
		}

		else
		{
			rowId = row;
		}

		// Populate template grid row.

		tasksModel.setValueAt(taskDate.getText(), rowId, 0);    // Task date.
		tasksModel.setValueAt(taskTime.getText(), rowId, 1);    // Task time.
		// taskTypes is indexed by the numeric type code, so the code must be a valid index into
		// that array.
		tasksModel.setValueAt(TaskDetails.taskTypes[taskType], rowId, 2);    // Task type.
		tasksModel.setValueAt(jobDetails, rowId, 3);    // Job details.
		tasksModel.setValueAt(userName, rowId, 4);    // User.
		tasksModel.setValueAt(new Boolean(closed), rowId, 5);    // Closed.

		// Populate underlying data.

		tasksModel.setKeyValueAt(new Long(jobID), rowId, 1);    // Job ID.
		tasksModel.setKeyValueAt(new Integer(taskType), rowId, 2);    // Task type.
		tasksModel.setKeyValueAt(new Integer(taskDuration), rowId, 3);    // Task duration.
		tasksModel.setKeyValueAt(userID, rowId, 4);    // User ID.
		tasksModel.setKeyValueAt(taskNotes, rowId, 5);    // Task notes.
		tasksModel.setKeyValueAt(new Boolean(reminder), rowId, 6);    // Reminder.
		tasksModel.setKeyValueAt(new Integer(reminderValue), rowId, 7);    // Reminder minutes.
		tasksModel.setKeyValueAt(new Boolean(reminderDismissed), rowId, 8);    // Reminder dismissed.
		tasksModel.setKeyValueAt(taskNotesHistory, rowId, 9);    // Notes history.

		// Support new-task functionality.
		
		if (details.getNewTask())
		{
			// Append the current notes to the notes history.
			
			if (taskNotesHistory != null)
			{
				// The history is treated as HTML. A new entry of the form date, time and user,
				// then <br>, the notes, <br><hr><br>, is inserted in front of "</body>". The
				// prefix stops one character short of the tag, so the single character just before
				// it is left out. A null history, or one without the tag, is kept unchanged.
				int idx = taskNotesHistory.indexOf("</body>");
				
				if (idx >= 0)
				{
					String historyStart = taskNotesHistory.substring(0, idx - 1);
					String historyEnd = taskNotesHistory.substring(idx);
					taskNotesHistory = historyStart + taskDate.getText() + " " + taskTime.getText() + " " + userName + "<br>" + taskNotes + "<br>" + "<hr>" + "<br>" + historyEnd;
				}
			}
			
			// Add new record details to grid and underlying data.
			
			taskType = details.getNewTaskType();
			taskDate.setDate(details.getNewTaskDate());
			taskTime.setDateTime(details.getNewTaskTime());
			taskDuration = details.getNewTaskDuration();
			userID = details.getNewUserID();
			userName = details.getNewUserName();
			taskNotes = details.getNewTaskNotes();
			reminder = details.getNewReminder();
			reminderValue = details.getNewReminderValue();
	
			// Insert new row.
	
			if (tasksTable.getSelectedRowCount() > 0)
			{
				rowId = tasksTable.getSelectedRow();
				rowId++;
			}	

			tasksModel.addRow(rowId);    // Insert empty row.
	
			// Populate template grid row.
	
			tasksModel.setValueAt(taskDate.getText(), rowId, 0);    // Task date.
			tasksModel.setValueAt(taskTime.getText(), rowId, 1);    // Task time.
			tasksModel.setValueAt(TaskDetails.taskTypes[taskType], rowId, 2);    // Task type.
			tasksModel.setValueAt(jobDetails, rowId, 3);    // Job details.
			tasksModel.setValueAt(userName, rowId, 4);    // User.
			tasksModel.setValueAt(new Boolean(false), rowId, 5);    // Closed.
	
			// Populate underlying data.
	
			tasksModel.setKeyValueAt(new Long(jobID), rowId, 1);    // Job ID.
			tasksModel.setKeyValueAt(new Integer(taskType), rowId, 2);    // Task type.
			tasksModel.setKeyValueAt(new Integer(taskDuration), rowId, 3);    // Task duration.
			tasksModel.setKeyValueAt(userID, rowId, 4);    // User ID.
			tasksModel.setKeyValueAt(taskNotes, rowId, 5);    // Task notes.
			tasksModel.setKeyValueAt(new Boolean(reminder), rowId, 6);    // Reminder.
			tasksModel.setKeyValueAt(new Integer(reminderValue), rowId, 7);    // Reminder minutes.
			tasksModel.setKeyValueAt(new Boolean(false), rowId, 8);    // Reminder dismissed.
			tasksModel.setKeyValueAt(taskNotesHistory, rowId, 9);    // Notes history.
		}
		
		// A null event makes JTable rebuild its columns, which is why the sizes and renderers are
		// reapplied right after. The row selected afterwards is the last one written: the
		// follow-up if there is one, otherwise the saved row.
		tasksModel.fireTableChanged(null);    // Trigger grid update.
		setColumnSizes();
		setColumnCells();
		Params.frame.setCursor(Cursor.getDefaultCursor());
		tasksTable.setCursor(Cursor.getDefaultCursor());
		tasksTable.addRowSelectionInterval(rowId, rowId);    // Select added row.

		// Ensure that the added/edited row is visible.

		if (mode == CREATE_TASK || details.getNewTask())
		{
			scrollRowToVisible(rowId);
		}
		
		details.setMode(VIEW_TASK);    // Further saves from the dialog update this row.
		details.setRow(rowId);
		// Params.navigation.actionSave runs once the model holds the new values and the dialog has
		// been switched to the saved row.
		Params.navigation.actionSave();

		// Notify MyTasks object and displays.

		if (Params.myTasks != null)
		{
			// Params.myTasks is optional and is refreshed only when it has been set.
			Params.myTasks.refresh(true);
		}
	}

	// ---------------------------------------------------------------
	// Method:		scrollRowToVisible.
	// Description: Scroll a row into view.
	// ---------------------------------------------------------------

	private void scrollRowToVisible(int row)
	{
		// getCellRect for column 0 gives the row's top-left corner. Moving the viewport there puts
		// the row at the top of the visible area and resets the horizontal scroll to 0.
		JViewport viewport = tasksTableScrollPane.getViewport();
		Rectangle rect = tasksTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	// ===============================================================
	// ApplicationScreenInterface interface support.
	// ===============================================================

	// ---------------------------------------------------------------
	// Method:		init.
	// Description: Initialise the screen.
	// ---------------------------------------------------------------

	public void init()
	{
		// init clears both pickers and reloads the user list from the database on every call. It
		// then preselects the logged-in user unless the user ID is SYSTEM. If loading the users
		// fails, the error is shown and find still runs.
		dateFrom.setSelectedDate(null);
		dateTo.setSelectedDate(null);

		try
		{
			getUsers();

			if (!"SYSTEM".equals(Params.userID))
			{
				user.setSelectedItem(Params.userName);
			}
		}

		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		find();
	}

	// ---------------------------------------------------------------
	// Method:		clearFilter.
	// Description: Clear screen filter parameters.
	// ---------------------------------------------------------------

	public void clearFilter()
	{
		// The filters are reset to their defaults: date filter on with Today, empty pickers, the
		// current user (or the empty entry for SYSTEM), empty text fields and closed tasks hidden.
		// setSelected fires no action event, so the enabled state of the date controls is left as
		// it was, and no query is run.
		applyDateFilter.setSelected(true);
		dateToday.setSelected(true);
		dateThisWeek.setSelected(false);
		dateRange.setSelected(false);
		dateFrom.setSelectedDate(null);
		dateTo.setSelectedDate(null);

		if (!"SYSTEM".equals(Params.userID))
		{
			user.setSelectedItem(Params.userName);
		}

		else
		{
			user.setSelectedIndex(0);
		}

		jobReference.setText("");
		customerForenames.setText("");
		customerSurname.setText("");
		showClosedTasks.setSelected(false);
	}

	// ---------------------------------------------------------------
	// Method:		clear.
	// Description: Clear the screen.
	// ---------------------------------------------------------------

	public void clear()
	{
		// clear empties the model without querying and hides the paging controls until the next
		// find that returns rows.
		clearFilter();
		tasksModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	// ---------------------------------------------------------------
	// Method:		find.
	// Description: Find records that match the specified filter 
	//              criteria.
	// ---------------------------------------------------------------

	public void find()
	{
		// The wait cursor is set on the frame, the panel and the header, since a header click can
		// start a search. A query error is shown, and the table then shows whatever the model
		// holds.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		tasksTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			tasksModel.executeQuery();
		}

		catch (Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		if (tasksModel.getRowCount() < 1)
		{
			// An empty result hides the paging controls and reports the outcome through
			// Params.navigation's status text.
			tasksModel.clear();
			tasksModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}
		
		else
		{
			// The first row is selected so that Enter and Delete have a target straight away. Back
			// is disabled because a new query always starts at record 1.
			tasksTable.addRowSelectionInterval(0, 0);
			tasksTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);

			if (!tasksModel.getEndOfRecords())
			{
				navigateForward.setEnabled(true);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		tasksTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	// ---------------------------------------------------------------
	// Method:		add.
	// Description: Add a new record.
	// ---------------------------------------------------------------

	public void add()
	{
		// Any open dialog is closed before taskDetail opens an empty one in create mode.
		if (details != null)
		{
			details.close();
		}

		taskDetail(CREATE_TASK, selectedRow);
	}

	// ---------------------------------------------------------------
	// Method:		delete.
	// Description: Delete the selected records.
	// ---------------------------------------------------------------

	public void delete() throws Exception
	{
		// getSelectedRows is captured before the loop because the selection changes inside it.
		// Rows are deleted from the highest index down, so each deletion leaves the indices still
		// to come valid. For example, with rows 2 and 5 selected, row 5 goes first and row 2 is
		// still row 2. After each deletion the row above the deleted one, or row 0, is selected.
		// With nothing selected, an exception reports "No Row Selected".
		int rowId = 0;

		if (tasksTable.getSelectedRowCount() > 0)
		{
			rowId = tasksTable.getSelectedRow();
			int[] selectRows = tasksTable.getSelectedRows();

			for (int i = tasksTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];

				try
				{
					// deleteRow removes the database record immediately; it does not wait for
					// save. Any error stops the loop with the remaining rows untouched.
					tasksModel.deleteRow(rowId);
				}

				catch (Exception e)
				{
					throw e;
				}

				if (tasksModel.getRowCount() > 0)
				{
					tasksTable.clearSelection();

					if (rowId == 0)
					{
						tasksTable.addRowSelectionInterval(0, 0);
					}
					
					else
					{
						tasksTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		}
		
		else
		{
			throw new Exception("No Row Selected");
		}
	}

	// ---------------------------------------------------------------
	// Method:		save.
	// Description: Save details to the database.
	// ---------------------------------------------------------------

	public void save() throws Exception
	{
		try
		{
			// Errors from the model's save propagate to the caller. The column setup is reapplied
			// only after every modified row has been written.
			tasksModel.save();
		}

		catch (Exception e)
		{
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}

	// ---------------------------------------------------------------
	// Method:		modified.
	// Description: Check for modified records.
	//
	// Returns		Always false.
	// ---------------------------------------------------------------

	public boolean modified()
	{
		// TasksModel tracks pending rows in its own modified(), but this screen method reports
		// false regardless.
		return (false);
	}

	// ===============================================================
	// Class definition for task model.
	// ===============================================================

	class TasksModel extends AbstractTableModel
	{
		// Result set and query definition variables.

		String query;
		/**
		 * query and countQuery share the same joins and where clause; only query gets an order by.
		 * resultSet is a single field shared by getNumRecords, both paging methods, loadRecordSet
		 * and checkDBRow, so each must finish with it before the next one runs.
		 */
		String countQuery;
		ResultSet resultSet;

		// Table data definitions.

		String[] columnNames = { "Date", "Time", "Type", "Job", "User", "Closed" };
		/**
		 * rows and keys are parallel: index i in each describes the same task. Each entry in rows
		 * holds the six display values. Each entry in keys holds ten values: 0 task ID (Long, null
		 * until saved), 1 job ID, 2 type, 3 duration, 4 user ID, 5 notes, 6 reminder, 7 reminder
		 * minutes, 8 dismissed and 9 notes history. modifiedRows holds the Integer indices still
		 * to be saved, and addRow and deleteRow renumber them.
		 */
		Vector rows = new Vector();
		Vector keys = new Vector();
		Vector modifiedRows = new Vector();

		// Record-set navigation variables.

		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;

		// ------------------------------------------------------------
		// Method:		TasksModel.
		// Description: Constructor.
		// ------------------------------------------------------------

		public TasksModel()
		{
		}

		// ------------------------------------------------------------
		// Method:		executeQuery.
		// Description: Execute query based on search parameters.
		// ------------------------------------------------------------

		public void executeQuery() throws Exception
		{
			// The 25 selected columns are read by position in loadRecordSet, so adding or moving
			// one shifts every index there. The left joins keep tasks that have no job, customer,
			// address or user; those columns come back null, and getLong and getInt read a null as
			// 0.
			query = " select tblTask.ID," + "\t     tblTask.TaskType," + "\t     tblTask.TaskDate," + "\t     tblTask.TaskTime," + "\t     tblTask.TaskDuration," + "\t     tblJob.ID," + "\t     tblJob.Reference," + "\t     tblCustomer.Salutation," + "\t     tblCustomer.Forenames," + "\t     tblCustomer.Surname," + "        tblAddress.Line1," + "        tblAddress.Line2," + "        tblAddress.Line3," + "        tblAddress.Town," + "        tblAddress.County," + "        tblAddress.Postcode," + "        tblAddress.Country," + "\t     tblTask.UserID," + "\t     tblUser.UserName," + "\t     tblTask.Reminder," + "\t     tblTask.ReminderValue," + "\t     tblTask.ReminderDismissed," + "\t     tblTask.Closed," + "\t     tblTask.Notes," + "\t     tblTask.NotesHistory from" + "   (((tblTask left join tblJob on" + "     tblJob.ID = tblTask.JobID) left join tblCustomer on" + "     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on" + "     tblAddress.ID = tblJob.AddressID) left join tblUser on" + "     tblUser.UserID = tblTask.UserID";

			countQuery = " select count(*) from" + "   (((tblTask left join tblJob on" + "     tblJob.ID = tblTask.JobID) left join tblCustomer on" + "     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on" + "     tblAddress.ID = tblJob.AddressID) left join tblUser on" + "     tblUser.UserID = tblTask.UserID";

			// whereClause stays null until the first condition, which starts with " where"; each
			// later condition starts with " and". The conditions are added in this order: user,
			// job reference, forenames, surname, date, then closed.
			String whereClause = null;

			if (user.getSelectedIndex() > 0)
			{
				if (whereClause == null)
				{
					// The user is filtered by ID, looked up from the selected name through
					// getUserID.
					whereClause = " where tblTask.UserID = '" + getUserID((String) user.getSelectedItem()) + "'";
				}
				
				else
				{
					whereClause = whereClause + " and tblTask.UserID = '" + getUserID((String) user.getSelectedItem()) + "'";
				}
			}

			if (!jobReference.getText().equals(""))
			{
				if (whereClause == null)
				{
					// The text is passed through StringManager.SQLStringFormat and placed between
					// % signs, so it matches anywhere in the reference. The same pattern is used
					// for forenames and surname.
					whereClause = " where\t tblJob.Reference like '%" + StringManager.SQLStringFormat(jobReference.getText()) + "%'";
				}
				
				else
				{
					whereClause = whereClause + " and    tblJob.Reference like '%" + StringManager.SQLStringFormat(jobReference.getText()) + "%'";
				}
			}

			if (!customerForenames.getText().equals(""))
			{
				if (whereClause == null)
				{
					whereClause = " where\t tblCustomer.Forenames like '%" + StringManager.SQLStringFormat(customerForenames.getText()) + "%'";
				}
				
				else
				{
					whereClause = whereClause + " and    tblCustomer.Forenames like '%" + StringManager.SQLStringFormat(customerForenames.getText()) + "%'";
				}
			}

			if (!customerSurname.getText().equals(""))
			{
				if (whereClause == null)
				{
					whereClause = " where\t tblCustomer.Surname like '%" + StringManager.SQLStringFormat(customerSurname.getText()) + "%'";
				}
				
				else
				{
					whereClause = whereClause + " and    tblCustomer.Surname like '%" + StringManager.SQLStringFormat(customerSurname.getText()) + "%'";
				}
			}

			if (applyDateFilter.isSelected())
			{
				// Today compares TaskDate for equality with the current date. This week and From:
				// both read the two pickers and use SQL between, which includes both end dates;
				// for a Wednesday that means Sunday through Saturday.
				if (dateToday.isSelected())
				{
					LightDateField today = new LightDateField();
					today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					today.setDate(Params.getCurrentDate());

					if (whereClause == null)
					{
						whereClause = " where tblTask.TaskDate = " + today.getDBQueryDate();
					}
					
					else
					{
						whereClause = whereClause + " and tblTask.TaskDate = " + today.getDBQueryDate();
					}
				}

				if (dateThisWeek.isSelected() || dateRange.isSelected())
				{
					LightDateField fromDt = new LightDateField();
					fromDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					fromDt.setDate(dateFrom.getSelectedDate());
					LightDateField toDt = new LightDateField();
					toDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					toDt.setDate(dateTo.getSelectedDate());

					if (whereClause == null)
					{
						whereClause = " where tblTask.TaskDate between " + fromDt.getDBQueryDate() + " and " + toDt.getDBQueryDate();
					}
					
					else
					{
						whereClause = whereClause + " and tblTask.TaskDate between " + fromDt.getDBQueryDate() + " and " + toDt.getDBQueryDate();
					}
				}
			}

			// Unless Show closed is ticked, tasks whose Closed value is null or 'F' are treated as
			// open. This matches loadRecordSet, which counts only "T" as closed.
			if (! showClosedTasks.isSelected())
			{
				if (whereClause == null)
				{
					whereClause = " where (tblTask.Closed is null or tblTask.Closed = 'F')";
				}
				
				else
				{
					whereClause = whereClause + " and (tblTask.Closed is null or tblTask.Closed = 'F')";
				}
			}

			// Combine clauses into query and count queries.

			if (whereClause != null)
			{
				// The same where clause goes on both queries, so the total in the label counts
				// exactly the rows being paged through.
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}

			// Add ordering clause.

			if (sortColumn == 0)
			{
				query = query + " order by tblTask.TaskDate " + sortDirection;
			}

			if (sortColumn == 1)
			{
				query = query + " order by tblTask.TaskTime " + sortDirection;
			}

			if (sortColumn == 2)
			{
				query = query + " order by tblTask.TaskType " + sortDirection;
			}

			if (sortColumn == 3)
			{
				// The job column sorts by job reference and then by customer surname, both in the
				// chosen direction.
				query = query + " order by tblJob.Reference " + sortDirection + ", tblCustomer.Surname " + sortDirection;
			}

			if (sortColumn == 4)
			{
				query = query + " order by tblUser.UserName " + sortDirection;
			}

			if (sortColumn == 5)
			{
				query = query + " order by tblTask.Closed " + sortDirection;
			}

			// Find number of records that meet the current search criteria.

			try
			{
				// A failed count is shown in a message box, and paging goes on with numRecords
				// left at 0.
				getNumRecords();
			}
			
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Paging is reset before loading, so lastRecordSetRow at 0 makes nextRecordSet skip
			// nothing and start at record 1.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try
			{
				nextRecordSet();
			}

			catch (Exception e)
			{
				throw e;
			}
		}

		// ------------------------------------------------------------
		// Method:		getNumRecords.
		// Description: Get records count for current filter criteria.
		// ------------------------------------------------------------

		public void getNumRecords() throws Exception
		{
			numRecords = 0;

			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

				if (resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}

				resultSet.close();
			}

			catch (Exception ex)
			{
				throw ex;
			}
		}

		// ------------------------------------------------------------
		// Method:		nextRecordSet.
		// Description: Load the next record-set of data into the data-
		//              source.
		// ------------------------------------------------------------

		public void nextRecordSet() throws Exception
		{
			// Once the last record has been reached, asking for the next page does nothing.
			if (endOfRecords)    // End of record-set, abort.
			{
				return;
			}

			// Params.navigation.saveModifications is asked first. A false result abandons the page
			// change and keeps the current rows and counters.
			if (!Params.navigation.saveModifications())    // Abort if problem saving modifications.
			{
				return;
			}

			// All three vectors are replaced, so any unsaved row indices from the old page are
			// dropped.
			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();

			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}

			catch (Exception ex)
			{
				throw ex;
			}

			// The query is re-executed and next() steps over every row already shown. After the
			// first page of 50, lastRecordSetRow is 50, the loop leaves firstRecordSetRow at 51,
			// and loadRecordSet then brings lastRecordSetRow to at most 100.
			if (lastRecordSetRow > 0)    // If not first time through ...
			{
				firstRecordSetRow = 1;

				while (firstRecordSetRow <= lastRecordSetRow)    // ... skip past already loaded data.
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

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

		// ------------------------------------------------------------
		// Method:		previousRecordSet.
		// Description: Load the previous record-set of data into the 
		//              data-source.
		// ------------------------------------------------------------

		public void previousRecordSet() throws Exception
		{
			// On the first page this returns at once; that is also why the back button is disabled
			// there.
			if (firstRecordSetRow == 1)    // Start of record-set, abort.
			{
				return;
			}
			if (!Params.navigation.saveModifications())    // Abort if problem saving modifications.
			{
				return;
			}

			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();

			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}

			catch (Exception ex)
			{
				throw ex;
			}

			if (firstRecordSetRow > 1)    // If not first time through ...
			{
				endOfRecords = false;
				firstRecordSetRow = 1;

				// The new start is the current last row minus the current page size minus one full
				// page. Showing 101 to 150, it skips 150 − (50 + 50) = 50 rows and then loads 51
				// to 100. Showing a short final page of 101 to 120, it skips 120 − (20 + 50) = 50
				// rows and also gets 51 to 100.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))    // ... skip past data found before previous record-set.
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

			catch (Exception e)
			{
				throw e;
			}

			resultSet.close();
		}

		// ------------------------------------------------------------
		// Method:		loadRecordSet.
		// Description: Load next record-set.
		// ------------------------------------------------------------

		private void loadRecordSet() throws Exception
		{
			LightDateField taskDate = new LightDateField();
			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateTimeField taskTime = new LightDateTimeField();
			taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			taskTime.setShowDatePart(false);
			// Up to numRecordSetRows rows are read. If the result runs out first, endOfRecords is
			// set and reading stops. lastRecordSetRow keeps counting across pages, while
			// numCurrentSetRows restarts at 0 for each page.
			numCurrentSetRows = 0;

			for (int row = 0; row < numRecordSetRows; row++)
			{
				// Get data.

				if (!resultSet.next())    // End of records.
				{
					endOfRecords = true;
					break;
				}

				// Get individual column data from result set and populate model row.
				
				long ID = resultSet.getLong(1);					// ID.
				int taskType = resultSet.getInt(2);				// Task type.
				
				// Both values go through field objects so that getText returns display-format
				// strings. The time field shows only its time part.
				taskDate.setDate(resultSet.getDate(3));			// Task date.
				taskTime.setDateTime(resultSet.getTimestamp(4));	// Task time.
				int taskDuration = resultSet.getInt(5);			// Task duration.
				
				long jobID = resultSet.getLong(6);				// Job ID.
				String jobReference = resultSet.getString(7);	// Job reference.
				String customerSalutation = resultSet.getString(8);			// Customer salutation.
				String customerForenames = resultSet.getString(9);			// Customer forenames.
				String customerSurname = resultSet.getString(10);			// Customer surname.
				String addressLine1 = resultSet.getString(11);     // Address line 1.
				String addressLine2 = resultSet.getString(12);     // Address line 2.
				String addressLine3 = resultSet.getString(13);     // Address line 3.
				String addressTown = resultSet.getString(14);     // Address town.
				String addressCounty = resultSet.getString(15);     // Address county.
				String addressPostcode = resultSet.getString(16);     // Address postcode.
				String addressCountry = resultSet.getString(17);     // Address country.
				String userID = resultSet.getString(18);			// User ID.
				String userName = resultSet.getString(19);		// User name.
				
				String rem = resultSet.getString(20);					// Reminder set.
				int reminderValue = resultSet.getInt(21);			// Reminder value.
				String dismissed = resultSet.getString(22);			// Reminder dismissed.
				String taskClosed = resultSet.getString(23);		// Task closed.
				
				String taskNotes = resultSet.getString(24);		// Task notes.
				String taskNotesHistory = resultSet.getString(25);	// Task notes history.
				
				if (jobReference != null)
				{
					jobReference = jobReference.trim();
				}

				if (customerSalutation != null)
				{
					customerSalutation = customerSalutation.trim();
				}

				if (customerForenames != null)
				{
					customerForenames = customerForenames.trim();
				}

				if (customerSurname != null)
				{
					customerSurname = customerSurname.trim();
				}

				// Address parts are trimmed only when they are non-null and non-empty. An empty
				// string trims to itself anyway.
				if (addressLine1 != null && ! addressLine1.equals(""))
				{
					addressLine1 = addressLine1.trim();
				}

				if (addressLine2 != null && ! addressLine2.equals(""))
				{
					addressLine2 = addressLine2.trim();
				}

				if (addressLine3 != null && ! addressLine3.equals(""))
				{
					addressLine3 = addressLine3.trim();
				}

				if (addressTown != null && ! addressTown.equals(""))
				{
					addressTown = addressTown.trim();
				}

				if (addressCounty != null && ! addressCounty.equals(""))
				{
					addressCounty = addressCounty.trim();
				}
				
				if (addressPostcode != null && ! addressPostcode.equals(""))
				{
					addressPostcode = addressPostcode.trim();
				}
				
				if (addressCountry != null && ! addressCountry.equals(""))
				{
					addressCountry = addressCountry.trim();
				}
				
				if (userID != null)
				{
					userID = userID.trim();
				}

				if (userName != null)
				{
					userName = userName.trim();
				}

				if (taskNotes != null)
				{
					taskNotes = taskNotes.trim();
				}

				// A null history becomes "". Because "" has no "</body>", saveDetails leaves such
				// a history unchanged when it adds a follow-up.
				if (taskNotesHistory != null)
				{
					taskNotesHistory = taskNotesHistory.trim();
				}
				else
				{
					taskNotesHistory = "";
				}
				
				boolean reminder = false;
		
				// Each flag is true only for the exact string "T". A null, "F" or any other value
				// counts as false, matching the 'T' and 'F' literals that save writes.
				if (rem != null && rem.equals("T"))
				{
					reminder = true;
				}

				boolean reminderDismissed = false;
		
				if (dismissed != null && dismissed.equals("T"))
				{
					reminderDismissed = true;
				}

				boolean closed = false;
		
				if (taskClosed != null && taskClosed.equals("T"))
				{
					closed = true;
				}

				// Compile formatted strings.
				
				String customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
				String jobAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);

				// The job text is one to three lines. "CRN: " and the reference are added only
				// when the reference is non-empty, followed by the formatted customer name and
				// then the formatted address; for a reference J12 it starts with "CRN: J12" and a
				// newline.
				String jobDetails = "";
				
				if (jobReference != null && ! jobReference.equals(""))
				{
					jobDetails = "CRN: " + jobReference + "\n";
				}
				
				jobDetails = jobDetails + customerName + "\n" + jobAddress;
				
				// Display data.
				
				Vector newRow = new Vector();
				newRow.addElement(taskDate.getText());
				newRow.addElement(taskTime.getText());
				newRow.addElement(TaskDetails.taskTypes[taskType]);
				newRow.addElement(jobDetails);
				newRow.addElement(userName);
				newRow.addElement(new Boolean(closed));
				rows.addElement(newRow);
				
				Vector newKey = new Vector();
				newKey.addElement(new Long(ID));
				newKey.addElement(new Long(jobID));
				newKey.addElement(new Integer(taskType));
				newKey.addElement(new Integer(taskDuration));
				newKey.addElement(userID);
				newKey.addElement(taskNotes);
				newKey.addElement(new Boolean(reminder));
				// reminderValue is autoboxed to an Integer, which is the type taskDetail and save
				// cast it back to.
				newKey.addElement(reminderValue);
				newKey.addElement(new Boolean(reminderDismissed));
				newKey.addElement(taskNotesHistory);
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}

			// After a full page, one extra row is read to check for more. With exactly 100
			// matches, the second page reads rows 51 to 100, the extra read finds nothing, and
			// endOfRecords is set so forward is disabled. The row read this way is discarded; the
			// next page re-runs the query.
			if (!endOfRecords && !resultSet.next())
			{
				endOfRecords = true;
			}

			try
			{
				// A null event makes JTable recreate its columns, which is why every caller
				// reapplies setColumnSizes and setColumnCells. Exceptions from listeners are
				// swallowed here.
				fireTableChanged(null);
			}

			catch (Exception e)
			{
			}

			// The label reads, for example, "Records 51 to 100 [of 137]". getNumRecordSetRows
			// returns numRecords, the count query's total, and not the page size.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		// ------------------------------------------------------------
		// Method:		clear.
		// Description: Clear the data from the data-source.
		// ------------------------------------------------------------

		public void clear()
		{
			// clear empties the data but leaves the paging counters unchanged.
			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();

			try
			{
				fireTableChanged(null);
			}

			catch (Exception e)
			{
			}
		}

		// ------------------------------------------------------------
		// Method:		addRow.
		// Description: Add a new, empty row to the data-source.
		// ------------------------------------------------------------

		public void addRow(int rowId)
		{
			// Make space for the new row.

			for (int i = 0; i < modifiedRows.size(); i++)
			{
				// Modified indices at or after the insertion point move up by one so they keep
				// pointing at the same tasks. For example, [3, 7] with an insert at 5 becomes [3,
				// 8], and 5 is then added.
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();

				if (row >= rowId)
				{
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			// Insert the new row into the rows vectors.

			Vector newRow = new Vector();
			// Only the Boolean slots get false; the others stay null. save unboxes job ID, type,
			// duration and reminder minutes, so those must be filled in, as saveDetails does,
			// before save runs. Key 0 stays null, which checkDBRow treats as not yet in the
			// database.
			newRow.addElement(null);				// Date.
			newRow.addElement(null);				// Time.
			newRow.addElement(null);				// Type.
			newRow.addElement(null);				// Job details.
			newRow.addElement(null);				// User name.
			newRow.addElement(new Boolean(false));				// Closed.
			rows.insertElementAt(newRow, rowId);

			Vector newKey = new Vector();
			newKey.addElement(null);				// ID.
			newKey.addElement(null);				// Job ID.
			newKey.addElement(null);				// Task type.
			newKey.addElement(null);				// Task duration.
			newKey.addElement(null);				// User ID.
			newKey.addElement(null);				// Notes.
			newKey.addElement(new Boolean(false));				// Reminder.
			newKey.addElement(null);				// Reminder value.
			newKey.addElement(new Boolean(false));				// Reminder dismissed.
			newKey.addElement(null);				// Notes history.

			keys.insertElementAt(newKey, rowId);

			// The new row counts as modified, so it is inserted on the next save even if no value
			// is set on it afterwards.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)    // Add to modified rows if not already there.
			{
				modifiedRows.addElement(new Integer(rowId));
			}

			try
			{
				fireTableChanged(null);
			}

			catch (Exception e)
			{
			}
		}

		// ------------------------------------------------------------
		// Method:		deleteRow.
		// Description: Delete a data row.
		// ------------------------------------------------------------

		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				// Remove row from database.

				if (checkDBRow(rowId))    // Record exists in the database.
				{
					long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
					String delete = "";

					// Set-up tasks fields delete statement.

					delete = " delete from tblTask" + " where  ID = " + ID;

					try
					{
						DatabaseManager.executeUpdate("db_statement", delete); // Delete task record.
					}

					catch (Exception ex)
					{
						throw ex;
					}
				}
			}

			catch (Exception e)
			{
				throw e;
			}

			// Update modified-rows vector.

			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
			{
				// Vector.remove(Object) removes the first Integer equal to rowId.
				modifiedRows.remove(new Integer(rowId));
			}

			// Adjust positions of rows within modified rows vector.

			for (int i = 0; i < modifiedRows.size(); i++)
			{
				// Indices above the deleted row move down by one. For example, [2, 5, 8] with row
				// 5 deleted becomes [2, 7].
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();

				if (row > rowId)
				{
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			// Remove the row from the data source.

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deletion event is fired rather than a null event, so the table keeps its
			// column widths and renderers.
			fireTableRowsDeleted(rowId, rowId);
		}

		// ------------------------------------------------------------
		// Method:		save.
		// Description: Save modified data rows to the database.
		// ------------------------------------------------------------

		public void save() throws Exception
		{
			// Rows are saved in the order of modifiedRows. Each row's display strings and keys are
			// turned into SQL literals. Strings are quoted after SQLStringFormat. A null string
			// stays null and is concatenated as the text null, which the database reads as NULL.
			String saveStatement = "";
			LightDateField taskDate = new LightDateField();
			LightDateTimeField taskTime = new LightDateTimeField();
			LightDateTimeField reminderDateTime = new LightDateTimeField();
			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			// Save all modified rows.

			for (int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = ((Integer) modifiedRows.elementAt(row)).intValue();
				long jobID = ((Long) getKeyValueAt(rowId, 1)).longValue();
				int taskType = ((Integer) getKeyValueAt(rowId, 2)).intValue();
				
				try
				{
					// The displayed date string is parsed, then its text is joined with the
					// displayed time so the time parses as a full date-time. Parse errors are
					// ignored.
					taskDate.setDate((String) getValueAt(rowId, 0));	// Task date.
				}

				catch (Exception e)
				{
				}

				try
				{
					taskTime.setDateTime(taskDate.getText() + " " + (String) getValueAt(rowId, 1));	// Task time.
				}

				catch (Exception e)
				{
				}
				
				int taskDuration = ((Integer) getKeyValueAt(rowId, 3)).intValue();
				String userID = (String) getKeyValueAt(rowId, 4);
				boolean taskClosed = ((Boolean) getValueAt(rowId, 5)).booleanValue();	//Closed
				String taskNotes = (String) getKeyValueAt(rowId, 5);
				boolean rem = ((Boolean) getKeyValueAt(rowId, 6)).booleanValue();
				int reminderValue = ((Integer) getKeyValueAt(rowId, 7)).intValue();
				boolean dismissed = ((Boolean) getKeyValueAt(rowId, 8)).booleanValue();
				String taskNotesHistory = (String) getKeyValueAt(rowId, 9);

				if (userID != null)
				{
					userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
				}

				if (taskNotes != null)
				{
					taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
				}
				
				if (taskNotesHistory != null)
				{
					taskNotesHistory = "'" + StringManager.SQLStringFormat(taskNotesHistory.trim()) + "'";
				}
				
				// Booleans are written as 'T' or 'F', the same values loadRecordSet and the closed
				// filter test for.
				String closed = "'F'";
		
				if (taskClosed)
				{
					closed = "'T'";
				}
		
				String reminder = "'F'";
		
				if (rem)
				{
					reminder = "'T'";
				}
		
				String reminderDismissed = "'F'";
		
				if (dismissed)
				{
					reminderDismissed = "'T'";
				}
				
				// Reminder time is the task time less the reminder minutes.

				reminderDateTime.setDateTime(taskTime.getText());
				reminderDateTime.getDateTime().add(Calendar.MINUTE, reminderValue * -1);
				long ID = 0;

				// Modify tasks details.

				try
				{
					// A row whose ID is null, or not found in tblTask, is inserted with a new ID
					// from IDGenerator. That ID is stored in key 0, so a later save updates the
					// row instead of inserting it again. Any failure throws out of the loop.
					if (checkDBRow(rowId))    // If record exists in database, update it.
					{
						ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

						// Set-up update task fields statement.

						saveStatement = " update tblTask" +
							" set" +
							"    JobID = " + jobID + "," +
							"\t TaskType = " + taskType + "," +
							"\t TaskDate = " + taskDate.getDBDate() + "," +
							"\t TaskTime = " + taskTime.getDBDateTime() + "," +
							"\t TaskDuration = " + taskDuration + "," +
							"\t UserID = " + userID + "," +
							"\t Reminder = " + reminder + "," +
							"\t ReminderValue = " + reminderValue + "," +
							"\t ReminderDateTime = " + reminderDateTime.getDBDateTime() + "," +
							"\t ReminderDismissed = " + reminderDismissed + "," + 
							"\t Closed = " + closed + "," + 
							"\t Notes = " + taskNotes + "," +
							"\t NotesHistory = " + taskNotesHistory + 
							" where" +
							"\t ID = " + ID;

						// Update the task record.

						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
					
					else    // Otherwise insert a new record.
					{
						try
						{
							ID = IDGenerator.getID("tblTask", "ID");
							setKeyValueAt(new Long(ID), rowId, 0);    // Record returned ID.
						}

						catch (Exception e)
						{
							throw e;
						}

						// Insert task record.

						saveStatement = " insert into tblTask" +
							"   (ID," +
							"    JobID," +
							"    TaskType," +
							"    TaskDate," +
							"    TaskTime," +
							"    TaskDuration," +
							"    UserID," +
							"    Reminder," +
							"    ReminderValue," +
							"    ReminderDateTime," +
							"    ReminderDismissed," +
							"    Closed," +
							"    Notes," +
							"    NotesHistory) values (" +
							ID + "," +
							jobID + "," +
							taskType + "," +
							taskDate.getDBDate() + "," +
							taskTime.getDBDateTime() + "," +
							taskDuration + "," +
							userID + "," +
							reminder + "," +
							reminderValue + "," +
							reminderDateTime.getDBDateTime() + "," +
							reminderDismissed + "," +
							closed + "," +
							taskNotes + "," +
							taskNotesHistory + ")";

						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				}

				catch (Exception e)    // Throw problem saving back to calling method.
				{
					throw e;
				}
			}

			// modifiedRows is cleared only after every row has succeeded. After a failure, rows
			// already written stay listed and are written again on the next save, as updates,
			// because their IDs are now recorded.
			modifiedRows = new Vector();

		}

		// ------------------------------------------------------------
		// Method:		checkDBRow.
		// Description: Check if row already exists on the database.
		// 
		// Parameters: 
		//   rowId		The table's row id.
		// 
		// 
		// Returns: 
		//   true if the row already exists on the database.
		//   false if the row does not exist on the database.
		// ------------------------------------------------------------

		private boolean checkDBRow(int rowId) throws Exception
		{
			// A row without an ID gives false without any query. Otherwise a row exists if a
			// select by ID returns at least one result.
			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null)
			{
				long ID = ((Long) getKeyValueAt(rowId, 0)).longValue(); // ID.

				try
				{
					String query = " select 0 from" + "   tblTask" + " where  ID = " + ID;

					resultSet = DatabaseManager.executeQuery("db_statement", query);

					if (resultSet.next())
					{
						DBrecord = true;
					}

					resultSet.close();
				}

				catch (Exception ex)
				{
					throw ex;
				}
			}

			return DBrecord;
		}

		// ------------------------------------------------------------
		// Method:		getFirstRecordSetRow.
		// Description: First row number of the current record-set.
		// ------------------------------------------------------------

		public int getFirstRecordSetRow()
		{
			return (firstRecordSetRow);
		}

		// ------------------------------------------------------------
		// Method:		getLastRecordSetRow.
		// Description: Last row number of the current record-set.
		// ------------------------------------------------------------

		public int getLastRecordSetRow()
		{
			return (lastRecordSetRow);
		}

		// ------------------------------------------------------------
		// Method:		getNumCurrentSetRows.
		// Description: Number of rows in the current record-set.
		// ------------------------------------------------------------

		public int getNumCurrentSetRows()
		{
			return (numCurrentSetRows);
		}

		// ------------------------------------------------------------
		// Method:		getNumRecordSetRows.
		// Description: Total number of records matching the filter.
		// ------------------------------------------------------------

		public int getNumRecordSetRows()
		{
			return (numRecords);
		}

		// ------------------------------------------------------------
		// Method:		getEndOfRecords.
		// Description: Find out if end of records has been reached.
		// 
		// Returns: 
		//   true if at end of records.
		//   false otherwise.
		// ------------------------------------------------------------

		public boolean getEndOfRecords()
		{
			return (endOfRecords);
		}

		// ------------------------------------------------------------
		// Method:		getColumnCount.
		// ------------------------------------------------------------

		public int getColumnCount()
		{
			return columnNames.length;
		}

		// ------------------------------------------------------------
		// Method:		getRowCount.
		// ------------------------------------------------------------

		public int getRowCount()
		{
			return rows.size();
		}

		// ------------------------------------------------------------
		// Method:		getColumnName.
		// ------------------------------------------------------------

		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}

		// ------------------------------------------------------------
		// Method:		getColumnClass.
		// ------------------------------------------------------------

		public Class getColumnClass(int column)
		{
			// Column 5 is reported as Boolean and all other model columns as String.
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
				return Boolean.class;
			return Object.class;
		}

		// ------------------------------------------------------------
		// Method:		isCellEditable.
		// Description: Only the job column is editable.
		// ------------------------------------------------------------

		public boolean isCellEditable(int row, int column)
		{
			// Only the job column can be edited. An edit there goes through setValueAt and so
			// marks the row as modified.
			if (column == 3)
				return true;
			return false;
		}

		// ------------------------------------------------------------
		// Method:		getValueAt.
		// Description: Get a displayed cell value.
		// ------------------------------------------------------------

		public Object getValueAt(int aRow, int aColumn)
		{
			// getValueAt reads from rows and getKeyValueAt from keys. An index outside either
			// vector throws ArrayIndexOutOfBoundsException.
			Vector row = (Vector) rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		// ------------------------------------------------------------
		// Method:		getKeyValueAt.
		// Description: Get an underlying key value.
		// ------------------------------------------------------------

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector key = (Vector) keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		// ------------------------------------------------------------
		// Method:		setValueAt.
		// Description: Set a displayed cell value and mark the row 
		//              as modified.
		// ------------------------------------------------------------

		public void setValueAt(Object value, int row, int column)
		{
			// The row is marked as modified before the value changes. Only a single-cell update
			// event is fired, so column settings survive.
			if (modifiedRows.indexOf(new Integer(row)) < 0)	// Add to modified rows if not already there.
			{
				modifiedRows.addElement(new Integer(row));
			}

			Vector dataRow = (Vector) rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		// ------------------------------------------------------------
		// Method:		setKeyValueAt.
		// Description: Set an underlying key value.
		// ------------------------------------------------------------
		
		public void setKeyValueAt(Object value, int row, int column)
		{
			// setKeyValueAt neither marks the row as modified nor fires an event. A key change is
			// saved only if the same row is also marked through setValueAt or addRow.
			Vector keyRow = (Vector) keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		// ------------------------------------------------------------
		// Method:		modified.
		// Description: Check for modified rows.
		// ------------------------------------------------------------

		public boolean modified()
		{
			// This is true while any row is still waiting for save.
			if (modifiedRows.isEmpty())
			{
				return false;
			}
			
			else
			{
				return true;
			}
		}
	}
}

// =========================================================================
// End of file.
// =========================================================================
