/*
 * Whenever a witch throws a splash potion, two more copies are spawned and fanned out to either
 * side. onProjectileLaunch matches a thrown potion whose shooter is a witch. It spawns the two
 * extras at the same point, with the same item and the original's velocity rotated about the
 * vertical axis.
 */
package kr.evdevel.realhardcores2.mob;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Witch;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class WitchEnhancementManager implements Listener {
    private final JavaPlugin plugin;

    public WitchEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (!(event.getEntity() instanceof ThrownPotion potion) || !(potion.getShooter() instanceof Witch witch)) {
            return;
        }
        // Extra potions are tagged so they don't spawn more copies themselves
        if (potion.getPersistentDataContainer().has(new NamespacedKey(plugin, "extra_witch_potion"))) {
            return;
        }
        ItemStack item = potion.getItem();
        for (int i = 0; i < 2; i++) {
            Location location = potion.getLocation();
            // Both extras start at the original potion's current location, and the witch is set as
            // their shooter.
            ThrownPotion extra = (ThrownPotion) witch.getWorld().spawnEntity(location, EntityType.SPLASH_POTION);
            extra.setShooter(witch);
            // Clones the item so that each extra holds its own ItemStack.
            extra.setItem(item.clone());
            // i = 0 turns the velocity by -0.16 radians and i = 1 by +0.16 (about 9 degrees each
            // way). Rotating about Y keeps the speed and the vertical part, so the extras land
            // left and right of the original.
            extra.setVelocity(potion.getVelocity().clone().rotateAroundY((i == 0 ? -1 : 1) * 0.16D));
            extra.getPersistentDataContainer().set(new NamespacedKey(plugin, "extra_witch_potion"), PersistentDataType.BYTE, (byte) 1);
        }
    }
}
