// Stand-in for the host (Minecraft): the player's 36 inventory slots (slot 0 is the selected one).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public class Inventory {
    public final Player player;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));

    public Inventory(Player player) { this.player = player; }

    /**
     * Only the 36 main slots count here; Minecraft's inventory also includes armour and offhand
     * slots.
     */
    public int getContainerSize() { return items.size(); }
    public ItemStack getItem(int slot) { return items.get(slot); }
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    /**
     * This is always slot 0 here, where Minecraft returns the currently selected hotbar slot.
     */
    public ItemStack getSelectedItem() { return items.get(0); }

    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (ItemStack s : items) {
            if (stack.isEmpty()) break;
            if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, stack)) continue;
            int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
            if (n > 0) {
                s.grow(n);
                stack.shrink(n);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++)
            if (items.get(i).isEmpty()) items.set(i, stack.split(stack.getMaxStackSize()));
        return stack.getCount() < before;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        Vec3 p = player.position();
        Block.popResource(player.level(), new BlockPos((int) Math.floor(p.x), (int) Math.floor(p.y), (int) Math.floor(p.z)), stack);
    }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : items) if (!s.isEmpty() && s.is(item)) n += s.getCount();
        return n;
    }
}
