package com.example.enchantrework;

import java.util.List;
import java.util.Random;

/**
 * Stonecutter: five strokes, each a 2200 ms window in which the blade sweeps back and forth across the
 * stone; one press per stroke should stop it on the marked line.
 *  - Plan: per stroke a sweep period (a full back-and-forth, 1000 to 1800 ms) and a line (0.15 to 0.85).
 *  - A stroke scores 1 within 0.04 of the line, falling to 0 at 0.15; quality = the mean over 5 strokes.
 */
public final class CutLogic {
    private CutLogic() {}

    private static final int STROKES = 5;
    private static final float FULL = 0.04f, ZERO = 0.15f;

    public record Plan(int[] periods, float[] lines) {}

    public static Plan plan(long seed) {
        Random r = new Random(seed ^ 0x9B05688CL);
        int[] periods = new int[STROKES];
        float[] lines = new float[STROKES];
        for (int i = 0; i < STROKES; i++) {
            // Periods run from 1000 to 1800 ms in steps of 100.
            periods[i] = 1000 + r.nextInt(9) * 100;
            lines[i] = 0.15f + r.nextFloat() * 0.7f;
        }
        return new Plan(periods, lines);
    }

    /** The blade's place across the stone (0 to 1), starting at 0 and back after one period. */
    public static float bladeAt(int period, int offsetMs) {
        // The 2200 ms window outlasts every period, so late offsets sweep again.
        float ph = (offsetMs % period) / (float) period;
        // For example, a 1000 ms period at 750 ms gives phase 0.75, so the blade is at 0.5 on its
        // way back.
        return ph < 0.5f ? ph * 2 : 2 - ph * 2;
    }

    /** 1 on the line, less near it, 0 off it. */
    public static float points(float blade, float line) {
        float d = Math.abs(blade - line);
        // A distance of 0.095 scores (0.15 - 0.095) / 0.11 = 0.5.
        return d <= FULL ? 1f : d >= ZERO ? 0f : (ZERO - d) / (ZERO - FULL);
    }

    /** Presses are stroke * 4096 + offsetMs; the first press of a stroke counts, the rest are ignored. */
    public static double score(long seed, List<Integer> presses) {
        Plan p = plan(seed);
        boolean[] seen = new boolean[STROKES];
        double pts = 0;
        for (int v : presses) {
            // Offsets must stay below 4096 or they spill into the next stroke.
            int s = v / 4096;
            if (s < 0 || s >= STROKES || seen[s]) continue;
            seen[s] = true;
            pts += points(bladeAt(p.periods()[s], v % 4096), p.lines()[s]);
        }
        // A stroke without a press scores 0 but still counts in the mean.
        return pts / STROKES;
    }
}
