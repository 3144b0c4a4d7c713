/*
 * Builds the golem hammer's item and recognises it, both through LegendaryItem helpers that get
 * the id given to the constructor.
 */
package dev.demora.demoralegendaryweapons.weapons.golemhammer;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class GolemHammer extends LegendaryItem {

    public GolemHammer(DemoraLegendaryWeapons plugin) {
        super(plugin, "golem_hammer");
    }

    public ItemStack createGolemHammer() {
        // Mjolnir is a mace too, so isGolemHammer does not look at the material, only at hasKey.
        return buildItem(Material.MACE, "§7§lМолот голема", 30);
    }

    public boolean isGolemHammer(ItemStack item) {
        return hasKey(item);
    }
}
