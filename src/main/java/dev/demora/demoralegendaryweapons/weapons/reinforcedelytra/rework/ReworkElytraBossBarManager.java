/*
 * Shows each gliding wearer a red boss bar with the explosion power that would result from their
 * highest tracked gliding speed. A repeating task every 5 ticks checks each online player. It
 * hides the bar when the item isn't worn or the player isn't gliding; otherwise it asks the
 * tracking manager to update and return the max speed, then creates or updates the bar. Bars live
 * in a UUID-keyed map. A missing map entry means no bar is shown, so hideBossBar and cleanupPlayer
 * remove entries from the map.
 */
package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.rework;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages the dark red Boss Bar that shows the expected explosion power for the
 * Reworked Reinforced Elytra.
 * Uses the Adventure BossBar API (Paper).
 * The bar progress increases with the maximum gliding speed.
 */
public class ReworkElytraBossBarManager {

    private final DemoraLegendaryWeapons plugin;
    private final ReworkElytra reworkElytra;
    /**
     * At most one bar per player. An entry exists only while that bar is shown to the player.
     */
    private final Map<UUID, BossBar> explosionBossBars = new HashMap<>();
    private final ReworkElytraTrackingManager trackingManager;

    public ReworkElytraBossBarManager(DemoraLegendaryWeapons plugin, ReworkElytra reworkElytra,
            ReworkElytraTrackingManager trackingManager) {
        this.plugin = plugin;
        this.reworkElytra = reworkElytra;
        this.trackingManager = trackingManager;
        startBossBarUpdateTask();
    }

    private void startBossBarUpdateTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    ItemStack chest = player.getInventory().getChestplate();
                    if (!ReworkElytraBossBarManager.this.reworkElytra.isReworkElytra(chest)) {
                        hideBossBar(player);
                        continue;
                    }

                    if (!player.isGliding()) {
                        hideBossBar(player);
                        continue;
                    }

                    // The max is updated before it is read, so the bar reflects this tick's speed.
                    ReworkElytraBossBarManager.this.trackingManager.updateMaxGlidingSpeed(player);
                    double maxSpeed = ReworkElytraBossBarManager.this.trackingManager
                            .getMaxGlidingSpeed(player.getUniqueId());
                    updateBossBar(player, maxSpeed);
                }
            }
        }.runTaskTimer(this.plugin, 0L, 5L);
    }

    private void updateBossBar(Player player, double maxSpeed) {
        double minSpeed = this.reworkElytra.getMinTriggerSpeed();
        double maxSpeedConfig = this.reworkElytra.getMaxSpeedForExplosion();
        float minExplosion = this.reworkElytra.getMinExplosionPower();
        float maxExplosion = this.reworkElytra.getMaxExplosionPower();

        // Below the trigger speed there is no explosion to preview, so the bar is removed.
        if (maxSpeed < minSpeed) {
            hideBossBar(player);
            return;
        }

        // Linear position between trigger and max speed, capped at 1. With defaults 0.3 and 3.0
        // and maxSpeed 0.84, t = 0.54 / 2.7 = 0.2, giving power 0.5 + 0.2 × 3.5 = 1.2.
        double t = Math.min(1.0, (maxSpeed - minSpeed) / (maxSpeedConfig - minSpeed));
        float explosionPower = (float) (minExplosion + t * (maxExplosion - minExplosion));
        float progress = (float) t;

        String bossBarText = this.plugin.getLanguageManager()
                .getMessage("weapon-messages.rework-elytra-boss-bar")
                .replace("{power}", String.format("%.1f", explosionPower));

        UUID uid = player.getUniqueId();
        BossBar bossBar = this.explosionBossBars.get(uid);
        // First update after hiding creates and shows a new bar; later updates change its text and
        // progress in place.
        if (bossBar == null) {
            Component title = Component.text(bossBarText).color(NamedTextColor.DARK_RED);
            bossBar = BossBar.bossBar(title, progress, BossBar.Color.RED, BossBar.Overlay.PROGRESS);
            player.showBossBar(bossBar);
            this.explosionBossBars.put(uid, bossBar);
        } else {
            bossBar.name(Component.text(bossBarText).color(NamedTextColor.DARK_RED));
            bossBar.progress(progress);
        }
    }

    public void hideBossBar(Player player) {
        UUID uid = player.getUniqueId();
        // Removing the entry first means the next update builds a fresh bar.
        BossBar bossBar = this.explosionBossBars.remove(uid);
        if (bossBar != null) {
            player.hideBossBar(bossBar);
        }
    }

    public void cleanupPlayer(UUID playerId) {
        // The entry is removed even for offline players. The bar is hidden only if the player is
        // still online.
        BossBar bossBar = this.explosionBossBars.remove(playerId);
        if (bossBar != null) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                player.hideBossBar(bossBar);
            }
        }
    }
}
