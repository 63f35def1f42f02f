package com.example.enchantrework;

import java.util.Random;

/**
 * Enchanting table: type the phrase shown for the chosen slot.
 *  - Phrase: 2, 3 or 4 words (slot 0, 1, 2) from a short list, seeded by the enchantment seed and the slot.
 *  - Par: 1500 ms plus 320 / 265 / 210 ms a character; limit: par plus 300 / 230 / 160 ms a character.
 *  - Quality: the share of characters typed right (case aside), cut linearly from par to nothing at the limit.
 */
public final class MinigameLogic {
    private MinigameLogic() {}

    private static final String[] WORDS = {"ember", "rune", "glyph", "aether", "sigil", "lumen", "oath",
            "wyrm", "frost", "spark", "crown", "thorn", "veil", "ashen", "mire", "tide", "quill", "ward",
            "bloom", "dusk", "vow", "storm", "amber", "echo"};

    /** 1500 ms plus 320 ms a character, 55 ms less a character for each harder slot. */
    public static long parMs(int length, int slot) { return 1500L + (long) length * (320 - 55 * slot); }

    /** Par plus 300 ms a character, 70 ms less a character for each harder slot. */
    public static long limitMs(int length, int slot) { return parMs(length, slot) + (long) length * (300 - 70 * slot); }

    public static double quality(String target, String typed, long elapsedMs, int slot) {
        int right = 0;
        for (int i = 0; i < Math.min(target.length(), typed.length()); i++)
            if (Character.toLowerCase(target.charAt(i)) == Character.toLowerCase(typed.charAt(i))) right++;
        long par = parMs(target.length(), slot), limit = limitMs(target.length(), slot);
        // Halfway from par to limit keeps half the accuracy.
        double time = elapsedMs <= par ? 1 : Math.max(0, 1 - (elapsedMs - par) / (double) (limit - par));
        return right / (double) target.length() * time;
    }

    /** The phrase for a slot, the same on client and server for the same enchantment seed. The game sends a
     *  menu's data slots to the client as shorts, so only the seed's low 16 bits, sign-extended, count. */
    public static String phrase(long enchantmentSeed, int slot) {
        // The cast to short comes first, so the server's full seed and the client's synced short
        // give the same phrase.
        Random r = new Random((short) enchantmentSeed * 31L + slot);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2 + slot; i++) sb.append(i > 0 ? " " : "").append(WORDS[r.nextInt(WORDS.length)]);
        return sb.toString();
    }
}
