/*
 * Builds the legendary trident item and tracks per-player cooldowns for its throw and riptide
 * abilities. The item is a bow with custom model data 8 and a persistent string tag under the
 * plugin's "poseidon_trident" key, and isPoseidonTrident looks only for that tag. A cooldown is
 * started by setThrowCooldown or setRiptideCooldown, which record the current time in
 * milliseconds; isOn…Cooldown and getRemaining…Cooldown compare that time with a duration read
 * from the plugin config on every call. Damage values are read from the config the same way, each
 * with a built-in default.
 */
package dev.demora.demoralegendaryweapons.weapons.poseidontrident;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class PoseidonTrident {
    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey poseidonTridentKey;
    /**
     * Map each player id to the millisecond time of their last throw; riptideCooldowns does the
     * same for the riptide dash, so the two cooldowns run independently.
     */
    private final Map<UUID, Long> throwCooldowns;
    private final Map<UUID, Long> riptideCooldowns;

    public PoseidonTrident(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.poseidonTridentKey = new NamespacedKey(plugin, "poseidon_trident");
        this.throwCooldowns = new HashMap<>();
        this.riptideCooldowns = new HashMap<>();
    }

    public ItemStack createPoseidonTrident() {
        // A bow is used so that holding right-click can put the item in use; the listener cancels
        // the real arrow shot and acts when use stops.
        ItemStack trident = new ItemStack(Material.BOW);
        ItemMeta meta = trident.getItemMeta();

        if (meta != null) {
            String weaponName = plugin.getLanguageManager().getWeaponName("poseidon_trident");
            // An empty name from the language manager falls back to a built-in colored name.
            if (weaponName.isEmpty()) {
                weaponName = "§9§lТрезубец Посейдона";
            }
            meta.setDisplayName(weaponName);
            // The thrown display item uses the same model data 8, so it looks like the weapon in
            // flight.
            meta.setCustomModelData(8);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setUnbreakable(true);

            // The tag's presence is the only thing isPoseidonTrident checks; the stored value
            // itself is never read back.
            meta.getPersistentDataContainer().set(poseidonTridentKey, PersistentDataType.STRING, "poseidon_trident");

            plugin.applyWeaponLore(meta, "poseidon_trident");

            trident.setItemMeta(meta);
        }

        return trident;
    }

    public boolean isPoseidonTrident(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        // Renaming the item or changing its lore does not affect this check, since only the tag
        // key is tested.
        return meta.getPersistentDataContainer().has(poseidonTridentKey, PersistentDataType.STRING);
    }

    public boolean isOnThrowCooldown(UUID playerId) {
        // A player with no recorded use is never on cooldown.
        if (!throwCooldowns.containsKey(playerId)) {
            return false;
        }

        long lastUse = throwCooldowns.get(playerId);
        // The config value is in seconds; multiplying by 1000L gives a long in milliseconds, so
        // the default 10 becomes 10000 ms.
        long cooldownDuration = plugin.getConfig().getInt("weapons.poseidon_trident.throw_cooldown", 10) * 1000L;

        // Example: last use 4000 ms ago against 10000 ms gives true; 10000 ms or more gives false.
        return System.currentTimeMillis() - lastUse < cooldownDuration;
    }

    /**
     * Same rule as the throw cooldown, with its own map and a 15-second default.
     */
    public boolean isOnRiptideCooldown(UUID playerId) {
        if (!riptideCooldowns.containsKey(playerId)) {
            return false;
        }

        long lastUse = riptideCooldowns.get(playerId);
        long cooldownDuration = plugin.getConfig().getInt("weapons.poseidon_trident.riptide_cooldown", 15) * 1000L;

        return System.currentTimeMillis() - lastUse < cooldownDuration;
    }

    public void setThrowCooldown(UUID playerId) {
        throwCooldowns.put(playerId, System.currentTimeMillis());
    }

    public void setRiptideCooldown(UUID playerId) {
        riptideCooldowns.put(playerId, System.currentTimeMillis());
    }

    public long getRemainingThrowCooldown(UUID playerId) {
        if (!throwCooldowns.containsKey(playerId)) {
            return 0;
        }

        long lastUse = throwCooldowns.get(playerId);
        long cooldownDuration = plugin.getConfig().getInt("weapons.poseidon_trident.throw_cooldown", 10) * 1000L;
        // Negative once the cooldown has run out, which Math.max below turns into 0.
        long remaining = cooldownDuration - (System.currentTimeMillis() - lastUse);

        // Integer division truncates, so 9500 ms left reports 9 and anything under 1000 ms reports
        // 0.
        return Math.max(0, remaining / 1000);
    }

    public long getRemainingRiptideCooldown(UUID playerId) {
        if (!riptideCooldowns.containsKey(playerId)) {
            return 0;
        }

        long lastUse = riptideCooldowns.get(playerId);
        long cooldownDuration = plugin.getConfig().getInt("weapons.poseidon_trident.riptide_cooldown", 15) * 1000L;
        long remaining = cooldownDuration - (System.currentTimeMillis() - lastUse);

        return Math.max(0, remaining / 1000);
    }

    /**
     * Read from config on each call with a default of 12.0; the riptide and melee getters work the
     * same way.
     */
    public double getThrowDamage() {
        return plugin.getConfig().getDouble("weapons.poseidon_trident.throw_damage", 12.0);
    }

    public double getRiptideDamage() {
        return plugin.getConfig().getDouble("weapons.poseidon_trident.riptide_damage", 8.0);
    }

    public double getMeleeDamage() {
        return plugin.getConfig().getDouble("weapons.poseidon_trident.melee_damage", 11.0);
    }
}
