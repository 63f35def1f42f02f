package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Enchanting table: the server types the same phrase from the table's seed, scores the typed text,
 *  runs the table's own enchant for that row and then, with a chance equal to the quality, raises
 *  each enchantment on the item (stored, on an enchanted book) one level, never past its maximum. */
public record TypingResultPayload(int slot, String typed, int elapsedMs) implements CustomPacketPayload {
    public static final Type<TypingResultPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("enchantrework", "typing_result"));

    public static final StreamCodec<ByteBuf, TypingResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TypingResultPayload::slot,
            ByteBufCodecs.STRING_UTF8, TypingResultPayload::typed,
            ByteBufCodecs.VAR_INT, TypingResultPayload::elapsedMs,
            TypingResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TypingResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof EnchantmentMenu menu)
                    || !menu.getCarried().isEmpty()) return;
            // An empty input slot gets neither an enchant nor a bonus.
            if (menu.getSlot(0).getItem().isEmpty()) return;

            // The phrase comes from the seed in force before the enchant rolls a new one.
            String phrase = MinigameLogic.phrase(menu.getEnchantmentSeed(), payload.slot());
            // elapsedMs and the typed text come from the payload, and only the phrase is rebuilt
            // here.
            double quality = MinigameLogic.quality(phrase, payload.typed(), payload.elapsedMs(), payload.slot());
            if (!menu.clickMenuButton(player, payload.slot())) return; // the table refused: no enchant, no bonus

            ItemStack item = menu.getSlot(0).getItem(); // a book is an enchanted book now, its enchantments stored
            // Picks the component the item now carries its enchantments in.
            DataComponentType<ItemEnchantments> component = item.has(DataComponents.STORED_ENCHANTMENTS)
                    ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
            ItemEnchantments.Mutable ench = new ItemEnchantments.Mutable(item.getOrDefault(component, ItemEnchantments.EMPTY));
            for (Holder<Enchantment> e : ench.keySet()) {
                int level = ench.getLevel(e);
                // Each enchantment rolls on its own. At quality 0.6 with three enchantments below
                // their maximum, 1.8 raises are expected.
                if (level < e.value().getMaxLevel() && player.getRandom().nextDouble() < quality) ench.set(e, level + 1);
            }
            // Writes the levels back into the same component they were read from.
            item.set(component, ench.toImmutable());
            // Sends the changed item to the client.
            menu.broadcastChanges();
        });
    }
}
