// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
