/*
 * Identifies Bedrock players on the Bukkit side and strips the Floodgate username prefix from
 * their names. A static initializer fetches the Geyser API, the plugin's Main and its RandomUtils
 * when the class is first used, then reads the prefix from Floodgate's config file. A missing
 * component shuts the plugin down and fails class loading with NullPointerException, while a
 * failed prefix load only triggers shutdown.
 */
package geyser.chronantivpn.hu;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.io.File;
import java.util.regex.Pattern;

import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.geysermc.geyser.api.GeyserApi;

public class BukkitNameValidation {
    private static String usernamePrefix = null;
    private static GeyserApi instance;
    private static Main main;
    private static RandomUtils randomUtils;
    static {
        initializeComponents();
    }
    private static void initializeComponents() {
        if ((instance = GeyserApi.api()) == null || (main = Main.getInstance()) == null || (randomUtils = main.getRandomUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("BukkitNameValidation class failed to load!");
        }
        if (!loadUsernamePrefix(main)) ShutdownUtils.shutdown();
    }
    private static boolean loadUsernamePrefix(Main main) {
        final Plugin floodgate = main.FLOODGATE;
        // Floodgate must be both installed and enabled before its config is read.
        if (floodgate == null || !floodgate.isEnabled()) {
            ConsoleUtils.sendError("&cError! &5Floodgate &eplugin not found or not enabled!");
            return false;
        }
        // The path is relative, so it resolves against the server process's working directory.
        final File file = new File("plugins/floodgate/config.yml");
        final String filePath = file.getPath();
        if (file.exists()) {
            final FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
            if (conf != null) {
                // The key must exist and hold a string value, which lets the isEmpty call below
                // work on a non-null string.
                if (!conf.isSet("username-prefix") || !conf.isString("username-prefix")) {
                    ConsoleUtils.sendError("&cError! &eThe &5'username-prefix' &ecannot be null: &5"+filePath);
                    return false;
                }
                final String usernamePrefixConf = conf.getString("username-prefix");
                if (usernamePrefixConf.isEmpty()) {
                    ConsoleUtils.sendError("&cError! &eThe &5'username-prefix' &ecannot be empty: &5"+filePath);
                    return false;
                }
                usernamePrefix = usernamePrefixConf;
            } else {
                ConsoleUtils.sendError("&cError! &eConf cannot be null or empty: &5"+filePath);
                return false;
            }
        } else {
            ConsoleUtils.sendError("&cError! &eFile not found: &5"+filePath);
            return false;
        }
        return true;
    }
    static String getUsername(String username, boolean checkOnlineOrOffline) {
        if (checkOnlineOrOffline) {
            // With checkOnlineOrOffline set, the name is first resolved to an online player and
            // the Geyser API decides; otherwise only the name's prefix is tested.
            // removeOnlinePrefix still strips only when the name carries the prefix.
            if (checkBedrock(getUser(username))) return removeOnlinePrefix(username);
        } else if (checkBedrock(username)) return removeOfflinePrefix(username);
        return username;
    }
    private static String removeOnlinePrefix(String username) {
        return checkBedrock(username) ? removeOfflinePrefix(username) : username;
    }
    private static String removeOfflinePrefix(String username) {
        // Pattern.quote makes the prefix literal, and the trailing + removes repeated copies at
        // the start: with prefix "." the name "..Steve" becomes "Steve".
        return username.replaceFirst("^(?:"+Pattern.quote(usernamePrefix)+")+", "");
    }
    static boolean checkUser(Object user) {
        if (user instanceof Player || user instanceof CommandSender) return true;
        return false;
    }
    static Player getUser(Object user) { return randomUtils.getUser(user); }
    static boolean checkBedrock(Player user) {
        if (user != null && instance.isBedrockPlayer(user.getUniqueId())) return true;
        return false;
    }
    static boolean checkBedrock(String username) {
        return username.startsWith(usernamePrefix);
    }
    static String getUsernamePrefix() {
        return usernamePrefix;
    }
}
