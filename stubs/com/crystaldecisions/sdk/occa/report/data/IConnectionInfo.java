// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.data.IConnectionInfo):
// how a report table reaches its database.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;

public interface IConnectionInfo {

	void setAttributes(PropertyBag attributes);

	void setUserName(String userName);

	void setPassword(String password);

	void setKind(ConnectionInfoKind kind);
}
