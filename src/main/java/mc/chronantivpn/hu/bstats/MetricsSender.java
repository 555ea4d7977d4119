/*
 * Reads, or first creates, the bStats config shared in the plugins folder when constructed. start
 * schedules submit once, and each submit posts the metrics JSON and then schedules the next run,
 * forming a chain.
 */
package mc.chronantivpn.hu.bstats;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Sends MetricsBukkit's JSON to bStats a minute after start and then every 30 minutes, with the
 * server's id from plugins/bStats/config.yml; nothing is sent while that file says enabled: false.
 */
public class MetricsSender {
    private final TaskUtils taskUtils;
    private final JsonFetcher jsonFetcher;
    private final boolean enabled;
    private final String serverUuid;

    public MetricsSender(Main main) {
        if (main == null || (taskUtils = main.getTaskUtils()) == null || (jsonFetcher = main.getJsonFetcher()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("MetricsSender class failed to load!");
        }
        // The parent of the data folder is the plugins folder, so every plugin there shares this
        // file.
        File file = new File(main.DATA_FOLDER.getParentFile(), "bStats/config.yml");
        FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
        // Only a missing file is written, with enabled true and a random server id; if saving
        // fails, the values set here are still used for this run.
        if (!file.exists()) {
            conf.set("enabled", true);
            conf.set("serverUuid", UUID.randomUUID().toString());
            try {
                conf.save(file);
            } catch (IOException ex) {
                ConsoleUtils.sendError("&cError! &eThe file cannot be saved: &5" + file.getPath());
            }
        }
        // A missing key reads as true, so only an explicit false disables sending.
        enabled = conf.getBoolean("enabled", true);
        serverUuid = conf.getString("serverUuid");
    }

    public boolean start() {
        // Returns false without scheduling anything when sending is disabled.
        return enabled && taskUtils.runTaskLaterAsynchronously(this::submit, 60);
    }

    private void submit() {
        jsonFetcher.postJson("https://bStats.org/api/v2/data/bukkit", MetricsBukkit.getJson(serverUuid), true);
        // The next run is scheduled only after the post returns, so the interval is counted from
        // the end of each post.
        taskUtils.runTaskLaterAsynchronously(this::submit, 1800);
    }
}
