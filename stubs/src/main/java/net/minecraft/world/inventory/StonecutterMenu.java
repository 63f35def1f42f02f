// Stand-in for the host (Minecraft): stonecutter, 0 input, 1 result; each result uses one input item.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class StonecutterMenu extends AbstractContainerMenu {
    public StonecutterMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        for (int i = 0; i < 2; i++) addSlot(new Slot());
    }

    // QUICK_MOVE on the result: one result into the inventory per input item, while the input lasts.
    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (input != ContainerInput.QUICK_MOVE || slotId != 1) {
            super.clicked(slotId, button, input, player);
            return;
        }
        Slot in = getSlot(0), out = getSlot(1);
        if (!out.hasItem()) return;
        while (in.hasItem() && player.getInventory().add(out.getItem().copy())) in.getItem().shrink(1);
        if (!in.hasItem()) out.set(ItemStack.EMPTY);
    }

    @Override protected int resultSlot() { return 1; }
    @Override protected int[] inputSlots() { return new int[] {0}; }

    // The recipe stays while the input lasts: the result slot refills.
    @Override
    protected void onTake(Player player) {
        super.onTake(player);
        if (getSlot(0).hasItem()) getSlot(1).set(getCarried().copy());
    }
}
