package bukkit.chronantivpn.hu.fetcher;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;

import mc.chronantivpn.hu.blacklist.Blacklist;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.utils.CustomMap;

/**
 * Finds the skull owner of each blacklisted player: the name as Mojang spells it, or the
 * Default-skin where Mojang does not know the name or the lookup fails.
 */
public class SkinFetcher {
    private static final RandomUtils randomUtils;
    private static final JsonFetcher jsonFetcher;
    /**
     * Only names that were found are stored, so misses are looked up again on every open.
     */
    private static final CustomMap<String, String> skins = new CustomMap<>();
    static {
        Main main;
        // Runs on the first use of the class, so Main must already hold its helpers. Otherwise the
        // plugin is disabled and class initialisation fails.
        if ((main = Main.getInstance()) == null || (randomUtils = main.getRandomUtils()) == null || (jsonFetcher = main.getJsonFetcher()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("SkinFetcher class failed to load!");
        }
    }

    /**
     * Off the main thread; the owners reach the consumer in the order of the entries.
     */
    public static boolean getBlacklistSkins(LinkedHashSet<Blacklist> blacklisted, Consumer<List<String>> consumer, boolean checkSynchronously) {
        return randomUtils.runTaskAsynchronously(() -> {
            List<String> owners = new ArrayList<>();
            for (Blacklist blacklist : blacklisted) {
                // Owner i belongs to entry i. BlacklistMenu relies on this through skins.get(i).
                owners.add(getSkin(blacklist.getUsername()));
            }
            randomUtils.callback(consumer, owners, checkSynchronously);
        });
    }

    private static String getSkin(String username) {
        String skin = skins.get(username);
        if (skin == null) {
            // This is a blocking HTTP call, one for each uncached name, which is why
            // getBlacklistSkins runs off the main thread.
            JsonObject json = jsonFetcher.getJson("https://api.mojang.com/users/profiles/minecraft/" + username);
            JsonElement name = json != null ? json.get("name") : null;
            if (name == null) {
                // Not stored, so a later open tries the lookup again.
                return CacheConf.DEFAULT_SKIN;
            }
            skin = name.getAsString();
            skins.store(username, skin);
        }
        return skin;
    }
}
