package stub.bukkit;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Stand-in for a joined player: prints what the player is shown (chat lines, a kick, an opened
 * inventory) and keeps the permissions typed for its name.
 */
class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final InetSocketAddress address;
    private final InetSocketAddress virtualHost;
    private StandInInventory open;

    StandInPlayer(StandInServer server, String name, UUID id, InetSocketAddress address, InetSocketAddress virtualHost) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.address = address;
        this.virtualHost = virtualHost;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        StandInServer.print(name + " <- " + message);
    }

    /**
     * Only permissions typed for this name count; Bukkit also grants permission defaults such as
     * those for operators.
     */
    public boolean hasPermission(String permission) {
        return server.permissions.getOrDefault(name, Collections.emptySet()).contains(permission);
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean isOnline() {
        return server.players.get(name) == this;
    }

    public void kickPlayer(String message) {
        leave(" kicked: " + message);
    }

    public void kick(Component message) {
        // A component that is not a TextComponent throws ClassCastException here; Paper accepts
        // any component.
        leave(" kicked (component): " + ((TextComponent) message).content());
    }

    /**
     * No PlayerKickEvent or PlayerQuitEvent is fired here, unlike Bukkit.
     */
    void leave(String text) {
        closeInventory();
        server.players.remove(name, this);
        StandInServer.print(name + text);
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public InetSocketAddress getVirtualHost() {
        return virtualHost;
    }

    /**
     * Fires no InventoryOpenEvent and returns null, where Bukkit returns the opened view.
     */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        open = (StandInInventory) inventory;
        open.viewers.add(this);
        StandInServer.print(name + " opens '" + open.title + "'");
        for (int slot = 0; slot < open.items.length; slot++) {
            ItemStack item = open.items[slot];
            if (item != null) {
                SkullMeta meta = (SkullMeta) item.getItemMeta();
                StandInServer.print("  slot " + slot + ": " + meta.getDisplayName() + " | lore " + meta.getLore()
                        + (meta.getOwner() != null ? " | owner " + meta.getOwner() : ""));
            }
        }
        return null;
    }

    public void closeInventory() {
        StandInInventory closed = open;
        if (closed != null) {
            open = null;
            closed.viewers.remove(this);
            StandInServer.print(name + " closes '" + closed.title + "'");
            server.callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    void click(int slot) {
        server.callEvent(new InventoryClickEvent(this, open, slot, open.getItem(slot)));
    }
}
