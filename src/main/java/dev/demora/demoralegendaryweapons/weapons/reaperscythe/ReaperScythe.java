package dev.demora.demoralegendaryweapons.weapons.reaperscythe;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownItem;

import org.bukkit.Material;
import org.bukkit.entity.Ravager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Built and recognised here; its ability is not part of this code. Also moves the ridden ravager. */
public class ReaperScythe extends CooldownItem {

    public ReaperScythe(DemoraLegendaryWeapons plugin) {
        super(plugin, "reaper_scythe");
    }

    public ItemStack createReaperScythe() {
        return buildItem(Material.NETHERITE_HOE, "§4§lКоса Жнеца", 16);
    }

    public boolean isReaperScythe(ItemStack item) {
        return hasKey(item);
    }

    /**
     * Ravager steering: scales the unit move in place to weapons.ravager_horn.ride_speed blocks per
     * tick (default 0.35), times sprint_multiplier (1.5) when sprinting. Its vertical part becomes
     * jump_velocity (0.5) when jumping on the ground, else the mount's own vertical velocity, so
     * it keeps falling normally. Returns move.
     */
    public Vector applyRideSpeed(DemoraLegendaryWeapons plugin, Vector move, boolean sprint, boolean jump, Ravager mount) {
        double speed = plugin.getConfig().getDouble("weapons.ravager_horn.ride_speed", 0.35);
        if (sprint) speed *= plugin.getConfig().getDouble("weapons.ravager_horn.sprint_multiplier", 1.5);
        move.multiply(speed);
        return move.setY(jump && mount.isOnGround()
                ? plugin.getConfig().getDouble("weapons.ravager_horn.jump_velocity", 0.5)
                : mount.getVelocity().getY());
    }
}
