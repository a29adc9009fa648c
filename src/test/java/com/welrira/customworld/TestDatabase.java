package com.welrira.customworld;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.derby.drda.NetworkServerControl;

/** A Derby database made the way setup makes it, shared by the tests of one run. */
final class TestDatabase {

	private static NetworkServerControl server = null;
	private static int port = 0;

	/**
	 * Starts the Derby network server on a free port of this machine, creates the database from the shipped
	 * schema through CreateDatabase as the setup wizard does, then opens the program's connections as Application does.
	 * Later calls only set the database details in Params again, which other tests may have changed.
	 */
	static synchronized void start() throws Exception {
		// Only the first call starts the server and makes the database; later calls put the Params
		// details back.
		if (server != null) {
			setDetails();
			return;
		}
		// A fresh directory per run. derby.system.home must be set before the server starts so the
		// database is made inside it.
		File home = Files.createTempDirectory("customworld-derby").toFile();
		System.setProperty("derby.system.home", home.getPath());
		InetAddress localhost = InetAddress.getByName("localhost");
		// Port 0 takes any free port. The socket is closed at once so the server can bind that
		// port.
		try (ServerSocket socket = new ServerSocket(0, 0, localhost)) {
			port = socket.getLocalPort();
		}
		startServer();
		// Closes the program's connections before stopping the server when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			DatabaseManager.CloseDBConnections();
			try {
				server.shutdown();
			} catch (Exception e) {
			}
		}));

		setDetails();
		DatabaseManager.OpenDBConnections(true);

		File schema = new File(home, "database.xml");
		// A missing /schema.xml gives a null stream, and Files.copy then fails.
		try (InputStream input = TestDatabase.class.getResourceAsStream("/schema.xml")) {
			Files.copy(input, schema.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Progress progress = new Progress();
		new CreateDatabase(progress, schema.getPath()).run();
		// CreateDatabase reports failure through Progress instead of throwing, so it is turned
		// into an exception here; only the last reported error is kept.
		if (progress.error != null) {
			throw new Exception(progress.error);
		}

		DatabaseManager.CloseDBConnections();
		DatabaseManager.OpenDBConnections(false);
	}

	/** Stops the network server and starts it again on the same port, as a restart of the database server does. */
	static synchronized void restartServer() throws Exception {
		server.shutdown();
		startServer();
	}

	private static void startServer() throws Exception {
		server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
		server.start(null);
		// Up to 101 pings 100 ms apart, about 10 seconds, then the last failure is thrown.
		for (int attempt = 0; ; attempt++) {
			try {
				server.ping();
				break;
			} catch (Exception e) {
				if (attempt == 100) throw e;
				Thread.sleep(100);
			}
		}
	}

	// The details that setup writes to the definition file and the program reads back from it
	private static void setDetails() {
		Params.database = "DERBY";
		Params.db_server = "localhost";
		Params.db_port = String.valueOf(port);
		Params.db_name = "Database";
		Params.dateDBFormat = 5;
		Params.dateTimeDBFormat = 5;
	}

	/** Runs an insert, update or delete on the main database and commits it; unlike the program's own path, errors are thrown. */
	static void execute(String sql) throws Exception {
		try (Statement statement = DatabaseManager.db.createStatement()) {
			statement.executeUpdate(sql);
		}
		DatabaseManager.db.commit();
	}

	/** The first column of the first row of a query, 0 when there is no row. */
	static int queryInt(String query) throws Exception {
		try (ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query)) {
			// Only the first column of the first row, read as an int. A missing row and a count of
			// 0 both give 0.
			return resultSet.next() ? resultSet.getInt(1) : 0;
		}
	}

	/** Receives CreateDatabase's progress calls, which the setup wizard shows. */
	static class Progress {

		String error = null;

		public void setInformationLabel(String text) {
		}

		public void setProgress(Integer count, Integer numberOf) {
		}

		public void processCompleted() {
		}

		public void createDatabaseException(String message, String title) {
			// Overwrites any earlier error.
			error = title + ": " + message;
		}
	}
}
