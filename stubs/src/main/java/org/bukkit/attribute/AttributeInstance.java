// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.attribute;

import java.util.Collection;

/** An entity's value of one attribute: base value plus modifiers. */
public interface AttributeInstance {
    Attribute getAttribute();
    double getBaseValue();
    void setBaseValue(double value);
    Collection<AttributeModifier> getModifiers();
    void addModifier(AttributeModifier modifier);
    void removeModifier(AttributeModifier modifier);
    /** Base value with all modifiers applied. */
    double getValue();
    double getDefaultValue();
}
