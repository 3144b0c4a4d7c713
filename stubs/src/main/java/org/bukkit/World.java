// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A world: blocks and entities. */
public interface World {
    String getName();
    UUID getUID();
    int getMinHeight();
    int getMaxHeight();
    Location getSpawnLocation();
    boolean setSpawnLocation(Location location);
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);

    List<Entity> getEntities();
    List<LivingEntity> getLivingEntities();
    List<Player> getPlayers();
    /** Entities whose box meets the box of half-sizes x, y, z around the location. */
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    default Collection<LivingEntity> getNearbyLivingEntities(Location location, double radius) {
        return getNearbyLivingEntities(location, radius, radius, radius);
    }

    default Collection<LivingEntity> getNearbyLivingEntities(Location location, double x, double y, double z) {
        List<LivingEntity> found = new ArrayList<>();
        for (Entity e : getNearbyEntities(location, x, y, z)) if (e instanceof LivingEntity le) found.add(le);
        return found;
    }

    Entity spawnEntity(Location location, EntityType type);
    <T extends Entity> T spawn(Location location, Class<T> type);
    /** The function runs on the new entity before it joins the world. */
    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function);
    /** Drops a copy of the stack as an item entity. */
    Item dropItem(Location location, ItemStack item);
    LightningStrike strikeLightning(Location location);
    LightningStrike strikeLightningEffect(Location location);
    boolean createExplosion(Location location, float power);
    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source);

    void spawnParticle(Particle particle, Location location, int count);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    <T> void spawnParticle(Particle particle, Location location, int count, T data);
    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data);
    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
}
