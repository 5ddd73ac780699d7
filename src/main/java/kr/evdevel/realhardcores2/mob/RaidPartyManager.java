/*
 * Once per in-game day for each online player, and only during the early-morning window, rolls a
 * configurable chance to spawn three horse-mounted vindicators around that player and sound a raid
 * horn. tick() has to be called repeatedly. It stores a player-day key in checkedPlayerDays so
 * that only one roll happens per day, however many calls land inside the window. Each spawned
 * rider stores its horse's UUID under ownerKey. When a tagged rider dies, onEntityDeath reads that
 * tag and kills the horse.
 */
package kr.evdevel.realhardcores2.mob;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vindicator;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class RaidPartyManager implements Listener {
    private final JavaPlugin plugin;
    /**
     * Tag on each spawned vindicator that holds its horse's UUID as a string; onEntityDeath uses
     * the presence of this tag to recognize a party rider.
     */
    private final NamespacedKey ownerKey;
    /**
     * Tag on each spawned horse that holds its rider's UUID as a string.
     */
    private final NamespacedKey mountKey;
    /**
     * Player-day keys that have already been rolled, so a player gets at most one roll per day no
     * matter how many ticks fall inside the morning window.
     */
    private final Set<String> checkedPlayerDays = new HashSet<>();

    public RaidPartyManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.ownerKey = new NamespacedKey(plugin, "strike_party_owner");
        this.mountKey = new NamespacedKey(plugin, "strike_party_mount");
    }

    public void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // getFullTime counts ticks across all days, so integer division by 24000 gives a day
            // index; for example, a full time of 50500 gives day 2.
            long day = player.getWorld().getFullTime() / 24000L;
            // Time within the current day, which is used below to test the morning window.
            long time = player.getWorld().getTime();
            // One roll per player per in-game day, during the morning window
            String key = player.getUniqueId() + ":" + day;
            // Skips the player when the time is past the window (by default the first 1000 ticks
            // of the day) or when this player-day was already rolled.
            if (time > plugin.getConfig().getLong("mobs.illager-strike-party.morning-window-ticks", 1000L) || checkedPlayerDays.contains(key)) {
                continue;
            }
            // The key is recorded before the chance roll, so a failed roll also uses up the day;
            // without this, the player would be rolled again on every tick of the window.
            checkedPlayerDays.add(key);
            // nextDouble is in [0,1), so with the default chance of 0.10 about one player-day in
            // ten passes and gets a party.
            if (ThreadLocalRandom.current().nextDouble() > plugin.getConfig().getDouble("mobs.illager-strike-party.chance", 0.10D)) {
                continue;
            }
            spawnParty(player);
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        Entity entity = event.getEntity();
        // Only entities that carry ownerKey are handled, which means riders spawned by spawnParty.
        if (!entity.getPersistentDataContainer().has(ownerKey, PersistentDataType.STRING)) {
            return;
        }
        String horseId = entity.getPersistentDataContainer().get(ownerKey, PersistentDataType.STRING);
        if (horseId == null) {
            return;
        }
        // Kill the mount when its rider dies
        Entity horse = Bukkit.getEntity(UUID.fromString(horseId));
        if (horse instanceof Horse livingHorse && !livingHorse.isDead()) {
            // The damage is far above a horse's health, so one hit kills it.
            livingHorse.damage(10000D);
        }
    }

    private void spawnParty(Player player) {
        // The radius must be zero or more, otherwise nextInt below throws because its lower bound
        // would not be less than its upper bound.
        int radius = plugin.getConfig().getInt("mobs.illager-strike-party.spawn-radius", 24);
        for (int i = 0; i < 3; i++) {
            // Random X and Z offsets from -radius to radius inclusive (plus or minus 24 by
            // default). Each of the three pairs gets its own spot, and Y is replaced on the next
            // line.
            Location loc = player.getLocation().add(ThreadLocalRandom.current().nextInt(-radius, radius + 1), 0, ThreadLocalRandom.current().nextInt(-radius, radius + 1));
            // Puts the pair one block above the highest block in that column, so it appears on the
            // surface.
            loc.setY(player.getWorld().getHighestBlockYAt(loc) + 1);
            Horse horse = (Horse) player.getWorld().spawnEntity(loc, EntityType.HORSE);
            Vindicator vindicator = (Vindicator) player.getWorld().spawnEntity(loc, EntityType.VINDICATOR);
            horse.addPassenger(vindicator);
            horse.setTamed(true);
            horse.getInventory().setSaddle(new ItemStack(Material.SADDLE));
            // Sets the horse's movement speed through MobUtil.setAttribute to the configured
            // value, 0.34 by default.
            MobUtil.setAttribute(horse, Attribute.MOVEMENT_SPEED, plugin.getConfig().getDouble("mobs.illager-strike-party.horse-speed", 0.34D));
            // Links the pair in both directions by UUID so the rider's death can find its horse.
            vindicator.getPersistentDataContainer().set(ownerKey, PersistentDataType.STRING, horse.getUniqueId().toString());
            horse.getPersistentDataContainer().set(mountKey, PersistentDataType.STRING, vindicator.getUniqueId().toString());
            horse.getWorld().spawnParticle(Particle.RAID_OMEN, loc.add(0, 1.4, 0), 10, 0.5, 0.5, 0.5, 0.02);
        }
        // One horn per party, played at the player's location after all three pairs have spawned.
        player.getWorld().playSound(player.getLocation(), Sound.EVENT_RAID_HORN, SoundCategory.HOSTILE, 1.0F, 1.0F);
    }
}
