// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** A click in an open inventory view; slot numbers are those of the clicked inventory. */
public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity whoClicked;
    private final InventoryType.SlotType slotType;
    private final int slot;
    private final InventoryAction action;
    private ItemStack current;
    private final ItemStack cursor;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity whoClicked, InventoryType.SlotType slotType, int slot,
                               InventoryAction action, ItemStack current, ItemStack cursor) {
        this.whoClicked = whoClicked;
        this.slotType = slotType;
        this.slot = slot;
        this.action = action;
        this.current = current;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() { return whoClicked; }

    public InventoryType.SlotType getSlotType() { return slotType; }

    /**
     * Paper also gives the raw slot of the whole view; this stub carries only this slot number
     * within the clicked inventory.
     */
    public int getSlot() { return slot; }

    public InventoryAction getAction() { return action; }

    public ItemStack getCurrentItem() { return current; }

    public void setCurrentItem(ItemStack item) { this.current = item; }

    public ItemStack getCursor() { return cursor; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
