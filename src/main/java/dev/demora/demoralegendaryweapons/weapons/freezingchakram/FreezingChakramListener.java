/*
 * Pairs the freezing chakram in a player's main hand with a companion item in the off-hand, and
 * turns a right-click with both into a throw. The throw spawns an item display. A per-tick task
 * flies it straight out and then homes it back to the thrower, and hits along the way damage and
 * freeze living entities. Slot changes, pickups, drops and inventory events keep the off-hand copy
 * in step with the main hand, stashing whatever the off-hand held and giving it back later. Most
 * state lives in maps keyed by player UUID. The cooldown starts when the chakram is caught, blocks
 * throwing and re-equipping, and ends with a scheduled task that hands the copy back.
 */
package dev.demora.demoralegendaryweapons.weapons.freezingchakram;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;

/**
 * The maps are plain HashMaps, read and written only from these event handlers and from
 * synchronous scheduler tasks.
 */
public class FreezingChakramListener implements Listener {

    private final DemoraLegendaryWeapons plugin;
    private final FreezingChakram chakram;
    /**
     * Time in milliseconds when the player last caught the chakram; an absent entry means no
     * cooldown. Entries are removed only on quit.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * While this is true, equipOffhandChakram returns early, so it must be reset to false whenever
     * the copy leaves the off-hand.
     */
    private final Map<UUID, Boolean> hasOffhandChakram = new HashMap<>();
    /**
     * The display currently in flight for each player. While an entry exists no copy is handed
     * out, and the flight task removes the entry when the flight ends.
     */
    private final Map<UUID, ItemDisplay> thrownChakrams = new HashMap<>();
    /**
     * Scheduler id of each player's pending end-of-cooldown re-equip, kept so that a newer
     * cooldown or a quit can cancel it.
     */
    private final Map<UUID, Integer> cooldownEndTasks = new HashMap<>();
    /**
     * Keyed by the frozen entity's UUID rather than a player's; holds the id of the task that
     * keeps that entity frozen.
     */
    private final Map<UUID, Integer> freezeHoldTasks = new HashMap<>();
    /**
     * The off-hand item that the copy replaced, given back by removeOffhandChakram.
     */
    private final Map<UUID, ItemStack> storedOffhandItems = new HashMap<>();

    public FreezingChakramListener(DemoraLegendaryWeapons plugin, FreezingChakram chakram) {
        this.plugin = plugin;
        this.chakram = chakram;
    }

    /**
     * Leaving the chakram's slot strips the copy at once, while selecting the chakram hands one
     * out.
     */
    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        ItemStack newItem = player.getInventory().getItem(event.getNewSlot());
        ItemStack oldItem = player.getInventory().getItem(event.getPreviousSlot());

        if (chakram.isFreezingChakram(oldItem) && !chakram.isFreezingChakram(newItem)) {
            removeOffhandChakram(player);
        }

        // Equipping waits one tick so it runs after the slot change has taken effect. No copy is
        // given while one is in flight.
        if (chakram.isFreezingChakram(newItem) && !isOnCooldown(player) && !thrownChakrams.containsKey(player.getUniqueId())) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> equipOffhandChakram(player), 1L);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!event.getAction().isRightClick()) return;

        Player player = event.getPlayer();
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();

        if (chakram.isFreezingChakram(mainHand) && chakram.isAdditionalChakram(offHand)) {
            // Cancelling the event stops the default use of the held item, both when the throw
            // goes ahead and when the cooldown refuses it.
            event.setCancelled(true);

            if (isOnCooldown(player)) {
                long remaining = getRemainingCooldown(player);
                // The {time} placeholder gets whole seconds, truncated, so 3.9 s left shows as 3.
                player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.freezing-chakram-cooldown")
                        .replace("{time}", String.valueOf(remaining)));
                return;
            }

            // The off-hand and the flag are cleared before the throw so a fresh copy can be
            // equipped later. The cooldown is not started here; only the thrownChakrams entry
            // blocks re-equipping during the flight.
            player.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
            hasOffhandChakram.put(player.getUniqueId(), false);
            throwChakram(player);
        }
    }

    /**
     * Schedules the same one-tick-later equip as a slot change. It has no effect while the flag
     * says a copy is already in place.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        ItemStack mainHand = player.getInventory().getItemInMainHand();

        if (chakram.isFreezingChakram(mainHand) && !isOnCooldown(player) && !thrownChakrams.containsKey(player.getUniqueId())) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> equipOffhandChakram(player), 1L);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        if (!chakram.isFreezingChakram(player.getInventory().getItemInMainHand())) {
            return;
        }

        // Slot 40 is the off-hand index of the player inventory, so clicking the copy there is
        // refused while the chakram is held.
        if (event.getSlot() == 40 && chakram.isAdditionalChakram(event.getCurrentItem())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        if (!chakram.isFreezingChakram(player.getInventory().getItemInMainHand())) {
            return;
        }

        // Raw slot 45 is the off-hand in the player's own inventory view; any drag touching it is
        // refused while the chakram is held.
        if (event.getRawSlots().contains(45)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDropItem(PlayerDropItemEvent event) {
        ItemStack dropped = event.getItemDrop().getItemStack();

        // Dropping the main chakram strips the copy a tick later, once the drop has left the hand.
        // A dropped copy has its drop cancelled and its item entity removed.
        if (chakram.isFreezingChakram(dropped)) {
            Player player = event.getPlayer();
            Bukkit.getScheduler().runTaskLater(plugin, () -> removeOffhandChakram(player), 1L);
        } else if (chakram.isAdditionalChakram(dropped)) {
            event.setCancelled(true);
            event.getItemDrop().remove();
        }
    }

    @EventHandler
    public void onPickupItem(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        if (!chakram.isFreezingChakram(event.getItem().getItemStack())) return;

        // Waits a tick so the picked-up stack is in the inventory. It equips only if the chakram
        // is then selected, not cooling down and not in flight.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            if (isOnCooldown(player)) return;
            if (thrownChakrams.containsKey(player.getUniqueId())) return;

            ItemStack mainHand = player.getInventory().getItemInMainHand();
            if (!chakram.isFreezingChakram(mainHand)) return;

            equipOffhandChakram(player);
        }, 1L);
    }

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();

        // Swaps are refused while the chakram is in the main hand, or when the item bound for the
        // off-hand is a copy.
        if (chakram.isFreezingChakram(player.getInventory().getItemInMainHand()) ||
                chakram.isAdditionalChakram(event.getOffHandItem())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player)) return;

        Player player = (Player) event.getDamager();
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();

        // Returns whenever a copy is in either hand, which is the normal state while the chakram
        // is held and ready. The melee freeze chance therefore applies only while the copy is
        // gone, such as during a flight or a cooldown.
        if (chakram.isAdditionalChakram(mainHand) || chakram.isAdditionalChakram(offHand)) {
            return;
        }

        if (!chakram.isFreezingChakram(mainHand)) return;

        if (!(event.getEntity() instanceof LivingEntity)) return;

        LivingEntity target = (LivingEntity) event.getEntity();
        // The chance is compared with Math.random() in [0,1). At 0.15, about 15 hits in 100
        // freeze; 0 never does and 1 always does.
        double freezeChance = plugin.getConfig().getDouble("weapons.freezing_chakram.freeze_chance_hit", 0.15);
        if (Math.random() < freezeChance) {
            applyNativeFreeze(target);
            target.getWorld().playSound(target.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.0f, 2.0f);
            target.getWorld().spawnParticle(Particle.SNOWFLAKE, target.getLocation().add(0, 1, 0),
                    20, 0.5, 0.5, 0.5, 0.1);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // removeOffhandChakram runs first so the stashed off-hand item is put back before the
        // player's entries are dropped.
        removeOffhandChakram(player);
        cooldowns.remove(playerId);
        hasOffhandChakram.remove(playerId);

        Integer cooldownTask = cooldownEndTasks.remove(playerId);
        if (cooldownTask != null) {
            Bukkit.getScheduler().cancelTask(cooldownTask);
        }

        // Removing the display makes the flight task find it dead on its next tick and cancel
        // itself.
        ItemDisplay thrown = thrownChakrams.remove(playerId);
        if (thrown != null && !thrown.isDead()) {
            thrown.remove();
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // The freeze task would also stop on its own when it sees the entity dead; this frees the
        // entry at once.
        Integer taskId = freezeHoldTasks.remove(entity.getUniqueId());
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
    }

    /**
     * Returns early when the flag is set. If the off-hand already holds a copy, it only sets the
     * flag. Otherwise any non-air off-hand item is cloned into storedOffhandItems before the copy
     * overwrites it.
     */
    private void equipOffhandChakram(Player player) {
        if (hasOffhandChakram.getOrDefault(player.getUniqueId(), false)) return;

        ItemStack offHand = player.getInventory().getItemInOffHand();

        if (chakram.isAdditionalChakram(offHand)) {
            hasOffhandChakram.put(player.getUniqueId(), true);
            return;
        }

        if (offHand != null && offHand.getType() != Material.AIR) {
            storedOffhandItems.put(player.getUniqueId(), offHand.clone());
        }

        player.getInventory().setItemInOffHand(chakram.createAdditionalChakram());
        hasOffhandChakram.put(player.getUniqueId(), true);
    }

    /**
     * Clears the off-hand only if it holds a copy. The stashed item then goes into an empty
     * off-hand, or into the inventory if something else sits there. The flag is reset last so a
     * later equip can run.
     */
    private void removeOffhandChakram(Player player) {
        UUID playerId = player.getUniqueId();
        ItemStack offHand = player.getInventory().getItemInOffHand();

        if (chakram.isAdditionalChakram(offHand)) {
            player.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
        }

        ItemStack stored = storedOffhandItems.remove(playerId);
        if (stored != null) {
            ItemStack currentOffHand = player.getInventory().getItemInOffHand();
            if (currentOffHand == null || currentOffHand.getType() == Material.AIR) {
                player.getInventory().setItemInOffHand(stored);
            } else {
                player.getInventory().addItem(stored);
            }
        }

        hasOffhandChakram.put(playerId, false);
    }

    // ==================== LANCIO ====================
    private void throwChakram(Player player) {
        // The eye location is both the starting point and the reference for the range check during
        // the outward leg.
        Location eyeLoc = player.getEyeLocation();
        Vector direction = eyeLoc.getDirection().normalize();

        // Entità display per il modello 3D
        ItemDisplay chakramDisplay = (ItemDisplay) player.getWorld().spawnEntity(eyeLoc, EntityType.ITEM_DISPLAY);
        ItemStack displayItem = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta displayMeta = displayItem.getItemMeta();
        if (displayMeta != null) {
            displayMeta.setCustomModelData(13);
            displayItem.setItemMeta(displayMeta);
        }
        chakramDisplay.setItemStack(displayItem);

        // One-tick interpolation and teleport durations smooth the per-tick teleports. If the
        // server lacks these methods, the error is ignored and the display just jumps between
        // positions.
        try {
            chakramDisplay.setInterpolationDelay(0);
            chakramDisplay.setInterpolationDuration(1);
            chakramDisplay.setTeleportDuration(1);
        } catch (NoSuchMethodError e) {
            // metodi non disponibili sul server, ignora
        }

        // Registered before the task starts so every re-equip path sees the chakram as in flight
        // right away.
        thrownChakrams.put(player.getUniqueId(), chakramDisplay);
        player.getWorld().playSound(eyeLoc, Sound.ENTITY_SNOWBALL_THROW, 1.0f, 0.8f);

        // Speeds are in blocks per tick, since each run adds one step of that length. At 1.5, the
        // 28-block outward range takes about 19 ticks.
        double flightSpeed = plugin.getConfig().getDouble("weapons.freezing_chakram.flight_speed", 1.5);
        double returnSpeed = plugin.getConfig().getDouble("weapons.freezing_chakram.return_speed", 1.8);
        double maxFlightDistance = plugin.getConfig().getDouble("weapons.freezing_chakram.max_flight_distance", 28.0);

        // Runs every tick starting with the current one; the fields carry the flight state between
        // runs.
        new BukkitRunnable() {
            private Location currentLoc = eyeLoc.clone();
            private boolean isReturning = false;
            private float rotationAngle = 0;
            private Vector currentDirection = direction.clone();

            @Override
            public void run() {
                // Ends the flight if the display was removed elsewhere, as onQuit does.
                if (chakramDisplay.isDead() || !chakramDisplay.isValid()) {
                    cleanup();
                    return;
                }

                // Gira costantemente
                rotationAngle += 30;

                if (!isReturning) {
                    // The outward direction is fixed at throw time, so this leg is a straight line
                    // with no drop.
                    currentDirection = direction.clone();
                    currentLoc.add(currentDirection.clone().multiply(flightSpeed));
                    chakramDisplay.teleport(currentLoc);

                    applySpinAroundOwnAxis(chakramDisplay, currentDirection, rotationAngle);

                    currentLoc.getWorld().spawnParticle(Particle.SNOWFLAKE, currentLoc, 3,
                            0.2, 0.2, 0.2, 0.01);

                    // The path since the last tick is checked a block at a time, so a wall thinner
                    // than a step turns the chakram too.
                    boolean wallPassed = false;
                    // With speed 1.5, ceil gives 2 and only the point 1 block back is checked.
                    // With 3.5, points 3, 2 and 1 blocks back are checked. At a speed of 1 or less
                    // the loop is skipped and only the current block counts.
                    for (double back = Math.ceil(flightSpeed) - 1; back >= 1; back--) {
                        wallPassed |= !currentLoc.clone().subtract(currentDirection.clone().multiply(back)).getBlock().isPassable();
                    }

                    // The range is compared squared to avoid a square root: 28 becomes 784.
                    if (wallPassed || !currentLoc.getBlock().isPassable() || currentLoc.distanceSquared(eyeLoc) >= maxFlightDistance * maxFlightDistance) {
                        isReturning = true;
                        // Turning around ends this tick; homing starts on the next run.
                        return;
                    }

                    // On the way out, only the first living entity in the 1-block box, other than
                    // the thrower and the display, is hit before the chakram turns back.
                    for (Entity entity : currentLoc.getWorld().getNearbyEntities(currentLoc, 1, 1, 1)) {
                        if (entity instanceof LivingEntity && entity != player && entity != chakramDisplay) {
                            hitTarget((LivingEntity) entity, player);
                            isReturning = true;
                            return;
                        }
                    }
                } else {
                    // A player now in another world can't be reached, so the flight ends.
                    if (player.getWorld() != currentLoc.getWorld()) {
                        cleanup();
                        return;
                    }

                    // Each tick the chakram steers toward a point one block above the player's
                    // feet at returnSpeed, so it follows a moving player. No block check is made
                    // on this leg, so walls don't stop it.
                    Vector returnVector = player.getLocation().add(0, 1, 0)
                            .subtract(currentLoc).toVector().normalize()
                            .multiply(returnSpeed);
                    currentDirection = returnVector.clone().normalize();
                    currentLoc.add(returnVector);
                    chakramDisplay.teleport(currentLoc);

                    applySpinAroundOwnAxis(chakramDisplay, currentDirection, rotationAngle);

                    // Unlike the outward leg, every living entity in range is hit on each tick of
                    // the return, and the flight continues.
                    for (Entity entity : currentLoc.getWorld().getNearbyEntities(currentLoc, 1, 1, 1)) {
                        if (entity instanceof LivingEntity && entity != player && entity != chakramDisplay) {
                            hitTarget((LivingEntity) entity, player);
                        }
                    }

                    // The catch distance is measured to the player's feet, while steering aims one
                    // block higher.
                    if (currentLoc.distance(player.getLocation()) < 1.5) {
                        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.2f);

                        // The cooldown starts on catch, not on throw. If the player is offline,
                        // only the display is removed. The copy only goes into the empty off-hand
                        // of a player still holding the chakram.
                        if (player.isOnline()) {
                            ItemStack offHand = player.getInventory().getItemInOffHand();
                            if (chakram.isFreezingChakram(player.getInventory().getItemInMainHand())
                                    && (offHand == null || offHand.getType() == Material.AIR)) {
                                equipOffhandChakram(player);
                            }
                            setCooldown(player);
                        }
                        cleanup();
                        return;
                    }
                }
            }

            // Dropping the thrownChakrams entry is what allows a copy to be handed out again.
            private void cleanup() {
                if (!chakramDisplay.isDead()) {
                    chakramDisplay.remove();
                }
                thrownChakrams.remove(player.getUniqueId());
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Orienta il display nella direzione di volo e applica una rotazione attorno al suo asse Y locale
     * (left rotation della trasformazione).
     */
    private void applySpinAroundOwnAxis(ItemDisplay display, Vector direction, float angleDegrees) {
        // A near-zero direction has no usable yaw or pitch, so the display is left unchanged.
        if (direction.lengthSquared() <= 0.0001) {
            return;
        }

        // Orientiamo l'entità nella direzione di volo
        Location facing = direction.toLocation(display.getWorld()).setDirection(direction);
        display.setRotation(facing.getYaw(), facing.getPitch());

        // Applichiamo la rotazione Y sull'asse proprio (left rotation)
        Transformation trans = display.getTransformation();
        Quaternionf spin = new Quaternionf().rotateY((float) Math.toRadians(angleDegrees));
        display.setTransformation(new Transformation(trans.getTranslation(), spin, trans.getScale(), trans.getRightRotation()));
    }

    private void hitTarget(LivingEntity target, Player player) {
        // Damage defaults to 8.0 with the player passed as the source, followed by the same freeze
        // as a melee proc.
        double damage = plugin.getConfig().getDouble("weapons.freezing_chakram.throw_damage", 8.0);
        target.damage(damage, player);
        applyNativeFreeze(target);
        target.getWorld().playSound(target.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.0f, 2.0f);
        target.getWorld().spawnParticle(Particle.SNOWFLAKE, target.getLocation().add(0, 1, 0),
                25, 0.5, 0.5, 0.5, 0.1);
    }

    private boolean isOnCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        if (!cooldowns.containsKey(playerId)) return false;

        // Seconds become milliseconds, so 8 becomes 8000. The value is read on each call, so a
        // changed config applies to running cooldowns.
        long cooldownTime = plugin.getConfig().getLong("weapons.freezing_chakram.cooldown_seconds", 8) * 1000;
        long lastUse = cooldowns.get(playerId);
        return System.currentTimeMillis() - lastUse < cooldownTime;
    }

    private long getRemainingCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        if (!cooldowns.containsKey(playerId)) return 0;

        long cooldownTime = plugin.getConfig().getLong("weapons.freezing_chakram.cooldown_seconds", 8) * 1000;
        long lastUse = cooldowns.get(playerId);
        long remaining = cooldownTime - (System.currentTimeMillis() - lastUse);
        // Integer division truncates: 7999 ms left gives 7, and an elapsed cooldown gives 0.
        return Math.max(0, remaining / 1000);
    }

    /**
     * Records the catch time and replaces any pending end task, so only the latest cooldown hands
     * out the copy.
     */
    private void setCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        cooldowns.put(playerId, System.currentTimeMillis());

        Integer existingTask = cooldownEndTasks.remove(playerId);
        if (existingTask != null) {
            Bukkit.getScheduler().cancelTask(existingTask);
        }

        long cooldownSeconds = plugin.getConfig().getLong("weapons.freezing_chakram.cooldown_seconds", 8);
        // At 20 ticks per second, 8 s becomes 160 ticks; 0 or a negative value still waits 1 tick.
        long cooldownTicks = Math.max(1L, cooldownSeconds * 20L);

        int taskId = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            cooldownEndTasks.remove(playerId);

            // The player is looked up again by UUID because the captured one may have left. The
            // copy goes back only if the chakram is held, not in flight, and the off-hand is
            // empty.
            Player onlinePlayer = Bukkit.getPlayer(playerId);
            if (onlinePlayer == null || !onlinePlayer.isOnline()) return;
            if (thrownChakrams.containsKey(playerId)) return;
            if (!chakram.isFreezingChakram(onlinePlayer.getInventory().getItemInMainHand())) return;

            ItemStack offHand = onlinePlayer.getInventory().getItemInOffHand();
            if (offHand == null || offHand.getType() == Material.AIR) {
                equipOffhandChakram(onlinePlayer);
            }
        }, cooldownTicks).getTaskId();

        cooldownEndTasks.put(playerId, taskId);
    }

    private int getFreezeDurationTicks() {
        double seconds = plugin.getConfig().getDouble("weapons.freezing_chakram.freeze_duration_seconds", 5.0);
        // 5.0 s becomes 100 ticks; 0.02 s rounds to 0 and is raised to 1.
        return (int) Math.max(1, Math.round(seconds * 20.0));
    }

    private void applyNativeFreeze(LivingEntity target) {
        int freezeTicks = getFreezeDurationTicks();
        int maxFreezeTicks = target.getMaxFreezeTicks();
        // Raising freeze ticks to the entity's maximum freezes it fully at once; a higher current
        // value is kept.
        target.setFreezeTicks(Math.max(target.getFreezeTicks(), maxFreezeTicks));

        // A new freeze restarts the hold: the previous task for this entity is cancelled, so the
        // duration counts from the latest hit.
        Integer existingTask = freezeHoldTasks.remove(target.getUniqueId());
        if (existingTask != null) {
            Bukkit.getScheduler().cancelTask(existingTask);
        }

        // Each tick, the task pushes freeze ticks back up to the maximum, until lived reaches
        // freezeTicks or the entity is gone.
        int taskId = new BukkitRunnable() {
            private int lived = 0;

            @Override
            public void run() {
                if (!target.isValid() || target.isDead()) {
                    freezeHoldTasks.remove(target.getUniqueId());
                    cancel();
                    return;
                }
                if (lived >= freezeTicks) {
                    freezeHoldTasks.remove(target.getUniqueId());
                    cancel();
                    return;
                }
                target.setFreezeTicks(Math.max(target.getFreezeTicks(), maxFreezeTicks));
                lived++;
            }
        }.runTaskTimer(plugin, 0L, 1L).getTaskId();

        freezeHoldTasks.put(target.getUniqueId(), taskId);
        // Amplifiers are zero-based, so 4 is Slowness V and 2 is Mining Fatigue III. Both last
        // freezeTicks and are ambient with particles shown.
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, freezeTicks, 4, true, true));
        target.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, freezeTicks, 2, true, true));
    }

    /**
     * Works like getRemainingCooldown but is keyed by UUID, for callers outside this listener,
     * with the same truncation to whole seconds.
     */
    public long getRemainingCooldownSeconds(UUID playerId) {
        if (!cooldowns.containsKey(playerId)) return 0;
        long cooldownTime = plugin.getConfig().getLong("weapons.freezing_chakram.cooldown_seconds", 8) * 1000;
        long lastUse = cooldowns.get(playerId);
        long remaining = cooldownTime - (System.currentTimeMillis() - lastUse);
        return Math.max(0, remaining / 1000);
    }
}
