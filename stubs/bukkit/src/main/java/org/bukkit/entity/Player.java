package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;

/** Stand-in for the Bukkit and Paper Player: only the members the plugin calls. */
public interface Player extends HumanEntity {
    UUID getUniqueId();

    boolean isOnline();

    void kickPlayer(String message);

    void kick(Component message);

    InetSocketAddress getAddress();

    InetSocketAddress getVirtualHost();
}
