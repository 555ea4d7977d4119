/*
 * start writes the settings with Admin, Viewer and Guest in the Usernames list, plus any pairs the
 * test adds, starts a server, gives Admin all permissions and Viewer only the menu permission, and
 * joins all three. The tests then open the blacklist menu through cmd lines, click slots, and
 * check the printed inventories, the messages, userdata.yml or the database table.
 */
package mc.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /blacklist menu and removal through it, from userdata.yml and from MariaDB. */
class MenuIT {
    /**
     * Printed when Admin opens the blacklist menu; awaiting it confirms the first page opened
     * again.
     */
    private static final String MENU = "Admin opens '§8Blacklist'";

    private static StandIn start(Path folder, String... settings) throws Exception {
        StandIn.services();
        // Two extra slots at the front hold the Usernames pair; the caller's pairs are copied
        // after them, so an empty call still patches the usernames.
        String[] replacements = new String[settings.length + 2];
        replacements[0] = "Usernames: []";
        replacements[1] = "Usernames: [Admin, Viewer, Guest]";
        System.arraycopy(settings, 0, replacements, 2, settings.length);
        StandIn.settings(folder, replacements);
        StandIn server = StandIn.server(folder, false);
        server.await("Server ready");
        server.type("perm Admin chronantivpn.*", "perm Viewer chronantivpn.blacklist.menu", "join Admin 14.0.4.4", "join Viewer 14.0.4.5", "join Guest 14.0.4.6");
        return server;
    }

    @Test
    void theMenuShowsPagesOf45AndRemovesAConfirmedPlayer(@TempDir Path folder) throws Exception {
        StringBuilder userdata = new StringBuilder("Alice: spam\nNobody: griefing\n");
        // Alice and Nobody plus Player3 to Player47 make 47 entries. Page one holds 45 of them in
        // slots 0 to 44, ending with Player45; page two holds Player46 and Player47 in slots 0 and
        // 1.
        for (int i = 3; i <= 47; i++) {
            userdata.append("Player").append(i).append(": reason ").append(i).append('\n');
        }
        StandIn.write(folder, "plugins/Security/userdata.yml", userdata.toString());
        try (StandIn server = start(folder)) {
            // Guest has no permission, so only the message is expected for Guest, while Admin's
            // menu shows a next-page button in slot 53.
            server.type("cmd Guest blacklist", "cmd Admin blacklist");
            server.await("Guest <- §cYou need the chronantivpn.blacklist.menu permission.");
            String page = server.await("slot 53: §aNext page");
            assertTrue(page.contains(MENU + "\n  slot 0: §eAlice | lore [§7Reason: §fspam, §7Click to remove Alice] | owner Alice\n"
                    + "  slot 1: §eNobody | lore [§7Reason: §fgriefing, §7Click to remove Nobody] | owner MHF_Question\n"), page);
            // The 46th entry must not spill into slot 45 of the first page.
            assertTrue(page.contains("slot 44: §ePlayer45 |") && !page.contains("slot 45:"), page);

            server.type("click Admin 53");
            page = server.await("slot 45: §aPrevious page");
            // The last page has a previous-page button in slot 45 but nothing in slot 53.
            assertTrue(page.contains("slot 1: §ePlayer47 |") && !page.contains("slot 2:") && !page.contains("slot 53:"), page);

            server.type("click Admin 0");
            // The confirmation menu has Remove in slot 21 and Back in slot 23; Back returns to the
            // first page, so the test moves to page two again before removing.
            server.await("Admin opens '§8Remove from the blacklist?'\n  slot 21: §aRemove Player46 | lore null\n  slot 23: §cBack");
            server.type("click Admin 23");
            server.await(MENU);
            server.type("click Admin 53");
            server.await("slot 45: §aPrevious page");
            server.type("click Admin 0");
            server.await("slot 21: §aRemove Player46");
            server.type("click Admin 21");
            server.await("Admin <- §aPlayer46 was taken off the blacklist.");
            server.await(MENU);
            // The removal is checked in the file itself, not only in the chat message.
            assertFalse(StandIn.read(folder, "plugins/Security/userdata.yml").contains("Player46"));

            // Viewer can open the menu, but a click on an entry is refused without the remove
            // permission.
            server.type("cmd Viewer blacklist");
            server.await("Viewer opens '§8Blacklist'");
            server.type("click Viewer 0");
            server.await("Viewer <- §cYou need the chronantivpn.blacklist.remove permission.");
        }
    }

    @Test
    void withoutTheDatabaseTheEmptyUserdataFileOpensNoMenu(@TempDir Path folder) throws Exception {
        // Port 1 makes the connection fail, so the plugin uses the userdata file, which no test
        // step has filled, and no menu opens.
        try (StandIn server = start(folder, "Hostname: ''", "Hostname: '127.0.0.1'", "Port: '3306'", "Port: '1'")) {
            assertTrue(server.shows("Failed to connect to the database, the userdata file is used"));
            server.type("cmd Admin blacklist");
            server.await("Admin <- §7Nobody is on the blacklist.");
            assertFalse(server.shows("Admin opens"));
        }
    }

    @Test
    void withTheDatabaseTheMenuReadsAndRemovesRows(@TempDir Path folder) throws Exception {
        // The test connects as root to the local test database and prepares the same table the
        // plugin creates: emptied, then two rows added.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS blacklist (username VARCHAR(64) NOT NULL PRIMARY KEY, reason TEXT)");
            statement.executeUpdate("DELETE FROM blacklist");
            statement.executeUpdate("INSERT INTO blacklist VALUES ('Bob', 'spam'), ('Carol', 'griefing')");
            // Points the plugin at the same host and at the test database, so it reads the rows
            // added above.
            try (StandIn server = start(folder, "Hostname: ''", "Hostname: '127.0.0.1'", "Database: 'minecraft'", "Database: 'test'")) {
                server.type("cmd Admin blacklist");
                // Bob is in slot 0 and Carol in slot 1, in the order of the plugin's query.
                server.await("slot 1: §eCarol | lore [§7Reason: §fgriefing, §7Click to remove Carol] | owner Carol");
                server.type("click Admin 0");
                server.await("slot 21: §aRemove Bob");
                server.type("click Admin 21");
                server.await("Admin <- §aBob was taken off the blacklist.");
                // GROUP_CONCAT joins the remaining names into one string, so "Carol" alone proves
                // only Bob's row was deleted.
                try (ResultSet rows = statement.executeQuery("SELECT GROUP_CONCAT(username) FROM blacklist")) {
                    rows.next();
                    assertEquals("Carol", rows.getString(1));
                }
            }
        }
    }
}
