/*
 * Turns a share of newly spawned phantoms into giants. onCreatureSpawn rolls against the
 * configured chance, then enlarges the phantom and scales its health and attack through MobUtil.
 * It then refills the phantom's health, tags it in its persistent data, and plays a cloud and a
 * low cry where it is.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Phantom;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class PhantomEnhancementManager implements Listener {
    private final JavaPlugin plugin;
    /**
     * Key, namespaced to the plugin, under which giant phantoms carry a byte 1 in their persistent
     * data.
     */
    private final NamespacedKey giantKey;

    public PhantomEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.giantKey = new NamespacedKey(plugin, "giant_phantom");
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if(!(event.getEntity() instanceof Phantom phantom)) return;
        // Continues only when the roll is below the chance, so 0.25 makes about one phantom in
        // four a giant, 0 makes none, and 1 makes all, since nextDouble stays below 1.
        if(!(ThreadLocalRandom.current().nextDouble() < plugin.getConfig().getDouble("mobs.phantom.giant-chance", 0.25D))) return;

        MobUtil.setAttribute(phantom, Attribute.SCALE, plugin.getConfig().getDouble("mobs.phantom.giant-scale", 5.0D));
        MobUtil.multiplyAttribute(phantom, Attribute.MAX_HEALTH, plugin.getConfig().getDouble("mobs.phantom.giant-health-multiplier", 3.0D));
        MobUtil.multiplyAttribute(phantom, Attribute.ATTACK_DAMAGE, plugin.getConfig().getDouble("mobs.phantom.giant-attack-multiplier", 2.0D));
        // Health is set to the new maximum so the giant starts at full health after its maximum
        // was raised.
        AttributeInstance maxHealth = phantom.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth != null) {
            phantom.setHealth(maxHealth.getValue());
        }
        phantom.getPersistentDataContainer().set(giantKey, PersistentDataType.BYTE, (byte)1);
        phantom.getWorld().spawnParticle(Particle.CLOUD, phantom.getLocation(), 40, 1.2D, 0.4D, 1.2D, 0.04D);
        phantom.getWorld().playSound(phantom.getLocation(), Sound.ENTITY_PHANTOM_AMBIENT, SoundCategory.HOSTILE, 1.2F, 0.55F);
    }

}
