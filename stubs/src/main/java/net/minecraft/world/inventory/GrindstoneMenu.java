// Stand-in for the host (Minecraft): grindstone, 0 and 1 inputs, 2 result; taking it clears both inputs.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class GrindstoneMenu extends AbstractContainerMenu {
    public GrindstoneMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        for (int i = 0; i < 3; i++) addSlot(new Slot());
    }

    @Override protected int resultSlot() { return 2; }

    @Override
    protected void onTake(Player player) {
        // No experience is dropped, unlike Minecraft.
        getSlot(0).set(ItemStack.EMPTY);
        getSlot(1).set(ItemStack.EMPTY);
    }
}
