/*
 * Drives a custom Ender Dragon fight. A caller invokes tick, which visits every EnderDragon in
 * every loaded world, pins its max health to the configured value, works out a phase from one to
 * four that only ever rises as health falls, and then starts attacks for that phase. Attacks are
 * BukkitRunnable tasks that move the dragon, draw forced particles, play sounds to the whole world
 * and damage players, and they chain into one another through callbacks. Per-dragon state lives in
 * maps keyed by entity UUID: wall-clock cooldown deadlines, the highest phase reached, one-shot
 * opener flags and a casting flag. A main pattern sets casting when it starts, and each of its
 * paths ends by calling finishCasting; until then no other main pattern or opener starts for that
 * dragon.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class EnderDragonEnhancementManager {
    /**
     * Shared dust colours and sizes used by every effect; purple and light purple appear in all
     * phases, while white is added to the trail from phase two on and to sphere and grid
     * highlights.
     */
    private static final Particle.DustOptions WHITE = new Particle.DustOptions(Color.fromRGB(245, 245, 255), 1.35F);
    private static final Particle.DustOptions PURPLE = new Particle.DustOptions(Color.fromRGB(126, 45, 210), 1.5F);
    private static final Particle.DustOptions LIGHT_PURPLE = new Particle.DustOptions(Color.fromRGB(205, 150, 255), 1.25F);

    /**
     * Source of every tunable value; each effect reads plugin config at the moment it runs, so
     * config changes apply on the next call without rebuilding this manager.
     */
    private final JavaPlugin plugin;
    /**
     * Wall-clock time from System.currentTimeMillis before which no new main pattern may start; a
     * missing entry reads as 0, so a new dragon may cast on its first update when it is not
     * casting.
     */
    private final Map<UUID, Long> nextPatternAtMillis = new HashMap<>();
    /**
     * Deadline for the passive pillar used in phases two to four; it is checked without regard to
     * the casting flag.
     */
    private final Map<UUID, Long> nextPassiveAtMillis = new HashMap<>();
    /**
     * Separate deadlines for the phase-four rift and barrage passives; both are refreshed with the
     * same cooldown but are checked independently of each other.
     */
    private final Map<UUID, Long> nextRiftPassiveAtMillis = new HashMap<>();
    private final Map<UUID, Long> nextBarragePassiveAtMillis = new HashMap<>();
    /**
     * True while a main pattern or opener runs; finishCasting removes the entry, and reads use a
     * default of false, so a removed entry and false mean the same.
     */
    private final Map<UUID, Boolean> casting = new HashMap<>();
    /**
     * Highest phase each dragon has reached; phase only ever raises it, so healing never sends a
     * dragon back to an earlier phase.
     */
    private final Map<UUID, Integer> phases = new HashMap<>();
    /**
     * One-shot flags so each opener runs at most once per dragon UUID; they are set before the
     * opener starts.
     */
    private final Map<UUID, Boolean> phaseThreeOpened = new HashMap<>();
    private final Map<UUID, Boolean> phaseFourOpened = new HashMap<>();

    public EnderDragonEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Entry point for the fight; visits every EnderDragon of every world Bukkit returns and runs
     * one update for each. Pattern and passive pacing comes from the millisecond deadlines, while
     * the trail particles are drawn once per call.
     */
    public void tick() {
        Bukkit.getWorlds().forEach(world ->
                world.getEntitiesByClass(EnderDragon.class).forEach(this::tickDragon)
        );
    }

    /**
     * Per-dragon update: later phases add layers in a fixed order, trail first, then the one-shot
     * opener, then passives, then the main pattern. The opener is checked before tryPattern in the
     * same call, so on the update that enters phase three or four it claims the casting flag and
     * tryPattern returns at once; if a pattern is already running, the opener waits and still wins
     * over the next main pattern.
     */
    private void tickDragon(EnderDragon dragon) {
        enhanceIfNeeded(dragon);
        int phase = phase(dragon);
        if (phase == 1) {
            trail(dragon, phase);
            tryPattern(dragon);
            return;
        }

        if (phase == 2) {
            trail(dragon, phase);
            tryPassivePattern(dragon);
            tryPattern(dragon);
            return;
        }

        if (phase == 3) {
            trail(dragon, phase);
            tryPhaseThreeOpener(dragon);
            tryPassivePattern(dragon);
            tryPattern(dragon);
            return;
        }

        if (phase == 4) {
            trail(dragon, phase);
            tryPhaseFourOpener(dragon);
            tryPassivePattern(dragon);
            tryPhaseFourPassivePatterns(dragon);
            tryPattern(dragon);
        }
    }

    /**
     * Keeps the base max health equal to the configured value, default 800. When they differ by
     * more than 0.01 it sets the base and heals the dragon to full, so a config change during a
     * fight restores full health; once they match, later calls do nothing.
     */
    private void enhanceIfNeeded(EnderDragon dragon) {
        AttributeInstance maxHealth = dragon.getAttribute(Attribute.MAX_HEALTH);
        double configuredHealth = plugin.getConfig().getDouble("mobs.ender-dragon.max-health", 800.0D);
        // getAttribute may return null; in that case the dragon is left as it is.
        if (maxHealth != null && Math.abs(maxHealth.getBaseValue() - configuredHealth) > 0.01D) {
            maxHealth.setBaseValue(configuredHealth);
            dragon.setHealth(configuredHealth);
        }
    }

    /**
     * Health strictly above the phase-one threshold, default 600, counts as phase one; phase uses
     * the same key as an inclusive upper bound for entering phase two.
     */
    private boolean isPhaseOne(EnderDragon dragon) {
        double health = dragon.getHealth();
        return health > plugin.getConfig().getDouble("mobs.ender-dragon.phase-one.min-health-exclusive", 600.0D);
    }

    /**
     * Returns the phase for the current health and records it. Checks go from phase four down, and
     * each stored value short-circuits the checks below it, so the result never drops. Example
     * with defaults: a dragon stored at 2 with 350 health is above 200, has not reached 3 and is
     * at or below 400, so 3 is stored and returned; if it then heals to 700, the stored 3 is still
     * returned.
     */
    private int phase(EnderDragon dragon) {
        int current = phases.getOrDefault(dragon.getUniqueId(), 0);
        if (current >= 4) {
            return 4;
        }

        // The phase-four check runs before the stored-phase shortcuts for three and two, so a
        // dragon dropping straight from 700 to 150 health jumps to phase four, and tickDragon
        // never calls its phase-three opener.
        if (dragon.getHealth() <= plugin.getConfig().getDouble("mobs.ender-dragon.phase-four.max-health-inclusive", 200.0D)) {
            phases.put(dragon.getUniqueId(), 4);
            return 4;
        }

        if (current >= 3) {
            return 3;
        }

        if (dragon.getHealth() <= plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.max-health-inclusive", 400.0D)) {
            phases.put(dragon.getUniqueId(), 3);
            return 3;
        }

        if (current >= 2) {
            return 2;
        }

        if (dragon.getHealth() <= plugin.getConfig().getDouble("mobs.ender-dragon.phase-one.min-health-exclusive", 600.0D)) {
            phases.put(dragon.getUniqueId(), 2);
            return 2;
        }

        if (isPhaseOne(dragon)) {
            // putIfAbsent leaves an existing record untouched; reaching this line needs a stored
            // phase below 2, so it only turns a missing entry into 1.
            phases.putIfAbsent(dragon.getUniqueId(), 1);
            return 1;
        }

        return current;
    }

    /**
     * Draws the aura at a point 2.2 blocks above the dragon on every update. Each argument picks a
     * value by phase, testing four first; phaseThree is also true in phase four, so the phaseFour
     * branch has to stay first. Example: phase two gives 46 purple particles spread 4.2, 1.6 and
     * 4.2 blocks on x, y and z.
     */
    private void trail(EnderDragon dragon, int phase) {
        Location location = dragon.getLocation().add(0, 2.2, 0);
        boolean phaseTwo = phase == 2;
        boolean phaseThree = phase >= 3;
        boolean phaseFour = phase >= 4;
        forceDust(location,
                PURPLE,
                phaseFour ? 105 : phaseThree ? 70 : phaseTwo ? 46 : 28,
                phaseFour ? 6.4D : phaseThree ? 5.2D : phaseTwo ? 4.2D : 3.2D,
                phaseFour ? 2.6D : phaseThree ? 2.0D : phaseTwo ? 1.6D : 1.2D,
                phaseFour ? 6.4D : phaseThree ? 5.2D : phaseTwo ? 4.2D : 3.2D,
                0.0D);
        forceDust(location,
                LIGHT_PURPLE,
                phaseFour ? 70 : phaseThree ? 42 : phaseTwo ? 24 : 10,
                phaseFour ? 5.2D : phaseThree ? 4.2D : phaseTwo ? 3.2D : 2.2D,
                phaseFour ? 2.1D : phaseThree ? 1.6D : phaseTwo ? 1.2D : 0.8D,
                phaseFour ? 5.2D : phaseThree ? 4.2D : phaseTwo ? 3.2D : 2.2D,
                0.0D);
        // White has no phase-two spread of its own: phases one and two both use 2.4 and 0.9, and
        // phase one asks for a count of 0.
        forceDust(location,
                WHITE,
                phaseFour ? 44 : phaseThree ? 24 : phaseTwo ? 10 : 0,
                phaseFour ? 4.2D : phaseThree ? 3.4D : 2.4D,
                phaseFour ? 1.6D : phaseThree ? 1.2D : 0.9D,
                phaseFour ? 4.2D : phaseThree ? 3.4D : 2.4D,
                0.0D);
        // The final 0.04 is the extra value passed to spawnParticle, which for END_ROD sets the
        // particle speed, so these particles drift outward.
        forceEndRod(location,
                phaseFour ? 62 : phaseThree ? 36 : phaseTwo ? 18 : 8,
                phaseFour ? 5.5D : phaseThree ? 4.4D : phaseTwo ? 3.4D : 2.4D,
                phaseFour ? 2.2D : phaseThree ? 1.6D : phaseTwo ? 1.2D : 0.8D,
                phaseFour ? 5.5D : phaseThree ? 4.4D : phaseTwo ? 3.4D : 2.4D,
                0.04D);
    }

    /**
     * Starts one main pattern when the dragon is not casting and its deadline has passed. The next
     * deadline is set from now before the pattern runs, so the delay counts from the start of this
     * pattern; if a pattern outlasts its delay, the next one starts on the first update after
     * finishCasting.
     */
    private void tryPattern(EnderDragon dragon) {
        if (casting.getOrDefault(dragon.getUniqueId(), false)) {
            return;
        }

        long now = System.currentTimeMillis();
        if (nextPatternAtMillis.getOrDefault(dragon.getUniqueId(), 0L) > now) {
            return;
        }

        nextPatternAtMillis.put(dragon.getUniqueId(), now + randomPatternDelayMillis(dragon));
        int phase = phase(dragon);
        boolean phaseTwoOrAbove = phase >= 2;
        // Pattern ranges by phase: 8 choices in phase four, 7 in three, 5 in two and 4 in one;
        // each range matches the case count of the switch chosen below, where the highest index
        // falls to default.
        int pattern = phase >= 4
                ? ThreadLocalRandom.current().nextInt(8)
                : phase == 3
                ? ThreadLocalRandom.current().nextInt(7)
                : phaseTwoOrAbove ? ThreadLocalRandom.current().nextInt(5) : ThreadLocalRandom.current().nextInt(4);
        // Casting is set before dispatch; each pattern method owns clearing it, either directly,
        // from a scheduled task, or through a callback when its animation ends.
        casting.put(dragon.getUniqueId(), true);

        // Phase four keeps the phase-three list and adds its own rise-and-breath pattern as the
        // last index; both rise patterns are called with false from here.
        if (phase >= 4) {
            switch (pattern) {
                case 0 -> portalCombo(dragon);
                case 1 -> flyingBreath(dragon);
                case 2 -> giantMissileTriple(dragon);
                case 3 -> homingMissiles(dragon, 20);
                case 4 -> slam(dragon, 80.0D);
                case 5 -> phaseThreeOpeningPattern(dragon, false);
                case 6 -> spatialRend(dragon);
                default -> phaseFourOpeningPattern(dragon, false);
            }
            return;
        }

        // Phase three extends the phase-two list with the rising charge sphere and the spatial
        // rend, and doubles homing missiles to 20 and the slam radius to 80.
        if (phase == 3) {
            switch (pattern) {
                case 0 -> portalCombo(dragon);
                case 1 -> flyingBreath(dragon);
                case 2 -> giantMissileTriple(dragon);
                case 3 -> homingMissiles(dragon, 20);
                case 4 -> slam(dragon, 80.0D);
                case 5 -> phaseThreeOpeningPattern(dragon, false);
                default -> spatialRend(dragon);
            }
            return;
        }

        if (phaseTwoOrAbove) {
            switch (pattern) {
                case 0 -> portalCombo(dragon);
                case 1 -> flyingBreath(dragon);
                case 2 -> giantMissileTriple(dragon);
                case 3 -> homingMissiles(dragon, 10);
                default -> slam(dragon, 40.0D);
            }
            return;
        }

        // Phase one has its own list: a slam of radius 20, a single portal charge instead of the
        // combo, and one giant missile instead of three.
        switch (pattern) {
            case 0 -> slam(dragon, 20.0D);
            case 1 -> portalCharge(dragon);
            case 2 -> homingMissiles(dragon, 10);
            default -> giantMissile(dragon);
        }
    }

    /**
     * Drops a telegraphed pillar under a random living player on its own cooldown, without
     * checking or setting casting, so it can overlap main patterns. The deadline advances even
     * when no player is found. Example: phase three's default 140 ticks becomes 7000 ms.
     */
    private void tryPassivePattern(EnderDragon dragon) {
        long now = System.currentTimeMillis();
        if (nextPassiveAtMillis.getOrDefault(dragon.getUniqueId(), 0L) > now) {
            return;
        }

        long cooldown = phase(dragon) >= 3
                ? plugin.getConfig().getLong("mobs.ender-dragon.phase-three.passive-pillar.cooldown-ticks", 140L)
                : plugin.getConfig().getLong("mobs.ender-dragon.phase-two.passive-pillar.cooldown-ticks", 200L);
        // ticks to milliseconds
        nextPassiveAtMillis.put(dragon.getUniqueId(), now + cooldown * 50L);

        Player target = randomPlayer(dragon.getWorld());
        if (target != null) {
            // The clone fixes the pillar where the player stands now; the telegraph and strike
            // land there even if the player moves.
            passivePillar(target.getLocation().clone(), dragon);
        }
    }

    /**
     * Picks a random delay between the configured minimum and maximum ticks, both inclusive
     * through max + 1, then converts at 50 ms per tick. Phases one and two both read the phase-one
     * keys. Example: phase three defaults of 100 to 140 ticks give 5000 to 7000 ms. A configured
     * maximum below the minimum makes nextLong throw IllegalArgumentException.
     */
    private long randomPatternDelayMillis(EnderDragon dragon) {
        int phase = phase(dragon);
        long min = phase >= 4
                ? plugin.getConfig().getLong("mobs.ender-dragon.phase-four.pattern-min-delay-ticks", 60L)
                : phase >= 3
                ? plugin.getConfig().getLong("mobs.ender-dragon.phase-three.pattern-min-delay-ticks", 100L)
                : plugin.getConfig().getLong("mobs.ender-dragon.phase-one.pattern-min-delay-ticks", 140L);
        long max = phase >= 4
                ? plugin.getConfig().getLong("mobs.ender-dragon.phase-four.pattern-max-delay-ticks", 100L)
                : phase >= 3
                ? plugin.getConfig().getLong("mobs.ender-dragon.phase-three.pattern-max-delay-ticks", 140L)
                : plugin.getConfig().getLong("mobs.ender-dragon.phase-one.pattern-max-delay-ticks", 200L);
        return ThreadLocalRandom.current().nextLong(min, max + 1L) * 50L;
    }

    /**
     * Runs the phase-three opener at most once per dragon, waiting for any running pattern to end
     * first. Both the flag and casting are set before the animation starts, so later updates
     * during its long run return early.
     */
    private void tryPhaseThreeOpener(EnderDragon dragon) {
        if (phaseThreeOpened.getOrDefault(dragon.getUniqueId(), false)
                || casting.getOrDefault(dragon.getUniqueId(), false)) {
            return;
        }

        phaseThreeOpened.put(dragon.getUniqueId(), true);
        casting.put(dragon.getUniqueId(), true);
        phaseThreeOpeningPattern(dragon, true);
    }

    /**
     * Same rule as the phase-three opener, for the phase-four rise and vertical breath.
     */
    private void tryPhaseFourOpener(EnderDragon dragon) {
        if (phaseFourOpened.getOrDefault(dragon.getUniqueId(), false)
                || casting.getOrDefault(dragon.getUniqueId(), false)) {
            return;
        }

        phaseFourOpened.put(dragon.getUniqueId(), true);
        casting.put(dragon.getUniqueId(), true);
        phaseFourOpeningPattern(dragon, true);
    }

    /**
     * Runs two phase-four passives on independent deadlines that share one cooldown, default 100
     * ticks or 5000 ms, and neither checks casting. The rift lands at a random spot within 9
     * blocks of a random living player; if there is none, its deadline still advances.
     */
    private void tryPhaseFourPassivePatterns(EnderDragon dragon) {
        long now = System.currentTimeMillis();
        long cooldown = plugin.getConfig().getLong(
                "mobs.ender-dragon.phase-four.extra-passive-cooldown-ticks",
                100L
        ) * 50L;

        if (nextRiftPassiveAtMillis.getOrDefault(dragon.getUniqueId(), 0L) <= now) {
            nextRiftPassiveAtMillis.put(dragon.getUniqueId(), now + cooldown);
            Player target = randomPlayer(dragon.getWorld());
            if (target != null) {
                phaseFourRiftExplosion(randomNear(target.getLocation(), 9.0D), dragon);
            }
        }

        if (nextBarragePassiveAtMillis.getOrDefault(dragon.getUniqueId(), 0L) <= now) {
            nextBarragePassiveAtMillis.put(dragon.getUniqueId(), now + cooldown);
            phaseFourLineBarrage(dragon);
        }
    }

    /**
     * Clears the casting flag; each pattern path ends by calling it so that tryPattern and the
     * openers may run again.
     */
    private void finishCasting(EnderDragon dragon) {
        casting.remove(dragon.getUniqueId());
    }

    /**
     * Rises for 20 runs two ticks apart, about 40 ticks, at a fixed upward velocity of 0.42, with
     * a growl only on the first run, then hands off to dropForSlam; the radius is passed through
     * unchanged to the shockwave. If the dragon dies or unloads mid-rise, casting is cleared here
     * because the drop never starts.
     */
    private void slam(EnderDragon dragon, double shockwaveMaxRadius) {
        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead()) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                if (elapsed >= 40) {
                    cancel();
                    dropForSlam(dragon, shockwaveMaxRadius);
                    return;
                }

                dragon.setVelocity(new Vector(0.0D, 0.42D, 0.0D));
                if (elapsed == 0) {
                    playGlobalSound(dragon.getWorld(), dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.4F, 0.65F);
                }
                forceDust(dragon.getLocation(), LIGHT_PURPLE, 20, 2.0D, 0.7D, 2.0D, 0.0D);
                elapsed += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Pushes the dragon down at 1.8 blocks per tick, every tick, until it is on the ground or
     * within 2.5 blocks above the highest block in its column, then releases the shockwave from
     * its location and clears casting. The drop has no run limit: it ends only on landing or when
     * the dragon dies or unloads.
     */
    private void dropForSlam(EnderDragon dragon, double shockwaveMaxRadius) {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead()) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                dragon.setVelocity(new Vector(0.0D, -1.8D, 0.0D));
                forceEndRod(dragon.getLocation(), 8, 1.4D, 0.6D, 1.4D, 0.02D);

                // Landing is judged against the highest block in the dragon's column, so the drop
                // also ends above tall terrain such as a pillar top.
                if (dragon.isOnGround() || dragon.getLocation().getY() <= dragon.getWorld().getHighestBlockYAt(dragon.getLocation()) + 2.5D) {
                    cancel();
                    shockwave(dragon.getLocation(), dragon, shockwaveMaxRadius);
                    finishCasting(dragon);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Plays the impact sounds, then grows a ground ring by 1 block every 2 ticks from radius 1
     * until it passes maxRadius. Each of the 96 ring points snaps to the top of the terrain in its
     * own column, so the ring follows hills. Example: maxRadius 20 draws 20 rings over about 40
     * ticks.
     */
    private void shockwave(Location center, EnderDragon dragon, double maxRadius) {
        World world = center.getWorld();
        Location groundCenter = center.clone();
        // The center is also moved onto the terrain, just above the highest block, so the ring
        // starts on the surface even when the dragon stops above it.
        groundCenter.setY(world.getHighestBlockYAt(center) + 1.05D);

        playGlobalSound(world, center, Sound.ENTITY_GENERIC_EXPLODE, 2.0F, 0.45F);
        playGlobalSound(world, center, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.8F, 0.7F);
        playGlobalSound(world, center, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.7F, 0.55F);
        playGlobalSound(world, center, Sound.ENTITY_WITHER_SPAWN, 1.2F, 0.55F);

        new BukkitRunnable() {
            double radius = 1.0D;

            @Override
            public void run() {
                if (radius > maxRadius) {
                    cancel();
                    return;
                }

                for (int i = 0; i < 96; i++) {
                    double angle = Math.PI * 2.0D * i / 96.0D;
                    Location point = groundCenter.clone().add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
                    point.setY(point.getWorld().getHighestBlockYAt(point) + 1.05D);
                    forceDust(point, WHITE, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                    forceEndRod(point, 1, 0.01D, 0.01D, 0.01D, 0.0D);
                }

                damageShockwave(groundCenter, dragon, radius);
                radius += 1.0D;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Hits players on the ground whose horizontal distance from the center is within 1 block of
     * the current radius and whose feet are within 1.4 blocks of the surface height in their own
     * column, so jumping or standing under cover avoids the wave. Consecutive radii are 1 apart
     * and overlap: a player at distance 5.5 matches both radius 5 and radius 6, so two steps call
     * damage. Every phase uses the phase-one slam damage key.
     */
    private void damageShockwave(Location center, EnderDragon dragon, double radius) {
        for (Player player : center.getWorld().getPlayers()) {
            double distance = horizontalDistance(player.getLocation(), center);
            double waveY = center.getWorld().getHighestBlockYAt(player.getLocation()) + 1.05D;
            if (Math.abs(distance - radius) <= 1.0D
                    && player.isOnGround() && Math.abs(player.getLocation().getY() - waveY) < 1.4D) {
                player.damage(plugin.getConfig().getDouble("mobs.ender-dragon.phase-one.slam.damage", 8.0D), dragon);
                player.setVelocity(player.getVelocity().setY(0.55D));
            }
        }
    }

    /**
     * Phase-one charge: opens a portal 5 blocks behind a random living player's horizontal facing
     * and 1 block up, draws it for 20 runs over about 40 ticks, then teleports the dragon into it
     * and dashes toward the player. Casting clears when the dash ends, or at once if there is no
     * target or the dragon or target stops being valid.
     */
    private void portalCharge(EnderDragon dragon) {
        Player target = randomPlayer(dragon.getWorld());
        if (target == null) {
            finishCasting(dragon);
            return;
        }

        // The facing is flattened before normalizing so the portal sits level behind the player
        // rather than along their line of sight.
        Vector behind = target.getLocation().getDirection().setY(0.0D).normalize().multiply(-5.0D);
        Location portal = target.getLocation().add(behind).add(0.0D, 1.0D, 0.0D);

        playGlobalSound(dragon.getWorld(), portal, Sound.BLOCK_PORTAL_TRIGGER, 1.2F, 1.2F);
        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead() || !target.isValid()) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                drawPortal(portal);
                elapsed += 2;

                // The dash aims at the target's position when the portal finishes, not where it
                // was when the portal opened.
                if (elapsed >= 40) {
                    cancel();
                    dragon.teleport(portal);
                    chargeToward(dragon, target.getLocation(), portalDashDistance(), () -> finishCasting(dragon));
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Picks 1 to 3 portal dashes; nextInt's upper bound is exclusive.
     */
    private void portalCombo(EnderDragon dragon) {
        int times = ThreadLocalRandom.current().nextInt(1, 4);
        portalComboStep(dragon, times, 0);
    }

    /**
     * One dash of the combo. The next step starts from the dash's completion callback with current
     * + 1, so dashes run one after another, each against a newly picked random player; the call
     * where current reaches total clears casting. An invalid dragon or target, or a world without
     * living players, clears casting and ends the chain early.
     */
    private void portalComboStep(EnderDragon dragon, int total, int current) {
        if (!dragon.isValid() || dragon.isDead() || current >= total) {
            finishCasting(dragon);
            return;
        }

        Player target = randomPlayer(dragon.getWorld());
        if (target == null) {
            finishCasting(dragon);
            return;
        }

        Vector behind = target.getLocation().getDirection().setY(0.0D).normalize().multiply(-5.0D);
        Location portal = target.getLocation().add(behind).add(0.0D, 1.0D, 0.0D);
        playGlobalSound(dragon.getWorld(), portal, Sound.BLOCK_PORTAL_TRIGGER, 1.3F, 1.1F);

        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead() || !target.isValid()) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                drawPortal(portal);
                elapsed += 2;

                if (elapsed >= 40) {
                    cancel();
                    dragon.teleport(portal);
                    chargeToward(dragon, target.getLocation(), portalDashDistance(), () -> portalComboStep(dragon, total, current + 1));
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Draws three nested ovals of 108 points each in one fixed tilted plane: x follows the cosine
     * while y and z both follow the sine, so the ring leans along z as it rises and does not turn
     * to face the player. Each draw also plays the portal ambient sound.
     */
    private void drawPortal(Location center) {
        playGlobalSound(center.getWorld(), center, Sound.BLOCK_PORTAL_AMBIENT, 0.35F, 1.4F);

        for (int i = 0; i < 108; i++) {
            double angle = Math.PI * 2.0D * i / 108.0D;
            forceDust(center.clone().add(Math.cos(angle) * 3.3D, Math.sin(angle) * 5.1D, Math.sin(angle) * 3.3D),
                    PURPLE, 2, 0.02D, 0.02D, 0.02D, 0.0D);
            forceDust(center.clone().add(Math.cos(angle) * 2.6D, Math.sin(angle) * 4.3D, Math.sin(angle) * 2.6D),
                    LIGHT_PURPLE, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            forceEndRod(center.clone().add(Math.cos(angle) * 2.4D, Math.sin(angle) * 4.2D, Math.sin(angle) * 2.4D),
                    1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    /**
     * Dashes the dragon horizontally toward a target by teleporting it along a straight line from
     * its starting spot, up to 1.2 blocks per tick, keeping its current height. onDone runs once:
     * at once when the target is under 0.1 blocks away horizontally, when the distance is covered,
     * or when the dragon dies or unloads. Example: 20 blocks takes 16 steps of 1.2 and one of 0.8,
     * 17 moving ticks.
     */
    private void chargeToward(EnderDragon dragon, Location target, double blocks, Runnable onDone) {
        Vector direction = target.toVector().subtract(dragon.getLocation().toVector()).setY(0.0D);
        if (direction.lengthSquared() < 0.01D) {
            onDone.run();
            return;
        }

        direction.normalize();
        Location start = dragon.getLocation().clone();
        new BukkitRunnable() {
            double traveled = 0.0D;

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead() || traveled >= blocks) {
                    cancel();
                    onDone.run();
                    return;
                }

                double step = Math.min(1.2D, blocks - traveled);
                // Positions are measured from the fixed start rather than from the current
                // location, so drift from the small velocity below does not build up along the
                // line; only the height comes from the dragon each tick.
                Location next = start.clone().add(direction.clone().multiply(traveled + step));
                next.setY(dragon.getLocation().getY());
                dragon.teleport(next);
                // A small velocity along the path is set after each teleport, keeping the dragon
                // moving in the dash direction between steps.
                dragon.setVelocity(direction.clone().multiply(0.25D));

                forceDust(next, PURPLE, 18, 2.2D, 0.8D, 2.2D, 0.0D);
                forceEndRod(next, 4, 1.0D, 0.4D, 1.0D, 0.02D);
                traveled += step;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private double portalDashDistance() {
        return plugin.getConfig().getDouble("mobs.ender-dragon.portal-dash-distance", 20.0D);
    }

    /**
     * Fires count missiles in a flat ring from 1.2 blocks above the dragon, evenly spaced: 10
     * missiles are 36 degrees apart. Casting clears after a fixed 30 ticks while missiles may
     * still be flying, since each missile task runs on its own.
     */
    private void homingMissiles(EnderDragon dragon, int count) {
        Location origin = dragon.getLocation().add(0.0D, 1.2D, 0.0D);
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            Vector direction = new Vector(Math.cos(angle), 0.0D, Math.sin(angle)).normalize();
            launchHomingMissile(dragon, origin.clone(), direction);
        }
        playGlobalSound(dragon.getWorld(), origin, Sound.ENTITY_ENDER_DRAGON_SHOOT, 1.3F, 1.2F);
        Bukkit.getScheduler().runTaskLater(plugin, () -> finishCasting(dragon), 30L);
    }

    /**
     * Moves one missile every tick for at most 101 moves: age is compared before its increment, so
     * values 0 to 100 pass. For the first 20 moves it flies straight at 0.7 blocks per tick; after
     * that it keeps (1 - steering) of its velocity and adds steering times a vector of length 0.85
     * aimed at the nearest living player's eyes. With steering 0.108 only about 11 percent of the
     * new aim is mixed in per tick, so it turns gradually.
     */
    private void launchHomingMissile(EnderDragon dragon, Location start, Vector direction) {
        new BukkitRunnable() {
            int age = 0;
            Location position = start.clone();
            Vector velocity = direction.clone().multiply(0.7D);

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead() || age++ > 100) {
                    cancel();
                    return;
                }

                // Fly straight for the first second, then steer toward the nearest player
                if (age > 20) {
                    Player nearest = nearestPlayer(position);
                    if (nearest != null) {
                        Vector desired = nearest.getEyeLocation().toVector().subtract(position.toVector()).normalize().multiply(0.85D);
                        double steering = plugin.getConfig().getDouble("mobs.ender-dragon.phase-one.homing-missile.steering", 0.108D);
                        velocity.multiply(1.0D - steering).add(desired.multiply(steering));
                    }
                }

                position.add(velocity);
                forceDust(position, LIGHT_PURPLE, 8, 0.12D, 0.12D, 0.12D, 0.0D);
                forceEndRod(position, 2, 0.06D, 0.06D, 0.06D, 0.0D);

                // Terrain is tested before players, so a missile that enters a solid block bursts
                // without a hit even when a player is also close.
                if (!position.getBlock().isPassable()) {
                    smallMissileBurst(position, dragon, null);
                    cancel();
                    return;
                }

                for (Player player : position.getWorld().getPlayers()) {
                    // Player hits measure from one block above the feet, roughly the body center;
                    // the squared limit 1.2 is about 1.1 blocks.
                    if (player.getLocation().add(0.0D, 1.0D, 0.0D).distanceSquared(position) <= 1.2D) {
                        smallMissileBurst(position, dragon, player);
                        cancel();
                        return;
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Shows the burst and, only when a player was struck, applies the homing-missile damage; a
     * shield facing the burst takes durability and the player takes no damage.
     */
    private void smallMissileBurst(Location position, EnderDragon dragon, Player hitPlayer) {
        forceDust(position, PURPLE, 30, 0.6D, 0.6D, 0.6D, 0.0D);
        playGlobalSound(position.getWorld(), position, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.0F, 1.35F);
        playGlobalSound(position.getWorld(), position, Sound.ENTITY_ENDER_DRAGON_SHOOT, 0.65F, 0.7F);
        if (hitPlayer != null) {
            double damage = plugin.getConfig().getDouble("mobs.ender-dragon.phase-one.homing-missile.damage", 6.0D);
            if (isBlockingToward(hitPlayer, position)) {
                damageShield(hitPlayer, damage);
                playGlobalSound(hitPlayer.getWorld(), hitPlayer.getLocation(), Sound.ITEM_SHIELD_BLOCK, 1.0F, 0.9F);
                return;
            }
            hitPlayer.damage(damage, dragon);
        }
    }

    /**
     * A player counts as blocking this source only while blocking with a shield and facing it: the
     * dot product of the eye direction and the unit vector to the source must exceed 0.35, which
     * is within about 69.5 degrees of straight ahead. A source at the eye position counts as
     * unblocked.
     */
    private boolean isBlockingToward(Player player, Location source) {
        if (!player.isBlocking()) {
            return false;
        }

        Vector incoming = source.toVector().subtract(player.getEyeLocation().toVector());
        if (incoming.lengthSquared() < 0.01D) {
            return false;
        }

        Vector facing = player.getEyeLocation().getDirection().normalize();
        return facing.dot(incoming.normalize()) > 0.35D;
    }

    /**
     * Aims at where a random living player stood when the cast began, then fires one giant missile
     * 10 ticks later from 1.5 blocks above the dragon's position at that later moment. Casting
     * clears at launch, not when the missile lands.
     */
    private void giantMissile(EnderDragon dragon) {
        Player target = randomPlayer(dragon.getWorld());
        if (target == null) {
            finishCasting(dragon);
            return;
        }

        Location targetLocation = target.getLocation().clone();
        playGlobalSound(dragon.getWorld(), dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.4F, 0.8F);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            Vector direction = targetLocation.toVector().subtract(dragon.getLocation().toVector()).normalize();
            launchGiantMissile(dragon, dragon.getLocation().add(0.0D, 1.5D, 0.0D), direction);
            finishCasting(dragon);
        }, 10L);
    }

    /**
     * Fires three giant missiles at 0, 10 and 20 ticks, each aimed at the target's live position
     * at its own launch, so a moving player is tracked per shot unlike the single missile. Casting
     * clears after 35 ticks, a few ticks after the last launch.
     */
    private void giantMissileTriple(EnderDragon dragon) {
        Player target = randomPlayer(dragon.getWorld());
        if (target == null) {
            finishCasting(dragon);
            return;
        }

        playGlobalSound(dragon.getWorld(), dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.5F, 0.75F);
        for (int i = 0; i < 3; i++) {
            int delay = i * 10;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                Location targetLocation = target.getLocation().clone();
                Vector direction = targetLocation.toVector().subtract(dragon.getLocation().toVector()).normalize();
                launchGiantMissile(dragon, dragon.getLocation().add(0.0D, 1.5D, 0.0D), direction);
            }, delay);
        }
        Bukkit.getScheduler().runTaskLater(plugin, () -> finishCasting(dragon), 35L);
    }

    /**
     * Telegraphs a pillar with a ground circle drawn 10 times over about 20 ticks, then strikes
     * with enderPillar. Once started it completes even if the dragon dies meanwhile, and the
     * radius is recomputed on each draw from the current phase.
     */
    private void passivePillar(Location center, EnderDragon dragon) {
        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (elapsed >= 20) {
                    cancel();
                    enderPillar(center, dragon);
                    return;
                }

                drawGroundCircle(center, passivePillarRadius(dragon), PURPLE);
                elapsed += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Flies the dragon toward x 0, y 100, z 0 in its world at 1.15 blocks per tick, with trail
     * particles and a flap every 20 ticks, until it is within 4 blocks or 120 runs, about 240
     * ticks, have passed. Then it pins the dragon there and starts the charging sphere, which ends
     * in the expanding explosion. It serves both as the one-time opener and as a regular pattern
     * in phases three and four.
     */
    private void phaseThreeOpeningPattern(EnderDragon dragon, boolean opener) {
        Location destination = new Location(dragon.getWorld(), 0.0D, 100.0D, 0.0D);
        playGlobalSound(dragon.getWorld(), dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.8F, 0.45F);

        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead()) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                // Distance is measured in 3D to the fixed destination, and the velocity is the
                // unit vector toward it scaled by 1.15, so the dragon flies straight at the point.
                Vector toDestination = destination.toVector().subtract(dragon.getLocation().toVector());
                if (toDestination.length() <= 4.0D || elapsed >= 240) {
                    cancel();
                    freezeDragonAt(dragon, destination);
                    phaseThreeChargeSphere(dragon, destination, opener);
                    return;
                }

                dragon.setVelocity(toDestination.normalize().multiply(1.15D));
                forceDust(dragon.getLocation(), PURPLE, 34, 3.4D, 1.4D, 3.4D, 0.0D);
                forceEndRod(dragon.getLocation(), 10, 2.0D, 0.8D, 2.0D, 0.03D);
                if (elapsed % 20 == 0) {
                    playGlobalSound(dragon.getWorld(), dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.2F, 0.75F);
                }
                elapsed += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Phase-four version of the rise: same destination and limits at 1.25 blocks per tick with
     * denser particles, then it pins the dragon and starts the vertical breath, which leads into
     * the sweeping lift breath.
     */
    private void phaseFourOpeningPattern(EnderDragon dragon, boolean opener) {
        Location destination = new Location(dragon.getWorld(), 0.0D, 100.0D, 0.0D);
        playGlobalSound(dragon.getWorld(), dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0F, 0.35F);

        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead()) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                Vector toDestination = destination.toVector().subtract(dragon.getLocation().toVector());
                if (toDestination.length() <= 4.0D || elapsed >= 240) {
                    cancel();
                    freezeDragonAt(dragon, destination);
                    phaseFourVerticalBreath(dragon, destination);
                    return;
                }

                dragon.setVelocity(toDestination.normalize().multiply(1.25D));
                forceDust(dragon.getLocation(), PURPLE, 48, 4.2D, 1.8D, 4.2D, 0.0D);
                forceDust(dragon.getLocation(), WHITE, 16, 2.8D, 1.2D, 2.8D, 0.0D);
                forceEndRod(dragon.getLocation(), 16, 2.6D, 1.0D, 2.6D, 0.04D);
                if (elapsed % 20 == 0) {
                    playGlobalSound(dragon.getWorld(), dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.5F, 0.65F);
                }
                elapsed += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Keeps the dragon pinned for 50 runs, about 100 ticks, firing a 115-block beam straight down
     * with radius 2.7. When elapsed is a multiple of 20, five times in all, it drops an instant
     * pillar at a random spot within 7 blocks of every player in the world and roars; every 10
     * ticks it plays the impact sound where the beam ended. Then the lift breath takes over.
     */
    private void phaseFourVerticalBreath(EnderDragon dragon, Location center) {
        playGlobalSound(dragon.getWorld(), center, Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0F, 0.4F);

        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead()) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                if (elapsed >= 100) {
                    cancel();
                    phaseFourLiftBreath(dragon, center);
                    return;
                }

                freezeDragonAt(dragon, center);
                Location impact = drawPhaseFourBreathLine(dragon, center, new Vector(0.0D, -1.0D, 0.0D), 115.0D, 2.7D);
                if (elapsed % 20 == 0) {
                    for (Player player : center.getWorld().getPlayers()) {
                        instantBreathPillar(randomNear(player.getLocation(), 7.0D), dragon);
                    }
                    playGlobalSound(center.getWorld(), center, Sound.ENTITY_ENDER_DRAGON_SHOOT, 1.8F, 0.55F);
                }
                if (elapsed % 10 == 0) {
                    playPhaseFourBreathImpactSound(impact);
                }
                elapsed += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Sweeps the beam from straight down toward the player nearest the pin point over 21 one-tick
     * runs, elapsed 0 to 20, then clears casting. The direction blends the two unit vectors by
     * progress and renormalizes, so at elapsed 10 it lies halfway between them. The target
     * direction is fixed when the sweep starts, so the player can step out of its end point.
     */
    private void phaseFourLiftBreath(EnderDragon dragon, Location center) {
        Player target = nearestPlayer(center);
        if (target == null) {
            finishCasting(dragon);
            return;
        }

        Vector from = new Vector(0.0D, -1.0D, 0.0D);
        Vector to = target.getLocation().toVector().subtract(center.toVector()).normalize();
        playGlobalSound(dragon.getWorld(), center, Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0F, 0.8F);

        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead() || elapsed > 20) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                freezeDragonAt(dragon, center);
                // Sweep the beam from straight down toward the target
                double progress = elapsed / 20.0D;
                Vector direction = from.clone().multiply(1.0D - progress).add(to.clone().multiply(progress)).normalize();
                Location impact = drawPhaseFourBreathLine(dragon, center, direction, 120.0D, 2.7D);
                if (elapsed % 4 == 0) {
                    playPhaseFourBreathImpactSound(impact);
                }
                elapsed++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Walks from the origin in 1.4-block steps up to range, drawing the beam and damaging at each
     * point every player whose body center is within radius of it. It stops at the first
     * non-passable block, showing a burst there and returning that point; otherwise it returns the
     * last point drawn. With points 1.4 apart and radius 2.7, a player can lie inside several
     * points' spheres in one call, and each calls damage separately.
     */
    private Location drawPhaseFourBreathLine(EnderDragon dragon, Location origin, Vector direction, double range, double radius) {
        Location impact = origin.clone();
        for (double distance = 0.0D; distance <= range; distance += 1.4D) {
            Location point = origin.clone().add(direction.clone().multiply(distance));
            if (!point.getBlock().isPassable()) {
                forceDust(point, PURPLE, 42, 0.9D, 0.9D, 0.9D, 0.0D);
                playPhaseFourBreathImpactSound(point);
                return point;
            }
            impact = point;
            forceDust(point, PURPLE, 20, radius, radius, radius, 0.0D);
            forceDust(point, LIGHT_PURPLE, 12, radius * 0.75D, radius * 0.75D, radius * 0.75D, 0.0D);
            forceDust(point, WHITE, 5, radius * 0.45D, radius * 0.45D, radius * 0.45D, 0.0D);
            forceEndRod(point, 5, radius * 0.45D, radius * 0.45D, radius * 0.45D, 0.02D);

            for (Player player : point.getWorld().getPlayers()) {
                if (player.getLocation().add(0.0D, 1.0D, 0.0D).distanceSquared(point) <= radius * radius) {
                    player.damage(plugin.getConfig().getDouble("mobs.ender-dragon.phase-four.opening.breath-damage", 8.0D), dragon);
                }
            }
        }
        return impact;
    }

    private void playPhaseFourBreathImpactSound(Location impact) {
        playGlobalSound(impact.getWorld(), impact, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.6F, 0.55F);
        playGlobalSound(impact.getWorld(), impact, Sound.ENTITY_GENERIC_EXPLODE, 1.1F, 0.65F);
        playGlobalSound(impact.getWorld(), impact, Sound.BLOCK_FIRE_EXTINGUISH, 1.0F, 0.45F);
    }

    /**
     * Strikes an instant 9-block column one block above the top block at the center's column,
     * stacking particles every 0.2 blocks. It damages players within 0.75 blocks horizontally
     * whose feet are no higher than 9.5 blocks above that base; there is no lower limit, so a
     * player below the surface in that column is also hit.
     */
    private void instantBreathPillar(Location center, EnderDragon dragon) {
        Location ground = center.clone();
        ground.setY(ground.getWorld().getHighestBlockYAt(ground) + 1.0D);
        playGlobalSound(ground.getWorld(), ground, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 0.9F, 0.85F);

        double radius = 0.75D;
        double height = 9.0D;
        for (double y = 0.0D; y <= height; y += 0.2D) {
            Location point = ground.clone().add(0.0D, y, 0.0D);
            forceDust(point, PURPLE, 12, radius, 0.04D, radius, 0.0D);
            forceDust(point, LIGHT_PURPLE, 7, radius * 0.73D, 0.04D, radius * 0.73D, 0.0D);
            forceEndRod(point, 3, radius * 0.53D, 0.04D, radius * 0.53D, 0.03D);
        }

        for (Player player : ground.getWorld().getPlayers()) {
            if (horizontalDistance(player.getLocation(), ground) <= radius
                    && player.getLocation().getY() <= ground.getY() + height + 0.5D) {
                player.damage(plugin.getConfig().getDouble("mobs.ender-dragon.phase-four.opening.pillar-damage", 7.0D), dragon);
            }
        }
    }

    /**
     * Holds the dragon at the center for 50 runs, about 100 ticks, while 80 points spiral over a
     * sphere that shrinks from radius 9 toward 5 and turns as progress grows; its height is
     * squashed to 0.7 of its width. A portal hum plays every 20 ticks with pitch rising by
     * progress. Afterwards the dragon is held 12 more ticks and the explosion starts as that hold
     * ends.
     */
    private void phaseThreeChargeSphere(EnderDragon dragon, Location center, boolean opener) {
        freezeDragonAt(dragon, center);
        playGlobalSound(dragon.getWorld(), center, Sound.BLOCK_BEACON_POWER_SELECT, 1.4F, 0.55F);

        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead()) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                if (elapsed >= 100) {
                    cancel();
                    holdDragonAt(dragon, center, 12);
                    Bukkit.getScheduler().runTaskLater(plugin, () -> phaseThreeParticleExplosion(center, dragon), 12L);
                    return;
                }

                freezeDragonAt(dragon, center);
                double progress = elapsed / 100.0D;
                double radius = 9.0D - progress * 4.0D;
                for (int i = 0; i < 80; i++) {
                    // Golden-angle spiral spreads points evenly over the sphere
                    double theta = i * 2.399963D + progress * Math.PI * 5.0D;
                    // y runs evenly from 1 down to -1 across the 80 points and ring is the
                    // matching circle radius, sqrt(1 - y squared), so points cover the unit sphere
                    // from top to bottom before scaling; Math.max keeps rounding from producing a
                    // negative root argument.
                    double y = 1.0D - (i / 79.0D) * 2.0D;
                    double ring = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
                    Location point = center.clone().add(
                            Math.cos(theta) * ring * radius,
                            y * radius * 0.7D,
                            Math.sin(theta) * ring * radius
                    );
                    forceDust(point, i % 3 == 0 ? WHITE : i % 3 == 1 ? LIGHT_PURPLE : PURPLE, 1, 0.01D, 0.01D, 0.01D, 0.0D);
                    if (i % 8 == 0) {
                        forceEndRod(point, 1, 0.01D, 0.01D, 0.01D, 0.0D);
                    }
                }

                if (elapsed % 20 == 0) {
                    playGlobalSound(dragon.getWorld(), center, Sound.BLOCK_PORTAL_AMBIENT, 1.0F, 0.65F + (float) progress);
                }
                elapsed += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Re-pins the dragon every tick for the given number of ticks; it never touches casting, which
     * stays with the task that follows it.
     */
    private void holdDragonAt(EnderDragon dragon, Location center, int ticks) {
        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead() || elapsed >= ticks) {
                    cancel();
                    return;
                }

                freezeDragonAt(dragon, center);
                elapsed++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Teleports to the exact location and zeroes velocity; callers repeat it on each run to keep
     * the dragon from drifting off the spot.
     */
    private void freezeDragonAt(EnderDragon dragon, Location center) {
        dragon.teleport(center);
        dragon.setVelocity(new Vector(0.0D, 0.0D, 0.0D));
    }

    /**
     * Expands a 360-point spherical shell from radius 2 by 2.5 blocks every tick and stops at the
     * first radius above the configured limit, then clears casting. With the default 50, radii 2,
     * 4.5 up to 49.5 give 20 runs. The hit set belongs to this task, so each player is hit at most
     * once per explosion, and the dragon stays pinned throughout.
     */
    private void phaseThreeParticleExplosion(Location center, EnderDragon dragon) {
        playGlobalSound(center.getWorld(), center, Sound.ENTITY_GENERIC_EXPLODE, 2.0F, 0.35F);
        playGlobalSound(center.getWorld(), center, Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0F, 0.45F);
        playGlobalSound(center.getWorld(), center, Sound.ENTITY_WITHER_SPAWN, 1.5F, 0.45F);

        new BukkitRunnable() {
            double radius = 2.0D;
            final Set<UUID> hitPlayers = new HashSet<>();

            @Override
            public void run() {
                if (radius > plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.opening.explosion-radius", 50.0D)) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                freezeDragonAt(dragon, center);
                for (int i = 0; i < 360; i++) {
                    double theta = i * 2.399963D;
                    double y = 1.0D - (i / 359.0D) * 2.0D;
                    double ring = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
                    Location point = center.clone().add(
                            Math.cos(theta) * ring * radius,
                            y * radius,
                            Math.sin(theta) * ring * radius
                    );
                    forceDust(point, i % 3 == 0 ? WHITE : i % 3 == 1 ? LIGHT_PURPLE : PURPLE, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                    if (i % 6 == 0) {
                        forceEndRod(point, 1, 0.01D, 0.01D, 0.01D, 0.02D);
                    }
                }

                damagePhaseThreeOpeningExplosion(center, dragon, radius, hitPlayers);
                radius += 2.5D;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Hits players whose body center lies within shellThickness of the current shell radius, who
     * have a clear block line to the center, and who were not hit earlier in this explosion. With
     * the default thickness 3 and step 2.5, each shell's band overlaps the next, so no distance
     * inside the explosion is skipped. A shield facing the center absorbs the blast as durability
     * and still marks the player as hit.
     */
    private void damagePhaseThreeOpeningExplosion(Location center, EnderDragon dragon, double radius, Set<UUID> hitPlayers) {
        double shellThickness = plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.opening.hit-thickness", 3.0D);
        double damage = plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.opening.damage", 8.0D);
        double knockback = plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.opening.knockback", 2.4D);

        for (Player player : center.getWorld().getPlayers()) {
            if (hitPlayers.contains(player.getUniqueId())) {
                continue;
            }

            Location body = player.getLocation().add(0.0D, 1.0D, 0.0D);
            double distance = body.distance(center);
            if (Math.abs(distance - radius) > shellThickness) {
                continue;
            }

            if (isBlockedByTerrain(center, body)) {
                continue;
            }

            if (isBlockingToward(player, center)) {
                damageShield(player, damage);
                playGlobalSound(player.getWorld(), player.getLocation(), Sound.ITEM_SHIELD_BLOCK, 1.0F, 0.75F);
                hitPlayers.add(player.getUniqueId());
                continue;
            }

            Vector direction = body.toVector().subtract(center.toVector());
            // A player exactly at the center gets a straight-up direction, since normalizing a
            // zero vector would give NaN components.
            if (direction.lengthSquared() < 0.01D) {
                direction = new Vector(0.0D, 1.0D, 0.0D);
            }
            // Knockback points away from the center with the configured strength, and its vertical
            // part is raised by 0.35 but kept at least 0.9. Example: a player level with the
            // center gets y = max(0.9, 0 + 0.35) = 0.9; one whose scaled y is 1.0 gets 1.35.
            Vector velocity = direction.normalize().multiply(knockback);
            velocity.setY(Math.max(0.9D, velocity.getY() + 0.35D));
            player.damage(damage, dragon);
            player.setVelocity(velocity);
            hitPlayers.add(player.getUniqueId());
        }
    }

    /**
     * Ray-traces blocks from the explosion center to the player's body, ignoring fluids and
     * passable blocks; any block hit counts as cover. Points closer than 0.01 blocks never count
     * as covered.
     */
    private boolean isBlockedByTerrain(Location from, Location to) {
        Vector direction = to.toVector().subtract(from.toVector());
        double distance = direction.length();
        if (distance < 0.01D) {
            return false;
        }

        RayTraceResult result = from.getWorld().rayTraceBlocks(from, direction.normalize(), distance, FluidCollisionMode.NEVER, true);
        return result != null;
    }

    /**
     * Wears the shield in the main hand first, otherwise the one in the off hand; if neither hand
     * holds a shield nothing happens.
     */
    private void damageShield(Player player, double blockedDamage) {
        PlayerInventory inventory = player.getInventory();
        if (inventory.getItemInMainHand().getType() == Material.SHIELD) {
            damageShieldItem(player, inventory.getItemInMainHand(), true, blockedDamage);
        } else if (inventory.getItemInOffHand().getType() == Material.SHIELD) {
            damageShieldItem(player, inventory.getItemInOffHand(), false, blockedDamage);
        }
    }

    /**
     * Turns blocked damage into durability loss of floor(damage) + 1, at least 1: 8.0 damage costs
     * 9 points and 6.0 costs 7. If the new damage reaches the item type's maximum durability, the
     * shield is removed from that hand with a break sound; otherwise the updated meta is applied
     * and the stack is written back to the same hand. Items whose meta is not Damageable are left
     * untouched.
     */
    private void damageShieldItem(Player player, ItemStack shield, boolean mainHand, double blockedDamage) {
        ItemMeta itemMeta = shield.getItemMeta();
        if (!(itemMeta instanceof Damageable damageable)) {
            return;
        }

        int durabilityLoss = Math.max(1, (int) Math.floor(blockedDamage) + 1);
        int newDamage = damageable.getDamage() + durabilityLoss;
        if (newDamage >= shield.getType().getMaxDurability()) {
            if (mainHand) {
                player.getInventory().setItemInMainHand(null);
            } else {
                player.getInventory().setItemInOffHand(null);
            }
            playGlobalSound(player.getWorld(), player.getLocation(), Sound.ITEM_SHIELD_BREAK, 1.0F, 1.0F);
            return;
        }

        damageable.setDamage(newDamage);
        shield.setItemMeta(itemMeta);
        if (mainHand) {
            player.getInventory().setItemInMainHand(shield);
        } else {
            player.getInventory().setItemInOffHand(shield);
        }
    }

    /**
     * Telegraphs a rift for 20 runs, about 40 ticks: 18 cracks radiate along the terrain from the
     * spot, each growing from 1 toward 6 blocks plus up to 0.8 of random jitter redrawn every run,
     * so they flicker as they spread. Afterwards the burst goes off at the same spot.
     */
    private void phaseFourRiftExplosion(Location center, EnderDragon dragon) {
        new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (elapsed >= 40) {
                    cancel();
                    phaseFourRiftBurst(center, dragon);
                    return;
                }

                Location ground = center.clone();
                ground.setY(ground.getWorld().getHighestBlockYAt(ground) + 1.05D);
                double progress = elapsed / 40.0D;
                for (int i = 0; i < 18; i++) {
                    double angle = Math.PI * 2.0D * i / 18.0D;
                    double length = 1.0D + progress * 5.0D + ThreadLocalRandom.current().nextDouble(0.8D);
                    for (double d = 0.0D; d <= length; d += 0.8D) {
                        Location point = ground.clone().add(Math.cos(angle) * d, 0.0D, Math.sin(angle) * d);
                        point.setY(point.getWorld().getHighestBlockYAt(point) + 1.05D);
                        forceDust(point, i % 2 == 0 ? PURPLE : LIGHT_PURPLE, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                    }
                }

                if (elapsed % 10 == 0) {
                    playGlobalSound(ground.getWorld(), ground, Sound.BLOCK_RESPAWN_ANCHOR_AMBIENT, 0.9F, 0.65F);
                }
                elapsed += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Bursts two blocks above the top block at the rift, drawing a 180-point sphere of the
     * configured radius, default 6. Players whose body center is inside take damage and are pushed
     * by a 1.5-length vector away from the burst whose upward part is then fixed at 0.75; a player
     * exactly at the burst point is pushed straight up at 0.75.
     */
    private void phaseFourRiftBurst(Location center, EnderDragon dragon) {
        Location burst = center.clone();
        burst.setY(burst.getWorld().getHighestBlockYAt(burst) + 2.0D);
        playGlobalSound(burst.getWorld(), burst, Sound.ENTITY_GENERIC_EXPLODE, 1.8F, 0.45F);
        playGlobalSound(burst.getWorld(), burst, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.4F, 0.75F);

        double radius = plugin.getConfig().getDouble("mobs.ender-dragon.phase-four.rift-explosion.radius", 6.0D);
        for (int i = 0; i < 180; i++) {
            double theta = i * 2.399963D;
            double y = 1.0D - (i / 179.0D) * 2.0D;
            double ring = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
            Location point = burst.clone().add(
                    Math.cos(theta) * ring * radius,
                    y * radius,
                    Math.sin(theta) * ring * radius
            );
            forceDust(point, i % 3 == 0 ? WHITE : i % 3 == 1 ? LIGHT_PURPLE : PURPLE, 1, 0.04D, 0.04D, 0.04D, 0.0D);
            if (i % 4 == 0) {
                forceEndRod(point, 1, 0.02D, 0.02D, 0.02D, 0.03D);
            }
        }

        for (Player player : burst.getWorld().getPlayers()) {
            if (player.getLocation().add(0.0D, 1.0D, 0.0D).distanceSquared(burst) <= radius * radius) {
                player.damage(plugin.getConfig().getDouble("mobs.ender-dragon.phase-four.rift-explosion.damage", 9.0D), dragon);
                Vector knockback = player.getLocation().toVector().subtract(burst.toVector());
                if (knockback.lengthSquared() < 0.01D) {
                    knockback = new Vector(0.0D, 1.0D, 0.0D);
                }
                player.setVelocity(knockback.normalize().multiply(1.5D).setY(0.75D));
            }
        }
    }

    /**
     * Spawns count bolts, default 28, at random points in a 64 by 64 box around a random living
     * player and 4 to 22 blocks above their feet. Each bolt gets a random direction that is mostly
     * sideways with a slight downward bias, y between -0.25 and 0.15 before normalizing; near-zero
     * vectors fall back to +x. A count of zero or less launches none.
     */
    private void phaseFourLineBarrage(EnderDragon dragon) {
        Player target = randomPlayer(dragon.getWorld());
        if (target == null) {
            return;
        }

        int count = plugin.getConfig().getInt("mobs.ender-dragon.phase-four.line-barrage.count", 28);
        Location center = target.getLocation().clone();
        playGlobalSound(dragon.getWorld(), center, Sound.BLOCK_BEACON_AMBIENT, 1.0F, 1.65F);
        for (int i = 0; i < count; i++) {
            Location start = center.clone().add(
                    ThreadLocalRandom.current().nextDouble(-32.0D, 32.0D),
                    ThreadLocalRandom.current().nextDouble(4.0D, 22.0D),
                    ThreadLocalRandom.current().nextDouble(-32.0D, 32.0D)
            );
            Vector direction = new Vector(
                    ThreadLocalRandom.current().nextDouble(-1.0D, 1.0D),
                    ThreadLocalRandom.current().nextDouble(-0.25D, 0.15D),
                    ThreadLocalRandom.current().nextDouble(-1.0D, 1.0D)
            );
            if (direction.lengthSquared() < 0.01D) {
                direction = new Vector(1.0D, 0.0D, 0.0D);
            }
            launchPhaseFourBarrageBolt(dragon, start, direction.normalize());
        }
    }

    /**
     * Moves a bolt 1.15 blocks per tick for at most 81 moves, about 93 blocks, ending with a small
     * burst on the first non-passable block or on the first player whose body center is within 1
     * block. If the dragon dies or unloads, the bolt vanishes without a burst.
     */
    private void launchPhaseFourBarrageBolt(EnderDragon dragon, Location start, Vector direction) {
        new BukkitRunnable() {
            int age = 0;
            Location position = start.clone();

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead() || age++ > 80) {
                    cancel();
                    return;
                }

                position.add(direction.clone().multiply(1.15D));
                forceDust(position, LIGHT_PURPLE, 5, 0.12D, 0.12D, 0.12D, 0.0D);
                forceEndRod(position, 2, 0.04D, 0.04D, 0.04D, 0.02D);

                if (!position.getBlock().isPassable()) {
                    forceDust(position, PURPLE, 16, 0.4D, 0.4D, 0.4D, 0.0D);
                    playGlobalSound(position.getWorld(), position, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.0F, 1.25F);
                    cancel();
                    return;
                }

                for (Player player : position.getWorld().getPlayers()) {
                    if (player.getLocation().add(0.0D, 1.0D, 0.0D).distanceSquared(position) <= 1.0D) {
                        player.damage(plugin.getConfig().getDouble("mobs.ender-dragon.phase-four.line-barrage.damage", 5.0D), dragon);
                        forceDust(position, PURPLE, 20, 0.5D, 0.5D, 0.5D, 0.0D);
                        playGlobalSound(position.getWorld(), position, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.0F, 1.25F);
                        playGlobalSound(position.getWorld(), position, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.9F, 0.65F);
                        cancel();
                        return;
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Raises a column over the center's top block and damages players within its radius
     * horizontally whose feet are no higher than the column's top. From phase three it is 6 blocks
     * tall instead of 4, adds 1 to the radius and widens particles to 0.42 of the radius. Example
     * with defaults: phase two uses radius 1.25 and width 0.45; phase three uses 1.25 × 1.5 + 1 =
     * 2.875 and width about 1.21.
     */
    private void enderPillar(Location center, EnderDragon dragon) {
        playGlobalSound(center.getWorld(), center, Sound.ENTITY_ENDER_DRAGON_SHOOT, 1.0F, 1.4F);
        playGlobalSound(center.getWorld(), center, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.0F, 1.25F);
        boolean phaseThree = phase(dragon) >= 3;
        double height = phaseThree ? 6.0D : 4.0D;
        double radius = passivePillarRadius(dragon) + (phaseThree ? 1.0D : 0.0D);
        double particleWidth = phaseThree ? radius * 0.42D : 0.45D;
        for (double y = 0.0D; y <= height; y += 0.18D) {
            Location point = center.clone();
            // The same top-block height is looked up on every level, so the column rises straight
            // above the center's column.
            point.setY(point.getWorld().getHighestBlockYAt(point) + 1.0D + y);
            forceDust(point, PURPLE, phaseThree ? 12 : 8, particleWidth, 0.03D, particleWidth, 0.0D);
            forceDust(point, LIGHT_PURPLE, phaseThree ? 7 : 4, particleWidth * 0.78D, 0.03D, particleWidth * 0.78D, 0.0D);
            forceEndRod(point, phaseThree ? 4 : 2, particleWidth * 0.67D, 0.03D, particleWidth * 0.67D, 0.04D);
        }

        Location damageCenter = center.clone();
        damageCenter.setY(damageCenter.getWorld().getHighestBlockYAt(damageCenter) + 2.0D);
        for (Player player : center.getWorld().getPlayers()) {
            if (horizontalDistance(player.getLocation(), center) <= radius
                    && player.getLocation().getY() <= damageCenter.getY() + height - 1.0D) {
                player.damage(plugin.getConfig().getDouble("mobs.ender-dragon.phase-two.passive-pillar.damage", 7.0D), dragon);
            }
        }
    }

    /**
     * Chases a random living player for 10 breaths, one every 10 ticks after a 10-tick wait,
     * breathing at and flying toward where the player was on the previous run. Flight uses the
     * horizontal part of a 0.7 step toward that point, with a sine bob of up to 0.12 replacing the
     * vertical part. It ends early when the dragon or target stops being valid or the target dies,
     * clearing casting in every case.
     */
    private void flyingBreath(EnderDragon dragon) {
        Player target = randomPlayer(dragon.getWorld());
        if (target == null) {
            finishCasting(dragon);
            return;
        }

        new BukkitRunnable() {
            int elapsed = 0;
            Location delayedTarget = target.getLocation().clone();

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead() || !target.isValid() || target.isDead() || elapsed >= 100) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                // Breathe at where the target was one step ago
                Location currentTarget = target.getLocation().clone();
                breatheAt(dragon, delayedTarget);
                Vector flyDirection = delayedTarget.toVector().subtract(dragon.getLocation().toVector()).normalize().multiply(0.7D);
                dragon.setVelocity(flyDirection.setY(Math.sin(elapsed * 0.2D) * 0.12D));
                // The position read at the start of this run becomes the aim for the next run,
                // giving the 10-tick lag.
                delayedTarget = currentTarget;
                elapsed += 10;
            }
        }.runTaskTimer(plugin, 10L, 10L);
    }

    /**
     * Traces a breath ray from 1.5 blocks above the dragon toward the target in 0.8-block steps
     * for at least 18 blocks, or the target distance plus 6, stopping at the first non-passable
     * block. Each point damages every player whose body center is within sqrt(1.7), about 1.3
     * blocks, or from phase three sqrt(3.4), about 1.84 blocks; neighbouring points overlap, so
     * one breath can call damage on a player more than once.
     */
    private void breatheAt(EnderDragon dragon, Location targetLocation) {
        playGlobalSound(dragon.getWorld(), dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_SHOOT, 0.65F, 1.7F);
        playGlobalSound(targetLocation.getWorld(), targetLocation, Sound.ENTITY_ENDER_DRAGON_SHOOT, 1.05F, 1.35F);
        playGlobalSound(targetLocation.getWorld(), targetLocation, Sound.BLOCK_FIRE_EXTINGUISH, 0.85F, 0.55F);
        Vector direction = targetLocation.toVector().subtract(dragon.getLocation().toVector()).normalize();
        Location origin = dragon.getLocation().add(0.0D, 1.5D, 0.0D);
        double range = Math.max(18.0D, origin.distance(targetLocation) + 6.0D);

        for (double distance = 1.0D; distance <= range; distance += 0.8D) {
            Location point = origin.clone().add(direction.clone().multiply(distance));
            if (!point.getBlock().isPassable()) {
                forceDust(point, PURPLE, 24, 0.45D, 0.45D, 0.45D, 0.0D);
                playGlobalSound(point.getWorld(), point, Sound.BLOCK_FIRE_EXTINGUISH, 0.8F, 0.55F);
                break;
            }

            boolean phaseThree = phase(dragon) >= 3;
            double thickness = phaseThree ? 0.5D : 0.25D;
            forceDust(point, PURPLE, phaseThree ? 12 : 5, thickness, thickness, thickness, 0.0D);
            forceDust(point, LIGHT_PURPLE, phaseThree ? 8 : 3, thickness * 0.75D, thickness * 0.75D, thickness * 0.75D, 0.0D);
            forceEndRod(point, phaseThree ? 3 : 1, thickness * 0.5D, thickness * 0.5D, thickness * 0.5D, 0.01D);

            for (Player player : point.getWorld().getPlayers()) {
                if (player.getLocation().add(0.0D, 1.0D, 0.0D).distanceSquared(point) <= (phaseThree ? 3.4D : 1.7D)) {
                    player.damage(plugin.getConfig().getDouble("mobs.ender-dragon.phase-two.flying-breath.damage", 4.0D), dragon);
                }
            }
        }
    }

    /**
     * Default 1.25 blocks; from phase three the multiplier, default 1.5, gives 1.875.
     */
    private double passivePillarRadius(EnderDragon dragon) {
        double radius = plugin.getConfig().getDouble("mobs.ender-dragon.phase-two.passive-pillar.radius", 1.25D);
        if (phase(dragon) >= 3) {
            radius *= plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.passive-pillar.radius-multiplier", 1.5D);
        }
        return radius;
    }

    /**
     * Flies a giant missile straight at 1.05 blocks per tick for at most 81 moves, exploding on
     * the first non-passable block or when a player's body center is within about 1.61 blocks,
     * squared 2.6. A missile whose dragon dies or unloads, or that runs out of moves, vanishes
     * without exploding.
     */
    private void launchGiantMissile(EnderDragon dragon, Location start, Vector direction) {
        new BukkitRunnable() {
            int age = 0;
            Location position = start.clone();

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead() || age++ > 80) {
                    cancel();
                    return;
                }

                position.add(direction.clone().multiply(1.05D));
                forceDust(position, PURPLE, 26, 0.65D, 0.65D, 0.65D, 0.0D);
                forceDust(position, WHITE, 12, 0.45D, 0.45D, 0.45D, 0.0D);
                forceEndRod(position, 8, 0.4D, 0.4D, 0.4D, 0.02D);

                if (!position.getBlock().isPassable()) {
                    giantExplosion(position, dragon);
                    cancel();
                    return;
                }

                for (Player player : position.getWorld().getPlayers()) {
                    if (player.getLocation().add(0.0D, 1.0D, 0.0D).distanceSquared(position) <= 2.6D) {
                        giantExplosion(position, dragon);
                        cancel();
                        return;
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Sweeps a square grid plane past a random living player. Half the time it starts 35 blocks
     * above them as a horizontal plane moving down; otherwise it stands upright 35 blocks out on
     * the dragon's side of the player, 8 blocks up, and moves toward and past them. It runs for
     * 421 ticks; at the default 0.10 blocks per tick it travels about 42 blocks, reaching the
     * player's starting spot after about 350 ticks.
     */
    private void spatialRend(EnderDragon dragon) {
        Player target = randomPlayer(dragon.getWorld());
        if (target == null) {
            finishCasting(dragon);
            return;
        }

        boolean fromAbove = ThreadLocalRandom.current().nextBoolean();
        Vector normal;
        Vector u;
        Vector v;
        Location center = target.getLocation().clone();

        // The grid plane moves along its normal; u and v span the plane
        if (fromAbove) {
            center.add(0.0D, 35.0D, 0.0D);
            normal = new Vector(0.0D, -1.0D, 0.0D);
            u = new Vector(1.0D, 0.0D, 0.0D);
            v = new Vector(0.0D, 0.0D, 1.0D);
        } else {
            Vector fromTarget = dragon.getLocation().toVector().subtract(target.getLocation().toVector()).setY(0.0D);
            if (fromTarget.lengthSquared() < 0.01D) {
                fromTarget = new Vector(1.0D, 0.0D, 0.0D);
            }
            // normal points from the dragon's side toward the target, so moving along it carries
            // the plane toward the player; u is normal turned 90 degrees in the horizontal plane,
            // and v points straight up.
            normal = fromTarget.normalize().multiply(-1.0D);
            center.add(normal.clone().multiply(-35.0D)).add(0.0D, 8.0D, 0.0D);
            u = new Vector(-normal.getZ(), 0.0D, normal.getX()).normalize();
            v = new Vector(0.0D, 1.0D, 0.0D);
        }

        playGlobalSound(dragon.getWorld(), center, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.4F, 0.6F);
        new BukkitRunnable() {
            int elapsed = 0;
            Location planeCenter = center.clone();
            // Players currently inside a grid line, kept for the life of this sweep so each
            // contact deals damage once.
            final Set<UUID> touchingPlayers = new HashSet<>();

            @Override
            public void run() {
                if (!dragon.isValid() || dragon.isDead() || elapsed > 420) {
                    cancel();
                    finishCasting(dragon);
                    return;
                }

                drawSpatialGrid(planeCenter, u, v);
                damageSpatialGrid(planeCenter, normal, u, v, dragon, touchingPlayers);
                // Speed is read from config on every tick, so a change applies during a running
                // sweep.
                planeCenter.add(normal.clone().multiply(plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.spatial-rend.speed-blocks-per-tick", 0.10D)));
                if (elapsed % 20 == 0) {
                    playGlobalSound(dragon.getWorld(), planeCenter, Sound.BLOCK_BEACON_AMBIENT, 0.75F, 1.55F);
                }
                elapsed++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Draws an END_ROD point at every grid intersection across a size by size square, spacing
     * apart, and adds white dust on every second intersection along both axes. With the defaults
     * 60 and 3 that is 21 × 21 = 441 end rods and 11 × 11 = 121 dust points each tick.
     */
    private void drawSpatialGrid(Location center, Vector u, Vector v) {
        double size = plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.spatial-rend.size", 60.0D);
        double spacing = plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.spatial-rend.spacing", 3.0D);
        for (double a = -size / 2.0D; a <= size / 2.0D; a += spacing) {
            for (double b = -size / 2.0D; b <= size / 2.0D; b += spacing) {
                Location point = center.clone().add(u.clone().multiply(a)).add(v.clone().multiply(b));
                forceEndRod(point, 1, 0.01D, 0.01D, 0.01D, 0.0D);
                if ((int) ((a + size / 2.0D) / spacing) % 2 == 0 && (int) ((b + size / 2.0D) / spacing) % 2 == 0) {
                    forceDust(point, WHITE, 1, 0.01D, 0.01D, 0.01D, 0.0D);
                }
            }
        }
    }

    /**
     * A player touches the grid when their body center is within 1.2 blocks of the plane, inside
     * the square, and within lineHitRadius of a grid line along either axis. Damage lines sit at
     * whole multiples of spacing from the center, which match the drawn points only when size/2 is
     * a multiple of spacing, as with the defaults 60 and 3. Leaving contact removes the player
     * from the set, so touching a line again deals damage again.
     */
    private void damageSpatialGrid(Location center, Vector normal, Vector u, Vector v, EnderDragon dragon, Set<UUID> touchingPlayers) {
        double size = plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.spatial-rend.size", 60.0D);
        double spacing = plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.spatial-rend.spacing", 3.0D);
        double lineHitRadius = plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.spatial-rend.line-hit-radius", 0.45D);
        double damage = plugin.getConfig().getDouble("mobs.ender-dragon.phase-three.spatial-rend.damage", 14.0D);

        for (Player player : center.getWorld().getPlayers()) {
            Vector relative = player.getLocation().add(0.0D, 1.0D, 0.0D).toVector().subtract(center.toVector());
            double normalDistance = Math.abs(relative.dot(normal));
            double uDistance = Math.abs(relative.dot(u));
            double vDistance = Math.abs(relative.dot(v));
            boolean touching = normalDistance <= 1.2D
                    && uDistance <= size / 2.0D
                    && vDistance <= size / 2.0D
                    && (distanceToNearestGridLine(uDistance, spacing) <= lineHitRadius
                    || distanceToNearestGridLine(vDistance, spacing) <= lineHitRadius);

            if (!touching) {
                touchingPlayers.remove(player.getUniqueId());
                continue;
            }

            // Damage only once per contact, not every tick
            if (touchingPlayers.add(player.getUniqueId())) {
                player.damage(damage, dragon);
                playGlobalSound(player.getWorld(), player.getLocation(), Sound.BLOCK_AMETHYST_CLUSTER_BREAK, 0.9F, 0.7F);
            }
        }
    }

    /**
     * Distance from a non-negative offset to the nearest multiple of spacing. Example with spacing
     * 3: 8.7 leaves 2.7, giving min(2.7, 0.3) = 0.3, inside the default 0.45; 7.8 leaves 1.8,
     * giving 1.2, outside.
     */
    private double distanceToNearestGridLine(double distanceFromCenter, double spacing) {
        double remainder = distanceFromCenter % spacing;
        return Math.min(remainder, spacing - remainder);
    }

    /**
     * Damages every player whose feet are within 4 blocks of the blast, squared 16; unlike the
     * missile hit test this measures from the feet, not the body center.
     */
    private void giantExplosion(Location position, EnderDragon dragon) {
        playGlobalSound(position.getWorld(), position, Sound.ENTITY_GENERIC_EXPLODE, 1.8F, 0.75F);
        playGlobalSound(position.getWorld(), position, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.7F, 0.65F);
        playGlobalSound(position.getWorld(), position, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.2F, 0.5F);
        forceDust(position, LIGHT_PURPLE, 110, 1.8D, 1.8D, 1.8D, 0.0D);
        forceEndRod(position, 60, 1.5D, 1.5D, 1.5D, 0.06D);

        for (Player player : position.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(position) <= 16.0D) {
                player.damage(plugin.getConfig().getDouble("mobs.ender-dragon.phase-one.giant-missile.damage", 12.0D), dragon);
            }
        }
    }

    /**
     * Picks uniformly among the world's players who are not dead and returns null when none are
     * left; callers either skip their effect or clear casting on null.
     */
    private Player randomPlayer(World world) {
        List<Player> players = world.getPlayers().stream()
                .filter(player -> !player.isDead())
                .toList();
        if (players.isEmpty()) {
            return null;
        }
        return players.get(ThreadLocalRandom.current().nextInt(players.size()));
    }

    /**
     * Nearest non-dead player by squared distance from their feet, or null when there is none.
     */
    private Player nearestPlayer(Location location) {
        return location.getWorld().getPlayers().stream()
                .filter(player -> !player.isDead())
                .min((a, b) -> Double.compare(a.getLocation().distanceSquared(location), b.getLocation().distanceSquared(location)))
                .orElse(null);
    }

    private double horizontalDistance(Location first, Location second) {
        double x = first.getX() - second.getX();
        double z = first.getZ() - second.getZ();
        return Math.sqrt(x * x + z * z);
    }

    /**
     * Random point on a horizontal disk at the center's height; the distance is uniform rather
     * than area-weighted, so points fall more often near the center.
     */
    private Location randomNear(Location center, double radius) {
        double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2.0D);
        double distance = ThreadLocalRandom.current().nextDouble(radius);
        return center.clone().add(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
    }

    /**
     * Draws 72 dust points on a circle, each set on the terrain in its own column, with an END_ROD
     * on every fourth point, 18 in all.
     */
    private void drawGroundCircle(Location center, double radius, Particle.DustOptions dust) {
        Location ground = center.clone();
        ground.setY(ground.getWorld().getHighestBlockYAt(ground) + 1.05D);
        for (int i = 0; i < 72; i++) {
            double angle = Math.PI * 2.0D * i / 72.0D;
            Location point = ground.clone().add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            point.setY(point.getWorld().getHighestBlockYAt(point) + 1.05D);
            forceDust(point, dust, 1, 0.01D, 0.01D, 0.01D, 0.0D);
            if (i % 4 == 0) {
                forceEndRod(point, 1, 0.01D, 0.01D, 0.01D, 0.0D);
            }
        }
    }

    /**
     * Passes force = true to spawnParticle, which sends the particles to players within an
     * extended range rather than only the normal one.
     */
    private void forceDust(Location location, Particle.DustOptions dust, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        location.getWorld().spawnParticle(Particle.DUST, location, count, offsetX, offsetY, offsetZ, extra, dust, true);
    }

    private void forceEndRod(Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        location.getWorld().spawnParticle(Particle.END_ROD, location, count, offsetX, offsetY, offsetZ, extra, null, true);
    }

    /**
     * Plays the sound at the source to every player in the world under the hostile category.
     * Volume is scaled by 4 and clamped to 4..12: 1.4 becomes 5.6, 0.35 is raised to 4, and the
     * loudest input here, 2.0, becomes 8.
     */
    private void playGlobalSound(World world, Location source, Sound sound, float volume, float pitch) {
        // Louder volume makes the sound audible from farther away
        float longRangeVolume = Math.min(12.0F, Math.max(4.0F, volume * 4.0F));
        for (Player player : world.getPlayers()) {
            player.playSound(source, sound, SoundCategory.HOSTILE, longRangeVolume, pitch);
        }
    }
}
