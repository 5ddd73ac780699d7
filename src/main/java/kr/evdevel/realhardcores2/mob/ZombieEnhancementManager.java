/*
 * Makes zombies, husks, drowned and zombie villagers tougher and gives them jumps. Each such mob
 * is buffed once, either when it spawns or on the first tick() that finds it unmarked. The buff
 * raises health and attack, heals the mob to full and sometimes equips iron gear, then sets a
 * persistent byte flag so later passes skip it. tick() also lets grounded mobs that target a
 * player jump toward them, with a per-UUID cooldown in wall-clock milliseconds. tick() must be
 * called on a schedule, and the listener must be registered, for both paths to run.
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
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Husk;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public final class ZombieEnhancementManager implements Listener {

    private final JavaPlugin plugin;
    private final NamespacedKey enhancedKey;
    /**
     * A missing entry reads as 0, which means the mob has never leapt and is ready; entries are
     * written only by startCooldown.
     */
    private final Map<UUID, Long> mobilityCooldownUntilMillis = new HashMap<>();

    public ZombieEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.enhancedKey = new NamespacedKey(plugin, "enhanced_zombie_family");
    }

    /**
     * Enhancement runs before the mobility check, so mobs that existed before the spawn listener
     * saw them are still buffed on their first pass.
     */
    public void tick() {
        Bukkit.getWorlds().forEach(world -> world.getEntitiesByClass(Zombie.class).forEach(zombie -> {
            if (!isZombieFamily(zombie)) {
                return;
            }
            enhanceIfNeeded(zombie);
            tryMobilitySkill(zombie);
        }));
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie)) {
            return;
        }
        if (!isZombieFamily(zombie)) {
            return;
        }
        enhanceIfNeeded(zombie);
    }

    private void enhanceIfNeeded(Zombie zombie) {
        // This flag makes the method idempotent across the spawn and tick paths. Without it, every
        // tick would multiply the attributes again.
        if (zombie.getPersistentDataContainer().has(enhancedKey, PersistentDataType.BYTE)) {
            return;
        }

        // Both multipliers default to 1.5 and are read from config on every call.
        MobUtil.multiplyAttribute(zombie, Attribute.MAX_HEALTH, plugin.getConfig().getDouble("mobs.zombie-family.health-multiplier", 1.5));
        MobUtil.multiplyAttribute(zombie, Attribute.ATTACK_DAMAGE, plugin.getConfig().getDouble("mobs.zombie-family.attack-multiplier", 1.5));

        // Health is set to the new maximum so the buffed mob starts full. For example, if max
        // health becomes 30, health is set to 30.
        AttributeInstance maxHealth = zombie.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth != null) {
            zombie.setHealth(maxHealth.getValue());
        }

        double armoredChance = plugin.getConfig().getDouble("mobs.zombie-family.iron-gear-chance", 0.10d);
        // nextDouble() returns a value in [0,1), so the default 0.10 arms about one mob in ten, 0
        // arms none and 1 or more arms every mob.
        if (ThreadLocalRandom.current().nextDouble() < armoredChance) {
            equipIronGear(zombie);
        }

        // The flag is written last, after attributes and gear are applied.
        zombie.getPersistentDataContainer().set(enhancedKey, PersistentDataType.BYTE, (byte) 1);
    }

    private void equipIronGear(Zombie zombie) {
        EntityEquipment equipment = zombie.getEquipment();
        if (equipment == null) {
            return;
        }

        equipment.setHelmet(new ItemStack(Material.IRON_HELMET));
        equipment.setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
        equipment.setLeggings(new ItemStack(Material.IRON_LEGGINGS));
        equipment.setBoots(new ItemStack(Material.IRON_BOOTS));
        equipment.setItemInMainHand(new ItemStack(Material.IRON_SWORD));

        // Each piece of gear, sword included, has a 3% drop chance.
        equipment.setHelmetDropChance(0.03f);
        equipment.setChestplateDropChance(0.03f);
        equipment.setLeggingsDropChance(0.03f);
        equipment.setBootsDropChance(0.03f);
        equipment.setItemInMainHandDropChance(0.03f);
    }

    private void tryMobilitySkill(Zombie zombie) {
        // Leaps start only from the ground, so a mob already mid-air cannot chain jumps.
        if (!zombie.isValid() || zombie.isDead() || !zombie.isOnGround()) {
            return;
        }

        long now = System.currentTimeMillis();
        long cooldownUntil = mobilityCooldownUntilMillis.getOrDefault(zombie.getUniqueId(), 0L);
        if (cooldownUntil > now) {
            return;
        }

        // Only a live player target in the same world triggers a leap; other targets are ignored.
        if (!(zombie.getTarget() instanceof Player target) || !target.isValid() || target.isDead() || target.getWorld() != zombie.getWorld()) {
            return;
        }

        Location zombieLocation = zombie.getLocation();
        Location targetLocation = target.getLocation();
        double horizontalDistance = horizontalDistance(zombieLocation, targetLocation);
        double verticalDelta = targetLocation.getY() - zombieLocation.getY();

        double highJumpHeightThreshold = plugin.getConfig().getDouble("mobs.zombie-family.mobility.high-jump-height-threshold", 2.0d);
        double longLeapDistanceThreshold = plugin.getConfig().getDouble("mobs.zombie-family.mobility.long-leap-distance-threshold", 5.0d);

        // The high jump is tested first. With defaults, a target 3 blocks up and 4 away gets a
        // high jump. A target 3 up and 6 away fails the 4.5 limit and falls through to the long
        // leap (6 ≥ 5). A target 3 up and 4.8 away gets neither.
        if (verticalDelta >= highJumpHeightThreshold && horizontalDistance <= plugin.getConfig().getDouble("mobs.zombie-family.mobility.high-jump-max-horizontal-distance", 4.5d)) {
            // 높은 곳에 있는 플레이어를 향해 수직 도약
            highJump(zombie, targetLocation);
            startCooldown(zombie);
            return;
        }

        if (horizontalDistance >= longLeapDistanceThreshold) {
            // 멀리 있는 플레이어를 향해 장거리 도약
            longLeap(zombie, targetLocation);
            startCooldown(zombie);
        }
    }

    private void highJump(Zombie zombie, Location targetLocation) {
        Vector delta = targetLocation.toVector().subtract(zombie.getLocation().toVector());
        // Vertical difference is dropped so that only the horizontal direction steers the jump.
        delta.setY(0);

        // Below this length the vector is left unnormalized, which avoids normalizing a near-zero
        // vector; the jump is then almost straight up.
        if (delta.lengthSquared() > 0.001) {
            delta.normalize().multiply(0.28);
        }

        double verticalPower = plugin.getConfig().getDouble("mobs.zombie-family.mobility.high-jump-vertical-power", 0.9d);
        zombie.setVelocity(delta.setY(verticalPower));

        playMobilityEffects(zombie, true);
    }

    private void longLeap(Zombie zombie, Location targetLocation) {
        Vector delta = targetLocation.toVector().subtract(zombie.getLocation().toVector());
        delta.setY(0);

        if (delta.lengthSquared() <= 0.001) {
            return;
        }

        double maxLeapBlocks = plugin.getConfig().getDouble("mobs.zombie-family.mobility.long-leap-max-blocks", 3.0d);
        // Horizontal speed scales with distance up to the cap. A target 8 blocks away with the
        // default cap of 3 gives 3 × 0.24 = 0.72.
        double horizontalPower = Math.min(maxLeapBlocks, delta.length()) * 0.24;

        double verticalPower = plugin.getConfig().getDouble("mobs.zombie-family.mobility.long-leap-vertical-power", 0.38d);

        zombie.setVelocity(delta.normalize().multiply(horizontalPower).setY(verticalPower));

        playMobilityEffects(zombie, false);
    }

    private void playMobilityEffects(Zombie zombie, boolean highJump) {
        Location origin = zombie.getLocation();
        zombie.getWorld().spawnParticle(
                Particle.BLOCK,
                origin.clone().add(0, 0.15, 0),
                18,
                0.35,
                0.12,
                0.35,
                0.05,
                Material.DIRT.createBlockData()
        );
        zombie.getWorld().spawnParticle(
                Particle.SMOKE,
                origin.clone().add(0, 0.35, 0),
                8,
                0.25,
                0.18,
                0.25,
                0.02
        );

        // Pitch is raised for the high jump so the two skills sound different.
        zombie.getWorld().playSound(origin, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, SoundCategory.HOSTILE, 0.55f, highJump ? 1.35f : 1.0f);
        zombie.getWorld().playSound(origin, Sound.BLOCK_GRAVEL_STEP, SoundCategory.HOSTILE, 0.9f, highJump ? 0.75f : 0.95f);
    }

    private void startCooldown(Zombie zombie) {
        long ticks = plugin.getConfig().getLong("mobs.zombie-family.mobility.cooldown-ticks", 140L);
        // Ticks are converted at 50 ms each, assuming 20 ticks per second; the default 140 ticks
        // becomes 7000 ms.
        mobilityCooldownUntilMillis.put(zombie.getUniqueId(), System.currentTimeMillis() + (ticks * 50L));
    }

    private double horizontalDistance(Location first, Location second) {
        double dx = first.getX() - second.getX();
        double dz = first.getZ() - second.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The three subtypes are matched by instanceof and plain zombies by EntityType.ZOMBIE. Any
     * other Zombie subtype matches neither and is left unchanged.
     */
    private boolean isZombieFamily(Zombie zombie) {
        EntityType type = zombie.getType();
        return zombie instanceof Drowned
                || zombie instanceof Husk
                || zombie instanceof ZombieVillager
                || type == EntityType.ZOMBIE;
    }
}
