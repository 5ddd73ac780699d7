// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.inventory;

public interface HorseInventory extends Inventory {
    ItemStack getSaddle();

    void setSaddle(ItemStack saddle);
}
