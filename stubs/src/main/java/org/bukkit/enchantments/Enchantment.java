// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment UNBREAKING = of("unbreaking");
    public static final Enchantment SHARPNESS = of("sharpness");
    public static final Enchantment PROTECTION = of("protection");
    public static final Enchantment POWER = of("power");
    public static final Enchantment INFINITY = of("infinity");

    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) {
        this.key = key;
    }

    private static Enchantment of(String name) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(name)) {
        };
        BY_KEY.put(enchantment.getKey(), enchantment);
        return enchantment;
    }

    /**
     * Host lookup behind Registry.ENCHANTMENT; null for an unknown key.
     */
    public static Enchantment byKey(NamespacedKey key) {
        // Only the five constants declared here are found, whereas Bukkit looks keys up in the
        // server's registry.
        return BY_KEY.get(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
