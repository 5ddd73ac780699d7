/*
 * Multiplies each enderman's movement speed and attack damage once, by 1.5 by default. It follows
 * the same two paths as the creeper handling, spawn events plus a tick sweep of all worlds. The
 * persistent byte marker stops a later sweep from boosting an already enhanced enderman again.
 */
package kr.evdevel.realhardcores2.mob;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Enderman;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class EndermanEnhancementManager implements Listener {

    private final JavaPlugin plugin;
    private final NamespacedKey enhancedKey;

    public EndermanEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.enhancedKey = new NamespacedKey(plugin, "enhanced_enderman");
    }

    public void tick() {
        Bukkit.getWorlds().forEach(world ->
                world.getEntitiesByClass(Enderman.class).forEach(this::enhance));
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (event.getEntity() instanceof Enderman enderman) {
            enhance(enderman);
        }
    }

    private void enhance(Enderman enderman) {
        if (enderman.getPersistentDataContainer().has(enhancedKey, PersistentDataType.BYTE)) {
            return;
        }

        MobUtil.multiplyAttribute(enderman, Attribute.MOVEMENT_SPEED,
                plugin.getConfig().getDouble("mobs.enderman.speed-multiplier", 1.50));
        MobUtil.multiplyAttribute(enderman, Attribute.ATTACK_DAMAGE,
                plugin.getConfig().getDouble("mobs.enderman.attack-multiplier", 1.50));

        // The marker is stored with the entity, so it survives chunk unloads and restarts and the
        // boost is not reapplied then.
        enderman.getPersistentDataContainer().set(enhancedKey, PersistentDataType.BYTE, (byte) 1);
    }
}
