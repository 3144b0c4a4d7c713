/*
 * Detects the server's Minecraft version once at construction and keeps an ordered list of version
 * modules, starting with the built-in NextGen module. enableModules enables, in registration
 * order, each module whose appliesTo accepts the detected version, and logs each result.
 */
package dev.demora.demoralegendaryweapons.version;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.util.MinecraftVersion;
import dev.demora.demoralegendaryweapons.version.modules.NextGenVersionModule;

import java.util.ArrayList;
import java.util.List;

public class VersionManager {

    private final DemoraLegendaryWeapons plugin;
    private final MinecraftVersion version;
    private final List<VersionModule> modules = new ArrayList<>();

    public VersionManager(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.version = MinecraftVersion.detect();
        registerDefaults();
    }

    private void registerDefaults() {
        register(new NextGenVersionModule(plugin));
    }

    /**
     * Registration order is the order in which enableModules tries the modules.
     */
    public void register(VersionModule module) {
        modules.add(module);
    }

    public void enableModules() {
        plugin.getLogger().info("Server " + version);
        boolean activatedAny = false;
        for (VersionModule module : modules) {
            if (!module.appliesTo(version)) continue;
            // Throwable is caught, so a module that fails, even with an Error, is logged and does
            // not count as activated, and the rest still run.
            try {
                module.enable();
                activatedAny = true;
                plugin.getLogger().info("activated " + module.name());
            } catch (Throwable throwable) {
                plugin.getLogger().warning("cant activate " + module.name() + ": " + throwable.getMessage());
            }
        }
        // Reached when no module applies or when every applicable module failed.
        if (!activatedAny) {
            plugin.getLogger().info("default v " + version);
        }
    }

    public MinecraftVersion getVersion() {
        return version;
    }
}
