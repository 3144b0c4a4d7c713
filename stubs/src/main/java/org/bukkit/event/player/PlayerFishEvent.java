// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    private final Entity caught;
    private final State state;
    private boolean cancelled;

    public PlayerFishEvent(Player player, Entity caught, State state) {
        super(player);
        this.caught = caught;
        this.state = state;
    }

    public Entity getCaught() { return caught; }

    public State getState() { return state; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    /**
     * Paper also has states such as IN_GROUND and FAILED_ATTEMPT, which this stub lacks.
     */
    public enum State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, REEL_IN, BITE }
}
