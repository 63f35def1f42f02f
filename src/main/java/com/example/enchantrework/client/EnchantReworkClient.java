/*
 * Registers two client listeners on the game event bus: one for mouse presses on container screens
 * and one for the use key aimed at a block. Each one builds a minigame screen, choosing by menu
 * type and slot or by block kind. Only when a screen is built does it cancel the vanilla event and
 * show that screen; otherwise the game handles the input as usual. Both listeners take their seeds
 * from one shared generator.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.BalanceLogic;
import com.example.enchantrework.CrankLogic;
import com.example.enchantrework.EnchantRework;
import com.example.enchantrework.ForgeLogic;
import com.example.enchantrework.MinigameLogic;
import com.example.enchantrework.PotionLogic;
import com.example.enchantrework.Stations;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.LoomMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client's start: opens a station's minigame, with a fresh seed, in place of the vanilla click
 *  or use key that would take its result, under the same conditions its payload handler checks. */
@Mod(value = EnchantRework.MODID, dist = Dist.CLIENT)
public final class EnchantReworkClient {
    /**
     * Shared by both listeners; each qualifying click or use press draws one nextLong, whether or
     * not a minigame then opens.
     */
    private static final Random SEEDS = new Random();

    public EnchantReworkClient() {
        NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseButtonPressed.Pre.class, EnchantReworkClient::onClick);
        NeoForge.EVENT_BUS.addListener(InputEvent.InteractionKeyMappingTriggered.class, EnchantReworkClient::onUse);
    }

    private static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Only the left button (0) on a container screen with an empty cursor qualifies; with a
        // stack carried, the press is left to vanilla.
        if (event.getButton() != 0 || mc.player == null
                || !(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || !screen.getMenu().getCarried().isEmpty()) return;
        Screen game = minigame(screen, mc.player, event.getMouseX(), event.getMouseY(), SEEDS.nextLong());
        if (game == null) return;
        // Cancelling stops the container screen from treating the press as a slot click, so only
        // the minigame reacts to it.
        event.setCanceled(true);
        mc.setScreen(game);
    }

    /**
     * The first matching branch wins, and null means no minigame. The enchanting table is tested
     * by click position, not by hovered slot, because its offers are drawn rows rather than slots.
     * Every other result is handed over as a copy, so the minigame's stack is separate from the
     * slot's.
     */
    private static Screen minigame(AbstractContainerScreen<?> screen, Player player, double x, double y, long seed) {
        AbstractContainerMenu menu = screen.getMenu();
        if (menu instanceof EnchantmentMenu table) {
            int row = enchantRow(screen, x, y);
            if (row < 0 || !canEnchant(table, player, row)) return null;
            // The phrase is derived from the table's enchantment seed and the row alone.
            return new TypingMinigameScreen(screen, table.getSlot(0).getItem().copy(), row,
                    MinigameLogic.phrase(table.getEnchantmentSeed(), row));
        }
        Slot slot = screen.getSlotUnderMouse();
        if (slot == null || !slot.hasItem()) return null;
        ItemStack out = slot.getItem().copy();
        int i = slot.index;
        if (menu instanceof CraftingMenu && i == 0 && ForgeLogic.isForgeable(out))
            return new ForgeMinigameScreen(screen, out, seed);
        if (menu instanceof SmithingMenu && i == ForgeLogic.SMITHING_RESULT
                && ForgeLogic.isNetheriteUpgrade(menu.getSlot(ForgeLogic.SMITHING_BASE).getItem(), out))
            return new ForgeMinigameScreen(screen, out, seed);
        // Anvil output slot 2, only for a cost of at least 2. Example: cost 5 with a survival
        // player at level 4 gives no minigame, and the vanilla click runs.
        if (menu instanceof AnvilMenu anvil && i == 2 && anvil.getCost() >= 2
                && (player.getAbilities().instabuild || player.experienceLevel >= anvil.getCost()))
            return new ForgeMinigameScreen(screen, out, seed, true);
        // mode below 0 means the furnace output gets no minigame; mode 1 is passed on as the
        // screen's flag.
        if (menu instanceof AbstractFurnaceMenu furnace && i == 2 && BalanceLogic.mode(furnace, out) >= 0)
            return new BalanceMinigameScreen(screen, out, seed, BalanceLogic.mode(furnace, out) == 1);
        if (menu instanceof GrindstoneMenu && i == 2) {
            CrankLogic.Removable r = CrankLogic.scan(menu.getSlot(0).getItem(), menu.getSlot(1).getItem());
            // A scan summing to 0 keeps the vanilla grind, as with an item whose only enchantment
            // is a curse.
            return r.sum() > 0 ? new CrankMinigameScreen(screen, out, seed, r) : null;
        }
        if (menu instanceof StonecutterMenu && i == 1) return new CutMinigameScreen(screen, out, seed);
        if (menu instanceof LoomMenu && i == 3) return new LoomMinigameScreen(screen, out, seed);
        // Slots 0 to 2 are the bottles; a bottle needs effects and must not already be boosted.
        if (menu instanceof BrewingStandMenu && i <= 2 && hasEffects(out) && !PotionLogic.isBoosted(out))
            return new PotionMinigameScreen(screen, out, i, seed);
        return null;
    }

    /** The offered row under the click, laid out as vanilla's enchanting screen lays its three rows. */
    private static int enchantRow(AbstractContainerScreen<?> screen, double x, double y) {
        // Rows are 108 wide and 19 high, starting 60 right and 14 down from the GUI origin.
        // Example: y = top + 43 gives dy = 43 - 33 = 10 for k = 1, so row 1.
        for (int k = 0; k < 3; k++) {
            double dx = x - (screen.getGuiLeft() + 60), dy = y - (screen.getGuiTop() + 14 + 19 * k);
            if (dx >= 0 && dy >= 0 && dx < 108 && dy < 19) return k;
        }
        return -1;
    }

    /**
     * An offer exists only when its cost is above 0. Outside creative, row r needs getGoldCount of
     * at least r + 1 and a level of at least max(cost, r + 1). Example: row 1 at cost 10 needs 2
     * and level 10.
     */
    private static boolean canEnchant(EnchantmentMenu table, Player player, int row) {
        int cost = table.costs[row];
        boolean free = player.getAbilities().instabuild;
        return cost > 0 && !table.getSlot(0).getItem().isEmpty()
                && (free || table.getGoldCount() >= row + 1 && player.experienceLevel >= Math.max(cost, row + 1));
    }

    private static boolean hasEffects(ItemStack stack) {
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        // A stack without the potion contents component counts as having no effects.
        return contents != null && contents.hasEffects();
    }

    /** The use key, once for each hand before the game uses the item: cancelled, neither the use nor its
     *  packet happens, so the block is still untouched when the payload's handler runs the vanilla use. */
    private static void onUse(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // Attack and pick presses, and use presses aimed at no block, are left alone.
        if (!event.isUseItem() || !(mc.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) return; // a miss is a BlockHitResult too; the game uses no block then
        BlockPos pos = hit.getBlockPos();
        ItemStack held = mc.player.getItemInHand(event.getHand());
        boolean offHand = event.getHand() == InteractionHand.OFF_HAND;
        long seed = SEEDS.nextLong();
        // The composter screen gets neither the held stack nor the hand; the hive and cauldron
        // screens get a copy of the stack and the hand.
        Screen game = switch (Stations.kind(mc.level, pos, held)) {
            case HIVE -> new BeeMinigameScreen(pos, offHand, held.copy(), seed);
            case CAULDRON -> new CauldronMinigameScreen(pos, offHand, held.copy(), seed);
            case COMPOSTER -> new CompostMinigameScreen(pos, seed);
            case NONE -> null;
        };
        if (game == null) return;
        event.setCanceled(true);
        mc.setScreen(game);
    }
}
