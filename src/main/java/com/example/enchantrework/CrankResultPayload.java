/*
 * Completes a grindstone crank minigame on the server. With a grindstone menu open, an empty
 * cursor and a result present, it reads the removable enchantments from both input slots and
 * scores the samples, then performs the ordinary take. Only when the take lands on the cursor does
 * it add CrankLogic's extra XP. When givesBook agrees, it also gives an enchanted book storing the
 * enchantments read before the take.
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
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Grindstone: crank minigame. After the vanilla take, the score grants extra
 *  XP on top of vanilla's and, with enough accuracy, an enchanted book holding
 *  the removed enchantments. */
public record CrankResultPayload(long seed, List<Integer> samples) implements CustomPacketPayload {
    public static final Type<CrankResultPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("enchantrework", "crank_result"));

    public static final StreamCodec<ByteBuf, CrankResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, CrankResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), CrankResultPayload::samples,
            CrankResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CrankResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof GrindstoneMenu menu)
                    || !menu.getCarried().isEmpty()) return;
            if (menu.getSlot(2).getItem().isEmpty()) return;

            // The inputs are read before the take, because taking the grindstone result consumes
            // the inputs and their enchantments with them.
            CrankLogic.Removable r = CrankLogic.scan(
                    menu.getSlot(0).getItem(), menu.getSlot(1).getItem());
            // With a sum of zero or less, the handler stops before the take, leaving the result in
            // its slot.
            if (r.sum() <= 0) return; // nothing would be lifted; nothing earned

            double q = CrankLogic.score(payload.seed(), payload.samples());

            // Run the vanilla take first; our XP is added on top of what it grants.
            menu.clicked(2, 0, ContainerInput.PICKUP, player);
            if (menu.getCarried().isEmpty()) {
                menu.broadcastChanges();
                return; // the take failed, so no reward
            }

            int xp = CrankLogic.extraXp(r, q);
            if (xp > 0) player.giveExperiencePoints(xp);
            // The overlay is sent even when xp is 0, so every successful take shows an amount.
            Msgs.overlay(player, Component.translatable("message.enchantrework.crank.xp", xp), true);

            if (CrankLogic.givesBook(r, q)) {
                ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
                // The book holds exactly the set scanned from the inputs, so its contents follow
                // r, not the item taken.
                book.set(DataComponents.STORED_ENCHANTMENTS, r.enchants());
                player.getInventory().placeItemBackInInventory(book);
                player.sendSystemMessage(Component.translatable("message.enchantrework.crank.book"));
            }
            // Sends the slot and cursor changes from the take to the client.
            menu.broadcastChanges();
        });
    }
}
