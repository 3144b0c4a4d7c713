/*
 * Turns a cast of the lantern item into a thrown projectile that lands, grows a one-block-thick
 * sculk shell, fills it with wardens and endermen that hunt other nearby players, and later
 * dissolves the shell and restores the blocks. Control runs from onFish through launchLantern's
 * flight task, landLantern, and createSculkSphere's growth task, then to mob spawning, a retarget
 * timer, and a lifetime timer that ends in dissolveSphere. The listener shares three maps:
 * cooldowns, activeSpheres keyed by owner (at most one sphere each), and sphereMobOwners, which
 * lets the target event stop a sphere's mobs turning on their owner. A scoreboard team holds the
 * owner and the mobs for the sphere's life. A quit tears everything down at once through
 * cleanupSphereAssociations and SculkSphereData.cleanup.
 */
package dev.demora.demoralegendaryweapons.weapons.sculkweaverslantern;

import dev.demora.demoralegendaryweapons.AttributeCompat;
import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Warden;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;

public class SculkweaversLanternListener implements Listener {

    private final DemoraLegendaryWeapons plugin;
    private final SculkweaversLantern lantern;
    /**
     * Owner UUID to the wall-clock millis of their last launch. It is written before the lantern
     * flies and dropped when the player quits.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * One entry per owner from the moment the sphere is created until its dissolve finishes or the
     * owner quits. While an entry exists, new casts are refused. The running tasks compare their
     * own data against the entry by identity to tell whether they are stale.
     */
    private final Map<UUID, SculkSphereData> activeSpheres = new HashMap<>();
    /**
     * Mob UUID to owner UUID for every warden and enderman a sphere spawned. onSphereMobTarget
     * reads it, and cleanupSphereAssociations clears it.
     */
    private final Map<UUID, UUID> sphereMobOwners = new HashMap<>();

    public SculkweaversLanternListener(DemoraLegendaryWeapons plugin, SculkweaversLantern lantern) {
        this.plugin = plugin;
        this.lantern = lantern;
    }

    @EventHandler(ignoreCancelled = true)
    public void onSphereMobTarget(EntityTargetLivingEntityEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (!(event.getTarget() instanceof Player target)) {
            return;
        }

        // Only mobs spawned by a sphere have an entry, so every other mob targets players
        // normally.
        UUID ownerId = this.sphereMobOwners.get(mob.getUniqueId());
        if (ownerId == null) {
            return;
        }

        // Only the owner is shielded. The mob's target is also cleared so it drops the owner at
        // once, and it can still go after any other player.
        if (ownerId.equals(target.getUniqueId())) {
            event.setCancelled(true);
            mob.setTarget(null);
        }
    }

    @EventHandler
    public void onFish(PlayerFishEvent event) {
        Player player = event.getPlayer();
        ItemStack rod = player.getInventory().getItemInMainHand();

        // Only the item in the main hand is checked, so a lantern held in the off hand never
        // fires.
        if (!this.lantern.isSculkweaversLantern(rod)) {
            return;
        }

        // Only the cast itself triggers the lantern. Other fish states with the lantern, such as
        // reeling in, pass through without being cancelled.
        if (event.getState() != PlayerFishEvent.State.FISHING) {
            return;
        }

        // The cast is cancelled whether or not the lantern then fires, so holding the lantern
        // never throws a normal hook.
        event.setCancelled(true);

        // The cooldown is checked before the active-sphere check, so a player on cooldown gets
        // only the cooldown message.
        if (isOnCooldown(player)) {
            long remaining = getRemainingCooldown(player);
            player.sendMessage(this.plugin.getMessageWithPrefix("weapon-messages.sculkweavers-lantern-cooldown")
                    .replace("{time}", String.valueOf(remaining)));
            return;
        }

        if (this.activeSpheres.containsKey(player.getUniqueId())) {
            player.sendMessage(this.plugin.getMessageWithPrefix("weapon-messages.sculkweavers-lantern-active"));
            return;
        }

        // The cooldown starts at launch, not when the sphere ends. With the 60-second default, a
        // long flight, build, and lifetime all use up part of it.
        setCooldown(player);
        launchLantern(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        // Dropping the cooldown on quit means a player who rejoins can cast again at once.
        this.cooldowns.remove(playerId);

        // The entry is removed before the teardown, so the growth and lifetime tasks see the
        // sphere is no longer current and stop. The blocks then come back all at once, with no
        // reverse animation.
        SculkSphereData sphereData = this.activeSpheres.remove(playerId);
        if (sphereData != null) {
            cleanupSphereAssociations(sphereData);
            sphereData.cleanup();
        }
    }

    /**
     * Undoes the links between a sphere and the rest of the server: the retarget timer, the
     * mob-owner entries, team membership, and the owner's previous team. It neither removes mobs
     * nor restores blocks, so callers must do those separately.
     */
    private void cleanupSphereAssociations(SculkSphereData sphereData) {
        if (sphereData.retargetTask != null) {
            sphereData.retargetTask.cancel();
            sphereData.retargetTask = null;
        }

        for (Warden w : sphereData.wardens) {
            if (w != null) {
                this.sphereMobOwners.remove(w.getUniqueId());
                removeFromOwnerTeam(sphereData, w);
            }
        }

        for (Enderman e : sphereData.endermen) {
            if (e != null) {
                this.sphereMobOwners.remove(e.getUniqueId());
                removeFromOwnerTeam(sphereData, e);
            }
        }

        cleanupOwnerTeam(sphereData);
    }

    /**
     * Spawns an item display at the player's eyes and moves it every tick along a path that drops
     * under gravity, until it hits a block, reaches the flight limit, or the display disappears.
     */
    private void launchLantern(Player player) {
        Location eyeLoc = player.getEyeLocation();
        Vector direction = eyeLoc.getDirection().normalize();
        ItemDisplay lanternDisplay = (ItemDisplay) player.getWorld().spawnEntity(eyeLoc, EntityType.ITEM_DISPLAY);

        ItemStack displayItem = new ItemStack(Material.RECOVERY_COMPASS);
        ItemMeta displayMeta = displayItem.getItemMeta();
        if (displayMeta != null) {
            displayMeta.setCustomModelData(2);
            displayItem.setItemMeta(displayMeta);
        }

        lanternDisplay.setItemStack(displayItem);

        // Servers whose API lacks these setters throw NoSuchMethodError, and the lantern then
        // flies without the two-tick smoothing between teleports.
        try {
            lanternDisplay.setInterpolationDelay(0);
            lanternDisplay.setInterpolationDuration(2);
            lanternDisplay.setTeleportDuration(2);
        } catch (NoSuchMethodError ignored) {
        }

        player.getWorld().playSound(eyeLoc, Sound.ENTITY_FISHING_BOBBER_THROW, 1.0f, 0.8f);

        // The speed is in blocks per tick. At the defaults the lantern travels up to 60 ticks (3
        // seconds) at an initial 1.2 blocks per tick.
        double flightSpeed = this.plugin.getConfig().getDouble("weapons.sculkweavers_lantern.flight_speed", 1.2);
        int maxFlightTicks = this.plugin.getConfig().getInt("weapons.sculkweavers_lantern.max_flight_ticks", 60);

        new BukkitRunnable() {
            private Location currentLoc = eyeLoc.clone();
            private int ticks = 0;
            private Vector velocity = direction.clone().multiply(flightSpeed);

            @Override
            public void run() {
                // If something else removed the display, the lantern lands at its last computed
                // position.
                if (lanternDisplay.isDead() || !lanternDisplay.isValid()) {
                    landLantern(this.currentLoc, player, lanternDisplay);
                    cancel();
                    return;
                }

                // When time runs out, the lantern lands in mid-air, and landLantern then drops the
                // centre to the ground below.
                if (this.ticks >= maxFlightTicks) {
                    landLantern(this.currentLoc, player, lanternDisplay);
                    cancel();
                    return;
                }

                // Gravity takes 0.03 off the vertical speed each tick before the move. A level
                // throw at 1.2 is falling at 0.3 blocks per tick after 10 ticks.
                this.velocity.setY(this.velocity.getY() - 0.03);
                this.currentLoc.add(this.velocity);
                lanternDisplay.teleport(this.currentLoc);
                this.currentLoc.getWorld().spawnParticle(Particle.SCULK_SOUL, this.currentLoc, 2, 0.1, 0.1, 0.1, 0.01);

                // The lantern is moved before the passability check, so on impact the sample lies
                // inside the hit block. landLantern then places the sphere centre one block above
                // it. The path since the last tick is checked a block at a time, nearest first, so
                // a wall thinner than a step stops the lantern too.
                int steps = (int) Math.max(1, Math.ceil(this.velocity.length()));
                // With a step length of 2.5, steps is 3, and back goes 2, 1, 0. This samples
                // points 2/3 and 1/3 of the step behind the current spot, and then the spot
                // itself.
                for (int back = steps - 1; back >= 0; back--) {
                    Location sample = this.currentLoc.clone().subtract(this.velocity.clone().multiply((double) back / steps));
                    if (!sample.getBlock().isPassable()) {
                        landLantern(sample, player, lanternDisplay);
                        cancel();
                        return;
                    }
                }

                // The count rises only after a move that hit nothing, so a lantern that hits a
                // block is never counted against the limit.
                this.ticks++;
            }
        }.runTaskTimer(this.plugin, 0L, 1L);
    }

    /**
     * Removes the display, then searches downward from the landing point for the first solid block
     * and puts the sphere centre one block above it. The fractional coordinates are kept. For
     * example, landing in air at y 70.3 over solid ground at y 64 gives a centre at y 65.3. A
     * landing point already inside a solid block gives the block directly above.
     */
    private void landLantern(Location landLoc, Player player, ItemDisplay lanternDisplay) {
        lanternDisplay.remove();

        Location groundLoc = landLoc.clone();
        // The search stops at the world's minimum height, so a lantern over a void still gets a
        // centre one block above that height.
        while (groundLoc.getY() > landLoc.getWorld().getMinHeight() && !groundLoc.getBlock().getType().isSolid()) {
            groundLoc.subtract(0, 1, 0);
        }
        groundLoc.add(0, 1, 0);

        groundLoc.getWorld().playSound(groundLoc, Sound.BLOCK_SCULK_CATALYST_BLOOM, 2.0f, 0.5f);
        groundLoc.getWorld().spawnParticle(Particle.SCULK_SOUL, groundLoc, 50, 2.0, 2.0, 2.0, 0.1);

        createSculkSphere(groundLoc, player);
    }

    private static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Maps build_speed_level, clamped to 1..100, linearly from 200 ticks down to 5 ticks. Speed 50
     * gives 200 - 49*195/99 = 103.5, which rounds to 103 ticks. The result is capped at the block
     * count, so each tick handles at least one block. The dissolve reuses this same pace.
     */
    private int computeBuildDurationTicks(int totalBlocks) {
        int speed = clampInt(this.plugin.getConfig().getInt("weapons.sculkweavers_lantern.build_speed_level", 50), 1, 100);
        int minTicks = 5;
        int maxTicks = 200;
        int duration = (int) Math.round(maxTicks - ((speed - 1) * (maxTicks - minTicks) / 99.0));
        duration = clampInt(duration, minTicks, maxTicks);
        return Math.min(duration, Math.max(1, totalBlocks));
    }

    private void createSculkSphere(Location center, Player owner) {
        // The lifetime starts only when the shell has finished growing and the mobs are out, so
        // the sphere lasts longer than this value.
        int radius = this.plugin.getConfig().getInt("weapons.sculkweavers_lantern.sphere_radius", 12);
        int sphereLifetimeSeconds = this.plugin.getConfig().getInt("weapons.sculkweavers_lantern.sphere_lifetime_seconds", 10);

        SculkSphereData sphereData = new SculkSphereData(center, radius, owner);
        // The sphere is registered before it grows, so a second cast during the build is refused
        // and the growth task's identity check passes.
        this.activeSpheres.put(owner.getUniqueId(), sphereData);
        ensureOwnerTeam(sphereData);

        List<Location> appearOrder = buildHollowSphereCurvedOrder(center, radius);
        // If every shell position lies outside the world's height range, there is nothing to
        // animate, so the mobs and timers start at once.
        if (appearOrder.isEmpty()) {
            spawnWardens(sphereData);
            spawnEndermen(sphereData);
            startMobRetargetTask(sphereData);
            startSphereLifetime(sphereData, sphereLifetimeSeconds);
            return;
        }

        final int totalBlocks = appearOrder.size();
        int buildDurationTicks = computeBuildDurationTicks(totalBlocks);
        // Ceiling division spreads the blocks evenly over the duration. For example, 1,800
        // positions over 103 ticks gives 18 per tick and finishes in 100 ticks.
        final int blocksPerTick = Math.max(1, (totalBlocks + buildDurationTicks - 1) / buildDurationTicks);

        new BukkitRunnable() {
            private int index = 0;

            @Override
            public void run() {
                // A sphere torn down while growing, as when its owner quits, grows no further.
                if (activeSpheres.get(sphereData.owner.getUniqueId()) != sphereData) {
                    cancel();
                    return;
                }

                World world = sphereData.center.getWorld();
                // index carries over between ticks. Positions that tryPlaceSculkBlock skips still
                // count, so the pace depends on the number of positions, not on the number of
                // blocks changed.
                for (int i = 0; i < blocksPerTick && this.index < totalBlocks; i++) {
                    tryPlaceSculkBlock(sphereData, world, appearOrder.get(this.index++));
                }

                // The mobs appear only after every position has been tried, so they spawn inside a
                // complete shell.
                if (this.index >= totalBlocks) {
                    spawnWardens(sphereData);
                    spawnEndermen(sphereData);
                    startMobRetargetTask(sphereData);
                    startSphereLifetime(sphereData, sphereLifetimeSeconds);
                    cancel();
                }
            }
        }.runTaskTimer(this.plugin, 5L, 1L);
    }

    /**
     * Collects every integer offset whose distance from the centre is within half a block of the
     * radius, giving a shell one block thick. Positions outside the world's height range are
     * dropped, and the rest are sorted by curvedAppearKey.
     */
    private List<Location> buildHollowSphereCurvedOrder(Location center, int radius) {
        World world = center.getWorld();

        List<Location> shell = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    double distance = Math.sqrt(x * x + y * y + z * z);

                    // With radius 12, offset (12,3,0) at 12.37 is kept, while (12,4,0) at 12.65
                    // and (11,0,0) at 11 are dropped.
                    if (distance < (radius - 0.5) || distance > (radius + 0.5)) {
                        continue;
                    }

                    Location blockLoc = center.clone().add(x, y, z);
                    if (blockLoc.getY() < world.getMinHeight() || blockLoc.getY() > world.getMaxHeight()) {
                        continue;
                    }

                    shell.add(blockLoc);
                }
            }
        }

        shell.sort(Comparator.comparingDouble(loc -> curvedAppearKey(center, loc)));
        return shell;
    }

    // Sort key: height offset plus angular waves, so the shell grows upward along curved fronts.
    private static double curvedAppearKey(Location center, Location blockLoc) {
        int dx = blockLoc.getBlockX() - center.getBlockX();
        int dy = blockLoc.getBlockY() - center.getBlockY();
        int dz = blockLoc.getBlockZ() - center.getBlockZ();

        double angle = Math.atan2(dz, dx);
        double wave1 = 1.4 * Math.sin(angle * 2.6 + dy * 0.42);
        double wave2 = 0.65 * Math.cos(angle * 1.45 - dy * 0.52 + (dx + dz) * 0.14);
        double wave3 = 0.4 * Math.sin(angle * 4.1 + (dx - dz) * 0.11);

        // The three waves add up to at most ±2.45. Height therefore dominates, but blocks up to
        // about five levels apart can swap order, which bends the growth front.
        return dy + wave1 + wave2 + wave3;
    }

    private void tryPlaceSculkBlock(SculkSphereData sphereData, World world, Location blockLoc) {
        Block block = blockLoc.getBlock();
        Material currentType = block.getType();

        if (!canReplaceForSphere(currentType)) {
            return;
        }

        // The key is built from whole block coordinates. Lookups in originalBlocks then match no
        // matter what fractional part the centre had, and the dissolve uses these same keys.
        Location key = new Location(world, block.getX(), block.getY(), block.getZ());
        // Each block is claimed only once, so the recorded state is always the state from before
        // any sculk was placed.
        if (sphereData.originalBlocks.containsKey(key)) {
            return;
        }

        // Blocks the plugin reports as protected are skipped, and they are never recorded, so the
        // dissolve leaves them alone.
        if (this.plugin.isRegionProtected(key)) {
            return;
        }

        // The original state, with a container's contents, is recorded before the block becomes
        // sculk. Passing false to setType skips physics updates, so neighbours do not react to the
        // swap.
        sphereData.addBlock(key, block.getState());
        block.setType(Material.SCULK, false);

        // Half a block is added on each axis so the particles rise from the block's middle, not
        // its corner.
        Location particleLoc = blockLoc.clone().add(0.5, 0.5, 0.5);
        world.spawnParticle(Particle.SCULK_SOUL, particleLoc, 3, 0.2, 0.2, 0.2, 0.05);
        world.playSound(blockLoc, Sound.BLOCK_SCULK_PLACE, 0.3f, 1.2f);
    }

    /**
     * Uses a deny list: any type not listed here can be replaced, including air. The shell is
     * therefore drawn in open air as well as through terrain. Returning false for sculk also keeps
     * existing sculk out of the restore list.
     */
    private boolean canReplaceForSphere(Material type) {
        if (type == Material.SCULK) {
            return false;
        }
        if (type == Material.BEDROCK) {
            return false;
        }
        if (type == Material.BARRIER) {
            return false;
        }
        if (type == Material.END_PORTAL_FRAME) {
            return false;
        }
        if (type == Material.END_PORTAL) {
            return false;
        }
        if (type == Material.NETHER_PORTAL) {
            return false;
        }
        if (type == Material.STRUCTURE_BLOCK) {
            return false;
        }
        if (type == Material.COMMAND_BLOCK) {
            return false;
        }
        if (type == Material.CHAIN_COMMAND_BLOCK) {
            return false;
        }
        if (type == Material.REPEATING_COMMAND_BLOCK) {
            return false;
        }

        return true;
    }

    /**
     * Spawns up to warden_count wardens inside the shell. Each is shrunk to scale 0.5, has its
     * base speed doubled, and has its attack damage multiplied by warden_damage_multiplier (0.5 by
     * default). Each attribute change is skipped when the AttributeCompat lookup or the warden's
     * own attribute returns null.
     */
    private void spawnWardens(SculkSphereData sphereData) {
        Location center = sphereData.center;
        World world = center.getWorld();
        int wardenCount = this.plugin.getConfig().getInt("weapons.sculkweavers_lantern.warden_count", 5);
        double damageMultiplier = this.plugin.getConfig().getDouble("weapons.sculkweavers_lantern.warden_damage_multiplier", 0.5);

        for (int i = 0; i < wardenCount; i++) {
            Location spawnLoc = findSafeSpawnLocation(center, sphereData.radius);
            if (spawnLoc == null) {
                continue;
            }

            Warden warden = (Warden) world.spawnEntity(spawnLoc, EntityType.WARDEN);

            if (AttributeCompat.getScale() != null && warden.getAttribute(AttributeCompat.getScale()) != null) {
                warden.getAttribute(AttributeCompat.getScale()).setBaseValue(0.5);
            }

            if (AttributeCompat.getMovementSpeed() != null && warden.getAttribute(AttributeCompat.getMovementSpeed()) != null) {
                double currentSpeed = warden.getAttribute(AttributeCompat.getMovementSpeed()).getBaseValue();
                warden.getAttribute(AttributeCompat.getMovementSpeed()).setBaseValue(currentSpeed * 2.0);
            }

            if (AttributeCompat.getAttackDamage() != null && warden.getAttribute(AttributeCompat.getAttackDamage()) != null) {
                double currentDamage = warden.getAttribute(AttributeCompat.getAttackDamage()).getBaseValue();
                warden.getAttribute(AttributeCompat.getAttackDamage()).setBaseValue(currentDamage * damageMultiplier);
            }

            warden.setCustomName("§8§lSculk Guardian");
            warden.setCustomNameVisible(true);
            // Non-persistent mobs are not saved when their chunk unloads, so a sphere's mobs do
            // not come back as ordinary mobs after a reload.
            warden.setPersistent(false);

            // The mob is registered in the owner map before anything else can make it target a
            // player, so the owner is shielded from its first target event.
            this.sphereMobOwners.put(warden.getUniqueId(), sphereData.owner.getUniqueId());
            addToOwnerTeam(sphereData, warden);

            sphereData.addWarden(warden);

            world.playSound(spawnLoc, Sound.ENTITY_WARDEN_EMERGE, 1.0f, 1.2f);
            world.spawnParticle(Particle.SCULK_SOUL, spawnLoc.add(0, 1, 0), 20, 0.5, 1.0, 0.5, 0.1);
        }
    }

    /**
     * Works like spawnWardens but changes only attack damage. Each enderman also gets an immediate
     * target, so it acts before the retarget timer's first run 10 ticks later.
     */
    private void spawnEndermen(SculkSphereData sphereData) {
        Location center = sphereData.center;
        World world = center.getWorld();
        int endermanCount = this.plugin.getConfig().getInt("weapons.sculkweavers_lantern.enderman_count", 3);
        double damageMultiplier = this.plugin.getConfig().getDouble("weapons.sculkweavers_lantern.enderman_damage_multiplier", 1.0);

        for (int i = 0; i < endermanCount; i++) {
            Location spawnLoc = findSafeSpawnLocation(center, sphereData.radius);
            if (spawnLoc == null) {
                continue;
            }

            Enderman enderman = (Enderman) world.spawnEntity(spawnLoc, EntityType.ENDERMAN);

            if (AttributeCompat.getAttackDamage() != null && enderman.getAttribute(AttributeCompat.getAttackDamage()) != null) {
                double currentDamage = enderman.getAttribute(AttributeCompat.getAttackDamage()).getBaseValue();
                enderman.getAttribute(AttributeCompat.getAttackDamage()).setBaseValue(currentDamage * damageMultiplier);
            }

            enderman.setPersistent(false);

            this.sphereMobOwners.put(enderman.getUniqueId(), sphereData.owner.getUniqueId());
            addToOwnerTeam(sphereData, enderman);

            Player target = findNearestPlayerTarget(center, sphereData.radius, sphereData.owner.getUniqueId());
            if (target != null) {
                enderman.setTarget(target);
            }

            sphereData.addEnderman(enderman);

            world.playSound(spawnLoc, Sound.ENTITY_ENDERMAN_SCREAM, 0.6f, 1.2f);
            world.spawnParticle(Particle.PORTAL, spawnLoc.clone().add(0, 1, 0), 18, 0.4, 0.8, 0.4, 0.02);
        }
    }

    /**
     * Every 10 ticks after a 10-tick delay, points every living sphere mob at the nearest
     * non-owner player. It cancels itself once the owner is offline or has no active sphere. Any
     * earlier timer is cancelled first, so only one runs per sphere.
     */
    private void startMobRetargetTask(SculkSphereData sphereData) {
        if (sphereData.retargetTask != null) {
            sphereData.retargetTask.cancel();
            sphereData.retargetTask = null;
        }

        sphereData.retargetTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!sphereData.owner.isOnline() || !activeSpheres.containsKey(sphereData.owner.getUniqueId())) {
                    cancel();
                    return;
                }

                Player target = findNearestPlayerTarget(sphereData.center, sphereData.radius, sphereData.owner.getUniqueId());
                // When no other player is in range, the mobs keep whatever target they already
                // had.
                if (target == null) {
                    return;
                }

                // Dead or removed mobs stay in the lists and are simply skipped here.
                for (Warden w : sphereData.wardens) {
                    if (w.isValid() && !w.isDead()) {
                        w.setTarget(target);
                    }
                }

                for (Enderman e : sphereData.endermen) {
                    if (e.isValid() && !e.isDead()) {
                        e.setTarget(target);
                    }
                }
            }
        };

        sphereData.retargetTask.runTaskTimer(this.plugin, 10L, 10L);
    }

    /**
     * Picks the closest living online player in the centre's world, skipping the excluded owner
     * and measuring from the players' feet. The reach is radius + 1.5, so with radius 12 a player
     * up to 13.5 blocks away (182.25 squared) qualifies. On a tie the first player listed wins,
     * because the comparison is strict.
     */
    private Player findNearestPlayerTarget(Location center, int radius, UUID excludedPlayerId) {
        World world = center.getWorld();

        if (world == null) {
            return null;
        }
        double maxDistSq = (radius + 1.5) * (radius + 1.5);

        Player best = null;
        double bestSq = Double.MAX_VALUE;

        for (Player p : world.getPlayers()) {
            if (!p.isOnline() || p.isDead()) {
                continue;
            }

            if (excludedPlayerId != null && excludedPlayerId.equals(p.getUniqueId())) {
                continue;
            }

            double distSq = p.getLocation().distanceSquared(center);
            if (distSq > maxDistSq) {
                continue;
            }

            if (distSq < bestSq) {
                bestSq = distSq;
                best = p;
            }
        }

        return best;
    }

    /**
     * Creates or reuses a team named from the first 8 characters of the owner's UUID, with
     * friendly fire off, and puts the owner in it. The team name is saved on the sphere;
     * addToOwnerTeam and cleanupOwnerTeam do nothing without it.
     */
    private void ensureOwnerTeam(SculkSphereData sphereData) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        String teamName = "sculk_sphere_" + sphereData.owner.getUniqueId().toString().substring(0, 8);
        Team team = scoreboard.getTeam(teamName);
        if (team == null) {
            team = scoreboard.registerNewTeam(teamName);
            team.setAllowFriendlyFire(false);
        }

        // Adding the owner takes them out of any other team, which cleanup gives back.
        Team previousTeam = scoreboard.getEntryTeam(sphereData.owner.getName());
        // Nothing is recorded when the owner is already in this same team, so cleanup never puts
        // them back into the team it is dissolving.
        sphereData.previousTeamName = previousTeam == null || previousTeam == team ? null : previousTeam.getName();
        team.addEntry(sphereData.owner.getName());
        sphereData.teamName = teamName;
    }

    private void addToOwnerTeam(SculkSphereData sphereData, Entity entity) {
        if (sphereData.teamName == null) {
            return;
        }

        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Team team = scoreboard.getTeam(sphereData.teamName);
        if (team == null) {
            return;
        }

        // Non-player entities are entered by their UUID string, since they have no player name.
        team.addEntry(entity.getUniqueId().toString());
    }

    private void removeFromOwnerTeam(SculkSphereData sphereData, Entity entity) {
        if (sphereData.teamName == null) {
            return;
        }

        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Team team = scoreboard.getTeam(sphereData.teamName);
        if (team == null) {
            return;
        }

        team.removeEntry(entity.getUniqueId().toString());
    }

    /**
     * Takes the owner out, restores their earlier team if it still exists, and unregisters the
     * sphere team once it has no entries. cleanupSphereAssociations removes the mobs first, so the
     * team is usually empty by this point. Clearing teamName makes any repeat call do nothing.
     */
    private void cleanupOwnerTeam(SculkSphereData sphereData) {
        if (sphereData.teamName == null) {
            return;
        }

        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Team team = scoreboard.getTeam(sphereData.teamName);
        if (team == null) {
            sphereData.teamName = null;
            return;
        }

        team.removeEntry(sphereData.owner.getName());
        Team previousTeam = sphereData.previousTeamName == null ? null : scoreboard.getTeam(sphereData.previousTeamName);
        if (previousTeam != null) {
            previousTeam.addEntry(sphereData.owner.getName());
        }

        if (team.getEntries().isEmpty()) {
            team.unregister();
        }

        sphereData.teamName = null;
    }

    /**
     * Tries up to 40 random offsets in a cube of ±inner, where inner is max(1, radius - 3). It
     * rejects offsets at radius - 1.5 or farther out, and returns the first spot with air at both
     * feet and head height. With radius 12, inner is 9, and offsets must lie under 10.5 blocks
     * away. If every try fails, the spot one block above the centre is returned unchecked.
     */
    private Location findSafeSpawnLocation(Location center, int radius) {
        Random random = new Random();
        int inner = Math.max(1, radius - 3);

        for (int attempts = 0; attempts < 40; attempts++) {
            int x = random.nextInt((inner * 2) + 1) - inner;
            int y = random.nextInt((inner * 2) + 1) - inner;
            int z = random.nextInt((inner * 2) + 1) - inner;

            double dist = Math.sqrt(x * x + y * y + z * z);
            if (dist >= (radius - 1.5)) {
                continue;
            }

            Location feet = center.clone().add(x + 0.5, y, z + 0.5);
            if (feet.getBlock().getType().isAir() && feet.clone().add(0, 1, 0).getBlock().getType().isAir()) {
                return feet;
            }
        }

        return center.clone().add(0, 1, 0);
    }

    /**
     * Fires once after lifetimeSeconds * 20 ticks, so the default 10 seconds is 200 ticks.
     */
    private void startSphereLifetime(SculkSphereData sphereData, int lifetimeSeconds) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // A sphere already torn down, as when its owner quits, is left alone, and so is any
                // newer sphere of the same owner.
                if (activeSpheres.get(sphereData.owner.getUniqueId()) == sphereData) {
                    dissolveSphere(sphereData);
                }
            }
        }.runTaskLater(this.plugin, lifetimeSeconds * 20L);
    }

    /**
     * Clears the sphere's links, removes each living mob with effects, and then turns blocks back
     * in reverse claim order at the build pace, so the top goes first. The entry stays in
     * activeSpheres until the last block is handled, so the owner cannot cast again during the
     * dissolve. remove(key, value) removes the entry only if it still refers to this sphere.
     */
    private void dissolveSphere(SculkSphereData sphereData) {
        World world = sphereData.center.getWorld();

        cleanupSphereAssociations(sphereData);

        for (Warden warden : sphereData.wardens) {
            if (warden.isValid() && !warden.isDead()) {
                Location loc = warden.getLocation();
                world.spawnParticle(Particle.SCULK_SOUL, loc.add(0, 1, 0), 30, 0.5, 1.0, 0.5, 0.2);
                world.playSound(loc, Sound.ENTITY_WARDEN_DEATH, 0.5f, 1.5f);
                warden.remove();
            }
        }

        for (Enderman enderman : sphereData.endermen) {
            if (enderman.isValid() && !enderman.isDead()) {
                Location loc = enderman.getLocation();
                world.spawnParticle(Particle.PORTAL, loc.add(0, 1, 0), 25, 0.5, 1.0, 0.5, 0.05);
                world.playSound(loc, Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 1.4f);
                enderman.remove();
            }
        }

        List<Location> vanishOrder = new ArrayList<>(sphereData.placementOrder);
        Collections.reverse(vanishOrder);
        final int n = vanishOrder.size();

        // If no block was claimed, for example because every position was protected or not
        // replaceable, the sphere is removed at once.
        if (n == 0) {
            this.activeSpheres.remove(sphereData.owner.getUniqueId(), sphereData);
            return;
        }

        int buildDurationTicks = computeBuildDurationTicks(n);
        final int blocksPerTick = Math.max(1, (n + buildDurationTicks - 1) / buildDurationTicks);

        new BukkitRunnable() {
            private int index = 0;

            @Override
            public void run() {
                int stepped = 0;
                // stepped also counts positions that are skipped, so the dissolve always ends
                // after the same number of ticks.
                while (stepped < blocksPerTick && this.index < n) {
                    Location loc = vanishOrder.get(this.index++);
                    stepped++;

                    BlockState original = sphereData.originalBlocks.get(loc);
                    if (original == null) {
                        continue;
                    }

                    Block b = loc.getBlock();
                    // A block that is no longer sculk, such as one a player broke or replaced, is
                    // left as it is now.
                    if (b.getType() != Material.SCULK) {
                        continue;
                    }

                    // update with force set to true writes the saved state even though the type
                    // has changed since. With physics set to false, neighbouring blocks do not
                    // react during the restore.
                    original.update(true, false);

                    Location particleLoc = loc.clone().add(0.5, 0.5, 0.5);
                    world.spawnParticle(Particle.SCULK_SOUL, particleLoc, 2, 0.1, 0.1, 0.1, 0.05);
                    world.playSound(loc, Sound.BLOCK_SCULK_BREAK, 0.2f, 1.5f);
                }

                if (this.index >= n) {
                    activeSpheres.remove(sphereData.owner.getUniqueId(), sphereData);
                    cancel();
                }
            }
        }.runTaskTimer(this.plugin, 0L, 1L);
    }

    private boolean isOnCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        if (!this.cooldowns.containsKey(playerId)) {
            return false;
        }

        // The cooldown length is read from the config on every call, so a config change also
        // applies to cooldowns already running.
        long cooldownTime = this.plugin.getConfig().getLong("weapons.sculkweavers_lantern.cooldown_seconds", 60) * 1000L;
        long lastUse = this.cooldowns.get(playerId);
        return System.currentTimeMillis() - lastUse < cooldownTime;
    }

    private long getRemainingCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        if (!this.cooldowns.containsKey(playerId)) {
            return 0;
        }

        long cooldownTime = this.plugin.getConfig().getLong("weapons.sculkweavers_lantern.cooldown_seconds", 60) * 1000L;
        long lastUse = this.cooldowns.get(playerId);
        long remaining = cooldownTime - (System.currentTimeMillis() - lastUse);
        // Integer division rounds down, so 59,999 ms remaining shows as 59, and any time under a
        // second shows as 0.
        return Math.max(0, remaining / 1000);
    }

    private void setCooldown(Player player) {
        this.cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Same calculation as getRemainingCooldown, but keyed by UUID so callers without a Player
     * object can use it.
     */
    public long getRemainingCooldownSeconds(UUID playerId) {
        if (!this.cooldowns.containsKey(playerId)) {
            return 0;
        }

        long cooldownTime = this.plugin.getConfig().getLong("weapons.sculkweavers_lantern.cooldown_seconds", 60) * 1000L;
        long lastUse = this.cooldowns.get(playerId);
        long remaining = cooldownTime - (System.currentTimeMillis() - lastUse);
        return Math.max(0, remaining / 1000);
    }

    /**
     * State for one owner's sphere. originalBlocks maps each claimed block to its prior state, and
     * placementOrder keeps the order in which blocks were claimed.
     */
    private static class SculkSphereData {

        /**
         * Cancels the retarget timer, removes the living mobs, and restores every claimed block
         * that is still sculk, all at once. HashMap iteration means the blocks come back in no set
         * order. Callers run cleanupSphereAssociations first for the team and owner-map state.
         */
        void cleanup() {
            if (this.retargetTask != null) {
                this.retargetTask.cancel();
                this.retargetTask = null;
            }

            for (Warden warden : this.wardens) {
                if (warden.isValid() && !warden.isDead()) {
                    warden.remove();
                }
            }
            for (Enderman enderman : this.endermen) {
                if (enderman.isValid() && !enderman.isDead()) {
                    enderman.remove();
                }
            }

            for (Map.Entry<Location, BlockState> entry : this.originalBlocks.entrySet()) {
                Block b = entry.getKey().getBlock();
                if (b.getType() != Material.SCULK) {
                    continue;
                }
                entry.getValue().update(true, false);
            }
        }

        final Location center;
        final int radius;
        final Player owner;
        final Map<Location, BlockState> originalBlocks = new HashMap<>();
        final List<Location> placementOrder = new ArrayList<>();
        final List<Warden> wardens = new ArrayList<>();
        final List<Enderman> endermen = new ArrayList<>();
        /**
         * This field is null when no timer is running. cleanupSphereAssociations, cleanup, and
         * startMobRetargetTask all cancel the timer and set it back to null.
         */
        BukkitRunnable retargetTask;
        /**
         * This field is null until ensureOwnerTeam runs and again after cleanupOwnerTeam. The team
         * helpers do nothing while it is null.
         */
        String teamName;
        String previousTeamName;

        SculkSphereData(Location center, int radius, Player owner) {
            this.center = center;
            this.radius = radius;
            this.owner = owner;
        }

        /**
         * Keeps the map and the list in step, so every position in placementOrder has a saved
         * state for the dissolve.
         */
        void addBlock(Location key, BlockState original) {
            this.originalBlocks.put(key, original);
            this.placementOrder.add(key);
        }

        void addWarden(Warden warden) {
            this.wardens.add(warden);
        }

        void addEnderman(Enderman enderman) {
            this.endermen.add(enderman);
        }
    }
}
