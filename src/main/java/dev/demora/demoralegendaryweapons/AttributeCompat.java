/*
 * Looks up Bukkit Attribute constants by reflection, so the same code runs against APIs that name
 * them with a GENERIC_ prefix and APIs that drop it. Each constant is resolved once during class
 * initialization and kept in a static final field, which its getter returns.
 */
package dev.demora.demoralegendaryweapons;

import org.bukkit.attribute.Attribute;

public final class AttributeCompat {

    private static final Attribute ARMOR_ATTR = resolve("GENERIC_ARMOR", "ARMOR");
    private static final Attribute ATTACK_DAMAGE_ATTR = resolve("GENERIC_ATTACK_DAMAGE", "ATTACK_DAMAGE");
    private static final Attribute ATTACK_SPEED_ATTR = resolve("GENERIC_ATTACK_SPEED", "ATTACK_SPEED");
    private static final Attribute SCALE_ATTR = resolve("GENERIC_SCALE", "SCALE");
    private static final Attribute MOVEMENT_SPEED_ATTR = resolve("GENERIC_MOVEMENT_SPEED", "MOVEMENT_SPEED");
    private static final Attribute MAX_HEALTH_ATTR = resolve("GENERIC_MAX_HEALTH", "MAX_HEALTH");

    /**
     * Tries the prefixed name first, then the unprefixed one. Any reflection failure on the second
     * attempt yields null, so callers of the getters must handle a null Attribute.
     */
    private static Attribute resolve(String oldName, String newName) {
        try {
            return (Attribute) Attribute.class.getField(oldName).get(null);
        } catch (Throwable ignored) {
        }

        try {
            return (Attribute) Attribute.class.getField(newName).get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Attribute getArmor() {
        return ARMOR_ATTR;
    }

    public static Attribute getAttackDamage() {
        return ATTACK_DAMAGE_ATTR;
    }

    public static Attribute getAttackSpeed() {
        return ATTACK_SPEED_ATTR;
    }

    public static Attribute getScale() {
        return SCALE_ATTR;
    }

    public static Attribute getMovementSpeed() {
        return MOVEMENT_SPEED_ATTR;
    }

    public static Attribute getMaxHealth() {
        return MAX_HEALTH_ATTR;
    }
}
