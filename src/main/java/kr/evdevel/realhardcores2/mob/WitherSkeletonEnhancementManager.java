/*
 * Gives wither skeletons a short breath attack that applies Wither to living entities along a line
 * toward the player they target. tick() is meant to run periodically and checks every wither
 * skeleton in every world. A skeleton that is off cooldown and targeting a player in its own world
 * starts a cooldown and a repeating task. That task runs for the configured duration, re-aims from
 * the skeleton's eyes to the target's eyes on each run, and checks points out to 3 blocks for
 * entities to hit. Cooldowns are held in memory by UUID.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class WitherSkeletonEnhancementManager {
    private final JavaPlugin plugin;
    /**
     * Wall-clock time in milliseconds before which each skeleton may not breathe again.
     */
    private final Map<UUID, Long> cooldownUntilMillis = new HashMap<>();

    public WitherSkeletonEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void tick() {
        Bukkit.getWorlds().forEach(world -> world.getEntitiesByClass(WitherSkeleton.class).forEach(this::tryBreath));
    }

    private void tryBreath(WitherSkeleton skeleton) {
        // The default 200-tick cooldown is 10000 ms and starts when the breath starts, so with the
        // default 60-tick breath there are 140 ticks between breaths.
        if (cooldownUntilMillis.getOrDefault(skeleton.getUniqueId(), 0L) > System.currentTimeMillis()) {
            return;
        }
        LivingEntity target = skeleton.getTarget();
        if (!(target instanceof Player player) || player.getWorld() != skeleton.getWorld()) {
            return;
        }
        // Cooldown is configured in ticks; one tick is 50 ms
        cooldownUntilMillis.put(skeleton.getUniqueId(), System.currentTimeMillis()
            + plugin.getConfig().getLong("mobs.wither-skeleton.breath.cooldown-ticks", 200L) * 50L);
        // The cooldown is set before the task starts, so tick() calls during the breath can't
        // start a second task for the same skeleton.
        breatheForDuration(skeleton, player);
    }

    private void breatheForDuration(WitherSkeleton skeleton, Player target) {
        skeleton.getWorld().playSound(skeleton.getLocation(), Sound.ENTITY_WITHER_SHOOT, SoundCategory.HOSTILE, 0.55F, 1.5F);
        new BukkitRunnable() {
            private int elapsed;

            @Override
            public void run() {
                // The duration is read again on each run. With the default 60, elapsed takes the
                // values 0, 2, …, 58 (30 runs) and the task stops once it reaches 60. The task
                // also stops early if either side dies or unloads.
                if (!skeleton.isValid() || skeleton.isDead() || !target.isValid() || target.isDead()
                    || elapsed >= plugin.getConfig().getInt("mobs.wither-skeleton.breath.duration-ticks", 60)) {
                    cancel();
                    return;
                }
                // Re-aimed on each run, so the line follows a moving target.
                Vector direction = target.getEyeLocation().toVector().subtract(skeleton.getEyeLocation().toVector()).normalize();
                Location origin = skeleton.getEyeLocation();
                // Points from 0.4 to 2.9 blocks in steps of 0.25, which is 11 points, so only
                // entities within about 3 blocks of the skeleton's eyes are hit.
                for (double distance = 0.4D; distance <= 3.0D; distance += 0.25D) {
                    Location point = origin.clone().add(direction.clone().multiply(distance));
                    skeleton.getWorld().spawnParticle(Particle.SQUID_INK, point, 3, 0.10, 0.10, 0.10, 0.01);
                    skeleton.getWorld().spawnParticle(Particle.SMOKE, point, 1, 0.08, 0.08, 0.08, 0.01);
                    // Any living entity near a point is affected, not only the target, and an
                    // entity near several points gets the effect added once per point.
                    for (Entity entity : point.getWorld().getNearbyEntities(point, 0.35, 0.35, 0.35)) {
                        if (entity instanceof LivingEntity living && living != skeleton) {
                            // Converts the configured seconds to ticks (the default 5 s is 100
                            // ticks). Amplifier 0 is the lowest Wither level, and the three flags
                            // set ambient, particles and icon.
                            living.addPotionEffect(new PotionEffect(PotionEffectType.WITHER,
                                plugin.getConfig().getInt("mobs.wither-skeleton.breath.wither-seconds", 5) * 20, 0, true, true, true));
                        }
                    }
                }
                // elapsed is always even, so the sound plays on every fifth run (every 10 ticks),
                // starting with the first run.
                if (elapsed % 10 == 0) {
                    skeleton.getWorld().playSound(skeleton.getLocation(), Sound.ENTITY_WITHER_AMBIENT, SoundCategory.HOSTILE, 0.25F, 1.8F);
                }
                // The task runs every 2 ticks
                elapsed += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }
}
