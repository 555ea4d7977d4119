package org.bukkit.configuration;

/** Stand-in for the Bukkit API type of this name: a file that is not a valid configuration. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
