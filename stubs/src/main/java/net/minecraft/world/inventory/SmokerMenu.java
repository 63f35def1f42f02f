// Stand-in for the host (Minecraft): the smoker's menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class SmokerMenu extends AbstractFurnaceMenu {
    public SmokerMenu(int containerId, Inventory playerInventory) { super(containerId, playerInventory); }
}
