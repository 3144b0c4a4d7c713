// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** Block data that holds only a material; what {@code Material.createBlockData()} returns. */
public class StandInBlockData implements BlockData {
    private final Material material;

    public StandInBlockData(Material material) { this.material = material; }

    @Override public Material getMaterial() { return material; }
    @Override public BlockData clone() { return new StandInBlockData(material); }
    @Override public boolean equals(Object o) { return o instanceof BlockData d && d.getMaterial() == material; }
    @Override public int hashCode() { return material.hashCode(); }
    @Override public String toString() { return "BlockData[" + material + "]"; }
}
