/*
 * Pairs a menu item, named by its menu and item names, with an int accelerator code, and turns
 * that code into a Swing KeyStroke on request. The public constants number 48 shortcuts in four
 * blocks of twelve: F1 to F12 alone, then the same keys with Ctrl, with Shift and with Alt. The
 * package-private constructor fills the object once. getKeyStroke reads only the accelerator
 * field, so its result depends on nothing else.
 */
package com.welrira.customworld;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class MenuItemAccelerator
{
	/**
	 * Codes run from 0 to 47 with no gaps, so a code's block is code / 12 (0 plain, 1 Ctrl, 2
	 * Shift, 3 Alt) and its key is F(code % 12 + 1). For example, 29 gives block 2 and F6, which
	 * matches SHFT_F6. getKeyStroke still lists every code as its own case, so a new code also
	 * needs a new case there.
	 */
	public static final int F1 = 0;
	public static final int F2 = 1;
	public static final int F3 = 2;
	public static final int F4 = 3;
	public static final int F5 = 4;
	public static final int F6 = 5;
	public static final int F7 = 6;
	public static final int F8 = 7;
	public static final int F9 = 8;
	public static final int F10 = 9;
	public static final int F11 = 10;
	public static final int F12 = 11;
	/**
	 * Ctrl block, 12 to 23: CTRL_Fn is 11 + n, so CTRL_F5 is 16.
	 */
	public static final int CTRL_F1 = 12;
	public static final int CTRL_F2 = 13;
	public static final int CTRL_F3 = 14;
	public static final int CTRL_F4 = 15;
	public static final int CTRL_F5 = 16;
	public static final int CTRL_F6 = 17;
	public static final int CTRL_F7 = 18;
	public static final int CTRL_F8 = 19;
	public static final int CTRL_F9 = 20;
	public static final int CTRL_F10 = 21;
	public static final int CTRL_F11 = 22;
	public static final int CTRL_F12 = 23;
	/**
	 * Shift block, 24 to 35: SHFT_Fn is 23 + n.
	 */
	public static final int SHFT_F1 = 24;
	public static final int SHFT_F2 = 25;
	public static final int SHFT_F3 = 26;
	public static final int SHFT_F4 = 27;
	public static final int SHFT_F5 = 28;
	public static final int SHFT_F6 = 29;
	public static final int SHFT_F7 = 30;
	public static final int SHFT_F8 = 31;
	public static final int SHFT_F9 = 32;
	public static final int SHFT_F10 = 33;
	public static final int SHFT_F11 = 34;
	public static final int SHFT_F12 = 35;
	/**
	 * Alt block, 36 to 47, where 47 is the highest valid code; ALT_Fn is 35 + n.
	 */
	public static final int ALT_F1 = 36;
	public static final int ALT_F2 = 37;
	public static final int ALT_F3 = 38;
	public static final int ALT_F4 = 39;
	public static final int ALT_F5 = 40;
	public static final int ALT_F6 = 41;
	public static final int ALT_F7 = 42;
	public static final int ALT_F8 = 43;
	public static final int ALT_F9 = 44;
	public static final int ALT_F10 = 45;
	public static final int ALT_F11 = 46;
	public static final int ALT_F12 = 47;
	
	private String menuItemDescription;
	private String menuName;
	private String menuItemName;
	/**
	 * Meant to hold one of the codes above, but nothing checks the range, so any int can be stored
	 * and later yields a null KeyStroke.
	 */
	private int accelerator;


	/**
	 * Stores the four arguments as given, without null or range checks; the description has no
	 * getter in this class.
	 */
	MenuItemAccelerator(String menuItemDescription, String menuName, String menuItemName, int accelerator)
	{
		this.menuItemDescription = menuItemDescription;
		this.menuName = menuName;
		this.menuItemName = menuItemName;
		this.accelerator = accelerator;
	}
	
	public String getMenuName()
	{
		return menuName;
	}
	
	public String getMenuItemName()
	{
		return menuItemName;
	}
	
	/**
	 * Maps the accelerator code to a KeyStroke by matching it against each constant and pairing
	 * that F-key's virtual key code with a modifier mask. For example, code 16 reaches case
	 * CTRL_F5 and returns F5 with CTRL_MASK. Unknown codes return null, so a caller that sets a
	 * menu accelerator from this must allow for that.
	 */
	public KeyStroke getKeyStroke()
	{
		// Starts as null so that an unmatched code reaches the return unchanged.
		KeyStroke keyStroke = null;
		
		switch (accelerator)
		{
			// Plain block: a modifier value of 0 means the key with no Shift, Ctrl or Alt held.
			case F1:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
				break;
			case F2:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
				break;
			case F3:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
				break;
			case F4:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);
				break;
			case F5:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
				break;
			case F6:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0);
				break;
			case F7:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
				break;
			case F8:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
				break;
			case F9:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0);
				break;
			case F10:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0);
				break;
			case F11:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0);
				break;
			case F12:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
				break;
			// Ctrl block: the same key codes as above, with CTRL_MASK as the modifier.
			case CTRL_F1:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F2:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F3:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F4:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F5:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F6:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F7:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F8:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F9:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F10:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F11:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.CTRL_MASK);
				break;
			case CTRL_F12:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.CTRL_MASK);
				break;
			// Shift block: uses SHIFT_MASK.
			case SHFT_F1:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F2:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F3:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F4:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F5:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F6:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F7:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F8:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F9:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F10:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F11:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.SHIFT_MASK);
				break;
			case SHFT_F12:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.SHIFT_MASK);
				break;
			// Alt block: uses ALT_MASK, and ALT_F4 gives Alt+F4 like any other entry.
			case ALT_F1:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);
				break;
			case ALT_F2:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.ALT_MASK);
				break;
			case ALT_F3:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.ALT_MASK);
				break;
			case ALT_F4:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK);
				break;
			case ALT_F5:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.ALT_MASK);
				break;
			case ALT_F6:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.ALT_MASK);
				break;
			case ALT_F7:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.ALT_MASK);
				break;
			case ALT_F8:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.ALT_MASK);
				break;
			case ALT_F9:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.ALT_MASK);
				break;
			case ALT_F10:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.ALT_MASK);
				break;
			case ALT_F11:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.ALT_MASK);
				break;
			case ALT_F12:
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.ALT_MASK);
				break;
			// Any code outside 0 to 47, such as -1 or 48, lands here and leaves keyStroke null.
			default:
				break;
		}
		
		return keyStroke;
	}
}
