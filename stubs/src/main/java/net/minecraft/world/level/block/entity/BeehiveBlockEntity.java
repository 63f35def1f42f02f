// Stand-in for the host (Minecraft): a hive's bees, as a count of those inside.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlockEntity extends BlockEntity {
    public enum BeeReleaseStatus { HONEY_DELIVERED, BEE_RELEASED, EMERGENCY }

    private int occupants;

    public BeehiveBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public int getOccupantCount() { return occupants; }

    public void addOccupant() { occupants++; }

    /**
     * Only zeroes the count, ignoring player and status, which Minecraft uses.
     */
    public void emptyAllLivingFromHive(Player player, BlockState state, BeeReleaseStatus status) { occupants = 0; }
}
