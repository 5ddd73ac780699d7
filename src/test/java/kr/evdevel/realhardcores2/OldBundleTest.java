/*
 * Checks the fast-mode option. When it is on, the plugin registers a shapeless old_bundle recipe
 * whose result is a glinting shulker box of preset gear, makes players discover the recipe and
 * sends a scripted join message, hint and leave message in chat. When it is off, the recipe is
 * absent. start builds its own server, so that a recipe already exists under the same key before
 * enable and a player is already online. joinAndWatch advances one tick at a time to pin down
 * exact timings.
 */
package kr.evdevel.realhardcores2;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.block.ShulkerBox;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import standin.Host;
import standin.PlayerImpl;

class OldBundleTest {
    /**
     * Built from the literal namespace, so the test can add a recipe under this key before the
     * plugin is loaded.
     */
    static final NamespacedKey KEY = new NamespacedKey("realhardcores2", "old_bundle");

    @TempDir
    File directory;

    Host host;
    Location spawn;

    /** Like TestServer.start, but a stale old_bundle recipe is in the book and player "early" is online before enable. */
    PlayerImpl start(String name, String config) throws Exception {
        host = Host.start(new File(directory, name));
        spawn = new Location(host.createWorld("world", World.Environment.NORMAL), 0, 64, 0);
        // The plugin comes from the test class loader rather than from a jar file.
        JavaPlugin plugin = host.loadPlugin(TestServer.class.getClassLoader());
        Files.createDirectories(plugin.getDataFolder().toPath());
        // The config is in place before enable, so enable finds these settings.
        Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), config);
        // A stale dirt recipe under the bundle key: with fast mode on, the recipe read back has
        // the bundle's ingredients, and with it off the key returns null, so the plugin replaces
        // or removes it either way.
        Bukkit.addRecipe(new ShapelessRecipe(KEY, new ItemStack(DIRT)));
        // This player is online before enable; with fast mode on, they already have the recipe
        // when enable returns.
        PlayerImpl early = host.join("early", spawn);
        host.enable(plugin);
        return early;
    }

    static ItemStack enchanted(Material type, Map<Enchantment, Integer> levels) {
        ItemStack item = new ItemStack(type);
        levels.forEach(item::addUnsafeEnchantment);
        return item;
    }

    /** A player joins; checks discovery at 20 ticks and the chat lines at 60, 120 and 180 ticks. */
    List<Component> joinAndWatch(boolean on) {
        PlayerImpl player = host.join("late", spawn);
        for (int t = 1; t <= 200; t++) {
            host.tick(1);
            // Discovery must start exactly at tick 20 and never happen when fast mode is off.
            assertEquals(on && t >= 20, player.hasDiscoveredRecipe(KEY), "tick " + t);
            // One more chat line arrives at each of ticks 60, 120 and 180, so three by tick 200;
            // with fast mode off there are none.
            assertEquals(on ? (t >= 60 ? 1 : 0) + (t >= 120 ? 1 : 0) + (t >= 180 ? 1 : 0) : 0, player.getMessages().size(), "tick " + t);
        }
        return player.getMessages();
    }

    @Test
    void fastModeAddsTheBundleRecipeAndShowsItToPlayers() throws Exception {
        Enchantment u = Enchantment.UNBREAKING, p = Enchantment.PROTECTION;
        assertTrue(start("on", "fast-mode: true\n").hasDiscoveredRecipe(KEY));
        ShapelessRecipe recipe = (ShapelessRecipe) Bukkit.getRecipe(KEY);
        // Nine ingredients, one material each, in this order.
        assertEquals(List.of(GOLDEN_APPLE, DIAMOND_SWORD, BOW, EMERALD, HEART_OF_THE_SEA, ENDER_EYE, ECHO_SHARD, SHIELD,
                NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                recipe.getChoiceList().stream().flatMap(c -> ((RecipeChoice.MaterialChoice) c).getChoices().stream()).toList());
        ItemStack box = recipe.getResult();
        ItemMeta meta = box.getItemMeta();
        assertEquals(LIGHT_GRAY_SHULKER_BOX, box.getType());
        assertEquals("오래된 보따리", TestServer.plain(meta.displayName()));
        assertEquals(Boolean.TRUE, meta.getEnchantmentGlintOverride());
        // A shulker box holds 27 slots; the 13 expected stacks fill the first slots in order, and
        // the rest stay null.
        ItemStack[] want = new ItemStack[27];
        Map<Enchantment, Integer> armour = Map.of(u, 3, p, 4);
        List.of(new ItemStack(ENDER_EYE, 12), new ItemStack(GOLDEN_APPLE, 16),
                enchanted(NETHERITE_SWORD, Map.of(u, 3, Enchantment.SHARPNESS, 5)), enchanted(NETHERITE_HELMET, armour),
                enchanted(NETHERITE_CHESTPLATE, armour), enchanted(NETHERITE_LEGGINGS, armour), enchanted(NETHERITE_BOOTS, armour),
                enchanted(SHIELD, Map.of(u, 3)), enchanted(BOW, Map.of(u, 3, Enchantment.POWER, 5, Enchantment.INFINITY, 1)),
                new ItemStack(ARROW, 1), new ItemStack(COOKED_BEEF, 64), new ItemStack(WATER_BUCKET, 1),
                new ItemStack(ENDER_PEARL, 32)).toArray(want);
        assertEquals(Arrays.asList(want),
                Arrays.asList(((ShulkerBox) ((BlockStateMeta) meta).getBlockState()).getInventory().getContents()));

        List<Component> lines = joinAndWatch(true);
        // The join and leave lines are yellow, and the hint between them is white.
        assertEquals(List.of(NamedTextColor.YELLOW, NamedTextColor.WHITE, NamedTextColor.YELLOW),
                lines.stream().map(Component::color).toList());
        // The lines are written as coming from Mossling_, not from the player who joined.
        assertEquals("Mossling_이(가) 게임에 참여했습니다", TestServer.plain(lines.get(0)));
    }

    @Test
    void fastModeValuesAndEnglishTexts() throws Exception {
        // A quoted "ON" turns fast mode on, and English switches the item name and all three chat
        // lines.
        start("quoted", "fast-mode: \"ON\"\nlanguage: english\n");
        assertEquals("Old Bundle", TestServer.plain(Bukkit.getRecipe(KEY).getResult().getItemMeta().displayName()));
        assertEquals(List.of("Mossling_ joined the game", "<Mossling_> Check the Old Bundle recipe at a crafting table and craft it!",
                "Mossling_ left the game"), joinAndWatch(true).stream().map(TestServer::plain).toList());
        // Each of these values leaves fast mode off: no recipe, no discovery for the early player,
        // and no discovery or chat for a new one.
        for (String off : List.of("false", "\"yes\"", "1")) {
            // The hash of the value gives each run its own server directory.
            PlayerImpl early = start("off" + off.hashCode(), "fast-mode: " + off + "\n");
            assertNull(Bukkit.getRecipe(KEY), off);
            assertFalse(early.hasDiscoveredRecipe(KEY));
            joinAndWatch(false);
        }
    }
}
