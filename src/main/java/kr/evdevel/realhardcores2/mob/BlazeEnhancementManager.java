/*
 * Lets each blaze in every loaded world, when off cooldown, mark the spot of a player within
 * reach, warn there with flames and sounds, then erupt a fire column that damages and ignites what
 * stands in it. tick must be called repeatedly from outside. Cooldowns are kept per blaze UUID in
 * milliseconds, and each attack runs as its own self-cancelling task.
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
import org.bukkit.entity.Blaze;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class BlazeEnhancementManager {

    private final JavaPlugin plugin;
    private final Map<UUID, Long> cooldownUntilMillis = new HashMap<>();

    public BlazeEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void tick() {
        Bukkit.getWorlds().forEach(world -> world.getEntitiesByClass(Blaze.class).forEach(this::tryFirePillar));
    }

    private void tryFirePillar(Blaze blaze) {
        if (!blaze.isValid() || blaze.isDead()) {
            return;
        }
        // A blaze missing from the map defaults to 0 and may attack at once.
        if (cooldownUntilMillis.getOrDefault(blaze.getUniqueId(), 0L) > System.currentTimeMillis()) {
            return;
        }

        // Target the first living player found within 20 blocks.
        Player target = blaze.getWorld().getPlayers().stream()
                .filter(player -> !player.isDead())
                .filter(player -> player.getLocation().distanceSquared(blaze.getLocation()) <= 400.0)
                .findFirst()
                .orElse(null);
        if (target == null) {
            return;
        }

        // At 50 ms per tick, the default 200 ticks is 10,000 ms, counted from the start of the
        // warning rather than from the eruption.
        cooldownUntilMillis.put(blaze.getUniqueId(), System.currentTimeMillis()
                + plugin.getConfig().getLong("mobs.blaze.fire-pillar.cooldown-ticks", 200L) * 50L);

        // The spot is copied once, so the pillar hits where the target stood and stepping away
        // during the warning escapes it.
        Location center = target.getLocation().clone();
        new BukkitRunnable() {
            int elapsed;

            @Override
            public void run() {
                // Runs every 5 ticks. With the default 40, warnings play at elapsed 0 to 35, eight
                // times, and the run at 40 erupts and cancels; the limit is reread on each run.
                if (elapsed >= plugin.getConfig().getInt("mobs.blaze.fire-pillar.warning-ticks", 40)) {
                    cancel();
                    erupt(center, blaze);
                    return;
                }

                drawFireCircle(center);
                playWarningSound(center, elapsed);
                elapsed += 5;
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }

    private void drawFireCircle(Location center) {
        for (int i = 0; i < 18; i++) {
            double angle = Math.PI * 2 * i / 18.0;
            center.getWorld().spawnParticle(
                    Particle.FLAME,
                    center.clone().add(Math.cos(angle) * 0.5, 0.08, Math.sin(angle) * 0.5),
                    1, 0.01, 0.01, 0.01, 0.0
            );
        }
    }

    private void playWarningSound(Location center, int elapsed) {
        // Pitch rises from 0.85 at 0 to 1.55 at 35, and with default timing the blaze sound joins
        // only at 30 and 35.
        float pitch = 0.85f + (elapsed * 0.02f);
        center.getWorld().playSound(center, Sound.BLOCK_FIRE_AMBIENT, SoundCategory.HOSTILE, 0.35f, pitch);
        center.getWorld().playSound(center, Sound.BLOCK_LAVA_POP, SoundCategory.HOSTILE, 0.25f, 1.2f + elapsed * 0.01f);
        if (elapsed >= 30) {
            center.getWorld().playSound(center, Sound.ENTITY_BLAZE_AMBIENT, SoundCategory.HOSTILE, 0.45f, 1.4f);
        }
    }

    private void erupt(Location center, Blaze blaze) {
        center.getWorld().playSound(center, Sound.ENTITY_BLAZE_SHOOT, SoundCategory.HOSTILE, 1.0f, 0.75f);
        for (double y = 0.0; y <= 2.0; y += 0.15) {
            center.getWorld().spawnParticle(Particle.FLAME, center.clone().add(0, y, 0), 5, 0.28, 0.03, 0.28, 0.04);
            center.getWorld().spawnParticle(Particle.LAVA, center.clone().add(0, y, 0), 1, 0.2, 0.02, 0.2, 0.0);
        }

        // The box is centered one block up with half-sizes 0.65, 1.4 and 0.65, so it reaches from
        // 0.4 below the spot to 2.4 above.
        for (Entity entity : center.getWorld().getNearbyEntities(center.clone().add(0, 1.0, 0), 0.65, 1.4, 0.65)) {
            if (entity instanceof LivingEntity living && living != blaze) {
                living.damage(plugin.getConfig().getDouble("mobs.blaze.fire-pillar.damage", 5.0), blaze);
                // Keeps a longer existing burn instead of cutting it to 60 ticks.
                living.setFireTicks(Math.max(living.getFireTicks(), 60));
            }
        }
    }
}
