/*
 * On each tick() call, turns stone-type blocks near deep online players into their infested
 * variants and marks each change with block particles and a silverfish sound. A player qualifies
 * only below a configured height and after passing a random chance roll. findConvertibleBlock then
 * probes random nearby blocks, and infestedVariant both decides whether a block can convert and
 * names its replacement. Config values are reread on every call, and no state is kept between
 * calls.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class UndergroundInfestationManager {

    private final JavaPlugin plugin;

    public UndergroundInfestationManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only players strictly above max-y (default -1) are skipped, so a player standing
            // exactly at y = -1 still qualifies.
            if (player.getLocation().getY() > plugin.getConfig().getDouble("mobs.underground-infestation.max-y", -1)) {
                continue;
            }
            // nextDouble returns a value in [0, 1), so a chance of 0.01 passes about once per
            // hundred calls per player, and a chance of 1 or more always passes.
            if (ThreadLocalRandom.current().nextDouble() > plugin.getConfig().getDouble("mobs.underground-infestation.chance-per-check", 0.01D)) {
                continue;
            }

            Block block = findConvertibleBlock(player);
            if (block == null) {
                continue;
            }

            // This is never null, because findConvertibleBlock only returns blocks whose type has
            // a mapping.
            Material infested = infestedVariant(block.getType());
            block.setType(infested);
            block.getWorld().spawnParticle(Particle.BLOCK, block.getLocation().add(0.5, 0.5, 0.5), 10, 0.25, 0.25, 0.25, 0.03, infested.createBlockData());
            block.getWorld().playSound(block.getLocation(), Sound.ENTITY_SILVERFISH_AMBIENT, SoundCategory.HOSTILE, 0.35F, 1.35F);
        }
    }

    private Block findConvertibleBlock(Player player) {
        int radius = plugin.getConfig().getInt("mobs.underground-infestation.radius", 6);
        Location base = player.getLocation();
        // Makes at most 16 probes, and one with no match leaves the player untouched this call.
        // With radius 6, the offsets span a 13 × 5 × 13 box around the player's block. radius must
        // be at least 0, since nextInt rejects a bound that is not above its origin.
        for (int i = 0; i < 16; i++) {
            Block block = base.getBlock().getRelative(
                    ThreadLocalRandom.current().nextInt(-radius, radius + 1),
                    ThreadLocalRandom.current().nextInt(-2, 3),
                    ThreadLocalRandom.current().nextInt(-radius, radius + 1)
            );
            if (infestedVariant(block.getType()) != null) {
                return block;
            }
        }
        return null;
    }

    /**
     * Returns null for any type outside the listed stone blocks, which makes that block
     * unconvertible.
     */
    private Material infestedVariant(Material material) {
        return switch (material) {
            case STONE -> Material.INFESTED_STONE;
            case COBBLESTONE -> Material.INFESTED_COBBLESTONE;
            case STONE_BRICKS -> Material.INFESTED_STONE_BRICKS;
            case MOSSY_STONE_BRICKS -> Material.INFESTED_MOSSY_STONE_BRICKS;
            case CRACKED_STONE_BRICKS -> Material.INFESTED_CRACKED_STONE_BRICKS;
            case CHISELED_STONE_BRICKS -> Material.INFESTED_CHISELED_STONE_BRICKS;
            case DEEPSLATE -> Material.INFESTED_DEEPSLATE;
            default -> null;
        };
    }

}
