// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.inventory;

/** Hot bar 0-8, storage 9-35, boots/leggings/chestplate/helmet 36-39, off-hand 40. */
public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);

    ItemStack getChestplate();

    void setChestplate(ItemStack chestplate);

    ItemStack getLeggings();

    void setLeggings(ItemStack leggings);

    ItemStack getBoots();

    void setBoots(ItemStack boots);

    ItemStack[] getArmorContents();

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);
}
