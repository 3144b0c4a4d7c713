// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.potion;

/** A kind of potion effect. */
public abstract class PotionEffectType {
    public static final PotionEffectType BLINDNESS = of("BLINDNESS");
    public static final PotionEffectType DOLPHINS_GRACE = of("DOLPHINS_GRACE");
    public static final PotionEffectType MINING_FATIGUE = of("MINING_FATIGUE");
    public static final PotionEffectType POISON = of("POISON");
    public static final PotionEffectType SLOWNESS = of("SLOWNESS");
    public static final PotionEffectType WITHER = of("WITHER");

    private final String name;

    protected PotionEffectType(String name) { this.name = name; }

    private static PotionEffectType of(String name) { return new PotionEffectType(name) { }; }

    public String getName() { return name; }
    @Override public String toString() { return "PotionEffectType[" + name + "]"; }
}
