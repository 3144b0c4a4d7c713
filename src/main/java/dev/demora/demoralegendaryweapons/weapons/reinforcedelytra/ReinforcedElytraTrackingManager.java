/*
 * Polls every online player each tick and, for wearers of the reinforced elytra, records whether
 * they were gliding and their peak velocity during the current glide. The tick on which gliding
 * turns from true to false counts as a landing: the peak speed goes to the explosion manager and
 * the boss bar is hidden. Three UUID-keyed collections share this state and are cleared when the
 * elytra is taken off or cleanupPlayer runs. The boss bar manager may be null and can be supplied
 * later through the setter.
 */
package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra;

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

public class ReinforcedElytraTrackingManager {

    private final DemoraLegendaryWeapons plugin;
    private final ReinforcedElytra reinforcedElytra;
    /**
     * Gliding state seen on the previous tick, used to detect the gliding-to-landed transition.
     */
    private final Map<UUID, Boolean> wasGliding = new HashMap<>();
    /**
     * Highest velocity magnitude, in blocks per tick, seen during the current glide.
     */
    private final Map<UUID, Double> maxGlidingSpeed = new HashMap<>();
    /**
     * Marks that a landing already fired for this glide; the mark is cleared when gliding resumes.
     */
    private final Set<UUID> landingProcessed = new HashSet<>();

    private final ReinforcedElytraExplosionManager explosionManager;
    private ReinforcedElytraBossBarManager bossBarManager;

    public ReinforcedElytraTrackingManager(
            DemoraLegendaryWeapons plugin,
            ReinforcedElytra reinforcedElytra,
            ReinforcedElytraExplosionManager explosionManager,
            ReinforcedElytraBossBarManager bossBarManager) {
        this.plugin = plugin;
        this.reinforcedElytra = reinforcedElytra;
        this.explosionManager = explosionManager;
        this.bossBarManager = bossBarManager;
        // The timer starts as soon as the manager exists (delay 0, period 1 tick), possibly before
        // a boss bar manager is set, hence the null check on landing.
        startTrackingTask();
    }

    public void setBossBarManager(ReinforcedElytraBossBarManager bossBarManager) {
        this.bossBarManager = bossBarManager;
    }

    private void startTrackingTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    ItemStack chest = player.getInventory().getChestplate();

                    if (!reinforcedElytra.isReinforcedElytra(chest)) {
                        UUID uid = player.getUniqueId();
                        // Taking the elytra off wipes all tracked state, so a later glide starts
                        // fresh with no false landing.
                        if (wasGliding.containsKey(uid)) {
                            wasGliding.remove(uid);
                            maxGlidingSpeed.remove(uid);
                            landingProcessed.remove(uid);
                        }
                        continue;
                    }

                    boolean gliding = player.isGliding();
                    UUID uid = player.getUniqueId();
                    boolean prevGliding = wasGliding.getOrDefault(uid, false);

                    if (gliding) {
                        // Velocity length in blocks per tick; only the largest value of the glide
                        // is kept.
                        double speed = player.getVelocity().length();
                        double maxSpeed = maxGlidingSpeed.getOrDefault(uid, 0.0);
                        if (speed > maxSpeed) {
                            maxGlidingSpeed.put(uid, speed);
                        }
                        landingProcessed.remove(uid);
                    }

                    else if (prevGliding) {
                        if (!landingProcessed.contains(uid)) {
                            double speed = maxGlidingSpeed.getOrDefault(uid, 0.0);
                            explosionManager.triggerExplosiveLanding(player, speed);
                            landingProcessed.add(uid);
                        }
                        // Resetting the peak makes the next glide measure its own speed rather
                        // than inherit this one.
                        maxGlidingSpeed.remove(uid);

                        if (bossBarManager != null) {
                            bossBarManager.hideBossBar(player);
                        }
                    }

                    // Stored last so the next tick compares against this tick's state.
                    wasGliding.put(uid, gliding);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public double getMaxGlidingSpeed(UUID playerId) {
        return maxGlidingSpeed.getOrDefault(playerId, 0.0);
    }

    /**
     * Same peak-keeping rule as the tick loop, for callers outside it; it does not check whether
     * the player is gliding.
     */
    public void updateMaxGlidingSpeed(Player player) {
        UUID uid = player.getUniqueId();
        double currentSpeed = player.getVelocity().length();
        double maxSpeed = maxGlidingSpeed.getOrDefault(uid, 0.0);

        if (currentSpeed > maxSpeed) {
            maxSpeed = currentSpeed;
            maxGlidingSpeed.put(uid, maxSpeed);
        }
    }

    /**
     * Removes all three entries; without it, entries for players who leave stay in the
     * collections.
     */
    public void cleanupPlayer(UUID playerId) {
        wasGliding.remove(playerId);
        maxGlidingSpeed.remove(playerId);
        landingProcessed.remove(playerId);
    }
}
