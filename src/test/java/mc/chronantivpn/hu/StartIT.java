/*
 * Integration tests that start a server or proxy through StandIn in a temporary folder, type
 * console lines into it and wait for expected lines of its output. Each test holds its server or
 * proxy in try-with-resources, so it is closed even when an await or assertion fails. Files that
 * must be in place at startup, such as the settings or the plugin jar, are written before the
 * server or proxy is created.
 */
package mc.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts on Bukkit and Folia, the metrics, and the start on a BungeeCord proxy. */
class StartIT {

    @Test
    void firstStartWritesTheDefaultFilesAndRegistersTheCommand(@TempDir Path folder) throws Exception {
        try (StandIn server = StandIn.server(folder, false)) {
            server.await("Server ready");
            for (String file : new String[]{"antivpn.yml", "locale/en.yml", "customkick.yml", "userdata.yml"}) {
                assertTrue(Files.exists(folder.resolve("plugins/Security/" + file)), file);
            }
            // Compares the whole written antivpn.yml with the text at StandIn.SETTINGS, so any
            // difference in formatting, comments or key order fails the test.
            assertEquals(new String(Files.readAllBytes(StandIn.SETTINGS), "UTF-8"), StandIn.read(folder, "plugins/Security/antivpn.yml"));
            server.type("cmd console blacklist");
            server.await("console <- §cThis command is for players only.");
            assertFalse(server.shows("Disabling"));
        }
    }

    @Test
    void aMissingKeyIsReportedByNameAndThePluginShutsDown(@TempDir Path folder) throws Exception {
        StandIn.settings(folder, "  Max-count: 3\n", "");
        try (StandIn server = StandIn.server(folder, false)) {
            server.await("'Max-count'");
            server.await("Disabling Security");
        }
    }

    @Test
    void onFoliaTasksAndKicksGoThroughFolia(@TempDir Path folder) throws Exception {
        try (StandIn server = StandIn.server(folder, true)) {
            server.await("Server ready");
            server.type("join ab 14.0.8.8");
            // Expects the kick that carries a Component, not the plain-string one, in the only
            // test that passes true as the second argument of StandIn.server.
            server.await("ab kicked (component): §c§lSecurity §8» §f§cYour username is not valid.");
            assertFalse(server.shows("Disabling"));
        }
    }

    @Test
    void metricsAreSentToBStats(@TempDir Path folder) throws Exception {
        StandIn services = StandIn.services();
        try (StandIn server = StandIn.server(folder, false)) {
            server.await("Server ready");
            // Pulls the serverUuid value out of the written bStats config, so a line serverUuid:
            // abc gives abc, because the sent JSON must carry that same UUID.
            String uuid = StandIn.read(folder, "plugins/bStats/config.yml").replaceAll("(?s).*serverUuid: (\\S+).*", "$1");
            services.await("\"pluginVersion\":\"3.4\",\"id\":20750,\"customCharts\":[]},\"serverUUID\":\"" + uuid + "\"");
        }
    }

    @Test
    void theProxyStartsThePluginAndStopsIt(@TempDir Path folder) throws Exception {
        StandIn.plugin(folder);
        try (StandIn proxy = StandIn.proxy(folder)) {
            proxy.await("proxy ready");
            proxy.type("end");
            proxy.await("Disabled plugin Security");
            assertTrue(proxy.shows("Enabled plugin Security"));
            assertFalse(proxy.shows("Error!"));
        }
    }

    @Test
    void theProxyRefusesAJarOfTheWrongSize(@TempDir Path folder) throws Exception {
        // Bytes before a jar's first entry leave it readable, as in a self-extracting archive.
        Path jar = StandIn.plugin(folder);
        // Zero bytes fill 240 KiB minus the jar's size and the jar is appended after them, so the
        // file is exactly 245760 bytes. A 100000-byte jar gets 145760 zeros first, and a jar over
        // 245760 bytes makes the array size negative and throws.
        Files.write(jar, new byte[240 * 1024 - (int) Files.size(StandIn.JAR)]);
        Files.write(jar, Files.readAllBytes(StandIn.JAR), StandardOpenOption.APPEND);
        try (StandIn proxy = StandIn.proxy(folder)) {
            proxy.await("The plugin file has been changed");
            proxy.await("The plugin is turned off");
        }
    }
}
