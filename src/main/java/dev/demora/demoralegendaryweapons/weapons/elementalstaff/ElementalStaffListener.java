/*
 * Implements a throwable elemental staff for a Paper server. Left-click with the staff cycles the
 * selected element, right-click throws that element as a small ItemDisplay sphere, and left-click
 * without the staff bats away a nearby sphere. Two repeating tasks are started in the constructor
 * and run every tick: one moves projectiles, checks collisions and detonates them into per-element
 * area effects; the other keeps orbiting sphere displays around each staff holder, one per element
 * that is off cooldown. Per-player state lives in UUID-keyed maps (orb slots, per-element cooldown
 * ends, a shared throw cooldown) and is cleared when the player quits. The element index chooses
 * the trail color, the trail particles and the detonation effect; the handlers here recognise
 * indices 0 to 4.
 */
package dev.demora.demoralegendaryweapons.weapons.elementalstaff;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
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
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class ElementalStaffListener implements Listener {

    private final DemoraLegendaryWeapons plugin;
    private final ElementalStaff elementalStaff;

    /**
     * One display slot per element for each player holding the staff. A null or invalid slot means
     * that element's orb is not shown, for example while its cooldown runs.
     */
    private final Map<UUID, ItemDisplay[]> orbs = new HashMap<>();
    /**
     * Per-player wall-clock end times in milliseconds, indexed by element. A freshly allocated
     * array is all zeros, and the current time always exceeds zero, so every element starts ready.
     */
    private final Map<UUID, long[]> cooldownEnds = new HashMap<>();
    /**
     * One end time per player, set by every successful throw. It blocks the next throw of any
     * element until it passes, independently of the per-element cooldowns.
     */
    private final Map<UUID, Long> switchCooldownEnds = new HashMap<>();
    /**
     * Spheres currently in flight. Throws append to this list, deflects mutate entries, and the
     * projectile task is the only code that removes them, which it does through its iterator.
     */
    private final List<Projectile> projectiles = new ArrayList<>();
    /**
     * Tick counter advanced only by the orbit task. It drives the orbit angle, the bob, the orb
     * spin and the once-per-second action bar refresh.
     */
    private long ticks = 0L;

    public ElementalStaffListener(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.elementalStaff = new ElementalStaff(plugin);
        startOrbitTask();
        startProjectileTask();
    }

    public ElementalStaff getElementalStaff() {
        return elementalStaff;
    }

    /**
     * Giving the staff by chat keyword: the plain-text serializer strips formatting, so a styled
     * "admr" still matches, and trim ignores surrounding spaces.
     */
    @EventHandler
    public void onChat(AsyncChatEvent event) {
        String raw = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();
        if (!raw.equalsIgnoreCase("admr")) return;
        // Cancelling happens for every sender, so the keyword never shows in chat, even for
        // non-ops who then receive nothing.
        event.setCancelled(true);
        Player player = event.getPlayer();
        // AsyncChatEvent fires off the main thread, so the op check and the inventory change are
        // moved onto the server thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOp()) return;
            player.getInventory().addItem(elementalStaff.createElementalStaff());
        });
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Interact events can fire once per hand. Ignoring the off-hand call keeps one click from
        // cycling or throwing twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        Action action = event.getAction();
        boolean holding = elementalStaff.isElementalStaff(player.getInventory().getItemInMainHand());

        // Any left click returns here. With the staff it cycles the element and shows the new
        // name; without the staff it tries a deflect.
        if (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {
            if (holding) {
                event.setCancelled(true);
                int next = elementalStaff.cycleElement(player.getInventory().getItemInMainHand());
                player.sendActionBar(LegacyComponentSerializer.legacySection()
                        .deserialize(elementalStaff.getElementName(next)));
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.4f);
            } else {
                tryDeflect(player);
            }
            return;
        }

        // Right clicks only act while the staff is held. The element to throw is read back from
        // the held item each time.
        if ((action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) && holding) {
            event.setCancelled(true);
            int element = elementalStaff.getElementIndex(player.getInventory().getItemInMainHand());
            throwElement(player, element);
        }
    }

    // ---------------- Бросок / отражение ----------------

    private void throwElement(Player player, int element) {
        // Elements rejected by isImplemented only produce a notice and start no cooldown.
        if (!elementalStaff.isImplemented(element)) {
            player.sendActionBar(LegacyComponentSerializer.legacySection()
                    .deserialize("§7Эта стихия ещё не реализована"));
            return;
        }
        // The element cooldown is checked before the throw cooldown, so when both apply the player
        // sees the element's remaining time.
        if (isOnCooldown(player, element)) {
            long rem = getRemainingCooldown(player, element);
            // The remaining time is shown in whole seconds rounded up; for example, 1200 ms left
            // shows as 2.
            player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(
                    elementalStaff.getElementName(element) + " §7— откат " + rem + "с"));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.6f);
            return;
        }
        if (isOnSwitchCooldown(player)) {
            long rem = getRemainingSwitchCooldown(player);
            player.sendActionBar(LegacyComponentSerializer.legacySection()
                    .deserialize("§7Смена стихии — откат " + rem + "с"));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.6f);
            return;
        }
        // Both cooldowns are armed only after every check has passed, so a refused throw costs
        // nothing.
        setCooldown(player, element);
        setSwitchCooldown(player);

        World world = player.getWorld();
        Location eye = player.getEyeLocation();
        Vector dir = eye.getDirection().normalize();
        double speed = elementalStaff.getProjectileSpeed();
        // The sphere starts one block in front of the eyes, along the look direction.
        Location spawn = eye.clone().add(dir.clone().multiply(1.0));
        ItemDisplay display = spawnDisplay(world, spawn, element, 0.9f);

        Projectile p = new Projectile();
        p.display = display;
        // Velocity is in blocks per tick, because the projectile task adds it to the position once
        // per tick; for example, a speed of 1.5 covers 30 blocks per second.
        p.velocity = dir.clone().multiply(speed);
        p.element = element;
        p.owner = player.getUniqueId();
        // Speed is stored separately so a deflect can re-aim the velocity without changing its
        // magnitude.
        p.speed = speed;
        projectiles.add(p);

        world.playSound(eye, Sound.ENTITY_ENDER_DRAGON_SHOOT, 0.8f, 1.4f);
        world.playSound(eye, Sound.ENTITY_GENERIC_SPLASH, 0.6f, 1.2f);
    }

    /**
     * Picks the live sphere within 4.5 blocks of the eyes that lies closest to the crosshair. A
     * dot product above 0.65 between the normalized offset and the look vector means within about
     * 49 degrees of the view line.
     */
    private void tryDeflect(Player player) {
        Location eye = player.getEyeLocation();
        Vector look = eye.getDirection().normalize();
        double reach = 4.5;
        double minDot = 0.65;
        Projectile best = null;
        // bestDot starts at the threshold, so a candidate must beat both 0.65 and every earlier
        // candidate.
        double bestDot = minDot;
        for (Projectile p : projectiles) {
            if (p.display == null || !p.display.isValid()) continue;
            Vector to = p.display.getLocation().toVector().subtract(eye.toVector());
            double dist = to.length();
            // Offsets shorter than 0.1 blocks are skipped before normalizing.
            if (dist > reach || dist < 0.1) continue;
            double dot = to.normalize().dot(look);
            if (dot > bestDot) {
                bestDot = dot;
                best = p;
            }
        }
        if (best == null) return;
        // The sphere keeps its speed but now flies where the deflecting player looks. Ownership
        // passes to that player, so the original thrower becomes hittable and later damage is
        // credited to the new owner.
        best.velocity = look.clone().multiply(best.speed);
        best.owner = player.getUniqueId();
        World world = player.getWorld();
        Location loc = best.display.getLocation();
        world.playSound(loc, Sound.ITEM_SHIELD_BLOCK, 1.2f, 1.2f);
        world.spawnParticle(Particle.CRIT, loc, 12, 0.2, 0.2, 0.2, 0.2);
        player.swingMainHand();
    }

    /**
     * Each tick, every projectile goes through four checks. It is dropped if its display is gone,
     * or removed after 120 ticks. It detonates if its next position is inside a non-passable
     * block, or on the first living non-owner within 0.6 blocks of that position. Otherwise it
     * moves to the next position.
     */
    private void startProjectileTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                Iterator<Projectile> it = projectiles.iterator();
                while (it.hasNext()) {
                    Projectile p = it.next();
                    ItemDisplay d = p.display;
                    if (d == null || !d.isValid()) {
                        it.remove();
                        continue;
                    }
                    // The counter is raised before the check, so a sphere makes at most 120 moves;
                    // at speed 1.0 that is about 120 blocks.
                    p.life++;
                    if (p.life > 120) {
                        d.remove();
                        it.remove();
                        continue;
                    }
                    World world = d.getWorld();
                    Location cur = d.getLocation();
                    Location next = cur.clone().add(p.velocity);
                    if (!next.getBlock().isPassable()) {
                        // The detonation uses the current position rather than the blocked one, so
                        // the effect happens in the open just in front of the obstacle.
                        detonate(p, cur);
                        it.remove();
                        continue;
                    }
                    // The first match in the nearby-entity iteration wins, not the nearest one.
                    // The owner is excluded by UUID.
                    LivingEntity hit = null;
                    for (Entity e : world.getNearbyEntities(next, 0.6, 0.6, 0.6)) {
                        if (e instanceof LivingEntity le && !e.getUniqueId().equals(p.owner)) {
                            hit = le;
                            break;
                        }
                    }
                    if (hit != null) {
                        // Detonates at the target's mid-height rather than at its feet.
                        detonate(p, hit.getLocation().add(0, hit.getHeight() * 0.5, 0));
                        it.remove();
                        continue;
                    }
                    // The yaw turns 8 degrees per tick, which is a full turn every 45 ticks.
                    next.setYaw((p.life * 8) % 360);
                    // spawnDisplay sets a 2-tick teleport duration, so clients interpolate each
                    // step instead of jumping.
                    d.teleport(next);
                    spawnTrail(p.element, next);
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * One dust color per element index, in the same order as the detonate branches.
     */
    private static final Color[] TRAIL_COLORS = {
            Color.fromRGB(40, 120, 255),
            Color.fromRGB(60, 200, 60),
            Color.fromRGB(255, 30, 30),
            Color.fromRGB(255, 190, 40),
            Color.fromRGB(120, 20, 170)
    };

    private void spawnTrail(int element, Location loc) {
        World world = loc.getWorld();
        world.spawnParticle(Particle.DUST, loc, 6, 0.12, 0.12, 0.12, 0,
                new Particle.DustOptions(TRAIL_COLORS[element], 1.1f));
        // Element 2 gets only the colored dust, with no extra particle.
        if (element == 0) {
            world.spawnParticle(Particle.BUBBLE, loc, 4, 0.12, 0.12, 0.12, 0.02);
        } else if (element == 1) {
            world.spawnParticle(Particle.ITEM_SLIME, loc, 2, 0.1, 0.1, 0.1, 0.01);
        } else if (element == 3) {
            world.spawnParticle(Particle.FLAME, loc, 4, 0.1, 0.1, 0.1, 0.01);
            world.spawnParticle(Particle.SMALL_FLAME, loc, 3, 0.12, 0.12, 0.12, 0.01);
        } else if (element == 4) {
            world.spawnParticle(Particle.SQUID_INK, loc, 3, 0.1, 0.1, 0.1, 0.01);
        }
    }

    private void detonate(Projectile p, Location hit) {
        // The shooter is resolved when the sphere lands. If the owner is offline, Bukkit.getPlayer
        // returns null and the effects deal damage without a source. Index 0 is water, 1 poison, 2
        // chaos, 3 fire and 4 darkness.
        Player shooter = Bukkit.getPlayer(p.owner);
        if (p.element == 4) {
            applyDarkness(hit, shooter);
        } else if (p.element == 0) {
            applyWater(hit, shooter);
        } else if (p.element == 1) {
            applyPoison(hit, shooter);
        } else if (p.element == 2) {
            applyChaos(hit, shooter);
        } else if (p.element == 3) {
            applyFire(hit, shooter);
        }
        // The display may already be gone, so it is only removed while still valid.
        if (p.display.isValid()) p.display.remove();
    }

    // ---------------- Тьма и хаос ----------------

    private void applyDarkness(Location center, Player shooter) {
        World world = center.getWorld();
        world.spawnParticle(Particle.SQUID_INK, center, 70, 1.3, 1.3, 1.3, 0.05);
        world.spawnParticle(Particle.LARGE_SMOKE, center, 50, 1.2, 1.2, 1.2, 0.02);
        world.spawnParticle(Particle.SCULK_SOUL, center, 40, 1.0, 1.0, 1.0, 0.05);
        world.spawnParticle(Particle.SMOKE, center, 60, 1.4, 1.4, 1.4, 0.03);
        world.playSound(center, Sound.ENTITY_WARDEN_SONIC_BOOM, 0.9f, 0.6f);
        world.playSound(center, Sound.PARTICLE_SOUL_ESCAPE, 1.2f, 0.7f);

        double radius = elementalStaff.getDarknessRadius();
        int blindTicks = elementalStaff.getDarknessBlindnessSeconds() * 20;
        int witherTicks = elementalStaff.getDarknessWitherSeconds() * 20;
        double damage = elementalStaff.getDarknessDamage();
        for (LivingEntity le : world.getNearbyLivingEntities(center, radius)) {
            le.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, blindTicks, 0));
            le.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, witherTicks, 0));
            // Resetting no-damage ticks lets this hit land even on a target hurt moments earlier,
            // such as by a previous blast. The other area effects do the same.
            le.setNoDamageTicks(0);
            if (shooter != null) le.damage(damage, shooter);
            else le.damage(damage);
        }
    }

    /**
     * Damages every living entity in the radius, then pushes it away from the center. The push is
     * added to its current velocity rather than replacing it.
     */
    private void applyChaos(Location center, Player shooter) {
        World world = center.getWorld();
        world.spawnParticle(Particle.EXPLOSION_EMITTER, center, 3, 0.6, 0.6, 0.6, 0);
        world.spawnParticle(Particle.EXPLOSION, center, 12, 1.4, 1.4, 1.4, 0);
        world.spawnParticle(Particle.DUST, center, 160, 2.2, 2.2, 2.2, 0,
                new Particle.DustOptions(Color.fromRGB(255, 25, 25), 2.2f));
        world.spawnParticle(Particle.DUST, center, 90, 1.8, 1.8, 1.8, 0,
                new Particle.DustOptions(Color.fromRGB(130, 0, 0), 3.0f));
        world.spawnParticle(Particle.CRIT, center, 40, 1.2, 1.2, 1.2, 0.4);
        world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.6f, 0.8f);
        world.playSound(center, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.3f, 0.9f);

        double radius = elementalStaff.getChaosRadius();
        double damage = elementalStaff.getChaosDamage();
        for (LivingEntity le : world.getNearbyLivingEntities(center, radius)) {
            le.setNoDamageTicks(0);
            if (shooter != null) le.damage(damage, shooter);
            else le.damage(damage);
            Vector away = le.getLocation().toVector().subtract(center.toVector());
            // Entities almost exactly at the center (squared distance up to 0.001) get no push,
            // since their offset has no usable direction.
            if (away.lengthSquared() > 0.001) {
                // setY overrides the vertical part after scaling. An entity level with the center
                // gets a 1.2 horizontal push; one directly above it gets almost no horizontal
                // push, only 0.6 upward.
                away.normalize().multiply(1.2).setY(0.6);
                le.setVelocity(le.getVelocity().add(away));
            }
        }
    }

    // ---------------- Яд ----------------

    private void applyPoison(Location hit, Player shooter) {
        World world = hit.getWorld();
        // The cloud is dropped up to 4 blocks onto the floor, then lifted 0.2, so a hit in the air
        // still poisons the ground area below.
        Location center = settleToGround(hit, 4).add(0, 0.2, 0);
        double radius = elementalStaff.getPoisonRadius();
        int cloudTicks = elementalStaff.getPoisonCloudSeconds() * 20;
        int poisonTicks = elementalStaff.getPoisonEffectSeconds() * 20;
        int amplifier = elementalStaff.getPoisonAmplifier();
        double impact = elementalStaff.getPoisonImpactDamage();

        world.spawnParticle(Particle.ITEM_SLIME, center, 60, radius * 0.6, 0.4, radius * 0.6, 0.1);
        world.spawnParticle(Particle.DUST, center, 80, radius * 0.6, 0.4, radius * 0.6, 0,
                new Particle.DustOptions(Color.fromRGB(60, 200, 60), 2.0f));
        world.playSound(center, Sound.ENTITY_SPLASH_POTION_BREAK, 1.2f, 1.1f);
        world.playSound(center, Sound.BLOCK_BREWING_STAND_BREW, 1.2f, 0.7f);

        // The impact damage lands once, immediately; the lingering effect comes from the task
        // below.
        for (LivingEntity le : world.getNearbyLivingEntities(center, radius)) {
            le.setNoDamageTicks(0);
            if (shooter != null) le.damage(impact, shooter);
            else le.damage(impact);
        }

        new BukkitRunnable() {
            private int t = 0;

            @Override
            public void run() {
                // The task runs once per tick until t reaches the cloud duration. A duration of
                // zero ends on the first run, with only the fizzle sound.
                if (t >= cloudTicks) {
                    world.playSound(center, Sound.BLOCK_FIRE_EXTINGUISH, 0.7f, 1.6f);
                    cancel();
                    return;
                }
                for (int i = 0; i < 10; i++) {
                    double a = Math.random() * Math.PI * 2;
                    // Taking the square root of a uniform random value spreads points evenly over
                    // the disc's area instead of bunching them at the middle.
                    double r = radius * Math.sqrt(Math.random());
                    Location p = center.clone().add(Math.cos(a) * r,
                            Math.random() * 1.3, Math.sin(a) * r);
                    world.spawnParticle(Particle.DUST, p, 1, 0, 0, 0, 0,
                            new Particle.DustOptions(Color.fromRGB(70, 190, 60), 1.6f));
                }
                if (t % 4 == 0) {
                    double a = Math.random() * Math.PI * 2;
                    double r = radius * Math.sqrt(Math.random());
                    Location bub = center.clone().add(Math.cos(a) * r, 0.3, Math.sin(a) * r);
                    world.spawnParticle(Particle.ITEM_SLIME, bub, 1, 0.05, 0.05, 0.05, 0);
                }
                // Poison is reapplied every 10 ticks, at t = 0, 10, 20 and so on. A 5-second cloud
                // (100 ticks) applies it 10 times, so anyone standing inside keeps a fresh effect.
                if (t % 10 == 0) {
                    world.playSound(center, Sound.BLOCK_BUBBLE_COLUMN_BUBBLE_POP, 0.4f, 0.6f);
                    for (LivingEntity le : world.getNearbyLivingEntities(center, radius)) {
                        le.addPotionEffect(new PotionEffect(PotionEffectType.POISON,
                                poisonTicks, amplifier, false, true));
                    }
                }
                t++;
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    // ---------------- Огонь ----------------

    private void applyFire(Location hit, Player shooter) {
        // Damages every living entity in the radius and sets its fire ticks. A nine-step ring
        // animation then expands outward, and fire blocks are placed if enabled.
        World world = hit.getWorld();
        double radius = elementalStaff.getFireRadius();
        int burnTicks = elementalStaff.getFireBurnSeconds() * 20;
        double damage = elementalStaff.getFireDamage();

        world.spawnParticle(Particle.FLAME, hit, 140, radius * 0.5, 0.5, radius * 0.5, 0.14);
        world.spawnParticle(Particle.LAVA, hit, 25, radius * 0.4, 0.3, radius * 0.4, 0);
        world.spawnParticle(Particle.EXPLOSION, hit, 5, 0.7, 0.7, 0.7, 0);
        world.spawnParticle(Particle.LARGE_SMOKE, hit, 40, radius * 0.4, 0.5, radius * 0.4, 0.03);
        world.spawnParticle(Particle.DUST, hit, 90, radius * 0.5, 0.5, radius * 0.5, 0,
                new Particle.DustOptions(Color.fromRGB(255, 150, 30), 2.2f));
        world.playSound(hit, Sound.ITEM_FIRECHARGE_USE, 1.5f, 0.8f);
        world.playSound(hit, Sound.ENTITY_BLAZE_SHOOT, 1.3f, 0.7f);
        world.playSound(hit, Sound.ENTITY_GENERIC_EXPLODE, 0.9f, 1.4f);

        for (LivingEntity le : world.getNearbyLivingEntities(hit, radius)) {
            le.setNoDamageTicks(0);
            if (shooter != null) le.damage(damage, shooter);
            else le.damage(damage);
            // Taking the larger value means a target already burning longer keeps its longer burn.
            le.setFireTicks(Math.max(le.getFireTicks(), burnTicks));
        }

        new BukkitRunnable() {
            private int step = 0;

            @Override
            public void run() {
                // Steps 0 to 8 run, nine frames in total. The ring radius grows by an eighth of
                // the blast radius each frame, so frame 0 is a point at the center.
                if (step > 8) {
                    cancel();
                    return;
                }
                double r = radius * (step / 8.0);
                // 26 points spaced about 13.8 degrees apart form each ring.
                int points = 26;
                for (int i = 0; i < points; i++) {
                    double a = (Math.PI * 2 / points) * i;
                    Location p = hit.clone().add(Math.cos(a) * r, 0.25, Math.sin(a) * r);
                    world.spawnParticle(Particle.FLAME, p, 2, 0.05, 0.05, 0.05, 0.02);
                    world.spawnParticle(Particle.SMALL_FLAME, p, 1, 0.05, 0.1, 0.05, 0.01);
                }
                step++;
            }
        }.runTaskTimer(plugin, 1L, 1L);

        if (elementalStaff.isFireBlocksEnabled()) {
            placeFire(hit, radius);
        }
    }

    /**
     * Each column inside the circle has about a 75 percent chance of getting one fire block. That
     * block goes in the highest air block resting on a solid one, found by scanning from 2 above
     * to 2 below the center.
     */
    private void placeFire(Location center, double radius) {
        World world = center.getWorld();
        int lifeTicks = elementalStaff.getFireBlockLifetimeSeconds() * 20;
        // The scan square uses the rounded-up radius; for example, radius 2.5 scans a 7 by 7
        // square.
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The square is trimmed to the true circle. With radius 2.5, dx 2 and dz 1 give 5,
                // which is kept, while dx 2 and dz 2 give 8, which exceeds 6.25 and is skipped.
                if (dx * dx + dz * dz > radius * radius) continue;
                if (Math.random() > 0.75) continue;
                for (int dy = 2; dy >= -2; dy--) {
                    Block b = world.getBlockAt(center.getBlockX() + dx,
                            center.getBlockY() + dy, center.getBlockZ() + dz);
                    if (b.getType() != Material.AIR) continue;
                    if (!b.getRelative(BlockFace.DOWN).getType().isSolid()) continue;
                    // A protected block ends the column scan without placing any fire in that
                    // column.
                    if (plugin.isRegionProtected(b.getLocation())) break;
                    // Passing false skips physics updates when the fire is placed.
                    b.setType(Material.FIRE, false);
                    // The cleanup only clears the block if it is still fire, so a block changed in
                    // the meantime is left alone.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (b.getType() == Material.FIRE) b.setType(Material.AIR, false);
                    }, lifeTicks);
                    break;
                }
            }
        }
    }

    /** Опускает точку от воздуха вниз, пока не упрёмся в твёрдый блок (для пола). */
    private Location settleToGround(Location from, int maxDrop) {
        // Works on a clone, so the caller's location is unchanged. The loop takes at most maxDrop
        // one-block steps and returns the last passable position above the floor, or the start if
        // the block below is already solid.
        Location loc = from.clone();
        for (int i = 0; i < maxDrop; i++) {
            Location below = loc.clone().add(0, -1, 0);
            if (!below.getBlock().isPassable()) break;
            loc = below;
        }
        return loc;
    }

    // ---------------- Вода ----------------

    private void applyWater(Location hit, Player shooter) {
        // Raises a bubble column from the floor under the hit point. It launches every living
        // entity inside upward, the shooter included, and starts drowning damage on each of them.
        World world = hit.getWorld();
        int height = elementalStaff.getWaterColumnHeight();
        // Width is at least 1, and half is width / 2 rounded down. Width 1 gives a single column,
        // widths 2 and 3 both give a 3 by 3 grid, and width 4 gives 5 by 5.
        int width = Math.max(1, elementalStaff.getWaterColumnWidth());
        int half = width / 2;

        Location base = hit.clone();
        // The loop steps down while inside a passable block, up to 12 times, then steps back up by
        // one. For a hit at y 70.3 over a solid block at y 65, the base ends at 66.3. If the hit
        // point is inside a solid block, the base ends one block above it.
        for (int i = 0; i < 12 && base.getBlock().isPassable(); i++) {
            base.add(0, -1, 0);
        }
        base.add(0, 1, 0);
        Location center = base.clone();

        world.playSound(center, Sound.ENTITY_PLAYER_SPLASH_HIGH_SPEED, 1.2f, 0.8f);
        world.playSound(center, Sound.BLOCK_BUBBLE_COLUMN_UPWARDS_AMBIENT, 1.4f, 1.0f);

        new BukkitRunnable() {
            private int step = 0;

            @Override
            public void run() {
                if (step > height * 3) {
                    cancel();
                    return;
                }
                // The column top rises 0.4 blocks per tick. With height 5 it is drawn for steps 0
                // to 12, reaching y 4.8, and the task idles until it cancels after step 15.
                double y = step * 0.4;
                if (y <= height) {
                    for (int dx = -half; dx <= half; dx++) {
                        for (int dz = -half; dz <= half; dz++) {
                            Location p = new Location(world,
                                    center.getX() + dx + 0.5, center.getY() + y, center.getZ() + dz + 0.5);
                            world.spawnParticle(Particle.BUBBLE_COLUMN_UP, p, 6, 0.25, 0.25, 0.25, 0.12);
                            world.spawnParticle(Particle.BUBBLE, p, 3, 0.25, 0.35, 0.25, 0.05);
                            world.spawnParticle(Particle.SPLASH, p, 2, 0.2, 0.2, 0.2, 0);
                        }
                    }
                }
                step++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // The search box is centered halfway up the column, with half-extents half + 0.5 sideways
        // and height / 2 vertically, so it covers the whole column from its base.
        Location pillarCenter = center.clone().add(0, height / 2.0, 0);
        double launch = elementalStaff.getWaterLaunchPower();
        int drownTicks = elementalStaff.getWaterDrowningSeconds() * 20;
        double drownDamage = elementalStaff.getWaterDrowningDamage();
        for (Entity ent : world.getNearbyEntities(pillarCenter,
                half + 0.5, height / 2.0, half + 0.5)) {
            if (ent instanceof LivingEntity le) {
                // The upward launch replaces the entity's velocity rather than adding to it.
                le.setVelocity(new Vector(0, launch, 0));
                applyDrowning(le, drownTicks, drownDamage);
            }
        }
    }

    /** Топит: снимает запас воздуха и наносит периодический урон. */
    private void applyDrowning(LivingEntity target, int durationTicks, double damagePerSecond) {
        // Each tick removes 60 air, but never below -20. The damage carries no source entity and
        // lands every 20 ticks starting at t = 20, so a 5-second duration (100 ticks) hits four
        // times. The task stops early if the target dies or becomes invalid.
        new BukkitRunnable() {
            private int t = 0;

            @Override
            public void run() {
                if (t >= durationTicks || target.isDead() || !target.isValid()) {
                    cancel();
                    return;
                }
                int air = target.getRemainingAir();
                target.setRemainingAir(Math.max(air - 60, -20));
                target.getWorld().spawnParticle(Particle.BUBBLE, target.getEyeLocation(),
                        6, 0.25, 0.25, 0.25, 0.02);
                if (t > 0 && t % 20 == 0) {
                    target.setNoDamageTicks(0);
                    target.damage(damagePerSecond);
                }
                t++;
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    // ---------------- Орбитальные сферы ----------------

    private void startOrbitTask() {
        // For each online player, the orbs are removed and forgotten if the staff is not held.
        // Otherwise the slot array is created on first use and the orbs are moved; every 20 ticks
        // the current element name is refreshed on the action bar.
        new BukkitRunnable() {
            @Override
            public void run() {
                ticks++;
                for (Player player : Bukkit.getOnlinePlayers()) {
                    UUID id = player.getUniqueId();
                    boolean holding = elementalStaff.isElementalStaff(player.getInventory().getItemInMainHand());
                    ItemDisplay[] orbSlots = orbs.get(id);
                    if (!holding) {
                        if (orbSlots != null) {
                            removeOrbs(orbSlots);
                            orbs.remove(id);
                        }
                        continue;
                    }
                    if (orbSlots == null) {
                        // The array is sized by the element count at creation and kept until the
                        // player stops holding the staff.
                        orbSlots = new ItemDisplay[elementalStaff.getElementCount()];
                        orbs.put(id, orbSlots);
                    }
                    updateOrbs(player, orbSlots);
                    if (ticks % 20 == 0) {
                        int element = elementalStaff.getElementIndex(player.getInventory().getItemInMainHand());
                        player.sendActionBar(LegacyComponentSerializer.legacySection()
                                .deserialize(elementalStaff.getElementName(element)));
                    }
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Places the orbs evenly on a circle of radius 1.6, 1.1 above the feet. The ring turns 0.06
     * radians per tick, about 105 ticks per turn, and each orb bobs up to 0.25 with its own phase.
     * An orb exists only while its element is off cooldown: it is respawned when ready and
     * missing, and removed while cooling down.
     */
    private void updateOrbs(Player player, ItemDisplay[] orbSlots) {
        World world = player.getWorld();
        Location center = player.getLocation();
        double radius = 1.6;
        double baseY = 1.1;
        double angleBase = ticks * 0.06;
        int n = orbSlots.length;

        for (int i = 0; i < n; i++) {
            boolean ready = !isOnCooldown(player, i);
            if (ready && (orbSlots[i] == null || !orbSlots[i].isValid())) {
                // A new orb spawns at the player's feet and is moved onto the ring later in this
                // same call.
                orbSlots[i] = spawnDisplay(world, center, i, 0.9f);
            } else if (!ready && orbSlots[i] != null) {
                if (orbSlots[i].isValid()) orbSlots[i].remove();
                orbSlots[i] = null;
            }
            ItemDisplay d = orbSlots[i];
            if (d == null || !d.isValid()) continue;
            double angle = angleBase + (Math.PI * 2 / n) * i;
            double wobble = Math.sin(ticks * 0.15 + i * 1.2) * 0.25;
            double x = center.getX() + Math.cos(angle) * radius;
            double z = center.getZ() + Math.sin(angle) * radius;
            double y = center.getY() + baseY + wobble;
            Location to = new Location(world, x, y, z);
            // Orbs spin 4 degrees per tick, each offset from the previous one by 72 degrees.
            to.setYaw((ticks * 4 + i * 72) % 360);
            d.teleport(to);
        }
    }

    /**
     * The sphere look comes from a slime ball with per-element custom model data taken from the
     * configured array.
     */
    private ItemStack sphereItem(int element) {
        ItemStack item = new ItemStack(Material.SLIME_BALL);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setCustomModelData(elementalStaff.getSphereModelData()[element]);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The spawn callback configures the display before it enters the world. It gets full
     * brightness, a fixed billboard, a uniform scale, and is marked non-persistent so it is not
     * saved with the chunk.
     */
    private ItemDisplay spawnDisplay(World world, Location loc, int element, float scale) {
        return world.spawn(loc, ItemDisplay.class, display -> {
            display.setItemStack(sphereItem(element));
            display.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.FIXED);
            display.setBillboard(Display.Billboard.FIXED);
            display.setBrightness(new Display.Brightness(15, 15));
            display.setPersistent(false);
            display.setTransformation(new Transformation(
                    new Vector3f(0, 0, 0),
                    new AxisAngle4f(0, 0, 0, 1),
                    new Vector3f(scale, scale, scale),
                    new AxisAngle4f(0, 0, 0, 1)));
            // Servers whose API lacks setTeleportDuration throw NoSuchMethodError here. Catching
            // it lets the sphere spawn anyway, just without smoothed movement.
            try {
                display.setTeleportDuration(2);
            } catch (NoSuchMethodError ignored) {
            }
        });
    }

    private void removeOrbs(ItemDisplay[] orbSlots) {
        for (ItemDisplay d : orbSlots) if (d != null && d.isValid()) d.remove();
    }

    // ---------------- Кулдауны ----------------

    private boolean isOnCooldown(Player player, int element) {
        // Cooldowns use wall-clock milliseconds, not ticks, so they keep counting down through
        // server lag.
        long[] ends = cooldownEnds.get(player.getUniqueId());
        return ends != null && System.currentTimeMillis() < ends[element];
    }

    private long getRemainingCooldown(Player player, int element) {
        long[] ends = cooldownEnds.get(player.getUniqueId());
        if (ends == null) return 0;
        // Ceiling division to whole seconds: 1 ms left gives 1, 0 ms gives 0, and past end times
        // are clamped to 0.
        return Math.max(0, (ends[element] - System.currentTimeMillis() + 999) / 1000);
    }

    private void setCooldown(Player player, int element) {
        // On a player's first throw, the array is created zero-filled and sized by the element
        // count. The duration is the configured seconds times 1000.
        long[] ends = cooldownEnds.computeIfAbsent(player.getUniqueId(),
                k -> new long[elementalStaff.getElementCount()]);
        ends[element] = System.currentTimeMillis() + elementalStaff.getThrowCooldownSeconds() * 1000L;
    }

    /**
     * Shared across all elements, so switching elements cannot bypass the delay between throws.
     */
    private boolean isOnSwitchCooldown(Player player) {
        Long end = switchCooldownEnds.get(player.getUniqueId());
        return end != null && System.currentTimeMillis() < end;
    }

    private long getRemainingSwitchCooldown(Player player) {
        Long end = switchCooldownEnds.get(player.getUniqueId());
        if (end == null) return 0;
        return Math.max(0, (end - System.currentTimeMillis() + 999) / 1000);
    }

    private void setSwitchCooldown(Player player) {
        switchCooldownEnds.put(player.getUniqueId(),
                System.currentTimeMillis() + elementalStaff.getSwitchCooldownSeconds() * 1000L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Forgetting cooldowns means a rejoining player starts with every element ready. Spheres
        // already in flight keep flying with the stored owner UUID.
        UUID id = event.getPlayer().getUniqueId();
        ItemDisplay[] orbSlots = orbs.remove(id);
        if (orbSlots != null) removeOrbs(orbSlots);
        cooldownEnds.remove(id);
        switchCooldownEnds.remove(id);
    }

    /**
     * Mutable state of one thrown sphere. Velocity is in blocks per tick, the owner can change on
     * a deflect, speed is kept for re-aiming, and life counts the ticks flown.
     */
    private static class Projectile {
        private ItemDisplay display;
        private Vector velocity;
        private int element;
        private UUID owner;
        private double speed;
        private int life;
    }
}
