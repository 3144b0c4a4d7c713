// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

public interface Ravager extends Mob {
}
