/*
 * Each test edits the shipped antivpn.yml with StandIn.settings, starts the services process and a
 * server process in a temporary folder, and types join, quit, perm, cmd and click lines into the
 * server. It then waits for kick lines, staff notices, the webhook body or changes to
 * userdata.yml. Absences are checked with shows after the awaited lines, or after a fixed sleep
 * when there is nothing positive to wait for.
 */
package mc.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The join check, its notices, the update notice and Bedrock players, on the stand-in server. */
class JoinIT {
    /**
     * Printed between the player name and the reason. Bedrock players are expected without it
     * (".Phone kicked: " followed directly by the reason).
     */
    private static final String KICK = " kicked: §c§lSecurity §8» §f";

    @Test
    void eachRuleKicksWithItsTextAndIsReported(@TempDir Path folder) throws Exception {
        // The services output mark moves to the current end, so services.await below only matches
        // the webhook sent during this test.
        StandIn services = StandIn.services();
        // Pairs of old and new text: Automatic on, the country list in whitelist mode with US and
        // NL, Trusted as an allowed username, the server-hostname check on with an exact entry and
        // a "16.0." entry, and the webhook URL.
        StandIn.settings(folder, "Automatic: false", "Automatic: true", "Mode: BLACKLIST", "Mode: WHITELIST",
                "Isocode: []", "Isocode: [US, NL]", "Usernames: []", "Usernames: [Trusted]",
                "Server-hostname:\n    Enabled: false", "Server-hostname:\n    Enabled: true", "Blacklist: []", "Blacklist: ['15.0.0.9', '16.0.']",
                "Url: ''", "Url: 'http://127.0.0.1:8089/hook'");
        // Banned is on the blacklist in the file before the server starts.
        StandIn.write(folder, "plugins/Security/userdata.yml", "Banned: cheating\n");
        try (StandIn server = StandIn.server(folder, false)) {
            server.await("Server ready");
            server.type("perm Admin chronantivpn.notification", "join Admin 14.0.4.4", "join Near 14.0.8.9 15.0.0.90", "join Vpn 11.0.0.1", "join Proxy 12.0.0.1",
                    "join Pierre 13.0.0.1", "join Ranged 203.0.113.5", "join Banned 14.0.8.1", "join ab 14.0.8.2",
                    "join Hosted 14.0.8.3 15.0.0.9", "join Ranged2 14.0.8.4 16.0.3.3", "join Trusted 11.0.0.2");
            server.await("Vpn" + KICK + "§cPlease turn off your VPN to join this server.");
            server.await("Proxy" + KICK + "§cPlease turn off your proxy to join this server.");
            server.await("Pierre" + KICK + "§cPlayers from your country cannot join this server.");
            server.await("Ranged" + KICK + "§cYou are on the blacklist of this server.");
            server.await("Banned" + KICK + "§cYou are on the blacklist of this server.");
            server.await("ab" + KICK + "§cYour username is not valid.");
            server.await("Hosted" + KICK + "§cYou cannot join through this address.");
            server.await("Ranged2" + KICK + "§cYou cannot join through this address.");
            // Admin has the notification permission, so it receives the staff notice for the VPN
            // kick.
            server.await("Admin <- §eVpn §7was kicked: §cPlease turn off your VPN to join this server.");
            // The exact JSON the services process must receive at the webhook URL, with the
            // reason, player, address, country and server fields in this order.
            services.await("webhook: {\"embeds\":[{\"title\":\"A player was kicked\",\"fields\":[{\"name\":\"Reason\",\"value\":\"Please turn off your VPN to join this server.\"},"
                    + "{\"name\":\"Player\",\"value\":\"Vpn\"},{\"name\":\"Address\",\"value\":\"11.0.0.1\"},{\"name\":\"Country\",\"value\":\"NL\"},"
                    + "{\"name\":\"Server\",\"value\":\"Lobby\"}],\"footer\":{\"text\":\"Security\"}}]}");
            // Polled because userdata.yml may not exist yet; readQuietly gives empty text until it
            // can be read.
            server.await(() -> StandIn.readQuietly(folder, "plugins/Security/userdata.yml").contains("Ranged: §cYou are on the blacklist of this server."), "Ranged on the blacklist");
            // The VPN kick is not written to the blacklist file, unlike Ranged's blacklist kick.
            assertFalse(StandIn.readQuietly(folder, "plugins/Security/userdata.yml").contains("Vpn"));
            // The whitelisted username and the two players with allowed addresses must not have
            // been kicked.
            assertFalse(server.shows("Admin kicked") || server.shows("Trusted kicked") || server.shows("Near kicked"));
        }
    }

    @Test
    void aChangedAddressAndTooManyPlayersOnOneAddressAreKicked(@TempDir Path folder) throws Exception {
        StandIn.services();
        // Turns on the check for a changed address and lowers the limit of players per address to
        // one.
        StandIn.settings(folder, "  Address: false", "  Address: true", "Max-count: 3", "Max-count: 1");
        try (StandIn server = StandIn.server(folder, false)) {
            server.await("Server ready");
            server.type("perm Admin chronantivpn.notification", "join Admin 14.0.4.4", "join Mover 14.0.8.5", "join Twin 14.0.8.6");
            // Gives the first joins time to finish before Mover returns from another address.
            Thread.sleep(3000);
            server.type("quit Mover", "join Mover 14.0.8.7", "join Twin2 14.0.8.6");
            server.await("Mover" + KICK + "§cYour address changed since your last join.");
            server.await("Twin2" + KICK + "§cToo many players are online from your address.");
            server.await("Admin <- §eTwin2 §7was kicked: too many players from one address.");
            // Only the second player on the shared address is kicked; Twin keeps its place.
            assertFalse(server.shows("Twin kicked"));
        }
    }

    @Test
    void anOpenPortOnThePlayersAddressIsKicked(@TempDir Path folder) throws Exception {
        StandIn.services();
        // Port 0 gets a free port on loopback; the socket stays open for the whole test, so that
        // port is open on 127.0.0.1.
        try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Switches Localhost on and puts the open port into Sockets.
            StandIn.settings(folder, "Localhost: false", "Localhost: true", "Sockets: []", "Sockets: [" + open.getLocalPort() + "]");
            try (StandIn server = StandIn.server(folder, false)) {
                server.await("Server ready");
                server.type("join Local 127.0.0.1");
                server.await("Local" + KICK + "§cYour address has an open port that is not allowed.");
            }
        }
    }

    @Test
    void aPlayerWithAllPermissionsIsToldOfTheNewVersionUnlessBehindBungeeCord(@TempDir Path folder) throws Exception {
        StandIn.services();
        try (StandIn server = StandIn.server(folder, false)) {
            server.await("Server ready");
            server.type("perm Admin chronantivpn.*", "join Admin 14.0.4.4");
            // The services process reports a newer version, and the plugin tells the player with
            // all permissions.
            server.await("Admin <- §f §8» §fNew version: §ev9.9");
            assertTrue(server.shows("Admin <- §f §8» §fCurrent version: §ev3.4"));
            assertFalse(server.shows("Error!"));
        }
        // spigot.yml was written by the first server run. With bungeecord set to true, the second
        // run must print no version lines at all.
        StandIn.write(folder, "spigot.yml", StandIn.read(folder, "spigot.yml").replace("bungeecord: false", "bungeecord: true"));
        try (StandIn server = StandIn.server(folder, false)) {
            server.await("Server ready");
            server.type("perm Staff chronantivpn.*", "join Staff 14.0.0.2");
            // Nothing positive to await, so a pause gives any version notice time to appear before
            // the check.
            Thread.sleep(3000);
            assertFalse(server.shows("version"));
        }
    }

    @Test
    void bedrockPlayersAreNamedWithoutThePrefixAndGetTheBareReason(@TempDir Path folder) throws Exception {
        StandIn.services();
        // Sets "." as the username prefix in the floodgate config, so names starting with a dot
        // are handled as Bedrock players.
        StandIn.write(folder, "plugins/floodgate/config.yml", "username-prefix: '.'\n");
        StandIn.settings(folder, "Automatic: false", "Automatic: true", "Server-hostname:\n    Enabled: false", "Server-hostname:\n    Enabled: true",
                "Blacklist: []", "Blacklist: ['15.0.0.9']");
        String hosted = "§cYou cannot join through this address.";
        try (StandIn server = StandIn.server(folder, false)) {
            server.await("Server ready");
            server.type("join .Phone 11.0.0.3", "join Desk 11.0.0.4", "join .Gus 14.0.0.25 15.0.0.9");
            // The Bedrock player's kick line has the bare reason without the KICK title, while
            // Desk, a Java player, gets the full text.
            server.await(".Phone kicked: §cPlease turn off your VPN to join this server.");
            server.await("Desk" + KICK + "§cPlease turn off your VPN to join this server.");
            // .Gus joined through a blacklisted hostname, and Automatic writes the player to
            // userdata.yml.
            server.await(() -> StandIn.readQuietly(folder, "plugins/Security/userdata.yml").contains(".Gus"), ".Gus on the blacklist");
            server.type("join .Hal 14.0.0.26 15.0.0.9");
            server.await(() -> StandIn.readQuietly(folder, "plugins/Security/userdata.yml").contains(".Hal"), ".Hal on the blacklist");

            // The prefix's dot is part of the key: each Bedrock player is an entry of their own.
            server.type("perm Opal chronantivpn.*", "join Opal 14.0.1.1", "cmd Opal blacklist");
            // await returns everything printed since the typed lines, so the whole menu can be
            // checked for .Gus in slot 0.
            String menu = server.await("slot 1: §e.Hal | lore [§7Reason: §f" + hosted + ", §7Click to remove .Hal]");
            assertTrue(menu.contains("slot 0: §e.Gus | lore [§7Reason: §f" + hosted + ", §7Click to remove .Gus]"), menu);
            server.type("click Opal 1");
            server.await("slot 21: §aRemove .Hal");
            server.type("click Opal 21");
            server.await("Opal <- §a.Hal was taken off the blacklist.");
            // After .Hal is removed, only .Gus's line is left in the file.
            assertEquals(".Gus: " + hosted + "\n", StandIn.read(folder, "plugins/Security/userdata.yml"));
        }
        // A restart shows that the file entries persist: .Hal, no longer listed, joins without a
        // hostname and stays, while .Gus is kicked from the blacklist alone.
        try (StandIn server = StandIn.server(folder, false)) {
            server.await("Server ready");
            server.type("join .Hal 14.0.0.26", "join .Gus 14.0.0.25");
            server.await(".Gus kicked: §cYou are on the blacklist of this server.");
            Thread.sleep(3000);
            assertFalse(server.shows(".Hal kicked"));
        }
    }
}
