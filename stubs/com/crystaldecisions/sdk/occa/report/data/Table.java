// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.data.Table):
// a database table a report reads, with its connection.
package com.crystaldecisions.sdk.occa.report.data;

public class Table implements ITable {

	private String name = "";
	private String alias = "";
	private String qualifiedName = "";
	private IConnectionInfo connectionInfo = new ConnectionInfo();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}

	public IConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(IConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}
}
