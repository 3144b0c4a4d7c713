/*
 * Binds emerald_blade to an unbreakable diamond sword with model data 29; CloudSword uses the same
 * material, so only the key, checked by isEmeraldBlade, tells the two apart.
 */
package dev.demora.demoralegendaryweapons.weapons.emeraldblade;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class EmeraldBlade extends LegendaryItem {

    public EmeraldBlade(DemoraLegendaryWeapons plugin) {
        super(plugin, "emerald_blade");
    }

    public ItemStack createEmeraldBlade() {
        return buildItem(Material.DIAMOND_SWORD, "§2§lИзумрудный клинок", 29);
    }

    public boolean isEmeraldBlade(ItemStack item) {
        return hasKey(item);
    }
}
