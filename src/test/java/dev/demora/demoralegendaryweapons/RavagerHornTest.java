/*
 * Checks the ravager horn. A right click summons a ravager and seats the player on it. The ravager
 * attacks what is in front of it and moves by the rider's keys relative to the rider's view. It
 * disappears when the ride times out or the rider dismounts, and the horn then goes on cooldown.
 * steer sends one input event and advances one tick, and its returned velocity is checked with
 * assertMove.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Ravager;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.standin.StandInInput;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class RavagerHornTest extends PluginTest {

    private Ravager summon(StandInPlayer rider) {
        give(rider, "ravager_horn");
        assertTrue(click(rider, Action.RIGHT_CLICK_AIR).isCancelled());
        // assertInstanceOf returns the vehicle cast to Ravager and fails if the rider is not on
        // one.
        return assertInstanceOf(Ravager.class, rider.getVehicle());
    }

    /** Holds these keys (W, S, A, D, sprint) for one tick and returns the mount's velocity. */
    private Vector steer(StandInPlayer rider, Ravager mount, boolean w, boolean s, boolean a, boolean d, boolean sprint) {
        call(new PlayerInputEvent(rider, new StandInInput(w, s, a, d, false, false, sprint)));
        server.tick();
        return mount.getVelocity();
    }

    private static void assertMove(double x, double z, Vector v) {
        // Vertical speed must stay 0: steering sets only the horizontal components.
        assertEquals(x, v.getX(), 1e-9, v::toString);
        assertEquals(0, v.getY(), 1e-9, v::toString);
        assertEquals(z, v.getZ(), 1e-9, v::toString);
    }

    @Test
    void summonedRavagerIsRiddenSteeredByTheRidersViewAndAttacksAheadWithConfiguredDamage() {
        plugin.getConfig().set("weapons.ravager_horn.auto_attack_damage", 7.0);
        StandInPlayer rider = join(true);
        Ravager mount = summon(rider);
        StandInPlayer ahead = join(false), behind = join(false);
        // One player 2 blocks ahead and one 1 block behind the rider; only the one ahead is
        // attacked.
        ahead.teleport(rider.getLocation().add(0, 0, 2));
        behind.teleport(rider.getLocation().add(0, 0, -1));
        server.tick(5);
        // 20 health less the configured 7 damage leaves 13 within 5 ticks.
        assertEquals(13, ahead.getHealth(), 1e-9);
        assertEquals(20, behind.getHealth(), 1e-9);

        rider.setRotation(90, 0); // facing west (-X): its left is south (+Z)
        // Speed 0.35 along the view: W goes west (-X), S east, A south (+Z) and D north.
        assertMove(-0.35, 0, steer(rider, mount, true, false, false, false, false));
        assertMove(0.35, 0, steer(rider, mount, false, true, false, false, false));
        assertMove(0, 0.35, steer(rider, mount, false, false, true, false, false));
        assertMove(0, -0.35, steer(rider, mount, false, false, false, true, false));
        // Sprinting multiplies the speed by 1.5: 0.35 × 1.5 = 0.525.
        assertMove(-0.525, 0, steer(rider, mount, true, false, false, false, true));
        // The mount turns to the rider's yaw of 90, and the rider is still on it.
        assertEquals(90, mount.getLocation().getYaw(), 1e-6);
        assertSame(mount, rider.getVehicle());
    }

    @Test
    void steeringLeavesTheMountAloneWithNoKeyOrNoHorizontalView() {
        StandInPlayer rider = join(true);
        Ravager mount = summon(rider);
        mount.setVelocity(new Vector(0.1, 0, 0));
        // W with S and A with D cancel out, so the velocity set above is left unchanged.
        assertMove(0.1, 0, steer(rider, mount, true, true, true, true, false));
        // Looking straight up leaves no horizontal direction, so W alone also leaves the velocity
        // alone.
        rider.setRotation(0, -90);
        assertMove(0.1, 0, steer(rider, mount, true, false, false, false, false));
    }

    @Test
    void rideEndsOnTimeOutOrDismountAndTheHornThenCoolsDown() throws InterruptedException {
        plugin.getConfig().set("weapons.ravager_horn.ride_duration_seconds", 1);
        StandInPlayer rider = join(true);
        Ravager mount = summon(rider);
        // Clicking while riding does not summon a second ravager.
        click(rider, Action.RIGHT_CLICK_AIR);
        assertEquals(1, all(Ravager.class).size());
        // The test waits in real time past the configured 1 second, then the next tick ends the
        // ride and removes the mount.
        Thread.sleep(1100);
        server.tick();
        assertNull(rider.getVehicle());
        assertFalse(mount.isValid());
        click(rider, Action.RIGHT_CLICK_AIR);
        // Expiry starts the 40-second cooldown, which reads 39 or 40 depending on the time passed.
        assertTrue(lastMessage(rider).matches(".*§cRavager Horn is recharging: §e(39|40)s"), lastMessage(rider));
        assertNull(rider.getVehicle());

        StandInPlayer other = join(true);
        Ravager second = summon(other);
        // Dismounting early removes the mount at once and starts the same cooldown.
        other.leaveVehicle();
        assertFalse(second.isValid());
        click(other, Action.RIGHT_CLICK_AIR);
        assertTrue(lastMessage(other).matches(".*recharging: §e(39|40)s"), lastMessage(other));
    }
}
