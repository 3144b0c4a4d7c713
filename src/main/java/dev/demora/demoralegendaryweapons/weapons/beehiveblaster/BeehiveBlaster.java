/*
 * Builds the bee-themed bow item and later recognises it by a tag in its persistent data,
 * following the same pattern as the legendary bow above but with its own key and model number. The
 * getters read bee health, bee damage, bee lifetime and the weapon cooldown from the plugin
 * config. Each getter falls back to a fixed default when its key is missing.
 */
package dev.demora.demoralegendaryweapons.weapons.beehiveblaster;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class BeehiveBlaster {
    
    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey beehiveBlasterKey;
    
    public BeehiveBlaster(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.beehiveBlasterKey = new NamespacedKey(plugin, "beehive_blaster");
    }
    
    /**
     * Creates a fresh bow on each call and applies the name, model data, flags, unbreakability,
     * tag and lore to a single meta object before writing it back.
     */
    public ItemStack createBeehiveBlaster() {
        ItemStack bow = new ItemStack(Material.BOW);
        ItemMeta meta = bow.getItemMeta();
        
        if (meta != null) {
            // Получаем название лука из языкового файла
            String weaponName = plugin.getLanguageManager().getWeaponName("beehive_blaster");
            if (weaponName.isEmpty()) {
                weaponName = "§e§lПчелиный бластер"; // Fallback если не найдено в языковом файле
            }
            meta.setDisplayName(weaponName);
            meta.setCustomModelData(9); // 3D модель
            
            // Добавляем флаги
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setUnbreakable(true);
            
            // Убираем модификатор бесконечности, если он есть
            meta.removeEnchant(Enchantment.INFINITY);
            
            // Добавляем PersistentDataContainer
            meta.getPersistentDataContainer().set(beehiveBlasterKey, 
                PersistentDataType.STRING, "beehive_blaster");
            
            // Применяем lore
            plugin.applyWeaponLore(meta, "beehive_blaster");
            
            // Without this write-back none of the meta edits reach the item; a null meta skips it
            // and yields an untagged bow.
            bow.setItemMeta(meta);
        }
        
        return bow;
    }
    
    public boolean isBeehiveBlaster(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        
        // Any item holding this key as a STRING counts, whatever its value or material.
        return meta.getPersistentDataContainer().has(beehiveBlasterKey, PersistentDataType.STRING);
    }
    
    public double getBeeHealth() {
        return plugin.getConfig().getDouble("weapons.beehive_blaster.bee_health", 12.0);
    }
    
    public double getBeeDamage() {
        return plugin.getConfig().getDouble("weapons.beehive_blaster.bee_damage", 4.0);
    }
    
    /**
     * Returned as a whole number; the key name states seconds, and nothing here converts the value
     * to ticks.
     */
    public int getBeeDespawnSeconds() {
        return plugin.getConfig().getInt("weapons.beehive_blaster.bee_despawn_seconds", 20);
    }
    
    public int getCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.beehive_blaster.cooldown_seconds", 25);
    }
}
