// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.inventory.meta;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** What an item carries besides type and amount. */
public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    Component displayName();

    void displayName(Component displayName);

    /** The name as legacy § text, "" when none. */
    @Deprecated
    String getDisplayName();

    @Deprecated
    void setDisplayName(String name);

    boolean hasLore();

    List<Component> lore();

    void lore(List<? extends Component> lore);

    @Deprecated
    List<String> getLore();

    @Deprecated
    void setLore(List<String> lore);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    void addItemFlags(ItemFlag... flags);

    Set<ItemFlag> getItemFlags();

    boolean hasItemFlag(ItemFlag flag);

    boolean hasEnchant(Enchantment enchantment);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment enchantment);

    Collection<AttributeModifier> getAttributeModifiers(Attribute attribute);

    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
