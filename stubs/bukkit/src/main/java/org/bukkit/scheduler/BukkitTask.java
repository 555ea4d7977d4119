package org.bukkit.scheduler;

/** Stand-in for the Bukkit API type of this name: only the members the plugin calls. */
public interface BukkitTask {
    int getTaskId();

    void cancel();
}
