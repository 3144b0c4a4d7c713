package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plug-in in the Paper API stand-in as a server does, and fails any test during which
 * a handler, task or command threw or the plug-in logged a warning.
 */
public abstract class PluginTest {

    @TempDir
    protected File root;
    protected StandInServer server;
    protected DemoraLegendaryWeapons plugin;

    @BeforeEach
    void startServer() {
        server = StandInServer.start(root);
        configure(server);
        plugin = (DemoraLegendaryWeapons) server.loadPlugin();
    }

    /** Runs before the plug-in is enabled. */
    protected void configure(StandInServer server) {
    }

    @AfterEach
    void noErrors() {
        assertEquals(List.of(), server.getHandlerErrors());
        assertEquals(List.of(), server.getLogRecords().stream()
            .filter(r -> r.getLevel().intValue() >= Level.WARNING.intValue()).map(r -> r.getMessage()).toList());
    }

    protected StandInPlayer join(boolean op) {
        return server.join(op ? "Operator" : "Player", op);
    }

    protected void command(StandInPlayer player, String line) {
        Bukkit.dispatchCommand(player, line);
    }

    /** Gives the weapon through /demorahop give and returns what is now in the main hand. */
    protected ItemStack give(StandInPlayer player, String weaponId) {
        player.setOp(true);
        command(player, "demorahop give " + weaponId);
        return player.getInventory().getItemInMainHand();
    }

    protected <T extends Event> T call(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    protected PlayerInteractEvent click(StandInPlayer player, Action action) {
        return call(new PlayerInteractEvent(player, action, player.getInventory().getItemInMainHand(), null, null, EquipmentSlot.HAND));
    }

    /** Scrolls to a hotbar slot as the host does: the event first, then the slot changes. */
    protected void select(StandInPlayer player, int slot) {
        call(new PlayerItemHeldEvent(player, player.getInventory().getHeldItemSlot(), slot));
        player.getInventory().setHeldItemSlot(slot);
    }

    /** Every entity of that type in the world. */
    protected <T extends Entity> List<T> all(Class<T> type) {
        return server.getDefaultWorld().getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    protected String lastMessage(StandInPlayer player) {
        List<String> messages = player.getSentMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
