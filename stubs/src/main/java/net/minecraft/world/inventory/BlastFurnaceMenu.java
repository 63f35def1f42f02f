// Stand-in for the host (Minecraft): the blast furnace's menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class BlastFurnaceMenu extends AbstractFurnaceMenu {
    public BlastFurnaceMenu(int containerId, Inventory playerInventory) { super(containerId, playerInventory); }
}
