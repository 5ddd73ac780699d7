/*
 * Runs four mob features end to end: each test starts a server with one feature's chance set to 1,
 * shapes blocks, biome or time, joins players, advances ticks and then counts the entities or
 * blocks that appeared. The server s and the start, spawn and value helpers come from MobTestBase,
 * and near is the shared horizontal distance check.
 */
package kr.evdevel.realhardcores2.mob;

import static org.bukkit.attribute.Attribute.MAX_HEALTH;
import static org.bukkit.attribute.Attribute.MOVEMENT_SPEED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vindicator;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.Test;

import kr.evdevel.realhardcores2.TestServer;

/** Mob behaviours that bring mobs or blocks into the world around players (first check at tick 100 or 40). */
class MobWorldTest extends MobTestBase {
    /**
     * Checks a square on x and z only, ignoring height: an entity at (10, 70, -17) against center
     * (0.5, 60, 0.5) with radius 18 passes, since 9.5 and 17.5 are both at most 18.
     */
    private static boolean near(Entity entity, Location center, double radius) {
        Location at = entity.getLocation();
        return Math.abs(at.getX() - center.getX()) <= radius && Math.abs(at.getZ() - center.getZ()) <= radius;
    }

    @Test
    void guardianAppearsInWaterNearAPlayerInAnOceanUntilTwoAreNear() throws Exception {
        start("mobs:\n  guardian-natural-spawn:\n    chance-per-check: 1\n");
        for (int x = -18; x <= 18; x += 2) { // water columns between air ones: a spawn beside the tested block shows
            s.world.fill(x, 52, -18, x, 64, 18, Material.WATER);
        }
        Player player = s.host.join("p", s.at(0.5, 60, 0.5));
        s.host.tick(100);
        assertTrue(s.world.getEntitiesByClass(Guardian.class).isEmpty());
        // Only the player's own block becomes ocean, and the test expects that to be enough, while
        // the empty result above shows nothing spawned before it.
        s.world.setBiome(0, 60, 0, Biome.OCEAN);
        s.host.tick(200);
        List<Guardian> guardians = List.copyOf(s.world.getEntitiesByClass(Guardian.class));
        assertEquals(1, guardians.size());
        // Water and air columns alternate on x, so a guardian placed one block off would stand in
        // air and fail here.
        assertEquals(Material.WATER, guardians.get(0).getLocation().getBlock().getType());
        assertTrue(near(guardians.get(0), player.getLocation(), 18));
        // A hand-spawned second guardian makes two near the player, and the count must then stay
        // at 2, which tests the cap.
        spawn(EntityType.GUARDIAN, 0.5, 58, 0.5);
        s.host.tick(200);
        assertEquals(2, s.world.getEntitiesByClass(Guardian.class).size());
    }

    @Test
    void strikePartyRidesOutOnceADayInTheMorningAndHorsesDieWithTheirRiders() throws Exception {
        start("mobs:\n  illager-strike-party:\n    chance: 1\n");
        Player player = s.host.join("p", s.at(0.5, 64, 0.5));
        // Full time 401 is early in the first day, and the party is expected within the next 100
        // ticks.
        s.world.setFullTime(401);
        s.host.tick(100);
        List<Horse> horses = List.copyOf(s.world.getEntitiesByClass(Horse.class));
        assertEquals(3, horses.size());
        for (Horse horse : horses) {
            assertTrue(horse.isTamed());
            assertEquals(Material.SADDLE, horse.getInventory().getSaddle().getType());
            assertEquals(0.34, value(horse, MOVEMENT_SPEED), 1e-9);
            assertTrue(horse.getPassengers().get(0) instanceof Vindicator);
            assertEquals(64, horse.getLocation().getY(), 1e-9);
            assertTrue(near(horse, player.getLocation(), 24));
        }
        s.host.tick(200);
        // 26000 is tick 2000 of the next day (26000 − 24000), and still having three horses
        // afterwards means no second party rides out then.
        s.world.setFullTime(26000);
        s.host.tick(200);
        assertEquals(3, s.world.getEntitiesByClass(Horse.class).size());
        ((LivingEntity) horses.get(0).getPassengers().get(0)).damage(100);
        assertTrue(horses.get(0).isDead());
        assertTrue(!horses.get(1).isDead());
    }

    @Test
    void infestationTurnsOneStoneOrDeepslateNearADeepPlayer() throws Exception {
        start("mobs:\n  underground-infestation:\n    chance-per-check: 1\n");
        // Box corners are given as (x, y): each 13 by 5 by 13 box is 40 blocks from the next on x,
        // with its player in the middle at y −10, −10 and 10.
        int[][] boxes = {{-6, -12}, {34, -12}, {-46, 8}};
        Material[] kinds = {Material.STONE, Material.DEEPSLATE, Material.STONE};
        for (int i = 0; i < 3; i++) {
            s.world.fill(boxes[i][0], boxes[i][1], -6, boxes[i][0] + 12, boxes[i][1] + 4, 6, kinds[i]);
            s.host.join("p" + i, s.at(boxes[i][0] + 6.5, boxes[i][1] + 2, 0.5));
        }
        s.host.tick(100);
        Material[] infested = {Material.INFESTED_STONE, Material.INFESTED_DEEPSLATE, Material.INFESTED_STONE};
        // Only the two deep boxes expect one infested block, of the kind matching their own stone
        // or deepslate.
        int[] expected = {1, 1, 0};
        for (int i = 0; i < 3; i++) {
            int count = 0;
            for (int x = 0; x <= 12; x++) {
                for (int y = 0; y <= 4; y++) {
                    for (int z = -6; z <= 6; z++) {
                        count += s.world.getBlockAt(boxes[i][0] + x, boxes[i][1] + y, z).getType() == infested[i] ? 1 : 0;
                    }
                }
            }
            assertEquals(expected[i], count, "box " + i);
        }
    }

    @Test
    void bruteSpawnsOnTheNetherSurfaceUntilTwoAreNearAndWearsNetherite() throws Exception {
        s = TestServer.start(dir, World.Environment.NETHER,
                "mobs:\n  piglin-brute-natural-spawn:\n    chance-per-check: 1\n    netherite-gear-chance: 1\n");
        s.world.fill(-24, 127, -24, 24, 127, 24, Material.BEDROCK); // the Nether's roof is its highest block
        Player player = s.host.join("p", s.at(0.5, 64, 0.5));
        s.host.tick(100);
        List<PiglinBrute> brutes = List.copyOf(s.world.getEntitiesByClass(PiglinBrute.class));
        // The test expects spawning to stop at two brutes near the player.
        assertEquals(2, brutes.size());
        List<Material> gear = List.of(Material.NETHERITE_BOOTS, Material.NETHERITE_LEGGINGS, Material.NETHERITE_CHESTPLATE,
                Material.NETHERITE_HELMET, Material.NETHERITE_AXE);
        List<EquipmentSlot> slots = List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.HAND);
        for (PiglinBrute brute : brutes) {
            // Brutes stand at the player's height of 64, below the bedrock roof at 127.
            assertEquals(64, brute.getLocation().getY(), 1e-9);
            assertTrue(near(brute, player.getLocation(), 20));
            // Items are compared in slot order, so each piece must be in its matching slot; a drop
            // chance of 0 means it never drops.
            assertEquals(gear, slots.stream().map(slot -> brute.getEquipment().getItem(slot).getType()).toList());
            slots.forEach(slot -> assertEquals(0f, brute.getEquipment().getDropChance(slot)));
            assertEquals(24, value(brute, MAX_HEALTH), 1e-9);
        }
    }
}
