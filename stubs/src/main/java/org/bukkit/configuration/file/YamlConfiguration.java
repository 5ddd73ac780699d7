// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /**
     * Reads the file with SnakeYAML; a missing file gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (!file.isFile()) {
            return configuration;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object loaded = new Yaml().load(reader);
            if (loaded instanceof Map<?, ?> map) {
                map.forEach((key, value) -> configuration.root.put(String.valueOf(key), value));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load " + file, e);
        }
        return configuration;
    }
}
