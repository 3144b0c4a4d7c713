// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EntityType;

public class StandInEnderDragon extends StandInMob implements EnderDragon {
    private Phase phase = Phase.CIRCLING;

    public StandInEnderDragon(StandInWorld world, Location location) { super(world, location, EntityType.ENDER_DRAGON, 16, 8, 200, 10); }

    @Override public Phase getPhase() { return phase; }
    @Override public void setPhase(Phase phase) { this.phase = phase; }
}
