// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    File getDataFolder();

    FileConfiguration getConfig();

    void saveDefaultConfig();

    Logger getLogger();

    boolean isEnabled();

    void onEnable();

    void onDisable();
}
