package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.rework;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages explosion mechanics for Rework Elytra.
 * Handles landing explosions, bleeding effects, and nether wart spread.
 */
public class ReworkElytraExplosionManager {

    private final DemoraLegendaryWeapons plugin;
    private final ReworkElytra reworkElytra;

    // Set of players briefly immune to their own landing explosion
    private final Set<UUID> immuneToLandingExplosion = new HashSet<>();

    // Set of entities currently bleeding from explosion damage
    private final Set<UUID> bleedingEntities = new HashSet<>();

    // Random instance for spread
    private final Random random = new Random();

    // Set of non-replaceable blocks (for nether wart spread)
    private static final Set<Material> NON_REPLACEABLE = Set.of(
            Material.BEDROCK, Material.BARRIER, Material.COMMAND_BLOCK,
            Material.CHAIN_COMMAND_BLOCK, Material.REPEATING_COMMAND_BLOCK,
            Material.STRUCTURE_BLOCK, Material.JIGSAW, Material.END_PORTAL,
            Material.END_PORTAL_FRAME, Material.END_GATEWAY, Material.NETHER_PORTAL,
            Material.RESPAWN_ANCHOR, Material.LIGHT, Material.STRUCTURE_VOID,
            Material.OBSIDIAN, Material.CRYING_OBSIDIAN
    );

    public ReworkElytraExplosionManager(DemoraLegendaryWeapons plugin, ReworkElytra reworkElytra) {
        this.plugin = plugin;
        this.reworkElytra = reworkElytra;
    }

    /**
     * Triggers an explosive landing with variable power based on max speed.
     *
     * @param player   The player who landed
     * @param maxSpeed The maximum speed reached during the glide
     */
    public void triggerExplosiveLanding(Player player, double maxSpeed) {
        // Check cooldown
        if (reworkElytra.isOnExplosionLandingCooldown(player.getUniqueId())) {
            return;
        }

        // A glide whose peak is below the minimum ends with no explosion and sets no cooldown,
        // because both checks return before the cooldown is recorded.
        double minSpeed = reworkElytra.getMinTriggerSpeed();

        // Check minimum speed requirement
        if (maxSpeed < minSpeed) {
            return;
        }

        // Calculate variable explosion power based on speed
        double maxSpeedConfig = reworkElytra.getMaxSpeedForExplosion();
        float minPower = reworkElytra.getMinExplosionPower();
        float maxPower = reworkElytra.getMaxExplosionPower();

        // Calculate power proportionally
        double speedRatio = Math.min(1.0, (maxSpeed - minSpeed) / (maxSpeedConfig - minSpeed));
        // Power scales linearly between the two limits and is capped at the maximum. maxSpeed is
        // at least minSpeed here, so the ratio is never negative. Example: min speed 1.0, max
        // speed 3.0 and powers 2 to 6 with a peak of 2.0 give ratio 0.5 and power 4.0. A peak of
        // 5.0 still gives 6.0.
        float power = (float) (minPower + (speedRatio * (maxPower - minPower)));

        boolean breakBlocks = reworkElytra.isExplosionBreakBlocks();
        boolean setFire = reworkElytra.isExplosionSetFire();
        boolean damagePlayer = reworkElytra.isDamagePlayer();
        Location explosionLoc = player.getLocation();

        // Make player immune to their own landing explosion if player damage is disabled
        if (!damagePlayer) {
            // The player is added before createExplosion so the damage events raised by the
            // explosion already see the immunity. The listener cancels only ENTITY_EXPLOSION
            // damage while the id is in this set.
            immuneToLandingExplosion.add(player.getUniqueId());
        }

        // Set cooldown
        reworkElytra.setExplosionLandingCooldown(player.getUniqueId());

        // Create explosion; blocks are only broken outside protected regions
        explosionLoc.getWorld().createExplosion(
                explosionLoc,
                power,
                setFire,
                breakBlocks && !plugin.isRegionProtected(explosionLoc),
                player
        );

        // Remove immunity after 3 ticks
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Three ticks cover the explosion's own damage. After that the player can be hurt by
            // explosions again.
            immuneToLandingExplosion.remove(player.getUniqueId());
        }, 3L);

        // Damage nearby entities
        double damageRadius = power * 2.5;
        List<LivingEntity> damagedEntities = new ArrayList<>();

        for (Entity entity : explosionLoc.getWorld().getNearbyEntities(explosionLoc, damageRadius, damageRadius, damageRadius)) {
            // The lander is always excluded from this extra damage, whatever isDamagePlayer says.
            // That setting only decides immunity to the explosion itself.
            if (entity instanceof LivingEntity living && entity != player) {

                // Calculate distance-based damage
                double distance = entity.getLocation().distance(explosionLoc);
                // getNearbyEntities searches a cube, so entities in its corners lie beyond the
                // radius. The clamp gives them a factor of 0 instead of negative damage.
                double damageFactor = Math.max(0, 1 - (distance / damageRadius));
                // Linear falloff: power 4 gives radius 10 and a peak of 8 damage, so an entity 5
                // blocks away takes 8 × 0.5 = 4.
                double damage = power * 2 * damageFactor;

                // Entities hit for 0.5 or less take no damage and get no bleeding.
                if (damage > 0.5) {
                    // No-damage ticks are cleared so this hit lands even though the explosion has
                    // just damaged the entity.
                    living.setNoDamageTicks(0);
                    living.damage(damage, player);
                    damagedEntities.add(living);
                }
            }
        }

        // Apply bleeding effect to damaged entities
        for (LivingEntity living : damagedEntities) {
            applyBleeding(living, player);
        }

        // Custom bloody/gory effects
        explosionLoc.getWorld().playSound(explosionLoc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.7f);
        explosionLoc.getWorld().playSound(explosionLoc, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.2f);

        // Spawn bloody explosion particles
        spawnBloodyExplosionParticles(explosionLoc, power);

        // Start spreading nether wart blocks
        startNetherWartSpread(explosionLoc);
    }

    /**
     * Applies a bleeding effect that damages the entity over time.
     * The entity will show particles while bleeding.
     */
    private void applyBleeding(LivingEntity entity, Player source) {
        // Only one bleed runs per entity at a time. A second call while one is running does
        // nothing and does not extend it.
        UUID entityId = entity.getUniqueId();

        // Prevent stacking bleeding effects
        if (bleedingEntities.contains(entityId)) {
            return;
        }

        bleedingEntities.add(entityId);
        int durationTicks = reworkElytra.getBleedDurationTicks();
        double bleedDamage = reworkElytra.getBleedDamage();

        // The id was added before this check, so a non-positive duration must remove it again or
        // the entity could never bleed later.
        if (durationTicks <= 0) {
            bleedingEntities.remove(entityId);
            return;
        }

        // Bleeding task - runs every second
        new BukkitRunnable() {
            // The counter advances in steps of 20 because the task runs every 20 ticks starting at
            // once. The entity takes ceil(duration / 20) hits, so 50 ticks gives hits at 0, 20 and
            // 40.
            private int ticksPassed = 0;

            @Override
            public void run() {
                // Removing the id when the entity is gone or dead lets the same UUID bleed again
                // later.
                if (!entity.isValid() || entity.isDead()) {
                    bleedingEntities.remove(entityId);
                    cancel();
                    return;
                }

                Location loc = entity.getLocation().add(0, 1, 0);

                // Blood particles
                entity.getWorld().spawnParticle(
                        Particle.DUST,
                        loc,
                        20, 0.4, 0.6, 0.4, 0,
                        new Particle.DustOptions(Color.fromRGB(180, 0, 0), 1.2f)
                );

                // Damage particles
                entity.getWorld().spawnParticle(
                        Particle.DAMAGE_INDICATOR,
                        loc,
                        5, 0.3, 0.5, 0.3, 0
                );

                // Apply bleeding damage, clearing the damage cooldown the landing hit left
                entity.setNoDamageTicks(0);
                entity.damage(bleedDamage, source);

                ticksPassed += 20;
                if (ticksPassed >= durationTicks) {
                    bleedingEntities.remove(entityId);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L); // Run every second
    }

    /**
     * Spawns custom bloody explosion particles based on explosion power.
     */
    private void spawnBloodyExplosionParticles(Location loc, float power) {
        Particle.DustOptions bloodDust = new Particle.DustOptions(Color.fromRGB(180, 0, 0), 1.5f);
        Particle.DustOptions darkRedDust = new Particle.DustOptions(Color.fromRGB(100, 0, 0), 1.4f);
        Particle.DustOptions crimsonDust = new Particle.DustOptions(Color.fromRGB(220, 20, 60), 1.2f);

        // Particle count and spread scales with power
        double radius = power * 4.0;
        // Power 4 gives 480 points within 16 blocks. Each point spawns 2 or 3 dust particles, so
        // the effect grows linearly with power.
        int particleCount = (int) (power * 120);

        World world = loc.getWorld();
        if (world == null) return;

        // Spawn blood particles in explosion shape
        for (int i = 0; i < particleCount; i++) {
            // Random angles with a uniformly drawn radius put more points near the center than at
            // the edge, giving a dense core.
            double theta = Math.random() * Math.PI * 2;
            double phi = Math.random() * Math.PI;
            double r = Math.random() * radius;

            double x = r * Math.sin(phi) * Math.cos(theta);
            double y = r * Math.cos(phi);
            double z = r * Math.sin(phi) * Math.sin(theta);

            Location particleLoc = loc.clone().add(x, y, z);

            // Mix of different red particles
            double rand = Math.random();
            // About 35% of points are bright red, 30% dark red and 35% crimson.
            if (rand < 0.35) {
                world.spawnParticle(Particle.DUST, particleLoc, 3, 0.15, 0.15, 0.15, 0, bloodDust);
            } else if (rand < 0.65) {
                world.spawnParticle(Particle.DUST, particleLoc, 3, 0.15, 0.15, 0.15, 0, darkRedDust);
            } else {
                world.spawnParticle(Particle.DUST, particleLoc, 2, 0.12, 0.12, 0.12, 0, crimsonDust);
            }
        }

        // Central explosion burst
        world.spawnParticle(Particle.EXPLOSION, loc, 10, 1.0, 1.0, 1.0, 0.1);
        world.spawnParticle(Particle.DAMAGE_INDICATOR, loc, 30, 1.5, 1.5, 1.5, 0.1);
        world.spawnParticle(Particle.DUST, loc, 50, 1.2, 1.2, 1.2, 0, bloodDust);
        world.spawnParticle(Particle.DUST, loc, 40, 1.0, 1.0, 1.0, 0, darkRedDust);
    }

    /**
     * Starts the nether wart block spreading effect from the explosion center.
     */
    private void startNetherWartSpread(Location center) {
        // The target blocks are chosen once, at the moment of the explosion, and worked through
        // over later ticks. The task starts 20 ticks after landing and repeats every tickDelay
        // ticks.
        int maxRadius = reworkElytra.getNetherWartSpreadRadius();
        int blocksPerTick = reworkElytra.getNetherWartBlocksPerTick();
        int tickDelay = reworkElytra.getNetherWartTickDelay();
        double chance = reworkElytra.getNetherWartReplaceChance();

        // Collect all blocks within radius
        List<Block> blocksToSpread = getBlocksInRadius(center, maxRadius);

        // Shuffle for random spread order
        Collections.shuffle(blocksToSpread);

        // Start spread task
        new BukkitRunnable() {
            private int currentIndex = 0;

            @Override
            public void run() {
                int processed = 0;

                // blocksPerTick limits replaced blocks, not scanned ones. Air, excluded types,
                // failed chance rolls and protected blocks do not count, so one run may scan many
                // blocks.
                while (processed < blocksPerTick && currentIndex < blocksToSpread.size()) {
                    Block block = blocksToSpread.get(currentIndex);
                    currentIndex++;

                    // Check if block can be replaced
                    if (shouldReplace(block, chance)) {
                        // Check region protection
                        if (!plugin.isRegionProtected(block.getLocation())) {
                            block.setType(Material.NETHER_WART_BLOCK);

                            // Small particle effect on replaced block
                            Location blockLoc = block.getLocation().add(0.5, 0.5, 0.5);
                            World w = blockLoc.getWorld();
                            if (w != null) {
                                w.spawnParticle(Particle.BLOCK, blockLoc, 4, 0.2, 0.2, 0.2, 0,
                                        Material.NETHER_WART_BLOCK.createBlockData());
                                w.playSound(blockLoc, Sound.BLOCK_SLIME_BLOCK_PLACE, 0.5f, 1.0f);
                            }

                            processed++;
                        }
                    }
                }

                // Stop when all blocks processed
                if (currentIndex >= blocksToSpread.size()) {
                    // This also ends the task on its first run when the list is empty, for example
                    // when the world is null.
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 20L, tickDelay);
    }

    /**
     * Gets all blocks within a spherical radius from center.
     */
    private List<Block> getBlocksInRadius(Location center, int radius) {
        World world = center.getWorld();
        if (world == null) return Collections.emptyList();
        List<Block> blocks = new ArrayList<>();

        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();

        for (int x = cx - radius; x <= cx + radius; x++) {
            // Only y is clamped to the world's height limits; x and z are not.
            for (int y = Math.max(world.getMinHeight(), cy - radius); y <= Math.min(world.getMaxHeight() - 1, cy + radius); y++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    double distance = Math.sqrt(Math.pow(x - cx, 2) + Math.pow(y - cy, 2) + Math.pow(z - cz, 2));
                    // Boundary blocks are included. Radius 0 yields just the center block, and a
                    // negative radius yields none.
                    if (distance <= radius) {
                        blocks.add(world.getBlockAt(x, y, z));
                    }
                }
            }
        }

        return blocks;
    }

    /**
     * Checks if a block should be replaced with nether wart.
     */
    private boolean shouldReplace(Block block, double baseChance) {
        // The random roll happens only for eligible types. A chance of 1 or more replaces every
        // eligible block, and 0 or less replaces none.
        Material type = block.getType();

        // Don't replace air or non-replaceable blocks
        if (type.isAir() || NON_REPLACEABLE.contains(type)) {
            return false;
        }

        // Random chance based on configuration
        return random.nextDouble() < baseChance;
    }

    /**
     * Checks if a player is immune to their own landing explosion.
     */
    public boolean isImmuneToLandingExplosion(UUID playerId) {
        return immuneToLandingExplosion.contains(playerId);
    }

    /**
     * Cleans up explosion-related data for a player.
     */
    public void cleanupPlayer(UUID playerId) {
        // Only the immunity entry is per player here. Bleeding is keyed by entity and ends through
        // its own task.
        immuneToLandingExplosion.remove(playerId);
    }
}
