import java.io.File;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import standin.Host;
import standin.PlayerImpl;
import standin.WorldImpl;

/**
 * Plays the server's part on the stand-in host: loads the plugin jar through its plugin.yml,
 * enables it, lets one player join, runs 10 seconds of ticks, prints what the player was shown
 * and disables the plugin.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        File serverDirectory = Files.createTempDirectory("realhardcores2-server").toFile();
        Host host = Host.start(serverDirectory);
        WorldImpl world = host.createWorld("world", World.Environment.NORMAL);
        world.fill(-16, 63, -16, 16, 63, 16, Material.GRASS_BLOCK);

        JavaPlugin plugin = host.loadPlugin(new File(args[0]));
        host.enable(plugin);
        PlayerImpl player = host.join("Steve", new Location(world, 0.5, 64, 0.5));
        host.tick(200);

        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        System.out.println("Action bar: " + plain.serialize(player.getLastActionBar()));
        player.getMessages().forEach(line -> System.out.println("Chat: " + plain.serialize(line)));
        host.shutdown();
        System.out.println("Config written to " + new File(plugin.getDataFolder(), "config.yml"));
    }
}
