package com.welrira.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and .mdb files, for picking an MS Access database.
 */
public class MDBFileFilter extends FileFilter {

	public MDBFileFilter() {
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		return FileManager.getFileExtension(f).equalsIgnoreCase("mdb");
	}

	public String getDescription() {
		return "Microsoft Access databases (*.mdb)";
	}
}
