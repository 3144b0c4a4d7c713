// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

public class StandInItemDisplay extends StandInDisplay implements ItemDisplay {
    private ItemStack item;
    private ItemDisplayTransform transform = ItemDisplayTransform.NONE;

    public StandInItemDisplay(StandInWorld world, Location location) { super(world, location, EntityType.ITEM_DISPLAY); }

    /** A copy of the shown item. */
    @Override public ItemStack getItemStack() { return item == null ? null : item.clone(); }
    @Override public void setItemStack(ItemStack item) { this.item = item == null ? null : item.clone(); }
    @Override public ItemDisplayTransform getItemDisplayTransform() { return transform; }
    @Override public void setItemDisplayTransform(ItemDisplayTransform transform) { this.transform = transform; }
}
