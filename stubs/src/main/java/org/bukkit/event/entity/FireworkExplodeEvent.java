// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event.entity;

import org.bukkit.entity.Firework;
import org.bukkit.event.Cancellable;

public class FireworkExplodeEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    public FireworkExplodeEvent(Firework what) { super(what); }

    @Override public Firework getEntity() { return (Firework) entity; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
