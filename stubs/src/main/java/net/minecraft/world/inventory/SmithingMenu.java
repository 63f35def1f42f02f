// Stand-in for the host (Minecraft): smithing table, 0 template, 1 base, 2 addition, 3 result.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class SmithingMenu extends AbstractContainerMenu {
    public SmithingMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        for (int i = 0; i < 4; i++) addSlot(new Slot());
    }

    @Override protected int resultSlot() { return 3; }
    @Override protected int[] inputSlots() { return new int[] {0, 1, 2}; }
}
