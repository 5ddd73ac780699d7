// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.entity;

public interface Creeper extends Mob {
    boolean isPowered();

    void setPowered(boolean powered);

    int getMaxFuseTicks();

    void setMaxFuseTicks(int ticks);
}
