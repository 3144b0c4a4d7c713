/*
 * Builds the toxic crossbow's item and recognises it through LegendaryItem helpers, which get the
 * id in the constructor.
 */
package dev.demora.demoralegendaryweapons.weapons.toxiccrossbow;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class ToxicCrossbow extends LegendaryItem {

    public ToxicCrossbow(DemoraLegendaryWeapons plugin) {
        super(plugin, "toxic_crossbow");
    }

    public ItemStack createToxicCrossbow() {
        // Shares CROSSBOW with the sculk crossbow, so recognition is left to hasKey; §2§l gives a
        // dark green, bold name.
        return buildItem(Material.CROSSBOW, "§2§lТоксичный арбалет", 31);
    }

    public boolean isToxicCrossbow(ItemStack item) {
        return hasKey(item);
    }
}
