/*
 * Builds a special diamond pickaxe item and later recognizes it. createWarPick sets the item's
 * name, model data, unbreakability, hand attack stats from config, and lore, then stamps a boolean
 * tag under warPickKey. isWarPick detects the item only by that tag, so both methods must use the
 * same key.
 */
package dev.demora.demoralegendaryweapons.weapons.warpick;

import dev.demora.demoralegendaryweapons.AttributeCompat;
import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * WarPick - Кирка войны (Урон по умолчанию: 8)
 */
public class WarPick {
    
    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey warPickKey;
    
    public WarPick(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.warPickKey = new NamespacedKey(plugin, "war_pick");
    }
    
    public ItemStack createWarPick() {
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = pick.getItemMeta();
        
        if (meta != null) {
            String weaponName = plugin.getLanguageManager().getWeaponName("war_pick");
            // The language manager may return an empty name; a legacy-coded default is used then,
            // and the § codes are turned into a component on the next line.
            if (weaponName.isEmpty()) weaponName = "§c§lКирка войны";
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(weaponName));
            meta.setCustomModelData(1);
            meta.setUnbreakable(true);
            
            // Характеристики при держании кирки в main hand
            double damage = plugin.getConfig().getDouble("weapons.war_pick.damage", 8.0);
            // The config values default to 8.0 and -2.8 and are added with ADD_NUMBER, applying
            // only while the pick is in the main hand.
            double attackSpeed = plugin.getConfig().getDouble("weapons.war_pick.attack_speed", -2.8);
            
            AttributeModifier damageModifier = new AttributeModifier(
                UUID.randomUUID(), 
                "generic.attack_damage", 
                damage, 
                AttributeModifier.Operation.ADD_NUMBER, 
                EquipmentSlot.HAND
            );
            // If AttributeCompat gives no attribute, that modifier is skipped and the item keeps
            // vanilla stats for it.
            if (AttributeCompat.getAttackDamage() != null) meta.addAttributeModifier(AttributeCompat.getAttackDamage(), damageModifier);
            
            AttributeModifier speedModifier = new AttributeModifier(
                UUID.randomUUID(), 
                "generic.attack_speed", 
                attackSpeed, 
                AttributeModifier.Operation.ADD_NUMBER, 
                EquipmentSlot.HAND
            );
            if (AttributeCompat.getAttackSpeed() != null) meta.addAttributeModifier(AttributeCompat.getAttackSpeed(), speedModifier);
            
            // isWarPick checks only that this tag is present, not its value.
            meta.getPersistentDataContainer().set(warPickKey, PersistentDataType.BOOLEAN, true);
            
            plugin.applyWeaponLore(meta, "war_pick");
            
            // Edits to meta take effect on the item only once it is set back here.
            pick.setItemMeta(meta);
        }
        
        // If meta was null, a plain pickaxe without the tag is returned, and isWarPick reports
        // false for it.
        return pick;
    }
    
    public boolean isWarPick(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        // Material and name are not checked, so any item carrying the tag counts.
        return item.getItemMeta().getPersistentDataContainer().has(warPickKey, PersistentDataType.BOOLEAN);
    }
}
