package com.welrira.customworld;

import com.welrira.utils.FileManager;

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
		return FileManager.getFileExtension(f).equalsIgnoreCase("iif");
	}

	public String getDescription() { return("QuickBooks Import Files (*.iif)"); }
}
