/*
 * Gives iron golems a delayed area attack: a ring of dirt appears under the golem's target, and
 * after a warning period a particle rose blooms there, hurting and poisoning the living entities
 * inside. tick passes every iron golem to tryFlowerAttack. That method checks cooldown, target and
 * range, starts the cooldown and hands a snapshot of the target's position to startFlowerAttack.
 * startFlowerAttack runs a repeating task that redraws the ring until the warning is over. bloom
 * then plays sounds, draws the rose through drawRose and its helpers, and applies damageTargets.
 * The cooldown map is the only state kept between calls; radius, height and damage are read from
 * the config each time they are used.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class IronGolemEnhancementManager {
    private final JavaPlugin plugin;
    /**
     * Epoch millis, keyed by golem UUID, until which that golem may not start another attack;
     * entries of golems seen invalid or dead are dropped.
     */
    private final Map<UUID, Long> cooldownUntilMillis = new HashMap<>();

    public IronGolemEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void tick() {
        Bukkit.getWorlds().forEach(world -> world.getEntitiesByClass(IronGolem.class)
                .forEach(this::tryFlowerAttack));
    }

    private void tryFlowerAttack(IronGolem golem) {
        if (!golem.isValid() || golem.isDead()) {
            cooldownUntilMillis.remove(golem.getUniqueId());
            return;
        }

        long now = System.currentTimeMillis();
        if (cooldownUntilMillis.getOrDefault(golem.getUniqueId(), 0L) > now) {
            return;
        }

        LivingEntity target = golem.getTarget();
        // Only the golem's current target counts, and only in the same world, because
        // Location.distanceSquared rejects locations in different worlds.
        if (target == null || !target.isValid() || target.isDead() || target.getWorld() != golem.getWorld()) {
            return;
        }

        double maxDistance = plugin.getConfig().getDouble("mobs.iron-golem.flower-attack.max-distance", 18.0);
        // Compared squared to avoid a square root: with the default 18 blocks, anything beyond 324
        // squared blocks is ignored.
        if (target.getLocation().distanceSquared(golem.getLocation()) > maxDistance * maxDistance) {
            return;
        }

        // Cooldown is configured in ticks; one tick is 50 ms.
        cooldownUntilMillis.put(golem.getUniqueId(), now + plugin.getConfig().getLong("mobs.iron-golem.flower-attack.cooldown-ticks", 160L) * 50L);
        // The location is copied now, so the attack lands where the target stood, not where it
        // moves during the warning.
        startFlowerAttack(golem, target.getLocation());
    }

    private void startFlowerAttack(IronGolem golem, Location targetLocation) {
        Location center = targetLocation.clone();
        // Snaps to the block's Y so the ring and rose start at the floor of the block the target
        // stood in; for example, Y 64.7 becomes 64.0.
        center.setY(center.getBlockY());
        World world = center.getWorld();
        if (world == null) {
            return;
        }

        long warningTicks = plugin.getConfig().getLong("mobs.iron-golem.flower-attack.warning-ticks", 40L);
        // Runs every 5 ticks. With the default 40 warning ticks it runs eight times (elapsed 0 to
        // 35) and blooms on the eighth run, about 35 ticks after the start. A warning of 5 or less
        // blooms on the first run. If the golem dies or unloads first, the task stops without a
        // bloom.
        new BukkitRunnable() {
            private long elapsed;

            @Override
            public void run() {
                if (!golem.isValid() || golem.isDead()) {
                    cancel();
                    return;
                }

                drawDirtCircle(center);
                // Sounds play on every second run, at elapsed 0, 10, 20 and 30, and the gravel
                // pitch climbs 0.01 per tick, from 0.65 to 0.95 with the defaults.
                if (elapsed % 10 == 0) {
                    world.playSound(center, Sound.BLOCK_GRAVEL_STEP, SoundCategory.HOSTILE, 0.55f, 0.65f + elapsed * 0.01f);
                    world.playSound(center, Sound.BLOCK_ROOTED_DIRT_BREAK, SoundCategory.HOSTILE, 0.35f, 0.8f);
                }

                elapsed += 5;
                if (elapsed >= warningTicks) {
                    cancel();
                    bloom(center, golem);
                }
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }

    /**
     * Draws one ring of 28 evenly spaced points, two dirt-block particles each, at the configured
     * radius just above the center; it is redrawn on each warning run, so the ring appears to
     * persist.
     */
    private void drawDirtCircle(Location center) {
        double radius = plugin.getConfig().getDouble("mobs.iron-golem.flower-attack.radius", 1.5);
        World world = center.getWorld();
        if (world == null) {
            return;
        }

        int points = 28;
        for (int i = 0; i < points; i++) {
            double angle = 2.0 * Math.PI * i / points;
            Location point = center.clone().add(Math.cos(angle) * radius, 0.08, Math.sin(angle) * radius);
            world.spawnParticle(Particle.BLOCK, point, 2, 0.03, 0.01, 0.03, 0.0, Material.DIRT.createBlockData());
        }
    }

    /**
     * Ends the attack: plays four sounds at the center, draws the rose, and only afterwards
     * applies damage, with the same radius and height read here used for both.
     */
    private void bloom(Location center, IronGolem golem) {
        World world = center.getWorld();
        if (world == null) {
            return;
        }

        double radius = plugin.getConfig().getDouble("mobs.iron-golem.flower-attack.radius", 1.5);
        double height = plugin.getConfig().getDouble("mobs.iron-golem.flower-attack.height", 2.0);
        world.playSound(center, Sound.BLOCK_AZALEA_PLACE, SoundCategory.HOSTILE, 1.2f, 0.75f);
        world.playSound(center, Sound.BLOCK_SPORE_BLOSSOM_PLACE, SoundCategory.HOSTILE, 0.9f, 1.25f);
        world.playSound(center, Sound.BLOCK_GRASS_BREAK, SoundCategory.HOSTILE, 0.8f, 1.45f);
        world.playSound(center, Sound.ENTITY_IRON_GOLEM_ATTACK, SoundCategory.HOSTILE, 0.75f, 1.2f);

        drawRose(center, radius, height);
        damageTargets(center, golem, radius, height);
    }

    /**
     * Draws the stem first, then three leaves at fixed heights of 0.55, 0.90 and 1.15 blocks that
     * don't scale with height, then the head on top at 0.78 of the height, where the stem ends.
     */
    private void drawRose(Location center, double radius, double height) {
        drawStem(center, height);
        drawLeaf(center, 0.55, -0.55, -0.15, 0.34);
        drawLeaf(center, 0.90, 0.45, 0.20, 0.30);
        drawLeaf(center, 1.15, -0.38, 0.26, 0.25);
        drawFlowerHead(center, radius, height);
    }

    private void drawStem(Location center, double height) {
        World world = center.getWorld();
        Particle.DustOptions stem = new Particle.DustOptions(Color.fromRGB(38, 150, 58), 0.9f);
        // Steps 0.09 blocks up to 0.78 of the height; with the default height 2.0 that gives 17
        // particles from 0.05 to 1.49, swayed sideways in X by at most 0.035.
        for (double y = 0.05; y <= height * 0.78; y += 0.09) {
            double bend = Math.sin(y * 3.0) * 0.035;
            world.spawnParticle(Particle.DUST, center.clone().add(bend, y, 0.0), 1, 0.01, 0.01, 0.01, 0.0, stem);
        }
    }

    private void drawLeaf(Location center, double y, double xDirection, double zDirection, double size) {
        World world = center.getWorld();
        Particle.DustOptions leaf = new Particle.DustOptions(Color.fromRGB(54, 178, 70), 1.0f);
        Particle.DustOptions darkLeaf = new Particle.DustOptions(Color.fromRGB(24, 112, 45), 0.85f);
        // direction runs along the leaf in the horizontal plane, and side is direction turned 90
        // degrees about Y, so s moves across the leaf's width.
        Vector direction = new Vector(xDirection, 0, zDirection).normalize();
        Vector side = new Vector(-direction.getZ(), 0, direction.getX());
        // t steps 0.16 along the leaf, giving seven rows from 0 to 0.96. The width follows sin(pi
        // t), so a leaf is pointed at the base and widest mid-leaf; for example, size 0.34 gives a
        // half-width of about 0.15 at t 0.48. At t 0 the width is zero and one point is drawn.
        // Points within 0.03 of the midline use the darker colour and form a vein.
        for (double t = 0.0; t <= 1.0; t += 0.16) {
            double width = Math.sin(Math.PI * t) * size * 0.45;
            Vector mid = direction.clone().multiply(size * t);
            for (double s = -width; s <= width; s += 0.08) {
                Location point = center.clone()
                        .add(mid)
                        .add(side.clone().multiply(s))
                        .add(0, y + t * 0.06, 0);
                world.spawnParticle(Particle.DUST, point, 1, 0.01, 0.01, 0.01, 0.0, Math.abs(s) < 0.03 ? darkLeaf : leaf);
            }
        }
    }

    private void drawFlowerHead(Location center, double radius, double height) {
        World world = center.getWorld();
        // The head starts at the stem's top, 0.78 of the height, and its rings and spiral rise up
        // to 0.30 of the height above that.
        double headY = height * 0.78;
        Particle.DustOptions red = new Particle.DustOptions(Color.fromRGB(190, 18, 48), 1.2f);
        Particle.DustOptions darkRed = new Particle.DustOptions(Color.fromRGB(112, 12, 34), 0.95f);
        Particle.DustOptions highlight = new Particle.DustOptions(Color.fromRGB(236, 72, 94), 0.95f);
        Particle.DustOptions green = new Particle.DustOptions(Color.fromRGB(36, 142, 56), 0.85f);

        // Seven petal rings rise to 0.28 of the height above headY. Ring radius peaks near
        // layerProgress 0.42: with radius 1.5 the bottom ring is about 0.48, rings 2 and 3 about
        // 0.75 and 0.76, and the top about 0.35, giving a cup. Point counts grow from 14 to 44,
        // 203 in all. Each ring is turned 0.92 rad from the last, and petalWave adds five bulges
        // of plus or minus 20 percent.
        for (int layer = 0; layer < 7; layer++) {
            double layerProgress = layer / 6.0;
            double y = headY + layerProgress * height * 0.28;
            double layerRadius = radius * (0.55 - Math.abs(layerProgress - 0.42) * 0.55);
            int points = 14 + layer * 5;
            for (int i = 0; i < points; i++) {
                double angle = 2.0 * Math.PI * i / points + layer * 0.92;
                double petalWave = 1.0 + Math.sin(angle * 5.0 + layer) * 0.20;
                double x = Math.cos(angle) * layerRadius * petalWave;
                double z = Math.sin(angle) * layerRadius * petalWave;
                double curlY = Math.sin(angle * 3.0 + layer) * 0.035;
                // The two lowest rings are dark red; above them every sixth point uses the lighter
                // highlight.
                Particle.DustOptions color = (layer <= 1) ? darkRed : (i % 6 == 0 ? highlight : red);
                world.spawnParticle(Particle.DUST, center.clone().add(x, y + curlY, z), 1, 0.018, 0.018, 0.018, 0.0, color);
            }
        }

        // Three spiral arms 120 degrees apart, each of 19 points. Each arm turns two and a half
        // times, widens from 0.08 to 0.40 of the radius and rises from 0.08 to 0.30 of the height
        // above headY; the first arm uses the highlight colour.
        for (int spiral = 0; spiral < 3; spiral++) {
            for (double t = 0.0; t <= 1.0; t += 0.055) {
                double angle = t * Math.PI * 5.0 + spiral * Math.PI * 2.0 / 3.0;
                double spiralRadius = radius * (0.08 + t * 0.32);
                double y = headY + height * (0.08 + t * 0.22);
                Location point = center.clone().add(Math.cos(angle) * spiralRadius, y, Math.sin(angle) * spiralRadius);
                world.spawnParticle(Particle.DUST, point, 1, 0.015, 0.015, 0.015, 0.0, spiral == 0 ? highlight : red);
            }
        }

        // 24 green sepal points form a ring at 0.34 of the radius just below the head, waved up
        // and down by 0.035.
        for (int i = 0; i < 24; i++) {
            double angle = 2.0 * Math.PI * i / 24.0;
            Location sepal = center.clone().add(Math.cos(angle) * radius * 0.34, headY - 0.08 + Math.sin(angle * 2.0) * 0.035, Math.sin(angle) * radius * 0.34);
            world.spawnParticle(Particle.DUST, sepal, 1, 0.01, 0.01, 0.01, 0.0, green);
        }
    }

    /**
     * Hits every living, non-dead entity other than the casting golem whose location lies in an
     * upright cylinder on the center, not just the golem's target. The box query, centered half
     * the height up, is a coarse first pass. Each entity must then be within the radius
     * horizontally and between 0.2 below and height plus 0.8 above the center.
     */
    private void damageTargets(Location center, IronGolem golem, double radius, double height) {
        double damage = plugin.getConfig().getDouble("mobs.iron-golem.flower-attack.damage", 4.0);
        int poisonSeconds = plugin.getConfig().getInt("mobs.iron-golem.flower-attack.poison-seconds", 10);
        Vector base = center.toVector();
        for (Entity entity : center.getWorld().getNearbyEntities(center.clone().add(0, height / 2.0, 0), radius, height / 2.0 + 0.4, radius)) {
            if (!(entity instanceof LivingEntity living) || living.getUniqueId().equals(golem.getUniqueId()) || living.isDead()) {
                continue;
            }

            Vector delta = living.getLocation().toVector().subtract(base);
            double horizontalDistanceSquared = delta.getX() * delta.getX() + delta.getZ() * delta.getZ();
            if (horizontalDistanceSquared > radius * radius || delta.getY() < -0.2 || delta.getY() > height + 0.8) {
                continue;
            }

            // Damage is credited to the golem as its source.
            living.damage(damage, golem);
            // Poison amplifier 0 for poisonSeconds times 20 ticks, which is 200 with the default
            // 10 seconds; the three true flags make it ambient, with particles and an icon.
            living.addPotionEffect(new PotionEffect(PotionEffectType.POISON, poisonSeconds * 20, 0, true, true, true));
        }
    }
}
