// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T extends Keyed> {
    Registry<Enchantment> ENCHANTMENT = Enchantment::byKey;

    T get(NamespacedKey key);
}
