/*
 * Tracks how fresh food items are and punishes players who eat stale food. Each call to
 * tickOnlinePlayers walks every inventory slot of each online player, sorts each item into a food
 * category by material, and passes it to updateFood. updateFood rewrites the item's freshness
 * percentage, its last-update timestamp and two lore lines. Golden foods have that data removed
 * instead. The consume handler runs the same update on the eaten stack, then picks nausea, hunger
 * and possibly damage from the resulting freshness. All spoilage state lives in each item's
 * persistent data container under two plugin-scoped keys.
 */
package kr.evdevel.realhardcores2.food;

import java.util.ArrayList;
import java.util.List;

import kr.evdevel.realhardcores2.lang.LanguageUtil;
import kr.evdevel.realhardcores2.util.NumberUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class FoodSpoilageManager implements Listener {
    /**
     * Freshness at or below this percentage, but above zero, counts as spoiled. The consume
     * penalties and the lore colour and state label all use it.
     */
    private static final double SPOILED_THRESHOLD = 30.0D;

    private final JavaPlugin plugin;
    /**
     * Stores the freshness percentage, from 0 to 100, as a DOUBLE on each tracked item.
     */
    private final NamespacedKey freshnessKey;
    /**
     * Stores the epoch-millisecond time of the last update as a LONG; decay is measured from this
     * value.
     */
    private final NamespacedKey lastUpdatedKey;
    private final PlainTextComponentSerializer plainText = PlainTextComponentSerializer.plainText();

    public FoodSpoilageManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.freshnessKey = new NamespacedKey(plugin, "food_freshness");
        this.lastUpdatedKey = new NamespacedKey(plugin, "food_last_updated");
    }

    public void tickOnlinePlayers() {
        // One timestamp is shared by the whole pass, so every item updated in the same tick
        // records the same last-update value.
        long now = System.currentTimeMillis();
        Bukkit.getOnlinePlayers().forEach(player -> updateInventory(player, now));
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        FoodCategory category = category(item.getType());
        // Non-food items and golden foods are never penalised when eaten.
        if (category == null || category == FoodCategory.GOLDEN) {
            return;
        }

        // Updating at consume time charges the decay since the last tick. Example: raw fish with
        // the default 300 s life, last at 40% and updated 60 s ago, loses 20 points to 20%. That
        // is at or below 30, so the spoiled branch runs.
        double freshness = updateFood(item, System.currentTimeMillis(), category);
        Player player = event.getPlayer();
        if (freshness <= 0.0D) {
            // The rotten branch, at exactly 0 after clamping, adds damage and hunger with
            // amplifier 1. Durations are configured seconds times 20 ticks per second.
            player.damage(plugin.getConfig().getDouble("food-spoilage.rotten-damage", 2.0D));
            player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA,
                    20 * plugin.getConfig().getInt("food-spoilage.rotten-nausea-seconds", 8), 0, true, true, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER,
                    20 * plugin.getConfig().getInt("food-spoilage.rotten-hunger-seconds", 20), 1, true, true, true));
        } else if (freshness <= SPOILED_THRESHOLD) {
            // The spoiled branch uses hunger amplifier 0 and shorter default durations. Food above
            // 30% has no effect at all.
            player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA,
                    20 * plugin.getConfig().getInt("food-spoilage.spoiled-nausea-seconds", 6), 0, true, true, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER,
                    20 * plugin.getConfig().getInt("food-spoilage.spoiled-hunger-seconds", 14), 0, true, true, true));
        }
    }

    private void updateInventory(Player player, long now) {
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType().isAir()) continue;
            FoodCategory category = category(item.getType());
            if (category == null) continue;
            // Golden foods have their spoilage keys removed rather than updated, so they never
            // decay.
            if (category == FoodCategory.GOLDEN) {
                clearSpoilageData(item);
                inventory.setItem(slot, item);
                continue;
            }
            updateFood(item, now, category);
            // Writes the modified stack back so the inventory slot holds the new meta.
            inventory.setItem(slot, item);
        }
    }

    private double updateFood(ItemStack item, long now, FoodCategory category) {
        ItemMeta meta = item.getItemMeta();
        Double freshness = meta.getPersistentDataContainer().get(freshnessKey, PersistentDataType.DOUBLE);
        Long lastUpdated = meta.getPersistentDataContainer().get(lastUpdatedKey, PersistentDataType.LONG);
        // An item with no stored freshness starts at 100%. With no timestamp it also skips decay
        // on this call, so its clock starts now.
        double current = freshness == null ? 100.0D : freshness;
        // Requiring now to be later than the stored time keeps a backwards or equal clock from
        // giving a negative elapsed time, which would raise freshness.
        if (lastUpdated != null && now > lastUpdated) {
            double elapsedSeconds = (now - lastUpdated) / 1000.0D;
            // Decay is linear over the category's lifetime. Example: raw meat with the default 600
            // s life, after 150 s, loses 150/600 × 100 = 25 points.
            current -= (elapsedSeconds / spoilSeconds(category)) * 100.0D;
        }
        // Clamping turns any overshoot, such as 10 − 25 = −15, into 0, which every caller treats
        // as rotten.
        current = NumberUtil.clamp(current, 0.0D, 100.0D);

        meta.getPersistentDataContainer().set(freshnessKey, PersistentDataType.DOUBLE, current);
        // The timestamp is rewritten on every call, so each call charges only the time since the
        // previous one.
        meta.getPersistentDataContainer().set(lastUpdatedKey, PersistentDataType.LONG, now);
        meta.lore(updatedLore(meta.lore(), current));
        item.setItemMeta(meta);
        return current;
    }

    private List<Component> updatedLore(List<Component> existingLore, double freshness) {
        List<Component> lore = new ArrayList<>();
        if (existingLore != null) {
            for (Component line : existingLore) {
                // Earlier generated lines are found by their plain-text prefix in either language
                // and dropped. This replaces the two status lines instead of stacking new copies,
                // while other lore keeps its order.
                String plain = plainText.serialize(line);
                if (plain.startsWith("Freshness:")
                        || plain.startsWith("Food State:")
                        || plain.startsWith("신선도:")
                        || plain.startsWith("상태:")) {
                    continue;
                }
                lore.add(line);
            }
        }

        // The colour and the state label use the same bands: 0 is dark red "Rotten", up to 30 is
        // gold "Spoiled", and above 30 is green "Fresh".
        NamedTextColor color = freshness <= 0.0D ? NamedTextColor.DARK_RED
                : freshness <= SPOILED_THRESHOLD ? NamedTextColor.GOLD : NamedTextColor.GREEN;
        String state = freshness <= 0.0D ? LanguageUtil.text(plugin, "부패", "Rotten")
                : freshness <= SPOILED_THRESHOLD ? LanguageUtil.text(plugin, "상함", "Spoiled")
                : LanguageUtil.text(plugin, "신선함", "Fresh");
        String freshnessLabel = LanguageUtil.text(plugin, "신선도", "Freshness");
        String stateLabel = LanguageUtil.text(plugin, "상태", "Food State");
        // "%.0f" rounds to a whole percent. A freshness of 0.4 shows "0%" but is still labelled
        // Spoiled, because only exactly 0 counts as rotten.
        lore.add(Component.text(String.format("%s: %.0f%%", freshnessLabel, freshness), color));
        lore.add(Component.text(stateLabel + ": " + state, color));
        return lore;
    }

    private void clearSpoilageData(ItemStack item) {
        // Returns without touching the item when it has no meta or was never tracked, so no meta
        // is rewritten needlessly.
        if (!item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        if (!meta.getPersistentDataContainer().has(freshnessKey)) {
            return;
        }
        meta.getPersistentDataContainer().remove(freshnessKey);
        meta.getPersistentDataContainer().remove(lastUpdatedKey);
        item.setItemMeta(meta);
    }

    /**
     * Returns the configured seconds for a category to fall from 100% to 0%. GOLDEN maps to
     * Double.MAX_VALUE, although callers filter golden items out before reaching it.
     */
    private double spoilSeconds(FoodCategory category) {
        return switch (category) {
            case RAW_MEAT -> plugin.getConfig().getDouble("food-spoilage.seconds.raw-meat", 600.0D);
            case RAW_FISH -> plugin.getConfig().getDouble("food-spoilage.seconds.raw-fish", 300.0D);
            case DRIED_KELP -> plugin.getConfig().getDouble("food-spoilage.seconds.dried-kelp", 7200.0D);
            case COOKED_MEAT -> plugin.getConfig().getDouble("food-spoilage.seconds.cooked-meat", 3600.0D);
            case COOKED_FISH -> plugin.getConfig().getDouble("food-spoilage.seconds.cooked-fish", 2700.0D);
            case COOKED_PRODUCE -> plugin.getConfig().getDouble("food-spoilage.seconds.cooked-produce", 2200.0D);
            case BREAD -> plugin.getConfig().getDouble("food-spoilage.seconds.bread", 1800.0D);
            case PRODUCE -> plugin.getConfig().getDouble("food-spoilage.seconds.produce", 1200.0D);
            case GOLDEN -> Double.MAX_VALUE;
        };
    }

    /**
     * Maps a material to a spoilage category. Any listed food that is not matched, and any other
     * edible material, falls back to PRODUCE. A null result tells both callers to ignore the item.
     */
    private FoodCategory category(Material material) {
        FoodCategory category;
        switch (material) {
            case APPLE:
            case BEETROOT:
            case CARROT:
            case GLOW_BERRIES:
            case MELON_SLICE:
            case POISONOUS_POTATO:
            case POTATO:
            case SWEET_BERRIES:
                category = FoodCategory.PRODUCE;
                break;
            case BAKED_POTATO:
            case BEETROOT_SOUP:
            case MUSHROOM_STEW:
            case SUSPICIOUS_STEW:
                category = FoodCategory.COOKED_PRODUCE;
                break;
            case BEEF:
            case CHICKEN:
            case MUTTON:
            case PORKCHOP:
            case RABBIT:
                category = FoodCategory.RAW_MEAT;
                break;
            case BREAD:
            case COOKIE:
            case PUMPKIN_PIE:
            case CAKE:
                category = FoodCategory.BREAD;
                break;
            case COD:
            case PUFFERFISH:
            case SALMON:
            case TROPICAL_FISH:
                category = FoodCategory.RAW_FISH;
                break;
            case COOKED_BEEF:
            case COOKED_CHICKEN:
            case COOKED_MUTTON:
            case COOKED_PORKCHOP:
            case COOKED_RABBIT:
            case RABBIT_STEW:
                category = FoodCategory.COOKED_MEAT;
                break;
            case COOKED_COD:
            case COOKED_SALMON:
                category = FoodCategory.COOKED_FISH;
                break;
            case DRIED_KELP:
                category = FoodCategory.DRIED_KELP;
                break;
            case ENCHANTED_GOLDEN_APPLE:
            case GOLDEN_APPLE:
            case GOLDEN_CARROT:
                category = FoodCategory.GOLDEN;
                break;
            default:
                category = material.isEdible() ? FoodCategory.PRODUCE : null;
                break;
        }
        return category;
    }

    private enum FoodCategory {
        RAW_FISH,
        RAW_MEAT,
        PRODUCE,
        BREAD,
        COOKED_PRODUCE,
        COOKED_FISH,
        COOKED_MEAT,
        DRIED_KELP,
        GOLDEN
    }
}
