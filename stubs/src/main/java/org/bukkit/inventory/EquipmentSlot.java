// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY }
