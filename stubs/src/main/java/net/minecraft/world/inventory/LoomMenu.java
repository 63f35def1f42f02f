// Stand-in for the host (Minecraft): loom, 0 banner, 1 dye, 2 pattern, 3 result.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class LoomMenu extends AbstractContainerMenu {
    public LoomMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        for (int i = 0; i < 4; i++) addSlot(new Slot());
    }

    @Override protected int resultSlot() { return 3; }
    // The banner and the dye are used; the pattern stays, as in vanilla.
    @Override protected int[] inputSlots() { return new int[] {0, 1}; }
}
