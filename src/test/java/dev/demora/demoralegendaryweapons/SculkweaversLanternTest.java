/*
 * Drives the lantern through the PluginTest harness. caster() sets up an operator holding the item
 * above a stone block, and cast() fires a FISHING fish event. server.tick then advances time
 * before blocks, mobs and item displays are read back from the default world. chestOnShell() and
 * assertRestored() bracket a chest that must come through the sphere with its contents. The tests
 * cover the cast, build and dissolve cycle with cooldown and repeat casts, mob targeting and
 * quitting, a blocking wall, and quitting during the build.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Warden;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.bukkit.standin.StandInMob;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

class SculkweaversLanternTest extends PluginTest {

    /** An operator with the lantern at (100, 65, 100), far from spawn, looking down at a stone block. */
    private StandInPlayer caster() {
        StandInPlayer p = join(true);
        // The half-block offsets put the player in the middle of block (100, 65, 100), and pitch
        // 90 faces straight down onto the stone set on the next line.
        p.teleport(new Location(p.getWorld(), 100.5, 65, 100.5, 0, 90));
        // This floor block lies inside the sphere, so later asserts that it is still STONE show
        // the build leaves the inside alone.
        material(100, 64, 100, Material.STONE);
        give(p, "sculkweavers_lantern");
        return p;
    }

    /**
     * With null this only reads; otherwise it sets and then reads back, so the result is always
     * the type actually stored.
     */
    private Material material(int x, int y, int z, Material set) {
        if (set != null) server.getDefaultWorld().getBlockAt(x, y, z).setType(set);
        return server.getDefaultWorld().getBlockAt(x, y, z).getType();
    }

    private PlayerFishEvent cast(StandInPlayer p) {
        // call returns the event after listeners ran, so tests read isCancelled straight off it;
        // the hook argument is null.
        return call(new PlayerFishEvent(p, null, PlayerFishEvent.State.FISHING));
    }

    /** A chest with a diamond on the sphere's shell. */
    private Block chestOnShell() {
        // Twelve blocks west of the caster's block, the same distance as the sculk checked at
        // (112, 65, 100), so the chest sits where the shell is laid.
        Block chest = server.getDefaultWorld().getBlockAt(88, 65, 100);
        chest.setType(Material.CHEST);
        ((Container) chest.getState()).getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD));
        return chest;
    }

    private static void assertRestored(Block chest) {
        assertEquals(Material.CHEST, chest.getType());
        assertTrue(((Container) chest.getState()).getInventory().contains(Material.DIAMOND_SWORD));
    }

    @Test
    void castBuildsSphereWithMobsWhichDissolves() {
        StandInPlayer p = caster();
        Block chest = chestOnShell();
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        // The team entry is made before the cast so that the check after dissolving can show the
        // player is still on the same team.
        Team red = scoreboard.registerNewTeam("red");
        red.addEntry(p.getName());
        // Cancelling the FISHING event is what keeps the rod from throwing a bobber; exactly one
        // ItemDisplay must exist right after.
        assertTrue(cast(p).isCancelled(), "no bobber");
        assertEquals(1, all(ItemDisplay.class).size());
        // 120 ticks later the shell must stand 12 blocks east, above and below the caster, with
        // the stone floor kept and 5 wardens and 3 endermen spawned.
        server.tick(120);
        assertEquals(Material.SCULK, material(112, 65, 100, null));
        assertEquals(Material.SCULK, material(100, 77, 100, null));
        assertEquals(Material.SCULK, material(100, 53, 100, null));
        assertEquals(Material.STONE, material(100, 64, 100, null));
        assertEquals(5, all(Warden.class).size());
        assertEquals(3, all(Enderman.class).size());
        assertTrue(all(ItemDisplay.class).isEmpty());

        assertTrue(cast(p).isCancelled());
        // The pattern takes 59 or 60 seconds, so the check does not hang on how the remaining time
        // is rounded; §e is the colour code before it.
        assertTrue(lastMessage(p).matches(".*Sculkweaver's Lantern is recharging: §e(59|60)s"), lastMessage(p));
        // With the cooldown at 0 the next cast gets past the cooldown check, so the active-sphere
        // message is what answers.
        plugin.getConfig().set("weapons.sculkweavers_lantern.cooldown_seconds", 0);
        cast(p);
        assertTrue(lastMessage(p).endsWith("The lantern's sphere is already active."), lastMessage(p));
        // Only casting is intercepted: a REEL_IN event must stay uncancelled.
        assertFalse(call(new PlayerFishEvent(p, null, PlayerFishEvent.State.REEL_IN)).isCancelled());

        // 310 more ticks, about 430 after the cast, by which point the sphere, its mobs and the
        // shell blocks must all be gone.
        server.tick(200 + 110);
        assertEquals(Material.AIR, material(112, 65, 100, null));
        assertEquals(Material.AIR, material(100, 53, 100, null));
        assertTrue(all(Warden.class).isEmpty());
        assertTrue(all(Enderman.class).isEmpty());
        assertRestored(chest);
        assertEquals(red, scoreboard.getEntryTeam(p.getName()));
        // Comparing message counts shows the fresh cast sends neither the cooldown nor the
        // already-active message.
        int said = p.getSentMessages().size();
        cast(p);
        assertEquals(said, p.getSentMessages().size());
        assertEquals(1, all(ItemDisplay.class).size(), "a new cast once the sphere is gone");
    }

    @Test
    void mobsSpareTheOwnerHuntOthersAndGoWhenTheOwnerQuits() {
        StandInPlayer p = caster();
        // A second, non-operator player four blocks east, inside the sphere, for the mobs to go
        // after.
        StandInPlayer other = server.join("Other", false);
        other.teleport(new Location(p.getWorld(), 104.5, 65, 100.5));
        Block chest = chestOnShell();
        cast(p);
        server.tick(120);
        StandInMob warden = (StandInMob) all(Warden.class).get(0);
        // aiTarget reports whether the targeting went through; false means the owner is refused as
        // a target.
        assertFalse(warden.aiTarget(p, TargetReason.CLOSEST_PLAYER));
        // Ten ticks give every warden and enderman time to pick a target, and each must pick the
        // other player.
        server.tick(10);
        assertTrue(all(Warden.class).stream().allMatch(w -> w.getTarget() == other));
        assertTrue(all(Enderman.class).stream().allMatch(e -> e.getTarget() == other));

        // No ticks follow the quit, so the mobs, shell and chest must be dealt with within the
        // quit itself.
        server.quit(p);
        assertTrue(all(Warden.class).isEmpty());
        assertTrue(all(Enderman.class).isEmpty());
        assertEquals(Material.AIR, material(112, 65, 100, null));
        assertEquals(Material.STONE, material(100, 64, 100, null));
        assertRestored(chest);
    }

    @Test
    void wallBetweenTwoStepsStopsTheLantern() {
        StandInPlayer p = caster();
        // Yaw 0 and pitch 0 face level along +z, so the stone at (100, 66, 103) stands three
        // blocks ahead at head height.
        p.setRotation(0, 0);
        material(100, 66, 103, Material.STONE);
        cast(p);
        // Within three ticks the wall must have ended the lantern, shown by its item display being
        // gone.
        server.tick(3);
        assertTrue(all(ItemDisplay.class).isEmpty());
    }

    @Test
    void quittingMidBuildStopsTheBuild() {
        StandInPlayer p = caster();
        cast(p);
        // Quitting at tick 40 and waiting 100 more leaves the top of the shell at y 77 as air, so
        // the build did not carry on without the owner.
        server.tick(40);
        server.quit(p);
        server.tick(100);
        assertEquals(Material.AIR, material(100, 77, 100, null), "the build stopped");
        assertTrue(all(Warden.class).isEmpty());
    }
}
