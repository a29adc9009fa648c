/*
 * Builds and shows the main window and drives start-up in a fixed order. It shows a splash screen
 * and loads the definition file, and starts a Derby network server if one is configured and not
 * answering. It then opens database connections, checks versions, builds the navigation UI, logs
 * the user on and starts reminders. Shared settings and objects live in static fields of Params,
 * so each step relies on the earlier ones having filled them in. A failure before the navigation
 * is built ends the process; later failures only show a message.
 */
package com.welrira.customworld;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.sql.ResultSet;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.derby.drda.NetworkServerControl;

class Application extends JFrame {
	private SplashWindow splashscreen = null;
	private String definitionFile = null;
	/**
	 * Look-and-feel code passed in by the caller and copied into Params.applicationLF.
	 */
	private byte applicationLF = 0;

	Application ( byte applicationLF, String definitionFile ) {
		super ( );
		this.applicationLF = applicationLF;
		this.definitionFile = definitionFile;
		splashscreen = new SplashWindow ( this, "Images/splash.jpg" );
		// The splash stays up until the frame first opens. Closing the frame asks for
		// confirmation, then cancels the reminder thread before disposing and exiting through
		// navigation.
		addWindowListener ( new WindowAdapter ( ) {
			public void windowOpened ( WindowEvent e ) {
				splashscreen.dispose ( );
			}

			public void windowClosing ( WindowEvent e ) {
				int option = JOptionPane.showConfirmDialog ( Params.frame, "Exit Custom World?", "Exit", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
				if ( option == JOptionPane.YES_OPTION ) {
					if ( Params.myTaskRemindersThread != null ) {
						Params.myTaskRemindersThread.cancel ( );
					}
					dispose ( );
					Params.navigation.AppExit ( );
				}
			}
		} );
		// The window listener alone decides whether closing really exits.
		setDefaultCloseOperation ( JFrame.DO_NOTHING_ON_CLOSE );
		Params.frame = this;
		Params.applicationLF = applicationLF;

		// A null argument keeps whatever definition file Params already holds.
		if ( this.definitionFile != null ) {
			Params.definitionFile = this.definitionFile;
		}

		try {
			Params.OpenDefinitionFile ( );
		} catch ( Exception e ) {
			JOptionPane.showMessageDialog ( this, e.getMessage ( ), "Error", JOptionPane.ERROR_MESSAGE );
			System.exit ( 0 );
		}

		// A successful ping means a server is already running. Any exception, including a bad host
		// or port, is treated as not running.
		if ( Params.database.equalsIgnoreCase ( "DERBY" ) ) {
			NetworkServerControl serverControl = null;
			boolean serverRunning = false;
			try {
				serverControl = new NetworkServerControl ( InetAddress.getByName ( Params.db_server), Integer.parseInt ( Params.db_port ) );
				serverControl.ping ( );
				serverRunning = true;
			} catch ( Exception e ) {
			}
			if ( serverRunning == false ) {
				System.out.println ( "Starting Derby network server" );
				try {
					serverControl.start ( null );
					// Polls up to 41 times with 250 ms sleeps between them, about 10 seconds in
					// all, and rethrows the last ping failure if the server never answers.
					for ( int i = 0; ; i++ ) { try { serverControl.ping ( ); break; } catch ( Exception pe ) { if ( i == 40 ) throw pe; Thread.sleep ( 250 ); } }
				} catch ( Exception ex ) {
					JOptionPane.showMessageDialog ( this, ex.getMessage ( ), "Error", JOptionPane.ERROR_MESSAGE );
					System.exit ( 0 );
				}
			}
		}

		try {
			DatabaseManager.OpenDBConnections ( false );
		} catch ( Exception e ) {
			JOptionPane.showMessageDialog ( this, "Could Not Connect To The Database\n" + e.getMessage ( ), "Error", JOptionPane.ERROR_MESSAGE );
			System.exit ( 0 );
		}

		// A database version mismatch or check error is fatal, while the release-number check
		// below only warns.
		try {
			DatabaseVersion.checkVersion ( );
		} catch ( Exception e ) {
			JOptionPane.showMessageDialog ( this, "Could Not Verify The Database Version\n" + e.getMessage ( ), "Error", JOptionPane.ERROR_MESSAGE );
			System.exit ( 0 );
		}

		Params.readParameterDetails ( );
		// Navigation must exist before the menu bar, toolbar and panels are taken from it.
		Params.navigation = new Navigation ( );
		try {
			ReleaseNumber.checkNumber ( );
		} catch ( Exception e ) {
			JOptionPane.showMessageDialog ( this, "Could Not Verify The Release Version\n" + e.getMessage ( ), "Check For Updates", JOptionPane.WARNING_MESSAGE );
		}
		new InitCrystalReports ( ).start ( );
		setBackground ( Color.white );
		setTitle ( Params.licensedApplicationTitle );
		setIconImage ( Images.iconImage );
		setJMenuBar ( Params.navigation.getMenuBar ( ) );
		getContentPane ( ).add ( Params.navigation.getToolBar ( ), "North" );
		getContentPane ( ).add ( Params.navigation.getNavigationPanel ( ), "Center" );
		getContentPane ( ).add ( Params.navigation.getStatusBar ( ), "South" );
		pack ( );
		// The adjusted frameSize is only used to centre the window, not to resize it. Example: a
		// 1920x1080 screen and an 800x600 frame give a location of (560, 240). A frame taller than
		// the screen is centred as if half the screen high.
		Dimension screenSize = Toolkit.getDefaultToolkit ( ).getScreenSize ( );
		Dimension frameSize = getPreferredSize ( );
		if ( frameSize.height > screenSize.height ) {
			frameSize.height = screenSize.height / 2;
		}
		if ( frameSize.width > screenSize.width ) {
			frameSize.width = screenSize.width;
		}
		setLocation ( ( screenSize.width - frameSize.width ) / 2, ( screenSize.height - frameSize.height ) / 2 );
		Params.navigation.environment.setText ( " " + Params.environment );
		setVisible ( true );
		// A logon result of 0 exits the application. Otherwise the logged-on user's ID becomes
		// Params.userID.
		if ( Params.securityEnabled ) {
			Params.userLogon = new Logon ( this );
			if ( Params.userLogon.logonUser ( ) == 0 ) {
				Params.navigation.AppExit ( );
			} else {
				Params.userID = Params.userLogon.getUserID ( );
			}
		} else {
			Params.userID = "SYSTEM";
		}
		// The menu bar is rebuilt and reinstalled once userID is set, replacing the one added
		// before logon.
		Params.navigation.createMenuBar ( );
		setJMenuBar ( Params.navigation.getMenuBar ( ) );
		setVisible ( true );
		Params.navigation.showScreen ( "Title", false );
		Params.myTaskRemindersThread = new MyTaskRemindersThread ( );
		Params.myTaskRemindersThread.start ( );

		Params.secondInvoiceDueReminder = false;
		// Single quotes in the user ID are doubled so it stays inside the SQL literal. A null
		// userID is concatenated as the text null.
		String query = " select SecondInvoiceDueReminder from\t tblAccessRights where\t UserID = '" + ( Params.userID == null ? null : Params.userID.replace ( "'", "''" ) ) + "'";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery ( "db_statement", query );
			if ( resultSet.next ( ) ) {
				String secondInvoiceDueReminderStr = resultSet.getString ( 1 );
				// Only the exact value "T" enables the reminder; null or any other value leaves it
				// off.
				if ( secondInvoiceDueReminderStr != null && secondInvoiceDueReminderStr.equals ( "T" ) ) {
					Params.secondInvoiceDueReminder = true;
				}
			}
			resultSet.close( );
		} catch ( Exception ex ) {
			JOptionPane.showMessageDialog ( Params.frame, ex.getMessage ( ), "Error", JOptionPane.ERROR_MESSAGE );
		}
		// Check for second invoice due jobs
		if ( Params.secondInvoiceDueReminder ) {
			Params.secondDepositReminders = new SecondDepositReminder ( );
			Params.secondDepositReminders.refresh ( false );
			// The reminder window is shown only when it has at least one job and is not already
			// visible.
			if ( Params.secondDepositReminders.getNumberOfJobs ( ) > 0 ) {
				if ( !Params.secondDepositReminders.isVisible ( ) ) {
					Params.secondDepositReminders.show ( );
					Params.secondDepositReminders.requestFocus ( );
				}
			}
		}
	}
}
