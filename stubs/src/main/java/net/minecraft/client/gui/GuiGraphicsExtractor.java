// Stand-in for the host (Minecraft client): GUI drawing; draws nothing, but its pose is a real JOML matrix stack.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void text(Font font, String text, int x, int y, int argb) {
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
    }

    public void text(Font font, Component text, int x, int y, int argb) {
    }

    public void centeredText(Font font, String text, int x, int y, int argb) {
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
    }

    public void item(ItemStack stack, int x, int y) {
    }
}
