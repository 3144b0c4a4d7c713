// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Values a plug-in keeps on an item or entity, by key. */
public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** True when a value is stored under the key whose stored form is the type's primitive type. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    boolean has(NamespacedKey key);

    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue);

    void remove(NamespacedKey key);

}
