// Stand-in for the host (Minecraft): the built-in registries (items know their own ids).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = Item::id;
}
