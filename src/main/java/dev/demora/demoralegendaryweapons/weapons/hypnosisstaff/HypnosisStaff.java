/*
 * Builds the hypnosis staff's item and recognises it, both through LegendaryItem helpers that get
 * the constructor's id.
 */
package dev.demora.demoralegendaryweapons.weapons.hypnosisstaff;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class HypnosisStaff extends LegendaryItem {

    public HypnosisStaff(DemoraLegendaryWeapons plugin) {
        super(plugin, "hypnosis_staff");
    }

    public ItemStack createHypnosisStaff() {
        // The void staff is a blaze rod too, so recognition rests on hasKey alone; §d§l makes the
        // name light purple and bold.
        return buildItem(Material.BLAZE_ROD, "§d§lПосох гипноза", 28);
    }

    public boolean isHypnosisStaff(ItemStack item) {
        return hasKey(item);
    }
}
