// Stand-in for the host (Minecraft): what the crosshair points at.
package net.minecraft.world.phys;

public abstract class HitResult {
    /**
     * Minecraft also has ENTITY.
     */
    public enum Type { MISS, BLOCK }

    public abstract Type getType();
}
