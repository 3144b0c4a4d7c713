/*
 * Creates the main freezing chakram and a separate additional chakram, both diamond swords, and
 * tells them apart later by two distinct boolean markers in persistent data. The main item takes
 * its name from the language manager, its damage and attack speed from config, and lore from the
 * plugin. The additional item gets only a name, model data, unbreakability and its own marker.
 * Each check method looks for one key only, so an additional chakram is never reported as the main
 * one, and the main one is never reported as an additional one.
 */
package dev.demora.demoralegendaryweapons.weapons.freezingchakram;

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

public class FreezingChakram {
    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey chakramKey;
    private final NamespacedKey additionalChakramKey;

    public FreezingChakram(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.chakramKey = new NamespacedKey(plugin, "freezing_chakram");
        this.additionalChakramKey = new NamespacedKey(plugin, "additional_chakram");
    }

    public ItemStack createFreezingChakram() {
        ItemStack chakram = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = chakram.getItemMeta();

        if (meta != null) {
            String weaponName = plugin.getLanguageManager().getWeaponName("freezing_chakram");
            // A localised name that comes back empty falls back to the built-in name.
            if (weaponName.isEmpty()) {
                weaponName = "§b§lЛедяные сюрикены";
            }
            
            // The name holds § codes, so it is parsed with the legacy section serializer into a
            // component before being set.
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(weaponName));
            meta.setCustomModelData(13);
            meta.setUnbreakable(true);

            // Both values come from config, defaulting to 9.0 damage and -2.0 attack speed, and
            // are added as flat amounts in the main hand only.
            double damage = plugin.getConfig().getDouble("weapons.freezing_chakram.damage", 9.0);
            double attackSpeed = plugin.getConfig().getDouble("weapons.freezing_chakram.attack_speed", -2.0);

            // A fresh random UUID is used on each creation, so every item made carries its own
            // modifier identity.
            AttributeModifier damageModifier = new AttributeModifier(UUID.randomUUID(), "generic.attack_damage", damage, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.HAND);
            // When the compat lookup returns null, this modifier is simply not added to the item.
            if (AttributeCompat.getAttackDamage() != null) {
                meta.addAttributeModifier(AttributeCompat.getAttackDamage(), damageModifier);
            }

            // ADD_NUMBER adds to the holder's base value: with the player base attack speed of
            // 4.0, the default -2.0 leaves 2.0 attacks per second.
            AttributeModifier speedModifier = new AttributeModifier(UUID.randomUUID(), "generic.attack_speed", attackSpeed, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.HAND);
            if (AttributeCompat.getAttackSpeed() != null) {
                meta.addAttributeModifier(AttributeCompat.getAttackSpeed(), speedModifier);
            }

            meta.getPersistentDataContainer().set(chakramKey, PersistentDataType.BOOLEAN, true);
            
            plugin.applyWeaponLore(meta, "freezing_chakram");

            chakram.setItemMeta(meta);
        }

        return chakram;
    }
    
    public ItemStack createAdditionalChakram() {
        ItemStack chakram = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = chakram.getItemMeta();

        if (meta != null) {
            String additionalName = plugin.getMessage("weapon-names.freezing_chakram_additional");
            // A null or empty result, or the key string echoed back, is treated as a missing
            // translation and replaced with the built-in name.
            if (additionalName == null || additionalName.isEmpty() || additionalName.equals("weapon-names.freezing_chakram_additional")) {
                additionalName = "§b§lДополнительный сюрикен";
            }
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(additionalName));
            // Shares model data 13 with the main chakram, so only the persistent marker separates
            // the two items.
            meta.setCustomModelData(13);
            meta.setUnbreakable(true);

            meta.getPersistentDataContainer().set(additionalChakramKey, PersistentDataType.BOOLEAN, true);

            chakram.setItemMeta(meta);
        }

        return chakram;
    }

    public boolean isFreezingChakram(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        // Checks only that a BOOLEAN exists under chakramKey; a stored false would still count as
        // a match.
        return meta.getPersistentDataContainer().has(chakramKey, PersistentDataType.BOOLEAN);
    }

    public boolean isAdditionalChakram(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        // Uses additionalChakramKey, which createFreezingChakram never sets.
        return meta.getPersistentDataContainer().has(additionalChakramKey, PersistentDataType.BOOLEAN);
    }
}
