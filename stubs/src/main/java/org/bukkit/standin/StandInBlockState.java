// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A block's data as it was when taken; {@link Of} a chest or barrel also copies its contents. */
public class StandInBlockState implements BlockState {
    protected final StandInBlock block;
    private final BlockData data;

    private StandInBlockState(StandInBlock block) {
        this.block = block;
        this.data = block.getBlockData();
    }

    static BlockState of(StandInBlock block) {
        Inventory items = block.getWorld().getInventory(block.getX(), block.getY(), block.getZ());
        return items == null ? new StandInBlockState(block) : new Of(block, items);
    }

    @Override public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != data.getMaterial()) return false;
        block.setBlockData(data);
        return true;
    }

    /** The state of a container. */
    static final class Of extends StandInBlockState implements Container {
        private final ItemStack[] contents;

        private Of(StandInBlock block, Inventory items) {
            super(block);
            contents = items.getContents();
            for (int i = 0; i < contents.length; i++) if (contents[i] != null) contents[i] = contents[i].clone();
        }

        @Override public Inventory getInventory() {
            return block.getWorld().getInventory(block.getX(), block.getY(), block.getZ());
        }

        @Override public boolean update(boolean force, boolean applyPhysics) {
            if (!super.update(force, applyPhysics)) return false;
            Inventory items = getInventory();
            for (int i = 0; i < contents.length && items != null; i++) items.setItem(i, contents[i]);
            return true;
        }
    }
}
