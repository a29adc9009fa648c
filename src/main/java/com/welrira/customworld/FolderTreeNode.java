/*
 * Mutable Swing tree node tied to an Outlook folder that can refresh and build its children.
 */
package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import javax.swing.tree.MutableTreeNode;

public interface FolderTreeNode extends MutableTreeNode
{
	public void refresh();
	
	public OutlookFolder getFolder();
	
	public void createChildrens();
}
