package geyser.chronantivpn.hu;

import bukkit.chronantivpn.hu.Main;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.bukkit.entity.Player;

/**
 * Asks BukkitNameValidation or CordNameValidation only when Floodgate is installed; without it no
 * player is Bedrock and every name stays as it is.
 */
public class NameValidation {
    public static boolean checkBedrock(Player user) {
        // Short-circuits, so BukkitNameValidation is never reached without Floodgate.
        return Main.getInstance().FLOODGATE != null && BukkitNameValidation.checkBedrock(user);
    }

    public static boolean checkBedrock(ProxiedPlayer user) {
        // The proxy side reads the Floodgate field of the BungeeCord Main.
        return cord.chronantivpn.hu.Main.getInstance().FLOODGATE != null && CordNameValidation.checkBedrock(user);
    }

    /**
     * The name with a Floodgate prefix removed; see BukkitNameValidation.getUsername.
     */
    public static String getUsername(String username, boolean checkOnlineOrOffline) {
        // Reads the Floodgate field of the Bukkit Main.
        return Main.getInstance().FLOODGATE != null ? BukkitNameValidation.getUsername(username, checkOnlineOrOffline) : username;
    }
}
