package dev.demora.demoralegendaryweapons.weapons.artemisbow;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Tracks arrows from the Artemis bow in three identity-based sets. Entries leave the sets on a
 * hit, on landing, on death, or after 200 ticks.
 */
public class ArtemisBowListener implements Listener {
    
    private final DemoraLegendaryWeapons plugin;
    private final ArtemisBow artemisBow;
    private final Set<Arrow> specialArrows;
    private final Set<Arrow> normalArtemisArrows;
    private final Set<Arrow> lightningStruckArrows;
    private final Random random;
    private final NamespacedKey specialArrowKey;
    
    public ArtemisBowListener(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.artemisBow = new ArtemisBow(plugin);
        this.specialArrows = new HashSet<>();
        this.normalArtemisArrows = new HashSet<>();
        this.lightningStruckArrows = new HashSet<>();
        this.random = new Random();
        this.specialArrowKey = new NamespacedKey(plugin, "artemis_special_arrow");
    }
    
    public ArtemisBow getArtemisBow() {
        return artemisBow;
    }
    
    @EventHandler
    public void onEntityShootBow(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        
        Player player = (Player) event.getEntity();
        ItemStack bow = event.getBow();
        
        // Only players shooting a tagged bow are handled, and only if the projectile is an Arrow.
        if (!artemisBow.isArtemisBow(bow)) return;
        if (!(event.getProjectile() instanceof Arrow)) return;
        
        Arrow arrow = (Arrow) event.getProjectile();
        
        // Makes the arrow glow
        arrow.setGlowing(true);
        
        double chance = artemisBow.getSpecialArrowChance();
        
        // Always mark as normal Artemis arrow
        normalArtemisArrows.add(arrow);
        
        if (random.nextDouble() < chance) {
            // Special arrow - will home towards entities
            specialArrows.add(arrow);
            // The flag stays on the arrow even after it leaves specialArrows, which is why later
            // checks OR the set with the flag.
            arrow.getPersistentDataContainer().set(specialArrowKey, PersistentDataType.BOOLEAN, true);
            
            // Start arrow tracking task
            startArrowTracking(arrow, player);
        } else {
            // Normal arrow - just start tracking for proper cleanup
            startArrowTracking(arrow, player);
        }
    }
    
    private void startArrowTracking(Arrow arrow, Player shooter) {
        new BukkitRunnable() {
            private int ticks = 0;
            // 200 ticks at 20 ticks per second is 10 seconds. The task runs every tick, starting
            // at once.
            private final int maxTicks = 200; // 10 seconds maximum
            
            @Override
            public void run() {
                if (ticks >= maxTicks || arrow.isDead() || !arrow.isValid() || arrow.isOnGround()) {
                    // Cleanup arrow from all sets
                    specialArrows.remove(arrow);
                    normalArtemisArrows.remove(arrow);
                    lightningStruckArrows.remove(arrow);
                    cancel();
                    return;
                }
                
                // Check if this is a special arrow
                boolean isSpecialArrow = specialArrows.contains(arrow) || 
                                       arrow.getPersistentDataContainer().has(specialArrowKey, PersistentDataType.BOOLEAN);
                
                // Normal arrows only count ticks until a cleanup condition is met.
                if (!isSpecialArrow) {
                    ticks++;
                    return; // Normal arrow - just let it fly
                }
                
                // Special arrow - home towards entities
                Location arrowLoc = arrow.getLocation();
                // The search runs every tick, so the target can change mid-flight.
                LivingEntity target = findNearestTarget(arrowLoc, shooter);
                
                if (target != null && target != shooter) {
                    // Calculate direction to target
                    Vector direction = target.getLocation().add(0, 1, 0)
                        .subtract(arrowLoc).toVector().normalize();
                    
                    // Redirect the arrow toward the target, keeping its current speed
                    arrow.setVelocity(direction.multiply(arrow.getVelocity().length()));
                    
                    // Strike lightning once the arrow gets close to the target
                    if (arrowLoc.distance(target.getLocation()) < 2.0 && 
                        !lightningStruckArrows.contains(arrow)) {
                        // Lightning strike effect
                        target.getWorld().strikeLightning(target.getLocation());
                        target.getWorld().playSound(target.getLocation(), 
                            Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, 1.0f);
                        // The arrow stays in this set so the damage handler skips a second strike
                        // for the same arrow.
                        lightningStruckArrows.add(arrow);
                        
                        // Stop tracking; the arrow stays marked as struck so the hit doesn't strike again
                        specialArrows.remove(arrow);
                        normalArtemisArrows.remove(arrow);
                        // The mark goes when tracking would have ended, in case the arrow never hits
                        Bukkit.getScheduler().runTaskLater(plugin, () -> lightningStruckArrows.remove(arrow), maxTicks - ticks);
                        cancel();
                        return;
                    }
                }
                
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * Returns the nearest player in a box reaching 5 blocks each way from the arrow, excluding the
     * shooter. Non-players count only while no player is in range, and the result is null if
     * nothing qualifies. Example: with a player 4.5 away and a zombie 1 away, the player is
     * chosen.
     */
    private LivingEntity findNearestTarget(Location arrowLoc, Player shooter) {
        double searchRadius = 5.0;
        LivingEntity nearestTarget = null;
        double nearestDistance = Double.MAX_VALUE;
        boolean foundPlayer = false;
        
        // Nearest player wins; other living entities only count while no player is found
        for (Entity entity : 
             arrowLoc.getWorld().getNearbyEntities(arrowLoc, searchRadius, searchRadius, searchRadius)) {
            
            if (!(entity instanceof LivingEntity) || entity == shooter) continue;
            
            LivingEntity livingEntity = (LivingEntity) entity;
            double distance = arrowLoc.distance(livingEntity.getLocation());
            
            // Prioritize players over other entities
            if (entity instanceof Player) {
                // The first player found replaces any non-player already chosen, whatever its
                // distance.
                if (!foundPlayer || distance < nearestDistance) {
                    nearestTarget = livingEntity;
                    nearestDistance = distance;
                    foundPlayer = true;
                }
            } else if (!foundPlayer && distance < nearestDistance) {
                // Only target non-players if no player found yet
                nearestTarget = livingEntity;
                nearestDistance = distance;
            }
        }
        
        return nearestTarget;
    }
    
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Arrow)) return;
        
        Arrow arrow = (Arrow) event.getDamager();
        if (!(arrow.getShooter() instanceof Player)) return;
        
        Player shooter = (Player) arrow.getShooter();
        
        // Check if arrow was shot with Artemis Bow
        boolean isArtemisArrow = normalArtemisArrows.contains(arrow) || 
                                specialArrows.contains(arrow);
        // Special status comes from the set or the flag, because the tracking task may already
        // have removed the arrow from the set.
        boolean isSpecialArrow = specialArrows.contains(arrow) || 
                               arrow.getPersistentDataContainer().has(specialArrowKey, PersistentDataType.BOOLEAN);
        
        // Additional check - if a flagged arrow has no tracking data but shooter has Artemis Bow in hand
        if (!isArtemisArrow) {
            ItemStack mainHand = shooter.getInventory().getItemInMainHand();
            ItemStack offHand = shooter.getInventory().getItemInOffHand();
            boolean hasArtemisBow = artemisBow.isArtemisBow(mainHand) || artemisBow.isArtemisBow(offHand);
            
            if (!hasArtemisBow || !isSpecialArrow) return;
            
            // Mark as Artemis arrow for future reference
            normalArtemisArrows.add(arrow);
            isSpecialArrow = arrow.getPersistentDataContainer().has(specialArrowKey, PersistentDataType.BOOLEAN);
        }
        
        if (isSpecialArrow) {
            // Special arrow damage
            // Replaces the event damage with the configured value, so draw strength does not
            // affect it.
            event.setDamage(artemisBow.getSpecialArrowDamage());
            
            // Apply lightning effect once
            if (!lightningStruckArrows.contains(arrow) && event.getEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getEntity();
                
                // Don't strike the shooter
                if (target != shooter) {
                    Location targetLoc = target.getLocation();
                    
                    // Lightning strike effect
                    target.getWorld().strikeLightning(targetLoc);
                    target.getWorld().playSound(targetLoc, 
                        Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, 1.0f);
                    
                    lightningStruckArrows.add(arrow);
                }
            }
            
            // Cleanup special arrow
            specialArrows.remove(arrow);
            normalArtemisArrows.remove(arrow);
            lightningStruckArrows.remove(arrow);
            
            // Remove special tracking data
            if (arrow.isValid()) {
                arrow.getPersistentDataContainer().remove(specialArrowKey);
            }
        } else if (normalArtemisArrows.contains(arrow)) {
            // Normal arrow damage
            event.setDamage(artemisBow.getArrowDamage());
            
            // Cleanup normal arrow
            normalArtemisArrows.remove(arrow);
        }
    }
}
