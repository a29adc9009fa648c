/*
 * Keeps one shared set of static JDBC connections and statements for a main database and a second
 * "paf" database, and builds the driver class and URL for each from the settings in Params.
 * Callers pass a field name as a string, and getStatement or getConnection maps it to whatever
 * object that static field holds right now, so objects replaced by a reconnect are picked up on
 * the next call. When a connection is found closed, or a SQLException looks like a lost
 * connection, reStartDBConnections closes everything, asks the user, and retries opening until it
 * succeeds or the user exits. OpenDBConnections(boolean) must run before any query, and every
 * connection has auto-commit off.
 */
package com.welrira.customworld;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

public class DatabaseManager {
	/**
	 * Private selectors for OpenDBConnections(int, boolean): 0 opens the nine main connections and
	 * 1 opens the single paf connection.
	 */
	private static int MAIN_DB = 0;
	private static int PAF_DB = 1;
	/**
	 * Class name of the most recently loaded JDBC driver. Both branches overwrite it from the same
	 * Params.database value.
	 */
	public static String driver = null;
	/**
	 * Each statement field below is created on the connection with the matching name. A reconnect
	 * replaces all of them and closes the old ones, so a reference held elsewhere points at a
	 * closed object afterwards.
	 */
	public static Connection db = null;
	public static Connection db2 = null;
	public static Connection db3 = null;
	public static Connection db4 = null;
	public static Connection nextID_db = null;
	public static Connection nextID_db2 = null;
	public static Connection synchronizeddb = null;
	public static Connection paf_db = null;
	public static Connection secondDepositReminder_db = null;
	public static Connection secondDepositReminder_db2 = null;
	public static Statement db_statement = null;
	public static Statement db_statement2 = null;
	public static Statement db_statement3 = null;
	public static Statement db_statement4 = null;
	public static Statement nextID_db_statement = null;
	public static Statement nextID_db_statement2 = null;
	/**
	 * Private, so other code reaches it only by passing the name "synchronizeddb_statement" to
	 * executeQuery or executeUpdate.
	 */
	private static Statement synchronizeddb_statement = null;
	public static Statement paf_db_statement = null;
	public static Statement secondDepositReminder_db_statement = null;
	public static Statement secondDepositReminder_db_statement2 = null;
	/**
	 * Passed to SQL Server's SET LOCK_TIMEOUT, which takes milliseconds, so lock waits end after
	 * 10 seconds.
	 */
	public static final int lockTimeoutTime = 10000;

	/**
	 * Re-entry guard: a reconnect triggered while one is already running returns at once. It is
	 * cleared only after OpenDBConnections succeeds.
	 */
	private static boolean reStartingDB = false;

	/**
	 * Checks the settings before any connection is tried. The database type and name are always
	 * required, a server is required for SQLSERVER and POSTGRESQL, and a port is also required for
	 * POSTGRESQL.
	 */
	public static void OpenDBConnections(boolean createDB) throws Exception{
		if (Params.database == null) {
			throw new Exception("No database type found in the definition file");
		}
		if (Params.database.equalsIgnoreCase("SQLSERVER")||Params.database.equalsIgnoreCase("POSTGRESQL")) {
			if (Params.db_server == null) {
				throw new Exception("No server name found in the definition file");
			}
		}
		if (Params.database.equalsIgnoreCase("POSTGRESQL")) {
			if (Params.db_port == null) {
				throw new Exception("No port number found in the definition file");
			}
		}
		if (Params.db_name == null) {
			throw new Exception("No database name found in the definition file");
		}
		// binarySearch needs a sorted array, so the shared Params array is sorted in place first.
		// The lookup uses the upper-cased type, so "postgresql" matches only if the array holds
		// "POSTGRESQL".
		Arrays.sort(Params.supportedDatabases);
		if (Arrays.binarySearch(Params.supportedDatabases,Params.database.toUpperCase()) < 0) {
			throw new Exception("Un-supported database type: "+Params.database+" found in the definition file");
		}
		// Main is opened before paf, so if the main open throws, the paf open is never attempted.
		OpenDBConnections(MAIN_DB,createDB);
		OpenDBConnections(PAF_DB,createDB);
	}
	
	/**
	 * Any selector value other than MAIN_DB or PAF_DB does nothing. createDB only changes the
	 * Derby URLs.
	 */
	public static void OpenDBConnections(int database,boolean createDB) throws Exception{
		if (database == MAIN_DB) {
			if (Params.database.equalsIgnoreCase("DERBY")) {
				driver = "org.apache.derby.jdbc.ClientDriver";
				Params.db_url = "jdbc:derby://"+Params.db_server+":"+Params.db_port+"/"+Params.db_name+";user=APP;password=APP";
				if (createDB) {
					Params.db_url +=";create=true";
				}
			} else if (Params.database.equalsIgnoreCase("SQLSERVER")) {
				driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
				// With encryption on, the server certificate is not blindly trusted
				// (trustServerCertificate=false), and its host name must match db_server.
				if (Params.db_use_encryption) {
					System.out.println("Opening database connection using SSL encryption");
					Params.db_url = "jdbc:sqlserver://"+Params.db_server+";databaseName="+Params.db_name+";encrypt=true;trustServerCertificate=false;hostNameInCertificate="+Params.db_server;
				} else {
					System.out.println("Opening database connection without SSL encryption");
					Params.db_url = "jdbc:sqlserver://"+Params.db_server+";databaseName="+Params.db_name;
				}
			} else if (Params.database.equalsIgnoreCase("MSACCESS")) {
				driver = "sun.jdbc.odbc.JdbcOdbcDriver";
				// For Access, db_name is used as the database file path in DBQ.
				Params.db_url = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ="+Params.db_name;
			} else if (Params.database.equalsIgnoreCase("MYSQL")) {
				driver = "com.mysql.jdbc.Driver";
				// No port goes into the MySQL URL. The user and password are appended later by
				// getDBConnection.
				Params.db_url = "jdbc:mysql://"+Params.db_server+"/"+Params.db_name;
			} else if (Params.database.equalsIgnoreCase("POSTGRESQL")) {
				driver = "org.postgresql.Driver";
				Params.db_url = "jdbc:postgresql://"+Params.db_server+":"+Params.db_port+"/"+Params.db_name;
			}
			try {
				// A ClassNotFoundException is rethrown unchanged. A SQLException is rewrapped as a
				// plain Exception carrying the message, the SQLState and the vendor error code.
				Class.forName(driver);
				// All nine connections use the same URL and credentials and are opened in order.
				// If one fails, the fields already assigned keep their new connections, and the
				// later fields keep whatever they held before.
				db = getDBConnection(Params.db_url,Params.db_username,Params.db_password);
				db2 = getDBConnection(Params.db_url,Params.db_username,Params.db_password);
				db3 = getDBConnection(Params.db_url,Params.db_username,Params.db_password);
				db4 = getDBConnection(Params.db_url,Params.db_username,Params.db_password);
				nextID_db = getDBConnection(Params.db_url,Params.db_username,Params.db_password);
				nextID_db2 = getDBConnection(Params.db_url,Params.db_username,Params.db_password);
				synchronizeddb = getDBConnection(Params.db_url,Params.db_username,Params.db_password);
				secondDepositReminder_db = getDBConnection(Params.db_url,Params.db_username,Params.db_password);
				secondDepositReminder_db2 = getDBConnection(Params.db_url,Params.db_username,Params.db_password);
				db_statement = getDBStatement(db);
				db_statement2 = getDBStatement(db2);
				db_statement3 = getDBStatement(db3);
				db_statement4 = getDBStatement(db4);
				nextID_db_statement = getDBStatement(nextID_db);
				nextID_db_statement2 = getDBStatement(nextID_db2);
				synchronizeddb_statement = getDBStatement(synchronizeddb);
				secondDepositReminder_db_statement = getDBStatement(secondDepositReminder_db);
				secondDepositReminder_db_statement2 = getDBStatement(secondDepositReminder_db2);
			} catch (ClassNotFoundException e) {
				throw e;
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage()+" [" +
						ex.getSQLState() + "] Database error code:" +
						ex.getErrorCode());
			}
		} else if (database == PAF_DB) {
			// Mirrors the main branch, but uses paf_db_name and the paf credentials. It shares the
			// server, port and encryption setting with main, and opens a single connection.
			if (Params.database.equalsIgnoreCase("DERBY")) {
				driver = "org.apache.derby.jdbc.ClientDriver";
				Params.paf_db_url = "jdbc:derby://"+Params.db_server+":"+Params.db_port+"/"+Params.paf_db_name+";user=APP;password=APP";
				if (createDB) {
					Params.paf_db_url +=";create=true";
				}
			} else if (Params.database.equalsIgnoreCase("SQLSERVER")) {
				driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
				if (Params.db_use_encryption) {
					System.out.println("Opening database connection using SSL encryption");
					Params.paf_db_url = "jdbc:sqlserver://"+Params.db_server+";databaseName="+Params.paf_db_name+";encrypt=true;trustServerCertificate=false;hostNameInCertificate="+Params.db_server;
				} else {
					System.out.println("Opening database connection without SSL encryption");
					Params.paf_db_url = "jdbc:sqlserver://"+Params.db_server+";databaseName="+Params.paf_db_name;
				}
			} else if (Params.database.equalsIgnoreCase("MSACCESS")) {
				driver = "sun.jdbc.odbc.JdbcOdbcDriver";
				Params.paf_db_url = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ="+Params.paf_db_name;
			} else if (Params.database.equalsIgnoreCase("MYSQL")) {
				driver = "com.mysql.jdbc.Driver";
				Params.paf_db_url = "jdbc:mysql://"+Params.db_server+"/"+Params.paf_db_name;
			} else if (Params.database.equalsIgnoreCase("POSTGRESQL")) {
				driver = "org.postgresql.Driver";
				Params.paf_db_url = "jdbc:postgresql://"+Params.db_server+":"+Params.db_port+"/"+Params.paf_db_name;
			}
			try {
				Class.forName(driver);
				paf_db = getDBConnection(Params.paf_db_url,Params.paf_db_username,Params.paf_db_password);
				paf_db_statement = getDBStatement(paf_db);
			} catch (ClassNotFoundException e) {
				throw e;
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage()+" [" +
						ex.getSQLState() + "] Database error code:" +
						ex.getErrorCode());
			}			
		}
	}

	/**
	 * Statements are closed before their connections, and each connection is rolled back before it
	 * is closed, so uncommitted work is discarded. The first SQLException ends the sequence and is
	 * swallowed, which leaves the later items open. Fields are never set to null, so they keep the
	 * closed objects, and checkConnection later sees those as closed.
	 */
	public static void CloseDBConnections() {
		try {
			if (db_statement != null) db_statement.close();
			if (db_statement2 != null) db_statement2.close();
			if (db_statement3 != null) db_statement3.close();
			if (db_statement4 != null) db_statement4.close();
			if (nextID_db_statement != null) nextID_db_statement.close();
			if (nextID_db_statement2 != null) nextID_db_statement2.close();
			if (synchronizeddb_statement != null) synchronizeddb_statement.close();
			if (paf_db_statement != null) paf_db_statement.close();
			if (secondDepositReminder_db_statement != null) secondDepositReminder_db_statement.close();
			if (secondDepositReminder_db_statement2 != null) secondDepositReminder_db_statement2.close();
			if (db != null) {db.rollback();db.close();}
			if (db2 != null) {db2.rollback();db2.close();}
			if (db3 != null) {db3.rollback();db3.close();}
			if (db4 != null) {db4.rollback();db4.close();}
			if (nextID_db != null) {nextID_db.rollback();nextID_db.close();}
			if (nextID_db2 != null) {nextID_db2.rollback();nextID_db2.close();}
			if (synchronizeddb != null) {synchronizeddb.rollback();synchronizeddb.close();}
			if (paf_db != null) {paf_db.rollback();paf_db.close();}
			if (secondDepositReminder_db != null) {secondDepositReminder_db.rollback();secondDepositReminder_db.close();}
			if (secondDepositReminder_db2 != null) {secondDepositReminder_db2.rollback();secondDepositReminder_db2.close();}
		} catch (SQLException e) {
		}
	}

	/**
	 * Runs on a detected connection loss: it stops the reminder thread, asks the user, closes
	 * everything, then loops on OpenDBConnections(false) until it succeeds.
	 */
	static void reStartDBConnections() throws Exception {
		if (reStartingDB) return;
		reStartingDB = true;
		// The reminder thread is stopped here, and a new one is started only after a successful
		// reopen.
		if (Params.myTaskRemindersThread.isAlive()) {
			Params.myTaskRemindersThread.cancel();
			Params.myTaskReminders = null;
		}
		// Option type 2 is OK_CANCEL_OPTION. Only Cancel calls AppExit; OK, or closing the dialog,
		// goes on to reconnect.
		int option = JOptionPane.showConfirmDialog(Params.frame,"The database connections are closed, please check your internet connection.\nPress Ok to retry or Cancel to close","Database Connections Closed",2,JOptionPane.ERROR_MESSAGE);
		if (option == JOptionPane.CANCEL_OPTION) {
			Params.navigation.AppExit();
		}
		System.out.println("Re-connecting to the database");
		Params.navigation.statusMessage.setText(" Re-connecting to the database ...");
		try {
			// Close failures are ignored; CloseDBConnections already swallows its own
			// SQLExceptions.
			CloseDBConnections();
		}catch(Exception ex) {
		}
		int attempt = 0;
		TimeUnit time = TimeUnit.SECONDS;
		// Each failed attempt sleeps one second. After the fifth failure the user is asked again:
		// OK resets the counter for five more tries, and anything else calls AppExit. For example,
		// attempts 1 to 5 fail over about five seconds, the dialog appears, OK is pressed, and the
		// next attempt is numbered 1.
		while (true) {
			attempt++;
			System.out.println("Attempt to re-connect: "+attempt);
			try {
				OpenDBConnections(false);
				Params.navigation.statusMessage.setText("");
				reStartingDB = false;
				Params.myTaskRemindersThread = new MyTaskRemindersThread();
				Params.myTaskRemindersThread.start();
				if (Params.secondInvoiceDueReminder) {
				}
				break;
			} catch (Exception ex) {
				if (attempt == 5) {
					option = JOptionPane.showConfirmDialog(Params.frame,"The database connections are closed and can't be re-opened, please check your internet connection.\nPress Ok to retry or Cancel to close","Database Connections Closed",2,JOptionPane.ERROR_MESSAGE);
					if (option == JOptionPane.OK_OPTION) {
						attempt = 0;
					} else {
						Params.navigation.AppExit();
					}
				}
				time.sleep(1);
			}
		}
		// Message type 2 is WARNING_MESSAGE. This line is reached only after the loop breaks on a
		// successful open.
		JOptionPane.showMessageDialog(Params.frame,"Database connections re-established","Database Connections Re-Opened",2);
	}
	
	/**
	 * Opens one connection. For MySQL the credentials are appended to the URL as
	 * ?user=...&password=..., while every other type passes them as arguments. Auto-commit is
	 * turned off, so changes stay pending until commit(name) or rollback(name).
	 */
	public static Connection getDBConnection(String db_url, String db_username, String db_password) throws Exception {
		Connection con = null;
		try {
			if (Params.database.equalsIgnoreCase("MYSQL")) {
				con = DriverManager.getConnection(db_url+"?user="+db_username+"&password="+db_password);
			} else {
				con = DriverManager.getConnection(db_url,db_username,db_password);
			}
			con.setAutoCommit(false);	
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage()+" [" +
					ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
		}
        return con;
	}
	
	/**
	 * Session setup runs once per statement, on that statement's connection. SQL Server gets the
	 * lock timeout, READ UNCOMMITTED and a 600-second query timeout; Informix and Derby get dirty
	 * reads; PostgreSQL and MySQL get READ UNCOMMITTED. A type that matches none of these gets a
	 * plain statement.
	 */
	public static Statement getDBStatement(Connection con) throws Exception {
		Statement statement = null;
		try {
			statement = con.createStatement();
			if (Params.database.equalsIgnoreCase("SQLSERVER")) {
				statement.execute("SET LOCK_TIMEOUT "+lockTimeoutTime);
				statement.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
				statement.setQueryTimeout(600);
			} 
			if (Params.database.equalsIgnoreCase("INFORMIX")) {
				statement.execute("set isolation to dirty read");
			}
			if (Params.database.equalsIgnoreCase("DERBY")) {
				statement.execute("set current isolation dirty read");
			}
			if (Params.database.equalsIgnoreCase("POSTGRESQL")) {
				statement.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
			}			
			if (Params.database.equalsIgnoreCase("MYSQL")) {
				statement.execute("SET SESSION TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
			}
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage()+" [" +
					ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
		}
        return statement;
	}
	
	/**
	 * The statement is resolved by name and its connection is checked, which may reconnect first.
	 * A lost-connection message, or a SQLState in class 08 (connection exception), triggers a
	 * reconnect and one retry. "Read timed out" triggers one direct retry, and if that retry also
	 * fails with a connection error or another timeout, a reconnect and one more try. Any other
	 * error is rethrown. A failure in a retry made after a reconnect is not caught and propagates.
	 */
	public static ResultSet executeQuery(String statementName, String query) throws SQLException,Exception {
		ResultSet resultset = null;
		try {
			checkConnection(getStatement(statementName));
			resultset = getStatement(statementName).executeQuery(query);
		} catch (SQLException ex) {
			// String.valueOf turns a null SQLState into "null", so a missing state never matches
			// "08" and causes no exception here.
			if (ex.getMessage().startsWith("Connection reset by peer") ||
			        ex.getMessage().startsWith("The connection is closed") ||
			        String.valueOf(ex.getSQLState()).startsWith("08")) {
			    System.out.println("Could not connect to the database: "+ex.getMessage());
			    reStartDBConnections();
			    // The statement is looked up again because the reconnect has replaced every
			    // statement field; the one resolved before the reconnect is closed.
			    resultset = getStatement(statementName).executeQuery(query);
		    } else if (ex.getMessage().startsWith("Read timed out")) {
				System.out.println("Could not connect to the database: "+ex.getMessage()+", re-trying");
				try {
					checkConnection(getStatement(statementName));
					resultset = getStatement(statementName).executeQuery(query);
				} catch (SQLException ex2) {
				    if (ex2.getMessage().startsWith("Connection reset by peer") ||
				            ex2.getMessage().startsWith("The connection is closed") ||
				            ex2.getMessage().startsWith("Read timed out") ||
				            String.valueOf(ex2.getSQLState()).startsWith("08")) {
				        System.out.println("Could not connect to the database: "+ex2.getMessage());
				        reStartDBConnections();
				        resultset = getStatement(statementName).executeQuery(query);
				    } else {
					    throw ex2;
				    }
			    }
			} else {
				throw ex;
			}
		}
		return resultset;
	}

	/**
	 * Only lost-connection errors are retried, once after a reconnect; a read timeout is rethrown.
	 * The reconnect has already rolled back every connection, so any earlier uncommitted updates
	 * on this connection are gone, and only this one update is re-run.
	 */
	public static void executeUpdate(String statementName, String update) throws SQLException,Exception {
		try {
			checkConnection(getStatement(statementName));
			getStatement(statementName).executeUpdate(update);
		} catch (SQLException ex) {
			if (ex.getMessage().startsWith("Connection reset by peer") ||
			        ex.getMessage().startsWith("The connection is closed") ||
			        String.valueOf(ex.getSQLState()).startsWith("08")) {
			    System.out.println("Could not connect to the database: "+ex.getMessage());
			    reStartDBConnections();
			    getStatement(statementName).executeUpdate(update);
			} else {
				throw ex;
			}
		}
	}

	/**
	 * Takes a connection name such as "db2", not a statement name. An unknown name yields null,
	 * which checkConnection treats as a closed connection.
	 */
	public static void commit(String connectionName) throws SQLException,Exception {
		checkConnection(getConnection(connectionName));
		getConnection(connectionName).commit();
	}

	public static void rollback(String connectionName) throws SQLException,Exception {
		checkConnection(getConnection(connectionName));
		getConnection(connectionName).rollback();
	}
	
	/**
	 * A null statement, whether from an unknown name or a field never opened, is treated as a lost
	 * connection. Otherwise the check moves to the statement's connection.
	 */
	private static void checkConnection(Statement statement) throws Exception {
		if (statement == null) {
			System.out.println("Database statement has been closed");
			reStartDBConnections();
		} else {
			checkConnection(statement.getConnection());
		}
	}
	
	private static void checkConnection(Connection connection) throws Exception {
		// isClosed reports whether the connection was closed, not whether the network link still
		// works. A dropped link therefore usually shows up as a SQLException, which executeQuery
		// and executeUpdate handle.
		if (connection == null || connection.isClosed()) {
			System.out.println("Database connection has been closed");
			reStartDBConnections();
		}
	}
	
	/**
	 * Exact, case-sensitive match on the field name. Any other string returns null.
	 */
	private static Statement getStatement(String statementName) {
		Statement statement = null;
		if (statementName.equals("db_statement")) {
			statement = db_statement;
		} else if (statementName.equals("db_statement2")) {
			statement = db_statement2;
		} else if (statementName.equals("db_statement3")) {
			statement = db_statement3;
		} else if (statementName.equals("db_statement4")) {
			statement = db_statement4;
		} else if (statementName.equals("nextID_db_statement")) {
			statement = nextID_db_statement;
		} else if (statementName.equals("nextID_db_statement2")) {
			statement = nextID_db_statement2;
		} else if (statementName.equals("synchronizeddb_statement")) {
			statement = synchronizeddb_statement;
		} else if (statementName.equals("paf_db_statement")) {
			statement = paf_db_statement;
		} else if (statementName.equals("secondDepositReminder_db_statement")) {
			statement = secondDepositReminder_db_statement;
		} else if (statementName.equals("secondDepositReminder_db_statement2")) {
			statement = secondDepositReminder_db_statement2;
		}
		return statement;
	}
	
	/**
	 * Same mapping as getStatement, but for connections; an unmatched name returns null.
	 */
	private static Connection getConnection(String connectionName) {
		Connection connection = null;
		if (connectionName.equals("db")) {
			connection = db;
		} else if (connectionName.equals("db2")) {
			connection = db2;
		} else if (connectionName.equals("db3")) {
			connection = db3;
		} else if (connectionName.equals("db4")) {
			connection = db4;
		} else if (connectionName.equals("nextID_db")) {
			connection = nextID_db;
		} else if (connectionName.equals("nextID_db2")) {
			connection = nextID_db2;
		} else if (connectionName.equals("synchronizeddb")) {
			connection = synchronizeddb;
		} else if (connectionName.equals("paf_db")) {
			connection = paf_db;
		} else if (connectionName.equals("secondDepositReminder_db")) {
			connection = secondDepositReminder_db;
		} else if (connectionName.equals("secondDepositReminder_db2")) {
			connection = secondDepositReminder_db2;
		}
		return connection;
	}
}
