package com.welrira.customworld;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/*
---------------------------------------------------------------------
This class is the file chooser filter for QuickBooks import files
(*.iif), as written by ExportInvoicesToQuickBooks.
---------------------------------------------------------------------
*/

public class QuickBooksImportFileFilter extends FileFilter
{
	public boolean accept(File f)
	{
		if (f.isDirectory()) { return true; }
		String extension = getExtension(f);

		if (extension != null)
		{
			if (extension.equals("iif")) { return true; }
			else { return false; }
		}
		return false;
	}

	public String getDescription() { return("QuickBooks Import Files (*.iif)"); }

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
