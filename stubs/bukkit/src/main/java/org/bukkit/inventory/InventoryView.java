package org.bukkit.inventory;

/** Stand-in for the Bukkit API type of this name: only the members the plugin calls. */
public abstract class InventoryView {
}
