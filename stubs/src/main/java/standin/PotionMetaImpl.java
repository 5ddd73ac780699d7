// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import java.util.Objects;

import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/**
 * Potion meta of the stand-in host.
 */
public final class PotionMetaImpl extends ItemMetaImpl implements PotionMeta {
    private PotionType baseType;

    @Override
    public PotionType getBasePotionType() {
        return baseType;
    }

    @Override
    public void setBasePotionType(PotionType type) {
        baseType = type;
    }

    @Override
    public PotionMetaImpl clone() {
        return (PotionMetaImpl) super.clone();
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && ((PotionMetaImpl) other).baseType == baseType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), baseType);
    }
}
