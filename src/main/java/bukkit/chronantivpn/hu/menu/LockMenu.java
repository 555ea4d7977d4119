/*
 * Handles clicks in the blacklist menu and in its unban confirmation screen, tracking each player
 * in shared static lists and maps that the menu classes in this package can reach. A click in the
 * list view pages through entries. With the remove permission, a click instead turns the slot into
 * an absolute entry index and opens the unban screen for it. A confirm click there removes the
 * name from the blacklist and reopens the first page, and closing any inventory drops the player
 * from both view lists.
 */
package bukkit.chronantivpn.hu.menu;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.fetcher.SkinFetcher;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import mc.chronantivpn.hu.blacklist.Blacklist;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class LockMenu implements Listener {

    private static final Main main;
    private static final RandomUtils randomUtils;
    private static final CreateUserdata createUserdata;
    private static final SQLDatabase sqlDatabase;
    private static final boolean checkVersion;
    /**
     * Players viewing the paged blacklist; their clicks are cancelled and handled below.
     */
    static final List<Player> open;
    /**
     * Players viewing the unban screen for a single entry.
     */
    static final List<Player> unban;
    /**
     * Absolute entry index each player picked in the list view, read back when they confirm the
     * unban.
     */
    static final HashMap<Player, Integer> slots;
    /**
     * Current page per player; a missing entry counts as page 0.
     */
    static final Map<Player, Integer> userSelects;
    static {
        if ((main = Main.getInstance()) == null || (randomUtils = main.getRandomUtils()) == null || (createUserdata = main.getCreateUserdata()) == null || (sqlDatabase = main.getSQLDatabase()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("LockMenu class failed to load!");
        }
        // True for 1.8 to 1.12 servers, and handed to every BlacklistMenu built here.
        checkVersion = MenuSelector.isValidVersion(main.getServerVersion());
        open = new ArrayList<>();
        unban = new ArrayList<>();
        slots = new HashMap<>();
        userSelects = new HashMap<>();
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Player user = (Player) event.getPlayer();
        if (open.contains(user)) {
            open.remove(user);
        }
        if (unban.contains(user)) {
            unban.remove(user);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Player user = (Player) event.getWhoClicked();
        Inventory inv = event.getInventory();
        if (open.contains(user)) {
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || !clicked.hasItemMeta()) {
                return;
            }
            String itemName = clicked.getItemMeta().getDisplayName();
            int currentSelect = userSelects.getOrDefault(user, 0);
            int slot = event.getSlot();
            if (itemName.equals(CacheConf.BLACKLIST_MENU_PREVIOUS)) {
                // Previous is ignored on page 0, so the stored page never goes below 0.
                if (currentSelect > 0) {
                    userSelects.put(user, currentSelect - 1);
                    open(user, inv, currentSelect - 1, false);
                }
                return;
            }
            if (itemName.equals(CacheConf.BLACKLIST_MENU_NEXT)) {
                userSelects.put(user, currentSelect + 1);
                open(user, inv, currentSelect + 1, false);
                return;
            }
            // Only slots below PAGE_SIZE hold blacklist entries; any other item there that is not
            // a navigation button does nothing.
            if (slot >= BlacklistMenu.PAGE_SIZE) {
                return;
            }
            // The wildcard permission also passes this check, as RandomUtils.hasPermission shows;
            // without either permission, only an access message is sent and the list stays open.
            if (randomUtils.hasPermission(user, "chronantivpn.blacklist.remove")) {
                inv.close();
                // page-relative slot to absolute index (45 entries per page)
                slot += currentSelect * BlacklistMenu.PAGE_SIZE;
                // For example, with 45 entries per page, slot 3 on page 2 becomes index 93, and
                // that index is kept in slots for the confirm step.
                new BlacklistMenu(checkVersion).unban(user, slot);
                slots.put(user, slot);
            } else {
                randomUtils.sendUser(user, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.blacklist.remove"), false);
            }
        }
        if (unban.contains(user)) {
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || !clicked.hasItemMeta()) {
                return;
            }
            String itemName = clicked.getItemMeta().getDisplayName();
            // The index saved in the list view picks which blacklisted name this screen is about;
            // without it the player is told and sent back to page 0.
            Integer slot = slots.get(user);
            if (slot != null) {
                String username = BlacklistMenu.usernames.get(slot);
                if (username != null) {
                    // The confirm button is recognised by its configured name with this username
                    // filled in, so a button for another name does not match.
                    if (itemName.equals(CacheConf.UNBLACKLIST_MENU_UNBLACKLIST_ITEM_NAME.replace("%username%", username))) {
                        // The result arrives through the callback, scheduled synchronously, which
                        // reports success or failure and then reopens page 0 with the page reset.
                        userdataClear(createUserdata.getUserdata(), username, blacklist -> {
                            if (blacklist) {
                                randomUtils.sendUser(user, CacheConf.MENU_UNBLACKLIST_SUCCESSFULLY.replace("%username%", username), false);
                            } else {
                                randomUtils.sendUser(user, CacheConf.MENU_UNBLACKLIST_UNSUCCESSFULLY.replace("%username%", username), false);
                            }
                            open(user, inv, 0, true);
                        }, true);
                    } else if (itemName.equals(CacheConf.UNBLACKLIST_MENU_BACK_ITEM_NAME)) {
                        open(user, inv, 0, true);
                    }
                } else {
                    randomUtils.sendUser(user, CacheConf.THE_USERNAME_CANNOT_BE_NULL, false);
                    open(user, inv, 0, true);
                }
            } else {
                randomUtils.sendUser(user, CacheConf.THE_SLOT_CANNOT_BE_NULL, false);
                open(user, inv, 0, true);
            }
        }
    }

    /**
     * Removes the name from the SQL database while it is connected, otherwise from the file
     * userdata in conf; the outcome goes to consumer and the return value is whatever the chosen
     * store returns.
     */
    private static boolean userdataClear(FileConfiguration conf, String username, Consumer<Boolean> consumer, boolean checkSynchronously) {
        return !sqlDatabase.checkDisconnect() ? sqlDatabase.removeBlacklist(username, consumer, checkSynchronously) : createUserdata.userdataClear(conf, username, consumer, checkSynchronously);
    }

    /**
     * Reloads the blacklist and its skins, then closes inv and opens a fresh menu on page select.
     * The reset runs as soon as the loads are started, without waiting for their callbacks.
     */
    private static void open(Player user, Inventory inv, int select, boolean reset) {
        getBlacklists(blacklisted -> {
            SkinFetcher.getBlacklistSkins(blacklisted, skins -> {
                inv.close();
                if (!new BlacklistMenu(blacklisted, skins, checkVersion).open(user, select, false)) {
                    return;
                }
            }, true);
        }, true);
        if (reset) {
            resetUserSelect(user);
        }
    }

    private static void resetUserSelect(Player user) {
        userSelects.put(user, 0);
    }

    /**
     * Reads the blacklist from SQL while connected, otherwise from the file userdata, and delivers
     * it to consumer.
     */
    private static boolean getBlacklists(Consumer<LinkedHashSet<Blacklist>> consumer, boolean checkSynchronously) {
        return !sqlDatabase.checkDisconnect() ? sqlDatabase.getBlacklists(consumer, checkSynchronously) : createUserdata.getBlacklists(consumer, checkSynchronously);
    }
}
