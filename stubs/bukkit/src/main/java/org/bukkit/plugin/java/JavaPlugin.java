package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for the Bukkit API type of this name. As on a real server, everything is set in the
 * constructor from the loader, so a subclass may read it in its own field initialisers.
 */
public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File file;
    private final File dataFolder;
    private boolean enabled;

    public JavaPlugin() {
        // A class not loaded by PluginClassLoader fails here with ClassCastException, where Bukkit
        // throws IllegalStateException.
        PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
        this.server = loader.server;
        this.description = loader.description;
        this.file = loader.file;
        this.dataFolder = new File(file.getParentFile(), description.getName());
    }

    public final Server getServer() {
        return server;
    }

    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    protected final File getFile() {
        return file;
    }

    public final String getName() {
        return description.getName();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    /**
     * Passes the name as given, without Bukkit's lower-casing, its retry with the plugin-name
     * prefix or its check that the command belongs to this plugin.
     */
    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
