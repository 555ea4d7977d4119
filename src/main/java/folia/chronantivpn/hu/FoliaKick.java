/*
 * Kicks a Bukkit player, wrapping the plain reason string in an Adventure text component.
 */
package folia.chronantivpn.hu;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class FoliaKick {
    public static void foliaKick(Player user, String reason) {
        user.kick(Component.text(reason));
    }
}
