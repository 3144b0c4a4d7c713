// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.attribute;

import java.util.UUID;
import org.bukkit.inventory.EquipmentSlot;

/** A change to an attribute's value. */
public class AttributeModifier {
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlot slot;

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) { this(uuid, name, amount, operation, null); }

    /** @deprecated kept as the plug-in calls it */
    @Deprecated
    public AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlot slot) {
        // Unlike Bukkit, which rejects a null operation, this stub stores every argument as given,
        // nulls included.
        this.uuid = uuid; this.name = name; this.amount = amount; this.operation = operation; this.slot = slot;
    }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }
    public EquipmentSlot getSlot() { return slot; }

    @Override public boolean equals(Object o) {
        return o instanceof AttributeModifier m && m.uuid.equals(uuid) && m.name.equals(name) && m.amount == amount && m.operation == operation && m.slot == slot;
    }

    @Override public int hashCode() { return uuid.hashCode(); }
    @Override public String toString() { return "AttributeModifier{uuid=" + uuid + ", name=" + name + ", operation=" + operation + ", amount=" + amount + ", slot=" + slot + "}"; }

    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }
}
