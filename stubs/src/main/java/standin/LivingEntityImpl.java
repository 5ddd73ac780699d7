// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.Bogged;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Hoglin;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Husk;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Parched;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Stray;
import org.bukkit.entity.Vindicator;
import org.bukkit.entity.Witch;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.entity.Zoglin;
import org.bukkit.entity.Zombie;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A living entity of the stand-in host: attributes, health, potion effects, equipment, AI flag and
 * a mob target. No AI runs; the members of the mob interfaces live here and each type's subclass
 * names its interface.
 */
public class LivingEntityImpl extends EntityImpl implements LivingEntity {
    private final Map<Attribute, AttributeInstanceImpl> attributes = new LinkedHashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EquipmentImpl equipment;
    private double health;
    private boolean dead;
    private boolean ai = true;
    private LivingEntity target;
    private boolean powered;
    private int maxFuseTicks = 30;
    private boolean tamed;

    protected LivingEntityImpl(EntityType type, EquipmentImpl equipment) {
        super(type);
        this.equipment = equipment;
        // Every mob starts at 20 health and the dragon at 200; on the server most mob types have
        // their own maximum, such as 40 for an enderman or 100 for an iron golem.
        double maxHealth = type == EntityType.ENDER_DRAGON ? 200.0 : 20.0;
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstanceImpl(Attribute.MAX_HEALTH, maxHealth));
        // Speed and attack damage are the same for all mob types here, while the server gives each
        // type its own base values, such as a zombie's attack damage of 3.
        attributes.put(Attribute.MOVEMENT_SPEED, new AttributeInstanceImpl(Attribute.MOVEMENT_SPEED, type == EntityType.PLAYER ? 0.1 : 0.25));
        if (type != EntityType.HORSE) {
            attributes.put(Attribute.ATTACK_DAMAGE, new AttributeInstanceImpl(Attribute.ATTACK_DAMAGE, 2.0));
        }
        attributes.put(Attribute.SCALE, new AttributeInstanceImpl(Attribute.SCALE, 1.0));
        health = maxHealth;
    }

    /**
     * Any living type not listed, such as a cow, is rejected here, though the server can spawn it.
     */
    static LivingEntityImpl create(EntityType type) {
        return switch (type) {
            case ZOMBIE -> new Typed.ZombieImpl();
            case HUSK -> new Typed.HuskImpl();
            case DROWNED -> new Typed.DrownedImpl();
            case ZOMBIE_VILLAGER -> new Typed.ZombieVillagerImpl();
            case SKELETON -> new Typed.SkeletonImpl();
            case STRAY -> new Typed.StrayImpl();
            case BOGGED -> new Typed.BoggedImpl();
            case PARCHED -> new Typed.ParchedImpl();
            case WITHER_SKELETON -> new Typed.WitherSkeletonImpl();
            case CREEPER -> new Typed.CreeperImpl();
            case PHANTOM -> new Typed.PhantomImpl();
            case GUARDIAN -> new Typed.GuardianImpl();
            case WITCH -> new Typed.WitchImpl();
            case VINDICATOR -> new Typed.VindicatorImpl();
            case SPIDER -> new Typed.SpiderImpl();
            case CAVE_SPIDER -> new Typed.CaveSpiderImpl();
            case BLAZE -> new Typed.BlazeImpl();
            case GHAST -> new Typed.GhastImpl();
            case HOGLIN -> new Typed.HoglinImpl();
            case ZOGLIN -> new Typed.ZoglinImpl();
            case PIGLIN -> new Typed.PiglinImpl();
            case PIGLIN_BRUTE -> new Typed.PiglinBruteImpl();
            case ENDERMAN -> new Typed.EndermanImpl();
            case ENDER_DRAGON -> new Typed.EnderDragonImpl();
            case IRON_GOLEM -> new Typed.IronGolemImpl();
            default -> throw new IllegalArgumentException("Not a living type: " + type);
        };
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Only the attributes set up in the constructor exist, so others such as armor give null
        // here even for types that have them on the server.
        return attributes.get(attribute);
    }

    private double maxHealth() {
        return attributes.get(Attribute.MAX_HEALTH).getValue();
    }

    @Override
    public double getHealth() {
        return Math.min(health, maxHealth());
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth() + "(" + health + ")");
        }
        this.health = health;
        if (health == 0) {
            die();
        }
    }

    @Override
    public void damage(double amount) {
        damage(amount, null);
    }

    @Override
    public void damage(double amount, Entity source) {
        if (dead || isRemoved()) {
            return;
        }
        // Takes the raw amount off health: unlike the server, no damage event fires, armor and
        // resistance don't reduce it and the source is ignored.
        health = Math.max(0.0, getHealth() - amount);
        if (health == 0.0) {
            die();
        }
    }

    private void die() {
        if (dead) {
            return;
        }
        dead = true;
        // A dying player also gets a plain EntityDeathEvent here, where the server fires
        // PlayerDeathEvent.
        getWorld().host().callEvent(new EntityDeathEvent(this));
        if (!(this instanceof Player)) {
            // Dead mobs leave the world at once, not after the server's death animation.
            remove();
        }
    }

    /**
     * Host side: a respawned player is alive again at full health.
     */
    void revive() {
        dead = false;
        health = maxHealth();
    }

    @Override
    public boolean isDead() {
        return dead || super.isDead();
    }

    @Override
    public Location getEyeLocation() {
        double eyeHeight = getType() == EntityType.PLAYER ? 1.62 : getType().getHeight() * 0.85;
        return getLocation().add(0, eyeHeight, 0);
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // Replaces any effect of the same type outright; the server instead merges the new effect
        // with the one already there.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public boolean hasAI() {
        return ai;
    }

    /**
     * Launches from the eye along the facing direction; the launch event fires as the projectile
     * enters the world.
     */
    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        EntityType type = EntityType.fromClass(projectile);
        if (type == null) {
            throw new IllegalArgumentException("Cannot launch " + projectile.getName());
        }
        Location eye = getEyeLocation();
        ProjectileImpl launched = (ProjectileImpl) EntityImpl.create(type, getWorld(), eye);
        launched.setShooter(this);
        // The projectile moves one block a tick along the facing direction, whatever its type; the
        // server launches each projectile type at its own speed.
        launched.setVelocity(eye.getDirection());
        if (launched instanceof Fireball fireball) {
            fireball.setAcceleration(eye.getDirection());
        }
        getWorld().add(launched);
        return projectile.cast(launched);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isPowered() {
        return powered;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    public int getMaxFuseTicks() {
        return maxFuseTicks;
    }

    public void setMaxFuseTicks(int ticks) {
        maxFuseTicks = ticks;
    }

    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public static final class HorseImpl extends LivingEntityImpl implements Horse {
        private final HorseInventoryImpl inventory = new HorseInventoryImpl();

        HorseImpl() {
            super(EntityType.HORSE, new EquipmentImpl());
        }

        @Override
        public HorseInventoryImpl getInventory() {
            return inventory;
        }
    }

    /**
     * One subclass a mob type, so that instanceof checks see the type's interface.
     */
    static final class Typed {
        private Typed() {
        }

        static class Mob extends LivingEntityImpl {
            Mob(EntityType type) {
                super(type, new EquipmentImpl());
            }
        }

        static final class ZombieImpl extends Mob implements Zombie {
            ZombieImpl() {
                super(EntityType.ZOMBIE);
            }
        }

        static final class HuskImpl extends Mob implements Husk {
            HuskImpl() {
                super(EntityType.HUSK);
            }
        }

        static final class DrownedImpl extends Mob implements Drowned {
            DrownedImpl() {
                super(EntityType.DROWNED);
            }
        }

        static final class ZombieVillagerImpl extends Mob implements ZombieVillager {
            ZombieVillagerImpl() {
                super(EntityType.ZOMBIE_VILLAGER);
            }
        }

        static final class SkeletonImpl extends Mob implements Skeleton {
            SkeletonImpl() {
                super(EntityType.SKELETON);
            }
        }

        static final class StrayImpl extends Mob implements Stray {
            StrayImpl() {
                super(EntityType.STRAY);
            }
        }

        static final class BoggedImpl extends Mob implements Bogged {
            BoggedImpl() {
                super(EntityType.BOGGED);
            }
        }

        static final class ParchedImpl extends Mob implements Parched {
            ParchedImpl() {
                super(EntityType.PARCHED);
            }
        }

        static final class WitherSkeletonImpl extends Mob implements WitherSkeleton {
            WitherSkeletonImpl() {
                super(EntityType.WITHER_SKELETON);
            }
        }

        static final class CreeperImpl extends Mob implements Creeper {
            CreeperImpl() {
                super(EntityType.CREEPER);
            }
        }

        static final class PhantomImpl extends Mob implements Phantom {
            PhantomImpl() {
                super(EntityType.PHANTOM);
            }
        }

        static final class GuardianImpl extends Mob implements Guardian {
            GuardianImpl() {
                super(EntityType.GUARDIAN);
            }
        }

        static final class WitchImpl extends Mob implements Witch {
            WitchImpl() {
                super(EntityType.WITCH);
            }
        }

        static final class VindicatorImpl extends Mob implements Vindicator {
            VindicatorImpl() {
                super(EntityType.VINDICATOR);
            }
        }

        static final class SpiderImpl extends Mob implements Spider {
            SpiderImpl() {
                super(EntityType.SPIDER);
            }
        }

        static final class CaveSpiderImpl extends Mob implements CaveSpider {
            CaveSpiderImpl() {
                super(EntityType.CAVE_SPIDER);
            }
        }

        static final class BlazeImpl extends Mob implements Blaze {
            BlazeImpl() {
                super(EntityType.BLAZE);
            }
        }

        static final class GhastImpl extends Mob implements Ghast {
            GhastImpl() {
                super(EntityType.GHAST);
            }
        }

        static final class HoglinImpl extends Mob implements Hoglin {
            HoglinImpl() {
                super(EntityType.HOGLIN);
            }
        }

        static final class ZoglinImpl extends Mob implements Zoglin {
            ZoglinImpl() {
                super(EntityType.ZOGLIN);
            }
        }

        static final class PiglinImpl extends Mob implements Piglin {
            PiglinImpl() {
                super(EntityType.PIGLIN);
            }
        }

        static final class PiglinBruteImpl extends Mob implements PiglinBrute {
            PiglinBruteImpl() {
                super(EntityType.PIGLIN_BRUTE);
            }
        }

        static final class EndermanImpl extends Mob implements Enderman {
            EndermanImpl() {
                super(EntityType.ENDERMAN);
            }
        }

        static final class EnderDragonImpl extends Mob implements EnderDragon {
            EnderDragonImpl() {
                super(EntityType.ENDER_DRAGON);
            }
        }

        static final class IronGolemImpl extends Mob implements IronGolem {
            IronGolemImpl() {
                super(EntityType.IRON_GOLEM);
            }
        }
    }
}
