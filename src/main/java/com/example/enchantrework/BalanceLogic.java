package com.example.enchantrework;

import java.util.List;
import java.util.Random;

import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.SmokerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Balance: keep the item centred on the track against a seeded wind (furnace, smoker, cauldron temperature).
 *  - One step is 20 ms, a round is 600 steps; the wind drifts towards a new seeded strength now and then.
 *  - Zones as the screens draw them: good within 0.16 of the centre, perfect within 0.07.
 *  - Smoker/cauldron: points per step (perfect 1, good 0.5), quality = their mean.
 *  - Furnace: the heat climbs in the zone and falls outside it, quality = the heat at the end.
 */
public final class BalanceLogic {
    private BalanceLogic() {}

    private static final int STEPS = 600;
    private static final float GOOD = 0.16f, PERFECT = 0.07f;
    private static final float DRAG = 0.85f, WIND_PUSH = 0.0009f, KEY_PUSH = 0.003f;
    private static final float HEAT_UP = 1f / 300, HEAT_DOWN = 1f / 200;

    public static final class Sim {
        public float p = 0.5f, heat, pts;
        public int k;
        private float v;
        private final boolean furnace;
        private final float[] wind = new float[STEPS];

        public Sim(long seed, boolean furnace) {
            this.furnace = furnace;
            // The seed is mixed with this game's own constant, so one seed gives each minigame a
            // different course. score rebuilds the wind from the seed alone, so any change here
            // changes replayed results.
            Random r = new Random(seed ^ 0x2B1A4C3DL);
            float w = 0, goal = 0;
            for (int i = 0, next = 0; i < STEPS; i++) {
                if (i == next) {
                    // Target strength is 0.2 to 1.8 with a random sign. For example, a draw of 0.5
                    // gives a strength of 1.0.
                    goal = (0.2f + r.nextFloat() * 1.6f) * (r.nextBoolean() ? 1 : -1);
                    // The next target is drawn 50 to 149 steps later.
                    next = i + 50 + r.nextInt(100);
                }
                // The wind closes 3 % of its gap to the target each step. Starting at 0, it lags
                // the target and never exceeds 1.8 either way.
                w += (goal - w) * 0.03f;
                wind[i] = w;
            }
        }

        /** Wind at a step, -1.8 to 1.8 (the sign is the direction). */
        public float windAt(int step) { return wind[step]; }

        /** One 20 ms step; state 0 none, 1 left, 2 right. */
        public void step(int state) {
            int key = state == 1 ? -1 : state == 2 ? 1 : 0;
            // Velocity keeps 85 % a step. Full wind adds 0.00162 a step and a held key 0.003, so a
            // key can always outpush the wind.
            v = v * DRAG + wind[k] * WIND_PUSH + key * KEY_PUSH;
            p += v;
            // At an edge the item stops dead instead of pressing on past the track.
            if (p < 0 || p > 1) { p = Math.max(0, Math.min(1, p)); v = 0; }
            float d = Math.abs(p - 0.5f);
            // Heat rises from 0 to 1 in 300 in-zone steps and falls from 1 to 0 in 200 steps
            // outside.
            if (furnace) heat = Math.max(0, Math.min(1, heat + (d < GOOD ? HEAT_UP : -HEAT_DOWN)));
            else pts += d < PERFECT ? 1f : d < GOOD ? 0.5f : 0f;
            // k indexes the wind, so at most 600 steps fit.
            k++;
        }
    }

    /** Replays 600 steps; each event is (step << 2) | state and holds until the next. */
    public static double score(long seed, List<Integer> events, boolean furnace) {
        Sim s = new Sim(seed, furnace);
        int state = 0, e = 0;
        for (int k = 0; k < STEPS; k++) {
            while (e < events.size() && (events.get(e) >> 2) <= k) state = events.get(e++) & 3;
            s.step(state);
        }
        // All 600 steps perfect gives 600 / 600 = 1.
        return furnace ? s.heat : s.pts / STEPS;
    }

    /** -1 with nothing to take, 0 for a smoker, 1 for the other furnaces. */
    public static int mode(AbstractFurnaceMenu menu, ItemStack output) {
        if (output.isEmpty()) return -1;
        return menu instanceof SmokerMenu ? 0 : 1;
    }

    /** The whole part of x, plus one with a chance equal to its fraction. */
    public static int roundedRandom(double x, RandomSource r) {
        // floor also handles negatives. For example, 2.25 gives 3 with a 25 % chance, else 2.
        int whole = (int) Math.floor(x);
        return whole + (r.nextDouble() < x - whole ? 1 : 0);
    }
}
