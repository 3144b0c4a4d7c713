/*
 * Connects player events to the LichStaff instance it owns. A right-click with the staff in the
 * main hand goes through canShoot and shoot, with a short per-player lock against repeated fires.
 * While the staff is held, a repeating task per player turns water under the player into ice and
 * lava into obsidian. startIceWalking always cancels any earlier task first, so iceWalkingTasks
 * keeps at most one task per player. Hotbar changes, hotbar clicks, drops, joins and quits start
 * or stop that task.
 */
package dev.demora.demoralegendaryweapons.weapons.lichstaff;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class LichStaffListener implements Listener {

    private final DemoraLegendaryWeapons plugin;
    private final LichStaff lichStaff;
    /**
     * One repeating ice-walking task per player UUID. A task removes its own entry when it ends
     * itself.
     */
    private final Map<UUID, BukkitRunnable> iceWalkingTasks;
    /**
     * Players within five ticks of a shot; their right-clicks are ignored until the entry is
     * removed.
     */
    private final Set<UUID> shootingPlayers;

    public LichStaffListener(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.lichStaff = new LichStaff(plugin);
        this.iceWalkingTasks = new HashMap<>();
        this.shootingPlayers = new HashSet<>();
    }

    public LichStaff getLichStaff() {
        return lichStaff;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (!lichStaff.isLichStaff(item)) {
            return;
        }

        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // Every right-click with the staff is cancelled, even when no shot follows, so the
            // item's own right-click action does not happen.
            event.setCancelled(true);

            if (shootingPlayers.contains(player.getUniqueId())) {
                return;
            }

            if (!lichStaff.canShoot(player)) {
                // Cooldown is reported first; if there is no cooldown, the failure is put down to
                // empty ammo.
                if (lichStaff.isOnCooldown(player)) {
                    long remaining = lichStaff.getRemainingCooldown(player);
                    player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.lich-staff-cooldown")
                            .replace("{time}", String.valueOf(remaining)));
                } else {
                    player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.lich-staff-no-ammo"));
                }
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 0.8f);
                return;
            }

            // The lock is taken before shoot and released five ticks later, a quarter second at 20
            // ticks per second. The quit handler also clears it.
            shootingPlayers.add(player.getUniqueId());
            lichStaff.shoot(player);

            new BukkitRunnable() {
                @Override
                public void run() {
                    shootingPlayers.remove(player.getUniqueId());
                }
            }.runTaskLater(plugin, 5L);
        }
    }

    @EventHandler
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        ItemStack newItem = player.getInventory().getItem(event.getNewSlot());

        // Any running task ends on a slot change, and a fresh one starts only if the new slot
        // holds the staff.
        stopIceWalking(player);

        if (lichStaff.isLichStaff(newItem)) {
            startIceWalking(player);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();

        // Only clicks on a hotbar slot that currently holds the staff are followed up.
        if (event.getSlotType() == InventoryType.SlotType.QUICKBAR && lichStaff.isLichStaff(item)) {
            // Deferred one tick so the main-hand check reads the inventory after the click has
            // been applied.
            new BukkitRunnable() {
                @Override
                public void run() {
                    ItemStack heldItem = player.getInventory().getItemInMainHand();
                    if (lichStaff.isLichStaff(heldItem)) {
                        startIceWalking(player);
                    } else {
                        stopIceWalking(player);
                    }
                }
            }.runTaskLater(plugin, 1L);
        }
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (lichStaff.isLichStaff(event.getItemDrop().getItemStack())) {
            stopIceWalking(player);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Waits 20 ticks before reading the hand and skips a player who has left in the meantime.
        // A held staff with zero ammo and no active cooldown is refilled before ice walking
        // starts.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline()) {
                    return;
                }

                ItemStack heldItem = player.getInventory().getItemInMainHand();
                if (lichStaff.isLichStaff(heldItem)) {
                    int ammo = lichStaff.getAmmo(player);
                    if (ammo == 0 && !lichStaff.isOnCooldown(player)) {
                        lichStaff.reloadAmmo(player);
                    }
                    startIceWalking(player);
                }
            }
        }.runTaskLater(plugin, 20L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        stopIceWalking(player);
        shootingPlayers.remove(player.getUniqueId());
    }

    private void startIceWalking(Player player) {
        // Cancels any earlier task so a player never has two running at once.
        stopIceWalking(player);

        BukkitRunnable task = new BukkitRunnable() {
            private int runCount = 0;

            @Override
            public void run() {
                ItemStack heldItem = player.getInventory().getItemInMainHand();
                // The task ends itself once the staff leaves the main hand or the player goes
                // offline, and it removes its own map entry.
                if (!lichStaff.isLichStaff(heldItem) || !player.isOnline()) {
                    iceWalkingTasks.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                Location playerLoc = player.getLocation();
                int playerX = playerLoc.getBlockX();
                int playerY = (int) Math.floor(playerLoc.getY()) - 1; // Уровень земли
                int playerZ = playerLoc.getBlockZ();

                int radius = 3; // Радиус 3 блока

                // Spawns one particle every fourth run; with a 5-tick period, that is once every
                // 20 ticks.
                if (runCount % 4 == 0) {
                    Location particleLoc = playerLoc.clone().add(0, 1, 0);
                    playerLoc.getWorld().spawnParticle(
                            Particle.SNOWFLAKE,
                            particleLoc,
                            1,
                            0.1, 0.2, 0.1,
                            0.01
                    );
                }
                runCount++;

                // Превращаем воду в лед, а лаву в обсидиан (радиус 3 блока)
                for (int x = playerX - radius; x <= playerX + radius; x++) {
                    for (int z = playerZ - radius; z <= playerZ + radius; z++) {
                        // Keeps a circle in the x-z plane on that single layer. Example: offset
                        // (2,2) is about 2.83 away and may change; (3,1) is about 3.16 away and is
                        // skipped.
                        double distance = Math.sqrt(Math.pow(x - playerX, 2) + Math.pow(z - playerZ, 2));

                        if (distance <= radius) {
                            Block block = playerLoc.getWorld().getBlockAt(x, playerY, z);

                            // The region check runs for every block in the circle, before its
                            // material is read.
                            if (plugin.isRegionProtected(block.getLocation())) {
                                continue;
                            }

                            Material type = block.getType();

                            if (type == Material.WATER) {
                                block.setType(Material.ICE);
                            } else if (type == Material.LAVA) {
                                block.setType(Material.OBSIDIAN);
                            }
                        }
                    }
                }
            }
        };

        iceWalkingTasks.put(player.getUniqueId(), task);
        // Starts at once and repeats every 5 ticks.
        task.runTaskTimer(plugin, 0L, 5L);
    }

    private void stopIceWalking(Player player) {
        // Taking the task out of the map while cancelling it means a stopped task leaves no entry
        // behind. A missing entry is simply ignored.
        BukkitRunnable task = iceWalkingTasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
    }
}
