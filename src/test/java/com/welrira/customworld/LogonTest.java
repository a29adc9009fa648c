/*
 * Checks Logon's password checks and logon records against the shared test database. Each test
 * first inserts its own user row with a known encrypted password, then works one Logon instance
 * and reads the results back from Params or tblUserActivity.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LogonTest {

	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
	}

	// A user as UserDetails saves a new one: password "PASSWORD"
	private static void addUser(String userID, String userName) throws Exception {
		// The insert is built by joining strings, so IDs and names must not contain a quote. The
		// stored password is the output of Logon.encryptPassword as a String, and checkPassword is
		// expected to accept "PASSWORD" against it.
		TestDatabase.execute(" insert into tblUser (UserID, UserName, Password, UserTypeID, Department, EmployeeID) values ('" + userID + "', '" + userName + "', '"
				+ new String(Logon.encryptPassword("PASSWORD")) + "', 0, 3, 0)");
	}

	@Test
	void logonRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
		addUser("CHECK", "Check User");
		Logon logon = new Logon(null);
		// The lower-case "password" must fail, so the check is case-sensitive; an unknown user
		// must also return false.
		assertFalse(logon.checkPassword("CHECK", "password".toCharArray()));
		assertFalse(logon.checkPassword("NOBODY", "PASSWORD".toCharArray()));
		assertTrue(logon.checkPassword("CHECK", "PASSWORD".toCharArray()));
		logon.savePassword("CHECK", "Kitchen1".toCharArray());
		assertFalse(logon.checkPassword("CHECK", "PASSWORD".toCharArray()));
		assertTrue(logon.checkPassword("CHECK", "Kitchen1".toCharArray()));
	}

	@Test
	void aLoggedOnUserIsListedUntilLoggedOut() throws Exception {
		addUser("LISTED", "Listed User");
		Logon logon = new Logon(null);
		logon.logon("LISTED");
		assertEquals("LISTED", logon.getUserID());
		assertEquals("Listed User", Params.userName);
		// 3 is the Department value that addUser inserts, so logon must have copied it from the
		// user row.
		assertEquals(3, Params.department);
		assertEquals(1, TestDatabase.queryInt(" select count(*) from tblUserActivity where UserID = 'LISTED'"));
		logon.logoutUser("LISTED");
		assertEquals(0, TestDatabase.queryInt(" select count(*) from tblUserActivity where UserID = 'LISTED'"));
	}
}
