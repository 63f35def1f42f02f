/*
 * Runs on the main thread through enqueueWork and acts only when the cursor is empty. The open
 * menu must be a crafting table with a forgeable result or a smithing table doing a netherite
 * upgrade. The server rebuilds the beat pattern from the payload seed and scores the presses. It
 * then picks up the result with an ordinary click and applies the bonus to the stack now on the
 * cursor. Any bonuses are listed in a chat message.
 */
package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cliente → servidor: sequência de pancadas da forja. O servidor recomputa a
 *  qualidade, pega o resultado do menu e aplica o bônus. */
public record ForgeResultPayload(long seed, List<Integer> presses) implements CustomPacketPayload {

    public static final Type<ForgeResultPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("enchantrework", "forge_result"));

    /**
     * Decoding accepts at most 80 press times.
     */
    public static final StreamCodec<ByteBuf, ForgeResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG,
            ForgeResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(80)),
            ForgeResultPayload::presses,
            ForgeResultPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ForgeResultPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;
            AbstractContainerMenu menu = sp.containerMenu;
            // Só pega o resultado com o cursor vazio.
            if (!menu.getCarried().isEmpty()) return;

            // Dois modos: mesa de crafting (resultado forjável no slot 0) e smithing
            // table (upgrade a netherita, resultado no slot 3).
            int resultSlot;
            if (menu instanceof CraftingMenu) {
                resultSlot = 0;
                // The crafting output in slot 0 must already be forgeable before anything is
                // scored.
                if (!ForgeLogic.isForgeable(menu.getSlot(resultSlot).getItem())) return;
            } else if (menu instanceof SmithingMenu) {
                resultSlot = ForgeLogic.SMITHING_RESULT;
                if (!ForgeLogic.isNetheriteUpgrade(menu.getSlot(ForgeLogic.SMITHING_BASE).getItem(), menu.getSlot(resultSlot).getItem())) return;
            } else return;

            // The payload seed only rebuilds the beat pattern. The seed that chooses the stats
            // comes from the server random in the applyBonus call below.
            double quality = ForgeLogic.score(ForgeLogic.pattern(p.seed()), p.presses()).quality();
            // PICKUP moves the result onto the cursor, which is why the cursor had to be empty;
            // carried is read again afterwards.
            menu.clicked(resultSlot, 0, ContainerInput.PICKUP, sp); // servidor materializa
            ItemStack carried = menu.getCarried();
            // The cursor is checked again because the click may not leave a forgeable stack there.
            if (ForgeLogic.isForgeable(carried)) {
                ForgeLogic.applyBonus(carried, sp.getRandom().nextLong(), quality);
                List<ForgeLogic.Bonus> bonuses = ForgeLogic.bonuses(carried);
                // At rank 0 applyBonus stores nothing and this list is empty, so no message is
                // sent.
                if (!bonuses.isEmpty()) {
                    var msg = Component.translatable("message.enchantrework.forge.bonus")
                            .withStyle(ChatFormatting.GOLD);
                    for (var b : bonuses) msg.append(Component.literal("\n")).append(ForgeLogic.describe(b));
                    sp.sendSystemMessage(msg);
                }
            }
            // Resyncs the menu and cursor with the client, including the stack that was just
            // changed.
            menu.broadcastChanges();
        });
    }
}
