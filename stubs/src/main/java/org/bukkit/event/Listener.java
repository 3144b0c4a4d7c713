// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event;

/** Marks a class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
