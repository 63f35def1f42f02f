// Stand-in for the host (Minecraft): a hive whose full honey is harvested with shears or a glass bottle.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class BeehiveBlock extends Block {
    public static final IntegerProperty HONEY_LEVEL = IntegerProperty.create("honey_level", 0, 5);

    public BeehiveBlock() { super(HONEY_LEVEL); }

    public static void dropHoneycomb(ServerLevel level, ItemStack tool, BlockState state, BlockEntity blockEntity,
            Player player, BlockPos pos) {
        popResource(level, pos, new ItemStack(Items.HONEYCOMB, 3));
    }

    @Override
    protected void useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (state.getValue(HONEY_LEVEL) < 5) return;
        // Shears lose no durability and no bees are angered in this stub; Minecraft damages the
        // shears by one and angers the bees unless the hive is smoked.
        if (stack.is(Items.SHEARS)) {
            if (level instanceof ServerLevel server) dropHoneycomb(server, stack, state, level.getBlockEntity(pos), player, pos);
        } else if (stack.is(Items.GLASS_BOTTLE)) {
            stack.shrink(1);
            player.getInventory().placeItemBackInInventory(new ItemStack(Items.HONEY_BOTTLE));
        } else {
            return;
        }
        level.setBlock(pos, state.setValue(HONEY_LEVEL, 0), 3);
    }
}
