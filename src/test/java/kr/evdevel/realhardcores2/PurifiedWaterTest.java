/*
 * Checks the three cooking recipes that make purified water and the item they produce: which
 * inputs they accept, their cooking times, the item's type, name, colour, glint, stack size and
 * data tag, and how much drinking it restores. A second test shows how the item name is chosen
 * from language and name keys.
 */
package kr.evdevel.realhardcores2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.kyori.adventure.text.format.NamedTextColor;
import standin.PlayerImpl;

class PurifiedWaterTest {
    @TempDir
    File directory;

    private static CookingRecipe<?> recipe(String kind) {
        return (CookingRecipe<?>) Bukkit.getRecipe(new NamespacedKey("realhardcores2", "purified_water_" + kind));
    }

    private static ItemStack potion(Material type, PotionType base) {
        ItemStack item = new ItemStack(type);
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        meta.setBasePotionType(base);
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void threeRecipesTurnOnlyPlainWaterIntoTaggedPurifiedWaterThatRestores80() throws Exception {
        // Respawn hydration of 10 gives a known starting point, so the amount purified water
        // restores can be read from the bar.
        TestServer server = TestServer.start(directory, World.Environment.NORMAL, "hydration:\n  respawn-hydration: 10.0\n");
        ItemStack purified = recipe("furnace").getResult();
        // The furnace takes 200 ticks, while the smoker and the blast furnace take 100.
        for (Map.Entry<String, Integer> kind : Map.of("furnace", 200, "smoker", 100, "blasting", 100).entrySet()) {
            CookingRecipe<?> recipe = recipe(kind.getKey());
            assertEquals(kind.getValue(), recipe.getCookingTime(), kind.getKey());
            // Only a drinkable plain water potion is accepted; purified water itself, splash water
            // and an awkward potion are not, so purified water cannot be cooked a second time.
            assertTrue(recipe.getInputChoice().test(potion(Material.POTION, PotionType.WATER)));
            assertFalse(recipe.getInputChoice().test(purified));
            assertFalse(recipe.getInputChoice().test(potion(Material.SPLASH_POTION, PotionType.WATER)));
            assertFalse(recipe.getInputChoice().test(potion(Material.POTION, PotionType.AWKWARD)));
            // All three recipes must give an item similar to the furnace's result.
            assertTrue(purified.isSimilar(recipe.getResult()));
        }
        PotionMeta meta = (PotionMeta) purified.getItemMeta();
        assertEquals(Material.POTION, purified.getType());
        assertEquals(PotionType.WATER, meta.getBasePotionType());
        assertEquals("정화된 물", TestServer.plain(meta.displayName()));
        assertEquals(NamedTextColor.AQUA, meta.displayName().color());
        assertEquals(Boolean.TRUE, meta.getEnchantmentGlintOverride());
        // Sixteen per stack, where vanilla potions stack to one.
        assertEquals(16, purified.getMaxStackSize());
        // A byte of 1 under the plugin's purified_water key marks the item.
        assertEquals((byte) 1, meta.getPersistentDataContainer()
                .get(new NamespacedKey(server.plugin, "purified_water"), PersistentDataType.BYTE));

        PlayerImpl player = server.host.join("p", server.at(0, 64, 0));
        // The respawn sets hydration to the configured 10 before drinking.
        server.host.respawn(player, server.at(0, 64, 0));
        server.host.callEvent(new PlayerItemConsumeEvent(player, purified));
        server.host.tick(20);
        // 10 + 80 = 90, which shows nine filled boxes after one step.
        assertTrue(TestServer.plain(player.getLastActionBar()).endsWith("[■■■■■■■■■□]"), TestServer.plain(player.getLastActionBar()));
        // Unlike a plain water bottle, purified water causes no hunger.
        assertFalse(player.hasPotionEffect(PotionEffectType.HUNGER));
    }

    @Test
    void nameFollowsLanguageThenKoreanKeyThenGeneralKey() throws Exception {
        // Order of precedence: English language wins, then the Korean-specific key over the
        // general key, then the general key on its own.
        String[][] cases = {
            {"language: english\n", "Purified Water"},
            {"items:\n  purified-water-name-korean: 맑은 물\n  purified-water-name: 물\n", "맑은 물"},
            {"items:\n  purified-water-name: 끓인 물\n", "끓인 물"},
        };
        for (int i = 0; i < cases.length; i++) {
            // Each case gets a new server in its own subfolder, and the smoker's result is read
            // from it.
            TestServer.start(new File(directory, "s" + i), World.Environment.NORMAL, cases[i][0]);
            assertEquals(cases[i][1], TestServer.plain(recipe("smoker").getResult().getItemMeta().displayName()));
        }
    }
}
