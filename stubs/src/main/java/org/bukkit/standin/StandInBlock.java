// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

/** A view of one block position; the world keeps the data. */
public record StandInBlock(StandInWorld getWorld, int getX, int getY, int getZ) implements Block {
    @Override public Location getLocation() { return new Location(getWorld, getX, getY, getZ); }
    @Override public Block getRelative(BlockFace f) { return getWorld.getBlockAt(getX + f.getModX(), getY + f.getModY(), getZ + f.getModZ()); }
    @Override public BlockData getBlockData() { return getWorld.getBlockData(getX, getY, getZ); }
    @Override public Material getType() { return getBlockData().getMaterial(); }
    @Override public void setType(Material type) { setBlockData(new StandInBlockData(type)); }
    /**
     * applyPhysics is ignored here and in setBlockData below; on a server, true also triggers
     * physics updates of the neighbouring blocks.
     */
    @Override public void setType(Material type, boolean applyPhysics) { setType(type); }
    @Override public void setBlockData(BlockData data) { getWorld.setBlockData(getX, getY, getZ, data); }
    @Override public void setBlockData(BlockData data, boolean applyPhysics) { setBlockData(data); }
    @Override public boolean isEmpty() { return getType().isAir(); }
    @Override public boolean isSolid() { return getType().isSolid(); }
    @Override public boolean isPassable() { return !isSolid(); }
    @Override public BlockState getState() { return StandInBlockState.of(this); }
}
