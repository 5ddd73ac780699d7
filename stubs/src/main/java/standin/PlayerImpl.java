// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import net.kyori.adventure.text.Component;

/**
 * A joined player of the stand-in host. It keeps what it was shown (the last action bar and every
 * chat line) and the recipes it discovered.
 */
public final class PlayerImpl extends LivingEntityImpl implements Player {
    private final String name;
    private final Set<NamespacedKey> discovered = new HashSet<>();
    private final List<Component> messages = new ArrayList<>();
    private Component actionBar;
    private boolean sprinting;
    private boolean blocking;

    PlayerImpl(String name) {
        super(EntityType.PLAYER, new PlayerInventoryImpl());
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerInventoryImpl getInventory() {
        return (PlayerInventoryImpl) getEquipment();
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    /**
     * Host side: the player raises or lowers a shield.
     */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    @Override
    public boolean discoverRecipe(NamespacedKey recipe) {
        return Bukkit.getRecipe(recipe) != null && discovered.add(recipe);
    }

    @Override
    public boolean hasDiscoveredRecipe(NamespacedKey recipe) {
        return discovered.contains(recipe);
    }

    @Override
    public void sendActionBar(Component message) {
        actionBar = message;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    /**
     * Host side: the last action bar line shown, or null.
     */
    public Component getLastActionBar() {
        return actionBar;
    }

    /**
     * Host side: every chat line shown, oldest first.
     */
    public List<Component> getMessages() {
        return new ArrayList<>(messages);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra) {
        WorldImpl.checkParticleData(particle, null);
    }

    @Override
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
    }
}
