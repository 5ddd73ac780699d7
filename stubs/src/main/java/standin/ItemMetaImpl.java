// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataContainer;

import net.kyori.adventure.text.Component;

/**
 * Item meta of the stand-in host. Every meta is Damageable, as on the server; potions and shulker
 * boxes get the subclasses below.
 */
public class ItemMetaImpl implements Damageable {
    private Component displayName;
    private List<Component> lore;
    private Boolean glintOverride;
    private Integer maxStackSize;
    private int damage;
    private DataContainerImpl container = new DataContainerImpl();

    /**
     * Only potions and shulker boxes get a meta subclass here; the server has its own meta types
     * for many other materials, such as books, banners and leather armour.
     */
    public static ItemMetaImpl forMaterial(Material type) {
        if (type == Material.POTION || type == Material.SPLASH_POTION || type == Material.LINGERING_POTION) {
            return new PotionMetaImpl();
        }
        if (type.name().endsWith("SHULKER_BOX")) {
            return new BlockStateMetaImpl(type);
        }
        return new ItemMetaImpl();
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public Boolean getEnchantmentGlintOverride() {
        return glintOverride;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        glintOverride = override;
    }

    @Override
    public Integer getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public void setMaxStackSize(Integer max) {
        // Any value is stored here; the server rejects a maximum below 1 or above 99.
        maxStackSize = max;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl copy = (ItemMetaImpl) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.container = container.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMetaImpl meta && meta.getClass() == getClass()
                && Objects.equals(meta.displayName, displayName) && Objects.equals(meta.lore, lore)
                && Objects.equals(meta.glintOverride, glintOverride) && Objects.equals(meta.maxStackSize, maxStackSize)
                && meta.damage == damage && meta.container.equals(container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, damage);
    }

    @Override
    public String toString() {
        return "meta{name=" + displayName + ", lore=" + lore + ", glint=" + glintOverride + ", max=" + maxStackSize
                + ", damage=" + damage + ", data=" + container + "}";
    }
}
