package com.example.enchantrework.client;

import com.example.enchantrework.BalanceLogic;
import com.example.enchantrework.CauldronLogic;
import com.example.enchantrework.CauldronResultPayload;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Client-side rendering + input capture for the cauldron minigame. Temperature
 * input drives a local {@link BalanceLogic.Sim}, stirring is sampled from the
 * cursor's bearing around the cauldron, and both recorded input streams are
 * scored with {@link CauldronLogic} and sent to the server when the round ends.
 *
 * <p>Both streams are sampled on the wall clock: temperature every 20 ms,
 * stirring every 50 ms.
 */
public class CauldronMinigameScreen extends Screen {

    private static final int TEMP_STEP_MS = 20;
    private static final int STIR_STEP_MS = 50;
    /**
     * 600 steps of 20 ms and 240 of 50 ms both last 12 s, so the two streams finish together.
     */
    private static final int GAME_STEPS = 600;
    private static final int CALM_STEPS = 240;

    // Left: left-arrow / A, Right: right-arrow / D.
    private static final int[] KEYS = {InputConstants.KEY_LEFT, InputConstants.KEY_A,
            InputConstants.KEY_RIGHT, InputConstants.KEY_D};

    private final BlockPos pos;
    private final boolean offHand;
    private final ItemStack potion;
    private final long seed;
    private final int rgb;
    private final BalanceLogic.Sim sim;

    /**
     * Temperature input as (step << 2) | state, one entry per change of state, at most 200
     * entries.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * One stir sample per 50 ms step, 0..255 or 256 outside the ring, at most 240 entries.
     */
    private final List<Integer> samples = new ArrayList<>();
    /**
     * Indexed like KEYS: 0 and 1 steer left, 2 and 3 steer right.
     */
    private final boolean[] down = new boolean[4];
    // A beat before anything moves, so the first input is a considered choice.
    private final long tStart = System.currentTimeMillis() + 1500L;

    private int cx, cy, mx, my;
    private int stepsDone, stirDone;
    // Last recorded temperature input; once the event cap is hit it stays in force.
    private int lastState, lastSample = 256;
    private float stirSpeed;

    private long finishAtMs = -1;
    private double quality;
    private boolean done;

    public CauldronMinigameScreen(BlockPos pos, boolean offHand, ItemStack potion, long seed) {
        super(Component.translatable("screen.enchantrework.cauldron.title"));
        this.pos = pos;
        this.offHand = offHand;
        this.potion = potion;
        this.seed = seed;
        // The temperature simulation is driven by the seed.
        this.sim = new BalanceLogic.Sim(seed, false);
        PotionContents pc = potion.get(DataComponents.POTION_CONTENTS);
        // The mask drops the alpha so that the liquid fill can OR in full opacity.
        this.rgb = pc == null ? 0x3F76E4 : pc.getColor() & 0xFFFFFF;
    }

    @Override
    protected void init() {
        cx = width / 2;
        cy = (int) (height * 0.46f);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // Esc closes the screen only until the result is shown.
    @Override
    public boolean shouldCloseOnEsc() {
        return finishAtMs < 0;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(null);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        int key = e.key();
        for (int i = 0; i < KEYS.length; i++) {
            if (key == KEYS[i]) {
                down[i] = true;
                return true;
            }
        }
        return super.keyPressed(e);
    }

    @Override
    public boolean keyReleased(KeyEvent e) {
        int key = e.key();
        for (int i = 0; i < KEYS.length; i++) {
            if (key == KEYS[i]) {
                down[i] = false;
                return true;
            }
        }
        return super.keyReleased(e);
    }

    /** The cursor's bearing around the cauldron in 1/256 turns, or 256 outside the stirring ring. */
    private int sampleNow() {
        double dx = mx - cx, dy = my - cy;
        double r = Math.sqrt(dx * dx + dy * dy);
        // Only a ring from 20 to 130 px around the centre counts as stirring.
        if (r < 20 || r > 130) return 256;
        // atan2 gives -0.5..0.5 turns and floor wraps it to 0..1; for example, -0.25 becomes 0.75,
        // which is 192.
        double a = Math.atan2(dy, dx) / (Math.PI * 2);
        a -= Math.floor(a);
        return ((int) (a * 256)) & 0xFF;
    }

    private void advance(long now) {
        if (finishAtMs >= 0 || now < tStart) return;

        // The step count comes from elapsed wall time, capped at 600, so a slow frame runs several
        // steps at once, all with the keys held at this call.
        int tTemp = (int) Math.min(GAME_STEPS, (now - tStart) / TEMP_STEP_MS);
        while (stepsDone < tTemp) {
            boolean l = down[0] || down[1], r = down[2] || down[3];
            // Holding both directions, or neither, is state 0.
            int st = l && !r ? 1 : (r && !l ? 2 : 0);
            if (st != lastState) {
                if (events.size() < 200) {
                    // Only state changes are recorded, as (step << 2) | state.
                    events.add((stepsDone << 2) | st);
                    lastState = st;
                } else {
                    st = lastState; // cap reached: hold the last recorded state
                }
            }
            sim.step(st);
            stepsDone++;
        }

        int tStir = (int) Math.min(CALM_STEPS, (now - tStart) / STIR_STEP_MS);
        while (stirDone < tStir) {
            // Catch-up samples in one call all read the same cursor position.
            int s = sampleNow();
            samples.add(s);
            // Stir speed for the meter: smoothed wrapped angular distance,
            // decaying while the cursor is outside the ring.
            if (s < 256 && lastSample < 256) {
                // This is the wrapped distance in 0..128; for example, from 250 to 4 gives ((4 -
                // 250 + 384) & 0xFF) - 128 = 10.
                int d = Math.abs(((s - lastSample + 384) & 0xFF) - 128);
                stirSpeed = stirSpeed * 0.6f + (d * 0.4f);
            } else {
                stirSpeed *= 0.6f;
            }
            lastSample = s;
            stirDone++;
        }

        // The round ends only once both streams are complete.
        if (stepsDone >= GAME_STEPS && stirDone >= CALM_STEPS) {
            // The score is only displayed here; the raw streams are what is sent.
            quality = CauldronLogic.score(seed, events, samples);
            // The result stays on screen for 1.5 s before it is sent.
            finishAtMs = now + 1500;
        }
    }

    @Override
    public void tick() {
        // done makes the payload go out once, even if tick runs again before the screen closes.
        if (finishAtMs >= 0 && !done && System.currentTimeMillis() >= finishAtMs) {
            done = true;
            ClientPacketDistributor.sendToServer(new CauldronResultPayload(seed, pos, offHand,
                    new ArrayList<>(events), new ArrayList<>(samples)));
            minecraft.setScreen(null);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        // Stepping and cursor sampling happen only when a frame is drawn.
        mx = mouseX;
        my = mouseY;
        long now = System.currentTimeMillis();
        advance(now);

        g.centeredText(font, title, cx, 18, 0xFFFFD700);
        g.centeredText(font, Component.translatable("screen.enchantrework.cauldron.hint"),
                cx, 32, 0xFFAAAAAA);

        // --- The brew itself ------------------------------------------------
        g.fill(cx - 62, cy - 14, cx + 62, cy + 52, 0xFF26262B);   // cauldron body
        g.fill(cx - 66, cy - 18, cx + 66, cy - 10, 0xFF4A4A52);   // rim
        g.fill(cx - 56, cy - 10, cx + 56, cy + 4, 0xFF000000 | rgb); // liquid
        // Bubbles are decoration only; the readings are on the meters.
        for (int i = 0; i < 5; i++) {
            int bx = cx - 44 + i * 22;
            int by = cy - 8 + (int) (Math.sin(now * 0.006 + i * 2.1) * 3);
            g.fill(bx, by, bx + 3, by + 3, 0x80FFFFFF);
        }

        // The carried potion, drawn above the brew.
        g.pose().pushMatrix();
        g.pose().translate(cx, cy - 46);
        g.pose().scale(2.0f, 2.0f);
        g.item(potion, -8, -8);
        g.pose().popMatrix();

        // Stirring stick pointing along the cursor's bearing.
        int s = sampleNow();
        if (s < 256) {
            g.pose().pushMatrix();
            g.pose().translate(cx, cy - 4);
            g.pose().rotate((float) Math.toRadians(s / 256f * 360f));
            g.fill(0, -2, 52, 2, 0xFF8B5A2B); // stick
            g.fill(46, -5, 56, 5, 0xFFA8743A); // tip
            g.pose().popMatrix();
        }

        // --- Stir meter -------------------------------------------------------
        int bw = 200, bx = cx - bw / 2, by = (int) (height * 0.76f);
        // Stir speed against its target band.
        g.text(font, Component.translatable("screen.enchantrework.cauldron.stir"),
                bx, by - 10, 0xFFCCCCCC);
        g.fill(bx - 1, by - 1, bx + bw + 1, by + 7, 0xFF000000);
        g.fill(bx, by, bx + bw, by + 6, 0xFF333333);
        float maxD = 32.0f;
        // The target band is 6..21 of 32; at 200 px that is 37 to 131 px from the left.
        g.fill(bx + (int) (bw * 6 / maxD), by,
                bx + (int) (bw * 21 / maxD), by + 6, 0xFF2E8B3E);
        g.fill(bx + (int) (bw * Math.min(1f, stirSpeed / maxD)) - 1, by - 3,
                bx + (int) (bw * Math.min(1f, stirSpeed / maxD)) + 1, by + 9, 0xFFFFFFFF);

        // Temperature, as a column the player steers.
        int tx = cx + 100, ty = cy - 40, th = 100;
        g.centeredText(font, Component.translatable("screen.enchantrework.cauldron.temp"),
                tx + 6, ty - 14, 0xFFCCCCCC);
        g.fill(tx - 1, ty - 1, tx + 13, ty + th + 1, 0xFF000000);
        g.fill(tx, ty, tx + 12, ty + th, 0xFF333333);
        // The green zone covers 0.34..0.66 of the column, which is ty+34 to ty+66 when th is 100.
        int zTop = ty + th - (int) (th * (1 - 0.34f));
        int zBot = ty + th - (int) (th * 0.34f);
        g.fill(tx, zTop, tx + 12, zBot, 0xFF2E8B3E);
        // sim.p of 0 draws at the bottom of the column and 1 at the top.
        int iy = ty + th - (int) (th * sim.p);
        g.fill(tx - 3, iy - 1, tx + 15, iy + 2, 0xFFFF5555);
        g.text(font, "A", tx - 14, ty + th - 8, 0xFF55D0FF);
        g.text(font, "D", tx - 14, ty, 0xFFFF8030);

        // Time left.
        Ui.bar(g, font, bx, by + 22, bw, 1f - Math.max(stepsDone / (float) GAME_STEPS, 0f),
                0xFF55D0FF, Component.translatable("screen.enchantrework.time"));

        // --- Countdown and result ----------------------------------------------
        if (now < tStart) {
            // Countdown before the brew starts.
            long left = tStart - now;
            g.pose().pushMatrix();
            g.pose().translate(cx, height * 0.3f);
            g.pose().scale(3.0f, 3.0f);
            // The 1500 ms lead-in shows "3" above 1000 ms, "2" above 500 ms, then "1".
            g.centeredText(font, left > 1000 ? "3" : (left > 500 ? "2" : "1"), 0, -4, 0xFFFFFFFF);
            g.pose().popMatrix();
        }
        if (finishAtMs >= 0) {
            g.pose().pushMatrix();
            g.pose().translate(cx, height * 0.14f + 8);
            g.pose().scale(1.6f, 1.6f);
            g.centeredText(font, Component.translatable(
                            "screen.enchantrework.cauldron.result", Math.round(quality * 100)),
                    0, -4, 0xFFFFD700);
            g.pose().popMatrix();
        }
    }
}
