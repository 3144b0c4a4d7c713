// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player's 41 slots. Stacks are stored as copies and read back live, so changing the amount of a
 * stack read from a slot changes the slot, as on a server; a stack of air or amount 0 is an empty slot.
 */
public class StandInPlayerInventory implements PlayerInventory {
    private static final int STORAGE = 36, BOOTS = 36, LEGS = 37, CHEST = 38, HEAD = 39, OFF_HAND = 40;

    private final Player holder;
    private final ItemStack[] slots = new ItemStack[41];
    private int held;

    public StandInPlayerInventory(Player holder) { this.holder = holder; }

    public Player getHolder() { return holder; }

    @Override public int getSize() { return slots.length; }

    @Override public ItemStack getItem(int index) {
        ItemStack s = slots[index];
        if (s != null && (s.getType().isAir() || s.getAmount() <= 0)) slots[index] = s = null;
        return s;
    }

    @Override public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    private ItemStack orAir(int index) {
        ItemStack s = getItem(index);
        return s != null ? s : new ItemStack(Material.AIR, 0);
    }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int amount = item.getAmount();
            int max = item.getMaxStackSize();
            for (int s = 0; s < STORAGE && amount > 0; s++) {
                ItemStack in = getItem(s);
                if (in != null && in.isSimilar(item) && in.getAmount() < max) {
                    int n = Math.min(amount, max - in.getAmount());
                    in.setAmount(in.getAmount() + n);
                    amount -= n;
                }
            }
            for (int s = 0; s < STORAGE && amount > 0; s++) {
                if (getItem(s) == null) {
                    int n = Math.min(amount, max);
                    ItemStack put = item.clone();
                    put.setAmount(n);
                    slots[s] = put;
                    amount -= n;
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override public ItemStack[] getContents() {
        ItemStack[] c = new ItemStack[slots.length];
        for (int i = 0; i < c.length; i++) c[i] = getItem(i);
        return c;
    }

    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), STORAGE); }

    @Override public boolean contains(Material material) {
        return Arrays.stream(getContents()).anyMatch(s -> s != null && s.getType() == material);
    }

    @Override public boolean contains(ItemStack item) {
        return item != null && Arrays.stream(getContents()).anyMatch(item::equals);
    }

    @Override public void remove(Material material) {
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null && slots[i].getType() == material) slots[i] = null;
    }

    @Override public void remove(ItemStack item) {
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null && slots[i].equals(item)) slots[i] = null;
    }

    @Override public void clear() { Arrays.fill(slots, null); }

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
        held = slot;
    }
}
