// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/** The one meta kind of the stand-in; names and lore are kept as components. */
public class StandInItemMeta implements ItemMeta {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private boolean unbreakable;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private LinkedHashMap<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();
    private StandInPersistentDataContainer pdc = new StandInPersistentDataContainer();

    @Override public boolean hasDisplayName() { return displayName != null; }

    @Override public Component displayName() { return displayName; }

    @Override public void displayName(Component displayName) { this.displayName = displayName; }

    @Override public String getDisplayName() { return displayName == null ? "" : LEGACY.serialize(displayName); }

    @Override public void setDisplayName(String name) {
        this.displayName = name == null || name.isEmpty() ? null : LEGACY.deserialize(name);
    }

    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore.stream().map(LEGACY::serialize).toList());
    }

    @Override public void setLore(List<String> lore) {
        lore(lore == null ? null : lore.stream().map(l -> (Component) LEGACY.deserialize(l)).toList());
    }

    @Override public boolean hasCustomModelData() { return customModelData != null; }

    @Override public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("No custom model data");
        return customModelData;
    }

    @Override public void setCustomModelData(Integer data) { this.customModelData = data; }

    @Override public boolean isUnbreakable() { return unbreakable; }

    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

    @Override public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    @Override public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags); }

    @Override public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }

    @Override public boolean hasEnchant(Enchantment enchantment) { return enchants.containsKey(enchantment); }

    /**
     * The ignoreLevelRestriction flag is ignored here, so any level is stored and counts as a
     * change when it differs. Bukkit's meta instead returns false and stores nothing for a level
     * outside the enchantment's start-to-max range unless the flag is true.
     */
    @Override public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    @Override public boolean removeEnchant(Enchantment enchantment) { return enchants.remove(enchantment) != null; }

    /** The modifiers for the attribute, or {@code null} when it has none (as Bukkit does). */
    @Override public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        List<AttributeModifier> list = modifiers.get(attribute);
        return list == null ? null : List.copyOf(list);
    }

    @Override public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        Objects.requireNonNull(attribute, "attribute");
        List<AttributeModifier> list = modifiers.computeIfAbsent(attribute, a -> new ArrayList<>());
        if (list.contains(modifier)) throw new IllegalArgumentException("Modifier is already applied");
        return list.add(modifier);
    }

    @Override public StandInPersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override public StandInItemMeta clone() {
        try {
            StandInItemMeta c = (StandInItemMeta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.flags = EnumSet.copyOf(flags);
            c.enchants = new LinkedHashMap<>(enchants);
            c.modifiers = new LinkedHashMap<>();
            modifiers.forEach((a, l) -> c.modifiers.put(a, new ArrayList<>(l)));
            c.pdc = pdc.copy();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData)
                && unbreakable == m.unbreakable && flags.equals(m.flags) && enchants.equals(m.enchants)
                && modifiers.equals(m.modifiers) && pdc.equals(m.pdc);
    }

    @Override public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, unbreakable, flags, enchants, modifiers, pdc);
    }

    @Override public String toString() {
        return "ItemMeta{name=" + getDisplayName() + ", lore=" + getLore() + ", model=" + customModelData
                + ", pdc=" + pdc + "}";
    }
}
