/*
 * Runs as a background thread that empties every configured database table except
 * tblDatabaseVersion, issuing one delete and one commit per table, and reports back to a parent
 * object by reflection. run opens a connection in init, works through the tables in
 * deleteDatabase, then calls processCompleted unless a cancel was seen; an exception from either
 * step goes to deleteDatabaseException instead. The parent is matched only by method name and
 * signature: setProgressLabel(String), setProgress(Long, Long), processAborted(),
 * processCompleted() and deleteDatabaseException(String, String). Each ending path closes the
 * statement and connection before notifying the parent.
 */
package com.welrira.customworld;

import com.welrira.customworld.dataxfer.DataTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

class DeleteDatabase extends Thread {

	/**
	 * Reached only through reflection, so any object is accepted; if it lacks a method, the stack
	 * trace is printed and that notification is skipped.
	 */
	private Object parent;

	/**
	 * Cleared by cancel and checked only after a table's delete has been committed, so a cancel
	 * never stops partway through a table.
	 */
	private boolean keepRunning = true;
	private int sleepTime = 1;

	/**
	 * Holds the full list size, while tableCount rises only for tables actually deleted; both are
	 * passed to setProgress.
	 */
	private long numberOfTables = 0;
	private long tableCount = 0;

	private Connection dbDelete = null;

	private Statement deleteStatement = null;

	/**
	 * Set by processAborted so that run does not also report completion when deleteDatabase
	 * returns normally after a cancel.
	 */
	private boolean abort = false;

	/**
	 * Constructor for the object
	 * 
	 * @param parent  the parent of the object
	 */
	DeleteDatabase(Object parent) {
		this.parent = parent;
	}

	/**
	 * Clears down the database
	 */
	public void run() {

		try {
			init();
		} catch (Exception e) {
			// The message from init already begins with "Error creating database connection - ".
			deleteDatabaseException(e.getMessage(), "Custom World - Clear Down Database");
			return;
		}

		try {
			deleteDatabase();
		} catch (Exception e) {
			// call error method on parent
			deleteDatabaseException(e.getMessage(), "Custom World - Clear Down Database");
			return;
		}
		
		// deleteDatabase returns normally both when it finishes and when it is cancelled, so this
		// flag tells the two cases apart.
		if (!abort) {
			processCompleted();
		}

	}

	/**
	 * Cancels the thread
	 */
	public void cancel() {
		// Takes effect only at the next check in deleteDatabase, after the current table's delete
		// has been committed.
		keepRunning = false;
	}

	/**
	 * Initialises the thread
	 */
	private void init() throws Exception {

		setProgressLabel("Preparing ...");

		try {

			dbDelete = DatabaseManager.getDBConnection(Params.db_url, Params.db_username, Params.db_password);
			// The statement is created on the same connection, so commit and rollback on dbDelete
			// cover its deletes.
			deleteStatement = DatabaseManager.getDBStatement(dbDelete);

		} catch (Exception ex) {
			throw new Exception("Error creating database connection - " + ex.getMessage());
		}

	}

	/**
	 * Sets the progress label on the parent
	 * 
	 * @param text
	 */
	private void setProgressLabel(String text) {

		try {
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { String.class };
			Object[] arguments = { text };
			Method setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel", parameterTypes);
			setProgressLabelMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets the progress value on the progress bar on the parent
	 */
	private void setProgress(long itemCountParam, long numberOfItemsParam) {

		// The values are boxed because getMethod matches the parent's signature exactly, and the
		// lookup below asks for (Long, Long).
		Long itemCount = new Long(itemCountParam);
		Long numberOfItems = new Long(numberOfItemsParam);

		try {

			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { Long.class, Long.class };
			Object[] arguments = { itemCount, numberOfItems };

			Method setProgressMethod = parent.getClass().getMethod("setProgress", parameterTypes);
			setProgressMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Abort the clear down of the database
	 */
	private void processAborted() {

		// close all connections
		try {

			if (deleteStatement != null) {
				deleteStatement.close();
			}

			if (dbDelete != null) {
				// Rolling back before closing discards only uncommitted work; tables already
				// committed stay empty.
				dbDelete.rollback();
				dbDelete.close();
			}

		} catch (SQLException closeEx) {
			// ignore exception
		}

		abort = true;

		// call process aborted method on parent
		try {

			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method processAbortedMethod = parent.getClass().getMethod("processAborted", parameterTypes);
			processAbortedMethod.invoke(parent, arguments);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Completes the clear down of the database
	 */
	private void processCompleted() {

		// close all connections
		try {

			if (deleteStatement != null) {
				deleteStatement.close();
			}

			if (dbDelete != null) {
				dbDelete.rollback();
				dbDelete.close();
			}

		} catch (SQLException closeEx) {
			// ignore exception
		}

		// call process finished method on parent
		try {

			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method processCompletedMethod = parent.getClass().getMethod("processCompleted", parameterTypes);
			processCompletedMethod.invoke(parent, arguments);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Display an exception error, clear down in process
	 */
	private void deleteDatabaseException(String exceptionMessage, String exceptionTitle) {

		// close all connections
		try {

			if (deleteStatement != null) {
				deleteStatement.close();
			}

			if (dbDelete != null) {
				dbDelete.rollback();
				dbDelete.close();
			}

		} catch (SQLException closeEx) {
			// ignore exception
		}

		// call error method on parent
		try {

			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = new Class[] { String.class, String.class};
			Object[] arguments = { exceptionMessage, exceptionTitle };

			Method deleteDatabaseExceptionMethod = parent.getClass().getMethod("deleteDatabaseException", parameterTypes);
			deleteDatabaseExceptionMethod.invoke(parent, arguments);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes data from each table in the database
	 */
	private void deleteDatabase() throws Exception {

		setProgressLabel("Deleting database tables");

		// get vector of database tables
		Vector<com.welrira.customworld.dataxfer.DataTable> deleteTables;
		deleteTables = Params.getDataTables();
		DataTable deleteTable = null;
		numberOfTables = deleteTables.size();

		// delete data for all tables requiring data deletion
		String tableName;
		String tableDescription;
		String delete = null;
		for (int table = 0; table < deleteTables.size(); table++) {

			deleteTable = deleteTables.elementAt(table);
			tableName = deleteTable.getTableName();
			tableDescription = deleteTable.getTableDescription();

			// The version table is never emptied and does not advance tableCount.
			if (!tableName.equals("tblDatabaseVersion")) {
				setProgressLabel("Deleting " + tableDescription);

				// delete data from table
				try {
					delete = " delete from " + tableName;
					deleteStatement.executeUpdate(delete);
					// A commit after each table means a later failure or cancel leaves the earlier
					// tables already empty.
					dbDelete.commit();
				} catch (SQLException ex) {
					// The rethrown message carries the SQL state and vendor code, for example "msg
					// [42S02] Database error code:1146".
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

				tableCount++;
				setProgress(tableCount, numberOfTables);

				if (!keepRunning) {
					processAborted();
					return;
				}

				try {
					// Pauses for zero milliseconds plus sleepTime nanoseconds between tables; an
					// interruption is rethrown, so run reports it through deleteDatabaseException.
					sleep(0, sleepTime);
				} catch (Exception e) {
					throw e;
				}

			}

		}

	}

}
