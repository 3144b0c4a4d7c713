/*
 * Checks the fugu cannon through the host's events. Loading it costs no ammunition, and a shot
 * replaces the vanilla arrow with a volley of three pufferfish that damage and poison a target.
 * The volley cannot sting its own shooter, and a second shot inside the cooldown is cancelled. The
 * fish are removed after their lifetime or when the shooter quits.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import io.papermc.paper.event.entity.EntityLoadCrossbowEvent;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PufferFish;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

class FuguCannonTest extends PluginTest {

    private EntityShootBowEvent shoot(StandInPlayer p, ItemStack bow) {
        // The arrow is spawned first so the event carries a real projectile; the plug-in must kill
        // it, which the assertion below checks on every shot.
        Arrow arrow = p.getWorld().spawn(p.getEyeLocation(), Arrow.class);
        EntityShootBowEvent e = call(new EntityShootBowEvent(p, bow, new ItemStack(Material.ARROW), arrow, EquipmentSlot.HAND, 1f, true));
        assertTrue(arrow.isDead(), "no vanilla arrow");
        return e;
    }

    @Test
    void volleyPoisonsAndDamagesStingsCancelledCooldown() {
        StandInPlayer p = join(true);
        ItemStack cannon = give(p, "fugu_cannon");
        // Loading the cannon must not consume an item from the inventory.
        assertFalse(call(new EntityLoadCrossbowEvent(p, cannon, EquipmentSlot.HAND)).shouldConsumeItem());
        LivingEntity target = (LivingEntity) p.getWorld().spawnEntity(p.getLocation().add(0, 0, 5), EntityType.RAVAGER);

        assertFalse(shoot(p, cannon).isCancelled());
        List<PufferFish> volley = all(PufferFish.class);
        assertEquals(3, volley.size());
        server.tick(8);
        // The ravager starts at 100 health, and the expected 76 is 100 less 3 times 8, one point
        // for each fish in each of the eight ticks.
        assertEquals(100 - 3 * 8, target.getHealth());
        PotionEffect poison = target.getPotionEffect(PotionEffectType.POISON);
        assertEquals(1, poison.getAmplifier());
        assertTrue(poison.getDuration() > 100 && poison.getDuration() <= 120);

        // Damage from one of the volley's own fish is cancelled, while a wild pufferfish still
        // deals its 2 points.
        p.damage(2, volley.get(0));
        assertEquals(20, p.getHealth(), "a cannon fish's sting is cancelled");
        PufferFish wild = p.getWorld().spawn(p.getLocation(), PufferFish.class);
        p.damage(2, wild);
        assertEquals(18, p.getHealth());

        assertTrue(shoot(p, cannon).isCancelled());
        assertTrue(lastMessage(p).matches(".*Fugu Cannon is recharging: §e1[12]s"), lastMessage(p));
        // Four fish means the first volley's three plus the wild one, so the cancelled shot
        // spawned none.
        assertEquals(4, all(PufferFish.class).size());

        server.tick(400);
        assertEquals(List.of(wild), all(PufferFish.class), "the volley despawns after its lifetime");
    }

    @Test
    void quitRemovesTheOwnersFish() {
        StandInPlayer p = join(true);
        shoot(p, give(p, "fugu_cannon"));
        assertEquals(3, all(PufferFish.class).size());
        server.quit(p);
        assertTrue(all(PufferFish.class).isEmpty());
    }
}
