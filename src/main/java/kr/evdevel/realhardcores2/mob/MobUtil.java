/*
 * Changes the base value of a living entity's attribute, either scaled or replaced, and quietly
 * does nothing when the entity lacks that attribute.
 */
package kr.evdevel.realhardcores2.mob;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;

public final class MobUtil {

    private MobUtil() {
    }

    public static void multiplyAttribute(LivingEntity entity, Attribute attribute, double multiplier) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        // Calls compound: base 20 with multiplier 1.5 becomes 30, and a second call makes 45.
        instance.setBaseValue(instance.getBaseValue() * multiplier);
    }

    public static void setAttribute(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        instance.setBaseValue(value);
    }
}
