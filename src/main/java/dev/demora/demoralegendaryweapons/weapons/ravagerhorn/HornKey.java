package dev.demora.demoralegendaryweapons.weapons.ravagerhorn;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * The persistent-data key whose BOOLEAN flag marks a ravager horn. Horns already handed out are
 * recognised only by this key, so renaming "ravager_horn" stops them matching.
 */
public final class HornKey {

    private final NamespacedKey key;

    public HornKey(Plugin plugin) {
        this.key = new NamespacedKey(plugin, "ravager_horn");
    }

    public NamespacedKey getKey() {
        return key;
    }

    /**
     * Called with whatever is in hand, so null and items without meta give false. Only the flag's
     * presence counts, not its value.
     */
    public boolean matches(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.BOOLEAN);
    }
}
