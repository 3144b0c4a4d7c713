// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.block;

/** A copy of a block as it was when taken: its data and, for a container, its contents. */
public interface BlockState {
    /**
     * Puts the copy back at its position; without force only while the block there is still of the
     * copy's type.
     * @return whether the block was set
     */
    boolean update(boolean force, boolean applyPhysics);
}
