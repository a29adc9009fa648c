package com.welrira.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Removes unprintable control characters from a text file.
 */
public final class StripControl {

	private StripControl() {
	}

	/**
	 * Copies the text file <code>inPath</code> to <code>outPath</code> without
	 * its control characters. Tabs, line feeds and carriage returns are kept,
	 * so the lines stay as they were. The input is read in the platform
	 * encoding it was written in; the output is written in UTF-8, the
	 * encoding the export files declare.
	 */
	public static void file(String inPath, String outPath) throws IOException {
		try (Reader in = new BufferedReader(new InputStreamReader(new FileInputStream(inPath), Charset.defaultCharset()));
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outPath), StandardCharsets.UTF_8))) {
			char[] buffer = new char[8192];
			char[] clean = new char[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				int length = 0;
				for (int i = 0; i < count; i++) {
					if (isPrintable(buffer[i])) {
						clean[length++] = buffer[i];
					}
				}
				out.write(clean, 0, length);
			}
		}
	}

	private static boolean isPrintable(char c) {
		if (c == '\t' || c == '\n' || c == '\r') {
			return true;
		}
		if (c < 0x20 || (c >= 0x7f && c <= 0x9f)) {
			return false;
		}
		// Not allowed in XML
		return c != 0xfffe && c != 0xffff;
	}
}
