package dev.demora.demoralegendaryweapons.util;

import org.bukkit.Bukkit;

/**
 * The running server's Minecraft version. "1.21.4" has minor 21; a year-style version such as
 * "26.1" has no leading 1, so its first number, 26, counts as the minor.
 */
public final class MinecraftVersion {

    private final String version;
    private final int minor;

    private MinecraftVersion(String version, int minor) {
        this.version = version;
        this.minor = minor;
    }

    public static MinecraftVersion detect() {
        String version = Bukkit.getMinecraftVersion();
        String[] parts = version.split("\\.");
        int first = number(parts[0]);
        return new MinecraftVersion(version, first == 1 && parts.length > 1 ? number(parts[1]) : first);
    }

    /** Leading digits of a part, so "21-pre1" gives 21; a part without any gives 0. */
    private static int number(String part) {
        String digits = part.replaceFirst("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public boolean isAtLeast(int minor) {
        return this.minor >= minor;
    }

    @Override
    public String toString() {
        return version;
    }
}
