package dev.demora.demoralegendaryweapons.weapons.villagerstaff;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownItem;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Built and recognised here; its ability is not part of this code. Also steers the ravager. */
public class VillagerStaff extends CooldownItem {

    public VillagerStaff(DemoraLegendaryWeapons plugin) {
        super(plugin, "villager_staff");
    }

    public ItemStack createVillagerStaff() {
        return buildItem(Material.STICK, "§a§lПосох жителя", 17);
    }

    public boolean isVillagerStaff(ItemStack item) {
        return hasKey(item);
    }

    /**
     * Ravager steering: the horizontal unit look direction of the location, or null when it looks
     * straight up or down and so has none.
     */
    public Vector horizontalDirection(Location location) {
        Vector dir = location.getDirection().setY(0);
        return dir.lengthSquared() < 1e-6 ? null : dir.normalize();
    }
}
