/*
 * Speeds up spiders, turns some spider spawns into cave spiders, and lets spiders shoot cobweb
 * projectiles at a targeted player. tick() is meant to run periodically: it prunes expired
 * cooldowns, then for every Spider in every world applies the one-time speed boost and tries a web
 * shot. A shot spawns a cobweb BlockDisplay plus a task that runs every tick and moves it by a
 * fixed velocity. That task checks sampled points along the path for solid blocks and nearby
 * players. Hitting a player fills the player's feet and head spaces with cobweb. Cooldowns are
 * kept in memory by spider UUID, while the speed flag is stored in each spider's persistent data.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Spider;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class SpiderEnhancementManager implements Listener {
    private final JavaPlugin plugin;
    private final NamespacedKey enhancedKey;
    /**
     * Wall-clock time in milliseconds before which each spider may not shoot again.
     */
    private final Map<UUID, Long> cooldownUntilMillis = new HashMap<>();

    public SpiderEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.enhancedKey = new NamespacedKey(plugin, "enhanced_spider_family");
    }

    public void tick() {
        // Drops spent cooldowns, so spiders that died or despawned don't stay in the map.
        cooldownUntilMillis.values().removeIf(until -> until <= System.currentTimeMillis());
        // getEntitiesByClass(Spider.class) also returns cave spiders, because CaveSpider is a
        // Spider subtype.
        Bukkit.getWorlds().forEach(world -> world.getEntitiesByClass(Spider.class).forEach(spider -> {
            enhanceIfNeeded(spider);
            tryShootWeb(spider);
        }));
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Only plain SPIDER spawns are rerolled; the cave spider spawned below has type
        // CAVE_SPIDER, so it can't be swapped again.
        if (event.getEntity().getType() == EntityType.SPIDER
            && ThreadLocalRandom.current().nextDouble() < plugin.getConfig().getDouble("mobs.spider-family.cave-spider-spawn-chance", 0.20D)) {
            // Cancels the original spawn and spawns a cave spider at the same location. With the
            // default 0.20, about one plain spider spawn in five is replaced.
            event.setCancelled(true);
            event.getLocation().getWorld().spawnEntity(event.getLocation(), EntityType.CAVE_SPIDER);
            return;
        }
        // Also matches cave spiders, so they get the speed boost too.
        if (event.getEntity() instanceof Spider spider) {
            enhanceIfNeeded(spider);
        }
    }

    private void enhanceIfNeeded(Spider spider) {
        if (spider.getPersistentDataContainer().has(enhancedKey, PersistentDataType.BYTE)) {
            return;
        }
        MobUtil.multiplyAttribute(spider, Attribute.MOVEMENT_SPEED, plugin.getConfig().getDouble("mobs.spider-family.speed-multiplier", 1.5D));
        spider.getPersistentDataContainer().set(enhancedKey, PersistentDataType.BYTE, (byte) 1);
    }

    private void tryShootWeb(Spider spider) {
        // Skips spiders that were removed or died earlier in the same scan.
        if (!spider.isValid() || spider.isDead()) {
            return;
        }
        // A spider with no entry defaults to 0 and is ready to shoot. After a shot, the default
        // 100 ticks block it for 5000 ms.
        if (cooldownUntilMillis.getOrDefault(spider.getUniqueId(), 0L) > System.currentTimeMillis()) {
            return;
        }
        LivingEntity target = spider.getTarget();
        // Accepts only a player target in the spider's own world. This also keeps the distance
        // call below from comparing locations in different worlds, which Bukkit rejects with an
        // exception.
        if (!(target instanceof Player player) || player.getWorld() != spider.getWorld()) {
            return;
        }
        double range = plugin.getConfig().getDouble("mobs.spider-family.web-shot.range", 14.0D);
        // Compares squared values to avoid a square root; with a range of 14, anything beyond 196
        // squared blocks is out of range.
        if (player.getLocation().distanceSquared(spider.getLocation()) > range * range) {
            return;
        }

        // A unit vector from eye to eye, scaled so that the velocity's length equals the shot
        // speed, 0.65 blocks per tick by default.
        Vector velocity = player.getEyeLocation().toVector().subtract(spider.getEyeLocation().toVector()).normalize()
            .multiply(plugin.getConfig().getDouble("mobs.spider-family.web-shot.speed", 0.65D));
        launchWebBlock(spider, velocity);
        spider.getWorld().spawnParticle(Particle.ITEM_COBWEB, spider.getEyeLocation(), 8, 0.2, 0.2, 0.2, 0.02);
        spider.getWorld().playSound(spider.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, SoundCategory.HOSTILE, 0.8F, 1.45F);
        // Cooldown is configured in ticks; one tick is 50 ms
        cooldownUntilMillis.put(spider.getUniqueId(), System.currentTimeMillis()
            + plugin.getConfig().getLong("mobs.spider-family.web-shot.cooldown-ticks", 100L) * 50L);
    }

    private void launchWebBlock(Spider spider, Vector velocity) {
        // Starts the projectile 0.6 blocks ahead of the spider's eyes, along the shot direction.
        Location start = spider.getEyeLocation().add(velocity.clone().normalize().multiply(0.6));
        BlockDisplay web = spider.getWorld().spawn(start, BlockDisplay.class, display -> {
            display.setBlock(Material.COBWEB.createBlockData());
            // A teleport duration of 1 makes the display interpolate over one tick between the
            // per-tick teleports below.
            display.setTeleportDuration(1);
        });
        new BukkitRunnable() {
            // Compared before it is incremented, so the projectile moves on 41 runs and is removed
            // on the 42nd (about two seconds at one run per tick).
            private int livedTicks;
            private Location position = start.clone();

            @Override
            public void run() {
                // Also ends the shot and removes the display if the spider dies or unloads while
                // the web is in flight.
                if (!web.isValid() || !spider.isValid() || spider.isDead() || livedTicks++ > 40) {
                    web.remove();
                    cancel();
                    return;
                }
                Location next = position.clone().add(velocity);
                // Check several points along this tick's path so fast shots don't skip through blocks or players
                int samples = Math.max(2, (int) Math.ceil(velocity.length() / 0.2D));
                for (int i = 1; i <= samples; i++) {
                    // Samples at i/samples of this tick's step, so the last one falls exactly on
                    // next. The starting point is not checked again because it was the previous
                    // run's last sample.
                    Location sample = position.clone().add(velocity.clone().multiply((double) i / samples));
                    web.getWorld().spawnParticle(Particle.ITEM_COBWEB, sample, 1, 0.03, 0.03, 0.03, 0.004);
                    // Any non-passable block ends the shot without placing webs.
                    if (!sample.getBlock().isPassable()) {
                        web.remove();
                        cancel();
                        return;
                    }
                    // Uses a box with 0.45-block half-extents around each sample. Living entities
                    // other than players and the shooter are passed through.
                    for (LivingEntity living : sample.getWorld().getNearbyLivingEntities(sample, 0.45, 0.45, 0.45)) {
                        if (living.getUniqueId().equals(spider.getUniqueId())) {
                            continue;
                        }
                        if (living instanceof Player player) {
                            // On a player hit, places the webs, plays the effects, then removes
                            // the display and stops the task.
                            placeWebColumn(player);
                            player.getWorld().spawnParticle(Particle.ITEM_COBWEB, player.getLocation().add(0, 1, 0), 20, 0.35, 0.6, 0.35, 0.04);
                            player.getWorld().playSound(player.getLocation(), Sound.BLOCK_COBWEB_PLACE, SoundCategory.HOSTILE, 0.9F, 1.15F);
                            web.remove();
                            cancel();
                            return;
                        }
                    }
                }
                // The projectile advances only after every sample is clear; next is the same point
                // as the last sample.
                position = next;
                web.teleport(position);
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void placeWebColumn(Player player) {
        for (int y = 0; y < 2; y++) {
            // y = 0 is the block at the player's feet and y = 1 the block above it.
            Block block = player.getLocation().getBlock().getRelative(0, y, 0);
            // Only air-type blocks become cobweb; solid blocks and liquids in those spaces are
            // left unchanged.
            if (block.getType().isAir() || block.getType() == Material.CAVE_AIR) {
                block.setType(Material.COBWEB);
            }
        }
    }
}
