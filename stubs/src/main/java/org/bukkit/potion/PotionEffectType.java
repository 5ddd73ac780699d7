// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    /**
     * This stub defines only these five types, each a fresh anonymous subclass.
     */
    public static final PotionEffectType SLOWNESS = of("slowness");
    public static final PotionEffectType NAUSEA = of("nausea");
    public static final PotionEffectType HUNGER = of("hunger");
    public static final PotionEffectType POISON = of("poison");
    public static final PotionEffectType WITHER = of("wither");

    private final NamespacedKey key;

    protected PotionEffectType(NamespacedKey key) {
        this.key = key;
    }

    private static PotionEffectType of(String name) {
        return new PotionEffectType(NamespacedKey.minecraft(name)) {
        };
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + key + "]";
    }
}
