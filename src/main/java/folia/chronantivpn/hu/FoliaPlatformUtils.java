/*
 * Static access to the Bukkit plugin description's name, version, main class and authors, through
 * Main's instance, so each needs onEnable to have run.
 */
package folia.chronantivpn.hu;

import bukkit.chronantivpn.hu.Main;

import java.util.List;

/**
 * The fields of the plugin's description.
 */
public class FoliaPlatformUtils {
    public static String getName() {
        return Main.getInstance().DESCRIPTION.getName();
    }

    public static String getVersion() {
        return Main.getInstance().DESCRIPTION.getVersion();
    }

    public static String getMain() {
        return Main.getInstance().DESCRIPTION.getMain();
    }

    public static List<String> getAuthors() {
        return Main.getInstance().DESCRIPTION.getAuthors();
    }
}
