// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

/** A living entity with AI that can target another. */
public interface Mob extends LivingEntity {
    LivingEntity getTarget();
    void setTarget(LivingEntity target);
    boolean isAware();
    void setAware(boolean aware);
}
