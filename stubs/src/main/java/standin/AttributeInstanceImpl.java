// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package standin;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

/**
 * An attribute with a base value; the stand-in has no modifiers, so the value is the base.
 */
public final class AttributeInstanceImpl implements AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private double baseValue;

    public AttributeInstanceImpl(Attribute attribute, double defaultValue) {
        this.attribute = attribute;
        this.defaultValue = defaultValue;
        this.baseValue = defaultValue;
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return baseValue;
    }

    @Override
    public void setBaseValue(double value) {
        baseValue = value;
    }

    @Override
    public double getValue() {
        return baseValue;
    }
}
