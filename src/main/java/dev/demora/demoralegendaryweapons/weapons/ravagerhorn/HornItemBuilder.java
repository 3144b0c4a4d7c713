/*
 * Builds the horn item: a goat horn with a display name, custom model data 1, a boolean true flag
 * under HornKey's key, and lore. The name and lore come from the plugin's language data only when
 * the plugin is the DemoraLegendaryWeapons main class; otherwise a fixed fallback name is used and
 * no lore is added.
 */
package dev.demora.demoralegendaryweapons.weapons.ravagerhorn;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class HornItemBuilder {
    private static final String LANG_KEY = "ravager_horn";

    public static ItemStack build(Plugin plugin, HornKey hornKey) {
        ItemStack stack = new ItemStack(Material.GOAT_HORN);
        ItemMeta meta = stack.getItemMeta();
        // Without meta the stack comes back as a bare goat horn with no name, flag or lore.
        if (meta == null) return stack;
        String name = "";
        if (plugin instanceof DemoraLegendaryWeapons demora) name = demora.getLanguageManager().getWeaponName(LANG_KEY);
        // The fallback uses legacy section-sign formatting codes, which legacySection() parses
        // next.
        if (name == null || name.isEmpty()) name = "§7§lРог разорителя";
        meta.displayName(LegacyComponentSerializer.legacySection().deserialize(name));
        meta.setCustomModelData(1);
        meta.getPersistentDataContainer().set(hornKey.getKey(), PersistentDataType.BOOLEAN, true);
        if (plugin instanceof DemoraLegendaryWeapons demora) demora.applyWeaponLore(meta, LANG_KEY);
        // getItemMeta hands out a copy, so none of the edits reach the stack until it is set back.
        stack.setItemMeta(meta);
        return stack;
    }
}
