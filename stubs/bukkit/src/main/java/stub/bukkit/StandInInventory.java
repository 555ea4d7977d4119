package stub.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Stand-in for a server inventory: its title, its slots and who has it open. */
class StandInInventory implements Inventory {
    final String title;
    final ItemStack[] items;
    final List<StandInPlayer> viewers = new CopyOnWriteArrayList<>();

    /**
     * Any size is accepted here; Bukkit's createInventory throws for a size that is not a multiple
     * of nine.
     */
    StandInInventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public int close() {
        int count = viewers.size();
        viewers.forEach(StandInPlayer::closeInventory);
        return count;
    }
}
