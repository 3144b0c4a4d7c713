// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** Damage about to be dealt; the host lowers health by {@link #getDamage()} unless cancelled. */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageCause cause;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() { return cause; }

    public double getDamage() { return damage; }

    public void setDamage(double damage) { this.damage = damage; }

    /** No armour or effects reduce damage here, so this equals {@link #getDamage()}. */
    public double getFinalDamage() { return damage; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, ENTITY_EXPLOSION, BLOCK_EXPLOSION, FALL, FIRE, LIGHTNING, MAGIC, CUSTOM
    }
}
