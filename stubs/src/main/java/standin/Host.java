// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: worlds, online players, the recipe book, event handlers and a tick-driven
 * scheduler. The host-side calls (make a world, load a plugin, let a player join, run ticks) play
 * the part that the game plays on a real server.
 */
public final class Host implements Server, PluginManager, BukkitScheduler {
    private static final Logger LOGGER = Logger.getLogger("Host");

    private final File serverDirectory;
    private final List<WorldImpl> worlds = new ArrayList<>();
    private final List<PlayerImpl> online = new ArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<TaskImpl> tasks = new ArrayList<>();
    private long currentTick;
    private int nextTaskId = 1;

    private Host(File serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    /**
     * Starts a server whose plugins keep their data under serverDirectory/plugins.
     */
    public static Host start(File serverDirectory) {
        Host host = new Host(serverDirectory);
        Bukkit.setServer(host);
        return host;
    }

    public WorldImpl createWorld(String name, World.Environment environment) {
        WorldImpl world = new WorldImpl(this, name, environment);
        worlds.add(world);
        return world;
    }

    /**
     * Loads the plugin that a jar's plugin.yml names.
     */
    public JavaPlugin loadPlugin(File jar) throws IOException {
        URL url = jar.toURI().toURL();
        return loadPlugin(new URLClassLoader(new URL[] {url}, Host.class.getClassLoader()));
    }

    /**
     * Loads the plugin that the plugin.yml found through this class loader names.
     */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml");
            }
            description = new Yaml().load(in);
        }
        // A missing name or main becomes the text null here, while the server rejects a plugin.yml
        // that lacks name, main or version.
        String name = String.valueOf(description.get("name"));
        String main = String.valueOf(description.get("main"));
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
            plugin.init(name, new File(new File(serverDirectory, "plugins"), name), loader);
            plugins.add(plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + main, e);
        }
    }

    /**
     * Enables a loaded plugin; as on the server, a plugin whose onEnable throws is disabled again.
     */
    public void enable(JavaPlugin plugin) {
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            plugin.setEnabled(false);
        }
    }

    public void disable(JavaPlugin plugin) {
        plugin.setEnabled(false);
        cancelTasks(plugin);
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    /**
     * Disables every plugin, last loaded first.
     */
    public void shutdown() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disable(plugins.get(i));
        }
    }

    /**
     * A player joins at the location; the join event fires.
     */
    public PlayerImpl join(String name, Location location) {
        PlayerImpl player = new PlayerImpl(name);
        EntityImpl.place(player, (WorldImpl) location.getWorld(), location);
        ((WorldImpl) location.getWorld()).add(player);
        online.add(player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * A dead player respawns at the location with full health; the respawn event fires.
     */
    public void respawn(PlayerImpl player, Location location) {
        player.revive();
        player.teleport(location);
        callEvent(new PlayerRespawnEvent(player));
    }

    /**
     * Runs n ticks. Each tick runs the due tasks in order, moves every entity by its velocity and
     * advances world time by one.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            List<TaskImpl> due = tasks.stream().filter(task -> task.nextRun <= currentTick)
                    .sorted(Comparator.comparingLong((TaskImpl task) -> task.nextRun).thenComparingInt(TaskImpl::getTaskId))
                    .toList();
            for (TaskImpl task : due) {
                if (task.isCancelled()) {
                    continue;
                }
                if (task.period <= 0) {
                    task.cancel();
                } else {
                    task.nextRun = currentTick + task.period;
                }
                task.runnable.run();
            }
            tasks.removeIf(TaskImpl::isCancelled);
            for (WorldImpl world : worlds) {
                world.all().forEach(EntityImpl::move);
                world.setFullTime(world.getFullTime() + 1);
            }
        }
    }

    /**
     * Every task not yet cancelled.
     */
    public List<BukkitTask> getPendingTasks() {
        return tasks.stream().filter(task -> !task.isCancelled()).map(BukkitTask.class::cast).toList();
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        recipes.put(key, recipe);
        return true;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    @Override
    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return worlds.stream().map(world -> world.entity(uuid)).filter(entity -> entity != null).findFirst().orElse(null);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, and a disabled plugin may register. Bukkit also
        // scans declared non-public methods and throws for a plugin that is not enabled.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /**
     * Host side: the distinct listeners that registered handlers.
     */
    public List<Listener> getListeners() {
        return handlers.stream().map(handler -> handler.listener).distinct().toList();
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            // Handlers run in registration order for any event they accept. Unlike Bukkit, this
            // does not check EventPriority, ignoreCancelled or whether the owning plugin is still
            // enabled.
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    LOGGER.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin.getName(),
                            e.getCause());
                }
            }
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period below 1 becomes 1 here, so every timer repeats, while Bukkit turns 0 into 1 but
        // makes a negative period run once.
        return schedule(plugin, task, delay, Math.max(1L, period));
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here, but this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        TaskImpl task = new TaskImpl(nextTaskId++, plugin, runnable, currentTick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.getOwner() == plugin).forEach(TaskImpl::cancel);
    }

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    public static final class TaskImpl implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        TaskImpl(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        /**
         * Host side: the period in ticks, or -1 for a task that runs once.
         */
        public long getPeriod() {
            return period;
        }
    }
}
