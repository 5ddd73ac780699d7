// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack>, Cloneable {
    @Override
    boolean test(ItemStack item);

    class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            // Accepts zero choices, unlike Bukkit, which throws.
            this.choices = List.of(choices);
        }

        public List<Material> getChoices() {
            return choices;
        }

        @Override
        public boolean test(ItemStack item) {
            return choices.contains(item.getType());
        }
    }

    class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices = new ArrayList<>();

        public ExactChoice(ItemStack... stacks) {
            // Accepts zero stacks, unlike Bukkit, which throws.
            Arrays.stream(stacks).map(ItemStack::clone).forEach(choices::add);
        }

        public List<ItemStack> getChoices() {
            return choices;
        }

        @Override
        public boolean test(ItemStack item) {
            return choices.stream().anyMatch(choice -> choice.isSimilar(item));
        }
    }
}
