/*
 * Checks start-up: the config and language files are written, the server version is logged and
 * picks a version module, the chosen language survives a restart, version strings in both
 * numbering styles are compared against 26, and spawn protection covers an area around spawn.
 */
package dev.demora.demoralegendaryweapons;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.Test;

import dev.demora.demoralegendaryweapons.version.VersionManager;

class EnableTest extends PluginTest {

    private List<String> log() {
        // Collects the raw message of every log record the server has kept.
        return server.getLogRecords().stream().map(r -> r.getMessage()).toList();
    }

    @Test
    void enablesWithFilesLanguageAndVersionModule() {
        File data = plugin.getDataFolder();
        Stream.of("config.yml", "rework.yml", "lang/en.yml", "lang/ru.yml", "lang/vn.yml", "lang/de.yml")
            .forEach(f -> assertTrue(new File(data, f).isFile(), f));
        assertEquals("§aConfiguration reloaded.", plugin.getMessage("commands.reloaded"));
        assertTrue(log().containsAll(List.of("Server 1.21.4", "default v 1.21.4")), log().toString());
        assertFalse(log().contains("activated Minecraft 1.26+"));

        // The lang command must write de to disk, since the restarted server reads the same root
        // folder.
        command(join(true), "demorahop lang de");
        server.stop();
        // A fresh server and plugin start on version 26.1, so the log must name the 1.26+ module
        // and not the default one.
        server = StandInServer.start(root);
        server.setMinecraftVersion("26.1");
        plugin = (DemoraLegendaryWeapons) server.loadPlugin();
        assertEquals("de", plugin.getLanguageManager().getCurrentLanguage());
        assertEquals("§aKonfiguration neu geladen.", plugin.getMessage("commands.reloaded"));
        assertTrue(log().containsAll(List.of("Server 26.1", "activated Minecraft 1.26+", "for (1.26+).")), log().toString());
        assertFalse(log().contains("default v 26.1"));
    }

    @Test
    void versionNumbersAreReadFromBothStyles() {
        // Both styles are read: 1.26.1 and 26.1 both count as 26, and a -pre suffix does not stop
        // the match.
        for (String v : List.of("1.26", "1.26.1", "1.27-pre1", "26.1", "27")) {
            server.setMinecraftVersion(v);
            assertTrue(new VersionManager(plugin).getVersion().isAtLeast(26), v);
        }
        // 1.9.26 reads as 9, not 26, and text with no number counts as below 26.
        for (String v : List.of("1.21.4", "1.25", "25.9", "1.9.26", "snapshot")) {
            server.setMinecraftVersion(v);
            assertFalse(new VersionManager(plugin).getVersion().isAtLeast(26), v);
        }
    }

    @Test
    void spawnProtectionCoversTheRadiusAroundSpawnOnly() {
        Location spawn = server.getDefaultWorld().getSpawnLocation();
        server.setSpawnRadius(16);
        // The corner at 16 and -16 is inside, even 30 blocks down, so height plays no part and
        // each axis is checked on its own, not as a circle.
        assertTrue(plugin.isRegionProtected(spawn.clone().add(16, -30, -16)));
        assertFalse(plugin.isRegionProtected(spawn.clone().add(17, 0, 0)));
        assertFalse(plugin.isRegionProtected(spawn.clone().add(0, 0, -17)));
        server.setSpawnRadius(0);
        // Radius 0 protects nothing, not even spawn itself.
        assertFalse(plugin.isRegionProtected(spawn));
    }
}
