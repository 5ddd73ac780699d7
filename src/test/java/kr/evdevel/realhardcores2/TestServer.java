/*
 * Builds a one-world server for plugin tests. start makes the host and a world, lays a floor, and
 * loads the plugin from the test class loader. It then writes config.yml into the plugin's data
 * folder and only after that enables the plugin, so the plugin can read that file when it is
 * enabled. The returned object keeps the host, plugin and world, which the tests use to tick, join
 * players and spawn entities.
 */
package kr.evdevel.realhardcores2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import standin.Host;
import standin.WorldImpl;

/**
 * Starts the stand-in host, writes the given config.yml lines into the plugin's data folder, then
 * loads the plugin through its plugin.yml and enables it, as the README's start does.
 */
public final class TestServer {
    public final Host host;
    public final JavaPlugin plugin;
    public final WorldImpl world;

    private TestServer(Host host, JavaPlugin plugin, WorldImpl world) {
        this.host = host;
        this.plugin = plugin;
        this.world = world;
    }

    public static TestServer start(File directory, World.Environment environment, String config) throws IOException {
        Host host = Host.start(directory);
        WorldImpl world = host.createWorld("world", environment);
        // A solid layer at y 63 between corners -24 and 24 on x and z gives players placed at y 64
        // ground to stand on. End worlds get end stone and other worlds get stone.
        world.fill(-24, 63, -24, 24, 63, 24, environment == World.Environment.THE_END ? Material.END_STONE : Material.STONE);
        JavaPlugin plugin = host.loadPlugin(TestServer.class.getClassLoader());
        if (config != null) {
            Files.createDirectories(plugin.getDataFolder().toPath());
            Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), config);
        }
        host.enable(plugin);
        return new TestServer(host, plugin, world);
    }

    public static TestServer start(File directory) throws IOException {
        return start(directory, World.Environment.NORMAL, null);
    }

    public Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
