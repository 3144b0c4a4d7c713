// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

public interface Bee extends Mob {
    int getAnger();
    void setAnger(int anger);
    boolean hasStung();
    void setHasStung(boolean stung);
    int getCannotEnterHiveTicks();
    void setCannotEnterHiveTicks(int ticks);
}
