/*
 * Checks the action bar: the Lich Staff's full and empty ammo glyphs, then one section per
 * cooldown for items in hand or worn. The trident is moved to the off hand and the elytra to the
 * chest slot so both places are covered.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import io.papermc.paper.event.player.PlayerStopUsingItemEvent;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

class CooldownDisplayTest extends PluginTest {

    private static final String FULL = "\ue033", EMPTY = "\ue034";

    @Test
    void actionBarShowsHeldAndWornCooldownsAfterLichStaffAmmo() {
        StandInPlayer p = join(false);
        PlayerInventory inv = p.getInventory();
        give(p, "lich_staff");
        give(p, "poseidon_trident");
        give(p, "reinforced_elytra");
        ItemStack elytra = inv.getItem(2);
        inv.setItemInOffHand(inv.getItem(1));
        inv.setChestplate(elytra);
        inv.setItem(1, null);
        inv.setItem(2, null);
        // The list is kept by reference and grows as bars are sent, so the indices below count
        // bars.
        List<String> bars = p.getActionBars();

        for (int i = 0; i < 4; i++) {
            click(p, Action.RIGHT_CLICK_AIR);
            server.tick(5);
        }
        // The first bar comes one tick after the first click, when three of four charges remain;
        // the next one comes twenty ticks later.
        assertEquals(FULL.repeat(3) + EMPTY, bars.get(0));
        p.setGliding(true);
        // Sneaking while gliding starts the elytra's cooldown; gliding is cleared again at once.
        call(new PlayerToggleSneakEvent(p, true));
        p.setGliding(false);
        call(new PlayerStopUsingItemEvent(p, inv.getItemInOffHand(), 20));
        server.tick();
        assertTrue(bars.get(1).matches(EMPTY.repeat(4) + " §f\\| §b§lLich Staff §f- §c(2\\d|30) §f\\| §3§lPoseidon's Trident §f- §c(10|[1-9])"
            + " §f\\| §7§lReinforced Elytra §f- §c[1-4]"), bars.get(1));

        inv.setItem(1, inv.getItemInOffHand());
        inv.setItemInOffHand(elytra);
        inv.setChestplate(null);
        // Nineteen ticks add no bar and one more adds the third, matching the twenty-tick cycle;
        // the trident now sits in an unheld slot and the elytra only in the off hand, so neither
        // is listed.
        server.tick(19);
        assertEquals(2, bars.size());
        server.tick();
        assertTrue(bars.get(2).matches(EMPTY.repeat(4) + " §f\\| §b§lLich Staff §f- §c(2\\d|30)"), bars.get(2));

        // With the cooldown at zero the staff is back to all four charges by the next bar, so the
        // value is read from config at run time.
        plugin.getConfig().set("weapons.lich_staff.cooldown_seconds", 0);
        server.tick(20);
        assertEquals(FULL.repeat(4), bars.get(3));
        assertEquals(4, plugin.getLichStaff().getAmmo(p));
    }
}
