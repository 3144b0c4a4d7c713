/*
 * Runs the active boost and its particle effects for the reworked elytra. activateBoost checks and
 * sets the boost cooldown held in ReworkElytra, launches the player along their look direction,
 * plays sounds and particles, and then starts a short-lived per-boost task. That task steers
 * homing "spirits" toward nearby living entities and damages them on contact. Separately, a
 * repeating task started in the constructor draws a blood trail behind every online player who is
 * gliding while wearing the item. All tunables come from ReworkElytra's getters on each use.
 */
package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.rework;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Manages the "Blood Boost" ability of the Reworked Reinforced Elytra.
 * On activation:
 * - Boost velocity is applied in the look direction.
 * - Blood particles and firework sounds are played.
 * - "Crimson Spirits" (homing particle projectiles) are spawned and fly
 * toward the nearest entities, dealing real damage on contact.
 * While gliding with the Rework Elytra, a blood particle trail follows the player.
 */
public class ReworkElytraBoostManager {

    private final DemoraLegendaryWeapons plugin;
    private final ReworkElytra reworkElytra;

    public ReworkElytraBoostManager(DemoraLegendaryWeapons plugin, ReworkElytra reworkElytra) {
        this.plugin = plugin;
        this.reworkElytra = reworkElytra;
        // Each instance starts its own repeating trail task, which is never cancelled in this
        // class.
        startBoostTrailTask();
    }

    // ------------------------------------------------------------------ boost activation

    /**
     * Activates the Blood Boost.
     * Applies velocity, visual effects, and spawns Crimson Spirits.
     */
    public void activateBoost(Player player) {
        // Cooldown check — tell the player the remaining time and abort
        if (this.reworkElytra.isOnBoostCooldown(player.getUniqueId())) {
            // Only reached while on cooldown, so the rounded-up seconds value is what the player
            // sees in place of {time}.
            long remaining = this.reworkElytra.getRemainingBoostCooldownSeconds(player.getUniqueId());
            player.sendMessage(this.plugin.getMessageWithPrefix("weapon-messages.rework-elytra-boost-cooldown")
                    .replace("{time}", String.valueOf(remaining)));
            return;
        }
        // The cooldown is stamped before any effect runs, so a second trigger in the same window
        // is rejected.
        this.reworkElytra.setBoostCooldown(player.getUniqueId());

        // ── Velocity ──
        Vector direction = player.getEyeLocation().getDirection().normalize();
        double boostPower = this.reworkElytra.getBoostPower();
        // The unit look vector times boost power gives the new speed. With the default 2.5,
        // looking straight ahead gives a velocity of length 2.5.
        player.setVelocity(direction.multiply(boostPower));

        // ── Sounds ──
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 0.9f);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 0.7f);

        // ── Blood burst particles at player position ──
        spawnBloodyBoostActivationParticles(player);

        // ── Spawn Crimson Spirits ──
        spawnCrimsonSpirits(player);
    }

    private void spawnBloodyBoostActivationParticles(Player player) {
        Location loc = player.getLocation();
        Particle.DustOptions redDust = new Particle.DustOptions(Color.fromRGB(180, 0, 0), 1.5f);
        Particle.DustOptions darkRedDust = new Particle.DustOptions(Color.fromRGB(100, 0, 0), 1.2f);
        // Two dust shades and damage-indicator particles are spread around the player's feet as a
        // one-off burst.
        player.getWorld().spawnParticle(Particle.DUST, loc, 30, 0.4, 0.2, 0.4, 0.0, redDust);
        player.getWorld().spawnParticle(Particle.DUST, loc, 25, 0.3, 0.15, 0.3, 0.0, darkRedDust);
        player.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, loc, 15, 0.3, 0.2, 0.3, 0.1);
    }

    // ── Crimson Spirit Projectile System ───────────────────────────────────────

    /**
     * Represents one "Crimson Spirit" — an invisible homing particle projectile.
     */
    private static class CrimsonSpirit {
        /**
         * Mutated in place as the spirit moves, which is why callers pass a cloned Location.
         */
        final Location position;
        /**
         * Stored as a UUID and looked up each tick, so a target that dies or unloads is detected
         * instead of being held as a stale reference.
         */
        final UUID targetUuid;
        final double damage;
        final double speed;
        final Player owner;
        /**
         * Random start offset for the sine wobble, so spirits launched together don't wave in
         * step.
         */
        double phase; // for trail wobble

        CrimsonSpirit(Location position, UUID targetUuid, double damage, double speed, Player owner) {
            this.position = position;
            this.targetUuid = targetUuid;
            this.damage = damage;
            this.speed = speed;
            this.owner = owner;
            this.phase = Math.random() * Math.PI * 2;
        }
    }

    private void spawnCrimsonSpirits(Player owner) {
        // All settings are read once per boost, so a reload mid-flight does not affect spirits
        // already running.
        int count = this.reworkElytra.getCrimsonSpiritsCount();
        int durationTicks = this.reworkElytra.getCrimsonSpiritsDurationTicks();
        double damage = this.reworkElytra.getCrimsonSpiritDamage();
        double speed = this.reworkElytra.getCrimsonSpiritSpeed();
        double spawnRadius = this.reworkElytra.getCrimsonSpiritSpawnRadius();

        Location base = owner.getLocation();
        World world = owner.getWorld();
        // The world is checked once here; the task below reuses this reference for all particles.
        if (world == null)
            return;

        // Create spirit list
        List<CrimsonSpirit> spirits = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Spirits are spread evenly on a circle with up to 0.5 rad jitter. For count 3 the
            // base angles are 0, 2π/3 and 4π/3.
            double angle = (2 * Math.PI * i / count) + Math.random() * 0.5;
            // The distance from the player is 50–100% of the spawn radius, so with 1.5 each spirit
            // starts between 0.75 and 1.5 blocks out.
            double r = spawnRadius * (0.5 + Math.random() * 0.5);
            Location start = base.clone().add(
                    Math.cos(angle) * r,
                    0.5,
                    Math.sin(angle) * r);

            // Pick nearest living entity as target
            LivingEntity target = findNearestTarget(start, owner, 12);
            // A spirit with no target in range is not created, so the list can end up shorter than
            // count.
            if (target != null) {
                spirits.add(new CrimsonSpirit(start.clone(), target.getUniqueId(), damage, speed, owner));
            }
        }

        // If no targets found, fall back to any living entities within a wider box
        if (spirits.isEmpty()) {
            // Runs only when no spirit found a target. It takes up to count entities from a
            // 15-block box around the player, excluding the owner, one spirit each.
            for (LivingEntity e : world.getNearbyLivingEntities(base, 15, 15, 15).stream()
                    .filter(e -> e != owner).limit(count).toList()) {
                spirits.add(new CrimsonSpirit(
                        base.clone().add((Math.random() - 0.5) * spawnRadius * 2, 0.5,
                                (Math.random() - 0.5) * spawnRadius * 2),
                        e.getUniqueId(), damage, speed, owner));
            }
        }

        // Run simulation
        new BukkitRunnable() {
            // Tick counter local to this boost; the task stops after durationTicks runs even if
            // spirits remain.
            int tick = 0;

            @Override
            public void run() {
                // Spirits still in flight at this point are dropped without dealing damage.
                if (tick >= durationTicks) {
                    cancel();
                    return;
                }

                Iterator<CrimsonSpirit> it = spirits.iterator();
                while (it.hasNext()) {
                    CrimsonSpirit spirit = it.next();
                    // The target is looked up by UUID each tick. Anything that is not a living
                    // entity counts as lost.
                    LivingEntity target = Bukkit.getEntity(spirit.targetUuid) instanceof LivingEntity le ? le : null;

                    // Lost target? Remove spirit
                    if (target == null || !target.isValid()) {
                        // Removing through the iterator keeps the loop valid while the list
                        // shrinks.
                        it.remove();
                        continue;
                    }

                    // Move toward target
                    Vector toTarget = target.getLocation().add(0, 0.5, 0).toVector()
                            .subtract(spirit.position.toVector())
                            .normalize();
                    // Moves speed blocks per tick toward a point 0.5 above the target's feet. With
                    // the default 0.4 that is 8 blocks per second.
                    spirit.position.add(toTarget.multiply(spirit.speed));

                    // Wobble perpendicular
                    double wave = Math.sin(tick * 0.3 + spirit.phase) * 0.15;
                    // The wobble only shifts where particles are drawn; the tracked position stays
                    // on the direct path, so hits are not affected.
                    Vector perp = getPerpendicular(toTarget).multiply(wave);
                    Location particleLoc = spirit.position.clone().add(perp);

                    // Draw — small red particle (invisible spirit, only particle trail)
                    Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(180, 0, 0), 1.0f);
                    // A new dust option is made per spirit per tick. This is the spirit's only
                    // visible form.
                    world.spawnParticle(Particle.DUST, particleLoc, 4, 0.1, 0.1, 0.1, 0, dust);
                    world.spawnParticle(Particle.DAMAGE_INDICATOR, particleLoc, 1, 0.05, 0.05, 0.05, 0);

                    // Collision: check distance to target
                    if (spirit.position.distance(target.getLocation().add(0, 0.5, 0)) < 1.5) {
                        // Hit! Deal damage
                        target.setNoDamageTicks(0); // allow stacking hits
                        // Resetting no-damage ticks first lets several spirits hit in the same
                        // tick, each dealing full damage credited to the owner.
                        target.damage(spirit.damage, spirit.owner);
                        // A spirit is used up by its hit and is not drawn again.
                        it.remove();
                    }
                }

                // Advanced after all spirits move, so every spirit uses the same wobble time in a
                // tick.
                tick++;
            }
        }.runTaskTimer(this.plugin, 0L, 1L);
    }

    private LivingEntity findNearestTarget(Location from, Player exclude, double maxDist) {
        World world = from.getWorld();
        if (world == null)
            return null;
        LivingEntity nearest = null;
        // Squared distances are compared to avoid square roots. With maxDist 12 the starting bound
        // is 144, so only entities inside 12 blocks can win.
        double nearestDist = maxDist * maxDist;
        for (LivingEntity e : world.getNearbyLivingEntities(from, maxDist)) {
            // The owner is never chosen, so spirits don't home in on the player who boosted.
            if (e == exclude || !e.isValid())
                continue;
            double d = e.getLocation().distanceSquared(from);
            if (d < nearestDist) {
                nearestDist = d;
                nearest = e;
            }
        }
        return nearest;
    }

    private Vector getPerpendicular(Vector v) {
        // For a mostly horizontal direction, rotating x/z by 90° gives a horizontal perpendicular,
        // e.g. (1,0,0) gives (0,0,1). Near-vertical vectors would make that almost zero-length, so
        // a fixed x axis is used instead.
        if (Math.abs(v.getY()) < 0.9) {
            return new Vector(-v.getZ(), 0, v.getX()).normalize();
        } else {
            return new Vector(1, 0, 0);
        }
    }

    // ------------------------------------------------------------------ continuous systems

    private void spawnBoostTrailParticles(Player player) {
        Location loc = player.getLocation();
        Vector velocity = player.getVelocity();
        // Below 0.1 blocks per tick the player is nearly still, so no trail is drawn.
        if (velocity.length() < 0.1)
            return;

        Vector normalized = velocity.normalize();
        // The trail centre sits 0.8 blocks behind the player along the direction of travel.
        Location trailLoc = loc.clone().subtract(normalized.clone().multiply(0.8));

        Particle.DustOptions redDust = new Particle.DustOptions(Color.fromRGB(180, 0, 0), 1.5f);
        Particle.DustOptions darkRedDust = new Particle.DustOptions(Color.fromRGB(100, 0, 0), 1.2f);

        // Twelve small clusters with random offsets up to ±0.3 per axis, each randomly red or dark
        // red, roughen the trail's shape.
        for (int i = 0; i < 12; i++) {
            double ox = (Math.random() - 0.5) * 0.6;
            double oy = (Math.random() - 0.5) * 0.6;
            double oz = (Math.random() - 0.5) * 0.6;
            Location particleLoc = trailLoc.clone().add(ox, oy, oz);
            if (Math.random() < 0.5) {
                loc.getWorld().spawnParticle(Particle.DUST, particleLoc, 2, 0.1, 0.1, 0.1, 0, redDust);
            } else {
                loc.getWorld().spawnParticle(Particle.DUST, particleLoc, 2, 0.1, 0.1, 0.1, 0, darkRedDust);
            }
        }

        // A denser burst at the trail centre is drawn on top of the scattered clusters.
        loc.getWorld().spawnParticle(Particle.DUST, trailLoc, 15, 0.3, 0.3, 0.3, 0, redDust);
        loc.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, trailLoc, 5, 0.2, 0.2, 0.2, 0.05);
    }

    private void startBoostTrailTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs every 2 ticks over all online players. Only those wearing the item in the
                // chest slot and gliding get a trail.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    ItemStack chest = player.getInventory().getChestplate();
                    if (ReworkElytraBoostManager.this.reworkElytra.isReworkElytra(chest)
                            && player.isGliding()) {
                        spawnBoostTrailParticles(player);
                    }
                }
            }
        }.runTaskTimer(this.plugin, 0L, 2L);
    }

    // ------------------------------------------------------------------ cleanup

    public void cleanupPlayer(UUID playerId) {
        // Nothing extra needed
    }
}
