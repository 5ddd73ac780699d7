// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.ItemStack;

/**
 * A horse's inventory: slot 0 is the saddle.
 */
public final class HorseInventoryImpl extends InventoryImpl implements HorseInventory {
    public HorseInventoryImpl() {
        super(2);
    }

    @Override
    public ItemStack getSaddle() {
        return getItem(0);
    }

    @Override
    public void setSaddle(ItemStack saddle) {
        setItem(0, saddle);
    }
}
