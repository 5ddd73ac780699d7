/*
 * Gives the mob tests one place to start a server and read results. start stores the server in s,
 * which the other helpers and the tests read, so start must run before them.
 */
package kr.evdevel.realhardcores2.mob;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.io.TempDir;

import kr.evdevel.realhardcores2.TestServer;

/** Shared setup of the mob tests: a started server and a few short reads. */
abstract class MobTestBase {
    @TempDir
    File dir;
    TestServer s;

    TestServer start(String config) throws Exception {
        return s = TestServer.start(dir, World.Environment.NORMAL, config);
    }

    @SuppressWarnings("unchecked")
    <T extends Entity> T spawn(EntityType type, double x, double y, double z) {
        return (T) s.world.spawnEntity(s.at(x, y, z), type);
    }

    static double value(LivingEntity entity, Attribute attribute) {
        return entity.getAttribute(attribute).getValue();
    }

    /**
     * A marker only counts if it is stored under the realhardcores2 namespace with the BYTE type.
     */
    static boolean marked(Entity entity, String key) {
        return entity.getPersistentDataContainer().has(new NamespacedKey("realhardcores2", key), PersistentDataType.BYTE);
    }

    static void assertAt(Entity entity, double x, double y, double z) {
        Location at = entity.getLocation();
        // The entity's string form becomes the failure message, and the 1e-9 tolerance absorbs
        // rounding in computed positions.
        assertArrayEquals(new double[] {x, y, z}, new double[] {at.getX(), at.getY(), at.getZ()}, 1e-9, entity.toString());
    }
}
