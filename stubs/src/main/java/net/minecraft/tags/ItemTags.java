// Stand-in for the host (Minecraft): the item tags the mod checks.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> SWORDS = tag("swords");
    public static final TagKey<Item> AXES = tag("axes");
    public static final TagKey<Item> PICKAXES = tag("pickaxes");
    public static final TagKey<Item> SHOVELS = tag("shovels");
    public static final TagKey<Item> HOES = tag("hoes");
    public static final TagKey<Item> HEAD_ARMOR = tag("head_armor");
    public static final TagKey<Item> CHEST_ARMOR = tag("chest_armor");
    public static final TagKey<Item> LEG_ARMOR = tag("leg_armor");
    public static final TagKey<Item> FOOT_ARMOR = tag("foot_armor");

    private static TagKey<Item> tag(String name) {
        return TagKey.create(Identifier.withDefaultNamespace(name));
    }
}
