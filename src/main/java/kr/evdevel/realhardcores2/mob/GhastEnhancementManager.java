/*
 * Turns each ghast fireball into a spread of five by launching four extra fireballs from the same
 * ghast, fanned left and right of the original. The extras are launched from inside the launch
 * event, which can raise that same event again. The boolean flag and the persistent marker on each
 * extra keep those launches from spreading further.
 */
package kr.evdevel.realhardcores2.mob;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Ghast;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public final class GhastEnhancementManager implements Listener {

    private final JavaPlugin plugin;
    private final NamespacedKey extraKey;
    private boolean launchingExtraFireball;

    public GhastEnhancementManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.extraKey = new NamespacedKey(plugin, "extra_ghast_fireball");
    }

    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (launchingExtraFireball) {
            return;
        }
        if (!(event.getEntity() instanceof Fireball fireball)) {
            return;
        }
        if (!(fireball.getShooter() instanceof Ghast ghast)) {
            return;
        }
        if (fireball.getPersistentDataContainer().has(extraKey, PersistentDataType.BYTE)) {
            return;
        }

        launchingExtraFireball = true;
        try {
            // i runs -2, -1, 1 and 2, skipping the original's own line, so the extras turn by
            // ±0.12 and ±0.24 radians, roughly 7 and 14 degrees.
            for (int i = -2; i <= 2; i++) {
                if (i == 0) {
                    continue;
                }
                Fireball extra = ghast.launchProjectile(Fireball.class);
                extra.getPersistentDataContainer().set(extraKey, PersistentDataType.BYTE, (byte) 1);
                Vector direction = fireball.getVelocity().clone().rotateAroundY(i * 0.12);
                extra.setVelocity(direction);
                // A fireball also flies along its acceleration, and launching points the extra's
                // along the ghast's facing, so it takes the original's, turned the same way.
                extra.setAcceleration(fireball.getAcceleration().clone().rotateAroundY(i * 0.12));
            }
        } finally {
            // Cleared in finally so that a failed launch does not leave the handler disabled for
            // every later fireball.
            launchingExtraFireball = false;
        }
    }
}
