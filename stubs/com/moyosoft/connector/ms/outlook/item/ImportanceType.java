/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): the importance of a mail,
 * kept in the stand-in mailbox as the mail's Importance header.
 */
package com.moyosoft.connector.ms.outlook.item;

public enum ImportanceType
{
	LOW,
	NORMAL,
	HIGH
}
