/*
 * Keeps a body temperature for each player that drifts toward a target built from dimension,
 * biome, height, weather, time of day, worn armor, held items, nearby heat blocks and a timed wet
 * state. tickOnlinePlayers runs tick for every online player: it refreshes the wet state, computes
 * the target (capped by held cooling items), steps the stored value toward it by a configured
 * limit, applies slowness, damage and effects by threshold, then advances timers that use up the
 * held cooling items. All per-player state sits in maps keyed by UUID, and the timers add 20 ticks
 * per call, so each call counts as one second.
 */
package kr.evdevel.realhardcores2.temperature;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kr.evdevel.realhardcores2.lang.LanguageUtil;
import kr.evdevel.realhardcores2.util.NumberUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class TemperatureManager {
    private static final double COMFORT_TEMPERATURE = 20.0;
    /**
     * Cooling items cap only the target, and both caps sit just under the 30 and 50 penalty
     * thresholds, so a capped target alone never enters the next heat tier.
     */
    private static final double HEAT_SAFE_CAP = 29.9;
    private static final double EXTREME_HEAT_CAP = 49.9;

    private final JavaPlugin plugin;
    /**
     * A missing entry means the player's current target is used, so on the first tick the value
     * starts at the target instead of drifting toward it.
     */
    private final Map<UUID, Double> temperatures = new HashMap<>();
    /**
     * Ticks gathered toward the next temperature damage hit; the entry is removed whenever the
     * temperature leaves both damaging bands.
     */
    private final Map<UUID, Integer> damageTicks = new HashMap<>();
    /**
     * Ticks gathered toward using up each held cooling material, kept separately per player and
     * per material.
     */
    private final Map<UUID, EnumMap<Material, Integer>> consumeTicks = new HashMap<>();
    /**
     * Wall-clock expiry in milliseconds of the wet state.
     */
    private final Map<UUID, Long> wetUntilMillis = new HashMap<>();

    public TemperatureManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The damage and consumption timers add 20 ticks per call, so their intervals hold only if
     * this runs once per second.
     */
    public void tickOnlinePlayers() {
        Bukkit.getOnlinePlayers().forEach(this::tick);
    }

    public Component actionBar(Player player) {
        double temperature = currentTemperature(player);
        // The checks run strongest first (>=50 before >=30, <=-50 before <=-30), matching the
        // bands in applyPenalty.
        NamedTextColor color = temperature >= 50 ? NamedTextColor.RED
                : temperature >= 30 ? NamedTextColor.GOLD
                : temperature <= -50 ? NamedTextColor.DARK_AQUA
                : temperature <= -30 ? NamedTextColor.AQUA
                : NamedTextColor.GREEN;
        String label = LanguageUtil.text(plugin, "온도", "Temperature");
        return Component.text(String.format("%s: %.1f°C", label, temperature), color);
    }

    public double currentTemperature(Player player) {
        // The default argument is evaluated on every call, including the block scan in
        // nearbyHeatBonus, even when a stored value exists.
        return temperatures.getOrDefault(player.getUniqueId(), targetTemperature(player));
    }

    private void tick(Player player) {
        // The wet state is updated first so that water entered this tick already lowers the target
        // computed below.
        tickWetState(player);

        // The uncapped target is kept because consumption depends on whether the heat would exceed
        // an item's cap.
        double uncappedTarget = uncappedTargetTemperature(player);
        double target = targetTemperature(player);
        double current = temperatures.getOrDefault(player.getUniqueId(), target);
        double maxStep = plugin.getConfig().getDouble("temperature.max-change-per-second", 2.5);
        double next = NumberUtil.approach(current, target, maxStep);
        // The stored, smoothed value, not the target, drives the penalties, so reaching a
        // threshold lags behind moving into heat or cold.
        temperatures.put(player.getUniqueId(), next);

        applyPenalty(player, next);
        tickCoolingItemConsumption(player, uncappedTarget);
    }

    private double targetTemperature(Player player) {
        // The cap bounds only heat; any cold target passes through, since every cap is at least
        // 29.9.
        return Math.min(uncappedTargetTemperature(player), heatCap(player));
    }

    private double uncappedTargetTemperature(Player player) {
        double base = baseTemperature(player);
        double deviation = base - COMFORT_TEMPERATURE;
        double sensitivity = armorSensitivity(player, deviation);
        // Example: a desert gives base 42 and deviation 22; two iron pieces make sensitivity 1.36,
        // so 20 + 22 * 1.36 = 49.92 before the held-item and nearby-block bonuses and the wet
        // penalty.
        double adjusted = COMFORT_TEMPERATURE + deviation * sensitivity
                + warmingBonus(player)
                + nearbyHeatBonus(player);
        if (isWet(player)) {
            adjusted -= plugin.getConfig().getDouble("temperature.wet-temperature-penalty", 10.0);
        }
        return adjusted;
    }

    private void tickWetState(Player player) {
        if (player.isInWater()) {
            // Ticks are turned into milliseconds at 50 ms each, so the default 1200 ticks keeps
            // the player wet for 60000 ms after leaving water.
            long duration = plugin.getConfig().getLong("temperature.wet-duration-ticks", 1200L) * 50L;
            wetUntilMillis.put(player.getUniqueId(), System.currentTimeMillis() + duration);
        }

        // Standing in water pushes the expiry forward on every call; once it passes, the entry is
        // dropped.
        if (isWet(player)) {
            player.spawnParticle(Particle.DRIPPING_WATER, player.getLocation().add(0, 1, 0), 7, 0.35, 0.55, 0.35, 0.02);
        } else {
            wetUntilMillis.remove(player.getUniqueId());
        }
    }

    private boolean isWet(Player player) {
        // With no entry the default 0 makes this false, so a player is never wet until they have
        // been in water.
        return wetUntilMillis.getOrDefault(player.getUniqueId(), 0L) > System.currentTimeMillis();
    }

    private double baseTemperature(Player player) {
        World world = player.getWorld();
        // Nether and End return fixed values and skip the biome, height, storm and night
        // adjustments.
        if (world.getEnvironment() == World.Environment.NETHER) {
            return plugin.getConfig().getDouble("temperature.nether-temperature", 100.0);
        }
        if (world.getEnvironment() == World.Environment.THE_END) {
            return plugin.getConfig().getDouble("temperature.end-temperature", 5.0);
        }

        var location = player.getLocation();
        // The biome key is matched by substring and the first matching branch wins, so for example
        // "snowy_taiga" gets -38 from the snow branch rather than -18 from taiga.
        String biome = world.getBiome(location).getKey().getKey().toLowerCase();
        // The configured default applies only to biomes that match none of the fixed-value
        // branches below.
        double temperature = plugin.getConfig().getDouble("temperature.normal-world-default", COMFORT_TEMPERATURE);

        if (biome.contains("desert")) {
            temperature = 42.0;
        } else if (biome.contains("badlands")) {
            temperature = 38.0;
        } else if (biome.contains("savanna")) {
            temperature = 34.0;
        } else if (biome.contains("jungle")) {
            temperature = 31.0;
        } else if (biome.contains("snow") || biome.contains("ice") || biome.contains("frozen")) {
            temperature = -38.0;
        } else if (biome.contains("taiga") || biome.equals("grove") || biome.contains("jagged") || biome.contains("frozen")) {
            temperature = -18.0;
        } else if (biome.contains("cherry") || biome.contains("forest")) {
            temperature = 16.0;
        } else if (biome.contains("swamp")) {
            temperature = 26.0;
        }

        // Between Y 40 and 100 there is no change; at Y 120 the value drops by (120 - 96) * 0.18 =
        // 4.32, and the 24 limit is reached near Y 229; at Y 0 it rises by 40 * 0.12 = 4.8, with
        // the 10 limit near Y -43.
        if (location.getY() >= 100) {
            temperature -= Math.min(24.0, (location.getY() - 96.0) * 0.18);
        } else if (location.getY() <= 40) {
            temperature += Math.min(10.0, (40.0 - location.getY()) * 0.12);
        }

        // The storm penalty applies only when the highest block in the column is at most one above
        // the player's block, which roughly means the player is under open sky.
        if (world.hasStorm() && world.getHighestBlockYAt(location) <= location.getBlockY() + 1) {
            temperature -= 7.0;
        }

        long time = world.getTime();
        // World time 13000 to 23000, inclusive, counts as night.
        if (time >= 13000 && time <= 23000) {
            temperature -= 5.0;
        }

        return temperature;
    }

    /**
     * Each metal-prefixed piece adds 0.18, and leather adds 0.12 in heat or subtracts 0.15 in
     * cold, with deviation 0 counted as heat; the result never goes below 0.35. Example: four
     * leather pieces in a snow biome give 0.4, so deviation -58 becomes -23.2 and the target -3.2.
     */
    private double armorSensitivity(Player player, double deviation) {
        EntityEquipment equipment = player.getEquipment();
        if (equipment == null) {
            return 1.0;
        }

        double sensitivity = 1.0;
        for (ItemStack armor : equipment.getArmorContents()) {
            if (armor == null || armor.getType().isAir()) {
                continue;
            }
            Material type = armor.getType();
            if (isTemperatureSensitiveArmor(type)) {
                sensitivity += 0.18;
            } else if (isLeatherArmor(type)) {
                sensitivity += deviation >= 0.0 ? 0.12 : -0.15;
            }
        }

        return Math.max(0.35, sensitivity);
    }

    /**
     * Matching is by name prefix, but only items in armor slots ever reach this check.
     */
    private boolean isTemperatureSensitiveArmor(Material material) {
        String name = material.name();
        return name.startsWith("CHAINMAIL_")
                || name.startsWith("COPPER_")
                || name.startsWith("IRON_")
                || name.startsWith("GOLDEN_")
                || name.startsWith("DIAMOND_");
    }

    private boolean isLeatherArmor(Material material) {
        return material.name().startsWith("LEATHER_");
    }

    /**
     * Only the strongest held item counts; the bonuses are not added together.
     */
    private double warmingBonus(Player player) {
        if (holds(player, Material.LAVA_BUCKET)) {
            return 50.0;
        }
        if (holds(player, Material.BLAZE_ROD)) {
            return 30.0;
        }
        if (holds(player, Material.MAGMA_BLOCK)) {
            return 20.0;
        }
        return 0.0;
    }

    /**
     * Scans a cube of (2r+1)^3 blocks, 729 with the default radius 4, and keeps the single largest
     * faded bonus rather than a sum.
     */
    private double nearbyHeatBonus(Player player) {
        int radius = plugin.getConfig().getInt("temperature.heat-source-radius", 4);
        double bestBonus = 0.0;
        Location center = player.getLocation();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = center.getBlock().getRelative(x, y, z);
                    double rawBonus = heatSourceBonus(block);
                    if (rawBonus <= 0.0) {
                        continue;
                    }
                    // The distance runs to the block centre and is floored at 1, so a block right
                    // next to the player gives its full bonus.
                    double distance = Math.max(1.0, center.distance(block.getLocation().add(0.5, 0.5, 0.5)));
                    // Example with radius 4: fire (16) at distance 3 gives 16 * (1 - 2/4) = 8, and
                    // at distance 5 or more it gives 0; the inner max keeps a radius of 0 from
                    // dividing by zero.
                    double fadedBonus = rawBonus * Math.max(0.0, 1.0 - ((distance - 1.0) / Math.max(1.0, radius)));
                    bestBonus = Math.max(bestBonus, fadedBonus);
                }
            }
        }

        return bestBonus;
    }

    private double heatSourceBonus(Block block) {
        Material type = block.getType();
        if (type == Material.LAVA || type == Material.LAVA_CAULDRON) {
            return plugin.getConfig().getDouble("temperature.heat-sources.lava", 25.0);
        }
        if (type == Material.FIRE || type == Material.SOUL_FIRE) {
            return plugin.getConfig().getDouble("temperature.heat-sources.fire", 16.0);
        }
        if (type == Material.MAGMA_BLOCK) {
            return plugin.getConfig().getDouble("temperature.heat-sources.magma-block", 10.0);
        }
        if (type == Material.TORCH || type == Material.WALL_TORCH || type == Material.LANTERN || type == Material.SOUL_LANTERN) {
            return plugin.getConfig().getDouble("temperature.heat-sources.small-flame", 4.0);
        }

        // Any other block whose data is Lightable and currently lit counts as a heat source; the
        // named types above are checked first and take priority.
        BlockData blockData = block.getBlockData();
        if (blockData instanceof Lightable lightable && lightable.isLit()) {
            return plugin.getConfig().getDouble("temperature.heat-sources.lit-block", 12.0);
        }

        return 0.0;
    }

    private double heatCap(Player player) {
        // The ice items and heart of the sea are checked before the water bucket, so holding both
        // kinds applies the lower cap; Double.MAX_VALUE means no cap at all.
        if (holds(player, Material.HEART_OF_THE_SEA)
                || holds(player, Material.ICE)
                || holds(player, Material.PACKED_ICE)
                || holds(player, Material.BLUE_ICE)) {
            return HEAT_SAFE_CAP;
        }
        if (holds(player, Material.WATER_BUCKET)) {
            return EXTREME_HEAT_CAP;
        }
        return Double.MAX_VALUE;
    }

    private boolean holds(Player player, Material material) {
        // Only the two hands count; items elsewhere in the inventory give no bonus or cap.
        return player.getInventory().getItemInMainHand().getType() == material
                || player.getInventory().getItemInOffHand().getType() == material;
    }

    private void tickCoolingItemConsumption(Player player, double uncappedTargetTemperature) {
        // The last argument is the number of seconds a held item lasts while it is actively
        // capping heat.
        consumeIfNeeded(player, uncappedTargetTemperature, Material.ICE, HEAT_SAFE_CAP, 20);
        consumeIfNeeded(player, uncappedTargetTemperature, Material.PACKED_ICE, HEAT_SAFE_CAP, 30);
        consumeIfNeeded(player, uncappedTargetTemperature, Material.BLUE_ICE, HEAT_SAFE_CAP, 45);
        consumeIfNeeded(player, uncappedTargetTemperature, Material.WATER_BUCKET, EXTREME_HEAT_CAP, 600);
    }

    private void consumeIfNeeded(Player player, double uncappedTargetTemperature, Material material, double cap, int seconds) {
        // The timer resets when the item is not held, when the heat would not exceed its cap, or
        // when another held item sets a different cap. With ice and a water bucket held together,
        // the cap is 29.9, so only the ice is used up.
        if (!holds(player, material) || uncappedTargetTemperature <= cap || heatCap(player) != cap) {
            resetConsumeTimer(player, material);
            return;
        }

        EnumMap<Material, Integer> timers = consumeTicks.computeIfAbsent(player.getUniqueId(), ignored -> new EnumMap<>(Material.class));
        // Each call adds 20, so an item is used up after `seconds` calls; ice, for example, lasts
        // 20 calls.
        int ticks = timers.getOrDefault(material, 0) + 20;
        if (ticks < seconds * 20) {
            timers.put(material, ticks);
            return;
        }

        // The timer restarts before consuming, so a failed consumption still waits a full interval
        // before the next try.
        timers.put(material, 0);
        if (consumeHeldItem(player, material)) {
            playCoolingConsumptionEffects(player, material);
        }
    }

    private void resetConsumeTimer(Player player, Material material) {
        EnumMap<Material, Integer> timers = consumeTicks.get(player.getUniqueId());
        if (timers != null) {
            timers.remove(material);
        }
    }

    private boolean consumeHeldItem(Player player, Material material) {
        // The main hand is used up before the off hand when both hold the material.
        if (consumeFromSlot(player, EquipmentSlot.HAND, material)) {
            return true;
        }
        return consumeFromSlot(player, EquipmentSlot.OFF_HAND, material);
    }

    private boolean consumeFromSlot(Player player, EquipmentSlot slot, Material material) {
        var item = player.getInventory().getItem(slot);
        if (item.getType() != material) {
            return false;
        }

        if (material == Material.WATER_BUCKET) {
            // A water bucket turns into an empty bucket instead of losing one from its count.
            player.getInventory().setItem(slot, new ItemStack(Material.BUCKET));
            return true;
        }

        item.setAmount(item.getAmount() - 1);
        // When the last item is used up the slot is cleared with null instead of keeping a
        // zero-count stack.
        player.getInventory().setItem(slot, item.getAmount() <= 0 ? null : item);
        return true;
    }

    private void playCoolingConsumptionEffects(Player player, Material material) {
        Location location = player.getLocation().add(0, 1, 0);
        if (material == Material.WATER_BUCKET) {
            player.spawnParticle(Particle.SPLASH, location, 18, 0.45, 0.55, 0.45, 0.08);
            player.spawnParticle(Particle.DRIPPING_WATER, location, 10, 0.35, 0.45, 0.35, 0.02);
            player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_SPLASH, SoundCategory.PLAYERS, 0.65f, 1.15f);
            return;
        }

        player.spawnParticle(Particle.SNOWFLAKE, location, 14, 0.45, 0.55, 0.45, 0.03);
        player.spawnParticle(Particle.CLOUD, location, 6, 0.35, 0.35, 0.35, 0.01);
        player.playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, SoundCategory.PLAYERS, 0.45f, 1.55f);
    }

    /**
     * The slowness lasts 60 ticks and is reapplied every call, so it stays on while the
     * temperature remains in a band. Only the extreme bands (>=50 and <=-50) deal damage, and
     * extreme cold uses amplifier 1; every other band resets the damage timer.
     */
    private void applyPenalty(Player player, double temperature) {
        if (temperature >= 50.0) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0, true, false, true));
            damagePeriodically(player, plugin.getConfig().getDouble("temperature.heat-damage", 1.0));
            player.spawnParticle(Particle.FLAME, player.getLocation().add(0, 1, 0), 5, 0.35, 0.45, 0.35, 0.01);
            player.spawnParticle(Particle.SMOKE, player.getLocation().add(0, 1, 0), 4, 0.35, 0.35, 0.35, 0.01);
            player.playSound(player.getLocation(), Sound.BLOCK_FIRE_AMBIENT, SoundCategory.PLAYERS, 0.25f, 1.7f);
        } else if (temperature >= 30.0) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0, true, false, true));
            player.spawnParticle(Particle.SMOKE, player.getLocation().add(0, 1, 0), 3, 0.25, 0.3, 0.25, 0.01);
            resetDamageTimer(player);
        } else if (temperature <= -50.0) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1, true, false, true));
            damagePeriodically(player, plugin.getConfig().getDouble("temperature.cold-damage", 1.0));
            player.spawnParticle(Particle.SNOWFLAKE, player.getLocation().add(0, 1, 0), 8, 0.35, 0.45, 0.35, 0.01);
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_HURT_FREEZE, SoundCategory.PLAYERS, 0.4f, 1.0f);
        } else if (temperature <= -30.0) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0, true, false, true));
            player.spawnParticle(Particle.SNOWFLAKE, player.getLocation().add(0, 1, 0), 4, 0.25, 0.3, 0.25, 0.01);
            resetDamageTimer(player);
        } else {
            resetDamageTimer(player);
        }
    }

    private void damagePeriodically(Player player, double damage) {
        int interval = plugin.getConfig().getInt("temperature.damage-interval-ticks", 40);
        // With the default interval of 40 ticks and 20 added per call, damage lands on every
        // second call; any interval of 20 or less means damage on every call.
        int next = damageTicks.getOrDefault(player.getUniqueId(), 0) + 20;
        if (next >= interval) {
            player.damage(damage);
            next = 0;
        }
        damageTicks.put(player.getUniqueId(), next);
    }

    private void resetDamageTimer(Player player) {
        damageTicks.remove(player.getUniqueId());
    }
}
