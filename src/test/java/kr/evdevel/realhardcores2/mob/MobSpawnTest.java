/*
 * Checks the mob changes made when mobs spawn or launch projectiles, in an overworld started
 * through MobTestBase with block-style config YAML. Chances set to 1 or 0 make random buffs
 * certain or absent. Attribute values are read as current values, and persistent markers through
 * marked. Where a test ticks, it runs past more than one timer check, so a buff applied twice
 * would show in the numbers.
 */
package kr.evdevel.realhardcores2.mob;

import static org.bukkit.attribute.Attribute.ATTACK_DAMAGE;
import static org.bukkit.attribute.Attribute.MAX_HEALTH;
import static org.bukkit.attribute.Attribute.MOVEMENT_SPEED;
import static org.bukkit.attribute.Attribute.SCALE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Spider;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Witch;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** Mob behaviours started by the spawn and launch events: zombie family, creeper, phantom, spider swap, enderman, witch, ghast. */
class MobSpawnTest extends MobTestBase {
    @Test
    void zombieFamilyIsBuffedOnceAndWearsIronAtChanceOne() throws Exception {
        // An iron-gear chance of 1 gives every zombie-family mob the full iron set.
        start("mobs:\n  zombie-family:\n    iron-gear-chance: 1\n");
        List<LivingEntity> zombies = Stream.of(EntityType.ZOMBIE, EntityType.HUSK, EntityType.DROWNED, EntityType.ZOMBIE_VILLAGER)
                .map(type -> (LivingEntity) spawn(type, 0.5, 64, 0.5)).toList();
        // 80 ticks span more than one check. The values below hold one buff's worth, so a second
        // buff would fail them.
        s.host.tick(80);
        for (LivingEntity zombie : zombies) {
            assertEquals(30, value(zombie, MAX_HEALTH), 1e-9);
            assertEquals(30, zombie.getHealth(), 1e-9);
            assertEquals(3, value(zombie, ATTACK_DAMAGE), 1e-9);
            assertTrue(marked(zombie, "enhanced_zombie_family"));
            List<Material> gear = List.of(Material.IRON_BOOTS, Material.IRON_LEGGINGS, Material.IRON_CHESTPLATE, Material.IRON_HELMET, Material.IRON_SWORD);
            // The slots follow the same order as gear, pairing boots with feet up to the sword
            // with the hand. Every slot must drop with chance 0.03.
            List<EquipmentSlot> slots = List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.HAND);
            assertEquals(gear, slots.stream().map(slot -> zombie.getEquipment().getItem(slot).getType()).toList());
            slots.forEach(slot -> assertEquals(0.03f, zombie.getEquipment().getDropChance(slot)));
        }
    }

    @Test
    void creeperPhantomAndEndermanAreBuffedOnceAtChanceOne() throws Exception {
        // Chances of 1 force a charged, half-size creeper and a giant phantom.
        start("mobs:\n  creeper:\n    charged-chance: 1\n    small-scale-chance: 1\n  phantom:\n    giant-chance: 1\n");
        Creeper creeper = spawn(EntityType.CREEPER, 0.5, 64, 0.5);
        Phantom phantom = spawn(EntityType.PHANTOM, 0.5, 70, 0.5);
        Enderman enderman = spawn(EntityType.ENDERMAN, 5.5, 64, 0.5);
        s.host.tick(100);
        assertEquals(0.375, value(creeper, MOVEMENT_SPEED), 1e-9);
        assertEquals(24, creeper.getMaxFuseTicks());
        assertTrue(creeper.isPowered());
        assertEquals(0.5, value(creeper, SCALE), 1e-9);
        // Against the phantom at chance 0 (scale 1, 20 health, 2 attack), the giant is five times
        // the size, with three times the health and twice the attack.
        assertEquals(5, value(phantom, SCALE), 1e-9);
        assertEquals(60, value(phantom, MAX_HEALTH), 1e-9);
        assertEquals(60, phantom.getHealth(), 1e-9);
        assertEquals(4, value(phantom, ATTACK_DAMAGE), 1e-9);
        assertTrue(marked(phantom, "giant_phantom"));
        // The enderman gets speed 0.375 and attack 3 without any chance key in the config.
        assertEquals(0.375, value(enderman, MOVEMENT_SPEED), 1e-9);
        assertEquals(3, value(enderman, ATTACK_DAMAGE), 1e-9);
    }

    @Test
    void atChanceZeroCreeperAndPhantomKeepTheirSize() throws Exception {
        // No ticks run here, so the values read are those set right at spawn.
        start("mobs:\n  creeper:\n    charged-chance: 0\n    small-scale-chance: 0\n  phantom:\n    giant-chance: 0\n");
        Creeper creeper = spawn(EntityType.CREEPER, 0.5, 64, 0.5);
        Phantom phantom = spawn(EntityType.PHANTOM, 0.5, 70, 0.5);
        assertFalse(creeper.isPowered());
        assertEquals(1, value(creeper, SCALE), 1e-9);
        assertEquals(1, value(phantom, SCALE), 1e-9);
        assertEquals(20, value(phantom, MAX_HEALTH), 1e-9);
        assertEquals(2, value(phantom, ATTACK_DAMAGE), 1e-9);
        assertFalse(marked(phantom, "giant_phantom"));
    }

    @Test
    void spiderSpawnBecomesFastCaveSpiderAtChanceOne() throws Exception {
        start("mobs:\n  spider-family:\n    cave-spider-spawn-chance: 1\n");
        // The spawned spider is replaced rather than changed: only one Spider-class entity
        // remains, it is a cave spider (a Spider subtype), and it stands where the spider was
        // placed.
        spawn(EntityType.SPIDER, 3.5, 64, 3.5);
        List<Spider> spiders = List.copyOf(s.world.getEntitiesByClass(Spider.class));
        assertEquals(1, spiders.size());
        assertTrue(spiders.get(0) instanceof CaveSpider);
        assertAt(spiders.get(0), 3.5, 64, 3.5);
        assertEquals(0.375, value(spiders.get(0), MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void witchPotionComesWithTwoTurnedTaggedCopiesButAPlayersDoesNot() throws Exception {
        start(null);
        Witch witch = spawn(EntityType.WITCH, 0.5, 64, 0.5);
        Vector velocity = new Vector(0.3, 0.2, 0.4);
        // The consumer sets the shooter, the item and the velocity before the potion is added, so
        // the launch handling sees a witch's lingering potion moving at this velocity.
        ThrownPotion thrown = s.world.spawn(s.at(0.5, 65.5, 0.5), ThrownPotion.class, potion -> {
            potion.setShooter(witch);
            potion.setItem(new ItemStack(Material.LINGERING_POTION));
            potion.setVelocity(velocity);
        });
        // The list order is read as spawn order: index 0 is the thrown potion, and 1 and 2 are the
        // copies.
        List<ThrownPotion> potions = List.copyOf(s.world.getEntitiesByClass(ThrownPotion.class));
        assertEquals(3, potions.size());
        for (int i = 1; i <= 2; i++) {
            ThrownPotion extra = potions.get(i);
            assertEquals(witch, extra.getShooter());
            assertEquals(Material.LINGERING_POTION, extra.getItem().getType());
            // The copies fly 0.16 radians to either side of the original, the first at -0.16 and
            // the second at +0.16.
            assertEquals(velocity.clone().rotateAroundY(i == 1 ? -0.16 : 0.16), extra.getVelocity());
            assertTrue(marked(extra, "extra_witch_potion"));
        }
        assertFalse(marked(thrown, "extra_witch_potion"));
        // A potion thrown by a player gets no copies, so the count grows by only one.
        s.world.spawn(s.at(0.5, 65.5, 0.5), ThrownPotion.class, potion -> potion.setShooter(s.host.join("p", s.at(0.5, 64, 0.5))));
        assertEquals(4, s.world.getEntitiesByClass(ThrownPotion.class).size());
    }

    @Test
    void ghastFireballBecomesAFanOfFive() throws Exception {
        start(null);
        Ghast ghast = spawn(EntityType.GHAST, 0.5, 70, 0.5);
        // One launched fireball must leave five in the world: the original and four copies.
        Fireball first = ghast.launchProjectile(Fireball.class);
        List<Fireball> fireballs = List.copyOf(s.world.getEntitiesByClass(Fireball.class));
        assertEquals(5, fireballs.size());
        // The copies, in list order after the first, turn by -0.24, -0.12, 0.12 and 0.24 radians.
        // This makes a fan of five directions spaced 0.12 apart.
        double[] turns = {-0.24, -0.12, 0.12, 0.24};
        for (int i = 0; i < 4; i++) {
            assertEquals(first.getVelocity().rotateAroundY(turns[i]), fireballs.get(i + 1).getVelocity());
            assertEquals(first.getAcceleration().rotateAroundY(turns[i]), fireballs.get(i + 1).getAcceleration());
            assertTrue(marked(fireballs.get(i + 1), "extra_ghast_fireball"));
        }
    }
}
