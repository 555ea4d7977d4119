package mc.chronantivpn.hu.utils;

public class ShutdownUtils {
    /**
     * Hands on to the ShutdownUtils of the platform that runs. The other platform's class is never
     * touched, because its API is missing there.
     */
    public static void shutdown() {
        try {
            // Loads only where the Bukkit API exists; otherwise the cord package's ShutdownUtils
            // runs and the bukkit one is never loaded.
            Class.forName("org.bukkit.Server");
        } catch (ClassNotFoundException ex) {
            cord.chronantivpn.hu.utils.ShutdownUtils.shutdown();
            return;
        }
        bukkit.chronantivpn.hu.utils.ShutdownUtils.shutdown();
    }
}
