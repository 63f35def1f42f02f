/*
 * Runs one compost sorting round on the client, with its pattern of due times, bins and sprites
 * built by CompostLogic from the seed. keyPressed routes each bin key to press, which logs the
 * press, claims the item matchItem picks so it stops being drawn, and queues a verdict popup. tick
 * ends the round 800 ms after the last due time and scores the presses for display. 1400 ms later
 * it sends only the raw press list, with seed and pos, to the server and closes. All timing reads
 * the shared clock started at t0.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.CompostLogic;
import com.example.enchantrework.CompostResultPayload;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Client side of the composter. Items fall from the chute at the pattern's
 * times; the player presses the bin their item belongs in ([1] or ← for the
 * left bin, [2] or ↓ for the middle, [3] or → for the right). Timing is judged
 * against when the item crosses the bin line.
 *
 * <p>Keyboard only: the capture is a timestamped press list, scored with
 * {@link CompostLogic} and sent to the server when the round ends.
 */
public class CompostMinigameScreen extends Screen {

    /**
     * Each item spawns this long before its due time and reaches the bin line exactly when due, so
     * an item due at 3000 ms appears at 1600 ms.
     */
    private static final int FALL_MS = 1400;

    /**
     * Index i in both arrays is the bin passed to press: 0 left, 1 middle, 2 right.
     */
    private static final int[] KEYS_NUM = {InputConstants.KEY_1, InputConstants.KEY_2, InputConstants.KEY_3};
    private static final int[] KEYS_ARROW = {InputConstants.KEY_LEFT, InputConstants.KEY_DOWN, InputConstants.KEY_RIGHT};

    private final BlockPos pos;
    private final long seed;
    private final CompostLogic.Pattern pattern;
    /**
     * Rows are indexed by a pattern kind value and columns by a pattern sprite value; each bin
     * also shows columns 0 and 1 as its examples.
     */
    private static ItemStack[][] sprites() {
        // Item icons per bin, indexed by bin then sprite.
        return new ItemStack[][]{
                {new ItemStack(Items.MELON_SLICE), new ItemStack(Items.SWEET_BERRIES),
                        new ItemStack(Items.KELP), new ItemStack(Items.APPLE)},
                {new ItemStack(Items.WHEAT), new ItemStack(Items.DEAD_BUSH),
                        new ItemStack(Items.DRIED_KELP), new ItemStack(Items.FERN)},
                {new ItemStack(Items.BREAD), new ItemStack(Items.COOKIE),
                        new ItemStack(Items.BAKED_POTATO), new ItemStack(Items.PUMPKIN_PIE)},
        };
    }

    private final ItemStack[][] sprites = sprites();
    /**
     * One flag per pattern item, parallel to pattern.times(); matchItem reads these flags, and a
     * claimed item is no longer drawn.
     */
    private final boolean[] matched;
    /**
     * Each entry packs (ms since t0 << 2) | bin, with the bin in the low two bits; bin 2 pressed
     * at 1234 ms is stored as 4938.
     */
    private final List<Integer> presses = new ArrayList<>();
    private final List<Pop> pops = new ArrayList<>();
    private final long t0 = System.currentTimeMillis();

    private int cx, chuteY, binY;
    private long finishAtMs = -1;
    private double quality;
    private boolean done;

    /**
     * A short-lived verdict label; key picks the translation suffix and born is the wall-clock
     * time that drives its fade and rise.
     */
    private record Pop(String key, int rgb, float x, float y, long born) {
    }

    public CompostMinigameScreen(BlockPos pos, long seed) {
        super(Component.translatable("screen.enchantrework.compost.title"));
        this.pos = pos;
        this.seed = seed;
        this.pattern = CompostLogic.pattern(seed);
        this.matched = new boolean[pattern.times().length];
    }

    @Override
    protected void init() {
        cx = width / 2;
        chuteY = (int) (height * 0.18f) + 20;
        binY = (int) (height * 0.66f);
    }

    /**
     * Round time in milliseconds since the screen was constructed.
     */
    private int t() {
        return (int) (System.currentTimeMillis() - t0);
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
        minecraft.setScreen(null);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        int key = e.key();
        for (int i = 0; i < 3; i++) {
            if (key == KEYS_NUM[i] || key == KEYS_ARROW[i]) {
                // After the round ends the keys are still consumed but nothing is recorded.
                if (finishAtMs < 0) press(i);
                return true;
            }
        }
        return super.keyPressed(e);
    }

    private void press(int bin) {
        // Beyond 80 presses a press is dropped entirely: no log entry, no match and no popup.
        if (presses.size() >= 80) return;
        int now = t();
        presses.add((now << 2) | bin);
        // A returned index is claimed even when the bin is wrong, so a wrong-bin press uses up
        // that item.
        int i = CompostLogic.matchItem(pattern, matched, now);
        String key = "miss";
        int rgb = 0xFF5555;
        if (i >= 0) {
            matched[i] = true;
            if (pattern.kinds()[i] == bin) {
                // Perfect means within 70 ms either side of the due time; for an item due at 5000,
                // a press at 4940 is perfect and one at 5100 is good.
                boolean perfect = Math.abs(pattern.times()[i] - now) <= 70;
                key = perfect ? "perfect" : "good";
                rgb = perfect ? 0x55FF55 : 0xFFD700;
            } else {
                key = "wrong";
            }
        }
        // The popup sits over the pressed bin: bin 0 at cx - 100, bin 1 at cx, bin 2 at cx + 100.
        pops.add(new Pop(key, rgb, cx + (bin - 1) * 100, binY - 14, System.currentTimeMillis()));
    }

    @Override
    public void tick() {
        long now = System.currentTimeMillis();
        int[] times = pattern.times();
        // The round ends 800 ms after the last item is due.
        if (finishAtMs < 0 && t() > times[times.length - 1] + 800) {
            // This score is only shown on screen; the payload carries the presses, not the
            // quality.
            quality = CompostLogic.score(pattern, presses);
            finishAtMs = now + 1400;
        } else if (finishAtMs >= 0 && !done && now >= finishAtMs) {
            done = true;
            ClientPacketDistributor.sendToServer(new CompostResultPayload(seed, pos, new ArrayList<>(presses)));
            minecraft.setScreen(null);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        long now = System.currentTimeMillis();
        int t = t();

        g.centeredText(font, title, cx, 18, 0xFFFFD700);
        g.centeredText(font, Component.translatable("screen.enchantrework.compost.hint"),
                cx, 32, 0xFFAAAAAA);

        // Chute at the top, where the items drop from.
        g.fill(cx - 22, chuteY - 26, cx + 22, chuteY - 14, 0xFF6B4A2B);
        g.fill(cx - 12, chuteY - 14, cx + 12, chuteY - 4, 0xFF55391F);

        // The judgement line: each item crosses it at its due time.
        g.fill(cx - 160, binY, cx + 160, binY + 1, 0x88FFFFFF);

        // Falling items, all down the centre chute.
        for (int i = 0; i < pattern.times().length; i++) {
            if (matched[i]) continue;
            // k is flight progress: 0 at spawn and 1 on the bin line at the due time; drawing
            // stops past 1.25, so a missed item falls another 350 ms below the line before
            // vanishing.
            float k = (t - (pattern.times()[i] - FALL_MS)) / (float) FALL_MS;
            if (k < 0 || k > 1.25f) continue; // only items in flight are drawn
            float y = chuteY + (binY - chuteY) * k;
            g.pose().pushMatrix();
            g.pose().translate(cx, y);
            g.pose().scale(2.0f, 2.0f);
            g.item(sprites[pattern.kinds()[i]][pattern.sprites()[i]], -8, -8);
            g.pose().popMatrix();
        }

        // The three bins: each shows two of its items, its name and its key.
        for (int b = 0; b < 3; b++) {
            int bx = cx + (b - 1) * 100;
            g.fill(bx - 36, binY + 8, bx + 36, binY + 56, 0xFF3A2A18);
            g.fill(bx - 34, binY + 10, bx + 34, binY + 54, 0xFF55391F);
            for (int e = 0; e < 2; e++) {
                g.pose().pushMatrix();
                g.pose().translate(bx - 14 + e * 28, binY + 24);
                g.item(sprites[b][e], -8, -8);
                g.pose().popMatrix();
            }
            g.centeredText(font, Component.translatable("screen.enchantrework.compost.bin." + b),
                    bx, binY + 40, 0xFFFFFFFF);
            g.centeredText(font, "[" + (b + 1) + "]", bx, binY + 60, 0xFFAAAAAA);
        }

        // Verdict popups.
        pops.removeIf(p -> now - p.born() > 700);
        for (Pop p : pops) {
            float k = (now - p.born()) / 700f;
            // Alpha falls from 255 over the 700 ms lifetime but is held at 8 or more.
            int col = Ui.argb(Math.max(8, (int) (255 * (1f - k))), p.rgb());
            g.centeredText(font, Component.translatable("screen.enchantrework.compost.judge." + p.key()),
                    (int) p.x(), (int) (p.y() - 18 * k), col);
        }

        // Ready prompt for the first 400 ms.
        if (t < 400) {
            g.centeredText(font, Component.translatable("screen.enchantrework.compost.ready"),
                    cx, chuteY + 30, 0xFFFFFFFF);
        }

        // The result stays up for the 1400 ms before tick sends the presses and closes.
        if (finishAtMs >= 0) {
            g.pose().pushMatrix();
            g.pose().translate(cx, height * 0.4f);
            g.pose().scale(1.8f, 1.8f);
            g.centeredText(font, Component.translatable("screen.enchantrework.compost.result",
                    Math.round(quality * 100)), 0, -4, 0xFFFFD700);
            g.pose().popMatrix();
        }
    }
}
