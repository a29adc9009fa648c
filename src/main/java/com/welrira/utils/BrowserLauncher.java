package com.welrira.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

/**
 * Opens web pages and files in the user's browser.
 */
public final class BrowserLauncher {

	private BrowserLauncher() {
	}

	/**
	 * Shows the URL (or a file path) in the system browser.
	 */
	public static void openURL(String url) throws IOException {
		if (url == null || url.trim().length() == 0) {
			throw new IOException("No address to open");
		}
		URI uri = toURI(url.trim());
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
		if (os.startsWith("windows")) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", uri.toString() };
		}
		else if (os.startsWith("mac")) {
			command = new String[] { "open", uri.toString() };
		}
		else {
			command = new String[] { "xdg-open", uri.toString() };
		}
		new ProcessBuilder(command).start();
	}

	private static URI toURI(String url) throws IOException {
		int colon = url.indexOf(':');
		// A plain path, or a Windows drive path such as C:\...
		if (colon < 2) {
			return new File(url).toURI();
		}
		try {
			return new URI(url);
		}
		catch (URISyntaxException e) {
			// Quote the characters the address has unencoded (spaces in a query, for example)
			try {
				URL u = new URL(url);
				return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
			}
			catch (MalformedURLException | URISyntaxException ex) {
				throw new IOException("Invalid address: " + url);
			}
		}
	}
}
