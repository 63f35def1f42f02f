package com.example.enchantrework;

import java.util.List;
import java.util.Random;

/**
 * Loom: a seeded sequence of the four pads flashes once, and the player repeats it.
 *  - Sequence: 6 to 10 steps, each pad 0 to 3.
 *  - Quality = the share of the sequence repeated in the right place.
 */
public final class LoomLogic {
    private LoomLogic() {}

    public static int[] sequence(long seed) {
        Random r = new Random(seed ^ 0x1F83D9ABL);
        // The sequence holds 6 to 10 steps.
        int[] seq = new int[6 + r.nextInt(5)];
        for (int i = 0; i < seq.length; i++) seq[i] = r.nextInt(4);
        return seq;
    }

    public static double score(long seed, List<Integer> presses) {
        int[] seq = sequence(seed);
        int right = 0;
        // Compares pad by pad in place, so one skipped press makes every later one wrong. Presses
        // past the end are ignored.
        for (int i = 0; i < Math.min(seq.length, presses.size()); i++) if (presses.get(i) == seq[i]) right++;
        return right / (double) seq.length;
    }
}
