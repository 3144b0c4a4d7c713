// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Numbered slots, such as a chest's 27. Stacks are stored as copies and read back live, so changing
 * the amount of a stack read from a slot changes the slot, as on a server; a stack of air or amount 0
 * is an empty slot. Items are added to the first {@code storage} slots.
 */
public class StandInInventory implements Inventory {
    private final ItemStack[] slots;
    private final int storage;

    public StandInInventory(int size, int storage) {
        this.slots = new ItemStack[size];
        this.storage = storage;
    }

    @Override public int getSize() { return slots.length; }

    @Override public ItemStack getItem(int index) {
        ItemStack s = slots[index];
        if (s != null && (s.getType().isAir() || s.getAmount() <= 0)) slots[index] = s = null;
        return s;
    }

    @Override public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int amount = item.getAmount();
            int max = item.getMaxStackSize();
            for (int s = 0; s < storage && amount > 0; s++) {
                ItemStack in = getItem(s);
                if (in != null && in.isSimilar(item) && in.getAmount() < max) {
                    int n = Math.min(amount, max - in.getAmount());
                    in.setAmount(in.getAmount() + n);
                    amount -= n;
                }
            }
            for (int s = 0; s < storage && amount > 0; s++) {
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

    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), storage); }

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
}
