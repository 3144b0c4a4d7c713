/*
 * Binds the id chainsaw_sword to an unbreakable iron sword with custom model data 24, and
 * recognises copies by that id's persistent-data key alone, not by material or name.
 */
package dev.demora.demoralegendaryweapons.weapons.chainsawsword;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class ChainsawSword extends LegendaryItem {

    public ChainsawSword(DemoraLegendaryWeapons plugin) {
        super(plugin, "chainsaw_sword");
    }

    public ItemStack createChainsawSword() {
        return buildItem(Material.IRON_SWORD, "§7§lМеч-бензопила", 24);
    }

    public boolean isChainsawSword(ItemStack item) {
        return hasKey(item);
    }
}
