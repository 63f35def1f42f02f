package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.example.enchantrework.client.EnchantReworkClient;
import com.example.enchantrework.client.TypingMinigameScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Starts the mod once as the host does, gives each test a new world and player, and plays the client's part:
 *  clicks and use-key presses posted on the bus, and the inputs a good player would send. */
abstract class ModHarness {
    static final Minecraft MC = Minecraft.getInstance();
    static final long SEED = 20261210L;
    static final BlockPos POS = new BlockPos(2, 64, 3);
    ServerLevel level;
    ServerPlayer player;

    @BeforeAll
    static void startMod() {
        // A non-empty registrar means an earlier test class has already started the mod.
        if (!PayloadRegistrar.serverbound().isEmpty()) return; // the mod is started once per run
        IEventBus modBus = BusBuilder.builder().build();
        // The mod and the client must both exist before registration is posted, since their
        // constructors add the listeners and handlers.
        new EnchantRework(modBus);
        new EnchantReworkClient();
        modBus.post(new RegisterPayloadHandlersEvent());
        // The mod registers 11 serverbound payloads.
        assertEquals(11, PayloadRegistrar.serverbound().size());
    }

    @BeforeEach
    void newWorld() {
        level = new ServerLevel();
        player = new ServerPlayer(level);
        // Two blocks from POS.
        player.setPos(2, 64, 1); // within reach of POS
        MC.player = player;
        MC.level = level;
        // This starts from no screen, so the click and use-key checks can tell whether a game
        // opened.
        MC.setScreen(null);
    }

    /** Puts the stacks in the menu's first slots and opens it for the player. */
    <T extends AbstractContainerMenu> T open(T menu, ItemStack... stacks) {
        // Stacks fill slots 0 to n-1 in order.
        for (int i = 0; i < stacks.length; i++) menu.getSlot(i).set(stacks[i]);
        player.containerMenu = menu;
        return menu;
    }

    /** The container screen of the open menu, with the mouse over slot {@code hovered} (-1: none). */
    AbstractContainerScreen<?> screen(int hovered) {
        AbstractContainerMenu menu = player.containerMenu;
        AbstractContainerScreen<?> s = new AbstractContainerScreen<>(menu, player.getInventory(), Component.literal("")) {
            { hoveredSlot = hovered < 0 ? null : menu.getSlot(hovered); }
        };
        MC.setScreen(s);
        return s;
    }

    /** Left-clicks at (x, y) as the game posts it; returns the screen open after it. The vanilla click is
     *  cancelled exactly when a minigame opened. */
    static Screen click(AbstractContainerScreen<?> s, double x, double y) {
        boolean cancelled = NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, new MouseButtonEvent(x, y, 0))).isCanceled();
        // A minigame opened exactly when the event was cancelled.
        assertEquals(cancelled, MC.screen != s);
        return MC.screen;
    }

    Screen clickSlot(int slot) {
        return click(screen(slot), 0, 0);
    }

    /** Presses the use key on the block at pos as the game posts it: once for each hand, main hand first, until
     *  one is cancelled, which happens exactly when a minigame opened. */
    Screen rightClick(BlockPos pos) {
        MC.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // Main hand comes first, then off hand, and the loop stops after a cancelled press.
        for (InteractionHand hand : InteractionHand.values()) {
            boolean cancelled = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, hand)).isCanceled();
            assertEquals(cancelled, MC.screen != null);
            if (cancelled) break;
        }
        return MC.screen;
    }

    static void send(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }

    String lastMessage() {
        // Fails when the player has received no message.
        return player.messages.get(player.messages.size() - 1).getString();
    }

    static List<Integer> list(int... values) {
        List<Integer> out = new ArrayList<>();
        for (int v : values) out.add(v);
        return out;
    }

    static ItemStack enchanted(ItemStack stack, int sharpness) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        m.set(Enchantments.SHARPNESS, sharpness);
        m.set(Enchantments.VANISHING_CURSE, 1);
        stack.set(DataComponents.ENCHANTMENTS, m.toImmutable());
        return stack;
    }

    static ItemStack potion() {
        ItemStack potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), Optional.of(0x33EBFF),
                List.of(new MobEffectInstance(MobEffects.SPEED, 3600, 0)), Optional.empty()));
        return potion;
    }

    static MobEffectInstance effect(ItemStack potion) {
        return potion.get(DataComponents.POTION_CONTENTS).customEffects().get(0);
    }

    static List<Integer> beats(long seed) {
        return list(ForgeLogic.pattern(seed));
    }

    EnchantmentMenu table(ItemStack item) {
        // Level 30 and 3 lapis meet row 1's needs of 2 lapis and level 10.
        player.experienceLevel = 30;
        EnchantmentMenu table = open(new EnchantmentMenu(1, player.getInventory()), item, new ItemStack(Items.LAPIS_LAZULI, 3));
        table.costs[1] = 10;
        table.enchantClue.set(1, Enchantments.SHARPNESS);
        table.levelClue[1] = 2;
        return table;
    }

    /** Clicks the middle row where vanilla's enchanting screen draws it and types the phrase in {@code ms}. */
    void enchant(EnchantmentMenu table, String typed, int ms) {
        String phrase = MinigameLogic.phrase(table.getEnchantmentSeed(), 1);
        AbstractContainerScreen<?> s = screen(-1);
        // Left + 100 lies within the row's 60..168 span, and top + 43 lies within row 1's 33..52.
        assertInstanceOf(TypingMinigameScreen.class, click(s, s.getGuiLeft() + 100, s.getGuiTop() + 14 + 19 + 10));
        // A null typed string sends the exact phrase.
        send(new TypingResultPayload(1, typed == null ? phrase : typed, ms));
    }

    BeehiveBlockEntity hive(int honey) {
        BlockState state = Blocks.BEEHIVE.defaultBlockState().setValue(BeehiveBlock.HONEY_LEVEL, honey);
        level.setBlock(POS, state, 3);
        BeehiveBlockEntity hive = new BeehiveBlockEntity(POS, state);
        hive.addOccupant();
        level.setBlockEntity(hive);
        // Shears go in the main hand, which is tried first.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        return hive;
    }

    static int honeycombs(List<ItemStack> drops) {
        return drops.stream().filter(s -> s.is(Items.HONEYCOMB)).mapToInt(ItemStack::getCount).sum();
    }

    /** Key events of a player who keeps the balance centred, looking a few steps ahead. */
    static List<Integer> steer(long seed, boolean furnace) {
        BalanceLogic.Sim sim = new BalanceLogic.Sim(seed, furnace);
        List<Integer> events = new ArrayList<>();
        int state = 0;
        float prev = sim.p;
        for (int k = 0; k < 600; k++) {
            float ahead = sim.p + (sim.p - prev) * 6;
            int want = k % 4 > 0 ? state : ahead > 0.51f ? 1 : ahead < 0.49f ? 2 : 0;
            // This records like the test's capture: at most 200 changes, and after that the state
            // stays as it was.
            if (want != state && events.size() < 200) events.add(k << 2 | (state = want));
            prev = sim.p;
            sim.step(state);
        }
        return events;
    }
}
