// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;

public class StandInBlockDisplay extends StandInDisplay implements BlockDisplay {
    private BlockData block = new StandInBlockData(Material.AIR);

    public StandInBlockDisplay(StandInWorld world, Location location) { super(world, location, EntityType.BLOCK_DISPLAY); }

    @Override public BlockData getBlock() { return block.clone(); }
    @Override public void setBlock(BlockData block) { this.block = block.clone(); }
}
