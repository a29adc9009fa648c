package com.welrira.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies everything written to System.out and System.err into a log file as
 * well, from {@link #start(String)} until {@link #stop()}.
 */
public class SaveOutput extends PrintStream {

	private static PrintStream oldOut;
	private static PrintStream oldErr;
	private static OutputStream logFile;

	private final PrintStream console;

	private SaveOutput(PrintStream console, OutputStream log) {
		super(log, true);
		this.console = console;
	}

	/**
	 * Opens the log file (appending to it) and starts copying the output into it.
	 */
	public static synchronized void start(String fileName) throws IOException {
		stop();
		logFile = new FileOutputStream(fileName, true);
		oldOut = System.out;
		oldErr = System.err;
		System.setOut(new SaveOutput(oldOut, logFile));
		System.setErr(new SaveOutput(oldErr, logFile));
	}

	/**
	 * Restores System.out and System.err and closes the log file.
	 */
	public static synchronized void stop() {
		if (logFile == null) {
			return;
		}
		System.out.flush();
		System.err.flush();
		System.setOut(oldOut);
		System.setErr(oldErr);
		try {
			logFile.close();
		}
		catch (IOException e) {
			// nothing more can be logged
		}
		logFile = null;
		oldOut = null;
		oldErr = null;
	}

	@Override
	public void write(int b) {
		synchronized (SaveOutput.class) {
			console.write(b);
			super.write(b);
		}
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		synchronized (SaveOutput.class) {
			console.write(buf, off, len);
			super.write(buf, off, len);
		}
	}

	@Override
	public void flush() {
		console.flush();
		super.flush();
	}
}
