/*
 * Keeps the latest client input state of each player, keyed by UUID, so other code can read it
 * through getLastInput. Each PlayerInputEvent overwrites the stored value and quitting removes it,
 * so a lookup for a player who has sent no input yet, or has left, returns null.
 */
package dev.demora.demoralegendaryweapons.weapons.mjolnir;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Input;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Хранит последнее состояние ввода каждого игрока.
 */
public class MjolnirInputListener implements Listener {

    private final Mjolnir mjolnir;
    private final DemoraLegendaryWeapons plugin;

    /**
     * Holds only non-null keys and values, so a null from getLastInput means nothing is stored for
     * that id.
     */
    private final Map<UUID, Input> lastInputByPlayer = new HashMap<>();

    public MjolnirInputListener(Mjolnir mjolnir, DemoraLegendaryWeapons plugin) {
        this.mjolnir = mjolnir;
        this.plugin = plugin;
    }

    public void putLastInput(UUID playerId, Input input) {
        // A null id or input is dropped, not stored, which keeps the map free of null entries.
        if (playerId == null || input == null) return;
        lastInputByPlayer.put(playerId, input);
    }

    public Input getLastInput(UUID playerId) {
        return lastInputByPlayer.get(playerId);
    }

    public void clearLastInput(UUID playerId) {
        lastInputByPlayer.remove(playerId);
    }

    @EventHandler
    public void onInput(final PlayerInputEvent e) {
        putLastInput(e.getPlayer().getUniqueId(), e.getInput());
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent e) {
        clearLastInput(e.getPlayer().getUniqueId());
    }
}
