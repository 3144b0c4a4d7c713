package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.rework;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.Arrays;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Keeps normal elytras away from a player who holds a Rework Elytra. A normal elytra is an ELYTRA
 * that is neither a rework nor a reinforced one; reinforced elytras are never touched.
 */
public class ReworkElytraInventoryManager {

    private final DemoraLegendaryWeapons plugin;
    private final ReworkElytra reworkElytra;

    public ReworkElytraInventoryManager(DemoraLegendaryWeapons plugin, ReworkElytra reworkElytra) {
        this.plugin = plugin;
        this.reworkElytra = reworkElytra;
    }

    /**
     * Deletes every normal elytra from storage and the chestplate slot on the next tick, once the
     * click or pickup that called this has landed in the inventory.
     */
    public void scheduleRemoveNormalElytra(Player player) {
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            PlayerInventory inventory = player.getInventory();
            ItemStack[] storage = inventory.getStorageContents();
            // Storage index i is inventory slot i.
            for (int i = 0; i < storage.length; i++) {
                if (isNormalElytra(storage[i])) inventory.setItem(i, null);
            }
            if (isNormalElytra(inventory.getChestplate())) inventory.setChestplate(null);
        }, 1L);
    }

    /** Looks in storage and the armour slots; the off-hand is not checked. */
    public boolean playerHasReworkElytra(Player player) {
        PlayerInventory inventory = player.getInventory();
        return Stream.concat(Arrays.stream(inventory.getStorageContents()), Arrays.stream(inventory.getArmorContents()))
                .anyMatch(reworkElytra::isReworkElytra);
    }

    public boolean hasNormalElytraInStorage(Player player) {
        return Arrays.stream(player.getInventory().getStorageContents()).anyMatch(this::isNormalElytra);
    }

    private boolean isNormalElytra(ItemStack item) {
        return item != null && item.getType() == Material.ELYTRA
                && !reworkElytra.isReworkElytra(item) && !plugin.getReinforcedElytra().isReinforcedElytra(item);
    }
}
