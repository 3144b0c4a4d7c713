/*
 * When an operator joins while the plugin config names no language, waits 40 ticks, then flags the
 * player as needing a choice and shows the language menu.
 */
package dev.demora.demoralegendaryweapons.listeners;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class LanguageSelectionListener implements Listener {
    
    private final DemoraLegendaryWeapons plugin;
    
    public LanguageSelectionListener(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        if (!player.isOp()) {
            return;
        }
        
        // The config is checked once at join, so the menu still appears even if a language is
        // chosen during the delay.
        if (plugin.getLanguageManager().isLanguageNotSet()) {
            new org.bukkit.scheduler.BukkitRunnable() {
                @Override
                public void run() {
                    // The player may have left during the delay; offline players are neither
                    // flagged nor messaged.
                    if (player.isOnline()) {
                        plugin.getLanguageManager().addPlayerNeedingSelection(player.getUniqueId());
                        plugin.getLanguageManager().showLanguageSelection(player);
                    }
                }
            }.runTaskLater(plugin, 40L);
        }
    }
}
