// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Entity {
    BlockData getBlock();

    void setBlock(BlockData block);

    void setTeleportDuration(int duration);
}
