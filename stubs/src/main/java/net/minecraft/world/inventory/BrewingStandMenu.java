// Stand-in for the host (Minecraft): brewing stand, 0..2 bottles, 3 ingredient, 4 fuel; no result slot.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class BrewingStandMenu extends AbstractContainerMenu {
    public BrewingStandMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        for (int i = 0; i < 5; i++) addSlot(new Slot());
    }
}
