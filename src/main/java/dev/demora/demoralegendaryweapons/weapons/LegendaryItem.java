package dev.demora.demoralegendaryweapons.weapons;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Base of the weapons that only need building and recognising: each is built like WarPick and
 * recognised by the BOOLEAN persistent-data key named after its id. The id is also the language
 * key (weapon-names.id, weapon-lore.id), so renaming it stops existing items matching.
 */
public class LegendaryItem {

    protected final DemoraLegendaryWeapons plugin;
    private final String id;
    private final NamespacedKey key;

    protected LegendaryItem(DemoraLegendaryWeapons plugin, String id) {
        this.plugin = plugin;
        this.id = id;
        this.key = new NamespacedKey(plugin, id);
    }

    /** Unbreakable, tagged item; an empty translation falls back to the given § coded name. */
    protected ItemStack buildItem(Material material, String fallbackName, int modelData) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String name = plugin.getLanguageManager().getWeaponName(id);
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(name.isEmpty() ? fallbackName : name));
            meta.setCustomModelData(modelData);
            meta.setUnbreakable(true);
            meta.getPersistentDataContainer().set(key, PersistentDataType.BOOLEAN, true);
            plugin.applyWeaponLore(meta, id);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Only the key's presence counts; false for null or an item without meta. */
    protected boolean hasKey(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(key, PersistentDataType.BOOLEAN);
    }
}
