/*
 * Checks the Freezing Chakram: selecting it puts a marked copy in the off hand, right click throws
 * it as a spinning item display that freezes and slows what it hits, and it flies back to be
 * caught before a cooldown runs out. The copy cannot be moved out of the off hand by swapping,
 * dropping, clicking or dragging, and whatever was in the off hand before comes back once the
 * chakram is no longer held. A flight ends early when the thrower changes world, and a wall turns
 * it back.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.standin.StandInPlayer;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class FreezingChakramTest extends PluginTest {

    /** Gives the chakram into slot 0 while slot 8 is held, then scrolls to it. */
    private StandInPlayer holding(String name) {
        return holding(name, null);
    }

    /** The same, with that item in the off hand first. */
    private StandInPlayer holding(String name, ItemStack offHand) {
        StandInPlayer p = server.join(name, true);
        p.getInventory().setItemInOffHand(offHand);
        // Holding slot 8 first makes the later select to 0 a real change of held slot.
        p.getInventory().setHeldItemSlot(8);
        give(p, "freezing_chakram");
        select(p, 0);
        // The tick lets the copy be placed in the off hand before the test starts.
        server.tick(1);
        return p;
    }

    private boolean copyInOffHand(StandInPlayer p) {
        return plugin.getFreezingChakram().isAdditionalChakram(p.getInventory().getItemInOffHand());
    }

    @Test
    void throwHitsFreezesSpinsReturnsAndCoolsDown() {
        StandInPlayer p = holding("Operator");
        assertTrue(copyInOffHand(p));
        // Yaw 270 faces +x, where the ravager stands six blocks away.
        p.setRotation(270, 0);
        LivingEntity target = (LivingEntity) p.getWorld().spawnEntity(p.getLocation().add(6, 0, 0), EntityType.RAVAGER);

        assertTrue(click(p, Action.RIGHT_CLICK_AIR).isCancelled());
        // The copy leaves the off hand when thrown.
        assertEquals(Material.AIR, p.getInventory().getItemInOffHand().getType());
        ItemDisplay chakram = all(ItemDisplay.class).get(0);
        server.tick(1);
        assertFacing(chakram, 270, 0);
        // The display spins about its y axis by 30 degrees each tick: 30 after one tick, 60 after
        // two.
        assertTrue(new Quaternionf().rotateY((float) Math.toRadians(30)).equals(chakram.getTransformation().getLeftRotation(), 1e-6f));
        server.tick(1);
        assertTrue(new Quaternionf().rotateY((float) Math.toRadians(60)).equals(chakram.getTransformation().getLeftRotation(), 1e-6f));

        server.tick(1);
        // The hit lands on the third tick of flight.
        assertEquals(92, target.getHealth());
        assertTrue(target.getFreezeTicks() > 100);
        assertEquals(4, target.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        assertEquals(2, target.getPotionEffect(PotionEffectType.MINING_FATIGUE).getAmplifier());
        server.tick(60);
        assertTrue(target.getFreezeTicks() > 100, "freeze held while the effect lasts");

        assertTrue(chakram.isDead(), "caught");
        assertTrue(copyInOffHand(p));
        click(p, Action.RIGHT_CLICK_AIR);
        // A throw during the cooldown is refused with the time left, rounded to 7 or 8 seconds,
        // and the copy stays in the off hand.
        assertTrue(lastMessage(p).matches(".*Freezing Chakram is recharging: §e[78]s"), lastMessage(p));
        assertTrue(copyInOffHand(p));

        StandInPlayer aimingDown = holding("Thrower");
        aimingDown.setRotation(270, 20);
        click(aimingDown, Action.RIGHT_CLICK_AIR);
        server.tick(1);
        // The display also takes the thrower's pitch, here 20 degrees down.
        assertFacing(all(ItemDisplay.class).get(0), 270, 20);
    }

    @Test
    void scrollingAwayMidFlightKeepsTheOffHandItemAndAllowsNoSecondThrow() {
        StandInPlayer p = holding("Operator", new ItemStack(Material.STICK));
        click(p, Action.RIGHT_CLICK_AIR);
        server.tick(1);

        select(p, 1);
        // Scrolling away mid-flight puts the stick back in the off hand at once.
        assertEquals(Material.STICK, p.getInventory().getItemInOffHand().getType());
        select(p, 0);
        server.tick(1);
        // Coming back to the chakram while it flies places no copy, and the right click then
        // throws nothing new.
        assertEquals(Material.STICK, p.getInventory().getItemInOffHand().getType(), "no copy while one flies");
        click(p, Action.RIGHT_CLICK_AIR);
        assertEquals(1, all(ItemDisplay.class).size());

        select(p, 1);
        server.tick(60);
        assertTrue(all(ItemDisplay.class).isEmpty(), "caught");
        assertEquals(Material.STICK, p.getInventory().getItemInOffHand().getType());
        // The catch after 60 ticks, with another slot held, gives no copy back anywhere in the
        // inventory.
        assertFalse(p.getInventory().contains(plugin.getFreezingChakram().createAdditionalChakram()));
    }

    @Test
    void throwerInAnotherWorldEndsTheFlight() {
        StandInPlayer p = holding("Operator");
        p.setRotation(270, 0);
        p.getWorld().spawnEntity(p.getLocation().add(6, 0, 0), EntityType.RAVAGER);
        click(p, Action.RIGHT_CLICK_AIR);
        server.tick(3);
        // Moving the thrower to another world makes the display disappear within two ticks.
        p.teleport(server.addWorld("world_nether").getSpawnLocation());
        server.tick(2);
        assertTrue(all(ItemDisplay.class).isEmpty());
    }

    @Test
    void wallBetweenTwoStepsTurnsTheChakram() {
        StandInPlayer p = holding("Operator");
        p.setRotation(270, 0);
        // The block stands on the +x path between the positions of two steps, so it must be found
        // along the segment; the chakram then turns back and is caught within ten ticks.
        server.getDefaultWorld().getBlockAt(4, 65, 0).setType(Material.STONE);
        click(p, Action.RIGHT_CLICK_AIR);
        server.tick(10);
        assertTrue(all(ItemDisplay.class).isEmpty(), "back and caught");
    }

    private static void assertFacing(ItemDisplay display, float yaw, float pitch) {
        // Adding 360 before the remainder maps a yaw of -90 to 270, so either form passes.
        assertEquals(yaw, (display.getLocation().getYaw() + 360) % 360, 1e-3);
        assertEquals(pitch, display.getLocation().getPitch(), 1e-3);
    }

    @Test
    void offHandCopyCannotLeaveAndGivesBackWhatWasThere() {
        StandInPlayer p = holding("Operator", new ItemStack(Material.STICK));
        ItemStack copy = p.getInventory().getItemInOffHand();
        assertTrue(copyInOffHand(p));

        assertTrue(call(new PlayerSwapHandItemsEvent(p, copy, p.getInventory().getItemInMainHand())).isCancelled());
        Item dropped = p.getWorld().dropItem(p.getLocation(), copy);
        // Dropping is cancelled and the dropped entity is removed, so no copy stays on the ground.
        assertTrue(call(new PlayerDropItemEvent(p, dropped)).isCancelled());
        assertTrue(dropped.isDead());
        // Slot 40 is the off-hand index in the player inventory, so a click there is cancelled
        // while a click on slot 9 is not.
        assertTrue(call(new InventoryClickEvent(p, InventoryType.SlotType.QUICKBAR, 40, InventoryAction.PICKUP_ALL, copy, null)).isCancelled());
        assertFalse(call(new InventoryClickEvent(p, InventoryType.SlotType.CONTAINER, 9, InventoryAction.PICKUP_ALL, copy, null)).isCancelled());
        // Raw slot 45 is the off hand in the player's own inventory view, so a drag onto it is
        // cancelled.
        assertTrue(call(new InventoryDragEvent(p, Set.of(45))).isCancelled());

        // Scrolling away gives the stick back and removes the copy.
        select(p, 1);
        assertEquals(Material.STICK, p.getInventory().getItemInOffHand().getType());
        assertFalse(p.getInventory().contains(copy));
    }
}
