// Stand-in for the host (Minecraft): the menu a player has open when no other is (no slots here).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(int containerId, Inventory playerInventory) { super(containerId); }
}
