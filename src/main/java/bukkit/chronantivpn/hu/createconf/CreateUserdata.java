package bukkit.chronantivpn.hu.createconf;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.function.Consumer;

import mc.chronantivpn.hu.blacklist.Blacklist;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The blacklist in userdata.yml in the data folder, used while no database is connected: one key a
 * player, the username, whose value is the reason. Results reach the consumer through the
 * RandomUtils callback.
 */
public class CreateUserdata {
    /**
     * The same path goes to createConf and to saveConf, so creation and every save address one
     * file.
     */
    private static final String FILE_PATH = "/userdata.yml";
    private final RandomUtils randomUtils;
    private final CreateConf createConf;
    private final FileConfiguration userdata;

    public CreateUserdata(Main main) {
        // randomUtils is set before load runs, because load reports failures through it. Any
        // missing helper, a failed create or an unreadable file disables the plugin and throws, so
        // no instance has a null field.
        if (main == null || (randomUtils = main.getRandomUtils()) == null || (createConf = main.getCreateConf()) == null
                || !createConf.createConf(null, FILE_PATH, false) || (userdata = load(new File(main.DATA_FOLDER, FILE_PATH))) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("CreateUserdata class failed to load!");
        }
    }

    /**
     * Paths split on a line break, which no username holds, so each username is one key, a dot
     * included. The separator is set before the file is read, because loading already splits keys.
     */
    private FileConfiguration load(File file) {
        YamlConfiguration conf = new YamlConfiguration();
        conf.options().pathSeparator('\n');
        try {
            conf.load(file);
            return conf;
        } catch (IOException | InvalidConfigurationException ex) {
            randomUtils.sendError("&cError! &cFailed to load the file: &5" + file.getPath(), ex, true);
            return null;
        }
    }

    public FileConfiguration getUserdata() {
        return userdata;
    }

    /**
     * The entries in file order.
     */
    public boolean getBlacklists(Consumer<LinkedHashSet<Blacklist>> consumer, boolean checkSynchronously) {
        LinkedHashSet<Blacklist> blacklisted = new LinkedHashSet<>();
        // Every read and write locks userdata, because callbacks and the join check run off the
        // main thread.
        synchronized (userdata) {
            for (String username : userdata.getKeys(false)) {
                blacklisted.add(new Blacklist(username, userdata.getString(username)));
            }
        }
        return randomUtils.callback(consumer, blacklisted, checkSynchronously);
    }

    public boolean checkBlacklist(String username, Consumer<Boolean> consumer, boolean checkSynchronously) {
        boolean blacklisted;
        synchronized (userdata) {
            // With the line-break separator, the whole username is looked up as one key.
            blacklisted = userdata.isSet(username);
        }
        return randomUtils.callback(consumer, blacklisted, checkSynchronously);
    }

    public boolean addBlacklist(String username, String reason, Consumer<Boolean> consumer, boolean checkSynchronously) {
        boolean saved;
        synchronized (userdata) {
            // An existing username is overwritten with the new reason.
            userdata.set(username, reason);
            // The result reports the save. When the save fails, the entry still stays in memory.
            saved = createConf.saveConf(FILE_PATH, userdata);
        }
        return randomUtils.callback(consumer, saved, checkSynchronously);
    }

    /**
     * Removes the user and saves; true when the user was there.
     */
    public boolean userdataClear(FileConfiguration conf, String username, Consumer<Boolean> consumer, boolean checkSynchronously) {
        boolean removed;
        // This locks the configuration passed in, which shares the other methods' lock only when
        // it is userdata.
        synchronized (conf) {
            removed = conf.isSet(username);
            if (removed) {
                conf.set(username, null);
                // True only when the user was present and the save succeeded.
                removed = createConf.saveConf(FILE_PATH, conf);
            }
        }
        return randomUtils.callback(consumer, removed, checkSynchronously);
    }
}
