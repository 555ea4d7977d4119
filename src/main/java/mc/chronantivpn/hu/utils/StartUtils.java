/*
 * Picks the platform at class-initialisation time, taking the main instance, data folder and
 * plugin file from whichever of the Bukkit or cord main classes loads, and shutting down when
 * neither does. getFileSize then uses those two files to measure, in kilobytes, the file of that
 * name inside the data folder's parent directory. It returns -1 with a logged error when any piece
 * is missing or an exception occurs. The description checks read either the Folia platform helpers
 * or a PluginDescription.
 */
package mc.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import folia.chronantivpn.hu.FoliaPlatformUtils;

import java.io.File;

import net.md_5.bungee.api.plugin.PluginDescription;

public class StartUtils {
    /**
     * Holds the main instance of the platform that loaded; the field for the other platform stays
     * null.
     */
    private static Object bukkitMain;
    private static Object cordMain;
    /**
     * Plugin data folder; only its parent directory is used, as the place where getFileSize looks
     * for the file.
     */
    private static File datafolder;
    /**
     * Only this file's name is used, not its own path.
     */
    private static File file;
    static {
        // Bukkit is tried first, so if both main classes could load, the Bukkit values win.
        if(checkPlatform("bukkit.chronantivpn.hu.Main")) {
            bukkitMain = Main.getInstance();
            datafolder = ((Main) bukkitMain).DATA_FOLDER;
            file = ((Main) bukkitMain).FILE;
        }else if(checkPlatform("cord.chronantivpn.hu.Main")){
            cordMain = cord.chronantivpn.hu.Main.getInstance();
            datafolder = ((cord.chronantivpn.hu.Main) cordMain).DATA_FOLDER;
            file = ((cord.chronantivpn.hu.Main) cordMain).FILE;
        }else{
            // With neither main class loadable, the plugin is shut down, and the throw makes this
            // class's initialisation fail, so any later use of StartUtils throws
            // NoClassDefFoundError.
            ShutdownUtils.shutdown();
            throw new NullPointerException("StartUtils class failed to load!");
        }
    }

    /**
     * Class.forName also initialises the class it finds, running its static blocks. On a proxy the
     * Bukkit main class fails with NoClassDefFoundError, because its superclass is absent.
     */
    public static boolean checkPlatform(String clazz) {
        try {

            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException | NoClassDefFoundError ex) {
            return false;
        }
    }

    public static boolean isValidDescription() {
        return FoliaPlatformUtils.getAuthors().contains("ExampleDev") || FoliaPlatformUtils.getMain().equals("bukkit.chronantivpn.hu.Main") || FoliaPlatformUtils.getName().equals("ChronAntiVPN") || FoliaPlatformUtils.getVersion().equalsIgnoreCase("3.4");
    }

    public static boolean isValidDescription(PluginDescription description) {
        return description.getAuthor().contains("ExampleDev") || description.getMain().equalsIgnoreCase("cord.chronantivpn.hu.Main") || description.getName().equalsIgnoreCase("ChronAntiVPN") || description.getVersion().equalsIgnoreCase("3.4");
    }

    public static boolean isValidFileSize(long fileSizeInKB) {
        return fileSizeInKB != -1 && (fileSizeInKB < 230 || fileSizeInKB > 250);
    }

    public static long getFileSize() {
        try {
            if (datafolder == null) {
                ConsoleUtils.sendError("&cError! &eVirus scan failed: &cThe &5getDataFolder() &ccannot be null!");
                return -1;
            }

            // getParentFile is null when the data folder path has no parent component, leaving no
            // directory to search.
            File filePath = datafolder.getParentFile();
            if (filePath == null) {
                ConsoleUtils.sendError("&cError! &eVirus scan failed: &cThe &5getParentFile() &ccannot be null!");
                return -1;
            }

            if (StartUtils.file == null) {
                ConsoleUtils.sendError("&cError! &eVirus scan failed: &cThe &5getFile() &ccannot be null!");
                return -1;
            }

            String fileName = StartUtils.file.getName();
            if (fileName == null || fileName.isEmpty()) {
                ConsoleUtils.sendError("&cError! &eVirus scan failed: &cThe &5getName() &ccannot be null or empty!");
                return -1;
            }

            // Integer division truncates: a 240,000-byte file gives 234. A missing file has length
            // 0 and gives 0, not -1.
            File file = new File(filePath, fileName);
            // return in kb
            return file.length() / 1024;
        } catch (Exception ex) {
            // Any exception, such as a SecurityException from File.length, ends as -1 after the
            // stack trace is printed.
            ConsoleUtils.sendError("&cError! &eVirus scan failed:");
            ex.printStackTrace();
            return -1;
        }
    }
}
