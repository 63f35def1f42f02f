/*
 * Registers the mod's server-bound result handlers and its attribute hook when the mod is
 * constructed. The constructor adds two listeners: one on the mod bus that registers eleven
 * play-to-server payloads, each decoded by its codec and passed to its static handle method; and
 * one on the game event bus that, whenever an item stack's attribute modifiers are gathered, adds
 * each bonus ForgeLogic.bonuses reports for that stack.
 */
package com.example.enchantrework;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's start: registers every minigame's result payload to the server and puts a forged
 *  item's rolled attributes on it. */
@Mod(EnchantRework.MODID)
public final class EnchantRework {
    public static final String MODID = "enchantrework";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public EnchantRework(IEventBus modBus) {
        modBus.addListener(RegisterPayloadHandlersEvent.class, EnchantRework::registerPayloads);
        NeoForge.EVENT_BUS.addListener(ItemAttributeModifierEvent.class, EnchantRework::addForgedBonuses);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Client and server compare this version string, so a change to any payload's codec calls
        // for a new value here.
        event.registrar("1")
                .playToServer(AnvilResultPayload.TYPE, AnvilResultPayload.CODEC, AnvilResultPayload::handle)
                .playToServer(BalanceResultPayload.TYPE, BalanceResultPayload.CODEC, BalanceResultPayload::handle)
                .playToServer(BeeResultPayload.TYPE, BeeResultPayload.CODEC, BeeResultPayload::handle)
                .playToServer(CauldronResultPayload.TYPE, CauldronResultPayload.CODEC, CauldronResultPayload::handle)
                .playToServer(CompostResultPayload.TYPE, CompostResultPayload.CODEC, CompostResultPayload::handle)
                .playToServer(CrankResultPayload.TYPE, CrankResultPayload.CODEC, CrankResultPayload::handle)
                .playToServer(CutResultPayload.TYPE, CutResultPayload.CODEC, CutResultPayload::handle)
                .playToServer(ForgeResultPayload.TYPE, ForgeResultPayload.CODEC, ForgeResultPayload::handle)
                .playToServer(LoomResultPayload.TYPE, LoomResultPayload.CODEC, LoomResultPayload::handle)
                .playToServer(PotionResultPayload.TYPE, PotionResultPayload.CODEC, PotionResultPayload::handle)
                .playToServer(TypingResultPayload.TYPE, TypingResultPayload.CODEC, TypingResultPayload::handle);
    }

    /**
     * Each bonus brings its own attribute, modifier and slot group; a stack with an empty bonus
     * list gets nothing added.
     */
    private static void addForgedBonuses(ItemAttributeModifierEvent event) {
        for (ForgeLogic.Bonus b : ForgeLogic.bonuses(event.getItemStack()))
            event.addModifier(b.attr(), b.modifier(), b.group());
    }
}
