// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.entity;

import org.bukkit.inventory.HorseInventory;

public interface Horse extends Mob {
    boolean isTamed();

    void setTamed(boolean tamed);

    HorseInventory getInventory();
}
