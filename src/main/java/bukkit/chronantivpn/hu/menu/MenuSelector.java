/*
 * Opens the paged blacklist menu for a command sender, refusing on Folia and sending a notice when
 * the blacklist is empty. It loads the blacklist from SQL or file userdata and fetches the skins.
 * It then clears the sender's stored page and builds the menu on the requested page.
 */
package bukkit.chronantivpn.hu.menu;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.fetcher.SkinFetcher;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.util.LinkedHashSet;
import java.util.function.Consumer;

import mc.chronantivpn.hu.blacklist.Blacklist;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MenuSelector {

    private static final Main main;
    private static final RandomUtils randomUtils;
    private static final CreateUserdata createUserdata;
    private static final SQLDatabase sqlDatabase;
    private static final boolean checkFolia;
    private static final boolean checkVersion;
    static {
        if ((main = Main.getInstance()) == null || (randomUtils = main.getRandomUtils()) == null || (createUserdata = main.getCreateUserdata()) == null || (sqlDatabase = main.getSQLDatabase()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("MenuSelector class failed to load!");
        }
        checkFolia = Main.checkFolia();
        checkVersion = isValidVersion(main.getServerVersion());
    }

    /**
     * The sender is cast to Player when the menu is built, so a console or other non-player sender
     * fails with a ClassCastException at that point.
     */
    public static void open(CommandSender user, int select) {
        if (checkFolia) {
            randomUtils.sendUser(user, "§cError! §cFolia server is not functional!", false);
            return;
        }
        getBlacklists(blacklisted -> {
            if (blacklisted.isEmpty()) {
                randomUtils.sendUser(user, CacheConf.USERS_NOT_ON_BLACKLIST, false);
                return;
            }
            SkinFetcher.getBlacklistSkins(blacklisted, skins -> {
                // Clears any page left from an earlier visit, so LockMenu reads page 0 for this
                // player until they page again.
                LockMenu.userSelects.remove(user);
                new BlacklistMenu(randomUtils, blacklisted, skins, checkVersion).open((Player) user, select, true);
            }, true);
        }, true);
    }

    /**
     * Prefix match against 1.8 through 1.12: for example 1.12.2 matches 1.12 and returns true,
     * while 1.16.5 matches none and returns false.
     */
    static boolean isValidVersion(String currentVersion) {
        String[] allVersion = {"1.8", "1.9", "1.10", "1.11", "1.12"};
        for (String version : allVersion) {
            if (currentVersion.startsWith(version)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same choice as in LockMenu: file userdata when the database is disconnected, SQL otherwise.
     */
    private static boolean getBlacklists(Consumer<LinkedHashSet<Blacklist>> consumer, boolean checkSynchronously) {
        return sqlDatabase.checkDisconnect() ? createUserdata.getBlacklists(consumer, checkSynchronously) : sqlDatabase.getBlacklists(consumer, checkSynchronously);
    }
}
