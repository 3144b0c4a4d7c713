/*
 * Drives the demorahop command through its give, reload and lang branches and through its
 * refusals, comparing each chat reply, all of which begin with the colored plug-in prefix. The
 * first test also rewrites the config files on disk to show when they are read.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {

    private static final String PREFIX = "§8[§6DemoraLegendary§8] §r";

    @Test
    void giveHandsOutTranslatedWeaponAndReloadRereadsFiles() throws Exception {
        StandInPlayer op = join(true);
        // The id is given in mixed case and still matches war_pick.
        ItemStack pick = give(op, "War_Pick");
        assertTrue(plugin.getWarPick().isWarPick(pick));
        assertEquals("§c§lWar Pick", pick.getItemMeta().getDisplayName());
        assertEquals(List.of("§7A heavy pick forged for war."), pick.getItemMeta().getLore());
        assertEquals(PREFIX + "§aWeapon given.", lastMessage(op));

        File data = plugin.getDataFolder();
        Files.writeString(new File(data, "config.yml").toPath(), "language: en\nweapons:\n  lich_staff:\n    ammo_count: 2\n");
        Files.writeString(new File(data, "rework.yml").toPath(), "rework_elytra:\n  boost_power: 4.0\n");
        // After the files are rewritten the staff still reports 4, so settings are read from disk
        // only on reload, not on each access.
        assertEquals(4, plugin.getLichStaff().getMaxAmmo());
        command(op, "demorahop reload");
        assertEquals(PREFIX + "§aConfiguration reloaded.", lastMessage(op));
        assertEquals(2, plugin.getLichStaff().getMaxAmmo());
        // Reload rereads rework.yml as well as config.yml.
        assertEquals(4.0, plugin.getReworkElytra().getBoostPower());
    }

    @Test
    void refusesConsoleNonOperatorsAndUnknownInput() {
        // The console is refused before any subcommand is looked at.
        Bukkit.dispatchCommand(server.getConsoleSender(), "demorahop give war_pick");
        assertEquals(List.of(PREFIX + "§cOnly players can use this command."), server.getConsoleSender().getSentMessages());

        StandInPlayer player = join(false);
        // Each subcommand checks operator status, and the refused give places nothing in slot 0.
        for (String line : List.of("demorahop give war_pick", "demorahop lang de", "demorahop reload")) {
            command(player, line);
            assertEquals(PREFIX + "§cOnly operators can use this command.", lastMessage(player), line);
        }
        assertNull(player.getInventory().getItem(0));

        StandInPlayer op = join(true);
        String usage = PREFIX + "§eUsage: §f/demorahop lang [code] §7| §f/demorahop give <weapon_id> §7| §f/demorahop reload";
        // No arguments and an unknown subcommand both fall back to the usage line.
        for (String line : List.of("demorahop", "demorahop dance")) {
            command(op, line);
            assertEquals(usage, lastMessage(op), line);
        }
        // A missing id and an unknown id get the same reply.
        for (String line : List.of("demorahop give", "demorahop give sword_of_nothing")) {
            command(op, line);
            assertEquals(PREFIX + "§cUnknown weapon id.", lastMessage(op), line);
        }
        // fr is not among the four codes, so the list is shown and the language setting is left as
        // it was.
        command(op, "demorahop lang fr");
        assertEquals(PREFIX + "§eAvailable languages: §fru, en, vn, de", lastMessage(op));
        assertEquals("", plugin.getConfig().getString("language"));
        assertNull(op.getInventory().getItem(0));
    }
}
