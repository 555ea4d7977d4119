package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

import mc.chronantivpn.hu.utils.ConsoleUtils;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.PluginManager;

public class ShutdownUtils {
    /**
     * A proxy cannot unload a plugin, so its tasks are cancelled and its listeners and commands
     * unregistered.
     */
    public static void shutdown() {
        Main main = Main.getInstance();
        // Without an instance, only the message is printed.
        if (main != null) {
            ProxyServer proxy = main.getProxy();
            // Tasks are cancelled first, then listeners and commands, so the plugin stays loaded
            // but no longer acts.
            proxy.getScheduler().cancel(main);
            PluginManager pluginManager = proxy.getPluginManager();
            pluginManager.unregisterListeners(main);
            pluginManager.unregisterCommands(main);
        }
        ConsoleUtils.sendError("&cError! &eThe plugin is turned off!");
    }
}
