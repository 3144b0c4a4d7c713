// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/** An entity with health, attributes and potion effects. */
public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    void setHealth(double health);
    /** @deprecated use the MAX_HEALTH attribute */
    @Deprecated double getMaxHealth();
    void damage(double amount);
    void damage(double amount, Entity source);
    /** Melee-attacks the target with this entity's attack damage. */
    void attack(Entity target);
    AttributeInstance getAttribute(Attribute attribute);

    double getEyeHeight();
    Location getEyeLocation();
    int getRemainingAir();
    void setRemainingAir(int ticks);
    int getMaximumAir();
    int getNoDamageTicks();
    void setNoDamageTicks(int ticks);
    boolean hasAI();
    void setAI(boolean ai);
    boolean getRemoveWhenFarAway();
    void setRemoveWhenFarAway(boolean remove);
    void swingMainHand();
    void startUsingItem(EquipmentSlot hand);
    void clearActiveItem();

    boolean addPotionEffect(PotionEffect effect);
    boolean hasPotionEffect(PotionEffectType type);
    PotionEffect getPotionEffect(PotionEffectType type);
    void removePotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();
}
