/*
 * Binds the id awakened_dragon_katana to an unbreakable netherite sword with custom model data 19;
 * recognition looks only at that id's persistent-data key, so display name or lore changes do not
 * affect it.
 */
package dev.demora.demoralegendaryweapons.weapons.awakeneddragonkatana;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Built and recognised here; its ability is not part of this code. */
public class AwakenedDragonKatana extends CooldownItem {

    public AwakenedDragonKatana(DemoraLegendaryWeapons plugin) {
        super(plugin, "awakened_dragon_katana");
    }

    public ItemStack createAwakenedDragonKatana() {
        return buildItem(Material.NETHERITE_SWORD, "§d§lПробуждённая катана дракона", 19);
    }

    public boolean isAwakenedDragonKatana(ItemStack item) {
        return hasKey(item);
    }
}
