package dev.demora.demoralegendaryweapons.weapons.mjolnir;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownStore;
import dev.demora.demoralegendaryweapons.weapons.LegendaryItem;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds and recognises Mjolnir and reads its throw cooldown. No throw is part of this code, so
 * nothing starts that cooldown.
 */
public class Mjolnir extends LegendaryItem {

    private final CooldownStore throwCooldowns = new CooldownStore();

    public Mjolnir(DemoraLegendaryWeapons plugin) {
        super(plugin, "mjolnir");
    }

    public ItemStack createMjolnir() {
        return buildItem(Material.MACE, "§9§lМьёльнир", 32);
    }

    public boolean isMjolnir(ItemStack item) {
        return hasKey(item);
    }

    public boolean isOnThrowCooldown(Player player) {
        return throwCooldowns.isOnCooldown(player);
    }

    public long getRemainingThrowCooldown(Player player) {
        return throwCooldowns.getRemainingCooldown(player);
    }
}
