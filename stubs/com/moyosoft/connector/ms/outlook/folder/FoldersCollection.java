/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): the sub-folders of a folder
 * of the stand-in mailbox (directories on disk), in name order.
 */
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.ms.outlook.Outlook;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FoldersCollection
{
	private final List<OutlookFolder> folders = new ArrayList<OutlookFolder>();

	public FoldersCollection(Outlook application, File directory)
	{
		File[] directories = directory.listFiles(File::isDirectory);
		if (directories != null)
		{
			Arrays.sort(directories, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
			for (File subDirectory : directories)
				folders.add(new OutlookFolder(application, subDirectory));
		}
	}

	public FoldersIterator iterator()
	{
		return new FoldersIterator(folders.iterator());
	}
}
