/*
 * Builds the JSON body of a bStats report for a Bukkit server. The static initializer reads the
 * plugin instance, server and plugin description once. If any of them, or the server version,
 * server name or plugin version, is null, it shuts the plugin down and throws. Otherwise it
 * captures JVM and OS properties, the fixed service id and the metrics version.
 * getJson(serverUuid) adds the live online player count to those cached values and passes
 * everything to the private builder, which writes one JSON object with an empty customCharts list.
 */
package mc.chronantivpn.hu.bstats;

import bukkit.chronantivpn.hu.Main;

import mc.chronantivpn.hu.utils.ShutdownUtils;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public class MetricsBukkit {
    private static Main MAIN;
    private static Server SERVER;
    private static int ONLINE_MODE;
    private static String SERVER_VERSION;
    private static String SERVER_NAME;
    private static String JAVA_VERSION;
    private static String OS_NAME;
    private static String OS_ARCH;
    private static String OS_VERSION;
    private static int CORE_COUNT;
    private static PluginDescriptionFile DESCRIPTION;
    private static String PLUGIN_VERSION;
    private static int BSTATS_ID;
    private static String METRICS_VERSION;

    static {
        // Each assignment sits inside the condition, so the chain stops at the first null and
        // leaves the later fields unset. The throw then makes the class fail to initialise.
        if ((MAIN = Main.getInstance()) == null || (SERVER = MAIN.SERVER) == null || (SERVER_VERSION = SERVER.getVersion()) == null
                || (SERVER_NAME = SERVER.getName()) == null || (DESCRIPTION = MAIN.DESCRIPTION) == null
                || (PLUGIN_VERSION = DESCRIPTION.getVersion()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("MetricsBukkit class failed to load!");
        }

        // Online mode is stored as 1 or 0 because the report writes it as a JSON number.
        ONLINE_MODE = MAIN.ONLINE_MODE ? 1 : 0;
        JAVA_VERSION = System.getProperty("java.version");
        OS_NAME = System.getProperty("os.name");
        OS_ARCH = System.getProperty("os.arch");
        OS_VERSION = System.getProperty("os.version");
        CORE_COUNT = Runtime.getRuntime().availableProcessors();
        BSTATS_ID = 20750;
        METRICS_VERSION = "3.0.2";
    }

    private static String getJson(final int ONLINE_PLAYERS, final int ONLINE_MODE, final String BUKKIT_VERSION,
            final String BUKKIT_NAME, final String JAVA_VERSION, final String OS_NAME, final String OS_ARCH,
            final String OS_VERSION, final int CORE_COUNT, final String PLUGIN_VERSION, final int BSTATS_ID,
            final String SERVER_UUID, final String METRICS_VERSION) {
        // Values are appended as given, with no escaping. Numbers go in bare and strings between
        // quotes, and the plugin version and id are nested under "service".
        return new StringBuilder("{\"playerAmount\":")
                .append(ONLINE_PLAYERS).append(",\"onlineMode\":")
                .append(ONLINE_MODE).append(",\"bukkitVersion\":\"")
                .append(BUKKIT_VERSION).append("\",\"bukkitName\":\"")
                .append(BUKKIT_NAME).append("\",\"javaVersion\":\"")
                .append(JAVA_VERSION).append("\",\"osName\":\"")
                .append(OS_NAME).append("\",\"osArch\":\"")
                .append(OS_ARCH).append("\",\"osVersion\":\"")
                .append(OS_VERSION).append("\",\"coreCount\":")
                .append(CORE_COUNT).append(",\"service\":{\"pluginVersion\":\"")
                .append(PLUGIN_VERSION).append("\",\"id\":")
                .append(BSTATS_ID).append(",\"customCharts\":[]},\"serverUUID\":\"")
                .append(SERVER_UUID).append("\",\"metricsVersion\":\"")
                .append(METRICS_VERSION).append("\"}")
                .toString();
    }

    static String getJson(final String serverUuid) {
        // Only the player count is read on each call; every other value comes from fields set when
        // the class loaded.
        return getJson(SERVER.getOnlinePlayers().size(), ONLINE_MODE, SERVER_VERSION, SERVER_NAME, JAVA_VERSION, OS_NAME, OS_ARCH, OS_VERSION, CORE_COUNT, PLUGIN_VERSION, BSTATS_ID, serverUuid, METRICS_VERSION);
    }
}
