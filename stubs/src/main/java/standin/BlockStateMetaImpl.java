// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.meta.BlockStateMeta;

/**
 * Shulker box item meta of the stand-in host: it holds a snapshot of the box and its 27 slots.
 */
public final class BlockStateMetaImpl extends ItemMetaImpl implements BlockStateMeta {
    private ShulkerBoxImpl state;

    public BlockStateMetaImpl(Material type) {
        state = new ShulkerBoxImpl(type);
    }

    @Override
    public ShulkerBoxImpl getBlockState() {
        return state.copy();
    }

    @Override
    public void setBlockState(BlockState blockState) {
        state = ((ShulkerBoxImpl) blockState).copy();
    }

    @Override
    public BlockStateMetaImpl clone() {
        BlockStateMetaImpl copy = (BlockStateMetaImpl) super.clone();
        copy.state = state.copy();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && ((BlockStateMetaImpl) other).state.equals(state);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
