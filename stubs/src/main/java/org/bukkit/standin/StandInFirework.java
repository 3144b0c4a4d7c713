// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.entity.EntityType;

public class StandInFirework extends StandInProjectile implements Firework {
    public StandInFirework(StandInWorld world, Location location) { super(world, location, EntityType.FIREWORK_ROCKET, 0.25); }
}
