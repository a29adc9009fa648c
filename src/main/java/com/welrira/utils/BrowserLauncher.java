/*
 * Parses the address as a URI first, so invalid input fails before anything is launched. It then
 * opens the page through Desktop browsing when that is supported, or else starts the platform's
 * open command without waiting for it.
 */
package com.welrira.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Opens web pages in the user's browser.
 */
public final class BrowserLauncher {

	private BrowserLauncher() {
	}

	/**
	 * Shows the URL in the system browser.
	 */
	public static void openURL(String url) throws IOException {
		URI uri;
		try {
			uri = new URI(url);
		}
		catch (URISyntaxException e) {
			throw new IOException("Invalid address: " + url);
		}
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.BROWSE)) {
				desktop.browse(uri);
				return;
			}
		}
		// No desktop integration: use the platform's command
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		String[] command;
		// os.name is lower-cased with the ROOT locale so the prefix test does not depend on the
		// default locale's case rules.
		if (os.startsWith("windows")) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", uri.toString() };
		}
		else if (os.startsWith("mac")) {
			command = new String[] { "open", uri.toString() };
		}
		else {
			command = new String[] { "xdg-open", uri.toString() };
		}
		// start returns at once: only a failure to start the command raises IOException, not a
		// failure to show the page.
		new ProcessBuilder(command).start();
	}
}
