// Stand-in for the host (Minecraft): a block type, its default state and what an item does on it.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class Block {
    private final BlockState defaultState;

    public Block(IntegerProperty... properties) {
        Map<IntegerProperty, Integer> values = new HashMap<>();
        for (IntegerProperty p : properties) values.put(p, p.min());
        defaultState = new BlockState(this, values);
    }

    public BlockState defaultBlockState() { return defaultState; }

    protected void useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {}

    /**
     * Unlike Minecraft, which spawns an item entity, this only records the stack in level.drops.
     */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!stack.isEmpty()) level.drops.add(stack);
    }

    // BlockState's base, nested here (as vanilla's BlockStateBase is) so it may call the protected useItemOn.
    public abstract static class StateBase {
        public abstract Block getBlock();

        public void useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            getBlock().useItemOn(stack, (BlockState) this, level, hit.getBlockPos(), player, hand, hit);
        }
    }
}
