package com.welrira.customworld;

import java.io.File;
import java.io.FileFilter;

/*
---------------------------------------------------------------------
This class selects the MS Access database files (*.mdb and *.accdb)
of a folder, e.g. the postcode address files listed by ImportPAFData.
---------------------------------------------------------------------
*/

public class AccessFileFilter implements FileFilter
{
	public boolean accept(File f)
	{
		if (f == null || !f.isFile()) { return false; }

		String extension = getExtension(f);

		if (extension != null)
		{
			if (extension.equals("mdb") || extension.equals("accdb")) { return true; }
		}
		return false;
	}

	private String getExtension(File f)
	{
		String name = f.getName();
		int i = name.lastIndexOf('.');

		if (i > 0 && i < name.length() - 1)
		{
			return name.substring(i + 1).toLowerCase();
		}
		return null;
	}
}
