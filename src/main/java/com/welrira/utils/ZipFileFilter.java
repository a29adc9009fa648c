package com.welrira.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and .zip files, for picking a zip file.
 */
public class ZipFileFilter extends FileFilter {

	public ZipFileFilter() {
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		return FileManager.getFileExtension(f).equalsIgnoreCase("zip");
	}

	public String getDescription() {
		return "Zip files (*.zip)";
	}
}
