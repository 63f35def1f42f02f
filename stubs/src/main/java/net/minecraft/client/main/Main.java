// Stand-in for the host (Minecraft client main): an example run that plays the game's part for the mod.
package net.minecraft.client.main;

import com.example.enchantrework.EnchantRework;
import com.example.enchantrework.MinigameLogic;
import com.example.enchantrework.client.EnchantReworkClient;


import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Starts the mod as the game would, then enchants a sword at a table by typing the phrase: once cleanly,
 *  once with every third letter wrong. */
public final class Main {
    /**
     * Unlike the game's launcher, which parses arguments and starts the client, this builds the
     * mod and its client by hand and registers the payload handlers. It then runs one clean and
     * one mistyped enchant, printing the results instead of rendering them.
     */
    public static void main(String[] args) throws InterruptedException {
        IEventBus modBus = BusBuilder.builder().build();
        new EnchantRework(modBus);
        new EnchantReworkClient();
        modBus.post(new RegisterPayloadHandlersEvent());
        enchant(false);
        enchant(true);
    }

    private static void enchant(boolean mistype) throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        mc.player = player;
        mc.level = player.level();
        player.experienceLevel = 30;
        EnchantmentMenu menu = new EnchantmentMenu(1, player.getInventory());
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
        menu.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 3));
        int[] costs = {5, 14, 30};
        for (int k = 0; k < 3; k++) {
            menu.costs[k] = costs[k];
            menu.levelClue[k] = 2;
            menu.enchantClue.set(k, Enchantments.SHARPNESS);
        }
        player.containerMenu = menu;
        AbstractContainerScreen<EnchantmentMenu> table =
                new AbstractContainerScreen<>(menu, player.getInventory(), Component.literal("Enchant")) {};
        mc.setScreen(table);

        int row = 1; // the middle offer, as vanilla's screen lays the rows out
        String phrase = MinigameLogic.phrase(menu.getEnchantmentSeed(), row);
        NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(table,
                new MouseButtonEvent(table.getGuiLeft() + 80, table.getGuiTop() + 14 + 19 * row + 9, 0)));
        Screen typing = mc.screen;
        System.out.println((mistype ? "Mistyping" : "Typing") + " into " + typing.getClass().getSimpleName() + ": " + phrase);

        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        for (int i = 0; i < phrase.length(); i++) {
            char c = mistype && i % 3 == 2 ? (phrase.charAt(i) == 'x' ? 'y' : 'x') : phrase.charAt(i);
            typing.charTyped(new CharacterEvent(c, 0));
            frame(typing, g, 60);
        }
        while (mc.screen == typing) frame(typing, g, 20);

        System.out.println("  the player was told: " + mc.gui.getOverlayMessage().getString());
        ItemEnchantments ench = menu.getSlot(0).getItem().getEnchantments();
        StringBuilder sword = new StringBuilder("  sword:");
        for (Holder<Enchantment> e : ench.keySet()) sword.append(' ').append(e.value()).append(' ').append(ench.getLevel(e));
        System.out.println(sword + " (the table gave 2); levels left " + player.experienceLevel + ", lapis left " + menu.getGoldCount());
    }

    private static void frame(Screen screen, GuiGraphicsExtractor g, long ms) throws InterruptedException {
        screen.extractRenderState(g, 0, 0, 0f);
        screen.tick();
        Thread.sleep(ms);
    }
}
