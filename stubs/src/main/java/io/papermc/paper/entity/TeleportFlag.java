// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package io.papermc.paper.entity;

/** Options of {@link org.bukkit.entity.Entity#teleport(org.bukkit.Location, TeleportFlag...)}. */
public interface TeleportFlag {
    /** What an entity keeps when it is teleported. */
    enum EntityState implements TeleportFlag { RETAIN_PASSENGERS, RETAIN_VEHICLE }
}
