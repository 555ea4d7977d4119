// Stand-in for a BungeeCord proxy: loads and enables the jars in ./plugins through
// bungeecord-api's own PluginManager, then takes console lines on stdin until `end`.
package stub.bungee;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.logging.Level;

public class StandInProxy {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        BungeeCord proxy = new BungeeCord();
        ProxyServer.setInstance(proxy);
        PluginManager plugins = proxy.getPluginManager();
        File folder = new File("plugins");
        folder.mkdirs();
        plugins.detectPlugins(folder);
        plugins.loadPlugins();
        plugins.enablePlugins();
        say("proxy ready");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("end"); ) {
            // Every line other than end is only echoed as unknown; a real proxy dispatches console
            // lines as commands through its plugin manager.
            say("Unknown: " + line);
        }
        for (Plugin plugin : plugins.getPlugins()) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                proxy.getLogger().log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
            proxy.getScheduler().cancel(plugin);
            say("Disabled plugin " + plugin.getDescription().getName());
        }
        say("proxy stopped");
        System.exit(0);
    }

    private static void say(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }
}
