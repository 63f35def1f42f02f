/*
 * Settles a composter minigame on the server. Once the player is within reach and Stations
 * confirms a composter for the block and the main-hand item, the presses are scored against the
 * pattern rebuilt from the seed. The composter is then reset to level 0, and bone meal is dropped
 * above it in an amount set by the score. A sound plays and an overlay shows the count.
 */
package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Composter: the server scores the presses against the seeded pattern, empties
 *  the composter and pops out bone meal scaled by the score. */
public record CompostResultPayload(long seed, BlockPos pos, List<Integer> presses)
        implements CustomPacketPayload {
    public static final Type<CompostResultPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("enchantrework", "compost_result"));

    public static final StreamCodec<ByteBuf, CompostResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, CompostResultPayload::seed,
            BlockPos.STREAM_CODEC, CompostResultPayload::pos,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(80)), CompostResultPayload::presses,
            CompostResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CompostResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            ServerLevel level = player.level();
            BlockPos pos = payload.pos();
            // The composter's centre must be within 8 blocks, compared as squared distance against
            // 64.
            if (player.distanceToSqr(Vec3.atCenterOf(pos)) > 8 * 8) return;
            // Only the main hand is checked, because this payload carries no hand flag.
            if (Stations.kind(level, pos, player.getMainHandItem()) != Stations.Kind.COMPOSTER) return;

            double q = CompostLogic.score(CompostLogic.pattern(payload.seed()), payload.presses());
            // One bone meal always; a score of at least 0.2 adds up to three more.
            int n = 1 + (q < 0.2 ? 0 : BalanceLogic.roundedRandom(q * 3, player.getRandom()));
            BlockState state = level.getBlockState(pos);
            // Flag 3 updates neighbours and notifies clients, so the emptied composter shows at
            // once.
            level.setBlock(pos, state.setValue(ComposterBlock.LEVEL, 0), 3);
            // The stack spawns in the space above the composter rather than inside its block.
            Block.popResource(level, pos.above(), new ItemStack(Items.BONE_MEAL, n));
            level.playSound(null, pos, SoundEvents.COMPOSTER_EMPTY, SoundSource.BLOCKS, 1f, 1f);
            Msgs.overlay(player, Component.translatable("message.enchantrework.compost", n), true);
        });
    }
}
