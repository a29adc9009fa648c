/*
 * Checks StringManager's text helpers against fixed input and output pairs: SQL escaping doubles
 * quotes and backslashes, with null giving an empty string; XML escaping replaces the five markup
 * characters but keeps newlines; padding and replacing work on plain strings.
 */
package com.welrira.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The string rules that SQL statements, the XML export and display texts
 * rest on.
 */
class StringManagerTest {

	@Test
	void sqlLiteralsDoubleQuotesAndBackslashes() {
		assertEquals("O''Brien''s", StringManager.SQLStringFormat("O'Brien's"));
		assertEquals("", StringManager.SQLStringFormat(null));
		assertEquals("C:\\\\mail\\\\a.pdf", StringManager.slashStringFormat("C:\\mail\\a.pdf"));
		// Nested as the callers do: backslashes first, then quotes
		assertEquals("x\\\\''y", StringManager.SQLStringFormat(StringManager.slashStringFormat("x\\'y")));
	}

	@Test
	void xmlEscapingKeepsLineBreaks() {
		assertEquals("a &amp; b &lt;c&gt; &quot;d&quot; &apos;e&apos;", StringManager.XMLStringFormat("a & b <c> \"d\" 'e'"));
		assertEquals("line 1\nline 2", StringManager.XMLStringFormat("line 1\nline 2"));
		assertEquals("", StringManager.XMLStringFormat(null));
	}

	@Test
	void paddingAndReplacing() {
		assertEquals("000123", StringManager.padStringLeft("123", 6, '0'));
		assertEquals("09", StringManager.padStringLeft("9", 2, '0'));
		// Padding never shortens: the seven-character input is wider than 6 and comes back
		// unchanged.
		assertEquals("1234567", StringManager.padStringLeft("1234567", 6, '0'));
		// Every occurrence of the placeholder is replaced, not only the first.
		assertEquals("Dear Mr Smith, Mr Smith", StringManager.replaceString("Dear @CustomerName, @CustomerName", "@CustomerName", "Mr Smith"));
		assertEquals("PAF_Table_1", StringManager.replaceString("PAF-Table-1", "-", "_"));
		assertEquals("15", StringManager.replaceString("15.0", ".0", ""));
		// Each replaceChar call maps one character, so backslash and slash need two nested calls.
		assertEquals("Invoice_1_2", StringManager.replaceChar(StringManager.replaceChar("Invoice\\1/2", '\\', "_"), '/', "_"));
	}
}
