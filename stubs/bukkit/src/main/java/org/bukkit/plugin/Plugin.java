package org.bukkit.plugin;

import org.bukkit.command.CommandExecutor;

/** Stand-in for the Bukkit API type of this name: only the members the plugin calls. */
public interface Plugin extends CommandExecutor {
    String getName();

    boolean isEnabled();
}
