// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.data.ConnectionInfo):
// the connection attributes, user and kind of a report table.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;

public class ConnectionInfo implements IConnectionInfo {

	private PropertyBag attributes = new PropertyBag();
	private String userName;
	private String password;
	private ConnectionInfoKind kind = ConnectionInfoKind.SQL;

	public PropertyBag getAttributes() {
		return attributes;
	}

	public void setAttributes(PropertyBag attributes) {
		this.attributes = attributes;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ConnectionInfoKind getKind() {
		return kind;
	}

	public void setKind(ConnectionInfoKind kind) {
		this.kind = kind;
	}
}
