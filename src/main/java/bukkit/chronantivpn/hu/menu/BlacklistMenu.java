/*
 * Builds the pages of blacklisted players and the screen that confirms a removal. Entries and
 * skull owners are paired by index, so skins must have at least as many items as the list, in the
 * same order, as SkinFetcher.getBlacklistSkins returns them. open refills the shared usernames map
 * with every entry's absolute index, and unban later reads that map to name the player. Both
 * screens add the viewer to a LockMenu set after opening.
 */
package bukkit.chronantivpn.hu.menu;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mc.chronantivpn.hu.blacklist.Blacklist;
import mc.chronantivpn.hu.createconf.CacheConf;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The menu of blacklisted players, 45 skulls a page with Previous and Next in the bottom row, and
 * the screen that confirms a removal.
 */
public class BlacklistMenu {
    /**
     * Absolute index of each entry of the last opened menu to its username.
     */
    static final Map<Integer, String> usernames = new ConcurrentHashMap<>();
    /**
     * A 54-slot chest holds the entries in its first five rows, slots 0 to 44, and keeps the sixth
     * row for the arrows.
     */
    static final int PAGE_SIZE = 45;
    /**
     * Slot 45 is the first slot of the bottom row and slot 53 is the last.
     */
    private static final int PREVIOUS_SLOT = 45;
    private static final int NEXT_SLOT = 53;
    private static final int UNBLACKLIST_SLOT = 21;
    private static final int BACK_SLOT = 23;
    /**
     * Read when the menu is constructed, so Main must already be enabled.
     */
    private final Server server = Main.getInstance().SERVER;
    private final RandomUtils randomUtils;
    private final List<Blacklist> blacklisted;
    private final List<String> skins;
    private final boolean checkVersion;

    public BlacklistMenu(RandomUtils randomUtils, LinkedHashSet<Blacklist> blacklisted, List<String> skins, boolean checkVersion) {
        this.randomUtils = randomUtils;
        // The set is copied into a list, in iteration order, so that get(i) lines up with
        // skins.get(i).
        this.blacklisted = blacklisted == null ? null : new ArrayList<>(blacklisted);
        this.skins = skins;
        this.checkVersion = checkVersion;
    }

    public BlacklistMenu(LinkedHashSet<Blacklist> blacklisted, List<String> skins, boolean checkVersion) {
        this(null, blacklisted, skins, checkVersion);
    }

    /**
     * Without a list, only unban is usable, because it needs just the server and the static
     * usernames map.
     */
    public BlacklistMenu(boolean checkVersion) {
        this(null, null, null, checkVersion);
    }

    /**
     * Opens the page; a page without entries opens nothing and, with messages on, says so.
     */
    public boolean open(Player user, int page, boolean checkMessage) {
        // With 50 entries, page 1 starts at 45 and shows entries 45 to 49 in slots 0 to 4; page 2
        // starts at 90, which is at least 50, so it is not found.
        int first = page * PAGE_SIZE;
        if (page < 0 || first >= blacklisted.size()) {
            if (checkMessage) {
                randomUtils.sendUser(user, CacheConf.THE_WINDOW_NOT_FOUND, false);
            }
            return false;
        }
        // Cleared first, so that indexes of entries removed since the last open do not linger;
        // every entry is stored, not only this page.
        usernames.clear();
        for (int i = 0; i < blacklisted.size(); i++) {
            usernames.put(i, blacklisted.get(i).getUsername());
        }
        Inventory inv = server.createInventory(null, 54, CacheConf.BLACKLIST_MENU_NAME);
        for (int i = first; i < Math.min(first + PAGE_SIZE, blacklisted.size()); i++) {
            inv.setItem(i - first, getSkull(blacklisted.get(i), skins.get(i)));
        }
        if (page > 0) {
            inv.setItem(PREVIOUS_SLOT, getItem(Material.ARROW, CacheConf.BLACKLIST_MENU_PREVIOUS));
        }
        // With exactly 90 entries, page 1 covers 45 to 89, and 45 + 45 is not less than 90, so no
        // Next arrow appears.
        if (first + PAGE_SIZE < blacklisted.size()) {
            inv.setItem(NEXT_SLOT, getItem(Material.ARROW, CacheConf.BLACKLIST_MENU_NEXT));
        }
        user.openInventory(inv);
        LockMenu.open.add(user);
        return true;
    }

    /**
     * Opens the screen that confirms the removal of the entry at the absolute index.
     */
    public void unban(Player user, int slot) {
        Inventory inv = server.createInventory(null, 54, CacheConf.UNBLACKLIST_MENU_NAME);
        // The slot here is the absolute index that open stored, not an inventory slot.
        inv.setItem(UNBLACKLIST_SLOT, getItem(Material.PAPER, CacheConf.UNBLACKLIST_MENU_UNBLACKLIST_ITEM_NAME.replace("%username%", usernames.get(slot))));
        inv.setItem(BACK_SLOT, getItem(Material.ARROW, CacheConf.UNBLACKLIST_MENU_BACK_ITEM_NAME));
        user.openInventory(inv);
        LockMenu.unban.add(user);
    }

    /**
     * The legacy skull item on 1.8 to 1.12, the player head after.
     */
    private ItemStack getSkull(Blacklist blacklist, String skin) {
        // On the legacy material, durability 3 selects the player-head variant.
        ItemStack item = checkVersion ? new ItemStack(Material.SKULL_ITEM, 1, (short) 3) : new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwner(skin);
        meta.setDisplayName(CacheConf.BLACKLIST_MENU_SKULLITEM_NAME.replace("%username%", blacklist.getUsername()));
        List<String> lore = new ArrayList<>();
        for (String line : CacheConf.BLACKLIST_MENU_SKULLITEM_LORE) {
            // String.valueOf turns a null reason into "null", because String.replace would throw
            // on null.
            lore.add(line.replace("%username%", blacklist.getUsername()).replace("%reason%", String.valueOf(blacklist.getReason())));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack getItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }
}
