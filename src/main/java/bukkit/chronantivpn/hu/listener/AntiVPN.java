/*
 * Runs a VPN check on every player join and, when the BungeeCord option is off, first starts an
 * update check for players holding the wildcard permission. The constructor takes its
 * collaborators from the main instance and shuts the plugin down if any is missing. It reads the
 * BungeeCord flag once, so a later config change does not reach a listener that already exists.
 */
package bukkit.chronantivpn.hu.listener;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.kick.KickMethods;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import folia.chronantivpn.hu.FoliaPlatformUtils;

import mc.chronantivpn.hu.checker.UpdateChecker;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class AntiVPN implements Listener {

    private final KickMethods kickMethods;
    private final CreateConf createConf;
    private final UpdateChecker updateChecker;
    private final boolean CHECK_BUNGEECORD;

    public AntiVPN(Main main) {
        if (main == null || (this.kickMethods = main.getKickMethods()) == null || (this.createConf = main.getCreateConf()) == null || (this.updateChecker = main.getUpdateChecker()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("AntiVPN class failed to load!");
        }
        this.CHECK_BUNGEECORD = createConf.isCord(false);
    }

    @EventHandler
    public void onServerJoinEvent(PlayerJoinEvent event) {
        Player user = event.getPlayer();
        if (!CHECK_BUNGEECORD && user.hasPermission("chronantivpn.*")) {
            updateChecker.getVersionChecker(user, FoliaPlatformUtils.getName(), 113659);
        }
        kickMethods.handleCheckAntiVPN(user, user.getName());
    }
}
