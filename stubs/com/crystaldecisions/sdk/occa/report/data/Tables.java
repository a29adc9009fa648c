// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.data.Tables):
// the tables of a report.
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

public class Tables extends ArrayList<ITable> {

	public ITable getTable(int index) {
		return get(index);
	}
}
