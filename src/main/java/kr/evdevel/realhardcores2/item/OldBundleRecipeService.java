/*
 * Builds a light gray shulker box filled with enchanted netherite gear and supplies, registers it
 * as the result of a nine-ingredient shapeless recipe, and unlocks that recipe for players.
 * registerRecipe must run first, since the join handler only discovers the key and never adds the
 * recipe. The item is built once there, so its name follows the language set at that moment. In
 * fast mode, joining players also get the unlock and three timed chat lines.
 */
package kr.evdevel.realhardcores2.item;

import java.util.Objects;

import kr.evdevel.realhardcores2.lang.LanguageUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.ShulkerBox;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class OldBundleRecipeService implements Listener {

    private final JavaPlugin plugin;
    private final NamespacedKey recipeKey;

    public OldBundleRecipeService(JavaPlugin plugin) {
        this.plugin = plugin;
        this.recipeKey = new NamespacedKey(plugin, "old_bundle");
    }

    public void registerRecipe() {
        // Removing by the same key first lets this run more than once without clashing with an
        // already registered recipe.
        unregisterRecipe();

        ShapelessRecipe recipe = new ShapelessRecipe(recipeKey, createOldBundle());
        recipe.addIngredient(Material.GOLDEN_APPLE);
        recipe.addIngredient(Material.DIAMOND_SWORD);
        recipe.addIngredient(Material.BOW);
        recipe.addIngredient(Material.EMERALD);
        recipe.addIngredient(Material.HEART_OF_THE_SEA);
        recipe.addIngredient(Material.ENDER_EYE);
        recipe.addIngredient(Material.ECHO_SHARD);
        recipe.addIngredient(Material.SHIELD);
        recipe.addIngredient(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE);

        Bukkit.addRecipe(recipe);

        // The join handler only covers later joins, so players already online are unlocked here.
        for (Player player : Bukkit.getOnlinePlayers()) {
            discoverRecipe(player);
        }
    }

    public void unregisterRecipe() {
        Bukkit.removeRecipe(recipeKey);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!isFastModeEnabled()) {
            return;
        }

        // Unlocking is delayed 20 ticks, about a second, after the join.
        Bukkit.getScheduler().runTaskLater(plugin, () -> discoverRecipe(event.getPlayer()), 20L);
        sendRecipeGuideMessages(event.getPlayer());
    }

    private boolean isFastModeEnabled() {
        // The default true applies only when the key is absent. A boolean is used as is, and
        // anything else counts as on only if its text is "on" in any case, so "yes" or 1 turn it
        // off.
        Object value = plugin.getConfig().get("fast-mode", true);
        if (value instanceof Boolean booleanValue) {
            return booleanValue;
        }
        return "on".equalsIgnoreCase(String.valueOf(value));
    }

    private void discoverRecipe(Player player) {
        player.discoverRecipe(recipeKey);
    }

    private void sendRecipeGuideMessages(Player player) {
        // The lines arrive at 60, 120 and 180 ticks, which is 3, 6 and 9 seconds at 20 ticks per
        // second, and each one picks its language when it runs.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            String joinMessage = LanguageUtil.text(plugin, "Mossling_이(가) 게임에 참여했습니다", "Mossling_ joined the game");
            player.sendMessage(Component.text(joinMessage).color(NamedTextColor.YELLOW));
        }, 60L);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            String guideMessage = LanguageUtil.text(plugin,
                    "<Mossling_> 제작대에서 오래된 보따리의 조합법을 확인하고 제작하세요!",
                    "<Mossling_> Check the Old Bundle recipe at a crafting table and craft it!");
            player.sendMessage(Component.text(guideMessage).color(NamedTextColor.WHITE));
        }, 120L);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            String leaveMessage = LanguageUtil.text(plugin, "Mossling_이(가) 게임을 떠났습니다", "Mossling_ left the game");
            player.sendMessage(Component.text(leaveMessage).color(NamedTextColor.YELLOW));
        }, 180L);
    }

    private ItemStack createOldBundle() {
        ItemStack box = new ItemStack(Material.LIGHT_GRAY_SHULKER_BOX);
        ItemMeta meta = box.getItemMeta();

        String displayName = LanguageUtil.text(plugin, "오래된 보따리", "Old Bundle");
        meta.displayName(Component.text(displayName));
        meta.setEnchantmentGlintOverride(true);

        // A shulker box item keeps its contents in its block state, so the filled state must be
        // written back with setBlockState and the meta set on the item for the contents to stick.
        // Any other kind of meta gets a named, glinting empty box.
        if (meta instanceof BlockStateMeta blockStateMeta && blockStateMeta.getBlockState() instanceof ShulkerBox shulkerBox) {
            shulkerBox.getInventory().setContents(contents());
            blockStateMeta.setBlockState(shulkerBox);
            blockStateMeta.displayName(Component.text(displayName));
            blockStateMeta.setEnchantmentGlintOverride(true);
            box.setItemMeta(blockStateMeta);
            return box;
        }

        box.setItemMeta(meta);
        return box;
    }

    private ItemStack[] contents() {
        // 27 slots match a shulker box inventory; slots 13 to 26 stay empty.
        ItemStack[] contents = new ItemStack[27];
        contents[0] = new ItemStack(Material.ENDER_EYE, 12);
        contents[1] = new ItemStack(Material.GOLDEN_APPLE, 16);
        contents[2] = enchanted(Material.NETHERITE_SWORD,
                enchantments(enchantment("unbreaking"), 3, enchantment("sharpness"), 5));
        contents[3] = enchanted(Material.NETHERITE_HELMET,
                enchantments(enchantment("unbreaking"), 3, enchantment("protection"), 4));
        contents[4] = enchanted(Material.NETHERITE_CHESTPLATE,
                enchantments(enchantment("unbreaking"), 3, enchantment("protection"), 4));
        contents[5] = enchanted(Material.NETHERITE_LEGGINGS,
                enchantments(enchantment("unbreaking"), 3, enchantment("protection"), 4));
        contents[6] = enchanted(Material.NETHERITE_BOOTS,
                enchantments(enchantment("unbreaking"), 3, enchantment("protection"), 4));
        contents[7] = enchanted(Material.SHIELD, enchantments(enchantment("unbreaking"), 3));
        contents[8] = enchanted(Material.BOW,
                enchantments(enchantment("unbreaking"), 3, enchantment("power"), 5, enchantment("infinity"), 1));
        // One arrow suffices because the bow has Infinity.
        contents[9] = new ItemStack(Material.ARROW, 1);
        contents[10] = new ItemStack(Material.COOKED_BEEF, 64);
        contents[11] = new ItemStack(Material.WATER_BUCKET, 1);
        contents[12] = new ItemStack(Material.ENDER_PEARL, 32);
        return contents;
    }

    /**
     * Reads the varargs as alternating Enchantment and level pairs, so an odd count throws on the
     * missing level. The unsafe call skips the usual level and compatibility limits.
     */
    private ItemStack enchanted(Material material, Object... enchantments) {
        ItemStack item = new ItemStack(material);
        for (int i = 0; i < enchantments.length; i += 2) {
            item.addUnsafeEnchantment((Enchantment) enchantments[i], (Integer) enchantments[i + 1]);
        }
        return item;
    }

    /**
     * Only bundles the pairs into one argument for enchanted.
     */
    private Object[] enchantments(Object... enchantments) {
        return enchantments;
    }

    private Enchantment enchantment(String key) {
        // Looks up a vanilla key such as sharpness. An unknown key throws a NullPointerException
        // naming it while registerRecipe builds the item.
        return Objects.requireNonNull(
                Registry.ENCHANTMENT.get(NamespacedKey.minecraft(key)),
                "Missing enchantment: " + key
        );
    }
}
