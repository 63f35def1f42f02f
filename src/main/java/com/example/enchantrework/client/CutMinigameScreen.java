/*
 * Runs a timed cutting minigame of five 2200 ms windows that begin 1.5 s after the screen is
 * built. In each window a blade moves according to a seeded plan. The first Space press or mouse
 * click in a window records the offset into that window and scores it against that window's target
 * line. Eleven seconds after play starts, tick computes the quality from all presses and shows it
 * for 1.4 s. A later tick sends the seed and the encoded presses to the server and returns to the
 * parent screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.CutLogic;
import com.example.enchantrework.CutResultPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/** Taglio a tempo: 5 colpi sulla linea indicata della lama. */
public class CutMinigameScreen extends Screen {

    /**
     * Blade rectangle size in pixels; plan line and blade positions are scaled by BW.
     */
    private static final int BW = 200, BH = 70;
    private final Screen parent;
    private final ItemStack item;
    private final long seed;
    private final CutLogic.Plan plan;
    /**
     * Press offset in ms for each window, -1 until that window is pressed.
     */
    private final int[] pressOff = new int[5];
    private final float[] pts = new float[5];
    /**
     * Encoded presses in the order they were made, as scored and sent to the server.
     */
    private final List<Integer> presses = new ArrayList<>();
    private final long tStart = System.currentTimeMillis() + 1500;

    private int cx, cy;
    private long finishAtMs = -1;

    public CutMinigameScreen(Screen parent, ItemStack item, long seed) {
        super(Component.translatable("screen.enchantrework.cut.title"));
        this.parent = parent;
        this.item = item;
        this.seed = seed;
        this.plan = CutLogic.plan(seed);
        Arrays.fill(pressOff, -1);
    }

    @Override
    protected void init() {
        cx = this.width / 2;
        cy = (int) (this.height * 0.48f);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return finishAtMs < 0;
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }

    /**
     * Milliseconds since play began; negative during the countdown.
     */
    private long t() {
        return System.currentTimeMillis() - tStart;
    }

    private void press() {
        long t = t();
        if (t < 0 || finishAtMs >= 0) return;
        // Window index: t 5000 gives window 2 at offset 600.
        int idx = (int) (t / 2200);
        // Presses after the fifth window, and repeat presses in a window already pressed, are
        // ignored.
        if (idx >= 5 || pressOff[idx] >= 0) return;
        int off = (int) (t % 2200);
        pressOff[idx] = off;
        // Packs window and offset into one int; offsets stay below 2200, which is under 4096, so
        // values never collide. Window 2 at offset 600 becomes 8792.
        presses.add(idx * 4096 + off);
        pts[idx] = CutLogic.points(CutLogic.bladeAt(plan.periods()[idx], off), plan.lines()[idx]);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == GLFW.GLFW_KEY_SPACE) {
            press();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button counts as a cut, and the click is always consumed.
        press();
        return true;
    }

    private double quality;
    private boolean done;

    @Override
    public void tick() {
        long now = System.currentTimeMillis();
        // 11000 ms equals five 2200 ms windows, so scoring starts as soon as the last window ends,
        // whether or not it was pressed.
        if (finishAtMs < 0 && t() >= 11000) {
            quality = CutLogic.score(seed, presses);
            finishAtMs = now + 1400;
        } else if (finishAtMs >= 0 && !done && now >= finishAtMs) {
            done = true;
            ClientPacketDistributor.sendToServer(
                    new CutResultPayload(seed, new ArrayList<>(presses)));
            this.minecraft.setScreen(parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        long t = t();
        // Capped at 5 so that after the last window the current line and blade are hidden; -1
        // during the countdown.
        int idx = t < 0 ? -1 : (int) Math.min(5, t / 2200);

        g.centeredText(this.font, this.title, cx, 20, 0xFFFFD700);
        g.centeredText(this.font, Component.translatable("screen.enchantrework.cut.hint"),
                cx, 34, 0xFFAAAAAA);

        int x0 = cx - BW / 2, y0 = cy - BH / 2, y1 = cy + BH / 2;
        g.fill(x0 - 2, y0 - 2, x0 + BW + 2, y1 + 2, 0xFF3A3A40);
        g.fill(x0, y0, x0 + BW, y1, 0xFF7C7C84);
        // Grana fissa della lama
        for (int i = 0; i < 24; i++) {
            // Grain positions come from fixed multiples modulo the blade size, so the pattern is
            // the same on every frame.
            int nx = x0 + 6 + (i * 37) % (BW - 14), ny = y0 + 4 + (i * 23) % (BH - 10);
            g.fill(nx, ny, nx + 5, ny + 3, i % 2 == 0 ? 0xFF8C8C94 : 0xFF6C6C74);
        }

        // Marchi dei colpi già dati
        for (int i = 0; i < 5; i++) {
            if (pressOff[i] < 0) continue;
            int gxp = x0 + (int) (CutLogic.bladeAt(plan.periods()[i], pressOff[i]) * BW);
            g.fill(gxp - 1, y0, gxp + 1, y1, 0xFF1A1A1E);
            // Green for at least 1 point, gold for partial points, red for none.
            int col = pts[i] >= 1f ? 0xFF55FF55 : pts[i] > 0 ? 0xFFFFD700 : 0xFFFF5555;
            g.fill(gxp - 2, y0 - 6, gxp + 2, y0 - 2, col);
        }

        // Linee e lama correnti
        if (idx >= 0 && idx < 5) {
            int lx = x0 + (int) (plan.lines()[idx] * BW);
            for (int y = y0 - 8; y < y1 + 8; y += 8) g.fill(lx, y, lx + 2, y + 4, 0xFFFFFFFF);
            // Once pressed, the blade stays at the press offset for the rest of the window.
            int off = pressOff[idx] >= 0 ? pressOff[idx] : (int) (t % 2200);
            int bxp = x0 + (int) (CutLogic.bladeAt(plan.periods()[idx], off) * BW);
            g.fill(bxp - 2, y0 - 14, bxp + 2, y1 + 14, 0xFFD8E0F0);
            g.fill(bxp - 5, y0 - 14, bxp + 5, y0 - 10, 0xFFFFFFFF);

            float frac = 1f - (t % 2200) / 2200f;
            Ui.bar(g, this.font, cx - 100, y1 + 30, 200, frac, 0xFF55D0FF,
                    Component.translatable("screen.enchantrework.cut.count", idx + 1, 5));
        }

        // Oggetto sopra la lama
        g.pose().pushMatrix();
        g.pose().translate(cx, y0 - 34);
        g.pose().scale(2.0f, 2.0f);
        g.item(item, -8, -8);
        g.pose().popMatrix();
        // Striscia indicatori colpi
        for (int i = 0; i < 5; i++) {
            // Unpressed windows already passed show red; the current and later ones show grey.
            int col = pressOff[i] < 0 ? (i < idx ? 0xFFFF5555 : 0xFF666666)
                    : pts[i] >= 1f ? 0xFF55FF55 : pts[i] > 0 ? 0xFFFFD700 : 0xFFFF5555;
            g.fill(cx - 30 + i * 12, y1 + 56, cx - 30 + i * 12 + 8, y1 + 62, col);
        }

        if (t < 0) {
            g.pose().pushMatrix();
            g.pose().translate(cx, cy);
            g.pose().scale(3f, 3f);
            // t below -1000 shows "3", below -500 shows "2", otherwise "1".
            g.centeredText(this.font, t < -1000 ? "3" : t < -500 ? "2" : "1", 0, -4, 0xFFFFFFFF);
            g.pose().popMatrix();
        }
        if (finishAtMs >= 0) {
            g.pose().pushMatrix();
            g.pose().translate(cx, this.height * 0.15f + 8);
            g.pose().scale(1.8f, 1.8f);
            // Quality is shown as a rounded percentage: 0.734 becomes 73.
            g.centeredText(this.font, Component.translatable("screen.enchantrework.cut.result",
                    Math.round(quality * 100)), 0, -4, 0xFFFFD700);
            g.pose().popMatrix();
        }
    }
}
