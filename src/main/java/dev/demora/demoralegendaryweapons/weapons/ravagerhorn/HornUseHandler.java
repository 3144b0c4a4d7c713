/*
 * Turns a main-hand right-click with the horn into a ride: it spawns a ravager two blocks ahead of
 * the player, registers it in the shared RideStateCache and seats the player on it. Use is refused
 * while the player sits in any vehicle or while the cooldown in RideStateCache has time left.
 */
package dev.demora.demoralegendaryweapons.weapons.ravagerhorn;

import dev.demora.demoralegendaryweapons.AttributeCompat;
import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.entity.Ravager;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class HornUseHandler {
    public static void handle(PlayerInteractEvent event, RideStateCache state, DemoraLegendaryWeapons plugin, RavagerHorn ravagerHorn) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Interact fires once per hand, so limiting to HAND keeps one right-click from spawning
        // twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!ravagerHorn.isRavagerHorn(item)) return;

        // Cancelled before the vehicle and cooldown checks, so the goat horn's own use is blocked
        // even when no ravager spawns.
        event.setCancelled(true);
        if (player.getVehicle() != null) return;

        // Whole seconds, rounded down; zero means the horn can be used.
        long remaining = state.getRemainingCooldownSeconds(player.getUniqueId());
        if (remaining > 0) {
            player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.ravager-horn-cooldown")
                    .replace("{time}", String.valueOf(remaining)));
            return;
        }

        // The look direction with Y zeroed, normalised and multiplied by 2 gives a point two
        // blocks ahead on the horizontal plane; the Y is then pinned to the player's own height.
        Location spawnLoc = player.getLocation().add(player.getLocation().getDirection().setY(0).normalize().multiply(2));
        spawnLoc.setY(player.getLocation().getY());
        // The consumer runs before the ravager joins the world, so its AI is off and its health
        // set before it can act; with AI off, movement comes only from RideTickRunner.
        Ravager ravager = player.getWorld().spawn(spawnLoc, Ravager.class, spawned -> {
            spawned.setAware(false);
            double health = plugin.getConfig().getDouble("weapons.ravager_horn.health", 100.0);
            if (AttributeCompat.getMaxHealth() != null) {
                AttributeInstance maxHealth = spawned.getAttribute(AttributeCompat.getMaxHealth());
                if (maxHealth != null) maxHealth.setBaseValue(health);
            }
            // With the default 100, max and current health both become 100; Math.max keeps the
            // current value from going below 1.
            spawned.setHealth(Math.max(1.0, health));
        });
        // This also records the ride start that the timeout in RideTickRunner measures from.
        state.putMount(player.getUniqueId(), ravager);
        ravager.addPassenger(player);
        player.playSound(player.getLocation(), Sound.ENTITY_RAVAGER_ROAR, 1.0f, 1.0f);
    }
}
