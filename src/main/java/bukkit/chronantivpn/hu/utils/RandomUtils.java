/*
 * Bundles the Bukkit-side helpers for messaging, permission checks, player lookup, error reporting
 * and kicks. When a checkSynchronously flag is true, work goes through TaskUtils to the main
 * thread; otherwise it runs on the calling thread. The Folia flag read at construction switches
 * kicks between the Folia and plain Bukkit paths.
 */
package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import folia.chronantivpn.hu.FoliaKick;
import folia.chronantivpn.hu.FoliaPlatformUtils;

import geyser.chronantivpn.hu.NameValidation;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class RandomUtils implements PlatformUtils {

    private final Server server;
    private final TaskUtils taskUtils;
    private final boolean checkFolia;

    public RandomUtils(Main main) {
        if (main == null || (this.server = main.SERVER) == null || (this.taskUtils = main.getTaskUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("RandomUtils class failed to load!");
        }
        this.checkFolia = Main.checkFolia();
    }

    @Override
    public boolean runTaskAsynchronously(Runnable code) {
        return taskUtils.runTaskAsynchronously(code);
    }

    @Override
    public String getCurrentVersion() {
        return FoliaPlatformUtils.getVersion();
    }

    /**
     * With checkSynchronously the consumer is scheduled and the result is whether scheduling
     * succeeded; without it the consumer runs now and true is returned.
     */
    public <Value> boolean callback(Consumer<Value> consumer, Value value, boolean checkSynchronously) {
        if (checkSynchronously) {
            return taskUtils.runTaskSynchronously(() -> consumer.accept(value));
        }
        consumer.accept(value);
        return true;
    }

    private void sendUser(CommandSender sender, String text) {
        sender.sendMessage(text);
    }

    public void sendUser(CommandSender sender, String text, boolean checkSynchronously) {
        if (checkSynchronously) {
            taskUtils.runTaskSynchronously(() -> sendUser(sender, text));
        } else {
            sendUser(sender, text);
        }
    }

    public void broadcast(CommandSender user, String reason, boolean checkSynchronously) {
        server.getOnlinePlayers().forEach(online -> sendBroadcast(user, online, reason, checkSynchronously));
    }

    private void sendBroadcast(CommandSender user, Player online, String reason, boolean checkSynchronously) {
        // Sends only when a source sender is given, never back to that sender, and only to players
        // with the notification or wildcard permission; a null user means nobody is notified.
        if (user != null && !user.equals(online) && hasPermission(online, "chronantivpn.notification")) {
            sendUser(online, reason, checkSynchronously);
        }
    }

    /**
     * The argument is cast to CommandSender, so any other type throws ClassCastException; the
     * wildcard permission grants every check.
     */
    public boolean hasPermission(Object sender, String text) {
        CommandSender user = (CommandSender) sender;
        if (!user.hasPermission(text) && !user.hasPermission("chronantivpn.*")) {
            return false;
        }
        return true;
    }

    /**
     * Joins split from index to the end with single spaces. For example, ["ban", "Steve", "using",
     * "vpn"] with index 2 gives "using vpn". An index past the end, or a null or empty word at
     * index, gives the configured no-reason text even if later words exist.
     */
    public String getReason(int index, String... split) {
        int reasonSize;
        String reason;
        if ((reasonSize = split.length) <= index || (reason = split[index]) == null || reason.isEmpty()) {
            return CacheConf.NO_REASON;
        }
        StringBuilder reasons = new StringBuilder();
        for (int i = index; i < reasonSize; i++) {
            reasons.append(split[i]).append(" ");
        }
        return reasons.toString().trim();
    }

    public String getName(CommandSender sender) {
        // The console is shown by the configured console name instead of its sender name.
        return sender instanceof ConsoleCommandSender ? CacheConf.CONSOLE : sender.getName();
    }

    public Player getUser(Object userdata) throws NullPointerException, ClassCastException {
        Objects.requireNonNull(userdata, "Userdata cannot be null!");
        // String and UUID lookups return null when no matching player is online; types other than
        // these four throw ClassCastException.
        if (userdata instanceof String) {
            return convertUser((String) userdata);
        } else if (userdata instanceof UUID) {
            return convertUser((UUID) userdata);
        } else if (userdata instanceof Player) {
             return (Player) userdata;
        } else if (userdata instanceof CommandSender) {
            return convertUser((CommandSender) userdata);
        }
        throw new ClassCastException("Invalid information available to convert the User! Provided: " + userdata.getClass().getName());
    }

    public Player convertUser(String username) throws NullPointerException {
        Objects.requireNonNull(username, "Username cannot be null!");
        return server.getPlayer(username);
    }

    public Player convertUser(UUID uuid) throws NullPointerException {
        Objects.requireNonNull(uuid, "UUID cannot be null!");
        return server.getPlayer(uuid);
    }

    public Player convertUser(CommandSender sender) throws NullPointerException, ClassCastException {
        Objects.requireNonNull(sender, "CommandSender cannot be null!");
        if (sender instanceof Player) {
            return (Player) sender;
        }
        throw new ClassCastException("Invalid information available to convert the User! Provided: " + sender.getClass().getName());
    }

    public String getBoolean(Boolean check) {
        // True gives a dark green check mark, false a dark red cross and null a gold dot, each
        // prefixed with a section-sign colour code.
        return check != null ? check ? "§2✔" : "§4✘" : "§6●";
    }

    /**
     * Reports only when the send-console-error option is on; both overridden sendError methods
     * pass through here, so that option silences them too.
     */
    public void sendConsoleError(String text, Exception exception, boolean checkShutdown) {
        if (CacheConf.SEND_CONSOLE_ERROR) {
            sendError(text, exception, checkShutdown);
        }
    }

    @Override
    public void sendError(String text) {
        sendConsoleError(text, null, false);
    }

    @Override
    public void sendError(String text, Exception exception) {
        sendConsoleError(text, exception, false);
    }

    /**
     * Always logs, unlike sendConsoleError; with checkShutdown it also stops the whole server
     * after the stack trace is printed.
     */
    public void sendError(String text, Exception exception, boolean checkShutdown) {
        ConsoleUtils.sendError(text);
        if (exception != null) {
            exception.printStackTrace();
        }
        if (checkShutdown) {
            server.shutdown();
        }
    }

    public void sendError(Object user, String text) {
        // A null user or the console gets the text as console info; anything else is cast to
        // CommandSender and messaged directly.
        if (user == null || (user instanceof ConsoleCommandSender)) {
            ConsoleUtils.sendInfo(text);
        } else {
            sendUser((CommandSender) user, text);
        }
    }

    public boolean disconnect(Player user, String reason) throws NullPointerException {
        // The reason is checked before the player, so a blank reason throws even for an offline
        // player; an offline or null player returns false without a kick.
        if (reason == null || reason.trim().isEmpty()) {
            throw new NullPointerException("Kick reason cannot be null or empty!");
        }
        if (user == null || !user.isOnline()) {
            return false;
        }
        if (checkFolia) {
            FoliaKick.foliaKick(user, getKickReason(user, reason));
        } else {
            user.kickPlayer(getKickReason(user, reason));
        }
        return true;
    }

    private String getKickReason(Player user, String reason) {
        // Bedrock players get the bare reason, while others get it inside the configured kick
        // template at its %reason% placeholder.
        return NameValidation.checkBedrock(user) ? reason : CacheConf.CUSTOM_KICK.replace("%reason%", reason);
    }
}
