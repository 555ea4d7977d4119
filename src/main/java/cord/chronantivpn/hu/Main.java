/*
 * Entry point on a BungeeCord proxy. onEnable sets the instance, creates the task and message
 * helpers, and checks the description and jar size; on a mismatch, ShutdownUtils cancels the
 * plugin's tasks and unregisters its listeners and commands.
 */
package cord.chronantivpn.hu;

import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;
import cord.chronantivpn.hu.utils.TaskUtils;

import java.io.File;

import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.StartUtils;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plugin on a BungeeCord proxy. The fields are read once when the proxy creates the plugin.
 */
public class Main extends Plugin {
    private static Main instance;
    public final File DATA_FOLDER = getDataFolder();
    public final File FILE = getFile();
    public final TaskScheduler SCHEDULER = getProxy().getScheduler();
    public final ConfigurationProvider CONF_PROVIDER = ConfigurationProvider.getProvider(YamlConfiguration.class);
    /**
     * Null without a plugin named floodgate; NameValidation reads it for proxied players.
     */
    public final Plugin FLOODGATE = getProxy().getPluginManager().getPlugin("floodgate");
    private TaskUtils taskUtils;
    private RandomUtils randomUtils;

    @Override
    public void onEnable() {
        // Set first so that ShutdownUtils.shutdown can reach this instance.
        instance = this;
        taskUtils = new TaskUtils(this);
        randomUtils = new RandomUtils();
        if (!StartUtils.isValidDescription(getDescription()) || !StartUtils.isValidFileSize(StartUtils.getFileSize())) {
            ConsoleUtils.sendError("&cError! &eThe plugin file has been changed, the plugin is shut down!");
            // Nothing follows the shutdown call, so onEnable ends here whether or not the check
            // passes.
            ShutdownUtils.shutdown();
        }
    }

    @Override
    public void onDisable() {
        // Null only when onEnable never ran.
        if (taskUtils != null) {
            taskUtils.cancelAllTasks();
        }
    }

    public static Main getInstance() {
        return instance;
    }

    public RandomUtils getRandomUtils() {
        return randomUtils;
    }
}
