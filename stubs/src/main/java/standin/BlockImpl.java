// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * A block position in a stand-in world; its type and data live in the world.
 */
public final class BlockImpl implements Block {
    private final WorldImpl world;
    private final int x;
    private final int y;
    private final int z;

    BlockImpl(WorldImpl world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public WorldImpl getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Material getType() {
        return world.blockData(x, y, z).getMaterial();
    }

    @Override
    public void setType(Material type) {
        // Only the stored data changes, while Bukkit's setType also applies block physics by
        // default.
        world.setBlockData(x, y, z, type.createBlockData());
    }

    @Override
    public BlockData getBlockData() {
        return world.blockData(x, y, z).clone();
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new BlockImpl(world, x + modX, y + modY, z + modZ);
    }

    @Override
    public boolean isPassable() {
        return getType().isPassableBlock();
    }

    @Override
    public Biome getBiome() {
        return world.getBiome(getLocation());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockImpl block && block.world == world && block.x == x && block.y == y && block.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "Block{" + x + "," + y + "," + z + "=" + getType() + "}";
    }
}
