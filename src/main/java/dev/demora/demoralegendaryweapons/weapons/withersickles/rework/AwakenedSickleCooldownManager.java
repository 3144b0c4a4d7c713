package dev.demora.demoralegendaryweapons.weapons.withersickles.rework;

import dev.demora.demoralegendaryweapons.weapons.CooldownStore;

/** The sickles' per-player cooldown, read by the display; nothing starts it in this code. */
public class AwakenedSickleCooldownManager extends CooldownStore {
}
