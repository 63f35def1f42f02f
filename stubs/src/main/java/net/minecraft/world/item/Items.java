// Stand-in for the host (Minecraft): the items the mod and its tests use.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;

public final class Items {
    public static final Item AIR = item("air");
    public static final Item BOOK = item("book");
    /**
     * Enchanted books stack to 64 in this stub; in Minecraft they stack to 1.
     */
    public static final Item ENCHANTED_BOOK = item("enchanted_book");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item GRAVEL = item("gravel");
    public static final Item SAND = item("sand");
    public static final Item SHEARS = tool("shears", 238, Set.of());
    public static final Item HONEYCOMB = item("honeycomb");
    public static final Item HONEY_BOTTLE = item("honey_bottle", 16);
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item BONE_MEAL = item("bone_meal");
    public static final Item MELON_SLICE = item("melon_slice");
    public static final Item SWEET_BERRIES = item("sweet_berries");
    public static final Item KELP = item("kelp");
    public static final Item APPLE = item("apple");
    public static final Item WHEAT = item("wheat");
    public static final Item DEAD_BUSH = item("dead_bush");
    public static final Item DRIED_KELP = item("dried_kelp");
    public static final Item FERN = item("fern");
    public static final Item BREAD = item("bread");
    public static final Item COOKIE = item("cookie");
    public static final Item BAKED_POTATO = item("baked_potato");
    public static final Item PUMPKIN_PIE = item("pumpkin_pie");
    public static final Item POTION = item("potion", 1);
    public static final Item STICK = item("stick");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item COOKED_BEEF = item("cooked_beef");
    public static final Item STONE = item("stone");
    public static final Item STONE_BRICKS = item("stone_bricks");
    public static final Item WHITE_BANNER = item("white_banner", 16);
    public static final Item RED_DYE = item("red_dye");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = item("netherite_upgrade_smithing_template");
    public static final Item DIAMOND_SWORD = tool("diamond_sword", 1561, Set.of(ItemTags.SWORDS));
    public static final Item NETHERITE_SWORD = tool("netherite_sword", 2031, Set.of(ItemTags.SWORDS));

    private static Item item(String name) {
        return item(name, 64);
    }

    private static Item item(String name, int maxStackSize) {
        return new Item(Identifier.withDefaultNamespace(name), maxStackSize, 0, Set.of());
    }

    /**
     * Tools get only the tags passed in, so the shears carry none here, unlike Minecraft's tagged
     * items.
     */
    private static Item tool(String name, int maxDamage, Set<TagKey<Item>> tags) {
        return new Item(Identifier.withDefaultNamespace(name), 1, maxDamage, tags);
    }
}
