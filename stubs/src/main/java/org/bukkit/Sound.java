// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit;

public interface Sound extends Keyed {
    Sound BLOCK_AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    Sound BLOCK_AMETHYST_CLUSTER_BREAK = of("block.amethyst_cluster.break");
    Sound BLOCK_AZALEA_PLACE = of("block.azalea.place");
    Sound BLOCK_BEACON_AMBIENT = of("block.beacon.ambient");
    Sound BLOCK_BEACON_POWER_SELECT = of("block.beacon.power_select");
    Sound BLOCK_COBWEB_PLACE = of("block.cobweb.place");
    Sound BLOCK_FIRE_AMBIENT = of("block.fire.ambient");
    Sound BLOCK_FIRE_EXTINGUISH = of("block.fire.extinguish");
    Sound BLOCK_GLASS_BREAK = of("block.glass.break");
    Sound BLOCK_GRASS_BREAK = of("block.grass.break");
    Sound BLOCK_GRAVEL_STEP = of("block.gravel.step");
    Sound BLOCK_LAVA_POP = of("block.lava.pop");
    Sound BLOCK_PORTAL_AMBIENT = of("block.portal.ambient");
    Sound BLOCK_PORTAL_TRIGGER = of("block.portal.trigger");
    Sound BLOCK_RESPAWN_ANCHOR_AMBIENT = of("block.respawn_anchor.ambient");
    Sound BLOCK_RESPAWN_ANCHOR_DEPLETE = of("block.respawn_anchor.deplete");
    Sound BLOCK_ROOTED_DIRT_BREAK = of("block.rooted_dirt.break");
    Sound BLOCK_SPORE_BLOSSOM_PLACE = of("block.spore_blossom.place");
    Sound ENTITY_BLAZE_AMBIENT = of("entity.blaze.ambient");
    Sound ENTITY_BLAZE_SHOOT = of("entity.blaze.shoot");
    Sound ENTITY_DRAGON_FIREBALL_EXPLODE = of("entity.dragon_fireball.explode");
    Sound ENTITY_ENDER_DRAGON_FLAP = of("entity.ender_dragon.flap");
    Sound ENTITY_ENDER_DRAGON_GROWL = of("entity.ender_dragon.growl");
    Sound ENTITY_ENDER_DRAGON_SHOOT = of("entity.ender_dragon.shoot");
    Sound ENTITY_GENERIC_EXPLODE = of("entity.generic.explode");
    Sound ENTITY_GENERIC_SPLASH = of("entity.generic.splash");
    Sound ENTITY_HOGLIN_ANGRY = of("entity.hoglin.angry");
    Sound ENTITY_IRON_GOLEM_ATTACK = of("entity.iron_golem.attack");
    Sound ENTITY_PHANTOM_AMBIENT = of("entity.phantom.ambient");
    Sound ENTITY_PIGLIN_ADMIRING_ITEM = of("entity.piglin.admiring_item");
    Sound ENTITY_PLAYER_HURT_FREEZE = of("entity.player.hurt_freeze");
    Sound ENTITY_SILVERFISH_AMBIENT = of("entity.silverfish.ambient");
    Sound ENTITY_SPIDER_AMBIENT = of("entity.spider.ambient");
    Sound ENTITY_WITHER_AMBIENT = of("entity.wither.ambient");
    Sound ENTITY_WITHER_SHOOT = of("entity.wither.shoot");
    Sound ENTITY_WITHER_SPAWN = of("entity.wither.spawn");
    Sound ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR = of("entity.zombie.attack_wooden_door");
    Sound EVENT_RAID_HORN = of("event.raid.horn");
    Sound ITEM_ARMOR_EQUIP_CHAIN = of("item.armor.equip_chain");
    Sound ITEM_SHIELD_BLOCK = of("item.shield.block");
    Sound ITEM_SHIELD_BREAK = of("item.shield.break");

    /**
     * Each constant is only a lambda returning its minecraft key; Paper's Sound defines a constant
     * for every game sound and more methods, while this stub has only these constants and getKey.
     */
    private static Sound of(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return () -> namespacedKey;
    }
}
