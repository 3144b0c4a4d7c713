/*
 * Turns the tagged bow into a trident: right-click starts item use, the vanilla arrow shot is
 * cancelled, and releasing the item either throws a flying ItemDisplay while standing or launches
 * the player forward while sneaking, each gated by its own cooldown in PoseidonTrident. A per-tick
 * task moves the thrown display, deals throw damage and lightning to the first living entity it
 * meets or stops at a solid block, then flies it back to its owner. Main-hand melee hits have
 * their damage replaced by the configured melee value, except while throwHitInProgress marks a
 * throw hit. A repeating task grants Dolphin's Grace to holders, and quitting removes any display
 * still in flight.
 */
package dev.demora.demoralegendaryweapons.weapons.poseidontrident;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import io.papermc.paper.event.player.PlayerStopUsingItemEvent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;

public class PoseidonTridentListener implements Listener {
    /**
     * Used both as the length of the velocity added by the dash and as the strength passed to the
     * vanilla spin attack.
     */
    private static final float RIPTIDE_STRENGTH = 8.0f;
    /**
     * 20 ticks is one second at the normal tick rate.
     */
    private static final int RIPTIDE_SPIN_TICKS = 20;

    private final DemoraLegendaryWeapons plugin;
    private final PoseidonTrident poseidonTrident;
    /**
     * At most one display per player; entries are removed by the flight task's cleanup or on quit.
     */
    private final Map<UUID, ItemDisplay> thrownTridents;
    /**
     * These three handles are looked up on the first successful reflective call and reused
     * afterwards.
     */
    private Method getHandleMethod;
    private Method asNmsCopyMethod;
    private Method startAutoSpinAttackMethod;
    /**
     * Ensures a failed spin-attack lookup is logged only once.
     */
    private boolean nmsUnavailableWarned = false;
    /**
     * Set while a thrown trident deals its damage, so the melee handler leaves that damage as it is.
     */
    private boolean throwHitInProgress = false;

    public PoseidonTridentListener(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.poseidonTrident = new PoseidonTrident(plugin);
        this.thrownTridents = new HashMap<>();
        // The Dolphin's Grace runnable starts at construction and is never cancelled in this
        // class.
        startDolphinGraceTask();
    }

    public PoseidonTrident getPoseidonTrident() {
        return poseidonTrident;
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player)) return;

        Player attacker = (Player) event.getDamager();
        ItemStack weapon = attacker.getInventory().getItemInMainHand();

        if (!poseidonTrident.isPoseidonTrident(weapon)) return;
        if (!(event.getEntity() instanceof LivingEntity)) return;
        // A throw hit calls damage() with the player as source, which fires this event while the
        // flag is set; without this check the throw damage would be replaced by melee damage.
        if (throwHitInProgress) return;

        // Replaces whatever damage vanilla computed, for example any bow-melee value becomes 11.0
        // with the default config.
        event.setDamage(poseidonTrident.getMeleeDamage());
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Left-clicks are ignored here; only right-clicks start use.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (!poseidonTrident.isPoseidonTrident(item)) return;

        EquipmentSlot hand = event.getHand();
        // The event can carry no hand, and startUsingItem needs one.
        if (hand == null) return;

        // Запускаем использование предмета вручную, чтобы при отпускании сработал PlayerStopUsingItemEvent.
        player.startUsingItem(hand);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityShootBow(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        if (!poseidonTrident.isPoseidonTrident(event.getBow())) return;
        // HIGHEST runs after lower priorities, so the shot stays cancelled even if an earlier
        // handler let it through; no arrow is ever fired.
        event.setCancelled(true);
    }

    @EventHandler
    public void onPlayerStopUsingItem(PlayerStopUsingItemEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (!poseidonTrident.isPoseidonTrident(item)) return;

        // Ends the use state before either ability runs.
        player.clearActiveItem();

        // Releasing while standing throws; releasing while sneaking dashes.
        if (!player.isSneaking()) {
            if (poseidonTrident.isOnThrowCooldown(player.getUniqueId())) {
                long remaining = poseidonTrident.getRemainingThrowCooldown(player.getUniqueId());
                player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.poseidon-trident-throw-cooldown")
                        .replace("{time}", String.valueOf(remaining)));
                return;
            }

            throwTrident(player);
            return;
        }

        if (poseidonTrident.isOnRiptideCooldown(player.getUniqueId())) {
            long remaining = poseidonTrident.getRemainingRiptideCooldown(player.getUniqueId());
            player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.poseidon-trident-riptide-cooldown")
                    .replace("{time}", String.valueOf(remaining)));
            return;
        }

        // The cooldown starts before the dash, so it begins even if the spin animation fails.
        poseidonTrident.setRiptideCooldown(player.getUniqueId());
        simulateRiptide(player);
    }

    private void throwTrident(Player player) {
        // The cooldown starts at the throw, not when the trident comes back.
        poseidonTrident.setThrowCooldown(player.getUniqueId());

        Location eyeLoc = player.getEyeLocation();
        // Normalized so that speed below moves exactly 1.8 blocks per tick.
        Vector direction = eyeLoc.getDirection().normalize();

        ItemDisplay tridentDisplay = (ItemDisplay) player.getWorld().spawnEntity(eyeLoc, EntityType.ITEM_DISPLAY);
        // A plain bow with model data 8 but no tag is shown, so the flying copy is never
        // recognized as the weapon.
        ItemStack displayItem = new ItemStack(Material.BOW);
        ItemMeta displayMeta = displayItem.getItemMeta();
        if (displayMeta != null) {
            displayMeta.setCustomModelData(8);
            displayItem.setItemMeta(displayMeta);
        }
        tridentDisplay.setItemStack(displayItem);

        thrownTridents.put(player.getUniqueId(), tridentDisplay);

        player.getWorld().playSound(eyeLoc, Sound.ITEM_TRIDENT_THROW, 1.0f, 1.0f);

        float rotationX = 90.0f;
        float rotationY = 0.0f;
        float rotationZ = 0.0f;
        setStableRotation(tridentDisplay, rotationX, rotationY, rotationZ);

        new BukkitRunnable() {
            private Location currentLoc = eyeLoc.clone();
            private int ticks = 0;
            // Caps the whole flight, outward and return, at 100 ticks, about five seconds at 20
            // ticks per second.
            private final int maxTicks = 100;
            private final double speed = 1.8;
            private boolean returning = false;

            @Override
            public void run() {
                // A display removed elsewhere, for example on quit, ends the task on the next
                // tick.
                if (ticks >= maxTicks || tridentDisplay.isDead() || !tridentDisplay.isValid()) {
                    cleanup();
                    return;
                }

                if (!returning) {
                    currentLoc.add(direction.clone().multiply(speed));
                    tridentDisplay.teleport(currentLoc);
                    setStableRotation(tridentDisplay, rotationX, rotationY, rotationZ);

                    currentLoc.getWorld().spawnParticle(Particle.BUBBLE, currentLoc, 3, 0.1, 0.1, 0.1, 0.01);

                    for (Entity entity : currentLoc.getWorld().getNearbyEntities(currentLoc, 1, 1, 1)) {
                        if (entity instanceof LivingEntity && entity != player && entity != tridentDisplay) {
                            LivingEntity target = (LivingEntity) entity;

                            double damage = poseidonTrident.getThrowDamage();
                            // Resets invulnerability frames so the hit lands even on a target that
                            // was just hurt.
                            target.setNoDamageTicks(0);
                            // The flag brackets the damage call because the damage event fires
                            // during it and is read by onEntityDamageByEntity.
                            throwHitInProgress = true;
                            target.damage(damage, player);
                            throwHitInProgress = false;

                            entity.getWorld().strikeLightning(entity.getLocation());
                            entity.getWorld().playSound(entity.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, 1.0f);

                            // Breaking after the first target means a throw hits one entity at
                            // most.
                            returning = true;
                            break;
                        }
                    }

                    // Once returning, later ticks skip hit checks, so the return trip deals no
                    // damage. The path since the last tick is checked a block at a time, nearest
                    // first, so a wall thinner than a step stops the trident too.
                    for (double back = Math.ceil(speed) - 1; back >= 0; back--) {
                        // With speed 1.8, back takes 1 and then 0, sampling the block one step
                        // behind the new position before the new position itself.
                        Location sample = currentLoc.clone().subtract(direction.clone().multiply(back));
                        // Non-solid blocks such as water or tall grass don't stop the trident.
                        if (!sample.getBlock().getType().isAir() && sample.getBlock().getType().isSolid()) {
                            sample.getWorld().strikeLightning(sample);
                            sample.getWorld().playSound(sample, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, 1.0f);

                            returning = true;
                            break;
                        }
                    }
                } else {
                    // A player now in another world can't be reached, so the return ends.
                    if (player.getWorld() != currentLoc.getWorld()) {
                        cleanup();
                        return;
                    }

                    // Aims at a point one block above the player's feet and moves 1.6 blocks per
                    // tick, slightly slower than the outward 1.8.
                    Vector returnDirection = player.getLocation().add(0, 1, 0).subtract(currentLoc).toVector().normalize();
                    currentLoc.add(returnDirection.multiply(1.6));
                    tridentDisplay.teleport(currentLoc);
                    setStableRotation(tridentDisplay, rotationX, rotationY, rotationZ);

                    // Distance is measured to the feet, so arrival counts within two blocks of
                    // them.
                    if (currentLoc.distance(player.getLocation()) < 2.0) {
                        player.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.0f, 1.0f);
                        cleanup();
                        return;
                    }
                }

                // Counted in both phases, so the return trip uses the same 100-tick limit.
                ticks++;
            }

            // Every exit path goes through here: it removes the display and the map entry and
            // stops the timer.
            private void cleanup() {
                if (!tridentDisplay.isDead()) {
                    tridentDisplay.remove();
                }
                thrownTridents.remove(player.getUniqueId());
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Builds the look vector from yaw and pitch; yaw 0 and pitch 0 give (0, 0, 1), and pitch -90
     * (looking up) gives (0, 1, 0). No water or rain check is made, so the dash works on dry land.
     */
    private void simulateRiptide(Player player) {
        float yaw = player.getLocation().getYaw();
        float pitch = player.getLocation().getPitch();

        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);

        double dx = -Math.sin(yawRad) * Math.cos(pitchRad);
        double dy = -Math.sin(pitchRad);
        double dz = Math.cos(yawRad) * Math.cos(pitchRad);

        // The length is 1 in theory; dividing by it scales the vector to exactly RIPTIDE_STRENGTH
        // despite rounding.
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        dx *= RIPTIDE_STRENGTH / len;
        dy *= RIPTIDE_STRENGTH / len;
        dz *= RIPTIDE_STRENGTH / len;

        // The push is added to the current velocity rather than replacing it.
        player.setVelocity(player.getVelocity().add(new Vector(dx, dy, dz)));
        triggerAutoSpinAttack(player);
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, SoundCategory.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * Looks up the server player's startAutoSpinAttack(int, float, ItemStack) through the player's
     * getHandle and CraftItemStack.asNMSCopy. While the lookup keeps failing,
     * startAutoSpinAttackMethod stays null and each call retries it. The velocity has already been
     * applied by then, so on failure the dash still happens without the spin animation.
     */
    private void triggerAutoSpinAttack(Player player) {
        try {
            if (startAutoSpinAttackMethod == null) {
                getHandleMethod = player.getClass().getMethod("getHandle");
                Class<?> craftItemStackClass = Class.forName("org.bukkit.craftbukkit.inventory.CraftItemStack");
                Class<?> nmsItemStackClass = Class.forName("net.minecraft.world.item.ItemStack");
                asNmsCopyMethod = craftItemStackClass.getMethod("asNMSCopy", ItemStack.class);

                Object handle = getHandleMethod.invoke(player);
                startAutoSpinAttackMethod = handle.getClass().getMethod("startAutoSpinAttack", int.class, float.class, nmsItemStackClass);
            }

            Object handle = getHandleMethod.invoke(player);
            // Passes a converted copy of the main-hand item as the spin attack's item.
            Object nmsStack = asNmsCopyMethod.invoke(null, player.getInventory().getItemInMainHand());
            startAutoSpinAttackMethod.invoke(
                    handle,
                    RIPTIDE_SPIN_TICKS,
                    RIPTIDE_STRENGTH,
                    nmsStack
            );
        } catch (ReflectiveOperationException ex) {
            if (!nmsUnavailableWarned) {
                nmsUnavailableWarned = true;
                plugin.getLogger().warning("[PoseidonTrident] Не удалось вызвать ванильный startAutoSpinAttack, рывок будет работать без анимации кручения: " + ex);
            }
        }
    }

    /**
     * Builds the left rotation from X, then Y, then Z angles in degrees while keeping translation,
     * scale and right rotation; (90, 0, 0) gives a quarter turn about X.
     */
    private void setStableRotation(ItemDisplay display, float x, float y, float z) {
        Transformation transformation = display.getTransformation();
        Quaternionf rotation = new Quaternionf();
        rotation.rotateX((float) Math.toRadians(x));
        rotation.rotateY((float) Math.toRadians(y));
        rotation.rotateZ((float) Math.toRadians(z));
        display.setTransformation(new Transformation(transformation.getTranslation(), rotation, transformation.getScale(), transformation.getRightRotation()));
    }

    /**
     * Every 20 ticks, anyone holding the trident in either hand gets Dolphin's Grace at amplifier
     * 2 for 40 ticks. The effect is refreshed before it runs out and ends about two seconds after
     * the item leaves both hands. It is ambient and shows no particles or icon.
     */
    private void startDolphinGraceTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    ItemStack mainHand = player.getInventory().getItemInMainHand();
                    ItemStack offHand = player.getInventory().getItemInOffHand();

                    boolean hasTrident = poseidonTrident.isPoseidonTrident(mainHand) || poseidonTrident.isPoseidonTrident(offHand);

                    if (hasTrident) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 40, 2, true, false, false));
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // After removal the flight task finds the display dead on its next tick and cancels itself
        // through cleanup.
        ItemDisplay thrownTrident = thrownTridents.remove(playerId);
        if (thrownTrident != null && !thrownTrident.isDead()) {
            thrownTrident.remove();
        }
    }
}
