package com.example.enchantrework;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Server-side twin of {@code client/Ui.overlay}: tells a player something above the hotbar. */
public final class Msgs {
    private Msgs() {}

    public static void overlay(ServerPlayer player, Component message, boolean actionBar) {
        // With actionBar true the message shows above the hotbar; with false it goes to chat.
        player.sendSystemMessage(message, actionBar);
    }
}
