/*
 * Tests the program's start against a test database, using a definition file written by the setup
 * wizard's own method. Each test that builds an Application checks its main frame, its menus, or
 * its recovery from a database server restart. The security test checks which menu items each user
 * type may use. Params is static state shared by all tests, so each test ends with security off
 * and the user set to SYSTEM. Each test that starts the Application cancels the task reminders
 * thread and disposes the window in finally, so later tests start clean.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's own start on a database made by setup, and the menu items each user may use.
 */
class StartTest {

	/**
	 * JUnit gives each test a new temporary folder, so every test writes its own definition file.
	 */
	@TempDir
	Path folder;

	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
	}

	// Writes the definition file with the set up program's own writer, made without its windows as in ParamsTest
	private String writeDefinitionFileAsSetupDoes() throws Exception {
		// Set before the call because createDefinitionFile writes to this path; the same path is
		// then handed to the Application.
		Params.definitionFile = folder.resolve("CustomWorld.def").toString();
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		// allocateInstance builds a SetupWizard without running any constructor, so no window
		// opens; createDefinitionFile must therefore work with every field of the wizard at its
		// default value.
		Object wizard = unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, SetupWizard.class);
		Method createDefinitionFile = SetupWizard.class.getDeclaredMethod("createDefinitionFile");
		createDefinitionFile.setAccessible(true);
		try {
			createDefinitionFile.invoke(wizard);
		} catch (InvocationTargetException ex) {
			// Reflection wraps whatever the method throws; rethrowing the cause reports the real
			// failure instead of the wrapper.
			throw (Exception) ex.getCause();
		}
		return Params.definitionFile;
	}

	private static List<String> menuNames(JMenuBar menuBar) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			names.add(menuBar.getMenu(i).getText());
		}
		return names;
	}

	// Every menu item of the menu bar under "menu name|item name", the names the access rules use
	private static void collectItems(JMenu menu, Map<String, JMenuItem> items) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			if (item instanceof JMenu) {
				collectItems((JMenu) item, items);
			} else if (item != null) {
				// Items in a submenu are keyed by the submenu's own text, not the top menu's:
				// Reports > Appointments > Designer appointments becomes "Appointments|Designer
				// appointments". Separators come back from getItem as null and are skipped.
				items.put(menu.getText() + "|" + item.getText(), item);
			}
		}
	}

	// The items that the access rules cover, enabled or not, after the menu bar is made for the current user
	private static Map<String, Boolean> accessibleItems(Navigation navigation) {
		// Rebuilding the bar applies the current Params.userID and security setting to each item's
		// enabled state.
		navigation.createMenuBar();
		Map<String, JMenuItem> items = new HashMap<String, JMenuItem>();
		JMenuBar menuBar = navigation.getMenuBar();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			collectItems(menuBar.getMenu(i), items);
		}
		Map<String, Boolean> enabled = new HashMap<String, Boolean>();
		for (Vector<?> accessItem : navigation.configurableAccessMenuItems) {
			String name = accessItem.elementAt(1) + "|" + accessItem.elementAt(2);
			// Elements 1 and 2 of each access row form the same key as collectItems. If a rule
			// names an item the bar lacks, get returns null and isEnabled throws, so the test
			// fails.
			enabled.put(name, items.get(name).isEnabled());
		}
		return enabled;
	}

	@Test
	void theProgramsOwnStartReachesTheMainWindowWithItsMenus() throws Exception {
		String definitionFile = writeDefinitionFileAsSetupDoes();
		Params.setSecurityEnabled(false);

		Application application = new Application((byte) 0, definitionFile);
		try {
			assertSame(application, Params.frame);
			assertTrue(application.isShowing());
			assertEquals("SYSTEM", Params.userID);
			assertSame(Params.navigation.getMenuBar(), application.getJMenuBar());
			assertEquals(Arrays.asList("File", "Edit", "View", "Setup", "Employees", "Appointments", "Jobs", "Suppliers", "Tasks", "Reports", "Help"),
					menuNames(application.getJMenuBar()));
		} finally {
			// Cancelling the reminders thread stops it querying the database after this test ends.
			Params.myTaskRemindersThread.cancel();
			application.dispose();
		}
	}

	// Answers Ok to each message until the database connections are re-opened; gives the messages' titles
	private static List<String> answerUntilReopened() throws Exception {
		List<String> titles = new ArrayList<String>();
		// Waits at most 300 times 100 ms, about 30 seconds, and stops as soon as the re-opened
		// message has been seen.
		for (int wait = 0; wait < 300 && !titles.contains("Database Connections Re-Opened"); wait++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && window.getComponentCount() > 0) {
					JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					titles.add(((JDialog) window).getTitle());
					// Setting the pane's value is what its Ok button does, which closes the
					// dialog. It runs on the event thread and waits for it.
					SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
				}
			}
		}
		return titles;
	}

	@Test
	void aLostDatabaseConnectionIsReopenedAfterTheUserIsAsked() throws Exception {
		String definitionFile = writeDefinitionFileAsSetupDoes();
		Params.setSecurityEnabled(false);
		List<String> asked = Arrays.asList("Database Connections Closed", "Database Connections Re-Opened");

		Application application = new Application((byte) 0, definitionFile);
		try {
			// the task reminders meet the lost connection first
			TestDatabase.restartServer();
			// The lost connection must raise the closed message and then the re-opened one, once
			// each and in that order.
			assertEquals(asked, answerUntilReopened());
			// A query after reopening proves the connection works again.
			assertEquals(1, TestDatabase.queryInt("select count(*) from tblSystemParameters"));

			// with the task reminders stopped, a screen's query meets it
			Params.myTaskRemindersThread.cancel();
			// Waits up to 5 seconds for the reminders to end, so they cannot meet the next restart
			// first.
			Params.myTaskRemindersThread.join(5000);
			Params.myTaskReminders = null;
			TestDatabase.restartServer();
			int[] count = new int[1];
			Thread screen = new Thread(() -> {
				try {
					// Runs off the test thread because the query is held until the dialogs are
					// answered. If it throws, the count stays 0 and the final assertion fails.
					count[0] = TestDatabase.queryInt("select count(*) from tblSystemParameters");
				} catch (Exception e) {
				}
			});
			screen.start();
			assertEquals(asked, answerUntilReopened());
			screen.join(10000);
			assertEquals(1, count[0]);
		} finally {
			Params.myTaskRemindersThread.cancel();
			application.dispose();
		}
	}

	@Test
	void withSecurityOnAUserMayUseOnlyTheMenuItemsOfTheirUserType() throws Exception {
		// A user type, a user of that type, and the menu items that Menu Access gives the type
		TestDatabase.execute(" insert into tblUserType (ID, Name) values (7101, 'Start Clerk')");
		TestDatabase.execute(" insert into tblUser (UserID, UserName, Password, UserTypeID, Department, EmployeeID) values ('STARTCLK', 'Start Clerk', '"
				+ new String(Logon.encryptPassword("PASSWORD")) + "', 7101, 0, 0)");
		TestDatabase.execute(" insert into tblMenuAccess (UserType, MenuName, MenuItemName, MenuItemPath) values (7101, 'Jobs', 'Customers', 'Jobs|Customers')");
		TestDatabase.execute(" insert into tblMenuAccess (UserType, MenuName, MenuItemName, MenuItemPath) values (7101, 'Appointments', 'Designer appointments', 'Reports|Appointments|Designer appointments')");

		// Reuses the navigation an earlier test built, if there is one.
		Navigation navigation = Params.navigation != null ? Params.navigation : new Navigation();
		Params.setSecurityEnabled(true);
		try {
			Params.userID = "SYSTEM";
			Map<String, Boolean> systemItems = accessibleItems(navigation);
			// SYSTEM sees more than 80 covered items, every one enabled.
			assertTrue(systemItems.size() > 80);
			assertFalse(systemItems.containsValue(false));

			Params.userID = "STARTCLK";
			Map<String, Boolean> userItems = accessibleItems(navigation);
			// The user type changes only which items are enabled, never which items exist.
			assertEquals(systemItems.keySet(), userItems.keySet());
			Set<String> allowed = Set.of("Jobs|Customers", "Appointments|Designer appointments");
			for (Map.Entry<String, Boolean> item : userItems.entrySet()) {
				assertEquals(allowed.contains(item.getKey()), item.getValue(), item.getKey());
			}
		} finally {
			// Restores security off and the SYSTEM menu bar for the tests that follow.
			Params.setSecurityEnabled(false);
			Params.userID = "SYSTEM";
			navigation.createMenuBar();
		}
	}
}
