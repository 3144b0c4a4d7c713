/*
 * Binds cloud_sword to an unbreakable diamond sword with model data 27; a copy is recognised only
 * when it carries the key named after that id.
 */
package dev.demora.demoralegendaryweapons.weapons.cloudsword;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class CloudSword extends LegendaryItem {

    public CloudSword(DemoraLegendaryWeapons plugin) {
        super(plugin, "cloud_sword");
    }

    public ItemStack createCloudSword() {
        return buildItem(Material.DIAMOND_SWORD, "§f§lОблачный меч", 27);
    }

    public boolean isCloudSword(ItemStack item) {
        return hasKey(item);
    }
}
