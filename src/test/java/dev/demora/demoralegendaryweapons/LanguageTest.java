/*
 * Checks language handling. An operator who joins while no language is set gets a clickable
 * selector after 40 ticks, and /demorahop lang switches the language, saves it to config.yml and
 * replies in the new language. Missing language files and keys fall back. clicks walks every
 * component a player received to list its click actions, and savedLanguage rereads the
 * configuration file from disk.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

class LanguageTest extends PluginTest {

    private static final String PREFIX = "§8[§6DemoraLegendary§8] §r";
    /**
     * Click values in the order the selector sends them; the tests compare whole lists, so order
     * matters.
     */
    private static final List<String> SELECTOR = List.of("/demorahop lang ru", "/demorahop lang en", "/demorahop lang vn", "/demorahop lang de");

    private static List<String> clicks(StandInPlayer player) {
        List<String> out = new ArrayList<>();
        player.getSentComponents().forEach(c -> collect(c, out));
        return out;
    }

    /**
     * Depth first: a component's own click action is listed before its children's, which keeps the
     * list in display order.
     */
    private static void collect(Component c, List<String> out) {
        if (c.clickEvent() != null) out.add(c.clickEvent().value());
        c.children().forEach(child -> collect(child, out));
    }

    private String savedLanguage() {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml")).getString("language");
    }

    @Test
    void operatorJoiningWithoutLanguageSeesSelectorAfter40Ticks() {
        StandInPlayer op = join(true), player = join(false);
        // Nothing after 39 ticks and the selector on the 40th pins the delay at exactly 40 ticks;
        // the non-operator gets nothing at all.
        server.tick(39);
        assertEquals(List.of(), op.getSentMessages());
        server.tick();
        assertEquals(SELECTOR, clicks(op));
        assertTrue(op.getSentMessages().contains("§aSelect plugin language:"));
        assertEquals(List.of(), player.getSentMessages());
    }

    @Test
    void langSwitchesSavesAndAnswersInNewLanguage() {
        StandInPlayer op = join(true);
        // The code De is accepted despite its capital and is saved as de.
        command(op, "demorahop lang De");
        assertEquals(PREFIX + "§aSprache auf Deutsch gestellt.", lastMessage(op));
        assertEquals("de", savedLanguage());
        command(op, "demorahop give nope");
        assertEquals(PREFIX + "§cUnbekannte Waffen-ID.", lastMessage(op));

        StandInPlayer later = join(true);
        server.tick(40);
        // With a language now saved, a later operator gets no automatic selector, but lang with no
        // code still shows it.
        assertEquals(List.of(), clicks(later));
        command(later, "demorahop lang");
        assertEquals(SELECTOR, clicks(later));
    }

    @Test
    void missingFileFallsBackToEnglishAndMissingKeysToEmptyOrBuiltIn() throws Exception {
        File lang = new File(plugin.getDataFolder(), "lang");
        // en.yml is cut down to a single usage key and de.yml is deleted, so switching to de has
        // to load the English file.
        Files.writeString(new File(lang, "en.yml").toPath(), "messages:\n  commands:\n    usage: \"&eUse & enjoy\"\n");
        Files.delete(new File(lang, "de.yml").toPath());
        StandInPlayer op = join(true);
        command(op, "demorahop lang ru");
        command(op, "demorahop lang de");
        // removeIf returning true proves the fallback was logged, and removing the record keeps
        // the after-test log check from seeing it.
        assertTrue(server.getLogRecords().removeIf(r -> r.getMessage().equals("Language file not found: de.yml, using default (en)")));
        assertEquals("en", plugin.getLanguageManager().getCurrentLanguage());
        // The config still records de even though en is the language in use.
        assertEquals("de", savedLanguage());
        // The cut-down file has no confirmation text, so only the prefix is sent.
        assertEquals(PREFIX, lastMessage(op));
        command(op, "demorahop");
        // Every & becomes §, even the lone one in "Use & enjoy".
        assertEquals(PREFIX + "§eUse § enjoy", lastMessage(op));

        // The item name is missing from the cut-down file, so a built-in name is used; the missing
        // lore leaves none. The staff is still recognised.
        ItemMeta meta = give(op, "lich_staff").getItemMeta();
        assertEquals("§9§lПосох Лича", meta.getDisplayName());
        assertFalse(meta.hasLore());
        assertTrue(plugin.getLichStaff().isLichStaff(op.getInventory().getItemInMainHand()));
    }
}
