/*
 * Drives the Setup, Security, Edit and View screens the way a user would, then checks the results
 * by counting rows in the test database. Each menu click starts from a path such as
 * "Setup>Security>User types", which is resolved by walking the main window's menu bar. The
 * screens are then worked through reflection: private fields are read, and public no-argument
 * methods such as add, save, find and delete are called. Typed cells go straight into each table's
 * model. A daemon thread, started once, closes every option-pane message as it appears and records
 * its text in a shared list. Each test must leave that list empty, so any unexpected message fails
 * it. Modal dialogs are opened with invokeLater and found by polling their titles, while component
 * changes run on the event thread through onScreen.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Setup, Security, Edit and View menu jobs, driven through the screens as the main window's menus open them. */
class SetupMenuTest {

	// Messages of the dialogs that came up during a test (closed at once, so that nothing waits for a user)
	private static final List<String> dialogs = new ArrayList<String>();

	/**
	 * Runs once before all tests. It starts the closer thread, then sets up Params as the program
	 * does at start (SYSTEM user, security off) and builds the menu bar that every test searches.
	 * Tests that change shortcuts, the user or security rebuild that menu bar themselves.
	 */
	@BeforeAll
	static void mainWindow() throws Exception {
		TestDatabase.start();
		// Polls every 200 ms for as long as the JVM runs. An interrupt is the only way out of the
		// loop.
		Thread closer = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				for (Window window : Window.getWindows()) {
					// Only showing dialogs that hold a JOptionPane are taken, so the parameters,
					// letter, rights and assignment dialogs stay open for the tests to drive.
					if (window instanceof JDialog && window.isShowing() && !components((JDialog) window, JOptionPane.class).isEmpty()) {
						// The record is the dialog title, a colon, then each label's text and each
						// option pane's message, each preceded by a space. The checks therefore
						// use startsWith or contains.
						StringBuilder text = new StringBuilder(((JDialog) window).getTitle() + ":");
						texts(window, text);
						// Locked because the test thread reads and clears the same list.
						synchronized (dialogs) {
							dialogs.add(text.toString());
						}
						// Disposing hides the modal message, so the code that showed it carries on
						// as if a user had closed it.
						window.dispose();
					}
				}
			}
		});
		// A daemon thread, so the endless loop does not keep the JVM alive after the tests end.
		closer.setDaemon(true);
		closer.start();
		// As Application starts the program with security off
		Params.frame = new JFrame();
		Params.userID = "SYSTEM";
		Params.securityEnabled = false;
		Params.readParameterDetails();
		Params.navigation = new Navigation();
		Params.navigation.createMenuBar();
	}

	/**
	 * Depth-first, parent before children. An option pane is itself a Container, so its inner
	 * labels are visited after its message.
	 */
	private static void texts(Component component, StringBuilder text) {
		if (component instanceof JLabel)
			text.append(" ").append(((JLabel) component).getText());
		if (component instanceof JOptionPane)
			text.append(" ").append(((JOptionPane) component).getMessage());
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				texts(child, text);
	}

	/**
	 * Clears the record so that each test sees only the messages it caused.
	 */
	@BeforeEach
	void setUp() throws Exception {
		TestDatabase.start();
		synchronized (dialogs) {
			dialogs.clear();
		}
	}

	/**
	 * Any message still recorded fails the test. Tests that expect a message check it and then
	 * clear it themselves.
	 */
	@AfterEach
	void noDialogs() {
		synchronized (dialogs) {
			assertEquals(List.of(), dialogs);
		}
	}

	/** Clicks a menu item of the main window ("Setup>Security>User types") and returns the screen it shows. */
	private static Object open(String path) throws Exception {
		JMenuItem item = menuItem(Params.navigation.getMenuBar(), path);
		assertNotNull(item, path);
		// doClick runs the item's listeners on the calling test thread. The flush after it lets
		// work those listeners queued on the event thread run before the screen is read.
		item.doClick();
		flush();
		// The click must have made the new screen the current application screen, since that
		// screen is what is returned.
		return Params.navigation.getCurrentApplicationScreen().getScreenObject();
	}

	/**
	 * Searches recursively and returns the first match in menu order, or null. For
	 * "Setup>Security>User types", the top-level "Setup" matches the prefix "Setup>", and its
	 * popup is searched for "Security>User types". "Security" then leaves "User types", which
	 * matches exactly.
	 */
	private static JMenuItem menuItem(MenuElement menu, String path) {
		for (MenuElement element : menu.getSubElements()) {
			if (element instanceof JMenuItem) {
				String text = ((JMenuItem) element).getText();
				// An exact match is tested first, so a menu whose text is the whole remaining path
				// is itself returned.
				if (path.equals(text))
					return (JMenuItem) element;
				if (element instanceof JMenu && path.startsWith(text + ">")) {
					JMenuItem item = menuItem(((JMenu) element).getPopupMenu(), path.substring(text.length() + 1));
					if (item != null)
						return item;
				}
			} else {
				// An element that is not a menu item, such as a popup menu, is searched with the
				// path unchanged.
				JMenuItem item = menuItem(element, path);
				if (item != null)
					return item;
			}
		}
		// null means no item matched. open and openDialog turn that into a failed assertNotNull
		// carrying the path.
		return null;
	}

	/** Lets the event queue run what the screens left for it (such as starting to edit a new row). */
	private static void flush() throws Exception {
		// invokeAndWait returns only after every event queued before this empty task has run. It
		// must be called from the test thread, not the event thread.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private static <T extends Component> T component(Container container, Class<T> type, int index) {
		// Indexes the depth-first order of components. Index 0 is the first match, such as a
		// screen's main table.
		return components(container, type).get(index);
	}

	private static <T extends Component> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(container, type, found);
		return found;
	}

	private static Object field(Object object, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field declared in a
		// superclass is not found. setAccessible lets private fields be read.
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Clicks a menu item that opens a modal dialog and returns the dialog once it shows. */
	private static JDialog openDialog(String path, String title) throws Exception {
		JMenuItem item = menuItem(Params.navigation.getMenuBar(), path);
		assertNotNull(item, path);
		// invokeLater is used because showing a modal dialog blocks the caller until the dialog
		// closes. Clicking on the test thread would hang the test.
		SwingUtilities.invokeLater(item::doClick);
		return dialog(title);
	}

	private static JDialog dialog(String title) throws Exception {
		// Up to 100 checks, 100 ms apart, so about ten seconds. The title must match exactly.
		for (int attempt = 0; attempt < 100; attempt++) {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
					return (JDialog) window;
			Thread.sleep(100);
		}
		throw new AssertionError("No dialog " + title);
	}

	/** The object whose listener class is nested in it (the dialog's owner, such as Parameters). */
	private static Object owner(JDialog dialog) throws Exception {
		// Takes the first listener whose class belongs to the program's package. It reads that
		// listener's this$0 field, which in a non-static nested class refers to the enclosing
		// instance.
		for (java.awt.event.WindowListener listener : dialog.getWindowListeners())
			if (listener.getClass().getName().startsWith("com.welrira.customworld."))
				return field(listener, "this$0");
		throw new AssertionError("No owner of " + dialog.getTitle());
	}

	/** Runs a piece of a test on the event queue, as a user's clicks and typing are. */
	private static void onScreen(Step step) throws Exception {
		// A one-element array lets the lambda hand back the exception. The step's exception is
		// then rethrown on the test thread, so assertions and assertThrows see it.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Errors such as a failed assertion are not caught here. invokeAndWait reports
				// them as an InvocationTargetException instead.
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	/**
	 * Like Runnable, but it allows checked exceptions, so reflective calls can be passed as
	 * lambdas.
	 */
	interface Step {
		void run() throws Exception;
	}

	private static void click(Container container, String text) throws Exception {
		// Checks every kind of button (check boxes and radio buttons too) and clicks the first
		// whose text matches exactly. The click runs through invokeAndWait, so it must not open a
		// modal dialog that waits for a user. Message boxes are fine, because the closer thread
		// disposes them.
		for (javax.swing.AbstractButton button : components(container, javax.swing.AbstractButton.class))
			if (text.equals(button.getText())) {
				onScreen(button::doClick);
				return;
			}
		throw new AssertionError("No button " + text);
	}

	/**
	 * Fills found in depth-first order. The container passed in is never added itself.
	 */
	private static <T extends Component> void collect(Container container, Class<T> type, List<T> found) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				collect((Container) child, type, found);
		}
	}

	private static Object call(Object screen, String method) throws Exception {
		try {
			// getMethod finds public methods, inherited ones included. Unwrapping the
			// InvocationTargetException passes the screen's own exception and message to the
			// caller.
			return screen.getClass().getMethod(method).invoke(screen);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw (Exception) e.getTargetException();
		}
	}

	private static int count(String query) throws Exception {
		// The query must begin with its from clause, for example "from tblUserType where Name =
		// 'X'".
		return TestDatabase.queryInt(" select count(*) " + query);
	}

	/** Add on a list screen: a new row, its cells typed in, then Save. Returns the row. */
	private static int addRow(Object screen, Object... values) throws Exception {
		// add is expected to append and select a new row. The flush runs anything it queued, such
		// as starting to edit a cell.
		call(screen, "add");
		flush();
		JTable table = component((Container) screen, JTable.class, 0);
		// Stops an open editor without saving, so a later stop of that editor cannot write its own
		// contents over the values set below.
		if (table.isEditing())
			table.getCellEditor().cancelCellEditing();
		int row = table.getSelectedRow();
		// Values go to the model by column index, so any editors are bypassed. Fewer values than
		// columns leave the remaining cells as add made them, and null is stored as null.
		for (int column = 0; column < values.length; column++)
			table.getModel().setValueAt(values[column], row, column);
		// Any validation exception from save reaches the caller, which nameList relies on.
		call(screen, "save");
		return row;
	}

	/** Finds the row showing a value in a column of a list screen's table, selects it and returns it. */
	private static int selectRow(Object screen, int column, Object value) {
		JTable table = component((Container) screen, JTable.class, 0);
		for (int row = 0; row < table.getRowCount(); row++) {
			// Uses equals on the model's value, so the type must match as well: a String does not
			// equal a Date.
			if (value.equals(table.getModel().getValueAt(row, column))) {
				// Clearing first leaves exactly one row selected, which delete and save then act
				// on.
				table.clearSelection();
				table.addRowSelectionInterval(row, row);
				return row;
			}
		}
		throw new AssertionError(value + " not listed");
	}

	/** Add, change, delete and an empty name on a one-column lookup screen of the Setup menu. */
	private static void nameList(String menu, String table, String name) throws Exception {
		// After this runs, exactly one row named "<name> 3" is left in the table. Later tests pick
		// such rows, for example "Sweep range 3", as the parent of new detail rows.
		Object screen = open(menu);
		addRow(screen, name + " 1");
		addRow(screen, name + " 2");
		// The space before % matches only this test's rows: "Sweep source %" takes "Sweep source
		// 1" and "Sweep source 2".
		assertEquals(2, count("from " + table + " where Name like '" + name + " %'"), menu);
		// find reloads the list from the database, so the renaming below works on saved rows.
		call(screen, "find");
		JTable list = component((Container) screen, JTable.class, 0);
		// Renames "<name> 2" to "<name> 3" in place. The save below stores it as a change, not as
		// an extra row.
		list.getModel().setValueAt(name + " 3", selectRow(screen, 0, name + " 2"), 0);
		call(screen, "save");
		assertEquals(1, count("from " + table + " where Name = '" + name + " 3'"), menu);
		selectRow(screen, 0, name + " 1");
		call(screen, "delete");
		assertEquals(0, count("from " + table + " where Name = '" + name + " 1'"), menu);
		// The empty name is typed into a new row, and save throws. The screen's message starts
		// with "Please enter".
		Exception empty = assertThrows(Exception.class, () -> addRow(screen, ""), menu);
		assertTrue(empty.getMessage().startsWith("Please enter"), empty.getMessage());
		// The unsaved empty row is deleted again, so leaving the screen asks nothing
		call(screen, "delete");
		// modified returns a Boolean, so it is compared with a boxed false.
		assertEquals(false, call(screen, "modified"));
	}

	@Test
	void appointmentLookupListsAddChangeAndDelete() throws Exception {
		// Each nameList call uses its own prefix, so the row counts of one lookup are not affected
		// by another.
		nameList("Setup>Appointment sources", "tblAppointmentSource", "Sweep source");
		nameList("Setup>Rectification types", "tblRectificationType", "Sweep rectification");
		nameList("Setup>Survey reasons", "tblSurveyReason", "Sweep survey");
		nameList("Setup>Second fit types", "tblSecondFitType", "Sweep second fit");
	}

	@Test
	void jobAndHolidayLookupListsAddChangeAndDelete() throws Exception {
		nameList("Setup>Job status", "tblJobStatus", "Sweep status");
		nameList("Setup>Property types", "tblPropertyType", "Sweep property");
		Object screen = open("Setup>Holiday years");
		// Only year, month and day are set; the time of day stays at the moment of the call. The
		// query still matches on dates alone.
		Calendar from = Calendar.getInstance();
		from.set(2091, Calendar.JANUARY, 1);
		Calendar to = Calendar.getInstance();
		to.set(2091, Calendar.DECEMBER, 31);
		addRow(screen, "Sweep year 2091", from.getTime(), to.getTime());
		assertEquals(1, count("from tblHolidayYear where Description = 'Sweep year 2091' and FromDate = '2091-01-01' and ToDate = '2091-12-31'"));
		call(screen, "find");
		selectRow(screen, 0, "Sweep year 2091");
		call(screen, "delete");
		assertEquals(0, count("from tblHolidayYear where Description = 'Sweep year 2091'"));
	}

	@Test
	void productRangesWithDesignsAndColours() throws Exception {
		nameList("Setup>Ranges", "tblRange", "Sweep range");
		Object designs = open("Setup>Range designs");
		// Column 0 names the range left by nameList above, and the join checks that the design was
		// stored against that range's ID.
		addRow(designs, "Sweep range 3", "Sweep design");
		assertEquals(1, count("from tblRangeDesign d, tblRange r where d.RangeID = r.ID and r.Name = 'Sweep range 3' and d.Name = 'Sweep design'"));
		Object colours = open("Setup>Range colours");
		addRow(colours, "Sweep range 3", "Sweep colour");
		assertEquals(1, count("from tblRangeColour c, tblRange r where c.RangeID = r.ID and r.Name = 'Sweep range 3' and c.Name = 'Sweep colour'"));
		call(colours, "find");
		// The colour name is in column 1; column 0 holds the range.
		selectRow(colours, 1, "Sweep colour");
		call(colours, "delete");
		assertEquals(0, count("from tblRangeColour where Name = 'Sweep colour'"));
	}

	@Test
	void nonDirectOrderCatalogue() throws Exception {
		nameList("Setup>Non-direct order item types", "tblNonDirectOrderItemType", "Sweep item type");
		Object items = open("Setup>Non-direct order items");
		// The cost is typed as text "125.50" and is checked as the number 125.5.
		addRow(items, "Sweep item type 3", "Sweep worktop", "125.50");
		assertEquals(1, count("from tblNonDirectOrderItem i, tblNonDirectOrderItemType t where i.NonDirectOrderItemTypeID = t.ID and t.Name = 'Sweep item type 3' and i.Name = 'Sweep worktop' and i.Cost = 125.5"));
		call(items, "find");
		selectRow(items, 1, "Sweep worktop");
		call(items, "delete");
		assertEquals(0, count("from tblNonDirectOrderItem where Name = 'Sweep worktop'"));
	}

	@Test
	void systemConfigurationFormatsAreSaved() throws Exception {
		Object screen = open("Setup>System configuration");
		// The screen's format controls are private fields, reached by name.
		javax.swing.JComboBox<?> dateInputFormat = (javax.swing.JComboBox<?>) field(screen, "dateInputFormat");
		javax.swing.JComboBox<?> dateDelimiter = (javax.swing.JComboBox<?>) field(screen, "dateDelimiter");
		javax.swing.JComboBox<?> groupDelimiter = (javax.swing.JComboBox<?>) field(screen, "amountGroupDelimiter");
		javax.swing.JComboBox<?> decimalDelimiter = (javax.swing.JComboBox<?>) field(screen, "amountDecimalDelimiter");
		javax.swing.text.JTextComponent currencyCode = (javax.swing.text.JTextComponent) field(screen, "currencyCode");
		// The old input format and date delimiter are kept so that the finally block can put them
		// back.
		int oldInput = dateInputFormat.getSelectedIndex();
		Object oldDelimiter = dateDelimiter.getSelectedItem();
		try {
			// The controls and save run together on the event thread, where the screen's own
			// listeners run.
			onScreen(() -> {
				dateInputFormat.setSelectedIndex(1);
				dateDelimiter.setSelectedItem("-");
				groupDelimiter.setSelectedItem(".");
				decimalDelimiter.setSelectedItem(",");
				currencyCode.setText("EUR");
				call(screen, "save");
			});
			assertEquals(1, count("from tblSystemParameters where ID = 1 and DateInputFormat = 1 and DateDelimiter = '-' and GroupDelimiter = '.' and DecimalDelimiter = ',' and CurrencyCode = 'EUR'"));
			// Re-reading Params from the database shows that the rest of the program picks up the
			// new formats, for example the char '-'.
			Params.readParameterDetails();
			assertEquals(1, Params.dateInputFormat);
			assertEquals('-', Params.dateDelimiter);
			assertEquals("EUR", Params.currencyCode);
		} finally {
			// Restores the kept values, then fixed group and decimal delimiters and an empty
			// currency code. It saves them and re-reads Params so that later tests use those
			// formats.
			onScreen(() -> {
				dateInputFormat.setSelectedIndex(oldInput);
				dateDelimiter.setSelectedItem(oldDelimiter);
				groupDelimiter.setSelectedItem(",");
				decimalDelimiter.setSelectedItem(".");
				currencyCode.setText("");
				call(screen, "save");
			});
			Params.readParameterDetails();
		}
	}

	@Test
	void parametersWithJobDocumentFoldersAndActionEmails() throws Exception {
		// A letter with a fixed ID, which the action e-mail row is later checked against.
		TestDatabase.execute(" insert into tblStandardLetter (ID, Name, LetterText) values (918001, 'Sweep appointment letter', '<html><body>Dear {Salutation}</body></html>')");
		JDialog dialog = openDialog("Setup>Parameters", "Custom World - Parameters");
		// The dialog's owner is the object behind it, so its private fields can be read.
		Object parameters = owner(dialog);
		Object folders = field(parameters, "jobDocumentFolders");
		Object actionEmails = field(parameters, "actionEmails");
		onScreen(() -> {
			((javax.swing.text.JTextComponent) field(parameters, "vatRate")).setText("17.50");
			((javax.swing.text.JTextComponent) field(parameters, "defaultDesignFolder")).setText("Designs");
			((javax.swing.text.JTextComponent) field(parameters, "quickFileAccountNumber")).setText("6130000001");
			((javax.swing.text.JTextComponent) field(parameters, "targetDailyAvgSales")).setText("2500.00");
			// The folder a user picks in the chooser that Add opens
			java.lang.reflect.Method addFolder = folders.getClass().getDeclaredMethod("add", String.class);
			addFolder.setAccessible(true);
			addFolder.invoke(folders, "Sweep job documents");
			// A double click on the first action (design appointment) opens its letters
			java.lang.reflect.Method detail = actionEmails.getClass().getDeclaredMethod("actionEmailDetail", int.class);
			detail.setAccessible(true);
			// Index 0 is the row that stands for the design appointment action. The dialog it
			// opens is found by polling below.
			detail.invoke(actionEmails, 0);
		});
		JDialog letters = dialog("Action Email");
		Object standardLetters = field(owner(letters), "standardLetters");
		// add runs in its own invokeAndWait, so anything it queued has run before the next step
		// cancels editing and types the letter and subject.
		onScreen(() -> call(standardLetters, "add"));
		onScreen(() -> {
			JTable table = component((Container) standardLetters, JTable.class, 0);
			if (table.isEditing())
				table.getCellEditor().cancelCellEditing();
			table.getModel().setValueAt("Sweep appointment letter", table.getSelectedRow(), 0);
			table.getModel().setValueAt("Your design appointment", table.getSelectedRow(), 1);
		});
		// Ok closes the letters dialog first. Okay on the parameters dialog then stores
		// parameters, folders and action e-mails, which the queries below check.
		click(letters, "Ok");
		click(dialog, "Okay");
		flush();
		assertTrue(!dialog.isShowing());
		assertEquals(1, count("from tblParameters where ID = 1 and VATRate = 17.5 and DefaultDesignFolder = 'Designs' and QuickFileAccountNumber = '6130000001' and TargetDailyAvgSales = 2500"));
		assertEquals(1, count("from tblJobDocumentFolder where JobDocumentFolder = 'Sweep job documents'"));
		assertEquals(1, count("from tblActionEmail where ActionID = " + ActionEmail.action_DESIGN_APPOINTMENT + " and StandardLetterID = 918001 and EmailSubject = 'Your design appointment'"));
	}

	/** The name a screen's employee drop-down shows for an employee. */
	private static String listedName(Object screen, String list, String surname) throws Exception {
		// Returns the first item whose text contains the surname. Items must be Strings for the
		// cast.
		javax.swing.JComboBox<?> names = (javax.swing.JComboBox<?>) field(screen, list);
		for (int i = 0; i < names.getItemCount(); i++)
			if (String.valueOf(names.getItemAt(i)).contains(surname))
				return (String) names.getItemAt(i);
		throw new AssertionError(surname + " not in " + list);
	}

	@Test
	void designAppointmentConfigurationWithLateAppointmentRules() throws Exception {
		// The employee is inserted before the screen opens, so its drop-down lists them.
		TestDatabase.execute(" insert into tblEmployee (ID, Forenames, Surname, Department) values (918101, 'Dana', 'Sweepdesigner', 1)");
		Object screen = open("Setup>Design appointment configuration");
		String designer = listedName(screen, "designer", "Sweepdesigner");
		Object rules = field(screen, "lateAppointmentRules");
		Calendar from = Calendar.getInstance();
		from.set(2092, Calendar.MARCH, 1);
		// The late-appointment rules are set before addRow, whose save also stores them as rule
		// row 1.
		onScreen(() -> {
			((javax.swing.JComboBox<?>) field(rules, "cutOffTimeMon")).setSelectedIndex(1);
			((javax.swing.text.JTextComponent) field(rules, "numAppointmentsMon")).setText("2");
		});
		// Column 2 is left null. Columns 3 to 9 are read as Monday to Sunday: "3" for Monday, "4"
		// for Tuesday to Friday, "1" for Saturday and "0" for Sunday. The query checks Monday 3
		// and Saturday 1.
		addRow(screen, designer, from.getTime(), null, "3", "4", "4", "4", "4", "1", "0");
		assertEquals(1, count("from tblAppointmentConfiguration where EmployeeID = 918101 and FromDate = '2092-03-01' and NumAppointmentsMon = 3 and NumAppointmentsSat = 1"));
		assertEquals(1, count("from tblLateAppointmentRules where ID = 1 and CutOffTimeMon is not null and NumAppointmentsMon = 2"));
		call(screen, "find");
		selectRow(screen, 0, designer);
		call(screen, "delete");
		assertEquals(0, count("from tblAppointmentConfiguration where EmployeeID = 918101"));
	}

	@Test
	void fitterAvailability() throws Exception {
		TestDatabase.execute(" insert into tblEmployee (ID, Forenames, Surname, Department) values (918102, 'Fred', 'Sweepfitter', 3)");
		Object screen = open("Setup>Fitter availability");
		String fitter = listedName(screen, "fitter", "Sweepfitter");
		Calendar from = Calendar.getInstance();
		from.set(2092, Calendar.APRIL, 6);
		// 17 cells. Column 2 stays null, and columns 3 to 16 are flags. column < 13 makes columns
		// 3 to 12 true, which the query reads as Monday AM through Friday PM. Columns 13 to 16 are
		// false: Saturday AM through Sunday PM. The flags are stored as 'T' and 'F'.
		Object[] values = new Object[17];
		values[0] = fitter;
		values[1] = from.getTime();
		for (int column = 3; column < 17; column++)
			values[column] = column < 13;
		addRow(screen, values);
		assertEquals(1, count("from tblFitterAvailability where EmployeeID = 918102 and FromDate = '2092-04-06' and AvailableMonAM = 'T' and AvailableFriPM = 'T' and AvailableSatAM = 'F' and AvailableSunPM = 'F'"));
		call(screen, "find");
		selectRow(screen, 0, fitter);
		call(screen, "delete");
		assertEquals(0, count("from tblFitterAvailability where EmployeeID = 918102"));
	}

	@Test
	void standardLetterWithMergeFieldAndCopy() throws Exception {
		Object screen = open("Setup>Standard letters");
		// add opens the letter dialog, which is found by its title.
		onScreen(() -> call(screen, "add"));
		JDialog dialog = dialog("Standard Letter");
		Object details = owner(dialog);
		HTMLEditor text = (HTMLEditor) field(details, "standardLetterText");
		onScreen(() -> {
			((javax.swing.text.JTextComponent) field(details, "standardLetterName")).setText("Sweep welcome letter");
			// The misspelt word is what the spell check is expected to offer a change for.
			text.setText("<html><body><p>Dear </p><p>Your new cupbaord is ready.</p></body></html>");
		});
		// Spell check, with the dictionaries the program registers at its start (they load in the background)
		io.github.geniot.jortho.SpellChecker.registerDictionaries(new java.net.URL(io.github.geniot.jortho.SpellChecker.class.getResource("/dictionaries.cnf"), "."), "en", null);
		javax.swing.JButton spellCheck = (javax.swing.JButton) field(details, "spellCheck");
		JDialog spelling = null;
		// The dictionaries load in the background, so the spell check is clicked up to 20 times,
		// 500 ms apart, until a dialog whose title starts with "Spelling" shows.
		for (int attempt = 0; attempt < 20 && spelling == null; attempt++) {
			// invokeLater, because the spelling dialog may block the event thread's caller while
			// it is open.
			SwingUtilities.invokeLater(spellCheck::doClick);
			Thread.sleep(500);
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getTitle().startsWith("Spelling"))
					spelling = (JDialog) window;
		}
		assertNotNull(spelling, "spell check dialog");
		List<javax.swing.text.JTextComponent> words = components(spelling, javax.swing.text.JTextComponent.class);
		// One of the dialog's text components must show the suggested spelling.
		assertTrue(words.stream().anyMatch(word -> "cupboard".equals(word.getText())), "suggestion offered");
		click(spelling, "Change");
		// Waits up to two seconds for the spelling dialog to close after Change.
		for (int attempt = 0; attempt < 20 && spelling.isShowing(); attempt++)
			Thread.sleep(100);
		flush();
		assertTrue(text.getText().contains("cupboard"), text.getText());
		synchronized (dialogs) {
			// JOrtho's own note that the check is complete
			dialogs.removeIf(message -> message.startsWith("Spelling"));
		}
		// The merge field is inserted before Copy, so both the letter and its copy contain
		// @LetterSalutation. Ok then saves.
		click(dialog, "Salutation");
		click(dialog, "Copy");
		click(dialog, "Ok");
		flush();
		assertEquals(1, count("from tblStandardLetter where Name = 'Sweep welcome letter' and LetterText like '%@LetterSalutation%'"));
		assertEquals(1, count("from tblStandardLetter where Name = 'Copy of Sweep welcome letter' and LetterText like '%@LetterSalutation%'"));
		call(screen, "find");
		// The copy is named "Copy of " plus the original name.
		selectRow(screen, 0, "Copy of Sweep welcome letter");
		call(screen, "delete");
		assertEquals(0, count("from tblStandardLetter where Name = 'Copy of Sweep welcome letter'"));
	}

	@Test
	void userTypesSystemUsersAccessRightsAndEmail() throws Exception {
		Object types = open("Setup>Security>User types");
		addRow(types, "Sweep office");
		assertEquals(1, count("from tblUserType where Name = 'Sweep office'"));
		Object users = open("Setup>Security>System users");
		// The department column shows a name from Params.departments. The query shows that it is
		// stored as that name's index, 3.
		addRow(users, "SWEEP1", "Sweep User", "Sweep office", Params.departments[3], null);
		assertEquals(1, count("from tblUser u, tblUserType t where u.UserTypeID = t.ID and t.Name = 'Sweep office' and u.UserID = 'SWEEP1' and u.Department = 3"));
		// A new user's password checks as "PASSWORD".
		assertTrue(new Logon(null).checkPassword("SWEEP1", "PASSWORD".toCharArray()));

		// Password reset
		new Logon(null).savePassword("SWEEP1", "Kitchen1".toCharArray());
		call(users, "find");
		selectRow(users, 0, "SWEEP1");
		// click runs on the event thread. The reset's message box holds it until the closer thread
		// disposes the box, so the record is complete when click returns.
		click((Container) users, "Password");
		assertTrue(new Logon(null).checkPassword("SWEEP1", "PASSWORD".toCharArray()));
		synchronized (dialogs) {
			assertEquals(1, dialogs.size(), dialogs.toString());
			assertTrue(dialogs.get(0).contains("has been reset to PASSWORD"), dialogs.get(0));
			dialogs.clear();
		}

		// Access rights
		SwingUtilities.invokeLater(((javax.swing.JButton) field(users, "accessRights"))::doClick);
		JDialog rights = dialog("User Access Rights");
		Object accessRights = component(rights, AccessRights.class, 0);
		onScreen(() -> {
			((javax.swing.JCheckBox) field(accessRights, "deleteJob")).setSelected(true);
			((javax.swing.JCheckBox) field(accessRights, "secondInvoiceDueReminder")).setSelected(true);
		});
		click(rights, "Okay");
		// A right left unticked is stored as 'F'.
		assertEquals(1, count("from tblAccessRights where UserID = 'SWEEP1' and DeleteJob = 'T' and SecondInvoiceDueReminder = 'T' and UpdateInvoices = 'F'"));

		// E-mail account
		SwingUtilities.invokeLater(((javax.swing.JButton) field(users, "email"))::doClick);
		JDialog email = dialog("User Email Account");
		Object userEmail = component(email, UserEmail.class, 0);
		onScreen(() -> {
			((javax.swing.text.JTextComponent) field(userEmail, "smtpEmailAddress")).setText("sweep@localhost");
			((javax.swing.text.JTextComponent) field(userEmail, "smtpEmailName")).setText("Sweep User");
			((javax.swing.text.JTextComponent) field(userEmail, "smtpHostname")).setText("localhost");
			((javax.swing.text.JTextComponent) field(userEmail, "smtpPort")).setText("2525");
			((javax.swing.JCheckBox) field(userEmail, "smtpRequiresAuthentication")).setSelected(true);
			((javax.swing.text.JTextComponent) field(userEmail, "smtpUsername")).setText("sweep");
			((javax.swing.text.JTextComponent) field(userEmail, "smtpPassword")).setText("secret");
		});
		click(email, "Okay");
		assertEquals(1, count("from tblUserEmail where UserID = 'SWEEP1' and SMTPHostname = 'localhost' and SMTPPort = '2525' and SMTPEmailAddress = 'sweep@localhost' and SMTPRequiresAuthentication = 'T'"));

		// A user type in use is not deleted
		call(types, "find");
		// Clicking the menu item again returns to the user types screen before deleting from it.
		// The screen object from the start of the test is still the one used.
		open("Setup>Security>User types");
		selectRow(types, 0, "Sweep office");
		// A user type that is assigned to a user cannot be deleted; the screen throws with an
		// explaining message.
		Exception inUse = assertThrows(Exception.class, () -> call(types, "delete"));
		assertTrue(inUse.getMessage().contains("assigned to one or more users"), inUse.getMessage());
	}

	/** Selects the menu item Menu|Item in a menu tree of an assignment dialog. */
	private static void selectMenuItem(javax.swing.JTree tree, String menu, String item) {
		// getRowCount is read again on each pass, so rows shown by expanding are expanded too,
		// down to the leaves.
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);
		for (int row = 0; row < tree.getRowCount(); row++) {
			Object[] path = tree.getPathForRow(row).getPath();
			// Matches the leaf's text and its parent's text. The first match is selected.
			if (path.length >= 2 && item.equals(path[path.length - 1].toString()) && menu.equals(path[path.length - 2].toString())) {
				tree.setSelectionRow(row);
				return;
			}
		}
		throw new AssertionError(menu + "|" + item + " not in the tree");
	}

	@Test
	void menuAccessForAUserType() throws Exception {
		// A user type with a fixed ID. tblMenuAccess stores the type by this ID.
		TestDatabase.execute(" insert into tblUserType (ID, Name) values (918201, 'Sweep menu type')");
		Object screen = open("Setup>Security>Menu access");
		onScreen(() -> ((javax.swing.JComboBox<?>) field(screen, "userType")).setSelectedItem("Sweep menu type"));
		onScreen(() -> call(screen, "add"));
		JDialog dialog = dialog("Custom World - Menu Access Assignment");
		onScreen(() -> selectMenuItem(component(dialog, javax.swing.JTree.class, 0), "Setup", "Ranges"));
		click(dialog, "Ok");
		onScreen(() -> call(screen, "save"));
		assertEquals(1, count("from tblMenuAccess where UserType = 918201 and MenuItemName = 'Ranges'"));
		call(screen, "find");
		// Takes whatever column 0 of the first row shows, which here is the one assignment just
		// saved.
		selectRow(screen, 0, component((Container) screen, JTable.class, 0).getModel().getValueAt(0, 0));
		call(screen, "delete");
		assertEquals(0, count("from tblMenuAccess where UserType = 918201"));
	}

	@Test
	void loggedOnUserIsForcedOffAndJobsUnlocked() throws Exception {
		// A logged-on user, plus a job locked by them, set up for the forced log-off.
		TestDatabase.execute(" insert into tblUser (UserID, UserName, Password, UserTypeID, Department, EmployeeID) values ('SWEEP2', 'Sweep Second', 'x', 0, 0, 0)");
		TestDatabase.execute(" insert into tblUserActivity (UserID, Logon) values ('SWEEP2', '2091-05-04 09:30:00')");
		TestDatabase.execute(" insert into tblJob (ID, LockedByUser, LockedByUserID) values (918301, 'T', 'SWEEP2')");
		Object screen = open("Setup>Security>Logged on users");
		selectRow(screen, 0, "SWEEP2");
		// Deleting the activity row logs the user off, and their locks on jobs are cleared as
		// well.
		call(screen, "delete");
		assertEquals(0, count("from tblUserActivity where UserID = 'SWEEP2'"));
		assertEquals(1, count("from tblJob where ID = 918301 and LockedByUser = 'F' and LockedByUserID is null"));
	}

	@Test
	void menuShortcutIsSavedAndGivenToTheMenu() throws Exception {
		Object screen = open("Edit>Menu shortcuts");
		// Clicking the F9 button opens the assignment dialog for that key.
		click((Container) screen, "F9");
		JDialog dialog = dialog("Custom World - Menu Shortcut Assignment");
		onScreen(() -> {
			// The choice of making an assignment (not removing one)
			for (javax.swing.JRadioButton choice : components(dialog, javax.swing.JRadioButton.class))
				if (choice.getMnemonic() == 'S')
					choice.doClick();
			selectMenuItem(component(dialog, javax.swing.JTree.class, 0), "Setup", "Survey reasons");
		});
		click(dialog, "Ok");
		onScreen(() -> call(screen, "save"));
		// The shortcut is saved for SYSTEM, the user set in mainWindow.
		assertEquals(1, count("from tblMenuShortcuts where UserID = 'SYSTEM' and AcceleratorKey = 8 and MenuItemName = 'Survey reasons'"));
		// The menu bar is rebuilt, and the new bar carries the saved shortcut as F9 on that item.
		onScreen(() -> Params.navigation.createMenuBar());
		assertEquals(javax.swing.KeyStroke.getKeyStroke("F9"), menuItem(Params.navigation.getMenuBar(), "Setup>Survey reasons").getAccelerator());
	}

	@Test
	void enableSecurityThenChangeOwnPassword() throws Exception {
		// The password is stored encrypted by the program's own method, so checkPassword accepts
		// "PASSWORD".
		TestDatabase.execute(" insert into tblUser (UserID, UserName, Password, UserTypeID, Department, EmployeeID) values ('SWEEP3', 'Sweep Third', '"
				+ new String(Logon.encryptPassword("PASSWORD")) + "', 0, 0, 0)");
		javax.swing.JCheckBoxMenuItem security = (javax.swing.JCheckBoxMenuItem) menuItem(Params.navigation.getMenuBar(), "Setup>Security>Enable security");
		try {
			// Ticking the item sets Params.securityEnabled and stores the flag in the database.
			onScreen(security::doClick);
			assertTrue(Params.securityEnabled);
			assertEquals(1, count("from tblSystemParameters where ID = 1 and SecurityEnabled = 1"));

			// The user logged on with security on changes their own password
			Params.userID = "SWEEP3";
			// Switches to the new user with a Logon on the main frame, then rebuilds the menu for
			// them.
			Params.userLogon = new Logon(Params.frame);
			onScreen(() -> Params.navigation.createMenuBar());
			JMenuItem change = menuItem(Params.navigation.getMenuBar(), "Edit>Change password");
			assertNotNull(change);
			SwingUtilities.invokeLater(change::doClick);
			JDialog dialog = dialog("Change Password");
			// The three fields in tree order are the current password, the new one and its
			// confirmation.
			List<javax.swing.JPasswordField> passwords = components(dialog, javax.swing.JPasswordField.class);
			onScreen(() -> {
				passwords.get(0).setText("PASSWORD");
				passwords.get(1).setText("Worktop9");
				passwords.get(2).setText("Worktop9");
			});
			click(dialog, "Okay");
			flush();
			assertTrue(new Logon(null).checkPassword("SWEEP3", "Worktop9".toCharArray()));
			synchronized (dialogs) {
				assertEquals(1, dialogs.size(), dialogs.toString());
				// The confirmation message is checked, then cleared so noDialogs passes.
				assertTrue(dialogs.get(0).contains("Your password has been changed"), dialogs.get(0));
				dialogs.clear();
			}
		} finally {
			// Restores SYSTEM and a null logon, and rebuilds the menu. Security is turned off
			// again if it is still on, so later tests start as mainWindow left them.
			Params.userID = "SYSTEM";
			Params.userLogon = null;
			onScreen(() -> Params.navigation.createMenuBar());
			security = (javax.swing.JCheckBoxMenuItem) menuItem(Params.navigation.getMenuBar(), "Setup>Security>Enable security");
			if (security.getState())
				onScreen(security::doClick);
		}
		assertEquals(false, Params.securityEnabled);
		assertEquals(1, count("from tblSystemParameters where ID = 1 and SecurityEnabled = 0"));
	}

	@Test
	void editMenuTextActions() throws Exception {
		// The field is given to each action as the event's source, with no window around it. The
		// checks show the actions act on it.
		javax.swing.JTextField text = new javax.swing.JTextField("Shaker oak");
		java.awt.event.ActionEvent event = new java.awt.event.ActionEvent(text, java.awt.event.ActionEvent.ACTION_PERFORMED, "");
		onScreen(() -> {
			// Select all selects "Shaker oak", copy puts it on the clipboard, and clear all
			// empties the field. Paste then restores it. Selecting 0 to 7 takes "Shaker ", and cut
			// leaves "oak".
			Params.navigation.selectAllAction.actionPerformed(event);
			assertEquals("Shaker oak", text.getSelectedText());
			Params.navigation.copyAction.actionPerformed(event);
			Params.navigation.clearAllAction.actionPerformed(event);
			assertEquals("", text.getText());
			Params.navigation.pasteAction.actionPerformed(event);
			assertEquals("Shaker oak", text.getText());
			text.select(0, 7);
			Params.navigation.cutAction.actionPerformed(event);
			assertEquals("oak", text.getText());
		});
	}

	@Test
	void logFileCollectsTheOutput() throws Exception {
		java.io.File log = java.io.File.createTempFile("customworld", ".log");
		// The temporary file is removed when the JVM exits.
		log.deleteOnExit();
		// As the program starts with /log=
		com.welrira.utils.SaveOutput.start(log.getPath());
		try {
			System.out.println("Sweep log line");
		} finally {
			// Stopped in finally, so later output is not collected in the file even if the print
			// fails.
			com.welrira.utils.SaveOutput.stop();
		}
		assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("Sweep log line"));
		// Refresh runs on the event thread. Any message it raised would fail the test through
		// noDialogs.
		onScreen(menuItem(Params.navigation.getMenuBar(), "View>Refresh")::doClick);
	}
}
