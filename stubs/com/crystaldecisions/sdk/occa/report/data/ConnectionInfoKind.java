// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.data.ConnectionInfoKind):
// the kind of a table's connection.
package com.crystaldecisions.sdk.occa.report.data;

public class ConnectionInfoKind {

	public static final ConnectionInfoKind SQL = new ConnectionInfoKind();

	private ConnectionInfoKind() {
	}
}
