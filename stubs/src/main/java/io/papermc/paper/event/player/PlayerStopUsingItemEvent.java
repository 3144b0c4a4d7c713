// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

/** The player lets go of an item being used (a drawn bow, a raised trident...). */
public class PlayerStopUsingItemEvent extends PlayerEvent {
    private final ItemStack item;
    private final int ticksHeldFor;

    public PlayerStopUsingItemEvent(Player player, ItemStack item, int ticksHeldFor) {
        super(player);
        this.item = item;
        this.ticksHeldFor = ticksHeldFor;
    }

    public ItemStack getItem() { return item; }

    public int getTicksHeldFor() { return ticksHeldFor; }
}
