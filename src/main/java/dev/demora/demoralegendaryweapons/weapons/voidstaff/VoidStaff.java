package dev.demora.demoralegendaryweapons.weapons.voidstaff;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownStore;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Built and recognised here; its ability is not part of this code. The display reads its portal
 * cooldown but always skips this staff.
 */
public class VoidStaff extends LegendaryItem {

    private final CooldownStore portalCooldowns = new CooldownStore();

    public VoidStaff(DemoraLegendaryWeapons plugin) {
        super(plugin, "void_staff");
    }

    public ItemStack createVoidStaff() {
        return buildItem(Material.BLAZE_ROD, "§5§lПосох пустоты", 21);
    }

    public boolean isVoidStaff(ItemStack item) {
        return hasKey(item);
    }

    public boolean isOnPortalCooldown(Player player) {
        return portalCooldowns.isOnCooldown(player);
    }

    public long getRemainingPortalCooldown(Player player) {
        return portalCooldowns.getRemainingCooldown(player);
    }
}
