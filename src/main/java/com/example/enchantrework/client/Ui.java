package com.example.enchantrework.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Small drawing helpers for the minigame screens.
 */
final class Ui {

    private Ui() {}

    /** Filled circle around (x, y). */
    static void disc(GuiGraphicsExtractor g, float x, float y, float r, int argb) {
        int ri = (int) r;
        for (int dy = -ri; dy <= ri; dy++) {
            // Half-width of each one-pixel row from x² + y² = r². For r = 3 and dy = ±2, it is
            // (int) √5 = 2.
            int hw = (int) Math.sqrt((double) ri * ri - (double) dy * dy);
            g.fill((int) x - hw, (int) y + dy, (int) x + hw, (int) y + dy + 1, argb);
        }
    }

    /** Labeled progress bar with a dark backing. */
    static void bar(GuiGraphicsExtractor g, Font font, int x, int y, int w,
            float frac, int color, Component label) {
        g.text(font, label, x, y - 10, 0xFFCCCCCC);
        // A one-pixel black border around a 6 px track.
        g.fill(x - 1, y - 1, x + w + 1, y + 7, 0xFF000000);
        g.fill(x, y, x + w, y + 6, 0xFF333333);
        // The fraction is clamped, so overruns fill exactly the track and negative values draw
        // nothing.
        g.fill(x, y, x + (int) (w * clamp(frac)), y + 6, color);
    }

    /** Shows text as the vanilla overlay message above the hotbar. */
    static void overlay(Minecraft mc, Component msg, boolean actionBar) {
        mc.gui.setOverlayMessage(msg, false);
    }

    /** Clamps {@code alpha} (0-255) into {@code rgb} to build an ARGB color. */
    static int argb(int alpha, int rgb) {
        // Alpha outside 0–255 is clamped, and any alpha bits in rgb are discarded.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0xFFFFFF);
    }

    static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
