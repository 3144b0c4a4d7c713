/*
 * Entry point for the horn item: creation goes through HornItemBuilder and recognition is
 * delegated to HornKey.matches, both using the one HornKey made in the constructor.
 */
package dev.demora.demoralegendaryweapons.weapons.ravagerhorn;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class RavagerHorn {
    private final Plugin plugin;
    private final HornKey hornKey;

    public RavagerHorn(Plugin plugin) {
        this.plugin = plugin;
        this.hornKey = new HornKey(plugin);
    }

    public ItemStack createRavagerHorn() {
        return HornItemBuilder.build(plugin, hornKey);
    }

    public boolean isRavagerHorn(ItemStack item) {
        return hornKey.matches(item);
    }
}
