// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player's 41 slots: 36 of storage, the armour and the off hand. */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private static final int BOOTS = 36, LEGS = 37, CHEST = 38, HEAD = 39, OFF_HAND = 40;

    private final Player holder;
    private int held;

    public StandInPlayerInventory(Player holder) {
        super(41, 36);
        this.holder = holder;
    }

    public Player getHolder() { return holder; }

    private ItemStack orAir(int index) {
        ItemStack s = getItem(index);
        return s != null ? s : new ItemStack(Material.AIR, 0);
    }

    @Override public ItemStack getItemInMainHand() { return orAir(held); }

    @Override public void setItemInMainHand(ItemStack item) { setItem(held, item); }

    @Override public ItemStack getItemInOffHand() { return orAir(OFF_HAND); }

    @Override public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    @Override public ItemStack getHelmet() { return getItem(HEAD); }

    @Override public void setHelmet(ItemStack helmet) { setItem(HEAD, helmet); }

    @Override public ItemStack getChestplate() { return getItem(CHEST); }

    @Override public void setChestplate(ItemStack chestplate) { setItem(CHEST, chestplate); }

    @Override public ItemStack getLeggings() { return getItem(LEGS); }

    @Override public void setLeggings(ItemStack leggings) { setItem(LEGS, leggings); }

    @Override public ItemStack getBoots() { return getItem(BOOTS); }

    @Override public void setBoots(ItemStack boots) { setItem(BOOTS, boots); }

    @Override public ItemStack[] getArmorContents() {
        return new ItemStack[] {getItem(BOOTS), getItem(LEGS), getItem(CHEST), getItem(HEAD)};
    }

    @Override public int getHeldItemSlot() { return held; }

    @Override public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        // Only the field changes here, while a server also sends the new selected slot to the
        // player's client.
        held = slot;
    }
}
