package dev.demora.demoralegendaryweapons.weapons.cloudsword;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.weapons.CooldownStore;

import org.bukkit.event.Listener;

/** Holds the cooldown the display reads; the ability and its handlers are not part of this code. */
public class CloudSwordListener extends CooldownStore implements Listener {

    public CloudSwordListener(DemoraLegendaryWeapons plugin, CloudSword cloudSword) {
    }
}
