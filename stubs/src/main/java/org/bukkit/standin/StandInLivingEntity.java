// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A living entity: health through the MAX_HEALTH attribute, damage with events, death, potion effects. */
public abstract class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private final Map<Attribute, StandInAttributeInstance> attributes = new HashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final double attackDamage;
    private double health;
    private boolean dead, ai = true, removeWhenFarAway = true;
    private int air = 300, noDamageTicks;
    private Entity lastDamager;

    protected StandInLivingEntity(StandInWorld world, Location location, EntityType type, double width, double height, double maxHealth, double attackDamage) {
        super(world, location, type, width, height);
        this.attackDamage = attackDamage;
        attributes.put(Attribute.MAX_HEALTH, new StandInAttributeInstance(Attribute.MAX_HEALTH, maxHealth));
        health = maxHealth;
    }

    @Override protected void tick() {
        super.tick();
        if (noDamageTicks > 0) noDamageTicks--;
        for (Iterator<Map.Entry<PotionEffectType, PotionEffect>> it = effects.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<PotionEffectType, PotionEffect> e = it.next();
            int d = e.getValue().getDuration();
            if (d == PotionEffect.INFINITE_DURATION) continue;
            if (d <= 1) it.remove();
            else e.setValue(e.getValue().withDuration(d - 1));
        }
    }

    /**
     * Any attribute is created on first ask, using this entity's attack damage for ATTACK_DAMAGE
     * and the attribute's default otherwise. The server instead returns null for an attribute the
     * entity type does not have.
     */
    @Override public AttributeInstance getAttribute(Attribute attribute) {
        if (attribute == null) throw new IllegalArgumentException("attribute");
        return attributes.computeIfAbsent(attribute, a -> new StandInAttributeInstance(a,
                a == Attribute.ATTACK_DAMAGE ? attackDamage : ((StandInAttribute) a).defaultValue()));
    }

    @Override public double getMaxHealth() { return getAttribute(Attribute.MAX_HEALTH).getValue(); }
    @Override public double getHealth() { return Math.min(health, getMaxHealth()); }

    /** Setting 0 kills the entity. */
    @Override public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + getMaxHealth());
        this.health = health;
        if (health == 0) die();
    }

    @Override public boolean isDead() { return dead || super.isDead(); }

    @Override public void damage(double amount) { hurt(new EntityDamageEvent(this, DamageCause.CUSTOM, amount)); }

    @Override public void damage(double amount, Entity source) {
        if (source == null) { damage(amount); return; }
        DamageCause cause = source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK;
        hurt(new EntityDamageByEntityEvent(source, this, cause, amount));
    }

    /** Melee-attacks with this entity's ATTACK_DAMAGE value. */
    @Override public void attack(Entity target) {
        if (target instanceof LivingEntity le) le.damage(getAttribute(Attribute.ATTACK_DAMAGE).getValue(), this);
    }

    /**
     * Fires the damage event and, unless it is cancelled, lowers health by its damage, dying at 0.
     * Invulnerable, dead or removed entities take none.
     * @return whether damage was dealt
     */
    public boolean hurt(EntityDamageEvent event) {
        // No-damage ticks are neither checked nor set here, so back-to-back hits each land in
        // full. In the game, a hit during the invulnerability window after another does less or
        // nothing.
        if (!isValid() || isInvulnerable()) return false;
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        if (event instanceof EntityDamageByEntityEvent by) lastDamager = by.getDamager();
        health = Math.max(0, getHealth() - event.getDamage());
        if (health == 0) die();
        return true;
    }

    /** Who last dealt damage through an entity damage event, or null. */
    public Entity getLastDamager() { return lastDamager; }

    /** Marks the entity dead and fires EntityDeathEvent with no drops. */
    protected void die() {
        if (dead) return;
        health = 0;
        dead = true;
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this, new ArrayList<>()));
        eject();
        leaveVehicle();
    }

    @Override public double getEyeHeight() { return getHeight() * 0.85; }
    @Override public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }
    @Override public int getRemainingAir() { return air; }
    @Override public void setRemainingAir(int ticks) { air = Math.min(ticks, getMaximumAir()); }
    @Override public int getMaximumAir() { return 300; }
    @Override public int getNoDamageTicks() { return noDamageTicks; }
    @Override public void setNoDamageTicks(int ticks) { noDamageTicks = ticks; }
    @Override public boolean hasAI() { return ai; }
    @Override public void setAI(boolean ai) { this.ai = ai; }
    @Override public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    @Override public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
    /**
     * These three do nothing here; on a server they swing the arm and start or stop using the item
     * in hand.
     */
    @Override public void swingMainHand() { }
    @Override public void startUsingItem(EquipmentSlot hand) { }
    @Override public void clearActiveItem() { }

    /** Merges as the game does: a higher amplifier, or the same one lasting longer, replaces the current effect. */
    @Override public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        // A weaker effect that outlasts the current one is dropped here, whereas the game keeps it
        // hidden and resumes it when the stronger one runs out.
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || (effect.getAmplifier() == old.getAmplifier() && old.getDuration() != PotionEffect.INFINITE_DURATION
                    && (effect.getDuration() == PotionEffect.INFINITE_DURATION || effect.getDuration() > old.getDuration())))
            effects.put(effect.getType(), effect);
        return true;
    }

    @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    @Override public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
}
