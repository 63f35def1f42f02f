package com.example.enchantrework;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;

/**
 * Brewing: a chart of arrow notes falling to a hit line; left and down feed the duration,
 * up and right the potency.
 *  - Pattern: 12 to 16 notes from 1800 ms (after the count-in), gaps of 300 to 650 ms, both kinds in every chart.
 *  - A press takes the nearest unmatched note of its arrow within 130 ms: within 60 ms perfect (1.0), else
 *    good (0.6); a press with no note is a stray, 4 % off its part, at most 7 count.
 *  - Reward: duration x (1 + quality), instant effects aside; +1 amplifier from 0.5, +2 from 0.9; once a potion.
 */
public final class PotionLogic {
    private PotionLogic() {}

    private static final int LEAD_IN_MS = 1800, PERFECT_MS = 60, GOOD_MS = 130;
    private static final int[] GAPS = {300, 400, 500, 650};

    public record Pattern(int[] times, int[] dirs) {}

    public record Score(double duration, double potency) {}

    public record Result(int durPct, int ampBonus) {}

    public static Pattern pattern(long seed) {
        // The constant keeps this chart apart from the other games' seeds.
        Random r = new Random(seed ^ 0xA54FF53AL);
        int n = 12 + r.nextInt(5);
        int[] times = new int[n], dirs = new int[n];
        int t = LEAD_IN_MS, dur = 0;
        for (int i = 0; i < n; i++) {
            times[i] = t;
            dirs[i] = r.nextInt(4);
            if (isDuration(dirs[i])) dur++;
            t += GAPS[r.nextInt(GAPS.length)];
        }
        // Guarantees both parts at least one note, so score never divides by zero. These draws
        // come after the loop, so moving them changes every chart.
        if (dur == 0) dirs[r.nextInt(n)] = r.nextInt(2);
        else if (dur == n) dirs[r.nextInt(n)] = 2 + r.nextInt(2);
        return new Pattern(times, dirs);
    }

    /** Left (0) and down (1) feed the duration, up (2) and right (3) the potency. */
    public static boolean isDuration(int dir) { return dir < 2; }

    /** The nearest unmatched note of that arrow within the good window of ms, or -1. */
    public static int matchBeat(Pattern p, boolean[] matched, int dir, int ms) {
        int best = -1, bestD = GOOD_MS + 1;
        for (int i = 0; i < p.times().length; i++) {
            int d = Math.abs(p.times()[i] - ms);
            // Only a note of the pressed arrow can match. On a tie the earlier note wins.
            if (!matched[i] && p.dirs()[i] == dir && d < bestD) { bestD = d; best = i; }
        }
        return best;
    }

    /** Presses are ms * 4 + dir, judged in the order they came as the screen does. */
    public static Score score(Pattern p, List<Integer> presses) {
        boolean[] matched = new boolean[p.times().length];
        double[] pts = new double[2];
        int[] notes = new int[2], stray = new int[2];
        for (int d : p.dirs()) notes[isDuration(d) ? 0 : 1]++;
        for (int v : presses) {
            // Strays are charged to the part of the arrow pressed.
            int ms = v >> 2, dir = v & 3, part = isDuration(dir) ? 0 : 1;
            int i = matchBeat(p, matched, dir, ms);
            if (i < 0) { stray[part]++; continue; }
            matched[i] = true;
            pts[part] += Math.abs(p.times()[i] - ms) <= PERFECT_MS ? 1.0 : 0.6;
        }
        double[] q = new double[2];
        // For example, with 6 duration notes, 5 perfect and 1 good give 5.6 / 6 = 0.933. Two
        // strays bring it to 0.853.
        for (int k = 0; k < 2; k++) q[k] = Math.max(0, Math.min(1, pts[k] / notes[k] - 0.04 * Math.min(stray[k], 7)));
        return new Score(q[0], q[1]);
    }

    /** Extra amplifier levels: none under 0.5, one from 0.5, two from 0.9. */
    public static int ampBonus(double q) { return q < 0.5 ? 0 : q < 0.9 ? 1 : 2; }

    /** 1 with no accuracy, up to 2 with full accuracy. */
    public static double durationMult(double q) { return 1 + q; }

    private static final String BOOSTED = "enchantrework_boosted";

    /** Whether a minigame has boosted this potion already. */
    public static boolean isBoosted(ItemStack potion) {
        CustomData cd = potion.get(DataComponents.CUSTOM_DATA);
        // Any value under the key counts as boosted.
        return cd != null && cd.contains(BOOSTED);
    }

    /** Rewrites the potion's effects: longer (instant ones keep theirs) and stronger, keeping the colour,
     *  and marks it boosted. */
    public static Result applyBoost(ItemStack potion, double durationQ, double potencyQ) {
        double mult = durationMult(durationQ);
        int amp = ampBonus(potencyQ);
        PotionContents old = potion.get(DataComponents.POTION_CONTENTS);
        List<MobEffectInstance> effects = new ArrayList<>();
        // The stack must carry potion contents.
        for (MobEffectInstance e : old.getAllEffects()) {
            // Instant effects have no running time to stretch.
            int dur = e.getEffect().value().isInstantenous() ? e.getDuration() : (int) Math.round(e.getDuration() * mult);
            effects.add(new MobEffectInstance(e.getEffect(), dur, e.getAmplifier() + amp));
        }
        potion.set(DataComponents.POTION_CONTENTS,
                new PotionContents(Optional.empty(), Optional.of(old.getColor()), effects, old.customName()));
        // Marks the potion, so isBoosted and Stations refuse a second round.
        potion.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, cd -> cd.update(t -> t.putBoolean(BOOSTED, true)));
        // The duration percentage is the bonus part only. For example, 1.75 becomes 75.
        return new Result((int) Math.round((mult - 1) * 100), amp);
    }
}
