/*
 * Builds the cannon item as an unbreakable crossbow marked with a string entry in its persistent
 * data container, and later recognises such items by checking only that this entry exists. The
 * remaining methods read the weapon's tuning values from the plugin config on every call. A
 * reloaded config therefore takes effect the next time any of them runs, and each method falls
 * back to a fixed default when its key is missing.
 */
package dev.demora.demoralegendaryweapons.weapons.fugucannon;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class FuguCannon {
    private final DemoraLegendaryWeapons plugin;
    /**
     * Key under which the item marker is stored; isFuguCannon tests only for the presence of this
     * key and never compares the stored value.
     */
    private final NamespacedKey fuguCannonKey;

    public FuguCannon(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.fuguCannonKey = new NamespacedKey(plugin, "fugu_cannon");
    }

    public ItemStack createFuguCannon() {
        ItemStack cannon = new ItemStack(Material.CROSSBOW);
        ItemMeta meta = cannon.getItemMeta();

        // Without meta, the plain crossbow is returned unmarked, and isFuguCannon will then report
        // false for it.
        if (meta != null) {
            String weaponName = plugin.getLanguageManager().getWeaponName("fugu_cannon");
            // An empty name from the language manager is replaced by a built-in display name
            // carrying formatting codes.
            if (weaponName.isEmpty()) {
                weaponName = "§e§lФуга Пушка";
            }
            meta.setDisplayName(weaponName);

            meta.setCustomModelData(2);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setUnbreakable(true);

            meta.getPersistentDataContainer().set(fuguCannonKey, PersistentDataType.STRING, "fugu_cannon");

            plugin.applyWeaponLore(meta, "fugu_cannon");

            cannon.setItemMeta(meta);
        }

        return cannon;
    }

    public boolean isFuguCannon(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        return meta.getPersistentDataContainer().has(fuguCannonKey, PersistentDataType.STRING);
    }

    /**
     * Seconds between accepted shots; the listener multiplies this by 1000 to compare it with
     * millisecond timestamps.
     */
    public int getCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.fugu_cannon.cooldown_seconds", 12);
    }

    public int getProjectileCount() {
        return plugin.getConfig().getInt("weapons.fugu_cannon.projectile_count", 3);
    }

    public double getFlightDistance() {
        return plugin.getConfig().getDouble("weapons.fugu_cannon.flight_distance", 12.0);
    }

    public double getFlightSpeed() {
        return plugin.getConfig().getDouble("weapons.fugu_cannon.flight_speed", 0.9);
    }

    public double getSpread() {
        return plugin.getConfig().getDouble("weapons.fugu_cannon.spread", 0.18);
    }

    public double getImpactDamage() {
        return plugin.getConfig().getDouble("weapons.fugu_cannon.impact_damage", 8.0);
    }

    public double getTouchRadius() {
        return plugin.getConfig().getDouble("weapons.fugu_cannon.touch_radius", 1.4);
    }

    public int getPoisonDurationSeconds() {
        return plugin.getConfig().getInt("weapons.fugu_cannon.poison_duration_seconds", 6);
    }

    public int getPoisonAmplifier() {
        return plugin.getConfig().getInt("weapons.fugu_cannon.poison_amplifier", 1);
    }

    public int getHitCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.fugu_cannon.hit_cooldown_seconds", 1);
    }

    public double getFishHealth() {
        return plugin.getConfig().getDouble("weapons.fugu_cannon.fish_health", 100.0);
    }

    /**
     * Total time a fish exists; the listener converts it to ticks at 20 per second, so the default
     * of 20 gives 400 ticks.
     */
    public int getLifetimeSeconds() {
        return plugin.getConfig().getInt("weapons.fugu_cannon.lifetime_seconds", 20);
    }
}
