// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * A world of the stand-in: blocks (air where nothing was set), entities and a spawn location.
 * Particles do nothing; sounds, explosions and lightning strikes are recorded for tests.
 */
public class StandInWorld implements World {
    /** An explosion the plug-in asked for. */
    public record Explosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source) { }

    /** A sound played at a place. */
    public record PlayedSound(Location location, Sound sound) { }

    private record Pos(int x, int y, int z) { }

    private final String name;
    private final UUID uid = UUID.randomUUID();
    private static final Set<Material> CONTAINERS = EnumSet.of(Material.CHEST, Material.BARREL);

    private final Map<Pos, BlockData> blocks = new HashMap<>();
    private final Map<Pos, Inventory> inventories = new HashMap<>();
    private final List<StandInEntity> entities = new ArrayList<>();
    private final List<Explosion> explosions = new ArrayList<>();
    private final List<LightningStrike> strikes = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private Location spawn;

    public StandInWorld(String name) {
        this.name = name;
        // The spawn is fixed at this point in each world, while a server's comes from the world's
        // generation.
        this.spawn = new Location(this, 0.5, 64, 0.5);
    }

    /** One game tick: every entity moves by its velocity and ages; removed or dead ones leave the world. */
    public void tick() {
        for (StandInEntity e : new ArrayList<>(entities)) if (e.isValid()) e.tick();
        entities.removeIf(e -> !e.isValid());
    }

    /** Adds an entity made elsewhere (players) to this world. */
    public void addEntity(StandInEntity entity) { if (!entities.contains(entity)) entities.add(entity); }

    /** An entity leaves for another world. */
    void removeEntity(StandInEntity entity) { entities.remove(entity); }

    public List<Explosion> getExplosions() { return explosions; }
    public List<LightningStrike> getLightningStrikes() { return strikes; }
    public List<PlayedSound> getSounds() { return sounds; }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    /**
     * These heights hold for every world here, a nether added with addWorld too, whose range on a
     * server is 0 to 256.
     */
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }
    @Override public Location getSpawnLocation() { return spawn.clone(); }

    @Override public boolean setSpawnLocation(Location location) {
        spawn = location.clone();
        spawn.setWorld(this);
        return true;
    }

    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    BlockData getBlockData(int x, int y, int z) {
        BlockData d = blocks.get(new Pos(x, y, z));
        // No terrain is generated, so each position reads as air until a block is set there.
        return d == null ? new StandInBlockData(Material.AIR) : d.clone();
    }

    /** The items in the chest or barrel at the position, empty when it was placed; null for other blocks. */
    Inventory getInventory(int x, int y, int z) {
        if (!CONTAINERS.contains(getBlockData(x, y, z).getMaterial())) return null;
        return inventories.computeIfAbsent(new Pos(x, y, z), p -> new StandInInventory(27, 27));
    }

    /** A block of another type deletes the contents of a container there, as on a server. */
    void setBlockData(int x, int y, int z, BlockData data) {
        if (getBlockData(x, y, z).getMaterial() != data.getMaterial()) inventories.remove(new Pos(x, y, z));
        if (data.getMaterial().isAir()) blocks.remove(new Pos(x, y, z));
        else blocks.put(new Pos(x, y, z), data.clone());
    }

    @Override public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>();
        for (StandInEntity e : entities) if (e.isValid()) list.add(e);
        return list;
    }

    @Override public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> list = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof LivingEntity le) list.add(le);
        return list;
    }

    @Override public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof Player p) list.add(p);
        return list;
    }

    @Override public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (StandInEntity e : entities)
            if (e.isValid() && e.meets(l.getX(), l.getY(), l.getZ(), x, y, z)) list.add(e);
        return list;
    }

    @Override public Entity spawnEntity(Location location, EntityType type) { return spawn(location, type.getEntityClass(), null); }
    @Override public <T extends Entity> T spawn(Location location, Class<T> type) { return spawn(location, type, null); }

    /**
     * No EntitySpawnEvent or CreatureSpawnEvent is called, so listeners can neither see nor cancel
     * the spawn, unlike on a server.
     */
    @Override public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        T e = type.cast(create(location, type));
        if (function != null) function.accept(e);
        addEntity((StandInEntity) e);
        return e;
    }

    private StandInEntity create(Location l, Class<?> type) {
        for (EntityType t : EntityType.values()) {
            if (t.getEntityClass() != type) continue;
            return switch (t) {
                case ARROW -> new StandInArrow(this, l);
                case BEE -> new StandInBee(this, l);
                case BLOCK_DISPLAY -> new StandInBlockDisplay(this, l);
                case ENDER_DRAGON -> new StandInEnderDragon(this, l);
                case ENDERMAN -> new StandInEnderman(this, l);
                case FIREWORK_ROCKET -> new StandInFirework(this, l);
                case ITEM -> new StandInItem(this, l);
                case ITEM_DISPLAY -> new StandInItemDisplay(this, l);
                case LIGHTNING_BOLT -> new StandInLightningStrike(this, l, false);
                case PUFFERFISH -> new StandInPufferFish(this, l);
                case RAVAGER -> new StandInRavager(this, l);
                case WARDEN -> new StandInWarden(this, l);
                case PLAYER -> throw new IllegalArgumentException("Players join through the server");
            };
        }
        // Any type not in the switch above throws here, whereas a server spawns it.
        throw new IllegalArgumentException("Cannot spawn an entity for " + type.getName());
    }

    @Override public Item dropItem(Location location, ItemStack item) {
        return spawn(location, Item.class, i -> i.setItemStack(item));
    }

    @Override public LightningStrike strikeLightningEffect(Location location) { return strike(location, true); }

    /** Strikes and damages (5, cause LIGHTNING) and ignites living entities near the bolt. */
    @Override public LightningStrike strikeLightning(Location location) { return strike(location, false); }

    private LightningStrike strike(Location location, boolean effect) {
        // No LightningStrikeEvent is called and no fire is placed in blocks, as a server would.
        StandInLightningStrike bolt = new StandInLightningStrike(this, location, effect);
        addEntity(bolt);
        strikes.add(bolt);
        if (!effect)
            for (Entity e : getNearbyEntities(location, 3, 6, 3))
                if (e instanceof StandInLivingEntity le && le.hurt(new EntityDamageByEntityEvent(bolt, le, DamageCause.LIGHTNING, 5)))
                    le.setFireTicks(Math.max(le.getFireTicks(), 160));
        return bolt;
    }

    @Override public boolean createExplosion(Location location, float power) { return createExplosion(location, power, false, true, null); }

    /**
     * Records the explosion, hurts living entities within twice the power (the source too; cause
     * ENTITY_EXPLOSION with a source, else BLOCK_EXPLOSION) and, if asked, clears blocks within the power.
     */
    @Override public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source) {
        explosions.add(new Explosion(location.clone(), power, setFire, breakBlocks, source));
        double reach = power * 2;
        for (Entity e : getNearbyEntities(location, reach, reach, reach)) {
            if (!(e instanceof StandInLivingEntity le)) continue;
            // Exposure counts as 1, so blocks never shield an entity, and there is no knock-back:
            // power 4 gives reach 8, and an entity 4 away has impact 0.5 and takes (int)(0.375 *
            // 56 + 1) = 22.
            double impact = 1 - le.getLocation().distance(location) / reach;
            if (impact <= 0) continue;
            double damage = (int) ((impact * impact + impact) / 2 * 7 * reach + 1);
            le.hurt(source != null ? new EntityDamageByEntityEvent(source, le, DamageCause.ENTITY_EXPLOSION, damage)
                    : new EntityDamageEvent(le, DamageCause.BLOCK_EXPLOSION, damage));
        }
        if (breakBlocks) {
            // Each block in the sphere goes, whatever its blast resistance, with no drops, and
            // setFire is only recorded, while a server ray-casts and weighs resistance.
            int r = (int) Math.ceil(power);
            for (Pos p : new ArrayList<>(blocks.keySet()))
                if (Math.pow(p.x + 0.5 - location.getX(), 2) + Math.pow(p.y + 0.5 - location.getY(), 2) + Math.pow(p.z + 0.5 - location.getZ(), 2) <= (double) r * r)
                    blocks.remove(p);
        }
        return true;
    }

    @Override public void spawnParticle(Particle particle, Location location, int count) { }
    @Override public void spawnParticle(Particle particle, Location location, int count, double ox, double oy, double oz) { }
    @Override public void spawnParticle(Particle particle, Location location, int count, double ox, double oy, double oz, double extra) { }
    @Override public <T> void spawnParticle(Particle particle, Location location, int count, T data) { }
    @Override public <T> void spawnParticle(Particle particle, Location location, int count, double ox, double oy, double oz, T data) { }
    @Override public <T> void spawnParticle(Particle particle, Location location, int count, double ox, double oy, double oz, double extra, T data) { }
    /**
     * Volume and pitch are dropped and no player hears the sound, whereas a server sends it to
     * nearby players.
     */
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(new PlayedSound(location.clone(), sound)); }
    @Override public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) { playSound(location, sound, volume, pitch); }

    @Override public String toString() { return "StandInWorld{" + name + "}"; }
}
