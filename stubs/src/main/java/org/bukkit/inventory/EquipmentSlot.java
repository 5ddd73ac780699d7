// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY;

    public boolean isArmor() {
        return this == FEET || this == LEGS || this == CHEST || this == HEAD || this == BODY;
    }
}
