/*
 * Spawns guardians in ocean biomes around online players on each tick call, by chance and up to a
 * cap per player. For each player it rolls the chance, checks the biome and counts nearby
 * guardians, then tries random spots until it finds a water block to spawn in.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class GuardianSpawnManager {

    private final JavaPlugin plugin;

    public GuardianSpawnManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Skips when the roll exceeds the chance, so the default of 0.08 lets about 8 percent
            // of checks through.
            if (ThreadLocalRandom.current().nextDouble() > plugin.getConfig().getDouble("mobs.guardian-natural-spawn.chance-per-check", 0.08)) {
                continue;
            }
            if (!isOcean(player.getLocation())) {
                continue;
            }
            // The count uses a cube of the same radius as the search, so with defaults no guardian
            // is added once two are within 18 blocks on each axis.
            if (nearbyGuardians(player) >= plugin.getConfig().getInt("mobs.guardian-natural-spawn.max-nearby", 2)) {
                continue;
            }

            Location location = findWaterLocation(player);
            if (location == null) {
                continue;
            }
            player.getWorld().spawnEntity(location, EntityType.GUARDIAN);
        }
    }

    private Location findWaterLocation(Player player) {
        int radius = plugin.getConfig().getInt("mobs.guardian-natural-spawn.radius", 18);
        // Makes twelve random tries, each over a square of side 2·radius+1 around the player, and
        // returns null if none lands in water.
        for (int i = 0; i < 12; i++) {
            int x = ThreadLocalRandom.current().nextInt(-radius, radius + 1);
            int z = ThreadLocalRandom.current().nextInt(-radius, radius + 1);
            int minY = Math.max(player.getWorld().getMinHeight() + 5, player.getLocation().getBlockY() - 8);
            int maxY = Math.min(player.getWorld().getMaxHeight() - 1, player.getLocation().getBlockY() + 5);
            // No valid height band when the player is far outside the world's height range.
            if (minY >= maxY) {
                return null;
            }
            // The upper bound is exclusive, so a player at y 62 gives y from 54 to 66, 8 below to
            // 4 above.
            int y = ThreadLocalRandom.current().nextInt(minY, maxY);
            Location location = player.getLocation().add(x, 0, z);
            location.setY(y);
            if (location.getBlock().getType() == Material.WATER) {
                return location.getBlock().getLocation().add(0.5, 0, 0.5);
            }
        }
        return null;
    }

    private int nearbyGuardians(Player player) {
        int radius = plugin.getConfig().getInt("mobs.guardian-natural-spawn.radius", 18);
        return (int) player.getNearbyEntities(radius, radius, radius).stream()
                .filter(entity -> entity instanceof Guardian)
                .count();
    }

    private boolean isOcean(Location location) {
        Biome biome = location.getBlock().getBiome();
        String key = biome.getKey().getKey();
        // Matches any biome key containing the text ocean, so deep, warm, frozen and other ocean
        // variants all count.
        return key.contains("ocean");
    }
}
