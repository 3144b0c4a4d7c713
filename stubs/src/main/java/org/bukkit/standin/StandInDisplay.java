// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A display entity; the transformation is stored as given and handed back as a copy. */
public abstract class StandInDisplay extends StandInEntity implements Display {
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDuration, interpolationDelay, teleportDuration;
    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;

    protected StandInDisplay(StandInWorld world, Location location, EntityType type) { super(world, location, type, 0, 0); }

    @Override public Transformation getTransformation() { return transformation; }
    @Override public void setTransformation(Transformation t) { transformation = t; }
    @Override public int getInterpolationDuration() { return interpolationDuration; }
    @Override public void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }
    @Override public int getInterpolationDelay() { return interpolationDelay; }
    @Override public void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }
    @Override public int getTeleportDuration() { return teleportDuration; }
    /**
     * Out-of-range ticks are silently clamped to 0 to 59 here, where the Paper API throws
     * IllegalArgumentException instead.
     */
    @Override public void setTeleportDuration(int ticks) { teleportDuration = Math.max(0, Math.min(ticks, 59)); }
    @Override public Billboard getBillboard() { return billboard; }
    @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    @Override public Brightness getBrightness() { return brightness; }
    @Override public void setBrightness(Brightness brightness) { this.brightness = brightness; }
}
