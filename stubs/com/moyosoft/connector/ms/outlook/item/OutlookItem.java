/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): an item of an Outlook folder.
 */
package com.moyosoft.connector.ms.outlook.item;

public abstract class OutlookItem
{
	public abstract ItemType getType();
}
