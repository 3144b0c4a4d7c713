package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

/**
 * Thin coordinator for the Reinforced Elytra: builds its managers and hands them the events.
 */
public class ReinforcedElytraListener implements Listener {

    private final ReinforcedElytra reinforcedElytra;
    private final ReinforcedElytraTrackingManager trackingManager;
    private final ReinforcedElytraExplosionManager explosionManager;
    private final ReinforcedElytraBoostManager boostManager;
    private final ReinforcedElytraBossBarManager bossBarManager;

    public ReinforcedElytraListener(DemoraLegendaryWeapons plugin) {
        // Every manager shares this one instance, so they all see the same cooldowns.
        this.reinforcedElytra = new ReinforcedElytra(plugin);
        this.explosionManager = new ReinforcedElytraExplosionManager(plugin, reinforcedElytra);
        // The boss bar manager needs the tracking manager, so tracking starts with null and gets
        // the reference below. The tracking task checks for null before using it.
        this.trackingManager = new ReinforcedElytraTrackingManager(plugin, reinforcedElytra, explosionManager, null);
        this.boostManager = new ReinforcedElytraBoostManager(plugin, reinforcedElytra);
        this.bossBarManager = new ReinforcedElytraBossBarManager(plugin, reinforcedElytra, trackingManager);
        trackingManager.setBossBarManager(bossBarManager);
    }

    public ReinforcedElytra getReinforcedElytra() {
        return reinforcedElytra;
    }

    /**
     * Spares a wearer from their own landing explosion: only ENTITY_EXPLOSION is cancelled, and
     * only during the short immunity window.
     */
    @EventHandler
    public void onExplosionDamageToSelf(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION) return;
        if (!reinforcedElytra.isReinforcedElytra(player.getInventory().getChestplate())) return;

        if (explosionManager.isImmuneToLandingExplosion(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /** Pressing sneak (not releasing it) while gliding with the elytra worn boosts. */
    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        if (!event.isSneaking()) return;

        Player player = event.getPlayer();
        if (!player.isGliding()) return;
        if (!reinforcedElytra.isReinforcedElytra(player.getInventory().getChestplate())) return;

        boostManager.activateBoost(player);
    }

    /** A rejoining player starts with fresh glide, boss bar, immunity and cooldown state. */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        trackingManager.cleanupPlayer(uuid);
        explosionManager.cleanupPlayer(uuid);
        boostManager.cleanupPlayer(uuid);
        bossBarManager.cleanupPlayer(uuid);
        reinforcedElytra.removePlayerData(uuid);
    }
}
