package dev.demora.demoralegendaryweapons.weapons.warpick;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownStore;

import org.bukkit.event.Listener;

/** Holds the cooldown the display reads; the ability and its handlers are not part of this code. */
public class WarPickListener extends CooldownStore implements Listener {

    public WarPickListener(DemoraLegendaryWeapons plugin, WarPick warPick) {
    }
}
