/*
 * Holds a menu item's description, menu name and item name as given to the constructor; after
 * construction only the menu and item names can be read, through getters.
 */
package com.welrira.customworld;

class MenuItemAccess
{
	private String menuItemDescription;
	private String menuName;
	private String menuItemName;

	MenuItemAccess(String menuItemDescription, String menuName, String menuItemName)
	{
		this.menuItemDescription = menuItemDescription;
		this.menuName = menuName;
		this.menuItemName = menuItemName;
	}
	
	public String getMenuName()
	{
		return menuName;
	}
	
	public String getMenuItemName()
	{
		return menuItemName;
	}
}
