/*
 * Builds the staff item, recognizes it by a persistent-data tag, and runs its shot. Ammo and
 * cooldown are kept per player in two in-memory maps keyed by UUID, so they reset when this object
 * is rebuilt. shoot spends one ammo and spawns an item display, which a per-tick timer task moves
 * along the aim while sampling the path for living entities and solid blocks. The first hit calls
 * handleImpact, which freezes blocks in a sphere and then pushes and damages nearby living
 * entities. Emptying the last ammo starts the cooldown; reloadAmmo refills ammo and clears the
 * cooldown.
 */
package dev.demora.demoralegendaryweapons.weapons.lichstaff;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class LichStaff {

    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey lichStaffKey;
    /**
     * Ammo left per player. A player with no entry reads as the configured maximum, so a new
     * player starts full.
     */
    private final Map<UUID, Integer> ammoCount;
    /**
     * Epoch milliseconds at which a player's cooldown began. The entry stays after the cooldown
     * ends; isOnCooldown compares it against the configured length on every call.
     */
    private final Map<UUID, Long> cooldowns;
    /**
     * Materials that freezeBlocks never turns into ice. The constructor fills this set once.
     */
    private final Set<Material> nonReplaceableBlocks;

    public LichStaff(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.lichStaffKey = new NamespacedKey(plugin, "lich_staff");
        this.ammoCount = new HashMap<>();
        this.cooldowns = new HashMap<>();
        this.nonReplaceableBlocks = new HashSet<>();

        initNonReplaceableBlocks();
    }

    private void initNonReplaceableBlocks() {
        nonReplaceableBlocks.addAll(Arrays.asList(
                Material.BEDROCK,
                Material.BARRIER,
                Material.COMMAND_BLOCK,
                Material.CHAIN_COMMAND_BLOCK,
                Material.REPEATING_COMMAND_BLOCK,
                Material.STRUCTURE_BLOCK,
                Material.JIGSAW,
                Material.END_PORTAL,
                Material.END_PORTAL_FRAME,
                Material.END_GATEWAY,
                Material.NETHER_PORTAL,
                Material.RESPAWN_ANCHOR,
                Material.LIGHT,
                Material.STRUCTURE_VOID,
                Material.OBSIDIAN,
                Material.CRYING_OBSIDIAN
        ));
    }

    /**
     * Tags the item with a string under lichStaffKey. isLichStaff only checks that the key is
     * present, so the name, model data and lore play no part in recognition. If getItemMeta
     * returns null, the plain item is returned without a tag.
     */
    public ItemStack createLichStaff() {
        ItemStack item = new ItemStack(Material.WARPED_FUNGUS_ON_A_STICK);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            String weaponName = plugin.getLanguageManager().getWeaponName("lich_staff");
            // An empty name from the language manager falls back to the built-in colored name
            // below.
            if (weaponName.isEmpty()) {
                weaponName = "\u00a79\u00a7l\u041f\u043e\u0441\u043e\u0445 \u041b\u0438\u0447\u0430";
            }
            meta.setDisplayName(weaponName);
            meta.setCustomModelData(2);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setUnbreakable(true);

            PersistentDataContainer container = meta.getPersistentDataContainer();
            container.set(lichStaffKey, PersistentDataType.STRING, "lich_staff");

            plugin.applyWeaponLore(meta, "lich_staff");

            item.setItemMeta(meta);
        }

        return item;
    }

    public boolean isLichStaff(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container.has(lichStaffKey, PersistentDataType.STRING);
    }

    public int getAmmo(Player player) {
        // The default of 4 matches getMaxAmmo, so a player with no entry shows a full magazine.
        int defaultAmmo = plugin.getConfig().getInt("weapons.lich_staff.ammo_count", 4);
        return ammoCount.getOrDefault(player.getUniqueId(), defaultAmmo);
    }

    public int getMaxAmmo() {
        return plugin.getConfig().getInt("weapons.lich_staff.ammo_count", 4);
    }

    public void setAmmo(Player player, int ammo) {
        ammoCount.put(player.getUniqueId(), ammo);
    }

    public boolean isOnCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        if (!cooldowns.containsKey(playerId)) {
            return false;
        }

        long lastUse = cooldowns.get(playerId);
        long currentTime = System.currentTimeMillis();
        // Config seconds are multiplied by 1000L, which makes the product a long. Example: 30 s
        // gives 30000 ms, so a use 29999 ms ago is still on cooldown and one 30000 ms ago is not.
        long cooldownDuration = plugin.getConfig().getInt("weapons.lich_staff.cooldown_seconds", 30) * 1000L;

        return (currentTime - lastUse) < cooldownDuration;
    }

    public void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public long getRemainingCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        if (!cooldowns.containsKey(playerId)) {
            return 0;
        }

        long lastUse = cooldowns.get(playerId);
        long currentTime = System.currentTimeMillis();
        long cooldownDuration = plugin.getConfig().getInt("weapons.lich_staff.cooldown_seconds", 30) * 1000L;
        long remaining = cooldownDuration - (currentTime - lastUse);

        // Integer division rounds down, so 12500 ms left shows as 12 s and 999 ms left shows as 0
        // while the cooldown still holds. A negative remainder after expiry is clamped to 0.
        return Math.max(0, remaining / 1000);
    }

    public void updateActionBar(Player player) {
        int ammo = getAmmo(player);
        int maxAmmo = getMaxAmmo();

        StringBuilder actionBar = new StringBuilder();

        // Writes one symbol per magazine slot: the first symbol for each remaining shot and the
        // second for each spent one. Example: 2 of 4 ammo gives two of the first symbol, then two
        // of the second.
        for (int i = 0; i < maxAmmo; i++) {
            if (i < ammo) {
                actionBar.append("\uE033");
            } else {
                actionBar.append("\uE034");
            }
        }

        // While the cooldown runs, a color code and the remaining whole seconds are appended after
        // the symbols.
        if (isOnCooldown(player)) {
            long remaining = getRemainingCooldown(player);
            actionBar.append(" \u00a7c").append(remaining).append("s");
        }

        player.sendActionBar(actionBar.toString());
    }

    public boolean canShoot(Player player) {
        return getAmmo(player) > 0 && !isOnCooldown(player);
    }

    public void shoot(Player player) {
        if (!canShoot(player)) {
            return;
        }

        // Ammo is spent before the projectile spawns, so the zero check at the end of this method
        // sees the new count.
        setAmmo(player, getAmmo(player) - 1);

        Location eyeLoc = player.getEyeLocation();
        Vector direction = eyeLoc.getDirection().normalize();

        ItemDisplay projectile = (ItemDisplay) player.getWorld().spawnEntity(eyeLoc, EntityType.ITEM_DISPLAY);
        ItemStack displayItem = new ItemStack(Material.SNOWBALL);
        ItemMeta displayMeta = displayItem.getItemMeta();
        displayMeta.setCustomModelData(6);
        displayItem.setItemMeta(displayMeta);
        projectile.setItemStack(displayItem);

        player.getWorld().playSound(eyeLoc, Sound.ENTITY_SNOWBALL_THROW, 1.0f, 0.8f);

        // Runs every tick starting at once. The display moves speed blocks per tick, so without a
        // hit it travels maxTicks * speed = 200 * 2.4 = 480 blocks and is then removed.
        new BukkitRunnable() {
            private Location currentLoc = eyeLoc.clone();
            private int ticks = 0;
            private final int maxTicks = 200;
            private final double speed = 2.4;

            @Override
            public void run() {
                // Stops when the lifetime is used up or the display no longer exists, removing the
                // display first if it is still there.
                if (ticks >= maxTicks || projectile.isDead() || !projectile.isValid()) {
                    if (!projectile.isDead()) {
                        projectile.remove();
                    }
                    cancel();
                    return;
                }

                currentLoc.add(direction.clone().multiply(speed));
                projectile.teleport(currentLoc);

                currentLoc.getWorld().spawnParticle(Particle.SNOWFLAKE, currentLoc, 3, 0.1, 0.1, 0.1, 0.01);

                // The path since the last tick is checked a block at a time, nearest first, so
                // nothing is passed between two steps. Living entities are checked before blocks.
                // The shooter and the display itself are excluded, so the shot cannot hit at spawn.
                for (double back = Math.ceil(speed) - 1; back >= 0; back--) {
                    // With speed 2.4, Math.ceil gives 3, so back runs 2, 1, 0. The samples lie 2,
                    // 1 and 0 blocks behind the new position, and the one closest to the previous
                    // position is tested first.
                    Location sample = currentLoc.clone().subtract(direction.clone().multiply(back));
                    // A half-size of 0.5 makes the search box a one-block cube around each sample.
                    for (Entity entity : sample.getWorld().getNearbyEntities(sample, 0.5, 0.5, 0.5)) {
                        if (entity instanceof LivingEntity && entity != player && entity != projectile) {
                            LichStaff.this.handleImpact(sample, player);
                            if (!projectile.isDead()) {
                                projectile.remove();
                            }
                            cancel();
                            return;
                        }
                    }

                    Block block = sample.getBlock();
                    // Only non-air solid blocks stop the shot, so passable blocks such as liquids
                    // let it through.
                    if (!block.getType().isAir() && block.getType().isSolid()) {
                        LichStaff.this.handleImpact(sample, player);
                        if (!projectile.isDead()) {
                            projectile.remove();
                        }
                        cancel();
                        return;
                    }
                }

                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // The cooldown starts only when this shot emptied the magazine. The timer task runs later,
        // so this check does not wait for the hit.
        if (getAmmo(player) == 0) {
            setCooldown(player);
        }
    }

    /**
     * Sounds, particles, freezing and knockback are all centered on the sample point where the hit
     * was found, not on the display's position.
     */
    private void handleImpact(Location location, Player shooter) {
        World world = location.getWorld();
        if (world == null) return;

        world.playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.5f);
        world.playSound(location, Sound.BLOCK_GLASS_BREAK, 1.0f, 0.9f);
        world.spawnParticle(Particle.EXPLOSION, location, 1);
        world.spawnParticle(Particle.SNOWFLAKE, location, 50, 2.5, 2.5, 2.5, 0.1);

        freezeBlocks(location);
        knockbackEntities(location, shooter);
    }

    private void freezeBlocks(Location center) {
        World world = center.getWorld();
        if (world == null) return;

        int radius = 5;
        int centerX = center.getBlockX();
        int centerY = center.getBlockY();
        int centerZ = center.getBlockZ();

        // Scans the 11x11x11 cube around the center and keeps blocks within 5 by straight-line
        // distance, which makes a sphere. Example: offset (3,4,0) is exactly 5 and is kept;
        // (4,4,0) is about 5.66 and is skipped. y is clamped to the world's height limits.
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int y = Math.max(world.getMinHeight(), centerY - radius);
                 y <= Math.min(world.getMaxHeight() - 1, centerY + radius); y++) {
                for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                    double distance = Math.sqrt(Math.pow(x - centerX, 2) +
                            Math.pow(y - centerY, 2) + Math.pow(z - centerZ, 2));

                    if (distance <= radius) {
                        Block block = world.getBlockAt(x, y, z);

                        // The material filter runs before the region check, so protection is only
                        // asked about blocks that would change.
                        if (!shouldFreezeBlock(block)) {
                            continue;
                        }

                        if (plugin.isRegionProtected(block.getLocation())) {
                            continue;
                        }

                        // Any material that passes both checks is replaced, whether it is solid, a
                        // liquid or a plant.
                        block.setType(Material.ICE);
                        world.spawnParticle(Particle.SNOWFLAKE, block.getLocation().add(0.5, 0.5, 0.5),
                                5, 0.3, 0.3, 0.3, 0);
                    }
                }
            }
        }
    }

    /**
     * Skips air, the materials in nonReplaceableBlocks and the three ice kinds; every other
     * material may be frozen.
     */
    private boolean shouldFreezeBlock(Block block) {
        Material type = block.getType();

        if (type.isAir() || nonReplaceableBlocks.contains(type)) {
            return false;
        }

        if (type == Material.ICE || type == Material.PACKED_ICE || type == Material.BLUE_ICE) {
            return false;
        }

        return true;
    }

    private void knockbackEntities(Location center, Player shooter) {
        // The search box has a half-size of 5, so entities near its corners, up to about 8.66
        // blocks away, are included. The freeze, by contrast, is spherical.
        for (Entity entity : center.getWorld().getNearbyEntities(center, 5, 5, 5)) {
            if (entity instanceof LivingEntity) {
                Vector knockback = entity.getLocation().toVector()
                        .subtract(center.toVector()).normalize();
                // The vertical part is raised to at least 0.3 so entities level with or below the
                // impact still lift; the whole vector is then scaled by 1.5. Example: a direction
                // of (1,0,0) becomes (1,0.3,0), then (1.5,0.45,0).
                knockback.setY(Math.max(0.3, knockback.getY()));
                knockback.multiply(1.5);
                entity.setVelocity(knockback);

                // The shooter is pushed too but takes no damage. Every other living entity takes
                // the configured damage (default 6.0), credited to the shooter.
                if (entity != shooter && entity instanceof LivingEntity) {
                    double explosionDamage = plugin.getConfig().getDouble("weapons.lich_staff.explosion_damage", 6.0);
                    ((LivingEntity) entity).damage(explosionDamage, shooter);
                }
            }
        }
    }

    /**
     * Refills to the configured maximum and clears the cooldown at once, however much time was
     * left.
     */
    public void reloadAmmo(Player player) {
        setAmmo(player, getMaxAmmo());
        cooldowns.remove(player.getUniqueId());

        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_SNOW_BREAK, 1.0f, 1.2f);
    }
}
