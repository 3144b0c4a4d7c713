// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

/** Base value and modifiers of one attribute of one entity. */
public class StandInAttributeInstance implements AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private double base;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public StandInAttributeInstance(Attribute attribute, double base) {
        this.attribute = attribute; this.defaultValue = base; this.base = base;
    }

    @Override public Attribute getAttribute() { return attribute; }
    @Override public double getBaseValue() { return base; }
    @Override public void setBaseValue(double value) { base = value; }
    @Override public Collection<AttributeModifier> getModifiers() { return List.copyOf(modifiers); }
    @Override public double getDefaultValue() { return defaultValue; }

    @Override public void addModifier(AttributeModifier modifier) {
        for (AttributeModifier m : modifiers)
            if (m.getUniqueId().equals(modifier.getUniqueId())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.add(modifier);
    }

    @Override public void removeModifier(AttributeModifier modifier) { modifiers.removeIf(m -> m.getUniqueId().equals(modifier.getUniqueId())); }

    /** Additions first, then scalar additions on the base, then each multiplier, as the game orders them. */
    @Override public double getValue() {
        double v = base;
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) v += m.getAmount();
        double r = v;
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) r += v * m.getAmount();
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) r *= 1 + m.getAmount();
        // Unlike the game, the result is not clamped to the attribute's allowed range, so large
        // modifiers can give values the server would cap.
        return r;
    }
}
