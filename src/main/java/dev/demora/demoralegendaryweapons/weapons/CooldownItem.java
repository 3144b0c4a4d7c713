/*
 * Gives each weapon subclass its own private CooldownStore keyed by player, so two weapons never
 * share entries; isOnCooldown and getRemainingCooldown pass the player straight to that store.
 */
package dev.demora.demoralegendaryweapons.weapons;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import org.bukkit.entity.Player;

/** A LegendaryItem whose own cooldown the display reads. */
public class CooldownItem extends LegendaryItem {

    private final CooldownStore cooldowns = new CooldownStore();

    protected CooldownItem(DemoraLegendaryWeapons plugin, String id) {
        super(plugin, id);
    }

    public boolean isOnCooldown(Player player) {
        return cooldowns.isOnCooldown(player);
    }

    public long getRemainingCooldown(Player player) {
        return cooldowns.getRemainingCooldown(player);
    }
}
