/*
 * Builds the shrink ray's item and recognises it through CooldownItem helpers, which get the id in
 * the constructor.
 */
package dev.demora.demoralegendaryweapons.weapons.shrinkray;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class ShrinkRay extends CooldownItem {

    public ShrinkRay(DemoraLegendaryWeapons plugin) {
        super(plugin, "shrink_ray");
    }

    public ItemStack createShrinkRay() {
        // §b and §l make the name aqua and bold; recognition ignores the material and relies on
        // hasKey alone.
        return buildItem(Material.WARPED_FUNGUS_ON_A_STICK, "§b§lУменьшающий луч", 23);
    }

    public boolean isShrinkRay(ItemStack item) {
        return hasKey(item);
    }
}
