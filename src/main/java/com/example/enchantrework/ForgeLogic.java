/*
 * Holds the forging rules shared by the result handler. pattern builds beat times from a seed,
 * score greedily matches sorted press times to those beats and clamps the result into a 0–1
 * quality, and rank turns quality into a band from 0 to 4. applyBonus stores only the seed and the
 * quality percent in the stack's custom data and adds a lore line. bonuses later rebuilds the
 * attribute modifiers from that marker, so equal markers on the same kind of item give the same
 * list. kind and armorGroup classify items by tags, which picks the stat pool and the equipment
 * slot group.
 */
package com.example.enchantrework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Forja: ritmo de ferreiro + atributos gerados pela qualidade.
 *  - Pegada: beats distribuídos ao longo da fase (gaps 330–800 ms, às vezes
 *    notas rápidas de 230 ms).
 *  - Recompensa: a forja gera atributos aleatórios cujo VALOR escala com a
 *    qualidade e cujo RANK (quantos atributos) depende da qualidade.
 */
public final class ForgeLogic {
    private ForgeLogic() {}

    // ---- geometria da pegada ----
    public static final int LEAD_IN_MS = 1800;
    /**
     * A press within 60 ms of a beat is perfect; one within 130 ms is good.
     */
    public static final int PERFECT_MS = 60;
    public static final int GOOD_MS = 130;
    private static final int[] GAPS = {330, 450, 600, 800};

    /**
     * Bits 3 and 4 of the seed give 0 to 3, so a pattern has 6 to 9 beats.
     */
    public static int beatCount(long seed) { return 6 + (int) ((seed >>> 3) & 3); }

    /**
     * The first beat is at 1800 ms and each later beat adds a gap drawn from GAPS, which a 1-in-5
     * draw replaces with 230. Gaps of 450 then 230 give 1800, 2250 and 2480. The same seed always
     * yields the same beats.
     */
    public static int[] pattern(long seed) {
        Random r = new Random(seed ^ 0x5DEECE66DL);
        int[] beats = new int[beatCount(seed)];
        int t = LEAD_IN_MS;
        for (int i = 0; i < beats.length; i++) {
            beats[i] = t;
            int gap = GAPS[r.nextInt(GAPS.length)];
            if (r.nextInt(5) == 0) gap = 230; // sequência de notas rápidas
            t += gap;
        }
        return beats;
    }

    /**
     * Returns the index of the nearest unmatched beat, or -1. bestD starts at 131, so only
     * distances up to 130 are accepted, and on a tie the lower index is kept.
     */
    public static int matchBeat(int[] beats, boolean[] matched, int pressMs) {
        int best = -1, bestD = GOOD_MS + 1;
        for (int i = 0; i < beats.length; i++) {
            if (matched[i]) continue;
            int d = Math.abs(beats[i] - pressMs);
            if (d < bestD) { bestD = d; best = i; }
        }
        return best;
    }

    public record Score(double quality, int perfect, int good, int stray) {}

    /** Qualidade = média das batidas (perfeita 1.0, good 0.6) menos 4 % por
     *  toque desperdiçado (no máximo 7 contam). */
    public static Score score(int[] beats, List<Integer> presses) {
        // Presses are copied and sorted so that matching runs in time order; the caller's list is
        // left unchanged.
        List<Integer> sorted = new ArrayList<>(presses);
        Collections.sort(sorted);
        boolean[] matched = new boolean[beats.length];
        double pts = 0; int perfect = 0, good = 0, stray = 0, last = -1000;
        for (int t : sorted) {
            // A press less than 40 ms after the last counted press is ignored entirely, counting
            // as neither a hit nor a stray.
            if (t - last < 40) continue;
            last = t;
            int bi = matchBeat(beats, matched, t);
            if (bi < 0) { stray++; continue; }
            matched[bi] = true;
            if (Math.abs(beats[bi] - t) <= PERFECT_MS) { pts += 1.0; perfect++; }
            else { pts += 0.6; good++; }
        }
        // With 8 beats, 5 perfect, 2 good and 3 stray presses: 6.2/8 = 0.775, minus 0.12, gives
        // 0.655, and the result is then clamped to the range 0 to 1.
        double q = pts / beats.length - 0.04 * Math.min(stray, 7);
        return new Score(Math.max(0, Math.min(1, q)), perfect, good, stray);
    }

    /**
     * For example, 0.655 falls below 0.80 and gives rank 2, and anything from 0.95 up gives rank
     * 4.
     */
    public static int rank(double q) {
        return q < 0.20 ? 0 : (q < 0.50 ? 1 : (q < 0.80 ? 2 : (q < 0.95 ? 3 : 4)));
    }

    // ---- atributos gerados pela qualidade ----
    public enum Kind { NONE, ARMOR, WEAPON, TOOL }

    /**
     * max is the value a stat reaches at quality 1.0; lower qualities scale it linearly.
     */
    private record Stat(String name, Holder<Attribute> attr, double max,
                        AttributeModifier.Operation op) {}

    /**
     * Armor tags are checked first, so an item that is both armor and a weapon counts as armor. An
     * empty stack is NONE.
     */
    public static Kind kind(ItemStack s) {
        if (s.isEmpty()) return Kind.NONE;
        if (armorGroup(s) != null) return Kind.ARMOR;
        if (s.is(ItemTags.SWORDS) || s.is(ItemTags.AXES)) return Kind.WEAPON;
        if (s.is(ItemTags.PICKAXES) || s.is(ItemTags.SHOVELS) || s.is(ItemTags.HOES)) return Kind.TOOL;
        return Kind.NONE;
    }

    private static EquipmentSlotGroup armorGroup(ItemStack s) {
        if (s.is(ItemTags.HEAD_ARMOR)) return EquipmentSlotGroup.HEAD;
        if (s.is(ItemTags.CHEST_ARMOR)) return EquipmentSlotGroup.CHEST;
        if (s.is(ItemTags.LEG_ARMOR)) return EquipmentSlotGroup.LEGS;
        if (s.is(ItemTags.FOOT_ARMOR)) return EquipmentSlotGroup.FEET;
        return null;
    }

    public static boolean isForgeable(ItemStack s) { return !s.isEmpty() && kind(s) != Kind.NONE; }

    private static boolean isNetherite(ItemStack s) {
        // An item counts as netherite when its registry path starts with "netherite_".
        return BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().startsWith("netherite_");
    }

    /** Upgrade de ferramenta/armadura a netherita: a base é equipamento válido e o
     *  resultado é netherita. */
    public static boolean isNetheriteUpgrade(ItemStack base, ItemStack result) {
        return isForgeable(base) && isForgeable(result) && isNetherite(result) && !isNetherite(base);
    }

    public static final int SMITHING_BASE = 1, SMITHING_RESULT = 3;   // slots da smithing menu (template, base, addition, result)

    /**
     * A new list is built on each call because bonuses shuffles it in place.
     */
    private static List<Stat> poolFor(Kind k) {
        List<Stat> p = new ArrayList<>();
        switch (k) {
            case ARMOR -> {
                p.add(new Stat("armor", Attributes.ARMOR, 1.5, AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("toughness", Attributes.ARMOR_TOUGHNESS, 1.0, AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("knockback_res", Attributes.KNOCKBACK_RESISTANCE, 0.10, AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("health", Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("speed", Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            case WEAPON -> {
                p.add(new Stat("damage", Attributes.ATTACK_DAMAGE, 1.5, AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("attack_speed", Attributes.ATTACK_SPEED, 0.25, AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("reach", Attributes.ENTITY_INTERACTION_RANGE, 0.30, AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("speed", Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            case TOOL -> {
                p.add(new Stat("break_speed", Attributes.BLOCK_BREAK_SPEED, 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                p.add(new Stat("damage", Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("block_reach", Attributes.BLOCK_INTERACTION_RANGE, 0.30, AttributeModifier.Operation.ADD_VALUE));
            }
            default -> {}
        }
        return p;
    }

    public static final String TAG = "enchantrework_forge";

    /** Grava o bônus no CUSTOM_DATA e adiciona uma linha no lore. */
    public static void applyBonus(ItemStack stack, long seed, double quality) {
        Kind k = kind(stack);
        if (k == Kind.NONE) return;
        // Quality is rounded to a whole percent, and rank uses that rounded value, the same one
        // bonuses reads back. 0.794 becomes 79 and rank 2, while 0.796 becomes 80 and rank 3.
        int pct = (int) Math.round(quality * 100);
        double q = pct / 100.0;
        int rank = rank(q);
        // Below 20% the stack is left untouched, with no marker and no lore.
        if (rank == 0) return;

        // Marker no CUSTOM_DATA (seed + qualidade) + linha no LORE.
        stack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, cd -> cd.update(t -> {
            CompoundTag f = new CompoundTag();
            f.putLong("seed", seed);
            f.putInt("q", pct);
            t.put(TAG, f);
        }));

        ItemLore lore = stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
        // The translation key ends in the rank, 1 to 4, and the percent is passed as its argument.
        // Each call appends a new line.
        stack.set(DataComponents.LORE, lore.withLineAdded(
                Component.translatable("tooltip.enchantrework.forged." + rank, pct)
                        .withStyle(Style.EMPTY.withItalic(false).withColor(ChatFormatting.GOLD))));

        EnchantRework.LOGGER.info("Forja: {} rank={} qualidade={}% bonus={}", stack.getItem(), rank, pct, bonuses(stack).size());
    }

    /** Recalcula os atributos a partir do marker no CUSTOM_DATA. Marker ausente ou
     *  rank 0 devolvem lista vazia. Armaduras usam o slot da peça; o resto, MAINHAND. */
    public static List<Bonus> bonuses(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // Without the marker there are no bonuses.
        if (cd == null || !cd.contains(TAG)) return List.of();
        Kind k = kind(stack);
        if (k == Kind.NONE) return List.of();
        CompoundTag t = cd.copyTag().getCompoundOrEmpty(TAG);
        // The percent is read back from the marker; a missing value reads as 0, which is rank 0,
        // so the list is empty.
        double q = t.getIntOr("q", 0) / 100.0;
        if (rank(q) == 0) return List.of();
        List<Stat> pool = poolFor(k);
        // Shuffling with the stored seed picks the stats, so every call picks the same ones.
        Collections.shuffle(pool, new Random(t.getLongOr("seed", 0L)));
        // The stat count is the rank, capped at 3 and at the pool size. Rank 4 therefore gives 3
        // stats, and rank 1 gives 1.
        int count = Math.min(Math.min(rank(q), 3), pool.size());
        EquipmentSlotGroup group = (k == Kind.ARMOR) ? armorGroup(stack) : EquipmentSlotGroup.MAINHAND;

        List<Bonus> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Stat s = pool.get(i);
            // Value is max × q rounded to two decimals: health, with max 2.0, at q 0.79 gives
            // 1.58.
            double v = Math.round(s.max() * q * 100) / 100.0;
            // Values that round to 0 are skipped, so a stack can get fewer stats than were picked.
            if (v <= 0) continue;
            // The id joins the stat name and the slot group, for example forged_damage_mainhand.
            Identifier id = Identifier.fromNamespaceAndPath("enchantrework", "forged_" + s.name() + "_" + group.getSerializedName());
            out.add(new Bonus(s.attr(), new AttributeModifier(id, v, s.op()), group));
        }
        return out;
    }

    public record Bonus(Holder<Attribute> attr, AttributeModifier modifier, EquipmentSlotGroup group) {}

    /** Linha legível de um bônus. */
    public static Component describe(Bonus b) {
        // Flat values print as a whole number when integral, otherwise with two decimals; other
        // operations print as a percent. So 2.0 shows as 2, 1.19 as 1.19, and 0.03 as 3%.
        double v = b.modifier().amount();
        String txt = (b.modifier().operation() == AttributeModifier.Operation.ADD_VALUE)
                ? (v == Math.floor(v) ? String.valueOf((int) v) : String.format(Locale.ROOT, "%.2f", v))
                : Math.round(v * 100) + "%";
        return Component.literal("+" + txt + " ")
                .append(Component.translatable(b.attr().value().getDescriptionId()))
                .withStyle(ChatFormatting.GOLD);
    }
}
