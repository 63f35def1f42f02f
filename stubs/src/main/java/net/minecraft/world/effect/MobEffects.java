// Stand-in for the host (Minecraft): the status effects the mod and its tests use, as holders.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = Holder.direct(new MobEffect(false, 0x33EBFF));
    public static final Holder<MobEffect> INSTANT_HEALTH = Holder.direct(new MobEffect(true, 0xF82423));
}
