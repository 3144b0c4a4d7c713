// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package io.papermc.paper.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.entity.EntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A cancellable event carrying the entity loading a crossbow, that crossbow and its hand; item
 * consumption starts enabled.
 */
public class EntityLoadCrossbowEvent extends EntityEvent implements Cancellable {
    private final ItemStack crossbow;
    private final EquipmentSlot hand;
    private boolean consumeItem = true;
    private boolean cancelled;

    public EntityLoadCrossbowEvent(LivingEntity entity, ItemStack crossbow, EquipmentSlot hand) {
        super(entity);
        this.crossbow = crossbow;
        this.hand = hand;
    }

    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }

    public ItemStack getCrossbow() { return crossbow; }

    public EquipmentSlot getHand() { return hand; }

    public boolean shouldConsumeItem() { return consumeItem; }

    public void setConsumeItem(boolean consume) { this.consumeItem = consume; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
