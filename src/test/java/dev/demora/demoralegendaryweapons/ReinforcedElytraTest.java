/*
 * Checks the reinforced elytra. Pressing sneak while gliding with it worn launches the player. The
 * boost then has a cooldown shown in chat, in the action bar and in a boss bar giving the landing
 * explosion's power. Landing sets off an explosion that hurts others but spares the wearer. glider
 * builds the worn, gliding player each test starts from.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.entity.Ravager;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInWorld;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class ReinforcedElytraTest extends PluginTest {

    private StandInPlayer glider() {
        StandInPlayer player = join(true);
        // give puts the item in the main hand; it is moved to the chest slot and the hand is
        // emptied so only the worn item is in play.
        player.getInventory().setChestplate(give(player, "reinforced_elytra"));
        player.getInventory().setItemInMainHand(null);
        player.setGliding(true);
        return player;
    }

    @Test
    void sneakWhileGlidingBoostsThenShowsCooldownBossBarAndLandsWithAnExplosionSparingTheWearer() {
        StandInPlayer player = glider();
        call(new PlayerToggleSneakEvent(player, true));
        // A boost of 2.5 along +Z.
        assertEquals(new Vector(0, 0, 2.5), player.getVelocity());
        call(new PlayerToggleSneakEvent(player, true));
        // Same-millisecond reads give 3000 ms left, which the plug-in rounds up to 4.
        assertTrue(lastMessage(player).matches(".*§cBoost is recharging: §e[34]s"), lastMessage(player));
        server.tick();
        // The action bar shows the same 3 or 4 seconds left.
        assertTrue(player.getActionBars().size() == 1 && player.getActionBars().get(0).matches("§7§lReinforced Elytra §f- §c[34]"), player.getActionBars().toString());
        BossBar bar = player.getShownBossBars().iterator().next();
        // The boss bar rounds the power to one decimal: the 3.35 checked below reads 3.4.
        assertEquals("Explosion power: 3.4", ((TextComponent) bar.name()).content());

        StandInWorld world = server.getDefaultWorld();
        Ravager bystander = world.spawn(player.getLocation().add(2, 0, 0), Ravager.class);
        // Ending the glide counts as landing: the next tick explodes with the player as source.
        player.setGliding(false);
        server.tick();
        StandInWorld.Explosion boom = world.getExplosions().get(0);
        assertEquals(player, boom.source());
        assertEquals(3.35f, boom.power(), 0.01);
        // The wearer keeps full health, the ravager 2 blocks away is hurt, and the boss bar is
        // removed.
        assertEquals(20, player.getHealth());
        assertTrue(bystander.getHealth() < 100);
        assertTrue(player.getShownBossBars().isEmpty());
        server.tick(3);
        // Three ticks later explosions can hurt the wearer again.
        assertTrue(player.hurt(new EntityDamageEvent(player, DamageCause.ENTITY_EXPLOSION, 1)));
    }

    @Test
    void noBoostUnlessPressingSneakWhileGlidingWithTheElytraWorn() {
        StandInPlayer player = glider();
        // Releasing sneak, sneaking while not gliding, and sneaking with the elytra held instead
        // of worn each give no boost and no cooldown message.
        call(new PlayerToggleSneakEvent(player, false));
        player.setGliding(false);
        call(new PlayerToggleSneakEvent(player, true));
        player.setGliding(true);
        player.getInventory().setItemInMainHand(player.getInventory().getChestplate());
        player.getInventory().setChestplate(null);
        call(new PlayerToggleSneakEvent(player, true));
        assertEquals(new Vector(), player.getVelocity());
        assertFalse(player.getSentMessages().stream().anyMatch(m -> m.contains("recharging")));
    }
}
