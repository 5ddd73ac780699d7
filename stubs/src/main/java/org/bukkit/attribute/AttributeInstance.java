// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.attribute;

public interface AttributeInstance {
    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    double getValue();
}
