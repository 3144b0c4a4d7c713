/*
 * Checks how the plug-in changes arrows shot from the Artemis bow. shoot fires a bow-shot event
 * for a spawned arrow, hit fires a projectile damage event and reads back the damage the listeners
 * left, and target places a second player at a chosen z. Config values are set before shooting,
 * since the shot event decides whether an arrow is plain or special.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class ArtemisBowTest extends PluginTest {

    /**
     * Shooter and velocity are set before the event fires, so listeners see a finished arrow; the
     * arrow is returned so its glow and later velocity can be read.
     */
    private Arrow shoot(StandInPlayer shooter, ItemStack bow, Vector velocity) {
        Arrow arrow = shooter.getWorld().spawn(shooter.getEyeLocation(), Arrow.class);
        arrow.setShooter(shooter);
        arrow.setVelocity(velocity);
        call(new EntityShootBowEvent(shooter, bow, new ItemStack(Material.ARROW), arrow, EquipmentSlot.HAND, 1f, true));
        return arrow;
    }

    private double hit(Arrow arrow, Entity target) {
        // Base damage is 3, so a result of 3 means no listener changed it.
        return call(new EntityDamageByEntityEvent(arrow, target, DamageCause.PROJECTILE, 3)).getDamage();
    }

    private StandInPlayer target(double z) {
        StandInPlayer target = server.join("Target", false);
        target.teleport(new Location(server.getDefaultWorld(), 0.5, 64, z));
        return target;
    }

    @Test
    void glowingArrowTakesConfiguredDamage() {
        StandInPlayer archer = join(true);
        ItemStack bow = give(archer, "artemis_bow");
        plugin.getConfig().set("weapons.artemis_bow.special_arrow_chance", 0.0);
        plugin.getConfig().set("weapons.artemis_bow.arrow_damage", 7.5);
        Arrow arrow = shoot(archer, bow, new Vector(0, 0, 2));
        assertTrue(arrow.isGlowing());
        server.tick(3);
        // After three ticks the velocity is still exactly the one given, so a plain Artemis arrow
        // is not steered.
        assertEquals(new Vector(0, 0, 2), arrow.getVelocity());
        assertEquals(7.5, hit(arrow, target(12)));
        assertTrue(server.getDefaultWorld().getLightningStrikes().isEmpty());
    }

    @Test
    void specialArrowHomesStrikesLightningOnceAndTakesSpecialDamage() {
        StandInPlayer archer = join(true);
        ItemStack bow = give(archer, "artemis_bow");
        plugin.getConfig().set("weapons.artemis_bow.special_arrow_chance", 1.0);
        plugin.getConfig().set("weapons.artemis_bow.special_arrow_damage", 11.0);
        StandInPlayer target = target(4.5);
        // The arrow leaves along +x while the target stands along +z; one tick later more than 0.9
        // of its velocity points along z, so it has turned toward the target.
        Arrow arrow = shoot(archer, bow, new Vector(1, 0, 0));
        server.tick();
        assertTrue(arrow.getVelocity().getZ() > 0.9);
        server.tick(5);
        // This list is read again later without a new call and its size grows from 1 to 2, so it
        // follows new strikes.
        var strikes = server.getDefaultWorld().getLightningStrikes();
        assertEquals(1, strikes.size());
        assertEquals(target.getLocation(), strikes.get(0).getLocation());
        assertEquals(11.0, hit(arrow, target));
        assertEquals(1, strikes.size());

        // This arrow goes straight up and strikes nothing in flight, so the hit adds the strike;
        // the first arrow, which struck in flight, added none on hit.
        Arrow direct = shoot(archer, bow, new Vector(0, 3, 0));
        assertEquals(11.0, hit(direct, target));
        assertEquals(2, strikes.size());
    }

    @Test
    void onlyArtemisArrowsAreChanged() {
        StandInPlayer archer = join(true);
        ItemStack bow = give(archer, "artemis_bow");
        StandInPlayer target = target(12);
        Arrow plain = shoot(archer, new ItemStack(Material.BOW), new Vector(0, 0, 2));
        assertFalse(plain.isGlowing());
        archer.getInventory().setItemInMainHand(null);
        assertEquals(3.0, hit(plain, target));
        archer.getInventory().setItemInMainHand(bow);
        assertEquals(3.0, hit(plain, target), "holding the Artemis bow changes no other bow's arrows");
    }
}
