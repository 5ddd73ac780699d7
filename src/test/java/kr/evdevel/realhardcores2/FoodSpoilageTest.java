/*
 * Checks food freshness, which the plugin keeps in two persistent-data keys on each item: a
 * percentage and a last-updated time in milliseconds. It turns them into two coloured lore lines
 * each 20 ticks and applies effects when spoiled food is eaten. put writes both keys directly, so
 * a test can age an item by any number of seconds without waiting. assertLore and assertEffect
 * read back what the plugin wrote.
 */
package kr.evdevel.realhardcores2;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PlayerImpl;

class FoodSpoilageTest {
    @TempDir
    File directory;

    private TestServer server;
    private PlayerImpl player;

    @BeforeEach
    void start() throws Exception {
        server = TestServer.start(directory);
        player = server.host.join("p", server.at(0.5, 64, 0.5));
    }

    /** Puts the food into the slot, stamped with the freshness as updated secondsAgo (no stamp when freshness is null). */
    private ItemStack put(int slot, Material type, Double freshness, long secondsAgo) {
        ItemStack item = new ItemStack(type);
        if (freshness != null) {
            ItemMeta meta = item.getItemMeta();
            PersistentDataContainer data = meta.getPersistentDataContainer();
            data.set(new NamespacedKey(server.plugin, "food_freshness"), PersistentDataType.DOUBLE, freshness);
            // Wall-clock milliseconds minus the age, so the plugin's next update sees exactly
            // secondsAgo seconds elapsed since this stamp.
            data.set(new NamespacedKey(server.plugin, "food_last_updated"), PersistentDataType.LONG,
                    System.currentTimeMillis() - secondsAgo * 1000);
            item.setItemMeta(meta);
        }
        player.getInventory().setItem(slot, item);
        return item;
    }

    private List<Component> lore(int slot) {
        return player.getInventory().getItem(slot).getItemMeta().lore();
    }

    private void assertLore(int slot, String percent, String state, NamedTextColor color) {
        List<Component> lore = lore(slot);
        // The lore must be exactly the two freshness lines, with the percentage first.
        assertEquals(List.of("신선도: " + percent, "상태: " + state), lore.stream().map(TestServer::plain).toList());
        assertEquals(color, lore.get(0).color());
        assertEquals(color, lore.get(1).color());
    }

    private void assertEffect(PotionEffectType type, int duration, int amplifier) {
        PotionEffect effect = player.getPotionEffect(type);
        assertEquals(duration, effect.getDuration());
        assertEquals(amplifier, effect.getAmplifier());
    }

    @Test
    void freshBeefGetsItsFreshnessLines() {
        put(0, BEEF, null, 0);
        server.host.tick(20);
        assertLore(0, "100%", "신선함", NamedTextColor.GREEN);
    }

    @Test
    void freshnessFallsWithTimeAndSpoiledOrRottenFoodHurtsWhenEaten() {
        // Raw beef spoils fully in 600 seconds, so 150 s takes off 100 × 150 / 600 = 25 points and
        // leaves 75%, while 480 s leaves 20%.
        put(0, BEEF, 100.0, 150);
        put(1, BEEF, 100.0, 480);
        // Cooked cod spoils in 2700 s, so an age of 2700 s brings it to exactly 0%.
        put(2, COOKED_COD, 100.0, 2700);
        server.host.tick(20);
        assertLore(0, "75%", "신선함", NamedTextColor.GREEN);
        // At 20% the state is spoiled in gold, while 75% still counts as fresh; 0% is rotten in
        // dark red.
        assertLore(1, "20%", "상함", NamedTextColor.GOLD);
        assertLore(2, "0%", "부패", NamedTextColor.DARK_RED);
        // Spoiled food gives nausea for 120 ticks and hunger for 280 ticks, both at amplifier 0,
        // but costs no health.
        server.host.callEvent(new PlayerItemConsumeEvent(player, player.getInventory().getItem(1)));
        assertEffect(PotionEffectType.NAUSEA, 120, 0);
        assertEffect(PotionEffectType.HUNGER, 280, 0);
        assertEquals(20, player.getHealth());
        // Rotten food costs 2 health and gives longer effects, with hunger raised to amplifier 1.
        server.host.callEvent(new PlayerItemConsumeEvent(player, player.getInventory().getItem(2)));
        assertEquals(18, player.getHealth());
        assertEffect(PotionEffectType.NAUSEA, 160, 0);
        assertEffect(PotionEffectType.HUNGER, 400, 1);
    }

    @Test
    void goldenFoodLosesItsDataAndOnlyFoodIsTouched() {
        // A golden carrot stamped with 0% must end up with an empty data container instead of
        // lore, and a stick must not even gain item meta.
        put(0, GOLDEN_CARROT, 0.0, 0);
        put(1, STICK, null, 0);
        // Chorus fruit is treated as food and gets fresh lines.
        put(2, CHORUS_FRUIT, null, 0);
        server.host.tick(20);
        ItemStack carrot = player.getInventory().getItem(0);
        assertTrue(carrot.getItemMeta().getPersistentDataContainer().isEmpty());
        assertFalse(player.getInventory().getItem(1).hasItemMeta());
        assertLore(2, "100%", "신선함", NamedTextColor.GREEN);
        // The carrot is stamped again because the update cleared its data; eating it at 0% must
        // still cause no damage and no effect.
        put(0, GOLDEN_CARROT, 0.0, 0);
        server.host.callEvent(new PlayerItemConsumeEvent(player, player.getInventory().getItem(0)));
        assertEquals(20, player.getHealth());
        assertTrue(player.getActivePotionEffects().isEmpty());
    }

    @Test
    void everyCategorySpoilsAtItsOwnRate() {
        // Each key is the number of seconds a category takes to spoil from 100% to 0%.
        Map<Integer, List<Material>> categories = Map.of(
                600, List.of(BEEF, CHICKEN, MUTTON, PORKCHOP, RABBIT),
                300, List.of(COD, PUFFERFISH, SALMON, TROPICAL_FISH),
                1200, List.of(APPLE, BEETROOT, CARROT, GLOW_BERRIES, MELON_SLICE, POISONOUS_POTATO, POTATO, SWEET_BERRIES),
                2200, List.of(BAKED_POTATO, BEETROOT_SOUP, MUSHROOM_STEW, SUSPICIOUS_STEW),
                1800, List.of(BREAD, COOKIE, PUMPKIN_PIE, CAKE),
                3600, List.of(COOKED_BEEF, COOKED_CHICKEN, COOKED_MUTTON, COOKED_PORKCHOP, COOKED_RABBIT, RABBIT_STEW),
                2700, List.of(COOKED_COD, COOKED_SALMON),
                7200, List.of(DRIED_KELP));
        int slot = 0;
        for (List<Material> foods : categories.values()) {
            for (Material food : foods) {
                // The 34 foods take slots 0 to 33 and stay below the armour slots that start at
                // 36; each food is aged 120 s.
                put(slot++, food, 100.0, 120);
            }
        }
        server.host.tick(20);
        slot = 0;
        // Both loops walk the same map and number slots in its iteration order, so each slot is
        // checked against its own category.
        for (Map.Entry<Integer, List<Material>> category : categories.entrySet()) {
            // The expected value is 100 − 120 × 100 / seconds; for example, raw fish at 300 s
            // gives 60%, and dried kelp at 7200 s gives 98.33, printed as 98%.
            String percent = String.format("신선도: %.0f%%", 100.0 - 12000.0 / category.getKey());
            for (Material food : category.getValue()) {
                assertEquals(percent, TestServer.plain(lore(slot++).get(0)), food.name());
            }
        }
    }
}
