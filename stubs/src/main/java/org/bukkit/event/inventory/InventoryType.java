// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER;

    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE }
}
