/*
 * Shows each gliding wearer of the reinforced elytra a boss bar whose fill and title reflect the
 * explosion power their top gliding speed would give. A task repeating every 5 ticks checks every
 * online player. For each one, it asks the tracking manager to update and report that player's
 * maximum gliding speed, then either updates the bar or hides it. Bars are kept in a per-player
 * map: updateBossBar creates and shows one the first time it is needed, and hideBossBar or
 * cleanupPlayer removes the entry and hides the bar.
 */
package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra;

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

public class ReinforcedElytraBossBarManager {
    
    private final DemoraLegendaryWeapons plugin;
    private final ReinforcedElytra reinforcedElytra;
    /**
     * Keyed by player UUID; an entry means the bar was shown to that player and has not yet been
     * removed through this class.
     */
    private final Map<UUID, BossBar> explosionBossBars = new HashMap<>();
    private final ReinforcedElytraTrackingManager trackingManager;
    
    public ReinforcedElytraBossBarManager(DemoraLegendaryWeapons plugin, ReinforcedElytra reinforcedElytra, ReinforcedElytraTrackingManager trackingManager) {
        this.plugin = plugin;
        this.reinforcedElytra = reinforcedElytra;
        this.trackingManager = trackingManager;
        
        startBossBarUpdateTask();
    }
    
    private void startBossBarUpdateTask() {
        // Task để cập nhật boss bar cho người chơi đang bay với Reinforced Elytra
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    ItemStack chestplate = player.getInventory().getChestplate();
                    
                    // Kiểm tra nếu người chơi có Reinforced Elytra và đang bay
                    if (!reinforcedElytra.isReinforcedElytra(chestplate)) {
                        // Runs on every pass for players not wearing the elytra; it does nothing
                        // when no bar is stored for them.
                        hideBossBar(player);
                        continue;
                    }
                    
                    if (!player.isGliding()) {
                        hideBossBar(player);
                        continue;
                    }
                    
                    // Cập nhật max speed từ tracking manager
                    trackingManager.updateMaxGlidingSpeed(player);
                    // Uses the maximum speed kept by the tracking manager, not the player's
                    // current velocity.
                    double maxSpeed = trackingManager.getMaxGlidingSpeed(player.getUniqueId());
                    
                    // Cập nhật boss bar
                    updateBossBar(player, maxSpeed);
                }
            }
        }.runTaskTimer(plugin, 0L, 5L); // Cập nhật mỗi 5 ticks
    }
    
    private void updateBossBar(Player player, double maxSpeed) {
        double minSpeed = reinforcedElytra.getMinTriggerSpeed();
        double maxSpeedConfig = reinforcedElytra.getMaxSpeedForExplosion();
        float minExplosion = reinforcedElytra.getMinExplosionPower();
        float maxExplosion = reinforcedElytra.getMaxExplosionPower();
        
        // Nếu tốc độ quá thấp, ẩn boss bar
        if (maxSpeed < minSpeed) {
            hideBossBar(player);
            return;
        }
        
        // Tính progress từ 0 đến 1
        double speedRange = maxSpeedConfig - minSpeed;
        // Linear position of the speed between min_trigger_speed and max_speed_for_explosion,
        // capped at 1; speeds below the minimum already returned above. With the defaults 0.3 and
        // 3.0, a speed of 1.65 gives 1.35 / 2.7 = 0.5.
        double progress = Math.min(1.0, (maxSpeed - minSpeed) / speedRange);
        
        // Tính sức mạnh vụ nổ hiện tại
        float currentExplosion = (float) (minExplosion + progress * (maxExplosion - minExplosion));
        
        // Cập nhật boss bar
        float bossBarProgress = (float) progress;
        // Power is interpolated the same way: with the defaults 0.5 and 4.0, progress 0.5 gives
        // 0.5 + 0.5 × 3.5 = 2.25, which is put into {power} with one decimal place.
        String bossBarText = plugin.getLanguageManager().getMessage("weapon-messages.reinforced-elytra-boss-bar")
            .replace("{power}", String.format("%.1f", currentExplosion));
        
        UUID uid = player.getUniqueId();
        BossBar bossBar = explosionBossBars.get(uid);
        // On the first pass above the threshold since the last hide, the bar is created and shown
        // before being stored; later passes only change its name and progress.
        if (bossBar == null) {
            Component title = Component.text(bossBarText).color(NamedTextColor.AQUA);
            bossBar = BossBar.bossBar(title, bossBarProgress, BossBar.Color.BLUE, BossBar.Overlay.PROGRESS);
            player.showBossBar(bossBar);
            explosionBossBars.put(uid, bossBar);
        } else {
            Component title = Component.text(bossBarText).color(NamedTextColor.AQUA);
            bossBar.name(title);
            bossBar.progress(bossBarProgress);
        }
    }
    
    public void hideBossBar(Player player) {
        UUID uid = player.getUniqueId();
        BossBar bossBar = explosionBossBars.remove(uid);
        if (bossBar != null) {
            player.hideBossBar(bossBar);
        }
    }
    
    public void cleanupPlayer(UUID playerId) {
        // Takes a UUID so it still works after the player has left; the bar is hidden only if the
        // player is still online.
        BossBar bossBar = explosionBossBars.remove(playerId);
        if (bossBar != null) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                player.hideBossBar(bossBar);
            }
        }
    }
}
