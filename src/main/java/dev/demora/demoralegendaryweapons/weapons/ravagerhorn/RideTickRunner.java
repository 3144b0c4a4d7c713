/*
 * Runs one pass over every online player with a registered ravager: drops stale rides, ends rides
 * past the configured duration, steers the ravager from the rider's movement keys and lets it
 * attack a nearby player in front. Input comes from the Mjolnir input listener, falling back to
 * the player's current input, and direction vectors come from helpers on other weapon objects.
 * Auto-attacks record their time in RideStateCache before attacking, which is what
 * MountDamageHandler checks to replace the damage.
 */
package dev.demora.demoralegendaryweapons.weapons.ravagerhorn;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.mjolnir.MjolnirInputListener;

import java.util.UUID;

import org.bukkit.Input;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Ravager;
import org.bukkit.util.Vector;

public final class RideTickRunner {
    public static void run(RideStateCache state, DemoraLegendaryWeapons plugin) {
        long now = System.currentTimeMillis();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            UUID playerId = player.getUniqueId();
            Ravager mount = state.getMount(playerId);
            if (mount == null) continue;
            // The player no longer sits on this ravager; only the mapping is dropped, without
            // removing the entity or starting a cooldown.
            if (player.getVehicle() != mount) {
                state.removeRider(playerId);
                continue;
            }
            if (mount.isDead() || !mount.isValid()) {
                state.removeRider(playerId);
                continue;
            }

            // With the default 30 s, a ride started at t ends on the first pass at or after t +
            // 30000 ms; zero or less turns the limit off.
            long durationSeconds = plugin.getConfig().getLong("weapons.ravager_horn.ride_duration_seconds", 30L);
            if (durationSeconds > 0) {
                Long start = state.getRideStart(playerId);
                if (start != null && (now - start) >= durationSeconds * 1000L) {
                    // leaveVehicle may raise the dismount handler, which does the same cleanup;
                    // each following call gives the same result if it runs twice.
                    player.leaveVehicle();
                    mount.remove();
                    state.removeRider(playerId);
                    state.startCooldown(playerId);
                    continue;
                }
            }

            MjolnirInputListener inputListener = plugin.getMjolnirInputListener();
            // Without the input listener the player is skipped for this pass, rotation and
            // auto-attack included.
            if (inputListener == null) continue;
            Input input = inputListener.getLastInput(playerId);
            if (input == null) input = player.getCurrentInput();
            if (input == null) continue;

            // Opposite keys cancel, so forward and back together give 0; forward with right gives
            // forward 1, sideways -1.
            float forward = (input.isForward() ? 1.0f : 0.0f) + (input.isBackward() ? -1.0f : 0.0f);
            float sideways = (input.isLeft() ? 1.0f : 0.0f) + (input.isRight() ? -1.0f : 0.0f);

            Vector dir = plugin.getVillagerStaff().horizontalDirection(player.getLocation());
            if (dir == null) continue;
            Vector rightDir = plugin.getDragonKatana().rightOf(dir);
            if (rightDir == null) continue;

            Vector finalMove = plugin.getExcalibur().moveDirection(dir, forward, rightDir, sideways);
            // A null or zero-length result leaves the ravager's velocity unchanged for this pass.
            if (finalMove != null && finalMove.length() > 0.0) {
                plugin.getReaperScythe().applyRideSpeed(plugin, finalMove, input.isSprint(), input.isJump(), mount);
                mount.setVelocity(finalMove);
            }
            // Rotation follows the player's view on every pass, even when no key is held.
            mount.setRotation(player.getLocation().getYaw(), player.getLocation().getPitch());

            tryAutoAttack(mount, player, now, state, plugin);
        }
    }

    /**
     * Targets only players other than the rider, inside the cone where the dot product of the
     * horizontal look and the direction to them is at least 0.4, about 66 degrees each side, and
     * hits the closest by squared distance.
     */
    private static void tryAutoAttack(Ravager ravager, Player rider, long now, RideStateCache state, DemoraLegendaryWeapons plugin) {
        double radius = plugin.getConfig().getDouble("weapons.ravager_horn.auto_attack_radius", 2.5);
        long cooldownMs = plugin.getConfig().getLong("weapons.ravager_horn.auto_attack_cooldown_ms", 1000L);
        Long last = state.getLastHitAt(ravager.getUniqueId());
        // Per-ravager cooldown: with the default 1000 ms, a hit at t blocks further hits until t +
        // 1000.
        if (last != null && (now - last) < cooldownMs) return;

        Entity bestTarget = null;
        double bestDistSq = Double.MAX_VALUE;
        Vector look = rider.getLocation().getDirection().setY(0);
        // Looking straight up or down leaves no horizontal direction, so no attack is tried.
        if (look.lengthSquared() < 1e-6) return;
        look.normalize();

        // getNearbyEntities takes box half-sizes, so this searches a cube, not a sphere.
        for (Entity entity : ravager.getNearbyEntities(radius, radius, radius)) {
            if (entity instanceof Player target) {
                if (ravager.getPassengers().contains(target)) continue;
                Vector to = target.getLocation().toVector().subtract(ravager.getLocation().toVector());
                to.setY(0);
                if (to.lengthSquared() < 1e-6) continue;
                to.normalize();
                if (look.dot(to) < 0.4) continue;

                double distSq = target.getLocation().distanceSquared(ravager.getLocation());
                if (distSq < bestDistSq) {
                    bestDistSq = distSq;
                    bestTarget = target;
                }
            }
        }

        if (bestTarget instanceof LivingEntity living) {
            // Recorded before attack, so MountDamageHandler already sees this ravager's hit when
            // the damage event fires.
            state.recordHit(ravager.getUniqueId(), now);
            ravager.attack(living);
        }
    }
}
