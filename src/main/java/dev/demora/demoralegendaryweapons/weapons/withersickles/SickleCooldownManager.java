package dev.demora.demoralegendaryweapons.weapons.withersickles;

import dev.demora.demoralegendaryweapons.weapons.CooldownStore;

/** The sickles' per-player cooldown, read by the display; nothing starts it in this code. */
public class SickleCooldownManager extends CooldownStore {
}
