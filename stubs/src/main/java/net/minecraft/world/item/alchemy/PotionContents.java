// Stand-in for the host (Minecraft): a potion stack's potion, custom effects and colour.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor,
        List<MobEffectInstance> customEffects, Optional<String> customName) {
    public static final PotionContents EMPTY =
            new PotionContents(Optional.empty(), Optional.empty(), List.of(), Optional.empty());

    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> all.addAll(p.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    public boolean hasEffects() { return getAllEffects().iterator().hasNext(); }

    public int getColor() {
        if (customColor.isPresent()) return customColor.get();
        var effects = getAllEffects().iterator();
        // Only the first effect gives the colour in this stub; Minecraft blends the colours of all
        // the effects.
        return effects.hasNext() ? effects.next().getEffect().value().getColor() : 0x385DC6;
    }
}
