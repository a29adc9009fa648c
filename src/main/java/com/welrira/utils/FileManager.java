package com.welrira.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;

/**
 * File helpers: directories, copies, sizes and extensions.
 */
public final class FileManager {

	private FileManager() {
	}

	/**
	 * Creates the directory and any missing parent directories.
	 */
	public static void createDirectory(File dir) throws IOException {
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("Unable to create the directory " + dir.getPath());
		}
	}

	/**
	 * Copies the file, replacing the target when it exists already.
	 */
	public static void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Returns the size of the file for display, e.g. "512 bytes", "12 KB" or
	 * "3.4 MB".
	 */
	public static String getSize(File f) {
		long size = f.length();
		if (size < 1024) {
			return size + " bytes";
		}
		if (size < 1024L * 1024L) {
			return ((size + 1023) / 1024) + " KB";
		}
		DecimalFormat format = new DecimalFormat("#,##0.0");
		if (size < 1024L * 1024L * 1024L) {
			return format.format(size / (1024.0 * 1024.0)) + " MB";
		}
		return format.format(size / (1024.0 * 1024.0 * 1024.0)) + " GB";
	}

	/**
	 * Returns the extension of the file name without the dot, or "" when the
	 * name has none.
	 */
	public static String getFileExtension(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot <= 0) {
			return "";
		}
		return name.substring(dot + 1);
	}

	/**
	 * Returns the same path with the extension replaced by <code>extension</code>,
	 * or with it added when the name has no extension.
	 */
	public static File changeFileExtension(File f, String extension) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return new File(f.getParentFile(), name + "." + extension);
	}
}
