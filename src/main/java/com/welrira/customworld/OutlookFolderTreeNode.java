/*
 * A tree node for one Outlook folder, labelled with the folder's name. Children are built from the
 * folder's subfolders only when hasChildren reports some, and the same check decides whether the
 * node is a leaf.
 */
package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

class OutlookFolderTreeNode extends AbstractFolderTreeNode 
{
	private OutlookFolder mFolder;

	public OutlookFolderTreeNode(OutlookFolder folder) 
	{
		super(folder.getName()); // the folder name is what the tree shows
		mFolder = folder;
	}
	
	public void createChildrens() 
	{
		if (mFolder != null && mFolder.hasChildren())
		{
			createChildrens(mFolder.getFolders());
		}
	}
	
	public OutlookFolder getFolder() 
	{
		return mFolder;
	}

	public boolean isLeaf() 
	{
		if (mFolder != null) 
			return !mFolder.hasChildren(); // leaf when no childrens
		else 
			return false;
	}
}
