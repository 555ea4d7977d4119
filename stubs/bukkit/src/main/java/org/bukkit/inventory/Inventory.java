package org.bukkit.inventory;

/** Stand-in for the Bukkit and Paper Inventory: only the members the plugin calls. */
public interface Inventory {
    void setItem(int index, ItemStack item);

    ItemStack getItem(int index);

    int close();
}
