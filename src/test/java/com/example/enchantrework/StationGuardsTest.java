/*
 * Tests the refusals around the station minigames. Clicks on results that no handler would pay for
 * must hand back the same screen, and world right-clicks that should not start a game must give
 * null. Result payloads sent with a full cursor or under the wrong menu must leave the item and
 * the messages alone, and Esc inside a minigame must return to the station with its items in
 * place. The rest pins edge outcomes: a creative anvil, the typing cap, a hive below full honey or
 * out of reach, angry bees, a bottle in the off hand and a poor cauldron stir. Each test sets
 * state on the player, level and menus before clicking or sending.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.*;

import com.example.enchantrework.client.BeeMinigameScreen;
import com.example.enchantrework.client.LoomMinigameScreen;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.LoomMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The conditions the jobs rest on: where a minigame must not open, and what each handler refuses. */
class StationGuardsTest extends ModHarness {

    /**
     * A click that hands back the very screen it was given means no minigame replaced it;
     * assertSame checks identity, so an equal but new screen would fail.
     */
    void noGame(int slot) {
        AbstractContainerScreen<?> s = screen(slot);
        assertSame(s, click(s, 0, 0));
    }

    @Test
    void clicksNoHandlerWouldPayOpenNothing() {
        open(new CraftingMenu(1, player.getInventory()), new ItemStack(Items.STICK, 4), new ItemStack(Items.STICK));
        noGame(0); // not forgeable
        noGame(1); // a grid slot
        // Five levels sits between the two anvil costs below: cost 1 is refused as too cheap even
        // though the player could pay it, and cost 6 is one more than the player holds.
        player.experienceLevel = 5;
        AnvilMenu anvil = open(new AnvilMenu(1, player.getInventory()), ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.DIAMOND_SWORD));
        anvil.setMaximumCost(1);
        noGame(2); // too cheap
        anvil.setMaximumCost(6);
        noGame(2); // unpayable
        // An unenchanted sword in the input and in the result gives the crank nothing to lift.
        open(new GrindstoneMenu(1, player.getInventory()), new ItemStack(Items.DIAMOND_SWORD), ItemStack.EMPTY, new ItemStack(Items.DIAMOND_SWORD));
        noGame(2); // nothing to lift
        // A bare potion item carries no effect contents.
        open(new BrewingStandMenu(1, player.getInventory()), new ItemStack(Items.POTION));
        noGame(0); // no effects
        EnchantmentMenu table = table(new ItemStack(Items.DIAMOND_SWORD));
        // The table is clicked by position, with offsets added to getGuiLeft and getGuiTop, so the
        // same offsets hit the same row wherever the image is centred.
        AbstractContainerScreen<?> s = screen(-1);
        assertSame(s, click(s, s.getGuiLeft() + 59, s.getGuiTop() + 40)); // left of the rows
        assertSame(s, click(s, s.getGuiLeft() + 100, s.getGuiTop() + 20)); // row 0 offers nothing
        // The lapis is added only after the first two clicks, so those are refused for their
        // position and for an empty offer, not for a lack of lapis.
        table.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 1));
        assertSame(s, click(s, s.getGuiLeft() + 100, s.getGuiTop() + 40)); // row 1 wants two lapis
        // With no screen open, a null from rightClick below means no game opened.
        MC.setScreen(null);
        // Level 7 is one short of the full composter used next, so no game may open for it.
        level.setBlock(POS, Blocks.COMPOSTER.defaultBlockState().setValue(ComposterBlock.LEVEL, 7), 3);
        assertNull(rightClick(POS));
        // Now that the composter is full, the two key events below must go uncancelled for other
        // reasons: first the wrong key, then a missed hit.
        level.setBlock(POS, Blocks.COMPOSTER.defaultBlockState().setValue(ComposterBlock.LEVEL, 8), 3);
        assertFalse(NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND))
                .isCanceled()); // the attack key, not the use key
        MC.hitResult = BlockHitResult.miss(Vec3.atCenterOf(POS), Direction.UP, POS);
        assertFalse(NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, InteractionHand.MAIN_HAND))
                .isCanceled()); // the crosshair's ray ended in the composter's cell but hit nothing in reach
        // A water cauldron at its default level, with an effectless potion in hand, offers nothing
        // to lengthen.
        level.setBlock(POS, Blocks.WATER_CAULDRON.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POTION));
        assertNull(rightClick(POS));
    }

    @Test
    void escBeforeTheEndLeavesTheStationUntouched() {
        // The loom holds a banner, a dye, no pattern and the banner result in slot 3, the slot the
        // screen is taken on.
        LoomMenu menu = open(new LoomMenu(1, player.getInventory()), new ItemStack(Items.WHITE_BANNER),
                new ItemStack(Items.RED_DYE), ItemStack.EMPTY, new ItemStack(Items.WHITE_BANNER));
        AbstractContainerScreen<?> table = screen(3);
        // 256 is GLFW's Escape key code.
        assertInstanceOf(LoomMinigameScreen.class, click(table, 0, 0)).keyPressed(new KeyEvent(256, 0, 0));
        // The station screen, not null, must be current afterwards, so Esc in the game leads back
        // to the station, with the result still in slot 3 and nothing carried.
        assertSame(table, MC.screen);
        assertTrue(menu.getSlot(3).getItem().is(Items.WHITE_BANNER) && menu.getCarried().isEmpty());
        assertTrue(player.messages.isEmpty());
    }

    @Test
    void handlersRefuseAFullCursorOrAnotherMenu() {
        CraftingMenu menu = open(new CraftingMenu(1, player.getInventory()), new ItemStack(Items.DIAMOND_SWORD));
        // The first three payloads arrive while the cursor holds a stick, so the forge, loom and
        // balance handlers must all refuse.
        menu.setCarried(new ItemStack(Items.STICK));
        send(new ForgeResultPayload(SEED, beats(SEED)));
        send(new LoomResultPayload(SEED, list(LoomLogic.sequence(SEED))));
        send(new BalanceResultPayload(SEED, steer(SEED, true)));
        // The last two arrive with an empty cursor, but under a crafting menu, which is neither an
        // anvil nor a table.
        menu.setCarried(ItemStack.EMPTY);
        send(new AnvilResultPayload(SEED, beats(SEED)));
        send(new TypingResultPayload(0, "", 0));
        // No custom data on the sword shows that no forge result was written.
        assertFalse(menu.getSlot(0).getItem().has(DataComponents.CUSTOM_DATA));
        assertTrue(menu.getCarried().isEmpty() && player.messages.isEmpty());
    }

    @Test
    void creativeAnvilTakesWithoutRefund() {
        // Instant build puts the player in creative's place, so the anvil takes its cost without
        // the handler paying anything back.
        player.getAbilities().instabuild = true;
        AnvilMenu anvil = open(new AnvilMenu(1, player.getInventory()), new ItemStack(Items.DIAMOND_SWORD),
                new ItemStack(Items.IRON_INGOT, 4), new ItemStack(Items.DIAMOND_SWORD));
        anvil.setMaximumCost(10);
        send(new AnvilResultPayload(SEED, beats(SEED)));
        assertTrue(anvil.getCarried().is(Items.DIAMOND_SWORD));
        // Neither term can go below zero, so a zero sum means no level was refunded and none of
        // the four ingots reached the inventory.
        assertEquals(0, player.experienceLevel + player.getInventory().countItem(Items.IRON_INGOT));
        assertTrue(player.messages.isEmpty());
    }

    @Test
    void typingQualityDecidesTheRiseNeverPastTheMaximum() {
        EnchantmentMenu table = table(new ItemStack(Items.DIAMOND_SWORD));
        enchant(table, "zzzz", 900); // nothing typed right: the table's enchant only
        assertEquals(2, table.getSlot(0).getItem().getEnchantments().getLevel(Enchantments.SHARPNESS));
        table = table(new ItemStack(Items.DIAMOND_SWORD));
        // Row 1 now offers level 5, Sharpness's maximum; a perfect run would raise it to 6, so the
        // 5 asserted below shows the cap holds.
        table.levelClue[1] = 5;
        enchant(table, null, 900);
        assertEquals(5, table.getSlot(0).getItem().getEnchantments().getLevel(Enchantments.SHARPNESS));
    }

    @Test
    void hiveOutcomes() {
        hive(4); // not full: no minigame, and a payload changes nothing
        assertNull(rightClick(POS));
        // An empty event list against the four-honey hive must leave its honey at 4, so a hive
        // that is not full is refused.
        send(new BeeResultPayload(SEED, POS, false, List.of()));
        assertEquals(4, level.getBlockState(POS).getValue(BeehiveBlock.HONEY_LEVEL));
        var hive = hive(5);
        send(new BeeResultPayload(SEED, POS, false, List.of(1))); // SPACE held: the bees get angry
        assertEquals(3, honeycombs(level.drops)); // the vanilla shearing still runs
        assertEquals(0, hive.getOccupantCount());
        assertEquals("The bees are angry!", lastMessage());
        // Moving the player to 20, 64, 20 puts POS out of reach, so the last payload must leave
        // the fresh hive's honey at 5.
        player.setPos(20, 64, 20);
        hive(5);
        send(new BeeResultPayload(SEED, POS, false, List.of(1))); // out of reach
        assertEquals(5, level.getBlockState(POS).getValue(BeehiveBlock.HONEY_LEVEL));
    }

    @Test
    void useKeyOpensTheBeeGameForTheHandThatHoldsTheBottle() throws ReflectiveOperationException {
        hive(5);
        // With a stick in the main hand, only the off hand's glass bottle can start the game, and
        // the private offHand flag, read by reflection, must record that hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.GLASS_BOTTLE));
        BeeMinigameScreen game = assertInstanceOf(BeeMinigameScreen.class, rightClick(POS)); // the main hand's event went on
        Field offHand = BeeMinigameScreen.class.getDeclaredField("offHand");
        offHand.setAccessible(true);
        assertTrue(offHand.getBoolean(game));
    }

    @Test
    void poorStirUsesACauldronLevel() {
        // One level is all the cauldron has, so a poor stir that spends a level leaves a plain,
        // empty cauldron.
        level.setBlock(POS, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 1), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, potion());
        send(new CauldronResultPayload(SEED, POS, false, steer(SEED, false), List.of())); // heat held, never stirred
        assertTrue(level.getBlockState(POS).is(Blocks.CAULDRON)); // the last level is gone
        int boosted = effect(player.getMainHandItem()).getDuration();
        assertTrue(boosted > 3600 && boosted < 7200, "half a score, part of the boost: " + boosted);
    }
}
