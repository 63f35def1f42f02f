/*
 * Handles a furnace-family balance result on the server. It checks that the player has such a menu
 * open with an empty cursor, asks BalanceLogic which mode the output qualifies for, and scores the
 * events with that mode. It then performs the ordinary take of the output and enlarges the stack
 * now on the cursor. The mode is read before the take, because the take empties the output slot.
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
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Furnace-family: the server scores the balance events and tops up the taken
 *  output stack by up to its full count (mode 0) or half of it (mode 1),
 *  limited by the maximum stack size. */
public record BalanceResultPayload(long seed, List<Integer> events) implements CustomPacketPayload {
    public static final Type<BalanceResultPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("enchantrework", "balance_result"));

    public static final StreamCodec<ByteBuf, BalanceResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, BalanceResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(200)), BalanceResultPayload::events,
            BalanceResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BalanceResultPayload payload, IPayloadContext ctx) {
        // Deferred to the server thread, where the menu and inventory may be changed.
        ctx.enqueueWork(() -> {
            // An empty cursor is required so that after the pickup the carried stack is exactly
            // the output just taken.
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof AbstractFurnaceMenu menu)
                    || !menu.getCarried().isEmpty()) return;
            int mode = BalanceLogic.mode(menu, menu.getSlot(2).getItem());
            if (mode < 0) return; // nothing owed

            double quality = BalanceLogic.score(payload.seed(), payload.events(), mode == 1);
            menu.clicked(2, 0, ContainerInput.PICKUP, player); // execute the vanilla take
            ItemStack carried = menu.getCarried();
            if (!carried.isEmpty()) {
                double maxFrac = mode == 0 ? 1.0 : 0.5;
                // Example: taking 8 items in mode 1 with quality 0.5 gives 8 × 0.5 × 0.5 = 2.0
                // before rounding.
                int bonus = BalanceLogic.roundedRandom(carried.getCount() * maxFrac * quality, player.getRandom());
                // Capped at the room left in the stack: with 60 items in a 64-stack, add is at
                // most 4 however large bonus is.
                int add = Math.min(bonus, carried.getMaxStackSize() - carried.getCount());
                if (add > 0) {
                    carried.grow(add);
                    Msgs.overlay(player, Component.translatable("message.enchantrework.balance", add), true);
                }
            }
            // Sends the slot and cursor changes made by the take and the top-up to the client.
            menu.broadcastChanges();
        });
    }
}
