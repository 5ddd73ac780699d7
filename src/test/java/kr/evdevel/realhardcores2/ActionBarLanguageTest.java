/*
 * Checks the action bar the plugin sends and how the language setting switches both the bar text
 * and the freshness lines it writes into food lore. The first test ticks two joined players and
 * reads their bars at the 20-tick boundary. The second starts a fresh server for each config
 * through run, which places beef carrying Korean freshness lines and compares the bar and the
 * rewritten lore after 120 ticks.
 */
package kr.evdevel.realhardcores2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PlayerImpl;

class ActionBarLanguageTest {
    @TempDir
    File directory;

    @Test
    void everyOnlinePlayerGetsOneColouredLineEveryTwentyTicks() throws Exception {
        TestServer server = TestServer.start(directory);
        PlayerImpl first = server.host.join("first", server.at(0.5, 64, 0.5));
        PlayerImpl second = server.host.join("second", server.at(8.5, 64, 0.5));
        // Nineteen ticks must leave the bar unset, so the first bar is sent exactly on tick 20 and
        // not earlier.
        server.host.tick(19);
        assertNull(first.getLastActionBar());
        server.host.tick(1);
        for (PlayerImpl player : List.of(first, second)) {
            Component bar = player.getLastActionBar();
            // With default settings the line reads 20.0°C and a full ten-box hydration bar; the
            // whole line is green while its second child, the hydration part, is aqua.
            assertEquals("온도: 20.0°C | 수분: [■■■■■■■■■■]", TestServer.plain(bar));
            assertEquals(NamedTextColor.GREEN, bar.color());
            assertEquals(NamedTextColor.AQUA, bar.children().get(1).color());
        }
    }

    /** Starts a server with the language line, lets a player carry beef with an own and Korean freshness lines. */
    private static void run(File directory, String config, String bar, String... lore) throws Exception {
        TestServer server = TestServer.start(directory, World.Environment.NORMAL, config);
        PlayerImpl player = server.host.join("p", server.at(0.5, 64, 0.5));
        ItemStack beef = new ItemStack(Material.BEEF);
        ItemMeta meta = beef.getItemMeta();
        // "Grandma's" is the item's own line and must survive untouched, while the two Korean
        // lines look like freshness lines from an earlier run and must be replaced, not kept next
        // to the new ones.
        meta.lore(List.of(Component.text("Grandma's"), Component.text("신선도: 40%"), Component.text("상태: 신선함")));
        beef.setItemMeta(meta);
        player.getInventory().setItem(5, beef);
        // Twenty ticks for the first bar plus 100 more, so the food update has run and rewritten
        // the lore.
        server.host.tick(20 + 100);
        assertEquals(bar, TestServer.plain(player.getLastActionBar()));
        List<String> lines = player.getInventory().getItem(5).getItemMeta().lore().stream().map(TestServer::plain).toList();
        // The beef has no freshness data, so the old 40% line is expected to become 100% in the
        // configured language, after the item's own line.
        assertEquals(List.of("Grandma's", lore[0], lore[1]), lines);
        server.host.shutdown();
    }

    @Test
    void englishInAnyCaseSwitchesTextsAndReplacesOldFreshnessLines() throws Exception {
        String english = "Temperature: 20.0°C | Hydration: [■■■■■■■■■■]";
        String korean = "온도: 20.0°C | 수분: [■■■■■■■■■■]";
        // Both "english" and "English" switch to English, while an unknown language and a config
        // with no language key at all both fall back to Korean.
        run(new File(directory, "a"), "language: english\n", english, "Freshness: 100%", "Food State: Fresh");
        run(new File(directory, "b"), "language: English\n", english, "Freshness: 100%", "Food State: Fresh");
        run(new File(directory, "c"), "language: japanese\n", korean, "신선도: 100%", "상태: 신선함");
        run(new File(directory, "d"), "hydration:\n  update-ticks: 20\n", korean, "신선도: 100%", "상태: 신선함");
    }
}
