package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.BrowserLauncher;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class Appointment extends JPanel
{
   /**
    * Display names of the three diary modes. The diaryType_ constants below index this array and
    * are the values the constructor accepts; every mode-dependent branch in the class compares
    * against them.
    */
   public static final String[] diaryTypes                               = new String[] {"Design", "Fitting", "Survey/Rectification/Take Out"};
   public static final int      diaryType_DESIGN                         = 0;
   public static final int      diaryType_FITTING                        = 1;
   public static final int      diaryType_SURVEY_RECTIFICATION_TAKEOUT   = 2;

   /**
    * Names of all appointment types. The appointmentType_ constants index this array and are also
    * the Type values written to and read from tblAppointment, so renumbering them would change the
    * meaning of stored rows and of the clash and late-appointment queries that filter on Type.
    */
   public static final String[] appointmentTypes                         = new String[] {"Design", "Fitting", "Survey", "Rectification", "Take Out", "2nd Fit", "Delivery", "Collection"};
   public static final int      appointmentType_DESIGN                   = 0;
   public static final int      appointmentType_FITTING                  = 1;
   public static final int      appointmentType_SURVEY                   = 2;
   public static final int      appointmentType_RECTIFICATION            = 3;
   public static final int      appointmentType_TAKEOUT                  = 4;
   public static final int      appointmentType_SECOND_FIT               = 5;
   public static final int      appointmentType_DELIVERY                 = 6;
   public static final int      appointmentType_COLLECTION               = 7;

   /**
    * Items of the type combo shown only in the survey diary. Index 0 is a blank entry meaning no
    * type chosen, which checkMand rejects, so the constants below start at 1. They do not match
    * the appointmentType_ values: survey is 1 here but 2 there, and the type combo's listener
    * translates between the two.
    */
   public static final String[] surveyRectificationTakeOutAppointmentTypes = new String[] {"", "Survey", "Rectification", "Take Out", "2nd Fit", "Delivery", "Collection"};
   public static final int      surveyRectificationTakeOutAppointmentType_SURVEY = 1;
   public static final int      surveyRectificationTakeOutAppointmentType_RECTIFICATION = 2;
   public static final int      surveyRectificationTakeOutAppointmentType_TAKEOUT = 3;
   public static final int      surveyRectificationTakeOutAppointmentType_SECOND_FIT = 4;
   public static final int      surveyRectificationTakeOutAppointmentType_DELIVERY = 5;
   public static final int      surveyRectificationTakeOutAppointmentType_COLLECTION = 6;

   /**
    * Half-hour start times for design and survey diaries. Index 0 is blank and checkMand treats it
    * as no time entered. The combo built from this list is editable, so find and typing can put
    * HH:mm values that are not in the list, such as 14:10.
    */
   public static final String[] times                                    = new String[] {"", "07:00", "07:30", "08:00", "08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30", "12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30", "22:00"};
   /**
    * Half-day slots for fitting diaries. save stores index 1 (AM) as 09:00 and index 2 (PM) as
    * 12:00, and find maps the stored hour back through Calendar.AM_PM, so 12:00 reads back as PM
    * and the pair round-trips.
    */
   public static final String[] fittingTimes                             = new String[] {"", "AM", "PM"};

   /**
    * The owner of this panel. It is used only through reflection in cancelAppointment and
    * actionSave, so its class must expose public no-argument methods with those names.
    */
   private Object                  parent                                = null;
   private JFrame                  parentFrame                           = null;
   /**
    * One of the diaryType_ values, fixed by the constructor.
    */
   private int                     diaryType                             = 0;
   /**
    * The diary grid row the appointment sits on. add or find sets it, and getDiaryRow may move a
    * fitting appointment to another row while saving if the current row is already taken for any
    * of its half-days.
    */
   private int                     diaryRow                              = 0;
   /**
    * Employee that owns the diary row; it is only carried from add or find through to the saved
    * row.
    */
   private long                    diaryRowEmployeeID                    = 0;

   /**
    * The Type value that save writes. The constructor fixes it for design and fitting diaries. In
    * the survey diary it starts at 0 and is set only by the type combo's listener.
    */
   private int                     appointmentType                       = 0;
   /**
    * Zero until find sets it or save allocates one from IDGenerator. The clash, diary-row and
    * late-appointment queries exclude this ID, so an appointment being edited never conflicts with
    * its own stored row.
    */
   private long                    appointmentID                         = 0;
   /**
    * Formats the large heading above the form as a short day name, day number, short month name
    * and four-digit year.
    */
   private SimpleDateFormat        appointmentDateLabelFormat            =
                                                                            new SimpleDateFormat ("EEE, d MMM yyyy");
   private JLabel                  appointmentDateLabel                  = new JLabel ();
   /**
    * Created in detailsPanel, which setupPanel calls, so it is null until setupPanel has run.
    */
   private JDatePicker             appointmentDate                       = null;
   /**
    * Built in the constructor from times or fittingTimes depending on the diary mode, which is why
    * it cannot be initialised here.
    */
   private JComboBox               appointmentTime                       = null;
   /**
    * Index-based type selector for the survey diary. In the other diaries it is never shown and
    * stays at index 0.
    */
   private JComboBox               surveyRectificationTakeOutAppointmentType =
                                                                            new JComboBox (
                                                                                surveyRectificationTakeOutAppointmentTypes);
   /**
    * Fitting duration in days. The model holds Float objects, and setIncludeWeekend, getDiaryRow,
    * checkMand, save and modified all cast getValue to Float, so a model producing other number
    * types would break them.
    */
   private JSpinner                appointmentDuration                   = null;
   private SpinnerNumberModel      appointmentDurationModel              = null;
   /**
    * Free-text estimated duration for the survey diary. It is saved as a quoted string, or as SQL
    * NULL when blank.
    */
   private TextField               estimatedDuration                     = new TextField (7);
   /**
    * Shown only when setIncludeWeekend finds that the fitting span reaches a Saturday. When
    * ticked, getDiaryRow counts the Saturday as a working day instead of skipping over it.
    * includeSunday below works the same way for Sundays.
    */
   private JCheckBox               includeSaturday                       = new JCheckBox (" Include Saturday", false);
   private JCheckBox               includeSunday                         = new JCheckBox (" Include Sunday", false);
   private JLabel                  allocatedToEmployeeLabel              = new JLabel ("Allocated to: ");
   /**
    * Filled by getEmployees with department 3 employees and a blank first entry. Changing the
    * selection triggers the holiday and fitter-clash warnings.
    */
   private JComboBox               allocatedToEmployee                   = new JComboBox ();
   private JLabel                  appointmentColourLabel                = new JLabel ("    Colour: ");
   /**
    * Created in detailsPanel. Only the selected index is saved, so the order of the colour arrays
    * in Params must stay stable for stored appointments to keep their colour.
    */
   private ColorComboBox           appointmentColour                     = null;
   private JCheckBox               reVisit                               = new JCheckBox (" Re-visit", false);
   /**
    * Created in detailsPanel alongside appointmentDate.
    */
   private JDatePicker             createdDate                           = null;
   /**
    * Editable, so add can show the current time as HH:mm even when it is not a half-hour entry in
    * the list.
    */
   private JComboBox               createdTime                           = new JComboBox (times);
   private JComboBox               createdBy                             = new JComboBox ();
   private JCheckBox               statusCompleted                       = new JCheckBox (" Completed", false);
   private JCheckBox               statusRectification                   =
                                                                            new JCheckBox (
                                                                                " Rectification", false);
   private JComboBox               appointmentSource                     = new JComboBox ();
   private JLabel                  rectificationTypeLabel                = new JLabel ("    Rectification type: ");
   private JComboBox               rectificationType                     = new JComboBox ();
   private JLabel                  secondFitTypeLabel                    = new JLabel ("    2nd fit type: ");
   private JComboBox               secondFitType                         = new JComboBox ();
   private JRadioButton            walkIn                                = new JRadioButton ("Walk in", false);
   private JRadioButton            phoneCall                             =
                                                                            new JRadioButton ("Phone call", true);
   private TextArea                notes                                 = new TextArea (5, 50);
   /**
    * Customer chosen through the Choose button, or loaded by find. Zero means none and is saved as
    * 0. clear does not reset it.
    */
   private long                    recommendedByCustomerID               = 0;
   private TextField               recommendedBy                         = new TextField (20);
   private JButton                 getRecommendedByCustomer              = new JButton ("Choose");
   /**
    * Holds one card per diary mode plus a blank card. The card names used with add and show must
    * match exactly.
    */
   private JPanel                  appointmentDetailsPanel               = new JPanel ();
   private CardLayout              appointmentDetailsLayout              = new CardLayout ();
   private TextField               propertyType                          = new TextField (10);
   private TextField               floor                                 = new TextField (10);

   /**
    * Rooms of the chosen job that this fitting appointment covers. Its fitter IDs also supply the
    * home addresses offered as driving origins.
    */
   private FittingAppointmentRooms fittingAppointmentRooms               = null;
   private JComboBox               drivingFromAddress                    = new JComboBox ();
   private TextField               drivingDistance                       = new TextField (6);
   private TextField               travelTime                            = new TextField (8);
   private JButton                 getDistance                           = new JButton ("Lookup");

   private long                    jobID                                 = 0;
   /**
    * The embedded job editor. The constructor creates it, passing this panel so it can call back;
    * save stores it before writing the appointment row.
    */
   private Job                     job                                   = null;

   /**
    * True while find is writing loaded values into the fields. The time combo's item listener
    * checks it so a stored time is not re-tested against the late-appointment rule.
    */
   private boolean                 finding                               = false;
   /**
    * True once a stored row has been loaded or saved. checkMand and modified compare the form
    * against tblAppointment only when it is set; otherwise the appointment is treated as new.
    */
   private boolean                 foundAppointment                      = false;

   /**
    * Parallel lookup lists. Position i of each ID vector pairs with position i of its name vector
    * and with item i of the matching combo box. Every loader adds a blank entry with ID 0 (user ID
    * "" for users) at position 0 before the database rows.
    */
   private Vector<Integer>         employeeIDs                           = new Vector<Integer> ();
   private Vector<String>          employeeNames                         = new Vector<String> ();
   private Vector<String>          userIDs                               = new Vector<String> ();
   private Vector<String>          userNames                             = new Vector<String> ();
   private Vector<Integer>         appointmentSourceIDs                  = new Vector<Integer> ();
   private Vector<String>          appointmentSourceNames                = new Vector<String> ();
   private Vector<Integer>         rectificationTypeIDs                  = new Vector<Integer> ();
   private Vector<String>          rectificationTypeNames                = new Vector<String> ();
   private Vector<Integer>         secondFitTypeIDs                      = new Vector<Integer> ();
   private Vector<String>          secondFitTypeNames                    = new Vector<String> ();

   /**
    * Kept index-aligned with the items of drivingFromAddress, so the combo's selected index picks
    * the Address used by getDistance and getDirections.
    */
   private Vector<Address>         drivingFromAddresses                  = new Vector<Address> ();
   private Vector<String>          drivingFromAddressNames               = new Vector<String> ();

   /**
    * Index of the last allocated employee already checked. The allocation listener compares
    * against it so the same choice is not warned about twice.
    */
   private int                     currentAllocatedToEmployee            = 0;

   /**
    * The open customer chooser, if any; clear closes it.
    */
   private ChooseCustomer          chooseCustomer                        = null;

   /**
    * Whether the current user may move a fitting appointment. init sets it, and find uses it to
    * decide whether to focus the time combo at the end.
    */
   private boolean                 changeFittingAppointmentDate          = false;

   /**
    * This constructs the appointment panel.
    */
   Appointment(Object parent, JFrame parentFrame, int diaryType)
   {
      // The parent and frame are stored first because the Job and FittingAppointmentRooms panels
      // built below receive this panel and the frame.
      this.parent = parent;
      this.parentFrame = parentFrame;
      this.diaryType = diaryType;

      // The diary mode decides three things here: the default appointmentType, the last
      // constructor argument handed to Job (0 for design, 1 otherwise), and whether times are
      // half-hours or AM/PM slots.
      if (this.diaryType == diaryType_DESIGN)
      {
         appointmentType = appointmentType_DESIGN;
         job = new Job (this, this.parentFrame, true, false,
                        0);
         appointmentTime = new JComboBox (times);
      }
      else
         if (this.diaryType == diaryType_FITTING)
         {
            appointmentType = appointmentType_FITTING;
            job = new Job (this, this.parentFrame, true, false,
                           1);
            appointmentTime = new JComboBox (fittingTimes);
         }
         else
         {
            job = new Job (this, this.parentFrame, true, false,
                           1);
            appointmentTime = new JComboBox (times);
         }

      // The rooms panel must exist before setupPanel, because detailsPanel places it in the
      // FITTING card.
      fittingAppointmentRooms = new FittingAppointmentRooms (this,
                                                             this.parentFrame);

      // setupPanel creates appointmentDate, createdDate and appointmentColour inside detailsPanel,
      // so checkAccessRights must run afterwards; before that call those fields are still null.
      setupPanel ();

      checkAccessRights ();
   }

  /**
   * This defines and sets up the panel.
   */
   private void setupPanel()
   {
      // Define the panel

      appointmentDetailsPanel.setLayout (appointmentDetailsLayout);

      // Large blue heading that add and find fill with the appointment date.
      appointmentDateLabel.setFont (appointmentDateLabel.getFont ()
                                                        .deriveFont (Font.PLAIN,
                                                                     28.0f));
      appointmentDateLabel.setForeground (Color.BLUE);

      // Fitting times are restricted to the AM/PM choices, while design and survey diaries also
      // accept typed HH:mm values.
      if (diaryType == diaryType_FITTING)
         appointmentTime.setEditable (false);
      else
         appointmentTime.setEditable (true);

      appointmentTime.setFont (appointmentTime.getFont ()
                                              .deriveFont (Font.PLAIN, 24.0f));
      appointmentTime.setPreferredSize (new Dimension (100, 30));
      appointmentTime.setBackground (Color.white);
      // Re-deriving only the style keeps the 24-point size set just above.
      appointmentTime.setFont (appointmentTime.getFont ()
                                              .deriveFont (Font.PLAIN));
      // Runs on every selection or committed edit. Index 0, the blank entry, is ignored. For
      // design and survey diaries, the date text, the chosen time and ":00" are parsed through a
      // LightDateTimeField only to reject an unusable typed time; a parse failure shows the
      // exception message and returns focus to the combo. Fitting diaries skip the parse and only
      // recompute the weekend options.
      appointmentTime.addActionListener (new ActionListener()
                                         {
                                            @Override
                                            public void actionPerformed(ActionEvent ae)
                                            {
                                               if (appointmentTime.getSelectedIndex () > 0)
                                               {
                                                  // Check that the time is valid

                                                  if (diaryType != diaryType_FITTING)
                                                     try
                                                     {
                                                        LightDateTimeField time =
                                                                                new LightDateTimeField ();

                                                        time.setDisplayFormat (Params.dateTimeFormat,
                                                                               Params.dateDelimiter,
                                                                               Params.timeDelimiter,
                                                                               Params.dateTimeDBFormat);
                                                        time.setValidateField (false);
                                                        time.setDateTime (appointmentDate.getText () +
                                                                                          " " +
                                                                                          appointmentTime.getSelectedItem () +
                                                                                          ":00");
                                                     }
                                                     catch (Exception ex)
                                                     {
                                                        JOptionPane.showMessageDialog (parentFrame,
                                                                                       ex.getMessage (),
                                                                                       "Error",
                                                                                       JOptionPane.ERROR_MESSAGE);
                                                        appointmentTime.requestFocus ();
                                                        return;
                                                     }

                                                  // An AM/PM change can move the end of the half-day
                                                  // span onto a weekend, so the Saturday and Sunday
                                                  // boxes are re-evaluated.
                                                  if (diaryType == diaryType_FITTING)
                                                     setIncludeWeekend ();
                                               }
                                            }
                                         });
      // Item events fire only when an item becomes selected, so this repeats the same validation
      // and additionally applies checkLateAppointment for design diaries. That check is skipped
      // while find is loading a stored time, and a rule violation is shown as an error with focus
      // returned to the time combo.
      appointmentTime
                      .addItemListener (new ItemListener()
                                        {
                                           @Override
                                           public void itemStateChanged(ItemEvent e)
                                           {
                                              if (e.getStateChange () == ItemEvent.SELECTED)
                                              {
                                                 // Check that the time is valid

                                                 if (diaryType != diaryType_FITTING)
                                                    try
                                                    {
                                                       LightDateTimeField time = new LightDateTimeField ();

                                                       time.setDisplayFormat (Params.dateTimeFormat,
                                                                              Params.dateDelimiter,
                                                                              Params.timeDelimiter,
                                                                              Params.dateTimeDBFormat);
                                                       time.setValidateField (false);
                                                       time.setDateTime (appointmentDate.getText () +
                                                                                         " " +
                                                                                         appointmentTime.getSelectedItem () +
                                                                                         ":00");
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                       JOptionPane.showMessageDialog (parentFrame,
                                                                                      ex.getMessage (),
                                                                                      "Error",
                                                                                      JOptionPane.ERROR_MESSAGE);
                                                       appointmentTime.requestFocus ();
                                                       return;
                                                    }

                                                 if (diaryType == diaryType_FITTING)
                                                    setIncludeWeekend ();

                                                 if ((diaryType == diaryType_DESIGN) &&
                                                     (! finding))
                                                    try
                                                    {
                                                       checkLateAppointment ();
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                       JOptionPane.showMessageDialog (parentFrame,
                                                                                      ex.getMessage (),
                                                                                      "Error",
                                                                                      JOptionPane.ERROR_MESSAGE);
                                                       appointmentTime.requestFocus ();
                                                       return;
                                                    }
                                              }
                                           }
                                        });

      // The duration starts at half a day and may range from 0 to 30 days in half-day steps. Zero
      // is allowed so clear can reset it to 0.0, after which checkMand demands a real duration for
      // fitting appointments.
      Float value = new Float (0.5);
      Float min = new Float (0.0);
      Float max = new Float (30.0);
      Float increment = new Float (0.5);

      appointmentDurationModel =
                               new SpinnerNumberModel (value, min, max,
                                                       increment);
      appointmentDuration = new JSpinner (appointmentDurationModel);
      appointmentDuration.setFont (appointmentDuration.getFont ()
                                                      .deriveFont (Font.PLAIN,
                                                                   24.0f));
      appointmentDuration.setPreferredSize (new Dimension (60, 30));
      appointmentDuration.setBackground (Color.white);
      // Any duration change can extend or shorten the span over a weekend, so the weekend boxes
      // are recomputed on every step.
      appointmentDuration.addChangeListener (new ChangeListener()
                                             {
                                                @Override
                                                public void stateChanged(ChangeEvent ce)
                                                {
                                                   setIncludeWeekend ();
                                                }
                                             });

      includeSaturday.setFont (includeSaturday.getFont ()
                                              .deriveFont (Font.PLAIN, 22.0f));
      includeSunday.setFont (includeSunday.getFont ()
                                          .deriveFont (Font.PLAIN, 22.0f));
      // Hidden until setIncludeWeekend finds a Saturday or Sunday inside the fitting span.
      includeSaturday.setVisible (false);
      includeSunday.setVisible (false);

      estimatedDuration.setFont (estimatedDuration.getFont ()
                                                  .deriveFont (Font.PLAIN,
                                                               24.0f));

      reVisit.setFont (reVisit.getFont ().deriveFont (Font.PLAIN,
                                                      22.0f));

      // Not editable, because only the selected index has meaning to the listener, find and
      // checkMand.
      surveyRectificationTakeOutAppointmentType.setEditable (false);
      surveyRectificationTakeOutAppointmentType.setFont (surveyRectificationTakeOutAppointmentType.getFont ()
                                                                                                  .deriveFont (Font.PLAIN,
                                                                                                               24.0f));
      surveyRectificationTakeOutAppointmentType.setPreferredSize (new Dimension (180,
                                                                                 30));
      surveyRectificationTakeOutAppointmentType.setBackground (Color.white);
      // Runs whenever the type combo's selection is set, including from clear and find. It first
      // titles the frame after the chosen type, then overrides that title for design and fitting
      // diaries. In the survey diary, any non-blank type shows the survey card and index 0 shows
      // the empty BLANK card.
      surveyRectificationTakeOutAppointmentType.addActionListener (new ActionListener()
                                                                   {
                                                                      @Override
                                                                      public void actionPerformed(ActionEvent ae)
                                                                      {
                                                                         parentFrame.setTitle (surveyRectificationTakeOutAppointmentTypes[surveyRectificationTakeOutAppointmentType.getSelectedIndex ()] +
                                                                                               " Appointment Details");

                                                                         if (diaryType == diaryType_DESIGN)
                                                                         {
                                                                            parentFrame.setTitle ("Design Appointment Details");
                                                                            appointmentDetailsLayout.show (appointmentDetailsPanel,
                                                                                                           "DESIGN");
                                                                         }
                                                                         else
                                                                            if (diaryType == diaryType_FITTING)
                                                                            {
                                                                               parentFrame.setTitle ("Fitting Appointment Details");
                                                                               appointmentDetailsLayout.show (appointmentDetailsPanel,
                                                                                                              "FITTING");
                                                                            }
                                                                            else
                                                                               if ((surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_SURVEY) ||
                                                                                   (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_RECTIFICATION) ||
                                                                                   (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_TAKEOUT) ||
                                                                                   (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_SECOND_FIT) ||
                                                                                   (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_DELIVERY) ||
                                                                                   (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_COLLECTION))
                                                                                  appointmentDetailsLayout.show (appointmentDetailsPanel,
                                                                                                                 "SURVEY_RECTIFICATION_TAKEOUT");
                                                                               else
                                                                                  appointmentDetailsLayout.show (appointmentDetailsPanel,
                                                                                                                 "BLANK");

                                                                         // Set the appointment type
                                                                         if (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_SURVEY)
                                                                         {
                                                                            // Each non-blank index maps to its appointmentType_
                                                                            // value and shows only the sub-type list it needs.
                                                                            // Index 0 matches no branch, so the previous type
                                                                            // and control visibility stay as they were.
                                                                            appointmentType =
                                                                                            appointmentType_SURVEY;
                                                                            rectificationTypeLabel.setVisible (false);
                                                                            rectificationType.setVisible (false);
                                                                            secondFitTypeLabel.setVisible (false);
                                                                            secondFitType.setVisible (false);

                                                                            // Set the job survey date
                                                                            try
                                                                            {
                                                                               // The picker's date goes through a LightDateField so
                                                                               // Job receives it as a Calendar in the configured
                                                                               // date format. If this fails, the error is shown but
                                                                               // the survey type stays set.
                                                                               LightDateField surveyDate =
                                                                                                         new LightDateField ();

                                                                               surveyDate.setDisplayFormat (Params.dateFormat,
                                                                                                            Params.dateDelimiter,
                                                                                                            Params.dateDBFormat);
                                                                               surveyDate.setDate (appointmentDate.getSelectedDate ());
                                                                               job.setSurveyDate (surveyDate.getDate ());
                                                                            }
                                                                            catch (Exception ex)
                                                                            {
                                                                               JOptionPane.showMessageDialog (parentFrame,
                                                                                                              ex.getMessage (),
                                                                                                              "Error",
                                                                                                              JOptionPane.ERROR_MESSAGE);
                                                                               return;
                                                                            }
                                                                         }
                                                                         else
                                                                            if (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_RECTIFICATION)
                                                                            {
                                                                               // A rectification also needs a rectification type;
                                                                               // checkMand rejects index 0 of that list.
                                                                               appointmentType =
                                                                                               appointmentType_RECTIFICATION;
                                                                               rectificationTypeLabel.setVisible (true);
                                                                               rectificationType.setVisible (true);
                                                                               secondFitTypeLabel.setVisible (false);
                                                                               secondFitType.setVisible (false);
                                                                            }
                                                                            else
                                                                               if (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_TAKEOUT)
                                                                               {
                                                                                  appointmentType =
                                                                                                  appointmentType_TAKEOUT;
                                                                                  rectificationTypeLabel.setVisible (false);
                                                                                  rectificationType.setVisible (false);
                                                                                  secondFitTypeLabel.setVisible (false);
                                                                                  secondFitType.setVisible (false);
                                                                               }
                                                                               else
                                                                                  if (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_SECOND_FIT)
                                                                                  {
                                                                                     // A 2nd fit shows its sub-type list. checkMand does
                                                                                     // not require a value, so a blank saves as ID 0.
                                                                                     appointmentType =
                                                                                                     appointmentType_SECOND_FIT;
                                                                                     rectificationTypeLabel.setVisible (false);
                                                                                     rectificationType.setVisible (false);
                                                                                     secondFitTypeLabel.setVisible (true);
                                                                                     secondFitType.setVisible (true);
                                                                                  }
                                                                                  else
                                                                                     if (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_DELIVERY)
                                                                                     {
                                                                                        appointmentType =
                                                                                                        appointmentType_DELIVERY;
                                                                                        rectificationTypeLabel.setVisible (false);
                                                                                        rectificationType.setVisible (false);
                                                                                        secondFitTypeLabel.setVisible (false);
                                                                                        secondFitType.setVisible (false);
                                                                                     }
                                                                                     else
                                                                                        if (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_COLLECTION)
                                                                                        {
                                                                                           appointmentType =
                                                                                                           appointmentType_COLLECTION;
                                                                                           rectificationTypeLabel.setVisible (false);
                                                                                           rectificationType.setVisible (false);
                                                                                           secondFitTypeLabel.setVisible (false);
                                                                                           secondFitType.setVisible (false);
                                                                                        }
                                                                      }
                                                                   });

      allocatedToEmployee.setEditable (false);
      allocatedToEmployee.setBackground (Color.white);
      allocatedToEmployee.setFont (allocatedToEmployee.getFont ()
                                                      .deriveFont (Font.PLAIN));
      // Warns, without blocking, when the newly chosen employee is on holiday on the appointment
      // date or already has a fitting appointment that day. Index 0 and a repeat of the last
      // checked index are ignored. The index is recorded after the try even when a check failed,
      // so the same choice is not re-checked.
      allocatedToEmployee.addActionListener (new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent ae)
         {
            if ((allocatedToEmployee.getSelectedIndex () != currentAllocatedToEmployee) &&
                ( (allocatedToEmployee.getSelectedIndex () > 0)))
               try
               {
                  // Converts the shown name back to its ID through the parallel employee vectors.
                  long employeeID =
                                  getEmployeeID ( (String) allocatedToEmployee.getSelectedItem ());
                  // A local field shadowing the picker field, built from getAppointmentDate so the
                  // query can use getDBQueryDate.
                  LightDateField appointmentDate = new LightDateField ();

                  appointmentDate.setDisplayFormat (Params.dateFormat,
                                                    Params.dateDelimiter,
                                                    Params.dateDBFormat);
                  appointmentDate.setDate (getAppointmentDate ());

                  // Check the holidays table

                  boolean onHoliday = false;
                  // A holiday row matches when its FromDate to ToDate range, both ends inclusive,
                  // covers the appointment date; one matching row is enough.
                  String query =
                               " select 0 from   tblHoliday where  EmployeeID = " +
                               employeeID + " and    FromDate <= " +
                               appointmentDate.getDBQueryDate () +
                               " and    ToDate >= " +
                               appointmentDate.getDBQueryDate ();

                  ResultSet resultSet =
                                      DatabaseManager.executeQuery ("db_statement3", query);

                  if (resultSet.next ())
                     onHoliday = true;

                  resultSet.close ();

                  if (onHoliday)
                     JOptionPane.showMessageDialog (parentFrame,
                                                    (String) allocatedToEmployee.getSelectedItem () +
                                                                                 " is on holiday on " +
                                                                                 appointmentDate.getText (),
                                                    "Warning",
                                                    JOptionPane.WARNING_MESSAGE);

                  // Check for other fitting appointments on the same date

                  checkFitterConflict (appointmentDate,
                                       employeeID);
               }
               catch (Exception ex)
               {
                  JOptionPane.showMessageDialog (parentFrame,
                                                 ex.getMessage (), "Error",
                                                 JOptionPane.ERROR_MESSAGE);
               }

            // Stored after every event so the next identical selection does not repeat the
            // warnings.
            currentAllocatedToEmployee = allocatedToEmployee.getSelectedIndex ();
         }
      });

      JLabel appointmentTimeLabel = new JLabel ("Time: ");

      appointmentTimeLabel.setFont (appointmentTimeLabel.getFont ()
                                                        .deriveFont (Font.PLAIN, 24.0f));

      JPanel appointmentTimePanel = new JPanel ();

      // FlowLayout with zero gaps keeps each label directly beside its control. The same pattern
      // is used for the other small header panels.
      appointmentTimePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      appointmentTimePanel.add (appointmentTimeLabel);
      appointmentTimePanel.add (appointmentTime);

      JLabel appointmentDurationLabel1 = new JLabel ("Duration: ");

      appointmentDurationLabel1.setFont (appointmentDurationLabel1.getFont ()
                                                                  .deriveFont (Font.PLAIN,
                                                                               24.0f));

      JLabel appointmentDurationLabel2 = new JLabel (" Days");

      appointmentDurationLabel2.setFont (appointmentDurationLabel2.getFont ()
                                                                  .deriveFont (Font.PLAIN,
                                                                               24.0f));

      JPanel appointmentDurationPanel = new JPanel ();

      appointmentDurationPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0,
                                                          0));
      appointmentDurationPanel.add (appointmentDurationLabel1);
      appointmentDurationPanel.add (appointmentDuration);
      appointmentDurationPanel.add (appointmentDurationLabel2);
      // Blank labels act as fixed-width spacers between the duration and the weekend boxes.
      appointmentDurationPanel.add (new JLabel ("    "));
      appointmentDurationPanel.add (includeSaturday);
      appointmentDurationPanel.add (new JLabel ("  "));
      appointmentDurationPanel.add (includeSunday);

      JLabel estimatedDurationLabel = new JLabel ("Est. Duration: ");

      estimatedDurationLabel.setFont (estimatedDurationLabel.getFont ()
                                                            .deriveFont (Font.PLAIN,
                                                                         24.0f));

      JPanel estimatedDurationPanel = new JPanel ();

      estimatedDurationPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      estimatedDurationPanel.add (estimatedDurationLabel);
      estimatedDurationPanel.add (estimatedDuration);

      JLabel appointmentTypeLabel = new JLabel ("Type: ");

      appointmentTypeLabel.setFont (appointmentTypeLabel.getFont ()
                                                        .deriveFont (Font.PLAIN, 24.0f));

      JPanel appointmentTypePanel = new JPanel ();

      appointmentTypePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      appointmentTypePanel.add (appointmentTypeLabel);
      appointmentTypePanel.add (surveyRectificationTakeOutAppointmentType);

      JPanel appointmentDateLabelPanel = new JPanel ();

      appointmentDateLabelPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0,
                                                           0));
      appointmentDateLabelPanel.add (appointmentDateLabel);

      JPanel reVisitPanel = new JPanel ();

      reVisitPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      reVisitPanel.add (reVisit);

      JPanel titlePanel = new JPanel ();

      titlePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 20, 0));
      titlePanel.add (appointmentDateLabelPanel);
      titlePanel.add (appointmentTimePanel);

      // The header row depends on the diary mode: fitting adds the duration and weekend boxes,
      // survey adds the type combo and estimated duration, and design adds the re-visit box.
      if (diaryType == diaryType_FITTING)
         titlePanel.add (appointmentDurationPanel);
      else
         if (diaryType == diaryType_SURVEY_RECTIFICATION_TAKEOUT)
         {
            titlePanel.add (appointmentTypePanel);
            titlePanel.add (estimatedDurationPanel);
         }
         else
            if (diaryType == diaryType_DESIGN)
               titlePanel.add (reVisitPanel);

      // The title row sits on top, the date, job and notes area fills the centre, and the driving
      // lookup row sits at the bottom.
      setLayout (new BorderLayout (0, 0));
      add (titlePanel, BorderLayout.NORTH);
      add (detailsPanel (), BorderLayout.CENTER);
      add (drivingPanel (), BorderLayout.SOUTH);

      setBorder (new EmptyBorder (5, 5, 5, 5));
   }

   /**
    * This sets up the details panel.
    */
   private JPanel detailsPanel()
   {
      JPanel detailsPanel;

      // commitEdit is overridden so a typed date missing its month or year takes them from
      // Params.getCurrentDate before the normal commit. Typing only a day therefore means that day
      // of the current month and year. Failures while filling are ignored, leaving the picker's
      // own commit to decide.
      appointmentDate = new JDatePicker ()
      {
         @Override
         public void commitEdit()
         {
            if (! dateModel.isSet (Calendar.MONTH))
               try
               {
                  dateModel.set (Calendar.MONTH,
                                 Params.getCurrentDate ()
                                    .get (Calendar.MONTH));
               }
               catch (Exception ex)
               {
               }

            if (! dateModel.isSet (Calendar.YEAR))
               try
               {
                  dateModel.set (Calendar.YEAR,
                                 Params.getCurrentDate ()
                                    .get (Calendar.YEAR));
               }
               catch (Exception ex)
               {
               }

            super.commitEdit ();
         }
      };
      // The appointment date stays editable, so typed dates go through the commitEdit override
      // above.
      appointmentDate.setPreferredSize (new Dimension (110, 20));
      appointmentDate.setEditable (true);

      try
      {
         // Turning off empty selection keeps the appointment date always set. Any exception from
         // the picker here is ignored.
         appointmentDate.setEmptySelectionAllowed (false);
      }
      catch (Exception ex)
      {
      }

      // A date change updates the job's survey date when the type is Survey, mirroring the type
      // listener. For fitting diaries it also recomputes the weekend boxes, because the span may
      // now cross a different weekend.
      appointmentDate.addDateSelectionListener (new DateSelectionAdapter()
                                                {
                                                   @Override
                                                   public void dateSelectionChanged(DateSelectionEvent e)
                                                   {
                                                      if (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_SURVEY)
                                                         try
                                                         {
                                                            LightDateField surveyDate =
                                                                                      new LightDateField ();

                                                            surveyDate.setDisplayFormat (Params.dateFormat,
                                                                                         Params.dateDelimiter,
                                                                                         Params.dateDBFormat);
                                                            surveyDate.setDate (appointmentDate.getSelectedDate ());
                                                            job.setSurveyDate (surveyDate.getDate ());
                                                         }
                                                         catch (Exception ex)
                                                         {
                                                            JOptionPane.showMessageDialog (parentFrame,
                                                                                           ex.getMessage (),
                                                                                           "Error",
                                                                                           JOptionPane.ERROR_MESSAGE);
                                                            return;
                                                         }

                                                      if (diaryType == diaryType_FITTING)
                                                         setIncludeWeekend ();
                                                   }
                                                });

      // Same missing month and year completion as the appointment date picker. Unlike that picker,
      // this one may be empty; save then uses today's date.
      createdDate = new JDatePicker ()
      {
         @Override
         public void commitEdit()
         {
            if (! dateModel.isSet (Calendar.MONTH))
               try
               {
                  dateModel.set (Calendar.MONTH,
                                 Params.getCurrentDate ()
                                    .get (Calendar.MONTH));
               }
               catch (Exception ex)
               {
               }

            if (! dateModel.isSet (Calendar.YEAR))
               try
               {
                  dateModel.set (Calendar.YEAR,
                                 Params.getCurrentDate ()
                                    .get (Calendar.YEAR));
               }
               catch (Exception ex)
               {
               }

            super.commitEdit ();
         }
      };
      createdDate.setPreferredSize (new Dimension (110, 20));
      createdDate.setEditable (true);
      createdTime.setEditable (true);
      createdTime.setPreferredSize (new Dimension (60, 20));
      createdTime.setBackground (Color.white);
      createdTime.setFont (createdTime.getFont ().deriveFont (Font.PLAIN));
      // Validates the created time against the created date, using today's date when the created
      // date picker is empty. Index 0 (blank) is not checked.
      createdTime.addActionListener (new ActionListener()
                                     {
                                        @Override
                                        public void actionPerformed(ActionEvent ae)
                                        {
                                           if (createdTime.getSelectedIndex () > 0)
                                           {
                                              // Check that the date
                                              // and time is valid

                                              try
                                              {
                                                 LightDateField date =
                                                                     new LightDateField ();

                                                 date.setDisplayFormat (Params.dateFormat,
                                                                        Params.dateDelimiter,
                                                                        Params.dateDBFormat);

                                                 if (createdDate.getSelectedDateAsText ()
                                                                .equals (""))
                                                    date.setDate (Params.getCurrentDate ());
                                                 else
                                                    date.setDate (createdDate.getSelectedDate ());

                                                 LightDateTimeField time =
                                                                         new LightDateTimeField ();

                                                 time.setDisplayFormat (Params.dateTimeFormat,
                                                                        Params.dateDelimiter,
                                                                        Params.timeDelimiter,
                                                                        Params.dateTimeDBFormat);
                                                 time.setValidateField (false);
                                                 time.setDateTime (date.getText () +
                                                                   " " +
                                                                   createdTime.getSelectedItem () +
                                                                   ":00");
                                              }
                                              catch (Exception ex)
                                              {
                                                 JOptionPane.showMessageDialog (parentFrame,
                                                                                ex.getMessage (),
                                                                                "Error",
                                                                                JOptionPane.ERROR_MESSAGE);
                                                 createdTime.requestFocus ();
                                                 return;
                                              }
                                           }
                                        }
                                     });
      // Lookup combos are not editable, because save maps the selected text back to an ID through
      // the parallel vectors and typed text would not be found there.
      createdBy.setEditable (false);
      createdBy.setBackground (Color.white);
      createdBy.setFont (createdBy.getFont ().deriveFont (Font.PLAIN));
      appointmentSource.setEditable (false);
      appointmentSource.setBackground (Color.white);
      appointmentSource.setFont (appointmentSource.getFont ()
                                                  .deriveFont (Font.PLAIN));
      rectificationType.setEditable (false);
      rectificationType.setBackground (Color.white);
      rectificationType.setFont (rectificationType.getFont ()
                                                  .deriveFont (Font.PLAIN));
      secondFitType.setEditable (false);
      secondFitType.setBackground (Color.white);
      secondFitType.setFont (secondFitType.getFont ()
                                          .deriveFont (Font.PLAIN));

      // The button group makes walk-in and phone call mutually exclusive. Phone call starts
      // selected and is what save writes as 'P'.
      ButtonGroup g = new ButtonGroup ();

      g.add (walkIn);
      g.add (phoneCall);

      Vector<Color> colours = new Vector<Color> ();

      // Fitting diaries use their own colour palette. The colour index saved for an appointment is
      // only meaningful against the palette of its own diary mode.
      if (diaryType == diaryType_FITTING)
      {
         for (int i = 0; i < Params.fittingAppointmentColours.length; i++)
            colours.addElement (Params.fittingAppointmentColours[i]);
      }
      else
         for (int i = 0; i < Params.appointmentColours.length; i++)
            colours.addElement (Params.appointmentColours[i]);

      appointmentColour = new ColorComboBox (colours);
      appointmentColour.setPreferredSize (new Dimension (110, 20));
      notes.setWrapStyleWord (true);
      notes.setLineWrap (true);
      // Read-only, because the name shown must match recommendedByCustomerID; it is filled only by
      // showCustomer or find.
      recommendedBy.setEditable (false);
      getRecommendedByCustomer.setPreferredSize (new Dimension (80, 22));
      getRecommendedByCustomer.setToolTipText ("Choose an existing customer");
      // If a customer is already chosen, the user is asked first. Only an explicit No keeps the
      // current customer; any other answer opens the chooser.
      getRecommendedByCustomer.addActionListener (new ActionListener()
                                                  {
                                                     @Override
                                                     public void actionPerformed(ActionEvent e)
                                                     {
                                                        if (recommendedByCustomerID > 0)
                                                        {
                                                           int option =
                                                                      JOptionPane.showConfirmDialog (parentFrame,
                                                                                                     "Do you want to change the existing customer?",
                                                                                                     "Change Customer",
                                                                                                     JOptionPane.YES_NO_OPTION,
                                                                                                     JOptionPane.WARNING_MESSAGE);

                                                           if (option == JOptionPane.NO_OPTION)
                                                              return;
                                                        }

                                                        chooseARecommendedByCustomer ();
                                                     }
                                                  });
      // Ticking Completed clears Rectification and sets the job type to 5. Unticking changes
      // neither the job type nor the other box.
      statusCompleted.addActionListener (new ActionListener()
                                         {
                                            @Override
                                            public void actionPerformed(ActionEvent ae)
                                            {
                                               if (statusCompleted.isSelected ())
                                               {
                                                  statusRectification.setSelected (false);
                                                  job.setType (5);
                                               }
                                            }
                                         });
      // The mirror of Completed: ticking Rectification clears Completed and sets the job type to
      // 8.
      statusRectification.addActionListener (new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent ae)
         {
            if (statusRectification.isSelected ())
            {
               statusCompleted.setSelected (false);
               job.setType (8);
            }
         }
      });

      JPanel appointmentDatePanel = new JPanel ();

      appointmentDatePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      appointmentDatePanel.add (appointmentDate);

      // Design appointments have no colour choice, and save writes colour 0 for them.
      if (diaryType != diaryType_DESIGN)
      {
         appointmentDatePanel.add (appointmentColourLabel);
         appointmentDatePanel.add (appointmentColour);
      }

      JPanel createdPanel = new JPanel ();

      createdPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      createdPanel.add (createdDate);
      createdPanel.add (new JLabel (" "));
      createdPanel.add (createdTime);
      createdPanel.add (new JLabel ("     By: "));
      createdPanel.add (createdBy);

      JPanel statusPanel = new JPanel ();

      statusPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      statusPanel.add (statusCompleted);
      statusPanel.add (new JLabel (" "));
      statusPanel.add (statusRectification);

      JPanel labelsPanel = new JPanel ();

      // Fitting diaries with Params.department equal to 3 get an extra Status row. The label grid
      // and the field grid must have the same row count, or the labels stop lining up with their
      // fields.
      if ((diaryType == diaryType_FITTING) &&
          (Params.department == 3))
         labelsPanel.setLayout (new GridLayout (3,
                                                0,
                                                0,
                                                7));
      else
         labelsPanel.setLayout (new GridLayout (2, 0, 0, 7));
      labelsPanel.add (new JLabel ("Appointment date: "));
      labelsPanel.add (new JLabel ("Created date/time: "));
      if ((diaryType == diaryType_FITTING) && (Params.department == 3))
         labelsPanel.add (new JLabel ("Status: "));

      JPanel fieldsPanel = new JPanel ();

      if ((diaryType == diaryType_FITTING) &&
          (Params.department == 3))
         fieldsPanel.setLayout (new GridLayout (3, 0, 0, 4));
      else
         fieldsPanel.setLayout (new GridLayout (2, 0, 0, 4));
      fieldsPanel.add (appointmentDatePanel);
      fieldsPanel.add (createdPanel);
      if ((diaryType == diaryType_FITTING) && (Params.department == 3))
         fieldsPanel.add (statusPanel);

      JPanel topLeftPanel = new JPanel ();

      topLeftPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      topLeftPanel.add (labelsPanel);
      topLeftPanel.add (fieldsPanel);
      topLeftPanel.setBorder (new EmptyBorder (10, 10, 0, 0));

      // Contents of the DESIGN card: source, walk-in or phone call, and the recommending customer.
      JPanel designAppointmentDetailsPanel1 = new JPanel ();

      designAppointmentDetailsPanel1.setLayout (new FlowLayout (FlowLayout.LEFT,
                                                                0, 0));
      designAppointmentDetailsPanel1.add (new JLabel ("     Source: "));
      designAppointmentDetailsPanel1.add (appointmentSource);
      designAppointmentDetailsPanel1.add (new JLabel ("     "));
      designAppointmentDetailsPanel1.add (phoneCall);
      designAppointmentDetailsPanel1.add (walkIn);

      JPanel designAppointmentDetailsPanel2 = new JPanel ();

      designAppointmentDetailsPanel2.setLayout (new FlowLayout (FlowLayout.LEFT,
                                                                0, 0));
      designAppointmentDetailsPanel2.add (new JLabel ("     Recommended by: "));
      designAppointmentDetailsPanel2.add (recommendedBy);
      designAppointmentDetailsPanel2.add (new JLabel ("    "));
      designAppointmentDetailsPanel2.add (getRecommendedByCustomer);

      JPanel designAppointmentDetailsPanel = new JPanel ();

      designAppointmentDetailsPanel.setLayout (new GridLayout (2, 0, 0, 5));
      designAppointmentDetailsPanel.add (designAppointmentDetailsPanel1);
      designAppointmentDetailsPanel.add (designAppointmentDetailsPanel2);
      designAppointmentDetailsPanel.setBorder (new EmptyBorder (55, 0, 0, 0));

      // Contents of the survey card. The rectification and 2nd fit controls in it are shown or
      // hidden by the type listener.
      JPanel surveyRectificationTakeOutAppointmentDetailsPanel =
                                                               new JPanel ();

      surveyRectificationTakeOutAppointmentDetailsPanel.setLayout (new FlowLayout (FlowLayout.LEFT,
                                                                                   0,
                                                                                   0));
      surveyRectificationTakeOutAppointmentDetailsPanel.add (allocatedToEmployeeLabel);
      surveyRectificationTakeOutAppointmentDetailsPanel.add (allocatedToEmployee);
      surveyRectificationTakeOutAppointmentDetailsPanel.add (rectificationTypeLabel);
      surveyRectificationTakeOutAppointmentDetailsPanel.add (rectificationType);
      surveyRectificationTakeOutAppointmentDetailsPanel.add (secondFitTypeLabel);
      surveyRectificationTakeOutAppointmentDetailsPanel.add (secondFitType);
      surveyRectificationTakeOutAppointmentDetailsPanel.setBorder (new EmptyBorder (0,
                                                                                    30,
                                                                                    0,
                                                                                    0));

      // Read-only fields filled from the job by find for fitting appointments.
      propertyType.setEditable (false);
      floor.setEditable (false);

      JPanel propertyTypePanel = new JPanel ();

      propertyTypePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      propertyTypePanel.add (propertyType);

      JPanel floorPanel = new JPanel ();

      floorPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      floorPanel.add (floor);

      JPanel propertyLabelsPanel = new JPanel ();

      propertyLabelsPanel.setLayout (new GridLayout (2, 0, 0, 7));
      propertyLabelsPanel.add (new JLabel ("Property type: "));
      propertyLabelsPanel.add (new JLabel ("Floor: "));

      JPanel propertyFieldsPanel = new JPanel ();

      propertyFieldsPanel.setLayout (new GridLayout (2, 0, 0, 3));
      propertyFieldsPanel.add (propertyTypePanel);
      propertyFieldsPanel.add (floorPanel);

      JPanel propertyDetailsPanel = new JPanel ();

      propertyDetailsPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      propertyDetailsPanel.add (propertyLabelsPanel);
      propertyDetailsPanel.add (propertyFieldsPanel);

      JPanel fittingAppointmentRoomsPanel = new JPanel ();

      fittingAppointmentRoomsPanel.setLayout (new BorderLayout (10, 10));
      fittingAppointmentRoomsPanel.add (fittingAppointmentRooms,
                                        BorderLayout.CENTER);
      fittingAppointmentRoomsPanel.add (propertyDetailsPanel, BorderLayout.EAST);
      fittingAppointmentRoomsPanel.setBorder (new EmptyBorder (0, 50, 0, 0));

      // The names given here are the ones the type listener passes to show, so a renamed card must
      // be renamed in both places.
      appointmentDetailsPanel.add (designAppointmentDetailsPanel, "DESIGN");
      appointmentDetailsPanel.add (fittingAppointmentRoomsPanel, "FITTING");
      appointmentDetailsPanel.add (surveyRectificationTakeOutAppointmentDetailsPanel,
                                   "SURVEY_RECTIFICATION_TAKEOUT");
      appointmentDetailsPanel.add (new JPanel (), "BLANK");

      JPanel topPanel = new JPanel ();

      topPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      topPanel.add (topLeftPanel);
      topPanel.add (appointmentDetailsPanel);

      JPanel notesPanel = new JPanel ();

      notesPanel.setLayout (new BorderLayout ());
      notesPanel.add (new JScrollPane (notes), BorderLayout.CENTER);
      notesPanel.setBorder (new EmptyBorder (5, 5, 5, 5));

      // The job editor and the notes share a tabbed pane below the date and detail area.
      JTabbedPane detailsPane = new JTabbedPane ();

      detailsPane.add ("Job", job);
      detailsPane.add ("Appointment Notes", notesPanel);

      detailsPanel = new JPanel ();
      detailsPanel.setLayout (new BorderLayout (0, 5));
      detailsPanel.add (topPanel, BorderLayout.NORTH);
      detailsPanel.add (detailsPane, BorderLayout.CENTER);
      detailsPanel.setBorder (new EmptyBorder (5, 5, 5, 5));

      return detailsPanel;
   }

   /**
    * This sets up the driving from panel.
    */
   private JPanel drivingPanel()
   {
      // Only the office and home entries built by getDrivingFromAddresses are allowed, keeping the
      // selected index aligned with drivingFromAddresses.
      drivingFromAddress.setEditable (false);
      drivingFromAddress.setBackground (Color.white);
      drivingFromAddress.setFont (drivingFromAddress.getFont ()
                                                    .deriveFont (Font.PLAIN));

      getDistance.setToolTipText ("Lookup the distance and travel time");
      getDistance.setMnemonic ('L');
      // The lookup blocks the event thread and may make several web requests through getAddress,
      // so a wait cursor is shown on the button; it is restored on both success and failure, and
      // failures appear as an error dialog.
      getDistance.addActionListener (new ActionListener()
                                     {
                                        @Override
                                        public void actionPerformed(ActionEvent ae)
                                        {
                                           try
                                           {
                                              getDistance.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

                                              getDistance ();

                                              getDistance.setCursor (Cursor.getDefaultCursor ());
                                           }
                                           catch (Exception ex)
                                           {
                                              getDistance.setCursor (Cursor.getDefaultCursor ());
                                              JOptionPane.showMessageDialog (parentFrame,
                                                                             ex
                                                                               .getMessage (),
                                                                             "Error",
                                                                             JOptionPane.ERROR_MESSAGE);
                                              return;
                                           }
                                        }
                                     });

      JButton getDirections = new JButton ("Get Directions");

      getDirections.setToolTipText ("Get directions for the route");
      getDirections.setMnemonic ('D');
      // Same cursor handling as the distance lookup. This button only builds a URL and asks
      // BrowserLauncher to open it.
      getDirections.addActionListener (new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent ae)
         {
            try
            {
               getDirections.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

               getDirections ();

               getDirections.setCursor (Cursor.getDefaultCursor ());
            }
            catch (Exception ex)
            {
               getDirections.setCursor (Cursor.getDefaultCursor ());
               JOptionPane.showMessageDialog (parentFrame,
                                              ex.getMessage (), "Error",
                                              JOptionPane.ERROR_MESSAGE);
               return;
            }
         }
      });

      JPanel panel = new JPanel ();

      // One row holding origin, distance, travel time and the two lookup buttons.
      panel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 0));
      panel.add (new JLabel ("Driving from:"));
      panel.add (drivingFromAddress);
      panel.add (new JLabel ("     Driving distance:"));
      panel.add (drivingDistance);
      panel.add (new JLabel ("Travel time:"));
      panel.add (travelTime);
      panel.add (getDistance);
      panel.add (new JLabel ("  "));
      panel.add (getDirections);
      panel.setBorder (new EmptyBorder (5, 5, 5, 5));

      return panel;
   }

   /**
    * This checks access rights.
    */
   private void checkAccessRights()
   {
      // A fitting diary opened under Params.department equal to 3 shows scheduling, job and travel
      // fields read-only. init and find also keep the date and created-by controls disabled in
      // this case.
      if ((diaryType == diaryType_FITTING) &&
          (Params.department == 3))
      {
         appointmentDate.setEnabled (false);
         appointmentTime.setEnabled (false);
         appointmentDuration.setEnabled (false);
         includeSaturday.setEnabled (false);
         includeSunday.setEnabled (false);
         appointmentColour.setEnabled (false);
         createdDate.setEnabled (false);
         createdTime.setEnabled (false);
         createdBy.setEnabled (false);
         fittingAppointmentRooms.setUpdateable (false);
         job.setUpdateable (false);
         drivingFromAddress.setEnabled (false);
         drivingDistance.setEnabled (false);
         travelTime.setEnabled (false);
         getDistance.setEnabled (false);
      }
   }

   /**
    * This sets the include weekend option.
    */
   private void setIncludeWeekend()
   {
      // Check the appointment duration rows

      includeSaturday.setVisible (false);
      // Both boxes are hidden before the span is re-walked, so a box appears only when the current
      // span reaches that weekday; their ticked state is left as it was.
      includeSunday.setVisible (false);

      LightDateField appointmentDt = new LightDateField ();

      appointmentDt.setDisplayFormat (Params.dateFormat, Params.dateDelimiter,
                                      Params.dateDBFormat);
      appointmentDt.setDate (appointmentDate.getSelectedDate ());

      // Number of half-day slots, e.g. a 1.5 day duration gives 3. The spinner steps in halves, so
      // the division is exact.
      int numHalfDays =
                      (int) ( ( (Float) appointmentDuration.getValue ())
                                                           .floatValue () /
                             0.5f);
      String appointmentAMPM = (String) appointmentTime.getSelectedItem ();

      // The loop starts at 1 because the first slot is the start slot itself. Each PM to AM step
      // moves one day forward and reveals the box for a Saturday or Sunday reached. For example,
      // starting on a Friday PM with 2.0 days (4 slots) gives Saturday AM (Saturday shown),
      // Saturday PM, then Sunday AM (Sunday shown). Weekends are not skipped here, so Sunday is
      // reached only after passing Saturday.
      for (int i = 1; i < numHalfDays; i++)
      {
         if (appointmentAMPM.equals ("AM"))
            appointmentAMPM = "PM";
         else
         {
            Calendar c = appointmentDt.getDate ();

            c.add (Calendar.DATE, 1);
            appointmentDt.setDate (c);

            if (c.get (Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
               includeSaturday.setVisible (true);

            if (c.get (Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
               includeSunday.setVisible (true);

            appointmentAMPM = "AM";

         }
      }
   }

   /**
    * This gets the employee name from the employee table.
    */
   private String getEmployeeName(Integer employeeID)
   {
      // Returns "" for an unknown ID, so find then selects the blank entry at index 0.
      String employeeName = "";

      int i = employeeIDs.indexOf (employeeID);

      if (i >= 0)
         employeeName = employeeNames.elementAt (i);

      return employeeName;
   }

   /**
    * This gets the employeeID from the employee table.
    */
   private int getEmployeeID(String employeeName)
   {
      // The blank entry at index 0 maps back to ID 0.
      Integer employeeID = null;

      int i = employeeNames.indexOf (employeeName);

      if (i >= 0)
         employeeID = employeeIDs.elementAt (i);

      return employeeID;
   }

   /**
    * This gets the employees from the employee table.
    */
   private void getEmployees() throws Exception
   {
      // The combo and both vectors are emptied and re-seeded together with the blank entry, so
      // their positions stay aligned with each other.
      allocatedToEmployee.removeAllItems ();
      employeeIDs.removeAllElements ();
      employeeNames.removeAllElements ();
      allocatedToEmployee.addItem ("");
      employeeIDs.addElement (new Integer (0));
      employeeNames.addElement ("");

      // Only department 3 employees are offered for allocation, ordered by forename and then
      // surname.
      String query =
                   " select ID,\t " + "Forenames,        " + "Surname " +
                   "from\t " + "tblEmployee " + "where  " + "Department = 3 " +
                   "order by Forenames,Surname";

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                             query);

         while (resultSet.next ())
         {
            int employeeID = resultSet.getInt (1);
            String forenames = resultSet.getString (2);
            String surname = resultSet.getString (3);

            if (forenames != null)
               forenames = forenames.trim ();

            if (surname != null)
               surname = surname.trim ();

            // An empty salutation is passed so employee names carry only forenames and surname.
            String employeeName = Params.formatName ("",
                                                     forenames,
                                                     surname);

            allocatedToEmployee.addItem (employeeName);
            employeeIDs.addElement (new Integer (employeeID));
            employeeNames.addElement (employeeName);
         }

         resultSet.close ();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      // Pins the height to 20 pixels while keeping the width computed from the longest name.
      allocatedToEmployee.setPreferredSize (new Dimension ((int) allocatedToEmployee.getPreferredSize ()
                                                                                    .getWidth (),
                                                           20));
   }

   /**
    * This gets the users from the user table.
    */
   private void getUsers() throws Exception
   {
      // Same blank-first pattern as getEmployees, but the blank user ID is "", so save writes
      // CreatedByUserID as '' when no user is chosen.
      createdBy.removeAllItems ();
      userIDs.removeAllElements ();
      userNames.removeAllElements ();
      createdBy.addItem ("");
      userIDs.addElement ("");
      userNames.addElement ("");

      String query = " select UserID,\t " +
                     "UserName " + "from\t " + "tblUser " + "order by UserName";

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                             query);

         while (resultSet.next ())
         {
            String userID = resultSet.getString (1);
            String userName = resultSet.getString (2);

            if (userID != null)
               userID = userID.trim ();

            if (userName != null)
               userName = userName.trim ();

            createdBy.addItem (userName);
            userIDs.addElement (userID);
            userNames.addElement (userName);
         }

         resultSet.close ();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      int width =
                (int) createdBy.getPreferredSize ()
                               .getWidth ();

      // A minimum width of 100 keeps the combo usable when the names are short or the list is
      // nearly empty.
      if (width < 100)
         width = 100;

      createdBy.setPreferredSize (new Dimension (width, 20));
   }

   /**
    * This gets the userID from the user table.
    */
   private String getUserID(String userName)
   {
      // Returns null when the name is not in the list.
      String userID = null;

      int i = userNames.indexOf (userName);

      if (i >= 0)
         userID = userIDs.elementAt (i);

      return userID;
   }

   /**
    * This gets the user name from the user table.
    */
   private String getUserName(String userID)
   {
      // Reverse lookup from user ID to name, returning null when the ID is not in the list.
      String userName = null;

      int i = userIDs.indexOf (userID);

      if (i >= 0)
         userName = userNames.elementAt (i);

      return userName;
   }

   /**
    * This gets the appointment sources.
    */
   private void getAppointmentSources() throws Exception
   {
      // Same blank-first, parallel-vector loading as the other lookups; position 0 maps to source
      // ID 0.
      appointmentSource.removeAllItems ();
      appointmentSourceIDs.removeAllElements ();
      appointmentSourceNames.removeAllElements ();
      appointmentSource.addItem ("");
      appointmentSourceIDs.addElement (new Integer (0));
      appointmentSourceNames.addElement ("");

      String query = " select ID,\t " + "Name " + "from\t " +
                     "tblAppointmentSource " + "order by Name";

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                             query);

         while (resultSet.next ())
         {
            int appointmentSourceID = resultSet.getInt (1);
            String appointmentSourceName = resultSet.getString (2);

            if (appointmentSourceName != null)
               appointmentSourceName = appointmentSourceName.trim ();

            appointmentSource.addItem (appointmentSourceName);
            appointmentSourceIDs.addElement (new Integer (appointmentSourceID));
            appointmentSourceNames.addElement (appointmentSourceName);
         }

         resultSet.close ();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      appointmentSource.setPreferredSize (new Dimension ((int) appointmentSource.getPreferredSize ()
                                                                                .getWidth (),
                                                         20));
   }

   /**
    * This gets the appointment source name from the appointment source ID.
    */
   private String getAppointmentSourceName(Integer appointmentSourceID)
   {
      // Expects the ID to be present in the list. find calls it only for IDs greater than 0.
      String appointmentSourceName = null;

      int i = appointmentSourceIDs.indexOf (appointmentSourceID);

      appointmentSourceName = appointmentSourceNames.elementAt (i);

      return appointmentSourceName;
   }

   /**
    * This gets the appointment source ID from the appointment source name.
    */
   private int getAppointmentSourceID(String appointmentSourceName)
   {
      // The blank entry returns 0, which save writes as AppointmentSourceID.
      Integer appointmentSourceID = null;

      int i = appointmentSourceNames.indexOf (appointmentSourceName);

      if (i >= 0)
         appointmentSourceID = appointmentSourceIDs.elementAt (i);

      return appointmentSourceID;
   }

   /**
    * This gets the rectification types.
    */
   private void getRectificationTypes() throws Exception
   {
      // Loads rectification types with the same blank-first alignment as the other lookups.
      rectificationType.removeAllItems ();
      rectificationTypeIDs.removeAllElements ();
      rectificationTypeNames.removeAllElements ();
      rectificationType.addItem ("");
      rectificationTypeIDs.addElement (new Integer (0));
      rectificationTypeNames.addElement ("");

      String query = " select ID,\t " + "Name " + "from\t " +
                     "tblRectificationType " + "order by Name";

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                             query);

         while (resultSet.next ())
         {
            int rectificationTypeID = resultSet.getInt (1);
            String rectificationTypeName = resultSet.getString (2);

            if (rectificationTypeName != null)
               rectificationTypeName = rectificationTypeName.trim ();

            rectificationType.addItem (rectificationTypeName);
            rectificationTypeIDs.addElement (new Integer (rectificationTypeID));
            rectificationTypeNames.addElement (rectificationTypeName);
         }

         resultSet.close ();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      rectificationType.setPreferredSize (new Dimension ((int) rectificationType.getPreferredSize ()
                                                                                .getWidth (),
                                                         20));
   }

   /**
    * This gets the rectification type name from the rectification type ID.
    */
   private String getRectificationTypeName(Integer rectificationTypeID)
   {
      // Expects the ID to be present in the list. find calls it only for IDs greater than 0.
      String rectificationTypeName = null;

      int i = rectificationTypeIDs.indexOf (rectificationTypeID);

      rectificationTypeName = rectificationTypeNames.elementAt (i);

      return rectificationTypeName;
   }

   /**
    * This gets the rectification type ID from the rectification type name.
    */
   private int getRectificationTypeID(String rectificationTypeName)
   {
      // The blank entry returns 0, which save writes when no rectification type is chosen.
      Integer rectificationTypeID = null;

      int i = rectificationTypeNames.indexOf (rectificationTypeName);

      if (i >= 0)
         rectificationTypeID = rectificationTypeIDs.elementAt (i);

      return rectificationTypeID;
   }

   /**
    * This gets the second fit types.
    */
   private void getSecondFitTypes() throws Exception
   {
      // Loads 2nd fit types with the same blank-first alignment as the other lookups.
      secondFitType.removeAllItems ();
      secondFitTypeIDs.removeAllElements ();
      secondFitTypeNames.removeAllElements ();
      secondFitType.addItem ("");
      secondFitTypeIDs.addElement (new Integer (0));
      secondFitTypeNames.addElement ("");

      String query = " select ID,\t " + "Name " + "from\t " +
                     "tblSecondFitType " + "order by Name";

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                             query);

         while (resultSet.next ())
         {
            int secondFitTypeID = resultSet.getInt (1);
            String secondFitTypeName = resultSet.getString (2);

            if (secondFitTypeName != null)
               secondFitTypeName = secondFitTypeName.trim ();

            secondFitType.addItem (secondFitTypeName);
            secondFitTypeIDs.addElement (new Integer (secondFitTypeID));
            secondFitTypeNames.addElement (secondFitTypeName);
         }

         resultSet.close ();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      secondFitType.setPreferredSize (new Dimension ((int) secondFitType.getPreferredSize ()
                                                                        .getWidth (),
                                                     20));
   }

   /**
    * This gets the second fit type name from the second fit type ID.
    */
   private String getSecondFitTypeName(Integer secondFitTypeID)
   {
      // Expects the ID to be present in the list. find calls it only for IDs greater than 0.
      String secondFitTypeName = null;

      int i = secondFitTypeIDs.indexOf (secondFitTypeID);

      secondFitTypeName = secondFitTypeNames.elementAt (i);

      return secondFitTypeName;
   }

   /**
    * This gets the second fit type ID from the second fit type name.
    */
   private int getSecondFitTypeID(String secondFitTypeName)
   {
      // The blank entry returns 0, which save writes when no 2nd fit type is chosen.
      Integer secondFitTypeID = null;

      int i = secondFitTypeNames.indexOf (secondFitTypeName);

      if (i >= 0)
         secondFitTypeID = secondFitTypeIDs.elementAt (i);

      return secondFitTypeID;
   }

   /**
    * This gets the driving from addresses.
    */
   private void getDrivingFromAddresses() throws Exception
   {
      // Rebuilds the origin list whenever the job, designer, fitters or allocation may have
      // changed. The combo and both vectors are refilled in the same order so indexes keep
      // matching.
      drivingFromAddress.removeAllItems ();
      drivingFromAddresses = new Vector<Address> ();
      drivingFromAddressNames = new Vector<String> ();

      // Office entries always come first. The loop bound comes from officeAddresses, so
      // officeNames must be at least as long.
      for (int i = 0; i < Params.officeAddresses.length; i++)
      {
         drivingFromAddress.addItem (Params.officeNames[i]);
         drivingFromAddresses.addElement (Params.officeAddresses[i]);
         drivingFromAddressNames.addElement (Params.officeNames[i]);
      }

      // Design diaries add the job designer's home once a designer is set on the job.
      if (diaryType == diaryType_DESIGN)
      {
         long employeeID = job.getDesignerEmployeeID ();
         String employeeName = job.getDesigner ();

         if (employeeID > 0)
         {
            Address address = getEmployeeAddress (employeeID);

            drivingFromAddress.addItem (employeeName + "'s Home");
            drivingFromAddresses.addElement (address);
            drivingFromAddressNames.addElement (employeeName + "'s Home");
         }
      }
      else
         if (diaryType == diaryType_FITTING)
         {
            // Get the fitters for all rooms

            Vector<Long> fitters = fittingAppointmentRooms.getFitterIDs ();

            for (int i = 0; i < fitters.size (); i++)
            {
               long employeeID = fitters.elementAt (i)
                                        .longValue ();
               String query2 =
                             " select Forenames,        " + "Surname " +
                             "from   tblEmployee " + "where  ID = " +
                             employeeID;

               try
               {
                  ResultSet resultSet2 = DatabaseManager.executeQuery ("db_statement2",
                                                                       query2);

                  if (resultSet2.next ())
                  {
                     String employeeForenames = resultSet2.getString (1);
                     String employeeSurname = resultSet2.getString (2);
                     String employeeName = Params.formatName ("",
                                                              employeeForenames,
                                                              employeeSurname);
                     Address address = getEmployeeAddress (employeeID);

                     drivingFromAddress.addItem (employeeName + "'s Home");
                     drivingFromAddresses.addElement (address);
                     drivingFromAddressNames.addElement (employeeName +
                                                         "'s Home");
                  }

                  resultSet2.close ();
               }
               catch (Exception ex)
               {
                  throw ex;
               }
            }
         }
         else
            if (((surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_SURVEY) ||
                 (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_RECTIFICATION) ||
                 (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_TAKEOUT) ||
                 (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_SECOND_FIT) ||
                 (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_DELIVERY) ||
                 (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_COLLECTION)) &&
                (allocatedToEmployee.getSelectedIndex () > 0))
            {
               long employeeID =
                               getEmployeeID ( (String) allocatedToEmployee.getSelectedItem ());
               String employeeName =
                                   (String) allocatedToEmployee.getSelectedItem ();

               if (employeeID > 0)
               {
                  Address address = getEmployeeAddress (employeeID);

                  drivingFromAddress.addItem (employeeName + "'s Home");
                  drivingFromAddresses.addElement (address);
                  drivingFromAddressNames.addElement (employeeName +
                                                      "'s Home");
               }
            }

      int width =
                (int) drivingFromAddress.getPreferredSize ()
                                        .getWidth ();

      // A minimum width of 180 keeps office names readable before any home entries are added.
      if (width < 180)
         width = 180;

      drivingFromAddress.setPreferredSize (new Dimension (width, 20));
   }

   /**
    * This gets the fitter/designer address.
    */
   private Address getEmployeeAddress(long employeeID) throws Exception
   {
      // Returns an empty Address when the employee or the linked address row is missing. The
      // address is reached through tblEmployee.AddressID in a subquery.
      Address employeeAddress = new Address ();
      String query =
                   " select Line1,        " + "Line2,        " +
                   "Line3,        " + "Town,        " + "County,        " +
                   "Postcode,        " + "Country " + "from   tblAddress " +
                   "where  ID = " + "(   " + "select AddressID   " +
                   "from   tblEmployee   " + "where  ID = " + employeeID + ")";

      try
      {
         ResultSet resultSet3 = DatabaseManager.executeQuery ("db_statement3",
                                                              query);

         if (resultSet3.next ())
         {
            String line1 = resultSet3.getString (1);
            String line2 = resultSet3.getString (2);
            String line3 = resultSet3.getString (3);
            String town = resultSet3.getString (4);
            String county = resultSet3.getString (5);
            String postcode = resultSet3.getString (6);
            String country = resultSet3.getString (7);

            if (line1 != null)
               line1 = line1.trim ();

            if (line2 != null)
               line2 = line2.trim ();

            if (line3 != null)
               line3 = line3.trim ();

            if (town != null)
               town = town.trim ();

            if (county != null)
               county = county.trim ();

            if (postcode != null)
               postcode = postcode.trim ();

            if (country != null)
               country = country.trim ();

            employeeAddress = new Address (line1,
                                           line2,
                                           line3,
                                           town,
                                           county,
                                           postcode,
                                           country);
         }

         resultSet3.close ();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      return employeeAddress;
   }

   /**
    * This gets the distance and travel time.
    */
   private void getDistance() throws Exception
   {
      String distance = "";
      String time = "";
      // The origin is the Address at the combo's selected index. getAddress may make several
      // validation requests before returning the text that is encoded here.
      String fromAddress =
                         URLEncoder.encode (getAddress (drivingFromAddresses.elementAt (drivingFromAddress.getSelectedIndex ())),
                                            "UTF-8");
      String toAddress =
                       URLEncoder.encode (getAddress (job.getCustomerAddress ()),
                                          "UTF-8");

      // The whole response page comes back as one string, and the distance and time are scraped
      // from its markup.
      String result = getXML (fromAddress,
                              toAddress);
      // The distance is the text of the first span after this marker, and the travel time is the
      // next span. If the marker or a span is missing, the matching field ends up blank.
      String s = "<div class=\"altroute-rcol altroute-info\">";
      int idx1 = result.indexOf (s);

      if (idx1 >= 0)
      {
         int idx2 = result.indexOf ("<span>",
                                    idx1);

         if (idx2 >= 0)
         {
            int idx3 = result.indexOf ("</span>",
                                       idx2);

            // Adding 6 skips the length of "<span>", so a response containing "<span>12.3
            // miles</span>" yields "12.3 miles".
            distance = result.substring (idx2 + 6,
                                         idx3);
            idx2 = result.indexOf ("<span>",
                                   idx3);

            if (idx2 >= 0)
            {
               idx3 = result.indexOf ("</span>",
                                      idx2);
               time = result.substring (idx2 + 6,
                                        idx3);
            }
         }
      }

      drivingDistance.setText (distance.trim ());
      travelTime.setText (time.trim ());
   }

   /**
    * This gets the directions.
    */
   private void getDirections() throws Exception
   {
      // Uses the same index-aligned origin lookup as getDistance and the job's customer address as
      // the destination.
      Address fromAddress =
                          drivingFromAddresses.elementAt (drivingFromAddress.getSelectedIndex ());
      Address toAddress = job.getCustomerAddress ();

      URL url = getDirectionsURL (fromAddress,
                                  toAddress);

      BrowserLauncher.openURL (url.toString ());
   }

   /**
    * This gets the URL to display directions.
    */
   private URL getDirectionsURL(Address fromAddr,
                                Address toAddr) throws Exception
   {
      // The literal plus signs separate "from", "to" and the addresses in the query. URLEncoder
      // turns spaces inside the addresses into plus signs as well.
      String fromAddress = URLEncoder.encode (getAddress (fromAddr),
                                              "UTF-8");
      String toAddress = URLEncoder.encode (getAddress (toAddr),
                                            "UTF-8");
      URL url =
              new URL (Params.mapsURL + "?q=from+" + fromAddress +
                       "+to+" + toAddress);

      return url;
   }

   /**
    * This makes the url call and returns the XML result.
    */
   private String getXML(String fromAddress,
                         String toAddress) throws Exception
   {
      // Response lines are joined with no separator. A response with no lines gives "", which
      // getAddress treats as a failed lookup.
      String result = "";

      URL url = new URL (Params.mapsURL + "?q=from+" + fromAddress +
                         "+to+" + toAddress);
      URLConnection conn = url.openConnection ();
      BufferedReader rd = new BufferedReader (new InputStreamReader (conn.getInputStream ()));
      String str;

      while ( (str = rd.readLine ()) != null)
         result += str;

      rd.close ();

      return result;
   }

   /**
    * This gets a formatted address.
    */
   private String getAddress(Address addr) throws Exception
   {
      // Picks the address text to send, validating candidates with a route request from a fixed
      // origin. The order is: postcode, or the full address when there is no postcode; then the
      // address without its first line; then the town followed by ",UK". Each attempt costs a web
      // request, so one call can make up to three.
      String address = "";
      // A fixed origin postcode, used only to test whether the destination text can be routed.
      String testAddress = URLEncoder.encode ("XX1 1XX",
                                              "UTF-8"); // Test address

      if ( (addr.getPostcode () != null) && (! addr.getPostcode ()
                                                   .equals ("")))
         address = addr.getPostcode ();
      else
         address = Params.formatAddress (addr.getLine1 (),
                                         addr.getLine2 (),
                                         addr.getLine3 (),
                                         addr.getTown (),
                                         addr.getCounty (),
                                         addr.getPostcode (),
                                         addr.getCountry ());

      // Check that a route from the test address can be looked up

      String result = getXML (testAddress,
                              URLEncoder.encode (address,
                                                 "UTF-8"));

      // Any non-empty response counts as success; the response content itself is not inspected.
      if ( (result != null) && (! result.equals (""))) // Test is address
                                                       // correct
         return address;

      // Test the address without the first line

      address = Params.formatAddress ("",
                                      addr.getLine2 (),
                                      addr.getLine3 (),
                                      addr.getTown (),
                                      addr.getCounty (),
                                      addr.getPostcode (),
                                      addr.getCountry ());

      if ( (address != null) && (! address.equals ("")))
      {
         result = getXML (testAddress,
                          URLEncoder.encode (address,
                                             "UTF-8"));

         if ( (result != null) && (! result.equals ("")))
            return address;
      }

      // Test the town

      if ( (addr.getTown () != null) && (! addr.getTown ()
                                               .equals ("")))
      {
         // The town alone is tried last, with ",UK" appended.
         address = addr.getTown () + ",UK";

         result = getXML (testAddress,
                          URLEncoder.encode (address,
                                             "UTF-8"));

         if ( (result != null) && (! result.equals ("")))
            return address;
      }

      // Could not find a valid postcode/town, so return address anyway

      if ( (address != null) && (! address.equals ("")))
         return address;

      // The full address is rebuilt only so the error message can name it.
      address = Params.formatAddress (addr.getLine1 (),
                                      addr.getLine2 (),
                                      addr.getLine3 (),
                                      addr.getTown (),
                                      addr.getCounty (),
                                      addr.getPostcode (),
                                      addr.getCountry ());

      throw new Exception ("Can't find address: " + address);
   }

   /**
    * This checks for a conflict between the selected fitters and one or more
    * existing fitting appointments. If a conflict is found a warning is
    * displayed.
    */
   private void checkFitterConflict(LightDateField appointmentDate,
                                    long fitterID) throws Exception
   {
      // Warns when the given fitter already has another fitting appointment covering any half-day
      // of the given date. Only appointments starting roughly 14 days either side of the date are
      // read, so a longer job starting earlier than that is not seen.
      boolean conflict = false;

      LightDateTimeField fromDatetime = new LightDateTimeField ();
      LightDateTimeField toDatetime = new LightDateTimeField ();

      fromDatetime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                     Params.timeDelimiter, Params.dateTimeDBFormat);
      toDatetime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                   Params.timeDelimiter, Params.dateTimeDBFormat);

      // Go back/forward 14 days

      Calendar from = Calendar.getInstance ();

      from.setTime (appointmentDate.getDate ()
                                   .getTime ());
      from.set (Calendar.HOUR,
                0);
      from.set (Calendar.MINUTE,
                0);
      from.set (Calendar.SECOND,
                0);
      from.set (Calendar.MILLISECOND,
                0);
      from.add (Calendar.DATE,
                -14);

      Calendar to = Calendar.getInstance ();

      to.setTime (appointmentDate.getDate ()
                                 .getTime ());
      to.set (Calendar.HOUR,
              23);
      to.set (Calendar.MINUTE,
              59);
      to.set (Calendar.SECOND,
              59);
      to.set (Calendar.MILLISECOND,
              0);
      to.add (Calendar.DATE,
              14);

      fromDatetime.setDateTime (from);
      toDatetime.setDateTime (to);

      LightDateTimeField appointmentDateTime = new LightDateTimeField ();

      appointmentDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                            Params.timeDelimiter,
                                            Params.dateTimeDBFormat);

      LightDateField appointmentDt = new LightDateField ();

      appointmentDt.setDisplayFormat (Params.dateFormat, Params.dateDelimiter,
                                      Params.dateDBFormat);

      String appointmentAMPM = "";
      // Fitting appointments other than this one, within the window, that share a job room
      // assigned to this fitter, in start order.
      String query =
                   " select ID,        " +
                   "AppointmentDateTime,        " + "Duration " +
                   "from   tblAppointment " + "where  ID != " + appointmentID +
                   " " + "and    Type = " + appointmentType_FITTING + " " +
                   "and    AppointmentDateTime between " +
                   fromDatetime.getDBQueryDateTime () +
                   "                            and " +
                   toDatetime.getDBQueryDateTime () + " " + "and    ID in " +
                   "(   " +
                   "select DISTINCT tblAppointmentJobRoom.AppointmentID   " +
                   "from   tblAppointmentJobRoom, " + "         tblJobRoom, " +
                   "         tblJobRoomFitter   " +
                   "where tblAppointmentJobRoom.JobID = tblJobRoom.JobID   " +
                   "and   tblAppointmentJobRoom.RoomID = tblJobRoom.ID   " +
                   "and   tblJobRoomFitter.JobID = tblJobRoom.JobID   " +
                   "and   tblJobRoomFitter.RoomID = tblJobRoom.ID   " +
                   "and   tblJobRoomFitter.FitterEmployeeID = " + fitterID +
                   ") " + "order by AppointmentDateTime";

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement2",
                                                             query);

         // Each appointment is expanded slot by slot from its stored date and AM/PM; the date
         // moves forward when an AM slot follows a PM slot. For example, a Monday PM start of 1.0
         // day gives Monday PM, then Tuesday AM. Weekends are not skipped in this walk.
         while (resultSet.next ())
         {
            resultSet.getLong (1);

            appointmentDateTime.setDateTime (resultSet.getTimestamp (2));

            float appointmentDuration = resultSet.getFloat (3);

            appointmentDt.setDate (appointmentDateTime.getDateTime ()
                                                      .getTime ());

            if (appointmentDateTime.getDateTime ()
                                   .get (Calendar.AM_PM) == Calendar.AM)
               appointmentAMPM = "AM";
            else
               if (appointmentDateTime.getDateTime ()
                                      .get (Calendar.AM_PM) == Calendar.PM)
                  appointmentAMPM = "PM";

            int numHalfDays = (int) (appointmentDuration / 0.5f);

            for (int i = 0; i < numHalfDays; i++)
            {
               if (appointmentAMPM.equals ("AM"))
               {
                  if (i > 0)
                  {
                     Calendar c = appointmentDt.getDate ();

                     c.add (Calendar.DATE, 1);
                     appointmentDt.setDate (c);
                  }

                  // Dates are compared as formatted text, so only the day matters, not the time of
                  // day.
                  if (appointmentDt.getText ()
                                   .equals (appointmentDate.getText ()))
                     conflict = true;

                  appointmentAMPM = "PM";
               }
               else
               {
                  if (appointmentDt.getText ()
                                   .equals (appointmentDate.getText ()))
                     conflict = true;

                  appointmentAMPM = "AM";
               }
            }
         }

         resultSet.close ();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      // The warning names whoever is selected in the allocation combo, which is the employee just
      // chosen when this is called from its listener.
      if (conflict)
         JOptionPane.showMessageDialog (parentFrame,
                                        (String) allocatedToEmployee.getSelectedItem () +
                                                                     " is allocated to a fitting appointment on " +
                                                                     appointmentDate.getText (),
                                        "Warning",
                                        JOptionPane.WARNING_MESSAGE);
   }

   /**
    * This chooses a existing customer for the recommended by customer.
    */
   private void chooseARecommendedByCustomer()
   {
      // The chooser receives this panel and reports the chosen customer back through showCustomer.
      chooseCustomer = new ChooseCustomer (this, parentFrame,
                                           true);
   }

   /**
    * This callback shows the recommended by customer.
    */
   public void showCustomer(Long customerID)
   {
      // The ID is stored before the name lookup, so it is kept even if the lookup fails or finds
      // no customer; only the displayed name would then be stale.
      recommendedByCustomerID = customerID.longValue ();

      String query = " select Salutation,\t " + "Forenames,\t " +
                     "Surname " + "from   tblCustomer " + "where  ID = " +
                     recommendedByCustomerID;

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                             query);

         if (resultSet.next ())
         {
            String salutation = resultSet.getString (1);
            String forenames = resultSet.getString (2);
            String surname = resultSet.getString (3);

            if (salutation != null)
               salutation = salutation.trim ();

            if (forenames != null)
               forenames = forenames.trim ();

            if (surname != null)
               surname = surname.trim ();

            String name = Params.formatName (salutation,
                                             forenames,
                                             surname);

            recommendedBy.setText (name);
         }

         resultSet.close ();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error",
                                        JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * This checks that the appointment date/time does not conflict with the
    * number of existing late appointments allowed.
    */
   private void checkLateAppointment() throws Exception
   {
      // Enforces a per-weekday limit on design appointments that start after a cut-off time,
      // unless the user is allowed to add late appointments. With security enabled, a user who has
      // no access-rights row is subject to the limit.
      boolean addLateAppointments = false;

      // Check that the user is allowed to add late appointments

      if (Params.securityEnabled)
      {
         // SQLStringFormat prepares the user ID for use inside the quoted SQL literal.
         String usrID = "'" + StringManager.SQLStringFormat (Params.userID) +
                        "'";
         String query =
                      " select AddLateAppointments " + "from   tblAccessRights " +
                      "where  UserID = " + usrID;

         try
         {
            ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                                query);

            if (resultSet.next ())
            {
               String addLateAppoint = resultSet.getString (1);

               if ( (addLateAppoint != null) && addLateAppoint.equals ("T"))
                  addLateAppointments = true;
               else
                  addLateAppointments = false;
            }

            resultSet.close ();
         }
         catch (Exception ex)
         {
            throw ex;
         }
      }
      else
         addLateAppointments = true;

      // A user with permission, or any user when security is disabled, skips all the checks below.
      if (addLateAppointments)
         return;

      // An empty cut-off means no rule applies for that weekday.
      String cutOffTime = "";
      int numLateAppointments = 0;
      LightDateField date = new LightDateField ();

      date.setDisplayFormat (Params.dateFormat, Params.dateDelimiter,
                             Params.dateDBFormat);
      date.setDate (appointmentDate.getSelectedDate ());

      LightDateTimeField appointmentDateTime = new LightDateTimeField ();

      appointmentDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                            Params.timeDelimiter,
                                            Params.dateTimeDBFormat);

      // Parse errors are ignored; the date-time then keeps whatever it held, which the cut-off
      // comparison below uses.
      try
      {
         appointmentDateTime.setDateTime (appointmentDate.getText () + " " +
                                          appointmentTime.getSelectedItem () +
                                          ":00");
      }
      catch (Exception ex)
      {
      }

      LightDateTimeField cutOffDateTime = new LightDateTimeField ();

      cutOffDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                       Params.timeDelimiter,
                                       Params.dateTimeDBFormat);

      LightDateTimeField lastDateTime = new LightDateTimeField ();

      lastDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                     Params.timeDelimiter,
                                     Params.dateTimeDBFormat);

      // The rules live in a single row with ID 1, holding a cut-off time and a maximum count for
      // each weekday.
      String query =
                   " select CutOffTimeMon,        " + "NumAppointmentsMon,        " +
                   "CutOffTimeTue,        " + "NumAppointmentsTue,        " +
                   "CutOffTimeWed,        " + "NumAppointmentsWed,        " +
                   "CutOffTimeThu,        " + "NumAppointmentsThu,        " +
                   "CutOffTimeFri,        " + "NumAppointmentsFri,        " +
                   "CutOffTimeSat,        " + "NumAppointmentsSat,        " +
                   "CutOffTimeSun,        " + "NumAppointmentsSun " +
                   "from\t " + "tblLateAppointmentRules " +
                   "where\t ID = " + "1";

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                             query);

         if (resultSet.next ())
         {
            String cutOffTimeMon = resultSet.getString (1);
            int numAppointmentsMon = resultSet.getInt (2);
            String cutOffTimeTue = resultSet.getString (3);
            int numAppointmentsTue = resultSet.getInt (4);
            String cutOffTimeWed = resultSet.getString (5);
            int numAppointmentsWed = resultSet.getInt (6);
            String cutOffTimeThu = resultSet.getString (7);
            int numAppointmentsThu = resultSet.getInt (8);
            String cutOffTimeFri = resultSet.getString (9);
            int numAppointmentsFri = resultSet.getInt (10);
            String cutOffTimeSat = resultSet.getString (11);
            int numAppointmentsSat = resultSet.getInt (12);
            String cutOffTimeSun = resultSet.getString (13);
            int numAppointmentsSun = resultSet.getInt (14);

            if (cutOffTimeMon != null)
               cutOffTimeMon = cutOffTimeMon.trim ();
            else
               cutOffTimeMon = "";

            if (cutOffTimeTue != null)
               cutOffTimeTue = cutOffTimeTue.trim ();
            else
               cutOffTimeTue = "";

            if (cutOffTimeWed != null)
               cutOffTimeWed = cutOffTimeWed.trim ();
            else
               cutOffTimeWed = "";

            if (cutOffTimeThu != null)
               cutOffTimeThu = cutOffTimeThu.trim ();
            else
               cutOffTimeThu = "";

            if (cutOffTimeFri != null)
               cutOffTimeFri = cutOffTimeFri.trim ();
            else
               cutOffTimeFri = "";

            if (cutOffTimeSat != null)
               cutOffTimeSat = cutOffTimeSat.trim ();
            else
               cutOffTimeSat = "";

            if (cutOffTimeSun != null)
               cutOffTimeSun = cutOffTimeSun.trim ();
            else
               cutOffTimeSun = "";

            // The appointment date's weekday selects which cut-off time and count apply.
            if (date.getDate ()
                    .get (Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
            {
               cutOffTime = cutOffTimeMon;
               numLateAppointments = numAppointmentsMon;
            }
            else
               if (date.getDate ()
                       .get (Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
               {
                  cutOffTime = cutOffTimeTue;
                  numLateAppointments = numAppointmentsTue;
               }
               else
                  if (date.getDate ()
                          .get (Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
                  {
                     cutOffTime = cutOffTimeWed;
                     numLateAppointments = numAppointmentsWed;
                  }
                  else
                     if (date.getDate ()
                             .get (Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
                     {
                        cutOffTime = cutOffTimeThu;
                        numLateAppointments = numAppointmentsThu;
                     }
                     else
                        if (date.getDate ()
                                .get (Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
                        {
                           cutOffTime = cutOffTimeFri;
                           numLateAppointments = numAppointmentsFri;
                        }
                        else
                           if (date.getDate ()
                                   .get (Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                           {
                              cutOffTime = cutOffTimeSat;
                              numLateAppointments = numAppointmentsSat;
                           }
                           else
                              if (date.getDate ()
                                      .get (Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                              {
                                 cutOffTime = cutOffTimeSun;
                                 numLateAppointments = numAppointmentsSun;
                              }
         }

         resultSet.close ();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      // A null or empty cut-off, from a missing rules row or a weekday with no rule, means no
      // limit.
      if ( (cutOffTime == null) || (cutOffTime.equals ("")))
         return;

      try
      {
         cutOffDateTime.setDateTime (appointmentDate.getText () + " " +
                                     cutOffTime + ":00");
      }
      catch (Exception ex)
      {
      }

      try
      {
         lastDateTime.setDateTime (appointmentDate.getText () + " 23:59:59");
      }
      catch (Exception ex)
      {
      }

      // Only appointments strictly after the cut-off count as late. With a 17:00 cut-off, a 17:00
      // appointment passes and a 17:30 one is checked.
      if (appointmentDateTime.getDateTime ()
                             .after (cutOffDateTime.getDateTime ()))
      {
         // Get the number of existing late appointments

         int currLateAppointments = 0;

         // Counts design appointments on any diary row from just after the cut-off up to 23:59:59
         // on the same day. This appointment's own ID is excluded, so re-saving it does not count
         // against itself.
         query =
               " select count(*) " + "from   tblAppointment " + "where  Type = " +
               appointmentType_DESIGN + " and    AppointmentDateTime > " +
               cutOffDateTime.getDBQueryDateTime () + " " +
               "and    AppointmentDateTime <= " +
               lastDateTime.getDBQueryDateTime () + " " +
               "and    ID <> " +
               appointmentID;

         try
         {
            ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                                query);

            if (resultSet.next ())
               currLateAppointments = resultSet.getInt (1);

            resultSet.close ();
         }
         catch (Exception ex)
         {
            throw ex;
         }

         // Blocks when the existing count has reached the limit. With a limit of 2 and 2 existing
         // late appointments, the message is "There are already 2 late appointments (after 17:00)
         // on" followed by the date. A limit of 0 with none existing produces the "no late
         // appointments allowed" wording.
         if (currLateAppointments >= numLateAppointments)
            if (currLateAppointments == 0)
               throw new Exception ("There are no late appointments allowed (after " +
                                    cutOffTime +
                                    ") on " +
                                    appointmentDate.getText ());
            else
               if (currLateAppointments == 1)
                  throw new Exception ("There is already " +
                                       currLateAppointments +
                                       " late appointment (after " +
                                       cutOffTime +
                                       ") on " +
                                       appointmentDate.getText ());
               else
                  throw new Exception ("There are already " +
                                       currLateAppointments +
                                       " late appointments (after " +
                                       cutOffTime +
                                       ") on " +
                                       appointmentDate.getText ());
      }
   }

   /**
    * This calls the cancel appointment method of the parent class.
    */
   public void cancelAppointment() throws Exception
   {
      try
      {
         // Null parameter types look up a public method with no arguments, so the parent must
         // declare a public no-argument cancelAppointment.
         Class[] parameterTypes = null;
         Object[] arguments = null;
         Method cancelAppointmentMethod =
                                        parent.getClass ()
                                              .getMethod ("cancelAppointment",
                                                          parameterTypes);

         cancelAppointmentMethod.invoke (parent, arguments);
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
         // Unwraps the exception thrown inside the parent's method, so callers see the parent's
         // own exception instead of the reflection wrapper.
         throw (Exception) ex.getCause ();
      }
   }

   /**
    * This calls the action save method of the parent class.
    */
   public void actionSave() throws Exception
   {
      try
      {
         // Same reflective call as cancelAppointment, aimed at the parent's public no-argument
         // actionSave.
         Class[] parameterTypes = null;
         Object[] arguments = null;
         Method actionSaveMethod = parent.getClass ()
                                         .getMethod ("actionSave",
                                                     parameterTypes);

         actionSaveMethod.invoke (parent, arguments);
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
         // Unwraps the parent's own exception from the reflection wrapper.
         throw (Exception) ex.getCause ();
      }
   }

   /**
    * Mandatory items on the appointment panel.
    */
   public void checkMand() throws Exception
   {
      // Checks run in a fixed order. The first failure focuses its field and throws with a message
      // for the caller to show, and later checks are not reached.
      if ((appointmentDate.getSelectedDateAsText ().equals ("")))
      {
         appointmentDate.requestFocus ();
         throw new Exception ("Enter an appointment date");
      }

      boolean appointmentDateChanged = false;

      // For a stored appointment, the date is compared with the saved one, so an unchanged past
      // appointment can still be edited. A new appointment always goes through the today check.
      if (foundAppointment)
      {
         // Check if the appointment date has changed

         LightDateTimeField appointmentDateTime = new LightDateTimeField ();
         LightDateTimeField appointmentDatim = new LightDateTimeField ();

         appointmentDateTime.setDisplayFormat (Params.dateTimeFormat,
                                               Params.dateDelimiter,
                                               Params.timeDelimiter,
                                               Params.dateTimeDBFormat);
         appointmentDatim.setDisplayFormat (Params.dateTimeFormat,
                                            Params.dateDelimiter,
                                            Params.timeDelimiter,
                                            Params.dateTimeDBFormat);

         // AM and PM map to 09:00 and 12:00 exactly as save does, so an unchanged fitting
         // appointment compares equal to its stored value.
         if (diaryType == diaryType_FITTING)
         {
            if (appointmentTime.getSelectedIndex () == 1)
               try
               {
                  appointmentDatim.setDateTime (appointmentDate.getText () +
                                                " 09:00:00");
               }
               catch (Exception ex)
               {
               }
            else
               if (appointmentTime.getSelectedIndex () == 2)
                  try
                  {
                     appointmentDatim.setDateTime (appointmentDate.getText () +
                                                   " 12:00:00");
                  }
                  catch (Exception ex)
                  {
                  }
         }
         else
            appointmentDatim.setDateTime (appointmentDate.getText () + " " +
                                          appointmentTime.getSelectedItem () +
                                          ":00");

         // Query errors are ignored below, leaving the stored value blank, which then counts as a
         // change.
         String query =
                      " select AppointmentDateTime " +
                      "from   tblAppointment " + "where  ID = " + appointmentID;

         try
         {
            ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                                query);

            if (resultSet.next ())
               appointmentDateTime.setDateTime (resultSet.getTimestamp (1));

            resultSet.close ();
         }
         catch (Exception ex)
         {
         }

         // Text comparison at the date-time format's precision; any difference in date or time
         // marks the date as changed.
         if (! appointmentDateTime.getText ()
                                  .equals (appointmentDatim.getText ()))
            appointmentDateChanged = true;
      }
      else
         appointmentDateChanged = true;

      if (appointmentDateChanged)
      {
         // Check that the appointment date is not before the current date

         LightDateField appointmentDt = new LightDateField ();

         appointmentDt.setDisplayFormat (Params.dateFormat, Params.dateDelimiter,
                                         Params.dateDBFormat);
         appointmentDt.setDate (appointmentDate.getSelectedDate ());

         if (appointmentDt.getDate ()
                          .before (Params.getCurrentDate ()))
            throw new Exception ("The appointment date cannot be earlier than today's date");
      }

      // Index 0 is the blank entry in both the half-hour list and the AM/PM list.
      if (appointmentTime.getSelectedIndex () == 0)
      {
         appointmentTime.requestFocus ();
         throw new Exception ("Enter an appointment time");
      }

      // A zero duration, such as the 0.0 that clear sets, must be replaced before a fitting
      // appointment can be saved.
      if ((diaryType == diaryType_FITTING) &&
          (((Float) appointmentDuration.getValue ())
                                       .floatValue () == 0.0f))
      {
         appointmentDuration.requestFocus ();
         throw new Exception ("Enter a duration for the appointment");
      }

      // Survey-diary appointments need a type, and rectifications also need a rectification type.
      if (diaryType == diaryType_SURVEY_RECTIFICATION_TAKEOUT)
      {
         if (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == 0)
         {
            surveyRectificationTakeOutAppointmentType.requestFocus ();
            throw new Exception ("Select an appointment type");
         }

         if ( (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_RECTIFICATION) &&
               (rectificationType.getSelectedIndex () == 0))
         {
            rectificationType.requestFocus ();
            throw new Exception ("Select a rectification type");
         }
      }

      // Fitting and survey appointments are always tied to an existing job chosen through the job
      // chooser.
      if (((diaryType == diaryType_FITTING) ||
           (diaryType == diaryType_SURVEY_RECTIFICATION_TAKEOUT)) &&
           (job.getJobID () == 0))
      {
         job.requestFocus ();
         throw new Exception ("Choose a job");
      }

      // A design appointment needs an existing job only when it is a re-visit; otherwise add
      // created a new job through job.add.
      if ((diaryType == diaryType_DESIGN) &&
          (reVisit.isSelected ()) &&
          (job.getJobID () == 0))
      {
         job.requestFocus ();
         throw new Exception ("Choose a job");
      }

      // The job panel's own mandatory checks run last, after all of the appointment's checks have
      // passed.
      job.checkMand ();
   }

   /**
    * Initialise the appointment panel.
    */
   public void init()
   {
      // Only fitting diaries restrict moving the appointment. The ChangeFittingAppointmentDate
      // right must be 'T'. If the query fails, the flag keeps its previous value.
      if (diaryType == diaryType_FITTING)
      {
         if (Params.securityEnabled)
         {
            String usrID = "'" +
                           StringManager.SQLStringFormat (Params.userID) + "'";
            String query =
                         " select ChangeFittingAppointmentDate " +
                         "from   tblAccessRights " + "where  UserID = " +
                         usrID;

            try
            {
               ResultSet resultSet =
                                   DatabaseManager.executeQuery ("db_statement",
                                                                 query);

               if (resultSet.next ())
               {
                  String changeFittingAppointmentDt = resultSet.getString (1);

                  if ( (changeFittingAppointmentDt != null) &&
                      changeFittingAppointmentDt.equals ("T"))
                     changeFittingAppointmentDate = true;
                  else
                     changeFittingAppointmentDate = false;
               }

               resultSet.close ();
            }
            catch (Exception ex)
            {
               JOptionPane.showMessageDialog (parentFrame, ex.getMessage (),
                                              "Error",
                                              JOptionPane.ERROR_MESSAGE);
            }
         }
         else
            changeFittingAppointmentDate = true;

         // Department 3 users can never move fitting appointments, whatever the access-rights row
         // says.
         if ((diaryType == diaryType_FITTING) && (Params.department == 3))
            changeFittingAppointmentDate = false;

         appointmentDate.setEnabled (changeFittingAppointmentDate);
         appointmentTime.setEnabled (changeFittingAppointmentDate);
         appointmentDuration.setEnabled (changeFittingAppointmentDate);
      }

      // The job and rooms panels are initialised before the lookups, because
      // getDrivingFromAddresses reads the job designer and the room fitters.
      job.init ();
      fittingAppointmentRooms.init ();

      // All the lookups share one try block, so the first failure skips the loaders after it and
      // shows a single error dialog.
      try
      {
         getEmployees ();
         getUsers ();
         getAppointmentSources ();
         getRectificationTypes ();
         getSecondFitTypes ();
         getDrivingFromAddresses ();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error",
                                        JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Refresh the fitting appointment rooms.
    */
   public void refreshFittingAppointmentRooms() throws Exception
   {
      // Reloads the rooms for the current appointment and job IDs.
      fittingAppointmentRooms.find (appointmentID, jobID);
   }

   /**
    * Clear the appointment fields.
    */
   public void clear()
   {
      // Closes any open customer chooser so it cannot call showCustomer for the next appointment.
      if (chooseCustomer != null)
         chooseCustomer.close ();

      appointmentTime.setSelectedIndex (0);
      // Setting index 0 fires the type listener, which shows the BLANK card in the survey diary.
      surveyRectificationTakeOutAppointmentType.setSelectedIndex (0);
      // Zero forces checkMand to ask for a duration on the next fitting save.
      appointmentDuration.setValue (new Float (0.0f));
      includeSaturday.setSelected (false);
      includeSunday.setSelected (false);
      estimatedDuration.setText ("");
      reVisit.setSelected (false);
      allocatedToEmployee.setSelectedIndex (0);
      // Reset after the blank is selected, so the next real allocation is checked for holidays and
      // clashes.
      currentAllocatedToEmployee = 0;
      createdDate.setSelectedDate (null);
      createdTime.setSelectedIndex (0);
      createdBy.setSelectedIndex (0);
      appointmentSource.setSelectedIndex (0);
      rectificationType.setSelectedIndex (0);
      secondFitType.setSelectedIndex (0);
      phoneCall.setSelected (true);
      walkIn.setSelected (false);
      appointmentColour.setSelectedIndex (0);
      notes.setText ("");
      jobID = 0;

      job.clear ();
      fittingAppointmentRooms.clear ();

      try
      {
         // Rebuilt after the job is cleared, so only office origins remain until a job is chosen.
         getDrivingFromAddresses ();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error",
                                        JOptionPane.ERROR_MESSAGE);
      }

      // Marks the panel as new, so checkMand and modified stop comparing against a stored row.
      foundAppointment = false;

      appointmentTime.requestFocus ();
   }

   /**
    * Prepare the appointment panel ready for adding an appointment.
    */
   public void add(String appointmentDate,
                   String AMPM,
                   int diaryRow,
                   long diaryRowEmployeeID)
   {
      // Called for a specific diary cell. The cell's row and employee are kept for save, and the
      // time is set to the cell's slot, such as AM or PM for fitting diaries.
      this.diaryRow = diaryRow;
      this.diaryRowEmployeeID = diaryRowEmployeeID;
      appointmentTime.setSelectedItem (AMPM);
      add (appointmentDate);
   }

   /**
    * Prepare the appointment panel ready for adding an appointment.
    */
   public void add(String appointmentDate)
   {
      // Set the appointment date

      try
      {
         // The text is parsed in Params.dateFormat. A failure leaves the picker and the heading
         // unchanged.
         LightDateField d = new LightDateField ();

         d.setDisplayFormat (Params.dateFormat, Params.dateDelimiter,
                             Params.dateDBFormat);
         d.setDate (appointmentDate);
         this.appointmentDate.setSelectedDate (d.getDate ()
                                                .getTime ());

         appointmentDateLabel.setText (appointmentDateLabelFormat.format (d.getDate ()
                                                                           .getTime ()));
      }
      catch (Exception ex)
      {
      }

      // Set the created date and time to the current date/time

      try
      {
         // A new appointment is stamped with the current date and time as HH:mm, e.g. 9:05 becomes
         // "09:05" through the zero padding.
         createdDate.setSelectedDate (Params.getCurrentDate ()
                                            .getTime ());
         Calendar tim = Params.getCurrentTime ();

         createdTime.setSelectedItem (StringManager.padStringLeft ("" +
                                                                   tim.get (Calendar.HOUR_OF_DAY),
                                                                   2, '0') +
                                      ":" +
                                      StringManager.padStringLeft ("" +
                                                                   tim.get (Calendar.MINUTE),
                                                                   2, '0'));

         // The creator is set to the logged-in user only when security is enabled and the user is
         // not SYSTEM; otherwise createdBy keeps its current selection.
         if (Params.securityEnabled && (! Params.userID.equals ("SYSTEM")))
            createdBy.setSelectedItem (Params.userName);
      }
      catch (Exception ex)
      {
         createdDate.setSelectedDate (null);
      }

      jobID = 0;

      job.clear ();

      // A design appointment starts a new job. Other diaries open the job chooser, which reports
      // back through jobChosen and chooseJobClosed.
      if (diaryType == diaryType_DESIGN)
      {
         job.add ();
         appointmentTime.requestFocus ();
      }
      else
      {
         // Department 3 users keep the date controls disabled from checkAccessRights.
         if ((diaryType == diaryType_FITTING) && (Params.department != 3))
         {
            this.appointmentDate.setEnabled (true);
            appointmentTime.setEnabled (true);
            appointmentDuration.setEnabled (true);
         }

         job.chooseAJob ();
      }
   }

   /**
    * Find an appointment.
    */
   public void find(long appointmentID) throws Exception
   {
      // Clears first so values left from the previous appointment do not survive into this one,
      // then loads.
      clear ();

      this.appointmentID = appointmentID;

      find ();
   }

   /**
    * Find an appointment.
    */
   public void find() throws Exception
   {
      // finding suppresses the late-appointment rule while loaded values are set. It is reset on
      // each exit path written out below.
      finding = true;
      foundAppointment = false;

      // Appointment details

      LightDateTimeField appointmentDateTime = new LightDateTimeField ();

      appointmentDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                            Params.timeDelimiter,
                                            Params.dateTimeDBFormat);

      // These locals shadow the fields of the same names. The appointmentType field itself changes
      // only through the type combo's listener.
      int appointmentType = 0;
      int allocatedToEmployeeID = 0;
      LightDateTimeField createdDateTime = new LightDateTimeField ();
      String userName = null;
      int appointmentSourceID = 0;
      int rectificationTypeID = 0;
      int secondFitTypeID = 0;
      String walkInOrPhoneCall = "";
      int appointmentColour = 0;
      float duration = 0.0f;
      String inclSaturday = "";
      String inclSunday = "";
      String reVisit = "";

      // The left join keeps appointments whose creating user no longer exists; the user name is
      // then null.
      String query =
                   " select tblAppointment.AppointmentDateTime,\t " +
                   "tblAppointment.Type,\t " +
                   "tblAppointment.AllocatedToEmployeeID,\t " +
                   "tblAppointment.CreatedDateTime,\t " +
                   "tblUser.UserName,\t " +
                   "tblAppointment.AppointmentSourceID,\t " +
                   "tblAppointment.RecommendedByCustomerID,\t " +
                   "tblAppointment.RectificationTypeID,\t " +
                   "tblAppointment.SecondFitTypeID,\t " +
                   "tblAppointment.WalkInOrPhoneCall,        " +
                   "tblAppointment.AppointmentColour,        " +
                   "tblAppointment.Duration,        " +
                   "tblAppointment.EstimatedDuration,        " +
                   "tblAppointment.ReVisit,\t " +
                   "tblAppointment.Notes,\t " +
                   "tblAppointment.JobID,\t " +
                   "tblAppointment.DiaryRow,\t " +
                   "tblAppointment.DiaryRowEmployeeID,\t " +
                   "tblAppointment.IncludeSaturday,\t " +
                   "tblAppointment.IncludeSunday " +
                   "from\t tblAppointment " +
                   "left join tblUser " +
                   "on     tblUser.UserID = tblAppointment.CreatedByUserID " +
                   "where\t tblAppointment.ID = " + appointmentID;

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                             query);

         if (resultSet.next ())
         {
            // Appointment details

            appointmentDateTime.setDateTime (resultSet.getTimestamp (1));
            appointmentType = resultSet.getInt (2);
            allocatedToEmployeeID = resultSet.getInt (3);
            createdDateTime.setDateTime (resultSet.getTimestamp (4));
            userName = resultSet.getString (5);
            appointmentSourceID = resultSet.getInt (6);
            recommendedByCustomerID = resultSet.getLong (7);
            rectificationTypeID = resultSet.getInt (8);
            secondFitTypeID = resultSet.getInt (9);
            walkInOrPhoneCall = resultSet.getString (10);
            appointmentColour = resultSet.getInt (11);
            duration = resultSet.getFloat (12);
            estimatedDuration.setText (resultSet.getString (13));
            reVisit = resultSet.getString (14);
            notes.setText (resultSet.getString (15));
            jobID = resultSet.getLong (16);
            diaryRow = resultSet.getInt (17);
            diaryRowEmployeeID =
                               resultSet.getLong (18);
            inclSaturday = resultSet.getString (19);
            inclSunday = resultSet.getString (20);

            // A blank stored date leaves the pickers and the time as cleared.
            if (! appointmentDateTime.getText ()
                                     .equals (""))
            {
               appointmentDate.setSelectedDate (appointmentDateTime.getDateTime ()
                                                                   .getTime ());
               appointmentDateLabel.setText (appointmentDateLabelFormat.format (appointmentDate.getSelectedDate ()
                                                                                               .getTime ()));

               // Fitting start times are stored as 09:00 or 12:00, which map back to AM and PM.
               if (diaryType == diaryType_FITTING)
               {
                  if (appointmentDateTime.getDateTime ()
                                         .get (Calendar.AM_PM) == Calendar.AM)
                     appointmentTime.setSelectedItem ("AM");
                  else
                     if (appointmentDateTime.getDateTime ()
                                            .get (Calendar.AM_PM) == Calendar.PM)
                        appointmentTime.setSelectedItem ("PM");
               }
               else
                  appointmentTime.setSelectedItem (StringManager.padStringLeft (""+appointmentDateTime.getDateTime ().get (Calendar.HOUR_OF_DAY), 2, '0') +
                                                   ":" +
                                                   StringManager.padStringLeft (""+appointmentDateTime.getDateTime ().get (Calendar.MINUTE), 2, '0'));
            }

            // Selecting the index fires the type listener, which sets this.appointmentType, shows
            // the survey card and, for a survey, pushes the picker date to the job.
            if (appointmentType == appointmentType_SURVEY)
               surveyRectificationTakeOutAppointmentType.setSelectedIndex (surveyRectificationTakeOutAppointmentType_SURVEY);

            if (appointmentType == appointmentType_RECTIFICATION)
               surveyRectificationTakeOutAppointmentType.setSelectedIndex (surveyRectificationTakeOutAppointmentType_RECTIFICATION);

            if (appointmentType == appointmentType_TAKEOUT)
               surveyRectificationTakeOutAppointmentType.setSelectedIndex (surveyRectificationTakeOutAppointmentType_TAKEOUT);

            if (appointmentType == appointmentType_SECOND_FIT)
               surveyRectificationTakeOutAppointmentType.setSelectedIndex (surveyRectificationTakeOutAppointmentType_SECOND_FIT);

            if (appointmentType == appointmentType_DELIVERY)
               surveyRectificationTakeOutAppointmentType.setSelectedIndex (surveyRectificationTakeOutAppointmentType_DELIVERY);

            if (appointmentType == appointmentType_COLLECTION)
               surveyRectificationTakeOutAppointmentType.setSelectedIndex (surveyRectificationTakeOutAppointmentType_COLLECTION);

            // An ID not in the list, including 0, selects the blank entry. The allocation listener
            // fires here while currentAllocatedToEmployee is still 0, so a loaded employee is
            // checked for holidays and clashes once.
            allocatedToEmployee.setSelectedItem (getEmployeeName (Integer.valueOf(allocatedToEmployeeID)));
            currentAllocatedToEmployee =
                                       allocatedToEmployee.getSelectedIndex ();

            if (! createdDateTime.getText ()
                                 .equals (""))
            {
               createdDate.setSelectedDate (createdDateTime.getDateTime ()
                                                           .getTime ());
               createdTime.setSelectedItem (StringManager.padStringLeft ("" + createdDateTime.getDateTime ().get (Calendar.HOUR_OF_DAY), 2, '0') +
                                            ":" +
                                            StringManager.padStringLeft ("" + createdDateTime.getDateTime ().get (Calendar.MINUTE), 2, '0'));
            }

            if (userName != null)
               createdBy.setSelectedItem (userName.trim ());

            // Zero means no source, and the combo stays on its blank entry.
            if (appointmentSourceID > 0)
               appointmentSource.setSelectedItem (getAppointmentSourceName (Integer.valueOf(appointmentSourceID)));

            if (rectificationTypeID > 0)
               rectificationType.setSelectedItem (getRectificationTypeName (Integer.valueOf(rectificationTypeID)));

            if (secondFitTypeID > 0)
               secondFitType.setSelectedItem (getSecondFitTypeName (Integer.valueOf(secondFitTypeID)));

            // Anything other than "W", including null, is shown as a phone call.
            if ((walkInOrPhoneCall != null) &&
                walkInOrPhoneCall.equals ("W"))
            {
               walkIn.setSelected (true);
               phoneCall.setSelected (false);
            }
            else
            {
               phoneCall.setSelected (true);
               walkIn.setSelected (false);
            }

            // Design appointments keep colour index 0, matching what save writes for them.
            if ((diaryType == diaryType_FITTING) ||
                (diaryType == diaryType_SURVEY_RECTIFICATION_TAKEOUT))
               this.appointmentColour.setSelectedIndex (appointmentColour);

            // The duration and weekend flags apply only to fitting appointments; other diaries
            // reset the weekend boxes.
            if (diaryType == diaryType_FITTING)
            {
               appointmentDuration.setValue (new Float (duration));

               if ((inclSaturday != null) && inclSaturday.equals ("T"))
                  includeSaturday.setSelected (true);
               else
                  includeSaturday.setSelected (false);

               if ((inclSunday != null) && inclSunday.equals ("T"))
                  includeSunday.setSelected (true);
               else
                  includeSunday.setSelected (false);
            }
            else
            {
               includeSaturday.setSelected (false);
               includeSunday.setSelected (false);
            }

            if (diaryType == diaryType_DESIGN)
            {
               if ((reVisit != null) && reVisit.equals ("T"))
                  this.reVisit.setSelected (true);
               else
                  this.reVisit.setSelected (false);
            }
            else
               this.reVisit.setSelected (false);

            // Trimmed after loading so that modified, which compares trimmed text, does not report
            // an unchanged value as changed.
            if (! estimatedDuration.getText ()
                                   .equals (""))
               estimatedDuration.setText (estimatedDuration.getText ()
                                                           .trim ());

            if (! notes.getText ()
                       .equals (""))
               notes.setText (notes.getText ()
                                   .trim ());

            foundAppointment = true;
         }

         resultSet.close ();
      }
      catch (Exception ex)
      {
         finding = false;
         throw ex;
      }

      // Job details are loaded only when the row was found and has a job. Fitting appointments
      // also load their rooms and the job's property details.
      if (foundAppointment)
      {
         if (jobID > 0)
         {
            job.find (jobID);

            job.setAppointmentID (appointmentID);

            if (diaryType == diaryType_FITTING)
            {
               fittingAppointmentRooms.find (appointmentID, jobID);
               propertyType.setText (job.getPropertyType ());
               floor.setText (job.getFloor ());
            }
         }

         // Check if the user can change the created by user

         boolean changeAppointmentCreatedBy = false;

         // The ChangeAppointmentCreatedBy right decides whether the creator can be edited. With
         // security disabled, anyone may edit it.
         if (Params.securityEnabled)
         {
            String usrID = "'" +
                           StringManager.SQLStringFormat (Params.userID) + "'";
            query =
                  " select ChangeAppointmentCreatedBy " +
                  "from   tblAccessRights " + "where  UserID = " + usrID;

            try
            {
               ResultSet resultSet =
                                   DatabaseManager.executeQuery ("db_statement",
                                                                 query);

               if (resultSet.next ())
               {
                  String chgAppointmentCreatedBy = resultSet.getString (1);

                  if ( (chgAppointmentCreatedBy != null) &&
                      chgAppointmentCreatedBy.equals ("T"))
                     changeAppointmentCreatedBy = true;
                  else
                     changeAppointmentCreatedBy = false;
               }

               resultSet.close ();
            }
            catch (Exception ex)
            {
               finding = false;
               throw ex;
            }
         }
         else
            changeAppointmentCreatedBy = true;

         // Department 3 fitting users keep createdBy disabled from checkAccessRights.
         if ((diaryType != diaryType_FITTING) || (Params.department != 3))
            createdBy.setEnabled (changeAppointmentCreatedBy);

         try
         {
            // Rebuilt after the job and rooms are loaded, so their designer or fitter homes appear
            // as driving origins.
            getDrivingFromAddresses ();
         }
         catch (Exception ex)
         {
            JOptionPane.showMessageDialog (parentFrame, ex.getMessage (),
                                           "Error",
                                           JOptionPane.ERROR_MESSAGE);
         }

         // If the appointment is a Design appointment then display the details
         // of the recommended by customer.

         if ((diaryType == diaryType_DESIGN) &&
             (recommendedByCustomerID != 0))
         {
            query =
                  " select Salutation,\t " + "Forenames,\t " +
                  "Surname " + "from   tblCustomer " + "where  ID = " +
                  recommendedByCustomerID;

            try
            {
               ResultSet resultSet =
                                   DatabaseManager.executeQuery ("db_statement",
                                                                 query);

               if (resultSet.next ())
               {
                  String salutation = resultSet.getString (1);
                  String forenames = resultSet.getString (2);
                  String surname = resultSet.getString (3);

                  if (salutation != null)
                     salutation = salutation.trim ();

                  if (forenames != null)
                     forenames = forenames.trim ();

                  if (surname != null)
                     surname = surname.trim ();

                  String name = Params.formatName (salutation,
                                                   forenames,
                                                   surname);

                  recommendedBy.setText (name);
               }

               resultSet.close ();
            }
            catch (Exception ex)
            {
               finding = false;
               throw ex;
            }
         }
      }

      finding = false;

      // Focus goes to the time combo only when the user may change the appointment date.
      if (changeFittingAppointmentDate)
         appointmentTime.requestFocus ();
   }

   /**
    * Save the appointment.
    *
    * @return the unique identifier for the appointment.
    */
   public long save() throws Exception
   {
      // Runs checkMand, decides between insert and update, saves the job, chooses the diary row,
      // writes the appointment row, saves fitting rooms and, for new rows, raises action emails.
      // checkMand and the late-appointment rule run before anything is written.
      boolean insert = true;

      try
      {
         checkMand ();
      }
      catch (Exception me)
      {
         throw me;
      }

      // Does the record exist in the database?

      String select = "select 0 from tblAppointment where ID = " +
                      appointmentID;

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                             select);

         if (resultSet.next ())
            insert = false;

         resultSet.close ();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      // Appointment fields

      LightDateTimeField appointmentDateTime = new LightDateTimeField ();

      appointmentDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                            Params.timeDelimiter,
                                            Params.dateTimeDBFormat);

      // AM and PM become 09:00 and 12:00, matching checkMand and modified. Parse failures leave
      // the date-time as constructed.
      if (diaryType == diaryType_FITTING)
      {
         if (appointmentTime.getSelectedIndex () == 1)
            try
            {
               appointmentDateTime.setDateTime (appointmentDate.getText () +
                                                " 09:00:00");
            }
            catch (Exception ex)
            {
            }
         else
            if (appointmentTime.getSelectedIndex () == 2)
               try
               {
                  appointmentDateTime.setDateTime (appointmentDate.getText () +
                                                   " 12:00:00");
               }
               catch (Exception ex)
               {
               }
      }
      else
         try
         {
            appointmentDateTime.setDateTime (appointmentDate.getText () + " " +
                                             appointmentTime.getSelectedItem () +
                                             ":00");
         }
         catch (Exception ex)
         {
         }

      LightDateField date = new LightDateField ();

      date.setDisplayFormat (Params.dateFormat, Params.dateDelimiter,
                             Params.dateDBFormat);

      LightDateTimeField createdDateTime = new LightDateTimeField ();

      createdDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                        Params.timeDelimiter,
                                        Params.dateTimeDBFormat);

      // An empty created date means today. The created time is then appended to build the
      // timestamp.
      if (createdDate.getSelectedDateAsText ()
                     .equals (""))
         date.setDate (Params.getCurrentDate ());
      else
         date.setDate (createdDate.getSelectedDate ());

      try
      {
         createdDateTime.setDateTime (date.getText () + " " +
                                      createdTime.getSelectedItem () +
                                      ":00");
      }
      catch (Exception ex)
      {
      }

      // Values spliced into the SQL carry their own quotes, so 'P' or 'W' goes in as a literal.
      String walkInOrPhoneCall = "'P'";

      if (walkIn.isSelected ())
         walkInOrPhoneCall = "'W'";

      // Concatenating a null String produces the text null, which the SQL reads as NULL for an
      // empty note.
      String notes = null; // it can be null

      if (! this.notes.getText ()
                      .equals (""))
         notes =
               "'" +
               StringManager.SQLStringFormat (this.notes.getText ()) +
               "'";

      // Colour is saved only for fitting and survey diaries; design appointments get 0.
      int appointmentColour = 0;

      if ((diaryType == diaryType_FITTING) ||
          (diaryType == diaryType_SURVEY_RECTIFICATION_TAKEOUT))
         appointmentColour = this.appointmentColour.getSelectedIndex ();

      // Non-fitting appointments are saved with zero duration and both weekend flags 'F'.
      float duration = 0.0f;
      String includeSaturday = "'F'";
      String includeSunday = "'F'";
      String reVisit = "'F'";

      if (diaryType == diaryType_FITTING)
      {
         duration = ( (Float) appointmentDuration.getValue ())
                                                 .floatValue ();

         if (this.includeSaturday.isSelected ())
            includeSaturday = "'T'";

         if (this.includeSunday.isSelected ())
            includeSunday = "'T'";
      }

      if (diaryType == diaryType_DESIGN)
         if (this.reVisit.isSelected ())
            reVisit = "'T'";

      // Quoted and escaped when present, otherwise written as SQL NULL like the notes.
      String estimatedDuration = null; // it can be null

      if (! this.estimatedDuration.getText ()
                                  .equals (""))
         estimatedDuration =
                           "'" +
                           StringManager.SQLStringFormat (this.estimatedDuration.getText ()) +
                           "'";

      // The late-appointment limit is enforced again at save time, so an appointment loaded while
      // finding was set cannot bypass it.
      if (diaryType == diaryType_DESIGN)
         checkLateAppointment ();

      String saveStatement = "";

      // Save the jobs (if there are any)

      try
      {
         // The job is saved first because its ID goes into the JobID column. On failure the "db"
         // connection is rolled back and the error is rethrown.
         jobID = job.save ();
      }
      catch (Exception ex)
      {
         try
         {
            DatabaseManager.rollback ("db");
         }
         catch (Exception exx)
         {
         }

         throw ex;
      }

      // Get the diary row

      diaryRow = getDiaryRow ();

      // Insert/update the record

      if (insert)
      {
         // Get the ID from the IDs table

         try
         {
            // A new ID is allocated only for inserts and passed to the job so it links to this
            // appointment.
            appointmentID = IDGenerator.getID ("tblAppointment", "ID");
            job.setAppointmentID (appointmentID);
         }
         catch (Exception ex)
         {
            throw ex;
         }

         // Lookup combos are converted back to IDs through the parallel vectors. The blank entries
         // give 0, or '' for the creating user.
         saveStatement =
                       " insert into tblAppointment\t" + "(ID,\t " +
                       "Type,\t " + "AppointmentDateTime,    " +
                       "AllocatedToEmployeeID,    " + "CreatedByUserID,\t " +
                       "CreatedDateTime,\t " + "AppointmentSourceID,    " +
                       "RecommendedByCustomerID,\t " + "RectificationTypeID,\t " +
                       "SecondFitTypeID,    " + "WalkInOrPhoneCall,\t " +
                       "AppointmentColour,\t " + "Duration,\t " +
                       "IncludeSaturday,\t " + "IncludeSunday,\t " +
                       "EstimatedDuration,\t " + "ReVisit,\t " +
                       "Notes,\t " + "JobID,\t " + "DiaryRow,\t " +
                       "DiaryRowEmployeeID) values (" + appointmentID + "," +
                       appointmentType + "," +
                       appointmentDateTime.getDBDateTime () + "," +
                       getEmployeeID ( (String) allocatedToEmployee.getSelectedItem ()) +
                       ",'" +
                       getUserID ( (String) createdBy.getSelectedItem ()) +
                       "'," + createdDateTime.getDBDateTime () + "," +
                       getAppointmentSourceID ( (String) appointmentSource.getSelectedItem ()) +
                       "," + recommendedByCustomerID + "," +
                       getRectificationTypeID ( (String) rectificationType.getSelectedItem ()) +
                       "," +
                       getSecondFitTypeID ( (String) secondFitType.getSelectedItem ()) +
                       "," + walkInOrPhoneCall + "," + appointmentColour +
                       "," + duration + "," + includeSaturday + "," +
                       includeSunday + "," + estimatedDuration + "," +
                       reVisit + "," + notes + "," + jobID + "," + diaryRow +
                       "," + diaryRowEmployeeID + ")";
      }
      else
         saveStatement =
                       " update tblAppointment set    " + "Type = " +
                       appointmentType + "," +
                       "        AppointmentDateTime = " +
                       appointmentDateTime.getDBDateTime () + "," +
                       "        AllocatedToEmployeeID = " +
                       getEmployeeID ( (String) allocatedToEmployee.getSelectedItem ()) +
                       "," + "        CreatedByUserID = '" +
                       getUserID ( (String) createdBy.getSelectedItem ()) +
                       "'," + "\t     CreatedDateTime = " +
                       createdDateTime.getDBDateTime () + "," +
                       "\t     AppointmentSourceID = " +
                       getAppointmentSourceID ( (String) appointmentSource.getSelectedItem ()) +
                       "," + "        RecommendedByCustomerID = " +
                       recommendedByCustomerID + "," +
                       "\t     RectificationTypeID = " +
                       getRectificationTypeID ( (String) rectificationType.getSelectedItem ()) +
                       "," + "\t     SecondFitTypeID = " +
                       getSecondFitTypeID ( (String) secondFitType.getSelectedItem ()) +
                       "," + "        WalkInOrPhoneCall = " +
                       walkInOrPhoneCall + "," +
                       "\t     AppointmentColour = " + appointmentColour +
                       "," + "\t     Duration = " + duration + "," +
                       "\t     IncludeSaturday = " + includeSaturday + "," +
                       "\t     IncludeSunday = " + includeSunday + "," +
                       "\t     EstimatedDuration = " + estimatedDuration +
                       "," + "\t     ReVisit = " + reVisit + "," +
                       "\t     Notes = " + notes + "," +
                       "\t     JobID = " + jobID + "," +
                       "\t     DiaryRow = " + diaryRow + "," +
                       "\t     DiaryRowEmployeeID = " + diaryRowEmployeeID +
                       " " + "where  ID = " + appointmentID;

      try
      {
         DatabaseManager.executeUpdate ("db_statement",
                                        saveStatement);

         // Prepare and save the rooms (if this is a fitting appointment)

         if (diaryType == diaryType_FITTING)
         {
            String appointmentAMPM = "";

            if (appointmentDateTime.getDateTime ()
                                   .get (Calendar.AM_PM) == Calendar.AM)
               appointmentAMPM = "AM";
            if (appointmentDateTime.getDateTime ()
                                   .get (Calendar.AM_PM) == Calendar.PM)
               appointmentAMPM = "PM";

            fittingAppointmentRooms.save (appointmentID, jobID,
                                          appointmentDate.getSelectedDateAsText (),
                                          appointmentAMPM, duration,
                                          this.includeSaturday.isSelected (),
                                          this.includeSunday.isSelected ());

            // Get the room details for the job

            job.refreshRooms ();
         }

         // Action emails are raised only for new appointments: design, 2nd fit, rectification,
         // take-out and fitting each map to their own ActionEmail action. Survey, delivery and
         // collection raise none.
         if (insert)
            if (diaryType == diaryType_DESIGN)
               new ProcessActionEmail(0,
                                      jobID,
                                      appointmentID,
                                      ActionEmail.action_DESIGN_APPOINTMENT,
                                      Params.frame);
            else
               if ( (diaryType == diaryType_SURVEY_RECTIFICATION_TAKEOUT) &&
                    (appointmentType == appointmentType_SECOND_FIT))
                  new ProcessActionEmail(0,
                                         jobID,
                                         appointmentID,
                                         ActionEmail.action_SECOND_FIT,
                                         Params.frame);
               else
                  if ( (diaryType == diaryType_SURVEY_RECTIFICATION_TAKEOUT) &&
                       (appointmentType == appointmentType_RECTIFICATION))
                     new ProcessActionEmail(0,
                                            jobID,
                                            appointmentID,
                                            ActionEmail.action_RECTIFICATION,
                                            Params.frame);
                  else
                     if ( (diaryType == diaryType_SURVEY_RECTIFICATION_TAKEOUT) &&
                          (appointmentType == appointmentType_TAKEOUT))
                        new ProcessActionEmail(0,
                                               jobID,
                                               appointmentID,
                                               ActionEmail.action_TAKE_OUT,
                                               Params.frame);
                     else
                        if (diaryType == diaryType_FITTING)
                           new ProcessActionEmail(0,
                                                  jobID,
                                                  appointmentID,
                                                  ActionEmail.action_INSTALLATION_DATE,
                                                  Params.frame);
      }
      catch (Exception ex)
      {
         throw ex;
      }

      // After a successful save the row exists, so later modified and checkMand calls compare
      // against it.
      foundAppointment = true;

      return appointmentID;
   }

   /**
    * Check if changes have been made to this appointment.
    *
    * @return true if changes found or false if no changes found.
    */
   public boolean modified()
   {
      // These defaults describe a new, untouched appointment. When no stored row exists, the form
      // is compared against these values instead.
      boolean modifiedFlag = false;
      int appointmentType = 0;
      int allocatedToEmployeeID = 0;
      LightDateTimeField appointmentDateTime = new LightDateTimeField ();
      LightDateTimeField appointmentDatim = new LightDateTimeField ();
      LightDateTimeField createdDateTime = new LightDateTimeField ();
      LightDateTimeField createdDatim = new LightDateTimeField ();
      String createdByUserID = "";
      int appointmentSourceID = 0;
      long recommendedByCustomerID = 0;
      int rectificationTypeID = 0;
      int secondFitTypeID = 0;
      boolean walkIn = false;
      boolean phoneCall = true;
      int appointmentColour = 0;
      float duration = 0.0f;
      boolean includeSaturday = false;
      boolean includeSunday = false;
      String estimatedDuration = "";
      boolean reVisit = false;
      String notes = "";

      appointmentDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                            Params.timeDelimiter,
                                            Params.dateTimeDBFormat);
      appointmentDatim.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                         Params.timeDelimiter,
                                         Params.dateTimeDBFormat);
      createdDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                        Params.timeDelimiter,
                                        Params.dateTimeDBFormat);
      createdDatim.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                     Params.timeDelimiter,
                                     Params.dateTimeDBFormat);

      LightDateField date = new LightDateField ();

      date.setDisplayFormat (Params.dateFormat, Params.dateDelimiter,
                             Params.dateDBFormat);

      // Builds the current form values the same way save does, including the 09:00 and 12:00
      // mapping for AM and PM; errors leave them blank.
      try
      {
         if (diaryType == diaryType_FITTING)
         {
            if (appointmentTime.getSelectedIndex () == 1)
               try
               {
                  appointmentDatim.setDateTime (appointmentDate.getText () +
                                                " 09:00:00");
               }
               catch (Exception ex)
               {
               }
            else
               if (appointmentTime.getSelectedIndex () == 2)
                  try
                  {
                     appointmentDatim.setDateTime (appointmentDate.getText () +
                                                   " 12:00:00");
                  }
                  catch (Exception ex)
                  {
                  }
         }
         else
            appointmentDatim.setDateTime (appointmentDate.getText () + " " +
                                          appointmentTime.getSelectedItem () +
                                          ":00");

         if (createdDate.getSelectedDateAsText ()
                        .equals (""))
            date.setDate (Params.getCurrentDate ());
         else
            date.setDate (createdDate.getSelectedDate ());

         createdDatim.setDateTime (date.getText () + " " +
                                   createdTime.getSelectedItem () +
                                   ":00");
      }
      catch (Exception ex)
      {
      }

      // The stored row is read only for an existing appointment. A new appointment with a
      // filled-in date therefore always differs from the blank defaults.
      if (foundAppointment)
      {
         String query =
                      " select Type,        " + "AppointmentDateTime,        " +
                      "AllocatedToEmployeeID,        " +
                      "CreatedDateTime,        " + "CreatedByUserID,        " +
                      "AppointmentSourceID,        " +
                      "RecommendedByCustomerID,        " +
                      "RectificationTypeID,        " +
                      "SecondFitTypeID,        " +
                      "WalkInOrPhoneCall,        " + "AppointmentColour,        " +
                      "Duration,        " + "IncludeSaturday,        " +
                      "IncludeSunday,        " + "EstimatedDuration,        " +
                      "ReVisit,        " + "Notes " + "from   tblAppointment " +
                      "where  ID = " + appointmentID;

         try
         {
            ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                                query);

            if (resultSet.next ())
            {
               appointmentType = resultSet.getInt (1);
               appointmentDateTime.setDateTime (resultSet.getTimestamp (2));
               allocatedToEmployeeID = resultSet.getInt (3);
               createdDateTime.setDateTime (resultSet.getTimestamp (4));
               createdByUserID = resultSet.getString (5);
               appointmentSourceID = resultSet.getInt (6);
               recommendedByCustomerID = resultSet.getLong (7);
               rectificationTypeID = resultSet.getInt (8);
               secondFitTypeID = resultSet.getInt (9);

               String walkInOrPhoneCall = resultSet.getString (10);

               appointmentColour = resultSet.getInt (11);
               duration = resultSet.getFloat (12);

               String inclSaturday = resultSet.getString (13);
               String inclSunday = resultSet.getString (14);
               estimatedDuration = resultSet.getString (15);
               String revisit = resultSet.getString (16);

               notes = resultSet.getString (17);

               if ((walkInOrPhoneCall != null) &&
                   walkInOrPhoneCall.equals ("W"))
               {
                  walkIn = true;
                  phoneCall = false;
               }
               else
               {
                  phoneCall = true;
                  walkIn = false;
               }

               if (createdByUserID != null)
                  createdByUserID = createdByUserID.trim ();
               else
                  createdByUserID = "";

               if (estimatedDuration != null)
                  estimatedDuration = estimatedDuration.trim ();
               else
                  estimatedDuration = "";

               if (notes != null)
                  notes = notes.trim ();
               else
                  notes = "";

               if ((inclSaturday != null) && inclSaturday.equals ("T"))
                  includeSaturday = true;

               if ((inclSunday != null) && inclSunday.equals ("T"))
                  includeSunday = true;

               if ((revisit != null) && revisit.equals ("T"))
                  reVisit = true;
            }

            resultSet.close ();
         }
         catch (Exception ex)
         {
            // A failed read reports no changes.
            return false;
         }
      }

      // Each field is compared separately; any single difference marks the appointment as
      // modified.
      if (appointmentType != this.appointmentType)
         modifiedFlag = true;

      if (! appointmentDateTime.getText ()
                               .equals (appointmentDatim.getText ()))
         modifiedFlag = true;

      if (allocatedToEmployeeID !=
          getEmployeeID ( (String) allocatedToEmployee.getSelectedItem ()))
         modifiedFlag = true;

      if (! createdDateTime.getText ()
                           .equals (createdDatim.getText ()))
         modifiedFlag = true;

      if (! createdByUserID.equals (getUserID ( (String) createdBy.getSelectedItem ())))
         modifiedFlag = true;

      if (appointmentSourceID !=
          getAppointmentSourceID ( (String) appointmentSource.getSelectedItem ()))
         modifiedFlag = true;

      if (recommendedByCustomerID != this.recommendedByCustomerID)
         modifiedFlag = true;

      if (rectificationTypeID !=
          getRectificationTypeID ( (String) rectificationType.getSelectedItem ()))
         modifiedFlag = true;

      if (secondFitTypeID !=
          getSecondFitTypeID ( (String) secondFitType.getSelectedItem ()))
         modifiedFlag = true;

      if (walkIn != this.walkIn.isSelected ())
         modifiedFlag = true;

      if (phoneCall != this.phoneCall.isSelected ())
         modifiedFlag = true;

      if (appointmentColour != this.appointmentColour.getSelectedIndex ())
         modifiedFlag = true;

      if (duration != ( ( (Float) appointmentDuration.getValue ()).floatValue ()))
         modifiedFlag = true;

      if (includeSaturday != this.includeSaturday.isSelected ())
         modifiedFlag = true;

      if (includeSunday != this.includeSunday.isSelected ())
         modifiedFlag = true;

      // Text fields are compared after trimming, matching how find trims them on load.
      if (! estimatedDuration.equals (this.estimatedDuration.getText ()
                                                            .trim ()))
         modifiedFlag = true;

      if (reVisit != this.reVisit.isSelected ())
         modifiedFlag = true;

      if (! notes.equals (this.notes.getText ()
                                    .trim ()))
         modifiedFlag = true;

      // Changes inside the job or the room selection also count.
      if (job.modified ())
         modifiedFlag = true;

      if (fittingAppointmentRooms.modified ())
         modifiedFlag = true;

      return modifiedFlag;
   }

   /**
    * This adds a key listener to the appointment panel.
    *
    * @param l the key listener.
    */
   @Override
   public void addKeyListener(KeyListener l)
   {
      // Forwards the listener to each input control, so keys pressed in any field reach it. super
      // is not called, so the panel itself is not registered.
      appointmentTime.addKeyListener (l);
      surveyRectificationTakeOutAppointmentType.addKeyListener (l);
      allocatedToEmployee.addKeyListener (l);
      createdDate.addKeyListener (l);
      createdTime.addKeyListener (l);
      createdBy.addKeyListener (l);
      appointmentSource.addKeyListener (l);
      rectificationType.addKeyListener (l);
      secondFitType.addKeyListener (l);
      walkIn.addKeyListener (l);
      phoneCall.addKeyListener (l);
      appointmentColour.addKeyListener (l);
      appointmentDuration.addKeyListener (l);
      estimatedDuration.addKeyListener (l);
      reVisit.addKeyListener (l);
      notes.addKeyListener (l);
      job.addKeyListener (l);
      fittingAppointmentRooms.addKeyListener (l);
   }

   /**
    * This deletes an appointment from the database.
    */
   public static void deleteAppointment(long appointmentID,
                                        boolean cancelJob) throws Exception
   {
      // Deletes the appointment's room links and then the appointment, committing the "db"
      // connection or rolling it back on any failure.
      try
      {
         String query;

         // When the job is being cancelled, the linked job is read first, because the appointment
         // row is about to be deleted.
         if (cancelJob)
         {
            // Get details of the appointment for the purpose of
            // cancelling the original job.

            long jobID = 0;
            boolean reVisit = false;

            query =
                  " select JobID,        " + "ReVisit " +
                  "from   tblAppointment " + "where  ID = " + appointmentID;

            ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                                query);

            if (resultSet.next ())
            {
               jobID = resultSet.getLong (1);

               String revisit = resultSet.getString (2);

               if ((revisit != null) && revisit.equals ("T"))
                  reVisit = true;
            }

            resultSet.close ();

            // Update the original job (if not a re-visit)

            if ((jobID > 0) && (! reVisit))
            {
               String update =
                             " update tblJob set    " + "Type = " +
                             2 + " " + "where  ID = " +
                             jobID;

               DatabaseManager.executeUpdate ("db_statement",
                                              update);
            }
         }

         // Delete any rooms for the appointment

         query =
               " delete from tblAppointmentJobRoom " + "where  AppointmentID = " +
               appointmentID;

         DatabaseManager.executeUpdate ("db_statement",
                                        query);

         // Delete the appointment

         query = " delete from tblAppointment " + "where  ID = " +
                 appointmentID;
         DatabaseManager.executeUpdate ("db_statement",
                                        query);

         DatabaseManager.commit ("db");
      }
      catch (Exception ex)
      {
         try
         {
            DatabaseManager.rollback ("db");
         }
         catch (Exception ey)
         {
         }

         throw ex;
      }
   }

   /**
    * The dialog has just closed so set the focus to the parent panel.
    */
   public void dialogClosed()
   {
      // Focus returns to this panel after a child dialog closes.
      requestFocus ();
   }

   /**
    * A job has been chosen so fill in the job details.
    */
   public void jobChosen(Long jobID)
   {
      // Unboxes the chosen job ID. Non-design diaries then load that job's rooms for this
      // appointment.
      this.jobID = jobID;

      if (diaryType != diaryType_DESIGN)
         fittingAppointmentRooms.find (appointmentID, this.jobID);

      // Get the driving from addresses again

      try
      {
         // Origins are rebuilt because the chosen job brings its own designer or fitters.
         getDrivingFromAddresses ();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error",
                                        JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * This callback method is called by the Job panel to check if a job has been
    * selected.
    */
   public void chooseJobClosed() throws Exception
   {
      // A job is required outside the design diary, so closing the chooser without one tells the
      // user and cancels the appointment through the parent.
      if (jobID == 0)
      {
         JOptionPane.showMessageDialog (parentFrame,
                                        "You must select a job for the appointment",
                                        "Error", JOptionPane.ERROR_MESSAGE);
         cancelAppointment ();
      }
   }

   /**
    * The designer for the associated job has been changed.
    */
   public void designerChanged() throws Exception
   {
      // The designer's home is one of the driving origins, so the list is rebuilt.
      getDrivingFromAddresses ();
   }

   /**
    * The fitters for the associated job have been changed.
    */
   public void fittersChanged() throws Exception
   {
      // Each fitter's home is one of the driving origins, so the list is rebuilt.
      getDrivingFromAddresses ();
   }

   /**
    * This returns the appointment date.
    */
   public String getAppointmentDate()
   {
      // Returns the picker date as text in Params.dateFormat. A failed conversion is ignored and
      // the field's text is returned as it stands.
      LightDateField d = new LightDateField ();

      d.setDisplayFormat (Params.dateFormat, Params.dateDelimiter,
                          Params.dateDBFormat);

      try
      {
         d.setDate (appointmentDate.getSelectedDate ());
      }
      catch (Exception ex)
      {
      }

      return d.getText ();
   }

   /**
    * This returns the appointment duration.
    */
   public Float getAppointmentDuration()
   {
      // Always a Float, because the spinner model was built from Float values.
      return ((Float) appointmentDuration.getValue ());
   }

   /**
    * This returns Boolean.TRUE if include saturday is true.
    */
   public Boolean getAppointmentInclSaturday()
   {
      // Exposes the Saturday box state as a Boolean object.
      return (Boolean.valueOf (includeSaturday.isSelected ()));
   }

   /**
    * This returns Boolean.TRUE if include sunday is true.
    */
   public Boolean getAppointmentInclSunday()
   {
      // Exposes the Sunday box state as a Boolean object.
      return (Boolean.valueOf (includeSunday.isSelected ()));
   }

   /**
    * This returns the designer employee ID.
    */
   public int getDesignerEmployeeID()
   {
      // Passed through from the job panel.
      return (job.getDesignerEmployeeID ());
   }

   /**
    * This returns the appointment summary.
    */
   public String getAppointmentSummary() throws Exception
   {
      // Get the appointment details

      String appointmentTime = "";

      // Non-fitting times are reformatted for display, e.g. "14:30" becomes "2:30 PM". Fitting
      // summaries carry no time.
      if (diaryType != diaryType_FITTING)
      {
         SimpleDateFormat appointmentTimeFormat = new SimpleDateFormat ("h:mm a");
         LightDateTimeField appointmentTim = new LightDateTimeField ();

         appointmentTim.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                          Params.timeDelimiter,
                                          Params.dateTimeDBFormat);

         if (! this.appointmentTime.getSelectedItem ()
                                   .equals (""))
            try
            {
               appointmentTim.setValidateField (false);
               appointmentTim.setDateTime (appointmentDate.getText () + " " +
                                           this.appointmentTime.getSelectedItem () +
                                           ":00");
            }
            catch (Exception ex)
            {
            }

         appointmentTime =
                         appointmentTimeFormat.format (appointmentTim.getDateTime ()
                                                                     .getTime ());
      }

      // The customer name and town come from the loaded job.
      String customerName = job.getCustomerName ();
      String addressTown = "";

      if (job.getAddress ()
             .getTown () != null)
         addressTown = job.getAddress ()
                          .getTown ();

      String designerName = "";

      String employeeName = "";

      // The person shown depends on the diary: the designer for design, the forenames of every
      // fitter on the appointment's rooms joined with ", " for fitting, or the allocated employee
      // for survey types.
      if (diaryType == diaryType_DESIGN)
         designerName = job.getDesigner ();
      else
         if (diaryType == diaryType_FITTING)
         {
            // Get the fitters for all rooms

            String query2 =
                          " select tblEmployee.Forenames,        " +
                          "tblEmployee.Surname " + "from   tblEmployee,        " +
                          "tblJobRoomFitter,        " +
                          "tblAppointmentJobRoom " +
                          "where  tblEmployee.ID = tblJobRoomFitter.FitterEmployeeID " +
                          "and    tblJobRoomFitter.JobID = tblAppointmentJobRoom.JobID " +
                          "and    tblJobRoomFitter.RoomID = tblAppointmentJobRoom.RoomID " +
                          "and    tblAppointmentJobRoom.AppointmentID = " +
                          appointmentID;

            try
            {
               ResultSet resultSet2 = DatabaseManager.executeQuery ("db_statement2",
                                                                    query2);

               while (resultSet2.next ())
               {
                  String employeeForenames = resultSet2.getString (1);

                  // The surname is read but left out, so fitters appear by forename only.
                  resultSet2.getString (2);

                  if (! employeeName.equals (""))
                     employeeName = employeeName + ", ";

                  employeeName = employeeName + employeeForenames;
               }

               resultSet2.close ();
            }
            catch (Exception ex)
            {
               throw ex;
            }
         }
         else
            if ( ( (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_SURVEY) ||
                  (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_RECTIFICATION) ||
                  (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_TAKEOUT) ||
                  (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_SECOND_FIT) ||
                  (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_DELIVERY) ||
                  (surveyRectificationTakeOutAppointmentType.getSelectedIndex () == surveyRectificationTakeOutAppointmentType_COLLECTION)) &&
                  (allocatedToEmployee.getSelectedIndex () > 0))
               employeeName = (String) allocatedToEmployee.getSelectedItem ();

      String jobReference = "";

      if (job != null)
         jobReference = job.getReference ();

      // Design re-visits are flagged in the summary's time text.
      if ((diaryType == diaryType_DESIGN) && reVisit.isSelected ())
         appointmentTime = appointmentTime + " (Re-visit)";

      // Format the appointment summary

      String appointmentSummary =
                                Params.formatAppointment (false,
                                                          diaryType,
                                                          appointmentType,
                                                          appointmentTime,
                                                          estimatedDuration.getText (),
                                                          designerName,
                                                          employeeName,
                                                          customerName,
                                                          addressTown,
                                                          jobReference);

      return appointmentSummary;
   }

   /**
    * This returns the appointment colour.
    */
   public int getAppointmentColour()
   {
      return appointmentColour.getSelectedIndex ();
   }

   /**
    * This calculates and returns the diary row.
    */
   private int getDiaryRow() throws Exception
   {
      // Keeps the current row unless a fitting appointment clashes there. Design and survey
      // appointments are returned on their row unchanged.
      int diaryRow = this.diaryRow;

      if (diaryType == diaryType_FITTING)
      {
         Vector<DiaryAppointmentDate> appointmentDates = new Vector<DiaryAppointmentDate> ();
         LightDateField appointmentDate = new LightDateField ();

         appointmentDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter,
                                           Params.dateDBFormat);
         appointmentDate.setDate (this.appointmentDate.getSelectedDate ());

         String appointmentAMPM;

         appointmentAMPM = (String) appointmentTime.getSelectedItem ();

         float duration = 0.0f;

         duration = ( (Float) appointmentDuration.getValue ())
                                                 .floatValue ();

         // For each half day for the appointment duration

         int numHalfDays = (int) (duration / 0.5f);

         for (int i = 0; i < numHalfDays; i++)
         {
            // Add the duration

            appointmentDates.addElement (new DiaryAppointmentDate (appointmentDate.getText (),
                                                                   appointmentAMPM));

            // Get the next half day

            if (appointmentAMPM.equals ("AM"))
               appointmentAMPM = "PM";
            else
            {
               Calendar c = appointmentDate.getDate ();

               c.add (Calendar.DATE, 1);

               if ((c.get (Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) &&
                   (! includeSaturday.isSelected ()))
                  c.add (Calendar.DATE, 1);

               if ((c.get (Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) && (! includeSunday.isSelected ()))
                  c.add (Calendar.DATE, 1);

               appointmentDate.setDate (c);

               appointmentAMPM = "AM";
            }
         }

         // Check if there is a conflict with the other appointments at the
         // current row

         appointmentDate.setDate (this.appointmentDate.getSelectedDate ());

         // Slots already taken on the current row, built from other fitting appointments starting
         // within the 14-day window.
         Vector<DiaryAppointmentDate> otherAppointmentDates = getAppointmentDates (appointmentDate,
                                                                                   this.diaryRow);

         boolean conflict = false;

         // For each appointment date

         for (int i = 0; i < appointmentDates.size (); i++)
         {
            DiaryAppointmentDate appDate =
                                         appointmentDates.elementAt (i);

            // For each existing appointment date

            for (int j = 0; j < otherAppointmentDates.size (); j++)
            {
               DiaryAppointmentDate otherAppDate =
                                                 otherAppointmentDates.elementAt (j);

               // Check for a conflict

               if (otherAppDate.getDate ()
                               .equals (appDate.getDate ()) &&
                   otherAppDate.getAMPM ()
                               .equals (appDate.getAMPM ()))
               {
                  conflict = true;
                  break;
               }
            }
         }

         // Rows 0 to 39 other than the current row are tried in order, and the first row with no
         // clash wins. If every row clashes, the original row is kept.
         if (conflict)
         {
            // Check if there is a diary row with no conflict

            // For each diary row

            for (int row = 0; row < 40; row++)
            {
               if (row != this.diaryRow)
               {
                  // Reset before every row, since the previous getAppointmentDates call advanced
                  // the date.
                  appointmentDate.setDate (this.appointmentDate.getSelectedDate ());
                  otherAppointmentDates = getAppointmentDates (appointmentDate,
                                                               row);
                  conflict = false;

                  // For each appointment date

                  for (int i = 0; i < appointmentDates.size (); i++)
                  {
                     DiaryAppointmentDate appDate =
                                                  appointmentDates.elementAt (i);

                     // For each existing appointment date

                     for (int j = 0; j < otherAppointmentDates.size (); j++)
                     {
                        DiaryAppointmentDate otherAppDate =
                                                          otherAppointmentDates.elementAt (j);

                        // Check for a conflict

                        if (otherAppDate.getDate ()
                                        .equals (appDate.getDate ()) &&
                            otherAppDate.getAMPM ()
                                        .equals (appDate.getAMPM ()))
                        {
                           conflict = true;
                           break;
                        }
                     }
                  }

                  // Found a row with no conflict

                  if (! conflict)
                  {
                     diaryRow = row;
                     break;
                  }
               }
            }
         }
      }

      return diaryRow;
   }

   /**
    * This retrieves and returns the diary appointment dates from the database.
    */
   private Vector<DiaryAppointmentDate> getAppointmentDates(LightDateField appointmentDate,
                                                            int diaryRow) throws Exception
   {
      // Lists the half-day slots of other fitting appointments on one diary row that start within
      // about 14 days of the given date, each expanded with its own weekend flags. The given date
      // field is overwritten while expanding, so callers reset it before reuse.
      Vector<DiaryAppointmentDate> appointmentDates = new Vector<DiaryAppointmentDate> ();
      LightDateTimeField fromDatetime = new LightDateTimeField ();
      LightDateTimeField toDatetime = new LightDateTimeField ();

      fromDatetime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                     Params.timeDelimiter, Params.dateTimeDBFormat);
      toDatetime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter,
                                   Params.timeDelimiter, Params.dateTimeDBFormat);

      // Go back/forward 14 days

      Calendar from = Calendar.getInstance ();

      from.setTime (appointmentDate.getDate ()
                                   .getTime ());
      from.set (Calendar.HOUR,
                0);
      from.set (Calendar.MINUTE,
                0);
      from.set (Calendar.SECOND,
                0);
      from.set (Calendar.MILLISECOND,
                0);
      from.add (Calendar.DATE,
                -14);

      Calendar to = Calendar.getInstance ();

      to.setTime (appointmentDate.getDate ()
                                 .getTime ());
      to.set (Calendar.HOUR,
              23);
      to.set (Calendar.MINUTE,
              59);
      to.set (Calendar.SECOND,
              59);
      to.set (Calendar.MILLISECOND,
              0);
      to.add (Calendar.DATE,
              14);

      fromDatetime.setDateTime (from);
      toDatetime.setDateTime (to);

      LightDateTimeField appointmentDateTime = new LightDateTimeField ();

      appointmentDateTime.setDisplayFormat (Params.dateTimeFormat,
                                            Params.dateDelimiter,
                                            Params.timeDelimiter,
                                            Params.dateTimeDBFormat);

      String appointmentAMPM = "";
      boolean includeSaturday = false;
      boolean includeSunday = false;
      // Excludes this appointment and any non-fitting rows, and orders the results by start time.
      String query =
                   " select ID,        " +
                   "AppointmentDateTime,        " + "Duration,        " +
                   "IncludeSaturday,        " + "IncludeSunday " +
                   "from   tblAppointment " + "where  ID != " + appointmentID +
                   " " + "and    Type = " + appointmentType_FITTING + " " +
                   "and    AppointmentDateTime between " +
                   fromDatetime.getDBQueryDateTime () +
                   "                            and " +
                   toDatetime.getDBQueryDateTime () + " " +
                   "and    DiaryRow = " + diaryRow + " " +
                   "order by AppointmentDateTime";

      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery ("db_statement",
                                                             query);

         while (resultSet.next ())
         {
            resultSet.getLong (1);

            appointmentDateTime.setDateTime (resultSet.getTimestamp (2));

            float appointmentDuration = resultSet.getFloat (3);
            String inclSaturday = resultSet.getString (4);
            String inclSunday = resultSet.getString (5);

            appointmentDate.setDate (appointmentDateTime.getDateTime ()
                                                        .getTime ());

            if (appointmentDateTime.getDateTime ()
                                   .get (Calendar.AM_PM) == Calendar.AM)
               appointmentAMPM = "AM";
            else
               if (appointmentDateTime.getDateTime ()
                                      .get (Calendar.AM_PM) == Calendar.PM)
                  appointmentAMPM = "PM";

            // Each stored appointment skips only the weekend days it did not include when it was
            // saved.
            includeSaturday = (inclSaturday != null) && inclSaturday.equals ("T");

            includeSunday = (inclSunday != null) && inclSunday.equals ("T");

            // Same half-day expansion as getDiaryRow, so both sides of the clash comparison use
            // the same slot rules.
            int numHalfDays = (int) (appointmentDuration / 0.5f);

            for (int i = 0; i < numHalfDays; i++)
            {
               // Add the duration

               appointmentDates.addElement (new DiaryAppointmentDate (appointmentDate.getText (),
                                                                      appointmentAMPM));

               // Get the next half day

               if (appointmentAMPM.equals ("AM"))
                  appointmentAMPM = "PM";
               else
               {
                  Calendar c = appointmentDate.getDate ();

                  c.add (Calendar.DATE, 1);

                  if ((c.get (Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) && (! includeSaturday))
                     c.add (Calendar.DATE, 1);

                  if ((c.get (Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) && (! includeSunday))
                     c.add (Calendar.DATE, 1);

                  appointmentDate.setDate (c);

                  appointmentAMPM = "AM";
               }
            }
         }

         resultSet.close ();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      return (appointmentDates);
   }

   /**
    * This is an inner class for the diary appointment dates.
    */
   class DiaryAppointmentDate
   {
      /**
       * Date text in Params.dateFormat. Slots are compared by this text, so both sides must use
       * the same format.
       */
      private String appointmentDate;
      /**
       * Either "AM" or "PM" when built by getDiaryRow or getAppointmentDates.
       */
      private String appointmentAMPM;

      DiaryAppointmentDate()
      {
      }

      /**
       * Pairs one diary day with its half, forming the unit compared when looking for diary-row
       * clashes.
       */
      DiaryAppointmentDate(String appointmentDate, String appointmentAMPM)
      {
         this.appointmentDate = appointmentDate;
         this.appointmentAMPM = appointmentAMPM;
      }

      public String getDate()
      {
         return appointmentDate;
      }

      public String getAMPM()
      {
         return appointmentAMPM;
      }
   }
}
