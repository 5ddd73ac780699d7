// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Attribute extends Keyed {
    Attribute MAX_HEALTH = of("max_health");
    Attribute MOVEMENT_SPEED = of("movement_speed");
    Attribute ATTACK_DAMAGE = of("attack_damage");
    Attribute SCALE = of("scale");

    private static Attribute of(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return () -> namespacedKey;
    }
}
