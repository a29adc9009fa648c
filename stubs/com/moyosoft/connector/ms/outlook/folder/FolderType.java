/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): Outlook's default folders,
 * each a sub-folder of the stand-in mailbox folder.
 */
package com.moyosoft.connector.ms.outlook.folder;

public enum FolderType
{
	INBOX("Inbox"),
	OUTBOX("Outbox"),
	SENT_MAIL("Sent Items"),
	DRAFTS("Drafts");

	private final String folderName;

	FolderType(String folderName)
	{
		this.folderName = folderName;
	}

	public String getFolderName()
	{
		return folderName;
	}
}
