// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;

public class StandInArrow extends StandInProjectile implements Arrow {
    public StandInArrow(StandInWorld world, Location location) { super(world, location, EntityType.ARROW, 0.5); }
}
