/*
 * Provides BungeeCord-side helpers for messaging, permission checks, player lookup, error
 * reporting and kicking, all working through the proxy singleton captured in the constructor.
 * broadcast hands each online player to sendBroadcast, which uses hasPermission to pick
 * recipients. getUser turns a name, UUID or sender into a ProxiedPlayer through the convertUser
 * overloads, and disconnect builds its text through getKickReason.
 */
package cord.chronantivpn.hu.utils;

import geyser.chronantivpn.hu.NameValidation;

import java.util.Objects;
import java.util.UUID;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.command.ConsoleCommandSender;

@SuppressWarnings("unused")
public class RandomUtils {
    private final BungeeCord instance;

    public RandomUtils() {
        instance = BungeeCord.getInstance();
    }
    public void sendUser(CommandSender sender, String text) {
        sender.sendMessage(new TextComponent(text));
    }
    public void broadcast(CommandSender user, String reason) {
        instance.getPlayers().forEach(online -> sendBroadcast(user, online, reason));
    }
    private void sendBroadcast(CommandSender user, ProxiedPlayer online, String reason) {
        // A null sender suppresses the broadcast for everyone, and the sender is skipped so it
        // does not receive its own notice.
        if (user != null && !user.equals(online) && hasPermission(online, "chronantivpn.notification")) {
            sendUser(online, reason);
        }
    }
    public boolean hasPermission(Object sender, String text) {
        final CommandSender user = (CommandSender) sender;
        // The cast means a non-CommandSender argument throws ClassCastException; holders of
        // chronantivpn.* pass any check.
        return user.hasPermission(text) || user.hasPermission("chronantivpn.*");
    }
    public String getReason(int index, String ...split) {
        int reasonSize = split.length;
        String reason;
        // Joins split[index] onward with single spaces, but only when the element at index exists
        // and is non-empty. For split {"kick","vpn","use"} and index 1 the result is "vpn use";
        // with index 3 it falls back to CacheConf.NO_REASON. trim drops the trailing space the
        // loop leaves.
        if (reasonSize > index && (reason = split[index]) != null && !reason.isEmpty()) {
            final StringBuilder reasons = new StringBuilder();
            for (int i = index; i < reasonSize; i++) reasons.append(split[i]).append(" ");
            return reasons.toString().trim();
        }
        return CacheConf.NO_REASON;
    }
    public String getName(CommandSender sender) {
        // The console is shown under the CacheConf.CONSOLE label instead of its own name.
        return sender instanceof ConsoleCommandSender ? CacheConf.CONSOLE : sender.getName();
    }
    public ProxiedPlayer getUser(Object userdata) throws NullPointerException, ClassCastException {
        Objects.requireNonNull(userdata, "Userdata cannot be null!");
        // ProxiedPlayer is tested before CommandSender because a player is also a sender; a sender
        // that is not a player, such as the console, ends in ClassCastException. Name and UUID
        // lookups return null when no such player is online.
        if (userdata instanceof String) return convertUser((String) userdata);
        if (userdata instanceof UUID) return convertUser((UUID) userdata);
        if (userdata instanceof ProxiedPlayer) return (ProxiedPlayer) userdata;
        if (userdata instanceof CommandSender) return convertUser((CommandSender) userdata);
        throw new ClassCastException("Invalid information available to convert the User! Provided: "+userdata.getClass().getName());
    }
    public ProxiedPlayer convertUser(String username) throws NullPointerException {
        Objects.requireNonNull(username, "Username cannot be null!");
        return instance.getPlayer(username);
    }
    public ProxiedPlayer convertUser(UUID uuid) throws NullPointerException {
        Objects.requireNonNull(uuid, "UUID cannot be null!");
        return instance.getPlayer(uuid);
    }
    public ProxiedPlayer convertUser(CommandSender sender) throws NullPointerException, ClassCastException {
        Objects.requireNonNull(sender, "CommandSender cannot be null!");
        if (sender instanceof ProxiedPlayer) return (ProxiedPlayer) sender;
        throw new ClassCastException("Invalid information available to convert the User! Provided: "+sender.getClass().getName());
    }
    public String getBoolean(Boolean check) {
        // Three states in Minecraft colour codes: true shows a dark green tick, false a dark red
        // cross, null a gold dot.
        return check != null ? (check ? "§2✔" : "§4✘") : "§6●";
    }
    public void sendConsoleError(String text, Exception exception, boolean checkShutdown) {
        if (CacheConf.SEND_CONSOLE_ERROR) sendError(text, exception, checkShutdown);
    }
    public void sendError(String text, Exception exception, boolean checkShutdown) {
        ConsoleUtils.sendError(text);
        if (exception != null) exception.printStackTrace();
        if (checkShutdown) ShutdownUtils.shutdown();
    }
    public void sendError(Object user, String text) {
        if (user == null || user instanceof ConsoleCommandSender) ConsoleUtils.sendInfo(text);
        else sendUser((CommandSender) user, text);
    }
    public boolean disconnect(ProxiedPlayer user, String reason) throws NullPointerException {
        // A blank reason is rejected before the connection check, so it throws even when the
        // player is offline; the return value tells whether a kick was actually sent.
        if (reason == null || reason.trim().isEmpty()) throw new NullPointerException("Kick reason cannot be null or empty!");
        if (user != null && user.isConnected()) {
            user.disconnect(new TextComponent(getKickReason(user, reason)));
            return true;
        }
        return false;
    }
    private String getKickReason(ProxiedPlayer user, String reason) {
        // Players that NameValidation.checkBedrock accepts get the bare reason; everyone else gets
        // the CUSTOM_KICK template with %reason% replaced.
        return NameValidation.checkBedrock(user) ? reason : CacheConf.CUSTOM_KICK.replace("%reason%", reason);
    }
}
