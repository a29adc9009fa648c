/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): the kind of an Outlook item.
 * The stand-in mailbox holds mails only.
 */
package com.moyosoft.connector.ms.outlook.item;

public enum ItemType
{
	MAIL;

	public boolean isMail()
	{
		return this == MAIL;
	}
}
