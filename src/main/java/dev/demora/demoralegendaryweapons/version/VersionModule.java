/*
 * VersionManager calls enable only on modules whose appliesTo accepts the detected version.
 */
package dev.demora.demoralegendaryweapons.version;

import dev.demora.demoralegendaryweapons.util.MinecraftVersion;

public interface VersionModule {

    String name();

    boolean appliesTo(MinecraftVersion version);

    void enable();
}
