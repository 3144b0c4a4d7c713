/*
 * Turns a shot from the marked crossbow into a burst of puffed pufferfish that fly straight, then
 * fall, poisoning and damaging living entities they touch. onShoot discards the vanilla
 * projectile, checks and records the per-player cooldown, then fire spawns the fish. Each fish is
 * driven by its own per-tick task from trackFish until it dies, expires or its owner quits. The
 * cooldowns map and the fishOwners map from fish to shooter are shared by these paths, and onQuit
 * clears both for a leaving player. Damage dealt by the fish themselves is cancelled, so only
 * applyEffects hurts targets.
 */
package dev.demora.demoralegendaryweapons.weapons.fugucannon;

import dev.demora.demoralegendaryweapons.AttributeCompat;
import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import io.papermc.paper.event.entity.EntityLoadCrossbowEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.PufferFish;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class FuguCannonListener implements Listener {
    private final DemoraLegendaryWeapons plugin;
    private final FuguCannon fuguCannon;
    private final NamespacedKey projectileKey;
    /**
     * Maps a player UUID to the millisecond time of that player's last accepted shot.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Maps a fish UUID to its shooter's UUID. Entries are dropped when a fish's task ends or its
     * owner quits, which lets onQuit find that player's live fish.
     */
    private final Map<UUID, UUID> fishOwners = new HashMap<>();
    private final Random random = new Random();

    public FuguCannonListener(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.fuguCannon = new FuguCannon(plugin);
        this.projectileKey = new NamespacedKey(plugin, "fugu_projectile");
    }

    public FuguCannon getFuguCannon() {
        return fuguCannon;
    }

    @EventHandler
    public void onLoad(EntityLoadCrossbowEvent event) {
        if (!fuguCannon.isFuguCannon(event.getCrossbow())) {
            return;
        }

        // Keeps the loaded ammunition item from being consumed when this crossbow is loaded.
        event.setConsumeItem(false);
    }

    @EventHandler
    public void onShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (!fuguCannon.isFuguCannon(event.getBow())) {
            return;
        }

        // The vanilla projectile is removed even when the shot is then refused for cooldown, so
        // this weapon never releases an arrow.
        if (event.getProjectile() instanceof Entity projectile) {
            projectile.remove();
        }

        if (isOnCooldown(player)) {
            event.setCancelled(true);
            long remaining = getRemainingCooldownSeconds(player.getUniqueId());
            player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.fugu-cannon-cooldown")
                .replace("{time}", String.valueOf(remaining)));
            return;
        }

        // The cooldown is recorded before any fish spawn, so the next shot is measured from this
        // moment.
        setCooldown(player);
        fire(player);
    }

    private void fire(Player player) {
        Location eye = player.getEyeLocation();
        Vector base = eye.getDirection().normalize();

        playMuzzleEffect(player, eye, base);

        int count = fuguCannon.getProjectileCount();
        double spread = fuguCannon.getSpread();

        // Each offset component is uniform in [-spread/2, spread/2). With the default 0.18, every
        // axis shifts by at most 0.09, and the sum is then renormalised to unit length so all fish
        // get the same speed.
        for (int i = 0; i < count; i++) {
            Vector direction = base.clone().add(new Vector(
                (random.nextDouble() - 0.5) * spread,
                (random.nextDouble() - 0.5) * spread,
                (random.nextDouble() - 0.5) * spread
            )).normalize();

            spawnFish(player, eye, direction);
        }
    }

    private void playMuzzleEffect(Player player, Location eye, Vector base) {
        World world = player.getWorld();
        // Effects are centred 0.9 blocks ahead of the eye along the aim.
        Location muzzle = eye.clone().add(base.clone().multiply(0.9));
        // right and up are both perpendicular to the aim, spanning the plane in which the ring is
        // drawn.
        Vector right = base.clone().crossProduct(new Vector(0, 1, 0)).normalize();
        Vector up = right.clone().crossProduct(base).normalize();

        // Twenty-four steps of π/12 make one full turn, drawing a circle of radius 0.35 around the
        // muzzle.
        for (int i = 0; i < 24; i++) {
            double angle = i * (Math.PI / 12);
            Vector ring = right.clone().multiply(Math.cos(angle) * 0.35)
                .add(up.clone().multiply(Math.sin(angle) * 0.35));
            Location ringLoc = muzzle.clone().add(ring);
            world.spawnParticle(Particle.BUBBLE, ringLoc, 1, 0.02, 0.02, 0.02, 0.0);
            world.spawnParticle(Particle.DUST, ringLoc, 1, 0, 0, 0, 0, new Particle.DustOptions(Color.fromRGB(255, 224, 64), 1.1f));
        }

        world.spawnParticle(Particle.SPLASH, muzzle, 35, 0.25, 0.25, 0.25, 0.2);
        world.spawnParticle(Particle.ITEM, muzzle, 18, 0.2, 0.2, 0.2, 0.12, new ItemStack(Material.PUFFERFISH));
        world.spawnParticle(Particle.CLOUD, muzzle, 10, 0.1, 0.1, 0.1, 0.03);

        world.playSound(eye, Sound.ITEM_CROSSBOW_SHOOT, 1.0f, 0.8f);
        world.playSound(eye, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.3f, 0.9f);
        world.playSound(eye, Sound.ENTITY_GENERIC_SPLASH, 1.0f, 1.2f);
    }

    private void spawnFish(Player player, Location eye, Vector direction) {
        World world = player.getWorld();
        // Each fish starts one block from the eye along its own scattered direction.
        Location spawnLoc = eye.clone().add(direction);

        double health = fuguCannon.getFishHealth();

        // The callback configures the fish before it is added to the world, so it is inflated,
        // weightless and tagged from its first tick.
        PufferFish fish = world.spawn(spawnLoc, PufferFish.class, spawned -> {
            spawned.setPuffState(2);
            spawned.setPersistent(false);
            spawned.setGravity(false);
            spawned.setSilent(true);
            var maxHealth = AttributeCompat.getMaxHealth() != null
                ? spawned.getAttribute(AttributeCompat.getMaxHealth())
                : null;
            if (maxHealth != null) {
                maxHealth.setBaseValue(health);
            }
            // Health is capped at the current maximum. If the max-health attribute could not be
            // set, the fish gets at most its default maximum rather than the configured value.
            spawned.setHealth(Math.min(health, spawned.getMaxHealth()));
            // This tag marks the fish as a cannon projectile for the hit filter in trackFish and
            // for onFishSting.
            spawned.getPersistentDataContainer().set(projectileKey, PersistentDataType.BYTE, (byte) 1);
        });

        Vector flightDirection = direction.clone();
        double flightSpeed = fuguCannon.getFlightSpeed();
        fish.setVelocity(flightDirection.clone().multiply(flightSpeed));

        fishOwners.put(fish.getUniqueId(), player.getUniqueId());
        trackFish(fish, player.getUniqueId(), flightDirection, flightSpeed);
    }

    private void trackFish(PufferFish fish, UUID ownerId, Vector direction, double flightSpeed) {
        double radius = fuguCannon.getTouchRadius();
        int lifetimeTicks = fuguCannon.getLifetimeSeconds() * 20;
        // Per-target re-hit delay in milliseconds, 1000 by default. For poweredTicks below, the
        // defaults give 12.0 / 0.9 = 13.33, which rounds to 13; a speed of zero or less gives 0,
        // so gravity applies from the first run.
        long hitCooldownMs = fuguCannon.getHitCooldownSeconds() * 1000L;
        // Ticks during which the fish is actively propelled before falling under gravity
        int poweredTicks = flightSpeed > 0
            ? (int) Math.max(1, Math.round(fuguCannon.getFlightDistance() / flightSpeed))
            : 0;

        // Runs every tick, starting one tick after scheduling; ticks counts runs, so both
        // lifetimeTicks and poweredTicks are measured from the first run.
        new BukkitRunnable() {
            // Records, per fish, when each target was last hit. One fish hits a given target at
            // most once per hit cooldown, while different fish from the same burst hit
            // independently.
            private final Map<UUID, Long> lastHit = new HashMap<>();
            private int ticks = 0;

            @Override
            public void run() {
                // A fish killed or removed elsewhere, including by onQuit, ends its task here and
                // drops its owner entry.
                if (!fish.isValid() || fish.isDead()) {
                    fishOwners.remove(fish.getUniqueId());
                    cancel();
                    return;
                }

                if (ticks >= lifetimeTicks) {
                    despawnFish(fish);
                    cancel();
                    return;
                }

                // The puff state is reapplied every tick to hold the fish at full inflation.
                fish.setPuffState(2);

                Location loc = fish.getLocation();
                World world = fish.getWorld();

                boolean flying = ticks < poweredTicks;
                if (flying) {
                    // Velocity is reset on each powered tick so the fish keeps a constant speed
                    // and heading. After that, gravity is switched on and the fish falls.
                    fish.setVelocity(direction.clone().multiply(flightSpeed));
                } else {
                    fish.setGravity(true);
                }

                int bubbles = flying ? 6 : 3;
                world.spawnParticle(Particle.BUBBLE, loc, bubbles, 0.12, 0.12, 0.12, 0.02);
                world.spawnParticle(Particle.BUBBLE_POP, loc, flying ? 2 : 1, 0.1, 0.1, 0.1, 0.01);
                if (ticks % 2 == 0) {
                    world.spawnParticle(Particle.SPLASH, loc, 1, 0.05, 0.05, 0.05, 0.0);
                }

                // The shooter is looked up every tick and is null once offline, in which case
                // applyEffects deals damage without a source.
                Player shooter = Bukkit.getPlayer(ownerId);
                long now = System.currentTimeMillis();
                // The search area is a box extending radius along each axis around the fish, not a
                // sphere.
                for (Entity entity : world.getNearbyEntities(loc, radius, radius, radius)) {
                    if (!(entity instanceof LivingEntity living)) {
                        continue;
                    }
                    if (entity.getUniqueId().equals(ownerId)) {
                        continue;
                    }
                    // Skips every cannon fish, including this one, because the fish is itself a
                    // living entity inside its own box.
                    if (entity.getPersistentDataContainer().has(projectileKey, PersistentDataType.BYTE)) {
                        continue;
                    }

                    Long last = lastHit.get(entity.getUniqueId());
                    if (last != null && now - last < hitCooldownMs) {
                        continue;
                    }
                    lastHit.put(entity.getUniqueId(), now);
                    applyEffects(living, shooter, loc);
                }

                ticks++;
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    @EventHandler
    public void onFishSting(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof PufferFish fish)) {
            return;
        }
        if (!fish.getPersistentDataContainer().has(projectileKey, PersistentDataType.BYTE)) {
            return;
        }

        // Cancels the vanilla sting from these fish, so contact damage comes only through
        // applyEffects with its per-target delay.
        event.setCancelled(true);
    }

    private void applyEffects(LivingEntity target, Player shooter, Location source) {
        int poisonTicks = fuguCannon.getPoisonDurationSeconds() * 20;
        // Removing any existing poison first lets the new duration and amplifier replace it, even
        // a longer or stronger effect. The defaults give 120 ticks at amplifier 1.
        target.removePotionEffect(PotionEffectType.POISON);
        target.addPotionEffect(new PotionEffect(PotionEffectType.POISON, poisonTicks, fuguCannon.getPoisonAmplifier()));
        double damage = fuguCannon.getImpactDamage();
        if (damage > 0) {
            // Clearing the invulnerability window lets a hit land right after other damage, such
            // as a sting from another fish in the same burst.
            target.setNoDamageTicks(0);
            if (shooter != null) {
                target.damage(damage, shooter);
            } else {
                target.damage(damage);
            }
        }

        World world = source.getWorld();
        // Hit effects appear at 60% of the target's height above its feet.
        Location hit = target.getLocation().add(0, target.getHeight() * 0.6, 0);
        world.spawnParticle(Particle.CRIT, hit, 25, 0.3, 0.4, 0.3, 0.25);
        world.spawnParticle(Particle.DAMAGE_INDICATOR, hit, 8, 0.2, 0.3, 0.2, 0.05);
        world.spawnParticle(Particle.ITEM, hit, 12, 0.2, 0.3, 0.2, 0.05, new ItemStack(Material.PUFFERFISH));
        world.playSound(hit, Sound.ENTITY_PUFFER_FISH_STING, 1.2f, 1.0f);
    }

    private void despawnFish(PufferFish fish) {
        // The owner entry is dropped even when the fish is already gone.
        fishOwners.remove(fish.getUniqueId());
        if (!fish.isValid() || fish.isDead()) {
            return;
        }

        World world = fish.getWorld();
        world.spawnParticle(Particle.BUBBLE_POP, fish.getLocation(), 12, 0.3, 0.3, 0.3, 0.05);
        fish.remove();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        cooldowns.remove(playerId);

        // Entries are removed through the iterator, which avoids a ConcurrentModificationException
        // during the scan. Each removed fish's own task then finds it invalid and stops.
        Iterator<Map.Entry<UUID, UUID>> iterator = fishOwners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, UUID> entry = iterator.next();
            if (!entry.getValue().equals(playerId)) {
                continue;
            }
            Entity entity = Bukkit.getEntity(entry.getKey());
            if (entity instanceof PufferFish fish) {
                if (fish.isValid() && !fish.isDead()) {
                    fish.remove();
                }
            }
            iterator.remove();
        }
    }

    private boolean isOnCooldown(Player player) {
        Long last = cooldowns.get(player.getUniqueId());
        if (last == null) {
            return false;
        }

        // The cooldown is re-read from config on each check, so a changed value also applies to
        // cooldowns already running.
        return System.currentTimeMillis() - last < (long) fuguCannon.getCooldownSeconds() * 1000;
    }

    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public long getRemainingCooldownSeconds(UUID playerId) {
        Long last = cooldowns.get(playerId);
        if (last == null) {
            return 0;
        }

        long remaining = (fuguCannon.getCooldownSeconds() * 1000L) - (System.currentTimeMillis() - last);
        // Integer division truncates: with a 12 s cooldown and 4.5 s elapsed, 7500 ms remain and 7
        // is reported. The max keeps the result at zero once the cooldown has expired.
        return Math.max(0, remaining / 1000);
    }
}
