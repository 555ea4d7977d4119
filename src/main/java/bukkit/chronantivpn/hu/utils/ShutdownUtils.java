package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import mc.chronantivpn.hu.createconf.CacheConf;

public class ShutdownUtils {
    /**
     * Disables the plugin, and stops the server as well when Server-shutdown.Enabled is on.
     */
    public static void shutdown() {
        Main main = Main.getInstance();
        // There is nothing to disable before onEnable has set the instance.
        if (main == null) {
            return;
        }
        main.SERVER.getPluginManager().disablePlugin(main);
        // Boolean.TRUE.equals keeps an unset flag from stopping the server.
        if (Boolean.TRUE.equals(CacheConf.PLUGIN_DISABLED)) {
            main.SERVER.shutdown();
        }
    }
}
