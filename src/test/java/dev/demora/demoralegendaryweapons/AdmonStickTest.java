/*
 * Drives the admon stick through events on the test server and checks what players, the world and
 * inventories show. The fly helper sets the rider's keys for one tick and measures the dragon's X
 * and Z change; join, give, click, call, all and server come from PluginTest. The tests cover the
 * chat word, the right-click fire circle, the left-click prototype cycle with its input-steered
 * dragon, and the off-hand and repeat-click guards.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.util.Arrays;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EnderDragon;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.standin.StandInInput;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

class AdmonStickTest extends PluginTest {

    /** Holds the keys for one tick and returns how far the dragon moved. */
    private double[] fly(StandInPlayer rider, EnderDragon dragon, boolean left, boolean right) {
        // Only left and right vary; the keys go both onto the player and through a
        // PlayerInputEvent, so stored and current input agree.
        StandInInput input = new StandInInput(false, false, left, right, false, false, false);
        rider.setInput(input);
        call(new PlayerInputEvent(rider, input));
        Location before = dragon.getLocation();
        server.tick();
        Location after = dragon.getLocation();
        return new double[] {after.getX() - before.getX(), after.getZ() - before.getZ()};
    }

    @Test
    void chatWordGivesOperatorStickAndStaff() {
        StandInPlayer op = join(true), player = server.join("Player", false);
        // Surrounding spaces and case do not matter and a non-operator's word is cancelled too,
        // but a longer message passes through.
        assertTrue(call(new AsyncChatEvent(op, Component.text(" ADMR "))).isCancelled());
        assertTrue(call(new AsyncChatEvent(player, Component.text("admr"))).isCancelled());
        assertFalse(call(new AsyncChatEvent(op, Component.text("admr please"))).isCancelled());
        server.tick();
        var items = Arrays.stream(op.getInventory().getContents()).filter(Objects::nonNull).toList();
        assertEquals(2, items.size());
        assertTrue(items.stream().anyMatch(plugin.getAdmonStick()::isAdmonStick));
        assertTrue(items.stream().anyMatch(plugin.getElementalStaff()::isElementalStaff));
        // The non-operator got nothing although their message was cancelled.
        assertTrue(Arrays.stream(player.getInventory().getContents()).allMatch(Objects::isNull));
    }

    @Test
    void rightClickCastsFireCircle() {
        StandInPlayer op = join(true);
        give(op, "admon_stick");
        assertTrue(click(op, Action.RIGHT_CLICK_AIR).isCancelled());
        // Within 80 ticks eight blaze-shoot pillars sound, each 7 blocks from the operator; after
        // 130 more, 210 in all, each has exploded once and no dragon exists.
        server.tick(80);
        var pillars = server.getDefaultWorld().getSounds().stream().filter(s -> s.sound() == Sound.ENTITY_BLAZE_SHOOT).toList();
        assertEquals(8, pillars.size());
        pillars.forEach(s -> assertEquals(7.0, s.location().distance(op.getLocation()), 1e-6));
        server.tick(130);
        assertEquals(8, server.getDefaultWorld().getSounds().stream().filter(s -> s.sound() == Sound.ENTITY_GENERIC_EXPLODE).count());
        assertTrue(all(EnderDragon.class).isEmpty());
    }

    @Test
    void leftClickCyclesToDragonSteeredByInputUntilDismountOrQuit() {
        StandInPlayer op = join(true);
        give(op, "admon_stick");
        // One left-click selects прототип2, the dragon; the guards test shows a second click wraps
        // back to прототип1.
        assertTrue(click(op, Action.LEFT_CLICK_AIR).isCancelled());
        assertEquals("Прототип: прототип2", op.getActionBars().get(op.getActionBars().size() - 1));
        op.setRotation(90, 0); // facing west (-X): the rider's right is north (-Z)
        click(op, Action.RIGHT_CLICK_AIR);
        EnderDragon dragon = all(EnderDragon.class).get(0);
        assertSame(dragon, op.getVehicle());
        // Facing west, holding right moves the dragon 0.75 blocks toward -Z in one tick with no X
        // drift, and holding left moves it 0.75 toward +Z.
        double[] d = fly(op, dragon, false, true);
        assertEquals(-0.75, d[1], 1e-6);
        assertEquals(0, d[0], 1e-6);
        d = fly(op, dragon, true, false);
        assertEquals(0.75, d[1], 1e-6);
        assertSame(dragon, op.getVehicle());

        // Dismounting removes the dragon, and quitting removes one spawned afterwards.
        op.leaveVehicle();
        assertFalse(dragon.isValid());
        click(op, Action.RIGHT_CLICK_AIR);
        EnderDragon second = all(EnderDragon.class).get(0);
        server.quit(op);
        assertFalse(second.isValid());
    }

    @Test
    void guards() {
        StandInPlayer op = join(true);
        give(op, "admon_stick");
        // An off-hand interact is ignored, so no action bar is shown.
        call(new PlayerInteractEvent(op, Action.LEFT_CLICK_AIR, op.getInventory().getItemInMainHand(), null, null, EquipmentSlot.OFF_HAND));
        assertTrue(op.getActionBars().isEmpty());
        click(op, Action.LEFT_CLICK_AIR);
        click(op, Action.LEFT_CLICK_AIR);
        assertEquals("Прототип: прототип1", op.getActionBars().get(1));
        // A third left-click returns to прототип2, and two right-clicks then leave a single
        // dragon.
        click(op, Action.LEFT_CLICK_AIR);
        click(op, Action.RIGHT_CLICK_AIR);
        click(op, Action.RIGHT_CLICK_AIR);
        server.tick();
        assertEquals(1, all(EnderDragon.class).size());
    }
}
