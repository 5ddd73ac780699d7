/*
 * Checks mob behaviour driven by periodic timers, on a server started through MobTestBase. Each
 * test places mobs and players, runs enough ticks for one or more checks, then reads health,
 * effects, equipment, blocks or positions. Most tests also set up cases that are too far, moved,
 * dead, unloaded, targeted or blocked beside the working case, to show which condition stops an
 * effect. hunter spawns a mob at ground height 64 and gives it a target.
 */
package kr.evdevel.realhardcores2.mob;

import static org.bukkit.attribute.Attribute.MAX_HEALTH;
import static org.bukkit.attribute.Attribute.MOVEMENT_SPEED;
import static org.bukkit.inventory.EquipmentSlot.FEET;
import static org.bukkit.inventory.EquipmentSlot.HAND;
import static org.bukkit.inventory.EquipmentSlot.HEAD;
import static org.bukkit.inventory.EquipmentSlot.OFF_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Player;
import org.bukkit.entity.Spider;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Mob behaviours run by the mob timers (first check at tick 40, then every 20 ticks). */
class MobTimerTest extends MobTestBase {
    private Mob hunter(EntityType type, double x, double z, LivingEntity target) {
        Mob mob = spawn(type, x, 64, z);
        mob.setTarget(target);
        return mob;
    }

    private static Material worn(LivingEntity entity, EquipmentSlot slot) {
        return entity.getEquipment().getItem(slot).getType();
    }

    private Material block(int x, int y, int z) {
        return s.world.getBlockAt(x, y, z).getType();
    }

    @Test
    void golemRoseHurtsAndPoisonsATargetThatStayedOncePer8s() throws Exception {
        start(null);
        // Each zombie has a golem at x -10 targeting it. stays, walks and orphaned are 5 blocks
        // away and far is 20; orphaned's golem gets killed.
        LivingEntity stays = spawn(EntityType.ZOMBIE, -5, 64, -15);
        LivingEntity far = spawn(EntityType.ZOMBIE, 10, 64, 0);
        LivingEntity walks = spawn(EntityType.ZOMBIE, -5, 64, 15);
        LivingEntity orphaned = spawn(EntityType.ZOMBIE, -5, 64, -5);
        List<Mob> golems = Stream.of(stays, far, walks, orphaned)
                .map(target -> hunter(EntityType.IRON_GOLEM, -10, target.getLocation().getZ(), target)).toList();
        s.host.tick(41);
        // walks moves 3 blocks after the first check and is spared.
        walks.teleport(s.at(-2, 64, 15));
        golems.get(3).damage(1000);
        s.host.tick(39);
        // stays loses 4 of its 30 health and gets poison lasting 200 ticks.
        assertEquals(26, stays.getHealth(), 1e-9);
        assertEquals(200, stays.getPotionEffect(PotionEffectType.POISON).getDuration());
        for (LivingEntity spared : List.of(far, walks, orphaned)) {
            assertEquals(30, spared.getHealth(), 1e-9);
            assertFalse(spared.hasPotionEffect(PotionEffectType.POISON));
        }
        // The next 100 ticks fall inside the 8-second (160-tick) cooldown and bring no second hit.
        s.host.tick(100);
        assertEquals(26, stays.getHealth(), 1e-9);
    }

    @Test
    void zombieLeapsAtAFarPlayerAndHuskJumpsAtAHighOneOncePer7s() throws Exception {
        start(null);
        // leaper's target is 8 blocks away on level ground. jumper's target is 2 blocks away and 3
        // blocks higher.
        Mob leaper = hunter(EntityType.ZOMBIE, 0.5, 0.5, s.host.join("far", s.at(8.5, 64, 0.5)));
        Mob jumper = hunter(EntityType.HUSK, 0.5, 10.5, s.host.join("high", s.at(2.5, 67, 10.5)));
        s.host.tick(40);
        // The zombie leaps 0.72 toward its target and 0.38 up. The husk moves 0.28 across and 0.9
        // up.
        assertAt(leaper, 1.22, 64.38, 0.5);
        assertAt(jumper, 0.78, 64.9, 10.5);
        // Back at its start, the zombie does not leap again in 40 ticks, which lies inside the
        // 7-second cooldown.
        leaper.teleport(s.at(0.5, 64, 0.5));
        s.host.tick(40);
        assertAt(leaper, 0.5, 64, 0.5);
    }

    @Test
    void skeletonFamilyIsFasterOnceAndSwapsWeaponsByPlayerDistance() throws Exception {
        start(null);
        List<LivingEntity> family = Stream.of(EntityType.SKELETON, EntityType.STRAY, EntityType.BOGGED, EntityType.PARCHED)
                .map(type -> (LivingEntity) spawn(type, 0.5, 64, 0.5)).toList();
        LivingEntity wither = spawn(EntityType.WITHER_SKELETON, 0.5, 64, 0.5);
        Player player = s.host.join("p", s.at(4.5, 64, 0.5));
        // Distances 4 and 7 must give a stone sword and a shield, and 12 must give a bow with an
        // empty off hand. The assertion puts the cut at 10.
        for (int distance : new int[] {4, 7, 12}) {
            player.teleport(s.at(0.5 + distance, 64, 0.5));
            s.host.tick(40);
            for (LivingEntity skeleton : family) {
                assertEquals(0.375, value(skeleton, MOVEMENT_SPEED), 1e-9);
                assertEquals(distance < 10 ? Material.STONE_SWORD : Material.BOW, worn(skeleton, HAND));
                assertEquals(distance < 10 ? Material.SHIELD : Material.AIR, worn(skeleton, OFF_HAND));
            }
        }
        // A dead player at 4 blocks no longer counts, so the bow stays.
        player.damage(100);
        player.teleport(s.at(4.5, 64, 0.5));
        s.host.tick(40);
        assertEquals(Material.BOW, worn(family.get(0), HAND));
        // The wither skeleton keeps its 0.25 speed and an empty hand.
        assertEquals(0.25, value(wither, MOVEMENT_SPEED), 1e-9);
        assertEquals(Material.AIR, worn(wither, HAND));
    }

    @Test
    void spiderWebsAPlayerOverOpenGroundOnly() throws Exception {
        start("mobs:\n  spider-family:\n    cave-spider-spawn-chance: 0\n");
        for (int z : new int[] {0, 8, -8}) {
            // Each player stands 6 blocks from its spider along x.
            hunter(EntityType.SPIDER, 0.5, z + 0.5, s.host.join("p" + z, s.at(6.5, 64, z + 0.5)));
        }
        // At z 8, a three-high stone column at x 3 stands between the spider and the player. At z
        // -8, stone fills the player's head block.
        s.world.fill(3, 64, 8, 3, 66, 8, Material.STONE);
        s.world.fill(6, 65, -8, 6, 65, -8, Material.STONE);
        s.host.tick(55);
        assertEquals(0.375, value(s.world.getEntitiesByClass(Spider.class).iterator().next(), MOVEMENT_SPEED), 1e-9);
        // Open ground gets webs at the feet and the head. The blocked line gets none, and the
        // filled head block keeps its stone while only the feet get a web.
        assertEquals(List.of(Material.COBWEB, Material.COBWEB), List.of(block(6, 64, 0), block(6, 65, 0)));
        assertEquals(List.of(Material.AIR, Material.AIR), List.of(block(6, 64, 8), block(6, 65, 8)));
        assertEquals(List.of(Material.COBWEB, Material.STONE), List.of(block(6, 64, -8), block(6, 65, -8)));
        // No block display may be left in the world once 55 ticks have passed.
        assertTrue(s.world.getEntitiesByClass(BlockDisplay.class).isEmpty());
    }

    @Test
    void blazePillarBurnsWhatStayedOnTheSpotButNotItsBlaze() throws Exception {
        start(null);
        // stays and the zombie share one spot 5 blocks from this blaze. moves has a second blaze
        // hovering at its spot.
        spawn(EntityType.BLAZE, -15.5, 64, 0.5);
        Player stays = s.host.join("stays", s.at(-20.5, 64, 0.5));
        LivingEntity zombie = spawn(EntityType.ZOMBIE, -20.5, 64, 0.5);
        Player moves = s.host.join("moves", s.at(20.5, 64, 0.5));
        LivingEntity blaze = spawn(EntityType.BLAZE, 20.5, 65.5, 0.5);
        s.host.tick(41);
        // moves steps 2 blocks away after the first check. The pillar must miss moves and also
        // must not hurt the blaze on that spot.
        moves.teleport(s.at(22.5, 64, 0.5));
        s.host.tick(40);
        // Each player and mob left on the spot loses 5 health and burns for at least 60 ticks.
        assertEquals(15, stays.getHealth(), 1e-9);
        assertEquals(25, zombie.getHealth(), 1e-9);
        assertTrue(stays.getFireTicks() >= 60 && zombie.getFireTicks() >= 60);
        assertEquals(20, moves.getHealth(), 1e-9);
        assertEquals(20, blaze.getHealth(), 1e-9);
    }

    @Test
    void hoglinAndZoglinWindUpThenLungeAtANearPlayer() throws Exception {
        start(null);
        LivingEntity hoglin = spawn(EntityType.HOGLIN, -15.5, 64, -15.5);
        LivingEntity zoglin = spawn(EntityType.ZOGLIN, 15.5, 64, 15.5);
        LivingEntity idle = spawn(EntityType.HOGLIN, 15.5, 64, -15.5);
        LivingEntity flying = spawn(EntityType.HOGLIN, -15.5, 70, -10.5);
        LivingEntity unloaded = spawn(EntityType.HOGLIN, -15.5, 64, 15.5);
        // a, b and d each stand 6 blocks from the hoglin, the zoglin and the hoglin that gets
        // unloaded. c is 12 blocks from idle, and flying hovers 6 blocks above the ground.
        s.host.join("a", s.at(-9.5, 64, -15.5));
        s.host.join("b", s.at(15.5, 64, 9.5));
        s.host.join("c", s.at(15.5, 64, -3.5));
        s.host.join("d", s.at(-9.5, 64, 15.5));
        s.host.tick(40);
        // Winding up turns AI off. The far idle hoglin and the airborne one never start.
        assertFalse(hoglin.hasAI() || zoglin.hasAI() || unloaded.hasAI());
        assertTrue(idle.hasAI() && flying.hasAI());
        s.world.unload(unloaded); // its chunk unloads during the wind-up
        s.host.tick(40);
        s.world.load(unloaded);
        // AI comes back for all of them, including the one whose chunk was unloaded during the
        // wind-up.
        assertTrue(hoglin.hasAI() && zoglin.hasAI() && idle.hasAI() && unloaded.hasAI());
        // The lunge carries each mob 1.25 blocks toward its player and 0.12 up, while idle stays
        // where it was.
        assertAt(hoglin, -14.25, 64.12, -15.5);
        assertAt(zoglin, 15.5, 64.12, 14.25);
        assertAt(idle, 15.5, 64, -15.5);
    }

    @Test
    void witherSkeletonBreathWithersANearTargetOncePer10s() throws Exception {
        start(null);
        Player near = s.host.join("near", s.at(2.5, 64, 0.5));
        Player far = s.host.join("far", s.at(6.5, 64, 10.5));
        // near is 2 blocks from its skeleton, and far is 6 blocks from its own.
        Mob skeleton = hunter(EntityType.WITHER_SKELETON, 0.5, 0.5, near);
        hunter(EntityType.WITHER_SKELETON, 0.5, 10.5, far);
        s.host.tick(42);
        // The breath gives near 100 ticks of wither.
        assertEquals(100, near.getPotionEffect(PotionEffectType.WITHER).getDuration());
        assertFalse(far.hasPotionEffect(PotionEffectType.WITHER));
        s.host.tick(60);
        // fresh also stands 2 blocks away, but the 120 ticks since the breath fall inside the
        // 10-second (200-tick) cooldown, so fresh gets no wither.
        Player fresh = s.host.join("fresh", s.at(0.5, 64, 2.5));
        skeleton.setTarget(fresh);
        s.host.tick(60);
        assertFalse(fresh.hasPotionEffect(PotionEffectType.WITHER));
    }

    @Test
    void piglinTakesOneGoldPieceACheckAndNoBruteComesOutsideTheNether() throws Exception {
        // Zero steal cooldown lets a piglin take one piece every check. A brute chance of 1 still
        // must not bring a brute into this overworld.
        start("mobs:\n  piglin:\n    steal-cooldown-ticks: 0\n  piglin-brute-natural-spawn:\n    chance-per-check: 1\n    netherite-gear-chance: 0\n");
        LivingEntity bare = spawn(EntityType.PIGLIN, 0.5, 64, 0.5);
        // rich stands half a block from bare, wearing golden boots and a golden helmet.
        Player rich = s.host.join("rich", s.at(1, 64, 0.5));
        rich.getEquipment().setItem(FEET, new ItemStack(Material.GOLDEN_BOOTS));
        rich.getEquipment().setItem(HEAD, new ItemStack(Material.GOLDEN_HELMET));
        LivingEntity covered = spawn(EntityType.PIGLIN, 10.5, 64, 10.5);
        covered.getEquipment().setItem(HEAD, new ItemStack(Material.IRON_HELMET));
        Player other = s.host.join("other", s.at(11, 64, 10.5));
        other.getEquipment().setItem(HEAD, new ItemStack(Material.GOLDEN_HELMET));
        s.host.tick(40);
        // The first check takes only the boots.
        assertEquals(List.of(Material.GOLDEN_BOOTS, Material.AIR), List.of(worn(bare, FEET), worn(bare, HEAD)));
        assertEquals(List.of(Material.AIR, Material.GOLDEN_HELMET), List.of(worn(rich, FEET), worn(rich, HEAD)));
        // The next check takes the helmet, which gets a head drop chance of 0.
        s.host.tick(20);
        assertEquals(Material.GOLDEN_HELMET, worn(bare, HEAD));
        assertEquals(0f, bare.getEquipment().getDropChance(HEAD));
        // covered, already wearing iron, takes other's golden helmet but drops it at its own
        // position instead of wearing it.
        assertEquals(List.of(Material.AIR, Material.IRON_HELMET), List.of(worn(rich, HEAD), worn(covered, HEAD)));
        assertEquals(Material.AIR, worn(other, HEAD));
        Item dropped = s.world.getEntitiesByClass(Item.class).iterator().next();
        assertEquals(Material.GOLDEN_HELMET, dropped.getItemStack().getType());
        assertAt(dropped, 10.5, 64, 10.5);
        assertTrue(s.world.getEntitiesByClass(PiglinBrute.class).isEmpty());
        // A brute spawned directly has 20 max health and an empty head at netherite chance 0.
        LivingEntity brute = spawn(EntityType.PIGLIN_BRUTE, 5.5, 64, 5.5);
        assertEquals(20, value(brute, MAX_HEALTH), 1e-9);
        assertEquals(Material.AIR, worn(brute, HEAD));
    }
}
