package dev.demora.demoralegendaryweapons.weapons.withersickles;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import org.bukkit.event.Listener;

/** Owns the sickles' cooldown manager; the abilities and their handlers are not part of this code. */
public class WitherSicklesListener implements Listener {

    private final SickleCooldownManager cooldownManager = new SickleCooldownManager();

    public WitherSicklesListener(DemoraLegendaryWeapons plugin, WitherSickles witherSickles) {
    }

    public SickleCooldownManager getCooldownManager() {
        return cooldownManager;
    }
}
