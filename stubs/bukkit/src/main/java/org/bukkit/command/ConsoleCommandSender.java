package org.bukkit.command;

/** Stand-in for the Bukkit API type of this name: only the members the plugin calls. */
public interface ConsoleCommandSender extends CommandSender {
}
