// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.block;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Biome extends Keyed {
    Biome PLAINS = of("plains");
    Biome DESERT = of("desert");
    Biome BADLANDS = of("badlands");
    Biome SAVANNA = of("savanna");
    Biome JUNGLE = of("jungle");
    Biome SNOWY_PLAINS = of("snowy_plains");
    Biome ICE_SPIKES = of("ice_spikes");
    Biome FROZEN_RIVER = of("frozen_river");
    Biome TAIGA = of("taiga");
    Biome GROVE = of("grove");
    Biome JAGGED_PEAKS = of("jagged_peaks");
    Biome CHERRY_GROVE = of("cherry_grove");
    Biome FOREST = of("forest");
    Biome SWAMP = of("swamp");
    Biome OCEAN = of("ocean");
    Biome DEEP_OCEAN = of("deep_ocean");
    Biome NETHER_WASTES = of("nether_wastes");
    Biome THE_END = of("the_end");

    private static Biome of(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return () -> namespacedKey;
    }
}
