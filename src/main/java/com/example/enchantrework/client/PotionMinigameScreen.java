/*
 * Runs a seed-driven rhythm chart on the client. Notes fall down four lanes toward a hit line, and
 * each arrow-key press is timestamped, matched against a beat for live feedback, and recorded. The
 * constructor builds the chart from the seed and counts duration and potency notes. keyPressed
 * turns held keys into single presses for press(), which updates `matched`, the live point totals,
 * bubbles, pops and sound. tick() scores the press list 700 ms after the last note, then 1.5 s
 * later complete() sends the seed, slot and presses to the server and returns to the parent
 * screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.PotionLogic;
import com.example.enchantrework.PotionResultPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Potion brewing as a note chart. Arrows scroll down the lane toward a hit line;
 * the arrow keys match the lanes. Your accuracy fills the glowing liquor in the
 * bottle — timing reshapes the drink itself.
 */
public class PotionMinigameScreen extends Screen {

    /**
     * A key's index here is its lane number 0–3, and that number is used throughout: laneX,
     * keyDown, the rotation switch in drawArrow, the pitch table in press, and the packed press
     * code.
     */
    private static final int[] KEYS = { GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_RIGHT }; // ← ↓ ↑ →
    /**
     * drawLane turns this into pixels per ms. With laneLen 120 that is 0.08 px/ms, so a note 750
     * ms ahead sits 60 px above the hit line.
     */
    private static final int LANE_MS = 1500;      // how long a note takes to fall to the line
    private static final int COL_DUR = 0xFF55D0FF, COL_POT = 0xFFFFA030;

    private final Screen parent;
    private final ItemStack potion;
    private final int slotIndex;
    private final long seed;
    private final PotionLogic.Pattern pattern;
    /**
     * Indexed by beat, parallel to pattern.times(). A matched beat is dropped from the lane and
     * passed back to matchBeat so it is credited only once.
     */
    private final boolean[] matched;
    private final int[] verdict;                      // 0 miss, 1 good, 2 perfect
    /**
     * Only the first keyPressed per hold counts as a press, so repeat events for a held key add
     * nothing; drawLane also uses this to light the hit-line arrows.
     */
    private final boolean[] keyDown = new boolean[4];
    /**
     * For example, a press at 1234 ms on lane 2 is stored as 4938; the lane is value % 4 and the
     * time is value / 4.
     */
    private final List<Integer> presses = new ArrayList<>(); // packed: timeMs*4 + dir

    // Liquid: a rising fill of bubbles, tinted by the drink's color.
    private record Bubble(float x, float y, float vx, float vy, long born, int size) {}
    private final List<Bubble> bubbles = new ArrayList<>();
    private final List<Pop> pops = new ArrayList<>();

    private record Pop(String key, int rgb, float x, float y, long born) {}

    private final Random rnd = new Random();
    /**
     * Taken at construction, so time() counts from when the screen was created, not from init().
     */
    private final long t0 = System.currentTimeMillis();  // wall clock — this screen never pauses
    /**
     * The counts divide the live point totals into gauge fractions; rgb drops any alpha from the
     * potion color.
     */
    private final int durCount, potCount, rgb;
    private double durPts, potPts;                   // accuracy shown live in the bottle
    private double durQ, potQ;                       // the credited score after the song ends
    /**
     * Stays -1 while the chart is playing; once set, presses are ignored and Esc no longer closes
     * the screen.
     */
    private long finishAtMs = -1;                    // wall clock ms to apply after the last note
    /**
     * Stops complete() from running again on later ticks.
     */
    private boolean done;

    // Layout
    private int cx, bottleY, hitY, laneLen;
    private final int[] laneX = new int[4];

    public PotionMinigameScreen(Screen parent, ItemStack potion, int slotIndex, long seed) {
        super(Component.translatable("screen.enchantrework.potion.title"));
        this.parent = parent;
        this.potion = potion;
        this.slotIndex = slotIndex;
        this.seed = seed;
        // The same seed always goes through PotionLogic.pattern here, so the server can be sent
        // just the seed alongside the presses.
        this.pattern = PotionLogic.pattern(seed);
        this.matched = new boolean[pattern.times().length];
        this.verdict = new int[pattern.times().length];
        int d = 0;
        for (int dir : pattern.dirs()) if (PotionLogic.isDuration(dir)) d++;
        this.durCount = d;
        this.potCount = pattern.dirs().length - d;
        PotionContents pc = potion.get(DataComponents.POTION_CONTENTS);
        this.rgb = pc == null ? 0xFF55FF : pc.getColor() & 0xFFFFFF;
    }

    @Override
    protected void init() {
        // Recomputed on every init(), so the layout follows window resizes.
        cx = width / 2;
        bottleY = (int) (height * 0.30f);
        hitY = (int) (height * 0.88f) - 6;
        laneLen = Math.min(120, (int) (height * 0.30f));
        // Four lanes 38 px apart centred on cx: offsets −57, −19, +19 and +57.
        for (int i = 0; i < 4; i++) laneX[i] = (int) (cx + (i - 1.5f) * 38f);
    }

    private int time() {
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
        // Closing before the finish returns to the parent without sending any result.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        for (int i = 0; i < 4; i++) {
            if (key == KEYS[i]) {
                if (!keyDown[i] && finishAtMs < 0) {
                    keyDown[i] = true;
                    press(i);
                }
                // The key is consumed even when the press is ignored, so it never reaches the
                // default screen handling.
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        int key = event.key();
        for (int i = 0; i < 4; i++) {
            if (key == KEYS[i]) {
                keyDown[i] = false;
                return true;
            }
        }
        return super.keyReleased(event);
    }

    // ---- input ----

    private void press(int dir) {
        // After 80 presses, further presses are neither recorded nor given feedback.
        if (presses.size() >= 80) return; // cap on recorded presses
        int now = time();
        presses.add(now * 4 + dir);

        // A negative index means no beat was matched, so the press counts as a miss.
        int bi = PotionLogic.matchBeat(pattern, matched, dir, now);
        int v = 0;
        if (bi >= 0) {
            matched[bi] = true;
            // A press within 60 ms of the beat is perfect, otherwise good. A beat at 1000 ms
            // pressed at 1040 ms is perfect; pressed at 1090 ms it is good.
            v = Math.abs(now - pattern.times()[bi]) <= 60 ? 2 : 1;
            verdict[bi] = v;
            // With all hits perfect, durPts equals durCount and the gauge reaches exactly 1.0.
            double pts = v == 2 ? 1.0 : 0.6;
            if (PotionLogic.isDuration(dir)) durPts += pts;
            else potPts += pts;
            spawnBubbles(v == 2 ? 7 : 3);
        }

        // Pop feedback at the hit line for every press.
        long ms = System.currentTimeMillis();
        // Every press gets a pop, including misses with no beat.
        pops.add(new Pop(v == 2 ? "perfect" : v == 1 ? "good" : "miss",
                v == 2 ? 0x55FF55 : v == 1 ? 0xFFD700 : 0xFF5555,
                laneX[dir], hitY - 26, ms));

        float[] pitch = { 0.8f, 1.0f, 1.25f, 1.5f };
        minecraft.getSoundManager().play(v > 0
                ? SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, pitch[dir], 0.8f)
                : SimpleSoundInstance.forUI(SoundEvents.BREWING_STAND_BREW, 0.6f, 0.5f));
    }

    private void spawnBubbles(int n) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
            // Bubbles start near the bottle's base and drift by vx, vy in px per second; vy is
            // always upward, at 30–80 px/s.
            bubbles.add(new Bubble(cx + (rnd.nextFloat() - 0.5f) * 40f, bottleY + 24,
                    (rnd.nextFloat() - 0.5f) * 20f, -(30f + rnd.nextFloat() * 50f), now, 2 + rnd.nextInt(3)));
        }
    }

    // ---- tick ----

    @Override
    public void tick() {
        long now = System.currentTimeMillis();
        int[] times = pattern.times();
        // Score once the last note is 700 ms past, then send the result 1.5 s later.
        if (finishAtMs < 0 && time() > times[times.length - 1] + 700) {
            // This score only drives the result text; the payload carries the raw presses.
            PotionLogic.Score sc = PotionLogic.score(pattern, presses);
            durQ = sc.duration();
            potQ = sc.potency();
            finishAtMs = now + 1500;
            spawnBubbles(14);
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOTTLE_FILL, 1.0f, 0.8f));
        } else if (finishAtMs >= 0 && !done && now >= finishAtMs) {
            complete();
        }
    }

    private void complete() {
        done = true;
        // A copy of the press list is what gets sent.
        ClientPacketDistributor.sendToServer(new PotionResultPayload(seed, slotIndex, new ArrayList<>(presses)));
        minecraft.setScreen(parent);
    }

    // ---- render ----

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        long now = System.currentTimeMillis();
        int t = time();

        g.centeredText(font, this.title, cx, 20, 0xFFFFD700);
        g.centeredText(font, Component.translatable("screen.enchantrework.potion.hint"), cx, 33, 0xFFAAAAAA);
        g.centeredText(font, Component.translatable("screen.enchantrework.potion.hint2"), cx, 44, 0xFF888888);

        // Liquor color fills the bottle as accuracy piles up; halos glow behind it.
        double durLive = clamp(durPts / durCount);
        double potLive = clamp(potPts / potCount);
        double live = (durLive + potLive) / 2.0;
        // Halo alpha grows from 0x18 to 0x60 with accuracy. At live 0.5, base is 60, so the outer
        // halo gets alpha 20 and the inner one 30.
        int base = (int) (0x18 + live * 0x48);
        disc(g, cx, bottleY, 38f, argb(base / 3, rgb));
        disc(g, cx, bottleY, 28f, argb(base / 2, rgb));
        // The bottle bobs ±2 px on a sine of the wall clock.
        float bob = (float) Math.sin(now * 0.004) * 2f;
        g.pose().pushMatrix();
        g.pose().translate(cx, bottleY + bob);
        g.pose().scale(4f, 4f);
        // At 4× scale, drawing the 16 px item at −8,−8 centres it on the translated point.
        g.item(potion, -8, -8);
        g.pose().popMatrix();

        drawBubbles(g, now);

        String durTxt = "+" + Math.round(durLive * 100) + "%";
        String potTxt = "+" + PotionLogic.ampBonus(potLive);
        gauge(g, cx - 110, bottleY - 34, durLive, COL_DUR,
                "screen.enchantrework.potion.duration", durTxt);
        gauge(g, cx + 96, bottleY - 34, potLive, COL_POT,
                "screen.enchantrework.potion.potency", potTxt);

        drawLane(g, t, now);

        // Judgement pops, reusing the forge judgement texts.
        pops.removeIf(p -> now - p.born() > 700);
        for (Pop p : pops) {
            float k = (now - p.born()) / 700f;
            // Alpha is clamped between 4 and 255.
            int col = (Math.max(4, Math.min(255, (int) (255 * (1f - k)))) << 24) | p.rgb();
            g.centeredText(font, Component.translatable("screen.enchantrework.forge.judge." + p.key()),
                    (int) p.x(), (int) (p.y() - 18 * k), col);
        }

        // The chart runs as the notes fall into the line: a short count-in lead first.
        if (t < 1600) {
            // With left = 1800 − t, the count shows "3" for t below 600, "2" for t below 1200, and
            // "1" until it hides at 1600.
            int left = 1800 - t;
            String n = left > 1200 ? "3" : left > 600 ? "2" : "1";
            g.pose().pushMatrix();
            g.pose().translate(cx, height * 0.55f);
            g.pose().scale(3f, 3f);
            g.centeredText(font, n, 0, -4, 0xFFFFFFFF);
            g.pose().popMatrix();
        }

        if (finishAtMs >= 0) {
            // The multiplier becomes a percentage bonus; a multiplier of 1.25 shows as 25.
            long durPct = Math.round((PotionLogic.durationMult(durQ) - 1.0) * 100.0);
            g.pose().pushMatrix();
            g.pose().translate(cx, height * 0.55f);
            g.pose().scale(1.6f, 1.6f);
            g.centeredText(font, Component.translatable("message.enchantrework.potion",
                    durPct, PotionLogic.ampBonus(potQ)), 0, -4, 0xFFFFD700);
            g.pose().popMatrix();
        }
    }

    /** The falling roadmap: arrows for every pending note, scrolling toward the line. */
    private void drawLane(GuiGraphicsExtractor g, int t, long now) {
        int top = hitY - laneLen - 10;
        g.fill(laneX[0] - 22, top, laneX[3] + 22, hitY + 18, 0x90000000);

        float pxPerMs = laneLen / (float) LANE_MS;
        for (int i = 0; i < 4; i++) { // the hit line: one arrow per key, lit while held
            int col = PotionLogic.isDuration(i) ? COL_DUR : COL_POT;
            int a = keyDown[i] ? 0xFF : 0x55;
            drawArrow(g, laneX[i], hitY, i, 1.0f, (a << 24) | (col & 0xFFFFFF));
        }

        for (int i = 0; i < pattern.times().length; i++) {
            if (matched[i]) continue;
            // Notes ahead of t sit above the line. Late notes keep sliding below it until they are
            // 24 px past, then they are hidden.
            float y = hitY - (pattern.times()[i] - t) * pxPerMs;
            if (y < top || y > hitY + 24) continue;
            int dir = pattern.dirs()[i];
            // Unmatched notes more than 130 ms late turn translucent red.
            boolean missed = t - pattern.times()[i] > 130;
            int col = missed ? 0x80FF5555
                    : PotionLogic.isDuration(dir) ? COL_DUR : COL_POT;
            drawArrow(g, laneX[dir], y, dir, 1.0f, col);
        }
    }

    /** A pixel-art arrow: a shaft widening into a head, pointing the rotated way. */
    private void drawArrow(GuiGraphicsExtractor g, float x, float y, int dir, float scale, int argb) {
        // The shape is drawn pointing up (its head toward negative y), so up needs no rotation and
        // each other lane turns it to face its direction.
        float rot = switch (dir) {
            case 1 -> 180f; // down
            case 2 -> 0f;   // up
            case 3 -> 90f;  // right
            default -> 270f; // left
        };
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().rotate((float) Math.toRadians(rot));
        g.pose().scale(scale, scale);
        // Eight head rows widen from 2 px to 16 px, and the shaft below them is 6 px wide from y
        // −1 to 9.
        for (int i = 0; i < 8; i++) g.fill(-(i + 1), -9 + i, i + 1, -8 + i, argb);
        g.fill(-3, -1, 3, 9, argb);
        g.pose().popMatrix();
    }

    /** A vertical meter with its label and bonus value above it. */
    private void gauge(GuiGraphicsExtractor g, int x, int y, double frac, int color,
                       String labelKey, String value) {
        int w = 14, h = 68;
        g.centeredText(font, Component.translatable(labelKey), x + w / 2, y - 24, 0xFFCCCCCC);
        g.centeredText(font, value, x + w / 2, y - 12, color);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
        g.fill(x, y, x + w, y + h, 0xFF333333);
        // The meter fills upward from the bottom, with frac clamped so the bar never leaves its
        // frame.
        int fill = (int) (h * clamp(frac));
        g.fill(x, y + h - fill, x + w, y + h, color);
    }

    /** Liquid fill: little bubbles drifting up out of the bottle, each with a white highlight pixel. */
    private void drawBubbles(GuiGraphicsExtractor g, long now) {
        // Bubbles live 900 ms, and their alpha falls linearly from 200 toward 0; at 450 ms it is
        // 100.
        bubbles.removeIf(b -> now - b.born() > 900);
        for (Bubble b : bubbles) {
            float age = (now - b.born()) / 1000f;
            int a = (int) (200 * (1f - age / 0.9f));
            int x = (int) (b.x() + b.vx() * age);
            int y = (int) (b.y() + b.vy() * age);
            g.fill(x, y, x + b.size(), y + b.size(), argb(a, rgb));
            g.fill(x, y, x + 1, y + 1, argb(a, 0xFFFFFF));
        }
    }

    /** Rasterized filled disc, drawn one row at a time. */
    private static void disc(GuiGraphicsExtractor g, float cx, float cy, float r, int argb) {
        // A color with zero alpha is not drawn at all.
        if (argb >>> 24 == 0) return;
        int ri = (int) r;
        for (int dy = -ri; dy <= ri; dy++) {
            // Each row's half-width comes from the circle equation. For r 28 it is 28 at dy 0 and
            // 19 at dy 20, since sqrt(384) ≈ 19.6 truncates to 19.
            int hw = (int) Math.sqrt((double) ri * ri - (double) dy * dy);
            g.fill((int) cx - hw, (int) cy + dy, (int) cx + hw, (int) cy + dy + 1, argb);
        }
    }

    private static int argb(int a, int rgb) {
        // Alpha is clamped into 0–255 and any alpha bits in rgb are replaced.
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0xFFFFFF);
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }
}
