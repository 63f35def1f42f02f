/*
 * Applies a stirring result to a cauldron on the server. After the same distance, hand and station
 * checks as the other block handlers, it scores events and samples into one quality value q. That
 * value drives three separate effects. A q of at least 0.15 lets PotionLogic boost the held stack,
 * and a q below 0.9 lowers the cauldron by one level. The overlay reports the boost's duration
 * percentage and whether the stir counted as perfect.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cauldron: stirring. The server scores the stir events and samples; a decent
 *  score boosts the held potion, and anything short of perfect uses up one
 *  level of the cauldron. */
public record CauldronResultPayload(long seed, BlockPos pos, boolean offHand,
        List<Integer> events, List<Integer> samples) implements CustomPacketPayload {
    public static final Type<CauldronResultPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("enchantrework", "cauldron_result"));

    public static final StreamCodec<ByteBuf, CauldronResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, CauldronResultPayload::seed,
            BlockPos.STREAM_CODEC, CauldronResultPayload::pos,
            ByteBufCodecs.BOOL, CauldronResultPayload::offHand,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(200)), CauldronResultPayload::events,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), CauldronResultPayload::samples,
            CauldronResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CauldronResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            ServerLevel level = player.level();
            BlockPos pos = payload.pos();
            // Squared distance check: the cauldron's centre must be within 8 blocks (64 when
            // squared).
            if (player.distanceToSqr(Vec3.atCenterOf(pos)) > 8 * 8) return;
            InteractionHand hand = payload.offHand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            ItemStack held = player.getItemInHand(hand);
            // The check uses the item in the hand named by the payload, the same stack that
            // PotionLogic later boosts.
            if (Stations.kind(level, pos, held) != Stations.Kind.CAULDRON) return;

            double q = CauldronLogic.score(payload.seed(), payload.events(), payload.samples());
            // Too poor a stir gives no boost
            PotionLogic.Result r = q >= 0.15 ? PotionLogic.applyBoost(held, q, 0.0) : null;

            // The same 0.9 line sets the perfect flag in the message. A stir scoring exactly 0.9
            // keeps its level and shows as perfect, while 0.89 costs a level and does not.
            if (q < 0.9) {
                // An imperfect stir uses up one level of the cauldron.
                BlockState cs = level.getBlockState(pos);
                // The state is read fresh just before lowering, so the current fill level is the
                // one reduced.
                LayeredCauldronBlock.lowerFillLevel(cs, level, pos);
            }

            level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1f, 1f);
            Msgs.overlay(player, Component.translatable("message.enchantrework.cauldron",
                    r == null ? 0 : r.durPct(), q >= 0.9 ? 1 : 0), true);
        });
    }
}
