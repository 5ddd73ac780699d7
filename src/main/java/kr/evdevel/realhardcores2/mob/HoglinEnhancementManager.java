/*
 * Makes hoglins and zoglins stop, wind up and then lunge sideways-flat at a nearby player. tick
 * scans the living entities of every world and hands each hoglin or zoglin to tryCharge. tryCharge
 * starts a cooldown for that mob, turns its AI off and schedules a four-step wind-up. The last
 * step turns the AI back on, launches the mob and starts a short ground trail through
 * trailChargeParticles. The cooldown map is the only state kept between calls; an entry simply
 * stops blocking once its time has passed.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Hoglin;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zoglin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class HoglinEnhancementManager {
    private final JavaPlugin plugin;
    /**
     * Epoch millis, keyed by mob UUID, before which that mob may not start another charge; a
     * missing entry reads as 0, meaning ready.
     */
    private final Map<UUID, Long> cooldownUntilMillis = new HashMap<>();

    public HoglinEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void tick() {
        Bukkit.getWorlds().forEach(world -> world.getLivingEntities().forEach(entity -> {
            if (entity instanceof Hoglin || entity instanceof Zoglin) {
                tryCharge(entity);
            }
        }));
    }

    private void tryCharge(LivingEntity entity) {
        // Mobs in the air are skipped, so a charge only ever starts from the ground.
        if (cooldownUntilMillis.getOrDefault(entity.getUniqueId(), 0L) > System.currentTimeMillis() || !entity.isOnGround()) {
            return;
        }

        // Takes the first living player in the mob's world within 10 blocks, since 100 is the
        // squared distance; among several players the world's player order decides, not nearness.
        Player target = entity.getWorld().getPlayers().stream()
                .filter(player -> !player.isDead() && player.getLocation().distanceSquared(entity.getLocation()) <= 100)
                .findFirst()
                .orElse(null);
        if (target == null) {
            return;
        }

        // Cooldown is configured in ticks; one tick is 50 ms.
        cooldownUntilMillis.put(
                entity.getUniqueId(),
                System.currentTimeMillis() + plugin.getConfig().getLong("mobs.hoglin-family.charge.cooldown-ticks", 160L) * 50L
        );
        // AI stays off for the whole wind-up so the mob stands still, and every path that ends the
        // task below turns it back on.
        entity.setAI(false);

        // Runs at 0, 10, 20 and 30 ticks, and elapsed reaches 40 on the fourth run, so the launch
        // comes about 30 ticks (1.5 s) after the wind-up starts, after four cloud-and-growl
        // bursts.
        new BukkitRunnable() {
            int elapsed;

            @Override
            public void run() {
                // A mob that turns invalid mid wind-up, e.g. when its chunk unloads, gets its AI
                // back too, so it isn't left frozen.
                if (!entity.isValid() || entity.isDead()) {
                    cancel();
                    entity.setAI(true);
                    return;
                }

                entity.getWorld().spawnParticle(Particle.CLOUD, entity.getEyeLocation(), 6, 0.2, 0.08, 0.2, 0.03);
                entity.getWorld().playSound(entity.getLocation(), Sound.ENTITY_HOGLIN_ANGRY, SoundCategory.HOSTILE, 0.5f, 0.75f);
                elapsed += 10;
                if (elapsed >= 40) {
                    cancel();
                    entity.setAI(true);
                    // Aims at where the player is at launch, not where they stood when the wind-up
                    // began; Y is zeroed so the push is flat before the small lift is added.
                    Vector direction = target.getLocation().toVector().subtract(entity.getLocation().toVector()).setY(0);
                    // Within 0.1 blocks of horizontal separation there is no usable direction to
                    // normalize, so the mob just resumes with no lunge.
                    if (direction.lengthSquared() > 0.01) {
                        // Horizontal speed 1.25 plus a 0.12 hop; for example, a target due east
                        // gives velocity (1.25, 0.12, 0).
                        entity.setVelocity(direction.normalize().multiply(1.25).setY(0.12));
                        entity.getWorld().spawnParticle(Particle.BLOCK, entity.getLocation(), 25, 0.55, 0.12, 0.55, 0.06, Material.NETHERRACK.createBlockData());
                        trailChargeParticles(entity);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 10L);
    }

    private void trailChargeParticles(LivingEntity entity) {
        new BukkitRunnable() {
            int elapsed;

            @Override
            public void run() {
                // elapsed grows by 2 per run, so ten bursts are drawn (elapsed 0 to 18) and the
                // eleventh run cancels, giving about 20 ticks of trail.
                if (!entity.isValid() || entity.isDead() || elapsed >= 20) {
                    cancel();
                    return;
                }

                entity.getWorld().spawnParticle(
                        Particle.BLOCK,
                        entity.getLocation().add(0, 0.08, 0),
                        12,
                        0.45,
                        0.05,
                        0.45,
                        0.04,
                        Material.NETHERRACK.createBlockData()
                );
                elapsed += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }
}
