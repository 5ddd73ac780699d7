// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

/**
 * An entity of the stand-in host: position, velocity, a bounding box from its type, passengers and
 * persistent data. Each entity type is a small subclass that names its API interface.
 */
public class EntityImpl implements Entity {
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private final DataContainerImpl container = new DataContainerImpl();
    private final List<Entity> passengers = new ArrayList<>();
    private WorldImpl world;
    private Location location;
    private Vector velocity = new Vector();
    private Entity vehicle;
    private int fireTicks;
    private boolean removed;

    protected EntityImpl(EntityType type) {
        this.type = type;
    }

    static EntityImpl create(EntityType type, WorldImpl world, Location location) {
        EntityImpl entity = switch (type) {
            case PLAYER -> throw new IllegalArgumentException("Players join through Host.join");
            case HORSE -> new LivingEntityImpl.HorseImpl();
            case SPLASH_POTION -> new ThrownPotionImpl();
            case FIREBALL -> new FireballImpl();
            case BLOCK_DISPLAY -> new BlockDisplayImpl();
            case ITEM -> new ItemImpl();
            default -> LivingEntityImpl.create(type);
        };
        place(entity, world, location);
        return entity;
    }

    static void place(EntityImpl entity, WorldImpl world, Location location) {
        entity.world = world;
        entity.location = location.clone();
        entity.location.setWorld(world);
    }

    void setWorld(WorldImpl world) {
        this.world = world;
        location.setWorld(world);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public WorldImpl getWorld() {
        return world;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    /**
     * One tick of movement: the position moves by the velocity, which is then cleared.
     */
    void move() {
        if (!velocity.isZero()) {
            location.add(velocity);
            velocity = new Vector();
        }
    }

    @Override
    public boolean teleport(Location destination) {
        WorldImpl target = (WorldImpl) destination.getWorld();
        if (target != world && !removed) {
            world.removeEntity(this);
            target.put(this);
        }
        location = destination.clone();
        // This always returns true, even for a removed entity, for which Bukkit returns false.
        return true;
    }

    @Override
    public void remove() {
        removed = true;
        world.removeEntity(this);
    }

    boolean isRemoved() {
        return removed;
    }

    @Override
    public boolean isValid() {
        return !removed && !isDead() && world.entity(uuid) == this;
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public boolean isOnGround() {
        return !world.getBlockAt(location.getBlockX(), (int) Math.floor(location.getY() - 0.001), location.getBlockZ()).isPassable();
    }

    @Override
    public boolean isInWater() {
        // Only the block at the entity's position is checked, and only plain water counts, while
        // the server uses its own water-contact state.
        return world.getBlockAt(location).getType() == Material.WATER;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        // Nothing is rejected here, while Bukkit refuses an entity riding itself. The server also
        // takes the passenger off its earlier vehicle, but this stub leaves it in that vehicle's
        // list.
        passengers.add(passenger);
        ((EntityImpl) passenger).vehicle = this;
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>(world.getNearbyEntities(location, x, y, z));
        nearby.remove(this);
        return nearby;
    }

    /**
     * Whether this entity's bounding box meets the box of half-sizes x, y, z around the center.
     */
    boolean meetsBox(Location center, double x, double y, double z) {
        double halfWidth = type.getWidth() / 2.0;
        return !removed
                && location.getX() + halfWidth >= center.getX() - x && location.getX() - halfWidth <= center.getX() + x
                && location.getY() + type.getHeight() >= center.getY() - y && location.getY() <= center.getY() + y
                && location.getZ() + halfWidth >= center.getZ() - z && location.getZ() - halfWidth <= center.getZ() + z;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public String toString() {
        return type + "@" + location;
    }

    public static class ProjectileImpl extends EntityImpl {
        private ProjectileSource shooter;

        ProjectileImpl(EntityType type) {
            super(type);
        }

        public ProjectileSource getShooter() {
            return shooter;
        }

        public void setShooter(ProjectileSource source) {
            shooter = source;
        }
    }

    public static final class ThrownPotionImpl extends ProjectileImpl implements ThrownPotion {
        private ItemStack item = new ItemStack(Material.SPLASH_POTION);

        ThrownPotionImpl() {
            super(EntityType.SPLASH_POTION);
        }

        @Override
        public ItemStack getItem() {
            return item.clone();
        }

        @Override
        public void setItem(ItemStack item) {
            // Any item is kept here, while Bukkit requires a splash or lingering potion.
            this.item = item.clone();
        }
    }

    public static final class FireballImpl extends ProjectileImpl implements Fireball {
        private Vector acceleration = new Vector();

        FireballImpl() {
            super(EntityType.FIREBALL);
        }

        @Override
        public Vector getAcceleration() {
            return acceleration.clone();
        }

        @Override
        public void setAcceleration(Vector acceleration) {
            this.acceleration = acceleration.clone();
        }
    }

    public static final class BlockDisplayImpl extends EntityImpl implements BlockDisplay {
        private BlockData block = Material.AIR.createBlockData();
        private int teleportDuration;

        BlockDisplayImpl() {
            super(EntityType.BLOCK_DISPLAY);
        }

        @Override
        public BlockData getBlock() {
            return block.clone();
        }

        @Override
        public void setBlock(BlockData block) {
            this.block = block.clone();
        }

        @Override
        public void setTeleportDuration(int duration) {
            // Any value is kept here, while the API rejects durations outside 0 to 59.
            teleportDuration = duration;
        }
    }

    public static final class ItemImpl extends EntityImpl implements Item {
        private ItemStack stack;

        ItemImpl() {
            super(EntityType.ITEM);
        }

        @Override
        public ItemStack getItemStack() {
            return stack.clone();
        }

        void setItemStack(ItemStack stack) {
            this.stack = stack;
        }
    }
}
