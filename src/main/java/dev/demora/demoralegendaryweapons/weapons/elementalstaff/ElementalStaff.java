/*
 * Builds the elemental staff item, recognises it later by a string marker in its persistent data,
 * and keeps the chosen element as an index that cycles through five names. The same index selects
 * a colour from elementColors and a name from elementNames, so both lists must stay the same
 * length and order. All tuning values are read from the plugin config on each call, with a default
 * for any key that is absent.
 */
package dev.demora.demoralegendaryweapons.weapons.elementalstaff;

import dev.demora.demoralegendaryweapons.DemoraLegendaryWeapons;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ElementalStaff {
    private final DemoraLegendaryWeapons plugin;
    private final NamespacedKey staffKey;
    private final NamespacedKey elementKey;
    /**
     * Index order is the element order: the stored index 0 is the first entry, and cycling walks
     * this list from start to end.
     */
    private final List<String> elementNames = Arrays.asList(
            "Стихия воды",
            "Стихия яда",
            "Стихия хаоса",
            "Стихия огня",
            "Стихия тьмы"
    );
    /**
     * Legacy section-sign colour codes, matched to elementNames by index.
     */
    private final List<String> elementColors = Arrays.asList(
            "§9",
            "§a",
            "§c",
            "§e",
            "§5"
    );
    /**
     * Holds five values, one for each element name. It is returned as-is by getSphereModelData.
     */
    private final int[] sphereModelData = {22, 23, 24, 25, 26};

    public ElementalStaff(DemoraLegendaryWeapons plugin) {
        this.plugin = plugin;
        this.staffKey = new NamespacedKey(plugin, "elemental_staff");
        this.elementKey = new NamespacedKey(plugin, "elemental_staff_element");
    }

    public ItemStack createElementalStaff() {
        // If the meta is null, a plain stone axe comes back with no markers, so isElementalStaff
        // will then report false for it.
        ItemStack staff = new ItemStack(Material.STONE_AXE);
        ItemMeta meta = staff.getItemMeta();

        if (meta != null) {
            meta.setDisplayName("§c§lПосох стихий");
            meta.setCustomModelData(7);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setUnbreakable(true);

            meta.getPersistentDataContainer().set(staffKey, PersistentDataType.STRING, "elemental_staff");
            // A new staff always starts on element 0, the first name in elementNames.
            meta.getPersistentDataContainer().set(elementKey, PersistentDataType.INTEGER, 0);

            staff.setItemMeta(meta);
        }

        return staff;
    }

    public boolean isElementalStaff(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        // Only the presence of a STRING under staffKey counts; the stored value itself is never
        // compared.
        return meta.getPersistentDataContainer().has(staffKey, PersistentDataType.STRING);
    }

    public int getElementIndex(ItemStack item) {
        // Returns 0 both for items that are not staffs and for staffs on the first element, so
        // callers cannot tell the two apart from the result alone.
        if (!isElementalStaff(item)) {
            return 0;
        }

        ItemMeta meta = item.getItemMeta();
        // A staff that has no element entry also reads as 0. The stored value is not range-checked
        // here, so pass it through getElementName or isImplemented before using it as an index.
        return meta.getPersistentDataContainer().getOrDefault(elementKey, PersistentDataType.INTEGER, 0);
    }

    /**
     * Does not check isElementalStaff, so it works on any item that has meta and writes the
     * element key onto it.
     */
    public int cycleElement(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return 0;
        }

        int current = meta.getPersistentDataContainer().getOrDefault(elementKey, PersistentDataType.INTEGER, 0);
        // Wraps around the list length: with five elements, 4 becomes (4+1)%5 = 0, and 2 becomes
        // 3.
        int next = (current + 1) % elementNames.size();

        meta.getPersistentDataContainer().set(elementKey, PersistentDataType.INTEGER, next);
        // The meta is a working copy, so the new index is lost unless it is written back to the
        // item here.
        item.setItemMeta(meta);

        return next;
    }

    public String getElementName(int index) {
        if (index < 0 || index >= elementNames.size()) {
            // An out-of-range index yields an empty string rather than an exception.
            return "";
        }

        // The colour code must come before §l, because a legacy colour code resets formatting;
        // index 2 gives elementColors[2] + "§l" + elementNames[2].
        return elementColors.get(index) + "§l" + elementNames.get(index);
    }

    public int getElementCount() {
        return elementNames.size();
    }

    public int[] getSphereModelData() {
        return sphereModelData;
    }

    public boolean isImplemented(int index) {
        // True for every index that getElementName accepts, which is 0 to 4 with the current list.
        return index >= 0 && index < elementNames.size();
    }

    /**
     * Cooldowns are in whole seconds as configured; no conversion to ticks is done here.
     */
    public int getThrowCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.elemental_staff.throw_cooldown_seconds", 30);
    }

    public int getSwitchCooldownSeconds() {
        return plugin.getConfig().getInt("weapons.elemental_staff.switch_cooldown_seconds", 5);
    }

    /**
     * Chaos, darkness, water, poison and fire each have their own sub-section under
     * weapons.elemental_staff in the config.
     */
    public double getChaosRadius() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.chaos.radius", 4.0);
    }

    public double getChaosDamage() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.chaos.damage", 15.0);
    }

    public double getProjectileSpeed() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.projectile_speed", 1.2);
    }

    public double getDarknessRadius() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.darkness.radius", 3.0);
    }

    public double getDarknessDamage() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.darkness.damage", 10.0);
    }

    public int getDarknessBlindnessSeconds() {
        return plugin.getConfig().getInt("weapons.elemental_staff.darkness.blindness_seconds", 5);
    }

    public int getDarknessWitherSeconds() {
        return plugin.getConfig().getInt("weapons.elemental_staff.darkness.wither_seconds", 7);
    }

    /**
     * Column height and width are integers, unlike the radius settings of the other elements,
     * which are doubles.
     */
    public int getWaterColumnHeight() {
        return plugin.getConfig().getInt("weapons.elemental_staff.water.column_height", 6);
    }

    public int getWaterColumnWidth() {
        return plugin.getConfig().getInt("weapons.elemental_staff.water.column_width", 3);
    }

    public double getWaterLaunchPower() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.water.launch_power", 1.2);
    }

    public int getWaterDrowningSeconds() {
        return plugin.getConfig().getInt("weapons.elemental_staff.water.drowning_seconds", 5);
    }

    public double getWaterDrowningDamage() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.water.drowning_damage", 2.0);
    }

    public double getPoisonRadius() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.poison.radius", 2.0);
    }

    public int getPoisonCloudSeconds() {
        return plugin.getConfig().getInt("weapons.elemental_staff.poison.cloud_seconds", 6);
    }

    public int getPoisonEffectSeconds() {
        return plugin.getConfig().getInt("weapons.elemental_staff.poison.poison_seconds", 6);
    }

    public int getPoisonAmplifier() {
        return plugin.getConfig().getInt("weapons.elemental_staff.poison.poison_amplifier", 1);
    }

    public double getPoisonImpactDamage() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.poison.impact_damage", 4.0);
    }

    public double getFireRadius() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.fire.radius", 3.0);
    }

    public double getFireDamage() {
        return plugin.getConfig().getDouble("weapons.elemental_staff.fire.damage", 8.0);
    }

    public int getFireBurnSeconds() {
        return plugin.getConfig().getInt("weapons.elemental_staff.fire.burn_seconds", 6);
    }

    public int getFireBlockLifetimeSeconds() {
        return plugin.getConfig().getInt("weapons.elemental_staff.fire.fire_block_lifetime_seconds", 8);
    }

    /**
     * Fire block placement is on unless the config sets it to false.
     */
    public boolean isFireBlocksEnabled() {
        return plugin.getConfig().getBoolean("weapons.elemental_staff.fire.place_fire_blocks", true);
    }
}
