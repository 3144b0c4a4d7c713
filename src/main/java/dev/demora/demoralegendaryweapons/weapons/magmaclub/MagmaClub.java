/*
 * Builds the magma club's item and recognises it through helpers inherited from CooldownItem,
 * which gets the id in the constructor.
 */
package dev.demora.demoralegendaryweapons.weapons.magmaclub;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class MagmaClub extends CooldownItem {

    public MagmaClub(DemoraLegendaryWeapons plugin) {
        super(plugin, "magma_club");
    }

    public ItemStack createMagmaClub() {
        // The name opens with the legacy colour codes §c and §l, red and bold; recognition ignores
        // the material and uses hasKey.
        return buildItem(Material.NETHERITE_AXE, "§c§lМагмовая дубина", 22);
    }

    public boolean isMagmaClub(ItemStack item) {
        return hasKey(item);
    }
}
