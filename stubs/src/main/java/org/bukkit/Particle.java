// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit;

/** Particle kinds the plug-in draws (drawing does nothing here). */
public enum Particle {
    BLOCK, BUBBLE, BUBBLE_COLUMN_UP, BUBBLE_POP, CLOUD, CRIT, DAMAGE_INDICATOR, DUST, END_ROD, EXPLOSION,
    EXPLOSION_EMITTER, FALLING_HONEY, FLAME, ITEM, ITEM_SLIME, LARGE_SMOKE, LAVA, PORTAL, SCULK_SOUL, SMALL_FLAME,
    SMOKE, SNOWFLAKE, SPLASH, SQUID_INK;

    /** Colour and size of a {@link #DUST} particle. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) { this.color = color; this.size = size; }
        public Color getColor() { return color; }
        public float getSize() { return size; }
    }
}
