// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Particle {
    BLOCK(BlockData.class), CLOUD, CRIT, DRIPPING_WATER, DUST(DustOptions.class), END_ROD, FLAME, ITEM_COBWEB,
    LAVA, RAID_OMEN, SMOKE, SNOWFLAKE, SPLASH, SQUID_INK;

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
