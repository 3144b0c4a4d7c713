package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.rework;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages player tracking, max speed tracking, and landing detection for Rework Elytra.
 */
public class ReworkElytraTrackingManager {

    private final DemoraLegendaryWeapons plugin;
    private final ReworkElytra reworkElytra;

    // Track if player was gliding last tick (for landing detection)
    private final Map<UUID, Boolean> wasGliding = new HashMap<>();

    // Track maximum speed during a glide session for variable explosion power
    private final Map<UUID, Double> maxGlidingSpeed = new HashMap<>();

    // Track if landing was already processed (prevents multiple explosions)
    private final Set<UUID> landingProcessed = new HashSet<>();

    // Reference to explosion manager for triggering landings
    private final ReworkElytraExplosionManager explosionManager;

    // Reference to boss bar manager, hidden on landing
    private ReworkElytraBossBarManager bossBarManager;

    public ReworkElytraTrackingManager(DemoraLegendaryWeapons plugin, ReworkElytra reworkElytra,
                                       ReworkElytraExplosionManager explosionManager,
                                       ReworkElytraBossBarManager bossBarManager) {
        this.plugin = plugin;
        this.reworkElytra = reworkElytra;
        this.explosionManager = explosionManager;
        this.bossBarManager = bossBarManager;

        // The tracking task starts as soon as the manager exists and runs every tick from then on.
        startTrackingTask();
    }

    public void setBossBarManager(ReworkElytraBossBarManager bossBarManager) {
        this.bossBarManager = bossBarManager;
    }

    /**
     * Starts the background task that tracks gliding state and maximum speed.
     */
    private void startTrackingTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    ItemStack chestplate = player.getInventory().getChestplate();

                    // Taking the elytra off clears the glide state, so a glide that ends by
                    // unequipping causes no landing explosion.
                    if (!reworkElytra.isReworkElytra(chestplate)) {
                        UUID uuid = player.getUniqueId();
                        if (wasGliding.containsKey(uuid)) {
                            wasGliding.remove(uuid);
                            maxGlidingSpeed.remove(uuid);
                            landingProcessed.remove(uuid);
                        }
                        continue;
                    }

                    boolean isGliding = player.isGliding();
                    UUID uuid = player.getUniqueId();
                    boolean wasPlayerGliding = wasGliding.getOrDefault(uuid, false);

                    if (isGliding) {
                        // Track maximum speed during gliding
                        double currentSpeed = player.getVelocity().length();
                        double maxSpeed = maxGlidingSpeed.getOrDefault(uuid, 0.0);
                        if (currentSpeed > maxSpeed) {
                            maxGlidingSpeed.put(uuid, currentSpeed);
                        }

                        // Reset landing processed flag while gliding
                        landingProcessed.remove(uuid);
                    } else if (wasPlayerGliding) {
                        // Player just stopped gliding (landed) - trigger explosive landing
                        if (!landingProcessed.contains(uuid)) {
                            // Any change from gliding to not gliding counts as a landing, whatever
                            // ended the glide. The flag limits it to one explosion per glide.
                            double maxSpeed = maxGlidingSpeed.getOrDefault(uuid, 0.0);
                            explosionManager.triggerExplosiveLanding(player, maxSpeed);
                            landingProcessed.add(uuid);
                        }
                        // The peak is cleared even when the landing was already handled, so the
                        // next glide starts again from 0.
                        maxGlidingSpeed.remove(uuid);

                        // Hide boss bar
                        if (bossBarManager != null) {
                            bossBarManager.hideBossBar(player);
                        }
                    }

                    // This is written after the checks so the next tick compares against this
                    // tick's state.
                    wasGliding.put(uuid, isGliding);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Gets the maximum gliding speed for a player.
     */
    public double getMaxGlidingSpeed(UUID playerId) {
        return maxGlidingSpeed.getOrDefault(playerId, 0.0);
    }

    /**
     * Updates the tracked maximum speed for a player.
     */
    public void updateMaxGlidingSpeed(Player player) {
        // With no entry the peak counts as 0, so the first sample of a flight is stored.
        UUID uuid = player.getUniqueId();
        double currentSpeed = player.getVelocity().length();
        double maxSpeed = maxGlidingSpeed.getOrDefault(uuid, 0.0);
        if (currentSpeed > maxSpeed) {
            maxGlidingSpeed.put(uuid, currentSpeed);
        }
    }

    /**
     * Cleans up tracking data for a player.
     */
    public void cleanupPlayer(UUID playerId) {
        wasGliding.remove(playerId);
        maxGlidingSpeed.remove(playerId);
        landingProcessed.remove(playerId);
    }
}
