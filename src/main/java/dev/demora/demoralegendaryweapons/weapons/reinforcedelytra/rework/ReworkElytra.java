/*
 * Builds and recognises the custom "rework_elytra" chest item, keeps in-memory per-player cooldown
 * timestamps for the boost and the explosion landing, and exposes every tunable from rework.yml
 * with a built-in default. The config is loaded once in the constructor and replaced by
 * reloadConfig. Each getter reads the current config object on every call, so values change as
 * soon as a reload finishes. Both cooldown maps are keyed by player UUID and hold the millisecond
 * time of last use. removePlayerData clears both maps at once.
 */
package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra.rework;

import dev.demora.demoralegendaryweapons.AttributeCompat;
import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Core class for the reworked Reinforced Elytra.
 *
 * The "rework_elytra" item has:
 * - CustomModelData 2
 * - Boost, explosion landing and passive settings read from rework.yml
 */
public class ReworkElytra {

    /** Fixed UUID used for the armour modifier. */
    private static final UUID ARMOR_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");
    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey elytraKey;
    /**
     * Last boost use per player in epoch milliseconds. It is written by setBoostCooldown and read
     * by the two boost cooldown queries.
     */
    private final Map<UUID, Long> boostCooldowns;
    /**
     * Last explosion landing per player in epoch milliseconds, kept apart from the boost map so
     * each ability has its own cooldown.
     */
    private final Map<UUID, Long> explosionLandingCooldowns;
    /**
     * Not final because loadReworkConfig replaces it on reload. Getters never cache values taken
     * from it.
     */
    private FileConfiguration reworkConfig;

    public ReworkElytra(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.elytraKey = new NamespacedKey(plugin, "rework_elytra");
        this.boostCooldowns = new HashMap<>();
        this.explosionLandingCooldowns = new HashMap<>();
        // Runs last, after the key and maps exist. The config must be set before any getter or
        // createReworkElytra is called.
        loadReworkConfig();
    }

    /**
     * Loads (or creates from the bundled default) the rework.yml file inside the
     * plugin data folder.
     */
    private void loadReworkConfig() {
        File reworkFile = new File(plugin.getDataFolder(), "rework.yml");
        // An existing rework.yml is never overwritten, so a server admin's edits survive restarts.
        if (!reworkFile.exists()) {
            try (InputStream defaultConfig = this.plugin.getResource("rework.yml")) {
                // With no bundled resource nothing is copied. The load below then yields an empty
                // config, and every getter falls back to its default.
                if (defaultConfig != null) {
                    Files.copy(defaultConfig, reworkFile.toPath());
                }
            } catch (Exception e) {
                // A failed copy is only logged. Loading still goes ahead and uses defaults.
                this.plugin.getLogger().severe("Failed to create rework.yml: " + e.getMessage());
            }
        }
        // Runs whether or not the copy succeeded, so reworkConfig is never left null after this
        // method.
        this.reworkConfig = YamlConfiguration.loadConfiguration(reworkFile);
    }

    /** Reloads rework.yml from disk. */
    public void reloadConfig() {
        // Swaps in a fresh config object; cooldown maps are untouched, so running cooldowns keep
        // their start times.
        loadReworkConfig();
    }

    // ------------------------------------------------------------------ helpers

    private String path(String key) {
        // Prefixes every key with the item section, e.g. "nether_wart_spread.radius" becomes
        // "rework_elytra.nether_wart_spread.radius".
        return "rework_elytra." + key;
    }

    // ------------------------------------------------------------------ item creation

    /**
     * Creates a "rework_elytra" ItemStack with CustomModelData 2.
     */
    public ItemStack createReworkElytra() {
        ItemStack elytra = new ItemStack(Material.ELYTRA);
        ItemMeta meta = elytra.getItemMeta();

        // With no meta, a plain elytra with no tag is returned, and isReworkElytra would reject
        // it.
        if (meta != null) {
            // Name — supports § colour codes
            String name = this.plugin.getLanguageManager().getWeaponName("rework_elytra");
            // The language manager's name is used unless it is empty, in which case a fixed
            // colour-coded name is used.
            if (name.isEmpty())
                name = "§4§lАлые элитры";

            // legacySection turns § colour codes in the name into an Adventure component.
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(name));

            // isReworkElytra does not check this value; detection relies only on the data tag
            // below.
            meta.setCustomModelData(2);

            // Unbreakable, hidden attributes and unbreakable tag
            meta.setUnbreakable(true);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE);

            // ── Armour bonus (default +4 chest armour) ──
            double armorBonus = this.reworkConfig.getDouble(path("armor_bonus"), 4.0);
            // The bonus applies only while the item is in the chest slot. The default 4.0 gives +4
            // armour when armor_bonus is missing.
            AttributeModifier armorModifier = new AttributeModifier(
                    ARMOR_MODIFIER_UUID,
                    "generic.armor",
                    armorBonus,
                    AttributeModifier.Operation.ADD_NUMBER,
                    EquipmentSlot.CHEST);
            // When AttributeCompat supplies no armour attribute, the item is built with no armour
            // bonus instead of failing.
            if (AttributeCompat.getArmor() != null) {
                meta.addAttributeModifier(AttributeCompat.getArmor(), armorModifier);
            }

            // Tag item for detection
            meta.getPersistentDataContainer().set(
                    this.elytraKey, PersistentDataType.STRING, "rework_elytra");

            // Lore is written onto the same meta before setItemMeta, so it is saved together with
            // the name, flags and tag.
            this.plugin.applyWeaponLore(meta, "rework_elytra");
            elytra.setItemMeta(meta);
        }

        return elytra;
    }

    // ------------------------------------------------------------------ detection

    public boolean isReworkElytra(ItemStack item) {
        // Only elytra with meta are considered. Null or any other material returns false before
        // meta is touched.
        if (item == null || item.getType() != Material.ELYTRA)
            return false;
        if (!item.hasItemMeta())
            return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return false;
        // Only the presence of the key with a STRING type is checked, not the stored value.
        return meta.getPersistentDataContainer().has(this.elytraKey, PersistentDataType.STRING);
    }

    // ------------------------------------------------------------------ boost cooldown

    public boolean isOnBoostCooldown(UUID playerId) {
        if (!this.boostCooldowns.containsKey(playerId))
            return false;
        long lastUse = this.boostCooldowns.get(playerId);
        // Config seconds are turned into milliseconds. With the default 3 the window is 3000 ms.
        long cooldown = this.reworkConfig.getLong(path("boost_cooldown_seconds"), 3) * 1000L;
        return System.currentTimeMillis() - lastUse < cooldown;
    }

    public long getRemainingBoostCooldownSeconds(UUID playerId) {
        if (!this.boostCooldowns.containsKey(playerId))
            return 0;
        long lastUse = this.boostCooldowns.get(playerId);
        long cooldown = this.reworkConfig.getLong(path("boost_cooldown_seconds"), 3) * 1000L;
        long remaining = cooldown - (System.currentTimeMillis() - lastUse);
        // Rounds up to whole seconds for display. With 3000 ms cooldown and 1200 ms elapsed,
        // remaining is 1800, 1800/1000 = 1, plus 1 gives 2 seconds.
        return Math.max(0, (remaining / 1000L) + 1);
    }

    public void setBoostCooldown(UUID playerId) {
        // Overwrites any earlier time, so each use restarts the full cooldown.
        this.boostCooldowns.put(playerId, System.currentTimeMillis());
    }

    // ------------------------------------------------------------------ player data cleanup

    public void removePlayerData(UUID playerId) {
        // Drops both cooldowns; a returning player starts with no cooldown active.
        this.boostCooldowns.remove(playerId);
        this.explosionLandingCooldowns.remove(playerId);
    }

    // ------------------------------------------------------------------ explosion cooldown

    public boolean isOnExplosionLandingCooldown(UUID playerId) {
        if (!this.explosionLandingCooldowns.containsKey(playerId))
            return false;
        long lastUse = this.explosionLandingCooldowns.get(playerId);
        // Same window check as the boost, with a default of 5 seconds (5000 ms).
        long cooldown = this.reworkConfig.getLong(path("explosion_landing_cooldown_seconds"), 5) * 1000L;
        return System.currentTimeMillis() - lastUse < cooldown;
    }

    public void setExplosionLandingCooldown(UUID playerId) {
        this.explosionLandingCooldowns.put(playerId, System.currentTimeMillis());
    }

    public long getRemainingExplosionLandingCooldownSeconds(UUID playerId) {
        if (!this.explosionLandingCooldowns.containsKey(playerId))
            return 0;
        long lastUse = this.explosionLandingCooldowns.get(playerId);
        // Uses the same rounding as the boost version. For example, 5000 ms with 4500 elapsed
        // leaves 500 ms, shown as 1 second.
        long cooldown = this.reworkConfig.getLong(path("explosion_landing_cooldown_seconds"), 5) * 1000L;
        long remaining = cooldown - (System.currentTimeMillis() - lastUse);
        return Math.max(0, (remaining / 1000L) + 1);
    }

    // ------------------------------------------------------------------ config getters

    public double getBoostPower() {
        return this.reworkConfig.getDouble(path("boost_power"), 2.5);
    }

    public double getMinTriggerSpeed() {
        return this.reworkConfig.getDouble(path("min_trigger_speed"), 0.3);
    }

    public double getMaxSpeedForExplosion() {
        return this.reworkConfig.getDouble(path("max_speed_for_explosion"), 3.0);
    }

    public float getMinExplosionPower() {
        return (float) this.reworkConfig.getDouble(path("min_explosion_power"), 0.5);
    }

    public float getMaxExplosionPower() {
        return (float) this.reworkConfig.getDouble(path("max_explosion_power"), 4.0);
    }

    public boolean isExplosionBreakBlocks() {
        return this.reworkConfig.getBoolean(path("explosion_break_blocks"), false);
    }

    public boolean isExplosionSetFire() {
        // Explosion never sets fire
        return false;
    }

    public boolean isDamagePlayer() {
        // Explosion never damages the launching player
        return false;
    }

    // ------------------------------------------------------------------ passive config getters

    public int getNetherWartSpreadRadius() {
        return this.reworkConfig.getInt(path("nether_wart_spread.radius"), 5);
    }

    public int getNetherWartBlocksPerTick() {
        return this.reworkConfig.getInt(path("nether_wart_spread.blocks_per_tick"), 3);
    }

    public int getNetherWartTickDelay() {
        return this.reworkConfig.getInt(path("nether_wart_spread.tick_delay"), 2);
    }

    public double getNetherWartReplaceChance() {
        return this.reworkConfig.getDouble(path("nether_wart_spread.replace_chance"), 0.7);
    }

    public int getBleedDurationTicks() {
        // Seconds times 20 ticks per second; the default 4 gives 80 ticks.
        return this.reworkConfig.getInt(path("bleeding.duration_seconds"), 4) * 20;
    }

    public double getBleedDamage() {
        return this.reworkConfig.getDouble(path("bleeding.damage_per_tick"), 2.0);
    }

    public int getCrimsonSpiritsCount() {
        return this.reworkConfig.getInt(path("crimson_spirits.count"), 3);
    }

    public int getCrimsonSpiritsDurationTicks() {
        // Also converted to ticks. With the default 4 seconds the spirit simulation runs 80 ticks.
        return this.reworkConfig.getInt(path("crimson_spirits.duration_seconds"), 4) * 20;
    }

    public double getCrimsonSpiritDamage() {
        return this.reworkConfig.getDouble(path("crimson_spirits.damage"), 5.0);
    }

    public double getCrimsonSpiritSpeed() {
        return this.reworkConfig.getDouble(path("crimson_spirits.speed"), 0.4);
    }

    public double getCrimsonSpiritSpawnRadius() {
        return this.reworkConfig.getDouble(path("crimson_spirits.spawn_radius"), 1.5);
    }

    /**
     * The same key that createReworkElytra writes and isReworkElytra checks, shared so other code
     * can detect the item.
     */
    public NamespacedKey getElytraKey() {
        return this.elytraKey;
    }
}
