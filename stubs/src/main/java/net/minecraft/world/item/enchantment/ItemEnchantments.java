// Stand-in for the host (Minecraft): the enchantments on an item, with their levels.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new LinkedHashMap<>());

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(LinkedHashMap<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(levels);
    }

    public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }

    public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

    public int size() { return levels.size(); }

    public boolean isEmpty() { return levels.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && levels.equals(e.levels); }

    @Override public int hashCode() { return levels.hashCode(); }

    @Override public String toString() { return "ItemEnchantments" + levels; }

    public static class Mutable {
        private final LinkedHashMap<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments enchantments) {
            this.levels = new LinkedHashMap<>(enchantments.levels);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            // Levels above 255 are kept as given in this stub; Minecraft caps a set or upgraded
            // level at 255.
            if (level <= 0) levels.remove(enchantment);
            else levels.put(enchantment, level);
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > getLevel(enchantment)) set(enchantment, level);
        }

        public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

        public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(new LinkedHashMap<>(levels)); }
    }
}
