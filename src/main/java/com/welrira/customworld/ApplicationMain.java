/*
 * Reads command-line switches into static fields and into Params, then starts the user interface
 * in a fixed order. If a log file is named, output is redirected to it. The operating system code
 * is then stored, because the default look & feel choice reads it. Next the look & feel is
 * installed and the spell-checker dictionaries are registered. Last, either the setup window or
 * the main application window is opened, with the look & feel code and the definition file path.
 */
package com.welrira.customworld;

import io.github.geniot.jortho.SpellChecker;
import com.jtattoo.plaf.smart.SmartLookAndFeel;
import com.welrira.utils.SaveOutput;

import java.awt.Font;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

class ApplicationMain {

	private static String definitionFile = null;
	private static String logFile = null;

	/**
	 * Set only by a recognised /lf= value; while false, main picks applicationLF from the
	 * operating system code.
	 */
	private static boolean lookAndFeelSpecified = false;
	// 0 = Java look & feel, 1 = Windows look & feel
	private static byte applicationLF = 0;
	private static boolean setup = false;

	/**
	 * While true, setLookAndFeel installs the JTattoo Smart theme whatever applicationLF holds,
	 * and main skips setFonts.
	 */
	private static boolean useJTattooLF = true;

	private static void setFonts() {

		try {

			// One plain 12-point Dialog font is shared by every component key below, so all these
			// components render with the same font.
			FontUIResource systemFont = new FontUIResource("Dialog", Font.PLAIN, 12); //$NON-NLS-1$

			UIManager.put("Label.font", systemFont); //$NON-NLS-1$

			UIManager.put("RadioButton.font", systemFont); //$NON-NLS-1$
			UIManager.put("ToggleButton.font", systemFont); //$NON-NLS-1$
			UIManager.put("TitledBorder.font", systemFont); //$NON-NLS-1$
			UIManager.put("ComboBox.font", systemFont); //$NON-NLS-1$
			UIManager.put("CheckBox.font", systemFont); //$NON-NLS-1$
			UIManager.put("List.font", systemFont); //$NON-NLS-1$
			UIManager.put("ToolBar.font", systemFont); //$NON-NLS-1$
			UIManager.put("TabbedPane.font", systemFont); //$NON-NLS-1$

			UIManager.put("Button.font", systemFont); //$NON-NLS-1$
			UIManager.put("TextField.font", systemFont); //$NON-NLS-1$
			UIManager.put("TextArea.font", systemFont); //$NON-NLS-1$
			UIManager.put("EditorPane.font", systemFont); //$NON-NLS-1$

			UIManager.put("MenuBar.font", systemFont); //$NON-NLS-1$
			UIManager.put("Menu.font", systemFont); //$NON-NLS-1$
			UIManager.put("MenuItem.font", systemFont); //$NON-NLS-1$
			UIManager.put("RadioButtonMenuItem.font", systemFont); //$NON-NLS-1$
			UIManager.put("CheckBoxMenuItem.font", systemFont); //$NON-NLS-1$

			UIManager.put("Button.showMnemonics", Boolean.TRUE); //$NON-NLS-1$

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns a code for the operating system, -1 when unknown.
	private static byte getOpSystem() {

		byte opSystem = -1;

		String osName = System.getProperty("os.name"); //$NON-NLS-1$

		if ("Mac OS".equals(osName)) { //$NON-NLS-1$

			String mrjVersion = System.getProperty("mrj.version"); //$NON-NLS-1$
			// The first three characters are read as the major version: "2.1.4" gives "2.1" and
			// code 1, and an unparsable prefix gives -1.
			String majorMRJVersion = mrjVersion.substring(0, 3);

			try {

				double version = Double.valueOf(majorMRJVersion);

				if (version == 2.0)
					opSystem = 0;
				else if (version >= 2.1)
					opSystem = 1;

			} catch (NumberFormatException nfe) {
				opSystem = -1;
			}

		} else if (osName.startsWith("Windows")) { //$NON-NLS-1$

			// Checks run in order and the first match wins: "Windows 98" gives 3, "Windows XP"
			// gives 5, and a name matching none, such as "Windows 2000", falls back to 2.
			if (osName.indexOf("9") != -1) //$NON-NLS-1$
				opSystem = 3;

			else if (osName.indexOf("Me") != -1) //$NON-NLS-1$
				opSystem = 4;

			else if (osName.indexOf("XP") != -1) //$NON-NLS-1$
				opSystem = 5;

			else if (osName.indexOf("Vista") != -1) //$NON-NLS-1$
				opSystem = 6;

			else if (osName.indexOf("7") != -1) //$NON-NLS-1$
				opSystem = 7;

			else
				opSystem = 2;

		} else
			opSystem = -1;

		return opSystem;
	}

	private static void setLookAndFeel() {

		if (useJTattooLF) {

			try {

				SmartLookAndFeel.setTheme("Default", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				//
				// Set Look & Feel.

				UIManager.setLookAndFeel("com.jtattoo.plaf.smart.SmartLookAndFeel"); //$NON-NLS-1$

			} catch (Exception e) {

				JOptionPane.showMessageDialog(null, "Could Not Set Look & Feel\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}

		} else if (applicationLF == 1) {

			try {

				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); //$NON-NLS-1$

			} catch (Exception e) {

				JOptionPane.showMessageDialog(null, "Could Not Set Look & Feel\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	public static void main(String args[]) {

		if (args.length > 0) {

			for (int i = 0; i < args.length; i++) {

				// Prefixes match case-insensitively. A recognised prefix with an empty or unknown
				// value, such as "/lf=Motif" or "/def=", is dropped without the invalid-argument
				// message.
				if (args[i].length() >= 4 && args[i].substring(0, 4).equalsIgnoreCase("/lf=")) { //$NON-NLS-1$

					if (args[i].length() > 4) {

						String lf = args[i].substring(4);

						if (lf.equalsIgnoreCase("Java")) { //$NON-NLS-1$

							applicationLF = 0;
							lookAndFeelSpecified = true;

						} else if (lf.equalsIgnoreCase("Windows")) { //$NON-NLS-1$

							applicationLF = 1;
							lookAndFeelSpecified = true;
						}
					}

				} else if (args[i].length() >= 5 && args[i].substring(0, 5).equalsIgnoreCase("/def=")) { //$NON-NLS-1$

					if (args[i].length() > 5)
						definitionFile = args[i].substring(5);

				} else if (args[i].length() >= 5 && args[i].substring(0, 5).equalsIgnoreCase("/log=")) { //$NON-NLS-1$

					if (args[i].length() > 5)
						logFile = args[i].substring(5);

				} else if (args[i].length() >= 7 && args[i].substring(0, 7).equalsIgnoreCase("/group=")) { //$NON-NLS-1$

					if (args[i].length() > 7)
						Params.applicationShortcutGroupName = args[i].substring(7);

				} else if (args[i].length() >= 17 && args[i].substring(0, 17).equalsIgnoreCase("/enablequickfile=")) { //$NON-NLS-1$

					if (args[i].length() > 17)
						Params.enableQuickFile = Boolean.parseBoolean(args[i].substring(17));

					System.out.println("Quick File API enabled: " + Params.enableQuickFile); //$NON-NLS-1$

				} else if (args[i].equalsIgnoreCase("/setup")) { //$NON-NLS-1$

					setup = true;

				} else
					System.out.println("Invalid argument: " + args[i]); //$NON-NLS-1$
			}
		}

		// Runs after every switch is read, so /log= works wherever it appears. Params is marked as
		// logging only if start does not throw.
		if (logFile != null) {

			try {

				SaveOutput.start(logFile);
				Params.logFile = true;
				Params.logFilename = logFile;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Must come before the default look & feel choice below, which reads Params.opSystem.
		Params.opSystem = getOpSystem();

		if (!useJTattooLF) {

			// Set System Fonts.

			setFonts();
		}

		if (!lookAndFeelSpecified) {

			// Windows XP defaults to the Windows look & feel.
			if (Params.opSystem == 5)
				applicationLF = 1;
			else
				applicationLF = 0;
		}

		setLookAndFeel();

		// Any failure while registering the dictionaries is swallowed, so startup continues
		// without them.
		try {

			// -------------------
			// Register the dictionary for the spell checker.

			SpellChecker.registerDictionaries(new URL(SpellChecker.class.getResource("/dictionaries.cnf"), "."), "en", null); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (Exception e) {
		}

		// The look & feel is already installed at this point, so the chosen window is built under
		// it.
		if (setup) {
			new Setup(applicationLF, definitionFile);
		} else {
			new Application(applicationLF, definitionFile);
		}
	}
}
