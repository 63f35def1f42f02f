/*
 * Runs one timed typing attempt against a fixed phrase and animates it. The clock starts on the
 * first accepted keystroke. Each key appends to the typed buffer and may launch an orb, whose
 * motion is recomputed every frame from wall-clock time. Finishing, by typing the whole phrase or
 * by running past the time limit, freezes the elapsed time. A fixed-length collapse animation then
 * plays, after which the result is scored, sent to the server and shown to the player, and the
 * parent screen returns.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.MinigameLogic;
import com.example.enchantrework.TypingResultPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Typing minigame screen. Each typed character flies off the phrase as an orb that orbits the
 * item; the difficulty depends on the slot. Sends the typed text and elapsed time to the server.
 */
public class TypingMinigameScreen extends Screen {

    private static final int GREEN = 0xFF55FF55;
    private static final int RED = 0xFFFF5555;
    private static final int GRAY = 0xFF777777;

    /**
     * How long an orb takes to travel from its letter in the phrase to its orbit slot.
     */
    private static final long FLIGHT_MS = 380;
    /**
     * Length of the collapse animation between the end of input and the call to complete().
     */
    private static final long FINISH_MS = 750;

    /**
     * Characters are spread over the rings by index modulo RINGS, so RING_DIR and RING_SPEED need
     * one entry per ring.
     */
    private static final int RINGS = 3;
    /** Orbit direction + speed per ring (clockwise vs counter, fast inner to slow outer). */
    private static final float[] RING_DIR = {1f, -1f, 1f};
    private static final float[] RING_SPEED = {1.6f, 1.2f, 0.9f};

    /**
     * Screen restored both on Esc and after the result is sent.
     */
    private final Screen parent;
    private final ItemStack item;
    private final int slot;
    private final String target;

    /**
     * Never grows past target.length(); charTyped rejects further input.
     */
    private final StringBuilder typed = new StringBuilder();
    /**
     * Records where a letter was launched from (screen position and scale), its index in the
     * phrase, its colour and its launch time.
     */
    private record Orb(int index, String glyph, float sx, float sy, float sScale, int argb, long born) {}
    private final List<Orb> orbs = new ArrayList<>();
    /**
     * Accumulated orbit angle per ring in radians, advanced each frame by the frame delta.
     */
    private final float[] phase = new float[RINGS];

    private final double parMs;
    private final double limitMs;
    /**
     * Stays -1 until the first accepted character, which is what allows Esc to close the screen.
     */
    private long startMs = -1;
    /**
     * Zero means no frame has been drawn yet, so the first frame uses a time step of 0.
     */
    private long lastFrameMs = 0;
    private long lastTypeMs = 0;
    /**
     * Stays -1 while typing; once set, input is refused and the collapse animation runs.
     */
    private long finishMs = -1;
    /**
     * Elapsed time captured at the moment input ends, so the bars and the score stop advancing
     * during the animation.
     */
    private long elapsedAtFinish = 0;
    /**
     * Guards complete() so the result is sent only once.
     */
    private boolean finished;

    private float textScale;
    private float textX0;
    private float textY;
    private float itemCx;
    private float itemCy;
    private int barY;
    /** Cumulative x offset of each character (from the start of the phrase), precomputed. */
    private float[] charOff;
    /**
     * Unscaled width of each character, used for orb launch points and error underlines.
     */
    private int[] charW;

    public TypingMinigameScreen(Screen parent, ItemStack item, int slot, String target) {
        super(Component.translatable("screen.enchantrework.title"));
        this.parent = parent;
        this.item = item;
        this.slot = slot;
        this.target = target;
        // Par and limit are fixed once from the phrase length and the slot.
        this.parMs = MinigameLogic.parMs(target.length(), slot);
        this.limitMs = MinigameLogic.limitMs(target.length(), slot);
    }

    @Override
    protected void init() {
        // Scales the phrase to fit the width minus a 40 px margin, capped at 2x; for example, with
        // width 440 and a phrase 300 px wide, the scale is 400 / 300 ≈ 1.33.
        textScale = Math.min(2.0f, (width - 40f) / font.width(target));
        textX0 = width / 2f - font.width(target) * textScale / 2f;
        // Kept at least 62 px down, so the phrase clears the title at 28 and the difficulty line
        // at 42.
        textY = Math.max(62f, height * 0.22f);
        itemCx = width / 2f;
        itemCy = height * 0.47f;
        barY = (int) (height * 0.7f);

        // Rebuilt whenever init runs again, for example on a resize. Offsets are in unscaled font
        // units: "ab" with 6 px glyphs gives offsets 0 and 6.
        charOff = new float[target.length()];
        charW = new int[target.length()];
        int x = 0;
        for (int i = 0; i < target.length(); i++) {
            charW[i] = font.width(String.valueOf(target.charAt(i)));
            charOff[i] = x;
            x += charW[i];
        }
    }

    private long elapsed() {
        // Returns 0 until the first keystroke has started the clock.
        return startMs < 0 ? 0 : System.currentTimeMillis() - startMs;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return startMs < 0;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void tick() {
        long now = System.currentTimeMillis();
        if (finishMs < 0) {
            // The time limit ends the attempt even if the phrase is incomplete.
            if (startMs >= 0 && now - startMs >= limitMs) beginFinish();
        } else if (!finished && now - finishMs >= FINISH_MS) {
            complete();
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        char c = (char) event.codepoint();
        // Rejects control characters below 32, input after the finish has begun, and anything
        // beyond the phrase length.
        if (finishMs >= 0 || c < 32 || typed.length() >= target.length()) return false;

        long now = System.currentTimeMillis();
        if (startMs < 0) startMs = now;

        int i = typed.length();
        typed.append(c);
        lastTypeMs = now;

        char t = target.charAt(i);
        // Spaces still count as typed but launch no orb.
        if (t != ' ') {
            // Letter comparison ignores case.
            boolean ok = Character.toLowerCase(c) == Character.toLowerCase(t);
            // Starts the orb at the centre of the character in screen space; for example, with
            // textX0 100, offset 6, width 6 and scale 2, x = 100 + (6 + 3) * 2 = 118.
            orbs.add(new Orb(i, String.valueOf(t),
                    textX0 + (charOff[i] + charW[i] / 2f) * textScale,
                    textY + 4f * textScale,
                    textScale,
                    ok ? GREEN : RED, now));
        }
        // Typing the last character ends the attempt at once rather than waiting for the limit.
        if (typed.length() == target.length()) beginFinish();
        return true;
    }

    private void beginFinish() {
        if (finishMs >= 0) return;
        // Must run before finishMs is set, because elapsed() depends only on startMs.
        elapsedAtFinish = elapsed();
        finishMs = System.currentTimeMillis();
    }

    private void complete() {
        if (finished) return;
        finished = true;

        Minecraft mc = this.minecraft;
        String finalTyped = typed.toString();
        // Capped at 600,000 ms so the int cast in the payload cannot overflow; the same capped
        // value is used for scoring.
        long el = Math.min(elapsedAtFinish, 600_000L);
        double q = MinigameLogic.quality(target, finalTyped, el, slot);

        ClientPacketDistributor.sendToServer(new TypingResultPayload(slot, finalTyped, (int) el));
        if (mc.player != null) {
            // Shows the quality as a rounded percentage, only when a player exists.
            Ui.overlay(mc, Component.translatable("message.enchantrework.result", Math.round(q * 100)), true);
        }
        mc.setScreen(parent);
    }

    /** Screen position and rotation of the orb for char {@code i}; the orbit radius scales with {@code radiusMul}. */
    private float[] orbit(int i, int n, float radiusMul) {
        int ring = i % RINGS;
        // Counts the phrase indices that share this ring, which is ceil((n - ring) / RINGS); for n
        // = 10 the rings hold 4, 3 and 3 slots. Spaces keep their slots, leaving gaps. The value
        // is at least 1 when a ring has no slots.
        int count = Math.max(1, (n - ring + RINGS - 1) / RINGS);
        int idx = i / RINGS;
        float ang = phase[ring] + idx * (float) (2 * Math.PI / count) + ring * 0.7f;
        // Radii are 24, 35 and 46 px, all multiplied by radiusMul, which shrinks to 0 during the
        // collapse.
        float r = (24f + ring * 11f) * radiusMul;
        // Adding 90 degrees turns each glyph to follow the tangent of its ring.
        return new float[] {itemCx + (float) Math.cos(ang) * r, itemCy + (float) Math.sin(ang) * r, ang * (float) (180 / Math.PI) + 90f};
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        long now = System.currentTimeMillis();
        // Delta time in seconds, capped at 0.1 so a stalled frame cannot make the rings jump.
        float dt = lastFrameMs == 0 ? 0f : Math.min(0.1f, (now - lastFrameMs) / 1000f);
        lastFrameMs = now;

        int n = target.length();
        float progress = (float) typed.length() / n;
        // Fraction of the collapse animation that has run, from 0 to 1, and 0 while typing.
        float f = finishMs < 0 ? 0f : clamp((now - finishMs) / (float) FINISH_MS);
        float radiusMul = 1f - smooth(f);

        // The rings spin faster as the phrase is typed and during the finish;
        // the direction alternates per ring.
        float boost = 1f + 2.5f * progress + 6f * f;
        for (int r = 0; r < RINGS; r++) {
            // For example, at half progress with no finish the boost is 2.25, so the inner ring
            // turns 1.6 * 2.25 = 3.6 rad/s.
            phase[r] += RING_DIR[r] * RING_SPEED[r] * boost * dt;
        }

        int cx = width / 2;
        g.centeredText(font, title, cx, 28, 0xFFFFD700);
        g.centeredText(font, Component.translatable("screen.enchantrework.difficulty." + slot),
                cx, 42, 0xFFAAAAAA);

        drawPhrase(g);

        // Jumps to 1 on each keystroke and fades linearly to 0 over 180 ms.
        float pulse = Math.max(0f, 1f - (now - lastTypeMs) / 180f);
        // Glow strength; for example, at full progress and full finish with no pulse it is 164,
        // giving disc alphas of 41, 54 and 82.
        int base = (int) (20 + progress * 48 + pulse * 32 + f * 96);
        disc(g, itemCx, itemCy, 30f, argb(base / 4, 0xB07CFF));
        disc(g, itemCx, itemCy, 22f, argb(base / 3, 0xC9A0FF));
        disc(g, itemCx, itemCy, 14f, argb(base / 2, 0xEBDDFF));

        g.pose().pushMatrix();
        g.pose().translate(itemCx, itemCy);
        float sc = 2f + 0.15f * pulse + 0.4f * f;
        g.pose().scale(sc, sc);
        // Offsetting by -8 centres the 16 px item on the scaled origin.
        g.item(item, -8, -8);
        g.pose().popMatrix();

        // Orbs fly from the phrase into orbit around the item while spinning, then collapse into it as they fade.
        int fade = (int) (255 * (1f - clamp((f - 0.6f) / 0.4f)));
        for (Orb o : orbs) {
            float t = clamp((now - o.born) / (float) FLIGHT_MS);
            float e = smooth(t);
            float[] op = orbit(o.index, n, radiusMul);

            float x = lerp(o.sx, op[0], e);
            // Lifts the orb along an arc that peaks 35 px up halfway through its flight.
            float y = lerp(o.sy, op[1], e) - (float) Math.sin(Math.PI * t) * 35f;
            float scale = lerp(o.sScale, 1.15f, e);
            // Spins up to two full turns in flight, then blends into the tangent angle of its
            // orbit.
            float rot = (1f - e) * t * 720f + e * op[2];
            glyph(g, o.glyph, x, y, scale, rot, argb(fade, o.argb & 0xFFFFFF));
        }

        // During the last 30% of the collapse, a white flash grows from radius 14 to 44.
        if (f > 0.7f) {
            float k = (f - 0.7f) / 0.3f;
            disc(g, itemCx, itemCy, 14f + 30f * k, argb((int) (k * 0xB0), 0xFFFFFF));
        }

        long el = finishMs < 0 ? elapsed() : elapsedAtFinish;
        int bw = Math.min(260, width - 40);
        int bx = cx - bw / 2;
        bar(g, bx, barY, bw, el / parMs, 0xFFFFD700, Component.translatable("screen.enchantrework.rhythm"));
        bar(g, bx, barY + 20, bw, progress, 0xFF55FF55, Component.translatable("screen.enchantrework.you"));
        // Time bar stays full up to par, then drains linearly to empty at the limit; with par 10
        // s, limit 20 s and 15 s elapsed it is at 0.5.
        double left = el <= parMs ? 1.0 : 1.0 - clamp((el - parMs) / (limitMs - parMs));
        bar(g, bx, barY + 40, bw, left, 0xFFFF5555, Component.translatable("screen.enchantrework.time"));

        g.centeredText(font, Component.translatable("screen.enchantrework.hint"), cx, barY + 58, 0xFF888888);
    }

    private void drawPhrase(GuiGraphicsExtractor g) {
        g.pose().pushMatrix();
        g.pose().translate(textX0, textY);
        g.pose().scale(textScale, textScale);
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            int x = (int) charOff[i];
            int color;
            // Typed characters are dimmed to alpha 0x40, and mismatches get a 1 px red underline.
            if (i < typed.length()) {
                boolean ok = Character.toLowerCase(typed.charAt(i)) == Character.toLowerCase(c);
                color = ok ? 0x4055FF55 : 0x40FF5555;
                if (!ok) {
                    g.fill(x, 10, x + charW[i], 11, RED);
                }
            } else {
                // The next character to type is white and later ones are gray.
                color = i == typed.length() ? 0xFFFFFFFF : GRAY;
            }
            g.text(font, String.valueOf(c), x, 0, color);
        }
        g.pose().popMatrix();
    }

    private void glyph(GuiGraphicsExtractor g, String s, float x, float y, float scale, float rotDeg, int argb) {
        // Skip glyphs that are nearly invisible.
        if ((argb >>> 24) < 4) return;
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().rotate((float) Math.toRadians(rotDeg));
        g.pose().scale(scale, scale);
        // Centres the glyph on (x, y) in its own scaled and rotated frame.
        g.text(font, s, -font.width(s) / 2, -4, argb, false);
        g.pose().popMatrix();
    }

    private static void disc(GuiGraphicsExtractor g, float cx, float cy, float r, int argb) {
        if ((argb >>> 24) == 0) return;
        int ri = (int) r;
        for (int dy = -ri; dy <= ri; dy++) {
            // Half-width of the row from the circle equation; with ri = 30 and dy = 18, sqrt(900 -
            // 324) = 24.
            int hw = (int) Math.sqrt((double) ri * ri - (double) dy * dy);
            g.fill((int) cx - hw, (int) cy + dy, (int) cx + hw, (int) cy + dy + 1, argb);
        }
    }

    private void bar(GuiGraphicsExtractor g, int x, int y, int w, double frac, int color, Component label) {
        g.text(font, label, x, y - 10, 0xFFCCCCCC);
        g.fill(x - 1, y - 1, x + w + 1, y + 7, 0xFF000000);
        g.fill(x, y, x + w, y + 6, 0xFF333333);
        // Fill fraction is clamped, so the rhythm bar stays full once par is passed.
        g.fill(x, y, x + (int) (w * clamp(frac)), y + 6, color);
    }

    private static int argb(int a, int rgb) {
        // Alpha is clamped to 0-255, so glow values past the range saturate instead of wrapping.
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0xFFFFFF);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    // Smoothstep easing.
    private static float smooth(float t) {
        // Eases 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
        return t * t * (3f - 2f * t);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /**
     * Double overload used by the bars, whose fractions come from double timings.
     */
    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }
}
