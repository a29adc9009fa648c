/*
 * Ties a help URL to one menu item, identified by its menu name, item name and item path. The
 * constructor stores the four strings as given, there are no setters, and the getters return them
 * unchanged.
 */
package com.welrira.customworld;

class MenuItemHelpTopic
{
	private String helpURL;
	private String menuName;
	private String menuItemName;
	private String menuItemPath;

	MenuItemHelpTopic(String helpURL, String menuName, String menuItemName, String menuItemPath)
	{
		this.helpURL = helpURL;
		this.menuName = menuName;
		this.menuItemName = menuItemName;
		this.menuItemPath = menuItemPath;
	}
	
	public String getHelpURL()
	{
		return helpURL;
	}
	
	public String getMenuName()
	{
		return menuName;
	}
	
	public String getMenuItemName()
	{
		return menuItemName;
	}
	
	public String getMenuItemPath()
	{
		return menuItemPath;
	}
}
