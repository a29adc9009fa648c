// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.data.IConnectionInfo):
// how a report table reaches its database.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;

public interface IConnectionInfo {

	PropertyBag getAttributes();

	void setAttributes(PropertyBag attributes);

	String getUserName();

	void setUserName(String userName);

	void setPassword(String password);

	ConnectionInfoKind getKind();

	void setKind(ConnectionInfoKind kind);
}
