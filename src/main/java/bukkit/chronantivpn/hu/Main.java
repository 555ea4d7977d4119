/*
 * Entry point on Bukkit-family servers. onEnable builds the shared helpers one after another: each
 * gets what it needs either as a constructor argument or by reading earlier helpers through this
 * class's getters, so the order of construction matters. The config and the jar are checked before
 * the remaining helpers are built, and a failed check disables the plugin and returns early, which
 * leaves later fields null. After that, onEnable registers the join listener, the menu listener
 * and the blacklist command, and starts metrics. Other classes reach the helpers through the
 * static instance.
 */
package bukkit.chronantivpn.hu;

import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.kick.KickMethods;
import bukkit.chronantivpn.hu.listener.AntiVPN;
import bukkit.chronantivpn.hu.menu.LockMenu;
import bukkit.chronantivpn.hu.menu.MenuSelector;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import java.io.File;

import mc.chronantivpn.hu.bstats.MetricsSender;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.UpdateChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.StartUtils;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The plugin on Bukkit, Paper and Folia servers. The fields are read once when the server creates
 * the plugin; the helpers are created in onEnable in the order their constructors need.
 */
public class Main extends JavaPlugin {
    /**
     * Set at the very start of onEnable and null before that, so ShutdownUtils.shutdown does
     * nothing if it is called earlier.
     */
    private static Main instance;
    /**
     * These initializers run when the server constructs the plugin object, before onEnable, and
     * each value is read only once.
     */
    public final Server SERVER = getServer();
    public final BukkitScheduler SCHEDULER = SERVER.getScheduler();
    public final File DATA_FOLDER = getDataFolder();
    public final File FILE = getFile();
    public final Class<?> CLASS = getClass();
    public final PluginDescriptionFile DESCRIPTION = getDescription();
    public final boolean ONLINE_MODE = SERVER.getOnlineMode();
    /**
     * Null when no plugin of that name is loaded; NameValidation then treats no player as Bedrock
     * and leaves names unchanged.
     */
    public final Plugin FLOODGATE = SERVER.getPluginManager().getPlugin("floodgate");
    private TaskUtils taskUtils;
    private RandomUtils randomUtils;
    private CreateConf createConf;
    private CreateUserdata createUserdata;
    private SQLDatabase sqlDatabase;
    private JsonFetcher jsonFetcher;
    private IPChecker ipChecker;
    private VPNChecker vpnChecker;
    private UpdateChecker updateChecker;
    private KickMethods kickMethods;

    @Override
    public void onEnable() {
        // Assigned first, because ShutdownUtils and static initializers such as SkinFetcher's look
        // the plugin up through getInstance.
        instance = this;
        taskUtils = new TaskUtils(this);
        randomUtils = new RandomUtils(this);
        createConf = new CreateConf(this);
        // On an invalid config, shutdown disables the plugin and the return skips every later
        // helper, so those fields stay null.
        if (!createConf.checkValidConf()) {
            ShutdownUtils.shutdown();
            return;
        }
        // Both the description and the jar's file size must pass; if either fails, the same
        // shutdown-and-return path is taken.
        if (!StartUtils.isValidDescription() || !StartUtils.isValidFileSize(StartUtils.getFileSize())) {
            ConsoleUtils.sendError("&cError! &eThe plugin file has been changed, the plugin is shut down!");
            ShutdownUtils.shutdown();
            return;
        }
        // CreateUserdata reads randomUtils and createConf through the getters and throws if either
        // is null, so it must come after both.
        createUserdata = new CreateUserdata(this);
        sqlDatabase = new SQLDatabase(randomUtils);
        jsonFetcher = new JsonFetcher(randomUtils);
        ipChecker = new IPChecker(randomUtils);
        // VPNChecker and UpdateChecker take the jsonFetcher built on the previous line.
        vpnChecker = new VPNChecker(jsonFetcher);
        updateChecker = new UpdateChecker(randomUtils, jsonFetcher);
        // KickMethods reads every helper above through the getters and throws if any is missing,
        // so it has to be constructed after all of them.
        kickMethods = new KickMethods(this);
        PluginManager pluginManager = SERVER.getPluginManager();
        pluginManager.registerEvents(new AntiVPN(this), this);
        pluginManager.registerEvents(new LockMenu(), this);
        // Bukkit's getCommand returns null when the command is not declared in the plugin
        // description.
        getCommand("blacklist").setExecutor(this);
        // MetricsSender reads taskUtils and jsonFetcher from this instance, so it is started last.
        new MetricsSender(this).start();
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that returned or threw before these fields were
        // assigned.
        if (taskUtils != null) {
            taskUtils.cancelAllTasks();
        }
        if (sqlDatabase != null) {
            sqlDatabase.close();
        }
    }

    /**
     * The /blacklist command: players with the menu permission get the menu of blacklisted players.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders only get a message, because the menu is an inventory that needs a
        // player.
        if (!(sender instanceof Player)) {
            randomUtils.sendUser(sender, CacheConf.YOU_CANNOT_SEND_COMMANDS_FROM_THE_CONSOLE, false);
        } else if (!randomUtils.hasPermission(sender, "chronantivpn.blacklist.menu")) {
            randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.blacklist.menu"), false);
        } else {
            MenuSelector.open(sender, 0);
        }
        // Every branch returns true, so Bukkit never sends the command's usage text.
        return true;
    }

    public static Main getInstance() {
        return instance;
    }

    /**
     * Folia is told apart by its RegionizedServer class.
     */
    public static boolean checkFolia() {
        try {
            // Only whether the class can be found matters; ClassNotFoundException means the server
            // is not Folia.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * The Bukkit version, e.g. 1.20.4-R0.1-SNAPSHOT.
     */
    public String getServerVersion() {
        return SERVER.getBukkitVersion();
    }

    /**
     * Sends the exception's toString to the console in colour, then prints the full stack trace to
     * standard error.
     */
    public void errorConsole(Exception exception) {
        ConsoleUtils.sendError("&cError! &eAn unexpected error occurred: &5" + exception);
        exception.printStackTrace();
    }

    /**
     * Each getter returns null until onEnable reaches the matching constructor, and stays null if
     * startup stopped earlier.
     */
    public TaskUtils getTaskUtils() {
        return taskUtils;
    }

    public RandomUtils getRandomUtils() {
        return randomUtils;
    }

    public CreateConf getCreateConf() {
        return createConf;
    }

    public CreateUserdata getCreateUserdata() {
        return createUserdata;
    }

    public SQLDatabase getSQLDatabase() {
        return sqlDatabase;
    }

    public JsonFetcher getJsonFetcher() {
        return jsonFetcher;
    }

    public IPChecker getIPChecker() {
        return ipChecker;
    }

    public VPNChecker getVPNChecker() {
        return vpnChecker;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public KickMethods getKickMethods() {
        return kickMethods;
    }
}
