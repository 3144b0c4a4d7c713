/*
 * Checks the Elemental Staff: while held it keeps five orb displays circling the player, left
 * click picks the next element and right click throws that element's orb, which bursts on a target
 * with the element's damage and effects. Orbs are told apart by their item's custom model data, 22
 * to 26. Throws are refused during a per-element cooldown and during a cooldown started by
 * switching element, and fire blocks are not placed inside spawn protection.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.event.block.Action;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.standin.StandInLivingEntity;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInWorld;
import org.junit.jupiter.api.Test;

class ElementalStaffTest extends PluginTest {

    private List<Integer> models(List<ItemDisplay> displays) {
        // Sorting makes the check independent of the order the displays were spawned in.
        return displays.stream().map(d -> d.getItemStack().getItemMeta().getCustomModelData()).sorted().toList();
    }

    private String lastBar(StandInPlayer p) {
        return p.getActionBars().get(p.getActionBars().size() - 1);
    }

    /** A stone floor at y 63 from the caster to past the target. */
    private StandInWorld floor() {
        StandInWorld w = server.getDefaultWorld();
        // Covers x from -3 to 3 and z from -3 to 10, so fire from a burst near z 6.5 lands on
        // solid ground.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 10; z++) w.getBlockAt(x, 63, z).setType(Material.STONE);
        return w;
    }

    @Test
    void orbsOrbitAndCyclingThrowsTheChosenElement() {
        StandInPlayer mage = join(true);
        give(mage, "elemental_staff");
        server.tick();
        List<ItemDisplay> orbs = all(ItemDisplay.class);
        assertEquals(List.of(22, 23, 24, 25, 26), models(orbs));
        Location before = orbs.get(0).getLocation();
        server.tick();
        assertNotEquals(before, orbs.get(0).getLocation());
        // Each orb stays 1.6 blocks from the player's x and z of 0.5 while its angle changes each
        // tick.
        orbs.forEach(o -> assertEquals(1.6, Math.hypot(o.getLocation().getX() - 0.5, o.getLocation().getZ() - 0.5), 1e-6));

        assertTrue(click(mage, Action.LEFT_CLICK_AIR).isCancelled());
        assertEquals("§a§lСтихия яда", lastBar(mage));
        assertTrue(click(mage, Action.RIGHT_CLICK_AIR).isCancelled());
        List<ItemDisplay> thrown = new ArrayList<>(all(ItemDisplay.class));
        thrown.removeAll(orbs);
        // One left click moved the choice from orb 22 to 23, so only that orb leaves the circle.
        assertEquals(List.of(23), models(thrown));
        double z = thrown.get(0).getLocation().getZ();
        server.tick();
        // The thrown orb moves 1.2 blocks along z per tick.
        assertEquals(z + 1.2, thrown.get(0).getLocation().getZ(), 1e-6);
        List<ItemDisplay> left = new ArrayList<>(all(ItemDisplay.class));
        left.removeAll(thrown);
        assertEquals(List.of(22, 24, 25, 26), models(left));

        mage.getInventory().setItemInMainHand(null);
        server.tick();
        // Emptying the hand removes the circling orbs on the next tick but not the thrown one,
        // which is gone within 120 ticks.
        assertEquals(thrown, all(ItemDisplay.class));
        server.tick(120);
        assertTrue(all(ItemDisplay.class).isEmpty());
    }

    @Test
    void eachElementDetonatesWithItsEffect() {
        StandInPlayer mage = join(true);
        give(mage, "elemental_staff");
        plugin.getConfig().set("weapons.elemental_staff.switch_cooldown_seconds", 0);
        // A radius of 0 turns spawn protection off, so fire blocks may be placed.
        server.setSpawnRadius(0);
        StandInWorld w = floor();
        List<StandInLivingEntity> hit = new ArrayList<>();
        for (int element = 0; element < 5; element++) {
            // Element 0 is already chosen, so only later rounds click to advance.
            if (element > 0) click(mage, Action.LEFT_CLICK_AIR);
            StandInLivingEntity target = (StandInLivingEntity) w.spawnEntity(new Location(w, 0.5, 64, 6.5), EntityType.RAVAGER);
            hit.add(target);
            click(mage, Action.RIGHT_CLICK_AIR);
            server.tick(5);
            if (element == 0) {
                // The first element launches the target upward at 1.2 and, twenty ticks on, leaves
                // it at 98 health with air below zero.
                assertEquals(1.2, target.getVelocity().getY());
                server.tick(20);
                assertEquals(98, target.getHealth());
                assertTrue(target.getRemainingAir() < 0);
            }
            // Each target is moved far away after its burst so later orbs cannot hit it, and the
            // step of 100 in z keeps them apart.
            target.teleport(new Location(w, 100, 64, 100 * element));
        }
        assertEquals(96, hit.get(1).getHealth());
        assertEquals(1, hit.get(1).getPotionEffect(PotionEffectType.POISON).getAmplifier());
        assertEquals(85, hit.get(2).getHealth());
        assertEquals(0.6, hit.get(2).getVelocity().getY());
        assertEquals(92, hit.get(3).getHealth());
        assertTrue(hit.get(3).getFireTicks() > 100);
        assertEquals(90, hit.get(4).getHealth());
        assertTrue(hit.get(4).hasPotionEffect(PotionEffectType.BLINDNESS) && hit.get(4).hasPotionEffect(PotionEffectType.WITHER));
        // None of the five bursts harmed the caster.
        assertEquals(20, mage.getHealth());
        assertTrue(fires(w) > 0);
        server.tick(160);
        // The placed fire is gone after 160 ticks, so it is removed again on its own.
        assertEquals(0, fires(w));
    }

    private long fires(StandInWorld w) {
        long n = 0;
        // Counts fire at y 64, on top of the floor, over the stretch from z 3 to 10 where bursts
        // land.
        for (int x = -3; x <= 3; x++) for (int z = 3; z <= 10; z++) if (w.getBlockAt(x, 64, z).getType() == Material.FIRE) n++;
        return n;
    }

    @Test
    void leftClickWithoutStaffDeflectsOrbBackAtThrower() {
        StandInPlayer mage = join(true), other = server.join("Player", false);
        give(mage, "elemental_staff");
        other.teleport(new Location(server.getDefaultWorld(), 0.5, 64, 5.5, 180, 0));
        click(mage, Action.LEFT_CLICK_AIR);
        // Two clicks choose the third element, model 24.
        click(mage, Action.LEFT_CLICK_AIR);
        click(mage, Action.RIGHT_CLICK_AIR);
        server.tick();
        // The other player faces the mage at yaw 180 and left clicks without a staff, which sends
        // the passing orb back.
        click(other, Action.LEFT_CLICK_AIR);
        server.tick(3);
        // The mage loses 15 health, the element that left the ravager at 85 in the previous test;
        // the deflector counts as the damager and is unhurt.
        assertEquals(5, mage.getHealth());
        assertSame(other, mage.getLastDamager());
        assertEquals(20, other.getHealth());
    }

    @Test
    void cooldownsRejectThrows() {
        StandInPlayer mage = join(true);
        give(mage, "elemental_staff");
        server.tick();
        click(mage, Action.RIGHT_CLICK_AIR);
        int shown = all(ItemDisplay.class).size();
        click(mage, Action.RIGHT_CLICK_AIR);
        // A second throw right after the first is refused with the element's 30-second cooldown.
        assertEquals("§9§lСтихия воды §7— откат 30с", lastBar(mage));
        click(mage, Action.LEFT_CLICK_AIR);
        click(mage, Action.RIGHT_CLICK_AIR);
        // Switching element and then throwing is refused by the 5-second switch cooldown, and
        // neither refusal adds a display.
        assertEquals("§7Смена стихии — откат 5с", lastBar(mage));
        assertEquals(shown, all(ItemDisplay.class).size());

        StandInPlayer second = server.join("Second", true);
        give(second, "elemental_staff");
        StandInWorld w = floor();
        var target = (StandInLivingEntity) w.spawnEntity(new Location(w, 0.5, 64, 6.5), EntityType.RAVAGER);
        // Three clicks choose element 3, which gives the same 92 as before, but spawn protection
        // keeps its default here, so no fire block is placed.
        for (int i = 0; i < 3; i++) click(second, Action.LEFT_CLICK_AIR);
        click(second, Action.RIGHT_CLICK_AIR);
        server.tick(5);
        assertEquals(92, target.getHealth());
        assertEquals(0, fires(w), "no fire blocks inside spawn protection");
    }
}
