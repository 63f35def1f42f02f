package com.example.enchantrework;

import java.util.List;
import java.util.Random;

/**
 * Composter: items fall down the chute and the player presses the bin each belongs in as it crosses the line.
 *  - Pattern: 10 to 14 items, the first due after the fall (1400 ms) and the ready prompt (400 ms),
 *    then gaps of 450 to 900 ms; each item has a bin (0 to 2) and a sprite (0 to 3).
 *  - A press takes the nearest unmatched item within 150 ms: right bin within 70 ms is perfect (1.0),
 *    right bin later is good (0.6), a wrong bin uses up the item for nothing.
 *  - A press with no item near is a stray: 4 % off each, at most 7 count (as ForgeLogic.score).
 */
public final class CompostLogic {
    private CompostLogic() {}

    /**
     * The first item is due at 1800 ms.
     */
    private static final int FIRST_MS = 1400 + 400, PERFECT_MS = 70, GOOD_MS = 150;
    private static final int[] GAPS = {450, 600, 750, 900};

    public record Pattern(int[] times, int[] kinds, int[] sprites) {}

    public static Pattern pattern(long seed) {
        Random r = new Random(seed ^ 0x3C6EF372L);
        int n = 10 + r.nextInt(5);
        int[] times = new int[n], kinds = new int[n], sprites = new int[n];
        int t = FIRST_MS;
        for (int i = 0; i < n; i++) {
            times[i] = t;
            kinds[i] = r.nextInt(3);
            sprites[i] = r.nextInt(4);
            // With 10 items the last one is due at most 1800 + 9 × 900 = 9900 ms.
            t += GAPS[r.nextInt(GAPS.length)];
        }
        return new Pattern(times, kinds, sprites);
    }

    /** The nearest unmatched item within the good window of ms, or -1. */
    public static int matchItem(Pattern p, boolean[] matched, int ms) {
        // Starting at 151 admits only items within 150 ms. On a tie the earlier item wins.
        int best = -1, bestD = GOOD_MS + 1;
        for (int i = 0; i < p.times().length; i++) {
            int d = Math.abs(p.times()[i] - ms);
            if (!matched[i] && d < bestD) { bestD = d; best = i; }
        }
        return best;
    }

    /** Presses are (ms << 2) | bin, judged in the order they came as the screen does. */
    public static double score(Pattern p, List<Integer> presses) {
        boolean[] matched = new boolean[p.times().length];
        double pts = 0;
        int stray = 0;
        for (int v : presses) {
            int ms = v >> 2, i = matchItem(p, matched, ms);
            if (i < 0) { stray++; continue; }
            matched[i] = true;
            // A wrong bin still uses up the item but scores nothing.
            if (p.kinds()[i] == (v & 3)) pts += Math.abs(p.times()[i] - ms) <= PERFECT_MS ? 1.0 : 0.6;
        }
        // Divides by all items, pressed or not. For example, 8 perfect of 10 with 2 strays gives
        // 0.8 - 0.08 = 0.72.
        double q = pts / matched.length - 0.04 * Math.min(stray, 7);
        return Math.max(0, Math.min(1, q));
    }
}
