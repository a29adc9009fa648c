/*
 * Exercises the task screens end to end: each test drives the private Swing widgets and methods of
 * the screens through reflection, then checks the rows written to tblTask in the test database.
 * One customer and one job, both with id JOB_ID, are inserted once before all tests, and every
 * task the tests save or insert hangs off that job. The static Params frame, user and navigation
 * are created only when navigation is still null. Tests that change Params.userID or the
 * navigation's current screen set it back afterwards.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.TextField;

/** Tasks: My tasks, the Tasks screen, a job's task and task reminders. */
class TasksTest {

	// Rows of this test are kept apart from other tests by their ids and names
	private static final long JOB_ID = 461001;

	@BeforeAll
	static void database() throws Exception {
		// The database has to be running before the customer and job rows below can be inserted.
		TestDatabase.start();
		// Params is static state, so once navigation has been created, the frame, user and
		// navigation already in place are kept.
		if (Params.navigation == null) {
			Params.readParameterDetails();
			Params.frame = new JFrame();
			Params.userID = "SYSTEM";
			Params.navigation = new Navigation();
		}
		// The job's CustomerID points at the customer inserted just before it, so the customer row
		// must come first.
		TestDatabase.execute("insert into tblCustomer (ID, Forenames, Surname) values (" + JOB_ID + ", 'Tina', 'Tasksweep')");
		TestDatabase.execute("insert into tblJob (ID, CustomerID, Reference) values (" + JOB_ID + ", " + JOB_ID + ", 'T46101')");
	}

	@AfterAll
	static void close() {
		// Disposes every window still open, which covers the dialogs the screens opened as well as
		// the frame created above.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	/**
	 * Starts at the object's runtime class and climbs the superclass chain until some class
	 * declares the field. When no class up to the top declares it, the NoSuchFieldException is
	 * rethrown.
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
	 * Finds only no-argument methods that the object's own class declares. The cause is unwrapped
	 * so assertThrows sees the method's own exception, such as the "Select a task type" refusal,
	 * and not the reflection wrapper.
	 */
	static Object call(Object object, String name) throws Exception {
		Method method = object.getClass().getDeclaredMethod(name);
		method.setAccessible(true);
		try {
			return method.invoke(object);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	// Fills the task dialog as a user does: type, date, time, a reminder and notes
	static void fill(TaskDetails details, int type, Calendar date, String time, int reminderIndex, String notes) throws Exception {
		// Widgets are set on the event thread, and invokeAndWait returns only after every setting
		// is done. Checked exceptions are wrapped because a Runnable cannot throw them.
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JComboBox) get(details, "taskType")).setSelectedIndex(type);
				((JDatePicker) get(details, "taskDate")).setSelectedDate(date.getTime());
				((JComboBox) get(details, "taskTime")).setSelectedItem(time);
				((JCheckBox) get(details, "reminder")).setSelected(reminderIndex >= 0);
				// A reminderIndex of -1 clears the reminder box and leaves the reminder combo
				// untouched.
				if (reminderIndex >= 0) {
					((JComboBox) get(details, "reminderValue")).setSelectedIndex(reminderIndex);
				}
				((javax.swing.text.JTextComponent) get(details, "taskNotes")).setText(notes);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Callers add days to the Calendar they get back, so it is requested again at each use.
	 */
	static Calendar today() throws Exception {
		return Params.getCurrentDate();
	}

	@Test
	void myTasksCreatesATaskAndRefusesOneWithoutType() throws Exception {
		MyTasks myTasks = new MyTasks(MyTasks.mode_LIST);
		// add opens a task dialog and keeps it in the details field. showJob then ties that dialog
		// to the test job.
		myTasks.add();
		TaskDetails details = (TaskDetails) get(myTasks, "details");
		details.showJob(JOB_ID);
		// Type index 0 stands for no type, and saving is refused with the message checked below.
		fill(details, 0, today(), "10:00", -1, "Mytasks no type");
		Exception refused = assertThrows(Exception.class, () -> call(details, "okayAction"));
		assertEquals("Select a task type", refused.getMessage());

		// The saved row is expected to hold ReminderValue 15 for reminder index 3.
		fill(details, 1, today(), "10:00", 3, "Mytasks call");
		call(details, "okayAction");
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTask where JobID = " + JOB_ID
				+ " and TaskType = 1 and Reminder = 'T' and ReminderValue = 15 and Closed = 'F' and UserID = 'SYSTEM'"
				+ " and cast(Notes as varchar(100)) = 'Mytasks call'"));
	}

	@Test
	void tasksScreenFindsTasksByCustomerAndClosesWithAFollowUp() throws Exception {
		// The Tasks screen is the current screen: its dialog saves through the toolbar's Save
		Tasks tasks = new Tasks();
		// With this screen set as current, the dialog saves through the toolbar's Save. The field
		// is cleared at the end so later screens do not save through this one.
		Field current = Navigation.class.getDeclaredField("currentScreen");
		current.setAccessible(true);
		current.set(Params.navigation, tasks);
		tasks.init();
		tasks.add();
		TaskDetails details = (TaskDetails) get(tasks, "details");
		details.showJob(JOB_ID);
		fill(details, 4, today(), "11:00", -1, "Tasks meeting");
		call(details, "okayAction");

		((TextField) get(tasks, "customerSurname")).setText("Tasksweep");
		((JRadioButton) get(tasks, "dateToday")).setSelected(true);
		tasks.find();
		Object model = get(tasks, "tasksModel");
		int rows = (Integer) model.getClass().getMethod("getRowCount").invoke(model);
		assertTrue(rows >= 1);

		// Close the task with a follow-up task the next day
		Method open = Tasks.class.getDeclaredMethod("taskDetail", byte.class, int.class);
		open.setAccessible(true);
		// Keeps the last row whose key is a task of type 4. It stays -1 when no such row exists.
		int row = -1;
		for (int r = 0; r < rows; r++) {
			Object key = model.getClass().getMethod("getKeyValueAt", int.class, int.class).invoke(model, r, 0);
			if (TestDatabase.queryInt("select count(*) from tblTask where ID = " + key + " and TaskType = 4") == 1) row = r;
		}
		// VIEW_TASK opens the existing task in a new dialog, which replaces the details field.
		open.invoke(tasks, Tasks.VIEW_TASK, row);
		TaskDetails view = (TaskDetails) get(tasks, "details");
		Calendar tomorrow = today();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Closes the task and asks for a type 6 follow-up the next day at 09:00, for the same user
		// as the original.
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JCheckBox) get(view, "closed")).setSelected(true);
				((JCheckBox) get(view, "newTask")).setSelected(true);
				((JComboBox) get(view, "newTaskType")).setSelectedIndex(6);
				((JDatePicker) get(view, "newTaskDate")).setSelectedDate(tomorrow.getTime());
				((JComboBox) get(view, "newTaskTime")).setSelectedItem("09:00");
				((JComboBox) get(view, "newUser")).setSelectedItem(((JComboBox) get(view, "user")).getSelectedItem());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		call(view, "okayAction");
		// The original task is now closed, and a new open task of type 6 exists beside it.
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTask where JobID = " + JOB_ID + " and TaskType = 4 and Closed = 'T'"));
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTask where JobID = " + JOB_ID + " and TaskType = 6 and Closed = 'F'"));
		current.set(Params.navigation, null);
	}

	@Test
	void aJobsTaskIsSavedWithItsReminderTime() throws Exception {
		Jobs jobs = new Jobs();
		jobs.init();
		JobDetails jobDetails = new JobDetails(jobs);
		// The job's task dialog is already bound to the job, so no showJob call is needed.
		jobDetails.find(0, JOB_ID, false, false);
		Job job = (Job) get(jobDetails, "jobDetails");
		job.addTask();
		TaskDetails details = (TaskDetails) get(job, "taskDetails");
		// Reminder index 5 is expected to mean 60 minutes: the task is at 14:00, so the reminder
		// falls at 13:00, a gap of 60 minutes.
		fill(details, 5, today(), "14:00", 5, "Job site visit");
		call(details, "okayAction");
		// The reminder is an hour before the task
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTask where JobID = " + JOB_ID
				+ " and TaskType = 5 and {fn TIMESTAMPDIFF(SQL_TSI_MINUTE, ReminderDateTime, TaskTime)} = 60"));
	}

	@Test
	void aReminderComesDueAndIsSnoozedAndDismissed() throws Exception {
		// A task due in ten minutes with a reminder 15 minutes before it
		Calendar due = Calendar.getInstance();
		// Seconds are zeroed so the task and the reminder fall on whole minutes. The task is due
		// in 10 minutes, and the reminder 15 minutes before it falls 5 minutes ago, so it is
		// already due.
		due.add(Calendar.MINUTE, 10);
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		java.sql.Timestamp taskTime = new java.sql.Timestamp(due.getTimeInMillis());
		java.sql.Timestamp reminderTime = new java.sql.Timestamp(due.getTimeInMillis() - 15 * 60000L);
		java.sql.Date taskDate = new java.sql.Date(due.getTimeInMillis());
		TestDatabase.execute("insert into tblTask (ID, JobID, TaskType, TaskDate, TaskTime, TaskDuration, UserID, Closed, Reminder, ReminderValue, ReminderDateTime, ReminderDismissed)"
				+ " values (461101, " + JOB_ID + ", 2, '" + taskDate + "', '" + taskTime + "', 30, 'SYSTEM', 'F', 'T', 15, '" + reminderTime + "', 'F')");

		// The reminder thread's own refresh raises it
		MyTaskRemindersThread thread = new MyTaskRemindersThread();
		MyTasks reminders = Params.myTaskReminders;
		// Polls in 100 ms steps for up to 10 s until the reminders window shows. The thread is
		// then cancelled and joined so it stops refreshing before the asserts run.
		thread.start();
		long end = System.currentTimeMillis() + 10000;
		while (!reminders.isVisible() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		thread.cancel();
		thread.join(5000);
		assertTrue(reminders.isVisible());
		int row = rowOf(reminders, 461101);
		assertTrue(row >= 0);

		// Snooze for an hour: no longer due
		Object model = get(reminders, "myTasksModel");
		// Snoozing by 60 minutes moves ReminderDateTime past now, so the refresh drops the row.
		model.getClass().getMethod("snooze", int.class, int.class).invoke(model, row, 60);
		reminders.refresh(true);
		assertEquals(-1, rowOf(reminders, 461101));
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTask where ID = 461101 and ReminderDateTime > CURRENT_TIMESTAMP"));

		// Due again, then dismissed
		TestDatabase.execute("update tblTask set ReminderDateTime = '" + reminderTime + "' where ID = 461101");
		reminders.refresh(true);
		row = rowOf(reminders, 461101);
		model.getClass().getMethod("dismiss", int.class).invoke(model, row);
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTask where ID = 461101 and ReminderDismissed = 'T'"));
	}

	@Test
	void myTasksFindsNoChangeRightAfterLoading() throws Exception {
		// Right after loading, checkChanges must report nothing changed.
		task(461201, "SYSTEM");
		MyTasks myTasks = new MyTasks(MyTasks.mode_LIST);
		myTasks.find();
		assertTrue(rowOf(myTasks, 461201) >= 0);
		assertFalse(myTasks.checkChanges());
	}

	@Test
	void theSystemUserSeesAllTasksInMyTasks() throws Exception {
		task(461202, "TASKUSER");
		String user = Params.userID;
		// new String gives an instance equal to "SYSTEM" but separate from the literal, so that
		// user must be matched by value. The task belongs to TASKUSER and must still be listed.
		Params.userID = new String("SYSTEM"); // as read at log-on
		try {
			MyTasks myTasks = new MyTasks(MyTasks.mode_LIST);
			myTasks.find();
			assertTrue(rowOf(myTasks, 461202) >= 0);
		} finally {
			Params.userID = user;
		}
	}

	@Test
	void openTaskOnAnEmptyMyTasksListDoesNothing() throws Exception {
		String user = Params.userID;
		// This user owns no tasks, so the list is empty. Clicking Open must then leave the cursor
		// at its default.
		Params.userID = "NOTASKS"; // a user without tasks
		try {
			MyTasks myTasks = new MyTasks(MyTasks.mode_LIST);
			myTasks.find();
			assertEquals(0, myTasks.getNumberOfTasks());
			SwingUtilities.invokeAndWait(() -> {
				try {
					((JButton) get(myTasks, "openTaskButton")).doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals(Cursor.DEFAULT_CURSOR, ((JFrame) get(myTasks, "frame")).getCursor().getType());
		} finally {
			Params.userID = user;
		}
	}

	@Test
	void myTasksRefreshesItsListOnTheEventThread() throws Exception {
		MyTasks myTasks = new MyTasks(MyTasks.mode_LIST);
		myTasks.find();
		// The array lets the listener update the flag. Using &= keeps it false once any event
		// arrives off the event thread.
		boolean[] onEventThread = {true};
		CountDownLatch changed = new CountDownLatch(1);
		((AbstractTableModel) get(myTasks, "myTasksModel")).addTableModelListener(e -> {
			onEventThread[0] &= SwingUtilities.isEventDispatchThread();
			changed.countDown();
		});
		task(461203, "SYSTEM");
		// The listener only receives the refresh's events, since the task row was inserted after
		// the first find.
		call(myTasks, "startRefreshThread");
		boolean refreshed = changed.await(10, TimeUnit.SECONDS);
		Thread thread = (Thread) get(myTasks, "refreshThread");
		call(thread, "cancel");
		thread.join(5000);
		assertTrue(refreshed);
		assertTrue(onEventThread[0]);
	}

	@Test
	void tasksScreenOpensNoTaskWhenNoneIsFound() throws Exception {
		Tasks tasks = new Tasks();
		tasks.init();
		((TextField) get(tasks, "customerSurname")).setText("Notasksweep");
		tasks.find();
		Method open = Tasks.class.getDeclaredMethod("taskDetail", byte.class, int.class);
		open.setAccessible(true);
		// Row 0 is asked for although the search found nothing. The frame's cursor must stay at
		// the default.
		open.invoke(tasks, Tasks.VIEW_TASK, 0);
		assertEquals(Cursor.DEFAULT_CURSOR, Params.frame.getCursor().getType());
	}

	// An open task on the test job a month ahead
	static void task(long id, String userID) throws Exception {
		// The task is 30 days ahead with Reminder 'F', so it is listed but never comes due as a
		// reminder.
		Calendar due = today();
		due.add(Calendar.DAY_OF_MONTH, 30);
		java.sql.Timestamp taskTime = new java.sql.Timestamp(due.getTimeInMillis());
		TestDatabase.execute("insert into tblTask (ID, JobID, TaskType, TaskDate, TaskTime, TaskDuration, UserID, Closed, Reminder, ReminderDismissed)"
				+ " values (" + id + ", " + JOB_ID + ", 2, '" + new java.sql.Date(due.getTimeInMillis()) + "', '" + taskTime + "', 30, '" + userID + "', 'F', 'F', 'F')");
	}

	/**
	 * Compares the Long key in column 0 of each row with taskID. Returns -1 when no row matches or
	 * the list is empty.
	 */
	static int rowOf(MyTasks myTasks, long taskID) throws Exception {
		Object model = get(myTasks, "myTasksModel");
		int rows = (Integer) model.getClass().getMethod("getRowCount").invoke(model);
		for (int r = 0; r < rows; r++) {
			Object key = model.getClass().getMethod("getKeyValueAt", int.class, int.class).invoke(model, r, 0);
			if (key != null && ((Long) key).longValue() == taskID) return r;
		}
		return -1;
	}
}
