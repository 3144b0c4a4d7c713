// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.attribute;

import org.bukkit.standin.StandInAttribute;

/** An attribute of living entities; constants are public static fields, as in Paper 1.21.4. */
public interface Attribute {
    Attribute ARMOR = new StandInAttribute("ARMOR", 0);
    Attribute ATTACK_DAMAGE = new StandInAttribute("ATTACK_DAMAGE", 2);
    Attribute ATTACK_SPEED = new StandInAttribute("ATTACK_SPEED", 4);
    Attribute MAX_HEALTH = new StandInAttribute("MAX_HEALTH", 20);
    Attribute MOVEMENT_SPEED = new StandInAttribute("MOVEMENT_SPEED", 0.7);
    Attribute SCALE = new StandInAttribute("SCALE", 1);

    String name();
}
