// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.projectiles;

import org.bukkit.entity.Projectile;

public interface ProjectileSource {
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile);
}
