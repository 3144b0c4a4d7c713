package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Handles the manual boost and a repeating particle trail drawn behind every gliding wearer.
 */
public class ReinforcedElytraBoostManager {
    
    private final DemoraLegendaryWeapons plugin;
    private final ReinforcedElytra reinforcedElytra;
    
    /**
     * Constructing this starts a timer that runs until the plugin stops. A second instance would
     * start a second trail.
     */
    public ReinforcedElytraBoostManager(DemoraLegendaryWeapons plugin, ReinforcedElytra reinforcedElytra) {
        this.plugin = plugin;
        this.reinforcedElytra = reinforcedElytra;
        
        // Task để spawn particles phía sau khi đang bay
        startBoostTrailTask();
    }
    
    public void activateBoost(Player player) {
        if (reinforcedElytra.isOnBoostCooldown(player.getUniqueId())) {
            long remaining = reinforcedElytra.getRemainingBoostCooldownSeconds(player.getUniqueId());
            player.sendMessage(plugin.getMessageWithPrefix("weapon-messages.reinforced-elytra-boost-cooldown")
                .replace("{time}", String.valueOf(remaining)));
            return;
        }
        
        // The cooldown is stamped before the velocity is applied, so it counts from the moment of
        // activation.
        reinforcedElytra.setBoostCooldown(player.getUniqueId());
        
        // Tính toán hướng bay của người chơi
        Vector direction = player.getEyeLocation().getDirection().normalize();
        // Velocity is replaced, not added to. The unit look vector times the power gives exactly
        // that speed: 2.5 means 2.5 blocks per tick, whatever the player was doing before.
        double boostPower = reinforcedElytra.getBoostPower();
        
        // Áp dụng velocity boost
        player.setVelocity(direction.multiply(boostPower));
        
        // Phát âm thanh đơn giản
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 0.9f);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 0.7f);
        
        // Spawn particles một lần tại chỗ người chơi vừa kích hoạt
        spawnBoostActivationParticles(player);
    }
    
    /**
     * A single burst at the activation spot. Nothing follows the player afterwards.
     */
    private void spawnBoostActivationParticles(Player player) {
        Location loc = player.getLocation();
        
        // Màu xanh dương cho particles
        Particle.DustOptions blueDust = new Particle.DustOptions(Color.fromRGB(100, 150, 255), 1.5f);
        Particle.DustOptions lightBlueDust = new Particle.DustOptions(Color.fromRGB(173, 216, 230), 1.2f);
        
        // Particle cloud/smoke khi kích hoạt boost
        player.getWorld().spawnParticle(Particle.CLOUD, loc, 20, 0.5, 0.2, 0.5, 0.05);
        player.getWorld().spawnParticle(Particle.SMOKE, loc, 15, 0.3, 0.3, 0.3, 0.05);
        
        // Hiệu ứng màu xanh dương
        player.getWorld().spawnParticle(Particle.DUST, loc, 30, 0.4, 0.2, 0.4, 0, blueDust);
        player.getWorld().spawnParticle(Particle.DUST, loc, 25, 0.3, 0.15, 0.3, 0, lightBlueDust);
        
        // Hiệu ứng splash khi kích hoạt
        player.getWorld().spawnParticle(Particle.SPLASH, loc, 20, 0.4, 0.2, 0.4, 0.1);
        player.getWorld().spawnParticle(Particle.END_ROD, loc, 15, 0.3, 0.15, 0.3, 0.1);
    }
    
    private void startBoostTrailTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Every run scans all online players, and only gliding wearers get a trail. This
                // runs every 2 ticks per gliding wearer, so keep per-call particle counts modest.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    ItemStack chest = player.getInventory().getChestplate();
                    
                    // Chỉ spawn particles nếu mặc ReinforcedElytra và đang bay
                    if (reinforcedElytra.isReinforcedElytra(chest) && player.isGliding()) {
                        spawnBoostTrailParticles(player);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 2L); // Chạy mỗi 2 tick để có particles liên tục
    }
    
    private void spawnBoostTrailParticles(Player player) {
        Location loc = player.getLocation();
        Vector velocity = player.getVelocity();
        
        // Tính toán vị trí phía sau người chơi
        if (velocity.length() > 0.1) {
            // Below 0.1 blocks per tick no trail is drawn. This also keeps a zero vector from
            // being normalized.
            Vector normalized = velocity.normalize();
            
            // Vị trí phía sau người chơi một khoảng cách nhỏ
            Location trailLoc = loc.clone().subtract(normalized.multiply(0.8));
            
            // Tạo particles màu xanh dương giống khi activate boost
            Particle.DustOptions blueDust = new Particle.DustOptions(Color.fromRGB(100, 150, 255), 1.5f);
            Particle.DustOptions lightBlueDust = new Particle.DustOptions(Color.fromRGB(173, 216, 230), 1.2f);
            Particle.DustOptions cyanDust = new Particle.DustOptions(Color.fromRGB(0, 255, 255), 1.3f);
            
            // Spawn nhiều hiệu ứng lòe lòa màu xanh dương xung quanh vị trí trail
            for (int i = 0; i < 12; i++) {
                // Each offset falls in [-0.3, 0.3) around the trail point.
                double offsetX = (Math.random() - 0.5) * 0.6;
                double offsetY = (Math.random() - 0.5) * 0.6;
                double offsetZ = (Math.random() - 0.5) * 0.6;
                
                Location particleLoc = trailLoc.clone().add(offsetX, offsetY, offsetZ);
                
                // Xen kẽ các loại particles khác nhau
                double rand = Math.random();
                // The split is 25% cloud, 25% splash, 20% dark blue dust and 30% light blue dust.
                if (rand < 0.25) {
                    // CLOUD - màu trắng/xanh nhạt
                    loc.getWorld().spawnParticle(Particle.CLOUD, particleLoc, 2, 0.1, 0.1, 0.1, 0.02);
                } else if (rand < 0.5) {
                    // SPLASH - hiệu ứng nước màu xanh
                    loc.getWorld().spawnParticle(Particle.SPLASH, particleLoc, 3, 0.15, 0.15, 0.15, 0.05);
                } else if (rand < 0.7) {
                    // DUST - màu xanh dương đậm
                    loc.getWorld().spawnParticle(Particle.DUST, particleLoc, 2, 0.1, 0.1, 0.1, 0, blueDust);
                } else {
                    // DUST - màu xanh dương nhạt
                    loc.getWorld().spawnParticle(Particle.DUST, particleLoc, 2, 0.1, 0.1, 0.1, 0, lightBlueDust);
                }
            }
            
            // Thêm một số particles cyan để tạo hiệu ứng sáng
            for (int i = 0; i < 8; i++) {
                // These offsets are tighter, in [-0.25, 0.25), half end rod and half cyan dust.
                double offsetX = (Math.random() - 0.5) * 0.5;
                double offsetY = (Math.random() - 0.5) * 0.5;
                double offsetZ = (Math.random() - 0.5) * 0.5;
                
                Location particleLoc = trailLoc.clone().add(offsetX, offsetY, offsetZ);
                
                // End rod và dust cyan tạo hiệu ứng sáng lòe lòa
                if (Math.random() < 0.5) {
                    loc.getWorld().spawnParticle(Particle.END_ROD, particleLoc, 2, 0.05, 0.05, 0.05, 0.08);
                } else {
                    loc.getWorld().spawnParticle(Particle.DUST, particleLoc, 2, 0.08, 0.08, 0.08, 0, cyanDust);
                }
            }
            
            // Thêm particles ở chính giữa vị trí trail để tạo điểm sáng trung tâm
            loc.getWorld().spawnParticle(Particle.DUST, trailLoc, 15, 0.3, 0.3, 0.3, 0, blueDust);
            loc.getWorld().spawnParticle(Particle.DUST, trailLoc, 12, 0.25, 0.25, 0.25, 0, lightBlueDust);
            loc.getWorld().spawnParticle(Particle.SPLASH, trailLoc, 10, 0.2, 0.2, 0.2, 0.1);
        }
    }
    
    public void cleanupPlayer(UUID playerId) {
        // No cleanup needed for particle task
    }
}
