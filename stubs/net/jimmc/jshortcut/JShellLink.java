// Stand-in for JShortcut's JShellLink (net.jimmc.jshortcut): finds the Windows special folders from the
// environment and writes a Windows shortcut (.lnk, Shell Link format) to a program with its arguments,
// working folder and icon. Only used on Windows.
package net.jimmc.jshortcut;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class JShellLink {

	private static final int HAS_LINK_INFO = 0x02;
	private static final int HAS_WORKING_DIR = 0x10;
	private static final int HAS_ARGUMENTS = 0x20;
	private static final int HAS_ICON_LOCATION = 0x40;
	private static final int IS_UNICODE = 0x80;

	private String folder;
	private String name;
	private String path;
	private String arguments;
	private String workingDirectory;
	private String iconLocation;

	// The folder of a special name: common_desktopdirectory or common_programs.
	public static String getDirectory(String special) {
		// In this stub the folders come from the PUBLIC and ProgramData environment variables, and
		// any name other than common_desktopdirectory gives the common Start Menu programs folder.
		// JShortcut asks Windows for the folder of each special name through its native library.
		if (special.equals("common_desktopdirectory")) {
			return System.getenv("PUBLIC") + "\\Desktop";
		}
		return System.getenv("ProgramData") + "\\Microsoft\\Windows\\Start Menu\\Programs";
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	// The shortcut's file name, without ".lnk".
	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	public void setIconLocation(String iconLocation) {
		this.iconLocation = iconLocation;
	}

	// Writes <folder>\<name>.lnk, creating the folder if needed.
	public void save() throws IOException {
		// In this stub the .lnk bytes are written directly in Java. JShortcut creates the shortcut
		// through the Windows shell via its native library.
		File dir = new File(folder);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".lnk"))) {
			out.write(toBytes());
		}
	}

	private byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int flags = HAS_LINK_INFO | IS_UNICODE;
		if (present(workingDirectory)) {
			flags |= HAS_WORKING_DIR;
		}
		if (present(arguments)) {
			flags |= HAS_ARGUMENTS;
		}
		if (present(iconLocation)) {
			flags |= HAS_ICON_LOCATION;
		}
		// ShellLinkHeader
		int32(out, 0x4C);
		out.write(new byte[] {0x01, 0x14, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00,
			(byte)0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46}, 0, 16);
		int32(out, flags);
		int32(out, 0x20);
		out.write(new byte[24], 0, 24);
		int32(out, 0);
		int32(out, 0);
		int32(out, 1);
		int16(out, 0);
		int16(out, 0);
		int32(out, 0);
		int32(out, 0);
		// LinkInfo with a VolumeID and the local base path
		byte[] base = (path + "\0").getBytes(ansi());
		int headerSize = 0x1C;
		int volumeSize = 0x11;
		int total = headerSize + volumeSize + base.length + 1;
		int32(out, total);
		int32(out, headerSize);
		int32(out, 0x01);
		int32(out, headerSize);
		int32(out, headerSize + volumeSize);
		int32(out, 0);
		int32(out, headerSize + volumeSize + base.length);
		int32(out, volumeSize);
		int32(out, 3);
		int32(out, 0);
		int32(out, 0x10);
		out.write(0);
		out.write(base, 0, base.length);
		out.write(0);
		// StringData
		for (String s : new String[] {workingDirectory, arguments, iconLocation}) {
			if (present(s)) {
				byte[] chars = s.getBytes(StandardCharsets.UTF_16LE);
				int16(out, s.length());
				out.write(chars, 0, chars.length);
			}
		}
		// end of ExtraData
		int32(out, 0);
		return out.toByteArray();
	}

	private static boolean present(String s) {
		return s != null && s.length() > 0;
	}

	private static Charset ansi() {
		return Charset.isSupported("windows-1252") ? Charset.forName("windows-1252") : StandardCharsets.ISO_8859_1;
	}

	private static void int16(ByteArrayOutputStream out, int v) {
		out.write(v & 0xFF);
		out.write((v >>> 8) & 0xFF);
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		int16(out, v & 0xFFFF);
		int16(out, (v >>> 16) & 0xFFFF);
	}
}
