// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/** An entity that only shows something (item or block) with a transformation. */
public interface Display extends Entity {
    Transformation getTransformation();
    void setTransformation(Transformation transformation);
    int getInterpolationDuration();
    void setInterpolationDuration(int ticks);
    int getInterpolationDelay();
    void setInterpolationDelay(int ticks);
    int getTeleportDuration();
    void setTeleportDuration(int ticks);
    Billboard getBillboard();
    void setBillboard(Billboard billboard);
    Brightness getBrightness();
    void setBrightness(Brightness brightness);

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    /** Block and sky light levels, 0 to 15. */
    final class Brightness {
        private final int blockLight, skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) throw new IllegalArgumentException("Light level out of range");
            this.blockLight = blockLight; this.skyLight = skyLight;
        }

        public int getBlockLight() { return blockLight; }
        public int getSkyLight() { return skyLight; }
        @Override public boolean equals(Object o) { return o instanceof Brightness b && b.blockLight == blockLight && b.skyLight == skyLight; }
        @Override public int hashCode() { return blockLight * 16 + skyLight; }
    }
}
