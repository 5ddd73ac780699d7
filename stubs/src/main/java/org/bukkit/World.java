// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    String getName();

    Environment getEnvironment();

    int getMinHeight();

    int getMaxHeight();

    long getTime();

    void setTime(long time);

    long getFullTime();

    void setFullTime(long time);

    boolean hasStorm();

    void setStorm(boolean storm);

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    int getHighestBlockYAt(Location location);

    int getHighestBlockYAt(int x, int z);

    Biome getBiome(Location location);

    void setBiome(int x, int y, int z, Biome biome);

    List<LivingEntity> getLivingEntities();

    List<Player> getPlayers();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Collection<LivingEntity> getNearbyLivingEntities(Location location, double x, double y, double z);

    Entity spawnEntity(Location location, EntityType type);

    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function);

    Item dropItemNaturally(Location location, ItemStack item);

    RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode,
            boolean ignorePassableBlocks);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra, T data);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra, T data, boolean force);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

    /**
     * Lacks Bukkit's CUSTOM constant and environment ids.
     */
    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
