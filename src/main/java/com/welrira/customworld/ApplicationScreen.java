/*
 * Bundles a screen object with its title, help URL and the actions to enable while it is shown.
 * The constructor stores each value as given, and the getters return it.
 */
package com.welrira.customworld;

import javax.swing.AbstractAction;

class ApplicationScreen {

	Object screenObject;
	String screenTitle;
	String helpURL;
	/**
	 * Stored and returned as the same array reference, so changes through either side are shared.
	 */
	AbstractAction[] enabledActions;

	public ApplicationScreen(Object screenObject, String screenTitle, String helpURL, AbstractAction[] enabledActions) {

		this.screenObject = screenObject;
		this.screenTitle = screenTitle;
		this.helpURL = helpURL;
		this.enabledActions = enabledActions;
	}

	public Object getScreenObject() {

		return screenObject;
	}

	public String getScreenTitle() {

		return screenTitle;
	}

	public String getHelpURL() {

		return helpURL;
	}

	public AbstractAction[] getEnabledActions() {

		return enabledActions;
	}
}
