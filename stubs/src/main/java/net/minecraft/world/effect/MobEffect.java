// Stand-in for the host (Minecraft): a status effect kind with its colour.
package net.minecraft.world.effect;

public class MobEffect {
    private final boolean instantaneous;
    private final int color;

    public MobEffect(boolean instantaneous, int color) {
        this.instantaneous = instantaneous;
        this.color = color;
    }

    public boolean isInstantenous() { return instantaneous; }

    public int getColor() { return color; }
}
