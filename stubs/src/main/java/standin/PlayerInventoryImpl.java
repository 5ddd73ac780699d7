// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player's 41 slots: 0-35 storage (0-8 the hotbar), 36-39 boots to helmet, 40 the off hand. The
 * equipment view reads and writes the same slots.
 */
public final class PlayerInventoryImpl extends EquipmentImpl implements PlayerInventory {
    private final InventoryImpl slots = new InventoryImpl(41);
    private int heldItemSlot;

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> heldItemSlot;
            case OFF_HAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case BODY -> throw new IllegalArgumentException("Players have no body slot");
        };
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = slots.getItem(index(slot));
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        slots.setItem(index(slot), item);
    }

    @Override
    public int getSize() {
        return slots.getSize();
    }

    @Override
    public ItemStack getItem(int index) {
        return slots.getItem(index);
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots.setItem(index, item);
    }

    @Override
    public ItemStack[] getContents() {
        return slots.getContents();
    }

    @Override
    public void setContents(ItemStack[] items) {
        slots.setContents(items);
    }
}
