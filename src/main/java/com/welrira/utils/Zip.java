package com.welrira.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives of the database export files.
 */
public final class Zip {

	private Zip() {
	}

	/**
	 * Writes <code>zipFile</code> holding the given files.
	 *
	 * @param zipFile the archive to create (replaced when it exists)
	 * @param files the files to store
	 * @param storePaths true to keep each file's path in the archive, false to
	 *        store the files under their names only
	 */
	public static void zipFiles(File zipFile, File[] files, boolean storePaths) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
			for (int i = 0; i < files.length; i++) {
				String entryName;
				if (storePaths) {
					entryName = files[i].getPath().replace('\\', '/');
				}
				else {
					entryName = files[i].getName();
				}
				out.putNextEntry(new ZipEntry(entryName));
				try (InputStream in = new BufferedInputStream(new FileInputStream(files[i]))) {
					copy(in, out);
				}
				out.closeEntry();
			}
		}
	}

	/**
	 * Extracts every file of <code>zipFile</code> into <code>destDir</code>,
	 * replacing existing files of the same name.
	 *
	 * @return the extracted files, in archive order
	 */
	public static Vector<File> unzipFile(String destDir, File zipFile) throws IOException {
		Vector<File> files = new Vector<File>();
		File dir = new File(destDir);
		String dirPath = dir.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				// Refuse entries that would land outside the destination directory
				if (!target.getCanonicalPath().startsWith(dirPath)) {
					throw new IOException("Invalid entry in " + zipFile.getName() + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					FileManager.createDirectory(target);
				}
				else {
					File parent = target.getParentFile();
					if (!parent.exists()) {
						FileManager.createDirectory(parent);
					}
					try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
						copy(in, out);
					}
					files.addElement(target);
				}
				in.closeEntry();
			}
		}
		if (files.isEmpty()) {
			throw new IOException(zipFile.getName() + " is not a zip file or holds no files");
		}
		return files;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
