// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

public interface PufferFish extends Mob {
    int getPuffState();
    void setPuffState(int state);
}
