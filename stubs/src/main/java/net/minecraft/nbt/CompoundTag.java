// Stand-in for the host (Minecraft): an NBT map from names to numbers and tags.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public final class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public void putLong(String key, long value) { values.put(key, value); }

    public void putInt(String key, int value) { values.put(key, value); }

    /**
     * The value is kept as a Boolean, so getIntOr on this key gives the fallback. Minecraft stores
     * booleans as byte tags, which read back as 0 or 1.
     */
    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public void put(String key, Tag value) { values.put(key, value); }

    public boolean contains(String key) { return values.containsKey(key); }

    public CompoundTag getCompoundOrEmpty(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Number n ? n.intValue() : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return values.get(key) instanceof Number n ? n.longValue() : fallback;
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        // Only nested compound tags are deep-copied here; other Tag values are shared. Minecraft
        // copies every tag.
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag tag ? tag.copy() : v));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && values.equals(t.values); }

    @Override public int hashCode() { return values.hashCode(); }
}
