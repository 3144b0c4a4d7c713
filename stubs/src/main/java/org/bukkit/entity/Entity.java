// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

import io.papermc.paper.entity.TeleportFlag;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** Any entity in a world. */
public interface Entity {
    /**
     * Holds only abstract declarations, so what each call does, and what the boolean results of
     * teleport and the passenger methods report, rests with the implementing class.
     */
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    String getName();
    World getWorld();
    /** A copy of where the entity is. */
    Location getLocation();
    Vector getVelocity();
    void setVelocity(Vector velocity);
    boolean teleport(Location location);
    boolean teleport(Location location, TeleportFlag... flags);
    void setRotation(float yaw, float pitch);
    boolean isOnGround();
    double getHeight();
    double getWidth();
    List<Entity> getNearbyEntities(double x, double y, double z);

    void remove();
    boolean isValid();
    boolean isDead();
    int getTicksLived();
    void setTicksLived(int ticks);

    List<Entity> getPassengers();
    boolean addPassenger(Entity passenger);
    boolean removePassenger(Entity passenger);
    boolean eject();
    Entity getVehicle();
    boolean isInsideVehicle();
    boolean leaveVehicle();

    String getCustomName();
    void setCustomName(String name);
    Component customName();
    void customName(Component name);
    boolean isCustomNameVisible();
    void setCustomNameVisible(boolean visible);
    boolean isGlowing();
    void setGlowing(boolean glowing);
    boolean hasGravity();
    void setGravity(boolean gravity);
    boolean isInvulnerable();
    void setInvulnerable(boolean invulnerable);
    boolean isSilent();
    void setSilent(boolean silent);
    boolean isPersistent();
    void setPersistent(boolean persistent);
    int getFireTicks();
    void setFireTicks(int ticks);
    int getFreezeTicks();
    void setFreezeTicks(int ticks);
    int getMaxFreezeTicks();
    Set<String> getScoreboardTags();
    boolean addScoreboardTag(String tag);
    boolean removeScoreboardTag(String tag);
    PersistentDataContainer getPersistentDataContainer();
}
