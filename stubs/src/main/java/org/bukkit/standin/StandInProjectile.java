// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

/** A projectile remembering its shooter. */
public abstract class StandInProjectile extends StandInEntity implements Projectile {
    private ProjectileSource shooter;

    protected StandInProjectile(StandInWorld world, Location location, EntityType type, double size) { super(world, location, type, size, size); }

    @Override public ProjectileSource getShooter() { return shooter; }
    @Override public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }
}
