/*
 * Adds three piglin behaviours: piglins take golden armor from players standing right next to
 * them, piglin brutes are spawned near players in the Nether, and some brutes are given full
 * netherite gear. tick drives the first two, visiting every piglin and every player in each world.
 * onCreatureSpawn drives the third on every brute spawn event, whatever its reason. Theft
 * cooldowns per piglin UUID are the only state kept between ticks.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class PiglinEnhancementManager implements Listener {
    private final JavaPlugin plugin;
    /**
     * Epoch millis, keyed by piglin UUID, until which that piglin may not steal again; set only
     * after a successful theft.
     */
    private final Map<UUID, Long> stealCooldownUntilMillis = new HashMap<>();

    public PiglinEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void tick() {
        for (World world : Bukkit.getWorlds()) {
            world.getEntitiesByClass(Piglin.class).forEach(this::tryStealGoldArmor);
            world.getPlayers().forEach(this::trySpawnBrute);
        }
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if(!(event.getEntity() instanceof PiglinBrute brute)) return;
        enhanceBrute(brute);
    }

    private void tryStealGoldArmor(Piglin piglin) {
        if (stealCooldownUntilMillis.getOrDefault(piglin.getUniqueId(), 0L) > System.currentTimeMillis()) {
            return;
        }

        // Takes the first player in the piglin's world within 1 block of it, by squared distance
        // up to 1.0.
        Player player = piglin.getWorld().getPlayers().stream()
                .filter(candidate -> candidate.getLocation().distanceSquared(piglin.getLocation()) <= 1.0)
                .findFirst()
                .orElse(null);
        if (player == null) {
            return;
        }

        // Only armor slots are checked; BODY counts as armor but players have none, and reading it
        // throws. The return after a theft limits it to one piece per call.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!slot.isArmor() || slot == EquipmentSlot.BODY) {
                continue;
            }

            ItemStack armor = player.getInventory().getItem(slot);
            // Matches materials whose name starts with GOLDEN_, so golden armor pieces qualify and
            // other armor does not.
            if (armor == null || !armor.getType().name().startsWith("GOLDEN_")) {
                continue;
            }

            player.getInventory().setItem(slot, null);
            EntityEquipment equipment = piglin.getEquipment();
            // The stolen piece is worn only if the piglin's same slot is empty, and then with drop
            // chance 0; otherwise, including when there is no equipment, it is dropped at the
            // piglin's feet.
            if (equipment != null && equipment.getItem(slot).getType().isAir()) {
                equipment.setItem(slot, armor);
                equipment.setDropChance(slot, 0.0f);
            } else {
                piglin.getWorld().dropItemNaturally(piglin.getLocation(), armor);
            }

            piglin.getWorld().spawnParticle(Particle.CRIT, player.getLocation().add(0, 1, 0), 12, 0.25, 0.35, 0.25, 0.05);
            piglin.getWorld().playSound(player.getLocation(), Sound.ENTITY_PIGLIN_ADMIRING_ITEM, SoundCategory.HOSTILE, 0.9f, 1.3f);
            // Cooldown is configured in ticks; one tick is 50 ms.
            stealCooldownUntilMillis.put(
                    piglin.getUniqueId(),
                    System.currentTimeMillis() + plugin.getConfig().getLong("mobs.piglin.steal-cooldown-ticks", 100L) * 50L
            );
            return;
        }
    }

    private void trySpawnBrute(Player player) {
        if (player.getWorld().getEnvironment() != World.Environment.NETHER) {
            return;
        }
        // Proceeds when the roll is at most the chance, about one check in twenty per player with
        // the default 0.05.
        if (ThreadLocalRandom.current().nextDouble() > plugin.getConfig().getDouble("mobs.piglin-brute-natural-spawn.chance-per-check", 0.05)) {
            return;
        }

        int radius = plugin.getConfig().getInt("mobs.piglin-brute-natural-spawn.radius", 20);
        // Brutes are counted in a cube reaching radius blocks each way from the player; with the
        // defaults, two or more within 20 blocks stop the spawn.
        long nearby = player.getNearbyEntities(radius, radius, radius).stream()
                .filter(entity -> entity instanceof PiglinBrute)
                .count();
        if (nearby >= plugin.getConfig().getInt("mobs.piglin-brute-natural-spawn.max-nearby", 2)) {
            return;
        }

        // Offsets X and Z by whole numbers in [-radius, radius]; nextInt excludes its upper bound,
        // hence the +1.
        Location location = player.getLocation().add(
                ThreadLocalRandom.current().nextInt(-radius, radius + 1),
                0,
                ThreadLocalRandom.current().nextInt(-radius, radius + 1)
        );
        // The highest block in the Nether is the bedrock roof, so the brute stands on the first
        // solid block at or below the player's height instead.
        while (location.getBlock().isPassable() && location.getY() > player.getWorld().getMinHeight()) {
            location.add(0, -1, 0);
        }
        // Moves to the block above the one the loop stopped on; for example, a player at Y 70 over
        // a floor at Y 64 gets a brute at Y 65.
        location.setY(location.getBlockY() + 1.0);
        player.getWorld().spawnEntity(location, EntityType.PIGLIN_BRUTE);
    }

    private void enhanceBrute(PiglinBrute brute) {
        // Only about one brute in ten gets the gear with the default 0.10; a chance of 0 disables
        // it.
        if (ThreadLocalRandom.current().nextDouble() >= plugin.getConfig().getDouble("mobs.piglin-brute-natural-spawn.netherite-gear-chance", 0.10)) {
            return;
        }

        EntityEquipment equipment = brute.getEquipment();
        if (equipment == null) {
            return;
        }

        // Replaces the brute's armor and main hand with a full netherite set and axe, sets each of
        // those drop chances to 0, then scales max health by 1.2 through MobUtil.
        equipment.setHelmet(new ItemStack(Material.NETHERITE_HELMET));
        equipment.setChestplate(new ItemStack(Material.NETHERITE_CHESTPLATE));
        equipment.setLeggings(new ItemStack(Material.NETHERITE_LEGGINGS));
        equipment.setBoots(new ItemStack(Material.NETHERITE_BOOTS));
        equipment.setItemInMainHand(new ItemStack(Material.NETHERITE_AXE));
        equipment.setHelmetDropChance(0.0f);
        equipment.setChestplateDropChance(0.0f);
        equipment.setLeggingsDropChance(0.0f);
        equipment.setBootsDropChance(0.0f);
        equipment.setItemInMainHandDropChance(0.0f);
        MobUtil.multiplyAttribute(brute, Attribute.MAX_HEALTH, 1.2D);
    }
}
