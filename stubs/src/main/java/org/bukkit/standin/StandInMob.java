// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

/** A mob: a target that the plug-in sets directly (no event, as in Paper) or its AI picks ({@link #aiTarget}). */
public abstract class StandInMob extends StandInLivingEntity implements Mob {
    private LivingEntity target;
    private boolean aware = true;

    protected StandInMob(StandInWorld world, Location location, EntityType type, double width, double height, double maxHealth, double attackDamage) {
        super(world, location, type, width, height, maxHealth, attackDamage);
    }

    @Override public LivingEntity getTarget() { return target; }
    @Override public void setTarget(LivingEntity target) { this.target = target; }
    @Override public boolean isAware() { return aware; }
    @Override public void setAware(boolean aware) { this.aware = aware; }

    /**
     * The mob's AI choosing a target, as the host does: fires EntityTargetLivingEntityEvent and,
     * unless cancelled, takes the event's target. Returns whether the target changed.
     */
    public boolean aiTarget(LivingEntity candidate, TargetReason reason) {
        EntityTargetLivingEntityEvent e = new EntityTargetLivingEntityEvent(this, candidate, reason);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) return false;
        target = e.getTarget();
        return true;
    }
}
