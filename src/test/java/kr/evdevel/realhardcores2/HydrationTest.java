/*
 * Checks the hydration meter with drain raised to 5 a step. It covers the ten-box bar, its colour
 * bands, faster drain for sprinting, heat and the Nether, nausea and damage when hydration is low,
 * and what drinking water, splash potions, purified water and respawning do. join gives each
 * player their own x and name, so several can be watched on one server. bar and colour read only
 * the hydration half of the action bar.
 */
package kr.evdevel.realhardcores2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PlayerImpl;

class HydrationTest {
    @TempDir
    File directory;

    private TestServer server;

    @BeforeEach
    void start() throws Exception {
        // A drain of 5 per second makes each 20-tick step take 5 points from a resting player, so
        // changes show up within a few steps.
        server = TestServer.start(directory, World.Environment.NORMAL, "hydration:\n  drain-per-second: 5\n");
    }

    private PlayerImpl join(World world, int x, boolean sprinting) {
        PlayerImpl player = server.host.join("p" + x + world.getName(), new Location(world, x + 0.5, 64, 0.5));
        player.setSprinting(sprinting);
        return player;
    }

    /** The hydration half of the last action bar. */
    private static String bar(PlayerImpl player) {
        // The action bar is split on " | ", and index 1 is the hydration part.
        return TestServer.plain(player.getLastActionBar()).split(" \\| ")[1];
    }

    private static String bar(int filled) {
        // Each box stands for 10 of 100 points, filled boxes first.
        return "수분: [" + "■".repeat(filled) + "□".repeat(10 - filled) + "]";
    }

    private static TextColor colour(PlayerImpl player) {
        return player.getLastActionBar().children().get(1).color();
    }

    private void drink(PlayerImpl player, Material type, ItemStack item) {
        if (item == null) {
            item = new ItemStack(type);
            PotionMeta meta = (PotionMeta) item.getItemMeta();
            meta.setBasePotionType(PotionType.WATER);
            item.setItemMeta(meta);
        }
        server.host.callEvent(new PlayerItemConsumeEvent(player, item));
    }

    @Test
    void restingPlayerLosesFiveAStepFromAFullBar() {
        PlayerImpl player = join(server.world, 0, false);
        // After one step hydration is 95, which still fills ten boxes; after two steps it is 90,
        // or nine boxes.
        server.host.tick(20);
        assertEquals(bar(10), bar(player));
        assertEquals(NamedTextColor.AQUA, colour(player));
        server.host.tick(20);
        assertEquals(bar(9), bar(player));
    }

    @Test
    void sprintingAndHeatDrainFasterAndAnEmptyBarHurtsEverySecondStep() {
        server.world.setBiome(10, 64, 0, Biome.DESERT);
        PlayerImpl rest = join(server.world, 0, false);
        // The desert player also sprints, so heat adds on top of sprint drain, and the Nether
        // player sprints as well.
        PlayerImpl sprint = join(server.world, 5, true);
        PlayerImpl desert = join(server.world, 10, true);
        PlayerImpl nether = join(server.host.createWorld("nether", World.Environment.NETHER), 0, true);
        server.host.tick(4 * 20); // 5, 7.5, 10 and 12.5 a step: 80, 70, 60 and 50
        assertEquals(bar(8), bar(rest));
        assertEquals(bar(7), bar(sprint));
        assertEquals(bar(6), bar(desert));
        assertEquals(bar(5), bar(nether));
        server.host.tick(14 * 20); // 10: not yet in the band
        assertEquals(bar(1), bar(rest));
        assertFalse(rest.hasPotionEffect(PotionEffectType.NAUSEA));
        // One more step takes the resting player from 10 to 5: it still shows one box, but the
        // colour turns gold and nausea starts.
        server.host.tick(20);
        assertEquals(bar(1), bar(rest));
        assertEquals(NamedTextColor.GOLD, colour(rest));
        assertTrue(rest.hasPotionEffect(PotionEffectType.NAUSEA));
        server.host.tick(20);
        // At 0 the bar is red but health is still 20; the first point is lost one step later, then
        // one more point every second step.
        assertEquals(bar(0), bar(rest));
        assertEquals(NamedTextColor.RED, colour(rest));
        assertEquals(20, rest.getHealth());
        server.host.tick(20);
        assertEquals(19, rest.getHealth());
        server.host.tick(40);
        assertEquals(18, rest.getHealth());
        assertTrue(rest.hasPotionEffect(PotionEffectType.NAUSEA));
    }

    @Test
    void drinkingAndRespawning() {
        PlayerImpl bottle = join(server.world, 0, false);
        PlayerImpl splash = join(server.world, 4, false);
        PlayerImpl purified = join(server.world, 8, false);
        PlayerImpl respawned = join(server.world, 12, false);
        server.host.tick(2 * 20);
        drink(bottle, Material.POTION, null);
        drink(splash, Material.SPLASH_POTION, null);
        // The respawned player shows five boxes one step after respawning, whatever their
        // hydration was before.
        server.host.respawn(respawned, server.at(12.5, 64, 0.5));
        server.host.tick(20);
        assertEquals(bar(5), bar(respawned));
        server.host.tick(20); // bottle 90 + 20 capped at 100, then 90; splash 80
        assertEquals(bar(9), bar(bottle));
        // A plain water bottle also gives 400 ticks of hunger.
        assertEquals(400, bottle.getPotionEffect(PotionEffectType.HUNGER).getDuration());
        // The splash player is at 80 after four steps, just like a player who drank nothing, so
        // splash water restores nothing and gives no hunger.
        assertEquals(bar(8), bar(splash));
        assertNull(splash.getPotionEffect(PotionEffectType.HUNGER));
        server.host.tick(14 * 20);
        // The purified item is taken from the furnace recipe's result, so it carries the plugin's
        // own marking.
        FurnaceRecipe recipe = (FurnaceRecipe) Bukkit.getRecipe(new NamespacedKey(server.plugin, "purified_water_furnace"));
        drink(purified, Material.POTION, recipe.getResult()); // 10 + 80, then 80
        server.host.tick(2 * 20);
        assertEquals(bar(8), bar(purified));
        // Unlike the plain bottle, purified water gives no hunger.
        assertNull(purified.getPotionEffect(PotionEffectType.HUNGER));
    }
}
