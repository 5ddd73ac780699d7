/*
 * Checks what enable and disable do with TestServer's default start: enable writes config.yml into
 * the data folder and registers the three purified-water cooking recipes, the old_bundle recipe,
 * 13 listeners and 18 repeating tasks, and shutdown removes all four recipes again.
 */
package kr.evdevel.realhardcores2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class PluginStartTest {
    @TempDir
    File directory;

    @Test
    void enableWritesConfigAddsRecipesListenersAndTimersAndDisableRemovesRecipes() throws Exception {
        TestServer server = TestServer.start(directory);

        assertTrue(server.plugin.isEnabled());
        assertTrue(new File(server.plugin.getDataFolder(), "config.yml").isFile());
        String[] recipes = {"purified_water_furnace", "purified_water_smoker", "purified_water_blasting", "old_bundle"};
        for (String recipe : recipes) {
            assertNotNull(Bukkit.getRecipe(new NamespacedKey("realhardcores2", recipe)), recipe);
        }
        assertEquals(13, server.host.getListeners().size());
        // Only tasks with a positive period count, so one-shot delayed tasks are left out of the
        // 18.
        assertEquals(18, server.host.getPendingTasks().stream().filter(task -> ((Host.TaskImpl) task).getPeriod() > 0).count());

        // Shutdown must disable the plugin, which removes the recipes registered on enable.
        server.host.shutdown();
        for (String recipe : recipes) {
            assertNull(Bukkit.getRecipe(new NamespacedKey("realhardcores2", recipe)), recipe);
        }
    }
}
