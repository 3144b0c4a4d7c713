// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.EntityType;

public class StandInEnderman extends StandInMob implements Enderman {
    public StandInEnderman(StandInWorld world, Location location) { super(world, location, EntityType.ENDERMAN, 0.6, 2.9, 40, 7); }
}
