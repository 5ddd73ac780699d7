// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;

/**
 * Block data of the stand-in host: the material, and for campfires a lit flag (lit when placed).
 */
public class BlockDataImpl implements BlockData {
    private final Material material;

    BlockDataImpl(Material material) {
        this.material = material;
    }

    public static BlockData of(Material material) {
        if (material == Material.CAMPFIRE || material == Material.SOUL_CAMPFIRE) {
            return new LightableImpl(material);
        }
        return new BlockDataImpl(material);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public BlockDataImpl clone() {
        try {
            return (BlockDataImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    static final class LightableImpl extends BlockDataImpl implements Lightable {
        private boolean lit = true;

        LightableImpl(Material material) {
            super(material);
        }

        @Override
        public boolean isLit() {
            return lit;
        }

        @Override
        public LightableImpl clone() {
            return (LightableImpl) super.clone();
        }
    }
}
