// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.block;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Biome extends Keyed {
    Biome PLAINS = of("plains");
    Biome DESERT = of("desert");
    Biome SNOWY_PLAINS = of("snowy_plains");
    Biome OCEAN = of("ocean");
    Biome NETHER_WASTES = of("nether_wastes");

    private static Biome of(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return () -> namespacedKey;
    }
}
