/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): walks a collection of
 * folders.
 */
package com.moyosoft.connector.ms.outlook.folder;

import java.util.Iterator;

public class FoldersIterator
{
	private final Iterator<OutlookFolder> folders;

	FoldersIterator(Iterator<OutlookFolder> folders)
	{
		this.folders = folders;
	}

	public boolean hasNext()
	{
		return folders.hasNext();
	}

	public OutlookFolder nextItem()
	{
		return folders.next();
	}
}
