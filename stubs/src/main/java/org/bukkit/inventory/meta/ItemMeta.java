// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

import net.kyori.adventure.text.Component;

public interface ItemMeta extends Cloneable {
    Component displayName();

    void displayName(Component displayName);

    List<Component> lore();

    void lore(List<? extends Component> lore);

    Boolean getEnchantmentGlintOverride();

    void setEnchantmentGlintOverride(Boolean override);

    Integer getMaxStackSize();

    void setMaxStackSize(Integer max);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
