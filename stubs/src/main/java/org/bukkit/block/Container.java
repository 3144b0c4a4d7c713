// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** The state of a block that holds items, such as a chest or a barrel. */
public interface Container extends BlockState {
    /** The items in the block now placed at the state's position. */
    Inventory getInventory();
}
