/*
 * Builds the awakened wither sickles' item and recognises it through LegendaryItem helpers; its
 * cooldown is the separate AwakenedSickleCooldownManager owned by AwakenedWitherSicklesListener.
 */
package dev.demora.demoralegendaryweapons.weapons.withersickles.rework;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class AwakenedWitherSickles extends LegendaryItem {

    public AwakenedWitherSickles(DemoraLegendaryWeapons plugin) {
        super(plugin, "awakened_wither_sickles");
    }

    public ItemStack createAwakenedWitherSickle() {
        // A diamond hoe where the plain sickles use iron; §4§l gives a dark red, bold name, and
        // recognition goes only by hasKey.
        return buildItem(Material.DIAMOND_HOE, "§4§lПробуждённые серпы иссушения", 26);
    }

    public boolean isAwakenedWitherSickle(ItemStack item) {
        return hasKey(item);
    }
}
