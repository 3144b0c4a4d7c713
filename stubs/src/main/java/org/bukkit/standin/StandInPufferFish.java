// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PufferFish;

public class StandInPufferFish extends StandInMob implements PufferFish {
    private int puffState;

    public StandInPufferFish(StandInWorld world, Location location) { super(world, location, EntityType.PUFFERFISH, 0.7, 0.7, 3, 1); }

    @Override public int getPuffState() { return puffState; }
    @Override public void setPuffState(int state) { puffState = state; }
}
