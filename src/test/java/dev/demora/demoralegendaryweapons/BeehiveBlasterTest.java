/*
 * Checks the Beehive Blaster: its shot is allowed but the arrow is replaced by a flying bee-nest
 * display that breaks into three bees at a wall or at a player in its path. Bees take as target
 * the player the owner hits, refuse the owner and non-player targets, leave after a configured
 * time and vanish when the owner quits. shoot uses the main-hand item as the bow and returns the
 * event so its cancel flag can be read.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Bee;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInMob;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

class BeehiveBlasterTest extends PluginTest {

    private EntityShootBowEvent shoot(StandInPlayer shooter) {
        Arrow arrow = shooter.getWorld().spawn(shooter.getEyeLocation(), Arrow.class);
        return call(new EntityShootBowEvent(shooter, shooter.getInventory().getItemInMainHand(),
            new ItemStack(Material.ARROW), arrow, EquipmentSlot.HAND, 1f, true));
    }

    private StandInPlayer victim() {
        StandInPlayer victim = server.join("Victim", false);
        // Stands on the hive's path along +z, so the hive breaks here.
        victim.teleport(new Location(server.getDefaultWorld(), 0.5, 64, 8.5));
        return victim;
    }

    @Test
    void wallBetweenTwoStepsBreaksTheHive() {
        StandInPlayer owner = join(true);
        give(owner, "beehive_blaster");
        // The stone sits at z 2, which the hive has passed after two ticks in the next test, so
        // the wall lies between two steps and must be found along the path.
        server.getDefaultWorld().getBlockAt(0, 65, 2).setType(Material.STONE);
        shoot(owner);
        server.tick(2);
        assertTrue(all(BlockDisplay.class).isEmpty());
        assertEquals(3, all(Bee.class).size());
    }

    @Test
    void hiveBreaksIntoBeesThatChaseWhomTheOwnerHits() {
        StandInPlayer owner = join(true);
        give(owner, "beehive_blaster");
        StandInPlayer victim = victim();
        assertFalse(shoot(owner).isCancelled());
        // The event stays uncancelled yet no arrow remains: only the display flies.
        assertTrue(all(Arrow.class).isEmpty());
        BlockDisplay hive = all(BlockDisplay.class).get(0);
        assertEquals(Material.BEE_NEST, hive.getBlock().getMaterial());
        server.tick(2);
        assertTrue(hive.getLocation().getZ() > 2);
        server.tick(5);
        assertFalse(hive.isValid());
        List<Bee> bees = all(Bee.class);
        assertEquals(3, bees.size());
        bees.forEach(b -> assertTrue(b.getLocation().distance(victim.getLocation()) < 1.5));
        // Freshly released bees have no target until the owner hits someone.
        bees.forEach(b -> assertNull(b.getTarget()));

        victim.damage(1, owner);
        bees.forEach(b -> assertSame(victim, b.getTarget()));
        bees.forEach(b -> assertEquals(400, b.getAnger()));

        assertTrue(shoot(owner).isCancelled());
        // Seven ticks after the shot the time left reads 24 or 25 seconds, so both roundings pass;
        // the refused shot releases no new bees.
        assertTrue(lastMessage(owner).matches("§8\\[§6DemoraLegendary§8] §r§cBeehive Blaster is recharging: §e2[45]s"), lastMessage(owner));
        assertEquals(3, all(Bee.class).size());
    }

    @Test
    void beesKeepToTheOwnersPlayerTargetAndLeave() {
        StandInPlayer owner = join(true);
        give(owner, "beehive_blaster");
        plugin.getConfig().set("weapons.beehive_blaster.bee_despawn_seconds", 3);
        shoot(owner);
        server.tick(101);
        List<Bee> bees = all(Bee.class);
        StandInMob bee = (StandInMob) bees.get(0);
        // aiTarget reports false, so the bee's own attempt to target its owner is refused.
        assertFalse(bee.aiTarget(owner, TargetReason.CLOSEST_PLAYER));

        LivingEntity ravager = (LivingEntity) server.getDefaultWorld().spawnEntity(owner.getLocation().add(0, 0, -5), EntityType.RAVAGER);
        ravager.damage(1, owner);
        // The owner hitting a ravager gives the bees no target, since only players the owner hits
        // are chased.
        assertNull(bee.getTarget());
        StandInPlayer victim = victim();
        victim.damage(1, owner);
        // Clearing the target first shows that a later AI choice of the ravager is swapped for the
        // owner's last player target.
        bee.setTarget(null);
        assertFalse(bee.aiTarget(ravager, TargetReason.CLOSEST_ENTITY));
        assertSame(victim, bee.getTarget());
        assertTrue(bee.aiTarget(victim, TargetReason.CLOSEST_PLAYER));

        plugin.getConfig().set("weapons.beehive_blaster.cooldown_seconds", 0);
        assertFalse(shoot(owner).isCancelled());
        // Sixty-one ticks is just past the three-second despawn time, so the first swarm is gone
        // and the three bees left are the new ones, which start on the owner's last target.
        server.tick(61);
        assertEquals(3, all(Bee.class).size());
        all(Bee.class).forEach(b -> assertSame(victim, b.getTarget()));
        assertFalse(bees.get(0).isValid());
        // Quitting removes every bee the owner had.
        server.quit(owner);
        assertTrue(all(Bee.class).isEmpty());
    }
}
