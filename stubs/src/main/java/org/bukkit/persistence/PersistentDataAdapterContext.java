// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
