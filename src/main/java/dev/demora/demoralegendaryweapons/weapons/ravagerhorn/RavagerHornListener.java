/*
 * Bukkit listener that forwards interact, dismount, quit and entity-damage events to the horn
 * handlers, passing each the single RideStateCache it owns. All ride state lives in that cache, so
 * the handlers and tickRides see the same mounts, cooldowns and hit times; a second listener
 * instance would keep separate state.
 */
package dev.demora.demoralegendaryweapons.weapons.ravagerhorn;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class RavagerHornListener implements Listener {
    private final DemoraLegendaryWeapons plugin;
    private final RavagerHorn ravagerHorn;
    private final RideStateCache state;

    public RavagerHornListener(DemoraLegendaryWeapons plugin, RavagerHorn ravagerHorn) {
        this.plugin = plugin;
        this.ravagerHorn = ravagerHorn;
        // The cache is made here and reached from outside only through
        // getRemainingCooldownSeconds.
        this.state = new RideStateCache(plugin);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        HornUseHandler.handle(event, state, plugin, ravagerHorn);
    }

    /**
     * MONITOR runs after every other priority, so cleanup sees the dismount once other plugins
     * have handled it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDismount(EntityDismountEvent event) {
        RideCleanupHandler.onDismount(event, state);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        RideCleanupHandler.onQuit(event, state);
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        MountDamageHandler.handle(event, state, plugin);
    }

    /**
     * Riding, timeouts and auto-attacks advance only when this is called. Each call is one
     * RideTickRunner pass.
     */
    public void tickRides() {
        RideTickRunner.run(state, plugin);
    }

    /**
     * Reads the same cooldown the handlers use; a call can also drop an expired entry.
     */
    public long getRemainingCooldownSeconds(UUID playerId) {
        return state.getRemainingCooldownSeconds(playerId);
    }
}
