package dev.demora.demoralegendaryweapons.weapons.excalibur;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Built and recognised here; its ability is not part of this code. Also steers the ravager. */
public class Excalibur extends CooldownItem {

    public Excalibur(DemoraLegendaryWeapons plugin) {
        super(plugin, "excalibur");
    }

    public ItemStack createExcalibur() {
        return buildItem(Material.GOLDEN_SWORD, "§6§lЭкскалибур", 20);
    }

    public boolean isExcalibur(ItemStack item) {
        return hasKey(item);
    }

    /**
     * Ravager steering: the unit direction dir * forward - rightDir * sideways (sideways is +1 for
     * the left key), so diagonals are no faster; a zero vector when no key is held or opposite
     * keys cancel. The inputs are left unchanged.
     */
    public Vector moveDirection(Vector dir, float forward, Vector rightDir, float sideways) {
        Vector move = dir.clone().multiply(forward).subtract(rightDir.clone().multiply(sideways));
        return move.lengthSquared() < 1e-6 ? new Vector(0, 0, 0) : move.normalize();
    }
}
