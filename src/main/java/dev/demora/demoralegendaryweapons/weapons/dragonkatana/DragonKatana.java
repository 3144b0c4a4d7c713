package dev.demora.demoralegendaryweapons.weapons.dragonkatana;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Built and recognised here; its ability is not part of this code. Also steers the ravager. */
public class DragonKatana extends CooldownItem {

    public DragonKatana(DemoraLegendaryWeapons plugin) {
        super(plugin, "dragon_katana");
    }

    public ItemStack createDragonKatana() {
        return buildItem(Material.NETHERITE_SWORD, "§5§lКатана дракона", 18);
    }

    public boolean isDragonKatana(ItemStack item) {
        return hasKey(item);
    }

    /**
     * Ravager steering: the horizontal unit vector to the right of someone facing dir (facing
     * north, -Z, it points east, +X); null when dir has no horizontal part.
     */
    public Vector rightOf(Vector dir) {
        Vector right = new Vector(-dir.getZ(), 0, dir.getX());
        return right.lengthSquared() < 1e-6 ? null : right.normalize();
    }
}
