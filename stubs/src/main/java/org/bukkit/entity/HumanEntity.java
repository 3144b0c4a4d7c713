// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

/** A human: a living entity with a player inventory. */
public interface HumanEntity extends LivingEntity {
    PlayerInventory getInventory();
}
