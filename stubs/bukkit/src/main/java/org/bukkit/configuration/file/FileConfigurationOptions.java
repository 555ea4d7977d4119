package org.bukkit.configuration.file;

/** Stand-in for the Bukkit API type of this name: only the path separator. */
public class FileConfigurationOptions {
    private char pathSeparator = '.';

    public char pathSeparator() {
        return pathSeparator;
    }

    public FileConfigurationOptions pathSeparator(char value) {
        pathSeparator = value;
        return this;
    }
}
