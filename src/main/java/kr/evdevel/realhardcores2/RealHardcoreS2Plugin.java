/*
 * Starts the plugin by writing the default config, creating the survival and mob managers,
 * registering recipes and event listeners, and then scheduling each manager's periodic work with
 * intervals read from config. The temperature manager is shared: the scheduler ticks it, the
 * hydration manager reads temperatures from it, and the once-a-second action bar shows its part
 * next to the hydration part. The purified water service is also handed to the hydration manager
 * so that it can recognise purified bottles. When the plugin is disabled, the purified water and
 * bundle recipes are removed.
 */
package kr.evdevel.realhardcores2;

import kr.evdevel.realhardcores2.food.FoodSpoilageManager;
import kr.evdevel.realhardcores2.hydration.HydrationManager;
import kr.evdevel.realhardcores2.item.OldBundleRecipeService;
import kr.evdevel.realhardcores2.mob.BlazeEnhancementManager;
import kr.evdevel.realhardcores2.mob.CreeperEnhancementManager;
import kr.evdevel.realhardcores2.mob.EnderDragonEnhancementManager;
import kr.evdevel.realhardcores2.mob.EndermanEnhancementManager;
import kr.evdevel.realhardcores2.mob.GhastEnhancementManager;
import kr.evdevel.realhardcores2.mob.GuardianSpawnManager;
import kr.evdevel.realhardcores2.mob.HoglinEnhancementManager;
import kr.evdevel.realhardcores2.mob.IronGolemEnhancementManager;
import kr.evdevel.realhardcores2.mob.PhantomEnhancementManager;
import kr.evdevel.realhardcores2.mob.PiglinEnhancementManager;
import kr.evdevel.realhardcores2.mob.RaidPartyManager;
import kr.evdevel.realhardcores2.mob.SkeletonEnhancementManager;
import kr.evdevel.realhardcores2.mob.SpiderEnhancementManager;
import kr.evdevel.realhardcores2.mob.UndergroundInfestationManager;
import kr.evdevel.realhardcores2.mob.WitchEnhancementManager;
import kr.evdevel.realhardcores2.mob.WitherSkeletonEnhancementManager;
import kr.evdevel.realhardcores2.mob.ZombieEnhancementManager;
import kr.evdevel.realhardcores2.temperature.TemperatureManager;
import kr.evdevel.realhardcores2.water.PurifiedWaterService;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class RealHardcoreS2Plugin extends JavaPlugin {

    /**
     * Each manager field is assigned only in onEnable and is kept for the plugin's lifetime so
     * that the scheduled tasks and the action bar can reach it.
     */
    private TemperatureManager temperatureManager;

    private HydrationManager hydrationManager;

    private PurifiedWaterService purifiedWaterService;

    private OldBundleRecipeService oldBundleRecipeService;

    private FoodSpoilageManager foodSpoilageManager;

    private IronGolemEnhancementManager ironGolemEnhancementManager;

    private ZombieEnhancementManager zombieEnhancementManager;

    private SkeletonEnhancementManager skeletonEnhancementManager;

    private CreeperEnhancementManager creeperEnhancementManager;

    private PhantomEnhancementManager phantomEnhancementManager;

    private GuardianSpawnManager guardianSpawnManager;

    private WitchEnhancementManager witchEnhancementManager;

    private RaidPartyManager raidPartyManager;

    private UndergroundInfestationManager undergroundInfestationManager;

    private SpiderEnhancementManager spiderEnhancementManager;

    private BlazeEnhancementManager blazeEnhancementManager;

    private GhastEnhancementManager ghastEnhancementManager;

    private HoglinEnhancementManager hoglinEnhancementManager;

    private PiglinEnhancementManager piglinEnhancementManager;

    private EndermanEnhancementManager endermanEnhancementManager;

    private WitherSkeletonEnhancementManager witherSkeletonEnhancementManager;

    private EnderDragonEnhancementManager enderDragonEnhancementManager;

    @Override
    public void onEnable() {
        // This must come before any manager is built, because the managers and the interval
        // lookups below read getConfig(); Bukkit writes config.yml only when the file is missing.
        saveDefaultConfig();
        // The temperature manager and the purified water service are created before the hydration
        // manager because its constructor takes both of them.
        temperatureManager = new TemperatureManager(this);
        purifiedWaterService = new PurifiedWaterService(this);
        oldBundleRecipeService = new OldBundleRecipeService(this);
        hydrationManager = new HydrationManager(this, purifiedWaterService, temperatureManager);
        foodSpoilageManager = new FoodSpoilageManager(this);
        ironGolemEnhancementManager = new IronGolemEnhancementManager(this);
        zombieEnhancementManager = new ZombieEnhancementManager(this);
        skeletonEnhancementManager = new SkeletonEnhancementManager(this);
        creeperEnhancementManager = new CreeperEnhancementManager(this);
        phantomEnhancementManager = new PhantomEnhancementManager(this);
        guardianSpawnManager = new GuardianSpawnManager(this);
        witchEnhancementManager = new WitchEnhancementManager(this);
        raidPartyManager = new RaidPartyManager(this);
        undergroundInfestationManager = new UndergroundInfestationManager(this);
        spiderEnhancementManager = new SpiderEnhancementManager(this);
        blazeEnhancementManager = new BlazeEnhancementManager(this);
        ghastEnhancementManager = new GhastEnhancementManager(this);
        hoglinEnhancementManager = new HoglinEnhancementManager(this);
        piglinEnhancementManager = new PiglinEnhancementManager(this);
        endermanEnhancementManager = new EndermanEnhancementManager(this);
        witherSkeletonEnhancementManager = new WitherSkeletonEnhancementManager(this);
        enderDragonEnhancementManager = new EnderDragonEnhancementManager(this);
        // The purified water recipe is registered in every case, while the bundle recipe and its
        // listener depend on the fast-mode setting.
        purifiedWaterService.registerRecipe();
        if (isFastModeEnabled()) {
            oldBundleRecipeService.registerRecipe();
            Bukkit.getPluginManager().registerEvents(oldBundleRecipeService, this);
        } else {
            // With fast mode off, the bundle recipe is actively removed rather than just left
            // unregistered, and its listener is never attached.
            oldBundleRecipeService.unregisterRecipe();
        }

        // Only the managers passed to registerEvents in this method receive Bukkit events from
        // here; the iron golem, guardian, infestation, blaze, hoglin, wither skeleton and dragon
        // managers are driven here only by their scheduled tick.
        Bukkit.getPluginManager().registerEvents(hydrationManager, this);
        Bukkit.getPluginManager().registerEvents(foodSpoilageManager, this);
        Bukkit.getPluginManager().registerEvents(zombieEnhancementManager, this);
        Bukkit.getPluginManager().registerEvents(skeletonEnhancementManager, this);
        Bukkit.getPluginManager().registerEvents(creeperEnhancementManager, this);
        Bukkit.getPluginManager().registerEvents(phantomEnhancementManager, this);
        Bukkit.getPluginManager().registerEvents(witchEnhancementManager, this);
        Bukkit.getPluginManager().registerEvents(raidPartyManager, this);
        Bukkit.getPluginManager().registerEvents(spiderEnhancementManager, this);
        Bukkit.getPluginManager().registerEvents(ghastEnhancementManager, this);
        Bukkit.getPluginManager().registerEvents(piglinEnhancementManager, this);
        Bukkit.getPluginManager().registerEvents(endermanEnhancementManager, this);

        // All values are periods in server ticks, where 20 ticks is one second at the normal tick
        // rate, and each default applies when its key is absent. For example, the dragon default
        // of 5 ticks means four checks a second, and the guardian default of 200 means one check
        // every 10 seconds.
        int temperatureTicks = getConfig().getInt("temperature.update-ticks", 20);
        int hydrationTicks = getConfig().getInt("hydration.update-ticks", 20);
        int spoilageTicks = getConfig().getInt("food-spoilage.update-ticks", 100);
        int golemTicks = getConfig().getInt("mobs.iron-golem.flower-attack.check-ticks", 20);
        int zombieTicks = getConfig().getInt("mobs.zombie-family.mobility.check-ticks", 20);
        int skeletonTicks = getConfig().getInt("mobs.skeleton-family.check-ticks", 20);
        int creeperTicks = getConfig().getInt("mobs.creeper.check-ticks", 40);
        int guardianTicks = getConfig().getInt("mobs.guardian-natural-spawn.check-ticks", 200);
        int raidTicks = getConfig().getInt("mobs.illager-strike-party.check-ticks", 200);
        int infestationTicks = getConfig().getInt("mobs.underground-infestation.check-ticks", 200);
        int spiderTicks = getConfig().getInt("mobs.spider-family.web-shot.check-ticks", 20);
        int blazeTicks = getConfig().getInt("mobs.blaze.fire-pillar.check-ticks", 20);
        int hoglinTicks = getConfig().getInt("mobs.hoglin-family.charge.check-ticks", 20);
        int piglinTicks = getConfig().getInt("mobs.piglin.check-ticks", 20);
        int endermanTicks = getConfig().getInt("mobs.enderman.check-ticks", 40);
        int witherSkeletonTicks = getConfig().getInt("mobs.wither-skeleton.breath.check-ticks", 20);
        int dragonTicks = getConfig().getInt("mobs.ender-dragon.check-ticks", 5);
        // For runTaskTimer the third argument is the delay before the first run and the fourth is
        // the repeat period. The survival systems start after 20 ticks, most mob checks after 40,
        // and the guardian, raid and infestation checks after 100. These tasks run on the main
        // server thread.
        Bukkit.getScheduler().runTaskTimer(this, temperatureManager::tickOnlinePlayers, 20L, temperatureTicks);
        Bukkit.getScheduler().runTaskTimer(this, hydrationManager::tickOnlinePlayers, 20L, hydrationTicks);
        // The spoilage default of 100 ticks checks inventories every 5 seconds.
        Bukkit.getScheduler().runTaskTimer(this, foodSpoilageManager::tickOnlinePlayers, 20L, spoilageTicks);
        Bukkit.getScheduler().runTaskTimer(this, ironGolemEnhancementManager::tick, 40L, golemTicks);
        Bukkit.getScheduler().runTaskTimer(this, zombieEnhancementManager::tick, 40L, zombieTicks);
        Bukkit.getScheduler().runTaskTimer(this, skeletonEnhancementManager::tick, 40L, skeletonTicks);
        Bukkit.getScheduler().runTaskTimer(this, creeperEnhancementManager::tick, 40L, creeperTicks);
        Bukkit.getScheduler().runTaskTimer(this, guardianSpawnManager::tick, 100L, guardianTicks);
        Bukkit.getScheduler().runTaskTimer(this, raidPartyManager::tick, 100L, raidTicks);
        Bukkit.getScheduler().runTaskTimer(this, undergroundInfestationManager::tick, 100L, infestationTicks);
        Bukkit.getScheduler().runTaskTimer(this, spiderEnhancementManager::tick, 40L, spiderTicks);
        Bukkit.getScheduler().runTaskTimer(this, blazeEnhancementManager::tick, 40L, blazeTicks);
        Bukkit.getScheduler().runTaskTimer(this, hoglinEnhancementManager::tick, 40L, hoglinTicks);
        Bukkit.getScheduler().runTaskTimer(this, piglinEnhancementManager::tick, 40L, piglinTicks);
        Bukkit.getScheduler().runTaskTimer(this, endermanEnhancementManager::tick, 40L, endermanTicks);
        Bukkit.getScheduler().runTaskTimer(this, witherSkeletonEnhancementManager::tick, 40L, witherSkeletonTicks);
        Bukkit.getScheduler().runTaskTimer(this, enderDragonEnhancementManager::tick, 40L, dragonTicks);
        // The action bar period is fixed at 20 ticks and does not follow the temperature or
        // hydration intervals.
        Bukkit.getScheduler().runTaskTimer(this, this::sendActionBars, 20L, 20L);
        getLogger().info("RealHardcoreS2 enabled.");
    }

    @Override
    public void onDisable() {
        // The null checks cover the case where onEnable stopped before these fields were assigned,
        // so that disabling does not fail with a NullPointerException.
        if (purifiedWaterService != null) {
            purifiedWaterService.unregisterRecipe();
        }
        if (oldBundleRecipeService != null) {
            oldBundleRecipeService.unregisterRecipe();
        }
    }

    // Accepts either a boolean or the string "on" for the fast-mode setting.
    private boolean isFastModeEnabled() {
        // A missing key counts as enabled. For example, true or "ON" enables fast mode, while
        // false, "off", "yes" or the number 1 (which becomes "1") all disable it.
        Object value = getConfig().get("fast-mode", true);
        if (value instanceof Boolean enabled) {
            return enabled;
        }
        return "on".equalsIgnoreCase(String.valueOf(value));
    }

    private void sendActionBars() {
        // The text is built per player as the temperature component, then a " | " separator, then
        // the hydration component, and it is sent fresh each second.
        Bukkit.getOnlinePlayers().forEach(player ->
                player.sendActionBar(this.temperatureManager.actionBar(player)
                        .append(Component.text(" | "))
                        .append(this.hydrationManager.actionBar(player))));
    }
}
