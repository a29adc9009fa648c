/*
 * Drives the job screens end to end against a test database, acting as a user would. Each test
 * builds the Jobs and JobDetails screens on the Swing event thread, fills their private widgets
 * through reflection, saves, and then checks the stored rows with count queries. A daemon watcher
 * thread, started once before all tests, answers every dialog that appears so that calls which
 * would block on a modal dialog can return. The watcher and the tests share the static fields
 * messages, pick, pickText and chosenFile. Most tests finish by asserting that no message was
 * shown.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JobsTest {

	// The messages shown while a test ran; every dialog is answered as a user would: Yes or Ok to a message,
	// the file in chosenFile to a file chooser, the entries in pick or named pickText to a list
	static final List<String> messages = new CopyOnWriteArrayList<String>();
	/**
	 * Indices the watcher selects in a modal list dialog while pickText is null. The empty array
	 * that reset restores selects nothing.
	 */
	static volatile int[] pick = {};
	/**
	 * When set, this takes precedence over pick. Each list entry equal to it is selected with
	 * setSelectedIndex, which replaces any earlier selection, so the last match wins.
	 */
	static volatile String pickText = null;
	/**
	 * reset does not clear this, so it keeps whatever file the last test that set it chose.
	 */
	static volatile File chosenFile = null;
	/**
	 * Volatile so that the watcher thread sees stopWatching's false. The watcher loop then ends
	 * within about one sleep period.
	 */
	static volatile boolean watching;

	@BeforeAll
	static void database() throws Exception {
		// The database must be running before readParameterDetails and the screens below read from
		// it.
		TestDatabase.start();
		// The null checks leave shared Params objects in place when they are already set, so this
		// setup runs at most once per JVM. The user ID SYSTEM is what the lock, note and audit
		// assertions look for.
		if (Params.navigation == null) {
			Params.readParameterDetails();
			Params.frame = new JFrame();
			Params.userID = "SYSTEM";
			Params.navigation = new Navigation();
		}
		if (Params.crystalReport == null) {
			Params.crystalReport = new CrystalReport();
		}
		watching = true;
		// The watcher is a daemon so it never keeps the JVM alive after the tests end.
		Thread watcher = new Thread(JobsTest::answerDialogs);
		watcher.setDaemon(true);
		watcher.start();
	}

	@AfterAll
	static void stopWatching() {
		watching = false;
	}

	@BeforeEach
	void reset() {
		messages.clear();
		pick = new int[] {};
		pickText = null;
	}

	/**
	 * Polls every 100 ms over all windows. Each showing JDialog is handled once: its components
	 * are looked up on this thread and the answer is queued with invokeLater onto the event
	 * thread. While a test blocks inside a modal dialog on that thread, the dialog's own event
	 * loop still runs the queued answer. The checks go in order: option pane first, then file
	 * chooser, then a modal list, then any other modal dialog, which is disposed. A non-modal
	 * dialog with none of these is left open but still marked as handled.
	 */
	private static void answerDialogs() {
		// handled only grows, so a dialog that is hidden and shown again is never answered a
		// second time.
		List<Window> handled = new Vector<Window>();
		while (watching) {
			// Any exception in a pass, such as an interrupted sleep, is dropped and polling
			// carries on while watching is true.
			try {
				Thread.sleep(100);
				for (Window window : Window.getWindows()) {
					if (!(window instanceof JDialog) || !window.isShowing() || handled.contains(window)) continue;
					handled.add(window);
					JDialog dialog = (JDialog) window;
					JOptionPane pane = find(dialog, JOptionPane.class);
					JFileChooser chooser = find(dialog, JFileChooser.class);
					JList list = find(dialog, JList.class);
					SwingUtilities.invokeLater(() -> {
						if (pane != null) {
							// The message is stored as its String.valueOf text. Tests compare the
							// whole list's toString, for example "[Delete the selected
							// record(s)]".
							messages.add(String.valueOf(pane.getMessage()));
							// Setting the value makes a pane created through JOptionPane's show
							// methods close its dialog. YES_OPTION has the same value as
							// OK_OPTION, so this answers Ok prompts and Yes/No prompts alike.
							pane.setValue(JOptionPane.YES_OPTION);
						} else if (chooser != null) {
							chooser.setSelectedFile(chosenFile);
							// Approving returns the chooser's APPROVE_OPTION to whoever showed it,
							// with chosenFile as the selected file.
							chooser.approveSelection();
						} else if (list != null && dialog.isModal()) {
							if (pickText == null) {
								list.setSelectedIndices(pick);
							} else {
								for (int i = 0; i < list.getModel().getSize(); i++) {
									if (pickText.equals(list.getModel().getElementAt(i))) list.setSelectedIndex(i);
								}
							}
							// Every button whose text starts with "Ok" is clicked, so both "Ok"
							// and "Okay" labels are caught.
							for (AbstractButton button : findAll(dialog, AbstractButton.class)) {
								if (button.getText() != null && button.getText().startsWith("Ok")) button.doClick();
							}
						} else if (dialog.isModal()) {
							// Any other modal dialog is disposed so that the caller waiting on it
							// is released.
							dialog.dispose();
						}
					});
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the first match in findAll's depth-first order, or null when there is none.
	 */
	static <T> T find(Container container, Class<T> type) {
		List<T> all = findAll(container, type);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Searches depth-first in pre-order and never includes the container itself. A matching
	 * component that is also a container is added and then searched too. For a JDialog or JFrame
	 * the search starts at its root pane, so it reaches the content pane through the layered pane.
	 */
	static <T> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new Vector<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(findAll((Container) component, type));
		}
		return found;
	}

	/**
	 * Reads a field by name from the object's class or, failing that, from each superclass in
	 * turn. If no class up to the top declares it, the last NoSuchFieldException is rethrown. This
	 * lets tests reach the private widgets and models of the screens.
	 */
	static Object get(Object object, String name) throws Exception {
		Class<?> type = object.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) throw e;
			}
		}
	}

	/**
	 * Only methods declared on the object's own class are searched, not inherited ones. The first
	 * method whose name and parameter count match is used, with no check of parameter types. Boxed
	 * arguments such as the two Integers in call(model, "getKeyValueAt", 0, 0) are unboxed by
	 * reflection for int parameters.
	 */
	static Object call(Object object, String name, Object... arguments) throws Exception {
		for (Method method : object.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
				method.setAccessible(true);
				try {
					return method.invoke(object, arguments);
				} catch (java.lang.reflect.InvocationTargetException e) {
					// Rethrows the invoked method's own exception rather than the reflection
					// wrapper, so tests can read its message.
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * The named field must hold a JTextComponent, otherwise the cast throws ClassCastException.
	 */
	static void text(Object object, String name, String value) throws Exception {
		((JTextComponent) get(object, name)).setText(value);
	}

	static int count(String query) throws Exception {
		// Used with select count(*) queries, so the result is the number of matching rows.
		return TestDatabase.queryInt(query);
	}

	/** A customer and a live job added through the Jobs screen as a user does; returns the open job dialog. */
	static JobDetails addJob(Jobs jobs, String surname) throws Exception {
		// The details returned stay open with the saved job, so the helpers below can keep working
		// on its tabs.
		JobDetails details = newJob(jobs, surname);
		details.actionSave();
		return details;
	}

	/** The job dialog of Add record with the customer and job filled in, not saved yet. */
	static JobDetails newJob(Jobs jobs, String surname) throws Exception {
		// Fills the same widgets a user would after Add record. The focus-lost listeners of the
		// surname field run before the email and address fields are set, in the same order as when
		// a user tabs through them.
		JobDetails details = new JobDetails(jobs);
		details.add();
		Job job = (Job) get(details, "jobDetails");
		Customer customer = (Customer) get(job, "customer");
		text(customer, "forenames", "Ada");
		text(customer, "surname", surname);
		leave(get(customer, "surname"));
		text(customer, "emailAddress", "ada@localhost");
		Object address = get(customer, "customerAddress");
		text(address, "line1", "1 Sweep Road");
		text(address, "postcode", "JS1 1AA");
		text(get(job, "jobAddress"), "line1", "2 Fitting Lane");
		text(get(job, "jobAddress"), "postcode", "JS2 2BB");
		((JComboBox) get(job, "type")).setSelectedIndex(Job.type_LIVE_JOB);
		return details;
	}

	/** Runs what leaving the field does, as the focus moves on from it. */
	static void leave(Object field) {
		// Calls focusLost directly on each listener with a new FOCUS_LOST event. No real focus
		// change happens, and the event has no opposite component.
		for (java.awt.event.FocusListener listener : ((Component) field).getFocusListeners()) {
			listener.focusLost(new java.awt.event.FocusEvent((Component) field, java.awt.event.FocusEvent.FOCUS_LOST));
		}
	}

	static Job job(JobDetails details) throws Exception {
		return (Job) get(details, "jobDetails");
	}

	static long jobID(JobDetails details) throws Exception {
		return job(details).getJobID();
	}

	/**
	 * Like Runnable, but its body may throw checked exceptions, which edt passes on.
	 */
	interface Body {
		void run() throws Exception;
	}

	/** Runs a part of a test on the event thread, as the program's own actions run. */
	static void edt(Body body) throws Exception {
		Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				body.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] instanceof Exception) throw (Exception) thrown[0];
		if (thrown[0] instanceof Error) throw (Error) thrown[0];
	}

	static TableModel model(Object panel, String name) throws Exception {
		return (TableModel) get(panel, name);
	}

	/** A room saved through the job's Rooms tab. */
	static int addRoom(JobDetails details, String name, float price) throws Exception {
		// Returns the new room's ID. The room dialog is closed by dispatching WINDOW_CLOSING to
		// it, the same event as the window's close button sends. The long ID is narrowed to int
		// for SQL text and invoice picks.
		JobRooms rooms = (JobRooms) get(job(details), "rooms");
		JobRoomDetails roomDetails = new JobRoomDetails(rooms, jobID(details));
		roomDetails.add();
		JobRoom room = (JobRoom) get(roomDetails, "jobRoomDetails");
		text(room, "name", name);
		((com.welrira.textfields.AmountField) get(room, "price")).setAmount(price);
		roomDetails.actionSave();
		Window dialog = (Window) get(roomDetails, "dialog");
		dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
		return (int) room.getJobRoomID();
	}

	/** An invoice of the given type added through the Invoice(s) tab for the picked rooms, saved with the job. */
	static int addInvoice(JobDetails details, String type, String percentage, int... rooms) throws Exception {
		// pick is set first so that the room picker dialog opened by add is answered with those
		// room rows. The new invoice row is taken to be the table's selected row, and columns 3
		// and 4 receive the type and percentage. The returned highest invoice ID for the job is
		// the one just saved while IDs only rise within a job. For example, rooms priced 1000 and
		// 500 at 25 percent give an amount of 375.
		JobInvoices invoices = (JobInvoices) get(job(details), "invoices");
		pick = rooms;
		invoices.add();
		TableModel model = model(invoices, "jobInvoicesModel");
		int row = ((javax.swing.JTable) get(invoices, "jobInvoicesTable")).getSelectedRow();
		model.setValueAt(type, row, 3);
		model.setValueAt(percentage, row, 4);
		details.actionSave();
		return TestDatabase.queryInt("select max(ID) from tblJobInvoice where JobID = " + jobID(details));
	}

	@Test
	void addOpenAndEditAJob() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepadd");
			long jobID = jobID(details);
			assertEquals(1, count("select count(*) from tblJob j join tblCustomer c on c.ID = j.CustomerID join tblAddress a on a.ID = j.AddressID where c.Surname = 'Jsweepadd' and a.Line1 = '2 Fitting Lane' and j.ID = " + jobID));
			// open it again from the list (which locks it), copy the customer address to the fitting address, edit and complete it
			JobDetails opened = new JobDetails(jobs);
			// Opening the job by ID locks it for SYSTEM, as the next count shows.
			opened.find(0, jobID, false, false);
			assertEquals(1, count("select count(*) from tblJob where LockedByUser = 'T' and LockedByUserID = 'SYSTEM' and ID = " + jobID));
			Job job = job(opened);
			text(job, "brief", "Two wardrobes");
			((AbstractButton) get(job, "copyAddressButton")).doClick();
			assertEquals("1 Sweep Road", ((JTextComponent) get(get(job, "jobAddress"), "line1")).getText());
			text(get(job, "jobAddress"), "line1", "3 Fitting Lane");
			((JComboBox) get(job, "type")).setSelectedIndex(Job.type_COMPLETED_JOB);
			opened.actionSave();
			opened.unlockJob();
			// Type 5 is the stored value these tests check for a completed job. Unlocking leaves
			// LockedByUser as 'F'.
			assertEquals(1, count("select count(*) from tblJob j join tblAddress a on a.ID = j.AddressID where j.Type = 5 and cast(j.Brief as varchar(100)) = 'Two wardrobes' and a.Line1 = '3 Fitting Lane' and LockedByUser = 'F' and j.ID = " + jobID));
			// After the copy the customer keeps its own address row, separate from the job's, so
			// the edit changed only the job's address.
			assertEquals(1, count("select count(*) from tblJob j join tblCustomer c on c.ID = j.CustomerID join tblAddress a on a.ID = c.AddressID where a.Line1 = '1 Sweep Road' and a.ID <> j.AddressID and j.ID = " + jobID));
			assertEquals("[]", messages.toString());
		});
	}

	@Test
	void roomsAreAddedToAJob() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweeprooms");
			long jobID = jobID(details);
			JobRooms rooms = (JobRooms) get(job(details), "rooms");
			JobRoomDetails roomDetails = new JobRoomDetails(rooms, jobID);
			roomDetails.add();
			JobRoom room = (JobRoom) get(roomDetails, "jobRoomDetails");
			text(room, "name", "Bedroom");
			text(room, "description", "Fitted wardrobes");
			((com.welrira.textfields.AmountField) get(room, "price")).setAmount(1200f);
			roomDetails.actionSave();
			assertEquals(1, count("select count(*) from tblJobRoom where Name = 'Bedroom' and Price = 1200 and JobID = " + jobID));
			assertEquals("[]", messages.toString());
		});
	}

	@Test
	void jobsScreenFindsByEachFilter() throws Exception {
		edt(() -> {
			// IDs in the 7300 range keep these rows apart from those that the other tests insert.
			TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department) values (7301, 'Dee', 'Jsdesigner', 1)");
			TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department) values (7302, 'Fred', 'Jsfitter', 3)");
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepfilter");
			long jobID = jobID(details);
			int room = addRoom(details, "Kitchen", 500f);
			TestDatabase.execute("insert into tblJobRoomFitter (JobID, RoomID, FitterEmployeeID) values (" + jobID + ", " + room + ", 7302)");
			// These direct updates give each remaining filter something to match that the screen
			// itself has not set.
			TestDatabase.execute("update tblJob set DesignerEmployeeID = 7301, SetOut = 'T', SaleDate = '2026-03-02', SurveyDate = '2026-03-03' where ID = " + jobID);
			TestDatabase.execute("update tblJobRoom set FittingDate = '2026-03-04' where JobID = " + jobID);
			TestDatabase.execute("insert into tblAppointment (ID, JobID, Type, CreatedDateTime) values (" + (jobID + 731000) + ", " + jobID + ", 0, '2026-03-01 10:00:00')");
			TestDatabase.execute("insert into tblJobInvoice (JobID, ID, InvoiceNumber, InvoiceType, InvoiceDate) values (" + jobID + ", 1, 'JS7301', 'Deposit', '2026-03-02')");
			String reference = job(details).getReference();
			// Each pair names a filter widget on the Jobs screen and the value to put into it.
			// Each filter is tried on its own after clearFilter.
			Object[][] filters = {
				{ "reference", reference }, { "customerSurname", "Jsweepfilter" }, { "customerForenames", "Ada" }, { "postcode", "JS2 2BB" },
				{ "invoiceNumber", "JS7301" }, { "designer", "Dee Jsdesigner" }, { "fitter", "Fred Jsfitter" }, { "setOut", "Yes" },
				{ "createdDateFrom", "2026-03-01" }, { "saleDateFrom", "2026-03-02" }, { "surveyDateTo", "2026-03-03" }, { "fittingDateFrom", "2026-03-04" } };
			TableModel model = model(jobs, "jobsModel");
			for (Object[] filter : filters) {
				jobs.clearFilter();
				Object field = get(jobs, (String) filter[0]);
				if (field instanceof JTextComponent) ((JTextComponent) field).setText((String) filter[1]);
				if (field instanceof JComboBox) ((JComboBox) field).setSelectedItem(filter[1]);
				if (field instanceof com.standbysoft.component.date.swing.JDatePicker) {
					java.util.Calendar date = java.util.Calendar.getInstance();
					// Dates use the yyyy-mm-dd form read by java.sql.Date.valueOf. A null value
					// would leave the picker on the current date.
					if (filter[1] != null) date.setTime(java.sql.Date.valueOf((String) filter[1]));
					((com.standbysoft.component.date.swing.JDatePicker) field).setSelectedDate(date.getTime());
				}
				jobs.find();
				boolean found = false;
				for (int row = 0; row < model.getRowCount(); row++) {
					// Column 0 holds the job reference, which identifies this job among whatever
					// other rows the filter returns.
					if (reference.equals(model.getValueAt(row, 0))) found = true;
				}
				assertTrue(found, "found by " + filter[0]);
			}
			// the type filter: a live job is not among the completed ones until it is completed
			jobs.clearFilter();
			// Limited by surname so the row count only covers this test's job.
			text(jobs, "customerSurname", "Jsweepfilter");
			((javax.swing.JCheckBox) get(jobs, "type_LIVE_JOB")).setSelected(false);
			((javax.swing.JCheckBox) get(jobs, "type_COMPLETED_JOB")).setSelected(true);
			jobs.find();
			assertEquals(0, model.getRowCount());
			// Once the row is stored as a completed job, the same completed-only filter finds
			// exactly that one row.
			TestDatabase.execute("update tblJob set Type = 5 where ID = " + jobID);
			jobs.find();
			assertEquals(1, model.getRowCount());
			assertEquals("[]", messages.toString());
		});
	}

	@Test
	void jobLockedByAnotherUserIsReadOnlyAndPreviousNextMove() throws Exception {
		// Carries the details, the row and both job IDs from the first event-thread block to the
		// second, since the lambdas cannot assign locals.
		Object[] held = new Object[4];
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			long first = jobID(addJob(jobs, "Jsweeplock"));
			long second = jobID(addJob(jobs, "Jsweeplock"));
			// A second user whose name appears in the lock message. The first job is marked as
			// locked by that user directly in the database.
			TestDatabase.execute("insert into tblUser (UserID, UserName, Password, UserTypeID, Department, EmployeeID) values ('JSOTHER', 'Other Jobuser', 'x', 0, 1, 0)");
			TestDatabase.execute("update tblJob set LockedByUser = 'T', LockedByUserID = 'JSOTHER' where ID = " + first);
			text(jobs, "customerSurname", "Jsweeplock");
			jobs.find();
			// Clears the messages from the two saves, so the only one expected is the lock message
			// shown by find.
			messages.clear();
			JobDetails details = new JobDetails(jobs);
			// The list may order the two jobs either way, so the key in row 0 decides which row
			// holds the first job. The two flags passed to find are taken from that row.
			int row = ((Long) call(model(jobs, "jobsModel"), "getKeyValueAt", 0, 0)) == first ? 0 : 1;
			details.find(row, first, row == 1, row == 0);
			// A job locked by another user opens with its Okay button disabled.
			assertEquals(false, ((AbstractButton) get(details, "okay")).isEnabled());
			held[0] = details;
			held[1] = row;
			held[2] = first;
			held[3] = second;
		});
		// The lock message may only be recorded after the first block has left the event thread.
		// The test polls from its own thread, up to 50 waits of 100 ms each, which is about five
		// seconds.
		for (int wait = 0; wait < 50 && messages.isEmpty(); wait++) Thread.sleep(100);
		assertEquals("[This job is locked by Other Jobuser]", messages.toString());
		edt(() -> {
			JobDetails details = (JobDetails) held[0];
			assertEquals(1, count("select count(*) from tblJob where LockedByUserID = 'JSOTHER' and ID = " + held[2]));
			// moving to the other job locks that one for this user
			if ((Integer) held[1] == 0) details.nextRecord(); else details.previousRecord();
			assertEquals(held[3], job(details).getJobID());
			assertEquals(1, count("select count(*) from tblJob where LockedByUser = 'T' and LockedByUserID = 'SYSTEM' and ID = " + held[3]));
			details.unlockJob();
			assertEquals(1, count("select count(*) from tblJob where LockedByUser = 'F' and ID = " + held[3]));
		});
	}

	@Test
	void chooseJobPicksAnExistingJob() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			long jobID = jobID(addJob(jobs, "Jsweepchoose"));
			// A Job panel built on its own in job-details mode, so chooseAJob can open the chooser
			// and showJob can load a job into it.
			Job job = new Job(jobs, Params.frame, true, false, Job.mode_JOB_DETAILS);
			job.init();
			job.chooseAJob();
			ChooseJob choose = (ChooseJob) get(job, "chooseJob");
			text(choose, "customerSurname", "Jsweepchoose");
			call(choose, "find");
			TableModel model = model(choose, "chooseJobModel");
			assertEquals(1, model.getRowCount());
			job.showJob(jobID);
			assertEquals("Jsweepchoose", ((JTextComponent) get(get(job, "customer"), "surname")).getText());
		});
	}

	@Test
	void deletingAJobDeletesEverythingItOwns() throws Exception {
		edt(() -> {
			// Going through navigation makes the Jobs screen the current screen, so the
			// navigation's delete action acts on its selection.
			Params.navigation.showScreen("Jobs", false);
			Jobs jobs = (Jobs) Params.navigation.getCurrentApplicationScreen().getScreenObject();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepdelete");
			long jobID = jobID(details);
			int room = addRoom(details, "Study", 300f);
			// One row for each table that hangs off the job, all tied to this job and its room.
			// The appointment ID is offset from the job ID.
			String[] owned = { "tblAppointment (ID, JobID, Type) values (" + (jobID + 730000) + ", " + jobID + ", 2)",
				"tblAppointmentJobRoom (AppointmentID, JobID, RoomID) values (" + (jobID + 730000) + ", " + jobID + ", " + room + ")",
				"tblJobAmendment (JobID, ID, Description) values (" + jobID + ", 1, 'x')", "tblJobDesign (JobID, ID, Filename) values (" + jobID + ", 1, 'x')",
				"tblJobInvoice (JobID, ID, InvoiceType) values (" + jobID + ", 1, 'Deposit')", "tblJobInvoiceRoom (JobID, InvoiceID, RoomID) values (" + jobID + ", 1, " + room + ")",
				"tblJobNonDirectOrderItem (JobID, ID, NonDirectOrderItemID, ItemQuantity) values (" + jobID + ", 1, 1, 1)",
				"tblJobNote (JobID, ID, Notes) values (" + jobID + ", 1, 'x')", "tblJobRoomFitter (JobID, RoomID, FitterEmployeeID) values (" + jobID + ", " + room + ", 1)" };
			for (String row : owned) TestDatabase.execute("insert into " + row);
			long addressID = TestDatabase.queryInt("select AddressID from tblJob where ID = " + jobID);
			text(jobs, "customerSurname", "Jsweepdelete");
			jobs.find();
			assertTrue(Params.navigation.deleteAction.isEnabled());
			// actionDelete returns true here, after its confirmation has been answered by the
			// watcher.
			assertTrue(Params.navigation.actionDelete());
			assertEquals("[Delete the selected record(s)]", messages.toString());
			for (String table : new String[] { "tblJob where ID", "tblAppointment where JobID", "tblAppointmentJobRoom where JobID", "tblJobAmendment where JobID", "tblJobDesign where JobID",
					"tblJobInvoice where JobID", "tblJobInvoiceRoom where JobID", "tblJobNonDirectOrderItem where JobID", "tblJobNote where JobID", "tblJobRoom where JobID", "tblJobRoomFitter where JobID" }) {
				assertEquals(0, count("select count(*) from " + table + " = " + jobID), table);
			}
			// The job's own address row is removed with the job.
			assertEquals(0, count("select count(*) from tblAddress where ID = " + addressID));
		});
	}

	@Test
	void roomFittersAndRanges() throws Exception {
		edt(() -> {
			TestDatabase.execute("insert into tblRange (ID, Name) values (7401, 'Jsrange')");
			TestDatabase.execute("insert into tblRangeDesign (ID, RangeID, Name) values (7401, 7401, 'Shaker')");
			TestDatabase.execute("insert into tblRangeColour (ID, RangeID, Name) values (7401, 7401, 'Oak')");
			TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department) values (7402, 'Fitz', 'Jsroomfitter', 3)");
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepranges");
			long jobID = jobID(details);
			JobRooms rooms = (JobRooms) get(job(details), "rooms");
			JobRoomDetails roomDetails = new JobRoomDetails(rooms, jobID);
			roomDetails.add();
			JobRoom room = (JobRoom) get(roomDetails, "jobRoomDetails");
			text(room, "name", "Lounge");
			JobRoomRange ranges = (JobRoomRange) get(room, "ranges");
			ranges.add();
			TableModel rangeModel = model(ranges, "jobRoomRangeModel");
			// Columns 0 to 3 of the range table are range, design, colour and price. The first
			// three are chosen by name and saved as the 7401 IDs inserted above.
			rangeModel.setValueAt("Jsrange", 0, 0);
			rangeModel.setValueAt("Shaker", 0, 1);
			rangeModel.setValueAt("Oak", 0, 2);
			rangeModel.setValueAt("950.00", 0, 3);
			roomDetails.actionSave();
			int roomID = (int) room.getJobRoomID();
			assertEquals(1, count("select count(*) from tblJobRoomRange where RangeID = 7401 and RangeDesignID = 7401 and RangeColourID = 7401 and Price = 950 and JobID = " + jobID + " and RoomID = " + roomID));
			// With a single range, the room's saved price equals that range's 950.
			assertEquals(1, count("select count(*) from tblJobRoom where Price = 950 and JobID = " + jobID + " and ID = " + roomID));
			JobRoomFitter fitters = (JobRoomFitter) get(room, "fitters");
			// The fitter list dialog opened by add is answered by selecting this name.
			pickText = "Fitz Jsroomfitter";
			call(fitters, "add");
			roomDetails.actionSave();
			assertEquals(1, count("select count(*) from tblJobRoomFitter where FitterEmployeeID = 7402 and JobID = " + jobID + " and RoomID = " + roomID));
			assertEquals("[]", messages.toString());
		});
	}

	@Test
	void sortingRangesWithAnUnsavedRangeAsksFirst() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepsortranges");
			JobRoomDetails roomDetails = new JobRoomDetails((JobRooms) get(job(details), "rooms"), jobID(details));
			roomDetails.add();
			JobRoomRange ranges = (JobRoomRange) get(get(roomDetails, "jobRoomDetails"), "ranges");
			ranges.add();
			javax.swing.table.JTableHeader header = ((javax.swing.JTable) get(ranges, "jobRoomRangeTable")).getTableHeader();
			// A single click at (5,5) on the header of a table holding an unsaved new range asks
			// for confirmation before sorting.
			header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			assertEquals("[Discard unsaved changes and sort?]", messages.toString());
		});
	}

	/** The details window with the given title that was opened last. */
	static JFrame frame(String title) {
		JFrame last = null;
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof JFrame && title.equals(((JFrame) window).getTitle())) last = (JFrame) window;
		}
		return last;
	}

	@Test
	void roomsAndNotesAddedToANewJobAreSavedWithIt() throws Exception {
		JobDetails[] details = new JobDetails[2];
		edt(() -> {
			TestDatabase.execute("insert into tblRange (ID, Name) values (7403, 'Jsnewrange')");
			TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department) values (7404, 'Nia', 'Jsnewfitter', 3)");
			Jobs jobs = new Jobs();
			jobs.init();
			// The job is filled in but not saved, so its room and note below are added before the
			// job exists in the database. details[1] is a second dialog used later to reload the
			// job.
			details[0] = newJob(jobs, "Jsweepnewrooms");
			details[1] = new JobDetails(jobs);
			Job job = job(details[0]);
			((AbstractButton) get(job, "addRoomButton")).doClick();
			JFrame roomWindow = frame("Room Details");
			JobRoom room = find(roomWindow, JobRoom.class);
			text(room, "name", "Kitchen");
			pickText = "Nia Jsnewfitter";
			call(get(room, "fitters"), "add");
			JobRoomRange ranges = (JobRoomRange) get(room, "ranges");
			ranges.add();
			model(ranges, "jobRoomRangeModel").setValueAt("Jsnewrange", 0, 0);
			model(ranges, "jobRoomRangeModel").setValueAt("8000.00", 0, 3);
			// Ok on the room window keeps the room with the unsaved job. Its price of 8000 comes
			// from its one range.
			CustomersTest.button(roomWindow, "Ok").doClick();
			((AbstractButton) get(job, "addNoteButton")).doClick();
			JFrame noteWindow = frame("Note Details");
			text(find(noteWindow, JobNote.class), "notes", "Measured up");
			CustomersTest.button(noteWindow, "Ok").doClick();
			((AbstractButton) get(details[0], "okay")).doClick();
		});
		// Ok closes the job's window without asking whether to save again
		edt(() -> { });
		Thread.sleep(300);
		assertEquals("[]", messages.toString());
		long jobID = jobID(details[0]);
		assertEquals(1, count("select count(*) from tblJob where ID = " + jobID));
		assertEquals(1, count("select count(*) from tblJobRoom where Name = 'Kitchen' and Price = 8000 and JobID = " + jobID));
		assertEquals(1, count("select count(*) from tblJobRoomRange where RangeID = 7403 and JobID = " + jobID));
		assertEquals(1, count("select count(*) from tblJobRoomFitter where FitterEmployeeID = 7404 and JobID = " + jobID));
		assertEquals(1, count("select count(*) from tblJobNote where cast(Notes as varchar(100)) = 'Measured up' and JobID = " + jobID));
		edt(() -> {
			details[1].find(0, jobID, false, false);
			// Reloading through a separate dialog shows that the room and note were stored with
			// the job, not just kept in memory.
			assertEquals(1, model(get(job(details[1]), "rooms"), "jobRoomsModel").getRowCount());
			assertEquals(1, model(get(job(details[1]), "notes"), "jobNotesModel").getRowCount());
			details[1].unlockJob();
		});
	}

	@Test
	void designDocumentsComeFromTheDesignFolder() throws Exception {
		edt(() -> {
			File folder = java.nio.file.Files.createTempDirectory("designs").toFile();
			File design = new File(folder, "kitchen-plan.pdf");
			java.nio.file.Files.write(design.toPath(), new byte[] { 1 });
			// the design folder of the parameters, put back afterwards
			boolean parameters = count("select count(*) from tblParameters where ID = 1") == 1;
			String saved = null;
			if (parameters) {
				try (java.sql.ResultSet resultSet = DatabaseManager.executeQuery("db_statement", "select DefaultDesignFolder from tblParameters where ID = 1")) {
					resultSet.next();
					saved = resultSet.getString(1);
				}
				TestDatabase.execute("update tblParameters set DefaultDesignFolder = '" + folder.getPath() + "' where ID = 1");
			} else {
				TestDatabase.execute("insert into tblParameters (ID, DefaultDesignFolder) values (1, '" + folder.getPath() + "')");
			}
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepdesign");
			JobDesign designs = (JobDesign) get(job(details), "designs");
			designs.init();
			assertEquals(folder.getPath(), get(designs, "defaultDesignFolder"));
			// The file chooser opened by add is answered with this file.
			chosenFile = design;
			designs.add();
			model(designs, "jobDesignModel").setValueAt("Kitchen plan", 0, 1);
			details.actionSave();
			if (parameters) {
				// Single quotes in the saved folder are doubled for the SQL literal, and a null
				// value is restored as null.
				TestDatabase.execute("update tblParameters set DefaultDesignFolder = " + (saved == null ? "null" : "'" + saved.replace("'", "''") + "'") + " where ID = 1");
			} else {
				TestDatabase.execute("delete from tblParameters where ID = 1");
			}
			// Restoring the parameters happens before these assertions, so a failed check does not
			// leave the temporary folder in place.
			assertEquals(1, count("select count(*) from tblJobDesign where Filename like '%kitchen-plan.pdf' and Description = 'Kitchen plan' and DateSent is not null and JobID = " + jobID(details)));
			assertEquals("[]", messages.toString());
		});
	}

	@Test
	void datesAndRectificationHistory() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepdates");
			long jobID = jobID(details);
			Job job = job(details);
			java.util.Calendar date = java.util.Calendar.getInstance();
			// clear zeroes every field, including the time of day, so the dates are saved with no
			// time part. Calendar months start at 0, so month 4 appears as 05 in the query.
			date.clear();
			date.set(2026, 4, 11);
			((com.standbysoft.component.date.swing.JDatePicker) get(job, "saleDate")).setSelectedDate(date.getTime());
			date.set(2026, 4, 20);
			((com.standbysoft.component.date.swing.JDatePicker) get(job, "surveyDate")).setSelectedDate(date.getTime());
			details.actionSave();
			assertEquals(1, count("select count(*) from tblJob where SaleDate = '2026-05-11' and SurveyDate = '2026-05-20' and ID = " + jobID));
			TestDatabase.execute("insert into tblRectificationType (ID, Name) values (7501, 'Door hinge')");
			// An appointment of type 3 with a rectification type, which the Rectifications tab
			// lists with the type's name in column 1.
			TestDatabase.execute("insert into tblAppointment (ID, JobID, Type, AppointmentDateTime, RectificationTypeID) values (" + (jobID + 750000) + ", " + jobID + ", 3, '2026-06-01 09:00:00', 7501)");
			JobRectifications rectifications = (JobRectifications) get(job, "rectifications");
			rectifications.find(jobID);
			TableModel model = model(rectifications, "jobRectificationsModel");
			assertEquals(1, model.getRowCount());
			assertEquals("Door hinge", model.getValueAt(0, 1));
			assertEquals("[]", messages.toString());
		});
	}

	@Test
	void anAmendmentIsSavedWithTheJob() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepamend");
			JobAmendment amendments = (JobAmendment) get(job(details), "amendments");
			amendments.add();
			TableModel model = model(amendments, "jobAmendmentModel");
			// Column 1 is the description and column 2 the amount, entered as text and saved as
			// the number 45.
			model.setValueAt("Extra shelf", 0, 1);
			model.setValueAt("45.00", 0, 2);
			details.actionSave();
			assertEquals(1, count("select count(*) from tblJobAmendment where Description = 'Extra shelf' and AmendmentAmount = 45 and JobID = " + jobID(details)));
			assertEquals("[]", messages.toString());
		});
	}

	@Test
	void invoicesWithTheirRoomsAndCreditNotes() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepinvoice");
			long jobID = jobID(details);
			addRoom(details, "Bedroom", 1000f);
			addRoom(details, "Hall", 500f);
			JobInvoices invoices = (JobInvoices) get(job(details), "invoices");
			// no room picked: refused
			try {
				invoices.add();
			} catch (Exception e) {
				messages.add(e.getMessage());
			}
			assertEquals("[No room(s) selected to invoice]", messages.toString());
			messages.clear();
			// Both rooms are picked at 25 percent: 25 percent of 1000 plus 500 is 375, and there
			// is one invoice-room row per picked room.
			int invoiceID = addInvoice(details, "Deposit", "25", 0, 1);
			assertEquals(1, count("select count(*) from tblJobInvoice where InvoiceType = 'Deposit' and InvoicePercentage = 25 and InvoiceAmount = 375 and JobID = " + jobID + " and ID = " + invoiceID));
			assertEquals(2, count("select count(*) from tblJobInvoiceRoom where JobID = " + jobID + " and InvoiceID = " + invoiceID));
			TableModel model = model(invoices, "jobInvoicesModel");
			// Columns 10 and 11 hold the credit note date, typed as day/month/year, and its
			// amount.
			model.setValueAt("15/06/2026", 0, 10);
			model.setValueAt("10.00", 0, 11);
			details.actionSave();
			assertEquals(1, count("select count(*) from tblJobInvoice where CreditNoteAmount = 10 and CreditNoteDate = '2026-06-15' and JobID = " + jobID + " and ID = " + invoiceID));
			assertEquals("[]", messages.toString());
		});
	}

	@Test
	void invoicePreviewShowsTheInvoiceReport() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepprint");
			addRoom(details, "Bathroom", 800f);
			int invoiceID = addInvoice(details, "Full Payment", "100", 0);
			JobInvoices invoices = (JobInvoices) get(job(details), "invoices");
			call(invoices, "previewInvoice");
			// The preview window is given half a second to appear. The text shown is taken from
			// its last text component, which is expected to name the job and invoice IDs.
			Thread.sleep(500);
			String shown = null;
			for (Window window : Window.getWindows()) {
				if (window instanceof ReportViewerFrame && window.isShowing()) {
					for (JTextComponent text : findAll((Container) window, JTextComponent.class)) shown = text.getText();
					window.dispose();
				}
			}
			assertTrue(shown != null && shown.contains("JobID = " + jobID(details)) && shown.contains("InvoiceID = " + invoiceID), String.valueOf(shown));
		});
	}

	@Test
	void paymentsRaiseTheirActionEmails() throws Exception {
		edt(() -> {
			TestDatabase.execute("insert into tblStandardLetter (ID, Name, LetterText) values (7601, 'Jsdepositletter', 'Thank you')");
			// Action 1 sends the deposit e-mail and action 8 the balance e-mail. Both use the
			// standard letter inserted above and are deleted at the end of the test.
			TestDatabase.execute("insert into tblActionEmail (ID, ActionID, StandardLetterID, EmailSubject) values (7601, 1, 7601, 'Deposit received')");
			TestDatabase.execute("insert into tblActionEmail (ID, ActionID, StandardLetterID, EmailSubject) values (7602, 8, 7601, 'Balance received')");
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweeppay");
			long jobID = jobID(details);
			addRoom(details, "Loft", 2000f);
			// A 10 percent deposit on the single room of 2000 is 200, the amount paid next.
			int deposit = addInvoice(details, "Deposit", "10", 0);
			// a payment with no amount is refused
			try {
				pay(details, deposit, "Deposit", "");
			} catch (Exception e) {
				messages.add(e.getMessage());
			}
			assertEquals("[Enter an amount paid]", messages.toString());
			messages.clear();
			pay(details, deposit, "Deposit", "200.00");
			assertEquals(1, count("select count(*) from tblJobInvoicePayment where PaidAmount = 200 and PaymentMethod = 1 and JobID = " + jobID + " and InvoiceID = " + deposit));
			// emailShown joins each field with a trailing ";", so "Deposit received;" matches the
			// whole subject field.
			String shown = emailShown();
			assertTrue(shown.contains("ada@localhost;") && shown.contains("Deposit received;"), shown);
			// The balance at 90 percent of 2000 is 1800.
			int balance = addInvoice(details, "Balance", "90", 0);
			assertEquals(1, count("select count(*) from tblJobInvoice where InvoiceType = 'Balance' and InvoiceAmount = 1800 and JobID = " + jobID + " and ID = " + balance));
			pay(details, balance, "Balance", "1800.00");
			assertEquals(2, count("select count(*) from tblJobInvoicePayment where JobID = " + jobID));
			assertTrue(emailShown().contains("Balance received;"));
			TestDatabase.execute("delete from tblActionEmail where ID in (7601, 7602)");
			assertEquals("[]", messages.toString());
		});
	}

	/** A cash payment entered in the invoice's Payments dialog and saved with its Okay button's call. */
	static void pay(JobDetails details, int invoiceID, String type, String amount) throws Exception {
		JobInvoices invoices = (JobInvoices) get(job(details), "invoices");
		// The payments screen is built directly on a modal owner dialog that is never shown, so no
		// dialog blocks the event thread.
		JobInvoicePayments payments = new JobInvoicePayments(invoices, new com.welrira.utils.EscapeDialog(Params.frame, "Invoice Payments", true));
		payments.init();
		payments.find(jobID(details), invoiceID, null, type);
		payments.add();
		TableModel model = model(payments, "jobInvoicePaymentsModel");
		// Row 0 of the new payment holds date, amount and method. "Cash" is stored as payment
		// method 1, as the deposit assertion checks.
		model.setValueAt("01/06/2026", 0, 0);
		model.setValueAt(amount, 0, 1);
		model.setValueAt("Cash", 0, 2);
		payments.save(jobID(details), invoiceID, null, type);
	}

	/** The fields of the action e-mail window the program opened, which is then closed. */
	static String emailShown() {
		// Returns an empty string when no such window is showing. Each matching window is disposed
		// so that a later call only sees the next e-mail.
		String shown = "";
		for (Window window : Window.getWindows()) {
			if (window instanceof JFrame && "Send An Email".equals(((JFrame) window).getTitle()) && window.isShowing()) {
				for (JTextComponent text : findAll((Container) window, JTextComponent.class)) shown += text.getText() + ";";
				window.dispose();
			}
		}
		return shown;
	}

	@Test
	void nonDirectOrderItems() throws Exception {
		edt(() -> {
			TestDatabase.execute("insert into tblNonDirectOrderItemType (ID, Name) values (7701, 'Jsworktop')");
			TestDatabase.execute("insert into tblNonDirectOrderItem (ID, NonDirectOrderItemTypeID, Name, Cost) values (7701, 7701, 'Granite', 300)");
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepndoi");
			JobNonDirectOrderItem items = (JobNonDirectOrderItem) get(job(details), "nonDirectOrderItem");
			items.init();
			items.add();
			TableModel model = model(items, "jobNonDirectOrderItemModel");
			// Columns 0 to 2 are the item type and item, chosen by name, and the quantity.
			model.setValueAt("Jsworktop", 0, 0);
			model.setValueAt("Granite", 0, 1);
			model.setValueAt("2", 0, 2);
			details.actionSave();
			assertEquals(1, count("select count(*) from tblJobNonDirectOrderItem where NonDirectOrderItemID = 7701 and ItemQuantity = 2 and JobID = " + jobID(details)));
			assertEquals("[]", messages.toString());
		});
	}

	@Test
	void relatedFilesAreListedFromTheJobDocumentFolders() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepfiles");
			String reference = job(details).getReference();
			File folder = java.nio.file.Files.createTempDirectory("jobdocs").toFile();
			// Only the file whose name starts with the job reference should be listed. Other.pdf
			// in the same folder is not.
			java.nio.file.Files.write(new File(folder, reference + "_Quote.pdf").toPath(), new byte[] { 1 });
			java.nio.file.Files.write(new File(folder, "Other.pdf").toPath(), new byte[] { 1 });
			TestDatabase.execute("insert into tblJobDocumentFolder (ID, JobDocumentFolder) values (7801, '" + folder.getPath() + "')");
			JobRelatedFiles files = (JobRelatedFiles) get(job(details), "relatedFiles");
			call(files, "listFiles");
			TableModel model = model(files, "jobRelatedFilesModel");
			assertEquals(1, model.getRowCount());
			assertEquals(reference + "_Quote.pdf", model.getValueAt(0, 0));
			TestDatabase.execute("delete from tblJobDocumentFolder where ID = 7801");
		});
	}

	@Test
	void notesAreAddedToAJob() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepnotes");
			long jobID = jobID(details);
			JobNotes notes = (JobNotes) get(job(details), "notes");
			JobNoteDetails noteDetails = new JobNoteDetails(notes, jobID);
			noteDetails.add();
			JobNote note = (JobNote) get(noteDetails, "jobNoteDetails");
			text(note, "notes", "Customer rang about the handles");
			noteDetails.actionSave();
			// A new note records the current user and a time stamp along with its text.
			assertEquals(1, count("select count(*) from tblJobNote where NoteUserID = 'SYSTEM' and NoteDateTime is not null and cast(Notes as varchar(100)) = 'Customer rang about the handles' and JobID = " + jobID));
			assertEquals(1, model(notes, "jobNotesModel").getRowCount());
			assertEquals("[]", messages.toString());
		});
	}

	@Test
	void aNoteIsDeletedFromTheNotesTab() throws Exception {
		JobDetails[] details = new JobDetails[2];
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			details[0] = addJob(jobs, "Jsweepnotedelete");
			details[1] = new JobDetails(jobs);
			Job job = job(details[0]);
			AbstractButton add = (AbstractButton) get(job, "addNoteButton");
			// Two notes are added through the Notes tab's own Add button and note window, both
			// while the job is open.
			for (String text : new String[] { "Measure the larder again", "Customer away 1-14 May" }) {
				add.doClick();
				JFrame noteWindow = frame("Note Details");
				text(find(noteWindow, JobNote.class), "notes", text);
				CustomersTest.button(noteWindow, "Ok").doClick();
			}
			// The Delete record button beside Add record on the Notes tab
			AbstractButton delete = findAll(add.getParent(), AbstractButton.class).stream()
					.filter(button -> "Delete record".equals(button.getToolTipText())).findFirst().get();
			javax.swing.JTable table = (javax.swing.JTable) get(get(job, "notes"), "jobNotesTable");
			table.clearSelection();
			delete.doClick();
			// With nothing selected, the confirmation is asked first and the missing selection is
			// reported after it.
			assertEquals("[Delete the selected record(s), No Row Selected]", messages.toString());
			TableModel model = model(get(job, "notes"), "jobNotesModel");
			// Column 2 holds the note text. The row is picked by content because the two notes may
			// be listed in either order.
			int row = "Measure the larder again".equals(model.getValueAt(0, 2)) ? 0 : 1;
			table.setRowSelectionInterval(row, row);
			delete.doClick();
			assertEquals(1, model.getRowCount());
			((AbstractButton) get(details[0], "okay")).doClick();
		});
		long jobID = jobID(details[0]);
		// After Okay, only the note that was not deleted remains stored.
		assertEquals(1, count("select count(*) from tblJobNote where JobID = " + jobID));
		assertEquals(1, count("select count(*) from tblJobNote where cast(Notes as varchar(100)) = 'Customer away 1-14 May' and JobID = " + jobID));
		edt(() -> {
			details[1].find(0, jobID, false, false);
			TableModel model = model(get(job(details[1]), "notes"), "jobNotesModel");
			assertEquals(1, model.getRowCount());
			assertEquals("Customer away 1-14 May", model.getValueAt(0, 2));
			details[1].unlockJob();
		});
	}

	@Test
	void auditTrailRecordsChanges() throws Exception {
		edt(() -> {
			Jobs jobs = new Jobs();
			jobs.init();
			JobDetails details = addJob(jobs, "Jsweepaudit");
			long jobID = jobID(details);
			((JComboBox) get(job(details), "type")).setSelectedIndex(Job.type_CANCELLED_JOB);
			details.actionSave();
			assertEquals(2, count("select count(*) from tblJobAuditTrail where ChangedByUserID = 'SYSTEM' and JobID = " + jobID));
			JobAuditTrail trail = new JobAuditTrail(job(details), Params.frame);
			trail.find(jobID);
			assertEquals(2, model(trail, "jobAuditTrailModel").getRowCount());
			// The history window opened by the audit trail is closed here so it does not stay open
			// for later tests.
			for (Window window : Window.getWindows()) if (window instanceof JDialog && "Job History".equals(((JDialog) window).getTitle())) window.dispose();
			assertEquals("[]", messages.toString());
		});
	}
}
