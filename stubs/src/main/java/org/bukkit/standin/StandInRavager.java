// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.Ravager;
import org.bukkit.entity.EntityType;

public class StandInRavager extends StandInMob implements Ravager {
    public StandInRavager(StandInWorld world, Location location) { super(world, location, EntityType.RAVAGER, 1.95, 2.2, 100, 12); }
}
