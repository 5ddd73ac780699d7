/*
 * Keeps a hydration level from 0 to 100 for each player. It lowers the level on every scheduled
 * call, draining faster when the player sprints or is hot, raises it when a water bottle is drunk,
 * and applies nausea and repeated damage when the level is low. State lives in two UUID-keyed
 * maps, one for the level and one for ticks counted toward the next dehydration damage. The plugin
 * calls tickOnlinePlayers from a timer and actionBar once a second, and Bukkit calls the two event
 * handlers.
 */
package kr.evdevel.realhardcores2.hydration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kr.evdevel.realhardcores2.lang.LanguageUtil;
import kr.evdevel.realhardcores2.temperature.TemperatureManager;
import kr.evdevel.realhardcores2.util.NumberUtil;
import kr.evdevel.realhardcores2.water.PurifiedWaterService;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public final class HydrationManager implements Listener {

    private final JavaPlugin plugin;

    private final PurifiedWaterService purifiedWaterService;

    private final TemperatureManager temperatureManager;

    /**
     * A player with no entry counts as full (100) in actionBar, tick and restore.
     */
    private final Map<UUID, Double> hydration = new HashMap<>();

    /**
     * The counter is only built up while hydration sits at 0, and it is cleared whenever the
     * player leaves that state or drinks.
     */
    private final Map<UUID, Integer> damageTicks = new HashMap<>();

    public HydrationManager(JavaPlugin plugin, PurifiedWaterService purifiedWaterService, TemperatureManager temperatureManager) {
        this.plugin = plugin;
        this.purifiedWaterService = purifiedWaterService;
        this.temperatureManager = temperatureManager;
    }

    public void tickOnlinePlayers() {
        Bukkit.getOnlinePlayers().forEach(this::tick);
    }

    public Component actionBar(Player player) {
        double value = this.hydration.getOrDefault(player.getUniqueId(), 100.0D);
        NamedTextColor color = (value <= 0.0D) ? NamedTextColor.RED : ((value < 10.0D) ? NamedTextColor.GOLD : NamedTextColor.AQUA);
        // Each filled square stands for 10 points. For example, 37.5 becomes 3.75, which rounds to
        // 4 filled and 6 empty squares in aqua, while 5.0 rounds to 1 filled square in gold.
        int filled = (int) Math.round(NumberUtil.clamp(value, 0.0D, 100.0D) / 10.0D);
        String bar = "\u25a0".repeat(filled) + "\u25a1".repeat(10 - filled);
        String label = LanguageUtil.text(this.plugin, "수분", "Hydration");
        return Component.text(String.format("%s: [%s]", label, bar), color);
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        if (!isWaterBottle(item)) {
            return;
        }
        Player player = event.getPlayer();
        // The purified check comes first so that purified water gives the larger restore and skips
        // the hunger penalty.
        if (this.purifiedWaterService.isPurifiedWater(item)) {
            restore(player, this.plugin.getConfig().getDouble("hydration.purified-water-restore", 80.0D));
            return;
        }
        restore(player, this.plugin.getConfig().getDouble("hydration.water-bottle-restore", 20.0D));
        // Plain water also causes Hunger at level 0 for 400 ticks, which is 20 seconds.
        player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 400, 0, true, true, true));
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // A respawn resets hydration to the configured value (default 50) rather than to full, and
        // it clears any pending damage count.
        this.hydration.put(event.getPlayer().getUniqueId(), this.plugin.getConfig().getDouble("hydration.respawn-hydration", 50.0D));
        this.damageTicks.remove(event.getPlayer().getUniqueId());
    }

    private void tick(Player player) {
        double current = this.hydration.getOrDefault(player.getUniqueId(), 100.0D);
        double drain = this.plugin.getConfig().getDouble("hydration.drain-per-second", 0.025D);
        // For example, with the default 0.025, a sprinting player at 35 degrees gets a multiplier
        // of 1 + 0.5 + 0.5 = 2.0, so the drain for this call is 0.05.
        drain *= drainMultiplier(player);
        double next = NumberUtil.clamp(current - drain, 0.0D, 100.0D);
        this.hydration.put(player.getUniqueId(), next);
        // Between 0 and 10 (both exclusive) the player only gets nausea, lasting the configured
        // number of seconds times 20 ticks.
        if (next < 10.0D && next > 0.0D) {
            int seconds = this.plugin.getConfig().getInt("hydration.nausea-seconds", 5);
            player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, seconds * 20, 0, true, false, true));
            // Clearing the counter here means that when the level reaches 0 again, damage counting
            // starts over from zero.
            this.damageTicks.remove(player.getUniqueId());
        } else if (next <= 0.0D) {
            // At 0, the nausea length is a fixed 100 ticks instead of the configured value, and
            // damage builds up.
            player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 100, 0, true, false, true));
            damagePeriodically(player);
        } else {
            this.damageTicks.remove(player.getUniqueId());
        }
    }

    private void restore(Player player, double amount) {
        double current = this.hydration.getOrDefault(player.getUniqueId(), 100.0D);
        // The result is capped at 100, so 90 plus a 20 restore stores 100.
        this.hydration.put(player.getUniqueId(), NumberUtil.clamp(current + amount, 0.0D, 100.0D));
        this.damageTicks.remove(player.getUniqueId());
    }

    private double drainMultiplier(Player player) {
        double multiplier = 1.0D;
        if (player.isSprinting()) {
            multiplier += this.plugin.getConfig().getDouble("hydration.sprinting-extra-multiplier", 0.5D);
        }
        double temperature = this.temperatureManager.currentTemperature(player);
        // The heat bands do not stack: 50 or above adds only the extreme bonus, and 30 to just
        // below 50 adds only the heat bonus.
        if (temperature >= 50.0D) {
            multiplier += this.plugin.getConfig().getDouble("hydration.extreme-heat-extra-multiplier", 1.0D);
        } else if (temperature >= 30.0D) {
            multiplier += this.plugin.getConfig().getDouble("hydration.heat-extra-multiplier", 0.5D);
        }
        return multiplier;
    }

    // Accumulates 20 ticks per call and deals damage once the configured interval is reached.
    private void damagePeriodically(Player player) {
        int interval = this.plugin.getConfig().getInt("hydration.damage-interval-ticks", 40);
        // With the default interval of 40, the first call stores 20, and the second reaches 40,
        // deals damage and resets to 0, so damage comes on every second call.
        int next = this.damageTicks.getOrDefault(player.getUniqueId(), 0) + 20;
        if (next >= interval) {
            player.damage(this.plugin.getConfig().getDouble("hydration.dehydration-damage", 1.0D));
            next = 0;
        }
        this.damageTicks.put(player.getUniqueId(), next);
    }

    private boolean isWaterBottle(ItemStack item) {
        // Only drinkable POTION items whose base type is WATER count as water bottles, so splash
        // or lingering water does not match.
        if (item.getType() != Material.POTION || !(item.getItemMeta() instanceof PotionMeta meta)) return false;
        return meta.getBasePotionType() == PotionType.WATER;
    }
}
