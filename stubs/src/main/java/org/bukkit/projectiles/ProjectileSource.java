// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.projectiles;

/** Something that can shoot a projectile. */
public interface ProjectileSource {
}
