// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.entity;

/** Kinds of entity, each with its interface. */
public enum EntityType {
    ARROW(Arrow.class), BEE(Bee.class), BLOCK_DISPLAY(BlockDisplay.class), ENDER_DRAGON(EnderDragon.class),
    ENDERMAN(Enderman.class), FIREWORK_ROCKET(Firework.class), ITEM(Item.class), ITEM_DISPLAY(ItemDisplay.class),
    LIGHTNING_BOLT(LightningStrike.class), PLAYER(Player.class), PUFFERFISH(PufferFish.class),
    RAVAGER(Ravager.class), WARDEN(Warden.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }

    public boolean isAlive() { return LivingEntity.class.isAssignableFrom(entityClass); }
}
