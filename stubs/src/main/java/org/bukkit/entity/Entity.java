// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/**
 * Declares only some of Paper's Entity methods; anything else is absent here.
 */
public interface Entity {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean teleport(Location location);

    void remove();

    boolean isValid();

    boolean isDead();

    boolean isOnGround();

    boolean isInWater();

    int getFireTicks();

    void setFireTicks(int ticks);

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    List<Entity> getNearbyEntities(double x, double y, double z);

    PersistentDataContainer getPersistentDataContainer();
}
