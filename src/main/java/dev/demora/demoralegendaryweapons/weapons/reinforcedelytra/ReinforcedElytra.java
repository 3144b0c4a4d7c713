/*
 * Builds the reinforced elytra item, recognises it by a persistent data tag, and keeps two
 * in-memory per-player cooldown timestamps (boost and explosion landing), along with getters that
 * read the flight and explosion tuning from the plugin config. createReinforcedElytra writes the
 * tag that isReinforcedElytra later checks, so both depend on the same elytraKey. Callers test a
 * cooldown with an isOn... method, start it with the matching set... method, and drop both entries
 * with removePlayerData. Config values are read on every call, so edits take effect on the next
 * check.
 */
package dev.demora.demoralegendaryweapons.weapons.reinforcedelytra;

import dev.demora.demoralegendaryweapons.AttributeCompat;
import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ReinforcedElytra {
    
    private final DemoraLegendaryWeapons plugin;
    /**
     * Namespaced under the plugin; having this key in an item's persistent data is what
     * isReinforcedElytra treats as the reinforced marker.
     */
    private final NamespacedKey elytraKey;
    /**
     * Maps a player UUID to the System.currentTimeMillis() value of their last boost; each use
     * overwrites the entry, and only removePlayerData deletes it.
     */
    private final Map<UUID, Long> boostCooldowns;
    private final Map<UUID, Long> explosionLandingCooldowns;

    /**
     * Fixed id, so every created elytra carries an armor modifier with the same UUID.
     */
    private static final UUID ARMOR_MODIFIER_UUID = UUID.fromString("d4e5f6a7-b8c9-0123-def0-123456789abc");

    public ReinforcedElytra(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.elytraKey = new NamespacedKey(plugin, "reinforced_elytra");
        this.boostCooldowns = new HashMap<>();
        this.explosionLandingCooldowns = new HashMap<>();
    }

    public ItemStack createReinforcedElytra() {
        ItemStack elytra = new ItemStack(Material.ELYTRA);
        ItemMeta meta = elytra.getItemMeta();
        
        // If the item has no meta, the method returns a plain untagged elytra, and
        // isReinforcedElytra will reject it.
        if (meta != null) {
            String name = plugin.getLanguageManager().getWeaponName("reinforced_elytra");
            if (name.isEmpty()) {
                // Tên mặc định: màu xanh dương, in đậm
                name = "§9§lУсиленная элитра";
            }
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(name));
            meta.setCustomModelData(1);
            meta.setUnbreakable(true);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE);
            
            // Flat armor points added while the item is worn in the chest slot; the value is 4.0
            // when the config key is absent.
            double armorBonus = plugin.getConfig().getDouble("weapons.reinforced_elytra.armor_bonus", 4.0);
            AttributeModifier armorModifier = new AttributeModifier(
                ARMOR_MODIFIER_UUID,
                "generic.armor",
                armorBonus,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlot.CHEST
            );
            // The modifier is attached only when AttributeCompat supplies a non-null armor
            // attribute; otherwise the item still gets its tag but no armor bonus.
            if (AttributeCompat.getArmor() != null) meta.addAttributeModifier(AttributeCompat.getArmor(), armorModifier);
            
            meta.getPersistentDataContainer().set(elytraKey, PersistentDataType.STRING, "reinforced_elytra");
            
            // Apply weapon lore
            plugin.applyWeaponLore(meta, "reinforced_elytra");
            
            elytra.setItemMeta(meta);
        }
        
        return elytra;
    }

    public boolean isReinforcedElytra(ItemStack item) {
        if (item == null || item.getType() != Material.ELYTRA || !item.hasItemMeta()) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        // Only checks that the key is present as a STRING, not what value is stored.
        return meta != null && meta.getPersistentDataContainer().has(elytraKey, PersistentDataType.STRING);
    }

    public boolean isOnBoostCooldown(UUID playerId) {
        if (!boostCooldowns.containsKey(playerId)) {
            return false;
        }
        
        long lastUse = boostCooldowns.get(playerId);
        // Converts the configured seconds to milliseconds; with the default 3, a boost is blocked
        // for 3000 ms after setBoostCooldown.
        long cooldown = plugin.getConfig().getLong("weapons.reinforced_elytra.boost_cooldown_seconds", 3) * 1000;
        return System.currentTimeMillis() - lastUse < cooldown;
    }

    public long getRemainingBoostCooldownSeconds(UUID playerId) {
        if (!boostCooldowns.containsKey(playerId)) {
            return 0;
        }
        
        long lastUse = boostCooldowns.get(playerId);
        long cooldown = plugin.getConfig().getLong("weapons.reinforced_elytra.boost_cooldown_seconds", 3) * 1000;
        long remaining = cooldown - (System.currentTimeMillis() - lastUse);
        // Integer division rounds down and then one is added, so 1800 ms left gives 1 + 1 = 2
        // seconds, and 2000 ms left gives 3.
        return Math.max(0, (remaining / 1000) + 1);
    }

    public void setBoostCooldown(UUID playerId) {
        boostCooldowns.put(playerId, System.currentTimeMillis());
    }

    /**
     * Clears both cooldowns, so a player whose data was removed starts with neither active.
     */
    public void removePlayerData(UUID playerId) {
        boostCooldowns.remove(playerId);
        explosionLandingCooldowns.remove(playerId);
    }
    
    // Explosion landing cooldown methods
    public boolean isOnExplosionLandingCooldown(UUID playerId) {
        if (!explosionLandingCooldowns.containsKey(playerId)) {
            return false;
        }
        
        long lastUse = explosionLandingCooldowns.get(playerId);
        long cooldown = plugin.getConfig().getLong("weapons.reinforced_elytra.explosion_landing_cooldown_seconds", 5) * 1000;
        return System.currentTimeMillis() - lastUse < cooldown;
    }
    
    public void setExplosionLandingCooldown(UUID playerId) {
        explosionLandingCooldowns.put(playerId, System.currentTimeMillis());
    }
    
    /**
     * Rounds the same floor-plus-one way as the boost version, but uses the explosion landing
     * cooldown, which defaults to 5 seconds.
     */
    public long getRemainingExplosionLandingCooldownSeconds(UUID playerId) {
        if (!explosionLandingCooldowns.containsKey(playerId)) {
            return 0;
        }
        
        long lastUse = explosionLandingCooldowns.get(playerId);
        long cooldown = plugin.getConfig().getLong("weapons.reinforced_elytra.explosion_landing_cooldown_seconds", 5) * 1000;
        long remaining = cooldown - (System.currentTimeMillis() - lastUse);
        return Math.max(0, (remaining / 1000) + 1);
    }

    public double getBoostPower() {
        return plugin.getConfig().getDouble("weapons.reinforced_elytra.boost_power", 2.5);
    }
    
    public double getMinTriggerSpeed() {
        return plugin.getConfig().getDouble("weapons.reinforced_elytra.min_trigger_speed", 0.3);
    }
    
    public double getMaxSpeedForExplosion() {
        return plugin.getConfig().getDouble("weapons.reinforced_elytra.max_speed_for_explosion", 3.0);
    }
    
    public float getMinExplosionPower() {
        // Stored in config as a double and narrowed to float here; 0.5 is used when the key is
        // missing.
        return (float) plugin.getConfig().getDouble("weapons.reinforced_elytra.min_explosion_power", 0.5);
    }
    
    public float getMaxExplosionPower() {
        return (float) plugin.getConfig().getDouble("weapons.reinforced_elytra.max_explosion_power", 4.0);
    }
    
    public boolean isExplosionBreakBlocks() {
        return plugin.getConfig().getBoolean("weapons.reinforced_elytra.explosion_break_blocks", false);
    }
    
    public boolean isExplosionSetFire() {
        return false;
    }
    
    public boolean isDamagePlayer() {
        return false;
    }
}
