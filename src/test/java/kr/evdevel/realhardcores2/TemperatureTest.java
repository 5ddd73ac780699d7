/*
 * Checks the temperature shown in the first half of the action bar and what it causes. It covers
 * biome values, how fast the reading moves toward them, held ice and water buckets, armour, nearby
 * lava, storm, night, water and height, plus colour bands with their slowness levels and damage at
 * extremes. join gives each player their own column with a chosen biome, held item and full armour
 * set. assertStep checks text, colour, slowness level and health in one call.
 */
package kr.evdevel.realhardcores2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PlayerImpl;
import standin.WorldImpl;

class TemperatureTest {
    @TempDir
    File directory;

    private TestServer server;

    /** A player at (x, y, z) of the world in the biome, holding the item, wearing four pieces of the armour kind. */
    private PlayerImpl join(World world, int x, double y, Biome biome, Material held, String armour) {
        // The biome is set only at the player's own block.
        world.setBiome(x, (int) y, 0, biome);
        PlayerImpl player = server.host.join("p" + x + world.getName(), new Location(world, x + 0.5, y, 0.5));
        if (held != null) {
            player.getInventory().setItemInMainHand(new ItemStack(held));
        }
        String[] pieces = {"BOOTS", "LEGGINGS", "CHESTPLATE", "HELMET"};
        // Slots 36 to 39 take boots, leggings, chestplate and helmet in that order.
        for (int i = 0; armour != null && i < 4; i++) {
            player.getInventory().setItem(36 + i, new ItemStack(Material.valueOf(armour + "_" + pieces[i])));
        }
        return player;
    }

    private static String temperature(PlayerImpl player) {
        return TestServer.plain(player.getLastActionBar()).split(" \\| ")[0];
    }

    private static void assertStep(PlayerImpl player, String text, NamedTextColor color, int slowness, double health) {
        assertEquals("온도: " + text + "°C", temperature(player));
        assertEquals(color, player.getLastActionBar().color());
        // The slowness level is counted as amplifier + 1, and 0 when there is no effect.
        assertEquals(slowness, player.hasPotionEffect(PotionEffectType.SLOWNESS)
                ? player.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier() + 1 : 0);
        assertEquals(health, player.getHealth());
    }

    @Test
    void biomeWordsSetTheTargetAndPlainsIsReachedAtMostTwoAndAHalfAStep() throws Exception {
        server = TestServer.start(directory);
        PlayerImpl player = join(server.world, 0, 64, Biome.DESERT, null, null);
        // These biomes are given only by their namespaced key, through a lambda.
        PlayerImpl cherry = join(server.world, 20, 64, () -> NamespacedKey.minecraft("cherry_grove"), null, null);
        PlayerImpl mangrove = join(server.world, 30, 64, () -> NamespacedKey.minecraft("mangrove_swamp"), null, null);
        PlayerImpl grove = join(server.world, 40, 64, () -> NamespacedKey.minecraft("grove"), null, null);
        server.host.tick(20);
        // After one step the desert reads 42.0, which is gold and brings slowness 1 but no damage.
        assertStep(player, "42.0", NamedTextColor.GOLD, 1, 20);
        assertEquals("온도: 16.0°C", temperature(cherry));
        assertEquals("온도: 26.0°C", temperature(mangrove));
        assertEquals("온도: -18.0°C", temperature(grove));
        player.teleport(server.at(10.5, 64, 10.5));
        server.host.tick(20);
        // After moving to plains the reading drops from 42.0 to 39.5, that is 2.5 in one step,
        // instead of jumping to the plains value.
        assertEquals("온도: 39.5°C", temperature(player));
    }

    @Test
    void netherHurtsEverySecondStepAndAHeldWaterBucketCapsTheHeatUntilItIsUsedUp() throws Exception {
        server = TestServer.start(directory, World.Environment.NETHER, null);
        PlayerImpl bare = join(server.world, 0, 64, Biome.NETHER_WASTES, null, null);
        PlayerImpl bucket = join(server.world, 12, 64, Biome.NETHER_WASTES, Material.WATER_BUCKET, null);
        server.host.tick(20);
        // Bare in the Nether the reading is 100.0 and red, while a held water bucket holds it at
        // 49.9 and gold.
        assertStep(bare, "100.0", NamedTextColor.RED, 1, 20);
        assertStep(bucket, "49.9", NamedTextColor.GOLD, 1, 20);
        server.host.tick(20);
        // Damage comes on the second step and then every second step, so health is 18 after four
        // steps.
        assertEquals(19, bare.getHealth());
        server.host.tick(40);
        assertEquals(18, bare.getHealth());
        // After 1 + 1 + 2 + 595 = 599 steps the bucket is still full, and it becomes empty on the
        // 600th.
        server.host.tick(595 * 20);
        assertStep(bucket, "49.9", NamedTextColor.GOLD, 1, 20);
        assertEquals(Material.WATER_BUCKET, bucket.getInventory().getItemInMainHand().getType());
        server.host.tick(20);
        assertEquals(Material.BUCKET, bucket.getInventory().getItemInMainHand().getType());
    }

    @Test
    void heldIceArmourHeatSourcesAndColdBands() throws Exception {
        server = TestServer.start(directory);
        PlayerImpl ice = join(server.world, -20, 64, Biome.DESERT, Material.ICE, null);
        PlayerImpl iceInPlains = join(server.world, -15, 64, Biome.PLAINS, Material.ICE, null);
        PlayerImpl iron = join(server.world, -10, 64, Biome.DESERT, null, "IRON");
        PlayerImpl lava = join(server.world, 0, 64, Biome.PLAINS, null, null);
        server.world.fill(3, 64, 0, 3, 64, 0, Material.LAVA);
        PlayerImpl snow = join(server.world, 10, 64, Biome.SNOWY_PLAINS, null, null);
        PlayerImpl leather = join(server.world, 16, 64, Biome.SNOWY_PLAINS, null, "LEATHER");
        PlayerImpl ironInSnow = join(server.world, 22, 64, Biome.SNOWY_PLAINS, null, "IRON");
        server.host.tick(20);
        // Held ice brings a desert down to 29.9, which is green with no slowness.
        assertStep(ice, "29.9", NamedTextColor.GREEN, 0, 20);
        // Iron armour pushes both heat and cold further: 57.8 in the desert and −79.8 in snow, the
        // latter dark aqua with slowness 2.
        assertStep(iron, "57.8", NamedTextColor.RED, 1, 20);
        // Lava at x = 3, about 2.5 blocks from a plains player, raises the reading to 32.2.
        assertStep(lava, "32.2", NamedTextColor.GOLD, 1, 20);
        assertStep(snow, "-38.0", NamedTextColor.AQUA, 1, 20);
        // Leather in snow gives −3.2, which is green with no slowness.
        assertStep(leather, "-3.2", NamedTextColor.GREEN, 0, 20);
        assertStep(ironInSnow, "-79.8", NamedTextColor.DARK_AQUA, 2, 20);
        server.host.tick(18 * 20);
        assertEquals(Material.ICE, ice.getInventory().getItemInMainHand().getType());
        // Both iron players lose a point on steps 2, 4 and so on up to 18, so health is 20 − 9 =
        // 11 after 19 steps.
        assertEquals(11, iron.getHealth());
        assertEquals(11, ironInSnow.getHealth());
        server.host.tick(20);
        // In the desert the held ice is gone after step 20, while the same ice in plains stays.
        assertNull(ice.getInventory().getItem(0));
        assertEquals(Material.ICE, iceInPlains.getInventory().getItemInMainHand().getType());
        assertEquals(20, ice.getHealth());
    }

    @Test
    void stormNightWaterAndHeight() throws Exception {
        server = TestServer.start(directory);
        WorldImpl stormy = server.host.createWorld("storm", World.Environment.NORMAL);
        stormy.setStorm(true);
        // A stone block at y = 70 above x = 5 covers the roofed player from the storm.
        stormy.fill(5, 70, 0, 5, 70, 0, Material.STONE);
        WorldImpl night = server.host.createWorld("night", World.Environment.NORMAL);
        // Time 18000 is midnight.
        night.setTime(18000);
        PlayerImpl storm = join(stormy, 0, 64, Biome.PLAINS, null, null);
        PlayerImpl roofed = join(stormy, 5, 64, Biome.PLAINS, null, null);
        PlayerImpl dark = join(night, 0, 64, Biome.PLAINS, null, null);
        server.world.fill(0, 64, 0, 0, 64, 0, Material.WATER);
        PlayerImpl wet = join(server.world, 0, 64, Biome.PLAINS, null, null);
        PlayerImpl high = join(server.world, 10, 150, Biome.PLAINS, null, null);
        PlayerImpl low = join(server.world, 20, -40, Biome.PLAINS, null, null);
        server.host.tick(20);
        // The storm lowers plains to 13.0, but under cover the reading stays 20.0; night gives
        // 15.0, standing in water 10.0, y = 150 gives 10.3 and y = −40 gives 29.6.
        assertEquals("온도: 13.0°C", temperature(storm));
        assertEquals("온도: 20.0°C", temperature(roofed));
        assertEquals("온도: 15.0°C", temperature(dark));
        assertEquals("온도: 10.0°C", temperature(wet));
        assertEquals("온도: 10.3°C", temperature(high));
        assertEquals("온도: 29.6°C", temperature(low));
        wet.teleport(server.at(-5.5, 64, -5.5));
        server.host.tick(40);
        assertFalse(wet.isInWater());
        // Two steps after leaving the water the reading is still 10.0.
        assertEquals("온도: 10.0°C", temperature(wet));
    }
}
