package org.bukkit.inventory.meta;

/** Stand-in for the Bukkit API type of this name: only the members the plugin calls. */
public interface SkullMeta extends ItemMeta {
    String getOwner();

    boolean setOwner(String owner);
}
