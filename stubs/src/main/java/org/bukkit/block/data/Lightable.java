// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.block.data;

public interface Lightable extends BlockData {
    boolean isLit();
}
