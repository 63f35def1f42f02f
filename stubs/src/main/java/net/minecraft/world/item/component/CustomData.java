// Stand-in for the host (Minecraft): an item's free-form NBT data, immutable from outside.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag copy = tag.copy();
        updater.accept(copy);
        return new CustomData(copy);
    }

    public boolean contains(String key) { return tag.contains(key); }

    public CompoundTag copyTag() { return tag.copy(); }

    public boolean isEmpty() { return tag.equals(new CompoundTag()); }

    @Override public boolean equals(Object o) { return o instanceof CustomData d && tag.equals(d.tag); }

    @Override public int hashCode() { return tag.hashCode(); }
}
