package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.rework;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FireworkExplodeEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listener for Rework Elytra events.
 * Handles all events related to the Rework Elytra functionality.
 * This is a thin coordinator that delegates to specialized managers.
 */
public class ReworkElytraListener implements Listener {

    private final DemoraLegendaryWeapons plugin;
    private final ReworkElytra reworkElytra;

    // Specialized managers
    private final ReworkElytraTrackingManager trackingManager;
    private final ReworkElytraExplosionManager explosionManager;
    private final ReworkElytraBoostManager boostManager;
    private final ReworkElytraBossBarManager bossBarManager;
    private final ReworkElytraInventoryManager inventoryManager;

    public ReworkElytraListener(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        // Each listener builds its own ReworkElytra, and every manager below shares this one
        // instance.
        this.reworkElytra = new ReworkElytra(plugin);

        // Initialize managers
        this.explosionManager = new ReworkElytraExplosionManager(plugin, reworkElytra);
        // The boss bar manager needs the tracking manager, so tracking starts with null and gets
        // the reference below. The tracking task checks for null before using it.
        this.trackingManager = new ReworkElytraTrackingManager(plugin, reworkElytra, explosionManager, null);
        this.boostManager = new ReworkElytraBoostManager(plugin, reworkElytra);
        this.inventoryManager = new ReworkElytraInventoryManager(plugin, reworkElytra);
        this.bossBarManager = new ReworkElytraBossBarManager(plugin, reworkElytra, trackingManager);

        // Wire up the boss bar manager to the tracking manager
        trackingManager.setBossBarManager(bossBarManager);
    }

    /**
     * Public getter for the ReworkElytra instance.
     */
    public ReworkElytra getReworkElytra() {
        return reworkElytra;
    }

    /**
     * Handles explosion damage prevention and fall damage.
     */
    @EventHandler
    public void onExplosionDamageToSelf(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        ItemStack chestplate = player.getInventory().getChestplate();
        if (!reworkElytra.isReworkElytra(chestplate)) return;

        // Fall damage is cancelled whenever the elytra is worn, gliding or not. This return means
        // immunity is not checked for falls.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            event.setCancelled(true);
            return;
        }

        if (explosionManager.isImmuneToLandingExplosion(player.getUniqueId())) {
            // Only ENTITY_EXPLOSION is cancelled during the immunity window. Other damage,
            // including BLOCK_EXPLOSION, still applies.
            if (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Handles boost activation via sneak while gliding.
     */
    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        // This reacts only to pressing sneak, not to releasing it.
        if (!event.isSneaking()) return;

        Player player = event.getPlayer();
        if (!player.isGliding()) return;

        ItemStack chestplate = player.getInventory().getChestplate();
        if (!reworkElytra.isReworkElytra(chestplate)) return;

        boostManager.activateBoost(player);
    }

    /**
     * Cancels real firework explosions when using Rework Elytra (no explosion, just cancel).
     */
    @EventHandler
    public void onFireworkExplode(FireworkExplodeEvent event) {
        Firework firework = event.getEntity();

        // Fireworks without a player shooter are left alone.
        if (!(firework.getShooter() instanceof Player player)) return;

        ItemStack chestplate = player.getInventory().getChestplate();
        // Both conditions are read when the firework explodes, not when it was launched.
        if (reworkElytra.isReworkElytra(chestplate) && player.isGliding()) {
            // Cancel the explosion entirely - no damage, no radius, just remove
            event.setCancelled(true);
            firework.remove();
        }
    }

    /**
     * Prevents launching firework rockets when gliding with Rework Elytra.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        if (!player.isGliding()) return;

        ItemStack chestplate = player.getInventory().getChestplate();
        if (!reworkElytra.isReworkElytra(chestplate)) return;

        ItemStack item = event.getItem();
        // getItem is null when the player interacts with an empty hand.
        if (item == null || item.getType() != Material.FIREWORK_ROCKET) return;

        // Cancel the interaction to prevent firework launch
        event.setCancelled(true);
        player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.rework-elytra-no-fireworks"));
    }

    /**
     * Prevents mixing Rework Elytra and normal Elytra.
     * Also removes normal Elytras from storage when Rework Elytra is equipped or shift-clicked.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack cursor = event.getCursor();
        ItemStack currentItem = event.getCurrentItem();

        // Handle shift-clicks
        if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            // Only ELYTRA items are handled here, and reinforced elytras are exempt from the
            // conflict check.
            if (currentItem != null && currentItem.getType() == Material.ELYTRA) {
                if (reworkElytra.isReworkElytra(currentItem)) {
                    // Moving a Rework Elytra is never blocked. Normal elytras are removed
                    // afterwards by the scheduled task.
                    inventoryManager.scheduleRemoveNormalElytra(player);
                } else if (!plugin.getReinforcedElytra().isReinforcedElytra(currentItem)) {
                    if (inventoryManager.playerHasReworkElytra(player)) {
                        event.setCancelled(true);
                        player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.rework-elytra-conflict"));
                    }
                }
            }
            // Shift-clicks end here so they never reach the armor-slot checks below.
            return;
        }

        // Handle equipping to ARMOR slot
        if (event.getSlotType() != InventoryType.SlotType.ARMOR) return;
        if (cursor == null || cursor.getType() == Material.AIR) return;
        if (cursor.getType() != Material.ELYTRA) return;

        if (reworkElytra.isReworkElytra(cursor)) {
            inventoryManager.scheduleRemoveNormalElytra(player);
        } else if (!plugin.getReinforcedElytra().isReinforcedElytra(cursor)) {
            if (inventoryManager.playerHasReworkElytra(player)) {
                event.setCancelled(true);
                player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.rework-elytra-conflict"));
            }
        }
    }

    /**
     * Handles item pickup to immediately remove normal Elytras when Rework Elytra is picked up.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPickupItem(EntityPickupItemEvent event) {
        // The pickup itself is never cancelled. A normal elytra enters the inventory and the
        // scheduled removal takes it out afterwards.
        if (!(event.getEntity() instanceof Player player)) return;

        ItemStack pickedUp = event.getItem().getItemStack();
        if (pickedUp.getType() != Material.ELYTRA) return;

        boolean isPickedUpRework = reworkElytra.isReworkElytra(pickedUp);
        // Reinforced elytras count as neither kind, so picking one up triggers nothing.
        boolean isPickedUpNormal = !isPickedUpRework && !plugin.getReinforcedElytra().isReinforcedElytra(pickedUp);

        // Case 1: A NORMAL Elytra is picked up, but player already has a Rework Elytra
        if (isPickedUpNormal) {
            ItemStack chestplate = player.getInventory().getChestplate();
            // Both the chestplate slot and the inventory are checked.
            boolean playerHasReworkElytra = reworkElytra.isReworkElytra(chestplate) || inventoryManager.playerHasReworkElytra(player);

            if (playerHasReworkElytra) {
                inventoryManager.scheduleRemoveNormalElytra(player);
                return;
            }
        }

        // Case 2: A REWORK Elytra is picked up, but player already has a NORMAL Elytra
        if (isPickedUpRework) {
            ItemStack chestplate = player.getInventory().getChestplate();
            boolean playerWearingNormal = chestplate != null &&
                    chestplate.getType() == Material.ELYTRA &&
                    !reworkElytra.isReworkElytra(chestplate) &&
                    !plugin.getReinforcedElytra().isReinforcedElytra(chestplate);

            boolean playerHasNormalInStorage = inventoryManager.hasNormalElytraInStorage(player);

            if (playerWearingNormal || playerHasNormalInStorage) {
                inventoryManager.scheduleRemoveNormalElytra(player);
            }
        }
    }

    /**
     * Cleans up resources when a player quits.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Clearing per-player state in these managers means a rejoining player starts with fresh
        // glide, boost, boss bar and immunity state.
        UUID uuid = player.getUniqueId();

        // Clean up all managers
        trackingManager.cleanupPlayer(uuid);
        explosionManager.cleanupPlayer(uuid);
        boostManager.cleanupPlayer(uuid);
        bossBarManager.cleanupPlayer(uuid);
        reworkElytra.removePlayerData(uuid);
    }
}
