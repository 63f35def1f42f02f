/*
 * Runs each station's job end to end. A click or right-click must open the matching minigame
 * screen. The test then builds the payload a good run would send from the seed's own pattern
 * (beats, steering, sampled crank angles, blade offsets, press times or simulated bee inputs) and
 * checks the reward on the cursor, inventory, block or last message. The forge and cook helpers
 * share the click-then-send order these stations need. Two tests end by repeating the job on an
 * already boosted potion to show it is not boosted twice.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.*;

import com.example.enchantrework.client.BalanceMinigameScreen;
import com.example.enchantrework.client.BeeMinigameScreen;
import com.example.enchantrework.client.CauldronMinigameScreen;
import com.example.enchantrework.client.CompostMinigameScreen;
import com.example.enchantrework.client.CrankMinigameScreen;
import com.example.enchantrework.client.CutMinigameScreen;
import com.example.enchantrework.client.ForgeMinigameScreen;
import com.example.enchantrework.client.LoomMinigameScreen;
import com.example.enchantrework.client.PotionMinigameScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.LoomMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.inventory.SmokerMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import org.junit.jupiter.api.Test;

/** Each job of JOBS.md as a player runs it: the click opens the minigame, the payload that screen sends
 *  (a good run built from the seed's pattern) reaches the registered handler, and the reward shows. */
class StationJobsTest extends ModHarness {
    @Test
    void enchantingTableTypingRaisesEachEnchantment() {
        EnchantmentMenu table = table(new ItemStack(Items.DIAMOND_SWORD));
        enchant(table, null, 900);
        assertEquals(3, table.getSlot(0).getItem().getEnchantments().getLevel(Enchantments.SHARPNESS)); // 2, one up
        assertEquals(28, player.experienceLevel);
        assertEquals(1, table.getGoldCount());
        table = table(new ItemStack(Items.BOOK)); // the table makes an enchanted book, its enchantment stored
        enchant(table, null, 900);
        ItemStack book = table.getSlot(0).getItem();
        assertTrue(book.is(Items.ENCHANTED_BOOK));
        // A book keeps the raised level in STORED_ENCHANTMENTS rather than in getEnchantments, so
        // the check reads that component.
        assertEquals(3, book.get(DataComponents.STORED_ENCHANTMENTS).getLevel(Enchantments.SHARPNESS));
    }

    /**
     * Clicks the result slot, expects the forge screen, then sends the seed's own beats, a perfect
     * run, and returns the forged item from the cursor, where the handler leaves it.
     */
    ItemStack forge(AbstractContainerMenu menu, int resultSlot) {
        assertInstanceOf(ForgeMinigameScreen.class, clickSlot(resultSlot));
        send(new ForgeResultPayload(SEED, beats(SEED)));
        return menu.getCarried();
    }

    @Test
    void craftingTableForgesTheResult() {
        // The sword sits in result slot 0 and two sticks in grid slot 1; the one stick left
        // afterwards shows a single ingredient was used.
        CraftingMenu menu = open(new CraftingMenu(1, player.getInventory()), new ItemStack(Items.DIAMOND_SWORD),
                new ItemStack(Items.STICK, 2));
        ItemStack sword = forge(menu, 0);
        assertTrue(sword.is(Items.DIAMOND_SWORD) && sword.get(DataComponents.CUSTOM_DATA).contains(ForgeLogic.TAG));
        assertEquals("Forged: legendary (100%)", sword.get(DataComponents.LORE).lines().get(0).getString());
        assertTrue(lastMessage().startsWith("Forged bonuses:\n+"), lastMessage());
        assertEquals(1, menu.getSlot(1).getItem().getCount());
        // getLongOr falls back to SEED, so a forge tag without a seed also fails the next
        // assertion.
        long rolls = sword.get(DataComponents.CUSTOM_DATA).copyTag().getCompoundOrEmpty(ForgeLogic.TAG).getLongOr("seed", SEED);
        assertNotEquals(SEED, rolls); // the server rolls the bonuses, not the seed the client chose
    }

    @Test
    void smithingNetheriteUpgradeIsForged() {
        // Slots 0 to 2 hold the template, the diamond sword and the ingot, and slot 3 holds the
        // netherite result that forge clicks.
        SmithingMenu menu = open(new SmithingMenu(1, player.getInventory()), new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                new ItemStack(Items.DIAMOND_SWORD), new ItemStack(Items.NETHERITE_INGOT), new ItemStack(Items.NETHERITE_SWORD));
        ItemStack sword = forge(menu, 3);
        assertTrue(sword.is(Items.NETHERITE_SWORD) && sword.has(DataComponents.LORE));
        assertTrue(menu.getSlot(1).getItem().isEmpty());
    }

    @Test
    void forgedItemAttributesApplyThroughTheModifierEvent() {
        open(new CraftingMenu(1, player.getInventory()), new ItemStack(Items.DIAMOND_SWORD));
        // The forged stack is posted through the modifier event, which must gather its bonuses; a
        // plain sword, posted below, gathers none.
        List<ItemAttributeModifiers.Entry> mods = NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(forge(player.containerMenu, 0))).getModifiers();
        assertEquals(3, mods.size()); // rank 4 rolls three of the weapon's four stats
        assertTrue(mods.stream().allMatch(e -> e.slot() == EquipmentSlotGroup.MAINHAND && e.modifier().amount() > 0));
        assertEquals(List.of(), NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(new ItemStack(Items.DIAMOND_SWORD))).getModifiers());
    }

    @Test
    void anvilRefundsLevelsAndMaterial() {
        player.experienceLevel = 20;
        AnvilMenu anvil = open(new AnvilMenu(1, player.getInventory()), new ItemStack(Items.DIAMOND_SWORD),
                new ItemStack(Items.IRON_INGOT, 4), new ItemStack(Items.DIAMOND_SWORD));
        anvil.setMaximumCost(10);
        assertInstanceOf(ForgeMinigameScreen.class, clickSlot(2));
        send(new AnvilResultPayload(SEED, beats(SEED)));
        assertTrue(anvil.getCarried().is(Items.DIAMOND_SWORD));
        assertEquals(15, player.experienceLevel); // 20 - 10, then half of it back
        // Two of the four ingots in slot 1 come back to the inventory, the same half as the
        // levels.
        assertEquals(2, player.getInventory().countItem(Items.IRON_INGOT));
        assertEquals("Anvil: 5 levels refunded, 2 materials returned", lastMessage());
    }

    /**
     * The cooking menus get empty input and fuel slots, with the output in slot 2; the furnace
     * flag is passed on to steer, and the carried stack is the reward.
     */
    ItemStack cook(AbstractContainerMenu menu, ItemStack output, boolean furnace) {
        open(menu, ItemStack.EMPTY, ItemStack.EMPTY, output);
        assertInstanceOf(BalanceMinigameScreen.class, clickSlot(2));
        send(new BalanceResultPayload(SEED, steer(SEED, furnace)));
        return menu.getCarried();
    }

    @Test
    void furnaceGivesUpToHalfTheStackAgain() {
        // Eight ingots plus half of eight makes 12.
        assertEquals(12, cook(new FurnaceMenu(1, player.getInventory()), new ItemStack(Items.IRON_INGOT, 8), true).getCount());
    }

    @Test
    void smokerGivesUpToTheWholeStackAgain() {
        // Eight beef doubled makes 16.
        assertEquals(16, cook(new SmokerMenu(1, player.getInventory()), new ItemStack(Items.COOKED_BEEF, 8), false).getCount());
    }

    @Test
    void grindstoneCrankGivesXpAndABook() {
        GrindstoneMenu menu = open(new GrindstoneMenu(1, player.getInventory()), enchanted(new ItemStack(Items.DIAMOND_SWORD), 3),
                ItemStack.EMPTY, new ItemStack(Items.DIAMOND_SWORD));
        assertInstanceOf(CrankMinigameScreen.class, clickSlot(2));
        // The samples follow the seed's own target: each step's value times 256 is cut to a byte,
        // so 0.5 becomes 128, and the mask keeps every sample in 0 to 255.
        CrankLogic.Target target = new CrankLogic.Target(SEED);
        List<Integer> samples = new ArrayList<>();
        for (int i = 0; i < 200; i++) samples.add((int) (target.advance() * 256) & 0xFF);
        send(new CrankResultPayload(SEED, samples));
        assertTrue(menu.getCarried().is(Items.DIAMOND_SWORD) && menu.getSlot(0).getItem().isEmpty());
        assertEquals(9, player.totalExperience); // 3 levels lifted, 3 each
        // The lifted enchantment comes back as a book in inventory slot 0, while the cursor holds
        // the bare sword.
        ItemStack book = player.getInventory().getItem(0);
        assertTrue(book.is(Items.ENCHANTED_BOOK));
        assertEquals(3, book.get(DataComponents.STORED_ENCHANTMENTS).getLevel(Enchantments.SHARPNESS));
        assertEquals(1, book.get(DataComponents.STORED_ENCHANTMENTS).size());
    }

    @Test
    void stonecutterCutsExtraItems() {
        open(new StonecutterMenu(1, player.getInventory()), new ItemStack(Items.STONE, 4), new ItemStack(Items.STONE_BRICKS));
        assertInstanceOf(CutMinigameScreen.class, clickSlot(1));
        // For each of the five cuts, every offset from 0 to 2199 is tried, and the last one where
        // the blade scores exactly 1 is kept; if none scores 1, best stays 0.
        CutLogic.Plan plan = CutLogic.plan(SEED);
        List<Integer> presses = new ArrayList<>();
        for (int k = 0; k < 5; k++) {
            int best = 0;
            for (int o = 0; o < 2200; o++)
                if (CutLogic.points(CutLogic.bladeAt(plan.periods()[k], o), plan.lines()[k]) == 1f) best = o;
            // The cut index sits above the offset, which is below 4096: cut 2 at offset 300
            // encodes as 2 * 4096 + 300 = 8492.
            presses.add(k * 4096 + best);
        }
        send(new CutResultPayload(SEED, presses));
        assertEquals(8, player.getInventory().countItem(Items.STONE_BRICKS)); // 4 cut, 4 extra
        assertTrue(lastMessage().startsWith("Cut 4: +4 extra"), lastMessage());
    }

    @Test
    void loomGivesAnExtraBannerAndDyeBack() {
        // Slot 1 holds two red dyes and slot 2, the pattern slot, stays empty; afterwards one dye
        // is in the inventory and two banners are on the cursor.
        LoomMenu menu = open(new LoomMenu(1, player.getInventory()), new ItemStack(Items.WHITE_BANNER),
                new ItemStack(Items.RED_DYE, 2), ItemStack.EMPTY, new ItemStack(Items.WHITE_BANNER));
        assertInstanceOf(LoomMinigameScreen.class, clickSlot(3));
        send(new LoomResultPayload(SEED, list(LoomLogic.sequence(SEED))));
        assertEquals(2, menu.getCarried().getCount());
        assertEquals(1, player.getInventory().countItem(Items.RED_DYE));
    }

    @Test
    void brewingStandBoostsThePotion() {
        BrewingStandMenu menu = open(new BrewingStandMenu(1, player.getInventory()), ItemStack.EMPTY, potion());
        assertInstanceOf(PotionMinigameScreen.class, clickSlot(1));
        PotionLogic.Pattern p = PotionLogic.pattern(SEED);
        List<Integer> presses = new ArrayList<>();
        // Each press packs its time and direction as time * 4 + dir, so time 10 with direction 3
        // becomes 43.
        for (int i = 0; i < p.times().length; i++) presses.add(p.times()[i] * 4 + p.dirs()[i]);
        send(new PotionResultPayload(SEED, 1, presses));
        ItemStack taken = menu.getCarried();
        assertTrue(menu.getSlot(1).getItem().isEmpty());
        assertEquals(new MobEffectInstance(MobEffects.SPEED, 7200, 2), effect(taken));
        assertEquals(0x33EBFF, taken.get(DataComponents.POTION_CONTENTS).getColor());
        assertEquals("Brewed: +100% duration, +2 potency", lastMessage());
        menu.getSlot(1).set(taken); // a boosted potion put back is taken as vanilla takes it, and boosted no more
        menu.setCarried(ItemStack.EMPTY);
        // A boosted potion put back must not open the brewing game, and the repeated payload below
        // must leave its effect as it was.
        assertFalse(clickSlot(1) instanceof PotionMinigameScreen);
        send(new PotionResultPayload(SEED, 1, presses));
        assertEquals(new MobEffectInstance(MobEffects.SPEED, 7200, 2), effect(menu.getSlot(1).getItem()));
    }

    @Test
    void beehivePerfectRunDoublesTheHarvest() {
        BeeLogic.Sim bee = new BeeLogic.Sim(SEED);
        List<Integer> events = new ArrayList<>();
        int state = 0;
        // Plays the bee game offline with its own Sim to record a passing input, stopping after
        // 700 ticks or once the run is done or failed.
        for (int k = 0; k < 700 && !bee.done && !bee.failed; k++) {
            // Only every fourth tick decides: bit 0 is held while s is below 0.5, and bit 1 is set
            // when irr is above 0.12 and cool has run out; the other ticks keep bit 0 and drop bit
            // 1, so bit 1 lasts a single tick.
            int want = k % 4 > 0 ? state & 1 : (bee.s < 0.5f ? 1 : 0) | (bee.irr > 0.12f && bee.cool <= 0 ? 2 : 0);
            // Only changes are recorded, each packed as tick << 2 | state, so state 3 at tick 8
            // becomes 35.
            if (want != state) events.add(k << 2 | (state = want));
            bee.step(state);
        }
        var hive = hive(5);
        assertInstanceOf(BeeMinigameScreen.class, rightClick(POS));
        send(new BeeResultPayload(SEED, POS, false, events));
        assertEquals(5, honeycombs(level.drops)); // vanilla's three and two more
        assertEquals(0, level.getBlockState(POS).getValue(BeehiveBlock.HONEY_LEVEL));
        assertEquals(1, hive.getOccupantCount());
        assertEquals("Perfect harvest: double yield!", lastMessage());
        hive(5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 3));
        assertInstanceOf(BeeMinigameScreen.class, rightClick(POS));
        send(new BeeResultPayload(SEED, POS, false, events));
        assertEquals(2, player.getInventory().countItem(Items.HONEY_BOTTLE));
        assertEquals(2, player.getMainHandItem().getCount()); // the held bottle is filled, as vanilla fills it
    }

    @Test
    void cauldronStirLengthensTheHeldPotion() {
        level.setBlock(POS, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3), 3);
        // The potion is in the off hand, and the payload below passes true where the main-hand
        // stir in StationGuardsTest passes false.
        player.setItemInHand(InteractionHand.OFF_HAND, potion());
        assertInstanceOf(CauldronMinigameScreen.class, rightClick(POS));
        List<Integer> stir = new ArrayList<>();
        // The stir angle steps by 12 and wraps at 256, so sample 22 gives 264 & 0xFF = 8, about
        // one turn every 21 samples.
        for (int i = 0; i < 240; i++) stir.add(i * 12 & 0xFF);
        send(new CauldronResultPayload(SEED, POS, true, steer(SEED, false), stir));
        assertTrue(effect(player.getOffhandItem()).getDuration() > 7000);
        assertEquals(3, level.getBlockState(POS).getValue(LayeredCauldronBlock.LEVEL)); // a clean stir keeps the level
        int boosted = effect(player.getOffhandItem()).getDuration();
        MC.setScreen(null);
        assertNull(rightClick(POS)); // a boosted potion is boosted no more
        send(new CauldronResultPayload(SEED, POS, true, steer(SEED, false), stir));
        assertEquals(boosted, effect(player.getOffhandItem()).getDuration());
    }

    @Test
    void composterGivesBoneMealByScore() {
        // Level 8 is the full composter that the game opens on.
        level.setBlock(POS, Blocks.COMPOSTER.defaultBlockState().setValue(ComposterBlock.LEVEL, 8), 3);
        assertInstanceOf(CompostMinigameScreen.class, rightClick(POS));
        CompostLogic.Pattern p = CompostLogic.pattern(SEED);
        List<Integer> presses = new ArrayList<>();
        // Each press packs its time and kind as time << 2 | kind, so time 5 with kind 1 becomes
        // 21.
        for (int i = 0; i < p.times().length; i++) presses.add(p.times()[i] << 2 | p.kinds()[i]);
        send(new CompostResultPayload(SEED, POS, presses));
        assertEquals(4, level.drops.get(0).getCount());
        assertTrue(level.drops.get(0).is(Items.BONE_MEAL));
        assertEquals(0, level.getBlockState(POS).getValue(ComposterBlock.LEVEL));
    }
}
