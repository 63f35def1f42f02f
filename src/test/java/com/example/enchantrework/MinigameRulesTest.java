/*
 * Checks that each minigame's server-side scoring matches what its screen computes live. The two
 * replay tests drive every simulation or pattern step by step, as a screen would. They record
 * inputs in the packed form the scorers read, then require the seed plus that record to reproduce
 * the live score exactly. Odd-numbered runs feed random or sloppy input so capped and off-window
 * cases are covered too. The other tests pin single boundaries with fixed seeds, so every failure
 * repeats.
 */
package com.example.enchantrework;

import static com.example.enchantrework.BeeLogic.Outcome.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.BlastFurnaceMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.SmokerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

class MinigameRulesTest {

    /** The screens' capture: a change is recorded while under 200 events, past that the last one holds. */
    private static int capture(List<Integer> events, int[] last, int step, int want) {
        // Only changes are recorded, packed as step << 2 | want, which fits want in 0..3. Example:
        // step 5, want 2 gives 22.
        if (want == last[0]) return want;
        // At 200 entries, new changes are dropped and the old state is returned. The simulation
        // then keeps running on the same input a replay sees once its record ends.
        if (events.size() >= 200) return last[0];
        events.add(step << 2 | want);
        return last[0] = want;
    }

    @Test
    void simReplaysScoreAsTheLiveRun() {
        Random rnd = new Random(7);
        // Sums the score of an empty record over 20 runs in 2 modes, divided by 40, to give the
        // mean score of a player who presses nothing.
        double idle = 0;
        for (int run = 0; run < 20; run++) {
            long seed = rnd.nextLong();
            boolean mash = run % 2 == 1; // random keys: past the 200-event cap
            List<Integer> smokerEvents = null;
            float smokerLive = 0;
            for (boolean furnace : new boolean[] {false, true}) {
                BalanceLogic.Sim sim = new BalanceLogic.Sim(seed, furnace);
                List<Integer> ev = new ArrayList<>();
                int[] last = {0};
                float prev = 0.5f;
                for (int k = 0; k < 600; k++) {
                    // Extrapolates the position 6 steps ahead from the last step's movement.
                    float ahead = sim.p + (sim.p - prev) * 6; // steering: every 4 steps, a few steps ahead
                    // A new decision is made only on every 4th step, and the state is held between
                    // decisions.
                    int want = mash ? rnd.nextInt(3) : k % 4 > 0 ? last[0] : ahead > 0.51f ? 1 : ahead < 0.49f ? 2 : 0;
                    prev = sim.p;
                    // The value stepped is capture's return, not want, so after the cap the live
                    // run sees exactly what the replay sees.
                    sim.step(capture(ev, last, k, want));
                }
                float live = furnace ? sim.heat : sim.pts / 600;
                // Exact float equality: the replay must repeat the live arithmetic bit for bit.
                assertEquals(live, BalanceLogic.score(seed, ev, furnace));
                if (!mash) assertTrue(live > 0.9, "steered balance " + live);
                // The smoker run's record and score are reused by the cauldron check below.
                if (!furnace) { smokerEvents = ev; smokerLive = live; }
                idle += BalanceLogic.score(seed, List.of(), furnace) / 40;
            }

            // Cauldron: the smoker's temperature plus the screen's stir meter over 240 samples.
            List<Integer> samples = new ArrayList<>();
            float speed = 0;
            // A sample of 256 means no reading; starting at 256 makes the first sample only decay
            // the speed.
            int lastS = 256, band = 0;
            for (int i = 0; i < 240; i++) {
                int s = mash ? rnd.nextInt(257) : (i * 13) & 0xFF;
                samples.add(s);
                // The masked difference wraps into -128..127 around the circle. Example: 250 then
                // 5 gives 139 - 128 = 11. Speed is a moving average that keeps 0.6 of the old
                // value.
                if (s < 256 && lastS < 256) speed = speed * 0.6f + Math.abs(((s - lastS + 384) & 0xFF) - 128) * 0.4f;
                else speed *= 0.6f;
                lastS = s;
                if (speed >= 6 && speed <= 21) band++;
            }
            // The cauldron score is the mean of the smoker score and the fraction of samples in
            // the band.
            assertEquals((smokerLive + band / 240.0) / 2, CauldronLogic.score(seed, smokerEvents, samples), 1e-12);
            // With a steady 13 per sample, speed is 0 at i = 0, 5.2 at i = 1, and 8.32 at i = 2.
            // Only the first two samples miss the band, giving 238.
            if (!mash) assertTrue(band >= 236);

            // Bees: steered speed and smoke when irritated is perfect.
            BeeLogic.Sim bee = new BeeLogic.Sim(seed);
            List<Integer> ev = new ArrayList<>();
            int[] last = {0};
            for (int k = 0; k < 700 && !bee.done && !bee.failed; k++) {
                // Bit 0 follows bee.s against 0.5 at each decision. Bit 1 is set only on a
                // decision step and dropped by the & 1 hold, so it is pressed for single steps.
                int want = mash ? rnd.nextInt(4) : k % 4 > 0 ? last[0] & 1 : (bee.s < 0.5f ? 1 : 0) | (bee.irr > 0.12f && bee.cool <= 0 ? 2 : 0);
                bee.step(capture(ev, last, k, want));
            }
            assertEquals(BeeLogic.outcome(bee), BeeLogic.replay(seed, ev));
            if (!mash) assertEquals(PERFECT, BeeLogic.outcome(bee));
            // One event at step 0 holding state 1 for the whole run.
            assertEquals(FAIL, BeeLogic.replay(seed, List.of(1))); // SPACE held
            assertNotEquals(PERFECT, BeeLogic.replay(seed, List.of()));
        }
        assertTrue(idle < 0.3, "no keys " + idle);
    }

    @Test
    void pressReplaysScoreAsTheLiveRun() {
        Random rnd = new Random(11);
        for (int run = 0; run < 20; run++) {
            long seed = rnd.nextLong();
            boolean sloppy = run % 2 == 1;

            // Crank: the target stepped as the screen does, the cursor on it or anywhere.
            CrankLogic.Target target = new CrankLogic.Target(seed);
            List<Integer> samples = new ArrayList<>();
            double pts = 0;
            for (int i = 0; i < 200; i++) {
                float ang = target.advance();
                // The on-target cursor scales the angle to a byte, e.g. 0.25 gives 64; sloppy runs
                // can also send 256.
                int s = sloppy ? rnd.nextInt(257) : ((int) (ang * 256)) & 0xFF;
                samples.add(s);
                pts += CrankLogic.stepPoints(ang, s);
            }
            assertEquals(pts / 200, CrankLogic.score(seed, samples), 1e-9);
            if (!sloppy) assertEquals(1.0, pts / 200, 1e-9);
            // An empty record scores 0, not NaN.
            assertEquals(0.0, CrankLogic.score(seed, List.of()));

            // Cut: one press per stroke counts, a second one is ignored.
            CutLogic.Plan plan = CutLogic.plan(seed);
            List<Integer> presses = new ArrayList<>();
            pts = 0;
            for (int k = 0; k < 5; k++) {
                int off = 0;
                float best = -1;
                for (int o = 0; o < 2200; o++) {
                    float q = CutLogic.points(CutLogic.bladeAt(plan.periods()[k], o), plan.lines()[k]);
                    // Sloppy runs keep offset o with chance 1/(o + 1), which leaves a uniformly
                    // random pick over 0..2199 together with its points.
                    if (sloppy ? rnd.nextInt(o + 1) == 0 : q > best) { best = q; off = o; }
                }
                // Presses are packed as stroke * 4096 + offset; offsets stay under 2200.
                presses.add(k * 4096 + off);
                // A random second press in the same stroke must add nothing, so it is left out of
                // pts.
                presses.add(k * 4096 + rnd.nextInt(2200));
                pts += best;
            }
            assertEquals(pts / 5, CutLogic.score(seed, presses), 1e-6);
            if (!sloppy) assertEquals(5, pts, 1e-6);

            // Compost: the screen's verdicts; sloppy runs press late, in wrong bins and twice.
            CompostLogic.Pattern cp = CompostLogic.pattern(seed);
            presses.clear();
            for (int i = 0; i < cp.times().length; i++) {
                int ms = cp.times()[i] + (sloppy ? rnd.nextInt(301) - 150 : 0), bin = sloppy ? rnd.nextInt(3) : cp.kinds()[i];
                presses.add(ms << 2 | bin);
                // The late duplicate 200 ms on either matches a later item or counts as a stray.
                if (sloppy) presses.add((ms + 200) << 2 | bin);
            }
            // Sorting the packed values sorts by time, since the time sits above the 2 bin bits.
            presses.sort(null);
            boolean[] matched = new boolean[cp.times().length];
            pts = 0;
            int stray = 0;
            for (int v : presses) {
                int j = CompostLogic.matchItem(cp, matched, v >> 2);
                if (j < 0) { stray++; continue; }
                matched[j] = true;
                // A wrong bin uses up the item and scores 0. A right bin scores 1 within 70 ms,
                // otherwise 0.6.
                if (cp.kinds()[j] == (v & 3)) pts += Math.abs(cp.times()[j] - (v >> 2)) <= 70 ? 1 : 0.6;
            }
            // Each stray costs 0.04, counted for at most 7 strays, with a floor of 0. Example: 9
            // of 10 points and 3 strays gives 0.9 - 0.12 = 0.78.
            double live = Math.max(0, pts / cp.times().length - 0.04 * Math.min(stray, 7));
            assertEquals(live, CompostLogic.score(cp, presses), 1e-9);
            if (!sloppy) assertEquals(1.0, live);

            // Potion: the screen's live bottle, per part.
            PotionLogic.Pattern pp = PotionLogic.pattern(seed);
            matched = new boolean[pp.times().length];
            double[] got = new double[2];
            int[] notes = new int[2];
            presses.clear();
            for (int i = 0; i < pp.times().length; i++) {
                int dir = pp.dirs()[i], ms = pp.times()[i] + (sloppy ? rnd.nextInt(261) - 130 : 0);
                // Directions split the beats into two parts, and each part's score is averaged
                // over its own beat count.
                notes[PotionLogic.isDuration(dir) ? 0 : 1]++;
                presses.add(ms * 4 + dir);
                // Sloppy offsets stay within 130 ms, the edge potionWindowsAndKinds shows still
                // matches, so j is not checked for -1.
                int j = PotionLogic.matchBeat(pp, matched, dir, ms);
                matched[j] = true;
                got[PotionLogic.isDuration(dir) ? 0 : 1] += Math.abs(ms - pp.times()[j]) <= 60 ? 1.0 : 0.6;
            }
            PotionLogic.Score sc = PotionLogic.score(pp, presses);
            assertEquals(got[0] / notes[0], sc.duration(), 1e-9);
            assertEquals(got[1] / notes[1], sc.potency(), 1e-9);
            if (!sloppy) assertEquals(new PotionLogic.Score(1, 1), sc);

            // Loom: one pad out of place.
            int[] seq = LoomLogic.sequence(seed);
            List<Integer> typed = new ArrayList<>();
            // Only the first pad is changed, to the next of 4, so one entry of the sequence is
            // wrong.
            for (int v : seq) typed.add(typed.isEmpty() ? (v + 1) % 4 : v);
            assertEquals(1 - 1.0 / seq.length, LoomLogic.score(seed, typed), 1e-9);
        }
    }

    @Test
    void balanceZonesFurnaceHeatAndBeeMarks() {
        // Each pair gives an offset from centre and the points one step earns there. It pins full
        // points at 0.068 on either side, half points from 0.072 to 0.158, and none at 0.162.
        float[][] cases = {{0.068f, 1f}, {-0.068f, 1f}, {0.072f, 0.5f}, {0.158f, 0.5f}, {0.162f, 0f}};
        for (float[] c : cases) {
            BalanceLogic.Sim sim = new BalanceLogic.Sim(3, false);
            sim.p = 0.5f + c[0];
            sim.step(0);
            assertEquals(c[1], sim.pts, "offset " + c[0]);
        }
        BalanceLogic.Sim furnace = new BalanceLogic.Sim(3, true);
        furnace.p = 0.6f;
        furnace.step(0);
        float warm = furnace.heat;
        furnace.p = 0.8f;
        furnace.step(0);
        // Heat grows during a step at 0.6 and drops during a step at 0.8.
        assertTrue(warm > 0 && furnace.heat < warm);
        BeeLogic.Sim bee = new BeeLogic.Sim(3);
        bee.done = true;
        bee.irr = 0.2f;
        assertEquals(PERFECT, BeeLogic.outcome(bee));
        bee.irr = 0.21f;
        assertEquals(NORMAL, BeeLogic.outcome(bee));
        // A failure outranks done, whatever the irritation.
        bee.failed = true;
        assertEquals(FAIL, BeeLogic.outcome(bee));
    }

    @Test
    void balanceModeByMenuAndOutput() {
        ItemStack out = new ItemStack(Items.COOKED_BEEF);
        assertEquals(1, BalanceLogic.mode(new FurnaceMenu(0, null), out));
        assertEquals(1, BalanceLogic.mode(new BlastFurnaceMenu(0, null), out));
        assertEquals(0, BalanceLogic.mode(new SmokerMenu(0, null), out));
        assertEquals(-1, BalanceLogic.mode(new SmokerMenu(0, null), ItemStack.EMPTY));
    }

    @Test
    void compostWindowsWrongBinAndStray() {
        CompostLogic.Pattern p = CompostLogic.pattern(5);
        int n = p.times().length, t = p.times()[0], bin = p.kinds()[0], wrong = (bin + 1) % 3;
        // With seed 5, the first item is due at 1800 ms.
        assertEquals(1800, t, "fall + prompt");
        assertEquals(1.0 / n, CompostLogic.score(p, List.of((t + 70) << 2 | bin)), 1e-9);
        assertEquals(0.6 / n, CompostLogic.score(p, List.of((t - 71) << 2 | bin)), 1e-9);
        // An item still matches at 150 ms late but not at 151 ms.
        assertEquals(0, CompostLogic.matchItem(p, new boolean[n], t + 150));
        assertEquals(-1, CompostLogic.matchItem(p, new boolean[n], t + 151));
        // A wrong bin uses the item up but is no stray; a press with no item near is.
        int next = p.times()[1] << 2 | p.kinds()[1];
        // The retry finds the item already used and earns nothing, and the total is floored at 0.
        assertEquals(0.0, CompostLogic.score(p, List.of(t << 2 | wrong, (t + 20) << 2 | bin)));
        assertEquals(1.0 / n, CompostLogic.score(p, List.of(t << 2 | wrong, next)), 1e-9);
        // A press at 500 ms is far from the first item, so it is a stray and costs 0.04.
        assertEquals(1.0 / n - 0.04, CompostLogic.score(p, List.of(500 << 2 | bin, next)), 1e-9);
    }

    @Test
    void potionWindowsAndKinds() {
        for (long seed = 0; seed < 12000; seed++) { // 6919, 11968 draw one kind
            PotionLogic.Pattern p = PotionLogic.pattern(seed);
            int dur = 0;
            for (int d : p.dirs()) if (PotionLogic.isDuration(d)) dur++;
            assertTrue(dur > 0 && dur < p.dirs().length, "seed " + seed);
            assertTrue(p.times()[0] >= 1800);
        }
        PotionLogic.Pattern p = PotionLogic.pattern(9);
        // n counts the beats in the same part as beat 0, because each part is averaged on its own.
        int t = p.times()[0], d = p.dirs()[0], n = 0;
        for (int x : p.dirs()) if (PotionLogic.isDuration(x) == PotionLogic.isDuration(d)) n++;
        PotionLogic.Score perfect = PotionLogic.score(p, List.of((t + 60) * 4 + d));
        PotionLogic.Score good = PotionLogic.score(p, List.of((t - 61) * 4 + d));
        assertEquals(1.0 / n, PotionLogic.isDuration(d) ? perfect.duration() : perfect.potency(), 1e-9);
        assertEquals(0.6 / n, PotionLogic.isDuration(d) ? good.duration() : good.potency(), 1e-9);
        assertEquals(0, PotionLogic.matchBeat(p, new boolean[p.times().length], d, t + 130));
        assertEquals(-1, PotionLogic.matchBeat(p, new boolean[p.times().length], d, t + 131));
        // A press in another direction matches nothing, even at the exact time.
        assertEquals(-1, PotionLogic.matchBeat(p, new boolean[p.times().length], (d + 1) % 4, t));
    }

    @Test
    void crankScanLiftsBothStacksButNotCurses() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        m.set(Enchantments.SHARPNESS, 3);
        m.set(Enchantments.VANISHING_CURSE, 1);
        sword.set(DataComponents.ENCHANTMENTS, m.toImmutable());
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        m.set(Enchantments.UNBREAKING, 2);
        m.set(Enchantments.SHARPNESS, 5);
        book.set(DataComponents.STORED_ENCHANTMENTS, m.toImmutable());

        CrankLogic.Removable r = CrankLogic.scan(sword, book);
        // Levels are summed over both stacks without the curse: 3 + 5 + 2 = 10. enchants keeps
        // only the higher Sharpness, 5.
        assertEquals(10, r.sum());
        assertEquals(0, r.enchants().getLevel(Enchantments.VANISHING_CURSE));
        assertEquals(5, r.enchants().getLevel(Enchantments.SHARPNESS));
        assertEquals(2, r.enchants().getLevel(Enchantments.UNBREAKING));
    }

    @Test
    void typingQualityFallsFromParToNothingAtTheLimit() {
        String phrase = MinigameLogic.phrase(42, 2);
        int len = phrase.length();
        long par = MinigameLogic.parMs(len, 2), limit = MinigameLogic.limitMs(len, 2);
        // A higher row gets a shorter par and a narrower window between par and limit.
        assertTrue(par < MinigameLogic.parMs(len, 0) && limit - par < MinigameLogic.limitMs(len, 0) - MinigameLogic.parMs(len, 0));
        // Typing in upper case still scores 1.0, so case is not counted.
        assertEquals(1.0, MinigameLogic.quality(phrase, phrase.toUpperCase(), par, 2));
        // Halfway between par and limit scores about 0.5, so quality falls off close to linearly
        // in time.
        assertEquals(0.5, MinigameLogic.quality(phrase, phrase, (par + limit) / 2, 2), 0.01);
        assertEquals(0.0, MinigameLogic.quality(phrase, phrase, limit, 2));
        // Half the phrase typed instantly gives half quality, within one character.
        assertEquals(0.5, MinigameLogic.quality(phrase, phrase.substring(0, len / 2), 0, 2), 1.0 / len);
    }

    @Test
    void phraseDependsOnlyOnTheSeedAsTheClientSeesIt() {
        for (int row = 0; row < 3; row++) {
            assertEquals(MinigameLogic.phrase(0x12345678, row), MinigameLogic.phrase(0x5678, row));
            // The short is widened to 0xFFFFABCD, so only the low 16 bits of the seed count,
            // whatever bits lie above them.
            assertEquals(MinigameLogic.phrase(0x1234ABCD, row), MinigameLogic.phrase((short) 0xABCD, row)); // negative low half
        }
    }

    @Test
    void potionBoostLengthensAndStrengthensButKeepsInstantsAndColour() {
        ItemStack potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), Optional.empty(),
                List.of(new MobEffectInstance(MobEffects.SPEED, 1000, 0), new MobEffectInstance(MobEffects.INSTANT_HEALTH, 1, 1)),
                Optional.empty()));
        int colour = potion.get(DataComponents.POTION_CONTENTS).getColor();
        // 0.5 lengthens Speed from 1000 to 1500 ticks, and 1.0 adds 2 amplifier levels to both
        // effects. The instant effect keeps its 1-tick duration.
        assertEquals(new PotionLogic.Result(50, 2), PotionLogic.applyBoost(potion, 0.5, 1.0));
        PotionContents now = potion.get(DataComponents.POTION_CONTENTS);
        assertEquals(List.of(new MobEffectInstance(MobEffects.SPEED, 1500, 2), new MobEffectInstance(MobEffects.INSTANT_HEALTH, 1, 3)),
                now.customEffects());
        assertEquals(colour, now.getColor());
        assertEquals(0, PotionLogic.ampBonus(0.2));
        assertEquals(1.0, PotionLogic.durationMult(0));
    }
}
