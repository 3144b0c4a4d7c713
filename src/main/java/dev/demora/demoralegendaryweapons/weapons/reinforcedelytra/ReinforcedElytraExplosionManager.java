/*
 * Turns the end of an elytra glide into a landing explosion whose power grows linearly with the
 * peak glide speed, then adds distance-scaled damage to nearby living entities, two explosion
 * sounds and a blue particle burst. triggerExplosiveLanding is the entry point: it checks the
 * landing cooldown and minimum speed through ReinforcedElytra and sets the cooldown before
 * anything explodes. The immunity set is the only shared state. When damage-player is off, the
 * lander's UUID is added just before createExplosion and removed by a task 3 ticks later;
 * isImmuneToLandingExplosion reads it during that window and cleanupPlayer clears it early.
 */
package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class ReinforcedElytraExplosionManager {

    private final DemoraLegendaryWeapons plugin;
    private final ReinforcedElytra reinforcedElytra;
    /**
     * UUIDs of landers shielded from their own explosion; an entry lasts until the 3-tick removal
     * task runs or cleanupPlayer is called.
     */
    private final Set<UUID> immuneToLandingExplosion = new HashSet<>();

    public ReinforcedElytraExplosionManager(DemoraLegendaryWeapons plugin, ReinforcedElytra reinforcedElytra) {
        this.plugin = plugin;
        this.reinforcedElytra = reinforcedElytra;
    }

    public void triggerExplosiveLanding(Player player, double maxSpeed) {
        if (reinforcedElytra.isOnExplosionLandingCooldown(player.getUniqueId())) {
            return;
        }

        double minSpeed = reinforcedElytra.getMinTriggerSpeed();
        if (maxSpeed < minSpeed) {
            return;
        }

        double maxSpeedConfig = reinforcedElytra.getMaxSpeedForExplosion();
        float minExplosion = reinforcedElytra.getMinExplosionPower();
        float maxExplosion = reinforcedElytra.getMaxExplosionPower();

        // Normalised position of the peak speed between the trigger speed and the configured top
        // speed, capped at 1; no lower clamp is needed because speeds below the minimum already
        // returned. Example: min 1.0, top 3.0, peak 2.0 gives t = 0.5, and with powers 2 to 6 the
        // explosion power is 4.0.
        double t = Math.min(1.0, (maxSpeed - minSpeed) / (maxSpeedConfig - minSpeed));
        float explosionPower = (float) (minExplosion + t * (maxExplosion - minExplosion));

        boolean breakBlocks = reinforcedElytra.isExplosionBreakBlocks();
        boolean setFire = reinforcedElytra.isExplosionSetFire();
        boolean damagePlayer = reinforcedElytra.isDamagePlayer();

        Location loc = player.getLocation();

        // damage-player == false -> player immune
        if (!damagePlayer) {
            // Added before the explosion is created so the lander is already marked immune when
            // isImmuneToLandingExplosion is queried during the blast.
            immuneToLandingExplosion.add(player.getUniqueId());
        }

        // Poner cooldown de explosion ANTES de crear la explosión
        reinforcedElytra.setExplosionLandingCooldown(player.getUniqueId());

        // Blocks break only when the config allows it and the landing spot is not
        // region-protected; the player is passed as the explosion's source.
        loc.getWorld().createExplosion(loc, explosionPower, setFire, breakBlocks && !plugin.isRegionProtected(loc), player);

        // Runs 3 ticks later, so immunity covers only the explosion itself and not later damage.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            immuneToLandingExplosion.remove(player.getUniqueId());
        }, 3L);

        // The extra-damage radius is 2.5 times the power, so power 4 reaches 10 blocks.
        double radius = explosionPower * 2.5;

        // The query is a box with half-size radius, so corner entities can lie farther than
        // radius; their falloff clamps to 0 and the 0.5 threshold skips them. The lander is always
        // excluded here, whatever damage-player says.
        for (Entity entity : loc.getWorld().getNearbyEntities(loc, radius, radius, radius)) {
            if (entity instanceof LivingEntity && entity != player) {
                LivingEntity target = (LivingEntity) entity;
                double dist = entity.getLocation().distance(loc);
                // Linear falloff from power*2 at the centre: power 4, radius 10, distance 5 gives
                // 4 * 2 * 0.5 = 4 damage.
                double damage = explosionPower * 2.0 * Math.max(0, 1 - (dist / radius));
                if (damage > 0.5) {
                    // Clears invulnerability frames left by the explosion's own hit, so this extra
                    // damage is not absorbed.
                    target.setNoDamageTicks(0);
                    target.damage(damage, player);
                }
            }
        }

        // Two layered explosion sounds, one louder and low-pitched and one higher-pitched.
        loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.7f);
        loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.2f);

        spawnExplosionParticles(loc, explosionPower);
    }

    /**
     * Scatters power*120 randomly chosen particles inside a sphere of radius power*4, adds 15
     * explosion puffs on a shell of radius power*2, then fires a fixed burst at the centre; power
     * 4 gives 480 scattered particles within 16 blocks.
     */
    private void spawnExplosionParticles(Location loc, float explosionPower) {
        Particle.DustOptions blueDust = new Particle.DustOptions(Color.fromRGB(100, 150, 255), 1.5f);
        Particle.DustOptions lightBlueDust = new Particle.DustOptions(Color.fromRGB(173, 216, 230), 1.2f);
        Particle.DustOptions cyanDust = new Particle.DustOptions(Color.fromRGB(0, 255, 255), 1.3f);
        Particle.DustOptions darkBlueDust = new Particle.DustOptions(Color.fromRGB(0, 100, 200), 1.4f);

        double particleRadius = explosionPower * 4.0;
        int particleCount = (int) (explosionPower * 120);

        for (int i = 0; i < particleCount; i++) {
            double angle = Math.random() * Math.PI * 2;
            double verticalAngle = Math.random() * Math.PI;
            double distance = Math.random() * particleRadius;

            // Spherical-to-Cartesian conversion of the random angles and distance into an offset
            // from the landing point.
            double x = Math.sin(verticalAngle) * Math.cos(angle) * distance;
            double y = Math.cos(verticalAngle) * distance;
            double z = Math.sin(verticalAngle) * Math.sin(angle) * distance;

            Location particleLoc = loc.clone().add(x, y, z);

            // Picks a particle type by probability band: 15% each for cloud, splash, end rod, blue
            // dust, light-blue dust and dark-blue dust, and 10% for cyan dust.
            double rand = Math.random();
            if (rand < 0.15) {
                loc.getWorld().spawnParticle(Particle.CLOUD, particleLoc, 3, 0.15, 0.15, 0.15, 0.05);
            } else if (rand < 0.30) {
                loc.getWorld().spawnParticle(Particle.SPLASH, particleLoc, 4, 0.2, 0.2, 0.2, 0.1);
            } else if (rand < 0.45) {
                loc.getWorld().spawnParticle(Particle.END_ROD, particleLoc, 3, 0.1, 0.1, 0.1, 0.1);
            } else if (rand < 0.60) {
                loc.getWorld().spawnParticle(Particle.DUST, particleLoc, 3, 0.15, 0.15, 0.15, 0, blueDust);
            } else if (rand < 0.75) {
                loc.getWorld().spawnParticle(Particle.DUST, particleLoc, 3, 0.15, 0.15, 0.15, 0, lightBlueDust);
            } else if (rand < 0.85) {
                loc.getWorld().spawnParticle(Particle.DUST, particleLoc, 2, 0.12, 0.12, 0.12, 0, cyanDust);
            } else {
                loc.getWorld().spawnParticle(Particle.DUST, particleLoc, 2, 0.15, 0.15, 0.15, 0, darkBlueDust);
            }
        }

        // Fifteen explosion particles placed at a fixed distance of twice the power, forming a
        // rough outer shell.
        for (int i = 0; i < 15; i++) {
            double angle = Math.random() * Math.PI * 2;
            double verticalAngle = Math.random() * Math.PI;
            double distance = explosionPower * 2.0;

            double x = Math.sin(verticalAngle) * Math.cos(angle) * distance;
            double y = Math.cos(verticalAngle) * distance;
            double z = Math.sin(verticalAngle) * Math.sin(angle) * distance;

            Location particleLoc = loc.clone().add(x, y, z);
            loc.getWorld().spawnParticle(Particle.EXPLOSION, particleLoc, 1, 0, 0, 0, 0);
        }

        // Centre burst with fixed counts that do not depend on power.
        loc.getWorld().spawnParticle(Particle.EXPLOSION, loc, 10, 1.0, 1.0, 1.0, 0.1);
        loc.getWorld().spawnParticle(Particle.SMOKE, loc, 40, 1.5, 1.5, 1.5, 0.05);
        loc.getWorld().spawnParticle(Particle.CLOUD, loc, 30, 1.5, 1.5, 1.5, 0.1);
        loc.getWorld().spawnParticle(Particle.SPLASH, loc, 35, 1.5, 1.5, 1.5, 0.1);
        loc.getWorld().spawnParticle(Particle.END_ROD, loc, 25, 1.0, 1.0, 1.0, 0.1);
        loc.getWorld().spawnParticle(Particle.DUST, loc, 50, 1.2, 1.2, 1.2, 0, blueDust);
        loc.getWorld().spawnParticle(Particle.DUST, loc, 40, 1.0, 1.0, 1.0, 0, lightBlueDust);
        loc.getWorld().spawnParticle(Particle.DUST, loc, 30, 0.8, 0.8, 0.8, 0, cyanDust);
        loc.getWorld().spawnParticle(Particle.DUST, loc, 25, 1.0, 1.0, 1.0, 0, darkBlueDust);
    }

    /**
     * True only between the add before the explosion and the scheduled removal or a cleanupPlayer
     * call.
     */
    public boolean isImmuneToLandingExplosion(UUID playerId) {
        return immuneToLandingExplosion.contains(playerId);
    }

    /**
     * Drops any pending immunity at once; the scheduled removal still runs later and does nothing.
     */
    public void cleanupPlayer(UUID playerId) {
        immuneToLandingExplosion.remove(playerId);
    }
}
