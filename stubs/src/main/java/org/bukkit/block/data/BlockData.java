// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.block.data;

import org.bukkit.Material;

/** The state of a block: here only its material. */
public interface BlockData extends Cloneable {
    Material getMaterial();
    BlockData clone();
}
