/*
 * Takes a brewing-stand bottle through the vanilla click and boosts it according to note-chart
 * presses that the server scores itself. The handler queues its work on the main thread. It checks
 * that the player has a brewing stand open, nothing on the cursor, and a bottle slot holding an
 * unboosted potion with effects. It then rebuilds the chart from the seed and scores the presses.
 * Once the pickup click moves the bottle onto the cursor, applyBoost rewrites it there and the
 * player is shown the duration percent and amplifier gain.
 */
package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Brewing stand: the server scores the note chart, takes the bottle with the vanilla click and
 *  makes the carried potion's effects last longer and grow stronger, once a potion. */
public record PotionResultPayload(long seed, int slotIndex, List<Integer> presses) implements CustomPacketPayload {
    public static final Type<PotionResultPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("enchantrework", "potion_result"));

    /**
     * The list codec caps presses at 80 entries, each ms * 4 + arrow.
     */
    public static final StreamCodec<ByteBuf, PotionResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, PotionResultPayload::seed,
            ByteBufCodecs.VAR_INT, PotionResultPayload::slotIndex,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(80)), PotionResultPayload::presses,
            PotionResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PotionResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // An empty cursor is required so the pickup click below lands the bottle on it rather
            // than swapping stacks.
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof BrewingStandMenu menu)
                    || !menu.getCarried().isEmpty()) return;
            int slot = payload.slotIndex();
            // Vanilla brewing stand slots 0 to 2 are the bottles; 3 and 4 hold ingredient and
            // fuel.
            if (slot < 0 || slot > 2) return; // bottle slots only
            PotionContents contents = menu.getSlot(slot).getItem().get(DataComponents.POTION_CONTENTS);
            if (contents == null || !contents.hasEffects() || PotionLogic.isBoosted(menu.getSlot(slot).getItem())) return;

            PotionLogic.Score score = PotionLogic.score(PotionLogic.pattern(payload.seed()), payload.presses());
            menu.clicked(slot, 0, ContainerInput.PICKUP, player); // execute the vanilla take
            // If the click left the cursor empty, nothing is boosted and no message is sent, but
            // the menu is still synced.
            if (!menu.getCarried().isEmpty()) {
                PotionLogic.Result r = PotionLogic.applyBoost(menu.getCarried(), score.duration(), score.potency());
                Msgs.overlay(player, Component.translatable("message.enchantrework.potion",
                        r.durPct(), r.ampBonus()), true);
            }
            menu.broadcastChanges();
        });
    }
}
