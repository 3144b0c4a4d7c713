/*
 * Builds the legendary bow item and recognises it later by a tag in its persistent data. The
 * ArtemisBowListener shown here creates one instance and calls isArtemisBow on shot bows and held
 * items. It reads the damage and chance getters when arrows fire or hit. Identity rests only on
 * the tag key, not on the display name, model data or material, so renamed copies still count.
 */
package dev.demora.demoralegendaryweapons.weapons.artemisbow;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ArtemisBow {
    
    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey artemisBowKey;
    
    public ArtemisBow(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.artemisBowKey = new NamespacedKey(plugin, "artemis_bow");
    }
    
    public ItemStack createArtemisBow() {
        ItemStack bow = new ItemStack(Material.BOW);
        ItemMeta meta = bow.getItemMeta();
        
        if (meta != null) {
            // Получаем название лука из языкового файла
            String weaponName = plugin.getLanguageManager().getWeaponName("artemis_bow");
            if (weaponName.isEmpty()) {
                weaponName = "§e§lЛук Артемиды"; // Fallback если не найдено в языковом файле
            }
            meta.setDisplayName(weaponName);
            meta.setCustomModelData(3); // 3D модель
            
            // Добавляем флаги
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setUnbreakable(true);
            
            // Убираем модификатор бесконечности, если он есть
            meta.removeEnchant(Enchantment.INFINITY);
            
            // Добавляем PersistentDataContainer
            meta.getPersistentDataContainer().set(artemisBowKey, 
                PersistentDataType.STRING, "artemis_bow");
            
            // Применяем lore
            plugin.applyWeaponLore(meta, "artemis_bow");
            
            // Changes to meta reach the item only here; if getItemMeta returned null, the plain
            // bow comes back untagged and isArtemisBow rejects it.
            bow.setItemMeta(meta);
        }
        
        return bow;
    }
    
    public boolean isArtemisBow(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        
        // Checks only whether the key is present under the STRING type; the stored value is never
        // compared.
        return meta.getPersistentDataContainer().has(artemisBowKey, PersistentDataType.STRING);
    }
    
    /**
     * Read from config on every call, with the default used when the key is absent. The listener
     * marks a shot special when random.nextDouble() is below this value, so 0.3 gives about three
     * shots in ten, 0 gives none and 1 gives every shot.
     */
    public double getSpecialArrowChance() {
        return plugin.getConfig().getDouble("weapons.artemis_bow.special_arrow_chance", 0.3); // 30%
    }
    
    public double getArrowDamage() {
        return plugin.getConfig().getDouble("weapons.artemis_bow.arrow_damage", 6.0);
    }
    
    public double getSpecialArrowDamage() {
        return plugin.getConfig().getDouble("weapons.artemis_bow.special_arrow_damage", 10.0);
    }
}
