/*
 * Identifies Bedrock players on the BungeeCord proxy and strips the Floodgate username prefix from
 * their names. Its static initializer runs on first use of the class: it fetches the Geyser API,
 * the proxy plugin's Main and RandomUtils, failing class loading with NullPointerException if any
 * is missing, then loads the prefix from Floodgate's config through main.CONF_PROVIDER. A prefix
 * that cannot be loaded triggers a shutdown but leaves usernamePrefix null.
 */
package geyser.chronantivpn.hu;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import mc.chronantivpn.hu.utils.ConsoleUtils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

import org.geysermc.geyser.api.GeyserApi;

public class CordNameValidation {
    private static String usernamePrefix = null;
    private static GeyserApi instance;
    private static Main main;
    private static RandomUtils randomUtils;
    static {
        initializeComponents();
    }
    private static void initializeComponents() {
        // The checks short-circuit, so Main is only looked up once Geyser is available, and
        // RandomUtils only once Main is.
        if ((instance = GeyserApi.api()) == null || (main = Main.getInstance()) == null || (randomUtils = main.getRandomUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("CordNameValidation class failed to load!");
        }
        if (!loadUsernamePrefix(main)) ShutdownUtils.shutdown();
    }
    private static boolean loadUsernamePrefix(Main main) {
        final Plugin floodgate = main.FLOODGATE;
        // Only the presence of the Floodgate plugin is checked here.
        if (floodgate == null) {
            ConsoleUtils.sendError("&cError! &5Floodgate &eplugin not found or not enabled!");
            return false;
        }
        final File file = new File("plugins/floodgate/config.yml");
        final String filePath = file.getPath();
        if (file.exists()) {
            try {
                // The provider's load can throw IOException, which is reported with its stack
                // trace and counts as a failed load.
                final Configuration conf = main.CONF_PROVIDER.load(file);
                if (conf != null) {
                    if (!conf.contains("username-prefix")) {
                        ConsoleUtils.sendError("&cError! &eThe &5'username-prefix' &ecannot be null: &5" + filePath);
                        return false;
                    }
                    final String usernamePrefixConf = conf.getString("username-prefix");
                    if (usernamePrefixConf.isEmpty()) {
                        ConsoleUtils.sendError("&cError! &eThe &5'username-prefix' &ecannot be empty: &5" + filePath);
                        return false;
                    }
                    usernamePrefix = usernamePrefixConf;
                } else {
                    ConsoleUtils.sendError("&cError! &eConf cannot be null or empty: &5" + filePath);
                    return false;
                }
            } catch (IOException ex) {
                ConsoleUtils.sendError("&cError! &eFailed to load the file: &5" + filePath);
                ex.printStackTrace();
                return false;
            }
        } else {
            ConsoleUtils.sendError("&cError! &eFile not found: &5" + filePath);
            return false;
        }
        return true;
    }
    /**
     * With prefix "." and checkOnlineOrOffline false, ".Steve" becomes "Steve" and "Steve" is
     * returned unchanged; with the flag set, the name must also belong to an online player the
     * Geyser API reports as Bedrock.
     */
    static String getUsername(String username, boolean checkOnlineOrOffline) {
        if (checkOnlineOrOffline) {
            if (checkBedrock(getUser(username))) return removeOnlinePrefix(username);
        } else if (checkBedrock(username)) return removeOfflinePrefix(username);
        return username;
    }
    private static String removeOnlinePrefix(String username) {
        return checkBedrock(username) ? removeOfflinePrefix(username) : username;
    }
    private static String removeOfflinePrefix(String username) {
        return username.replaceFirst("^(?:"+Pattern.quote(usernamePrefix)+")+", "");
    }
    static boolean checkUser(Object user) {
        // ProxiedPlayer is itself a CommandSender, so any sender type passes.
        if (user instanceof ProxiedPlayer || user instanceof CommandSender) return true;
        return false;
    }
    static ProxiedPlayer getUser(Object user) { return randomUtils.getUser(user); }
    static boolean checkBedrock(ProxiedPlayer user) {
        if (user != null && instance.isBedrockPlayer(user.getUniqueId())) return true;
        return false;
    }
    static boolean checkBedrock(String username) {
        // The prefix is compared case-sensitively at the very start of the name.
        return username.startsWith(usernamePrefix);
    }
    static String getUsernamePrefix() {
        return usernamePrefix;
    }
}
