// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.reports.sdk.DatabaseController):
// the database tables of a report and where they are read from.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.Database;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public class DatabaseController {

	private final Database database = new Database();

	public Database getDatabase() throws ReportSDKException {
		return database;
	}

	// Replaces a table of the report with the same table read from another place.
	public void setTableLocation(ITable oldTable, ITable newTable) throws ReportSDKException {
		Tables tables = database.getTables();
		int i = tables.indexOf(oldTable);
		if (i < 0) {
			throw new ReportSDKException("The table " + oldTable.getName() + " is not in the report");
		}
		tables.set(i, newTable);
	}
}
