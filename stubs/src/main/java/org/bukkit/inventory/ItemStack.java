// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import standin.ItemMetaImpl;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMetaImpl meta;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        // Drops the meta; Bukkit instead converts it to the new type, keeping what still applies.
        meta = null;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    /**
     * A copy of this stack's meta (null for air); changes reach the stack only through setItemMeta.
     */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return (meta == null ? ItemMetaImpl.forMaterial(type) : meta).clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(ItemMetaImpl.forMaterial(type));
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((ItemMetaImpl) itemMeta).clone();
        // Always true here; Bukkit returns false for meta that does not suit the type.
        return true;
    }

    public int getMaxStackSize() {
        Integer max = meta == null ? null : meta.getMaxStackSize();
        // Durable items and potions get 1, all else 64; the server uses each material's own limit,
        // such as 16.
        return max != null ? max : type.getMaxDurability() > 0 || type == Material.POTION ? 1 : 64;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /**
     * Same type, meta and enchantments; the amount is not compared.
     */
    public boolean isSimilar(ItemStack other) {
        if (other == null || other.type != type) {
            return false;
        }
        return Objects.equals(other.getItemMeta(), getItemMeta()) && other.enchantments.equals(enchantments);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            copy.enchantments = new LinkedHashMap<>(enchantments);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && stack.amount == amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
