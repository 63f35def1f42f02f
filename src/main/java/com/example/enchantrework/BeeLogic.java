package com.example.enchantrework;

import java.util.List;
import java.util.Random;

/**
 * Bees: hold the speed inside its zone while the comb fills, and smoke the bees before they get too irritated.
 *  - One step is 20 ms, at most 700 steps; SPACE speeds up, letting go slows down.
 *  - In the zone (0.38 to 0.62) the comb fills in 300 steps, faster than that irritates, slower fills at a quarter.
 *  - A seeded restlessness irritates in spells; smoke takes 0.35 off and then cools down for 100 steps.
 *  - Perfect: the comb full with the irritation at or under the 20 % mark; fail: irritation full.
 */
public final class BeeLogic {
    private BeeLogic() {}

    private static final int MAX_STEPS = 700, COOLDOWN = 100;
    private static final float ZONE_LO = 0.38f, ZONE_HI = 0.62f, PERFECT_IRR = 0.2f;
    private static final float SPEED_UP = 0.012f, SLOW_DOWN = 0.01f, FILL = 1f / 300, SMOKE = 0.35f;
    private static final float[] REST = {0f, 0.0004f, 0.001f, 0.002f};

    public enum Outcome { PERFECT, NORMAL, FAIL }

    public static final class Sim {
        public float s = 0.2f, prog, irr, cool;
        public boolean done, failed;
        private final Random r;
        private float rest;
        private int spell;

        /**
         * Seeded, so the replay draws the same spells as the screen.
         */
        public Sim(long seed) { r = new Random(seed ^ 0x6A09E667L); }

        /** One 20 ms step; bit 1 SPACE held, bit 2 smoke. */
        public void step(int state) {
            // From the start at 0.2, holding SPACE reaches 0.38 in 15 steps.
            s = Math.max(0, Math.min(1, s + ((state & 1) != 0 ? SPEED_UP : -SLOW_DOWN)));
            // spell starts at 0, so the first step already draws a rate and a spell of 40 to 119
            // steps.
            if (spell-- <= 0) { rest = REST[r.nextInt(REST.length)]; spell = 40 + r.nextInt(80); }
            // Overspeed adds 5 % of the excess. At speed 1.0 that is 0.019 a step on top of the
            // restlessness.
            irr += rest + (s > ZONE_HI ? (s - ZONE_HI) * 0.05f : 0);
            // With smoke held, it fires again every 100 steps.
            if ((state & 2) != 0 && cool <= 0) { irr -= SMOKE; cool = COOLDOWN; }
            irr = Math.max(0, Math.min(1, irr));
            cool = Math.max(0, cool - 1);
            // Every speed from 0.38 up fills at full rate, so 300 steps fill the comb; below 0.38
            // it takes 1200.
            prog = Math.min(1, prog + (s >= ZONE_LO ? FILL : FILL / 4));
            done = prog >= 1;
            failed = irr >= 1;
        }
    }

    public static Outcome outcome(Sim sim) {
        if (sim.failed) return Outcome.FAIL;
        // Running out of steps without failing is a normal result.
        return sim.done && sim.irr <= PERFECT_IRR ? Outcome.PERFECT : Outcome.NORMAL;
    }

    /** Steps a new Sim through the events ((step << 2) | state, held until the next) as the screen does. */
    public static Outcome replay(long seed, List<Integer> events) {
        Sim sim = new Sim(seed);
        int state = 0, e = 0;
        // Stops at done or failed, so later events never apply.
        for (int k = 0; k < MAX_STEPS && !sim.done && !sim.failed; k++) {
            while (e < events.size() && (events.get(e) >> 2) <= k) state = events.get(e++) & 3;
            sim.step(state);
        }
        return outcome(sim);
    }
}
