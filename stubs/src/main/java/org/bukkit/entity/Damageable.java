// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.entity;

public interface Damageable extends Entity {
    double getHealth();

    void setHealth(double health);

    void damage(double amount);

    void damage(double amount, Entity source);
}
