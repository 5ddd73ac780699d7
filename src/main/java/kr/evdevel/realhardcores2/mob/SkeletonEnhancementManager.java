/*
 * Speeds up skeleton-type mobs once and switches their weapons between bow and sword-and-shield
 * depending on how far the nearest living player is. New spawns get the speed boost in
 * onCreatureSpawn. tick() is meant to run periodically: it walks every living entity in every
 * world, boosts any not yet tagged and updates the weapon mode. The boost flag and the current
 * mode are kept in each mob's persistent data, so the boost is applied at most once and the mode
 * carries from one tick to the next. The melee and ranged thresholds differ, which leaves a band
 * where the current mode is kept.
 */
package kr.evdevel.realhardcores2.mob;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class SkeletonEnhancementManager implements Listener {
    private final JavaPlugin plugin;
    /**
     * Byte flag marking a mob whose speed has already been changed, so repeated ticks and the
     * spawn handler don't stack the boost.
     */
    private final NamespacedKey enhancedKey;
    /**
     * Present while the mob is in sword-and-shield mode and absent in bow mode.
     */
    private final NamespacedKey meleeModeKey;

    public SkeletonEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.enhancedKey = new NamespacedKey(plugin, "enhanced_skeleton_family");
        this.meleeModeKey = new NamespacedKey(plugin, "skeleton_melee_mode");
    }

    public void tick() {
        // Checks every living entity in every loaded world on each call, so the cost grows with
        // the total entity count.
        Bukkit.getWorlds().forEach(world -> world.getLivingEntities().forEach(entity -> {
            if (!isSkeletonFamily(entity)) {
                return;
            }
            enhanceIfNeeded(entity);
            updateWeaponMode(entity);
        }));
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (isSkeletonFamily(event.getEntity())) {
            enhanceIfNeeded(event.getEntity());
        }
    }

    private void enhanceIfNeeded(LivingEntity entity) {
        if (entity.getPersistentDataContainer().has(enhancedKey, PersistentDataType.BYTE)) {
            return;
        }
        // Applies the configured factor (1.5 by default) through MobUtil.multiplyAttribute, then
        // sets the flag so later calls return early.
        MobUtil.multiplyAttribute(entity, Attribute.MOVEMENT_SPEED, plugin.getConfig().getDouble("mobs.skeleton-family.speed-multiplier", 1.5D));
        entity.getPersistentDataContainer().set(enhancedKey, PersistentDataType.BYTE, (byte) 1);
    }

    private void updateWeaponMode(LivingEntity skeleton) {
        EntityEquipment equipment = skeleton.getEquipment();
        if (equipment == null) {
            return;
        }
        // Double.MAX_VALUE when no living player is in the world, which meets any ranged
        // threshold, so the mob returns to the bow.
        double nearest = nearestPlayerDistance(skeleton);
        boolean melee = skeleton.getPersistentDataContainer().has(meleeModeKey, PersistentDataType.BYTE);
        // Switches to melee only from bow mode and only when a player is within melee-range, 5
        // blocks by default.
        if (!melee && nearest <= plugin.getConfig().getDouble("mobs.skeleton-family.melee-range", 5.0D)) {
            equipment.setItemInMainHand(new ItemStack(Material.STONE_SWORD));
            equipment.setItemInOffHand(new ItemStack(Material.SHIELD));
            skeleton.getPersistentDataContainer().set(meleeModeKey, PersistentDataType.BYTE, (byte) 1);
            // A higher pitch for drawing the sword and a lower one for going back to the bow.
            playSwapEffects(skeleton, 1.25F);
            return;
        }
        // Switches back only at ranged-range or beyond, 10 by default. With a player at 7 blocks
        // neither branch runs, so a player near one threshold doesn't cause a swap every tick.
        if (melee && nearest >= plugin.getConfig().getDouble("mobs.skeleton-family.ranged-range", 10.0D)) {
            equipment.setItemInMainHand(new ItemStack(Material.BOW));
            // Clears the shield; bow mode leaves the off hand empty.
            equipment.setItemInOffHand(null);
            skeleton.getPersistentDataContainer().remove(meleeModeKey);
            playSwapEffects(skeleton, 0.8F);
        }
    }

    private double nearestPlayerDistance(LivingEntity entity) {
        // Straight-line distance to each non-dead player in the same world, keeping the smallest.
        return entity.getWorld().getPlayers().stream()
                .filter(player -> !player.isDead())
                .mapToDouble(player -> player.getLocation().distance(entity.getLocation()))
                .min()
                .orElse(Double.MAX_VALUE);
    }

    private void playSwapEffects(LivingEntity entity, float pitch) {
        entity.getWorld().spawnParticle(Particle.CRIT, entity.getLocation().add(0, 1, 0), 10, 0.25, 0.35, 0.25, 0.05);
        entity.getWorld().playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_CHAIN, SoundCategory.HOSTILE, 0.65F, pitch);
    }

    private boolean isSkeletonFamily(LivingEntity entity) {
        // Compares the type key without its namespace, so only these four names count;
        // wither_skeleton, for example, does not match.
        String key = entity.getType().getKey().getKey();
        return key.equals("skeleton") || key.equals("bogged") || key.equals("parched") || key.equals("stray");
    }
}
