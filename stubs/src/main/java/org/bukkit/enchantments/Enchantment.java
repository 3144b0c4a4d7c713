// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public abstract class Enchantment {
    public static final Enchantment INFINITY = of("infinity");

    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) { this.key = key; }

    private static Enchantment of(String key) { return new Enchantment(NamespacedKey.minecraft(key)) { }; }

    public NamespacedKey getKey() { return key; }

    @Override public String toString() { return key.toString(); }
}
