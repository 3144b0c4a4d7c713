// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.attribute.Attribute;

/** An {@link Attribute} constant with the default base value entities start from. */
public record StandInAttribute(String name, double defaultValue) implements Attribute {
    @Override public String toString() { return name; }
}
