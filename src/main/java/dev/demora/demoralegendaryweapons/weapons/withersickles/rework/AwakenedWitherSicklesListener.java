package dev.demora.demoralegendaryweapons.weapons.withersickles.rework;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import org.bukkit.event.Listener;

/** Owns the sickles' cooldown manager; the abilities and their handlers are not part of this code. */
public class AwakenedWitherSicklesListener implements Listener {

    private final AwakenedSickleCooldownManager cooldownManager = new AwakenedSickleCooldownManager();

    public AwakenedWitherSicklesListener(DemoraLegendaryWeapons plugin, AwakenedWitherSickles awakenedWitherSickles) {
    }

    public AwakenedSickleCooldownManager getCooldownManager() {
        return cooldownManager;
    }
}
