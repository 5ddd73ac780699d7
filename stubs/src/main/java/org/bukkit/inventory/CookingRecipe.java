// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class CookingRecipe<T extends CookingRecipe<T>> implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice input;
    private final float experience;
    private final int cookingTime;

    public CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        this.key = key;
        this.result = result.clone();
        this.input = input;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    /**
     * Returns the stored choice itself, unlike Bukkit, which returns a clone; changing it changes
     * this recipe.
     */
    public RecipeChoice getInputChoice() {
        return input;
    }

    public int getCookingTime() {
        return cookingTime;
    }
}
