package dev.demora.demoralegendaryweapons.weapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * A per-player cooldown store read by the cooldown display. The abilities that would start these
 * cooldowns are not part of this code, so nothing writes to it and every reading is 0.
 */
public class CooldownStore {

    /** End time in epoch milliseconds per player. */
    private final Map<UUID, Long> endTimes = new HashMap<>();

    public boolean isOnCooldown(Player player) {
        return millisLeft(player.getUniqueId()) > 0;
    }

    public long getRemainingCooldown(Player player) {
        return getRemainingCooldownSeconds(player.getUniqueId());
    }

    /**
     * Whole seconds left, truncated like LichStaff's: in the last second it gives 0 while
     * isOnCooldown is still true.
     */
    public long getRemainingCooldownSeconds(UUID playerId) {
        return millisLeft(playerId) / 1000;
    }

    private long millisLeft(UUID playerId) {
        return Math.max(0, endTimes.getOrDefault(playerId, 0L) - System.currentTimeMillis());
    }
}
