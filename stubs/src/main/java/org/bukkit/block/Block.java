// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    Block getRelative(int modX, int modY, int modZ);

    boolean isPassable();

    Biome getBiome();
}
