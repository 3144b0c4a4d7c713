/*
 * Builds the shadow blade's item and recognises it through CooldownItem helpers, which get the id
 * in the constructor.
 */
package dev.demora.demoralegendaryweapons.weapons.shadowblade;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class ShadowBlade extends CooldownItem {

    public ShadowBlade(DemoraLegendaryWeapons plugin) {
        super(plugin, "shadow_blade");
    }

    public ItemStack createShadowBlade() {
        // The name opens with the legacy codes §8 and §l, dark grey and bold; only hasKey decides
        // recognition, not the material.
        return buildItem(Material.NETHERITE_SWORD, "§8§lТеневой клинок", 15);
    }

    public boolean isShadowBlade(ItemStack item) {
        return hasKey(item);
    }
}
