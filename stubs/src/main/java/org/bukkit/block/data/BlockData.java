// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    BlockData clone();
}
