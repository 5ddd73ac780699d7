// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private ClassLoader resourceLoader;
    private FileConfiguration config;
    private Logger logger;
    private boolean enabled;

    /**
     * Bukkit's constructor throws unless its own plugin class loader loaded the class, but this
     * one accepts any caller.
     */
    public JavaPlugin() {
    }

    /**
     * Host side: called by the loader before onEnable, as the server hands a plugin its description.
     */
    public final void init(String name, File dataFolder, ClassLoader resourceLoader) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.resourceLoader = resourceLoader;
        this.logger = Logger.getLogger(name);
    }

    /**
     * Host side: flips the enabled state and calls onEnable or onDisable.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public InputStream getResource(String filename) {
        return resourceLoader.getResourceAsStream(filename);
    }

    @Override
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            // Bukkit logs a failed copy and carries on, but this stub throws instead.
            throw new IllegalStateException("Could not save config.yml to " + file, e);
        }
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Only the file is read here, while Bukkit also sets the embedded config.yml as defaults.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
