/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): a folder of the stand-in
 * mailbox. A folder is a directory under the mailbox folder, its sub-folders are sub-directories and each mail is
 * one .eml file in it.
 */
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.ItemsCollection;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

import java.io.File;

public class OutlookFolder
{
	private final Outlook application;
	private final File directory;

	public OutlookFolder(Outlook application, File directory)
	{
		this.application = application;
		this.directory = directory;
	}

	public String getName()
	{
		return directory.getName();
	}

	public File getDirectory()
	{
		return directory;
	}

	public boolean hasChildren()
	{
		File[] directories = directory.listFiles(File::isDirectory);
		return directories != null && directories.length > 0;
	}

	public FoldersCollection getFolders()
	{
		return new FoldersCollection(application, directory);
	}

	public ItemsCollection getItems()
	{
		return new ItemsCollection(application, directory);
	}

	// A new, unsaved item: a mail is filed when it is sent or displayed

	public OutlookItem createItem(ItemType type)
	{
		return new OutlookMail(application);
	}
}
