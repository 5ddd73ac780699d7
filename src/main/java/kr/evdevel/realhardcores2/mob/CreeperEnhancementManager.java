/*
 * Enhances each creeper once, giving faster movement, a shorter fuse, and random chances of being
 * charged or shrunk. Creepers are handled as they spawn and also by a tick sweep over all worlds,
 * so creepers that never passed through the spawn handler are caught too. A byte marker in the
 * persistent data container turns repeat calls into no-ops, so the multipliers never compound.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Creeper;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class CreeperEnhancementManager implements Listener {

    private final JavaPlugin plugin;
    private final NamespacedKey enhancedKey;

    public CreeperEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.enhancedKey = new NamespacedKey(plugin, "enhanced_creeper");
    }

    public void tick() {
        Bukkit.getWorlds().forEach(world ->
                world.getEntitiesByClass(Creeper.class).forEach(this::enhance));
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (event.getEntity() instanceof Creeper creeper) {
            enhance(creeper);
        }
    }

    private void enhance(Creeper creeper) {
        if (creeper.getPersistentDataContainer().has(enhancedKey, PersistentDataType.BYTE)) {
            return;
        }

        MobUtil.multiplyAttribute(creeper, Attribute.MOVEMENT_SPEED,
                plugin.getConfig().getDouble("mobs.creeper.speed-multiplier", 1.5));
        // Dividing the fuse by the multiplier shortens it: a 30-tick fuse over the default 1.25
        // becomes 24. The floor of 1 keeps a very large multiplier from leaving a zero fuse.
        creeper.setMaxFuseTicks(Math.max(1, (int) Math.round(creeper.getMaxFuseTicks()
                / plugin.getConfig().getDouble("mobs.creeper.fuse-speed-multiplier", 1.25))));

        // Each chance is a separate roll, so one creeper can be both charged and small.
        if (ThreadLocalRandom.current().nextDouble() < plugin.getConfig().getDouble("mobs.creeper.charged-chance", 0.10)) {
            creeper.setPowered(true);
        }

        // The slime-block particles play only here, when the scale is applied.
        if (ThreadLocalRandom.current().nextDouble() < plugin.getConfig().getDouble("mobs.creeper.small-scale-chance", 0.25)) {
            MobUtil.setAttribute(creeper, Attribute.SCALE,
                    plugin.getConfig().getDouble("mobs.creeper.small-scale", 0.50));
            creeper.getWorld().spawnParticle(Particle.BLOCK, creeper.getLocation().add(0, 0.5, 0), 12,
                    0.2, 0.2, 0.2, 0.03, Material.SLIME_BLOCK.createBlockData());
        }

        creeper.getPersistentDataContainer().set(enhancedKey, PersistentDataType.BYTE, (byte) 1);
    }
}
