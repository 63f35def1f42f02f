// Stand-in for the host (Minecraft client): a fixed-width font, 6 px a character.
package net.minecraft.client.gui;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        // Every character is 6 px here, while the game's glyph widths vary.
        return CHAR_WIDTH * text.codePointCount(0, text.length());
    }
}
