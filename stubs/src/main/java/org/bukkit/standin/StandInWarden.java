// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.Warden;
import org.bukkit.entity.EntityType;

public class StandInWarden extends StandInMob implements Warden {
    public StandInWarden(StandInWorld world, Location location) { super(world, location, EntityType.WARDEN, 0.9, 2.9, 500, 30); }
}
