// Stand-in for the host (Minecraft): a registry holder, here a value with its tags.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value, Set.of());
    }

    record Direct<T>(T value, Set<TagKey<T>> tags) implements Holder<T> {
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
    }
}
