/*
 * The top of the folder tree: it has an empty label and no folder of its own, so getFolder returns
 * null. It builds its children from the folder collection it was given and never reports itself as
 * a leaf.
 */
package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

class OutlookFolderRootNode extends AbstractFolderTreeNode  
{
	private FoldersCollection mFolders;

	public OutlookFolderRootNode(FoldersCollection folders)
	{
		super("");
		mFolders = folders;
	}

	public void createChildrens()
	{
		createChildrens(mFolders);
	}
	
	public boolean isLeaf()
	{
		return false; // this node can always have childrens
	}

	public OutlookFolder getFolder()
	{
		return null;
	}
}
