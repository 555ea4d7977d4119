package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** Stand-in for the Bukkit API type of this name: YAML read and written through snakeyaml. */
public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toMap());
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        try {
            Object values = new Yaml().load(contents);
            // A document whose top level is not a map, such as a bare list, loads as nothing here,
            // whereas Bukkit throws InvalidConfigurationException.
            if (values instanceof Map) {
                ((Map<?, ?>) values).forEach((key, value) -> set(String.valueOf(key), value));
            }
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException(ex);
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.load(file);
            } catch (IOException | InvalidConfigurationException ex) {
                Logger.getLogger("").severe("Cannot load " + file + ": " + ex.getMessage());
            }
        }
        return config;
    }
}
