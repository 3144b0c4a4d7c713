// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit;

/** An RGB colour. */
public final class Color {
    public static final Color RED = fromRGB(255, 0, 0);
    public static final Color BLUE = fromRGB(0, 0, 255);
    /**
     * Only three channels are kept here, unlike Bukkit, whose Color also carries an alpha channel
     * that fromRGB sets to 255.
     */
    private final int red, green, blue;

    private Color(int red, int green, int blue) { this.red = red; this.green = green; this.blue = blue; }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) throw new IllegalArgumentException("Colour component out of range");
        return new Color(red, green, blue);
    }

    public int getRed() { return red; }
    public int getGreen() { return green; }
    public int getBlue() { return blue; }
    public int asRGB() { return red << 16 | green << 8 | blue; }
    @Override public boolean equals(Object o) { return o instanceof Color c && c.asRGB() == asRGB(); }
    @Override public int hashCode() { return asRGB(); }
    @Override public String toString() { return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]"; }
}
