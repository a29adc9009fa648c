package com.welrira.customworld;

import java.sql.ResultSet;

class ReleaseNumber {

	// The release of this program, as shown by Help > About
	private static final String releaseNumber = "4.18.000";

	//------------------------------------------------------------------------------
	//	CHECK NUMBER
	//------------------------------------------------------------------------------
	//	Compare this program's release with the latest release recorded in the database.
	//	A database already used by a later release means this copy is out of date;
	//	otherwise this release is recorded as the latest one.
	///-----------------------------------------------------------------------------
	static void checkNumber() throws Exception {
		String query =
				" select ReleaseNumber" +
				" from\t tblSystemParameters" +
				" where\t ID = 1";
		String recordedNumber = null;
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
		if (resultSet.next()) {
			recordedNumber = resultSet.getString(1);
		}
		resultSet.close();
		if (recordedNumber != null) {
			recordedNumber = recordedNumber.trim();
			int compare = compareNumbers(recordedNumber, releaseNumber);
			if (compare > 0) {
				throw new Exception("This is release " + releaseNumber + " of Custom World, but the database has already been used by release " + recordedNumber + ".\n" +
						"Please install release " + recordedNumber + " or later on this computer.");
			}
			if (compare == 0) {
				return;
			}
		}
		String update =
				" update tblSystemParameters" +
				" set    ReleaseNumber = '" + releaseNumber + "'" +
				" where\t ID = 1";
		DatabaseManager.executeUpdate("db_statement", update);
		DatabaseManager.commit("db");
	}

	//	Compare two release numbers part by part, e.g. 4.9.000 < 4.18.000
	private static int compareNumbers(String number1, String number2) {
		String[] parts1 = number1.split("\\.");
		String[] parts2 = number2.split("\\.");
		for (int part = 0; part < Math.max(parts1.length, parts2.length); part++) {
			int value1 = part < parts1.length ? Integer.parseInt(parts1[part]) : 0;
			int value2 = part < parts2.length ? Integer.parseInt(parts2[part]) : 0;
			if (value1 != value2) {
				return value1 < value2 ? -1 : 1;
			}
		}
		return 0;
	}
}
