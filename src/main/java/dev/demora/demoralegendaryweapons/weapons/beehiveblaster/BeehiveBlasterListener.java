/*
 * Fires a flying bee nest from a special bow and turns it into attack bees bound to the shooter. A
 * recognised shot that is off cooldown removes the arrow and starts a cooldown. It then moves a
 * block display of a bee nest each tick under gravity until it touches a living entity, a solid
 * block, or runs out of time, and spawns three bees where it bursts. The four maps are shared
 * state: bee/owner links kept in step both ways, each owner's current player target (set when the
 * owner damages a player), and each owner's scoreboard team. A half-second task, target events and
 * attack events keep bees on that target. Per-bee despawn tasks and the quit handler tear the
 * state down again.
 */
package dev.demora.demoralegendaryweapons.weapons.beehiveblaster;

import dev.demora.demoralegendaryweapons.AttributeCompat;
import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Bee;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * The maps are plain HashMaps and are touched only from event handlers and synchronous scheduler
 * tasks.
 */
public class BeehiveBlasterListener implements Listener {
    private final DemoraLegendaryWeapons plugin;
    private final BeehiveBlaster beehiveBlaster;
    /**
     * Holds the time of each player's last accepted shot, in epoch milliseconds.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Map<UUID, UUID> beeOwners = new HashMap<>(); // bee -> owner
    /**
     * Mirrors beeOwners; an owner key exists only while its set is non-empty, because removeBee
     * drops empty sets, so containsKey here means "has live bees".
     */
    private final Map<UUID, Set<UUID>> ownerBees = new HashMap<>(); // owner -> bees
    /**
     * Written only by onOwnerAttack, so a target is always a player; cleared when either the owner
     * or the target quits.
     */
    private final Map<UUID, UUID> ownerTargets = new HashMap<>(); // owner -> target
    private final Map<UUID, String> ownerTeams = new HashMap<>(); // owner -> team
    private static final int BEE_COUNT = 3;

    public BeehiveBlasterListener(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.beehiveBlaster = new BeehiveBlaster(plugin);
        // The pursuit task starts with the listener and is never cancelled here.
        startPursuitTask();
    }

    private void startPursuitTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (ownerBees.isEmpty()) return;

                // Example: a 15 second despawn gives 300 ticks. Since this runs every 10 ticks,
                // anger is refilled long before it can run out while the target stays valid.
                int angerTicks = beehiveBlaster.getBeeDespawnSeconds() * 20;

                for (Map.Entry<UUID, Set<UUID>> entry : ownerBees.entrySet()) {
                    UUID targetId = ownerTargets.get(entry.getKey());
                    Player target = targetId != null ? Bukkit.getPlayer(targetId) : null;
                    boolean validTarget = target != null && target.isOnline() && !target.isDead();
                    // Bees of an owner with no live, online target are left to the target-event
                    // filter instead.
                    if (!validTarget) continue;

                    for (UUID beeId : entry.getValue()) {
                        Entity entity = Bukkit.getEntity(beeId);
                        if (!(entity instanceof Bee bee)) continue;
                        if (!bee.isValid() || bee.isDead()) continue;

                        // Clearing the stung flag each pass makes a bee that has already stung
                        // count as not having stung.
                        bee.setHasStung(false);
                        if (bee.getTarget() == null || !target.getUniqueId().equals(bee.getTarget().getUniqueId())) {
                            bee.setTarget(target);
                        }
                        bee.setAnger(angerTicks);
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 10L);
    }

    public BeehiveBlaster getBeehiveBlaster() {
        return beehiveBlaster;
    }

    @EventHandler
    public void onEntityShootBow(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        ItemStack bow = event.getBow();
        if (!beehiveBlaster.isBeehiveBlaster(bow)) return;

        if (isOnCooldown(player)) {
            // Cancelling stops the shot, so no projectile exists and no hive is thrown.
            event.setCancelled(true);
            long remaining = getRemainingCooldownSeconds(player.getUniqueId());
            player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.beehive-blaster-cooldown")
                    .replace("{time}", String.valueOf(remaining)));
            return;
        }

        // The real arrow is removed so only the hive flies; the cooldown starts only for shots
        // that actually launch one.
        if (event.getProjectile() instanceof Entity projectileEntity) {
            projectileEntity.remove();
        }
        setCooldown(player);

        launchBeehive(player);
    }

    private void launchBeehive(Player player) {
        Location eyeLoc = player.getEyeLocation();
        Vector direction = eyeLoc.getDirection().normalize();
        World world = player.getWorld();

        BlockDisplay display = (BlockDisplay) world.spawnEntity(eyeLoc, EntityType.BLOCK_DISPLAY);
        display.setBlock(Material.BEE_NEST.createBlockData());
        // The block model spans 0 to 1 per axis. Scaled by 0.7 it spans 0 to 0.7, and the -0.35
        // offset centres it on the display's position.
        Transformation transformation = new Transformation(
            new Vector3f(-0.35f, -0.35f, -0.35f),
            new AxisAngle4f(0, 0, 0, 1),
            new Vector3f(0.7f, 0.7f, 0.7f),
            new AxisAngle4f(0, 0, 0, 1)
        );
        display.setTransformation(transformation);

        // Two-tick interpolation smooths the one-teleport-per-tick motion. Where these methods
        // don't exist, the error is swallowed and the hive still flies, just in steps.
        try {
            display.setInterpolationDelay(0);
            display.setInterpolationDuration(2);
            display.setTeleportDuration(2);
        } catch (NoSuchMethodError ignored) {
        }

        world.playSound(eyeLoc, Sound.BLOCK_BEEHIVE_WORK, 1.0f, 0.8f);
        world.playSound(eyeLoc, Sound.ENTITY_BEE_LOOP_AGGRESSIVE, 1.0f, 1.0f);

        new BukkitRunnable() {
            private Location currentLoc = eyeLoc.clone();
            // 1.4 blocks per tick along the aim.
            private final Vector velocity = direction.clone().multiply(1.4);
            private int ticks = 0;

            @Override
            public void run() {
                // 100 ticks caps the flight at about five seconds, after which the hive bursts
                // wherever it is.
                if (display.isDead() || !display.isValid() || ticks >= 100) {
                    breakBeehive(currentLoc, player, display);
                    cancel();
                    return;
                }

                // Gravity of 0.03 per tick: after 10 ticks the vertical speed has dropped by 0.3
                // blocks per tick.
                velocity.setY(velocity.getY() - 0.03);
                currentLoc.add(velocity);
                display.teleport(currentLoc);

                world.spawnParticle(Particle.FALLING_HONEY, currentLoc, 3, 0.1, 0.1, 0.1, 0.01);

                // Entities are checked before blocks, and a hit bursts the hive at the entity's
                // feet rather than at the hive's position.
                LivingEntity hitEntity = findHitEntity(currentLoc, player);
                if (hitEntity != null) {
                    breakBeehive(hitEntity.getLocation(), player, display);
                    cancel();
                    return;
                }

                // The path since the last tick is checked a block at a time, nearest first, so a
                // wall thinner than a step breaks the hive too.
                int steps = (int) Math.max(1, Math.ceil(velocity.length()));
                for (int back = steps - 1; back >= 0; back--) {
                    // Example: speed 1.4 gives steps = 2. back = 1 samples the midpoint of the
                    // last move, and back = 0 samples the current position.
                    Location sample = currentLoc.clone().subtract(velocity.clone().multiply((double) back / steps));
                    if (!sample.getBlock().isPassable()) {
                        breakBeehive(sample, player, display);
                        cancel();
                        return;
                    }
                }

                // Only reached when nothing was hit this tick.
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Searches a box reaching 1.2 blocks each way. It skips the owner and any bee owned by any
     * player, and returns the living entity nearest the hive by squared distance, or null.
     */
    private LivingEntity findHitEntity(Location loc, Player owner) {
        LivingEntity nearest = null;
        double nearestSq = Double.MAX_VALUE;

        for (Entity entity : loc.getWorld().getNearbyEntities(loc, 1.2, 1.2, 1.2)) {
            if (!(entity instanceof LivingEntity living)) continue;
            if (entity.getUniqueId().equals(owner.getUniqueId())) continue;
            if (beeOwners.containsKey(entity.getUniqueId())) continue;

            double distSq = entity.getLocation().distanceSquared(loc);
            if (distSq < nearestSq) {
                nearestSq = distSq;
                nearest = living;
            }
        }

        return nearest;
    }

    /**
     * Reached from all three exits of the flight task; bees spawn at the given location, not
     * necessarily at the display.
     */
    private void breakBeehive(Location location, Player owner, BlockDisplay display) {
        if (display.isValid()) {
            display.remove();
        }

        World world = location.getWorld();
        // With no world nothing else happens, so no bees appear.
        if (world == null) return;

        world.playSound(location, Sound.BLOCK_BEEHIVE_SHEAR, 1.2f, 0.9f);
        world.playSound(location, Sound.ENTITY_BEE_LOOP_AGGRESSIVE, 1.4f, 1.0f);
        world.spawnParticle(Particle.FALLING_HONEY, location, 40, 0.5, 0.5, 0.5, 0.05);
        world.spawnParticle(Particle.BLOCK, location, 30, 0.5, 0.5, 0.5, 0.1, Material.BEE_NEST.createBlockData());

        spawnBees(location, owner);
    }

    private void spawnBees(Location location, Player owner) {
        World world = location.getWorld();
        // An owner who quit while the hive flew gets no bees.
        if (world == null || !owner.isOnline()) return;

        // The team must exist and be recorded in ownerTeams before addToOwnerTeam can put bees in
        // it.
        ensureOwnerTeam(owner);

        double health = beehiveBlaster.getBeeHealth();
        double damage = beehiveBlaster.getBeeDamage();
        int despawnSeconds = beehiveBlaster.getBeeDespawnSeconds();
        // Bees start aimed only if the owner already hit a player; otherwise onBeeTarget blocks
        // every target until they do.
        UUID targetId = ownerTargets.get(owner.getUniqueId());
        Player target = targetId != null ? Bukkit.getPlayer(targetId) : null;

        for (int i = 0; i < BEE_COUNT; i++) {
            // Scatter of up to 0.75 blocks each way horizontally and 0.5 to 1.0 blocks upward.
            Location spawnLoc = location.clone().add(
                    (Math.random() - 0.5) * 1.5,
                    0.5 + Math.random() * 0.5,
                    (Math.random() - 0.5) * 1.5);

            Bee bee = (Bee) world.spawnEntity(spawnLoc, EntityType.BEE);

            // AttributeCompat may yield null. Health is then clamped to the bee's existing
            // maximum, since setHealth rejects values above it.
            AttributeInstance maxHealth = AttributeCompat.getMaxHealth() != null
                    ? bee.getAttribute(AttributeCompat.getMaxHealth())
                    : null;
            if (maxHealth != null) {
                maxHealth.setBaseValue(health);
            }
            bee.setHealth(Math.min(health, bee.getMaxHealth()));

            AttributeInstance attackDamage = AttributeCompat.getAttackDamage() != null
                    ? bee.getAttribute(AttributeCompat.getAttackDamage())
                    : null;
            if (attackDamage != null) {
                attackDamage.setBaseValue(damage);
            }

            // Anger lasts as long as the bee itself.
            bee.setAnger(despawnSeconds * 20);
            // Not persistent, so the bee is not saved with its chunk if it outlives the server.
            bee.setPersistent(false);
            // Hive entry is blocked for 200 ticks past the despawn time, so a bee cannot vanish
            // into a hive before its removal runs.
            bee.setCannotEnterHiveTicks(despawnSeconds * 20 + 200);

            // Registered in both maps before the team step, so findHitEntity and onBeeTarget
            // recognise it at once.
            beeOwners.put(bee.getUniqueId(), owner.getUniqueId());
            ownerBees.computeIfAbsent(owner.getUniqueId(), k -> new HashSet<>()).add(bee.getUniqueId());
            // Owner and bees share a team with friendly fire off; entities join by UUID string,
            // the owner by name.
            addToOwnerTeam(owner, bee);

            if (target != null && target.isOnline() && !target.isDead()) {
                bee.setTarget(target);
            }

            world.spawnParticle(Particle.FALLING_HONEY, spawnLoc, 10, 0.2, 0.2, 0.2, 0.02);
            // Each bee gets its own removal task, even if it dies earlier.
            scheduleBeeDespawn(bee, owner.getUniqueId(), despawnSeconds);
        }
    }

    /**
     * Runs once after despawnSeconds whatever happened meanwhile; removeBee copes with a bee
     * already dead or removed.
     */
    private void scheduleBeeDespawn(Bee bee, UUID ownerId, int despawnSeconds) {
        new BukkitRunnable() {
            @Override
            public void run() {
                removeBee(bee, ownerId);
            }
        }.runTaskLater(plugin, despawnSeconds * 20L);
    }

    /**
     * Bookkeeping is undone first, even for a bee that already died. The entity is removed only if
     * still alive, and team cleanup comes last because it checks ownerBees.
     */
    private void removeBee(Bee bee, UUID ownerId) {
        UUID beeId = bee.getUniqueId();
        beeOwners.remove(beeId);
        Set<UUID> bees = ownerBees.get(ownerId);
        if (bees != null) {
            bees.remove(beeId);
            if (bees.isEmpty()) {
                ownerBees.remove(ownerId);
            }
        }
        removeFromOwnerTeam(ownerId, beeId);

        if (bee.isValid() && !bee.isDead()) {
            Location loc = bee.getLocation();
            bee.getWorld().spawnParticle(Particle.FALLING_HONEY, loc, 12, 0.3, 0.3, 0.3, 0.02);
            bee.getWorld().playSound(loc, Sound.ENTITY_BEE_DEATH, 0.7f, 1.0f);
            bee.remove();
        }

        cleanupOwnerTeamIfEmpty(ownerId);
    }

    /**
     * Acts only while the attacker has bees and hits another player; melee and the shooter of a
     * projectile both count. The latest victim replaces any earlier target.
     */
    @EventHandler(ignoreCancelled = true)
    public void onOwnerAttack(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker = resolveAttacker(event.getDamager());
        if (attacker == null) return;
        if (!ownerBees.containsKey(attacker.getUniqueId())) return;
        if (attacker.getUniqueId().equals(victim.getUniqueId())) return;

        ownerTargets.put(attacker.getUniqueId(), victim.getUniqueId());
        retargetBees(attacker.getUniqueId(), victim);
    }

    /**
     * Returns the player behind a hit, directly or as a projectile's shooter, or null for anything
     * else.
     */
    private Player resolveAttacker(Entity damager) {
        if (damager instanceof Player player) return player;
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            return shooter;
        }
        return null;
    }

    /**
     * Retargets at once rather than waiting up to 10 ticks for the pursuit task, and resets anger
     * to the full despawn length.
     */
    private void retargetBees(UUID ownerId, Player target) {
        Set<UUID> bees = ownerBees.get(ownerId);
        if (bees == null) return;

        for (UUID beeId : bees) {
            Entity entity = Bukkit.getEntity(beeId);
            if (!(entity instanceof Bee bee)) continue;
            if (bee.isValid() && !bee.isDead()) {
                bee.setTarget(target);
                bee.setAnger(beehiveBlaster.getBeeDespawnSeconds() * 20);
            }
        }
    }

    /**
     * Applies only to bees in beeOwners. With no owner target every targeting is cancelled. A
     * wrong target is cancelled and the bee is pointed at the owner's target if that player is
     * online and alive.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBeeTarget(EntityTargetLivingEntityEvent event) {
        if (!(event.getEntity() instanceof Bee bee)) return;
        UUID ownerId = beeOwners.get(bee.getUniqueId());
        if (ownerId == null) return;

        UUID allowedTargetId = ownerTargets.get(ownerId);
        if (allowedTargetId == null) {
            event.setCancelled(true);
            event.setTarget(null);
            return;
        }

        if (event.getTarget() == null || !event.getTarget().getUniqueId().equals(allowedTargetId)) {
            event.setCancelled(true);
            Entity allowedTarget = Bukkit.getEntity(allowedTargetId);
            if (allowedTarget instanceof Player allowedPlayer && allowedPlayer.isOnline() && !allowedPlayer.isDead()) {
                bee.setTarget(allowedPlayer);
            } else {
                event.setTarget(null);
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The quitting player is cleaned up both as an owner and as anyone's target.
        UUID playerId = event.getPlayer().getUniqueId();
        cooldowns.remove(playerId);
        ownerTargets.remove(playerId);

        Set<UUID> bees = ownerBees.remove(playerId);
        if (bees != null) {
            for (UUID beeId : bees) {
                beeOwners.remove(beeId);
                // Team entries are removed while ownerTeams still holds the team name;
                // cleanupOwnerTeamIfEmpty removes that name at the end.
                removeFromOwnerTeam(playerId, beeId);
                Entity entity = Bukkit.getEntity(beeId);
                if (entity instanceof Bee bee) {
                    if (bee.isValid() && !bee.isDead()) {
                        bee.remove();
                    }
                }
            }
        }

        // Owners whose target just left lose it, so their bees fall back to having every target
        // cancelled.
        Iterator<Map.Entry<UUID, UUID>> iterator = ownerTargets.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().equals(playerId)) {
                iterator.remove();
            }
        }

        // ownerBees no longer has this player, so the team is always released here if one was
        // recorded.
        cleanupOwnerTeamIfEmpty(playerId);
    }

    /**
     * Team name is "beehive_" plus the first 8 characters of the UUID, 16 characters in all. The
     * team is created once with friendly fire off; the owner's name is added on every spawn.
     */
    private void ensureOwnerTeam(Player owner) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        String teamName = "beehive_" + owner.getUniqueId().toString().substring(0, 8);
        Team team = scoreboard.getTeam(teamName);
        if (team == null) {
            team = scoreboard.registerNewTeam(teamName);
            team.setAllowFriendlyFire(false);
        }
        team.addEntry(owner.getName());
        ownerTeams.put(owner.getUniqueId(), teamName);
    }

    /**
     * Does nothing if the owner has no recorded team or the team is gone.
     */
    private void addToOwnerTeam(Player owner, Entity entity) {
        String teamName = ownerTeams.get(owner.getUniqueId());
        if (teamName == null) return;
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Team team = scoreboard.getTeam(teamName);
        if (team == null) return;
        team.addEntry(entity.getUniqueId().toString());
    }

    private void removeFromOwnerTeam(UUID ownerId, UUID entityId) {
        String teamName = ownerTeams.get(ownerId);
        if (teamName == null) return;
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Team team = scoreboard.getTeam(teamName);
        if (team == null) return;
        team.removeEntry(entityId.toString());
    }

    /**
     * Only once the owner has no bees left: forgets the team name, removes the owner's name if
     * they are online, and unregisters the team when no entries remain.
     */
    private void cleanupOwnerTeamIfEmpty(UUID ownerId) {
        if (ownerBees.containsKey(ownerId)) return;
        String teamName = ownerTeams.remove(ownerId);
        if (teamName == null) return;
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Team team = scoreboard.getTeam(teamName);
        if (team == null) return;
        Player owner = Bukkit.getPlayer(ownerId);
        if (owner != null) {
            team.removeEntry(owner.getName());
        }
        if (team.getEntries().isEmpty()) {
            team.unregister();
        }
    }

    /**
     * Example: a 10 second cooldown fired 4000 ms ago gives 4000 < 10000, so still on cooldown.
     */
    private boolean isOnCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        if (!cooldowns.containsKey(playerId)) return false;

        long cooldownTime = beehiveBlaster.getCooldownSeconds() * 1000L;
        return System.currentTimeMillis() - cooldowns.get(playerId) < cooldownTime;
    }

    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public long getRemainingCooldownSeconds(UUID playerId) {
        if (!cooldowns.containsKey(playerId)) return 0;

        long cooldownTime = beehiveBlaster.getCooldownSeconds() * 1000L;
        long remaining = cooldownTime - (System.currentTimeMillis() - cooldowns.get(playerId));
        // Integer division rounds down: 6500 ms left shows 6, 800 ms shows 0; a negative remainder
        // is clamped to 0.
        return Math.max(0, remaining / 1000L);
    }
}
