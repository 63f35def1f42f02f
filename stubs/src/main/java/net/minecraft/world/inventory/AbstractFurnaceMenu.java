// Stand-in for the host (Minecraft): furnace-like menus, 0 input, 1 fuel, 2 result (taken as is).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    protected AbstractFurnaceMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        // No player inventory slots, unlike Minecraft.
        for (int i = 0; i < 3; i++) addSlot(new Slot());
    }

    @Override protected int resultSlot() { return 2; }
}
