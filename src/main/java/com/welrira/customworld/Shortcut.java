/*
 * Creates Windows shortcut files for the application and for starting and stopping a database
 * server, using the JShellLink library. Each public method follows the same steps through shared
 * static fields: it records the location code, reads the OS name, user name and working directory,
 * builds the icon, target and argument strings, calls getPath to pick the folder, then calls
 * createWindowsShortcut, which reads those fields. Because that state is static, the steps must
 * run in this order within one call. When path is still null the call returns without creating
 * anything.
 */
package com.welrira.customworld;

import java.io.File;

import net.jimmc.jshortcut.JShellLink;

class Shortcut
{
    /**
     * Location codes read by getPath; a value outside 0 to 4 matches no branch and leaves path as
     * it was.
     */
    public static final byte LOCATION_WORKING_DIR = 0;
    public static final byte LOCATION_DESKTOP = 1;
    public static final byte LOCATION_STARTMENU = 2;
    public static final byte LOCATION_STARTMENU_PROGRAMS = 3;
    public static final byte LOCATION_STARTMENU_GROUP = 4;

    private static byte shortcutLocation;
    private static String target = null;
    private static String path = null;
    private static String desc = null;
    private static String args = null;
    private static String cwd = null;
    private static String iconfile = null;
    private static int iconnr = 0;
    private static String osName = null;
    private static String osUserName = null;

    // Create a shortcut to the application in the given location

    public static void createShortcut(byte location) throws Exception
    {
        shortcutLocation = location;

        osName = System.getProperty("os.name");
        osUserName = System.getProperty("user.name");

        cwd = System.getProperty("user.dir");

        iconfile = cwd + "\\" + Params.iconFile;

        target = cwd + "\\jre\\bin\\javaw.exe";
        // For example, with jarFile cw.jar and log file setup.log the arguments become -Xmx400m
        // -jar cw.jar /log=setup.log, run by the bundled javaw under the working directory.
        args = "-Xmx400m -jar " + Params.jarFile + " /log=" + Params.applicationShortcutLog;

        getPath();

        if (path == null)
            return;

        if (osName.startsWith("Windows"))
            try
            {
                createWindowsShortcut("Custom World");
            }
            catch (Exception ex)
            {
                throw ex;
            }
    }

    public static void createStartDerbyServerShortcut(byte location) throws Exception
    {
        shortcutLocation = location;

        osName = System.getProperty("os.name");
        osUserName = System.getProperty("user.name");

        cwd = System.getProperty("user.dir");

        iconfile = cwd + "\\" + Params.iconFile;

        target = cwd + "\\" + "startNetworkServer.bat";
        // The batch file receives the server and the port as two space-separated arguments.
        args = Params.db_server + " " + Params.db_port;
        
        getPath();

        if (path == null)
            return;

        if (osName.startsWith("Windows"))
            try
            {
                createWindowsShortcut("Start database server");
            }
            catch (Exception ex)
            {
                throw ex;
            }
    }

    public static void createStopDerbyServerShortcut(byte location) throws Exception
    {
        shortcutLocation = location;

        osName = System.getProperty("os.name");
        osUserName = System.getProperty("user.name");

        cwd = System.getProperty("user.dir");

        iconfile = cwd + "\\" + Params.iconFile;

        target = cwd + "\\" + "stopNetworkServer.bat";
        args = Params.db_server + " " + Params.db_port;
        
        getPath();

        if (path == null)
            return;

        if (osName.startsWith("Windows"))
            try
            {
                createWindowsShortcut("Stop database server");
            }
            catch (Exception ex)
            {
                throw ex;
            }
    }

    /**
     * LOCATION_STARTMENU uses the parent of the common programs folder, while
     * LOCATION_STARTMENU_GROUP appends a Custom World subfolder with a trailing backslash; off
     * Windows path is not touched.
     */
    private static void getPath()
    {
        if (osName.startsWith("Windows"))
        {
            if (shortcutLocation == LOCATION_WORKING_DIR)
                path = cwd;
            else
            if (shortcutLocation == LOCATION_DESKTOP)
                path = JShellLink.getDirectory("common_desktopdirectory");
            else
            if (shortcutLocation == LOCATION_STARTMENU)
                path = (new File(JShellLink.getDirectory("common_programs"))).getParent();
            else
            if (shortcutLocation == LOCATION_STARTMENU_PROGRAMS)
                path = JShellLink.getDirectory("common_programs");
            else
            if (shortcutLocation == LOCATION_STARTMENU_GROUP)
                path = JShellLink.getDirectory("common_programs") + "\\" + "Custom World" + "\\";
        }
    }

    private static void createWindowsShortcut(String name) throws Exception
    {
	    try
	    {
            JShellLink link = new JShellLink();
            
            link.setFolder(path);
            link.setName(name);
            link.setPath(target);
            link.setArguments(args);
            link.setWorkingDirectory(cwd);
            link.setIconLocation(iconfile);
            link.save();
        }
        catch (Exception ex)
        {
            // Any library failure is printed with the target folder and rethrown as a plain
            // Exception that carries only the original message.
            System.out.println("Path:" + path);
            throw new Exception("Failed to create shortcut:" + ex.getMessage());
        }
   }
}
