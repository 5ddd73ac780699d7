// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.inventory;

/**
 * Declares only part of Bukkit's EntityEquipment; for example, there is no getHelmet or clear.
 */
public interface EntityEquipment {
    ItemStack getItem(EquipmentSlot slot);

    void setItem(EquipmentSlot slot, ItemStack item);

    float getDropChance(EquipmentSlot slot);

    void setDropChance(EquipmentSlot slot, float chance);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    void setHelmet(ItemStack item);

    void setChestplate(ItemStack item);

    void setLeggings(ItemStack item);

    void setBoots(ItemStack item);

    ItemStack[] getArmorContents();

    void setItemInMainHandDropChance(float chance);

    void setHelmetDropChance(float chance);

    void setChestplateDropChance(float chance);

    void setLeggingsDropChance(float chance);

    void setBootsDropChance(float chance);
}
