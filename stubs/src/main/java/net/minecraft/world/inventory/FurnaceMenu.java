// Stand-in for the host (Minecraft): the furnace's menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class FurnaceMenu extends AbstractFurnaceMenu {
    public FurnaceMenu(int containerId, Inventory playerInventory) { super(containerId, playerInventory); }
}
