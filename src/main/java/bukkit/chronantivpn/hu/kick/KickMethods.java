/*
 * Checks a joining player and kicks them on the first failed rule. handleCheckAntiVPN runs the
 * local name checks directly, then hands the blacklist lookup to an async task, and checkAddress
 * continues from its callback. checkAddress goes through the address format and blacklist, the
 * hostname, the connection count, the address change, the port probe, and finally the country, VPN
 * and proxy lookups, returning at the first rule that fails. Every failure goes through kick. kick
 * schedules the disconnect, sends the notifications and, for rules passed with true, may store the
 * name in the YAML file when the database is disconnected, and in the database otherwise.
 */
package bukkit.chronantivpn.hu.kick;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import geyser.chronantivpn.hu.NameValidation;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import mc.chronantivpn.hu.checker.HostnameChecker;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.JsonFetcher;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * Runs the join check: each step in turn, stopping at the first that fails and kicking the player
 * with that locale text. The lookups and the socket probe run off the main thread; the kick runs on
 * it.
 */
public class KickMethods {
    /**
     * Only letters, digits and underscores, 3 to 16 of them: "Steve_1" matches, while "ab" and
     * "a-b" do not.
     */
    private static final Pattern USERNAME = Pattern.compile("^\\w{3,16}$");
    /**
     * Matches a section sign plus one colour or format character, in either case, so "§aHi"
     * becomes "Hi"; ampersand codes are left alone.
     */
    private static final Pattern COLOR_CODES = Pattern.compile("(?i)§[0-9a-fk-orx]");
    private final Server server;
    private final TaskUtils taskUtils;
    private final RandomUtils randomUtils;
    private final CreateUserdata createUserdata;
    private final SQLDatabase sqlDatabase;
    private final JsonFetcher jsonFetcher;
    private final IPChecker ipChecker;
    private final VPNChecker vpnChecker;

    /**
     * All helpers are read from Main, so this must be built after every one of them; if any is
     * null, the plugin is disabled and the constructor throws.
     */
    public KickMethods(Main main) {
        if (main == null || (server = main.SERVER) == null || (taskUtils = main.getTaskUtils()) == null || (randomUtils = main.getRandomUtils()) == null
                || (createUserdata = main.getCreateUserdata()) == null || (sqlDatabase = main.getSQLDatabase()) == null
                || (jsonFetcher = main.getJsonFetcher()) == null || (ipChecker = main.getIPChecker()) == null || (vpnChecker = main.getVPNChecker()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("KickMethods class failed to load!");
        }
    }

    public void handleCheckAntiVPN(Player user, String name) {
        // When checkUsernamesException returns true, the player joins with no further checks at
        // all.
        if (vpnChecker.checkUsernamesException(name)) {
            return;
        }
        UUID uuid = user.getUniqueId();
        if (uuid == null) {
            // The address has not been read yet at this point, so UNKNOWN stands in the address
            // slot.
            kick(user, name, CacheConf.UNKNOWN, CacheConf.FAILED_TO_RETRIEVE_UUID, false);
            return;
        }
        // The name is first passed through NameValidation.getUsername with true, and the result
        // must match USERNAME.
        if (!USERNAME.matcher(NameValidation.getUsername(name, true)).matches()) {
            kick(user, name, CacheConf.UNKNOWN, CacheConf.INCORRECT_USERNAME, false);
            return;
        }
        // The blacklist lookup may reach the database or the file, so it runs in an async task;
        // the consumer receives null on a lookup error, true when the name is listed, and false
        // otherwise.
        taskUtils.runTaskAsynchronously(() -> checkBlacklist(name, blacklisted -> {
            if (blacklisted == null) {
                // A failed lookup kicks the player instead of letting them through.
                kick(user, name, CacheConf.UNKNOWN, CacheConf.A_DATABASE_ERROR_OCCURRED, false);
            } else if (blacklisted) {
                kick(user, name, CacheConf.UNKNOWN, CacheConf.IP_ADDRESS_IS_BLACKLISTED, false);
            } else {
                checkAddress(user, name, uuid.toString());
            }
        }, false));
    }

    private void checkAddress(Player user, String name, String uuid) {
        // Bukkit can return null here, and that is handled as its own kick reason.
        InetSocketAddress socketAddress = user.getAddress();
        if (socketAddress == null) {
            kick(user, name, CacheConf.UNKNOWN, CacheConf.NULL_ADDRESS_DETECTED, false);
            return;
        }
        String address = ipChecker.getHostAddress(socketAddress);
        // An address on the exception list skips every remaining check, just as an excepted
        // username does.
        if (vpnChecker.checkAddressesException(address)) {
            return;
        }
        // Two flags come back: index 0 for a bad address format and index 1 for a blacklisted
        // address; only the second kick passes true, so Automatic can store the name.
        boolean[] unresolved = ipChecker.isUnresolved(user, address, false, false);
        if (unresolved[0]) {
            kick(user, name, address, CacheConf.ADDRESS_FORMAT_IS_INCORRECT, false);
            return;
        }
        if (unresolved[1]) {
            kick(user, name, address, CacheConf.IP_ADDRESS_IS_BLACKLISTED, true);
            return;
        }
        if (CacheConf.HOSTNAME_ENABLED) {
            // The virtual host is the host string the client connected to, which is then checked
            // against the hostname blacklist.
            InetSocketAddress host = user.getVirtualHost();
            if (host == null) {
                kick(user, name, address, CacheConf.HOSTNAME_CANNOT_BE_NULL, false);
                return;
            }
            if (HostnameChecker.checkBlacklist(HostnameChecker.getHostname(host.getHostString()))) {
                kick(user, name, address, CacheConf.HOSTNAME_IS_BLOCKED, true);
                return;
            }
        }
        // Counts the online players that share this host address and kicks only when the count is
        // strictly greater than MAX_COUNT: with MAX_COUNT 2, two matches pass and a third kicks.
        if (CacheConf.ADDRESS_LIMITER_CHECK && server.getOnlinePlayers().stream().filter(online -> online.getAddress() != null && address.equals(ipChecker.getHostAddress(online.getAddress()))).count() > CacheConf.MAX_COUNT) {
            randomUtils.broadcast(user, CacheConf.ADDRESS_LIMITER_NOTIFICATION.replace("%username%", name), true);
            kick(user, name, address, CacheConf.EXCESSIVE_CONNECTIONS_DETECTED_FROM_THIS_ADDRESS, false);
            return;
        }
        if (ipChecker.checkCHANGE(address, name, uuid)) {
            kick(user, name, address, CacheConf.FAILED_TO_DECEIVE_THE_ADDRESS, false);
            return;
        }
        // Ports are probed in configured order, each for up to SET_SOCKET_TIMEOUT milliseconds, so
        // with three closed ports and 500 the join can wait up to 1500 ms.
        for (Integer port : CacheConf.SOCKETS) {
            if (isOpen(address, port)) {
                kick(user, name, address, CacheConf.IP_ADDRESS_SOCKET_IS_BLOCKED, true);
                return;
            }
        }
        JsonObject json = jsonFetcher.getAddressJson(address);
        // If the lookup returns no JSON, the player is let in, because the country, VPN and proxy
        // checks all need it.
        if (json == null) {
            return;
        }
        String isocode = vpnChecker.getIsoCode(json, address);
        // The else-if chain gives at most one kick, in the order country, country change, VPN,
        // proxy, and the last two run only when their Enabled flag is set.
        if (vpnChecker.checkCOUNTRY(isocode)) {
            kick(user, name, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_ISOCODE, false);
        } else if (vpnChecker.checkCHANGE(isocode, name, uuid)) {
            kick(user, name, address, isocode, CacheConf.FAILED_TO_DECEIVE_THE_ISOCODE, false);
        } else if (CacheConf.ANTIVPN_ENABLED && vpnChecker.checkUseVPN(json, address)) {
            kick(user, name, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_VPN, false);
        } else if (CacheConf.ANTIPROXY_ENABLED && vpnChecker.checkUsePROXY(json, address)) {
            kick(user, name, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_PROXY, false);
        }
    }

    /**
     * True when the port accepts a connection on the address within Set-socket-timeout.
     */
    private boolean isOpen(String address, int port) {
        // try-with-resources closes the socket either way; any IOException, such as a refusal or a
        // timeout, counts as the port being closed.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), CacheConf.SET_SOCKET_TIMEOUT);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Kicks made before the geo lookup have no country, so UNKNOWN fills the isocode.
     */
    private void kick(Player user, String name, String address, String reason, boolean blacklist) {
        kick(user, name, address, CacheConf.UNKNOWN, reason, blacklist);
    }

    /**
     * Kicks on the main thread, tells the notification holders, posts the Discord embed and, for a
     * kick by a Blacklist-mode rule with Automatic on, adds the player to the blacklist.
     */
    private void kick(Player user, String name, String address, String isocode, String reason, boolean blacklist) {
        // The disconnect is only scheduled on the main thread; the notification, the webhook and
        // the blacklist write below do not wait for it.
        taskUtils.runTaskSynchronously(() -> randomUtils.disconnect(user, reason));
        randomUtils.broadcast(user, CacheConf.ANTI_VPN_NOTIFICATION.replace("%username%", name).replace("%reason%", reason), true);
        if (!CacheConf.URL.isEmpty()) {
            // The array order reason, name, address, isocode, server has to match the order of
            // NOTIFICATIONS, because sendWebhook pairs the two by index.
            taskUtils.runTaskAsynchronously(() -> sendWebhook(new String[]{reason, name, address, isocode, CacheConf.SERVER}));
        }
        if (blacklist && CacheConf.AUTOMATIC) {
            // The save result is ignored; a failed write is not reported here.
            Consumer<Boolean> added = saved -> {
            };
            // While the database is disconnected, the YAML file is used, which is the same choice
            // that checkBlacklist makes.
            if (sqlDatabase.checkDisconnect()) {
                createUserdata.addBlacklist(name, reason, added, false);
            } else {
                sqlDatabase.addBlacklist(name, reason, added, false);
            }
        }
    }

    private boolean checkBlacklist(String name, Consumer<Boolean> consumer, boolean checkSynchronously) {
        return sqlDatabase.checkDisconnect() ? createUserdata.checkBlacklist(name, consumer, checkSynchronously) : sqlDatabase.checkBlacklist(name, consumer, checkSynchronously);
    }

    /**
     * One embed: the Header as title, a field for each of the Notifications names and the Footer.
     */
    private void sendWebhook(String[] values) {
        JsonArray fields = new JsonArray();
        // Reads NOTIFICATIONS[i] for every value, so NOTIFICATIONS must hold at least five names.
        for (int i = 0; i < values.length; i++) {
            JsonObject field = new JsonObject();
            field.addProperty("name", stripColor(CacheConf.NOTIFICATIONS[i]));
            field.addProperty("value", stripColor(values[i]));
            fields.add(field);
        }
        JsonObject footer = new JsonObject();
        footer.addProperty("text", stripColor(CacheConf.FOOTER));
        JsonObject embed = new JsonObject();
        embed.addProperty("title", stripColor(CacheConf.HEADER));
        embed.add("fields", fields);
        embed.add("footer", footer);
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject webhook = new JsonObject();
        webhook.add("embeds", embeds);
        // Colour codes are stripped from every string above, because the embed shows raw text.
        jsonFetcher.postJson(CacheConf.URL, webhook.toString(), false);
    }

    private static String stripColor(String text) {
        return COLOR_CODES.matcher(text).replaceAll("");
    }
}
