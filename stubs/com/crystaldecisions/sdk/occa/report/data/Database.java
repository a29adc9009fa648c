// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.data.Database):
// the database part of a report: its tables.
package com.crystaldecisions.sdk.occa.report.data;

public class Database {

	private final Tables tables = new Tables();

	public Tables getTables() {
		return tables;
	}
}
