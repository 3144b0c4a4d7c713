// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item stack lying in the world. */
public interface Item extends Entity {
    ItemStack getItemStack();
    void setItemStack(ItemStack stack);
    int getPickupDelay();
    void setPickupDelay(int ticks);
}
