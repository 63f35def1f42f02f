/*
 * Settles a hive harvest reported by the client. After checking distance, the held item and that
 * the target still counts as a hive, it replays the tap events from the seed into an outcome. A
 * PERFECT outcome skips vanilla, grants the harvest directly with extra output and resets the
 * honey level itself. Any other outcome hands control to the block's normal item use, and FAIL
 * then also forces the hive's occupants out. Every branch tells the player the outcome in an
 * overlay message.
 */
package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Bottling / honeycomb harvest. The server replays the tap sequence: a perfect
 *  run yields a double harvest, otherwise the vanilla interaction runs and a
 *  failed run also releases the bees. */
public record BeeResultPayload(long seed, BlockPos pos, boolean offHand, List<Integer> events)
        implements CustomPacketPayload {
    public static final Type<BeeResultPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("enchantrework", "bee_result"));

    public static final StreamCodec<ByteBuf, BeeResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, BeeResultPayload::seed,
            BlockPos.STREAM_CODEC, BeeResultPayload::pos,
            ByteBufCodecs.BOOL, BeeResultPayload::offHand,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(200)), BeeResultPayload::events,
            BeeResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BeeResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            ServerLevel level = player.level();
            BlockPos pos = payload.pos();
            // Squared distances are compared: 8 * 8 = 64, so the hive's centre must lie within 8
            // blocks of the player.
            if (player.distanceToSqr(Vec3.atCenterOf(pos)) > 8 * 8) return; // within interact range
            InteractionHand hand = payload.offHand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            ItemStack held = player.getItemInHand(hand);
            // Classification is re-run against the live block and the item now in the named hand,
            // so a report for a spot that no longer classifies as a hive does nothing.
            if (Stations.kind(level, pos, held) != Stations.Kind.HIVE) return;

            // The state is captured before any change, and both branches pass this same snapshot
            // on.
            BlockState state = level.getBlockState(pos);
            BeeLogic.Outcome out = BeeLogic.replay(payload.seed(), payload.events());

            if (out == BeeLogic.Outcome.PERFECT) {
                // A clean run gives extra combs or bottles and empties the hive's honey.
                if (held.is(Items.SHEARS)) {
                    // With shears, the vanilla comb drop runs first, then two more combs pop at
                    // the hive, so a perfect run yields the normal drop plus 2.
                    BeehiveBlock.dropHoneycomb(level, held, state, level.getBlockEntity(pos), player, pos);
                    Block.popResource(level, pos, new ItemStack(Items.HONEYCOMB, 2));
                    level.playSound(null, pos, SoundEvents.BEEHIVE_SHEAR, SoundSource.BLOCKS, 1f, 1f);
                } else {
                    // Any other held item is spent one at a time and replaced by two honey
                    // bottles, which go to the inventory rather than the ground.
                    held.shrink(1);
                    player.getInventory().placeItemBackInInventory(new ItemStack(Items.HONEY_BOTTLE, 2));
                    level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1f, 1f);
                }
                // This branch never calls the vanilla interaction, so the honey level is cleared
                // here. Flag 3 updates neighbours and notifies clients.
                level.setBlock(pos, state.setValue(BeehiveBlock.HONEY_LEVEL, 0), 3);
                Msgs.overlay(player, Component.translatable("message.enchantrework.bee.perfect"), true);
                return;
            }

            // Otherwise run the vanilla use of the held item on the hive.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
            // The hit is built at the block centre facing up, since the payload carries only the
            // position, not where the player aimed.
            state.useItemOn(held, level, player, hand, hit);

            if (out == BeeLogic.Outcome.FAIL) {
                BlockEntity be = level.getBlockEntity(pos);
                // The block entity is looked up again after the vanilla use, and the release runs
                // only if it is still a beehive.
                if (be instanceof BeehiveBlockEntity hive)
                    hive.emptyAllLivingFromHive(player, state, BeehiveBlockEntity.BeeReleaseStatus.EMERGENCY);
                Msgs.overlay(player, Component.translatable("message.enchantrework.bee.fail"), true);
            } else {
                Msgs.overlay(player, Component.translatable("message.enchantrework.bee.normal"), true);
            }
        });
    }
}
