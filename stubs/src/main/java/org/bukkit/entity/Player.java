// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.inventory.PlayerInventory;

import net.kyori.adventure.audience.Audience;

public interface Player extends LivingEntity, Audience {
    String getName();

    PlayerInventory getInventory();

    boolean isSprinting();

    void setSprinting(boolean sprinting);

    boolean isBlocking();

    boolean discoverRecipe(NamespacedKey recipe);

    boolean hasDiscoveredRecipe(NamespacedKey recipe);

    /**
     * Paper's Player has several spawnParticle and playSound overloads; this stub declares one
     * each.
     */
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
}
