package org.bukkit.configuration;

import java.util.Set;

/** Stand-in for the Bukkit API type of this name: only the members the plugin calls. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    boolean isSet(String path);

    Object get(String path);

    void set(String path, Object value);

    String getString(String path);

    boolean isString(String path);

    boolean getBoolean(String path, boolean def);
}
