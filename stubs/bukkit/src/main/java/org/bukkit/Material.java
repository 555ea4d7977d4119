package org.bukkit;

/** Stand-in for the Bukkit API type of this name: only the members the plugin calls. */
public enum Material {
    /**
     * No single Bukkit release has both PLAYER_HEAD and SKULL_ITEM; this stub does.
     */
    ARROW,
    PAPER,
    PLAYER_HEAD,
    SKULL_ITEM
}
