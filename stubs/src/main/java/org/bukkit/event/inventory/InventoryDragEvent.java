// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class InventoryDragEvent extends Event implements Cancellable {
    private final HumanEntity whoClicked;
    private final Set<Integer> rawSlots;
    private boolean cancelled;

    public InventoryDragEvent(HumanEntity whoClicked, Set<Integer> rawSlots) {
        this.whoClicked = whoClicked;
        this.rawSlots = Set.copyOf(rawSlots);
    }

    public HumanEntity getWhoClicked() { return whoClicked; }

    /** Slots of the whole view the drag spreads over (in the player's own view, 45 is the off-hand). */
    public Set<Integer> getRawSlots() { return rawSlots; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
