// Stand-in for the host (Minecraft): an item type with its id, stack size, durability and tags.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public record Item(Identifier id, int maxStackSize, int maxDamage, Set<TagKey<Item>> tags) {
    public int getDefaultMaxStackSize() { return maxStackSize; }

    @Override public String toString() { return id.toString(); }
}
