// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;

/** A bolt that stays a few ticks, then goes. */
public class StandInLightningStrike extends StandInEntity implements LightningStrike {
    private final boolean effect;

    public StandInLightningStrike(StandInWorld world, Location location, boolean effect) {
        super(world, location, EntityType.LIGHTNING_BOLT, 0, 0);
        this.effect = effect;
    }

    @Override public boolean isEffect() { return effect; }

    @Override protected void tick() {
        super.tick();
        if (getTicksLived() >= 3) remove();
    }
}
