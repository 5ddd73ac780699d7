// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.util;

import org.bukkit.block.Block;

public class RayTraceResult {
    private final Vector hitPosition;
    private final Block hitBlock;

    public RayTraceResult(Vector hitPosition, Block hitBlock) {
        this.hitPosition = hitPosition.clone();
        this.hitBlock = hitBlock;
    }
}
