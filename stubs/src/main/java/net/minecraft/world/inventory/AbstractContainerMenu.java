// Stand-in for the host (Minecraft): a menu's slots, the cursor stack and the click rules.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    // PICKUP on the result slot with an empty cursor takes the result; PICKUP elsewhere swaps with the cursor.
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Only PICKUP acts, swapping whole stacks; Minecraft also merges like stacks and halves on
        // right-click.
        if (input != ContainerInput.PICKUP) return;
        Slot slot = getSlot(slotId);
        if (slotId != resultSlot()) {
            ItemStack held = carried;
            carried = slot.getItem();
            slot.set(held);
        } else if (carried.isEmpty() && slot.hasItem() && mayTake(player)) {
            carried = slot.getItem();
            slot.set(ItemStack.EMPTY);
            onTake(player);
        }
    }

    public void broadcastChanges() {}

    public boolean clickMenuButton(Player player, int id) { return false; }

    // The result slot, or -1 when the menu has none.
    protected int resultSlot() { return -1; }

    // The slots a take uses one item of each.
    protected int[] inputSlots() { return new int[0]; }

    protected boolean mayTake(Player player) { return true; }

    protected void onTake(Player player) {
        for (int i : inputSlots()) if (getSlot(i).hasItem()) getSlot(i).getItem().shrink(1);
    }
}
