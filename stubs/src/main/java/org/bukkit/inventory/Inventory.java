// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** Numbered slots of item stacks; an empty slot reads as {@code null}. */
public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Adds the items, filling like stacks first; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    ItemStack[] getStorageContents();

    boolean contains(Material material);

    /** True when a stack equal to the item (amount included) is held. */
    boolean contains(ItemStack item);

    void remove(Material material);

    /** Removes every stack equal to the item. */
    void remove(ItemStack item);

    void clear();
}
