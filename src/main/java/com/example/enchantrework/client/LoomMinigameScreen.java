/*
 * Runs a memory game: a colour sequence derived from the seed flashes on four pads, then the
 * player repeats it with keys 1-4 or the arrow keys. Every phase is timed from the ms elapsed
 * since opening: a grace period, one step per 450 ms, then input. The run ends once the number of
 * inputs equals the number of steps, or after 15 s of input time. finish() scores the presses
 * locally and the result shows for 1500 ms; tick() then sends the seed and presses to the server
 * and returns to the parent screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.LoomLogic;
import com.example.enchantrework.LoomResultPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The loom weaving: memorize a coloured pattern as it flashes, then repeat it with number keys or the
 * arrow keys.
 */
public class LoomMinigameScreen extends Screen {
    /**
     * Pad colours as RGB without alpha; pad i is selected by KEYS_NUM[i] or KEYS_ARROW[i].
     */
    private static final int[] COLORS = {0xC0392B, 0x2E5FD0, 0xE8C020, 0x2E9E3E};
    private static final int[] KEYS_NUM = {GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_3, GLFW.GLFW_KEY_4};
    private static final int[] KEYS_ARROW = {GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_RIGHT};
    private static final long SHOW_START = 1200;   // grace before the pattern flashes
    private static final long STEP_MS = 450;       // tempo
    private static final long LIT_MS = 300;        // how long each step is lit
    /**
     * Input window in ms, counted from inputStart(); when it runs out, the run is scored with
     * whatever presses exist.
     */
    private static final long INPUT_TIMEOUT = 15000;

    private final Screen parent;
    private final ItemStack item;
    private final long seed;
    private final int[] sequence;
    private final List<Integer> presses = new ArrayList<>();
    private final long startMs = System.currentTimeMillis();

    private int centerX, centerY;
    private int flashIdx = -1;
    private long flashUntil;
    /**
     * Stays -1 while playing; once set, input and Escape are disabled and it gives the time the
     * result is sent.
     */
    private long finishAtMs = -1;
    private double quality;
    private boolean done;

    public LoomMinigameScreen(Screen parent, ItemStack item, long seed) {
        super(Component.translatable("screen.enchantrework.loom.title"));
        this.parent = parent;
        this.item = item;
        this.seed = seed;
        this.sequence = LoomLogic.sequence(seed);
    }

    @Override
    protected void init() {
        centerX = this.width / 2;
        centerY = (int) (this.height * 0.40f);
    }

    /**
     * Input opens after the last step's lit period ends: for a 5-step sequence, 1200 + 5*450 + 300
     * = 3750 ms.
     */
    private long inputStart() { return SHOW_START + sequence.length * STEP_MS + LIT_MS; }
    private long elapsed() { return System.currentTimeMillis() - startMs; }

    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return finishAtMs < 0; }
    @Override public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        for (int i = 0; i < 4; i++) {
            if (key == KEYS_NUM[i] || key == KEYS_ARROW[i]) {
                // Keys during the show phase or after finishing are consumed but not recorded, and
                // presses never exceed the sequence length.
                if (elapsed() >= inputStart() && finishAtMs < 0 && presses.size() < sequence.length) {
                    presses.add(i);
                    flashIdx = i;
                    // Lights the pressed pad for 200 ms as feedback, overriding the show-phase
                    // highlight.
                    flashUntil = System.currentTimeMillis() + 200;
                    // Reaching the sequence length finishes at once, without waiting for the
                    // timeout.
                    if (presses.size() == sequence.length) finish();
                }
                return true;
            }
        }
        return super.keyPressed(event);
    }

    private void finish() {
        quality = LoomLogic.score(seed, presses);
        finishAtMs = System.currentTimeMillis() + 1500;
    }

    @Override
    public void tick() {
        long now = System.currentTimeMillis();
        if (finishAtMs < 0 && elapsed() > inputStart() + INPUT_TIMEOUT) {
            finish();
        } else if (finishAtMs >= 0 && !done && now >= finishAtMs) {
            // done keeps the payload from being sent twice.
            done = true;
            ClientPacketDistributor.sendToServer(new LoomResultPayload(seed, new ArrayList<>(presses)));
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        long el = elapsed();
        long now = System.currentTimeMillis();

        g.centeredText(this.font, this.title, centerX, 20, 0xFFFFD700);
        g.centeredText(this.font, Component.translatable("screen.enchantrework.loom.hint"), centerX, 34, 0xFFAAAAAA);

        // which pad is lit during the show phase
        int lit = -1;
        if (el >= SHOW_START && el < SHOW_START + sequence.length * STEP_MS) {
            // k picks the step and off the time within it; a step is lit for the first 300 ms of
            // its 450 ms slot, leaving a 150 ms gap so repeated colours read as separate flashes.
            long k = (el - SHOW_START) / STEP_MS;
            long off = (el - SHOW_START) % STEP_MS;
            if (off < LIT_MS) lit = sequence[(int) k];
        }
        if (now < flashUntil) lit = flashIdx;

        // four pads
        for (int i = 0; i < 4; i++) {
            // Pads are 58 px apart, centred on centerX; pad 0 starts at centerX - 109.
            int px = (int) (centerX + (i - 1.5f) * 58) - 22;
            int py = centerY - 28;
            boolean on = i == lit;
            int base = COLORS[i];
            // Unlit pads divide each channel by 3, e.g. 0xC0392B becomes 0x40130E.
            int fill = on ? (0xFF000000 | base) : Ui.argb(255, ((base >> 16 & 0xFF) / 3 << 16) | ((base >> 8 & 0xFF) / 3 << 8) | (base & 0xFF) / 3);
            int border = on ? 0xFFFFFFFF : 0xFF222222;
            g.fill(px - 2, py - 2, px + 46, py + 58, border);
            g.fill(px, py, px + 44, py + 56, fill);
            // loom thread lines on the pad
            for (int l = 0; l < 6; l++) g.fill(px + 2, py + 6 + l * 8, px + 42, py + 8 + l * 8, on ? 0x60FFFFFF : 0x30000000);
            g.centeredText(this.font, String.valueOf(i + 1), px + 22, py + 64, 0xFFCCCCCC);
        }

        // the item being woven (center)
        g.pose().pushMatrix();
        g.pose().translate(centerX, centerY - 56);
        g.pose().scale(2f, 2f);
        g.item(item, -8, -8);
        g.pose().popMatrix();

        // phase text
        String phase = el < SHOW_START ? "ready" : el < inputStart() ? "watch" : "repeat";
        // The phase label is hidden once the result shows, since the result text takes that spot.
        if (finishAtMs < 0) g.centeredText(this.font, Component.translatable("screen.enchantrework.loom." + phase), centerX, (int) (this.height * 0.62f), 0xFFFFFFFF);

        // input progress pips
        int pipY = (int) (this.height * 0.72f);
        for (int i = 0; i < sequence.length; i++) {
            // A pip is green when the press at that index matches the step, red otherwise, and
            // grey if not yet entered.
            int col = i >= presses.size() ? 0xFF666666 : (presses.get(i) == sequence[i] ? 0xFF55FF55 : 0xFFFF5555);
            g.fill(centerX - sequence.length * 7 + i * 14, pipY, centerX - sequence.length * 7 + i * 14 + 9, pipY + 9, col);
        }

        if (finishAtMs >= 0) {
            g.pose().pushMatrix();
            g.pose().translate(centerX, this.height * 0.62f);
            g.pose().scale(1.6f, 1.6f);
            g.centeredText(this.font, Component.translatable("screen.enchantrework.loom.result", Math.round(quality * 100)), 0, -4,
                    quality >= 0.999 ? 0xFF55FF55 : 0xFFFFD700);
            g.pose().popMatrix();
        }
    }
}
