// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import io.papermc.paper.entity.TeleportFlag;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** Base of the stand-in entities: position, motion, riding and the plain flags. */
public abstract class StandInEntity implements Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int id = IDS.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private final double width, height;
    private final PersistentDataContainer pdc = new StandInPersistentDataContainer();
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    protected StandInWorld world;
    private Location location;
    private Vector velocity = new Vector();
    private Entity vehicle;
    private Component customName;
    private boolean removed, onGround, customNameVisible, glowing, gravity = true, invulnerable, silent, persistent = true;
    private int ticksLived, fireTicks = -1, freezeTicks;

    protected StandInEntity(StandInWorld world, Location location, EntityType type, double width, double height) {
        this.world = world; this.type = type; this.width = width; this.height = height;
        this.location = location.clone();
        this.location.setWorld(world);
    }

    /** One game tick: move by velocity unless riding, then age. */
    protected void tick() {
        // Velocity is added unchanged every tick, with no gravity, drag or collision as the game
        // would apply.
        if (vehicle == null && !velocity.isZero()) moveTo(location.clone().add(velocity));
        ticksLived++;
        if (fireTicks > 0) fireTicks--;
        if (freezeTicks > 0) freezeTicks = Math.max(0, freezeTicks - 2);
    }

    private void moveTo(Location to) {
        if (to.getWorld() instanceof StandInWorld w && w != world) {
            world.removeEntity(this);
            w.addEntity(this);
            world = w;
        }
        to.setWorld(world);
        location = to;
        for (Entity p : passengers) if (p instanceof StandInEntity s) s.moveTo(to.clone());
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public int getEntityId() { return id; }
    @Override public EntityType getType() { return type; }
    @Override public World getWorld() { return world; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public Vector getVelocity() { return velocity.clone(); }
    /**
     * Non-finite components are accepted here, while the server rejects them with
     * IllegalArgumentException.
     */
    @Override public void setVelocity(Vector v) { velocity = v.clone(); }
    @Override public double getHeight() { return height; }
    @Override public double getWidth() { return width; }

    @Override public String getName() {
        if (customName != null) return LegacyComponentSerializer.legacySection().serialize(customName);
        // Built from the type name, so ENDER_DRAGON gives "Ender dragon", whereas a server gives
        // the entity type's display name.
        String n = type.name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /** Flag set by a test, or standing on a solid block. */
    @Override public boolean isOnGround() {
        return onGround || world.getBlockAt(location.clone().subtract(0, 0.01, 0)).isSolid();
    }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    @Override public boolean teleport(Location to) { return teleport(to, new TeleportFlag[0]); }

    /** Fails while carrying passengers unless RETAIN_PASSENGERS; a rider dismounts unless RETAIN_VEHICLE. */
    @Override public boolean teleport(Location to, TeleportFlag... flags) {
        List<TeleportFlag> f = Arrays.asList(flags);
        if (!isValid() || (!passengers.isEmpty() && !f.contains(TeleportFlag.EntityState.RETAIN_PASSENGERS))) return false;
        if (vehicle != null && !f.contains(TeleportFlag.EntityState.RETAIN_VEHICLE)) leaveVehicle();
        Location dest = to.clone();
        if (dest.getWorld() == null) dest.setWorld(world);
        moveTo(dest);
        return true;
    }

    /**
     * Yaw and pitch are stored as given; the server first wraps yaw and clamps pitch to -90..90.
     */
    @Override public void setRotation(float yaw, float pitch) { location.setYaw(yaw); location.setPitch(pitch); }

    @Override public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> found = new ArrayList<>(world.getNearbyEntities(location.clone().add(0, height / 2, 0), x + width / 2, y + height / 2, z + width / 2));
        found.remove(this);
        return found;
    }

    /** True when this entity's box meets the box with the given centre and half-sizes. */
    boolean meets(double cx, double cy, double cz, double hx, double hy, double hz) {
        return Math.abs(location.getX() - cx) <= hx + width / 2 && Math.abs(location.getZ() - cz) <= hz + width / 2
                && location.getY() <= cy + hy && location.getY() + height >= cy - hy;
    }

    @Override public void remove() {
        if (removed) return;
        removed = true;
        eject();
        leaveVehicle();
    }

    @Override public boolean isValid() { return !removed && !isDead(); }
    @Override public boolean isDead() { return removed; }
    @Override public int getTicksLived() { return ticksLived; }
    /**
     * Any value is accepted here; the server requires ticks greater than 0.
     */
    @Override public void setTicksLived(int ticks) { ticksLived = ticks; }

    @Override public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    @Override public Entity getVehicle() { return vehicle; }
    @Override public boolean isInsideVehicle() { return vehicle != null; }

    @Override public boolean addPassenger(Entity passenger) {
        // Riding itself gives false here, where the server throws IllegalArgumentException.
        if (passenger == this || !(passenger instanceof StandInEntity p) || passengers.contains(passenger)) return false;
        if (p.vehicle != null) p.leaveVehicle();
        // No mount or vehicle-enter event is fired here, unlike on a server, so a handler cannot
        // cancel the mount.
        p.vehicle = this;
        passengers.add(passenger);
        p.moveTo(getLocation());
        return true;
    }

    @Override public boolean removePassenger(Entity passenger) {
        return passenger instanceof StandInEntity p && p.vehicle == this && p.leaveVehicle();
    }

    @Override public boolean eject() {
        boolean any = false;
        for (Entity p : getPassengers()) any |= removePassenger(p);
        return any;
    }

    /**
     * Fires EntityDismountEvent; a cancelled event keeps the rider on while both stay valid. The
     * vehicle is cleared before the event, so a handler leaving again does nothing.
     */
    @Override public boolean leaveVehicle() {
        if (!(vehicle instanceof StandInEntity v)) return false;
        vehicle = null;
        EntityDismountEvent e = new EntityDismountEvent(this, v);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled() && isValid() && v.isValid()) { vehicle = v; return false; }
        v.passengers.remove(this);
        return true;
    }

    @Override public String getCustomName() { return customName == null ? null : LegacyComponentSerializer.legacySection().serialize(customName); }
    @Override public void setCustomName(String name) { customName = name == null ? null : LegacyComponentSerializer.legacySection().deserialize(name); }
    @Override public Component customName() { return customName; }
    @Override public void customName(Component name) { customName = name; }
    @Override public boolean isCustomNameVisible() { return customNameVisible; }
    @Override public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    @Override public boolean isGlowing() { return glowing; }
    @Override public void setGlowing(boolean glowing) { this.glowing = glowing; }
    @Override public boolean hasGravity() { return gravity; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    @Override public boolean isInvulnerable() { return invulnerable; }
    @Override public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    @Override public boolean isSilent() { return silent; }
    @Override public void setSilent(boolean silent) { this.silent = silent; }
    @Override public boolean isPersistent() { return persistent; }
    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }
    @Override public int getFireTicks() { return fireTicks; }
    @Override public void setFireTicks(int ticks) { fireTicks = ticks; }
    @Override public int getFreezeTicks() { return freezeTicks; }
    @Override public void setFreezeTicks(int ticks) {
        if (ticks < 0) throw new IllegalArgumentException("Ticks (" + ticks + ") cannot be less than 0");
        freezeTicks = ticks;
    }

    @Override public int getMaxFreezeTicks() { return 140; }
    @Override public Set<String> getScoreboardTags() { return tags; }
    /**
     * No cap here; the game refuses a new tag and returns false once an entity already holds 1024.
     */
    @Override public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    @Override public boolean removeScoreboardTag(String tag) { return tags.remove(tag); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override public String toString() { return getClass().getSimpleName() + "{id=" + id + ", " + getName() + ", " + location + "}"; }
}
