/*
 * Builds and recognises the admin stick item by tagging it in its persistent data with a marker
 * string and an integer ability index. It also steps that index through a fixed list of two
 * ability names. The listener creates sticks here, checks held items with isAdmonStick, and reads
 * or advances the stored index, which only means something as a position in abilityNames.
 */
package dev.demora.demoralegendaryweapons.weapons.admonstick;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class AdmonStick {

    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey admonStickKey;
    private final NamespacedKey abilityKey;
    /**
     * Order matters: the listener's ability switch dispatches on index 0 and 1, so reordering
     * these swaps which behaviour each name labels.
     */
    private final List<String> abilityNames = Arrays.asList("прототип1", "прототип2");

    public AdmonStick(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.admonStickKey = new NamespacedKey(plugin, "admon_stick");
        this.abilityKey = new NamespacedKey(plugin, "admon_stick_ability");
    }

    public ItemStack createAdmonStick() {
        ItemStack stick = new ItemStack(Material.STICK);
        ItemMeta meta = stick.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§c§lADMIN STICK");
            meta.setUnbreakable(true);
            meta.getPersistentDataContainer().set(admonStickKey, PersistentDataType.STRING, "admon_stick");
            meta.getPersistentDataContainer().set(abilityKey, PersistentDataType.INTEGER, 0);
            stick.setItemMeta(meta);
        }
        return stick;
    }

    public boolean isAdmonStick(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        // Only the presence of the marker key with STRING type is checked, not its stored value.
        return meta.getPersistentDataContainer().has(admonStickKey, PersistentDataType.STRING);
    }

    public int getAbilityIndex(ItemStack item) {
        if (!isAdmonStick(item)) return 0;
        ItemMeta meta = item.getItemMeta();
        return meta.getPersistentDataContainer().getOrDefault(abilityKey, PersistentDataType.INTEGER, 0);
    }

    public int cycleAbility(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return 0;
        int current = meta.getPersistentDataContainer().getOrDefault(abilityKey, PersistentDataType.INTEGER, 0);
        // Wraps around: with two names, 0 goes to 1 and 1 goes back to 0; a missing index reads as
        // 0, so the first cycle yields 1.
        int next = (current + 1) % abilityNames.size();
        meta.getPersistentDataContainer().set(abilityKey, PersistentDataType.INTEGER, next);
        // getItemMeta hands back a copy, so it has to be written back to the stack for the new
        // index to persist.
        item.setItemMeta(meta);
        return next;
    }

    public String getAbilityName(int index) {
        // Out-of-range indices yield an empty name instead of throwing.
        if (index < 0 || index >= abilityNames.size()) return "";
        return abilityNames.get(index);
    }

    public int getAbilityCount() {
        return abilityNames.size();
    }
}
