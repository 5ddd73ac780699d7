// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Only a subset of Paper's LivingEntity methods is declared in this stub.
 */
public interface LivingEntity extends Damageable, ProjectileSource {
    AttributeInstance getAttribute(Attribute attribute);

    Location getEyeLocation();

    EntityEquipment getEquipment();

    boolean addPotionEffect(PotionEffect effect);

    PotionEffect getPotionEffect(PotionEffectType type);

    boolean hasPotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    void setAI(boolean ai);

    boolean hasAI();
}
