/*
 * Builds a job search screen: a form of filter fields above a results table of jobs, with paging
 * buttons and a record count below. A search starts in find, which asks the inner table model to
 * turn every filled filter into one SQL where clause. That clause is applied to both a row query
 * and a count query, and matches load fifty rows at a time; the back and forward buttons rerun the
 * same query and skip rows to reach another page. The constructor only builds components, and init
 * then fills the status, designer and fitter lists from the database, resets the filter and runs
 * the first search. A double-click or Enter on a row opens a job details dialog, and public
 * methods taking a row index let such a dialog insert, update and step through rows. Every full
 * model change makes the table rebuild its columns, so column widths, renderers and editors are
 * reapplied after each one.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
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
import javax.swing.JCheckBox;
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
 * One instance serves as the key listener on most filter fields, so Enter typed in any of them
 * starts a search through keyTyped; the other two KeyListener methods do nothing.
 */
class Jobs extends JPanel implements KeyListener {

	/**
	 * Choices for the two yes/no combos. Index 0 (blank) adds no condition, index 1 filters on 'T'
	 * and index 2 on 'F' in executeQuery, so the order of these entries matters.
	 */
	private static final String[] booleanValues = { "", "Yes", "No" };

	/**
	 * The model is an inner class and reads this panel's filter fields directly when it builds its
	 * query; table and scroll pane wrap it at construction.
	 */
	private JobsModel jobsModel = new JobsModel();
	private JTable jobsTable = new JTable(jobsModel);
	private JScrollPane jobsTableScrollPane = new JScrollPane(jobsTable);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Free-text filters: in executeQuery each non-empty one adds a substring LIKE condition, and
	 * all conditions are joined with AND.
	 */
	private TextField reference = new TextField(5);
	private TextField customerVisitNumber = new TextField(5);
	private TextField customerAccountNumber = new TextField(5);
	private TextField customerForenames = new TextField(10);
	private TextField customerSurname = new TextField(10);
	/**
	 * Postcode and invoice number use formatted fields whose style init sets before the first
	 * search; invoice number is matched through the job's invoices rather than a tblJob column.
	 */
	private FormattedTextField postcode = new FormattedTextField(6);
	private FormattedTextField invoiceNumber = new FormattedTextField(8);

	/**
	 * Status, designer and fitter lists always hold a blank entry at index 0 meaning no filter;
	 * each list's item order matches its ID and name vectors below.
	 */
	private JComboBox jobStatus = new JComboBox();
	private JComboBox designer = new JComboBox();
	private JComboBox fitter = new JComboBox();
	/**
	 * Lower bound on tblJob.TotalPrice; a blank field adds no condition.
	 */
	private AmountField totalPrice = new AmountField(6);

	private JComboBox setOut = new JComboBox(booleanValues);
	private JComboBox surveyRequired = new JComboBox(booleanValues);

	/**
	 * Date pickers are created inside the per-row panel methods that filterPanel calls, so they
	 * stay null until the constructor has built the filter panel; clearFilter and executeQuery
	 * depend on that.
	 */
	private JDatePicker createdDateFrom;
	private JDatePicker createdDateTo;
	/**
	 * Week number fields fill their row's From and To pickers with Monday to Sunday of that week;
	 * executeQuery never reads them, only the pickers.
	 */
	private NumberField createdWeekNumber = new NumberField(3);

	private JDatePicker surveyDateFrom;
	private JDatePicker surveyDateTo;
	private NumberField surveyWeekNumber = new NumberField(3);

	private JDatePicker saleDateFrom;
	private JDatePicker saleDateTo;
	private NumberField saleWeekNumber = new NumberField(3);

	private JDatePicker fittingDateFrom;
	private JDatePicker fittingDateTo;
	private NumberField fittingWeekNumber = new NumberField(3);

	/**
	 * Job type checkboxes; executeQuery turns the ticked ones into type codes 1 to 9 in the order
	 * declared here, Live appointment as 1 through Customer dispute as 9.
	 */
	private JCheckBox type_LIVE_APPOINTMENT = new JCheckBox(" Live appointment", false);
	private JCheckBox type_CANCELLED_APPOINTMENT = new JCheckBox(" Cancelled appointment", false);
	/**
	 * Live job starts ticked, matching the default that clearFilter restores.
	 */
	private JCheckBox type_LIVE_JOB = new JCheckBox(" Live job", true);
	private JCheckBox type_CANCELLED_JOB = new JCheckBox(" Cancelled job", false);
	private JCheckBox type_COMPLETED_JOB = new JCheckBox(" Completed job", false);
	private JCheckBox type_RESERVED_FITTING = new JCheckBox(" Reserved fitting", false);
	private JCheckBox type_CANCELLED_RESERVATION = new JCheckBox(" Cancelled reservation", false);
	private JCheckBox type_RECTIFICATION = new JCheckBox(" Rectification job", false);
	private JCheckBox type_CUSTOMER_DISPUTE = new JCheckBox(" Customer dispute", false);

	/**
	 * Model column index, 0 to 5, that executeQuery maps to an ORDER BY key; header clicks change
	 * it.
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc", appended straight into the ORDER BY clause; a click on the same
	 * header flips it and a click on another column resets it to "asc".
	 */
	private String sortDirection = "asc";

	private KeyEvent lastKeyEvent;

	/**
	 * Lowest selected row index from the last selection change, or -1 when the selection was
	 * cleared; the double-click handlers open this row.
	 */
	private int selectedRow = 0;
	/**
	 * Value selectedRow had before the latest selection change. Enter handlers open this row
	 * because the table's own Enter binding has already moved the selection down by the time
	 * keyTyped runs.
	 */
	private int previousSelectedRow = 0;

	/**
	 * Parallel vectors: index i in jobStatusIDs and jobStatusNames describes item i of the
	 * jobStatus combo, so all three are rebuilt together in getJobStatus; the designer and fitter
	 * pairs follow the same rule.
	 */
	private Vector<Integer> jobStatusIDs = new Vector<Integer>();
	private Vector<String> jobStatusNames = new Vector<String>();

	private Vector<Integer> designerIDs = new Vector<Integer>();
	private Vector<String> designerNames = new Vector<String>();

	private Vector<Integer> fitterIDs = new Vector<Integer>();
	private Vector<String> fitterNames = new Vector<String>();

	/**
	 * Builds the components only; no database access happens until init is called.
	 */
	Jobs() {
		// Table setup and the navigation panel come before layout; filterPanel also creates the
		// date pickers that clearFilter and executeQuery later assume exist.
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		setLayout(new BorderLayout(0, 10));
		add(filterPanel(), BorderLayout.NORTH);
		add(jobsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));
	}

	private JPanel filterPanel() {

		// Enter in any of these filter fields reaches keyTyped and starts a search; the week
		// number fields are not in this list, so Enter there only fills their dates.
		reference.addKeyListener(this);
		customerVisitNumber.addKeyListener(this);
		customerAccountNumber.addKeyListener(this);
		customerForenames.addKeyListener(this);
		customerSurname.addKeyListener(this);
		postcode.addKeyListener(this);
		invoiceNumber.addKeyListener(this);

		jobStatus.addKeyListener(this);
		designer.addKeyListener(this);
		fitter.addKeyListener(this);
		setOut.addKeyListener(this);
		surveyRequired.addKeyListener(this);
		totalPrice.addKeyListener(this);

		type_LIVE_APPOINTMENT.addKeyListener(this);
		type_CANCELLED_APPOINTMENT.addKeyListener(this);
		type_LIVE_JOB.addKeyListener(this);
		type_CANCELLED_JOB.addKeyListener(this);
		type_COMPLETED_JOB.addKeyListener(this);
		type_RESERVED_FITTING.addKeyListener(this);
		type_CANCELLED_RESERVATION.addKeyListener(this);
		type_RECTIFICATION.addKeyListener(this);
		type_CUSTOMER_DISPUTE.addKeyListener(this);

		// Combos are selection-only, so the chosen text is always one of the loaded names or the
		// blank no-filter entry.
		jobStatus.setEditable(false);
		jobStatus.setBackground(Color.white);
		
		// deriveFont keeps the combo's font family and size and only forces the plain style; the
		// other combos and the paging label get the same treatment.
		jobStatus.setFont(jobStatus.getFont().deriveFont(Font.PLAIN));

		jobStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		
		designer.setEditable(false);
		designer.setBackground(Color.white);
		
		designer.setFont(designer.getFont().deriveFont(Font.PLAIN));
		
		designer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		
		fitter.setEditable(false);
		fitter.setBackground(Color.white);

		fitter.setFont(fitter.getFont().deriveFont(Font.PLAIN));
		
		fitter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});

		setOut.setEditable(false);
		setOut.setBackground(Color.white);
		
		setOut.setFont(setOut.getFont().deriveFont(Font.PLAIN));
		
		// Keeps the preferred width the combo computes from its items and fixes the height at 20
		// pixels; the database-filled combos get the same height after loading.
		setOut.setPreferredSize(new Dimension((int) setOut.getPreferredSize().getWidth(), 20));
				
		setOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		
		surveyRequired.setEditable(false);
		surveyRequired.setBackground(Color.white);

		surveyRequired.setFont(surveyRequired.getFont().deriveFont(Font.PLAIN));
		
		surveyRequired.setPreferredSize(new Dimension((int) surveyRequired.getPreferredSize().getWidth(), 20));
		
		surveyRequired.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});

		type_LIVE_APPOINTMENT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		type_CANCELLED_APPOINTMENT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		type_LIVE_JOB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		type_CANCELLED_JOB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		type_COMPLETED_JOB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		type_RESERVED_FITTING.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		type_CANCELLED_RESERVATION.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		type_RECTIFICATION.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});
		type_CUSTOMER_DISPUTE.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		});

		JButton allTypes = new JButton("All");
		allTypes.setPreferredSize(new Dimension(47, 22));

		// Ticks all nine type checkboxes but does not search; with all ticked the type condition
		// lists codes 1 to 9.
		allTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (!type_LIVE_APPOINTMENT.isSelected()) {
					type_LIVE_APPOINTMENT.setSelected(true);
				}
				if (!type_CANCELLED_APPOINTMENT.isSelected()) {
					type_CANCELLED_APPOINTMENT.setSelected(true);
				}
				if (!type_LIVE_JOB.isSelected()) {
					type_LIVE_JOB.setSelected(true);
				}
				if (!type_CANCELLED_JOB.isSelected()) {
					type_CANCELLED_JOB.setSelected(true);
				}
				if (!type_COMPLETED_JOB.isSelected()) {
					type_COMPLETED_JOB.setSelected(true);
				}
				if (!type_RESERVED_FITTING.isSelected()) {
					type_RESERVED_FITTING.setSelected(true);
				}
				if (!type_CANCELLED_RESERVATION.isSelected()) {
					type_CANCELLED_RESERVATION.setSelected(true);
				}
				if (!type_RECTIFICATION.isSelected()) {
					type_RECTIFICATION.setSelected(true);
				}
				if (!type_CUSTOMER_DISPUTE.isSelected()) {
					type_CUSTOMER_DISPUTE.setSelected(true);
				}
			}
		});

		// Row 1 of the grid: reference, visit number, account number, forenames plus surname, and
		// postcode.
		JPanel filterPanel1 = new JPanel();
		filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel1.add(new JLabel(" Reference: "));
		filterPanel1.add(reference);
		filterPanel1.add(new JLabel(" CVN: "));
		filterPanel1.add(customerVisitNumber);
		filterPanel1.add(new JLabel("    Customer acc no.: "));
		filterPanel1.add(customerAccountNumber);
		filterPanel1.add(new JLabel("    Name: "));
		filterPanel1.add(customerForenames);
		filterPanel1.add(customerSurname);
		filterPanel1.add(new JLabel("    Postcode: "));
		filterPanel1.add(postcode);

		// Row 2: the three database-filled combos and the minimum total price.
		JPanel filterPanel2 = new JPanel();
		filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel2.add(new JLabel(" Job status: "));
		filterPanel2.add(jobStatus);
		filterPanel2.add(new JLabel("    Designer: "));
		filterPanel2.add(designer);
		filterPanel2.add(new JLabel("    Fitter: "));
		filterPanel2.add(fitter);
		filterPanel2.add(new JLabel("    Total price >=: "));
		filterPanel2.add(totalPrice);

		// The four date rows go into the grid in the order created, sale, survey, fitting, which
		// differs from the order their panel methods appear below.
		JPanel filterPanel3 = createdDatePanel();
		JPanel filterPanel4 = saleDatePanel();
		JPanel filterPanel5 = surveyDatePanel();
		JPanel filterPanel6 = fittingDatePanel();
		
		// Row 7 holds the first five job types and the All button.
		JPanel filterPanel7 = new JPanel();
		filterPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel7.add(new JLabel(" Job type: "));
		filterPanel7.add(type_LIVE_APPOINTMENT);
		filterPanel7.add(type_CANCELLED_APPOINTMENT);
		filterPanel7.add(type_LIVE_JOB);
		filterPanel7.add(type_CANCELLED_JOB);
		filterPanel7.add(type_COMPLETED_JOB);
		filterPanel7.add(new JLabel("  "));
		filterPanel7.add(allTypes);

		// Row 8 holds the remaining four types; the wide blank label indents them past the
		// position of the "Job type:" label on row 7.
		JPanel filterPanel8 = new JPanel();
		filterPanel8.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel8.add(new JLabel("                  "));
		filterPanel8.add(type_RESERVED_FITTING);
		filterPanel8.add(new JLabel(" "));
		filterPanel8.add(type_CANCELLED_RESERVATION);
		filterPanel8.add(new JLabel(" "));
		filterPanel8.add(type_RECTIFICATION);
		filterPanel8.add(new JLabel(" "));
		filterPanel8.add(type_CUSTOMER_DISPUTE);

		JPanel filterPanel = new JPanel();
		// Eight rows and a computed column count, so each row panel fills one full-width cell and
		// all eight rows get the same height.
		filterPanel.setLayout(new GridLayout(8, 0, 0, 2));
		filterPanel.add(filterPanel1);
		filterPanel.add(filterPanel2);
		filterPanel.add(filterPanel3);
		filterPanel.add(filterPanel4);
		filterPanel.add(filterPanel5);
		filterPanel.add(filterPanel6);
		filterPanel.add(filterPanel7);
		filterPanel.add(filterPanel8);
				
		return filterPanel;
	}

	/**
	 * Builds the Design row: a week number field, From and To pickers that filter on appointment
	 * creation time, and the Set out combo.
	 */
	private JPanel createdDatePanel() {
		
		createdDateFrom = new JDatePicker() {

			// Overrides the picker's commit so that, when the date model lacks a month or a year,
			// those are taken from Params.getCurrentDate before the base commit runs.
			public void commitEdit() {
			
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						// A failure reading the current date is ignored and that part is left
						// unset.
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						
					}
				}
				// The base commit runs last so it sees the filled month and year.
				super.commitEdit();
			}
		};
		createdDateFrom.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent ev) {
			}
		});
		// Fixed preferred size of 110 by 21 pixels, shared by all eight pickers.
		createdDateFrom.setPreferredSize(new Dimension(110,21));
		// Editable so dates can be typed, not only picked.
		createdDateFrom.setEditable(true);
		
		createdDateTo = new JDatePicker() {

			public void commitEdit() {
				
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						
					}
				}
				super.commitEdit();
			}
		};
		createdDateTo.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent ev) {
			}
		});
		createdDateTo.setPreferredSize(new Dimension(110,21));
		createdDateTo.setEditable(true);
				
		// Enter in the week field converts the week to a Monday-to-Sunday range in the two
		// pickers; this and the focus listener below are the only places the week value is used.
		createdWeekNumber.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					
					try {
						// Re-parses the typed text so getNumber below returns it; a parse failure
						// is ignored.
						createdWeekNumber.setNumber(createdWeekNumber.getText());
					} catch (Exception e) {
						
					}

					// A date field used only to hold the date whose year the week number is
					// applied to.
					LightDateField dt = new LightDateField();
					dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					// An empty From picker means the current date's year is used; otherwise the
					// year of the From date, so a week entered after picking a date in another
					// year stays in that year.
					if (createdDateFrom.getSelectedDateAsText().equals("")) {
						try {
							dt.setDate(Params.getCurrentDate());
						} catch (Exception e) {
							
						}
					} else {
						dt.setDate(createdDateFrom.getSelectedDate());
					}

					// Example: year Y and week 10 give the Monday of week 10 of Y under the
					// default Calendar's week numbering; weeks outside the year's range are
					// clamped by getMonday.
					Calendar from = getMonday(dt.getDate().get(Calendar.YEAR), createdWeekNumber.getNumber());
					Calendar to = (Calendar) from.clone();
					// Six days after Monday is the Sunday ending the same week, so the range
					// covers seven days inclusive.
					to.add(Calendar.DAY_OF_MONTH, 6);
					
					// From is overwritten with the Monday, so a later week entry takes its year
					// from that Monday.
					createdDateFrom.setSelectedDate(from.getTime());
					createdDateTo.setSelectedDate(to.getTime());
				}
			}
			
		});
		
		createdWeekNumber.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent fe) {

				// Leaving an empty week field does nothing, so tabbing through it keeps any dates
				// already picked.
				if (createdWeekNumber.getText().equals("")) {
					return;
				}
				try {
					createdWeekNumber.setNumber(createdWeekNumber.getText());
				} catch (Exception e) {
					
				}

				LightDateField dt = new LightDateField();
				dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				if (createdDateFrom.getSelectedDateAsText().equals("")) {
					try {
						dt.setDate(Params.getCurrentDate());
					} catch (Exception e) {
						
					}
				} else {
					dt.setDate(createdDateFrom.getSelectedDate());
				}

				Calendar from = getMonday(dt.getDate().get(Calendar.YEAR), createdWeekNumber.getNumber());
				Calendar to = (Calendar) from.clone();
				to.add(Calendar.DAY_OF_MONTH, 6);
				
				createdDateFrom.setSelectedDate(from.getTime());
				createdDateTo.setSelectedDate(to.getTime());
			}
			
		});
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// The Design label marks the row whose dates filter on appointment creation time.
		labelPanel.add(new JLabel("Design - "));

		JPanel createdDatePanel = new JPanel();
		createdDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		createdDatePanel.add(labelPanel);
		createdDatePanel.add(new JLabel("week number: "));
		createdDatePanel.add(createdWeekNumber);
		createdDatePanel.add(new JLabel("    From: "));
		createdDatePanel.add(createdDateFrom);
		createdDatePanel.add(new JLabel("  To: "));
		createdDatePanel.add(createdDateTo);
		createdDatePanel.add(new JLabel("    Set out: "));
		createdDatePanel.add(setOut);

		return createdDatePanel;
	}

	/**
	 * Same structure as createdDatePanel, but these pickers filter tblJob.SurveyDate and the row
	 * ends with the Survey required combo.
	 */
	private JPanel surveyDatePanel() {
		
		surveyDateFrom = new JDatePicker() {

			// Same month and year filling on commit as the Design pickers.
			public void commitEdit() {
				
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						
					}
				}
				super.commitEdit();
			}
		};
		surveyDateFrom.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent ev) {
			}
		});
		surveyDateFrom.setPreferredSize(new Dimension(110,21));
		surveyDateFrom.setEditable(true);
		
		surveyDateTo = new JDatePicker() {

			public void commitEdit() {
				
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						
					}
				}
				super.commitEdit();
			}
		};
		surveyDateTo.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent ev) {
			}
		});
		surveyDateTo.setPreferredSize(new Dimension(110,21));
		surveyDateTo.setEditable(true);
		
		// Enter and focus-loss handlers mirror the Design row: week to Monday, plus six days for
		// To, with the year from the From picker or the current date.
		surveyWeekNumber.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					
					try {
						surveyWeekNumber.setNumber(surveyWeekNumber.getText());
					} catch (Exception e) {
						
					}

					LightDateField dt = new LightDateField();
					dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					if (surveyDateFrom.getSelectedDateAsText().equals("")) {
						try {
							dt.setDate(Params.getCurrentDate());
						} catch (Exception e) {
							
						}
					} else {
						dt.setDate(surveyDateFrom.getSelectedDate());
					}

					Calendar from = getMonday(dt.getDate().get(Calendar.YEAR), surveyWeekNumber.getNumber());
					Calendar to = (Calendar) from.clone();
					to.add(Calendar.DAY_OF_MONTH, 6);
					
					surveyDateFrom.setSelectedDate(from.getTime());
					surveyDateTo.setSelectedDate(to.getTime());
				}
			}
			
		});
		
		surveyWeekNumber.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent fe) {

				if (surveyWeekNumber.getText().equals("")) {
					return;
				}
				try {
					surveyWeekNumber.setNumber(surveyWeekNumber.getText());
				} catch (Exception e) {
					
				}

				LightDateField dt = new LightDateField();
				dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				if (surveyDateFrom.getSelectedDateAsText().equals("")) {
					try {
						dt.setDate(Params.getCurrentDate());
					} catch (Exception e) {
						
					}
				} else {
					dt.setDate(surveyDateFrom.getSelectedDate());
				}
				
				Calendar from = getMonday(dt.getDate().get(Calendar.YEAR), surveyWeekNumber.getNumber());
				Calendar to = (Calendar) from.clone();
				to.add(Calendar.DAY_OF_MONTH, 6);
				
				surveyDateFrom.setSelectedDate(from.getTime());
				surveyDateTo.setSelectedDate(to.getTime());
				
			}
			
		});
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		labelPanel.add(new JLabel("Survey - "));
		// Right padding of 5 pixels; the Sale and Fitting labels use 16 and 8 and Design none,
		// which shifts where each row's week field starts.
		labelPanel.setBorder(new EmptyBorder(0, 0, 0, 5));

		JPanel surveyDatePanel = new JPanel();
		surveyDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		surveyDatePanel.add(labelPanel);
		surveyDatePanel.add(new JLabel("week number: "));
		surveyDatePanel.add(surveyWeekNumber);
		surveyDatePanel.add(new JLabel("    From: "));
		surveyDatePanel.add(surveyDateFrom);
		surveyDatePanel.add(new JLabel("  To: "));
		surveyDatePanel.add(surveyDateTo);
		surveyDatePanel.add(new JLabel("    Survey required: "));
		surveyDatePanel.add(surveyRequired);

		return surveyDatePanel;
	}

	/**
	 * Same structure as createdDatePanel, filtering tblJob.SaleDate; the invoice number filter
	 * shares this row.
	 */
	private JPanel saleDatePanel() {

		saleDateFrom = new JDatePicker() {

			public void commitEdit() {
				
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						
					}
				}
				super.commitEdit();
			}
		};
		saleDateFrom.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent ev) {
			}
		});
		saleDateFrom.setPreferredSize(new Dimension(110,21));
		saleDateFrom.setEditable(true);

		saleDateTo = new JDatePicker() {

			public void commitEdit() {
				
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						
					}
				}
				super.commitEdit();
			}
		};
		saleDateTo.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent ev) {
			}
		});
		saleDateTo.setPreferredSize(new Dimension(110,21));
		saleDateTo.setEditable(true);

		// Week handlers as in the other date rows, writing into the sale pickers.
		saleWeekNumber.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					
					try {
						saleWeekNumber.setNumber(saleWeekNumber.getText());
					} catch (Exception e) {
						
					}

					LightDateField dt = new LightDateField();
					dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					if (saleDateFrom.getSelectedDateAsText().equals("")) {
						try {
							dt.setDate(Params.getCurrentDate());
						} catch (Exception e) {
							
						}
					} else {
						dt.setDate(saleDateFrom.getSelectedDate());
					}

					Calendar from = getMonday(dt.getDate().get(Calendar.YEAR), saleWeekNumber.getNumber());
					Calendar to = (Calendar) from.clone();
					to.add(Calendar.DAY_OF_MONTH, 6);
					
					saleDateFrom.setSelectedDate(from.getTime());
					saleDateTo.setSelectedDate(to.getTime());
				}
			}
			
		});
		
		saleWeekNumber.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent fe) {

				if (saleWeekNumber.getText().equals("")) {
					return;
				}
				try {
					saleWeekNumber.setNumber(saleWeekNumber.getText());
				} catch (Exception e) {
					
				}

				LightDateField dt = new LightDateField();
				dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				if (saleDateFrom.getSelectedDateAsText().equals("")) {
					try {
						dt.setDate(Params.getCurrentDate());
					} catch (Exception e) {
						
					}
				} else {
					dt.setDate(saleDateFrom.getSelectedDate());
				}

				Calendar from = getMonday(dt.getDate().get(Calendar.YEAR), saleWeekNumber.getNumber());
				Calendar to = (Calendar) from.clone();
				to.add(Calendar.DAY_OF_MONTH, 6);
				
				saleDateFrom.setSelectedDate(from.getTime());
				saleDateTo.setSelectedDate(to.getTime());
			}
			
		});
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		labelPanel.add(new JLabel("Sale - "));
		labelPanel.setBorder(new EmptyBorder(0, 0, 0, 16));

		JPanel saleDatePanel = new JPanel();
		saleDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		saleDatePanel.add(labelPanel);
		saleDatePanel.add(new JLabel("week number: "));
		saleDatePanel.add(saleWeekNumber);
		saleDatePanel.add(new JLabel("    From: "));
		saleDatePanel.add(saleDateFrom);
		saleDatePanel.add(new JLabel("  To: "));
		saleDatePanel.add(saleDateTo);
		saleDatePanel.add(new JLabel("    Invoice number: "));
		saleDatePanel.add(invoiceNumber);

		return saleDatePanel;
	}

	/**
	 * Same structure as createdDatePanel, filtering on room fitting dates; this row has no extra
	 * filter.
	 */
	private JPanel fittingDatePanel() {
		
		fittingDateFrom = new JDatePicker() {

			public void commitEdit() {
				
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						
					}
				}
				super.commitEdit();
			}
		};
		fittingDateFrom.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent ev) {
			}
		});
		fittingDateFrom.setPreferredSize(new Dimension(110,21));
		fittingDateFrom.setEditable(true);
		
		fittingDateTo = new JDatePicker() {

			public void commitEdit() {
				
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
						
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
						
					}
				}
				super.commitEdit();
			}
		};
		fittingDateTo.addDateSelectionListener(new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent ev) {
			}
		});
		fittingDateTo.setPreferredSize(new Dimension(110,21));
		fittingDateTo.setEditable(true);
		
		// Week handlers as in the other date rows, writing into the fitting pickers.
		fittingWeekNumber.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					
					try {
						fittingWeekNumber.setNumber(fittingWeekNumber.getText());
					} catch (Exception e) {
						
					}

					LightDateField dt = new LightDateField();
					dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
					if (fittingDateFrom.getSelectedDateAsText().equals("")) {
						try {
							dt.setDate(Params.getCurrentDate());
						} catch (Exception e) {
							
						}
					} else {
						dt.setDate(fittingDateFrom.getSelectedDate());
					}

					Calendar from = getMonday(dt.getDate().get(Calendar.YEAR), fittingWeekNumber.getNumber());
					Calendar to = (Calendar) from.clone();
					to.add(Calendar.DAY_OF_MONTH, 6);
					
					fittingDateFrom.setSelectedDate(from.getTime());
					fittingDateTo.setSelectedDate(to.getTime());
				}
			}
			
		});
		
		fittingWeekNumber.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent fe) {

				if (fittingWeekNumber.getText().equals("")) {
					return;
				}
				try {
					fittingWeekNumber.setNumber(fittingWeekNumber.getText());
				} catch (Exception e) {
					
				}

				LightDateField dt = new LightDateField();
				dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				if (fittingDateFrom.getSelectedDateAsText().equals("")) {
					try {
						dt.setDate(Params.getCurrentDate());
					} catch (Exception e) {
						
					}
				} else {
					dt.setDate(fittingDateFrom.getSelectedDate());
				}

				Calendar from = getMonday(dt.getDate().get(Calendar.YEAR), fittingWeekNumber.getNumber());
				Calendar to = (Calendar) from.clone();
				to.add(Calendar.DAY_OF_MONTH, 6);
				
				fittingDateFrom.setSelectedDate(from.getTime());
				fittingDateTo.setSelectedDate(to.getTime());
			}
			
		});
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		labelPanel.add(new JLabel("Fitting - "));
		labelPanel.setBorder(new EmptyBorder(0, 0, 0, 8));

		JPanel fittingDatePanel = new JPanel();
		fittingDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		fittingDatePanel.add(labelPanel);
		fittingDatePanel.add(new JLabel("week number: "));
		fittingDatePanel.add(fittingWeekNumber);
		fittingDatePanel.add(new JLabel("    From: "));
		fittingDatePanel.add(fittingDateFrom);
		fittingDatePanel.add(new JLabel("  To: "));
		fittingDatePanel.add(fittingDateTo);

		return fittingDatePanel;
	}

	/**
	 * Configures the results table once: sizes, columns, header sorting, row selection tracking
	 * and the two ways to open a job.
	 */
	private void resultsTable() {

		// A viewport 850 pixels wide matches the total of the preferred column widths in
		// setColumnSizes.
		jobsTable.setPreferredScrollableViewportSize(new Dimension(850, 265));
		jobsTableScrollPane.setPreferredSize(new Dimension(860, 320));

		// Columns already exist because the model was set in the field initialiser; they are
		// rebuilt after each full model change, which is why these two calls recur elsewhere.
		setColumnSizes();
		setColumnCells();

		jobsTable.setShowHorizontalLines(false);

		// Three times the default row height gives the multi-line address and type cells room for
		// several lines.
		jobsTable.setRowHeight(jobsTable.getRowHeight() * 3);

		JTableHeader th = jobsTable.getTableHeader();

		// Sorting is done by the database: a header click changes the ORDER BY state and reruns
		// the whole search.
		th.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = jobsTable.getColumnModel();
				// getColumnIndexAtX gives -1 past the last column, and convertColumnIndexToModel
				// keeps negative values, so the -1 check below skips clicks outside any column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// The model index is stored because executeQuery maps model indexes 0 to 5 to SQL
				// columns, and columns may have been dragged to other view positions.
				int column = jobsTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Example: with column 0 ascending, a click on Reference makes it descending
					// and a second click ascending again; a click on Designer then sorts column 3
					// ascending.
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
					// find reruns the query from the first page, so each sort returns the user to
					// page one.
					find();
				}
			}

		});

		// Keeps both the new and the previous lowest selected row so mouse and keyboard handlers
		// can pick the right one.
		jobsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent le) {
				previousSelectedRow = selectedRow;
				// getMinSelectionIndex is -1 when nothing is selected; jobDetails treats that as
				// row 0.
				selectedRow = ((ListSelectionModel) le.getSource()).getMinSelectionIndex();
			}
		});

		// The first click of a double-click already selected the row, so selectedRow is the
		// clicked row.
		jobsTable.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2) {
					try {
						// The wait cursor is reset on both the normal and the error path; errors
						// appear in a dialog.
						jobsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						jobDetails(selectedRow);
						jobsTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						jobsTable.setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});

		// JTable's default Enter binding moves the selection to the next row when the key is
		// pressed, before keyTyped arrives, so the row the user was on is previousSelectedRow.
		jobsTable.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						jobsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						jobDetails(previousSelectedRow);
						jobsTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						jobsTable.setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});

	}

	/**
	 * Builds the paging bar: a record count label on the left and back and forward buttons on the
	 * right.
	 */
	private JPanel setupNavigationPanel() {

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		// Both buttons start disabled; find enables them according to the first page loaded.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Loads the previous page, then restores column setup, selects the first row and updates
		// both buttons.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet returns without change when already on the first page or
					// when pending modifications are not saved.
					jobsModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// Loading fires a full table change that rebuilds the columns, so widths and
					// renderers are set again.
					setColumnSizes();
					setColumnCells();

					// A full table change clears the selection, so row 0 is selected again and
					// focus moves to the table for keyboard use.
					jobsTable.addRowSelectionInterval(0, 0);
					jobsTable.requestFocus();

					// Back is disabled only on the page that starts at record 1; forward is
					// disabled once the model reports no rows after this page.
					if (jobsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (jobsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Same steps as the back button, loading the next page instead; nextRecordSet does nothing
		// once the end has been reached.
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					jobsModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					jobsTable.addRowSelectionInterval(0, 0);
					jobsTable.requestFocus();

					if (jobsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (jobsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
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
		// Two equal columns: label panel left aligned, button panel right aligned.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Preferred widths for the six columns: 80 + 180 + 230 + 100 + 100 + 160 = 850 pixels, the
	 * viewport width. Indexes are view positions, which equal model indexes right after the
	 * columns are rebuilt.
	 */
	private void setColumnSizes() {

		TableColumn column = null;

		column = jobsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);

		column = jobsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(180);
		
		column = jobsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(230);

		column = jobsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);

		column = jobsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);

		column = jobsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(160);

	}

	/**
	 * Installs renderers and editors per column; it has to follow every full model change, because
	 * the table then replaces its columns and loses these settings.
	 */
	private void setColumnCells() {

		// The header's shared default renderer gets centred text and a tooltip when it is a
		// DefaultTableCellRenderer; other renderer types are left alone.
		TableCellRenderer renderer1 = jobsTable.getTableHeader().getDefaultRenderer();
		if (renderer1 instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) renderer1).setToolTipText("Jobs");
			((DefaultTableCellRenderer) renderer1).setHorizontalAlignment(JLabel.CENTER);
		}

		MultiLineCellRenderer renderer2 = new MultiLineCellRenderer();

		MultiLineCellEditor editor2 = null;

		// A new renderer per column lets each column carry its own tooltip; columns 0, 1, 3 and 5
		// use these single-line renderers.
		MyDefaultCellRenderer renderer3 = new MyDefaultCellRenderer();

		renderer3.setToolTipText("Reference (CRN)");
		renderer3.setHorizontalAlignment(JLabel.CENTER);
		jobsTable.getColumnModel().getColumn(0).setCellRenderer(renderer3);

		renderer3 = new MyDefaultCellRenderer();
		renderer3.setToolTipText("Customer name");
		renderer3.setHorizontalAlignment(JLabel.LEFT);
		jobsTable.getColumnModel().getColumn(1).setCellRenderer(renderer3);

		// Address, column 2, uses a multi-line renderer, which the tripled row height in
		// resultsTable gives room to show.
		renderer2 = new MultiLineCellRenderer(false, false);
		renderer2.setToolTipText("Address");
		jobsTable.getColumnModel().getColumn(2).setCellRenderer(renderer2);
		// Column 2 is editable, so the same double-click and Enter handlers as on the table are
		// attached to its editor, opening the job from this cell too.
		editor2 = new MultiLineCellEditor(Params.frame, "Address", false, false);
		editor2.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2) {
					try {
						jobsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						jobDetails(selectedRow);
						jobsTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						jobsTable.setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});
		editor2.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						jobsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						jobDetails(previousSelectedRow);
						jobsTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						jobsTable.setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});
		jobsTable.getColumnModel().getColumn(2).setCellEditor(editor2);
		
		renderer3 = new MyDefaultCellRenderer();
		renderer3.setToolTipText("Designer");
		renderer3.setHorizontalAlignment(JLabel.LEFT);
		jobsTable.getColumnModel().getColumn(3).setCellRenderer(renderer3);
		
		// Type, column 4, gets the same multi-line renderer and editor setup as the address
		// column.
		renderer2 = new MultiLineCellRenderer(false, false);
		renderer2.setToolTipText("Type");
		jobsTable.getColumnModel().getColumn(4).setCellRenderer(renderer2);
		editor2 = new MultiLineCellEditor(Params.frame, "Type", false, false);
		editor2.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2) {
					try {
						jobsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						jobDetails(selectedRow);
						jobsTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						jobsTable.setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});
		editor2.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						jobsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						jobDetails(previousSelectedRow);
						jobsTable.setCursor(Cursor.getDefaultCursor());
					} catch (Exception ex) {
						jobsTable.setCursor(Cursor.getDefaultCursor());
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		});
		jobsTable.getColumnModel().getColumn(4).setCellEditor(editor2);
		
		renderer3 = new MyDefaultCellRenderer();
		renderer3.setToolTipText("Status");
		renderer3.setHorizontalAlignment(JLabel.LEFT);
		jobsTable.getColumnModel().getColumn(5).setCellRenderer(renderer3);
		
	}

	/**
	 * Scrolls by moving the viewport's top-left corner to the row's first cell, so the row lands
	 * at the top of the view when the table is tall enough.
	 */
	private void scrollRowToVisible(int rowIndex) {
		JViewport viewport = jobsTableScrollPane.getViewport();
		Rectangle rect = jobsTable.getCellRect(rowIndex, 0, true);
		viewport.setViewPosition(rect.getLocation());
		// Repaints the whole frame after the viewport jump.
		Params.frame.repaint();
	}

	private String getJobStatusName(Integer jobStatusID) {
		String jobStatusName = null;
		int i = jobStatusIDs.indexOf(jobStatusID);
		jobStatusName = jobStatusNames.elementAt(i);
		return jobStatusName;
	}

	/**
	 * Maps a combo item back to its database ID through the parallel vectors; indexOf finds the
	 * first equal name, so when two statuses share a name the first one's ID is used.
	 */
	private int getJobStatusID(String jobStatusName) {
		Integer jobStatusID = null;
		int i = jobStatusNames.indexOf(jobStatusName);
		if (i >= 0) {
			jobStatusID = jobStatusIDs.elementAt(i);
		}
		return jobStatusID;
	}

	/**
	 * Refills the status combo and both vectors together from tblJobStatus ordered by name;
	 * everything is cleared first so reloading does not duplicate items.
	 */
	private void getJobStatus() throws Exception {
		jobStatus.removeAllItems();
		jobStatusIDs.removeAllElements();
		jobStatusNames.removeAllElements();
		// The blank no-filter entry with ID 0 is added before the query runs, so index 0 exists
		// even when the query fails and clearFilter can select it.
		jobStatus.addItem("");
		jobStatusIDs.addElement(new Integer(0));
		jobStatusNames.addElement("");
		String query = " select ID,"
			+ "	 Name"
			+ " from"
			+ "	 tblJobStatus"
			+ " order by Name";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				int jobStatusID = resultSet.getInt(1);
				String jobStatusName = resultSet.getString(2);
				// Names are trimmed so the combo text and the vector entry are the same string
				// that getJobStatusID searches for.
				if (jobStatusName != null) {jobStatusName = jobStatusName.trim();}
				jobStatus.addItem(jobStatusName);
				jobStatusIDs.addElement(new Integer(jobStatusID));
				jobStatusNames.addElement(jobStatusName);
			}
			resultSet.close();
		} catch (Exception ex) {
			// Errors propagate to init, which shows them in a dialog.
			throw ex;
		}
		// Preferred width follows the longest loaded name; height is fixed at 20 pixels like the
		// other combos.
		jobStatus.setPreferredSize(new Dimension((int) jobStatus.getPreferredSize().getWidth(), 20));
	}

	private String getDesignerName(Integer designerID) {
		String designerName = null;
		int i = designerIDs.indexOf(designerID);
		designerName = designerNames.elementAt(i);
		return designerName;
	}

	/**
	 * Resolves the selected designer name to an ID by first match, so employees with the same
	 * formatted name resolve to the one listed first.
	 */
	private int getDesignerID(String designerName) {
		Integer designerID = null;
		int i = designerNames.indexOf(designerName);
		if (i >= 0) {
			designerID = designerIDs.elementAt(i);
		}
		return designerID;
	}

	/**
	 * Loads employees of department 1 into the designer combo, ordered by forenames then surname,
	 * keeping combo items and both vectors index-aligned.
	 */
	private void getDesigners() throws Exception {
		designer.removeAllItems();
		designerIDs.removeAllElements();
		designerNames.removeAllElements();
		designer.addItem("");
		designerIDs.addElement(new Integer(0));
		designerNames.addElement("");
		String query = " select ID,"
			+ "	 Forenames,        Surname"
			+ " from"
			+ "	 tblEmployee"
			+ " where "
			+ " Department = 1"
			+ " order by Forenames,Surname";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				int designerID = resultSet.getInt(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				if (forenames != null) {forenames = forenames.trim();}
				if (surname != null) {surname = surname.trim();}
				// Names are formatted by Params.formatName with an empty salutation, and that
				// formatted text goes into the name vector, since lookups use exactly what the
				// combo shows.
				String designerName = Params.formatName("", forenames, surname);
				designer.addItem(designerName);
				designerIDs.addElement(new Integer(designerID));
				designerNames.addElement(designerName);
			}
			resultSet.close();
		} catch (Exception ex) {
			throw ex;
		}
		designer.setPreferredSize(new Dimension((int) designer.getPreferredSize().getWidth(), 20));
	}

	private String getFitterName(Integer fitterID) {
		String fitterName = null;
		int i = fitterIDs.indexOf(fitterID);
		fitterName = fitterNames.elementAt(i);
		return fitterName;
	}

	private int getFitterID(String fitterName) {
		Integer fitterID = null;
		int i = fitterNames.indexOf(fitterName);
		if (i >= 0) {
			fitterID = fitterIDs.elementAt(i);
		}
		return fitterID;
	}

	/**
	 * Same as getDesigners but for employees of department 3; a selected fitter filters jobs
	 * through tblJobRoomFitter.
	 */
	private void getFitters() throws Exception {
		fitter.removeAllItems();
		fitterIDs.removeAllElements();
		fitterNames.removeAllElements();
		fitter.addItem("");
		fitterIDs.addElement(new Integer(0));
		fitterNames.addElement("");
		String query = " select ID,"
			+ "	 Forenames,        Surname"
			+ " from"
			+ "	 tblEmployee"
			+ " where "
			+ " Department = 3"
			+ " order by Forenames,Surname";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				int fitterID = resultSet.getInt(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				if (forenames != null) {forenames = forenames.trim();}
				if (surname != null) {surname = surname.trim();}
				String fitterName = Params.formatName("", forenames, surname);
				fitter.addItem(fitterName);
				fitterIDs.addElement(new Integer(fitterID));
				fitterNames.addElement(fitterName);
			}
			resultSet.close();
		} catch (Exception ex) {
			throw ex;
		}
		fitter.setPreferredSize(new Dimension((int) fitter.getPreferredSize().getWidth(), 20));
	}

	// Monday of the given week of the given year
	private Calendar getMonday(int year, int weekNumber) {
		// Week numbering follows the default Calendar's locale settings for the first day of the
		// week and the minimal days in the first week.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		// Starting mid-year at week 26 keeps the stepping loops below inside the chosen year; the
		// final loop then moves back to Monday from whatever weekday results.
		c.set(Calendar.WEEK_OF_YEAR, 26);
		// Clamps the week to 1 through the year's highest week number: 0 becomes 1, and 60 in a
		// 52-week year becomes 52.
		weekNumber = Math.max(1, Math.min(weekNumber, c.getActualMaximum(Calendar.WEEK_OF_YEAR)));
		if (c.get(Calendar.WEEK_OF_YEAR) > weekNumber) {
			// Example: starting at week 26 with target 10, sixteen one-week steps back reach week
			// 10; target 40 takes fourteen steps forward.
			while (c.get(Calendar.WEEK_OF_YEAR) > weekNumber) {
				c.add(Calendar.WEEK_OF_YEAR, -1);
			}
		} else if (c.get(Calendar.WEEK_OF_YEAR) < weekNumber) {
			while (c.get(Calendar.WEEK_OF_YEAR) < weekNumber) {
				c.add(Calendar.WEEK_OF_YEAR, 1);
			}
		}
		// Moves back one day at a time to Monday, at most six steps; a Thursday, for example,
		// steps back three days.
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return c;
	}

	/**
	 * Opens a details dialog for a table row; the row index also decides whether the dialog's
	 * previous and next controls are enabled.
	 */
	private void jobDetails(int rowID) throws Exception {

		// -1 comes from an empty selection and is treated as the first row, so the table must hold
		// at least one row.
		if (rowID < 0) {
			rowID = 0;
		}

		// The key vector holds the job ID as a Long in column 0.
		long jobID = ((Long) jobsModel.getKeyValueAt(rowID, 0)).longValue();

		boolean enablePrevious = true;
		boolean enableNext = true;

		// Example: in a page of 50 rows, row 0 disables previous, row 49 disables next, and a
		// single-row page disables both.
		if (rowID == 0) {
			enablePrevious = false;
		}
		if (rowID == jobsModel.getRowCount() - 1) {
			enableNext = false;
		}

		try {
			// A new details dialog is made for each open and is given this panel.
			JobDetails jobDetails = new JobDetails(this);
			jobDetails.find(rowID, jobID, enablePrevious, enableNext);
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Inserts a row for a newly created job just below the selected row, or at the top when
	 * nothing is selected, then fills, selects and scrolls to it. Example: with row 4 selected the
	 * new row becomes row 5.
	 */
	public Integer jobAdded(Long jobID, String reference, String customerName, String address, String designer, String type, String status) throws Exception {
		int rowId = 0;
		if (jobsTable.getSelectedRowCount() > 0) {			
			rowId = jobsTable.getSelectedRow();
			rowId++;
		} 
		// addRow fires a full table change, which clears the selection and rebuilds the columns,
		// so column setup is reapplied right after.
		jobsModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// The key is stored without an event, since keys are not displayed; each of the six values
		// that follow fires a cell update.
		jobsModel.setKeyValueAt(jobID, rowId, 0); 
		jobsModel.setValueAt(reference, rowId, 0);
		jobsModel.setValueAt(customerName, rowId, 1);
		jobsModel.setValueAt(address, rowId, 2);
		jobsModel.setValueAt(designer, rowId, 3);
		jobsModel.setValueAt(type, rowId, 4);
		jobsModel.setValueAt(status, rowId, 5);
		// Selects the new row; addRow's full change has already cleared any earlier selection.
		jobsTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		save();		
		// The returned row index is what jobSaved and the record stepping methods take back later.
		return new Integer(rowId);
	}

	/**
	 * Rewrites the six visible cells of an existing row; rowId must still point at the same job,
	 * which holds while no rows have been inserted or deleted above it since it was handed out.
	 */
	public void jobSaved(Integer rowId, Long jobID, String reference, String customerName, String address, String designer, String type, String status)
			throws Exception {
		jobsModel.setValueAt(reference, rowId, 0);
		jobsModel.setValueAt(customerName, rowId, 1);
		jobsModel.setValueAt(address, rowId, 2);
		jobsModel.setValueAt(designer, rowId, 3);
		jobsModel.setValueAt(type, rowId, 4);
		jobsModel.setValueAt(status, rowId, 5);
		save();
	}

	/**
	 * Moves the selection to the row above rowID and loads that job into the same dialog; callers
	 * must pass a row index of 1 or more.
	 */
	public void previousRecord(JobDetails details, Integer rowID) throws Exception {
		int rowId = rowID.intValue() - 1;
		jobsTable.clearSelection();
		jobsTable.addRowSelectionInterval(rowId, rowId);
		long ID = ((Long) jobsModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enablePrevious = true;
		if (rowId == 0) {
			enablePrevious = false;
		}
		// Next stays enabled because the row just left lies below the new one.
		details.find(rowId, ID, enablePrevious, true);
	}

	/**
	 * Mirror of previousRecord; rowID must be below the last row.
	 */
	public void nextRecord(JobDetails details, Integer rowID) throws Exception {
		int rowId = rowID.intValue() + 1;
		jobsTable.clearSelection();
		jobsTable.addRowSelectionInterval(rowId, rowId);
		long ID = ((Long) jobsModel.getKeyValueAt(rowId, 0)).longValue();
		boolean enableNext = true;
		if (rowId == jobsModel.getRowCount() - 1) {
			enableNext = false;
		}
		// Previous stays enabled because the row just left lies above the new one.
		details.find(rowId, ID, true, enableNext);
	}

	/**
	 * Required by KeyListener; searching reacts only to typed characters.
	 */
	public void keyPressed(KeyEvent ke) {
	}

	public void keyReleased(KeyEvent ke) {
	}

	/**
	 * Enter typed in any filter field registered in filterPanel runs the navigation's find action
	 * rather than calling find directly.
	 */
	public void keyTyped(KeyEvent ke) {
		if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
			Params.navigation.actionFind();
		}
	}

	/**
	 * One-time start-up after construction: field formats, the three database lists, a cleared
	 * filter and a first search.
	 */
	public void init() {
		postcode.setFormatStyle((byte) 0);
		invoiceNumber.setFormatStyle((byte) 0);
		// The amount format from Params governs how totalPrice parses and shows its value, which
		// executeQuery then reads.
		totalPrice.setAmountFormat(Params.amountFormat);
		try {
			// The three loaders run in order; the first failure skips the rest and is shown in a
			// dialog, and init carries on.
			getJobStatus();
			getDesigners();
			getFitters();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// clearFilter selects index 0 of each loaded combo, so it runs after the loaders.
		clearFilter();
		find();
	}

	/**
	 * Resets every filter to its default: empty text, blank combo entries, no dates or week
	 * numbers, and only Live job ticked. It does not search.
	 */
	public void clearFilter() {

		reference.setText("");
		customerVisitNumber.setText("");
		customerAccountNumber.setText("");
		customerForenames.setText("");
		customerSurname.setText("");
		postcode.setText("");
		invoiceNumber.setText("");

		// Index 0 is the blank entry the loaders add first.
		jobStatus.setSelectedIndex(0);
		designer.setSelectedIndex(0);
		fitter.setSelectedIndex(0);

		// Errors from resetting the amount and week fields are ignored.
		try {
			totalPrice.setAmount("");
		} catch (Exception ex) {
		}

		setOut.setSelectedIndex(0);
		surveyRequired.setSelectedIndex(0);

		try {
			createdWeekNumber.setNumber("");
		} catch (Exception ex) {
		}
		
		// Null clears the picker's selected date.
		createdDateFrom.setSelectedDate(null);
		createdDateTo.setSelectedDate(null);

		try {
			saleWeekNumber.setNumber("");
		} catch (Exception ex) {
		}
		
		saleDateFrom.setSelectedDate(null);
		saleDateTo.setSelectedDate(null);

		try {
			surveyWeekNumber.setNumber("");
		} catch (Exception ex) {
		}
		
		surveyDateFrom.setSelectedDate(null);
		surveyDateTo.setSelectedDate(null);

		try {
			fittingWeekNumber.setNumber("");
		} catch (Exception ex) {
		}

		fittingDateFrom.setSelectedDate(null);
		fittingDateTo.setSelectedDate(null);
		
		type_LIVE_APPOINTMENT.setSelected(false);
		type_CANCELLED_APPOINTMENT.setSelected(false);
		type_LIVE_JOB.setSelected(true);
		type_CANCELLED_JOB.setSelected(false);
		type_COMPLETED_JOB.setSelected(false);
		type_RESERVED_FITTING.setSelected(false);
		type_CANCELLED_RESERVATION.setSelected(false);
		type_RECTIFICATION.setSelected(false);
		type_CUSTOMER_DISPUTE.setSelected(false);
		
	}

	/**
	 * Empties the filter and the table and hides the paging bar without querying; find shows the
	 * bar again.
	 */
	public void clear() {
		clearFilter();
		jobsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Runs the search: rebuilds the query from the filter, loads the first page and sets up the
	 * table and paging bar.
	 */
	public void find() {

		// Wait cursor on frame, panel and table header; query errors are caught below, so the
		// reset at the end is reached.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		jobsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// On error the message is shown and the method goes on with whatever rows the model
			// holds.
			jobsModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// The load fired a full table change, so columns are set up again.
		setColumnSizes();
		setColumnCells();

		// With no rows the table is cleared, the paging bar hidden and a status message shown
		// instead.
		if (jobsModel.getRowCount() < 1) {
			jobsModel.clear();
			jobsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			// Row 0 is selected and the table focused, so Enter or a double-click can open the
			// first job at once.
			jobsTable.addRowSelectionInterval(0, 0);
			jobsTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// The first page always starts at record 1, so back is disabled; forward is enabled
			// when more rows follow.
			navigateBack.setEnabled(false);
			if (!jobsModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		jobsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Any open cell edit is stopped first, then a new details dialog opens in add mode.
	 */
	public void add() {
		// Two checks cover both editor kinds this table can hold: default editors and the
		// multi-line editors on columns 2 and 4.
		if (jobsTable.isEditing()){
			if (jobsTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) jobsTable.getCellEditor()).stopCellEditing();
			}
			if (jobsTable.getCellEditor() instanceof MultiLineCellEditor) {
				((MultiLineCellEditor) jobsTable.getCellEditor()).stopCellEditing();
			}
		}
		JobDetails jobDetails = new JobDetails(this);
		jobDetails.add();
	}
	
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				jobsTable.clearSelection();
				jobsTable.addRowSelectionInterval(row, row);
				jobsTable.editCellAt(row, column);
				jobsTable.requestFocus();
				((DefaultCellEditor) jobsTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}
	
	public void save() throws Exception {
	}

	/**
	 * Deletes every selected row, from the database too when the job exists there; throws when no
	 * row is selected.
	 */
	public void delete() throws Exception {
		if (jobsTable.isEditing()){
			// Stops any cell edit first, with one check for each editor kind, as in add.
			if (jobsTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor) jobsTable.getCellEditor()).stopCellEditing();
			}
			if (jobsTable.getCellEditor() instanceof MultiLineCellEditor) {
				((MultiLineCellEditor) jobsTable.getCellEditor()).stopCellEditing();
			}
		}
		int rowId = 0;
		if (jobsTable.getSelectedRowCount() > 0) {
			rowId = jobsTable.getSelectedRow();
			// The selected indexes are copied before the loop, since each deletion changes the
			// selection.
			int[] selectRows = jobsTable.getSelectedRows();
			// Rows are deleted from the highest index down, so indexes still to be deleted keep
			// pointing at the same rows. Example: with rows 2 and 5 selected, row 5 goes first,
			// then row 2.
			for (int i = jobsTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					// A failing delete stops the loop; rows already deleted stay deleted.
					jobsModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// After each deletion the row above the removed one is selected, or row 0 when row
				// 0 was removed, so a selection remains while rows exist.
				if (jobsModel.getRowCount() > 0) {
					jobsTable.clearSelection();
					if (rowId == 0) {
						jobsTable.addRowSelectionInterval(0, 0);
					} else {
						jobsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	public boolean modified() {
		return false;
	}

	/**
	 * Returns keyboard focus to this panel when a dialog closes.
	 */
	public void dialogClosed() {
		requestFocus();
	}

	public void refreshRows() throws Exception {
	}

	/**
	 * Table model holding one page of search results plus a hidden key per row; it builds the
	 * search SQL from the outer panel's filter fields and pages through the results by rerunning
	 * the query.
	 */
	class JobsModel extends AbstractTableModel {

		/**
		 * Rebuilt on every executeQuery; paging reuses query, so filter edits have no effect on
		 * paging until the next search.
		 */
		String query;
		String countQuery;

		/**
		 * One ResultSet field is reused by counting, paging and checkDBRow.
		 */
		ResultSet resultSet;

		/**
		 * Order matches the six values loadRecordSet puts in each row and the six sort cases in
		 * executeQuery.
		 */
		String[] columnNames = { "Reference", "Customer Name", "Address", "Designer", "Type", "Status" };

		/**
		 * rows and keys stay index-aligned: row i's display values and row i's single-element key
		 * holding the job ID as a Long.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		/**
		 * Paging state: firstRecordSetRow and lastRecordSetRow are 1-based positions, in the full
		 * result, of the current page's first and last row; numCurrentSetRows is the page's size;
		 * endOfRecords is true when no row follows the page.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size; previousRecordSet also uses it to work out where the previous page starts.
		 */
		int numRecordSetRows = 50;

		public JobsModel() {

		}

		/**
		 * Builds both SQL texts from the filter, counts matches, resets paging and loads the first
		 * page.
		 */
		public void executeQuery() throws Exception {

			// Column order here fixes the indexes read in loadRecordSet: 1 job ID, 2 reference, 3
			// to 5 customer name parts, 6 to 12 address parts, 13 and 14 designer name, 15 type
			// code, 16 status name.
			query = " select tblJob.ID,"
					+ "	     tblJob.Reference,"
					+ "	     tblCustomer.Salutation,"
					+ "	     tblCustomer.Forenames,"
					+ "	     tblCustomer.Surname,"
					+ "        tblAddress.Line1,"
					+ "        tblAddress.Line2,"
					+ "        tblAddress.Line3,"
					+ "        tblAddress.Town,"
					+ "        tblAddress.County,"
					+ "        tblAddress.Postcode,"
					+ "        tblAddress.Country,"
					+ "	     tblEmployee.Forenames,"
					+ "	     tblEmployee.Surname,"
					+ "        tblJob.Type,"
					+ "        tblJobStatus.Name"
					+ " from   (((tblJob"
					+ " left join tblCustomer on"
					+ "    tblCustomer.ID = tblJob.CustomerID)"
					+ " left join tblAddress on"
					+ "    tblAddress.ID = tblJob.AddressID)"
					+ " left join tblEmployee on"
					+ "    tblEmployee.ID = tblJob.DesignerEmployeeID)"
					+ " left join tblJobStatus on"
					+ "    tblJobStatus.ID = tblJob.JobStatusID";

			// Same joins as the row query, and the same where clause is appended below, so the
			// count matches the rows paging walks through.
			countQuery = " select count(*)"
					+ " from   (((tblJob"
					+ " left join tblCustomer on"
					+ "    tblCustomer.ID = tblJob.CustomerID)"
					+ " left join tblAddress on"
					+ "    tblAddress.ID = tblJob.AddressID)"
					+ " left join tblEmployee on"
					+ "    tblEmployee.ID = tblJob.DesignerEmployeeID)"
					+ " left join tblJobStatus on"
					+ "    tblJobStatus.ID = tblJob.JobStatusID";
			// Stays null until the first condition; each condition then starts with " where" if it
			// is the first and " and" otherwise, so any subset of filters combines.
			String whereClause = null;
			if (!reference.getText().equals("")) {
				if (whereClause == null) {
					// Single quotes in the typed text are doubled to keep the SQL literal intact;
					// x'y becomes like '%x''y%'.
					whereClause = " where tblJob.Reference like '%" + reference.getText().replace("'", "''") + "%'";
				} else {
					whereClause = whereClause + " and tblJob.Reference like '%" + reference.getText().replace("'", "''") + "%'";
				}
			}
			if (!customerVisitNumber.getText().equals("")) {
				if (whereClause == null) {
					whereClause = " where tblJob.CustomerVisitNumber like '%" + customerVisitNumber.getText().replace("'", "''") + "%'";
				} else {
					whereClause = whereClause + " and tblJob.CustomerVisitNumber like '%" + customerVisitNumber.getText().replace("'", "''") + "%'";
				}
			}
			if (!customerAccountNumber.getText().equals("")) {
				if (whereClause == null) {
					whereClause = " where tblCustomer.AccountNumber like '%" + customerAccountNumber.getText().replace("'", "''") + "%'";
				} else {
					whereClause = whereClause + " and tblCustomer.AccountNumber like '%" + customerAccountNumber.getText().replace("'", "''") + "%'";
				}
			}
			if (!customerForenames.getText().equals("")) {
				if (whereClause == null) {
					whereClause = " where tblCustomer.Forenames like '%" + customerForenames.getText().replace("'", "''") + "%'";
				} else {
					whereClause = whereClause + " and tblCustomer.Forenames like '%" + customerForenames.getText().replace("'", "''") + "%'";
				}
			}
			if (!customerSurname.getText().equals("")) {
				if (whereClause == null) {
					whereClause = " where tblCustomer.Surname like '%" + customerSurname.getText().replace("'", "''") + "%'";
				} else {
					whereClause = whereClause + " and tblCustomer.Surname like '%" + customerSurname.getText().replace("'", "''") + "%'";
				}
			}
			if (!postcode.getText().equals("")) {
				if (whereClause == null) {
					whereClause = " where tblAddress.Postcode like '%" + postcode.getText().replace("'", "''") + "%'";
				} else {
					whereClause = whereClause + " and tblAddress.Postcode like '%" + postcode.getText().replace("'", "''") + "%'";
				}
			}
			// Index 0 is the blank entry; any other selection filters on the ID found by name in
			// the parallel vectors.
			if (jobStatus.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where tblJob.JobStatusID = " + getJobStatusID((String) jobStatus.getSelectedItem());
				} else {
					whereClause = whereClause + " and tblJob.JobStatusID = " + getJobStatusID((String) jobStatus.getSelectedItem());
				}
			}
			if (designer.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where tblJob.DesignerEmployeeID = " + getDesignerID((String) designer.getSelectedItem());
				} else {
					whereClause = whereClause + " and tblJob.DesignerEmployeeID = " + getDesignerID((String) designer.getSelectedItem());
				}
			}
			// A job matches a fitter when any of its rows in tblJobRoomFitter names that fitter.
			if (fitter.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where tblJob.ID in (select JobID from tblJobRoomFitter where FitterEmployeeID = " + getFitterID((String) fitter.getSelectedItem()) + ")";
				} else {
					whereClause = whereClause + " and tblJob.ID in (select JobID from tblJobRoomFitter where FitterEmployeeID = " + getFitterID((String) fitter.getSelectedItem()) + ")";
				}
			}
			// The typed text is parsed into the amount field first so getAmount reflects it, and
			// parse errors are ignored; the comparison is inclusive, matching the "Total price >="
			// label.
			if (!totalPrice.getText().equals("")) {
				try {
					totalPrice.setAmount(totalPrice.getText());
				} catch (Exception ex) {
				}
				if (whereClause == null) {
					whereClause = " where tblJob.TotalPrice >= " + totalPrice.getAmount();
				} else {
					whereClause = whereClause + " and tblJob.TotalPrice >= " + totalPrice.getAmount();
				}
			}
			// Index 1 (Yes) matches 'T', index 2 (No) matches 'F', and the blank entry adds
			// nothing; surveyRequired below works the same way.
			if (setOut.getSelectedIndex() == 1) {
				if (whereClause == null) {
					whereClause = " where tblJob.SetOut = 'T'";
				} else {
					whereClause = whereClause + " and tblJob.SetOut = 'T'";
				}
			} else if (setOut.getSelectedIndex() == 2) {
				if (whereClause == null) {
					whereClause = " where tblJob.SetOut = 'F'";
				} else {
					whereClause = whereClause + " and tblJob.SetOut = 'F'";
				}
			}
			if (surveyRequired.getSelectedIndex() == 1) {
				if (whereClause == null) {
					whereClause = " where tblJob.SurveyRequired = 'T'";
				} else {
					whereClause = whereClause + " and tblJob.SurveyRequired = 'T'";
				}
			} else if (surveyRequired.getSelectedIndex() == 2) {
				if (whereClause == null) {
					whereClause = " where tblJob.SurveyRequired = 'F'";
				} else {
					whereClause = whereClause + " and tblJob.SurveyRequired = 'F'";
				}
			}
			// Design dates filter jobs through tblAppointment rows with Type 0, on their
			// CreatedDateTime; From alone, To alone or both may be set.
			if (!createdDateFrom.getSelectedDateAsText().equals("")) {
				LightDateTimeField fromDateTime = new LightDateTimeField();
				fromDateTime.setDisplayFormat(Params.dateTimeFormat, 
						Params.dateDelimiter, 
						Params.timeDelimiter, 
						Params.dateTimeDBFormat);
				// Times widen the range to whole days: From starts at 00:00:00 and To ends at
				// 23:59:59, so picking the same day in both matches anything created that day.
				fromDateTime.setDateTime(createdDateFrom.getSelectedDateAsText() + " 00:00:00");
				String subQuery = "select JobID from tblAppointment where Type = 0";
				if (!createdDateTo.getSelectedDateAsText().equals("")) {
					LightDateTimeField toDateTime = new LightDateTimeField();
					toDateTime.setDisplayFormat(Params.dateTimeFormat, 
							Params.dateDelimiter, 
							Params.timeDelimiter, 
							Params.dateTimeDBFormat);
					toDateTime.setDateTime(createdDateTo.getSelectedDateAsText() + " 23:59:59");
					subQuery = subQuery + " and CreatedDateTime between " 
							+ fromDateTime.getDBQueryDateTime() + " and " 
							+ toDateTime.getDBQueryDateTime();
				} else {
					subQuery = subQuery + " and CreatedDateTime >= " 
						+ fromDateTime.getDBQueryDateTime();
				}
				if (whereClause == null) {
					whereClause = " where tblJob.ID in (" + subQuery + ")";
				} else {
					whereClause = whereClause + " and tblJob.ID in (" + subQuery + ")";
				}
			} else if (!createdDateTo.getSelectedDateAsText().equals("")) {
				// Only a To date: everything created up to the end of that day.
				LightDateTimeField toDateTime = new LightDateTimeField();
				toDateTime.setDisplayFormat(Params.dateTimeFormat, 
						Params.dateDelimiter, 
						Params.timeDelimiter, 
						Params.dateTimeDBFormat);
				toDateTime.setDateTime(createdDateTo.getSelectedDateAsText() + " 23:59:59");
				String subQuery = "select JobID from tblAppointment where Type = 0" 
					+ " and CreatedDateTime <= " + toDateTime.getDBQueryDateTime();
				if (whereClause == null) {
					whereClause = " where tblJob.ID in (" + subQuery + ")";
				} else {
					whereClause = whereClause + " and tblJob.ID in (" + subQuery + ")";
				}
			}
			// Sale dates compare date values directly on tblJob.SaleDate; between is inclusive at
			// both ends, and a single date gives >= or <=.
			if (!saleDateFrom.getSelectedDateAsText().equals("")) {
				LightDateField fromDate = new LightDateField();
				fromDate.setDisplayFormat(Params.dateFormat, 
						Params.dateDelimiter, 
						Params.dateDBFormat);
				fromDate.setDate(saleDateFrom.getSelectedDate());
				if (!saleDateTo.getSelectedDateAsText().equals("")) {
					LightDateField toDate = new LightDateField();
					toDate.setDisplayFormat(Params.dateFormat, 
							Params.dateDelimiter, 
							Params.dateDBFormat);
					toDate.setDate(saleDateTo.getSelectedDate());
					if (whereClause == null) {
						whereClause = " where tblJob.SaleDate between " 
								+ fromDate.getDBQueryDate() 
								+ " and " + toDate.getDBQueryDate();
					} else {
						whereClause = whereClause 
								+ " and tblJob.SaleDate between " 
								+ fromDate.getDBQueryDate() 
								+ " and " + toDate.getDBQueryDate();
					}
				} else {
					if (whereClause == null) {
						whereClause = " where tblJob.SaleDate >= " + fromDate.getDBQueryDate(); 
					} else {
						whereClause = whereClause 
							+ " and tblJob.SaleDate >= " + fromDate.getDBQueryDate();
					}
				}
			} else if (!saleDateTo.getSelectedDateAsText().equals("")) {
				LightDateField toDate = new LightDateField();
				toDate.setDisplayFormat(Params.dateFormat, 
						Params.dateDelimiter, 
						Params.dateDBFormat);
				toDate.setDate(saleDateTo.getSelectedDate());
				if (whereClause == null) {
					whereClause = " where tblJob.SaleDate <= " + toDate.getDBQueryDate();
				} else {
					whereClause = whereClause 
						+ " and tblJob.SaleDate <= " + toDate.getDBQueryDate();
				}
			}
			// Survey dates follow the same three cases as sale dates, on tblJob.SurveyDate.
			if (!surveyDateFrom.getSelectedDateAsText().equals("")) {
				LightDateField fromDate = new LightDateField();
				fromDate.setDisplayFormat(Params.dateFormat, 
						Params.dateDelimiter, 
						Params.dateDBFormat);
				fromDate.setDate(surveyDateFrom.getSelectedDate());
				if (!surveyDateTo.getSelectedDateAsText().equals("")) {
					LightDateField toDate = new LightDateField();
					toDate.setDisplayFormat(Params.dateFormat, 
							Params.dateDelimiter, 
							Params.dateDBFormat);
					toDate.setDate(surveyDateTo.getSelectedDate());
					if (whereClause == null) {
						whereClause = " where tblJob.SurveyDate between " 
								+ fromDate.getDBQueryDate() 
								+ " and " + toDate.getDBQueryDate();
					} else {
						whereClause = whereClause 
								+ " and tblJob.SurveyDate between " 
								+ fromDate.getDBQueryDate() 
								+ " and " + toDate.getDBQueryDate();
					}
				} else {
					if (whereClause == null) {
						whereClause = " where tblJob.SurveyDate >= " + fromDate.getDBQueryDate(); 
					} else {
						whereClause = whereClause 
							+ " and tblJob.SurveyDate >= " + fromDate.getDBQueryDate();
					}
				}
			} else if (!surveyDateTo.getSelectedDateAsText().equals("")) {
				LightDateField toDate = new LightDateField();
				toDate.setDisplayFormat(Params.dateFormat, 
						Params.dateDelimiter, 
						Params.dateDBFormat);
				toDate.setDate(surveyDateTo.getSelectedDate());
				if (whereClause == null) {
					whereClause = " where tblJob.SurveyDate <= " + toDate.getDBQueryDate();
				} else {
					whereClause = whereClause 
						+ " and tblJob.SurveyDate <= " + toDate.getDBQueryDate();
				}
			}
			// Fitting dates match a job when any of its rooms in tblJobRoom has a FittingDate in
			// range, with the same three cases as the sale dates.
			if (!fittingDateFrom.getSelectedDateAsText().equals("")) {
				LightDateField fromDate = new LightDateField();
				fromDate.setDisplayFormat(Params.dateFormat, 
						Params.dateDelimiter, 
						Params.dateDBFormat);
				fromDate.setDate(fittingDateFrom.getSelectedDate());
				String subQuery = null;
				if (!fittingDateTo.getSelectedDateAsText().equals("")) {
					LightDateField toDate = new LightDateField();
					toDate.setDisplayFormat(Params.dateFormat, 
							Params.dateDelimiter, 
							Params.dateDBFormat);
					toDate.setDate(fittingDateTo.getSelectedDate());
					subQuery = "select JobID from tblJobRoom"
						+ " where FittingDate between "
						+ fromDate.getDBQueryDate()
						+ " and " + toDate.getDBQueryDate(); 
				} else {
					subQuery = "select JobID from tblJobRoom"
						+ " where FittingDate >= " + fromDate.getDBQueryDate();
				}
				if (subQuery != null) {
					if (whereClause == null) {
						whereClause = " where tblJob.ID in (" + subQuery + ")";
					} else {
						whereClause = whereClause 
							+ " and tblJob.ID in (" + subQuery + ")";
					}
				}
			} else if (!fittingDateTo.getSelectedDateAsText().equals("")) {
				LightDateField toDate = new LightDateField();
				toDate.setDisplayFormat(Params.dateFormat, 
						Params.dateDelimiter, 
						Params.dateDBFormat);
				toDate.setDate(fittingDateTo.getSelectedDate());
				String subQuery = "select JobID from tblJobRoom"
					+ " where FittingDate <= " + toDate.getDBQueryDate();
				if (whereClause == null) {
					whereClause = " where tblJob.ID in (" + subQuery + ")";
				} else {
					whereClause = whereClause 
						+ " and tblJob.ID in (" + subQuery + ")";
				}
			}
			// Collects ticked type codes as a comma-separated list. Example: Live job and
			// Completed job ticked give "3, 5" and the condition tblJob.Type in (3, 5); with none
			// ticked no type condition is added and all types match.
			String types = "";
			if (type_LIVE_APPOINTMENT.isSelected()) {
				if (!types.equals("")) {
					types = types + ", ";
				}
				types = types + 1;
			}
			if (type_CANCELLED_APPOINTMENT.isSelected()) {
				if (!types.equals("")) {
					types = types + ", ";
				}
				types = types + 2;
			}
			if (type_LIVE_JOB.isSelected()) {
				if (!types.equals("")) {
					types = types + ", ";
				}
				types = types + 3;
			}
			if (type_CANCELLED_JOB.isSelected()) {
				if (!types.equals("")) {
					types = types + ", ";
				}
				types = types + 4;
			}
			if (type_COMPLETED_JOB.isSelected()) {
				if (!types.equals("")) {
					types = types + ", ";
				}
				types = types + 5;
			}
			if (type_RESERVED_FITTING.isSelected()) {
				if (!types.equals("")) {
					types = types + ", ";
				}
				types = types + 6;
			}
			if (type_CANCELLED_RESERVATION.isSelected()) {
				if (!types.equals("")) {
					types = types + ", ";
				}
				types = types + 7;
			}
			if (type_RECTIFICATION.isSelected()) {
				if (!types.equals("")) {
					types = types + ", ";
				}
				types = types + 8;
			}
			if (type_CUSTOMER_DISPUTE.isSelected()) {
				if (!types.equals("")) {
					types = types + ", ";
				}
				types = types + 9;
			}					
			if (!types.equals("")) {
				if (whereClause == null) {
					whereClause = " where	 tblJob.Type in (" + types + ")";
				} else {
					whereClause = whereClause + " and    tblJob.Type in (" + types + ")";
				}
			}					
			// Invoice number matches a job when any of its tblJobInvoice rows contains the typed
			// text.
			if (!invoiceNumber.getText().equals("")) {
				if (whereClause == null) {
					whereClause = " where tblJob.ID in (select JobID from tblJobInvoice where InvoiceNumber like '%" + invoiceNumber.getText().replace("'", "''") + "%')";
				} else {
					whereClause = whereClause + " and tblJob.ID in (select JobID from tblJobInvoice where InvoiceNumber like '%" + invoiceNumber.getText().replace("'", "''") + "%')";
				}
			}					
			// The same where clause goes on both queries; only the row query gets ORDER BY.
			if (whereClause != null) {
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}
			// Maps the model column to a SQL sort key: customer and designer sort by surname and
			// address by its first line.
			if (sortColumn == 0) {
				query = query + " order by tblJob.Reference " + sortDirection;
			}
			if (sortColumn == 1) {
				query = query + " order by tblCustomer.Surname " + sortDirection;
			}
			if (sortColumn == 2) {
				query = query + " order by tblAddress.Line1 " + sortDirection;
			}
			if (sortColumn == 3) {
				query = query + " order by tblEmployee.Surname " + sortDirection;
			}
			if (sortColumn == 4) {
				query = query + " order by tblJob.Type " + sortDirection;
			}
			if (sortColumn == 5) {
				query = query + " order by tblJobStatus.Name " + sortDirection;
			}
			// A count failure is shown but the rows still load; the label then shows the earlier
			// count.
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resets paging so nextRecordSet loads from the first row; lastRecordSetRow 0 means no
			// rows to skip.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Runs countQuery and stores the single count in numRecords; if no row comes back the old
		 * count stays.
		 */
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
		 * Loads the page after the current one by rerunning the query and skipping the rows
		 * already passed.
		 */
		public void nextRecordSet() throws Exception {
			// Nothing happens once the end was reached, so the rows already shown stay.
			if (endOfRecords) {
				return;
			}
			// Params.navigation.saveModifications decides whether paging may go on; when it
			// returns false the current page stays.
			if (!Params.navigation.saveModifications()) {
				return;
			}
			// The old page is dropped only after paging has been allowed to proceed.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}
			// skip the rows already shown
			if (lastRecordSetRow > 0) {
				// Example: after a first page of 50, lastRecordSetRow is 50, so fifty rows are
				// skipped and firstRecordSetRow ends at 51; loadRecordSet then raises
				// lastRecordSetRow to 100.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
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
		 * Loads the page before the current one by rerunning the query and skipping the rows ahead
		 * of it.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) {
				return;
			}
			if (!Params.navigation.saveModifications()) {
				return;
			}
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// The previous page starts after lastRecordSetRow minus the current page size
				// minus one full page. Example: on rows 101 to 120, 120 - (20 + 50) = 50 rows are
				// skipped and firstRecordSetRow becomes 51.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Set back so loadRecordSet, which adds one per row read, ends at the previous
				// page's last row; in the example above it goes from 50 to 100.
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
		 * Reads up to numRecordSetRows rows from the open result set into rows and keys, then
		 * updates the paging counters and the record label.
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++) {
				// A missing row ends the page early and marks the end of the results.
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}
				long ID = resultSet.getLong(1);
				String reference = resultSet.getString(2);
				String customerSalutation = resultSet.getString(3);
				String customerForenames = resultSet.getString(4);
				String customerSurname = resultSet.getString(5);
				String addressLine1 = resultSet.getString(6);
				String addressLine2 = resultSet.getString(7);
				String addressLine3 = resultSet.getString(8);
				String addressTown = resultSet.getString(9);
				String addressCounty = resultSet.getString(10);
				String addressPostcode = resultSet.getString(11);
				String addressCountry = resultSet.getString(12);
				String designerForenames = resultSet.getString(13);
				String designerSurname = resultSet.getString(14);
				int type = resultSet.getInt(15);
				String status = resultSet.getString(16);
				if (reference != null) {reference = reference.trim();}
				if (customerSalutation != null) {customerSalutation = customerSalutation.trim();}
				if (customerForenames != null) {customerForenames = customerForenames.trim();}
				if (customerSurname != null) {customerSurname = customerSurname.trim();}
				// Address parts are trimmed only when non-null and non-empty; nulls stay null for
				// Params.formatAddress.
				if (addressLine1 != null && !addressLine1.equals("")) {addressLine1 = addressLine1.trim();}
				if (addressLine2 != null && !addressLine2.equals("")) {addressLine2 = addressLine2.trim();}
				if (addressLine3 != null && !addressLine3.equals("")) {addressLine3 = addressLine3.trim();}
				if (addressTown != null && !addressTown.equals("")) {addressTown = addressTown.trim();}
				if (addressCounty != null && !addressCounty.equals("")) {addressCounty = addressCounty.trim();}
				if (addressPostcode != null && !addressPostcode.equals("")) {addressPostcode = addressPostcode.trim();}
				if (addressCountry != null && !addressCountry.equals("")) {addressCountry = addressCountry.trim();}
				if (designerForenames != null) {designerForenames = designerForenames.trim();}
				if (designerSurname != null) {designerSurname = designerSurname.trim();}
				if (status != null) {status = status.trim();}
				// Customer name includes the salutation; the designer name is formatted with an
				// empty one, as in getDesigners.
				String customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
				String jobAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);
				String designerName = Params.formatName("", designerForenames, designerSurname);
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(reference);
				newRow.addElement(customerName);
				newRow.addElement(jobAddress);
				newRow.addElement(designerName);
				// The numeric type code indexes Job.types for the text shown in the Type column.
				newRow.addElement(Job.types[type]);
				newRow.addElement(status);
				rows.addElement(newRow);
				// Key with one element, the job ID as a Long, read back through getKeyValueAt(row,
				// 0).
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				// Grows by one per row read, so after the loop it is the 1-based position of the
				// page's last row.
				lastRecordSetRow++;
			}
			// After a full page one more row is read to learn whether any follow; with exactly 50
			// matches this read finds none, so endOfRecords is already true for the first page.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event tells the table the whole model changed, so it clears the selection
				// and rebuilds its columns; callers reapply column setup afterwards.
				fireTableChanged(null);
			} catch (Exception ex) {
			}
			// Example: the second page of 120 matches shows "Records 51 to 100 [of 120]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Drops all rows and keys without touching the paging counters or the SQL texts.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try {
				fireTableChanged(null);
			} catch (Exception ex) {
			}
		}

		/**
		 * Inserts a row of six null values and a null key at rowId; callers fill both afterwards.
		 * rowId may equal the row count to append.
		 */
		public void addRow(int rowId) {
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			// insertElementAt shifts later rows down; rows and keys get the same index so they
			// stay aligned.
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			try {
				fireTableChanged(null);
			} catch (Exception ex) {
			}
		}

		/**
		 * Removes a row, first deleting the job through Job.deleteJob when its ID exists in
		 * tblJob; a database error leaves the row in both vectors.
		 */
		public void deleteRow(int rowId) throws Exception {
			try {
				if (checkDBRow(rowId)) {
					long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
					try {
						Job.deleteJob(ID);
					} catch (Exception ex) {
						throw ex;
					}					
				}
			} catch (Exception e) {
				throw e;
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deleted event keeps the table's columns, so no column setup is needed after
			// it.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Checks whether a row's job ID exists in tblJob; a row with a null key, such as one just
		 * inserted by addRow, counts as not stored.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
				try {
					String query = " select 0"
							+ " from   tblJob"
							+ " where  ID = " + ID;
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
		 * Returns the total match count from countQuery, shown after "of" in the record label.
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

		/**
		 * All six columns report String, which picks string rendering for any column without its
		 * own renderer.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			if (column == 1) {
				return String.class;
			}
			if (column == 2) {
				return String.class;
			}
			if (column == 3) {
				return String.class;
			}
			if (column == 4) {
				return String.class;
			}
			if (column == 5) {
				return String.class;
			}
			return Object.class;
		}

		/**
		 * Only address (2) and type (4) cells are editable, which lets the multi-line editors from
		 * setColumnCells open on them.
		 */
		public boolean isCellEditable(int row, int column) {
			if (column == 2 || column == 4) {
				return true;
			}
			return false;
		}

		/**
		 * Reads the hidden key for a row; an index out of range makes Vector.elementAt throw.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Sets a key without firing an event, since keys are never displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * Sets a display value and fires a single-cell update, which repaints that cell without
		 * rebuilding columns.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

	}

}
