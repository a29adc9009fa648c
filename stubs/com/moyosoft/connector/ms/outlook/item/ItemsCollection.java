/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): the items of a folder of the
 * stand-in mailbox, that is its .eml files in name order.
 */
package com.moyosoft.connector.ms.outlook.item;

import com.moyosoft.connector.ms.outlook.Outlook;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ItemsCollection
{
	private final Outlook application;
	private final List<File> files;

	public ItemsCollection(Outlook application, File directory)
	{
		this.application = application;
		File[] mails = directory.listFiles((dir, name) -> name.toLowerCase().endsWith(".eml"));
		if (mails == null)
			mails = new File[0];
		Arrays.sort(mails);
		files = Arrays.asList(mails);
	}

	public ItemsIterator iterator()
	{
		return new ItemsIterator(application, files.iterator());
	}
}
