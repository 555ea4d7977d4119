package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for the Bukkit class loader of one plugin jar: reads its plugin.yml and hands the
 * server, description, data folder and file to the JavaPlugin it creates.
 */
public final class PluginClassLoader extends URLClassLoader {
    final Server server;
    final PluginDescriptionFile description;
    final File file;

    public PluginClassLoader(Server server, File file, ClassLoader parent) throws IOException {
        super(new URL[]{file.toURI().toURL()}, parent);
        this.server = server;
        this.file = file;
        URL descriptionFile = findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IOException("No plugin.yml in " + file);
        }
        try (InputStream stream = descriptionFile.openStream()) {
            this.description = new PluginDescriptionFile(stream);
        }
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }
}
