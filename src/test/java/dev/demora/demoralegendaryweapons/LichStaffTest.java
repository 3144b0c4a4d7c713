/*
 * Checks the lich staff. A right click fires a bolt that spends a charge, damages and pushes what
 * it hits, and turns the stone beneath its path to ice. A wall ends the bolt early, and an empty
 * staff answers with an out-of-charges or reloading message. Held outside the spawn area, it turns
 * nearby water to ice and lava to obsidian. Most tests place the player at (100, 64, 100) so spawn
 * protection stays out of the way.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.Action;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInWorld;
import org.junit.jupiter.api.Test;

class LichStaffTest extends PluginTest {

    /** An operator with the staff, standing at (100, 64, 100), well outside the protected spawn area. */
    private StandInPlayer awayFromSpawn() {
        StandInPlayer p = join(true);
        p.teleport(new Location(p.getWorld(), 100.5, 64, 100.5));
        give(p, "lich_staff");
        return p;
    }

    private Block block(int x, int y, int z) {
        return server.getDefaultWorld().getBlockAt(x, y, z);
    }

    @Test
    void shotSpendsAmmoAndFreezesWhatItHits() {
        StandInPlayer p = awayFromSpawn();
        // A stone floor at y 63 along the bolt's path from z 103 to 108, so freezing shows as
        // stone turning to ice.
        for (int z = 103; z <= 108; z++) block(100, 63, z).setType(Material.STONE);
        // The ravager stands 6 blocks from the player along +Z, at z 106.5.
        LivingEntity target = (LivingEntity) p.getWorld().spawnEntity(p.getLocation().add(0, 0, 6), EntityType.RAVAGER);

        assertTrue(click(p, Action.RIGHT_CLICK_AIR).isCancelled());
        click(p, Action.RIGHT_CLICK_AIR);
        // Three charges left means only one shot was spent.
        assertEquals(3, plugin.getLichStaff().getAmmo(p), "a second click within 5 ticks fires nothing");
        server.tick(2);
        // Within two ticks the bolt reaches the ravager, which loses 6 of its 100 health.
        assertEquals(94, target.getHealth());
        assertTrue(target.getVelocity().getZ() > 0, "pushed away");
        assertEquals(Material.ICE, block(100, 63, 106).getType());
        assertEquals(Material.ICE, block(100, 63, 103).getType());
        assertEquals(20, p.getHealth(), "the shooter takes no damage");
    }

    @Test
    void boltStopsAtAWallBetweenTwoOfItsSteps() {
        StandInPlayer p = awayFromSpawn();
        // Stone 6 blocks ahead at y 65 blocks the bolt's line; within three ticks the bolt's
        // display must be gone.
        block(100, 65, 106).setType(Material.STONE);
        click(p, Action.RIGHT_CLICK_AIR);
        server.tick(3);
        assertTrue(all(ItemDisplay.class).isEmpty(), "burst at the wall");
    }

    @Test
    void emptyStaffAnswersNoAmmoOrCooldown() {
        // One charge and no cooldown let a single shot empty the staff, so the answer is about
        // charges, not a reload timer.
        plugin.getConfig().set("weapons.lich_staff.ammo_count", 1);
        plugin.getConfig().set("weapons.lich_staff.cooldown_seconds", 0);
        StandInPlayer p = awayFromSpawn();
        server.tick(1); // past the action bar's first update, which refills an empty staff
        click(p, Action.RIGHT_CLICK_AIR);
        assertEquals(0, plugin.getLichStaff().getAmmo(p));
        // Five ticks clear the minimum gap between clicks seen in the first test.
        server.tick(5);
        assertTrue(click(p, Action.RIGHT_CLICK_AIR).isCancelled());
        assertTrue(lastMessage(p).endsWith("The Lich Staff is out of charges."), lastMessage(p));
        // The cooldown is read when the click happens, so raising it to 30 turns the answer into a
        // reload timer. It reads 29 or 30 depending on the time passed.
        plugin.getConfig().set("weapons.lich_staff.cooldown_seconds", 30);
        click(p, Action.RIGHT_CLICK_AIR);
        assertTrue(lastMessage(p).matches(".*Lich Staff is reloading: §e(29|30)s"), lastMessage(p));
    }

    @Test
    void iceWalkingWhileHeldOutsideSpawn() {
        StandInPlayer p = join(true);
        p.teleport(new Location(p.getWorld(), 100.5, 64, 100.5));
        // Holding slot 8 first leaves the staff given next in slot 0, out of hand, so select(p, 0)
        // is what brings it into hand.
        p.getInventory().setHeldItemSlot(8);
        give(p, "lich_staff");
        block(100, 63, 100).setType(Material.WATER);
        block(102, 63, 102).setType(Material.LAVA);
        block(103, 63, 101).setType(Material.WATER);
        select(p, 0);
        server.tick(1);
        assertEquals(Material.ICE, block(100, 63, 100).getType());
        assertEquals(Material.OBSIDIAN, block(102, 63, 102).getType());
        // (102, 102) is about 2.83 blocks from the player's block and (103, 101) about 3.16, so
        // only the lava lies within the radius of 3.
        assertEquals(Material.WATER, block(103, 63, 101).getType(), "outside the radius of 3");

        select(p, 8);
        // The water is put back after the staff is put away, so its staying water over 10 ticks
        // shows the effect has stopped.
        block(100, 63, 100).setType(Material.WATER);
        server.tick(10);
        assertEquals(Material.WATER, block(100, 63, 100).getType(), "stops when put away");

        StandInWorld w = server.getDefaultWorld();
        // Water placed below the spawn location must stay water even with the staff in hand.
        p.teleport(w.getSpawnLocation());
        block(0, 63, 0).setType(Material.WATER);
        select(p, 0);
        server.tick(10);
        assertEquals(Material.WATER, block(0, 63, 0).getType(), "spawn area protected");
    }
}
