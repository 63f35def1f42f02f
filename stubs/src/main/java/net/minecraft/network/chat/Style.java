// Stand-in for the host (Minecraft): an immutable text style (italic flag and colour).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Boolean italic, ChatFormatting color) {
    public static final Style EMPTY = new Style(null, null);

    public Style withItalic(Boolean italic) { return new Style(italic, color); }

    public Style withColor(ChatFormatting color) { return new Style(italic, color); }
}
