// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

public interface LightningStrike extends Entity {
    /** True when the strike only shows and does no damage. */
    boolean isEffect();
}
