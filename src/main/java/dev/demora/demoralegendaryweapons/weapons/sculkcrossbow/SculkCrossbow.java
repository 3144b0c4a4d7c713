/*
 * Builds the sculk crossbow's item and recognises it through CooldownItem helpers, which get the
 * id in the constructor.
 */
package dev.demora.demoralegendaryweapons.weapons.sculkcrossbow;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class SculkCrossbow extends CooldownItem {

    public SculkCrossbow(DemoraLegendaryWeapons plugin) {
        super(plugin, "sculk_crossbow");
    }

    public ItemStack createSculkCrossbow() {
        // The toxic crossbow is a crossbow too, so isSculkCrossbow checks only hasKey, never the
        // material; §3§l gives a dark aqua, bold name.
        return buildItem(Material.CROSSBOW, "§3§lСкалковый арбалет", 14);
    }

    public boolean isSculkCrossbow(ItemStack item) {
        return hasKey(item);
    }
}
