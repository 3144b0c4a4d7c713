/*
 * Checks Poseidon's trident. Releasing a raised trident throws a display entity that strikes its
 * target, calls lightning and returns to the thrower. Sneaking turns the release into a dash, and
 * the throw and the dash each have their own cooldown. Holding the trident in either hand gives
 * Dolphin's Grace. Throws are driven by a right click followed by the host's stop-using event.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import io.papermc.paper.event.player.PlayerStopUsingItemEvent;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.standin.StandInPlayer;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class PoseidonTridentTest extends PluginTest {

    /** Right click raises the trident; letting go is what the host reports as stopping using it. */
    private void useAndRelease(StandInPlayer p) {
        click(p, Action.RIGHT_CLICK_AIR);
        call(new PlayerStopUsingItemEvent(p, p.getInventory().getItemInMainHand(), 20));
    }

    @Test
    void throwStrikesWithLightningReturnsAndCoolsDown() {
        StandInPlayer p = join(true);
        ItemStack trident = give(p, "poseidon_trident");
        // The vanilla throw reaches the plug-in as a bow-shoot event and is cancelled, so only the
        // plug-in's display entity flies.
        assertTrue(call(new EntityShootBowEvent(p, trident, null, null, EquipmentSlot.HAND, 1f, false)).isCancelled());
        LivingEntity target = (LivingEntity) p.getWorld().spawnEntity(p.getLocation().add(0, 0, 5), EntityType.RAVAGER);

        useAndRelease(p);
        // The thrown trident is the only ItemDisplay in the world, so index 0 is it.
        ItemDisplay thrown = all(ItemDisplay.class).get(0);
        // Expected rotation of 90 degrees about X, compared within 1e-6 after the first and after
        // the second tick.
        Quaternionf upright = new Quaternionf().rotateX((float) Math.toRadians(90));
        server.tick(1);
        assertTrue(upright.equals(thrown.getTransformation().getLeftRotation(), 1e-6f), thrown.getTransformation().toString());
        server.tick(1);
        assertEquals(1, server.getDefaultWorld().getLightningStrikes().size());
        // On the second tick the ravager 5 blocks ahead is hit: 100 less 12 for the throw and 5
        // for the lightning leaves 83.
        assertEquals(100 - 12 - 5, target.getHealth(), "throw damage, then the lightning's");
        assertTrue(upright.equals(thrown.getTransformation().getLeftRotation(), 1e-6f));
        server.tick(10);
        // Ten more ticks bring it back to the thrower, and the display is removed.
        assertTrue(thrown.isDead(), "returned");

        useAndRelease(p);
        // The second release falls inside the throw's cooldown: it gives a 9 or 10 second wait and
        // no new lightning.
        assertTrue(lastMessage(p).matches(".*Trident throw is recharging: §e(9|10)s"), lastMessage(p));
        assertEquals(1, server.getDefaultWorld().getLightningStrikes().size());
    }

    @Test
    void throwerInAnotherWorldEndsTheReturn() {
        StandInPlayer p = join(true);
        give(p, "poseidon_trident");
        p.getWorld().spawnEntity(p.getLocation().add(0, 0, 5), EntityType.RAVAGER);
        useAndRelease(p);
        server.tick(3);
        // Three ticks into the throw the thrower moves to a new world; within two ticks the return
        // ends and the display is removed.
        p.teleport(server.addWorld("world_nether").getSpawnLocation());
        server.tick(2);
        assertTrue(all(ItemDisplay.class).isEmpty());
    }

    @Test
    void wallBetweenTwoStepsStopsTheThrow() {
        StandInPlayer p = join(true);
        give(p, "poseidon_trident");
        // A wall 3 blocks ahead at y 65 stops the throw, and the throw still ends with one
        // lightning strike within 2 ticks.
        server.getDefaultWorld().getBlockAt(0, 65, 3).setType(Material.STONE);
        useAndRelease(p);
        server.tick(2);
        assertEquals(1, server.getDefaultWorld().getLightningStrikes().size());
    }

    @Test
    void sneakingReleaseDashesThenCoolsDown() {
        StandInPlayer p = join(true);
        give(p, "poseidon_trident");
        p.setSneaking(true);
        useAndRelease(p);
        // The dash sets velocity 8 straight along +Z; a length of 8 as well means there is no
        // other component.
        assertEquals(8, p.getVelocity().getZ(), 1e-9);
        assertEquals(8, p.getVelocity().length(), 1e-9);
        // The vanilla spin animation is reached by reflection into the server's internals, which the
        // stand-in lacks: the dash works without it and says so once.
        assertEquals(1, server.getLogRecords().stream().filter(r -> r.getMessage().contains("startAutoSpinAttack")).count());
        // Removed so the after-test log check does not count it.
        server.getLogRecords().removeIf(r -> r.getMessage().contains("startAutoSpinAttack"));

        useAndRelease(p);
        assertTrue(lastMessage(p).matches(".*Riptide is recharging: §e1[45]s"), lastMessage(p));
        // Inside the riptide cooldown of 14 or 15 seconds the velocity stays at the first dash's
        // 8, so no second dash is added, and sneaking never throws.
        assertEquals(8, p.getVelocity().length(), 1e-9);
        assertTrue(all(ItemDisplay.class).isEmpty(), "no throw while sneaking");
    }

    @Test
    void meleeDamageAndDolphinsGraceWhileHeld() {
        StandInPlayer p = join(true);
        StandInPlayer other = server.join("Other", false);
        ItemStack trident = give(p, "poseidon_trident");
        LivingEntity target = (LivingEntity) p.getWorld().spawnEntity(p.getLocation().add(0, 0, 2), EntityType.RAVAGER);
        p.attack(target);
        // The trident hits for 11, and the other player's bare hand adds only 1, taking the
        // ravager to 88.
        assertEquals(100 - 11, target.getHealth());
        other.attack(target);
        assertEquals(100 - 12, target.getHealth());

        server.tick(1);
        // After one tick the holder has amplifier 2 and the other player has nothing.
        assertEquals(2, p.getPotionEffect(PotionEffectType.DOLPHINS_GRACE).getAmplifier());
        assertNull(other.getPotionEffect(PotionEffectType.DOLPHINS_GRACE));
        p.getInventory().setItemInMainHand(null);
        p.getInventory().setItemInOffHand(trident);
        // In the off hand the effect is still present 40 ticks later; once a stick replaces the
        // trident, it is gone after another 40.
        server.tick(40);
        assertNotNull(p.getPotionEffect(PotionEffectType.DOLPHINS_GRACE), "the off hand counts too");
        p.getInventory().setItemInOffHand(new ItemStack(Material.STICK));
        server.tick(40);
        assertNull(p.getPotionEffect(PotionEffectType.DOLPHINS_GRACE));
    }
}
