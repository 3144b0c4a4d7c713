// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

public interface EnderDragon extends Mob {
    Phase getPhase();
    void setPhase(Phase phase);

    enum Phase { CIRCLING, HOVER }
}
