/*
 * Checks that each help page the program refers to is really shipped. It collects every quoted
 * string literal ending in ".html" from the Java sources under src/main/java, then checks that a
 * file with that name exists in the Help folder. Both paths are relative, so the test must run
 * from the project root.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every help page that the program opens (a string literal ending in ".html" in the sources)
 * ships in the Help folder of the working directory.
 */
class HelpPagesTest {

	/**
	 * Group 1 is the text between the quotes. It may not contain a quote or a backslash, so a
	 * literal with an escape in it is never matched. For example, "index.html" yields index.html.
	 */
	private static final Pattern HTML_LITERAL = Pattern.compile("\"([^\"\\\\]+\\.html)\"");

	@Test
	void everyHelpPageTheCodeOpensExists() throws IOException {
		Set<String> pages = new TreeSet<String>();
		try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
			for (Path source : (Iterable<Path>) sources.filter(p -> p.toString().endsWith(".java"))::iterator) {
				// ISO-8859-1 maps every byte to a character, so a source file in any encoding is
				// read without decoding errors.
				Matcher matcher = HTML_LITERAL.matcher(new String(Files.readAllBytes(source), StandardCharsets.ISO_8859_1));
				while (matcher.find())
					pages.add(matcher.group(1));
			}
		}
		// Stops the test from passing with nothing checked when the source folder is not where it
		// was expected.
		assertFalse(pages.isEmpty(), "no help page names found in src/main/java");
		Set<String> missing = new TreeSet<String>();
		for (String page : pages)
			if (!new File("Help", page).isFile())
				missing.add(page);
		assertTrue(missing.isEmpty(), "help pages missing from Help/: " + missing);
	}
}
