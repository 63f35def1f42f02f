package com.example.enchantrework;

import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Grindstone crank: follow a target gliding around the ring with the cursor.
 *  - 200 steps of 50 ms; the target moves at a seeded speed and direction that change every 20 to 60 steps.
 *  - A step scores 1 within 10/256 turn of the target, falling to 0 at 32/256; 0 outside the ring (256).
 *  - Reward: extra XP of 3 per lifted level times the quality, and a book of the lifted enchantments at 0.9 or more.
 */
public final class CrankLogic {
    private CrankLogic() {}

    private static final int STEPS = 200;
    private static final float FULL = 10 / 256f, ZERO = 32 / 256f;

    /** The enchantments a grindstone lifts (curses stay) and the sum of their levels. */
    public record Removable(int sum, ItemEnchantments enchants) {}

    public static Removable scan(ItemStack top, ItemStack bottom) {
        // Collects the lifted enchantments of both stacks into one set for the book.
        ItemEnchantments.Mutable out = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        int sum = 0;
        for (ItemStack s : List.of(top, bottom)) {
            // Stored enchantments are read too, so enchanted books count.
            for (ItemEnchantments e : List.of(s.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY),
                    s.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY))) {
                for (Holder<Enchantment> h : e.keySet()) {
                    // Curses add no levels and never reach the book.
                    if (h.is(EnchantmentTags.CURSE)) continue;
                    sum += e.getLevel(h);
                    // sum adds every level from both stacks, while upgrade keeps only the higher
                    // level. Sharpness 3 on both stacks gives a sum of 6 but Sharpness 3 on the
                    // book.
                    out.upgrade(h, e.getLevel(h));
                }
            }
        }
        return new Removable(sum, out.toImmutable());
    }

    /** The target's course: ang in turns (0 to 1), one 50 ms step per advance. */
    public static final class Target {
        public float ang;
        private final Random r;
        private float vel, goal;
        private int left;

        public Target(long seed) {
            r = new Random(seed ^ 0x510E527FL);
            ang = r.nextFloat();
        }

        public float advance() {
            if (left-- <= 0) {
                // Speed is 0.006 to 0.02 turn a step, and one draw in three runs backwards.
                goal = (0.006f + r.nextFloat() * 0.014f) * (r.nextInt(3) == 0 ? -1 : 1);
                left = 20 + r.nextInt(41);
            }
            // Velocity eases 15 % towards the goal, so direction changes glide.
            vel += (goal - vel) * 0.15f;
            // Adding 1 keeps the angle positive before the modulo, since the velocity never goes
            // below -0.02.
            ang = (ang + vel + 1f) % 1f;
            return ang;
        }
    }

    /** 1 on the target, less near it, 0 far off or outside the ring (256). */
    public static float stepPoints(float ang, int sample) {
        if (sample >= 256) return 0f;
        // Each sample stands for the centre of its 1/256 slice.
        float d = Math.abs((sample + 0.5f) / 256f - ang);
        // Distance is measured around the ring. For example, 0.98 against 0.01 is 0.03.
        d = Math.min(d, 1f - d);
        // A distance of 21/256 scores (32 - 21) / 22 = 0.5.
        return d <= FULL ? 1f : d >= ZERO ? 0f : (ZERO - d) / (ZERO - FULL);
    }

    /** Mean points over 200 steps; missing samples count as outside. */
    public static double score(long seed, List<Integer> samples) {
        Target t = new Target(seed);
        double pts = 0;
        // The target moves before each step is scored.
        for (int i = 0; i < STEPS; i++) pts += stepPoints(t.advance(), i < samples.size() ? samples.get(i) : 256);
        return pts / STEPS;
    }

    /**
     * For example, a level sum of 5 at quality 0.8 gives round(12.0) = 12 XP.
     */
    public static int extraXp(Removable r, double q) { return (int) Math.round(r.sum() * 3 * q); }

    public static boolean givesBook(Removable r, double q) { return q >= 0.9; }
}
