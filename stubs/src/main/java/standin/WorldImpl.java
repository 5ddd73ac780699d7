// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * A stand-in world: blocks kept sparsely per column (air where nothing is set), biomes per
 * position (plains by default), the entities in it, time and weather.
 */
public final class WorldImpl implements World {
    private static final BlockData AIR = Material.AIR.createBlockData();

    private final Host host;
    private final String name;
    private final Environment environment;
    private final Map<Long, TreeMap<Integer, BlockData>> columns = new HashMap<>();
    private final Map<List<Integer>, Biome> biomes = new HashMap<>();
    private final Map<UUID, EntityImpl> entities = new LinkedHashMap<>();
    private long fullTime;
    private boolean storm;

    WorldImpl(Host host, String name, Environment environment) {
        this.host = host;
        this.name = name;
        this.environment = environment;
    }

    Host host() {
        return host;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public int getMinHeight() {
        return environment == Environment.NORMAL ? -64 : 0;
    }

    @Override
    public int getMaxHeight() {
        return environment == Environment.NORMAL ? 320 : 256;
    }

    @Override
    public long getTime() {
        return fullTime % 24000L;
    }

    @Override
    public void setTime(long time) {
        fullTime = fullTime - getTime() + Math.floorMod(time, 24000L);
    }

    @Override
    public long getFullTime() {
        return fullTime;
    }

    @Override
    public void setFullTime(long time) {
        fullTime = time;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    private static long column(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    BlockData blockData(int x, int y, int z) {
        TreeMap<Integer, BlockData> blocks = columns.get(column(x, z));
        BlockData data = blocks == null ? null : blocks.get(y);
        return data == null ? AIR : data;
    }

    void setBlockData(int x, int y, int z, BlockData data) {
        if (data.getMaterial().isAir()) {
            TreeMap<Integer, BlockData> blocks = columns.get(column(x, z));
            if (blocks != null) {
                blocks.remove(y);
            }
            return;
        }
        columns.computeIfAbsent(column(x, z), ignored -> new TreeMap<>()).put(y, data);
    }

    /**
     * Host side: fills the box between two corners (inclusive) with one material.
     */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material type) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    setBlockData(x, y, z, type.createBlockData());
                }
            }
        }
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockImpl(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public int getHighestBlockYAt(Location location) {
        return getHighestBlockYAt(location.getBlockX(), location.getBlockZ());
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        TreeMap<Integer, BlockData> blocks = columns.get(column(x, z));
        // Counts any stored non-air block in this stub, while Paper's default uses the
        // motion-blocking heightmap, so blocks such as flowers do not count there.
        return blocks == null || blocks.isEmpty() ? getMinHeight() - 1 : blocks.lastKey();
    }

    @Override
    public Biome getBiome(Location location) {
        // Positions never set give plains in this stub, where Paper gives the biome the world
        // actually has there.
        return biomes.getOrDefault(List.of(location.getBlockX(), location.getBlockY(), location.getBlockZ()), Biome.PLAINS);
    }

    @Override
    public void setBiome(int x, int y, int z, Biome biome) {
        biomes.put(List.of(x, y, z), biome);
    }

    Collection<EntityImpl> all() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public List<LivingEntity> getLivingEntities() {
        return getEntitiesByClass(LivingEntity.class).stream().toList();
    }

    @Override
    public List<Player> getPlayers() {
        return getEntitiesByClass(Player.class).stream().toList();
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        return entities.values().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return entities.values().stream().filter(entity -> entity.meetsBox(location, x, y, z)).map(Entity.class::cast).toList();
    }

    @Override
    public Collection<LivingEntity> getNearbyLivingEntities(Location location, double x, double y, double z) {
        return getNearbyEntities(location, x, y, z).stream().filter(LivingEntity.class::isInstance)
                .map(LivingEntity.class::cast).toList();
    }

    EntityImpl entity(UUID uuid) {
        return entities.get(uuid);
    }

    /**
     * Host side: the entity's chunk unloads, so the entity is not valid until {@link #load}.
     */
    public void unload(Entity entity) {
        removeEntity((EntityImpl) entity);
    }

    /**
     * Host side: the chunk loads again with the same entity, without the spawn events.
     */
    public void load(Entity entity) {
        put((EntityImpl) entity);
    }

    /**
     * Moves an entity into this world without the spawn events, as a teleport does.
     */
    void put(EntityImpl entity) {
        entity.setWorld(this);
        entities.put(entity.getUniqueId(), entity);
    }

    void removeEntity(EntityImpl entity) {
        entities.remove(entity.getUniqueId());
    }

    /**
     * Adds a made entity and fires what the server fires: a cancelled creature spawn keeps it out,
     * a cancelled projectile launch removes it again. False when it was kept out.
     */
    boolean add(EntityImpl entity) {
        if (entity instanceof LivingEntity living && !(entity instanceof Player)) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living);
            host.callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
        }
        put(entity);
        if (entity instanceof Projectile projectile) {
            ProjectileLaunchEvent event = new ProjectileLaunchEvent(projectile);
            host.callEvent(event);
            if (event.isCancelled()) {
                entity.remove();
                return false;
            }
        }
        return true;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        EntityImpl entity = EntityImpl.create(type, this, location);
        add(entity);
        return entity;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        EntityType entityType = EntityType.fromClass(type);
        if (entityType == null) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + type.getName());
        }
        T entity = type.cast(EntityImpl.create(entityType, this, location));
        if (function != null) {
            function.accept(entity);
        }
        add((EntityImpl) entity);
        return entity;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        EntityImpl.ItemImpl dropped = (EntityImpl.ItemImpl) EntityImpl.create(EntityType.ITEM, this, location);
        // The item lands exactly at the location and no ItemSpawnEvent fires in this stub, unlike
        // Paper, which offsets the drop at random and fires that event.
        dropped.setItemStack(item.clone());
        add(dropped);
        return dropped;
    }

    /**
     * Walks the segment in steps of 0.05 and reports the first block that stops it: any non-air
     * block, or with ignorePassableBlocks only blocks that are not passable.
     */
    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode,
            boolean ignorePassableBlocks) {
        Vector step = direction.clone().normalize().multiply(0.05);
        Location point = start.clone();
        for (double travelled = 0.0; travelled <= maxDistance; travelled += 0.05) {
            Block block = getBlockAt(point);
            Material type = block.getType();
            boolean fluid = type == Material.WATER || type == Material.LAVA;
            boolean stops = ignorePassableBlocks ? !block.isPassable() : !type.isAir();
            // SOURCE_ONLY stops at no fluid in this stub, while Paper stops at source blocks with
            // that mode.
            if (fluid) {
                stops = fluidCollisionMode == FluidCollisionMode.ALWAYS;
            }
            if (stops) {
                // The hit has no block face in this stub and lies on a 0.05 sample point, unlike
                // Paper, which traces exact collision shapes and reports the face.
                return new RayTraceResult(point.toVector(), block);
            }
            point.add(step);
        }
        return null;
    }

    static void checkParticleData(Particle particle, Object data) {
        Class<?> type = particle.getDataType();
        if (type == Void.class ? data != null : !type.isInstance(data)) {
            throw new IllegalArgumentException("data (" + (data == null ? null : data.getClass()) + ") should be " + type);
        }
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra) {
        // This stub only checks the data type and shows nothing, unlike Paper, which sends the
        // particles to players in range.
        checkParticleData(particle, null);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
        checkParticleData(particle, data);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data, boolean force) {
        checkParticleData(particle, data);
    }

    /**
     * Empty in this stub, where Paper plays the sound to nearby players.
     */
    @Override
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
    }
}
