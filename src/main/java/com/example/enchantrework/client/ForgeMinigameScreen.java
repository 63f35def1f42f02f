/*
 * Runs a timed rhythm game in which each SPACE press is timestamped against startMs, matched to
 * one of the beats generated from the seed, and graded perfect, good or miss for on-screen
 * feedback. Rendering reads the shared state that press() and tick() write: matched, verdict,
 * swingStart, sparks and pops. tick() ends the run 700 ms after the final beat and scores the raw
 * press times. It shows the rank for 1400 ms, then complete() sends the seed and press list to the
 * server as a forge or anvil result and returns to the parent screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.AnvilResultPayload;
import com.example.enchantrework.ForgeLogic;
import com.example.enchantrework.ForgeResultPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The blacksmith hammer forging: press SPACE as each beat slides across the white striking line.
 * Every press swings the hammer onto the workpiece and throws sparks on impact; at the end a rank
 * and a quality percentage are shown before the result is sent.
 */
public class ForgeMinigameScreen extends Screen {
    private static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;
    /**
     * Together with LANE_LEN this sets the scroll speed: 250 px over 1700 ms is about 0.147 px per
     * ms, so a beat 850 ms away is drawn 125 px right of the striking line.
     */
    private static final int LANE_MS = 1700;     // beat travel time
    private static final int LANE_LEN = 250;
    private static final long SWING_IN = 55;     // hammer drop onto the workpiece (quick)
    private static final long SWING_OUT = 170;   // lift back up after impact
    /**
     * Resting hammer angle in degrees; each swing animates from here down to 0 at impact and back
     * up.
     */
    private static final float RAISED = 55f;

    private final Screen parent;
    private final ItemStack item;
    private final long seed;
    private final int[] beats;
    /**
     * Parallel to beats: matched marks a beat already claimed by a press so it cannot be scored
     * twice, and verdict holds its grade, 2 for perfect and 1 for good.
     */
    private final boolean[] matched;
    private final int[] verdict;
    /**
     * Raw press times in ms since startMs; these, not the local verdicts, are what gets scored and
     * sent.
     */
    private final List<Integer> presses = new ArrayList<>();
    private final List<Spark> sparks = new ArrayList<>();
    private final List<Pop> pops = new ArrayList<>();
    private final Random rnd = new Random();
    private final long startMs = System.currentTimeMillis();
    private boolean spaceDown;
    /**
     * Starts true, with swingStart far in the past, so no swing or sparks play when the screen
     * opens.
     */
    private boolean impacted = true;
    private boolean done;
    private long swingStart = -100000;
    /**
     * Stays -1 while playing; once set it marks the result phase, blocks further presses and
     * Escape, and gives the time complete() fires.
     */
    private long finishAtMs = -1;
    private int swingVerdict;
    private double quality;
    private int rank;
    private int anvilX, groundY, hitX, laneY, itemCx, itemCy;
    private final boolean anvil; // sends an anvil result instead of a forge result

    public ForgeMinigameScreen(Screen parent, ItemStack item, long seed) { this(parent, item, seed, false); }

    public ForgeMinigameScreen(Screen parent, ItemStack item, long seed, boolean anvil) {
        super(Component.translatable(anvil ? "screen.enchantrework.anvil.title" : "screen.enchantrework.forge.title"));
        this.anvil = anvil;
        this.parent = parent;
        this.item = item;
        this.seed = seed;
        this.beats = ForgeLogic.pattern(seed);
        this.matched = new boolean[beats.length];
        this.verdict = new int[beats.length];
    }

    @Override
    protected void init() {
        anvilX = this.width / 2 - 20;
        groundY = (int) (this.height * 0.55f);
        hitX = this.width / 2 - 110;
        laneY = (int) (this.height * 0.78f);
        itemCx = anvilX - 4;
        // Raises the item 44 px to the anvil face drawn by drawAnvil, plus 20 px so the 3x-scaled
        // item, centred on this point, rests on that face.
        itemCy = groundY - 44 - 20; // workpiece sits ON the anvil top
    }

    private int time() { return (int) (System.currentTimeMillis() - startMs); }

    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return finishAtMs < 0; }
    @Override public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == KEY_SPACE) {
            // spaceDown is cleared only in keyReleased, so held-key repeats do not fire extra
            // presses.
            if (!spaceDown && finishAtMs < 0) { spaceDown = true; press(); }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        int key = event.key();
        if (key == KEY_SPACE) { spaceDown = false; return true; }
        return super.keyReleased(event);
    }

    private void press() {
        // Caps a run at 80 recorded presses; further presses are ignored entirely, with no swing
        // or sound.
        if (presses.size() >= 80) return;
        int t = time();
        presses.add(t);
        // A negative index counts as a miss: the press is still recorded and animated, but no beat
        // is marked.
        int idx = ForgeLogic.matchBeat(beats, matched, t);
        int v = 0;
        if (idx >= 0) {
            matched[idx] = true;
            // A press within PERFECT_MS of the beat grades 2; any other match grades 1.
            v = Math.abs(t - beats[idx]) <= ForgeLogic.PERFECT_MS ? 2 : 1;
            verdict[idx] = v;
        }
        long now = System.currentTimeMillis();
        swingStart = now;
        swingVerdict = v;
        // Arms a single spark burst, which extractRenderState spawns once this swing reaches
        // impact.
        impacted = false;
        pops.add(new Pop(v == 2 ? "perfect" : v == 1 ? "good" : "miss",
                v == 2 ? 0x55FF55 : v == 1 ? 0xFFD700 : 0xFF5555,
                hitX, laneY - 30, now));
        playClang(v);
    }

    private void playClang(int v) {
        // Higher pitch for better grades; a matched press plays the anvil place sound, a miss the
        // quieter anvil hit.
        float pitch = v == 2 ? 1.3f : v == 1 ? 1.0f : 0.7f;
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                v > 0 ? SoundEvents.ANVIL_PLACE : SoundEvents.ANVIL_HIT, pitch, v > 0 ? 0.6f : 0.4f));
    }

    @Override
    public void tick() {
        // Fires once, 700 ms after the final entry of beats; setting finishAtMs keeps this branch
        // from running again.
        if (finishAtMs < 0 && time() > beats[beats.length - 1] + 700) {
            ForgeLogic.Score s = ForgeLogic.score(beats, presses);
            quality = s.quality();
            rank = ForgeLogic.rank(quality);
            long now = System.currentTimeMillis();
            finishAtMs = now + 1400; // rank banner stays up before closing
            swingStart = now; // final decisive strike
            // The closing strike plays as perfect for any rank above 0 and as a miss for rank 0.
            swingVerdict = rank > 0 ? 2 : 0;
            impacted = false;
            playClang(swingVerdict);
        } else if (finishAtMs >= 0 && !done && System.currentTimeMillis() >= finishAtMs) {
            complete();
        }
    }

    private void complete() {
        done = true;
        var mc = this.minecraft;
        if (this.anvil) {
            // A copy of the presses is sent, so the payload does not share the live list.
            ClientPacketDistributor.sendToServer(new AnvilResultPayload(seed, new ArrayList<>(presses)));
        } else {
            ClientPacketDistributor.sendToServer(new ForgeResultPayload(seed, new ArrayList<>(presses)));
        }
        // Only the forge variant shows a quality overlay; a quality of 0.83 appears as 83.
        if (mc.player != null && !anvil) Ui.overlay(mc, Component.translatable("message.enchantrework.forge", Math.round(quality * 100)), true);
        mc.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        long now = System.currentTimeMillis();
        int t = time();
        int cx = this.width / 2;

        g.centeredText(this.font, this.title, cx, 22, 0xFFFFD700);
        g.centeredText(this.font, Component.translatable("screen.enchantrework.forge.hint"), cx, 36, 0xFFAAAAAA);

        // --- hammer swing: quick drop onto the workpiece, lift back, idle ---
        long swingAge = now - swingStart;
        // The angle follows swingAge: over the first 55 ms it falls as 55*(1-u²), reaching 0 at
        // impact; over the next 170 ms smooth() lifts it back to 55; afterwards it idles at 55
        // plus or minus 2 degrees.
        float angle;
        if (swingAge < SWING_IN) {
            float u = swingAge / (float) SWING_IN;
            angle = RAISED * (1 - u * u); // drop to impact
        } else if (swingAge < SWING_IN + SWING_OUT) {
            float u = (swingAge - SWING_IN) / (float) SWING_OUT;
            angle = RAISED * smooth(u);   // lift back up
        } else {
            angle = RAISED + (float) Math.sin(now * 0.004) * 2f; // idle tremor
        }
        // Sparks are spawned here rather than in press() so they appear as the head lands, once
        // per swing.
        if (!impacted && swingAge >= SWING_IN) {
            impacted = true;
            spawnSparks(now);
        }
        // The workpiece jolts down 3 px for 90 ms after impact.
        float bounce = swingAge >= SWING_IN && swingAge < SWING_IN + 90 ? 3f : 0f;

        drawAnvil(g);
        // workpiece (the real item) sitting on the anvil, jolted on impact
        g.pose().pushMatrix();
        g.pose().translate(itemCx, itemCy + bounce);
        g.pose().scale(3f, 3f);
        g.item(item, -8, -8);
        g.pose().popMatrix();
        drawHammer(g, angle);
        drawSparks(g, now);

        // --- beat lane ---
        drawLane(g, t, now);
        drawPops(g, now);

        // --- countdown ---
        if (t < 1600) {
            // Counts down from LEAD_IN_MS in 600 ms bands: more than 1200 ms left shows 3, more
            // than 600 shows 2, else 1, for the first 1600 ms.
            int rem = ForgeLogic.LEAD_IN_MS - t;
            String n = rem > 1200 ? "3" : rem > 600 ? "2" : "1";
            g.pose().pushMatrix();
            g.pose().translate(cx, this.height * 0.66f);
            g.pose().scale(3f, 3f);
            g.centeredText(this.font, n, 0, -4, 0xFFFFFFFF);
            g.pose().popMatrix();
        }

        if (finishAtMs >= 0) {
            g.pose().pushMatrix();
            g.pose().translate(cx, this.height * 0.64f);
            g.pose().scale(2.0f, 2.0f);
            // The rank number selects the translation key; rank 0 is drawn red, any other rank
            // gold.
            g.centeredText(this.font, Component.translatable("screen.enchantrework.forge.rank." + rank), 0, -4,
                    rank == 0 ? 0xFFFF5555 : 0xFFFFD700);
            g.pose().popMatrix();
            g.centeredText(this.font, Component.translatable(this.anvil ? "message.enchantrework.anvil.pct" : "message.enchantrework.forge", Math.round(quality * 100)),
                    cx, (int) (this.height * 0.64f) + 14, 0xFFFFFFFF);
        }
    }

    // ---------- anvil + hammer visuals ----------

    private void spawnSparks(long now) {
        // Burst size and colour follow the grade: 16 pale gold sparks for perfect, 9 orange for
        // good, 4 grey for a miss.
        int n = swingVerdict == 2 ? 16 : swingVerdict == 1 ? 9 : 4;
        int rgb = swingVerdict == 0 ? 0x999999 : swingVerdict == 1 ? 0xFFB020 : 0xFFE060;
        for (int i = 0; i < n; i++) {
            // Each spark starts near the workpiece with a random horizontal speed of up to ±130
            // px/s and an upward speed of 40 to 210 px/s.
            sparks.add(new Spark(itemCx + 4, itemCy + 8,
                    (rnd.nextFloat() - 0.5f) * 260f, -(40f + rnd.nextFloat() * 170f), now, rgb));
        }
    }

    private void drawSparks(GuiGraphicsExtractor g, long now) {
        // Sparks live 500 ms; position is computed from their birth time, so frame rate does not
        // change the path.
        sparks.removeIf(s -> now - s.born() > 500);
        for (Spark s : sparks) {
            float u = (now - s.born()) / 1000f;
            float sx = s.x() + s.vx() * u;
            float sy = s.y() + s.vy() * u + 225f * u * u; // gravity
            // Alpha fades linearly over the lifetime, e.g. 250 ms after birth u is 0.25 and alpha
            // is 127.
            int a = (int) (255 * (1f - u / 0.5f));
            int col = (Math.max(0, Math.min(255, a)) << 24) | s.rgb();
            g.fill((int) sx, (int) sy, (int) sx + 2, (int) sy + 2, col);
        }
    }

    /** Side-view anvil built from fills: iron base, waist, wide face, and a small horn. */
    private void drawAnvil(GuiGraphicsExtractor g) {
        int dark = 0xFF3A3A40, mid = 0xFF50505A, light = 0xFF7A7A86;
        // groundY is the bottom of the anvil; each part is stacked upward from it at fixed pixel
        // offsets, with the face top 44 px up.
        int top = groundY;
        // base foot
        g.fill(anvilX - 30, top - 8, anvilX + 30, top, dark);
        g.fill(anvilX - 22, top - 16, anvilX + 22, top - 8, mid);
        // waist
        g.fill(anvilX - 12, top - 30, anvilX + 12, top - 16, dark);
        // face (wide, with a shine line)
        g.fill(anvilX - 42, top - 44, anvilX + 34, top - 30, mid);
        g.fill(anvilX - 42, top - 44, anvilX + 34, top - 42, light);
        // horn (small, to the left)
        g.fill(anvilX - 62, top - 44, anvilX - 42, top - 38, mid);
        g.fill(anvilX - 54, top - 38, anvilX - 42, top - 34, mid);
        g.fill(anvilX - 62, top - 44, anvilX - 42, top - 42, light);
    }

    /** Hammer: pivot at the grip's top end (right), head out to the left; rotate by the swing angle. */
    private void drawHammer(GuiGraphicsExtractor g, float angle) {
        g.pose().pushMatrix();
        // The pivot sits 58 px right of the workpiece, so at angle 0 the head, 48 to 68 px left of
        // the pivot, lands over the item.
        g.pose().translate(itemCx + 58, itemCy + 6); // grip top end = pivot
        // With screen y pointing down, positive angles rotate the left-pointing head upward, away
        // from the item.
        g.pose().rotate((float) Math.toRadians(angle));
        // handle (wood) from pivot going left
        g.fill(-56, -2, 0, 3, 0xFF8B5A2B);
        g.fill(-56, -2, 0, -1, 0xFFB07A3C);
        // collar
        g.fill(-9, -3, 0, 4, 0xFF4A2F14);
        // head: iron cuboid at the end of the handle
        g.fill(-68, -10, -48, 8, 0xFF6E6E78);
        g.fill(-68, -10, -48, -7, 0xFFA0A0AA); // striking face highlight
        g.fill(-68, 5, -48, 8, 0xFF47474F);
        g.pose().popMatrix();
    }

    // ---------- beat lane ----------

    private void drawLane(GuiGraphicsExtractor g, int t, long now) {
        int lx0 = hitX - 20, lx1 = hitX + LANE_LEN + 20;
        g.fill(lx0, laneY - 12, lx1, laneY + 12, 0xA0000000);
        g.fill(lx0, laneY - 12, lx1, laneY - 11, 0xFF555555);
        g.fill(lx0, laneY + 11, lx1, laneY + 12, 0xFF555555);

        // The striking line flares for 120 ms after any press or the final strike, since both
        // reset swingStart.
        boolean flash = now - swingStart < 120; // striking line flares on a hit
        g.fill(hitX - 7, laneY - 14, hitX + 7, laneY + 14, flash ? 0x80FFFFFF : 0x40FFFFFF);
        g.fill(hitX - 1, laneY - 14, hitX + 1, laneY + 14, 0xFFFFFFFF);

        float pxPerMs = (float) LANE_LEN / LANE_MS;
        for (int i = 0; i < beats.length; i++) {
            if (matched[i]) continue;
            // Position is the beat's time offset from now times pxPerMs, so future beats sit right
            // of the line and slide left.
            float x = hitX + (beats[i] - t) * pxPerMs;
            // Beats outside the lane box, including long-missed ones, are skipped.
            if (x > lx1 - 6 || x < lx0 + 6) continue;
            // An unmatched beat more than GOOD_MS past turns translucent red.
            boolean late = t - beats[i] > ForgeLogic.GOOD_MS;
            int col = late ? 0x80FF5555 : 0xFFFFD700;
            g.fill((int) x - 5, laneY - 5, (int) x + 5, laneY + 5, col);
            g.fill((int) x - 5, laneY - 5, (int) x + 5, laneY - 3, 0x60FFFFFF); // top highlight
        }
        // result pips under the lane: green=perfect, gold=good, red=missed, gray=pending
        int n = beats.length;
        // Pips are 10 px apart, starting half the row width left of centre.
        int px0 = this.width / 2 - n * 5;
        for (int i = 0; i < n; i++) {
            int col = !matched[i] ? (t - beats[i] > ForgeLogic.GOOD_MS ? 0xFFFF5555 : 0xFF666666)
                    : verdict[i] == 2 ? 0xFF55FF55 : 0xFFFFD700;
            g.fill(px0 + i * 10, laneY + 20, px0 + i * 10 + 6, laneY + 26, col);
        }
    }

    // ---------- judgment pops ----------

    private void drawPops(GuiGraphicsExtractor g, long now) {
        pops.removeIf(p -> now - p.born() > 700);
        for (Pop p : pops) {
            float u = (now - p.born()) / 700f;
            float y = p.y() - 20 * u;
            int a = (int) (255 * (1f - u));
            // Alpha is kept at 4 or more as it fades, and a pop rises 20 px over its 700 ms life;
            // e.g. at 350 ms it is 10 px up at alpha 127.
            int col = (Math.max(4, Math.min(255, a)) << 24) | p.rgb();
            g.centeredText(this.font, Component.translatable("screen.enchantrework.forge.judge." + p.key()), (int) p.x(), (int) y, col);
        }
    }

    /**
     * Smoothstep: 0 at 0, 1 at 1, 0.5 at the midpoint, with zero slope at both ends.
     */
    private static float smooth(float u) { return u * u * (3 - 2 * u); }

    private record Spark(float x, float y, float vx, float vy, long born, int rgb) {}
    private record Pop(String key, int rgb, float x, float y, long born) {}
}
