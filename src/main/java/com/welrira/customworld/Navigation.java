/*
 * Builds the main window's navigation: a card panel that holds every registered screen, plus the
 * menus, tool bar and status bar, and the shared actions they fire. Menu items either open a
 * dialog or call navigateTo. navigateTo clears the current screen, asking to save if it reports
 * changes, then switches card, enables that screen's actions and runs its init method. Each action
 * method finds a public method by name on the current screen object through reflection and calls
 * it, so a screen supports clear, find, save or delete just by declaring that method. Save and
 * delete then commit or roll back the "db" connection.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.PasteAction;
import com.welrira.utils.SaveOutput;
import com.welrira.utils.SelectAllAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * All navigation state lives in instance fields. The actions, status fields and configurable menu
 * vectors are public, so any code holding this object can enable an action, write status text or
 * read the recorded menu paths.
 */
public class Navigation {
	/**
	 * Card container for every screen object. Cards are named with the same keys as
	 * applicationScreens, and showScreen switches between them by that key, so a key and its card
	 * name must never differ.
	 */
	private JPanel navigationPanel = new JPanel ();
	/**
	 * Built by createMenuBar and returned by getMenuBar; it stays null until the constructor
	 * reaches that step.
	 */
	private JMenuBar menuBar = null;
	/**
	 * Built by createToolBar. Its buttons share the action objects with the menus, so they follow
	 * whatever setEnabledActions decides.
	 */
	private JToolBar toolBar = null;
	/**
	 * Built by createStatusBar; it holds the status message, user ID, user type and environment
	 * fields.
	 */
	private JToolBar statusBar = null;
	private CardLayout navigationLayout = new CardLayout ();
	/**
	 * Object that every reflective action call targets. It is set only in showScreen and is null
	 * before the first screen is shown, which is why each action method begins with a null check.
	 */
	private Object currentScreen;
	/**
	 * The ApplicationScreen record for currentScreen, kept so callers can read its title, help
	 * page or action list through getCurrentApplicationScreen.
	 */
	private ApplicationScreen currentApplicationScreen;
	/**
	 * Key of the visible screen in applicationScreens. screenHelpAction and refreshEnabledActions
	 * read it, and showScreen pushes its old value when asked to stack the screen it replaces.
	 */
	private String thisScreen;
	/**
	 * Back stack of screen keys that actionClose pops. navigateTo with addToStack true resets it
	 * to just "Title" after showScreen has pushed, so after any menu navigation it holds exactly
	 * one entry.
	 */
	private Vector<String> screenStack = new Vector<String> ();
	/**
	 * Registry of screens, keyed by the names passed to navigateTo, showScreen, setEnabledActions
	 * and getScreenHelpURL. A lookup with an unregistered key returns null. A Hashtable does not
	 * keep insertion order, so loops over it visit screens in no set order.
	 */
	private Hashtable<String,ApplicationScreen> applicationScreens = new Hashtable<String,ApplicationScreen> ();
	
	/**
	 * Each action is shared by its menu item and its tool button, so one setEnabled call changes
	 * both. setEnabledActions switches these on and off for each screen.
	 */
	public AbstractAction closeAction;
	public AbstractAction clearAction;
	public AbstractAction clearFilterAction;
	public AbstractAction findAction;
	public AbstractAction saveAction;
	public AbstractAction printAction;
	public AbstractAction printPreviewAction;
	public AbstractAction addAction;
	public AbstractAction deleteAction;
	public AbstractAction helpContentsAction;
	public AbstractAction screenHelpAction;
	public AbstractAction exportToExcelAction;
	public AbstractAction chartAction;
	public AbstractAction emailAction;
	/**
	 * Text editing actions built in createActions. setEnabledActions never touches them, so screen
	 * changes leave their enabled state alone.
	 */
	public ClearAllAction clearAllAction;
	public SelectAllAction selectAllAction;
	public CutAction cutAction;
	public CopyAction copyAction;
	public PasteAction pasteAction;
	
	/**
	 * Status bar fields, public so other classes can write to them. setStatus writes statusMessage
	 * with a leading space.
	 */
	public TextField statusMessage = new TextField ();
	public TextField userId = new TextField ();
	public TextField userType = new TextField ();
	public TextField environment = new TextField ();
	
	/**
	 * Security toggle in the Setup > Security menu. createSecurityMenu loads its state from
	 * Params.securityEnabled, and its listener saves the state back.
	 */
	public JCheckBoxMenuItem securityEnabledMenuOption = new JCheckBoxMenuItem ("Enable security", false);
	/**
	 * Holds one entry per item passed to setMenuItemAccelerator: a three-element vector of path,
	 * menu name and item name. createMenuBar recreates it empty at the start, so it is null before
	 * that method runs.
	 */
	public Vector<Object> configurableAcceleratorMenuItems = null;
	/**
	 * Holds the same three-element records as configurableAcceleratorMenuItems, one per item
	 * passed to setMenuItemAccess. The raw inner Vector holds Object values.
	 */
	public Vector<Vector> configurableAccessMenuItems = null;
	/**
	 * Help topic records added by setMenuItemHelp, one per menu item given a help page.
	 * createMenuBar also recreates this vector.
	 */
	public Vector<MenuItemHelpTopic> menuItemHelpTopics = null;
	
	/**
	 * The order of steps is required. Actions use the loaded icons. Screens store the action
	 * objects in their enabled lists, so screens built first would store nulls. Menus call
	 * getScreenHelpURL on registered screens. The card panel must exist before navigateTo shows
	 * "Title". That first navigation finds currentScreen null, so actionClear returns true without
	 * prompting.
	 */
	public Navigation () {
	  // Load icons
		Images.loadImages ();
	  // Create actions
	  createActions ();
	  // Create the screen objects
	  applicationScreens ();
	  // Create the menu bar
	  createMenuBar ();
	  // Create the toolbar
	  createToolBar ();
	  // Create the status toolbar
	  createStatusBar ();
	  // Create the navigation panel
	  createNavigationPanel ();
	  // Show the screen
	  navigateTo ("Title", false);
		}

  /**
   * Adds each registered screen object as a card named by its key. Every screen object is cast to
   * Component, so a screen class that is not an AWT component fails here with ClassCastException.
   */
  private void createNavigationPanel () {
  	// Create a card layout panel for the applications various screens
    navigationPanel.setLayout (navigationLayout);
    // Loop over all the screens
    Enumeration screens = applicationScreens.keys ();
    // Hashtable enumeration order decides which card is added first, and CardLayout shows the
    // first card until told otherwise. The constructor's navigateTo to "Title" then picks the
    // visible card by name.
    while (screens.hasMoreElements ()) {
	    String screenName = (String) screens.nextElement ();
	    // Get screen details
	    ApplicationScreen screen = applicationScreens.get (screenName);
      // Get the screen object
      Component screenObject = (Component) screen.getScreenObject ();
      // Position this screen in the panel
      navigationPanel.add (screenObject, screenName);
    	}
		}

  /**
   * Builds a white panel with the title image in the centre. BorderLayout with zero gaps lets the
   * label fill the whole panel.
   */
  private JPanel setupTitleScreen () {
    // Create a panel
    JPanel titlePanel = new JPanel ();
    // Set layout
    titlePanel.setLayout (new BorderLayout (0, 0));
    titlePanel.setBackground (Color.white);
    // Add the label
    titlePanel.add (new JLabel (Images.titleIcon), BorderLayout.CENTER);
    return titlePanel;
	  }

  /**
   * Registers every screen. Each ApplicationScreen bundles the screen object, the frame title
   * suffix, the help page and the actions enabled while it shows. Each screen object is created
   * once here and reused on every visit; navigateTo calls its clear and init methods rather than
   * building a new one. The keys are the only names navigateTo accepts, and they sometimes differ
   * from the titles.
   */
  private void applicationScreens () {
    // Title screen
    JPanel titlePanel = setupTitleScreen ();
    // The title screen has no help page and an empty action list, so while it shows, only help
    // contents stays enabled.
    ApplicationScreen titleScreen = new ApplicationScreen (titlePanel, "Custom World", null, new AbstractAction [] { });
    applicationScreens.put ("Title", titleScreen);
    // Menu accelerators
    ApplicationScreen menuAcceleratorsScreen = new ApplicationScreen (new MenuAccelerators (), "Menu Accelerators", "MenuAccelerators.html", new AbstractAction [] { closeAction, saveAction, screenHelpAction });
    // Menu Accelerators enables only close, save and screen help. Its key matches the one the Edit
    // > Menu shortcuts item navigates to.
    applicationScreens.put ("Menu Accelerators", menuAcceleratorsScreen);
    // User types
    ApplicationScreen userTypeScreen = new ApplicationScreen (new UserType (), "User Types", "UserType.html", new AbstractAction [] { closeAction, clearAction, findAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("User Types", userTypeScreen);
    // User details
    ApplicationScreen userDetailsScreen = new ApplicationScreen (new UserDetails (), "System Users", "UserDetails.html", new AbstractAction [] { closeAction, clearAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction });
    // The key "User Details" differs from the title "System Users" shown in the frame; menus and
    // help lookups use the key.
    applicationScreens.put ("User Details", userDetailsScreen);
    // Menu access
    ApplicationScreen menuAccessScreen = new ApplicationScreen (new MenuAccess (), "Menu Access", "MenuAccess.html", new AbstractAction [] { closeAction, clearAction, findAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Menu Access", menuAccessScreen);
    // Logged on users
    ApplicationScreen loggedOnUsersScreen = new ApplicationScreen (new LoggedOnUsers (), "Logged On Users", "LoggedOnUsers.html", new AbstractAction [] { closeAction, clearAction, findAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Logged On Users", loggedOnUsersScreen);
    // Parameter Details
    ApplicationScreen parameterDetailsScreen = new ApplicationScreen (new ParameterDetails (), "System Parameters", "SystemParameters.html", new AbstractAction [] { closeAction, saveAction, screenHelpAction });
    // Registered as "Parameter Details" and opened from Setup > System configuration. The separate
    // Setup > Parameters item opens a dialog instead of this screen.
    applicationScreens.put ("Parameter Details", parameterDetailsScreen);
    // Appointment configuration
    ApplicationScreen appointmentConfigurationScreen = new ApplicationScreen (new AppointmentConfiguration (), "Appointment Configuration", "DesignAppointmentConfiguration.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction });
    // This screen has clear filter and find but no clear action. Enabled actions come only from
    // this list, whatever methods the screen object declares.
    applicationScreens.put ("Appointment Configuration", appointmentConfigurationScreen);
    // Fitter availability
    ApplicationScreen fitterAvailabilityScreen = new ApplicationScreen (new FitterAvailability (), "Fitter Availability", "FitterAvailability.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Fitter Availability", fitterAvailabilityScreen);
    // Appointment source
    ApplicationScreen appointmentSourceScreen = new ApplicationScreen (new AppointmentSource (), "Appointment Source", "AppointmentSource.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Appointment Source", appointmentSourceScreen);
    // Rectification type
    ApplicationScreen rectificationTypeScreen = new ApplicationScreen (new RectificationType (), "Rectification Type", "RectificationType.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Rectification Type", rectificationTypeScreen);
    // Job status
    ApplicationScreen jobStatusScreen = new ApplicationScreen (new JobStatus (), "Job Status", "JobStatus.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Job Status", jobStatusScreen);
    // Ranges
    ApplicationScreen rangeScreen = new ApplicationScreen (new Range (), "Ranges", "Range.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Ranges", rangeScreen);
    // Range design
    ApplicationScreen rangeDesignScreen = new ApplicationScreen (new RangeDesign (), "Range Designs", "RangeDesign.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Range Designs", rangeDesignScreen);
    // Range color
    ApplicationScreen rangeColourScreen = new ApplicationScreen (new RangeColour (), "Range Colours", "RangeColour.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Range Colours", rangeColourScreen);
    // Holiday years
    ApplicationScreen holidayYearScreen = new ApplicationScreen (new HolidayYear (), "Holiday Years", "HolidayYears.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Holiday Years", holidayYearScreen);
    // Non-direct order item type
    ApplicationScreen nonDirectOrderItemTypeScreen = new ApplicationScreen (new NonDirectOrderItemType (), "Non-Direct Order Item Types", "NonDirectOrderItemType.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    // The key is singular while the title is plural; navigateTo and getScreenHelpURL must use the
    // singular key.
    applicationScreens.put ("Non-Direct Order Item Type", nonDirectOrderItemTypeScreen);
    // Non-direct order item
    ApplicationScreen nonDirectOrderItemScreen = new ApplicationScreen (new NonDirectOrderItem (), "Non-Direct Order Items", "NonDirectOrderItem.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Non-Direct Order Item", nonDirectOrderItemScreen);
    // Property types
    ApplicationScreen propertyTypeScreen = new ApplicationScreen (new PropertyType (), "Property Types", "PropertyType.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Property Types", propertyTypeScreen);
    // Survey reasons
    ApplicationScreen surveyReasonScreen = new ApplicationScreen (new SurveyReason (), "Survey Reasons", "SurveyReason.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Survey Reasons", surveyReasonScreen);
    // Second fit types
    ApplicationScreen secondFitTypeScreen = new ApplicationScreen (new SecondFitType (), "Second Fit Types", "SecondFitType.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Second Fit Types", secondFitTypeScreen);
    // Employees
    ApplicationScreen employeesScreen = new ApplicationScreen (new Employees (), "Employees", "Employees.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction });
    // Employees has no save action, so Save is greyed out while it shows. The same holds for
    // Timesheets, Jobs, Customers, Tasks, Suppliers and Supplier Invoices.
    applicationScreens.put ("Employees", employeesScreen);
    // Timesheets
    ApplicationScreen timesheetsScreen = new ApplicationScreen (new Timesheets (), "Timesheets", "Timesheets.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Timesheets", timesheetsScreen);
    // Employee timesheet entry
    ApplicationScreen timesheetEntryScreen = new ApplicationScreen (new EmployeeTimesheetEntry (), "Timesheet Entry", "TimesheetEntry.html", new AbstractAction [] { closeAction, saveAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Timesheet Entry", timesheetEntryScreen);
    // Holidays
    ApplicationScreen holidaysScreen = new ApplicationScreen (new Holidays (), "Holidays", "Holidays.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, addAction, deleteAction, saveAction, printPreviewAction, printAction, screenHelpAction });
    // Holidays is the only screen with both save and print actions. Print and print preview call
    // its print and printPreview methods through reflection.
    applicationScreens.put ("Holidays", holidaysScreen);
    // Reminders
    ApplicationScreen remindersScreen = new ApplicationScreen (new Reminders (), "Reminders", "Reminders.html", new AbstractAction [] { closeAction, screenHelpAction });
    // Reminders enables only close and screen help.
    applicationScreens.put ("Reminders", remindersScreen);
    // Standard letters
    ApplicationScreen standardLetterScreen = new ApplicationScreen (new StandardLetter (), "Standard Letters", "StandardLetter.html", new AbstractAction [] { closeAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Standard Letters", standardLetterScreen);
    // Design appointments
    ApplicationScreen designAppointmentsScreen = new ApplicationScreen (new AppointmentDiary (Appointment.diaryType_DESIGN), "Design Appointments", "DesignAppointments.html", new AbstractAction [] { closeAction, printPreviewAction, printAction, screenHelpAction });
    // AppointmentDiary is built twice with different diary types, which gives two independent
    // objects and two separate cards.
    applicationScreens.put ("Design Appointments", designAppointmentsScreen);
    // Fitting appointments
    ApplicationScreen fittingAppointmentsScreen = new ApplicationScreen (new FittingDiary (), "Fitting Appointments", "FittingAppointments.html", new AbstractAction [] { closeAction, printPreviewAction, printAction, screenHelpAction });
    applicationScreens.put ("Fitting Appointments", fittingAppointmentsScreen);
    // Survey / rectification / take out appointments
    ApplicationScreen surveyRectificationTakeOutAppointmentsScreen = new ApplicationScreen (new AppointmentDiary (Appointment.diaryType_SURVEY_RECTIFICATION_TAKEOUT), "Survey / Rectification / Take Out Appointments", "SurveyRectificationTakeOutAppointments.html", new AbstractAction [] { closeAction, printPreviewAction, printAction, screenHelpAction });
    // The key drops the slashes of the title; menus and help lookups must use this exact key.
    applicationScreens.put ("Survey Rectification Take Out Appointments", surveyRectificationTakeOutAppointmentsScreen);
    // Jobs
    ApplicationScreen jobsScreen = new ApplicationScreen (new Jobs (), "Jobs", "Jobs.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction });
    // Jobs is the one key that setEnabledActions checks again after enabling actions, to decide
    // delete from the user's access rights.
    applicationScreens.put ("Jobs", jobsScreen);
    // Customers
    ApplicationScreen customersScreen = new ApplicationScreen (new Customers (), "Customers", "Customers.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Customers", customersScreen);
    // Tasks
    ApplicationScreen tasksScreen = new ApplicationScreen (new Tasks (), "Tasks", "Tasks.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Tasks", tasksScreen);
    // Suppliers
    ApplicationScreen suppliersScreen = new ApplicationScreen (new Suppliers (), "Suppliers", "Suppliers.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction });
    applicationScreens.put ("Suppliers", suppliersScreen);
    // Supplier invoices
    ApplicationScreen supplierInvoicesScreen = new ApplicationScreen (new SupplierInvoices (), "Supplier Invoices", "SupplierInvoices.html", new AbstractAction [] { closeAction, clearFilterAction, findAction, addAction, deleteAction, screenHelpAction });
    // Last registration. A new screen needs an entry here; createNavigationPanel adds its card
    // from this map.
    applicationScreens.put ("Supplier Invoices", supplierInvoicesScreen);

		}
	
  /**
   * Creates every shared action. Each anonymous subclass only forwards to the matching action
   * method, so the behaviour lives in those methods. This method must run after Images.loadImages
   * and before applicationScreens, which stores these objects.
   */
  private void createActions () {
    // Setup the option close action
    closeAction = new AbstractAction ("Close", Images.closeIcon) {
      public void actionPerformed (ActionEvent e) {
        actionClose ();
      	}
      };
    // Setup the option clear action
    clearAction = new AbstractAction ("Clear", Images.clearIcon) {
      public void actionPerformed (ActionEvent e) {
        // Passes true, so actionClear first asks to save changes and only then clears.
        actionClear (true);
      	}
      };
    // Setup the option clear filter action
    clearFilterAction = new AbstractAction ("Clear filter", Images.clearFilterIcon) {
      public void actionPerformed (ActionEvent e) {
        actionClearFilter ();
        }
      };
    // Setup the option find action
    findAction = new AbstractAction ("Find", Images.findIcon) {
      public void actionPerformed (ActionEvent e) {
        actionFind ();
      	}
      };
    // Setup the option save action
    saveAction = new AbstractAction ("Save", Images.saveIcon) {
      public void actionPerformed (ActionEvent e) {
        actionSave ();
      	}
      };
    // Setup the option print action
    printAction = new AbstractAction ("Print", Images.printIcon) {
      public void actionPerformed (ActionEvent e) {
        actionPrint ();
      	}
      };
    // Setup the option print preview action
    printPreviewAction = new AbstractAction ("Print preview", Images.previewIcon) {
      public void actionPerformed (ActionEvent e) {
        actionPrintPreview ();
      	}
      };
    // Setup the option add action
    addAction = new AbstractAction ("Add record", Images.addIcon) {
      public void actionPerformed (ActionEvent e) {
        actionAdd ();
      	}
      };
    // Setup the option delete action
    deleteAction = new AbstractAction ("Delete record", Images.deleteIcon) {
      public void actionPerformed (ActionEvent e) {
        actionDelete ();
      	}
      };
    // Setup the option help contents action
    helpContentsAction = new AbstractAction ("Help topics", Images.helpContentsIcon) {
      public void actionPerformed (ActionEvent e) {
        // "Contents" skips the screen lookup in actionHelp and opens Help with a null URL.
        actionHelp ("Contents");
      	}
      };
    // Setup the option help using this screen action
    screenHelpAction = new AbstractAction ("Help using this screen", Images.screenHelpIcon) {
      public void actionPerformed (ActionEvent e) {
        // Reads thisScreen when the action is clicked, so help always follows the screen visible
        // at that moment.
        actionHelp (thisScreen);
      	}
      };
    // Setup the option export to excel action
    exportToExcelAction = new AbstractAction ("Export to Excel", Images.excelIcon) {
      public void actionPerformed (ActionEvent e) {
        actionExportToExcel ();
      	}
      };
    // Setup the option chart action
    chartAction = new AbstractAction ("Chart", Images.chartIcon) {
      public void actionPerformed (ActionEvent e) {
        actionChart ();
      	}
      };
    // Setup the option email action
    emailAction = new AbstractAction ("Email", Images.emailIcon) {
      public void actionPerformed (ActionEvent e) {
        actionEmail ();
      	}
      };
    // Common text editing actions
    cutAction = new CutAction (Images.cutIcon);
    copyAction = new CopyAction (Images.copyIcon);
    pasteAction = new PasteAction (Images.pasteIcon);
    clearAllAction = new ClearAllAction ();
    selectAllAction = new SelectAllAction ();
		}

  /**
   * Builds the whole menu bar. The three record vectors are replaced with new empty ones first,
   * because every setMenuItem call below appends to them. The two Params setup calls run before
   * any menu is built, ahead of the lookups that read Params.menuItemAccelerators and
   * Params.menuItemAccess. The eleven menus are then added in a fixed order.
   */
  public void createMenuBar () {
    JMenuItem menuItem = null;
    // Create vector to store details of configurable menu items
    configurableAcceleratorMenuItems = new Vector<Object> ();
    // Setup the menu items accelerators
    Params.setupMenuItemAccelerators ();
    // Create vector to store details of configurable menu items
    configurableAccessMenuItems = new Vector<Vector> ();
    // Setup the menu items access
    Params.setupMenuItemAccess ();
    // Create vector to store details of menu items help topics
    menuItemHelpTopics = new Vector<MenuItemHelpTopic> ();
    // Create the menu bar
    menuBar = new JMenuBar ();
    // Create the file menu
    JMenu fileMenu = createFileMenu ();
    // Create the edit menu
    JMenu editMenu = createEditMenu ();
    // Create the view menu
		JMenu viewMenu = createViewMenu ();
    // Setup menu
    JMenu setupMenu = createSetupMenu ();
    // Employees menu
    JMenu employeesMenu = createEmployeesMenu ();
    // Appointments menu
    JMenu appointmentsMenu = createAppointmentsMenu ();
    // Jobs menu
    JMenu jobsMenu = createJobsMenu ();
    // Suppliers menu
    JMenu suppliersMenu = createSuppliersMenu ();
    // Tasks menu
    JMenu tasksMenu = createTasksMenu ();
    // Reports menu
    JMenu reportsMenu = createReportsMenu ();
    // Create the help menu
    JMenu helpMenu = createHelpMenu ();
    // Check operating system and application look and feel and adjust menu color accordingly			
    if (Params.opSystem == 5 && Params.applicationLF == 1) {
    	// Create a panel to determine the background color of dialog panels
      Color menuColour = new JPanel ().getBackground (); 
      // Only for one combination of Params.opSystem and Params.applicationLF, the bar and each
      // top-level menu take the default background of a new JPanel, so they match dialog panels.
      menuBar.setBackground (menuColour);
      fileMenu.setBackground (menuColour);
      editMenu.setBackground (menuColour);
      viewMenu.setBackground (menuColour);
      setupMenu.setBackground (menuColour);
      employeesMenu.setBackground (menuColour);
      appointmentsMenu.setBackground (menuColour);
      jobsMenu.setBackground (menuColour);
      suppliersMenu.setBackground (menuColour);
      tasksMenu.setBackground (menuColour);
      reportsMenu.setBackground (menuColour);
      helpMenu.setBackground (menuColour);
    	}
    // Add the menu's to the menu bar
    menuBar.add (fileMenu);
    menuBar.add (editMenu);
    menuBar.add (viewMenu);
    menuBar.add (setupMenu);
    menuBar.add (employeesMenu);
    menuBar.add (appointmentsMenu);
    menuBar.add (jobsMenu);
    menuBar.add (suppliersMenu);
    menuBar.add (tasksMenu);
    menuBar.add (reportsMenu);
    menuBar.add (helpMenu);
		}
  
  /**
   * Action items in this menu get fixed keystrokes set directly on the item. They skip
   * setMenuItemAccelerator, so users cannot reassign them and they are not recorded as
   * configurable.
   */
  private JMenu createFileMenu () {
  	// File menu
    JMenuItem menuItem = null;
    JMenu fileMenu = new JMenu ("File");
    fileMenu.setMnemonic ('F');
    // Clear
    menuItem = fileMenu.add (clearAction);
    menuItem.setMnemonic ('L');
    // Ctrl+L clears, Ctrl+T clears the filter and Ctrl+F finds. When its action is disabled, the
    // menu item is disabled too, so its keystroke does nothing.
    menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_L, InputEvent.CTRL_MASK));
		// Clear filter
		menuItem = fileMenu.add (clearFilterAction);
		menuItem.setMnemonic ('T');
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_T, InputEvent.CTRL_MASK));
    // Find
    menuItem = fileMenu.add (findAction);
    menuItem.setMnemonic ('F');
    menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_F, InputEvent.CTRL_MASK));
		// Close
		menuItem = fileMenu.add (closeAction);
		menuItem.setMnemonic ('C');
		// Close uses Shift+Escape rather than a letter key.
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, InputEvent.SHIFT_MASK));
		fileMenu.add (new JSeparator ());
		// Save
		menuItem = fileMenu.add (saveAction);
		menuItem.setMnemonic ('S');
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_S, InputEvent.CTRL_MASK));
		// Print
		menuItem = fileMenu.add (printAction);
		menuItem.setMnemonic ('P');
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_P, InputEvent.CTRL_MASK));
		// Print preview
		menuItem = fileMenu.add (printPreviewAction);
		// Print preview gets a mnemonic but no accelerator, unlike Print's Ctrl+P.
		menuItem.setMnemonic ('W');
		fileMenu.add (new JSeparator ());
		// Database sub-menu
		menuItem = fileMenu.add (createDatabaseMenu (fileMenu.getText ()));
		menuItem.setIcon (Images.databaseIcon);
		fileMenu.add (new JSeparator ());
		// Utilities sub-menu
		menuItem = fileMenu.add (createUtilitiesMenu (fileMenu.getText ()));
		fileMenu.add (new JSeparator ());
		// exit the application
		menuItem = fileMenu.add ("Exit");
		menuItem.setMnemonic ('X');
		// Exit goes through neither the access check nor the configurable shortcut lookup, so it
		// is always enabled and always bound to Alt+F4.
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_F4, InputEvent.ALT_MASK));
		menuItem.addActionListener (new ActionListener () {
		  public void actionPerformed (ActionEvent e) {
		  	// AppExit ends the JVM, so nothing runs after it.
		  	AppExit ();
			  }
			});
		return fileMenu;
		}

  /**
   * Each item registers its shortcut, access and help records with the caller's menu as path
   * prefix, then opens its dialog on click. Constructing the dialog is the whole action.
   */
  private JMenu createDatabaseMenu (String parentMenu) {
    JMenuItem menuItem = null;
    JMenu databaseMenu = new JMenu ("Database");
    databaseMenu.setMnemonic ('D');
    // Export database
		menuItem = databaseMenu.add ("Export database");
		menuItem.setMnemonic ('E');
    // The record path here is "File|Database|Export database", while the accelerator lookup
    // matches only on "Database" and "Export database".
    setMenuItemAccelerator (menuItem, databaseMenu.getText (), menuItem.getText (), parentMenu);
    // For a non-SYSTEM user this item stays disabled unless Params.menuItemAccess lists Database
    // with Export database.
    setMenuItemAccess (menuItem, databaseMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("ExportDatabase.html", databaseMenu.getText (), menuItem.getText (), parentMenu);
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new ExportDatabaseDialog ();
	      }
	    });
    // Import database
		menuItem = databaseMenu.add ("Import database");
		menuItem.setMnemonic ('I');
    setMenuItemAccelerator (menuItem, databaseMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, databaseMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("ImportDatabase.html", databaseMenu.getText (), menuItem.getText (), parentMenu);
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new ImportDatabaseDialog ();
	      }
	    });
    databaseMenu.add (new JSeparator ());
		// Delete database
		menuItem = databaseMenu.add ("Clear down database");
		menuItem.setMnemonic ('C');
    setMenuItemAccelerator (menuItem, databaseMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, databaseMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("DeleteDatabase.html", databaseMenu.getText (), menuItem.getText (), parentMenu);
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	// Clear down opens its own dialog; this handler asks for no confirmation itself.
	    	new DeleteDatabaseDialog ();
	      }
	    });  
  	return databaseMenu;
		}

  /**
   * Items in this menu pass null instead of parentMenu, so their paths start at "Utilities", for
   * example "Utilities|Check room prices", and none of them gets a help page. Each handler wraps
   * its constructor in try/catch, because these constructors can throw, and shows the message in
   * an error dialog.
   */
  private JMenu createUtilitiesMenu (String parentMenu) {
    JMenuItem menuItem = null;
    JMenu utilitiesMenu = new JMenu ("Utilities");
    utilitiesMenu.setMnemonic ('U');
    // Import PAF data
		menuItem = utilitiesMenu.add ("Import PAF data");
		menuItem.setMnemonic ('P');
    setMenuItemAccelerator (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	try {
	    		new ImportPAFData ();
	        }
	      catch (Exception ex) {
	        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	        }
	      }
	    });
    // Check duplicate customers
		menuItem = utilitiesMenu.add ("Check duplicate customers");
		menuItem.setMnemonic ('D');
    setMenuItemAccelerator (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	try {
	    		new ExportDuplicateCustomersToExcel ();
	        }
	      catch (Exception ex) {
	        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	        }
	      }
	    });
    // Check fitting dates
		menuItem = utilitiesMenu.add ("Check fitting dates");
		menuItem.setMnemonic ('F');
    setMenuItemAccelerator (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	try {
	    		new ExportFittingDateCheckToExcel ();
	        }
	      catch (Exception ex) {
	        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	        }
	      }
	    });
    // Check room prices
		menuItem = utilitiesMenu.add ("Check room prices");
		menuItem.setMnemonic ('P');
    setMenuItemAccelerator (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	try {
	    		new ExportRoomPriceCheckToExcel ();
	        }
	      catch (Exception ex) {
	        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	        }
	      }
	    });
    // Upload customers to quick file
		menuItem = utilitiesMenu.add ("Upload customers to Quick File");
		menuItem.setMnemonic ('Q');
    setMenuItemAccelerator (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	try {
	    		new UploadCustomersToQuickFile ();
	        }
	      catch (Exception ex) {
	        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	        }
	      }
	    });
    // Export customer contact details
		menuItem = utilitiesMenu.add ("Export customer contact details");
		menuItem.setMnemonic ('C');
    setMenuItemAccelerator (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, utilitiesMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	try {
	    		new ExportCustomerContactDetailsToCSV ();
	        }
	      catch (Exception ex) {
	        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	        }
	      }
	    });
  	return utilitiesMenu;
		}
  
  /**
   * Edit menu: add and delete get fixed keystrokes, like the File actions, while the text editing
   * actions get mnemonics only.
   */
  private JMenu createEditMenu () {
  	// Edit menu
    JMenuItem menuItem = null;
    JMenu editMenu = new JMenu ("Edit");
    editMenu.setMnemonic ('D');
    // Add
    menuItem = editMenu.add (addAction);
    menuItem.setMnemonic ('D');
    // Ctrl+D adds a record and Ctrl+E deletes one, each only while the current screen enables that
    // action.
    menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_D, InputEvent.CTRL_MASK));
		// Delete
		menuItem = editMenu.add (deleteAction);
		menuItem.setMnemonic ('E');
		menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_E, InputEvent.CTRL_MASK));
    editMenu.add (new JSeparator ());
    // Clear all
    menuItem = editMenu.add (clearAllAction);
    menuItem.setMnemonic ('L');
    // Select all
    menuItem = editMenu.add (selectAllAction);
    menuItem.setMnemonic ('A');
    editMenu.add (new JSeparator ());
    // Cut
    menuItem = editMenu.add (cutAction);
    menuItem.setMnemonic ('T');
    // Copy
    menuItem = editMenu.add (copyAction);
    menuItem.setMnemonic ('C');
    // Paste
    menuItem = editMenu.add (pasteAction);
    menuItem.setMnemonic ('P');
    // Menu accelerators
    editMenu.add (new JSeparator ());
    // Menu shortcuts records a configurable shortcut and a help page but makes no
    // setMenuItemAccess call, so every user can open it.
    menuItem = editMenu.add ("Menu shortcuts");
    menuItem.setMnemonic ('M');
    setMenuItemAccelerator (menuItem, editMenu.getText (), menuItem.getText (), null);
    // getScreenHelpURL reads the registered screen, which exists because the constructor runs
    // applicationScreens first.
    setMenuItemHelp (getScreenHelpURL ("Menu Accelerators"), editMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	// Passes addToStack true, so closing this screen returns to the title.
	    	navigateTo ("Menu Accelerators", true);
	      }
	    });
    // Checked once, while the menu is built. The Change password item exists only if security was
    // on and the user was not SYSTEM at that moment; turning security on later does not add it
    // until createMenuBar runs again.
    if (Params.securityEnabled && !Params.userID.equals ("SYSTEM")) {
      menuItem = editMenu.add ("Change password");
      menuItem.setMnemonic ('P');
      setMenuItemAccelerator (menuItem, editMenu.getText (), menuItem.getText (), null);
      setMenuItemHelp ("ChangePassword.html", editMenu.getText (), menuItem.getText (), null);
      menuItem.addActionListener (new ActionListener () {
  	    public void actionPerformed (ActionEvent e) {
  	    	changePassword ();
  	      }
  	    });
    	}
		return editMenu;
		}

  /**
   * Neither View item passes through the setMenuItem helpers, so both are always enabled, keep
   * their fixed keys and have no help topic.
   */
  private JMenu createViewMenu () {
    JMenuItem menuItem = null;
		JMenu viewMenu = new JMenu ("View");
		viewMenu.setMnemonic ('V');
		// Refresh screen
		menuItem = viewMenu.add ("Refresh");
    menuItem.setMnemonic ('F');
    // Refresh only repaints the main frame; no screen data is reloaded.
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	// Refresh the screen display
	    	Params.frame.repaint ();
	      }
	    });
		menuItem = viewMenu.add ("Log file");
		menuItem.setMnemonic ('L');
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	// Opens the log with the desktop's default handler. A missing file does nothing, and
	    	// failures such as an unsupported desktop appear as an error dialog.
	    	File logFile = new File (Params.logFilename);
	    	if (logFile.exists ()) {
	      	try {
	      		Desktop.getDesktop ().open (logFile);
	      		}
	      	catch (Exception ex) {
            JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	      		}
	    		}
	      }
	    });
		return viewMenu;
		}

  /**
   * Setup menu: the security submenu first, then screen items that navigate with addToStack true,
   * plus the Parameters dialog.
   */
  private JMenu createSetupMenu () {
  	// Setup menu
    JMenuItem menuItem = null;
    JMenu setupMenu = new JMenu ("Setup");
    setupMenu.setMnemonic ('S');
    // Passes "Setup" as the parent, so security items get paths such as "Setup|Security|User
    // types".
    menuItem = setupMenu.add (createSecurityMenu (setupMenu.getText ()));
    setupMenu.add (new JSeparator ());
    // System configuration
    menuItem = setupMenu.add ("System configuration");
    menuItem.setMnemonic ('Y');
    setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    // The help page comes from the "Parameter Details" screen, the same screen this item shows.
    setMenuItemHelp (getScreenHelpURL ("Parameter Details"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Parameter Details", true);
	      }
	    });
		// Parameters
		menuItem = setupMenu.add ("Parameters");
		menuItem.setMnemonic ('P');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("Parameters.html", setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	// Parameters is a dialog, not a registered screen, so no card changes and the current
	    	// screen is not cleared.
	    	new Parameters ();
	      }
	    });
    // Design appointment configuration
		menuItem = setupMenu.add ("Design appointment configuration");
		menuItem.setMnemonic ('C');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Appointment Configuration"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Appointment Configuration", true);
	      }
	    });
    // Fitter availability
		menuItem = setupMenu.add ("Fitter availability");
		menuItem.setMnemonic ('F');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Fitter Availability"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Fitter Availability", true);
	      }
	    });
    setupMenu.add (new JSeparator ());
    // Appointment source
		menuItem = setupMenu.add ("Appointment sources");
		menuItem.setMnemonic ('A');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Appointment Source"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Appointment Source", true);
	      }
	    });
    // Rectification type
		menuItem = setupMenu.add ("Rectification types");
		menuItem.setMnemonic ('R');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Rectification Type"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Rectification Type", true);
	      }
	    });
    // Job status
		menuItem = setupMenu.add ("Job status");
		menuItem.setMnemonic ('J');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Job Status"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Job Status", true);
	      }
	    });
    // Ranges
		menuItem = setupMenu.add ("Ranges");
		menuItem.setMnemonic ('G');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Ranges"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Ranges", true);
	      }
	    });
    // Range designs
		menuItem = setupMenu.add ("Range designs");
		menuItem.setMnemonic ('D');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Range Designs"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Range Designs", true);
	      }
	    });
    // Range colours
		menuItem = setupMenu.add ("Range colours");
		menuItem.setMnemonic ('O');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Range Colours"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Range Colours", true);
	      }
	    });
    // Holiday years
		menuItem = setupMenu.add ("Holiday years");
		menuItem.setMnemonic ('H');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Holiday Years"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Holiday Years", true);
	      }
	    });
    // Non-direct order item type
		menuItem = setupMenu.add ("Non-direct order item types");
		menuItem.setMnemonic ('N');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Non-Direct Order Item Type"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Non-Direct Order Item Type", true);
	      }
	    });
    // Non-direct order item
		menuItem = setupMenu.add ("Non-direct order items");
		menuItem.setMnemonic ('I');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Non-Direct Order Item"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Non-Direct Order Item", true);
	      }
	    });
    // Property types
		menuItem = setupMenu.add ("Property types");
		menuItem.setMnemonic ('P');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Property Types"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Property Types", true);
	      }
	    });
    // Survey reasons
		menuItem = setupMenu.add ("Survey reasons");
		menuItem.setMnemonic ('V');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Survey Reasons"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Survey Reasons", true);
	      }
	    });
    // Second fit types
		menuItem = setupMenu.add ("Second fit types");
		menuItem.setMnemonic ('F');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Second Fit Types"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Second Fit Types", true);
	      }
	    });
    // Standard letters
		menuItem = setupMenu.add ("Standard letters");
		menuItem.setMnemonic ('L');
		setMenuItemAccelerator (menuItem, setupMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, setupMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Standard Letters"), setupMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Standard Letters", true);
	      }
	    });
    return setupMenu;
		}
  
  /**
   * Security submenu: the enable toggle plus screen items for user types, system users, menu
   * access and logged on users, all recorded under the "Setup" parent.
   */
  private JMenu createSecurityMenu (String parentMenu) {
		// Security menu
		JMenuItem menuItem = null;
		JMenu securityMenu = new JMenu ("Security");
		securityMenu.setMnemonic ('S');
		// Enable security
		securityEnabledMenuOption.setState (Params.securityEnabled);
		securityMenu.add (securityEnabledMenuOption);
    setMenuItemAccelerator (securityEnabledMenuOption, securityMenu.getText (), securityEnabledMenuOption.getText (), parentMenu);
    setMenuItemAccess (securityEnabledMenuOption, securityMenu.getText (), securityEnabledMenuOption.getText (), parentMenu);
    setMenuItemHelp ("EnableSecurity.html", securityMenu.getText (), securityEnabledMenuOption.getText (), parentMenu);
		securityEnabledMenuOption.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
				// The check box has already toggled when this runs, so true means the user has
				// just turned security on. Only that direction is checked.
				if (securityEnabledMenuOption.getState ()) {
					// Check that there are some users
					boolean usersExist = false;
					// Selects a constant from tblUser only to learn whether any row exists; the
					// column value is never read.
					String users = " select 0 from" +
							           "\t tblUser";
					try {
						ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", users);
						if (resultSet.next ())
							usersExist = true;
						resultSet.close ();
						}
					catch (Exception ex) {
						// A failed query shows its message and returns before the save below.
						JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	          return;
						}
					if (!usersExist) {
						// With no users, the toggle is undone and nothing is saved.
						JOptionPane.showMessageDialog (Params.frame, "No users have been setup", "Error", JOptionPane.ERROR_MESSAGE);
						securityEnabledMenuOption.setState (false);
	          return;
						}
					}
		    // Reached when security is turned off, or turned on with at least one user; the new
		    // state is saved through Params.
		    try {
			    // Save the new enabled status
		  		Params.setSecurityEnabled (securityEnabledMenuOption.getState ());
	        }
	      catch (Exception ex) {
	        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	        }
	      }
	    });  			
		// User types
		menuItem = securityMenu.add ("User types");
		menuItem.setMnemonic ('T');
		setMenuItemAccelerator (menuItem, securityMenu.getText (), menuItem.getText (), parentMenu);
		setMenuItemAccess (menuItem, securityMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp (getScreenHelpURL ("User Types"), securityMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("User Types", true);
	      }
	    });
  	// User details
		menuItem = securityMenu.add ("System users");
		menuItem.setMnemonic ('U');
		setMenuItemAccelerator (menuItem, securityMenu.getText (), menuItem.getText (), parentMenu);
		setMenuItemAccess (menuItem, securityMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp (getScreenHelpURL ("User Details"), securityMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("User Details", true);
	      }
	    });
    // Menu access
		menuItem = securityMenu.add ("Menu access");
		menuItem.setMnemonic ('A');
		setMenuItemAccelerator (menuItem, securityMenu.getText (), menuItem.getText (), parentMenu);
		setMenuItemAccess (menuItem, securityMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp (getScreenHelpURL ("Menu Access"), securityMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Menu Access", true);
	      }
	    });
		securityMenu.add (new JSeparator ());
		// Logged on users
		menuItem = securityMenu.add ("Logged on users");
		menuItem.setMnemonic ('L');
		setMenuItemAccelerator (menuItem, securityMenu.getText (), menuItem.getText (), parentMenu);
		setMenuItemAccess (menuItem, securityMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp (getScreenHelpURL ("Logged On Users"), securityMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Logged On Users", true);
	      }
	    });
    return securityMenu;
		}

  /**
   * Employees menu: five items navigate to screens, and Employee payroll runs an export directly.
   */
  private JMenu createEmployeesMenu () {
  	// Employees menu
    JMenuItem menuItem = null;
    JMenu employeesMenu = new JMenu ("Employees");
    employeesMenu.setMnemonic ('E');
    // Employees
    menuItem = employeesMenu.add ("Employees");
    menuItem.setMnemonic ('E');
    setMenuItemAccelerator (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Employees"), employeesMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Employees", true);
	      }
	    });
    // Timesheets
    menuItem = employeesMenu.add ("Timesheets");
    menuItem.setMnemonic ('T');
    setMenuItemAccelerator (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Timesheets"), employeesMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Timesheets", true);
	      }
	    });
    // Timesheet entry
    menuItem = employeesMenu.add ("Timesheet entry");
    menuItem.setMnemonic ('I');
    setMenuItemAccelerator (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Timesheet Entry"), employeesMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Timesheet Entry", true);
	      }
	    });
    // Holidays
    menuItem = employeesMenu.add ("Holidays");
    menuItem.setMnemonic ('H');
    setMenuItemAccelerator (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Holidays"), employeesMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Holidays", true);
	      }
	    });
    // Reminders
    menuItem = employeesMenu.add ("Reminders");
    menuItem.setMnemonic ('R');
    setMenuItemAccelerator (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Reminders"), employeesMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Reminders", true);
	      }
	    });
    // Employee payroll
    menuItem = employeesMenu.add ("Employee payroll");
    menuItem.setMnemonic ('P');
    setMenuItemAccelerator (menuItem, employeesMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, employeesMenu.getText (), menuItem.getText (), null);
		// Employee payroll registers a shortcut and access but no help topic, and it wraps its
		// constructor in try/catch like the Utilities items.
		menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	try {
	    		new ExportEmployeePayrollToExcel ();
	        }
	      catch (Exception ex) {
	        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	        }
	      }
	    });    
    return employeesMenu;
		}
  
  /**
   * Item texts differ from the screen keys; for example, "Design" opens "Design Appointments".
   * Access and shortcut records use the item text.
   */
  private JMenu createAppointmentsMenu () {
    JMenuItem menuItem = null;
    JMenu appointmentsMenu = new JMenu ("Appointments");
    appointmentsMenu.setMnemonic ('A');
    // Design appointments
    menuItem = appointmentsMenu.add ("Design");
    menuItem.setMnemonic ('D');
    setMenuItemAccelerator (menuItem, appointmentsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, appointmentsMenu.getText (), menuItem.getText (), null);
    // The help page comes from the registered screen, so it matches the one screenHelpAction shows
    // on that screen.
    setMenuItemHelp (getScreenHelpURL ("Design Appointments"), appointmentsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Design Appointments", true);
	      }
	    });
    // Fitting appointments
    menuItem = appointmentsMenu.add ("Fitting");
    menuItem.setMnemonic ('F');
    setMenuItemAccelerator (menuItem, appointmentsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, appointmentsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp (getScreenHelpURL ("Fitting Appointments"), appointmentsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Fitting Appointments", true);
	      }
	    });
    // Survey / rectification / take out appointments
    menuItem = appointmentsMenu.add ("Survey / Rectification / Take out");
    menuItem.setMnemonic ('S');
    setMenuItemAccelerator (menuItem, appointmentsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, appointmentsMenu.getText (), menuItem.getText (), null);
    // Uses the slash-free key of the survey screen, not the item text.
    setMenuItemHelp (getScreenHelpURL ("Survey Rectification Take Out Appointments"), appointmentsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	navigateTo ("Survey Rectification Take Out Appointments", true);
	      }
	    });
    return appointmentsMenu;
		}
  
	/**
	 * Jobs menu: two screen items plus an export item that builds its own object.
	 */
	private JMenu createJobsMenu () {
		// Jobs menu
		JMenuItem menuItem = null;
		JMenu jobsMenu = new JMenu ("Jobs");
		jobsMenu.setMnemonic ('J');
		// Jobs
		menuItem = jobsMenu.add ("Jobs");
		// The Jobs menu and its Jobs item share mnemonic J: Alt+J opens the menu, and J then picks
		// the item.
		menuItem.setMnemonic ('J');
		setMenuItemAccelerator (menuItem, jobsMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, jobsMenu.getText (), menuItem.getText (), null);
		setMenuItemHelp (getScreenHelpURL ("Jobs"), jobsMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
    		navigateTo ("Jobs", true);
    		}
  		});
		// Customers
		menuItem = jobsMenu.add ("Customers");
		menuItem.setMnemonic ('C');
		setMenuItemAccelerator (menuItem, jobsMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, jobsMenu.getText (), menuItem.getText (), null);
		setMenuItemHelp (getScreenHelpURL ("Customers"), jobsMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
    		navigateTo ("Customers", true);
    		}
  		});
		// Export invoices to quickbooks
		menuItem = jobsMenu.add ("Export invoices to Quick Books");
		// The export item's help page is a fixed file name, since it is not a registered screen.
		menuItem.setMnemonic ('E');
		setMenuItemAccelerator (menuItem, jobsMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, jobsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("ExportInvoicesToQuickBooks.html", jobsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new ExportInvoicesToQuickBooks ();
	      }
	    });
  	return jobsMenu;
		}

	private JMenu createSuppliersMenu () {
		// Suppliers menu
		JMenuItem menuItem = null;
		JMenu suppliersMenu = new JMenu ("Suppliers");
		suppliersMenu.setMnemonic ('U');
		// Suppliers
		menuItem = suppliersMenu.add ("Suppliers");
		menuItem.setMnemonic ('S');
		setMenuItemAccelerator (menuItem, suppliersMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, suppliersMenu.getText (), menuItem.getText (), null);
		setMenuItemHelp (getScreenHelpURL ("Suppliers"), suppliersMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
    		navigateTo ("Suppliers", true);
    		}
  		});
		// Supplier invoices
		menuItem = suppliersMenu.add ("Supplier invoices");
		menuItem.setMnemonic ('I');
		setMenuItemAccelerator (menuItem, suppliersMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, suppliersMenu.getText (), menuItem.getText (), null);
		setMenuItemHelp (getScreenHelpURL ("Supplier Invoices"), suppliersMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
    		navigateTo ("Supplier Invoices", true);
    		}
  		});
  	return suppliersMenu;
		}

	/**
	 * Tasks menu: My tasks shows a separate form, and Tasks navigates to the registered screen.
	 */
	private JMenu createTasksMenu () {
		// Tasks menu
		JMenuItem menuItem = null;
		JMenu tasksMenu = new JMenu ("Tasks");
		tasksMenu.setMnemonic ('T');
		// My tasks
		menuItem = tasksMenu.add ("My tasks");
		menuItem.setMnemonic ('M');
		setMenuItemAccelerator (menuItem, tasksMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, tasksMenu.getText (), menuItem.getText (), null);
		// My tasks uses a fixed help page because MyTasks is not in applicationScreens.
		setMenuItemHelp ("MyTasks.html", tasksMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
        // Create the my tasks form
        if (Params.myTasks == null) {
        	// Created once and kept in Params.myTasks, so later clicks reuse and reshow the same
        	// form.
        	Params.myTasks = new MyTasks ((byte) 0);
  	      }
        // Show the my tasks form
        Params.myTasks.show ();
    		}
  		});
		// Task
		menuItem = tasksMenu.add ("Tasks");
		// The Tasks item goes to the "Tasks" card through navigateTo, so it gets the usual clear,
		// save prompt and init.
		menuItem.setMnemonic ('T');
		setMenuItemAccelerator (menuItem, tasksMenu.getText (), menuItem.getText (), null);
		setMenuItemAccess (menuItem, tasksMenu.getText (), menuItem.getText (), null);
		setMenuItemHelp (getScreenHelpURL ("Tasks"), tasksMenu.getText (), menuItem.getText (), null);
		menuItem.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
    		navigateTo ("Tasks", true);
    		}
  		});
  	return tasksMenu;
		}
	
  /**
   * Reports menu: the appointment reports submenu comes first, then items that each build a report
   * object on click. Only the room ranges item has a try/catch.
   */
  private JMenu createReportsMenu () {
		// Reports menu
    JMenuItem menuItem = null;
    JMenu reportsMenu = new JMenu ("Reports");
    reportsMenu.setMnemonic ('R');
    // Appointment reports
    menuItem = reportsMenu.add (createAppointmentReportsMenu (reportsMenu.getText ()));
    // Reserved fittings by designer
		menuItem = reportsMenu.add ("Reserved fittings by designer");
		menuItem.setMnemonic ('R');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintReservedFittingsByDesigner.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintReservedFittingsByDesigner ();
	      }
	    });
    // Sales by designer
		menuItem = reportsMenu.add ("Sales by designer");
		menuItem.setMnemonic ('E');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintSalesByDesigner.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintSalesByDesigner ();
	      }
	    });
    // Sales by fitter
		menuItem = reportsMenu.add ("Sales by fitter");
		menuItem.setMnemonic ('I');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintSalesByFitter.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintSalesByFitter ();
	      }
	    });
    // Sales by number of rooms
		menuItem = reportsMenu.add ("Sales by number of rooms");
		menuItem.setMnemonic ('R');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintJobsByNumRooms.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintJobsByNumRooms ();
	      }
	    });
    // Cancelled sales
		menuItem = reportsMenu.add ("Cancelled sales");
		menuItem.setMnemonic ('C');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintCancelledSales.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintCancelledSales ();
	      }
	    });    
    // Designer unsold update
		menuItem = reportsMenu.add ("Designer unsold update");
		menuItem.setMnemonic ('N');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintDesignerUnsoldUpdate.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintDesignerUnsoldUpdate ();
	      }
	    });
    // Conversions
		menuItem = reportsMenu.add ("Conversions");
		menuItem.setMnemonic ('V');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintConversions.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintConversions ();
	      }
	    });
    // Rectifications
		menuItem = reportsMenu.add ("Rectifications");
		menuItem.setMnemonic ('R');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintRectifications.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintRectifications ();
	      }
	    });
    // Rectification proportion
		menuItem = reportsMenu.add ("Rectification proportion");
		menuItem.setMnemonic ('T');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintRectificationProportion.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintRectificationProportion ();
	      }
	    });
    // Jobs requiring a survey
		menuItem = reportsMenu.add ("Jobs requiring a survey");
		menuItem.setMnemonic ('V');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintJobsRequiringSurvey.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintJobsRequiringSurvey ();
	      }
	    });        
    // Incomplete room ranges
		menuItem = reportsMenu.add ("Incomplete room ranges");
		menuItem.setMnemonic ('I');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintIncompleteRoomRanges.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
	      try {
	      	// Runs the report through the report object held in Params, passing its preview
	      	// constant and an empty string; any error appears in a dialog.
	      	Params.crystalReport.runIncompleteRoomRangesReport (CrystalReport.PREVIEW_REPORT, ""); 
	        }
	      catch (Exception ex) {
	        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	        }
	      }
	    });
    // Non-direct order items
		menuItem = reportsMenu.add ("Non-direct order items");
		menuItem.setMnemonic ('D');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintNonDirectOrderItems.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintNonDirectOrderItems ();
	      }
	    });
    // Fitting sales
		menuItem = reportsMenu.add ("Fitting sales");
		menuItem.setMnemonic ('L');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintFittingSales.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintFittingSales ();
	      }
	    });
    // Fitting sales by date
		menuItem = reportsMenu.add ("Fitting sales by date");
		menuItem.setMnemonic ('B');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintFittingSalesByDate.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintFittingSalesByDate ();
	      }
	    });
    // Fitting daily rate comparison
		menuItem = reportsMenu.add ("Fitting daily rate comparison");
		menuItem.setMnemonic ('M');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintFittingDailyRateComparison.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintFittingDailyRateComparison ();
	      }
	    });
    // Designer sales by date
		menuItem = reportsMenu.add ("Designer sales by date");
		menuItem.setMnemonic ('G');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintDesignerSalesByDate.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintDesignerSalesByDate ();
	      }
	    });
    // Completed fittings
		menuItem = reportsMenu.add ("Completed fittings");
		menuItem.setMnemonic ('M');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintCompletedFittings.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintCompletedFittings ();
	      }
	    });
    // Invoices raised
		menuItem = reportsMenu.add ("Invoices raised");
		menuItem.setMnemonic ('R');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintInvoicesRaised.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintInvoicesRaised ();
	      }
	    });
    // Invoices exported to quickbooks
		menuItem = reportsMenu.add ("Invoices exported to Quick Books");
		menuItem.setMnemonic ('Q');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintInvoicesExportedToQuickbooks.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintInvoicesExportedToQuickbooks ();
	      }
	    });
    // Invoices paid
		menuItem = reportsMenu.add ("Invoices paid");
		menuItem.setMnemonic ('P');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintInvoicesPaid.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintInvoicesPaid ();
	      }
	    });
    // Invoices due
		menuItem = reportsMenu.add ("Invoices due");
		menuItem.setMnemonic ('V');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintInvoicesDue.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintInvoicesDue ();
	      }
	    });
    // Actual invoices due
		menuItem = reportsMenu.add ("Actual invoices due");
		menuItem.setMnemonic ('A');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintActualInvoicesDue.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintActualInvoicesDue ();
	      }
	    });
    // Focus
		menuItem = reportsMenu.add ("Focus");
		menuItem.setMnemonic ('F');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintFocus.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintFocus ();
	      }
	    });    
    // Focus summary
		menuItem = reportsMenu.add ("Focus summary");
		menuItem.setMnemonic ('Y');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintFocusSummary.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintFocusSummary ();
	      }
	    });    
    // Weekly job status
		menuItem = reportsMenu.add ("Weekly job status");
		menuItem.setMnemonic ('W');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintWeeklyJobStatus.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintWeeklyJobStatus ();
	      }
	    });
    // Sales database control
		menuItem = reportsMenu.add ("Sales database control");
		menuItem.setMnemonic ('D');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintSalesDatabaseControl.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintSalesDatabaseControl ();
	      }
	    });
    // Sales database reconcilliation
		menuItem = reportsMenu.add ("Sales database reconcilliation");
		menuItem.setMnemonic ('R');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintSalesDatabaseReconcilliation.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintSalesDatabaseReconcilliation ();
	      }
	    });
    // Sales ledger reconcilliation
		menuItem = reportsMenu.add ("Sales ledger reconcilliation");
		menuItem.setMnemonic ('L');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintSalesLedgerReconcilliation.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintSalesLedgerReconcilliation ();
	      }
	    });
    // Supplier invoices
		menuItem = reportsMenu.add ("Supplier invoices");
		menuItem.setMnemonic ('V');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintSupplierInvoices.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintSupplierInvoices ();
	      }
	    });
    // Job profit and loss
		menuItem = reportsMenu.add ("Job profit and loss");
		menuItem.setMnemonic ('F');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintJobProfitAndLoss.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintJobProfitAndLoss ();
	      }
	    });
    // Job follow-up
		menuItem = reportsMenu.add ("Job follow-up");
		menuItem.setMnemonic ('U');
    setMenuItemAccelerator (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemAccess (menuItem, reportsMenu.getText (), menuItem.getText (), null);
    setMenuItemHelp ("PrintJobFollowUp.html", reportsMenu.getText (), menuItem.getText (), null);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintJobFollowUp ();
	      }
	    });
    return reportsMenu;
		}

	/**
	 * This submenu is named "Appointments", the same as the top-level menu. The accelerator and
	 * access lookups match only on menu and item names, so these items stay apart only through
	 * their different texts. Their paths are prefixed with "Reports".
	 */
	private JMenu createAppointmentReportsMenu (String parentMenu) {
    JMenuItem menuItem = null;
    JMenu appointmentReportsMenu = new JMenu ("Appointments");
    appointmentReportsMenu.setMnemonic ('A');
    // Designer appointments
    menuItem = appointmentReportsMenu.add ("Designer appointments");
    menuItem.setMnemonic ('D');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintDesignerAppointments.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintDesignerAppointments ();
	      }
	    });
    // Fitting appointments
    menuItem = appointmentReportsMenu.add ("Fitting appointments");
    menuItem.setMnemonic ('F');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintFittingAppointments.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintFitterAppointments ();
	      }
	    });
    // Weekly fitting jobs
    menuItem = appointmentReportsMenu.add ("Weekly fitting jobs");
    menuItem.setMnemonic ('J');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintWeeklyFittingJobs.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintWeeklyFittingJobs ();
	      }
	    });
    // Survey / rectification / take out appointments
    menuItem = appointmentReportsMenu.add ("Survey / Rectification / Take out appointments");
    menuItem.setMnemonic ('R');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintRectificationAppointments.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintRectificationAppointments ();
	      }
	    });
    // Rectification appointment details
    menuItem = appointmentReportsMenu.add ("Rectification appointment details");
    menuItem.setMnemonic ('T');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintRectificationAppointmentDetails.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintRectificationAppointmentDetails ();
	      }
	    });
    appointmentReportsMenu.add (new JSeparator ());
    // Design appointments
    menuItem = appointmentReportsMenu.add ("Design appointments");
    menuItem.setMnemonic ('A');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintDesignAppointments.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintDesignAppointments ();
	      }
	    });
    // Design appointments made
    menuItem = appointmentReportsMenu.add ("Design appointments made");
    menuItem.setMnemonic ('M');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintDesignAppointmentsMade.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintDesignAppointmentsMade ();
	      }
	    });
    // Design appointments with no source
    menuItem = appointmentReportsMenu.add ("Design appointments with no source");
    menuItem.setMnemonic ('S');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintDesignAppointmentsWithoutSource.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintDesignAppointmentsWithoutSource ();
	      }
	    });
    // Design appointments for a source
    menuItem = appointmentReportsMenu.add ("Design appointments for a source");
    menuItem.setMnemonic ('C');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintDesignAppointmentsForSource.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintDesignAppointmentsForSource ();
	      }
	    });
    appointmentReportsMenu.add (new JSeparator ());
    // Appointments by source
    menuItem = appointmentReportsMenu.add ("Appointments by source");
    menuItem.setMnemonic ('U');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintAppointmentsBySource.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintAppointmentsBySource ();
	      }
	    });    
    // Appointments by postcode
    menuItem = appointmentReportsMenu.add ("Appointments by postcode");
    menuItem.setMnemonic ('P');
    setMenuItemAccelerator (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemAccess (menuItem, appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    setMenuItemHelp ("PrintAppointmentsByPostcode.html", appointmentReportsMenu.getText (), menuItem.getText (), parentMenu);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	new PrintAppointmentsByPostcode ();
	      }
	    });
    return appointmentReportsMenu;
  	}
	
  /**
   * Help menu: F1 shows help contents and Alt+F1 shows help for the current screen; both
   * keystrokes are fixed.
   */
  private JMenu createHelpMenu () {
		// Help menu
    JMenuItem menuItem = null;
    JMenu helpMenu = new JMenu ("Help");
    helpMenu.setMnemonic ('H');
    // Help contents
    menuItem = helpMenu.add (helpContentsAction);
    menuItem.setMnemonic ('T');
    menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_F1, 0));
    // Help using the screen
    menuItem = helpMenu.add (screenHelpAction);
    menuItem.setMnemonic ('S');
    menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_F1, InputEvent.ALT_MASK));
    helpMenu.add (new JSeparator ());
    // About
    menuItem = helpMenu.add ("About Custom World...");
    menuItem.setMnemonic ('A');
    menuItem.setIcon (Images.smallAboutIcon);
    menuItem.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent e) {
	    	// About is built with the main frame as its owner; this item has no access check or
	    	// configurable shortcut.
	    	new About (Params.frame);
	      }
	    });
    return helpMenu;
		}

  /**
   * Tool bar buttons reuse the menu actions, so setEnabledActions greys out both together. Each
   * button loses its text, keeps its icon, is fixed at 22 by 22 pixels and gets the action name as
   * its tooltip.
   */
  private void createToolBar () {
  	JButton button = null;
  	// Display toolbar at the top
    toolBar = new JToolBar ();
    // Fixed-width separators group the buttons: 5 pixels at the start, 10 between the three middle
    // groups, 20 before help and 50 before the logo.
    toolBar.addSeparator (new Dimension (5, 0));
    // Clear button
    button = toolBar.add (clearAction);
    button.setText ("");
    button.setPreferredSize (new Dimension (22, 22));
    button.setMaximumSize (new Dimension (22, 22));
    // The tooltip is read once from the action's NAME, so renaming the action later does not
    // update it.
    button.setToolTipText (clearAction.getValue (Action.NAME).toString ());
    // Find button
    button = toolBar.add (findAction);
    button.setText ("");
    button.setPreferredSize (new Dimension (22, 22));
    button.setMaximumSize (new Dimension (22, 22));
    button.setToolTipText (findAction.getValue (Action.NAME).toString ());
    // Close button
    button = toolBar.add (closeAction);
    button.setText ("");
    button.setPreferredSize (new Dimension (22, 22));
    button.setMaximumSize (new Dimension (22, 22));
    button.setToolTipText (closeAction.getValue (Action.NAME).toString ());
    toolBar.addSeparator (new Dimension (10, 0));
    // Save button
    button = toolBar.add (saveAction);
    button.setText ("");
    button.setPreferredSize (new Dimension (22, 22));
    button.setMaximumSize (new Dimension (22, 22));
    button.setToolTipText (saveAction.getValue (Action.NAME).toString ());
    // Print button
    button = toolBar.add (printAction);
    button.setText ("");
    button.setPreferredSize (new Dimension (22, 22));
    button.setMaximumSize (new Dimension (22, 22));
    button.setToolTipText (printAction.getValue (Action.NAME).toString ());
    // Print preview button
    button = toolBar.add (printPreviewAction);
    button.setText ("");
    button.setPreferredSize (new Dimension (22, 22));
    button.setMaximumSize (new Dimension (22, 22));
    button.setToolTipText (printPreviewAction.getValue (Action.NAME).toString ());
    toolBar.addSeparator (new Dimension (10, 0));
    // Add button
    button = toolBar.add (addAction);
    button.setText ("");
    button.setPreferredSize (new Dimension (22, 22));
    button.setMaximumSize (new Dimension (22, 22));
    button.setToolTipText (addAction.getValue (Action.NAME).toString ());
    // Delete button
    button = toolBar.add (deleteAction);
    button.setText ("");
    button.setPreferredSize (new Dimension (22, 22));
    button.setMaximumSize (new Dimension (22, 22));
    button.setToolTipText (deleteAction.getValue (Action.NAME).toString ());
    toolBar.addSeparator (new Dimension (10, 0));
    // Clear filter button
    button = toolBar.add (clearFilterAction);
    button.setText ("");
    button.setPreferredSize (new Dimension (22, 22));
    button.setMaximumSize (new Dimension (22, 22));
    button.setToolTipText (clearFilterAction.getValue (Action.NAME).toString ());
    toolBar.addSeparator (new Dimension (20, 0));
    // Help using screen button
    button = toolBar.add (screenHelpAction);
    button.setText ("");
    button.setPreferredSize (new Dimension (22, 22));
    button.setMaximumSize (new Dimension (22, 22));
    button.setToolTipText (screenHelpAction.getValue (Action.NAME).toString ());
    toolBar.addSeparator (new Dimension (50, 0));
    // Company logo
    JPanel logoPanel = new JPanel ();
    // Right-aligned flow layout with 10 pixel horizontal and 3 pixel vertical gaps around the
    // logo.
    logoPanel.setLayout (new FlowLayout (FlowLayout.RIGHT, 10, 3));
    logoPanel.add (new JLabel (Images.companyLogoIcon));
    toolBar.add (logoPanel);
    // Set the toolbar border and disable ability to float
    toolBar.setBorder (new BevelBorder (BevelBorder.RAISED));
    // Not floatable, so the bar stays docked.
    toolBar.setFloatable (false);
		}

  /**
   * Status bar: the message field stretches, while user ID, user type and environment keep fixed
   * widths. All four fields are read-only and have lowered bevels.
   */
  private void createStatusBar () {
  	// Display toolbar at the bottom
    statusBar = new JToolBar ();
    statusBar.addSeparator (new Dimension (5, 0));
    // Set the fonts
    statusMessage.setFont (new Font ("CourierNew", 0, 11));
    userId.setFont (new Font ("CourierNew", 0, 11));
    userType.setFont (new Font ("CourierNew", 0, 11));
    environment.setFont (new Font ("CourierNew", 0, 11));
    // Only the environment field is drawn in red, so it stands out from the other three.
    environment.setForeground (Color.red);
    // Set minimum, maximum and preferred sizes
    userId.setMinimumSize (new Dimension (80, 20));
    userId.setMaximumSize (new Dimension (80, 20));
    userId.setPreferredSize (new Dimension (80, 20));
    userType.setMinimumSize (new Dimension (75, 20));
    userType.setMaximumSize (new Dimension (75, 20));
    userType.setPreferredSize (new Dimension (75, 20));
    environment.setMinimumSize (new Dimension (90, 20));
    environment.setMaximumSize (new Dimension (90, 20));
    environment.setPreferredSize (new Dimension (90, 20));
    // Set to read only
    statusMessage.setEditable (false);
    userId.setEditable (false);
    userType.setEditable (false);
    environment.setEditable (false);
    // Set text field borders
    statusMessage.setBorder (new BevelBorder (BevelBorder.LOWERED));
    userId.setBorder (new BevelBorder (BevelBorder.LOWERED));
    userType.setBorder (new BevelBorder (BevelBorder.LOWERED));
    environment.setBorder (new BevelBorder (BevelBorder.LOWERED));
    // Set tool tip text
    statusMessage.setToolTipText ("Status message");
    userId.setToolTipText ("User ID");
    userType.setToolTipText ("User type");
    environment.setToolTipText ("Environment");
    // Position the status message centered within a panel
    JPanel statusMessagePanel = new JPanel ();
    statusMessagePanel.setLayout (new BorderLayout ());
    // Placed in the centre of its own BorderLayout panel, so it fills that panel's width.
    statusMessagePanel.add (statusMessage, BorderLayout.CENTER);
    statusBar.add (statusMessagePanel);
    statusBar.addSeparator (new Dimension (4, 0));
    // Add user ID
    statusBar.add (userId);
    statusBar.addSeparator (new Dimension (2, 0));
    // Add user type
    statusBar.add (userType);
    statusBar.addSeparator (new Dimension (2, 0));
    // Add environment
    statusBar.add (environment);
    statusBar.addSeparator (new Dimension (2, 0));
    // Set the status bar border and disable ability to float
    statusBar.setBorder (new SoftBevelBorder (SoftBevelBorder.RAISED));
    statusBar.setFloatable (false);
		}
  
  /**
   * Applies a user-defined accelerator if one exists, then records the item as configurable
   * whether or not one was found.
   */
  private void setMenuItemAccelerator (JMenuItem menuItem, String menuName, String menuItemName, String parentMenuName) {
    // Search for menu item accelerator definition
    MenuItemAccelerator menuItemAccelerator = null;
    // Linear search over Params.menuItemAccelerators; the first match wins and ends the loop.
    for (int i = 0; i < Params.menuItemAccelerators.size (); i++) {
      // Get current menu item definition
      menuItemAccelerator = Params.menuItemAccelerators.elementAt (i);
      // The match uses menu and item names only, not the parent, so the same pair under two
      // parents would share one accelerator.
      if (menuItemAccelerator.getMenuName ().equals (menuName) && menuItemAccelerator.getMenuItemName ().equals (menuItemName)) {
    		// Set the menu item accelerator
        menuItem.setAccelerator (menuItemAccelerator.getKeyStroke ());
    		break;
      	}
    	}
	  // Remember this menu item accelerator
		String menuItemPath = "";
		// Path example: parent "File", menu "Database" and item "Import database" give
		// "File|Database|Import database"; a null parent with "Jobs" and "Customers" gives
		// "Jobs|Customers".
		if (parentMenuName != null)
			menuItemPath += parentMenuName + "|";
		menuItemPath += menuName + "|" + menuItemName;
		// The record is path, menu name and item name, in that order; readers of
		// configurableAcceleratorMenuItems must use these positions.
		Vector<Object> configurableAcceleratorMenuItem = new Vector<Object> ();
		configurableAcceleratorMenuItem.addElement (menuItemPath);
		configurableAcceleratorMenuItem.addElement (menuName);
		configurableAcceleratorMenuItem.addElement (menuItemName);
		// Appended in the order the menus are built, so the vector follows the menu layout from
		// File to Help.
		configurableAcceleratorMenuItems.addElement (configurableAcceleratorMenuItem);
  	}
  
  /**
   * Sets an item's enabled state from the user's rights and records it. Access is granted per
   * item, not per menu.
   */
  private void setMenuItemAccess (JMenuItem menuItem, String menuName, String menuItemName, String parentMenuName) {
    // Search for menu item access rights
    MenuItemAccess menuItemAccess = null;
    // The SYSTEM user gets every item enabled without any lookup.
    if (!Params.userID.equals ("SYSTEM")) {
	    // Disabled first, then enabled only by a matching Params.menuItemAccess entry, so an empty
	    // list leaves every such item disabled for other users.
	    menuItem.setEnabled (false);
	    for (int i = 0; i < Params.menuItemAccess.size (); i++) {
	      // Get current menu item definition
	      menuItemAccess = Params.menuItemAccess.elementAt (i);
	      if (menuItemAccess.getMenuName ().equals (menuName) && menuItemAccess.getMenuItemName ().equals (menuItemName)) {
	    		// Enable the menu item
	        menuItem.setEnabled (true);
	    		break;
	      	}
    		}
      }
    else
    	menuItem.setEnabled (true);
	  // Remember this menu item access
		String menuItemPath = "";
		// Builds the same pipe-separated path as setMenuItemAccelerator.
		if (parentMenuName != null)
			menuItemPath += parentMenuName + "|";
		menuItemPath += menuName + "|" + menuItemName;
		Vector<Object> configurableAccessMenuItem = new Vector<Object> ();
		configurableAccessMenuItem.addElement (menuItemPath);
		configurableAccessMenuItem.addElement (menuName);
		configurableAccessMenuItem.addElement (menuItemName);
		// Every item passed in is recorded, whether enabled or not, so the list of
		// access-controlled items is the same for all users.
		configurableAccessMenuItems.addElement (configurableAccessMenuItem);
		}
  
  /**
   * Records a help topic for an item. No listener is attached, so the page is only data held in
   * menuItemHelpTopics.
   */
  private void setMenuItemHelp (String helpURL, String menuName, String menuItemName, String parentMenuName) {
    // Save menu item help topic
    MenuItemHelpTopic menuItemHelpTopic = null;
    // Form menu path
		String menuItemPath = "";
		if (parentMenuName != null)
			menuItemPath += parentMenuName + "|";
		menuItemPath += menuName + "|" + menuItemName;
  	// Create menu item help topic
    menuItemHelpTopic = new MenuItemHelpTopic (helpURL, menuName, menuItemName, menuItemPath);
    // Save menu item help topic
    menuItemHelpTopics.addElement (menuItemHelpTopic);
  	}
  
  /**
   * Asks Yes, No or Cancel about unsaved changes. Cancel returns false to stop the caller, Yes
   * returns whatever actionSave returns, and No discards the changes by returning true. Closing
   * the dialog yields CLOSED_OPTION, which matches neither branch and also returns true.
   */
  private boolean checkModifications () {
    // Check for modifications to details on the current screen
  	int option = JOptionPane.showConfirmDialog (Params.frame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    // If the user has selected cancel, do not continue
    if (option == JOptionPane.CANCEL_OPTION)
      return false;
    // If the user has selected yes, then save the modifications before continuing
    else if (option == JOptionPane.YES_OPTION)
      return actionSave ();
    return true;
  	}
  
  /**
   * Returns true when the caller may go on: there is no current screen, there is no public
   * modified method, or modified returns false. A reflection failure returns false, and a modified
   * screen defers to checkModifications.
   */
  public boolean saveModifications () {
  	// Check if the current application screen has changed and if the user wants to save the changes made
    boolean returnValue = false;
    if (currentScreen == null)
      return true;
    try {
      // Check for modifications to details on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      // Null parameter types mean a no-argument method. getMethod sees only public methods, so a
      // non-public modified counts as absent.
      Method modifiedMethod = currentScreen.getClass ().getMethod ("modified", parameterTypes);                                   
      // invoke boxes a primitive boolean return, and the result is unboxed here.
      returnValue = ((Boolean) modifiedMethod.invoke (currentScreen, arguments)).booleanValue ();
    	}
    catch (NoSuchMethodException e) {
      // A screen without a modified method is treated as never having changes.
      return true;
    	}
    catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog (Params.frame, "Could not access the modified method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
	    }
    catch (InvocationTargetException e) {
      // InvocationTargetException wraps what the screen's method threw, and the original message
      // is shown.
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
	    }
    // Nothing to save if the screen has not been modified
    if (!returnValue)
      return true;
    return checkModifications ();
  	}
  
  /**
   * Saves or discards changes, then pops the top screen key and shows that screen without stacking
   * it and without a second save prompt. It needs a non-empty stack; the title screen, where the
   * stack can be empty, does not enable Close.
   */
  public void actionClose () {
  	// Close the current application screen
    if (!saveModifications ())
      return;
    // Get the screen before this
    int lastScreenId = screenStack.size () - 1;
    // Example: after Jobs is opened from a menu, the stack is ["Title"]. Index 0 is read and
    // removed, leaving the stack empty, and the title screen comes back.
    String lastScreenName = screenStack.elementAt (lastScreenId);
    screenStack.removeElementAt (lastScreenId);
    // Passes false for saving because saveModifications has just run.
    navigateTo (lastScreenName, false, false);
		}
  
  /**
   * Clears the status, then calls the current screen's public no-argument init. navigateTo runs
   * this after every switch; a missing init is skipped.
   */
  public void actionInit () {
    setStatus ("");
    if (currentScreen == null)
    	return;
    try {
      // Execute initialisation method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method initMethod = currentScreen.getClass ().getMethod ("init", parameterTypes);                                   
      initMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
    	return;
    	}
    catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog (Params.frame, "Could not access the init method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
		}
  
  /**
   * Same pattern as actionInit, for a public no-argument menuInit method.
   */
  public void actionMenuInit () {
    setStatus ("");
    if (currentScreen == null)
    	return;
    try {
      // Execute menu initialisation method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method menuInitMethod = currentScreen.getClass ().getMethod ("menuInit", parameterTypes);                                   
      menuInitMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
    	return;
    	}
    catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog (Params.frame, "Could not access the menuInit method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
		}
  
  /**
   * Returns false to stop a navigation: the user cancelled the save, or clear could not be called
   * or threw. With saveMods false, no save prompt is shown.
   */
  public boolean actionClear (boolean saveMods) {
    // Clear the details on this screen
    setStatus ("");
    if (currentScreen == null)
      return true;
    // Check if required to save any modifications
    if (saveMods && !saveModifications ())
      return false;
    // clear is looked up only after the save check, so a cancelled prompt leaves the screen
    // untouched.
    try {
      // Execute clear method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method clearMethod = currentScreen.getClass ().getMethod ("clear", parameterTypes);                                   
      clearMethod.invoke (currentScreen, arguments);
      return true;
    	}
    catch (NoSuchMethodException e) {
    	return true;
    	}
    catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog (Params.frame, "Could not access the clear method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    // Reached only after an access or invocation error.
    return false;
  	}
  
  /**
   * Unlike the other actions, clear filter neither resets the status nor asks to save first.
   */
  public void actionClearFilter () {
    // Clear the filter details on this screen
    if (currentScreen == null)
			return;
    try {
      // Execute clear filter method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method clearFilterMethod = currentScreen.getClass ().getMethod ("clearFilter", parameterTypes);                                   
      clearFilterMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
    	return;
    	}
    catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog (Params.frame, "Could not access the clearFilter method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
  	}
  
  /**
   * Offers to save first, then runs the screen's no-argument find under a wait cursor. Every exit
   * path restores the default cursor.
   */
  public boolean actionFind () {
    // Find details on this screen
    setStatus ("");
    if (currentScreen == null)
      return true;
    // Check if there are any modifications to be saved
    if (!saveModifications ())
      return false;
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    try {
      // Execute find method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method findMethod = currentScreen.getClass ().getMethod ("find", parameterTypes);                                   
      findMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	return true;
    	}
    catch (IllegalAccessException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, "Could not access the find method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
	    }
    catch (InvocationTargetException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
	    }
    Params.frame.setCursor (Cursor.getDefaultCursor ());
    return true;
  	}
  
  /**
   * Variant that passes one String to the screen's find. It skips the save prompt and, unlike the
   * other find methods, rethrows the screen's error wrapped in InvocationTargetException.
   */
  public boolean actionFind (String paramValue) throws Exception {
    // Find details on this screen
    if (currentScreen == null)
      return true;
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    try {
      // Execute find method on the current screen
    	Class [] parameterTypes = { String.class };
      Object [] arguments = { paramValue };
      Method findMethod = currentScreen.getClass ().getMethod ("find", parameterTypes);                                   
      findMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	return true;
    	}
    catch (IllegalAccessException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, "Could not access the find method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
	    }
    catch (InvocationTargetException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      // The caller must handle this exception; getTargetException gives the screen's own error.
      throw e;
	    }
    Params.frame.setCursor (Cursor.getDefaultCursor ());
    return true;
  	}

  /**
   * Two-String variant: no save prompt, and errors are shown in a dialog and reported as false.
   */
  public boolean actionFind (String param1, String param2) {
    // Find details on this screen
    if (currentScreen == null)
      return true;
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    try {
      // Execute find method on the current screen
    	Class [] parameterTypes = { String.class, String.class };
      Object [] arguments = { param1, param2 };
      Method findMethod = currentScreen.getClass ().getMethod ("find", parameterTypes);                                   
      findMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	return true;
    	}
    catch (IllegalAccessException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, "Could not access the find method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
	    }
    catch (InvocationTargetException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
	    }
    Params.frame.setCursor (Cursor.getDefaultCursor ());
    return true;
  	}
  
  /**
   * Calls the screen's save, then commits the "db" connection; if save throws, the connection is
   * rolled back instead. Returns false on any failure, so checkModifications and navigateTo can
   * stop a navigation.
   */
  public boolean actionSave () {
    // Save details on this screen
    if (currentScreen == null)
      return true;
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    try {
      // Execute save method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method saveMethod = currentScreen.getClass ().getMethod ("save", parameterTypes);                                   
      saveMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	// A screen without save returns true before the commit, so no commit happens.
    	return true;
    	}
    catch (IllegalAccessException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, "Could not access the save method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
	    }
    catch (InvocationTargetException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    // Rolls back after showing the error; a failed rollback gets its own message.
	    try {
	      // Rollback the transaction
	      DatabaseManager.rollback ("db");
	    	}
	    catch (Exception re) {
        JOptionPane.showMessageDialog (Params.frame, "Could not rollback the transaction\n" + re.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    	}
			return false;
	    }
    // Commits only after save has returned normally.
    try {
      // Commit the transaction
      DatabaseManager.commit ("db");
    	}
    catch (Exception ce) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, "Could not commit the transaction\n" + ce.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
	    }
    Params.frame.setCursor (Cursor.getDefaultCursor ());
    setStatus ("Details saved");
    return true;
  	}
  
  /**
   * Asks for confirmation, runs the screen's delete under a wait cursor, then commits "db", or
   * rolls back on error. Declining returns true, the same as success.
   */
  public boolean actionDelete () {
    // Delete details on this screen
    if (currentScreen == null)
      return true;
    int option = JOptionPane.showConfirmDialog (Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    // If the user has not selected yes, do not continue
    if (option != JOptionPane.YES_OPTION)
      return true;
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    try {
      // Execute delete method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method deleteMethod = currentScreen.getClass ().getMethod ("delete", parameterTypes);                                   
      deleteMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	return true;
    	}
    catch (IllegalAccessException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, "Could not access the delete method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
	    }
    catch (InvocationTargetException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      // A delete that throws with the exact message "DELETE ABORTED" still rolls back and returns
      // false, but no error dialog is shown, so a screen can throw it to stop quietly.
      if (!"DELETE ABORTED".equals (e.getTargetException ().getMessage ()))
	      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    try {
	      // Rollback the transaction
	      DatabaseManager.rollback ("db");
	    	}
	    catch (Exception re) {
        JOptionPane.showMessageDialog (Params.frame, "Could not rollback the transaction\n" + re.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    	}
			return false;
	    }
    try {
      // Commit the transaction
      DatabaseManager.commit ("db");
    	}
    catch (Exception ce) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, "Could not commit the transaction\n" + ce.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
	    }
    Params.frame.setCursor (Cursor.getDefaultCursor ());
    setStatus ("Details deleted");
    return true;
  	}
  
  /**
   * Calls the screen's add under a wait cursor; this method neither commits nor sets a status
   * message.
   */
  public void actionAdd () {
    // Add details on this screen
    if (currentScreen == null)
			return;
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    try {
      // Execute add method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method addMethod = currentScreen.getClass ().getMethod ("add", parameterTypes);                                   
      addMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	return;
    	}
    catch (IllegalAccessException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, "Could not access the add method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      return;
	    }
    catch (InvocationTargetException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      return;
	    }
    Params.frame.setCursor (Cursor.getDefaultCursor ());
  	}
  
  /**
   * Same wait-cursor pattern as actionAdd, for the screen's print method.
   */
  public void actionPrint () {
    // Print details on this screen (if applicable)
    if (currentScreen == null)
      return;
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    try {
      // Execute print method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method printMethod = currentScreen.getClass ().getMethod ("print", parameterTypes);                                   
      printMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	return;
    	}
    catch (IllegalAccessException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, "Could not access the print method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      return;
	    }
    catch (InvocationTargetException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      return;
	    }
    Params.frame.setCursor (Cursor.getDefaultCursor ());
  	}
  
  /**
   * Same as actionPrint but for printPreview; only Holidays and the three appointment diary
   * screens enable it.
   */
  public void actionPrintPreview () {
    // Print preview details on this screen (if applicable)
    if (currentScreen == null)
      return;
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    try {
      // Execute print preview method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method printPreviewMethod = currentScreen.getClass ().getMethod ("printPreview", parameterTypes);                                   
      printPreviewMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	return;
    	}
    catch (IllegalAccessException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, "Could not access the printPreview method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      return;
	    }
    catch (InvocationTargetException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      return;
	    }
    Params.frame.setCursor (Cursor.getDefaultCursor ());
  	}
  
  /**
   * Runs the screen's export method without a wait cursor, shows errors in a dialog and ignores a
   * missing method.
   */
  public void actionExportToExcel () {
    // Export details on this screen to Excel (if applicable)
    if (currentScreen == null)
      return;
    try {
      // Execute export to Excel method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method exportToExcelMethod = currentScreen.getClass ().getMethod ("exportToExcel", parameterTypes);                                   
      exportToExcelMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
    	return;
    	}
    catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog (Params.frame, "Could not access the exportToExcel method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    return;
  	}
  
  /**
   * On errors the dialog appears before the cursor is reset, so the wait cursor stays while the
   * message is open.
   */
  public void actionChart () {
    // Export details on this screen to a chart (if applicable)
    if (currentScreen == null)
      return;
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    try {
      // Execute chart method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method chartMethod = currentScreen.getClass ().getMethod ("chart", parameterTypes);                                   
      chartMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	return;
    	}
    catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog (Params.frame, "Could not access the chart method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	return;
	    }
    catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
      Params.frame.setCursor (Cursor.getDefaultCursor ());
    	return;
	    }
    Params.frame.setCursor (Cursor.getDefaultCursor ());
  	}
  
  /**
   * Like the export method, email runs without a wait cursor and reports errors in a dialog.
   */
  public void actionEmail () {
    // Email details on this screen (if applicable)
    if (currentScreen == null)
      return;
    try {
      // Execute email method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method emailMethod = currentScreen.getClass ().getMethod ("email", parameterTypes);                                   
      emailMethod.invoke (currentScreen, arguments);
    	}
    catch (NoSuchMethodException e) {
    	return;
    	}
    catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog (Params.frame, "Could not access the email method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    return;
  	}
  
  /**
   * Runs the current screen's public no-argument goTo; errors are shown and a missing method is
   * ignored.
   */
  public void actionGoTo () {
    if (currentScreen == null)
      return;
    try {
      // Execute go to method on the current screen
    	Class [] parameterTypes = null;
      Object [] arguments = null;
      Method goToMethod = currentScreen.getClass ().getMethod ("goTo", parameterTypes);                                   
      goToMethod.invoke (currentScreen, arguments);
      }
    catch (NoSuchMethodException e) {
      return;
      }
    catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog (Params.frame, "Could not access the goTo method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    return;
  	}
  
  /**
   * For a screen key, reads that screen's help page and lets the current screen show it through a
   * public help(String), falling back to a Help window. "Contents" goes straight to Help with a
   * null URL. The key must be registered, and the help method is looked up on currentScreen, not
   * on the keyed screen.
   */
  public void actionHelp (String screen) {
    // Display help on a particular screen
  	String helpURL = null;
    if (!screen.equals ("Contents")) {
	    // Get help topic for the current screen
	    ApplicationScreen appScreen = applicationScreens.get (screen);
	    // Null for the title screen, whose record has no help page.
	    helpURL = appScreen.getHelpURL ();
	    try {
	      // Execute help method on the current screen
	    	Class [] parameterTypes = { String.class };
	      Object [] arguments = { helpURL };
	      Method helpMethod = currentScreen.getClass ().getMethod ("help", parameterTypes);                                   
	      helpMethod.invoke (currentScreen, arguments);
	    	}
	    catch (NoSuchMethodException e) {
				// If the screen has no help(String), a Help window opens on the main frame.
				new Help (Params.frame, helpURL);
	    	}
	    catch (IllegalAccessException e) {
	      JOptionPane.showMessageDialog (Params.frame, "Could not access the help method of " + currentScreen.getClass ().getName () + "\n" + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
		    }
	    catch (InvocationTargetException e) {
	      JOptionPane.showMessageDialog (Params.frame, e.getTargetException ().getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
		    }
    	}
    else
			new Help (Params.frame, helpURL);
		}
  
  /**
   * Shows a wait cursor on the main frame while Help is built with the dialog as its owner.
   */
  public void showHelpPage (EscapeDialog dialog, String helpURL) {
  	// Display the requested help page on an escape dialog
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
		new Help (dialog, helpURL);
    Params.frame.setCursor (Cursor.getDefaultCursor ());
  	}

  public void showHelpPageLink (EscapeDialog dialog, String helpURL, String linkURL) {
  	// Display the requested help page on an escape dialog and go to a marked paragraph
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
		Help help = new Help (dialog, helpURL);
		// setHelpURL is called with linkURL right after Help is built on helpURL.
		help.setHelpURL (linkURL);
    Params.frame.setCursor (Cursor.getDefaultCursor ());
  	}
  
  /**
   * Same as the dialog version, with a frame as the owner of Help.
   */
  public void showHelpPage (JFrame frame, String helpURL) {
  	// Display the requested help page on a frame
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
		new Help (frame, helpURL);
    Params.frame.setCursor (Cursor.getDefaultCursor ());
  	}

  public void showHelpPageLink (JFrame frame, String helpURL, String linkURL) {
  	// Display the requested help page on a frame and go to a marked paragraph
    Params.frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
		Help help = new Help (frame, helpURL);
		help.setHelpURL (linkURL);
    Params.frame.setCursor (Cursor.getDefaultCursor ());
  	}
  
  /**
   * Re-applies the current screen's action list and the Jobs delete check without switching
   * screens.
   */
  public void refreshEnabledActions () {
  	setEnabledActions (thisScreen);
  	}

  /**
   * Resets every screen action to disabled, enables the ones the screen lists, then, for Jobs
   * only, overrides delete from the database. Help contents is set true on every call, so it is
   * the one action always enabled.
   */
  private void setEnabledActions (String screen) {
    // Disable all actions
    closeAction.setEnabled (false);
    clearAction.setEnabled (false);
    clearFilterAction.setEnabled (false);
    findAction.setEnabled (false);
    saveAction.setEnabled (false);
    addAction.setEnabled (false);
    deleteAction.setEnabled (false);
    printAction.setEnabled (false);
    printPreviewAction.setEnabled (false);
    helpContentsAction.setEnabled (true);
    screenHelpAction.setEnabled (false);
    exportToExcelAction.setEnabled (false);
    emailAction.setEnabled (false);
    chartAction.setEnabled (false);
    // Enable those actions that are required
    ApplicationScreen appScreen = applicationScreens.get (screen);
    // An unregistered key gives a null record, and this call then throws NullPointerException.
    AbstractAction [] enabledActions = appScreen.getEnabledActions ();
    for (int i = 0; i < enabledActions.length; i++)
    	enabledActions [i].setEnabled (true);
    // Check for role based functions
    if (screen.equals ("Jobs")) {
    	// Check if the user can delete records
    	boolean deleteRecords = false;
      // With security on and a non-SYSTEM user, delete depends on tblAccessRights.DeleteJob;
      // otherwise it is always allowed on Jobs.
      if (Params.securityEnabled && !Params.userID.equals ("SYSTEM")) {      
		    // Single quotes in the user ID are doubled before the ID goes into the SQL literal, so
		    // ab'c becomes 'ab''c'.
		    String query = " select DeleteJob" +
			                 " from   tblAccessRights" +
			                 " where  UserID = '" + Params.userID.replace ("'", "''") + "'";
		      try {
			  		ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);
			  		// If the user has no row, deleteRecords stays false.
			  		if (resultSet.next ()) {
			  			String delRecords = resultSet.getString (1);
			  			// Only the exact value "T" grants delete; null or any other value denies
			  			// it.
			  			if (delRecords != null && delRecords.equals ("T"))
			  				deleteRecords = true;
			  			else
			  				deleteRecords = false;
			  			}
			  		resultSet.close ();
		        }
		      catch (Exception ex) {
		        // A query error is shown and delete stays disabled.
		        JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
		        }
      		}
      else
      	deleteRecords = true;
      // Set the delete action
      deleteAction.setEnabled (deleteRecords);
    	}
  	}

  /**
   * Returns the help page of a registered screen. The name must already be a key in
   * applicationScreens, or this throws NullPointerException, which is why menus are built after
   * applicationScreens.
   */
  private String getScreenHelpURL (String screen) {
  	// Return the help page pertaining to the requested screen
  	String helpURL = null;
    // Get help topic for the current screen
    ApplicationScreen appScreen = applicationScreens.get (screen);
    helpURL = appScreen.getHelpURL ();
    return helpURL;
  	}

  /**
   * Menu entry point: asks to save changes before leaving the current screen.
   */
  private void navigateTo (String screen, boolean addToStack) {
  	navigateTo (screen, addToStack, true);
	  }

  /**
   * Clears the current screen first, with or without the save prompt, and stops if that fails.
   * Then it shows the new card, resets the stack and runs the new screen's init. Example: opening
   * Jobs from a menu while on Customers pushes "Customers", then the stack is reset to just
   * "Title", so Close on Jobs returns to the title.
   */
  private void navigateTo (String screen, boolean addToStack, boolean saveModifications) {
    // Clear the current screen prior to changing screen
    if (!actionClear (saveModifications))
      return;
    // Show the requested screen
    showScreen (screen, addToStack);
    // Add the title screen to the stack if required
    if (addToStack) {
      // Runs after showScreen, so the key that showScreen pushed is discarded here.
      screenStack.removeAllElements ();
      screenStack.addElement ("Title");
    	}
    // Now reinitialise the new screen
    actionInit ();
		}

  /**
   * Switches screen without clear or init. It enables the screen's actions, sets the frame title
   * (the bare licensed title for "Title", otherwise "licensed title - screen title"), updates
   * currentScreen and thisScreen, pushes the old key if asked and flips the card. Callers that use
   * it directly skip navigateTo's clear, save prompt and init.
   */
  public void showScreen (String screen, boolean addToStack) {
    // Enable the actions for this screen
    setEnabledActions (screen);
    // Get application screen
    ApplicationScreen appScreen = applicationScreens.get (screen);
    // Set the frame title
    if (screen.equals ("Title"))
    	Params.frame.setTitle (Params.licensedApplicationTitle);
    else
    	Params.frame.setTitle (Params.licensedApplicationTitle + " - " + appScreen.getScreenTitle ());
    // Set the current application screen
    currentApplicationScreen = appScreen;
    // Set current screen
    currentScreen = appScreen.getScreenObject ();
    // Save this screen on the stack if required
    if (addToStack)
      screenStack.addElement (thisScreen);
    // Remember this screen
    thisScreen = screen;
    // Display the screen
    navigationLayout.show (navigationPanel, screen);
		}
  
	public JPanel getNavigationPanel () {
	  return navigationPanel;
		}

	public JMenuBar getMenuBar () {
	  return menuBar;
		}

	public JToolBar getToolBar () {
	  return toolBar;
		}
	
  public JToolBar getStatusBar () {
    return statusBar;
  	}
	
	/**
	 * Null until the constructor's first showScreen; after that, the record of the visible screen.
	 */
	public ApplicationScreen getCurrentApplicationScreen () {
	  return currentApplicationScreen;
		}
	
	/**
	 * Stores the text with one leading space, so setStatus("") leaves a single space in the field.
	 */
	public void setStatus (String statusMessage) {
		// Set screen status
	  this.statusMessage.setText (" " + statusMessage);
	  }

	/**
	 * Changes the password of Params.userID through Params.userLogon.
	 */
	public void changePassword () {
		// Change password on current user
		Params.userLogon.changePassword (Params.userID);
	  }
	
  /**
   * Shutdown sequence. Each cleanup step that can fail runs in its own try with the error ignored,
   * so logout, diary cleanup and job unlocking do not block each other or the later steps. The
   * connections then close, output capture stops, temporary files are deleted and the JVM exits.
   */
  public void AppExit () {
    // Log the user off of the application
  	try {
  		Params.userLogon.logoutUser (Params.userID);
    	}
  	catch (Exception e) { }
    // Delete any diary report records
  	try {
  		Params.deleteDiaryReportRecords ();
    	}
  	catch (Exception e) { }
    // Unlock any job records
  	try {
  		Params.unlockJobRecords ();
    	}
  	catch (Exception e) { }
    // Close the database connections
    DatabaseManager.CloseDBConnections ();
    // Check if we are saving output to a log file
    if (Params.logFile) {
		  SaveOutput.stop ();
	    }
		// Delete temporary files and terminate the program
    for (int file = 0; file < Params.tempFiles.size (); file++) {
    	// File.delete returns false on failure instead of throwing; the result is not checked, so
    	// a file that cannot be deleted is left behind.
    	File tempFile = Params.tempFiles.elementAt (file);
    	tempFile.delete ();
    	}
		// Exits with status 0 whatever the cleanup results were.
		System.exit (0);
		}

	/**
	 * Returns to the title screen with the save prompt; if the user cancels, navigateTo stops and
	 * the current screen stays.
	 */
	public void closeAll () {
		// Close down all application screens
    navigateTo ("Title", false);
  	}
	
}
