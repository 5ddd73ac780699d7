// Stand-in for the Paper API, written for this project's stand-in host (see README); not Paper's code.
package org.bukkit.potion;

public enum PotionType {
    WATER, AWKWARD
}
