// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    PLAYER(Player.class, 0.6, 1.8),
    ZOMBIE(Zombie.class, 0.6, 1.95),
    HUSK(Husk.class, 0.6, 1.95),
    DROWNED(Drowned.class, 0.6, 1.95),
    ZOMBIE_VILLAGER(ZombieVillager.class, 0.6, 1.95),
    SKELETON(Skeleton.class, 0.6, 1.99),
    STRAY(Stray.class, 0.6, 1.99),
    BOGGED(Bogged.class, 0.6, 1.99),
    PARCHED(Parched.class, 0.6, 1.99),
    WITHER_SKELETON(WitherSkeleton.class, 0.7, 2.4),
    CREEPER(Creeper.class, 0.6, 1.7),
    PHANTOM(Phantom.class, 0.9, 0.5),
    GUARDIAN(Guardian.class, 0.85, 0.85),
    WITCH(Witch.class, 0.6, 1.95),
    VINDICATOR(Vindicator.class, 0.6, 1.95),
    HORSE(Horse.class, 1.4, 1.6),
    SPIDER(Spider.class, 1.4, 0.9),
    CAVE_SPIDER(CaveSpider.class, 0.7, 0.5),
    BLAZE(Blaze.class, 0.6, 1.8),
    GHAST(Ghast.class, 4.0, 4.0),
    HOGLIN(Hoglin.class, 1.4, 1.4),
    ZOGLIN(Zoglin.class, 1.4, 1.4),
    PIGLIN(Piglin.class, 0.6, 1.95),
    PIGLIN_BRUTE(PiglinBrute.class, 0.6, 1.95),
    ENDERMAN(Enderman.class, 0.6, 2.9),
    ENDER_DRAGON(EnderDragon.class, 16.0, 8.0),
    IRON_GOLEM(IronGolem.class, 1.4, 2.7),
    SPLASH_POTION(ThrownPotion.class, 0.25, 0.25),
    FIREBALL(Fireball.class, 1.0, 1.0),
    BLOCK_DISPLAY(BlockDisplay.class, 0.0, 0.0),
    ITEM(Item.class, 0.25, 0.25);

    private final Class<? extends Entity> entityClass;
    private final double width;
    private final double height;
    private final NamespacedKey key;

    EntityType(Class<? extends Entity> entityClass, double width, double height) {
        this.entityClass = entityClass;
        this.width = width;
        this.height = height;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /**
     * Host data: the bounding box width of an entity of this type.
     */
    public double getWidth() {
        return width;
    }

    /**
     * Host data: the bounding box height of an entity of this type.
     */
    public double getHeight() {
        return height;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /**
     * The type whose class is exactly the given interface, or null.
     */
    public static EntityType fromClass(Class<?> type) {
        for (EntityType entityType : values()) {
            if (entityType.entityClass == type) {
                return entityType;
            }
        }
        return null;
    }
}
