package com.example.enchantrework;

import java.util.List;

/**
 * Cauldron: the temperature is BalanceLogic's replay without the furnace, the stirring is judged by the
 * smoothed stir speed the screen's meter shows.
 *  - 240 stir samples (one per 50 ms), bearings in 1/256 turns, 256 outside the ring.
 *  - Speed = speed * 0.6 + wrapped step * 0.4 between two samples in the ring, else speed * 0.6.
 *  - Stir part = share of samples with the speed inside the meter's band (6 to 21); quality = mean of both parts.
 */
public final class CauldronLogic {
    private CauldronLogic() {}

    private static final int SAMPLES = 240;
    private static final float BAND_LO = 6f, BAND_HI = 21f;

    public static double score(long seed, List<Integer> events, List<Integer> samples) {
        // The temperature part is the smoker's points mean (0 to 1).
        double temp = BalanceLogic.score(seed, events, false);
        float speed = 0;
        int last = 256, inBand = 0;
        for (int i = 0; i < SAMPLES; i++) {
            // Missing samples count as outside the ring, so the speed only decays.
            int s = i < samples.size() ? samples.get(i) : 256;
            // Gives the shortest step across the wrap. For example, from 250 to 4: (4 - 250 + 384)
            // & 0xFF = 138, minus 128 gives 10.
            if (s < 256 && last < 256) speed = speed * 0.6f + Math.abs(((s - last + 384) & 0xFF) - 128) * 0.4f;
            else speed *= 0.6f;
            last = s;
            if (speed >= BAND_LO && speed <= BAND_HI) inBand++;
        }
        return (temp + inBand / (double) SAMPLES) / 2;
    }
}
