package dev.demora.demoralegendaryweapons.weapons.sculkweaverslantern;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds and recognises the Sculkweaver's Lantern. It is a fishing rod because the listener acts
 * on the rod's cast; the cooldown lives in SculkweaversLanternListener.
 */
public class SculkweaversLantern {

    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey lanternKey;

    public SculkweaversLantern(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.lanternKey = new NamespacedKey(plugin, "sculkweavers_lantern");
    }

    public ItemStack createSculkweaversLantern() {
        ItemStack rod = new ItemStack(Material.FISHING_ROD);
        ItemMeta meta = rod.getItemMeta();

        // Without meta the plain rod is returned untagged, so isSculkweaversLantern reports false.
        if (meta != null) {
            String weaponName = plugin.getLanguageManager().getWeaponName("sculkweavers_lantern");
            // An empty translation falls back to this name, in § colour codes.
            if (weaponName.isEmpty()) weaponName = "§3§lФонарь скалк-ткача";
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(weaponName));
            meta.setCustomModelData(1);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setUnbreakable(true);
            meta.getPersistentDataContainer().set(lanternKey, PersistentDataType.BOOLEAN, true);
            plugin.applyWeaponLore(meta, "sculkweavers_lantern");
            rod.setItemMeta(meta);
        }

        return rod;
    }

    public boolean isSculkweaversLantern(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        // Only the key's presence counts; name, model data and the stored value are ignored.
        return item.getItemMeta().getPersistentDataContainer().has(lanternKey, PersistentDataType.BOOLEAN);
    }
}
