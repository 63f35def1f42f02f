/*
 * Handles the stonecutter minigame result on the server. The client sends a seed and its press
 * times; the server scores them with CutLogic and shift-clicks the output slot for the player. It
 * then counts matching items before and after to learn how many were really crafted. That count
 * sets the number of bonus copies and byproduct rolls, and an overlay reports crafted, extra and
 * byproduct counts. The work runs on the main thread through enqueueWork and ends with
 * broadcastChanges so the client menu resyncs.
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
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CutResultPayload(long seed, List<Integer> presses) implements CustomPacketPayload {

    public static final Type<CutResultPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("enchantrework", "cut_result"));

    /**
     * The seed is a var-long, and decoding accepts at most 32 press times.
     */
    public static final StreamCodec<ByteBuf, CutResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, CutResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(32)), CutResultPayload::presses,
            CutResultPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Sums the counts of every inventory slot whose item and components equal the prototype,
     * returning 0 when none match. It is used as a before/after difference, so stacks of that item
     * the player already held cancel out.
     */
    private static int countInInventory(Inventory inv, ItemStack proto) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (ItemStack.isSameItemSameComponents(s, proto)) n += s.getCount();
        }
        return n;
    }

    public static void handle(CutResultPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;
            if (!(sp.containerMenu instanceof StonecutterMenu menu)) return;
            // Nothing happens while the cursor holds a stack.
            if (!menu.getCarried().isEmpty()) return;

            // The output in slot 1 is copied before the click, because the quick move changes or
            // empties that slot. The copy is the prototype for counting and for the extra items.
            ItemStack proto = menu.getSlot(1).getItem().copy();
            if (proto.isEmpty()) return;
            double q = CutLogic.score(p.seed(), p.presses());

            Inventory inv = sp.getInventory();
            int before = countInInventory(inv, proto);
            // A QUICK_MOVE on slot 1 crafts as a shift-click would, and the crafted amount is
            // measured rather than read from the menu. For example, 12 held before and 44 after
            // gives crafted 32.
            menu.clicked(1, 0, ContainerInput.QUICK_MOVE, sp);
            int crafted = countInInventory(inv, proto) - before;
            // If nothing reached the inventory, only a resync is sent and no bonus is given.
            if (crafted <= 0) { menu.broadcastChanges(); return; }

            // Itens extras proporcionais à qualidade (arredondamento aleatório).
            int add = BalanceLogic.roundedRandom(crafted * q, sp.getRandom());
            if (add > 0) {
                int left = add;
                while (left > 0) {
                    // Extras are split into stacks no larger than the max stack size, so add 70
                    // with a max of 64 places 64 and then 6.
                    int n = Math.min(left, proto.getMaxStackSize());
                    inv.placeItemBackInInventory(proto.copyWithCount(n));
                    left -= n;
                }
            }

            // Qualidade alta (>= 0.6) pode render resíduo: gravel/sand, um sorteio a cada 16 itens.
            int by = 0;
            if (q >= 0.6) {
                // There is one roll per 16 crafted items, rounded up, with at least one: crafted
                // 17 gives 2 rolls and crafted 5 gives 1.
                int rolls = Math.max(1, (crafted + 15) / 16);
                for (int i = 0; i < rolls; i++) {
                    // Each roll succeeds with chance q*0.6, which is 0.48 at q 0.8, and gives 1 or
                    // 2 of gravel or sand chosen by a coin flip.
                    if (sp.getRandom().nextDouble() < q * 0.6) {
                        int n = 1 + sp.getRandom().nextInt(2);
                        by += n;
                        inv.placeItemBackInInventory(new ItemStack(
                                sp.getRandom().nextBoolean() ? Items.GRAVEL : Items.SAND, n));
                    }
                }
            }
            // The arguments are the crafted count, the extra count and the byproduct count, in
            // that order.
            Msgs.overlay(sp, Component.translatable("message.enchantrework.cut", crafted, add, by), true);
            menu.broadcastChanges();
        });
    }
}
