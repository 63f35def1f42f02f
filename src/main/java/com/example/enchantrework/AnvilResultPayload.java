package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Anvil: rhythmic press minigame. Accuracy scales the XP refund and the
 *  material return on the combination taken from the result slot. Creative
 *  players get no refund. */
public record AnvilResultPayload(long seed, List<Integer> presses) implements CustomPacketPayload {
    /**
     * Registry id for this payload; the client must register the same namespace and path.
     */
    public static final Type<AnvilResultPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("enchantrework", "anvil_result"));

    /**
     * The presses list is capped at 80 entries when decoding.
     */
    public static final StreamCodec<ByteBuf, AnvilResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, AnvilResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(80)), AnvilResultPayload::presses,
            AnvilResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(AnvilResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Needs an open anvil and an empty cursor, because the take below puts the result on
            // the cursor and is judged by whether the cursor is filled.
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof AnvilMenu menu)
                    || !menu.getCarried().isEmpty()) return;
            if (menu.getSlot(2).getItem().isEmpty()) return; // nothing combined, nothing to refund

            int cost = menu.getCost();
            boolean free = player.getAbilities().instabuild;
            // Costs under 2 are skipped, since the cost - 1 cap would leave no refund.
            // Non-creative players must also afford the cost, or the take would fail.
            if (cost < 2 || !(free || player.experienceLevel >= cost)) return;

            double quality = ForgeLogic.score(ForgeLogic.pattern(payload.seed()),
                    payload.presses()).quality();

            // Copied before the take, which shrinks slot 1; the difference gives the consumed
            // count.
            ItemStack rightBefore = menu.getSlot(1).getItem().copy();

            // Execute the vanilla take-out so the usual cost and material rules apply.
            menu.clicked(2, 0, ContainerInput.PICKUP, player);
            // An empty cursor means vanilla refused the take; resync the client and grant nothing.
            if (menu.getCarried().isEmpty()) {
                menu.broadcastChanges();
                return;
            }
            if (!free) {
                // The combination already removed `cost` levels — return a fraction,
                // capped at cost - 1 so at least one level is always paid.
                int refundLevels = Math.min(BalanceLogic.roundedRandom(cost * 0.5 * quality, player.getRandom()),
                        cost - 1);
                if (refundLevels > 0) player.giveExperienceLevels(refundLevels);

                // Return up to half of the consumed right-slot material;
                // damageable items and enchanted books are never returned.
                int leftMats = 0;
                if (!rightBefore.isEmpty() && !rightBefore.isDamageableItem()
                        && !rightBefore.is(Items.ENCHANTED_BOOK)) {
                    ItemStack after = menu.getSlot(1).getItem();
                    // Example: 5 before, 2 after gives 3 consumed; at quality 1 that is 1.5, so 1
                    // or 2 are returned.
                    int consumed = rightBefore.getCount() - (after.isEmpty() ? 0 : after.getCount());
                    leftMats = BalanceLogic.roundedRandom(consumed * 0.5 * quality, player.getRandom());
                    if (leftMats > 0)
                        player.getInventory().placeItemBackInInventory(rightBefore.copyWithCount(leftMats));
                }
                Msgs.overlay(player, Component.translatable(
                        "message.enchantrework.anvil", refundLevels, leftMats), true);
            }
            menu.broadcastChanges();
        });
    }
}
