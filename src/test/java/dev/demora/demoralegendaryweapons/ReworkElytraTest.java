/*
 * Checks the rework elytra. A sneak while gliding launches the wearer and hurts creatures nearby,
 * and landing sets off an explosion that spares the wearer and leaves its victims bleeding.
 * Fireworks are blocked while gliding in it, and a plain elytra beside it is removed on the next
 * tick. pickUp follows the host's pickup order, and elytras counts the elytra stacks in the
 * inventory's contents.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.kyori.adventure.text.TextComponent;
import org.bukkit.Material;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.Ravager;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FireworkExplodeEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInWorld;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class ReworkElytraTest extends PluginTest {

    private StandInPlayer wearer() {
        StandInPlayer player = join(true);
        player.getInventory().setChestplate(give(player, "rework_elytra"));
        player.getInventory().setItemInMainHand(null);
        player.setGliding(true);
        return player;
    }

    /** The item lies at the player's feet; the host fires the event, then the stack enters the inventory. */
    private void pickUp(StandInPlayer player, ItemStack stack) {
        Item item = player.getWorld().dropItem(player.getLocation(), stack);
        call(new EntityPickupItemEvent(player, item, 0));
        // The stack is added only after the event, so a handler sees the inventory from before the
        // pickup and has to act on a later tick.
        player.getInventory().addItem(item.getItemStack());
        item.remove();
    }

    private long elytras(StandInPlayer player) {
        return Arrays.stream(player.getInventory().getContents()).filter(s -> s != null && s.getType() == Material.ELYTRA).count();
    }

    @Test
    void bloodBoostHitsNearbyThenLandingExplodesAndLeavesItsVictimsBleeding() {
        StandInPlayer player = wearer();
        StandInWorld world = server.getDefaultWorld();
        Ravager victim = world.spawn(player.getLocation().add(3, 0, 0), Ravager.class);
        call(new PlayerToggleSneakEvent(player, true));
        assertEquals(new Vector(0, 0, 2.5), player.getVelocity());
        // Over 20 ticks the ravager 3 blocks away loses 15 of its 100 health.
        server.tick(20);
        assertEquals(85, victim.getHealth(), 1e-9);
        assertEquals("Blood explosion power: 3.4", ((TextComponent) player.getShownBossBars().iterator().next().name()).content());

        // Moved to 2 blocks so it lies within the landing blast.
        victim.teleport(player.getLocation().add(2, 0, 0));
        player.setGliding(false);
        server.tick();
        // Ending the glide lands the player: the blast's source is the player, who keeps 20
        // health, and the boss bar is removed.
        assertEquals(player, world.getExplosions().get(0).source());
        assertEquals(20, player.getHealth());
        assertTrue(player.getShownBossBars().isEmpty());
        double afterBlast = victim.getHealth();
        assertTrue(afterBlast < 85);
        server.tick(100);
        // Bleeding takes 8 more health over the next 100 ticks.
        assertEquals(afterBlast - 8, victim.getHealth(), 1e-9);
        // Fall damage to the wearer is cancelled.
        assertFalse(player.hurt(new EntityDamageEvent(player, DamageCause.FALL, 5)));
    }

    @Test
    void fireworksAreBlockedWhileGlidingInIt() {
        StandInPlayer player = wearer();
        player.getInventory().setItemInMainHand(new ItemStack(Material.FIREWORK_ROCKET));
        // While gliding, using a rocket is cancelled with a message, and a rocket the player shot
        // is stopped from exploding and removed.
        assertTrue(click(player, Action.RIGHT_CLICK_AIR).isCancelled());
        assertTrue(lastMessage(player).endsWith("§cFireworks do not work with the Rework Elytra."));
        Firework rocket = player.getWorld().spawn(player.getLocation(), Firework.class);
        rocket.setShooter(player);
        assertTrue(call(new FireworkExplodeEvent(rocket)).isCancelled());
        assertFalse(rocket.isValid());

        // Once the player is not gliding, both the use and the explosion go through.
        player.setGliding(false);
        assertFalse(click(player, Action.RIGHT_CLICK_AIR).isCancelled());
        rocket = player.getWorld().spawn(player.getLocation(), Firework.class);
        rocket.setShooter(player);
        assertFalse(call(new FireworkExplodeEvent(rocket)).isCancelled());
    }

    @Test
    void normalElytraBesideAReworkOneIsRemovedOnTheNextTick() {
        StandInPlayer player = wearer();
        // The player wears a rework elytra and picks up a reinforced one and then a plain one.
        pickUp(player, plugin.getReinforcedElytra().createReinforcedElytra());
        pickUp(player, new ItemStack(Material.ELYTRA));
        // Three elytras count: the worn rework one, the reinforced one and the plain one. The next
        // tick drops only the plain one, and the reinforced one stays in slot 0.
        assertEquals(3, elytras(player));
        server.tick();
        assertEquals(2, elytras(player));
        assertTrue(plugin.getReinforcedElytra().isReinforcedElytra(player.getInventory().getItem(0)));

        StandInPlayer other = join(false);
        // For a player wearing a plain elytra, picking up a rework one removes the worn plain one
        // on the next tick.
        other.getInventory().setChestplate(new ItemStack(Material.ELYTRA));
        pickUp(other, plugin.getReworkElytra().createReworkElytra());
        server.tick();
        assertNull(other.getInventory().getChestplate());
        assertTrue(plugin.getReworkElytra().isReworkElytra(other.getInventory().getItem(0)));
    }
}
