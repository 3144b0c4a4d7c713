/*
 * Holds the horn's ride state in four UUID-keyed maps: mount and ride start per player, which
 * putMount and removeRider always change together, cooldown end per player, and last auto-attack
 * time per ravager. All times are wall-clock milliseconds from System.currentTimeMillis.
 */
package dev.demora.demoralegendaryweapons.weapons.ravagerhorn;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Ravager;

public final class RideStateCache {
    private final DemoraLegendaryWeapons plugin;
    private final Map<UUID, Ravager> mountByPlayer = new HashMap<>();
    private final Map<UUID, Long> cooldownEnd = new HashMap<>();
    private final Map<UUID, Long> rideStartAt = new HashMap<>();
    private final Map<UUID, Long> lastHitAt = new HashMap<>();

    public RideStateCache(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
    }

    public void putMount(UUID playerId, Ravager ravager) {
        mountByPlayer.put(playerId, ravager);
        rideStartAt.put(playerId, System.currentTimeMillis());
    }

    public Ravager getMount(UUID playerId) {
        return mountByPlayer.get(playerId);
    }

    public void removeRider(UUID playerId) {
        mountByPlayer.remove(playerId);
        rideStartAt.remove(playerId);
    }

    public Long getRideStart(UUID playerId) {
        return rideStartAt.get(playerId);
    }

    /**
     * Keyed by the ravager's UUID, not the rider's; hasRecentHit is true once any hit was
     * recorded, however old.
     */
    public void recordHit(UUID entityId, long time) {
        lastHitAt.put(entityId, time);
    }

    public boolean hasRecentHit(UUID entityId) {
        return lastHitAt.containsKey(entityId);
    }

    public Long getLastHitAt(UUID entityId) {
        return lastHitAt.get(entityId);
    }

    public void startCooldown(UUID playerId) {
        long sec = plugin.getConfig().getLong("weapons.ravager_horn.cooldown_seconds", 40);
        // Zero or a negative setting means no cooldown, so any earlier end time is dropped.
        if (sec <= 0) {
            cooldownEnd.remove(playerId);
            return;
        }
        // The default 40 s puts the end 40000 ms after now.
        cooldownEnd.put(playerId, System.currentTimeMillis() + sec * 1000L);
    }

    public long getRemainingCooldownSeconds(UUID playerId) {
        Long end = cooldownEnd.get(playerId);
        if (end == null) return 0;
        long rem = end - System.currentTimeMillis();
        if (rem <= 0) {
            cooldownEnd.remove(playerId);
            return 0;
        }
        // Integer division rounds down: 2999 ms left reports 2, and under 1000 ms reports 0, which
        // HornUseHandler treats as ready.
        return rem / 1000;
    }
}
