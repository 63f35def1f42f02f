// Stand-in for the host (Minecraft): crafting table, 0 result and 1..9 grid.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class CraftingMenu extends AbstractContainerMenu {
    public CraftingMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        // No recipe fills the result, unlike Minecraft.
        for (int i = 0; i < 10; i++) addSlot(new Slot());
    }

    @Override protected int resultSlot() { return 0; }
    @Override protected int[] inputSlots() { return new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9}; }
}
