// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.data.ITable):
// a database table a report reads.
package com.crystaldecisions.sdk.occa.report.data;

public interface ITable {

	String getName();

	void setName(String name);

	String getAlias();

	void setAlias(String alias);

	void setQualifiedName(String qualifiedName);

	IConnectionInfo getConnectionInfo();

	void setConnectionInfo(IConnectionInfo connectionInfo);
}
