/*
 * Shows the logon and change-password dialogs and keeps tblUser and tblUserActivity in step with
 * them. On Okay, checkPassword compares the hex SHA-256 of the typed password with the stored
 * value. On a match, logon loads the user's name, department and type and inserts an activity row
 * stamped with the logon time. logoutUser later deletes that row by the same user and time.
 * changePassword reuses checkPassword and writes through savePassword, and every database write
 * commits on success or rolls back before rethrowing.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

public class Logon {

	private JFrame owner = null;
	private String userID = null;
	private String userType = null;
	/**
	 * Set by logon and cleared by logoutUser; null means this object has no outstanding activity
	 * row, so logoutUser does nothing.
	 */
	private LightDateTimeField logonDateTime = null;
	/**
	 * Set to 1 only by the Okay listener after a successful logon; logonUser returns it once the
	 * modal dialog closes, so closing it with Cancel leaves 0.
	 */
	private int logonStatus = 0;

	Logon(JFrame owner) {
		this.owner = owner;
	}

	String getUserID() {
		return userID;
	}

	//------------------------------------------------------------------------------
	//	LOGON USER
	//------------------------------------------------------------------------------
	//	Ask for a user ID and password until they match a user or the user cancels.
	//	Returns 1 when the user is logged on, 0 otherwise.
	///-----------------------------------------------------------------------------
	int logonUser() {
		final EscapeDialog dialog = new EscapeDialog(owner, "Logon", true);
		final TextField userIDField = new TextField(10);
		final JPasswordField passwordField = new JPasswordField(10);
		JButton okay = new JButton("Okay");
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80,25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String logonUserID = userIDField.getText().trim();
				try {
					// Password first, then logon: an exception from either, including a failed
					// activity insert, lands in the catch below and leaves the dialog open.
					if (checkPassword(logonUserID, passwordField.getPassword())) {
						logon(logonUserID);
						Params.navigation.userId.setText(" " + userID);
						// A user with no type shows an empty label instead of the text null.
						Params.navigation.userType.setText(" " + (userType == null ? "" : userType));
						logonStatus = 1;
						// Disposing ends the modal showDialog call inside logonUser, which then
						// returns logonStatus.
						dialog.dispose();
						return;
					}
				} catch (Exception ex) {
					// A database error shows its message and keeps both fields as typed, so the
					// user can retry.
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Reached only when checkPassword returned false, so an unknown user and a wrong
				// password get the same message; only the password is cleared.
				JOptionPane.showMessageDialog(dialog, "Invalid user ID or password", "Logon", JOptionPane.ERROR_MESSAGE);
				passwordField.setText("");
				passwordField.requestFocus();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80,25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dialog.dispose();
			}
		});
		showDialog(dialog, new String[] {"User ID", "Password"}, new JComponent[] {userIDField, passwordField}, okay, cancel);
		return logonStatus;
	}

	//------------------------------------------------------------------------------
	//	CHANGE PASSWORD
	//------------------------------------------------------------------------------
	//	Let the user change their password after giving the current one
	///-----------------------------------------------------------------------------
	void changePassword(final String userID) {
		final EscapeDialog dialog = new EscapeDialog(owner, "Change Password", true);
		final JPasswordField oldPassword = new JPasswordField(10);
		final JPasswordField newPassword = new JPasswordField(10);
		final JPasswordField confirmPassword = new JPasswordField(10);
		JButton okay = new JButton("Okay");
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80,25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String message = null;
				try {
					// The checks run in this order and only the first failing one is reported, so
					// a wrong current password is reported before any check of the new one; the
					// dialog stays open until one succeeds or Cancel.
					if (!checkPassword(userID, oldPassword.getPassword())) {
						message = "The current password is not correct";
					} else if (newPassword.getPassword().length == 0) {
						message = "Enter a new password";
					} else if (!new String(newPassword.getPassword()).equals(new String(confirmPassword.getPassword()))) {
						message = "The new password and its confirmation differ";
					} else {
						savePassword(userID, newPassword.getPassword());
						JOptionPane.showMessageDialog(dialog, "Your password has been changed", "Change Password", JOptionPane.INFORMATION_MESSAGE);
						dialog.dispose();
						return;
					}
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				JOptionPane.showMessageDialog(dialog, message, "Change Password", JOptionPane.ERROR_MESSAGE);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80,25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dialog.dispose();
			}
		});
		showDialog(dialog, new String[] {"Current password", "New password", "Confirm new password"}, new JComponent[] {oldPassword, newPassword, confirmPassword}, okay, cancel);
	}

	//------------------------------------------------------------------------------
	//	LOGOUT USER
	//------------------------------------------------------------------------------
	//	Remove the user activity recorded when this user logged on
	///-----------------------------------------------------------------------------
	void logoutUser(String userID) throws Exception {
		// No logon was recorded by this object, or it was already logged out.
		if (logonDateTime == null) {
			return;
		}
		// Matching both user and exact logon time removes only the row inserted by this object's
		// logon, not rows of other sessions of the same user.
		String delete =
				" delete from tblUserActivity" +
				" where\t UserID = '" + StringManager.SQLStringFormat(userID) + "'" +
				" and    Logon = " + logonDateTime.getDBQueryDateTime();
		try {
			DatabaseManager.executeUpdate("db_statement", delete);
			DatabaseManager.commit("db");
		} catch (Exception ex) {
			// A rollback failure is swallowed so that the original update error is the one
			// rethrown.
			try {
				DatabaseManager.rollback("db");
			} catch (Exception e) {
			}
			throw ex;
		}
		// Cleared only after the commit, so a failed logout can be tried again.
		logonDateTime = null;
	}

	//------------------------------------------------------------------------------
	//	ENCRYPT PASSWORD
	//------------------------------------------------------------------------------
	//	One-way hash of a password as it is stored in tblUser: SHA-256 in hexadecimal,
	//	so it never contains a quote
	///-----------------------------------------------------------------------------
	static char[] encryptPassword(String password) {
		try {
			// SHA-256 always gives 32 bytes, so the result is 64 characters.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			char[] encryptedPassword = new char[hash.length * 2];
			String hexDigits = "0123456789abcdef";
			for (int i = 0; i < hash.length; i++) {
				// Bytes are signed, so the mask removes the extended sign bits: for byte 0xA5
				// (-91) the high nibble is 10, giving 'a', and the low nibble 5 gives '5'.
				encryptedPassword[i * 2] = hexDigits.charAt((hash[i] >> 4) & 0x0f);
				encryptedPassword[i * 2 + 1] = hexDigits.charAt(hash[i] & 0x0f);
			}
			return encryptedPassword;
		} catch (java.security.NoSuchAlgorithmException e) {
			// Every Java platform is required to provide SHA-256, so this is not expected to
			// happen.
			throw new IllegalStateException(e);
		}
	}

	//	True when the user exists and the password matches the stored one
	boolean checkPassword(String userID, char[] password) throws Exception {
		String query =
				" select Password" +
				" from\t tblUser" +
				" where\t UserID = '" + StringManager.SQLStringFormat(userID) + "'";
		boolean valid = false;
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		if (resultSet.next()) {
			String storedPassword = resultSet.getString(1);
			// An unknown user (no row) or a null stored password gives false; spaces around the
			// stored value are trimmed before it is compared with the computed hash.
			valid = storedPassword != null && storedPassword.trim().equals(new String(encryptPassword(new String(password))));
		}
		resultSet.close();
		return valid;
	}

	//	Make the user the current one and record the logon for the logged on users screen
	void logon(String userID) throws Exception {
		String query =
				" select tblUser.UserName," +
				"        tblUser.Department," +
				"        tblUserType.Name" +
				" from\t tblUser" +
				" left join tblUserType on tblUserType.ID = tblUser.UserTypeID" +
				" where\t tblUser.UserID = '" + StringManager.SQLStringFormat(userID) + "'";
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		// The left join still returns a row for a user with no matching type, with a null type
		// name; if no user row exists, Params.userName, Params.department and userType keep their
		// earlier values.
		if (resultSet.next()) {
			Params.userName = resultSet.getString(1);
			Params.department = resultSet.getInt(2);
			userType = resultSet.getString(3);
		}
		resultSet.close();
		this.userID = userID;
		logonDateTime = new LightDateTimeField();
		logonDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		Calendar now = Params.getCurrentTime();
		// Zeroing the milliseconds makes the stamp whole seconds; logoutUser later finds the row
		// by this same stored value.
		now.set(Calendar.MILLISECOND, 0);
		logonDateTime.setDateTime(now);
		String insert =
				" insert into tblUserActivity" +
				"   (UserID," +
				"    Logon) values (" +
				"'" + StringManager.SQLStringFormat(userID) + "'," +
				logonDateTime.getDBDateTime() + ")";
		try {
			DatabaseManager.executeUpdate("db_statement", insert);
			DatabaseManager.commit("db");
		} catch (Exception ex) {
			try {
				DatabaseManager.rollback("db");
			} catch (Exception e) {
			}
			throw ex;
		}
	}

	//	Sets the password of the user
	void savePassword(String userID, char[] password) throws Exception {
		// The stored value is the hash, so checkPassword can compare it with the hash of whatever
		// is typed.
		char[] encryptedPassword = encryptPassword(new String(password));
		String update =
				" update tblUser" +
				" set    Password = '" + new String(encryptedPassword) + "'" +
				" where\t UserID = '" + StringManager.SQLStringFormat(userID) + "'";
		try {
			DatabaseManager.executeUpdate("db_statement", update);
			DatabaseManager.commit("db");
		} catch (Exception ex) {
			try {
				DatabaseManager.rollback("db");
			} catch (Exception e) {
			}
			throw ex;
		}
	}

	//	Lay out labelled fields with the buttons on the right, centre the dialog on the frame and show it
	private void showDialog(EscapeDialog dialog, String[] labels, JComponent[] fields, JButton okay, JButton cancel) {
		JPanel fieldPanel = new JPanel();
		// One row per label with two columns; fields must have at least as many entries as labels,
		// or the loop indexes past its end.
		fieldPanel.setLayout(new GridLayout(labels.length,2,5,5));
		for (int field = 0; field < labels.length; field++) {
			fieldPanel.add(new JLabel(labels[field]));
			fieldPanel.add(fields[field]);
		}
		//  create a panel to hold the buttons 
		JPanel buttonPanel = new JPanel();
		// Two rows stack Okay above Cancel at equal size; placing the panel at NORTH stops the
		// buttons stretching to the dialog's height.
		buttonPanel.setLayout(new GridLayout(2,0,0,5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		//  create a panel to align the button panel 
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(0,0));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(0,0));
		detailPanel.add(fieldPanel,BorderLayout.NORTH);
		detailPanel.setBorder(new EmptyBorder(5,5,5,5));
		//  add components to layout 
		dialog.getContentPane().add(detailPanel,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
		dialog.getRootPane().setDefaultButton(okay);
		dialog.pack();
		// display dialog at half way point from frame 
		Point point = owner.getLocation();
		// For an owner at (100,100) sized 800x600 and a 300x120 dialog, the shift is (400-150,
		// 300-60) = (250,240), placing the dialog at (350,340); a null owner fails here.
		point.translate(owner.getWidth()/2 - dialog.getWidth()/2, owner.getHeight()/2 - dialog.getHeight()/2);
		dialog.setLocation(point);
		// The dialog is modal, so this call returns only after an action listener disposes it.
		dialog.setVisible(true);
	}
}
