/*
 * Runs on the main thread and needs an open loom, an empty cursor and an output in slot 3. It
 * scores the presses, picks up the output, and rewards by quality: a perfect score adds one item,
 * and 0.8 or more returns one dye.
 */
package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.LoomMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cliente → servidor: sequência de pontos da mini-fase de bordado.
 *  O servidor recomputa a qualidade, pega o resultado do slot 3 e aplica os efeitos. */
public record LoomResultPayload(long seed, List<Integer> presses) implements CustomPacketPayload {

    public static final Type<LoomResultPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("enchantrework", "loom_result"));

    /**
     * Decoding accepts at most 16 press times.
     */
    public static final StreamCodec<ByteBuf, LoomResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG,
            LoomResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(16)),
            LoomResultPayload::presses,
            LoomResultPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(LoomResultPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;
            if (!(sp.containerMenu instanceof LoomMenu menu)) return;
            // Só pega o resultado com o cursor vazio e um resultado presente.
            if (!menu.getCarried().isEmpty()) return;
            if (menu.getSlot(3).getItem().isEmpty()) return;

            double q = LoomLogic.score(p.seed(), p.presses());
            // The dye in slot 1 is copied before the pickup, because taking the result uses it up;
            // this copy is what gets refunded.
            ItemStack dye = menu.getSlot(1).getItem().copy();
            menu.clicked(3, 0, ContainerInput.PICKUP, sp); // servidor materializa o resultado
            ItemStack carried = menu.getCarried();
            // If the pickup left nothing on the cursor, only a resync is sent.
            if (carried.isEmpty()) { menu.broadcastChanges(); return; }

            // A perfect score (q of at least 0.999) adds one item unless the stack is already at
            // its max. For example, a count of 1 becomes 2 when the max is above 1.
            boolean perfect = q >= 0.999;
            if (perfect && carried.getCount() < carried.getMaxStackSize()) carried.grow(1);
            // The refund is a single dye, placed in the player's inventory rather than on the
            // cursor.
            boolean refund = q >= 0.8 && !dye.isEmpty();
            if (refund) sp.getInventory().placeItemBackInInventory(dye.copyWithCount(1));

            // Sends the quality as a percent, followed by 1 or 0 for the extra item and for the
            // refund.
            Msgs.overlay(sp, Component.translatable("message.enchantrework.loom",
                    Math.round(q * 100), perfect ? 1 : 0, refund ? 1 : 0), true);
            menu.broadcastChanges();
        });
    }
}
