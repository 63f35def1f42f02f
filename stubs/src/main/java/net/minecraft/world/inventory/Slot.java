// Stand-in for the host (Minecraft): one slot of a menu, holding its own stack.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    public int index;
    private ItemStack item = ItemStack.EMPTY;

    public ItemStack getItem() { return item; }
    public void set(ItemStack stack) { item = stack; }
    public boolean hasItem() { return !item.isEmpty(); }
}
