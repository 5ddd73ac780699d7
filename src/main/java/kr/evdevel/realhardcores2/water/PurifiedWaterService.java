/*
 * Adds cooking recipes that turn a plain water bottle into a tagged purified-water potion, and
 * lets other code recognize that potion later. The constructor builds four plugin-scoped keys: one
 * marks the item's persistent data, and three name the furnace, smoker and blast-furnace recipes,
 * so unregisterRecipe removes exactly what registerRecipe added. The result carries a byte flag of
 * 1 under the marker key, which isPurifiedWater reads back.
 */
package kr.evdevel.realhardcores2.water;

import kr.evdevel.realhardcores2.lang.LanguageUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionType;

public final class PurifiedWaterService {
    private final JavaPlugin plugin;
    private final NamespacedKey purifiedWaterKey;
    private final NamespacedKey furnaceRecipeKey;
    private final NamespacedKey smokerRecipeKey;
    private final NamespacedKey blastingRecipeKey;

    public PurifiedWaterService(JavaPlugin plugin) {
        this.plugin = plugin;
        this.purifiedWaterKey = new NamespacedKey(plugin, "purified_water");
        this.furnaceRecipeKey = new NamespacedKey(plugin, "purified_water_furnace");
        this.smokerRecipeKey = new NamespacedKey(plugin, "purified_water_smoker");
        this.blastingRecipeKey = new NamespacedKey(plugin, "purified_water_blasting");
    }

    public void registerRecipe() {
        ItemStack waterBottle = waterBottle();
        // ExactChoice compares the whole stack, including its meta, so the input must be the
        // WATER-type bottle and not just any POTION item.
        RecipeChoice input = new RecipeChoice.ExactChoice(waterBottle);
        ItemStack result = purifiedWater();

        // Each recipe gives 0.1 experience; the furnace takes 200 ticks while the smoker and blast
        // furnace take 100, half as long.
        FurnaceRecipe furnace = new FurnaceRecipe(furnaceRecipeKey, result, input, 0.1F, 200);
        SmokingRecipe smoking = new SmokingRecipe(smokerRecipeKey, result, input, 0.1F, 100);
        BlastingRecipe blasting = new BlastingRecipe(blastingRecipeKey, result, input, 0.1F, 100);

        Bukkit.addRecipe(furnace);
        Bukkit.addRecipe(smoking);
        Bukkit.addRecipe(blasting);
    }

    public void unregisterRecipe() {
        Bukkit.removeRecipe(furnaceRecipeKey);
        Bukkit.removeRecipe(smokerRecipeKey);
        Bukkit.removeRecipe(blastingRecipeKey);
    }

    public boolean isPurifiedWater(ItemStack item) {
        // The material check rejects non-potions before any meta is read.
        if (item.getType() != Material.POTION) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        PersistentDataContainer container = meta.getPersistentDataContainer();
        Byte value = container.get(purifiedWaterKey, PersistentDataType.BYTE);
        // The null check comes first so unboxing cannot fail; a missing key or any byte other than
        // 1 counts as not purified.
        return value != null && value == (byte) 1;
    }

    private ItemStack waterBottle() {
        ItemStack item = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        meta.setBasePotionType(PotionType.WATER);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack purifiedWater() {
        // Starting from waterBottle keeps the WATER base type, so the result still looks like
        // water with the added name and tag.
        ItemStack item = waterBottle();
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        boolean english = LanguageUtil.isEnglish(plugin);
        // The language-specific key is read first. If it is absent, English falls back to
        // "Purified Water", and otherwise to items.purified-water-name and then the built-in
        // default. For example, a non-English setup with only items.purified-water-name set uses
        // that value.
        String namePath = english ? "items.purified-water-name-english" : "items.purified-water-name-korean";
        String fallbackName = english
            ? "Purified Water"
            : plugin.getConfig().getString("items.purified-water-name", "정화된 물");
        String displayName = plugin.getConfig().getString(namePath, fallbackName);
        meta.displayName(Component.text(displayName, NamedTextColor.AQUA));
        meta.setEnchantmentGlintOverride(true);
        // Caps stacking of the result at 16.
        meta.setMaxStackSize(16);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(purifiedWaterKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }
}
