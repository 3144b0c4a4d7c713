// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/** A target change where the new target is a living entity or none. */
public class EntityTargetLivingEntityEvent extends EntityTargetEvent {
    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target, TargetReason reason) {
        super(entity, target, reason);
    }

    @Override public LivingEntity getTarget() { return (LivingEntity) super.getTarget(); }

    /** Only a living entity or {@code null} is taken; anything else is ignored. */
    @Override public void setTarget(Entity target) {
        if (target == null || target instanceof LivingEntity) super.setTarget(target);
    }
}
