// Stand-in for the host (Minecraft): the enchantments the mod and its tests use, as holders.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.tags.EnchantmentTags;

public final class Enchantments {
    public static final Holder<Enchantment> SHARPNESS = Holder.direct(new Enchantment("sharpness", 5));
    public static final Holder<Enchantment> UNBREAKING = Holder.direct(new Enchantment("unbreaking", 3));
    public static final Holder<Enchantment> VANISHING_CURSE =
            new Holder.Direct<>(new Enchantment("vanishing_curse", 1), Set.of(EnchantmentTags.CURSE));
}
