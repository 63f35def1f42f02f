/*
 * Runs a fixed-length balancing minigame: the player holds left or right to steer a position
 * driven by BalanceLogic.Sim, and the screen draws it on a track. Each frame, extractRenderState
 * calls advance, which catches the simulation up in fixed 20 ms steps from the key state that
 * keyPressed and keyReleased record. Every change of steering state is logged as a packed event.
 * After 600 steps the score is computed locally and shown for a short linger. Then tick sends the
 * seed and events to the server and returns to the parent screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.BalanceLogic;
import com.example.enchantrework.BalanceResultPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/** Balance minigame: keep the item centred on the track with the left/right keys while the wind pushes it.
 *  The client steps BalanceLogic.Sim from the seed and sends the recorded key events back with that seed. */
public class BalanceMinigameScreen extends Screen {

    private static final int TRACK_W = 260;

    private final Screen parent;
    private final ItemStack item;
    private final long seed;
    private final boolean furnace;
    private final BalanceLogic.Sim sim;
    private final List<Integer> events = new ArrayList<>();
    /**
     * Flags are indexed to match KEYS, so both arrow keys and A/D steer, and currentState only
     * reads them in pairs.
     */
    private final boolean[] down = new boolean[4];              // LEFT, A, RIGHT, D
    private static final int[] KEYS = { GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D };
    /**
     * The countdown is drawn while now is before this moment, and advance takes no steps until it
     * passes.
     */
    private final long tStart = System.currentTimeMillis() + 1500;   // 3-2-1 grace
    private int stepsDone;
    private int lastState;
    /**
     * A value of -1 means the run is still going. Any other value is the wall-clock time at which
     * tick submits, so it also marks the finished state.
     */
    private long finishAtMs = -1;
    private double quality;
    /**
     * Guards tick so the result payload is sent only once, even if more ticks arrive before the
     * screen change takes effect.
     */
    private boolean done;
    private int cx;
    private int trackY;

    public BalanceMinigameScreen(Screen parent, ItemStack item, long seed, boolean furnace) {
        super(Component.translatable(furnace ? "screen.enchantrework.balance.furnace.title" : "screen.enchantrework.balance.smoker.title"));
        this.parent = parent;
        this.item = item;
        this.seed = seed;
        this.furnace = furnace;
        this.sim = new BalanceLogic.Sim(seed, furnace);
    }

    @Override
    protected void init() {
        cx = width / 2;
        trackY = (int) (height * 0.62f);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape stays allowed during play and the countdown. Once the result shows it is blocked,
        // so the submit in tick cannot be skipped.
        return finishAtMs < 0;      // locked while the result is shown
    }

    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        for (int i = 0; i < 4; i++) {
            if (key == KEYS[i]) {
                down[i] = true;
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
                down[i] = false;
                return true;
            }
        }
        return super.keyReleased(event);
    }

    /**
     * Holding one side gives 1 for left or 2 for right. Holding neither or both gives 0, so
     * opposite keys cancel out.
     */
    private int currentState() {
        boolean l = down[0] || down[1];
        boolean r = down[2] || down[3];
        return l && !r ? 1 : r && !l ? 2 : 0;
    }

    /**
     * Advances by wall-clock time, not by frames, so slow frames run several steps at once. For
     * example, 1030 ms after tStart the target is 51 steps. The cap of 600 keeps the run to 12
     * seconds.
     */
    private void advance(long now) {
        if (finishAtMs >= 0 || now < tStart) return;
        int target = (int) Math.min(600L, (now - tStart) / 20L);
        while (stepsDone < target) {
            int st = currentState();
            // An event packs the step index with the 2-bit state. Right pressed at step 51 becomes
            // (51<<2)|2 = 206. The state lastState starts at 0, so doing nothing at the start is
            // never logged.
            if (st != lastState && events.size() < 200) {
                events.add((stepsDone << 2) | st);
                lastState = st;
            } else if (st != lastState) {
                st = lastState;
            }
            sim.step(st);
            stepsDone++;
        }
        // Runs once, because setting finishAtMs makes the early return at the top skip every later
        // call.
        if (stepsDone >= 600) {
            quality = BalanceLogic.score(seed, events, furnace);
            finishAtMs = now + 1500; // result linger
        }
    }

    @Override
    public void tick() {
        if (finishAtMs >= 0 && !done && System.currentTimeMillis() >= finishAtMs) {
            done = true;
            // The list is copied so the payload holds its own snapshot of the events.
            ClientPacketDistributor.sendToServer(new BalanceResultPayload(seed, new ArrayList<>(events)));
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        long now = System.currentTimeMillis();
        advance(now);
        String kind = furnace ? "furnace" : "smoker";

        g.centeredText(font, title, cx, 20, 0xFFFFD700);
        g.centeredText(font, Component.translatable("screen.enchantrework.balance." + kind + ".hint"), cx, 34, 0xFFAAAAAA);

        int trackX0 = cx - TRACK_W / 2;
        // The sim position p maps 0..1 across the 260 px track. The zone test |p-0.5| < 0.16 spans
        // about ±41.6 px, which matches the 41 px good band drawn below.
        int potX = (int) (trackX0 + sim.p * TRACK_W);
        boolean inZone = Math.abs(sim.p - 0.5f) < 0.16f;

        if (furnace) {
            drawFurnace(g, now, potX, inZone);
        } else {
            drawSmoker(g, now, potX, inZone);
        }

        // track + zones over the art
        int ty = trackY + 24;
        g.fill(trackX0, ty, trackX0 + TRACK_W, ty + 2, 0xFF555555);
        int goodPx = 41;
        int perfPx = 18;
        g.fill(cx - goodPx, ty, cx + goodPx, ty + 2, 0xFFFFA030);
        g.fill(cx - perfPx, ty, cx + perfPx, ty + 2, 0xFFFFE060);
        g.fill(potX - 1, ty - 3, potX + 2, ty + 5, 0xFFFFFFFF);

        // wind readout as arrows (not a number)
        float w = sim.windAt(Math.min(sim.k, 599));
        // Wind strength becomes 1 to 4 arrows. For example, w = -0.8 gives 1 + (int)1.6 = 2, shown
        // as "<<".
        int n = 1 + Math.min(3, (int) (Math.abs(w) * 2f));
        String arrows = w < 0 ? "<".repeat(n) : ">".repeat(n);
        g.centeredText(font, Component.translatable("screen.enchantrework.balance." + kind + ".wind"), cx, ty + 12, 0xFF999999);
        g.centeredText(font, arrows, cx, ty + 24, 0xFFCCCCCC);

        // HEAT + TIME bars (furnace: heat; smoker: points per step)
        int bw = Math.min(260, width - 40);
        int bx = cx - bw / 2;
        int by = (int) (height * 0.90f);
        // The smoker shows average points per step. The zero check avoids dividing by zero before
        // the first step.
        float live = furnace ? sim.heat : (stepsDone == 0 ? 0f : sim.pts / stepsDone);
        bar(g, bx, by - 14, bw, live, 0xFFFFA030, Component.translatable("screen.enchantrework.balance.heat"));
        bar(g, bx, by + 8, bw, 1f - stepsDone / 600f, 0xFF55D0FF, Component.translatable("screen.enchantrework.time"));

        if (now < tStart) {
            long left = tStart - now;
            // The remaining 1500 ms is split into three 500 ms thirds: above 1000 shows 3, above
            // 500 shows 2, otherwise 1.
            String c = left > 1000 ? "3" : left > 500 ? "2" : "1";
            g.pose().pushMatrix();
            g.pose().translate(cx, height * 0.40f);
            g.pose().scale(3.0f, 3.0f);
            g.centeredText(font, c, 0, -4, 0xFFFFFFFF);
            g.pose().popMatrix();
        }

        if (finishAtMs >= 0) {
            g.pose().pushMatrix();
            g.pose().translate(cx, height * 0.40f);
            g.pose().scale(2.0f, 2.0f);
            // The furnace scales quality by 50 and the smoker by 100. A quality of 0.8 shows 40 or
            // 80.
            long pct = Math.round(quality * (furnace ? 50 : 100));
            g.centeredText(font, Component.translatable("screen.enchantrework.balance.result", pct), 0, -4, 0xFFFFD700);
            g.pose().popMatrix();
        }
    }

    private void drawSmoker(GuiGraphicsExtractor g, long now, int potX, boolean inZone) {
        // fire base + flickering flames
        int fy = trackY + 18;
        g.fill(cx - 26, fy, cx + 26, fy + 8, 0xFF5A3A1E);
        g.fill(cx - 20, fy - 3, cx + 20, fy + 1, 0xFF6E4A28);
        for (int i = -2; i <= 2; i++) {
            // Each flame height is a base of 18, plus a sine flicker of ±8 phase-shifted per
            // flame, plus up to 12 for the centre flame. The centre flame therefore ranges from 22
            // to 38 px.
            int h = 18 + (int) (8 * Math.sin(now * 0.012 + i * 1.3)) + (2 - Math.abs(i)) * 6;
            g.fill(cx + i * 10 - 4, fy - h, cx + i * 10 + 4, fy, 0xFFFF7A18);
            g.fill(cx + i * 10 - 2, fy - h + 6, cx + i * 10 + 2, fy, 0xFFFFD040);
        }
        // good/perfect zones behind
        int goodPx = 41;
        int perfPx = 18;
        g.fill(cx - goodPx, trackY - 46, cx + goodPx, fy, 0x28FF8000);
        g.fill(cx - perfPx, trackY - 46, cx + perfPx, fy, 0x38FFC040);
        // pot body with handles
        int pt = trackY - 12;
        int body = inZone ? 0xFF3A3A42 : 0xFF2E2E34;
        g.fill(potX - 18, pt - 22, potX + 18, pt, body);
        g.fill(potX - 20, pt - 25, potX + 20, pt - 21, 0xFF55555C);
        g.fill(potX - 27, pt - 18, potX - 18, pt - 15, body);
        g.fill(potX + 18, pt - 18, potX + 27, pt - 15, body);
        g.pose().pushMatrix();
        g.pose().translate(potX, pt - 44);
        g.pose().scale(1.5f, 1.5f);
        g.item(item, -8, -8);
        g.pose().popMatrix();
        if (inZone) {
            for (int i = 0; i < 3; i++) {
                // The puff phase k loops from 0 to 1 every 2880 ms (now/8 wraps at 360). The three
                // puffs are a third of a cycle apart. Each one rises 24 px as its alpha fades from
                // 170 to 0.
                float k = (now / 8 + i * 120) % 360 / 360f;
                int a = (int) (170 * (1 - k));
                g.fill(potX - 6 + i * 6, (int) (pt - 56 - k * 24), potX - 3 + i * 6, (int) (pt - 53 - k * 24), (a << 24) | 0xFFFFFF);
            }
        }
    }

    private void drawFurnace(GuiGraphicsExtractor g, long now, int potX, boolean inZone) {
        // stone housing + recessed hearth
        g.fill(cx - 78, trackY - 62, cx + 78, trackY + 22, 0xFF4B4B50);
        g.fill(cx - 66, trackY - 52, cx + 66, trackY + 14, 0xFF16161A);
        // band bounds clamped to the hearth
        int goodPx = 41;
        int perfPx = 18;
        // Caps the band half-widths below the hearth's 66 px inner half-width, so the glow bands
        // stay inside the dark recess.
        goodPx = Math.min(goodPx, 64);
        perfPx = Math.min(perfPx, 28);
        g.fill(cx - goodPx, trackY - 20, cx + goodPx, trackY + 14, 0x50FF6A00);
        g.fill(cx - perfPx, trackY - 20, cx + perfPx, trackY + 14, 0x60FFC040);
        // ember pile follows the track position (embers glow when in zone)
        int[][] pile = { { -12, 0 }, { -4, 0 }, { 4, 0 }, { 12, 0 }, { -8, -6 }, { 0, -6 }, { 8, -6 }, { -4, -12 }, { 4, -12 } };
        for (int[] c : pile) {
            int x = potX + c[0] - 4;
            int y = trackY + 8 + c[1];
            g.fill(x, y, x + 8, y + 6, 0xFF101013);
            // Out of the zone, each ember lights up about one 150 ms slot in four. Its x offset
            // shifts which slot, so the embers flicker out of step with each other.
            boolean glow = inZone || ((now / 150 + c[0]) & 3) == 0;
            g.fill(x + 2, y + 2, x + 5, y + 4, glow ? 0xFFFF8020 : 0xFF5A2A10);
        }
        // the item shown above the hearth
        g.pose().pushMatrix();
        g.pose().translate(cx, trackY - 76);
        g.pose().scale(1.5f, 1.5f);
        g.item(item, -8, -8);
        g.pose().popMatrix();
    }

    private void bar(GuiGraphicsExtractor g, int x, int y, int w, float frac, int color, Component label) {
        g.text(font, label, x, y - 10, 0xFFCCCCCC);
        g.fill(x - 1, y - 1, x + w + 1, y + 7, 0xFF000000);
        g.fill(x, y, x + w, y + 6, 0xFF333333);
        // The fraction is clamped to 0..1, so out-of-range values such as heat above 1 neither
        // overflow the bar nor draw it backwards.
        g.fill(x, y, x + (int) (w * Math.max(0f, Math.min(1f, frac))), y + 6, color);
    }
}
