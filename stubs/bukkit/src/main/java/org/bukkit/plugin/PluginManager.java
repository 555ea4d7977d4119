package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Stand-in for the Bukkit API type of this name: only the members the plugin calls. */
public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    Plugin getPlugin(String name);

    void disablePlugin(Plugin plugin);
}
