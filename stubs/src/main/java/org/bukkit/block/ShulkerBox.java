// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface ShulkerBox extends BlockState {
    Inventory getInventory();
}
