// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped item; it keeps a copy of its stack. */
public class StandInItem extends StandInEntity implements Item {
    private ItemStack stack = new ItemStack(Material.AIR);
    private int pickupDelay = 10;

    public StandInItem(StandInWorld world, Location location) { super(world, location, EntityType.ITEM, 0.25, 0.25); }

    /** The stack itself, as the server hands it out: changing it changes the item. */
    @Override public ItemStack getItemStack() { return stack; }
    @Override public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }
    @Override public int getPickupDelay() { return pickupDelay; }
    @Override public void setPickupDelay(int ticks) { pickupDelay = ticks; }
}
