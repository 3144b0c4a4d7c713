/*
 * Ends rides when a player gets off their registered ravager or quits: the ravager is removed, the
 * rider entry cleared and the cooldown started.
 */
package dev.demora.demoralegendaryweapons.weapons.ravagerhorn;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Ravager;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class RideCleanupHandler {
    public static void onDismount(EntityDismountEvent event, RideStateCache state) {
        if (!(event.getEntity() instanceof Player player)) return;
        Entity vehicle = event.getDismounted();
        UUID playerId = player.getUniqueId();
        Ravager ourRavager = state.getMount(playerId);
        // Only the ravager stored for this player counts; leaving any other vehicle changes
        // nothing.
        if (ourRavager != null && vehicle.getUniqueId().equals(ourRavager.getUniqueId())) {
            state.startCooldown(playerId);
            // The mapping is cleared before the entity is removed, so a further dismount raised by
            // that removal finds no mount and returns.
            state.removeRider(playerId);
            ourRavager.remove();
        }
    }

    public static void onQuit(PlayerQuitEvent event, RideStateCache state) {
        UUID playerId = event.getPlayer().getUniqueId();
        Ravager ravager = state.getMount(playerId);
        if (ravager != null) ravager.remove();
        state.removeRider(playerId);
        // Runs for every quitting player, rider or not, and the entry stays keyed by UUID across a
        // rejoin.
        state.startCooldown(playerId);
    }
}
