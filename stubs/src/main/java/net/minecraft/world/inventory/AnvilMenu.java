// Stand-in for the host (Minecraft): anvil, 0 left, 1 right, 2 result; taking it costs levels.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    private int cost;

    public AnvilMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        for (int i = 0; i < 3; i++) addSlot(new Slot());
    }

    public int getCost() { return cost; }
    public void setMaximumCost(int cost) { this.cost = cost; }

    @Override protected int resultSlot() { return 2; }

    @Override
    protected boolean mayTake(Player player) {
        return cost > 0 && (player.getAbilities().instabuild || player.experienceLevel >= cost);
    }

    @Override
    protected void onTake(Player player) {
        if (!player.getAbilities().instabuild) player.giveExperienceLevels(-cost);
        getSlot(0).set(ItemStack.EMPTY);
        // The right slot is always emptied in this stub, while Minecraft's anvil removes only the
        // counted repair material when a repair uses some.
        getSlot(1).set(ItemStack.EMPTY);
        cost = 0;
    }
}
