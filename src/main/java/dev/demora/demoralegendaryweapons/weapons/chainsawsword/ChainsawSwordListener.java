package dev.demora.demoralegendaryweapons.weapons.chainsawsword;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownStore;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/** Holds the curse cooldown the display reads; the ability and its handlers are not part of this code. */
public class ChainsawSwordListener implements Listener {

    private final CooldownStore curseCooldowns = new CooldownStore();

    public ChainsawSwordListener(DemoraLegendaryWeapons plugin, ChainsawSword chainsawSword) {
    }

    public boolean isOnCurseCooldown(Player player) {
        return curseCooldowns.isOnCooldown(player);
    }

    public long getRemainingCurseCooldown(Player player) {
        return curseCooldowns.getRemainingCooldown(player);
    }
}
