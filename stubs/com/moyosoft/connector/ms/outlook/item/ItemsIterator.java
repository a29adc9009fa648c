/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): walks the items of a folder.
 * A file that cannot be read as a mail gives a null item.
 */
package com.moyosoft.connector.ms.outlook.item;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

import java.io.File;
import java.util.Iterator;

public class ItemsIterator
{
	private final Outlook application;
	private final Iterator<File> files;

	ItemsIterator(Outlook application, Iterator<File> files)
	{
		this.application = application;
		this.files = files;
	}

	public boolean hasNext()
	{
		return files.hasNext();
	}

	public OutlookItem nextItem()
	{
		File file = files.next();
		try
		{
			return OutlookMail.read(application, file);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
