// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.Bee;
import org.bukkit.entity.EntityType;

public class StandInBee extends StandInMob implements Bee {
    private int anger, cannotEnterHiveTicks;
    private boolean stung;

    public StandInBee(StandInWorld world, Location location) { super(world, location, EntityType.BEE, 0.7, 0.6, 10, 2); }

    @Override public int getAnger() { return anger; }
    @Override public void setAnger(int anger) { this.anger = anger; }
    @Override public boolean hasStung() { return stung; }
    @Override public void setHasStung(boolean stung) { this.stung = stung; }
    @Override public int getCannotEnterHiveTicks() { return cannotEnterHiveTicks; }
    @Override public void setCannotEnterHiveTicks(int ticks) { cannotEnterHiveTicks = ticks; }
}
