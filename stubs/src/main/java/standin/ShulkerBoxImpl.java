// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;

/**
 * A shulker box block state of the stand-in host.
 */
public final class ShulkerBoxImpl implements ShulkerBox {
    private final Material type;
    private final InventoryImpl inventory = new InventoryImpl(27);

    public ShulkerBoxImpl(Material type) {
        this.type = type;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public InventoryImpl getInventory() {
        return inventory;
    }

    ShulkerBoxImpl copy() {
        ShulkerBoxImpl copy = new ShulkerBoxImpl(type);
        copy.inventory.setContents(inventory.getContents());
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ShulkerBoxImpl box && box.type == type
                && Arrays.equals(box.inventory.getContents(), inventory.getContents());
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
