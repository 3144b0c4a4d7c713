package dev.demora.demoralegendaryweapons.weapons.mjolnir;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds and recognises Mjolnir and reads its throw cooldown. The item is identified only by the
 * persistent-data key.
 */
public class Mjolnir {

    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey mjolnirKey;
    /**
     * Player id to the System.currentTimeMillis() of the last throw, kept in memory while the
     * plugin runs. No throw is part of this code yet, so nothing fills it and no one is on
     * cooldown.
     */
    private final Map<UUID, Long> throwCooldowns = new HashMap<>();

    public Mjolnir(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.mjolnirKey = new NamespacedKey(plugin, "mjolnir");
    }

    public ItemStack createMjolnir() {
        ItemStack hammer = new ItemStack(Material.MACE);
        ItemMeta meta = hammer.getItemMeta();

        // Without meta the plain mace is returned untagged, so isMjolnir reports false for it.
        if (meta != null) {
            String weaponName = plugin.getLanguageManager().getWeaponName("mjolnir");
            // An empty translation falls back to this name, in § colour codes.
            if (weaponName.isEmpty()) weaponName = "§9§lМьёльнир";
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(weaponName));
            meta.setCustomModelData(1);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setUnbreakable(true);
            meta.getPersistentDataContainer().set(mjolnirKey, PersistentDataType.BOOLEAN, true);
            plugin.applyWeaponLore(meta, "mjolnir");
            hammer.setItemMeta(meta);
        }

        return hammer;
    }

    public boolean isMjolnir(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(mjolnirKey, PersistentDataType.BOOLEAN);
    }

    public boolean isOnThrowCooldown(Player player) {
        return remainingThrowMillis(player) > 0;
    }

    /**
     * Whole seconds left, truncated like LichStaff's: with 12300 ms left it gives 12, and in the
     * last second it gives 0 while isOnThrowCooldown is still true.
     */
    public long getRemainingThrowCooldown(Player player) {
        return Math.max(0, remainingThrowMillis(player) / 1000);
    }

    private long remainingThrowMillis(Player player) {
        Long lastThrow = throwCooldowns.get(player.getUniqueId());
        if (lastThrow == null) return 0;
        long cooldown = plugin.getConfig().getInt("weapons.mjolnir.throw_cooldown_seconds", 10) * 1000L;
        return cooldown - (System.currentTimeMillis() - lastThrow);
    }
}
