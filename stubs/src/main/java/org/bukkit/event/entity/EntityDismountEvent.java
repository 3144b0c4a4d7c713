// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** An entity leaves its vehicle; {@link #getEntity()} is the passenger. */
public class EntityDismountEvent extends EntityEvent implements Cancellable {
    private final Entity dismounted;
    private boolean cancelled;

    public EntityDismountEvent(Entity what, Entity dismounted) {
        super(what);
        this.dismounted = dismounted;
    }

    public Entity getDismounted() { return dismounted; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
