/*
 * A version module that applies when MinecraftVersion.isAtLeast accepts 26. When enabled, it logs
 * a line and runs its version-scripts step.
 */
package dev.demora.demoralegendaryweapons.version.modules;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;
import dev.demora.demoralegendaryweapons.util.MinecraftVersion;
import dev.demora.demoralegendaryweapons.version.VersionModule;

public class NextGenVersionModule implements VersionModule {

    /**
     * Passed to isAtLeast in appliesTo; name() reports this target as 1.26+.
     */
    private static final int TARGET_MINOR = 26;

    private final DemoraLegendaryWeapons plugin;

    public NextGenVersionModule(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "Minecraft 1.26+";
    }

    @Override
    public boolean appliesTo(MinecraftVersion version) {
        return version.isAtLeast(TARGET_MINOR);
    }

    @Override
    public void enable() {
        plugin.getLogger().info("for (1.26+).");
        runVersionScripts();
    }

    private void runVersionScripts() {
    }
}
