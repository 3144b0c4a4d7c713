package dev.demora.demoralegendaryweapons.weapons.sculkweaverslantern;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Builds and recognises the Sculkweaver's Lantern. It is a fishing rod because the listener acts
 * on the rod's cast; the cooldown lives in SculkweaversLanternListener.
 */
public class SculkweaversLantern extends LegendaryItem {

    public SculkweaversLantern(DemoraLegendaryWeapons plugin) {
        super(plugin, "sculkweavers_lantern");
    }

    public ItemStack createSculkweaversLantern() {
        return buildItem(Material.FISHING_ROD, "§3§lФонарь скалк-ткача", 33);
    }

    public boolean isSculkweaversLantern(ItemStack item) {
        return hasKey(item);
    }
}
