// Stand-in for the host (Minecraft): a registry, reduced to looking up a value's id.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface Registry<T> {
    Identifier getKey(T value);
}
