package com.welrira.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database export file chain: control characters stripped, the file
 * zipped, and the import unzipping it again.
 */
class ZipTest {

	@TempDir
	File dir;

	@Test
	void exportFileSurvivesStripZipAndUnzip() throws Exception {
		File raw = new File(dir, "raw.xml");
		Files.write(raw.toPath(), "<database>\n<rec tbl=\"tblA\">\u0001\u0007\n<fld val=\"Caf\u00e9\tx\"></fld>\n</rec>\n</database>\n".getBytes());
		File export = new File(dir, "export.xml");
		StripControl.file(raw.getPath(), export.getPath());
		String expected = "<database>\n<rec tbl=\"tblA\">\n<fld val=\"Caf\u00e9\tx\"></fld>\n</rec>\n</database>\n";
		assertEquals(expected, new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8));

		File zip = new File(dir, "export.zip");
		Zip.zipFiles(zip, new File[] { export }, false);
		File importDir = new File(dir, "import");
		Vector<File> files = Zip.unzipFile(importDir.getPath(), zip);

		assertEquals(1, files.size());
		assertEquals(new File(importDir, "export.xml"), files.elementAt(0));
		assertEquals(expected, new String(Files.readAllBytes(files.elementAt(0).toPath()), StandardCharsets.UTF_8));
	}
}
