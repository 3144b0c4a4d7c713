/*
 * Builds the wither sickles' item and recognises it through LegendaryItem helpers; the cooldown is
 * kept apart, in the SickleCooldownManager that WitherSicklesListener owns.
 */
package dev.demora.demoralegendaryweapons.weapons.withersickles;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class WitherSickles extends LegendaryItem {

    public WitherSickles(DemoraLegendaryWeapons plugin) {
        super(plugin, "wither_sickles");
    }

    public ItemStack createWitherSickle() {
        // An iron hoe, while the awakened sickles use a diamond hoe and the reaper scythe a
        // netherite one; §8§l gives a dark grey, bold name.
        return buildItem(Material.IRON_HOE, "§8§lСерпы иссушения", 25);
    }

    public boolean isWitherSickle(ItemStack item) {
        return hasKey(item);
    }
}
