/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): how a file is attached to a
 * mail. The stand-in mailbox always stores a copy of the file in the mail.
 */
package com.moyosoft.connector.ms.outlook.attachment;

public enum AttachmentType
{
	BY_VALUE
}
