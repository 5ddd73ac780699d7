// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A plain slot array; an empty slot reads as null.
 */
public class InventoryImpl implements Inventory {
    protected final ItemStack[] slots;

    public InventoryImpl(int size) {
        slots = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.isEmpty() ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Keeps the caller's stack itself, so later changes to that stack show in the slot; the
        // server's inventories store a copy instead.
        slots[index] = item;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            ItemStack item = getItem(i);
            contents[i] = item == null ? null : item.clone();
        }
        return contents;
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + slots.length + " or less");
        }
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i < items.length && items[i] != null ? items[i].clone() : null;
        }
    }
}
