/*
 * Provides the Swing panel through which one job or design appointment is viewed, created and
 * edited. A caller builds it, runs init() to set display formats and load the job status,
 * designer, property type and survey reason lists, then uses add() for a blank record or find() to
 * load a tblJob row. find() fills the top fields and the Dates tab from the database and then asks
 * the child sections (customer, job address, rooms, amendments, invoices, non-direct order items,
 * designs, rectifications, notes) to load their own rows. save() checks mandatory data, saves the
 * customer and address first, inserts or updates tblJob, saves the child sections, writes an audit
 * entry and commits. Calls back to the hosting object go through reflection by method name, so
 * that object must declare public methods with the exact names and parameter types used below.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The panel owns one child component per sub-area and coordinates them: clear, init, find, save,
 * modified, setUpdateable and addKeyListener are fanned out to the children. The mode passed to
 * the constructor decides which tabs and top-row fields are built and which child sections take
 * part in find, save and modified. Design appointment mode leaves out rooms, amendments, invoices
 * and non-direct order items everywhere.
 */
class Job extends JPanel
{
	// Available modes.
	public static final int mode_DESIGN_APPOINTMENT = 0;
	/**
	 * In this mode the customer section is built with false as its third argument instead of true,
	 * and jobRoomChanged forwards to the parent's refreshFittingAppointmentRooms.
	 */
	public static final int mode_FITTING_SURVEY_RECTIFICATION_APPOINTMENT = 1;
	/**
	 * Job details mode is the only mode that loads and saves the designs section and that locks
	 * the tblJob row against other users in find().
	 */
	public static final int mode_JOB_DETAILS = 2;
	//
	public static final String[] types = {"", "Live appointment", "Cancelled appointment", "Live job", "Cancelled job", "Completed job", "Reserved fitting", "Cancelled reservation", "Rectification job", "Customer dispute"};
	//
	public static final int type_LIVE_APPOINTMENT = 1;
	/**
	 * Each type_ value is the index of its label in types and is stored as tblJob.Type; the
	 * combo's selected index is used directly as that code. Index 0 is the blank entry, which
	 * checkMand rejects, and getAuditTrailChanges turns a stored code back into text with
	 * types[code]. Moving entries in types would therefore change the meaning of every stored
	 * code.
	 */
	public static final int type_CANCELLED_APPOINTMENT = 2;
	public static final int type_LIVE_JOB = 3;
	public static final int type_CANCELLED_JOB = 4;
	/**
	 * Choosing this type in the combo sends the completion action email straight away from the
	 * type listener, before any save.
	 */
	public static final int type_COMPLETED_JOB = 5;
	public static final int type_RESERVED_FITTING = 6;
	public static final int type_CANCELLED_RESERVATION = 7;
	public static final int type_RECTIFICATION = 8;
	public static final int type_CUSTOMER_DISPUTE = 9;
	/**
	 * The selected index of this list is stored as tblJob.HingedOrSlidingDoors, and find() sets
	 * the combo index straight from that column, so index 0 (blank) means no door type.
	 */
	public static final String[] wardrobeDoorTypes = {"", "Hinged", "Sliding", "Hinged/Slider"};

	/**
	 * A three-state choice for "survey required": save() maps index 0 to SQL null, index 1 to 'T'
	 * and index 2 to 'F', and find() and modified() map the stored column back the same way.
	 */
	private static final String[] booleanValues =
		{"", "Yes", "No"};
	/**
	 * These two indexes are the only ones save() turns into 'T' or 'F'; any other selection leaves
	 * SurveyRequired null.
	 */
	private static final int booleanValue_YES = 1;
	private static final int booleanValue_NO = 2;
	/**
	 * The hosting object is typed as Object and reached only with getClass().getMethod(name,
	 * types), which finds public methods only. A host that lacks one of the called names throws
	 * NoSuchMethodException, which every helper except chooseJobClosed passes on to the caller.
	 */
	private Object parent;
	private JFrame parentFrame;
	/**
	 * Both flags only decide whether setupPanel adds the Choose button and the previous/next
	 * buttons to the reference row; nothing else reads them.
	 */
	private boolean enableChooseJob, enableNextPrevious;
	private int mode;
	/**
	 * Zero means no record is loaded. save() inserts when no tblJob row has this ID and then
	 * replaces it with a newly generated ID; the Choose button asks for confirmation only when it
	 * is above zero.
	 */
	private long jobID;
	/**
	 * Handed to the customer section on every successful find and in customerChosen, and passed to
	 * the assign-designer action email in save().
	 */
	private long appointmentID = 0;
	/**
	 * Read-only on screen; save() fills it from IDGenerator only when the type is Live job and it
	 * is still empty.
	 */
	private TextField reference = new TextField(5);
	/**
	 * Read-only; in design appointment mode save() fills it from IDGenerator when empty, padded to
	 * six digits.
	 */
	private TextField customerVisitNumber = new TextField(5);
	private JButton getJob = new JButton("Choose");
	/**
	 * The listener on this combo compares against currentJobType, so code that sets the index must
	 * update currentJobType first when no completion email is wanted.
	 */
	private JComboBox type = new JComboBox(types);
	private JDatePicker lastContactDate;
	private JComboBox designer = new JComboBox();
	private SpinnerNumberModel numberOfRoomsModel;
	private JSpinner numberOfRooms;
	private JComboBox wardrobeDoorType = new JComboBox(wardrobeDoorTypes);
	/**
	 * Uses booleanValues; see the mapping described there.
	 */
	private JComboBox surveyRequired = new JComboBox(booleanValues);
	private JComboBox surveyReason = new JComboBox();
	private JCheckBox soldOnSite = new JCheckBox("Sold on site", false);
	private JCheckBox setOut = new JCheckBox("Set out", false);
	private JCheckBox VATReverseCharge = new JCheckBox("VAT reverse charge", false);
	private JComboBox jobStatus = new JComboBox();
	private AmountField estimatedValue = new AmountField(6);
	private AmountField totalPrice = new AmountField(6);
	private AmountField totalOverUnderAmount = new AmountField(6);
	private AmountField totalPaid = new AmountField(6);
	private AmountField totalDue = new AmountField(6);
	private TextField oldSystemCRN = new TextField(5);
	private TextField loanAgreementNumber = new TextField(12);
	/**
	 * The appointment date fields are never typed into; find() fills them from tblAppointment rows
	 * of matching type codes.
	 */
	private DateField designAppointmentDate = new DateField(8);
	private JDatePicker saleDate, cancellationDate;
	private JDatePicker surveyDate, reservedFittingDate;
	private DateField surveyAppointmentDate = new DateField(8);
	private DateField takeoutAppointmentDate = new DateField(8);
	private DateField secondFitAppointmentDate = new DateField(8);
	private DateField deliveryAppointmentDate = new DateField(8);
	private DateField collectionAppointmentDate = new DateField(8);
	private JCheckBox surveyDone = new JCheckBox(" Survey done", false);
	private DateField surveyCheckedDate = new DateField(8);
	/**
	 * Holds the user ID stamped when "Survey done" is ticked; the matching text field beside it
	 * shows the user name. Ticking stores Params.userID, unticking stores an empty string, and
	 * find() loads the stored column, which can be null.
	 */
	private String surveyCheckedByUserID;
	private TextField surveyCheckedBy = new TextField(10);
	private JCheckBox fittingPeriodChecked = new JCheckBox(" Fitting period", false);
	private DateField fittingPeriodCheckedDate = new DateField(8);
	private String fittingPeriodCheckedByUserID;
	private TextField fittingPeriodCheckedBy = new TextField(10);
	private JCheckBox customerCareCall = new JCheckBox(" Customer care call", false);
	private DateField customerCareCallDate = new DateField(8);
	private String customerCareCallByUserID;
	private TextField customerCareCallBy = new TextField(10);
	private JCheckBox postFitLetterSent = new JCheckBox(" Post fit letter sent", false);
	private DateField postFitLetterSentDate = new DateField(8);
	private String postFitLetterSentByUserID;
	private TextField postFitLetterSentBy = new TextField(10);
	private TextField hingedRange = new TextField(20);
	private TextField hingedCarcassColour = new TextField(20);
	private TextField hingedFrontColour = new TextField(20);
	private TextField hingedRouterStyle = new TextField(20);
	private TextField hingedHandle = new TextField(20);
	private TextField slidingNumDoors = new TextField(20);
	private TextField slidingCarcassColour = new TextField(20);
	private TextField slidingInteriorColour = new TextField(20);
	private TextField slidingFrameColour = new TextField(20);
	private TextField slidingFrameType = new TextField(20);
	private TextField slidingPlainPanelColour = new TextField(20);
	private TextField slidingRoutedPanelColourStyle = new TextField(20);
	private TextField slidingLayBars = new TextField(20);
	private TextField slidingMirroredGlass = new TextField(20);
	private TextField slidingFrostedGlass = new TextField(20);
	private TextField slidingColouredGlass = new TextField(20);
	/**
	 * Never shown on screen. find() loads it from TotalPriceExclVAT and save() recalculates it
	 * from the VAT rate outside design appointment mode before writing it back.
	 */
	private float totalPriceExclVAT = 0;
	/**
	 * Loaded by find() and replaced in save() by the ID returned from customer.save(), so the job
	 * row always points at the customer just saved.
	 */
	private long customerID;
	private Customer customer;
	/**
	 * Same pattern as customerID, taking the ID returned by jobAddress.save().
	 */
	private long jobAddressID;
	private AddressDetails jobAddress;
	private JButton copyAddressButton = new JButton("Copy Address");
	private JComboBox propertyType = new JComboBox();
	private TextField floor = new TextField(10);
	private TextArea brief = new TextArea();
	private JButton addRoomButton = new JButton(Images.addIcon);
	private JButton deleteRoomButton = new JButton(Images.deleteIcon);
	private JButton addNoteButton = new JButton(Images.addIcon);
	private JButton deleteNoteButton = new JButton(Images.deleteIcon);
	private JobRooms rooms;
	private JobDesign designs;
	private JobAmendment amendments;
	private JobInvoices invoices;
	private JobNonDirectOrderItem nonDirectOrderItem;
	private JobRelatedFiles relatedFiles;
	private JobNotes notes;
	private JobRectifications rectifications;
	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);
	private JButton auditTrail = new JButton("History");
	private JTabbedPane jobPane;
	/**
	 * True while find() is copying a row into the controls. The designer listener fires during
	 * that load, and this flag stops it from marking designerChanged, so loading a record never
	 * sends the assign-designer email.
	 */
	private boolean finding = false;
	/**
	 * True once a row has been loaded or saved. modified() and getAuditTrailChanges only read the
	 * stored row when it is set; otherwise they compare the screen against blank defaults, so any
	 * entry on a new record counts as a change.
	 */
	private boolean foundJob = false;
	/**
	 * Set by the designer listener in design appointment mode when the user picks a new designer.
	 * save() sends the assign-designer email once after a successful commit and then clears it.
	 */
	private boolean designerChanged = false;
	/**
	 * Each ID vector and name vector pair is kept index-aligned, with element 0 always the blank
	 * entry and ID 0. Name-to-ID lookups use indexOf, so when two rows share a name the first ID
	 * wins.
	 */
	private Vector<Integer> jobStatusIDs = new Vector<Integer>();
	private Vector<String> jobStatusNames = new Vector<String>();
	private Vector<Integer> designerIDs = new Vector<Integer>();
	private Vector<String> designerNames = new Vector<String>();
	private Vector<Integer> propertyTypeIDs = new Vector<Integer>();
	private Vector<String> propertyTypeNames = new Vector<String>();
	private Vector<Integer> surveyReasonIDs = new Vector<Integer>();
	private Vector<String> surveyReasonNames = new Vector<String>();
	/**
	 * The job chooser dialog, if one is open; clear, find and save close it before doing their own
	 * work.
	 */
	private ChooseJob chooseJob;
	/**
	 * Last type index the type listener has seen. The listener acts only when the new index
	 * differs from it, and clear() and find() set it before changing the combo so that loading or
	 * resetting a record does not count as a user change.
	 */
	private int currentJobType = 0;
	/**
	 * Last designer index the designer listener has seen. find() updates it only after selecting
	 * the loaded designer, so the listener does run during a load; the finding flag is what keeps
	 * that run from marking designerChanged.
	 */
	private int currentDesigner = 0;
	/**
	 * Read from tblAccessRights in init() ('T' grants it, and it is also granted when security is
	 * off). In design appointment mode it alone decides whether the designer combo is enabled.
	 */
	private boolean allocateDesignerToAppointments = false;
	/**
	 * The task dialog opened by addTask(). dialogClosed(Byte, Integer) clears it, and
	 * saveTaskDetails reads every value for the new tblTask row from it.
	 */
	private TaskDetails taskDetails;


	/**
	 * The child sections are created here, before setupPanel, because setupPanel places them in
	 * the tabs. The lookup lists stay empty until init() runs, and find() depends on those lists
	 * to select status, designer, property type and survey reason by name.
	 */
	Job(Object parent, JFrame parentFrame, boolean enableChooseJob, boolean enableNextPrevious, int mode)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.enableChooseJob = enableChooseJob;
		this.enableNextPrevious = enableNextPrevious;
		this.mode = mode;
		//
		if (this.mode == mode_FITTING_SURVEY_RECTIFICATION_APPOINTMENT)
		{
			// The customer section gets false as its third argument in
			// fitting/survey/rectification mode and true in the other two modes; this is the only
			// difference in how the children are constructed.
			customer = new Customer(this, this.parentFrame, false, false);
		}
		else
		{
			customer = new Customer(this, this.parentFrame, true, false);
		}
		// Every child receives this panel as its owner, which is how they reach public methods
		// such as setTotalPrice, setTotalPaid and jobRoomChanged.
		jobAddress = new AddressDetails(this, this.parentFrame);
		rooms = new JobRooms(this, this.parentFrame);
		designs = new JobDesign(this, this.parentFrame);
		amendments = new JobAmendment(this, this.parentFrame);
		invoices = new JobInvoices(this, this.parentFrame);
		nonDirectOrderItem = new JobNonDirectOrderItem(this, this.parentFrame);
		relatedFiles = new JobRelatedFiles(this, this.parentFrame);
		rectifications = new JobRectifications(this, this.parentFrame);
		notes = new JobNotes(this, this.parentFrame);
		//
		setupPanel();
	}


	/**
	 * Builds the whole layout: a vertical stack of rows at the top (reference/type,
	 * rooms/designer, amounts, status) and a tabbed pane below. Which rows, fields and tabs appear
	 * depends on mode, enableChooseJob and enableNextPrevious. The listeners wired here react to
	 * user changes in type and designer and to navigation.
	 */
	private void setupPanel()
	{
		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		// Navigation first runs the host's actionSave and only then asks it to move. If the save
		// throws, the move is skipped and the exception's message is shown, so the user stays on
		// the unsaved record.
		previous.addActionListener(new ActionListener()
 		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					previousRecord();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));
		next.setToolTipText("Next record");
		// Same save-then-move order as the previous button, using the host's nextRecord.
		next.addActionListener(new ActionListener()
 		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					nextRecord();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		//
		customerVisitNumber.setEditable(false);
		// Both identifiers are generated by save() and can't be typed, so they are greyed with the
		// shared no-edit colour.
		customerVisitNumber.setBackground(Params.noEditColour);
		reference.setEditable(false);
		reference.setBackground(Params.noEditColour);
		getJob.setPreferredSize(new Dimension(80, 22));
		getJob.setToolTipText("Choose an existing job");
		// With a job already loaded the user is asked first. Only an explicit No cancels; closing
		// the dialog returns CLOSED_OPTION, which isn't NO_OPTION, so the chooser still opens.
		getJob.addActionListener(new ActionListener()
 		{
			public void actionPerformed(ActionEvent e)
			{
				// Check that the user really wants to overwrite any existing changes made.
				if (jobID > 0)
				{
					int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to change the existing job?", "Change Job", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.NO_OPTION)
					{
						// Do not change the job.
						return;
					}
				}
				// Open up a dialog to allow the user to choose a job.
				chooseAJob();
			}
		});
		//
		type.setEditable(false);
		type.setBackground(Color.white);
		type.setFont(type.getFont().deriveFont(Font.PLAIN));
		type.setPreferredSize(new Dimension((int)type.getPreferredSize().getWidth(), 20));
		// Reacts only to a real change of index. Moving to Completed job builds a
		// ProcessActionEmail at once, using the customerID and jobID currently held, whether or
		// not the record has been saved; a failure is reported but the selection stays.
		// currentJobType is updated either way so the next event compares against the new value.
		type.addActionListener(new ActionListener()
 		{
			public void actionPerformed(ActionEvent e)
			{
				if (type.getSelectedIndex() != currentJobType)
				{
					if (type.getSelectedIndex() == type_COMPLETED_JOB)
					{
						// Send the action email for a completed job.
						try
						{
							new ProcessActionEmail(customerID, jobID, 0, ActionEmail.action_COMPLETION, parentFrame);
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				//
				currentJobType = type.getSelectedIndex();
			}
		});
		//
		lastContactDate = new JDatePicker()
		{
			// Before committing a typed date, fills any month or year the user left unset from
			// Params.getCurrentDate(). For example, a date typed with only the day set gets the
			// current month and year. Failures while filling are ignored and the base commit still
			// runs.
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex)
					{
					}
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex)
					{
					}
				}
				super.commitEdit();
			}
		};
		lastContactDate.setPreferredSize(new Dimension(100, 20));
		lastContactDate.setEditable(true);
		//
		jobStatus.setEditable(false);
		// The status list is filled later by getJobStatus(), which also fixes the combo's height.
		jobStatus.setBackground(Color.white);
		jobStatus.setFont(jobStatus.getFont().deriveFont(Font.PLAIN));
		//
		designer.setEditable(false);
		designer.setBackground(Color.white);
		designer.setFont(designer.getFont().deriveFont(Font.PLAIN));
		// Runs only in design appointment mode and only when the user moves to a different,
		// non-blank designer. It looks up the employee ID by name, converts the host's appointment
		// date into a query date, and checks tblHoliday for a range covering it. The result is
		// only a warning; the selection stands. For example, a holiday from the 1st to the 7th and
		// an appointment on the 5th match FromDate <= 5 and ToDate >= 5. Finally the host is told
		// through designerChanged().
		designer.addActionListener(new ActionListener()
 		{
			public void actionPerformed(ActionEvent ae)
			{
				// Check if designer chosen is on holiday.
				if (designer.getSelectedIndex() != currentDesigner && designer.getSelectedIndex() > 0)
				{
					if (mode == mode_DESIGN_APPOINTMENT)
					{
						try
						{
							// Name-to-ID lookup through the parallel vectors; see getDesignerID.
							long employeeID = getDesignerID((String)designer.getSelectedItem());
							// The host returns the appointment date as display text; a
							// LightDateField set up with the shared formats turns it into the
							// literal used in the query.
							LightDateField appointmentDate = new LightDateField();
							appointmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
							appointmentDate.setDate(getAppointmentDate());
							//
							boolean onHoliday = false;
							//
							String query =
								" select 0" +
								" from   tblHoliday" +
								" where  EmployeeID = " + employeeID +
								" and    FromDate <= " + appointmentDate.getDBQueryDate() +
								" and    ToDate >= " + appointmentDate.getDBQueryDate();
							ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
							// Any row at all means an overlapping holiday; the selected column is
							// only a placeholder.
							if (resultSet.next())
							{
								onHoliday = true;
							}
							resultSet.close();
							if (onHoliday)
							{
								JOptionPane.showMessageDialog(parentFrame, (String)designer.getSelectedItem() + " is on holiday on " + appointmentDate.getText(), "Warning", JOptionPane.WARNING_MESSAGE);
							}
							//
							if (!finding)
							{
								// Marks the change for save() only when the user made it; during
								// find() the same listener fires but finding is true.
								designerChanged = true;
							}
							// The host is notified even while finding, so its handler also runs
							// when a record is loaded.
							designerChanged();
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				//
				currentDesigner = designer.getSelectedIndex();
			}
		});
		//
		Integer value = new Integer(1);
		// The rooms spinner allows 1 to 10 in steps of 1 and starts at 1; clear() returns it to 1
		// and save() writes its value as NumberOfRooms.
		Integer min = new Integer(1);
		Integer max = new Integer(10);
		Integer increment = new Integer(1);
		numberOfRoomsModel = new SpinnerNumberModel(value, min, max, increment);
		numberOfRooms = new JSpinner(numberOfRoomsModel);
		//
		wardrobeDoorType.setEditable(false);
		wardrobeDoorType.setBackground(Color.white);
		wardrobeDoorType.setFont(wardrobeDoorType.getFont().deriveFont(Font.PLAIN));
		wardrobeDoorType.setPreferredSize(new Dimension((int)wardrobeDoorType.getPreferredSize().getWidth(), 20));
		//
		totalPrice.setEditable(false);
		// The three totals are read-only because they are derived: setTotalPrice takes the price
		// from the rooms section, setTotalPaid takes the invoiced sum from the invoices section,
		// and both recompute the amount due.
		totalPrice.setBackground(Params.noEditColour);
		totalPaid.setEditable(false);
		totalPaid.setBackground(Params.noEditColour);
		totalDue.setEditable(false);
		totalDue.setBackground(Params.noEditColour);
		//
		auditTrail.setFont(auditTrail.getFont().deriveFont(11.0F));
		// Opens the job history; see auditTrail(), which saves and commits first.
		auditTrail.setPreferredSize(new Dimension(60, 21));
		auditTrail.setToolTipText("View the history of changes");
		auditTrail.addActionListener(new ActionListener()
 		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					auditTrail();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		//
		surveyReason.setEditable(false);
		// Filled later by getSurveyReasons().
		surveyReason.setBackground(Color.white);
		surveyReason.setFont(surveyReason.getFont().deriveFont(Font.PLAIN));
		//
		// Top panel.
		JPanel customerVisitNumberPanel = new JPanel();
		// The CVN panel and the estimated value field are each added to exactly one row per mode,
		// next to the reference in design appointment mode and in the amounts row otherwise, since
		// a Swing component can have only one parent.
		customerVisitNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		customerVisitNumberPanel.add(customerVisitNumber);
		//
		JPanel referencePanel = new JPanel();
		referencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		if (mode == mode_DESIGN_APPOINTMENT)
		{
			referencePanel.add(new JLabel("CVN:"));
			referencePanel.add(customerVisitNumberPanel);
		}
		referencePanel.add(new JLabel("Reference (CRN):"));
		referencePanel.add(reference);
		// The Choose button is added only when the constructor asked for it; enableGetJob() later
		// only toggles its visibility.
		if (enableChooseJob)
		{
			referencePanel.add(new JLabel("  "));
			referencePanel.add(getJob);
		}
		if (enableNextPrevious)
		{
			referencePanel.add(new JLabel(" "));
			referencePanel.add(previous);
			referencePanel.add(next);
		}
		referencePanel.add(new JLabel("  Type:"));
		referencePanel.add(type);
		// Loan agreement number, history, and the sold-on-site, set-out and VAT reverse charge
		// boxes are shown only outside design appointment mode, although save() still writes their
		// values in every mode.
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			referencePanel.add(new JLabel("  Loan agreement no.: "));
			referencePanel.add(loanAgreementNumber);
			referencePanel.add(new JLabel("  "));
			referencePanel.add(auditTrail);
			referencePanel.add(new JLabel("  "));
			referencePanel.add(soldOnSite);
			referencePanel.add(setOut);
			referencePanel.add(VATReverseCharge);
		}
		//
		JPanel designerPanel = new JPanel();
		designerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		designerPanel.add(new JLabel("Number of rooms:"));
		designerPanel.add(numberOfRooms);
		designerPanel.add(new JLabel("  Designer:"));
		designerPanel.add(designer);
		designerPanel.add(new JLabel("  Wardrobe door type:"));
		designerPanel.add(wardrobeDoorType);
		// In design appointment mode the value and last-contact date sit on the designer row; the
		// survey fields appear there only in the other modes.
		if (mode == mode_DESIGN_APPOINTMENT)
		{
			designerPanel.add(new JLabel("  Value:"));
			designerPanel.add(estimatedValue);
			designerPanel.add(new JLabel("  Last contact:"));
			designerPanel.add(lastContactDate);
		}
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			designerPanel.add(new JLabel("  Survey req'd: "));
			designerPanel.add(surveyRequired);
			designerPanel.add(new JLabel("  Reason: "));
			designerPanel.add(surveyReason);
		}
		//
		JPanel amountsPanel = new JPanel();
		amountsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		//
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			amountsPanel.add(new JLabel("Value:                      "));
			amountsPanel.add(estimatedValue);
		}
		// Totals, old CRN and CVN form the amounts row, which is added to the top stack only
		// outside design appointment mode.
		amountsPanel.add(new JLabel("    Total price: "));
		amountsPanel.add(totalPrice);
		amountsPanel.add(new JLabel("    Total invoiced: "));
		amountsPanel.add(totalPaid);
		amountsPanel.add(new JLabel("    Total due: "));
		amountsPanel.add(totalDue);
		//
		amountsPanel.add(new JLabel("    Old CRN: "));
		amountsPanel.add(oldSystemCRN);
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			amountsPanel.add(new JLabel("    CVN:"));
			amountsPanel.add(customerVisitNumberPanel);
		}
		//
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		statusPanel.add(new JLabel("Job status:             "));
		statusPanel.add(jobStatus);
		//
		Box topBox = Box.createVerticalBox();
		topBox.add(referencePanel);
		topBox.add(Box.createVerticalStrut(5));
		topBox.add(designerPanel);
		// A design appointment shows only the reference row and the designer row above the tabs.
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			topBox.add(Box.createVerticalStrut(5));
			topBox.add(amountsPanel);
			topBox.add(Box.createVerticalStrut(5));
			topBox.add(statusPanel);
		}
		//
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		topPanel.add(topBox);
		// Address panel.
		copyAddressButton.setToolTipText("Copy the customer's address to the job address");
		// Copies the customer's address into the job address section without saving; it is written
		// when the job is saved.
		copyAddressButton.addActionListener(new ActionListener()
 		{
			public void actionPerformed(ActionEvent ae)
			{
				jobAddress.setAddress(customer.getAddress());
			}
		});
		//
		propertyType.setEditable(false);
		propertyType.setBackground(Color.white);
		propertyType.setFont(propertyType.getFont().deriveFont(Font.PLAIN));
		//
		JPanel copyAddressButtonPanel = new JPanel();
		copyAddressButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		copyAddressButtonPanel.add(copyAddressButton);
		//
		JPanel propertyTypePanel = new JPanel();
		propertyTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		propertyTypePanel.add(propertyType);
		//
		JPanel floorPanel = new JPanel();
		floorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		floorPanel.add(floor);
		//
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Property type: "));
		labelsPanel.add(new JLabel("Floor: "));
		//
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(propertyTypePanel);
		fieldsPanel.add(floorPanel);
		//
		JPanel jobAddressDetailsPanel = new JPanel();
		jobAddressDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jobAddressDetailsPanel.add(labelsPanel);
		jobAddressDetailsPanel.add(fieldsPanel);
		//
		JPanel jobAddressPanel = new JPanel();
		jobAddressPanel.setLayout(new BorderLayout(0, 10));
		jobAddressPanel.add(copyAddressButtonPanel, BorderLayout.NORTH);
		jobAddressPanel.add(jobAddress, BorderLayout.CENTER);
		jobAddressPanel.add(jobAddressDetailsPanel, BorderLayout.SOUTH);
		// The large bottom inset pushes the address block to the top of its tab.
		jobAddressPanel.setBorder(new EmptyBorder(15, 10, 110, 0));
		// Customer panel.
		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new BorderLayout(0, 0));
		customerPanel.add(customer, BorderLayout.NORTH);
		customerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		//
		// Brief panel.
		brief.setLineWrap(true);
		brief.setWrapStyleWord(true);
		//
		JPanel briefPanel = new JPanel();
		briefPanel.setLayout(new BorderLayout());
		briefPanel.add(new JScrollPane(brief), BorderLayout.CENTER);
		briefPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		//
		jobPane = new JTabbedPane();
		// The Customer tab sits at index 0; checkMand selects that index when customer or address
		// checks fail.
		jobPane.add("Customer", customerPanel);
		jobPane.add("Fitting Address", jobAddressPanel);
		jobPane.add("Brief", briefPanel);
		// The tab set depends on mode: Rooms, Amendments, Invoice(s) and Non-Direct Order Items
		// are left out in design appointment mode, while Documents, Dates, Related Files and Notes
		// are always present.
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			jobPane.add("Rooms", setupRoomsPanel());
		}
		jobPane.add("Documents", setupDesignsPanel());
		jobPane.add("Dates", setupDatesPanel());
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			if (mode == mode_JOB_DETAILS)
			{
			}
		}
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			jobPane.add("Amendments", setupAmendmentsPanel());
			jobPane.add("Invoice(s)", setupInvoicePanel());
			jobPane.add("Non-Direct Order Items", setupNonDirectOrderItemPanel());
		}
		// The related files section is added directly rather than wrapped in a panel like the
		// other sections.
		jobPane.add("Related Files", relatedFiles);
		jobPane.add("Notes", setupNotesPanel());
		//
		setLayout(new BorderLayout(0, 5));
		add(topPanel, BorderLayout.NORTH);
		add(jobPane, BorderLayout.CENTER);
		//
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}


	/**
	 * Adding a room first saves the whole job, so a new job gets its ID and is committed before
	 * the rooms section adds a row for it; if the save fails, no room is added and the message is
	 * shown. Deleting doesn't save first.
	 */
	private JPanel setupRoomsPanel()
	{
		addRoomButton.setMaximumSize(new Dimension(22, 22));
		addRoomButton.setPreferredSize(new Dimension(22, 22));
		addRoomButton.setToolTipText("Add record");
		addRoomButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					save();
					rooms.add();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		deleteRoomButton.setMaximumSize(new Dimension(22, 22));
		deleteRoomButton.setPreferredSize(new Dimension(22, 22));
		deleteRoomButton.setToolTipText("Delete record");
		deleteRoomButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					rooms.delete();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		//
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		buttonPanel.add(addRoomButton);
		buttonPanel.add(deleteRoomButton);
		buttonPanel.setBorder(new EmptyBorder(5, 5, 0, 0));
		//
		JPanel roomsPanel = new JPanel();
		roomsPanel.setLayout(new BorderLayout(0, 0));
		roomsPanel.add(buttonPanel, BorderLayout.NORTH);
		roomsPanel.add(rooms, BorderLayout.CENTER);
		//
		return roomsPanel;
	}


	private JPanel setupDesignsPanel()
	{
		// Create a panel.
		JPanel designsPanel = new JPanel();
		designsPanel.setLayout(new BorderLayout(0, 0));
		designsPanel.add(designs, BorderLayout.CENTER);
		//
		return designsPanel;
	}


	/**
	 * Builds the Dates tab: read-only appointment dates and four editable pickers on the left, the
	 * rectifications section in the middle and the checks panel on the right. The label grid and
	 * the field grid both have nine rows, so a row added to one must be added to the other at the
	 * same position or labels and fields go out of line.
	 */
	private JPanel setupDatesPanel()
	{
		// These six dates come from tblAppointment in find() and can't be edited here.
		designAppointmentDate.setEditable(false);
		designAppointmentDate.setBackground(Params.noEditColour);
		surveyAppointmentDate.setEditable(false);
		surveyAppointmentDate.setBackground(Params.noEditColour);
		takeoutAppointmentDate.setEditable(false);
		takeoutAppointmentDate.setBackground(Params.noEditColour);
		secondFitAppointmentDate.setEditable(false);
		secondFitAppointmentDate.setBackground(Params.noEditColour);
		deliveryAppointmentDate.setEditable(false);
		deliveryAppointmentDate.setBackground(Params.noEditColour);
		collectionAppointmentDate.setEditable(false);
		collectionAppointmentDate.setBackground(Params.noEditColour);
		//
		saleDate = new JDatePicker()
		{
			// Same month-and-year filling as the last-contact picker: a date typed with only the
			// day gets the current month and year before commit.
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex)
					{
					}
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex)
					{
					}
				}
				super.commitEdit();
			}
		};
		// The sale date picker also controls the designer combo: once find() sees a sale date, it
		// disables designer selection.
		saleDate.setPreferredSize(new Dimension(100, 20));
		saleDate.setEditable(true);
		//
		cancellationDate = new JDatePicker()
		{
			// Same month-and-year filling as the other editable pickers.
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex)
					{
					}
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex)
					{
					}
				}
				super.commitEdit();
			}
		};
		cancellationDate.setPreferredSize(new Dimension(100, 20));
		cancellationDate.setEditable(true);
		//
		surveyDate = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex)
					{
					}
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex)
					{
					}
				}
				super.commitEdit();
			}
		};
		surveyDate.setPreferredSize(new Dimension(100, 20));
		surveyDate.setEditable(true);
		//
		reservedFittingDate = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex)
					{
					}
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex)
					{
					}
				}
				super.commitEdit();
			}
		};
		reservedFittingDate.setPreferredSize(new Dimension(100, 20));
		reservedFittingDate.setEditable(true);
		//
		JPanel designAppointmentDatePanel = new JPanel();
		designAppointmentDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		designAppointmentDatePanel.add(designAppointmentDate);
		//
		JPanel saleDatePanel = new JPanel();
		saleDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		saleDatePanel.add(saleDate);
		//
		JPanel cancellationDatePanel = new JPanel();
		cancellationDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		cancellationDatePanel.add(cancellationDate);
		//
		JPanel surveyDatePanel = new JPanel();
		surveyDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		surveyDatePanel.add(surveyDate);
		//
		JPanel reservedFittingDatePanel = new JPanel();
		reservedFittingDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		reservedFittingDatePanel.add(reservedFittingDate);
		//
		JPanel surveyAppointmentDatePanel = new JPanel();
		surveyAppointmentDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		surveyAppointmentDatePanel.add(surveyAppointmentDate);
		//
		JPanel takeoutAppointmentDatePanel = new JPanel();
		takeoutAppointmentDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		takeoutAppointmentDatePanel.add(takeoutAppointmentDate);
		//
		JPanel secondFitAppointmentDatePanel = new JPanel();
		secondFitAppointmentDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		secondFitAppointmentDatePanel.add(secondFitAppointmentDate);
		//
		JPanel deliveryAppointmentDatePanel = new JPanel();
		deliveryAppointmentDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		deliveryAppointmentDatePanel.add(deliveryAppointmentDate);
		//
		JPanel collectionAppointmentDatePanel = new JPanel();
		collectionAppointmentDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		collectionAppointmentDatePanel.add(collectionAppointmentDate);
		//
		JPanel labelsPanel = new JPanel();
		// Vertical gap 7 on the labels against 3 on the fields, so the label rows line up with the
		// taller field rows.
		labelsPanel.setLayout(new GridLayout(9, 0, 0, 7));
		labelsPanel.add(new JLabel("Design appointment: "));
		labelsPanel.add(new JLabel("Sale date: "));
		labelsPanel.add(new JLabel("Cancelled date: "));
		labelsPanel.add(new JLabel("Reserved fitting date: "));
		labelsPanel.add(new JLabel("Survey appointment: "));
		labelsPanel.add(new JLabel("Takeout appointment: "));
		labelsPanel.add(new JLabel("2nd fit appointment: "));
		labelsPanel.add(new JLabel("Delivery appointment: "));
		labelsPanel.add(new JLabel("Collection appointment: "));
		//
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(9, 0, 0, 3));
		fieldsPanel.add(designAppointmentDatePanel);
		fieldsPanel.add(saleDatePanel);
		fieldsPanel.add(cancellationDatePanel);
		fieldsPanel.add(reservedFittingDatePanel);
		fieldsPanel.add(surveyAppointmentDatePanel);
		fieldsPanel.add(takeoutAppointmentDatePanel);
		fieldsPanel.add(secondFitAppointmentDatePanel);
		fieldsPanel.add(deliveryAppointmentDatePanel);
		fieldsPanel.add(collectionAppointmentDatePanel);
		//
		JPanel dateDetailsPanel = new JPanel();
		dateDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dateDetailsPanel.add(labelsPanel);
		dateDetailsPanel.add(fieldsPanel);
		dateDetailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		//
		rectifications.setBorder(new CompoundBorder(new TitledBorder("Rectifications"), new EmptyBorder(5, 5, 5, 5)));
		// Create a panel.
		JPanel datesPanel = new JPanel();
		// Checks on the east, rectifications taking the remaining width in the centre.
		datesPanel.setLayout(new BorderLayout(10, 0));
		datesPanel.add(dateDetailsPanel, BorderLayout.WEST);
		datesPanel.add(rectifications, BorderLayout.CENTER);
		datesPanel.add(setupCheckPanel(), BorderLayout.EAST);
		datesPanel.setBorder(new EmptyBorder(5, 10, 5, 10));
		//
		return datesPanel;
	}


	/**
	 * Builds the Checks box with four tick boxes. Ticking one records the current user's ID and
	 * name and today's date beside it; unticking clears all three. The recorded values are
	 * read-only, so they change only through the tick box or through find(). Whether the
	 * fitting-period box can be used is set in init() from the user's rights.
	 */
	private JPanel setupCheckPanel()
	{
		surveyDone.addActionListener(new ActionListener()
 		{
			public void actionPerformed(ActionEvent ae)
			{
				// A failure to stamp the date is ignored, leaving the user stamped but the date
				// blank.
				if (surveyDone.isSelected())
				{
					surveyCheckedByUserID = Params.userID;
					surveyCheckedBy.setText(Params.userName);
					try
					{
						surveyCheckedDate.setDate(Params.getCurrentDate());
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					// Unticking stores an empty string rather than null, which save() then writes
					// as '' in the user ID column.
					surveyCheckedByUserID = "";
					surveyCheckedBy.setText("");
					try
					{
						surveyCheckedDate.setDate("");
					}
					catch (Exception ex)
					{
					}
				}
			}
		});
		surveyCheckedBy.setEditable(false);
		surveyCheckedBy.setBackground(Params.noEditColour);
		surveyCheckedDate.setEditable(false);
		surveyCheckedDate.setBackground(Params.noEditColour);
		//
		fittingPeriodChecked.addActionListener(new ActionListener()
 		{
			// Same stamping rule as the survey box, for the fitting period check.
			public void actionPerformed(ActionEvent ae)
			{
				if (fittingPeriodChecked.isSelected())
				{
					fittingPeriodCheckedByUserID = Params.userID;
					fittingPeriodCheckedBy.setText(Params.userName);
					try
					{
						fittingPeriodCheckedDate.setDate(Params.getCurrentDate());
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					fittingPeriodCheckedByUserID = "";
					fittingPeriodCheckedBy.setText("");
					try
					{
						fittingPeriodCheckedDate.setDate("");
					}
					catch (Exception ex)
					{
					}
				}
			}
		});
		// The fitting period by/date fields are read-only for everyone; only the tick box itself
		// is gated by rights.
		fittingPeriodCheckedBy.setEditable(false);
		fittingPeriodCheckedBy.setBackground(Params.noEditColour);
		fittingPeriodCheckedDate.setEditable(false);
		fittingPeriodCheckedDate.setBackground(Params.noEditColour);
		//
		customerCareCall.addActionListener(new ActionListener()
 		{
			public void actionPerformed(ActionEvent ae)
			{
				if (customerCareCall.isSelected())
				{
					customerCareCallByUserID = Params.userID;
					customerCareCallBy.setText(Params.userName);
					try
					{
						customerCareCallDate.setDate(Params.getCurrentDate());
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					customerCareCallByUserID = "";
					customerCareCallBy.setText("");
					try
					{
						customerCareCallDate.setDate("");
					}
					catch (Exception ex)
					{
					}
				}
			}
		});
		customerCareCallBy.setEditable(false);
		customerCareCallBy.setBackground(Params.noEditColour);
		customerCareCallDate.setEditable(false);
		customerCareCallDate.setBackground(Params.noEditColour);
		//
		postFitLetterSent.addActionListener(new ActionListener()
 		{
			public void actionPerformed(ActionEvent ae)
			{
				if (postFitLetterSent.isSelected())
				{
					postFitLetterSentByUserID = Params.userID;
					postFitLetterSentBy.setText(Params.userName);
					try
					{
						postFitLetterSentDate.setDate(Params.getCurrentDate());
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					postFitLetterSentByUserID = "";
					postFitLetterSentBy.setText("");
					try
					{
						postFitLetterSentDate.setDate("");
					}
					catch (Exception ex)
					{
					}
				}
			}
		});
		postFitLetterSentBy.setEditable(false);
		postFitLetterSentBy.setBackground(Params.noEditColour);
		postFitLetterSentDate.setEditable(false);
		postFitLetterSentDate.setBackground(Params.noEditColour);
		//
		JPanel surveyCheckedPanel = new JPanel();
		surveyCheckedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		surveyCheckedPanel.add(surveyCheckedDate);
		surveyCheckedPanel.add(new JLabel("  "));
		surveyCheckedPanel.add(surveyCheckedBy);
		//
		JPanel fittingPeriodCheckedPanel = new JPanel();
		fittingPeriodCheckedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fittingPeriodCheckedPanel.add(fittingPeriodCheckedDate);
		fittingPeriodCheckedPanel.add(new JLabel("  "));
		fittingPeriodCheckedPanel.add(fittingPeriodCheckedBy);
		//
		JPanel customerCareCallPanel = new JPanel();
		customerCareCallPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerCareCallPanel.add(customerCareCallDate);
		customerCareCallPanel.add(new JLabel("  "));
		customerCareCallPanel.add(customerCareCallBy);
		//
		JPanel postFitLetterSentPanel = new JPanel();
		postFitLetterSentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		postFitLetterSentPanel.add(postFitLetterSentDate);
		postFitLetterSentPanel.add(new JLabel("  "));
		postFitLetterSentPanel.add(postFitLetterSentBy);
		//
		JPanel labelsPanel = new JPanel();
		// The four tick boxes double as the labels for their stamp rows, so both grids have four
		// rows in the same order.
		labelsPanel.setLayout(new GridLayout(4, 0, 0, 0));
		labelsPanel.add(surveyDone);
		labelsPanel.add(fittingPeriodChecked);
		labelsPanel.add(customerCareCall);
		labelsPanel.add(postFitLetterSent);
		//
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));
		fieldsPanel.add(surveyCheckedPanel);
		fieldsPanel.add(fittingPeriodCheckedPanel);
		fieldsPanel.add(customerCareCallPanel);
		fieldsPanel.add(postFitLetterSentPanel);
		//
		JPanel checkDetailsPanel = new JPanel();
		checkDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		checkDetailsPanel.add(labelsPanel);
		checkDetailsPanel.add(fieldsPanel);
		// A titled border marks the checks as a separate group within the Dates tab.
		checkDetailsPanel.setBorder(new CompoundBorder(new TitledBorder("Checks"), new EmptyBorder(5, 5, 5, 5)));
		//
		return checkDetailsPanel;
	}


	private JPanel setupAmendmentsPanel()
	{
		// Create a panel.
		JPanel amendmentsPanel = new JPanel();
		amendmentsPanel.setLayout(new BorderLayout(0, 0));
		amendmentsPanel.add(amendments, BorderLayout.CENTER);
		//
		return amendmentsPanel;
	}


	private JPanel setupChecklistPanel()
	{
		JPanel hingedWardrobesLabelsPanel = new JPanel();
		hingedWardrobesLabelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
		hingedWardrobesLabelsPanel.add(new JLabel("Range: "));
		hingedWardrobesLabelsPanel.add(new JLabel("Carcass colour: "));
		hingedWardrobesLabelsPanel.add(new JLabel("Front colour: "));
		hingedWardrobesLabelsPanel.add(new JLabel("Router style: "));
		hingedWardrobesLabelsPanel.add(new JLabel("Handle: "));
		//
		JPanel hingedWardrobesFieldsPanel = new JPanel();
		hingedWardrobesFieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
		hingedWardrobesFieldsPanel.add(hingedRange);
		hingedWardrobesFieldsPanel.add(hingedCarcassColour);
		hingedWardrobesFieldsPanel.add(hingedFrontColour);
		hingedWardrobesFieldsPanel.add(hingedRouterStyle);
		hingedWardrobesFieldsPanel.add(hingedHandle);
		//
		JPanel hingedWardrobesPanel = new JPanel();
		hingedWardrobesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		hingedWardrobesPanel.add(hingedWardrobesLabelsPanel);
		hingedWardrobesPanel.add(hingedWardrobesFieldsPanel);
		hingedWardrobesPanel.setBorder(new CompoundBorder(new TitledBorder("Hinged Wardrobes"), new EmptyBorder(5, 5, 5, 5)));
		//
		JPanel slidingWardrobesLabelsPanel = new JPanel();
		slidingWardrobesLabelsPanel.setLayout(new GridLayout(11, 0, 0, 7));
		slidingWardrobesLabelsPanel.add(new JLabel("No. of doors: "));
		slidingWardrobesLabelsPanel.add(new JLabel("Carcass colour: "));
		slidingWardrobesLabelsPanel.add(new JLabel("Interior colour: "));
		slidingWardrobesLabelsPanel.add(new JLabel("Frame colour: "));
		slidingWardrobesLabelsPanel.add(new JLabel("Frame type: "));
		slidingWardrobesLabelsPanel.add(new JLabel("Plain panel colour: "));
		slidingWardrobesLabelsPanel.add(new JLabel("Routed panel colour/style: "));
		slidingWardrobesLabelsPanel.add(new JLabel("Lay bars: "));
		slidingWardrobesLabelsPanel.add(new JLabel("Mirrored glass: "));
		slidingWardrobesLabelsPanel.add(new JLabel("Frosted glass: "));
		slidingWardrobesLabelsPanel.add(new JLabel("Coloured glass: "));
		//
		JPanel slidingWardrobesFieldsPanel = new JPanel();
		slidingWardrobesFieldsPanel.setLayout(new GridLayout(11, 0, 0, 3));
		slidingWardrobesFieldsPanel.add(slidingNumDoors);
		slidingWardrobesFieldsPanel.add(slidingCarcassColour);
		slidingWardrobesFieldsPanel.add(slidingInteriorColour);
		slidingWardrobesFieldsPanel.add(slidingFrameColour);
		slidingWardrobesFieldsPanel.add(slidingFrameType);
		slidingWardrobesFieldsPanel.add(slidingPlainPanelColour);
		slidingWardrobesFieldsPanel.add(slidingRoutedPanelColourStyle);
		slidingWardrobesFieldsPanel.add(slidingLayBars);
		slidingWardrobesFieldsPanel.add(slidingMirroredGlass);
		slidingWardrobesFieldsPanel.add(slidingFrostedGlass);
		slidingWardrobesFieldsPanel.add(slidingColouredGlass);
		//
		JPanel slidingWardrobesPanel = new JPanel();
		slidingWardrobesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		slidingWardrobesPanel.add(slidingWardrobesLabelsPanel);
		slidingWardrobesPanel.add(slidingWardrobesFieldsPanel);
		slidingWardrobesPanel.setBorder(new CompoundBorder(new TitledBorder("Sliding Wardrobes"), new EmptyBorder(5, 5, 5, 5)));
		//
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout(0, 0));
		leftPanel.add(hingedWardrobesPanel, BorderLayout.NORTH);
		leftPanel.setBorder(new EmptyBorder(10, 0, 135, 0));
		//
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout(0, 0));
		rightPanel.add(slidingWardrobesPanel, BorderLayout.NORTH);
		rightPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
		//
		// Create a panel.
		JPanel checklistPanel = new JPanel();
		checklistPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		checklistPanel.add(leftPanel);
		checklistPanel.add(rightPanel);
		//
		return checklistPanel;
	}


	private JPanel setupInvoicePanel()
	{
		// Create a panel.
		JPanel invoicePanel = new JPanel();
		invoicePanel.setLayout(new BorderLayout(0, 0));
		invoicePanel.add(invoices, BorderLayout.CENTER);
		//
		return invoicePanel;
	}


	private JPanel setupNonDirectOrderItemPanel()
	{
		// Create a panel.
		JPanel nonDirectOrderItemPanel = new JPanel();
		nonDirectOrderItemPanel.setLayout(new BorderLayout(0, 0));
		nonDirectOrderItemPanel.add(nonDirectOrderItem, BorderLayout.CENTER);
		//
		return nonDirectOrderItemPanel;
	}


	/**
	 * Same pattern as the rooms tab: adding a note saves and commits the job first so a new job
	 * has an ID, while deleting a note doesn't save.
	 */
	private JPanel setupNotesPanel()
	{
		addNoteButton.setMaximumSize(new Dimension(22, 22));
		addNoteButton.setPreferredSize(new Dimension(22, 22));
		addNoteButton.setToolTipText("Add record");
		addNoteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					save();
					notes.add();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		deleteNoteButton.setMaximumSize(new Dimension(22, 22));
		deleteNoteButton.setPreferredSize(new Dimension(22, 22));
		deleteNoteButton.setToolTipText("Delete record");
		deleteNoteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					notes.delete();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		//
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		buttonPanel.add(addNoteButton);
		buttonPanel.add(deleteNoteButton);
		buttonPanel.setBorder(new EmptyBorder(5, 5, 0, 0));
		//
		// Create a panel.
		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout(0, 0));
		notesPanel.add(buttonPanel, BorderLayout.NORTH);
		notesPanel.add(notes, BorderLayout.CENTER);
		//
		return notesPanel;
	}


	/**
	 * Runs the host's no-argument actionSave. Null parameter types and arguments select and call
	 * the no-argument overload. When the host's method throws, the InvocationTargetException is
	 * unwrapped so the caller sees the host's own exception and message.
	 */
	public void actionSave() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			throw ex;
		}
		catch (InvocationTargetException ex)
		{
			// Passing on the cause rather than the wrapper is what lets the navigation listeners
			// show the host's message in their error dialog.
			throw (Exception)ex.getCause();
		}
	}


	/**
	 * Asks the host to move to the previous record; it runs after actionSave has succeeded.
	 */
	private void previousRecord() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			throw ex;
		}
		catch (InvocationTargetException ex)
		{
			throw (Exception)ex.getCause();
		}
	}


	/**
	 * Asks the host to move to the next record; same unwrapping as actionSave.
	 */
	private void nextRecord() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			throw ex;
		}
		catch (InvocationTargetException ex)
		{
			throw (Exception)ex.getCause();
		}
	}


	/**
	 * Tells the host which job was picked. The parameter type is the boxed Long class, so the host
	 * must declare jobChosen(Long); a method taking a primitive long would not be found.
	 */
	private void jobChosen() throws Exception
	{
		try
		{
			Class[] parameterTypes = {Long.class};
			Object[] arguments = {new Long(jobID)};
			Method jobChosenMethod = parent.getClass().getMethod("jobChosen", parameterTypes);
			jobChosenMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			throw ex;
		}
		catch (InvocationTargetException ex)
		{
			throw (Exception)ex.getCause();
		}
	}


	private void jobLocked(boolean lockedByUser, String lockedByUserID) throws Exception
	{
		try
		{
			// Boxed Boolean and String, so the host must declare jobLocked(Boolean, String).
			// find() passes true with the locking user's name, or false with an empty string after
			// taking the lock itself.
			Class[] parameterTypes = {Boolean.class, String.class};
			Object[] arguments = {new Boolean(lockedByUser), lockedByUserID};
			Method jobLockedMethod = parent.getClass().getMethod("jobLocked", parameterTypes);
			jobLockedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			throw ex;
		}
		catch (InvocationTargetException ex)
		{
			throw (Exception)ex.getCause();
		}
	}


	/**
	 * Host callback fired from the designer listener after the holiday check, during user changes
	 * and loads alike.
	 */
	private void designerChanged() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method designerChangedMethod = parent.getClass().getMethod("designerChanged", parameterTypes);
			designerChangedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			throw ex;
		}
		catch (InvocationTargetException ex)
		{
			throw (Exception)ex.getCause();
		}
	}


	/**
	 * Fetches the appointment date text from the host; the designer listener converts it with the
	 * shared date format, so the host must return text in that format.
	 */
	private String getAppointmentDate() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method getAppointmentDateMethod = parent.getClass().getMethod("getAppointmentDate", parameterTypes);
			return (String)getAppointmentDateMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			throw ex;
		}
		catch (InvocationTargetException ex)
		{
			throw (Exception)ex.getCause();
		}
	}


	/**
	 * Reached only through jobRoomChanged in fitting/survey/rectification mode.
	 */
	private void refreshFittingAppointmentRooms() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method refreshFittingAppointmentRoomsMethod = parent.getClass().getMethod("refreshFittingAppointmentRooms", parameterTypes);
			refreshFittingAppointmentRoomsMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			throw ex;
		}
		catch (InvocationTargetException ex)
		{
			throw (Exception)ex.getCause();
		}
	}


	/**
	 * Delegates to the customer section.
	 */
	public void refreshContactHistory() throws Exception
	{
		customer.refreshContactHistory();
	}


	/**
	 * ID-to-name lookup through the shared index of the two status vectors; ID 0 gives the blank
	 * placeholder.
	 */
	private String getJobStatusName(Integer jobStatusID)
	{
		String jobStatusName = null;
		//
		int i = jobStatusIDs.indexOf(jobStatusID);
		jobStatusName = jobStatusNames.elementAt(i);
		//
		return jobStatusName;
	}


	/**
	 * Name-to-ID lookup; the blank selection maps to 0 through the placeholder at index 0.
	 */
	private int getJobStatusID(String jobStatusName)
	{
		Integer jobStatusID = null;
		//
		int i = jobStatusNames.indexOf(jobStatusName);
		if (i >= 0)
		{
			jobStatusID = jobStatusIDs.elementAt(i);
		}
		//
		return jobStatusID;
	}


	/**
	 * Rebuilds the status combo and both vectors from tblJobStatus ordered by name, with the
	 * blank/0 placeholder first so index 0 always means "no status". Names are trimmed before
	 * storing so that equality lookups against the combo's selected item match.
	 */
	private void getJobStatus() throws Exception
	{
		jobStatus.removeAllItems();
		jobStatusIDs.removeAllElements();
		jobStatusNames.removeAllElements();
		// The placeholder must be added to the combo and to both vectors, or indexes in the combo
		// and vectors would differ by one.
		jobStatus.addItem("");
		jobStatusIDs.addElement(new Integer(0));
		jobStatusNames.addElement("");
		String query =
			" select ID," +
			"\t Name" +
			" from\t tblJobStatus" +
			" order by Name";
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next())
			{
				int jobStatusID = resultSet.getInt(1);
				String jobStatusName = resultSet.getString(2);
				if (jobStatusName != null)
				{
					jobStatusName = jobStatusName.trim();
				}
				//
				jobStatus.addItem(jobStatusName);
				jobStatusIDs.addElement(new Integer(jobStatusID));
				jobStatusNames.addElement(jobStatusName);
			}
			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}
		// The preferred size is recomputed after filling so the width fits the longest name, while
		// the height is pinned at 20.
		jobStatus.setPreferredSize(new Dimension((int)jobStatus.getPreferredSize().getWidth(), 20));
	}


	private String getDesignerName(Integer designerID)
	{
		String designerName = null;
		//
		int i = designerIDs.indexOf(designerID);
		designerName = designerNames.elementAt(i);
		//
		return designerName;
	}


	/**
	 * Unlike the other name lookups, this one starts from 0, so an unknown name yields 0 rather
	 * than null, and save() then writes DesignerEmployeeID = 0.
	 */
	private int getDesignerID(String designerName)
	{
		Integer designerID = new Integer(0);
		//
		int i = designerNames.indexOf(designerName);
		if (i >= 0)
		{
			designerID = designerIDs.elementAt(i);
		}
		//
		return designerID;
	}


	/**
	 * Fills the designer list from tblEmployee rows with Department = 1, ordered by forename then
	 * surname. Each name is built with Params.formatName from trimmed parts; find() builds the
	 * loaded designer's name the same way, so both can be matched by equality.
	 */
	private void getDesigners() throws Exception
	{
		designer.removeAllItems();
		designerIDs.removeAllElements();
		designerNames.removeAllElements();
		designer.addItem("");
		designerIDs.addElement(new Integer(0));
		designerNames.addElement("");
		String query =
			" select ID," +
			"\t Forenames," +
			"        Surname" +
			" from\t tblEmployee" +
			" where  Department = 1" +
			" order by Forenames,Surname";
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next())
			{
				int designerID = resultSet.getInt(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				if (forenames != null)
				{
					forenames = forenames.trim();
				}
				if (surname != null)
				{
					surname = surname.trim();
				}
				String designerName = Params.formatName("", forenames, surname);
				//
				designer.addItem(designerName);
				designerIDs.addElement(new Integer(designerID));
				designerNames.addElement(designerName);
			}
			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}
		designer.setPreferredSize(new Dimension((int)designer.getPreferredSize().getWidth(), 20));
	}


	/**
	 * Makes sure the designer stored on a job can be selected even when that employee isn't in the
	 * loaded list. If a non-zero ID already maps from this name, nothing changes. Otherwise the
	 * pair is inserted before the first name that sorts after it, or at the end, and the combo is
	 * rebuilt from the names vector.
	 */
	private void checkDesigner(int designerID, String designerName)
	{
		// Check if the designer ID and name is already in the list.
		if (designerID != 0 && getDesignerID(designerName) == designerID)
		{
			return;
		}
		//
		int idx = designerNames.size();
		// Insertion position by String.compareTo, so sorting is by character code and upper-case
		// letters come before lower-case ones. For example, inserting "Bob C" into ["", "Anne B",
		// "Carl D"] stops at "Carl D", giving index 2.
		for (int i=0; i<designerNames.size(); i++)
		{
			String name = designerNames.elementAt(i);
			if (designerName.compareTo(name) < 0)
			{
				idx = i;
				break;
			}
		}
		//
		designerIDs.insertElementAt(new Integer(designerID), idx);
		// Both vectors get the insertion at the same index so their alignment holds.
		designerNames.insertElementAt(designerName, idx);
		//
		designer.removeAllItems();
		// The combo is cleared and refilled rather than patched, so its items match the names
		// vector one-for-one again.
		for (int i=0; i<designerNames.size(); i++)
		{
			designer.addItem(designerNames.elementAt(i));
		}
	}


	/**
	 * ID-to-name lookup for property types; ID 0 gives the blank placeholder.
	 */
	private String getPropertyTypeName(Integer propertyTypeID)
	{
		String propertyTypeName = null;
		//
		int i = propertyTypeIDs.indexOf(propertyTypeID);
		propertyTypeName = propertyTypeNames.elementAt(i);
		//
		return propertyTypeName;
	}


	/**
	 * Name-to-ID lookup for property types; the blank selection gives 0.
	 */
	private int getPropertyTypeID(String propertyTypeName)
	{
		Integer propertyTypeID = null;
		//
		int i = propertyTypeNames.indexOf(propertyTypeName);
		if (i >= 0)
		{
			propertyTypeID = propertyTypeIDs.elementAt(i);
		}
		//
		return propertyTypeID;
	}


	/**
	 * Same rebuild pattern as getJobStatus, from tblPropertyType ordered by name.
	 */
	private void getPropertyTypes() throws Exception
	{
		propertyType.removeAllItems();
		propertyTypeIDs.removeAllElements();
		propertyTypeNames.removeAllElements();
		propertyType.addItem("");
		propertyTypeIDs.addElement(new Integer(0));
		propertyTypeNames.addElement("");
		String query =
			" select ID," +
			"\t Name" +
			" from\t tblPropertyType" +
			" order by Name";
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next())
			{
				int propertyTypeID = resultSet.getInt(1);
				String propertyTypeName = resultSet.getString(2);
				if (propertyTypeName != null)
				{
					propertyTypeName = propertyTypeName.trim();
				}
				//
				propertyType.addItem(propertyTypeName);
				propertyTypeIDs.addElement(new Integer(propertyTypeID));
				propertyTypeNames.addElement(propertyTypeName);
			}
			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}
		propertyType.setPreferredSize(new Dimension((int)propertyType.getPreferredSize().getWidth(), 20));
	}


	/**
	 * ID-to-name lookup for survey reasons; ID 0 gives the blank placeholder.
	 */
	private String getSurveyReasonName(Integer surveyReasonID)
	{
		String surveyReasonName = null;
		//
		int i = surveyReasonIDs.indexOf(surveyReasonID);
		surveyReasonName = surveyReasonNames.elementAt(i);
		//
		return surveyReasonName;
	}


	/**
	 * Name-to-ID lookup for survey reasons; the blank selection gives 0.
	 */
	private int getSurveyReasonID(String surveyReasonName)
	{
		Integer surveyReasonID = null;
		//
		int i = surveyReasonNames.indexOf(surveyReasonName);
		if (i >= 0)
		{
			surveyReasonID = surveyReasonIDs.elementAt(i);
		}
		//
		return surveyReasonID;
	}


	/**
	 * Same rebuild pattern as getJobStatus, from tblSurveyReason ordered by name.
	 */
	private void getSurveyReasons() throws Exception
	{
		surveyReason.removeAllItems();
		surveyReasonIDs.removeAllElements();
		surveyReasonNames.removeAllElements();
		surveyReason.addItem("");
		surveyReasonIDs.addElement(new Integer(0));
		surveyReasonNames.addElement("");
		String query =
			" select ID," +
			"\t Name" +
			" from\t tblSurveyReason" +
			" order by Name";
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next())
			{
				int surveyReasonID = resultSet.getInt(1);
				String surveyReasonName = resultSet.getString(2);
				if (surveyReasonName != null)
				{
					surveyReasonName = surveyReasonName.trim();
				}
				//
				surveyReason.addItem(surveyReasonName);
				surveyReasonIDs.addElement(new Integer(surveyReasonID));
				surveyReasonNames.addElement(surveyReasonName);
			}
			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}
		surveyReason.setPreferredSize(new Dimension((int)surveyReason.getPreferredSize().getWidth(), 20));
	}


	/**
	 * Saves the job (including its audit entry) and commits before opening the history, so the
	 * list shown includes the current edits. The history view is opened for the jobID left by
	 * save(), which for a new job is the newly generated one.
	 */
	private void auditTrail() throws Exception
	{
		try
		{
			// Save any changes
			save();
			// Commit any changes.
			DatabaseManager.commit("db");
			// The dialog is built with this panel as owner and then loaded for the current jobID.
			JobAuditTrail auditTrail = new JobAuditTrail(this, parentFrame);
			auditTrail.find(jobID);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			// Rollback any changes made in case the finally clause was reached due to an
			// exception, however, if no changes have been made then no harm will be done.
			//
			// The rollback will do nothing if the save() method was successful and changes
			// were already committed.
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception e)
			{
			}
		}
	}


	/**
	 * Callback the rooms section can use when a room changes; only fitting/survey/rectification
	 * mode forwards it to the host.
	 */
	public void jobRoomChanged() throws Exception
	{
		if (mode == mode_FITTING_SURVEY_RECTIFICATION_APPOINTMENT)
		{
			refreshFittingAppointmentRooms();
		}
	}


	/**
	 * Takes the room total from the rooms section and derives the amount due from the invoiced
	 * total already shown. For example, a price of 1200.00 with 500.00 invoiced gives 700.00 due.
	 */
	public void setTotalPrice()
	{
		totalPrice.setAmount(rooms.getTotalPrice());
		totalDue.setAmount(totalPrice.getAmount() - totalPaid.getAmount());
	}


	public void setTotalOverUnderAmount()
	{
		totalOverUnderAmount.setAmount(rooms.getTotalOverUnderAmount());
	}


	/**
	 * Takes the invoiced total from the invoices section and recomputes the amount due the same
	 * way as setTotalPrice, so either update leaves the amount due consistent.
	 */
	public void setTotalPaid()
	{
		totalPaid.setAmount(invoices.getTotalInvoiceAmount());
		totalDue.setAmount(totalPrice.getAmount() - totalPaid.getAmount());
	}


	/**
	 * Returns boxed copies of the displayed totals rather than the fields themselves.
	 */
	public Float getTotalPrice()
	{
		return new Float(totalPrice.getAmount());
	}


	public Float getTotalOverUnderAmount()
	{
		return new Float(totalOverUnderAmount.getAmount());
	}


	/**
	 * Delegates to the rooms section by room ID.
	 */
	public float getRoomPrice(Integer roomID)
	{
		return rooms.getPrice(roomID);
	}


	public Date getFittingDate(Integer roomID)
	{
		return rooms.getFittingDate(roomID);
	}


	/**
	 * Fills the sale date from the first paid invoice only while the picker is empty, so a sale
	 * date already entered is never overwritten. A failure leaves it empty.
	 */
	public void setSaleDate()
	{
		if (saleDate.getSelectedDate() == null)
		{
			try
			{
				saleDate.setSelectedDate(invoices.getFirstInvoicePaidDate());
			}
			catch (Exception ex)
			{
			}
		}
	}


	/**
	 * Keeps the appointment ID here and in the customer section in step; find() and customerChosen
	 * push it to the customer again later.
	 */
	public void setAppointmentID(long appointmentID)
	{
		this.appointmentID = appointmentID;
		customer.setAppointmentID(appointmentID);
	}


	/**
	 * Delegates to the customer section.
	 */
	public String getQuickFileClientID() throws Exception
	{
		return customer.getQuickFileClientID();
	}


 	/**
 	 * Only one task dialog is kept: any earlier one is closed before a new create-task dialog is
 	 * opened for this job. The new task is written by saveDetails/saveTaskDetails when that dialog
 	 * calls back.
 	 */
 	public void addTask()
	{
		if (taskDetails != null)
		{
			taskDetails.close();
		}
		taskDetails = new TaskDetails(this, Tasks.CREATE_TASK, 0, parentFrame);
		taskDetails.addDetails();
		taskDetails.showJob(new Long(jobID));
	}


	/**
	 * Checks run in order customer, job address, job type, and the first failure throws with focus
	 * moved to the offending area. Customer failures pass on the customer section's own exception
	 * after switching to tab 0.
	 */
	public void checkMand() throws Exception
	{
		try
		{
			customer.checkMand();
		}
		catch (Exception ex)
		{
			jobPane.setSelectedIndex(0);
			customer.requestFocus();
			throw ex;
		}
		//
		Address address = jobAddress.getAddress();
		// The address counts as missing only when all seven parts are null; any one part present
		// is enough.
		if (address.getLine1() == null &&
			address.getLine2() == null &&
			address.getLine3() == null &&
			address.getTown() == null &&
			address.getCounty() == null &&
			address.getPostcode() == null &&
			address.getCountry() == null)
		{
			jobPane.setSelectedIndex(0);
			jobAddress.requestFocus();
			throw new Exception("Enter a job address");
		}
		//
		if (type.getSelectedIndex() == 0)	// == blank
		{
			// Index 0 is the blank entry in types, so a job can't be saved without a type.
			type.requestFocus();
			throw new Exception("Select a job type");
		}
	}


	/**
	 * Opens the chooser restricted to a parenthesised list of type codes built from the constants.
	 * With the values above this is "(3,6,1,8,9)": live job, reserved fitting, live appointment,
	 * rectification and customer dispute.
	 */
	public void chooseAJob()
	{
		chooseJob = new ChooseJob(this, parentFrame, "(" + type_LIVE_JOB + "," + type_RESERVED_FITTING + "," + type_LIVE_APPOINTMENT + "," + type_RECTIFICATION + "," + type_CUSTOMER_DISPUTE + ")");
	}


	/**
	 * Enables or disables editing across the panel and its children. In design appointment mode
	 * the designer combo ignores the flag and follows the user's right to allocate designers. Some
	 * date fields aren't listed because they are read-only at all times.
	 */
	public void setUpdateable(boolean updateable)
	{
		getJob.setEnabled(updateable);
		type.setEnabled		(updateable);
		saleDate.setEnabled			(updateable);
		cancellationDate.setEnabled	(updateable);
		lastContactDate.setEnabled	(updateable);
		if (mode == mode_DESIGN_APPOINTMENT)
		{
			// Only enable the designer combo box if the user has rights to allocate the designer.
			designer.setEnabled(allocateDesignerToAppointments);
		}
		else
		{
			designer.setEnabled(updateable);
		}
		numberOfRooms.setEnabled(updateable);
		wardrobeDoorType.setEnabled(updateable);
		surveyRequired.setEnabled		(updateable);
		surveyReason.setEnabled		(updateable);
		surveyDate.setEnabled			(updateable);
		reservedFittingDate.setEnabled	(updateable);
		soldOnSite.setEnabled(updateable);
		setOut.setEnabled(updateable);
		VATReverseCharge.setEnabled(updateable);
		jobStatus.setEnabled(updateable);
		estimatedValue.setEditable	(updateable);
		oldSystemCRN.setEditable(updateable);
		brief.setEditable(updateable);
		notes.setUpdateable(updateable);
		loanAgreementNumber.setEditable(updateable);
		hingedRange.setEditable(updateable);
		hingedCarcassColour.setEditable(updateable);
		hingedFrontColour.setEditable(updateable);
		hingedRouterStyle.setEditable(updateable);
		hingedHandle.setEditable(updateable);
		slidingNumDoors.setEditable(updateable);
		slidingCarcassColour.setEditable(updateable);
		slidingInteriorColour.setEditable(updateable);
		slidingFrameColour.setEditable(updateable);
		slidingFrameType.setEditable(updateable);
		slidingPlainPanelColour.setEditable(updateable);
		slidingRoutedPanelColourStyle.setEditable(updateable);
		slidingLayBars.setEditable(updateable);
		slidingMirroredGlass.setEditable(updateable);
		slidingFrostedGlass.setEditable(updateable);
		slidingColouredGlass.setEditable(updateable);
		addRoomButton.setEnabled(updateable);
		deleteRoomButton.setEnabled(updateable);
		addNoteButton.setEnabled(updateable);
		deleteNoteButton.setEnabled(updateable);
		customer.setUpdateable(updateable);
		copyAddressButton.setEnabled(updateable);
		jobAddress.setUpdateable(updateable);
		rooms.setUpdateable(updateable);
		designs.setUpdateable(updateable);
		amendments.setUpdateable(updateable);
		invoices.setUpdateable(updateable);
		nonDirectOrderItem.setUpdateable(updateable);
		propertyType.setEnabled(updateable);
		floor.setEditable(updateable);
	}


	/**
	 * Must run before the panel shows data. It sets display formats for every date and amount
	 * field, loads the four lookup lists, initialises each child, reads the user's rights and
	 * finishes with clear(). A failure loading the lookups is shown but the rest of init still
	 * runs.
	 */
	public void init()
	{
		designAppointmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		surveyAppointmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		takeoutAppointmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		secondFitAppointmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		deliveryAppointmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		collectionAppointmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		//
		surveyCheckedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		fittingPeriodCheckedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		customerCareCallDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		postFitLetterSentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		//
		estimatedValue.setAmountFormat(Params.amountFormat);
		totalPrice.setAmountFormat(Params.amountFormat);
		totalOverUnderAmount.setAmountFormat(Params.amountFormat);
		totalPaid.setAmountFormat(Params.amountFormat);
		totalDue.setAmountFormat(Params.amountFormat);
		//
		try
		{
			// The four lookups share one try, so if one fails the later ones are skipped and their
			// lists keep only what they had before.
			getJobStatus();
			getDesigners();
			getPropertyTypes();
			getSurveyReasons();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// Each child is initialised after the lookups whether or not they loaded.
		customer.init();
		jobAddress.init();
		rooms.init();
		designs.init();
		amendments.init();
		invoices.init();
		nonDirectOrderItem.init();
		relatedFiles.init();
		rectifications.init();
		notes.init();
		//
		boolean checkJobFittingPeriod = false;
		//
		if (Params.securityEnabled)
		{
			// The user ID is escaped with StringManager.SQLStringFormat and quoted before being
			// placed into the query text.
			String usrID = "'" + StringManager.SQLStringFormat(Params.userID) + "'";
			String query =
				" select AllocateDesignerToAppointments," +
				"        CheckJobFittingPeriod" +
				" from   tblAccessRights" +
				" where  UserID = " + usrID;
			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				// Only the exact value "T" grants a right. If the user has no row,
				// allocateDesignerToAppointments keeps its earlier value and checkJobFittingPeriod
				// stays false.
				if (resultSet.next())
				{
					String allocDesignerToAppointments = resultSet.getString(1);
					String checkJobFittingPer = resultSet.getString(2);
					// Read the user's rights to allocate designers and to check fitting periods.
					if (allocDesignerToAppointments != null && allocDesignerToAppointments.equals("T"))
					{
						allocateDesignerToAppointments = true;
					}
					else
					{
						allocateDesignerToAppointments = false;
					}
					//
					if (checkJobFittingPer != null && checkJobFittingPer.equals("T"))
					{
						checkJobFittingPeriod = true;
					}
					else
					{
						checkJobFittingPeriod = false;
					}
				}
				resultSet.close();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			// Allow designer to be allocated and also a fitting period to be checked since
			// security is not enabled.
			allocateDesignerToAppointments = true;
			checkJobFittingPeriod = true;
		}
		// Design appointment mode gates the designer combo by right; fitting-period checking is
		// gated in every mode right after this.
		if (mode == mode_DESIGN_APPOINTMENT)
		{
			// Only enable the designer combo box if the user has rights to allocate the designer.
			designer.setEnabled(allocateDesignerToAppointments);
		}
		// Only enable the checking of a fitting period if the user has rights to check the fitting period.
		fittingPeriodChecked.setEnabled(checkJobFittingPeriod);
		//
		clear();
		// clear() already requests focus on the reference field, and it is requested once more
		// here.
		reference.requestFocus();
	}


	/**
	 * Resets the panel to a blank, unsaved record: jobID 0, every field blank or unticked, every
	 * child cleared, navigation buttons off and both state flags reset. It also closes any open
	 * chooser. Because currentJobType and currentDesigner are zeroed before the combos are reset,
	 * the type and designer listeners see no change and fire no email or holiday check.
	 */
	public void clear()
	{
		if (chooseJob != null)
		{
			chooseJob.close();
		}
		//
		jobID = 0;
		// The reference and CVN are cleared along with jobID, so save() will generate new ones
		// under its usual conditions.
		reference.setText("");
		customerVisitNumber.setText("");
		currentJobType = 0;
		type.setSelectedIndex(0);
		lastContactDate.setSelectedDate(null);
		//
		currentDesigner = 0;
		designer.setSelectedIndex(0);
		// Back to the spinner's minimum of 1.
		numberOfRooms.setValue(new Integer(1));
		wardrobeDoorType.setSelectedIndex(0);
		surveyRequired.setSelectedIndex(0);
		surveyReason.setSelectedIndex(0);
		soldOnSite.setSelected(false);
		setOut.setSelected(false);
		VATReverseCharge.setSelected(false);
		jobStatus.setSelectedIndex(0);
		try
		{
			// Each amount and date reset has its own try, so one field refusing an empty value
			// doesn't stop the rest of the reset.
			estimatedValue.setAmount("");
		}
		catch (Exception ex)
		{
		}
		try
		{
			totalPrice.setAmount("");
		}
		catch (Exception ex)
		{
		}
		try
		{
			totalOverUnderAmount.setAmount("");
		}
		catch (Exception ex)
		{
		}
		try
		{
			totalPaid.setAmount("");
		}
		catch (Exception ex)
		{
		}
		try
		{
			totalDue.setAmount("");
		}
		catch (Exception ex)
		{
		}
		oldSystemCRN.setText("");
		brief.setText("");
		loanAgreementNumber.setText("");
		//
		try
		{
			designAppointmentDate.setDate("");
		}
		catch (Exception ex)
		{
		}
		// The editable pickers take null for "no date", while the read-only date fields take an
		// empty string.
		saleDate.setSelectedDate(null);
		cancellationDate.setSelectedDate(null);
		surveyDate.setSelectedDate(null);
		reservedFittingDate.setSelectedDate(null);
		try
		{
			surveyAppointmentDate.setDate("");
		}
		catch (Exception ex)
		{
		}
		try
		{
			takeoutAppointmentDate.setDate("");
		}
		catch (Exception ex)
		{
		}
		try
		{
			secondFitAppointmentDate.setDate("");
		}
		catch (Exception ex)
		{
		}
		try
		{
			deliveryAppointmentDate.setDate("");
		}
		catch (Exception ex)
		{
		}
		try
		{
			collectionAppointmentDate.setDate("");
		}
		catch (Exception ex)
		{
		}
		//
		surveyDone.setSelected(false);
		try
		{
			surveyCheckedDate.setDate("");
		}
		catch (Exception ex)
		{
		}
		// Stamp user IDs are reset to empty strings, not null, so a later save writes '' for them.
		surveyCheckedByUserID = "";
		surveyCheckedBy.setText("");
		fittingPeriodChecked.setSelected(false);
		try
		{
			fittingPeriodCheckedDate.setDate("");
		}
		catch (Exception ex)
		{
		}
		fittingPeriodCheckedByUserID = "";
		fittingPeriodCheckedBy.setText("");
		customerCareCall.setSelected(false);
		try
		{
			customerCareCallDate.setDate("");
		}
		catch (Exception ex)
		{
		}
		customerCareCallByUserID = "";
		customerCareCallBy.setText("");
		postFitLetterSent.setSelected(false);
		try
		{
			postFitLetterSentDate.setDate("");
		}
		catch (Exception ex)
		{
		}
		postFitLetterSentByUserID = "";
		postFitLetterSentBy.setText("");
		//
		hingedRange.setText("");
		hingedCarcassColour.setText("");
		hingedFrontColour.setText("");
		hingedRouterStyle.setText("");
		hingedHandle.setText("");
		slidingNumDoors.setText("");
		slidingCarcassColour.setText("");
		slidingInteriorColour.setText("");
		slidingFrameColour.setText("");
		slidingFrameType.setText("");
		slidingPlainPanelColour.setText("");
		slidingRoutedPanelColourStyle.setText("");
		slidingLayBars.setText("");
		slidingMirroredGlass.setText("");
		slidingFrostedGlass.setText("");
		slidingColouredGlass.setText("");
		//
		totalPriceExclVAT = 0;
		// Foreign keys are zeroed before the children are cleared so that a save afterwards takes
		// fresh IDs from customer.save() and jobAddress.save().
		customerID = 0;
		customer.clear();
		// jobID is already 0 at this point, so the customer section is detached from any job.
		customer.setJobID(jobID);
		jobAddressID = 0;
		jobAddress.clear();
		propertyType.setSelectedIndex(0);
		floor.setText("");
		rooms.clear();
		designs.clear();
		amendments.clear();
		invoices.clear();
		nonDirectOrderItem.clear();
		relatedFiles.clear();
		rectifications.clear();
		notes.clear();
		//
		previous.setEnabled	(false);
		// find(long, boolean, boolean) re-enables the navigation buttons after its own clear();
		// other find paths leave them off.
		next.setEnabled		(false);
		//
		finding = false;
		// With foundJob false, modified() compares against blank values until the next find or
		// save.
		foundJob = false;
		reference.requestFocus();
	}


	/**
	 * Starts a new record. In design appointment mode the type is preset to Live appointment;
	 * since clear() set currentJobType to 0, the listener sees a change to 1, which isn't the
	 * completed-job code, so no email is sent.
	 */
	public void add()
	{
		clear();
		if (mode == mode_DESIGN_APPOINTMENT)
		{
			type.setSelectedIndex(type_LIVE_APPOINTMENT);
		}
		reference.requestFocus();
	}


	/**
	 * Loads the given job and then tells the host it was chosen. Unlike find(long) this doesn't
	 * call clear() first. Errors from the load or the callback are shown in a dialog rather than
	 * thrown.
	 */
	public void showJob(Long jobID)
	{
		this.jobID = jobID.longValue();
		try
		{
			find();
			// Tell parent that a record was chosen.
			jobChosen();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Tells the host the chooser closed. Unlike the other reflection helpers, failures here only
	 * print a stack trace, so a host without this method keeps working.
	 */
	public void chooseJobClosed()
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method chooseJobClosedMethod = parent.getClass().getMethod("chooseJobClosed", parameterTypes);
			chooseJobClosedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			ex.printStackTrace();
		}
		catch (IllegalAccessException ex)
		{
			ex.printStackTrace();
		}
		catch (InvocationTargetException ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Clears, sets the ID and loads, leaving navigation buttons disabled.
	 */
	public void find(long jobID) throws Exception
	{
		clear();
		this.jobID = jobID;
		find();
	}


	/**
	 * Same as find(long) but sets the navigation buttons after clear() has disabled them, so the
	 * caller decides whether previous and next are available.
	 */
	public void find(long jobID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		clear();
		this.jobID = jobID;
		//
		previous.setEnabled	(enablePrevious);
		next.setEnabled		(enableNext);
		//
		find();
	}


	/**
	 * Loads the job whose ID is in jobID. It reads one joined tblJob row into the controls, then
	 * (only if found) loads the child sections allowed by the mode. Outside design appointment
	 * mode it also fills appointment dates, in job details mode it takes or reports the edit lock,
	 * and it adjusts the designer combo. If no row matches, the controls keep their previous
	 * values and foundJob stays false.
	 */
	public void find() throws Exception
	{
		if (chooseJob != null)
		{
			chooseJob.close();
		}
		//
		finding = true;
		// Reset here so a failed lookup leaves modified() comparing against blank defaults.
		foundJob = false;
		//
		customer.setJobID(jobID);
		//
		String lockedByUser = "";
		// Holds the user name from the joined tblUser row, not an ID, despite the variable name;
		// it is what the lock warning shows.
		String lockedByUserID = "";
		// Left joins keep the job row even when a stamp user, the locking user or the designer
		// employee has no matching row; those columns then come back null. The getX calls below
		// read columns by position, so they must follow this select list exactly; adding a column
		// anywhere but the end shifts every later index.
		String query =
			" select tblJob.Reference," +
			"\t tblJob.CustomerVisitNumber," +
			"\t tblJob.Type," +
			"\t tblJob.SaleDate," +
			"\t tblJob.CancellationDate," +
			"\t tblJob.LastContactDate," +
			"\t tblJob.CustomerID," +
			"\t tblJob.JobStatusID," +
			"\t tblJob.SurveyRequired," +
			"        tblJob.SurveyReasonID," +
			"\t tblJob.SurveyDate," +
			"\t tblJob.ReservedFittingDate," +
			"\t tblJob.DesignerEmployeeID," +
			"        tblEmployee.Forenames," +
			"        tblEmployee.Surname," +
			"\t tblJob.NumberOfRooms," +
			"\t tblJob.AddressID," +
			"\t tblJob.HingedOrSlidingDoors," +
			"\t tblJob.SetOut," +
			"\t tblJob.SoldOnSite," +
			"\t tblJob.VATReverseCharge," +
			"\t tblJob.EstimatedValue," +
			"\t tblJob.TotalPrice," +
			"\t tblJob.TotalPriceExclVAT," +
			"\t tblJob.TotalOverUnderAmount," +
			"\t tblJob.TotalPaid," +
			"\t tblJob.TotalDue," +
			"        tblJob.HingedRange," +
			"        tblJob.HingedCarcassColour," +
			"        tblJob.HingedFrontColour," +
			"        tblJob.HingedRouterStyle," +
			"        tblJob.HingedHandle," +
			"        tblJob.SlidingNumDoors," +
			"        tblJob.SlidingCarcassColour," +
			"        tblJob.SlidingInteriorColour," +
			"        tblJob.SlidingFrameColour," +
			"        tblJob.SlidingFrameType," +
			"        tblJob.SlidingPlainPanelColour," +
			"        tblJob.SlidingRoutedPanelColourStyle," +
			"        tblJob.SlidingLayBars," +
			"        tblJob.SlidingMirroredGlass," +
			"        tblJob.SlidingFrostedGlass," +
			"        tblJob.SlidingColouredGlass," +
			"        tblJob.OldSystemCRN," +
			"        tblJob.LockedByUser," +
			"        LockedByUser.UserName," +
			"        tblJob.LoanAgreementNumber," +
			"        tblJob.SurveyDone," +
			"        tblJob.SurveyCheckedByUserID," +
			"        SurveyCheckedByUser.UserName," +
			"        tblJob.SurveyCheckedDate," +
			"        tblJob.FittingPeriodChecked," +
			"        tblJob.FittingPeriodCheckedByUserID," +
			"        FittingPeriodCheckedByUser.UserName," +
			"        tblJob.FittingPeriodCheckedDate," +
			"        tblJob.CustomerCareCall," +
			"        tblJob.CustomerCareCallByUserID," +
			"        CustomerCareCallByUser.UserName," +
			"        tblJob.CustomerCareCallDate," +
			"        tblJob.PostFitLetterSent," +
			"        tblJob.PostFitLetterSentByUserID," +
			"        PostFitLetterSentByUser.UserName," +
			"        tblJob.PostFitLetterSentDate," +
			"\t tblJob.Brief," +
			"        tblJob.PropertyTypeID," +
			"        tblJob.Floor" +
			" from\t (((((tblJob" +
			" left join tblUser as LockedByUser on" +
			"     LockedByUser.UserID = tblJob.LockedByUserID)" +
			" left join tblUser as SurveyCheckedByUser on" +
			"     SurveyCheckedByUser.UserID = tblJob.SurveyCheckedByUserID)" +
			" left join tblUser as FittingPeriodCheckedByUser on" +
			"     FittingPeriodCheckedByUser.UserID = tblJob.FittingPeriodCheckedByUserID)" +
			" left join tblUser as CustomerCareCallByUser on" +
			"     CustomerCareCallByUser.UserID = tblJob.CustomerCareCallByUserID)" +
			" left join tblUser as PostFitLetterSentByUser on" +
			"     PostFitLetterSentByUser.UserID = tblJob.PostFitLetterSentByUserID)" +
			" left join tblEmployee on" +
			"     tblEmployee.ID = tblJob.DesignerEmployeeID" +
			" where\t tblJob.ID = " + jobID;
		try
		{
			// Runs on the "db_statement" connection, like the other queries in this panel except
			// the designer holiday check.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			// A missing row skips the whole copy block, so the controls keep their previous
			// contents.
			if(resultSet.next())
			{
				reference.setText(resultSet.getString(1));
				customerVisitNumber.setText(resultSet.getString(2));
				// The local int shadows the type combo field, which is why the combo is reached as
				// this.type further down.
				int type = resultSet.getInt(3);
				saleDate.setSelectedDate(resultSet.getDate(4));
				cancellationDate.setSelectedDate(resultSet.getDate(5));
				lastContactDate.setSelectedDate(resultSet.getDate(6));
				// The customer and address IDs are only stored here; their sections load them
				// after the row has been read.
				customerID = resultSet.getLong(7);
				int jobStatusID = resultSet.getInt(8);
				String surveyRequired = resultSet.getString(9);
				int surveyReasonID = resultSet.getInt(10);
				surveyDate.setSelectedDate(resultSet.getDate(11));
				reservedFittingDate.setSelectedDate(resultSet.getDate(12));
				int designerEmployeeID = resultSet.getInt(13);
				String designerForenames = resultSet.getString(14);
				String designerSurname = resultSet.getString(15);
				int numberOfRooms = resultSet.getInt(16);
				jobAddressID = resultSet.getLong(17);
				int wardrobeDoorTypeID = resultSet.getInt(18);
				String setOut = resultSet.getString(19);
				String soldOnSite = resultSet.getString(20);
				String VATReverseCharge = resultSet.getString(21);
				estimatedValue.setAmount(resultSet.getFloat(22));
				totalPrice.setAmount(resultSet.getFloat(23));
				// The stored excl-VAT total is kept as a plain field since nothing on screen
				// displays it.
				totalPriceExclVAT = resultSet.getFloat(24);
				totalOverUnderAmount.setAmount(resultSet.getFloat(25));
				totalPaid.setAmount(resultSet.getFloat(26));
				totalDue.setAmount(resultSet.getFloat(27));
				hingedRange.setText(resultSet.getString(28));
				hingedCarcassColour.setText(resultSet.getString(29));
				hingedFrontColour.setText(resultSet.getString(30));
				hingedRouterStyle.setText(resultSet.getString(31));
				hingedHandle.setText(resultSet.getString(32));
				slidingNumDoors.setText(resultSet.getString(33));
				slidingCarcassColour.setText(resultSet.getString(34));
				slidingInteriorColour.setText(resultSet.getString(35));
				slidingFrameColour.setText(resultSet.getString(36));
				slidingFrameType.setText(resultSet.getString(37));
				slidingPlainPanelColour.setText(resultSet.getString(38));
				slidingRoutedPanelColourStyle.setText(resultSet.getString(39));
				slidingLayBars.setText(resultSet.getString(40));
				slidingMirroredGlass.setText(resultSet.getString(41));
				slidingFrostedGlass.setText(resultSet.getString(42));
				slidingColouredGlass.setText(resultSet.getString(43));
				oldSystemCRN.setText(resultSet.getString(44));
				// Column 45 is the lock flag and column 46 the locking user's name from the join.
				lockedByUser = resultSet.getString(45);
				lockedByUserID = resultSet.getString(46);
				loanAgreementNumber.setText(resultSet.getString(47));
				String surveyDone = resultSet.getString(48);
				surveyCheckedByUserID = resultSet.getString(49);
				surveyCheckedBy.setText(resultSet.getString(50));
				surveyCheckedDate.setDate(resultSet.getDate(51));
				String fittingPeriodChecked = resultSet.getString(52);
				fittingPeriodCheckedByUserID = resultSet.getString(53);
				fittingPeriodCheckedBy.setText(resultSet.getString(54));
				fittingPeriodCheckedDate.setDate(resultSet.getDate(55));
				String customerCareCall = resultSet.getString(56);
				customerCareCallByUserID = resultSet.getString(57);
				customerCareCallBy.setText(resultSet.getString(58));
				customerCareCallDate.setDate(resultSet.getDate(59));
				String postFitLetterSent = resultSet.getString(60);
				postFitLetterSentByUserID = resultSet.getString(61);
				postFitLetterSentBy.setText(resultSet.getString(62));
				postFitLetterSentDate.setDate(resultSet.getDate(63));
				brief.setText(resultSet.getString(64));
				int propertyTypeID = resultSet.getInt(65);
				floor.setText(resultSet.getString(66));
				//
				if (!reference.getText().equals(""))
				{
					// Text values are trimmed after loading because modified() trims the stored
					// values before comparing; without this, stored padding would make an
					// untouched record look changed.
					reference.setText(reference.getText().trim());
				}
				if (!customerVisitNumber.getText().equals(""))
				{
					customerVisitNumber.setText(customerVisitNumber.getText().trim());
				}
				if (!hingedRange.getText().equals(""))
				{
					hingedRange.setText(hingedRange.getText().trim());
				}
				if (!hingedCarcassColour.getText().equals(""))
				{
					hingedCarcassColour.setText(hingedCarcassColour.getText().trim());
				}
				if (!hingedFrontColour.getText().equals(""))
				{
					hingedFrontColour.setText(hingedFrontColour.getText().trim());
				}
				if (!hingedRouterStyle.getText().equals(""))
				{
					hingedRouterStyle.setText(hingedRouterStyle.getText().trim());
				}
				if (!hingedHandle.getText().equals(""))
				{
					hingedHandle.setText(hingedHandle.getText().trim());
				}
				if (!slidingNumDoors.getText().equals(""))
				{
					slidingNumDoors.setText(slidingNumDoors.getText().trim());
				}
				if (!slidingCarcassColour.getText().equals(""))
				{
					slidingCarcassColour.setText(slidingCarcassColour.getText().trim());
				}
				if (!slidingInteriorColour.getText().equals(""))
				{
					slidingInteriorColour.setText(slidingInteriorColour.getText().trim());
				}
				if (!slidingFrameColour.getText().equals(""))
				{
					slidingFrameColour.setText(slidingFrameColour.getText().trim());
				}
				if (!slidingFrameType.getText().equals(""))
				{
					slidingFrameType.setText(slidingFrameType.getText().trim());
				}
				if (!slidingPlainPanelColour.getText().equals(""))
				{
					slidingPlainPanelColour.setText(slidingPlainPanelColour.getText().trim());
				}
				if (!slidingRoutedPanelColourStyle.getText().equals(""))
				{
					slidingRoutedPanelColourStyle.setText(slidingRoutedPanelColourStyle.getText().trim());
				}
				if (!slidingLayBars.getText().equals(""))
				{
					slidingLayBars.setText(slidingLayBars.getText().trim());
				}
				if (!slidingMirroredGlass.getText().equals(""))
				{
					slidingMirroredGlass.setText(slidingMirroredGlass.getText().trim());
				}
				if (!slidingFrostedGlass.getText().equals(""))
				{
					slidingFrostedGlass.setText(slidingFrostedGlass.getText().trim());
				}
				if (!slidingColouredGlass.getText().equals(""))
				{
					slidingColouredGlass.setText(slidingColouredGlass.getText().trim());
				}
				if (!oldSystemCRN.getText().equals(""))
				{
					oldSystemCRN.setText(oldSystemCRN.getText().trim());
				}
				if (!loanAgreementNumber.getText().equals(""))
				{
					loanAgreementNumber.setText(loanAgreementNumber.getText().trim());
				}
				if (!brief.getText().equals(""))
				{
					brief.setText(brief.getText().trim());
				}
				if (!floor.getText().equals(""))
				{
					floor.setText(floor.getText().trim());
				}
				// The four stamp user IDs are trimmed too, so save() writes them back without the
				// padding they were read with.
				if (surveyCheckedByUserID != null)
				{
					surveyCheckedByUserID = surveyCheckedByUserID.trim();
				}
				if (!surveyCheckedBy.getText().equals(""))
				{
					surveyCheckedBy.setText(surveyCheckedBy.getText().trim());
				}
				if (fittingPeriodCheckedByUserID != null)
				{
					fittingPeriodCheckedByUserID = fittingPeriodCheckedByUserID.trim();
				}
				if (!fittingPeriodCheckedBy.getText().equals(""))
				{
					fittingPeriodCheckedBy.setText(fittingPeriodCheckedBy.getText().trim());
				}
				if (customerCareCallByUserID != null)
				{
					customerCareCallByUserID = customerCareCallByUserID.trim();
				}
				if (!customerCareCallBy.getText().equals(""))
				{
					customerCareCallBy.setText(customerCareCallBy.getText().trim());
				}
				if (postFitLetterSentByUserID != null)
				{
					postFitLetterSentByUserID = postFitLetterSentByUserID.trim();
				}
				if (!postFitLetterSentBy.getText().equals(""))
				{
					postFitLetterSentBy.setText(postFitLetterSentBy.getText().trim());
				}

				// Built with the same formatName call as getDesigners, so the name can be found in
				// the designer list by equality.
				String designerEmployeeName = Params.formatName("", designerForenames, designerSurname);
				//
				currentJobType = type;
				// currentJobType was set just before this, so the type listener sees no change and
				// a loaded completed job doesn't resend its email.
				this.type.setSelectedIndex(type);
				// Status, designer, property type and survey reason are selected by name, found
				// from the stored ID through the parallel vectors.
				jobStatus.setSelectedItem(getJobStatusName(new Integer(jobStatusID)));
				//
				checkDesigner(designerEmployeeID, designerEmployeeName);
				// checkDesigner has just made sure this name is in the list, so the stored
				// designer can be selected even if the employee isn't in the department list.
				designer.setSelectedItem(getDesignerName(new Integer(designerEmployeeID)));
				// Updated after the selection, so the designer listener sees the change during the
				// load; finding being true stops it from marking the designer as changed.
				currentDesigner = designer.getSelectedIndex();
				// NumberOfRooms is applied to the spinner as stored.
				this.numberOfRooms.setValue(new Integer(numberOfRooms));
				// The stored code is used directly as the index into wardrobeDoorTypes.
				wardrobeDoorType.setSelectedIndex(wardrobeDoorTypeID);
				propertyType.setSelectedItem(getPropertyTypeName(new Integer(propertyTypeID)));
				surveyReason.setSelectedItem(getSurveyReasonName(new Integer(surveyReasonID)));
				//
				if (surveyRequired != null && !surveyRequired.equals(""))
				{
					// Null or empty gives the blank entry, exactly "T" gives Yes, and any other
					// value gives No.
					if (surveyRequired.equals("T"))
					{
						this.surveyRequired.setSelectedIndex(booleanValue_YES);
					}
					else
					{
						this.surveyRequired.setSelectedIndex(booleanValue_NO);
					}
				}
				else
				{
					this.surveyRequired.setSelectedIndex(0);
				}
				// Each flag column counts as true only when it is exactly "T"; null or any other
				// value unticks the box.
				if (setOut != null && setOut.equals("T"))
				{
					this.setOut.setSelected(true);
				}
				else
				{
					this.setOut.setSelected(false);
				}
				if (soldOnSite != null && soldOnSite.equals("T"))
				{
					this.soldOnSite.setSelected(true);
				}
				else
				{
					this.soldOnSite.setSelected(false);
				}
				if (VATReverseCharge != null && VATReverseCharge.equals("T"))
				{
					this.VATReverseCharge.setSelected(true);
				}
				else
				{
					this.VATReverseCharge.setSelected(false);
				}
				//
				if (surveyDone != null && surveyDone.equals("T"))
				{
					// Setting the tick boxes here doesn't fire their action listeners, so the
					// loaded stamp user and date are left as read.
					this.surveyDone.setSelected(true);
				}
				else
				{
					this.surveyDone.setSelected(false);
				}
				if (fittingPeriodChecked != null && fittingPeriodChecked.equals("T"))
				{
					this.fittingPeriodChecked.setSelected(true);
				}
				else
				{
					this.fittingPeriodChecked.setSelected(false);
				}
				if (customerCareCall != null && customerCareCall.equals("T"))
				{
					this.customerCareCall.setSelected(true);
				}
				else
				{
					this.customerCareCall.setSelected(false);
				}
				if (postFitLetterSent != null && postFitLetterSent.equals("T"))
				{
					this.postFitLetterSent.setSelected(true);
				}
				else
				{
					this.postFitLetterSent.setSelected(false);
				}
				// Only a row that was actually read sets this; modified() then compares against
				// that row.
				foundJob = true;
			}
			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}
		//
		if (foundJob)
		{
			// The appointment ID is pushed to the customer section before it loads the customer.
			customer.setAppointmentID(appointmentID);
			//
			try
			{
				// A zero foreign key means none is stored, so that section stays cleared from
				// earlier.
				if (customerID > 0)
				{
					customer.find(customerID);
				}
				if (jobAddressID > 0)
				{
					jobAddress.find(jobAddressID);
				}
				// Which children load follows the mode: rooms, amendments, invoices and non-direct
				// items outside design appointment mode, designs only in job details mode,
				// rectifications and notes always. save() and modified() use the same split.
				if (mode != mode_DESIGN_APPOINTMENT)
				{
					rooms.find(jobID);
					amendments.find(jobID);
					invoices.find(jobID);
					nonDirectOrderItem.find(jobID);
				}
				if (mode == mode_JOB_DETAILS)
				{
					designs.find(jobID);
				}
				rectifications.find(jobID);
				notes.find(jobID);
			}
			catch (Exception ex)
			{
				throw ex;
			}
			//
			if (mode != mode_DESIGN_APPOINTMENT)
			{
				// Reads every appointment for this job; the Type column picks which read-only date
				// to fill.
				query =
					" select AppointmentDateTime," +
					"        Type" +
					" from   tblAppointment" +
					" where  JobID = " + jobID;
				try
				{
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					while(resultSet.next())
					{
						// Only the date part of AppointmentDateTime is taken; the time isn't
						// shown.
						Date date = resultSet.getDate(1);
						int type = resultSet.getInt(2);
						//
						if (type == 0)
						{
							// Codes 0, 2, 4, 5, 6 and 7 fill design, survey, takeout, second fit,
							// delivery and collection; any other code is ignored. When several
							// rows share a code, the last one read is the one shown.
							designAppointmentDate.setDate(date);
						}
						else if (type == 2)
						{
							surveyAppointmentDate.setDate(date);
						}
						else if (type == 4)
						{
							takeoutAppointmentDate.setDate(date);
						}
						else if (type == 5)
						{
							secondFitAppointmentDate.setDate(date);
						}
						else if (type == 6)
						{
							deliveryAppointmentDate.setDate(date);
						}
						else if (type == 7)
						{
							collectionAppointmentDate.setDate(date);
						}
					}
					resultSet.close();
				}
				catch (Exception ex)
				{
					throw ex;
				}
			}
			//
			if (mode == mode_JOB_DETAILS)
			{
				// A row whose lock flag is "T" with a non-null joined user name is reported to the
				// host as locked, and the warning naming that user is queued with invokeLater so
				// it appears after find() returns. Any other state takes the lock for the current
				// user.
				if (lockedByUser != null && lockedByUser.equals("T") && lockedByUserID != null)
				{
					// Inform parent that job is locked.
					jobLocked(true, lockedByUserID);
					//
					final String lockUser = lockedByUserID;
					// Deferring the dialog keeps find() from blocking on it.
					EventQueue.invokeLater(new Runnable()
					{
						public void run()
						{
							JOptionPane.showMessageDialog(parentFrame, "This job is locked by " + lockUser, "Job Locked", JOptionPane.WARNING_MESSAGE);
						}
					});
				}
				else
				{
					// Lock the job for editing by the current user.
					String lock =
						" update tblJob set" +
						"    LockedByUser = 'T'," +
						"        LockedByUserID = '" + StringManager.SQLStringFormat(Params.userID) + "'" +
						" where  ID = " + jobID;
					try
					{
						// The lock is committed straight away so other users see it, then the host
						// is told the job isn't locked and the ID is added to Params.lockedJobIDs.
						DatabaseManager.executeUpdate("db_statement", lock);
						//
						DatabaseManager.commit("db");
						//
						// Inform parent that job is not locked.
						jobLocked(false, "");
						//
						Params.lockedJobIDs.addElement(new Long(jobID));
					}
					catch (Exception ex)
					{
						try
						{
							// If taking the lock fails, the transaction is rolled back and the
							// error is passed on, so the host isn't told the job is unlocked.
							DatabaseManager.rollback("db");
						}
						catch (Exception e)
						{
						}
						throw ex;
					}
				}
			}
			//
			if (saleDate.getSelectedDate() != null)
			{
				// Once a sale date is set the designer can no longer be changed here; without one,
				// design appointment mode follows the allocation right and other modes allow it.
				designer.setEnabled(false);
			}
			else
			{
				if (mode == mode_DESIGN_APPOINTMENT)
				{
					// Only enable the designer combo box if the user has rights to allocate the designer.
					designer.setEnabled(allocateDesignerToAppointments);
				}
				else
				{
					designer.setEnabled(true);
				}
			}
		}
		//
		finding = false;
		// finding is cleared just before this, so designer changes made by the user after loading
		// are counted again.
		reference.requestFocus();
	}


	/**
	 * Writes the job and returns its ID, all in one transaction on "db" together with ID
	 * generation on "nextID_db2". The order matters: mandatory checks, insert-or-update decision,
	 * audit text (read from the stored row before it is overwritten), SQL literal building,
	 * excl-VAT total, customer and address saves for their IDs, generated reference/CVN/ID, the
	 * tblJob write, child saves, audit row, then both commits. Any failure after the first writes
	 * rolls back both connections and rethrows.
	 */
	public long save() throws Exception
	{
		if (chooseJob != null)
		{
			chooseJob.close();
		}
		//
		boolean insert = true;
		//
		try
		{
			// A failed check is passed on unchanged before anything is written.
			checkMand();
		}
		catch (Exception me)
		{
			throw me;
		}
		// A new record has jobID 0, which matches no row, so it is inserted; a loaded job finds
		// its row and is updated.
		String select =
			"select 0" +
			" from tblJob" +
			" where ID = " + jobID;
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);
			if (resultSet.next())
			{
				// The selected column is only a placeholder; finding any row is enough.
				insert = false;
			}
			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}
		//
		String changeDescription = null;
		// The change text is built before the update because getAuditTrailChanges compares the
		// screen against the row as stored.
		if (modified())
		{
			changeDescription = getAuditTrailChanges();
		}
		//
		String saveStatement;
		//
		String reference = null;
		// Text values start as the unquoted word null, so an empty field becomes SQL NULL; only
		// non-empty text is escaped and wrapped in quotes.
		String customerVisitNumber = null;
		String surveyRequired = null;
		// Flag columns default to 'F' and become 'T' only when the box is ticked, so they are
		// never stored as NULL.
		String setOut = "'F'";
		String soldOnSite = "'F'";
		String VATReverseCharge = "'F'";
		String hingedRange = null;
		String hingedCarcassColour = null;
		String hingedFrontColour = null;
		String hingedRouterStyle = null;
		String hingedHandle = null;
		String slidingNumDoors = null;
		String slidingCarcassColour = null;
		String slidingInteriorColour = null;
		String slidingFrameColour = null;
		String slidingFrameType = null;
		String slidingPlainPanelColour = null;
		String slidingRoutedPanelColourStyle = null;
		String slidingLayBars = null;
		String slidingMirroredGlass = null;
		String slidingFrostedGlass = null;
		String slidingColouredGlass = null;
		String oldSystemCRN = null;
		String loanAgreementNumber = null;
		String surveyDone = "'F'";
		String surveyCheckedByUserID = null;
		String fittingPeriodChecked = "'F'";
		String fittingPeriodCheckedByUserID = null;
		String customerCareCall = "'F'";
		String customerCareCallByUserID = null;
		String postFitLetterSent = "'F'";
		String postFitLetterSentByUserID = null;
		String brief = null;
		String floor = null;
		//
		if (!this.reference.getText().equals(""))
		{
			// Each text value is escaped with StringManager.SQLStringFormat before being quoted
			// into the statement.
			reference = "'" + StringManager.SQLStringFormat(this.reference.getText()) + "'";
		}
		if (!this.customerVisitNumber.getText().equals(""))
		{
			customerVisitNumber = "'" + StringManager.SQLStringFormat(this.customerVisitNumber.getText()) + "'";
		}
		if (!this.hingedRange.getText().equals(""))
		{
			hingedRange = "'" + StringManager.SQLStringFormat(this.hingedRange.getText()) + "'";
		}
		if (!this.hingedCarcassColour.getText().equals(""))
		{
			hingedCarcassColour = "'" + StringManager.SQLStringFormat(this.hingedCarcassColour.getText()) + "'";
		}
		if (!this.hingedFrontColour.getText().equals(""))
		{
			hingedFrontColour = "'" + StringManager.SQLStringFormat(this.hingedFrontColour.getText()) + "'";
		}
		if (!this.hingedRouterStyle.getText().equals(""))
		{
			hingedRouterStyle = "'" + StringManager.SQLStringFormat(this.hingedRouterStyle.getText()) + "'";
		}
		if (!this.hingedHandle.getText().equals(""))
		{
			hingedHandle = "'" + StringManager.SQLStringFormat(this.hingedHandle.getText()) + "'";
		}
		if (!this.slidingNumDoors.getText().equals(""))
		{
			slidingNumDoors = "'" + StringManager.SQLStringFormat(this.slidingNumDoors.getText()) + "'";
		}
		if (!this.slidingCarcassColour.getText().equals(""))
		{
			slidingCarcassColour = "'" + StringManager.SQLStringFormat(this.slidingCarcassColour.getText()) + "'";
		}
		if (!this.slidingInteriorColour.getText().equals(""))
		{
			slidingInteriorColour = "'" + StringManager.SQLStringFormat(this.slidingInteriorColour.getText()) + "'";
		}
		if (!this.slidingFrameColour.getText().equals(""))
		{
			slidingFrameColour = "'" + StringManager.SQLStringFormat(this.slidingFrameColour.getText()) + "'";
		}
		if (!this.slidingFrameType.getText().equals(""))
		{
			slidingFrameType = "'" + StringManager.SQLStringFormat(this.slidingFrameType.getText()) + "'";
		}
		if (!this.slidingPlainPanelColour.getText().equals(""))
		{
			slidingPlainPanelColour = "'" + StringManager.SQLStringFormat(this.slidingPlainPanelColour.getText()) + "'";
		}
		if (!this.slidingRoutedPanelColourStyle.getText().equals(""))
		{
			slidingRoutedPanelColourStyle = "'" + StringManager.SQLStringFormat(this.slidingRoutedPanelColourStyle.getText()) + "'";
		}
		if (!this.slidingLayBars.getText().equals(""))
		{
			slidingLayBars = "'" + StringManager.SQLStringFormat(this.slidingLayBars.getText()) + "'";
		}
		if (!this.slidingMirroredGlass.getText().equals(""))
		{
			slidingMirroredGlass = "'" + StringManager.SQLStringFormat(this.slidingMirroredGlass.getText()) + "'";
		}
		if (!this.slidingFrostedGlass.getText().equals(""))
		{
			slidingFrostedGlass = "'" + StringManager.SQLStringFormat(this.slidingFrostedGlass.getText()) + "'";
		}
		if (!this.slidingColouredGlass.getText().equals(""))
		{
			slidingColouredGlass = "'" + StringManager.SQLStringFormat(this.slidingColouredGlass.getText()) + "'";
		}
		if (!this.oldSystemCRN.getText().equals(""))
		{
			oldSystemCRN = "'" + StringManager.SQLStringFormat(this.oldSystemCRN.getText()) + "'";
		}
		if (!this.loanAgreementNumber.getText().equals(""))
		{
			loanAgreementNumber = "'" + StringManager.SQLStringFormat(this.loanAgreementNumber.getText()) + "'";
		}
		if (!this.brief.getText().equals(""))
		{
			brief = "'" + StringManager.SQLStringFormat(this.brief.getText()) + "'";
		}
		if (!this.floor.getText().equals(""))
		{
			floor = "'" + StringManager.SQLStringFormat(this.floor.getText()) + "'";
		}
		// A blank survey-required choice leaves the literal as null, storing SQL NULL.
		if (this.surveyRequired.getSelectedIndex() == booleanValue_YES)
		{
			surveyRequired = "'T'";
		}
		else if (this.surveyRequired.getSelectedIndex() == booleanValue_NO)
		{
			surveyRequired = "'F'";
		}
		if (this.setOut.isSelected())
		{
			setOut = "'T'";
		}
		if (this.soldOnSite.isSelected())
		{
			soldOnSite = "'T'";
		}
		if (this.VATReverseCharge.isSelected())
		{
			VATReverseCharge = "'T'";
		}
		if (this.surveyDone.isSelected())
		{
			surveyDone = "'T'";
		}
		if (this.fittingPeriodChecked.isSelected())
		{
			fittingPeriodChecked = "'T'";
		}
		if (this.customerCareCall.isSelected())
		{
			customerCareCall = "'T'";
		}
		if (this.postFitLetterSent.isSelected())
		{
			postFitLetterSent = "'T'";
		}
		// A stamp user ID that is null stays SQL NULL, but an empty string (left by unticking a
		// box) is written as ''.
		if (this.surveyCheckedByUserID != null)
		{
			surveyCheckedByUserID = "'" + StringManager.SQLStringFormat(this.surveyCheckedByUserID) + "'";
		}
		if (this.fittingPeriodCheckedByUserID != null)
		{
			fittingPeriodCheckedByUserID = "'" + StringManager.SQLStringFormat(this.fittingPeriodCheckedByUserID) + "'";
		}
		if (this.customerCareCallByUserID != null)
		{
			customerCareCallByUserID = "'" + StringManager.SQLStringFormat(this.customerCareCallByUserID) + "'";
		}
		if (this.postFitLetterSentByUserID != null)
		{
			postFitLetterSentByUserID = "'" + StringManager.SQLStringFormat(this.postFitLetterSentByUserID) + "'";
		}
		//
		LightDateField saleDate = new LightDateField();
		// Picker dates are converted through LightDateField so getDBDate produces the literal form
		// the statements expect.
		saleDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		saleDate.setDate(this.saleDate.getSelectedDate());
		LightDateField cancellationDate = new LightDateField();
		cancellationDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		cancellationDate.setDate(this.cancellationDate.getSelectedDate());
		LightDateField lastContactDate = new LightDateField();
		lastContactDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		lastContactDate.setDate(this.lastContactDate.getSelectedDate());
		LightDateField surveyDate = new LightDateField();
		surveyDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		surveyDate.setDate(this.surveyDate.getSelectedDate());
		LightDateField reservedFittingDate = new LightDateField();
		reservedFittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		reservedFittingDate.setDate(this.reservedFittingDate.getSelectedDate());
		// Calculate the total price excluding VAT.
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			// Outside design appointment mode the excl-VAT total is recalculated as price × 100 /
			// (100 + VAT rate), rounded to two places. For example, a VAT rate of 20 and a total
			// price of 1200.00 give 100/120 × 1200 = 1000.00. If tblParameters has no row with ID
			// 1, the rate stays 0 and the excl-VAT total equals the price.
			float vatRate = 0;
			String query =
				" select VATRate" +
				" from   tblParameters" +
				" where  ID = 1";
			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if(resultSet.next())
				{
					vatRate = resultSet.getFloat(1);
				}
				resultSet.close();
			}
			catch (Exception ex)
			{
				throw ex;
			}
			//
			totalPriceExclVAT = Params.round((100F/(100F + vatRate)) * totalPrice.getAmount(), 2);
		}
		//
		saveStatement = "";
		try
		{
			// The customer and address are saved first because their returned IDs go into the job
			// row.
			customerID = customer.save();
			jobAddressID = jobAddress.save();
		}
		catch (Exception ex)
		{
			try
			{
				// A failure here rolls back only "db", since nothing has been generated on
				// "nextID_db2" yet.
				DatabaseManager.rollback("db");
			}
			catch (Exception e)
			{
			}
			throw ex;
		}
		//
		if (type.getSelectedIndex() == type_LIVE_JOB && this.reference.getText().equals(""))
		{
			// A reference is generated only for a Live job that has none, so appointments keep a
			// blank reference until their type becomes Live job. The generated number is padded to
			// six digits, for example 42 becomes "000042".
			try
			{
				// Generate reference for new job.
				this.reference.setText(StringManager.padStringLeft("" + IDGenerator.getReference("tblJob", "Reference"), 6, '0'));
				// The SQL literal is rebuilt from the new text so the statement carries the
				// generated reference.
				reference = "'" + StringManager.SQLStringFormat(this.reference.getText()) + "'";
			}
			catch (Exception ex)
			{
				try
				{
					DatabaseManager.rollback("db");
				}
				catch (Exception e)
				{
				}
				//
				try
				{
					// Rolls back the ID-generation connection as well, since the failure may have
					// happened during generation.
					DatabaseManager.rollback("nextID_db2");
				}
				catch (Exception e)
				{
					// Do nothing.
				}
				//
				throw ex;
			}
		}
		if (mode == mode_DESIGN_APPOINTMENT && this.customerVisitNumber.getText().equals(""))
		{
			try
			{
				// Generate customer visit number for new job.
				this.customerVisitNumber.setText(StringManager.padStringLeft("" + IDGenerator.getReference("tblJob", "CustomerVisitNumber"), 6, '0'));
				// The CVN is generated only in design appointment mode and only while it is empty,
				// padded to six digits like the reference.
				customerVisitNumber = "'" + StringManager.SQLStringFormat(this.customerVisitNumber.getText()) + "'";
			}
			catch (Exception ex)
			{
				try
				{
					DatabaseManager.rollback("db");
				}
				catch (Exception e)
				{
				}
				//
				try
				{
					DatabaseManager.rollback("nextID_db2");
				}
				catch (Exception e)
				{
					// Do nothing.
				}
				//
				throw ex;
			}
		}
		//
		if (insert)
		{
			// A new job ID is taken only for inserts, after the customer and address were saved.
			try
			{
				// Generate new job ID.
				jobID = IDGenerator.getID("tblJob", "ID");
				// The customer section is told the new ID before the job row is written.
				customer.setJobID(jobID);
			}
			catch (Exception ex)
			{
				try
				{
					DatabaseManager.rollback("db");
				}
				catch (Exception e)
				{
				}
				//
				try
				{
					DatabaseManager.rollback("nextID_db2");
				}
				catch (Exception e)
				{
					// Do nothing.
				}
				//
				throw ex;
			}
			// Column names and values are paired by position in the two lists, so any column added
			// must be added at the same position in both. CreditNoteAmount comes from the invoices
			// section and isn't loaded back by find().
			saveStatement = " insert into tblJob" +
        		"(ID," +
        		"    Reference," +
        		"    CustomerVisitNumber," +
        		"    Type," +
        		"    SaleDate," +
        		"    CancellationDate," +
        		"    LastContactDate," +
        		"\t CustomerID," +
        		"\t JobStatusID," +
        		"\t SurveyRequired," +
        		"\t SurveyReasonID," +
        		"    SurveyDate," +
        		"    ReservedFittingDate," +
        		"\t DesignerEmployeeID," +
        		"\t NumberOfRooms," +
        		"\t AddressID," +
        		"\t HingedOrSlidingDoors," +
        		"\t SetOut," +
        		"\t SoldOnSite," +
        		"\t VATReverseCharge," +
        		"\t EstimatedValue," +
        		"\t TotalPrice," +
        		"\t TotalPriceExclVAT," +
        		"\t TotalOverUnderAmount," +
        		"\t TotalPaid," +
        		"\t TotalDue," +
        		"    CreditNoteAmount," +
        		"\t HingedRange," +
        		"\t HingedCarcassColour," +
        		"\t HingedFrontColour," +
        		"\t HingedRouterStyle," +
        		"\t HingedHandle," +
        		"\t SlidingNumDoors," +
        		"\t SlidingCarcassColour," +
        		"\t SlidingInteriorColour," +
        		"\t SlidingFrameColour," +
        		"\t SlidingFrameType," +
        		"\t SlidingPlainPanelColour," +
        		"\t SlidingRoutedPanelColourStyle," +
        		"\t SlidingLayBars," +
        		"\t SlidingMirroredGlass," +
        		"\t SlidingFrostedGlass," +
        		"\t SlidingColouredGlass," +
        		"\t OldSystemCRN," +
        		"    LoanAgreementNumber," +
        		"\t SurveyDone," +
        		"    SurveyCheckedByUserID," +
        		"    SurveyCheckedDate," +
        		"\t FittingPeriodChecked," +
        		"    FittingPeriodCheckedByUserID," +
        		"    FittingPeriodCheckedDate," +
        		"\t CustomerCareCall," +
        		"    CustomerCareCallByUserID," +
        		"    CustomerCareCallDate," +
        		"\t PostFitLetterSent," +
        		"    PostFitLetterSentByUserID," +
        		"    PostFitLetterSentDate," +
        		"\t Brief," +
        		"\t PropertyTypeID," +
        		"    Floor)" +
				" values (" +
				jobID + "," +
				reference + "," +
				customerVisitNumber + "," +
				type.getSelectedIndex() + "," +
				saleDate.getDBDate() + "," +
				cancellationDate.getDBDate() + "," +
				lastContactDate.getDBDate() + "," +
				customerID + "," +
				getJobStatusID((String)jobStatus.getSelectedItem()) + "," +
				surveyRequired + "," +
				getSurveyReasonID((String)surveyReason.getSelectedItem()) + "," +
				surveyDate.getDBDate() + "," +
				reservedFittingDate.getDBDate() + "," +
				getDesignerID((String)designer.getSelectedItem()) + "," +
				((Integer)numberOfRooms.getValue()).intValue() + "," +
				jobAddressID + "," +
				wardrobeDoorType.getSelectedIndex() + "," +
				setOut + "," +
				soldOnSite + "," +
				VATReverseCharge + "," +
				estimatedValue.getAmount() + "," +
				totalPrice.getAmount() + "," +
				totalPriceExclVAT + "," +
				totalOverUnderAmount.getAmount() + "," +
				totalPaid.getAmount() + "," +
				totalDue.getAmount() + "," +
				invoices.getCreditNoteAmount() + "," +
				hingedRange + "," +
				hingedCarcassColour + "," +
				hingedFrontColour + "," +
				hingedRouterStyle + "," +
				hingedHandle + "," +
				slidingNumDoors + "," +
				slidingCarcassColour + "," +
				slidingInteriorColour + "," +
				slidingFrameColour + "," +
				slidingFrameType + "," +
				slidingPlainPanelColour + "," +
				slidingRoutedPanelColourStyle + "," +
				slidingLayBars + "," +
				slidingMirroredGlass + "," +
				slidingFrostedGlass + "," +
				slidingColouredGlass + "," +
				oldSystemCRN + "," +
				loanAgreementNumber + "," +
				surveyDone + "," +
				surveyCheckedByUserID + "," +
				surveyCheckedDate.getDBDate() + "," +
				fittingPeriodChecked + "," +
				fittingPeriodCheckedByUserID + "," +
				fittingPeriodCheckedDate.getDBDate() + "," +
				customerCareCall + "," +
				customerCareCallByUserID + "," +
				customerCareCallDate.getDBDate() + "," +
				postFitLetterSent + "," +
				postFitLetterSentByUserID + "," +
				postFitLetterSentDate.getDBDate() + "," +
				brief + "," +
				getPropertyTypeID((String)propertyType.getSelectedItem()) + "," +
				floor + ")";
		}
		else
		{
			// The update writes every column listed, including nulls for empty fields, so clearing
			// a field on screen clears it in the row.
			saveStatement = " update tblJob set" +
				"    Reference = " + reference +
				",        CustomerVisitNumber = " + customerVisitNumber +
				",        Type = " + type.getSelectedIndex() +
				",        SaleDate = " + saleDate.getDBDate() +
				",        CancellationDate = " + cancellationDate.getDBDate() +
				",        LastContactDate = " + lastContactDate.getDBDate() +
				",\t     CustomerID = " + customerID +
				",\t     JobStatusID = " + getJobStatusID((String)jobStatus.getSelectedItem()) +
				",\t     SurveyRequired = " + surveyRequired +
				",\t     SurveyReasonID = " + getSurveyReasonID((String)surveyReason.getSelectedItem()) +
				",        SurveyDate = " + surveyDate.getDBDate() +
				",        ReservedFittingDate = " + reservedFittingDate.getDBDate() +
				",\t     DesignerEmployeeID = " + getDesignerID((String)designer.getSelectedItem()) +
				",\t     NumberOfRooms = " + ((Integer)numberOfRooms.getValue()).intValue() +
				",\t     AddressID = " + jobAddressID +
				",\t     HingedOrSlidingDoors = " + wardrobeDoorType.getSelectedIndex() +
				",\t     SetOut = " + setOut +
				",\t     SoldOnSite = " + soldOnSite +
				",\t     VATReverseCharge = " + VATReverseCharge +
				",\t     EstimatedValue = " + estimatedValue.getAmount() +
				",\t     TotalPrice = " + totalPrice.getAmount() +
				",\t     TotalPriceExclVAT = " + totalPriceExclVAT +
				",\t     TotalOverUnderAmount = " + totalOverUnderAmount.getAmount() +
				",\t     TotalPaid = " + totalPaid.getAmount() +
				",\t     TotalDue = " + totalDue.getAmount() +
				",        CreditNoteAmount = " + invoices.getCreditNoteAmount() +
				",\t     HingedRange = " + hingedRange +
				",\t     HingedCarcassColour = " + hingedCarcassColour +
				",\t     HingedFrontColour = " + hingedFrontColour +
				",\t     HingedRouterStyle = " + hingedRouterStyle +
				",\t     HingedHandle = " + hingedHandle +
				",\t     SlidingNumDoors = " + slidingNumDoors +
				",\t     SlidingCarcassColour = " + slidingCarcassColour +
				",\t     SlidingInteriorColour = " + slidingInteriorColour +
				",\t     SlidingFrameColour = " + slidingFrameColour +
				",\t     SlidingFrameType = " + slidingFrameType +
				",\t     SlidingPlainPanelColour = " + slidingPlainPanelColour +
				",\t     SlidingRoutedPanelColourStyle = " + slidingRoutedPanelColourStyle +
				",\t     SlidingLayBars = " + slidingLayBars +
				",\t     SlidingMirroredGlass = " + slidingMirroredGlass +
				",\t     SlidingFrostedGlass = " + slidingFrostedGlass +
				",\t     SlidingColouredGlass = " + slidingColouredGlass +
				",\t     OldSystemCRN = " + oldSystemCRN +
				",        LoanAgreementNumber = " + loanAgreementNumber +
				",\t     SurveyDone = " + surveyDone +
				",        SurveyCheckedByUserID = " + surveyCheckedByUserID +
				",        SurveyCheckedDate = " + surveyCheckedDate.getDBDate() +
				",\t     FittingPeriodChecked = " + fittingPeriodChecked +
				",        FittingPeriodCheckedByUserID = " + fittingPeriodCheckedByUserID +
				",        FittingPeriodCheckedDate = " + fittingPeriodCheckedDate.getDBDate() +
				",\t     CustomerCareCall = " + customerCareCall +
				",        CustomerCareCallByUserID = " + customerCareCallByUserID +
				",        CustomerCareCallDate = " + customerCareCallDate.getDBDate() +
				",\t     PostFitLetterSent = " + postFitLetterSent +
				",        PostFitLetterSentByUserID = " + postFitLetterSentByUserID +
				",        PostFitLetterSentDate = " + postFitLetterSentDate.getDBDate() +
				",\t     Brief = " + brief +
				",\t     PropertyTypeID = " + getPropertyTypeID((String)propertyType.getSelectedItem()) +
				",        Floor = " + floor +
				" where  ID = " + jobID;
		}
		try
		{
			// The job row is written before the child sections save, and they receive the possibly
			// new jobID.
			DatabaseManager.executeUpdate("db_statement", saveStatement);
			//
			if (mode != mode_DESIGN_APPOINTMENT)
			{
				// Children are saved under the same mode split as find() and modified().
				rooms.save(jobID);
				amendments.save(jobID);
				invoices.save(jobID);
				nonDirectOrderItem.save(jobID);
			}
			if (mode == mode_JOB_DETAILS)
			{
				designs.save(jobID);
			}
			// Notes are saved in every mode.
			notes.save(jobID);
			//
			if (insert || (changeDescription != null && !changeDescription.equals("")))
			{
				// An audit row is written for every insert (as "Job created") and for updates
				// whose change text isn't empty. Changes only to fields that getAuditTrailChanges
				// doesn't cover, or only in child sections, mark the record modified but write no
				// audit row.
				int ID = getAuditTrailID();
				// The change time is the current time formatted through LightDateTimeField into
				// the database date-time literal.
				LightDateTimeField changeDateTime = new LightDateTimeField();
				changeDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
				changeDateTime.setDateTime(Params.getCurrentTime());
				if (insert)
				{
					changeDescription = "'" + StringManager.SQLStringFormat("Job created") + "'";
				}
				else
				{
					changeDescription = "'" + StringManager.SQLStringFormat(changeDescription) + "'";
				}
				// Each audit row is keyed by this job's ID plus the next per-job sequence number
				// from getAuditTrailID.
				saveStatement =
					" insert into tblJobAuditTrail" +
					"   (JobID," +
					"    ID," +
					"    ChangeDateTime," +
					"    ChangedByUserID," +
					"    ChangeDescription)" +
					" values (" +
					jobID + "," +
					ID + "," +
					changeDateTime.getDBDateTime() + "," +
					"'" + StringManager.SQLStringFormat(Params.userID) + "'," +
					changeDescription + ")";
				// The audit insert is part of the same transaction, so a later failure rolls it
				// back with the job data.
				DatabaseManager.executeUpdate("db_statement", saveStatement);
			}
			//
			DatabaseManager.commit("db");
			//
			DatabaseManager.commit("nextID_db2");
		}
		catch (Exception ex)
		{
			// Both connections are rolled back and the original exception is passed on; rollback
			// failures are ignored so they don't hide it.
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception e)
			{
			}
			//
			try
			{
				DatabaseManager.rollback("nextID_db2");
			}
			catch (Exception e)
			{
				// Do nothing.
			}
			//
			throw ex;
		}
		// After a successful commit the panel now holds a stored row, so modified() compares
		// against it from here on.
		foundJob = true;
		//
		if (designerChanged)
		{
			// The assign-designer email goes out only after the data is committed, and the flag is
			// cleared so it isn't sent again on the next save.
			new ProcessActionEmail(customerID, jobID, appointmentID, ActionEmail.action_ASSIGN_DESIGNER, parentFrame);
			designerChanged = false;
		}
		//
		return jobID;
	}


	/**
	 * Returns one more than the highest audit ID stored for this job. With no entries yet, MAX
	 * returns SQL NULL, getInt reads that as 0, and the first entry gets ID 1.
	 */
	private int getAuditTrailID() throws Exception
	{
		int ID = 0;
		//
		String select =
			" select MAX(ID)" +
			" from   tblJobAuditTrail" +
			" where  JobID = " + jobID;
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);
			if (resultSet.next())
			{
				ID = resultSet.getInt(1);
			}
			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}
		//
		ID++;
		//
		return ID;
	}


	/**
	 * Reports whether anything on screen differs from the stored row or from any active child
	 * section. The locals start at the values a cleared form has, so a new unsaved record counts
	 * as modified as soon as any field is filled. Every comparison is made even after one differs.
	 */
	public boolean modified()
	{
		// The flag only turns true; once a difference is found, later equal fields don't reset it.
		boolean modifiedFlag = false;
		String reference = "";
		String customerVisitNumber = "";
		int type = 0;
		// Stored and screen dates are both passed through LightDateField with the same format and
		// compared as text, so equal dates compare equal regardless of how they were entered.
		LightDateField saleDate = new LightDateField();
		LightDateField cancellationDate = new LightDateField();
		LightDateField lastContactDate = new LightDateField();
		int jobStatusID = 0;
		String surveyRequired = "";
		int surveyReasonID = 0;
		LightDateField surveyDate = new LightDateField();
		LightDateField reservedFittingDate = new LightDateField();
		int designerEmployeeID = 0;
		int numberOfRooms = 0;
		int hingedOrSlidingDoors = 0;
		boolean setOut = false;
		boolean soldOnSite = false;
		boolean VATReverseCharge = false;
		float estimatedValue = 0;
		float totalPrice = 0;
		float totalOverUnderAmount = 0;
		float totalPaid = 0;
		float totalDue = 0;
		String hingedRange = "";
		String hingedCarcassColour = "";
		String hingedFrontColour = "";
		String hingedRouterStyle = "";
		String hingedHandle = "";
		String slidingNumDoors = "";
		String slidingCarcassColour = "";
		String slidingInteriorColour = "";
		String slidingFrameColour = "";
		String slidingFrameType = "";
		String slidingPlainPanelColour = "";
		String slidingRoutedPanelColourStyle = "";
		String slidingLayBars = "";
		String slidingMirroredGlass = "";
		String slidingFrostedGlass = "";
		String slidingColouredGlass = "";
		String oldSystemCRN = "";
		String loanAgreementNumber = "";
		boolean surveyDone = false;
		boolean fittingPeriodChecked = false;
		boolean customerCareCall = false;
		boolean postFitLetterSent = false;
		String brief = "";
		int propertyTypeID = 0;
		String floor = "";
		//
		saleDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		cancellationDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		lastContactDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		surveyDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		reservedFittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		//
		LightDateField saleDt = new LightDateField();
		// Screen-side copies of the five picker dates, formatted the same way as the stored ones.
		saleDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		saleDt.setDate(this.saleDate.getSelectedDate());
		LightDateField cancellationDt = new LightDateField();
		cancellationDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		cancellationDt.setDate(this.cancellationDate.getSelectedDate());
		LightDateField lastContactDt = new LightDateField();
		lastContactDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		lastContactDt.setDate(this.lastContactDate.getSelectedDate());
		LightDateField surveyDt = new LightDateField();
		surveyDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		surveyDt.setDate(this.surveyDate.getSelectedDate());
		LightDateField reservedFittingDt = new LightDateField();
		reservedFittingDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		reservedFittingDt.setDate(this.reservedFittingDate.getSelectedDate());
		//
		if (foundJob)
		{
			// Reads only the columns this method compares; the stamp user IDs and dates are left
			// out, so changing them alone doesn't mark the record as modified.
			String query =
				" select Reference," +
				"        CustomerVisitNumber," +
				"        Type," +
				"        SaleDate," +
				"        CancellationDate," +
				"        LastContactDate," +
				"        JobStatusID," +
				"        SurveyRequired," +
				"        SurveyReasonID," +
				"        SurveyDate," +
				"        ReservedFittingDate," +
				"        DesignerEmployeeID," +
				"        NumberOfRooms," +
				"        HingedOrSlidingDoors," +
				"        SetOut," +
				"        SoldOnSite," +
				"        VATReverseCharge," +
				"        EstimatedValue," +
				"        TotalPrice," +
				"        TotalOverUnderAmount," +
				"        TotalPaid," +
				"        TotalDue," +
				"        HingedRange," +
				"        HingedCarcassColour," +
				"        HingedFrontColour," +
				"        HingedRouterStyle," +
				"        HingedHandle," +
				"        SlidingNumDoors," +
				"        SlidingCarcassColour," +
				"        SlidingInteriorColour," +
				"        SlidingFrameColour," +
				"        SlidingFrameType," +
				"        SlidingPlainPanelColour," +
				"        SlidingRoutedPanelColourStyle," +
				"        SlidingLayBars," +
				"        SlidingMirroredGlass," +
				"        SlidingFrostedGlass," +
				"        SlidingColouredGlass," +
				"        OldSystemCRN," +
				"        LoanAgreementNumber," +
				"        SurveyDone," +
				"        FittingPeriodChecked," +
				"        CustomerCareCall," +
				"        PostFitLetterSent," +
				"        Brief," +
				"        PropertyTypeID," +
				"        Floor" +
				" from   tblJob" +
				" where  ID = " + jobID;
			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				// If the row has gone, the locals keep their blank defaults.
				if(resultSet.next())
				{
					reference = resultSet.getString(1);
					customerVisitNumber = resultSet.getString(2);
					type = resultSet.getInt(3);
					saleDate.setDate(resultSet.getDate(4));
					cancellationDate.setDate(resultSet.getDate(5));
					lastContactDate.setDate(resultSet.getDate(6));
					jobStatusID = resultSet.getInt(7);
					surveyRequired = resultSet.getString(8);
					surveyReasonID = resultSet.getInt(9);
					surveyDate.setDate(resultSet.getDate(10));
					reservedFittingDate.setDate(resultSet.getDate(11));
					designerEmployeeID = resultSet.getInt(12);
					numberOfRooms = resultSet.getInt(13);
					hingedOrSlidingDoors = resultSet.getInt(14);
					String setO = resultSet.getString(15);
					String soldOnSiteStr = resultSet.getString(16);
					String VATReverseChargeStr = resultSet.getString(17);
					estimatedValue = resultSet.getFloat(18);
					totalPrice = resultSet.getFloat(19);
					totalOverUnderAmount = resultSet.getFloat(20);
					totalPaid = resultSet.getFloat(21);
					totalDue = resultSet.getFloat(22);
					hingedRange = resultSet.getString(23);
					hingedCarcassColour = resultSet.getString(24);
					hingedFrontColour = resultSet.getString(25);
					hingedRouterStyle = resultSet.getString(26);
					hingedHandle = resultSet.getString(27);
					slidingNumDoors = resultSet.getString(28);
					slidingCarcassColour = resultSet.getString(29);
					slidingInteriorColour = resultSet.getString(30);
					slidingFrameColour = resultSet.getString(31);
					slidingFrameType = resultSet.getString(32);
					slidingPlainPanelColour = resultSet.getString(33);
					slidingRoutedPanelColourStyle = resultSet.getString(34);
					slidingLayBars = resultSet.getString(35);
					slidingMirroredGlass = resultSet.getString(36);
					slidingFrostedGlass = resultSet.getString(37);
					slidingColouredGlass = resultSet.getString(38);
					oldSystemCRN = resultSet.getString(39);
					loanAgreementNumber = resultSet.getString(40);
					String surveyDoneStr = resultSet.getString(41);
					String fittingPeriodCheckedStr = resultSet.getString(42);
					String customerCareCallStr = resultSet.getString(43);
					String postFitLetterSentStr = resultSet.getString(44);
					brief = resultSet.getString(45);
					propertyTypeID = resultSet.getInt(46);
					floor = resultSet.getString(47);
					//
					if (reference != null)
					{
						// Stored text is trimmed and null becomes "", matching how find() trimmed
						// the fields and how an empty field reads.
						reference = reference.trim();
					}
					else
					{
						reference = "";
					}
					if (customerVisitNumber != null)
					{
						customerVisitNumber = customerVisitNumber.trim();
					}
					else
					{
						customerVisitNumber = "";
					}
					if (hingedRange != null)
					{
						hingedRange = hingedRange.trim();
					}
					else
					{
						hingedRange = "";
					}
					if (hingedCarcassColour != null)
					{
						hingedCarcassColour = hingedCarcassColour.trim();
					}
					else
					{
						hingedCarcassColour = "";
					}
					if (hingedFrontColour != null)
					{
						hingedFrontColour = hingedFrontColour.trim();
					}
					else
					{
						hingedFrontColour = "";
					}
					if (hingedRouterStyle != null)
					{
						hingedRouterStyle = hingedRouterStyle.trim();
					}
					else
					{
						hingedRouterStyle = "";
					}
					if (hingedHandle != null)
					{
						hingedHandle = hingedHandle.trim();
					}
					else
					{
						hingedHandle = "";
					}
					if (slidingNumDoors != null)
					{
						slidingNumDoors = slidingNumDoors.trim();
					}
					else
					{
						slidingNumDoors = "";
					}
					if (slidingCarcassColour != null)
					{
						slidingCarcassColour = slidingCarcassColour.trim();
					}
					else
					{
						slidingCarcassColour = "";
					}
					if (slidingInteriorColour != null)
					{
						slidingInteriorColour = slidingInteriorColour.trim();
					}
					else
					{
						slidingInteriorColour = "";
					}
					if (slidingFrameColour != null)
					{
						slidingFrameColour = slidingFrameColour.trim();
					}
					else
					{
						slidingFrameColour = "";
					}
					if (slidingFrameType != null)
					{
						slidingFrameType = slidingFrameType.trim();
					}
					else
					{
						slidingFrameType = "";
					}
					if (slidingPlainPanelColour != null)
					{
						slidingPlainPanelColour = slidingPlainPanelColour.trim();
					}
					else
					{
						slidingPlainPanelColour = "";
					}
					if (slidingRoutedPanelColourStyle != null)
					{
						slidingRoutedPanelColourStyle = slidingRoutedPanelColourStyle.trim();
					}
					else
					{
						slidingRoutedPanelColourStyle = "";
					}
					if (slidingLayBars != null)
					{
						slidingLayBars = slidingLayBars.trim();
					}
					else
					{
						slidingLayBars = "";
					}
					if (slidingMirroredGlass != null)
					{
						slidingMirroredGlass = slidingMirroredGlass.trim();
					}
					else
					{
						slidingMirroredGlass = "";
					}
					if (slidingFrostedGlass != null)
					{
						slidingFrostedGlass = slidingFrostedGlass.trim();
					}
					else
					{
						slidingFrostedGlass = "";
					}
					if (slidingColouredGlass != null)
					{
						slidingColouredGlass = slidingColouredGlass.trim();
					}
					else
					{
						slidingColouredGlass = "";
					}
					if (oldSystemCRN != null)
					{
						oldSystemCRN = oldSystemCRN.trim();
					}
					else
					{
						oldSystemCRN = "";
					}
					if (loanAgreementNumber != null)
					{
						loanAgreementNumber = loanAgreementNumber.trim();
					}
					else
					{
						loanAgreementNumber = "";
					}
					if (brief != null)
					{
						brief = brief.trim();
					}
					else
					{
						brief = "";
					}
					if (floor != null)
					{
						floor = floor.trim();
					}
					else
					{
						floor = "";
					}
					// Stored flags count as true only when exactly "T", as in find().
					if (setO != null && setO.equals("T"))
					{
						setOut = true;
					}
					if (soldOnSiteStr != null && soldOnSiteStr.equals("T"))
					{
						soldOnSite = true;
					}
					if (VATReverseChargeStr != null && VATReverseChargeStr.equals("T"))
					{
						VATReverseCharge = true;
					}
					if (surveyDoneStr != null && surveyDoneStr.equals("T"))
					{
						surveyDone = true;
					}
					if (fittingPeriodCheckedStr != null && fittingPeriodCheckedStr.equals("T"))
					{
						fittingPeriodChecked = true;
					}
					if (customerCareCallStr != null && customerCareCallStr.equals("T"))
					{
						customerCareCall = true;
					}
					if (postFitLetterSentStr != null && postFitLetterSentStr.equals("T"))
					{
						postFitLetterSent = true;
					}
				}
				resultSet.close();
			}
			catch (Exception ex)
			{
				// A failure reading the stored row is reported as "not modified".
				return false;
			}
		}
		//
		int surveyRequiredVal = 0;
		// Maps the stored survey-required value to a combo index exactly as find() does, so the
		// two can be compared directly.
		if (surveyRequired != null && !surveyRequired.equals(""))
		{
			if (surveyRequired.equals("T"))
			{
				surveyRequiredVal = booleanValue_YES;
			}
			else
			{
				surveyRequiredVal = booleanValue_NO;
			}
		}
		else
		{
			surveyRequiredVal = 0;
		}
		//
		if (!reference.equals(this.reference.getText()))
		{
			// Text fields are compared exactly against the trimmed stored text, so leading or
			// trailing spaces typed on screen count as a change.
			modifiedFlag = true;
		}
		if (!customerVisitNumber.equals(this.customerVisitNumber.getText()))
		{
			modifiedFlag = true;
		}
		if (type != this.type.getSelectedIndex())
		{
			modifiedFlag = true;
		}
		// Dates compare by formatted text; an empty picker and a NULL column both give the same
		// empty text.
		if (!saleDate.getText().equals(saleDt.getText()))
		{
			modifiedFlag = true;
		}
		if (!cancellationDate.getText().equals(cancellationDt.getText()))
		{
			modifiedFlag = true;
		}
		if (!lastContactDate.getText().equals(lastContactDt.getText()))
		{
			modifiedFlag = true;
		}
		// Lookup fields compare the stored ID with the ID found for the selected name.
		if (jobStatusID != getJobStatusID((String)jobStatus.getSelectedItem()))
		{
			modifiedFlag = true;
		}
		// Compares combo indexes, so blank, Yes and No are all distinguished.
		if (surveyRequiredVal != this.surveyRequired.getSelectedIndex())
		{
			modifiedFlag = true;
		}
		if (surveyReasonID != getSurveyReasonID((String)surveyReason.getSelectedItem()))
		{
			modifiedFlag = true;
		}
		if (!surveyDate.getText().equals(surveyDt.getText()))
		{
			modifiedFlag = true;
		}
		if (!reservedFittingDate.getText().equals(reservedFittingDt.getText()))
		{
			modifiedFlag = true;
		}
		if (designerEmployeeID != getDesignerID((String)designer.getSelectedItem()))
		{
			modifiedFlag = true;
		}
		if (numberOfRooms != ((Integer)this.numberOfRooms.getValue()).intValue())
		{
			modifiedFlag = true;
		}
		if (hingedOrSlidingDoors != wardrobeDoorType.getSelectedIndex())
		{
			modifiedFlag = true;
		}
		if (setOut != this.setOut.isSelected())
		{
			modifiedFlag = true;
		}
		if (soldOnSite != this.soldOnSite.isSelected())
		{
			modifiedFlag = true;
		}
		if (VATReverseCharge != this.VATReverseCharge.isSelected())
		{
			modifiedFlag = true;
		}
		// Amounts compare as exact float values; the screen value has been through the amount
		// field's own conversion.
		if (estimatedValue != this.estimatedValue.getAmount())
		{
			modifiedFlag = true;
		}
		if (totalPrice != this.totalPrice.getAmount())
		{
			modifiedFlag = true;
		}
		if (totalOverUnderAmount != this.totalOverUnderAmount.getAmount())
		{
			modifiedFlag = true;
		}
		if (totalPaid != this.totalPaid.getAmount())
		{
			modifiedFlag = true;
		}
		if (totalDue != this.totalDue.getAmount())
		{
			modifiedFlag = true;
		}
		if (!hingedRange.equals(this.hingedRange.getText()))
		{
			modifiedFlag = true;
		}
		if (!hingedCarcassColour.equals(this.hingedCarcassColour.getText()))
		{
			modifiedFlag = true;
		}
		if (!hingedFrontColour.equals(this.hingedFrontColour.getText()))
		{
			modifiedFlag = true;
		}
		if (!hingedRouterStyle.equals(this.hingedRouterStyle.getText()))
		{
			modifiedFlag = true;
		}
		if (!hingedHandle.equals(this.hingedHandle.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingNumDoors.equals(this.slidingNumDoors.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingCarcassColour.equals(this.slidingCarcassColour.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingInteriorColour.equals(this.slidingInteriorColour.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingFrameColour.equals(this.slidingFrameColour.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingFrameType.equals(this.slidingFrameType.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingPlainPanelColour.equals(this.slidingPlainPanelColour.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingRoutedPanelColourStyle.equals(this.slidingRoutedPanelColourStyle.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingLayBars.equals(this.slidingLayBars.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingMirroredGlass.equals(this.slidingMirroredGlass.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingFrostedGlass.equals(this.slidingFrostedGlass.getText()))
		{
			modifiedFlag = true;
		}
		if (!slidingColouredGlass.equals(this.slidingColouredGlass.getText()))
		{
			modifiedFlag = true;
		}
		if (!oldSystemCRN.equals(this.oldSystemCRN.getText()))
		{
			modifiedFlag = true;
		}
		if (!loanAgreementNumber.equals(this.loanAgreementNumber.getText()))
		{
			modifiedFlag = true;
		}
		if (surveyDone != this.surveyDone.isSelected())
		{
			modifiedFlag = true;
		}
		if (fittingPeriodChecked != this.fittingPeriodChecked.isSelected())
		{
			modifiedFlag = true;
		}
		if (customerCareCall != this.customerCareCall.isSelected())
		{
			modifiedFlag = true;
		}
		if (postFitLetterSent != this.postFitLetterSent.isSelected())
		{
			modifiedFlag = true;
		}
		if (!brief.equals(this.brief.getText()))
		{
			modifiedFlag = true;
		}
		if (propertyTypeID != getPropertyTypeID((String)propertyType.getSelectedItem()))
		{
			modifiedFlag = true;
		}
		if (!floor.equals(this.floor.getText()))
		{
			modifiedFlag = true;
		}
		//
		if (customer.modified())
		{
			// Child sections report their own changes; any one of them marks the job as modified.
			modifiedFlag = true;
		}
		if (jobAddress.modified())
		{
			modifiedFlag = true;
		}
		// Only the child sections that this mode loads and saves are asked.
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			if (rooms.modified())
			{
				modifiedFlag = true;
			}
			if (amendments.modified())
			{
				modifiedFlag = true;
			}
			if (invoices.modified())
			{
				modifiedFlag = true;
			}
			if (nonDirectOrderItem.modified())
			{
				modifiedFlag = true;
			}
		}
		if (mode == mode_JOB_DETAILS)
		{
			if (designs.modified())
			{
				modifiedFlag = true;
			}
		}
		//
		return modifiedFlag;
	}


	/**
	 * Builds the audit text from five fields only: type, sale date, cancellation date, last
	 * contact date and status. Each difference adds one "from … to …" line, with lines joined by
	 * newlines. For example, a job stored as type 3 and now set to 5 gives "Job type: Live job to:
	 * Completed job". With no stored row the stored side is blank, which save() replaces with "Job
	 * created" on inserts.
	 */
	public String getAuditTrailChanges()
	{
		String changeDescription = "";
		int type = 0;
		LightDateField saleDate = new LightDateField();
		LightDateField cancellationDate = new LightDateField();
		LightDateField lastContactDate = new LightDateField();
		int jobStatusID = 0;
		//
		saleDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		cancellationDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		lastContactDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		//
		LightDateField saleDt = new LightDateField();
		saleDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		saleDt.setDate(this.saleDate.getSelectedDate());
		LightDateField cancellationDt = new LightDateField();
		cancellationDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		cancellationDt.setDate(this.cancellationDate.getSelectedDate());
		LightDateField lastContactDt = new LightDateField();
		lastContactDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		lastContactDt.setDate(this.lastContactDate.getSelectedDate());
		//
		if (foundJob)
		{
			// Reads only the five columns the description covers.
			String query =
				" select Type," +
				"        SaleDate," +
				"        CancellationDate," +
				"        LastContactDate," +
				"        JobStatusID" +
				" from   tblJob" +
				" where  ID = " + jobID;
			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if(resultSet.next())
				{
					type = resultSet.getInt(1);
					saleDate.setDate(resultSet.getDate(2));
					cancellationDate.setDate(resultSet.getDate(3));
					lastContactDate.setDate(resultSet.getDate(4));
					jobStatusID = resultSet.getInt(5);
				}
				resultSet.close();
			}
			catch (Exception ex)
			{
				// If the stored row can't be read, the text built so far (empty at this point) is
				// returned, so save() writes no audit row for an update.
				return changeDescription;
			}
		}
		// The stored code is turned into text with types[type] and the new value is the combo's
		// label.
		if (type != this.type.getSelectedIndex())
		{
			if (!changeDescription.equals(""))
			{
				changeDescription += "\n";
			}
			// Unlike the date lines, this line has no "changed from" wording.
			changeDescription += "Job type: " + types[type] + " to: " + (String)this.type.getSelectedItem();
		}
		// Dates are shown in display format; an empty side appears as blank text.
		if (!saleDate.getText().equals(saleDt.getText()))
		{
			if (!changeDescription.equals(""))
			{
				changeDescription += "\n";
			}
			changeDescription += "Sale date changed from: " + saleDate.getText() + " to: " + saleDt.getText();
		}
		if (!cancellationDate.getText().equals(cancellationDt.getText()))
		{
			if (!changeDescription.equals(""))
			{
				changeDescription += "\n";
			}
			changeDescription += "Cancellation date changed from: " + cancellationDate.getText() + " to: " + cancellationDt.getText();
		}
		if (!lastContactDate.getText().equals(lastContactDt.getText()))
		{
			if (!changeDescription.equals(""))
			{
				changeDescription += "\n";
			}
			changeDescription += "Last contact date changed from: " + lastContactDate.getText() + " to: " + lastContactDt.getText();
		}
		if (jobStatusID != getJobStatusID((String)jobStatus.getSelectedItem()))
		{
			if (!changeDescription.equals(""))
			{
				changeDescription += "\n";
			}
			// The stored status ID is turned back into its name through the lookup vectors.
			changeDescription += "Job status: " + getJobStatusName(new Integer(jobStatusID)) + " to: " + (String)jobStatus.getSelectedItem();
		}
		//
		return changeDescription;
	}


	/**
	 * Passes the listener to every input and child section instead of registering it on the panel;
	 * super.addKeyListener isn't called, so key events typed into any field reach it.
	 */
	public void addKeyListener(KeyListener l)
	{
		reference.addKeyListener(l);
		customerVisitNumber.addKeyListener(l);
		type.addKeyListener(l);
		saleDate.addKeyListener(l);
		cancellationDate.addKeyListener(l);
		lastContactDate.addKeyListener(l);
		designer.addKeyListener(l);
		numberOfRooms.addKeyListener(l);
		wardrobeDoorType.addKeyListener(l);
		surveyRequired.addKeyListener(l);
		surveyReason.addKeyListener(l);
		surveyDone.addKeyListener(l);
		surveyDate.addKeyListener(l);
		reservedFittingDate.addKeyListener(l);
		setOut.addKeyListener(l);
		soldOnSite.addKeyListener(l);
		VATReverseCharge.addKeyListener(l);
		jobStatus.addKeyListener(l);
		estimatedValue.addKeyListener(l);
		totalPrice.addKeyListener(l);
		totalOverUnderAmount.addKeyListener(l);
		totalPaid.addKeyListener(l);
		totalDue.addKeyListener(l);
		hingedRange.addKeyListener(l);
		hingedCarcassColour.addKeyListener(l);
		hingedFrontColour.addKeyListener(l);
		hingedRouterStyle.addKeyListener(l);
		hingedHandle.addKeyListener(l);
		slidingNumDoors.addKeyListener(l);
		slidingCarcassColour.addKeyListener(l);
		slidingInteriorColour.addKeyListener(l);
		slidingFrameColour.addKeyListener(l);
		slidingFrameType.addKeyListener(l);
		slidingPlainPanelColour.addKeyListener(l);
		slidingRoutedPanelColourStyle.addKeyListener(l);
		slidingLayBars.addKeyListener(l);
		slidingMirroredGlass.addKeyListener(l);
		slidingFrostedGlass.addKeyListener(l);
		slidingColouredGlass.addKeyListener(l);
		oldSystemCRN.addKeyListener(l);
		loanAgreementNumber.addKeyListener(l);
		brief.addKeyListener(l);
		// Child sections receive the listener through their own addKeyListener.
		customer.addKeyListener(l);
		jobAddress.addKeyListener(l);
		rooms.addKeyListener(l);
		designs.addKeyListener(l);
		amendments.addKeyListener(l);
		invoices.addKeyListener(l);
		nonDirectOrderItem.addKeyListener(l);
		relatedFiles.addKeyListener(l);
		rectifications.addKeyListener(l);
		notes.addKeyListener(l);
		propertyType.addKeyListener(l);
		floor.addKeyListener(l);
	}


	/**
	 * Reloads the rooms section for the current job; design appointment mode has no rooms section
	 * in use.
	 */
	public void refreshRooms()
	{
		if (mode != mode_DESIGN_APPOINTMENT)
		{
			rooms.find(jobID);
		}
	}


	public long getJobID()
	{
		return jobID;
	}


	public String getReference()
	{
		return reference.getText();
	}


	public long getCustomerID()
	{
		return customerID;
	}


	public String getCustomerName()
	{
		return customer.getName();
	}


	public Address getCustomerAddress()
	{
		return customer.getAddress();
	}


	public String getCustomerEmailAddress()
	{
		return customer.getEmailAddress();
	}


	public Address getAddress()
	{
		return jobAddress.getAddress();
	}


	/**
	 * Returns 0 when the designer is blank or the name isn't in the list.
	 */
	public int getDesignerEmployeeID()
	{
		return getDesignerID((String)designer.getSelectedItem());
	}


	public String getDesigner()
	{
		return (String)designer.getSelectedItem();
	}


	public String getType()
	{
		return (String)type.getSelectedItem();
	}


	/**
	 * Setting the index fires the type listener; choosing Completed job this way sends the
	 * completion email just as a user selection would.
	 */
	public void setType(int type)
	{
		this.type.setSelectedIndex(type);
	}


	public String getPropertyType()
	{
		return (String)propertyType.getSelectedItem();
	}


	public String getFloor()
	{
		return floor.getText();
	}


	public String getStatus()
	{
		return (String)jobStatus.getSelectedItem();
	}


	public boolean getVATReverseCharge()
	{
		return VATReverseCharge.isSelected();
	}


	/**
	 * Shows or hides the Choose button rather than enabling it; the button only exists in the
	 * layout when enableChooseJob was true.
	 */
	public void enableGetJob(boolean enabled)
	{
		getJob.setVisible(enabled);
	}


	/**
	 * Only the date part of the given Calendar is shown in the picker.
	 */
	public void setSurveyDate(Calendar surveyDate)
	{
		this.surveyDate.setSelectedDate(surveyDate.getTime());
	}


	/**
	 * Deletes a job and its dependent rows without needing a panel. The address ID is read from
	 * the job first, because the job row holding it is deleted last. Nothing is committed or
	 * rolled back here, so the caller controls the transaction on "db". If no job row exists, the
	 * address ID stays 0 and the address delete runs with ID 0.
	 */
	public static void deleteJob(long jobID) throws Exception
	{
		String query = "";
		String delete = "";
		//
		try
		{
			long addressID = 0;
			query =
				" select AddressID" +
				" from   tblJob" +
				" where  ID = " + jobID;
			// The address ID must be read before any deletes.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next())
			{
				addressID = resultSet.getLong(1);
			}
			resultSet.close();
			//
			delete =
				" delete from tblAddress" +
				" where  ID = " + addressID;
			// The address row goes first, using the ID read above.
			DatabaseManager.executeUpdate("db_statement", delete);
			delete =
				" delete from tblAppointment" +
				" where  JobID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
			delete =
				" delete from tblAppointmentJobRoom" +
				" where  JobID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
			delete =
				" delete from tblJobDesign" +
				" where  JobID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
			delete =
				" delete from tblJobAmendment" +
				" where  JobID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
			// Room-fitter and invoice-room rows are removed before the room and invoice rows they
			// refer to.
			delete =
				" delete from tblJobRoomFitter" +
				" where  JobID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
			delete =
				" delete from tblJobInvoiceRoom" +
				" where  JobID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
			delete =
				" delete from tblJobRoom" +
				" where  JobID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
			delete =
				" delete from tblJobInvoice" +
				" where  JobID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
			delete =
				" delete from tblJobNonDirectOrderItem" +
				" where  JobID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
			delete =
				" delete from tblJobNote" +
				" where  JobID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
			// The job row itself is removed last, after every table keyed by JobID.
			delete =
				" delete from tblJob" +
				" where  ID = " + jobID;
			DatabaseManager.executeUpdate("db_statement", delete);
		}
		catch (Exception e)
		{
			throw e;
		}
	}


	/**
	 * Callback from a dialog when it closes; focus returns to this panel.
	 */
	public void dialogClosed()
	{
		// Put the focus back to the requester of the task dialog box.
		requestFocus();
	}


	/**
	 * Callback from the task dialog when it closes; dropping the reference means addTask won't try
	 * to close it again. The two parameters aren't used.
	 */
	public void dialogClosed(Byte taskModeParam, Integer rowParam)
	{
		// The task details dialog has been closed.
		taskDetails = null;
	}


	/**
	 * Passes the held appointment ID back to the customer section after a customer is picked.
	 */
	public void customerChosen() throws Exception
	{
		customer.setAppointmentID(appointmentID);
	}


	/**
	 * Callback from the task dialog's save. It inserts the task, commits, refreshes the open task
	 * list if there is one, and returns focus here. On failure it rolls back "db" and shows the
	 * message instead of throwing. Both parameters are ignored.
	 */
	public void saveDetails(Byte modeParam, Integer rowParam)
	{
		try
		{
			saveTaskDetails();
			// Commit any changes.
			DatabaseManager.commit("db");
			//
			if (Params.myTasks != null)
			{
				// The task list is refreshed only if one has been opened.
				Params.myTasks.refresh(true);
			}
			//
			requestFocus();
		}
		catch (Exception ex)
		{
			// Rollback errors are ignored so the original message is the one shown.
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception e)
			{
				// If an exception occured then do nothing.
			}
			//
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Inserts one tblTask row built from the values in the task dialog. The reminder time is
	 * derived from the task time minus the reminder value in minutes; for example, a task at 10:00
	 * with a reminder value of 15 gives a reminder at 09:45. Nothing is committed here;
	 * saveDetails commits or rolls back.
	 */
	private void saveTaskDetails() throws Exception
	{
		LightDateField taskDate = new LightDateField();
		LightDateTimeField taskTime = new LightDateTimeField();
		LightDateTimeField reminderDateTime = new LightDateTimeField();
		//
		taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		//
		long jobID = taskDetails.getJobID();
		// The job ID used comes from the dialog, not from this panel's own jobID.
		int taskType = taskDetails.getTaskType();
		taskDate.setDate(taskDetails.getTaskDate());
		taskTime.setDateTime(taskDetails.getTaskTime());
		int taskDuration = taskDetails.getTaskDuration();
		String userID = taskDetails.getUserID();
		String taskNotes = taskDetails.getTaskNotes();
		boolean rem = taskDetails.getReminder();
		int reminderValue = taskDetails.getReminderValue();
		boolean dismissed = taskDetails.getReminderDismissed();
		boolean taskClosed = taskDetails.getClosed();
		//
		if (userID != null)
		{
			// A null user ID or notes value stays the unquoted word null and is stored as SQL
			// NULL; otherwise it is trimmed, escaped and quoted.
			userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
		}
		if (taskNotes != null)
		{
			taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
		}
		//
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
		//
		reminderDateTime.setDateTime(taskTime.getText());
		// The reminder is made by copying the task time through its text and moving the copy back
		// by reminderValue minutes; a value of 0 leaves it equal to the task time.
		reminderDateTime.getDateTime().add(Calendar.MINUTE, reminderValue * -1);
		//
		try
		{
			// Generate a new task ID.
			long ID = IDGenerator.getID("tblTask", "ID");
			// The new ID comes from IDGenerator for tblTask inside the same try, so a generation
			// failure is passed on like an insert failure.
			String saveStatement =
				" insert into tblTask" +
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
				"    Notes)" +
				" values (" +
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
				taskNotes + ")";
			// Runs on "db_statement"; saveDetails commits "db" afterwards.
			DatabaseManager.executeUpdate("db_statement", saveStatement);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
}
