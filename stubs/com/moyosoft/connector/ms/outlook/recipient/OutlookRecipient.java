/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): a named mail user, such as
 * the current user of the stand-in mailbox.
 */
package com.moyosoft.connector.ms.outlook.recipient;

public class OutlookRecipient
{
	private final String name;
	private final String address;

	public OutlookRecipient(String name, String address)
	{
		this.name = name;
		this.address = address;
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}
}
