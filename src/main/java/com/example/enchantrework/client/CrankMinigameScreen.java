/*
 * Runs a timed ring-tracking minigame in which a seeded target marker moves around a ring and the
 * player keeps the cursor on it. After a 1.5 s countdown, the cursor angle is sampled every 50 ms
 * for 200 steps, and each step is scored against the target. Each render frame stores the mouse
 * position and calls advance, which runs any steps owed by elapsed time, so the game moves forward
 * only while frames are drawn. When all steps are in, the quality is computed and shown for 1.8 s.
 * Then tick sends the seed and every sample to the server and returns to the parent screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.CrankLogic;
import com.example.enchantrework.CrankResultPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Manivella con anello sincronizzato. */
public class CrankMinigameScreen extends Screen {

    /**
     * Radius in pixels of the ring that holds the target and the cursor marker; samples are taken
     * only between 22 px and 72 px beyond this radius.
     */
    private static final int RING_R = 78;
    private final Screen parent;
    private final ItemStack item;
    private final long seed;
    private final CrankLogic.Removable removable;
    private final CrankLogic.Target target;

    /**
     * One entry per step, 0..255 for an angle or 256 when the cursor was outside the zone; this
     * list is what gets scored and sent to the server.
     */
    private final List<Integer> samples = new ArrayList<>();
    private final List<Spark> sparks = new ArrayList<>();
    private final Random rnd = new Random();
    /**
     * Play starts 1.5 s after construction; until then advance does nothing and the countdown is
     * drawn.
     */
    private final long tStart = System.currentTimeMillis() + 1500;
    private int stepsDone;
    /**
     * pts sums step points for the live sync bar; wheel is the decorative crank angle in radians.
     */
    private float pts, wheel;

    private int mx, my, cx, cy;
    private boolean aligned;
    /**
     * Stays -1 until all 200 steps are scored, then holds the time the result is sent; once set it
     * blocks Esc and further steps.
     */
    private long finishAtMs = -1;

    public CrankMinigameScreen(Screen parent, ItemStack item, long seed, CrankLogic.Removable removable) {
        super(Component.translatable("screen.enchantrework.crank.title"));
        this.parent = parent;
        this.item = item;
        this.seed = seed;
        this.removable = removable;
        this.target = new CrankLogic.Target(seed);
    }

    @Override
    protected void init() {
        cx = this.width / 2;
        cy = (int) (this.height * 0.46f);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return finishAtMs < 0; // finché non è finito, Esc abbandona
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }

    /**
     * Turns the cursor position into an angle byte measured from the positive x axis; screen y
     * grows downward, so values grow clockwise. A cursor 50 px below the centre gives π/2, a =
     * 0.25, result 64; one 50 px above gives -0.25, wrapped to 0.75, result 192.
     */
    private int sampleNow() {
        double dx = mx - cx, dy = my - cy;
        double r = Math.sqrt(dx * dx + dy * dy);
        if (r < 22 || r > RING_R + 72) return 256; // fuori zona: nessun campione
        double a = Math.atan2(dy, dx) / (Math.PI * 2);
        // Wraps the fraction from (-0.5, 0.5] into [0, 1).
        a -= Math.floor(a);
        return ((int) (a * 256)) & 0xFF;
    }

    private void advance(long now) {
        if (finishAtMs >= 0) return;
        if (now < tStart) return;
        // One step per 50 ms of play, capped at 200, so play lasts 10 s; 1234 ms after tStart the
        // goal is 24.
        int goal = (int) Math.min(200, (now - tStart) / 50);
        // On slow frames several steps run here at once, and they all reuse one cursor sample
        // because mx and my change only per frame.
        while (stepsDone < goal) {
            float a = target.advance();
            int s = sampleNow();
            samples.add(s);
            float p = CrankLogic.stepPoints(a, s);
            pts += p;
            // Reflects only the latest step, which drives the wheel speed, the marker colour and
            // the sparks.
            aligned = p >= 1f;
            stepsDone++;
        }
        if (stepsDone >= 200) {
            quality = CrankLogic.score(seed, samples);
            finishAtMs = now + 1800; // pausa da leggere il risultato
        }
    }

    private double quality;
    /**
     * Limits tick, which runs on every client tick until the screen is replaced, to a single send.
     */
    private boolean done;

    @Override
    public void tick() {
        long now = System.currentTimeMillis();
        if (finishAtMs >= 0 && !done && now >= finishAtMs) {
            done = true;
            ClientPacketDistributor.sendToServer(
                    new CrankResultPayload(seed, new ArrayList<>(samples)));
            this.minecraft.setScreen(parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        mx = mouseX;
        my = mouseY;
        long now = System.currentTimeMillis();
        // Frame delta in seconds: 0 on the first frame, while lastFrame is still 0, and capped at
        // 0.1 s so a stall cannot spin the wheel far.
        float dt = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        advance(now);

        g.centeredText(this.font, this.title, cx, 20, 0xFFFFD700);
        g.centeredText(this.font, Component.translatable("screen.enchantrework.crank.hint"),
                cx, 34, 0xFFAAAAAA);

        // Manovella al centro, ruotante a minima velocità continua
        wheel += dt * (aligned ? 6f : 1.2f);
        disc(g, cx, cy, 46, 0xFF5E5E66);
        disc(g, cx, cy, 42, 0xFF77777E);
        disc(g, cx, cy, 34, 0xFF8A8A92);
        // Eight studs spaced π/4 apart at radius 38 turn with the wheel angle.
        for (int i = 0; i < 8; i++) {
            double a = wheel + i * Math.PI / 4.0;
            int nx = cx + (int) (Math.cos(a) * 38), ny = cy + (int) (Math.sin(a) * 38);
            g.fill(nx - 2, ny - 2, nx + 3, ny + 3, 0xFF55555B);
        }
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        g.pose().scale(2.5f, 2.5f);
        g.item(item, -8, -8);
        g.pose().popMatrix();

        for (int i = 0; i < 24; i++) {
            double a = i * Math.PI / 12.0;
            int rx = cx + (int) (Math.cos(a) * RING_R), ry = cy + (int) (Math.sin(a) * RING_R);
            g.fill(rx - 1, ry - 1, rx + 1, ry + 1, 0xFF555555);
        }
        // Marcatore bersaglio (centro della fascia)
        double ta = target.ang * 2 * Math.PI;
        // The target angle is scaled from a fraction of a turn to radians, which matches the byte
        // scale of sampleNow, so 0.25 sits below the centre like sample 64.
        disc(g, cx + (float) (Math.cos(ta) * RING_R), cy + (float) (Math.sin(ta) * RING_R), 7, 0xFFFFD700);
        disc(g, cx + (float) (Math.cos(ta) * RING_R), cy + (float) (Math.sin(ta) * RING_R), 4, 0xFFFFF0A0);

        // Lancetta del cursore
        int s = sampleNow();
        // A sample of 256 means the cursor is outside the zone, so no hand or marker is drawn.
        if (s < 256) {
            float deg = s / 256f * 360f;
            g.pose().pushMatrix();
            g.pose().translate(cx, cy);
            g.pose().rotate((float) Math.toRadians(deg));
            g.fill(48, -2, RING_R, 3, 0xFF8B5A2B);
            g.pose().popMatrix();
            double ma = s / 256.0 * 2 * Math.PI;
            disc(g, cx + (float) (Math.cos(ma) * RING_R), cy + (float) (Math.sin(ma) * RING_R), 6,
                    aligned ? 0xFF55FF55 : 0xFFFF5555);
            // Sparks appear on about half of the aligned frames, 32 px inside the ring, with
            // random velocities biased upward.
            if (aligned && rnd.nextInt(2) == 0)
                sparks.add(new Spark(cx + (float) (Math.cos(ma) * (RING_R - 32)),
                        cy + (float) (Math.sin(ma) * (RING_R - 32)),
                        (rnd.nextFloat() - 0.5f) * 120, (rnd.nextFloat() - 0.8f) * 120, now));
        }
        // Sparks live 400 ms; alpha falls from 255 to 0 over that time and is clamped before it is
        // shifted into the top byte.
        sparks.removeIf(sp -> now - sp.born > 400);
        for (Spark sp : sparks) {
            float age = (now - sp.born) / 1000f;
            int a = (int) (255 * (1f - age / 0.4f));
            int x = (int) (sp.x + sp.vx * age);
            int y = (int) (sp.y + sp.vy * age + 200f * age * age); // gravità
            g.fill(x, y, x + 2, y + 2, (Math.max(0, Math.min(255, a)) << 24) | 0xFFD040);
        }

        // Barre: sincronizzazione + tempo rimanente
        int bw = Math.min(260, this.width - 40), bx = cx - bw / 2, by = (int) (this.height * 0.88f);
        // Average points per step so far; 0 before the first step avoids a division by zero.
        float live = stepsDone == 0 ? 0 : pts / stepsDone;
        bar(g, bx, by - 14, bw, live, 0xFF55FF55, Component.translatable("screen.enchantrework.crank.sync"));
        bar(g, bx, by + 8, bw, 1f - stepsDone / 200f, 0xFF55D0FF,
                Component.translatable("screen.enchantrework.time"));

        if (now < tStart) {
            long left = tStart - now;
            // With the 1500 ms lead, "3" shows for the first 500 ms, "2" for the next 500 and "1"
            // for the last 500.
            String c = left > 1000 ? "3" : left > 500 ? "2" : "1";
            g.pose().pushMatrix();
            g.pose().translate(cx, this.height * 0.3f);
            g.pose().scale(3f, 3f);
            g.centeredText(this.font, c, 0, -4, 0xFFFFFFFF);
            g.pose().popMatrix();
        }
        // During the 1.8 s pause the extra XP is shown, plus a book line when givesBook is true.
        if (finishAtMs >= 0) {
            boolean book = CrankLogic.givesBook(removable, quality);
            g.pose().pushMatrix();
            g.pose().translate(cx, this.height * 0.18f);
            g.pose().scale(1.8f, 1.8f);
            g.centeredText(this.font,
                    Component.translatable("screen.enchantrework.crank.xp",
                            CrankLogic.extraXp(removable, quality)), 0, -4, 0xFFFFD700);
            g.pose().popMatrix();
            if (book) {
                g.centeredText(this.font, Component.translatable("screen.enchantrework.crank.book"),
                        cx, (int) (this.height * 0.18f) + 16, 0xFF55FFFF);
            }
        }
    }

    private record Spark(float x, float y, float vx, float vy, long born) {
    }

    private long lastFrame;

    private void bar(GuiGraphicsExtractor g, int x, int y, int w, float frac, int color, Component label) {
        g.text(this.font, label, x, y - 10, 0xFFCCCCCC);
        g.fill(x - 1, y - 1, x + w + 1, y + 7, 0xFF000000);
        g.fill(x, y, x + w, y + 6, 0xFF333333);
        g.fill(x, y, x + (int) (w * Math.max(0f, Math.min(1f, frac))), y + 6, color);
    }

    /**
     * Fills a circle one pixel row at a time, each row sqrt(r² - dy²) wide on each side. The
     * radius is truncated to an int, so r 4 gives nine rows, the middle one from x-4 to x+4.
     */
    private static void disc(GuiGraphicsExtractor g, float x, float y, float r, int argb) {
        int ri = (int) r;
        for (int dy = -ri; dy <= ri; dy++) {
            int hw = (int) Math.sqrt((double) ri * ri - (double) dy * dy);
            g.fill((int) x - hw, (int) y + dy, (int) x + hw, (int) y + dy + 1, argb);
        }
    }
}
