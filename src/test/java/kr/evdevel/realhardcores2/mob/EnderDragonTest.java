/*
 * Exercises the ender dragon's phases and attack patterns in an End world. Each test starts a
 * server through start with YAML keys under mobs.ender-dragon and spawns the dragon. It joins
 * players with a chosen health and advances time with host ticks. until and untilSlamRises wait
 * for a condition within a tick limit. Phases are chosen by setting the dragon's health: 700, 500,
 * 300 and 100 give phases one to four. Damage, radius and count keys set to 0 or to picked values
 * isolate the one effect a test measures.
 */
package kr.evdevel.realhardcores2.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kr.evdevel.realhardcores2.TestServer;
import standin.PlayerImpl;

class EnderDragonTest {
    /** Phase-one patterns (the first one starts at the first dragon check) only once in a test. */
    static final String ONE_PATTERN = "phase-one: {pattern-min-delay-ticks: 99999, pattern-max-delay-ticks: 99999}, ";

    /**
     * JUnit gives each test a fresh directory. The slam and main-pattern tests point it at a new
     * subfolder before each restart, so every server they start gets its own folder.
     */
    @TempDir
    File dir;
    TestServer server;
    EnderDragon dragon;

    /** An End world with these ender-dragon keys (YAML flow style) and a dragon at x, y, z. */
    void start(String keys, double x, double y, double z) throws IOException {
        // The keys are wrapped into one flow-style YAML line, so an empty keys string leaves the
        // ender-dragon map empty.
        server = TestServer.start(dir, World.Environment.THE_END, "mobs: {ender-dragon: {" + keys + "}}\n");
        dragon = (EnderDragon) server.world.spawnEntity(server.at(x, y, z), EntityType.ENDER_DRAGON);
    }

    /**
     * Sets both the maximum-health base value and the current health. This lets a player hold far
     * more than 20 health (1e6 or 1e15 below), survive many hits, and have each hit's size read
     * back from the health it loses.
     */
    PlayerImpl join(String name, double x, double y, double z, double health) {
        PlayerImpl player = server.host.join(name, server.at(x, y, z));
        player.getAttribute(Attribute.MAX_HEALTH).setBaseValue(health);
        player.setHealth(health);
        return player;
    }

    /**
     * The condition is checked before each tick, so the method returns 0 when it already holds and
     * otherwise the number of ticks it took. When maxTicks pass without success, fail throws, so
     * no value is ever returned.
     */
    int until(BooleanSupplier done, int maxTicks) {
        for (int ticks = 0; ticks < maxTicks; ticks++) {
            if (done.getAsBoolean()) {
                return ticks;
            }
            server.host.tick(1);
        }
        return fail("not within " + maxTicks + " ticks");
    }

    /** Ticks until the dragon rises 0.42 in a step, as only a slam makes it. */
    void untilSlamRises() {
        // A one-element array lets the lambda keep the previous y between calls. Starting at NaN
        // makes the first comparison false, so a rise only counts between two real readings.
        double[] y = {Double.NaN};
        until(() -> {
            double previous = y[0];
            y[0] = dragon.getLocation().getY();
            return Math.abs(y[0] - previous - 0.42) < 1e-9;
        }, 10000);
    }

    /**
     * Measures the distance from the point 100 blocks above the origin, where the tests expect the
     * dragon to go during openers.
     */
    double fromCentre() {
        return dragon.getLocation().distance(server.at(0, 100, 0));
    }

    @Test
    void newDragonHasEightHundredHealthAndFromPhaseTwoAPillarHitsALivingPlayerWhoStayed() throws IOException {
        start("", 0, 100, 0);
        server.host.tick(40);
        assertEquals(800.0, dragon.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
        assertEquals(800.0, dragon.getHealth());
        server.host.tick(160);
        PlayerImpl player = join("steve", 5, 64, 5, 20);
        // A player with zero health stands at the mirrored spot, so only the living one may be
        // hit.
        join("ghost", -5, 64, -5, 20).setHealth(0);
        // 500 health puts the dragon in phase two, where the passive pillar starts.
        dragon.setHealth(500);
        server.host.tick(20);
        // The pillar lands between 20 and 30 ticks after the phase change and takes 7 health. The
        // next 100 ticks bring no second hit.
        assertEquals(20.0, player.getHealth());
        server.host.tick(10);
        assertEquals(13.0, player.getHealth());
        server.host.tick(100);
        assertEquals(13.0, player.getHealth());
    }

    @Test
    void phasesFollowHealthAndNeverGoBack() throws IOException {
        // Phase-two pillars deal only 0.01, so low survives but still shows a loss. The zero radii
        // and the zero count turn off the phase-three opener's explosion and phase four's rift
        // explosions and line barrages.
        start(ONE_PATTERN + "phase-two: {passive-pillar: {cooldown-ticks: 0, damage: 0.01}},"
                + " phase-three: {passive-pillar: {cooldown-ticks: 0}, opening: {explosion-radius: 0}},"
                + " phase-four: {rift-explosion: {radius: 0}, line-barrage: {count: 0}}", 0, 100, 0);
        server.host.tick(200);
        // pillars reach low's feet from phase 2 and high's (5 blocks up) from phase 3; only the phase-4 opener hurts under
        PlayerImpl low = join("low", 10, 64, 10, 20);
        PlayerImpl high = join("high", -10, 69, -10, 20);
        PlayerImpl under = join("under", 0, 64, 0, 20);
        // 700 keeps the dragon in phase one, so no pillar may hit low during the next 100 ticks.
        dragon.setHealth(700);
        server.host.tick(100);
        assertEquals(20.0, low.getHealth());
        dragon.setHealth(500);
        until(() -> low.getHealth() < 20, 200);
        server.host.tick(100);
        assertEquals(20.0, high.getHealth());
        // 300 reaches phase three, whose pillar also reaches high five blocks up.
        dragon.setHealth(300);
        until(() -> high.getHealth() < 20, 200);
        // Raising health back to 700 must not lower the phase: high must still be hit after the 25
        // ticks pass.
        dragon.setHealth(700);
        server.host.tick(25);
        double healthAfterHealing = high.getHealth();
        until(() -> high.getHealth() < healthAfterHealing, 200);
        assertFalse(under.isDead());
        // 100 reaches phase four, and its opener must kill under, who stands at the centre, within
        // 600 ticks.
        dragon.setHealth(100);
        until(under::isDead, 600);
    }

    @Test
    void phaseThreeOpenerShellHitsPlayersInTheOpenOnceAndShieldsTakeDurabilityInstead() throws IOException {
        // The dragon starts 200 blocks out on x so that its flight to the centre can be timed.
        // Zero phase-two pillar damage means any health loss comes from the shell.
        start(ONE_PATTERN + "phase-two: {passive-pillar: {damage: 0}}", 200, 100, 0);
        // The obsidian wall, one block in from walled at x -20, stands between that player and the
        // centre.
        server.world.fill(-19, 64, -1, -19, 70, 1, Material.OBSIDIAN);
        server.host.tick(200);
        PlayerImpl open = join("open", 20, 64, 0, 20);
        PlayerImpl walled = join("walled", -20, 64, 0, 20);
        // A yaw of 180 faces north toward the centre from z 20, and breaking at z -20 with yaw 0
        // faces south toward it, so both shields face the dragon.
        PlayerImpl blocking = server.host.join("blocking", new Location(server.world, 0, 64, 20, 180, 0));
        blocking.getInventory().setItemInMainHand(new ItemStack(Material.SHIELD));
        PlayerImpl breaking = server.host.join("breaking", new Location(server.world, 0, 64, -20, 0, 0));
        ItemStack worn = new ItemStack(Material.SHIELD);
        Damageable meta = (Damageable) worn.getItemMeta();
        // 330 damage leaves this shield fewer than 9 uses short of a shield's 336 durability, so
        // the 9 points a blocked shell costs break it.
        meta.setDamage(330);
        worn.setItemMeta(meta);
        breaking.getInventory().setItemInOffHand(worn);
        blocking.setBlocking(true);
        breaking.setBlocking(true);
        dragon.setHealth(300);
        server.host.tick(100);
        // After 100 ticks the dragon must be under way: still more than 60 blocks from the centre,
        // but already below x 160.
        assertTrue(fromCentre() > 60 && dragon.getLocation().getX() < 160, "flying to the centre " + dragon.getLocation());
        // The ticks counted by until are added to the 100 already run, which gives the arrival
        // time since the phase change.
        int arrival = 100 + until(() -> fromCentre() < 1e-9, 200);
        assertTrue(arrival >= 240 && arrival <= 247, "put there after 240 ticks: " + arrival);
        // 100 ticks of charge and 12 of hold, then the shell reaches the open player (40.3 blocks) on its 16th step
        server.host.tick(128);
        assertEquals(20.0, open.getHealth());
        // The shell lands on the 129th tick after arrival and takes 8 health from open, who is
        // also pushed outward and upward.
        server.host.tick(1);
        assertEquals(12.0, open.getHealth());
        assertTrue(open.getLocation().getX() > 20 && open.getLocation().getY() > 64, "pushed away and up");
        assertEquals(20.0, walled.getHealth());
        assertEquals(20.0, blocking.getHealth());
        // The raised shield takes the hit as 9 durability, and its holder loses no health.
        assertEquals(9, ((Damageable) blocking.getInventory().getItemInMainHand().getItemMeta()).getDamage());
        assertEquals(20.0, breaking.getHealth());
        assertEquals(Material.AIR, breaking.getInventory().getItemInOffHand().getType());
        // A further 100 ticks show that the shell strikes each player only once.
        server.host.tick(100);
        assertEquals(12.0, open.getHealth());
        assertEquals(20.0, walled.getHealth());
    }

    @Test
    void phaseOneSlamShockwaveHitsGroundedPlayersOnceUpToTwentyBlocks() throws IOException {
        // Each attempt restarts the server in its own subfolder, because the first pattern is
        // random. Only a slam lifts the dragon above its spawn height of 70 by tick 41. The
        // assertion stops the retries at 40 attempts.
        File root = dir;
        PlayerImpl inside;
        PlayerImpl outside;
        for (int attempt = 0; ; attempt++) {
            assertTrue(attempt < 40, "the first pattern is a slam one time in four");
            dir = new File(root, "attempt" + attempt);
            start(ONE_PATTERN, 0, 70, 0);
            inside = join("inside", 0, 64, 20, 20);
            // inside stands 20 blocks from the dragon's column and outside stands 22.5, on either
            // side of the shockwave's 20-block reach.
            outside = join("outside", 0, 64, -22.5, 20);
            server.host.tick(41);
            if (dragon.getLocation().getY() > 70) {
                break;
            }
        }
        server.host.tick(120);
        // The shockwave takes 8 health from inside once, and outside is untouched.
        assertEquals(12.0, inside.getHealth());
        assertEquals(20.0, outside.getHealth());
    }

    @Test
    void aDragonWhoseChunkUnloadsMidSlamCastsAgainOnceLoaded() throws IOException {
        // Zero delays start each phase-one pattern right after the one before, so a slam comes
        // soon.
        start("phase-one: {pattern-min-delay-ticks: 0, pattern-max-delay-ticks: 0}", 0, 70, 0);
        untilSlamRises();
        // The chunk is unloaded mid-rise and loaded again 10 ticks later. The dragon must not stay
        // stuck in its cast: another slam rise has to follow.
        server.world.unload(dragon);
        server.host.tick(10);
        server.world.load(dragon);
        untilSlamRises();
    }

    @Test
    void phaseFourOpenerBreathesDownWithPillarsNearEveryPlayerThenSweepsToTheNearestAndReleasesCasting() throws IOException {
        // Zero slam, missile and phase-two pillar damage keep earlier attacks out of the numbers.
        // Breath damage 1000 and pillar damage 1 let the two opener sources be told apart: losses
        // below 1000 come from pillars, and each 1000 comes from breath.
        start("phase-one: {pattern-min-delay-ticks: 0, pattern-max-delay-ticks: 0, slam: {damage: 0}, homing-missile: {damage: 0}},"
                + " phase-two: {passive-pillar: {damage: 0}}, phase-four: {pattern-min-delay-ticks: 0, pattern-max-delay-ticks: 0,"
                + " opening: {breath-damage: 1000, pillar-damage: 1}, rift-explosion: {radius: 0}, line-barrage: {count: 0}}", 0, 100, 0);
        server.host.tick(200);
        // under stands 2 blocks from the centre, where the breath must strike first.
        PlayerImpl under = join("under", 2, 64, 0, 20);
        // 25 players a spot, so that at least one of their 125 pillars (each within 7 blocks) hits the spot
        PlayerImpl[] near = new PlayerImpl[25];
        PlayerImpl[] far = new PlayerImpl[25];
        // near, at (15, 15), is about 21.2 blocks from the centre and far, at (-20, -20), is about
        // 28.3, so the sweep must pick near.
        for (int i = 0; i < 25; i++) {
            near[i] = join("near" + i, 15, 64, 15, 1e6);
            far[i] = join("far" + i, -20, 64, -20, 1e6);
        }
        dragon.setHealth(100);
        until(under::isDead, 400);
        // When under dies, the dragon must be exactly at the centre.
        assertEquals(0, fromCentre(), 1e-9);
        // The sweep's breath must reach near[0] more than 90 ticks after under dies.
        assertTrue(until(() -> near[0].getHealth() <= 1e6 - 1000, 300) > 90, "the sweep comes after 100 ticks");
        double farLoss = 1e6 - far[0].getHealth();
        // far takes only pillar hits of 1 each, so its total loss stays between 0 and 1000.
        assertTrue(farLoss > 0 && farLoss < 1000, "pillars only: " + farLoss);
        assertTrue((1e6 - near[0].getHealth()) % 1000 > 0, "pillars near the nearest too");
        // The dragon moving more than 4 blocks from the centre shows that it has left the cast.
        until(() -> fromCentre() > 4, 2000);
    }

    @Test
    void phaseFourRiftExplosionsAndLineBarragesHurtByTheirKeys() throws IOException {
        // The zeroed pillar and opener damage leave the rift explosion and the line barrage as the
        // only sources of harm in phase four.
        start(ONE_PATTERN + "phase-two: {passive-pillar: {damage: 0}}, phase-four: {extra-passive-cooldown-ticks: 0,"
                + " opening: {breath-damage: 0, pillar-damage: 0}}", 0, 100, 0);
        server.host.tick(200);
        PlayerImpl player = join("steve", 10, 64, 10, 1e6);
        dragon.setHealth(100);
        boolean[] seen = new boolean[2];
        // Each call measures one tick's loss by itself and then moves the player back to (10, 64,
        // 10), so every hit is taken at the same spot. until also ticks between calls, and the
        // loss in those ticks is not read. Both a 9-point loss with an upward push and a 5-point
        // loss must be seen.
        until(() -> {
            double health = player.getHealth();
            server.host.tick(1);
            double loss = health - player.getHealth();
            if (loss == 9) {
                assertTrue(player.getLocation().getY() > 64, "pushed up");
                seen[0] = true;
            }
            seen[1] |= loss == 5;
            player.teleport(server.at(10, 64, 10));
            return seen[0] && seen[1];
        }, 5000);
    }

    /** Each damage key gets its own two decimal digits, so that one tick's loss tells which keys hit. */
    static final String DIGITS = "phase-one: {pattern-min-delay-ticks: 0, pattern-max-delay-ticks: 0, slam: {damage: 1},"
            + " homing-missile: {damage: 100}, giant-missile: {damage: 10000}},"
            + " phase-two: {flying-breath: {damage: 1000000}, passive-pillar: {damage: 0}},"
            + " phase-three: {pattern-min-delay-ticks: 0, pattern-max-delay-ticks: 0, spatial-rend: {damage: 100000000},"
            + " opening: {damage: 10000000000}}, phase-four: {pattern-min-delay-ticks: 0, pattern-max-delay-ticks: 0,"
            + " opening: {breath-damage: 1000000000000, pillar-damage: 0}, rift-explosion: {radius: 0}, line-barrage: {count: 0}}";

    @Test
    void mainPatternsHurtByTheirKeysAndReleaseCastingAlsoWhenNoPlayerLives() throws IOException {
        // 700, 500, 300 and 100 health put the dragon in phases one to four.
        double[] healths = {700, 500, 300, 100};
        // bits: slam, homing missile, giant missile, flying breath, spatial rend, phase-3 and phase-4 openers, portal
        int[] expected = {0b10000111, 0b10001111, 0b10111111, 0b11111111};
        File root = dir;
        for (int phase = 0; phase < 4; phase++) {
            dir = new File(root, "phase" + phase);
            start(DIGITS, 0, 100, 0);
            // The health is set only after 41 ticks have run.
            server.host.tick(41);
            dragon.setHealth(healths[phase]);
            // 1e15 health absorbs every loss. Rounding the loss to a long keeps each digit pair
            // exact up to the phase-four opener's 1e12.
            PlayerImpl player = join("steve", 10, 64, 10, 1e15);
            int seen = 0;
            // cycle 0 also holds the phase's own opener, so its hits are not counted
            for (int cycle = 0; cycle < 60 && (cycle < 12 || seen != expected[phase]); cycle++) {
                // Each cycle revives the player at (10, 64, 10), reads 500 ticks of losses and
                // dragon moves, then kills the player and waits for a slam.
                server.host.respawn(player, server.at(10, 64, 10));
                for (int tick = 0; tick < 500; tick++) {
                    double health = player.getHealth();
                    Location before = dragon.getLocation();
                    server.host.tick(1);
                    long loss = Math.round(health - player.getHealth());
                    for (int key = 0; key < 7 && cycle > 0; key++) {
                        seen |= loss / (long) Math.pow(100, key) % 100 > 0 ? 1 << key : 0;
                    }
                    // only a portal moves the dragon more than 4 blocks in a tick
                    seen |= cycle > 0 && dragon.getLocation().distance(before) > 4 ? 1 << 7 : 0;
                    // Moving the player back after each tick keeps every hit measured at the same
                    // spot.
                    player.teleport(server.at(10, 64, 10));
                }
                // with no living player, the dragon still goes on to a slam
                player.setHealth(0);
                untilSlamRises();
            }
            // Comparing binary strings makes a failure show which bits differ.
            assertEquals(Integer.toBinaryString(expected[phase]), Integer.toBinaryString(seen), "phase " + (phase + 1));
        }
    }
}
