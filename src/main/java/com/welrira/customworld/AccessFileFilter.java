package com.welrira.customworld;

import com.welrira.utils.FileManager;

import java.io.File;
import java.io.FileFilter;

/*
---------------------------------------------------------------------
This class selects the MS Access database files (*.mdb, *.accdb) of a folder,
e.g. the postcode address files listed by ImportPAFData.
---------------------------------------------------------------------
*/

public class AccessFileFilter implements FileFilter
{
	public boolean accept(File f)
	{
		String extension = FileManager.getFileExtension(f);
		return f.isFile() && (extension.equalsIgnoreCase("mdb") || extension.equalsIgnoreCase("accdb"));
	}
}
