/*
 * Runs a honey-harvest minigame on BeeLogic.Sim. SPACE is held as a continuous input, and F queues
 * a one-step smoke action. Each render frame, advance turns elapsed wall-clock time into fixed 20
 * ms sim steps. It logs each change of the 2-bit input state as a packed event. The run ends when
 * the sim reports done or failed, or after 700 steps. The outcome then lingers on screen before
 * tick sends the seed, block position, hand and events to the server and closes the screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.BeeLogic;
import com.example.enchantrework.BeeResultPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/** Bee minigame: hold SPACE to keep the speed inside the green zone while the comb fills, press F for smoke
 *  (with a cooldown) while watching the irritation bar. The client steps BeeLogic.Sim from the seed and sends
 *  the recorded key events back with the seed, position and hand. */
public class BeeMinigameScreen extends Screen {

    private static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;
    private static final int KEY_F = GLFW.GLFW_KEY_F;

    private final BlockPos pos;
    private final boolean offHand;
    private final ItemStack held;
    private final long seed;
    private final BeeLogic.Sim sim;
    private final List<Integer> events = new ArrayList<>();
    private final long tStart = System.currentTimeMillis() + 1500;
    private boolean hold;
    /**
     * Set by an F press and cleared by the next sim step, so one press becomes exactly one smoke
     * step. There is no release handling for F.
     */
    private boolean smokePending;
    private boolean done;
    private int stepsDone;
    private int lastState;
    private int cx;
    private int cy;
    private long finishAtMs = -1;
    private BeeLogic.Outcome outcome = BeeLogic.Outcome.NORMAL;

    public BeeMinigameScreen(BlockPos pos, boolean offHand, ItemStack held, long seed) {
        super(Component.translatable("screen.enchantrework.bee.title"));
        this.pos = pos;
        this.offHand = offHand;
        this.held = held;
        this.seed = seed;
        this.sim = new BeeLogic.Sim(seed);
    }

    @Override
    protected void init() {
        cx = width / 2;
        cy = (int) (height * 0.42f);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Once the result is showing, Escape is refused, so the result packet in tick still gets
        // sent.
        return finishAtMs < 0;  // locked while the result is shown
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == KEY_SPACE) {
            hold = true;
            return true;
        }
        if (key == KEY_F) {
            smokePending = true;
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        int key = event.key();
        if (key == KEY_SPACE) {
            hold = false;
            return true;
        }
        return super.keyReleased(event);
    }

    private void advance(long now) {
        if (finishAtMs >= 0 || now < tStart) return;
        int target = (int) Math.min(700L, (now - tStart) / 20L);
        // The loop also stops when the sim ends early, so stepsDone can be less than the 700-step
        // cap of 14 seconds.
        while (stepsDone < target && !sim.done && !sim.failed) {
            // Bit 0 is SPACE held and bit 1 is smoke. A smoke press normally logs two events: one
            // when bit 1 turns on and one on the next step when it clears.
            int st = (hold ? 1 : 0) | (smokePending ? 2 : 0);
            smokePending = false;
            if (st != lastState && events.size() < 200) {
                events.add((stepsDone << 2) | st);
                lastState = st;
            } else if (st != lastState) {
                st = lastState;
            }
            sim.step(st);
            stepsDone++;
        }
        // Setting finishAtMs makes later advance calls return at once, so the outcome is fixed a
        // single time.
        if (sim.done || sim.failed || stepsDone >= 700) {
            outcome = BeeLogic.outcome(sim);
            finishAtMs = now + 1600;
        }
    }

    @Override
    public void tick() {
        if (finishAtMs >= 0 && !done && System.currentTimeMillis() >= finishAtMs) {
            done = true;
            // Sends a copy of the events together with the hive position and hand, then closes to
            // the game rather than to a parent screen.
            ClientPacketDistributor.sendToServer(new BeeResultPayload(seed, pos, offHand, new ArrayList<>(events)));
            minecraft.setScreen(null);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        long now = System.currentTimeMillis();
        advance(now);

        g.centeredText(font, title, cx, 18, 0xFFFFD700);
        g.centeredText(font, Component.translatable("screen.enchantrework.bee.hint"), cx, 32, 0xFFAAAAAA);

        // honeycomb cells filled with progress
        int combX = cx - 125;
        int combY = cy - 50;
        // Progress fills 30 cells. For example, prog 0.5 gives 15 filled cells, which is the
        // bottom three rows.
        int filled = (int) (sim.prog * 30);
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 5; c++) {
                // Row 5 is drawn lowest and maps to indices 0 to 4, so filling starts at the
                // bottom. Odd rows shift 10 px to stagger like a honeycomb.
                int idx = (5 - r) * 5 + c; // bottom-up fill
                boolean full = idx < filled;
                int x = combX + c * 20 + (r & 1) * 10;
                int y = combY + r * 16;
                g.fill(x, y, x + 16, y + 13, full ? 0xFFF2A900 : 0xFF7A5A16);
                g.fill(x + 1, y + 1, x + 15, y + 4, full ? 0xFFFFD04A : 0xFF8F6C1D);
            }
        }
        // held item
        g.pose().pushMatrix();
        g.pose().translate(combX + 55, combY - 20);
        g.pose().scale(2.0f, 2.0f);
        g.item(held, -8, -8);
        g.pose().popMatrix();
        // restless swarm orbiting the comb (irritation scales count + speed)
        int bees = 3 + (int) (sim.irr * 12);
        double sp = 1.5 + sim.irr * 6;
        for (int i = 0; i < bees; i++) {
            double a = now * 0.001 * sp + i * 1.9;
            int bx = combX + 55 + (int) (Math.cos(a) * (60 + i * 4));
            int by = combY + 40 + (int) (Math.sin(a * 1.3) * 40);
            g.fill(bx, by - 1, bx + 4, by, 0x90FFFFFF);
            g.fill(bx, by, bx + 6, by + 3, 0xFFFFC800);
            g.fill(bx + 2, by, bx + 3, by + 3, 0xFF222222);
        }

        // speed gauge (SPACE) with its target zone
        int gx = cx + 40;
        int gy = cy - 50;
        int gw = 16;
        int gh = 110;
        g.centeredText(font, Component.translatable("screen.enchantrework.bee.speed"), gx + gw / 2, gy - 14, 0xFFCCCCCC);
        g.fill(gx - 1, gy - 1, gx + gw + 1, gy + gh + 1, 0xFF000000);
        g.fill(gx, gy, gx + gw, gy + gh, 0xFF333333);
        // The green band covers 38% to 62% of the gauge, measured from the bottom. With gh = 110
        // it spans gy+42 to gy+69.
        int zTop = gy + gh - (int) (gh * 0.62f);
        int zBot = gy + gh - (int) (gh * 0.38f);
        g.fill(gx, zTop, gx + gw, zBot, 0xFF2E8B3E);
        int iy = gy + gh - (int) (gh * sim.s);
        boolean ok = sim.s >= 0.38f && sim.s <= 0.62f;
        // The marker is green inside the band, red when speed is too high, and grey when it is too
        // low.
        g.fill(gx - 4, iy - 1, gx + gw + 4, iy + 2, ok ? 0xFF55FF55 : (sim.s > 0.62f ? 0xFFFF5555 : 0xFFAAAAAA));

        // irritation + smoke cooldown + TIME bars
        int bw = 200;
        int bx = cx - bw / 2;
        int by = (int) (height * 0.80f);
        Ui.bar(g, font, bx, by, bw, sim.irr, sim.irr > 0.6f ? 0xFFFF3030 : 0xFFFFA030,
                Component.translatable("screen.enchantrework.bee.irritation"));
        int zoneX = bx + (int) (bw * 0.2f); // marker at 20% irritation
        g.fill(zoneX, by - 2, zoneX + 1, by + 9, 0xFFFFFFFF);
        // The smoke bar is full when the cooldown is zero and empties as sim.cool rises toward
        // 100.
        Ui.bar(g, font, bx, by + 22, bw, 1f - sim.cool / 100f, 0xFFBBBBBB,
                Component.translatable("screen.enchantrework.bee.smoke"));
        Ui.bar(g, font, bx, by + 44, bw, 1f - stepsDone / 700f, 0xFF55D0FF,
                Component.translatable("screen.enchantrework.time"));

        if (now < tStart) {
            long left = tStart - now;
            g.pose().pushMatrix();
            g.pose().translate(cx, height * 0.30f);
            g.pose().scale(3.0f, 3.0f);
            g.centeredText(font, left > 1000 ? "3" : left > 500 ? "2" : "1", 0, -4, 0xFFFFFFFF);
            g.pose().popMatrix();
        }

        if (finishAtMs >= 0) {
            g.pose().pushMatrix();
            g.pose().translate(cx, height * 0.14f + 8);
            g.pose().scale(1.5f, 1.5f);
            // Any outcome other than PERFECT or FAIL uses the normal text.
            String key = outcome == BeeLogic.Outcome.PERFECT ? "perfect"
                    : outcome == BeeLogic.Outcome.FAIL ? "fail" : "normal";
            g.centeredText(font, Component.translatable("screen.enchantrework.bee.result." + key), 0, -4,
                    outcome == BeeLogic.Outcome.FAIL ? 0xFFFF5555 : 0xFFFFD700);
            g.pose().popMatrix();
        }
    }
}
