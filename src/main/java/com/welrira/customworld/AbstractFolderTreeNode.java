package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.FoldersIterator;

import javax.swing.tree.DefaultMutableTreeNode;

abstract class AbstractFolderTreeNode extends DefaultMutableTreeNode implements FolderTreeNode
{
	public AbstractFolderTreeNode(String name)
	{
		super(name); // the name is what the tree shows
	}

	// Add a node for each of the folders

	protected void createChildrens(FoldersCollection folders)
	{
		FoldersIterator iterator = folders.iterator();
		while (iterator.hasNext())
		{
			add(new OutlookFolderTreeNode(iterator.nextItem()));
		}
	}

	public void refresh()
	{
		removeAllChildren();
		createChildrens();
	}
}
